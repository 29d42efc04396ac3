/*
 * Immutable record of one hyphenation position within a word, together with its type.
 */
package com.ibm.dltj;

public class HyphenationPoint
	{static String copyright() { return "\n\n(C) Copyright Example Software 2003, 2012.\n\n"; }
	private final int position;
	private final int type;
	private final String word;
	
	public HyphenationPoint(int position, int type, String word) {
		this.position = position;
		this.type = type;
		// intern() throws NullPointerException on a null word and makes equal words share one
		// String instance.
		this.word = word.intern();
	}
	public int getPosition() {
		return position;
	}
	public int getType() {
		return type;
	}
	public String getWord() {
		return word;
	}
	/* equals/hashCode are inherited from Object */
	}
