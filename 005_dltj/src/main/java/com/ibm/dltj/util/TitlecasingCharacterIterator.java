package com.ibm.dltj.util;

import java.text.CharacterIterator;
import java.text.StringCharacterIterator;

/**
 * An iterator that converts information from the underlying iterator to
 * "titlecase", which is (reduced, but for this use still very useful) a 
 * set of rules for capitalizing just the titles of book.
 * 
 * It is a pretty simple set of rules.   The only capitalization is the 
 * first character of each word.   All other characters are lowercase.
 * 
 */
public class TitlecasingCharacterIterator implements CharacterIterator
{

    /**
     * My underlying iterator
     */
    CharacterIterator iterator;
    /**
     * Flag that remembers if the character currently being pointed at
     * is the first character of the word.
     */
    boolean isFirstLetterOfWord = false;

    static String getCopyright()
    {
        return "\n\n(C) Copyright Example Corp. 2003, 2010.\n\n";
    }
    
    /**
     * A trivial null constructor that installs an empty string as the 
     * underlying iterator.
     */
    public TitlecasingCharacterIterator ()
    {
        // Over an empty string every move returns DONE.
        iterator = new StringCharacterIterator("");
    }


    public TitlecasingCharacterIterator(CharacterIterator iterator)
    {
        this.iterator = iterator;
    }

    /**
     * Implements {@link CharacterIterator#first}for this string
     */
    public char first()
    {
        // first, last, next and previous always lowercase. Only setIndex and the current() call
        // after it give titlecase.
        isFirstLetterOfWord = false;
        return CharacterMapper.toLowerCase(iterator.first());
    }

    /**
     * Implements {@link CharacterIterator#last}for this string
     */
    public char last()
    {
        isFirstLetterOfWord = false;
        return CharacterMapper.toLowerCase(iterator.last());
    }

    /**
     * Implements {@link CharacterIterator#current}for this string
     */
    public char current()
    {
        final char c = iterator.current();
        // The flag is used up by the first current() call, so a second call lowercases the same
        // character.
        if (isFirstLetterOfWord) {
            // A character that is already upper or title case is returned unchanged.
            if (Character .isUpperCase(c) || Character.isTitleCase(c)) {
                isFirstLetterOfWord = false;
                return c;
            }
            isFirstLetterOfWord = false;
            return Character.toTitleCase(c);
        }
        else {
            return CharacterMapper.toLowerCase(c);
        }
    }

    /**
     * Implements {@link CharacterIterator#next()}for this string
     */
    public char next()
    {
        isFirstLetterOfWord = false;
        return CharacterMapper.toLowerCase(iterator.next());
    }

    /**
     * Implements {@link CharacterIterator#previous()}for this string
     */
    public char previous()
    {
        isFirstLetterOfWord = false;
        return CharacterMapper.toLowerCase(iterator.previous());
    }

    /**
     * Implements {@link CharacterIterator#setIndex(int)}for this string
     */
    public char setIndex(int position)
    {
        final char c = iterator.setIndex(position);
        // The position is treated as a word start. The flag stays set, so the next current() also
        // gives titlecase.
        isFirstLetterOfWord = true;
        return Character.toTitleCase(c);
    }

    /**
     * Implements {@link CharacterIterator#getBeginIndex()}for this string
     */
    public int getBeginIndex()
    {
        return iterator.getBeginIndex();
    }

    /**
     * Implements {@link CharacterIterator#getEndIndex()}for this string
     */
    public int getEndIndex()
    {
        return iterator.getEndIndex();
    }

    /**
     * Implements {@link CharacterIterator#getIndex()}for this string
     */
    public int getIndex()
    {
        return iterator.getIndex();
    }

    /**
     * Implements clone for this class.
     */
    public Object clone()
    {
        try
        {
            TitlecasingCharacterIterator result = (TitlecasingCharacterIterator) super.clone();
            // The underlying iterator is copied so the two positions move independently; the
            // word-start flag is copied as it is.
            result.iterator = (CharacterIterator) iterator.clone();
            return result;
        }
        catch(CloneNotSupportedException e)
        {
            throw new InternalError();
        }
    }
    public CharacterIterator getIterator()
    {
        return iterator;
    }
    public void setIterator(CharacterIterator iterator)
    {
        this.iterator = iterator;
    }
}
