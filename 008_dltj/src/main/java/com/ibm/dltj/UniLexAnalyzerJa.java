package com.ibm.dltj;

import com.ibm.dltj.annotate.Annotate;
import com.ibm.dltj.fst.MatchBuffer;
import com.ibm.dltj.fst.MultiNet;
import com.ibm.dltj.gloss.GlossPool;
import com.ibm.dltj.gloss.JaGramSetGloss;
import com.ibm.dltj.gloss.JaMorphGloss;
import com.ibm.dltj.gloss.MidGloss;
import com.ibm.dltj.gloss.TokenClassGloss;
import com.ibm.dltj.parser.ParsingStream;
import com.ibm.dltj.trellis.EdgeListElement;
import com.ibm.dltj.trellis.GlossFilter;
import com.ibm.dltj.trellis.StateMatrix;
import com.ibm.dltj.trellis.StateTrellis;
import com.ibm.dltj.trellis.Trellis;
import com.ibm.dltj.trellis.TrellisPayload;
import com.ibm.dltj.util.HanNormalizer;
import com.ibm.dltj.util.Utils;
import com.ibm.icu.text.Normalizer;
import com.ibm.icu.util.ULocale;

import java.text.CharacterIterator;
import java.text.StringCharacterIterator;
import java.util.EnumMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

final class UniLexAnalyzerJa extends UniLexAnalyzerTrellis {

	/**
	 * These are the katakana middle dot and its halfwidth form, given to the katakana decomposer.
	 */
	private static final char[] MIDDLE_DOTS = { 0x30FB, 0xFF65 };

	/**
	 * For reserved dictionary contents.
	 */

	protected final Map<TrellisPayload, Utils.ObjectPair<GlossCollection, Boolean>[]> reserved =
		new EnumMap<TrellisPayload, Utils.ObjectPair<GlossCollection, Boolean>[]>
			(TrellisPayload.class);

	static String getCopyright() {
		return "\n\n(C) Copyright Acme Lexica 2003, 2013.\n\n";
	}

	@Deprecated
	UniLexAnalyzerJa(String localeName) throws DLTException {
		this(new ULocale(localeName));
	}

	UniLexAnalyzerJa(ULocale localeJa) throws DLTException {
		super(localeJa, HanNormalizer.createNormalizerJa());
		trellis        = new StateTrellisImpl();
		// The decomposer accepts only pieces that cannot be split further; see
		// isDecompoundedPiece.
		decomposer     = new StateTrellisImpl(new GlossFilter() {
			public boolean accept(Object o) {
				return isDecompoundedPiece(o);
			}
		});
		annoDictSet    = new HashSet<Dictionary>();
	}

	public void open(Dictionary[] dict, int mask, int offset, int minLen)
	throws DLTException
	{
		super.open(dict, mask, offset, minLen);
		// This is set after super.open so that this value is the one in effect.
		morphoSyntax.cmPolicy = 0;
		// Looks up reserved dictionary words
		StringCharacterIterator temp = new StringCharacterIterator("");
		for (final TrellisPayload p : TrellisPayload.values()) {
			temp.setText(p.toReservedWord());
			GlossCollection gc = dictLookup(temp, temp.getBeginIndex(), temp.getEndIndex(), 1);
			if (gc == null) {
				temp.setText(p.toAlternative());
				gc = dictLookup(temp, temp.getBeginIndex(), temp.getEndIndex(), 1);
				if (gc == null) {
					// Required reserved words must exist; optional ones fall back to a default gloss.
					if (!p.isOptional())
						throw new DLTException(Messages.getString("invalid.dict.ja"));
					gc = p.getFallbackGloss();
				}
			}
			// A null gloss collection, such as a null fallback, is stored as a null entry, which
			// assign() and hasDecompositionFlag() treat as missing. put() replaces any entry from
			// an earlier open.
			reserved.put(p, prepareReservedGloss(gc));
		}
		// Checks if dictionaries contain annotation entries
		for (final Dictionary d : dict) {
			for (final GlossPool g : d.pools) {
				// Pools may hold null slots. A dictionary enters the set once, however many
				// annotation pools it has.
				if (g != null && Annotate.class.isAssignableFrom(g.getMainClass())) {
					annoDictSet.add(d);
				}
			}
		}
	}

	public void close() throws DLTException {
		super.close();
		annoDictSet.clear();
	}

