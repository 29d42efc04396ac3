/*
 * Checks the two tagger configuration classes against each other on files in a temporary folder.
 * SemanticTaggerConfig only reads, and it resolves relative file attributes against the config
 * file's own URL. SemanticTaggerConfigDOM reads, accepts new values and saves them. The first test
 * parses one file with both classes, changes three settings through the DOM, saves, and rereads
 * with fresh instances to find the changes plus a .bak copy of the original text. The second test
 * creates a new config and sets values whose elements did not exist yet. It then saves and reads
 * them back.
 */
package com.ibm.dltj.ls.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class SemanticTaggerConfigDOMTest {
    /**
     * The two focus determiner class names used as values; the first test switches the config from
     * TREE to ACT.
     */
    private static final String ACT = "com.ibm.dltj.ls.mining.impl.FocusDeterminer_Act";
    private static final String TREE = "com.ibm.dltj.ls.mining.impl.FocusDeterminerTree_ea";

    @TempDir
    Path dir;

    @Test
    void configIsReadChangedAndSavedKeepingABackup() throws Exception {
        // The attributes use single quotes, so the backup check below compares the exact original
        // text and not a re-serialised form of it.
        String original = "<configuration>"
            + "<dictionary gm_file='dict/sample.dict' lex_file='lex.dic' blacklist_file='generic.txt' bw_file='specific.txt' text_processor='LLS'/>"
            + "<focus_determiner class='" + TREE + "'/>"
            + "<activation_function class='com.ibm.dltj.ls.activation.impl.ActFunction_ExpTyped' decay='0.4'/>"
            + "</configuration>";
        Path file = dir.resolve("tagger.xml");
        Files.writeString(file, original);
        URL url = file.toUri().toURL();

        SemanticTaggerConfig config = new SemanticTaggerConfig();
        config.parse(url);
        // gm_file is relative and resolves against the folder holding tagger.xml, so
        // dict/sample.dict becomes <tmp>/dict/sample.dict.
        assertEquals(dir.resolve("dict/sample.dict").toUri().toURL(), config.getSemanticDictionary());
        // The specific blacklist comes from bw_file, not from blacklist_file.
        assertEquals(dir.resolve("specific.txt").toUri().toURL(), config.getSpecificBlacklist());
        assertEquals(TREE, config.getFocusDeterminerClass());
        // without config_file the determiner reads this same file
        assertEquals(url, config.getFocusDeterminerConfig());

        SemanticTaggerConfigDOM dom = new SemanticTaggerConfigDOM();
        dom.parse(url);
        assertEquals(config.getSemanticDictionary(), dom.getSemanticDictionary());
        assertEquals("LLS", dom.getTextProcessor());
        // The parameter map also holds threshold and types, with empty values, although the
        // element sets only decay.
        assertEquals(Map.of("decay", "0.4", "threshold", "", "types", ""), dom.getActParams());

        dom.setFocusDeterminerClass(ACT);
        dom.setSemanticDictionary(dir.resolve("other.dict").toUri().toURL());
        dom.setActParam("types", "isa=0.7");
        // save rewrites the file at the parsed URL, and the original text ends up in
        // tagger.xml.bak beside it.
        dom.save();

        assertEquals(original, Files.readString(dir.resolve("tagger.xml.bak")));
        SemanticTaggerConfig saved = new SemanticTaggerConfig();
        saved.parse(url);
        assertEquals(ACT, saved.getFocusDeterminerClass());
        assertEquals(dir.resolve("other.dict").toUri().toURL(), saved.getSemanticDictionary());
        // The new dictionary URL is written back relative to the config folder as other.dict, with
        // double-quoted attributes.
        assertTrue(Files.readString(file).contains("gm_file=\"other.dict\""));
        SemanticTaggerConfigDOM again = new SemanticTaggerConfigDOM();
        again.parse(url);
        // The activation parameter set through setActParam survives the save and reads back
        // unchanged in a fresh DOM.
        assertEquals("isa=0.7", again.getActParams().get("types"));
    }

    @Test
    void newConfigGetsItsElementsCreated() throws Exception {
        URL url = dir.resolve("new.xml").toUri().toURL();
        SemanticTaggerConfigDOM dom = new SemanticTaggerConfigDOM();
        // create binds a URL whose file does not exist yet; the setters below must add elements
        // the new document lacks.
        dom.create(url);
        dom.setTextProcessor("jFrost");
        dom.setLexicalDictionary(dir.resolve("lex/en.dic").toUri().toURL());
        dom.setFocusDeterminerClass(TREE);
        dom.save();

        SemanticTaggerConfig config = new SemanticTaggerConfig();
        config.parse(url);
        assertEquals("jFrost", config.getTextProcessor());
        assertEquals(dir.resolve("lex/en.dic").toUri().toURL(), config.getLexicalDictionary());
        assertEquals(TREE, config.getFocusDeterminerClass());
        // No semantic dictionary was ever set, so the reader returns null for it.
        assertNull(config.getSemanticDictionary());
    }
}
