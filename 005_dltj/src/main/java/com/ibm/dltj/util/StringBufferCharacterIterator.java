package com.ibm.dltj.util;

import com.ibm.dltj.Messages;

import java.text.CharacterIterator;

/**
 * This is a character iterator modified to get it's information from
 * a string buffer.   It is a stripped down version of 
 * {@link java.text.StringCharacterIterator}
 * 
 */
public final class StringBufferCharacterIterator
implements CharacterIterator
{
    /**
     * The string buffer that backs this character iterator.
     */
    private CharSequence _text;
    /**
     * 0 <= _begin <= _pos <= _end; _pos == _end means past the last character, where current()
     * returns DONE.
     */
    private int _begin;
    private int _end;
    private int _pos;

    static String getCopyright()
    {
        return "\n\n(C) Copyright Example Corp. 2003, 2010.\n\n";
    }

    /**
     * Constructs an iterator with an initial index of 0.
     */
    public StringBufferCharacterIterator(CharSequence stringBuffer)
    {
        this(stringBuffer, 0);
    }

    /**
     * Constructs an iterator with the given initial index.
     */
    public StringBufferCharacterIterator(CharSequence stringBuffer, int pos)
    {
        // Covers the whole sequence, with the length read once at construction.
        this(stringBuffer, 0, stringBuffer.length(), pos);
    }

    /**
     * Constructs an iterator over the given range of the given string buffer, with
     * the index set at the specified position.
     */
    public StringBufferCharacterIterator(CharSequence stringBuffer,
                                         int begin,
                                         int end,
                                         int pos) 
    {
        if (stringBuffer == null)
            throw new NullPointerException();
        _text = stringBuffer;
        // An empty range (begin == end) is allowed.
        if (begin < 0 || begin > end || end > stringBuffer.length()) {
            throw new IllegalArgumentException(Messages.getString("invalid.substring"));
        }
        if (pos < begin || pos > end) {
            throw new IllegalArgumentException(Messages.getString("invalid.position"));
        }
        _begin = begin;
        _end = end;
        _pos = pos;
    }
    /**
     * Reset this iterator to point to a new string buffer.
     * 
     * @param newText The new string to use for the iteration.
     */
     public void setText(CharSequence newText) 
     {
         if(newText == null)  {
            throw new NullPointerException();
        }
        // The range is reset to the whole new text, and any previous range is dropped.
        _text  = newText;
        _begin = 0;
        _end   = newText.length();
        _pos   = 0;
     }

    /**
     * Implements {@link CharacterIterator#first}for this string buffer.
     */
    public char first() 
    {
        _pos = _begin;
        return current();
    }
    /**
     * Implements {@link CharacterIterator#last}for this string buffer.
     */
    public char last() 
    {
        // For an empty range _pos becomes _end, so current() returns DONE.
        if(_end != _begin) {
            _pos = _end - 1;
        } else {
            _pos = _end;
        }
        return current();
    }

    /**
     * Implements {@link CharacterIterator#setIndex(int)}for this string buffer.
     */
    public char setIndex(int position) 
    {
        // position == _end is accepted; current() then returns DONE.
        if(position < _begin || position > _end) {
            throw new IllegalArgumentException(Messages.getString("invalid.index"));
        }
        _pos = position;
        return current();
    }
    /**
     * Implements {@link CharacterIterator#current()}for this string buffer.
     */
    public char current() 
    {
        if(_pos >= _begin && _pos < _end) {
            return _text.charAt(_pos);
        }
        else {
            return CharacterIterator.DONE;
        }
    }
    /**
     * Implements {@link CharacterIterator#next()}for this string buffer.
     */
    public char next() 
    {
        // Moving past the last character leaves _pos at _end; further calls stay there and keep
        // returning DONE.
        if(_pos < _end - 1) {
            return _text.charAt(++_pos);
        } else {
            _pos = _end;
            return CharacterIterator.DONE;
        }
    }
    /**
     * Implements {@link CharacterIterator#previous()}for this string buffer.
     */
    public char previous() 
    {
        // At _begin, _pos is left unchanged.
        if(_pos > _begin) {
             return _text.charAt(--_pos);
        } else {
            return CharacterIterator.DONE;
        }
    }
    /**
     * Implements {@link CharacterIterator#getBeginIndex()}for this string buffer.
     */
    public int getBeginIndex() 
    {
        return _begin;
    }
    /**
     * Implements {@link CharacterIterator#getEndIndex()}for this string buffer.
     */
    public int getEndIndex() 
    {
        return _end;
    }
    /**
     * Implements {@link CharacterIterator#getIndex()}for this string buffer.
     */
    public int getIndex() 
    {
        return _pos;
    }
    /**
     * _pos is left out, which keeps equal iterators with equal hashes, since equals also compares
     * _pos.
     */
    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        result = prime * result + _begin;
        result = prime * result + _end;
        result = prime * result + ((_text == null) ? 0 : _text.hashCode());
        return result;
    }
    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        if (getClass() != obj.getClass())
            return false;
        final StringBufferCharacterIterator other = (StringBufferCharacterIterator) obj;
        if (_begin != other._begin)
            return false;
        if (_end != other._end)
            return false;
        if (_pos != other._pos)
            return false;
        if (_text == null) {
            if (other._text != null)
                return false;
        } else if (!_text.equals(other._text))
            return false;
        return true;
    }
    /**
     * A shallow copy: the clone shares the same text, but its position moves independently.
     */
    public Object clone() 
    {
        try {
            return super.clone();
        }
        catch(CloneNotSupportedException e) {
            throw new InternalError();
        }
    }
}
