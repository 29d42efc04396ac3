/*
 * Collects weighted lemmas and sentences from the callbacks of a multiword-unit parsing stream,
 * for ranking words and sentences by importance. reset binds the source text and must come first.
 * Then createStd, createUnknown and createMWU each turn a token into a lemma in the shared token
 * buffer, and processToken counts it. createBreakpoint closes sentences and marks paragraphs.
 * close runs last and sorts both result lists. wordIndex maps each lemma to a single
 * WordAnnotation, so every occurrence adds to the same count and weight, and each sentence lists
 * its occurrences.
 */
package com.ibm.dltj.text;

import com.ibm.dltj.DLTException;
import com.ibm.dltj.Gloss;
import com.ibm.dltj.GlossCollection;
import com.ibm.dltj.TrieMap;
import com.ibm.dltj.UniLexAnalyzer;
import com.ibm.dltj.gloss.AbstractGlossVectorGloss;
import com.ibm.dltj.gloss.FeatureSetGloss;
import com.ibm.dltj.gloss.LemmaGenerator;
import com.ibm.dltj.gloss.MidGloss;
import com.ibm.dltj.parser.MWUParsingStream;
import com.ibm.dltj.util.CharacterMapper;
import com.ibm.dltj.util.StringBufferCharacterIterator;
import com.ibm.dltj.util.Utils;

import java.text.CharacterIterator;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedList;

public class TextModel implements MWUParsingStream {

    static String getCopyright() {
        return "\n\n(C) Copyright Example Software Ltd. 2003, 2010.\n\n";
    }

    static float WEIGHT_DEFAULT = 1.0f;

    /**
     * Added to the position bonus for each multiword lemma, so a multiword unit always outweighs a
     * single-word occurrence, whose bonus is at most 3.
     */
    static float WEIGHT_FOR_MW = 5.0f;

    static float WEIGHT_FOR_FIRST_IN_PARAGRAPH = 2.0f;

    static float WEIGHT_FOR_EMPHASIS = 1.0f;

    private CharacterIterator text;

    /**
     * Set by reset and by each sentence break. The next standard or unknown token records its
     * begin as sentenceBegin and clears the flag.
     */
    private boolean firstInSentence;

    /**
     * Set by a paragraph break and cleared only by the next sentence break, so every word up to
     * that break gets the paragraph bonus. reset leaves it unchanged.
     */
    private boolean firstInParagraph;

    private int sentenceBegin;

    /**
     * Set by a token carrying feature 201, so the emphasis bonus goes to the tokens after that
     * marker until a standard or unknown token completes or a breakpoint arrives.
     */
    private boolean doEmphasizeWord;

    TrieMap wordIndex = new TrieMap();

    /**
     * One entry per distinct lemma, in first-seen order until close sorts it.
     */
    protected LinkedList<WordAnnotation> words = new LinkedList<WordAnnotation>();

    protected LinkedList<SentenceAnnotation> sentences = new LinkedList<SentenceAnnotation>();

    /**
     * Collects occurrences until a sentence break files it into sentences. It is null until reset
     * runs, so a token callback before reset fails in processToken.
     */
    SentenceAnnotation currentSentence;

    private static class WordAnnotation implements Comparable<WordAnnotation> {

        private final String lemma;

        protected Gloss gloss;

        protected int numRef = 0;

        protected float weight = 0f;

        public WordAnnotation(String lemma, Gloss gloss) {
            this.lemma = lemma;
            this.gloss = gloss;
        }

        /**
         * Sorts in descending weight: 3.0 against 1.0 returns -1, so the heavier word comes first.
         * Equal weights return 0 and keep their order under the stable Collections.sort.
         */
        public int compareTo(WordAnnotation w) {
            return (weight < w.weight) ? 1 : ((weight > w.weight) ? -1 : 0);
        }

        public synchronized String getLemma() {
            return lemma;
        }

        public synchronized float getWeight() {
            return weight;
        }

        public synchronized int getNumRef() {
            return numRef;
        }

        public synchronized Gloss getGloss() {
            return gloss;
        }
    }

    /**
     * Covers one sentence between sentence breaks, with one entry per word occurrence, so a
     * repeated lemma appears once for each occurrence.
     */
    private static class SentenceAnnotation implements Comparable<SentenceAnnotation> {
        int begin;

