/*
 * Base for passes that fold long out-of-vocabulary endings of a dictionary automaton into shared
 * generic glosses; each subclass implements process. getGenericCollection turns a gloss collection
 * into its generic form, giving each MidGloss that lacks a MorphRuleGloss an added
 * MorphRuleGloss(0) and registering every new gloss through the DictionarySupport.
 */
package com.ibm.dltj.builder.oov;

import com.ibm.dltj.DLTException;
import com.ibm.dltj.Gloss;
import com.ibm.dltj.GlossCollection;
import com.ibm.dltj.builder.DictionarySupport;
import com.ibm.dltj.gloss.MidGloss;
import com.ibm.dltj.gloss.MorphRuleGloss;

import java.util.Iterator;

public abstract class OOVProcessor
{
    /**
     * Word length, or depth from the root, below which words keep their own glosses instead of
     * being absorbed by a generic one.
     */
    static final int OOV_SHORTWORD_THRESHOLD = 5;
    /**
     * Read by OOVTransformation when it decides whether a node's own gloss transition is emitted.
     */
    boolean _createSpecificGlosses = true;


    public abstract void process() throws DLTException;

    @SuppressWarnings("deprecation")
    public static GlossCollection getGenericCollection(GlossCollection glossColl,
        DictionarySupport support) throws DLTException
    {
        GlossCollection result = new GlossCollection();
        Iterator<?> glossIter = glossColl.iterator();

        while (glossIter.hasNext()) {
            Gloss gloss = (Gloss) glossIter.next();
            if (gloss instanceof MidGloss)
                gloss = getGenericMidGloss((MidGloss) gloss, support);
            // Glosses that are not MidGlosses are added to the result unchanged.
            result.add(gloss);
        }
        return result;
    }


    private static Gloss getGenericMidGloss(MidGloss midGloss,
        DictionarySupport support) throws DLTException
    {
        // A MidGloss that already carries a MorphRuleGloss is returned as it is, so converting
        // twice adds no second rule.
        if (midGloss.getGloss(MorphRuleGloss.class) != null)
            return midGloss;

        Gloss[] existingContent = midGloss.getGlosses();
        Gloss[] newContent = new Gloss[existingContent.length + 1];
        for (int i = 0; i < existingContent.length; i++) {
            // Each existing part goes through support.addGloss before it is placed in the new
            // MidGloss, and the MorphRuleGloss is appended last.
            newContent[i] = support.addGloss(existingContent[i]);
        }
        newContent[existingContent.length] = support.addGloss(new MorphRuleGloss(0));
        return support.addGloss(new MidGloss(newContent));
    }

    /**
     * Allows the user to disable the addition of specific glosses
     * (that is the glosses that has been attached to the short words).
     */
    public void setCreateSpecificGlosses(boolean createSpecificGlosses)
    {
        _createSpecificGlosses = createSpecificGlosses;
    }
}
