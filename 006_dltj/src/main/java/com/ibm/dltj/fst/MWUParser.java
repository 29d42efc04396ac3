/*
 * Looks up multi-word units over the spans of the tokens it receives from an upstream analyzer and
 * delays those tokens so that found units can be merged in before they go on to a downstream
 * MWUParsingStream. In output style 1 every call passes straight through. In every other style
 * each call is recorded as an IBufferedInfo, either in the flat buffer or, while a decomposition
 * group is open, inside the current GroupInfo. Token spans, or for compounds their sub-word
 * combinations, are looked up in every MWUDictProcessor, and the processors are given the same
 * buffer list. Breakpoints drive processResults, which sorts the buffer, prunes or merges
 * overlapping units by style and replays the surviving calls downstream in order; reset must run
 * first because it binds the input text.
 */
package com.ibm.dltj.fst;

import com.ibm.dltj.DLTException;
import com.ibm.dltj.Gloss;
import com.ibm.dltj.GlossCollection;
import com.ibm.dltj.RepeatedWordsChecker;
import com.ibm.dltj.SimpleWordTokenizer;
import com.ibm.dltj.SimpleWordTokenizer.Token;
import com.ibm.dltj.UniLexAnalyzer;
import com.ibm.dltj.UniLexAnalyzerConstants;
import com.ibm.dltj.gloss.MWGloss;
import com.ibm.dltj.parser.MWUParsingStream;
import com.ibm.dltj.parser.ParsingStream;
import com.ibm.dltj.parser.impl.TokenCountObserverParsingStream;
import com.ibm.dltj.util.BoundedCharacterIterator;
import com.ibm.dltj.util.IntArray;
import com.ibm.dltj.util.Utils.HashableIntPair;
import com.ibm.icu.util.ULocale;

import java.text.CharacterIterator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

/**
 * Multi Word Unit Parser.<br>
 * generates MWU tokens for UniLex.<br>
 * <p>
 * <b>OPERATION:</b><br>
 * The parser first receives word objects until the user creates a 
 * breakpoint.<br>
 * At this point we look for any MWU phrases that match within the
 * textual span of the tokens in our internal buffer.
 * If found, we create a MWU token.  If not, we dump the buffered 
 * data.<br><br>
 * 
 * <b>SYNCHRONIZATION</b><br>
 * 
 * To maintain synchronization, <u>every</u> createXxxxxx() function 
 * must result in one of the following:
 *    <ul>
 *      <li> A function call to the passed-in MWUParsingStream. </li>
 *      <li> Adding a BufferedInfo object to the buffer </li>
 * 	  <li> Adding a BufferedInfo object to this.compoundGroupInfo </li>
 *    </ul>
 *   
 */
public class MWUParser extends TokenCountObserverParsingStream implements MWUParsingStream {

	/* access to the scanning text */
	CharacterIterator input;

	/* The special MultiWord Unit Parsing Stream */
	private final MWUParsingStream parsingStream;

	/**
	 * Bounded view over input, built in reset; tokenize narrows its boundaries to one token span
	 * so the word tokenizer sees only that span.
	 */
	private BoundedCharacterIterator inputBounded;

	/* index of the first word found within a compound */
	int compound_group_start = -1;
	/* index of the last word found within a compound */
	int compound_group_end = -1;
	/**
	 * GroupInfo of the outermost open group; events arriving while any group is open, nested ones
	 * included, are appended to it instead of to buffer.
	 */
	private GroupInfo compoundGroupInfo;
	/**
	 * Flat list of begin/end pairs (begin at even index, end at odd) for sub-words gathered inside
	 * a compound; processEndOfCompound consumes and clears it.
	 */
	private final IntArray compoundBoundaries = new IntArray();

	// Inner object that handle the MWU dictionnaries and process entries
	private MWUDictProcessor mwuDictProcessors[];

	/**
	 * Splits a single std or unknown token span into sub-tokens; more than one sub-token makes the
	 * span be looked up like a compound.
	 */
	private final SimpleWordTokenizer tokenizer;
	/**
	 * Nesting depth of open groups: startGroup raises it, closeGroup lowers it and runs the
	 * compound lookup when it reaches zero.
	 */
	private int compoundGroupOpened = 0;
	/**
	 * Fixed from the locale in the constructor; when true, a closed group is looked up only as its
	 * whole span, and sub-word boundaries are not collected.
	 */
	private final boolean lookupEntireCompoundOnly;
	private final boolean attemptBreakOnRBBI = true;
	/**
	 * Set by addToFork inside a group and cleared by closeGroup; while set, later words in the
	 * group are neither re-tokenized nor added to compoundBoundaries.
	 */
	private boolean ignoreForkedDecomp = false;
	/**
	 * End offset of the last span that the tokenizer split; processEntry clears it to -1 once a
	 * found unit starts at or after it, and a full flush clears it too.
	 */
	int endOfLastTokenizedWord = -1;

	/**
	 * Chooses which breakpoint types trigger work in createBreakpoint: with 1, type 2 flushes and
	 * type 1 resets; with 2, type 1 flushes and then resets.
	 */
	private int mwSpanFlag = 1;
	/**
	 * Style 1 forwards each call at once; any other value buffers, and callBufferedFunctions sorts
	 * and prunes by 2, 3, 4 or 5.
	 */
	int mwOutputStyle = 4;
	/* the buffer of ALL WORDS (and other functions) while inside a compound or otherwise waiting for a Breakpoint. */
	private List<IBufferedInfo> buffer = new LinkedList<>();

	/**
	 * Largest getMaxMWULength over all dictionaries; stays -1 when the list is empty.
	 */
	int maxMWULength = -1;
	/**
	 * Largest getMaxMWUMisses over all dictionaries; stays -1 when the list is empty.
	 */
	int maxMWUMisses = -1;

