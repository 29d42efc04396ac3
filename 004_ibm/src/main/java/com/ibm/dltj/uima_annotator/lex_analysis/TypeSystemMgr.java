/*
 * Resolves UIMA type and feature codes by name once, in initTypeSystem, and keeps them in fields
 * that other annotation code reads when it builds feature structures. It also builds a table from
 * each token subtype's regex code to a CAS type code, so getTokenSubtype can turn token text
 * straight into the type to annotate with. initTypeSystem must run before getTokenSubtype, because
 * the table is null until then. isSubtype simply forwards to the inherited subsumes check.
 */
package com.ibm.dltj.uima_annotator.lex_analysis;

import com.ibm.dltj.token.TokenType;
import com.ibm.dltj.uima_annotator.implBase.TypeSystemMgr_ImplBase;
import com.ibm.langware.annotator.Copyright;

import java.util.Arrays;

import org.apache.uima.analysis_engine.AnalysisEngineProcessException;

/**
 * Type system manager for generating lexical analysis.
 */
@Copyright("\n\n(C) Copyright IBM Corp. 2006, 2012.\n\n")
public class TypeSystemMgr extends TypeSystemMgr_ImplBase {

    // Public feature codes needed by several classes for annotations
    public int mStartFeatCode;
    public int mEndFeatCode;

    public int mSofaFeatCode;

    protected int mParagraphTypeCode;
    protected int mParagraphNumFeatCode;

    protected int mSentenceTypeCode;
    protected int mSentenceNumFeatCode;

    /**
     * Besides tagging plain tokens, this code is the default entry for every slot of the subtype
     * table.
     */
    public int mTokenTypeCode;
    protected int mMWUTypeCode;
    protected int mLemmaAtTokenFeatCode;
    protected int mLemmaEntriesListFeatCode;
    /**
     * Holds a feature code, like its neighbours, even though the name does not end in FeatCode.
     */
    public int mDictionaryMatch;
    protected int mTokenNumFeatCode;
    protected int mTokenPropsFeatCode;
    protected int mFrostTokenTypeFeatCode;
    protected int mSynonymEntriesListFeatCode;
    public int mPosTagFeatCode;

    protected int mSynonymTypeCode;

    protected int mLemmaTypeCode;
    protected int mKeyFeatCode;
    protected int mPosFeatCode;
    protected int mIsLemmaStopwordFeatCode;
    protected int mFrostConstraintsFeatCode;
    protected int mFrostMorphBitMasksFeatCode;
    protected int mFrostExtPosFeatCode;
    protected int mFrostJPStartFeatCode ;
    protected int mFrostJKomFeatCode ;

    protected int mCompoundPartTypeCode;
    protected int mDecompFeatCode;
    protected int mDecompAnalysisTypeCode;
    protected int mDecompAnRouteFeatCode;
    /**
     * Indexed by TokenType regex code; each slot holds the CAS type to use for tokens of that
     * subtype.
     */
    private   int []mTokenSubtypeCodes;

    protected int mHeadFeatCode;
    protected int mTailFeatCode;
    protected int mNeFsListTypeCode;
    protected int mEFsListTypeCode;

    protected int mFsArrayTypeCode;
    protected int mIntArrayTypeCode;
    public int mStringArrayTypeCode;

