package com.ibm.dltj.common.io;

import com.ibm.dltj.Messages;
import com.ibm.dltj.common.annotations.NonNull;
import com.ibm.dltj.common.annotations.Nullable;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileFilter;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.io.RandomAccessFile;
import java.io.Reader;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.net.URLConnection;
import java.nio.MappedByteBuffer;
import java.nio.channels.FileChannel;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.Adler32;
import java.util.zip.Checksum;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

import org.apache.uima.cas.CAS;
import org.apache.uima.cas.FSIterator;
import org.apache.uima.cas.TypeSystem;
import org.apache.uima.cas.impl.XCASDeserializer;
import org.apache.uima.cas.impl.XCASSerializer;
import org.apache.uima.cas.impl.XmiCasDeserializer;
import org.apache.uima.cas.impl.XmiCasSerializer;
import org.apache.uima.cas.text.AnnotationFS;
import org.apache.uima.util.XMLSerializer;
import org.xml.sax.ContentHandler;
import org.xml.sax.SAXException;

/**
 * Common utility functions for file IO.
 */
public abstract class FileIO {

    /**
     * Used for all text reads and writes here unless a charset is passed, including properties and
     * debug CAS output.
     */
    @NonNull
    public static final Charset DEFAULT_CHARSET = Charset.forName("UTF-8");

    @NonNull
    public static final String
            SUFFIX_TXT = ".txt",
            SUFFIX_TXT_GZ = ".txt.gz",
            SUFFIX_XML = ".xml",
            SUFFIX_XML_GZ = ".xml.gz",
            SUFFIX_XMI = ".xmi",
            SUFFIX_XMI_GZ = ".xmi.gz",
            SUFFIX_XCAS = ".xcas",
            SUFFIX_XCAS_GZ = ".xcas.gz",
            SUFFIX_JSON = ".json",
            SUFFIX_JSON_GZ = ".json.gz",
            SUFFIX_GZ = ".gz",
            SUFFIX_DIC = ".dic",
            SUFFIX_CSV = ".csv",
            SUFFIX_TSV = ".tsv",
            SUFFIX_TMP = ".tmp",
            SUFFIX_PEAR = ".pear",
            SUFFIX_BAK = ".bak";

    /**
     * Target of normalizeLineSeparator on every platform, not the system line separator.
     */
    @NonNull
    public static final String DEFAULT_LINE_SEPARATOR = "\r\n";

    /**
     * CR and LF line separators.
     */
    @NonNull
    public static final String LINE_SEPARATOR_PATTERN = "(\r(?!\n))|((?<!\r)\n)";

    @NonNull
    private static final String EMPTY_STRING = "";

    /**
     * Zero-length arrays have no elements to change, so one instance is returned for every empty
     * result.
     */
    @NonNull
    public static final File[] EMPTY_FILE_ARRAY = new File[0];

    @NonNull
    public static final URL[] EMPTY_URL_ARRAY = new URL[0];

    @NonNull
    public static final URI[] EMPTY_URI_ARRAY = new URI[0];

    @NonNull
    private static final byte[] ZIP_SIGNATURE = { 0x50, 0x4B, 0x03, 0x04 };

    @NonNull
    private static final Logger _logger = Logger.getLogger(FileIO.class
            .getName());

    /**
     * Check if the <code>file</code> exists. If the file does not exist, throw
     * FileNotFoundException.
     * 
     * @param file
     * @throws FileNotFoundException
     */
    public static final void assertExists(@Nullable final File file)
            throws FileNotFoundException {
        // A null file counts as missing; its path in the message is then empty.
        if (file == null || !file.exists()) {
            throw new FileNotFoundException(Messages.format(
                    "error.io.file.notfound", FileIO.getPathString(file)));
        }
    }

    /**
     * Return absolute path of <code>file</code>.
     * 
     * @param file
     * @return
     */
    @NonNull
    public static final String getPathString(@Nullable File file) {
        if (file == null) {
            return EMPTY_STRING;
        }
        try {
            // When canonicalising fails or is denied, the unresolved path is returned instead.
            return file.getCanonicalPath();
        } catch (IOException ignore) {
        } catch (SecurityException ignore) {
        }
        return file.getPath();
    }

