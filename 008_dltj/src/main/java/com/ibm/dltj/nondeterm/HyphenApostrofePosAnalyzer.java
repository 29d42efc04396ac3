/*
 * Accepts a continuation at position zero outright; elsewhere it needs both the default analyzer's
 * approval and a hyphen or apostrophe somewhere in the buffer text.
 */
package com.ibm.dltj.nondeterm;

import com.ibm.dltj.CharacterBuffer;

class HyphenApostrofePosAnalyzer implements PosAnalyzer {

  static final DefaultPosAnalyzer analyzer = new DefaultPosAnalyzer();

  private static final String[] allowed = {"-", "'"};


  @Override
  public boolean canContinueWithPos(int expectedPos, int ch, int pos,
      CharacterBuffer cb) {
    if (pos == 0) return true;
    if (analyzer.canContinueWithPos(expectedPos, ch, pos, cb)) {
      int i = 0;
      String str = cb.toString();
      for (; i < allowed.length; i++) {
        if (str.indexOf(allowed[i]) != -1) {
          break;
        }
      }
      // The loop reached the end, so neither "-" nor "'" occurs anywhere in the buffer.
      if (i == allowed.length) {
        return false;
      }

      return true;
    }

    return false;
  }

  static String getCopyright() {
    return "\n\n(C) Copyright Example Holdings Ltd. 2003, 2013.\n\n";
  }

}
