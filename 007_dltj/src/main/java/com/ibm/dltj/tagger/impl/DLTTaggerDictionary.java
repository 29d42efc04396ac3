package com.ibm.dltj.tagger.impl;

import com.ibm.dltj.DictionaryInfo;
import com.ibm.dltj.Messages;
import com.ibm.dltj.common.annotations.NonNull;
import com.ibm.dltj.common.annotations.Nullable;
import com.ibm.dltj.common.io.FileIO;
import com.ibm.dltj.tagger.Resource;
import com.ibm.dltj.tagger.Streamable;
import com.ibm.dltj.tagger.TaggerDictionary;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.net.URL;
import java.net.URLConnection;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;
import java.util.TimeZone;
import java.util.jar.Attributes;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;
import java.util.jar.JarInputStream;
import java.util.jar.JarOutputStream;
import java.util.jar.Manifest;
import java.util.zip.ZipInputStream;

/**
 * The POS dictionary aggregates a collection of resources that make up a
 * part-of-speech dictionary.
 * <p>
 * A POS dictionary consists of a JAR file that contains a Manifest
 * MF file, a properties file and the resource entries.
 * <p>
 * 
 * The Manifest.MF contains archive entries:
 * <ul>
 * <li>LanguageWare-POSTaggerDictionary-Provider
 * <li>LanguageWare-POSTaggerDictionary-Copyright
 * <li>LanguageWare-POSTaggerDictionary-Name
 * <li>LanguageWare-POSTaggerDictionary-Algorithm
 * <li>LanguageWare-POSTaggerDictionary-BuildNumber
 * <li>LanguageWare-POSTaggerDictionary-CreationDate
 * <li>LanguageWare-POSTaggerDictionary-Properties
 * </ul>
 * <p>
 * The properties file maps the resource entry names within the JAR file to
 * the classes that read and write them.
 */
public class DLTTaggerDictionary implements TaggerDictionary {
	/**
	 * Every instance has the same id, the name of the TaggerDictionary interface.
	 */
	private final String id = TaggerDictionary.class.getName();
	private final URL url;
	private final Description description = new DLTTaggerDictionaryDescriptionImpl();
	private String propertiesFilename = null;
	private final Map<String,Resource> map = new HashMap<String,Resource>();

	private static final String POSTAGGER_PREFIX = "LanguageWare-POSTaggerDictionary-";
	public static final String POSTAGGER_RESOURCE_PROPERTIES = POSTAGGER_PREFIX + "Properties";
	public static final String POSTAGGER_RESOURCE_NAME = POSTAGGER_PREFIX + "Name";
	public static final String POSTAGGER_RESOURCE_ALGORITHM = POSTAGGER_PREFIX + "Algorithm";
	public static final String POSTAGGER_RESOURCE_PROVIDER = POSTAGGER_PREFIX + "Provider";
	public static final String POSTAGGER_RESOURCE_COPYRIGHT = POSTAGGER_PREFIX + "Copyright";
	public static final String POSTAGGER_RESOURCE_BUILD_NUMBER = POSTAGGER_PREFIX + "BuildNumber";
	public static final String POSTAGGER_RESOURCE_CREATION_DATE = POSTAGGER_PREFIX + "CreationDate";

	private static final String DEFAULT_PROPERTIES_FILE = "META-INF/tagger.properties";
	private static final String DEFAULT_POS_TAGGER_RESOURCE_COMMENTS = "POS Tagger Resource Properties";

	/**
	 * Initialize a POS dictionary with a URL/URI to the dictionary's JAR file
	 * location.
	 * 
	 * @param url
	 *            URL/URI to the dictionary's JAR file location.
	 */
	public DLTTaggerDictionary(final URL url) {
		this.url = url;
	}

	@Override
	public String getId() {
		return id;
	}

	@Override
	public @Nullable URL getUrl() {
		return url;
	}

	@Override
	public Description getDescription() {
		return description;
	}

