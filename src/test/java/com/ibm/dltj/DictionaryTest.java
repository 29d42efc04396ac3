package com.ibm.dltj;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ibm.dltj.fst.MatchBuffer;
import com.ibm.dltj.gloss.LemmaGloss;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Path;
import java.text.StringCharacterIterator;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class DictionaryTest {

    @TempDir
    Path dir;

    private static String lemmaOf(GlossCollection gc) {
        for (Gloss g : gc) {
            if (g instanceof LemmaGloss) {
                return ((LemmaGloss) g).value;
            }
        }
        return null;
    }

    private File build(String... wordsAndLemmas) throws DLTException {
        File file = dir.resolve("test.dic").toFile();
        Dictionary dict = Dictionary.createDictionary(file, new DictionaryInfo());
        dict.registerType(GlossTypes.TYPE_LEMMA, "en");
        for (int i = 0; i < wordsAndLemmas.length; i += 2) {
            dict.addWord(wordsAndLemmas[i], new LemmaGloss(wordsAndLemmas[i + 1]));
        }
        dict.save();
        return file;
    }

    @Test
    void savedDictionaryFindsEachWordWithItsLemma() throws Exception {
        File file = build("mice", "mouse", "mouse", "mouse", "went", "go", "goes", "go");

        Dictionary reopened = new Dictionary(file);

        assertEquals("mouse", lemmaOf(reopened.get("mice")));
        assertEquals("mouse", lemmaOf(reopened.get("mouse")));
        assertEquals("go", lemmaOf(reopened.get("went")));
        assertEquals("go", lemmaOf(reopened.get("goes")));
        assertNull(reopened.get("cat"));
        assertNull(reopened.get("mous"));
        assertEquals(2, reopened.getPoolByNumber(GlossTypes.TYPE_LEMMA).size());
        assertTrue(reopened.getSummary().getLangToTypesMap().containsKey("en"));
    }

    @Test
    void traverseRecordsEveryWordThatStartsTheText() throws Exception {
        Dictionary reopened = new Dictionary(build("in", "in", "inter", "inter", "internal", "internal"));
        MatchBuffer matches = new MatchBuffer();

        int n = reopened.traverse(new StringCharacterIterator("internals"), matches);

        assertEquals(3, n);
        List<Integer> ends = new ArrayList<Integer>();
        for (int i = 0; i < matches.mpos; i++) {
            ends.add(matches.index[i]);
        }
        assertEquals(List.of(2, 5, 8), ends);
        assertEquals(8, matches.getMaxIndex());
        assertEquals("internal", lemmaOf(matches.collectMaxGlosses(false)));
    }

    @Test
    void removedWordIsGoneAfterSaving() throws Exception {
        File file = build("cat", "cat", "cats", "cat");
        Dictionary dict = new Dictionary(file);
        dict.removeWord("cat", null);
        dict.save();

        Dictionary reopened = new Dictionary(file);

        assertNull(reopened.get("cat"));
        assertEquals("cat", lemmaOf(reopened.get("cats")));
    }

    @Test
    void headerKeepsLanguagesCaseTokenizationAndCopyright() throws Exception {
        File file = dir.resolve("header.dic").toFile();
        DictionaryInfo info = new DictionaryInfo(84148224L, true, true, false, true, false, "(c) test", true);
        info.setAffectsTokenization(-1);
        Dictionary dict = Dictionary.createDictionary(file, info);
        dict.registerType(GlossTypes.TYPE_LEMMA, "de");
        dict.addWord("Haus", new LemmaGloss("Haus"));
        dict.save();

        DictionaryInfo read = new DictionaryInfo();
        Dictionary.readHeader(file, read);

        assertEquals(List.of("de"), List.of(read.getLanguages()));
        assertTrue(read.isProperCase());
        assertEquals(-1, read.getAffectsTokenization());
        assertEquals("(c) test", read.getCopyrightStatement());
        assertEquals("Haus", lemmaOf(new Dictionary(file).get("Haus")));
    }

    @Test
    void fileThatIsNotADictionaryIsRefused() throws IOException {
        File file = dir.resolve("bad.dic").toFile();
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write("not a dictionary at all".getBytes("US-ASCII"));
        }
        assertThrows(DLTException.class, () -> new Dictionary(file));
    }
}
