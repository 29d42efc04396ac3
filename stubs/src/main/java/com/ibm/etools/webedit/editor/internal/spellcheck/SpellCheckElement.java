// Stand-in for the web-page editor's spell-check element (outside product): one checked word.
package com.ibm.etools.webedit.editor.internal.spellcheck;

public interface SpellCheckElement {

	boolean isSpellError();

	String getString();
}
