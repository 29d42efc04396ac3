package com.ibm.langware.annotator;

import com.ibm.dltj.DLTException;
import com.ibm.dltj.Dictionary;
import com.ibm.dltj.nondeterm.AdvancedLookupDriver;
import com.ibm.dltj.uima_annotator.lex_analysis.DictionariesCacheManager;
import com.ibm.icu.text.Normalizer;

import java.util.ArrayList;

/**
 * Produces spelling suggestions for a query using spell match and TCR dictionaries.
 */
public class SpellSuggestionsCreator {

    // Access to the multilingual services of the frost engine.
    private AdvancedLookupDriver mAdvancedLookupDriver = null;
    /**
     * The empty default keeps the "ja" checks in getSuggestions from failing before
     * setLanguageResources has run.
     */
    private String mQueryLanguage = "";

    /**
     * Stays null until setLanguageResources runs. While it is null or empty, getSuggestions
     * returns null.
     */
    private Dictionary []mSpellMatchDicts = null;
    
    private Dictionary []mTCRDicts = null;

    /**
     * Constructor.
     */
    public SpellSuggestionsCreator () {
    }
    
    /**
     * Constructor
     * 
     * @param pQueryLanguage ISO language code of the query.
     * @param spellMatchDicts Array of file names for the spell match dictionaries to use. May be null.
     * @param tcrDicts Array of file names for the TCR dictionaries to use. May be null.
     * @throws Exception thrown if the dictionaries cannot be retrieved.
     */
    public SpellSuggestionsCreator (String pQueryLanguage, String[] spellMatchDicts, String[] tcrDicts) throws Exception {
        setLanguageResources(pQueryLanguage, spellMatchDicts, tcrDicts);        
    }

    /**
     * Initializes the dictionaries.
     * Called when we're about to be used
     * 
     * @param pQueryLanguage ISO code (e.g. "en", "de", "ko")
     * @param spellMatchDicts Spell match dictionary file names
     * @param tcrDicts TCR dictionary file names
     * @throws Exception Thrown if initialization failed.
     */
    public synchronized void setLanguageResources (
            String pQueryLanguage,
            String[] spellMatchDicts,
            String[] tcrDicts
        ) throws Exception {

        // Each call replaces the language, both dictionary arrays and the lookup driver together.
        // Because the method is synchronized, this cannot interleave with a running lookup.
        mQueryLanguage = pQueryLanguage;        
                
        // Names that fail to load or resolve to null are skipped, so the arrays may be shorter
        // than the name lists, or empty.
        mSpellMatchDicts = getDictsFromCacheMgr(spellMatchDicts);
        
        mTCRDicts = getDictsFromCacheMgr(tcrDicts);
        
        // create new AdvancedLookupDriver
        mAdvancedLookupDriver = new AdvancedLookupDriver(mSpellMatchDicts);
        
        // configure AdvancedLookupDriver
        mAdvancedLookupDriver.allowExactMatch = false;
        mAdvancedLookupDriver.extraRanking = true;
        mAdvancedLookupDriver.strictMWU = true;
        mAdvancedLookupDriver.doWhiteSpaces = true;
        mAdvancedLookupDriver.whiteSpaceTokenization = true;
        // Only Japanese turns on katakana middle-dot handling.
        if (mQueryLanguage.equalsIgnoreCase("ja")) {
            mAdvancedLookupDriver.doKatakanaMiddleDot = true;
        }

    }

    /**
     * Returns the spell correction suggestions for the whole query. Japanese queries
     * get no suggestions.
     * 
     * @param pQueryString the query to get suggestions for.
     * @param matchOption match option passed to the lookup driver.
     * @return list of spell-corrected suggestions; null if not initialized.
     */
    public Suggestion[] getSuggestions(String pQueryString, int matchOption) {
    	// This check runs before the initialization check, so Japanese always gets an empty array,
    	// even when no dictionaries are loaded.
    	if (mQueryLanguage.equalsIgnoreCase("ja")) {
    		return new Suggestion[0];
    	}
        // Null means the creator cannot look anything up, while an empty array means no
        // suggestions. Callers must tell the two apart.
        if ((mSpellMatchDicts == null) || (mSpellMatchDicts.length == 0) || (mAdvancedLookupDriver == null)) {
            return null;
        }

        // Shortcut.
        if (pQueryString == null || pQueryString.length() == 0) {
            return new Suggestion[0];
        }

        // The whole query becomes one Suggestion covering tokens 0 to 1, however many words it
        // has.
        Suggestion suggestion = getSuggestionsForQuery(pQueryString, matchOption);
        return (suggestion == null ? 
                new Suggestion[0] : 
                new Suggestion[] { suggestion });
    }

    /**
     * Run the query against each dictionary.
     * <p>
     * NOTE: This is a synchronized method.
     * 
     * @param pQueryString Query string to look up.
     * @return A Suggestion covering the query, or null if there are no suggestions.
     */
    private synchronized Suggestion getSuggestionsForQuery(String pQueryString, int matchOption) {

        // Lookups change driver state (obeyRules, setRules), so this method is synchronized to
        // stop concurrent queries from mixing rule settings.
        String[] arSuggestions = getSuggestionsForString(pQueryString, matchOption);
        return arSuggestions.length > 0 ? new Suggestion(arSuggestions,0,1) : null;
    }


