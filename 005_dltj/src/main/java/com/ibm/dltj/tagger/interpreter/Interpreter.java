package com.ibm.dltj.tagger.interpreter;

import com.ibm.dltj.tagger.Resource;
import com.ibm.dltj.tagger.Streamable;

/**
 * An interface for tag inventory interpretation.
 *
 * Both this interface and its implementations are generic types.
 * This allows for different tag types to be implemented.
 *
 * @param <V> the value of an input string.
 * @param <T> the output tag type.
 */
public interface Interpreter<V, T> extends Resource, Streamable {

    static final String COPYRIGHT = "\n\n(C) Copyright Example Vendor 2003, 2012.\n\n";

    /**
     * Prefix of the comment line that DefaultInterpreter.save writes; the class name follows it.
     */
    static final String CLASS_NAME_HEADER = "interpreter=";

    /**
     * Same text as DefaultInterpreter.ID, which hides this constant inside that class.
     */
    static final String ID = "tag-map.lst";

    /**
     * Translates an input value to an output tag.
     *
     * @param in The input text.
     * @param index The value of the input text.
     * @return An instance of a Tag.
     */
    T toTag(final String in, final V index);

}
