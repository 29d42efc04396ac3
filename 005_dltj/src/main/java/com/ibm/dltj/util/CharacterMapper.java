package com.ibm.dltj.util;

import java.io.DataInputStream;
import java.io.IOException;
import java.text.CharacterIterator;

/**
 * This class maps characters to their lowercase form.
 * The mapping uses a two-stage lookup in a table loaded from lowercase.dat:
 * the entry at lowercase_first plus the high byte of the character gives the
 * base of a block, and the entry at that base plus the low byte gives the
 * delta that is added to the character.
 */

public final class CharacterMapper
{
    /**
     * A single array holds both stages: the block index table starting at lowercase_first and the
     * 256-entry delta blocks.
     */
    static final char[] lowercase_map;
    static final int lowercase_first;
    static {

            try {
                // Read the number of elements, lowercase_first, then the lowercase elements
                DataInputStream in = null;
                try
                {
                    in = new DataInputStream(CharacterMapper.class.getResourceAsStream(
                                             "lowercase.dat"));
                    // The resource layout is an int count, an int lowercase_first, then count
                    // big-endian two-byte chars.
                    final int count = in.readInt();
                    lowercase_first = in.readInt();
                    lowercase_map = new char[count];
                    for (int i = 0; i < count; i++)
                    {
                            lowercase_map[i] = in.readChar();
                    }
                }
                finally
                {
                   if (null != in)
                        in.close();
                }
            } catch (IOException ioe) {
                    // Turning the failure into an Error stops class initialization, and later uses
                    // of the class throw NoClassDefFoundError.
                    throw new Error(
                     "TokenSubTypeExtractor static initialization", ioe);
            }
    }

    static String getCopyright()
    {
        return "\n\n(C) Copyright IBM Corp. 2003, 2012.\n\n";
    }

    /**
     *  Returns the lowercase form of the input character, if applicable
     */
    public static final char toLowerCase(char ch)
    {
        // Get the first block
        final int lowercase_first = CharacterMapper.lowercase_first;
        final char[] map = CharacterMapper.lowercase_map;
        // The high byte picks a block base and the low byte picks a delta in that block. The sum
        // wraps modulo 65536, so a delta of 32 maps 0x41 to 0x61 and 0xFFE0 acts as -32.
        int base = map[lowercase_first + (ch >>> 8)];   // Read in block base
        base = map[base + (ch & 0xff)];             // Read relative delta
        return (char)(ch + base);
    }


    /**
     *  Appends the lowercase form of len characters, starting at the
     *  current character of the iterator, to str.  Three characters are
     *  processed per step where possible.  The iterator is left on the
     *  last character read.
     */
    public static final void toLowerCaseStr(final StringBuilder str,
                                            final CharacterIterator it,
                                            final int len)
    {
        // A zero or negative len appends nothing and leaves the iterator where it is.
        if (len <= 0)
        {
            return;
        }

        // Fullblock preprocessing: Read in next three characters
        int lowercase_first = CharacterMapper.lowercase_first;
        char[] map = CharacterMapper.lowercase_map;
        char ch = it.current();
        int i;
        // For len=7 this loop runs at i=1 and i=4, converting six chars; the remainder loop is
        // skipped and the tail converts the seventh.
        for (i = 1; i+3 <= len; i+= 3)
        {
            char ch_2 = it.next();
            char ch_3 = it.next();
            // First block base:
            int base = lowercase_first + (ch >>> 8);           // Read block index
            final int base_2 = lowercase_first + (ch_2 >>> 8); // Read block index
            final int base_3 = lowercase_first + (ch_3 >>> 8); // Read block index
            base = map[base];       // Read block base
            int base_b = map[base_2]; // Read block base
            int base_c = map[base_3]; // Read block base

            // Second finder:
            // NOTE: the delta adjustment is inlined
            base = map[base + (ch & 0xff)];  // Read relative delta
            base_b = map[base_b + (ch_2 & 0xff)]; // Read relative delta
            base_c = map[base_c + (ch_3 & 0xff)]; // Read relative delta
            str.append((char)(base + ch));  // Apply change
            str.append((char)(base_b + ch_2));  // Apply change
            str.append((char)(base_c + ch_3));  // Apply change

            // Read in the next lead
            ch = it.next();
        }
        // Not full block preprocessing
        for (; i < len; i++)
        {
            // This loop handles the zero to two chars left before the tail.
            int base = lowercase_first + (ch >>> 8);   // Read block index
            base = map[base];               // Read block base
            base = map[base + (ch & 0xff)]; // Read relative delta
            str.append((char)(base + ch));  // Apply change
            ch = it.next();
        }
        // Tail
        {
            // The char under the iterator is always converted, so exactly len chars are appended.
            // If the text ends early, DONE (U+FFFF) is mapped and appended too.
            int base = lowercase_first + (ch >>> 8);   // Read block index
            base = map[base];               // Read block base
            base = map[base + (ch & 0xff)]; // Read relative delta
            str.append((char)(base + ch));  // Apply change
        }
    }

    /**
     *  Returns the lower case form of the characters of the iterator
     *  between the given indexes.
     * @param iterator the iterator to grab characters from
     * @param start the index to begin at
     * @param end the index to end at (exclusive)
     * @return <code>String</code> inline processed String from the iterator
     */
    public static final String toLowerCaseStr(final CharacterIterator iterator,
                                              final int start, final int end)
    {
        final StringBuilder sb = new StringBuilder();
        final CharacterIterator it = iterator;
        // The end is exclusive, so start == end appends nothing; the caller's iterator is moved.
        final int len = end-start;

        it.setIndex(start);
        toLowerCaseStr(sb, it, len);
        return sb.toString();
    }
}
