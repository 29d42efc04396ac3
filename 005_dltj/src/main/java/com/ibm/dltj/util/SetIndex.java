package com.ibm.dltj.util;

import com.ibm.dltj.DLTException;
import com.ibm.dltj.netgeneric.PayloadManipulator;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;
import java.util.ArrayList;
import java.util.BitSet;
import java.util.HashMap;

/**
 * A set index is a double hashed bit set index.  Every set of bits is 
 * mapped to a unique integer. Then all arithmetic is done on sets.
 * <p>
 * Sets of bitsets are referred to by integer constants.
 * The following methods are provided:
 * <ul>
 * <li>public int reference(int Index) Reference an index set.
 * <li>public void dereference(int Index) Dereference an index set.
 * <li>public Object getObject(int Index) Get the underlying object.
 * <li>public int merge(int Index,Object merge_obj) Make a set combining the object at Index and the merge_obj object.
 * <li>public int intersect(int Index,Object intersect_obj) Make a set with the intersection of the object at Index and the intersect_obj object.
 * <li>public int subtract(int Index,Object subtract_obj) Make a set with the subtraction of the subtract_obj object from the object at Index.
 * </ul>
 * <p>
 * The index value of the empty set is <TT>public static int EMPTYSET = -1;</TT>.
 *<p>
 * Every instance of SetIndex has at least one index set, the EMPTYSET.
 *
 */
public class SetIndex implements PayloadManipulator
{
    /** The sets of values. The empty set is at position zero of the list
     * and is added by the default constructor. */
    ArrayList<BitSet> sets = new ArrayList<BitSet>() ;

    /** Maps each BitSet to its position in <code>sets</code>. */
    HashMap<BitSet,Integer> map = new HashMap<BitSet,Integer>() ;

    public static int EMPTYSET = -1;

    static String getCopyright() {
            return "\n\n(C) Copyright Example Vendor 2003, 2012." + "\n\n" ;
    }

    /** Default constructor. */
    public SetIndex() {
        BitSet empty = new BitSet() ;
        this.sets.add(empty);
        this.map.put(empty,0);
    }

    /** Zap all values in the SetGroup. */
    public void clear() {
        BitSet empty = this.sets.get(0);
        this.sets.clear();
        this.map.clear();
        this.sets.add(empty) ;
        this.map.put(empty,0);
    }

    private final int addNewSet(BitSet newbits) {
        assert this.map.get(newbits) == null ;

        this.sets.add(newbits) ;
        Integer sret = this.sets.size()-1;
        // The returned index is the list position offset by EMPTYSET.
        this.map.put(newbits,sret);
        return sret.intValue()+EMPTYSET ;
    }

    /** findOrAdd returns a set index for a putative set of bits. 
     * If the set is already on the list, the index is returned.
     * If not on the list, we add it.
     * @param newbits to be added or retrieved from the list.
     * @return an appropriate set index. */
    private final int findOrAdd(BitSet newbits) 
    {
        Integer sret = this.map.get(newbits) ;
        if (sret == null) {
            this.sets.add(newbits) ;
            sret = this.sets.size()-1;
            // The returned index is the list position offset by EMPTYSET.
            this.map.put(newbits,sret);
        }
        return sret.intValue()+EMPTYSET ;
    }

    /**  Return a set index that is the union of the set at <code>setindex</code> and the
     * bit <code>check_value</code>. The bit Index does not have to be set.*/
    public int add(int setindex, int check_value) 
    {
        BitSet newbits = (BitSet)this.sets.get(setindex-EMPTYSET).clone() ;
        newbits.set(check_value) ;
        return this.findOrAdd(newbits) ;
    }

    /**  Return a set index that is the set at <code>setindex</code> without the
     * bit <code>check_value</code>. The bit Index does not have to be set.*/
    public int remove(int setindex, int check_value) 
    {
        BitSet newbits = (BitSet)this.sets.get(setindex-EMPTYSET).clone() ;
        newbits.clear(check_value) ;
        return this.findOrAdd(newbits) ;
    }