    @Override
    public void initTypeSystem() throws AnalysisEngineProcessException {
        mStartFeatCode     = initFeatureCode("uima.tcas.Annotation:begin", MANDATORY);
        mEndFeatCode       = initFeatureCode("uima.tcas.Annotation:end", MANDATORY);

        mSofaFeatCode      = initFeatureCode("uima.tcas.Annotation:sofa", MANDATORY);

        mParagraphTypeCode = initTypeCode("uima.tt.ParagraphAnnotation", MANDATORY);
        mParagraphNumFeatCode = initFeatureCode("uima.tt.ParagraphAnnotation:paragraphNumber", OPTIONAL);

        mSentenceTypeCode = initTypeCode("uima.tt.SentenceAnnotation", MANDATORY);
        mSentenceNumFeatCode = initFeatureCode("uima.tt.SentenceAnnotation:sentenceNumber", OPTIONAL);

        mTokenTypeCode            = initTypeCode            ("uima.tt.TokenAnnotation",                MANDATORY);
        mMWUTypeCode              = initTypeCode            ("com.ibm.dlt.uimatypes.MWU",              OPTIONAL );
        mLemmaAtTokenFeatCode     = initFeatureCode         ("uima.tt.TokenAnnotation:lemma",          OPTIONAL );

        // The lemmaEntries feature is optional, so check if the feature is available.
        mLemmaEntriesListFeatCode = initFeatureCode         ("uima.tt.TokenAnnotation:lemmaEntries",   OPTIONAL );
        mDictionaryMatch          = initFeatureCode         ("uima.tt.TokenAnnotation:dictionaryMatch",OPTIONAL );
        mTokenNumFeatCode         = initFeatureCode         ("uima.tt.TokenAnnotation:tokenNumber",    OPTIONAL );
        mTokenPropsFeatCode       = initFeatureCode         ("uima.tt.TokenAnnotation:tokenProperties",OPTIONAL );

        mFrostTokenTypeFeatCode   = initFeatureCode         ("uima.tt.TokenAnnotation:frost_TokenType",OPTIONAL );

        mSynonymEntriesListFeatCode = initFeatureCode       ("uima.tt.TokenAnnotation:synonymEntries", OPTIONAL );
        mPosTagFeatCode           = initFeatureCode         ("uima.tt.TokenAnnotation:posTag",         OPTIONAL );

        // The second argument is computed, not a constant: the Synonym type is required only when
        // the synonymEntries feature resolved to a positive code. The rest of this method treats a
        // positive code as valid.
        mSynonymTypeCode          = initTypeCode            ("uima.tt.Synonym", mSynonymEntriesListFeatCode > 0 );

        mLemmaTypeCode             = initTypeCode            ("uima.tt.Lemma",                 MANDATORY);
        mKeyFeatCode               = initFeatureCode         ("uima.tt.KeyStringEntry:key",    MANDATORY);
        mPosFeatCode               = initFeatureCode         ("uima.tt.Lemma:partOfSpeech",    OPTIONAL );
        mIsLemmaStopwordFeatCode   = initFeatureCode         ("uima.tt.Lemma:isStopword",      OPTIONAL );
        mFrostConstraintsFeatCode  = initFeatureCode         ("uima.tt.Lemma:frost_Constraints",     OPTIONAL);
        mFrostMorphBitMasksFeatCode = initFeatureCode         ("uima.tt.Lemma:frost_MorphBitMasks",   OPTIONAL);
        mFrostExtPosFeatCode       = initFeatureCode         ("uima.tt.Lemma:frost_ExtendedPOS",     OPTIONAL);
        mFrostJPStartFeatCode      = initFeatureCode         ("uima.tt.Lemma:frost_JPStart",         OPTIONAL);
        mFrostJKomFeatCode         = initFeatureCode         ("uima.tt.Lemma:frost_JKom",            OPTIONAL);

        mCompoundPartTypeCode     = initTypeCode            ("uima.tt.CompPartAnnotation",    MANDATORY);

        mDecompFeatCode           = initFeatureCode         ("uima.tt.TokenAnnotation:decomposition", OPTIONAL );
        // Requirements chain here: Decomp_Analysis is required only if the decomposition feature
        // resolved. Its route feature is required only if that type resolved, so a type system
        // with no decomposition support still loads.
        mDecompAnalysisTypeCode   = initTypeCode            ("com.ibm.dlt.uimatypes.Decomp_Analysis", mDecompFeatCode > 0);
        mDecompAnRouteFeatCode    = initFeatureCode         ("com.ibm.dlt.uimatypes.Decomp_Analysis:route", mDecompAnalysisTypeCode > 0);

        // Find the maximum index of the token sub-types.
        {
            // Starts at zero, so the table always has at least one slot, even if every regex code
            // were zero.
            int maxRegexCode = 0;
            for (TokenType tt : TokenType.values()) {
                maxRegexCode = Math.max(maxRegexCode, tt.getRegexCode());
            }
            // Sized to the largest regex code plus one so that every code is a valid index. For
            // example, if the largest code is 7, the table gets 8 slots, 0 through 7.
            mTokenSubtypeCodes = new int [maxRegexCode + 1];
            // Pre-filling means any slot no subtype claims, and any parent not yet resolved,
            // yields the generic token type.
            Arrays.fill(mTokenSubtypeCodes, mTokenTypeCode);
        }

        // Initialize and load the token sub-type codes into an sparce array
        // based on a "reference" identifier.
        for (TokenType tt : TokenType.values()) {
            // Optional: a subtype missing from the type system is not an error; it falls back
            // below.
            int typeCode = initTypeCode(tt.getTokenTypeName(), OPTIONAL);

            // If the type code is not valid, then try the potential parent.
            if (typeCode <= 0) {
                // Reads the parent's current slot. That slot holds the parent's resolved type only
                // if the parent came earlier in TokenType.values(); otherwise it still holds the
                // pre-filled token type code.
                typeCode = mTokenSubtypeCodes[tt.getParentRegexCode()];
            }

            // Written after the fallback, so a later subtype whose parent is this one sees this
            // resolved value.
            mTokenSubtypeCodes[tt.getRegexCode()] = typeCode;
        }

        // Lists
        mHeadFeatCode   = initFeatureCode("uima.cas.NonEmptyFSList:head", MANDATORY);
        // List head/tail features and list types, used to build the linked FS lists of lemma
        // entries.
        mTailFeatCode = initFeatureCode("uima.cas.NonEmptyFSList:tail", MANDATORY);
        mNeFsListTypeCode = initTypeCode("uima.cas.NonEmptyFSList", MANDATORY);
        mEFsListTypeCode = initTypeCode("uima.cas.EmptyFSList", MANDATORY);

        // Arrays (for lemmaEntries feature)
        mFsArrayTypeCode = initTypeCode("uima.cas.FSArray", MANDATORY);
        mIntArrayTypeCode = initTypeCode("uima.cas.IntegerArray", MANDATORY);
        mStringArrayTypeCode = initTypeCode("uima.cas.StringArray", MANDATORY);
    }

    /**
     * Obtain the type code from the data indicated by the chars
     * array.
     * @param chars Array of characters.
     * @param offset Offset into the array.
     * @param length Length of the array that refers to the token.
     * @return Code for the token.
     */
    public int getTokenSubtype(char[] chars, int offset, int length) {
        // Classifies the character range into a TokenType; offset and length select the token
        // within a possibly larger buffer.
        TokenType tt = TokenType.valueOf(chars, offset, length);

        assert tt != null;

        // Returns the subtype's CAS type, which after initTypeSystem may be the parent's type or
        // the generic token type.
        return mTokenSubtypeCodes[tt.getRegexCode()];
    }

    /**
     * Checks if two types are related
     * @param superType The candidate super type.
     * @param subType The candidate sub type.
     * @return Whether superType subsumes subType.
     */
    public boolean isSubtype(int superType, int subType) {
        return subsumes(superType, subType);
    }
}
