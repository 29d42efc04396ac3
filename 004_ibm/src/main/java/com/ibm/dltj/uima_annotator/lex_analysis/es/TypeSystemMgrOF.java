package com.ibm.dltj.uima_annotator.lex_analysis.es;

import com.ibm.dltj.uima_annotator.lex_analysis.TypeSystemMgr;
import com.ibm.langware.annotator.Copyright;

import org.apache.uima.analysis_engine.AnalysisEngineProcessException;

/**
 * Specialization of the {@link TypeSystemMgr}, for Open Flow.<br><br>
 */
@Copyright("\n\n(C) Copyright Example Company 2006, 2012.\n\n")
@SuppressWarnings({"nls"})
public class TypeSystemMgrOF extends TypeSystemMgr {

    // TypeSystem type codes for Open Flow specific types
    protected int     mCompoundTypeCode;
    protected int     mStopwordTypeCode;

    protected int     mBoostTypeCode;
    protected int     mBoostValueFeatCode;

    protected int     mQuerySynTypeCode;
    protected int     mQuerySynSynArrayFeatCode;

    // False by default, so every token gets the plain token type code until
    // setUseTokenSubType(true) is called.
    private boolean useTokenSubType = false;

    /**
     * Intialize the Type system
     */
    @Override
    public void initTypeSystem() throws AnalysisEngineProcessException {
        // Base type codes are set up before the Open Flow types are looked up.
        super.initTypeSystem();

        // Get the Compound TypeSystem type code
        mCompoundTypeCode = initTypeCode("uima.tt.CompoundAnnotation", OPTIONAL);

        // Get the Stopword TypeSystem type code
        mStopwordTypeCode = initTypeCode("uima.tt.StopwordAnnotation", OPTIONAL);

        // Get the boost term type and corresponding value feature
        mBoostTypeCode = initTypeCode("com.ibm.es.tt.BoostTermAnnotation", OPTIONAL);
        // The second argument is true only when the optional boost type was found (code above 0),
        // so how the value feature is looked up depends on that type being present.
        mBoostValueFeatCode = initFeatureCode("com.ibm.es.tt.BoostTermAnnotation:value",
            (mBoostTypeCode > 0));

        // Get the query synonym type and synonym array feature
        mQuerySynTypeCode = initTypeCode("uima.tt.SynonymAnnotation", OPTIONAL);
        // As with the boost type, the synonyms feature lookup depends on whether the optional
        // synonym type was found.
        mQuerySynSynArrayFeatCode = initFeatureCode("uima.tt.SynonymAnnotation:synonyms",
            (mQuerySynTypeCode > 0));
    }

    @Override
    public int getTokenSubtype(final char[] token, final int start, final int len) {
        // With subtypes off, the token text, start and length are ignored.
        if (this.useTokenSubType) {
            return super.getTokenSubtype(token, start, len);
        } else {
            return this.mTokenTypeCode;
        }
    }

    /**
     * Enable/disable the use of subtypes of Token types
     *
     * @param useTokenSubType
     */
    public void setUseTokenSubType(boolean useTokenSubType) {
        this.useTokenSubType = useTokenSubType;
    }
}
