package com.ibm.talent.jfst.symbol.test;

import org.apache.uima.cas.Feature;
import org.apache.uima.cas.FeatureStructure;

/**
 * This mini test compares the value in the feature structure to the previous
 * recorded match.
 */
public class PrecedingMiniTestPreviousMatchedEnd extends PrecedingMiniTest {

  static String getCopyright() {
    return "\n\n(C) Copyright Sample Software Ltd. 2006, 2013.\n\n";
  }

  /**
   * Instantiates a new preceding mini test previous matched end.
   *
   * @param feature
   *          the feature
   * @param operator
   *          the operator
   */
  public PrecedingMiniTestPreviousMatchedEnd(final Feature feature, final int operator) {
    uimaFeature = feature;
    // operator is stored as testType and chooses the comparison.
    testType = operator;
  }

  @Override
  protected boolean compare(final FeatureStructure fs) {
    // prevEnd is the left operand and the feature's int value the right; swapping them changes any
    // ordered comparison.
    return compare(prevEnd, fs.getIntValue(uimaFeature));
  }

}
