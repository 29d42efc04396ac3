/*
 * Tests a feature structure by handing the value of one of its features to an MSymbol, which
 * performs the actual check, and lets negated invert that answer. Equality adds the symbol to the
 * parent's comparison.
 */
package com.ibm.talent.jfst.symbol.test;

import com.ibm.talent.jfst.symbol.FSTRunTimeException;
import com.ibm.talent.jfst.symbol.MSymbol;

import org.apache.uima.cas.Feature;
import org.apache.uima.cas.FeatureStructure;
import org.apache.uima.cas.Type;

/**
 * It performs a uima feature unification test
 */
public class MiniTestUnify extends MiniTest4FeatureStructure {

  static String getCopyright() {
    return "\n\n(C) Copyright Sample Software Ltd. 2006, 2013.\n\n";
  }

  /**
   * Instantiates a new mini test unify.
   *
   * @param type
   *          the type
   * @param feature
   *          the feature
   * @param value
   *          the value
   */
  public MiniTestUnify(final Type type, final Feature feature, final Object value) {
    super(type, feature);
    // The value is cast to MSymbol, so any other object fails here with ClassCastException.
    symbolValue = (MSymbol) value;
  }

  /** The symbol value. */
  MSymbol symbolValue;

  @Override
  public boolean equals(final MiniTest miniTest) {
    if (!super.equals(miniTest)) {
      return false;
    }
    final MiniTestUnify other = (MiniTestUnify) miniTest;
    if (symbolValue == null) {
      if (other.symbolValue != null) {
        return false;
      }
    } else if (!symbolValue.equals(other.symbolValue)) {
      return false;
    }
    return true;
  }

  @Override
  public String toString() {
    return _toString() + ", symbolValue=" + symbolValue + "]";
  }

  @Override
  public String toStringImage() {
    // Only the feature name is shown, not the symbol.
    return "[test unify is [type: " + (uimaFeature == null ? "null" : uimaFeature.getName()) + "] ]";
  }

  /*
   * (non-Javadoc)
   * @see com.ibm.talent.jfst.symbol.test.MiniTest#test(org.apache.uima.cas.
   * FeatureStructure)
   */
  @Override
  public boolean test(final FeatureStructure fs) throws FSTRunTimeException {
    // The feature value is read as a feature structure, possibly null, and passed unchanged to the
    // symbol.
    return negated ^ symbolValue.test(fs.getFeatureValue(uimaFeature));
  }

}
