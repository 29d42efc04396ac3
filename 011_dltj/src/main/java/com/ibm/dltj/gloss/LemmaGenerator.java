package com.ibm.dltj.gloss;

import com.ibm.dltj.DLTException;

import java.text.CharacterIterator;

/**
	Interface that marks and describes glosses which provide the capability to generate lemmas.
*/
public interface LemmaGenerator
{
// section tag="copyright" <caption/>

	static final String COPYRIGHT = "\n\n(C) Copyright Example Corp. 2003, 2008.\n\n";

// section tag="interfaces"

	/** 
		Marker interface to indicate the gloss can generate a stem. 
	*/
	public interface ForStem extends LemmaGenerator {}
	/** 
		Marker interface to indicate the gloss can generate a lemma. 
	*/
	public interface ForLemma extends LemmaGenerator {}

// section tag="methods"

	/** 
		Returns a canonical form of the specified substring, appending it to the given StringBuffer.
		@see #getMinSourceLength
	*/
	public void getLemma(CharacterIterator source, int start, int end, StringBuffer appendTo) throws DLTException;

	/** 
		Returns a canonical form of the specified substring, as a string. 
	*/
	public String getLemma(CharacterIterator source, int start, int end)                     throws DLTException;

	/** 
		Returns the minimum length of a source string that this gloss will lemmatize. 
	*/
	public int getMinSourceLength();

}
