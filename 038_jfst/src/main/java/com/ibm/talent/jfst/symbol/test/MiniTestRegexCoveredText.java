/*
 * Matches a regular expression against the covered text of an annotation, the slice of document
 * text it spans, instead of against a feature value. Either constructor compiles the pattern once.
 * The one-argument form keeps no variable pool and reports zero groups. The three-argument form
 * stores capture groups as $1, $2 and so on in the given pool, typed with stringType. test
 * searches for the first occurrence anywhere in the text, writes each group on success, and lets
 * negated invert the result.
 */
package com.ibm.talent.jfst.symbol.test;

import com.ibm.talent.jfst.VariablePool;
import com.ibm.talent.jfst.symbol.FSTRunTimeException;
import com.ibm.talent.jfst.symbol.SymbolCompileException;
import com.ibm.talent.jfst.variable.LocalVariable;
import com.ibm.talent.jfst.variable.StringVariable;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.uima.cas.FeatureStructure;
import org.apache.uima.cas.Type;
import org.apache.uima.cas.text.AnnotationFS;

/**
 * Represents the regular expression test.
*******************************************************************************/
public class MiniTestRegexCoveredText extends MiniTest {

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
   * @param value
   *          the value
   */
  public MiniTestRegexCoveredText(final String value) {
    stringValue = value;
    testType = tMATCH;
    pattern = Pattern.compile(stringValue);
    // Without a pool, numRegexGroups is zero, and equals sees both pool and string type as null.
    this.numRegexGroups = 0;
    this.variables = null;
    this.stringType = null;
  }

  /**
   * Instantiates a new mini test regex.
   *
   * @param variables
   *          the variables
   * @param value
   *          the value
   * @param stringType
   *          the string type
   */
  public MiniTestRegexCoveredText(final VariablePool variables, final String value,
      final Type stringType) {
    stringValue = value;
    testType = tMATCH;
    pattern = Pattern.compile(stringValue);
    this.stringType = stringType;
    this.variables = variables;
    // The group count comes from the pattern text at build time, independent of any later match.
    this.numRegexGroups = countOpenParens(stringValue);
  }

  @Override
  public boolean equals(final MiniTest miniTest) {
    // Equal only when super.equals agrees and the string type, pattern text and variable pool all
    // match, null equal only to null; Pattern itself is not compared because it lacks value
    // equality.
    if (!super.equals(miniTest)) {
      return false;
    }
    final MiniTestRegexCoveredText other = (MiniTestRegexCoveredText) miniTest;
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
    // The feature slot shows * because the tested value is the covered text, not a named feature.
    builder.append(createExpressionImage("regex [expr: ([feat: *])",
        "[qstr: " + stringValue + "]]"));
    return builder.toString();
  }

  @Override
  public boolean test(final FeatureStructure fs) throws FSTRunTimeException {
    // The cast requires fs to be an annotation; any other feature structure throws
    // ClassCastException.
    final String value = ((AnnotationFS) fs).getCoveredText();
    final Matcher matcher = pattern.matcher(value);
    // Example: pattern ([A-Z])\w+ on covered text "the Board" finds "Board" and sets $1 to "B".
    final boolean b = matcher.find();
    if (b) {
      // push the values of each paren group onto the stack
      if (matcher.groupCount() > 0) {
        for (int i = 1; i <= matcher.groupCount(); i++) {
          final String name = "$" + i;
          StringVariable v = null;
          try {
            // The pool's result is cast to LocalVariable, so these names must resolve to that
            // kind; a SymbolCompileException is rethrown wrapped as FSTRunTimeException.
            v = (LocalVariable) variables.get(name, stringType);
          } catch (final SymbolCompileException e) {
            throw new FSTRunTimeException(e);
          }
          v.setValue(matcher.group(i));
        }
        return !negated;
      }
      // A pattern without groups still succeeds here, with no variables written.
      return !negated;
    }
    return negated ^ false;
  }

}
