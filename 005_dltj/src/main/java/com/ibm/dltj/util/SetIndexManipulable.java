package com.ibm.dltj.util;

import com.ibm.dltj.DLTException;
import com.ibm.dltj.netgeneric.Initializer;
import com.ibm.dltj.netgeneric.PayloadManipulator;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;
import java.util.ArrayList;
import java.util.BitSet;
import java.util.HashMap;

/**
 * A set index is a double hashed bitset index.  Every set of bits is 
 * mapped to a unique integer. Then all arithmetic is done on sets.
 * <p>
 * Sets of bitset are referred to by integer constants.
 * The following methods are provided:
 * <ul>
 * <li>public void startModify() Anything that needs to be done to modify an index element.
 * <li>public void endModify() Anything that needs to be done after modifying an index element.
 * <li>public int reference(int Index)
 * <li>public void dereference(int Index)
 * <li>public Object getObject(int Index)
 * <li>public int merge(int Index,Object merge_obj)
 * <li>public int intersect(int Index,Object merge_obj)
 * <li>public int subtract(int Index,Object merge_obj)
 * </ul>
 * <p>
 * The index value of the empty set is  public static int EMPTYSET = -1;
 * Every instance of SetIndexManipulable has at least one index set: the EMPTYSET value.
 */
public class SetIndexManipulable implements Initializer,PayloadManipulator
{
    /** The set of index values, one IndexBitSet per entry. Entries whose
     * set is null are free for reuse. */
    final ArrayList<IndexBitSet> sets = new ArrayList<IndexBitSet>() ;

    /** Result of doing a map.get on a BitSet. The destination IndexBitSet is
     * unique (otherwise it would return one of the other IndexBitSets). */
    final HashMap<BitSet,IndexBitSet> map = new HashMap<BitSet,IndexBitSet>() ;

    /** Positions of currently available free IndexBitSet structures. */
    BoundedIntHeap free_heap = null ;
    int free_count = 0 ;
    static final int FREE_HEAP_SIZE = 100 ;

    public static int EMPTYSET = -1;

    static String getCopyright() {
            return "\n\n(C) Copyright Example Vendor 2003, 2012." + "\n\n" ;
    }

    /** Default constructor. */
    public SetIndexManipulable() {
        addNewSet(new BitSet()).addRef() ;
    }

    public void reset() {
        this.sets.clear();
        this.map.clear();
        this.free_heap = null ;
        this.free_count = 0 ;
        // create an empty set ... 
        this.addNewSet(new BitSet()).addRef() ;
    }

    void ensureModifyStarted() {
        if (this.free_heap == null) {
            this.free_heap = new BoundedIntHeap(FREE_HEAP_SIZE,1) ;
            this.rebuildFreeHeap() ;
        }
    }

    void rebuildFreeHeap() {
        assert this.free_heap.isEmpty() ;
        if (this.free_count == 0) {
            return ;
        }
        int how_many_free = 
                Math.min(this.free_count,FREE_HEAP_SIZE) ;
        for (int g = 0; g < this.sets.size() && how_many_free > 0; ++g) {
            IndexBitSet h = this.sets.get(g) ;
            if (h.set == null) {
                this.free_heap.allocateCell(g) ;
                --how_many_free ;
            }
        }
    }

    final IndexBitSet addNewSet(BitSet newbits) 
    {
        this.ensureModifyStarted() ;
        IndexBitSet h ;
        if (this.free_count == 0) {
            h = new IndexBitSet() ;
        } else {
            if (this.free_heap.isEmpty()) {
                this.rebuildFreeHeap() ;
            }
            int topfreeindex = this.free_heap.getTopKey() ;
            h = this.sets.get(topfreeindex) ;
            this.free_heap.removeTop() ;
            --this.free_count ;
        }
        h.attach(newbits) ;
        return h ;
    }

    /** findOrAdd returns a set index for a putative set of bits. 
     * If the set is already on the list, the index is returned.
     * If not on the list, we add it.
     * @param newbits to be added or retrieved from the list.
     * @return an appropriate set index. */
    private final int findOrAdd(BitSet newbits) 
    {
        IndexBitSet h = this.map.get(newbits) ;
        if (h == null) {
            h = this.addNewSet(newbits) ;
        }
        return h.associated_index+EMPTYSET ;
    }

