package com.ibm.dltj.icu.rule.uima;

import com.ibm.dltj.icu.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.util.jar.Attributes;
import java.util.jar.JarEntry;
import java.util.jar.JarOutputStream;
import java.util.jar.Manifest;

/**
 * Compiles break rules with the ICU command line tools genbrk and icuswap, and packages the
 * compiled rules with the UIMA tags file into a jar.
 */
public class CompileRules {

    /** This class' copyright string */
    static String getCopyright() {
        return
            "\n\n" + "(C) Copyright Example Corp. 2006, 2007."
                   + "\n\n";
    }

    private final String _genbrkCmd;
    private final String _icuswapCmd;

    /**
     * Create a compile rules context
     * @param toolDir the ICU command line tools directory.
     */
    public CompileRules(File toolDir) throws IOException {
        // Both tool paths are fixed here as canonical paths, with the ".exe" names appended to
        // toolDir. A missing tool shows up only when run() tries to start it.
        _genbrkCmd = new File(toolDir, "genbrk.exe").getCanonicalPath();
        _icuswapCmd = new File(toolDir, "icuswap.exe").getCanonicalPath();
    }

    /**
     * Add the specified files, compiled rules and UIMA tags, to the specified
     * Jar File.
     *
     * @param jarFile the jar file.
     * @param tagsFile the UIMA tags file
     * @param rulesFile the compiled rules file.
     */
    public void buildJar(File jarFile, File tagsFile, File rulesFile) {
        try {
            // The entry names come from the jar's base name. For example, "word.jar" gives entries
            // "word.brk" and "word.tags", and the manifest Rules and Tags attributes name those
            // entries.
            String jarName = getJarName(jarFile);
            String brkRules = jarName + ".brk";
            String brkTags = jarName + ".tags";

            Manifest mf = new Manifest();
            Attributes attrs = mf.getMainAttributes();
            attrs.put(Attributes.Name.MANIFEST_VERSION, "1.0");
            attrs.putValue("Rules", brkRules);
            attrs.putValue("Tags", brkTags);

            OutputStream out = new FileOutputStream(jarFile);
            JarOutputStream jo = new JarOutputStream(out, mf);

            try {
                addToJar(jo, rulesFile, brkRules);
                addToJar(jo, tagsFile, brkTags);
            } finally {
                jo.close();
            }
        } catch (IOException | UncheckedIOException e) {
            Log.logError("error.io", e.getMessage());

            // Make sure we don't leave a corrupted Jar file lying
            // around there:
            if (jarFile.exists()) {
                jarFile.delete();
            }
        }
    }

    /**
     * Strips only the last extension. For example, "a.b.jar" gives "a.b". A leading dot (dot == 0)
     * keeps the whole name, so ".jar" stays ".jar".
     */
    private String getJarName(File jarFile) {
        String fName = jarFile.getName();

        int dot = fName.lastIndexOf('.');
        if (dot > 0) {
            fName = fName.substring(0, dot);
        }

        return fName;
    }

    /**
     * Add the contents of the specified file to the Jar File.
     *
     * @param jarOut the JarOutputStream to add the file contents to.
     * @param inFile the file whose contents are to be added.
     * @param jarPath the name to give the contents of the file in the Jar file.
     */
    public void addToJar(JarOutputStream jarOut, File inFile, String jarPath) {
        try {
            JarEntry entry = new JarEntry(jarPath);

            // The entry size is declared from the file length. If the bytes actually written
            // differ, closeEntry fails with an invalid entry size error.
            long size = inFile.length();
            entry.setSize(size);
            entry.setTime(inFile.lastModified());

            jarOut.putNextEntry(entry);
            // Copy errors are logged inside addContentsToJar and rethrown unchecked, so the
            // entry is not closed.
            addContentsToJar(inFile, jarOut);
            jarOut.closeEntry();
        } catch (IOException e) {
          Log.logError("error.io", e.getMessage());
          throw new UncheckedIOException(e);
        }
    }

