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
 * Container for a collection of dictionaries, which may or may not be
 * active.
 * 
 * This class is assumed to be thread-safe, and therefore most of the methods
 * are synchronized. This class may be used by multiple applications within the
 * same process.
 */
public class CapMatrix {
	/**
	 * The data-spec: path entries (files, directories or name patterns)
	 * separated by the platform path separator.
	 */
	private String _dataSpec = EMPTY_STRING;

	/**
	 * First tier of matching and indexing: the files, if activated, also contain a Dictionary object.
	 */
	private final ArrayList<Entry> _entries = new ArrayList<Entry>();
        
	private static final char PATH_SEPARATOR = '/';

	protected static final String EMPTY_STRING = "";

	protected static final Integer[] EMPTY_INT_ARRAY = new Integer[0];

	protected static final String[] EMPTY_STRING_ARRAY = new String[0];

	protected static final Entry[] EMPTY_ENTRY_ARRAY = new Entry[0];

	protected static final File[] EMPTY_FILE_ARRAY = new File[0];

	protected static final Dictionary[] EMPTY_DICT_ARRAY = new Dictionary[0];

	/**
	 * Top level Metadata container for a single dictionary.
	 * In addition to file metadata, it may contain a dictionary.
	 * 
	 * Once activated (if inactive), whoever has a reference to the entry can use
	 * the dictionary indefinitely; deactivation has no effect on the object.
	 * 
	 */
	public static class Entry {
		private final URI _uri;

		private SoftReference<File> _file;

		private SoftReference<Dictionary> _dictionary;

		private DictionaryInfo _info;

		private String _description;

		private volatile long _activatedTime;

		private boolean _noDeactivateFuzzy = false;

		Entry(File file) throws DLTException {
			this(file, null);
		}

		Entry(File file, Dictionary dictionary) throws DLTException {
			// Normalized so that different spellings of one path give the same URI; equals,
			// hashCode and every lookup in this class compare entries by this URI alone.
			this._uri = file.toURI().normalize();
			this._file = new SoftReference<File>(file);
			// Without a loaded dictionary, only the header is read, so the languages and functions
			// are known without loading the whole dictionary.
			this._dictionary = new SoftReference<Dictionary>(dictionary);
			if (dictionary == null) {
				this._info = new DictionaryInfo();
				try {
					Dictionary.readHeader(file, _info);
				} catch (FileNotFoundException e) {
					throw new DLTException(Messages.getString("file.notexist"));
				} catch (IOException e) {
					throw new DLTException(Messages
							.getString("invalid.dict")
							+ "\n" + e.getLocalizedMessage());
				}
			} else {
				this._info = dictionary.getSummary();
			}
		}

		/**
		 * An identical or equal header changes nothing. A different one drops the cached
		 * dictionary and file, so the next activate reloads from disk, and clears the description
		 * so it is rebuilt with the new languages.
		 */
		synchronized void update(DictionaryInfo info) {
			DictionaryInfo myinfo = this._info;
			if (myinfo == info) {
				return;
			}
			if (myinfo.equals(info)) {
				return;
			}

			this._dictionary.clear();
			this._file.clear();

			this._description = null;
			this._info = info;
		}

		public URI getURI() {
			return this._uri;
		}

		/**
		 * The soft reference may have been cleared by the collector or by deactivate, so the File
		 * is rebuilt from the URI.
		 */
		public synchronized File getFile() {
			File rv = this._file.get();
			if (rv == null) {
				rv = new File(this._uri);
				this._file = new SoftReference<File>(rv);
			}
			return rv;
		}

		/**
		 * Activates on demand and stamps the activation time; a failed load gives null instead of
		 * an exception.
		 */
		public synchronized Dictionary getDict() {
			try {
				return activate();
			} catch (DLTException e) {
				return null;
			}
		}

		public synchronized DictionaryInfo getDictInfo() {
			return this._info;
		}

		/**
		 * Guaranteed unique for each file.
		 * 
		 */
		public synchronized String getDescription() {
			if (this._description == null) {
				// Unique within a matrix because entries are deduplicated by URI, e.g.
				// "file:/d/en.dic [en, fr]".
				this._description = String.format("%s %s", this._uri, Arrays.toString(this.getLangs()));
			}
			return this._description;
		}

		synchronized String[] getLangs() {
			String[] rv = this._info.getLanguages();
			if (rv == null || rv.length == 0) {
				rv = EMPTY_STRING_ARRAY;
			}
			return rv;
		}

