package com.ibm.dltj.fst;

import com.ibm.dltj.DLTException;
import com.ibm.dltj.Dictionary;
import com.ibm.dltj.Gloss;
import com.ibm.dltj.GlossCollection;
import com.ibm.dltj.GlossListElement;
import com.ibm.dltj.GlossProcessor;
import com.ibm.dltj.Messages;
import com.ibm.dltj.gloss.CutPasteGloss;
import com.ibm.dltj.gloss.LemmaGenerator;
import com.ibm.dltj.gloss.LemmaGloss;
import com.ibm.dltj.gloss.MWValidationGloss;
import com.ibm.dltj.gloss.MidGloss;
import com.ibm.dltj.netgeneric.Multiples;
import com.ibm.dltj.netgeneric.NetGeneric;
import com.ibm.dltj.netgeneric.NetGenericFactory;
import com.ibm.dltj.netgeneric.Permutations;
import com.ibm.dltj.util.Utils;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;
import java.io.PrintStream;
import java.text.CharacterIterator;
import java.text.StringCharacterIterator;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/** Lemmatized MWU dictionary keeps the lemmas of the marked surface forms in
    a separate dictionary; MWU entries are keyed by lemma (followed by LEMMA_CHARACTER).
*/

class MWUDictionaryLemmatized extends MWUDictionaryImpl
{
    public static final int SIGNATURE = 0x30771d0f;
    
    public int getSignature() { return SIGNATURE; }
    
    public MWUDictionaryLemmatized(GlossCollectionHandler handler, CharacterMap map, GlossProcessor new_gloss_processor) throws DLTException
    {
        this(handler, map, new_gloss_processor, new NetGenericDictionary(handler, map));
    }
    
    public MWUDictionaryLemmatized(GlossCollectionHandler handler, CharacterMap map, GlossProcessor new_gloss_processor, NetGenericDictionary lemmas) throws DLTException
    {
        super(handler, map, new_gloss_processor, new Lemmatizer(lemmas), new JavaStringHash());
        this.lemmas = lemmas;
    }
    
    final NetGenericDictionary lemmas;
    