	/**
	 * MWUParser Stream filter for 
	 * Generates multi-word units (phrases, named entities, idioms) for 
	 * certain languages and domains when specified in the call to 
	 * <code><b>UniLexAnalyzerFactory.getAnalyzer()</b></code>. 
	 * The MWUParsingStream interface passes on any linguistic annotation 
	 * and functions from the parser to the next stream and also calls 
	 * back the <b><code>createMWU</code></b> function when a phrase is 
	 * found.</p>
	 * @param dicts  The list of MWUDictionary objects
	 * @param ps     The Parsing Stream
	 * @param lang   The language of the Parsing Stream
	 * @see  UniLexAnalyzerFactory
	 * @see  MWUDictionary
	 * @see  MWUDictionaryFactory
	 * @see  #setSpanFlag
	 * @see  #setMWOutputStyle
	 */
	@Deprecated
	public MWUParser(ArrayList<MWUDictionary> dicts, MWUParsingStream ps, String lang) throws DLTException {
		// Wraps the language string in a ULocale and defers to the locale constructor.
		this(dicts, ps, new ULocale(lang));
	}
	
	/**
	 * Each dictionary is cast to MWUDictionaryImpl, so any other implementation fails here with
	 * ClassCastException. Every processor receives this parser and the same buffer list, and the
	 * length and miss limits keep the maximum across dictionaries.
	 */
	public MWUParser(ArrayList<MWUDictionary> dicts, MWUParsingStream ps, ULocale locale) throws DLTException {
		mwuDictProcessors = new MWUDictProcessor[dicts.size()];
		for (int i=0; i< dicts.size(); i++) {
			MWUDictionaryImpl dict = (MWUDictionaryImpl) dicts.get(i);
			mwuDictProcessors[i] = new MWUDictProcessor(this, dict, buffer);
			int maxLength = dict.getMaxMWULength();
			if (maxLength > maxMWULength) {
				maxMWULength = maxLength;
			}
			int maxMisses = dict.getMaxMWUMisses();
			if (maxMisses > maxMWUMisses) {
				maxMWUMisses = maxMisses;
			}
		}
		this.parsingStream = ps;
		this.lookupEntireCompoundOnly = isLookupEntireCompoundOnly(locale);
		this.tokenizer = new SimpleWordTokenizer();
	}

	/**
	 * True for German, Dutch, both Norwegian forms, Swedish, Danish, Finnish, Korean, Afrikaans
	 * and both Hebrew constants; any other locale gives false.
	 */
	private static final boolean isLookupEntireCompoundOnly(ULocale locale) {
		if (!UniLexAnalyzer.isSameLanguage(locale, UniLexAnalyzerConstants.GERMAN) &&
			!UniLexAnalyzer.isSameLanguage(locale, UniLexAnalyzerConstants.DUTCH) &&
			!UniLexAnalyzer.isSameLanguage(locale, UniLexAnalyzerConstants.BOKMAL) &&		
			!UniLexAnalyzer.isSameLanguage(locale, UniLexAnalyzerConstants.NYNORSK) &&
			!UniLexAnalyzer.isSameLanguage(locale, UniLexAnalyzerConstants.SWEDISH) &&
			!UniLexAnalyzer.isSameLanguage(locale, UniLexAnalyzerConstants.DANISH) &&
			!UniLexAnalyzer.isSameLanguage(locale, UniLexAnalyzerConstants.FINNISH)  &&
			!UniLexAnalyzer.isSameLanguage(locale, UniLexAnalyzerConstants.KOREAN) &&
			!UniLexAnalyzer.isSameLanguage(locale, UniLexAnalyzerConstants.AFRIKAANS) &&
			!UniLexAnalyzer.isSameLanguage(locale, UniLexAnalyzerConstants.HEBREW) &&
			!UniLexAnalyzer.isSameLanguage(locale, UniLexAnalyzerConstants.HEBREW_FORMER)) {

			return false;
		}
		return true;
	}


	/**
	 * Sets the MWP selection flag.
	 * @param spanFlag  the MWP selection flag (1 is the default)
	 */
	public void setSpanFlag(int spanFlag){
		mwSpanFlag = spanFlag;
	}
   
	/**
	 * Sets the output style for MWPs.
	 * @param style the output style (4 is the default)
	 */
	public void setMWOutputStyle(int style){
		mwOutputStyle = style;
	}

	/**
	 * Setting ignoreForkedDecomp inside a group keeps the words of the alternative decomposition
	 * that follows from adding boundaries until closeGroup.
	 */
	public void addToFork() {
		if (compoundGroupOpened > 0) ignoreForkedDecomp = true;
		// Outside style 1 the call is buffered like the other group events, so it keeps its order.
		if (mwOutputStyle == 1) {
			parsingStream.addToFork();
		}
		else if (compoundGroupOpened <= 0) buffer.add(new AddToForkInfo());
		else compoundGroupInfo.addElement(new AddToForkInfo());
	}
   
	/**
	 * Pending results are flushed with no end position before the processors reset, so buffered
	 * calls reach the downstream stream before it closes. The fields are then nulled, so the
	 * parser cannot be reset or reused afterwards.
	 */
	public void close() {
		processResults(-1);
		processReset();

		parsingStream.close();

		for (MWUDictProcessor proc : mwuDictProcessors) proc.close();

		mwuDictProcessors = null;
		buffer = null;
		compoundGroupInfo = null;
	}

	/**
	 * Leaving the outermost group runs the compound lookup before the close event is recorded.
	 * belongsToGroup is captured before the decrement, so the outermost close still lands inside
	 * its GroupInfo even though the depth is now zero.
	 */
	public void closeGroup(int decompGroupN) {
		ignoreForkedDecomp = false;
		boolean belongsToGroup = false;
		if (compoundGroupOpened > 0) {
			compoundGroupOpened--;
			belongsToGroup = true;

			if (compoundGroupOpened == 0) processEndOfCompound(false);
		}

		if (mwOutputStyle == 1) {
			parsingStream.closeGroup(decompGroupN);
		} else if (!belongsToGroup) {
			buffer.add(new CloseGroupInfo(decompGroupN));
		} else {
			compoundGroupInfo.addElement(new CloseGroupInfo(decompGroupN));
		}
	}

