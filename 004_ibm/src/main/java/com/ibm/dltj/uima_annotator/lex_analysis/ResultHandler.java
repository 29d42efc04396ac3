package com.ibm.dltj.uima_annotator.lex_analysis;

import com.ibm.dltj.Gloss;
import com.ibm.dltj.GlossCollection;
import com.ibm.dltj.UniLexAnalyzer;
import com.ibm.dltj.parser.MWUParsingStream;
import com.ibm.dltj.uima_annotator.util.Language;
import com.ibm.langware.annotator.Copyright;
import com.ibm.langware.annotator.Messages;

import java.text.CharacterIterator;
import java.util.Iterator;

import org.apache.uima.analysis_engine.AnalysisEngineProcessException;
import org.apache.uima.util.Level;

/**
 * Implements the MWU parsing stream and is called by the lexical analyzer to
 * create the annotations.
 */
@Copyright(value = "\n\n(C) Copyright IBM Corp. 2006, 2012.\n\n")
public class ResultHandler implements MWUParsingStream {
	private static String CLASS_NAME = ResultHandler.class.getName();

	protected final LexicalAnalyzerContext mContext;
	protected final ConfigurationMgr mConfigMgr;
	private final ResultSpecMgr mRsltSpecMgr;
	protected final AnnotationsCreator mAnnoCreator;
	protected final CharacterIterator mDocumentTextItr;

	protected boolean mFirstComponent; // true if next processed
																	// component is the first
																	// part of a compound at the
																	// 1st level
	protected boolean mInSecondLevelOfDecomp = false;
	// startGroup and closeGroup set this to -1. createUnknown replaces -1 with the rule code of
	// the first component, and any other first component sets it to 0. Only the codes listed in
	// createStd's switch turn later components into generic tokens.
	protected int mFirstForkRBBI4CJ;
	protected TokenInfo mLastCompoundToken = null;

	public ResultHandler(LexicalAnalyzerContext context,
			AnnotationsCreator annotationsCreator,
			CharacterIterator documentTextItr) {
		this.mContext = context;
		this.mConfigMgr = (ConfigurationMgr)mContext.getConfigurationManager();
		this.mRsltSpecMgr = (ResultSpecMgr)this.mContext.getResultSpecManager();
		this.mAnnoCreator = annotationsCreator;
		this.mDocumentTextItr = documentTextItr;

	}

	// Empty spans produce nothing. Inside a compound, second-level parts are dropped when only the
	// first level of breakdown is configured.
	public void createStd(int rsltIdx, int begin, int end, GlossCollection glosses) {
		if (begin == end)
			return;

		TokenInfo.BasicType tokenType = TokenInfo.BasicType.STD;
		if (glosses.isGeneric())
			tokenType = TokenInfo.BasicType.STD_GENERIC;

		TokenInfo curToken;
		if (mAnnoCreator.isInCompound()) {
			if (mConfigMgr.mReturnOnlyFirstLevelOfCompoundBreakdown
					&& mInSecondLevelOfDecomp)
				return; // only top level of the decomposition is required

			Language language = mContext.mLanguageDicts.getLanguage();
			// Outside EU languages, the first component of a nested compound is merged into the
			// compound token instead of getting a token of its own.
			if (!language.isLanguageOfType(Language.LanguageType.EU)
					&& mAnnoCreator.isInCompound(1) && mFirstComponent) {
				// handle case where a compound is already there and the first token has
				// to be added to this one
				mFirstComponent = false;
				mFirstForkRBBI4CJ = 0;
				// Without a decomposition structure, the glosses are only annotated over the span
				// and no token is added.
				if (!mConfigMgr.mCreateDecompStructure) {
					Iterator<Gloss> iter = glosses.iterator();
					while (iter.hasNext()) {
						Gloss curGloss = iter.next();
						mAnnoCreator.processAnnotateOnly(begin, end, curGloss);
					}
					return;
				}
				curToken = mLastCompoundToken;
			}
			else {
				// rule codes that mark the component as generic
				switch (mFirstForkRBBI4CJ) {
				case 105:
				case 106:
				case 109:
				case 420:
				case 421:
				case 425:
				case 426:
				case 427:
					curToken = mAnnoCreator.addToken(begin, end, mFirstForkRBBI4CJ, TokenInfo.BasicType.STD_GENERIC);
					break;
				default:
					curToken = mAnnoCreator.addToken(begin, end, 0, tokenType);
				}
			}
		}
		else
			curToken = mAnnoCreator.addToken(begin, end, 0, tokenType);

		// All glosses are sorted before any is processed, so processGloss sees them in sorted
		// order.
		mAnnoCreator.sortGlossCollection(glosses);

		// Iter glosses, processing each one
		Iterator<Gloss> iter = glosses.iterator();
		while (iter.hasNext()) {
			Gloss curGloss = iter.next();
			mAnnoCreator.processGloss(curToken, curGloss);
		}
	}

