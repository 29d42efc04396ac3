package com.ibm.dltj.ls.mining;

/**
 * A simple factory for FocusDeterminer objects.  Each implementation
 * has a specific way of finding foci in input text.
 *
 *
 */
public interface FocusDeterminerFactory {
  /**
   * The DLT implementation throws UnsupportedOperationException for unknown names instead of
   * returning null.
   */
  public static final String COPYRIGHT =
    "\n\n(C) Copyright IBM Corp. 2003, 2008.\n\n";
    //$NON-NLS-1$

  public FocusDeterminer createFocusDeterminer(String algorithm);
}