	/**
	 * Lookups are processed before this break is recorded, so a flush replays the earlier buffered
	 * calls and leaves this break in the buffer for the next flush. Example: span flag 1 with type
	 * 2 flushes at pos; flag 1 with type 1 only resets; flag 2 with type 2 does neither.
	 */
	public void createBreakpoint(int p, int pos, int bType) {

	if (mwSpanFlag == 1 && bType == 2) processResults(pos);
	else if (mwSpanFlag == 1 && bType == 1) processReset();
	else if (mwSpanFlag == 2 && bType == 1) {
		processResults(-1);
		processReset();
	}
		if (mwOutputStyle == 1)
			parsingStream.createBreakpoint(p, pos, bType);
		else
			buffer.add(new CreateBreakInfo(p, pos, bType));
	}

	/**
	 * super keeps the token count. Outside a group punctuation is looked up as a span of its own;
	 * inside a group it adds no compound boundary.
	 */
	public void createPunctuation(int p, int begin, int end, int flags) {
		super.createPunctuation(p, begin, end, flags);
		if (compoundGroupOpened <= 0) processEntry(begin, end);
      
		if (mwOutputStyle == 1)
			parsingStream.createPunctuation(p, begin, end, flags);
		else if (compoundGroupOpened <= 0)
			buffer.add(new CreatePunctInfo(p, begin, end, flags));
		else
			compoundGroupInfo.addElement(new CreatePunctInfo(p, begin, end, flags));
	}

	/**
	 * The lookup bookkeeping runs before the call is forwarded or buffered, so any unit found for
	 * this span is handled before the token itself.
	 */
	public void createStd(int p, int begin, int end, GlossCollection gc) {
		super.createStd(p, begin, end, gc);
		createStdOrUnknown(begin, end);
		 
		if (mwOutputStyle == 1)
			parsingStream.createStd(p, begin, end, gc);
		else if (compoundGroupOpened <= 0)
			buffer.add(new CreateStdInfo(p, begin, end, gc));
		else
			compoundGroupInfo.addElement(new CreateStdInfo(p, begin, end, gc));
	}

	/**
	 * Handled exactly like createStd except for the forwarded call and its buffered form.
	 */
	public void createUnknown(int p, int begin, int end, int wclass) {
		super.createUnknown(p, begin, end, wclass);
		createStdOrUnknown(begin, end);

		if (mwOutputStyle == 1)
			parsingStream.createUnknown(p, begin, end, wclass);
		else if (compoundGroupOpened <= 0)
			buffer.add(new CreateUnknownInfo(p, begin, end, wclass));
		else
			compoundGroupInfo.addElement(new CreateUnknownInfo(p, begin, end, wclass));
	}

   /**
    * After a fork inside a group the span is taken whole. Otherwise it is re-tokenized, and more
    * than one sub-token sends it down the compound path; a null result from a tokenizer failure,
    * or a single sub-token, is treated as one span.
    */
   private void createStdOrUnknown(int begin, int end) {

		if (ignoreForkedDecomp) processStdOrUnknown(begin, end);
		else {
			ArrayList<Token> tokens = tokenize(begin, end);
	
			if (tokens != null && tokens.size() > 1) processStdOrUnknown(begin, end, tokens);
			else processStdOrUnknown(begin, end);
		}
	}

   /**
    * Inside a group the span only becomes a boundary pair, and only when sub-word lookup is
    * enabled and no fork has been seen. Outside a group it is looked up at once with zero misses.
    */
   private void processStdOrUnknown(int begin, int end) {

		if (compoundGroupOpened > 0) {
			if (!lookupEntireCompoundOnly && !ignoreForkedDecomp) {
				compoundBoundaries.add(begin);
				compoundBoundaries.add(end);
			}
		} else {
			processEntry(begin, end);
		}
	}
   
   /**
    * Callers reach this only when ignoreForkedDecomp is false, so no fork check is made here.
    * Outside a group the single span acts as a one-word compound: example, 10-20 split into 10-14
    * and 15-20 gives boundaries [10,14,15,20], and processEndOfCompound(true) tries every sub-word
    * run even in whole-compound locales.
    */
   private void processStdOrUnknown(int begin, int end, ArrayList<Token> tokens) {

		if (compoundGroupOpened > 0) {
			if (!lookupEntireCompoundOnly) {
				for( int i=0; i< tokens.size(); i++) {
					Token token = tokens.get(i);
					compoundBoundaries.add(token.getBegin());
					compoundBoundaries.add(token.getEnd());
				}
				this.endOfLastTokenizedWord = end;
			}
		} else {
			this.compound_group_start = begin;
			this.compound_group_end = end;
			for( int i=0; i< tokens.size(); i++) {
				Token token = tokens.get(i);
				compoundBoundaries.add(token.getBegin());
				compoundBoundaries.add(token.getEnd());
			}
			this.endOfLastTokenizedWord = end;
			processEndOfCompound(true);
		}
	}

	/**
	 * Routed like the other events: passed on in style 1, otherwise buffered flat or inside the
	 * open group.
	 */
	public void fork() {
		if (mwOutputStyle == 1)
			parsingStream.fork();
		else if (compoundGroupOpened <= 0)
			buffer.add(new ForkInfo());
		else
			compoundGroupInfo.addElement(new ForkInfo());
	}

	/**
	 * Same routing as fork; the route count is kept for replay.
	 */
	public void mergeRoutes(int num_routes) {
    
		if (mwOutputStyle == 1)
			parsingStream.mergeRoutes(num_routes);
		else if (compoundGroupOpened <= 0)
			buffer.add(new MergeRoutesInfo(num_routes));
		else
			compoundGroupInfo.addElement(new MergeRoutesInfo(num_routes));
	}
   
	/**
	 * input must be set before the processors are reset and before the bounded iterator is built
	 * over it, and processReset runs only after the processors hold the new text. The downstream
	 * stream is reset last; buffer itself is not cleared here.
	 */
	public void reset(UniLexAnalyzer analyzer) {
		this.input = analyzer.getSourceText();
		this.compoundGroupOpened = 0;
		this.compound_group_start = -1;
		this.compound_group_end = -1;
		this.ignoreForkedDecomp = false;
		this.compoundGroupInfo = null;
		this.compoundBoundaries.clear();
		for (MWUDictProcessor mwuDictProcessor : mwuDictProcessors) mwuDictProcessor.reset(analyzer, input);

		inputBounded = new BoundedCharacterIterator(input, input.getBeginIndex(), input.getEndIndex());

		processReset();

		parsingStream.reset(analyzer);
	}