	/**
	 * Read summary information from the POS dictionary's manifest. This call
	 * does not attempt to load the resources, it only returns summary
	 * information in the dictionary's JAR's MANIFEST.MF file.
	 * <p>
	 * 
	 * @param istream
	 *            Open stream for the POS dictionary's JAR file.
	 * 
	 * @return the summary, or null if the stream has no POS dictionary manifest
	 * @throws IOException
	 *             if the stream cannot be read or the creation date is invalid
	 */
	public static DictionaryInfo readSummary(final @NonNull InputStream istream) throws IOException {
		final Description description = new DLTTaggerDictionaryDescriptionImpl();
		String value;
		final JarInputStream jstream = new JarInputStream(istream);

		// getManifest() returns null when the manifest is not among the first entries, so the
		// entries are scanned for it by name, ignoring case.
		Manifest manifest = jstream.getManifest();
		if (manifest == null) {
			JarEntry entry = jstream.getNextJarEntry();
			while (entry != null) {
				final String MANIFEST_ID = "META-INF/MANIFEST.MF";
				if (MANIFEST_ID.equalsIgnoreCase(entry.getName())) {
					manifest = new Manifest(jstream);
					break;
				}
				entry = jstream.getNextJarEntry();
			}
		}

		if (manifest == null)
			return null;

		final Attributes attributes = manifest.getMainAttributes();

		if (attributes == null)
			return null;

		// Only a manifest naming a properties file marks a POS dictionary; any other JAR gives
		// null.
		if (attributes.getValue(POSTAGGER_RESOURCE_PROPERTIES) == null)
			return null;

		if ((value = attributes.getValue(POSTAGGER_RESOURCE_PROVIDER)) != null)
			description.setProvider(value);

		if ((value = attributes.getValue(POSTAGGER_RESOURCE_COPYRIGHT)) != null)
			description.setCopyrightStatement(value);

		if ((value = attributes.getValue(POSTAGGER_RESOURCE_NAME)) != null)
			description.setName(value);

		if ((value = attributes.getValue(POSTAGGER_RESOURCE_ALGORITHM)) != null)
			description.setAlgorithm(value);

		if ((value = attributes.getValue(POSTAGGER_RESOURCE_BUILD_NUMBER)) != null)
			description.setBuildNumber(value);

		if ((value = attributes.getValue(POSTAGGER_RESOURCE_CREATION_DATE)) != null) {
			try {
				description.setCreationDate(W3CDateTimeFormat.parse(value));
			}
			catch (final ParseException e) {
				// A malformed creation date is reported as IOException, so callers handle one
				// exception type.
				throw new IOException(e.getMessage());
			}
		}

		int version = 0;
		final String buildNumber[] = description.getBuildNumber().split("\\.");
		if (buildNumber.length > 0) // make this more graceful
			version |= (Integer.parseInt(buildNumber[0]) & 0xFF) << 24;
		if (buildNumber.length > 1)
			version |= (Integer.parseInt(buildNumber[1]) & 0xFF) << 16;
		if (buildNumber.length > 2)
			version |= (Integer.parseInt(buildNumber[2]) & 0xFF) << 8;
		if (buildNumber.length > 3)
			version |= Integer.parseInt(buildNumber[3]) & 0xFF;

		final DictionaryInfo summary = new DictionaryInfo(version, false, false, false, false, false,
				description.getCopyrightStatement(), false, false, false, 0x1bc9) {
			
			@Override
			public int getLast_modified() {
				Date creationDate = description.getCreationDate();
				// Seconds since the epoch, narrowed to int.
				return (int)(creationDate.getTime()/1000);
			}

			@Override
			public String getDescription() {
				// For example, name "English" and algorithm "HMM" give "English (HMM)".
				return String.format("%s (%s)", description.getName(), description.getAlgorithm());
			}
		};

		return summary;
	}

	void load() throws IOException {
		open();
	}

