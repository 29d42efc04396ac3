/*
 * Sits between the Korean morphological parser and a downstream ParsingStream, turning parser
 * units into the words that the downstream stream receives. Incoming units carry positions in the
 * decomposed text; they are buffered in one shared Awaiting object, where following grammatical
 * morphemes, polymorphic suffixes, contraction suffixes and units that begin mid-syllable are
 * joined to the buffered head. A whitespace unit, or any breakpoint, group, fork, merge, reset or
 * close call, flushes the buffer first, so pending words always reach the downstream stream before
 * that event. At flush, positions are mapped back to the original text and one standard, unknown
 * or punctuation unit is emitted. reset must run before any unit arrives, because it sets the
 * text, origText and morphoSyntax fields that position mapping and flushing read.
 */
package com.ibm.dltj;

import com.ibm.dltj.annotate.Annotate;
import com.ibm.dltj.annotate.gloss.FeatureStructureGloss;
import com.ibm.dltj.gloss.FeatureSetGloss;
import com.ibm.dltj.gloss.KoMorphGloss;
import com.ibm.dltj.gloss.LemmaGenerator;
import com.ibm.dltj.gloss.LemmaGloss;
import com.ibm.dltj.gloss.MidGloss;
import com.ibm.dltj.gloss.TokenClassGloss;
import com.ibm.dltj.parser.MWUParsingStream;
import com.ibm.dltj.parser.ParsingStream;
import com.ibm.dltj.parser.RBBICategory;
import com.ibm.dltj.um.KMorph;
import com.ibm.dltj.um.KPOS;
import com.ibm.dltj.util.DecomposingCharacterIterator;

import java.text.CharacterIterator;
import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;

/**
 * Customizes initial morphological parsing results. 
 */
final class InflectionParsingStreamKo implements MWUParsingStream {
    /**
     * The parsingStream where successfully parsed words are routed.
     */
    private final ParsingStream stream;
    
    /**
     * Units waiting to be flushed to the underlying stream.
     */
    private final Awaiting awaiting;
    
    /**
     * Decomposed source text.
     */
    private DecomposingCharacterIterator text;
    
    /**
     * Original source text.
     */
    private CharacterIterator origText;
    
    /**
     * Set in reset and read only by getTokenClassCode, which evaluates break rules against
     * origText.
     */
    private UniMorphoSyntax morphoSyntax;

    /**
     * KMorph value indicating a whitespace.
     */
    private static final int KMORPH_WHITESPACE = KMorph._999.getCode();
    

    /**
     * Constructor.
     * 
     * @param stream the stream object where successfully parsed words are routed.
     */
    public InflectionParsingStreamKo(ParsingStream stream) {
        this.stream = stream;
        // The single buffer is reused for every word and is cleared by each flush.
        this.awaiting = new Awaiting();
    }

    /*
     * MWUParsingStream interface
     */
    @Override
    public void createStd(int p, int begin, int end, GlossCollection gc) {
        // getMorph returns 0 when no KoMorphGloss is found, so such units are stored rather than
        // treated as whitespace; whitespace units themselves are never forwarded and only end the
        // current word.
        int kmorph = getMorph(gc);
        if (kmorph == KMORPH_WHITESPACE) {
            flushAwaiting();
        } else {
            storeUnit(p, begin, end, gc, kmorph);
        }
    }

    /**
     * The MWU is forwarded only when it covers at least one original character after mapping; the
     * cast requires the downstream stream to also be an MWUParsingStream, otherwise a
     * ClassCastException is thrown.
     */
    @Override
    public void createMWU(int p, int begin, int end, Gloss gloss) {
        int originalBegin = getPosition(begin);
        int originalEnd = getPosition(end);
        if (originalBegin < originalEnd) {
            ((MWUParsingStream)this.stream).createMWU(p, originalBegin, originalEnd, gloss);
        }
    }
    
    @Override
    public void createUnknown(int p, int begin, int end, int wclass) {
        // Unknown units have no glosses, so they can never be joined through the
        // grammatical-morpheme rule; the word class is kept in the flag slot.
        storeUnit(p, begin, end, null, wclass);
    }

