/*
 * Holds a set of named tagger resources in memory and moves them to and from a JAR archive. Each
 * resource is stored as its own JAR entry. A properties entry maps each entry name to a class,
 * which is created by reflection and then reads that entry's bytes through its Streamable load
 * method. The manifest's main attributes carry the description fields and the path of the
 * properties entry. open reads the file at the constructor URL and open(InputStream) reads any
 * stream. save writes the map back to that file after moving the old file aside as a backup, and
 * readSummary reads only the manifest and builds no resources.
 */
package com.ibm.dltj.tagger.impl;

import com.ibm.dltj.ls.resource.impl.W3CDateTimeFormat;
import com.ibm.dltj.DictionaryInfo;
import com.ibm.dltj.Messages;
import com.ibm.dltj.common.annotations.NonNull;
import com.ibm.dltj.common.annotations.Nullable;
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
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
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
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * DLTJ implementation of TaggerDictionary
 */
public class DLTTaggerDictionary implements TaggerDictionary {

    /**
     * The id is the interface's class name, so every instance reports the same id.
     */
    private final String id = TaggerDictionary.class.getName();
    /**
     * Both open and save turn this into a File through URI.create, so it must be a file URL for
     * them to work.
     */
    private final URL url;
    /**
     * Filled from manifest attributes on open and written back into the manifest on save; a field
     * the manifest lacks keeps whatever value it held before.
     */
    private final Description description = new DLTTaggerDictionaryDescriptionImpl();
    /**
     * Keys are JAR entry names. On save they become both the entry names and the property keys, so
     * a key must be usable as an entry name and must differ from the properties path and the
     * manifest name.
     */
    private final Map<String, Resource> map = new HashMap<String, Resource>();

    private static final String POSTAGGER_PREFIX = "LanguageWare-POSTaggerDictionary-";
    /**
     * Manifest attribute whose value is the path of the properties entry inside the JAR;
     * readSummary treats a manifest without it as not a tagger dictionary.
     */
    public static final String POSTAGGER_RESOURCE_PROPERTIES = "LanguageWare-POSTaggerDictionary-Properties";
    public static final String POSTAGGER_RESOURCE_NAME = "LanguageWare-POSTaggerDictionary-Name";
    public static final String POSTAGGER_RESOURCE_ALGORITHM = "LanguageWare-POSTaggerDictionary-Algorithm";
    public static final String POSTAGGER_RESOURCE_PROVIDER = "LanguageWare-POSTaggerDictionary-Provider";
    public static final String POSTAGGER_RESOURCE_COPYRIGHT = "LanguageWare-POSTaggerDictionary-Copyright";
    public static final String POSTAGGER_RESOURCE_BUILD_NUMBER = "LanguageWare-POSTaggerDictionary-BuildNumber";
    public static final String POSTAGGER_RESOURCE_CREATION_DATE = "LanguageWare-POSTaggerDictionary-CreationDate";
    /**
     * save always writes the properties entry under this path, whatever path an earlier manifest
     * named.
     */
    private static final String DEFAULT_PROPERTIES_FILE = "META-INF/tagger.properties";
    private static final String DEFAULT_POS_TAGGER_RESOURCE_COMMENTS = "POS Tagger Resource Properties";

    /**
     * Only stores the URL; nothing is read until open or load is called.
     */
    public DLTTaggerDictionary(URL url) {
        this.url = url;
    }

    @Override
    public String getId() {
        return id;
    }

    @Override
    @Nullable
    public URL getUrl() {
        return url;
    }

    @Override
    public Description getDescription() {
        return description;
    }

