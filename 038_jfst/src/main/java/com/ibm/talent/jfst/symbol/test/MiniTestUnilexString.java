package com.ibm.talent.jfst.symbol.test;

import com.ibm.talent.jfst.symbol.FSTRunTimeException;

import org.apache.uima.cas.Feature;
import org.apache.uima.cas.FeatureStructure;
import org.apache.uima.cas.Type;

/**
 * It performs an exact match on a uima feature value.
 */
public class MiniTestUnilexString extends MiniTest4FeatureStructure {

  static String getCopyright() {
    return "\n\n(C) Copyright Sample Software Ltd. 2006, 2013.\n\n";
  }

  /**
   * Instantiates a new mini test string.
   *
   * @param type
   *          the type
   * @param feature
   *          the feature
   * @param stringValue
   *          the string value
   */
  public MiniTestUnilexString(final Type type, final Feature feature, final String stringValue) {
    super(type, feature);
    this.stringValue = stringValue;
    testType = tEQUAL;
  }

  /** The string value. */
  protected String stringValue;

  /*
   * (non-Javadoc)
   * @see com.ibm.talent.jfst.symbol.test.MiniTest#toStringImage()
   */
  @Override
  public String toStringImage() {
    return super.createExpressionImage("expr: ([feat: unilex])", "qstr: \"" + stringValue + "\"]");
  }

  /*
   * (non-Javadoc)
   * @see com.ibm.talent.jfst.symbol.test.MiniTest#test(org.apache.uima.cas.
   * FeatureStructure)
   */
  @Override
  public boolean test(final FeatureStructure fs) throws FSTRunTimeException {
    // A null feature or a null value counts as no match, yielding negated. Otherwise the
    // comparison is exact and case-sensitive: "Paris" does not match "paris".
    if (this.uimaFeature != null) {
      final String value = fs.getFeatureValueAsString(uimaFeature);
      if (value != null) {
        return negated ^ value.equals(stringValue);
      }
    }
    return negated ^ false;
  }

  /**
   * Besides the inherited checks only stringValue is compared, which for MiniTestUnilexRegexString
   * also decides the pattern.
   */
  @Override
  public boolean equals(final MiniTest miniTest) {
    if (!super.equals(miniTest)) {
      return false;
    }
    final MiniTestUnilexString other = (MiniTestUnilexString) miniTest;
    if (!super.equals(other)) {
      return false;
    }
    if (!stringValue.equals(other.stringValue)) {
      return false;
    }

    return true;
  }
}
