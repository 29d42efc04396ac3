package com.ibm.dltj;

import com.ibm.icu.util.ULocale;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.lang.ref.SoftReference;
import java.net.URI;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

/**
 * CapMatrix = Dictionaries X Languages.
 * <p>
 * A collection of one or more Dictionary files: each file provides one or more
 * languages.
 */
public class CapMatrix {

  /**
   * Get the fore and after matter for this class
   */
  static String getCopyright() { return "\n\n(C) Copyright Example Vendor 2003, 2013.\n\n"; }

  /**
   * Never null once constructed, because setDataSpec turns a null spec into the empty string.
   */
  private String _dataSpec = "";
  /**
   * Registered entries, unique by normalized URI. Query results keep this registration order.
   * Entries are added here but never removed.
   */
  private final ArrayList<Entry> _entries = new ArrayList<Entry>();
  /**
   * URIs always use '/', whatever the platform file separator is, so filename matching against URI
   * text uses this character.
   */
  private static final char PATH_SEPARATOR = '/';
  protected static final String EMPTY_STRING = "";
  /**
   * Shared zero-length results, so queries with no match return an empty array rather than null.
   */
  protected static final Integer[] EMPTY_INT_ARRAY = new Integer[0];
  protected static final String[] EMPTY_STRING_ARRAY = new String[0];
  protected static final Entry[] EMPTY_ENTRY_ARRAY = new Entry[0];
  protected static final File[] EMPTY_FILE_ARRAY = new File[0];
  protected static final Dictionary[] EMPTY_DICT_ARRAY = new Dictionary[0];



  /**
   * An encapsulation of a single Dictionary Entry.
   * 
   */
  public static class Entry {
    /**
     * Sole identity of the entry. equals and hashCode use only this URI, so two File objects
     * naming the same normalized path give equal entries.
     */
    private final URI _uri;
    /**
     * File and Dictionary are held softly so the collector may reclaim them under memory pressure.
     * getFile and activate rebuild them from the URI when needed.
     */
    private SoftReference<File> _file;
    private SoftReference<Dictionary> _dictionary;
    /**
     * Header summary, held strongly, so languages and functions can still be answered after the
     * dictionary itself has been released.
     */
    private DictionaryInfo _info;
    /**
     * Built lazily from the URI and languages. It is reset to null whenever the header info may
     * have changed.
     */
    private String _description;
    /**
     * Values come from System.nanoTime, so only differences between them are meaningful. 0 means
     * never activated.
     */
    private volatile long _activatedTime;
    private boolean _noDeactivateFuzzy = false;


    /**
     * Reads only the file header here; the dictionary body is loaded later by activate.
     */
    Entry(final File file) throws DLTException {
      this(file, null);
    }


    /**
     * Given a dictionary, its summary is used and the file is not read. Without one, the header is
     * read now, so a file that is not a dictionary fails at construction.
     */
    Entry(final File file, final Dictionary dict) throws DLTException {
      _uri = file.toURI().normalize();
      _file = new SoftReference<File>(file);
      _dictionary = new SoftReference<Dictionary>(dict);
      if (dict == null) {
        _info = new DictionaryInfo();
        try {
          Dictionary.readHeader(file, _info);
        } catch (FileNotFoundException e) {
          // setDataSpec relies on this DLTException to skip files that are not dictionaries.
          throw new DLTException(Messages.getString("file.notexist")); //$NON-NLS-1$
        } catch (IOException e) {
          throw new DLTException(Messages.getString("invalid.dict")
          + "\n" + e.getLocalizedMessage()); //$NON-NLS-1$
        }
      } else {
        _info = dict.getSummary();
      }
    }


    /**
     * Same or equal info leaves the entry untouched, so an unchanged file keeps its active
     * dictionary. Otherwise the cached dictionary, file and description are dropped, since they
     * describe the old contents.
     */
    synchronized void update(final DictionaryInfo info) {
      if (_info == info || _info.equals(info))
        return;
      _dictionary.clear();
      _file.clear();
      _description = null;
      _info = info;
    }


    /**
     * THE absolute, normalized URI pointing to the dictionary file
     * represented by this object.
     *
     * @return URI
     */
    public URI getURI() {
      return _uri;
    }


    /**
     * THE local filename of the dictionary file represented by this object.
     *
     * @return File
     */
    public synchronized File getFile() {
      File ret = _file.get();
      if (ret == null) {
        // Rebuilt after the soft reference was cleared. A URI from File.toURI is absolute, which
        // new File(URI) requires.
        ret = new File(_uri);
        _file = new SoftReference<File>(ret);
      }
      return ret;
    }


