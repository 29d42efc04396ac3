package com.ibm.dltj.util;

import java.util.AbstractList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.ListIterator;
import java.util.RandomAccess;

/**
 * A simple unboxed array of ints.
 *
 */
public class IntArray implements Cloneable {

	/**
	 * Capacity grows by MULTIPLIER / DIVISOR, so 16 slots become 32.
	 */
	static final int MULTIPLIER = 2;
	static final int DIVISOR = 1;

	private int[] data;
	private int size; // also known as count

	static String copyright()
	{
		return "\n\n(C) Copyright Example Corp. 2003, 2012.\n\n";
	}

	/**
	 * Create a new array with some initial capacity.
	 * @param capacity
	 */
	public IntArray(int capacity) {
		data = new int[capacity];
		size = 0;
	}

	/**
	 * Create a new array with an internal array of 16 elements.
	 */
	public IntArray() {
		this(16);
	}

	/**
	 * Wraps arr directly without copying, so writes show through to the caller's array until a
	 * growth replaces it. arrSize must not exceed arr.length.
	 */
	public IntArray(int[] arr, int arrSize) {
		data = arr;
		size = arrSize;
	}

	/**
	 * Grows only when idx is past the last slot, to the larger of idx + 1 and twice the length.
	 * With 16 slots, idx 16 gives 32 and idx 40 gives 41, and a zero-capacity array still grows.
	 */
	private void growToFit(int idx) {
		if (idx >= data.length) {
			// should be standard growth expression
			int newsize = Math.max(idx + 1, data.length*MULTIPLIER / DIVISOR);
			int[] newarray = new int[newsize];
			System.arraycopy(data, 0, newarray, 0, data.length);
			data = newarray;
		}
	}

	/** Add an integer to the end of the array */
	public final void add(int val) {
		growToFit(size);
		data[size++] = val;
	}

	
	
	/**
	 * Create uninitialized space in the data array of size <code>up</code>,
	 * starting at <code>idx</code>
	 *
	 */
	private void insertSection(int idx, int up)
	{
		assert (idx <= size);
		// When the gap fits, the tail shifts right in place, since System.arraycopy handles
		// overlapping ranges. Otherwise a larger array is built with the gap left between the two
		// copied halves. The gap holds old values or zeros, and callers must fill it.
		if (size + up <= data.length)
		{
			// can do a block copy of the whole section without growing
			// first, shift right the rest of the values
			// rest of array gets copied up by up spaces
			System.arraycopy(data, idx, data, idx + up, size - idx);
		} else {
			// need to do a block copy with a growth of the array
			// down the data to just before the index
			// from the index to the end, increase the index

			int[] newarray = new int[Math.max(size + up, data.length*MULTIPLIER / DIVISOR)];
			System.arraycopy(data, 0, newarray, 0, idx);
			System.arraycopy(data, idx, newarray, idx + up, size - idx);
			data = newarray;
		}
		size += up;
	}

	/**
	 * Insert a new element into the array at the index
	 */
	public final void add(int idx, int val) {
		insertSection(idx, 1);
		data[idx] = val;
	}

	public final boolean addAll(Collection<? extends Integer> c) {
		int idx = size;
		// Asks only for the last slot to be written, idx + c.size() - 1. An empty collection asks
		// for idx - 1 and never grows.
		growToFit(idx + c.size() - 1);
		for (Integer v : c) {
			data[idx++] = v;
		}
		size = idx;
		return true;
	}

	public final boolean addAll(int loc, Collection<? extends Integer> c) {
		insertSection(loc, c.size());
		for (Integer v : c) {
			data[loc++] = v;
		}
		return true;
	}

	public final void addAll(int[] arr) {
		int idx = size;
		int len = arr.length;
		growToFit(idx + len);
		System.arraycopy(arr, 0, data, idx, len);
		size += len;
	}

