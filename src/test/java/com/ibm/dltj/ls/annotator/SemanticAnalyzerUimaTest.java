package com.ibm.dltj.ls.annotator;

import static org.junit.jupiter.api.Assertions.*;

import com.ibm.dltj.ls.util.SemanticTaggerConfig;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Handler;
import java.util.logging.LogRecord;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The text processor of the config picks the pipeline; a config that names none the program has,
 * or no semantic dictionary, gives an analyzer that tags nothing.
 */
class SemanticAnalyzerUimaTest {

    static List<String> build(Path tmp, String dictionaryAttributes) throws Exception {
        Path config = tmp.resolve("tagger.xml");
        Files.writeString(config, "<configuration><dictionary " + dictionaryAttributes + "/>"
            + "<focus_determiner class=\"com.ibm.dltj.ls.mining.impl.FocusDeterminerTree_ea\" config_file=\"focus.xml\"/></configuration>");
        SemanticTaggerConfig tc = new SemanticTaggerConfig();
        tc.parse(config.toUri().toURL());
        List<String> log = new ArrayList<String>();
        Handler h = new Handler() {
            public void publish(LogRecord r) {
                log.add(r.getMessage());
            }
            public void flush() {}
            public void close() {}
        };
        SemanticAnalyzerUima.getLogger().addHandler(h);
        try {
            assertNull(new SemanticAnalyzerUima(tc).process("The dog saw a bat."));
        } finally {
            SemanticAnalyzerUima.getLogger().removeHandler(h);
        }
        return log;
    }

    @Test
    void unknownTextProcessorIsRefused(@TempDir Path tmp) throws Exception {
        List<String> log = build(tmp, "gm_file=\"d.gm\" lex_file=\"d.dic\" text_processor=\"Foo\"");
        assertEquals("Text processor not found: Foo", log.get(0));
    }

    @Test
    void uimaIsTheJFrostPipeline(@TempDir Path tmp) throws Exception {
        List<String> log = build(tmp, "gm_file=\"d.gm\" lex_file=\"d.dic\" text_processor=\"UIMA\"");
        assertFalse(log.get(0).startsWith("Text processor not found"), log.toString());
        // the jFrost aggregate was read, its lexical delegate (004) started, and the semantic
        // annotator stops on the missing d.gm
        assertTrue(log.get(0).startsWith("Cannot initialize semantic analyzer") && log.get(0).contains("SemanticAnnotator"), log.toString());
    }

    @Test
    void configWithoutSemanticDictionaryGivesNoAnalyzer(@TempDir Path tmp) throws Exception {
        List<String> log = build(tmp, "lex_file=\"d.dic\" text_processor=\"jFrost\"");
        assertTrue(log.get(0).startsWith("Cannot initialize semantic analyzer") && log.get(0).contains("getSemanticDictionary()"), log.toString());
    }
}