        int end;

        float weight = 0f;

        LinkedList<WordAnnotation> words = new LinkedList<WordAnnotation>();

        /**
         * Adds each word's total weight over the whole text, not the weight of that occurrence: a
         * lemma weighing 2 that appears twice here adds 4. Calling this again keeps adding.
         */
        public void weight() {
            for (WordAnnotation w : words) {
                weight += w.getWeight();
            }
        }

        public int compareTo(SentenceAnnotation s) {
            return (weight < s.weight) ? 1 : ((weight > s.weight) ? -1 : 0);
        }

        public synchronized int getBegin() {
            return begin;
        }

        public synchronized int getEnd() {
            return end;
        }

        public synchronized float getWeight() {
            return weight;
        }
    }

    /**
     * Position bonus: 1 for emphasis plus 2 in a paragraph's first sentence, giving 0, 1, 2 or 3.
     */
    private float positionWeight() {
        float w = 0;
        if (doEmphasizeWord) {
            w += WEIGHT_FOR_EMPHASIS;
        }
        if (firstInParagraph) {
            w += WEIGHT_FOR_FIRST_IN_PARAGRAPH;
        }
        return w;
    }

    /**
     * Scratch buffer reused by every token callback; processToken stores only a toString copy of
     * it.
     */
    StringBuilder token = new StringBuilder();

    StringBufferCharacterIterator tokenItr = new StringBufferCharacterIterator(token);

    /**
     * Reuses the lemma's WordAnnotation if wordIndex has one, or registers a new one. It then
     * raises the count, adds the weight and appends the occurrence to the current sentence.
     */
    protected void processToken(CharSequence token, Gloss gloss, float weight) {
        dumpln(">" + token.toString() + " +" + weight);
        WordAnnotation word = null;

        tokenItr.setText(token);

        GlossCollection wc = wordIndex.get(tokenItr, token.length());

        if (wc == null) {
            word = new WordAnnotation(token.toString(), gloss);
            try {
                // Rewinds the iterator shared with the lookup, so add reads the token from its
                // first character.
                tokenItr.setIndex(0);
                wordIndex.add(tokenItr, token.length(), word);
                words.add(word);

            } catch (DLTException ex) {
                // If add fails, the word is still counted and added to the sentence, but it is
                // absent from wordIndex and words.
                ex.printStackTrace();

            }
        }
        else {

            word = (WordAnnotation) (Object) wc;
            // A null gloss, as createUnknown passes, keeps the gloss stored earlier.
            if (gloss != null) {
                word.gloss = gloss;
            }
        }
        word.numRef++;
        word.weight += weight;
        currentSentence.words.add(word);

    }

    /**
     * A gloss vector yields one lemma per LemmaGenerator child, and a plain LemmaGenerator yields
     * one. Each lemma weighs WEIGHT_FOR_MW plus the position bonus, for example 5 + 2 = 7 in a
     * paragraph's first sentence. A lemma whose generation fails is skipped.
     */
    public void createMWU(int tokNum, int begin, int end, Gloss gloss) {
        token.setLength(0);

        if (gloss instanceof AbstractGlossVectorGloss) {
            AbstractGlossVectorGloss mwGloss = (AbstractGlossVectorGloss) gloss;
            int numChildren = mwGloss.numChildren();

            for (int i = 0; i < numChildren; i++) {
                final Gloss child = mwGloss.getChild(i);

                if (child instanceof LemmaGenerator) {
                    final LemmaGenerator mwGloss2 = (LemmaGenerator) child;

                    try {
                        mwGloss2.getLemma(text, begin, end, token);
                        processToken(token, gloss, WEIGHT_FOR_MW + positionWeight());

                    } catch (DLTException notlems1) {
                    }
                }
            }
        }
        else if (gloss instanceof LemmaGenerator) {
            final LemmaGenerator mwGloss = (LemmaGenerator) gloss;
            try {
                mwGloss.getLemma(text, begin, end, token);
                processToken(token, gloss, WEIGHT_FOR_MW + positionWeight());
            } catch (DLTException notlems2) {
            }

        }
    }

    /**
     * Sentence sums must wait until every word's total weight is final, so call this after the
     * last token. Words after the last sentence break stay in currentSentence and are not ranked.
     */
    public void close() {
        Collections.sort(words);
        for (SentenceAnnotation s : this.sentences) {
            s.weight();
        }
        Collections.sort(sentences);
    }

