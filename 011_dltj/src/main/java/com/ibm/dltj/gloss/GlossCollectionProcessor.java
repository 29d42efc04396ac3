package com.ibm.dltj.gloss;

import com.ibm.dltj.DLTException;
import com.ibm.dltj.Gloss;
import com.ibm.dltj.GlossCollection;
import com.ibm.dltj.GlossProcessor;

import java.util.Iterator;

/**
 * Applies a gloss processor to a single gloss or to each gloss of a collection
 */
public class GlossCollectionProcessor implements GlossProcessor {
    static String copyright() {
        return
            "\n\n(C) Copyright Example Lexicon Group 2003, 2008.\n\n";
    }
    
    /** The underlying gloss processor that actually does all the work */
    final GlossProcessor elementary_gloss_processor;
    /** Constructor.
     * @param target_glosses this is the processor applied to each gloss
     */
    public GlossCollectionProcessor(GlossProcessor target_glosses) {
        elementary_gloss_processor = target_glosses;
    }
    /** Process a gloss or a gloss collection.
     * @param obj this is a Gloss or a GlossCollection
     * @return the processed gloss, or a new collection of the non-null
     * processed glosses
     */
	public Object process(Object obj) throws DLTException {
	    // Anything that is not a Gloss is cast to GlossCollection. Other types throw
	    // ClassCastException, and null fails at the iterator call.
	    if ( obj instanceof Gloss ) {
	        return processGloss((Gloss) obj);
	    }
	    GlossCollection gloss_coll = (GlossCollection) obj;
	    GlossCollection ret = new GlossCollection();
	    Iterator it = gloss_coll.iterator();
	    while (it.hasNext()) {
	        Gloss gloss = (Gloss)it.next();
	        Gloss newGloss = processGloss(gloss);
	        // Glosses mapped to null are dropped, so the result can be smaller. The input
	        // collection is left unchanged.
	        if ( newGloss != null ) ret.add(newGloss);
	    }
	    return ret;
	}
	
	/** Applies the elementary gloss processor to a single gloss.
	 * @param old_gloss this is the old gloss
	 * @return the new gloss object
	 */
	public Gloss processGloss(Gloss old_gloss)
	  throws DLTException {
       // old_gloss must be non-null.
       return old_gloss.applyGlossProcessor(elementary_gloss_processor);
	}
	
	/**
	 * Nothing to reset; the only field is final.
	 */
	public void reset(){
	
	}
}
