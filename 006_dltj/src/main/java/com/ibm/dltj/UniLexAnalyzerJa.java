/*
 * Japanese lexical analysis on a state trellis: dictionary matches become gloss collections in a
 * trellis, and each element gets grammar state matrices. Where a gloss has no matrix of its own,
 * matrices are borrowed from reserved dictionary words. open() must run first: it fills the
 * reserved map with one array of (collection, phrase-start) pairs per TrellisPayload, and records
 * the dictionaries that hold annotation glosses; doProcessText refuses to run while that map is
 * empty. When decomposition is on, a dividable compound is forked into the whole word and its
 * pieces. The pieces come from a second, filtered trellis, or failing that from middle-dot
 * splitting or break rules.
 */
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
import com.ibm.dltj.util.Utils.ObjectPair;
import com.ibm.icu.text.Normalizer;
import com.ibm.icu.util.ULocale;

import java.text.CharacterIterator;
import java.text.StringCharacterIterator;
import java.util.EnumMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

class UniLexAnalyzerJa extends UniLexAnalyzerTrellis
{
    /**
     * Filled by open() with prepareReservedGloss output for each payload's reserved word. A null
     * entry means the payload has no units, so assign adds nothing for it.
     */
    protected final Map<TrellisPayload, ObjectPair<GlossCollection, Boolean>[]> reserved =
        new EnumMap<TrellisPayload, ObjectPair<GlossCollection, Boolean>[]>(TrellisPayload.class);

    /**
     * Separator characters for katakanaDecomposer; a span containing one of them can be split
     * there.
     */
    private static final char[] MIDDLE_DOTS = { 0x30FB /* KATAKANA MIDDLE DOT */, 0xFF65 /* HALFWIDTH KATAKANA MIDDLE DOT */
                                              };

    /**
     * processElement inserts each non-empty stretch between separators as a decomposition element.
     */
    private final SimpleDecomposer katakanaDecomposer = new SimpleDecomposer(MIDDLE_DOTS)
    {
        @Override
        protected void processElement(final int startIndex, final int endIndex) throws DLTException
        {
            // A leading or doubled middle dot leaves an empty stretch: no piece for it.
            if (startIndex < endIndex)
                insertDecompElement(startIndex, endIndex);
        }


        // Each separator span is inserted as punctuation with value 65535, the same value
        // processDecompGloss uses for classes 1, 2 and 8.
        @Override
        protected void processBreak(final int startIndex, final int endIndex) throws DLTException
        {
            insertPunctuation(startIndex, endIndex, 65535);
        }
    };

    /**
     * Second trellis used only by decomposeWord. Its filter admits only what isDecompoundedPiece
     * accepts, so a compound cannot be chosen as its own decomposition.
     */
    protected Trellis decomposer;
    /**
     * Dictionaries with at least one pool whose main class is an Annotate type; filled by open,
     * emptied by close, read by collectGlossCollection.
     */
    protected Set<Dictionary> annoDictSet;

    /**
     * @deprecated Use {@link #UniLexAnalyzerJa(ULocale)} instead
     */
    @Deprecated
    UniLexAnalyzerJa(final String loc) throws DLTException
    {
        this(new ULocale(loc));
    }

    UniLexAnalyzerJa(final ULocale locale) throws DLTException
    {
        // The protected constructor sets none of trellis, decomposer or annoDictSet, so they are
        // created here; a subclass using the protected constructor must set them itself.
        this(locale, HanNormalizer.createNormalizerJa());
        trellis = new StateTrellisImpl();
        decomposer = new StateTrellisImpl(new GlossFilter()
        {
            public boolean accept(final Object gloss)
            {
                return isDecompoundedPiece(gloss);
            }
        });
        annoDictSet = new HashSet<Dictionary>();
    }

    protected UniLexAnalyzerJa(final ULocale locale, final HanNormalizer normalizer) throws DLTException
    {
        super(locale, normalizer);
    }