    /**
     * Each word becomes an int[] of entry hashes. A word with a lemma gets exactly one hash, for
     * lemma+LEMMA_CHARACTER. Its surface forms go into the lemmas dictionary, where the Lemmatizer
     * can map them back to that key at lookup time.
     */
    public void addMWU(List elements, int randomness, boolean is_order_random, Gloss gloss)
        throws DLTException
    {
        net.ensureModifyStarted();
        
        //hash array per word; duplicates are removed afterwards
        List mwuMap = new ArrayList(elements.size());
        
        boolean[] optional = getOptionalWords(elements);
        int[] order = getWordOrder(elements);
        List optionalGlosses = null;//collect optional word glosses
        // Optional-word glosses are gathered only when both the optional flags and the word order
        // are defined.
        if(optional != null && order != null)
        	optionalGlosses = new ArrayList();
            
        for(Iterator it = elements.iterator(); it.hasNext(); ) {
            Dictionary.MWUElement el = (Dictionary.MWUElement)it.next();
            int idx = 0;
            String lemma = el.lemma;
            // With a lemma, all surface forms share one key, so one slot is enough. Without one,
            // there is a slot per surface form.
            int[] hashes = new int[(lemma == null)? el.surfaceForms.size() : 1];
            if(lemma != null) {
            	//at least one surface form has a lemma: deal with lemmas only
            	Gloss g = null;
            	boolean firstGloss = true;
                for (Iterator it2 = el.surfaceForms.iterator(); it2.hasNext(); ) {
                    String surfaceForm = (String)it2.next();
                    // All surface forms of an optional word share a single LemmaGloss, made on the
                    // first form. That same gloss goes to the validation gloss. An optional word
                    // with no collected list falls through to CutPasteGloss.
                    if(el.optional && optionalGlosses != null){
                    	if(firstGloss){
                    		firstGloss = false;
    	                    g = (Gloss)new_gloss_processor.process(new LemmaGloss(lemma));
                    		optionalGlosses.add(g);
                    	}
                    }
                    else{
    	                g = (Gloss)new_gloss_processor.process(new CutPasteGloss(surfaceForm, lemma));
                    }
                    lemmas.add(new StringCharacterIterator(surfaceForm),
                    		surfaceForm.length(), g);
                }
                
                // Lemma keys carry the suffix, e.g. "go" is stored as "go&". Lemmatizer.normalize
                // appends the same character, so both sides must use LEMMA_CHARACTER.
                String lwrCaseLemma = lemma + LEMMA_CHARACTER;
                PerfectWordHash.Query q = addNormalizedEntry(
                    new StringCharacterIterator(lwrCaseLemma), lwrCaseLemma.length(), null);
                hashes[idx ++] = q.hash;
            }
            else {
            	//no lemma for any surface form given: normalize the form, assuming this is a lowercase variant
                for (Iterator it2 = el.surfaceForms.iterator(); it2.hasNext(); ) {
                    String surfaceForm = (String)it2.next();
                    PerfectWordHash.Query q = addNormalizedEntry(
                        new StringCharacterIterator(surfaceForm), surfaceForm.length(), null);
                    hashes[idx ++] = q.hash;
                }
            }
            
            // Different surface forms can normalize to the same hash, so repeats are dropped.
            mwuMap.add(Utils.removeDuplicates(hashes));
        }
        
        //substitute regular gloss by gloss that check (if required) that all words have been recognized and that they
        //are in their specified places
        if(randomness != 0//not 'exact' mode
            || order != null/*optional word*/) {
	        if(optionalGlosses != null) {//more than 0 optional words
	            gloss = (Gloss)new_gloss_processor.process(new MWValidationGloss(gloss, randomness, order, (Gloss[])optionalGlosses.toArray(new Gloss[optionalGlosses.size()]), -1));
        	}
        	else
	            gloss = (Gloss)new_gloss_processor.process(new MWValidationGloss(gloss, randomness, order, null, -1));
        }
        
        // This holds the gloss's collection while the net takes the gloss, and processRemove
        // releases it once they are done.
        int gloss_indx = glosses.processNew(gloss);
        // The optional flags are used only when there is one per word. Otherwise the words are
        // added as a single sequence.
        if(optional == null || optional.length != mwuMap.size())
	        if(!is_order_random)
	            Multiples.addMultiple(net, NetGeneric.IndexIterator.Root,
	            		toGroups(mwuMap), null, 3, gloss);
	        else{
	            Permutations.addPermutations(net, NetGeneric.IndexIterator.Root, toGroups(mwuMap), null, 3, gloss);
	        }
        else{//optional array is valid: add all surface forms of optional words
        	// Each present/absent combination of optional words becomes its own sequence, and all
        	// of them share the gloss.
        	if(!is_order_random)
              	  Multiples.addMultiple(net, NetGeneric.IndexIterator.Root,
              			  toGroups(mwuMap), optional, 3, gloss);
        	else
	        		Permutations.addPermutations(net, NetGeneric.IndexIterator.Root, toGroups(mwuMap), optional, 3, gloss);

        }
            
        glosses.processRemove(gloss_indx, null);
        
        // The length passed here counts every word, optional ones included.
        updateMaxLength(mwuMap.size(), randomness);
    }
    
    /** Enters the normalized form (a lemma key or a surface form) and returns the query with its hash. */
    private PerfectWordHash.Query addNormalizedEntry(CharacterIterator normalized_form, int nf_length, Gloss gloss)
        throws DLTException
    {
        PerfectWordHash.Query query = new PerfectWordHash.Query();
        query.normalized_form = normalized_form;
        query.nf_length = nf_length;
        entries.addEntry(query, gloss);
        return query;
    }

    /** The hash sets of the words, as the groups the net takes. */
    private static int[][] toGroups(List mwuMap) {
        return (int[][])mwuMap.toArray(new int[mwuMap.size()][]);
    }

    public void append(MWUDictionary dict, GlossProcessor old_to_new_gloss)
        throws DLTException
    {
        // Exact class match, so subclasses are rejected as well.
        if(dict.getClass() != this.getClass())
            throw new DLTException(Messages.getString("error.mwu.incompatible"));
        MWUDictionaryLemmatized mwu_dict = (MWUDictionaryLemmatized)dict;
        lemmas.append(mwu_dict.lemmas, old_to_new_gloss);
        super.doAppend(mwu_dict, old_to_new_gloss);
    }

