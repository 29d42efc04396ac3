package com.ibm.dltj.tagger;

import com.ibm.dltj.DLTException;

import java.io.IOException;
import java.net.URL;
import java.util.Iterator;
import java.util.logging.Level;

/**
 * Tags a text and exposes the result as an iterable sequence of tokens, with gloss type G and tag
 * type T.
 */
public interface Tagger<G,T> extends Iterable<Token<G,T>> {
    final static String COPYRIGHT = "\n\n(C) Copyright Sample Vendor 2003, 2012.\n\n";

    void open(URL url) throws IOException;

    void save() throws IOException;

    void close() throws IOException;

    void clear();

    int size();

    boolean isEmpty();

    /**
     * Returns the current tagger log verbose <code>level</code> that is a policy parameter used in tagger-wise logging settings.
     *
     * @return a <code>level</code>
     */
    Level getLevel();

    /**
     * Sets the current tagger log verbose <code>level</code> to the value specified as <code>level</code> argument.
     *
     * @param level a new log verbose policy parameter
     */
    void setLevel(Level level);

    /**
     * Returns user-defined feature for this tagger.
     *
     * @param <V> value type
     */
    <V> V getFeature(String key);

    /**
     * Set a user-defined feature for this tagger.
     *
     * @param <V> value type
     */
    <V> void setFeature(String key, V value);

    boolean hasFeature(String key);

    String getText();

    void setText(String text);

    /**
     * Attaches a gloss to the span from start to end; the overload below also attaches a tag.
     */
    void setAnnotation(int start, int end, G gloss);

    /**
     * Sets annotation information for this tagger.
     * @param tag - tag
     */
    void setAnnotation(int start, int end, G gloss, T tag);

    /**
     * Runs tagging; failures are reported as DLTException rather than IOException.
     */
    void process() throws DLTException;

    Iterator<Token<G,T>> iterator();
}