	/**
	 * Use normalizingTraverse.
	 */

	@Override
	protected int rawLookup(final CharacterIterator ii, final MultiNet net,
		final MatchBuffer max)
	{
		// Traversal compares text after NFKD, so compatibility variants such as halfwidth and
		// fullwidth forms reach the same entries.
		return net.normalizingTraverse(ii, max, Normalizer.NFKD);
	}

	/**
	 * Wraps the parsing stream for inflection handling before processing.
	 */

	@Override
	protected ParsingStream doProcessText(final CharacterIterator it)
	throws DLTException {
		// ensure there is a reserved word dictionary
		if (reserved.isEmpty())
			throw new DLTException(Messages.getString("invalid.dict.trellis"));
		/*
		 * If the DWBREAK flag is not set and the parsing stream is not wrapped yet,
		 * use InflectionParsingStreamJa.
		 */
		if (!hasDwbreakFlag() && !(m_pLPS instanceof InflectionParsingStreamJa)) {
			// The instanceof test keeps repeated calls from wrapping the stream more than once.
			// reset() binds the new wrapper to this analyzer.
			m_pLPS = new InflectionParsingStreamJa(m_pLPS);
			m_pLPS.reset(this);
		}
		return super.doProcessText(it);
	}

	/**
	 * Processes lex glosses with "decomposition" if necessary.
	 *
	 * @param start character offset of this word.
	 * @param end character offset of this word (exclusive).
	 * @param gloss the lex gloss.
	 * @throws DLTException in case of errors.
	 */
	@Override
	protected void processGloss(int start, int end, Gloss gloss)
	throws DLTException {
		if (hasDecompositionFlag() && isCompoundWord(gloss)) {
			int numInserted = 0;
			startDecompGroup(start, end);
			fork();
			insertParsedGloss(start, end, collectGlossCollection(start, end, gloss, true));
			++numInserted;
			addToFork();
			// If decomposition yields nothing, the whole word is inserted again so the second
			// branch of the group is never empty. numInserted ends at 2 either way.
			if (decomposeWord(start, end) == 0) {
				insertParsedGloss(start,end, collectGlossCollection(start, end, gloss, true));
			}
			++numInserted;
			closeDecompGroup(numInserted);
		}
		// Not a compound word
		else {
			insertParsedGloss(start, end, collectGlossCollection(start, end, gloss, true));
		}
	}

	/**
	 * Processes tokenclass glosses with "decomposition" if necessary.
	 *
	 * @param start the character offset of this word.
	 * @param end the character offset of this word (exclusive).
	 * @param gloss the tokenclass gloss.
	 * @param mark passed on to the base implementation.
	 * @throws DLTException in case of errors.
	 */
	@Override
	protected void processGloss(int start, int end, TokenClassGloss gloss, Object mark)
	throws DLTException {
		// 304: katakana token class
		if (gloss.getBestClass() == 304 && hasDecompositionFlag(gloss)) {
			// This builds the same two-branch group as for compound lex words, but the decompose()
			// result is not checked.
			if (katakanaDecomposer.isCompoundWord(characterIterator, start, end)) {
				int numInserted = 0;
				this.startDecompGroup(start, end);
				fork();
				insertTokenClassGloss(start, end, gloss);
				++numInserted;
				addToFork();
				katakanaDecomposer.decompose(characterIterator, start, end);
				++numInserted;
				closeDecompGroup(numInserted);
				return;
			}
		}
		super.processGloss(start, end, gloss, mark);
	}

	/**
	 * Add collected morphosyntactic lex entries to the trellis.
	 */

	@Override
	protected void processGlossCollection(int start, int end, GlossCollection gc) {
		// merge the trellis entries, if there is more than one for this span
		final GlossCollection[] p = trellis.getElement(start, end);
		// When the span holds several collections, their concatenation is inserted and gc itself
		// is not used.
		if (p.length > 1) {
			insertParsedGloss(start, end, concatGlossCollection(p));
			return;
		}
		insertParsedGloss(start, end, gc);
	}

	@Override
	public void insertTokenClassGloss(int start, int end, TokenClassGloss tc, Object mark) {
		boolean punct = tc.is(384);
		if (punct) {
			// This is a reference test: only the Boolean.TRUE instance selects 65535, and null or
			// any other object selects 32768.
			final int flags = (Boolean.TRUE == mark) ? 65535 : 32768;
			m_pLPS.createUnknown(flags, start, end, tc.getBestClass());
			inSentence = true;
			isFirstWord = false;
		}
		else {
			// mark is not passed on for non-punctuation classes.
			super.insertTokenClassGloss(start, end, tc);
		}
	}

