/*
 * Declares a contract for finding the hyphenation points of a token, given as a String, a
 * StringBuffer, or a StringBuffer read from an offset; each variant returns an untyped List and
 * may throw DLTException.
 */
package com.ibm.dltj.gloss;

import com.ibm.dltj.DLTException;

import java.util.List;

public interface HyphenGenerator {
    static final String COPYRIGHT =
            "\n\n(C) Copyright Example Lexicon Group 2003, 2008.\n\n";
    
	public List getHyphenationPoints( String token ) throws DLTException;

	public List getHyphenationPoints( StringBuffer token ) throws DLTException;
	
	public List getHyphenationPoints( StringBuffer input, int offset ) throws DLTException;
	
	public List getHyphenationPoints() throws DLTException;
}
