/*
 * Holds one int as a gloss, stored as a single four-byte int; equality and hash depend on both the
 * gloss type and the value.
 */
package com.ibm.dltj.gloss;

import com.ibm.dltj.Gloss;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * A gloss holding an integer (a weight, a rule number...).
 */
public class IntegerGloss extends Gloss {

    /**
     * Public and read by write and equals directly, so a change after construction alters both the
     * stored form and the hash.
     */
    public int weight;

    public IntegerGloss() {
    }

    public IntegerGloss(int weight) {
        this.weight = weight;
    }

    public int getType() {
        return TYPE_INTEGER;
    }

    public void read(DataInputStream in, int version) throws IOException {
        weight = in.readInt();
    }

    public void write(DataOutputStream out, GlossMapper mapper) throws IOException {
        out.writeInt(weight);
    }

    @Override
    public boolean equals(Object obj) {
        // Both glosses must report the same getType, so a subclass that returns another type never
        // equals a plain IntegerGloss of the same weight.
        return obj instanceof IntegerGloss && ((IntegerGloss) obj).getType() == getType()
            && ((IntegerGloss) obj).weight == weight;
    }

    @Override
    public int hashCode() {
        // With weight 5 this gives getType() * 31 + 5, so equal glosses hash alike.
        return getType() * 31 + weight;
    }

    @Override
    public String toString() {
        return "Integer(" + weight + ")";
    }
}
