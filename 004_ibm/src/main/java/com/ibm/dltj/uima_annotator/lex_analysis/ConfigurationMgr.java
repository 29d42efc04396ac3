package com.ibm.dltj.uima_annotator.lex_analysis;

import com.ibm.dltj.uima_annotator.AnalyzerContext;
import com.ibm.dltj.uima_annotator.implBase.ConfigMgr_ImplBase;
import com.ibm.dltj.uima_annotator.lex_analysis.config.MWBoundary;
import com.ibm.dltj.uima_annotator.lex_analysis.config.ProcessLanguageWithNoDictionaries;
import com.ibm.dltj.uima_annotator.util.Language;
import com.ibm.langware.annotator.Copyright;
import com.ibm.langware.annotator.Messages;

import java.io.File;
import java.io.FileFilter;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.apache.uima.UimaContext;
import org.apache.uima.impl.UimaContext_ImplBase;
import org.apache.uima.resource.ResourceInitializationException;
import org.apache.uima.util.Level;

/**
 * Manages configuration values and methods for the lexical analysis annotator.
 */
@Copyright("\n\n(C) Copyright Example Vendor 2006, 2012.\n\n") public class ConfigurationMgr extends ConfigMgr_ImplBase {

  public static final String CLASS_NAME = ConfigurationMgr.class.getName();

  /**
   * Default for the deprecated mDictsCacheSize, which is still read from DictionaryCacheSize.
   */
  private static final int DEFAULT_DICTS_CACHE_SIZE = 5;

  /** lexical analysis annotator (ConfigMgr only) */
  protected boolean mUseExplicitDicts = false;
  protected String[] mPreloadLanguageArray;
  protected String mDefaultLanguage = null;


  @Deprecated
  protected int mDictsCacheSize = DEFAULT_DICTS_CACHE_SIZE;

  /** How languages without any configured dictionaries are handled. */
  protected ProcessLanguageWithNoDictionaries mProcessLanguagesWithNoDictionaries = ProcessLanguageWithNoDictionaries.SKIP;

  /** matching/longest match control (ConfigMgr only) */
  public boolean mUseFirstMatchPolicy = false;
  public boolean mUseStrictCaseMode = true;

  /** token creation control (ConfigMgr only) */
  protected boolean mAdjustToSpecialTokenTypes = true;
  protected boolean mAnnotateMWConstituentTokens = true;
  protected MWBoundary mMWBoundary = MWBoundary.SENTENCE;
  protected boolean mUseRelativeTokenAndSentenceNumbers = false;
  protected boolean mIgnorePunctuationTokens = false; // controls if we create new non-SENTENCE annotations for spans which only contain punctuation.
  @Deprecated 
  public boolean mAggressiveSentenceBreaks = false; // only used if no SentenceAnnotations are present (we usually want to use SE's SentenceAnnotations!!!)

  /** full compound control (ConfigMgr only) */
  public boolean mCrossDictionaryDecomposition = true;
  public boolean mBOFAOnlyDecomposition = false;
  public boolean mCreateCompoundPartsInsteadOfToken = true;  // if true compound breakdown is stored like additional tokens, else like feature values in compound tokens
  public boolean mReturnOnlyFirstLevelOfCompoundBreakdown = true;
  public boolean mCreateDecompStructure = false;
  @Deprecated 
  public boolean mBreakOnHyphens = true;
  public boolean mFilterDecompositions = true;
  public boolean mStandaloneDecomposition = false;



  /** LinguisticsAnnotation: variants and normalizations */
  public boolean mDoLookupVariant = false;

  public boolean mDoRuleBasedNormalization4All = false;

  public boolean mDoRuleBasedNormalization4Katakana = false;

  public boolean mJaDeepWordBreak = false;  // create multiple requests for all possible matches ending at subsequent positions
  protected boolean mJaDecomposition = false;

  public String mGlossComparatorClassname;

  /** Lemma Heuristics */
  protected int mLemmaPoolingThreshold = 10000;

  /** LinguisticsAnnotations */
  public boolean mCreateGenericAnnotations = true;
  public boolean mCheckGenericTypes = false;



  /*
   * See if configuration values change when a decomposition has been computed
   * or luv or nor lookup has been executed. 
   * NOTE: lemmatization values do not change, so no need to reset there.
   **/
  boolean mReturnOnlyFirstLevelOfCompoundBreakdown_ConfigVal;
  boolean mCreateDecompStructure_ConfigVal;
  boolean mDoLookupVariant_ConfigVal;
  boolean mDoRuleBasedNormalization4All_ConfigVal;
  boolean mDoRuleBasedNormalization4Katakana_ConfigVal;  

  /** annotation processing control */
  public boolean mLemmatizationEnabled = false;
  public boolean mDecompositionEnabled = false;

  public ConfigurationMgr(UimaContext ctx) {
    super(ctx);
  }

  @Override
  public void readConfigValues() throws ResourceInitializationException {
    super.readConfigValues();
    
    // Each read passes the field's current value as the fallback, so the initializers above act as
    // defaults when a parameter is not set.
    mUseExplicitDicts = secureGetConfigParameterValue(mUimaContext, "UseExplicitDicts", mUseExplicitDicts);

    {
      // Accepts a Boolean or a String. A String must name a ProcessLanguageWithNoDictionaries
      // constant in any letter case, so "tokenize" becomes TOKENIZE. An unknown name, or any other
      // value type, keeps the SKIP default.
      Object obj = mUimaContext.getConfigParameterValue("ProcessLanguagesWithNoDictionaries");
      if(obj != null) {
        if(obj instanceof Boolean) {
          // boolean form: true means tokenize, false means error
          mProcessLanguagesWithNoDictionaries =  
            ((Boolean)obj).booleanValue() ? ProcessLanguageWithNoDictionaries.TOKENIZE : ProcessLanguageWithNoDictionaries.ERROR;
        }else{
          try {
            String s = (String) obj;
            mProcessLanguagesWithNoDictionaries =  
              ProcessLanguageWithNoDictionaries.valueOf(s.toUpperCase());
          }catch(ClassCastException exc) { 
            // ignore. obj != String
          }catch(IllegalArgumentException exc) {
            // ignore: keep the default
          }
        }
      }
    }
    try {
      // Must be a String array. A single String, like any other type, becomes null, the same as
      // leaving the parameter unset.
      mPreloadLanguageArray = (String[]) mUimaContext.getConfigParameterValue("PreloadLanguages");	
    }catch(ClassCastException e) {
      mPreloadLanguageArray = null;
    }
    mDefaultLanguage = secureGetConfigParameterValue(mUimaContext, "DefaultLanguage", mDefaultLanguage);
    mDictsCacheSize = secureGetConfigParameterValue(mUimaContext, "DictionaryCacheSize", mDictsCacheSize);

    mUseFirstMatchPolicy = secureGetConfigParameterValue(mUimaContext, "UseFirstMatchPolicy", mUseFirstMatchPolicy);
    mUseStrictCaseMode = secureGetConfigParameterValue(mUimaContext, "UseStrictCaseMode", mUseStrictCaseMode);

    mAdjustToSpecialTokenTypes = secureGetConfigParameterValue(mUimaContext, "AdjustToSpecialTokenTypes", mAdjustToSpecialTokenTypes);

    mFilterDecompositions = secureGetConfigParameterValue(mUimaContext, "FilterDecomposedGlosses", mFilterDecompositions);

    mAnnotateMWConstituentTokens = secureGetConfigParameterValue(mUimaContext, "AnnotateMWConstituentTokens", mAnnotateMWConstituentTokens);
    {
      // The empty default stands for an unset value. A name that matches no MWBoundary constant
      // keeps the SENTENCE default.
      String sval = secureGetConfigParameterValue(mUimaContext, "MWBoundary", ""); 
      if(sval != null && sval.length() > 0) {
        try {
          mMWBoundary = MWBoundary.valueOf(sval.toUpperCase());
        }catch(IllegalArgumentException exc) {
        };
      }
    }
    mUseRelativeTokenAndSentenceNumbers = secureGetConfigParameterValue(mUimaContext, "UseRelativeTokenAndSentenceNumbers", mUseRelativeTokenAndSentenceNumbers);


    mIgnorePunctuationTokens = secureGetConfigParameterValue(mUimaContext, "IgnorePunctuationTokens", mIgnorePunctuationTokens);	
    mAggressiveSentenceBreaks = secureGetConfigParameterValue(mUimaContext, "AggressiveSentenceBreaks", mAggressiveSentenceBreaks);
    mCreateCompoundPartsInsteadOfToken = secureGetConfigParameterValue(mUimaContext, "CreateCompoundPartsInsteadOfToken", mCreateCompoundPartsInsteadOfToken);
    mReturnOnlyFirstLevelOfCompoundBreakdown = secureGetConfigParameterValue(mUimaContext, "ReturnOnlyFirstLevelOfCompoundBreakdown", mReturnOnlyFirstLevelOfCompoundBreakdown);
    mCreateDecompStructure = secureGetConfigParameterValue(mUimaContext, "CreateDecompStructure", mCreateDecompStructure);
    // The decomposition structure is kept only when compound parts are stored as feature values
    // and the full breakdown is requested. With the defaults (both true), it ends up false even
    // when CreateDecompStructure is set.
    mCreateDecompStructure = mCreateDecompStructure && !mCreateCompoundPartsInsteadOfToken && !mReturnOnlyFirstLevelOfCompoundBreakdown;

    mCrossDictionaryDecomposition = secureGetConfigParameterValue(mUimaContext, "CrossDictionaryDecomposition", mCrossDictionaryDecomposition);
    mBOFAOnlyDecomposition = secureGetConfigParameterValue(mUimaContext, "BOFAOnlyDecomposition", mBOFAOnlyDecomposition);
    mStandaloneDecomposition = secureGetConfigParameterValue(mUimaContext, "StandaloneDecomposition", mStandaloneDecomposition);
    mBreakOnHyphens = secureGetConfigParameterValue(mUimaContext, "BreakOnHyphens", mBreakOnHyphens);

    mDoLookupVariant = secureGetConfigParameterValue(mUimaContext, "DoLookupVariant", mDoLookupVariant);
    mDoRuleBasedNormalization4All = secureGetConfigParameterValue(mUimaContext, "DoRuleBasedNormalization4All", mDoRuleBasedNormalization4All);
    mDoRuleBasedNormalization4Katakana = secureGetConfigParameterValue(mUimaContext, "DoRuleBasedNormalization4Katakana", mDoRuleBasedNormalization4Katakana);

    mJaDeepWordBreak = secureGetConfigParameterValue(mUimaContext, "JapaneseDeepWordBreak", mJaDeepWordBreak);
    mJaDecomposition = secureGetConfigParameterValue(mUimaContext, "JapaneseDecomposition", mJaDecomposition);

    mGlossComparatorClassname = secureGetConfigParameterValue(mUimaContext, "GlossComparatorClassname", mGlossComparatorClassname);

    mLemmaPoolingThreshold = secureGetConfigParameterValue(mUimaContext, "LemmaPoolingThreshold", mLemmaPoolingThreshold);

    mCreateGenericAnnotations = secureGetConfigParameterValue(mUimaContext, "CreateGenericAnnotations", mCreateGenericAnnotations);
    mCheckGenericTypes = secureGetConfigParameterValue(mUimaContext, "CheckGenericTypes", mCheckGenericTypes);

    // preserve values for potential modifications after initialization
    mReturnOnlyFirstLevelOfCompoundBreakdown_ConfigVal = mReturnOnlyFirstLevelOfCompoundBreakdown;
    // This saves the derived CreateDecompStructure value rather than the raw parameter, so
    // restoring it keeps the constraint applied above.
    mCreateDecompStructure_ConfigVal = mCreateDecompStructure;
    mDoLookupVariant_ConfigVal = mDoLookupVariant;
    mDoRuleBasedNormalization4All_ConfigVal = mDoRuleBasedNormalization4All;
    mDoRuleBasedNormalization4Katakana_ConfigVal = mDoRuleBasedNormalization4Katakana;
  }

  /**
   * utility method to retrieve a file name for a parameter corresponding to the given language.  
   * <br/>
   * The file name is resolved relative to the data directory.  If it can be resolved,
   * the resolved path name is returned, else the configured name is returned.
   * 
   * @param ctx UimaContext from which the parameter value is extracted
   * @param lang Language specifying the group (or missing group) from which the parameter value is taken
   * @param paramName the name (lang&#160;==&#160;... group) of the desired parameter
   * @return the resolved path name for the parameter, the configured name if it cannot be resolved, or null if none is configured.
   */
  public String getLanguageSpecificFileName(UimaContext ctx, Language lang, String paramName) {
    // Groups are tried in this order: the full language name, then the base language only when
    // territory information is present, then "default".
    String fileName = null;
    // A non-String value throws ClassCastException. That ends the search at that group, so later
    // groups are not tried and the result stays null.
    try {
      fileName = (String) ctx.getConfigParameterValue(lang.getLanguageFullName(), paramName);
      if(fileName == null && lang.hasTerritoryInformation()) {
        fileName = (String) ctx.getConfigParameterValue(lang.getLanguageWithNoTerritory(), paramName);
      }
      if(fileName == null) {
        fileName = (String) ctx.getConfigParameterValue("default", paramName);
      }
    }catch (ClassCastException e) {
      // ignore
    }
    // A null or empty name is returned unchanged, with no resolution attempted.
    if(fileName == null || fileName.length() == 0) {
      return fileName;
    }
    String lookupName = fileName;
    if (mFrostDataSubdir != null && mFrostDataSubdir.length() > 0) {
      // only the first entry of the data subdirectory path is used
      StringBuilder toks = new StringBuilder(mFrostDataSubdir);
      // mFrostDataSubdir may hold a path list, and only the part before the first path separator
      // is used. For example, "a:b" on a system whose separator is ':' gives "a/" followed by the
      // file name.
      int firstOwFPathChar = mFrostDataSubdir.indexOf(File.pathSeparatorChar);
      if (firstOwFPathChar != -1) { 
        toks.delete(firstOwFPathChar, toks.length());
      }
      toks.append(File.separatorChar);
      toks.append(fileName);
      lookupName = toks.toString();
    }
    try {
      // Resolution goes through the annotator's own context, not ctx, and requires it to be a
      // UimaContext_ImplBase. A null URL, an empty path or MalformedURLException leaves the
      // configured name as the result.
      URL resolvedURL = ((UimaContext_ImplBase)mUimaContext).getResourceManager().resolveRelativePath(lookupName);
      if(resolvedURL != null) {
        File aFilename = new File(resolvedURL.getFile()); 
        String resolvedPath = aFilename.getPath();
        if(resolvedPath != null && resolvedPath.length() != 0) {
          fileName = resolvedPath;
        }
      }else{
        // just use unresolved fileName
      }
    }catch (MalformedURLException exc) {
      // just use unresolved fileName
    }	
    return fileName;
  }

  /**
   * Retrieve the array of dictionary names for the given group matching the given language.  A group value matching 
   * the language's full name is preferred; if there is none, a group value matching just the base language (no 
   * territory information) is used.  The values of the group "default" are always appended after these.
   * 
   * @param ctx UimaContext from which the parameter value(s) are extracted
   * @param lang Language specifying the group (or missing group) from which the parameter value(s) are taken
   * @param paramName the name (lang&#160;==&#160;... group) of the desired parameter
   * @return the list of dictionaries available for the language.
   */
  public String[] getDictsForLang(UimaContext ctx, Language lang, String paramName) {
    // The base-language group is consulted only when the full name yields no array. Its entries
    // come first, then those of "default"; callers rely on this order, and duplicates are kept. A
    // group holding a single String instead of an array is skipped. When nothing matches, the
    // result is an empty array, never null.
    ArrayList<Object> dictionaryLocationList = new ArrayList<Object>();
    String[] dictionaryLocations = null;
    String[] dictionaryResolvedLocations = null;
    try {
      dictionaryLocations = (String[]) ctx.getConfigParameterValue(lang.getLanguageFullName(), paramName);
    }catch(ClassCastException exc) {
      // nothing here: points to a single String, so ignore
    }
    if(dictionaryLocations == null && lang.hasTerritoryInformation()) {
      try {
        dictionaryLocations = (String[]) ctx.getConfigParameterValue(lang.getLanguageWithNoTerritory(), paramName);
      }catch(ClassCastException exc) {
        // nothing here: points to a single String, so ignore
      }
    }		
    if(dictionaryLocations != null) {
      for(String dictname : dictionaryLocations) { // add all language specific dicts first (order of input has meaning!)
        dictionaryLocationList.add(dictname);
      }	
    }
    try {
      dictionaryResolvedLocations = (String[]) ctx.getConfigParameterValue("default", paramName);
    }catch (ClassCastException e) {
      // nothing here: points to a single String, so ignore
    }
    if(dictionaryResolvedLocations != null) {	
      for(String dictname : dictionaryResolvedLocations) { // add default dicts last (order of input has meaning!)
        dictionaryLocationList.add(dictname);
      }	
    }
    return dictionaryLocationList.toArray(new String[dictionaryLocationList.size()]);
  }

  /**
   * Resolves all of the dictionary entries specified in a configuration
   * parameter array.  Each dictionary entry may identify: 
   * <ul>
   * <li>A (path) name to a file, exactly as named</li>
   * <li>A directory, which is treated as a list of dictionary files</li>
   * <li>A name to an entry mapped  by the frost specification</li>
   * </ul>  
   * <p>
   * As the mapping from those sources to filename(s) potentially allows for
   * multiple elements to be mapped from a single dictionary entry, the result
   * may (and typically does) have more elements than the input entries array.
   * </p><p>
   * <b>Note:</b> If an input entry does not map to an absolute file name or to
   * a directory of dictionaries - for example, the name of a virtual dictionary
   * or a file in the frosted data area - the result will contain that value as given.
   * </p>
   * 
   * @param ctx AnalyzerContext for the annotator
   * @param dictEntries String[] array of the names specified in a configuration
   * @return resolved list of dictionaries.
   */
  public String[] resolveDictionaryEntries(AnalyzerContext ctx, String[] dictEntries) {
    // Entries are resolved in input order. An absolute file is added as is, and an absolute
    // directory adds its .dic files. Otherwise the frost data spec directories are searched, and
    // the first one containing a non-empty matching directory contributes its .dic files. Anything
    // else, including a plain file found in the data area, is added unchanged.
    List<String> result = new ArrayList<String>();

    FileFilter filter = new FileFilter() {
      @Override
      public boolean accept(File file) {
        // Only regular files whose names end in .dic, in any letter case, are taken, and only from
        // the top level. listFiles gives no ordering guarantee, so files from one directory arrive
        // in unspecified order.
        return (file.isFile() && file.getName().toLowerCase().endsWith(".dic"));
      }
    };

    // Track dictEntries - cross matching loses sight of which dictEntry the files came from.
    for (String aDictEntry : dictEntries) {
      // Look for the item as an absolute name
      File dictFile = new File(aDictEntry);

      if (dictFile.isAbsolute()) {
        // Path names are easy - just check if it names a file.
        if (dictFile.isFile()) {
          result.add(dictFile.getAbsolutePath());
          // dictionary individually resolved - no reason to look for a frost spec
          continue;
        }

        // If it isn't a file, maybe it is a directory full of dictionaries.
        if (dictFile.isDirectory()) {
          // Add all of the files in the name directory.
          File files[] = dictFile.listFiles(filter);

          // An empty or unreadable directory only logs a warning, and only when tracing is on. The
          // entry then falls through to the frost search.
          if (files == null || files.length == 0) {
            if (ctx.isTraceEnabled()) {
              ctx.logMsg(Level.WARNING, CLASS_NAME, "resolveDictionaryEntries",
                  Messages.MessageKeys.ConfigurationMgr__empty_directory__WARNING.name(), dictFile.getAbsolutePath());
            }
          } else {
            for (File f : files) {
              result.add(f.getAbsolutePath());
            }
            // dictionaries directory resolved - no reason to look for a frost spec
            continue;
          }
        }
      }

      // Look for the item in the frosted data area.

      boolean isFrosted = false;
      // Spec directories are tried in order and the first match stops the search, so an earlier
      // directory shadows a later one that holds the same name.
      for (String t : mFrostDataSpecEntries) {
        File fd = new File(t);
        if (!fd.isDirectory()) {
          // skip non-directories
          continue;
        }

        dictFile = new File(fd, aDictEntry);
        if (dictFile.isFile()) {
          // a plain file in the data area is kept as given
          break;
        }
        if (dictFile.isDirectory()) {
          File files[] = dictFile.listFiles(filter);

          if (files == null || files.length == 0) {
            if (ctx.isTraceEnabled()) {
              ctx.logMsg(Level.WARNING, CLASS_NAME, "resolveDictionaryEntries",
                  Messages.MessageKeys.ConfigurationMgr__empty_directory__WARNING.name(), dictFile.getAbsolutePath());
            }
          } else {
            for (File f : files) {
              result.add(f.getAbsolutePath());
            }
            isFrosted = true;
            break;
          }
        }
      }

      // If it isn't frosted, no harm adding as is (if it is wrong, we'll get an error some place else)
      if ( ! isFrosted ) {
        result.add(aDictEntry);
      }
    }

    return result.toArray(new String[result.size()]);
  }
}
