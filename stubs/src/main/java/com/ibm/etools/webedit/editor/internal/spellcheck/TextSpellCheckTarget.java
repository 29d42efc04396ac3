// Stand-in for the web-page editor's spell-check target (outside product): a small working target over an
// SWT Text widget, so the Spell Check dialog can walk and change a text.
package com.ibm.etools.webedit.editor.internal.spellcheck;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

public class TextSpellCheckTarget implements SpellCheckTarget, SpellCheckSelectionManager {

	private final Text text;
	private SpellChecker checker;
	private final List<SpellCheckSelectionListener> listeners = new ArrayList<SpellCheckSelectionListener>();

	public TextSpellCheckTarget(Text text) {
		this.text = text;
		// a selection the user makes with keys or the mouse
		Listener moved = e -> {
			for (SpellCheckSelectionListener l : new ArrayList<SpellCheckSelectionListener>(listeners)) l.selectionChanged();
		};
		text.addListener(SWT.KeyUp, moved);
		text.addListener(SWT.MouseUp, moved);
	}

	public boolean canPerformSpellCheck() {
		return checker != null && !text.isDisposed() && text.getEditable();
	}

	public boolean canPerformIgnore() {
		return canPerformSpellCheck();
	}

	public boolean canPerformIgnoreAll() {
		return canPerformSpellCheck();
	}

	public boolean canPerformChangeAll() {
		return canPerformSpellCheck();
	}

	public void setSpellChecker(SpellChecker checker) {
		this.checker = checker;
	}

	public SpellCheckSelectionManager getSpellCheckSelectionManager() {
		return this;
	}

	public void addSpellCheckSelectionListener(SpellCheckSelectionListener listener) {
		listeners.add(listener);
	}

	public void removeSpellCheckSelectionListener(SpellCheckSelectionListener listener) {
		listeners.remove(listener);
	}

	public SpellCheckElement getAndSelectNextMisspelledElement(boolean fromTop) throws SpellCheckException {
		if (checker == null) throw new SpellCheckException("no spell checker");
		String all = text.getText();
		int from = fromTop ? 0 : text.getSelection().y;
		String rest = all.substring(from);
		int at = 0;
		for (SpellCheckElement e : checker.checkSpelling(rest)) {
			int found = wordIndex(rest, e.getString(), at);
			if (found < 0) continue;
			at = found + e.getString().length();
			if (e.isSpellError()) {
				text.setSelection(from + found, from + at);
				return e;
			}
		}
		return null;
	}

	public int findAndSelect(int pos, String word) {
		int found = wordIndex(text.getText(), word, pos);
		if (found >= 0) text.setSelection(found, found + word.length());
		return found;
	}

	public void replaceSelection(String replacement, Shell shell) throws SpellCheckException {
		if (!text.getEditable()) throw new SpellCheckException("the text is read-only");
		text.insert(replacement);
	}

	/** A Text widget keeps no undo history: there is nothing to group. */
	public void beginRecording(Object requester, String label) {
	}

	public void endRecording(Object requester) {
	}

	public OptionDialog getOptionDialog() {
		return null;
	}

	/** The first occurrence of word at or after from that is a whole word, or -1. */
	static int wordIndex(String s, String word, int from) {
		for (int i = s.indexOf(word, from); i >= 0; i = s.indexOf(word, i + 1)) {
			boolean startOk = i == 0 || !Character.isLetterOrDigit(s.charAt(i - 1));
			int end = i + word.length();
			boolean endOk = end == s.length() || !Character.isLetterOrDigit(s.charAt(end));
			if (startOk && endOk) return i;
		}
		return -1;
	}
}
