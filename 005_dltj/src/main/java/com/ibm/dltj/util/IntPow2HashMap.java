package com.ibm.dltj.util;

import java.util.Arrays;

/**
 * Super simple open hash map that maps from integers to integers.
 * The special case here is that zero is reserved as the empty key,
 * and cannot be present in the hash table.  This is so that we do
 * not have to maintain a separate set of flags.
 * 
 *
 */
public final class IntPow2HashMap {
	/**
	 * The table grows when count * 11 / 4 exceeds mask, at about 73% full. With 16 pairs (mask
	 * 30), a put made while count is 12 grows the table first.
	 */
	static final int FILL_MULTIPLIER = 11;  // numerator of fill factor (multiplier/4)
	static final int FILL_RSHIFT = 2;  // denominator of fill factor (2**rshift)
	public static final int VALUE_NOT_PRESENT = 0; // special value which means that the value is not present.
	private int [] data;
	private int count;  // number of elements in the table
	private int mask;
	
	static String getCopyright()
	{
		return "\n\n(C) Copyright Example Corp. 2003, 2012.\n\n";
	}
	
	/** Create an empty hash table */
	public IntPow2HashMap()
	{
		this(4);
	}

	/** 
	 * Create an empty hash table which holds 2**stoneBitSize key/value pairs.
	 * @param stoneBitSize   size of the stone (i.e., data) portion of the table
	 */
	public IntPow2HashMap(int stoneBitSize)
	{
		// keys and values are interleaved, so the mask covers
		// twice the number of entries, aligned on even slots
		mask = (1 << (stoneBitSize+1)) - 2;

		// we pad the data array by one word so that the value of the last
		// key slot fits
		data = new int[mask+2];
		count = 0;
	}

	/** empty out the the table */
	public void clear()
	{
		count = 0;
		Arrays.fill(data, 0);
	}

	/**
	 * Get a value for a static hash table.
	 * 
	 * @param i                 Key
	 * @return                  Value
	 */
	public int get(int i)
	{
		assert(i != VALUE_NOT_PRESENT);   // if we try to access the non-present value, this throws the exception
		int [] staticData = data;
		int mask_local = mask;
		// Keys sit on even slots with their value in the next slot. The low bits of the key pick
		// the start slot, and probing moves two slots at a time, wrapping through the mask.
		// Negative keys still give a non-negative index.
		int idx = (i << 1) & mask_local;
		while (true)
		{
			if (staticData[idx] == i)
				return staticData[idx+1];
			// An empty key slot ends the probe, which is why 0 cannot be a key.
			if (staticData[idx] == 0)
				return VALUE_NOT_PRESENT;
			idx =  (idx + 2) & mask_local;
		}
	}
	
	public boolean isEmpty() { return count == 0; }

	private void grow()
	{
		int newmask = (mask*2)+2;
		int oldmask = mask;
		int [] newgrain = new int[newmask+2];
		int [] grain = data;
		// count restarts at zero because putValue counts every pair as it is reinserted. The mask
		// doubles plus two: 30 becomes 62, so 16 pairs become 32.
		count = 0;
		for (int i = 0; i <= oldmask; i+=2)
		{
			if (grain[i] != 0)
				putValue(newgrain, newmask, grain[i], grain[i+1]);
		}

		// reset the mask and the grain

		mask = newmask;
		data = newgrain;
	}

	/**
	 * Insert a new value into the map.  Returns the previously stored
	 * value if the key was previously in the map.
	 */
	public int put(int key, int val)
	{
		assert(val != VALUE_NOT_PRESENT);  // if we try to put the non-present value, this throws the exception
		assert(key != VALUE_NOT_PRESENT);  // the key cannot be the non-present value
		if ((count*FILL_MULTIPLIER)>>FILL_RSHIFT > mask)
			grow();
		return putValue(data, mask, key, val);
	}

	private int putValue(int [] grain, int mask_local, int key, int value)
	{
		int idx = (key << 1) & mask_local;
		while (true)
		{
			if (grain[idx] == 0)
				break;
			if (grain[idx] == key) {
				int ov = grain[idx+1];
				grain[idx+1] = value;
				return ov;
			}
			idx = (idx + 2) & mask_local;
		}
		count++;
		grain[idx] = key;
		grain[idx+1] = value;
		// A new key returns 0, the same as VALUE_NOT_PRESENT, so a return of 0 means the key was
		// new.
		return 0;
	}

	public int remove(int key)
	{
		int [] grain = data;
		int mask_local = mask;
		int idx = (key << 1) & mask_local ;
		while (true)
		{
			if (grain[idx] == key)
				break;
			if (grain[idx] == 0)
				return VALUE_NOT_PRESENT;
			idx = (idx + 2) & mask_local;
		}
		--count;
		grain[idx] = 0;
		int v = grain[idx+1];
		// reinsert the rest of the probe chain so that no key is cut off by the empty slot
		int j = (idx + 2) & mask_local;
		while (grain[j] != 0)
		{
			int k = grain[j];
			int kv = grain[j+1];
			grain[j] = 0;
			--count;
			putValue(grain, mask_local, k, kv);
			j = (j + 2) & mask_local;
		}
		return v;
	}

	public int size() { return count; }
}