    /**  Return a set index that is the union of the set at <code>setindex</code> and the
     * bit <code>check_value</code>. The bit Index does not have to be set.*/
    public int add(int setindex, int check_value) 
    {
        BitSet newbits = (BitSet)this.sets.get(setindex-EMPTYSET).set.clone() ;
        newbits.set(check_value) ;
        return this.findOrAdd(newbits) ;
    }

    /**  Return a set index that is the set at <code>setindex</code> without the
     * bit <code>check_value</code>. The bit Index does not have to be set.*/
    public int remove(int setindex, int check_value) 
    {
        BitSet newbits = (BitSet)this.sets.get(setindex-EMPTYSET).set.clone() ;
        newbits.clear(check_value) ;
        return this.findOrAdd(newbits) ;
    }

    /**  Return true if the bit set <code>setindex</code> contains the bit <code>check_value</code>. */
    public boolean contains(int setindex, int check_value) 
    {
        return this.sets.get(setindex-EMPTYSET).set.get(check_value);
    }

    /** Get the BitSet object for this index object. */
    public BitSet getSet(int index) 
    {
        return this.sets.get(index-EMPTYSET).set;
    }

    /** Write the set group to a file. */
    public long save(DataOutput output) throws IOException
    {
        long retsize = 0 ;
        while (this.free_count > 0 && this.sets.get(this.sets.size()-1).set == null) {
            this.sets.remove(this.sets.size()-1) ;
            --this.free_count ;
            this.free_heap = null ;
        }

        output.writeInt(this.sets.size()) ;
        retsize += 4 ;
        output.writeInt(this.free_count) ;
        retsize += 4 ;

        for (int index = 1, setlen = this.sets.size(); index < setlen; ++index) {
            IndexBitSet s = this.sets.get(index) ;
            retsize += s.write(output) ;
        }
        return retsize;
    }

    /** Load the set group from a file. */
    public void load(DataInput input,int max_size) throws IOException
    {
        this.sets.ensureCapacity(max_size) ;
        final int free = input.readInt() ;

        for (int  index = 1; index < max_size; ++index) {
            // Creating an IndexBitSet appends it to sets.
            new IndexBitSet().read(input) ;
        }
        this.free_count = free ;
    }

    public void endModify() 
    {
        this.free_heap = null ;
    }
    
    public void startModify() throws DLTException
    {
        this.ensureModifyStarted() ;
    }

    public int reference( int Index)
    {
        IndexBitSet ibs = this.sets.get(Index-EMPTYSET) ;
        ibs.addRef() ;
        return Index ;
    }

    public void dereference(int Index)
    {
        IndexBitSet ibs = this.sets.get(Index-EMPTYSET) ;
        if (ibs.delRef() == 0) {
            this.ensureModifyStarted() ;
            ibs.detach() ;
        }
    }
    
    public Object getObject(int Index) throws DLTException
    {
        return this.sets.get(Index-EMPTYSET).set;
    }
    
    public int merge(int setindex, BitSet newbits) 
    {
        BitSet resultbits = (BitSet)this.sets.get(setindex-EMPTYSET).set.clone() ;
        resultbits.or(newbits) ;
        return findOrAdd(resultbits) ;
    }

    public int merge(int Index,Object merge_obj) throws DLTException
    {
        if (merge_obj == null) {
            return Index ;
        }
        return merge(Index, (BitSet)merge_obj) ;
    }

    public int mergeInternal(int index1, int index2) 
    {
        BitSet newbits = (BitSet)this.sets.get(index1-EMPTYSET).set.clone() ;
        newbits.or(this.sets.get(index2-EMPTYSET).set);
        return findOrAdd(newbits) ;
    }

    public int intersect(int setindex, BitSet newbits) 
    {
        BitSet resultbits = (BitSet)this.sets.get(setindex-EMPTYSET).set.clone() ;
        resultbits.and(newbits) ;
        return findOrAdd(resultbits) ;
    }

    public int intersect(int Index,Object merge_obj) throws DLTException
    {
        if (merge_obj == null) {
            return -1 ;
        }
        return intersect(Index, (BitSet)merge_obj) ;
    }

