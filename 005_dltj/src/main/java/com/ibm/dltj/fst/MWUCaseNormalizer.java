package com.ibm.dltj.fst;

import com.ibm.dltj.DLTException;
import com.ibm.dltj.Gloss;
import com.ibm.dltj.GlossCollection;
import com.ibm.dltj.fst.PerfectWordHash.Query;
import com.ibm.dltj.gloss.CaseGloss;
import com.ibm.dltj.util.MappingCharacterIterator;

/** Implementation of case-sensitive normalizer interface,
 *  to be used with {@link com.ibm.dltj.gloss.CaseGloss CaseGloss}
 *  as the representation of normalization data.
 */
final public class MWUCaseNormalizer implements PerfectWordHash.Normalizer {

    CharacterMapLowercase map;

    class MapLowercasingIterator extends MappingCharacterIterator {
        public MapLowercasingIterator() {}

        public char map(char c) {
            return map.getCharMapping(c);
        }
    }

    /**
     * Each thread gets its own iterator because normalize() stores it in the query and rebinds it
     * to that query's text; one shared instance would let threads overwrite each other's source.
     */
    ThreadLocal<MapLowercasingIterator> lcci = new ThreadLocal<MapLowercasingIterator>() {
        @Override
        protected MapLowercasingIterator initialValue() {return new MapLowercasingIterator();}
    };

    static String getCopyright() { return "\n\n(C) Copyright Example Corp. 2003, 2012.\n\n"; }

    
    
    /**
     * Constructor.
     * @param map the character map; must be a CharacterMapLowercase
     */
    public MWUCaseNormalizer(CharacterMap map) {
        // A map of any other type fails here with a ClassCastException rather than at the first
        // lookup.
        this.map = (CharacterMapLowercase) map;
    }

    public void normalize(Query query) {
        lcci.get().setIterator(query.surface_form);
        query.normalized_form = lcci.get();
        // Mapping is one char to one char, so the normalized form is always as long as the surface
        // form.
        query.nf_length = query.sf_length;
    }

    public void filterResult(Query query) {
        int sfStart = query.surface_form.getIndex();
        // The sentence-start flag is always false when no analyzer is set.
        int caseMask = CaseGloss.CaseExtractor.getSubStringCaseMask(query.surface_form, sfStart, sfStart+query.sf_length, query.analyzer != null && query.analyzer.isFirstWordOfSentence());
        if (query.analyzer != null) {
            query.gloss = CaseGloss.filterByCase(query.gloss, caseMask, query.analyzer.getCaseHandlingMethod(), query.surface_form, sfStart, sfStart+query.sf_length);
        } else {
            // With no analyzer, a fixed case handling method is used.
            query.gloss = CaseGloss.filterByCase(query.gloss, caseMask, 67372551, query.surface_form, sfStart, sfStart+query.sf_length);
        }
        
        /* Always return an object of the same class
         * (makes downcasting much easier).
         */
        if (query.gloss == null)
            query.gloss = new GlossCollection();
    }

    public Gloss getNormalizationData(Query query) throws DLTException {
        map.addCharacters(query.surface_form,query.sf_length);
        
        // remember the word surface form
        int sfStart = query.surface_form.getIndex();
        CaseGloss retval = new CaseGloss(query.surface_form, sfStart, sfStart + query.sf_length);
        // Puts the iterator back at the word start after the gloss reads the word, so callers find
        // the index where it was.
        query.surface_form.setIndex(sfStart);
        return retval;
    }

    /**
     * Forget any thread-specific objects or data.  
     * This should be called just prior to the imminent death of a thread.
     * Once this is called on a thread, this normalizer must not be used on that
     * thread.
     */
    public void clearThreadLocalData() {
        lcci.remove();          
    }
}
