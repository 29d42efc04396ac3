package com.ibm.dltj.ls.resource.impl;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.HashSet;
import java.util.Set;

/**
 * The Blacklist class contains mechanics to maintain a universal filter
 * that can be used to exclude terms in a user dictionary or in a space
 * that has an upper case bias.
 */
public class Blacklist {

  /**
   * Gets the copyright statement.
   *
   * @return a copyright statement, containing relevant dates.
   */
  static String getCopyright() {
    return "\n\n(C) Copyright Example Vendor 2003, 2008.\n\n";
  }

  /**
   * The actual set of data for the blacklist, stored in lower case.
   */
  private final Set<String> set = new HashSet<String>();
  
  /**
   * Encoding for the list files.
   */
  private static final String encoding = "utf-8";
  
  /**
   * Determines whether this blacklist has an entry for word.
   * @param word the possible item to blacklist
   * @return true if the item is in the blacklist, false otherwise.
   */
  public boolean contain(String word) {
    // Entries are stored lower-cased, so lookup ignores case. Both sides use the default locale. A
    // null word throws NullPointerException.
    return set.contains(word.toLowerCase());
  }

  /**
   * Adds the content of a file into the blacklist as a UTF-8 encoded generic
   * text file of newline separated content.
   * @param file the file to read into the blacklist
   * @throws IOException
   */
  public void addGeneric(String file) throws IOException {
    // The stream opened here is closed by the overload once reading ends, including on failure.
    addGeneric(new FileInputStream(file));
  }
  
  /**
   * Adds the content of an inputstream into the blacklist as a UTF-8 encoded
   * generic text file of newline separated content.
   * @param is the inputstream to read
   * @throws IOException
   */
  public void addGeneric(InputStream is) throws IOException {
    BufferedReader reader = null;
    String word;
    try {
      reader = new BufferedReader(new InputStreamReader(is, encoding));
      while ((word = reader.readLine()) != null) {
        // Every line, blank ones included, becomes an entry. readLine has already stripped the
        // line terminator.
        set.add(word.toLowerCase());
      }
    } finally {
      if (reader != null) {
        reader.close();
      }
    }
  }

  /**
   * Interprets a file in the parameter as a UTF-8 encoded text blacklisted
   * file, where the plus sign, +, indicates the value should be inserted on the
   * list, and minus sign, -, indicates that the value should be removed from 
   * the blacklist.
   * 
   * @param file the file whose lines carry the plus and minus signs at the
   * first character position
   * @throws IOException
   */
  public void addBW(String file) throws IOException {
    addBW(new FileInputStream(file));
  }
  
  /**
   * Interprets a inputstream in the parameter as a UTF-8 encoded text
   * blacklisted file, where the plus sign, +, indicates the value should be
   * inserted on the list, and minus sign, -, indicates that the value should
   * be removed from the blacklist.
   * 
   * @param is the inputstream whose lines carry the plus and minus signs at
   * the first character position
   * @throws IOException
   */
  public void addBW(InputStream is) throws IOException {
    BufferedReader reader = null;
    String word;
    try {
      reader = new BufferedReader(new InputStreamReader(is, encoding));
      while ((word = reader.readLine()) != null) {
        // A blank line has no sign character, and charAt(0) would throw on it.
        if (word.isEmpty()) {
          continue;
        }
        // Lines apply in order, so a later '-' undoes an earlier '+' for the same word. Lines
        // starting with any other character are ignored.
        if (word.charAt(0) == '+') {
          set.add(word.substring(1).toLowerCase());
        } else if (word.charAt(0) == '-') {
          set.remove(word.substring(1).toLowerCase());
        }
      }
    } finally {
      if (reader != null) {
        reader.close();
      }
    }
  }
}
