package com.ibm.etools.spellcheck.internal;

import java.io.File;
import java.io.IOException;
import java.util.Locale;

import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.preferences.InstanceScope;
import org.eclipse.ui.preferences.ScopedPreferenceStore;
import org.osgi.framework.Bundle;

/**
 * The spell-check settings: the language and the user dictionary, kept in the plug-in's preference
 * store (instance scope of com.ibm.etools.spellcheck, the store the checker listens to) under the keys
 * spellchecklang and addenda_dictionary; and the once-only import of an old user-dictionary file
 * under poe_user_dictionary.
 */
public class SpellCheckOptions {

	static final String PLUGIN_ID = "com.ibm.etools.spellcheck";
	static final String LANGUAGE = "spellchecklang";
	static final String USER_DICTIONARY = "addenda_dictionary";
	static final String POE_USER_DICTIONARY = "poe_user_dictionary";
	static final String DEFAULT_USER_DICTIONARY = "user.dic";

	private static SpellCheckOptions instance;

	private final ScopedPreferenceStore store = new ScopedPreferenceStore(InstanceScope.INSTANCE, PLUGIN_ID);

	public static synchronized SpellCheckOptions getInstance() {
		if (instance == null) instance = new SpellCheckOptions();
		return instance;
	}

	/** Code and label of each language, in the order the preference block lists them. */
	public String[][] getSupportedLanguages() {
		return new String[][] {
			{ "en_AU", Messages._UI_English_Australian_ },
			{ "en_GB", Messages._UI_English_United_Kingdom_ },
			{ "en_US", Messages._UI_English_United_States_ },
			{ "fr_FR", Messages._UI_French_National_ },
			{ "fr_CA", Messages._UI_French_Canadian_ },
			{ "de_DE_1901", Messages._UI_German_National_pre_form_ },
			{ "de_DE", Messages._UI_German_National_reform_ },
			{ "de_DE_DPA", Messages._UI_German_National_DPA_rules_version_of_National_reform_ },
			{ "de_CH", Messages._UI_German_National_Swiss_ },
			{ "it_IT", Messages._UI_Italian },
			{ "pt_PT", Messages._UI_Portuguese_National_ },
			{ "pt_BR", Messages._UI_Portuguese_Brazilian_ },
			{ "es_ES", Messages._UI_Spanish },
		};
	}

	/** The label of a language code, or null when the code is not supported. */
	public String getLanguageLabel(String code) {
		for (String[] lang : getSupportedLanguages()) {
			if (lang[0].equals(code)) return lang[1];
		}
		return null;
	}

	/** The language of the default locale when it is supported, else en_US. */
	public String getDefaultLanguage() {
		String code = Locale.getDefault().toString();
		return getLanguageLabel(code) != null ? code : "en_US";
	}

	public String getDefaultUserDictionary() {
		return DEFAULT_USER_DICTIONARY;
	}

	public String getLanguage() {
		String lang = store.getString(LANGUAGE);
		return lang.length() > 0 ? lang : getDefaultLanguage();
	}

	public String getUserDictionary() {
		String dic = store.getString(USER_DICTIONARY);
		return dic.length() > 0 ? dic : getDefaultUserDictionary();
	}

	public void setLanguage(String lang) {
		store.setValue(LANGUAGE, lang);
		save();
	}

	public void setUserDictionary(String name) {
		store.setValue(USER_DICTIONARY, name);
		save();
	}

	/** The user dictionary file; a relative name lies in the plug-in's state folder. */
	public String getFullUserDictionaryName() {
		return fullName(getUserDictionary());
	}

	/** The old user-dictionary file still to import, or null when there is none. */
	public String getFullPOEUserDictionaryName() {
		String name = store.getString(POE_USER_DICTIONARY);
		return name.length() > 0 ? fullName(name) : null;
	}

	public void deletePOEUserDictionaryPreference() {
		store.setToDefault(POE_USER_DICTIONARY);
		save();
	}

	private String fullName(String name) {
		File file = new File(name);
		Bundle bundle = Platform.getBundle(PLUGIN_ID);
		if (!file.isAbsolute() && bundle != null) {
			file = Platform.getStateLocation(bundle).append(name).toFile();
		}
		return file.getAbsolutePath();
	}

	private void save() {
		try {
			store.save();
		} catch (IOException e) {
			Logger.log(e);
		}
	}
}
