/*
 * Finnish word analysis that turns the dictionary matches left in morphoSyntax.matches into
 * glosses for the word from start to the matches' highest index. insertGlosses sorts every match
 * into deterministic standalone, standalone or compound, and collects their glosses into store and
 * positionSet; both are reset on each call. It then inserts one standalone reading, an
 * unknown-word entry or a group of decompositions. guesser retries a lookup on a lowercased view
 * of the text and sends a match that covers the whole word through insertGlosses. unknownWord
 * reads isGuessing to decide whether to insert anything.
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
import com.ibm.dltj.util.LowercasingCharacterIterator;
import com.ibm.icu.util.ULocale;

import java.text.CharacterIterator;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Iterator;
import java.util.Set;
import java.util.TreeSet;

/**
 * <p>
 * Morphological analyzer for Finnish.
 * </p>
 */
class UniLexAnalyzerFi extends UniLexAnalyzerEu
{
	static String getCopyright() {
		return "\n\n(C) Copyright Example Vendor 2003, 2013.\n\n";
	}

	UniLexAnalyzerFi(ULocale aLocale) {
		super(aLocale);
	}

	/**
	 * @deprecated  use {@link com.ibm.icu.util.ULocale} instead.
	 */
	@Deprecated 
	UniLexAnalyzerFi(String aLocale) {
		this(new ULocale(aLocale)); 		// convert the string parameter to a ULocale 
	}

	@Override
	protected void insertGlosses(int start) {
		// end is the exclusive end of the word, and every match must reach it to be kept; end -
		// start also sizes the square store.
		int end = morphoSyntax.matches.getMaxIndex();
		int numMatches = morphoSyntax.matches.getNumMatches();

		// category of each match
		int[] matchCategory = new int[numMatches];

		// prepare gloss store
		store.setup(end - start);

		//-----------------------------------
		// Examine input and class all matches
		//-----------------------------------
		// reset cache
		positionSet.clear();

		// Each match's category stays INVALID_MATCH (0, the array default) unless one of the tests
		// below sets it.
		for (int m = 0; m < numMatches; m++) {
			int firstIndex = morphoSyntax.matches.getMatchStart(m);
			int lastIndex  = morphoSyntax.matches.getMatchEnd(m);

			// An empty match yields no glosses and stays invalid.
			if (firstIndex == lastIndex) // no glosses found
				continue;

			// A single-entry match whose following index slot holds Integer.MIN_VALUE is taken as
			// deterministic; its glosses are used whole, with no segment checks.
			if (firstIndex + 1 == lastIndex && 
					morphoSyntax.matches.index[lastIndex] == Integer.MIN_VALUE) {
				// single fst
				matchCategory[m] = DETERMINISTIC_STANDALONE_MATCH;
				continue;
			}

			// The last entry must end exactly at end and carry a word-end gloss, otherwise the
			// match stays invalid and is dropped.
			if (morphoSyntax.matches.index[lastIndex - 1] < end ||
					! UniMorphoSyntaxFi.isWordEnd(morphoSyntax.matches.gloss[lastIndex - 1]))
				// reached end of FST net but last word is not final
				continue;

			// standalone by default
			matchCategory[m] = STANDALONE_MATCH;

			// upgrade to compound status on a word boundary before the last match
			for (int matchIndex = firstIndex; matchIndex < lastIndex - 1; matchIndex++) {
				// skip if fst ended in middle of a word
				if (morphoSyntax.matches.index[matchIndex] == end)
					continue;

				// A word boundary on any entry before the last one, unless that entry already ends
				// at end, marks the match as a compound; a single boundary is enough.
				if (UniMorphoSyntaxFi.isWordBoundary(morphoSyntax.matches.gloss[matchIndex])) {
					// we have at least 1 compound indeed
					matchCategory[m] = COMPOUND_MATCH;
					break;
				}
			}
		}


		//--------------------------
		// insert all kept structures
		//--------------------------
		for (int m = 0; m < numMatches; m++) {
			if (matchCategory[m] == INVALID_MATCH)
				continue;

			int firstIndex = morphoSyntax.matches.getMatchStart(m);
			int lastIndex  = morphoSyntax.matches.getMatchEnd(m);

			// Every kept match is gathered, so compound positions build up in positionSet even
			// when a standalone word also exists.
			switch (matchCategory[m]) {
			case STANDALONE_MATCH:
				gatherStandaloneWord(morphoSyntax.matches, start, firstIndex, lastIndex);
				break;
			case COMPOUND_MATCH:
				gatherDecompoundedWords(morphoSyntax.matches, start, firstIndex, lastIndex);
				break;
			case DETERMINISTIC_STANDALONE_MATCH:
				gatherDeterministicStandaloneWord(morphoSyntax.matches, start, firstIndex, lastIndex);
				break;
			default:
			}
		}

		// A standalone reading takes precedence: once one exists, no decomposition is inserted.
		if (store.hasStandaloneWord()) {
			insertParsedGloss(start, end, store.getStandaloneWord());
			return;
		}

		// Reached when the store has no standalone word and positionSet is empty, e.g. when no
		// match was kept.
		if (positionSet.isEmpty()) {
			unknownWord(start, end);
			return;
		}

		startDecompGroup(start, end);

		int i = 0;
		Iterator iterator = positionSet.iterator();
		// Forking is needed only when more than one decomposition survived in the TreeSet.
		boolean hasMoreElements = positionSet.size() > 1;
		// hint bit 8 keeps only the first decomposition
		boolean reduceDecompositions  = (_hints & 8) == 
				8;
		// positionSet orders decompositions by intMatrixComparator, so the first one visited has
		// the longest segment at the first position where segments differ.
		while (iterator.hasNext()) {
			IntMatrix set = (IntMatrix)iterator.next();			

			// decompounder results are forked
			if (hasMoreElements && ! reduceDecompositions) {
				// The first decomposition opens the fork and each later one is added to it, so
				// each becomes its own alternative.
				if (i == 0)
					fork();
				else
					addToFork();
			}

			int offset = start;
			// pos[j] is the last character of segment j relative to start; e.g. start=10,
			// pos={3,7} inserts glosses over 10–14 and 14–18.
			for (int j = 0; j < set.pos.length; j++) {
				insertParsedGloss(
						offset, 
						start + set.pos[j] + 1,
						store.getDecompoundedWord(
								set.pos[j], set.len[j]));
				offset = start + set.pos[j] + 1;
			}

			i++;

			// With hint bit 8 set, the loop leaves after inserting the first decomposition, so i
			// is 1.
			if (reduceDecompositions)
				break;
		}

		// i is the number of decompositions actually inserted into the group.
		closeDecompGroup(i);
	}