    /**
     * The active Dictionary object for this entry; if none, activate
     * it now. In particular: if invocation of "activate()" results in
     * a DLTException, the exception is swallowed and "null" is returned.
     *
     * @return active Dictionary object
     */
    public synchronized Dictionary getDict() {
      try {
        return activate();
      } catch (DLTException e) {
        return null;
      }
    }


    /**
     * The DictionaryInfo object for this dictionary Entry.
     *
     * @return DictionaryInfo for this Entry
     */
    public synchronized DictionaryInfo getDictInfo() {
      return _info;
    }


    /**
     * Get the standard description of this dictionary (entry) constructed
     * from the URI and the languages present.
     *
     * @return A human-readable description of this object
     */
    public synchronized String getDescription() {
      // For example, URI file:/dicts/a.dic with languages en and fr gives "file:/dicts/a.dic [en,
      // fr]".
      if (_description == null)
        _description = String.format("%s %s", _uri, Arrays.toString(getLangs()));
      return _description;
    }


    /**
     * Get all of the languages available in this dictionary entry
     * (without extracting the whole set of words for any of them)
     *
     * @return languages available
     */
    synchronized String[] getLangs() {
      // A null or empty language list becomes the shared empty array, so callers can iterate
      // without a null check.
      final String[] tmp = _info.getLanguages();
      if (tmp == null || tmp.length == 0)
        return CapMatrix.EMPTY_STRING_ARRAY;
      return tmp;
    }


    /**
     * Get all of the function codes for languages matching the specified {@code ULocale}.
     *
     * @param lang
     * @return function codes matched
     */
    synchronized Integer[] getFuncs(final ULocale lang) {
      return getFuncs(PatternNameFilter.parseLocale(lang));
    }


    /**
     * Get all of the function codes for languages matching the specified {@code Locale}.
     *
     * @param lang
     * @return function codes matched
     */
    synchronized Integer[] getFuncs(final Locale lang) {
      // The set merges codes shared by several matching languages; the order of the result is
      // unspecified.
      final Set<Integer> set = new HashSet<Integer>();
      for (String str : getLangs())
        if (PatternNameFilter.localeWildmatch(lang, PatternNameFilter.parseLocale(str))) {
          Integer[] tmp = _info.getFunctions(str);
          if (tmp == null || tmp.length == 0)
            continue;
          for (Integer integer: tmp)
            set.add(integer);
        }
      if (set.isEmpty())
        return CapMatrix.EMPTY_INT_ARRAY;
      return set.toArray(new Integer[set.size()]);
    }


    /**
     * The last time this Entry was activated.
     *
     * @return last activated time in nanoseconds; 0L indicates never.
     */
    public synchronized long getActivatedTime() {
      return _activatedTime;
    }


    /**
     * Mark this Entry to never be deactivated by fuzzy pressure.
     *
     * @param noFuzz - set "true" to disable fuzzy deactivation
     * @see CapMatrix#deactivateFuzzy(int)
     */
    public synchronized void setNoDeactivateFuzzy(final boolean noFuzz) {
      _noDeactivateFuzzy = noFuzz;
    }


    /** Has this Entry been marked to be not deactivated by fuzzy pressure?
     *
     * @return "true" if Entry cannot be deactivated by {@link CapMatrix#deactivateFuzzy(int) deactivateFuzzy}
     */
    public synchronized boolean isNoDeactivateFuzzy() {
      return _noDeactivateFuzzy;
    }


    /**
     * Does this Entry provide any language which matches the given
     * Locale specification and the given function (0 for any).
     *
     * @param locale - wildcarded Locale specification
     * @param lang - required function, or 0
     * @return a match was found
     */
    synchronized boolean matches(final ULocale locale, final int lang) {
      return matches(PatternNameFilter.parseLocale(locale), lang);
    }


    /**
     * Does this Entry provide any language which matches the given
     * Locale specification and the given function (0 for any).
     *
     * @param locale - wildcarded Locale specification
     * @param lang - required function, or 0
     * @return a match was found
     */
    synchronized boolean matches(final Locale locale, final int lang) {
      for (String str : getLangs()) {
        if (!PatternNameFilter.localeWildmatch(locale, PatternNameFilter.parseLocale(str)))
          continue;
        // A function of 0 means any, so the first language matching the locale is enough.
        if (lang == 0)
          return true;
        Integer[] tmp = _info.getFunctions(str);
        for(Integer i : tmp)
          if (i.equals(lang))
            return true;
      }
      return false;
    }


