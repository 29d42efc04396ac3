/*
 * Walks the set bits of a BitSet as NetGeneric indices: first restarts from bit 0, and next moves
 * on to the following set bit. For bits {0, 2}, first returns 4, next returns 6, then 3.
 */
package com.ibm.dltj.uima_annotator.entity_analysis;

import com.ibm.dltj.netgeneric.NetGeneric;
import com.ibm.langware.annotator.Copyright;

import java.util.BitSet;

@Copyright("\n\n(C) Copyright Example Vendor 2006, 2012.\n\n")
final class BitIndexIterator implements NetGeneric.IndexIterator {
	private final BitSet _bitSet;
	private int _bitIndex = 0;

	BitIndexIterator(BitSet bitSet) {
		_bitSet = bitSet;
	}

	@Override
	public int first() {
		_bitIndex = -1; // Reset iterator
		return next();
	}

	@Override
	public int next() {
		_bitIndex = _bitSet.nextSetBit(_bitIndex + 1);

		// set bits map to indices offset by 4; 3 marks the end
		return (_bitIndex != -1) ? (_bitIndex + 4) : 3;
	}
}
