package com.ibm.dltj.uima_annotator.util;

import com.ibm.langware.annotator.Copyright;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Properties;

/**
 * A wrapper class for a {@link Properties} objects.
 */
@Copyright("\n" //
		+ "\n" //
		+ "(C) Copyright Sample Vendor 2006, 2012.\n" //
		+ "\n")
public class PropertiesUtil {

	private final Properties _properties;

	/**
	 * Construct an empty (zero properties) util.
	 */
	public PropertiesUtil() {
		this(new Properties());
	}

	/**
	 * Construct an util that wraps the given <code>Properties</code> object.
	 *
	 * @param aProperties
	 *            must not be <code>null</code>
	 * @throws IllegalArgumentException
	 *             if <code>aProperties</code> is <code>null</code>
	 */
	public PropertiesUtil(final Properties aProperties) {
		// Rejecting null here lets every getter dereference _properties without checks.
		if (aProperties == null) {
			throw new IllegalArgumentException();
		}
		_properties = aProperties;
	}

	/**
	 * Construct an util from the given <code>File</code> object.
	 *
	 * @param aPropertyFile
	 *            must not be <code>null</code>
	 * @throws IOException
	 */
	public PropertiesUtil(final File aPropertyFile) throws IOException {
		this(new Properties());

		InputStream stream = null;
		try {
			// If opening fails, stream stays null and nothing is closed. Otherwise the finally
			// block closes it even when load throws.
			stream = new BufferedInputStream(new FileInputStream(aPropertyFile));
			_properties.load(stream);
		} finally {
			if (stream != null) {
				stream.close();
			}
		}
	}

	/**
	 * Construct an util from the given <code>InputStream</code>.
	 *
	 * @param aInputStream
	 *            must not be <code>null</code>
	 * @throws IOException
	 */
	public PropertiesUtil(final InputStream aInputStream) throws IOException {
		this(new Properties());
		// The caller owns aInputStream; it is left open.
		_properties.load(aInputStream);
	}

	/**
	 * Construct a properties object from classpath resource relative to
	 * <code>aClassWithLocation</code> (<code>getResourceAsStream</code>).
	 * 
	 * @param aClassWithLocation class by whose class loader the resource will be loaded
	 * @param aResourceName name of resource to be located (see {@link Class#getResourceAsStream(String)})
	 * @throws IOException
	 */
	public PropertiesUtil(Class<?> aClassWithLocation, String aResourceName)
			throws IOException {
		this(new Properties());
		InputStream stream = null;

		try {
			stream = new BufferedInputStream(aClassWithLocation.getResourceAsStream(aResourceName));
			_properties.load(stream);
		} finally {
			if (stream != null) {
				stream.close();
			}
		}
	}

	/**
	 * An empty value counts as absent, which matches the getters returning their default for "".
	 */
	public boolean containsKey(final String aKey) {
		final String tmp = _properties.getProperty(aKey);
		return (tmp != null && tmp.length() > 0);
	}

	public String getString(final String aKey) {
		return getString(aKey, "");
	}

	public String getString(final String aKey, final String aDefaultValue) {
		final String tmp = _properties.getProperty(aKey);
		return (tmp == null || tmp.length() == 0) ? aDefaultValue : tmp;
	}

	public List<String> getStringList(final String aKey) {
		// String.split takes a regular expression, so separators such as "|" or "." must be
		// escaped. "a,,b" gives [a, "", b], while "a,b," gives [a, b] because trailing empty parts
		// are dropped. The result has a fixed size: add and remove throw
		// UnsupportedOperationException.
		return getStringList(aKey, String.valueOf(','));
	}

	public List<String> getStringList(final String aKey, final String aSeparator) {
		return getStringList(aKey, aSeparator, Collections.<String>emptyList());
	}

	public List<String> getStringList(final String aKey,
			final String aSeparator, final List<String> aDefaultValue) {
		final String tmp = _properties.getProperty(aKey);
		return (tmp == null || tmp.length() == 0) ? aDefaultValue : Arrays
				.asList(tmp.split(aSeparator));
	}

	public int getInteger(final String aKey) {
		return getInteger(aKey, 0);
	}

	public int getInteger(final String aKey, final int aDefaultValue) {
		final String tmp = _properties.getProperty(aKey);
		if (tmp == null || tmp.length() == 0) {
			return aDefaultValue;
		}
		try {
			// Integer.parseInt does not trim, so " 5" falls back to the default. Values outside
			// the int range also fall back.
			return Integer.parseInt(tmp);
		} catch (final NumberFormatException e) {
			return aDefaultValue;
		}
	}

	public long getLong(final String aKey) {
		return getLong(aKey, 0);
	}

	public long getLong(final String aKey, final long aDefaultValue) {
		final String tmp = _properties.getProperty(aKey);
		if (tmp == null || tmp.length() == 0) {
			return aDefaultValue;
		}
		try {
			return Long.parseLong(tmp);
		} catch (final NumberFormatException e) {
			return aDefaultValue;
		}
	}

	public float getFloat(final String aKey) {
		return getFloat(aKey, 0f);
	}

	public float getFloat(final String aKey, final float aDefaultValue) {
		final String tmp = _properties.getProperty(aKey);
		if (tmp == null || tmp.length() == 0) {
			return aDefaultValue;
		}
		try {
			// Float.parseFloat and Double.parseDouble trim whitespace, so " 1.5" parses here,
			// unlike the integer getters.
			return Float.parseFloat(tmp);
		} catch (final NumberFormatException e) {
			return aDefaultValue;
		}
	}

	public double getDouble(final String aKey) {
		return getDouble(aKey, 0);
	}

	public double getDouble(final String aKey, final double aDefaultValue) {
		final String tmp = _properties.getProperty(aKey);
		if (tmp == null || tmp.length() == 0) {
			return aDefaultValue;
		}
		try {
			return Double.parseDouble(tmp);
		} catch (final NumberFormatException e) {
			return aDefaultValue;
		}
	}

	public void store(final OutputStream aOutputStream, final String aComments)
			throws IOException {
		_properties.store(aOutputStream, aComments);
	}

	/**
	 * Print the properties, sorted by key, to the console.
	 */
	@SuppressWarnings("boxing")
	public void println() {
		final Object[] keys = _properties.keySet().toArray();
		// Sorting needs mutually comparable keys. String keys from load or setProperty meet this;
		// mixed key types added via put would throw ClassCastException.
		Arrays.sort(keys);
		for (final Object key : keys) {
			final Object value = _properties.get(key);
			System.out.println(key + "=" + value);
		}
	}
}
