package com.ibm.dltj.util;

import java.text.CharacterIterator;

/**
 * Let a characterterator run backwards....
 */
public class ReverseCharacterIterator implements CharacterIterator {
    
    static String getCopyright() {
        return "\n\n(C) Copyright Sample Software Ltd. 2003, 2008.\n\n"; 
    }    

    /**
     * The 'normal' iterator we are wrapping.
     */
    private final CharacterIterator iter;
    
    /**
     * Construct a backward iterator that wraps a standard iterator.
     * The wrapped iterator is positioned at its end index.
     *
     * @param iter Iterator to be wrapped.
     */
    public ReverseCharacterIterator(CharacterIterator iter) {
        this.iter = iter;
        this.iter.setIndex(this.iter.getEndIndex());
    };
    
    /**
     * Gets the first character in the text. 
     */
    public char first() {
        return iter.first();
    };
    
    /** 
     * Gets the last character in the text. 
     */
    public char last() {
        return iter.last();
    };
    
    /**
     * Gets the character at the current position 
     */
    public char current() {
        return iter.current();
    }
    
    /**
     * Moves the wrapped iterator's index back by one and returns the character at the new index. 
     */
    public char next() {
        return iter.previous();
    }
    
    /** 
     * Moves the wrapped iterator's index forward by one and returns the character at the new index. 
     */
    public char previous() {
        return iter.next();
    }
    
    /** 
     * Sets the iterator's index to the specified index and returns the character at the new index. 
     */
    public char setIndex(int i) {
        return iter.setIndex(i);
    }
    
    /** 
     * Returns the index of the first character. 
     */
    public int getBeginIndex() {
        return iter.getBeginIndex();
    }
    
    /**  
     * Returns the end index of the text. 
     */
    public int getEndIndex() {
        return iter.getEndIndex();
    }
    
    /**
     * Returns the current index. 
     */
    public int getIndex() {
        return iter.getIndex();
    }

    /**
     * Get a clone of the iterator...
     */
    public Object clone() {
        return new ReverseCharacterIterator((CharacterIterator)iter.clone());
    };

}
