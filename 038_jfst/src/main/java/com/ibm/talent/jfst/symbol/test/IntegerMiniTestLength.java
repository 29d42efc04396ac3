/*
 * Compares an annotation's span length, end minus begin, with a fixed literal using the ordering
 * in testType.
 */
package com.ibm.talent.jfst.symbol.test;

import org.apache.uima.cas.FeatureStructure;
import org.apache.uima.cas.text.AnnotationFS;

public class IntegerMiniTestLength extends IntegerMiniTest {
  private final int intValue;

  @SuppressWarnings("unused")
  static String getCopyright()
  {
    return "\n\n(C) Copyright IBM Corp. 2006, 2013.\n\n";
  }

  public IntegerMiniTestLength(final int value, final int testType) {
    intValue = value;
    this.testType = testType;
  }

  @Override
  protected boolean compare(final FeatureStructure fs) {
    // Example: begin 10 and end 14 give length 4; a structure that is not an annotation yields
    // false, which test then inverts when negated.
    if (fs instanceof AnnotationFS){
      final int int1 = ((AnnotationFS)fs).getEnd() - ((AnnotationFS)fs).getBegin();
      return compare(int1,intValue);
    }
    return false;
  }

  @Override
  public boolean equals(final MiniTest miniTest) {
    return super.equals(miniTest) && intValue == ((IntegerMiniTestLength) miniTest).intValue;
  }


}
