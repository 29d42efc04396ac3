package com.ibm.dltj.uima_annotator.lex_analysis;

import com.ibm.dltj.CapMatrix;
import com.ibm.dltj.CapMatrix.Entry;
import com.ibm.dltj.DLTException;
import com.ibm.dltj.Dictionary;
import com.ibm.dltj.GlossTypes;
import com.ibm.dltj.uima_annotator.AnalyzerContext;
import com.ibm.dltj.uima_annotator.util.Language;
import com.ibm.langware.annotator.Copyright;
import com.ibm.langware.annotator.Messages;
import com.ibm.langware.annotator.jFrostAEProcessException;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.uima.UimaContext;
import org.apache.uima.analysis_engine.AnalysisEngineProcessException;
import org.apache.uima.util.Level;

/**
 * The dictionary/environment support for a Language Analyzer.
 * Loading and access to the set of dictionaries needed for a language analyzer.
 * <p>
 * One of the supported dictionary types can be requested. The requests return
 * either the active dictionaries for that type, or an empty array - never null (i.e. there is no error state).
 * <p>
 * Dictionary Types: 
 * <dl>
 * <dt>Lexical</dt><dd>Base dictionary types needed to support most other dictionary analysis</dd>
 * <dt>Variant</dt><dd>Support for Variant analysis</dd>
 * <dt>SpellCorrection</dt><dd>Support for Spell Correction</dd>
 * <dt>Synonym</dt><dd>Support for Expansion-by-synonyms (Mapping and Equivalencing)</dd>
 * <dt>MultiWord</dt><dd>Support for multi-word units</dd>
 * <dt>OOV (Out-of-vocabulary)</dt><dd>Support for OOV processing/mining</dd>
 * <dt>LookUp</dt><dd>Look Up Service (look up everything in the lexical dictionaries - but no function entries</dd>
 * </dl>
 */
@Copyright("\n\n(C) Copyright Example Corp. 2006, 2012.\n\n")
public class LanguageDictionaries
{
    // Logger
	private static final String CLASS_NAME = LanguageDictionaries.class.getName();
	
    
    /**
     * Constants for different types of dictionaries (gloss IDs).
     */
    private final static int[]  GLOSS_TYPES_LEXICAL     = new int[] { 
                                                                       GlossTypes.TYPE_FEATURESET,    // PRG
                                                                      -GlossTypes.TYPE_TCR,    // PHR
                                                                      -GlossTypes.TYPE_SYNONYM,	  // LSB
                                                                      -GlossTypes.TYPE_MWUNIT,    // MWE
                                                                      -GlossTypes.TYPE_MORPH_RULE     // OOV
                                                                    }; 
    /**
     * Glosstypes specific to Chinese
     */
    private final static int[]  GLOSS_TYPES_LEXICAL_ZH  = new int[] { 
                                                                       GlossTypes.TYPE_MORPH,     // SEG
                                                                       GlossTypes.TYPE_ZHFREQ,    // KNG
                                                                      -GlossTypes.TYPE_TCR,    // PHR
                                                                      -GlossTypes.TYPE_SYNONYM,    // LSB
                                                                      -GlossTypes.TYPE_MWUNIT,    // MWE
                                                                      -GlossTypes.TYPE_MORPH_RULE     // OOV
                                                                    }; 
    /**
     * The values in these arrays are passed unchanged to getAvailableEntries() as gloss filters.
     */
    private final static int[]  GLOSS_TYPES_VARIANT     = new int[] { 
                                                                       GlossTypes.TYPE_JKOMCOL      // Variant
                                                                    }; 
    private final static int []GLOSS_TYPES_TCR          = new int[] { 
                                                                       GlossTypes.TYPE_TCR     // TCR
                                                                    }; 
    private final static int[]  GLOSS_TYPES_SYNONYM     = new int[] { 
                                                                       GlossTypes.TYPE_SYNONYM,     // LSB
                                                                       GlossTypes.TYPE_SYN       // SYN
                                                                    }; 
    private final static int[]  GLOSS_TYPES_MW          = new int[] { 
                                                                       GlossTypes.TYPE_MWUNIT     // MWE
                                                                    };
    private final static int[]  GLOSS_TYPES_OOV         = new int[] { 
                                                                       GlossTypes.TYPE_MORPH_RULE     // OOV
                                                                    } ;

