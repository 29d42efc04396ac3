/*
 * Supplies the spelling preference controls: a language combo and a user-dictionary text field,
 * both backed by the shared SpellCheckOptions. createControl must run first, because it loads the
 * options and the language table that initialize, performDefaults and store all read. initialize
 * and performDefaults show the stored or default values. performOk writes the selection back under
 * a busy cursor, mapping the shown label back to its language code.
 */
package com.ibm.etools.spellcheck.internal;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.BusyIndicator;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.texteditor.spelling.IPreferenceStatusMonitor;
import org.eclipse.ui.texteditor.spelling.ISpellingPreferenceBlock;

public class JFrostPreferenceBlock implements ISpellingPreferenceBlock {

	protected Combo    langCombo;
	protected Text     userDict;
	private   WidgetsUtil   util = new WidgetsUtil();
	private   SpellCheckOptions options;
	/**
	 * Rows of supported languages: column 0 is the code stored in the options and column 1 is the
	 * label shown in the combo, so combo index i matches row i.
	 */
	private   String[][]  langs;
	
	/**
	 * Builds a bordered single-line field that fills its cell; createControl then replaces its
	 * layout data with one that does not grow vertically.
	 */
	private Text createTextField(Composite parent) 
	{
		Text text = new Text(parent, SWT.SINGLE | SWT.BORDER);
		GridData data = new GridData();
		data.horizontalAlignment = GridData.FILL;
		data.grabExcessHorizontalSpace = true;
		data.grabExcessVerticalSpace = true;
		text.setLayoutData(data);
		return text;
	}

	/* (non Java-doc)
	 * @see org.eclipse.ui.texteditor.spelling.ISpellingPreferenceBlock#createControl(org.eclipse.swt.widgets.Composite)
	 */
	public Control createControl(Composite parent) {
		options = SpellCheckOptions.getInstance();
		langs = options.getSupportedLanguages();
		Composite pageComponent = util.createComposite(parent, 1);
		PlatformUI.getWorkbench().getHelpSystem().setHelp(pageComponent, "com.ibm.etools.spellcheck.misc0095");
		util.createLabel (pageComponent, Messages._UI_Dictionary_used_for_spell_check);

		Composite dictComponent = util.createComposite(pageComponent, 2);
		util.createLabel(dictComponent, Messages._UI_Language);
		langCombo = util.createCombo(dictComponent, SWT.DROP_DOWN | SWT.READ_ONLY);
		for (int i = 0; i < langs.length; i++) {
			langCombo.add(langs[i][1]);
		}
		
		util.createLabel(dictComponent, Messages._UI_User_dictionary);
		userDict = createTextField(dictComponent);
		GridData data = new GridData();
		data.horizontalAlignment = GridData.FILL;
		data.grabExcessHorizontalSpace = true;
		data.verticalAlignment = GridData.CENTER;
		data.grabExcessVerticalSpace = false;
		userDict.setLayoutData(data);
		
		return pageComponent;
	}

	/* (non Java-doc)
	 * @see org.eclipse.ui.texteditor.spelling.ISpellingPreferenceBlock#initialize(org.eclipse.ui.texteditor.spelling.IPreferenceStatusMonitor)
	 */
	public void initialize(IPreferenceStatusMonitor statusMonitor) {
		String lang = options.getLanguage();
		// Finds the stored code by its label; if the label is not among the combo items, the combo
		// keeps its current selection.
		int i = util.findComboItem(langCombo, options.getLanguageLabel(lang));
		if (i != -1)
			langCombo.select(i);
		userDict.setText(options.getUserDictionary());	
	}

	/* (non Java-doc)
	 * @see org.eclipse.ui.texteditor.spelling.ISpellingPreferenceBlock#setEnabled(boolean)
	 */
	public void setEnabled(boolean enabled) {
		// Guards against calls made before createControl or after the widgets are disposed.
		if (langCombo != null && !langCombo.isDisposed())
			langCombo.setEnabled(enabled);
		if (userDict != null && !userDict.isDisposed())
			userDict.setEnabled(enabled);
	}

	/* (non Java-doc)
	 * @see org.eclipse.ui.texteditor.spelling.ISpellingPreferenceBlock#performDefaults()
	 */
	public void performDefaults() {
		String lang = options.getDefaultLanguage();
		int i = util.findComboItem(langCombo, options.getLanguageLabel(lang));
		if (i != -1)
			langCombo.select(i);
		
		userDict.setText(options.getDefaultUserDictionary());
	}

	/* (non Java-doc)
	 * @see org.eclipse.ui.texteditor.spelling.ISpellingPreferenceBlock#performOk()
	 */
	public void performOk() {
		// store runs synchronously on the UI thread, with a busy cursor shown while it runs.
		BusyIndicator.showWhile(userDict.getDisplay(), new Runnable() {
			public void run() {
				store();
			}
		});
	}

	private void store()
	{
		int sel = langCombo.getSelectionIndex();
		// With no selection the language is left unchanged, but the user dictionary text is still
		// saved; a label at combo index 2 maps back to code langs[2][0] through the loop below.
		String lang = sel == -1 ? null : langCombo.getItem(sel);
		if (lang != null) {
			for (int i = 0; i < langs.length; i++) {
				if (lang.equals(langs[i][1])) {
					options.setLanguage(langs[i][0]);
					break;
				}
			}
		}	
		options.setUserDictionary(userDict.getText());
	}
	
	/* (non Java-doc)
	 * @see org.eclipse.ui.texteditor.spelling.ISpellingPreferenceBlock#performRevert()
	 */
	public void performRevert() {
	}

	/**
	 * @return true
	 */
	public boolean canPerformOk() {
		return true;
	}

	/* (non Java-doc)
	 * @see org.eclipse.ui.texteditor.spelling.ISpellingPreferenceBlock#dispose()
	 */
	public void dispose() {
	}
	
}
