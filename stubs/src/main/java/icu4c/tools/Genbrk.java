/*
 * Stand-in for ICU4C's command-line tool genbrk (012_dltj's CompileRules runs it as genbrk.exe; see
 * stubs/icu/). Compiles break-iterator rules with ICU4J's own rule builder into the binary break data
 * that ICU's RuleBasedBreakIterator loads. ICU4J writes that data big-endian.
 */
package icu4c.tools;

import com.ibm.icu.text.RuleBasedBreakIterator;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

public final class Genbrk {
    private Genbrk() {
    }

    /** genbrk [-c] -r rules -o out.brk; exit status 0, 1 for bad arguments, 2 for bad rules or I/O. */
    public static void main(String[] args) {
        String rules = null;
        String out = null;
        for (int i = 0; i < args.length; i++) {
            if ("-c".equals(args[i]) || "--copyright".equals(args[i])) {
                continue; // the copyright notice is not part of ICU4J's data
            } else if (("-r".equals(args[i]) || "--rules".equals(args[i])) && i + 1 < args.length) {
                rules = args[++i];
            } else if (("-o".equals(args[i]) || "--out".equals(args[i])) && i + 1 < args.length) {
                out = args[++i];
            } else {
                rules = null;
                break;
            }
        }
        if (rules == null || out == null) {
            System.err.println("Usage: genbrk [-c] -r rule-file -o output-file");
            System.exit(1);
        }
        try {
            String text = new String(Files.readAllBytes(Paths.get(rules)), StandardCharsets.UTF_8);
            if (text.startsWith("\uFEFF")) {
                text = text.substring(1);
            }
            try (OutputStream os = new FileOutputStream(out)) {
                RuleBasedBreakIterator.compileRules(text, os);
            }
        } catch (IllegalArgumentException | IOException e) {
            System.err.println("genbrk: " + rules + ": " + e.getMessage());
            new java.io.File(out).delete();
            System.exit(2);
        }
    }
}
