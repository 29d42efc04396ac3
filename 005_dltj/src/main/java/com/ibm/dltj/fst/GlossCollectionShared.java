package com.ibm.dltj.fst;

import com.ibm.dltj.Gloss;
import com.ibm.dltj.GlossCollection;
import com.ibm.dltj.Messages;

/**
 * This private object wraps around a <code>GlossCollection</code>
 * object. It has (package) methods to increment and decrement
 * a reference count.
 *
 */
class GlossCollectionShared
extends GlossCollection
{
    private static final long serialVersionUID = 1L;
    /** The idx of this collection in the table of all collections. 
     * Only valid during build. */
    private transient int _index;
    
    /** Number of nodes in the FSA referencing this collection. */
    private transient int _refCount = 0;
    
    public static String getCopyright() {
        return "\n\n(C) Copyright Example Vendor 2003, 2010.\n\n";
    }
    
    /**
     * Constructor from a <code>GlossCollection</code>instance.
     * The data from that instance is copied into this instance.
     * @param collection GlossCollection containing the data 
     * 				to be copied.
     */
    GlossCollectionShared(GlossCollection collection)
    {
        super(collection);
    }
    
    /**
     * Constructor from a <code>Gloss</code> instance.
     * @param gloss gloss containing the data to be copied.
     */
    GlossCollectionShared(Gloss gloss)
    {
        super(gloss);
    }
    
    /** Increment the reference count on this gloss
     */
    void incRefCount() {
        _refCount++;
        // From the first reference on, the collection can no longer change, so its spare capacity
        // is released once, here.
        if (_refCount == 1) {
            trimToSize();   //Optimize for sharing.
        }
    }
    
    /** Decrement the reference count on the gloss collection.
     */
    void decRefCount() {
        _refCount--;
        // This is checked only with assertions enabled; without them a surplus release leaves the
        // count negative.
        assert _refCount >= 0;
    }
    
    /** Returns true if the collection is referenced by only one node. */
    boolean isSingleRef() {
        // When true, the next dereference is the last and removes the collection.
        return (_refCount == 1);
    }

    /** Only valid during build process. Gets the index into the table
     * for this collection. */
    int getIndex() {
        return _index;
    }
    
    /** Only valid during build process. Sets the value of the index 
     * into the table for this collection. */
    void setIndex(int index) {
        _index = index;
    }
    
    /** Gets the number of references to this collection. 
     */
    int getRefCount() {
        return _refCount;
    }
    
    /**
     * Override of <code>GlossCollection</code>
     * method: throws an exception if it attempts to modify this collection
     * after it has been shared.
     */
    @Override
    protected void markModification() {
        // A referenced collection may be used by several nodes and found by content through the
        // handler's map. Changing it would affect every user and those lookups.
        if (_refCount > 0) {
            throw new UnsupportedOperationException(
                    Messages.getString("error.glosscollection.cantmodify"));  //$NON-NLS-1$
        }
        super.markModification();
    }
}
