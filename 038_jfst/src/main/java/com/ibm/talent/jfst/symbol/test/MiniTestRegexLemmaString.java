/*
 * Tests whether a lemma string matches a regular expression, without writing capture groups to any
 * variable. The lemma comes from one of two places. When uimaFeature is null, it is the fKeyString
 * value of the structure reached through alternateUimaFeature. Otherwise, it is the fKeyString
 * value of the first non-null element of the array held in uimaFeature. The public test picks the
 * source, and the private test(String) searches for the pattern anywhere in the lemma, treating a
 * missing lemma as no match; negated inverts the outcome.
 */
package com.ibm.talent.jfst.symbol.test;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.uima.cas.ArrayFS;
import org.apache.uima.cas.Feature;
import org.apache.uima.cas.FeatureStructure;
import org.apache.uima.cas.Type;
import org.apache.uima.cas.TypeSystem;

/**
 * This class tests a regular expression match using a <b> lemma </b> only.
 *
 */
public class MiniTestRegexLemmaString extends MiniTest {

  /**
   * Instantiates a new mini test regexp string.
   *
   * @param typeSystem
   *          the type system
   * @param uimaFeature
   *          the uima feature
   * @param alternateUimaFeature
   *          the alternate uima feature
   * @param fKeyString
   *          the key string feature
   * @param stringValue
   *          the string value
   */
  public MiniTestRegexLemmaString(final TypeSystem typeSystem, final Feature uimaFeature, final Feature alternateUimaFeature, final Feature fKeyString,
      final String stringValue) {
    super();
    this.typeSystem = typeSystem;
    // The FSArray type is looked up by its built-in name in the given type system and takes part
    // in equals and toString.
    tFSArray = this.typeSystem.getType("uima.cas.FSArray");
    this.uimaFeature = uimaFeature;
    this.alternateUimaFeature = alternateUimaFeature;
    this.fKeyString = fKeyString;
    testType = tMATCH;
    this.stringValue = stringValue;
    // Compiled once per test; a bad expression fails here with PatternSyntaxException.
    pattern = Pattern.compile(stringValue);
  }

  /** The typeSystem. */
  private final TypeSystem typeSystem;

  /** The t fs array. */
  private final Type       tFSArray;

  /** The uima feature. */
  private final Feature    uimaFeature;
  /**
   * The feature read from the chosen lemma structure to obtain the lemma string.
   */
  private final Feature fKeyString;

  /**
   * Followed only when uimaFeature is null, to reach a single lemma structure instead of an array.
   */
  private final Feature alternateUimaFeature;

  /** The string value. */
  private final String stringValue;

  /** The pattern. */
  private final Pattern pattern;

  @Override
  public boolean equals(final MiniTest miniTest) {
    // Equal when super.equals agrees and the pattern text, the three features, the FSArray type
    // and the type system each match, null equal only to null.
    if (!super.equals(miniTest)) {
      return false;
    }
    final MiniTestRegexLemmaString other = (MiniTestRegexLemmaString) miniTest;
    if (stringValue == null) {
      if (other.stringValue != null) {
        return false;
      }
    } else if (!stringValue.equals(other.stringValue)) {
      return false;
    }
    if (uimaFeature == null) {
      if (other.uimaFeature != null) {
        return false;
      }
    } else if (!uimaFeature.equals(other.uimaFeature)) {
      return false;
    }
    if (alternateUimaFeature == null) {
      if (other.alternateUimaFeature != null) {
        return false;
      }
    } else if (!alternateUimaFeature.equals(other.alternateUimaFeature)) {
      return false;
    }
    if (fKeyString == null) {
      if (other.fKeyString!= null) {
        return false;
      }
    } else if (!fKeyString.equals(other.fKeyString)) {
      return false;
    }
    if (stringValue == null) {
      if (other.stringValue != null) {
        return false;
      }
    } else if (!stringValue.equals(other.stringValue)) {
      return false;
    }
    if (tFSArray == null) {
      if (other.tFSArray != null) {
        return false;
      }
    } else if (!tFSArray.equals(other.tFSArray)) {
      return false;
    }
    if (typeSystem == null) {
      if (other.typeSystem != null) {
        return false;
      }
    } else if (!typeSystem.equals(other.typeSystem)) {
      return false;
    }
    return true;
  }

  @Override
  public String toString() {
    final StringBuilder builder = new StringBuilder(_toString());
    builder.append(" ,fKeyString=");
    builder.append(fKeyString);
    builder.append(", alternateUimaFeature=");
    builder.append(alternateUimaFeature);
    builder.append(", regExp=");
    builder.append(stringValue);
    builder.append(", typeSystem=");
    builder.append(typeSystem);
    builder.append(", tFSArray=");
    builder.append(tFSArray);
    builder.append("]");
    return builder.toString();
  }

  /*
   * (non-Javadoc)
   * @see com.ibm.talent.jfst.symbol.test.MiniTest#toStringImage()
   */
  @Override
  public String toStringImage() {
    final StringBuilder sb = new StringBuilder();
    sb.append(createExpressionImage("regex [expr: ([feat: lemma])", "[qstr: "+stringValue+"]]"));
    return sb.toString();
  }
  /*
   * (non-Javadoc)
   * @see com.ibm.talent.jfst.symbol.test.MiniTest#test(org.apache.uima.cas.
   * FeatureStructure)
   */
  @Override
  public boolean test(final FeatureStructure fs) {
    String lemma = null;
    if (uimaFeature == null) {
      // no lemma array feature: read the key string through the alternate feature
      final FeatureStructure base = fs.getFeatureValue(alternateUimaFeature);
      // A null target leaves lemma null, which later counts as no match.
      if (base != null) {
        lemma = base.getStringValue(fKeyString);
      }
    } else {
    // use the first non-null entry of the array as the lemma
    final FeatureStructure aFs = fs.getFeatureValue(uimaFeature);
    if (aFs != null) {
      // The value of uimaFeature is cast to ArrayFS, so it must hold an array of feature
      // structures.
      final FeatureStructure[] aLemmas = ((ArrayFS) aFs).toArray();
      for (final FeatureStructure lfs : aLemmas) {
        if (lfs != null) {
          // Only the first non-null element counts: for elements [null, A, B] the lemma is A's key
          // string, even if that string is null and B's is not.
          lemma = lfs.getStringValue(fKeyString);
          break;
        }
      }
    }
    }
    return test(lemma);
  }

  private final boolean test(final String lemma) {
    if (lemma != null) {
      final Matcher matcher = pattern.matcher(lemma);
      // find is not anchored, so pattern go matches lemma "undergo" while ^go does not.
      return negated ^ matcher.find();
    }
    // No lemma found, so the result is just the negated flag.
    return negated ^ false;
  }
}
