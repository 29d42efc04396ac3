package com.ibm.dltj.gloss;

import com.ibm.dltj.Gloss;
import com.ibm.dltj.trellis.StateMatrix;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Arrays;
import java.util.Comparator;

/**
 * The grammar connections of a Japanese word: a set of (from state, to state, cost) transitions,
 * each packed in one long by {@link #getFlag(int, int, int)}, and a penalty (the extra cost per
 * character of the word). The transitions are handed to the trellis as a {@link StateMatrix}.
 */
public class JaGramSetGloss extends Gloss {

    private static final int STATE_BITS = 21;
    private static final long STATE_MASK = (1L << STATE_BITS) - 1;
    private static final long COST_MASK = (1L << 22) - 1;

    /** Orders packed transitions by from state, to state and cost. */
    public static final Comparator<Long> comparator = new Comparator<Long>() {
        public int compare(Long a, Long b) {
            int c = Integer.compare(getFrom(a), getFrom(b));
            if (c == 0) {
                c = Integer.compare(getTo(a), getTo(b));
            }
            if (c == 0) {
                c = Integer.compare(getCost(a), getCost(b));
            }
            return c;
        }
    };

    private long[] data;
    private int penalty;
    private StateMatrix matrix;

    public JaGramSetGloss() {
        this.data = new long[0];
    }

    public JaGramSetGloss(long[] data, int penalty) {
        this.data = data;
        this.penalty = penalty;
    }

    /** A gloss over a ready matrix (the trellis's padding). */
    public JaGramSetGloss(StateMatrix matrix) {
        this.data = new long[0];
        this.matrix = matrix;
    }

    /**
     * Packs a transition: from state and to state (21 bits each) above the cost (22 bits, signed).
     */
    public static long getFlag(int from, int to, int cost) {
        return ((from & STATE_MASK) << (STATE_BITS + 22)) | ((to & STATE_MASK) << 22) | (cost & COST_MASK);
    }

    static int getFrom(long flag) {
        return (int) ((flag >>> (STATE_BITS + 22)) & STATE_MASK);
    }

    static int getTo(long flag) {
        return (int) ((flag >>> 22) & STATE_MASK);
    }

    static int getCost(long flag) {
        return (int) ((flag << 42) >> 42);
    }

    /** The transitions as a state matrix, built once. */
    public synchronized StateMatrix getData() {
        if (matrix == null) {
            int[] fs = new int[data.length];
            int[] es = new int[data.length];
            int[] w = new int[data.length];
            for (int i = 0; i < data.length; i++) {
                fs[i] = getFrom(data[i]);
                es[i] = getTo(data[i]);
                w[i] = getCost(data[i]);
            }
            matrix = new StateMatrix(fs, es, w);
        }
        return matrix;
    }

    /** The extra cost per character of the word. */
    public int getExt() {
        return penalty;
    }

    public int getType() {
        return TYPE_JAGRAMSET;
    }

    public void read(DataInputStream in, int version) throws IOException {
        penalty = in.readInt();
        data = new long[in.readInt()];
        for (int i = 0; i < data.length; i++) {
            data[i] = in.readLong();
        }
        matrix = null;
    }

    public void write(DataOutputStream out, GlossMapper mapper) throws IOException {
        out.writeInt(penalty);
        out.writeInt(data.length);
        for (long d : data) {
            out.writeLong(d);
        }
    }

    @Override
    public boolean equals(Object obj) {
        if (!(obj instanceof JaGramSetGloss)) {
            return false;
        }
        JaGramSetGloss g = (JaGramSetGloss) obj;
        if (data.length == 0 && g.data.length == 0 && (matrix != null || g.matrix != null)) {
            return matrix != null && matrix.equals(g.matrix);
        }
        return g.penalty == penalty && Arrays.equals(g.data, data);
    }

    @Override
    public int hashCode() {
        return (getType() * 31 + penalty) * 31 + Arrays.hashCode(data);
    }

    @Override
    public String toString() {
        return "JaGramSet(" + data.length + "," + penalty + ")";
    }
}
