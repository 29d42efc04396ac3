/*
 * Merges the analyzer's small Korean units back into whole tokens before passing them to a wrapped
 * ParsingStream. Units arrive with indices into a decomposed (jamo) copy of the source. storeUnit
 * either appends each unit to the pending Awaiting buffer or flushes the buffer and starts a new
 * one. flushAwaiting emits the buffer downstream as one standard, punctuation or unknown unit,
 * with positions mapped back to the original text. Every structural call (breakpoint, group, fork,
 * merge, close, reset) flushes first, so pending text reaches the downstream stream before the
 * event that follows it. reset must run before any unit arrives, because it supplies the texts and
 * the morpho-syntax used for position mapping and break rules.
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
 * Each instance keeps one pending buffer and per-text iterators, so it serves one analysis pass at
 * a time, with calls arriving in text order.
 */
final class InflectionParsingStreamKo
implements MWUParsingStream {


    /**
     * Receives the merged units, always with original-text positions.
     */
    private final ParsingStream stream;

    /**
     * Reused for the whole lifetime of the instance; each flush empties it.
     */
    private final Awaiting awaiting;

    /**
     * Indices passed in by the analyzer refer to this text; getPosition converts them to original
     * positions.
     */
    private DecomposingCharacterIterator text;

    /**
     * Read only by getTokenClassCode, which runs the break rules over the original characters.
     */
    private CharacterIterator origText;

    private UniMorphoSyntax morphoSyntax;


    public InflectionParsingStreamKo(ParsingStream stream) {
        this.stream = stream;
        this.awaiting = new Awaiting();
    }

    /**
     * The whitespace morph is never buffered or forwarded here; it only closes the pending word.
     * Every other morph goes through the merge rules in storeUnit.
     */
    public void createStd(int prob, int start, int end, GlossCollection glossCollection) {
        final int morphCode = getMorph(glossCollection);
        if (morphCode == KMORPH_WHITESPACE) {
            flushAwaiting();
        } else {
            storeUnit(prob, start, end, glossCollection, morphCode);
        }
    } 

    /**
     * Multi-word units go straight downstream and leave the buffer untouched. A span whose two
     * ends map to the same original position, or cross, is dropped.
     */
    public void createMWU(int prob, int start, int end, Gloss gloss) {
        int s = getPosition(start);
        int e = getPosition(end);
        // Requires the wrapped stream to also implement MWUParsingStream; otherwise the cast
        // throws ClassCastException.
        if (s < e)
            ((MWUParsingStream) stream).createMWU(prob, s, e, gloss);
    }

    /**
     * Unknown and punctuation units carry no glosses. Their type code is stored in place of a
     * morph code, so the merge rules in storeUnit can still attach them to a pending word.
     */
    public void createUnknown(int prob, int start, int end, int type) {
        storeUnit(prob, start, end, null, type);  
    }

    public void createPunctuation(int prob, int start, int end, int type) {
        storeUnit(prob, start, end, null, type); 
    }

    public void createBreakpoint(int prob, int start, int end) {
        flushAwaiting();
        stream.createBreakpoint(prob, getPosition(start), end);
    }

    /**
     * Returns 0 and opens no group downstream when the translated span is empty.
     */
    public int startGroup(int start, int end, int type) {
        flushAwaiting();
        int s = getPosition(start);
        int e = getPosition(end);
        int path = (s < e) ? stream.startGroup(s, e, type) : 0;
        return path;
    }

    public void fork() {
        flushAwaiting();
        stream.fork();
    }

    public void addToFork() {
        flushAwaiting();
        stream.addToFork();
    }

    public void mergeRoutes(int group) {
        flushAwaiting();
        stream.mergeRoutes(group);
    }

    public void closeGroup(int group) {
        flushAwaiting();
        stream.closeGroup(group);
    }

    /**
     * The flush runs against the old text before the iterators are replaced. The analyzer must be
     * a UniLexAnalyzerKo, or the casts throw ClassCastException.
     */
    public void reset(UniLexAnalyzer analyzer) {
        flushAwaiting(); 
        stream.reset(analyzer);
        text = ((UniLexAnalyzerKo) analyzer).getDecomposedSourceText();
        origText = ((UniLexAnalyzerKo) analyzer).getSourceText();
        morphoSyntax = analyzer.morphoSyntax;
    }

    public void close() {
        flushAwaiting();
        stream.close();
    }

    /**
     * Besides marking a separator in createStd, it is also a threshold in storeUnit: a glossed
     * unit whose type is above it always joins the pending word.
     */
    private static final int KMORPH_WHITESPACE = KMorph._999.getCode();

    /**
     * Returns the morph of the first KoMorphGloss found inside any MidGloss. It returns 0 when no
     * such gloss exists, including for an empty collection.
     */
    private static final int getMorph(GlossCollection glossCollection) {
        for (Gloss gloss : glossCollection) {
            if (gloss instanceof MidGloss) {
                KoMorphGloss koMorph
                    = ((MidGloss) gloss).getGloss(KoMorphGloss.class);
                if (koMorph != null)
                    return koMorph.getMorph();
            }
        }
        return 0;
    }

    /**
     * The break rules move origText's index, so the index is saved and restored to leave the
     * shared iterator where callers left it. A null result maps to class 0.
     */
    private int getTokenClassCode(int start, int end) {
        int rollbackFrom = origText.getIndex(); 
        TokenClassGloss tokenClass = morphoSyntax.evaluateBreakRules(origText, start, end);
        origText.setIndex(rollbackFrom); 
        return (tokenClass == null) ? 0 : tokenClass.getBestClass();
    }

    /**
     * Rules are tried in order and the first match wins: append to the pending word, fuse with a
     * single head unit, or flush and start a new word. The head's code in flist is what later
     * rules and flushAwaiting read.
     */
    private void storeUnit(final int prob, final int begin, final int end,
                           GlossCollection glossCollection, final int type) {

        if (awaiting.isEmpty()) {
            awaiting.add(prob, begin, end, glossCollection, type);
            return;
        }

        // For example, with whitespace code W, a glossed unit of type W+1 is appended no matter
        // what is pending.
        if (type > KMORPH_WHITESPACE && glossCollection != null) {
            awaiting.append(end, glossCollection, type);
            return;
        }

        // Fusion applies only while the buffer holds exactly one unit. append records the head's
        // end in prevEnd. Overwriting prevEnd with the new end widens the lemma span over both
        // units. For example, head 54 followed by type 641 becomes a two-unit buffer whose head
        // code is KMorph._291.
        if (awaiting.glist.size() == 1) {

            int lastMorphCode = awaiting.flist.get(0);

            if (lastMorphCode == 54 && type == 641) {
                awaiting.append(end, glossCollection, type);
                awaiting.flist.set(0, KMorph._291.getCode());
                awaiting.prevEnd = end;
                return;
            }

            if (lastMorphCode == 56 && type == 642) {
                awaiting.append(end, glossCollection, type);
                awaiting.flist.set(0, KMorph._292.getCode());
                awaiting.prevEnd = end;
                return;
            }

            // The table maps 641 and 644 to _291, 642 to _292, 643, 645 and 646 to _293, and 647
            // to _294.
            if (lastMorphCode == 624 && (641 <= type && type <= 647)) {
                awaiting.append(end, glossCollection, type);
                switch (type) {
                case 641: case 644:
                    awaiting.flist.set(0, KMorph._291.getCode());
                    break;
                case 642:
                    awaiting.flist.set(0, KMorph._292.getCode());
                    break;
                case 643: case 645: case 646:
                    awaiting.flist.set(0, KMorph._293.getCode());
                    break;
                case 647:
                    awaiting.flist.set(0, KMorph._294.getCode());
                    break;
                }
                awaiting.prevEnd = end;
                return;
            }

            if (lastMorphCode == 55 && type == 661) {
                awaiting.append(end, glossCollection, type);
                awaiting.flist.set(0, KMorph._295.getCode());
                awaiting.prevEnd = end;
                return;
            }

            if (lastMorphCode == 57 && type == 662) {
                awaiting.append(end, glossCollection, type);
                awaiting.flist.set(0, KMorph._296.getCode());
                awaiting.prevEnd = end;
                return;
            }

            // The table maps 661 to _295, 662, 664 and 665 to _296, and 663 to _297.
            if (lastMorphCode == 624 && (661 <= type && type <= 665)) {
                awaiting.append(end, glossCollection, type);
                switch (type) {
                case 661:
                    awaiting.flist.set(0, KMorph._295.getCode());
                    break;
                case 662: case 664: case 665:
                    awaiting.flist.set(0, KMorph._296.getCode());
                    break;
                case 663:
                    awaiting.flist.set(0, KMorph._297.getCode());
                    break;
                }
                awaiting.prevEnd = end;
                return;
            }

        }

        // Types 801–860 attach whenever the head code falls in the listed ranges. Those ranges
        // include 291–297, so a head already rewritten by fusion still accepts them. prevEnd is
        // left as append set it.
        if (801 <= type && type <= 860) {
            int lastMorphCode = awaiting.flist.get(0);
            if (  ( 201 <= lastMorphCode && lastMorphCode <= 261 ) 
               || (  76 <= lastMorphCode && lastMorphCode <=  79 ) 
               ||  (273 == lastMorphCode) || (275 == lastMorphCode) 
               || ( 276 <= lastMorphCode && lastMorphCode <= 279 ) 
               || ( 401 <= lastMorphCode && lastMorphCode <= 461 ) 
               || ( 641 <= lastMorphCode && lastMorphCode <= 647 ) 
               || ( 291 <= lastMorphCode && lastMorphCode <= 297 ) ) { 
                awaiting.append(end, glossCollection, type);
                return;
            }
        }

        // Both ends map to one original position, so the unit covers no original characters. The
        // buffer is flushed only if it spans something or extends past this position. If it is not
        // flushed, add appends the unit and also zeroes prevEnd.
        int position = getPosition(begin);
        if (position == getPosition(end)) {
            int awaitingBegin = getPosition(awaiting.begin);
            int awaitingEnd = getPosition(awaiting.end);
            if (awaitingEnd > position || awaitingEnd > awaitingBegin) {
                flushAwaiting();  
            }
            awaiting.add(prob, begin, end, glossCollection, type);
            return;
        }

        // Peeks at the unit's first character without disturbing the shared iterator's position.
        int rollbackFrom = text.getIndex(); 
        char ch = text.setIndex(begin);
        text.setIndex(rollbackFrom); 
        // A unit that starts with a vowel or trailing-consonant jamo continues the previous
        // syllable, so it stays in the same word. Any other start ends the word.
        if (isMedial(ch) || isFinal(ch)) {
            awaiting.append(end, glossCollection, type);
        } else {
            flushAwaiting();  
            awaiting.add(prob, begin, end, glossCollection, type);
        }

    }

    /**
     * A single gloss-less unit becomes punctuation or unknown by its own code. A single glossed
     * unit with morph 990–994 is reclassified by the break rules. Any other single unit is emitted
     * with rebuilt glosses. A multi-unit buffer gets a recomputed lemma only when prevEnd is set
     * and the head has glosses. The buffer is cleared even when already empty.
     */
    private void flushAwaiting() {

        if (!awaiting.isEmpty()) {

            int size = awaiting.glist.size();
            // Only the emitted positions are translated. awaiting.begin, awaiting.end and prevEnd
            // stay decomposed indices, because lemma extraction reads the decomposed text.
            int start = getPosition(awaiting.begin);
            int end = getPosition(awaiting.end);
            GlossCollection glossCollection = awaiting.glist.get(0);
            int morphCode = awaiting.flist.get(0);

            if (size == 1) {
                if (glossCollection == null) {
                    if (RBBICategory.isPunctuation(morphCode)) {
                        stream.createPunctuation(awaiting.probability, start, end, morphCode);
                    } else {
                        stream.createUnknown(awaiting.probability, start, end, morphCode);
                    }
                } else if ( (990<=morphCode && morphCode<=994) 
                              ) {
                    final int tokenClassCode = getTokenClassCode(start, end);
                    if (RBBICategory.isPunctuation(tokenClassCode)) {
                        stream.createPunctuation(awaiting.probability, start, end, tokenClassCode);
                    } else {
                        stream.createUnknown(awaiting.probability, start, end, tokenClassCode);
                    }
                } else { 
                    glossCollection = prepareGlossCollection(false, awaiting.begin, awaiting.end, morphCode, awaiting.glist);
                    stream.createStd(awaiting.probability, start, end, glossCollection);
                }
            } else { 
                // prevEnd is zero after any add call, so a buffer that grew through the zero-width
                // branch is emitted as unknown.
                if (awaiting.prevEnd > 0 && glossCollection != null) {
                    glossCollection = prepareGlossCollection(true, awaiting.begin, awaiting.prevEnd, morphCode, awaiting.glist);
                    stream.createStd(awaiting.probability, start, end, glossCollection);
                } else {
                    stream.createUnknown(awaiting.probability, start, end, getTokenClassCode(start, end));
                }
            }

        }

        awaiting.clear();

    }

    /**
     * Copies the head collection and its owner dictionary. Inside each MidGloss it rewrites the
     * lemma, KoMorphGloss and FeatureSetGloss elements to match the merged morph code. Glosses
     * that are not MidGloss are added as the same objects.
     */
    private GlossCollection prepareGlossCollection(boolean doFixLemma, int lemmaBegin, int lemmaEnd,
                                                   int morphCode, List<GlossCollection> glossList) {
        KMorph kMorph = KMorph.createFromIntegerCode(morphCode);
        KPOS kPos = kMorph.getKpos();
        GlossCollection head = glossList.get(0);
        assert head != null;
        GlossCollection result = new GlossCollection();
        result.setOwnerDictionary(head.getOwnerDictionary());
        for (Gloss gloss : head) {
            if (gloss instanceof MidGloss) {
                Gloss[] element = ((MidGloss) gloss).element;
                Gloss[] newElement = new Gloss[element.length];
                for (int i = 0; i < element.length; i++) {
                    if (element[i] instanceof LemmaGenerator) {
                        // The existing lemma is kept only when no fix is requested or the morph is
                        // _273 or _275, and only if it is not an empty LemmaGloss. Otherwise the
                        // lemma is derived from the decomposed text between lemmaBegin and
                        // lemmaEnd. A null or empty result keeps the old element.
                        boolean canBeOriginalLemma = !doFixLemma;
                        if (kMorph == KMorph._273 || kMorph == KMorph._275) {
                            canBeOriginalLemma = true;
                        }
                        if (!useOriginalLemma(canBeOriginalLemma, (LemmaGenerator) element[i])) {
                            String lemma = kMorph.getLemma(text, lemmaBegin, lemmaEnd);
                            if ((lemma != null) && !lemma.isEmpty()) {
                                newElement[i] = new LemmaGloss(lemma);
                            }
                        }
                    } else if (element[i] instanceof KoMorphGloss) {
                        // Carries the merged morph code and its part of speech, not the head
                        // unit's original morph.
                        KoMorphGloss koGloss = new KoMorphGloss(morphCode, kPos.getIntegerCode(), false, false);
                        // For part-of-speech names starting with "V", the KPOS of every later
                        // unit's morph is collected. For example, two endings with KPOS A and A
                        // give the set {A}, because the EnumSet drops duplicates. Null collections
                        // from unknown or punctuation units are skipped.
                        if (kPos.name().startsWith("V")) {
                            EnumSet<KPOS> inflections = EnumSet.noneOf(KPOS.class);
                            for (int index = 1; index < glossList.size(); ++index) {
                                GlossCollection glossCollection = glossList.get(index);
                                if (glossCollection != null) {
                                    for (Gloss mixedGloss : glossCollection) {
                                        if (mixedGloss instanceof MidGloss) {
                                            KoMorphGloss koMorphGloss
                                                = ((MidGloss) mixedGloss).getGloss(KoMorphGloss.class);
                                            if (koMorphGloss != null) {
                                                inflections.add(KMorph.createFromIntegerCode(
                                                                    (koMorphGloss).getMorph()).getKpos());
                                            }
                                        }
                                    }
                                }
                            }
                            koGloss.setInflectionFlags(inflections);
                            koGloss.encodeShortMorphCode(morphCode);
                        }
                        newElement[i] = koGloss;
                    } else if (element[i] instanceof FeatureSetGloss) {
                        // Replaced only when the POS disagrees with the merged morph's POS. A
                        // matching feature set keeps its original object and values.
                        if (kMorph.getPos() != ((FeatureSetGloss) element[i]).getPOS()) {
                            FeatureSetGloss fixed = new FeatureSetGloss(kMorph.getPos(), 0, false, false, false, false);
                            newElement[i] = fixed;
                        }
                    }
                    if (newElement[i] == null) {
                        newElement[i] = element[i];
                    }
                }
                // The new element array is set on a fresh MidGloss from copyMidGloss. The head
                // collection's gloss objects therefore keep their old element arrays.
                gloss = copyMidGloss((MidGloss) gloss);
                ((MidGloss) gloss).element = newElement;
            }
            result.add(gloss);
        }
        return result;
    }

    /**
     * Returns false when not allowed, or for a LemmaGloss with an empty value. Any other
     * LemmaGenerator counts as usable.
     */
    private static boolean useOriginalLemma(boolean canBeOriginalLemma, LemmaGenerator lemmaGenerator) {
        if (!canBeOriginalLemma) {
            return false;
        }
        if (lemmaGenerator instanceof LemmaGloss) {
            if (((LemmaGloss) lemmaGenerator).value.isEmpty()) {
                return false;
            }
        }
        return true;
    }

    /**
     * Keeps the runtime type. FeatureStructureGloss goes through its copy constructor, and
     * Annotate subclasses through their no-argument constructor. If reflective creation throws one
     * of the caught exceptions, a plain MidGloss is used.
     */
    private MidGloss copyMidGloss(MidGloss gloss) {
        if (gloss instanceof FeatureStructureGloss) {
            return new FeatureStructureGloss((FeatureStructureGloss) gloss);
        }
        if (gloss instanceof Annotate) {
            try {
                return gloss.getClass().newInstance();
            } catch (IllegalAccessException
                    | InstantiationException ex) {
            }
        }
        return new MidGloss();
    }

    /**
     * Every position sent downstream passes through this mapping. Several decomposed indices can
     * map to one original position.
     */
    private int getPosition(int textIndex) {
        return text.calculateOriginalPosition(textIndex);
    }

    /**
     * The range is the Unicode Hangul Jamo block. The three tests below split it into leading
     * consonants, vowels and trailing consonants.
     */
    static boolean isJamo(char ch) {
        return ('\u1100' <= ch && ch <= '\u11FF');
    }

    static boolean isInitial(char ch) {
        return ('\u1100' <= ch && ch <= '\u115F');
    }

    static boolean isMedial(char ch) {
        return ('\u1160' <= ch && ch <= '\u11A7');
    }

    static boolean isFinal(char ch) {
        return ('\u11A8' <= ch && ch <= '\u11FF');
    }


    /**
     * glist and flist are parallel lists, and index 0 is the head. probability and begin come from
     * the first unit only. end always follows the last unit.
     */
    private final class Awaiting {

        int probability;
        int begin;
        int end;

        /**
         * Entries are null for unknown and punctuation units.
         */
        List<GlossCollection> glist = new ArrayList<GlossCollection>(4);
        List<Integer> flist  = new ArrayList<Integer>(4);

        /**
         * Holds the head's end once a second unit is appended, or the end set by a fusion rule. 0
         * means there is no lemma boundary.
         */
        int prevEnd;

        Awaiting() {}

        boolean isEmpty() {
            return (glist.isEmpty() && flist.isEmpty());
        }

        /**
         * On a non-empty buffer this behaves like append, but then zeroes prevEnd, so the merged
         * word loses its lemma boundary.
         */
        void add(int prob, int start, int finish,
                 GlossCollection glossCollection, int morphCode) {
            if (isEmpty()) {
                this.probability = prob;
                this.begin = start;
                this.end = finish;
                glist.add(glossCollection);
                flist.add(morphCode);
            } else {
                append(finish, glossCollection, morphCode);
            }
            prevEnd = 0;
        }

        /**
         * Only the first append records the head's end; later appends leave prevEnd unchanged.
         */
        void append(int finish, GlossCollection glossCollection, int morphCode) {
            if (glist.size() == 1) {
                prevEnd = end;
            }
            this.end = finish;
            glist.add(glossCollection);
            flist.add(morphCode);
        }

        void clear() {
            prevEnd = 0;
            this.end = 0;
            this.begin = 0;
            this.probability = 0;
            glist.clear();
            flist.clear();
        }

    }

}
