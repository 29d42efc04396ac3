package com.ibm.dltj.util;

import java.io.ByteArrayInputStream;
import java.text.CharacterIterator;

/**
 * This class implements a CharacterIterator for a byte array.
 * The iterator is not synchronized.  This class
 * inherits from ByteArrayInputStream, so iterator position
 * can be set directly from pos.
 */
public class ByteCharacterIterator
  extends ByteArrayInputStream
  implements CharacterIterator
{
  static String getCopyright()
  {
    return "\n\n(C) Copyright IBM Corp. 2003, 2012.\n\n";
  }

  public ByteCharacterIterator(final byte[] buf)
  {
    // The count starts as buf.length; pos indexes the bytes directly.
    super(buf);
  }

  /**
   * Replaces the buffer and resets the position to the start.
  **/
  public void setData(final byte[] buf)
  {
    // The inherited mark field is not reset and keeps its old value.
    this.buf = buf;
    this.pos = 0;
    this.count = this.buf.length;
  }

  /**
   * @see    java.text.CharacterIterator#current()
  **/
  public final char current()
  {
    // Each byte becomes a char from 0 to 255, so byte 0xE9 is returned as U+00E9.
    if (pos < 0 || pos >= count)
      return DONE;
    else
      return (char) (buf[pos] & 0xFF);
  }

  /**
   * @see    java.text.CharacterIterator#first()
  **/
  public final char first()
  {
    pos = 0;
    return current();
  }

  /**
   * @see    java.text.CharacterIterator#last()
  **/
  public final char last()
  {
    // With an empty buffer pos stays 0, and current() returns DONE.
    pos = (count>0) ? (count-1) : 0;
    return current();
  }

  /**
   * @see    java.text.CharacterIterator#next()
  **/
  public char next()
  {
    if (++pos >= count)
    {
      // Clamping pos to count makes repeated next() calls keep returning DONE.
      pos = count;
      return DONE;
    }
    else
      return (char) (buf[pos] & 0xFF);
  }


  /**
   * @see    java.text.CharacterIterator#previous()
  **/
  public char previous()
  {
    if (--pos < 0)
    {
      // Clamping pos to -1 makes a following next() return the char at index 0.
      pos = -1;
      return DONE;
    }
    else
      return (char) (buf[pos] & 0xFF);
  }

  /**
   * @see    java.text.CharacterIterator#getBeginIndex()
  **/
  public int getBeginIndex()
  {
    return 0;
  }

  /**
   * @see    java.text.CharacterIterator#getEndIndex()
  **/
  public int getEndIndex()
  {
    return count;
  }

  /**
   * @see    java.text.CharacterIterator#getIndex()
  **/
  public int getIndex()
  {
    return pos;
  }

  /**
   * @see    java.text.CharacterIterator#setIndex(int)
  **/
  public char setIndex(final int pos)
  {
    // Out-of-range positions are stored as given and only the returned char is DONE.
    this.pos = pos;
    if (this.pos < 0 || this.pos >= count)
      return DONE;
    else
      return (char) (buf[this.pos] & 0xFF);
  }

  /**
   * Cloning is not supported; always returns null.
   * @see    java.text.CharacterIterator#clone()
   * @see    java.lang.Object#clone()
  **/
  public Object clone()
  {
    // Callers that clone this iterator receive null.
    return null;
  }
}
