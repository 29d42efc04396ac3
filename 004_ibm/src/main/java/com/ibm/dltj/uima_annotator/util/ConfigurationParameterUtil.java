/*
 * Reads configuration parameters from a UIMA context, either globally or within a language group,
 * and returns them typed or falls back to a default when a value is absent or of another type.
 * Keys may be enum constants, which are looked up by their name(), or any object, which is looked
 * up by its toString(). Language codes may be UIMA Language objects, which are looked up by their
 * full language, or any object. Every public typed getter funnels into one of the two private
 * lookups, which query the shared context on each call without caching. getResourceURI reads a
 * path parameter and tries several base locations in a fixed order until an existing file is
 * found.
 */
package com.ibm.dltj.uima_annotator.util;

import com.ibm.dltj.util.ArrayUtils;
import com.ibm.langware.annotator.Copyright;

import java.io.File;
import java.io.IOException;
import java.net.URI;

import org.apache.uima.UimaContext;
import org.apache.uima.resource.ResourceAccessException;

/**
 * A wrapper class for {@link UimaContext} config parameters.
 * <p/>
 * <p>
 * Hint: Since this class is not synchronized you should synchronize it if it is
 * used by more than one thread:
 *
 * <blockquote>
 *
 * <pre>
 * ConfigurationParameterUtil config = new ConfigurationParameterUtil(aConfig);
 * synchronized (config) {
 * 	// use config
 * }
 * </pre>
 *
 * </blockquote>
 *
 * </p>
 */
@Copyright("\n" //
		+ "\n" //
		+ "(C) Copyright Sample Vendor 2006, 2012.\n" //
		+ "\n")
public class ConfigurationParameterUtil {

	/**
	 * The only state; every lookup reads straight from this context, so changes in the context are
	 * seen on the next call.
	 */
	private final UimaContext _context;

	/**
	 * No null check here; a null context only fails with a NullPointerException at the first
	 * lookup.
	 */
	public ConfigurationParameterUtil(final UimaContext aContext) {
		_context = aContext;
	}

	private <K, V> V getGlobalValue(final K aParameterName,
			final V aDefaultValue, final Class<V> aExpectedType) {
		// Uses name() rather than toString(), so an enum that overrides toString() still maps to
		// its declared constant name; a null key throws NullPointerException.
		final String globalKey = (aParameterName instanceof Enum<?>) ? ((Enum<?>) aParameterName)
				.name() : aParameterName.toString();
		final Object result = _context.getConfigParameterValue(globalKey);
		// The type must match exactly or be a subtype, with no numeric widening: an Integer 3 read
		// through getGlobalFloat yields the default 0f, not 3.0f.
		if (result == null || !aExpectedType.isAssignableFrom(result.getClass())) {
			return aDefaultValue;
		}
		return aExpectedType.cast(result);
	}

	private <G, K, V> V getValue(final G aLanguageCode,
			final K aParameterName, final V aDefaultValue,
			final Class<V> aExpectedType) {
		// Resolves the language the same way getResourceURI does, so both address the same
		// parameter group.
		final String language = (aLanguageCode instanceof org.apache.uima.cas.text.Language)
				? ((org.apache.uima.cas.text.Language) aLanguageCode)
				.getFullLanguage() : aLanguageCode.toString();
		final String tag = (aParameterName instanceof Enum<?>) ? ((Enum<?>) aParameterName)
				.name() : aParameterName.toString();
		// Uses the two-argument lookup, so the parameter is read inside the group named by the
		// language string.
		final Object result = _context.getConfigParameterValue(language, tag);
		if (result == null || !aExpectedType.isAssignableFrom(result.getClass())) {
			return aDefaultValue;
		}
		return aExpectedType.cast(result);
	}

	/**
	 * A null default and Object.class make any non-null value count, so this is true even when a
	 * typed getter would still return its default because of a type mismatch.
	 */
	public <K> boolean containsGlobalKey(final K aParameterName) {
		return (null != getGlobalValue(aParameterName, null, Object.class));
	}

