package com.ibm.dltj.uima_annotator.lex_analysis.es;

import com.ibm.dltj.DLTException;
import com.ibm.dltj.Dictionary;
import com.ibm.dltj.GlossCollection;
import com.ibm.dltj.fst.MatchBuffer;
import com.ibm.dltj.gloss.TCRGloss;
import com.ibm.dltj.uima_annotator.lex_analysis.AnnotationsCreator;
import com.ibm.dltj.uima_annotator.lex_analysis.LexicalAnalyzerContext;
import com.ibm.dltj.uima_annotator.lex_analysis.TokenInfo;
import com.ibm.langware.annotator.Copyright;
import com.ibm.langware.annotator.Messages;

import java.text.CharacterIterator;
import java.util.HashSet;
import java.util.Iterator;

import org.apache.uima.analysis_engine.AnalysisEngineProcessException;
import org.apache.uima.cas.CAS;
import org.apache.uima.cas.FSIterator;
import org.apache.uima.cas.Type;
import org.apache.uima.cas.impl.LowLevelIndex;
import org.apache.uima.cas.impl.LowLevelIterator;
import org.apache.uima.cas.text.AnnotationFS;
import org.apache.uima.util.Level;

/**
 * Provides the capability to use predefined annotations for non regular processing.
 */
@Copyright("\n\n(C) Copyright Example Software Ltd. 2006, 2012.\n\n")
public class AnnotationsCreatorOF extends AnnotationsCreator {
    
    private final LexicalAnalyzerOFContext mContext;
    private final ConfigurationMgrOF mConfigMgr;
    private final TypeSystemMgrOF mTSMgr;
    
    private CAS mCAS;
    
    /**
     * Creates a new {@link AnnotationsCreatorOF} for the specified context and
     * associated objects
     * @param context the lexical analyzer runtime context.
     */
    public AnnotationsCreatorOF(LexicalAnalyzerContext context) {
        
        // Capture and assign the context, configuration manager, and type system manager
        super(context);
        // The casts require an OF context whose configuration and type system managers are the OF
        // subclasses. Any other context fails here with a ClassCastException.
        mContext = (LexicalAnalyzerOFContext) context;
        mConfigMgr = (ConfigurationMgrOF) mContext.getConfigurationManager();
        mTSMgr = (TypeSystemMgrOF) mContext.getTypeSystemManager();
        // The subtype setting is copied only once, at construction, so the configuration must
        // already have been read by then.
        mTSMgr.setUseTokenSubType(mConfigMgr.mUseTokenSubType);
    }
    
    @Override
    public void init(CAS cas) throws AnalysisEngineProcessException {
        // processTokensInCompounds uses the high-level API and needs this CAS. It works only
        // between init and reset, because reset clears it.
        mCAS = cas;
        super.init(cas);
    }
    
    @Override
    public void reset() throws AnalysisEngineProcessException {
        mCAS = null;
        super.reset();
    }

    /**
     * Creates a boost term annotation and adds it to the index.
     * @param start the begin offset
     * @param end the end offset
     * @param boostValue the boost value
     */
    public void createNewBoostTermAnnotation(int start, int end, int boostValue) {
        // All features, including the sofa reference, are set before the structure is added to the
        // index, because UIMA indexes sort on begin and end.
        int boostTerm = mLLCas.ll_createFS(mTSMgr.mBoostTypeCode);
        mLLCas.ll_setIntValue(boostTerm, mTSMgr.mStartFeatCode, start);
        mLLCas.ll_setIntValue(boostTerm, mTSMgr.mEndFeatCode, end);
        mLLCas.ll_setIntValue(boostTerm, mTSMgr.mSofaFeatCode, mSofaFSAddr);
        mLLCas.ll_setIntValue(boostTerm, mTSMgr.mBoostValueFeatCode, boostValue);

        mLLIndexRep.ll_addFS(boostTerm);
    }   
    
