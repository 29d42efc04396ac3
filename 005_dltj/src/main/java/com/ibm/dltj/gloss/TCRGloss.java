/*
 * Holds a transformation rule's replacement text together with its cost, BOFA bits and rule type.
 * write stores the text in modified UTF-8 followed by the three ints, and read restores them in
 * that same order, so the two must change together. Equality and hash both cover all four values.
 */
package com.ibm.dltj.gloss;

import com.ibm.dltj.Gloss;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Arrays;

/**
 * A transformation rule: the replacement text of the matched text, its cost, its rule type and
 * its BOFA bits (where in a word the rule applies: 1 whole word, 2 beginning, 4 middle, 8 end).
 */
public class TCRGloss extends Gloss {

    /** The replacement text. */
    public char[] charValue;
    /**
     * A bit set: a value of 6, for example, would allow the rule at the beginning and in the
     * middle of a word.
     */
    private int cost;
    private int bofa;
    private int rtype;

    public TCRGloss() {
        this.charValue = new char[0];
    }

    public TCRGloss(String value, int cost, int bofa, int rtype) {
        // value must be non-null; toCharArray gives the gloss its own copy of the characters.
        this.charValue = value.toCharArray();
        this.cost = cost;
        this.bofa = bofa;
        this.rtype = rtype;
    }

    public String getValue() {
        // A new String is built from the char array on each call.
        return new String(charValue);
    }

    public int getCost() {
        return cost;
    }

    public int getBOFA() {
        return bofa;
    }

    public int getRType() {
        return rtype;
    }

    public int getType() {
        return TYPE_TCR;
    }

    public void read(DataInputStream in, int version) throws IOException {
        // Read in the order write uses: text first, then cost, bofa and rtype.
        charValue = in.readUTF().toCharArray();
        cost = in.readInt();
        bofa = in.readInt();
        rtype = in.readInt();
    }

    public void write(DataOutputStream out, GlossMapper mapper) throws IOException {
        out.writeUTF(getValue());
        out.writeInt(cost);
        out.writeInt(bofa);
        out.writeInt(rtype);
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof TCRGloss)) {
            return false;
        }
        TCRGloss t = (TCRGloss) o;
        // The replacement text is compared by content, not by array identity.
        return cost == t.cost && bofa == t.bofa && rtype == t.rtype && Arrays.equals(charValue, t.charValue);
    }

    @Override
    public int hashCode() {
        // Mixes in all four values that equals compares, so equal rules always hash alike.
        return ((Arrays.hashCode(charValue) * 31 + cost) * 31 + bofa) * 31 + rtype;
    }

    @Override
    public String toString() {
        return "TCR(" + getValue() + ", cost " + cost + ", bofa " + bofa + ", type " + rtype + ")";
    }
}
