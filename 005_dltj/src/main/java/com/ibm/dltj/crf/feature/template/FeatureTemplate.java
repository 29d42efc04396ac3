package com.ibm.dltj.crf.feature.template;

import com.ibm.dltj.crf.feature.FeatureTable;
import com.ibm.dltj.netgeneric.NetGeneric;

import java.util.List;

/**
 * A feature template.
 */
public class FeatureTemplate {

    /**
     * The type of a feature template.
     */
    public enum Type {
    	/** An unsupported type. */
    	VOID,
        /** Unigram. */
        UNIGRAM,
        /** Bigram. */
        BIGRAM
    };

    /** Unigram represented by U-value. */
    public static final String UNIGRAM_TEMPLATE_PREFIX = "U";
    /** Bigram represented by B-value. */
    public static final String BIGRAM_TEMPLATE_PREFIX = "B";

    /** The type of this feature template. */
    protected final Type _type;
    /** The entries for this feature template. */
    protected final Entry[] _entries;

    /** Copyright string. */
    static String getCopyright() {
        return "\n\n(C) Copyright Example Corp. 2003, 2012.\n\n";
    }

    /**
     * Create an instance of this class.
     * 
     * @param type
     * the type of new template
     * @param entries
     * the entries of this instance
     */
    FeatureTemplate(Type type, List<Entry> entries) {
        if (type == null)
            throw new IllegalArgumentException();
        // At least one entry is required and none may be null, because first() reads _entries[0]
        // unconditionally.
        if ((entries == null) || entries.isEmpty() || entries.contains(null))
            throw new IllegalArgumentException();
        this._type = type;
        // The list is copied into an array, so later changes to the list do not affect this
        // template.
        this._entries = entries.toArray(new Entry[entries.size()]);
    }

    /**
     * Get the type of this feature template.
     * 
     * @return the template type
     */
    public Type getType() {
        return _type;
    }

    /**
     * Get the iterator of features in input feature table.
     * 
     * @param table
     * a feature table
     * @param currentRow
     * the row index in feature table
     * @return
     * the {@code IndexIterator} object
     */
    public NetGeneric.IndexIterator iterator(final FeatureTable table, final int currentRow) {
        // The iterator yields entry feature ids in order, then 0 at the end. An entry whose id is
        // 0 cannot be told apart from the end. next() must not be called again after it has
        // returned 0.
        return new NetGeneric.IndexIterator() {
            int idx = 0;

            @Override
            public int first() {
                // Resetting the index lets the same iterator be restarted.
                idx = 0;
                return _entries[idx].getFeature(table, currentRow);
            }

            @Override
            public int next() {
                idx ++;
                if (idx == _entries.length) {
                    return 0;
                }
                return _entries[idx].getFeature(table, currentRow);
            }
        };
    }

    @Override
    public String toString() {
        StringBuilder outputSb = new StringBuilder();
        // Entries are joined without separators. Parsing "U01:%x[-1,0]" therefore prints back as
        // "U01:%x[-1,0]".
        for (Entry entry : _entries) {
            outputSb.append(entry.toString());
        }
        outputSb.trimToSize();
        return outputSb.toString();
    }
    
}