    /**
     * Does this Entry provide any language which matches the given
     * Locale specification, all of the positive functions required
     * and none of the negated ones.
     *
     * @param locale - wildcarded Locale specification
     * @param lang - required (positive) and excluded (negative) functions, or null
     * @return a match was found
     */
    synchronized boolean matches(final ULocale locale, final int[] lang) {
      return matches(PatternNameFilter.parseLocale(locale), lang);
    }


    /**
     * Does this Entry provide any language which matches the given
     * Locale specification, all of the positive functions required
     * and none of the negated ones.
     *
     * @param locale - wildcarded Locale specification
     * @param lang - required (positive) and excluded (negative) functions, or null
     * @return a match was found
     */
    synchronized boolean matches(final Locale locale, final int[] lang) {
      // Every condition must hold for a single language; conditions are never satisfied across two
      // languages. For example, {3, -5} matches a language with functions 3 and 7 but not one with
      // 3 and 5. Zero elements are ignored.
      for (String str : getLangs()) {
        if (!PatternNameFilter.localeWildmatch(locale, PatternNameFilter.parseLocale(str)))
          continue;
        if (lang == null)
          return true;
        // getFunctions yields Integer[], so contains(check) autoboxes the int and compares by
        // equals.
        List<Integer> funcs = Arrays.asList(_info.getFunctions(str));
        boolean success = true;
        for (int check : lang) {
          if (check > 0) {
            if (!funcs.contains(check)) {
              success = false;
              break;
            }
          } else if (check < 0) {
            // Negating turns the excluded code back into the positive code stored in the header.
            if (funcs.contains(check * -1)) {
              success = false;
              break;
            }
          }
        }
        if (success)
          return true;
      }
      return false;
    }


    /**
     * Activate the dictionary represented by this Entry with flags 0.
     *
     * @return Dictionary - the activated instance
     * @throws DLTException
     * @see #activate(int)
     */
    public Dictionary activate() throws DLTException {
      return activate(0);
    }


    /**
     * Activate the dictionary represented by this Entry; flag 1 is set
     * unless {@code plain} is true.
     *
     * @param plain - true to activate with flags 0
     * @return Dictionary - the activated instance
     * @throws DLTException
     * @deprecated use {@link #activate(int)}
     * @see #activate(int)
     */
    @Deprecated
    public Dictionary activate(final boolean plain)
    throws DLTException {
      return activate(plain ? 0 : 1);
    }


    /**
     * Activate the dictionary represented by this Entry; flag 1 is set
     * unless {@code plain} is true, flag 2 is set if {@code extra} is true.
     *
     * @param plain - false to set flag 1
     * @param extra - true to set flag 2
     * @return Dictionary - the activated instance
     * @throws DLTException
     * @deprecated use {@link #activate(int)}
     * @see #activate(int)
     */
    @Deprecated
    public Dictionary activate(final boolean plain, final boolean extra)
    throws DLTException {
      // For example, plain=false and extra=true give flags 3.
      int flags = 0;
      if (!plain)
        flags |= 1;
      if (extra)
        flags |= 2;
      return activate(flags);
    }


    /**
     * Activate the dictionary represented by this Entry with the given flags.
     *
     * @param flags - see {@link Dictionary}{@code .DLTFLAG_*}
     * @return Dictionary - the activated instance
     * @throws DLTException
     */
    public synchronized Dictionary activate(final int flags) throws DLTException {
      // Flags only take effect when a new Dictionary is built. A still-valid cached one is
      // returned as loaded, whatever flags were used then.
      Dictionary dict = _dictionary.get();
      if (dict == null || !dict.valid()) {
        dict = new Dictionary(getFile(), flags);
        _dictionary = new SoftReference<Dictionary>(dict);
        _description = null;
        // The loaded dictionary's summary replaces the header info, and the description is reset
        // because the languages may differ.
        _info = dict.getSummary();
      }
      // Stamped on every call, including cache hits, so deactivateFuzzy orders by actual use.
      _activatedTime = System.nanoTime();
      return dict;
    }


    /**
     * Deactivate (i.e., release all references to) the dictionary
     * represented by this object.
     */
    public synchronized void deactivate() {
      // Only this entry's references are dropped; callers still holding the Dictionary keep it
      // reachable. The header info stays, so language queries keep working.
      _dictionary.clear();
      _file.clear();
    }


