// Stand-in for the web-page editor's spell-check target (outside product): the text a Spell Check
// dialog walks. An editor part hands it out through getAdapter(SpellCheckTarget.class).
package com.ibm.etools.webedit.editor.internal.spellcheck;

import org.eclipse.swt.widgets.Shell;

public interface SpellCheckTarget {

	/** The target's own options dialog (may be null). */
	interface OptionDialog {
		void open(Shell shell);
	}

	boolean canPerformSpellCheck();

	boolean canPerformIgnore();

	boolean canPerformIgnoreAll();

	boolean canPerformChangeAll();

	void setSpellChecker(SpellChecker checker);

	SpellCheckSelectionManager getSpellCheckSelectionManager();

	/** Finds and selects the next misspelt word after the selection (from the start when fromTop); null at the end. */
	SpellCheckElement getAndSelectNextMisspelledElement(boolean fromTop) throws SpellCheckException;

	/** Finds and selects the next whole-word occurrence of word at or after pos; its offset, or -1. */
	int findAndSelect(int pos, String word) throws SpellCheckException;

	/** Replaces the selected text. */
	void replaceSelection(String text, Shell shell) throws SpellCheckException;

	void beginRecording(Object requester, String label);

	void endRecording(Object requester);

	OptionDialog getOptionDialog();
}
