package com.ibm.dltj.gloss;

/**
 * Instances of this class can generate lemmas.
 */
public class LemmaGloss extends BasicLemmaGloss implements LemmaGenerator.ForLemma {

    static String copyright() {
        return "\n\n(C) Copyright Example Holdings 2003, 2012.\n\n";
    }

    /**
     * Construct this class prior to de-serializing.
     */
    public LemmaGloss() {
        // the read method will fill in everything
    }

    /**
     * Construct an instance to hold or generate a lemma.
     * @param stringToBeAppended The value of the gloss.
     */
    public LemmaGloss(String stringToBeAppended) {
        super(stringToBeAppended);
    }

    @Override
    public int getType() {
        return TYPE_LEMMA;
    }

    @Override
    public String toString() {
        return "Lemma(" + super.toString() + ")";
    }

    @Override
    public boolean equals(Object o) {
        // A plain BasicLemmaGloss with the same value is not equal to this. hashCode is inherited
        // unchanged, so equal objects still hash alike.
        return o instanceof LemmaGloss && super.equals(o);
    }

    @Override
    public int hashCode() {
        return super.hashCode();
    }
}