    @Override
    public void createPunctuation(int p, int begin, int end, int flags) {
        // Punctuation flags share the flag slot; at flush, RBBICategory.isPunctuation on that
        // value decides between createPunctuation and createUnknown.
        storeUnit(p, begin, end, null, flags);
    }

    @Override
    public void createBreakpoint(int p, int pos, int bType) {
        flushAwaiting();
        this.stream.createBreakpoint(p, getPosition(pos), bType);
    }

    @Override
    public int startGroup(int begin, int end, int type) {
        // A group that maps to an empty or inverted original span is not opened downstream, and 0
        // is returned instead.
        flushAwaiting();
        int originalBegin = getPosition(begin);
        int originalEnd = getPosition(end);
        if (originalBegin < originalEnd) {
            return this.stream.startGroup(originalBegin, originalEnd, type);
        } else {
            return 0;
        }
    }

    @Override
    public void fork() {
        flushAwaiting();
        this.stream.fork();
    }

    @Override
    public void addToFork() {
        flushAwaiting();
        this.stream.addToFork();
    }

    @Override
    public void mergeRoutes(int num_routes) {
        flushAwaiting();
        this.stream.mergeRoutes(num_routes);
    }

    @Override
    public void closeGroup(int decompGroupN) {
        flushAwaiting();
        this.stream.closeGroup(decompGroupN);
    }

    @Override
    public void reset(UniLexAnalyzer analyzer) {
        // Pending units are flushed before the iterators are replaced, so their positions are
        // still mapped through the old text; the casts require a UniLexAnalyzerKo.
        flushAwaiting();
        this.stream.reset(analyzer);
        this.text = ((UniLexAnalyzerKo)analyzer).getDecomposedSourceText();
        this.origText = ((UniLexAnalyzerKo)analyzer).getSourceText();
        this.morphoSyntax = analyzer.morphoSyntax;
    }

    @Override
    public void close() {
        flushAwaiting();
        this.stream.close();
    }

    /**
     * Returns a KMorph code for a morpheme selected for this occurrence.  
     */
    private static final int getMorph(GlossCollection gc) {
        // Returns the morph of the first MidGloss that holds a KoMorphGloss; later glosses are
        // ignored.
        for (Gloss gloss: gc) {
            if (gloss instanceof MidGloss) {
                KoMorphGloss jGloss = (KoMorphGloss)((MidGloss)gloss).getGloss(KoMorphGloss.class);
                if (jGloss != null) {
                    return jGloss.getMorph();
                }
            }
        }
        return 0;
    }

    /**
     * Calculates a word class (WORD_xxxx) for a token.
     */
    private int getTokenClassCode(int begin, int end) {
        // The iterator index is saved and restored around the rule evaluation, so origText keeps
        // the same position for other readers.
        int rollbackFrom = this.origText.getIndex();
        TokenClassGloss tkg = this.morphoSyntax.evaluateBreakRules(this.origText, begin, end);
        this.origText.setIndex(rollbackFrom);
        return (tkg == null)? 0: tkg.getBestClass();
    }

