/*
 * Non-deterministic lookup over a net of Node objects. At a NodeFork the walk recurses into each
 * transition from the same input position; at other nodes it steps with next until that returns
 * null. Each NodeBaseGloss passed adds a match ending at the current index. A path whose last
 * match ends short of maxIndex is rolled back, and one reaching it raises maxIndex and is pushed.
 * traverse starts at first() and returns the count; reversed lookup throws, and the net reports
 * itself as not modifiable.
 */
package com.ibm.dltj.fst;

import com.ibm.dltj.Messages;

import java.text.CharacterIterator;

/**
 * This is a non-deterministic version of Net.
 */
public class NDNet extends MultiNetImpl {
	static String getCopyright() {
		return "\n\n(C) Copyright Example Holdings 2003, 2013.\n\n";
	}


	@Override
	public final int traverse(CharacterIterator src_text,
				MatchBuffer match_buff) {
		recursive_traverse(first(), src_text, match_buff);
		// mpos goes back to the current saved start before the count is read.
		match_buff.mpos=match_buff.savedPositions[match_buff.savedIndex];
		return match_buff.getNumMatches();
	}

	@Override
	public final boolean traverseLongest(CharacterIterator src_text,
				MatchBuffer match_buff) {
		// Succeeds when the full traversal kept at least one match.
		return traverse(src_text,match_buff)>0;
	}

	@Override
	public final boolean traverseLongestReversed(CharacterIterator src_text,
							MatchBuffer match_buff) {
		throw new IllegalStateException(Messages.getString("wrong.dict"));	//$NON-NLS-1$
	}


	/**
	 * Returns true when this path or any branch under it ended with a match reaching maxIndex.
	 */
	boolean recursive_traverse(Node p, CharacterIterator src_text,
                               MatchBuffer match_buff) {
		Node ptr=p;
		boolean b=false;
		// These mark where this call's entries begin, for rollback and for rebasing after a fork.
		int org_mpos=match_buff.mpos;
		int org_spos=match_buff.savedPositions[match_buff.savedIndex];
				
		// The input must not lie behind the end of the last stored match, or
		// IllegalArgumentException is thrown.
		if (match_buff.mpos>match_buff.savedPositions[match_buff.savedIndex])
			if (src_text.getIndex()<match_buff.index[match_buff.mpos-1])
				throw new IllegalArgumentException();
		
		while (true) {
			if (ptr instanceof NodeFork) {
				int nt=ptr.num_trans();
				int idx1=src_text.getIndex();
				for (int rec_t=0; rec_t<nt; rec_t++) {
					// Later transitions restart from idx1, where the fork was reached.
					if (rec_t!=0) src_text.setIndex(idx1);
					if (match_buff.mpos>match_buff.savedPositions[match_buff.savedIndex])
						if (idx1<match_buff.index[match_buff.mpos-1])
							throw new IllegalArgumentException();
					b |= recursive_traverse(ptr.get_trans(rec_t), src_text,
                                        match_buff);
					if (match_buff.mpos>match_buff.savedPositions[match_buff.savedIndex])
						if (idx1<match_buff.index[match_buff.mpos-1])
							throw new IllegalArgumentException();
				}
				// Example: begun at mpos 2 with saved start 0, and saved start now 5, mpos becomes
				// 5 + 2 = 7.
				match_buff.mpos=match_buff.savedPositions[match_buff.savedIndex]+
								(org_mpos-org_spos);
				break;
			} else {
				if (ptr instanceof NodeBaseGloss) {
					// The match is recorded at the current index, before next consumes more input.
					match_buff.add(src_text.getIndex(),ptr.getGloss());
				}
				Node nextPtr=ptr.next(src_text);
				if (nextPtr==null) {
					if (match_buff.mpos>match_buff.savedPositions[match_buff.savedIndex]) {
						// we matched -- but are we the longest match?
						if (match_buff.index[match_buff.mpos-1]<match_buff.maxIndex) {
							// we aren't; clean up and return false
							if (match_buff.mpos>org_mpos) {
								// Entries added by this losing path are set to -17 and dropped by
								// resetting mpos.
								for (int i=org_mpos; i<match_buff.mpos; i++)
									match_buff.index[i]=-17;
							}
							match_buff.mpos=org_mpos;
						} else {
							// we are the longest match.
							match_buff.maxIndex=match_buff.index[match_buff.mpos-1];
							match_buff.pushMatch();
							match_buff.prepend(org_spos, org_mpos);
							b=true;
						}
					}
					break;
				}
				ptr=nextPtr;
			}
		}

		return b;
	}

	@Override
	public boolean isModifiable() {
		// Always false: this net cannot be edited.
		return false;
	}

}
