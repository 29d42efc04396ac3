package com.ibm.talent.jfst.type;

import org.apache.uima.cas.Type;

/**
 * A direct subtype that localizes a type for a language: its name is the base type name, '_' and
 * the language part, e.g. "my.Person_en", "my.Person_en_US", or "my.Person_default" for the
 * fallback. Language ids compare case-insensitively with '-' read as '_'.
 */
public class LocalizedType {

	private static final String DEFAULT_PART = "default";

	private final Type type;

	static String getCopyright() {
		return "\n\n(C) Copyright Example Vendor 2006, 2013.\n\n";
	}

	public LocalizedType(Type type) {
		this.type = type;
	}

	public Type getType() {
		return type;
	}

	/**
	 * The part after the first '_' of the short name, or "" when there is none.
	 */
	public String getLocalisedPartCandidate() {
		String shortName = type.getShortName();
		int i = shortName.indexOf('_');
		return i < 0 ? "" : shortName.substring(i + 1);
	}

	public boolean isLocalizedTypeOf(String typeName) {
		String part = getLocalisedPartCandidate();
		return part.length() > 0 && type.getName().equals(typeName + "_" + part);
	}

	public boolean isExactMatchForLanguage(String language) {
		return language != null && normalize(language).equals(normalize(getLocalisedPartCandidate()));
	}

	/**
	 * True when the type's part is a leading subtag of the language, e.g. "en" for "en-US".
	 */
	public boolean isPartialMatchForLanguage(String language) {
		return language != null && normalize(language).startsWith(normalize(getLocalisedPartCandidate()) + "_");
	}

	public boolean isDefaultType() {
		return DEFAULT_PART.equalsIgnoreCase(getLocalisedPartCandidate());
	}

	private static String normalize(String language) {
		return language.replace('-', '_').toLowerCase();
	}
}
