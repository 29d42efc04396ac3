/*
 * Non-deterministic lookup over an integer-coded net. At a node of type 8 the walk recurses into
 * every transition from the same input position; at other nodes it steps on with next. Each final
 * node passed adds a match that ends at the current index, with the gloss found through the node's
 * stored index. A path whose last match ends short of maxIndex is rolled back, and one reaching it
 * raises maxIndex and is pushed. traverse starts at first_ptr() and returns the match count;
 * reversed lookup is rejected.
 */
package com.ibm.dltj.fst;

import com.ibm.dltj.Messages;

import java.text.CharacterIterator;

public class MultiNetIntegerImplND extends MultiNetIntegerImpl {
	static String getCopyright() {
		return "\n\n(C) Copyright Example Holdings 2003, 2013.\n\n";
	}


	@Override
	public final int traverse(CharacterIterator src_text,
				MatchBuffer match_buff) {
		recursive_traverse(first_ptr(), src_text, match_buff,
					src_text.getIndex());
		// The recursion can leave mpos past the saved start, so mpos is set back to it before the
		// count is read.
		match_buff.mpos=match_buff.savedPositions[match_buff.savedIndex];
		return match_buff.getNumMatches();
	}

	@Override
	public final boolean traverseLongest(CharacterIterator src_text,
				MatchBuffer match_buff) {
		// Longest-only lookup runs the same full traversal and succeeds when at least one match
		// was kept.
		return traverse(src_text,match_buff)>0;
	}

	@Override
	public final boolean traverseLongestReversed(CharacterIterator src_text,
							MatchBuffer match_buff) {
		// This net type has no reversed lookup, so this call always throws.
		throw new IllegalStateException(Messages.getString("wrong.dict"));	//$NON-NLS-1$
	}


	boolean recursive_traverse(int p, CharacterIterator src_text,
                               MatchBuffer match_buff, int start_idx) {
		int ptr=p;
		boolean b=false;
		// These mark where this call's entries begin, so a losing path can be cut back and a
		// branch rebased.
		int org_mpos=match_buff.mpos;
		int org_spos=match_buff.savedPositions[match_buff.savedIndex];
		
		// The input must not lie behind the end of the last stored match; if it does,
		// IllegalArgumentException is thrown.
		if (match_buff.mpos>match_buff.savedPositions[match_buff.savedIndex])
			if (src_text.getIndex()<match_buff.index[match_buff.mpos-1])
				throw new IllegalArgumentException();
		
		while (true) {
			int type=getType(ptr);
			// branch node: follow every transition from the same position
			if (type==8) {
				int nt=num_trans(ptr);
				int idx1=src_text.getIndex();;
				for (int rec_t=0; rec_t<nt; rec_t++) {
					// Each transition after the first restarts from idx1, the position at which
					// the branch node was reached.
					if (rec_t!=0) src_text.setIndex(idx1);
					
					if (match_buff.mpos>match_buff.savedPositions[match_buff.savedIndex])
						if (idx1<match_buff.index[match_buff.mpos-1])
							throw new IllegalArgumentException();
					b |= recursive_traverse(get_trans(ptr,rec_t), src_text,
                            match_buff, idx1);
					if (match_buff.mpos>match_buff.savedPositions[match_buff.savedIndex])
						if (idx1<match_buff.index[match_buff.mpos-1])
							throw new IllegalArgumentException();
				}
				// Example: a call that began at mpos 3 with saved start 1, where the saved start
				// is now 4, sets mpos to 4 + (3 - 1) = 6.
				match_buff.mpos=match_buff.savedPositions[match_buff.savedIndex]+
								(org_mpos-org_spos);
				break;
			} else {
				if (isFinal(ptr)) {
					// The match ends at the current index, before next moves the iterator on.
					match_buff.add(src_text.getIndex(),getGlossByIdx(getGlossIdx(ptr)));
				}
				ptr = next(ptr, src_text);
				// A -1 from next ends this path.
				if (ptr==-1) {
					if (match_buff.mpos>match_buff.savedPositions[match_buff.savedIndex]) {
						// we matched -- but are we the longest match?
						if (match_buff.index[match_buff.mpos-1]<match_buff.maxIndex) {
							// we aren't; clean up and return false
							if (match_buff.mpos>org_mpos) {
								// Entries this path added are set to -17, and moving mpos back
								// drops them.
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
			}
		}

		return b;
	}

}
