/*
 * Tests one string feature of the matched structure against a second string feature of the same
 * structure, so both sides are read from one feature structure on each call.
 */
package com.ibm.talent.jfst.symbol.test;

import org.apache.uima.cas.Feature;
import org.apache.uima.cas.FeatureStructure;
import org.apache.uima.cas.Type;

/**
 * Tests a string feature of the matched structure against another string feature of it.
 */
public class StringMiniTestStringFeat extends StringMiniTest {
  /**
   * The feature read for the right-hand side of the comparison.
   */
  private final Feature other;

  static String getCopyright() {
    return "\n\n(C) Copyright Example Holdings 2006, 2013.\n\n";
  }

  public StringMiniTestStringFeat(Type type, Feature feature, Feature other, int testType) {
    this.uimaType = type;
    this.uimaFeature = feature;
    this.other = other;
    this.testType = testType;
  }

  @Override
  public boolean equals(MiniTest m) {
    if (!super.equals(m)) return false;
    StringMiniTestStringFeat t = (StringMiniTestStringFeat) m;
    // Null-safe equality on the second feature, on top of the inherited check.
    return other == null ? t.other == null : other.equals(t.other);
  }

  @Override
  public String toStringImage() {
    // Both sides print as feature expressions, and a null feature prints as "null".
    return createExpressionImage("expr: ([feat: " + (uimaFeature == null ? "null" : uimaFeature.getName()) + "])",
        "expr: ([feat: " + (other == null ? "null" : other.getName()) + "])");
  }

  @Override
  public String toString() {
    return _toString() + ", other=" + (other == null ? "null" : other.getName()) + "]";
  }

  @Override
  protected boolean compare(FeatureStructure fs) {
    // Both values come from the same fs, and either may be null when that feature is unset.
    return compare(fs.getStringValue(uimaFeature), fs.getStringValue(other));
  }
}
