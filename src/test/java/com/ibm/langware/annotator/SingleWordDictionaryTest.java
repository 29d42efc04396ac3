/*
 * Runs the dictionary tool's command-line main twice: first with -create to compile a three-word
 * list into a dictionary file in a temporary directory, then with -test to look words up. Standard
 * output is captured so the verdict printed for each word can be checked.
 */
package com.ibm.langware.annotator;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class SingleWordDictionaryTest {

    @Test
    void createdWordListDictionaryAnswersTheTestWords(@TempDir Path dir) throws Exception {
        Path words = Files.write(dir.resolve("stop.txt"), List.of("the", "and", "of"), StandardCharsets.UTF_8);
        Path dic = dir.resolve("stop.dic");
        PrintStream out = System.out;
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        // main prints to System.out, so output goes into a buffer, and the finally block restores
        // the real stream even if main throws.
        System.setOut(new PrintStream(buf, true, "UTF-8"));
        try {
            SingleWordDictionary.main(new String[] {"-create", words.toString(), dic.toString(), "en", "UTF-8"});
            // Drops everything -create printed, so only the -test output is checked.
            buf.reset();
            SingleWordDictionary.main(new String[] {"-test", dic.toString(), "the", "cat", "of"});
        } finally {
            System.setOut(out);
        }
        // Only lines with the verdict are kept, in argument order; "cat" was not in the word list.
        assertEquals(List.of("\"the\" is in stopword dictionary.", "\"cat\" is NOT in stopword dictionary.",
                "\"of\" is in stopword dictionary."),
                buf.toString("UTF-8").lines().filter(l -> l.contains("stopword dictionary.")).collect(Collectors.toList()));
    }
}