    /**
     * Resolve <code>path</code> from the <code>base</code> URI and return
     * a new <code>URI</code>.
     * 
     * @param base
     * @param path
     * @return
     * @throws IOException
     */
    @Nullable
    public static final URI resolveURI(@Nullable final URI base,
            @Nullable String path) throws IOException {
        if (path == null) {
            return null;
        }
        try {
            // Without a base the path is parsed as given, without normalizing.
            if (base == null) {
                return new URI(path);
            }
            return base.resolve(path).normalize();
        } catch (URISyntaxException e) {
            throw new IOException(e);
        }
    }

    /**
     * Resolve <code>path</code> from the <code>base</code> URL and return
     * a new <code>URL</code>.
     * 
     * @param base
     * @param path
     * @return
     * @throws IOException
     */
    @Nullable
    public static final URL resolveURL(@Nullable final URL base,
            @Nullable String path) throws IOException {
        if (path == null) {
            return null;
        }
        try {
            if (base == null) {
                // Without a base the path must be an absolute URL; MalformedURLException is an
                // IOException.
                return new URL(path);
            }
            // Going through URI gives the same resolve-and-normalize behaviour as resolveURI.
            URI uri = resolveURI(base.toURI(), path);
            if (uri == null) {
                return null;
            }
            return uri.toURL();
        } catch (URISyntaxException e) {
            throw new IOException(e);
        }
    }

    /**
     * Resolves <code>path</code> from the <code>base</code> file path and
     * returns a new <code>File</code>. If <code>path</code> is absolute or
     * <code>base</code> is null, this returns <code>new File(path)</code>.
     * 
     * @param base
     * @param path
     * @return
     */
    @Nullable
    public static final File resolveFile(@Nullable final File base,
            @Nullable String path) {
        if (path == null) {
            return null;
        }
        File file = new File(path);
        if (base != null && !file.isAbsolute()) {
            // A base that is not an existing directory is treated as a file and its parent is
            // used: base conf/app.xml with path x.txt gives conf/x.txt. A base with no parent
            // leaves the path relative.
            String dir = base.isDirectory() ? base.getPath() : base.getParent();
            if (dir != null) {
                file = new File(dir, path);
            }
        }
        return file;
    }

    /**
     * Resolves <code>fragments</code> to create a relative file path and
     * resolves it from the <code>base</code> to create an absolute
     * <code>File</code>. If <code>base</code> is null, this returns relative
     * file path.
     * 
     * @param base
     * @param fragments
     * @return
     */
    @Nullable
    public static final File resolveFile(@Nullable final File base,
            @Nullable String... fragments) {
        StringBuilder path = new StringBuilder();
        if (fragments != null) {
            for (String fragment : fragments) {
                // A separator goes before each fragment once the path is non-empty, so {"a", "b"}
                // gives "a" + separator + "b", and leading empty fragments add nothing.
                if (path.length() > 0) {
                    path.append(File.separator);
                }
                if (fragment.length() > 0) {
                    path.append(fragment);
                }
            }
        }
        path.trimToSize();
        return resolveFile(base, path.toString());
    }

    /**
     * Resolves transient files.
     * 
     * @param base
     * @param paths
     * @return
     * @throws IOException
     */
    @NonNull
    public static final File[] resolveFiles(@Nullable final File base,
            @Nullable String[] paths) throws IOException {
        // Null entries in paths yield null elements in the result.
        if (paths == null || paths.length == 0) {
            return EMPTY_FILE_ARRAY;
        }
        final List<File> files = new ArrayList<File>(paths.length);
        for (final String path : paths) {
            files.add(resolveFile(base, path));
        }
        return files.toArray(new File[files.size()]);
    }

