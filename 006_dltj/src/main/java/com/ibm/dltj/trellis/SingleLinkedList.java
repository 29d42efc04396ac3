package com.ibm.dltj.trellis;

import com.ibm.dltj.GlossCollection;

import java.util.Arrays;

/**
 * A linked list of values. The values are integer offsets and the linking is maintained entirely inside the internal 
 * arrays.
 * 
 * <p>The {@link SingleLinkedList} holds the links (pointers) from one chain segment to another in order to form the 
 * contiguous chains.</p>
 * 
 */
class SingleLinkedList {

    /** An empty "zero-length" integer array. */
    protected final static int[] EMPTY_INT_ARRAY = new int[0];
    /** An empty object array. */
    protected final static Object[] EMPTY_OBJECT_ARRAY = new Object[0];
    /** An empty gloss collection array. */
    protected final static GlossCollection[] EMPTY_GLOSS_COLLECTION_ARRAY = new GlossCollection[0];

    /** A segment block is used to grow array lengths to keep from growing the array for every entry. */
    private final static int SEGMENT_SIZE = 128;
	
    /** Arrays at least this long are released on clear instead of being zeroed. */
    private final static int CEIL_SIZE = 1024;
	
	/**
	 * First linked position of every chain, indexed by the base position.
	 */
	private int[] head;
	/**
	 * Last linked position of every chain, indexed by the base position.
	 */
	private int[] tail;
	/**
	 * Link from each position to the next position in its chain.
	 */
    private int[] next;
	
	/** How many entries are in this chain. */
    protected int size;
	
	/**
	 * Construct a new instance of {@link SingleLinkedList}.
	 */
	public SingleLinkedList() {
		this.head = EMPTY_INT_ARRAY;
		this.tail = EMPTY_INT_ARRAY;
		this.next = EMPTY_INT_ARRAY;
		// Position 0 is never handed out, because 0 means "no link" in head, tail and next.
		// Counting therefore starts at 1.
		this.size = 1;
	}
	
	/**
	 * Return the head of the chain.
	 * 
	 * @return an offset to the phrase head.
	 */
	public final int head() {		
        // Always 1, since position 0 is reserved as the "no link" marker.
        return 1;
	}
	
    /**
     * Return the tail of the chain.
     * 
     * @return an offset to the phrase tail
     */
    public final int tail() {		
        return size;
    }

	/**
	 * Return the first linked position of the chain at the given base position.
	 * 
	 * @param index the base position
	 * @return the first linked position, or 0 if there is none.
	 */
	public final int head(int index) {		
		// A base position beyond the array reads as 0 (no chain) instead of throwing.
		return index < head.length ?  head[index] : 0;
	}
	
    /**
     * Return the last linked position of the chain at the given base position.
     * 
     * @param index the base position
     * @return the last linked position, or 0 if there is none.
     */
    public final int tail(int index) {      
        return index < tail.length ?  tail[index] : 0;
    }

    /**
	 * Return the position following the given position in its chain.
	 * 
	 * @param index the position
	 * @return the next position, or 0 if there is none.
	 */
	public final int next(int index) {		
		// Bounded by size, not by next.length, so positions at or past size read as 0.
		return index < size ?  next[index] : 0;
	}

	/**
	 * Return the current size of this chain linked list.
	 * @return the number of entries in this chain.
	 */
	public final int size() {		
		return size;
	}

	/**
	 * Reset the entire linked list.
	 * @param length the number of head and tail entries to reset
	 */
    public void clear(int length) {
        assert head.length == tail.length;

        // Arrays under 1024 are zeroed only up to length and kept. Larger ones are released and
        // regrow on the next ensureIndex.
        if (head.length < CEIL_SIZE) {
            Arrays.fill(head, 0, Math.min(head.length, length), 0);
            Arrays.fill(tail, 0, Math.min(tail.length, length), 0);
        } else {
            head = EMPTY_INT_ARRAY;
            tail = EMPTY_INT_ARRAY;
        }

        if (next.length < CEIL_SIZE) {
            // Only the first size entries are zeroed, so size must still hold its old value here.
            Arrays.fill(next, 0, Math.min(next.length, size), 0);
        } else {
            shrink();
        }

        // Reset after the fill above, which depends on the previous size.
        size = 1;
    }
	
    /**
     * The {@link SingleLinkedList} should only be allowed to grow in increments of {@value #SEGMENT_SIZE}.
     * 
     * @param index
     */
    final void ensureIndex(int index) {
        if (index >= head.length) {
            // Rounds up to the next multiple of 128 strictly above index. For example, 127 gives
            // 128 and 130 gives 256.
            int capacity = ((index / SEGMENT_SIZE) + 1) * SEGMENT_SIZE;
            this.head = Arrays.copyOf(head, capacity);
            this.tail = Arrays.copyOf(tail, capacity);
        }
    }

    /**
	 * The {@link SingleLinkedList} should only be allowed to grow in increments of {@value #SEGMENT_SIZE}.
	 * 
	 * @param capacity
	 */
	final void ensureCapacity(int capacity) {
		// A capacity equal to the length also grows. For example, 128 with length 128 gives 256.
		if (capacity >= next.length)
			grow(((capacity / SEGMENT_SIZE) + 1) * SEGMENT_SIZE);
	}
	
	protected void grow(int capacity) {
		this.next = Arrays.copyOf(next, capacity);
	}
	
	protected void shrink() {
		this.next = EMPTY_INT_ARRAY;
	}
	
	/**
	 * Chain a new {@code pivot} to this {@code index} position.
	 * 
	 * @param index		the base position
	 * @param pivot	the new linked position
	 */
	public final void chainUp(int index, int pivot) {
        assert index >= 0;
        assert pivot != 0;

        // Only head and tail are grown here. Before linking a second pivot, next must already
        // cover tail[index] through ensureCapacity, or the write below throws.
        ensureIndex(index);
        
        // A head of 0 means the chain is empty, which is why pivot may never be 0. The first pivot
        // becomes both head and tail; later pivots are appended through next of the current tail.
        if (head[index] == 0)
		    head[index] = pivot;
		else
			next[tail[index]] = pivot;
		tail[index] = pivot;
	}
}