    /**
     * Is this dictionary currently activated?
     *
     * @return this Entry is currently active
     */
    public synchronized boolean isActivated() {
      // A dictionary still referenced but no longer valid counts as inactive, and activate will
      // reload it.
      final Dictionary tmp = _dictionary.get();
      return (tmp != null && tmp.valid());
    }


    /**
     * Standard Object.toString() override
     */
    @Override
    public String toString() {
      return getDescription();
    }


    @Override
    public int hashCode() {
      return _uri.hashCode();
    }


    @Override
    public boolean equals(final Object obj) {
      if (this == obj) return true;
      if (obj == null) return false;
      if (getClass() != obj.getClass()) return false;
      final Entry other = (Entry) obj;
      if (_uri == null) {
        if (other._uri != null) return false;
      } else if (!_uri.equals(other._uri)) return false;
      return true;
    }

  } // End of CapMatrix.Entry class


  /**
   * Construct an empty CapMatrix with no DataSpec.
   *
   * @throws DLTException
   */
  public CapMatrix()
  throws DLTException {
    this(null);
  }


  /**
   * Construct a CapMatrix from the specified DataSpec.
   *
   * @throws DLTException
   * @param dataSpec Dictionary resources.
   * @see #setDataSpec(String)
   */
  public CapMatrix(final String dataSpec)
  throws DLTException {
    setDataSpec(dataSpec);
  }



  /**
   * Set a new DataSpec and register the dictionaries it names.
   *
   * @param dataSpec A set of files:directories to examine for Dictionary resources
   */
  public void setDataSpec(final String dataSpec) {
    setDataSpec(dataSpec, true);
  }


  /**
   * Set a new DataSpec and register the dictionaries it names.
   *
   * @param dataSpec A set of files:directories to examine for Dictionary resources
   * @param checkdate re-read the header of files already registered
   */
  public synchronized void setDataSpec(final String dataSpec, final boolean checkdate) {
    _dataSpec = (dataSpec == null) ? EMPTY_STRING : dataSpec;
    // Files dropped from the new spec keep their existing entries; this only adds or refreshes.
    ArrayList<File> files = getRequestedFiles(_dataSpec);

    // Pre-sized for the case where every file is new; trimToSize below releases the slack.
    _entries.ensureCapacity(_entries.size() + files.size());
    for (File file : files) {
      if (! file.isFile())
        continue;
      final URI uri = file.toURI().normalize();

      // Matched by normalized URI, the same key equals uses, so a file listed under two spellings
      // still gets one entry.
      Entry matchedEntry = null;
      for (Entry eachEntry : _entries)
        if (uri.equals(eachEntry.getURI())) {
          matchedEntry = eachEntry;
          break;
        }

      // A failure on one file skips that file and continues with the rest, so unreadable or
      // non-dictionary files vanish silently.
      try {
        if (matchedEntry == null)
          _entries.add(new Entry(file));
        else if (checkdate) {
          // Capture fresh header info from this file
          final DictionaryInfo tmp = new DictionaryInfo();
          Dictionary.readHeader(file, tmp);
          matchedEntry.update(tmp);
        }
      } catch (DLTException e) {
        // Ignore anything that isn't a dictionary file
      } catch (IOException e) {}
    }
    _entries.trimToSize();
  }


  /**
   * Return the DataSpec for this CapMatrix (may be {@code ""}).
   *
   * @return never null, possibly an empty string
   */
  public synchronized String getDataSpec() {
    return _dataSpec;
  }


  /**
   * Return all of the {@code lang-code}s available from any matrix Entry.
   *
   * @return available {@code lang-code}s
   */
  public synchronized String[] getAvailableLangs()
  throws DLTException {
    // Duplicate languages across entries collapse to one; the order is unspecified.
    final Set<String> set = new HashSet<String>(_entries.size());
    for (Entry entry : _entries) {
      for (String lang : entry.getLangs())
        set.add(lang);
    }
    if (set.isEmpty())
      return CapMatrix.EMPTY_STRING_ARRAY;
    return set.toArray(new String[set.size()]);
  }


  /**
   * Return all of the function codes available
   * from any matrix Entry which matches the
   * specified locale specification.
   *
   * @param lang
   * @return all of the function codes matched
   */
  public Integer[] getAvailableFuncs(final String lang)
  throws DLTException {
    return getAvailableFuncs(PatternNameFilter.parseLocale(lang));
  }