    /**
     * The constants for implementation specific dictionary types for query by InfoTypes
     */
    public static String DICT_TYPE_LEXICAL              = "LexicalDicts";
    public static String DICT_TYPE_VARIANT              = "VariantDicts";
    public static String DICT_TYPE_TCR                  = "SpellCorrectionDicts";
    public static String DICT_TYPE_SYNONYM              = "SynonymDicts";
    public static String DICT_TYPE_MW                   = "MultiWordDicts";
    public static String DICT_TYPE_OOV                  = "OOVDicts";
    
    /**
     * The lookup dictionary set: the lexical dictionaries without function entries,
     * built on demand by getDictsOfType().
     */
    public static String DICT_TYPE_LOOKUP             = "LookupDicts";
    
    
    // Resources etc from the analyzer context, etc.
    private final AnalyzerContext mContext;
	private final ConfigurationMgr mConfigMgr;
    private final CapMatrix  mCapMatrix;
    private final DictionariesCacheManager mDictsCacheMgr;

    // Base language
	private Language		mLanguage;
	
	// Sub-dictionary tables
    protected Hashtable<String,Object>      mDictsTable = new Hashtable<String,Object>();
	/**
	 * One shared zero-length array is used as the result for every type that has no dictionaries.
	 */
	private static final Dictionary[] mEmptyDictsArray = new Dictionary[0];
	
    // Further references and specifications needed for language support
    public String mBreakRulesSpec = null;
    public String mDecompositionRulesSpec = null;

    // Orders cap matrix entries by the absolute path of their files
    private static EntryComparator entryComparator = new EntryComparator();

    /**
     * Construct the dictionary manager access.
     * The dictionaries themselves are located and loaded by {@link #resetForLanguage(String)}.
     */
	public LanguageDictionaries(final AnalyzerContext context) throws DLTException {
		super();
		
		mContext = context;
		 
        // The context must return a ConfigurationMgr, or the cast fails at construction.
        mConfigMgr          = (ConfigurationMgr)context.getConfigurationManager();
		mCapMatrix          = mConfigMgr.getjFrostCapabilityMatrix();
		// The cache manager comes from getInstance() rather than being created here. It is aligned
		// with this analyzer's capability matrix data spec on the next step.
		mDictsCacheMgr      = DictionariesCacheManager.getInstance();
		       
        // Align the cache manager with the data specification of the capability matrix
        mDictsCacheMgr.updateDataSpec(mCapMatrix.getDataSpec());
	}
	
	/**
	 * Force the setup/loading of the dictionaries for the language.
	 * This will find the active dictionaries and obtain (or create) their DLT Dictionary Reference objects.
	 * Here we create the necessary set of dlt Dictionary references for the identified language.
	 *  
	 * @param language the language tag
	 * 
	 * @throws AnalysisEngineProcessException if some relevant dictionary cannot be activated, etc.
	 */
	public final void resetForLanguage(final String language) throws AnalysisEngineProcessException {
		 
		// Capture the base language and find the body needed / available to support it
        mLanguage = new Language(language);
		// Both rule specs are resolved for the new language before the dictionaries are reloaded,
		// so they follow every reset.
		mBreakRulesSpec = mConfigMgr.getLanguageSpecificFileName(mContext.getUimaContext(), mLanguage, "BreakRulesSpec");
		mDecompositionRulesSpec = mConfigMgr.getLanguageSpecificFileName(mContext.getUimaContext(), mLanguage, "DecompositionRulesSpec");
		
		
        // Look for / locate the dictionaries to configure for this analyzers/language
		// We replace any existing list   
		 
		mDictsTable.clear();
		// load() first fills the table with Entry[] per type, then turns them into Dictionary[].
		// Until it returns, getDictsOfType() cannot be used.
		load();
	}

	/**
	 * @return   the current base language for this Analyzer (used in processing)
	 */
	public Language getLanguage(){
	    return mLanguage;
	}
	
