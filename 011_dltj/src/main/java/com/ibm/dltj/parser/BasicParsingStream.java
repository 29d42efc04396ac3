package com.ibm.dltj.parser;

import com.ibm.dltj.GlossCollection;
import com.ibm.dltj.UniLexAnalyzer;

/**
 * Interface that is implemented by all highlevel parsing streams.
 *  <P>
 *This is the basic parsing stream that allows information to be transferred in
 *from dltk.  All other parsing streams inherit from this interface.
 */
public interface BasicParsingStream
		extends ParsingStreamConstants
		{

    /**
     * The copyright notice.
     */
    static final String COPYRIGHT =
      "\n\n(C) Copyright Acme Ltd. 2003, 2008.\n\n";
	
	/**
	 * Closes all outstanding groups and causes remaining processing to 
	 * be processed, and then shuts down the stream.
	 */
	public void close();
	
	/**
	 * This method creates a dictionary defined TOKEN in the stream.
	 * Note that a dictionary defined token is any accepted input
	 * that has been identified as having a defined glossbase entry,
	 * whether that is a true standard basic form entry, a wildcard
	 * entry, or a classification code.
	 * @param id The id of the token.
	 * @param begin The begin index of the token.
	 * @param end  The end index of the token.
	 * @param glosses A collection of glosses representing the various forms 
	 * that this token can take.
	 */
	
	public void createStd(int id, int begin, int end, GlossCollection glosses);
	
	/** A breakpoint is something which allows an approximate location of the
	 * input cursor to be identified when a gap appears in the dataflow.  The
	 * breakpoint command has a specified begin index.
	 * Breakpoints also have a type, which can be either paragraph or sentence.
	 * Breakpoints do not have an end.
	 * @param id The id of the breakpoint.
	 * @param index The location of the breakpoint in the input.
	 * @param result The type of break (sentence or paragraph).
	 */
	public void createBreakpoint(int id, int index, int result);
		
	/**
	 * This method is used when the punctuation is specified.  Punctuation
	 * has a begin and end index, generally describing a single character.
	 * Each punctuation object has specified flags describing the punctuation
	 * type.
	 * @param id The id of the punctuation mark.
	 * @param begin The beginning index of the token in the original document.
	 * @param end The final index of the token in the original document.
	 * @param flags The punctuation flags.
	 */
	public void createPunctuation(int id, int begin, int end, int flags);
	
	/**
	 * Resets the stream to work with the given analyzer.
	 * @param realAnalyzer The analyzer the stream is reset to.
	 */
	public void reset(UniLexAnalyzer realAnalyzer);
		
	/**
	 * Creates a Start Group command in the stream to designate that a 
	 * grouping operation has begun.
	 * @param id The id of the group.
	 * @param begin The begin index of the group.
	 * @param componentType The type of the group
	 * @return The ID of the group.
	 */

	public int startGroup(int id, int begin, int componentType);
	
	/**
	 * Closes a dictionary defined group.  A group is anything that has
	 * a single fork, followed later by a single merge.
	 * @param groupId The group or group component to be closed.
	 */
	public void closeGroup(int groupId);
	
	/**
	 * The fork command allows the analyzer to tell the tokenizer
	 * that the next few tokens are speculative, and may exist
	 * concurrently with the tokens that follow.
	 * Note that a fork and any matching addToFork()/mergeRoutes() command
	 * may be nested inside another fork/addToFork()/mergeRoutes().
	 * @see #addToFork()
     * @see #mergeRoutes(int)
	 */
	
	public void fork();
	
	
	/**
	 * Switches to another route of the current fork.
	 * @see #fork()
	 * @see #mergeRoutes(int)
	 */
	
	public void addToFork();
	
	/**
	 * Ends a fork by merging its routes.
	 * @param id The merge id.
	 * @see #fork()
	 */
	
	public void mergeRoutes(int id);
	
}