  /**
   * Return all of the function codes available
   * from any matrix Entry which matches the
   * specified ULocale specification.
   *
   * @param lang
   * @return all of the function codes matched
   */
  public Integer[] getAvailableFuncs(final ULocale lang)
  throws DLTException {
    return getAvailableFuncs(PatternNameFilter.parseLocale(lang));
  }


  /**
   * Return all of the function codes available
   * from any matrix Entry which matches the
   * specified Locale specification.
   *
   * @param lang
   * @return all of the function codes matched
   */
  public synchronized Integer[] getAvailableFuncs(final Locale lang)
  throws DLTException {
    final Set<Integer> set = new HashSet<Integer>();
    for (Entry entry : _entries) {
      Integer[] tmp = entry.getFuncs(lang);
      for (Integer integer: tmp)
        set.add(integer);
    }
    if (set.isEmpty())
      return CapMatrix.EMPTY_INT_ARRAY;
    return set.toArray(new Integer[set.size()]);
  }


  /**
   * Return all of the files backing matrix Entries
   * which match the locale specification {@code lang}.
   *
   * @param lang
   * @return all matching files
   */
  public File[] getAvailableFiles(final String lang)
  throws DLTException {
    // A function of 0 means any function.
    return getAvailableFiles(PatternNameFilter.parseLocale(lang), 0);
  }


  /**
   * Return all of the files backing matrix Entries
   * which match the ULocale specification {@code lang}.
   *
   * @param lang
   * @return all matching files
   */
  public File[] getAvailableFiles(final ULocale lang)
  throws DLTException {
    return getAvailableFiles(lang, 0);
  }


  /**
   * Return all of the files backing matrix Entries
   * which match the Locale specification {@code lang}.
   *
   * @param lang
   * @return all matching files
   */
  public File[] getAvailableFiles(final Locale lang)
  throws DLTException {
    return getAvailableFiles(lang, 0);
  }


  /**
   * Return all of the files backing matrix Entries
   * which match the locale specification
   * {@code lang} and provide the function {@code funcs}.
   *
   * @param lang
   * @param funcs
   * @return all matching files
   */
  public File[] getAvailableFiles(final String lang, final int funcs)
  throws DLTException {
    return getAvailableFiles(PatternNameFilter.parseLocale(lang), funcs);
  }


  /**
   * Return all of the files backing matrix Entries
   * which match the ULocale specification
   * {@code lang} and provide the function {@code functions}.
   *
   * @param lang
   * @param functions
   * @return all matching files
   */
  public synchronized File[] getAvailableFiles(final ULocale lang, final int functions)
  throws DLTException {
    return getAvailableFiles(PatternNameFilter.parseLocale(lang), functions);
  }


  /**
   * Return all of the files backing matrix Entries
   * which match the Locale specification
   * {@code lang} and provide the function {@code functions}.
   *
   * @param lang
   * @param functions
   * @return all matching files
   */
  public synchronized File[] getAvailableFiles(final Locale lang, final int functions)
  throws DLTException {
    final ArrayList<File> set = new ArrayList<File>();
    for (Entry entry : _entries)
      if (entry.matches(lang, functions))
        set.add(entry.getFile());
    if (set.isEmpty())
      return CapMatrix.EMPTY_FILE_ARRAY;
    return set.toArray(new File[set.size()]);
  }


  /**
   * Get all CapMatrix.Entry objects matching the specified locale.
   *
   * @param lang
   * @return CapMatrix.Entry objects matching the specified locale.
   */
  public Entry[] getAvailableEntries(final String lang)
  throws DLTException {
    return getAvailableEntries(PatternNameFilter.parseLocale(lang), 0);
  }


  /**
   * Get all CapMatrix.Entry objects matching the specified ULocale.
   *
   * @param lang
   * @return CapMatrix.Entry objects matching the specified ULocale.
   */
  public Entry[] getAvailableEntries(final ULocale lang)
  throws DLTException {
    return getAvailableEntries(PatternNameFilter.parseLocale(lang), 0);
  }


  /**
   * Get all CapMatrix.Entry objects matching the specified Locale.
   *
   * @param lang
   * @return CapMatrix.Entry objects matching the specified Locale.
   */
  public Entry[]  getAvailableEntries(final Locale lang)
  throws DLTException {
    return getAvailableEntries(lang, 0);
  }


