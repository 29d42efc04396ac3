/*
 * Contract that accepts or rejects a spelling suggestion, given as a String or a
 * CharacterIterator, and reports its case-handling method and character filter.
 */
package com.ibm.dltj;

import com.ibm.dltj.util.CharacterFilterSpecification;

import java.text.CharacterIterator;

/** Checks whether a spelling suggestion is valid.
 *
 */
public interface ISuggestionValidator
	{
	static final String COPYRIGHT = "\n\n(C) Copyright Example Software 2003, 2012.\n\n";
	public boolean isValidSuggestion( String  suggestionValue)
		throws DLTException;
	public boolean isValidSuggestion( CharacterIterator  suggestionValue)
		throws DLTException;
	public int getCaseHandlingMethod();
	public CharacterFilterSpecification getCharacterFilter();
	}
