package com.ibm.dltj.util;

import java.text.CharacterIterator;
import java.text.StringCharacterIterator;

/**
 * Titlecases text as it iterates over a passed-in iterator.  The
 * default constructor creates an instance that does not wrap any
 * actual text data; it is up to the user to setIterator and pass in a
 * CharacterIterator over whatever type of text is desired to be
 * titlecased. 
 * 
 */
public class TitlecasingCharacterIterator implements CharacterIterator {
    
    static String getCopyright() {
        return "\n\n(C) Copyright Sample Software Ltd. 2003, 2008.\n\n"; 
    }    

    /**
     * The underlying text that we're iterating over.
     */
    CharacterIterator iterator;
    
    /* 
     * Whether the next call to current() should titlecase the character.
     */
    boolean isFirstLetterOfWord = false;
    
    /**
     * Default constructor.  One should call setIterator with some
     * CharacterIterator over the languge of choice before actually
     * attempting to use this class.
     */
    public TitlecasingCharacterIterator() {
        this.iterator = new StringCharacterIterator("");
    };  
    
    /**
     * Constructs a TitlecasingCharacterIterator around an
     * already-existing iterator. 
     *
     * @param iterator Iterator that should be wrapped.
     */
    public TitlecasingCharacterIterator(CharacterIterator iterator) {
        this.iterator = iterator;
    };  
    
    /**
     * Gets the first character in the text. 
     */
    public char first() {
        isFirstLetterOfWord = false;
        char ch = iterator.first();
        if (Character.isUpperCase(ch))
            ch=Character.toLowerCase(ch);
        return ch;
    };
    
    /** 
     * Gets the last character in the text. 
     */
    public char last() {
        isFirstLetterOfWord = false;
        char ch = iterator.last();
        if (Character.isUpperCase(ch))
            ch=Character.toLowerCase(ch);
        return ch;
    };
    
    /**
     * Gets the character at the current position 
     */
    public char current() {
        char ch = iterator.current();
        if (isFirstLetterOfWord) { // titlecase unless already upper- or titlecase
            if (Character.isUpperCase(ch) || Character.isTitleCase(ch)) {
                isFirstLetterOfWord=false;
            } else {
                isFirstLetterOfWord=false;
                return Character.toTitleCase(ch);
            }
        }
        else
            if (Character.isUpperCase(ch))
                ch=Character.toLowerCase(ch);
        return ch;
    }
    
    /**
     * Increments the iterator's index by one and returns the character at the new index. 
     */
    public char next() {
        isFirstLetterOfWord = false;
        char ch = iterator.next();
        if (Character.isUpperCase(ch))
            ch=Character.toLowerCase(ch);
        return ch;
    }
    
    /** 
     * Decrements the iterator's index by one and returns the character at the new index. 
     */
    public char previous() {
        isFirstLetterOfWord = false;
        char ch = iterator.previous();
        if (Character.isUpperCase(ch))
            ch=Character.toLowerCase(ch);
        return ch;
    }
    
    /** 
     * Sets the iterator's index to the specified index and returns the character at the new index. 
     *
     * @param i New index of iterator.
     */
    public char setIndex(int i) {
        char ch = iterator.setIndex(i);
        isFirstLetterOfWord = true;
        if (Character.isLowerCase(ch))
            ch=Character.toTitleCase(ch);
        return ch;
    }
    
    /** 
     * Returns the index of the first character. 
     */
    public int getBeginIndex() {
        return iterator.getBeginIndex();
    }
    
    /**  
     * Returns the end index of the text. 
     */
    public int getEndIndex() {
        return iterator.getEndIndex();
    }
    
    /**
     * Returns the current index. 
     */
    public int getIndex() {
        return iterator.getIndex();
    }
    
    /**
     * Clone.  Note that the underlying iterator is cloned, and then
     * hooked into the new titlecaser.
     */
    public Object clone() {
        try {
            TitlecasingCharacterIterator result = (TitlecasingCharacterIterator) super.clone();
            result.iterator = (CharacterIterator) iterator.clone();
            return result;
        } catch (CloneNotSupportedException e) {
            throw new InternalError();
        }
    }

    /**
     * Returns an Iterator
     */ 
    public CharacterIterator getIterator() {
        return this.iterator;
    }

    /**
     * Sets an Iterator
     * @param ci Iterator that should be wrapped.
     */ 
    public void setIterator(CharacterIterator ci) {
        this.iterator = ci;
    }

}