	@Override
	public void open() throws IOException {
		// A null URL still produces FileNotFoundException, with null in the message.
		if (url == null)
			throw new FileNotFoundException(Messages.format("error.io.file.notfound", url));

		InputStream istream = null;
		try {
			URLConnection connection = url.openConnection();
			// Caching is turned off so each open reads the file as it is now rather than a copy
			// the connection may reuse, for example after save has rewritten it.
			if (connection.getUseCaches())
				connection.setUseCaches(false);
			istream = new BufferedInputStream(connection.getInputStream());
			open(istream);
		}
		finally {
			if (istream != null)
				istream.close();
		}
	}

	/**
	 * The stream is read once into memory because the manifest, the properties file and each
	 * resource need separate passes, each with its own ZipInputStream from the start of the
	 * archive.
	 */
	public void open(final @NonNull InputStream istream) throws IOException {
		// Cache all of the input into memory.
		// TODO: need to make this part optional.
		final byte[] bytes = FileIO.readFully(istream);

		// Read the manifest information describing the POS dictionary
		// and naming its properties file.
		ZipInputStream jstream = null;
		try {
			String value;

			jstream = new ZipInputStream(new ByteArrayInputStream(bytes));
			if (FileIO.seek(jstream, JarFile.MANIFEST_NAME)) {
				final Manifest manifest = new Manifest(jstream);
				final Attributes attributes = manifest.getMainAttributes();

				if ((value = attributes.getValue(POSTAGGER_RESOURCE_PROPERTIES)) != null)
					propertiesFilename = value;

				if ((value = attributes.getValue(POSTAGGER_RESOURCE_PROVIDER)) != null)
					description.setProvider(value);

				if ((value = attributes.getValue(POSTAGGER_RESOURCE_COPYRIGHT)) != null)
					description.setCopyrightStatement(value);

				if ((value = attributes.getValue(POSTAGGER_RESOURCE_NAME)) != null)
					description.setName(value);

				if ((value = attributes.getValue(POSTAGGER_RESOURCE_ALGORITHM)) != null)
					description.setAlgorithm(value);

				if ((value = attributes.getValue(POSTAGGER_RESOURCE_BUILD_NUMBER)) != null)
					description.setBuildNumber(value);

				if ((value = attributes.getValue(POSTAGGER_RESOURCE_CREATION_DATE)) != null)
					description.setCreationDate(W3CDateTimeFormat.parse(value));
			}
		}
		catch (final ParseException e) {
			throw new IOException(e.getMessage());
		}
		finally {
			if (jstream != null)
				jstream.close();
		}

		// Try to read the resource index information. It has information about
		// the resources, and how to instantiate a class that can read/write
		// them.
		Properties properties = new Properties();
		ZipInputStream zstream = null;
		try {
			zstream = new ZipInputStream(new ByteArrayInputStream(bytes));
			if (FileIO.seek(zstream, propertiesFilename)) {
				properties.load(zstream);
			}
		}
		finally {
			if (zstream != null)
				zstream.close();
		}

		final ClassLoader loader = getClass().getClassLoader();
		for (final Object key : properties.keySet()) {
			final String resourceId = (String) key;
			final String resourceCname = properties.getProperty(resourceId);
			if (resourceCname == null || resourceCname.isEmpty()) {
				continue;
			}

			ZipInputStream resourceStream = null;
			// A fresh stream per resource is needed because properties keys come in hash order,
			// not archive order. A resource whose entry is not in the archive is skipped without
			// error.
			try {
				resourceStream = new ZipInputStream(new ByteArrayInputStream(bytes));
				if (FileIO.seek(resourceStream, resourceId)) {
					try {
						// The named class must have a no-argument constructor, be a Resource and
						// also implement Streamable, or the cast below throws ClassCastException.
						final Class<? extends Resource> resourceClass = loader.loadClass(resourceCname).asSubclass(
								Resource.class);
						final Resource resourceObject = resourceClass.newInstance();
						final Streamable resourceStreamableObject = (Streamable) resourceObject;
						resourceStreamableObject.load(new DataInputStream(resourceStream));
						// An existing resource under the same id is replaced, so opening into a
						// non-empty dictionary overwrites matching ids and keeps the rest.
						map.put(resourceId, resourceObject);
					}
					catch (final ClassNotFoundException e) {
						throw new IOException(e.getMessage());
					}
					catch (final IllegalAccessException e) {
						throw new IOException(e.getMessage());
					}
					catch (final InstantiationException e) {
						throw new IOException(e.getMessage());
					}
				}
			}
			finally {
				if (resourceStream != null) {
					resourceStream.close();
				}
			}
		}
	}