	@Override
	protected boolean decompose(CharacterIterator aFailedWord, int start, int end) {
		// compounds are resolved in insertGlosses, not here
		return false;
	}
	
	/**
	 * Only when matchCase has case bit 8 does this rerun the lookup on lowercased text from
	 * dictionary 0. It then restores the caller's dictionary index and clears the matches. The
	 * result is true only if insertGlosses ran and no unknownWord call inside it reset
	 * hasSuggestion.
	 */
	@Override
	protected boolean guesser(TokenClassGloss tokenGloss, int start, int end) {
		int dictIdx = dictPos.dictIdx;
		hasSuggestion = false;

		// start guessing
		isGuessing = true;

		// look up the lowercased form
		if (CaseGloss.isCase(matchCase, 8)) {
			// The lowercasing iterator is created once and reused; setIterator rebinds it to the
			// current text on every call.
			if (lwrCseIterator == null) {
				lwrCseIterator = new LowercasingCharacterIterator(
						characterIterator);
			}
			lwrCseIterator.setIterator(characterIterator);

			lwrCseIterator.setIndex(start);
			dictPos.dictIdx = 0;

			dictLookup(dictPos, lwrCseIterator);

			// A suggestion counts only if the lowercased match reaches exactly the requested end.
			if (end == morphoSyntax.matches.getMaxIndex()) {
				// ok
				hasSuggestion = true;
				insertGlosses(start);
			}
		}

		// restore dictionary index
		dictPos.dictIdx = dictIdx;

		// clean up
		morphoSyntax.matches.clear();

		// end guessing
		isGuessing = false;

		return hasSuggestion;
	}

