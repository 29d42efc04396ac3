/*
 * Tests an annotation against a regular expression, using a string feature when it holds text and
 * the annotation's covered text otherwise. The constructor compiles the pattern and records the
 * feature, pool and string type, leaving uimaType null. On a match, found anywhere in the chosen
 * text, each capture group is stored in the pool as $1, $2 and so on. negated inverts the result.
 */
package com.ibm.talent.jfst.symbol.test;

import com.ibm.talent.jfst.VariablePool;
import com.ibm.talent.jfst.symbol.FSTRunTimeException;
import com.ibm.talent.jfst.symbol.SymbolCompileException;
import com.ibm.talent.jfst.variable.LocalVariable;
import com.ibm.talent.jfst.variable.StringVariable;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.uima.cas.Feature;
import org.apache.uima.cas.FeatureStructure;
import org.apache.uima.cas.Type;
import org.apache.uima.cas.text.AnnotationFS;

public class MiniTestRegexCoveredTextOrString extends MiniTest4FeatureStructure {

  /** The string value. */
  private final String stringValue;

  private final Pattern pattern;

  /** The variables. */
  private final VariablePool  variables;

  /** The string type. */
  private final Type     stringType;

  static String getCopyright() {
    return "\n\n(C) Copyright Sample Software Ltd. 2006, 2013.\n\n";
  }

  public MiniTestRegexCoveredTextOrString(final VariablePool variables, final String value,
      final Type stringType, final Feature feature) {
    uimaType = null;
    uimaFeature = feature;
    stringValue = value;
    testType = tMATCH;
    // Compiled once, so an invalid expression throws PatternSyntaxException from the constructor.
    pattern = Pattern.compile(stringValue);
    this.stringType = stringType;
    this.variables = variables;
    this.numRegexGroups = countOpenParens(stringValue);
  }

  @Override
  public boolean equals(final MiniTest miniTest) {
    if (!super.equals(miniTest)) {
      return false;
    }
    final MiniTestRegexCoveredTextOrString other = (MiniTestRegexCoveredTextOrString) miniTest;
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
    // The image lists both sources: the named feature first, and the covered text (*) as the
    // fallback.
    builder.append(createExpressionImage("regex [expr: ([feat: " + uimaFeature.getName()+"] or [feat: * ])", "[qstr: "+ stringValue+"]]"));
    return builder.toString();
  }

  @Override
  public boolean test(final FeatureStructure fs) throws FSTRunTimeException {
    String p = ((AnnotationFS)fs).getStringValue(uimaFeature);
    // Both null and the empty string trigger the fallback, so a token "Paris" whose feature is ""
    // is tested as "Paris".
    if (p == null || p.length()==0) {
      p=((AnnotationFS) fs).getCoveredText();
    }
      final Matcher matcher = pattern.matcher(p);
      final boolean b = matcher.find();
      if (b) {
        // push the values of each paren group onto the stack
        if (matcher.groupCount()>0) {
          for (int i=1;i<=matcher.groupCount();i++){
            final String name = "$"+i;
            StringVariable v = null;
            try {
              // The returned variable must be a LocalVariable; lookup failures surface as
              // FSTRunTimeException.
              v = (LocalVariable) variables.get(name, stringType);
            } catch (final SymbolCompileException e) {
              throw new FSTRunTimeException(e);
            }
            v.setValue(matcher.group(i));
          }
          return !negated;
        } else {
          return !negated;
        }
      }
      // No occurrence found, so the result is just the negated flag.
      return negated ^ false;
  }
}
