package com.ibm.dltj.tagger.interpreter;

import com.ibm.dltj.tagger.impl.DefaultResource;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Properties;

/**
 * A simple interpreter class.
 *
 * <p>
 * This interpreter class uses a {@link Properties} object to map strings to strings.
 * </p>
 * <p>
 * By default, this class reads and writes resources with an ID of "tag-map.lst". However,
 * an alternative ID may be specified.
 * </p>
 *
 * @param <V> the value of the input strings.
 * @param <T> the generic type of the tags.
 */
public class DefaultInterpreter<V, T> extends DefaultResource implements Interpreter<V, T> {
    static String getCopyright() {
        return Interpreter.COPYRIGHT;
    }
    /** The properties object that provides interpretation for this interpreter. */
    protected Properties properties;

    /**
     * {@inheritDoc}
     */
    @Override
    public void load(DataInputStream stream) throws IOException {
        // A fresh map replaces the old one, so a second load drops the earlier entries instead of
        // merging with them.
        properties = new Properties();
        // Reads the ISO-8859-1 text format with backslash-u escapes, which is also what store
        // writes.
        properties.load(stream);
    }

    /**
     * The default ID for the interpreter.
     *
     * <p>
     * The default ID is currently {@code tag-map.lst}.
     * </p>
     */
    protected static final String ID = "tag-map.lst";

    /**
     * Constructs a new default interpreter with the default ID.
     */
    public DefaultInterpreter() {
        // Uses this class's own ID, which hides Interpreter.ID; both hold the same text.
        super(ID);
    }

    /**
     * Constructs a new default interpreter with an alternative ID.
     *
     * @param multipleID An alternate identifier for the interpreter.
     */
    public DefaultInterpreter(final String multipleID) {
        super(multipleID);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void save(DataOutputStream stream) throws IOException {
        // The header becomes a # comment line, such as "interpreter=class
        // com.ibm.dltj.tagger.interpreter.DefaultInterpreter", which load skips.
        properties.store(stream, CLASS_NAME_HEADER + getClass().toString());
    }

    /**
     * {@inheritDoc}
     */
    @SuppressWarnings("unchecked")
    @Override
    public T toTag(final String text, final V index) {
        // index must be a String because it is cast and used as the key; a key with no entry gives
        // null.
        return (T)properties.getProperty((String)index);
    }

    /**
     *{@inheritDoc}
     */
    @Override
    public void clear() {
        properties.clear();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void close() throws IOException {
        // After this, toTag, save and clear need a new load first.
        properties = null;
    }
}
