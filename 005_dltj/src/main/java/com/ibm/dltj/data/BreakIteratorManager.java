package com.ibm.dltj.data;

import com.ibm.dltj.DLTException;
import com.ibm.dltj.Dictionary;
import com.ibm.dltj.Messages;
import com.ibm.icu.util.ULocale;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.Map;
import java.util.TreeMap;
import java.util.jar.Attributes;
import java.util.jar.JarFile;
import java.util.jar.Manifest;
import java.util.zip.ZipEntry;

/**
 * Manage instances of Breakiterator objects from resources.
 *
 * This class maintains a shared (static) repository of Breakiterator objects that have
 * been constructed from resources. 
 *
 * <ol>
 * <li> Note that these dictionaries are cached by name only, without regard for the
 * object that instantiates them.
 * </ol>
 * 
 */
public class BreakIteratorManager {
	
	/**
	 * Return the copyright string.
	 */
	static String getCopyright() {
		return "\n\n(C) Copyright Example Corp. 2003, 2012.\n\n";
	}
	
	/**
	 * Keys are lowercased locale names or file names exactly as given, in one shared map. Every
	 * read and write happens while holding the lock on this map, including the private construct
	 * method, which is only called inside those blocks.
	 */
	private static final Map<String, Dictionary> s_breakIterators =
		new TreeMap<String, Dictionary>();
	
	/**
	 * Selector for construct. Any value other than BY_FILE is treated as a locale lookup.
	 */
	public static final int BY_LOCALE = 0;

	public static final int BY_FILE = 1;

	// algorithmic rules resources have a prefix. 
	private static final String RESOURCE_PREFIX = "dltb_";
	
	// resources for line break are named with this extension
	private static final String EXT_BRK = ".dic";
	
	// default locale when no locale name or bundle name is set.
	private static final String DEFAULT = "default";
	
	/** Manifest flag for the line break resource in JAR files */
	public static final String MANIFEST_RULES = "Rules";
	/** Manifest flag for the line break tags resource in JAR files */
	public static final String MANIFEST_TAGS = "Tags";		

	public static final String EXT_RULES_JAR = ".jar";	

	/**
	 * All members are static, so this class is never instantiated.
	 */
	private BreakIteratorManager() {
		super();
	}
	
	/**
	 * Constructs a new Break Iterator from a specified flat file.
	 * 
	 * The implementation is essentially the same as the construct
	 * (by locale) method, except that the base name of the rules
	 * resource file does not concern Java resource fallback.
	 * 
	 * Since it reads from a file, there is no further opportunity to 
	 * chain to the default resources.
	 * 
	 * @param name  	the name of the file from which to load the
	 * 					dictionary
	 * 
	 * @return  		the constructed dictionary
	 * 
	 * @throws DLTException 
	 */
	public static Dictionary constructBreakIteratorByFile(String name) throws DLTException {
		
		// An empty name is rejected here along with null, so it never reaches the file lookup.
		if (name == null || name.length() == 0) {
			throw new DLTException(Messages.getString("null.parameter"));
		}
		
		try {
			// Holding the lock across the lookup, the load and the put means two threads asking
			// for the same name load it only once.
			synchronized (s_breakIterators) {
				
				Dictionary di = null;
				
				di = construct (name, BY_FILE);
				if (null != di) {
					return di;
				}
				
				// A null result means the file did not parse as a Dictionary, or the JAR lacked a
				// manifest or a Rules attribute.
				throw new DLTException(Messages.format("cannot.loadresource", name + ": *file*"));
			}
		} catch (IOException ex) {
			// Only the message of the IOException is kept; the exception itself is not attached.
			throw new DLTException(Messages.getString("exception.read") + ": *file* : " + ex.getMessage());
		}
	}


	/**
	 * Constructs a new breakiterator based on the line break rules specified by a
	 * particular locale. Failing that, the Breakiterator is constructed by the
	 * fallback chain of the locale.
	 * 
     * <p>First, the full locale name is searched for, including the
     * country code and the variant code, <i>exactly</i> as specified
     * by <code>locale</code>.  If this bundle cannot be found, the
     * fallback locales are searched starting from the most-specific
     * locale, and finally the default rules.  Failing to find any
     * rules causes an exception to be raised.
     *  
	 * @param locale  	the locale for which to construct a breakiterator.
	 * 
	 * @return  		the constructed breakiterator
	 * 
	 * @throws DLTException
	 */
	public static Dictionary constructBreakIterator(ULocale locale) throws DLTException {
		
		// A null or root locale is looked up under the name "default".
		if (locale == null || locale.equals(ULocale.ROOT)) {
			locale = new ULocale(BreakIteratorManager.DEFAULT);
		}
		
		try {
			synchronized (s_breakIterators) {
				
				Dictionary di = null;
				// Lowercased so that, for example, en_US becomes "en_us" and maps to the resource
				// "dltb_en_us.dic".
				String name = locale.toString().toLowerCase();
				
				// first try the name without regard for the fallback scheme.
				
				di = construct (name, BY_LOCALE);
				if (null != di) {
					return di;
				}
				
				// now attack the fallback scheme.
				
        ULocale fallback = locale.getFallback();
				// Root ends the walk, and the default is tried separately after it. For example,
				// en_US tries "en_us", then "en", then "default".
				while ((fallback != null) && !fallback.equals(ULocale.ROOT)) {
          name = fallback.toString().toLowerCase();
					di = construct (name, BY_LOCALE);
					if (null != di) {
						return di;
					}
					fallback = fallback.getFallback();
				}
				
				// try the default as a last resort
				
				di = construct (DEFAULT, BY_LOCALE);
				// Results are cached only under the name actually found. A locale that resolves
				// through a fallback therefore repeats the resource lookups for its more specific
				// names on every call.
				if (null != di) {
					return di;
				}
				
				throw new DLTException(Messages.format("cannot.loadresource", locale.toString() + ": *locale*"));
			}
		} catch (IOException ex) {
			throw new DLTException(Messages.getString("exception.read") + ": *locale* : " + ex.getMessage());
		}
	}


	
	/**
	 * Construct a new instance of a dictionary, or return the one that already
	 * exists.
	 * 
	 * @param name		the name of the locale or file
	 * @param type		BY_FILE or BY_LOCALE
	 * 
	 * @return			the cached or newly constructed breakiterator
	 * 
	 * @throws IOException
	 * @throws DLTException 
	 */
	private static Dictionary construct (String name, int type)
	throws IOException, DLTException {
		
		// A hit is returned regardless of type, because file and locale entries share the key
		// space.
		Dictionary bi = s_breakIterators.get(name);
		
		// if the breakiterator already exists, return it
		
		if (bi != null) {
			return bi;
		}
		
		// construct and load the breakiterator
		
		if (type == BY_FILE) {
			bi = getInstanceFromFile (name);
		} else {
			bi = getInstanceFromResource (name);
		}
		
		// if we succeeded in making the breakiterator, cache it
		
		if (bi != null) {
			// Failures are not cached, so a missing resource is searched for again on the next
			// request.
			s_breakIterators.put(name, bi);
			return bi;
		}
		
		return null;
	}
	