	/**
	 * Append this object array to this object array.
	 */
	public final void addAll(IntArray arr) {
		int idx = size;
		int len = arr.size;
		growToFit(idx + len);
		System.arraycopy(arr.data, 0, data, idx, len);
		size += len;
	}

	/**
	 * Append this object array to this object array.
	 */
	public final void addAll(int idx, IntArray arr) {
		int len = arr.size;
		insertSection(idx, len);
		System.arraycopy(arr.data, 0, data, idx, len);
	}

	/**
	 * Add a set <code>val</code> into this object a set of <code>num</code>
	 * times.
	 *
	 */
	public final void addMultiple(int num, int val) {
		int endIdx = size + num;
		growToFit(endIdx);
		Arrays.fill(data, size, endIdx, val);
		size = endIdx;
	}

	/** Set the length of the array to 0. */
	public final void clear() {
		// Only the count is reset; the capacity and the old values stay.
		size = 0;
	}

	public IntArray clone() {
		// toArray copies only the used elements, so the clone shares no storage and its capacity
		// equals size.
		return new IntArray(toArray(), size);
	}
	
	public final boolean contains(int val) {
		return indexOf(val) > -1;
	}

	public final void ensureCapacity(int minCapacity) {
		growToFit(minCapacity - 1);
	}

	public final int get(int idx) {
		assert (idx < size);
		return data[idx];
	}

	public final int indexOf(int val) {
		for (int i = 0; i < size; i++) {
			if (data[i] == val) {
				return i;
			}
		}
		return -1;
	}

	public final boolean isEmpty() {
		return size == 0;
	}

	public final int lastIndexOf(int val) {
		for (int i = size - 1; i >= 0; i--) {
			if (data[i] == val) {
				return i;
			}
		}
		return -1;
	}

	public final int remove(int idx) {
		assert (idx < size);
		int result = data[idx];
		// rest of array gets copied back to them
		System.arraycopy(data, idx + 1, data, idx, size - idx - 1);
		--size;
		return result;
	}

	// remove elements in [idx1, idx2).   Note that idx2 must not be
	// less than idx1 or the removal will fail
	public final void removeRange(int idx1, int idx2)
	{
		assert (idx1 <= size);
		assert (idx2 <= size);
		assert (idx2 >= idx1);

		
		// Example: with size 5, the range [1, 3) copies elements 3 and 4 down to 1 and 2, leaving
		// size 3.
		System.arraycopy(data, idx2, data, idx1, size-idx2);
		size -= idx2 - idx1;
	}

	public final int set(int idx, int val) {
		assert (idx < size);
        int result = data[idx];
        data[idx] = val;
        return result;
    }

    // set elements in [idx1, idx2)  to val.  note that idx2 must be <= size
	public final void setRange(int idx1, int idx2, int val)
	{
		assert (idx1 <= size);
		assert (idx2 <= size);
		assert (idx2 >= idx1);
		Arrays.fill(data, idx1, idx2, val);
	}
	
    public final int size() {
        return this.size;
    }

    public final int[] toArray() {
        int[] sub = new int[this.size];
        System.arraycopy(data, 0, sub, 0, this.size);
        return sub;
    }

    public final int[] toArray(int[] a) {
        if (a.length < this.size) {
            a = new int[size];
        }
        System.arraycopy(data, 0, a, 0, this.size);
        return a;
    }

	/**
	 * Returns the backing array itself, which may be longer than size. Growth and trimToSize
	 * replace it, so a held reference can go out of date.
	 */
	public final int []getData() { return data; } 
    public final void trimToSize() {
		if (data.length > size) {
			data = toArray();
		}
	}

	public final int hashCode()
	{
		if (this == null)
			return 0;
		// Uses the same formula as List.hashCode over the used elements, so capacity does not
		// affect it and equal arrays hash alike.
		int hashCode = 1;
		for (int i = 0; i < this.size; i++)
			// the multiply-by-31 is supposed to be fast
			hashCode = 31 * hashCode + data[i];
		return hashCode;
	}