	public <G, K> boolean containsKey(final G aLanguageCode, final K aParameterName) {
		return (null != getValue(aLanguageCode, aParameterName, null,
				Object.class));
	}

	/**
	 * A missing or non-String value yields the empty string, so callers cannot tell "unset" from
	 * "set to empty".
	 */
	public <K> String getGlobalString(final K aParameterName) {
		return getGlobalValue(aParameterName, DefaultValue.STRING,
				String.class);
	}

	public <K> String getGlobalString(final K aParameterName,
			final String aDefaultValue) {
		return getGlobalValue(aParameterName, aDefaultValue, String.class);
	}

	public <G, K> String getString(final G aLanguageCode, final K aParameterName) {
		return getValue(aLanguageCode, aParameterName, DefaultValue.STRING,
				String.class);
	}

	public <G, K> String getString(final G aLanguageCode, final K aParameterName,
			final String aDefaultValue) {
		return getValue(aLanguageCode, aParameterName, aDefaultValue,
				String.class);
	}

	public <K> String[] getGlobalStringArray(final K aParameterName) {
		return getGlobalValue(aParameterName, DefaultValue.STRING_ARRAY,
				String[].class);
	}

	public <K> String[] getGlobalStringArray(final K aParameterName,
			final String[] aDefaultValue) {
		return getGlobalValue(aParameterName, aDefaultValue, String[].class);
	}

	public <G, K> String[] getStringArray(final G aLanguageCode, final K aParameterName) {
		return getValue(aLanguageCode, aParameterName,
				DefaultValue.STRING_ARRAY, String[].class);
	}

	public <G, K> String[] getStringArray(final G aLanguageCode, final K aParameterName,
			final String[] aDefaultValue) {
		return getValue(aLanguageCode, aParameterName, aDefaultValue,
				String[].class);
	}

	/**
	 * The Boolean result is unboxed; since both defaults here are non-null, the unboxing cannot
	 * hit null.
	 */
	public <K> boolean getGlobalBoolean(final K aParameterName) {
		return getGlobalValue(aParameterName, DefaultValue.BOOLEAN,
				Boolean.class);
	}

	public <K> boolean getGlobalBoolean(final K aParameterName,
			final boolean aDefaultValue) {
		return getGlobalValue(aParameterName, aDefaultValue, Boolean.class);
	}

	public <G, K> boolean getBoolean(final G aLanguageCode, final K aParameterName) {
		return getValue(aLanguageCode, aParameterName, DefaultValue.BOOLEAN,
				Boolean.class);
	}

	public <G, K> boolean getBoolean(final G aLanguageCode, final K aParameterName,
			final boolean aDefaultValue) {
		return getValue(aLanguageCode, aParameterName, aDefaultValue,
				Boolean.class);
	}

	/**
	 * Only an Integer value is accepted; a Long or a numeric String gives the default 0.
	 */
	public <K> int getGlobalInteger(final K aParameterName) {
		return getGlobalValue(aParameterName, DefaultValue.INT, Integer.class);
	}

	public <K> int getGlobalInteger(final K aParameterName, final int aDefaultValue) {
		return getGlobalValue(aParameterName, aDefaultValue, Integer.class);
	}

	public <G, K> int getInteger(final G aLanguageCode, final K aParameterName) {
		return getValue(aLanguageCode, aParameterName, DefaultValue.INT,
				Integer.class);
	}

	public <G, K> int getInteger(final G aLanguageCode, final K aParameterName,
			final int aDefaultValue) {
		return getValue(aLanguageCode, aParameterName, aDefaultValue,
				Integer.class);
	}

	public <K> float getGlobalFloat(final K aParameterName) {
		return getGlobalValue(aParameterName, DefaultValue.FLOAT, Float.class);
	}

	public <K> float getGlobalFloat(final K aParameterName,
			final float aDefaultValue) {
		return getGlobalValue(aParameterName, aDefaultValue, Float.class);
	}

