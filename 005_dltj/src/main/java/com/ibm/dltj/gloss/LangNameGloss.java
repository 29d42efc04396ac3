package com.ibm.dltj.gloss;

import com.ibm.dltj.DLTException;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * A gloss associating a language name (e.g., inferred "english") with a lexical entry.
 * This is an untyped lexical entry.
 */
public class LangNameGloss extends AbstractCharVectorGloss {

    private static final String EMPTY_STRING = "";

    static String copyright() {
        return "\n\n(C) Copyright Example Holdings 2003, 2012.\n\n";
    }

    /**
     * Create an instance with the specified language name and run-time data.
     * @param name The name of the language.
     * @param grlen The value stored as run-time data.
     */
    public LangNameGloss(String name, int grlen) {
        super(name);
        rtData = grlen;
    }

    /**
     * Construct an unspecified gloss.
     * Used when de-serializing into an instance.
     */
    public LangNameGloss() {
        // nothing to do
    }

    /**
     * Constructor.
     * @param name The name of the language.
     */
    public LangNameGloss(String name) {
        super(name);
    }

    @Override
    public final void read(DataInputStream dis, int glossLen) throws IOException {
        // Reset first so a reused instance does not append to an earlier name.
        value = EMPTY_STRING;
        rtData = dis.readInt();
        boolean nullFound = false;
        // Exactly glossLen bytes are consumed so the stream stays aligned. Bytes after the first
        // NUL are read but dropped.
        for (int c = 0; c < glossLen; c++) {
            // Each byte becomes one char with sign extension, so only 7-bit names come back
            // unchanged. writeByte keeps just the low 8 bits of each char.
            final char val = (char) dis.readByte();
            if (val == '\0') {
                nullFound = true;
                continue;
            }
            if (!nullFound) {
                value += val;
            }
        }
    }

    @Override
    public void write(DataOutputStream dos, GlossMapper gmap) throws IOException, DLTException {
        dos.writeInt(gmap.getGlossIndex(this));
        // The length written counts chars, one byte each, and no NUL terminator is written.
        dos.writeInt(value.length());
        dos.writeInt(rtData);
        for (int c = 0; c < value.length(); c++) {
            dos.writeByte(value.charAt(c));
        }
    }

    @Override
    public final boolean equals(Object o) {
        return (o instanceof LangNameGloss) && super.equals(o);
    }

    @Override
    public final int hashCode() {
        return super.hashCode_();
    }

    @Override
    public final int getType() {
        return TYPE_LANGNAME;
    }

    @Override
    public final String toString() {
        return "Lang:'" + value + "'";
    }
}
