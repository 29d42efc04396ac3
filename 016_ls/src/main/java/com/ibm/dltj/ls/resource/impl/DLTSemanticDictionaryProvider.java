/*
 * Keeps one process-wide instance that opens GraphNode dictionaries and caches each one by URL.
 * Because open is synchronized, concurrent callers for one URL share a single dictionary that is
 * opened once. A failed open throws before anything is cached, so a later call tries again.
 */
package com.ibm.dltj.ls.resource.impl;

import com.ibm.dltj.ls.resource.GraphNode;
import com.ibm.dltj.ls.resource.SemanticDictionary;

import java.io.IOException;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

public class DLTSemanticDictionaryProvider {
	static String getCopyright() {
		return "\n\n(C) Copyright Example Corp. 2003, 2008.\n\n";
	}

	private static final DLTSemanticDictionaryProvider instance;
	static {
		instance = new DLTSemanticDictionaryProvider();
	}

	private DLTSemanticDictionaryProvider() { }

	public static DLTSemanticDictionaryProvider getInstance() {
		return instance;
	}

	private final Map<URL, SemanticDictionary<GraphNode>> dicts = new HashMap<URL, SemanticDictionary<GraphNode>>();

	// dictionaries are opened once and cached by URL
	public synchronized SemanticDictionary<GraphNode> open(URL url) throws IOException {
		if(dicts.containsKey(url)) {
			return dicts.get(url);
		}
		SemanticDictionary<GraphNode> repo = DLTSemanticDictionary.newInstance(url);
		repo.open();
		// The key is the URL the dictionary was created with, so the check above matches it on
		// later calls.
		dicts.put(repo.getUrl(), repo);
		return repo;
	}
}