		synchronized Integer[] getFuncs(ULocale query) {
			// A set, so a function offered under several matching language tags is reported once;
			// the order of the result is undefined.
			Set<Integer> funcs = new HashSet<Integer>();
			for (String langtag : this.getLangs()) {
				ULocale dictloc = PatternNameFilter.parseULocale(langtag);
				if (PatternNameFilter.localeWildmatch(query, dictloc)) {
					Integer[] rv = this._info.getFunctions(langtag);
					if (rv == null || rv.length == 0) {
						continue;
					}
					for (Integer func : rv) {
						funcs.add(func);
					}
				}
			}
			if (funcs.isEmpty()) {
				return CapMatrix.EMPTY_INT_ARRAY;
			}
			return funcs.toArray(new Integer[funcs.size()]);
		}

		synchronized Integer[] getFuncs(Locale query) {
			return this.getFuncs(PatternNameFilter.parseULocale(query.toString()));
		}

		public synchronized long getActivatedTime() {
			return this._activatedTime;
		}

		/**
		 * @param noDeactivateFuzzy
		 *            the _noDeactivateFuzzy to set
		 */
		public synchronized void setNoDeactivateFuzzy(boolean noDeactivateFuzzy) {
			this._noDeactivateFuzzy = noDeactivateFuzzy;
		}

		/**
		 * @return the _noDeactivateFuzzy
		 */
		public synchronized boolean isNoDeactivateFuzzy() {
			return _noDeactivateFuzzy;
		}

		synchronized boolean matches(ULocale query, int func) {
			for (String langtag : this.getLangs()) {
				ULocale dictloc = PatternNameFilter.parseULocale(langtag);
				if (PatternNameFilter.localeWildmatch(query, dictloc)) {
					// A func of 0 means any function: a matching language is enough.
					if (func == 0) {
						return true;
					}
					Integer[] funcs = this._info.getFunctions(langtag);
					for (Integer dictfunc : funcs) {
						if (dictfunc.equals(func)) {
							return true;
						}
					}
				}
			}
			return false;
		}

		synchronized boolean matches(Locale query, int func) {
			return this.matches(PatternNameFilter.parseULocale(query
					.toString()), func);
		}

		/**
		 * Positive values in func are required functions, negative values
		 * are functions that must be absent.
		 */
		synchronized boolean matches(ULocale query, int[] func) {
			for (String langtag : this.getLangs()) {
				ULocale dictloc = PatternNameFilter.parseULocale(langtag);
				if (PatternNameFilter.localeWildmatch(query, dictloc)) {
					if (func == null) {
						return true;
					}
					List<Integer> funcs = Arrays.asList(this._info
							.getFunctions(langtag));
					boolean match = true;
					for (int req : func) {
						if (req > 0) {
							if (!funcs.contains(req)) {
								match = false;
								break;
							}
						} else if (req < 0) {
							if (funcs.contains(req * (-1))) {
								match = false;
								break;
							}
						}
					}
					if (match) {
						return true;
					}
				}
			}
			return false;
		}

		synchronized boolean matches(Locale query, int[] func) {
			return this.matches(PatternNameFilter.parseULocale(query
					.toString()), func);
		}

		/**
		 * @throws DLTException
		 */
		public Dictionary activate() throws DLTException {
			return activate(0);
		}

		/**
		 * @throws DLTException
		 * @deprecated Use the option bitset version
		 */
		@Deprecated
		public Dictionary activate(boolean useBinary) throws DLTException {
			// Option bit 1 means not binary, and bit 2 means verify the checksum. So
			// useBinary=false with doCheckSum=true gives 3.
			return activate(useBinary ? 2 : 3);
		}

		/**
		 * @throws DLTException
		 * @deprecated Use the option bitset version
		 */
		@Deprecated
		public Dictionary activate(boolean useBinary, boolean doCheckSum) throws DLTException {
			int opt= 0;
			if (!useBinary) {
				opt |= 1;
			}
			if (doCheckSum) {
				opt |= 2;
			}
			return activate(opt);
		}

		/**
		 *
		 * @throws DLTException
		 */
		public synchronized Dictionary activate(int option) throws DLTException {
			// A cached dictionary is reused only while it is still reachable and valid. A reload
			// replaces the header info with the loaded summary and resets the description, because
			// its languages may differ.
			Dictionary rv = this._dictionary.get();
			if (rv == null || !rv.valid()) {
				rv = new Dictionary(this.getFile(), option);
				this._dictionary = new SoftReference<Dictionary>(rv);
				this._description = null;
				this._info = rv.getSummary();
			}
			// Stamped on every call, including cache hits, because deactivateFuzzy keeps the most
			// recently stamped entries; nanoTime is only compared with other nanoTime values.
			this._activatedTime = System.nanoTime();
			return rv;
		}