    /**
     * For each MidGloss with a feature set, feature 201 or 200 ends the call at once. Otherwise
     * the gloss's lemma generator produces a lemma weighted by the position bonus alone.
     */
    public void createStd(int tokNum, int begin, int end, GlossCollection cSetGlosses) {
        if (firstInSentence) {
            this.firstInSentence = false;
            sentenceBegin = begin;
        }

        LemmaGenerator mwgLast = null;

        token.setLength(0);

        Iterator<Gloss> it = cSetGlosses.iterator();
        while (it.hasNext()) {
            final Gloss gloss = it.next();
            if (gloss instanceof MidGloss) {
                MidGloss mg = (MidGloss) gloss;
                FeatureSetGloss fsg = mg.getFeatureGloss();
                if (fsg != null) {
                    // emphasize feature
                    if (fsg.is(201)) {
                        doEmphasizeWord = true;
                        Utils.makeString(token, text, begin, end);

                        dumpln(">>!" + token.toString());
                        // Returning here skips the flag reset below, so doEmphasizeWord stays set
                        // for the following tokens.
                        return;
                    }
                    
                    // do-not-emphasize feature
                    if (fsg.is(200)) {
                        Utils.makeString(token, text, begin, end);

                        dumpln(">>>" + token.toString());
                        return;
                    }

                    LemmaGenerator mwgGloss = mg.getLemmaGloss();
                    // Only the generator used just before is compared, so adjacent glosses that
                    // share one do not count the same lemma twice.
                    if (mwgGloss != null && mwgGloss != mwgLast) {

                        try {
                            mwgGloss.getLemma(text, begin, end, token);
                            processToken(token, gloss, positionWeight());

                        } catch (DLTException dlte) {
                        }

                        // Updated even when getLemma failed, so an immediate repeat of a failing
                        // generator is not retried.
                        mwgLast = mwgGloss;
                    }
                }

            }
        }
        doEmphasizeWord = false;
        firstInSentence = false;
    }

    private void dumpln(String s) {
    }

    /**
     * The raw text is lowercased one character at a time and counted as its own lemma with no
     * gloss. The len argument is replaced by the built token's length.
     */
    public void createUnknown(int tokNum, int begin, int end, int len) {
        if (firstInSentence) {
            this.firstInSentence = false;
            sentenceBegin = begin;

        }
        firstInSentence = doEmphasizeWord = false;

        token.setLength(0);

        Utils.makeString(token, text, begin, end);

        len = token.length();
        for (int i = 0; i < len; i++) {
            token.setCharAt(i, CharacterMapper.toLowerCase(token.charAt(i)));
        }

        processToken(token, null, positionWeight());
    }

    /**
     * Type 2 closes the current sentence at end and opens a new one. Type 1 marks the coming
     * sentence as a paragraph's first. Every type clears emphasis.
     */
    public void createBreakpoint(int begin, int end, int type) {
        // sentence break
        if (type == 2) {
            firstInSentence = true;
            firstInParagraph = false;
            currentSentence.begin = sentenceBegin;
            currentSentence.end = end;
            // Provisional start: the next standard or unknown token replaces it with its own
            // begin, because firstInSentence is now true.
            sentenceBegin = end;
            sentences.add(currentSentence);
            currentSentence = new SentenceAnnotation();
        }

        // paragraph break
        if (type == 1) {
            firstInParagraph = true;
        }

        doEmphasizeWord = false;
    }

    public void createPunctuation(int tokNum, int begin, int end, int flags) {

    }

    /**
     * Binds the source text and clears all results. The first sentence starts at the iterator's
     * current index.
     */
    public void reset(UniLexAnalyzer au) {
        firstInSentence = true;
        doEmphasizeWord = false;
        text = au.getSourceText();
        sentenceBegin = text.getIndex();
        words.clear();
        sentences.clear();

        wordIndex = new TrieMap();

        currentSentence = new SentenceAnnotation();

    }

    public int startGroup(int scoreBegin, int begin, int end) {
        return 0;
    }

    public void closeGroup(int tokenNumber) {

    }

    public void fork() {

    }

    public void addToFork() {

    }

    public void mergeRoutes(int tokenNumber) {

    }
}
