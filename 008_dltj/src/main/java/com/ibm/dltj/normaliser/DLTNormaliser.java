package com.ibm.dltj.normaliser;

import com.ibm.dltj.Dictionary;
import com.ibm.dltj.Gloss;
import com.ibm.dltj.GlossCollection;
import com.ibm.dltj.GlossTypes;
import com.ibm.dltj.fst.MatchBuffer;
import com.ibm.dltj.gloss.TCRGloss;
import com.ibm.dltj.util.IntArray;
import com.ibm.dltj.util.StringBufferCharacterIterator;
import com.ibm.icu.text.Normalizer2;

/**
 * Unicode normalisation through ICU Normalizer2, followed by dictionary-driven TCR replacements.
 */
public class DLTNormaliser{
	static String copyright() {
		return "\n\n" + 
			"(C) Copyright Sample Systems 2003, 2013." +
			"\n\n" ;
	}

	private final Dictionary dict;
	private final Normalizer2 norm;

	/**
	 * @param dict Dictionary
	 * @param name -- normalisation data name
	 * @param mode  -- normalisation mode
	 */
	public DLTNormaliser(final Dictionary dict,
								final String name,
								final Normalizer2.Mode mode)
	{
		this.dict = dict;
		// A null data stream makes ICU load the named normalisation data from its own data.
		norm = Normalizer2.getInstance(null,
									   name,
									   mode);
	}

	/**
	 * Normalise string without any offset mapping.
	 * @param cs -- string to be normalised
	 * @return the normalised string
	 */
	public String normalise(CharSequence cs){
		// Without offsets, leading spaces are not removed, unlike the offset-tracking overload.
		StringBuilder mid = new StringBuilder();
		norm.normalize(cs, mid);
		normaliseTCR(mid, null);
		return mid.toString();
	}

	/**
	 * Normalise string with an offset array for tracking the offset shift caused by normalising.
	 * The IntArray is cleared first.
	 * After normalising it will be filled with pairs of
	 * integers (i1, j2) such that (i1,  n(c[i1])) should get aligned to (j2, n(s[j2])) if
	 * n is the normalisation function applied, c the input string and s the normalised one.
	 * The IntArray considers c and s as starting at offset 0.
	 * 
	 * The following invariant will be true: For all i, j[2*i]<j[2*i+2] and j[2*i+1]<j[2*i+3].
	 *  
	 * 
	 * @param cs -- string to be normalised
	 * @param offsets -- offset array
	 * @return the normalised string
	 */
	public String normalise(CharSequence cs, IntArray offsets){
		// Layout is flat (source, dest) pairs, both strictly increasing. Each pair marks a point
		// after which the two strings advance in step.
		offsets.clear();
		StringBuilder mid = new StringBuilder();
		normaliseUnicode(cs, mid,offsets);
		normaliseTCR(mid, offsets);
		return mid.toString();
	}


