package com.ibm.dltj.parser;

import com.ibm.dltj.GlossCollection;
import com.ibm.dltj.UniLexAnalyzer;

/**
 * Spans are half-open: begin 4 and end 9 cover five characters, and begin equal to end is an empty
 * span. Probability and type are both plain ints but sit in different positions in createStd and
 * createPunctuation, so swapping them still compiles. startGroup returns the marker that
 * closeGroup expects.
 */
public interface BasicParsingStream extends ParsingStreamConstants {

    public static final String COPYRIGHT = "\n\n" + "(C) Copyright Example Vendor 2003, 2013.\n\n";

    /**
     * Finish this stream (write out any data to the stream, based on
     * the stream type).
     */
    void close();
    
    /**
     * Create a Std entry in the stream
     * 
     * @param begin index of first character in the segment
     * @param end index of first character past the segment
     * @param probability
     * @param gc glosses for the segment
     */
    void createStd(int begin, int end, int probability, GlossCollection gc);

    /**
     * Create a boundary in the stream.  A boundary is a per-sentence or
     * per-paragraph boundary.
     */
    void createBreakpoint(int begin, int end, int type);
    
    /**
     * Insert punctuation into the parsing stream.
     * 
     * @param begin            index of first character in the segment
     * @param end              index of first character past the segment      
     * @param type             type of entry
     * @param probability      probability value
     */
    void createPunctuation(int begin, int end, int type, int probability);
    
    /**
     * Reset the BasicParsingStream, essentially removing all of its contents
     * This is best done as a preamble to a new parse flow
     * 
     * @param analyzer analyzer for the new parse flow
     */
    void reset(UniLexAnalyzer analyzer);
    
    /**
     * Without actually specifying what content is being placed into the
     * grouping, mark the opening of a grouping.
     * The end of the group is specified by a corresponding call to closeGroup.
     * 
     * @param begin            index in aText of the first character in the group
     * @param end              index in aText of the first character past the group
     * @param groupType        type of group (GROUP_COMPOUND, GROUP_SENTENCE, GROUP_PARAGRAPH, GROUP_HYPHENATED_COMPOUND, etc)
     * @return                 group position marker (so that it can be closed by closeGroup)
     */
    int startGroup(int begin, int end, int groupType);
    
    /**
     * Specify that the begin/end span of the group listed is now closed
     * @param groupPosMarker   group position marker for closing
     */
    void closeGroup(int groupPosMarker);
    
    /**
     * Fork the parse tree at the current path.
     */
    void fork();
    
    /**
     * Add to the parse tree.
     */
    void addToFork();
    
    /**
     * Merge parse tree forks.
     * 
     * @param probabilityCumulation    how parse tree probabilities are combined
     */
    void mergeRoutes(int probabilityCumulation);
}
