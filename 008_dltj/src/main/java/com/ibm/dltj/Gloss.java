package com.ibm.dltj;

import com.ibm.dltj.gloss.FeatureSetGloss;
import com.ibm.dltj.gloss.GlossMapper;
import com.ibm.dltj.util.GlossUtils;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * Abstract class that defines an individual gloss unit.
 */
public abstract class Gloss implements GlossTypes, Comparable<Gloss>
{
    static String getCopyright() {
        return "\n\n(C) Copyright Example Vendor 2003, 2013.\n\n";
    }

    /**
     * Constants defined here for backwards compatibility
     * @deprecated use com.ibm.dltj.gloss.FeatureSetGloss.FeatureTags
     */
    @Deprecated public interface FeatureTags extends FeatureSetGloss.FeatureTags {}

    @Deprecated public static final int POS_UNKNOWN = 0;
    @Deprecated public static final int POS_PRONOUN = 1;
    @Deprecated public static final int POS_VERB = 2;
    @Deprecated public static final int POS_NOUN = 3;
    @Deprecated public static final int POS_ADJECTIVE = 4;
    @Deprecated public static final int POS_ADVERB = 5;
    @Deprecated public static final int POS_ADPOSITION = 6;
    @Deprecated public static final int POS_INTERJECTION = 7;
    @Deprecated public static final int POS_CONJUNCTION = 8;

    /**
     * Return an integer code representing the type of gloss
     *
     * @return integer code representing the gloss type
     */
    public abstract int getType();

    /*****************************************************************************
     * get the string name of the Gloss type
     * @return string name of the Gloss type
     * @throws DLTException if type not supported
     */
    public String getTypeName() throws DLTException
    {
        return GlossUtils.parseStr(getType());
    }

    /**
     * Initialize gloss object, buffered input is provided to establish internal state
     *
     * @param is
     *            The DataInputStream
     * @param version
     * @throws IOException
     * @throws DLTException
     */
    public abstract void read(DataInputStream is, int version) throws IOException, DLTException;

    /**
     * Hook for re-resolving references to other glosses; does nothing by default.
     *
     * @param glossArray
     */
    public void recalcPointers(Gloss[] glossArray) {}

    public abstract void write(DataOutputStream os, GlossMapper gm) throws IOException, DLTException;

    /**
     * test for equality with another Gloss
     *
     * @return boolean indicating whether two Glosses are equal
     */
    @Override
    public abstract boolean equals(Object obj);

    /**
     * test for similarity with another Gloss Default implementation is the same
     * as equals
     *
     * @param cmp
     * @return boolean indicating whether two Glosses are equal
     */
    public boolean isSimilar(Object cmp)
    {
        return equals(cmp);
    }

    /**
     * Merge Gloss entries. The default implementation keeps this gloss.
     *
     * @param cmp
     * @return the merged Gloss result.
     */
    public Gloss mergeGloss(Object cmp)
    {
        return this;
    }

    /**
     * perform a quick hashcode calculation (without any unbounded recursion on
     * internal gloss objects). The default implementation is the identity hash
     * of the object.
     */
    public int quickHashCode()
    {
        // The identity hash ignores content, so two glosses that are equal can still give
        // different quick hashes.
        return super.hashCode();
    }

    /**
     * must override equals; try to return a good hash, but should obey contract
     * that equal objects return identical hashcodes.
     *
     * @return gloss hashcode
     */
    @Override
    public abstract int hashCode();

    /**
     * Apply a glossProcessor to this gloss. Glosses with children cannot be
     * transformed by this default implementation.
     */
    public Gloss applyGlossProcessor(GlossProcessor gp) throws DLTException
    {
        // Only leaf glosses can be processed by default; any gloss reporting children must
        // override this method.
        if (numChildren() > 0)
        {
            throw new DLTException(Messages.getString("cannot.transformgloss"));
        }
        return (Gloss) gp.process(this);
    }

    /**
     * return the number of children (some glosses can be vectored offsets
     * within a string and this handles that kind of indirection) Defaults to
     * there are no children for the generic Gloss type.
     */
    public int numChildren()
    {
        return 0;
    }

    /**
     * With no children, there is never a child to return.
     */
    public Gloss getChild(int i)
    {
        return null;
    }

    public void setChild(int i, Gloss g)
    {
        /* if you ever happen to override numChildren, then you'd need to override this as well */
        throw new IllegalArgumentException();
    }

    @Override
    public String toString()
    {
        return "Gloss";
    }

    /**
     * This method allows one to query gloss attributes when you know that a
     * specific *Gloss class supports this method call.
     *
     * @param propertyKey
     *            Integer which is interpreted specifically based on the class
     *            to determine a 'property'
     * @return true if there is such a property
     */
    public boolean is(int propertyKey) {
        // Entry queries FeatureSetGloss through keys such as 200 and 201; the base class reports
        // no property for any key.
        return false;
    }

    @Override
    public int compareTo(Gloss g)
    {
        // Glosses are ordered by type code alone, so distinct glosses of the same type compare as
        // 0 even when equals is false.
        return (this.getType() - g.getType());
    }

}