    @SuppressWarnings("unchecked")
    @Override
    public void open(final Dictionary[] dicts, final int policy, final int hints, final int flagSpec)
        throws DLTException
    {
        super.open(dicts, policy, hints, flagSpec);
        // Assigned after super.open so this value replaces whatever the base open chose.
        morphoSyntax.cmPolicy = 0;

        // One iterator serves every lookup; setText replaces its text and moves it back to the
        // start.
        final StringCharacterIterator itr = new StringCharacterIterator("");
        for (final TrellisPayload word : TrellisPayload.values())
        {
            // 1. Look up the reserved word
            itr.setText(word.toReservedWord());
            GlossCollection gc = dictLookup(itr, itr.getBeginIndex(), itr.getEndIndex(), 1);
            if (gc == null)
            {
                // 2. If not found, look up its alternative
                itr.setText(word.toAlternative());
                if ((gc = dictLookup(itr, itr.getBeginIndex(), itr.getEndIndex(), 1)) == null)
                {
                    // 3. If still not found, throw an exception if remained word is not optional
                    if (!word.isOptional())
                    {
                        throw new DLTException(Messages.getString("invalid.dict.trellis"));
                    }
                    // 4. If remained word is optional, set predefined gloss as a fallback
                    gc = word.getFallbackGloss();
                }
            }
            reserved.put(word, prepareReservedGloss(gc));
        }

        // A dictionary with several annotation pools is still recorded once, since this is a set.
        for (final Dictionary d : dicts)
        {
            for (final GlossPool p : d.pools)
            {
                if (p != null && Annotate.class.isAssignableFrom(p.getMainClass()))
                {
                    annoDictSet.add(d);
                }
            }
        }
    }


    @Override
    public void close() throws DLTException
    {
        super.close();
        annoDictSet.clear();
    }


    @Override
    protected int rawLookup(final CharacterIterator itr, final MultiNet fsa, final MatchBuffer results)
    {
        // Lookup normalizes the input to NFKD while traversing the automaton.
        return fsa.normalizingTraverse(itr, results, Normalizer.NFKD);
    }


    @Override
    protected ParsingStream doProcessText(final CharacterIterator itr) throws DLTException
    {
        // The reserved words are loaded only by open(), so an empty map means it has not run.
        if (reserved.isEmpty())
        {
            throw new DLTException(Messages.getString("invalid.dict.trellis"));
        }
        // The instanceof check wraps the parsing stream only on the first call; with the dwbreak
        // flag set, no inflection stream is added.
        if (!hasDwbreakFlag() && !(m_pLPS instanceof InflectionParsingStreamJa))
        {
            m_pLPS = new InflectionParsingStreamJa(m_pLPS);
            m_pLPS.reset(this);
        }
        return super.doProcessText(itr);
    }


    @Override
    protected void processGloss(final int start, final int end, final Gloss gloss) throws DLTException
    {
        // Forked group of two alternatives: the whole compound, then its decomposition. If
        // decomposeWord inserts nothing (returns 0), the whole word is inserted again so the
        // second branch is not empty. num_decomp ends at 2 either way.
        if (hasDecompositionFlag() && isCompoundWord(gloss))
        {
            int num_decomp = 0;

            startDecompGroup(start, end);

            fork();
            insertParsedGloss(start, end, collectGlossCollection(start, end, gloss, true));
            num_decomp++;

            addToFork();
            if (decomposeWord(start, end) == 0)
            {
                insertParsedGloss(start, end, collectGlossCollection(start, end, gloss, true));
            }
            num_decomp++;

            closeDecompGroup(num_decomp);
            return;
        }

        insertParsedGloss(start, end, collectGlossCollection(start, end, gloss, true));
    }


    @Override
    protected void processGloss(final int start, final int end, final TokenClassGloss tkg, final Object payload)
        throws DLTException
    {
        final int cls = tkg.getBestClass();
        // Same two-branch fork for a class-304 token when katakanaDecomposer finds a split in the
        // span: one branch keeps the token whole, the other holds the middle-dot pieces.
        if (cls == 304 && hasDecompositionFlag(tkg) &&
            katakanaDecomposer.isCompoundWord(characterIterator, start, end))
        {
            int num_decomp = 0;

            startDecompGroup(start, end);

            fork();
            insertTokenClassGloss(start, end, tkg);
            num_decomp++;

            addToFork();
            katakanaDecomposer.decompose(characterIterator, start, end);
            num_decomp++;

            closeDecompGroup(num_decomp);
            return;
        }

        super.processGloss(start, end, tkg, payload);
    }


    @Override
    protected void processGlossCollection(final int start, final int end, final GlossCollection gc)
    {
        // When the trellis holds more than one collection for this span, all of them are
        // concatenated and inserted instead of gc alone. With zero or one, gc is inserted as is.
        final GlossCollection[] element = trellis.getElement(start, end);
        if (element.length <= 1)
        {
            insertParsedGloss(start, end, gc);
            return;
        }

        insertParsedGloss(start, end, concatGlossCollection(element));
    }


