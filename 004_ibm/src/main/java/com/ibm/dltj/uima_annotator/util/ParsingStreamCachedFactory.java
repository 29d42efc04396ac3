package com.ibm.dltj.uima_annotator.util;

import com.ibm.dltj.uima_annotator.LexicalParsingStream;
import com.ibm.dltj.uima_annotator.lex_analysis.LexicalAnalyzer;

import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;

/**
 * Implements a cached factory that provide reusable ParsingStream objects 
 * specific to each LexicalAnalyzer.
 */
public class ParsingStreamCachedFactory {

	/**
	 *
	 * Inner objects that associate an lexical parsing stream object with
	 * a creation time. These objects are put into the ParsingStreamToUse objects
	 * cache.
	 */
	private class CacheEntry {
		/** The ParsingStreamToUse object */
		/*package*/ LexicalParsingStream parsingStream;
		/**
		 * Keeps the time when the object was last handed out.
		 */
		/*package*/ long creationTime;

		/**
		 * creationTime starts at 0 here; getResultHandlerObject sets it right after the entry is
		 * put in the map.
		 */
		public CacheEntry(LexicalParsingStream ps) { parsingStream = ps; }
	}

	/**
	 * The maximum cache size.
	 */
	private static final int MAX_CACHE_SIZE = 10;

	/**
	 * Singleton instance of the factory.
	 */
	private static ParsingStreamCachedFactory instance = null;

	/**
	 * Map holding the cached objects, indexed by their associated LexicalAnalyzer
	 */
	private final Map cache = new Hashtable(MAX_CACHE_SIZE);

    static String getCopyright() {
        return "\n\n" +
            "(C) Copyright Example Corp. 2003, 2007.\n\n";
    }
	private ParsingStreamCachedFactory() {
	}

	/**
	 * Provides a singleton instance of the factory
	 *
	 * @return the singleton instance of the factory
	 */
	public static synchronized ParsingStreamCachedFactory getInstance() {
		// Created on the first call; every later call gets the same factory and so the same cache.
		if(instance == null) {
			instance = new ParsingStreamCachedFactory();
		}
		return instance;
	}

	/**
	 * Returns a Parsing Stream instance associated with the provided LexicalAnalyzer
	 * and updates the creation age of the object found into cache. 
	 * If the object cannot be found, a new one is created and stored in cache;
	 * when the cache is full, the oldest entry is removed first.
	 *
	 * @return the parsing stream associated with the given lexical analyzer
	 */
	public LexicalParsingStream getResultHandlerObject(LexicalAnalyzer la) {
		//check if we have such item into cache
		CacheEntry item = (CacheEntry)cache.get(la);

		// Eviction runs before the insert, so the map stays at MAX_CACHE_SIZE entries: with 10
		// present, one is dropped and the new one makes 10 again.
		if(item == null) {
			/* check if we have too many items in cache, in that
			case remove the oldest */
			if(cache.size() >= MAX_CACHE_SIZE)
				deactivateFuzzy();
			// If create throws, the eviction above has already happened and nothing is added for
			// this analyzer.
			item = create(la);
			cache.put(la, item);
		}

		//update the cache entry for incrementing its life time
		item.creationTime = System.currentTimeMillis();
		// Analyzers equal by equals/hashCode share one stream object. A null analyzer makes
		// Hashtable throw NullPointerException.
		return item.parsingStream;
	}

	/**
	 *
	 * Forces disposing the required la object from cache
	 */
	public void dispose(LexicalAnalyzer la) {
		// Removing an analyzer that is not cached does nothing. The next request for it builds a
		// fresh stream.
		cache.remove(la);
	}

	/**
	 * Removes one entry from cache, that corresponds to 
	 * the one with the oldest creation time
	 *  
	 */
	private void deactivateFuzzy() {
		// The first entry is always taken as the oldest because oldestEntry starts null, so the
		// initial 0 is never compared.
		Map.Entry oldestEntry = null;
		long oldestEntryCreationTime = 0;

		// Hashtable's own methods lock this monitor, so no other thread changes the map while the
		// entry set is iterated.
		synchronized(cache) {
			Iterator entriesItr = cache.entrySet().iterator();

			while(entriesItr.hasNext()) {
				Map.Entry entry = (Map.Entry)entriesItr.next();
				CacheEntry current = (CacheEntry)entry.getValue();

				// The strict comparison keeps the first entry found on equal times. Which one that
				// is depends on Hashtable iteration order.
				if( (oldestEntry == null) ||
					(current.creationTime < oldestEntryCreationTime) ) {

					oldestEntry = entry;
					oldestEntryCreationTime = current.creationTime;
				}
	       }

			// An empty cache leaves nothing to remove.
			if(oldestEntry != null)
				cache.remove(oldestEntry.getKey());
		}
	}

	/**
	 * Initiates a new cache entry.
	 *
	 * @param la the lexical analyzer to be used for entries initialization
	 *
	 * @return a cache entry containing an object of the type provided by the
	 * LexicalAnalyzer param passed.
	 *
	 * @throws IllegalArgumentException if the required ParsingStream class cannot
	 * be successfully instantiated.
	 */
	private CacheEntry create(LexicalAnalyzer la) {
		try {
			// Needs an accessible no-argument constructor. Access and instantiation failures leave
			// as IllegalArgumentException below.
			Object psObject = la.getResultHandlerClass().newInstance();
			
			if(psObject instanceof LexicalParsingStream) {
				return new CacheEntry((LexicalParsingStream)psObject);
			} else {
				// A class that is not a LexicalParsingStream fails with no message.
				throw new IllegalArgumentException();
			}
		} catch(IllegalAccessException ex) {
			throw new IllegalArgumentException(ex.getLocalizedMessage());
		} catch(InstantiationException ex) {
			throw new IllegalArgumentException(ex.getLocalizedMessage());
		}
	}
}
