/*
 * Analyzes Finnish words from the morpho-syntax match buffer. insertGlosses sorts each match into
 * whole-word, compound or invalid. It gathers lemma and feature glosses into a GlossStore and
 * gathers split patterns into a sorted set. It then inserts either the whole-word glosses or every
 * decomposition as a forked group. Decompound parts carry cut-paste lemmas whose cut is rebuilt to
 * count the characters from the gloss's match position to the part end. guesser reruns the
 * dictionary on lowercased text and reuses insertGlosses with isGuessing set, so a miss only
 * clears hasSuggestion and inserts nothing.
 */
package com.ibm.dltj;

import com.ibm.dltj.fst.MatchBuffer;
import com.ibm.dltj.gloss.BasicCutPasteGloss;
import com.ibm.dltj.gloss.CaseGloss;
import com.ibm.dltj.gloss.CutPasteGloss;
import com.ibm.dltj.gloss.FeatureSetGloss;
import com.ibm.dltj.gloss.LemmaGenerator;
import com.ibm.dltj.gloss.MidGloss;
import com.ibm.dltj.gloss.TokenClassGloss;
import com.ibm.dltj.parser.ParsingStream;
import com.ibm.dltj.util.LowercasingCharacterIterator;
import com.ibm.icu.util.ULocale;

import java.text.CharacterIterator;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Iterator;
import java.util.Set;
import java.util.TreeSet;

//
// this decompounding is implemented on the basis of (valid) CP lemmas only
//

class UniLexAnalyzerFi extends UniLexAnalyzerEu {

	// status of matches

	private static final int INVALID_MATCH = 0; // crossing word boundary
	private static final int STANDALONE_MATCH = 1; // whole word matches
	private static final int COMPOUND_MATCH = 2; // matches part of a word
	private static final int DETERMINISTIC_STANDALONE_MATCH = 3; // whole word
																	// in
																	// epsilon-chain

	private boolean isGuessing; // internal flag to handle dictionary guesser
								// call

	private boolean hasSuggestion; // guesser found suggestion

	private static final boolean grouping = true;

	// data structures for decomposition

	private final GlossStore store = new GlossStore();

	/**
	 * Each entry is one decomposition of the current word, ordered by intMatrixComparator; the
	 * comparator looks only at len, so a later split with the same part lengths is dropped.
	 */
	private final Set<IntMatrix> positionSet = new TreeSet<>(intMatrixComparator);

	/**
	 * Wraps the inherited characterIterator and is replaced on each doProcessText call; guesser
	 * repositions it to reread the text lowercased.
	 */
	private LowercasingCharacterIterator lwrCseIterator;

	UniLexAnalyzerFi(ULocale locale) {
		super(locale);
	}

	@Deprecated
	UniLexAnalyzerFi(String loc) {
		this(new ULocale(loc));
	}
	
	@Override
	public ParsingStream doProcessText(CharacterIterator itr) throws DLTException {
		// Built before delegating so that guesser, which reads it, has an iterator for this text.
		lwrCseIterator = new LowercasingCharacterIterator(characterIterator);
		return super.doProcessText(itr);
	}
	
