/*
 * A fixed set of tags, each mapped to one or more class positions stored as a 64-bit mask. matches
 * tests one position against that mask, and containsAll checks a set of names against the constant
 * names.
 */
package com.ibm.dltj.tagger.feature;

import java.util.Collection;
import java.util.HashSet;
import java.util.Set;

public enum ArabicTag implements POSTag {
    /**
     * START, FINAL, UKW, FW and SYM all sit at position 0, and CD shares position 3 with NN, so
     * matches cannot tell these apart; declaration order is not position order.
     */
    START(0),               // Begin-of-sentence

    FINAL(0),               // End-of-Sentence

    UKW(0),                 // Unknown Word

    PR(1),                  // Personal Pronoun

    VB(2),                  // Verb, Base form

    NN(3),                  // Noun Word

    RB(5),                  // Adverb

    IN(6),                  // Preposition/subord. conjunction

    JJ(4),                  // Adjective

    UH(7),                  // Interjection

    CC(8),                  // Coordinating conjunction

    CD(3),                  // Cardinal Number

    FW(0),                  // Foreign Word

    DT(9),                  // Determiner

    QT(10),                 // Quantifier

    SYM(0);                 // Symbol

    static String getCopyright() { return "\n\n(C) Copyright Sample Vendor 2003, 2012.\n\n"; }

    private final long _bits;

    private ArabicTag(int... positions) {
        assert null != positions;
        _bits = BitUtil.encode(positions);
    }

    public boolean matches(int position) {
        return BitUtil.matches(_bits, position);
    }

    public boolean matches(int position, boolean ambiguity) {
        return BitUtil.matches(_bits, position);        // ignoring ambiguity
    }
    
    /**
     * Rebuilds the name set on each call and tests by exact, case-sensitive name; an empty lexSet
     * gives true.
     */
    public static boolean containsAll( Collection<String> lexSet ){
        
        Set<String> tagSet = new HashSet<String>();
        for(ArabicTag t : values())
            tagSet.add(t.toString());
        
        return tagSet.containsAll(lexSet);
        
    }
    
}
