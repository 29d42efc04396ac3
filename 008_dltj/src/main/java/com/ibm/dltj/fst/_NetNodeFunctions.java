package com.ibm.dltj.fst;

import com.ibm.dltj.DLTException;
import com.ibm.dltj.Dictionary;
import com.ibm.dltj.GlossCollection;
import com.ibm.icu.text.Normalizer;

import java.text.CharacterIterator;
import java.text.StringCharacterIterator;

/**
 * Node-level lookup and traversal functions over an FST network.
 */
public abstract class _NetNodeFunctions extends _NetDefs {

  /* Owning dictionary; passed on when gloss collection details are read. */
  protected Dictionary ownerDictionary;

    static String getCopyright() {
        return "\n\n(C) Copyright Example Holdings 2003, 2013.\n\n";
    }

    /*
     * irreducible FST defines
     */
    abstract int         first_ptr();               // get the first node
    abstract int         node_size(int pnode);                                  // get the number of bytes in the node
    abstract int         next(int from, char ch);                               // get the node given a char
    abstract int         next(int from, CharacterIterator s);                             // get a node given a string
    abstract int         previous(int to, CharacterIterator s);                           // get a node given an inverted string
    abstract int         num_entries(int pnode);
    abstract int         num_trans(int pnode);
    abstract int         num_chars(int pnode);
    abstract int         get_trans(int pnode, int index);
    abstract char        get_char(int pnode, int index);
    abstract String      get_chars(int pnode, int min);
    abstract void        set_trans(int pnode, int index, int trans) throws DLTException;
    abstract void        set_char(int pnode, int index, char ch);
    abstract void        set_chars(int pnode, CharacterIterator s, int len, int trans);
    abstract int         addChar(int pnode, char ch, int index, int trans) throws DLTException;
    abstract int         add(int me, CharacterIterator pref, int trans) throws DLTException;
    abstract boolean       replace(int me, CharacterIterator suffix, int len, int trans) throws DLTException; 
    abstract int         remove(int me, CharacterIterator tok, int len, int order) throws DLTException;
    abstract boolean       isFinal(int pnode);
    abstract void        copy_add(int from, int add, CharacterIterator where, int who) throws DLTException;
    abstract int         getGlossIdx(int pnode);
    abstract GlossCollection   getGlossByIdx(int glossIdx);
    abstract GlossCollection   getGlossForNode(int pnode);
    abstract void        setGlossIdx(int pnode, int idx);

    public void setOwnerDictionary(Dictionary ownerDictionary) {
      this.ownerDictionary = ownerDictionary;
    }

    /*
     * added functions
     */
    abstract int    next_restricted(int from, CharacterIterator ch, int restrict);
    abstract int    getType(int pnode);

    abstract int 		match(int where, CharacterIterator pref);
    /**
     * This function gets the glosses associated with a word.
     *
     * @param       word    CharacterIterator start of word
     * @param       wordLen int length of word
     *
     * @return      GlossCollection    glosses associated with the word, or null if not found.
     */
    public GlossCollection get(CharacterIterator word, int wordLen) {
        int who = word.getIndex();
        int restrict = who + wordLen;
        int pnode = first_ptr();

        // A match counts only when the iterator lands exactly on the word end at a final node. For
        // example, a word at index 2 with length 3 must reach index 5. The start node itself is
        // never tested. Passing the end returns null.
        while( who <= restrict ) {
            // next() moves the iterator, so its position is read back after each step.
            int pnode1=next(pnode, word);
            if(pnode1==-1)
               return null;
            who = word.getIndex();
            if(who== restrict && isFinal(pnode1))
               return getGlossForNode(pnode1);
            pnode = pnode1;
        }

        return null;
    }

    /**
     * This function gets the glosses associated with a word.
     *
     * @param       w1    String
     *
     * @return      GlossCollection    glosses associated with the word, or null if not found.
     */
    public GlossCollection get(String w1) {
        // The whole string is the word, starting at index 0.
        return (get(new StringCharacterIterator(w1), w1.length()));
    }

    /**
     * This function gets the gloss index of a word.
     *
     * @param       word    CharacterIterator start of word
     * @param       wordLen int length of word
     *
     * @return      int  gloss index, or -1 if the word is not found
     */
    int getInt(CharacterIterator word, int wordLen) {
        // Same walk as get(), but it returns the stored gloss index; -1 means not found or only a
        // prefix of an entry.
        int who = word.getIndex();
        int restrict = who + wordLen;
        int pnode = first_ptr();

        while( who <= restrict ) {

            int pnode1=next(pnode, word);
            who = word.getIndex();
            if(pnode1==-1)
               return -1;
            if( isFinal(pnode1) && who== restrict  )
               return getGlossIdx(pnode1);
            pnode = pnode1;
        }

        return -1;
    }


