package com.ibm.dltj;

import com.ibm.dltj.fst.MatchBuffer;
import com.ibm.dltj.gloss.FeatureSetGloss;
import com.ibm.dltj.gloss.MidGloss;

import java.text.CharacterIterator;

/**
 * Enumerates the dictionary words found inside a text range and reports
 * those whose BOFA tags allow their position as fragments to a callback.
 * 
 */
public class FragmentDecomposer {
	
	/**
	 * 0 disables skipping: every start position in the range is tried.
	 */
	int skipAfter = 0; // applies to the fragment breaks

	Dictionary[] dictionaries;
	FragmentConsumer consumer;

	public FragmentDecomposer() {		
	}
	
	public FragmentDecomposer(int skip) {
		skipAfter = skip;
	}

	/**
	 * Reused across calls, so one decomposer must not be used by two threads at once.
	 */
	MatchBuffer mb = new MatchBuffer();
	
	public void open(Dictionary[] dicts, FragmentConsumer fragmentConsumer) { 
		dictionaries = dicts;
		consumer = fragmentConsumer;
	}
	public void close() {
		dictionaries = null;
		consumer = null;
	}

	//extract the words that actually exist in the dictionary.
	public void extractDictionaryParts(CharacterIterator itr, int begin, int end) {	
		int pos = itr.getIndex();

		for (int i = begin; i < end; ++i) {
			itr.setIndex(i); //might be wasteful since it is already at this position
			mb.clear();
			
			dictionaries[0].lookupLongest(itr, mb);
			
			if (mb.getNumMatches() > 0) {
				GlossCollection gc = mb.gloss[0];
				int[] index = mb.index;
	
				for (Gloss gloss : gc) {
					if (!(gloss instanceof MidGloss)) {
						continue;
					}
					
					MidGloss mid = (MidGloss) gloss;
					FeatureSetGloss fs = mid.getFeatureGloss();
					
					if (fs == null) { //no feature set, so can't be a fragment
						continue;
					}
					
					int bofa = fs.getBOFA();
                    		        int position = 0;

					if ((i != begin) && (index[0] != end)) { //middle
						position |= 4;					
					}
					else if ((i == begin) && (index[0] != end)) { //left
						position |= 2;						
					}
					else if ((i != begin) && (index[0] == end)) { //right
						position |= 8;						
					}
					else if ((i == begin) && (index[0] == end)) { //complete
						position |= 1;						
					}
					
					//do the BOFA tags allow this gloss at this position?
					if (0 != (bofa & position)) {
						consumer.createFragment(i, index[0], gc, position);
						break;
					}
				}
				if (skipAfter > 0) {				
					// -1 for effects of loop increment, so if skip == 4 then begin, begin+1, begin+2, begin+3 
					//will all be considered on top level.
					if (skipAfter <= (index[0] - i)) {
						// With skipAfter 4, a match from 10 to 15 sets i to 14, so scanning
						// resumes at 15; a match from 10 to 13 is shorter than 4, so 11 is tried
						// next.
						i = index[0] - 1;
					}
				}
			}
		}

		itr.setIndex(pos);
	}

}
