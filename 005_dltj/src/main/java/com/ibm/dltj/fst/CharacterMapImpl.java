package com.ibm.dltj.fst;

import com.ibm.dltj.DLTException;
import com.ibm.dltj.Messages;
import com.ibm.dltj.netgeneric.NetGeneric;
import com.ibm.dltj.util.CharacterFilterSpecification;
import com.ibm.dltj.util.IntArray;
import com.ibm.dltj.util.Utils;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;
import java.text.CharacterIterator;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Container for character-to-non-negative integer label map. With additional
 * functions for mapping strings into character index iterators.
 */
public class CharacterMapImpl implements CharacterMap, CharacterMapping { 
    public static final String COPYRIGHT = "\n\n" + "(C) Copyright Sample Vendor 2003, 2012." + "\n\n";

	/**
	 * One entry per possible char value, so character_map can be indexed by any char without a
	 * range check.
	 */
	static final int CHAR_SIZE = 65536; // one entry per 16-bit char
	/**
	 * Every character without its own index translates to this shared index, so translate never
	 * fails on an unknown character.
	 */
	static final char INDEX_UNMAPPED = 1; // 2nd index, after glosses

	static final int ALLOCATION_CHUNK = 32;

	final char INDEX_GLOSS; // 1st index used for glossing
	/**
	 * Alphabet indices start here. characters_used is offset by this value: with INDEX_FIRST 2,
	 * index 4 is stored at characters_used[2].
	 */
	final char INDEX_FIRST; // First actual alphabet index

	List<NetGeneric> nets; // Nets behaviors depend on this map.

	/**
	 * The mapping from a char to a the DC dict index. value INDEX_UNMAPPED
	 * means the character is not mapped.
	 */
	char[] character_map = null; // map from 'real' chars to the trie indicies
	/**
	 * May be longer than char_count; only the first char_count slots are meaningful.
	 */
	private char[] characters_used = null; // map from trie indices back to
											// 'real' chars
	int char_count; // the number of characters used. do NOT modify directly
	/**
	 * When true, save writes the full 65536-entry table instead of the compact character list.
	 */
	boolean multi_mapped; // Indicates whether this character map has multiple
	// character mappings

	

	/**
	 * Construct with the given first alphabet index and gloss index;
	 * INDEX_UNMAPPED is the unmapped (all-other) mapping.
	 * 
	 */
    public CharacterMapImpl(int firstIndex, int glossIndex) {
        this.INDEX_GLOSS = (char) glossIndex;
        this.INDEX_FIRST = (char) firstIndex;
        // The casts above truncate to 16 bits; these asserts catch indices that do not fit in a
        // char.
        assert INDEX_GLOSS == glossIndex;
        assert INDEX_FIRST == firstIndex;
        this.nets = new ArrayList<NetGeneric>();
	}

	public void attachToNet(NetGeneric gen) {
	    nets.add(gen); 
        if(this.getMaxIndex() > gen.getMaxIndex()) {
            try {
                gen.setMaxIndex(this.getMaxIndex());
            } catch (DLTException e) {
                throw new UnsupportedOperationException();
            }
        }

	}

	/**
	 * Map a unicode character in the range [0..0xffff] to its associated index.
	 * Retrieval is done without bounds checking, so bad indices could possibly
	 * explode.
	 * N.B. May need to be overridden with the more complicated mapping.
	 * 
	 */
	public char translate(char ch) {
	    // character_map must already exist (through startModify, reset, load, assign or
	    // createFromFrequencyMap). Before that this throws NullPointerException.
	    return character_map[(int) ch];
	}


	private void setMaxIndex(int max) {
	    try {
                for (int n = 0; n < nets.size(); ++n) {
                    nets.get(n).setMaxIndex(max);
                }
	    } catch (DLTException e) {
		throw new UnsupportedOperationException();
	    }
	}

	/** translate a character into the proper index, adding it to the map if necessary 
	 * @throws DLTException */
	public char translateAdding(char ch) throws DLTException {
	    // Characters that already have an index, including the shared unmapped one, pass through
	    // unchanged only if they are not INDEX_UNMAPPED.
	    int mapping = character_map[ch];
	    if (mapping == INDEX_UNMAPPED) {
		mapping = char_count;
		// Must leave room for slot char_count, which is written on the next line.
		characters_used = Utils.assureCharArrayRoom(characters_used, char_count, 5, 4, ALLOCATION_CHUNK);
		characters_used[mapping] = ch;
		mapping = mapping + INDEX_FIRST;
		// the new index must still fit in a char
		if( mapping != (char) mapping ){
			throw new DLTException(Messages.format("error.dict.characters",Integer.valueOf(char_count)));
		}
		char_count++;

		character_map[ch] = (char)mapping;
		// Nets take one past the highest index. With INDEX_FIRST 2, the first character gets index
		// 2 and the nets are told 3.
		setMaxIndex(mapping + 1);
	    }
	    return (char) mapping;
	}

