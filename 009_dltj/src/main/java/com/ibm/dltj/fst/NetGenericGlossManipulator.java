/*
 * Routes integer values at the indices named in a BitSet to a GlossCollectionHandler, which counts
 * references to gloss collections, merges them and resolves them. Values at other indices are
 * passed through or rejected.
 */
package com.ibm.dltj.fst;

import com.ibm.dltj.DLTException;
import com.ibm.dltj.Messages;

import java.util.BitSet;

/**
 * Integer value manipulator that treats selected indices as gloss collection
 * references.
 */
public class NetGenericGlossManipulator implements
		NetGeneric.IntegerValueManipulator {
	public static final String COPYRIGHT = "\n\n(C) Copyright Acme Widgets 2003, 2008.\n\n";

	final GlossCollectionHandler glosses;

	/**
	 * Indices whose values are gloss collection indices.
	 */
	final BitSet gloss_index_set;

	NetGenericGlossManipulator(GlossCollectionHandler gloss,
			BitSet indices) {
		glosses = gloss;
		// Without a BitSet, only index 3 is a gloss index. A given BitSet is kept by reference, so
		// later changes to it alter this manipulator.
		if (indices == null) {
			gloss_index_set = new BitSet();
			gloss_index_set.set(0x3); // default glosses.
		} else {
			gloss_index_set = indices;
		}
	}

	public void dereferenceIntegerValue(int index, int value) {
		if (gloss_index_set.get(index))
			glosses.processRemove(value);
	}

	public int referenceIntegerValue(int index, int value) {
		if (gloss_index_set.get(index))
			glosses.processNewReference(value);
		return value;
	}

	public int integerValueMergeInternal(int index, int val1, int val2)
			throws DLTException {
		// -1 marks an absent value, so val1=-1, val2=5 gives 5 and val1=4, val2=-1 gives 4. Two
		// differing real values can only be merged at a gloss index.
		if (val1 == -1
				|| val1 == val2)
			return val2;
		if (val2 == -1)
			return val1;
		if (gloss_index_set.get(index))
			return glosses.processMergeCollections(val1, val2);
		throw new DLTException(Messages.getString("invalid.index"));
	}

	public Object getObject(int index, int value) throws DLTException {
		if (gloss_index_set.get(index))
			return glosses.getGlossByIdx(value);
		throw new DLTException(Messages.getString("invalid.index"));
	}

	@SuppressWarnings("boxing")
	public int integerValueMerge(int index, int oldval, Object obj)
			throws DLTException {
		if (obj == null)
			return oldval;
		if (gloss_index_set.get(index))
			return glosses.processAppendCollection(oldval, obj);
		// At a non-gloss index, only an Integer equal to oldval is accepted, or any Integer when
		// oldval is -1; everything else throws.
		if (obj.getClass() == Integer.class) {
			int newval = (Integer) obj;
			if (oldval == -1
					|| oldval == newval)
				return newval;
		}

		throw new DLTException(Messages.getString("invalid.index"));
	}

	public String getName(int index) {
		if (gloss_index_set.get(index))
			return "gloss" + index + ':';
		else
			return "i" + index + ':';
	}

}