    /**
     * Creates a query synonym annotation holding the distinct synonym values and adds it to the index.
     * @param start the begin offset
     * @param end the end offset
     * @param querySynSetArray the synonym glosses
     */
    public void createNewSynonymAnnotation(int start, int end, GlossCollection querySynSetArray) {
        int qsin = mLLCas.ll_createFS(mTSMgr.mQuerySynTypeCode);
        mLLCas.ll_setIntValue(qsin, mTSMgr.mStartFeatCode, start);
        mLLCas.ll_setIntValue(qsin, mTSMgr.mEndFeatCode, end);
        mLLCas.ll_setIntValue(qsin, mTSMgr.mSofaFeatCode, mSofaFSAddr);
        // The set drops duplicate glosses according to their equals. The array is sized to the
        // distinct count and filled in set order, not input order. An empty collection gives a
        // zero-length array. Every element must be a TCRGloss.
        HashSet<Object> qsSet = new HashSet<Object>();
        qsSet.addAll(querySynSetArray);
        Iterator<Object> iter = qsSet.iterator();
        int numQS = qsSet.size();
        int qsArray = mLLCas.ll_createArray(mTSMgr.mStringArrayTypeCode, numQS);
        for (int ix=0; ix < numQS; ix++) {
            TCRGloss qsGloss = (TCRGloss) iter.next();
            mLLCas.ll_setStringArrayValue(qsArray, ix, qsGloss.getValue());
        }
        mLLCas.ll_setRefValue(qsin, mTSMgr.mQuerySynSynArrayFeatCode, qsArray);

        mLLIndexRep.ll_addFS(qsin);
    }

    /**
     * Creates a stopword annotation and adds it to the index.
     * @param start the begin offset
     * @param end the end offset
     */
    public void createNewStopwordAnnotation(int start, int end) {
        int stopword = mLLCas.ll_createFS(mTSMgr.mStopwordTypeCode);
        mLLCas.ll_setIntValue(stopword, mTSMgr.mStartFeatCode, start);
        mLLCas.ll_setIntValue(stopword, mTSMgr.mEndFeatCode, end);
        mLLCas.ll_setIntValue(stopword, mTSMgr.mSofaFeatCode, mSofaFSAddr);

        mLLIndexRep.ll_addFS(stopword);
    }

    /**
     * Extend the parent: in query processing mode, the compound annotation is created
     * directly and it is checked whether the boundary for the next compound should be set.
     * @param ti the token information
     * @param returnAnnot whether to continue with the ordinary processing
     * @return the address of the created annotation
     * @throws AnalysisEngineProcessException
     */
    @Override
    public int createNewCompoundAnnotation(TokenInfo ti, boolean returnAnnot)
            throws AnalysisEngineProcessException {

        // A compound annotation is created and indexed here only in query mode, and the boundary
        // check follows it.
        if (mConfigMgr.mQueryProcessingMode) {
            // Create the compound annotation in the index
            int compoundAnno = mLLCas.ll_createFS(mTSMgr.mCompoundTypeCode);
            mLLCas.ll_setIntValue(compoundAnno, mTSMgr.mStartFeatCode, ti.begin);
            mLLCas.ll_setIntValue(compoundAnno, mTSMgr.mEndFeatCode, ti.end);
            mLLCas.ll_setIntValue(compoundAnno, mTSMgr.mSofaFeatCode, mSofaFSAddr);
            mLLIndexRep.ll_addFS(compoundAnno);
            
            // Check to see if the boundary should reset here
            checkAndMarkNextBoundaryBegin(ti.begin);
            
            // When returnAnnot is false, the parent is skipped and this address is returned. When
            // it is true, the parent also runs after this annotation is already indexed.
            if (!returnAnnot) {
                return compoundAnno;
            }
        }
        
        // Continue with ordinary processing
        return super.createNewCompoundAnnotation(ti, returnAnnot);
    }

