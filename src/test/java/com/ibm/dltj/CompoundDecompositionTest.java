/*
 * Runs Session.processText over short texts with an in-memory dictionary and records, as strings,
 * what an anonymous ParsingStream receives. Each word carries a morph gloss that wraps its lemma.
 * The locale chooses the decomposition rules: German splits compounds into dictionary words, the
 * default rules leave them whole, and Arabic splits clitics. A shared StringBuilder collects the
 * parts reported between startGroup and closeGroup, so that each group prints as one bracketed
 * entry.
 */
package com.ibm.dltj;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.ibm.dltj.gloss.LemmaGloss;
import com.ibm.dltj.parser.ParsingStream;

import java.text.StringCharacterIterator;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

/** Lexical analysis with the shipped break rules and decomposition rules (data/dltb_default.dic, data/de.dcr, data/default.dcr). */
class CompoundDecompositionTest {

    /** Writes each token as text, an unknown one as ?text, a compound as [part part]. */
    private static List<String> analyse(String locale, String text) throws DLTException {
        // The default word list used by the German and default-rule tests.
        return analyse(locale, text, "haus", "tür", "garten", "tor");
    }

    private static List<String> analyse(String locale, String text, String... words) throws DLTException {
        Dictionary d = Dictionary.createDictionary(new DictionaryInfo());
        d.registerType(GlossTypes.TYPE_MORPH, "de");
        d.registerType(GlossTypes.TYPE_LEMMA, "de");
        for (String w : words) {
            // Both gloss types are registered under "de" whatever locale the session uses.
            d.addWord(w, d.addMorphGloss(new Gloss[] {new LemmaGloss(w)}));
        }
        Session session = new Session(locale);
        session.open(new Dictionary[] {d}, 0);
        List<String> out = new ArrayList<String>();
        StringBuilder group = new StringBuilder();
        session.processText(new StringCharacterIterator(text), new ParsingStream() {
            private List<String> to() { return out; }
            public void createStd(int p, int b, int e, GlossCollection gc) {
                // Inside an open group, a part is appended after a space; outside a group it
                // becomes its own entry. For example, startGroup writes "[", and the parts haus
                // and tür then give "[ haus tür".
                if (group.length() > 0) group.append(' ').append(text, b, e); else to().add(text.substring(b, e));
            }
            // Unknown and punctuation tokens go straight to out, even while a group is open.
            public void createUnknown(int p, int b, int e, int type) { out.add("?" + text.substring(b, e)); }
            public void createPunctuation(int p, int b, int e, int type) { out.add(text.substring(b, e)); }
            public int startGroup(int b, int e, int type) { group.append('['); return 0; }
            // Closing a group turns "[ haus tür" into "[haus tür]" and empties the builder for the
            // next group.
            public void closeGroup(int g) { out.add(group.append(']').toString().replace("[ ", "[")); group.setLength(0); }
            public void close() {}
            public void createBreakpoint(int b, int e, int type) {}
            public void reset(UniLexAnalyzer analyzer) {}
            public void fork() {}
            public void addToFork() {}
            public void mergeRoutes(int p) {}
        });
        return out;
    }

    @Test
    void germanCompoundsAreSplitIntoDictionaryWords() throws Exception {
        assertEquals(List.of("[haus tür]", "?und", "[garten tor]", "haus", "."),
                analyse("de", "haustür und gartentor haus."));
    }

    @Test
    void defaultRulesDecomposeNothing() throws Exception {
        // Under en, the compound stays one unknown token while the standalone word is still found.
        assertEquals(List.of("?haustür", "haus", "."), analyse("en", "haustür haus."));
    }

    @Test
    void arabicCliticsAreSplitFromTheirStem() throws Exception {
        // wa- "and", al- "the": "والكتاب" (and the book), "وقلم" (and a pen)
        assertEquals(List.of("[و ال كتاب]", "[و قلم]", "."),
                analyse("ar", "والكتاب وقلم.", "و", "ال", "كتاب", "قلم"));
    }
}
