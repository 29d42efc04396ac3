/*
 * Finnish variant of dictionary lookup that keeps deterministic and non-deterministic matches
 * apart. Non-deterministic results go directly into the inherited matches buffer and deterministic
 * results into a private buffer. After the scan, the longest deterministic result is merged into
 * matches as one entry, followed by a DET_TERMINAL_NUM marker, and the private buffer is cleared.
 * Static helpers read the BOFA flags of MidGloss feature glosses to detect word boundaries and
 * word ends.
 */
package com.ibm.dltj;

import com.ibm.dltj.fst.MatchBuffer;
import com.ibm.dltj.fst.NDNet;
import com.ibm.dltj.gloss.FeatureSetGloss;
import com.ibm.dltj.gloss.MidGloss;

import java.text.CharacterIterator;

class UniMorphoSyntaxFi extends UniMorphoSyntax {

    /**
     * Only the sign bit is set; the value is written into matches.index one slot past a merged
     * deterministic entry as a marker.
     */
    public static final int DET_TERMINAL_NUM = 0x80000000;
    
	/**
	 * Emptied by open and at the end of every lookup, so it never carries matches from one call
	 * into the next.
	 */
	private final MatchBuffer deterministicMatches = new MatchBuffer();

    /**
     * Collect up what is needed from the artifacts for processing.
     *  
     * @param dicts Array of dictionaries to be used.
     */
    public void open(Dictionary [] dicts, int policy, UniLexAnalyzer an)
        throws DLTException
    {
        super.open(dicts, policy, an);
        deterministicMatches.clear();
    }
    
    /**
     * Collect up what is needed from the artifacts for processing.
     */
    public void open(int policy, UniLexAnalyzer an) throws DLTException
    {
        super.open(policy, an);
        deterministicMatches.clear();
    }

    /*
     * Matches of deterministic and non-deterministic dictionaries are kept
     * in separate lists and merged afterwards.
     */
    protected boolean dictLookup(CharacterIterator characterIterator, UniLexAnalyzer.DictLookupPos pos, int case_promotion) {
    	int startIndex = characterIterator.getIndex();
    	boolean found = false;
    	boolean deterministicFound = false;
    	for(;pos.dictIdx < multinets.length;pos.dictIdx++) {
    		characterIterator.setIndex(startIndex);
    		/*
    		 * Deterministic matches are collected in a separate list.
    		 */
    		if (multinets [pos.dictIdx] instanceof NDNet) {
                // NDNet automata write into the shared buffer directly, without case handling or
                // case promotion.
                if (multinets[pos.dictIdx].traverseLongest(characterIterator, matches))
                    found = true;
        		else
        		    continue;
    		} else {
        		// All other automata use case handling and promotion, and their matches are held
        		// back in the private buffer.
        		if (multinets[pos.dictIdx].traverseLongest(characterIterator, deterministicMatches, super.getCaseHandlingMethod(), case_promotion)) {
        		    deterministicFound = true;
        		    found = true;
        		} else {
        		    continue;
        		}
    		}
    		
    		// A failed lookup reaches continue above, so policy 1 stops only after a dictionary
    		// that matched and leaves dictIdx one past it.
    		if (cmPolicy == 1) {
				pos.dictIdx++;
				break;
			}
    	}
    	
		/*
		 * Push the deterministic match onto main list
		 */
		if (deterministicFound) {
		    // The deterministic result is merged only if it reaches at least as far as the longest
		    // non-deterministic match. If matches reaches 7 and the deterministic match only 5, it
		    // is dropped; if both reach 7, it is merged.
		    if (!(matches.getMaxIndex() > deterministicMatches.getMaxIndex())) {
                matches.add(deterministicMatches.getMaxIndex(), collectGlosses(deterministicMatches.getMaxIndex()));
		        matches.pushMatch();
                if (matches.mpos >= matches.index.length) matches.grow();
                // The marker is stored at mpos, past the pushed entry, without advancing mpos; the
                // buffer is grown first if that slot is beyond its capacity.
                matches.index[matches.mpos] = UniMorphoSyntaxFi.DET_TERMINAL_NUM;
		    }
		}
    	
        characterIterator.setIndex(startIndex);
        deterministicMatches.clear();

        return found;
    }
    
