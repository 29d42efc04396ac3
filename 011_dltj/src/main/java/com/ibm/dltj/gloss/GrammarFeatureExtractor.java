package com.ibm.dltj.gloss;

/**
 * The offsets are static and shared. A subclass constructor overwrites them for every instance.
 * The value -1 means the form is not defined.
 */
public abstract class GrammarFeatureExtractor {
    static String copyright() {
        return
            "\n\n(C) Copyright Example Lexicon Group 2003, 2008.\n\n";
    }
    
    static int OFF_INFINITIVE = -1; // verb's infinitive form
    static int OFF_SINGULAR = -1; // the singular form
    static int OFF_PLURAL = -1; // the plural form
    static int OFF_FIRST_P = -1; // the verb's first person
    static int OFF_SECOND_P = -1; // the verb's second person
    static int OFF_THIRD_P = -1; // the verb's third person
    static int OFF_FEMININE = -1; // the feminine form
    static int OFF_MASCULINE = -1; // the masculine form
    
    static int OFF_PRESENT = -1; // the verb's present form
    static int OFF_PAST = -1; // the verb's past form
    static int OFF_PRESENT_PARTICIPLE = -1; // the verb's present participle
    static int OFF_PAST_PARTICIPLE = -1; // the verb's past participle

    static int OFF_POSITIVE = -1; // the adjective's common form
    static int OFF_COMPARATIVE = -1; // the adjective's comparative form
    static int OFF_SUPERLATIVE = -1; // the adjective's superlative form
    static int OFF_POSSESSIVE = -1; // the adjective's possessive form

    static int OFF_PROPER_NOUN = -1; // the noun's proper form

    /** The utility function to compute whether or not a particular
     * form is found in a bitmask.
     * @param off the offset into the bit stream for the field in question.
     * @param gloss the particular grammar gloss
     * @return true if the bitmask for the particular gloss has the proper
     * bit set.
     */
    private static boolean isSet(int off, GrammarGloss gloss) {
        if ( off == -1 ) return false; // not defined for this language
        if ( gloss == null ) return false;
        // A form counts as present if its bit is set in any block. Example: masks {0x1000, 0x4}
        // with offset 12 gives true.
        int N = gloss.getMaskN();
        for (int i = 0; i<N; i++) {
            // Offsets must be 0..31. Java uses only the low five bits of a shift count, so 32
            // would test bit 0. Offset 31 yields a negative mask, which the != 0 test still
            // handles.
            if ( (gloss.getMask(i) & (1<<off)) != 0 ) return true;
        }
        return false;
    }

    public boolean isInfinitive(GrammarGloss gloss) {
        return isSet(OFF_INFINITIVE, gloss);
    }
    public boolean isSingular(GrammarGloss gloss) {
        return isSet(OFF_SINGULAR, gloss);
    }
    public boolean isPlural(GrammarGloss gloss) {
        return isSet(OFF_PLURAL, gloss);
    }
    public boolean isFirstPerson(GrammarGloss gloss) {
        return isSet(OFF_FIRST_P, gloss);
    }
    public boolean isSecondPerson(GrammarGloss gloss) {
        return isSet(OFF_SECOND_P, gloss);
    }
    public boolean isThirdPerson(GrammarGloss gloss) {
        return isSet(OFF_THIRD_P, gloss);
    }
    public boolean isFeminine(GrammarGloss gloss) {
        return isSet(OFF_FEMININE, gloss);
    }
    public boolean isMasculine(GrammarGloss gloss) {
        return isSet(OFF_MASCULINE, gloss);
    }

    public boolean isPresent(GrammarGloss gloss) {
        return isSet(OFF_PRESENT, gloss);
    }
    public boolean isPast(GrammarGloss gloss) {
        return isSet(OFF_PAST, gloss);
    }
    public boolean isPresentParticiple(GrammarGloss gloss) {
        return isSet(OFF_PRESENT_PARTICIPLE, gloss);
    }
    public boolean isPastParticiple(GrammarGloss gloss) {
        return isSet(OFF_PAST_PARTICIPLE, gloss);
    }

    public boolean isPositive(GrammarGloss gloss) {
        return isSet(OFF_POSITIVE, gloss);
    }
    public boolean isComparative(GrammarGloss gloss) {
        return isSet(OFF_COMPARATIVE, gloss);
    }
    public boolean isSuperlative(GrammarGloss gloss) {
        return isSet(OFF_SUPERLATIVE, gloss);
    }
    public boolean isPossessive(GrammarGloss gloss) {
        return isSet(OFF_POSSESSIVE, gloss);
    }
    public boolean isProperNoun(GrammarGloss gloss) {
        return isSet(OFF_PROPER_NOUN, gloss);
    }
}
