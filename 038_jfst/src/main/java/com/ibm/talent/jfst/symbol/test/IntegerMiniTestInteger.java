/*
 * Compares an integer feature of the structure against a fixed literal, with the feature value on
 * the left, using the ordering held in testType.
 */
package com.ibm.talent.jfst.symbol.test;

import org.apache.uima.cas.Feature;
import org.apache.uima.cas.FeatureStructure;
import org.apache.uima.cas.Type;

public class IntegerMiniTestInteger extends IntegerMiniTest {
  private final int intValue;

  @SuppressWarnings("unused")
  static String getCopyright()
  {
    return "\n\n(C) Copyright IBM Corp. 2006, 2013.\n\n";
  }

  public IntegerMiniTestInteger(final Type type, final Feature feature,
          final int value, final int testType) {
    uimaType = type;
    uimaFeature = feature;
    intValue = value;
    this.testType = testType;
  }

  /**
   * With negate set, the test type is replaced by its mirror from getReverseTestType, e.g.
   * LESS_OR_EQUAL becomes GREATER_OR_EQUAL; the negated flag itself is left false.
   */
  public IntegerMiniTestInteger(final Type type, final Feature feature, final int value,
          final int testType, final boolean negate) {
    this(type, feature, value, negate ? getReverseTestType(testType) : testType);
  }

  @Override
  protected boolean compare(final FeatureStructure fs) {
    final int int1 = fs.getIntValue(uimaFeature);
    return compare(int1,intValue);
  }

  @Override
  public boolean equals(final MiniTest miniTest) {
    if (!super.equals(miniTest)) return false;
    if(intValue != ((IntegerMiniTestInteger)miniTest).intValue) return false;
    return true;
  }

  /* (non-Javadoc)
   * @see java.lang.Object#toString()
   */
  @Override
  public String toString() {
    // _toString leaves the bracket open, so the literal is appended before the bracket is closed.
    final StringBuilder sb= new StringBuilder(_toString());
    sb.append(" , intValue=");
    sb.append(intValue);
    sb.append("]");
    return sb.toString();
  }

  @Override
  public String toStringImage() {
    final String target = "expr: ([feat: " +
              (uimaFeature == null ? "null" : uimaFeature.getName()) +
              "])";
    final String value = "expr: ([ltrl: " +
                         Integer.toString(intValue) +
                         "])";
    return createExpressionImage(target, value);
  }



}
