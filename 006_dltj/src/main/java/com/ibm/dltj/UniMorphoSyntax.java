/*
 * Looks up text in a sequence of dictionary automata for a lexical analyzer, and classifies tokens
 * with a break-rules dictionary. open() records the match policy and clears the shared match
 * buffer. It then copies each dictionary's automaton into multinets in lookup order, pushes the
 * analyzer's character equivalences into each dictionary's character map, and loads the break
 * rules once. If a dictionary cannot take the equivalences, prepareIterator wraps the input in a
 * filtering iterator instead. Each lookup resets the iterator to its start for every automaton.
 * Under policy 1 it stops at the first dictionary that matches; under other policies it gathers
 * results from all of them.
 */
package com.ibm.dltj;

import com.ibm.dltj.data.BreakIteratorManager;
import com.ibm.dltj.fst.CharacterMapping;
import com.ibm.dltj.fst.MatchBuffer;
import com.ibm.dltj.fst.MultiNet;
import com.ibm.dltj.fst.NetGenericDictionary;
import com.ibm.dltj.gloss.TokenClassGloss;
import com.ibm.dltj.util.CharacterFilterSpecification;
import com.ibm.dltj.util.CharacterFilteringIterator;
import com.ibm.icu.util.ULocale;

import java.text.CharacterIterator;

class UniMorphoSyntax extends UniDictionaryManager {

	/**
	 * Accumulates longest-match results from dictLookup across calls; within this class only open
	 * clears it.
	 */
	MatchBuffer matches = new MatchBuffer();

	MatchBuffer break_matches = new MatchBuffer();
	
	/**
	 * Policy 1 stops at the first dictionary that yields a result; any other value gathers results
	 * from every dictionary.
	 */
	int cmPolicy = 1;

	// FSAs of the dictionaries, in lookup order
	MultiNet [] multinets; 
	
	CharacterFilteringIterator filteringIterator;

	/**
	 * Finnish locales get the subclass that keeps deterministic and non-deterministic matches
	 * apart; every other locale gets this class.
	 */
	static UniMorphoSyntax getMorphoSyntax(ULocale locale) {
		if (UniLexAnalyzer.isSameLanguage(locale, UniLexAnalyzerConstants.FINNISH)) {
			return new UniMorphoSyntaxFi();
		}
		return new UniMorphoSyntax();
	}

	/**
	 * initialize break rules if needed.
	 * 
	 * @param an The lexical analyzer being initialized.
	 */
	private void initializeBreakRules(UniLexAnalyzer an) throws DLTException {
		// Break rules that are already set, for example by an earlier open, are kept.
		if (break_rules == null) {
			setBreakRules(BreakIteratorManager.constructBreakIterator(an.getBreakRulesLocale()));
		}
	}
	
    /**
     * Collect up what is needed from the artifacts for processing.
     *  
     * @param dicts Array of dictionaries to be used.
     */
    public void open(Dictionary [] dicts, int policy, UniLexAnalyzer an) throws DLTException {
        cmPolicy = policy;
        matches.clear();
        setDictionaries(dicts);
        // Dictionaries must be installed before this call, because prepareDictionaries sizes
        // multinets from them.
        prepareDictionaries(an);
        initializeBreakRules(an);
    }
    
    /**
     * Collect up what is needed from the artifacts for processing.
     */
    public void open(int policy, UniLexAnalyzer an) throws DLTException {
        cmPolicy = policy;
        matches.clear();
        prepareDictionaries(an);
        initializeBreakRules(an);
    }

	/**
	 * Returns false when the dictionary's net is not a NetGenericDictionary or its character map
	 * is not a CharacterMapping, because the specification cannot be applied there; returns true
	 * after applying it.
	 */
	boolean prepareDictionary(CharacterFilterSpecification spec, Dictionary d) throws DLTException {
		
		if (!(d.getNet() instanceof NetGenericDictionary)) return false;
		NetGenericDictionary n = (NetGenericDictionary)d.getNet();
		
		if (!(n.getCharacterMap() instanceof CharacterMapping)) return false;
		CharacterMapping m = (CharacterMapping)n.getCharacterMap();
		
		m.applySpecification(spec);
		
		return true;
	}
	
