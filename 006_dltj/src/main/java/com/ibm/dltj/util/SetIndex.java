/*
 * Interns bit sets so that each distinct set is held once and addressed by an int handle. sets
 * holds the instances by position, and map gives the position back for an equal set. A handle is
 * the position plus EMPTYSET, so the empty set made at position 0 has handle -1. Each set-changing
 * operation clones the stored operand, changes the clone and interns the result through findOrAdd,
 * leaving stored sets untouched, while save and load write and read the whole table.
 */
package com.ibm.dltj.util;

import com.ibm.dltj.DLTException;
import com.ibm.dltj.netgeneric.PayloadManipulator;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;
import java.util.ArrayList;
import java.util.BitSet;
import java.util.HashMap;

public class SetIndex implements PayloadManipulator
{
    public SetIndex()
    {
        super();
        BitSet set = new BitSet();
        sets.add(set);
        map.put(set, Integer.valueOf(0));
    }

    public void clear() {
        // Keeps the empty set at position 0 so that handle -1 stays valid after clearing.
        BitSet set = sets.get(0);
        sets.clear();
        map.clear();
        sets.add(set);
        map.put(set, Integer.valueOf(0));
    }

    ArrayList<BitSet> sets = new ArrayList<BitSet>();
    HashMap<BitSet, Integer> map = new HashMap<BitSet, Integer>();
    public static int EMPTYSET = -1;
    
    private final int addNewSet(BitSet set)
    {
        // Unlike findOrAdd, this appends without a lookup; the assertion guards against a second
        // equal copy, which would leave map pointing at only one of them.
        assert map.get(set) == null;
        sets.add(set);
        Integer v = Integer.valueOf(sets.size() - 1);
        map.put(set, v);
        return v + EMPTYSET;
    }
    
    
    private final int findOrAdd(BitSet set)
    {
        Integer v = map.get(set);
        if (v == null) {
            sets.add(set);
            v = Integer.valueOf(sets.size() - 1);
            map.put(set, v);
        }
        // A set appended at position 3 returns handle 2.
        return v + EMPTYSET;        
    }
        
    public int add(int setidx, int entry)
    {
        // Adding entry 5 to handle -1 clones the empty set, sets bit 5 and returns the handle of
        // {5}, whether that set is new or already held.
        BitSet set = (BitSet)sets.get(setidx - EMPTYSET).clone();
        set.set(entry);
        return findOrAdd(set);
    }
    
    public int remove(int setidx, int entry)
    {
        BitSet set = (BitSet)sets.get(setidx - EMPTYSET).clone();
        set.clear(entry);
        return findOrAdd(set);
    }
    
    public boolean contains(int setidx, int entry)
    {
        BitSet set = sets.get(setidx - EMPTYSET);
        return set.get(entry);
    }
    
    public BitSet getSet(int setidx)
    {
        // Returns the stored instance, which is also a key in map; changing it would break later
        // lookups for equal sets.
        return sets.get(setidx - EMPTYSET);
    }
    
    @Override
    public int mergeInternal(int si1, int si2)
    {
        BitSet set = (BitSet)sets.get(si1 - EMPTYSET).clone();
        BitSet set2 = sets.get(si2 - EMPTYSET);
        set.or(set2);
        return findOrAdd(set);        
    }

    public int merge(int si1, BitSet set2)
    {
        BitSet set = (BitSet)sets.get(si1 - EMPTYSET).clone();
        set.or(set2);
        return findOrAdd(set);        
    }

    @Override
    public int intersectInternal(int si1, int si2)
    {
        BitSet set = (BitSet)sets.get(si1 - EMPTYSET).clone();
        BitSet set2 = sets.get(si2 - EMPTYSET);
        set.and(set2);
        return findOrAdd(set);        
    }

     public int intersect(int si1, BitSet set2)
    {
        BitSet set = (BitSet)sets.get(si1 - EMPTYSET).clone();
        set.and(set2);
        return findOrAdd(set);        
    } 
    
    public int subtract(int si1, BitSet set2)
    {
        BitSet set = (BitSet)sets.get(si1 - EMPTYSET).clone();
        set.andNot(set2);
        return findOrAdd(set);        
    }
    
    @Override
    public int subtractInternal(int si1, int si2)
        {
            BitSet set = (BitSet)sets.get(si1 - EMPTYSET).clone();
            BitSet set2 = sets.get(si2 - EMPTYSET);
            set.andNot(set2);
            return findOrAdd(set);        
        }

    public long save(DataOutput s)
           throws IOException
    {
    	// Writes the set count, then for each set its BitSet.size() in bits followed by size/32
    	// ints, where bit i of a word holds element wi+i. A set {0, 33} of size 64 writes 64, 1,
    	// 2, and four bytes are counted per int.
    	s.writeInt(sets.size());
    	int bytes = 4;
        for (BitSet set : sets) {
        	s.writeInt(set.size());
        	bytes+=4;
        	for (int wi=0; wi < set.size(); wi+=32) {
        		int b = 1;
        		int sum = 0;
        		for (int i=0; i<32; i++) {
        			if (set.get(wi+i)) sum |= b;
        			b <<= 1;
        		}
        		s.writeInt(sum);
        		bytes += 4;
        	}
        }
        return bytes;
    }
    
    /**
     * Sets not already held are appended in file order after those held, and each word is unpacked lowest
     * bit first, mirroring save.
     */
    public void load(DataInput s)
    	throws IOException
    {
    	int sz = s.readInt();
    	sets.ensureCapacity(sz);
    	for (int sn=0; sn<sz; sn++) {
            int ss = s.readInt();
            BitSet set = new BitSet(ss);
        	for (int wi=0; wi < ss; wi+=32) {
        		int b = 1;
        		int sum = s.readInt();
        		for (int i=0; i<32; i++) {
        			if ((sum & b) != 0) set.set(wi+i);
        			b <<= 1;
        		}
        	}
        	// Position 0 always holds the empty set, so loading into a new or cleared index
        	// reproduces the saved handles.
        	findOrAdd(set);
        }    	
    }
    
	@Override
	public void dereference(int val) {
	}

	@Override
	public Object getObject(int val) throws DLTException {
		return getSet(val);
	}
	
	@Override
	public int intersect(int exVal, Object newObject) throws DLTException {
		// newObject must be a BitSet; anything else fails the cast with ClassCastException.
		return intersect(exVal, (BitSet) newObject);
	}

	@Override
	public int merge(int exVal, Object newObject) throws DLTException {
		return merge(exVal, (BitSet) newObject);
	}

	@Override
	public int reference(int val) {
		// Handles are not counted: reference returns the handle as is and dereference does
		// nothing, so interned sets stay until clear.
		return val;
	}

	@Override
	public int subtract(int exVal, Object newObject) throws DLTException {
		return subtract(exVal, (BitSet) newObject);
	}

}
