package com.ibm.dltj.fst;

import com.ibm.dltj.Gloss;
import com.ibm.dltj.GlossCollection;

/**
 * A GlossCollectionShared is one which keeps an eye on how many times
 * it has been used in the dictionary, and remembers its index.
 */
class GlossCollectionShared extends GlossCollection {
    /**
     * Neither field is part of the Java serialized form. _index is the handler slot that holds
     * this collection.
     */
    private transient int _index;
    /**
     * The count starts at one for the creator.
     */
    private transient int _refCount = 1;
    
    
    public static String getCopyright() { 
        return "\n\n(C) Copyright Example Holdings 2003, 2008.\n\n"; 
    }
    
    
    /**
     * Initialize a gloss collection with the contents of the base
     */
    GlossCollectionShared(GlossCollection base) {
        super(base);
    }
    
    GlossCollectionShared(Gloss parent) {
        super(parent);
    }
    
    void incRefCount() {
        _refCount++;
    }
    /**
     * Decrement refCount.
     */
    void decRefCount() {
        _refCount--;
        // Checked only when assertions are enabled.
        assert(_refCount >=0);
    }
    
    boolean isSingleRef() {
        return _refCount==1;
    }
    int getIndex() {
        return _index;
    }
    void setIndex(int i) {
        _index=i;
    }
    int getRefCount() {
        return _refCount;
    }
}