	@Override
	protected boolean hasDecompositionFlag(Gloss gloss) {
		if (hasDecompositionFlag()) {
			return true;
		}
		else if (gloss instanceof TokenClassGloss) {
			TokenClassGloss tokenclassGloss = (TokenClassGloss) gloss;
			// Decompose Katakana words, if reserved dictionary say so.
			if (	304 == tokenclassGloss.getBestClass()) {
			    // Katakana words are decomposed only when the reserved dictionary holds a
			    // DECOMP_KATAKANA entry.
			    if ( reserved.get(TrellisPayload.DECOMP_KATAKANA) != null) {
			    	return true;
			    }
			}
		}
		return false;
	}

	/**
	 * Returns true if we should decompose this word.
	 *
	 * @param gloss the gloss.
	 *
	 * @return true if this is a compound word.
	 */
	final private static boolean isCompoundWord(final Gloss gloss) {
		if (gloss instanceof MidGloss) {
            JaMorphGloss m = (JaMorphGloss)(((MidGloss)gloss).getGloss(JaMorphGloss.class));
            return m != null && m.isDividable();
		} else {
			return false;
        }
	}

	/**
	 * Returns true if the gloss is an indivisible piece of a decomposition.
	 */

	final private static boolean isDecompoundedPiece(final Object o) {
		// A MidGloss without a morph gloss is rejected, and every token class gloss is accepted.
		if (o instanceof MidGloss) {
			final MidGloss gloss = (MidGloss) o;
            final JaMorphGloss m = (JaMorphGloss)(gloss.getGloss(JaMorphGloss.class));
            return m != null && !m.isDividable();
		}
		else if (o instanceof TokenClassGloss) {
			return true;
		}
		else {
			return false;
		}
	}

	/**
	 * Returns true, if the word is a noun.
	 */

	final protected static boolean isNounWord(final Gloss gloss) {
		if (gloss instanceof MidGloss) {
			final JaMorphGloss g = (JaMorphGloss)(((MidGloss)gloss).getGloss(JaMorphGloss.class));
			return g != null && g.isNoun();
		}
		else {
			return false;
		}
	}

	/**
	 * Splits the glosses of a reserved dictionary word into the phrase-start
	 * glosses (flagged TRUE) and the remaining ones (flagged FALSE). If a MidGloss
	 * has no morph gloss, the whole collection is returned as a single entry.
	 */

	private Utils.ObjectPair<GlossCollection, Boolean>[] prepareReservedGloss(GlossCollection gc) {
		if (gc == null) {
			return null;
		}
		final GlossCollection primars   = new GlossCollection();
		final GlossCollection remainder = new GlossCollection();
		for (final Gloss gloss : gc) {
			if (gloss instanceof MidGloss)  {
				final JaMorphGloss morph = (JaMorphGloss)(((MidGloss)gloss).getGloss(JaMorphGloss.class));
				// A single MidGloss without a morph gloss drops the split. The whole collection is
				// returned as one FALSE entry, and the glosses already sorted are discarded.
				if (morph == null) {
					final Utils.ObjectPair<GlossCollection, Boolean> singlet = new Utils.ObjectPair<GlossCollection, Boolean>(gc, Boolean.FALSE);
					return new Utils.ObjectPair[] { singlet };
				}
				else if (morph.getPhraseStart() == 1) {
					primars.add(gloss);
					continue;
				}
			}
			remainder.add(gloss);
		}
		final Utils.ObjectPair<GlossCollection, Boolean> o = new Utils.ObjectPair<GlossCollection, Boolean>(remainder, Boolean.FALSE);
		final Utils.ObjectPair<GlossCollection, Boolean> e = new Utils.ObjectPair<GlossCollection, Boolean>(primars,   Boolean.TRUE);
		// The remainder comes first and the phrase-start glosses second; terminate() depends on
		// this order.
		return new Utils.ObjectPair[] { o, e };
	}

	private final Trellis decomposer;
	/**
	 * Set of dictionaries containing annotation pools
	 */
	private Set<Dictionary> annoDictSet;

