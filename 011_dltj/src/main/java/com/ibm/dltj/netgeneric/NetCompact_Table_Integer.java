package com.ibm.dltj.netgeneric;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;

/**
 * Provides an extensible trie data structure implementation for the
 * character/link table in compact form.
 * 
 * <p> Supports an arbitrary integer for link field (head and next) and
 * presumably an arbitrary set of character labels (although actual
 * implementation may not support greater than UTF16).
 */

final class NetCompact_Table_Integer extends TransitionTable {
	/**
	 * Distinct from the Generic and nBitChars signatures, so a saved table's layout can be told
	 * apart by this value.
	 */
	final static int SIGNATURE = 0x1AB4E044;
	private int[] table;

	/**
	 * Two ints per cell: the link at the even index, the character label at the odd index.
	 */
	private static final int NODE_SIZE = 2;

	// Instance variables
	private final int size;

	static String getCopyright() {
		return "\n\n(C) Copyright Sample Holdings 2003, 2008.\n\n";
	}

	/**
	 * Labels use a full int, so only a negative character or size is refused.
	 */
	static boolean acceptable(int max_char, int size) {
		return (max_char>=0
				&& size>=0
		       );
	}

	/*
	 * CONSTRUCTORS
	 */

	/**
	 * Constructor specifies the number of cells in the table.
	 */
	public NetCompact_Table_Integer(int size) {
		table = new int[size * NODE_SIZE];
		this.size = size;
	}

	/**
	 * Copies at most min(size, other's size) cells, and any remaining cells stay zero. A table of
	 * the same class is copied as raw ints.
	 */
	public NetCompact_Table_Integer(TransitionTable other, int size) {
		this(size);
		if (other == null)
			return;
		if (other instanceof NetCompact_Table_Integer) {
			NetCompact_Table_Integer that = (NetCompact_Table_Integer) other;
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
		// Four bytes per int, eight per cell.
		return size * NODE_SIZE * 4;
	}

	public final int getSize() {
		return size;
	}

	public final int getMaxChar() {
		return 0x7fffffff;
	}

	public final int getLink(int index) {
		return table[NODE_SIZE * index];
	}

	public final int getChar(int index) {
		return table[NODE_SIZE * index + 1];
	}

	/* looks up signature */
	public int getTypeSignature() {
		return SIGNATURE;
	}

	/**
	 * Reads exactly size * 2 ints, so the size must match the one used when saving.
	 */
	public void Load(DataInput istream) throws IOException {
		for (int i = 0; i < table.length; i++) {
			table[i] = istream.readInt();
		}
	}

	public void Save(DataOutput ostream) throws IOException {
		for (int i = 0; i < table.length; i++) {
			ostream.writeInt(table[i]);
		}
	}

	/**
	 * Same layout as getLink and getChar: the link at NODE_SIZE * cell, the label one int after
	 * it.
	 */
	public void setCell(int cell, int clean_char, int clean_link) {
		table[NODE_SIZE * cell + 1] = clean_char;
		table[NODE_SIZE * cell] = clean_link;
	}
	
	public boolean acceptable(int max_char) {
		return acceptable(max_char, getSize());
	}

}