	// return the number of *UNIQUE* character codes. Does NOT return the
	// maximum index used.
	public int getUsedCount() {
	    return char_count;
	}

	public char getUsedChar(int i) {
		return characters_used[i];
	}

	public int getMaxIndex() {
	    // One past the highest index in use, not a count of characters.
	    return char_count + INDEX_FIRST;
	}
	
	private boolean hasMultipleMappings() {
		return false;
	}

	/**
	 * Inverse mapping from a valid character index back to a unicode
	 * character... Retrieval is done without bounds checking, so bad indices
	 * could possibly explode.
	 */
	public char invert(int index) {
	    // Valid only for index >= INDEX_FIRST. Gloss and unmapped indices have no character here.
	    return characters_used[index - INDEX_FIRST];
	}

	/**
	 * returns the character map only for use by character map subclasses and
	 * save/load exclusively.
	 * 
	 */
	public char[] getCharMap() {
	    // Returns the live array; writes through it change this map directly.
	    return character_map;
	}


	public NetGeneric.IndexIterator makeIterator(CharSequence chars) {
	    return new StringIndexIterator(chars, INDEX_GLOSS);
	}

	public NetGeneric.IndexIterator makeIterator(CharSequence chars, int trailing) {
	    return new StringIndexIterator(chars, trailing);
	}

	public NetGeneric.IndexIterator makeIterator(CharacterIterator chars, int length) {
	    return new CharIndexIterator(chars, length, INDEX_GLOSS);
	}

	public NetGeneric.IndexIterator makeIterator(CharacterIterator chars, int length, int trailing) {
	    return new CharIndexIterator(chars, length, trailing);
	}
	
	public void addCharacters(CharacterIterator chars, int length) throws DLTException {
		startModify();
		int initialIndex = chars.getIndex();
		char ch;
		int i = 0;
        // The length test runs only after the DONE test, so reading stops at length characters or
        // at the end of the text, whichever comes first.
        for (ch = chars.current(); (ch != CharacterIterator.DONE && i++ < length); ch = chars.next()) {
	      translateAdding(ch);
	    }	
		// Restores the iterator's position so that makeAddingIterator builds its index iterator
		// from the same starting point.
		chars.setIndex(initialIndex);
	}
	
	public void addCharacters(CharSequence chars) throws DLTException {
		startModify();
		char ch;
		for (int i = 0; i < chars.length(); i++) {
		  ch = chars.charAt(i);
	      translateAdding(ch);
	    }	
	}

	public NetGeneric.IndexIterator makeAddingIterator(CharacterIterator chars, int length) throws DLTException {
	    addCharacters(chars,length);
	    return new CharIndexIterator(chars, length, INDEX_GLOSS);
	}
	
	public NetGeneric.IndexIterator makeAddingIterator(CharacterIterator chars, int length, int trailing) throws DLTException {
		addCharacters(chars,length);
		return new CharIndexIterator(chars, length, trailing);
	}

	public NetGeneric.IndexIterator makeAddingIterator(CharSequence chars) throws DLTException {
		addCharacters(chars);
		return new StringIndexIterator(chars, INDEX_GLOSS);
	}

	public NetGeneric.IndexIterator makeAddingIterator(CharSequence chars, int trailing) throws DLTException {
		addCharacters(chars);
		return new StringIndexIterator(chars, trailing);
	}

	/**
	 * Declare a character map to be modifiable. Leaves a character map in a
	 * position where the mappings can be written to.
	 * <p>
	 * Should be called by any routine that depends on the modifiability of the
	 * character map. Note that multiple calls might be made.
	 * 
	 */
	public void startModify() {
	    // Lazy creation; repeated calls keep any existing mappings.
	    if (character_map == null) {
		this.reset();
	    }
	}

	/**
	 * Declare a character map to be finished modifying. Note that multiple
	 * calls might be made.
	 * 
	 */
	public void endModify() {
	}

	public void reset() {
	    character_map = new char[CHAR_SIZE]; // map from 'real' chars to the
						// trie indicies
	    Arrays.fill(character_map, INDEX_UNMAPPED);
	    characters_used = new char[ALLOCATION_CHUNK]; // map from trie indices
							  // back to 'real'
							  // chars
	    char_count = 0;
	}



