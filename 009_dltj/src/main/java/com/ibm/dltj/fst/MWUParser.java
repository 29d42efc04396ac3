package com.ibm.dltj.fst;

import com.ibm.dltj.Gloss;
import com.ibm.dltj.GlossCollection;
import com.ibm.dltj.UniLexAnalyzer;
import com.ibm.dltj.gloss.LemmaGenerator;
import com.ibm.dltj.gloss.MWEntryLemmaGloss;
import com.ibm.dltj.gloss.MWGloss;
import com.ibm.dltj.gloss.MWValidationGloss;
import com.ibm.dltj.parser.MWUParsingStream;
import com.ibm.dltj.util.LowercasingCharacterIterator;
import com.ibm.dltj.util.Utils;

import java.text.CharacterIterator;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

/**
 * Multi-word unit (MWU) parser. All tokens are passed on to the downstream parsing stream, either
 * directly or through a shared buffer, and the MWUs found in the dictionary are reported through
 * createMWU.
 */
public class MWUParser implements MWUParsingStream {

	/*
	 * package level fields
	 */
	final MWUDictionaryImpl dict;

	final boolean isLowerCase;

	private CharacterIterator input;

	private final MWUParsingStream parsingStream;

	/**
	 * Status variables to identify if word is apostrophed.
	 */
	private boolean isApostrophedWord = false;

	private int compound_group_start = -1;

	private int compound_group_end = -1;

	/**
	 * Start offsets of pieces collected for a compound or apostrophed word, kept parallel to
	 * compoundEnds.
	 */
	private final ArrayList compoundStarts = new ArrayList();

	private final ArrayList compoundEnds = new ArrayList();

	/**
	 * Constants for different kinds of apostrophes.
	 */
	private static final int APOSTROPHE = 0x0027;

	private static final int RIGHT_QUOT_MARK = 0x2019;

	/**
	 * Variable to identify if a compound group is opened.
	 */
	private int compoundGroupOpened = 0;

	/**
	 * Flag if compounds have to be treated as one.
	 */
	private boolean treatCompoundsAsGermanOnes = false;

	static String getCopyright() {
		return "\n\n(C) Copyright Example Vendor Ltd. 2003, 2008.\n\n";
	}

	/**
	 * Main constructor.
	 * 
	 * @param dictionary the source dictionary, if a generic one is passed, this constructor may
	 *        throw a ClassCastException
	 * @param parsingStream the downstream stream that receives all calls
	 * @param locale the locale, ignored for the time being
	 */
	public MWUParser(MWUDictionary dictionary, MWUParsingStream parsingStream, String locale,
			boolean isLowerCase, boolean treatCompoundsAsGermanOnes,
			MWUParserSharedParams mwuSharedParams) {

		// cast to check if the dictionary is of the implied subtype
		dict = (MWUDictionaryImpl) dictionary;
		this.parsingStream = parsingStream;
		this.isLowerCase = isLowerCase;

		// init
		query_holder = new PerfectWordHash.Query();
		this.treatCompoundsAsGermanOnes = treatCompoundsAsGermanOnes;
		this.mwuSharedParams = mwuSharedParams;
		/*
		 * Setting maxMWULength to the longest of parsers if that value is bigger then the previous
		 * values of MWU parsers.
		 */
		int temp_max = dict.getMaxMWULength();
		// The shared limit only grows. Every parser sharing the params uses the longest MWU of all
		// their dictionaries.
		if (temp_max > this.mwuSharedParams.maxMWULength)
			this.mwuSharedParams.maxMWULength = temp_max;
	}

	public void setSpanFlag(int spanFlag) {
		mwSpanFlag = spanFlag;
	}

	private int mwSpanFlag = 1;

	public void setMWOutputStyle(int mwOutputStyle) {
		this.mwOutputStyle = mwOutputStyle;
	}

	private int mwOutputStyle = 4;

	public void addToFork() {
		if (mwOutputStyle == 1 || parsingStream instanceof MWUParser)
			parsingStream.addToFork();
		else {
			mwuSharedParams.buffer.add(new BufferedInfo(BufferedInfo.ADD_TO_FORK, null));
		}
	}

	public void close() {
		// Standing results are flushed before downstream is closed.
		processResults(parsingStream, true);
		processReset();
		parsingStream.close();
	}

	public void closeGroup(int parentId) {
		if (compoundGroupOpened > 0) {
			compoundGroupOpened--;
			// Only the outermost close ends a compound. A close with no open group is ignored by
			// the counter.
			if (compoundGroupOpened == 0) {
				processEndOfCompound();
			}
		}
		if (mwOutputStyle == 1 || parsingStream instanceof MWUParser)
			parsingStream.closeGroup(parentId);
		else {
			ArrayList obj = new ArrayList(1);
			obj.add(Integer.valueOf(parentId));
			mwuSharedParams.buffer.add(new BufferedInfo(BufferedInfo.CLOSE_GROUP, obj));
		}
	}