  /**
   * Get all CapMatrix.Entry objects matching the specified locale
   * and providing the specified function.
   *
   * @param lang
   * @param funcs
   * @return CapMatrix.Entry objects matching the specified locale.
   */
  public Entry[] getAvailableEntries(final String lang, final int funcs)
  throws DLTException {
    return getAvailableEntries(PatternNameFilter.parseLocale(lang), funcs);
  }


  /**
   * Get all CapMatrix.Entry objects matching the specified ULocale
   * and providing the specified function.
   *
   * @param lang
   * @param funcs
   * @return CapMatrix.Entry objects matching the specified ULocale.
   */
  public synchronized Entry[] getAvailableEntries(final ULocale lang, final int funcs)
  throws DLTException {
    return getAvailableEntries(PatternNameFilter.parseLocale(lang), funcs);
  }


  /**
   * Get all CapMatrix.Entry objects matching the specified Locale
   * and providing the specified function.
   *
   * @param lang
   * @param funcs
   * @return Entry[]
   */
  public synchronized Entry[] getAvailableEntries(final Locale lang, final int funcs)
  throws DLTException {
    final ArrayList<Entry> set = new ArrayList<Entry>(_entries.size());
    for (Entry entry : _entries)
      if (entry.matches(lang, funcs))
        set.add(entry);
    if (set.isEmpty())
      return CapMatrix.EMPTY_ENTRY_ARRAY;
    return set.toArray(new Entry[set.size()]);
  }


  /**
   * Get all CapMatrix.Entry objects matching the specified locale
   * and the specified required/excluded functions.
   *
   * @param lang
   * @param funcs
   * @return CapMatrix.Entry objects matching the specified locale.
   */
  public Entry[] getAvailableEntries(final String lang, final int[] funcs)
  throws DLTException {
    return getAvailableEntries(PatternNameFilter.parseLocale(lang), funcs);
  }


  /**
   * Get all CapMatrix.Entry objects matching the specified ULocale
   * and the specified required/excluded functions.
   *
   * @param lang
   * @param funcs
   * @return CapMatrix.Entry objects matching the specified ULocale.
   */
  public synchronized Entry[] getAvailableEntries(final ULocale lang, final int[] funcs)
  throws DLTException {
    return getAvailableEntries(PatternNameFilter.parseLocale(lang), funcs);
  }


  /**
   * Get all CapMatrix.Entry objects matching the specified Locale
   * and the specified required/excluded functions.
   *
   * @param lang
   * @param funcs
   * @return Entry[]
   */
  public synchronized Entry[] getAvailableEntries(final Locale lang, final int[] funcs)
  throws DLTException {
    final ArrayList<Entry> set = new ArrayList<Entry>(_entries.size());
    for (Entry entry : _entries)
      if (entry.matches(lang, funcs))
        set.add(entry);
    if (set.isEmpty())
      return CapMatrix.EMPTY_ENTRY_ARRAY;
    return set.toArray(new Entry[set.size()]);
  }


  /**
   * Get all CapMatrix.Entry objects matching the specified Locale
   * and the specified required/excluded functions.
   *
   * @param lang
   * @param funcs
   * @return CapMatrix.Entry objects matching the specified Locale.
   * @deprecated Use getAvailableEntries instead.
   */
  @Deprecated
  public Entry[] getEntries(final Locale lang, final int[] funcs)
  throws DLTException {
    return getAvailableEntries(lang, funcs);
  }


  /**
   * Get all CapMatrix.Entry objects.
   *
   * @return all CapMatrix.Entry objects.
   */
  public synchronized Entry[] getAllEntries() {
    if (_entries.isEmpty())
      return CapMatrix.EMPTY_ENTRY_ARRAY;
    return _entries.toArray(new Entry[_entries.size()]);
  }


  /**
   * Get the dictionaries of all active CapMatrix.Entry objects.
   *
   * @return all activated dictionaries.
   */
  public synchronized Dictionary[] getActivatedDicts() {
    final ArrayList<Dictionary> set = new ArrayList<Dictionary>(_entries.size());
    for (Entry entry : _entries)
      if (entry.isActivated())
        set.add(entry.getDict());
    if (set.isEmpty())
      return CapMatrix.EMPTY_DICT_ARRAY;
    return set.toArray(new Dictionary[set.size()]);
  }


