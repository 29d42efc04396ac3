package com.ibm.dltj.util;

import java.text.CharacterIterator;

/**
 * The normal use for this class is to wrap some other class which returns
 * a character iterator and then map each character it returns.
 *
 *
 */
public abstract class MappingCharacterIterator implements CharacterIterator {
	
	private CharacterIterator iterator;
	
	static String getCopyright() 
	{
		return "\n\n(C) Copyright Example Corp. 2003, 2012.\n\n";
	}
	
	/**
	 * Called on every char read, including CharacterIterator.DONE at either end. DONE must map to
	 * itself, or callers will not see the end.
	 */
	abstract public char map(char c);
	
	public MappingCharacterIterator()
	{
		// Leaves no parent, so any call before setIterator throws NullPointerException.
		iterator = null;
	}
	
	public MappingCharacterIterator(CharacterIterator iter)
	{
		iterator = iter;
	}
	
	@Override
	public char first() {
		return map(iterator.first());
	}

	@Override
	public char last() {
		return map(iterator.last());
	}

	@Override
	public char current() {
		return map(iterator.current());
	}

	@Override
	public char next() {
		return map(iterator.next());
	}

	@Override
	public char previous() {
		return map(iterator.previous());
	}
	
	@Override
	public char setIndex(int position) {
		return map(iterator.setIndex(position));
	}

	/**
	 * Index methods pass straight to the parent, so map must keep a one-to-one char
	 * correspondence.
	 */
	@Override
	public int getBeginIndex() {
		return iterator.getBeginIndex();
	}

	@Override
	public int getEndIndex() {
		return iterator.getEndIndex();
	}

	@Override
	public int getIndex() {
		return iterator.getIndex();
	}

	/** For this we just clone the parent iterator
	 */
	public Object clone()
	{
		try {
			MappingCharacterIterator c = (MappingCharacterIterator)super.clone();
			// The parent is cloned too, so the copy moves independently of this iterator.
			c.iterator = (CharacterIterator)iterator.clone();
			return c;
		} catch (CloneNotSupportedException e) { 
			// should not happen
			throw new InternalError();
		}
	}

	public CharacterIterator getIterator() {
		return iterator;
	}

	/**
	 * This allows for reinitialization of the parent iterator.  
	 *
	 * @param iterator  New parent 
	 * @return this iterator
	 */
	public MappingCharacterIterator setIterator(CharacterIterator iterator) {
		// The new parent keeps its own position; nothing is reset.
		this.iterator = iterator;
		return this;
	}
}
