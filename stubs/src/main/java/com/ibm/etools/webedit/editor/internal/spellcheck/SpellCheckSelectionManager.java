// Stand-in for the web-page editor's spell-check selection manager (outside product).
package com.ibm.etools.webedit.editor.internal.spellcheck;

public interface SpellCheckSelectionManager {

	void addSpellCheckSelectionListener(SpellCheckSelectionListener listener);

	void removeSpellCheckSelectionListener(SpellCheckSelectionListener listener);
}
