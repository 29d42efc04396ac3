package com.ibm.dltj.tagger.feature;

import com.ibm.dltj.tagger.TagHandler;

/**
 * Creates a {@link TagHandler} for a number of languages and a number of tagging vocabularies. See
 * {@link PennTag}, {@link SimplifiedTag}, and {@link ArabicTag} for encodings of particular tag
 * sets for languages currently supported.
 * 
 */
public class TagHandlerFactory {

	/** Copyright notice. */
	static String getCopyright() {
		return "\n\n" + "(C) Copyright IBM Corp. 2003, 2010." + "\n\n"; //$NON-NLS-1$
	}

	/**
	 * Creates a {@link TagHandler} for a specific language using a default tagset for that language
	 * 
	 * Language codes follow ISO-639 conventions and must match exactly one of the supported
	 * primary language codes.
	 * 
	 * @param languageCode
	 *            a ISO-639 language code (e.g., "en")
	 * @return tag handler, or <code>null</code> for an unsupported language
	 */
	public static < T > TagHandler<T> createHandler(final String languageCode) {
		// Codes must match exactly and in lower case, so "EN", "en-US" and a null code all get
		// null. The raw handler for "ja" and "zh" is returned through an unchecked cast and fits
		// only when T is String.
		if ("ar".equals(languageCode)) //$NON-NLS-1$
			return (TagHandler<T>) new DefaultTagHandler<ArabicTag>(ArabicTag.class);
		else if ("en".equals(languageCode)) //$NON-NLS-1$
			return (TagHandler<T>) new DefaultTagHandler<PennTag>(PennTag.class);
		else if ("da".equals(languageCode) // Danish //$NON-NLS-1$
				|| "de".equals(languageCode) // German //$NON-NLS-1$
				|| "es".equals(languageCode) // Spanish //$NON-NLS-1$
				|| "fr".equals(languageCode) // French //$NON-NLS-1$
				|| "it".equals(languageCode) // Italian //$NON-NLS-1$
				|| "nl".equals(languageCode) // Dutch //$NON-NLS-1$
				|| "pt".equals(languageCode) // Portuguese //$NON-NLS-1$
		)
			return (TagHandler<T>) new DefaultTagHandler<SimplifiedTag>(SimplifiedTag.class);
		else if ("ja".equals(languageCode) || "zh".equals(languageCode)) //$NON-NLS-1$ //$NON-NLS-2$
			// Japanese and Chinese tags are handled as opaque strings
			return (TagHandler<T>) new RawTagHandler();
		else
			return null;
	}

	/**
	 * Creates a {@link TagHandler} for a specific tag vocabulary.
	 * 
	 * Supported tag vocabularies:
	 * <ul>
	 * <li>{@link PennTag}, a fine-grained encoding of the Penn Treebank tag set.</li>
	 * <li>{@link SimplifiedTag}, a coarse-grained encoding of the Penn Treebank tag set.</li>
	 * <li>{@link ArabicTag}, an encoding of the Arabic Treebank tag set.</li>
	 * <li>{@link Tag}, handled as raw string tags.</li>
	 * </ul>
	 * 
	 * @param taggerType
	 *            type of tagger
	 * @return tag handler, or <code>null</code> for an unsupported type
	 */
	public static < T > TagHandler<T> createHandler(final Class<?> taggerType) {
		// Matching is by class name, so a null taggerType throws NullPointerException here.
		final String name = taggerType.getName();
		// Comparing names rather than class objects also matches a same-named class from another
		// class loader. For Tag.class, the raw handler uses "_", the same delimiter as
		// CompoundTag.SEPARATOR.
		if (name.equals(ArabicTag.class.getName()))
			return (TagHandler<T>) new DefaultTagHandler<ArabicTag>(ArabicTag.class);
		else if (name.equals(PennTag.class.getName()))
			return (TagHandler<T>) new DefaultTagHandler<PennTag>(PennTag.class);
		else if (name.equals(SimplifiedTag.class.getName()))
			return (TagHandler<T>) new DefaultTagHandler<SimplifiedTag>(SimplifiedTag.class);
		else if (name.equals(Tag.class.getName()))

			return (TagHandler<T>) new RawTagHandler("__state__", "__state__", "__nil__", "_"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
		else
			return null;
	}
}