    /**
     * Same walk again, returning the final node's index so that callers can edit that node; -1 if
     * absent.
     */
    int getFinalNode(CharacterIterator word, int wordLen) {
        int who = word.getIndex();
        int restrict = who + wordLen;
        int pnode = first_ptr();

        while( who <= restrict ) {

            int pnode1=next(pnode, word);
            who = word.getIndex();
            if(pnode1==-1)
               return -1;
            if( isFinal(pnode1) && who== restrict  )
               return pnode1;
            pnode = pnode1;
        }

        return -1;
    }



    /**
     * This function traverses a network and collects any terminal nodes it finds.
     *
     * @param       word    CharacterIterator the word being matched
     * @param       buffer   <b>MatchBuffer</b> the buffer used to save index and gloss information.
     *
     * @return      int    match length found in the buffer
     */
    public int traverse(CharacterIterator word, MatchBuffer buffer) {

        // The start node is checked as well, so a final start node records a match of length zero.
        // Each final node passed records the iterator position after its last character, so every
        // prefix of the input that is a word gets added, shortest first.
        int pnode = first_ptr();
        do {
           if(isFinal(pnode)) {
              buffer.add(word.getIndex(), getGlossForNode(pnode));
           }
        } while( (pnode=next(pnode,word)) != -1 );

        int num = buffer.matchLength();
        if (num > 0){
            buffer.pushMatch();
        }

        return num;
    }

    /**
     * This function traverses a reverse network and collects any terminal nodes it found.
     *
     * @param       word    CharacterIterator the word being matched
     * @param       buffer   <b>MatchBuffer</b> the buffer used to save index and gloss information.
     *
     * @return      int    match length found in the buffer
     */
    public int traverseReversed(CharacterIterator word, MatchBuffer buffer) {


        // Same walk run backwards with previous(), so recorded indices decrease as matches grow.
        int pnode = first_ptr();


        do {
           if(isFinal(pnode)) {
              buffer.addReversed(word.getIndex(), getGlossForNode(pnode));
           }
        } while( (pnode=previous(pnode,word)) != -1 );

        int num = buffer.matchLength();
        if (num > 0){
            buffer.pushMatch();
        }

        return num;
    }

    /**
     * This function traverses a network and collects any terminal nodes it finds.
     * A character that has no transition is normalized and its normalized form is traversed instead.
     * Character offsets in the buffer always point to the original character string.
     *
     * @param       word       CharacterIterator word being matched that will be normalized on-the-fly as necessary
     * @param       buffer     <b>MatchBuffer</b> the buffer used to save character, index, and gloss information.
     * @param       formD      Normalizer.Mode used to normalize unmatched characters
     *
     * @return      int        match length found in the buffer
     */
    public final int normalizingTraverse(CharacterIterator word, MatchBuffer buffer, Normalizer.Mode formD) {
        int pnode = first_ptr();
        while(true){
    
    		// When a character has no transition, its normalized form is walked instead. If any
    		// character of that form fails, the whole traverse ends.
    		int pnode1=next(pnode, word);
    		if(pnode1==-1) {
                // No transition for this character, try its normalized form
    			String norm = Normalizer.normalize(word.current(), formD);
    			CharacterIterator normword = new StringCharacterIterator(norm);
        		do {
        	        pnode1 = next(pnode,normword); 
          			if(pnode1==-1)
    	       			break;
        			// The walk stops once the last normalized character is consumed. pnode1 then
        			// names the node after the full normalized form.
        			if(normword.current()==StringCharacterIterator.DONE)
        				break;
    	    		pnode = pnode1;
        		} while( true );
        		if(pnode1 == -1)
        			break;
   	    		// The original iterator advances by one only, because the whole normalized string
   	    		// stands for that single character. This keeps buffer indices in the original
   	    		// text.
   	    		word.setIndex(word.getIndex()+1); // step past the character matched through its normalized form
      	    }
            if(isFinal(pnode1)) {
              	buffer.add(word.getIndex(), getGlossForNode(pnode1));
            }
           	pnode = pnode1;
        } ;    
        int num = buffer.matchLength();
        if (num > 0){
            buffer.pushMatch();
        }
        return num;
    }

    /**
     * Traverses like traverse, but skips space characters that have no transition
     * once at least one character has been matched.
     */
    public final int whitespaceIgnoringTraverse( CharacterIterator word, MatchBuffer buffer )
    {
      int pnode = first_ptr();
      do 
      {
        final int pnode1 = next( pnode, word );
        if( pnode1 == -1 )
        {
          // A space without a transition is skipped only after something has matched. At the start
          // node it ends the traverse.
          if( pnode == first_ptr() || ! Character.isSpaceChar( word.current() ) )
          {
            break;
          }
          // Skipped spaces are counted in the indices recorded for later matches.
          word.next();
        }
        else
        {
          if( isFinal( pnode1 ) )
          {
            buffer.add( word.getIndex(), getGlossForNode( pnode1 ) );
          }
          pnode  = pnode1;
        }
      } while( true );
      final int num = buffer.matchLength();
      if( num > 0 )
      {
        buffer.pushMatch();
      }
      return num;
    } 

