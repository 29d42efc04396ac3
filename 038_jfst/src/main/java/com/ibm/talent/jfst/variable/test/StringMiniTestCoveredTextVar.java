/*
 * Tests an annotation's covered text against the current value of a string variable. The
 * constructor fixes the variable and the test type, and equals, toStringImage and toString compare
 * or describe that setup. At match time, compare reads both strings fresh on each call and passes
 * them to the inherited two-string compare.
 */
package com.ibm.talent.jfst.variable.test;

import com.ibm.talent.jfst.symbol.test.MiniTest;
import com.ibm.talent.jfst.symbol.test.StringMiniTest;
import com.ibm.talent.jfst.variable.StringVariable;

import org.apache.uima.cas.FeatureStructure;
import org.apache.uima.cas.text.AnnotationFS;

public class StringMiniTestCoveredTextVar extends StringMiniTest {
  
  /**
   * Read on every compare call, so the outcome follows the variable's value at match time rather
   * than at construction.
   */
  private StringVariable value;
  
  static String getCopyright() {
    return "\n\n(C) Copyright Example Holdings 2006, 2013.\n\n";
  }

    public StringMiniTestCoveredTextVar(StringVariable value, int testType) {
      this.value = value;
      this.testType = testType;
      this.state_set_processible = false;
    }

    @Override
    public boolean equals(MiniTest m) {
      if (! super.equals(m)) return false;
      StringMiniTestCoveredTextVar t = (StringMiniTestCoveredTextVar) m;
      if (value == null) {
        if (t.value != null)
          return false;
      } else if (!value.equals(t.value))
        return false;
      
      return true;
    }
    
    @Override
   public String toStringImage() {
      return createExpressionImage("expr: ([feat: *])",
          "expr: ([var: " + (value  == null ? "null" : value.getName() + "])"));
    }

    @Override
    public String toString() {
      StringBuilder sb = new StringBuilder(_toString());
      sb.append(", value");
      sb.append(value == null ? "null" : value.getName());
      sb.append("]");
      return sb.toString();
    }

    @Override
    protected boolean compare(FeatureStructure fs) {
      // fs must be an AnnotationFS; any other feature structure raises ClassCastException here.
      return compare(((AnnotationFS)fs).getCoveredText(), value.getStringValue());
    }

}