  /**
   * Only the outermost group's span is kept as the compound span. In style 1 the downstream return
   * value is passed back; otherwise 0 is returned. Nested starts go into the outer GroupInfo, so
   * groups are never nested in the buffer.
   */
  public int startGroup(int begin, int end, int type) {

		if (compoundGroupOpened == 0) {
			this.compound_group_start = begin;
			this.compound_group_end = end;
		}
		compoundGroupOpened++;
    
		if (mwOutputStyle == 1)
			return parsingStream.startGroup(begin, end, type);
		else if (compoundGroupOpened == 1) {
			compoundGroupInfo = new GroupInfo(new StartGroupInfo(begin, end, type));
			buffer.add(compoundGroupInfo);
		}
		else compoundGroupInfo.addElement(new StartGroupInfo(begin, end, type));

		return 0;
	}
   
	/**
	 * Each start boundary is paired with every end at or after it, longest first. Example with
	 * three sub-words [b0,e0,b1,e1,b2,e2]: b0 tries e2,e1,e0 with misses_after 0,1,2; b1 tries
	 * e2,e1 with misses_before 1; b2 tries e2 with misses_before 2, six lookups in all. With no
	 * boundaries no lookups run, but the misses counters still advance.
	 */
	private void processEndOfCompound(boolean ignoreEntireCompoundOnlyFlag) {

		int length = compoundBoundaries.size();
		if (lookupEntireCompoundOnly && !ignoreEntireCompoundOnlyFlag) processEntry(this.compound_group_start, this.compound_group_end);
		else {
			int misses_before = 0;
			for (int i=0; i<length; i=i+2) {
				int start = compoundBoundaries.get(i);
				int misses_after = 0;
				for (int j=(length-1); j>=i; j=j-2) {
					processEntry(start, compoundBoundaries.get(j), misses_before, misses_after);
					misses_after++;
				}
				misses_before++;
			}
			for (MWUDictProcessor mwuDictProcessor : mwuDictProcessors) mwuDictProcessor.incrementMissesCounter();
		}
		compoundBoundaries.clear();
		this.compound_group_start = -1;
		this.compound_group_end = -1;
	}

	/**
	 * Forwarded directly rather than buffered, in every output style.
	 */
	public void createMWU(int p, int begin, int end, Gloss gloss) {
		parsingStream.createMWU(p, begin, end, gloss);
	}


	/**
	 * Every processor is asked, and the largest returned start is kept; a return of -1 never
	 * raises the maximum because it starts at -1.
	 */
	private void processEntry(int start, int end, int misses_before, int misses_after) {
		int startOfLastMwuFound = -1;
		int lastMwuIdx;
		for (MWUDictProcessor mwuDictProcessor : mwuDictProcessors) {
			lastMwuIdx = mwuDictProcessor.processEntry(start, end, misses_before, misses_after);
			if (startOfLastMwuFound < lastMwuIdx) startOfLastMwuFound = lastMwuIdx;
		}
		// Example: the last split word ended at 12 and a unit was found starting at 12, so the
		// marker is cleared to -1.
		if ((startOfLastMwuFound != -1) && (endOfLastTokenizedWord <= startOfLastMwuFound)) {
			endOfLastTokenizedWord = -1;
		}
	}

	/**
	 * Lookup of a plain span, with no sub-words missing on either side.
	 */
	private void processEntry(int start, int end) {
		processEntry(start, end, 0, 0);
	}

	/**
	 * Clears the per-processor lookup state without touching the buffer.
	 */
	private void processReset() {
		for (MWUDictProcessor mwuDictProcessor : mwuDictProcessors) mwuDictProcessor.processReset();
	}

	/**
	 * If any processor returns true the buffer is held back entirely; otherwise every buffered
	 * call is replayed with no cutoff and the split-word marker is cleared.
	 */
	private void processResults(int eos_pos) {
		boolean doNotCall = false;
		for (MWUDictProcessor mwuDictProcessor : mwuDictProcessors) {
			doNotCall |= mwuDictProcessor.processResults(eos_pos);
		}
		if (!doNotCall) {
			callBufferedFunctions(-1);
			this.endOfLastTokenizedWord = -1;
		}
	} 

	/**
	 * Style 4 sorts by position, merges overlapping units into unions and re-sorts because unions
	 * move unit begins; style 5 only drops covered units; style 2 also deletes tokens covered by
	 * units and reports deletions when the downstream stream is a RepeatedWordsChecker; style 3
	 * just sorts. Replay stops at the first entry that refuses, leaving it and everything after it
	 * buffered, and entries refuse only when the offset passed is not -1.
	 */
	private void callBufferedFunctions(int startOfLastMWFound) {
		boolean checkForRepeatedWords = false;
		if (mwOutputStyle == 4) {
			Collections.sort(buffer, byIndexComparator);
			findIntersectingMWUs(buffer, false, true);    // eliminate MWPs that are included within another MWP using the same tokens
			Collections.sort(buffer, byIndexComparator);
		} else if (mwOutputStyle == 5) {
			Collections.sort(buffer, byIndexComparator);
			findIntersectingMWUs(buffer, false, false);    // eliminate MWPs that are included within another MWP using the same tokens
			Collections.sort(buffer, byIndexComparator);
		} else if (mwOutputStyle == 2) {
			Collections.sort(buffer, longestOnlyComparator);
			findIntersectingMWUs(buffer, true, true);    // remove tokens and eliminate MWPs that are included within another MWP
			Collections.sort(buffer, byIndexComparator);
				if (parsingStream instanceof RepeatedWordsChecker) {
			    checkForRepeatedWords=true;
			}
		} else if (mwOutputStyle == 3) {
			Collections.sort(buffer, byIndexComparator);
		}
		Iterator<IBufferedInfo> itr = buffer.iterator();
		while (itr.hasNext()) {
			IBufferedInfo info = itr.next();
			if (info.isMarkedForDeletion()) {
				if (checkForRepeatedWords) info.callDeleted((RepeatedWordsChecker)parsingStream);
				itr.remove();
			} else {
			    boolean canContinue = info.callFunction(parsingStream, startOfLastMWFound);
			    if (!canContinue) return;
				itr.remove();
			}
		}
	}

