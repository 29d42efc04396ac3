/*
 * Serves as the ParsingStream sink for the query-processing passes. Of its callbacks, only
 * createStd does work: it forwards each standard token and its glosses to the current
 * QueryProcessingType, which turns them into a synonym, stopword or boost-term annotation. Every
 * other callback is ignored. The enum also names each step's dictionary type and decides from the
 * result spec whether that step runs.
 */
package com.ibm.dltj.uima_annotator.lex_analysis.es;

import com.ibm.dltj.Dictionary;
import com.ibm.dltj.Gloss;
import com.ibm.dltj.GlossCollection;
import com.ibm.dltj.UniLexAnalyzer;
import com.ibm.dltj.gloss.IntegerGloss;
import com.ibm.dltj.parser.ParsingStream;
import com.ibm.langware.annotator.Copyright;

import java.text.CharacterIterator;

/**
 * Emulates a ParsingStream in order to provide a callback when a token is 
 * identified by the analyzer.
 */
@Copyright("\n\n(C) Copyright Example Software 2006, 2012.\n\n")
public class ResultHandlerQP implements ParsingStream {
    private final AnnotationsCreatorOF mAnnoCreator;
    /**
     * Starts null and must be set before the analyzer emits tokens; LexicalAnalyzerOF sets it
     * before each BOOST, STOP and SYN pass.
     */
    QueryProcessingType type;

    public ResultHandlerQP(AnnotationsCreatorOF annoCreator) {
        mAnnoCreator = annoCreator;
        type = null;
    }

    /**
     * The first argument is ignored. The gloss collection is passed through unchanged, and only
     * SYN and BOOST read it.
     */
    public void createStd (int arg0, int start, int end, GlossCollection glossCollection) {
        type.createStd(mAnnoCreator, start, end, glossCollection);
    }

    // Only standard tokens are of interest for query processing

    @Override
    public void createBreakpoint(int arg0, int arg1, int arg2) {
    }

    @Override
    public void createPunctuation(int arg0, int arg1, int arg2, int arg3) {
    }

    @Override
    public void createUnknown(int arg0, int arg1, int arg2, int arg3) {
    }

    @Override
    public void close() {
    }

    @Override
    public void closeGroup(int arg0) {
    }

    @Override
    public void fork() {
    }

    @Override
    public void mergeRoutes(int arg0) {
    }

    @Override
    public void reset(UniLexAnalyzer arg0) {
    }

    /**
     * Returning 0 and ignoring the group mirrors ResultHandlerOF's query-mode startGroup, so
     * compound groups add no structure here.
     */
    @Override
    public int startGroup(int arg0, int arg1, int arg2) {
        return 0;
    }

    @Override
    public void addToFork() {
    }

    /**
     * The dictionaryType strings are the same keys that ResultHandlerOF.createQueryAnnotations
     * passes to getDictsOfType.
     */
    enum QueryProcessingType {
        SYN("QuerySynDicts") {
            @Override
            public void createStd (
                    AnnotationsCreatorOF creator, 
                    int start, 
                    int end, 
                    GlossCollection glossCollection) {
                creator.createNewSynonymAnnotation(start, end, glossCollection);
            }

            @Override
            public boolean shouldApply(ResultSpecMgrOF specMgr) {
                return specMgr.mIsSynonymAnnoReq;
            }
        },
        STOP("StopwordDicts") {
            @Override
            public void createStd (
                    AnnotationsCreatorOF creator, 
                    int start, 
                    int end, 
                    GlossCollection glossCollection) {
                creator.createNewStopwordAnnotation(start, end);

            }

            @Override
            public boolean shouldApply(ResultSpecMgrOF specMgr) {
                return specMgr.mIsStopwordAnnoReq;
            }
        },
        BOOST("BoostTermDicts") {
            @Override
            public void createStd (
                    AnnotationsCreatorOF creator,
                    int start, 
                    int end, 
                    GlossCollection glossColl) {
            	// Use all the resulting glosses collected by lookup into collection 
            	for(Gloss gl: glossColl) {
            		// Assumes boost dictionaries yield IntegerGloss entries. Each gloss creates
            		// one annotation, so a token with two boost glosses of weights 2 and 5 gets
            		// two boost annotations on the same span.
            		IntegerGloss bg = (IntegerGloss) gl;
                    int weight = bg.weight;
                    creator.createNewBoostTermAnnotation(start, end, weight);
                }
            }

            @Override
            public boolean shouldApply(ResultSpecMgrOF specMgr) {
                return specMgr.mIsBoostTermAnnoReq;
            }

            // Only BOOST overrides this. doQueryProcessingStep calls it before the analyzer pass
            // so that tokens inside compounds also get boost annotations.
            @Override
            public void processTokensInCompounds(
                    AnnotationsCreatorOF creator, 
                    Dictionary[] dicts,
                    CharacterIterator docText
            ) {
                creator.processTokensInCompounds(dicts, docText, this);
            }
        } ;


        public abstract void createStd (
                AnnotationsCreatorOF creator, 
                int start, 
                int end, 
                GlossCollection glossCollection
        );

        /**
         * Checked first in both query-processing paths; false skips the dictionary lookup and the
         * pass entirely.
         */
        abstract boolean shouldApply(ResultSpecMgrOF specMgr);


        /**
         * Passed to getDictsOfType; an empty or null result ends the step with a CONFIG log
         * message.
         */
        final String dictionaryType;

        QueryProcessingType(String dictionaryType) {
            this.dictionaryType = dictionaryType;
        }

        /**
         * Does nothing for SYN and STOP, so their passes rely only on the analyzer's createStd
         * callbacks.
         */
        public void processTokensInCompounds(
                AnnotationsCreatorOF creator, 
                Dictionary[] dicts, 
                CharacterIterator docText
        ) {}
    };

}
