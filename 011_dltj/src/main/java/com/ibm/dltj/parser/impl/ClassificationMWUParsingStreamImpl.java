/*
 * Adapts a ClassificationParsingStream to the MWUParsingStream interface, so a source that makes
 * plain parsing-stream calls can feed a classification consumer. All calls except createUnknown
 * are passed straight to the wrapped stream. createUnknown swaps its integer category for
 * WordClasses built from the analyzer's break iterator. createMWU needs the wrapped stream to also
 * be a ClassificationMWUParsingStream.
 */
package com.ibm.dltj.parser.impl;

import com.ibm.dltj.Gloss;
import com.ibm.dltj.GlossCollection;
import com.ibm.dltj.UniLexAnalyzer;
import com.ibm.dltj.classificationcodeslist.WordClasses;
import com.ibm.dltj.parser.ClassificationMWUParsingStream;
import com.ibm.dltj.parser.ClassificationParsingStream;
import com.ibm.dltj.parser.MWUParsingStream;

/**
 * MWUParsingStream that forwards its calls to a ClassificationParsingStream.
 * <p>
 * Unknown tokens are passed on with their classification codes.
 */
public class ClassificationMWUParsingStreamImpl  implements MWUParsingStream 
{

	public static final String COPYRIGHT =
		"\n\n(C) Copyright Acme Ltd. 2003, 2008.\n\n";
	
	/**
	 * Analyzer whose break iterator supplies the classification codes read in createUnknown.
	 */
	private UniLexAnalyzer uniLex;

	private ClassificationParsingStream cParsingStream;

	/**
	 * Holds the WordClasses most recently sent by createUnknown; the constructor sets it to an
	 * empty instance, so it is never null.
	 */
	WordClasses wordClasses;

	public ClassificationMWUParsingStreamImpl( UniLexAnalyzer uniLex,
			ClassificationParsingStream parsingStream) {
		this.uniLex = uniLex;
		cParsingStream = parsingStream;
		wordClasses = new WordClasses(); 
	}

	public void addToFork() {
		this.cParsingStream.addToFork();
	}

	public void close() {
		this.cParsingStream.close();
	}

	public void closeGroup(int groupId) {
		this.cParsingStream.closeGroup(groupId);
	}

	public void createBreakpoint(int id, int index, int result) {
		this.cParsingStream.createBreakpoint(id, index, result);
	}

	public void createPunctuation(int id, int begin, int end, int flags) {
		this.cParsingStream.createPunctuation(id, begin, end, flags);
	}

	public void createStd(int id, int begin, int end,GlossCollection glosses) {
		this.cParsingStream.createStd(id, begin, end, glosses);
	}

	public void fork() {
		this.cParsingStream.fork();
	}

	public void mergeRoutes(int merge) {
		this.cParsingStream.mergeRoutes(merge);
	}

	public void reset(UniLexAnalyzer realAnalyzer) {
		this.cParsingStream.reset(realAnalyzer);
	}

	/**
	 * The group id comes from the wrapped stream, so callers see the ids it assigns.
	 */
	public int startGroup(int id, int begin, int componentType) {
		return this.cParsingStream.startGroup(id, begin, componentType);
	}

	/**
	 * Takes the classification codes from the analyzer's break iterator
	 * and passes them on with the token.
	 */
	public void createUnknown(int id, int index, int end, int result)
	{
		// A new WordClasses for each token keeps the one already handed to the wrapped stream from
		// being overwritten by the next call.
		wordClasses=new WordClasses();
		wordClasses.setClassificationCodes(uniLex.getBreakIterator());
		cParsingStream.createUnknown(id, index, end, wordClasses);
	}

	/**
	 * Casts the wrapped stream, so a stream that does not implement ClassificationMWUParsingStream
	 * makes this throw ClassCastException.
	 */
	public void createMWU(int id, int begin, int end, Gloss gloss) {
		
		((ClassificationMWUParsingStream)this.cParsingStream).createMWU(id, begin, end,gloss);
		
		
	}

}