	/**
	 * this function normalises the input with a
	 * Utility.normalizer tracking the internal opearations
	 *
	 * @param input
	 * @param output
	 */
	private void normaliseUnicode(CharSequence input, StringBuilder output,IntArray offsets){
		// begin of a new segmenet
		int segmentStart=0; // in input
		// Separate cursors are needed because output positions drift from input positions after
		// every length-changing segment.
		int segmentORStart=0; // in output
		// while not all the input is consumed
		while (segmentStart<input.length()) {
			// make a snapout to see how much and until where we can directly use the segment
			int spanLength = norm.spanQuickCheckYes(input.subSequence(segmentStart, input.length()));
			output.append(input, segmentStart, segmentStart+spanLength);

			int segmentEnd = segmentStart+spanLength;
			int segmentOREnd = segmentORStart+spanLength;
			// if everything can be copied directly then return
			if (segmentEnd == input.length()) {
				break;
			} else {
				// start of the part that needs normalising
				int unsafeStart = segmentEnd;
				// is there left after segment end until the end of input
				// find a position in the string that
				// is guranteed to be the end of the segmenet
				segmentEnd += Character.charCount(Character.codePointAt(input, segmentEnd));
				// The unsafe part extends up to the next character that starts a new normalisation
				// boundary.
				while (segmentEnd < input.length()){
					int cp = Character.codePointAt(input, segmentEnd);
					if (norm.hasBoundaryBefore(cp)) {
						break;
					}
					segmentEnd += Character.charCount(cp);
				}
				// since we have the segment in input, output the segment and sets its condition
				norm.normalizeSecondAndAppend(output, input.subSequence(unsafeStart, segmentEnd));
				// input index in output coordinates
				int normalizedEnd = output.length();


				// check if the changes are neat inserts
				if ( normalizedEnd - segmentOREnd != segmentEnd - unsafeStart) {
					// A pair is recorded only when the segment changes length. Identical trailing
					// characters are trimmed so the pair lands at the end of the changed region.
					// For example, a 2-character segment at 3..5 that becomes 1 character at 3..4
					// records (5,4).
					int max = Math.min(normalizedEnd - segmentOREnd, segmentEnd-unsafeStart );
					// count how many characters at the end of the segmenet are the same
					int stringequal = 0;
					while (stringequal<max&&input.charAt(segmentEnd -1 -stringequal)==output.charAt(normalizedEnd -1 -stringequal))
						stringequal++;
					offsets.add(segmentEnd -stringequal);
					offsets.add(normalizedEnd -stringequal);
				}
				segmentStart = segmentEnd;
				segmentORStart = normalizedEnd;
			}
		}
	}
	/**
	 * implements the TCR normalizer.
	 * @param buff the normalised string.
	 * @param offsets the offset array
	 */
	private void normaliseTCR(StringBuilder buff, IntArray offsets) {
		for(int i=0;i<buff.length();i++) {
			                                                    
			// Noncharacters U+FFFE and U+FFFF become spaces before dictionary lookup.
			if(buff.charAt(i)=='\ufffe'||buff.charAt(i) == '\uffff') {
				buff.setCharAt(i, ' ');
			}
			StringBufferCharacterIterator scp = new StringBufferCharacterIterator(buff, i);
			final MatchBuffer buf = new MatchBuffer();
			dict.lookupLongest(scp, buf);

			// Replacement happens only for exactly one match carrying exactly one gloss of type
			// 17.
			if (buf.getNumMatches()==1) {
				GlossCollection lg = buf.gloss[0];
				if (lg!=null&&lg.size() == 1){
					Gloss g = lg.first();	
					if (g.getType() == GlossTypes.TYPE_TCR) {
						char[] cs = ((TCRGloss) g).charValue;
						// buf.index[0] is the end of the match in buff. An empty replacement
						// decrements i so the character that slides into i is examined again.
						buff.replace(i, buf.index[0], String.valueOf(cs));
						if (offsets!=null) {
							// Matching 3 characters at i and replacing them with 1 gives dstShift
							// 3 and a = -2, recorded at i+1.
							int dstShift = buf.index[0]-i;
							int a = cs.length-dstShift;
							if (a!=0) {
								int b= i+Math.min(dstShift,cs.length);
								insertChange(offsets, b, a);
							}
							// if  a==0 the only difference in destination shift of the following characters
							// does not get recorded.
						}
						// we are holding an original character
						// therefore the next character could also be subject to normalisation;
						// when emptying, switch to the next character that could be illegal
						if (cs.length==0) i--;
					}
				}
			}
		}
		// remove leading spaces when offsets are tracked
		int s = 0;
		while (s < buff.length() && buff.charAt(s) == ' ')
			s++;
		// The leading-space removal shifts every following dest by -s.
		if (offsets != null && s > 0) {
			buff.delete(0, s);
			insertChange(offsets, 0, -s);
		}
	}


	/**
	 * Search for dest in the IntArray representing positive jumps up.
	 * the function returns either the position allowing the jump
	 * or if no such position exists, the position after the one that would generate
	 * a jump bigger than dest.
	 * @param input
	 * @param dest
	 * @return
	 */
	public static int searchByDest(IntArray input, int dest){
		// Binary search over pair indices, not array indices, for the first pair whose dest is >=
		// dest. It relies on dests ascending and returns 0 for an empty array.
		int start,end;
		start = 0; end = input.size()/2; 
		
		while(start<end){
			int mid = (start+end)/2;
			if ( input.get(2*mid+1)< dest)
				start = mid+1;
			else
				end = mid; 
		}
		return start;
	}
	

