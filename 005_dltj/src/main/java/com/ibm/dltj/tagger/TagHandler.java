package com.ibm.dltj.tagger;

/**
 * Handles the tag objects of type <code>T</code> used by a tagger.
 */
public interface TagHandler<T> {
    final static String COPYRIGHT = "\n\n(C) Copyright Sample Vendor 2003, 2012.\n\n";

    /**
     * Gets the type of <code>T</code> of the target tag object.
     */
    Class<?> getType();

    /**
     * Gets the tag object which is designated as the starting tag.
     */
    T getStartTag();

    /**
     * Gets the tag object which is designated as the final tag.
     */
    T getFinalTag();

    /**
     * Gets the tag object which is designated as the unknown tag.
     */
    T getUnknownTag();

    /**
     * Tells whether the tag holds more than one possible tag for split, first, last and
     * selectRandom to choose among.
     */
    boolean isAmbiguous(T tag);

    /**
     * Breaks a tag into the tags it holds.
     */
    T[] split(T tag);

    /**
     * Gets the first-ranked tag. The FIRST policy relies on it, so its ranking should agree with
     * the ordering used by last.
     */
    T first(T tag);

    /**
     * Gets the last tag among the specified <code>tag</code> object. The ordering of the tags must be consistent for each
     * invocation to this method for a given tagging model.
     *
     * @param tag input tag
     * @return the last tag
     */
    T last(T tag);

    /**
     * Gets a randomly selected possible tag object represented in the specified tag object.
     *
     * @param tag input tag object
     * @return a randomly selected tag object
     */
    T selectRandom(T tag);

    /**
     * Parses the specified string expression into a tag object.
     *
     * @param representation
     */
    T parse(String representation);

    /**
     * Parses the specified string expressions into a tag object.
     *
     * @param representations
     */
    T parse(String[] representations);

    /**
     * Gets whether or not the specified <code>tag</code> contains another <code>other</code> tag.
     *
     * @param that tag
     * @param other tag
     * @return <tt>true</tt> if the former contains the other tag, <tt>false</tt> otherwise
     */
    boolean contains(T that, T other);

    /**
     * Gets the string representation of the specified tag expression.
     *
     * @param tag the target tag object
     * @return string representation of the specified tag object
     */
    String toString(T tag);
    
    /**
     * An enum type represents the tag handling policy in the tagger.
     *
     */
    public enum TagSelectionPolicy {
        /**
         * Indicates no selection procedure is applied.
         */
        NONE { public <T> T apply(TagHandler<T> handler, T tag) { return tag; }},
        /**
         * Indicates the first ranked tag in the <code>tag</code> object is selected.
         */
        FIRST { public <T> T apply(TagHandler<T> handler, T tag) { return handler.first(tag); }},
        /**
         * Indicates the tag object randomly selected
         * from the set of possible tags in <code>tag</code> is selected.
         */
        RANDOM { public <T> T apply(TagHandler<T> handler, T tag) { return handler.selectRandom(tag); }};

        /**
         * Applies this policy through the handler: NONE returns the tag unchanged, FIRST calls
         * first and RANDOM calls selectRandom, so RANDOM may give a different result on each call.
         */
        public abstract <T> T apply(TagHandler<T> handler, T tag);

        /** The policy named by a configuration value, in any case; an unknown name throws IllegalArgumentException. */
        public static TagSelectionPolicy parse(String name) {
            return valueOf(name.trim().toUpperCase(java.util.Locale.ROOT));
        }
    }
}
