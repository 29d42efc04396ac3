/*
 * Headless application run inside the framework. It prints the dictionary possibilities and
 * default selection as the "key=value" lines CQSpellCheckPrefsUtilTest searches for, then exits.
 */
package com.ibm.rational.dct.ui.prefs;

import java.util.Arrays;

import org.eclipse.equinox.app.IApplication;
import org.eclipse.equinox.app.IApplicationContext;

/** The test's headless application in bundle com.ibm.rational.dct.ui: prints the dictionary languages. */
public class DictionaryPossibilitiesHost implements IApplication {

	public Object start(IApplicationContext context) {
		System.out.println("possibilities=" + Arrays.toString(CQSpellCheckPrefsUtil.getDictionaryPossibilities()));
		System.out.println("default selection=" + CQSpellCheckPrefsUtil.getDefaultString(CQSpellCheckPrefsUtil.DICTIONARY_SELECTION));
		return IApplication.EXIT_OK;
	}

	/**
	 * Nothing to stop, because start returns as soon as it has printed.
	 */
	public void stop() {
	}
}