    /**
     * Resolves transient files.
     * 
     * @param base
     * @param paths
     * @return
     * @throws IOException
     */
    @NonNull
    public static final List<File> resolveFiles(@Nullable final File base,
            @NonNull List<String> paths) throws IOException {
        // Returns an immutable empty list here, but a mutable ArrayList otherwise.
        if (paths.isEmpty()) {
            return Collections.emptyList();
        }
        final ArrayList<File> files = new ArrayList<File>();
        for (final String path : paths) {
            files.add(resolveFile(base, path));
        }
        files.trimToSize();
        return files;
    }

    /**
     * Normalizes line separators.
     * 
     * @param text
     * @return
     */
    @NonNull
    public static final String normalizeLineSeparator(@NonNull String text) {
        if (text == null || text.isEmpty()) {
            return text;
        }
        Pattern pattern = Pattern.compile(LINE_SEPARATOR_PATTERN);
        Matcher matcher = pattern.matcher(text);
        // Lone CR and lone LF become CRLF while existing CRLF pairs are kept: "a\nb\rc\r\nd"
        // becomes "a\r\nb\r\nc\r\nd".
        return matcher.replaceAll(DEFAULT_LINE_SEPARATOR);
    }

    /**
     * Reads the file {@code file} using UTF-8 and return a text.
     * 
     * @param file
     *            The file to read
     * @return Returns a text read from the file {@code file}
     * @throws IOException
     */
    @NonNull
    public static final String readText(@NonNull final File file)
            throws IOException {
        return readText(file, DEFAULT_CHARSET);
    }

    /**
     * Reads the file {@code file} using character set {@code charset} and
     * return a text.
     * 
     * @param file
     *            The file to read
     * @param charset
     *            Character set to use
     * @return Returns a text read from the file {@code file}
     * @throws IOException
     */
    @NonNull
    public static final String readText(@NonNull final File file,
            @NonNull Charset charset) throws IOException {
        // Unlike readLines, a missing file throws FileNotFoundException.
        assertExists(file);
        // Compression is chosen by the ".gz" name suffix, not by the content.
        if (file.getName().endsWith(".gz")) {
            DataInputStream istream = null;
            try {
                istream = new DataInputStream(new GZIPInputStream(
                        new BufferedInputStream(new FileInputStream(file))));
                int length = 0;
                // The read buffer is twice the compressed size, capped at 1024 bytes: a 100-byte
                // file is read in 200-byte chunks.
                byte[] b = new byte[(int) Math.min(file.length() * 2, 1024)];
                // decode once at the end so multi-byte characters are not split
                ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                // Stops on end of stream or on a zero-length read.
                while ((length = istream.read(b, 0, b.length)) > 0) {
                    bytes.write(b, 0, length);
                }
                return new String(bytes.toByteArray(), charset);
            } finally {
                if (istream != null) {
                    istream.close();
                }
            }
        }
        DataInputStream istream = null;
        try {
            istream = new DataInputStream(new BufferedInputStream(
                    new FileInputStream(file)));
            // The whole file is read into one array sized from its length at open time; readFully
            // throws EOFException if the file has shrunk since.
            byte[] b = new byte[(int) file.length()];
            istream.readFully(b);
            return new String(b, 0, b.length, charset);
        } finally {
            if (istream != null) {
                istream.close();
            }
        }
    }

    /**
     * Reads the file {@code file} using UTF-8 and returns a list of lines.
     * 
     * @param file
     *            The file to read
     * @return Returns a list of lines
     * @throws IOException
     */
    @NonNull
    public static final List<String> readLines(@NonNull final File file)
            throws IOException {
        return readLines(file, DEFAULT_CHARSET);
    }