	/**
	 * Builds one decomposition from a compound match. At each word boundary, and at a word end on
	 * the last entry, it walks back over the entries to the first usable MidGloss and stores it
	 * under that segment's position and length. The segment's end positions, less one, are then
	 * added to positionSet.
	 */
	protected void gatherDecompoundedWords(
			MatchBuffer matches, int start, int firstIndex, int lastIndex)  {
		// for every word boundary (and the final word end), walk back to the
		//   first usable gloss of that segment and store it by position and length
		int offset = 0;
		// There is at most one segment per entry, so these arrays are an upper bound; they are
		// trimmed to offset at the end.
		int[] pos = new int[lastIndex - firstIndex]; 
		int[] len = new int[lastIndex - firstIndex]; 
		FeatureSetGloss featureGloss;
		LemmaGenerator lemmaGloss;
		GlossCollection glosses;

		// offset in original string
		int previousEndPosition = start;

		for (int iMatch = firstIndex; iMatch < lastIndex; iMatch++) {

			// Entries that are neither a word boundary nor the final word end are skipped.
			if (UniMorphoSyntaxFi.isWordBoundary(morphoSyntax.matches.gloss[iMatch]) == false && 
					(UniMorphoSyntaxFi.isWordEnd(morphoSyntax.matches.gloss[iMatch]) == false || 
					iMatch != lastIndex - 1))
				continue;

			int endPosition = matches.index[iMatch];		// pointer to next char,  exclusive
			// The backward walk stops after the first stored gloss, because previousEndPosition
			// then equals endPosition.
			for (int iFST = iMatch; iFST >= firstIndex && previousEndPosition != endPosition; iFST--) {

				glosses = matches.gloss[iFST];

				Iterator iterator = glosses.iterator();
				while (iterator.hasNext()) {
					Gloss aGloss = (Gloss)iterator.next();
					if (! (aGloss instanceof MidGloss))
						continue;

					lemmaGloss = ((MidGloss)aGloss).getLemmaGloss();
					featureGloss = ((MidGloss)aGloss).getFeatureGloss();
					// Segments need a cut-paste lemma and a feature gloss with a nonzero part of
					// speech; readings without these are passed over.
					if (lemmaGloss == null || featureGloss == null ||
							featureGloss.getPOS() == 0 ||
							! (lemmaGloss instanceof BasicCutPasteGloss)
					)
						continue;

					BasicCutPasteGloss cpg = (BasicCutPasteGloss)lemmaGloss;
					// If the segment is shorter than the lemma rule's minimum source length, only
					// the feature gloss is kept.
					if (cpg.getMinSourceLength() > endPosition - previousEndPosition)
						lemmaGloss = null;      // min length constraint violation
					// The cut grows by the characters between this entry's index and the segment
					// end; e.g. endPosition=14, index=12, cut=1 gives cut 3.
					if (lemmaGloss != null)
						lemmaGloss = new CutPasteGloss(
								cpg.getValue(),
								endPosition - matches.index[iFST] + cpg.getCut(),
								cpg.getConv(), cpg.getOptions());

					MidGloss decompoundedGloss = null;
					// If MidGloss creation throws, decompoundedGloss stays null and the store
					// rejects it, but the segment positions below are still recorded.
					try {
						decompoundedGloss = new MidGloss(
								lemmaGloss == null ? new Gloss[] {featureGloss}
						: new Gloss[] {(Gloss)lemmaGloss, featureGloss});
					} catch (DLTException e) {
					}

					if (previousEndPosition > endPosition) {
						// segment positions must not go backwards
						throw new IllegalArgumentException();
					}

					// words of length 1 become length 0 decomposed word
					store.addDecompoundedWord(
							endPosition - start  - 1, 
							endPosition - previousEndPosition - 1,
							decompoundedGloss, glosses.getOwnerDictionary());
					// E.g. start=10, previous end 10, endPosition=14: pos 3, len 3, both within
					// the store's (end - start) square.
					pos[offset] = endPosition - start  - 1;
					len[offset] = endPosition - previousEndPosition - 1;
					offset++;
					previousEndPosition = endPosition;
					break;
				}
			}
		}

			// Trimmed arrays let two decompositions compare equal by length; since the TreeSet
			// compares only len, a later decomposition with identical lengths is not added.
			int[] newPos = new int[offset];
			int[] newLen = new int[offset];
			System.arraycopy(pos, 0, newPos, 0, offset);
			System.arraycopy(len, 0, newLen, 0, offset);
			positionSet.add(new IntMatrix(newPos, newLen));
	}

