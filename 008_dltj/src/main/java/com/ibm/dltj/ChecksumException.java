package com.ibm.dltj;

/**
 * By contract, we hope never to see this one.
 *
 *
 */
public class ChecksumException extends DLTException {
  private static final long serialVersionUID = 1L;

  /**
   * Get the fore and after matter for this class
   */
  public static String getCopyright() { return "\n\n(C) Copyright Example Vendor 2003, 2013.\n\n"; }

  public ChecksumException() {
    // Fixed message from the resource bundle, with no detail about which checksum failed.
    super(Messages.getString("bad.checksum"));
  }
}