    /**
     * Reads the file {@code file} using character set {@code charset} and
     * returns a list of lines.
     * 
     * @param file
     *            The file to read
     * @param charset
     *            Character set to use
     * @return Returns a list of lines
     * @throws IOException
     */
    @NonNull
    public static final List<String> readLines(@NonNull final File file,
            @NonNull Charset charset) throws IOException {
        // A missing file yields an empty list instead of an exception.
        if (!file.exists()) {
            return Collections.emptyList();
        }
        final ArrayList<String> list = new ArrayList<String>();
        BufferedReader reader = null;
        try {
            reader = new BufferedReader(new InputStreamReader(new FileInputStream(file), charset));
            String line;
            while ((line = reader.readLine()) != null) {
                list.add(line);
            }
        } finally {
            if (reader != null) {
                reader.close();
            }
        }
        // The empty case returns the shared immutable list; otherwise the returned ArrayList is
        // mutable.
        if (list.isEmpty()) {
            return Collections.emptyList();
        }
        return list;
    }

    /**
     * Reads a property file.
     * 
     * @param propertiesFile
     * @return
     * @throws IOException
     */
    @NonNull
    public static final Properties readProperties(
            @NonNull final File propertiesFile) throws IOException {
        return readProperties(propertiesFile.toURI().toURL());
    }

    /**
     * Reads a property file.
     * 
     * @param propertiesUrl
     * @return
     * @throws IOException
     */
    @NonNull
    public static final Properties readProperties(
            @NonNull final URI propertiesUrl) throws IOException {
        return readProperties(propertiesUrl.toURL());
    }

    /**
     * Reads a property file.
     * 
     * @param propertiesUrl
     * @return
     * @throws IOException
     */
    @NonNull
    public static final Properties readProperties(
            @NonNull final URL propertiesUrl) throws IOException {
        Properties properties = new Properties();
        Reader reader = null;
        try {
            URLConnection c = propertiesUrl.openConnection();
            // Caching is turned off for this connection so the content is fetched anew rather than
            // taken from a cache.
            c.setUseCaches(false);
            // Reading through a UTF-8 Reader lets the file hold non-Latin-1 text directly, unlike
            // Properties.load(InputStream), which assumes ISO-8859-1.
            reader = new BufferedReader(new InputStreamReader(c
                    .getInputStream(), DEFAULT_CHARSET));
            properties.load(reader);
        } finally {
            if (reader != null) {
                reader.close();
            }
        }
        return properties;
    }

    /**
     * Reads xcas.gz/xcas/xmi.gz/xmi file to a CAS. Note this method does NOT
     * clear CAS data. Thus, reset the CAS before reusing it. Supports
     * .xcas.gz, .xcas, .xmi.gz, and .xmi formats
     * 
     * @param casFile
     *            an XMI/XCAS file to read
     * @param cas
     *            a CAS to store the data
     * @throws IOException
     */
    public static final void readCas(@NonNull File casFile, @Nullable CAS cas)
            throws IOException {
        // A null CAS returns before the existence check, so a missing file goes unreported.
        if (cas == null) {
            return;
        }
        FileIO.assertExists(casFile);
        String fname = casFile.getName();
        // A name matching none of the four suffixes is silently ignored here, whereas writeCas
        // throws for an unknown suffix.
        if (fname.endsWith(SUFFIX_XCAS)) {
            InputStream istream = null;
            try {
                istream = new BufferedInputStream(new FileInputStream(casFile));
                FileIO.readXCas(istream, cas);
            } finally {
                if (istream != null) {
                    istream.close();
                }
            }
        } else if (fname.endsWith(SUFFIX_XCAS_GZ)) {
            InputStream istream = null;
            try {
                istream = new GZIPInputStream(new BufferedInputStream(
                        new FileInputStream(casFile)));
                FileIO.readXCas(istream, cas);
            } finally {
                if (istream != null) {
                    istream.close();
                }
            }
        } else if (fname.endsWith(SUFFIX_XMI)) {
            InputStream istream = null;
            try {
                istream = new BufferedInputStream(new FileInputStream(casFile));
                FileIO.readXmiCas(istream, cas);
            } finally {
                if (istream != null) {
                    istream.close();
                }
            }
        } else if (fname.endsWith(SUFFIX_XMI_GZ)) {
            InputStream istream = null;
            try {
                istream = new GZIPInputStream(new BufferedInputStream(
                        new FileInputStream(casFile)));
                FileIO.readXmiCas(istream, cas);
            } finally {
                if (istream != null) {
                    istream.close();
                }
            }
        }
    }