	public void createUnknown(int rsltIdx, int begin, int end, int ruleCode) {
		if (begin == end)
			return;
		if (mConfigMgr.mReturnOnlyFirstLevelOfCompoundBreakdown
				&& mInSecondLevelOfDecomp)
			return; // only top level of the decomposition is required

		TokenInfo curToken;
		Language language = mContext.mLanguageDicts.getLanguage();
		if (!language.isLanguageOfType(Language.LanguageType.EU)
				&& mAnnoCreator.isInCompound(1) && mFirstComponent) {
			// handle case where a compound is already there and the first token has to
			// be added to this one
			mFirstComponent = false;
			// The rule code is kept only if no first component has set the marker since
			// startGroup; otherwise the marker becomes 0.
			mFirstForkRBBI4CJ = (mFirstForkRBBI4CJ == -1) ? ruleCode
					: 0;
			if (!mConfigMgr.mCreateDecompStructure)
				return;
			curToken = mLastCompoundToken;
		}
		else
			curToken = mAnnoCreator.addToken(begin, end, ruleCode, TokenInfo.BasicType.UNKNOWN);
		mAnnoCreator.processUnknown(curToken);
	}

	// The pending token is finalized before any break annotation is created at offset. Rule code 1
	// closes both a sentence and a paragraph, and rule code 2 closes only a sentence. Each is
	// skipped if that break was already seen.
	public void createBreakpoint(int rsltIdx, int offset, int ruleCode) {
		// Create token necessary, even if a breakpoint character is encountered
		// directly
		// after the last token (that is even if parsing is complete,
		// but we still have a backbuffer token).
		mAnnoCreator.finalizeToken();

		try {
			if (ruleCode == 1) {
				if (!mAnnoCreator.isSentenceBreakEncountered()) {
					if (mContext.isTraceEnabled())
						mContext.logMsg(Level.FINEST, CLASS_NAME, "createBreakpoint",
								Messages.getMessage(Messages.MessageKeys.ResultHandler__Focre_Sentence_Break__FINEST.name()));
					mAnnoCreator.createNewSentenceAnnotation(mAnnoCreator.getBeginOfNextSentence(), offset);
				}

				if (!mAnnoCreator.isParagraphBreakEncountered())
					mAnnoCreator.createNewParagraphAnnotation(mAnnoCreator.getBeginOfNextParagraph(), offset);
			}

			if (ruleCode == 2 && !mAnnoCreator.isSentenceBreakEncountered()) {
				mAnnoCreator.createNewSentenceAnnotation(mAnnoCreator.getBeginOfNextSentence(), offset);
			}
		}
		catch (AnalysisEngineProcessException e) {
			// Failures are logged at FINEST and parsing continues.
			mContext.logError( Level.FINEST,
				Messages.getFormattedMessage(Messages.MessageKeys.ResultHandler__Exception_In_CreateBreakpoint__FINEST.name(), offset),
				e );
		}
	}

	public void createPunctuation(int rsltIdx, int begin, int end, int ruleCode) {
		// Empty spans and result indices below 32768 produce no punctuation token.
		if (!mConfigMgr.mIgnorePunctuationTokens && begin != end
				&& rsltIdx >= 32768) {
			mAnnoCreator.addToken(begin, end, ruleCode, TokenInfo.BasicType.PUNCTUATION);
		}
	}

	// The compound token is stored only for a non-empty span when compound parts are not replacing
	// it; otherwise the previous value stays. This always returns 0.
	public int startGroup(int begin, int end, int rsltIdx) {
		if (begin != end && !mConfigMgr.mCreateCompoundPartsInsteadOfToken)
			mLastCompoundToken = mAnnoCreator.addToken(begin, end, 0,
					TokenInfo.BasicType.COMPOUND);

		mAnnoCreator.startCompoundGroup(rsltIdx);
		mFirstForkRBBI4CJ = -1;
		return 0;
	}