    /**
     * Extract summary data from the Manifest found in the JAR stream.
     *
     * @param istream
     *          The JAR input stream.
     *
     * @return A DictionaryInfo object.
     *
     * @throws IOException
     */
    static public DictionaryInfo readSummary(@NonNull final InputStream istream) throws IOException {
        // A local description is used, so reading a summary never changes any dictionary instance.
        final Description description = new DLTTaggerDictionaryDescriptionImpl();

        final JarInputStream jstream = new JarInputStream(istream);
        // JarInputStream exposes the manifest only when it appears among the first entries;
        // otherwise the loop below scans the entries for it.
        Manifest manifest = jstream.getManifest();
        if (manifest == null) {
            JarEntry entry = jstream.getNextJarEntry();
            while (entry != null) {
                // Compared case-insensitively with the standard manifest path; the Manifest
                // constructor reads the current entry's bytes from the stream.
                if (JarFile.MANIFEST_NAME.equalsIgnoreCase(entry.getName())) {
                    manifest = new Manifest(jstream);
                    break;
                }
                entry = jstream.getNextJarEntry();
            }
        }

        // A null return means the stream is not a tagger dictionary: it has no manifest, no main
        // attributes, or no properties attribute.
        if (manifest == null ) { return null; }

        final Attributes attributes = manifest.getMainAttributes();
        if ( attributes == null ) { return null; }
        if ( attributes.getValue(POSTAGGER_RESOURCE_PROPERTIES) == null) { return null; }

        // Set the resource description.
        String value;
        if ((value = attributes.getValue(POSTAGGER_RESOURCE_PROVIDER)) != null) {
            description.setProvider(value);
        }

        if ((value = attributes.getValue(POSTAGGER_RESOURCE_COPYRIGHT)) != null) {
            description.setCopyrightStatement(value);
        }

        if ((value = attributes.getValue(POSTAGGER_RESOURCE_NAME)) != null) {
            description.setName(value);
        }

        if ((value = attributes.getValue(POSTAGGER_RESOURCE_ALGORITHM)) != null) {
            description.setAlgorithm(value);
        }

        if ((value = attributes.getValue(POSTAGGER_RESOURCE_BUILD_NUMBER)) != null) {
            description.setBuildNumber(value);
        }

        if ((value = attributes.getValue(POSTAGGER_RESOURCE_CREATION_DATE)) != null) {
            try {
                // A malformed date is rethrown as an IOException that carries only the parse
                // message.
                description.setCreationDate(W3CDateTimeFormat.parse(value));
            }
            catch (final ParseException e) {
                throw new IOException(e.getMessage());
            }
        }

        // Set the dictionary "version number".
        int version = 0;
        // Packs up to four dot-separated build number parts into one int, one byte each from the
        // high end, with each part masked to its low 8 bits. Example: 2.7.1 gives 0x02070100, and
        // a first part of 300 becomes 300 & 0xFF = 44. A non-numeric part throws
        // NumberFormatException.
        String[] buildNumber = description.getBuildNumber().split("\\.");
        if (buildNumber.length > 0) {
            version |= (Integer.parseInt(buildNumber[0]) & 0x0FF) << 24;
        }
        if (buildNumber.length > 1) {
            version |= (Integer.parseInt(buildNumber[1]) & 0x0FF) << 16;
        }
        if (buildNumber.length > 2) {
            version |= (Integer.parseInt(buildNumber[2]) & 0x0FF) << 8;
        }
        if (buildNumber.length > 3) {
            version |= (Integer.parseInt(buildNumber[3]) & 0x0FF);
        }

        // The anonymous subclass computes the last-modified time and the description from the
        // description fields each time they are asked for, instead of passing them to the
        // constructor.
        final DictionaryInfo summary = new DictionaryInfo(version, false, false, false, false, false, description.getCopyrightStatement(), false, false, false, 0x1BC9) {
            /*
             * (non-Javadoc)
             * @see com.ibm.dltj.DictionaryInfo#getLast_modified()
             */
            @Override
            public int getLast_modified() {
                final Date creationDate = description.getCreationDate();
                // Seconds since the epoch, narrowed to int. This needs the creation date to have
                // been read from the manifest.
                return (int) (creationDate.getTime() / 1000L);
            }
            /*
             * (non-Javadoc)
             * @see com.ibm.dltj.DictionaryInfo#getDescription()
             */
            @Override
            public String getDescription() {
                // Example: name Tagger and algorithm HMM give Tagger (HMM); a field that is unset
                // prints as null.
                return String.format("%s (%s)", description.getName(), description.getAlgorithm());
            }
        };

        return summary;
    }

    /**
     * Package-level entry point that only delegates to open().
     */
    void load() throws IOException {
        open();
    }