		/**
		 * Only the references are dropped; callers already holding the Dictionary keep using it.
		 */
		public synchronized void deactivate() {
			this._dictionary.clear();
			this._file.clear();
		}

		public synchronized boolean isActivated() {
			Dictionary dict = this._dictionary.get();
			return (dict != null && dict.valid());
		}

		@Override
		public String toString() {
			return this.getDescription();
		}

		@Override
		public int hashCode() {
			return this._uri.hashCode();
		}

		@Override
		public boolean equals(Object obj) {
			if (this == obj)
				return true;
			if (obj == null)
				return false;
			if (getClass() != obj.getClass())
				return false;
			final Entry other = (Entry) obj;
			if (_uri == null) {
				if (other._uri != null)
					return false;
			} else if (!_uri.equals(other._uri))
				return false;
			return true;
		}

	}

	/**
	 * Creates a matrix with an empty data-spec.
	 */
	public CapMatrix() throws DLTException {
		this(null);
	}

	/**
	 * @param dataSpec
	 * @throws DLTException
	 */
	public CapMatrix(String dataSpec) throws DLTException {

		this.setDataSpec(dataSpec);
	}

	public void setDataSpec(String dataSpec) {
		this.setDataSpec(dataSpec, true);
	}

	/**
	 * Null is treated as an empty spec. New files are added and known ones keep their Entry. When
	 * preferFiles is set, the header of a known file is re-read, and a changed header discards the
	 * loaded dictionary. A file whose header cannot be read is skipped without error.
	 */
	public synchronized void setDataSpec(String dataSpec, boolean preferFiles) {
	        this._dataSpec= (dataSpec == null) ? EMPTY_STRING : dataSpec;

		ArrayList<File> fileSet = CapMatrix.getRequestedFiles(this._dataSpec);
		this._entries.ensureCapacity(this._entries.size() + fileSet.size());
		for (File which : fileSet) {
			// Skips paths that are no longer regular files.
			if (!which.isFile()) {
				continue;
			}
			URI uri = which.toURI().normalize();

			Entry entry2 = null;
			for (Entry entry : this._entries) {
				if (uri.equals(entry.getURI())) {
					entry2 = entry;
					break;
				}
			}
			try {
				if (entry2 == null) {
					this._entries.add(new Entry(which));
					continue;
				} else if (preferFiles) {
					DictionaryInfo dictInfo = new DictionaryInfo();
					Dictionary.readHeader(which, dictInfo);
					entry2.update(dictInfo);
				}
			} catch (DLTException die) {
			} catch (IOException ioe) {
			}
		}
		this._entries.trimToSize();
	}

	public synchronized String getDataSpec() {
		return this._dataSpec;
	}

	/**
	 * 
	 * @return
	 * @throws DLTException
	 */
	public synchronized String[] getAvailableLangs() throws DLTException {
		// The union over all entries, duplicates removed, with no defined order.
		Set<String> langs = new HashSet<String>(this._entries.size());
		for (Entry cfile : this._entries) {
			for (String lang : cfile.getLangs()) {
				langs.add(lang);
			}
		}
		if (langs.isEmpty()) {
			return EMPTY_STRING_ARRAY;
		}
		return langs.toArray(new String[langs.size()]);
	}

	/**
	 * Convenience method, if you don't have a Locale handy.
	 * 
	 */
	public Integer[] getAvailableFuncs(String query) throws DLTException {
		return this.getAvailableFuncs(PatternNameFilter.parseLocale(query));
        }

	/**
	 * Collects the functions of all entries matching the locale.
	 * 
	 */
	public synchronized Integer[] getAvailableFuncs(ULocale query) throws DLTException {
		Set<Integer> funcs = new HashSet<Integer>();
		for (Entry entry : this._entries) {
			for (Integer func : entry.getFuncs(query)) {
				funcs.add(func);
			}
		}
		if (funcs.isEmpty()) {
			return EMPTY_INT_ARRAY;
		}
		return funcs.toArray(new Integer[funcs.size()]);
	}

	/**
	 * Convenience method, if you don't have a ULocale handy.
	 * 
	 */
	public synchronized Integer[] getAvailableFuncs(Locale query) throws DLTException {
		return this.getAvailableFuncs(PatternNameFilter.parseULocale(query.toString()));
	}