	public void createBreakpoint(int offset, int category, int style) {
		// the span flag decides which breakpoint style ends the pending MWUs
		if (mwSpanFlag == 1) {
			if (style == 2) {
				processResults(parsingStream, true);
				processReset();
			}
		} else if (mwSpanFlag == 2) {
			if (style == 1) {
				processResults(parsingStream, true);
				processReset();
			}
		}

		if (mwOutputStyle == 1 || parsingStream instanceof MWUParser)
			parsingStream.createBreakpoint(offset, category, style);
		else {
			ArrayList obj = new ArrayList(3);
			obj.add(Integer.valueOf(offset));
			obj.add(Integer.valueOf(category));
			obj.add(Integer.valueOf(style));
			mwuSharedParams.buffer.add(new BufferedInfo(BufferedInfo.CREATE_BREAK, obj));
		}
	}

	public void createPunctuation(int docId, int start, int end, int punctuationType) {
		// an apostrophe completes a pending apostrophed word
		if (isApostrophedWord && end - start == 1) {
			// The shared iterator's position is restored after peeking.
			int originalIndex = input.getIndex();

			char tempChar = input.setIndex(start);

			if (tempChar == APOSTROPHE || tempChar == RIGHT_QUOT_MARK) {
				compoundStarts.add(start);
				compoundEnds.add(end);
				processEndOfCompound();
				isApostrophedWord = false;
			}

			input.setIndex(originalIndex);
		} else if (compoundGroupOpened <= 0)
			// no reactions if we are inside a tokenizer group
			processEntry(input, start, end, false);

		if (mwOutputStyle == 1 || parsingStream instanceof MWUParser)
			parsingStream.createPunctuation(docId, start, end, punctuationType);
		else {
			ArrayList obj = new ArrayList(4);
			obj.add(Integer.valueOf(docId));
			obj.add(Integer.valueOf(start));
			obj.add(Integer.valueOf(end));
			obj.add(Integer.valueOf(punctuationType));
			mwuSharedParams.buffer.add(new BufferedInfo(BufferedInfo.CREATE_PUNCT, obj));
		}
	}

	public void createStd(int docId, int start, int end, GlossCollection glosses) {
		// Inside a tokenizer group, tokens are only collected for the compound lookup at group
		// close. In German mode they are not collected at all, since the whole group span is
		// looked up.
		if (compoundGroupOpened > 0) {
			if (treatCompoundsAsGermanOnes == false) {
				compoundStarts.add(start);
				compoundEnds.add(end);
			}
		} else {
			// The word after an apostrophed word joins it, and all spans of the pair are looked
			// up.
			if (isApostrophedWord) {
				compoundStarts.add(start);
				compoundEnds.add(end);
				processEndOfCompound();
				isApostrophedWord = false;
			} else {
				if (treatCompoundsAsGermanOnes == false) {
					int originalIndex = input.getIndex();
					// A word that ends with an apostrophe, or is directly followed by one, is held
					// instead of looked up alone.
					char tempChar_pred = input.setIndex(end - 1);
					char tempChar = input.setIndex(end);

					if (tempChar_pred == APOSTROPHE || tempChar_pred == RIGHT_QUOT_MARK
							|| tempChar == APOSTROPHE || tempChar == RIGHT_QUOT_MARK) {
						isApostrophedWord = true;
						compoundStarts.add(start);
						compoundEnds.add(end);
					}
					input.setIndex(originalIndex);
				}
				if (isApostrophedWord == false)
					processEntry(input, start, end, false);
			}
		}
		// Output style 1 or a downstream MWUParser gets calls directly. Otherwise calls go to the
		// shared buffer, so MWUs can be placed before the tokens they cover.
		if (mwOutputStyle == 1 || parsingStream instanceof MWUParser)
			parsingStream.createStd(docId, start, end, glosses);
		else {
			ArrayList obj = new ArrayList(4);
			obj.add(Integer.valueOf(docId));
			obj.add(Integer.valueOf(start));
			obj.add(Integer.valueOf(end));
			obj.add(glosses);
			mwuSharedParams.buffer.add(new BufferedInfo(BufferedInfo.CREATE_STD, obj));
		}
	}

	public void createUnknown(int docId, int start, int end, int userUnknownCategory) {
		if (compoundGroupOpened > 0) {
			if (treatCompoundsAsGermanOnes == false) {
				compoundStarts.add(start);
				compoundEnds.add(end);
			}
		} else {
			if (isApostrophedWord) {
				compoundStarts.add(start);
				compoundEnds.add(end);
				processEndOfCompound();
				isApostrophedWord = false;
			} else {
				if (treatCompoundsAsGermanOnes == false) {
					int originalIndex = input.getIndex();
					char tempChar_pred = input.setIndex(end - 1);
					char tempChar = input.setIndex(end);

					if (tempChar_pred == APOSTROPHE || tempChar_pred == RIGHT_QUOT_MARK
							|| tempChar == APOSTROPHE || tempChar == RIGHT_QUOT_MARK) {
						isApostrophedWord = true;
						compoundStarts.add(start);
						compoundEnds.add(end);
					}
					input.setIndex(originalIndex);
				}
				if (isApostrophedWord == false)
					processEntry(input, start, end, false);
			}
		}

		if (mwOutputStyle == 1 || parsingStream instanceof MWUParser)
			parsingStream.createUnknown(docId, start, end, userUnknownCategory);

		else {
			ArrayList obj = new ArrayList(4);
			obj.add(Integer.valueOf(docId));
			obj.add(Integer.valueOf(start));
			obj.add(Integer.valueOf(end));
			obj.add(Integer.valueOf(userUnknownCategory));
			mwuSharedParams.buffer.add(new BufferedInfo(BufferedInfo.CREATE_UNKNOWN, obj));
		}
	}

