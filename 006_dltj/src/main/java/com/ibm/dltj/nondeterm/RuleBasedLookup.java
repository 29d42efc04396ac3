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

public class RuleBasedLookup extends ApproximateMatcher {
	protected GlossCollection[] glossCollection = null;
	private static final int RSIZE = 1;

	/**
	 * Creates a lookup working on the given pools.
	 * 
	 * @param bufferPool Pool of character buffers
	 * @param optionsPool Pool of walker options
	 * @param matchBufferPool Pool of match buffers
	 */
	public RuleBasedLookup(CharacterBufferPool bufferPool, Pool optionsPool, Pool matchBufferPool) {
		super(bufferPool,optionsPool,matchBufferPool);
	}

	/**
	 * For usual lookups, you provide a buffer pool.
	 * 
	 * @param pool contains CharacterBuffer pool
	 */
	@Deprecated
	public RuleBasedLookup (CharacterBufferPool pool) {
		super(pool);
	}

	/**
	 * Ensure that the algorithm always initialized properly
	 * @return a RuleBasedLookup object
	 */
	public static RuleBasedLookup getInstance() {
		CharacterBufferPool cPool = new CharacterBufferPool();
		cPool.init(CharacterBuffer.class, 32);
		Pool optionsPool = new Pool();
		optionsPool.init(AppmWalkerOptions.class, 32);
		Pool matchBufferPool = new Pool();
		matchBufferPool.init(PoolableMatchBuffer.class, 32);
		RuleBasedLookup newInstance = new RuleBasedLookup(cPool,optionsPool,matchBufferPool);
		// Every optional behaviour is switched off for the rule-only lookup.
		newInstance.extraRanking=false;
		newInstance.whiteSpaceTokenization=false;
		newInstance.allowExactMatch=false;
		newInstance.doWhiteSpaces=false;
		newInstance.doExtraSuffix=false;
		newInstance.doKatakanaMiddleDot=false;
		return newInstance;
	}

	@Override
	public void assignIncrements() {	}
	
	@Override
	public void assignOperations(AppmWalkerOptions options) throws DLTException {
		// Called from lookup, rDict is never null because it falls back to the master dictionary.
		if (rDict != null) {
			options.skipInsertion  = 127;
			options.skipSubstitution= 127;
			options.skipRemoval  = 127;
			options.skipTransposition= 127;
			options.skipRules= 0;
		} else
			throw new DLTException(Messages.getString("error.dict.rule"));
		}


	/**
	 * Returns the tolerated edit distance depending on the word length. For short words,
	 * only one error is tolerated. The tolerance threshold is raised to two for
	 * words longer than five characters.
	 * 
	 * @return the tolerated edit distance depending on the word length
	 */
	@Override
	public int getTolerance(final int len) {
		// For example, "house" (5) tolerates 1 error and "houses" (6) tolerates 2.
		return len > 5 ? 2 : 1;
	}
	
	public LookupResult lookup(String target, Dictionary[] masters, Dictionary rules) throws DLTException {
		final boolean obeyRules=true;

		// RSIZE is 1, so only the single best suggestion is kept.
		sgSet = new SuggestionSet(RSIZE,new CharacterBuffer(target));
		replySize=RSIZE;
		for (int i=0; i<masters.length ; i++) {
			iDict=masters[i];
			if (iDict==null) continue;
			AppmWalkerOptions	options = (AppmWalkerOptions)optionsPool.evoke();
			rDict=(rules!=null)?rules:iDict;
		
			options.target = new CharacterBuffer(target);
			// Options are returned to the pool before the early return.
			if (options.target.string==null) {
				optionsPool.reclaim(options.id);
				return null;
			}
			options.end = 1;
			options.adopLen = target.length();
			options.editDistance = 0;
			options.level = 0;
			// assignOperations below overwrites skipRemoval and skipTransposition with 127, and
			// only skipRules stays 0.
			options.skipRemoval=0;
			options.skipTransposition=0;
			options.skipRules=0;
			options.extraCost=0;
			options.cost=0;
			options.bofaLevel=0;
			options.bofaPos=0;
			assignIncrements();
			assignOperations(options);
			actualTolerance=getTolerance(target.length());
			setPosAnalyzer(options, masters);
			CharacterBuffer buffer = characterBufferPool.newBuffer();
			buffer.clear();
			Node first = iDict.getNet().first();
			enumWords(first, buffer, options);
			if (first != null) first.dispose();
			optionsPool.reclaim(options.id);
			characterBufferPool.releaseBuffer(buffer);
		}
		// Each call rebuilds glossCollection. A suggestion survives only if every non-null master
		// accepts it, and its glosses come from the last such master.
		for (int i=0; i<masters.length ; i++) {
			if (masters[i]==null) continue;
			verifyIsSuggestion(sgSet.sgsSet,sgSet.count,masters[i]);
		}
		return retResult();
	}

	GlossCollection IsSuggestion(String surface, Dictionary dic) {
		GlossCollection gc = dic.get(surface);
		if (gc ==null) return null;
		FeatureSetGloss container ;
		// Accepts the surface only if each mid or feature-set gloss carries feature 207, or a mid
		// gloss has no feature gloss. Other gloss types are ignored.
		for(Gloss gloss:gc) {
			// gloss type 1: mid gloss, gloss type 15: feature set gloss
			if(gloss.getType() == GlossTypes.TYPE_MORPH ) {
				container = ((MidGloss)gloss).getFeatureGloss();
				if (container==null ||	container.is(207)
					) continue;
				return null;
			} else if(gloss.getType() == GlossTypes.TYPE_FEATURESET ) {
				container =	(FeatureSetGloss)gloss;
				if (container.is(207)
					) continue;
				return null;
			}
		}
		return gc;
	}


	@Override
	void verifyIsSuggestion(String[] set,int count, Dictionary dic) {
		glossCollection = new GlossCollection[set.length];
		for(int qq=0 ; qq<count; qq++) {
			if(set[qq]==null) continue;
			GlossCollection gc = IsSuggestion(set[qq],dic);
			if (gc==null) {
				set[qq] = null;
			}
			else glossCollection[qq] = gc;
		}
	}

	private LookupResult retResult() {
		int bestCost = Integer.MAX_VALUE, bestPosition = -1;
	
		if (sgSet.count == 0) return null;
		for(int qq=0; qq < sgSet.count; qq++) {
			// glossCollection is indexed in parallel with sgsSet. Ties go to the later entry.
			if(sgSet.sgsSet[qq] != null && sgSet.sgsCost[qq] <= bestCost){
				bestCost = sgSet.sgsCost[qq];
				bestPosition = qq;
			}
		}
		if (bestCost != Integer.MAX_VALUE && bestPosition >= 0)
			return new LookupResult(sgSet.sgsSet[bestPosition],glossCollection[bestPosition]);
		return null;
	}
}