	/**
	 * Find the dictionary objects to use from the table.
	 * 
	 * @param dictType one of the supported DICT_TYPE_
	 * @return     the dictionaries of that type, never null

	 * @see #DICT_TYPE_LEXICAL
	 * @see #DICT_TYPE_VARIANT
	 * @see #DICT_TYPE_OOV
	 * @see #DICT_TYPE_SYNONYM
	 * @see #DICT_TYPE_TCR
	 * @see #DICT_TYPE_MW
	 * 
	 * @see #DICT_TYPE_LOOKUP
	 */
	public final Dictionary[] getDictsOfType(final String dictType) {
	    
	    // Values are cast to Dictionary[], which only holds once loadDicts() has replaced the
	    // Entry[] arrays put there by the find methods.
	    Dictionary[] dicts = (Dictionary[])mDictsTable.get(dictType);
	    if (dicts == null) {
	        if (dictType.equals(DICT_TYPE_LOOKUP)) {
	            // Get all lexical dictionaries and filters out any that have function entries
	            // from the originals.  As written, this will preserve the relative order of dictionaries.
	            final Dictionary[] inputDicts = getDictsOfType(LanguageDictionaries.DICT_TYPE_LEXICAL);
	            // This is a two-pass filter. The temporary array is sized for the case where every
	            // dictionary passes, then trimmed. For example, 5 lexical dictionaries with 2
	            // having function 85 give a lookup set of 3, still in lexical order.
	            final Dictionary[] tempDicts = new Dictionary[inputDicts.length];
	            int lookupSize = 0;
	            
	            for (Dictionary dict : inputDicts) {
	                // Dictionaries having function 85 are left out of the lookup set; all others
	                // pass through unchanged.
	                if (!dict.getSummary().hasFunction(GlossTypes.TYPE_TOKEN_CLASS)) {
	                    tempDicts[lookupSize++] = dict;
	                }
	            }
	            dicts = new Dictionary[lookupSize];
	            for (int i = 0; i < lookupSize; i++) {
	                dicts[i] = tempDicts[i];
	            }
	            
	        } else {
	            // Every type with nothing loaded shares this one zero-length array, so callers can
	            // compare against it but have no slot to write into.
	            dicts = mEmptyDictsArray;
	        }
	        // The result is cached, so the lookup set is built only once per resetForLanguage().
	        // Any unknown type stays mapped to the empty array until the next reset clears the
	        // table.
	        mDictsTable.put(dictType,dicts);
	    }
	    
        return dicts;
		
	}
	
    
    /**
     * Load the dictionary lists by locating them (cf {@link #findByConfig(UimaContext)} and
     * {@link #findByGlossTypes()}) and activating them (see {@link #loadDicts()}).
     * <p>
     * This is called internally as part of {@link #resetForLanguage(String)}
     * 
     * @throws AnalysisEngineProcessException
     */
	private void load() throws AnalysisEngineProcessException {
	    

	    // Find the list of dictionaries to use
	    if (mConfigMgr.mUseExplicitDicts) {
	        // Use the explicit declarations of dictionaries in config 
	        
	        mContext.logMsg(Level.CONFIG,
	                    CLASS_NAME,"load",
	                    Messages.MessageKeys.LanguageDictionaries__Using_Explicit_Dictionaries__CONFIG.name());
	        
	        // Explicit configuration keeps the configured order and does no territory fallback.
	        // Only the gloss-type path sorts and retries without territory.
	        findByConfig(mContext.getUimaContext());
	    } else {
	        // Use everything matching the default gloss types
	        findByGlossTypes();
	    }
	    // Activate them all (or use existing activations)
	    loadDicts();
	}
	
