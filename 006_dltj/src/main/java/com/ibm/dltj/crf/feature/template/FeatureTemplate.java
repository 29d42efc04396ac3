package com.ibm.dltj.crf.feature.template;

import com.ibm.dltj.common.annotations.NonNull;
import com.ibm.dltj.crf.feature.FeatureTable;
import com.ibm.dltj.netgeneric.NetGeneric;

import java.util.List;

/**
 * 
 * Model a feature template. The internal representation of a template consists
 * of a list of {@linkplain Entry}s where each entry is either a {@link ConstantEntry}
 * and represents the encoding of a string constant, or an {@link RefFeatureEntry}
 * and represents a reference of a feature in the feature table.
 * 
 * 
 */
public class FeatureTemplate {
    /**
     * The prefix for the unigram template line
     */
    public static final String UNIGRAM_TEMPLATE_PREFIX = "U";

    /**
     * The prefix for the bigram template line
     */
    public static final String BIGRAM_TEMPLATE_PREFIX = "B";

    public enum Type {
        VOID,       // a not yet completly recognized template
        UNIGRAM,    // an ordinary unigram template
        BIGRAM      // it is a bigram template
    }

    protected final Type _type;

    // The entries of this template, in order
    protected final Entry[]   _entries;

    
    /**
     * Creates a template from its type and entries.
     * 
     * @param type  the template type
     * @param entries The entries
     */
    FeatureTemplate(final @NonNull Type type, final @NonNull List<Entry> entries) {
        // Rejecting an empty list or null elements guarantees that first() can always read entry
        // 0.
        if (type==null)
            throw new IllegalArgumentException();
        if (entries==null || entries.isEmpty() || entries.contains(null))
            throw new IllegalArgumentException();

        _type       = type;
        // The entries are copied into an array, so later changes to the caller's list do not alter
        // the template.
        _entries    = entries.toArray(new Entry[entries.size()]);
    }
    
    /**
     * Returns the template type.
     * 
     * @return a template type
     */
    public Type getType() {
        return _type;
    }
    
    /**
     * Return an iterator which iterates over the Indices (specifically the feature references) in the template,
     * relative to an initial token position.
     * 
     * @param table  the feature table
     * @param row    the feature table position
     * 
     * @return an Index iterator.
     */
    public @NonNull NetGeneric.IndexIterator iterator(@NonNull final FeatureTable table, final int row) {
        
        // first() restarts at entry 0 and next() returns 0 once all entries are used up. With 3
        // entries, first gives entry 0, next gives entries 1 and 2, and then next gives 0.
        return new NetGeneric.IndexIterator() {
            private int idx = 0; 

            @Override
            public int first() {
                idx=0;
                return _entries[idx].getFeature(table, row);
            }

            @Override
            public int next() {
                // already at end
                if (++idx == _entries.length)
                    return 0;
                return _entries[idx].getFeature(table, row);
            }
        };
    }
    
    @Override
    public String toString() {
        // The text is the entries' strings, concatenated in order.
        final StringBuilder str=new StringBuilder();
        for (final Entry entry : _entries)
            str.append(entry.toString());
        str.trimToSize();
        return str.toString();
    }
}
