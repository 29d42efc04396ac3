package com.ibm.dltj.decomposition;

import com.ibm.dltj.Gloss;

/**
 * Atom that returns true or false regardless of the values passed into the
 * test.  This class has two instances, DecompositionAtom.True
 * and DecompositionAtom.False.
 */
class DecompositionAtomTrue extends DecompositionAtomBase {

    /* (non-Javadoc)
     * @see com.ibm.dltj.decomposition.DecompositionAtom#getType()
     */
    @Override
	public int getType() {
        return DecompositionAtomFactory.ATOM_TRUE;
    }

    /**
	 * Creates a decomposition atom that always returns either true or false.
	 * 
	 * @param negated
	 */
	DecompositionAtomTrue(boolean negated) {
		// The argument is stored inverted, so it equals what test returns. new
		// DecompositionAtomTrue(true) always tests true and prints "true".
		super(!negated);
		
		/* the magic here happens with the super call above. */
	}

	/* (non-Javadoc)
	 * @see com.ibm.dltj.decomposition.DecompositionAtomBase#intersect(com.ibm.dltj.decomposition.DecompositionAtom)
	 */
	public DecompositionAtom intersect(DecompositionAtom atom) {
		/* intersect with True is the identity function */
		return ! negated ? atom : False;
	}
	
	/* (non-Javadoc)
	 * @see com.ibm.dltj.decomposition.DecompositionAtomBase#merge(com.ibm.dltj.decomposition.DecompositionAtom)
	 */
	public DecompositionAtom merge(DecompositionAtom atom) {
		/* merge with False is the identity function */
		return ! negated ? True : atom;
	}

	/* (non-Javadoc)
	 * @see com.ibm.dltj.decomposition.DecompositionAtom#negate()
	 */
	@Override
	public DecompositionAtom negate() {
		// Returns the shared constants instead of allocating, so negating True gives False and the
		// reverse.
		return ! negated ? False : True;
	}


	/* (non-Javadoc)
	 * @see com.ibm.dltj.decomposition.DecompositionAtom#test(com.ibm.dltj.Gloss, int, int, com.ibm.dltj.decomposition.DecompositionAtom.ExtraInfoAccess)
	 */
	public boolean test(Gloss gloss, int start, int limit, ExtraInfoAccess extraInfo) {
		return ! negated;
	}


	/* (non-Javadoc)
	 * @see com.ibm.dltj.decomposition.DecompositionAtom#toString()
	 */
	@Override
	public String toString() {
		// Prints "true" or "false" and never uses the "~" prefix of other atoms.
		return Boolean.toString(! negated);
	}

	/* (non-Javadoc)
	 * @see com.ibm.dltj.decomposition.DecompositionAtom#perSurfaceForm()
	 */
	@Override
	public boolean perSurfaceForm() {
		return true;
	}

}
