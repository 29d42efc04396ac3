/*
 * Loads and saves a part-of-speech tagger dictionary stored as a JAR file named by a file URL,
 * keeping its resources in an in-memory map keyed by JAR entry name. open reads the manifest's
 * main attributes into the shared description. It also reads a properties entry that maps each
 * entry name to a Resource class, then instantiates each class and streams that entry into it.
 * save writes the map back: it renames any existing JAR to a timestamped backup, writes a new
 * manifest and properties entry, copies backup entries not being replaced, then streams each
 * resource. clear and close empty the map after clearing or closing each resource.
 */
package com.ibm.dltj.tagger.impl;

import com.ibm.dltj.Messages;
import com.ibm.dltj.tagger.Resource;
import com.ibm.dltj.tagger.Streamable;
import com.ibm.dltj.tagger.TaggerDictionary;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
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
import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;
import java.util.TimeZone;
import java.util.jar.Attributes;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;
import java.util.jar.JarOutputStream;
import java.util.jar.Manifest;

public class DLTTaggerDictionary 
    implements TaggerDictionary {

  static String getCopyright() {
    return "\n\n(C) Copyright Example Vendor 2003, 2012.\n\n";  //$NON-NLS-1$
  }
  
  /**
   * Always the TaggerDictionary interface name, set in the constructor; it does not depend on the
   * URL.
   */
  private final String id;
  private final URL url;
  private final Description description;
  /**
   * Resources keyed by JAR entry name; open fills it, save writes it, and the add, get and remove
   * methods edit it directly.
   */
  private final Map<String,Resource> map;
  
  /**
   * Shared prefix of the manifest attribute names below; for example, the provider attribute is
   * this prefix followed by Provider.
   */
  private static final String POSTAGGER_PREFIX = "LanguageWare-POSTaggerDictionary-"; //$NON-NLS-1$

  /**
   * Name of properties resource in the manifest.
   */
  public static final String POSTAGGER_RESOURCE_PROPERTIES = POSTAGGER_PREFIX + "Properties"; //$NON-NLS-1$
  /**
   * Name of name resource in the manifest.
   */
  public static final String POSTAGGER_RESOURCE_NAME = POSTAGGER_PREFIX + "Name";  //$NON-NLS-1$
  /**
   * Name of algorithm resource in the manifest.
   */
  public static final String POSTAGGER_RESOURCE_ALGORITHM = POSTAGGER_PREFIX + "Algorithm"; //$NON-NLS-1$
  /**
   * Name of provider resource in the manifest.
   */
  public static final String POSTAGGER_RESOURCE_PROVIDER = POSTAGGER_PREFIX + "Provider"; //$NON-NLS-1$
  /**
   * Name of copyright statement resource in the manifest.
   */
  public static final String POSTAGGER_RESOURCE_COPYRIGHT = POSTAGGER_PREFIX + "Copyright"; //$NON-NLS-1$
  /**
   * Name of build number resource in the manifest.
   */
  public static final String POSTAGGER_RESOURCE_BUILD_NUMBER = POSTAGGER_PREFIX + "BuildNumber"; //$NON-NLS-1$
  /**
   * Name of creation date resource in the manifest.
   */
  public static final String POSTAGGER_RESOURCE_CREATION_DATE = POSTAGGER_PREFIX + "CreationDate"; //$NON-NLS-1$
  /**
   * Entry name under which save always writes the resource properties and which it records in the
   * manifest; open instead follows whatever name the manifest gives.
   */
  private static final String DEFAULT_PROPERTIES_FILE = "META-INF/tagger.properties";  //$NON-NLS-1$
  private static final String DEFAULT_POS_TAGGER_RESOURCE_COMMENTS = "POS Tagger Resource Properties";  //$NON-NLS-1$

  /**
   * Create a tagger dictionary.
   * @param url the URL of the tagger dictionary.
   */
  public DLTTaggerDictionary(URL url) {
    super();
    this.id = TaggerDictionary.class.getName();
    this.url = url;
    this.description = new DLTTaggerDictionaryDescriptionImpl(); 
    this.map = new HashMap<String,Resource>();
  }

  /* (non-Javadoc)
   * @see com.ibm.dltj.tagger.TaggerDictionary#getId()
   */
  @Override
  public String getId() {
    return id;
  }

  /* (non-Javadoc)
   * @see com.ibm.dltj.tagger.TaggerDictionary#getUrl()
   */
  @Override
  public URL getUrl() {
    return url;
  }

  /* (non-Javadoc)
   * @see com.ibm.dltj.tagger.TaggerDictionary#getDescription()
   */
  @Override
  public Description getDescription() {
    return description;
  }

  /**
   * Package-level alias for open.
   */
  void load() 
      throws IOException {
    open();
  }

  /* (non-Javadoc)
   * @see com.ibm.dltj.tagger.TaggerDictionary#open()
   */
  @Override
  public void open() 
      throws IOException {

    // The URL must convert to a file: URI, because File(URI) rejects any other scheme with
    // IllegalArgumentException before the existence check runs.
    File file = new File(java.net.URI.create(url.toString()));
    if (!file.exists()) {
      throw new FileNotFoundException(Messages.format("error.io.file.notfound", file.getCanonicalPath())); //$NON-NLS-1$
    }           

    JarFile jfile = null;
    try {
      jfile = new JarFile(file);

      String property;
      Properties properties = new Properties();

      // A JAR without a manifest loads no description values and, having no properties entry, no
      // resources.
      Manifest manifest = jfile.getManifest();
      if (manifest != null) {
        Attributes attributes = manifest.getMainAttributes();

        // The attribute value names a properties entry inside the same JAR; its keys are entry
        // names and its values are Resource class names.
        if ((property = attributes.getValue(POSTAGGER_RESOURCE_PROPERTIES)) != null) {
          InputStream in = null;
          try {
            in = jfile.getInputStream(new JarEntry(property));
            properties.load(in);
          } finally {
            if (in != null) {
              in.close();
            }
          }
        }
        if ((property = attributes.getValue(POSTAGGER_RESOURCE_PROVIDER)) != null) {
          description.setProvider(property);
        }
        if ((property = attributes.getValue(POSTAGGER_RESOURCE_COPYRIGHT)) != null) {
          description.setCopyrightStatement(property);
        }
        if ((property = attributes.getValue(POSTAGGER_RESOURCE_NAME)) != null) {
          description.setName(property);
        }
        if ((property = attributes.getValue(POSTAGGER_RESOURCE_ALGORITHM)) != null) {
          description.setAlgorithm(property);
        }
        if ((property = attributes.getValue(POSTAGGER_RESOURCE_BUILD_NUMBER)) != null) {
          description.setBuildNumber(property);
        }
        if ((property = attributes.getValue(POSTAGGER_RESOURCE_CREATION_DATE)) != null) {
          // A malformed creation date raises ParseException, which the outer catch turns into
          // IOException; attributes set before it stay set.
          description.setCreationDate(W3CDateTimeFormat.parse(property));
        }
      }

      // Resource classes must be visible to this class's loader.
      ClassLoader cl  = getClass().getClassLoader();

      Iterator iter = properties.entrySet().iterator();
      while (iter.hasNext()) {
        Map.Entry entry = (Map.Entry)iter.next();
        String key   = (String)entry.getKey();
        String value = (String)entry.getValue();

        Resource r = null;
        try {
          // Each class needs an accessible no-argument constructor; loading and instantiation
          // failures become IOException, keeping only the message.
          r = (Resource)cl.loadClass(value).newInstance();
        } catch (ClassNotFoundException e) {
          throw new IOException(e.getMessage());
        } catch (IllegalAccessException e) {
          throw new IOException(e.getMessage());
        } catch (InstantiationException e) {
          throw new IOException(e.getMessage());
        }

        // The entry named by the key is read into the resource, which must also implement
        // Streamable or the cast fails with ClassCastException; the stream is closed even if
        // loading fails.
        InputStream in = null;
        try {
          in = jfile.getInputStream(new JarEntry(key)); 
          ((Streamable)r).load(new DataInputStream(in));
        } finally {
          if (in  != null) {
            in.close();
          }      
        }

        // The map is not cleared first, so a second open replaces resources with matching keys and
        // keeps the others.
        map.put(key,r);
      }
    } catch (ParseException e) {
      throw new IOException(e.getMessage());
    } finally {
      // Closing in finally releases the JAR whether loading succeeded or failed midway.
      if (jfile != null) {
        jfile.close();
      }
    }
  }

  /* (non-Javadoc)
   * @see com.ibm.dltj.tagger.TaggerDictionary#save()
   */
  @Override
  public void save() 
      throws IOException {

    // save properties 

    Properties properties = new Properties();
    // Recording each resource's class name is what lets open recreate it by reflection.
    for (Map.Entry<String,Resource> entry : map.entrySet()) {
      String key = entry.getKey();
      Resource r = entry.getValue();
      properties.put(key,r.getClass().getName());
    }

    // save POS tagger lexicon
    
    File file = new File(java.net.URI.create(url.toString()));

    File directory = file.getParentFile();
    if(!directory.exists() && !directory.mkdirs()) {
      throw new IOException(Messages.format("error.io.file.mkdirs", directory.getCanonicalPath())); //$NON-NLS-1$
    }

    JarFile bfile = null;
    // An existing dictionary is renamed rather than overwritten, so a failed write leaves the
    // backup in place; the timestamp is in GMT to the millisecond, so repeated saves get distinct
    // backup names.
    if (file.exists()) {

      // make a timestamp

      SimpleDateFormat df = new SimpleDateFormat("yyyyMMdd-HHmmssSSS", Locale.US); //$NON-NLS-1$
      df.setTimeZone(TimeZone.getTimeZone("GMT")); //$NON-NLS-1$

      long currentTime = System.currentTimeMillis();
      Date currentDate = new Date(currentTime);

      String ts = df.format(currentDate);       
      
      // rename any existing files in the case of multiple writes

      File backup = new File(java.net.URI.create(url.toString()+"."+ts+".bak")); //$NON-NLS-1$ //$NON-NLS-2$

      if(!file.renameTo(backup))
        throw new IOException(Messages.format("error.io.file.rename", backup.getCanonicalPath())); //$NON-NLS-1$

      // If the backup cannot be read as a JAR, the save goes on with a fresh manifest and copies
      // no old entries.
      try {
        bfile = new JarFile(backup);
      } catch (IOException x) {
        bfile = null;
      }
    }
    
    JarOutputStream out = null;
    try {

      Manifest manifest;
      // Starting from the backup's manifest keeps any attributes other than the ones set below.
      if (bfile != null && bfile.getManifest() != null) {
        manifest = new Manifest(bfile.getManifest());
      } else {
        manifest = new Manifest();
      }

      Attributes mainAttributes = manifest.getMainAttributes();
      mainAttributes.put(Attributes.Name.MANIFEST_VERSION,"1.0"); //$NON-NLS-1$
      mainAttributes.put(new Attributes.Name(POSTAGGER_RESOURCE_PROVIDER),description.getProvider());
      mainAttributes.put(new Attributes.Name(POSTAGGER_RESOURCE_COPYRIGHT),description.getCopyrightStatement());
      mainAttributes.put(new Attributes.Name(POSTAGGER_RESOURCE_NAME),description.getName());
      mainAttributes.put(new Attributes.Name(POSTAGGER_RESOURCE_ALGORITHM),description.getAlgorithm());
      mainAttributes.put(new Attributes.Name(POSTAGGER_RESOURCE_BUILD_NUMBER),description.getBuildNumber());
      // The creation date written is the save time, not the date held in the description.
      mainAttributes.put(new Attributes.Name(POSTAGGER_RESOURCE_CREATION_DATE),W3CDateTimeFormat.format(new Date()));
      mainAttributes.put(new Attributes.Name(POSTAGGER_RESOURCE_PROPERTIES),DEFAULT_PROPERTIES_FILE);



      // Writing goes to the original path, which the rename has freed.
      out = new JarOutputStream(new BufferedOutputStream(new FileOutputStream(file)),manifest);

      // The properties entry goes first, under the name the manifest attribute above points to.
      out.putNextEntry(new JarEntry(DEFAULT_PROPERTIES_FILE));
      properties.store(out,DEFAULT_POS_TAGGER_RESOURCE_COMMENTS);
      out.flush();
      out.closeEntry();

      // copy old entries

      if (bfile != null) {
        Enumeration entries = bfile.entries();
        while (entries.hasMoreElements()) {
          JarEntry entry = (JarEntry)entries.nextElement();
          String name = entry.getName();
          // Skipping the manifest, the properties entry and every entry the map will rewrite
          // avoids duplicate entry names, which JarOutputStream rejects with ZipException.
          if (!name.equals(JarFile.MANIFEST_NAME) 
              && !name.equals(DEFAULT_PROPERTIES_FILE)) {
            if (!properties.containsKey(name)) {
              DataInputStream in = null;
              try {
                in = new DataInputStream(new BufferedInputStream(bfile.getInputStream(entry)));
                out.putNextEntry(new JarEntry(entry));
                // Copies the old entry's bytes unchanged in 1024-byte chunks.
                byte[] bytes = new byte[1024];
                int count;
                while ((count = in.read(bytes,0,bytes.length)) != -1) {
                  out.write(bytes,0,count);
                }
                out.flush();
                out.closeEntry();
              } finally {
                if (in != null) {
                  in.close();
                }
              }
            }
          }
        }
      }

      for (Map.Entry<String, Resource> r : map.entrySet()) {
        // The entry is named by the map key, as in the properties, so open reloads the resource.
        out.putNextEntry(new JarEntry(r.getKey()));
        ((Streamable)r.getValue()).save(new DataOutputStream(out));
        out.flush();
        out.closeEntry();
      }

      out.finish();
      out.close();
      // Clearing out marks success, so the finally block closes the stream only after a failure.
      out = null;
    } finally {
      // After a failure, close errors are dropped so the original exception propagates.
      if (out != null) {
        try {
          out.flush();
          out.close();
        } catch (IOException x) {
          // ignore ...
        }
      } 
      if (bfile != null) {
        try {
          bfile.close();
        } catch (IOException x) {
          // ignore ...
        }
      }
    }
    
  }

  /* (non-Javadoc)
   * @see com.ibm.dltj.tagger.TaggerDictionary#clear()
   */
  @Override
  public void clear() {
    // Each resource is cleared before the map drops it.
    for (Resource r : map.values()) {
      r.clear();
    }
    map.clear();
  }

  /* (non-Javadoc)
   * @see com.ibm.dltj.tagger.TaggerDictionary#close()
   */
  @Override
  public void close() 
      throws IOException {

    // Every resource gets a close attempt; their IOExceptions are gathered and rethrown as one
    // IOException whose message lists them all.
    List<Throwable> throwables = new ArrayList<Throwable>(); 
    try {
      for (Resource r : map.values()) {
        try {
          r.close();
        } catch (IOException x) {
          throwables.add(x);
        }
      }
      // Reached only if no resource threw anything other than IOException.
      map.clear();
    } finally {
      if (!throwables.isEmpty()) {
        throw new IOException(throwables.toString());
      }
    }
  }

  @SuppressWarnings("unchecked")
  @Override
  public <R> R addResource(String id, Resource r) {
    // Returns the resource previously under the id, or null; the unchecked cast means a wrong
    // target type fails with ClassCastException at the caller.
    return (R)map.put(id,r);
  }

  @SuppressWarnings("unchecked")
  @Override
  public <R> R getResource(String id) {
    // Returns null when no resource has that id.
    return (R)map.get(id);
  }

  @SuppressWarnings("unchecked")
  @Override
  public <R> R removeResource(String id) {
    // Returns the removed resource or null, without clearing or closing it.
    return (R)map.remove(id);
  }

}
