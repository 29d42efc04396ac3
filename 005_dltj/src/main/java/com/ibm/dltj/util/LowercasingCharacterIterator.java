package com.ibm.dltj.util;

import java.text.CharacterIterator;
import java.text.StringCharacterIterator;

/**
 * A simple character iterator which converts chars returned by
 * the parent iterator to lowercase.  The normal use for this 
 * class is to wrap some other class which returns a 
 * CharacterIterator to detect lowercase text.
 *
 */
public class LowercasingCharacterIterator extends MappingCharacterIterator {
	
	static String getCopyright() 
	{
		return "\n\n(C) Copyright Example Corp. 2003, 2012.\n\n";
	}
	
	public LowercasingCharacterIterator()
	{
		// Wraps an empty iterator so every method works before real text is supplied.
		super(new StringCharacterIterator(""));
	}
	
	public LowercasingCharacterIterator(CharacterIterator iter)
	{
		super(iter);
	}
	
	@Override
	public LowercasingCharacterIterator setIterator(CharacterIterator iterator) {
		super.setIterator(iterator);
		return this;
	}

	/**
	 * Maps one char to one char, so indices stay those of the parent.
	 */
	@Override
	public char map(char c) 
	{
		return CharacterMapper.toLowerCase(c); 
	}
}
