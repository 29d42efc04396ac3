package com.ibm.dltj.decomposition;

import java.io.DataOutput;
import java.io.IOException;

/**
 * Atom that tests a string.
 */
abstract class DecompositionAtomString extends DecompositionAtomBase {
	final String toMatch;
	
	/**
	 * Creates a decomposition atom that is initialized from a String.
	 * A null string is treated as empty; the string is interned.
	 * 
	 * @param toMatch
	 * @param negated
	 */
	DecompositionAtomString(String toMatch, final boolean negated) {
		super(negated);
		
		if (toMatch == null) {
			toMatch = "";
		}
		
		// Interning lets equal strings share one instance across many loaded atoms. equals still
		// compares by content.
		this.toMatch = toMatch.intern();
	}
	
	/* (non-Javadoc)
	 * @see com.ibm.dltj.decomposition.DecompositionAtomBase#save(java.io.DataOutput)
	 */
	public void save(DataOutput data) throws IOException {
		super.save(data);
		
		// Read back by readUTF in the factory's load. writeUTF throws UTFDataFormatException if
		// the encoded string exceeds 65535 bytes.
		data.writeUTF(toMatch);
	}

	/* (non-Javadoc)
	 * @see com.ibm.dltj.decomposition.DecompositionAtomBase#equals(java.lang.Object)
	 */
	public boolean equals(Object o) {
		if (o == null)
			return false;
		
		// Requires the exact same class, so match and lemma atoms with the same string are never
		// equal.
		if (o.getClass() != this.getClass())
			return false;
		
		DecompositionAtomString d = (DecompositionAtomString) o;
		
		return negated == d.negated && toMatch.equals(d.toMatch);
	}

	/* (non-Javadoc)
	 * @see com.ibm.dltj.decomposition.DecompositionAtomBase#hashCode()
	 */
	public int hashCode() {
		// Unlike integer atoms, the type is not shifted here, so it mixes directly into the low
		// bits of the string hash.
		return getType() ^ (negated ? -1 : 0) ^ toMatch.hashCode();
	}

	/* (non-Javadoc)
	 * @see com.ibm.dltj.decomposition.DecompositionAtom#perSurfaceForm()
	 */
	@Override
	public boolean perSurfaceForm() {
		return true;
	}
}
