/*
 * Ranks every word of the given dictionaries by how many two-character pieces (q-grams) of the
 * target it contains. gather splits the target into distinct q-grams without spaces and stores
 * them in qgramArray. defaultNodeHandler walks every transition; whenever the prefix built so far
 * ends in a still-unused q-gram, it raises the distance counter carried in QGramOptions and blanks
 * that entry for the subtree, restoring it afterwards. finalise turns the count into a cost for
 * each word reached, and retResult returns the cheapest replySize words. Each gather rebuilds
 * sgSet and qgramArray, so calls on one instance must not overlap.
 */
package com.ibm.dltj.nondeterm;

import com.ibm.dltj.CharacterBuffer;
import com.ibm.dltj.CharacterBufferPool;
import com.ibm.dltj.DLTException;
import com.ibm.dltj.Dictionary;
import com.ibm.dltj.Gloss;
import com.ibm.dltj.GlossTypes;
import com.ibm.dltj.Messages;
import com.ibm.dltj.fst.Node;
import com.ibm.dltj.gloss.IntegerGloss;
import com.ibm.dltj.gloss.MidGloss;

import java.util.HashSet;
import java.util.Set;

/**
 * This class defines a non-deterministic and approximate string lookup behavior based on the
 * q-grams (of length 2) that a dictionary word shares with the string <code>target</code>.
 * The cost of a suggestion is the target length minus the number of shared q-grams.
 */
public class QGramMatcher extends NondeterministicWalker {
	public static final char QQ = '?';
	public static final char SS = '*';
	private SuggestionSet sgSet = null;
	private Object[] qgramArray;
	public static final int maxRSize = 1000;
	private final int Q_LENGTH=2;

	public QGramMatcher(CharacterBufferPool bufferPool) {
		super(bufferPool);
		// defaultNodeHandler and finalise cast the options to QGramOptions, so the pool has to
		// produce that type.
		optionsPool = new Pool();
		optionsPool.init(QGramOptions.class, 32);
	}

	@Override
	boolean finalise(final Node pnode, final CharacterBuffer soFarStr, final WalkerOptions options, final WalkerOptions prevOpt)
			throws DLTException {
		int hookedCost = 0;
		// Fewer shared q-grams means a higher cost; e.g. target "abc" has q-grams "ab" and "bc",
		// so the word "abc" gets 3-2=1 and "xyz" gets 3.
		int proximity = prevOpt.target.length  - ((QGramOptions)prevOpt).distance;
		// Only distinct q-grams are counted, each at most once per path, so a non-empty target
		// with at most length-1 q-grams keeps proximity at 1 or more; an empty target gives 0 and
		// throws.
		if (proximity <= 0) throw new DLTException(Messages.getString("error.internal"));
		else if (extraRanking) {
			// Each gloss overwrites hookedCost, so the last one decides; a gloss without an
			// integer weight costs getScaleFactor()-1.
			for (Gloss gloss : pnode.getGloss()) {
				// gloss type 1: mid gloss, gloss type 18: cost gloss
				if (gloss.getType() == GlossTypes.TYPE_MORPH) {
					IntegerGloss container4Hook = (IntegerGloss) (((MidGloss) gloss).getGloss(GlossTypes.TYPE_INTEGER));
					if (container4Hook != null)
						hookedCost = container4Hook.weight;
					else
						hookedCost = getScaleFactor() - 1;
				} else if (gloss.getType() == GlossTypes.TYPE_INTEGER) {
					hookedCost = ((IntegerGloss) gloss).weight;
				} else
					hookedCost = getScaleFactor() - 1;
			}
			// With extra ranking the q-gram count is dropped and the cost becomes hookedCost*129;
			// e.g. a weight of 3 gives 3+384=387.
			proximity =  hookedCost + (hookedCost<<7);
		}
		sgSet.add(soFarStr.toString(), proximity);			
		// Always returns false and adds every word that reaches here, even one sharing no q-gram,
		// so ranking alone decides what is returned.
		return false;
	}

	@Override
	void forkNodeHandler(final Node pnode, final CharacterBuffer soFarStr, final WalkerOptions options,
			final WalkerOptions prevOpt) throws DLTException {
		Node nextNode;
		int N = pnode.num_trans();
		for (int i = N - 1; i >= 0; i--) {
			nextNode = pnode.get_trans(i);
			if (nextNode != null) {
				enumWords(nextNode, soFarStr, prevOpt);
				nextNode.dispose();
			}
		}
	}

	@Override
	void defaultNodeHandler(final Node pnode, final CharacterBuffer soFarStr, final WalkerOptions pt, final WalkerOptions prvpt)
			throws DLTException {
		QGramOptions	options=(QGramOptions)pt;
		final QGramOptions prevOpt=(QGramOptions) prvpt;
		Node nextNode=null;
		int N = pnode.num_trans();
		int index;
		String temp = null;
		for (int i = 0; i < N; i++) {
			nextNode = pnode.get_trans(i);
			if (nextNode != null) {
				char localUchar = pnode.get_char(i);
				soFarStr.add(localUchar);
				options.target = prevOpt.target;

				// Blanking the matched q-gram while walking below stops it from being counted
				// twice on one path; e.g. with target "ab", the word "abab" counts "ab" only once.
				if((index = isQGram(soFarStr)) >= 0) {
					/**
					 * soFarStr ends with a q-gram of the target:
					 * increase distance and take the q-gram out of
					 * qgramArray while walking below this node
					 */
					options.distance = prevOpt.distance + 1;
					
					temp = (String)qgramArray[index];
					qgramArray[index] = null;
				}
				else {
					options.distance = prevOpt.distance;
					temp = null;
				}
				
				enumWords(nextNode, soFarStr, options);
				
				// Restores the q-gram so that sibling branches can count it again.
				if(temp != null)
					qgramArray[index] = temp;
				
				soFarStr.decLength();
				nextNode.dispose();
			}
		}
	}