    /**
     * Adds an unit to awaiting queue, joins it to the awaiting unit or flushes awaiting and adds this unit to the queue. 
     */
    private void storeUnit(int p, int begin, int end, GlossCollection gc, int flag) {
        // Joining rules are checked in order, and the first one that matches stores the unit and
        // returns; if none matches, the unit goes to the positional tests at the end.
        if (this.awaiting.isEmpty()) {
            this.awaiting.add(p, begin, end, gc, flag);
            return;
        }
        if (flag > InflectionParsingStreamKo.KMORPH_WHITESPACE && gc != null) {
            // grammatical morpheme
            this.awaiting.append(end, gc, flag);
            return;
        }
        // Contractions apply only while the buffer holds just the head. The head's code in
        // flist[0] is rewritten to a combined code, and prevEnd is moved to the suffix end so the
        // lemma span covers both parts. For example, head 54 at 0..3 plus 641 at 3..5 gives flist
        // [code of _291, 641] and prevEnd 5, where append alone would have left it at 3.
        if (this.awaiting.glist.size() == 1) {
            int prevFlag = this.awaiting.flist.get(0);
            if (prevFlag == 54 && flag == 641) {
                // preComparatives(54)+[-]+preComparative의형태(641)
                this.awaiting.append(end, gc, flag);
                this.awaiting.flist.set(0, KMorph._291.getCode()); // Krv1, preComparative+[-]+preComparativeForm의형태
                this.awaiting.prevEnd = end;
                return;
            }
            if (prevFlag == 56 && flag == 642) {
                // preSuperlatives(56)+[-]+preSuperlativeForm(642)
                this.awaiting.append(end, gc, flag);
                this.awaiting.flist.set(0, KMorph._292.getCode()); // Krv2, preSuperlative+[-]+preSuperlativeForm의형태
                this.awaiting.prevEnd = end;
                return;
            }
            if (prevFlag == 624 && 641 <= flag && flag <= 647) {
                // adjectiveElementWithPreFinalSuffix(624)+[-]+preComparativeForm의형태(641)
                // adjectiveElementWithPreFinalSuffix(624)+[-]+preSuperlativeForm(642..647)
                this.awaiting.append(end, gc, flag);
                // Maps each suffix code to one combined head code; an unlisted value still gets
                // appended, but the head code stays 624.
                switch (flag) {
                case 641:
                case 644:
                    this.awaiting.flist.set(0, KMorph._291.getCode()); // Krv1
                    break;
                case 642:
                    this.awaiting.flist.set(0, KMorph._292.getCode()); // Krv2
                    break;
                case 643:
                case 645:
                case 646:
                    this.awaiting.flist.set(0, KMorph._293.getCode()); // Krv3
                    break;
                case 647:
                    this.awaiting.flist.set(0, KMorph._294.getCode()); // Krv4
                    break;
                default:
                }
                this.awaiting.prevEnd = end;
                return;
            }
            if (prevFlag == 55 && flag == 661) {
                // preDemonstratives(55)+[-]+preDemonstrativeForm의형태(661)
                this.awaiting.append(end, gc, flag);
                this.awaiting.flist.set(0, KMorph._295.getCode()); // Klv1, preDemonstrative+[-]+preDemonstrativeForm의형태
                this.awaiting.prevEnd = end;
                return;
            }
            if (prevFlag == 57 && flag == 662) {
                // preInterrogatives(57)+[-]+preInterrogativeForm(662)
                this.awaiting.append(end, gc, flag);
                this.awaiting.flist.set(0, KMorph._296.getCode()); // Klv2, preInterrogative+[-]+preInterrogativeForm의형태
                this.awaiting.prevEnd = end;
                return;
            }
            if (prevFlag == 624 && 661 <= flag && flag <= 665) {
                // adjectiveElementWithPreFinalSuffix(624)+[-]+preDemonstrativeForm(661)
                // adjectiveElementWithPreFinalSuffix(624)+[-]+preInterrogativeForm(662..665)
                this.awaiting.append(end, gc, flag);
                switch (flag) {
                case 661:
                    this.awaiting.flist.set(0, KMorph._295.getCode()); // Klv1
                    break;
                case 662:
                case 664:
                case 665:
                    this.awaiting.flist.set(0, KMorph._296.getCode()); // Klv2
                    break;
                case 663:
                    this.awaiting.flist.set(0, KMorph._297.getCode()); // Klv3
                    break;
                default:
                }
                this.awaiting.prevEnd = end;
                return;
            }
        }
        // A polymorphic suffix joins only heads whose code lies in the listed ranges; otherwise it
        // falls through to the positional tests below.
        if (801 <= flag && flag <= 860) {
            // polymorphic suffixes - they can be appended to any unit, leaving it "unknown"
            int prevFlag = this.awaiting.flist.get(0);
            if ((201 <= prevFlag && prevFlag <= 261)
                || // noun (201..261)
                (76 <= prevFlag && prevFlag <= 79)
                || // name
                (273 == prevFlag)
                || // Koreanism1
                (275 == prevFlag)
                || // Koreanism2
                (276 <= prevFlag && prevFlag <= 279)
                || // clause
                (401 <= prevFlag && prevFlag <= 461)
                || // postposition
                (641 <= prevFlag && prevFlag <= 647)
                || // preComparative, preSuperlative
                (291 <= prevFlag && prevFlag <= 297) // Krv1..Krv4, Klv1..Klv3
            ) {
                this.awaiting.append(end, gc, flag);
                return;
            }
        }
        // Mapping to original positions finds units that cover no original characters.
        int originalBegin = getPosition(begin);
        int originalEnd   = getPosition(end);
        // If the buffer maps to 10..14 and an empty unit arrives at 14, then pEnd 14 > pBegin 10
        // and the buffer is flushed, so the empty unit starts a new buffer. If the buffer is
        // itself empty at 14..14, neither test holds, and add appends the unit while resetting
        // prevEnd to 0.
        if (originalBegin == originalEnd) {
            int pBegin = getPosition(this.awaiting.begin);
            int pEnd   = getPosition(this.awaiting.end);
            // the case when an empty unit is collected with a non-empty one - there is always a reason to flush it
            if (pEnd > originalBegin || pEnd > pBegin) {
                flushAwaiting();
            }
            this.awaiting.add(p, begin, end, gc, flag);
        } else {
            // Reads the unit's first decomposed character and then restores the index. A medial
            // vowel or final consonant cannot start a syllable, so the unit continues the buffered
            // one and is appended; any other start begins a new word.
            int rollbackFrom = this.text.getIndex();
            char head = this.text.setIndex(begin);
            this.text.setIndex(rollbackFrom);
            if (isMedial(head) || isFinal(head)) {
                this.awaiting.append(end, gc, flag);
            } else {
                flushAwaiting();
                this.awaiting.add(p, begin, end, gc, flag);
            }
        }
    }

