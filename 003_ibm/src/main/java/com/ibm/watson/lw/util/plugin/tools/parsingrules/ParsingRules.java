/*
 * Holds four final strings describing contributed parsing rules: their name, jar, documentation
 * and types, each set once by the constructor and never changed afterwards.
 */
package com.ibm.watson.lw.util.plugin.tools.parsingrules;

/**
 * Parsing rules contributed through the extension point com.ibm.watson.langware.parsingRules.
 */
public class ParsingRules {

	private final String name;
	private final String jar;
	private final String documentation;
	private final String types;

	public ParsingRules(String name, String jar, String documentation, String types) {
		this.name = name;
		this.jar = jar;
		this.documentation = documentation;
		this.types = types;
	}
}
