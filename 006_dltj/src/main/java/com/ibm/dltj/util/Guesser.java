/*
 * Base for guessers that turn a surface string or character range into a guessed form or a
 * collection of glosses. It also holds a shared helper that rewrites cut-and-paste glosses into
 * fixed lemma glosses for a given string.
 */
package com.ibm.dltj.util;

import com.ibm.dltj.DLTException;
import com.ibm.dltj.Gloss;
import com.ibm.dltj.GlossCollection;
import com.ibm.dltj.Messages;
import com.ibm.dltj.gloss.BasicCutPasteGloss;
import com.ibm.dltj.gloss.LemmaGloss;
import com.ibm.dltj.gloss.MidGloss;

import java.text.CharacterIterator;
import java.text.StringCharacterIterator;

public abstract class Guesser implements GuesserTypes {
	public abstract String guess(String surface);
	public abstract String guess(CharacterIterator str, int start, int end);
	public abstract GlossCollection guessingLookup(CharacterIterator str, int start, int end);
	public abstract int getType();
	
    /**
     * Returns null for a null collection. Otherwise it builds a new collection for the same
     * dictionary, rebuilding each MidGloss from a copy of its elements with every
     * BasicCutPasteGloss replaced by a LemmaGloss. That LemmaGloss holds the lemma produced over
     * the whole of str, other glosses are added unchanged, and a DLTException from either step
     * becomes an Error.
     */
    protected static GlossCollection adaptLemmaForGuess(String str, GlossCollection gc) {
    	GlossCollection newgc = null;
    	if (gc != null) {
    		newgc = new GlossCollection();
    		newgc.setOwnerDictionary(gc.getOwnerDictionary());
    		for (Gloss g: gc) {
    			if (g instanceof MidGloss) {
    				Gloss[] data = ((MidGloss)g).element;
    				Gloss[] newgs = new Gloss[data.length]; 
    				System.arraycopy(data, 0, newgs, 0, data.length);
    				for (int i=data.length-1; i>=0; i--) {
    					if (data[i] instanceof BasicCutPasteGloss) {
    						try {
    							LemmaGloss newLg = new LemmaGloss(((BasicCutPasteGloss)data[i]).getLemma(new StringCharacterIterator(str), 0, str.length()));
    							newgs[i] = newLg;
    						} catch (DLTException e) {
    							throw new Error(Messages.getString("error.internal"));
    						}
    					}
    				}
    				try {
    					g = new MidGloss(newgs);
   	    			} catch (DLTException e) {
    					throw new Error(Messages.getString("error.internal"));
   	    			}
    			}
    			newgc.add(g);
    		}
    	}
    	return newgc;
	}
    
}