    /* (non-Javadoc)
     * @see com.ibm.dltj.tagger.Resource#open()
     */
    @Override
    public void open() throws IOException {
        if (url == null) { throw new FileNotFoundException(Messages.format("error.io.file.notfound", url)); }

        // URI.create on the URL text yields a URI, and File(URI) throws IllegalArgumentException
        // for anything that is not an absolute file URI.
        final File file = new File(URI.create(url.toString()));
        if (!file.exists()) {
            throw new FileNotFoundException(Messages.format("error.io.file.notfound", file.getCanonicalPath()));
        }

        JarFile jarFile = null;
        try {
            // Open the resource Jar for reading.
            //
            jarFile = new JarFile(file);
            // Stays empty when there is no manifest or no properties attribute, and then no
            // resources are loaded.
            final Properties properties = new Properties();
            final Manifest manifest = jarFile.getManifest();
            if (manifest != null) {
                final Attributes attributes = manifest.getMainAttributes();

                // Load the class name properties.
                String value;
                if ((value = attributes.getValue(POSTAGGER_RESOURCE_PROPERTIES)) != null) {
                    InputStream istream = null;
                    try {
                        // The entry is looked up by the name given in the manifest attribute.
                        istream = jarFile.getInputStream(new JarEntry(value));
                        properties.load(istream);
                    }
                    finally {
                        if (istream != null) {
                            istream.close();
                        }
                    }
                }

                // Set the resource description.
                if ((value = attributes.getValue(POSTAGGER_RESOURCE_PROVIDER)) != null) {
                    description.setProvider(value);
                }

                if ((value = attributes.getValue(POSTAGGER_RESOURCE_COPYRIGHT)) != null) {
                    description.setCopyrightStatement(value);
                }

                if ((value = attributes.getValue(POSTAGGER_RESOURCE_NAME)) != null) {
                    description.setName(value);
                }

                if ((value = attributes.getValue(POSTAGGER_RESOURCE_ALGORITHM)) != null) {
                    description.setAlgorithm(value);
                }

                if ((value = attributes.getValue(POSTAGGER_RESOURCE_BUILD_NUMBER)) != null) {
                    description.setBuildNumber(value);
                }

                if ((value = attributes.getValue(POSTAGGER_RESOURCE_CREATION_DATE)) != null) {
                    // Unlike in readSummary, a ParseException here reaches the outer catch and is
                    // rethrown as an IOException after the JAR is closed.
                    description.setCreationDate(W3CDateTimeFormat.parse(value));
                }
            }
            // Create a instance of each resource and load from jar file resource.
            //
            final ClassLoader loader = this.getClass().getClassLoader();
            // Each property maps an entry name to a class name. The class is loaded with this
            // class's own loader, so it must be visible there, have an accessible no-argument
            // constructor, and implement both Resource and Streamable.
            for (final Map.Entry<Object, Object> entry : properties.entrySet()) {
                final String _id = (String) entry.getKey();
                final String _cname = (String) entry.getValue();
                DataInputStream istream;
                Resource _object = null;
                try {
                    final Class<?> _clazz = loader.loadClass(_cname);
                    // Reflection failures are wrapped into an IOException that keeps only their
                    // message.
                    _object = (Resource) _clazz.newInstance();
                    istream = null;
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

                try {
                    // Each entry gets its own stream, which is closed after the resource reads it
                    // and before the next entry is opened.
                    istream = new DataInputStream(new BufferedInputStream(jarFile.getInputStream(new JarEntry(_id))));
                    ((Streamable) _object).load(istream);
                }
                finally {
                    if (istream != null) {
                        istream.close();
                    }
                }
                // A resource already mapped under the same id is replaced, and resources under
                // other ids stay in the map.
                map.put(_id, _object);
            }
        }
        catch (ParseException e) {
            throw new IOException(e.getMessage());
        }
        finally {
            // The JAR is closed on every path. After a failure partway through, the resources
            // loaded before it remain in the map.
            if (jarFile != null) {
                jarFile.close();
            }
        }
    }

    /**
     * Open a previously saved JAR file and create resources as appropriate.
     *
     * This method depends on a properties file named by the
     * "LanguageWare-POSTaggerDictionary-Properties" attribute in the manifest.
     * There must be a section in this properties file that matches an entry
     * from the jar file <b>and</b> a resources defined in the properties file.
     *
     * @param istream
     *          The JAR input stream.
     *
     * @throws IOException
     */
    public void open(@NonNull final InputStream istream) throws IOException {
        // Copy the stream, because ZipInputStream doesn't support mark and
        // reset... plus we need the manifest information including the
        // properties file before we can read the JAR information.
        //
        int length = 0;
        final List<byte[]> segments = new ArrayList<byte[]>();
        final byte[] segment = new byte[1024];
        final BufferedInputStream bstream = new BufferedInputStream(istream);
        int segmentLength;
        // Reads in chunks of up to 1024 bytes until read returns 0 or less. Each chunk is copied
        // at its true length, so a short read leaves no stale bytes; for instance, 2500 bytes
        // might arrive as 1024, 1024 and 452.
        while ((segmentLength = bstream.read(segment, 0, segment.length)) > 0) {
            segments.add(Arrays.copyOf(segment, segmentLength));
            length += segmentLength;
        }

        int tail = 0;
        // Joins the chunks into one array sized from the running total. The total is an int, so
        // the whole stream must fit in one Java array.
        final byte[] bytes = new byte[length];
        for (final byte[] savedSegment : segments) {
            System.arraycopy(savedSegment, 0, bytes, tail, savedSegment.length);
            tail += savedSegment.length;
        }

        // Load the file entry data and class names.
        //
        String propertiesFilename = "";
        // A JarInputStream over the in-memory copy supplies only the manifest; it is not read any
        // further.
        final JarInputStream jstream = new JarInputStream(new ByteArrayInputStream(bytes));
        final Manifest manifest = jstream.getManifest();
        if (manifest != null) {
            final Attributes attributes = manifest.getMainAttributes();

            // Load the class name properties.
            String value;
            // Name of the entry to read as the properties file, matched below without regard to
            // case.
            if ((value = attributes.getValue(POSTAGGER_RESOURCE_PROPERTIES)) != null) {
                propertiesFilename = value;
            }

            // Set the resource description.
            if ((value = attributes.getValue(POSTAGGER_RESOURCE_PROVIDER)) != null) {
                description.setProvider(value);
            }

            if ((value = attributes.getValue(POSTAGGER_RESOURCE_COPYRIGHT)) != null) {
                description.setCopyrightStatement(value);
            }

            if ((value = attributes.getValue(POSTAGGER_RESOURCE_NAME)) != null) {
                description.setName(value);
            }

            if ((value = attributes.getValue(POSTAGGER_RESOURCE_ALGORITHM)) != null) {
                description.setAlgorithm(value);
            }

            if ((value = attributes.getValue(POSTAGGER_RESOURCE_BUILD_NUMBER)) != null) {
                description.setBuildNumber(value);
            }

            if ((value = attributes.getValue(POSTAGGER_RESOURCE_CREATION_DATE)) != null) {
                try {
                    description.setCreationDate(W3CDateTimeFormat.parse(value));
                }
                catch (final ParseException e) {
                    throw new IOException(e.getMessage());
                }
            }
        }

        final Properties properties = new Properties();
        // A second pass over the copy finds the properties entry. If several entries match when
        // case is ignored, each is loaded into the same Properties, and later keys override
        // earlier ones.
        final ZipInputStream zipStream = new ZipInputStream(new ByteArrayInputStream(bytes));
        ZipEntry zipEntry;
        while ((zipEntry = zipStream.getNextEntry()) != null) {
            if (zipEntry.getName().equalsIgnoreCase(propertiesFilename)) {
                // Properties.load stops at the end of the current entry, because ZipInputStream
                // reports end of data at each entry boundary.
                properties.load(zipStream);
            }
        }

        // Create a instance of each resource and load from jar file resource.
        //
        final ClassLoader loader = this.getClass().getClassLoader();
        // Only string-valued properties are iterated, and a key with an empty class name is
        // skipped without error.
        for (final String propertyName : properties.stringPropertyNames()) {
            final String cname = properties.getProperty(propertyName);
            if (cname != null && !cname.isEmpty()) {
                // Each resource rescans the archive from the start in a new ZipInputStream, so the
                // work grows with resources times entries. A key with no matching entry is skipped
                // without error.
                final ZipInputStream propertyStream = new ZipInputStream(new ByteArrayInputStream(bytes));
                ZipEntry propertyEntry;
                while ((propertyEntry = propertyStream.getNextEntry()) != null) {
                    // Entry names are matched ignoring case, and the break means only the first
                    // match is used.
                    if (propertyEntry.getName().equalsIgnoreCase(propertyName)) {
                        Resource object = null;
                        try {
                            final Class<?> _clazz = loader.loadClass(cname);
                            object = (Resource) _clazz.newInstance();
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

                        ((Streamable) object).load(new DataInputStream(propertyStream));
                        // The resource read from the ZipInputStream positioned at its entry, so it
                        // saw end of data at the end of that entry.
                        map.put(propertyName, object);
                        break;
                    }
                }
            }
        }
    }

    /**
     * Save all resources to disk. This implementation saves this
     * resource as a Java Archive (JAR). An existing file is first renamed to
     * a time-stamped backup whose other entries are copied into the new JAR.
     *
     * The JAR consists of a resource properties file (key = zip entry name,
     * value = class name) followed by a set of resources.
     *
     * @throws IOException
     *           An I/O problem occurred.
     */
    @Override
    public void save() throws IOException {
        // The properties map each map key to the resource's class name. Entries are written and
        // looked up on open under these keys.
        final Properties properties = new Properties();
        // Built from the current map, so the properties entry lists exactly the resources this
        // save writes.
        for (final Map.Entry<String, Resource> entry : map.entrySet()) {
            final String _id = entry.getKey();
            final Resource _resource = entry.getValue();
            final String _cname = _resource.getClass().getName();
            properties.put(_id, _cname);
        }

        // The URL must name a local file; its parent folder is created when missing.
        final File file = new File(URI.create(url.toString()));
        final File dir = file.getParentFile();
        // Fails only when the folder is missing and cannot be created.
        if (!dir.exists() && !dir.mkdirs()) {
            throw new IOException(Messages.format("error.io.file.mkdirs", dir.getCanonicalPath()));
        }

        JarFile backup = null;
        if (file.exists()) {
            // The backup name appends a GMT timestamp to the URL text: year, month and day, a
            // dash, then hours, minutes, seconds and milliseconds, so backups sort by time.
            // Locale.US keeps the digits ASCII whatever the default locale.
            final String DATE_TIME_FORMAT = "yyyyMMdd-HHmmssSSS";
            final String TIMEZONE = "GMT";
            final SimpleDateFormat dtf = new SimpleDateFormat(DATE_TIME_FORMAT, Locale.US);
            dtf.setTimeZone(TimeZone.getTimeZone(TIMEZONE));
            final String bakid = dtf.format(new Date(System.currentTimeMillis()));
            final File _backup = new File(URI.create(url.toString() + "." + bakid + ".bak"));
            // The old file is moved rather than copied, so its content survives in the backup even
            // if writing the new file fails.
            if (!file.renameTo(_backup)) {
                throw new IOException(Messages.format("error.io.file.rename", _backup.getCanonicalPath()));
            }

            try {
                // An unreadable backup is dropped without error. The new JAR is then built from a
                // fresh manifest and only the in-memory resources.
                backup = new JarFile(_backup);
            }
            catch (final IOException e) {
                // if we can't read it, ignore it.
                //
                backup = null;
            }
        }

        Manifest manifest = null;
        if (backup != null && backup.getManifest() != null) {
            // Copying the old manifest keeps any attributes this class does not manage; the
            // attributes set below overwrite their old values.
            manifest = new Manifest(backup.getManifest());
        }
        else {
            manifest = new Manifest();
        }

        // Set the manifest attributes.
        final Attributes attributes = manifest.getMainAttributes();
        attributes.put(Attributes.Name.MANIFEST_VERSION, "1.0");
        attributes.put(new Attributes.Name(POSTAGGER_RESOURCE_PROVIDER), description.getProvider());
        attributes.put(new Attributes.Name(POSTAGGER_RESOURCE_COPYRIGHT), description.getCopyrightStatement());
        attributes.put(new Attributes.Name(POSTAGGER_RESOURCE_NAME), description.getName());
        attributes.put(new Attributes.Name(POSTAGGER_RESOURCE_ALGORITHM), description.getAlgorithm());
        attributes.put(new Attributes.Name(POSTAGGER_RESOURCE_BUILD_NUMBER), description.getBuildNumber());
        // The creation date is set to the time of this save, not kept from the loaded description.
        attributes.put(new Attributes.Name(POSTAGGER_RESOURCE_CREATION_DATE), W3CDateTimeFormat.format(new Date()));
        // Always the default path, replacing any other path a copied manifest named, to match
        // where the properties entry is written.
        attributes.put(new Attributes.Name(POSTAGGER_RESOURCE_PROPERTIES), DEFAULT_PROPERTIES_FILE);

        JarOutputStream ostream = null;
        try {
            // Create the resource Jar for writing.
            //
            ostream = new JarOutputStream(new BufferedOutputStream(new FileOutputStream(file)), manifest);

            // Write the properties entry first.
            //
            ostream.putNextEntry(new JarEntry(DEFAULT_PROPERTIES_FILE));
            // Properties.store writes a comment line and a timestamp line before the pairs, and it
            // leaves the JAR stream open for the next entries.
            properties.store(ostream, DEFAULT_POS_TAGGER_RESOURCE_COMMENTS);
            ostream.flush();
            ostream.closeEntry();

            // Copy the original JAR content into the new JAR file.
            //
            if (backup != null) {
                final Enumeration<JarEntry> enumeration = backup.entries();
                while (enumeration.hasMoreElements()) {
                    final JarEntry entry = enumeration.nextElement();
                    final String name = entry.getName();
                    // Carries over old entries the new JAR does not write itself: the manifest,
                    // the properties file and any id still in the map are skipped. A resource
                    // removed from the map therefore keeps its old entry in the new JAR.
                    if (!name.equals(JarFile.MANIFEST_NAME) && !name.equals(DEFAULT_PROPERTIES_FILE) && !properties.containsKey(name)) {
                        DataInputStream istream = null;
                        try {
                            istream = new DataInputStream(new BufferedInputStream(backup.getInputStream(entry)));
                            ostream.putNextEntry(new JarEntry(entry));
                            final byte[] b = new byte[1024];
                            int c;
                            // Copied through a 1024-byte buffer until the end of the old entry.
                            while ((c = istream.read(b, 0, b.length)) != -1) {
                                ostream.write(b, 0, c);
                            }
                            ostream.flush();
                            ostream.closeEntry();
                        }
                        finally {
                            if (istream != null) {
                                istream.close();
                            }
                        }
                    }
                }
            }

            // Next add the private resources to the archive.
            //
            for (final Map.Entry<String, Resource> resource : map.entrySet()) {
                // Resources are written last, each under its map key, in the map's iteration
                // order.
                ostream.putNextEntry(new JarEntry(resource.getKey()));
                ((Streamable) resource.getValue()).save(new DataOutputStream(ostream));
                ostream.flush();
                ostream.closeEntry();
            }
            // finish writes the archive's central directory; the close in the finally block then
            // also closes the file stream.
            ostream.finish();
            ostream.flush();
        }
        finally {
            final JarOutputStream tmp = ostream;
            if (tmp != null) {
                // Errors while closing are swallowed so they cannot hide an exception thrown from
                // the try block.
                try {
	                tmp.flush();
	                tmp.close();
                }
                catch (final IOException e) {
                	// ignore.
                }
            }

            // Only the JarFile handle is closed; the .bak file stays on disk.
            if (backup != null) {
                try {
                    backup.close();
                }
                catch (final IOException e) {
                    // ignore.
                }
            }
        }
    }

    /**
     * Reset all of the data in every resource.
     */
	@Override
	public void clear() {
		// Each resource is cleared before the map drops it, so callers still holding a reference
		// see an emptied resource.
		for (final Resource resource : map.values()) {
			resource.clear();
		}

		map.clear();
	}

    /**
     * Close all resources and free allocated memory.
     *
     * @throws IOException
     *           An I/O problem occurred.
     */
    @Override
    public void close() throws IOException {
        // Every resource gets a close call even when earlier ones fail. Their exceptions are
        // collected and reported as one IOException whose message lists them all.
        final List<IOException> list = new ArrayList<IOException>();
        try {
            for (final Resource resource : map.values()) {
                try {
                    resource.close();
                }
                catch (final IOException e) {
                    list.add(e);
                }
            }

            // Reached even when some closes failed, so the map is always emptied before the
            // combined exception is thrown.
            map.clear();
        }
        finally {
            if (!list.isEmpty()) { throw new IOException(list.toString()); }
        }
    }

    @Override
    public <R> R addResource(String _id, Resource _resource) {
    	// Unchecked cast: the caller chooses R, so a wrong type fails only where the value is
    	// used. Returns the resource previously stored under the id, or null.
    	return (R) map.put(_id, _resource);
    }

    @Override
    public <R> R getResource(String _id) {
    	// Null when no resource has that id.
    	return (R) map.get(_id);
    }

    @Override
    public <R> R removeResource(String _id) {
    	// Returns the removed resource, or null; the removed resource is not closed.
    	return (R) map.remove(_id);
    }
}
