/*
 * Finds dictionary words that match a wildcard pattern, where '?' stands for any one character and
 * '*' for any run of characters, including none. gather walks each given dictionary from its first
 * node. defaultNodeHandler advances a pattern position (level) in the walk options as it consumes
 * characters. finalise records a word in sgSet once the pattern is used up, and retResult orders
 * the collected words by cost, then alphabetically. Each gather call resets sgSet and replySize,
 * and all these steps share them.
 */
package com.ibm.dltj.nondeterm;

import com.ibm.dltj.CharacterBuffer;
import com.ibm.dltj.CharacterBufferPool;
import com.ibm.dltj.DLTException;
import com.ibm.dltj.Dictionary;
import com.ibm.dltj.Gloss;
import com.ibm.dltj.GlossTypes;
import com.ibm.dltj.fst.Node;
import com.ibm.dltj.gloss.IntegerGloss;
import com.ibm.dltj.gloss.MidGloss;

import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;

class FuzzyMatcher extends NondeterministicWalker {
	public static final char QQ='?';
	public static final char SS='*';
	private SuggestionSet sgSet = null;
	/**
	 * Caps the capacity handed to SuggestionSet at 1000, while replySize keeps the rSize the
	 * caller asked for.
	 */
	public static final int maxRSize=1000;
	public FuzzyMatcher(CharacterBufferPool bufferPool, Pool optPool) {
		super(bufferPool,optPool);	
	}
	
	@Override
	boolean finalise(Node pnode, CharacterBuffer soFarStr, WalkerOptions options, WalkerOptions prevOpt) {
		int hookedCost;
		// A word matches when the whole pattern is consumed, or when only a trailing '*' is left,
		// since '*' may match nothing; e.g. pattern "ab*" accepts "ab" at level 2.
		if (prevOpt.level == prevOpt.target.length ||
				(prevOpt.level+1 == prevOpt.target.length &&
						prevOpt.target.string[prevOpt.target.string.length-1]==SS)) {
			hookedCost=0;
			if(extraRanking) {
				// Each gloss overwrites hookedCost, so the last gloss decides; a gloss without an
				// integer weight costs getScaleFactor()-1.
				for (Gloss gloss:pnode.getGloss()) {
					// gloss type 1: mid gloss, gloss type 18: cost gloss
					if ( gloss.getType()==GlossTypes.TYPE_MORPH ) {
						IntegerGloss container4Hook = (IntegerGloss)((MidGloss)gloss).getGloss(GlossTypes.TYPE_INTEGER) ;
						if (container4Hook!=null) hookedCost=container4Hook.weight;
						else   hookedCost=getScaleFactor()-1;
					} else if ( gloss.getType()==GlossTypes.TYPE_INTEGER ){
						hookedCost=((IntegerGloss)gloss).weight;
					} else hookedCost=getScaleFactor()-1;
				}
			}
			// true is returned only without extra ranking, and only once add's result equals
			// replySize.
			if (replySize ==	sgSet.add(soFarStr.toString(),hookedCost) && !extraRanking) return true;
		}
		return false;
	}

	@Override
	void forkNodeHandler(Node pnode, CharacterBuffer soFarStr, WalkerOptions options, WalkerOptions prevOpt)
			throws DLTException {
		Node nextNode;
		int N = pnode.num_trans();
		// Branches are visited from the last transition to the first, and prevOpt is passed on
		// unchanged so every branch starts from the same pattern position.
		for (int i = N - 1; i >= 0; i--) {
			nextNode = pnode.get_trans(i);
			if (nextNode != null) {
				enumWords(nextNode, soFarStr, prevOpt);
				nextNode.dispose();
			}
		}
	}

