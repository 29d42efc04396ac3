package com.ibm.dltj.uima_annotator.util;

import com.ibm.icu.util.ULocale;
import com.ibm.langware.annotator.Copyright;

/**
 * Helper class that holds a language including a static territory information.
 * <p>
 * If the territory information for a specific language is important this helper
 * class is invaluable.
 * </p>
 * <p>
 * The important number is the type of the language. The language type might be
 * used to load a specific model for the given language (e.g. JA).
 * </p>
 */
@Copyright("\n" //
		+ "\n" //
		+ "(C) Copyright Sample Vendor 2006, 2012.\n" //
		+ "\n")
public final class Language {

	/**
	 * Enumeration of language types.
	 * <p>
	 * {@link #JA Japanese}, {@link #ZH Chinese}, {@link #EU European Style}.
	 */
	public enum LanguageType {
		/**
		 * Enum constant for the European language type.
		 * <p>
		 * All other languages that are not JA or ZH have this language type.
		 * <p>
		 * <em>Hint:</em> There is no country code ({@code EU}).
		 * </p>
		 */
		EU,
		/**
		 * Enum constant for the Japanese language type.
		 */
		JA,
		/**
		 * Enum constant for the Chinese language type.
		 */
		ZH;
	}

	/** Language Type (JA, ZH, EU). */
	private final LanguageType mLangType;

	/** ISO language code (ISO-639). */
	private String mISOLangNoTerritory;

	/** Normalized ISO 639/3166 language code. */
	private String mISOLangNormalized;

	/** ISO region code (ISO 3166). */
	private String mISOTerritory;

	/**
	 * Creates a new language helper class.
	 * <p>
	 * Creates a new language helper class and builds a normalized language
	 * identifier. The ISO language code and the ISO region code are stored
	 * separately and converted to lower case and upper case.
	 * </p>
	 *
	 * @param aLanguage
	 *            The language name (ISO 639/3166).
	 */
	public Language(final String aLanguage) {
		// This order is required: determineLangType reads mISOLangNoTerritory, which
		// normalizeLangName sets.
		normalizeLangName(aLanguage);
		mLangType = determineLangType(mISOLangNoTerritory);
	}

	/**
	 * Returns the normalized language identifier (e.g. en-US).
	 *
	 * @return The full normalized language identifier (ISO 3166/639).
	 * @see #toString()
	 */
	public String getLanguageFullName() {
		return mISOLangNormalized;
	}

	/**
	 * Returns the Language Code ISO-639.<br>
	 * Example: 'en-US' return 'en', 'en' return 'en'
	 *
	 * @return The language without any territory information (ISO 639).
	 */
	public final String getLanguageWithNoTerritory() {
		return mISOLangNoTerritory;
	}

	/**
	 * Returns the territory that was contained in the normalized language
	 * string (ISO 3166).
	 *
	 * @return The territory information of the used normalized language
	 *         identifier (ISO 3166/639).
	 */
	public final String getTerritory() {
		return mISOTerritory;
	}

	/**
	 * Determines whether a territory information is part of construction string
	 * 'languageISO' For example 'en-us' has a territory and 'en' not.
	 *
	 * @return <code>true</code> if there is a territory (normalized language is
	 *         ISO 3166/639)
	 */
	public final boolean hasTerritoryInformation() {
		// The territory is "" when no territory was given, never null.
		return (mISOTerritory.length() > 0);
	}

	/** Returns the language type. */
	public final LanguageType getLanguageType() {
		return mLangType;
	}

	/**
	 * Determines whether the class has this type.
	 *
	 * @param aLanguageType
	 *            The language type to call for.
	 * @return <code>true</code> if the language type matches the given parameter.
	 */
	public final boolean isLanguageOfType(final LanguageType aLanguageType) {
		return (mLangType == aLanguageType);
	}

	/**
	 * Returns the language fullname.
	 *
	 * @see #getLanguageFullName()
	 * @return The normalized language identifier (ISO 3166/639)
	 */
	@Override
	public String toString() {
		return getLanguageFullName();
	}

	/**
	 * Normalize Language Names to make it simpler. The following requirements
	 * should be handled
	 * <ul>
	 * <li>There may be a variant like en_US_ANSI or co_US_ANSI (ansi, ascii
	 * etc). The variant will be skipped.</li>
	 * <li>Cases are usually not important in languages. So everything without
	 * country should be lower and everything within country should be upper
	 * case</li>
	 * </ul>
	 * <br>
	 * Example:
	 * <ul>
	 * <li>en -> en</li>
	 * <li>en_US -> en-US</li>
	 * <li>en_US_ANSI -> en-US</li>
	 * </ul>
	 *
	 * @param aLanguage
	 *            The language to normalize.
	 */
	private void normalizeLangName(final String aLanguage) {

		// Only the language and territory parts are read, so a variant such as ANSI is dropped.
		final org.apache.uima.cas.text.Language lang = //
		new org.apache.uima.cas.text.Language(aLanguage);

		mISOLangNoTerritory = lang.getLanguagePart().toLowerCase();
		// A missing territory becomes "" so the concatenation below and hasTerritoryInformation
		// never see null.
		mISOTerritory = (lang.getTerritoryPart() == null) ? "" : lang
				.getTerritoryPart().toUpperCase();
		// Variants will be automatically skipped...
		mISOLangNormalized = mISOLangNoTerritory;
		// For example, en_us_ansi gives "en" + '-' + "US" = "en-US"; plain "EN" gives "en".
		if (mISOTerritory.length() > 0) {
			// Build language string like 'en-US'
			mISOLangNormalized += '-' + mISOTerritory;
		}
	}

	/**
	 * Find the correct language type to the given language (ISO 639).
	 * <p>
	 * Uses ICU4J to determine a valid language type. If no language type could
	 * be found the method defaults to European language
	 * ({@link LanguageType#EU}).
	 * </p>
	 * <p>
	 * The method uses the element with the same name as language name (e.g. the
	 * language name {@code FR} maps to the language type {@link LanguageType#EU}
	 * because there is no language type with the name {@code FR}. If the user
	 * specifies {@code JA} this method maps the language type to
	 * {@link LanguageType#JA}.
	 * </p>
	 *
	 * @param aLanguage
	 *            The language name (ISO 639).
	 * @return The first language type that describes the language (ISO 639).
	 */
	private static LanguageType determineLangType(final String aLanguage) {
		// ICU extracts the language code, which is upper-cased and compared with each enum name.
		// "ja" becomes "JA" and gives JA, while "fr" matches no name and falls back to EU. A code
		// of "eu" matches EU directly, with the same result.
		for (final LanguageType type : LanguageType.values()) {
			final String lang = ULocale.getLanguage(aLanguage).toUpperCase();
			if (type.name().equals(lang)) {
				return type;
			}
		}
		return LanguageType.EU;
	}
}