    public int intersectInternal(int index1, int index2) 
    {
        BitSet newbits = (BitSet)this.sets.get(index1-EMPTYSET).set.clone() ;
        newbits.and(this.sets.get(index2-EMPTYSET).set);
        return findOrAdd(newbits) ;
    }

    public int subtract(int setindex, BitSet newbits) 
    {
        BitSet resultbits = (BitSet)this.sets.get(setindex-EMPTYSET).set.clone() ;
        resultbits.andNot(newbits) ;
        return findOrAdd(resultbits) ;
    }

    public int subtract(int Index, Object merge_obj) throws DLTException
    {
        if (merge_obj == null) {
            return Index ;
        }
        return subtract(Index, (BitSet)merge_obj) ;
    }
    
    public int subtractInternal(int index1, int index2) 
    {
        BitSet newbits = (BitSet)this.sets.get(index1-EMPTYSET).set.clone() ;
        newbits.andNot(this.sets.get(index2-EMPTYSET).set);
        return findOrAdd(newbits) ;
    }

    /** Get a set index for an object (BitSet) of a long int mask. */
    public int fromIntMask(long mask) 
    {
        return findOrAdd(Utils.bitSetFromLongMask(mask)) ;
    }

    /** Get a set index for an object (BitSet) of an int mask. */
    public int fromIntMask(int mask)
    {
        return findOrAdd(Utils.bitSetFromIntMask(mask)) ;
    }

    public int getHighestRule() {
        int hrule = -1 ;
        for (IndexBitSet s : this.sets) {
            if (s.set != null) {
                hrule = Math.max(hrule,s.set.length()) ;
            }
        }
        return hrule ;
    }

    /** Wraps a BitSet object. */
    class IndexBitSet {
        BitSet set ;
        /** its  index. */
        int associated_index ;
        /** Number of references held on this set. */
        int reference_count = 0 ;

        IndexBitSet() {
            assert SetIndexManipulable.this.free_count == 0 ;
            this.associated_index = SetIndexManipulable.this.sets.size() ;
            SetIndexManipulable.this.sets.add(this);
        }

        void attach(BitSet newbits)
        {
            this.set = newbits ;
            assert SetIndexManipulable.this.map.get(this.set) == null ;
            SetIndexManipulable.this.map.put(this.set,this);
        }

        private void detach() 
        {
            SetIndexManipulable.this.map.remove(this.set) ;
            this.set = null ;
            ++SetIndexManipulable.this.free_count ;

            if (!SetIndexManipulable.this.free_heap.isFull()) {
                SetIndexManipulable.this.free_heap.allocateCell(this.associated_index) ;
            }
        }

        int addRef() 
        {
            assert this.set != null ;
            return ++this.reference_count ;
        }

        int delRef() 
        {
            return --this.reference_count ;
        }

        int write(DataOutput output) throws IOException {
            if (this.set == null) {
                output.writeInt(-1) ;
                return 4 ;
            }
            long retsize = 0 ;
            output.writeInt(this.set.size()) ;
            retsize += 4 ;
            output.writeInt(this.reference_count) ;
            retsize += 4 ;
            // pack 32 bits into each written int
            for (int indexlow = 0; indexlow < this.set.size(); indexlow += 32) {
                int gvalue = 1;
                int pack = 0;
                for (int offset = 0; offset < 32; ++offset) {
                    if (this.set.get(indexlow+offset)) {
                        pack |= gvalue;
                    }
                    gvalue <<= 1;
                }
                output.writeInt(pack);
                retsize += 4 ;
            }
            return (int)retsize ;
        }

        void read(DataInput input) throws IOException 
        {
            final int setsize = input.readInt() ;
            if (setsize == -1) {
                return ;
            }
            this.reference_count = input.readInt() ;

            BitSet newbits = new BitSet(setsize) ;

            // unpack 32 bits from each read int
            for (int indexlow = 0; indexlow < setsize; indexlow += 32) {
                int gvalue = 1;
                int pack = input.readInt();
                for (int offset = 0; offset < 32; ++offset) {
                    if ((pack & gvalue) != 0) {
                        newbits.set(indexlow+offset) ;
                    }
                    gvalue <<= 1;
                }
            }
            this.attach(newbits) ;
        }

        /** Print out the bitset for conversion and sanity checking. */
        public String toString() {
            return this.set != null ? this.set.toString() : "n/a" ;
        }
    }
}