	/**
	 * Handles the matches for the word from startindex to the buffer's max index in three phases:
	 * it classifies every match, gathers glosses, then inserts one outcome, which is whole-word
	 * glosses, an unknown token or a group of decompositions.
	 */
	protected void insertGlosses(int startindex) {
		int maxIndex = morphoSyntax.matches.getMaxIndex();
		int NM = morphoSyntax.matches.getNumMatches();
		// Entries start as 0, which is INVALID_MATCH, so empty matches (from == to) skipped below
		// are never gathered.
		int[] matchStatus = new int[NM]; // evaluation of match-types

		// Arrays are sized by word length so that part offsets relative to startindex index them
		// directly.
		store.setup(maxIndex - startindex);
		positionSet.clear();

		// check for ELD
		// evaluate match set and create standalone words, decompounds

		for (int m = 0; m < NM; m++) {
			int from = morphoSyntax.matches.getMatchStart(m);
			int to = morphoSyntax.matches.getMatchEnd(m);  // not inclusive to!

			if (from != to) {
				// A single-position match whose next index slot holds Integer.MIN_VALUE takes the
				// deterministic path, which copies that position's glosses unchanged.
				if ((from + 1 == to) && (morphoSyntax.matches.index[to] == Integer.MIN_VALUE)) {
					matchStatus[m] = DETERMINISTIC_STANDALONE_MATCH;
				} else if (morphoSyntax.matches.index[to - 1] < maxIndex
						|| !UniMorphoSyntaxFi.isWordEnd(morphoSyntax.matches.gloss[to - 1])) {
					// Rejected when the last position ends before the max index or has no word-end
					// gloss.
					matchStatus[m] = INVALID_MATCH;
				} else {
					matchStatus[m] = STANDALONE_MATCH;
					// Only word boundaries before the last position, and not at maxIndex,
					// turn a whole-word match into a compound.
					for (int i = from; i < to - 1; i++) {
						if (morphoSyntax.matches.index[i] != maxIndex
								&& UniMorphoSyntaxFi.isWordBoundary(morphoSyntax.matches.gloss[i])) {
							matchStatus[m] = COMPOUND_MATCH;
							break;
						}
					}
				}
			}
		}

		for (int m = 0; m < NM; m++) {
			if (matchStatus[m] != INVALID_MATCH) {
				int from = morphoSyntax.matches.getMatchStart(m);
				int to = morphoSyntax.matches.getMatchEnd(m);

				switch (matchStatus[m]) {
				case STANDALONE_MATCH:
					gatherStandaloneWord(morphoSyntax.matches, startindex, from, to);
					break;
				case COMPOUND_MATCH:
					gatherDecompoundedWords(morphoSyntax.matches, startindex, from, to);
					break;
				case DETERMINISTIC_STANDALONE_MATCH:
					gatherDeterministicStandaloneWord(morphoSyntax.matches, startindex, from, to);
					break;
				default:
					break;
				}
			}
		}

		// A whole-word reading wins, and any decompositions gathered from other matches are
		// ignored.
		if (store.hasStandaloneWord()) {
			insertParsedGloss(startindex, maxIndex, store.getStandaloneWord()); // standalone words only glosses
			return;
		}
		// unknown word if empty
		if (positionSet.isEmpty()) {
			unknownWord(startindex, maxIndex); // returns if guesser is active
			return;
		}

		startDecompGroup(startindex, maxIndex);
		int nDecomp = 0;
		Iterator<IntMatrix> itr = positionSet.iterator();
		// Forking matters only with two or more splits; the hint bit with value 8 keeps just the
		// first split in comparator order, the one with the longest first part.
		boolean doFork = positionSet.size() > 1;
		boolean onlyFirstDecomp = ((_hints & 8) == 8);

		while (itr.hasNext()) {
			IntMatrix e = itr.next();
			// The first alternative opens the fork and each later one joins it, so fork() runs
			// once per word.
			if (doFork && !onlyFirstDecomp) {
				if (nDecomp == 0)
					fork();
				else
					addToFork();
			}

			// loop over single alternative

			// for Finnish, all words must be inserted

			int start = startindex;

			// Parts are inserted left to right, each ending one past its stored pos; with pos [3,
			// 9] at startindex 20 this inserts 20 to 24, then 24 to 30.
			for (int i = 0; i < e.pos.length; i++) {
				insertParsedGloss(start, startindex + e.pos[i] + 1, store.getDecompoundedWord(e.pos[i],
						e.len[i]));
				start = startindex + e.pos[i] + 1;
			}

			nDecomp++;

			if (onlyFirstDecomp)
				break;
		}

		// Passes the number of splits actually inserted, which is 1 when only the first is kept.
		closeDecompGroup(nDecomp);
	}

	/**
	 * Always reports no decomposition; splitting comes from word boundaries in the match buffer
	 * inside insertGlosses.
	 */
	protected boolean decompose(CharacterIterator citr, int from, int to) {
		return false;
	}

