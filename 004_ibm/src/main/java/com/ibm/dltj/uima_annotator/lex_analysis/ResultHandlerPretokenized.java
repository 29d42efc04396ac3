/*
 * Passes only the multiword-unit and breakpoint callbacks of the lexical analyzer on to a wrapped
 * stream, along with reset and close. Every token-level callback is accepted and dropped. This
 * leaves the tokens that already exist in the AnnotationsCreator as they are. getTokensIterator
 * hands those existing tokens back to the analyzer.
 */
package com.ibm.dltj.uima_annotator.lex_analysis;

import com.ibm.dltj.Gloss;
import com.ibm.dltj.GlossCollection;
import com.ibm.dltj.UniLexAnalyzer;
import com.ibm.dltj.parser.MWUParsingStream;
import com.ibm.dltj.parser.PretokenizedParsingStream;
import com.ibm.langware.annotator.Copyright;

@Copyright(value = "\n\n(C) Copyright IBM Corp. 2006, 2012.\n\n")
public final class ResultHandlerPretokenized
		implements MWUParsingStream, PretokenizedParsingStream
{
	final MWUParsingStream mMWHandler;
	final AnnotationsCreator mAnnoCreator;

	public ResultHandlerPretokenized(MWUParsingStream mwuHandler,
																	 AnnotationsCreator annoCreator) {
		this.mMWHandler = mwuHandler;
		this.mAnnoCreator = annoCreator;
	}

	public void reset(UniLexAnalyzer analyzer) {
		mMWHandler.reset(analyzer);
	}

	public void close() {
		mMWHandler.close();
	}

	public void createMWU(int rsltidx, int begin, int end, Gloss gloss) {
		mMWHandler.createMWU(rsltidx, begin, end, gloss);
	}

	public void createBreakpoint(int rsltidx, int off, int rulecode) {
		mMWHandler.createBreakpoint(rsltidx, off, rulecode);
	}

	/**
	 * Empty on purpose, like the other token, group and fork callbacks below: no token is created,
	 * so only the pretokenized input supplies tokens.
	 */
	public void createStd(int rsltIdx, int begin, int end, GlossCollection glosses) {}

	public void createUnknown(int rsltIdx, int begin, int end, int ruleCode) {}

	public void createPunctuation(int rsltIdx, int begin, int end, int ruleCode) {}

	/**
	 * Returns 0 without starting a compound group.
	 */
	public int startGroup(int begin, int end, int rsltIdx) {
		return 0;
	}

	public void fork() {}

	public void addToFork() {}

	public void mergeRoutes(int rsltIdx) {}

	public void closeGroup(int rsltIdx) {}

	/**
	 * Reads the tokens held by the shared AnnotationsCreator, the same object the constructor was
	 * given.
	 */
	public LUIterator<Token> getTokensIterator() {
		return mAnnoCreator.getTokensIterator();
	}
}
