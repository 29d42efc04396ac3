/*
 * Describes input already split into paragraphs, sentences and tokens, each a unit spanning begin
 * to end offsets. Callers walk tokens with getTokensIterator. Each unit has prepare and commit
 * steps. Tokens also answer doOOVLookup, receive gloss readings through processGlosses, and can be
 * committed with a token type.
 */
package com.ibm.dltj.parser;

import com.ibm.dltj.GlossCollection;

import java.util.Iterator;
import java.util.NoSuchElementException;

public interface PretokenizedParsingStream {
	public enum LexicalUnitType {
		Paragraph,
		Sentence,
		Token,
	}
	public interface LexicalUnit {
		public int getBegin();
		public int getEnd();
		public LexicalUnitType getType();
		public void prepare();
		public void commit();
	}
	public interface Token extends LexicalUnit {
		public boolean doOOVLookup();
		public void processGlosses(GlossCollection readings);
		public void commit(int tokenType);
	}
	
	/**
	 * Adds cursor-style movement to Iterator, where get throws NoSuchElementException when no unit
	 * is available.
	 */
	public interface LUIterator<T extends LexicalUnit> extends Iterator<T>{
	    public boolean isValid();
	    public T get() throws NoSuchElementException;
	    public void moveToNext();
	    public void moveToPrevious();
	    public void moveToFirst();
	    public void moveToLast();
	}
	
	public LUIterator<Token> getTokensIterator();
	
    public static final String COPYRIGHT = "\n\n" + "(C) Copyright Example Vendor 2003, 2013.\n\n";
}