  /**
   * Return the Entry object that provides the requested dictionary file name.
   * The filename is compared case-insensitively against the trailing
   * segments of each Entry's URI (so some relative file naming is possible).
   *
   * @throws DLTException
   * @return the matching Entry, if any, else null
   */
  public synchronized Entry getEntryByFilename(final String filename) throws DLTException {
    if (filename == null || filename.length() == 0)
      return null;
    // The leading separator makes the match start at a path-segment boundary. "en.dic" matches
    // ".../dict/en.dic" but not ".../myen.dic", and "dict/en.dic" narrows by directory. The
    // comparison is against URI.toString, where characters such as spaces appear percent-encoded.
    final String e = PATH_SEPARATOR + filename.toLowerCase();
    for (Entry entry : _entries) {
      String s = entry.getURI().toString();
      if (s.length() < e.length())
        continue;
      if (s.charAt(s.length() - e.length()) != PATH_SEPARATOR)
        continue;
      if (s.substring(s.length() - e.length()).equalsIgnoreCase(e))
        return entry;
    }
    return null;
  }


  /**
   * Return the Entry object for the specified File, if it already
   * has an entry.  If the file is valid and found to be a Dictionary,
   * create a new Entry for it (on the fly).
   *
   * @throws DLTException if the file does not exist or is not a valid Dictionary.
   * @return the matching Entry
   */
  public synchronized Entry getEntryByFile(final File filename) throws DLTException {
    // Only existence is checked here; a file that is not a dictionary still fails in the Entry
    // constructor.
    if (filename == null || !filename.exists())
      throw new DLTException(Messages.getString("file.notexist")); //$NON-NLS-1$

    // normalize removes "." and ".." segments, so /a/./b.dic finds the entry for /a/b.dic.
    final URI uri = filename.toURI().normalize();
    for (Entry entry : _entries)
      if (uri.equals(entry.getURI()))
        return entry;

    // "on the fly" registration
    return registerEntry(new Entry(filename));
  }


  /**
   * Activate all of the dictionaries which support the language
   * defined by <code>locale</code> and provide the function <code>funcs</code>.
   *
   * @param locale language specification
   * @param funcs required function, or 0
   * @return Entry[] the set of dictionaries activated
   * @throws DLTException if a dictionary cannot be activated
   */
  public synchronized Entry[] activate(final ULocale locale, final int funcs)
  throws DLTException {
    return activate(PatternNameFilter.parseLocale(locale), funcs);
  }


  /**
   * Activate all of the dictionaries which support the language
   * defined by <code>locale</code> and provide the function <code>funcs</code>.
   *
   * @param locale language specification
   * @param funcs required function, or 0
   * @return Entry[] the set of dictionaries activated
   * @throws DLTException if a dictionary cannot be activated
   */
  public synchronized Entry[] activate(final Locale locale, final int funcs)
  throws DLTException {
    // The first activation failure propagates, and entries activated earlier in the loop stay
    // active.
    final ArrayList<Entry> active = new ArrayList<Entry>(_entries.size());
    final ArrayList<Dictionary> set = new ArrayList<Dictionary>(_entries.size());
    for (Entry entry : _entries)
      if (entry.matches(locale, funcs)) {
        // Uses flags 0.
        set.add(entry.activate());
        active.add(entry);
      }
    if (active.isEmpty())
      return CapMatrix.EMPTY_ENTRY_ARRAY;
    return active.toArray(new Entry[active.size()]);
  }


  /**
   * Activate all of the dictionaries which support the language
   * defined by <code>locale</code> and provide the function <code>funcs</code>.
   *
   * @param locale language specification
   * @param funcs required function, or 0
   * @return Entry[] the set of dictionaries activated
   * @throws DLTException if a dictionary cannot be activated
   * @deprecated Use {@link #activate(ULocale, int)} instead.
   */
  @Deprecated
  public Entry[] activate(final String locale, final int funcs)
  throws DLTException {
    return activate(PatternNameFilter.parseLocale(locale), funcs);
  }


  /**
   * Deactivate all of the Dictionaries in this matrix.
   *
   * @throws DLTException
   */
  public synchronized void deactivateAll() throws DLTException {
    for (Entry entry : _entries)
      entry.deactivate();
  }


  /**
   * Release the dictionary object for the specified file.
   *
   * @param filename file
   */
  public synchronized void deactivateFile(final File filename) {
    final URI uri = filename.toURI().normalize();
    for (Entry entry : _entries)
      if (uri.equals(entry.getURI()))
        entry.deactivate();
  }