	/**
	 * Expects a position-sorted buffer. Units whose begin lies before the current union end join
	 * one cluster: example, 0-10, 5-15 and 20-30 give cluster 0-15 with two units, then 20-30
	 * alone; a unit beginning exactly at the union end starts a new cluster. Entries with begin -1
	 * and breaks are never marked, and a token is checked only against the units already in the
	 * cluster.
	 */
	private void findIntersectingMWUs(List<IBufferedInfo> _buffer, boolean removeTokens, boolean createUnion) {
		int union_span_begin = -1;
		int union_span_end = -1;
		ArrayList<CreateMWUInfo> unionMWUs = new ArrayList<CreateMWUInfo>();

		for (IBufferedInfo info : _buffer) {
			if (info instanceof CreateMWUInfo) {
				CreateMWUInfo mwu = (CreateMWUInfo)info;
				if (union_span_begin == -1) {
					union_span_begin = mwu.begin;
					union_span_end = mwu.end;
					unionMWUs.add(mwu);
				} else if (mwu.begin < union_span_end) {
					union_span_end = Math.max(mwu.end, union_span_end);
					unionMWUs.add(mwu);
				} else {
					processIntersectingMWUs(unionMWUs, union_span_begin, union_span_end, createUnion);
					unionMWUs.clear();
					union_span_begin = mwu.begin;
					union_span_end = mwu.end;
					unionMWUs.add(mwu);
				}
			} else if (removeTokens && union_span_begin != -1 && !(info instanceof CreateBreakInfo)) {
			    int begin = info.getBegin();
			    if (begin != -1 && begin < union_span_end) {
			        for (int i=0; i<unionMWUs.size(); i++) {
			            CreateMWUInfo mwu = unionMWUs.get(i);
			            if (info.isCoveredByMWUToken(mwu)) {
			                info.markForDeletion(true);
			                break;	//found it
			            }
			        }
			    }
			}
		}
		processIntersectingMWUs(unionMWUs, union_span_begin, union_span_end, createUnion);
		unionMWUs.clear();
	}

	/**
	 * Clusters of fewer than two units are left untouched. With createUnion every unit in the
	 * cluster, including those just marked deleted, gets the union span; its gloss is replaced by
	 * a copy built from the old and new begin, because gloss offsets are read relative to begin,
	 * as covers and buildSet show.
	 */
	private void processIntersectingMWUs(ArrayList<CreateMWUInfo> unionMWUs, int union_begin, int union_end, boolean createUnion) {
		if (unionMWUs.size() < 2) return;

		removeCoveredMWUs(unionMWUs);

		if (!createUnion) return;

		for (CreateMWUInfo mwu : unionMWUs) {
			mwu.gloss = ((MWGloss)mwu.gloss).getCopyWithAdjustedOffsets(mwu.begin, union_begin);
			mwu.begin = union_begin;
			mwu.end = union_end;
		}
	}
   	
	/**
	 * Pairwise check in list order: a unit covering a later one marks that one, and a unit covered
	 * by a later one is marked and stops comparing. EQUAL and NOT_COVERED mark nothing, so two
	 * units with identical element sets both survive.
	 */
	private void removeCoveredMWUs(ArrayList<CreateMWUInfo> unionMWUs) {
		for (int i=0; i<unionMWUs.size(); i++) {
			CreateMWUInfo mwu = unionMWUs.get(i);
			if (!mwu.isMarkedForDeletion()) {
				for (int j=i+1; j<unionMWUs.size(); j++) {
					CreateMWUInfo mwu1 = unionMWUs.get(j);
					if (!mwu1.isMarkedForDeletion()) {
						CreateMWUInfo.Intersection covers = mwu.covers(mwu1);
						if (covers == CreateMWUInfo.Intersection.COVERS) {
							mwu1.markForDeletion(true);
						} else if (covers == CreateMWUInfo.Intersection.IS_COVERED) {
							mwu.markForDeletion(true);
							break;
						}
					}
				}
			}
		}
	}

	/**
	 * The position of input is saved before the bounded tokenizing and restored after it, so the
	 * caller sees input unmoved. On DLTException the stack trace is printed and null is returned,
	 * which the caller treats as a single span.
	 */
	private ArrayList<Token> tokenize(int begin, int end) {
		int idx;
		try {
			idx = input.getIndex();
			inputBounded.setBoundaries(begin, end);
			ArrayList<Token> tokens = this.tokenizer.tokenize(inputBounded);
			input.setIndex(idx);
			return tokens;
		} catch (DLTException e) {
			e.printStackTrace();
			return null;
		}
	}
   
	/* INTERFACE DEFS FOR AN INFO OBJECT (BOTH COMPOUND AND NON-COMPOUND OVERLAPPING)
	 * implementors of this interface should use a subclass of BufferedInfo
	 * (see below)
	 *
	 * The superclass manages priorities between infos with the same start:
	 *   0 = Break
	 *   1 = MWU
	 *   2 = else (e.g., stdInfo, punctinfo)
	 */
	public interface IBufferedInfo {
		/* the starting position of this referenced info   1st sort parameter */
		int getBegin();

		/* calls mwuParsingstream function */
		boolean callFunction(ParsingStream stream, int startOfLastMWFound);
		/* special call for "deleted" objects */
		void callDeleted(RepeatedWordsChecker stream);

		/* the Priority for this object.  0=break, 1=MWU, 2=else */
		int getPriority();

		/* marks this element for deletion */
		void markForDeletion(boolean delete);
		/**
		 * True once pruning has marked the entry; replay then drops it, reporting it first in
		 * style 2 when the downstream stream checks repeated words.
		 */
		boolean isMarkedForDeletion();
        /**
         * Only tokens and groups can be covered; the base class answers false.
         */
        boolean isCoveredByMWUToken(CreateMWUInfo mwuInfo);
		
		/* returns boundary of span_begin, if this info.span intersects it */
		int checkBoundaryBegin(int span_begin);
		/* returns boundary of span_end, if this info.span intersects it */
		int checkBoundaryEnd(int span_end);
	}
	
