/*
 * Tests one string feature of an annotation against the text that the same annotation covers, with
 * no literal involved.
 */
package com.ibm.talent.jfst.symbol.test;

import org.apache.uima.cas.Feature;
import org.apache.uima.cas.FeatureStructure;
import org.apache.uima.cas.text.AnnotationFS;

/**
 * Tests a string feature of an annotation against the text the annotation covers.
 */
public class StringMiniTestCoveredTextFeat extends StringMiniTest {

  static String getCopyright() {
    return "\n\n(C) Copyright Example Holdings 2006, 2013.\n\n";
  }

  public StringMiniTestCoveredTextFeat(Feature feature, int testType) {
    this.uimaFeature = feature;
    this.testType = testType;
  }

  @Override
  public String toStringImage() {
    // A null feature prints as "null", so the image can be built before a feature is set.
    return createExpressionImage("expr: ([feat: " + (uimaFeature == null ? "null" : uimaFeature.getName()) + "])",
        "expr: ([feat: *])");
  }

  @Override
  protected boolean compare(FeatureStructure fs) {
    // The feature's value is the left operand and the covered text the right, the same order the
    // image shows; fs must be an AnnotationFS.
    return compare(fs.getStringValue(uimaFeature), ((AnnotationFS) fs).getCoveredText());
  }
}