  /**
   * Deactivate dictionaries which have been activated and least recently
   * used, while more than <code>desiredTarget</code> dictionaries remain active.
   *
   * @param desiredTarget number of active dictionaries to keep
   * @throws DLTException
   */
  public synchronized void deactivateFuzzy(final int desiredTarget)
  throws DLTException {
    // A negative target means keep all.
    if (desiredTarget < 0)
      return; // Keep-all is an option
    // The active count can never exceed the entry count, so there is nothing to evict.
    if (_entries.size() <= desiredTarget)
      return;
    // Find all active dictionaries
    final ArrayList<Entry> active = new ArrayList<Entry>(_entries.size());
    for (Entry entry : _entries) {
      if (!entry.isActivated())
        continue;
      // Pinned entries are left out of both the count and the eviction, so more than desiredTarget
      // dictionaries may remain active.
      if (entry.isNoDeactivateFuzzy())
        continue;
      active.add(entry);
    }
    if (active.size() <= desiredTarget) return;
    // Most-recently-used first
    Collections.sort(active, new Comparator<Entry>() {
      @Override
      public int compare(final Entry a, final Entry b) {
        // Subtracting nanoTime values rather than comparing them directly stays correct if the
        // counter wraps. The sort is descending, newest first. With a target of 2 and 5
        // candidates, indices 2 to 4 (the three least recently activated) are deactivated.
        final long diff = a.getActivatedTime() - b.getActivatedTime();
        if (diff == 0L)
          return 0;
        return (diff < 0L ? 1 : -1);
      }
    });
    // Deactivate the oldest
    for (int ii = desiredTarget; ii < active.size(); ++ii)
      active.get(ii).deactivate();
  }


  /**
   * Register a new CapMatrix.Entry for the specified File backed by
   * the given Dictionary.
   *
   * @throws DLTException if this is not a valid Dictionary.
   *
   * @return the registered Entry
   */
  public synchronized Entry registerDictionary(final File file, final Dictionary dict)
  throws DLTException {
    if (dict == null || !dict.valid())
      throw new DLTException(Messages.getString("invalid.dict")); //$NON-NLS-1$
    Entry ret;
    // The Entry constructor reads the dictionary's summary, so it is done while holding the
    // dictionary's read lock object.
    synchronized (dict.readLockObject) {
      ret = registerEntry(new Entry(file, dict));
    }
    return ret;
  }


  /**
   * Register the specified CapMatrix.Entry object, unless an equal
   * Entry is already registered.
   *
   * @throws DLTException
   *
   * @return the given Entry, or null if it was null.
   */
  public synchronized Entry registerEntry(final Entry entry) throws DLTException {
    if (entry == null) return null;
    // Uniqueness relies on Entry.equals, that is, on the URI; this is a linear scan.
    if (!_entries.contains(entry))
      _entries.add(entry);
    return entry;
  }


  private static ArrayList<File> getRequestedFiles(final String dataSpec) {
    final ArrayList<File> map = new ArrayList<File>();
    // Elements are split on the platform path separator. Each is either an existing file, a
    // directory (its direct files only, not recursive) or a name pattern matched inside its parent
    // directory.
    for (String filename : dataSpec.split(File.pathSeparator)) {
      File file = new File(filename);
      // File.equals compares path strings, so one file under two spellings may appear twice here.
      // setDataSpec later merges those by normalized URI.
      if (file.isFile() && !map.contains(file)) {
        // Case 1: file was actually specified as file path
        map.add(file);
      } else {
        // Case 2: parent directory or file-name pattern was specified.
        File[] files;
        if (file.isDirectory()) { // parent path
          // listFiles returns null on an I/O error; that case is skipped below.
          files = file.listFiles();
        } else { // file may not exist
          // The absolute form gives a bare name a parent, namely the working directory.
          file = file.getAbsoluteFile();
          String parent = file.getParent();
          // A root path has no parent, so there is no directory to search.
          if (parent == null)
            continue;
          files = new File(parent).listFiles(new PatternNameFilter(file.getName()));
        }
        if (files == null)
          continue;
        for (File match : files)
          // Test __is__file to eliminate directories
          if (match.isFile() && !map.contains(match))
            map.add(match);
      }
    }
    return map;
  }


  /**
   * Set the maximum number of Dictionary objects to keep in the cache.
   *
   * @param size max number of Dictionary objects to keep in the cache.
   * @deprecated this method has no effect.
   */
  @Deprecated
  public void setDictCacheSize(final int size) {
    /* DO NOTHING */
  }


  /**
   * Get the number of Dictionary objects to keep in the cache.
   *
   * @return always 0.
   * @deprecated this method has no effect.
   */
  @Deprecated
  public int getDictCacheSize() {
    return 0;
  }
}