	/**
	 * Dest is assumed to be a position in the normalized string.
	 * Return a pair (s,d) such that s <= i \notin (normalizeRange(s,e) \cup s,e)
	 * and d <= p such that (d,p) \in normalizeRange(s,e). 
	 */
	public static int getSourceIndex(IntArray input, int dest){
		// With the single pair (5,4): dest 2 gives 2, dest 4 gives 5, and dest 6 gives 7.
		return getSourceIndex(input, dest, searchByDest(input, dest));
	}	
	
	
	private static int getSourceIndex(IntArray input, int dest, int ks){
		int numberOfChanges = input.size()/2;
		int s=0,d=0;
		// An exact hit on a recorded dest maps to its source.
		if (ks<numberOfChanges&& input.get(2*ks+1)==dest) {
			return input.get(2*ks);
		}
		if (ks>0){
			s = input.get(ks*2-2);
			d = input.get(ks*2-1);
		}
		// Past the last pair, positions move by the last pair's difference.
		if (ks>=numberOfChanges) {
			return s+dest-d;
		}
		int se = input.get(ks*2);
		// Inside the unchanged stretch before the next pair, positions map one to one. Anything
		// further lies in a changed region and maps to that pair's source.
		if (dest-d<Math.min(se-s,input.get(ks*2+1)-d))
			return s+dest-d;
		return se;	
	}
	

	/**
	 * Mirror of searchByDest keyed on source positions, so sources must ascend.
	 */
	public static int searchBySource(IntArray input, int src)
	{
		int start,end;
		start = 0; end = input.size()/2; 
		
		while(start<end){
			int mid = (start+end)/2;
			if (input.get(2*mid)<src)
				start = mid+1;
			else
				end = mid; 
		}
		return start;
	}
	

	
	
	/**
	 * With the single pair (5,4): src 3 gives 3, src 5 gives 4, and src 7 gives 6.
	 */
	public static int getDestIndex(final IntArray input, int src){
		return getDestIndex(input, src, searchBySource(input, src));
	}
	

	
	/**
	 * Source is assumed to be a raw input position.
	 * Return a pair (s,d) such that s <= i \notin [s e) and d <= p such that (d,p) \in d,p]
	 * 
	 * find the closest change position offset before the input position.
	 * 						
	 *  0 1  4  5 - - 8  9    Source Array
	 *  0 1  2  3 4  5   6    Produces distance <= this index.
	 *    1  2  3   	 		Produces distance >= this index.
	 *  (1,1),(2,3),(5,6)     (start,end) couples of changes.      
	 *  u=2 l=2.
	 *      
	 */
	private static int getDestIndex(IntArray input, int src, int ks) {
		// count the number of changes to the input string.
		int numberOfChanges = input.size() / 2;
		int s = 0, d = 0;

		if (ks < numberOfChanges && input.get(2 * ks) == src) 
			return input.get(2 * ks + 1);

		if (ks > 0) {
			s = input.get(ks * 2 - 2);
			d = input.get(ks * 2 - 1);
		}

		if (ks >= numberOfChanges) {
			return src - s + d;
		}
		
		int se = input.get(ks*2);
		int de = input.get(ks*2+1);
		
		// The same rule as getSourceIndex with the roles of source and dest swapped.
		if (src - s < Math.min(se- s, de -d))
			return src - s + d;
		else
			return de;
	}
	
	
	
	
	/**
	 * create a new change at dest of size diff.
	 * int diff = if positive the normalised symbol is bigger,
	 *			  if negative the normalised symbol is smaller.
	 */
	private static void insertChange(IntArray input, int dest, int diff){
		//find the jump where we interact
		int ks = searchByDest(input,dest);
		//if there are other jumps on the same line
		while ( ks<input.size()/2&&input.get(ks*2+1) == dest) {
			// The new pair goes after any existing pairs at the same dest, keeping both sequences
			// ordered.
			ks++;
		}
		int src;
		// A growth is recorded at the end of the inserted text, with its source taken before the
		// shift.
		if (diff>0) {
			src = getSourceIndex(input,dest, ks);
			dest +=diff;
		} else {
			// A shrink takes its source from the old end position, dest + |diff|, still in
			// pre-change coordinates.
			src = getSourceIndex(input,dest-diff);
		}
		input.add(ks*2,src);
		input.add(ks*2+1,dest);
		// All later dests move by diff.
		for ( int j = ks*2+3;j<input.size();j+=2) {
			input.set(j, input.get(j)+diff);
			// A later pair whose source and dest gaps match the new pair's marks no new change and
			// is removed. j steps back so the next pair is not skipped.
			if (input.get(j-3)-input.get(j-1)==input.get(j-2)-input.get(j)) {
				input.removeRange(j-1, j+1);
				j -= 2;
			}
		}
	}
}