	/**
	 * Convenience method, if you don't have a Locale handy.
	 * 
	 */
    public File[] getAvailableFiles(String query) throws DLTException {
		return this.getAvailableFiles(PatternNameFilter.parseLocale(query), 0);
	}

	/**
	 * Files matching the locale, any function.
	 * 
	 */
	public File[] getAvailableFiles(ULocale query) throws DLTException {
	    return this.getAvailableFiles(query, 0);
	}

	/**
	 * Files matching the locale, any function.
	 * 
	 */
	public File[] getAvailableFiles(Locale query) throws DLTException {
	    return this.getAvailableFiles(query, 0);
	}

	/**
	 * Convenience method, if you don't have a Locale handy.
	 * 
	 */
	public File[] getAvailableFiles(String query, int onlyFuncs) throws DLTException {
	    return this.getAvailableFiles(PatternNameFilter.parseLocale(query), onlyFuncs);
	}

	/**
	 * Get a list of files that describe dictionaries matching the locale and
	 * function code.
	 */
	public synchronized File[] getAvailableFiles(ULocale query, int onlyFuncs) throws DLTException {
		ArrayList<File> rv = new ArrayList<File>();
		for (Entry entry : this._entries) {
			if (entry.matches(query, onlyFuncs)) {
				rv.add(entry.getFile());
			}
		}
		if (rv.isEmpty()) {
			return EMPTY_FILE_ARRAY;
		}
		return rv.toArray(new File[rv.size()]);
	}

	/**
	 * Convenience method, if you don't have a ULocale handy.
	 * 
	 */
	public synchronized File[] getAvailableFiles(Locale query, int onlyFuncs) throws DLTException {
		return this.getAvailableFiles(PatternNameFilter.parseULocale(query
				.toString()), onlyFuncs);
	}

	/**
	 * Convenience method, if you don't have a Locale handy.
	 * 
	 */
    public Entry[] getAvailableEntries(String query) throws DLTException {
	return this.getAvailableEntries(PatternNameFilter.parseLocale(query), 0);
    }

	/**
	 * Entries matching the locale, any function.
	 * 
	 */
    public Entry[] getAvailableEntries(ULocale query) throws DLTException {
	return this.getAvailableEntries(query, 0);
    }

	/**
	 * Entries matching the locale, any function.
	 * 
	 */
    public Entry[] getAvailableEntries(Locale query) throws DLTException {
	return this.getAvailableEntries(query, 0);
    }

	/**
	 * Convenience method, if you don't have a Locale handy.
	 * 
	 */
    public Entry[] getAvailableEntries(String query, int onlyFuncs) throws DLTException {
	return this.getAvailableEntries(PatternNameFilter.parseLocale(query), onlyFuncs);
    }

	/**
	 * Get a list of entries that describe dictionaries matching the locale and
	 * function code.
	 */
    public synchronized Entry[] getAvailableEntries(ULocale query, int onlyFuncs) throws DLTException {
	ArrayList<Entry> rv= new ArrayList<Entry>(this._entries.size());
	for (Entry entry: this._entries)
            {
		if (entry.matches(query, onlyFuncs))
                    {
			rv.add(entry);
                    }
            }
	if (rv.isEmpty())
            {
		return EMPTY_ENTRY_ARRAY;
            }
	return rv.toArray(new Entry[rv.size()]);
    }

	/**
	 * Convenience method, if you don't have a ULocale handy.
	 * 
	 */
    public synchronized Entry[] getAvailableEntries(Locale query, int onlyFuncs) throws DLTException {
	return this.getAvailableEntries(PatternNameFilter.parseULocale(query.toString()), onlyFuncs);
    }

    public Entry[] getAvailableEntries(String query, int[] onlyFuncs) throws DLTException {
	return this.getAvailableEntries(PatternNameFilter.parseLocale(query), onlyFuncs);
    }
    
    public synchronized Entry[] getAvailableEntries(ULocale query, int[] onlyFuncs) throws DLTException {
	ArrayList<Entry> rv= new ArrayList<Entry>(this._entries.size());
	for (Entry entry: this._entries)
            {
		if (entry.matches(query, onlyFuncs))
                    {
			rv.add(entry);
                    }
            }
	if (rv.isEmpty())
            {
		return EMPTY_ENTRY_ARRAY;
            }
	return rv.toArray(new Entry[rv.size()]);
    }

