package com.ibm.dltj.tagger.impl;

import com.ibm.dltj.tagger.Resource;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

/**
 * The Hebrew tagger's tables (lemmas, inflections, part-of-speech trigrams), each a resource named
 * by its id. A table is read from the file of that name in the working directory when there is
 * one, else from beside this class on the classpath; a table found in neither is absent, and
 * getResource gives null for it.
 */
public class TaggerDictionary {

	private final Map<String, Resource> resources = new HashMap<String, Resource>();

	public void open() throws IOException {
		DefaultResource[] tables = { new LemmaTableHe(), new InflectionTableHe(), new PosProbabilityTableHe() };
		for (DefaultResource table : tables) {
			if (new File(table.getId()).exists()) {
				table.open();
			} else {
				InputStream in = TaggerDictionary.class.getResourceAsStream(table.getId());
				if (in == null) {
					continue;
				}
				try (DataInputStream dis = new DataInputStream(new BufferedInputStream(in))) {
					table.load(dis);
				}
			}
			resources.put(table.getId(), table);
		}
	}

	public Resource getResource(String id) {
		return resources.get(id);
	}
}
