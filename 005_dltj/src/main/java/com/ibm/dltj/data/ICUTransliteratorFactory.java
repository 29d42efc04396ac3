package com.ibm.dltj.data;

import com.ibm.dltj.DLTException;
import com.ibm.dltj.Messages;
import com.ibm.icu.text.Transliterator;
import com.ibm.icu.util.ULocale;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

/**
 * Instantiate an ICU Transliterator on a per-language basis.
 * 
 * The transliterator ID chosen for each language is cached.
 * 
 *
 */
public class ICUTransliteratorFactory {
	
	public static String getCopyright() {
		return "\n\n(C) Copyright Example Corp. 2003, 2012.\n\n";
	}
	
	/**
	 * Maps a lowercased locale name to the ID registered for it, or to NULL_RULE_ID once a lookup
	 * has found no rules.
	 */
	private final Map<String, String> transliteratorIDs = new HashMap<String, String>();
	
	/**
	 * Maps each ID recorded in transliteratorIDs to the transliterator this factory built for it.
	 */
	private final Map<String, Transliterator> transliterators = new HashMap<String, Transliterator>();
	
	/**
	 * Keys must be lowercase locale names or "default", since lookups only use lowercased names.
	 * Values are ICU transliterator rule text.
	 */
	private final Properties properties = new Properties();
	
	// resource name of property file that contains transliteraor rules by language
	
	private static final String RESOURCE_NAME = "transliterator.properties";

  // prefix of the IDs for transliterators registered at runtime.
	
	private static final String ID_PREFIX = "dltj_any-";
	
	/**
	 * Sentinel that caches a negative result so later calls return null without searching again.
	 */
	private static final String NULL_RULE_ID = "_NONE_";
	
	private static final String DEFAULT = "default";

	/**
	 * Construct a transliterator by loading rules from the properties file
	 * "transliterator.properties" in this class's package.
	 * 
	 * If the package contains Transliterator Rules in properties files
	 * for the languages supported natively by this JAR file, the load is
	 * performed. An error will not ensue even if the properties
	 * cannot be found.
	 * 
	 * @throws DLTException 
	 */
	public ICUTransliteratorFactory() throws DLTException {
		super();
		
		try {
			// A missing resource yields a null stream, which is ignored and leaves the properties
			// empty.
			InputStream in = this.getClass().getResourceAsStream(RESOURCE_NAME);
			getRulesFromPropertyFile(in);
		} catch (IOException ex) {
			throw new DLTException(Messages.format("exception.io", RESOURCE_NAME));
		}
	}
	
	/**
	 * Constructor specifying the property file. If the file does not
	 * exist, this factory will always return a null Transliterator.
	 * 
	 * @param filename  a String containing the name of the property file.
	 * 
	 * @throws DLTException 
	 */
	public ICUTransliteratorFactory (String filename) throws DLTException {
		
		super();
		
		// Null is rejected, but a file that does not exist is tolerated and leaves no rules.
		if (filename == null) {
			throw new DLTException(Messages.getString("null.parameter"));
		}
		try {
			getRulesFromPropertyFile (filename);
		} catch (IOException ex) {
			throw new DLTException(Messages.format("exception.io", filename));
		}
	}

	/**
	 * Return a Transliterator for a given ULocale.
	 * 
     * <p>The full locale name is searched for, including the
     * country code and the variant code, <i>exactly</i> as specified
     * by <code>locale</code>.  Then the fallback locales are searched 
     * starting from the most-specific locale, and finally the default.  
 	 * 
	 * @param locale	ULocale object
	 * 
	 * @return			the constructed ICU Transliterator or null 
	 * 					if no Transliterator could be constructed.
	 */
	public synchronized Transliterator getTransliterator (ULocale locale) {
		
		// A null or root locale is looked up under the key "default".
		if (locale == null || locale.equals(ULocale.ROOT)) {
			locale = new ULocale(DEFAULT);
		}
		
		String transliteratorID = transliteratorIDs.get( locale.toString().toLowerCase());
		
		if (transliteratorID != null) {
			if (transliteratorID.equals(NULL_RULE_ID)) {
				return null;
			}
			// The transliterator was built from this factory's rules by getRuleBasedTransliterator.
			return transliterators.get(transliteratorID);
		}
		
		return getRuleBasedTransliterator(locale);
	}