    @Override
    public void insertTokenClassGloss(final int start, final int end, final TokenClassGloss gloss, final Object payload)
    {
        // Class 384 skips the base insertion and creates an unknown entry directly. Payload is
        // compared by identity: Boolean.TRUE selects 65535, any other payload, null included,
        // selects 32768.
        if (gloss.is(384))
        {
            final int p;
            if (Boolean.TRUE == payload)
            {
                p = 65535;
            }
            else
            {
                p = 32768;
            }
            m_pLPS.createUnknown(p, start, end, gloss.getBestClass());
            // Marks the parser as inside a sentence and past its first word.
            inSentence = true;
            isFirstWord = false;
        }
        else
        {
            super.insertTokenClassGloss(start, end, gloss);
        }
    }


    @Override
    protected boolean hasDecompositionFlag(final Gloss gloss)
    {
        // The global decomposition flag enables it for every gloss. Otherwise only class-304
        // tokens qualify, and only if open stored a reserved entry for DECOMP_KATAKANA.
        if (hasDecompositionFlag())
        {
            return true;
        }
        if (gloss instanceof TokenClassGloss)
        {
            final int cls = ((TokenClassGloss) gloss).getBestClass();
            if (cls == 304 && reserved.get(TrellisPayload.DECOMP_KATAKANA) != null)
            {
                return true;
            }
        }
        return false;
    }


    /**
     * A compound here is a MidGloss whose Japanese morphology gloss is dividable; no other gloss
     * is decomposed by processGloss.
     */
    private static boolean isCompoundWord(final Gloss gloss)
    {
        if (gloss instanceof MidGloss)
        {
            final JaMorphGloss jGloss =
                ((MidGloss) gloss).getGloss(JaMorphGloss.class);
            return jGloss != null && jGloss.isDividable();
        }
        return false;
    }


    /**
     * Filter for the decomposer trellis. Non-dividable morphology glosses and every token-class
     * gloss pass; dividable ones and anything else are dropped, so decomposition cannot rebuild
     * the compound it is splitting.
     */
    private static boolean isDecompoundedPiece(final Object gloss)
    {
        if (gloss instanceof MidGloss)
        {
            final JaMorphGloss jGloss =
                ((MidGloss) gloss).getGloss(JaMorphGloss.class);
            return jGloss != null && !jGloss.isDividable();
        }
        if (gloss instanceof TokenClassGloss)
        {
            return true;
        }
        return false;
    }


    /**
     * Overridden by the Korean subclass to read its own morphology gloss instead.
     */
    protected boolean isNounWord(final Gloss gloss)
    {
        if (gloss instanceof MidGloss)
        {
            final JaMorphGloss jGloss =
                ((MidGloss) gloss).getGloss(JaMorphGloss.class);
            return jGloss != null && jGloss.isNoun();
        }
        return false;
    }


    /**
     * Splits a reserved word's collection by phrase start. Glosses with phrase start 1 go to the
     * pair flagged TRUE; all others, non-MidGloss ones included, go to the pair flagged FALSE.
     * Example: {A with phrase start 1, B with 0, token T} gives [({B,T}, FALSE), ({A}, TRUE)]. A
     * MidGloss without a morphology gloss drops the split entirely. Either collection may end up
     * empty.
     */
    @SuppressWarnings("unchecked")
    protected ObjectPair<GlossCollection, Boolean>[] prepareReservedGloss(final GlossCollection gc)
    {
        if (gc == null)
        {
            return null;
        }
        final GlossCollection zeroGloss = new GlossCollection();
        final GlossCollection oneGloss = new GlossCollection();

        for (final Gloss g : gc)
        {
            if (g instanceof MidGloss)
            {
                final JaMorphGloss jmGloss =
                    ((MidGloss) g).getGloss(JaMorphGloss.class);
                if (jmGloss == null)
                {
                    // no morphology gloss: keep the whole collection
                    final ObjectPair<GlossCollection, Boolean> pair =
                        new Utils.ObjectPair<GlossCollection, Boolean>(gc, Boolean.FALSE);
                    return new ObjectPair[] { pair };
                }
                else if (jmGloss.getPhraseStart() == 1)
                {
                    oneGloss.add(g);
                    continue;
                }
            }
            zeroGloss.add(g);
        }
        return new ObjectPair[] {
            new Utils.ObjectPair<GlossCollection, Boolean>(zeroGloss, Boolean.FALSE),
            new Utils.ObjectPair<GlossCollection, Boolean>(oneGloss, Boolean.TRUE)
        };
    }