    /**  Return true if the bit set <code>setindex</code> contains the bit <code>check_value</code>. */
    public boolean contains(int setindex, int check_value) 
    {
        return this.sets.get(setindex-EMPTYSET).get(check_value);
    }

    /** Get the BitSet object for this index object. */
    public BitSet getSet(int index) 
    {
        return this.sets.get(index-EMPTYSET);
    }

    public int mergeInternal(int index1, int index2) 
    {
        BitSet newbits = (BitSet)this.sets.get(index1-EMPTYSET).clone() ;
        newbits.or(this.sets.get(index2-EMPTYSET));
        return findOrAdd(newbits) ;
    }

    public int merge(int setindex, BitSet newbits) 
    {
        BitSet resultbits = (BitSet)this.sets.get(setindex-EMPTYSET).clone() ;
        resultbits.or(newbits) ;
        return findOrAdd(resultbits) ;
    }

    public int intersectInternal(int index1, int index2) 
    {
        BitSet newbits = (BitSet)this.sets.get(index1-EMPTYSET).clone() ;
        newbits.and(this.sets.get(index2-EMPTYSET));
        return findOrAdd(newbits) ;
    }

    public int intersect(int setindex, BitSet newbits) 
    {
        BitSet resultbits = (BitSet)this.sets.get(setindex-EMPTYSET).clone() ;
        resultbits.and(newbits) ;
        return findOrAdd(resultbits) ;
    }

    public int subtract(int setindex, BitSet newbits) 
    {
        BitSet resultbits = (BitSet)this.sets.get(setindex-EMPTYSET).clone() ;
        resultbits.andNot(newbits) ;
        return findOrAdd(resultbits) ;
    }

    public int subtractInternal(int index1, int index2) 
    {
        BitSet newbits = (BitSet)this.sets.get(index1-EMPTYSET).clone() ;
        newbits.andNot(this.sets.get(index2-EMPTYSET));
        return findOrAdd(newbits) ;
    }

    /** Write the set group to a file. */
    public long save(DataOutput output) throws IOException
    {
        long retsize = 0 ;
        final int setlen = this.sets.size() ;

        output.writeInt(setlen) ;
        retsize += 4 ;

        for (BitSet s : this.sets) {
            output.writeInt(s.size()) ;
            retsize += 4 ;
            // pack 32 bits into each written int
            for (int indexlow = 0; indexlow < s.size(); indexlow += 32) {
                int gvalue = 1;
                int pack = 0;
                for (int offset = 0; offset < 32; ++offset) {
                    if (s.get(indexlow+offset)) {
                        pack |= gvalue;
                    }
                    gvalue <<= 1;
                }
                output.writeInt(pack);
                retsize += 4 ;
            }
        }
        return retsize;
    }

    /** Load the set group from a file. */
    public void load(DataInput input) throws IOException
    {
        final int setlen = input.readInt() ;
        // The saved list begins with its own empty set, so start from an empty list.
        this.sets.clear() ;
        this.map.clear() ;
        this.sets.ensureCapacity(setlen) ;
        for (int g = 0; g < setlen; ++g) {
            int setsize = input.readInt() ;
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
            this.addNewSet(newbits) ;
        }
    }

    public void dereference(int Index)
    {
    }
    
    public Object getObject(int Index) throws DLTException
    {
        return this.getSet(Index);
    }
    
    public int intersect(int Index,Object merge_obj) throws DLTException
    {
        return intersect(Index, (BitSet)merge_obj) ;
    }
    
    public int merge(int Index, Object merge_obj) throws DLTException
    {
        return merge(Index, (BitSet)merge_obj) ;
    }
    
    public int reference( int Index)
    {
        return Index ;
    }
    
    public int subtract(int Index, Object merge_obj) throws DLTException
    {
        return subtract(Index, (BitSet)merge_obj) ;
    }
    
}