	public void fork() {
		if (mwOutputStyle == 1 || parsingStream instanceof MWUParser)
			parsingStream.fork();
		else {
			mwuSharedParams.buffer.add(new BufferedInfo(BufferedInfo.FORK, null));
		}
	}

	public void mergeRoutes(int userData) {
		if (mwOutputStyle == 1 || parsingStream instanceof MWUParser)
			parsingStream.mergeRoutes(userData);
		else {
			ArrayList obj = new ArrayList(1);
			obj.add(Integer.valueOf(userData));
			mwuSharedParams.buffer.add(new BufferedInfo(BufferedInfo.MERGE_ROUTES, obj));
		}
	}

	public void reset(UniLexAnalyzer uniLexA) {
		// Lowercasing wraps the source, so dictionary lookups see lowercase text.
		if (isLowerCase == true)
			this.input = new LowercasingCharacterIterator(uniLexA.getSourceText());
		else
			this.input = uniLexA.getSourceText();

		// reset system
		compoundGroupOpened = 0;
		isApostrophedWord = false;
		compound_group_start = -1;
		compound_group_end = -1;
		compoundStarts.clear();
		compoundEnds.clear();

		// All state is cleared before downstream reset, so nothing from the previous text is
		// reported.
		processReset();
		// pass on the call
		parsingStream.reset(uniLexA);
	}

	public int startGroup(int offset, int category, int style) {
		// Only the outermost group records the span used in German mode. The category argument is
		// stored as the group end.
		if (compoundGroupOpened == 0) {
			compound_group_start = offset;
			compound_group_end = category;
		}
		compoundGroupOpened++;

		if (mwOutputStyle == 1 || parsingStream instanceof MWUParser)
			return parsingStream.startGroup(offset, category, style);
		else {
			ArrayList obj = new ArrayList(3);
			obj.add(Integer.valueOf(offset));
			obj.add(Integer.valueOf(category));
			obj.add(Integer.valueOf(style));
			mwuSharedParams.buffer.add(new BufferedInfo(BufferedInfo.START_GROUP, obj));
			// The downstream startGroup has not run yet, so its result is not available.
			return 0;
		}
	}

	/**
	 * Looks up every contiguous span of the collected pieces, longest first for each start. Three
	 * pieces give the spans 0-2, 0-1, 0-0, 1-2, 1-1 and 2-2, six lookups in all. In German mode
	 * there is a single lookup over the whole group span.
	 */
	private void processEndOfCompound() {
		int startIdx;
		int endIdx;

		int wordListSize = compoundStarts.size();

		if (treatCompoundsAsGermanOnes == false) {
			for (int i = 0; i < wordListSize; i++) {
				startIdx = (Integer) compoundStarts.get(i);
				for (int j = wordListSize - 1; j >= i; j--) {
					endIdx = (Integer) compoundEnds.get(j);
					processEntry(input, startIdx, endIdx, true);
				}
			}
		} else {
			processEntry(input, compound_group_start, compound_group_end, true);
		}

		// proceed by processing non-zero states
		MWState cur_state = states.next;
		MWState prev_state = states;

		// Compound lookups skip processMiss, so misses are charged here once. States touched by
		// the compound skip that first charge.
		while (cur_state != null)
			cur_state = (prev_state = cur_state.processMissAfterCompound(prev_state, cur_state)).next;

		compoundStarts.clear();
		compoundEnds.clear();
		compound_group_start = -1;
		compound_group_end = -1;
	}

	public void createMWU(int docId, int start, int end, Gloss matchedGloss) {
		parsingStream.createMWU(docId, start, end, matchedGloss);
	}

