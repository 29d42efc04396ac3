package com.ibm.dltj;

import java.io.File;

/**
 * A Dictionary opened from a file, without behaviour of its own.
 *
 * @deprecated
 */
@Deprecated
public class WritableDictionary extends Dictionary
{

  /**
   * @return  the copyright string
   */
  static String getCopyright()        { return "\n\n(C) Copyright Example Holdings 2003, 2013.\n\n"; } // so we have a nice printable string

  /**
   * Opens the specified file as a Dictionary for operations
   *
   * @param   file
   *          exact name of the dictionary file
   *
   * @throws  DLTException    if the file cannot be opened as a dictionary
   */
  public WritableDictionary(File file) throws DLTException
  { super(file, false); }

  /**
   * The options are passed through unchanged; the one-argument constructor instead calls the file
   * constructor with false.
   */
  public WritableDictionary(File file, int open_options, int operation_options) throws DLTException
  {
	  super(file, open_options, operation_options);
  }

}
