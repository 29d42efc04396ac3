package com.ibm.dltj.util;

import java.io.ByteArrayInputStream;
import java.text.CharacterIterator;

//------------------------------------------------------------------------
/**
 * This class is a wrapper thats lets you treat a byte array as an
 * iterator over character data. Each byte is taken as one character
 * in the range 0 to 255.
 * 
 */
public class ByteCharacterIterator extends ByteArrayInputStream implements CharacterIterator {

    static String getCopyright() {
    return "\n\n(C) Copyright Example Software Group 2003, 2008.\n\n";
}
    



    //------------------------------------------------------------------------
	/**
	 * Constructor
	 * 
	 * @param  bytes the bytes to process
	 */	
    public ByteCharacterIterator(byte [] bytes) {
        // Stream reads and iterator calls share the inherited pos field, so each moves the other.
        super(bytes);
    }

    //------------------------------------------------------------------------
	/**
	 * Set the data to map this character iterator onto. The data will be 
	 * mapped directly a byte by byte basis. The user of this class must 
	 * know the appropriate encoding. The easiest translation would be if 
	 * the data is encoded as ISO Latin 1, since that matches the Java
	 * char data oct for oct. 
	 * 
	 * @param  buf the bytes to use for this character iterator operation.
	 */	
	public void setData(byte [] buf) {
		// Replaces the inherited buffer and rewinds to position 0.
		this.buf	  = buf;
		this.pos     = 0;
		this.count   = buf.length;
	}

	public final char current() {
		if (pos < 0 || pos >= count) return DONE;
		return (char)(0xff & (int)buf[pos]);
	}

	public final char first() {
		pos = 0;
		return current();
	}

	public final char last() {
		// With empty data, pos stays 0 and current() returns DONE.
		pos = (count > 0) ? count - 1 : 0;
		return current();
	}
	
	public char next() {
		// Clamps to count so a following previous() returns the last character.
		if (++pos >= count) {
			pos = count;
			return DONE;
		}
		return (char)(0xff & (int)buf[pos]);

	}

	public char previous() {
		// Clamps to -1 so a following next() returns the first character.
		if (--pos < 0) {
			pos = -1;
			return DONE;
		}
		return (char)(0xff & (int)buf[pos]);
	}

	public int getBeginIndex() {
		return 0;
	}

	public int getEndIndex() {
		return count;
	}
	
	public int getIndex() {
		return pos;
	}

	public char setIndex(int position) {
		// An out-of-range position is stored and DONE is returned; nothing is thrown.
		pos = position;
		if ((pos < 0) || (pos >= count))
			return DONE;
		return (char)(0xff & (int)buf[pos]);
	}
	
	public Object clone() {
		return null;
	}
}