    /**
     * Applies the same merge to Dictionary objects, sorted by their summary's deterministic flag,
     * using lookupLongest without case handling.
     */
    protected boolean dictLookup(CharacterIterator characterIterator, UniLexAnalyzer.DictLookupPos pos) {
    	int startIndex = characterIterator.getIndex();
    	boolean found = false;
    	boolean deterministicFound = false;
    	for(;pos.dictIdx < dictionaries.length;pos.dictIdx++) {
    		characterIterator.setIndex(startIndex);
    		/*
    		 * Deterministic matches are collected in a separate list.
    		 */
    		if (dictionaries [pos.dictIdx].getSummary().isDeterministic()) {
        		if (dictionaries[pos.dictIdx].lookupLongest(characterIterator, deterministicMatches)) {
        		    deterministicFound = true;
        		    found = true;
        		} else {
        		    continue;
        		}
    		} else {
                if (dictionaries[pos.dictIdx].lookupLongest(characterIterator, matches))
                    found = true;
        		else
        		    continue;
    		}
    		
    		if (cmPolicy == 1) {
				pos.dictIdx++;
				break;
			}
    	}
    	
		/*
		 * Push the deterministic match onto main list
		 */
		if (deterministicFound) {
		    if (!(matches.getMaxIndex() > deterministicMatches.getMaxIndex())) {
                matches.add(deterministicMatches.getMaxIndex(), collectGlosses(deterministicMatches.getMaxIndex()));
		        matches.pushMatch();
                if (matches.mpos >= matches.index.length) matches.grow();
                matches.index[matches.mpos] = UniMorphoSyntaxFi.DET_TERMINAL_NUM;
		    }
		}
    	
        characterIterator.setIndex(startIndex);
        deterministicMatches.clear();

        return found;
    }
    
    /**
     * If no match was pushed, or the last pushed match does not end at maxInd, returns the
     * collection held at slot mpos. Otherwise it walks back from the last pushed match while the
     * end equals maxInd and merges those glosses; with index [3,5,5], mpos 3 and maxInd 5, it
     * merges slots 2 and 1.
     */
    private GlossCollection collectGlosses(int maxInd) {
        int [] index = deterministicMatches.index;
        Object [] gloss = deterministicMatches.gloss;
        if (deterministicMatches.mpos == 0 || index[deterministicMatches.mpos - 1] != maxInd)
            return (GlossCollection)gloss[deterministicMatches.mpos];
        GlossCollection gc = new GlossCollection();
    	for (int i = deterministicMatches.mpos - 1; i >= 0 && index[i] == maxInd; i--)
    	    gc.addAll((GlossCollection)gloss[i]);
        return gc;
    }
    
    /**
     * Glosses that are not MidGloss, or that have no feature gloss, are skipped; a BOFA of 4 gives
     * true and 5 gives false.
     */
    static boolean isWordBoundary(GlossCollection gc) {
        for (Gloss gloss : gc) {
            if (gloss instanceof MidGloss) {
                FeatureSetGloss fg = ((MidGloss)gloss).getFeatureGloss();
                if (fg != null) {
                    int b = fg.getBOFA();
                    // flag 4 set while the word-end flag (1) is clear
                    if ((b & 4) != 0 && (b & 1) == 0)
                        return true;
                }
            }
        }
        return false;
    }
    
    /**
     * True as soon as any MidGloss has BOFA bit 1 set, for example 1 or 5; an empty collection
     * gives false.
     */
    static boolean isWordEnd(GlossCollection gc) {
        for (Object o : gc) {
        	FeatureSetGloss fg = null; 
        	if (o instanceof MidGloss) {
        		fg = ((MidGloss)o).getFeatureGloss();
        	}
            if (fg != null && (fg.getBOFA() & 1) != 0) {
                return true;
            }
        }
        return false;
    }
}
