package com.ibm.dltj.gloss;

import com.ibm.dltj.util.ArabicCharacterIterator;

import java.text.CharacterIterator;

/**
 * A lemma transform code for Arabic words: the code is applied to the word with its diacritics
 * filtered out.
 */
public class ArabicTransformCodeGloss extends LemmaTransformCodeGloss {

    public ArabicTransformCodeGloss() {
    }

    public ArabicTransformCodeGloss(final String code) {
        super(code);
    }

    @Override
    protected CharacterIterator getAppropriateCharacterIterator(final CharacterIterator source) {
        return new ArabicCharacterIterator(source);
    }

    @Override
    public int getType() {
        return TYPE_ARABIC_TC;
    }

    @Override
    public String toString() {
        return "ArabicTransformCode(" + value + ")";
    }

    @Override
    public boolean equals(final Object rhs) {
        return (rhs instanceof ArabicTransformCodeGloss) && super.equals(rhs);
    }

    @Override
    public int hashCode() {
        return hashCode_();
    }
}