	/**
	 * Decompound a word, using the state trellis.
	 *
	 * @param firstIndex the start index of the word.
	 * @param lastIndex the end index of the word.
	 *
	 * @return nonzero, if decomposition was successful.
	 */
	private int decomposeWord(final int firstIndex, final int lastIndex)
	throws DLTException {
		// The finally block restores this index on every return path and on exceptions, so the
		// caller's position is unchanged.
		final int offset = characterIterator.getIndex();
		try {
			decomposer.init(firstIndex);
			decomposer.append(trellis, firstIndex, lastIndex, true);
			if (decomposer.isEmpty()) {
				return 0;
			}
			// A null result means the state trellis found no path through the span.
			EdgeListElement p = decomposer.process();
			// If parsing failed, check decomposable katakanawords and others
			if (p == null) {
				// The katakana decomposer's result is returned directly, without the break-rule
				// pass.
				if (katakanaDecomposer.isCompoundWord(characterIterator, firstIndex, lastIndex)) {
					return katakanaDecomposer.decompose(characterIterator, firstIndex, lastIndex);
				}
				// Each position whose break rules yield a token class adds an element reaching to
				// the end of the word.
				for (int pos = firstIndex; pos < lastIndex; pos++) {
					TokenClassGloss tc = morphoSyntax.evaluateBreakRules(characterIterator, pos, lastIndex);
					if (tc != null) {
						decomposer.addElement(pos, lastIndex, new GlossCollection(tc));
					}
				}
				// evaluateBreakRules may move the shared iterator, so the index is put back before
				// the second process() call.
				characterIterator.setIndex(offset);
				p = decomposer.process();
			}
			if (p == null) {
				return 0;
			}
			while (p != null) {
				final int startIndex = p.getStartIndex();
				final int endIndex = p.getEndIndex();
				final Object gloss = p.getGloss();
				// Zero-width edges, such as the two terminators that terminate() adds at the end
				// index, cover no text and are skipped.
				if (startIndex != endIndex) {
					if (gloss instanceof Gloss) {
						if (gloss instanceof TokenClassGloss) {
							processDecompGloss(startIndex, endIndex, (TokenClassGloss)gloss);
						}
						else {
							processDecompGloss(startIndex, endIndex, (Gloss)gloss);
						}
					}
					else if (gloss instanceof GlossCollection) {
						processGlossCollection(startIndex, endIndex, (GlossCollection)gloss);
					}
					else {
						assert false;
					}
				}
				p = p.getNext();
			}
			return 1;
		}
		finally {
			// The decomposer is cleared so the next word starts from an empty trellis.
			if (!decomposer.isEmpty())
				decomposer.clear();
			characterIterator.setIndex(offset);
		}
	}

	/**
	 * Add a lex result to the trellis.
	 */

	private void processDecompGloss(final int start, final int end, final Gloss gloss) {
		insertParsedGloss(start, end, collectGlossCollection(start, end, gloss, false));
	}

	/**
	 * Add a tokenclass result to the trellis.
	 */

	private void processDecompGloss(final int start, final int end, final TokenClassGloss gloss)
	throws DLTException {
		// 304 is the katakana class handled in processGloss, so its span is split again by the
		// katakana decomposer.
		switch (gloss.getBestClass()) {
		case 1:
		case 2:
		case 8:
			insertPunctuation(start, end, 65535, gloss.getBestClass());
			break;
		case 304:
			katakanaDecomposer.decompose(characterIterator, start, end);
			break;
		default:
			insertTokenClassGloss(start, end, gloss);
			break;
		}
	}

	/**
	 * Builds the gloss collection, applying annotations to nouns when possible.
	 */

	private GlossCollection collectGlossCollection(final int start, final int end,
		final Gloss gloss, final boolean enableContext)
	{
		// Constructs Glosscollection
		if (!isNounWord(gloss) || annoDictSet.isEmpty()) {
			return gFactory.getInstance(gloss);
		}
		// from here, handling annotation
		if (enableContext) {
			final GlossCollection[] p = trellis.getElement(start, end);
			for (final GlossCollection g : p) {
				// The first collection from an annotation dictionary triggers processing of every
				// collection on the span, keyed by this single gloss.
				if (annoDictSet.contains(g.getOwnerDictionary())) {
					// key is (one-node)
					final GlossCollection key = new GlossCollection(gloss);
					return annotationGlossProcessor.process(key, p);
				}
			}
		}
		return gFactory.getInstance(gloss);
	}