    public synchronized Entry[] getAvailableEntries(Locale query, int[] onlyFuncs) throws DLTException {
	return this.getAvailableEntries(PatternNameFilter.parseULocale(query.toString()), onlyFuncs);
    }

    /**
     * @deprecated use getAvailableEntries.
     */
    @Deprecated
    public Entry[] getEntries(Locale query, int[] onlyFuncs) throws DLTException {
        return this.getAvailableEntries(query, onlyFuncs);
    }

	/**
	 * List of all entries, active or not.
	 */
	public synchronized Entry[] getAllEntries() {
		if (this._entries.isEmpty()) {
			return EMPTY_ENTRY_ARRAY;
		}
		return this._entries.toArray(new Entry[this._entries.size()]);
	}

	/**
	 * List of all active dictionaries.
	 */
	public synchronized Dictionary[] getActivatedDicts() {
		ArrayList<Dictionary> rv = new ArrayList<Dictionary>(this._entries
				.size());
		for (Entry entry : this._entries) {
			if (entry.isActivated()) {
				rv.add(entry.getDict());
			}
		}
		if (rv.isEmpty()) {
			return EMPTY_DICT_ARRAY;
		}
		return rv.toArray(new Dictionary[rv.size()]);
	}

	/**
	 * Look for the first dictionary whose URI ends with the given file name (case-insensitive).
	 */
	public synchronized Entry getEntryByFilename(String filename)
			throws DLTException {
                if ((filename == null) || (filename.length() == 0)) {
                    return null;
                }

                // The leading separator makes only a whole last path component match. "EN.dic"
                // becomes "/en.dic" and matches "file:/data/en.dic", but not "file:/data/xen.dic".
                filename= PATH_SEPARATOR + filename.toLowerCase();

                for (Entry entry: this._entries) {
                    URI uri= entry.getURI();
                    String path= uri.toString();

                    // The length check keeps charAt in range when the URI is shorter than the
                    // name.
                    if ((path.length() >= filename.length()) &&
                        (path.charAt(path.length()-filename.length()) == PATH_SEPARATOR)) {
                        path= path.substring(path.length()-filename.length());

                        if (path.equalsIgnoreCase(filename)) {
                            return entry;
                        }
                    }
                }
		return null;
	}

	/**
	 * Get the entry for a file, registering if necessary.
	 * @param file
	 * @return the existing or newly registered Entry
	 * @throws DLTException if file is null or does not exist
	 */
	public synchronized Entry getEntryByFile(File file) throws DLTException {
		// An existing entry is returned as it is, without re-reading its header.
		if (file == null || !file.exists()) {
			throw new DLTException(Messages.getString("file.notexist"));
		}

		URI uri = file.toURI().normalize();
		for (Entry entry : this._entries) {
			if (uri.equals(entry.getURI())) {
				return entry;
			}
		}
		return this.registerEntry(new Entry(file));
	}

	/**
	 * Activate all entries matching the Locale and functions and return them.
	 * @throws DLTException
	 */
	public synchronized Entry[] activate(ULocale query, int onlyFuncs)
			throws DLTException {
                // temp holds strong references to the dictionaries loaded in this loop, so their
                // soft references are not cleared while later entries load. The first failing
                // activation propagates, and entries activated before it stay active.
                ArrayList<Entry> rv = new ArrayList<Entry>(this._entries.size());
                ArrayList<Dictionary> temp = new ArrayList<Dictionary>(this._entries.size());
                for (Entry entry : this._entries) {
                    if (entry.matches(query, onlyFuncs)) {
                        temp.add(entry.activate());
                        rv.add(entry);
                    }
                }
                if (rv.isEmpty()) {
                    return EMPTY_ENTRY_ARRAY;
                }
                return rv.toArray(new Entry[rv.size()]);
	}

	public synchronized Entry[] activate(Locale query, int onlyFuncs)
			throws DLTException {
		return this.activate(PatternNameFilter.parseULocale(query.toString()),
				onlyFuncs);
	}

	/**
	 * Convenience method, if you don't have a ULocale handy.
	 * 
	 */
	@Deprecated
	public Entry[] activate(String query, int onlyFuncs) throws DLTException {
		return this
                        .activate(PatternNameFilter.parseLocale(query), onlyFuncs);
	}

	/**
	 * Deactivate all entries and the Dictionary objects they point to. (The
	 * dictionary data itself is not modified by this process.) The
	 * objects may still be in use by the caller.
	 * 
	 */
	public synchronized void deactivateAll() throws DLTException {
		for (Entry entry : this._entries) {
			entry.deactivate();
		}
	}