	// process a single entry against all standing states
	private void processEntry(CharacterIterator input, int offset, int category, boolean isCompound) {
		// Standing states must be read in list order. processTransition inserts each new successor
		// directly after the state that made it, so the first standing state is taken before the
		// root's further alternatives are inserted, and new states are never probed with the entry
		// that created them. The value processMiss returns becomes the predecessor for the next
		// standing state, and a dropped state is unlinked through it.
		input.setIndex(offset);
		// The length is category - offset, because callers pass the token's end offset as
		// category. The query yields alternatives chained through next.
		PerfectWordHash.Query query = dict.entries.performQuery(query_holder, input, category - offset);
		assert states.node == dict.net.first_base();
		// fetch the start position of the MWU
		states.start_mwu = offset;
		// fetch the root state
		MWState initial_state = states;
		// scroll to the initial transition
		PerfectWordHash.Query cur_query = query;
		// process transitions
		MWState prev_state = initial_state.processTransition(cur_query, offset, category,
				isCompound);
		// the first standing state that existed before this entry
		MWState cur_state = prev_state.next;
		// process the remaining query alternatives on the root state
		while (cur_query.next != null) {
			// fetch the next query item
			cur_query = cur_query.next;
			// process the state
			initial_state.processTransition(cur_query, offset, category, isCompound);
		}
		// continue to probe the standing states
		while (cur_state != null) {
			// scroll back to the initial transition
			cur_query = query;
			// reset the variable for the next query
			MWState next_state;
			// process transitions
			// note: next_state will be used when processing misses
			next_state = cur_state.processTransition(cur_query, offset, category, isCompound);
			// remember the following standing state
			MWState following_state = next_state.next;
			// process the remaining query alternatives
			while (cur_query.next != null) {
				// fetch the next query item
				cur_query = cur_query.next;
				// process the state
				MWState alt_state = cur_state.processTransition(cur_query, offset, category, isCompound);
				// the first successor made stays directly before the following standing state
				if (next_state == cur_state)
					next_state = alt_state;
			}
			// proceed by processing non-zero states
			// we shouldn't do so when checking within a compound
			if (isCompound == false)
				prev_state = cur_state.processMiss(prev_state, next_state);
			// take the next state and proceed with it
			cur_state = following_state;
		}
		// if there are results, process them, but do not reset
		if (res_list != null)
			processResults(parsingStream, false);
	}

	private void processReset() {
		res_list = null;
		states = new MWState();
	}

	// process all active results and delete them
	private void processResults(MWUParsingStream mwStream, boolean isFinished) {
		// When finished, every standing state that can end an MWU becomes a result. Otherwise only
		// states dropped by misses are reported, and standing states keep going.
		if (isFinished == true) {
			// proceed by processing non-zero states
			MWState cur_state = states.next, next_state;
			while (cur_state != null) {
				next_state = cur_state.next;
				// move to result list if it is finished
				cur_state.moveToResList();
				// take the next state and proceed with the next related element
				cur_state = next_state;
			}
		}
		// an extra hash set is used to eliminate unwanted states
		HashSet en_entries = new HashSet();
		// we fill in the hash set. these are the states that *may* appear in the final result list
		MWState cur_state = res_list;
		while (cur_state != null) {
			en_entries.add(cur_state);
			cur_state = cur_state.next;
		}

		int last_end = -1;
		// now put everything into the external structure
		cur_state = res_list;
		while (cur_state != null) {
			if (en_entries.contains(cur_state) == true) {
				// peek for the encapsulated gloss
				Gloss gloss = ((GlossCollection) dict.glosses
						.getGlossByIdx(dict.net.transitionValue(cur_state.node, 3))).getFirst()
						.getGloss();
				// check if this entry does not violate separation constraints
				if (checkConstraints(cur_state, gloss) == true) {
					// remove smaller entries
					removeSmallerMWUs(en_entries, cur_state, gloss);
					// create all necessary offset arrays
					int len = 0;
					int base = -1;

					MWState s = cur_state;
					int prev_base = -1;

					// compute the length
					// in the meantime, record the upper-level
					while (s != states) {
						len++;
						if (s.parent == states)
							prev_base = s.start;
						// len counts words, and prev_base ends as the start of the first word, the
						// one whose parent is the root.
						s = s.parent;
					}
					// the start of the first word of the MWU
					base = prev_base;
					int[] startOffsets = new int[len];
					int[] endOffsets = new int[len];
					// walk again and fill the array in, relative to the base
					s = cur_state;
					while (s != states) {
						len--;
						// Offsets are relative to the first word. Words at 10-14 and 15-20 give
						// base 10, starts {0,5} and ends {4,10}, and the MWU runs from 10 to 20.
						prev_base = s.start - base;
						startOffsets[len] = prev_base;
						prev_base = s.end - base;
						endOffsets[len] = prev_base;
						s = s.parent;
					}
					if (mwOutputStyle == 1) {
						mwStream.createMWU(1, base, endOffsets[endOffsets.length - 1]
								+ base, getMWGloss(startOffsets, endOffsets, cur_state, gloss));
					} else {
						Gloss g = getMWGloss(startOffsets, endOffsets, cur_state, gloss);
						// Buffered entries ending at or before this MWU's start are flushed, and
						// later ones wait because a following MWU may still cover them.
						last_end = base;
						removeCoveredFunctions(startOffsets, endOffsets, base, g,
								mwOutputStyle == 2);
					}
				}
			}
			cur_state = cur_state.next;
		}
		// -1 flushes everything. Nothing is buffered when the output goes straight downstream.
		if (mwOutputStyle != 1 && !(mwStream instanceof MWUParser)
				&& (isFinished || last_end != -1))
			callBufferedFunctions(isFinished ? -1 : last_end);

		// reset the buffer
		res_list = null;
	}

