// Stand-in for the web-page editor's spell-check selection listener (outside product).
package com.ibm.etools.webedit.editor.internal.spellcheck;

public interface SpellCheckSelectionListener {

	/** The user moved the selection of the checked text. */
	void selectionChanged();
}