	/**
	 * Used by {@link #load()} to find the list of dictionaries to use.
	 * This uses the explicitly declared dictionaries for the current {@link #mLanguage},
	 * as returned by {@link ConfigurationMgr#getDictsForLang(UimaContext, Language, String)}.
	 * 
	 * @param uimaContext    the UIMA context
	 */
	protected void findByConfig(UimaContext uimaContext) {
		
		      String[]             dictNameArray;
		 
		/* Load dictionaries for each type -- this is a combination of looking up the names (to construct the explicit.
		 * pairing of names or references to the on-disk and in-memory dictionaries) and activating them (that is done
		 * as a second step.
		 */
		dictNameArray = mConfigMgr.getDictsForLang(uimaContext, mLanguage,DICT_TYPE_LEXICAL);
		// Each of the six types is put here, so after this call all of them are keys in the table.
		mDictsTable.put(DICT_TYPE_LEXICAL,
		            getCapMatrixEntries(Messages.getMessage(Messages.MessageKeys.LanguageDictionaries__lexical__CONFIG.name()),dictNameArray)); 
		

		dictNameArray = mConfigMgr.getDictsForLang(uimaContext, mLanguage,DICT_TYPE_VARIANT);
		mDictsTable.put(DICT_TYPE_VARIANT,
		            getCapMatrixEntries(Messages.getMessage(Messages.MessageKeys.LanguageDictionaries__variant__CONFIG.name()),dictNameArray)); 
		
		dictNameArray = mConfigMgr.getDictsForLang(uimaContext, mLanguage,DICT_TYPE_TCR);
		mDictsTable.put(DICT_TYPE_TCR,
		            getCapMatrixEntries(Messages.getMessage(Messages.MessageKeys.LanguageDictionaries__rule__CONFIG.name()),dictNameArray)); 
		
		dictNameArray = mConfigMgr.getDictsForLang(uimaContext, mLanguage,DICT_TYPE_SYNONYM);
		mDictsTable.put(DICT_TYPE_SYNONYM,
		            getCapMatrixEntries(Messages.getMessage(Messages.MessageKeys.LanguageDictionaries__synonym__CONFIG.name()),dictNameArray)); 
		
		dictNameArray = mConfigMgr.getDictsForLang(uimaContext, mLanguage,DICT_TYPE_MW);
		mDictsTable.put(DICT_TYPE_MW,
		            getCapMatrixEntries(Messages.getMessage(Messages.MessageKeys.LanguageDictionaries__mwu__CONFIG.name()),dictNameArray)); 
		
		dictNameArray = mConfigMgr.getDictsForLang(uimaContext, mLanguage,DICT_TYPE_OOV);
		mDictsTable.put(DICT_TYPE_OOV,
		            getCapMatrixEntries(Messages.getMessage(Messages.MessageKeys.LanguageDictionaries__oov__CONFIG.name()),dictNameArray)); 
		
	}
	
	/**
	 * Alternative method for finding dictionaries to load.
	 * Load the dictionary using the default gloss types requested above
	 */
	protected void findByGlossTypes() throws AnalysisEngineProcessException {
		
		      Entry[]            dictArray;
		
		/* Load dictionaries for each type -- this is a combination of looking up the names (to construct the explicit.
		 * pairing of names or references to the on-disk and in-memory dictionaries) and activating them (that is done
		 * as a second step.
		 */
		
		if (mLanguage.getLanguageWithNoTerritory().equals("zh")) {
		    // Chinese is recognised by the language without territory, so every "zh" tag with any
		    // territory uses this gloss set.
		    dictArray = getCapMatrixEntries(Messages.getMessage(Messages.MessageKeys.LanguageDictionaries__lexical__CONFIG.name()),GLOSS_TYPES_LEXICAL_ZH);
		    
		} else {
		    dictArray = getCapMatrixEntries(Messages.getMessage(Messages.MessageKeys.LanguageDictionaries__lexical__CONFIG.name()),GLOSS_TYPES_LEXICAL);
		}
		
		// Each of the six types is stored, so every one has a key after this call, possibly with
		// an empty array.
		mDictsTable.put(DICT_TYPE_LEXICAL,dictArray); 
		

		dictArray =   getCapMatrixEntries(Messages.getMessage(Messages.MessageKeys.LanguageDictionaries__variant__CONFIG.name()),GLOSS_TYPES_VARIANT);
		mDictsTable.put(DICT_TYPE_VARIANT,dictArray); 
		
		dictArray =  getCapMatrixEntries(Messages.getMessage(Messages.MessageKeys.LanguageDictionaries__rule__CONFIG.name()),GLOSS_TYPES_TCR);
		mDictsTable.put(DICT_TYPE_TCR,dictArray); 
		
		dictArray =  getCapMatrixEntries(Messages.getMessage(Messages.MessageKeys.LanguageDictionaries__synonym__CONFIG.name()),GLOSS_TYPES_SYNONYM);
		mDictsTable.put(DICT_TYPE_SYNONYM,dictArray); 
		
		dictArray = getCapMatrixEntries(Messages.getMessage(Messages.MessageKeys.LanguageDictionaries__mwu__CONFIG.name()),GLOSS_TYPES_MW);
		mDictsTable.put(DICT_TYPE_MW,dictArray); 
		
		dictArray = getCapMatrixEntries(Messages.getMessage(Messages.MessageKeys.LanguageDictionaries__oov__CONFIG.name()),GLOSS_TYPES_OOV);
		mDictsTable.put(DICT_TYPE_OOV,dictArray); 		
	}
	
