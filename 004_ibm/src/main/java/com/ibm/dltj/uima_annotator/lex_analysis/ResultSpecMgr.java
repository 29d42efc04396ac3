/*
 * Turns the result specification into boolean flags that the annotation code reads to skip work
 * nobody asked for. readResultSpec runs the base-class processing first and then sets each flag.
 * For a type it asks whether the type is in the result specification; for a feature it asks
 * whether the feature is required. Some flags depend only on whether a feature exists in the type
 * system. ResultHandler.createMWU, for example, reads mIsMWURequired to decide between adding an
 * MWU token and annotating the gloss straight over the span.
 */
package com.ibm.dltj.uima_annotator.lex_analysis;

import com.ibm.dltj.uima_annotator.implBase.ResultSpecMgr_ImplBase;
import com.ibm.langware.annotator.Copyright;

/**
 * Processes the resultSpecification map.
 * 
 * Results of this processing may be used to optimize the creation of 
 * annotations.
 */
@Copyright(value = "\n\n(C) Copyright IBM Corp. 2006, 2012.\n\n")
public class ResultSpecMgr
	extends ResultSpecMgr_ImplBase
{
	/**
	 * Every flag stays false, the Java default, until readResultSpec runs, and each call
	 * overwrites all of them.
	 */
	protected boolean mIsParagraphReq;
	protected boolean mIsParagraphNbrReq;
	protected boolean mIsSentenceReq;
	protected boolean mIsSentenceNbrReq;
	public boolean mIsTokenReq;
	public boolean mIsCompPartReq; // CompPart type requested
	protected boolean mIsMWURequired;

	protected boolean mIsLemmaAtTokenReq;
	protected boolean mIsLemmaEntriesAtTokenReq;
	public boolean mIsPosTagReq;
	protected boolean mIsDictionaryMatchReq;
	protected boolean mIsTokenNbrReq;
	protected boolean mIsTokenPropsReq;
	protected boolean mIsFrostTokentypeReq;
	protected boolean mIsSynonymsReq;
	protected boolean mIsDecompAnalysisReq;
	protected boolean mIsDecompositionFeatReq;
	
	// FrostLemma features
	protected boolean mIsLemmaStopwordReq;
	protected boolean mIsFrostConstraintsReq;
	protected boolean mIsFrostMorphbitmaksReq;
	protected boolean mIsFrostExtendedPosReq;
	protected boolean mIsFrostJPStartReq;
	protected boolean mIsFrostJKomReq;
	protected boolean mIsPosAtLemmaReq;

	@Override
	@SuppressWarnings("deprecation")
	public void readResultSpec() {
		super.readResultSpec();

		mIsParagraphReq = rsltSpec_containsType("uima.tt.ParagraphAnnotation");
		mIsParagraphNbrReq = isFeatureRequired("uima.tt.ParagraphAnnotation:paragraphNumber");
		mIsSentenceReq = rsltSpec_containsType("uima.tt.SentenceAnnotation");
		mIsSentenceNbrReq = isFeatureRequired("uima.tt.SentenceAnnotation:sentenceNumber");
		mIsTokenReq = rsltSpec_containsType("uima.tt.TokenAnnotation");
		mIsCompPartReq = rsltSpec_containsType("uima.tt.CompPartAnnotation");
		// When this is false, ResultHandler.createMWU annotates the gloss directly and creates no
		// MWU token.
		mIsMWURequired = isTypeRequired("com.ibm.dlt.uimatypes.MWU");
		
		mIsLemmaAtTokenReq = rsltSpec_containsFeature("uima.tt.TokenAnnotation:lemma");
		// Needs both that the feature exists in the type system (code above 0) and that either the
		// feature or the Lemma type is requested. With the feature defined and only uima.tt.Lemma
		// in the specification, the flag is true; with the feature undefined it is false whatever
		// is requested.
		mIsLemmaEntriesAtTokenReq = ll_typeSystem.ll_getCodeForFeatureName("uima.tt.TokenAnnotation:lemmaEntries")>0 &&
			( rsltSpec_containsFeature("uima.tt.TokenAnnotation:lemmaEntries") 
				|| rsltSpec_containsType("uima.tt.Lemma") );

		mIsPosTagReq = isFeatureRequired("uima.tt.TokenAnnotation:posTag");
		mIsDictionaryMatchReq = isFeatureRequired("uima.tt.TokenAnnotation:dictionaryMatch");
		mIsTokenNbrReq = isFeatureRequired("uima.tt.TokenAnnotation:tokenNumber");
		mIsTokenPropsReq = isFeatureRequired("uima.tt.TokenAnnotation:tokenProperties");
		mIsFrostTokentypeReq = isFeatureRequired("uima.tt.TokenAnnotation:frost_TokenType");
		mIsSynonymsReq = isTypeRequired("uima.tt.Synonym");
		mIsDecompAnalysisReq = isTypeRequired("com.ibm.dlt.uimatypes.Decomp_Analysis");

		// these features are only used if they exist in the type system
		mIsDecompositionFeatReq = ll_typeSystem.ll_getCodeForFeatureName("uima.tt.TokenAnnotation:decomposition") > 0;
		mIsPosAtLemmaReq = ll_typeSystem.ll_getCodeForFeatureName("uima.tt.Lemma:partOfSpeech") > 0;
		
		// Each Lemma feature flag is looked up by its full Type:feature name, so a misspelled name
		// just leaves the flag false.
		mIsLemmaStopwordReq = isFeatureRequired("uima.tt.Lemma:isStopword");
		mIsFrostConstraintsReq = isFeatureRequired("uima.tt.Lemma:frost_Constraints");
		mIsFrostMorphbitmaksReq = isFeatureRequired("uima.tt.Lemma:frost_MorphBitMasks"); 
		mIsFrostExtendedPosReq = isFeatureRequired("uima.tt.Lemma:frost_ExtendedPOS");
		mIsFrostJPStartReq = isFeatureRequired("uima.tt.Lemma:frost_JPStart");
		mIsFrostJKomReq = isFeatureRequired("uima.tt.Lemma:frost_JKom");
	}
}