	/**
	 * Inserts a CREATE_MW entry once, in front of the first buffered token or group it covers.
	 * When removeCoveredInstances is set (style 2), covered entries are taken out of the buffer,
	 * and so are fork, route and group-closing entries inside a matched group.
	 */
	private void removeCoveredFunctions(int[] startOffsets, int[] endOffsets, int base, Gloss g,
			boolean removeCoveredInstances) {

		boolean mweAdd = false;
		boolean forkOpen = false;

		ArrayList arguments = new ArrayList(4);
		arguments.add(Integer.valueOf(1));
		arguments.add(Integer.valueOf(base));
		int endBase = endOffsets[endOffsets.length - 1] + base;
		arguments.add(Integer.valueOf(endBase));
		arguments.add(g);

		for (int outerLoop = 0; outerLoop < mwuSharedParams.buffer.size(); outerLoop++) {
			BufferedInfo actual = (BufferedInfo) mwuSharedParams.buffer.get(outerLoop);
			switch (actual.type) {
				case (BufferedInfo.CREATE_STD):
				case (BufferedInfo.CREATE_UNKNOWN):
				case (BufferedInfo.CREATE_PUNCT): {
					int startNew = (Integer) actual.arguments.get(1);
					int endNew = (Integer) actual.arguments.get(2);
					for (int i = 0; i < startOffsets.length; i++) {
						// A token counts as covered when it lies inside any single word of the
						// MWU.
						if (startNew >= startOffsets[i] + base && endNew <= endOffsets[i] + base) {
							if (removeCoveredInstances)
								mwuSharedParams.buffer.remove(outerLoop);
							// Add inner type in front of covered entry
							if (!mweAdd) {
								mwuSharedParams.buffer
										.add(outerLoop, new BufferedInfo(BufferedInfo.CREATE_MW,
												arguments));
								mweAdd = true;
							}
							// remove the covered entry
							if (removeCoveredInstances)
								outerLoop--;
							break;
						}
					}
					break;
				}
				case (BufferedInfo.START_GROUP): {
					int startNew = (Integer) actual.arguments.get(0);
					int endNew = (Integer) actual.arguments.get(1);
					for (int i = 0; i < startOffsets.length; i++) {
						// A group is matched if it shares a start or end with a word, or strictly
						// encloses one. Its second argument is startGroup's category, used as the
						// group end.
						if (startNew == startOffsets[i] + base || endNew == endOffsets[i] + base
								|| (startNew < startOffsets[i] + base && endNew > endOffsets[i]
										+ base)) {
							if (removeCoveredInstances)
								mwuSharedParams.buffer.remove(outerLoop);
							// Add inner type in front of covered entry
							if (!mweAdd) {
								mwuSharedParams.buffer.add(outerLoop, new BufferedInfo(
										BufferedInfo.CREATE_MW, arguments));
								mweAdd = true;
							}
							// remove the covered entry
							if (removeCoveredInstances)
								outerLoop--;
							forkOpen = true;
							break;
						}
					}
					break;
				}
				case (BufferedInfo.CLOSE_GROUP): {
					if (forkOpen && removeCoveredInstances)
						mwuSharedParams.buffer.remove(outerLoop--);
					forkOpen = false;
					break;
				}
				case (BufferedInfo.FORK):
				case (BufferedInfo.ADD_TO_FORK):
				case (BufferedInfo.MERGE_ROUTES): {
					if (forkOpen && removeCoveredInstances)
						mwuSharedParams.buffer.remove(outerLoop--);
					break;
				}
				case (BufferedInfo.CREATE_MW): {
					if (!mweAdd) {
						int relation = identifyIntersection(
								(Integer) actual.arguments.get(1),
								base,
								(Integer) actual.arguments.get(2),
								endBase,
								(MWGloss) actual.arguments.get(3), (MWGloss) arguments.get(3));
						if (relation != DONT_INTERSECT) {
							// Styles other than 2 and 4 keep both MWUs, with the new one placed
							// right after the one it intersects.
							if (mwOutputStyle != 2 && mwOutputStyle != 4) {
								// keep the intersecting MWU and put the new one right after it
								outerLoop++;
								mwuSharedParams.buffer.add(outerLoop, new BufferedInfo(
										BufferedInfo.CREATE_MW, arguments));
								mweAdd = true;
								break;
							}
							switch (relation) {
								// Only the run of CREATE_MW entries directly after this one is
								// searched. A covering new MWU replaces the entry it covers, and a
								// covered one is dropped.
								case (INTERSECT): {
									// look through the following MWUs for one that covers or is covered
									for (int i = outerLoop + 1; i < mwuSharedParams.buffer.size(); i++) {
										BufferedInfo following = (BufferedInfo) mwuSharedParams.buffer
												.get(i);
										if (following.type != BufferedInfo.CREATE_MW)
											break;
										int followingRelation = identifyIntersection(
												(Integer) following.arguments.get(1),
												base,
												(Integer) following.arguments.get(2),
												endBase,
												(MWGloss) following.arguments.get(3),
												(MWGloss) arguments.get(3));
										if (followingRelation == COVERS) {
											mwuSharedParams.buffer.set(i, new BufferedInfo(
													BufferedInfo.CREATE_MW, arguments));
											mweAdd = true;
											outerLoop = i;
											break;
										}
										if (followingRelation == IS_COVERED) {
											mweAdd = true;
											outerLoop = i;
											break;
										}
									}
									if (!mweAdd) {
										outerLoop++;
										mwuSharedParams.buffer.add(outerLoop, new BufferedInfo(
												BufferedInfo.CREATE_MW, arguments));
										mweAdd = true;
									}
									break;
								}
								case (COVERS): {
									mwuSharedParams.buffer.set(outerLoop, new BufferedInfo(
											BufferedInfo.CREATE_MW, arguments));
									mweAdd = true;
									break;
								}
								case (IS_COVERED): {
									mweAdd = true;
									break;
								}
							}
						}
					}
					break;
				}
			}
		}
	}