	private void prepareDictionaries(UniLexAnalyzer an) throws DLTException {
		// The array is reused when the dictionary count is unchanged; every slot is overwritten
		// below either way.
		if (multinets == null || multinets.length != dictionaries.length)
            multinets = new MultiNet [dictionaries.length];
        for (int i = 0; i < dictionaries.length; i++) 
            multinets[i] = dictionaries[i].fsa;
        
        boolean filter_succeeded = true;
        
    	// Equivalences are applied only when the analyzer defines one at index 0; otherwise
    	// filter_succeeded stays true and no filtering iterator is used.
    	if (an.getEquivalentCharacters(0) != null) {
	        for (Dictionary d : dictionaries) {
	        	// After one dictionary fails, the && short-circuits and later dictionaries are not
	        	// prepared, because the filtering iterator below handles the equivalences for all
	        	// of them.
	        	filter_succeeded = filter_succeeded && prepareDictionary(an, d);
	        }
    	
	        for (Dictionary d : oov_dictionaries) {
	        	filter_succeeded = filter_succeeded && prepareDictionary(an, d);
	        }
	        
	        for (Dictionary d : mw_dictionaries_new) {
	        	filter_succeeded = filter_succeeded && prepareDictionary(an, d);
	        }
	        
	        for (Dictionary d : mw_dictionaries_old) {
	        	filter_succeeded = filter_succeeded && prepareDictionary(an, d);
	        }
	        
	        for (Dictionary d : tcr_dictionaries) {
	        	filter_succeeded = filter_succeeded && prepareDictionary(an, d);
	        }
	        
	        for (Dictionary d : nta_dictionaries) {
	        	filter_succeeded = filter_succeeded && prepareDictionary(an, d);
	        }
    	}
        
        if (filter_succeeded) {
        	filteringIterator = null;
        } else {
        	// The analyzer is passed as the filter specification, so equivalences are applied to
        	// the input characters rather than to the dictionaries' maps.
        	filteringIterator = new CharacterFilteringIterator(an, null);
        }
	}
	
	/**
	 * A single filtering iterator is reused, so each call rewraps it and only the most recently
	 * prepared iterator is valid.
	 */
	CharacterIterator prepareIterator(CharacterIterator characterIterator) {
		if (filteringIterator != null) {
			filteringIterator.setIterator(characterIterator);
			return filteringIterator;
		} else {
			return characterIterator; // no change
		}
	}

	/**
	 * pos.dictIdx is both input and output: the scan resumes at that dictionary. Under policy 1 it
	 * ends one past the dictionary that matched, for example 0 to 2 when the second of three nets
	 * matches, so a later call continues with the next one. Otherwise it ends at multinets.length.
	 * The iterator is always restored to its start index.
	 */
	protected boolean dictLookup(CharacterIterator characterIterator, UniLexAnalyzer.DictLookupPos pos, int case_promotion) {
    	int startIndex = characterIterator.getIndex();
    	boolean found = false;
    	for(;pos.dictIdx < multinets.length;pos.dictIdx++) {
    		characterIterator.setIndex(startIndex);
    		if (multinets[pos.dictIdx].traverseLongest(characterIterator, matches, getCaseHandlingMethod(), case_promotion)) {
    			found = true;
    			if (cmPolicy == 1) {
    				pos.dictIdx++;
    				break;
    			}
    		}
    	}
    	characterIterator.setIndex(startIndex);
    	return found;
	}