	/*
	 * When saved along with the trie -- we only allow the character map to be
	 * loaded/saved relative to the trie. The savings of reducing the size of a
	 * character map because it maps only the top part is somewhat insignificant.
	 * The counter argument is that now this class is dependent on only being
	 * loaded/saved along with a 'trie' -- it could have been loaded/saved
	 * independently.
	 */
    public void load(DataInput in, NetGeneric primarydict) throws IOException {
	// only allow load relative to the primary dict...
	if (primarydict != nets.get(0)) { return; }
	character_map = new char[CHAR_SIZE]; 
	character_map[0] = in.readChar();
	// A leading 0 marks the compact format. A full table's first entry is char 0's index, which is
	// INDEX_UNMAPPED (1) unless char 0 was mapped.
	if( character_map[0] != (char)0 ) {
	    // the full table was saved; read all of it
	    int maxmapped=character_map[0];
	    multi_mapped=true;
	    for(int i=1;i<CHAR_SIZE;i++) {
		character_map[i] = in.readChar();
		maxmapped=Math.max(maxmapped,(int)character_map[i]);
	    }
	    // if multi_mapped, need an array to hold all codes.
	    char_count = maxmapped+1 - INDEX_FIRST;
	    characters_used = new char[maxmapped];
	    // Slots start at the largest char so that min leaves each index with the smallest char
	    // mapped to it.
	    Arrays.fill(characters_used, '\uffff');
	    for(int i=0;i<CHAR_SIZE;i++) {
		if( character_map[i] >= INDEX_FIRST )
		    characters_used[character_map[i]-INDEX_FIRST]=(char)Math.min(characters_used[character_map[i]-INDEX_FIRST],(char)i);
	    }
	} else {
	    multi_mapped=false;  // trie only supports 1-1 mapping.
	    char_count = in.readChar();
	    Arrays.fill(character_map, INDEX_UNMAPPED);
	    characters_used = new char[char_count];
	    for (int i = 0; i < char_count; i++) {
		char ch = in.readChar();
		characters_used[i] = ch;
		// Indices follow the order of the saved list: the i-th character gets INDEX_FIRST + i.
		character_map[ch] = (char) ((char) i + INDEX_FIRST);
	    }
	}
    }

    public long save(DataOutput out, NetGeneric primarydict) throws IOException {
		// only allow save relative to the primary dict...
		if (primarydict != nets.get(0)) {
		    return 0L;
		}
		if (multi_mapped) {
			// ok saved array size is 65536;
			for (int ch = 0; ch < CHAR_SIZE; ch++) {
				// Goes through translate, so a subclass override decides what value is written for
				// each char.
				out.writeChar(translate((char) ch));
			}
		    // The return is the number of bytes written: 65536 chars of 2 bytes each, 131072 in
		    // all.
		    return CHAR_SIZE * 2L;
		} else {
			// Zero marker, then the count, then one char per index. For example, 30 characters
			// give 4 + 60 = 64 bytes.
			out.writeChar((char) 0);
			out.writeChar((char) char_count);
	
			for (int i = 0; i < char_count; i++) {
			    out.writeChar(characters_used[i]);
			}
			return char_count * 2 + 4L;
		}
    }

	/**
	 * Create a character set "optimized" for the frequencies provided.
	 * Force the character probabilities into a character map, and set up the
	 * character map to match.  char_freq is an array of integers indicating the
	 * number of times each character occured in the source.
	 */
	public void createFromFrequencyMap(int[] char_freq) {
	    class cchar implements Comparable<cchar> {
	        char c;
	        cchar(int i) { c=(char)i; }
	
	        public int compareTo (cchar ch) {
	            // Sorts by descending frequency. Arrays.sort on objects is stable, so characters
	            // with equal frequency keep ascending char order.
	            return -char_freq[c] + char_freq[ch.c];
	        }
	    }
	    // Only for a map that has not been created yet.
	    assert(character_map == null);
	    cchar[] char_stat = new cchar[CHAR_SIZE];
	    for (int i=0; i<CHAR_SIZE; i++) {
	        char_stat[i] = new cchar(i);
	    }
	    Arrays.sort(char_stat);
	    character_map = new char[CHAR_SIZE];
	    Arrays.fill(character_map, INDEX_UNMAPPED);		// every character starts unmapped
	    // observed frequencies go first
	    int i;
	    // Because of the sort, every character with a nonzero frequency comes before the first
	    // zero. The most frequent character gets INDEX_FIRST.
	    for (i=0; char_freq[char_stat[i].c] != 0; i++) {
	        character_map[char_stat[i].c] = (char)(i+INDEX_FIRST);
	    }
	    // create reverse mapping.
	    char_count = i;
	    characters_used = new char[i];
	    for (int j=0; j<i; j++) {
	        characters_used[j] = char_stat[j].c;
	    }
	    setMaxIndex(i + INDEX_FIRST);
	}

