/*
 * Runs InternalBuildRunner in a separate JVM through Java.run, once with valid arguments and once
 * with an unknown option, and checks the exit codes, the jar and that all messages, usage text
 * included, end up on standard error.
 */
package com.ibm.dltj.icu.launch;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ibm.dltj.icu.Java;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.jar.JarFile;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class InternalBuildRunnerTest {
    /**
     * One letter rule with a tag, enough for the runner to produce a compiled rules entry.
     */
    static final String RULES = "$Letter = [\\p{L}];\n$Letter+ {200 com.example.Word(kind=\"w\")};\n";

    @TempDir
    Path dir;

    @Test
    void runnerBuildsJarWithOutputToTheLog() throws Exception {
        Files.writeString(dir.resolve("word.rules"), RULES);
        // "word.rules" is relative; it resolves because the child JVM's working directory is dir.
        Java.Result r = Java.run(dir, InternalBuildRunner.class,
                "-i", "word.rules", "-j", dir.resolve("word.jar").toString(),
                "-d", new java.io.File("stubs/icu").getAbsolutePath());
        assertEquals(0, r.exit, r.err);
        // The success message is expected on standard error, where the runner sends its log.
        assertTrue(r.err.contains("Done."), r.err);
        try (JarFile jf = new JarFile(dir.resolve("word.jar").toFile())) {
            assertTrue(jf.getEntry("word.brk").getSize() > 0);
        }
    }

    @Test
    void standardOutputGoesToTheLog() throws Exception {
        // The unknown option makes the runner exit with status 1 before reading any input.
        Java.Result r = Java.run(dir, InternalBuildRunner.class, "-z", "1");
        assertEquals(1, r.exit, r.err);
        // Standard output must stay empty even though the usage text is printed, since the runner
        // sends that text to the log as well.
        assertEquals("", r.out);
        assertTrue(r.err.contains("Unknown option: -z") && r.err.contains("Usage: IcuRuleParser"), r.err);
    }
}
