/*
 * Stores weighted transitions between states as parallel arrays sorted by source state, then end
 * state, then weight. add merges new triples with those already held, sorts them all, and rebuilds
 * a bitset of the source states present. index turns a source state into its rank among them, and
 * head and tail turn that rank into the range of endStates and weights holding its transitions.
 */
package com.ibm.dltj.trellis;

import java.util.Arrays;

/**
 * This class is a Trellis's representation of state transducers.
 */
public class StateMatrix {

    private final static int[] EMPTY_INT_ARRAY = new int[0];

    /**
     * One bit per source state present: state s is bit s & 31 of word s >>> 5; bitsum[x] counts
     * the set bits in every word before x.
     */
    private int[] bit = EMPTY_INT_ARRAY;

    private int[] bitsum = EMPTY_INT_ARRAY;

    /**
     * Indexed by rank, holds the first position of that source state's transitions; the source
     * states themselves are not stored.
     */
    private int[] head = EMPTY_INT_ARRAY;

    int[] endStates = EMPTY_INT_ARRAY;

    int[] weights = EMPTY_INT_ARRAY;

    private int hash = 1;

    static String getCopyright() {
        return "\n\n(C) Copyright Example Corp. 2003, 2012.\n\n";
    }

    public StateMatrix() {
        this(EMPTY_INT_ARRAY, EMPTY_INT_ARRAY, EMPTY_INT_ARRAY);
    }

    public StateMatrix(final int[] fromStates, final int[] endStates, final int[] weights) {
        add(fromStates, endStates, weights);
    }

    public void add(final int[] fs, final int[] es, final int[] w) {
        // verify
        assert fs.length == es.length;
        assert fs.length == w.length;
        if (fs.length == 0) {
            return;
        }

        // merge
        int[] fromStates;
        final int size = size();

        if (size == 0) {
            fromStates = clone(fs);
            endStates = clone(es);
            weights = clone(w);
        } else {
            // The old arrays are kept because the fields are replaced next, while bit and head
            // still describe the old layout until index_build runs.
            final int[] oldEndStates = endStates;
            final int[] oldWeights = weights;
            fromStates = clone(fs, fs.length + size);
            endStates = clone(es, es.length + size);
            weights = clone(w, w.length + size);

            // New triples take the front and old ones follow, each source state recovered by
            // walking every state up to last() and keeping those that index finds.
            int index = fs.length;
            for (int s = 0; s <= last(); s++) {
                final int i = index(s);
                if (i >= 0) {
                    // For the last rank tail returns the length of the new, longer endStates, so
                    // it is capped at the old size.
                    for (int n = head(i); n != Math.min(tail(i), size); n++) {
                        fromStates[index] = s;
                        endStates[index] = oldEndStates[n];
                        weights[index] = oldWeights[n];
                        index++;
                    }
                }
            }
        }

        // sort
        sort(fromStates, endStates, weights);

        // build index
        index_build(fromStates);

        this.head = new int[index_length()];
        // Walking backwards leaves each rank with the lowest position of its source state, which
        // after sorting is where its run begins.
        for (int i = fromStates.length - 1; i >= 0; i--) {
            head[index(fromStates[i])] = i;
        }

        // makes a hash
        hash();
    }

    /**
     * Selection sort ordering the triples lexicographically; duplicate triples are kept.
     */
    private static void sort(final int[] fs, final int[] es, final int[] w) {
        assert fs.length == es.length;
        assert fs.length == w.length;

        final int length = fs.length;

        for (int i = 0; i < length - 1; i++) {
            int m = i;
            for (int j = i + 1; j < length; j++) {
                int diff = fs[j] - fs[m];
                if (diff == 0) {
                    diff = es[j] - es[m];
                }
                if (diff == 0) {
                    diff = w[j] - w[m];
                }
                if (diff < 0) {
                    m = j;
                }
            }
            if (m != i) {
                swap(fs, i, m);
                swap(es, i, m);
                swap(w, i, m);
            }
        }
    }

    public int head(final int fromState) {
        return fromState < head.length ? head[fromState] : endStates.length;
    }