	/**
	 * Returns true only if matchCase has case flag 8, the lowercased match reaches end, and
	 * insertGlosses then finds whole-word or decomposed glosses; otherwise unknownWord, seeing
	 * isGuessing, clears hasSuggestion.
	 */
	protected boolean guesser(TokenClassGloss tkg, int start, int end) {
		// dictIdx is set to 0 for the lookup and restored afterwards, so the caller's dictionary
		// position is unchanged.
		int dPos = dictPos.dictIdx;

		hasSuggestion = false;
		isGuessing = true;

		if (CaseGloss.isCase(matchCase, 8)) {	// lowercase, then look in dictionary
			lwrCseIterator.setIndex(start);
			dictPos.dictIdx = 0;
			dictLookup(dictPos, lwrCseIterator);

			if (end == morphoSyntax.matches.getMaxIndex()) {
				hasSuggestion = true;
				insertGlosses(start);
			}
		}

		dictPos.dictIdx = dPos;

		// Drops the lowercase matches so they do not mix into later matching.
		morphoSyntax.matches.clear();

		isGuessing = false;

		return hasSuggestion;
	}

	// small helper classes

	private final class GlossStore {
		/**
		 * Glosses for a reading covering the whole word; null until the first add after setup.
		 */
		GlossCollection standaloneCollection;
		/**
		 * Indexed [pos][len] as in IntMatrix, meaning part end offset minus one and part length
		 * minus one, both relative to the word start; cells are created lazily.
		 */
		GlossCollection[][] compoundedCollection;

		GlossStore() {
		}

		public void setup(int num) {
			standaloneCollection = null;
			// Discards the previous word's glosses; num is maxIndex minus startindex.
			compoundedCollection = new GlossCollection[num][num];
		}

		public boolean addDecompoundedWord(int pos, int len, MidGloss mg, Dictionary ownerDict) {
			if (compoundedCollection[pos][len] == null)
				compoundedCollection[pos][len] = new GlossCollection();

			return addMidGloss(compoundedCollection[pos][len], mg, ownerDict);
		}

		public boolean addStandaloneWord(MidGloss mg, Dictionary ownerDict) {
			if (standaloneCollection == null)
				standaloneCollection = new GlossCollection();

			return addMidGloss(standaloneCollection, mg, ownerDict);
		}

		/**
		 * Unlike the MidGloss overload, this adds any gloss without the duplicate check; the
		 * deterministic path uses it.
		 */
		public boolean addStandaloneWord(Gloss g, Dictionary ownerDict) {
			if (standaloneCollection == null)
				standaloneCollection = new GlossCollection();

			return standaloneCollection.add(g, ownerDict);
		}

		public boolean hasStandaloneWord() {
			if (standaloneCollection == null)
				return false;
			else
				return !standaloneCollection.isEmpty();
		}

		public GlossCollection getStandaloneWord() {
			return standaloneCollection;
		}

		public GlossCollection getDecompoundedWord(int pos, int len) {
			return compoundedCollection[pos][len];
		}

		private boolean addMidGloss(GlossCollection gc, MidGloss mg, Dictionary ownerDict) {
			if (gc == null)
				return false;

			if (acceptMidGloss(gc, mg))
				return gc.add(mg, ownerDict);

			return false;
		}

		/**
		 * Rejects null, which a failed MidGloss construction leaves, and any gloss equal to one
		 * already stored, so repeated readings from several matches collapse into one.
		 */
		private boolean acceptMidGloss(GlossCollection gc, MidGloss mg) {
			if (mg == null)
				return false;
			if (gc.isEmpty())
				return true;

			Iterator<?> itr = gc.iterator();

			while (itr.hasNext()) {
				MidGloss g = (MidGloss) (itr.next());
				if (g.equals(mg))
					return false;
			}
			return true;
		}
	}

	/**
	 * One split of a word, where pos[i] and len[i] locate part i in GlossStore; each part starts
	 * one past the previous pos, so len [3, 5] gives pos [3, 9].
	 */
	private final class IntMatrix {
		int[] pos;
		int[] len;