	@Override
	public void save() throws IOException {
		// Update the resource index information.
		final Properties properties = new Properties();
		for (final Map.Entry<String, Resource> entry : map.entrySet()) {
			// Update the resource index
			final String resourceId = entry.getKey();
			final Resource resource = entry.getValue();
			final String cname = resource.getClass().getName();

			properties.put(resourceId, cname);
		}

		// The URL must use the file scheme, or the File constructor throws
		// IllegalArgumentException.
		final File file = new File(URI.create(url.toString()));
		final File dir = file.getParentFile();
		if (!dir.exists()) {
			if (!dir.mkdirs()) {
				throw new IOException(Messages.format("error.io.file.mkdirs", dir.getCanonicalPath()));
			}
		}

		// Back up the original file so that its entries can be reused.
		JarFile backup = null;
		if (file.exists()) {
			final String DATE_TIME_FORMAT = "yyyyMMdd-HHmmssSSS";
			final String TIMEZONE = "GMT";
			SimpleDateFormat dtf = new SimpleDateFormat(DATE_TIME_FORMAT, Locale.US);
			dtf.setTimeZone(TimeZone.getTimeZone(TIMEZONE));
			// The GMT timestamp with milliseconds gives each save its own backup name. The backup
			// file is left on disk after the save.
			String bakid = dtf.format(new Date(System.currentTimeMillis()));
			File backupFile = new File(URI.create(url.toString() + "." + bakid + ".bak"));
			if (!file.renameTo(backupFile)) {
				throw new IOException(Messages.format("error.io.file.rename", backupFile.getCanonicalPath()));
			}

			try {
				backup = new JarFile(backupFile);
			}
			catch (IOException e) {
				backup = null;
			}
		}

		// Create the manifest for the dictionary's JAR file.
		Manifest manifest = null;
		if (backup != null && backup.getManifest() != null) {
			// Copying the old manifest keeps its other main attributes and per-entry sections; the
			// attributes below overwrite only the dictionary keys.
			manifest = new Manifest(backup.getManifest());
		}
		else {
			manifest = new Manifest();
		}

		Attributes attributes = manifest.getMainAttributes();
		attributes.put(Attributes.Name.MANIFEST_VERSION, "1.0");
		attributes.put(new Attributes.Name(POSTAGGER_RESOURCE_PROVIDER), description.getProvider());
		attributes.put(new Attributes.Name(POSTAGGER_RESOURCE_COPYRIGHT), description.getCopyrightStatement());
		attributes.put(new Attributes.Name(POSTAGGER_RESOURCE_NAME), description.getName());
		attributes.put(new Attributes.Name(POSTAGGER_RESOURCE_ALGORITHM), description.getAlgorithm());
		attributes.put(new Attributes.Name(POSTAGGER_RESOURCE_BUILD_NUMBER), description.getBuildNumber());
		// The creation date is reset to now on every save.
		attributes.put(new Attributes.Name(POSTAGGER_RESOURCE_CREATION_DATE), W3CDateTimeFormat.format(new Date()));
		// Saving always writes the index to the default name; a properties file under another name
		// in the backup is copied unchanged.
		attributes.put(new Attributes.Name(POSTAGGER_RESOURCE_PROPERTIES), DEFAULT_PROPERTIES_FILE);

		// Create the POS dictionary
		JarOutputStream ostream = null;
		try {
			ostream = new JarOutputStream(new BufferedOutputStream(new FileOutputStream(file)), manifest);

			// Write out the resource index
			ostream.putNextEntry(new JarEntry(DEFAULT_PROPERTIES_FILE));
			properties.store(ostream, DEFAULT_POS_TAGGER_RESOURCE_COMMENTS);
			ostream.flush();
			ostream.closeEntry();

			// Copy archive entries from the original dictionary,
			// if any, while eliminating name collisions...
			if (backup != null) {
				Enumeration<JarEntry> enumeration = backup.entries();
				while (enumeration.hasMoreElements()) {
					JarEntry entry = enumeration.nextElement();
					final String name = entry.getName();

					// Skip entries that have collisions.
					if (name.equals(JarFile.MANIFEST_NAME))
						continue;
					if (name.equals(DEFAULT_PROPERTIES_FILE))
						continue;

					if (properties.containsKey(name))
						continue;

					// Copy the entire entry.
					DataInputStream istream = null;
					try {
						istream = new DataInputStream(new BufferedInputStream(backup.getInputStream(entry)));
						ostream.putNextEntry(new JarEntry(entry));
						byte[] buffer = new byte[1024];
						int count;
						while ((count = istream.read(buffer, 0, buffer.length)) != -1) {
							ostream.write(buffer, 0, count);
						}
						ostream.flush();
						ostream.closeEntry();
					}
					finally {
						if (istream != null)
							istream.close();
					}
				}
			}

			// Iterate over the resources and append them to the
			// new tagger dictionary. They have precedence over
			// the others, which is why they are removed from the
			// backup entry list above.
			for (final Map.Entry<String, Resource> resourceEntry : map.entrySet()) {
				ostream.putNextEntry(new JarEntry(resourceEntry.getKey()));
				Streamable streamer = (Streamable) resourceEntry.getValue();
				streamer.save(new DataOutputStream(ostream));
				ostream.flush();
				ostream.closeEntry();
			}

			// Finish writing the archive
			ostream.finish();
			ostream.close();
			ostream = null;
		}
		finally {
			if (ostream != null) {
				// Close errors are ignored so they cannot hide an exception thrown while writing.
				try {
					ostream.flush();
					ostream.close();
				}
				catch (IOException e) {
					// NOP
				}
			}
			if (backup != null) {
				try {
					backup.close();
				}
				catch (IOException e) {
					// NOP
				}
			}
		}
	}