	private int identifyIntersection(int startX1, int startX2, int endX1, int endX2,
			MWGloss x1, MWGloss x2) {
		// X1 is the buffered MWU and X2 the new one. Nested ranges are compared by their sets of
		// absolute word spans. Equal sets count as INTERSECT, not as cover.
		if (startX2 >= startX1 && endX2 <= endX1 || startX1 >= startX2 && endX1 <= endX2) {
			Set set_X1 = buildSet(startX1, x1);
			Set set_X2 = buildSet(startX2, x2);
			if (set_X1.equals(set_X2)) {
				return INTERSECT;
			}
			if (set_X1.containsAll(set_X2)) {
				return IS_COVERED;
			}
			if (set_X2.containsAll(set_X1)) {
				return COVERS;
			}
		}

		// Ranges are half-open, so 0-5 and 5-9 do not intersect.
		if (startX1 <= startX2 && endX1 > startX2) {
			return INTERSECT;
		}

		if (startX2 <= startX1 && endX2 > startX1) {
			return INTERSECT;
		}
		return DONT_INTERSECT;
	}

	private Set buildSet(int base, MWGloss mwg) {

		Set set = new HashSet();

		int[] startOffsets = mwg.getStartOffsets();
		int[] endOffsets = mwg.getEndOffsets();

		for (int i = 0; i < startOffsets.length; i++) {
			set.add(new Utils.HashableIntPair(base + startOffsets[i], base + endOffsets[i]));
		}

		return set;
	}

	/**
	 * Entries are replayed in buffer order. The first entry with an end past the limit stops the
	 * replay, and everything after it stays buffered, even breakpoints and group closes, which
	 * otherwise always pass.
	 */
	private void callBufferedFunctions(int end_last_mwe) {
		Iterator iter = mwuSharedParams.buffer.iterator();
		while (iter.hasNext()) {
			BufferedInfo actual = (BufferedInfo) iter.next();
			ArrayList arguments = actual.arguments;
			int endNew = -1;
			switch (actual.type) {
				case (BufferedInfo.CREATE_STD): {
					endNew = (Integer) arguments.get(2);
					if (end_last_mwe == -1 || endNew <= end_last_mwe) {
						parsingStream.createStd(((Integer) arguments.get(0)).intValue(),
								((Integer) arguments.get(1)).intValue(), endNew,
								(GlossCollection) arguments.get(3));
						iter.remove();
					} else
						return;
					break;
				}
				case (BufferedInfo.CREATE_UNKNOWN): {
					endNew = (Integer) arguments.get(2);
					if (end_last_mwe == -1 || endNew <= end_last_mwe) {
						parsingStream.createUnknown(((Integer) arguments.get(0)).intValue(),
								((Integer) arguments.get(1)).intValue(), endNew,
								((Integer) arguments.get(3)).intValue());
						iter.remove();
					} else
						return;
					break;
				}
				case (BufferedInfo.CREATE_PUNCT): {
					endNew = (Integer) arguments.get(2);
					if (end_last_mwe == -1 || endNew <= end_last_mwe) {
						parsingStream.createPunctuation(((Integer) arguments.get(0)).intValue(),
								((Integer) arguments.get(1)).intValue(), endNew,
								((Integer) arguments.get(3)).intValue());
						iter.remove();
					} else
						return;
					break;
				}
				case (BufferedInfo.CREATE_BREAK): {
					parsingStream
							.createBreakpoint(((Integer) arguments.get(0)).intValue(),
									((Integer) arguments.get(1)).intValue(),
									((Integer) arguments.get(2)).intValue());
					iter.remove();
					break;
				}
				case (BufferedInfo.START_GROUP): {
					endNew = (Integer) arguments.get(1);
					if (end_last_mwe == -1 || endNew <= end_last_mwe) {
						parsingStream.startGroup(((Integer) arguments.get(0)).intValue(), endNew,
								((Integer) arguments.get(2)).intValue());
						iter.remove();
					} else
						return;
					break;
				}
				case (BufferedInfo.CLOSE_GROUP): {
					parsingStream.closeGroup(((Integer) arguments.get(0)).intValue());
					iter.remove();
					break;
				}
				case (BufferedInfo.FORK): {
					parsingStream.fork();
					iter.remove();
					break;
				}
				case (BufferedInfo.ADD_TO_FORK): {
					parsingStream.addToFork();
					iter.remove();
					break;
				}
				case (BufferedInfo.MERGE_ROUTES): {
					parsingStream.mergeRoutes(((Integer) arguments.get(0)).intValue());
					iter.remove();
					break;
				}
				case (BufferedInfo.CREATE_MW): {
					endNew = (Integer) arguments.get(2);
					if (end_last_mwe == -1 || endNew <= end_last_mwe) {
						parsingStream.createMWU(((Integer) arguments.get(0)).intValue(), ((Integer) arguments
								.get(1)).intValue(), endNew, (Gloss) arguments.get(3));
						iter.remove();
					} else
						return;
					break;
				}
			}
		}
	}

