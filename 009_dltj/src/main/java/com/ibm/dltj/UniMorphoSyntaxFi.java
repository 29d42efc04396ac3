/*
 * Keeps matches from deterministic dictionaries apart during lookup and merges them into one
 * match. dictLookup sends the longest matches of deterministic dictionaries to the private
 * deterministicMatches buffer and the others to matches. If some deterministic match reaches at
 * least as far as every regular one, it adds a single match at that end carrying the glosses of
 * all deterministic entries ending there. The side buffer is emptied after each lookup and on
 * open; the static checks read feature bits of MidGlosses.
 */
package com.ibm.dltj;

import com.ibm.dltj.fst.MatchBuffer;
import com.ibm.dltj.gloss.FeatureSetGloss;
import com.ibm.dltj.gloss.MidGloss;

import java.text.CharacterIterator;

/**
 * UniMorphoSyntax variant that merges the matches of deterministic dictionaries.
 */
class UniMorphoSyntaxFi 
   extends UniMorphoSyntax 
   {

    public static final int DET_TERMINAL_NUM        = 0x80000000;

    private MatchBuffer deterministicMatches        = new MatchBuffer();


    static String getCopyright() {
    	return "\n\n(C) Copyright Sample Vendor 2003, 2008.\n\n";
    }


    public UniMorphoSyntaxFi() {
    	super();
    }
    

    public void open(Dictionary[] ds, int mask)
    throws DLTException {
    	// Empties the side buffer so no deterministic matches carry over from before the
    	// dictionaries were opened.
    	super.open(ds, mask);
    	deterministicMatches.clear();
    }


    public void open(int mask) 
    throws DLTException {
    	super.open(mask);
    	deterministicMatches.clear();
    }


    // **********************************************************************
    // Dictionary lookup methods start here...
    // **********************************************************************

    // **********************************************************************
    // Method: <CODE>dictLookup</CODE> 
    // **********************************************************************

    protected boolean dictLookup(CharacterIterator ci, UniLexAnalyzer.DictLookupPos pos) {
    	// Each dictionary restarts from pos0. Under cmPolicy 1 the first successful dictionary
    	// ends the loop, leaving pos.dictIdx just past it. Returns whether any dictionary matched.
    	int pos0 = ci.getIndex();
    	boolean result = false;
    	boolean foundClosedMatch = false;
    	while (pos.dictIdx < dictionaries.length) {
    		ci.setIndex(pos0);
    		boolean lookupResult = true;
    		
    		if (dictionaries[pos.dictIdx].getSummary().isDeterministic()) {
		    	lookupResult = dictionaries[pos.dictIdx].lookupLongest(ci, 
		    		deterministicMatches);
		    	if (lookupResult) {
		    		foundClosedMatch = true;
		    	}
    		}
    		else {
        		lookupResult = dictionaries[pos.dictIdx].lookupLongest(ci, 
        			matches);
    		}
	    	if (lookupResult) {
    			result = true;
	    		if (cmPolicy == 1) {
	    			++pos.dictIdx;
	    			break;
	    		}
	    	}
    		++pos.dictIdx;
    	}
    	
    	// The merged entry is added only when the regular matches end no later than the
    	// deterministic ones; Integer.MIN_VALUE is then written just past the last pushed match,
    	// after growing the array if it is full.
    	if (foundClosedMatch == true 
    	&& matches.getMaxIndex() <= deterministicMatches.getMaxIndex()) {
    		matches.add(deterministicMatches.getMaxIndex(),
    			collectGlosses(deterministicMatches.getMaxIndex()));
    		matches.pushMatch();
    		if (matches.mpos >= matches.index.length) {
    			matches.grow();
    		}
    		matches.index[matches.mpos] = Integer.MIN_VALUE;
    	}
    	ci.setIndex(pos0);
    	deterministicMatches.clear();
    	return result;
    }


    /**
     * Merges the glosses of the consecutive entries, counted back from the last, whose end index
     * equals position; with index {3, 5, 5} and mpos 3, position 5 merges the entries at 2 and 1.
     */
    private GlossCollection collectGlosses(int position) {
    	int[] idx = deterministicMatches.index;
    	Object[] glosses = deterministicMatches.gloss;
    	if (deterministicMatches.mpos != 0
    	&& idx[deterministicMatches.mpos-1] == position) {
    		GlossCollection aggregator = new GlossCollection();
    		for (int i = deterministicMatches.mpos-1;
    			 i >= 0 && idx[i] == position;
    			 --i) 
    		{
    			aggregator.addAll((GlossCollection)glosses[i]);
    		}
    		return aggregator;
    	}
    	else {
    		return (GlossCollection)glosses[deterministicMatches.mpos];
    	}
    }


    /**
     * Check if the collection of glosses is a word boundary...
     */
    static boolean isWordBoundary(GlossCollection glosses) {
		// True when any MidGloss in the list has a feature gloss with BOFA bit value 4 set and bit
		// value 1 clear.
		for (GlossListElement g = glosses.getFirst();
    		 g != null;
    		 g = g.next) {
    		if (g.gloss instanceof MidGloss) {
    			FeatureSetGloss fs = 
    				((MidGloss)g.gloss).getFeatureGloss();
    			if (fs != null) {
    				if (((fs.getBOFA() & 4) != 0)
    					&& (fs.getBOFA() & 1) == 0) {
    					return true;
    				}
    			}
    		}
		}
		return false;
    }


    /**
     * Check if the collection of glosses has a word end...
     */
    static boolean isWordEnd(GlossCollection glosses) {
		// True when any MidGloss in the list has a feature gloss with BOFA bit value 1 set.
		for (GlossListElement g = glosses.getFirst();
    		 g != null;
    		 g = g.next) {
    		if (g.gloss instanceof MidGloss) {
    			FeatureSetGloss fs = 
    				((MidGloss)g.gloss).getFeatureGloss();
    			if (fs != null) {
    				if ((fs.getBOFA() & 1) != 0) {
    					return true;
    				}
    			}
    		}
		}
		return false;
    }

    // **********************************************************************
    // Word/Sentence Boundary Detection methods end here...
    // **********************************************************************

}
