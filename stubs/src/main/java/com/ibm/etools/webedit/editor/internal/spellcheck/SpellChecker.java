// Stand-in for the web-page editor's spell-checker interface (outside product, not on Maven Central):
// the members 024_spellcheck calls.
package com.ibm.etools.webedit.editor.internal.spellcheck;

public interface SpellChecker {

	/** The misspelt words of the text, in text order. */
	SpellCheckElement[] checkSpelling(String text) throws SpellCheckException;

	/** Suggested replacements for a misspelt word, or null. */
	String[] getCandidates(SpellCheckElement element) throws SpellCheckException;

	/** Adds a word to the user dictionary. */
	void addWord(String word) throws SpellCheckException;

	/** Removes a word from the user dictionary. */
	void deleteWord(String word);

	/** The words of the user dictionary, or null when there are none. */
	String[] getUserWords();
}
