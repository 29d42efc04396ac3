package com.ibm.talent.jfst.symbol.test;

import com.ibm.talent.jfst.symbol.FSTRunTimeException;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.uima.cas.Feature;
import org.apache.uima.cas.FeatureStructure;
import org.apache.uima.cas.Type;

/**
 * It tests a uima feature value given a regular expression.
 */
public class MiniTestUnilexRegexString extends MiniTestUnilexString {

  /** The pattern. */
  private Pattern           pattern;

  static String getCopyright() {
    return "\n\n(C) Copyright Sample Software Ltd. 2006, 2013.\n\n";
  }

  /**
   * Instantiates a new mini test regexp string.
   *
   * @param type
   *          the type
   * @param feature
   *          the feature
   * @param value
   *          the value
   */
  public MiniTestUnilexRegexString(final Type type, final Feature feature, final String value) {
    // The superclass stores the source text and sets testType 3, which is then overwritten with 2.
    // Inherited equality compares that text, which also fixes the pattern.
    super(type, feature, value);
    testType = tMATCH;
    pattern = Pattern.compile(value);
  }

  /*
   * (non-Javadoc)
   * @see com.ibm.talent.jfst.symbol.test.MiniTest#test(org.apache.uima.cas.
   * FeatureStructure)
   */
  @Override
  public boolean test(final FeatureStructure fs) throws FSTRunTimeException {
    if (this.uimaFeature != null) {
      // Any primitive feature is rendered as text, so an int value 42 is matched as "42".
      final String value = fs.getFeatureValueAsString(uimaFeature);
      if (value != null) {
        final Matcher matcher = pattern.matcher(value);
        return negated ^ matcher.find();
      }
    }
    return negated ^ false;
  }

}
