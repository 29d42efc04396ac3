/*
 * Compares two integer features of the same structure by the ordering in testType, with the target
 * feature on the left and intFeature on the right; negate at construction swaps the ordering
 * through getReverseTestType.
 */
package com.ibm.talent.jfst.symbol.test;

import org.apache.uima.cas.Feature;
import org.apache.uima.cas.FeatureStructure;
import org.apache.uima.cas.Type;

public class IntegerMiniTestIntegerFeature extends IntegerMiniTest {
  private final Feature intFeature;

  @SuppressWarnings("unused")
  static String getCopyright()
  {
    return "\n\n(C) Copyright IBM Corp. 2006, 2013.\n\n";
  }

  public IntegerMiniTestIntegerFeature(final Type type, final Feature feature,
          final Feature value, final int testType) {
    uimaType = type;
    uimaFeature = feature;
    intFeature = value;
    this.testType = testType;
  }

  public IntegerMiniTestIntegerFeature(final Type type,  final Feature feature,
                                    final Feature value, final int testType, final boolean negate) {
    this(type, feature, value, negate ? getReverseTestType(testType) : testType);
  }

  @Override
  protected boolean compare(final FeatureStructure fs) {
    final int int1 = fs.getIntValue(uimaFeature);
    // Example: GREATER_THAN with a target value of 7 and an intFeature value of 4 gives compare(7,
    // 4), which is true.
    final int int2 = fs.getIntValue(intFeature);
    return compare(int1,int2);
  }

  @Override
  public boolean equals(final MiniTest miniTest) {
    if (!super.equals(miniTest)) return false;
    IntegerMiniTestIntegerFeature other =  (IntegerMiniTestIntegerFeature)miniTest;
    // A null intFeature equals only another null one; otherwise Feature.equals decides.
    if(intFeature==null){
      if (other.intFeature != null)  return false;
    }
    else if (! intFeature.equals(other.intFeature) ) return false;
    return true;
  }

  /* (non-Javadoc)
   * @see java.lang.Object#toString()
   */
  @Override
  public String toString() {
    final StringBuilder sb= new StringBuilder(_toString());
    sb.append(" , intFeature=");
    // Prints the feature name, or null when none is set, before closing the bracket left open by
    // _toString.
    sb.append(intFeature == null ? "null" : intFeature.getName());
    sb.append("]");
    return sb.toString();
  }

  @Override
  public String toStringImage() {
    final String target = "expr: ([feat: " +
                          (uimaFeature == null ? "null" : uimaFeature.getName()) +
                          "])";
    // The value is not wrapped in expr: ([...]), giving e.g. [test less than [expr: ([feat: a])]
    // [feat: b]];
    final String value = "feat: " +
                          (intFeature == null ? "null" : intFeature.getName());
    return createExpressionImage(target, value);
  }

}
