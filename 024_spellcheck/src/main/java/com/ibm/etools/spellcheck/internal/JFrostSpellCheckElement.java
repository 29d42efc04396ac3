/*
 * Holds one span of checked text: the word, its start and end offsets, and whether it counts as a
 * spelling error. Instances come only from the getInstance factory, since the constructor is
 * private.
 */
package com.ibm.etools.spellcheck.internal;

import com.ibm.etools.webedit.editor.internal.spellcheck.SpellCheckElement;

/**
 * JFrost implementation of SpellCheckElement
 */
public class JFrostSpellCheckElement implements SpellCheckElement 
{

	private String string;
	private boolean isSpellError;
	private int start, end;

	private JFrostSpellCheckElement() {}

	protected static JFrostSpellCheckElement getInstance(String string, int start, int end, boolean isSpellError)
	{
		JFrostSpellCheckElement e = new JFrostSpellCheckElement();
		e.string = string;
		e.isSpellError = isSpellError;
		e.start = start;
		e.end = end;
		return e;
	}

	/* (non-Java doc)
	 * @see com.ibm.etools.webedit.editor.internal.spellcheck.SpellCheckElement#isSpellError()
	 */
	public boolean isSpellError() 
	{
		return isSpellError;
	}

	/* (non-Java doc)
	 * @see com.ibm.etools.webedit.editor.internal.spellcheck.SpellCheckElement#getString()
	 */
	public String getString() 
	{
		return string;
	}

	protected void setSpellError(boolean isSpellError) 
	{
		this.isSpellError = isSpellError;
	}
	
	/**
	 * Offsets are package-private; end is exclusive, matching the substring that checkSpelling
	 * takes from the checked text.
	 */
	int getEnd() {
		return end;
	}
	
	int getStart() {
		return start;
	}
}
