package com.ibm.dltj.util;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;
import java.util.ArrayList;
import java.util.BitSet;
import java.util.HashMap;
import java.util.Iterator;

/**
 * The SetIndex class defines a fast mechanism to represent and manipulate
 * integer sets.
 */
public class SetIndex {
    
    static String getCopyright() {
        return "\n\n(C) Copyright Sample Software Ltd. 2003, 2008.\n\n"; 
    }    
    
    /**
     * Underlying representation of the integer sets.
     */
    ArrayList sets = new ArrayList();
    
    /**
     * Mapping of the actual set (i.e., BitSet objects) to an index.
     */
    HashMap map = new HashMap();

    /**
     * Empty sets are set codes in the external world; this constant
     * helps with the translation (indexing into 'sets'...)
     */
    public static int EMPTYSET = -1;
    
    /**
     * Constructs a SetIndex object.
     */
    public SetIndex() {
        BitSet set = new BitSet();
        sets.add(set);
        map.put(set,new Integer(0));
    }
    
    /**
     * Clears a SetIndex object.
     */
    public void clear() {
        // leaves the original there...
        BitSet set = (BitSet) sets.get(0);
        sets.clear();
        map.clear();
        sets.add(set);
        map.put(set,new Integer(0));
    }
    
    /**
     * Add a new set to the list of sets, without regard to whether
     * the set already exists.
     * @param set Set to be added.
     * @return Index of the just-added set.
     */
    private final int addNewSet(BitSet set) {
        assert (map.get(set) == null) ;
        sets.add(set);
        Integer integer = new Integer(sets.size()-1);
        map.put(set,integer);
        return integer.intValue()+EMPTYSET;
    }
    
    /**
     * Finds the index of a set, or adds the set if it doesn't exist.
     *
     * @param set BitSet to search for.
     *
     * @return Itegert which can be used to access the given set.
     */
    private final int findOrAdd(BitSet set) {
        Integer integer = (Integer) map.get(set);
        if (integer == null) {
            sets.add(set);
            integer = new Integer(sets.size()-1);
            map.put(set,integer);
        }
        return integer.intValue()+EMPTYSET;
    }
    
    /**
     * Add the element to the set, and return the new implied identified.
     * @param set_id ID of set to add element to.
     * @param element ID of element to add to set.
     * @return ID of set after manipulation.
     */
    public int add(int set_id, int element) {
        BitSet set = (BitSet) ((BitSet) sets.get(set_id-EMPTYSET)).clone();
        set.set(element);
        return findOrAdd(set);
    }
    
    /**
     * Remove the element from the set, and return the new identifier.
     * @param set_id ID of set to add element to.
     * @param element ID of element to remove from the set.
     * @return ID of set after manipulation.
     */
    public int remove(int set_id, int element) {
        BitSet set = (BitSet) ((BitSet) sets.get(set_id-EMPTYSET)).clone();
        set.clear(element);
        return findOrAdd(set);
    }
    
    /**
     * Merge the element from the set, and return the new identifier.
     * @param set_1_id ID of first set to perform merge on.
     * @param set_2_id ID of second set to perform merge on.
     * @return ID of set after manipulation.
     */
    public int merge(int set_1_id, int set_2_id) {
        BitSet set = (BitSet) ((BitSet) sets.get(set_1_id-EMPTYSET)).clone();
        set.or((BitSet) sets.get(set_2_id-EMPTYSET));
        return findOrAdd(set);
    }
    
    /**
     * Does this set contain this element?
     * @param set_id ID of set to query.
     * @param element ID of element to query.
     * @return 'true' if element is in the set; 'false' otherwise.
     */
    public boolean contains(int set_id, int element) {
        return ((BitSet) sets.get(set_id-EMPTYSET)).get(element);
    }
    
    /**
     * Serialize the SetIndex object to a DataOutput object.
     *
     * @param dout DataOutput object to send data to.
     * @return Number of bytes written.
     */
    public long save(DataOutput dout) throws IOException {
        dout.writeInt(sets.size());
        int acc = 4;
        for (Iterator i = sets.iterator() ; i.hasNext() ; ) {
            BitSet set = (BitSet) i.next();
            dout.writeInt(set.size());
            acc += 4;
            // bits are packed 32 to an int, lowest bit first
            for (int j = 0 ; j < set.size() ; j+= 32) {
                int mask = 1;
                int v=0;
                for (int k = 0 ; k < 32 ; k++, mask = mask<<1) {
                    if (set.get(j+k)) {
                        v = v | mask;
                    }
                }
                dout.writeInt(v);
                acc+=4;
            }
        }
        return acc;
    }
    
    /**
     * Deserialize sets from a DataInput object and add them to this index.
     *
     * @param din DataInput object to pull data from.
     */
    public void load(DataInput din) throws IOException {
        int sets_len = din.readInt();
        if (sets_len < 0) {
            throw new IOException("Invalid set count: " + sets_len);
        }
        sets.ensureCapacity(sets_len);  
        for (int i = 0 ; i < sets_len ; i++) {
            // for each index, update from DataInput
            int set_len = (int) din.readInt();
            if (set_len < 0) {
                throw new IOException("Invalid set length: " + set_len);
            }
            BitSet set = new BitSet(set_len);
            for (int j = 0 ; j < set_len ; j+= 32) {
                int mask = 1;
                int v = din.readInt();
                for (int k = 0 ; k < 32 ; k++, mask=mask<<1) {
                    if ((v & mask) != 0) {
                        set.set(j+k);
                    }
                }

            }
            // place it in the set table...
            findOrAdd(set);
        }
    }
}
