package com.ibm.talent.jfst.symbol.post;

import com.ibm.talent.jfst.symbol.ExtendedInfoExtractor;
import com.ibm.talent.jfst.symbol.FSTRunTimeException;

import org.apache.uima.cas.ArrayFS;
import org.apache.uima.cas.CAS;
import org.apache.uima.cas.Feature;
import org.apache.uima.cas.FeatureStructure;
import org.apache.uima.cas.Type;
import org.apache.uima.cas.TypeSystem;

/*
 * Given a feature (the "target") and a FeatureStructure (the argument), assign the StringValue 
 * of feature "keyString" of either one of these:
 * - the first non-null entry in the array of feature 'lemmaEntries' 
 * 				(in case that Feature was passed to this MiniPost in its parameters) or
 * - the single feature structure to which the "lemma" feature of the argument points 
 * 				(in case no 'lemmaEntries' feature was passed to this MiniPost)
 * Exception condition:
 * If neither 'lemmaEntries' nor "lemma" was specified, an FSTRunTimeException is thrown.
 */

public class MiniPostSetStringFromLemma extends MiniPost4FeatureStructure {
  private final Feature fLemmaEntries;
  private final Feature fSingleLemma;
  private final Type tLemma;
  private final Feature fKeyString;
  private final TypeSystem typeSystem;
  private final Type tFSArray;
  
  @SuppressWarnings("unused")
  static String getCopyright()
  {
    return "\n\n(C) Copyright IBM Corp. 2006, 2013.\n\n";
  }
  public MiniPostSetStringFromLemma(final TypeSystem typeSystem, final Type pType,
    final Feature pFeature, final Type uimaTypeLemma, final Feature pLemmaEntries,
    final Feature pSingleLemma, final Feature pFKeyString)
  {
    uimaType = pType;
    uimaFeature = pFeature;
    postType = fASSIGN;
    this.typeSystem = typeSystem;
    tFSArray = this.typeSystem.getType(org.apache.uima.cas.CAS.TYPE_NAME_FS_ARRAY);
    fLemmaEntries = pLemmaEntries;
    fSingleLemma = pSingleLemma;
    tLemma = uimaTypeLemma;
    fKeyString = pFKeyString;
  }
  @Override
  public String getStringImage() {
    final String target = "expr: ([feat: " +
                          (uimaFeature == null ? "null" : uimaFeature.getName()) +
                          "])";
    final String value = "expr: ([var: _lemma])";
    return createExpressionImage(target, value);
  }
  /**
   * Compares all configured features and types on top of the base comparison. As an overload
   * taking this class, it is chosen only when the argument's static type is this class.
   */
  public boolean equals(MiniPostSetStringFromLemma spost) {
    if (!super.equals(spost)) return false;
    if (fLemmaEntries == null ? spost.fLemmaEntries != null : ! fLemmaEntries.equals(spost.fLemmaEntries)) return false;
    if (fSingleLemma == null ? spost.fSingleLemma != null : ! fSingleLemma.equals(spost.fSingleLemma)) return false;
    if (! tLemma.equals(spost.tLemma)) return false;
    if (! tFSArray.equals(spost.tFSArray)) return false;
    if (! fKeyString.equals(spost.fKeyString)) return false;
    if (! typeSystem.equals(spost.typeSystem)) return false;
    return true;
  }
  @Override
  public FeatureStructure post(final CAS pCas, final FeatureStructure pTarget,
                               final ExtendedInfoExtractor pExtractor) throws FSTRunTimeException{
    ArrayFS fsLemmas;
    // Without a configured lemmaEntries feature, the single "lemma" feature is used instead.
    // Having neither is a configuration error, reported at run time with the target's type name.
    if (fLemmaEntries == null) {
      if (fSingleLemma == null) {
        throw new FSTRunTimeException("com.ibm.talent.jfst.symbol.FstSymbols_Messages",
                "needs_lemmaEntries_or_lemma",
                new Object[] { pTarget.getType().getName() });
      }
      final FeatureStructure pLemma = pTarget.getFeatureValue(fSingleLemma);
      // A null lemma reference leaves the target feature unchanged instead of writing a value.
      if (pLemma != null) {
        pTarget.setStringValue(uimaFeature, pLemma.getStringValue(fKeyString));
      }
      return pTarget;
    }
    final FeatureStructure pOb = pTarget.getFeatureValue(fLemmaEntries);
    // An absent entries value leaves the target unchanged.
    if (pOb == null) return pTarget;
    // Subsumption rather than type equality, so subtypes of FSArray are also accepted. Any other
    // type leaves the target unchanged.
    if (typeSystem.subsumes(tFSArray, pOb.getType())){
      fsLemmas = (ArrayFS)pOb;
    }
    else{
      return pTarget;
    }
    final FeatureStructure[] lemmas = fsLemmas.toArray();
    // Only the first non-null entry is used and later ones are ignored. An empty or all-null array
    // leaves the target untouched.
    for (int j = 0; j < lemmas.length; j++) {
      final FeatureStructure lemma = lemmas[j];
      if (lemma != null) {
        pTarget.setStringValue(uimaFeature, lemma.getStringValue(fKeyString));
        break;
      }
    }
    return pTarget;
  }
}
