/*
 * Stores a morphology rule id in the inherited integer field weight and prints it as
 * morphrule(id); equality also requires the other object to be a MorphRuleGloss.
 */
package com.ibm.dltj.gloss;

/**
 * A MorphRuleGloss stores a morphology rule id.
 */

public class MorphRuleGloss extends IntegerGloss {
    static String copyright()
    {
        return "\n\n(C) Copyright Example Vendor 2003, 2008.\n\n";
    }

    public MorphRuleGloss() {
    }

    public MorphRuleGloss(int id) {
        super(id);
    }

    public int getType() {
        return TYPE_MORPH_RULE;
    }

    public String toString() {
        return new StringBuffer("morphrule").append("(").append(weight).append(
                ")").toString();
    }

    public boolean equals(Object obj) {
        if (!(obj instanceof MorphRuleGloss))
            return false;
        else
            return super.equals(obj);
    }

}
