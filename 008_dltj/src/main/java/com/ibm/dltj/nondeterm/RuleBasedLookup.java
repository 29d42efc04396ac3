/*
 * Finds the single cheapest rule-based rendition of a word that the dictionaries accept as a word,
 * and returns it with its glosses. lookup resets the shared one-slot SuggestionSet and, for each
 * non-null dictionary, prepares a pooled options object that allows only rule operations and walks
 * the dictionary's network from its first node. Once every walk is done, verifyIsSuggestion
 * removes candidates that fail the feature check and records their glosses in glossCollection.
 * retResult then reads sgSet and glossCollection together, so it has to run after that filtering.
 */
package com.ibm.dltj.nondeterm;

import com.ibm.dltj.CharacterBuffer;
import com.ibm.dltj.CharacterBufferPool;
import com.ibm.dltj.DLTException;
import com.ibm.dltj.Dictionary;
import com.ibm.dltj.Gloss;
import com.ibm.dltj.GlossCollection;
import com.ibm.dltj.GlossTypes;
import com.ibm.dltj.Messages;
import com.ibm.dltj.fst.Node;
import com.ibm.dltj.gloss.FeatureSetGloss;
import com.ibm.dltj.gloss.MidGloss;

/**
 * this class return the corresponding Gloss is the correction rendition of target word
 * using a stringdictionary as spell checking engine and a DLTDictionary as morphological analyser
 * <br><br>
 * In particular tells wether a suggestion is a word or not using morphological analysis DLTJ style.
 */
public class RuleBasedLookup extends ApproximateMatcher {

    static String getCopyright() {
        return "\n\n" +
            "(C) Copyright Sample Systems 2003, 2013." +
            "\n\n" ;
        }

    protected GlossCollection[] glossCollection;
    /**
     * The suggestion set has one slot, so at most one candidate is kept across all the walks.
     */
    private static final int RSIZE = 1;

    public RuleBasedLookup(CharacterBufferPool cbp, Pool options, Pool matches) {
        super(cbp, options, matches) ;
    }
    
    /**
     * Constructs a RuleBasedLookup engine. 
     * @deprecated
     */
    @Deprecated
    public RuleBasedLookup(CharacterBufferPool cbp) {
        super(cbp) ;
    }
    
    /** 
	 * Returns a new instance, suitable for general use in a single-threaded environment.
	 */
	public static RuleBasedLookup getInstance() {
		final CharacterBufferPool cbp = new CharacterBufferPool() ;
        cbp.init(CharacterBuffer.class, poolSize) ;
        final Pool options = new Pool() ;
        options.init(AppmWalkerOptions.class, poolSize) ;
        final Pool matches = new Pool() ;
        matches.init(ApproximateMatcher.PoolableMatchBuffer.class, poolSize);
        final RuleBasedLookup rbl = new RuleBasedLookup(cbp, options, matches) ;
        
        // These switches are turned off so the instance does nothing beyond the rule operations
        // set in assignOperations.
        rbl.extraRanking = false;
        rbl.whiteSpaceTokenization = false;
        rbl.allowExactMatch = false;
        rbl.doWhiteSpaces = false;
        rbl.doExtraSuffix = false;
        rbl.doKatakanaMiddleDot = false;
        
		return rbl;
	}

    @Override
    public void assignIncrements() { }

    /**
     * Only rule operations are allowed; a rule dictionary is required.
     */
	@Override
	public void assignOperations(AppmWalkerOptions options) throws DLTException {
		if (rDict!=null) {
			// A skip count of 0x7F keeps insertion, substitution, removal and transposition out of
			// the first 127 positions, while a rule skip of zero lets rules apply from the start.
			options.skipInsertion = 0x7F ;
			options.skipSubstitution = 0x7F;
			options.skipRemoval = 0x7F;
			options.skipTransposition = 0x7F;
			options.skipRules = 0x00;
		}
		else throw new DLTException(Messages.getString("error.dict.rule"));
	}
	

    @Override
    public int getTolerance(int len) { return len>5? 2:1; }