		public IntMatrix(int[] pos, int[] len) {
			this.pos = pos;
			this.len = len;
		}

		@Override
		public boolean equals(Object obj) {
			if (!(obj instanceof IntMatrix))
				return false;
			if (pos.length != len.length)
				return false;
			if (!Arrays.equals(pos, ((IntMatrix) obj).pos))
				return false;
			if (!Arrays.equals(len, ((IntMatrix) obj).len))
				return false;

			return true;
		}

		@Override
		public int hashCode() {
			int h = 1;

			for (int i = 0; i < pos.length; i++)
				h = 17 * h + pos[i];
			for (int i = 0; i < len.length; i++)
				h = 31 * h + len[i];

			return h;
		}
	}

	/**
	 * Compares len only: at the first differing part the longer part sorts first, and when one
	 * split is a prefix of the other, the one with more parts sorts first. Thus [3, 5] precedes
	 * [3, 2, 2] (2 - 5 = -3), and [3, 5] precedes [3]. A result of 0 makes the TreeSet treat the
	 * splits as duplicates.
	 */
	private static final Comparator<IntMatrix> intMatrixComparator = new Comparator<IntMatrix>() {
		public int compare(IntMatrix o1, IntMatrix o2) {
			// shorter has higher value
			for (int i = 0; i < o1.len.length && i < o2.len.length; i++)
				if (o1.len[i] != o2.len[i])
					return o2.len[i] - o1.len[i];
			// same prefix: fewer parts has higher value
			return o2.len.length - o1.len.length;
		}
	};

	/*
	 * goal: get all (valid and invalid) words, no overlap possible, add to data
	 * structures
	 */

	protected void gatherDecompoundedWords(MatchBuffer mb, int startindex, int ms, int me) {
		// Each word-boundary position, or a word end at the last position, closes a part ending at
		// mb.index[pos]. Positions are searched backward for the first gloss with features, a
		// nonzero part of speech and a cut-paste lemma.
		int num = 0;
		// Each position closes at most one part, so me - ms slots suffice.
		int[] position = new int[me - ms];
		int[] length = new int[me - ms];

		LemmaGenerator lg = null;
		FeatureSetGloss fs = null;

		int nextStartIndex = startindex;

		for (int pos = ms; pos < me; pos++) {
			if (UniMorphoSyntaxFi.isWordBoundary(morphoSyntax.matches.gloss[pos])
					|| UniMorphoSyntaxFi.isWordEnd(morphoSyntax.matches.gloss[pos]) && pos == me - 1) {
				int nextEndIndex = mb.index[pos];

				// Stops once a reading is stored, because nextStartIndex then equals nextEndIndex;
				// if none is found the part is not recorded, and the next part starts from the
				// same nextStartIndex.
				for (int i = pos; i >= ms && nextStartIndex != nextEndIndex; i--) {
					GlossCollection gc = mb.gloss[i];

					for (Gloss g : gc) {
						if (!(g instanceof MidGloss))
							continue;

						fs = ((MidGloss) g).getFeatureGloss();
						lg = ((MidGloss) g).getLemmaGloss();

						if (fs != null && lg != null && fs.getPOS() != 0 && lg instanceof BasicCutPasteGloss) {
							BasicCutPasteGloss cp = (BasicCutPasteGloss) lg;

							// A lemma needing more source characters than the part holds is
							// dropped, leaving a features-only reading.
							if (cp.getMinSourceLength() > (nextEndIndex - nextStartIndex))
								lg = null;

							if (lg != null) {
								// The cut grows by the characters between this gloss's match
								// position and the part end: a part ending at 14, a gloss matched
								// at 11 and a cut of 2 give a cut of 5.
								lg = new CutPasteGloss(cp.getValue(), (nextEndIndex - mb.index[i]) + cp.getCut(), cp
										.getConv(), cp.getOptions());
							}

							MidGloss mid = null;
							try {
								// A DLTException leaves mid null, which addMidGloss rejects, yet
								// the part's position is still recorded below.
								mid = new MidGloss(lg == null ? new Gloss[] { fs } : new Gloss[] { (Gloss) lg, fs });
							} catch (DLTException e) {
							}
							fs = null;
							lg = null;

							if (nextStartIndex > nextEndIndex)
								throw new IllegalArgumentException();

							store.addDecompoundedWord(nextEndIndex - startindex - 1, nextEndIndex - nextStartIndex - 1,
									mid, gc.getOwnerDictionary());

							position[num] = nextEndIndex - startindex - 1;
							length[num] = nextEndIndex - nextStartIndex - 1;
							num++;
							nextStartIndex = nextEndIndex;

							break;
						}
					}
				}
			}
		}

		int[] new_pos = new int[num];
		int[] new_len = new int[num];

		System.arraycopy(position, 0, new_pos, 0, num);
		System.arraycopy(length, 0, new_len, 0, num);

		// Arrays are trimmed to the parts found before the split is offered to positionSet.
		positionSet.add(new IntMatrix(new_pos, new_len));
	}

