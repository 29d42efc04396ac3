package com.ibm.dltj.gloss;

import com.ibm.dltj.DLTException;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * The hyphenation of a word, written with hyphen markers between its characters.
 * <p>
 * {@link #HYPHENS} gives, by hyphenation type, the marker character a hyphenation point of that
 * type inserts into a word: type 0 is the plain hyphen; types from {@link #SPECIAL} on are special
 * hyphens added at run time, whose marker is the character they restore (a letter dropped where
 * the word was joined).
 */
public class HyphenationGloss extends AbstractCharVectorGloss {

    /** The first type of the special hyphens. */
    public static final int SPECIAL = 0xdc;

    /** Marker character by hyphenation type; 0 where a type has none. */
    public static final char[] HYPHENS = new char[256];

    private static int nextSpecial = SPECIAL;

    static {
        HYPHENS[0] = '-';
    }

    public HyphenationGloss() {
    }

    public HyphenationGloss(String value) {
        super(value);
    }

    /**
     * Adds a special hyphen with the given marker and returns its type. When all special types are
     * taken, the oldest is given out again.
     */
    public static synchronized int addSpecialHyphen(char marker) {
        if (nextSpecial >= HYPHENS.length) {
            nextSpecial = SPECIAL;
        }
        HYPHENS[nextSpecial] = marker;
        return nextSpecial++;
    }

    /** Gives the special hyphen of the given type another marker. */
    public static synchronized void replaceSpecialHyphen(int type, char marker) {
        HYPHENS[type] = marker;
    }

    /** The type whose marker is the given character, or -1. */
    static int typeOf(char marker) {
        for (int t = 0; t < HYPHENS.length; t++) {
            if (HYPHENS[t] == marker && marker != 0) {
                return t;
            }
        }
        return -1;
    }

    public int getType() {
        return TYPE_HYPHEN;
    }

    public void read(DataInputStream in, int version) throws IOException {
        read_(in, version);
    }

    public void write(DataOutputStream out, GlossMapper mapper) throws IOException, DLTException {
        write_(out, mapper);
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof HyphenationGloss && super.equals(o);
    }

    @Override
    public int hashCode() {
        return hashCode_();
    }

    @Override
    public String toString() {
        return "Hyphenation(" + value + ")";
    }
}
