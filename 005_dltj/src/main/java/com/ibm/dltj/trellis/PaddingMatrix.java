/*
 * Builds an identity transducer: newInstance fills three parallel arrays so that each state from 0
 * through 1023 moves to itself with weight 0. The StateMatrix constructor then sorts and indexes
 * them.
 */
package com.ibm.dltj.trellis;

/**
 * This class is a trellis's representation of padding: every state maps to itself with weight 0.
 */
public final class PaddingMatrix extends StateMatrix {
    static String getCopyright() {
        return "\n\n(C) Copyright Example Corp. 2003, 2012.\n\n";
    }
    private static final int SIZE = 1024;

    /**
     * Private, so newInstance is the only way to build one.
     */
    private PaddingMatrix(final int[] fromStates, final int[] endStates, final int[] weights) {
        super(fromStates, endStates, weights);
    }

    public static StateMatrix newInstance() {
        final int[] fs = new int[PaddingMatrix.SIZE];
        final int[] es = new int[PaddingMatrix.SIZE];
        final int[] w = new int[PaddingMatrix.SIZE];

        for (int i = 0; i < PaddingMatrix.SIZE; i++) {
            fs[i] = i;
            es[i] = i;
            w[i] = 0;
        }

        return new PaddingMatrix(fs, es, w);
    }
}
