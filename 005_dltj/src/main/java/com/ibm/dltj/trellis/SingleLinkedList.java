package com.ibm.dltj.trellis;

import com.ibm.dltj.GlossCollection;
import com.ibm.dltj.util.ArrayResize;

import java.util.Arrays;

/**
 * This class represents a table of linked lists with head and tail pointers. Elements are only ever appended at the
 * tail, so each list flows in insertion order from head to tail.
 *
 * Several fields are protected rather than private in order to allow subclasses to efficiently access the
 * representation of this class.
 */
class SingleLinkedList {

    /** An empty int array. */
    protected final static int[] EMPTY_INT_ARRAY = new int[0];

    /** An empty Object array. */
    protected final static Object[] EMPTY_OBJECT_ARRAY = new Object[0];

    /** An empty GC array. */
    protected final static GlossCollection[] EMPTY_GLOSS_COLLECTION_ARRAY = new GlossCollection[0];

    /**
     * Index tables grow in steps of this many slots.
     */
    private static final int SEGMENT_SIZE = 128;
    /**
     * Tables at or above this length are released on clear instead of being zeroed.
     */
    private static final int CEIL_SIZE = 1024;

    private int[] head = EMPTY_INT_ARRAY;

    private int[] tail = EMPTY_INT_ARRAY;

    private int[] next = EMPTY_INT_ARRAY;

    /**
     * Numbering starts at 1, so 0 can mean an empty list in head and the end of a chain in next.
     */
    protected int size = 1;

    static String getCopyright() {
        return "\n\n(C) Copyright Example Corp. 2003, 2012.\n\n";
    }

    public final int head() {
        // Since we're basically just using an array, no real assumption that
        // we can name the first entry, so this method is always just 1.
        return 1;
    }

    public final int tail() {
        // Since we're basically just using an array, no real assumption that
        // we can name the last entry, so this method returns this list's size.
        return size;
    }

    public final int head(final int index) {
        // An index beyond the table reads as an empty list and does not grow the table.
        return index < head.length ? head[index] : 0;
    }

    public final int tail(final int index) {
        return index < tail.length ? tail[index] : 0;
    }

    public final int next(final int e) {
        return e < size ? next[e] : 0;
    }

    public final int size() {
        return size;
    }

    public void clear(final int index) {
        assert head.length == tail.length;

        // Small tables are reused, zeroing only the first index slots; large ones are dropped to
        // release memory.
        if (head.length < CEIL_SIZE) {
            int length = Math.min(head.length, index);
            Arrays.fill(head, 0, length, 0);
            length = Math.min(tail.length, index);
            Arrays.fill(tail, 0, length, 0);
        } else {
            head = EMPTY_INT_ARRAY;
            tail = EMPTY_INT_ARRAY;
        }

        if (next.length < CEIL_SIZE) {
            // Only the first size slots of next can hold links.
            final int length = Math.min(next.length, size);
            Arrays.fill(next, 0, length, 0);
        } else {
            shrink();
        }

        size = 1;
    }

    final void ensureIndex(final int index) {
        if (index >= head.length) {
            // The length is rounded up to the next multiple of SEGMENT_SIZE; for example, index
            // 130 gives 256.
            final int length = (index / SEGMENT_SIZE + 1) * SEGMENT_SIZE;
            head = (int[]) ArrayResize.resize(head, length);
            tail = (int[]) ArrayResize.resize(tail, length);
        }
    }

    final void ensureCapacity(final int e) {
        if (e >= next.length) {
            // For example, element 128 grows the capacity to 256.
            grow((e / SEGMENT_SIZE + 1) * SEGMENT_SIZE);
        }
    }

    protected void grow(final int capacity) {
        next = (int[]) ArrayResize.resize(next, capacity);
    }

    protected void shrink() {
        next = EMPTY_INT_ARRAY;
    }

    public final void chainUp(final int index, final int e) {
        assert index >= 0;
        assert e != 0;

        ensureIndex(index);
        // The first element at an index becomes its head; later ones are linked after the current
        // tail, which keeps insertion order.
        if (head[index] == 0) {
            head[index] = e;
        } else {
            next[tail[index]] = e;
        }
        tail[index] = e;
    }
}
