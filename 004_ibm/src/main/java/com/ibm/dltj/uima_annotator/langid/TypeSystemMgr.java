package com.ibm.dltj.uima_annotator.langid;

import com.ibm.dltj.uima_annotator.implBase.TypeSystemMgr_ImplBase;
import com.ibm.langware.annotator.Copyright;

import org.apache.uima.analysis_engine.AnalysisEngineProcessException;

/**
 * Manages TypeSystem entries required for language identification.
 */
@Copyright("\n\n(C) Copyright Example Vendor 2006, 2012.\n\n") public final class TypeSystemMgr extends TypeSystemMgr_ImplBase {
  /** TypeSystem entries handled by this TypeSystem Manager */
  int mDocLanguageCandidatesFeatCode,
  	  mLanguageConfidencePairTypeCode,
  	  mLanguageConfidencePairConfidenceFeatCode,
  	  mLanguageConfidencePairLanguageFeatCode,
      mHeadFeatCode, mTailFeatCode,
      mNeFsListTypeCode, 
      mEFsListTypeCode,
      mFallbackLangFeatCode, 
      mAcceptLangFeatCode;

  
  /** initialize the TypeSystem entries database. 
   * Uses the utility-methods init{Type,Feature}Code() 
   **/
  @Override
  public void initTypeSystem() throws AnalysisEngineProcessException {
    /** optional DocumentAnnotation:languageCandidates feature */
    mDocLanguageCandidatesFeatCode = initFeatureCode("uima.tcas.DocumentAnnotation:languageCandidates", OPTIONAL);
    
    /** for an existing feature (DocumentAnnotation:languageCandidates), with this FS type (LanguageConfidencePair) */
    mLanguageConfidencePairTypeCode = initTypeCode("uima.tt.LanguageConfidencePair", (mDocLanguageCandidatesFeatCode > 0));
    // The pair features take their flag from the pair type: it is true only when the pair type
    // resolved to a positive code, and that in turn depended on the optional candidates feature
    // resolving.
    mLanguageConfidencePairConfidenceFeatCode = initFeatureCode("uima.tt.LanguageConfidencePair:languageConfidence", (mLanguageConfidencePairTypeCode > 0));
    mLanguageConfidencePairLanguageFeatCode = initFeatureCode("uima.tt.LanguageConfidencePair:language", (mLanguageConfidencePairTypeCode > 0));
    
    /** required in any cas! */
    mHeadFeatCode = initFeatureCode("uima.cas.NonEmptyFSList:head", MANDATORY);
    // Unlike the optional entries around them, the list head, tail and both list types are always
    // requested as MANDATORY.
    mTailFeatCode = initFeatureCode("uima.cas.NonEmptyFSList:tail", MANDATORY);
    mNeFsListTypeCode = initTypeCode("uima.cas.NonEmptyFSList", MANDATORY);
    mEFsListTypeCode = initTypeCode("uima.cas.EmptyFSList", MANDATORY);
    
    /** optional language features of the DocumentAnnotation */
    mFallbackLangFeatCode = initFeatureCode("uima.tcas.DocumentAnnotation:fallbackLanguage", OPTIONAL);
    mAcceptLangFeatCode = initFeatureCode("uima.tcas.DocumentAnnotation:acceptLanguage", OPTIONAL);
  }
}
