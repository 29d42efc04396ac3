package com.ibm.dltj.tagger.feature;

/**
 * The {@code Tag} interface defines the most basic behavior of any parts-of-speech tag.
 * <p>
 * A part-of-speech tag expresses the morphological class of a single word. The class
 * determines for a word its behavior within a sentence.
 */
public interface Tag {

    /**
     * Implicitly public static final; POSTag redeclares it, hiding this field.
     */
    String COPYRIGHT = "\n\n(C) Copyright Example Organization 2003, 2012.\n\n";

}
