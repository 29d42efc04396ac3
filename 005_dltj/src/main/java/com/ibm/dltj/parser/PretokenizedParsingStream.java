/*
 * Declares access to text that is already split into paragraphs, sentences and tokens, each with
 * begin and end offsets and prepare and commit steps. Tokens also take gloss collections and a
 * commit with a POS value, and getTokensIterator returns them through a cursor that can move in
 * both directions.
 */
package com.ibm.dltj.parser;

import com.ibm.dltj.GlossCollection;

import java.util.Iterator;
import java.util.NoSuchElementException;

public interface PretokenizedParsingStream {
	/**
	 * Generic copyright statement
	 * 
	 */
	static final String COPYRIGHT = 
		"\n\n" +
		"(C) Copyright Example Vendor 2003, 2012.\n\n";

	
	public enum LexicalUnitType {Paragraph, Sentence, Token};
	public interface LexicalUnit {
		int getBegin();
		int getEnd();
		LexicalUnitType getType();
		void prepare();
		void commit();
	}
	public interface Token extends LexicalUnit {
		boolean doOOVLookup();
		void processGlosses(GlossCollection lpiList);
		void commit(int POS);
	};
	/**
	 * Adds cursor moves in both directions and a jump to either end beside the standard Iterator
	 * methods; get may throw NoSuchElementException.
	 */
	public interface LUIterator<T extends LexicalUnit> extends Iterator<T> {
		boolean isValid();
		T get() throws NoSuchElementException;
		void moveToNext();
		void moveToPrevious();
		void moveToFirst();
		void moveToLast();
	}

	/**
	 * Returns an iterator over the tokens of the pretokenized stream.
	 * @return token iterator
	 */
	LUIterator<Token> getTokensIterator();
	
	
}
