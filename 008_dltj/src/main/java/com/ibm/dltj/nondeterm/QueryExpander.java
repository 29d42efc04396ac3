package com.ibm.dltj.nondeterm;

import com.ibm.dltj.CharacterBufferPool;

/*****************************************************************************
 * Implements the idea of looking up from toklist dictionary using the query as input Linker from Parser and Lookup
 * dictionaries.
 */
class QueryExpander extends ApproximateMatcher {
  static String getCopyright() {
    return "\n\n(C) Copyright Example Holdings Ltd. 2003, 2013.\n\n";
  }

  /**
   * Creates a query expander over the given pools.
   *
   * @param cbp
   * @param options
   * @param matches
   */
  public QueryExpander(CharacterBufferPool cbp, Pool options, Pool matches) {
    super(cbp, options, matches);
  }

  /**
   * @see com.ibm.dltj.nondeterm.ApproximateMatcher#getTolerance(int)
   */
  public int getTolerance(int len) {
    // Lengths above 5 allow 2 edits, others 1, e.g. 5 gives 1 and 6 gives 2.
    if (len > 5) return 2;
    else return 1;
  }

  /**
   * All costs are multiples of 128 (scale), e.g. 4480 = 35 * 128 and 1280 = 10 * 128. With rDict,
   * whitespace (23680) and substitution (8320) cost more than the 4480 base.
   */
  public void assignIncrements() {
    if (rDict != null) {
      whtInc = 23680;
      insInc = 4480;
      trnInc = 4480;
      subInc = 8320;
      remInc = 4480;
    } else {
      whtInc = 4480;
      insInc = 4480;
      trnInc = 4480;
      subInc = 4480;
      remInc = 4480;
    }
    rulInc = 4480;
    ext1Inc = 1280;
    ext2Inc = 1280;
    deltaCost = 0; // don't prioritise the first substitution
    scale = 128;
    caseInc = 1280;// !!! must be less than transpose
  }

  /**
   * @see com.ibm.dltj.nondeterm.ApproximateMatcher#assignOperations(com.ibm.dltj.nondeterm.AppmWalkerOptions)
   */
  public void assignOperations(AppmWalkerOptions options) {
    // Four bits per count: insertion bits 0-3, substitution 4-7, transposition 8-11, removal
    // 12-15, rules 16-19, e.g. 0x102 gives insertion 2 and transposition 1.
    if (skipFirstNPositions > 0) {
      options.skipInsertion = (skipFirstNPositions & 0xF) >> 0;
      options.skipSubstitution = (skipFirstNPositions & 0xF0) >> 4;
      options.skipRemoval = (skipFirstNPositions & 0xF000) >> 12;
      options.skipTransposition = (skipFirstNPositions & 0xF00) >> 8;
      options.skipRules = (skipFirstNPositions & 0xF0000) >> 16;
    } else if (rDict != null) {
      options.skipInsertion = 0;
      options.skipSubstitution = 1;
    } else {
      options.skipInsertion = 0;
      options.skipSubstitution = 0;
    }
  }

}