    /**
     * Returns 0 when nothing was inserted, which makes the caller insert the whole word. Otherwise
     * it returns 1, or the katakana decomposer's own result.
     */
    private int decomposeWord(final int startIndex, final int endIndex) throws DLTException
    {
        // Break-rule evaluation moves the shared iterator, so its position is saved here and
        // restored before the second search and again in finally.
        final int currentIndex = characterIterator.getIndex();
        try
        {
            decomposer.init(startIndex);
            // Copies the trellis elements inside the span into the decomposer, where its filter
            // keeps only decompounded pieces.
            decomposer.append(trellis, startIndex, endIndex, true);
            if (decomposer.isEmpty())
            {
                return 0;
            }
            // The result is a linked list of edges along the chosen path; null means no path was
            // found.
            EdgeListElement edge = decomposer.process();
            if (edge == null)
            {
                // With no path, middle-dot splitting is tried first. If it does not apply, a
                // break-rule token is added at each index where one matches, and the search is run
                // again.
                if (katakanaDecomposer.isCompoundWord(characterIterator, startIndex, endIndex))
                {
                    return katakanaDecomposer.decompose(characterIterator, startIndex, endIndex);
                }

                for (int index = startIndex; index < endIndex; index++)
                {
                    final TokenClassGloss tkg = morphoSyntax.evaluateBreakRules(characterIterator, index, endIndex);
                    if (tkg != null)
                    {
                        decomposer.addElement(index, endIndex, new GlossCollection(tkg));
                    }
                }
                characterIterator.setIndex(currentIndex);
                edge = decomposer.process();
            }
            if (edge == null)
            {
                return 0;
            }
            for (EdgeListElement e = edge; e != null; e = e.getNext())
            {
                final int start = e.getStartIndex();
                final int end = e.getEndIndex();
                final Object gloss = e.getGloss();
                // Zero-width edges produce no output; an example is the LAST_EPSILON element that
                // terminate adds at the end index.
                if (start != end)
                {
                    if (gloss instanceof Gloss)
                    {
                        if (gloss instanceof TokenClassGloss)
                        {
                            processDecompGloss(start, end, (TokenClassGloss) gloss);
                        }
                        else
                        {
                            processDecompGloss(start, end, (Gloss) gloss);
                        }
                    }
                    else if (gloss instanceof GlossCollection)
                    {
                        processGlossCollection(start, end, (GlossCollection) gloss);
                    }
                    else
                    {
                        assert false;
                    }
                }
            }
            return 1;
        }
        finally
        {
            // Clearing here keeps this word's pieces out of the decomposer on the next call, even
            // when an exception escapes.
            if (!decomposer.isEmpty())
            {
                decomposer.clear();
            }
            characterIterator.setIndex(currentIndex);
        }
    }


    private void processDecompGloss(final int start, final int end, final Gloss gloss)
    {
        // Pieces pass false, so annotation glosses are not merged into them as they are for the
        // whole word.
        insertParsedGloss(start, end, collectGlossCollection(start, end, gloss, false));
    }


    private void processDecompGloss(final int start, final int end, final TokenClassGloss tkg) throws DLTException
    {
        // Classes 1, 2 and 8 become punctuation with value 65535. Class 304 is split again at
        // middle dots. Any other class is inserted as a plain token.
        switch (tkg.getBestClass())
        {
            case 1:
            case 2:
            case 8:
                insertPunctuation(start, end, 65535, tkg.getBestClass());
                break;
            case 304:
                katakanaDecomposer.decompose(characterIterator, start, end);
                break;
            default:
                insertTokenClassGloss(start, end, tkg);
                break;
        }
    }


    /**
     * For a noun, when annotation dictionaries are loaded and useUsrGls is true, the trellis
     * collections at the same span are scanned. The first one owned by an annotation dictionary
     * makes annotationGlossProcessor combine the new collection with that whole span. In every
     * other case the factory instance for the gloss is returned.
     */
    protected GlossCollection collectGlossCollection(final int start, final int end, final Gloss gloss, final boolean useUsrGls)
    {
        if (isNounWord(gloss) && !annoDictSet.isEmpty())
        {
            if (useUsrGls)
            {
                final GlossCollection[] element = trellis.getElement(start, end);
                for (final GlossCollection gc : element)
                {
                    if (annoDictSet.contains(gc.getOwnerDictionary()))
                    {
                        final GlossCollection result = new GlossCollection(gloss);
                        return annotationGlossProcessor.process(result, element);
                    }
                }
            }
            return gFactory.getInstance(gloss);
        }
        return gFactory.getInstance(gloss);
    }


