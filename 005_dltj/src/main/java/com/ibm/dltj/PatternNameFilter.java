package com.ibm.dltj;

import com.ibm.icu.util.ULocale;

import java.io.File;
import java.io.FilenameFilter;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Selects file / directories from list
 * 
 */

public final class PatternNameFilter implements FilenameFilter {
	static String getCopyright() {
		return "\n\n(C) Copyright IBM Corp. 2003, 2012.\n\n";
	} 

	private final String _pattern;

	/**
	 * Matches runs of characters other than '_' and '-', so "en_US" yields "en" and "US".
	 */
	static private final String REGEX = "[^_-]+";
	static private final String EMPTY_STRING = "";

	public PatternNameFilter(String pattern) {
		_pattern = pattern;
	}

	public boolean accept(File dir, String name) {
		return wildmatch(_pattern, name);
	}

	/**
	 * Iterative pattern matching for strings.
	 *
	 *    Globbing rules:
	 *    '*'    matches any sequence of characters
	 *    '?'    matches any single characters
	 */
	public static boolean wildmatch(String p, String t) {
		int lastStar = 0, starredP = 0;
		int tpos = 0, ppos = 0;
		int tlen = t.length(), plen = p.length();

		// Here tpos indexes the pattern p and ppos indexes the text t. This loop matches the part
		// before the first '*' with no backtracking, so a mismatch there fails at once.
		while (ppos < tlen && tpos < plen && p.charAt(tpos) != '*') {
			if (p.charAt(tpos) != t.charAt(ppos) && p.charAt(tpos) != '?')
				return false;
			tpos++;
			ppos++;
		}

		while (ppos < tlen && (tpos < plen || lastStar > 0)) {
			if (tpos < plen && p.charAt(tpos) == '*') {
				tpos++;
				// A '*' at the end of the pattern matches whatever text is left.
				if (tpos >= plen)
					return true;
				lastStar = tpos;
				// Remember where to restart: the pattern just after this star, and the text one
				// character later than now.
				starredP = ppos + 1;
			}
			else if (tpos < plen && (p.charAt(tpos) == t.charAt(ppos) || p.charAt(tpos) == '?')) {
				tpos++;
				ppos++;
			}
			else {
				// On a mismatch, retry from the last star and let it absorb one more text
				// character. For "a*c" against "abbc" the star takes nothing, then "b", then "bb"
				// before 'c' matches.
				tpos = lastStar;
				ppos = starredP++;
			}
		}
		// Trailing stars match the empty rest of the text.
		while (tpos < plen && p.charAt(tpos) == '*')
			tpos++;
		return tpos >= plen && ppos >= tlen;
	}

	/**
	 * Language name matcher using wildmatch. Pattern values can contain
	 * wildcard '*' characters. All three components (language, country, and variant)
	 * are matched seperately, and if any specified component doesn't match, then
	 * the language names don't match. An empty string for any component will
	 * match anything. 
	 **/
	public static boolean langNameWildmatch(String p, String t) {
		return localeWildmatch(parseLocale(p), parseLocale(t));
	}

	/**
	 * Language name matcher using wildmatch. Pattern values can contain
	 * wildcard '*' characters. All three components (language, country, and variant)
	 * are matched seperately, and if any specified component doesn't match, then
	 * the language names don't match. An empty string for any component will
	 * match anything. 
	 **/
	public static boolean localeWildmatch(ULocale p, ULocale t) {
		// Identical or equal locales match without being parsed.
		if (p == t || p.equals(t))
			return true;
		return localeWildmatch(parseLocale(p), parseLocale( t));
	}

	/**
	 * Language name matcher using wildmatch. Pattern values can contain
	 * wildcard '*' characters. All three components (language, country, and variant)
	 * are matched seperately, and if any specified component doesn't match, then
	 * the locales don't match. An empty string for any component will
	 * match anything. 
	 **/
	public static boolean localeWildmatch(Locale p, Locale t) {
		if (p == t || p.equals(t))
			return true;
		if (!matches(p.getLanguage(), t.getLanguage()))
			return false;
		if (!matches(p.getCountry(), t.getCountry()))
			return false;
		if (!matches(p.getVariant(), t.getVariant()))
			return false;
		return true;
	}

	private static boolean matches(String p, String t) {
		// An empty or "*" component in the pattern accepts any value.
		if (p.length() == 0 || p.equals("*")) {
			return true;
		}
		// Components compare ignoring case; toLowerCase uses the default locale.
		p = p.toLowerCase();
		t = t.toLowerCase();
		if (p.equals(t)) {
			return true;
		}
		// Now use wildmatch. We know that p isn't a simple asterisk or
		// an empty string, but it may still contain asterisks.
		return wildmatch(p, t);
	}

	static Locale parseLocale(ULocale loc) {
		return parseLocale(loc.toString());
	}

	static Locale parseLocale(String oldLocaleString) {
		String language = EMPTY_STRING;
		String country = EMPTY_STRING;
		String variant = EMPTY_STRING;

		// A string with no run leaves all three components empty, and such a pattern matches any
		// locale.
		Matcher m = Pattern.compile(REGEX).matcher(oldLocaleString);
		if (m.find()) {
			language = m.group();
			if (language.length() == 3) {
				language = new ULocale(language, EMPTY_STRING, EMPTY_STRING).getLanguage();
			}

			if (m.find()) {
				country = m.group();

				if (country.length() == 3) {
					country = new ULocale(EMPTY_STRING, country, EMPTY_STRING).getCountry();
				}

				if (m.find()) {
					// The variant is everything from the third run to the end, separators
					// included: "de_DE_X_Y" gives variant "X_Y".
					variant = oldLocaleString.substring(m.start());
				}                
			}
		}

		return new Locale(language, country, variant);
	}

}
