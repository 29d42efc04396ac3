package com.ibm.dltj.nondeterm;

import com.ibm.dltj.CharacterBuffer;
import com.ibm.dltj.util.CharacterFilterSpecification;
import com.ibm.dltj.util.CharacterFilteringIterator;

/**
 * <code>suggestionSet</code> utility class decorates the array or elements and
 * corresponding error cost and allows update, addition, and highwater markd.
 * <code>suggestionSet</code> maintains suggion set in ascending cost order and
 * lexicographic for ties.
 *   
 */
class SuggestionSet {
     /** a suggestion. */
     final String[] sgsSet;
     
     /** cost of this suggestion. */
     final int[] sgsCost;
     
     /** how many suggestions we have so far. */
     int count;        
     
	 public final CharacterBuffer target;

	 private final int setSize ;
	 
     static String getCopyright() {
        return "\n\n" +
            "(C) Copyright Sample Systems 2003, 2013." +
            "\n\n" ;
        }

     
	 SuggestionSet(int setSize, CharacterBuffer cb) { 
		 this.setSize = setSize ;
		 count = 0;
		 target = cb ;
		 sgsSet = new String[this.setSize]; 
		 sgsCost = new int[this.setSize]; 
		 // The last slot starts at MAX_VALUE, so getWorstCost accepts any cost until the set is
		 // full.
		 sgsCost[this.setSize-1] = Integer.MAX_VALUE;
	 }
	 
	/**
	 * Compares the entry k with a candidate, by cost first and lexicographically for ties.
	 * @param k  number of entry
	 * @param str this string is a possible suggestion 
	 * @param cost is your cost
	 * @return positive if entry k sorts after the candidate, negative if before
	 */
	private final int compare(int k, String str, int cost) {
		int dif = sgsCost[k]-cost; if (dif==0) {
			dif = sgsSet[k].compareTo(str);
		}
		// Holds because add removes case-insensitive duplicates before any comparison, so
		// compareTo never sees an equal string.
		assert dif!=0 ;
		return dif ;
	}	
		
		
	/**
	 * 	get an extreame worst cost
	 */		
	public final int getWorstCost() {
		return sgsCost[setSize-1];
	}
     
	/**
	 * adds a possible suggestions to the array of Strings
	 *  called sgsSet of size sgsSize which is incremented by one
	 * element is inserted keeping the in place sort 
	 * @param word the suggestion, compared case insensitively with existing ones
	 * @param cost and cost of suggestion
	 * @return  the number of suggestions in the set
	 */
	public int add(String word, int cost) {
		if (cost<=getWorstCost()) {
			int k = count;
			// Filtering happens before the duplicate check, so duplicates are detected in filtered
			// form.
			word = CharacterFilteringIterator.filter(filter_spec, word);
			// On a duplicate the cheaper cost wins. A cheaper newcomer takes over the old slot,
			// and the shift loop moves it up from there.
			for (int i=0;i<count;i++) {
				// in case we have a duplicate we take it apart;
				if (sgsSet[i].equalsIgnoreCase(word)) {
					if (sgsCost[i]<=cost) {
						return count;
					}
					// count drops here and rises again below, so replacing a duplicate keeps the
					// count unchanged.
					k = i; count--;
					break;
				}
			}
			if (k==setSize) { 
				// In a full set the newcomer replaces the last entry only if it sorts before it.
				// For setSize 1 holding "b":3, adding "a":3 replaces it, while "c":3 is dropped.
				if (compare(k-1,word,cost)<=0)
					return count ;	// castigate existing smaller
				k--;	// the largest entry
			} else   // don't over add one
				count++;
			// Insertion sort: larger entries move down one slot until the newcomer's position is
			// found.
			while (k>0 && compare(k-1,word,cost)>=0) {
				sgsCost[k] = sgsCost[k-1]; sgsSet[k] = sgsSet[k-1];
				k--;
			}
			// k is the key
			sgsCost[k] = cost; sgsSet[k] = word;
		}
		return count;
	}
     
	/** quick and dirty view of class */
	@Override
	public String toString() {
		String str = "[" ;
		if (count>0) str += sgsSet[0]+':'+sgsCost[0] ;
		for (int i=1;i<count;i++) {
			str += ','+sgsSet[i]+':'+sgsCost[i] ;
		}
		return str+']' ;
	}

	public CharacterFilterSpecification filter_spec;
}