    private void flushAwaiting() {
        if (!this.awaiting.isEmpty()) {
            int size = this.awaiting.glist.size();
            int originalBegin = getPosition(this.awaiting.begin);
            int originalEnd   = getPosition(this.awaiting.end);
            GlossCollection gc = this.awaiting.glist.get(0);
            int  clz = this.awaiting.flist.get(0);
            // A lone unit without glosses is punctuation or unknown by its own flag; a lone unit
            // coded 990..994 is reclassified by the break rules; any other lone unit becomes a
            // standard unit with its original lemma kept where possible.
            if (size == 1) {
                if (gc == null) {
                    if (RBBICategory.isPunctuation(clz)) {
                        this.stream.createPunctuation(this.awaiting.probability, originalBegin, originalEnd, clz);
                    } else {
                        this.stream.createUnknown(this.awaiting.probability, originalBegin, originalEnd, clz);
                    }
                } else
                if (990 <= clz && clz <= 994) { // WORD_OTHER, WORD_E_MAIL, WORD_URL, WORD_REGISTERED_NAME, WORD_ACRONYM
                    int tokenClz = getTokenClassCode(originalBegin, originalEnd);
                    if (RBBICategory.isPunctuation(tokenClz)) {
                        this.stream.createPunctuation(this.awaiting.probability, originalBegin, originalEnd, tokenClz);
                    } else {
                        this.stream.createUnknown(this.awaiting.probability, originalBegin, originalEnd, tokenClz);
                    }
                } else {
                    this.stream.createStd(this.awaiting.probability, originalBegin, originalEnd,
                        prepareGlossCollection(false, this.awaiting.begin, this.awaiting.end, clz, this.awaiting.glist)
                    );
                }
            } else {
                // prevEnd is non-zero only when the buffer grew through append, and it marks the
                // head's end (or the merged contraction end), so the lemma is generated over
                // begin..prevEnd. A buffer whose head has no glosses, or that was grown through
                // add, becomes an unknown unit classed by the break rules.
                if (this.awaiting.prevEnd > 0 && gc != null) {
                    this.stream.createStd(this.awaiting.probability, originalBegin, originalEnd,
                        prepareGlossCollection(true, this.awaiting.begin, this.awaiting.prevEnd, clz, this.awaiting.glist)
                    );
                } else {
                    this.stream.createUnknown(this.awaiting.probability, originalBegin, originalEnd,
                        getTokenClassCode(originalBegin, originalEnd)
                    );
                }
            }
        }
        // Runs on every call, including calls made while the buffer is empty.
        this.awaiting.clear();
    }

