/*
 * Tests the lemma key strings of a feature structure against the current value of a string
 * variable. Whether the inherited uimaFeature is null picks one of two layouts. One is a single
 * lemma entry reached through alternateUimaFeature. The other is an FSArray of entries reached
 * through uimaFeature, where any one matching key makes the test succeed. In both, each entry's
 * key is read through fKeyString and passed with the variable's value to the inherited two-string
 * compare.
 */
package com.ibm.talent.jfst.variable.test;

import com.ibm.talent.jfst.symbol.FSTRunTimeException;
import com.ibm.talent.jfst.symbol.test.MiniTest;
import com.ibm.talent.jfst.symbol.test.StringMiniTest;
import com.ibm.talent.jfst.variable.StringVariable;

import org.apache.uima.cas.ArrayFS;
import org.apache.uima.cas.Feature;
import org.apache.uima.cas.FeatureStructure;
import org.apache.uima.cas.Type;
import org.apache.uima.cas.TypeSystem;

/**
 * Compares the lemma entries of an annotation against the value of a
 * string variable.
 */
public class StringMiniTestLemmaVar extends StringMiniTest {
	
  // key string feature of a lemma entry; alternateUimaFeature is used when uimaFeature == null
  protected final Feature fKeyString;
  protected final Feature alternateUimaFeature;

  // these are used when uimaFeature != null and lemmaEntries is an array
  protected final TypeSystem typeSystem;
  protected final Type tFSArray;
	/**
	 * Read on every compare call, so the test sees the variable's value at match time.
	 */
	protected final StringVariable variable;

  static String getCopyright() {
    return "\n\n(C) Copyright Example Holdings 2006, 2013.\n\n";
  }

	public StringMiniTestLemmaVar(TypeSystem typeSystem, Feature uimaFeature,
	      Feature alternateUimaFeature, Feature fKeyString,
	      StringVariable variable, int testType) {
	  this.typeSystem = typeSystem;
	  // Needs a non-null type system; the FSArray type is resolved once here and reused by
	  // compare's subsumption check.
	  this.tFSArray = this.typeSystem.getType("uima.cas.FSArray");
	  this.uimaFeature = uimaFeature;
    this.alternateUimaFeature = alternateUimaFeature;
	  this.fKeyString = fKeyString;
	  this.variable = variable;
		this.testType = testType;
		this.state_set_processible = false;
	}
	
  @Override
  public String toStringImage() {
    return createExpressionImage("expr: ([feat: "+ "lemma])",
      "variable: \"" +(this.variable  == null ? "null" : this.variable.getName()));
  }
  @Override
  public String toString() {
    StringBuilder sb = new StringBuilder(_toString());
    sb.append(", fKeyString=");
    sb.append((fKeyString == null) ? "null" : fKeyString.getName());
    sb.append(", alternateUimaFeature=");
    sb.append((alternateUimaFeature == null) ? "null" : alternateUimaFeature.getName());
    sb.append(", typeSystem=");
    sb.append((typeSystem == null) ? "null" : typeSystem.toString());
    sb.append(", tFSArray=");
    sb.append((tFSArray == null) ? "null" : tFSArray.getName());
    sb.append(", variable=");
    sb.append((variable == null) ? "null" : variable.getName());
    sb.append("]");
    return sb.toString();
  }

  @Override
  public boolean equals(MiniTest m) {
    if (! super.equals(m)) return false;
    StringMiniTestLemmaVar t = (StringMiniTestLemmaVar) m;
    if (alternateUimaFeature == null) {
      if (t.alternateUimaFeature != null)
        return false;
    } else if (!alternateUimaFeature.equals(t.alternateUimaFeature))
      return false;
    if (fKeyString == null) {
      if (t.fKeyString != null)
        return false;
    } else if (!fKeyString.equals(t.fKeyString))
      return false;
    if (tFSArray == null) {
      if (t.tFSArray != null)
        return false;
    } else if (!tFSArray.equals(t.tFSArray))
      return false;
    if (typeSystem == null) {
      if (t.typeSystem != null)
        return false;
    } else if (!typeSystem.equals(t.typeSystem))
      return false;
    if (variable == null) {
      if (t.variable != null)
        return false;
    } else if (!variable.equals(t.variable))
      return false;
    return true;
  }
  
  @Override
  public boolean compare(FeatureStructure fs) throws FSTRunTimeException {
    // Read before the branch, so both layouts compare against the same value.
    String val = variable.getStringValue();
    if (uimaFeature == null) { // single entry reached through the alternate feature
      // fs is reassigned to the lemma entry itself; a missing entry makes the test fail instead of
      // throwing.
      if ( (fs = fs.getFeatureValue(alternateUimaFeature))
          == null) {
        return false;
      }
      String s = fs.getStringValue(fKeyString);
      if (s == null) {
        return false;
      }
      if (compare(s, val)) {
        return true;
      }
      return false;
    } else {
      // fs still holds the original structure here, so the error below names the annotation's
      // type, not a lemma entry's type.
      final FeatureStructure lemmas = fs.getFeatureValue(uimaFeature);
      if (lemmas == null) {
        return false;
      }
      // A non-array value under uimaFeature is treated as a setup error and thrown, not answered
      // with false.
      if (! typeSystem.subsumes(tFSArray,  lemmas.getType())) {
        throw new FSTRunTimeException(
            "com.ibm.talent.jfst.symbol.FstSymbols_Messages",
            "needs_lemmaEntries_set",
            new Object[] {fs.getType().getName()});
      }
      final FeatureStructure[] fsA = ((ArrayFS) lemmas).toArray();
      for (int i = 0; i < fsA.length; i++) {
        fs = fsA[i];
        // A null slot ends the scan. With entries [A, null, C] where only C's key matches, the
        // result is false because C is never reached.
        if (fs == null) {
          break;
        }
        String s = fs.getStringValue(fKeyString);
        // An entry without a key string is skipped, unlike a null slot, and scanning continues
        // with the next entry.
        if (s == null) {
          continue;
        }
        if (compare(s, val)) {
          return true;
        }
      }
      return false;
    }
  }

}