    /**
     * Copy the contents of infile to the JarOutputStream.
     * @param inFile the source file
     * @param jarOut the JarOutputStream
     */
    private void addContentsToJar(File inFile, OutputStream jarOut) {
        InputStream in = null;

        try {
            in = new FileInputStream(inFile);
            // Copies through a 64 KiB buffer until read() returns -1.
            final int BUFSIZ = 65536;
            byte buf[] = new byte[BUFSIZ];
            int nRead;
            while ((nRead = in.read(buf)) >= 0) {
                jarOut.write(buf, 0, nRead);
            }
        } catch (IOException e) {
            Log.logError("error.io", e.getMessage());
            throw new UncheckedIOException(e);
        }
        finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException ioe) {
                    // Not much I can do about this:
                }
            }
        }
    }

    /**
     * Compile the specified UCI file, outputting to the specified brk file.
     *
     * @param brkSrc the rules source file to compile.
     * @param brkOut output compiled rules file.
     */
    public int compile(File brkSrc, File brkOut)
    throws IOException
    {
        Log.logMsg("msg.compiling");

        // genbrk writes to a sibling temp file, which icuswap then converts into brkOut. For
        // example, "word.brk" uses "word.brktmp".
        File tmp = new File(brkOut.getPath() + "tmp");
        int ret = genbrk(brkSrc, tmp);

        if (ret != 0) {
            // On a non-zero exit status the temp file is left in place.
            return ret;
        }

        ret = icuswap(tmp, brkOut);

        if (ret != 0) {
            return ret;
        }

        // Clean up:
        if (tmp.exists()) {
            tmp.delete();
        }

        return 0;
    }

    private int genbrk(File brkSrc, File brkOut)
    throws IOException
    {
        String[] cmd =
                new String[] { _genbrkCmd,
                                "-c", // create
                                "-r", brkSrc.getCanonicalPath(),
                                "-o", brkOut.getCanonicalPath()
                             };

        return run(cmd, null, null);
    }

    private int icuswap(File inFile, File outFile)
    throws IOException
    {
        // "-tb" selects the big-endian output type.
        String[] cmd =
                new String[] { _icuswapCmd,
                        "-tb", inFile.getCanonicalPath(),
                        outFile.getCanonicalPath()
                             };

        return run(cmd, null, null);
    }


    /**
     * Returns the process exit status, or -1 if the process could not be started or the wait was
     * interrupted. Null envp and dir inherit the current environment and working directory.
     */
    private static int run(String[] cmd, String[] envp, File dir)
    {
        Runtime rt = Runtime.getRuntime();
        int exitStatus = -1;

        try {
            Process p = rt.exec(cmd, envp, dir);

            // Both output streams are drained on their own threads, so the child never blocks on a
            // full pipe while waitFor() waits.
            StreamConsumer err = new StreamConsumer(p.getErrorStream());
            err.start();

            StreamConsumer out = new StreamConsumer(p.getInputStream());
            out.start();

            exitStatus = p.waitFor();
        } catch (IOException e) {
            Log.logError("error.io", e.getMessage());
        } catch (InterruptedException e) {
            // Ignore
        }

        return exitStatus;
    }

    /**
     * Logs each line of a child process stream using the platform default charset. It is a daemon
     * thread, so it never keeps the JVM alive.
     */
    private static class StreamConsumer extends Thread {
        private final BufferedReader _reader;

        public StreamConsumer(InputStream in) {
            setDaemon(true);
            _reader = new BufferedReader(new InputStreamReader(in));
        }

        public void run() {
            try {
                String buffer;

                while ((buffer = _reader.readLine()) != null) {
                    Log.logMsg("msg.compile", buffer);
                }

                _reader.close();
            } catch (IOException e) {
                Log.logError("error.io", e.getMessage());
            }
        }
    }
}
