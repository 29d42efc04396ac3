package com.ibm.dltj.uima_annotator.lex_analysis.es;

import com.ibm.dltj.DLTException;
import com.ibm.dltj.Dictionary;
import com.ibm.dltj.Gloss;
import com.ibm.dltj.GlossCollection;
import com.ibm.dltj.uima_annotator.lex_analysis.AnnotationsCreator;
import com.ibm.dltj.uima_annotator.lex_analysis.LexicalAnalyzerContext;
import com.ibm.dltj.uima_annotator.lex_analysis.ResultHandler;
import com.ibm.dltj.uima_annotator.lex_analysis.TokenInfo;
import com.ibm.langware.annotator.Copyright;
import com.ibm.langware.annotator.Messages;

import java.text.CharacterIterator;
import java.util.Iterator;
import java.util.List;

import org.apache.uima.util.Level;

/**
 * Class devoted to handle analyzer results and create UIMA annotations from them.
 */
@Copyright("\n\n(C) Copyright Example Software 2006, 2012.\n\n")
public class ResultHandlerOF extends ResultHandler 
{
    // ---------------- Instance data ----------------

    /** Result Spec Manager. */
    private final ResultSpecMgrOF mRsltSpecMgr;
    
    /** Annotations creator. */
    protected final AnnotationsCreatorOF mAnnoCreator;

    /** Collection of Gloss needed for processing. */    
    protected GlossCollection mGlossColl = new GlossCollection();
    /**
     * Read once in the constructor. A later change to the config manager does not affect an
     * existing handler.
     */
    final boolean mQueryProcessingMode;

    // ---------------- Construction ----------------

    public ResultHandlerOF(LexicalAnalyzerContext aContext, AnnotationsCreator aAnnoCreator, CharacterIterator aDocText)
    {
        super(aContext, aAnnoCreator, aDocText);

        mRsltSpecMgr = (ResultSpecMgrOF) aContext.getResultSpecManager();
        mQueryProcessingMode = ((ConfigurationMgrOF)aContext.getConfigurationManager()).mQueryProcessingMode;
        this.mAnnoCreator = (AnnotationsCreatorOF) aAnnoCreator;
    }
    
    @Override
    public int startGroup(int start, int end, int typeId)
    {
        // In query processing mode no group structure is passed to the superclass. Only an
        // optional compound token, its query annotations and a compound group are created.
        if (mQueryProcessingMode) {
            if (mRsltSpecMgr.mIsCompoundAnnoReq) {
                // The whole compound span also gets stopword, boost and synonym annotations, in
                // addition to its parts.
                mLastCompoundToken = mAnnoCreator.addToken(start,
                        end,
                        0,
                        TokenInfo.BasicType.COMPOUND);
                // We will need this compound for STOP and SYN 
                //  even if not by itself
                createQueryAnnotations(start, end);
            }
            mAnnoCreator.startCompoundGroup(typeId);
            // Reset the fork point
            mFirstForkRBBI4CJ = -1;
            return 0;
        } else {
            return super.startGroup(start, end, typeId);
        }
    }


    /**
     * Looks up the token in the specified dictionaries and collect the data into mGlossColl
     * 
     * @param dicts the token dictionaries.
     * @param start start offset in the document text.
     * @param end end offset in the document text.
     * @param accumulate whether to collect the results of all dictionaries instead of only the first match.
     */
    void lookup(Dictionary[] dicts, int start, int end, boolean accumulate) {
        // The shared document iterator is repositioned for the lookup and restored afterwards, so
        // callers keep their current position.
        int curIdx = mDocumentTextItr.getIndex();
        mDocumentTextItr.setIndex(start);
        mGlossColl.clear();
        for(Dictionary dict: dicts) {
            try
            {
                // A null result means no entry in this dictionary; the next dictionary is tried.
                GlossCollection coll = dict.get(mDocumentTextItr, (end - start));
                if (coll == null) {
                    continue;
                }
                    
                if (accumulate) {
                    mGlossColl.addAll(coll);
                } else {
                    mGlossColl.addAll(coll);
                    // Without accumulate, the first dictionary that returns a non-null collection
                    // ends the search and later dictionaries are not consulted.
                    break;
                }
            }
            catch (DLTException e)
            {
              mContext.logError(Level.WARNING,
                  Messages.getFormattedMessage(Messages.MessageKeys.AnnotationsCreatorOF__Error_looking_up_dicts_for_token__WARNING.name(), dict, mAnnoCreator.getTextSpan(start, end)), e);
            }
        }
        // mGlossColl holds only the results of this call, because it is cleared before the loop.
        mDocumentTextItr.setIndex(curIdx);
    }

    /**
     * Each enabled type overwrites mGlossColl through lookup, so its contents must be used before
     * the next lookup.
     */
    void createQueryAnnotations(int start, int end) {

        Dictionary[] dicts = null;

        // Create Stopword annotations for all the tokens that include a stopword
        if (mRsltSpecMgr.mIsStopwordAnnoReq) {
        	dicts = mContext.mLanguageDicts.getDictsOfType("StopwordDicts");
            lookup(dicts, start, end, false);
            if (!mGlossColl.isEmpty()) {
                mAnnoCreator.createNewStopwordAnnotation(start, end);
            }
        }

        // Create Boost annotations for all the tokens that include a boost term
        if (mRsltSpecMgr.mIsBoostTermAnnoReq) {
        	dicts = mContext.mLanguageDicts.getDictsOfType("BoostTermDicts");
            lookup(dicts, start, end, false);

            Iterator<Gloss> iter = mGlossColl.iterator() ;
            while (iter.hasNext()) {
                Gloss element = iter.next() ;
                // Boost glosses are recognised by class name and read reflectively. Any failure,
                // such as a missing method or an empty value list, is only logged at FINEST and
                // that gloss is skipped.
                if (element.getClass().getName().equals("com.ibm.dltj.gloss.user.BoostGloss")) {
                    try
                    {
                        Integer weight = ((List<Integer>)element.getClass().getMethod("getBoostTerm_value").invoke(element)).get(0);
                        mAnnoCreator.createNewBoostTermAnnotation(start, end, weight.intValue());
                    } catch(Exception e) {
                        mContext.logError(Level.FINEST, Messages.getFormattedMessage(Messages.MessageKeys.ResultHandlerOF__Error_Retrieve_X_for_Token__FINEST.name(),
                                        Messages.getMessage(Messages.MessageKeys.LanguageDictionariesOF__boost__CONFIG.name()), mAnnoCreator.getTextSpan(start, end)),
                                        e);
                    }
                }
            }
        }

        // Create a synonym annotation for all the tokens that have a synonym
        if (mRsltSpecMgr.mIsSynonymAnnoReq) {
        	dicts = mContext.mLanguageDicts.getDictsOfType("QuerySynDicts");
            // Synonyms are collected from all synonym dictionaries, while stopwords and boost
            // terms stop at the first dictionary with a match.
            lookup(dicts, start, end, true);
            if (!mGlossColl.isEmpty()) {
                mAnnoCreator.createNewSynonymAnnotation(start, end, mGlossColl);
            }
        }
    }
}