	/**
	 * Return a com.ibm.dltj.Dictionary instance built from a file.
	 * 
	 * The argument may be the name of a flat file or a JAR file.
	 * 
	 * @param filename		name or flat or JAR file
	 * 
	 * @return				the constructed com.ibm.dltj.Dictionary object
	 * 
	 * @throws IOException
	 * @throws DLTException 
	 */
	private static Dictionary getInstanceFromFile (String filename)
	throws IOException, DLTException {
		
		// The suffix match is case-sensitive, so a name ending in ".JAR" is read as a flat file.
		if (filename.endsWith(EXT_RULES_JAR)) {
			return getInstanceFromJar (filename);
		}
		
		// instantiate from file without the manifest
		
		Dictionary bi = null;
		try {
			// A DLTException from the constructor is turned into null, so the caller reports
			// "cannot.loadresource". An IOException still propagates.
			bi = new Dictionary (new File (filename));
		} catch (DLTException ex) {
			return null;
		}
		
		return bi;
	}
	
	/**
	 * Construct a Dictionary instance from the values in the manifest of a JAR file.
	 * 
	 * @param filename
	 * 
	 * @return				the constructed Dictionary object
	 * 
	 * @throws IOException 
	 * @throws DLTException 
	 */
	private static Dictionary getInstanceFromJar (String filename)
	throws IOException, DLTException {
		
		JarFile jar = null;
		
		try {
			// A JAR without a manifest or without a Rules attribute yields null, but a Rules
			// attribute naming an absent entry throws.
			jar = new JarFile (filename);
			Manifest m = jar.getManifest();
			if (m == null)
				return null;
			Attributes manifest_attributes = m.getMainAttributes();
			if (manifest_attributes == null)
				return null;
			
			String resource_name = manifest_attributes.getValue(MANIFEST_RULES);
			if (resource_name == null) {
				return null;
			}
			
			ZipEntry ze = jar.getEntry(resource_name);
			if (ze == null) {
				throw new DLTException(Messages.format("error.nojarentry", resource_name, filename));
			}
			
			InputStream in = jar.getInputStream(ze);
			// This stream is not closed here. Closing the JAR in the finally block closes every
			// stream obtained from it.
			return new Dictionary (in, 0);
		} finally {
			try {
				if (jar != null) {
					// A close failure is ignored so that it neither replaces the returned
					// Dictionary nor hides an exception already thrown.
					jar.close();
				}
			} catch (IOException ioe) {
			}
		}
	}
	
	/**
	 * Return a com.ibm.dltj.Dictionary instance built from a Java resource
	 * in the package directory.
	 * 
	 * @param name		the name of the locale.
	 * 
	 * @return			the constructed com.ibm.dltj.Dictionary object
	 * 
	 * @throws IOException
	 * @throws DLTException 
	 */
	private static Dictionary getInstanceFromResource (String name)
	throws IOException, DLTException {
		// The resource name is built from the lowercased name. For example, "de_ch" becomes
		// "dltb_de_ch.dic", resolved relative to this class's package.
		StringBuilder     sb = new StringBuilder();
		
		sb.append(RESOURCE_PREFIX);
		sb.append(name.toLowerCase());
		sb.append(EXT_BRK);
		
		String res_name = sb.toString();
		
		// construct the breakiterator using the class' getResourceAsStream method
		
		InputStream in = BreakIteratorManager.class.getResourceAsStream(res_name);
		// Null means the resource is absent, and the caller moves on to the next fallback.
		if (in == null) {
			return null;
		}
		
		// The stream is closed even if the Dictionary constructor throws.
		try {
			return new Dictionary (in, 0);
		} finally {
			in.close();
		}
	}

	
	/**
	 * Clear the breakiterator cache.
	 */
	public static void clearCache() {
		synchronized (s_breakIterators) {
			s_breakIterators.clear();
		}
	}

	/**
	 * Clear a single breakiterator from the cache.
	 * 
	 * @param name		the name to remove from the cache
	 */
	public static void clearEntry (String name) {
		// The name must match a key exactly: a lowercased locale name or a file name as passed in.
		synchronized (s_breakIterators) {
			s_breakIterators.remove(name);
		}
	}
}
