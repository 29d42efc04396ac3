/*
 * Shows the user words of a spell checker in a dialog and edits them in place. The add and delete
 * buttons call the checker straight away, and refresh then rebuilds the sorted list from the
 * checker, so after each change the list shows the checker's current words.
 */
package com.ibm.etools.spellcheck.internal;

import com.ibm.etools.webedit.editor.internal.spellcheck.SpellCheckException;
import com.ibm.etools.webedit.editor.internal.spellcheck.SpellChecker;

import java.util.Arrays;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.ErrorDialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.List;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

/**
 * Edits the user dictionary of a spell checker: lists its words, adds the typed word and deletes
 * the selected ones; each change goes to the checker at once.
 */
public class UserDictionaryDialog extends Dialog {

	private final SpellChecker checker;
	private Text newWord;
	private List words;

	public UserDictionaryDialog(Shell parent, SpellChecker checker) {
		super(parent);
		this.checker = checker;
	}

	protected void configureShell(Shell shell) {
		super.configureShell(shell);
		shell.setText(Messages._UI_Edit_Dictionary);
	}

	protected Control createDialogArea(Composite parent) {
		Composite area = (Composite) super.createDialogArea(parent);
		area.setLayout(new GridLayout(2, false));

		new Label(area, SWT.LEFT).setText(Messages._UI__New_word);
		// An empty label fills the second column, so the text field and its button start a new
		// row.
		new Label(area, SWT.LEFT);
		newWord = new Text(area, SWT.SINGLE | SWT.BORDER);
		newWord.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		Button add = new Button(area, SWT.PUSH);
		add.setText(Messages._UI__Add);
		add.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		add.addListener(SWT.Selection, e -> addWord());

		new Label(area, SWT.LEFT).setText(Messages._UI__Custom_words);
		new Label(area, SWT.LEFT);
		words = new List(area, SWT.MULTI | SWT.BORDER | SWT.V_SCROLL);
		GridData data = new GridData(GridData.FILL_BOTH);
		data.heightHint = 150;
		data.widthHint = 200;
		words.setLayoutData(data);
		Button delete = new Button(area, SWT.PUSH);
		delete.setText(Messages._UI__Delete);
		delete.setLayoutData(new GridData(GridData.FILL_HORIZONTAL | GridData.VERTICAL_ALIGN_BEGINNING));
		delete.addListener(SWT.Selection, e -> deleteWords());

		// Runs after the list is built, since refresh fills it.
		refresh();
		return area;
	}

	protected void createButtonsForButtonBar(Composite parent) {
		// There is only a Close button (with the OK id): changes are already made, so there is
		// nothing to cancel.
		createButton(parent, IDialogConstants.OK_ID, IDialogConstants.CLOSE_LABEL, true);
	}

	private void addWord() {
		String word = newWord.getText().trim();
		// Empty or blank input is ignored, and the field keeps its text.
		if (word.length() == 0) return;
		try {
			checker.addWord(word);
		} catch (SpellCheckException e) {
			// After a failure the field is still cleared and the list refreshed.
			ErrorDialog.openError(getShell(), Messages._UI_Edit_Dictionary, null, e.getStatus());
		}
		newWord.setText("");
		refresh();
	}

	private void deleteWords() {
		for (String word : words.getSelection()) checker.deleteWord(word);
		refresh();
	}

	private void refresh() {
		String[] list = checker.getUserWords();
		// A null word list shows as empty; sorting works on a copy, not the array the checker
		// returned.
		list = list == null ? new String[0] : list.clone();
		Arrays.sort(list);
		words.setItems(list);
	}
}