	/* Superclass of all buffered info.  
	 * The superclass manages priorities between infos with the same start:
	 */
	abstract static class BufferedInfo implements IBufferedInfo {
		/* Priorities for same begin nodes: */
		protected final static int PRIORITY_BREAK = 0;   // Breaks before
		protected final static int PRIORITY_MWU   = 1;   // MWUs before the rest
		/**
		 * Groups, forks, closes and route merges also use this priority, so they sort after breaks
		 * and units that share their begin.
		 */
		protected final static int PRIORITY_OTHER = 2;

		/**
		 * Stays false unless pruning marks the entry.
		 */
		private boolean markedForDeletion = false;

		public void markForDeletion(boolean delete) {
			markedForDeletion = delete;
		}
		public boolean isMarkedForDeletion() {
			return this.markedForDeletion;
		}
		/**
		 * Breaks, units and position-less events are never removed as covered tokens.
		 */
		public boolean isCoveredByMWUToken(CreateMWUInfo mwuInfo) {
			return false;
		}
	    /**
	     * -1 means the span edge does not fall inside this entry.
	     */
	    public int checkBoundaryBegin(int span_begin)	{return -1;}
	    public int checkBoundaryEnd(int span_end) 		{return -1;}
		/**
		 * Default report for a removed entry; tokens and groups override it to report their span
		 * instead.
		 */
		public void callDeleted(RepeatedWordsChecker stream) {
			stream.createDeletedBreak();
		}
	}
	
	/* A NON-compound info object which has a begin and an end
	 */
	abstract static class BoundedInfo extends BufferedInfo {
		/* the starting position of this info */
		protected int begin;
		/* the ending position of this info */
		protected int end;
		
		public int getBegin() {
			return begin;
		}
		public int getEnd() {
			return end;
		}
		/**
		 * Groups, standard, unknown and punctuation tokens share this priority, and only units
		 * override it.
		 */
		public int getPriority() {
			return BufferedInfo.PRIORITY_OTHER;
		}
	}


	/* Only the GroupInfo has "Deep Comparison" for this span coverage method
	 * so that even "forks" are counted
	 * (Nested group Infos are not an issue here.)
	 */
	public final static class GroupInfo extends BoundedInfo {
		/**
		 * Starts with the group's StartGroupInfo and then holds every event recorded while the
		 * group was open, including the final close.
		 */
		private final List<IBufferedInfo> elements = new LinkedList<IBufferedInfo>();

		/**
		 * The group takes its span, and so its sort position, from the start event.
		 */
		public GroupInfo(StartGroupInfo startGroup) {
			this.begin = startGroup.begin;
			this.end = startGroup.end;
			elements.add(startGroup);
		}

		public void addElement(IBufferedInfo element) {
			elements.add(element);
		}
		
		/**
		 * Deleted elements are skipped but left in the list, and each element called is removed.
		 * If one refuses, false goes back up so the group stays buffered, and a later replay
		 * resumes at the refused element.
		 */
		public boolean callFunction(ParsingStream stream, int startOfLastMWFound) {
			Iterator<IBufferedInfo> itr = elements.iterator();
			while(itr.hasNext()) {
				IBufferedInfo info = itr.next();
				if (info.isMarkedForDeletion()) continue;
	      
				boolean wasCalled = info.callFunction(stream, startOfLastMWFound);
				if (!wasCalled) return false;
				itr.remove();
			}
			return true;
		}

		/**
		 * The whole group span is reported as one deleted token.
		 */
		public void callDeleted(RepeatedWordsChecker stream) {
			stream.createDeletedToken(this.begin, this.end);
		}

        /* This object does a deep comparison */
        public boolean isCoveredByMWUToken(CreateMWUInfo mwuInfo) {
            // Tokens up to the first AddToForkInfo are tested, and each covered one is marked. If
            // any was covered, every non-token element is marked, along with every token after
            // that AddToForkInfo. Example: [Start, a, b, AddToFork, c, Close] with a and b covered
            // marks all six and returns true. If b is not covered, the same marks are made, b
            // excepted, but false is returned and the group itself stays.
            int idx = 0;
	        int firstAddToFork = -1;
	        boolean aTokenCovered = false;
	        boolean aTokenNotCovered = false;
	        for (IBufferedInfo info : elements) {
	            if (info instanceof TokenInfo) {
    	            if (info.isCoveredByMWUToken(mwuInfo)) {
	                    aTokenCovered = true;
	                    info.markForDeletion(true);
	                } else {
	                    aTokenNotCovered = true;
	                }
	            } else if (firstAddToFork < 0 && info instanceof AddToForkInfo) {
	                firstAddToFork = idx;
	                break;
	            }
	            idx++;
	        }
	                                
	        if (aTokenCovered) {
	            idx = 0;
    	        for (IBufferedInfo info : elements) {
    	            if (info instanceof TokenInfo) {
	                    if (firstAddToFork != -1 && idx > firstAddToFork) {
	                        info.markForDeletion(true);
	                    }
    	            } else {
    	                info.markForDeletion(true);
    	            }
    	            idx++;
    	        }
	        }
	        if (aTokenNotCovered)
               return false;
               
            return true;
        }
              
        
        /* DOES a FUNKY SHALLOW "OVERLAP COMPARISON" */
        public int longestOnlyBeginCompare(CreateMWUInfo mwuInfo) {
            // Never returns 0, so the group sorts after a unit that begins at or before its begin
            // or inside its span. Example: group 10-20 gives 1 for units at 5, 10 or 15 and -1 for
            // a unit at 20.
            if (mwuInfo.begin <= this.begin)  return 1;
            else if (mwuInfo.begin > this.begin && mwuInfo.begin < this.end) return 1;
            return -1;
        }
        
        /**
         * Returns the first answer other than -1 in element order; only token elements can give
         * one.
         */
        public int checkBoundaryBegin(int span_begin) {
            for (IBufferedInfo info:elements) {
                int val = info.checkBoundaryBegin(span_begin);
                if (val != -1) return val;
            }
            return -1;
        }
        public int checkBoundaryEnd(int span_end) {
            for (IBufferedInfo info:elements) {
                int val = info.checkBoundaryEnd(span_end);
                if (val != -1) return val;
            }
            return -1;
        }
	}
	