	/*
	 * goal: get whole word, increase data structures on refining alternatives
	 * like related to part of speech
	 */

	protected void gatherStandaloneWord(MatchBuffer mb, int startindex, int ms, int me) {
		// Stores one reading only: scanning back from the last position, it takes the first gloss
		// with features and a cut-paste lemma, then returns. Part of speech is not checked here.
		LemmaGenerator lg = null;
		FeatureSetGloss fs = null;

		// Lemma cuts are measured from the match end, which insertGlosses has checked is at or
		// past the max index.
		int rootEndIndex = mb.index[me - 1];

		for (int pos = me - 1; pos >= ms; pos--) {
			GlossCollection gc = mb.gloss[pos];

			for (Gloss g : gc) {
				if (!(g instanceof MidGloss))
					continue;

				fs = ((MidGloss) g).getFeatureGloss();
				lg = ((MidGloss) g).getLemmaGloss();

				if (fs != null && lg != null && lg instanceof BasicCutPasteGloss) {
					BasicCutPasteGloss cp = (BasicCutPasteGloss) lg;

					// The whole word from startindex is the source length the lemma must fit.
					if (cp.getMinSourceLength() > (rootEndIndex - startindex))
						lg = null;

					if (lg != null) {
						lg = new CutPasteGloss(cp.getValue(), (rootEndIndex - mb.index[pos]) + cp.getCut(), cp
								.getConv(), cp.getOptions());
					}

					MidGloss mid = null;
					try {
						mid = new MidGloss(lg == null ? new Gloss[] { fs } : new Gloss[] { (Gloss) lg, fs });
					} catch (DLTException e) {
					}

					if (startindex > rootEndIndex)
						throw new IllegalArgumentException();

					store.addStandaloneWord(mid, gc.getOwnerDictionary());
					return;
				}
			}
		}
	}

	/**
	 * Copies every gloss at the match's single position into the standalone collection;
	 * multi-position matches add nothing.
	 */
	protected void gatherDeterministicStandaloneWord(MatchBuffer mb, int startindex, int ms, int me) {
		// only take last: last segment
		// should be inner only: all other segments

		if (ms + 1 != me)
			return;

		GlossCollection gc = mb.gloss[me - 1];

		for (Gloss gloss : gc)
			store.addStandaloneWord(gloss, gc.getOwnerDictionary());
	}

	/**
	 * While guessing, nothing is inserted, so guesser reports no suggestion; otherwise the break
	 * rules pick the token class, with 0 when they give none.
	 */
	private void unknownWord(int startindex, int endindex) {
		if (isGuessing) {
			hasSuggestion = false;
		} else {
			TokenClassGloss g = morphoSyntax.evaluateBreakRules(characterIterator, startindex, endindex);

			if (g != null)
				insertUnknown(startindex, endindex, g.getBestClass());
			else
				insertUnknown(startindex, endindex, 0);
		}
	}
}