    /**
     * Reads CAS data from xcas input stream to a CAS. Note this method does NOT
     * reset the CAS. Thus, reset the CAS before reusing it.
     * 
     * @param istream
     *            an input source to read
     * @param cas
     *            a CAS to store the data
     * @throws IOException
     */
    public static final void readXCas(@NonNull InputStream istream,
            @Nullable CAS cas) throws IOException {
        if (cas == null) {
            return;
        }
        if (istream == null) {
            throw new IOException(Messages.getString("error.io.stream.null"));
        }
        try {
            XCASDeserializer.deserialize(istream, cas); // does not clear
            // sofa data
        } catch (SAXException e) {
            throw new IOException(e);
        }
    }

    /**
     * Reads CAS data from xmi input stream to a CAS. Note this method does NOT
     * reset the CAS. Thus, reset the CAS before reusing it.
     * 
     * @param istream
     *            an input source to read
     * @param cas
     *            a CAS to store the data
     * @throws IOException
     */
    public static final void readXmiCas(@NonNull InputStream istream,
            @Nullable CAS cas) throws IOException {
        if (cas == null) {
            return;
        }
        if (istream == null) {
            throw new IOException(Messages.getString("error.io.stream.null"));
        }
        try {
            XmiCasDeserializer.deserialize(istream, cas); // does not clear
            // sofa data
        } catch (SAXException e) {
            throw new IOException(e);
        }
    }

    /**
     * Writes text {@code text} to the file {@code file} using UTF-8.
     * 
     * @param file
     *            The file to write to
     * @param text
     *            Text to write
     * @throws IOException
     */
    public static final void writeText(@NonNull File file, @NonNull String text)
            throws IOException {
        writeText(file, text, DEFAULT_CHARSET);
    }

    /**
     * Writes text {@code text} to the file {@code file} using character set
     * {@code charset}.
     * 
     * @param file
     *            The file to write to
     * @param text
     *            Text to write
     * @param charset
     *            Character set to use
     * @throws IOException
     */
    public static final void writeText(@NonNull File file,
            @NonNull String text, @NonNull Charset charset) throws IOException {
        PrintWriter writer = null;
        try {
            writer = new PrintWriter(new OutputStreamWriter(
                    new BufferedOutputStream(new FileOutputStream(file)),
                    charset));
            writer.write(text);
        } finally {
            if (writer != null) {
                writer.close();
            }
        }
    }

    /**
     * Writes CAS data to the file {@code casFile}, choosing the format from
     * the file suffix.
     * 
     * @param casFile
     * @param cas
     * @throws IOException
     */
    public static final void writeCas(@NonNull File casFile, @Nullable CAS cas)
            throws IOException {
        // A null CAS returns before the file is opened, so no file is created or truncated.
        if (cas == null) {
            return;
        }
        String fname = casFile.getName();
        // Parent directories are not created; a missing one makes FileOutputStream fail.
        if (fname.endsWith(SUFFIX_XCAS)) {
            OutputStream ostream = null;
            try {
                ostream = new BufferedOutputStream(new FileOutputStream(
                        casFile));
                FileIO.writeXCas(ostream, cas);
            } finally {
                if (ostream != null) {
                    ostream.close();
                }
            }
        } else if (fname.endsWith(SUFFIX_XCAS_GZ)) {
            OutputStream ostream = null;
            try {
                ostream = new GZIPOutputStream(new BufferedOutputStream(
                        new FileOutputStream(casFile)));
                FileIO.writeXCas(ostream, cas);
            } finally {
                if (ostream != null) {
                    ostream.close();
                }
            }
        } else if (fname.endsWith(SUFFIX_XMI)) {
            OutputStream ostream = null;
            try {
                ostream = new BufferedOutputStream(new FileOutputStream(
                        casFile));
                FileIO.writeXmiCas(ostream, cas);
            } finally {
                if (ostream != null) {
                    ostream.close();
                }
            }
        } else if (fname.endsWith(SUFFIX_XMI_GZ)) {
            OutputStream ostream = null;
            try {
                ostream = new GZIPOutputStream(new BufferedOutputStream(
                        new FileOutputStream(casFile)));
                FileIO.writeXmiCas(ostream, cas);
            } finally {
                if (ostream != null) {
                    ostream.close();
                }
            }
        } else if (fname.endsWith(SUFFIX_TXT)) {
            OutputStream ostream = null;
            try {
                ostream = new BufferedOutputStream(new FileOutputStream(
                        casFile));
                FileIO.writeDebugCas(ostream, cas);
            } finally {
                if (ostream != null) {
                    ostream.close();
                }
            }
        } else if (fname.endsWith(SUFFIX_TXT_GZ)) {
            OutputStream ostream = null;
            try {
                ostream = new GZIPOutputStream(new BufferedOutputStream(
                        new FileOutputStream(casFile)));
                FileIO.writeDebugCas(ostream, cas);
            } finally {
                if (ostream != null) {
                    ostream.close();
                }
            }
        } else {
            // This is reached before any stream is opened, so an unsupported name creates no file.
            throw new IOException(String.format("Unsupported format: %s", fname));
        }
    }

