package com.ibm.dltj.fst;

import com.ibm.dltj.DLTException;
import com.ibm.dltj.Messages;
import com.ibm.dltj.gloss.CaseGloss;
import com.ibm.dltj.netgeneric.NetGeneric;
import com.ibm.dltj.util.CharacterMapper;

import java.io.DataInput;
import java.io.IOException;

/**
 * Container for character-to-integer label map - compressed version.
 * <p>
 * The index of a character occupies the low 14 bits of a map entry; the
 * upper 2 bits hold the case of the character as given by the case extractor.
 */
public class CharacterMapLowercase extends CharacterMapImpl {
	
	static String copyright () {
        return "\n\n" + "(C) Copyright Sample Vendor 2003, 2012." + "\n\n";
	}

	static final int CASE_SHIFT = 14;
	/**
	 * 0x3FFF, so indices above 16383 cannot be stored in this map.
	 */
	static final char CODE_MASK = (1 << CASE_SHIFT) -1 ;

	public CharacterMapLowercase(int firstIidx, int igl) {
		super(firstIidx,igl);
	}

	/* Make sure uppercase and lowercases are mapped */
    private void addCases(char ch) {
		char val = character_map[ch];
		// Rewrites the same index so that the case bits for ch are set.
		assign(ch,val); // reassign to set the case bits
		char other = Character.toUpperCase(ch);
		// only add potential uppercase if it is NOT more lowercase
		if( CharacterMapper.toLowerCase(other) == ch )
			assign(other,val);
	}

	private void addMapCases() {
		// Each used char stands for exactly one index here. The uppercase entries and case bits
		// are rebuilt from those chars.
		assert !multi_mapped;
		// add the lower and upper cases back where no conflict occurs
		for(int ch=0;ch<getUsedCount();ch++)
			addCases(getUsedChar(ch));
	}
	/**
	 * Load for character maps is only allowed relative to the trie to which it
	 * is intended to attach.
	 */
    @Override
    public void load(DataInput in, NetGeneric trie) throws IOException {
	if (trie != nets.get(0)) { return; }

	super.load(in,trie);
	// The base load restores only the plain indices, so the case bits and uppercase entries are
	// added back here.
	addMapCases();
    }

	/* (non-Javadoc)
	 * @see com.ibm.dltj.fst.CharacterMap#translate(char)
	 */
	public char translate(char code) {
		// Strips the case bits, leaving only the index.
		return (char) (character_map[code] & CODE_MASK);
	}

	@Override
	void assign(char code, char mapto) {
		// mapping must fit in 14 bits
		assert (mapto & CODE_MASK) == mapto;
		int shift = CaseGloss.CaseExtractor.getOffset(code) << CASE_SHIFT;
		character_map[code] = (char) ((shift) | mapto);
	}
	
	/* (non-Javadoc)
	 * @see com.ibm.dltj.fst.CharacterMap#translateAdding(char)
	 */
	public char translateAdding(char code) throws DLTException {
		
		char val = character_map[code];
		// The lowercase form is added first, so the upper and lower cases share one index.
		if( val == INDEX_UNMAPPED ) {
			char other = CharacterMapper.toLowerCase(code);
			
			if( character_map[other] == INDEX_UNMAPPED ) {
				val = super.translateAdding(other);
				if( (val & CODE_MASK) != val )
					throw new DLTException(Messages.format("error.dict.characters.lowercase",Integer.valueOf(char_count-1)));
				addCases(other);  // double assigns, but okay....
			}
			// get a new mapping from scratch
			if( character_map[code] == INDEX_UNMAPPED ) {
				val = super.translateAdding(code);
				if( (val & CODE_MASK) != val )
					throw new DLTException(Messages.format("error.dict.characters.lowercase",Integer.valueOf(char_count-1)));
				assign(code, val); // val already masked..
			}

		}
			
		// When code was already mapped, val still carries case bits; masking removes them.
		return (char) (val & CODE_MASK);
	}

    @Override
    public void createFromFrequencyMap(int[] charFreq) {
    	super.createFromFrequencyMap(charFreq);
    	addMapCases();
    }

	
}