    /**
     * Stateless: yields the JaGramSetGloss of a MidGloss, and null for null or any other gloss.
     */
    static final class StateMatrixGlossExtractor implements GlossProcessor
    {
        public Object process(final Object g) throws DLTException
        {
            if (g == null)
            {
                return null;
            }
            if (g instanceof MidGloss)
            {
                final MidGloss m = (MidGloss) g;
                return m.getGloss(JaGramSetGloss.class);
            }
            return null;
        }


        public void reset()
        {
            // nothing to do
        }
    }

    /**
     * Attaches grammar state matrices to each trellis element, borrowing them from reserved words
     * where a gloss has none.
     */
    protected final class StateTrellisImpl extends StateTrellis
    {
        private final GlossProcessor extractor = new StateMatrixGlossExtractor();


        protected StateTrellisImpl()
        {
            super();
        }


        protected StateTrellisImpl(final GlossFilter filter)
        {
            super(filter);
        }


        @Override
        protected void extract() throws DLTException
        {
            for (int index = elementList.head(); index < elementList.tail(); index++)
            {
                final GlossCollection gc = elementList.gloss(index);
                if (gc != null)
                {
                    // A MidGloss with its own matrix is attached directly. A token-class gloss
                    // takes the matrices of its payload's reserved word. Anything else makes the
                    // whole collection count as PROPER_NOUN (annotation) or UNKNOWN, and break
                    // skips the rest of that collection.
                    for (final Gloss g : gc)
                    {
                        if (g instanceof MidGloss)
                        {
                            final JaGramSetGloss j = (JaGramSetGloss) extractor.process(g);
                            if (assign(index, g, j, null))
                            {
                                continue;
                            }
                        }

                        if (g instanceof TokenClassGloss)
                        {
                            final TrellisPayload payload = ((TokenClassGloss) g).getTrellisPayload();
                            assign(index, g, payload);
                            continue;
                        }

                        // No state matrix: assign the whole collection as proper noun or unknown
                        final TrellisPayload payload =
                            (g instanceof Annotate) ? TrellisPayload.PROPER_NOUN : TrellisPayload.UNKNOWN;
                        assign(index, gc, payload);
                        break;
                    }
                }
            }
        }


        /**
         * Attaches every matrix of every unit reserved for payload, each with that unit's
         * phrase-start flag.
         */
        private void assign(final int index, final Object g, final TrellisPayload payload) throws DLTException
        {
            final ObjectPair<GlossCollection, Boolean>[] units = reserved.get(payload);
            if (units == null)
            {
                return;
            }
            for (final ObjectPair<GlossCollection, Boolean> unit : units)
            {
                for (final Gloss gloss : unit.l)
                {
                    final JaGramSetGloss j = (JaGramSetGloss) extractor.process(gloss);
                    assign(index, g, j, unit.r);
                }
            }
        }


        /**
         * Returns false when there is no gram-set gloss or no matrix, letting extract fall back.
         * The extension is the element length times the gloss's ext, with length 1 counted as 2.
         * So ext 3 gives 6 for a one-character word and 12 for a four-character word.
         */
        private boolean assign(final int index, final Object g, final JaGramSetGloss j, final Boolean phst)
        {
            if (j == null)
            {
                return false;
            }
            final StateMatrix matrix = j.getData();
            if (matrix == null)
            {
                return false;
            }
            int wordLength = elementList.length(index);
            if (wordLength == 1)
            {
                // Even if length of word is 1, the transition for a single character should be greater than 1
                wordLength = 2;
            }
            final int ext = wordLength * j.getExt();
            matrixList.chainUp(index, matrixList.addElement(matrix, g, ext, phst));
            return true;
        }


        @Override
        protected void terminate()
        {
            // Closes the trellis with zero-width elements at the end index, one per unit of
            // LAST_EPSILON.
            final int index = getEndIndex();
            for (final ObjectPair<GlossCollection, Boolean> unit : reserved.get(TrellisPayload.LAST_EPSILON))
            {
                addElement(index, index, unit.l);
            }
        }
    }
}
