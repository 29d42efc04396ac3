package com.ibm.dltj.fst;

import com.ibm.dltj.DLTException;
import com.ibm.dltj.Messages;
import com.ibm.dltj.util.Utils;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;
import java.text.CharacterIterator;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public final class CharacterMap implements NetGenericInitializer, CharacterMapping {
   public static final String COPYRIGHT = "\n\n(C) Copyright Acme Ltd. 2003, 2008.\n\n";
	/**
	 * character_map has one slot per char value, so any char can be used as an index.
	 */
	final static int			CHAR_SIZE		= 0x10000;	//	Maximum size for characters in as this is char based
   /**
    * Marks a character that has no code of its own. Real codes start at INDEX_FIRST.
    */
   final static char INDEX_UNMAPPED = (char) 1;
   final static int			ALLOCATION_CHUNK= 32;		//  Save this much extra on allocations of chars.
	
   final char INDEX_GLOSS;
   final char INDEX_FIRST;
   
   /**
    * Attached nets.
    */
   List 						  	  nets;

   /**
    * Mapping between characters and character codes used in this dictionary.
    * The first code returned by the character map is {@link #INDEX_FIRST},
    * The last is getMaxIndex();
	 */
   char[] character_map     = null;
   
   /**
    * Characters which have a mapping in this character map.
    */
   private char[] characters_used = null;

   /**
    * The number of characters which have their own code.
    */
   int 						char_count				= 0;

	/**
	 * Both indexes must fit in a char. The asserts check this only when assertions are enabled.
	 */
	public CharacterMap(int firstIndex, int glossIndex) {

		INDEX_GLOSS=(char)glossIndex;
		INDEX_FIRST=(char)firstIndex;
		assert INDEX_GLOSS == glossIndex;
		assert INDEX_FIRST == firstIndex;

		nets = new ArrayList();
	}
	
	/**
	 * Attach a net to this character map. Any programmatically generated
	 * character mappings will push the "next index" appropriately for the
	 * attached nets.
	 */
	public void attachToNet(NetGeneric generic) {
		nets.add(generic);
		// A newly attached net must accept every code already handed out.
		if(getMaxIndex()>generic.getMaxIndex()) {
			try {
				generic.setMaxIndex(getMaxIndex());
			}
			catch (DLTException e) {
				throw new UnsupportedOperationException();
			}
		}
		
	}

	/**
	 * Returns the code of the specified character.
	 */
   public char translate(char c) {
      // Requires character_map to exist, which happens after startModify, reset, load or
      // createFromFrequencyMap. An unmapped character returns INDEX_UNMAPPED.
      return character_map[c];
   }
	/**
	 * Translates the specified character into a code.  Add it to the map if it
	 * doesn't already exist
	 * @param ch  The character to translate
	 * @return  The code of the character.
	 */
	protected char translateAdding(char ch) {
	   // New characters get consecutive codes. With INDEX_FIRST 4, the third new character gets 6
	   // and every attached net's max index becomes 7.
	   int charcode = character_map[ch];
	   if( charcode == INDEX_UNMAPPED) 
	   {
		      //  Not mapped yet: append the character to the used characters.
		      charcode = this.char_count;
		      this.characters_used = Utils.assureCharArrayRoom(characters_used, char_count, 5, 4, ALLOCATION_CHUNK);
		      // The character is stored at its code minus INDEX_FIRST, which invert and
		      // getCharMapping rely on.
		      characters_used[this.char_count] = ch;
		      charcode += INDEX_FIRST;  //Add the address allocation base
		      
		      //The code has to fit in a char.
		      assert charcode == (char)charcode;
		      this.char_count++;
		      character_map[ch] = (char) charcode;
		      try {
				  for(int i=0;i<nets.size();++i) {
					  ((NetGeneric)nets.get(i)).setMaxIndex(charcode + 1);
				  }
			  } 
		      catch (DLTException e) {
		         throw new UnsupportedOperationException();
			  }
	  }
	  
	  return (char) charcode;
	}


   /**
    * Returns the number of characters which have their own code.
    */
   public int getUsedCount() {
      return this.char_count;
   }

   /**
    * This returns the characters that are used in the character map.
	 */
   public char getUsedChar(int index) {
      return characters_used[index];
   }
   
   /**
    * Get the maximum index value
    * 
    * @return The maximum index value assigned
    */
   public int getMaxIndex() {
      // One past the highest code. INDEX_FIRST 4 with 3 characters gives 7.
      return this.char_count + INDEX_FIRST;
   }
   
	/**
	 * Returns the character which owns the specified code.
	 */
	public char invert(int charcode) {

	      /* invert the mapping between characters and codes.  The codes
           start at INDEX_FIRST, so we need to start after the lower
           codes in the inverted array. */
	      return characters_used[charcode-INDEX_FIRST];
	}

	/**
    * @return Returns the character_map.
    */
   public char[] getCharMap() {

      // The live array is returned, so changes made through it alter this map.
      return character_map;
   }
	   /**
    * Create an iterator suitable for returning the code values for a character
    * string.
	 */
	   public NetGeneric.IndexIterator makeIterator(String str) {
		   return new StringIndexIterator(str, INDEX_GLOSS);
	   }

	   public NetGeneric.IndexIterator makeIterator(String str, int trailing_charcode) {
	      return new StringIndexIterator(str, trailing_charcode);
	   }
	   
	   public NetGeneric.IndexIterator makeIterator(CharacterIterator ci, int length) {
	      return new CharIndexIterator(ci, length, INDEX_GLOSS);
	   }
	   
	   public NetGeneric.IndexIterator makeIterator(CharacterIterator ci, int length, int trailing_charcode) {
	      return new CharIndexIterator(ci, length, trailing_charcode);
	   }
	   
	   /**
	    * Add a sequence of characters to the character map.  This is
	    * used when adding to a mutable FST
	    * 
	    * @param ci  The characters to add
	    * @param length  The maximum number to add.  Note that if the CharacterIterator
	    * runs out of characters before it hits length, it will not be an error.
	    */
	   public void addCharacters(CharacterIterator ci, int length) {
	      this.startModify();
	      int start = ci.getIndex();
	      // Stops after length characters or at the end of the iterator, whichever comes first.
	      for (char ch = ci.current(); ch != CharacterIterator.DONE && length > 0; ch = ci.next()) {
	         this.translateAdding(ch);
	         --length;         
	      }
	      // The position is restored so that makeAddingIterator can walk the same characters
	      // again.
	      ci.setIndex(start);
	   }
	   
	   /**
	    * Add a sequence of characters to the character map.  This is
	    * used when adding to a mutable FST.  This works with a Java String.
	    * 
	    * @param str  the sequence of characters to add
	    */
	   public void addCharacters(String str) {
	      this.startModify();
	      for (int i = 0; i < str.length(); ++i) {
	         this.translateAdding(str.charAt(i));
	      }
	   }
	   
	   public NetGeneric.IndexIterator makeAddingIterator(CharacterIterator ci, int length) {
	      // Characters are added before the iterator is built, so none of them reads as
	      // INDEX_UNMAPPED.
	      this.addCharacters(ci, length);
	      return makeIterator(ci, length);
	   }
	   public NetGeneric.IndexIterator makeAddingIterator(CharacterIterator ci, int length, int trailing_charcode) {
	      this.addCharacters(ci, length);
	      return makeIterator(ci, length, trailing_charcode);
	   }
	   public NetGeneric.IndexIterator makeAddingIterator(String str) {
	      this.addCharacters(str);
	      return makeIterator(str);
	   }
	   public NetGeneric.IndexIterator makeAddingIterator(String str, int trailing_charcode) {
	      this.addCharacters(str);
	      return makeIterator(str, trailing_charcode);
	   }
	   

	public void startModify() {
		//	If there is no translation, create one
      if (null == character_map) {
         // Existing mappings are kept. Only a missing map is created.
         this.reset();
		}
	}
	
	public void endModify() {
	}
	
   /**
    * Discards all mappings, so codes are handed out again from INDEX_FIRST.
    */
   public void reset() {
      this.character_map = new char[CHAR_SIZE];
      Arrays.fill(character_map, INDEX_UNMAPPED); // Nothing mapped to anything
      this.characters_used = new char[ALLOCATION_CHUNK];
      this.char_count = 0;
   }
   
   /**
    * Load a character map into this instance.  @see
    * com.ibm.dltj.fst.NetGenericInitializer#load(java.io.DataInput,
    *      com.ibm.dltj.fst.NetGeneric)
    */
	public void load(DataInput in, NetGeneric gnet) throws IOException {

	      //  The character map is stored only with the first attached net.
	      //  If the generic is not for the main net, don't build the
	      //  character map
	      if (gnet != (NetGeneric) nets.get(0)) {
			//it has to be first net
	         return;
		}

	   //allocate character index and reset its content
	   this.character_map = new char[CHAR_SIZE];
	   
	   int count = 0;
	   
	   //read first char
	   this.character_map[0] = in.readChar();
	   // In the full form the first entry is a real map entry, so it is counted like the rest.
	   if (this.character_map[0] >= this.INDEX_FIRST) {
	      count = this.character_map[0] - INDEX_FIRST + 1;
	   }
	   // A zero first char marks the compact form written by save: a count, then the characters in
	   // code order. Otherwise all 0x10000 entries follow.
	   if (this.character_map[0] != '\000') {
	      for (int i = 1; i < CHAR_SIZE; ++i) {
	         character_map[i] = (char)in.readChar();
	         if (character_map[i] >= this.INDEX_FIRST) {
	            count = Math.max(count, character_map[i] - INDEX_FIRST + 1);
	         }
	      }
	      this.char_count = count;
	      this.characters_used = new char[count];
	      for (int i = 0; i < CHAR_SIZE; ++i) {
	         if (character_map[i] >= INDEX_FIRST) {
	            // Several characters may share a code. The highest such character is the one kept.
	            this.characters_used[character_map[i] - INDEX_FIRST] = (char) i;
	         }
	      }
	   }
      else {
         this.char_count = in.readChar();   
	      //set rest of character index to UNMAPPED value
	      Arrays.fill(character_map, INDEX_UNMAPPED);
	      this.characters_used = new char[this.char_count];
	      for (int i = 0; i < this.char_count; ++i) {
	         char c = (char)in.readChar();
	         this.characters_used[i] = c;
	         // The i-th stored character gets code INDEX_FIRST + i, matching the order in which
	         // save wrote them.
	         this.character_map[c] = (char) (i+INDEX_FIRST);
	      }
	   }
	}
	
	/**
	 * This writes out the character map.
	 * @return the number of bytes required to save this character map.
	 */
	public long save(DataOutput out, NetGeneric gnet) throws IOException {
		//mult-net character map obviously is only for the main net.
		if (gnet != (NetGeneric) nets.get(0)) {
			// Only the first attached net stores the map. At least one net must be attached, or
			// nets.get(0) throws.
			return 0;
		}
		// Shared codes need the full form, because the compact form gives each code a single
		// character.
		if (this.hasMultipleMappings()) {
			for(int i = 0; i < CHAR_SIZE; ++i) {
				out.writeChar(character_map[i]);
		}
			// 0x10000 chars of two bytes each is 131072 bytes.
			return CHAR_SIZE * 2;
		}
		
		// load tells the two forms apart by this zero, so the full form must never start with a
		// zero entry.
		out.writeChar('\000');//marks the compact form of the char map
		// writeChar keeps only the low 16 bits, so char_count must stay below 0x10000.
		out.writeChar(char_count);
		for(int i = 0; i < char_count; ++i) {
			out.writeChar(characters_used[i]);
		}
		// The marker and count take 4 bytes, so 10 characters take 24 bytes.
		return char_count*2+4;
	}
	
   /**
    * Creates the character map from the frequency array.
    * 
    * If a character does not appear at all in the frequency map, we assume
    * that it does not have an entry in the character map.  Therefore, it will
    * map to INDEX_UNMAPPED. If a character occurs more than zero times, we
    * assume it has an entry in the character map.
	 */
	void createFromFrequencyMap(int[] freq) {
      //
      // Verify the method preconditions
      //

      //The character map should NOT exist if this method is being called
		assert character_map==null;
      
		// Orders characters by descending frequency. Arrays.sort on objects is stable, so
		// characters with equal frequency keep ascending char order.
		class cchar implements Comparable {
		   char c;
		   
		   cchar(int ch) 
		   {
		      c = (char) ch;
		   }
		   public int compareTo(Object o) {
		      cchar cc = (cchar)o;
		      return -freq[c]+freq[cc.c];
		   }
		}
		
		
		//Create the appropriate array (an array of <cchar,freq> objects)
		cchar[] ch= new cchar[0x10000];
		// freq is indexed by every char value, so it needs at least 0x10000 entries.
		for(int i=0;i<0x10000;++i) 
		{
			ch[i]=new cchar(i);
		}
		
		//Sort the cchar array
		Arrays.sort(ch);
		
		final int BASE = this.INDEX_FIRST;
		
		// Create the new map.  Initialize the mapped values to INDEX_UNMAPPED
		this.character_map = new char[0x10000];
		Arrays.fill(this.character_map, INDEX_UNMAPPED);
		
		//Map all of the occurring characters to the appropriate index
		int i=0;
		// Codes follow rank: with INDEX_FIRST 4 the most frequent character gets 4 and the next
		// gets 5. The loop stops at the first zero frequency, so characters that never occur stay
		// unmapped.
		for(i=0;freq[ch[i].c]!=0;i++) 
		{
			character_map[ch[i].c]=(char)(BASE+i);
		}
		
		this.char_count = i;
		
		//Create the INVERTED map
		this.characters_used = new char[i];
		for(int j=0;j<i;j++) 
		{
			this.characters_used[j]=ch[j].c;
		}
		
		return;
}

	public boolean hasMultipleMappings() {
		/* if character_map has not been created yet, then we have no multiple mappings */
		if (null == this.character_map) {
			return false;
		}

		/* need to see if at least one character is mapped more than once */
		int countUniqueMappings = 0;
		for (int i = 0; i < CHAR_SIZE; ++i) {
			if (character_map[i] >= INDEX_FIRST) {
				++countUniqueMappings;
				continue;
			}
		}
		// A character mapped onto another's code by setCharMapping is counted here but not in
		// char_count. For example, 'a' owning code 4 with 'A' mapped to it gives 2 against 1.
		return countUniqueMappings != this.char_count;
	}



	public void clearCharMappings() {
		if (null == this.character_map) {
			return;
		}

		/* wipe out any mappings */
		for (int i = 0; i < CHAR_SIZE; ++i) {
			// Only characters whose code belongs to another character are unmapped. Characters
			// that own their code keep it.
			if (getCharMapping((char)i) != i) {
				character_map[i] = INDEX_UNMAPPED;
			}
		}
	}



	public char getCharMapping(char ch) {
		/* if character_map is null, then the mapping is 1-to-1 */
		if (null == this.character_map) {
			return ch;
		}
		char mapping = character_map[ch];
		assert ((mapping == INDEX_UNMAPPED) || (mapping >= INDEX_FIRST));
		assert (mapping < char_count + INDEX_FIRST);
		if (mapping == INDEX_UNMAPPED) {
			return ch; // character is not in the map, so map to self
		}
		// A shared code resolves to the character that owns it.
		return characters_used[mapping - INDEX_FIRST];
	}



	public void setCharMapping(char from, char to) throws DLTException {
		if ((null != this.character_map) && (character_map[from] >= INDEX_FIRST)
				&& (characters_used[character_map[from] - INDEX_FIRST] == from)) {
			throw new DLTException(Messages.getString("wrong.call"));
		}
		// from gets the code of to, adding to first if needed. from gets no slot in
		// characters_used, so getCharMapping(from) returns to.
		this.startModify();
		this.character_map[from] = this.translateAdding(to);
	}



   /**
    * Index iterator over a simple java String.  If you wish to index a string
    * that was read in using a character iterator, you want the CharIndexIterator.
    *  
    * @see CharIndexIterator
    */   
	class StringIndexIterator implements NetGeneric.IndexIterator {
		private final String s;
		private int index; //current index into the string
	   	private final int trailing_code; //the trailing character to use at end of string.

		/**
		 * Yields one code per character, then trailing_code on every call after the end. An empty
		 * string yields trailing_code at once, and unmapped characters yield INDEX_UNMAPPED.
		 */
		StringIndexIterator(String s, int trailing_code) {
			this.s = s;
			this.index = 0;
	      	this.trailing_code = trailing_code;
		}
		
		/* (non-Javadoc)
		 * @see com.ibm.dltj.fst.NetGeneric$IndexIterator#first()
		 */
		public int first() {
			index = 0;
	         return index < s.length() ? character_map[s.charAt(index)]
	               : trailing_code;
		}
		
		/* (non-Javadoc)
		 * @see com.ibm.dltj.fst.NetGeneric$IndexIterator#next()
		 */
		public int next() {
			return ++index < s.length() ? character_map[s.charAt(index)]
		    	: trailing_code;
		}
	}

   /**
	 *  Index iterator over a character iterator.  Upon creation and as the
     * objects are traversed, they are each mapped from the character iterator's
     * representation of the character to the character map's representation. 
	 */
		private class CharIndexIterator implements NetGeneric.IndexIterator {
			private final CharacterIterator ci;
		private int start_index;
		private int end_index;
		private final int trailing_code;
		
		CharIndexIterator(CharacterIterator ci, int length, int trailing_charcode) {
			this.ci = ci;
			this.start_index = this.ci.getIndex();
	         // end_index is inclusive and clamped to the iterator's end. With start 3 and end 10,
	         // length 4 gives 6 and length 20 gives 9. Length 0 leaves end_index below start, so
	         // first() returns trailing_code.
	         if(length > (this.ci.getEndIndex() - this.start_index))
	         {
	            this.end_index = this.ci.getEndIndex() - 1;
	         }
	         else
	         {
	            this.end_index = this.start_index + length - 1;
	         }
			this.trailing_code = trailing_charcode;
		}
		
	   /* (non-Javadoc)
	    * @see com.ibm.dltj.fst.NetGeneric.IndexIterator#first()
	    */
		public int first() {
			if (this.start_index > this.end_index) {
				return this.trailing_code;
			}
			this.ci.setIndex(start_index);
			return character_map[this.ci.current()];
		}
		
	   /* (non-Javadoc)
	    * @see com.ibm.dltj.fst.NetGeneric.IndexIterator#next()
	    */
		public int next() {
			// Progress lives in the shared CharacterIterator, so moving it between calls changes
			// what comes next. first() resets it to the start.
			if (this.ci.getIndex() < this.end_index) {
				return character_map[this.ci.next()];
			}
			return this.trailing_code;
		}
			}
   
}//class CharacterMap