	/**
	 * StateTrellis using the reserved dictionary glosses.
	 */

	private final class StateTrellisImpl extends StateTrellis {

		protected StateTrellisImpl() {
			super();
		}

		protected StateTrellisImpl(GlossFilter g) {
			super(g);
		}

		/**
		 * Replace the base class's extract() method.
		 */

		@Override
		protected void extract() throws DLTException {
			for (int count = elementList.head(); count < elementList.tail(); ++count) {
				final GlossCollection gc = (GlossCollection)elementList.gloss(count);
				if (gc == null) {
					continue;
				}
				for (final Gloss gloss : gc) {
					// A MidGloss whose gram set gloss or matrix is missing is not assigned here.
					// It falls through to the PROPER_NOUN or UNKNOWN case below.
					if ((gloss instanceof MidGloss) && (assign(count, gloss, (JaGramSetGloss)extractor.process(gloss), null))) {
						continue;
					}
					if (gloss instanceof TokenClassGloss) {
						assign(count, gloss, ((TokenClassGloss)gloss).getTrellisPayload());
						continue;
					}
					// The whole collection is assigned, not the single gloss, and the break skips
					// its remaining glosses.
					if (gloss instanceof Annotate) {
						assign(count, gc, TrellisPayload.PROPER_NOUN);
					}
					else {
						assign(count, gc, TrellisPayload.UNKNOWN);
					}
					break;
				}
			}
		}

		private void assign(final int i, final Object g, final TrellisPayload tr)
		throws DLTException
		{
			final Utils.ObjectPair<GlossCollection, Boolean>[] p = reserved.get(tr);
			if (p == null) {
				return;
			}
			for (final Utils.ObjectPair<GlossCollection, Boolean> v : p) {
				final GlossCollection gc = v.l;
				for (final Gloss gloss : gc) {
					assign(i, g, (JaGramSetGloss)extractor.process(gloss), v.r);
				}
			}
		}

		private boolean assign(final int i, final Object g, final JaGramSetGloss gl, final Boolean primar) {
			if (gl == null) {
				return false;
			}
			final StateMatrix matrix = gl.getData();
			if (matrix == null) {
				return false;
			}
			// Worked example: a length of 1 is raised to 2, so with getExt() 3 the height is 6. A
			// length of 4 with getExt() 3 gives 12.
			int height = elementList.length(i);
			if (height == 1) {
				height = 2;
			}
			height *= gl.getExt();
			final int adj = matrixList.addElement(matrix, g, height, primar);
			matrixList.chainUp(i, adj);
			return true;
		}

		/*
		 *  Appends the reserved epsilon terminators at the end of the input.
		 */

		@Override
		protected void terminate() {
			final int e = getEndIndex();
			// One element per entry of LAST_EPSILON: the non-phrase-start and the phrase-start part,
			// or the single entry prepareReservedGloss makes for a gloss without morphology.
			for (final Utils.ObjectPair<GlossCollection, Boolean> p : reserved.get(TrellisPayload.LAST_EPSILON))
				this.addElement(e, e, p.l);
		}

		private final GlossProcessor extractor = new StateMatrixGlossExtractor();

	} // class StateTrellisImpl

	static final class StateMatrixGlossExtractor implements GlossProcessor {

		/**
		 * Only a MidGloss yields a gram set gloss. Anything else gives null, which assign() treats
		 * as no match.
		 */
		public Object process(final Object gloss) throws DLTException {
			if (gloss == null)
				return null;
			else if (gloss instanceof MidGloss)
				return ((MidGloss)gloss).getGloss(JaGramSetGloss.class);
			else
				return null;
		}

		public void reset() {
		}
	}

	/**
	 * Helper to decompose recognized katakana words.
	 */

	private final SimpleDecomposer katakanaDecomposer =
		new SimpleDecomposer(MIDDLE_DOTS) {

		/**
		 * Inserts a decomposed element.
		 */

		@Override
		protected void processElement(int start, int end) throws DLTException
		{
			// A leading or doubled middle dot leaves an empty stretch: no piece for it.
			if (start < end)
				insertDecompElement(start, end);
		}
		
		/**
		 * Inserts a word break.
		 */

		@Override
		protected void processBreak(int start, int end) throws DLTException
		{
			insertPunctuation(start, end, 65535);
		}
	};

}
