/*
 * Tests a string feature of a feature structure against a Java regular expression compiled once at
 * construction. The search looks for the pattern anywhere in the value rather than requiring a
 * whole-string match. On success, each capture group is written into the shared VariablePool under
 * the names $1, $2 and so on, typed with stringType, so later steps can read them. pop later calls
 * pop on those same names, counting them from the pattern text. The inherited negated flag inverts
 * every outcome.
 */
package com.ibm.talent.jfst.symbol.test;

import com.ibm.talent.jfst.VariablePool;
import com.ibm.talent.jfst.symbol.FSTRunTimeException;
import com.ibm.talent.jfst.symbol.SymbolCompileException;
import com.ibm.talent.jfst.variable.Variable;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.uima.cas.Feature;
import org.apache.uima.cas.FeatureStructure;
import org.apache.uima.cas.Type;

/*******************************************************************************
 * Represents the regular expression test.
*******************************************************************************/
public class MiniTestRegex extends MiniTest4FeatureStructure {

  /** The string value. */
  private final String stringValue;

  /** The pattern. */
  private final Pattern pattern;

  /** The variables. */
  private final VariablePool variables;

  /** The string type. */
  private final Type     stringType;

  static String getCopyright() {
    return "\n\n(C) Copyright Sample Software Ltd. 2006, 2013.\n\n";
  }

  /**
   * Instantiates a new mini test regex.
   *
   * @param type
   *          the type
   * @param feature
   *          the feature
   * @param value
   *          the value
   * @param variables
   *          the variables
   * @param stringType
   *          the string type
   */
  public MiniTestRegex(final Type type, final Feature feature, final String value,
      final VariablePool variables, final Type stringType) {
    uimaType = type;
    uimaFeature = feature;
    stringValue = value;
    testType = tMATCH;
    // Compiling here means a malformed expression fails with PatternSyntaxException when the test
    // is built, not when it first runs.
    pattern = Pattern.compile(value);
    this.stringType = stringType;
    this.variables = variables;
    // The group count is fixed from the pattern text at build time; pop relies on it, while test
    // uses the matcher's own groupCount.
    this.numRegexGroups = countOpenParens(stringValue);
  }

  @Override
  public boolean equals(final MiniTest miniTest) {
    // Equal only when super.equals agrees and the string type, pattern text and variable pool all
    // match, with null equal only to null; the text is compared because Pattern does not override
    // equals.
    if (!super.equals(miniTest)) {
      return false;
    }
    final MiniTestRegex other = (MiniTestRegex) miniTest;
    if (stringType == null) {
      if (other.stringType != null) {
        return false;
      }
    } else if (!stringType.equals(other.stringType)) {
      return false;
    }
    if (stringValue == null) {
      if (other.stringValue != null) {
        return false;
      }
    } else if (!stringValue.equals(other.stringValue)) {
      return false;
    }
    if (variables == null) {
      if (other.variables != null) {
        return false;
      }
    } else if (!variables.equals(other.variables)) {
      return false;
    }
    return true;
  }

  @Override
  public String toString() {
    final StringBuilder builder = new StringBuilder(_toString());
    builder.append(" ,stringValue=");
    builder.append(stringValue);
    builder.append(", variables=");
    builder.append(variables);
    builder.append(", stringType=");
    builder.append(stringType);
    builder.append("]");
    return builder.toString();
  }

  @Override
  public String toStringImage() {
    final StringBuilder builder = new StringBuilder();
    builder.append(createExpressionImage("regex [expr: ([feat: " + (uimaFeature == null ? "null" : uimaFeature.getName()) + "])", "[qstr: " + stringValue + "]]"));
    return builder.toString();
  }

  @Override
  public void pop() {
    // Visits $1 up to numRegexGroups; with zero groups no variable is touched.
    if (getNumRegexGroups()>0) {
      for (int i=1;i<=getNumRegexGroups();i++) {
        Variable v = variables.get("$"+i);
        v.pop();
      }
    }
  }

  @Override
  public boolean test(final FeatureStructure fs) throws FSTRunTimeException {
    final String value = fs.getStringValue(uimaFeature);
    if (value == null) {
      // A missing feature value counts as no match, so the result is just the negated flag.
      return negated ^ false;
    }
    final Matcher matcher = pattern.matcher(value);
    // find succeeds on the first occurrence anywhere in the value: pattern (\d+)-(\d+) on "ab
    // 12-34" matches and yields groups "12" and "34".
    final boolean b = matcher.find();
    if (b) {
      // push the values of each paren group onto the stack
      if (matcher.groupCount()>0)
        for (int i=1;i<=matcher.groupCount();i++){
          final String name = "$"+i;
          Variable v = null;
          try {
            // A SymbolCompileException from the pool lookup is wrapped in FSTRunTimeException, the
            // only checked exception test declares.
            v = variables.get(name, stringType);
          } catch (final SymbolCompileException e) {
            throw new FSTRunTimeException(e);
          }
          // A group that took no part in the match gives null here and is passed to setValue as
          // is; in the example above, $1 receives "12".
          v.setValue(matcher.group(i));
        }
      return !negated;
    }
    return negated ^ false;
  }
}
