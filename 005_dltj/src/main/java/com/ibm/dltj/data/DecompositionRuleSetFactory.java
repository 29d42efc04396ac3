package com.ibm.dltj.data;

import com.ibm.dltj.DLTException;
import com.ibm.dltj.Messages;
import com.ibm.dltj.decomposition.DecompositionRuleSet;
import com.ibm.icu.util.ULocale;

import java.io.DataInputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

/**
 * A factory for obtaining instances of {@link
 * com.ibm.dltj.decomposition.DecompositionRuleSet
 * DecompositionRuleSet}.
 *
 *
 */
public final class DecompositionRuleSetFactory {

  /**
   * Resource names are base name, then an optional "-" plus modifier, then this extension. For
   * example, "de_ch" with modifier "x" becomes "de_ch-x.dcr".
   */
  private static final String EXTENSION = ".dcr";
  private static final String DEFAULT = "default";
  /**
   * Cache key for the map of rule sets loaded by file name, kept apart from the per-modifier maps.
   */
  private static final String BY_FILE_MODIFIER = "*file*";

  /**
   * Created eagerly when the class initializes, and returned by getInstance.
   */
  private static DecompositionRuleSetFactory singleton =
      new DecompositionRuleSetFactory();
  
	static String getCopyright() {
		return "\n\n(C) Copyright Example Corp. 2003, 2012.\n\n";
	}

  // map from modifier + locale (or default) -> rules.
  private final Map<String, Map<String, DecompositionRuleSet>> cache =
      new HashMap<String, Map<String, DecompositionRuleSet>>();

  private DecompositionRuleSetFactory() {
  }
  
  /**
   * Returns the singleton instance of this class.
   *
   * @return the singleton instance of this class.
   */
  public static DecompositionRuleSetFactory getInstance() {
    return singleton;
  }

  /**
   * Returns the decomposition rules for the specified locale and modifier.
   * If a decomposition rule file does not exist for a given combination
   * of locale and modifier, a more general
   * file is used.  In addition, if the locale and/or modifier is invalid,
   * a default file is used, rather than failing altogether.
   *
   * <p>All rules, including the default, are electronic
   * resources: a resource consists of the rules codified in a form
   * that the decomposition engine can use.
   *
   * @param locale the locale.  A {@code null} value uses the default rules.
   *
   * @param modifier the modifier to pass to the factory, or
   * <code>null</code>.  If non-<code>null</code>, the resource file
   * will be searched for.  If not found, a fallback chain will be
   * used: <ol> <li>If a resource with <code>modifier=null</code>
   * matches a longer locale prefix, it is used instead.
   *
   * <li>This class then uses the specified locale to search for
   * resources.  If a resource with the locale name cannot be
   * found, fallbacks will continue
   * through the defined fallback chain, finally ending at the
   * default. </ol>
   *
   * <p>
   * See also the documentation of {@link #getRulesByFilename(String)}
   * which has a special-case modifier to retrieve rules by file name.
   *
   * @return Decomposition rules, or <code>null</code> if no resource was found.
   *
   * @throws DLTException if the decomposition rule set cannot be loaded
   * for some reason.
   */
  private synchronized DecompositionRuleSet getRules(ULocale locale, String modifier) throws DLTException {
  
    try {

      String lang_name;  // lowercase name of the locale
      if (locale == null || locale.equals(ULocale.ROOT)) {
        lang_name = DEFAULT;
      } else {
        lang_name = locale.toString().toLowerCase();
      }
      
      // The modifier may be null. HashMap accepts a null key, so rules without a modifier live
      // under the null key.
      Map<String, DecompositionRuleSet> rule_map = cache.get(modifier);
      if (null == rule_map) {
        rule_map = new HashMap<String, DecompositionRuleSet>();
        this.cache.put(modifier, rule_map);
      }
      
      // get the rule set for the locale
      
      DecompositionRuleSet rule_set = rule_map.get(lang_name);
      // A stored null counts as a miss here, so locales with no resource at all are searched again
      // on every call.
      if (null != rule_set) {
        return rule_set;
      }
      
      // through this point, we haven't got it. Go look for the best rule file name
      
      int len = getLongestPrefix(locale, modifier);
      
      // if a modifier was given, see if the resource without a modifier
      // matches a longer locale prefix.
      
      if (modifier != null) {
        // On a tie the modified resource is kept; only a strictly longer unmodified match replaces
        // it.
        int len_direct = getLongestPrefix(locale, null);
        if (len_direct > len) {
          len = len_direct;
          modifier = null;
        }
      }
      
      // found the resource we're looking for
      
      String name = (len > 0) ? lang_name.substring(0, len) : DEFAULT;
      
      // Read again because the modifier may have switched to null. getLongestPrefix created that
      // map, so it is never null here.
      rule_map = cache.get(modifier);
      
      // Fallback names are prefixes of the full name, so the length alone recovers the base key.
      // For example, de_CH falling back to de gives len 2 and the name "de". When len is -1, the
      // name is "default" with nothing loaded, and rule_set is null.
      rule_set = rule_map.get(name);
      
      // Stores an alias under the full name so the next call hits at the check above. If the
      // modifier switched to null, the alias goes into the unmodified map, and later calls with
      // the original modifier repeat the search.
      rule_map.put(lang_name, rule_set);
      
      return rule_set;

    } catch (IOException ioe) {
      // The IOException detail is dropped; only the fixed message is reported.
      throw new DLTException(Messages.getString("error.decomp.load"));
    }
    
  }
  
