/*
 * Tests one string feature of the matched structure against a literal string, with the structure's
 * type and feature fixed at construction.
 */
package com.ibm.talent.jfst.symbol.test;

import org.apache.uima.cas.Feature;
import org.apache.uima.cas.FeatureStructure;
import org.apache.uima.cas.Type;

/**
 * Tests a string feature of the matched structure against a literal string.
 */
public class StringMiniTestString extends StringMiniTest {
  private final String value;

  static String getCopyright() {
    return "\n\n(C) Copyright Example Holdings 2006, 2013.\n\n";
  }

  /**
   * Unlike the covered-text tests, this one also records the UIMA type it applies to.
   */
  public StringMiniTestString(Type type, Feature feature, String value, int testType) {
    this.uimaType = type;
    this.uimaFeature = feature;
    this.value = value;
    this.testType = testType;
  }

  @Override
  public boolean equals(MiniTest m) {
    if (!super.equals(m)) return false;
    StringMiniTestString t = (StringMiniTestString) m;
    // Only the literal is compared here, and null-safely; the type and feature are left to the
    // inherited check.
    return value == null ? t.value == null : value.equals(t.value);
  }

  @Override
  public String toStringImage() {
    // The image pairs the feature's name, or "null", with the quoted literal.
    return createExpressionImage("expr: ([feat: " + (uimaFeature == null ? "null" : uimaFeature.getName()) + "])",
        "[qstr: " + value + "]");
  }

  @Override
  public String toString() {
    return _toString() + ", value=" + value + "]";
  }

  @Override
  protected boolean compare(FeatureStructure fs) {
    // An unset feature gives a null value, which is passed to compare just as it is; no
    // covered-text fallback applies here.
    return compare(fs.getStringValue(uimaFeature), value);
  }
}