	/**
	 * type is passed unchanged to the downstream startGroup on replay.
	 */
	public final static class StartGroupInfo extends BoundedInfo {
		int type;
		public StartGroupInfo(int begin, int end, int type) {
			this.begin	= begin;
			this.end  = end;
			this.type = type;
		}
		/**
		 * Refuses when the group would end past the cutoff start, holding the group and everything
		 * after it for a later replay.
		 */
		public boolean callFunction(ParsingStream stream, int startOfLastMWFound) {
	        if (startOfLastMWFound != -1 && this.end > startOfLastMWFound) {
                return false;
	        } 
			stream.startGroup(begin, end, type);
			return true;
		}
	}

	/**
	 * gloss is always cast to MWGloss by the overlap code, so units reaching the style 2, 4 or 5
	 * pruning need multi-word glosses.
	 */
	final static class CreateMWUInfo extends BoundedInfo {
		int p;
		Gloss gloss;
		public enum Intersection { NOT_COVERED, IS_COVERED, COVERS, EQUAL; };
		
		public CreateMWUInfo(int p, int begin, int end, Gloss gloss) {
			this.p		 = p;
			this.begin = begin;
			this.end	 = end;
			this.gloss = gloss;
		}
		
		/**
		 * Extents run from each unit's first start offset to its last end offset, both made
		 * absolute by adding begin. If one extent nests in the other, the absolute element sets
		 * decide: equal, superset or subset. Example: this at 0 with elements (0,3),(4,8),(9,12)
		 * against one at 4 with the element (0,4), absolute 4-8, gives COVERS. Extents that do not
		 * nest, or element sets that are not subsets, give NOT_COVERED.
		 */
		public Intersection covers(CreateMWUInfo mwu1) {
		    // does this token cover mwu1?

			int start1, start2, end1, end2;
			int[] start_offsets1 = ((MWGloss)this.gloss).getStartOffsets();
			int[] end_offsets1 = ((MWGloss)this.gloss).getEndOffsets();
			MWGloss gloss2 = (MWGloss)mwu1.gloss;
			int[] start_offsets2 = gloss2.getStartOffsets();
			int[] end_offsets2 = gloss2.getEndOffsets();
			start1 = this.begin + start_offsets1[0];
			start2 = mwu1.begin + start_offsets2[0];
			end1 = this.begin + end_offsets1[end_offsets1.length - 1];
			end2 = mwu1.begin + end_offsets2[end_offsets2.length - 1];
		
			if ((start2 >= start1 && end2 <= end1) || (start1 >= start2 && end1 <= end2)) {
			    Set<HashableIntPair> set1 = buildSet(this.begin, (MWGloss)this.gloss);
			    Set<HashableIntPair> set2 = buildSet(mwu1.begin, gloss2);
			    if (set1.equals(set2)) return Intersection.EQUAL;
			        
			    if (set1.containsAll(set2)) return Intersection.COVERS;
			     
			    if (set2.containsAll(set1)) return Intersection.IS_COVERED;
			}
			return Intersection.NOT_COVERED;
		}      
      
		/**
		 * Streams that cannot take units get nothing, but true is still returned so the entry
		 * leaves the buffer.
		 */
		public boolean callFunction(ParsingStream stream, int startOfLastMWFound) {
			if (stream instanceof MWUParsingStream) {
				if (startOfLastMWFound != -1 && this.end > startOfLastMWFound) return false;
	
				((MWUParsingStream)stream).createMWU(p, begin, end, gloss);
			}
			return true;
		}
		public Gloss getGloss() {
			return gloss;
		}

		/**
		 * Builds absolute (start, end) pairs per element; start and end arrays are read in step,
		 * so they must be the same length.
		 */
		private static Set<HashableIntPair> buildSet(int span_start, MWGloss mwGloss) {
		    Set<HashableIntPair> set = new HashSet<HashableIntPair>();
			int[] start_offsets = mwGloss.getStartOffsets();
			int[] end_offsets = mwGloss.getEndOffsets();
			for (int i=0; i<start_offsets.length; i++) {
			    HashableIntPair pair = new HashableIntPair(span_start + start_offsets[i], span_start + end_offsets[i]);
			    set.add(pair);
			}
			return set;
		}
		
		public int getPriority() {
			return BufferedInfo.PRIORITY_MWU;
		}
	}
	
	abstract static class TokenInfo extends BoundedInfo {

	    /**
	     * Tokens outside the unit's extent are rejected at once. Elements that touch, one starting
	     * where the previous ended, join one run, so a token spanning them counts as covered.
	     * Example: elements (0,3),(3,6) at begin 0 cover token 1-5, while (0,3),(4,6) do not cover
	     * token 2-5.
	     */
	    public boolean isCoveredByMWUToken(CreateMWUInfo mwuInfo) {
			int mw_element_start = -1;
			int mw_element_end = -1;
			MWGloss mwuGloss = (MWGloss)mwuInfo.gloss;
			int[] start_offsets = mwuGloss.getStartOffsets();
			int[] end_offsets = mwuGloss.getEndOffsets();
			if (begin < mwuInfo.begin + start_offsets[0] || end > mwuInfo.begin + end_offsets[end_offsets.length-1]) return false;
			for(int i=0; i< start_offsets.length; i++) {
				int temp_mw_start = start_offsets[i] + mwuInfo.begin;
				if (temp_mw_start != mw_element_end) mw_element_start = temp_mw_start;
				mw_element_end = end_offsets[i] + mwuInfo.begin;
				if (begin < mw_element_start || end > mw_element_end) continue;
				else return true;
			}
			return false;
		}	    
        
		/**
		 * Returns this token's begin when span_begin falls in [begin, end): token 5-9 gives 5 for
		 * 7 and -1 for 9.
		 */
		public int checkBoundaryBegin(int span_begin) {
			if (span_begin >= begin && span_begin < end) return begin;
			return -1;
		}
		/**
		 * Returns this token's end when span_end falls in (begin, end]: token 5-9 gives 9 for 9
		 * and -1 for 5.
		 */
		public int checkBoundaryEnd(int span_end) {
			if (span_end <= end && span_end > begin) return end;
			return -1;
		}
	}

