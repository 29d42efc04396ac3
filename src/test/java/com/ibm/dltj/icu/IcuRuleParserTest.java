/*
 * Runs the IcuRuleParser command line in-process and in a fresh JVM, checking the jar, the UIMA
 * type system it writes, gzipped and standard-input rules, reporting of a syntax error and the
 * handling of bad arguments. Output goes to a log stream set through a separate instance before
 * the static main is called, and the tests rely on main then writing to that stream. Runs that
 * exit with a status go through Java.run, since they end the process.
 */
package com.ibm.dltj.icu;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.jar.Attributes;
import java.util.jar.JarFile;

import org.apache.uima.UIMAFramework;
import org.apache.uima.cas.CAS;
import org.apache.uima.cas.Type;
import org.apache.uima.resource.metadata.TypeSystemDescription;
import org.apache.uima.util.CasCreationUtils;
import org.apache.uima.util.XMLInputSource;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class IcuRuleParserTest {
    /** Folder of the genbrk.exe / icuswap.exe stand-ins. */
    static final String ICU_DIR = new File("stubs/icu").getAbsolutePath();
    /** Rules whose first character is significant, with two tagged rules. */
    static final String RULES = "$Letter = [\\p{L}];\n$Digit = [0-9];\n"
            + "$Letter+ {200 com.example.Word(kind=\"w\", lang=\"en\")};\n"
            + "$Digit+ {100 com.example.Number(kind=\"n\")};\n";

    @TempDir
    Path dir;

    @Test
    void mainBuildsJarAndTypeSystem() throws Exception {
        // The rules file name determines the entry names word.brk and word.tags checked below.
        Path rules = Files.writeString(dir.resolve("word.rules"), RULES);
        File jar = dir.resolve("word.jar").toFile();
        File ts = dir.resolve("word-ts.xml").toFile();
        ByteArrayOutputStream log = new ByteArrayOutputStream();
        // The log stream is set on an instance that is then dropped; the assertions below depend
        // on the stream reaching the static main call that follows.
        new IcuRuleParser().setLogStream(log);

        // -t adds the type-system output; -d points to the folder that holds the ICU tools.
        IcuRuleParser.main(new String[] {"-i", rules.toString(), "-j", jar.getPath(), "-t", ts.getPath(),
                "-d", ICU_DIR});

        String logText = log.toString(StandardCharsets.UTF_8);
        // Error messages start with "Line ", so its absence means no rule was rejected.
        assertFalse(logText.contains("Line "), logText);
        assertTrue(logText.contains("Done."), logText);
        try (JarFile jf = new JarFile(jar)) {
            Attributes attrs = jf.getManifest().getMainAttributes();
            // The manifest tells readers which entries hold the compiled rules and the tags.
            assertEquals("word.brk", attrs.getValue("Rules"));
            assertEquals("word.tags", attrs.getValue("Tags"));
            assertTrue(jf.getEntry("word.brk").getSize() > 0);
            assertTrue(jf.getEntry("word.tags").getSize() > 0);
        }
        // Parsing the type system and creating a CAS from it proves the XML is valid for UIMA.
        TypeSystemDescription tsd = UIMAFramework.getXMLParser().parseTypeSystemDescription(new XMLInputSource(ts));
        CAS cas = CasCreationUtils.createCas(tsd, null, null);
        Type word = cas.getTypeSystem().getType("com.example.Word");
        // Each tagged rule's type is expected to extend the standard annotation type, with one
        // feature per attribute in the rule.
        assertEquals("uima.tcas.Annotation", cas.getTypeSystem().getParent(word).getName());
        assertNotNull(word.getFeatureByBaseName("kind"));
        assertNotNull(word.getFeatureByBaseName("lang"));
        assertNotNull(cas.getTypeSystem().getType("com.example.Number").getFeatureByBaseName("kind"));
    }

    @Test
    void gzippedRulesAndStandardInputAreReadWhole() throws Exception {
        Path gz = dir.resolve("word.rules.gz");
        // The stream is closed before parsing starts, so the gzip trailer is written and the file
        // is complete.
        try (java.io.OutputStream out = new java.util.zip.GZIPOutputStream(Files.newOutputStream(gz))) {
            out.write(RULES.getBytes(StandardCharsets.US_ASCII));
        }
        // System.in is global, so it is saved here and restored in the finally block whatever the
        // outcome.
        java.io.InputStream stdin = System.in;
        try {
            System.setIn(new java.io.ByteArrayInputStream(RULES.getBytes(StandardCharsets.US_ASCII)));
            // The same run is made with a gzipped file path and with "-", which reads the rules
            // from standard input; the replaced input can be read only once and only the "-" run
            // reads it.
            for (String input : new String[] {gz.toString(), "-"}) {
                File jar = dir.resolve("in.jar").toFile();
                // Deleting the jar first means the exists check proves this run wrote it, not the
                // one before.
                jar.delete();
                ByteArrayOutputStream log = new ByteArrayOutputStream();
                new IcuRuleParser().setLogStream(log);
                IcuRuleParser.main(new String[] {"-i", input, "-j", jar.getPath(), "-d", ICU_DIR});
                String logText = log.toString(StandardCharsets.UTF_8);
                assertFalse(logText.contains("Line "), logText);
                assertTrue(jar.exists(), logText);
            }
        } finally {
            System.setIn(stdin);
        }
    }

    @Test
    void ruleSyntaxErrorIsReportedWithLineAndColumnAndNoJarIsBuilt() throws Exception {
        Path rules = Files.writeString(dir.resolve("bad.rules"), "$Letter = [\\p{L}];\n$Letter+ ] ;\n");
        File jar = dir.resolve("bad.jar").toFile();
        ByteArrayOutputStream log = new ByteArrayOutputStream();
        new IcuRuleParser().setLogStream(log);

        IcuRuleParser.main(new String[] {"-i", rules.toString(), "-j", jar.getPath(), "-d", ICU_DIR});

        String logText = log.toString(StandardCharsets.UTF_8);
        assertTrue(logText.contains("Line 2, column 10: rule syntax error."), logText);
        assertTrue(logText.contains("Rule compilation failed"), logText);
        // A failed compilation must leave no jar behind.
        assertFalse(jar.exists());
    }

    @Test
    void badArgumentsShowUsageAndExit1() throws Exception {
        // Each row's first element is the expected error message; the remaining elements are the
        // arguments.
        String[][] cases = {
            {"No input rule file given (-i).", "-j", "x.jar"},
            {"No output jar file given (-j).", "-i", "x.rules"},
            {"Unknown option: -z", "-i", "x.rules", "-j", "x.jar", "-z", "1"},
        };
        for (String[] c : cases) {
            String[] args = java.util.Arrays.copyOfRange(c, 1, c.length);
            // Bad arguments make the program exit, so it runs in a separate JVM and the exit code
            // and both outputs are checked there.
            Java.Result r = Java.run(dir, IcuRuleParser.class, args);
            assertEquals(1, r.exit, r.err);
            assertTrue(r.err.contains(c[0]), r.err);
            assertTrue(r.out.startsWith("Usage: IcuRuleParser"), r.out);
        }
    }
}
