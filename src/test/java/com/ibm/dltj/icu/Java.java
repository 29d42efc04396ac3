/*
 * Starts a main class in a new JVM with the same Java installation and class path as the test,
 * waits for it and returns its exit code and both output streams. Output goes through files in the
 * given directory, which is also the child's working directory.
 */
package com.ibm.dltj.icu;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

/** Runs a main class of the build in a fresh JVM (for code that calls System.exit). */
public final class Java {
    /**
     * The outcome of one run: the process exit status and the full stdout and stderr text.
     */
    public static final class Result {
        public int exit;
        public String out;
        public String err;
    }

    private Java() {
    }

    public static Result run(Path dir, Class<?> main, String... args) throws Exception {
        // The child gets the test's class path, so it sees the classes under test and their
        // dependencies.
        List<String> cmd = new ArrayList<>(List.of(
                System.getProperty("java.home") + File.separator + "bin" + File.separator + "java",
                "-cp", System.getProperty("java.class.path"), main.getName()));
        cmd.addAll(List.of(args));
        // Both files are reused on every call in the same directory; redirecting to a file
        // truncates it first, so only the latest run's output is read.
        File out = dir.resolve("java.out").toFile();
        File err = dir.resolve("java.err").toFile();
        // The working directory is dir, so relative paths in args resolve against it.
        Process p = new ProcessBuilder(cmd).directory(dir.toFile())
                .redirectOutput(out).redirectError(err).start();
        Result r = new Result();
        // waitFor must return before the files are read, otherwise the output could be incomplete.
        r.exit = p.waitFor();
        r.out = Files.readString(out.toPath(), StandardCharsets.UTF_8);
        r.err = Files.readString(err.toPath(), StandardCharsets.UTF_8);
        return r;
    }
}
