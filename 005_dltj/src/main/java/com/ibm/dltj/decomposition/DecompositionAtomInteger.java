package com.ibm.dltj.decomposition;

import java.io.DataOutput;
import java.io.IOException;

/**
 * A decomposition atom that tests by comparing gram masks or decimal masks.
 * 
 *
 */
abstract class DecompositionAtomInteger extends DecompositionAtomBase {

	/**
	 * Written by save after the base fields, and read back by the factory's load in the same
	 * order.
	 */
	final int value;
	
	/**
	 * Creates a decomposition atom that is used for comparing a binary gram mask or
	 * a decimal mask.
	 * 
	 * @param value
	 * @param negated
	 */
	DecompositionAtomInteger(final int value, final boolean negated) {
		super(negated);
		
		this.value = value;
	}

	/* (non-Javadoc)
	 * @see com.ibm.dltj.decomposition.DecompositionAtomBase#equals(java.lang.Object)
	 */
	public boolean equals(Object o) {
		if (o == null)
			return false;
		
		// Requires the exact same class, so pos and gram atoms with the same value and flag are
		// never equal.
		if (o.getClass() != this.getClass())
			return false;
		
		DecompositionAtomInteger d = (DecompositionAtomInteger) o;
		
		return value == d.value && negated == d.negated;
	}

	/* (non-Javadoc)
	 * @see com.ibm.dltj.decomposition.DecompositionAtomBase#save(java.io.DataOutput)
	 */
	public void save(DataOutput data) throws IOException {
		super.save(data);
		
		data.writeInt(value);
	}

	/* (non-Javadoc)
	 * @see com.ibm.dltj.decomposition.DecompositionAtomBase#hashCode()
	 */
	public int hashCode() {
		// Shifting the type by 13 moves it above the low bits of small masks. For example, a
		// non-negated pos atom with value 1 hashes to 68<<13 ^ 1 = 557057. Negation flips every
		// bit.
		return (getType() << 13) ^ (negated ? -1 : 0) ^ value;
	}

	/* (non-Javadoc)
	 * @see com.ibm.dltj.decomposition.DecompositionAtom#perSurfaceForm()
	 */
	@Override
	public boolean perSurfaceForm() {
		return false;
	}
	
	/**
	 * Decomposes the bits present in a mask
	 * 
	 * @return a string with all of the bits in the gram mask present, separated by |s
	 */
	String decomposeMask() {
		// The first loop writes the lowest set bit with no separator, and the second writes each
		// later bit after a '|'. Value 5 gives "0|2", and value 0 gives an empty string.
		String result = "";
		int i = 0;
		
		for(i = 0; i < 32; i++)
			if ((value & (1 << i)) != 0) {
				result += i;
				break;
			}
		
		for(i++; i < 32; i++)
			if ((value & (1 << i)) != 0) {
				result += '|';
				result += i;
			}
		
		return result;
	}


}