    /**
     * Lookup a string in all the supplied dictionaries.
     * 
     * @param pString String to look up
     * @return A list Strings that match the string 
     */
    private String[] getSuggestionsForString(String pString, int matchOption) {

        ArrayList<String> uniqueSuggestions = new ArrayList<String>();
        if ((pString == null) || (pString.equals("")))
            return new String[0];
        
        // With no TCR dictionaries, the driver matches once with rules off. Otherwise each TCR
        // dictionary is set as the rules in turn, and its matches are merged.
        int numDicts = (mTCRDicts == null ? 0 : mTCRDicts.length);
        
        if (numDicts == 0) {
        	try {
        		// configure AdvancedLookupDriver
        		mAdvancedLookupDriver.obeyRules = false;
        		String[] tempSuggestions = mAdvancedLookupDriver.match(pString, 3, matchOption);

        		if (tempSuggestions != null) {
        			for (int i = 0; i < tempSuggestions.length; ++i) {
        				if (mQueryLanguage.equalsIgnoreCase("ja")) {
        					uniqueSuggestions.add(Normalizer.normalize(tempSuggestions[i], Normalizer.NFKC));
        				} else {
        					uniqueSuggestions.add(tempSuggestions[i]);
        				}
        			}
        		}

        	} catch (DLTException dle) {
        		// It's all right if the call fails, the list is still valid.
        	}
        	// On this path results are returned as the driver gives them, with no duplicate
        	// removal.
        	return uniqueSuggestions.toArray(new String[uniqueSuggestions.size()]);
        }
            
        for (int i = 0; i < numDicts; ++i) {
            // A DLTException for one dictionary drops only that dictionary's remaining results.
            // Earlier suggestions stay and the loop continues.
            try {
                // set single dictionary
                mAdvancedLookupDriver.setRules(mTCRDicts[i]);
                
                // dictionary lookup
                String[] tempSuggestions = mAdvancedLookupDriver.match(pString, 3, matchOption);
                
                if (tempSuggestions != null) {
                    for (int j = 0; j < tempSuggestions.length; ++j) {
                    	String suggestion = tempSuggestions[j];
                    	if (mQueryLanguage.equalsIgnoreCase("ja")) {
                    		suggestion = Normalizer.normalize(suggestion, Normalizer.NFKC);
                    	}
                        // Check that we haven't already got the suggestion from
                        // one of the other dictionaries. The first dictionary in
                        // the set is always the "top" one and we usually want 
                        // that one (if there are a number of dictionaries).
                        if (i==0 || uniqueSuggestions.indexOf(suggestion) < 0) {
                            // All results from the first dictionary are kept, duplicates included,
                            // and later dictionaries add only new strings. For example, [a, b]
                            // then [b, c] gives [a, b, c].
                            uniqueSuggestions.add(suggestion);
                        }
                    }
                }
    
            } catch (DLTException dle) {
                // It's all right if the call fails, the list is still valid.
            }
        }
        
        return uniqueSuggestions.toArray(new String[uniqueSuggestions.size()]);
    }


    /**
     * Access the dictionary cache manager for the dictionaries with the given file names.
     *  
     * @return Array of the Dictionary objects that could be retrieved.
     * @throws Exception Thrown if the dictionary cache manager is not available
     */
    private Dictionary [] getDictsFromCacheMgr (String [] dictFilenames) throws Exception {

        DictionariesCacheManager dcm = DictionariesCacheManager.getInstance();
        // A missing cache manager is the only failure that throws. Problems with single files are
        // skipped below.
        if (dcm == null) {
            throw new Exception(Messages.getMessage("SpellSuggestionsCreator.Cannot_retrieve_dictionaries"));
        }

        ArrayList<Dictionary> dicts = new ArrayList<Dictionary>();
        Dictionary dict = null;
        if (dictFilenames != null) {
            for (int i = 0; i < dictFilenames.length; i++) {
                try {
                    dict = dcm.getDictionaryByFilename(dictFilenames[i]);
                } catch (DLTException dltEx) {
                    continue;
                }
                if (null != dict) {
                    dicts.add(dict);
                }
            }
        }
        // Never null. The array is empty when no names are given or none of them load.
        return dicts.toArray(new Dictionary[dicts.size()]);
    }

    /**
     * Suggestions for a range of tokens.
     */
    public class Suggestion {

        /**
         * The array is stored and returned as passed, without copying, so changes to it show
         * through.
         */
        private String[] suggestions;
        private int fromTokenNumber;
        private int toTokenNumber;

        /**
         * The range is half-open: fromTokenNumber 0 with toTokenNumber 1 covers only the first
         * token.
         */
        public Suggestion(String[] suggestions, int fromTokenNumber, int toTokenNumber) {
            this.suggestions = suggestions;
            this.fromTokenNumber = fromTokenNumber;
            this.toTokenNumber = toTokenNumber;
        }

        /**
         * @return The String[] of suggestions for this range.
         */
        public String[] getSuggestions() {
            return suggestions;
        }

        /**
         * Get the zero-based index of the token that starts the range.
         */
        public int getFromTokenNumber() {
            return fromTokenNumber;
        }

        /**
         * Get the zero-based index of the token that ends the range. It is the index of the word after the last word in the range, so 0 to 1 means 
         * the first word in the range, and first to second is the second word in the range.
         * @return The index of the token that ends the range.
         */
        public int getToTokenNumber() {
            return toTokenNumber;
        }
    }

    public static String getCopyright() {
        return "\n\n(C) Copyright Sample Corp. 2003, 2010.\n\n";
    }
                
}
