package com.ibm.dltj.gloss;

/**
 * The Chinese morphological gloss: a word frequency read where no {@link ZhFreqGloss} is given;
 * stored like a ZhFreqGloss under its own type.
 */
public class ZhMorphGloss extends ZhFreqGloss {

    public ZhMorphGloss() {
    }

    @Override
    public int getType() {
        return TYPE_ZHMORPH;
    }

    @Override
    public String toString() {
        return "ZhMorph(" + getFreq() + ")";
    }
}
