package com.ibm.dltj.gloss;

import com.ibm.dltj.Gloss;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * Base of the glosses whose value is a character string (lemma, category name, language name...).
 * Subclasses give the type and call {@link #read_}, {@link #write_} and {@link #hashCode_}.
 */
public abstract class AbstractCharVectorGloss extends Gloss {

    /** The string value; never null. */
    public String value;

    /** Run-time data carried with the gloss; not written. */
    public int rtData;

    protected AbstractCharVectorGloss() {
        this.value = "";
    }

    protected AbstractCharVectorGloss(String value) {
        this.value = (value == null) ? "" : value;
    }

    public String getValue() {
        return value;
    }

    /** Reads the value as written by {@link #write_}. */
    protected void read_(DataInputStream in, int version) throws IOException {
        value = in.readUTF();
    }

    /** Writes the value (modified UTF-8). */
    protected void write_(DataOutputStream out, GlossMapper mapper) throws IOException {
        out.writeUTF(value);
    }

    protected int hashCode_() {
        return getType() * 31 + value.hashCode();
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof AbstractCharVectorGloss
            && ((AbstractCharVectorGloss) o).getType() == getType()
            && value.equals(((AbstractCharVectorGloss) o).value);
    }

    @Override
    public int hashCode() {
        return hashCode_();
    }

    /** Orders by type, then by value. */
    public int compareTo(AbstractCharVectorGloss o) {
        int c = getType() - o.getType();
        return (c != 0) ? c : value.compareTo(o.value);
    }

    @Override
    public String toString() {
        return value;
    }
}