  /**
   * Returns the decomposition rules located by filename.  The
   * file is read through a {@link DataInputStream} and the rules
   * are cached by file name.
   *
   * @param filename
   * @return the rules at the specified location.
   * @throws DLTException
   * @throws IOException
   */
  private synchronized DecompositionRuleSet getRulesByFilename(String filename) throws DLTException, IOException {
    // Cached by the file name string as given, so different spellings of the same path are loaded
    // separately.
    Map<String, DecompositionRuleSet> file_rules = cache.get(BY_FILE_MODIFIER);
    if (null == file_rules) {
      file_rules = new HashMap<String, DecompositionRuleSet>();
      this.cache.put(BY_FILE_MODIFIER, file_rules);
    }

    DecompositionRuleSet result = file_rules.get(filename);
    if (null != result) {
      return result;
    }

    DataInputStream in = null;
    try {
      in = new DataInputStream(new FileInputStream(filename));
      result = new DecompositionRuleSet(in);
      // Cached only after a successful parse; a failed read leaves no entry.
      file_rules.put(filename, result);
      return result;
    } finally {
      if (in != null) {
        in.close();
      }
    }
  }

  /**
   * Returns the decomposition rule set for the specified locale and optional
   * rule variant, specified by the <code>modifier</code> parameter.  
   *
   * <p>
   * See also the documentation of {@link #getRulesByFilename(String)}
   * which has a special-case modifier to retrieve rules by file name.
   *
   * @param locale the locale.  A {@code null} value uses the default rules.
   *
   * @param modifier the modifier to pass to the factory, or
   * <code>null</code>.  If non-<code>null</code>, the resource file
   * will be searched for.  If not found, a fallback chain will be
   * used: <ol> <li>If a resource with <code>modifier=null</code>
   * matches a longer locale prefix, it is used instead.  <li> This class
   * then uses the specified locale to search for resources.
   * Fallback priority is full-locale, then the locales from the
   * fallback chain, then the default.  </ol>
   *
   * @return Decomposition rules.
   *
   * @throws DLTException if the decomposition rule set cannot be loaded
   * for some reason.
   *
   */
  public static DecompositionRuleSet getDecompositionRules(ULocale locale,
      String modifier)
      throws DLTException {
    return getInstance().getRules(locale, modifier);
  }

  /**
   * Returns the default decomposition rules.
   * The default rules are an
   * electronic resource encoded in a format that the
   * decomposition engine can use.
   *
   * @return the default decomposition rules.
   *
   * @throws ExceptionInInitializerError if the decompositon rule set cannot be loaded
   * for some reason.
   * 
   */
  public static DecompositionRuleSet getDefaultDecompositionRules() {
    try {
      // Null locale and null modifier select the unmodified default. This returns null rather than
      // throwing when no default resource exists.
      return getInstance().getRules(null, null);
    } catch(final DLTException e) {
      // Wrapped so the method declares no checked exception.
      throw new ExceptionInInitializerError(e);
    }
  }

	/**
	 * Returns the rules found at the specified file name. 
	 * This is a convenience method that wraps the constructor
	 * {@link DecompositionRuleSet#DecompositionRuleSet(DataInput)}.
	 * 
   *
   * <p>
   * This method is not tied to a locale or modifier.
   * Rule sets acquired by name are cached by this factory.
   * 
   * @param filename
   * 
   * @return the decomposition rules
   *
   * @throws DLTException
   */

	public static DecompositionRuleSet getDecompositionRulesByFilename(String filename) throws DLTException {
    
    try {
      return getInstance().getRulesByFilename(filename);
    } catch(final IOException e) {
      throw new DLTException(Messages.format("exception.read.decomp", e.getMessage()));
    }
	}

  private String getResourceName(String baseName, String modifier) {
    StringBuilder buffer = new StringBuilder();
    buffer.append(baseName);
    if (modifier != null) {
      buffer.append('-');
      buffer.append(modifier);
    }
    buffer.append(EXTENSION);
    return buffer.toString();
  }
  
  private boolean findResource(final String baseName, final String modifier,
      final Map<String, DecompositionRuleSet> file_rules) throws DLTException, IOException {
    
    // The resource name is resolved relative to this class's package.
    InputStream in = this.getClass().getResourceAsStream(getResourceName(baseName, modifier));
    if (in != null) {
      // already loaded under this name

      if (file_rules.get(baseName) != null) {
        // This entry shares the map that getRules reads. If the key is already present, the stream
        // was opened only to test existence, so it is closed without parsing again.
        in.close();
        return true;
      }

      DataInputStream din = null;
      try {
        din = new DataInputStream(in);
        // Storing under the base name also makes a parsed resource a direct cache hit for a locale
        // of exactly that name.
        file_rules.put(baseName, new DecompositionRuleSet(din));
        return true;
      } finally {
        if (din != null) {
          din.close();
        }
        in.close();
      }
    }
    return false;
  }

  private int getLongestPrefix(ULocale locale, String modifier) throws DLTException, IOException {
    Map<String, DecompositionRuleSet> file_rules = cache.get(modifier);
    if (null == file_rules) {
      file_rules = new HashMap<String, DecompositionRuleSet>();
      cache.put(modifier, file_rules);
    }

    ULocale iter_locale = locale;
    while (iter_locale != null && !iter_locale.equals(ULocale.ROOT)) {
      if (findResource(iter_locale.toString().toLowerCase(), modifier, file_rules)) {
        // Returns the length of the matched fallback name, which getRules uses as a prefix length
        // of the full lowercased name.
        return iter_locale.toString().length();
      }
      iter_locale = iter_locale.getFallback();
    }

    // 0 means only the default resource exists, and -1 means not even that.
    return (findResource(DEFAULT, modifier, file_rules)) ? 0 : -1;
  }
}