    /**
     * Writes CAS data to output stream. Note this method does <em>not</em>
     * close the <code>ostream</code> after serialization.
     * 
     * @param ostream
     * @param cas
     * @throws IOException
     */
    public static final void writeXCas(@NonNull OutputStream ostream,
            @Nullable CAS cas) throws IOException {
        // The null CAS check comes first, so a null stream goes unreported when there is nothing
        // to write.
        if (cas == null) {
            return;
        }
        if (ostream == null) {
            throw new IOException(Messages.getString("error.io.stream.null"));
        }
        try {
            TypeSystem typesystem = cas.getTypeSystem();
            // true requests indented, formatted XML.
            XMLSerializer xmlSer = new XMLSerializer(ostream, true);
            ContentHandler handler = xmlSer.getContentHandler();
            XCASSerializer serializer = new XCASSerializer(typesystem);
            serializer.serialize(cas, handler);
            // Flush rather than close, because the caller owns the stream; for .gz files the
            // caller's close writes the gzip trailer.
            ostream.flush();
        } catch (SAXException e) {
            throw new IOException(e);
        }
        // DO NOT write anything after ostream.flush()
    }

    /**
     * Writes CAS data to output stream. Note this method does <em>not</em>
     * close the <code>ostream</code> after serialization.
     * 
     * @param ostream
     * @param cas
     * @throws IOException
     */
    public static final void writeXmiCas(@NonNull OutputStream ostream,
            @Nullable CAS cas) throws IOException {
        if (cas == null) {
            return;
        }
        if (ostream == null) {
            throw new IOException(Messages.getString("error.io.stream.null"));
        }
        try {
            TypeSystem typesystem = cas.getTypeSystem();
            XMLSerializer xmlSer = new XMLSerializer(ostream, true);
            ContentHandler handler = xmlSer.getContentHandler();
            XmiCasSerializer serializer = new XmiCasSerializer(typesystem);
            serializer.serialize(cas, handler);
            ostream.flush();
        } catch (SAXException e) {
            throw new IOException(e);
        }
        // DO NOT write anything after ostream.flush()
    }