	// The last component is finalized before the group closes. A closing failure is only logged,
	// and the state is reset so the next group starts with its first component.
	public void closeGroup(int rsltIdx) {
		mAnnoCreator.finalizeToken();

		try {
			mAnnoCreator.closeCompoundGroup();
		}
		catch (AnalysisEngineProcessException e) {
			// we are in the annotator logger level FINEST
			mContext.logErrorMsg(Level.FINEST, CLASS_NAME, "closeGroup",
					Messages.MessageKeys.ResultHandler__Error_create_decomp_analysis_route_for_compound_ignoring_error__FINEST.name(),
					e);
		}
		mLastCompoundToken = null;
		mFirstForkRBBI4CJ = -1;
		mFirstComponent = true;
	}

	// The next component after a fork is treated as the first of a compound.
	public void fork() {
		mFirstComponent = true;
	}

	public void addToFork() {
		// This stays true until mergeRoutes. While it is set, createStd and createUnknown drop
		// parts if only the first breakdown level is configured.
		mInSecondLevelOfDecomp = true;
		if (mConfigMgr.mCreateDecompStructure
				&& !mConfigMgr.mReturnOnlyFirstLevelOfCompoundBreakdown)
			mAnnoCreator.finalizeDecompositionAnalysisFS(); // finalize all but the
																											// top-level FS
	}

	public void mergeRoutes(int rsltIdx) {
		mInSecondLevelOfDecomp = false;
	}

	/**
	 * We just processed a glossed MWU.
	 */
	public void createMWU(int rsltIdx, int begin, int end, Gloss gloss) {
		if (begin == end)
			return;
		// An MWU token is created only when the result specification asks for MWUs; otherwise the
		// gloss is annotated over the span directly. The unit is annotated at once, so a token over
		// the same span that follows it (a one-word unit of an old-style dictionary) stays a token.
		if (mRsltSpecMgr.mIsMWURequired) {
			TokenInfo curToken = mAnnoCreator.addToken(begin, end, 0, TokenInfo.BasicType.MWU);
			mAnnoCreator.processGloss(curToken, gloss);
			mAnnoCreator.finalizeToken();
		}
		else
			mAnnoCreator.processAnnotateOnly(begin, end, gloss);
	}

	public void reset(UniLexAnalyzer analyzer) {
		mContext.logMsg(Level.FINEST,
										CLASS_NAME,
										"reset",
										Messages
														.getMessage(Messages.MessageKeys.ResultHandler__Lexical_Analyzer_Callback_Reset__FINEST.name()));
		// Only the compound token and the allocator's current token are cleared here; the fork,
		// first-component and decomposition-level fields keep their values.
		mLastCompoundToken = null;
		// reset token info
		TokenInfo curToken = mAnnoCreator.mTokenAllocator.getCurItem();
		curToken.reset(0, 0, 0, TokenInfo.BasicType.UNKNOWN);

	}

	// The last token is finalized first, and then any open paragraph and sentence are closed at
	// the end index of the document text.
	public void close() {
		mAnnoCreator.finalizeToken();
		mContext.logMsg(Level.FINEST, CLASS_NAME, "close",
				Messages.getMessage(Messages.MessageKeys.ResultHandler__Lexical_Analyzer_Callback_Close__FINEST.name()));

		// Finish off last sentence and paragraph, setting offset of end of document.
		try {
			if (!mAnnoCreator.isParagraphBreakEncountered())
				mAnnoCreator.createNewParagraphAnnotation(mAnnoCreator.getBeginOfNextParagraph(),
						mDocumentTextItr.getEndIndex());

			if (!mAnnoCreator.isSentenceBreakEncountered())
				mAnnoCreator.createNewSentenceAnnotation(mAnnoCreator.getBeginOfNextSentence(),
						mDocumentTextItr.getEndIndex());
		}
		catch (AnalysisEngineProcessException e) {
			mContext.logError( Level.FINEST,
				Messages.getFormattedMessage(Messages.MessageKeys.ResultHandler__Exception_In_CreateBreakpoint__FINEST.name(),
						mDocumentTextItr.getEndIndex()) , e );
		}
	}

}