    /**
     * Read order must mirror writeNodes: max length, entries, lemmas, net. The net's max index
     * comes from the entry hashes, so it must be set before the net loads.
     */
    public void readContents(DataInput input)
            throws IOException, DLTException
    {
        max_mwu_length = input.readInt();
        entries.load(input);
        lemmas.load(input);
        net.setMaxIndex(entries.getMaxHash());
        NetGenericFactory.load(input, net);
	    glossesRefCountInitialized = false;
    }
    
    public long writeNodes(DataOutput output)
            throws IOException, DLTException
    {
        long nbytes = 0;
        output.writeInt(max_mwu_length);
        nbytes += entries.save(output);
        nbytes += lemmas.save(output);
        nbytes += NetGenericFactory.save(output, net);
        return nbytes;
    }
    
    public boolean dumpNet(PrintStream out) {
        out.print("Entries ");
        entries.dumpNet(out);
        out.print("Lemmas ");
        lemmas.dumpNet(out);
        out.print("MWUs ");
        return net.dumpNet(out);
    }
    
    /** Lemmatizer checks if dictionary has single-token lemmas for the surface
        form being looked up. If so, it chains normalized queries
        for such lemmas. */
    
    static class Lemmatizer implements PerfectWordHash.Normalizer
    {
        final ArrayList queries = new ArrayList();
        final NetGenericDictionary lemmas;
        
        Lemmatizer(NetGenericDictionary lemmas) {
            this.lemmas = lemmas;
        }
        
        /**
         * The normalized form defaults to the surface form. Each lemma found is appended as a
         * chained query after q.
         */
        public void normalize(PerfectWordHash.Query q) {
            q.normalized_form = q.surface_form;
            q.nf_length = q.sf_length;
            int origIdx = q.surface_form.getIndex();
            
            PerfectWordHash.Query root = q;
            GlossListElement lemmaEl = null;
            GlossCollection lemmaCol = lemmas.get(q.surface_form, q.sf_length);
            if(lemmaCol != null)
                lemmaEl = lemmaCol.getFirst();
            int lemmaCount = (lemmaCol != null)? lemmaCol.size() : 0;
            // Query objects are pooled and reused on every call. A chain is only valid until the
            // next normalize call on this instance.
            if(queries.size() < lemmaCount) {
                queries.ensureCapacity(lemmaCount);
                while(queries.size() < lemmaCount)
                    queries.add(new PerfectWordHash.Query());
            }
            // idx counts every element, including ones without a generator, so the pool sized to
            // lemmaCount always has a slot.
            for(int idx = 0; lemmaEl != null; lemmaEl = lemmaEl.getNext(), idx ++) {
                LemmaGenerator lemmaGen = null;
                if(lemmaEl.gloss instanceof MidGloss)//this is lemma itself and lemma gen's gloss
                    lemmaGen = ((MidGloss)lemmaEl.gloss).getLemmaGloss();
                else if(lemmaEl.gloss instanceof LemmaGenerator)//this is only lemma gen's gloss (for lemmas compiled using cutcopy function)
                	lemmaGen = (LemmaGenerator)lemmaEl.gloss;
                if(lemmaGen != null) {
                    // If generation fails, that lemma is left out of the chain and the rest
                    // continue.
                    try {
                    	//append & (LEMMA_CHARACTER) to lemma
                        String lemma = lemmaGen.getLemma(
                            q.surface_form, origIdx, origIdx + q.sf_length) + LEMMA_CHARACTER;
                        root.next = (PerfectWordHash.Query)queries.get(idx);
                        root = root.next;
                        root.normalized_form = new StringCharacterIterator(lemma);
                        root.nf_length = lemma.length();
                        root.normalization_data = lemmaGen;
                    }
                    catch(DLTException e) {
                        //ignore errors
                    }
                }
            }
            // Reused queries may still hold links from an earlier call, so the chain is cut here.
            root.next = null;
            // Restores the caller's iterator position, whatever the lookups above moved it to.
            q.surface_form.setIndex(origIdx);
        }

        /** Lemmas are not filtered. */
        public void filterResult(PerfectWordHash.Query q) {
        }

        /** A query's lemmas are chained after it (normalize): no normalization data besides. */
        public Gloss getNormalizationData(PerfectWordHash.Query q) {
            return null;
        }

        /** The query pool belongs to the instance; no thread holds data. */
        public void clearThreadLocalData() {
        }
    }
    
    static final char LEMMA_CHARACTER = '&';
    static String getCopyright() { return "\n\n(C) Copyright Example Corp. 2003, 2008.\n\n"; }
}
