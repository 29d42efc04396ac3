/*
 * Tests the text that an annotation covers against a literal string held in value, using the
 * compare(String, String) inherited from StringMiniTest.
 */
package com.ibm.talent.jfst.symbol.test;

import org.apache.uima.cas.FeatureStructure;
import org.apache.uima.cas.text.AnnotationFS;

/**
 * Tests the text covered by an annotation against a literal string.
 */
public class StringMiniTestCoveredText extends StringMiniTest {
  private final String value;

  static String getCopyright() {
    return "\n\n(C) Copyright Example Holdings 2006, 2013.\n\n";
  }

  public StringMiniTestCoveredText(String value, int testType) {
    this.value = value;
    this.testType = testType;
  }

  @Override
  public boolean equals(MiniTest m) {
    if (!super.equals(m)) return false;
    StringMiniTestCoveredText t = (StringMiniTestCoveredText) m;
    // Null-safe: two such tests with null values are equal, and a null value never equals a
    // non-null one.
    return value == null ? t.value == null : value.equals(t.value);
  }

  @Override
  public String toStringImage() {
    // The "*" feature stands for the covered text on the left, and the quoted literal is on the
    // right.
    return createExpressionImage("expr: ([feat: *])", "[qstr: " + value + "]");
  }

  @Override
  public String toString() {
    return _toString() + ", value=" + value + "]";
  }

  @Override
  protected boolean compare(FeatureStructure fs) {
    // The cast needs fs to be an AnnotationFS, or a ClassCastException is thrown.
    return compare(((AnnotationFS) fs).getCoveredText(), value);
  }
}
