/*
 * Tests the string value of one feature of the matched feature structure against the current value
 * of a string variable. The feature and the variable are fixed at construction. compare reads both
 * strings on each call and passes them to the inherited two-string compare.
 */
package com.ibm.talent.jfst.variable.test;

import com.ibm.talent.jfst.symbol.test.MiniTest;
import com.ibm.talent.jfst.symbol.test.StringMiniTest;
import com.ibm.talent.jfst.variable.StringVariable;

import org.apache.uima.cas.Feature;
import org.apache.uima.cas.FeatureStructure;

public class StringMiniTestVariable extends StringMiniTest {
	
	private StringVariable value;

  static String getCopyright() {
    return "\n\n(C) Copyright Example Holdings 2006, 2013.\n\n";
  }

    public StringMiniTestVariable(Feature feature, StringVariable value, int testType) {
      // Stored in the inherited uimaFeature, which both toStringImage and compare read.
      this.uimaFeature = feature;
      this.value = value;
      this.testType = testType;
      this.state_set_processible = false;
    }

    @Override
    public boolean equals(MiniTest m) {
      if (! super.equals(m)) return false;
      StringMiniTestVariable t = (StringMiniTestVariable) m;
      if (value == null) {
        if (t.value != null)
          return false;
      } else if (!value.equals(t.value))
        return false;
      
      return true;
    }
    
    @Override
   public String toStringImage() {
      return createExpressionImage("expr: ([feat: " + (this.uimaFeature  == null ? "null" : this.uimaFeature.getName() + "])"),
          "expr: ([var: " + (this.value  == null ? "null" : this.value.getName() + "])"));
    }

    @Override
    public String toString() {
      StringBuilder sb = new StringBuilder(_toString());
      sb.append(", value");
      sb.append(this.value == null ? "null" : this.value.getName());
      sb.append("]");
      return sb.toString();
    }

    @Override
    protected boolean compare(FeatureStructure fs) {
      // No null handling is done here: a null feature value or a null variable value is passed on
      // as it is, with the feature value as the left operand.
      return this.compare(fs.getStringValue(this.uimaFeature), this.value.getStringValue());
    }

}