    /**
     * Prepares a properly collection assigning proper categories.
     */
    private GlossCollection prepareGlossCollection(boolean isAggregated, int begin, int end, int morph, List<GlossCollection> glist) {
        // Builds a new collection from the head's glosses only, and inside each MidGloss it
        // replaces the lemma, morph and feature-set entries; glosses of the later units feed only
        // the inflection flags.
        KMorph kmorph = KMorph.createFromIntegerCode(morph);
        KPOS kpos = kmorph.getKpos();
        GlossCollection gc = glist.get(0);
        assert gc != null;
        GlossCollection newgc = new GlossCollection();
        newgc.setOwnerDictionary(gc.getOwnerDictionary());
        for (Gloss gloss: gc) {
            if (gloss instanceof MidGloss) {
                Gloss[] data = ((MidGloss)gloss).element;
                Gloss[] result = new Gloss[data.length];
                for (int r=0; r < data.length; r++) {
                    if (data[r] instanceof LemmaGenerator) {
                        // Aggregated units get a lemma generated from the text unless the code is
                        // _273 or _275. If getLemma returns null or an empty string, the slot
                        // stays null and the original entry is kept below.
                        boolean useOriginalLemmaIfPossible = !isAggregated;
                        if (kmorph == KMorph._273 || kmorph == KMorph._275) {
                            useOriginalLemmaIfPossible = true;
                        }
                        if (!useOriginalLemma(useOriginalLemmaIfPossible, (LemmaGenerator)data[r])) {
                            String lemma = kmorph.getLemma(this.text, begin, end);
                            if (lemma != null && !lemma.isEmpty()) {
                                result[r] = new LemmaGloss(lemma);
                            }
                        }
                    } else
                    if (data[r] instanceof KoMorphGloss) {
                        // The morph gloss is rebuilt from the head code. For a KPOS whose name
                        // starts with V, the KPOS of each later unit's morph is collected into the
                        // inflection flags; later entries that are null or carry no morph gloss
                        // are skipped.
                        KoMorphGloss morphGloss = new KoMorphGloss(morph, kpos.getIntegerCode(), false, false);
                        if (kpos.name().startsWith("V")) {
                            EnumSet<KPOS> set = EnumSet.noneOf(KPOS.class);
                            for (int i=1; i < glist.size(); i++) {
                                GlossCollection o = glist.get(i);
                                if (o != null) {
                                    for (Gloss g: o) {
                                        if (g instanceof MidGloss) {
                                            KoMorphGloss mg = (KoMorphGloss)(((MidGloss)g).getGloss(KoMorphGloss.class));
                                            if (mg != null) {
                                                set.add(KMorph.createFromIntegerCode(mg.getMorph()).getKpos());
                                            }
                                        }
                                    }
                                }
                            }
                            morphGloss.setInflectionFlags(set);
                            morphGloss.encodeShortMorphCode(morph);
                        }
                        result[r] = morphGloss;
                    } else
                    if (data[r] instanceof FeatureSetGloss) {
                        // The feature set is replaced only when its POS differs from the one the
                        // head code implies.
                        if (kmorph.getPos() != ((FeatureSetGloss)data[r]).getPOS()) {
                            result[r] = new FeatureSetGloss(kmorph.getPos(), 0, false, false, false, false);
                        }
                    }
                    // Slots that were not replaced keep the same gloss object, not a copy.
                    if (result[r] == null) {
                        result[r] = data[r];
                    }
                }
                // The MidGloss is replaced by a new instance before the new element array is set,
                // so the head's own MidGloss is not given the rebuilt array.
                gloss = copyMidGloss((MidGloss)gloss);
                ((MidGloss)gloss).element = result;
            }
            newgc.add(gloss);
        }
        return newgc;
    }