	/**
	 * Get a set of entries in the capability matrix.
	 * This will use the {@link ConfigurationMgr#resolveDictionaryEntries(AnalyzerContext, String[])} to obtain the individual
	 * entries.  It will search for each explicitly by filename or filespec.
	 * 
	 * @param type      the informational type used in trace messages
	 * @param names     the explicit list of dictionary names to get
	 * @return          the Entries for the given spec
	 * 
	 * @see	ConfigurationMgr#resolveDictionaryEntries(AnalyzerContext, String[])
	 */
	protected final Entry[] getCapMatrixEntries(final String            type,
								        String[]          names) {
		
		

	    // The trace messages are built only when tracing is on.
	    if (mContext.isTraceEnabled()) {
	        mContext.logMsg(Level.CONFIG,
	                    CLASS_NAME,"getCapMatrixEntries",
	                    Messages.MessageKeys.LanguageDictionaries__Finding_Frost_X_dictionaries__CONFIG.name(),
	                    type);
	    }
	    
		// The configured names are replaced by their resolved forms before any lookup.
		names     = mConfigMgr.resolveDictionaryEntries(mContext,names);
				
		// The capacity fits the case where every name resolves.
		final List<Entry>  entries = new ArrayList<Entry>(names.length);
		Entry       entry;
		File        dictFile;
		
		for (final String name : names) {
		    try {
	            dictFile = new File(name);
		        // An existing file is looked up by file. Any other name, including a path that
		        // does not exist, is treated as a logical dictionary name.
		        if (dictFile.isFile()) {
		            // Find the cap matrix entries for the dictionary directly refernced by the file
		            entry = mCapMatrix.getEntryByFile(dictFile);
		        } else {
	                // Find the cap matrix entries for the dictionary directly refernced by the filename -- this assumes that
	                // the reference as a logical dictionary and will translate using the cap matrix/produce/locale/etc.
	                entry = mCapMatrix.getEntryByFilename(name);
		        }
		    } catch (DLTException re) {
                // A dictionary that cannot be resolved is logged and skipped, so the result can be
                // shorter than the name list while keeping its order.
                mContext.logErrorMsg(Level.SEVERE,
                        CLASS_NAME,"getCapMatrixEntries",
                        Messages.MessageKeys.LanguageDictionaries__Invalid_dictionary__SEVERE.name(),
                        re);
                continue;		        
		    }
         
            // Names with no matching entry are dropped silently.
            if (entry != null) {
                entries.add(entry);
            }
		}
		
		// Convert to an array and return
		Entry[] capMatrixEntries = entries.toArray(new Entry[entries.size()]);
		
		// The found entries are listed only under trace.
		if (mContext.isTraceEnabled()) {
		    logAvailableEntries(type, capMatrixEntries);
		}
		
		return capMatrixEntries;
				
	}	

	
	/**
	 * Used by {@link #findByGlossTypes()} to find the list of dictionaries to use.
	 * <p> 
	 * Find/Get the list of dictionaries that match the gloss types specified 
	 * for this level, and filtered by the current base language. If nothing matches the full
	 * language tag, the language without territory information is tried.
	 * <p>
	 * The entries are sorted by the absolute path of their files, so the order is
	 * predictable between runs.
	 * 
	 * @param type          the tag-value used to generate trace and log messages
	 * @param glossTypes    the gloss-types to filter {@link CapMatrix#getAvailableEntries(String, int[])}
	 * @return the set of entries for the matching dictionaries.
	 * 
	 * @see CapMatrix#getAvailableEntries(String, int[])
	 */
	protected final Entry[] getCapMatrixEntries(final String            type,
									        final int[]             glossTypes) 
								throws AnalysisEngineProcessException {
		

        if (mContext.isTraceEnabled()) {
            mContext.logMsg(Level.CONFIG,
                        CLASS_NAME,"getCapMatrixEntries",
                        Messages.MessageKeys.LanguageDictionaries__Finding_Frost_X_dictionaries__CONFIG.name(),
                        type);
        }		
				
		try {
			Entry[]   entries                  = null;
		
			// Find the matching entries 
			entries = mCapMatrix.getAvailableEntries(mLanguage.getLanguageFullName() + "*",glossTypes);
            // The broader search runs only when the full tag found nothing and the tag carries
            // territory information. Otherwise an empty result stays empty.
            if (  (entries.length == 0)
			    &&(mLanguage.hasTerritoryInformation())) {
                // Check if there are any dictionaries that match this tag without country/region information
                entries = mCapMatrix.getAvailableEntries(mLanguage.getLanguageWithNoTerritory()  + "-*",glossTypes);
			}

			// A null result from the capability matrix becomes an empty array, keeping the
			// never-null rule of getDictsOfType().
			if (entries != null) {
				// Sort them
				Arrays.sort(entries,entryComparator);

                if (mContext.isTraceEnabled()) {
                    logAvailableEntries(type, entries);
                }

				return entries;
			} else {
                return new Entry[0];
			}
		} catch (DLTException re) {
			// Any capability matrix failure here aborts loading, unlike the name-based lookup,
			// which logs and skips.
			throw new jFrostAEProcessException("com.ibm.langware.annotator.messages",Messages.MessageKeys.FROST_EXCEPTION_ENCOUNTERED__SEVERE.name(),new Object[0],re);
		}
		
	}	