	/** Assigns a pre-existing character map as the character map of this object */
	public void assign(int char_count, char[] character_map) {
		assert character_map.length == CHAR_SIZE;
	    this.character_map = character_map;
		this.characters_used = new char[char_count];
		this.char_count = char_count;
		boolean multiple = false;
		for(int i=0;i<this.character_map.length;i++) {
			int index = this.character_map[i] - INDEX_FIRST;
			if( index < 0 ) continue; // skip unmapped + glossing
			// Slots start at 0, so the lowest char with a given index fills the slot. Any later
			// char sharing that index marks the map as multi-mapped.
			if( characters_used[index] == 0 ) characters_used[index] = (char)i;
			else multiple = true;
		}
		this.multi_mapped = multiple;
	}

	/* (non-Javadoc)
	 * @see com.ibm.dltj.fst.CharacterMapping#getCharMapping(char)
	 */
	public char getCharMapping(char ch) {
		// Returns the representative char of ch's index, or ch itself when there is no map or ch
		// is unmapped.
		if( character_map == null ) 
			return ch; // no mapping available...
		char index = translate(ch);
		assert index == INDEX_UNMAPPED || index >= INDEX_FIRST;
		assert index < char_count + INDEX_FIRST;
		if( index == INDEX_UNMAPPED )
			return ch;
		return invert(index);
	}

	void assign(char ch, char mapval) {
		this.character_map[ch] = mapval;
	}
	
	/* (non-Javadoc)
	 * @see com.ibm.dltj.fst.CharacterMapping#setCharMapping(char, char)
	 */
	public boolean setCharMapping(char ch, char mapped_to) throws DLTException {
			
		if ( character_map != null ) {
			char rCh = this.translate(ch);

			// If ch already has its own index, nothing changes. The result only tells whether
			// mapped_to shares that index.
			if ( rCh >= INDEX_FIRST ) {
				// already mapped this char... ensure care is equiv to 'replacer'
				if ( translate(mapped_to) != rCh ) return false;
				return true; // they are consistent...
			}
		}

        // Points ch at mapped_to's index without adding ch to characters_used, so
        // getCharMapping(ch) returns mapped_to.
        assign(ch, this.translateAdding(mapped_to));
		return true;
	}

