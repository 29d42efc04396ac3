package com.ibm.dltj.fst;

import com.ibm.dltj.DLTException;
import com.ibm.dltj.netgeneric.Initializer;
import com.ibm.dltj.netgeneric.NetGeneric;
import com.ibm.dltj.util.IntArray;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;
import java.text.CharacterIterator;

/**
 * The character map tracks the unicode characters in the trie and associates them
 * with trie indices -- labels on edges.
 */
public interface CharacterMap extends Initializer {
    public static final String COPYRIGHT = "\n\n" + "(C) Copyright Sample Vendor 2003, 2012." + "\n\n";

    /**
     * Registers dict as one of the nets built on this map. In CharacterMapImpl the first net
     * attached becomes the primary dict: load and save act only when given that net, and return at
     * once for any other. Attaching also raises the net's max index to this map's getMaxIndex()
     * when the map already uses more indices. A DLTException from that call surfaces as
     * UnsupportedOperationException. Maps only grow and nets can never shrink, so every attached
     * net must be able to hold every index the map has handed out.
     */
    void attachToNet(NetGeneric dict);

	/** Translate from character to index */
    char translate(char code);
    
	/** translate from a character to an index, adding characters if necessary.  Use with care! 
	 * @throws DLTException */
	char translateAdding(char code) throws DLTException;
	
	/** return the number of used character codes. */
	int getUsedCount();
	
	/** get the character assigned to this index, index valid in the range (0,getUsedCount()) */
	char getUsedChar(int index);
    
	/** get the maximum index in use. */
	int getMaxIndex();
	
	/** Inverse mapping from the index to its associated character */
	char invert(int index);

	/** create a merged CharacterMap of this class and other and create merge data */
	MapMergeData combineMaps(CharacterMap other, boolean mayResultInLosingInfo);
    
	/** create an index iterator for a String.*/
	NetGeneric.IndexIterator makeIterator(CharSequence s);

	/** create an index iterator for a string using a custom end of 'string' character code.*/
	NetGeneric.IndexIterator makeIterator(CharSequence s, int trailingCode);

	/** Make an iterator from a string of "length characters"*/
	NetGeneric.IndexIterator makeIterator(CharacterIterator it, int length);
	
	/** Make an iterator from a string of "length characters" using a custom end of 'string' character code.*/
	NetGeneric.IndexIterator makeIterator(CharacterIterator it, int length, int trailingCode);
	
	/** Add the (up to) length characters to the dictionary */
	void addCharacters(CharacterIterator it, int length) throws DLTException;
	
	/** Add the characters in the String to the dictionary	 
	 * @throws DLTException */
	void addCharacters(CharSequence s) throws DLTException; 
	
	/** Make an iterator from a character iterator, adding characters if necessary.  
	 * Use with care -- may add to the known characters (and nets can't
	 * subsequently shrink. 
	 * @throws DLTException */
	NetGeneric.IndexIterator makeAddingIterator(CharacterIterator it, int length) throws DLTException;

	/** Make an iterator from a character iterator, adding characters if necessary, 
	 * using a custom 'string' terminator character code.  
	 * Use with care -- may add to the known characters (and nets can't
	 * subsequently shrink. 
	 * @throws DLTException */
	NetGeneric.IndexIterator makeAddingIterator(CharacterIterator it, int length, int trailing) throws DLTException;

	/** Make an iterator from a String, adding characters if necessary.  Use with care!  
	 * May add to character map -- and nets can never subsequently shrink 
	 * @throws DLTException */
	NetGeneric.IndexIterator makeAddingIterator(CharSequence s) throws DLTException;

	/** Make an iterator from a String, adding characters if necessary, using a custom 
	 * terminator character code.  Use with care!  May add to character map -- and nets 
	 * can never subsequently shrink 
	 * @throws DLTException */
	NetGeneric.IndexIterator makeAddingIterator(CharSequence s, int trailing) throws DLTException;

	/** Load the character map only when its loaded against the primary dict */
	void load(DataInput in, NetGeneric dict) throws IOException;

	/** Save the character map only when its saved against the primary dict */
	long save(DataOutput out, NetGeneric dict) throws IOException;
	
	/** Are there multiple dicts with the same character map attached?  true if so,
	 * false otherwise. */
	boolean attachedToMultipleNets();

	/** Given array of frequencies for all unicode codepoints (65536 characters),
	 * rewrite this characterMap so the used characters get indices in order of
	 * decreasing frequency.  NOTE: Internal use method not intended for the 'outside'.
	 * @param charFreq - An array[65536] of the number of instances of each
	 * character in the dictionary.*/
	void createFromFrequencyMap(int[] charFreq);

	/** describes the result of a merge of two CharacterMaps.*/
	public static class MapMergeData {

		/* sourceToDest is array indexed by source character index first.  Each sourceToDest[]
		 * contains the indices of the characters that map to this source character index.
		 */
		public IntArray sourceToDest[];
		
		/* destToSource indicates how character indices have been  mapped to character indices
		 * in the merged dictionaries.
		 */
		public IntArray destToSource;
		
		/* destDuplications lists, for each character index, the new indices it has been split into
		 * to match duplication of other character indices. 
		 */
		public IntArray destDuplications[];
	}
}