    /**
     * This function traverses a network and collects the *longest* terminal nodes it finds.
     *
     * @param       word    CharacterIterator the word being matched
     * @param       buffer   <b>MatchBuffer</b> the buffer used to save index and gloss information.
     *
     * @return      bool    "true" if at least one alternative found, "false" if no alternatives found.
     */
    public boolean traverseLongest(CharacterIterator word, MatchBuffer buffer) {
        // ok becomes true if any addMax call reports success; pushMatch runs only in that case.
        boolean ok = false;

        int pnode = first_ptr();

        do {
           if(isFinal(pnode)) {
              if(buffer.addMax(word.getIndex(), getGlossForNode(pnode))) {
                ok = true;
              }
           }
        } while( (pnode=next(pnode,word)) != -1 );

        if(ok) {
          buffer.pushMatch();
        }
        return ok;
    }

    /**
     * This function traverses a reverse network and collects the longest terminal nodes it found.
     *
     * @param       word    CharacterIterator the word being matched
     * @param       buffer   <b>MatchBuffer</b> the buffer used to save index and gloss information.
     *
     * @return      bool    "true" if at least one alternative found, "false" if no alternatives found.
     */
    public boolean traverseLongestReversed(CharacterIterator word, MatchBuffer buffer) {
        boolean ok = false;

        int pnode = first_ptr();

        do {
           if(isFinal(pnode)) {
              // The reversed walk moves the index down, so the longest match has the smallest
              // index.
              if(buffer.addMin(word.getIndex(), getGlossForNode(pnode))) {
                ok = true;
              }
           }
        } while( (pnode=previous(pnode,word)) != -1 );

        if(ok) {
           buffer.pushMatch();
        }
        return ok;
    }

    /**
     * Looks up the word ending at the iterator position in the reversed network.
     *
     * @param       word        CharacterIterator positioned at the end of the word
     * @param       wordLen     int length of the word
     *
     * @return      Object  the matching gloss collection, or null if none found.
     */
    
    public Object oovLookup(CharacterIterator word, int wordLen) {

    	 // Start index of the word; for example, an end at 10 with length 4 gives 6.
    	 int minIdx = word.getIndex() - wordLen;
    	 MatchBuffer buffer = new MatchBuffer();
    	 
    	 // No upper index bound is put on this walk.
    	 buffer.setMaxIndex(Integer.MAX_VALUE);

		 // Traverse the *reversed* network from the end of the word to the beginning
    	 traverseReversed(word, buffer);

    	 GlossCollection[] glossAlt = buffer.gloss;
    	 int[] indexAlt = buffer.index;
    	 int numAlt = buffer.mpos;

    	 // Non-generic results must cover the whole word; generic results may cover a shorter part.
    	 // Scan "backward" to find the first acceptable match
	     for(int i=numAlt-1;i>=0;i--){
	    	 // Null entries fail the instanceof test and count as non-generic.
	    	 boolean isOOV = ( (glossAlt[i] instanceof GlossCollection) ? glossAlt[i].isGeneric() : false);
	    	 if(!isOOV){ 
	    	   // Entries are checked from the last recorded one. A non-generic entry must reach
	    	   // the word start exactly. A generic entry must stop short of the start, so a
	    	   // generic entry that covers the whole word is not taken.
	    	   if(indexAlt[i] == minIdx)
	    		   return glossAlt[i];
	    	 } else
	    	   if(indexAlt[i] > minIdx)
	    		   return glossAlt[i];
	     }

        return null; // failed
    }

    // extra options are ignored
    public GlossCollection get(CharacterIterator word, int wordLen, int localMorph, int lcsMask) {
    	return get(word,wordLen);
    }
    public int traverse(CharacterIterator word, MatchBuffer buffer, int localMorph, int lcsMask) {
    	return traverse(word,buffer);
    }
    public boolean traverseLongest(CharacterIterator word, MatchBuffer buffer, int localMorph, int lcsMask) {
    	return traverseLongest(word,buffer);
    }
    public int traverseReversed(CharacterIterator word, MatchBuffer buffer, int localMorph, int lcsMask){
    	return traverseReversed(word,buffer);
    }
    public boolean traverseLongestReversed(CharacterIterator word, MatchBuffer buffer, int localMorph, int lcsMask) {
    	return traverseLongestReversed(word,buffer);
    }
    public Object oovLookup(CharacterIterator word, int wordLen, int localMorph, int lcsMask) {
    	return oovLookup(word,wordLen);
    }
}