    /**
     * When true, returns false if the LemmaGloss has an empty value, to remove such lemmas from final results.
     */
    private static boolean useOriginalLemma(boolean useIfPossible, LemmaGenerator gloss) {
        // Returns true only when original lemmas are allowed and the generator is not a LemmaGloss
        // with an empty value.
        if (!useIfPossible) {
            return false;
        }
        if (gloss instanceof LemmaGloss && ((LemmaGloss)gloss).value.isEmpty()) {
            return false;
        }
        return true;
    }

    /**
     * Replaces a MidGloss with an object of the same class/subclass, and with a empty element array.
     */
    private MidGloss copyMidGloss(MidGloss g) {
        // FeatureStructureGloss uses its copy constructor, and other Annotate types use a
        // no-argument reflective instance. If reflection fails, or the type is neither, a plain
        // MidGloss is returned, so the subclass is lost.
        if (g instanceof FeatureStructureGloss) {
            return new FeatureStructureGloss((FeatureStructureGloss)g); // element array will be re-created 
        }
        else if (g instanceof Annotate) {
            try {
                return (MidGloss)g.getClass().newInstance();
            } catch (IllegalAccessException e) {
            } catch (InstantiationException e) {}
        }
        return new MidGloss();
    }

    /**
     * Calculates a position in the original text from a position in the normalized text.
     */
    private int getPosition(int position) {
        // Depends on text being set by reset; before that, text is null and this throws a
        // NullPointerException.
        return this.text.calculateOriginalPosition(position);
    }
    
    /**
     * These ranges follow the Unicode Hangul Jamo block: initial consonants are 1100..115F, medial
     * vowels 1160..11A7 and final consonants 11A8..11FF.
     */
    static boolean isJamo(char jamo) {
        return 0x1100 <= jamo && jamo <= 0x11ff;
    }
    
    static boolean isInitial(char jamo) {
        return 0x1100 <= jamo && jamo <= 0x115f;
    }

    static boolean isMedial(char jamo) {
        return 0x1160 <= jamo && jamo <= 0x11a7;
    }

    static boolean isFinal(char jamo) {
        return 0x11a8 <= jamo && jamo <= 0x11ff;
    }

    /**
     * A buffer that holds successfully parsed units waiting for aggregation.
     */
    private final class Awaiting {
        int probability;
        /**
         * begin and end are decomposed-text positions; end grows with every appended unit.
         */
        int begin;
        int end;
        /**
         * glist and flist are parallel lists with the head at index 0; a glist entry is null for
         * unknown and punctuation units.
         */
        List<GlossCollection> glist; // glist.size() == 1 when the unit is not a phrase
        List<Integer>         flist; // morph[0], word_class[l]
        /**
         * End within a phrase.
         */
        int prevEnd;
        

        Awaiting() {
            this.glist = new ArrayList<GlossCollection>(4);
            this.flist = new ArrayList<Integer>(4);
        }

        boolean isEmpty() {
            // Both lists always grow and clear together, so testing either one would give the same
            // answer.
            return this.glist.isEmpty() && this.flist.isEmpty();
        }
        
        void add(int p, int newBegin, int newEnd, GlossCollection gc, int wclass) {
            if (isEmpty()) {
                this.probability = p;
                this.begin = newBegin;
                this.end = newEnd;
                this.glist.add(gc);
                this.flist.add(wclass);
            }
            else {
                append(newEnd, gc, wclass);
            }
            // prevEnd is reset even when add only appended, which sends a multi-unit buffer built
            // this way to the unknown branch at flush.
            this.prevEnd = 0;
        }

        void append(int newEnd, GlossCollection gc, int wclass) {
            if (this.glist.size() == 1) {
                // prevEnd is captured only on the first append, so it records the head's end
                // within the phrase.
                this.prevEnd = this.end; // save position end within the phrase
            }
            this.end     = newEnd;
            this.glist.add(gc);
            this.flist.add(wclass);
        }

        void clear() {
            this.prevEnd  = 0;
            this.end      = 0;
            this.begin    = 0;
            this.probability = 0;
            this.glist.clear();
            this.flist.clear();
        }
    }
}
