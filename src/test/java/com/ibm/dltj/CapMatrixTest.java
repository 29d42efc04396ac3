/*
 * Builds a temporary folder of saved dictionaries, plus a plain text file and a damaged copy, all
 * ending in .dic, and lets DLT.init index the folder through a wildcard path. The test then reads
 * the resulting CapMatrix, which answers which dictionary files serve a language and a set of
 * gloss types. It also activates one entry to load that dictionary and look words up in it.
 */
package com.ibm.dltj;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.ibm.dltj.gloss.LemmaGloss;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The dictionary catalogue: a folder of .dic files indexed by their headers. */
class CapMatrixTest {

    @TempDir
    Path dir;

    /**
     * Creates, fills and saves one dictionary whose header lists lang for lemma glosses, and for
     * feature sets too when features is set. Each word is its own lemma.
     */
    private File make(String name, String lang, boolean features, String... words) throws DLTException, java.io.IOException {
        File file = dir.resolve(name).toFile();
        Dictionary d = Dictionary.createDictionary(file, new DictionaryInfo());
        d.registerType(GlossTypes.TYPE_LEMMA, lang);
        if (features) {
            d.registerType(GlossTypes.TYPE_FEATURESET, lang);
        }
        for (String w : words) {
            d.addWord(w, new LemmaGloss(w));
        }
        d.save();
        return file;
    }

    /**
     * Reduces entries to their file names, so the assertions compare ordered lists.
     */
    private static List<String> names(CapMatrix.Entry[] entries) {
        List<String> out = new ArrayList<String>();
        for (CapMatrix.Entry e : entries) {
            out.add(e.getFile().getName());
        }
        return out;
    }

    @Test
    void aFolderOfDictionariesIsIndexedByLanguageAndFunction() throws Exception {
        make("en.dic", "en", false, "house", "garden");
        File de = make("de.dic", "de", true, "haus", "garten");
        Files.writeString(dir.resolve("notes.dic"), "not a dictionary");
        byte[] corrupt = Files.readAllBytes(de.toPath());
        corrupt[0] ^= 1; // the header checksum no longer fits
        Files.write(dir.resolve("corrupt.dic"), corrupt);

        // The wildcard matches all four files, but only de and en appear as languages, so the text
        // file and the damaged copy add no language.
        DLT.init(dir + File.separator + "*.dic");

        assertEquals(Set.of("de", "en"), new TreeSet<String>(List.of(DLT.getLanguages())));
        CapMatrix cm = DLT.getCapMatrix();
        assertEquals(List.of("de.dic"), names(cm.getAvailableEntries("de", GlossTypes.TYPE_LEMMA)));
        // en.dic registered no feature-set type, so the lookup gives an empty array rather than
        // null.
        assertEquals(List.of(), names(cm.getAvailableEntries("en", GlossTypes.TYPE_FEATURESET)));
        // lemmas, but no feature sets
        assertEquals(List.of("en.dic"), names(cm.getAvailableEntries("*", new int[] {GlossTypes.TYPE_LEMMA, -GlossTypes.TYPE_FEATURESET})));

        // activate loads the entry's dictionary. The English word then looks up as null because
        // each file holds only its own words.
        Dictionary german = cm.getAvailableEntries("de", GlossTypes.TYPE_LEMMA)[0].activate();
        assertEquals("Lemma(\"haus\")", String.valueOf(german.get("haus")));
        assertNull(german.get("house"));
        // Opening the damaged file directly throws DLTException.
        assertThrows(DLTException.class, () -> new Dictionary(dir.resolve("corrupt.dic").toFile()));
    }
}
