package com.ibm.dltj.parser.impl;

import com.ibm.dltj.DLTException;
import com.ibm.dltj.Gloss;
import com.ibm.dltj.GlossCollection;
import com.ibm.dltj.GlossTypes;
import com.ibm.dltj.UniLexAnalyzer;
import com.ibm.dltj.gloss.LemmaGenerator;
import com.ibm.dltj.gloss.MidGloss;
import com.ibm.dltj.parser.LemmaParsingStream;
import com.ibm.dltj.parser.ParsingStream;

import java.text.CharacterIterator;

/**
 *
 * Implementation of the {@link ParsingStream}.
 * This class takes WordForm dictionary and actual lemma generator to produce the result
 * of Lemmatization (the 1st stemming) which not depends on a route
 *
 * @see com.ibm.dltj.UniLex
 * @see com.ibm.dltj.parser.ParsingStream 
 */
public class PreLemmatization implements ParsingStream {
    /** Copyright statement. */
    static String getCopyright() {
        return "\n\n(C) Copyright Example Corp. 2003, 2013.\n\n";
    }

    /** The LemmaParsingStream object this object is registered with. */
    private LemmaParsingStream lemmaStream;

    /** Iterator over the source text, used to generate lemmas. */
	CharacterIterator Oitr;

    /**
     * Construct a PreLemmatization object.
     * This object acts as an middle tier filter for the given ParsingStream.
     * @param parsingStream A parsing stream.
     * @param iterator The source text iterator.
     */
    public PreLemmatization( LemmaParsingStream parsingStream, CharacterIterator iterator) {
        this.lemmaStream = parsingStream;
        this.Oitr = iterator;
    }

    // (non-Javadoc)
    // @see com.ibm.dltj.parser.ParsingStream#close()
    public void close() {
        lemmaStream.close();
    }

    // (non-Javadoc)
    // @see com.ibm.dltj.parser.ParsingStream#createStd(int, int, int, com.ibm.dltj.GlossCollection)
    /**
     *  run Lemma generator here. 
     */ 
    public void createStd(int routeID, int start, int end, GlossCollection glossCollection) {
        // Search through the collection of glosses for ones with a LemmaGenerator
        for (Gloss gloss: glossCollection) {
        	// Reset for every gloss, so each lemma comes from this gloss alone and is not
        	// accumulated across the collection.
        	String Lem="";
            switch ( gloss.getType() ) {
            default:
                break;
            
            case GlossTypes.TYPE_MORPH: // linguistic gloss: only passed on when a lemma was generated
                    try {
                        LemmaGenerator gg;
                        // MidGloss is tested first. A MidGloss with a lemma generator is handled
                        // here, and the ForLemma branch is reached only otherwise.
                        if (gloss instanceof MidGloss &&
                                (gg = ((MidGloss)gloss).getLemmaGloss()) != null) {
                            Lem = Lem.concat(gg.getLemma(this.Oitr, start , end));
                            lemmaStream.createStd(routeID, start, end, Lem, gloss);
                        }else
                        if (gloss instanceof LemmaGenerator.ForLemma) {
                            // The test is on ForLemma but the cast is to LemmaGenerator; a gloss
                            // that passes the test without implementing LemmaGenerator throws
                            // ClassCastException.
                            Lem = Lem.concat(((LemmaGenerator)gloss).getLemma(this.Oitr, start , end));
                            lemmaStream.createStd(routeID, start, end, Lem, gloss);                        	
                        } 
                    } catch (DLTException e) {
                        // When lemma generation fails, the error is printed and this gloss is
                        // skipped; the remaining glosses and endLemma still run.
                        e.printStackTrace();
                    }
                    // Skips the pass-through below, so a type 1 gloss reaches lemmaStream at most
                    // once, and only from one of the branches above.
                    continue;
            }
            // Glosses of any other type are passed on without a generated lemma.
            lemmaStream.createStd(routeID, start, end, Lem, gloss);   
        }
        // Called once per createStd, after every gloss, even when the collection has no glosses.
        lemmaStream.endLemma();
    }
    // (non-Javadoc)
    // @see com.ibm.dltj.parser.ParsingStream#createUnknown(int, int, int, int)
    public void createUnknown( int routeID, int start, int length, int typeFlags) {
        lemmaStream.createUnknown( routeID, start, length, typeFlags);
    }

    // (non-Javadoc)
    // @see com.ibm.dltj.parser.ParsingStream#createBreakpoint(int, int, int)
    public void createBreakpoint(int routeID, int index, int breakType) {
        lemmaStream.createBreakpoint(routeID, index, breakType);
    }

    // (non-Javadoc)
    // @see com.ibm.dltj.parser.ParsingStream#createPunctuation(int, int, int, int)
    public void createPunctuation( int routeID, int start, int end, int typeFlags) {
        lemmaStream.createPunctuation( routeID, start, end, typeFlags);
    }

    // (non-Javadoc)
    // @see com.ibm.dltj.parser.ParsingStream#reset(com.ibm.dltj.UniLexAnalyzer)
    public void reset(UniLexAnalyzer uniLexAnalyzer) {
        lemmaStream.reset(uniLexAnalyzer);
    }

    // (non-Javadoc)
    // @see com.ibm.dltj.parser.ParsingStream#startGroup( int, int, int)
    public int startGroup( int routeID, int groupType, int start) {
        lemmaStream.startGroup( routeID, groupType, start);
        // The value returned by the target is not passed back; callers always get 0.
        return 0;
    }

	@Override
    // (non-Javadoc)
    // @see com.ibm.dltj.parser.ParsingStream#closeGroup(int)
    public void closeGroup( int routeID) {
        lemmaStream.closeGroup( routeID);
    }

    // (non-Javadoc)
    // @see com.ibm.dltj.parser.ParsingStream#fork()
    public void fork() {
        lemmaStream.fork();
    }

    // (non-Javadoc)
    // @see com.ibm.dltj.parser.ParsingStream#addToFork()
    public void addToFork() {
        lemmaStream.addToFork();
    }

    // (non-Javadoc)
    // @see com.ibm.dltj.parser.ParsingStream#mergeRoutes(int)
    public void mergeRoutes( int routeID) {
        lemmaStream.mergeRoutes( routeID);
    }
}
