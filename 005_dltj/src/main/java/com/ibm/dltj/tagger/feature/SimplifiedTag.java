/*
 * Gives a smaller tag set as an enum whose constants keep their codes only in the value packed by
 * BitUtil.encode, with no primary code, so both matches overloads test the same packed value.
 */
package com.ibm.dltj.tagger.feature;

import java.util.Collection;
import java.util.HashSet;
import java.util.Set;

/**
 * A reduced set of part-of-speech tags.
 */
public enum SimplifiedTag implements POSTag {

    /**
     * UKW is the unknown-tag name DefaultTagHandler falls back to when no UNKNOWN constant exists.
     */
    START(0), FINAL(0), UKW(0), 
    CC(8), 
    CD(3), 
    DT(9), 
    IN(6), 
    JJ(4), 
    MD(2), 
    NN(3), 
    NNP(3), 
    PRP(1), 
    QT(10), 
    RB(5), 
    SYM(0), 
    UH(7), 
    VB(2), 
    WH(8);
 
    private final long _bits;

    static String getCopyright() {
        return "\n\n(C) Copyright Example Organization 2003, 2012.\n\n";
    }

    /**
     * @param types the part-of-speech codes of this tag
     */
    private SimplifiedTag(final int... types) {
        assert types != null;
        _bits = BitUtil.encode(types);
    }

    @Override
    public boolean matches(int code) {
        return BitUtil.matches(_bits, code);
    }

    @Override
    public boolean matches(int code, boolean primaryOnly) {
        // No primary code is stored, so primaryOnly is ignored and this answers the same as
        // matches(int).
        return BitUtil.matches(_bits, code);
    }

    /**
     * No constant overrides toString, so the collection is compared against the declared names.
     */
    public static boolean containsAll(Collection<String> collection) {
        Set<String> set = new HashSet<String>();
        for (SimplifiedTag pos : values()) {
            set.add(pos.toString());
        }
        return set.containsAll(collection);
    }

}
