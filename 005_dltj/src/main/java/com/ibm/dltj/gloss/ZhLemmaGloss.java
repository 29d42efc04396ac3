package com.ibm.dltj.gloss;

import java.util.Collection;

/**
 * The lemma of a Chinese word, stored as the transform code that turns the surface form into the
 * lemma (an empty code keeps the surface form).
 */
public class ZhLemmaGloss extends LemmaTransformCodeGloss {

    public ZhLemmaGloss() {
    }

    public ZhLemmaGloss(final String code) {
        super(code);
    }

    /**
     * The code that turns the surface form into the lemma; of the possible codes, the one that
     * inserts the fewest characters.
     */
    public static String getCode(final String surfaceForm, final String lemma) {
        final Collection<Code> codes = getCodes(surfaceForm, lemma);
        Code best = null;
        for (final Code code : codes) {
            if (best == null || code.insertedChars() < best.insertedChars()) {
                best = code;
            }
        }
        return best.getCode();
    }

    @Override
    public int getType() {
        return TYPE_ZHLEMMA;
    }

    @Override
    public String toString() {
        return "ZhLemma(" + value + ")";
    }

    @Override
    public boolean equals(final Object rhs) {
        return (rhs instanceof ZhLemmaGloss) && super.equals(rhs);
    }

    @Override
    public int hashCode() {
        return hashCode_();
    }
}
