package com.ibm.dltj;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.ibm.dltj.gloss.LemmaGloss;
import com.ibm.dltj.parser.ParsingStream;

import java.text.StringCharacterIterator;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

/** The analyzers of languages written without spaces, on the shipped break rules (data/dltb_default.dic). */
class SegmentingAnalyzerTest {

    /** Writes each token as text, an unknown one as ?text, a group as [part part]. */
    static List<String> analyse(String locale, String text, String... words) throws DLTException {
        Dictionary d = Dictionary.createDictionary(new DictionaryInfo());
        d.registerType(GlossTypes.TYPE_MORPH, locale);
        d.registerType(GlossTypes.TYPE_LEMMA, locale);
        for (String w : words) {
            d.addWord(w, d.addMorphGloss(new Gloss[] {new LemmaGloss(w)}));
        }
        Session session = new Session(locale);
        session.open(new Dictionary[] {d}, 0);
        List<String> out = new ArrayList<String>();
        StringBuilder group = new StringBuilder();
        session.processText(new StringCharacterIterator(text), new ParsingStream() {
            private void add(String s) { if (group.length() > 0) group.append(' ').append(s); else out.add(s); }
            public void createStd(int p, int b, int e, GlossCollection gc) { add(text.substring(b, e)); }
            public void createUnknown(int p, int b, int e, int type) { add("?" + text.substring(b, e)); }
            public void createPunctuation(int p, int b, int e, int type) { add(text.substring(b, e)); }
            public int startGroup(int b, int e, int type) { group.append('['); return 0; }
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
    void chineseIsSegmentedIntoDictionaryWords() throws Exception {
        // "I love Peking University."
        assertEquals(List.of("我", "?爱", "北京", "大学", "。"),
                analyse("zh", "我爱北京大学。", "我", "北京", "大学"));
    }

    @Test
    void thaiIsSegmentedIntoTheLongestDictionaryWords() throws Exception {
        // "I love cats drying in the wind": the longest word wins, taak lom, not taa klom
        assertEquals(List.of("ฉัน", "รัก", "แมว", "ตาก", "ลม"),
                analyse("th", "ฉันรักแมวตากลม", "ฉัน", "รัก", "แมว", "ตา", "ตาก", "ลม"));
    }
}
