/*
 * Holds four final strings describing a contributed dictionary: its name, dic, documentation and
 * types, each set once by the constructor and never changed afterwards.
 */
package com.ibm.watson.lw.util.plugin.tools.dictionaries;

/**
 * A dictionary contributed through the extension point com.ibm.watson.langware.dictionaries.
 */
public class Dictionary {

	private final String name;
	private final String dic;
	private final String documentation;
	private final String types;

	public Dictionary(String name, String dic, String documentation, String types) {
		this.name = name;
		this.dic = dic;
		this.documentation = documentation;
		this.types = types;
	}
}
