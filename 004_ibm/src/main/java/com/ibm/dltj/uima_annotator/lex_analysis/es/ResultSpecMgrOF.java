package com.ibm.dltj.uima_annotator.lex_analysis.es;

import com.ibm.dltj.uima_annotator.lex_analysis.ResultSpecMgr;
import com.ibm.langware.annotator.Copyright;

/**
 * Specialization of the {@link ResultSpecMgr}, for Open Flow.
 */
@SuppressWarnings("nls")
@Copyright("\n\n(C) Copyright Example Company 2006, 2012.\n\n")
public class ResultSpecMgrOF extends ResultSpecMgr {

    // boolean variables indicating whether or not specific annotation
    // types are required by the user.
    protected boolean mIsCompoundAnnoReq = false;
    protected boolean mIsBoostTermAnnoReq = false;
    protected boolean mIsStopwordAnnoReq = false;
    protected boolean mIsSynonymAnnoReq = false;

    /**
     * Analyze the result spec to determine which user required annotations are supported by this annotation
     * engine.
     */
    @Override
    public void readResultSpec() {
        // The base class reads its part of the result spec first. The four flags are set only
        // after it returns, and they stay false until this method runs.
        super.readResultSpec();

        // Is the user interested in Compound Annotations?
        mIsCompoundAnnoReq = isTypeRequired("uima.tt.CompoundAnnotation");

        // Is the user interested in Boost Term Annotations?
        mIsBoostTermAnnoReq = isTypeRequired("com.ibm.es.tt.BoostTermAnnotation");

        // Is the user interested in Stopword Annotations?
        mIsStopwordAnnoReq = isTypeRequired("uima.tt.StopwordAnnotation");

        // Is the user interested in Synonym Annotations?
        mIsSynonymAnnoReq = isTypeRequired("uima.tt.SynonymAnnotation");
    }
}
