/*
 * Lists Penn-style part-of-speech tags as enum constants, each carrying one or more integer codes
 * whose first entry is the primary code. The constructor keeps the codes and also packs them
 * through BitUtil.encode. matches tests either the primary code or, on request, that packed value.
 * Punctuation and symbol constants override toString to print the symbol, and DefaultTagHandler
 * registers that symbol alongside the constant name.
 */
package com.ibm.dltj.tagger.feature;

import java.util.Collection;
import java.util.HashSet;
import java.util.Set;

/**
 * The {@code PennTag} defines for each tag of a specific parts-of-speech
 * schema its unique id and its string representation.
 */
public enum PennTag implements POSTag {

    /**
     * START, FINAL and UNKNOWN are the names DefaultTagHandler looks up for its start, final and
     * unknown tags.
     */
    START(0), FINAL(0), UNKNOWN(0), 
    DT(9, 4), QT(10, 4), 
    CD(3), 
    NN(3), NNS(3), NNP(3), NNPS(3), 
    EX(1), PRP(1),
    PRP$(9, 4, 1),POS(0), 
    RBS(5, 6), RBR(5, 6), RB(5,
            6), 
    JJS(4, 10), JJR(4, 10), JJ(4,
            10), PDT(4, 10), 
    MD(2),
    VB(2), VBP(2), VBZ(2), VBD(2), VBN(2), VBG(2), 
    WDT(1),
    WP(1),
    WP$(1),
    WRB(5),
    TO(6), 
    IN(6, 8), 
    CC(8), 
    UH(7), 
    RP(6), 
    FW(0), SYM(0), LS(0), 
    /**
     * DOLLAR prints as "$". That symbol is what containsAll compares and what DefaultTagHandler
     * writes and parses.
     */
    DOLLAR(0) {
        @Override
        public String toString() {
            return "$";
        }
    },
    POUND(0) {
        @Override
        public String toString() {
            return "#";
        }
    },
    QUOTE(0) {
        @Override
        public String toString() {
            return "''";
        }
    },
    LPAREN(0) {
        @Override
        public String toString() {
            return "(";
        }
    },
    RPAREN(0) {
        @Override
        public String toString() {
            return ")";
        }
    },
    COMMA(0) {
        @Override
        public String toString() {
            return ",";
        }
    },
    EOS(0) {
        @Override
        public String toString() {
            return ".";
        }
    },
    PUNCT(0) {
        @Override
        public String toString() {
            return ":";
        }
    };

    private final int[] _codes;
    private final long _bits;

    static String getCopyright() {
        return "\n\n(C) Copyright Example Organization 2003, 2012.\n\n";
    }

    /**
     * @param codes the part-of-speech codes, the first one being the primary code
     */
    private PennTag(final int... codes) {
        // Every constant passes at least one code, so _codes[0] exists for matches.
        assert codes != null && codes.length > 0;
         _codes = codes;
        _bits = BitUtil.encode(codes);
    }

    @Override
    public boolean matches(int code) {
        // Only the primary code counts here: PRP$ matches 9 but not 4 or 1.
        return _codes[0] == code;
    }

    @Override
    public boolean matches(int code, boolean primaryOnly) {
        if (primaryOnly) {
            return _codes[0] == code;
        } else {
            return BitUtil.matches(_bits, code);
        }
    }

    /**
     * Compares toString() values, so symbols must appear as "$" or "(" rather than by constant
     * name. An empty collection yields true.
     */
    public static boolean containsAll(Collection<String> collection) {
        Set<String> set = new HashSet<String>();
        for (PennTag pos : values()) {
            set.add(pos.toString());
        }
        return set.containsAll(collection);
    }

}
