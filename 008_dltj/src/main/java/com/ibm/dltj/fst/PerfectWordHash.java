package com.ibm.dltj.fst;

import com.ibm.dltj.DLTException;
import com.ibm.dltj.Gloss;
import com.ibm.dltj.GlossCollection;
import com.ibm.dltj.GlossProcessor;
import com.ibm.dltj.UniLexAnalyzer;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;
import java.text.CharacterIterator;
import java.util.Map;

/**
 * The interface that provides for mapping to glosses. Search engines can then
 * build upon this index to provide for fuzzy extensions and gloss related
 * adjustments.
 */

interface PerfectWordHash
        extends com.ibm.dltj.netgeneric.Initializer,
                com.ibm.dltj.netgeneric.Statistics {
    /**
     * The copyright notice
     */
    static String COPYRIGHT = "\n\n(C) Copyright Example Corp. 2003, 2013.\n\n";

    /**
     * Performs a query on the hash.
     *
     * @param queries the query to perform
     */
    void performQuery ( Query queries );

    /**
     * Adds a token to the state machine.
     *
     * @param query specifies the things to add
     * @param gloss the gloss to attach them to
     */
    void addEntry ( Query query, Gloss gloss ) throws DLTException;

    /**
     * Return the normalizer for the state machine.
     */
    Normalizer getNormalizer ( );

    /**
     * @return an int that is 1 greater than the greatest representable hash
     */
    int getMaxHash ( );

    /**
     * Return a map version of the state machine. For diagnostics, primarily.
     */
    Map<Integer, String> buildInverseMap ( );

    /**
     * Appends the other perfect state machine into this one.
     *
     * @param other The other state machine.
     * @param chars_map maps other's character indicies into this one
     * @param gloss_map maps other's gloss indicies into this one
     * @param result how to map the things to the state machine instance and what values
     *        are to be placed in the EntityLocation
     */
    void append ( PerfectWordHash other, final Map<Integer, Integer> chars_map, Map<Integer, Integer> gloss_map, GlossProcessor result ) throws DLTException;

    /**
     * Load this thing (and it's sheep) from a stream.
     *
     * @param dataStream the stream to read from
     */
    void load ( DataInput dataStream ) throws IOException, DLTException;

    /**
     * Stow this thing (and it's sheep) into a stream.
     *
     * @param dataStream the stream to write to
     */
    long save ( DataOutput dataStream ) throws IOException, DLTException;

    /**
     * A query made on the perfection state machine.
     *
     * @TuneFor Traversal
     */
    class Query {
        // This is the surface form (as it was taken from the
        // original token stream)
        CharacterIterator surface_form;

        // The length (num of chars) in the surface version
        int sf_length;

        // The normalized form - into this, hash the characters.
        CharacterIterator normalized_form;

        // The length of the normalized_form
        int nf_length;

        // The language specific data that performed the stemming.
        Object normalization_data;

        // The hashcode for the chars.
        int hash;

        // The (possibly updated) gloss to lookup into the string hash.
        GlossCollection gloss;

        // The next query in the chain
        Query next;

        // the analyzer that supplied the text
        UniLexAnalyzer analyzer;
    }

    /**
     * Performs (possibly language specific) normalization operations on
     * the surface form to build the normalized form.
     *
     * @TuneFor Traversal
     */
    public interface Normalizer {
        /**
         * Normalize the surface form (in the source) into a normalized_form in
         * the target.
         */
        void normalize ( PerfectWordHash.Query source );

        /**
         * Filter a result in a given surface form query. Used primarily to filter
         * by PoS.
         *
         * @param query the query holding the found glosses
         */
        void filterResult ( PerfectWordHash.Query query );

        /**
         * Creates the stemming data from the query. (might be expensive;
         * recommended that it be stashed as the entity location "data" for
         * the gloss associated with this query)
         *
         * @param query the query
         * @TuneFor Species
         */
        Gloss getNormalizationData  ( PerfectWordHash.Query query )
                throws DLTException;

        /**
         * Clears out the normalizer's thread local data structures (so objects don't leak).
         *
         * @see #getNormalizationData(PerfectWordHash.Query)
         */
        void clearThreadLocalData ( );
    }

    /**
     * Computes a hash over a character sequence.
     *
     * @TuneFor Species
     */
    public interface StringHash {
        /**
         * length gives how many characters of the iterator take part in the hash. Query keeps such
         * a count beside each iterator, sf_length for surface_form and nf_length for
         * normalized_form, so callers should pass the matching one.
         */
        int getHash (
                final CharacterIterator surface_form, // The thing to hash
                int length ); // the char_count for the surface form
    }
}
