/*
 * Checks SpellCheckerSession against in-memory word lists. Each test builds a dictionary whose
 * entries pair one shared feature-set gloss with a CaseGloss of the word, opens a session over it
 * and compares the misspelt spans it reports. The first test adds an empty user dictionary file
 * and sends added and removed words through the addenda, saving them into that file. The last test
 * shows that opening a second session without addenda leaves the first session's addenda in use.
 */
package com.ibm.dltj;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ibm.dltj.gloss.CaseGloss;

import java.io.File;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class SpellCheckerSessionTest {

    @TempDir
    Path dir;

    /**
     * Registers types 15 and 28 for English and returns the same dictionary, so calls can be
     * chained; wordList adds its case glosses under type 28.
     */
    private static Dictionary english(Dictionary d) throws DLTException {
        d.registerType(15, "en");
        d.registerType(28, "en");
        return d;
    }

    /** A dictionary of correctly spelled words, each with its case gloss. */
    private static Dictionary wordList(String... ws) throws DLTException {
        Dictionary words = english(Dictionary.createDictionary(new DictionaryInfo()));
        // One feature-set gloss is shared by every word; only the case gloss differs from word to
        // word.
        Gloss correct = words.addFeatureSetGloss(0, 1, false, false, true, true);
        for (String w : ws) {
            words.addWord(w, words.addMorphGloss(new Gloss[] {correct, words.addGloss(28, new CaseGloss(w))}));
        }
        return words;
    }

    private static List<String> misspelt(SpellCheckerSession s, String text) throws DLTException {
        List<String> out = new ArrayList<String>();
        for (MisspeltWord m : s.checkSpelling(text)) {
            // Each hit becomes "start-end word", so one check compares both the span and the text
            // it covers; for "the hause is big, ..." the first hit reads "4-9 hause".
            out.add(m.start + "-" + m.end + " " + text.substring(m.start, m.end));
        }
        return out;
    }

    @Test
    void misspeltWordsComeWithStartAndEndAndTheAddendaChangesThem() throws Exception {
        Dictionary words = wordList("the", "house", "garden", "is", "big");
        File userFile = dir.resolve("user.dic").toFile();
        Dictionary user = english(Dictionary.createDictionary(userFile, new DictionaryInfo()));
        // The second argument is 1 where the user dictionary sits at index 1 of the array, and -1
        // in the test that has no user dictionary.
        SpellCheckerSession session = new SpellCheckerSession(new Dictionary[] {words, user}, 1, "en");
        session.open();
        String text = "the hause is big, the gardn is big.";

        // "gardn" begins after "the hause is big, the ", which is 22 characters, and ends at 27;
        // "hause" spans 4 to 9.
        assertEquals(List.of("4-9 hause", "22-27 gardn"), misspelt(session, text));

        session.addWordToAddenda("gardn");
        assertEquals(List.of("4-9 hause"), misspelt(session, text));
        session.saveAddenda();
        // Saving the addenda writes into the user dictionary's file, so the file now has content.
        assertTrue(userFile.length() > 0);

        session.removeWordFromAdenda("gardn");
        // Removing the word brings its error back even though the addenda were already saved.
        assertEquals(List.of("4-9 hause", "22-27 gardn"), misspelt(session, text));
    }

    @Test
    void caseGlossesDecideHowAWordMayBeWritten() throws Exception {
        Dictionary words = wordList("the", "house", "is", "in", "Paris");
        SpellCheckerSession session = new SpellCheckerSession(new Dictionary[] {words}, -1, "en");
        session.open();
        String text = "The house is in Paris. THE HOUSE is in paris.";

        // Capitalised "The" and all-caps "THE HOUSE" pass, and "paris" at 39-44 is the only error,
        // because the case gloss made from "Paris" does not allow the lowercase form.
        assertEquals(List.of("39-44 paris"), misspelt(session, text));
    }

    @Test
    void aLaterSessionWithoutAddendaLeavesTheFirstSessionsAddendaWorking() throws Exception {
        Dictionary words = wordList("the", "is", "big");
        Dictionary user = english(Dictionary.createDictionary(dir.resolve("user.dic").toFile(), new DictionaryInfo()));
        SpellCheckerSession first = new SpellCheckerSession(new Dictionary[] {words, user}, 1, "en");
        first.open();
        // This second session is opened and then dropped; it takes part only through what opening
        // it does.
        new SpellCheckerSession(new Dictionary[] {words}, -1, "en").open();

        first.addWordToAddenda("gardn");
        assertEquals(List.of(), misspelt(first, "the gardn is big."));
    }
}