    /**
     * Looks up exactly w_length characters. Under policy 1 it returns the glosses of the first net
     * that knows the word; otherwise it merges the glosses of every net. Returns null when no net
     * matches.
     */
    public GlossCollection dictLookupWord(CharacterIterator iterator, int w_length, int case_promotion) {
    	int startIndex = iterator.getIndex();
        GlossCollection gc_list = null;
    	for (int i = 0; i < multinets.length; i++) {
    		iterator.setIndex(startIndex);
    		GlossCollection gc = multinets[i].get(iterator, w_length, getCaseHandlingMethod(), case_promotion);
    		if (gc != null) {
	    		if (gc_list == null) {
	    			gc_list = new GlossCollection();
	        		gc_list.addAll(gc);
	        		if (cmPolicy == 1) {
	        			return gc_list;
	        		}
	    		} else {
	        		gc_list.addAll(gc);
	    		}
    		}
    	}
    	return gc_list; 
    }
    
    /**
     * Each oov dictionary is read with the iterator at end and a length of end - start. For words
     * shorter than five characters, for example start 3 and end 6, generic glosses are discarded.
     * Returns null when there are no oov dictionaries or no gloss qualifies.
     */
    protected GlossCollection oov_dictLookup(CharacterIterator charIterator, int start, int end) {
    	if (oov_dictionaries.length <= 0) return null;
    	GlossCollection gc_list = null;
    	int length = end - start;
    	boolean shortWord = (length < 5);
    	for (int i = 0; i < oov_dictionaries.length; i++) {
    		charIterator.setIndex(end);
    		GlossCollection gc = (GlossCollection)oov_dictionaries[i].oovLookup(charIterator, length);
    		if (gc!= null && (!shortWord || !gc.isGeneric())) {
        		if (gc_list == null) {
        			gc_list = new GlossCollection();
            		gc_list.addAll(gc);
            		if (cmPolicy == 1) {
            			return gc_list;
            		}
        		} else {
            		gc_list.addAll(gc);
        		}
    		}
    	}
    	return gc_list; 
    }

	public TokenClassGloss evaluateBreakRules(CharacterIterator ci) {
		
		return evaluateBreakRules(ci, break_matches, break_rules);
	}
	
	/**
	 * The buffer is cleared first so that slot 0 holds this call's longest match. The first gloss
	 * of that match reports where the token ends, and ci moves there unless that position lies
	 * beyond the iterator's end index.
	 */
	public static TokenClassGloss evaluateBreakRules(CharacterIterator ci, MatchBuffer break_matches, Dictionary break_rules) {
		break_matches.clear();
        int start = ci.getIndex();
        break_rules.lookupLongest(ci, break_matches);
        assert (break_matches.mpos > 0);
        TokenClassGloss tkg = (TokenClassGloss)break_matches.gloss[0].first();
        int pos = tkg.getMatchEnd(start, break_matches.index[0]);
        if (pos <= ci.getEndIndex()) ci.setIndex(pos);
        return tkg;
	}

	/**
	 * Meaningful only after the one-argument evaluateBreakRules has filled the instance buffer.
	 */
	public GlossCollection getBreakRulesCollection() {
        return break_matches.gloss[0];
	}

	/**
	 * Looks up exactly length characters from the current index; a DLTException is swallowed and
	 * returned as null, the same as no match.
	 */
	public TokenClassGloss evaluateBreakRules(CharacterIterator ci, int length) {
		try {
			GlossCollection gc = break_rules.lookupWord(ci, length);
			if (gc == null) return null;
			return (TokenClassGloss)gc.first();
		} catch (DLTException e) {}
		
		return null;
	}

	public TokenClassGloss evaluateBreakRules(CharacterIterator ci, int start, int end) {
		// The iterator is moved to start, so the span [start, end) is looked up regardless of
		// where it was before.
		ci.setIndex(start);
		try {
			GlossCollection gc = break_rules.lookupWord(ci, end - start);
			if (gc == null) return null;
			return (TokenClassGloss)gc.first();
		} catch (DLTException e) {}
		
		return null;
	}
}
