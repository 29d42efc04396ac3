/*
 * Matches a feature structure when its boolean target feature equals a fixed literal, with EQUAL
 * set as the test type by the constructor.
 */
package com.ibm.talent.jfst.symbol.test;

import org.apache.uima.cas.Feature;
import org.apache.uima.cas.FeatureStructure;
import org.apache.uima.cas.Type;

public class BooleanMiniTestBoolean extends MiniTest4FeatureStructure {
  private final boolean flag;
  
  @SuppressWarnings("unused")
  static String getCopyright()
  {
    return "\n\n(C) Copyright IBM Corp. 2006, 2013.\n\n";
  }

  public BooleanMiniTestBoolean(final Type type, final Feature feature, final boolean flag) {
    super(type,feature);
    this.flag=flag;
    testType = tEQUAL;
  }

  
  @Override
  public boolean equals(final MiniTest miniTest) {
    if (!super.equals(miniTest)) return false;
    // The cast expects miniTest to be a BooleanMiniTestBoolean; flag is compared only after the
    // inherited checks pass.
    if (flag != ((BooleanMiniTestBoolean)miniTest).flag) return false;
    return true;
  }

  /* (non-Javadoc)
  * @see java.lang.Object#toString()
  */
  @Override
  public String toString() {
    final StringBuilder sb= new StringBuilder(super._toString());
    sb.append(", flag=");
    sb.append(Boolean.toString(flag));
    sb.append("]");
    return sb.toString();
  }

  @Override
  public String toStringImage() {
    // Renders as [test equal [expr: ([feat: F])] [expr: ([ltrl: true])]]; and is wrapped in
    // [negate locally ...] when negated.
    final String target = "expr: ([feat: " +
                          (uimaFeature == null ? "null" : uimaFeature.getName()) +
                          "])";
    final String value = "expr: ([ltrl: " +
                         Boolean.toString(flag) +
                         "])";
    return createExpressionImage(target, value);
  }

  @Override
      public boolean test(final FeatureStructure fs) {
          final boolean uimaBoolean = fs.getBooleanValue(uimaFeature);
          // Negation flips the result: with flag true, a feature value of false matches only when
          // the test is negated.
          if (negated) return uimaBoolean != flag;
          return uimaBoolean == flag;
      }

}
