/*
 * Tests the key strings of an annotation's lemma entries against a literal, or against the
 * annotation's own covered text when the literal is null. The entries come either from one
 * structure reached through alternateUimaFeature or from an FSArray held by uimaFeature, and each
 * entry's fKeyString value is passed to the inherited compare.
 */
package com.ibm.talent.jfst.symbol.test;

import com.ibm.talent.jfst.symbol.FSTRunTimeException;

import org.apache.uima.cas.ArrayFS;
import org.apache.uima.cas.Feature;
import org.apache.uima.cas.FeatureStructure;
import org.apache.uima.cas.Type;
import org.apache.uima.cas.TypeSystem;
import org.apache.uima.cas.text.AnnotationFS;

/**
 * Compares the lemma entries of an annotation against a literal string, or against the
 * annotation's covered text when the literal is null.
 */
public class StringMiniTestLemmaString extends StringMiniTest {
  // key string feature of a lemma entry; alternateUimaFeature is used when uimaFeature == null
  protected final Feature fKeyString;
  protected final Feature alternateUimaFeature;
  protected final TypeSystem typeSystem;
  protected final Type tFSArray;
  protected final String value;

  static String getCopyright() {
    return "\n\n(C) Copyright Example Holdings 2006, 2013.\n\n";
  }

  public StringMiniTestLemmaString(TypeSystem typeSystem, Feature uimaFeature,
      Feature alternateUimaFeature, Feature fKeyString, String value, int testType) {
    this.typeSystem = typeSystem;
    // The FSArray type is looked up once here, so the type system must be given before use.
    this.tFSArray = this.typeSystem.getType("uima.cas.FSArray");
    this.uimaFeature = uimaFeature;
    this.alternateUimaFeature = alternateUimaFeature;
    this.fKeyString = fKeyString;
    this.value = value;
    this.testType = testType;
  }

  @Override
  public String toStringImage() {
    // A null literal prints as the covered text "*", matching the choice made in compare.
    return createExpressionImage("expr: ([feat: lemma])",
        value == null ? "expr: ([feat: *])" : "[qstr: " + value + "]");
  }

  @Override
  public String toString() {
    return _toString() + ", fKeyString=" + (fKeyString == null ? "null" : fKeyString.getName())
        + ", alternateUimaFeature=" + (alternateUimaFeature == null ? "null" : alternateUimaFeature.getName())
        + ", value=" + value + "]";
  }

  @Override
  public boolean equals(MiniTest m) {
    if (!super.equals(m)) return false;
    StringMiniTestLemmaString t = (StringMiniTestLemmaString) m;
    // On top of the inherited check, the alternate feature, the key feature and the literal must
    // all match.
    return same(alternateUimaFeature, t.alternateUimaFeature) && same(fKeyString, t.fKeyString)
        && same(value, t.value);
  }

  /**
   * Null-safe equality: two nulls are the same, and a null never matches a non-null.
   */
  private static boolean same(Object a, Object b) {
    return a == null ? b == null : a.equals(b);
  }

  @Override
  public boolean compare(FeatureStructure fs) throws FSTRunTimeException {
    // For example, with value null and an annotation covering "ran", every entry's key string is
    // compared with "ran".
    String val = value != null ? value : ((AnnotationFS) fs).getCoveredText();
    if (uimaFeature == null) { // single entry reached through the alternate feature
      FeatureStructure entry = fs.getFeatureValue(alternateUimaFeature);
      // A missing entry fails the test rather than throwing.
      if (entry == null) {
        return false;
      }
      String s = entry.getStringValue(fKeyString);
      // An entry without a key string fails the test.
      return s != null && compare(s, val);
    }
    final FeatureStructure lemmas = fs.getFeatureValue(uimaFeature);
    if (lemmas == null) {
      return false;
    }
    // Anything other than an FSArray under the lemma feature throws, with a message naming the
    // type of fs.
    if (!typeSystem.subsumes(tFSArray, lemmas.getType())) {
      throw new FSTRunTimeException(
          "com.ibm.talent.jfst.symbol.FstSymbols_Messages",
          "needs_lemmaEntries_set",
          new Object[] {fs.getType().getName()});
    }
    for (FeatureStructure entry : ((ArrayFS) lemmas).toArray()) {
      // The first null slot ends the scan, so any entries after it are never examined.
      if (entry == null) {
        break;
      }
      String s = entry.getStringValue(fKeyString);
      // One matching entry is enough for the whole test to pass.
      if (s != null && compare(s, val)) {
        return true;
      }
    }
    // Reached when the array is empty or no entry matched.
    return false;
  }
}