	public final static class CreateStdInfo extends TokenInfo {
		int p;
		GlossCollection gc;
		public CreateStdInfo(int p, int begin, int end, GlossCollection gc) {
			this.p = p;
			this.begin = begin;
			this.end = end;
			this.gc = gc;
		}
		/**
		 * Refuses when the token ends past the cutoff start, leaving it buffered for a later
		 * replay.
		 */
		public boolean callFunction(ParsingStream stream, int startOfLastMWFound) {
	        if (startOfLastMWFound != -1 && this.end > startOfLastMWFound) {
               return false;
	        } 
			stream.createStd(p, begin, end, gc);
			return true;
		}
		public void callDeleted(RepeatedWordsChecker stream) {
		    stream.createDeletedToken(this.begin, this.end);
		}
	}
	
	public final static class CreateUnknownInfo extends TokenInfo {
		int p;
		int wclass;
		public CreateUnknownInfo(int p, int begin, int end, int wclass) {
			this.p = p;
			this.begin = begin;
			this.end = end;
			this.wclass = wclass;
		}
		public boolean callFunction(ParsingStream stream, int startOfLastMWFound) {
	        if (startOfLastMWFound != -1 && this.end > startOfLastMWFound) {
               return false;
	        } 
			stream.createUnknown(p, begin, end, wclass);
			return true;
		}
		/**
		 * Deleted unknown words are reported by span, like standard words.
		 */
		public void callDeleted(RepeatedWordsChecker stream) {
		    stream.createDeletedToken(this.begin, this.end);
		}
	}

	/**
	 * No callDeleted override here, so a removed punctuation entry is reported as a deleted break.
	 */
	final static class CreatePunctInfo extends TokenInfo {
		int p;
		int flags;
		public CreatePunctInfo(int p, int begin, int end, int flags) {
			this.p = p;
			this.begin = begin;
			this.end = end;
			this.flags = flags;
		}
		public boolean callFunction(ParsingStream stream, int startOfLastMWFound) {
	        if (startOfLastMWFound != -1 && this.end > startOfLastMWFound) {
               return false;
	        } 
			stream.createPunctuation(p, begin, end, flags);
			return true;
		}
	}

	/**
	 * Breaks never refuse during replay, and the pruning sweep never marks them.
	 */
	final static class CreateBreakInfo extends BufferedInfo {
		int p;
		int pos;
		int bType;
		public CreateBreakInfo(int p, int pos, int bType) {
			this.p 	 = p;
			this.pos   = pos;
			this.bType = bType;
		}
		/**
		 * Breaks are never held back by the cutoff offset.
		 */
		public boolean callFunction(ParsingStream stream, int startOfLastMWFound) {
			stream.createBreakpoint(p, pos, bType);
			return true;
		}
		public int getBegin() {
			return pos;
		}
		public int getPriority() {
			return BufferedInfo.PRIORITY_BREAK;
		}
	}
	
	/**
	 * Position-less events like this one carry only the group number needed for replay.
	 */
	public final static class CloseGroupInfo extends BufferedInfo {
		int decompGroupN;
		public CloseGroupInfo(int decompGroupN) {
			this.decompGroupN = decompGroupN;
		}		
		public boolean callFunction(ParsingStream stream, int startOfLastMWFound) {
			stream.closeGroup(decompGroupN);
			return true;
		}
		/**
		 * A begin of -1 sorts these entries ahead of every positioned entry when the buffer is
		 * sorted, and the pruning sweep skips them.
		 */
		public int getBegin() {
			return -1;
		}
		public int getPriority() {
			return BufferedInfo.PRIORITY_OTHER;
		}

	}

	public final static class ForkInfo extends BufferedInfo {
		public boolean callFunction(ParsingStream stream, int startOfLastMWFound) {
			stream.fork();
			return true;
		}
		public int getBegin() {
			return -1;
		}
		public int getPriority() {
			return BufferedInfo.PRIORITY_OTHER;
		}
	}

	public final static class AddToForkInfo extends BufferedInfo {
		public boolean callFunction(ParsingStream stream, int startOfLastMWFound) {
			stream.addToFork();
			return true;
		}
		public int getBegin() {
			return -1;
		}
		public int getPriority() {
			return BufferedInfo.PRIORITY_OTHER;
		}
	}

	public final static class MergeRoutesInfo extends BufferedInfo {
		int num_routes;
		public MergeRoutesInfo(int num_routes) {
			this.num_routes = num_routes;
		}
		public boolean callFunction(ParsingStream stream, int startOfLastMWFound) {
			stream.mergeRoutes(num_routes);
			return true;
		}
		public int getBegin() {
			return -1;
		}
		public int getPriority() {
			return BufferedInfo.PRIORITY_OTHER;
		}
	}

	/**
	 * Sorts by begin, then priority. Example: a break, a unit and a standard word all at 10 come
	 * out in that order.
	 */
	private final static Comparator<IBufferedInfo> byIndexComparator = new Comparator<IBufferedInfo>() {
		public int compare(IBufferedInfo info1, IBufferedInfo info2) {
			int res = info1.getBegin() - info2.getBegin();
			if (res == 0) res = info1.getPriority() - info2.getPriority();
			return res;
		}
	};

	/**
	 * Group-against-unit pairs use longestOnlyBeginCompare, which never yields 0, so priority
	 * breaks ties only for other pairs. Example: group 10-20 and unit 15-25 order the unit first,
	 * so the unit is already in its cluster when the sweep reaches the group.
	 */
	private final static Comparator<IBufferedInfo> longestOnlyComparator = new Comparator<IBufferedInfo>() {
		public int compare(IBufferedInfo info1, IBufferedInfo info2) {
			int res = info1.getBegin() - info2.getBegin();
			if (info1 instanceof GroupInfo && info2 instanceof CreateMWUInfo) {
			    res = ((GroupInfo)info1).longestOnlyBeginCompare((CreateMWUInfo)info2);
            }
            else if (info2 instanceof GroupInfo && info1 instanceof CreateMWUInfo) {
                res = -((GroupInfo)info2).longestOnlyBeginCompare((CreateMWUInfo)info1);
            }
            if (res == 0) res = info1.getPriority() - info2.getPriority();
			return res;
		}
	};

}