	/**
	 * Client-friendly variant of getTransliterator (ULocale);
	 * 
	 * @param lang		the name of the language for transliteration
	 * 
	 * @return 			the constructed ICU Transliterator or null if
	 * 					none exists.
	 * 
	 * @see getTransliterator(ULocale)
	 */
	public synchronized Transliterator getTransliterator (String lang) {
		// A null or empty name selects the default. The monitor is reentrant, so the nested
		// synchronized call does not block.
		ULocale locale = (lang == null || lang.length() == 0) ?
				 			null : 
				 			new ULocale(lang);
		return getTransliterator (locale);
	}
	
	
	/**
	 * Load transliteration rules by reading them from a name/value
	 * set of pairs.
	 * 
	 * @param stream	a stream containing the name/value pairs.
	 * 
	 * @throws IOException
	 */
	private void getRulesFromPropertyFile (InputStream stream) throws IOException {
		
		// A null stream, meaning no resource was found, leaves the properties unchanged.
		if (stream == null) {
			return;
		}
		
		try {
			properties.load (stream);
			stream.close();
		} finally {
			stream.close();
		}
	}
	
	/**
	 * Invoke getRulesFromPropertyFile after creating an InputStream from
	 * the named file. If the named file does not exist, an empty property
	 * set is set.
	 * 
	 * @param filename
	 * 
	 * @throws IOException
	 */
	private void getRulesFromPropertyFile (String filename) throws IOException {
		
		File in = new File(filename); 
			
		// With no file, the properties stay empty and every lookup returns null.
		if (in.exists()) {
			getRulesFromPropertyFile (new FileInputStream(in));
		}
	}

	/**
	 * Generates a Transliterator object for any Unicode data. This factory reads
	 * the loaded properties to find the transliterator rules mapped 
	 * to the specified locale. Failing that, the factory 
	 * searches the default rules or returns a null value.
	 * 
	 * This method does an exact match first, then goes down the 
	 * standard ULocale logical fallback trajectory.
	 * 
	 * @param locale		the locale to find rules for
	 * 
	 * @return			an ICU Transliterator object built from the rules,
	 * 					or null if no rules can be found.
	 */
	private Transliterator getRuleBasedTransliterator (ULocale locale)  {
		
		// nothing to do if no rules were loaded.
		
		if (properties.isEmpty()) {
			// This result is not cached as NULL_RULE_ID, but with no rules loaded the check is
			// immediate anyway.
			return null;
		}
		
		Transliterator transliterator = null;
		
		String lang_name = locale.toString().toLowerCase();
		
		// first, try to find the rules exactly
		
		String rules = properties.getProperty(lang_name);
		
		// An empty rule value is treated the same as an absent key.
		if (rules != null && rules.length() != 0) {
			
			// The ID is the prefix plus the matched name, for example "dltj_any-de".
			transliterator = Transliterator.createFromRules(ID_PREFIX + lang_name, rules, Transliterator.FORWARD);

			if (transliterator != null) {
				// Registration is what lets later calls resolve the cached ID by name instead of
				// rebuilding from rules.
				transliteratorIDs.put(lang_name, ID_PREFIX + lang_name);
				transliterators.put(ID_PREFIX + lang_name, transliterator);
				Transliterator.registerInstance(transliterator);
				
				return transliterator;
			}
		}
		
		// now chain through the fallback scheme
		
		ULocale fallback = locale.getFallback();
		while ((fallback != null) && !fallback.equals(ULocale.ROOT)) {
			
      String local_name = fallback.toString().toLowerCase();
			rules = properties.getProperty(local_name);
			
			if (rules != null && rules.length() != 0) {
				
				transliterator = Transliterator.createFromRules(ID_PREFIX + local_name, rules, Transliterator.FORWARD);

				if (transliterator != null) {
					// The cache key is the requested name, while the ID uses the fallback name.
					// For example, de_ch that falls back to de caches "dltj_any-de".
					transliteratorIDs.put(lang_name, ID_PREFIX + local_name);
					transliterators.put(ID_PREFIX + local_name, transliterator);
					Transliterator.registerInstance(transliterator);
					
					return transliterator;
				}
			}
			fallback = fallback.getFallback();
		}
			
		// finally, try the default value
		
		rules = properties.getProperty(DEFAULT);
		
		if (rules != null && rules.length() != 0) {
			
			transliterator = Transliterator.createFromRules(ID_PREFIX + DEFAULT, rules, Transliterator.FORWARD);

			if (transliterator != null) {
				transliteratorIDs.put(lang_name, ID_PREFIX + DEFAULT);
				transliterators.put(ID_PREFIX + DEFAULT, transliterator);
				Transliterator.registerInstance(transliterator);
				
				return transliterator;
			}
		}
		
		// Cached so a locale with no rules at any level is not searched again.
		transliteratorIDs.put(lang_name, NULL_RULE_ID);
		return null;
	}
}