	private MWGloss getMWGloss(int[] startOffsets, int[] endOffsets, MWState cur_state, Gloss gloss) {
		List userGlosses = null;
		Gloss bareGloss = gloss;
		if (gloss instanceof MWValidationGloss) {
			MWValidationGloss valGloss = (MWValidationGloss) gloss;
			// A LemmaGenerator user gloss replaces the validation gloss and gets no per-word
			// lemmas. Plain glosses also get no per-word list (null).
			if (valGloss.getUserGloss() instanceof LemmaGenerator)
				bareGloss = valGloss.getUserGloss();
			else {
				userGlosses = new ArrayList(startOffsets.length);
				int lg = valGloss.getLemmaGroupIndex();
				// The walk runs from the last word to the first, so userGlosses is in reverse word
				// order, while the offset arrays run first to last.
				MWState parentState = cur_state;
				while (parentState != states) {
					if (lg != -1 && parentState.lemma_gloss instanceof GlossCollection) {
						GlossCollection tempGloss = (GlossCollection) parentState.lemma_gloss;
						MWEntryLemmaGloss bufferGloss = null;
						assert tempGloss != null;
						for (Iterator i = tempGloss.iterator(); i.hasNext();) {
							bufferGloss = (MWEntryLemmaGloss) i.next();
							// Picks the lemma entry of the MWU's lemma group from the word's
							// collection.
							if (bufferGloss.getLemmaGroup() == lg)
								break;
						}
						assert bufferGloss != null && bufferGloss.getLemmaGroup() == lg;
						// bare lemma
						userGlosses.add(bufferGloss);
					} else if (parentState.lemma_gloss instanceof Gloss)
						userGlosses.add(parentState.lemma_gloss);
					else
						userGlosses.add(null); // no lemma
					parentState = parentState.parent;
				}
			}
		}
		return new MWGloss(startOffsets, endOffsets, bareGloss, userGlosses);
	}

	/**
	 * A validation gloss allows up to its separation number of skipped words before the last word.
	 * Any other gloss requires the words to be contiguous.
	 */
	private boolean checkConstraints(MWState state, Gloss gloss) {
		if (gloss instanceof MWValidationGloss) {
			if (state.separation_num > ((MWValidationGloss) gloss).getSeparationNumber())
				return false;
		} else {
			if (state.separation_num > 0)
				return false;
		}
		return true;
	}

	private void removeSmallerMWUs(HashSet en_entries, MWState s, Gloss gloss2) {
		Iterator iter = en_entries.iterator();
		while (iter.hasNext()) {
			MWState s1 = (MWState) iter.next();
			// cur_state itself matches this test and leaves the set, so it is reported only once.
			// Other results inside its span are dropped only when their user glosses are equal.
			if (s.start_mwu <= s1.start_mwu && s.end >= s1.end) {
				Gloss gloss1 = ((GlossCollection) dict.glosses.getGlossByIdx(dict.net
						.transitionValue(s1.node, 3))).getFirst().getGloss();
				if (gloss2 instanceof MWValidationGloss)
					gloss2 = ((MWValidationGloss) gloss2).getUserGloss();
				if (gloss1 instanceof MWValidationGloss)
					gloss1 = ((MWValidationGloss) gloss1).getUserGloss();

				if (gloss2.equals(gloss1))
					iter.remove();
			}
		}
	}

	// list of results
	MWState res_list;

	// we use it as an aid when retrieving values
	final PerfectWordHash.Query query_holder;

	MWUParserSharedParams mwuSharedParams = null;

	/**
	 * A trie position reached by a partial MWU. Standing states form one singly linked list
	 * through next, starting after the root `states`; parent leads back to the root. Each
	 * processed non-compound entry charges every standing state one miss, even one that produced a
	 * successor, and a successor inherits its parent's miss count as separation_num. A state is
	 * kept while misses + word_count stays within the shared maxMWULength. For example, with a
	 * limit of 4 and two words matched, the third miss gives 5 and the state is dropped.
	 */
	private class MWState {
		// immutable
		// the trie node
		final int node;
		// fetch misses count from the upper layer
		private int misses;
		// parent node
		MWState parent;
		// sibling node
		MWState next;
		// last gloss
		Object lemma_gloss;
		// MWU start
		int start_mwu;
		// current status
		int start, end;
		// the separation so far
		int separation_num;
		// the words in the MWU so far
		private int word_count;

