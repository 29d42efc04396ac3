package com.ibm.dltj;

import com.ibm.dltj.gloss.CaseGloss;
import com.ibm.dltj.nondeterm.Pool;
import com.ibm.dltj.nondeterm.Poolable;

/**
 * A Buffer whose insides are {@code char} and who implements a
 * character-oriented view on {@code Buffer}
 *
 *
 */
public class CharacterBuffer implements Buffer, Poolable {

  /**
   * Get the fore and after matter for this class
   */
  static String getCopyright() { return "\n\n(C) Copyright Example Vendor 2003, 2013.\n\n"; }

  /**
   * The array we're buffering. There's no call for synchronization because this is
   * a purely local data object.
   */
  public char[] string;

  /**
   * The number of characters of {@code this.string} we are actually holding.
   */
  public int length;

  /**
   * The Id of this {@code CharacterBuffer} in the internal
   * {@link com.ibm.dltj.nondeterm.Pool} to which it may have been allocated.
   */
  int id=-1;

  /**
   * Cached {@code String} form of the content; null when stale.
   */
  private String str;

  /**
   * Maximum length of a buffer allocated inline.
   */
  public static final int DLTAID_MAX_STRLEN = 127;

  /**
   * This is not the only one, exactly, but mostly it is called by
   * {@link CharacterBufferPool} when a {@code CharacterBuffer} instance is
   * needed.
   */
  public CharacterBuffer() {
    super();

    // Default capacity is DLTAID_MAX_STRLEN (127) characters, the size pooled buffers and copyFrom
    // targets rely on.
    init(DLTAID_MAX_STRLEN);
  }

  /**
   * This form of the constructor is used to allocate a {@code CharacterBuffer}
   * holding a copy of the given {@code String}.
   *
   * @param str if the {@code String} given is larger than will fit inline, a
   * {@code CharacterBuffer} of zero length will be returned (without the {@code String}
   * copied into it).
   */
  public CharacterBuffer(final String str) {
    super();
    // A string longer than 127 leaves the array null and the length 0, so callers must check
    // string before use.
    init(str.length());
    if (this.string != null) {
      System.arraycopy(str.toCharArray(), 0, this.string, 0, str.length());
      this.length = str.length();
      this.str = str;
    }
  }

  public CharacterBuffer(final int newLength) {
    super();
    init(newLength);
  }

  protected void init(final int wLen)
  {
    final int newLength = wLen;
    length = 0;
    // No array is allocated above the inline maximum; every method that touches string then needs
    // a non-null array.
    if (newLength > DLTAID_MAX_STRLEN)
      string = null;
    else
      string = new char[newLength];
  }

  /**
   * Standard override
   */
  @Override
  public String toString() {
    // The cached form is cleared by every method that changes the content, so it is rebuilt only
    // after a change.
    if (str == null)
      str = new String(this.string, 0, this.length);
    return str;
  }


  /**
   * Append the contents of the given {@code Buffer} into {@code this}.
   * 
   * @throws IllegalArgumentException not implemented by CharacterBuffer
   */
  public void addAll(final Buffer word) {
    throw new IllegalArgumentException(Messages.getString("notimplement")); //$NON-NLS-1$
  }

  /**
   * Release all content of this object
   */
  @Override
  public void clear() {
    this.length = 0;
    str = null;
  }
  /**
   * Decrement the length of the buffer (removes the last character)
   */
  public void decLength() {
    // No lower bound is checked; the caller must ensure length is above 0.
    this.length --;
    str = null;
  }
  /**
   * Increase the size of the buffer (by a factor of 2).
   *
   * @return the increased limit
   */
  public int grow() {
    // Capacity doubles, for example 127 to 254, and is not capped by DLTAID_MAX_STRLEN.
    final char [] newstr = new char[Math.max(1, this.string.length * 2)];
    System.arraycopy(this.string, 0, newstr, 0, this.string.length);
    this.string = newstr;
    return this.string.length;
  }

  /**
   * Buffer.limit is implemented as "standard" CharacterBuffer semantics
   *
   * @return the char[].length
   */
  public int limit() {
    return string.length;
  }

  /**
   * Append a character, growing the buffer when full.
   *
   * @param c - the {@code char} to be appended
   */
  public void add(final char c) {
    if (this.string.length == this.length)
      grow();

    string[this.length++] = c;
    str = null;
  }