	public <G, K> float getFloat(final G aLanguageCode, final K aParameterName) {
		return getValue(aLanguageCode, aParameterName, DefaultValue.FLOAT,
				Float.class);
	}

	public <G, K> float getFloat(final G aLanguageCode, final K aParameterName,
			final float aDefaultValue) {
		return getValue(aLanguageCode, aParameterName, aDefaultValue,
				Float.class);
	}

	/**
	 * Search for a suitable resource.
	 * <p/>
	 * This method searches for a suitable resource in a language dependent
	 * manner. If the parameter value is not an existing absolute pathname, the
	 * file is expected to reside relative to the language specific resource,
	 * relative to the global resource or, as a last choice, in the data path.
	 *
	 * <p>
	 * The URI is calculated in a global/language context.
	 * </p>
	 *
	 * @param aResourceName
	 *            Name of the resource.
	 * @param aLanguageCode
	 *            Language for which the resource is required.
	 * @param aParameterName
	 *            The name under which the resource is searched.
	 * @return <code>null</code> if resource is not found.
	 */
	@SuppressWarnings("boxing")
	public <G, K> URI getResourceURI(final String aResourceName, final G aLanguageCode,
			final K aParameterName) {
		final String language = (aLanguageCode instanceof org.apache.uima.cas.text.Language)
				? ((org.apache.uima.cas.text.Language) aLanguageCode)
				.getFullLanguage() : aLanguageCode.toString();
		final String tag = (aParameterName instanceof Enum<?>) ? ((Enum<?>) aParameterName)
				.name() : aParameterName.toString();
		// Any missing or non-String value comes back as "" and ends the search with null.
		final String value = getString(language, tag);
		if (value.length() == 0) {
			return null;
		}
		final File valueAsFile = new File(value);
		final URI valueAsURI = valueAsFile.toURI();
		// Only an existing absolute path is taken as is; a relative path is never resolved against
		// the working directory.
		if (valueAsFile.exists() && valueAsFile.isAbsolute()) {
			return valueAsURI;
		}

		try {
			// Wrapping the language in a one-element array asks the context for the resource
			// within that language.
			final URI base = _context.getResourceURI(aResourceName,
					new String[] { language });
			if (base != null) {
				// resolve() replaces the base's last path segment, so base file:/data/en/dict.dat
				// with value x.txt gives file:/data/en/x.txt.
				final URI candidate = base.resolve(value);
				// new File(URI) throws IllegalArgumentException for a non-file URI such as a jar:
				// URI; the catch below then moves on to the next location.
				if (new File(candidate).exists()) {
					return candidate;
				}
			}
		} catch (final ResourceAccessException ignore) {
		} catch (final IllegalArgumentException ignore) {
		}

		try {
			// The empty language string asks for the global resource, which is tried only after
			// the language-specific one.
			final URI base = _context.getResourceURI(aResourceName,
					new String[] { "" });
			if (base != null) {
				final URI candidate = base.resolve(value);
				if (new File(candidate).exists()) {
					return candidate;
				}
			}
		} catch (final ResourceAccessException ignore) {
		} catch (final IllegalArgumentException ignore) {
		}

		try {
			final String dataPath = _context.getDataPath();
			if (dataPath != null) {
				// Data path entries are tried in order, and the first directory that holds the
				// file wins.
				for (final String dir : dataPath.split(File.pathSeparator)) {
					final File candidate = new File(dir, value);
					if (candidate.exists()) {
						// Canonicalising makes the result absolute; an IOException here leaves the
						// loop, so the remaining data path entries are not tried.
						return candidate.getCanonicalFile().toURI();
					}
				}
			}
		} catch (final IOException ignore) {
		}

		return null;
	}

	/**
	 * Interface that declares default values for this class.
	 *
	 */
	interface DefaultValue {
		/**
		 * These constants are the defaults of the getter overloads that take no default argument.
		 */
		boolean BOOLEAN = false;
		int INT = 0;
		float FLOAT = 0f;
		String STRING = "";
		String[] STRING_ARRAY = ArrayUtils.EMPTY_STRING_ARRAY;
	}

}
