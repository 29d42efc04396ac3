/*
 * Drives Session.processText and delayProcessedText with hand-written streams. Lemmas records each
 * token's lemma, the end of each breakpoint and whether close was called, and Pretokenized extends
 * it to offer the analyzer a single token. The first test writes a word dictionary, a break-rule
 * dictionary and an empty decomposition rule file to disk, then compares immediate output with
 * paragraph-delayed output. Another test feeds breakpoints to DelayParsingStream by hand, and the
 * last runs UniLexAnalyzerPretokenized.
 */
package com.ibm.dltj;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ibm.dltj.gloss.LemmaGloss;
import com.ibm.dltj.gloss.TokenClassGloss;
import com.ibm.dltj.parser.LemmaParsingStream;
import com.ibm.dltj.parser.ParsingStream;
import com.ibm.dltj.parser.ParsingStreamConstants;
import com.ibm.dltj.parser.PretokenizedParsingStream;
import com.ibm.dltj.parser.impl.DelayParsingStream;

import com.ibm.dltj.decomposition.DecompositionAtom;
import com.ibm.dltj.decomposition.DecompositionRuleSet;
import com.ibm.dltj.netgeneric.BuildNodeBase;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Path;
import java.text.StringCharacterIterator;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class SessionTest {

    @TempDir
    Path dir;

    /** Collects each token's text with the lemma the lexical analysis gives it. */
    private static class Lemmas implements LemmaParsingStream {
        /**
         * Keyed by token text, so a repeated word keeps only its last lemma.
         */
        final Map<String, String> found = new LinkedHashMap<String, String>();
        boolean closed;
        final List<Integer> breaks = new ArrayList<Integer>();
        private final String text;

        Lemmas(String text) {
            this.text = text;
        }

        /** The analyzer hands the probability first, then the token's begin and end. */
        public void createStd(int probability, int begin, int end, String lemma, Gloss gc) {
            // Only this lemma overload records anything. The overload that takes a GlossCollection
            // is ignored.
            found.put(text.substring(begin, end), lemma);
        }

        public void endLemma() {}
        public void createUnknown(int begin, int end, int type, int probability) {}
        public void close() { closed = true; }
        public void createStd(int begin, int end, int probability, GlossCollection gc) {}
        /**
         * Records the end offset of every breakpoint, whatever its type.
         */
        public void createBreakpoint(int begin, int end, int type) { breaks.add(end); }
        public void createPunctuation(int begin, int end, int type, int probability) {}
        public void reset(UniLexAnalyzer analyzer) {}
        public int startGroup(int begin, int end, int groupType) { return 0; }
        public void closeGroup(int groupPosMarker) {}
        public void fork() {}
        public void addToFork() {}
        public void mergeRoutes(int probabilityCumulation) {}
    }

    /** Hands the analyzer itself as the one token, begin to end, of a pretokenized stream. */
    private static final class Pretokenized extends Lemmas implements PretokenizedParsingStream, PretokenizedParsingStream.Token {
        private final int begin, end;

        Pretokenized(String text, int begin, int end) {
            super(text);
            this.begin = begin;
            this.end = end;
        }

        public LUIterator<Token> getTokensIterator() {
            // The stream itself is the only token.
            final Iterator<Token> tokens = List.<Token>of(this).iterator();
            return new LUIterator<Token>() {
                public boolean hasNext() { return tokens.hasNext(); }
                public Token next() { return tokens.next(); }
                // isValid mirrors hasNext, get returns null and the move methods do nothing, so
                // only hasNext and next carry data.
                public boolean isValid() { return tokens.hasNext(); }
                public Token get() { return null; }
                public void moveToNext() {}
                public void moveToPrevious() {}
                public void moveToFirst() {}
                public void moveToLast() {}
            };
        }

        public int getBegin() { return begin; }
        public int getEnd() { return end; }
        public LexicalUnitType getType() { return LexicalUnitType.Token; }
        public void prepare() {}
        public void commit() {}
        public void commit(int tokenType) {}
        public boolean doOOVLookup() { return false; }
        public void processGlosses(GlossCollection readings) {}
    }

    @Test
    void lexicalAnalysisGivesEachKnownWordItsLemma() throws Exception {
        File file = dir.resolve("en.dic").toFile();
        Dictionary dict = Dictionary.createDictionary(file, new DictionaryInfo());
        dict.registerType(GlossTypes.TYPE_MORPH, "en");
        dict.registerType(GlossTypes.TYPE_LEMMA, "en");
        dict.addWord("mice", dict.addMorphGloss(new Gloss[] {new LemmaGloss("mouse")}));
        dict.addWord("ran", dict.addMorphGloss(new Gloss[] {new LemmaGloss("run")}));
        dict.save();

        // The break rules: a space ends a word (token class flag 1).
        File rules = dir.resolve("rules.dic").toFile();
        Dictionary breaks = Dictionary.createDictionary(rules, new DictionaryInfo());
        breaks.registerType(GlossTypes.TYPE_TOKEN_CLASS, "en");
        breaks.addWord(" ", new TokenClassGloss(new int[] {1}, 1, 0, null, null, null));
        breaks.save();

        Session session = new Session(Locale.ENGLISH);
        session.setBreakIteratorByFilename(rules.getPath());
        // No decomposition rules.
        File decomp = dir.resolve("none.dcr").toFile();
        try (DataOutputStream out = new DataOutputStream(new FileOutputStream(decomp))) {
            // The empty atom list is written through save into the file that the session then
            // loads by its path.
            new DecompositionRuleSet(new BuildNodeBase() {}, new ArrayList<DecompositionAtom>()).save(out);
        }
        session.setDecompositionRulesByFilename(decomp.getPath());
        // The dictionary is reopened from the saved file rather than reusing dict, so loading is
        // covered too.
        session.open(new Dictionary[] {new Dictionary(file)}, 0);
        // The text ends in a space, the only character the break rules know.
        String text = "mice ran ";
        Lemmas lemmas = new Lemmas(text);
        session.processText(new StringCharacterIterator(text), lemmas);

        assertEquals("mouse", lemmas.found.get("mice"));
        assertEquals("run", lemmas.found.get("ran"));

        // Delayed by paragraph, the same words come out and the stream is closed at the end.
        Lemmas delayed = new Lemmas(text);
        // The same text goes through a paragraph delay. The same map must result, and close must
        // have been called.
        session.delayProcessedText(new StringCharacterIterator(text), delayed);
        assertEquals(lemmas.found, delayed.found);
        assertTrue(delayed.closed);
    }

    @Test
    void paragraphDelayHoldsASentenceBreakUntilTheParagraphEnds() {
        Lemmas out = new Lemmas("");
        // A paragraph delay over an empty text, fed breakpoints directly rather than through a
        // session.
        DelayParsingStream delay = new DelayParsingStream(out, Session.Delay_paragraph, new StringCharacterIterator(""));
        delay.createBreakpoint(65535, 0, ParsingStreamConstants.BREAKPOINT_SENTENCE);
        // The sentence break is held back, so nothing has reached out yet.
        assertEquals(0, out.breaks.size());
        delay.createBreakpoint(65535, 0, ParsingStreamConstants.BREAKPOINT_PARAGRAPH);
        // The paragraph break releases the held sentence break together with itself, which makes
        // two entries.
        assertEquals(2, out.breaks.size());
    }

    @Test
    void pretokenizedTextAfterTheLastTokenIsAnalysedToo() throws Exception {
        String text = "dogs bark.";
        Session session = new Session(Locale.ENGLISH);
        // The pretokenized analyzer is installed before open, and open is given no dictionaries.
        session.uan = new UniLexAnalyzerPretokenized("en");
        session.open(new Dictionary[0], 0);
        // The one token spans "dogs", offsets 0 to 4 of the 10-character text.
        Pretokenized stream = new Pretokenized(text, 0, 4);
        session.processText(new StringCharacterIterator(text), (ParsingStream) stream);
        // The sentence and the paragraph end after "bark.", not at the end of the one token "dogs".
        assertEquals(List.of(10, 10), stream.breaks);
    }
}
