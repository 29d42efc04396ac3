/*
 * Tests a string feature against a literal value, but takes the annotation's covered text in its
 * place when the feature is null or empty.
 */
package com.ibm.talent.jfst.symbol.test;

import org.apache.uima.cas.Feature;
import org.apache.uima.cas.FeatureStructure;
import org.apache.uima.cas.text.AnnotationFS;

/**
 * Tests a string feature against a literal string, falling back to the annotation's covered text
 * when that feature is null or empty.
 */
public class StringMiniTestCoveredTextOrString extends StringMiniTest {
  private final String value;

  static String getCopyright() {
    return "\n\n(C) Copyright Example Holdings 2006, 2013.\n\n";
  }

  public StringMiniTestCoveredTextOrString(Feature feature, String value, int testType) {
    this.uimaFeature = feature;
    this.value = value;
    this.testType = testType;
  }

  @Override
  public boolean equals(MiniTest m) {
    if (!super.equals(m)) return false;
    StringMiniTestCoveredTextOrString t = (StringMiniTestCoveredTextOrString) m;
    // The literal is compared null-safely; the feature is not compared here.
    return value == null ? t.value == null : value.equals(t.value);
  }

  @Override
  public String toStringImage() {
    // The left side prints as the feature or "*" (the covered text), mirroring the fallback in
    // compare.
    return createExpressionImage("expr: ([feat: " + (uimaFeature == null ? "null" : uimaFeature.getName())
        + "] or [feat: * ])", "[qstr: " + value + "]");
  }

  @Override
  public String toString() {
    return _toString() + ", value=" + value + "]";
  }

  @Override
  protected boolean compare(FeatureStructure fs) {
    String p = fs.getStringValue(uimaFeature);
    // For example, a feature set to "" on an annotation covering "Paris" makes the test compare
    // "Paris" with value; any non-empty feature value is used as it is.
    if (p == null || p.length() == 0) {
      // The cast needs fs to be an AnnotationFS, and it is reached only on the fallback path.
      p = ((AnnotationFS) fs).getCoveredText();
    }
    return compare(p, value);
  }
}
