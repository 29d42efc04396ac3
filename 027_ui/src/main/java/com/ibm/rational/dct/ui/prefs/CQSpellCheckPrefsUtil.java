package com.ibm.rational.dct.ui.prefs;

import com.ibm.dltj.DLT;
import com.ibm.dltj.DLTException;
import com.ibm.rational.dct.ui.ProblemTrackingUIPlugin;

import java.io.IOException;
import java.net.URL;

import org.eclipse.core.runtime.Platform;
import org.eclipse.jface.preference.IPreferenceStore;

/**
 *  Class defines spell check preference keys and accessors.
 */
public class CQSpellCheckPrefsUtil  {
	
	public final static String ENABLE_SPELL_CHECK = "ENABLE_SPELL_CHECK"; //$NON-NLS-1$
	
	public final static String IGNORE_FILE_NAME = "IGNORE_FILE_NAME"; //$NON-NLS-1$
	
	public final static String IGNORE_EMAIL = "IGNORE_EMAIL"; //$NON-NLS-1$
	
	public final static String IGNORE_DATES = "IGNORE_DATES"; //$NON-NLS-1$
	
	public final static String IGNORE_TIMES = "IGNORE_TIMES"; //$NON-NLS-1$
	
	public final static String IGNORE_NUMBERS = "IGNORE_NUMBERS"; //$NON-NLS-1$
	
	public final static String IGNORE_UPPERCASE = "IGNORE_UPPERCASE"; //$NON-NLS-1$
	
	public final static String IGNORE_CURRENCY = "IGNORE_CURRENCY"; //$NON-NLS-1$
	
	public final static String DICTIONARY_SELECTION = "DICTIONARY_SELECTION"; //$NON-NLS-1$
	
	private static final String EMPTY_STRING = ""; //$NON-NLS-1$
	private static final String DICTIONARY_DIRECTORY = "/dictionaries"; //$NON-NLS-1$
	
	/**
	 * Constructor for CQSpellCheckPrefsUtil.
	 */
	public CQSpellCheckPrefsUtil() {
		super();
	}
	
	/**
	 * Every boolean spell-check preference defaults to false, whatever the key.
	 */
	public static boolean getDefaultBoolean(String preference) {
		
		return false;

	}

	public static boolean getBooleanPreference(String preference) {
		
		boolean result = false;
		IPreferenceStore store = getStore();
		// A key with no stored value reads as false.
		result = store.getBoolean(preference);
		return result;	
		
	}

	public static String getDefaultString(String preference) {
		
		String result = null;
		// The dictionary selection defaults to the first listed language, which is en-US when a
		// dictionary for it is bundled; all other string keys default to "".
		if ( preference.equals(DICTIONARY_SELECTION) ){
			String[] langList = getDictionaryPossibilities();				
			result = (langList != null && langList.length > 0) ? langList[0] : EMPTY_STRING;			
		} else {
			result = EMPTY_STRING;			
		}
		return result;

	}

	public static String getStringPreference(String preference) {
		
		String result = null;
		IPreferenceStore store = getStore();
		// A key with no stored value reads as "".
		result = store.getString(preference);
		return result;
	
		
	}
	
	/**
	 * Lists the languages of the bundled dictionaries, with en-US first.
	 */
	public static String[] getDictionaryPossibilities(){
		// Returns an empty array when the bundle has no dictionaries directory, or if DLT or
		// the URL lookup throws.
		String[] results = null;
		URL localURL = null;
		
		try {			
			URL url = ProblemTrackingUIPlugin.getDefault().getBundle().getEntry(DICTIONARY_DIRECTORY);
			if (url != null){
				// The bundle entry URL is converted to a local file URL so DLT can be given a file
				// system path.
				localURL = Platform.asLocalURL(url);
				DLT.init(localURL.getFile() + "/*"); //$NON-NLS-1$
			
				String[] temp = DLT.getLanguages();
				results = new String[temp.length];
				// When en-US is present, slot 0 is reserved for it, so the other languages fill from
				// index 1 in their original order. For example, [de-DE, en-US, fr-FR] becomes [en-US, de-DE,
				// fr-FR].
				int j=0;
				for (int i = 0; i < temp.length; i++) {
					if(temp[i].startsWith("en-US")){ //$NON-NLS-1$
						j = 1;
					}
				}
				for (int i = 0; i < temp.length; i++) {
					String lang = temp[i];
					if(lang.startsWith("en-US")){ //$NON-NLS-1$
						results[0] = lang;
					} else {
						results[j] = lang;
						j++;
					}

				}
			} else {
				results = new String[0];
			}
		} catch (DLTException e) {
			results = new String[0];
		} catch (IOException e){
			results = new String[0];
		}
		
		return results;
	}
	/**
	 * 
	 * @return The preference store associated with this plug in
	 */
	private static IPreferenceStore getStore() {
		ProblemTrackingUIPlugin defaultPlugin = ProblemTrackingUIPlugin.getDefault();
		return defaultPlugin.getPreferenceStore();
	}


}