	public LookupResult lookup(String word, Dictionary[] dictSet, Dictionary specialDict) throws DLTException {
    	boolean any = true;
        sgSet = new SuggestionSet(RSIZE, new CharacterBuffer(word)) ;
        replySize=RSIZE;
        for (int i=0; i<dictSet.length; i++) {
        	iDict = dictSet[i];
        	if (iDict==null) continue;
            final AppmWalkerOptions options = (AppmWalkerOptions)optionsPool.evoke() ;
        	// rDict must be set before assignOperations at the call below, which throws when it is
        	// null; it is the special dictionary when one is given, otherwise the current
        	// dictionary.
        	rDict = any ? (specialDict != null ? specialDict : iDict) : null;
        	options.target = new CharacterBuffer(word) ;
            if (options.target.string == null) {
            	// The options object goes back to the pool before the early return.
            	optionsPool.reclaim(options.id);
                return null;
            }
	        options.end = 1 ;
            options.adopLen = word.length();
	        options.editDistance = 0 ;
	        options.level = 0;
	        // The options object comes from a pool and may still hold values from an earlier walk,
	        // so each field is reset here before assignOperations overrides the skip counts.
	        options.skipRemoval = 0x00;
	        options.skipTransposition = 0x00;
	        options.skipRules = 0x00;
	        options.extraCost = 0;
	        options.cost = 0;
	        options.bofaLevel = 0;
	        options.bofaPos = 0;
	        assignIncrements() ;
	        assignOperations(options) ;
	        actualTolerance = getTolerance(word.length());
	        setPosAnalyzer(options, dictSet);
            final CharacterBuffer bf = characterBufferPool.newBuffer();
            bf.clear();
	            Node n = iDict.getNet().first();
	            enumWords(n, bf, options);
	            // The node and the pooled buffer and options are released on each pass so the next
	            // dictionary starts from fresh pooled objects.
	            if (n!=null) n.dispose();
            optionsPool.reclaim(options.id);
            characterBufferPool.releaseBuffer(bf);
        }
        // A candidate has to pass in every non-null dictionary, because a failure in any pass sets
        // its slot to null; the glosses kept come from the last such dictionary, since each call
        // builds a new array.
        for (int i=0; i<dictSet.length; i++) {
        	if (dictSet[i]==null) continue;
        	verifyIsSuggestion(sgSet.sgsSet, sgSet.count, dictSet[i]);
        }
        return retResult();
    }

    /**
     * checks if the word is a dictionary word
     */
    GlossCollection IsSuggestion(String word, Dictionary dict) {
    	GlossCollection g;
    	// A word fails when it is absent, when a morphological gloss has a feature set without
    	// feature 207, or when a feature-set gloss lacks it; other gloss types and morphological
    	// glosses with no feature set pass.
    	if ((g=dict.get(word))==null)
    		return null;
  		for (final Gloss gg : g) {
  			if (gg.getType()==GlossTypes.TYPE_MORPH) {
  				FeatureSetGloss f = ((MidGloss)gg).getFeatureGloss();
  				if (f!=null && !f.is(207) ) {
  					return null;
  				}
  			} else if (gg.getType()==GlossTypes.TYPE_FEATURESET) {
  				if (!((FeatureSetGloss)gg).is(207)) {
  					return null;
  				}
  			}
  		}
    	return g;
    }

    @Override
    void verifyIsSuggestion(String[] sgs, int nsgs, Dictionary dict) {
 
  		// Entries in this array line up by index with the suggestion array, and retResult relies
  		// on that.
  		glossCollection = new GlossCollection[sgs.length];
    	for  (int i = 0;i<nsgs;i++) {
    		if (sgs[i]!=null) {
        		GlossCollection gd = IsSuggestion(sgs[i], dict);
    			if (gd==null) {
    				sgs[i] = null;
    			} else {
    				glossCollection[i] = gd;
    			}
    		}
    	}
    }
    /**
    * Find the best (if tied the last) suggestion in the array and build a result from it
     * @return  the best `suggestions' after full filtering
     */
    private LookupResult retResult() {
    	int dif = Integer.MAX_VALUE, ka = -1;
        if (sgSet.count==0) return null;
        for (int i=0;i<sgSet.count;i++) {
            // Using <= means the last of several tied costs wins; for costs [4,4] index 1 is
            // chosen.
            if (sgSet.sgsSet[i]!=null && sgSet.sgsCost[i]<=dif){
                dif = sgSet.sgsCost[i] ;
                ka = i;
            }
        }
        if (dif!=Integer.MAX_VALUE && ka>=0) {
			return new LookupResult(sgSet.sgsSet[ka], glossCollection[ka]);
		}
        return null;
    }
}
