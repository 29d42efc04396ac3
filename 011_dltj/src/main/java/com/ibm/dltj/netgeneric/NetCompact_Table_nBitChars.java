package com.ibm.dltj.netgeneric;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;

/**
 * Provides an extensible trie data structure implementation for the
 * character/link table in compact form; character and link are packed
 * together into a single integer per cell.
 * 
 * <p> The link field uses as many bits as needed to address the table and
 * the character label gets the remaining bits.
 */

final class NetCompact_Table_nBitChars extends TransitionTable {
	final static int SIGNATURE = 0x1AB4E122;
	/**
	 * One int per cell: the low CHAR_SHIFT bits hold the link and the bits above hold the label.
	 */
	private int[] table;

	// Instance variables

	private final int CHAR_SHIFT, CHAR_MASK_SHIFTED;

	private final int CHAR_MASK;

	private final int LINK_MASK;

	static String getCopyright() {
		return "\n\n(C) Copyright Sample Holdings 2003, 2008.\n\n";
	}

	/**
	 * char_shift is the smallest n with 2^n >= max_char, and size_shift the smallest with 2^n >
	 * size. Together they must fit in 32 bits. For max_char 65536 and size 100000 that is 16 + 17
	 * = 33, so the pair is refused.
	 */
	static boolean acceptable(int max_char, int size) {
		// by using a long, overflow is impossible
		int char_shift = 0;
		while ((1l << char_shift) < max_char)
			char_shift++;
		int size_shift = 0;
		while ((1l << size_shift) <= size)
			size_shift++;
		return (size_shift + char_shift <= (Integer.SIZE - 1 + 1));
	}

	/*
	 * CONSTRUCTORS
	 */

	/**
	 * Constructor specifies the number of cells in the table.
	 */
	public NetCompact_Table_nBitChars(int size) {
		table = new int[size];
		// CHAR_SHIFT is the smallest n with 2^n >= size, which is enough for links 0..size-1. For
		// size 1000 this gives CHAR_SHIFT 10 and LINK_MASK 0x3FF, and labels get 22 bits, up to
		// 4194303.
		int char_shift = 0;
		while ((1l << char_shift) < size)
			char_shift++;
		CHAR_SHIFT = char_shift;
		CHAR_MASK_SHIFTED = (1 << (java.lang.Integer.SIZE - 1 + 1 - CHAR_SHIFT)) - 1;
		CHAR_MASK = CHAR_MASK_SHIFTED << CHAR_SHIFT;
		LINK_MASK = (1 << CHAR_SHIFT) - 1;
	}

	public NetCompact_Table_nBitChars(TransitionTable other, int size) {
		this(size);
		if (other == null)
			return;
		int len = Math.min(size, other.getSize());
		for (int i = 0; i < len; i++) {
			setCell(i, other.getChar(i), other.getLink(i));
		}
	}

	/*
	 * ACCESSOR METHODS
	 */

	public final int getByteSize() {
		return table.length * 4;
	}

	public final int getSize() {
		return table.length;
	}

	public final int getMaxChar() {
		return CHAR_MASK_SHIFTED;
	}

	public final int getLink(int index) {
		return table[index] & LINK_MASK;
	}

	public final int getChar(int index) {
		// The arithmetic shift copies the sign bit downward, and the mask clears those copies.
		return ((table[index] >> CHAR_SHIFT) & (CHAR_MASK_SHIFTED));
	}

	public final void setCell(int index, int clean_char, int clean_link) {
		// Label bits that do not fit above CHAR_SHIFT, and link bits beyond LINK_MASK, are dropped
		// silently.
		table[index] = (((clean_char << CHAR_SHIFT) & CHAR_MASK) | (clean_link & LINK_MASK));
	}

	/**
	 * A zeroed cell reads back as label 0 and link 0.
	 */
	public void unassign(int cell) {
		table[cell] = 0;
	}

	/* looks up signature */
	public int getTypeSignature() {
		return SIGNATURE;
	}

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

	public boolean acceptable(int max_char) {
		return acceptable(max_char, getSize());
	}

}