	public synchronized void deactivateFile(File file) {
		URI uri = file.toURI().normalize();
		for (Entry entry : this._entries) {
			if (uri.equals(entry.getURI())) {
				entry.deactivate();
			}
		}
	}

	/**
	 * Reduce the number of active dictionaries down to a given cacheSize.
	 * The most recently activated ones are kept; entries set to
	 * noDeactivateFuzzy are not touched at all.
	 * 
	 * @param maxNum to allow activated. Negative number means the limit is effectively infinite.
	 * @throws DLTException
	 */
	public synchronized void deactivateFuzzy(int maxNum) throws DLTException {
		// A negative limit means no limit. When there are no more entries in total than the limit,
		// nothing can exceed it, so the method returns before sorting.
		if (maxNum < 0) {
			return;
		}
		if (this._entries.size() <= maxNum) {
			return;
		}
		ArrayList<Entry> list = new ArrayList<Entry>(this._entries.size());
		for (Entry entry : this._entries) {
			// Pinned entries are neither deactivated nor counted toward the limit.
			if (entry.isActivated() && !entry.isNoDeactivateFuzzy()) {
				list.add(entry);
			}
		}
		if (list.size() <= maxNum) {
			return;
		}
		// most recently activated first
		Collections.sort(list, new Comparator<Entry>() {

			@Override
			public int compare(Entry o1, Entry o2) {
				// nanoTime values are compared by the sign of their difference, not cast to int.
				// Newer entries sort first.
				long cmp = o1.getActivatedTime() - o2.getActivatedTime();
				if (cmp == 0) {
					return 0;
				}
				return (cmp < 0) ? 1 : -1;
			}

		});
		// Everything past the first maxNum is deactivated. With maxNum 2 and 5 eligible active
		// entries, the 3 oldest are deactivated; maxNum 0 deactivates all eligible entries.
		for (int i = maxNum; i < list.size(); i++) {
			Entry entry = list.get(i);
			entry.deactivate();
		}
	}

	/**
	 * Register the given dictionary to accelerate subsequent calls to "getDict object" methods.
	 * The dictionary is assumed to be already opened.
	 * 
	 * @param file
	 * @param dict
	 * @return
	 * @throws DLTException
	 */
	public synchronized Entry registerDictionary(File file, Dictionary dict)
			throws DLTException {
		if (dict == null || !dict.valid()) {
			throw new DLTException(Messages.getString("invalid.dict"));
		}
		// The dictionary's read lock is held while the Entry copies its summary.
		synchronized (dict.readLockObject) {
			return this.registerEntry(new Entry(file, dict));
		}
	}

	/**
	 * Add an entry unless an equal one is already registered.
	 */
	public synchronized Entry registerEntry(Entry entry) throws DLTException {
		if (entry == null) {
			return null;
		}
		if (!this._entries.contains(entry)) {
			this._entries.add(entry);
		}
		return entry;
	}

	/**
	 * Each element of the spec is a regular file, a directory, or a name pattern matched in the
	 * parent directory. A directory contributes only the regular files directly inside it, with no
	 * recursion. Duplicates are removed by File.equals, which compares paths, so setDataSpec
	 * dedupes again by URI.
	 */
	private static ArrayList<File> getRequestedFiles(String dataSpec) {
		ArrayList<File> fileList = new ArrayList<File>();

		String[] paths = dataSpec.split(File.pathSeparator);
		for (String path : paths) {
			File file = new File(path);
			if (file.isFile() && !fileList.contains(file)) {
				fileList.add(file);
			} else { // wildcard matching on last path component
				File[] files2;
				if (file.isDirectory()) {
					files2 = file.listFiles();
				} else {
					File abs = file.getAbsoluteFile();
					String dirname = abs.getParent();
					if (dirname == null) {
						continue;
					}
					File dir = new File(dirname);
					files2 = dir
							.listFiles(new PatternNameFilter(abs.getName()));
				}
				// listFiles gives null for a missing directory or an I/O error; such a path
				// contributes nothing.
				if (files2 == null) {
					continue;
				}
				for (File local : files2) {
					if (!local.isFile()) {
						continue;
					}
					if (fileList.contains(local)) {
						continue;
					}
					fileList.add(local);
				}
			}
		}
		return fileList;
	}

	/**
	 * This method does nothing.
	 * @deprecated
	 * @param maxNum
	 */
	@Deprecated
	public void setDictCacheSize(int maxNum) {
	}

	@Deprecated
	public int getDictCacheSize() {
		return 0;
	}

}
