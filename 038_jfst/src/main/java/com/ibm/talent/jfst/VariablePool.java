package com.ibm.talent.jfst;

import com.ibm.talent.jfst.symbol.SymbolCompileException;
import com.ibm.talent.jfst.variable.ArrayFSVariable;
import com.ibm.talent.jfst.variable.BooleanVariable;
import com.ibm.talent.jfst.variable.FeatureStructureVariable;
import com.ibm.talent.jfst.variable.FloatVariable;
import com.ibm.talent.jfst.variable.IntVariable;
import com.ibm.talent.jfst.variable.LocalVariable;
import com.ibm.talent.jfst.variable.StringVariable;
import com.ibm.talent.jfst.variable.Variable;

import java.util.HashMap;

import org.apache.uima.cas.Type;
import org.apache.uima.cas.TypeSystem;

public final class VariablePool {
  static String getCopyright() {
    return "\n\n(C) Copyright Sample Vendor 2006, 2013.\n\n";
  }

  final HashMap<String, Variable> variables; // pool of variables
  final Type stringRange; // variables of this type will be implicitly declared if used without
                          // previous declaration and if they start with $

  private final static String BUNDLE_NAME = "com.ibm.talent.jfst.symbol.FstSymbols_Messages"; //$NON-NLS-1$

  public VariablePool(final TypeSystem typeSystem) {
    this.stringRange = typeSystem.getType("uima.cas.String");
    this.variables = new HashMap<String, Variable>();
  }

  public void clearVariable() {
    // Values are reset, but the variables themselves stay declared.
    for (Variable v : this.variables.values()) {
      v.reset();
    }
  }

  /**
   * look up variable, create as a local one if not found and starts with $ and return null
   * otherwise
   *
   * @param name
   * @return
   */
  public Variable get(final String name) {
    Variable variable = this.variables.get(name);

    // Only "$" followed by nothing but digits ("$", "$1", "$12") is created implicitly, as a
    // LocalVariable with String range. Any other unknown name returns null.
    if ((variable == null) && name.matches("^\\$[0-9]*$")) {
      variable = new LocalVariable(name, this.stringRange);
      this.variables.put(name, variable);
    }

    return variable;
  }

  /**
   * look up variable, create it if not found.
   *
   * @param name
   * @param range
   * @return
   * @throws SymbolCompileException
   *           if there exists a variable by this name, but of another type than <code>range</code>.
   */
  public Variable get(
    final String name,
    final Type range)
    throws SymbolCompileException {
    Variable v = this.variables.get(name);
    if (v == null) {
      // Unrecognised ranges fall through to FeatureStructureVariable. Digit-only "$" names with
      // String range become LocalVariable, as in get(String).
      if (range.getName() == "uima.cas.String") {
        if (name.matches("^\\$[0-9]*$")) {
          v = new LocalVariable(name, range);
        } else {
          v = new StringVariable(name, range);
        }
      } else if (range.getName() == "uima.cas.Integer") {
        v = new IntVariable(name, range);
      } else if (range.getName() == "uima.cas.Float") {
        v = new FloatVariable(name, range);
      } else if (range.getName() == "uima.cas.Boolean") {
        v = new BooleanVariable(name, range);
      } else if (range.getName() == "uima.cas.FSArray") {
        v = new ArrayFSVariable(name, range);
      } else {
        v = new FeatureStructureVariable(name, range);
      }
      this.variables.put(name, v);
    } else if (!v.getRange().equals(range)) {
      throw new SymbolCompileException(
        BUNDLE_NAME,
        "variable_type_mismatch",
        new Object[] {
            name,
            v.getRange().getName(),
            range});
    }
    return v;
  }

  @Override
  public String toString() {
    StringBuilder buf = new StringBuilder();
    buf.append("VariablePool [variables=");
    buf.append(this.variables.toString());
    buf.append("]");
    return buf.toString();
  }
}