    /**
     * Writes CAS data to output stream. This is for debugging purpose. Note
     * this method does <em>not</em> close the <code>ostream</code> after
     * serialization.
     * 
     * @param ostream
     * @param cas
     * @throws IOException
     */
    public static final void writeDebugCas(@NonNull OutputStream ostream,
            @Nullable CAS cas) throws IOException {
        if (cas == null) {
            return;
        }
        if (ostream == null) {
            throw new IOException(Messages.getString("error.io.stream.null"));
        }
        // The writer is flushed but never closed, because closing it would close the caller's
        // stream.
        final PrintWriter writer = new PrintWriter(
                new OutputStreamWriter(ostream, DEFAULT_CHARSET));
        FSIterator<AnnotationFS> itr = cas.getAnnotationIndex().iterator();
        // One line per annotation, in annotation index order.
        while (itr.isValid()) {
            AnnotationFS a = itr.get();
            writer.println(a.toString());
            itr.moveToNext();
        }
        writer.flush();
        // DO NOT write anything after writer.flush()
    }

    /**
     * Returns the list of non-empty sub directories, excluding .svn and CVS.
     * 
     * @param base
     *            The base folder to scan
     * @return Lists directories under the base folder
     */
    @NonNull
    public static File[] listDirs(@Nullable final File base) {
        if (base == null || !base.exists() || !base.isDirectory()) {
            return EMPTY_FILE_ARRAY;
        }
        final File[] subDirs = base.listFiles(new FileFilter() {

            public boolean accept(File path) {
                if (!path.isDirectory()) {
                    return false;
                }
                String pathname = path.getName();
                // ".svn" is matched as a prefix and "CVS" exactly, so ".svn-old" is also skipped
                // but "cvs" is not.
                if (pathname.startsWith(".svn") || path.getName().equals("CVS")) {
                    return false;
                }
                // A directory is listed only if it has at least one entry, file or directory.
                String[] entries = path.list();
                if (entries == null || entries.length == 0) {
                    return false;
                }
                return true;
            }

        });
        // listFiles returns null on an I/O error; that and no matches both give EMPTY_FILE_ARRAY.
        if (subDirs == null || subDirs.length == 0) {
            return EMPTY_FILE_ARRAY;
        }
        // Sorted by simple name in case-sensitive String order, so "B" comes before "a".
        if (subDirs.length > 1) {
            Arrays.sort(subDirs, new Comparator<File>() {

                public int compare(File file1, File file2) {
                    return file1.getName().compareTo(file2.getName());
                }

            });
        }
        return subDirs;
    }

    /**
     * Returns a list of files under <code>base</code> having <code>suffix</code>.
     * 
     * @param base
     *            a base folder to scan
     * @param suffix
     *            the suffix of files
     * @return the list of files with the given suffix under the base folder;
     *         an empty array if there is no matching file
     */
    @NonNull
    public static final File[] listFiles(@Nullable final File base,
            @Nullable final String suffix) {
        if (base == null || !base.exists() || !base.isDirectory()) {
            return EMPTY_FILE_ARRAY;
        }
        final File[] files = base.listFiles(new FileFilter() {

            public boolean accept(File pathname) {
                if (pathname.isFile()) {
                    // A null suffix accepts every regular file; directories are never included.
                    if (suffix != null) {
                        return pathname.getName().endsWith(suffix);
                    }
                    return true;
                }
                return false;
            }
        });
        if (files == null || files.length == 0) {
            return EMPTY_FILE_ARRAY;
        }
        // Same name order as listDirs.
        if (files.length > 1) {
            Arrays.sort(files, new Comparator<File>() {

                public int compare(File file1, File file2) {
                    return file1.getName().compareTo(file2.getName());
                }

            });
        }
        return files;
    }