	public final boolean equals(Object o)
	{
		if (this == o)
			return true;
		if (o == null)
			return false;
		// Only the exact same class compares equal, and only the first size elements are compared,
		// so capacity differences do not matter.
		if (getClass() != o.getClass())
			return false;
		IntArray arr = (IntArray)o;

		// early bail out when sizes differ
		if (size != arr.size)
			return false;

		for (int i = 0; i < size; ++i)
		{
			if (data[i] != arr.data[i])
				return false;
		}
		return true;
	}

	///////////////////////////
	/// Stack operations on this object
    ///////////////////////////
	/**
	 * Push a value onto the stack
	 */
	public final void push(int v)
	{
		// push and add share the same storage, so the top of the stack is the last element.
		growToFit(size);
		data[size++] = v;
	}

	/**
	 * Pop a value off of the top of the stack
	 */
	public final int pop()
	{
		return data[--size];
	}

	/**
	 * Return the value on the top of the stack without removing it
	 */
	public final int peek()
	{
		return data[size-1];
	}

	/////////
	// Set operations on this object
	/////////

	/***
	 * Remove duplicate values from the array
	 */

	public final void removeDuplicates()
	{
		size = Utils.removeDuplicates(data, 0, size);
	}

	/////////////////////////
	/// Iterator operations
	/////////////////////////

	final class Iter implements ListIterator<Integer>
	{
		/**
		 * pos is the index of the next element. next returns it and advances, add inserts at pos
		 * and moves past it, and remove and set act on the element last returned by next or previous.
		 */
		int pos = 0;
		int last = -1;
		public boolean hasNext() { return pos < size(); }
		public Integer next() { last = pos; return get(pos++); }
		public void remove() { IntArray.this.remove(last); if (last < pos) pos--; last = -1; }
		public void add(Integer v) { IntArray.this.add(pos++, v); last = -1; }
		public boolean hasPrevious() { return pos > 0; }
		public int nextIndex() { return pos; }
		public Integer previous() { last = --pos; return get(pos); }
		public int previousIndex() { return pos-1; }
		public void set(Integer v) { IntArray.this.set(last, v); }
	}

	public final Iter iterator() {
		return new Iter();
	}

	public final Iter listIterator() {
		return new Iter();
	}
	
	
	//////////////////
	// List routines
	//////////////////

	class ListView extends AbstractList<Integer> implements RandomAccess {
		public Integer get(int location) { return IntArray.this.get(location); }

		public int size() { return IntArray.this.size(); }
		
		public void add(int index, Integer element) { IntArray.this.add(index, element); }
		public Integer remove(int index) { return IntArray.this.remove(index); }
		public Integer set(int index, Integer element) { return IntArray.this.set(index, element); }
	}
	
	/**
	 * The view is backed by this array, not a copy, so changes show in both.
	 */
	List<Integer> asList() {
		return new ListView();
	}

	////////////////
	// Object routine
	////////////////

	public String toString() {
		return Arrays.toString(toArray());
	}

	////////////////
	// Set semantics
	////////////////

	/** Remove the elements in the array which are in the supplied list */
	public boolean removeAll(IntArray arr) {
		int oldsize = size;
		int newsize = 0;
		for (int i = 0; i < oldsize; i++) {
			// contains is a linear scan, so this costs size times arr.size(). Kept elements are
			// compacted in order, and true means something was removed.
			if (!arr.contains(data[i])) {
				data[newsize++] = data[i];
			}
		}
		size = newsize;
		return newsize < oldsize;
	}

	/** Remove the elements in the array which are not in the supplied list */
	public boolean retainAll(IntArray arr) {
		int oldsize = size;
		int newsize = 0;
		for (int i = 0; i < oldsize; i++) {
			if (arr.contains(data[i])) {
				data[newsize++] = data[i];
			}
		}
		size = newsize;
		return newsize < oldsize;
	}
}