	/**
	 * Activate the dictionaries for the entries found in the table.
	 * 
     * The actual dictionary opening / activation is done by the Dictionary Cache Manager;
     * each table value (an array of entries) is replaced by the matching dictionaries.
	 * 
	 * @throws AnalysisEngineProcessException    if the dictionaries cannot be activated
	 * 
	 * @see DictionariesCacheManager
	 */
	private synchronized void loadDicts() throws AnalysisEngineProcessException {
		 
		try {
            // Hashtable gives no defined order, so the order in which dictionary types are
            // activated is unspecified.
            Iterator<Map.Entry<String,Object>> iter = mDictsTable.entrySet().iterator();

            while (iter.hasNext()) {
                Map.Entry<String,Object> mapEntry = iter.next();
                
                mContext.logMsg(Level.CONFIG,
                            CLASS_NAME,"loadDicts",
                            Messages.MessageKeys.LanguageDictionaries__Loading_Frost_X_dictionaries__CONFIG.name(),  
                            mapEntry.getKey());
                // setValue swaps each Entry[] for the activated Dictionary[] in place. This is not
                // a structural change, so the iterator stays valid.
                mapEntry.setValue(mDictsCacheMgr.getDictionaries((Entry[])mapEntry.getValue()));
            }
		 
 
		} catch (DLTException re) {
			throw new jFrostAEProcessException("com.ibm.langware.annotator.messages",
			                                   Messages.MessageKeys.LanguageDictionaries__could_not_activate_required_dictionaries__SEVERE.name(),
			                                   new Object[0],re);
		} 
	}

	/**
	 * Utility to report information about the Entry's discovered in the list of dictionaries
	 * to use for a given type.
	 * 
	 * @param type
	 * @param availableEntries
	 * 
	 * @see #getCapMatrixEntries(String, String[])
	 * @see #getCapMatrixEntries(String, int[])
	 * 
	 */
	private void logAvailableEntries(final String type, final Entry[] availableEntries) {
		
		for (final Entry entry : availableEntries) {
		    mContext.logMsg(Level.CONFIG,
                       CLASS_NAME,"logAvailableEntries",
                       Messages.MessageKeys.LanguageDictionaries__Using_Frost_X_dictionary__CONFIG.name(), type, entry);
		}
	}
	
	/**
	 * Internal class used in the default sorting (and overall presentation) of the available Entries in the CapMatrix.
	 * <p>
	 * Entries are compared by the absolute path of their files, which gives a predictable order.
	 */
	static final class EntryComparator implements Comparator<Entry> {
		
		@Override
		public int compare(final Entry entry1, final Entry entry2){
			// An entry compared with itself returns 0 without touching its file. Distinct entries
			// for the same path also compare as 0.
			if (entry1 == entry2) {
				return 0;
			} 
			
			// Entries must have a file. Paths are compared as plain strings, so the order is
			// case-sensitive: "/d/B.dic" sorts before "/d/a.dic".
			return entry1.getFile().getAbsolutePath().compareTo(entry2.getFile().getAbsolutePath());
		}
	}
}
