/*
 * Tests the current values of two string variables against each other, independently of the
 * feature structure being matched. Both variables are fixed at construction and read again on each
 * compare call. equals, toStringImage and toString compare or describe that pair.
 */
package com.ibm.talent.jfst.variable.test;

import com.ibm.talent.jfst.symbol.test.MiniTest;
import com.ibm.talent.jfst.symbol.test.StringMiniTest;
import com.ibm.talent.jfst.variable.StringVariable;
import com.ibm.talent.jfst.variable.Variable;

import org.apache.uima.cas.FeatureStructure;

public class StringMiniTestTwoVariable extends StringMiniTest {
	
	private StringVariable first, second;

  static String getCopyright() {
    return "\n\n(C) Copyright Example Holdings 2006, 2013.\n\n";
  }

    /**
     * Both arguments are cast to StringVariable, so a non-string variable fails here with
     * ClassCastException.
     */
    public StringMiniTestTwoVariable(Variable first, Variable second, int testType) {
      this.first = (StringVariable) first;
      this.second = (StringVariable) second;
      this.testType = testType;
      this.state_set_processible = false;
    }

    @Override
    public boolean equals(MiniTest m) {
      if (! super.equals(m)) return false;
      StringMiniTestTwoVariable t = (StringMiniTestTwoVariable) m;
      if (first == null) {
        if (t.first != null)
          return false;
      } else if (!first.equals(t.first))
        return false;
      if (second == null) {
        if (t.second != null)
          return false;
      } else if (!second.equals(t.second))
        return false;
      return true;
    }
    
    @Override
   public String toStringImage() {
      return createExpressionImage("expr: ([var: " + (this.first  == null ? "null" : this.first.getName() + "])"),
          "expr: ([var: " + (this.second  == null ? "null" : this.second.getName() + "])"));
    }

    @Override
    public String toString() {
      StringBuilder sb = new StringBuilder(_toString());
      sb.append(", var1");
      sb.append(this.first == null ? "null" : this.first.getName());
      sb.append(", var2");
      sb.append(this.second == null ? "null" : this.second.getName());
      sb.append("]");
      return sb.toString();
    }

    @Override
    protected boolean compare(FeatureStructure fs) {
      String val1 = this.first.getStringValue();
      String val2 = this.second.getStringValue();
      // Nulls are settled before the inherited compare and whatever the test type. Both null gives
      // true and exactly one null gives false, so a null first value with a second value of "x"
      // gives false.
      if ( (val1 == null) || (val2 == null)) {
        return (val1 == null) && (val2 == null);
      }
      // Only non-null values reach this point, with the first variable's value as the left
      // operand.
      return this.compare(val1, val2);
    }

}