	/**
	 * Unlike the compound path, this accepts a gloss with any part of speech, stores only the
	 * first usable one and returns.
	 */
	protected void gatherStandaloneWord(
			MatchBuffer matches, int start, int firstIndex, int lastIndex)  {
		// walk back from the last match and store the first usable gloss
		//   as the standalone word
		FeatureSetGloss featureGloss;
		LemmaGenerator lemmaGloss;
		GlossCollection glosses;

		for (int iMatch = lastIndex - 1; iMatch >= firstIndex; iMatch--) {

			// this is the offset at the very end of the segmentation
			int endPosition = matches.index[lastIndex - 1]; // pointer to next char,  exclusive
			glosses = matches.gloss[iMatch];

			Iterator iterator = glosses.iterator();
			while (iterator.hasNext()) {
				Gloss aGloss = (Gloss)iterator.next();
				if (! (aGloss instanceof MidGloss))
					continue;

				lemmaGloss = ((MidGloss)aGloss).getLemmaGloss();
				featureGloss = ((MidGloss)aGloss).getFeatureGloss();
				if (lemmaGloss == null || featureGloss == null ||
						! (lemmaGloss instanceof BasicCutPasteGloss)
				)
					continue;

				BasicCutPasteGloss cpg = (BasicCutPasteGloss)lemmaGloss;
				// The minimum source length is checked against the whole word, from start to
				// endPosition.
				if (cpg.getMinSourceLength() > endPosition - start)
					lemmaGloss = null;      // min length constraint violation
				if (lemmaGloss != null)
					lemmaGloss = new CutPasteGloss(
							cpg.getValue(),
							endPosition - matches.index[iMatch] + cpg.getCut(),
							cpg.getConv(), cpg.getOptions());

				MidGloss decompoundedGloss = null;
				try {
					decompoundedGloss = new MidGloss(
							lemmaGloss == null ? new Gloss[] {featureGloss}
					: new Gloss[] {(Gloss)lemmaGloss, featureGloss});
				} catch (DLTException e) {
				}

				if (start > endPosition) {
					// segment positions must not go backwards
					throw new IllegalArgumentException();
				}

				store.addStandaloneWord(decompoundedGloss, glosses.getOwnerDictionary());
				return;
			}
		}
	}

	/**
	 * Every gloss of the single entry goes into the standalone collection as is, without duplicate
	 * or lemma checks.
	 */
	protected void gatherDeterministicStandaloneWord(
			MatchBuffer matches, int start, int firstIndex, int lastIndex)  {
		// in deterministic morph analysis, everything will be
		//   in a standalone gloss
		if (firstIndex + 1 != lastIndex)
			return;

		GlossCollection glosses = matches.gloss[lastIndex - 1];
		Iterator i = glosses.iterator();
		while (i.hasNext()) {
			store.addStandaloneWord(
					(Gloss)i.next(),
					glosses.getOwnerDictionary());
		}
	}

	/**
	 * An unknown word
	 */
	private void unknownWord(int beginIndex, int endIndex) {
		// While guessing, nothing is inserted; clearing hasSuggestion makes guesser report no
		// result.
		if (isGuessing)
			hasSuggestion = false;
		else {
			TokenClassGloss tokenGloss = 
				morphoSyntax.evaluateBreakRules(characterIterator, beginIndex, endIndex);

			// The best class from the break rules is used, or class 0 when those rules return
			// null.
			if (tokenGloss != null)
				insertUnknown(beginIndex, endIndex, tokenGloss.getBestClass());
			else
				insertUnknown(beginIndex, endIndex, 0);
		}
	}

	// -----------------------------------------
	// private classes and static methods
	// -----------------------------------------

	/**
	 * Holds two int arrays.
	 */
	private final class IntMatrix {
		/**
		 * End positions of the segments, each minus one, relative to the word start.
		 */
		int[] pos;
		/**
		 * Segment lengths minus one, paired index by index with pos.
		 */
		int[] len;

		public IntMatrix(int[] pos, int[] len) {
			this.pos = pos;
			this.len = len;
		}

		/** {@inheritDoc} */
		public boolean equals(Object aGloss) {
			if (! (aGloss instanceof IntMatrix))
				return false;

			if (pos.length != len.length)
				return false;

			// compare two arrays
			if (Arrays.equals(pos, ((IntMatrix)aGloss).pos) == false)
				return false;
			if (Arrays.equals(len, ((IntMatrix)aGloss).len) == false)
				return false;

			return true;
		}

		/** {@inheritDoc} */
		public int hashCode() {
			// Mixes pos with 17 and then len with 31; the arrays' order therefore affects the
			// hash.
			int hashCode = 1;
			for (int i = 0; i < pos.length; i++)
				hashCode = 17*hashCode + pos[i];
			for (int i = 0; i < len.length; i++)
				hashCode = 31*hashCode + len[i];

			return hashCode;
		}
	} 

