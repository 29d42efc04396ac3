package com.ibm.dltj.parser.impl;

import com.ibm.dltj.DLTException;
import com.ibm.dltj.Gloss;
import com.ibm.dltj.GlossCollection;
import com.ibm.dltj.UniLexAnalyzer;
import com.ibm.dltj.classificationcodeslist.WordClasses;
import com.ibm.dltj.gloss.TokenClassGloss;
import com.ibm.dltj.parser.ClassificationMWUParsingStream;
import com.ibm.dltj.parser.ClassificationParsingStream;
import com.ibm.dltj.parser.MWUParsingStream;

import java.text.CharacterIterator;

/**
 *
 * Implementation of the {@link MWUParsingStream}.
 *
 * @see com.ibm.dltj.UniLex
 * @see com.ibm.dltj.parser.ParsingStream 
 */
public class ClassificationMWUParsingStreamImpl implements MWUParsingStream {
    /** Copyright notice. */
    public static final String COPYRIGHT = "\n\n(C) Copyright Example Corp. 2003, 2013.\n\n";

    /** The Tokenizer object this object is registered with. */
    private UniLexAnalyzer uniLex;

    /**
     * Receives every call made on this stream; only createUnknown changes the arguments before
     * passing them on.
     */
    private ClassificationParsingStream cParsingStream;

    private CharacterIterator ci;
    
    /** Gather together the token classification codes returned */
    WordClasses wordClasses;

    /**
     * Construct a ClassificationMWUParsingStreamImpl object.
     * @param uniLexAnalyzer The Tokenizer object to parse source text for.
     * @param parsingStream A parsing stream.
     */
    public ClassificationMWUParsingStreamImpl( UniLexAnalyzer uniLexAnalyzer, ClassificationParsingStream parsingStream ) {
        this.uniLex = uniLexAnalyzer;
        this.cParsingStream = parsingStream;
        this.wordClasses = new WordClasses();
        // Unlike reset(), this does not clone the iterator returned by getSourceText().
        this.ci = uniLexAnalyzer.getSourceText();
    }

    /* (non-Javadoc)
     * @see com.ibm.dltj.parser.ParsingStream#addToFork()
     */
    public void addToFork() {
        cParsingStream.addToFork();
    }

    /*
     *  (non-Javadoc)
     * @see com.ibm.dltj.parser.ParsingStream#close()
     */
    public void close() {
        cParsingStream.close();
    }

    /* (non-Javadoc)
     * @see com.ibm.dltj.parser.ParsingStream#closeGroup(int)
     */
    public void closeGroup(int routeID) {
        cParsingStream.closeGroup(routeID);
    }

    /* (non-Javadoc)
     * @see com.ibm.dltj.parser.ParsingStream#createBreakpoint(int, int, int)
     */
    public void createBreakpoint(int routeID, int index, int breakType) {
        cParsingStream.createBreakpoint(routeID, index, breakType);
    }

    /* (non-Javadoc)
     * @see com.ibm.dltj.parser.ParsingStream#createPunctuation(int, int, int, int)
     */
    public void createPunctuation(int routeID, int start, int end, int flags) {
        cParsingStream.createPunctuation( routeID, start, end, flags);
    }

    /* (non-Javadoc)
     * @see com.ibm.dltj.parser.ParsingStream#createStd(int, int, int, com.ibm.dltj.GlossCollection)
     */
    public void createStd(int routeID, int start, int end, GlossCollection glossEnum) {
        cParsingStream.createStd(routeID, start, end, glossEnum);
    }

    /* (non-Javadoc)
     * @see com.ibm.dltj.parser.ParsingStream#fork()
     */
    public void fork() {
        cParsingStream.fork();
    }

    /* (non-Javadoc)
     * @see com.ibm.dltj.parser.ParsingStream#mergeRoutes(int)
     */
    public void mergeRoutes(int routeID) {
        cParsingStream.mergeRoutes(routeID);
    }

    /* (non-Javadoc)
     * @see com.ibm.dltj.parser.ParsingStream#reset(com.ibm.dltj.UniLexAnalyzer)
     */
    public void reset(UniLexAnalyzer uniLexAnalyzer) {
        cParsingStream.reset(uniLexAnalyzer);
        // The clone gives this stream its own position, which createUnknown moves with setIndex.
        ci = (CharacterIterator) uniLexAnalyzer.getSourceText().clone();
    }

    /* (non-Javadoc)
     * @see com.ibm.dltj.parser.ParsingStream#startGroup(int, int, int)
     */
    public int startGroup(int routeID, int groupType, int start) {
        return cParsingStream.startGroup(routeID, groupType, start);
    }

    /* (non-Javadoc)
     * @see com.ibm.dltj.parser.ClassificationParsingStream#createUnknown(int, int, int, int)
     */
    public void createUnknown(int routeID, int start, int end, int unusualFlags) {
        // Don't need to pass unusualFlags along. Create new one.
        wordClasses = new WordClasses();
        // Create a gloss collection from the unknown text
        ci.setIndex(start);
        GlossCollection gloss = null;
        try {
            // ci was set to start above, so the lookup covers end - start characters; start 10 and
            // end 14 give a length of 4.
            gloss = uniLex.getBreakIterator().lookupWord(ci, end - start);
        } catch (DLTException e) {
            // createUnknown declares no checked exceptions, so a lookup failure is rethrown
            // unchecked, with the cause kept.
            throw new UnsupportedOperationException(e);
        }
        // Only the first gloss in the collection is used
        TokenClassGloss gl = (TokenClassGloss) gloss.first();
        // The cast above throws ClassCastException if the first gloss is not a TokenClassGloss.
        wordClasses.setClassificationCodes(gl);

        // A WordClasses object goes downstream in place of the int flags. A new one is made on
        // every call, so an object passed earlier is not changed by later calls.
        cParsingStream.createUnknown( routeID, start, end, wordClasses );
    }

    /**
     * cParsingStream must also implement ClassificationMWUParsingStream, or this cast throws
     * ClassCastException.
     */
    @Override
    public void createMWU(int routeID, int start, int end, Gloss gloss) {

	((ClassificationMWUParsingStream)cParsingStream).createMWU(routeID, start, end, gloss);

    }

}