	/* (non-Javadoc)
	 * @see com.ibm.dltj.fst.CharacterMapping#applySpecification(com.ibm.dltj.util.CharacterFilterSpecification)
	 */
	public boolean applySpecification(CharacterFilterSpecification cfs) throws DLTException {

		boolean modified = false;
		int index = 0;
		String s;
		while ((s = cfs.getEquivalentCharacters(index++)) != null) {
			// The first char of each group is the target; the rest of the group is mapped onto it.
			// The loop ends at the first null group.
			char replacer = s.charAt(0);
			for (int i = 1; i < s.length(); i++) {
				modified = modified | setCharMapping(s.charAt(i), replacer);
			}
		}
		return modified;
	}
	
	
	// Are there multiple dicts with the same character map attached?
	public boolean attachedToMultipleNets() {
		return nets.size() > 1;
	}

	
	/* (non-Javadoc)
	 * @see com.ibm.dltj.fst.CharacterMap#combineMaps(com.ibm.dltj.fst.CharacterMap, boolean)
	 */
	public MapMergeData combineMaps(CharacterMap otherabs, boolean renumber) {
		startModify();  // start the character map, if not already defined.
		CharacterMapImpl other = (CharacterMapImpl) otherabs;
		// This map is the destination and other is the source.
		if( !renumber && !multi_mapped && !other.multi_mapped )
			return null; // no renumbering necessary.
		
		MapMergeData result = new MapMergeData();
		int maxidx = char_count + INDEX_FIRST;
		result.sourceToDest = new IntArray[other.char_count + INDEX_FIRST];
		// keep track which character mappings were used to map chars.
		char[][] sourceMaps = new char[result.sourceToDest.length][];
		for (int i = 1; i < result.sourceToDest.length; i++)
			result.sourceToDest[i] = new IntArray();
		result.destToSource = new IntArray(maxidx);
		// -1 means no source index has been paired with this destination index yet.
		result.destToSource.addMultiple(maxidx,-1);
		// glossing and unmapped merge "correctly."
		for (int i = 0; i < INDEX_FIRST; i++)
			result.destToSource.set(i, i);
		
		for( int ch=0;ch<CHAR_SIZE;ch++ ) {
			int map = other.translate((char)ch);
			int currmap = character_map[ch];
			int oldcorresponding = result.destToSource.get(currmap);
			// 0 means no split index is cached for this (source, destination) pair. Split indices
			// are always >= the starting maxidx, so 0 never collides with one.
			int corresponding = 0;
			if( sourceMaps[map] != null )
				corresponding = sourceMaps[map][currmap];
			if( oldcorresponding == -1 ) {
				result.destToSource.set(currmap, map);
			} else if( oldcorresponding != map ) {
				if( corresponding == 0 ) {
					// need to create an new character index for this mapping
					if( result.destDuplications == null ) 
						result.destDuplications = new IntArray[char_count + INDEX_FIRST];
					if( result.destDuplications[currmap] == null )
						result.destDuplications[currmap] = new IntArray();
					// For example, 'a' and 'b' both have destination index 5, but the source gives
					// 'a' 3 and 'b' 7. Index 5 pairs with 3, while 'b' moves to a new index maxidx
					// (say 40), with destDuplications[5] = {40} and destToSource[40] = 7.
					result.destDuplications[currmap].add(maxidx);
					// update the fast map indicated what the correspondence is. 
					if( sourceMaps[map] == null )
						sourceMaps[map] = new char[char_count + INDEX_FIRST];
					sourceMaps[map][currmap]=(char)maxidx;
					corresponding = currmap = maxidx;
					character_map[ch]=(char)corresponding;
					// The list length always equals maxidx, so this appends exactly at position
					// maxidx.
					result.destToSource.add(map);
					maxidx++;
				} else {
					currmap = corresponding;
					character_map[ch] = (char) corresponding;
				}
			}
			if( map != INDEX_UNMAPPED ) {
				// track only things that were indexed before.
				result.sourceToDest[map].add(currmap); 
			}
		}
		// Nets must accept the new indices before anything uses them.
		if( getMaxIndex() < maxidx ) setMaxIndex(maxidx);

		// reassign the map to rebuild the reverse mapping for the new indices.
		assign(maxidx - INDEX_FIRST,character_map); 
		char_count = maxidx - INDEX_FIRST;
		for (int i = INDEX_FIRST; i < result.sourceToDest.length; i++)
			result.sourceToDest[i].removeDuplicates();
		return result;
	}

	/** A pair of StringIndexIterator and CharIndexIterator fast indexed iterators
	 * for re-mapping characters into letters in the trie.
	 */
	class StringIndexIterator implements NetGeneric.IndexIterator {

	  private final CharSequence s;
	  private int index;
	  private final int trailing_code;
	  
	  StringIndexIterator(CharSequence s, int trailing_code) {
	    this.s = s;
	    this.index = 0;
	    this.trailing_code = trailing_code;
	  }
	  
	  public int first() {
	    index = 0;
		// Calls translate through the outer instance, so a subclass override applies. An empty
		// sequence yields the trailing code at once.
		return (index < s.length() ? (int) CharacterMapImpl.this.translate(s.charAt(index)) : trailing_code);
	  }
	  
	  public int next() {
	    // Past the end, every call returns the trailing code.
	    return (++index < s.length() ? (int) CharacterMapImpl.this.translate(s.charAt(index)) : trailing_code);
	  }
	
	}

	private class CharIndexIterator implements NetGeneric.IndexIterator {

	  private final CharacterIterator ci;
	  private final int start_index;
	  private int end_index;
	  private final int trailing_code;

	  
	  CharIndexIterator(CharacterIterator ci, int length, int trailing_code) {
	    this.ci = ci;
	    start_index = this.ci.getIndex();
	    // end_index is inclusive. For example, start 3 and length 4 give 6. Length is clipped to
	    // the text, and length 0 gives start - 1, so first() returns the trailing code.
	    if ( length > this.ci.getEndIndex() - start_index) {
	      end_index = ci.getEndIndex() - 1;
	    } else {
	      end_index = start_index + length - 1;
	    }
	    this.trailing_code = trailing_code;
	  }
	  
	  public int first() {
	    if (start_index > end_index)
	      return trailing_code;

	      // Repositions the shared CharacterIterator; moving it elsewhere between calls changes
	      // what next() reads.
	      ci.setIndex(start_index);
	      return CharacterMapImpl.this.translate(ci.current());
	  }
	  
	  public int next() {
	    if (ci.getIndex() < end_index) {
	      return CharacterMapImpl.this.translate(ci.next());
	    } else {
	      return trailing_code;
	    }
	  }

	}
	
}
