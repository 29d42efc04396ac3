package com.ibm.dltj.netgeneric;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;

/**
 * Provides an extensible trie data structure implementation for the
 * character/link table in compact form; generic implementation.
 * 
 * <p> Supports an arbitrary integer for link field (head and next) and
 * presumably an arbitrary set of character labels (although actual
 * implementation may not support greater than UTF16).
 */

final class NetCompact_Table_Generic extends TransitionTable {
	/**
	 * Distinct from the Integer and nBitChars signatures, so a saved table's layout can be told
	 * apart by this value.
	 */
	final static int SIGNATURE = 0x1AB4E042;
	private char[] table;

	/**
	 * Each cell takes three chars: link low 16 bits, link high 16 bits, then the character label.
	 */
	private static final int NODE_SIZE = 3;

	// Instance variables
	private final int size;

	static String getCopyright() {
		return "\n\n(C) Copyright Sample Holdings 2003, 2008.\n\n";
	}

	/**
	 * The label is held in a single char, so characters above 65536 are refused. The size only has
	 * to be non-negative.
	 */
	static boolean acceptable(int max_char, int size) {
		return (max_char>=0
		        && max_char<=65536
				&& size>=0
		       );
	}

	/*
	 * CONSTRUCTORS
	 */

	/**
	 * Constructor specifies the number of cells in the table.
	 */
	public NetCompact_Table_Generic(int size) {
		table = new char[size * NODE_SIZE];
		this.size = size;
	}

	/**
	 * Copies at most min(size, other's size) cells, and any remaining cells stay zero. A table of
	 * the same class is copied as raw chars.
	 */
	public NetCompact_Table_Generic(TransitionTable other, int size) {
		this(size);
		if (other == null)
			return;
		if (other instanceof NetCompact_Table_Generic) {
			NetCompact_Table_Generic that = (NetCompact_Table_Generic) other;
			// transfer all the data without jumping through all the hoops
			int len = Math.min(that.table.length, table.length);
			System.arraycopy(that.table, 0, table, 0, len);
		} else {
			int len = Math.min(size, other.getSize());
			for (int i = 0; i < len; i++) {
				setCell(i, other.getChar(i), other.getLink(i));
			}
		}
	}

	/*
	 * ACCESSOR METHODS
	 */

	public final int getByteSize() {
		// Two bytes per char, six per cell, so 1000 cells give 6000 bytes.
		return size * NODE_SIZE * 2;
	}

	public final int getSize() {
		return size;
	}

	public final int getMaxChar() {
		return 65535;
	}

	public final int getLink(int index) {
		// The chars widen to int without sign extension, so a link split as 0x2345 and 0x0001
		// reads back as 0x12345.
		return (table[NODE_SIZE * index] | table[NODE_SIZE * index + 1] << 16);
	}

	public final int getChar(int index) {
		return table[NODE_SIZE * index + 2];
	}

	public final void setLink(int index, int value) {
		table[NODE_SIZE * index] = (char) value;
		table[NODE_SIZE * index + 1] = (char) (value >> 16);
	}

	public final void clearLink(int index) {
		setLink(index, 0);
	}

	public final int getDeadLink() {
		return 0;
	}

	/**
	 * Only the low 16 bits of the value are kept.
	 */
	public final void setChar(int index, int value) {
		table[NODE_SIZE * index + 2] = (char) value;
	}

	/* looks up signature */
	public int getTypeSignature() {
		return SIGNATURE;
	}

	/**
	 * Reads exactly size * 3 chars, so the stream must hold a table saved with the same size.
	 */
	public void Load(DataInput istream) throws IOException {
		for (int i = 0; i < table.length; i++) {
			table[i] = istream.readChar();
		}
	}

	public void Save(DataOutput ostream) throws IOException {
		for (int i = 0; i < table.length; i++) {
			ostream.writeChar(table[i]);
		}
	}

	public void setCell(int cell, int clean_char, int clean_link) {
		setChar(cell, clean_char);
		setLink(cell, clean_link);
	}
	
	public boolean acceptable(int max_char) {
		return acceptable(max_char, getSize());
	}

}