		// a special flag to prevent a number of resets that follows a compound
		private boolean increase_miss_count = true;

		// parent-less root constructor
		MWState() {
			// The root never ends an MWU, so an empty sequence is never reported.
			node = dict.net.first_base();
			misses = 0;
			parent = null;
			separation_num = 0;
			word_count = 0;
			// we believe that the initial word mustn't be an end of the MWU
			assert (dict.net.transitionPresent(node, 3) == false);
		}

		// successor constructor
		MWState(int value, int misses, MWState parent, MWState next, int start, int end,
				PerfectWordHash.Query query) {
			this.node = value;
			this.misses = misses;
			this.parent = parent;
			this.next = next;
			this.lemma_gloss = query.gloss;
			// Without a gloss, the word keeps its normalization data as its lemma.
			if (lemma_gloss == null)
				lemma_gloss = query.normalization_data;

			// setup the word boundaries
			this.start = start;
			this.end = end;
			// setup the MWU start boundary
			this.start_mwu = this.parent.start_mwu;
			// update the separation num
			this.separation_num = this.parent.misses;
			// increment the word count
			this.word_count = this.parent.word_count + 1;
		}

		MWState processTransition(PerfectWordHash.Query query, int offset, int category,
				boolean isCompound) {
			// Transition 3 marks an MWU end and is never a word hash here. When isCompound is set,
			// both parent and successor skip their next processMissAfterCompound charge.
			if (dict.net.transitionPresent(node, query.hash) == false)
				// fail if no transition is available
				return this;
			// fetch the state transition
			int new_value = dict.net.transitionValue(node, query.hash);
			// add it to the list, prepending the extension
			next = new MWState(new_value, misses, this, next, offset, category, query);
			// breakout if this state is a part of the compound
			if (isCompound == true)
				this.increase_miss_count = next.increase_miss_count = false;
			// return the value for reference
			return next;
		}

		// returns the result based on the input
		MWState processMiss(MWState input, MWState output) {
			// increase the misses count
			// while still within the length limit, keep the state
			if (++misses + word_count <= mwuSharedParams.maxMWULength)
				return output;

			// the state is dropped from the standing list
			// if there is a transition for an end of an MWU, it goes to the result list
			if (dict.net.transitionPresent(node, 3) == true) {
				// reroute
				input.next = next;
				// move this state to the result list
				next = res_list;
				// A dropped state that can end an MWU is pushed onto res_list, which reuses next.
				// After this it is no longer part of the standing list.
				res_list = this;
				// input will be used as this
				if (output == this)
					output = input;
			} else {
				// reroute
				input.next = next;
				// input will be used as this
				if (output == this)
					output = input;
			}
			// finally return the result
			return output;
		}

		// moves an element to the result list if it is suitable
		void moveToResList() {
			// if there is a transition for an end of an MWU, we process it
			if (dict.net.transitionPresent(node, 3) == true) {
				// moveToResList overwrites next. The caller must read next before calling it.
				next = res_list;
				res_list = this;
			}
		}

		// same as processMiss, except that the first miss after a compound is skipped
		MWState processMissAfterCompound(MWState input, MWState output) {
			if (increase_miss_count == false) {
				increase_miss_count = true;
				return this;
			}
			// actual processing
			return processMiss(input, output);
		}

		// prints out the state as a list
		public String toString() {
			if (next == null)
				return "" + node;
			else
				return "" + node + ", " + next.toString();
		}
	}

	// states buffer
	private MWState states;

	/**
	 * Argument layouts are: token entries [docId, start, end, gloss or category]; break and group
	 * start [offset, category, style]; group close [parentId]; route merge [userData]; MWU [docId,
	 * start, end, MWGloss]. Fork and add-to-fork entries have no arguments.
	 */
	private class BufferedInfo {

		private static final int CREATE_STD = 0;

		private static final int CREATE_UNKNOWN = 1;

		private static final int CREATE_PUNCT = 2;

		private static final int CREATE_BREAK = 3;

		private static final int START_GROUP = 4;

		private static final int CLOSE_GROUP = 5;

		private static final int FORK = 6;

		private static final int ADD_TO_FORK = 7;

		private static final int MERGE_ROUTES = 8;

		private static final int CREATE_MW = 9;

		int type = -1;

		ArrayList arguments;

		public BufferedInfo(int type, ArrayList arguments) {
			this.type = type;
			// The list is cloned because one argument list is inserted several times.
			if (arguments != null)
				this.arguments = (ArrayList) arguments.clone();
		}
	}

	private static final int INTERSECT = 0;

	private static final int IS_COVERED = 1;

	private static final int COVERS = 2;

	private static final int DONT_INTERSECT = -1;
}