  /**
   * Buffer.position is implemented as "current append point" CharacterBuffer semantics
   *
   * @return the current "append point"
   */
  public int position() {
    return this.length;
  }

  /**
   * Buffer.remaining is implemented as "unused capacity" CharacterBuffer semantics
   *
   * @return the number of more characters that can fit in the
   *         current memory allocation.
   */
  public int remaining() {
    return this.string.length - this.length;
  }

  void copyFrom(final CharacterBuffer source) {
    // There is no growth here: this buffer's capacity must be at least source.length. Sharing the
    // cached String is sound because Strings are immutable.
    System.arraycopy(source.string, 0, this.string, 0, source.length);
    this.length = source.length;
    str = source.str;
  }

  /**
   * Fill this buffer with a prefix, an infix and a suffix.
   *
   * @param pre is the buffer whose leading characters form the prefix
   * @param preLen is the number of characters of {@code pre} to be copied.
   * @param post is the buffer whose trailing characters form the suffix
   * @param infix - a {@code char[]} copied in its entirety
   * @param postStart is the first character of post copied into the
   * suffix of the destination
   */
  void infix(final CharacterBuffer pre, final int preLen, final CharacterBuffer post, final char [] infix,
      final int postStart) {
    System.arraycopy(pre.string, 0, this.string, 0, preLen);
    System.arraycopy(infix, 0, this.string, preLen, infix.length);
    // For example, pre "abc" with preLen 2, infix "x", and post "wxyz" with postStart 1 give
    // "abxxyz", length 2+1+4-1=6. The destination must hold that many characters.
    System.arraycopy(post.string, postStart, this.string,
            preLen + infix.length, post.length - postStart);
    this.length = preLen + infix.length + post.length - postStart;
    str = null;
  }

  /**
   * Assign the zero-based location to which this
   * {@code CharacterBuffer} is attached within the registering pool.
   *
   * @param id the zero-based location in the attached pool
   * @param pool the registering pool (unused)
   */
  public void reg4pool(final int id, final Pool pool)
  {
    this.id = id;
  }

  public int indexOf(final CharacterBuffer test)
  {
    int rvIdx = -1;
    for (int ii=0;ii<length;ii++) {
      int jj=ii;
      int kk=0;
      // Stops once the remaining tail is shorter than the pattern. An empty pattern matches at 0
      // unless this buffer is empty, which gives -1.
      if ((length-jj)<test.length)
        break;
      while (kk<test.length && test.string[kk]==this.string[jj]) {
        jj++;
        kk++;
      }
      if (kk==test.length) {
        rvIdx = ii;
        break;
      }
    }
    return rvIdx;
  }

  /** Copy this buffer, mapping the first character to title case.
   **
   ** @return CharacterBuffer copy with the first character in title case
   **/

  public CharacterBuffer toFirstTitleCase()
  {
    // The copy has the default 127 capacity, so this buffer must hold at most 127 characters and
    // at least one for index 0.
    final CharacterBuffer cb = new CharacterBuffer();
    cb.copyFrom(this);
    cb.string[0] = Character.toTitleCase(cb.string[0]);
    // The cached String copied from the source no longer matches the changed array.
    cb.str = null;
    return cb;
  }

  public CharacterBuffer toUpperCase()
  {
    // String.toUpperCase uses the default locale and may change the length, for example "ß"
    // becomes "SS".
    return copyOf(toString().toUpperCase());
  }

  public CharacterBuffer toCrazyCase(final int position)
  {
    final CharacterBuffer cb = new CharacterBuffer();
    cb.copyFrom(this);
    // position must be within the copied content; the cached String is reset below for the same
    // reason as in toFirstTitleCase.
    cb.string[position] = Character.toTitleCase(cb.string[position]);
    cb.str = null;
    return cb;
  }

  public CharacterBuffer applyCase(final CaseGloss cg)
  {
    return copyOf(cg.getCase(this.toString()));
  }

  /** A buffer holding the whole string, unlike CharacterBuffer(String), which stops at 127 characters. */
  private static CharacterBuffer copyOf(final String rv)
  {
    final CharacterBuffer cb = new CharacterBuffer(0);
    cb.string = rv.toCharArray();
    cb.length = rv.length();
    cb.str = rv;
    return cb;
  }
}
