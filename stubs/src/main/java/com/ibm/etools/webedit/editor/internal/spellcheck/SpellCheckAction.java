// Stand-in for the web-page editor's spell-check action interface (outside product).
package com.ibm.etools.webedit.editor.internal.spellcheck;

public interface SpellCheckAction {

	void run();

	/** Recomputes whether the action is enabled for the active part. */
	void update();
}
