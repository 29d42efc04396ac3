package com.ibm.dltj.uima_annotator.lex_analysis;

import com.ibm.dltj.CapMatrix;
import com.ibm.dltj.DLTException;
import com.ibm.dltj.Dictionary;
import com.ibm.langware.annotator.Copyright;

import java.io.File;

/** 
 * Manages Dictionary caching. 
 * <br/><br/>  
 * This cacheManager returns shared references to Dictionary objects, kept in a single com.ibm.dltj.CapMatrix
 * which maintains a collection of references to live Dictionary objects.
 */
@Copyright("\n\n(C) Copyright Example Vendor 2006, 2012.\n\n") public final class DictionariesCacheManager
{
	private static DictionariesCacheManager instance = null; 

	/** Dictionary object cache. */
	private final CapMatrix cm;

	/**
	 * The instance is created on the first call, and later calls return the same instance and
	 * therefore the same CapMatrix.
	 */
	public static synchronized DictionariesCacheManager getInstance() throws DLTException {
		if(DictionariesCacheManager.instance == null) {
			DictionariesCacheManager.instance = new DictionariesCacheManager();
		}
		return DictionariesCacheManager.instance;
	}

	private DictionariesCacheManager() throws DLTException
	{		
		cm = new CapMatrix (null);
	}
	
	/** Sets the data spec used by the cache. */
	public void updateDataSpec(String aDataSpec) {
		cm.setDataSpec(aDataSpec);
	}

	public Dictionary [] getDictionaries(CapMatrix.Entry [] entries) throws DLTException {
		Dictionary [] dicts = new Dictionary [entries.length];
		for (int i = 0; i < entries.length; i++) {
			// Matching is by file. An entry already cached for that file is activated instead of
			// the caller's, and only unknown files are registered. The result has the same length
			// and order as entries.
			CapMatrix.Entry ent = cm.getEntryByFile(entries [i].getFile());
			if (ent == null) {
				ent = entries [i];
				cm.registerEntry(ent); // New file to cache. 
			} 

			dicts [i] = ent.activate();
		}
		return dicts;
	}

	public Dictionary getDictionaryByFile(File file) throws DLTException {
		CapMatrix.Entry adaptedEntry = cm.getEntryByFile(file);
		return adaptedEntry.activate();
	}

	public Dictionary getDictionaryByFilename(String fileName) throws DLTException {
		Dictionary result = null;
		File file = new File (fileName);
		CapMatrix.Entry adaptedEntry = null;
		// An existing file is looked up by File and any other name by filename. Null is returned
		// when the cache holds no entry for it.
		if (file.isFile () == true) {
			adaptedEntry = cm.getEntryByFile(file);
		} else {
			adaptedEntry = cm.getEntryByFilename(fileName);
		}
		if (adaptedEntry != null) {
			result = adaptedEntry.activate();
		}
		return result;
	}

	public void deactivateAll() throws DLTException {
		cm.deactivateAll();
	}

	public void deactiveFile(File file) {
		cm.deactivateFile(file);
	}
}
