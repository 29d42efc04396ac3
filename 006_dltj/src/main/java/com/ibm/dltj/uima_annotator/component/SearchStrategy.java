package com.ibm.dltj.uima_annotator.component;

import com.ibm.dltj.common.annotations.NonNull;
import com.ibm.dltj.common.annotations.Nullable;
import com.ibm.icu.util.ULocale;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.apache.uima.cas.text.Language;

/**
 * Define the model search strategy. 
 */
public enum SearchStrategy {
	/**
	 * Search only for the current, specifically requested language. For Example "x-unspecified".
	 */
	NONE {

		@Override
		public List<String> fallbackLanguages(@Nullable String language, 
				@Nullable String defaultLanguage) {
			List<String> list = new ArrayList<>();
			add(list, language);
			return list;
		}
		
	},
	/**
	 * Search for the current, specifically requested language. Fall back to the default language.
	 */
	DEFAULT_FALLBACK {

		@Override
		public List<String> fallbackLanguages(@Nullable String language, 
				@Nullable String defaultLanguage) {
			List<String> list = new ArrayList<>();
			add(list, language);
			add(list, defaultLanguage);
			return list;
		}

	},
	/**
	 * Search for the current, specifically requested language. Then fall back on the partial sub-setting of this language. Finally rollback to the
	 * default language model.
	 */
	LANGUAGE_FALLBACK {

		@Override
		public List<String> fallbackLanguages(@Nullable String language, 
				@Nullable String defaultLanguage) {
			List<String> list = new ArrayList<>();

			// Adds each prefix cut at a '-' or '_' from longest to shortest, then the default. For
			// example, "zh_Hant_TW" gives "zh_Hant_TW", "zh_Hant", "zh", each with its variants
			// from add.
			if (language == null) {
				add(list, defaultLanguage);
				return list;
			}
			int l = language.length();
			do {
				String prefix = language.substring(0, l);
				add(list, prefix);
				// Stops here so that no shorter prefix of "x-unspecified" is searched.
				if (prefix.equalsIgnoreCase("x-unspecified"))
					break;
				while (--l >= 0) {
					char c = language.charAt(l);
					if ((c == UIMA_CANONICAL_LANG_SEPARATOR) || (c == ULOCALE_CANONICAL_LANG_SEPARATOR)) break;
				}
			} while (l > 0);
			add(list, defaultLanguage);

			return list;
		}

	};

	/* 
	 * Parse a String to convert it into the search strategy defined by the static referents in this class. 
	 * Defaults to {@link #NONE} if the strategy cannot be identified. 
	 */
	@NonNull
	static SearchStrategy parse(@Nullable String string) {
		/*
		 * No parameter! Return the default.
		 */
		if (string == null || string.isEmpty())
			return NONE;
		
		// Matching ignores case, and unrecognised strings fall back to NONE, the same as null.
		if ("none".equalsIgnoreCase(string))
			return NONE;
		
		if ("default_fallback".equalsIgnoreCase(string))
			return DEFAULT_FALLBACK;
		
		if ("language_fallback".equalsIgnoreCase(string))
			return LANGUAGE_FALLBACK;
		
		return NONE;
	}
	
    @NonNull
    abstract public List<String> fallbackLanguages(@Nullable String language, 
            @Nullable String defaultLanguage);

    
	private static final char ULOCALE_CANONICAL_LANG_SEPARATOR = '_';
	private static final char UIMA_CANONICAL_LANG_SEPARATOR = '-';

	@Nullable
	static String normalizedLanguage(@Nullable String language) {
		if (language == null)
			return null;
		
		// Returned as-is in lowercase, skipping the subtag upper-casing below.
		if (language.equalsIgnoreCase("x-unspecified"))
			return "x-unspecified";
		
		StringBuilder sb = new StringBuilder(language.length());

		int i;
		for(i = 0; i < language.length(); i++) {
			char c = language.charAt(i);
			if ((c == UIMA_CANONICAL_LANG_SEPARATOR) || (c == ULOCALE_CANONICAL_LANG_SEPARATOR)) {
				break;
			}
		}
		// Lowercases up to the first separator and uppercases everything after it, then turns '_'
		// into '-'. For example, "EN_us" gives "en-US" and "zh_hant_tw" gives "zh-HANT-TW".
		sb.append(language.substring(0, i).toLowerCase(Locale.ENGLISH));
		sb.append(language.substring(i).toUpperCase(Locale.ENGLISH));
		return sb.toString().replace(ULOCALE_CANONICAL_LANG_SEPARATOR, UIMA_CANONICAL_LANG_SEPARATOR).trim();
	}

	/*
	 * Add the normalized, raw, separator-swapped and canonicalized forms of the language, skipping duplicates.
	 */
	protected final static void add(@NonNull List<String> list, @Nullable String language) {
		// A null language adds nothing, so NONE with a null language returns an empty list.
		if (language == null) return;
		
		String f;
		// Insertion order is search priority: the normalized form first, then the raw form and the
		// variants. Duplicates are skipped, so each form keeps its earliest position.
		if (!list.contains(f = normalizedLanguage(language)))
			list.add(f);
		
		if (!list.contains(f = language))
			list.add(f);

		if (!list.contains(f = language.replace(UIMA_CANONICAL_LANG_SEPARATOR, ULOCALE_CANONICAL_LANG_SEPARATOR)))
			list.add(f);

		if (!list.contains(f = language.replace(ULOCALE_CANONICAL_LANG_SEPARATOR, UIMA_CANONICAL_LANG_SEPARATOR)))
			list.add(f);

		if (!list.contains(f = ULocale.canonicalize(language)))
			list.add(f);

		// f is the ULocale canonical form here, not the raw language.
		if (!list.contains(f = f.replace(ULOCALE_CANONICAL_LANG_SEPARATOR, UIMA_CANONICAL_LANG_SEPARATOR)))
			list.add(f);

		if (!list.contains(f = Language.normalize(language)))
			list.add(f);

		// f is the UIMA Language.normalize result here.
		if (!list.contains(f = f.replace(UIMA_CANONICAL_LANG_SEPARATOR, ULOCALE_CANONICAL_LANG_SEPARATOR)))
			list.add(f);
		
	}

}
