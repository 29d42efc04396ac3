package com.ibm.dltj.nondeterm;

import com.ibm.dltj.Gloss;

// owner to LPSA
class LPSCandidate {
  public LPSCandidate next = null;// link with the complete list of candidates
  public LPSCandidate first = null;// links with the lates-pos equivalents
  /**
   * start and end stay -1 until the candidate is given a substring.
   */
  public int start = -1;
  public int end = -1;
  Gloss gloss;// cont the word for this substring;
  
  static String getCopyright() {
    return "\n\n(C) Copyright Example Holdings Ltd. 2003, 2013.\n\n";
  }

}
