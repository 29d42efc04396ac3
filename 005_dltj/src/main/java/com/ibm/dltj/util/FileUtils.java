/*
 * Static helpers for finding, listing, reading and renaming files. The two listing methods filter
 * directory entries, sort them by name and return a shared empty array rather than null. getFile
 * turns a relative path into a canonical file resolved against a home directory, and getFiles
 * applies it to a list of paths. The remaining helpers read a file into lines with a given
 * charset, rename a file to a timestamped backup, check whether a URL's first bytes match the ZIP
 * signature, and join paths with the platform path separator.
 */
package com.ibm.dltj.util;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileFilter;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URI;
import java.net.URL;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class FileUtils {
  public static final String SUFFIX_TMP = ".tmp"; 
  public static final String SUFFIX_RAW = ".raw"; 
  public static final String SUFFIX_BAK = ".bak";
  public static final String SUFFIX_DIFF = ".diff";
  public static final String SUFFIX_IN = ".in";
  public static final String SUFFIX_OUT = ".out";
  public static final String SUFFIX_GZ = ".gz";
  public static final String SUFFIX_DIC = ".dic"; 
  public static final String SUFFIX_XML = ".xml"; 
  public static final String SUFFIX_XMI = ".xmi"; 
  public static final String SUFFIX_XCAS = ".xcas";
  public static final String SUFFIX_JSON = ".json"; 
  public static final String SUFFIX_TXT = ".txt"; 
  public static final String SUFFIX_CSV = ".csv"; 
  public static final String SUFFIX_TSV = ".tsv";
  /**
   * Fixed as CR LF on every platform, not taken from the line.separator system property.
   */
  public static final String LINE_SEPARATOR = "\r\n";
  
  private static final byte[] ZIP_SIGNATURE = {(byte)0x50, (byte)0x4B, (byte)0x03, (byte)0x04}; 

  private static final String EMPTY_STRING = "";
  /**
   * A zero-length array has no elements that can be changed, so this one instance is returned to
   * every caller that gets an empty result.
   */
  private static final File[] EMPTY_FILE_ARRAY = new File[0];
  
  static String getCopyright() {
    return "\n\n(C) Copyright Example Vendor 2003, 2010.\n\n";
  }

  /**
   * Returns normally only for a non-null file that exists. The message uses the canonical path,
   * and falls back to the absolute path when getCanonicalPath throws IOException.
   */
  public static void assertExists(File file) throws FileNotFoundException {
    if (file == null) {
      throw new FileNotFoundException("Not found file");
    } else if (!file.exists()) {
      String path = null;
      try {
        path = file.getCanonicalPath();
      } catch (IOException ex) {
        path = file.getAbsolutePath();
      }
      throw new FileNotFoundException("Not found file: " + path);
    }
  }
  
  public static File[] listDirs(File parent) {
    if (parent != null && parent.exists() && parent.isDirectory()) {
      // File.listFiles returns null if parent cannot be listed, which is handled below.
      File[] dirs = parent.listFiles(new FileFilter() {
        @Override
        public boolean accept(File entry) {
          if (!entry.isDirectory()) {
            return false;
          } else if (entry.getName().startsWith(".svn") || entry.getName().equals("CVS")) {  // ignore .svn and CVS directories
            return false;
          }
          // list() returns null when the entry cannot be read and an empty array when it has no
          // children; both cases are rejected, so only readable, non-empty directories are
          // returned.
          String[] subs = entry.list();
          if (subs == null || subs.length == 0) {
            return false;
          } else {
            return true;
          }
        }
      });
      if (dirs == null) {
        return EMPTY_FILE_ARRAY;
      } else {
        // String.compareTo is case-sensitive and compares char values, so "Zeta" sorts before
        // "alpha".
        Arrays.sort(dirs, new Comparator<File>() {
          @Override
          public int compare(File arg0, File arg1) {
            return arg0.getName().compareTo(arg1.getName());
          }
        });
        return dirs;
      }
    } else {
      return EMPTY_FILE_ARRAY;
    }
  }
  
  /**
   * Returns regular files whose names end with endWith, sorted by name; an empty suffix matches
   * every file. There is no null check on parent, so it must be non-null.
   */
  public static File[] listFiles(File parent, final String endWith) {
    File[] files = parent.listFiles(new FileFilter() {
      @Override
      public boolean accept(File entry) {
        if (!entry.isFile()) {
          return false;
        } else {
          return entry.getName().endsWith(endWith);
        }
      }
    });
    if (files == null || files.length == 0) {
      return EMPTY_FILE_ARRAY;
    } else {
      Arrays.sort(files, new Comparator<File>() {
        @Override
        public int compare(File arg0, File arg1) {
          return arg0.getName().compareTo(arg1.getName());
        }
      });
      return files;
    }
  }
  
  /**
   * Returns null for a null home, a null path or an empty path. A relative path is resolved
   * through home's URI; File.toURI ends an existing directory's URI with "/", so home /data/cfg
   * and path "a/b.xml" give /data/cfg/a/b.xml. The canonical result has ".." segments removed.
   */
  public static File getFile(File home, String path) throws IOException {
    if (home == null || path == null || path.length() == 0) {
      return null;
    } else {
      File config = new File(path);
      if (!config.isAbsolute()) {
        URI uri = home.toURI().resolve(path);
        config = new File(uri);
      }
      return config.getCanonicalFile();
    }
  }
  
  /**
   * Entries that resolve to null are dropped, so the result can be shorter than configs. An
   * IOException from any entry ends the whole call.
   */
  public static File[] getFiles(File home, String[] configs) throws IOException  {
    if (configs == null || configs.length == 0) {
      return EMPTY_FILE_ARRAY;
    } else {
      ArrayList<File> list = new ArrayList<File>(configs.length);
      for (String value : configs) {
        File file = getFile(home, value);
        if (file != null) {
          list.add(file);
        }
      }
      return list.toArray(new File[list.size()]);
    }
  }
  
  /**
   * A null or missing file, or a file with no lines, gives an immutable empty list; otherwise the
   * result is a new ArrayList. The finally block closes the reader even when reading fails.
   */
  public static final List<String> getLines(File file, Charset cs) throws IOException {
    if (file == null || !file.exists()) {
      return Collections.emptyList();
    } else {
      List<String> lines = new ArrayList<String>();
      BufferedReader reader = null;
      try {
        reader = new BufferedReader(new InputStreamReader(new FileInputStream(file), cs));
        String line = null;
        while ((line = reader.readLine()) != null) {
          lines.add(line);
        }
      } finally {
        if (reader != null) reader.close();
      }
      return lines.isEmpty() ? Collections.<String>emptyList() : lines;
    }
  }
  
  /**
   * Renames file within its own directory to "<name>.<formatted last-modified time>.bak", using
   * DateUtils.createPluginDateFormat, and returns the result of renameTo. For example, "words.dic"
   * becomes "words.dic.<stamp>.bak".
   */
  public static boolean backup(File file) {
    long time = file.lastModified();
    String parent = file.getParent();
    String format = DateUtils.createPluginDateFormat().format(time);
    String filename = file.getName() + "." + format + SUFFIX_BAK;
    File newFile = new File(parent, filename);
    return file.renameTo(newFile);
  }
  
  /**
   * Reads the start of the URL's stream into a four-byte buffer and compares it with
   * ZIP_SIGNATURE. Any IOException gives false. The finally block closes the stream and ignores
   * errors from close.
   */
  public static boolean isZip(URL url) {
    InputStream input = null;
    try {
      input = url.openStream(); 
      byte[] signature = new byte[4];
      input.read(signature, 0, signature.length);
      return Arrays.equals(signature, ZIP_SIGNATURE);
    } catch (IOException ex) {
      return false;
    } finally {
      if (input != null) {
        try {
          input.close();
        } catch (IOException e) {
        }
      }
    }
  }
  
  /**
   * Null entries are skipped, and the separator is added only before the second and later paths,
   * so {a, null, b} gives "a:b" on Unix and "a;b" on Windows.
   */
  public static String toString(File[] files) {
    if (files == null || files.length == 0) {
      return EMPTY_STRING;
    } else {
      StringBuilder builder = new StringBuilder();
      for (int i = 0; i < files.length; i++) {
        File file =  files[i];
        if (file != null) {
          if (builder.length() > 0) {
            builder.append(File.pathSeparator);
          }
          String path = file.getPath();
          builder.append(path);
        }
      }
      builder.trimToSize();
      return builder.toString();
    }
  }
  
}
