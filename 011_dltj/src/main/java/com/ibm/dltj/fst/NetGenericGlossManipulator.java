package com.ibm.dltj.fst;

import com.ibm.dltj.DLTException;

import java.util.BitSet;

/** An implementation of IntegerValueManipulator that understands reference
 *  counting for values as indices into a gloss handling system, but
 *  otherwise does not support complex operations.
 */
public class NetGenericGlossManipulator implements NetGeneric.IntegerValueManipulator
{
    /** Our copyright marker. */
    public static final String COPYRIGHT =
        "\n\n(C) Copyright Acme Lexica 2003, 2008.\n\n";

    /**
     * Values at gloss indices are references into this handler and get counted through it.
     */
    final GlossCollectionHandler glosses;
    
    /**
     * The passed set is stored as given, not copied, so later changes to it alter which indices
     * count as glosses.
     */
    final BitSet gloss_index_set;
    
    /** Allocate a new value manipulator instance, using the passed bitset, or
     *  one with only index 3 set if none is passed, to indicate which indices
     *  are to be treated as specifying glosses cached by the handler object. 
     */
    NetGenericGlossManipulator(GlossCollectionHandler gch, BitSet bits) {
        glosses = gch;
        if (bits == null) {
            gloss_index_set = new BitSet();
            gloss_index_set.set(3);
        } else
            gloss_index_set = bits; 
    }
    
    /**
     * Values at non-gloss indices are ignored when dereferenced.
     */
    public void dereferenceIntegerValue(int index, int value) {
        if (gloss_index_set.get(index))
            glosses.processRemove(value);
    }
    
    public int referenceIntegerValue(int index, int value) {
        // The value is returned unchanged; only its reference count is affected.
        if (gloss_index_set.get(index))
            glosses.processNewReference(value);
        return value;
    }
    
    public int integerValueMergeInternal(int index, int c0, int c1) throws DLTException {
        // -1 means no value. When one value is absent, or both are equal, the other is kept
        // without merging. Otherwise two distinct values at a non-gloss index cannot be
        // combined and cause an exception.
        if (c0 == -1 || c0 == c1)
            return c1;
        if (c1 == -1)
            return c0;
        if (gloss_index_set.get(index))
            c1 = glosses.processMergeCollections(c0, c1);
        else
            throw new UnsupportedOperationException();
        return c1;
    }

    public Object getObject(int index, int value) throws DLTException {
        if (gloss_index_set.get(index))
            return glosses.getGlossByIdx(value);
        throw new UnsupportedOperationException();
    }
    
    public int integerValueMerge(int index, int c0, Object obj) throws DLTException {
        // At a gloss index the object is appended even when c0 is -1. Elsewhere only an Integer is
        // accepted, and only if c0 is absent or equal to it.
        if (gloss_index_set.get(index))
            return  glosses.processAppendCollection(c0, obj);
        else if (obj instanceof Integer) {
            int c1 = ((Integer) obj).intValue();
            if (c0 == -1 || c0 == c1)
                return c1;
        }
        throw new UnsupportedOperationException();
    }
}