    public int tail(final int fromState) {
        // A range ends where the next rank begins; the last rank runs to the end of endStates, and
        // a rank past the table gives an empty range.
        return fromState < head.length - 1 ? head[fromState + 1] : endStates.length;
    }

    public int last() {
        // Highest source state present; with bit[1] equal to 1 << 3 as the last word it is 32 + 3
        // = 35, and 0 when nothing is held.
        return bit.length == 0 ? 0 : ((bit.length - 1) << 5) + (31 - Integer.numberOfLeadingZeros(bit[bit.length - 1]));
    }

    public int size() {
        assert endStates.length == weights.length;

        return endStates.length;
    }

    public int endStates(final int n) {
        return n >= 0 && endStates.length > n ? endStates[n] : 0;
    }

    public int weights(final int n) {
        return n >= 0 && weights.length > n ? weights[n] : 0;
    }

    public int index(final int fromState) {
        final int x = fromState >>> 5;
        // With source states {3, 5, 40}, bit is {0x28, 0x100} and bitsum {0, 2}, so index(40) is 2
        // + bitCount(0x100 & 0xFF) = 2. Decrementing the one-bit mask y gives the mask of all
        // lower bits.
        int y = (1 << (fromState & 0x1f));

        if (x < bit.length && (bit[x] & y) != 0) {
            return bitsum[x] + Integer.bitCount(bit[x] & --y);
        } else {
            return -1;
        }
    }

    private void index_build(final int[] fs) {
        if (fs.length == 0) {
            return;
        }

        int max = 0;
        for (int i = 0; i < fs.length; i++) {
            if (max < fs[i]) {
                max = fs[i];
            }
        }

        final int length = (max >>> 5) + 1;

        bit = new int[length];
        bitsum = new int[length];

        for (int i = 0; i < fs.length; i++) {
            final int f = fs[i];
            bit[f >>> 5] |= (1 << (f & 0x1f));
        }
        for (int i = 1; i < bitsum.length; i++) {
            bitsum[i] = bitsum[i - 1] + Integer.bitCount(bit[i - 1]);
        }
    }

    private int index_length() {
        // Total set bits, which is the number of distinct source states and the length of head.
        return bitsum.length == 0 ? 0 : bitsum[bitsum.length - 1] + Integer.bitCount(bit[bit.length - 1]);
    }

    private static void swap(final int[] array, final int a, final int b) {
        final int n = array[a];
        array[a] = array[b];
        array[b] = n;
    }

    private static int[] clone(final int[] array) {
        final int[] n = new int[array.length];
        System.arraycopy(array, 0, n, 0, n.length);
        return n;
    }

    private static int[] clone(final int[] array, final int length) {
        final int[] n = new int[length];
        System.arraycopy(array, 0, n, 0, Math.min(array.length, length));
        return n;
    }

    private void hash() {
        // bitsum is left out because it follows from bit; equals compares the same four arrays.
        hash = 31 * (31 * (31 * (31 * 1 + hashCode(bit)) + hashCode(head)) + hashCode(endStates)) + hashCode(weights);
    }

    private static int hashCode(final int[] array) {
        if (array == null) {
            return 0;
        }

        int hc = 1;

        for (int i = 0; i < array.length; i++) {
            hc = 31 * hc + array[i];
        }

        return hc;
    }

    @Override
    public int hashCode() {
        return hash;
    }

    @Override
    public boolean equals(final Object object) {
        if (this == object) {
            return true;
        }
        if (object == null) {
            return false;
        }
        // Requires the exact same class, so a PaddingMatrix never equals a plain StateMatrix
        // holding the same transitions.
        if (getClass() != object.getClass()) {
            return false;
        }

        final StateMatrix that = (StateMatrix) object;
        if (!Arrays.equals(bit, that.bit)) {
            return false;
        }
        if (!Arrays.equals(head, that.head)) {
            return false;
        }
        if (!Arrays.equals(endStates, that.endStates)) {
            return false;
        }
        if (!Arrays.equals(weights, that.weights)) {
            return false;
        }

        return true;
    }
}
