/*
 * Stores decomposer state as a flat int array of triples, each holding an in node, out node and
 * bit set, read back by triple index.
 */
package com.ibm.dltj.decomposition;

import com.ibm.dltj.util.IntArray;

/**
 * This class contains the state of the decomposer.
 */
public class DecompositionState extends IntArray {
	static String getCopyright() {
		return "\n\n(C) Copyright Example Vendor 2003, 2012.\n\n";
	}
	
	private final static int MULTIPLIER = 3;
	private final static int OFFSET_IN_NODE = 0;
	private final static int OFFSET_OUT_NODE = 1;
	private final static int OFFSET_BITSET = 2;

	/**
	 * Starts with one triple holding the start position and -1 for the out node and bit set.
	 */
	public DecompositionState(int startPos) {
		super(MULTIPLIER);
		add(startPos);
		add(-1);
		add(-1);
	}

	public DecompositionState() {
		super();
	}

	void add(int inNode, int outNode, int bitSet) {
		add(inNode);
		add(outNode);
		add(bitSet);
	}

	/**
	 * Triple i begins at i * 3; for example, entry 2 has its in node at 6, its out node at 7 and
	 * its bit set at 8.
	 */
	int getInNode(int i) {
		return get(i * MULTIPLIER + OFFSET_IN_NODE);
	}

	int getOutNode(int i) {
		return get(i * MULTIPLIER + OFFSET_OUT_NODE);
	}

	int getBitSet(int i) {
		return get(i * MULTIPLIER + OFFSET_BITSET);
	}

	int getCount() {
		return size() / MULTIPLIER;
	}
}