	@Override
	public void clear() {
		// Each resource is cleared before the map drops its references.
		for (final Resource resource : map.values()) {
			resource.clear();
		}
		map.clear();
	}

	@Override
	public void close() throws IOException {
		// Save off any exceptions, and at the end
		// throw all of the exceptions that occurred.
		List<IOException> list = new ArrayList<IOException>();
		try {
			for (final Resource resource : map.values()) {
				try {
					resource.close();
				}
				catch (final IOException e) {
					list.add(e);
				}
			}

			// Get rid of the references to the resource objects.
			map.clear();
		}
		finally {
			if (!list.isEmpty()) {
				throw new IOException(list.toString());
			}
		}
	}

	@Override
	public <R> R addResource(final String resourceId, final Resource resource) {
		@SuppressWarnings("unchecked")
		final R exists = (R) map.put(resourceId, resource);

		return exists;
	}

	/**
	 * Returns null when no resource has this id. The cast is unchecked, as in addResource.
	 */
	@Override
	public <R> R getResource(final String resourceId) {
		@SuppressWarnings("unchecked")
		final R exists = (R) map.get(resourceId);

		return exists;
	}

	@Override
	public <R> R removeResource(final String resourceId) {
		@SuppressWarnings("unchecked")
		final R exists = (R) map.remove(resourceId);

		// null if you try to remove something that is not in the map
		return exists;
	}
}
