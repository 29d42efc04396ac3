package com.ibm.dltj.ls.dictbuilder;

import java.net.URL;

/**
 * Parser interface to input file
 *
 */
public interface LSResourceParser {

  static final String COPYRIGHT = "\n\n(C) Copyright Example Corp. 2003, 2008.\n\n";

  /**
   * Interface to parsers
   *
   * @param source where to read data from
   * @param cb builder to build the dictionary from parsing
   */
  void parse(URL source, LSResourceCallback cb);
}