    /**
     * Copies the file {@code from} to {@code to} using file channels.
     * 
     * @param from
     * @param to
     * @throws IOException
     */
    public static final void copyTo(@NonNull final File from,
            @NonNull File to) throws IOException {
        // A missing source fails before any directory is created.
        assertExists(from);
        // The guard skips the canonical-path lookups when INFO is off; when it is on, their
        // IOException aborts before copying.
        if (_logger.isLoggable(Level.INFO)) {
            _logger.log(Level.INFO, Messages.format("info.file.copying",
                    from.getCanonicalPath(), to.getCanonicalPath()));
        }
        RandomAccessFile inFile = null;
        try {
            inFile = new RandomAccessFile(from, "r");
            FileChannel inChannel = inFile.getChannel();
            RandomAccessFile outFile = null;
            try {
                // Destination directories are created first; a failed mkdirs shows up as an error
                // opening the target.
                File parent = to.getParentFile();
                if (parent != null) {
                    parent.mkdirs();
                }
                outFile = new RandomAccessFile(to, "rw");
                FileChannel outChannel = outFile.getChannel();
                // Transfers inChannel.size() bytes in one call, written from position 0 of the
                // target.
                outChannel.transferFrom(inChannel, 0, inChannel.size());
                outChannel.truncate(inChannel.size());
                outChannel.close();
            } finally {
                if (outFile != null) {
                    outFile.close();
                }
            }
            inChannel.close();
        } finally {
            if (inFile != null) {
                inFile.close();
            }
        }
    }

    /**
     * Back up the file {@code file}.
     * 
     * @param file
     *            the file to backup
     * @return <code>true</code> if the rename succeeded; <code>false</code>
     *         otherwise
     * @throws FileNotFoundException
     * @see File#renameTo(File)
     */
    public static final boolean backup(@NonNull File file)
            throws FileNotFoundException {
        assertExists(file);
        long lastModified = file.lastModified();
        String dir = file.getParent();
        // The backup keeps the name and adds the last-modified stamp: data.dic becomes
        // data.dic.<stamp>.bak in the same directory.
        String tstamp = TimeStamp.BundleFormatTimeStamp.toString(lastModified);
        String fname = file.getName() + "." + tstamp + SUFFIX_BAK;
        File newFile = new File(dir, fname);
        // The rename moves the original away; failure is reported only by the false return.
        return file.renameTo(newFile);
    }

    /**
     * Tells whether the resource at url starts with ZIP_SIGNATURE; the stream is opened and read
     * on every call.
     */
    public static final boolean isZip(@NonNull final URL url)
            throws IOException {
        byte[] signature = new byte[4];
        InputStream istream = null;
        try {
            istream = url.openStream();
            // Only the first four bytes are read, so the check goes by content, not by the URL's
            // name.
            istream.read(signature, 0, signature.length);
            istream.close();
        } finally {
            if (istream != null) {
                istream.close();
            }
        }
        return Arrays.equals(signature, ZIP_SIGNATURE);
    }

    /**
     * Returns the checksum
     * 
     * @param file
     * @return
     * @throws IOException
     */
    public static long getChecksum(@NonNull File file) throws IOException {
        Checksum checksum = new Adler32();
        FileInputStream istream = null;
        try {
            istream = new FileInputStream(file);
            FileChannel channel = null;
            try {
                channel = istream.getChannel();
                // The whole file is mapped read-only and fed to Adler32 in 4096-byte chunks: 10000
                // bytes go in as 4096, 4096 and 1808. An empty file returns the initial Adler-32
                // value, 1.
                MappedByteBuffer buffer = channel.map(
                        FileChannel.MapMode.READ_ONLY, 0, channel.size());
                byte[] barray = new byte[4096];
                while (buffer.hasRemaining()) {
                    int length = Math.min(buffer.remaining(), barray.length);
                    buffer.get(barray, 0, length);
                    checksum.update(barray, 0, length);
                }
            } finally {
                if (channel != null) {
                    channel.close();
                }
            }
        } finally {
            if (istream != null) {
                istream.close();
            }
        }
        return checksum.getValue();
    }

    @NonNull
    public static final String toString(@Nullable File[] files) {
        if (files == null || files.length == 0) {
            return EMPTY_STRING;
        }
        StringBuilder s = new StringBuilder();
        boolean first = true;
        for (int index = 0; index < files.length; index++) {
            File file = files[index];
            if (file != null) {
                // Entries are joined with File.pathSeparator and null entries are skipped: files a
                // and b give "a:b" on Unix-like systems.
                if (!first) {
                    s.append(File.pathSeparator);
                }
                s.append(file.getPath());
                first = false;
            }
        }
        s.trimToSize();
        return s.toString();
    }
}