    /**
     * Looks up terms spanning whole tokens in the given dictionaries and reports
     * the matches to the query processing type.
     * @param dicts the dictionaries to search
     * @param acb the text iterator
     * @param rhqp the query processing type creating the results
     */
    public void processPreTokenizedQuery(
            Dictionary[] dicts,
            CharacterIterator acb,
            ResultHandlerQP.QueryProcessingType rhqp) {
        MatchBuffer match = new MatchBuffer(); 
        // Both iterators run over the same token index. tixi walks the start tokens, and eixi
        // walks back from the last token to find the token where a match ends.
        LowLevelIndex ix = mLLIndexRep.ll_getIndex(CAS.STD_ANNOTATION_INDEX, mTSMgr.mTokenTypeCode);
        LowLevelIterator tixi = ix.ll_iterator();
        LowLevelIterator eixi = ix.ll_iterator();
        int tixm = 0;
        int ti = 0;
        int ent = 0;
        int entEnd = 0;
        int tt = 0;

        /* For each dictionary do */
        for ( Dictionary od : dicts ) {
            /* For all tokens in the CAS do */
            tixi.moveToFirst();
            // The tokens are walked again for every dictionary, so results from different
            // dictionaries may overlap. Within one dictionary, at most one match is reported per
            // start token.
            while ( tixi.isValid() ) {
                /* Get the current token */
                ti = tixi.ll_get();
                /* Set the position to the beginning of the token */
                acb.setIndex(mLLCas.ll_getIntValue(ti, mTSMgr.mStartFeatCode));
                /* Search for all potential terms beginning at this token */
                match.clear();
                od.traverse(acb, match);
                // mpos is the number of matches found at this start, index holds their end offsets
                // and gloss holds their glosses. The matches are tried from the last entry
                // backwards.
                tixm = match.mpos;
                /* Set the end iterator to the last term, */
                eixi.moveToLast();
                /* For all potential matches do */
                while (tixm > 0) {
                    /* Get the position of the end of the match */
                    tt = match.index[--tixm];
                    /* Move back over the tokens ending after this position */
                    do {
                        ent = eixi.ll_get();
                        entEnd = mLLCas.ll_getIntValue(ent, mTSMgr.mEndFeatCode);
                        // The scan stops at the start token so that it never moves before the
                        // token where the match begins.
                        if (ent == ti) {
                            break;
                        }
                        eixi.moveToPrevious();
                    } while (eixi.isValid() && tt < entEnd);
                    // A match that ends inside a token is rejected. The end iterator goes back to
                    // the last token examined, so the next match resumes the scan from there. If
                    // the iterator ran off the front, it restarts at the first token.
                    if (tt != entEnd) {
                        /* No token ends here: restore the end iterator and try the next match */
                        if (eixi.isValid()) {
                            eixi.moveToNext();
                            if (!eixi.isValid()) {
                                eixi.moveToLast();
                            }
                            continue;
                        }
                        eixi.moveToFirst();
                        continue;
                    }
                    /* Get the found term */
                    rhqp.createStd(this, mLLCas.ll_getIntValue(ti, mTSMgr.mStartFeatCode), match.index[tixm], match.gloss[tixm]);
                    /* Move the token to the match position, or end */
                    while ((ti != ent) & tixi.isValid()) {
                        tixi.moveToNext();
                        if ( tixi.isValid()) {
                            ti = tixi.ll_get();
                        }
                    }
                    // After a reported match, tixi sits on the token that ends the match. The
                    // outer moveToNext then resumes after that token, so covered tokens never
                    // serve as starts.
                    break;
                }
                tixi.moveToNext();
            }
        }
    }

    /**
     * Looks up each token inside a compound in the given dictionaries and reports
     * the found glosses to the query processing type.
     * @param dicts the dictionaries to search
     * @param acb the text iterator
     * @param rhqp the query processing type creating the results
     */
    public void processTokensInCompounds(
            Dictionary[] dicts,
            CharacterIterator acb,
            ResultHandlerQP.QueryProcessingType rhqp) {
        Type compType = mCAS.getTypeSystem().getType("uima.tt.CompoundAnnotation");
        Type tokType = mCAS.getTypeSystem().getType("uima.tt.TokenAnnotation");
        FSIterator cit = mCAS.getAnnotationIndex(compType).iterator();
        FSIterator tit;
        cit.moveToFirst();
        while (cit.isValid()) {
            AnnotationFS ca = (AnnotationFS) cit.get();
            // The subiterator yields the tokens within the compound's span. A token inside several
            // compounds is looked up once for each of them.
            tit = mCAS.getAnnotationIndex(tokType).subiterator(ca);
            tit.moveToFirst();
            while (tit.isValid()) {
                AnnotationFS t = (AnnotationFS)tit.get();
                int begIdx = t.getBegin();
                int endIdx = t.getEnd();
                // do lookup
                for ( Dictionary od : dicts ) {
                    // The iterator is reset to the token start for every dictionary so that each
                    // lookup begins at the same position.
                    acb.setIndex(begIdx);
                    try {
                        GlossCollection gl = od.lookupWord(acb, endIdx - begIdx);
                        // if gloss found, add it to result handler
                        if (gl != null) {
                            rhqp.createStd(this, begIdx, endIdx, gl);
                        }
                    } catch (DLTException e) {
                        // A failed lookup is logged as a warning, and the loop goes on with the
                        // next dictionary and token.
                        mContext.logError(Level.WARNING, Messages.getFormattedMessage(
                                Messages.MessageKeys.AnnotationsCreatorOF__Error_looking_up_dicts_for_token__WARNING.name(),
                                od, getTextSpan(begIdx, endIdx)), e);
                    }
                }
                tit.moveToNext();
            }
            cit.moveToNext();
        }
    }
}
