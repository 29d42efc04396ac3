/*
 * Tests the current value of a string variable against a fixed literal string; compare ignores the
 * feature structure being matched. Construction fixes the variable, the literal and the test type,
 * and equals, toStringImage and toString compare or describe that setup.
 */
package com.ibm.talent.jfst.variable.test;

import com.ibm.talent.jfst.symbol.FSTRunTimeException;
import com.ibm.talent.jfst.symbol.test.MiniTest;
import com.ibm.talent.jfst.symbol.test.StringMiniTest;
import com.ibm.talent.jfst.variable.StringVariable;
import com.ibm.talent.jfst.variable.Variable;

import org.apache.uima.cas.FeatureStructure;

public class StringMiniTestLiteralVariable extends StringMiniTest {
	
	StringVariable value;
	String literal;

  static String getCopyright() {
    return "\n\n(C) Copyright Example Holdings 2006, 2013.\n\n";
  }

    /**
     * The Variable argument must be a StringVariable; any other kind fails with ClassCastException
     * at construction, not at match time.
     */
    public StringMiniTestLiteralVariable(Variable value, String literal, int testType) {
      this.value = (StringVariable) value;
      this.literal = literal;
      this.testType = testType;
      this.state_set_processible = false;
    }

    @Override
    public boolean equals(MiniTest m) {
      if (! super.equals(m)) return false;
      StringMiniTestLiteralVariable t = (StringMiniTestLiteralVariable) m;
      if (value == null) {
        if (t.value != null)
          return false;
      } else if (!value.equals(t.value))
        return false;
      // Literals are equal when both are null or when they are equal as strings.
      if (literal == null ? t.literal != null : !literal.equals(t.literal))
        return false;
      return true;
    }
    
    @Override
   public String toStringImage() {
      return createExpressionImage("expr: ([Lit: " + this.literal  + "])",
          "expr: ([var: " + (this.value  == null ? "null" : this.value.getName() + "])"));
    }

    @Override
    public String toString() {
      StringBuilder sb = new StringBuilder(_toString());
      sb.append(", literal");
      sb.append(literal);
      sb.append(", value");
      sb.append(this.value == null ? "null" : this.value.getName());
      sb.append("]");
      return sb.toString();
    }

    @Override
    protected boolean compare(FeatureStructure fs) throws FSTRunTimeException {
      // The variable's value is the left operand and the literal the right one. No null check is
      // made here, so a null value reaches the inherited compare as it is.
      return this.compare(value.getStringValue(), literal);
    }

}
