package com.ibm.dltj.parser;

import com.ibm.dltj.GlossCollection;
import com.ibm.dltj.UniLexAnalyzer;

/**
 * 
 * The BasicParsingStream interface provides the most basic level of access to
 * the UniLex analysis results. The actual way in which results are returned to
 * the application, will differ between different implementations of UniLex.
 * 
 * The BasicParsingStream interface has the following specific reponsibilities:
 * <ol>
 * 	<li> Supply the results of UniLex's analysis. The results will always be
 * 		 segmentation and the results of lookups in the ULAnnot layer.</li>
 * 	<li> Provide information to guide the lemmatisation process. The 
 *		 LemmaParsingStream interface extends the BasicParsingStream interface
 *		 to provide information needed for a lemmatisation process, possibly
 *		 involving several layers of LookupTables.  
 *	</li>
 * </ol>
 * 
 *	
 */

public interface BasicParsingStream extends ParsingStreamConstants {
	/**
	 * Generic copyright statement
	 * 
	 */
	static final String COPYRIGHT = 
		"\n\n" +
		"(C) Copyright Example Vendor 2003, 2012.\n\n";

	/**
	 * Creates a UniLex result element with information on
	 * a simple token (e.g a normal word). Note that 
	 * in this context, a word is not necessarily a word
	 * composed of letters. Other token types, like email
	 * addresses, URLS, etc. would also be returned as TYPE_STDLPI
	 * from UniLex.
	 * 
	 * @param begin
	 *            Offset of the beginning of the token (inclusive).
	 * @param end
	 *            Offset of the end of the token (exclusive).
	 * @param type
	 *            General probability (as short) that the entry is correct.
	 * @param lpiList
	 *            List of Gloss object of islands, representing the possible
	 *            variants of the parse.
	 * 
	 */
	void createStd(int begin, int end, int type, GlossCollection lpiList);

	/**
	 * Creates a UniLex result element with information on
	 * a breakpoint 
	 * 
	 * @param begin
	 *            Offset of the beginning of the token (inclusive).
	 * @param end
	 *            Offset of the end of the token (exclusive).
	 * @param type
	 *            General probability (as short) that the entry is correct.
	 * 
	 */
	void createBreakpoint(int begin, int end, int type);

	/**
	 * Creates a UniLex result element with information on
	 * a punctuation mark 
	 * 
	 * @param begin
	 *            Offset of the beginning of the token (inclusive).
	 * @param end
	 *            Offset of the end of the token (exclusive).
	 * @param type
	 *            General probability (as short) that the entry is correct.
	 * @param subType
	 * 			  For a breakpoint this is whether it is a paragraph or sentence
	 * 
	 */
	void createPunctuation(int begin, int end, int type, int subType);

	/**
	 * Resets the parsing stream for use with the given analyzer.
	 * 
	 * @param uniLexAnalyzer
	 *            analyzer whose results will be stored in this stream
	 */
	void reset(UniLexAnalyzer uniLexAnalyzer);

	/**
	 * Adds a "group" to the parsing stream.
	 * Will be a complex token, e.g complex noun
	 * <p>
	 * The would affect the structure of the elements part of the stream.
	 * 
	 * @param begin
	 *            Offset of the beginning of the group (inclusive).
	 * @param end
	 *            Offset of the end of the group (exclusive).
	 * @param type
	 *            Custom (implementation-dependent) TYPE value of the group.
	 * 
	 * @return Group ID.
	 */
	int startGroup(int begin, int end, int type);

	/**
	 * Closes a group that has been added to the parsing stream.
	 * <p>
	 * The group will be closed to all further additions of elements or nested
	 * groups.
	 * <p>
	 * The use and behavior of this method depends upon the design and
	 * implementation of the particular parsing stream subclass and therefore
	 * may be modified, implemented as a no-op, etc.
	 * 
	 * @param groupId
	 *            ID of the group, as returned on creation.
	 * 
	 */

	void closeGroup(int groupId);

	/**
	 * Stores current lexical analysis result in the annotated which has progressed after this parsing stream has been filled.
	 * Normally UniLEx only stores one alternative segmentation, if it encounters ambiguity it will push aside the current
	 * parse paths and allow UniLex to return to it if it fails to reach acceptable elements at the current position.
	 * If this method is called all the current parse paths or "routes" will be stored and parsing will presumably be fruitless.
	 */
	void fork();

	/**
	 * Declared beside fork() with no arguments and no return value, so whatever it adds to must
	 * come from state held in the implementing stream, not from the caller. The interface fixes no
	 * order between this call and fork().
	 */
	void addToFork();

	/**
	 * groupId is an ID of the kind startGroup returns and closeGroup accepts, not a GROUP_* or
	 * TYPE_* constant, even though all are ints. What an unknown or already closed ID does is left
	 * to the implementation.
	 */
	void mergeRoutes(int groupId);

	/**
	 * Cleans up the object. 
	 * 
	 */
	void close();

}
