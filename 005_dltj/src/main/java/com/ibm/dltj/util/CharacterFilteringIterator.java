package com.ibm.dltj.util;

import java.text.CharacterIterator;

/**
 * The CharacterFilteringIterator is a CharacterIterator that projects characters
 * from an underlying CharacterIterator on a defined CharacterFilterSpecification.
 * The constructor accepts two arguments -- an object representing the
 * specification and the CharacterIterator that underlies this function.
 * <P>
 * Each character that belongs to an equivalence class of the specification is
 * replaced with the first character of that class; other characters are
 * returned unchanged.
 */
public class CharacterFilteringIterator implements CharacterIterator
{

  static String getCopyright()
  {
    return "\n\n(C) Copyright IBM Corp. 2003, 2012.\n\n";
  }

  /**
   * The underlying character iterator
   */
  CharacterIterator it;

  /**
   * The specification being used to generate results.
   */
  CharacterFilterSpecification spec;

  /**
   * Constructs a CharacterFilteringIterator based on a given specification and a
   * CharacterIterator.
   * @param spec the specification to be used to generate results.
   * @param it the CharacterIterator underlying this object.
   */
  public CharacterFilteringIterator(CharacterFilterSpecification spec,
                                    CharacterIterator it)
  {
    this.it = it;
    this.spec = spec;
  }

  /**
   * Replaces the internal CharacterIterator with another instance.
   * @param it the new CharacterIterator to set for this projection.
   */
  public void setIterator(CharacterIterator it)
  {
    this.it = it;
  }

  /**
   * Returns the projection of a character on this iterator's specification.
   * @param c the character to underlie this filtered character.
   * @return projection representing a filtered value for this character.
   */
  private char getFiltered(char c)
  {
    return getFiltered(spec, c);
  }

  /**
   * Returns a projection consisting of the first element in the
   * list of equivalent characters for the provided specification.
   * @param spec the specification to use in the projection.
   * @param c the character to underlie this filtered character.
   * @return projection representing a filtered value for this character.
   */
  public static char getFiltered(CharacterFilterSpecification spec, char c)
  {
    int index = 0;
    String equiv;
    // Classes are queried from index 0 until null, so each character costs one call per class.
    // DONE (U+FFFF) is filtered like any other char.
    while (null != (equiv = spec.getEquivalentCharacters(index++)))
    {
      // The first class containing c wins, and the class's first char maps to itself.
      if (equiv.indexOf(c) >= 0)
        return equiv.charAt(0);
    }
    return c;
  }

  /**
   * @see java.text.CharacterIterator#current()
   */
  public char current() { return getFiltered(it.current()); }

  /**
   * @see java.text.CharacterIterator#first()
   */
  public char first() { return getFiltered(it.first()); }

  /**
   * @see java.text.CharacterIterator#last()
   */
  public char last() { return getFiltered(it.last()); }

  /**
   * @see java.text.CharacterIterator#next()
   */
  public char next() { return getFiltered(it.next()); }

  /**
   * @see java.text.CharacterIterator#previous()
   */
  public char previous() { return getFiltered(it.previous()); }

  /**
   * @see java.text.CharacterIterator#getBeginIndex()
   */
  public int getBeginIndex() { return it.getBeginIndex(); }

  /**
   * @see java.text.CharacterIterator#getEndIndex()
   */
  public int getEndIndex() { return it.getEndIndex(); }

  /**
   * @see java.text.CharacterIterator#getIndex()
   */
  public int getIndex() { return it.getIndex(); }

  /**
   * @see java.text.CharacterIterator#setIndex(int)
   */
  public char setIndex(int x) { return getFiltered(it.setIndex(x)); }

  /**
   * @see java.text.CharacterIterator#clone()
   */
  public Object clone() {
    // The spec is shared while the underlying iterator is cloned, so the two positions move
    // independently.
    return (Object) new CharacterFilteringIterator(
                      spec, (CharacterIterator) it.clone());
  }

  /**
   * Returns a filtered String for a given input string
   * @param spec the specification to operate on
   * @param str the string to convert to the filtered form
   * @return a filtered String
   */
  public static String filter(final CharacterFilterSpecification spec,
                              final String str)
  {
    // A null spec means identity; the equality methods below treat it the same way.
    if (spec == null)
    {
      return str;
    }

    final int len = str.length();
    int i;
    char after = 0;
    // Finds the first char that filtering changes. If none changes, the same String instance is
    // returned with no allocation.
    for (i = 0; i < len; i++)
    {
      final char before = str.charAt(i);
      after = getFiltered(spec, before);
      if (after != before)
      {
        break;
      }
    }
    if (i == len)
    {
        return str;
    }

    // Truncating the copy keeps the unchanged prefix. For "abXcd" with X changed at i=2, "ab" is
    // kept, filtered X is appended, and the rest is filtered.
    final StringBuilder result = new StringBuilder(str);
    result.setLength(i);
    result.append(after);

    // Process remainder
    for (i++; i < len; i++)
    {
      result.append(getFiltered(spec, str.charAt(i)));
    }

    return result.toString();
  }

  /**
   * Performs an equality check of a string, after filtering, against an
   * already filtered query.
   * @param spec the specification to operate on
   * @param str the string to be filtered
   * @param query the query being compared.
   * @return <code>true</code> when the two strings match.
   */
  public static boolean equalFiltered(final CharacterFilterSpecification spec,
                                      final String str, final String query)
  {
    final int len = str.length();
    // Filtering maps one char to one char, so unequal lengths can never match.
    if (len != query.length()) {
      return false;
    }

    if (spec == null)
    {
      return query.equals(str);
    }

    for (int i = 0; i < query.length(); i++)
    {
      // Only str is filtered; query must already be in filtered form, or its equivalent chars will
      // not match.
      if (getFiltered(spec, str.charAt(i)) != query.charAt(i))
      {
        return false;
      }
    }

    return true;
  }

  /**
   * Performs an equality check of a string, after filtering and lowercasing,
   * against an already filtered and lowercased query.
   * @param spec the specification to operate on
   * @param str the string to be filtered
   * @param query the query being compared.
   * @return <code>true</code> when the two strings match.
   */
  public static boolean equalFilteredLowercased(
                                                final CharacterFilterSpecification spec,
                                                final String str, final String query)
  {
    final int len = str.length();
    if (len != query.length()) {
      return false;
    }

    if (spec == null)
    {
      // Without a spec, the JDK's case rules apply instead of CharacterMapper.
      return query.equalsIgnoreCase(str);
    }

    for (int i = 0; i < query.length(); i++)
    {
        // Filtering comes before lowercasing, so the query must be prepared in the same order.
        if (CharacterMapper.toLowerCase(getFiltered(spec, str.charAt(i))) != query.charAt(i))
        {
            return false;
        }
    }

    return true;
  }
}
