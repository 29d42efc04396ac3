/*
 * Builds a jar once from two tagged rules with IcuRuleParser, then reads it back the way its users
 * do: the compiled rules become an ICU break iterator, and the tags entry is read through
 * UimaInput by reflection. Entry names are taken from the manifest's Rules and Tags attributes
 * instead of being hard-coded. The tag test is skipped when UimaInput cannot be loaded.
 */
package com.ibm.dltj.icu.rule.uima;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assumptions.assumeTrue;

import com.ibm.dltj.icu.IcuRuleParser;
import com.ibm.icu.text.BreakIterator;
import com.ibm.icu.text.RuleBasedBreakIterator;

import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.jar.JarFile;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The jar that IcuRuleParser builds, read back as its users do. */
class CompiledJarTest {
    @TempDir
    static Path dir;
    static File jar;

    /**
     * Runs once before the tests; if the build fails, the tests then fail when they open the jar.
     */
    @BeforeAll
    static void buildJar() throws Exception {
        Path rules = Files.writeString(dir.resolve("word.rules"),
                "$Letter = [\\p{L}];\n$Digit = [0-9];\n"
                + "$Letter+ {200 com.example.Word(kind=\"w\")};\n"
                + "$Digit+ {100 com.example.Number(kind=\"n\")};\n");
        jar = dir.resolve("word.jar").toFile();
        IcuRuleParser.main(new String[] {"-i", rules.toString(), "-j", jar.getPath(),
                "-d", new File("stubs/icu").getAbsolutePath()});
    }

    @Test
    void breakIteratorFromTheJarSplitsAtTheRules() throws Exception {
        RuleBasedBreakIterator bi;
        try (JarFile jf = new JarFile(jar);
             InputStream in = jf.getInputStream(jf.getEntry(jf.getManifest().getMainAttributes().getValue("Rules")))) {
            bi = RuleBasedBreakIterator.getInstanceFromCompiledRules(in);
        }
        String text = "abc 42de7";
        bi.setText(text);
        List<String> pieces = new ArrayList<>();
        // Walks adjacent boundary pairs, recording each piece with the status of the rule that
        // ended it, until next() returns DONE.
        for (int s = bi.first(), e = bi.next(); e != BreakIterator.DONE; s = e, e = bi.next()) {
            pieces.add(text.substring(s, e) + "/" + bi.getRuleStatus());
        }
        // Letter runs get status 200 and digit runs 100, as tagged in the rules; the space matches
        // no tagged rule and gets 0, and a change between letters and digits inside "42de7" also
        // ends a piece.
        assertEquals(List.of("abc/200", " /0", "42/100", "de/200", "7/100"), pieces);
    }

    /** Runs once 012's tag reader is in the build (it needs 005's AnnotateContext). */
    @Test
    void tagsReadBackNameTheTypes() throws Exception {
        // The class is looked up by name, so this file compiles and runs even when UimaInput
        // cannot be loaded.
        Class<?> reader;
        try {
            reader = Class.forName("com.ibm.dltj.icu.rule.uima.UimaInput");
        } catch (ClassNotFoundException e) {
            reader = null;
        }
        // A failed assumption marks the test as skipped, not failed.
        assumeTrue(reader != null, "UimaInput is not in the build yet");
        try (JarFile jf = new JarFile(jar);
             InputStream in = jf.getInputStream(jf.getEntry(jf.getManifest().getMainAttributes().getValue("Tags")))) {
            // readUima is called on a new UimaInput with the Tags entry's stream and returns a map
            // from rule status to type data.
            Object map = reader.getMethod("readUima", InputStream.class).invoke(reader.getConstructor().newInstance(), in);
            // The type data's class is taken from the return type of getTypeData, and status 200
            // must map to the Word type and 100 to Number.
            Method typeData = map.getClass().getMethod("getTypeData", int.class);
            Method typeName = typeData.getReturnType().getMethod("getTypeName");
            assertEquals("com.example.Word", typeName.invoke(typeData.invoke(map, 200)));
            assertEquals("com.example.Number", typeName.invoke(typeData.invoke(map, 100)));
        }
    }
}
