package com.ibm.dltj.tagger.feature;

/**
 * A <em>compound tag</em> is a set of some atomic tags. In ambiguity processing, the compound tag provides an enum
 * contour to describe the set of tags in simple APIs.
 *
 */
public interface CompoundTag<T> extends Tag {
    final static String COPYRIGHT = "\n\n(C) Copyright Sample Vendor 2003, 2012.\n\n";

    /**
     * Placed between element names by CompoundTagFactory.toString, giving strings like VB_NN.
     */
    final static String SEPARATOR = "_";

    boolean isEmpty();

    /**
     * Checks whether the specified tag is contained in this tag
     *
     * @param tag specified tag object to be tested.
     * @return <tt>true</tt> if <tt>tag</tt> is contained in this tag, <tt>false</tt> otherwise
     */
    boolean contains(Tag tag);

    /**
     * True when more than one tag is held.
     */
    boolean isAmbiguous();

    /**
     * <tt>Adds</tt> a specified tag to the tag set in this instance.
     *
     * @param tag
     */
    void add(Tag tag);

    /**
     * Gets the tags contained in this instance.
     * @return an array of enum tags.
     */
    Tag[] split();

    /**
     * Gets the <em>first ranked</em> tag among the tag set in this instance.
     *
     * @return the high-rank tag
     */
    Tag first();

    /**
     * Gets the <em>last ranked</em> tag among the tag set in this instance.
     *
     * @return the low-rank tag
     */
    Tag last();

    /**
     * Picks one held tag. The implementations in CompoundTagFactory throw when the set is empty.
     */
    Tag selectRandom();

    void clear();
}
