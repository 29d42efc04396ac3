/*
 * Round-trips the example dictionary through lsxml. LSXMLWriter.main writes it out, and the text
 * is checked for tree, node, name and link elements. parse() then runs LSXMLParser over that text,
 * recording each callback on a proxy LSResourceCallback as one line while a handler on the
 * parser's logger collects SEVERE messages. The second test parses hand-written lsxml that yields
 * one SEVERE message and shows that callbacks still follow.
 */
package com.ibm.dltj.ls.dictbuilder;

import static org.junit.jupiter.api.Assertions.*;

import com.ibm.dltj.ls.examples.SemanticDictionaryExample;

import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.LogRecord;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * LSXMLWriter writes a saved semantic dictionary as lsxml; LSXMLParser reads that lsxml back,
 * valid against lsxml.xsd, labels included.
 */
class LSXMLWriterTest {

    /** Records the callbacks of a parse as "call args" lines. */
    static List<String> parse(Path lsxml, List<String> severe) throws Exception {
        List<String> calls = new ArrayList<String>();
        // The proxy implements every LSResourceCallback method the same way and returns null from
        // each, so the parser gets null wherever it expects a node reference.
        LSResourceCallback db = (LSResourceCallback) Proxy.newProxyInstance(LSXMLWriterTest.class.getClassLoader(),
            new Class<?>[] { LSResourceCallback.class }, (proxy, m, args) -> {
                StringBuilder line = new StringBuilder(m.getName());
                // the parser only hands node references back, so null stands for each ("ref")
                for (Object a : args) line.append(' ').append(a == null ? "ref" : a);
                calls.add(line.toString());
                return null;
            });
        // Only records at SEVERE or higher are kept, so lesser messages from the parser never fail
        // the empty-list check.
        Handler h = new Handler() {
            public void publish(LogRecord r) {
                if (r.getLevel().intValue() >= Level.SEVERE.intValue()) severe.add(r.getMessage());
            }
            public void flush() {}
            public void close() {}
        };
        // The handler is attached to the shared static logger only for this one parse and removed
        // in finally, so it cannot collect messages from other tests, even when the parse throws.
        LSXMLParser.logger.addHandler(h);
        try {
            new LSXMLParser().parse(lsxml.toUri().toURL(), db);
        } finally {
            LSXMLParser.logger.removeHandler(h);
        }
        return calls;
    }

    @Test
    void writesTheDictionaryAndReadsItBack(@TempDir Path tmp) throws Exception {
        Path dict = tmp.resolve("sample.dict");
        SemanticDictionaryExample.create(dict.toUri().toURL());
        Path out = tmp.resolve("out.xml");
        LSXMLWriter.main(new String[] { dict.toString(), out.toString() });

        String xml = Files.readString(out);
        assertTrue(xml.contains("<tree name=\"com.ibm.dltj.ls.Semantic\""), xml);
        assertTrue(xml.contains("<node id=\"dog\">"), xml);
        assertTrue(xml.contains("<name text=\"hound\"/>"), xml);
        assertTrue(xml.contains("<link rel=\"com.ibm.dltj.ls.Related\" id=\"ball\"/>"), xml);

        List<String> severe = new ArrayList<String>();
        List<String> calls = parse(out, severe);
        assertEquals(List.of(), severe);
        // addTree receives the tree name, its reverse name and the id of the root node.
        assertTrue(calls.contains("addTree com.ibm.dltj.ls.Semantic com.ibm.dltj.ls.Semantic-inv thing"), calls.toString());
        assertTrue(calls.contains("setLabel ref Bat (club)"), calls.toString());
        assertTrue(calls.contains("addLink ref com.ibm.dltj.ls.Semantic dog"), calls.toString());
        assertTrue(calls.contains("addLink ref com.ibm.dltj.ls.Related ball"), calls.toString());
        // Ten addNode calls, one for each node of the example: thing, animal, mammal, dog, cat,
        // bat_animal, sport, baseball, bat_club and ball.
        assertEquals(10, calls.stream().filter(c -> c.startsWith("addNode")).count());
    }

    @Test
    void invalidLsxmlIsReportedAndParsingGoesOn(@TempDir Path tmp) throws Exception {
        Path lsxml = tmp.resolve("bad.lsxml");
        Files.writeString(lsxml, "<lsxml><nodes><node id=\"n1\"><name text=\"x\"/><color value=\"red\"/></node></nodes></lsxml>");
        List<String> severe = new ArrayList<String>();
        List<String> calls = parse(lsxml, severe);
        // Exactly one SEVERE message comes from this document, yet n1's name still reaches addName
        // afterwards.
        assertEquals(1, severe.size(), severe.toString());
        assertTrue(calls.contains("addName ref x"), calls.toString());
    }
}
