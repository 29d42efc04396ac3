package com.ibm.dltj.ls.annotator;

import static org.junit.jupiter.api.Assertions.*;

import com.ibm.dltj.ls.annotator.util.SemanticTaggerTestUima;
import com.ibm.dltj.ls.dictbuilder.LSDictionaryBuilder;
import com.ibm.dltj.ls.util.SemanticTaggerConfig;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;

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

    static String tag(Path tmp, String nodes, String text) throws Exception {
        return tag(tmp, nodes, text, "jFrost");
    }

    /** Builds d.dic/d.gm with 019 from the lsxml nodes, then prints what SemanticTaggerTestUima makes of the text. */
    static String tag(Path tmp, String nodes, String text, String processor) throws Exception {
        Files.writeString(tmp.resolve("src.lsxml"), "<lsxml><relations><digraph name=\"related\" reverse=\"related-inv\"/></relations><nodes>"
            + nodes + "</nodes></lsxml>");
        Files.writeString(tmp.resolve("build.xml"), "<configuration><dictionary source=\"src.lsxml\" gm_file=\"d.gm\" lex_file=\"d.dic\" text_processor=\"" + processor + "\"/></configuration>");
        LSDictionaryBuilder.main(new String[] { tmp.resolve("build.xml").toString() });
        Files.copy(Path.of("018_semantic/src/main/resources/com/ibm/dltj/ls/annotator/semantic/FocusDeterminerConfig.xml"), tmp.resolve("focus.xml"));
        Files.writeString(tmp.resolve("tagger.xml"), "<configuration><dictionary gm_file=\"d.gm\" lex_file=\"d.dic\" text_processor=\"" + processor + "\"/>"
            + "<focus_determiner class=\"com.ibm.dltj.ls.mining.impl.FocusDeterminerNet_Luminous\" config_file=\"focus.xml\"/></configuration>");
        String data = "004_ibm/src/main/resources/com/ibm/langware/annotator/data";
        System.setProperty("uima.datapath", data + File.pathSeparator + data + "/en");
        PrintStream out = System.out;
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        System.setOut(new PrintStream(buf, true, "UTF-8"));
        try {
            SemanticTaggerTestUima.main(new String[] { tmp.resolve("tagger.xml").toString(), text });
        } finally {
            System.setOut(out);
            System.clearProperty("uima.datapath");
        }
        return buf.toString("UTF-8");
    }

    static final String SEINE_PARIS = "<node id=\"paris\" type=\"city\"><label text=\"Paris (city)\"/><name text=\"Paris\"/><link rel=\"related\" id=\"seine\"/></node>"
        + "<node id=\"seine\" type=\"river\"><name text=\"Seine\"/></node>";

    /**
     * A dictionary built by 019 from lsxml, then SemanticTaggerTestUima tags a text with
     * 004's lexical annotator and the semantic annotator: the words naming nodes, then the foci.
     */
    @Test
    void taggerPrintsDisambiguatedWordsAndFoci(@TempDir Path tmp) throws Exception {
        // Each name counts once (1 + 0.5 from its neighbour); the first focus resolves both mentions,
        // so with stop_all_disambiguated no second focus is sought.
        assertEquals("Seine -> seine : Seine\nParis -> paris : Paris (city)\n\n"
            + "Focus: Paris (city) with score 1.5\n", tag(tmp, SEINE_PARIS, "The Seine flows through Paris."));
    }

    /** A name at the very start of the text: its unit comes before its own token and is kept. */
    @Test
    void nameOpeningTheTextIsTagged(@TempDir Path tmp) throws Exception {
        assertTrue(tag(tmp, SEINE_PARIS, "Paris is far.").startsWith("Paris -> paris : Paris (city)\n"));
    }

    /** A two-word name whose first word the lexicon knows (lemma "big"): found by its surface form. */
    @Test
    void twoWordNameIsTagged(@TempDir Path tmp) throws Exception {
        assertTrue(tag(tmp, "<node id=\"london\" type=\"city\"><name text=\"Big Smoke\"/></node>", "I saw the Big Smoke.")
            .startsWith("Big Smoke -> london : "));
    }

    static final String CITIES = "<node id=\"germany\" type=\"country\"><name text=\"Germany\"/></node>"
        + "<node id=\"berlin\" type=\"city\"><name text=\"Berlin\"/><link rel=\"related\" id=\"germany\"/></node>"
        + "<node id=\"nyc\" type=\"city\"><label text=\"New York City\"/><name text=\"New York\"/></node>";

    /** A jFrost7 build: its one-word names are tagged as its two-word ones are, as with jFrost. */
    @Test
    void jFrost7BuildTagsOneWordNames(@TempDir Path tmp) throws Exception {
        assertEquals("Berlin -> berlin : Berlin\nGermany -> germany : Germany\n\nFocus: Germany with score 1.5\n",
            tag(tmp, CITIES, "Berlin is in Germany.", "jFrost7"));
    }

    /** "New York" is also in 004's en/mw.dic: two units on one span, one mention. */
    @Test
    void nameInTwoMultiwordDictionariesCountsOnce(@TempDir Path tmp) throws Exception {
        assertEquals("New York -> nyc : New York City\n\nFocus: New York City with score 1.0\n", tag(tmp, CITIES, "I live in New York."));
    }

    /** Without 004's data path the lexical annotator stops on the missing en/pos.jar: no JCas is returned. */
    @Test
    void failedProcessingGivesNoResult(@TempDir Path tmp) throws Exception {
        tag(tmp, SEINE_PARIS, "Paris is far.");
        SemanticTaggerConfig tc = new SemanticTaggerConfig();
        tc.parse(tmp.resolve("tagger.xml").toUri().toURL());
        assertNull(new SemanticAnalyzerUima(tc).process("Paris is far."));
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