	@Override
	void preSwichHandler(WalkerOptions options, WalkerOptions prevOpt) {
	}

	void doRules(final Node pnode, final CharacterBuffer soFarStr, final WalkerOptions options, final WalkerOptions prvpt)
			throws DLTException {
		// The approximation algorithms do not use rules
	}

	@Override
	public String[] gather(String target, Dictionary[] masters, Dictionary rules, int rSize, boolean obeyRules)
			throws DLTException {
		sgSet = new SuggestionSet(rSize > maxRSize ? maxRSize : rSize, null);
		replySize = rSize;
		CharacterBuffer actualTarget = new CharacterBuffer(target);
		String Qgram;
		Set<String> qgramSet = new HashSet<String>();
		
		// Collects the target's q-grams, skipping any that contain a space; the HashSet merges
		// repeats, so "aaa" yields only "aa".
		for (int qq = 0; (qq + Q_LENGTH) <= target.length(); qq++) {
			Qgram = target.substring(qq,Q_LENGTH + qq);
			if(Qgram.indexOf(" ")==-1)
				qgramSet.add(Qgram);
		}
		qgramArray = qgramSet.toArray();
		
		for (int i = 0; i < masters.length; i++) {
			if (masters[i] == null)
				continue;
			WalkerOptions options = (WalkerOptions) optionsPool.evoke();
			options.target = actualTarget;
			CharacterBuffer buffer = characterBufferPool.newBuffer();
			// The finally block returns options and buffer to their pools even if the walk throws.
			try {
				buffer.clear();
				Node first = masters[i].getNet().first();
				enumWords(first, buffer, options);
				if (first != null)
					first.dispose();
			} finally {
				optionsPool.reclaim(options.id);
				characterBufferPool.releaseBuffer(buffer);
			}
		}
		return retResult();
	}

	private String[] retResult() {
		String[] localSet = new String[replySize];
		int[] localCost = new int[replySize];
		int bestCost, bestPosition = -1, localCount;

		if (sgSet.count == 0)
			return null;
		// Each round scans the whole set and picks the lowest remaining cost, with ties going to
		// the later entry because of <=. It then blanks that entry in sgSet so it cannot be picked
		// again, which empties sgSet's strings.
		for (localCount = 0; localCount < localSet.length; localCount++) {
			// find the best value
			bestCost = Integer.MAX_VALUE;
			for (int qq = 0; qq < sgSet.count; qq++) {
				if (sgSet.sgsSet[qq] != null
						&& sgSet.sgsCost[qq] <= bestCost) {
					bestCost = sgSet.sgsCost[qq];
					bestPosition = qq;
				}
			}
			if (bestCost != Integer.MAX_VALUE) {
				localSet[localCount] = sgSet.sgsSet[bestPosition];
				localCost[localCount] = sgSet.sgsCost[bestPosition];
				sgSet.sgsSet[bestPosition] = null;
			} else {
				break;
			}
		}
		// With fewer suggestions than replySize, the array is trimmed to the ones found.
		if (localCount < localSet.length) {
			String[] res = new String[localCount];
			System.arraycopy(localSet, 0, res, 0, localCount);
			return res;
		} else {
			return localSet;
		}
	}

	/**
	 * Counts the Q-length pieces of s1 without spaces that occur anywhere in s2, counting a
	 * repeated piece each time; e.g. "abab" against "ab" with Q 2 gives 2.
	 */
	int getQGramNumber(final String s1, final String s2, final int Q) {
		int res = 0;
		String Qgram;
		for (int qq = 0; (qq + Q) <= s1.length(); qq++) {
			Qgram = s1.substring(qq,Q + qq);
			if (Qgram.indexOf(" ")==-1 && s2.indexOf(Qgram) != -1) {
				res++;
			}
		}
		return res;
	}

	/**
	 * Counts how many of the target q-grams stored in qgramArray occur anywhere in s2.
	 */
	int getQGramNumberOpt(final String s2, final int Q) {
		int res = 0;
		String Qgram;
		for (int qq = 0;  qq <qgramArray.length ; qq++) {
			Qgram = (String)qgramArray[qq];
			if (s2.indexOf(Qgram) != -1) res++;
		}
		return res;
	}

	/**
	 * Returns the index of the first non-blanked q-gram equal to the last two characters of cb1,
	 * or -1 if cb1 is shorter than two characters or none matches.
	 */
	int isQGram(CharacterBuffer cb1) {
		int position = cb1.length - Q_LENGTH;
	
		if(position < 0) return -1;

		int qq = 0;
		for(int q = 0; q < qgramArray.length; q++) {
			qq = 0;
			if(qgramArray[q] == null)
			continue;
			for(; (qq < Q_LENGTH) && (((String)qgramArray[q]).charAt(qq) == cb1.string[position + qq]); qq++);
			if(qq == Q_LENGTH) {
				return q;
			}
		}
		return -1;
	}

	@Override	
	void ptrGlossNodeHandler(Node pnode, CharacterBuffer soFarStr,
			WalkerOptions pt, WalkerOptions prvpt) {
	}
}