	@Override
	void defaultNodeHandler(final Node pnode, final CharacterBuffer soFarStr, final WalkerOptions options, final WalkerOptions prevOpt)
			throws DLTException {
		Node nextNode;
		int numTrans;
		char targetChar='\0';

		if (prevOpt.level<prevOpt.target.length) {
			targetChar = prevOpt.target.string[prevOpt.level];
			// A literal dictionary transition for the pattern character takes priority: when it
			// exists, only that branch is walked and the wildcard handling below is skipped, so a
			// '?' or '*' stored in the dictionary is matched literally.
			if (targetChar!='\0') {
				nextNode = pnode.next(targetChar);
				if (nextNode!=null) {
					soFarStr.add(targetChar);
					options.level=prevOpt.level+1;
					options.target=prevOpt.target;
					enumWords(nextNode, soFarStr, options);
					soFarStr.decLength() ;
					nextNode.dispose();
					return;
				}
			}
			// '*' matching the empty string: the pattern advances but the node stays the same, so
			// "a*b" can match "ab".
			if (targetChar==SS) {
				options.level=prevOpt.level+1;
				options.target=prevOpt.target;
				enumWords(pnode, soFarStr, options);
			}
			/*conduct relaxed move*/
			if (targetChar==QQ || targetChar==SS) {
				numTrans = pnode.num_trans();
				for (int i=0; i< numTrans; i++) {
					nextNode = pnode.get_trans(i);
					if (nextNode!=null) {
						char localUchar = pnode.get_char(i);
						soFarStr.add(localUchar);
						options.level=prevOpt.level+1;
						options.target=prevOpt.target;
						enumWords(nextNode, soFarStr, options);
						// For '*' the same child is walked again with the level unchanged, so the
						// star can swallow further characters; e.g. "a*" matches "abc" by staying
						// on '*' for 'b' and 'c'.
						if (targetChar==SS) {
							options.level=prevOpt.level;
							enumWords(nextNode, soFarStr, options);
						}
						// Removes the appended character so the buffer holds the same prefix for
						// the next transition.
						soFarStr.decLength() ;
						nextNode.dispose();
					} /*Otherwise, you hit the dead end.*/
				}
			}
			characterBufferPool.releaseBuffer(soFarStr);
		}
	}

	@Override
	void preSwichHandler(WalkerOptions options, WalkerOptions prevOpt) {
	}

	@Override
	void ptrGlossNodeHandler(final Node pnode, final CharacterBuffer soFarStr, final WalkerOptions pt,final WalkerOptions prvpt) {
	}

	void doRules(final Node pnode, final CharacterBuffer soFarStr, final WalkerOptions options, final WalkerOptions prevOpt)
			throws DLTException {
		// The approximation algorithms do not use rules
	}

	@Override
	public String[] gather(String target, Dictionary[] masters, Dictionary rules, int rSize, boolean obeyRules) throws DLTException {
		sgSet = new SuggestionSet(rSize>maxRSize?maxRSize:rSize,null);
		replySize=rSize;
		CharacterBuffer actualTarget=new CharacterBuffer(target);
		for (int i=0; i<masters.length ; i++) {
			if (masters[i]==null) continue;
			WalkerOptions options = (WalkerOptions) optionsPool.evoke();
			options.target = actualTarget;
			CharacterBuffer buffer = characterBufferPool.newBuffer();
			buffer.clear();
			Node first = masters[i].getNet().first();
			enumWords(first, buffer,options);
			if (first != null)
				first.dispose();
			optionsPool.reclaim(options.id);
			characterBufferPool.releaseBuffer(buffer);
		}
		return retResult();
	}


	
	private String[] retResult() {
		if (sgSet.count==0) return null;
		// Groups suggestions by cost: the TreeMap keeps costs ascending and each TreeSet keeps its
		// words alphabetical with duplicates merged; lastCost skips the map lookup while
		// consecutive suggestions share a cost.
		Map<Integer,Set<String>>byCostMap=new TreeMap<Integer,Set<String>>();
		Set<String>sortedValues=null;
		for(int sgIndex=0,lastCost=-1;sgIndex<sgSet.count;sgIndex++){
			int sugCost=sgSet.sgsCost[sgIndex];
			if(sortedValues==null || lastCost!=sugCost){
				Integer cost=Integer.valueOf(sugCost);
				sortedValues=byCostMap.get(cost);
				if(sortedValues==null) {
					sortedValues=new TreeSet<String>();
					byCostMap.put(cost,sortedValues);
				}
				lastCost=sugCost;
			}
			sortedValues.add(sgSet.sgsSet[sgIndex]);
		}
		// Example: costs [3,1,3] for "b","a","c" give {1:[a],3:[b,c]}, so a replySize of 2 yields
		// ["a","b"].
		int resultSize=Math.min(replySize,sgSet.count);
		String[] result=new String[resultSize];
		int resultIndex=0;
		Iterator<Set<String>> costIter=byCostMap.values().iterator();
		while (costIter.hasNext()&&resultIndex<resultSize){
			sortedValues=costIter.next();
			for(Iterator<String> sortedValuesIter=sortedValues.iterator();
			sortedValuesIter.hasNext()&&resultIndex<resultSize;
			resultIndex++)
				result[resultIndex]=sortedValuesIter.next();
			}
			return result;
		}



}
