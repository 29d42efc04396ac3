/*
 * Exercises the Dictionary lifecycle against files in a temporary folder. A dictionary is created
 * with a DictionaryInfo, gloss types are registered per language, words are added with glosses,
 * and the file is saved, then reopened through the File constructor for lookups. The tests also
 * cover prefix traversal into a MatchBuffer, word removal, header fields read back through
 * readHeader, refusal of a non-dictionary file, a round trip of each gloss kind, and net
 * contraction and append. build and lemmaOf are shared helpers, and state walks the net one
 * character at a time.
 */
package com.ibm.dltj;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ibm.dltj.fst.MatchBuffer;
import com.ibm.dltj.fst.Node;
import com.ibm.dltj.gloss.CaseGloss;
import com.ibm.dltj.gloss.KoMorphGloss;
import com.ibm.dltj.gloss.LemmaGloss;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Path;
import java.text.StringCharacterIterator;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class DictionaryTest {

    @TempDir
    Path dir;

    /**
     * Returns the value of the first LemmaGloss in the collection, or null when there is none.
     */
    private static String lemmaOf(GlossCollection gc) {
        for (Gloss g : gc) {
            if (g instanceof LemmaGloss) {
                return ((LemmaGloss) g).value;
            }
        }
        return null;
    }

    /**
     * Takes alternating word and lemma arguments, so ("went", "go") adds went with lemma go. An
     * odd count reads past the array end. The file is always test.dic, so a second call in the
     * same test overwrites it.
     */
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
        // A prefix of a stored word is not itself a word.
        assertNull(reopened.get("mous"));
        // The pool stores each distinct lemma once: four words share the two lemmas mouse and go.
        assertEquals(2, reopened.getPoolByNumber(GlossTypes.TYPE_LEMMA).size());
        assertTrue(reopened.getSummary().getLangToTypesMap().containsKey("en"));
    }

    @Test
    void traverseRecordsEveryWordThatStartsTheText() throws Exception {
        Dictionary reopened = new Dictionary(build("in", "in", "inter", "inter", "internal", "internal"));
        MatchBuffer matches = new MatchBuffer();

        // Walks the text from its start and records each word end it passes. The return value is
        // the number of matches.
        int n = reopened.traverse(new StringCharacterIterator("internals"), matches);

        assertEquals(3, n);
        List<Integer> ends = new ArrayList<Integer>();
        for (int i = 0; i < matches.mpos; i++) {
            ends.add(matches.index[i]);
        }
        // The ends are exclusive offsets: "in" ends at 2, "inter" at 5 and "internal" at 8. The
        // trailing s completes no word.
        assertEquals(List.of(2, 5, 8), ends);
        assertEquals(8, matches.getMaxIndex());
        // collectMaxGlosses reads the glosses at the longest match, offset 8, which gives the
        // lemma internal.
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
        // Removing cat leaves cats in place, although the two share a prefix.
        assertEquals("cat", lemmaOf(reopened.get("cats")));
    }

    @Test
    void headerKeepsLanguagesCaseTokenizationAndCopyright() throws Exception {
        File file = dir.resolve("header.dic").toFile();
        // Several of these positional values are read back below through their getters.
        DictionaryInfo info = new DictionaryInfo(84148224L, true, true, false, true, false, "(c) test", true, true, false, 7000);
        info.setAffectsTokenization(-1);
        info.setDescription("test words");
        info.addBuildHistoryStep("Builder1", Map.of("BuildType", "create").entrySet());
        info.mergeCopyright("(c) test");
        // Merging a statement that is already present adds nothing, and a new one is joined with a
        // newline, as the read-back shows.
        info.mergeCopyright("(c) more");
        Dictionary dict = Dictionary.createDictionary(file, info);
        dict.registerType(GlossTypes.TYPE_LEMMA, "de");
        dict.addWord("Haus", new LemmaGloss("Haus"));
        dict.save();

        DictionaryInfo read = new DictionaryInfo();
        // readHeader fills a fresh DictionaryInfo from the saved file, so every field below has
        // gone through a save and a read.
        Dictionary.readHeader(file, read);

        // The languages come from the registered types, and here only de was registered.
        assertEquals(List.of("de"), List.of(read.getLanguages()));
        assertTrue(read.isProperCase());
        assertEquals(-1, read.getAffectsTokenization());
        assertEquals("(c) test\n(c) more", read.getCopyrightStatement());
        assertTrue(read.isLowerCase());
        assertFalse(read.isViewable());
        assertEquals(7000, read.getReleaseCompatibility());
        assertEquals("test words", read.getDescription());
        assertEquals("Builder1", read.getBuildHistory().get(0).getKey());
        assertEquals("create", read.getBuildHistory().get(0).getValue().get(0).getValue());
        // The constructor accepted 7000, but setReleaseCompatibility refuses 7001 with
        // IllegalArgumentException.
        assertThrows(IllegalArgumentException.class, () -> read.setReleaseCompatibility(7001));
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

    @Test
    void everyKindOfGlossComesBackFromTheFile() throws Exception {
        File file = dir.resolve("glosses.dic").toFile();
        Dictionary dict = Dictionary.createDictionary(file, new DictionaryInfo());
        Map<String, Gloss> glosses = new LinkedHashMap<String, Gloss>();
        // Each add method returns the gloss to attach. Each gloss then goes to a word named after
        // its kind, in map insertion order.
        glosses.put("featureset", dict.addFeatureSetGloss(Integer.valueOf(3), 9, false, true, true, false, true));
        glosses.put("case", dict.addGloss(GlossTypes.TYPE_CASE, new CaseGloss("McDonald")));
        glosses.put("komorph", dict.addGloss(30, new KoMorphGloss(5, 7, true, false)));
        glosses.put("jamorph", dict.addJAMorphGloss(4, 6, true, true));
        glosses.put("grammar", dict.addGrammarGloss(new int[] {1, 0x30}, 0));
        glosses.put("catname", dict.addCatNameGloss("animal", 0));
        glosses.put("string", dict.addStringGloss("text", 0));
        glosses.put("synonym", dict.addSynGloss("fowl", 0));
        glosses.put("phonetic", dict.addPhoneticSpellingGloss("gis", 0));
        glosses.put("integer", dict.addIntegerGloss(42));
        glosses.put("tcr", dict.addTCRGloss(Integer.valueOf(2), 5, 1, "x>y", 0));
        glosses.put("poscol", dict.addPosBasedCollectionGls(3, new Gloss[] {dict.addLemmaGloss("goose")}, 0));
        glosses.put("jkomcol", dict.addJkomBasedCollectionGls(2, new Gloss[] {dict.addLemmaGloss("tori")}, 0));
        glosses.put("user", dict.addUserGloss(128, new byte[] {1, 2}, 0));
        for (Map.Entry<String, Gloss> e : glosses.entrySet()) {
            dict.addWord(e.getKey(), e.getValue());
        }
        dict.save();

        Dictionary reopened = new Dictionary(file);

        for (Map.Entry<String, Gloss> e : glosses.entrySet()) {
            // Each reopened word must carry exactly the one gloss it was given, equal by value to
            // the original.
            assertEquals(List.of(e.getValue()), List.copyOf(reopened.get(e.getKey())), e.getKey());
        }
    }

    private static Node state(Dictionary dict, String prefix) {
        // Starts at the first node and takes one transition per character. A character with no
        // transition gives null, and the next step then throws.
        Node n = dict.getNet().first();
        for (char c : prefix.toCharArray()) {
            n = n.next(c);
        }
        return n;
    }

    @Test
    void contractSharesEqualEndingsAndAppendReplacesOrKeepsGlosses() throws Exception {
        Dictionary dict = Dictionary.createDictionary(dir.resolve("c.dic").toFile(), new DictionaryInfo());
        dict.addWord("walked", new LemmaGloss("walk"));
        dict.addWord("talked", new LemmaGloss("walk"));
        dict.addWord("talk", new LemmaGloss("talk"));
        // contract merges states that share equal endings, and afterwards the dictionary reports
        // that it is not modifiable.
        dict.contract();

        // The same node object is reached after walke and talke, because both go on through d to
        // the same lemma walk.
        assertSame(state(dict, "walke"), state(dict, "talke"));
        assertFalse(dict.isModifiable());
        // Lookups still work after contraction, and the contracted net saves and reloads.
        assertEquals("talk", lemmaOf(dict.get("talk")));
        dict.save();
        assertEquals("walk", lemmaOf(new Dictionary(dict.getFile()).get("talked")));

        Dictionary other = Dictionary.createDictionary(dir.resolve("o.dic").toFile(), new DictionaryInfo());
        other.registerType(GlossTypes.TYPE_LEMMA, "en");
        other.addWord("talk", new LemmaGloss("speak"));
        Dictionary kept = Dictionary.createDictionary(dir.resolve("k.dic").toFile(), new DictionaryInfo());
        kept.addWord("talk", new LemmaGloss("talk"));
        // With mode 0 the appended gloss is kept beside the existing one, so talk carries two
        // glosses. With mode 1, below, it replaces the existing one.
        kept.append(other, 0);
        Dictionary replaced = Dictionary.createDictionary(dir.resolve("r.dic").toFile(), new DictionaryInfo());
        replaced.addWord("talk", new LemmaGloss("talk"));
        replaced.append(other, 1);

        assertEquals(2, kept.get("talk").size());
        assertEquals(List.of(new LemmaGloss("speak")), List.copyOf(replaced.get("talk")));
        // The language registered in the appended dictionary carries over to replaced, which
        // registered none itself.
        assertEquals(List.of("en"), List.of(replaced.getLanguages()));
    }
}
