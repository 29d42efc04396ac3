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
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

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
 * Utility methods for IO operations.  
 * <p> 
 * <i>Notes:</i><br>
 * <ul>
 *  <li>Line separators (CR, LF, CRLF) can be normalized to CRLF with normalizeLineSeparator().
 * </ul>
 */
public abstract class FileIO {
  /**
   * Default character set encoding is UTF-8.
   */
  public static @NonNull final Charset DEFAULT_CHARSET = Charset.forName("UTF-8");
  /**
   * Known suffixes.
   */
  public static @NonNull final String SUFFIX_TXT      = ".txt";
  /**
   * Each compressed suffix is its base suffix plus ".gz", for example ".txt.gz". A name like
   * "a.txt.gz" does not end with ".txt", so the plain and compressed checks below never both
   * match.
   */
  public static @NonNull final String SUFFIX_TXT_GZ   = SUFFIX_TXT + ".gz";
  public static @NonNull final String SUFFIX_XML      = ".xml";
  public static @NonNull final String SUFFIX_XML_GZ   = SUFFIX_XML + ".gz";
  public static @NonNull final String SUFFIX_XMI      = ".xmi";
  public static @NonNull final String SUFFIX_XMI_GZ   = SUFFIX_XMI + ".gz";
  public static @NonNull final String SUFFIX_XCAS     = ".xcas";
  public static @NonNull final String SUFFIX_XCAS_GZ  = SUFFIX_XCAS + ".gz";
  public static @NonNull final String SUFFIX_JSON     = ".json";
  public static @NonNull final String SUFFIX_JSON_GZ  = SUFFIX_JSON + ".gz";
  public static @NonNull final String SUFFIX_GZ       = ".gz";
  public static @NonNull final String SUFFIX_DIC      = ".dic";
  public static @NonNull final String SUFFIX_CSV      = ".csv";
  public static @NonNull final String SUFFIX_TSV      = ".tsv";
  public static @NonNull final String SUFFIX_TMP      = ".tmp";
  public static @NonNull final String SUFFIX_PEAR     = ".pear";
  public static @NonNull final String SUFFIX_BAK      = ".bak";
  /**
   * Default line separator is DOS style CR LF
   */
  public static @NonNull final String DEFAULT_LINE_SEPARATOR   = "\r\n";
  /**
   * Matches a CR not followed by LF, or an LF not preceded by CR, so existing CRLF pairs are left
   * alone. For example, "a\rb\nc\r\n" becomes "a\r\nb\r\nc\r\n" and is never doubled to "\r\r\n".
   */
  public static @NonNull final String LINE_SEPARATOR_PATTERN  = "(\r(?!\n))|((?<!\r)\n)";
  /*
   * Misc private constants
   */
  private static @NonNull final String EMPTY_STRING = "";
  /**
   * Canonical empty array of File
   */
  public static @NonNull final File[] EMPTY_FILE_ARRAY = new File[0];
  /**
   * Canonical empty array of URL
   */
  public static @NonNull final URL[] EMPTY_URL_ARRAY = new URL[0];
  /**
   * Canonical empty array of URI
   */
  public static @NonNull final URI[] EMPTY_URI_ARRAY = new URI[0];
  /**
   * Magic number for zip files
   */
  public static @NonNull final byte[] ZIP_SIGNATURE = new byte[] { 0x50, 0x4b, 0x03, 0x04 };
  /*
   * Private static variables
   */
  private static @NonNull final Logger _logger = Logger.getLogger(FileIO.class.getName());
  // -------- ------------------------------------------------------------
  //   Assertions, casting, conversion, resolution
  // -------- ------------------------------------------------------------
  /**
   * Assert a file does exist.
   * 
   * @throws FileNotFoundException
   */
  public static final void assertExists(@Nullable final File file) throws FileNotFoundException {
    // A null file is treated as missing. The exception message then carries an empty path.
    if(file != null && file.exists())
      return;
    throw new FileNotFoundException(Messages.format("error.io.file.notfound",getPathString(file)));
  }
  /**
   * Get the canonical path if available.
   * 
   * @return Canonical path representing given file, or its plain path if the canonical one is unavailable.
   */
  public static final @NonNull String getPathString(@Nullable File file) {
    if(file == null)
      return EMPTY_STRING;
    try {
      // The canonical form may need file system access and can fail. In that case the plain path
      // is returned as it was given.
      return file.getCanonicalPath();
    }
    catch(IOException e) {
      //ignore
    } catch(SecurityException e) {
      //ignore
    }
    return file.getPath();
  }
  /**
   * Resolve the layer URI against the base URI according to the semantics as regulated by the IETF RFC2396.
   * 
   * @param base Base URI, may be null.
   * @param layer Layer URI, may be null, may be relative against the base.
   * @return The resolved URI, the layer itself if base is null, or null if layer is null.
   * @throws IOException 
   */
  public static final @Nullable URI resolveURI(@Nullable URI base, @Nullable String layer) throws IOException {
    if(layer == null)
      return null;
    try {
      if(base == null)
        return new URI(layer);
      // The result is normalized, so "." and ".." segments left by resolution are removed.
      return base.resolve(layer).normalize();
    }
    catch(URISyntaxException e) {
      throw new IOException(e);
    }
  }
  /**
   * Resolve the layer URI against the base URI according to the semantics as regulated by the IETF RFC2396.
   * 
   * @param base Base URI, may be null.
   * @param layer Layer URI, may be null, may be relative against the base.
   * @return The resolved URI as URL, the layer itself if base is null, or null if layer is null.
   * @throws IOException 
   */
  public static final @Nullable URL resolveURL(@Nullable URL base, @Nullable String layer) throws IOException {
    if(layer == null)
      return null;
    try {
      if(base == null)
        return new URL(layer);
      // URL.toURI can reject URLs that are not valid URIs. That URISyntaxException is rethrown as
      // an IOException below.
      URI uri = resolveURI(base.toURI(),layer);
      if(uri == null)
        return null;
      return uri.toURL();
    }
    catch(URISyntaxException e) {
      throw new IOException(e);
    }
  }
  /**
   * Resolve given layer to the base file.
   * <p>
   * If the layer file is relative and the base is specified, the layer is resolved against the 
   * closest base directory. If the base object does not correspond to the physical file system
   * entry, the closest directory is determined by string.
   * <i>Notes:</i><br>
   * <ul>
   * <li>This version of resolution uses File.separator to segment/join string fragments. Do not use this 
   * version if the layer includes non-platform file separator.
   * <li>The caller must use File.isAbsolute() or File.exists() to determine the exact semantic of the
   * resolved file. The file could also be a directory entry.
   * </ul>
   * 
   * @param base Base file, may be null, and it does not need to exist.
   * @param layer Layer path, may be null, may be relative to the base.
   * @return layer path resolved against base, or null if layer is null.
   */
  public static final @Nullable File resolveFile(@Nullable File base, @Nullable String layer) {
    if(layer == null)
      return null;
    File file = new File(layer);
    if(base == null || file.isAbsolute())
      return file;
    // A base that does not exist reports isDirectory() false, so it is treated as a file and its
    // parent string is used. For example, a missing "dir/sub" resolves "x" to "dir/x", not
    // "dir/sub/x".
    String dir = base.isDirectory() ? base.getPath() : base.getParent();
    // A bare file name such as "a.txt" has no parent, so the layer comes back unresolved and stays
    // relative to the working directory.
    if(dir == null)
      return file; // cant resolve; return it as is
    return new File(dir,layer);
  }
  /**
   * Resolve given layer to the base file.
   * 
   * @param base Base path, may be null.
   * @param components Layer path component segments, may be null/empty.
   * @return layer path resolved against base.
   * @see #resolveFile(File,String)
   */
  public static final @Nullable File resolveFile(@Nullable File base, @Nullable String... components) {
    StringBuilder layer = new StringBuilder();
    if(components != null)
      for(String component : components) {
        // Once the layer is non-empty, a separator is added before every later component, even an
        // empty one. For example, {"a","","b"} yields "a//b" on a '/' platform, and a leading
        // empty component adds nothing. A null component throws NullPointerException.
        if(layer.length() > 0)
          layer.append(File.separator);
        if(component.length() > 0)
          layer.append(component);
      }
    layer.trimToSize();
    return resolveFile(base, layer.toString());
  }
  /**
   * Resolve given layer to the base file.
   * 
   * @param base Base path, may be null.
   * @param layers List of layer paths, may be null/empty, may be relative to the base.
   * @return Array of layer paths resolved against base, empty if there are no layers.
   * @see #resolveFile(File,String)
   */
  public static final @NonNull File[] resolveFiles(@Nullable File base, @Nullable String[] layers) throws IOException {
    // Null and empty input share the canonical empty array, so the result must not be assumed to
    // be a new array.
    if(layers == null || layers.length == 0)
      return EMPTY_FILE_ARRAY; 
    List<File> files = new ArrayList<File>(layers.length);
    for(String layer : layers)
      files.add(resolveFile(base,layer));
    return files.toArray(new File[files.size()]);
  }
  /**
   * Resolve given layer to the base file.
   * 
   * @param base Base path, may be null.
   * @param layers List of layer paths, may be empty, may be relative to the base.
   * @return List of layer paths resolved against base, empty if there are no layers.
   * @see #resolveFile(File,String)
   */
  public static final @NonNull List<File> resolveFiles(@Nullable File base, @NonNull List<String> layers) throws IOException {
    // An empty input returns the shared immutable empty list.
    if(layers.isEmpty())
      return Collections.emptyList();
    ArrayList<File> files = new ArrayList<File>();
    for(String layer : layers)
      files.add(resolveFile(base,layer));
    files.trimToSize();
    return files;
  }
  /**
   * Normalize lone CR or LF line separators into CRLF
   */
  public static final @NonNull String normalizeLineSeparator(@NonNull String text) {
    // A null or empty text is returned unchanged.
    if(text == null || text.isEmpty())
      return text;
    // The pattern is compiled again on every call.
    Pattern pattern = Pattern.compile(LINE_SEPARATOR_PATTERN);
    Matcher matcher = pattern.matcher(text);
    return matcher.replaceAll(DEFAULT_LINE_SEPARATOR);
  }
  // -------- ------------------------------------------------------------
  //   Generic reader methods
  // -------- ------------------------------------------------------------
  /**
   * Read content of the specified URI.
   * 
   * @throws IOException
   */
  public static @NonNull byte[] readFully(@NonNull URI uri) throws IOException {
    BufferedInputStream istream = null;
    try {
      if("file".equalsIgnoreCase(uri.getScheme())) {
        File file = new File(uri);
        istream = new BufferedInputStream(new FileInputStream(file));
        // The buffer is sized from file.length() cast to int, so the content must fit in an
        // int-sized array.
        byte[] content = new byte[(int) file.length()];
        istream.read(content,0,content.length);
        return content;
      } else {
        URLConnection connection = uri.toURL().openConnection();
        // Caching is turned off so that repeated reads of the same URI fetch the current content.
        if(connection.getUseCaches())
          connection.setUseCaches(false);
        // This is -1 when the server sends no length. Both that case and a zero length fall
        // through to reading until end of stream.
        int contentLength = connection.getContentLength();
        istream = new BufferedInputStream(connection.getInputStream());
        if(contentLength > 0) {
          byte[] content = new byte[contentLength];
          int length = 0;
          while(length < content.length) {
            int count = istream.read(content,length,content.length-length);
            if(count < 0)
              break;
            length += count;
          }
          assert length == contentLength;
          return content;
        } else {
          return FileIO.readFully(istream);
        }
      }
    }
    finally {
      if(istream != null)
        istream.close();
    }
  }
  /**
   * Read content of the specified input stream.
   * 
   * @throws IOException
   */
  public static @NonNull byte[] readFully(@NonNull InputStream istream) throws IOException {
    // The stream is read to its end but not closed, so the caller keeps ownership of it.
    final int fragment_size = 100 * 1024;
    List<byte[]> fragments = new ArrayList<byte[]>();
    List<Integer> lengths = new ArrayList<Integer>();
    int capacity = 0;
    while(true) {
      byte[] fragment = new byte[fragment_size];
      int length = istream.read(fragment,0,fragment.length);
      // A zero-length read is not end of stream. Only a negative count ends the loop.
      if(length==0) {
        continue;
      } else if(length < 0) {
        break;
      } else {
        // Each fragment is kept at its full 100 KiB size, and its used length is stored beside it.
        // For example, reads of 102400, 102400 and 46000 bytes give capacity 250800, and only
        // those bytes are copied into the result.
        fragments.add(fragment);
        lengths.add(length);
        capacity += length;
      }
    }
    // now where are at the end of stream
    byte[] result = new byte[capacity];
    int offset = 0;
    for(int i=0; i<fragments.size(); i++) {
      byte[] fragment = fragments.get(i);
      int length = lengths.get(i);
      System.arraycopy(fragment,0,result,offset,length);
      offset += length;
    }
    assert offset == capacity;
    return result;
  }
  // -------- ------------------------------------------------------------
  //   Various reader methods
  // -------- ------------------------------------------------------------
  /**
   * Read full content of a file
   *
   * @param file Source file, must exist.
   * @return Content of the file.
   * @throws IOException
   */
  public static final @NonNull String readText(@NonNull File file) throws IOException {
    return readText(file,DEFAULT_CHARSET);
  }
  /**
   * Read full content of a file
   * 
   * @param file Source file, must exist.
   * @return Content of the file.
   * @throws IOException
   */
  public static final @NonNull String readText(@NonNull File file,@NonNull Charset charset) throws IOException {
    assertExists(file);
    if(file.getName().endsWith(SUFFIX_GZ)) {
      DataInputStream istream = null;
      try {
        istream = new DataInputStream(new GZIPInputStream(new BufferedInputStream(new FileInputStream(file))));
        int length = 0;
        // The buffer size is twice the compressed size, capped at 1024. For example, a 300-byte
        // file gets a 600-byte buffer and a 5000-byte file gets 1024.
        byte[] buffer = new byte[(int) Math.min(file.length()*2,1024)];
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        while((length = istream.read(buffer,0,buffer.length)) > 0) {
          bytes.write(buffer,0,length);
        }
        return new String(bytes.toByteArray(),charset);
      }
      finally {
        if(istream != null)
          istream.close();
      }
    } else {
      DataInputStream istream = null;
      try {
        istream = new DataInputStream(new BufferedInputStream(new FileInputStream(file)));
        byte[] buffer = new byte[(int) file.length()];
        // readFully throws EOFException if the file yields fewer bytes than its reported length.
        istream.readFully(buffer);
        return new String(buffer,0,buffer.length,charset);
      }
      finally {
        if(istream != null)
          istream.close();
      }
    }
  }
  /**
   * Read content of into list of lines.
   * 
   * @param file Source file, if does not exists, return empty list.
   * @return Content of the file as list of lines.
   * @throws IOException
   */
  public static final @NonNull List<String> readLines(@NonNull File file) throws IOException {
    return readLines(file,DEFAULT_CHARSET);
  }
  /**
   * Read content of into list of lines.
   * 
   * @param file Source file, if does not exists, return empty list.
   * @return Content of the file as list of lines.
   * @throws IOException
   */
  public static final @NonNull List<String> readLines(@NonNull File file,@NonNull Charset charset) throws IOException {
    // A missing file returns an empty list instead of throwing, unlike readText, which throws.
    if(!file.exists())
      return Collections.emptyList();
    ArrayList<String> list = new ArrayList<String>();
    BufferedReader reader = null;
    try {
      reader = new BufferedReader(new InputStreamReader(new FileInputStream(file), charset));
      String line;
      while((line = reader.readLine()) != null) {
        list.add(line);
      }
    }
    finally {
      if(reader != null)
        reader.close();
    }
    // An empty file returns the shared immutable empty list, so callers must not add to the result
    // in that case.
    if(list.isEmpty())
      return Collections.emptyList();
    else
      return list;
  }
  /**
   * Read Java properties file.
   */
  public static final @NonNull Properties readProperties(@NonNull File propertiesFile) throws IOException {
    return readProperties(propertiesFile.toURI().toURL());
  }
  /**
   * Read Java properties file.
   */
  public static final @NonNull Properties readProperties(@NonNull URI propertiesUrl) throws IOException {
    return readProperties(propertiesUrl.toURL());
  }
  /**
   * Read Java properties file.
   */
  public static final @NonNull Properties readProperties(@NonNull URL propertiesUrl) throws IOException {
    Properties properties = new Properties();
    Reader reader = null;
    try {
      final URLConnection connection = propertiesUrl.openConnection();
      connection.setUseCaches(false);
      // load(Reader) decodes the file as UTF-8 here, not as the ISO-8859-1 that load(InputStream)
      // would use.
      reader = new BufferedReader(new InputStreamReader(connection.getInputStream(), DEFAULT_CHARSET));
      properties.load(reader);
    }
    finally {
      if(reader != null)
        reader.close();
    }
    return properties;
  }
  /**
   * Read full content of a file into the specified CAS object.
   * The file format is determined by the suffix.
   *  
   * @param file Source file, must exist.
   * @throws IOException
   */
  public static final void readCas(@NonNull File file, @Nullable CAS cas) throws IOException {
    // A null CAS returns before the existence check, so a missing file is not reported in that
    // case.
    if(cas == null)
      return;
    assertExists(file);
    String fname = file.getName();
    if(fname.endsWith(SUFFIX_XCAS)) {
      InputStream istream = null;
      try {
        istream = new BufferedInputStream(new FileInputStream(file));
        FileIO.readXCas(istream,cas);
      }
      finally {
        if(istream != null)
          istream.close();
      }
      return;
    }
    if(fname.endsWith(SUFFIX_XCAS_GZ)) {
      InputStream istream = null;
      try {
        istream = new GZIPInputStream(new BufferedInputStream(new FileInputStream(file)));
        readXCas(istream, cas);
      }
      finally {
        if(istream != null)
          istream.close();
      }
      return;
    }
    // A name matching none of the four suffixes falls out of this chain with the CAS left
    // untouched and no error. writeCas throws in the same case.
    if(fname.endsWith(SUFFIX_XMI)) {
      InputStream istream = null;
      try {
        istream = new BufferedInputStream(new FileInputStream(file));
        readXmiCas(istream,cas);
      }
      finally {
        if(istream != null)
          istream.close();
      }
      return;
    }
    if(fname.endsWith(SUFFIX_XMI_GZ)) {
      InputStream istream = null;
      try {
        istream = new GZIPInputStream(new BufferedInputStream(new FileInputStream(file)));
        readXmiCas(istream,cas);
      }
      finally {
        if(istream != null)
          istream.close();
      }
      return;
    }
  }
  /**
   * Read full content of a XCAS input stream.
   *  
   * @param istream Source stream, must not be null.
   * @throws IOException
   */
  public static final void readXCas(@NonNull InputStream istream, @Nullable CAS cas) throws IOException {
    if(cas == null)
      return;
    // A null stream fails with an IOException rather than a NullPointerException, but only when a
    // CAS is given.
    if(istream == null)
      throw new IOException(Messages.getString("error.io.stream.null"));
    try {
      XCASDeserializer.deserialize(istream, cas);
    } catch (SAXException e) {
      throw new IOException(e);
    }
  }
  /**
   * Read full content of a XMI input stream.
   *  
   * @param istream Source stream, must not be null.
   * @throws IOException
   */
  public static final void readXmiCas(@NonNull InputStream istream, @Nullable CAS cas) throws IOException {
    if(cas == null)
      return;
    if(istream == null)
      throw new IOException(Messages.getString("error.io.stream.null"));
    try {
      XmiCasDeserializer.deserialize(istream, cas);
    } catch (SAXException e) {
      throw new IOException(e);
    }
  }
  // -------- ------------------------------------------------------------
  //   Writer methods
  // -------- ------------------------------------------------------------
  /**
   * Write the given text to a file.
   * 
   * @param file Target file, may exist or not.
   * @throws IOException
   */
  public static final void writeText(@NonNull File file, @NonNull String text) throws IOException {
    writeText(file,text,DEFAULT_CHARSET);
  }
  /**
   * Write the given text to a file, with the specified (sub) character set.
   * 
   * @param file Target file, may exist or not.
   * @throws IOException
   */
  public static final void writeText(@NonNull File file, @NonNull String text, @NonNull Charset charset) throws IOException {
    PrintWriter writer = null;
    try {
      writer = new PrintWriter(new OutputStreamWriter(new BufferedOutputStream(new FileOutputStream(file)), charset));
      // Closing the PrintWriter in the finally block is what flushes the buffered chain to the
      // file.
      writer.write(text);
    }
    finally {
      if(writer != null) 
        writer.close();
    }
  }
  /**
   * Write the given CAS object to a file.
   * The file format is determined by the suffix. 
   * 
   * @throws IOException
   */
  public static final void writeCas(@NonNull File file, @Nullable CAS cas) throws IOException {
    if(cas == null)
      return;
    String fname = file.getName();
    if(fname.endsWith(SUFFIX_XCAS)) {
      OutputStream ostream = null;
      try {
        ostream = new BufferedOutputStream(new FileOutputStream(file));
        FileIO.writeXCas(ostream,cas);
      }
      finally {
        if(ostream != null)
          ostream.close();
      }
      return;
    }
    if(fname.endsWith(SUFFIX_XCAS_GZ)) {
      OutputStream ostream = null;
      try {
        ostream = new GZIPOutputStream(new BufferedOutputStream(new FileOutputStream(file)));
        FileIO.writeXCas(ostream,cas);
      }
      finally {
        if(ostream != null)
          ostream.close();
      }
      return;
    }
    if(fname.endsWith(SUFFIX_XMI)) {
      OutputStream ostream = null;
      try {
        ostream = new BufferedOutputStream(new FileOutputStream(file));
        FileIO.writeXmiCas(ostream,cas);
      }
      finally {
        if(ostream != null)
          ostream.close();
      }
      return;
    }
    if(fname.endsWith(SUFFIX_XMI_GZ)) {
      OutputStream ostream = null;
      try {
        ostream = new GZIPOutputStream(new BufferedOutputStream(new FileOutputStream(file)));
        FileIO.writeXmiCas(ostream,cas);
      }
      finally {
        if(ostream != null)
          ostream.close();
      }
      return;
    }
    if(fname.endsWith(SUFFIX_TXT)) {
      OutputStream ostream = null;
      try {
        ostream = new BufferedOutputStream(new FileOutputStream(file));
        FileIO.writeDebugCas(ostream,cas);
      }
      finally {
        if(ostream != null)
          ostream.close();
      }
      return;
    }
    if(fname.endsWith(SUFFIX_TXT_GZ)) {
      OutputStream ostream = null;
      try {
        ostream = new GZIPOutputStream(new BufferedOutputStream(new FileOutputStream(file)));
        FileIO.writeDebugCas(ostream,cas);
      }
      finally {
        if(ostream != null)
          ostream.close();
      }
      return;
    }
    // Only the six suffixes above are writable. Any other name fails here, after no file has been
    // created.
    throw new IOException(String.format("Unsupported format: %s", fname));
  }
  /**
   * Write the given CAS object to a output stream as XCAS.
   * 
   * @throws IOException
   */
  public static final void writeXCas(@NonNull OutputStream ostream, @Nullable CAS cas) throws IOException {
    if(cas == null)
      return;
    if(ostream == null)
      throw new IOException(Messages.getString("error.io.stream.null"));
    try {
      TypeSystem typesystem = cas.getTypeSystem();
      XMLSerializer xmlSer = new XMLSerializer(ostream, true);
      ContentHandler handler = xmlSer.getContentHandler();
      XCASSerializer serializer = new XCASSerializer(typesystem);
      serializer.serialize(cas, handler);
      // The stream is flushed but not closed, so the caller still owns it and must close it. The
      // GZIP variants in writeCas rely on that close to write the gzip trailer.
      ostream.flush();
    } catch (SAXException e) {
      throw new IOException(e);
    } 
  }
  /**
   * Write the given CAS object to a output stream as XMI.
   * 
   * @throws IOException
   */
  public static final void writeXmiCas(@NonNull OutputStream ostream, @Nullable CAS cas) throws IOException {
    if(cas == null)
      return;
    if(ostream == null)
      throw new IOException(Messages.getString("error.io.stream.null"));
    try {
      TypeSystem typesystem = cas.getTypeSystem();
      XMLSerializer xmlSer = new XMLSerializer(ostream, true);
      ContentHandler handler = xmlSer.getContentHandler();
      XmiCasSerializer serializer = new XmiCasSerializer(typesystem);
      serializer.serialize(cas, handler);
      // The stream is flushed but not closed. The caller owns it.
      ostream.flush();
    } catch (SAXException e) {
      throw new IOException(e);
    } 
  }
  /**
   * Write each annotation of the given CAS object to a output stream, one per line.
   * 
   * @throws IOException
   */
  public static final void writeDebugCas(@NonNull OutputStream ostream, @Nullable CAS cas) throws IOException {
    if(cas == null)
      return;
    if(ostream == null)
      throw new IOException(Messages.getString("error.io.stream.null"));
    PrintWriter writer = 
      new PrintWriter(new OutputStreamWriter(ostream,DEFAULT_CHARSET));
    // Annotations are written in the iteration order of the CAS annotation index, one toString()
    // per line.
    FSIterator<AnnotationFS> itr = cas.getAnnotationIndex().iterator();
    while(itr.isValid()) {
      AnnotationFS annotation = itr.get();
      writer.println(annotation.toString());
      itr.moveToNext();
    }
    // The writer is deliberately not closed, because closing it would also close the caller's
    // stream. The flush pushes the buffered characters through.
    writer.flush();
  }
  // -------- ------------------------------------------------------------
  //   Listing  methods
  // -------- ------------------------------------------------------------
  /**
   * Listing all directories at the specified base.
   * 
   * @param base Path to be listed, as long as it is a directory
   * @return Sorted array of directories. Empty if there is no directories.
   */
  public static @NonNull File[] listDirs(@Nullable File base) {
    if(base == null 
        || !base.exists() 
        || !base.isDirectory())
      return EMPTY_FILE_ARRAY;
    File[] subDirs = base.listFiles(
    new FileFilter() {
      public boolean accept(File path) {
        if(!path.isDirectory())
          return false;
        String pathname = path.getName();
        // Names starting with ".svn", directories named exactly "CVS", and directories with no
        // entries are all left out of the listing.
        if(pathname.startsWith(".svn") || (path.getName().equals("CVS")))
          return false;
        String[] entries = path.list();
        if(entries == null || entries.length == 0) // skip empty or unreadable directory
          return false;
        return true;
      }
    });
    if(subDirs == null 
        || subDirs.length == 0)
      return EMPTY_FILE_ARRAY;
    // The sort uses the bare name with case-sensitive String order, so "B" comes before "a".
    // Directories whose names are equal keep no defined relative order.
    if(subDirs.length>1) { // sort to order by file name
      Arrays.sort(subDirs,
      new Comparator<File>() {
        public int compare(File file1,File file2) {
          return file1.getName().compareTo(file2.getName());
        }
      });
    }
    return subDirs;
  }
  /**
   * List all files at the specified base that its suffix matches the pattern.
   * 
   * @param base Path to be listed, as long as it is a directory
   * @param suffix Suffix to be matched. If null, return all files.
   * @return Sorted array of files. Empty if there is no files.
   */
  public static @NonNull File[] listFiles(@Nullable File base, @Nullable final String suffix) {
    if(base == null 
        || !base.exists() 
        || !base.isDirectory())
      return EMPTY_FILE_ARRAY;
    final File[] files = base.listFiles(
    new FileFilter() {
      public boolean accept(File pathname) {
        if(pathname.isFile()) {
          // The suffix match is case-sensitive, so ".TXT" does not match ".txt". A null suffix
          // accepts every regular file.
          if(suffix != null)
            return pathname.getName().endsWith(suffix);
          return true;
        }
        return false;
      }
    });
    if(files == null 
        || files.length == 0)
      return EMPTY_FILE_ARRAY;
    if(files.length>1) { // sort to order by file name
      Arrays.sort(files,
      new Comparator<File>() {
        public int compare(File file1,File file2) {
          return file1.getName().compareTo(file2.getName());
        }
      });
    }
    return files;
  }
  // -------- ------------------------------------------------------------
  //   File manipulation methods
  // -------- ------------------------------------------------------------
  /**
   * Copy file using native operations. That is, using java.nio.channels.FileChannel transfer.
   * 
   * @param from Existing source file.
   * @param to Destination file. Preexisting file with the same name will be overwritten.
   * 
   * @throws IOException Raised on failure.
   */
  public static final void copyTo(@NonNull File from, @NonNull File to) throws IOException {
    assertExists(from);
    // The level check skips the canonical-path lookups, which can throw IOException, when INFO is
    // not logged.
    if(_logger.isLoggable(Level.INFO))
      _logger.log(Level.INFO,Messages.format("info.file.copying",from.getCanonicalPath(),to.getCanonicalPath()));
    RandomAccessFile inFile = null;
    try {
      inFile = new RandomAccessFile(from,"r");
      FileChannel inChannel = inFile.getChannel();
      RandomAccessFile outFile = null;
      try {
        File parent = to.getParentFile();
        // Missing parent directories are created first, because RandomAccessFile cannot create
        // them and would throw FileNotFoundException.
        if(parent != null)
          parent.mkdirs();
        outFile = new RandomAccessFile(to,"rw");
        FileChannel outChannel = outFile.getChannel();
        // The whole source is copied from position 0 in a single transferFrom call, using the size
        // taken at this moment.
        outChannel.transferFrom(inChannel,0,inChannel.size());
        outChannel.truncate(inChannel.size());
        outChannel.close();
      }
      finally {
        // The output is closed in its own finally block, before the input, so it is released even
        // when the transfer fails.
        if(outFile != null)
          outFile.close();
      }
      inChannel.close();
    }
    finally {
      if(inFile != null)
        inFile.close();
    }
  }
  /**
   * Renaming a file to append an embedded time-stamp of its last modification
   * between the original file name and the magic suffix ".bak".
   * 
   * @param file Existing source file.
   * @return True if renaming was successful.
   * @throws FileNotFoundException
   */
  public static final boolean backup(@NonNull final File file) throws FileNotFoundException {
    assertExists(file);
    long lastModified = file.lastModified();
    String dir = file.getParent();
    String tstamp = TimeStamp.BundleFormatTimeStamp.toString(lastModified);
    // The time stamp goes between the full original name and ".bak". For example, "data.txt"
    // becomes "data.txt.<stamp>.bak" in the same directory.
    String fname = file.getName()+"."+tstamp+SUFFIX_BAK;
    File newFile = new File(dir,fname);
    // Failure is reported only through the false return value, with no exception. The original
    // file stays in place when that happens.
    return file.renameTo(newFile);
  }
  // -------- ------------------------------------------------------------
  //   Miscellaneous methods
  // -------- ------------------------------------------------------------
  /**
   * Seek over to the entry with the matching name.
   * 
   * @param zstream The opened zip stream, cannot be null.
   * @param name Name of the entry to seek to, cannot be null.
   * @return True if the entry was found.
   * @throws IOException
   */
  public static boolean seek(@NonNull ZipInputStream zstream, @NonNull String name) throws IOException {
    ZipEntry entry = null;
    // Entries are consumed as the search goes. On true the stream is positioned at the start of
    // the matching entry's data. On false it is exhausted.
    while((entry = zstream.getNextEntry()) != null) {
      if(name.equals(entry.getName()))
        return true;
    }
    return false;
  }
  /**
   * Obtain an Adler32 checksum of the file content.
   */
  public static long getChecksum(@NonNull File file) throws IOException {
    Checksum checksum = new Adler32();
    FileInputStream istream = null;
    try {
      istream = new FileInputStream(file);
      FileChannel channel = null;
      try {
        channel = istream.getChannel();
        // The file is mapped read-only and copied into the checksum in 4096-byte slices. An empty
        // file maps to nothing and returns the initial Adler32 value, 1.
        MappedByteBuffer buffer = channel.map(FileChannel.MapMode.READ_ONLY, 0, channel.size());
        byte[] barray = new byte[4096];
        while(buffer.hasRemaining()) {
          int length = Math.min(buffer.remaining(), barray.length);
          buffer.get(barray, 0, length);
          checksum.update(barray,0,length);
        }
      }
      finally {
        if(channel != null)
          channel.close();
      }
    }
    finally{
      if(istream != null)
        istream.close();
    }
    return checksum.getValue();
  }
  /**
   * Represent underlying array of paths as a single string.
   * 
   * @return The paths joined by File.pathSeparator.
   */
  public static final @NonNull String toString(@Nullable File[] files) {
    if(files == null || files.length == 0)
      return EMPTY_STRING;
    StringBuilder s = new StringBuilder();
    for(int index=0; index<files.length; index++) {
      File file = files[index];
      if(file == null)
        continue;
      // Null entries are skipped, so {a, null} and {null, a} both yield just "a".
      if(s.length() > 0)
        s.append(File.pathSeparator);
      s.append(file.getPath());
    }
    s.trimToSize();
    return s.toString();
  }
  /**
   * Represent underlying array of paths as a single string of URL.
   * 
   * @return The URLs joined by File.pathSeparator.
   */
  public static final @NonNull String toURLString(@Nullable File[] files) throws IOException {
    if(files == null || files.length == 0)
      return EMPTY_STRING;
    StringBuilder s = new StringBuilder();
    for(int index=0; index<files.length; index++) {
      File file = files[index];
      if(file == null)
        continue;
      // The same separator rule as toString applies here. Each entry becomes an absolute file:
      // URL, because toURI resolves relative paths against the working directory.
      if(s.length() > 0)
        s.append(File.pathSeparator);
      s.append(file.toURI().toURL());
    }
    s.trimToSize();
    return s.toString();
  }
}