	/**
	 * A comparator of IntMatrix
	 */
	private static final Comparator<IntMatrix> intMatrixComparator = new Comparator<IntMatrix>() {
						// Returns negative when lhs has the larger length at the first differing
						// segment, or has more segments after equal lengths, so those sort first.
						public int compare(IntMatrix lhs, IntMatrix rhs) {
							for (int k = 0; k < lhs.len.length && k < rhs.len.length; k++)
								if (lhs.len[k] != rhs.len[k])
									return rhs.len[k] - lhs.len[k];
							return rhs.len.length - lhs.len.length;
						}
					};

					// Per-position category of matches
					private static final int INVALID_MATCH = 0;
					/**
					 * INVALID_MATCH is 0 so that entries of a freshly allocated category array
					 * count as invalid until classified.
					 */
					private static final int STANDALONE_MATCH = 1;
					private static final int COMPOUND_MATCH = 2;
					private static final int DETERMINISTIC_STANDALONE_MATCH = 3;

					/**
					 * True only inside guesser; it changes unknownWord from inserting to
					 * signalling.
					 */
					private boolean isGuessing;
					/**
					 * Set by guesser and cleared by unknownWord during a guessed insertGlosses.
					 */
					private boolean hasSuggestion;
					private final GlossStore store = new GlossStore();
					/**
					 * Ordered and deduplicated by intMatrixComparator, which looks only at segment
					 * lengths.
					 */
					private final Set<IntMatrix> positionSet = new TreeSet<IntMatrix>(UniLexAnalyzerFi.intMatrixComparator);
					private LowercasingCharacterIterator lwrCseIterator;

					private static final boolean grouping = true;

					/**
					 * Store for GlossCollections
					 */
					private final class GlossStore {
						/**
						 * Null until the first standalone word is added after setup.
						 */
						GlossCollection     standaloneCollection;
						GlossCollection[][] compoundedCollection;

						public void setup(int length) {
							standaloneCollection = null;
							// Square array indexed [segment end - 1][segment length - 1]; both are
							// below length when segments lie in the word.
							compoundedCollection = new GlossCollection[length][length];
						}

						public boolean addDecompoundedWord(
								int index, int length, MidGloss aGloss, Dictionary owner) {
							if (compoundedCollection[index][length] == null)
								compoundedCollection[index][length] = new GlossCollection();
							// Duplicates and null glosses are rejected by acceptMidGloss.
							return addMidGloss(compoundedCollection[index][length], aGloss, owner);
						}

						public boolean addStandaloneWord(MidGloss aGloss, Dictionary owner) {
							if (standaloneCollection == null)
								standaloneCollection = new GlossCollection();
							return addMidGloss(standaloneCollection, aGloss, owner);
						}

						/**
						 * This overload adds the gloss directly, with no null or duplicate check.
						 */
						public boolean addStandaloneWord(Gloss aGloss, Dictionary owner) {
							if (standaloneCollection == null)
								standaloneCollection = new GlossCollection();

							return standaloneCollection.add(aGloss, owner);
						}

						/**
						 * False both before any add and when the collection was created but is
						 * empty.
						 */
						public boolean hasStandaloneWord() {
							if (standaloneCollection == null)
								return false;
							return standaloneCollection.isEmpty() == false;
						}

						public GlossCollection getStandaloneWord() {
							return standaloneCollection;
						}

						public GlossCollection getDecompoundedWord(int index, int length) {
							return compoundedCollection[index][length];
						}

						/**
						 * A null collection or a rejected gloss gives false and leaves the store
						 * unchanged.
						 */
						private boolean addMidGloss(
								GlossCollection glosses, MidGloss aGloss, Dictionary owner) {
							if (glosses == null)
								return false;

							if (acceptMidGloss(glosses, aGloss))
								return glosses.add(aGloss, owner);
							return false;
						}

						/**
						 * Members are compared with equals; the cast assumes the collection holds
						 * only MidGlosses.
						 */
						private boolean acceptMidGloss(GlossCollection glosses, MidGloss aGloss) {
							if (aGloss == null)
								return false;

							if (glosses.isEmpty())
								return true;

							Iterator iterator = glosses.iterator();
							while (iterator.hasNext()) {
								MidGloss member = (MidGloss)iterator.next();
								if (member.equals(aGloss))
									return false;
							}

							return true;
						} 
					}
}
