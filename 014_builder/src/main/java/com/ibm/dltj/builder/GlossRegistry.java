/*
 * Keeps the mapping from gloss class names to type numbers for a build and registers each type
 * with the dictionary. At construction it loads each class from the context's optional load jar
 * and registers those that implement Gloss under the type their instance reports. Before
 * setDictionary is called, registrations are queued. setDictionary then records the dictionary's
 * existing pools by class name and registers the queue. A class name is tied to one type, and
 * registering it again under a different number logs an error and throws.
 */
package com.ibm.dltj.builder;

import com.ibm.dltj.DLTException;
import com.ibm.dltj.Dictionary;
import com.ibm.dltj.Gloss;
import com.ibm.dltj.GlossTypes;
import com.ibm.dltj.builder.codegen.compiler.CodeClassLoader;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.jar.JarEntry;

class
GlossRegistry 
implements BuilderSupport {

  private final BuildContext _context;
  /**
   * Maps a class's fully qualified name to its type number, which findGlossClass also uses as the
   * index of its pool in the dictionary.
   */
  private final Map<String, Integer> _registeredTypes = new HashMap<String, Integer>();
  private Dictionary _dictionary = null;
  /**
   * Registrations made while no dictionary was set; setDictionary empties this list.
   */
  private final Collection<PendingRegistration> _pending = new ArrayList<PendingRegistration>();
  
  private static final String    EXT_CLASS = ".class";
  
  GlossRegistry(BuildContext context) {
    _context = context;
    
    loadJar();
  }
  
  private void
  loadJar() {
    java.util.jar.JarInputStream input = null;
    try {
      final CodeClassLoader classLoader = new CodeClassLoader(getClass().getClassLoader());
      input = _context.getLoadJarStream();
      
      // A build without a load jar gets a null stream and loads nothing.
      if (input == null) return;
      
      for (java.util.jar.JarEntry entry = input.getNextJarEntry(); 
	   entry != null; 
	   entry = input.getNextJarEntry()) {
	
	loadJarEntry(input, entry, classLoader);
	
	input.closeEntry();
      }
    } catch (FileNotFoundException e) {
      Log.logError("error.missloadjar", e.getMessage());
    } catch (IOException e) {
      Log.logError("error.ioe", e.getMessage());
    } finally {
      if (input != null) {
	try { input.close(); } catch (IOException e) { ; }  // ignore this
      }
    }
  }
  
  @SuppressWarnings("unchecked")
  private void
  loadJarEntry(InputStream input, JarEntry entry, CodeClassLoader classLoader ) 
  throws IOException {

    String name = entry.getName();
    
    if (! name.endsWith(EXT_CLASS)) return;
    
    // Turns an entry path into a class name, so com/x/MyGloss.class becomes com.x.MyGloss.
    name = name.substring(0, name.length() - EXT_CLASS.length()).replace('/', '.');
    
    byte[] bytes = CodeClassLoader.getClassData(input);
    
    final Class<?> loadedClass = classLoader.loadClass(name, bytes);
    
    // Classes that are not glosses, such as helper or nested classes, are skipped.
    if (! Gloss.class.isAssignableFrom(loadedClass)) return;
    
    final Class<? extends Gloss> glossClass = (Class<? extends Gloss>) loadedClass;
    
    Gloss gloss;
    try {
      // Needs an accessible no-argument constructor, and the instance is used only to read its
      // type. A failure is logged, and loading continues with the next entry.
      gloss = glossClass.newInstance();
      int pool = gloss.getType();
      registerGloss(pool, glossClass, bytes);
    } catch (InstantiationException e) {
      Log.logError("error.instex", e.getMessage());
    } catch (IllegalAccessException e) {
      Log.logError("error.illegalacc", e.getMessage());
    } catch (DLTException e) {
      Log.logError("error.dlt", e.getMessage());
    }
    
    return;
  }
  
  void
  setDictionary(Dictionary dictionary) 
  throws DLTException {
    _dictionary = dictionary;
    
    // Order matters here: existing pools are read into the name map first, and then the queued
    // registrations go to the dictionary that is now present.
    readExisting();
    registerPending();
  }
  
  private void
  readExisting() {
    // A dictionary without pools adds nothing to the map.
    if (_dictionary.pools == null) return;
    
    for (int index = 0; index < _dictionary.pools.length; ++index) {
      com.ibm.dltj.gloss.GlossPool pool = _dictionary.pools[index];
      
      if (pool != null) {
	// Each existing pool's main class is recorded under its array index, replacing any entry of
	// the same name made while queued.
	_registeredTypes.put(pool.getMainClass().getName(), index);
      }
    }
  }
  
  private void
  registerPending()
  throws DLTException {
    for (Iterator<PendingRegistration> iter = _pending.iterator(); iter.hasNext(); ) {
      PendingRegistration pending = iter.next();
      
      pending.register();
    }
    _pending.clear();
  }
  
  /* (non-Javadoc)
   * @see com.ibm.dltj.builder.BuilderSupport#findGlossClass(java.lang.String)
   */
  public Class<?>
  findGlossClass(String glossName) {
    Integer poolNum = _registeredTypes.get(glossName);
    
    if (poolNum == null) return null;
    
    // Before a dictionary exists, the class comes from the pending queue; after that it comes from
    // the dictionary's pool at the recorded index.
    if (_dictionary == null) {
      return findPendingGlossClass(poolNum.intValue());
    }
    
    com.ibm.dltj.gloss.GlossPool pool = _dictionary.pools[poolNum.intValue()];
    
    return pool.getMainClass();
  }
  
  private Class<?>
  findPendingGlossClass(int type) {
    for (Iterator<PendingRegistration> iter = _pending.iterator(); iter.hasNext(); ) {
      PendingRegistration pending = iter.next();
      
      if (pending.isType(type)) {
	return pending.getGlossClass();
      }
    }
    
    return null;
  }
  
  /* (non-Javadoc)
   * @see com.ibm.dltj.builder.BuilderSupport#registerGloss(int, java.lang.Class, byte[])
   */
  public void registerGloss(int type, Class<? extends Gloss> glossClass, byte[] bytes) 
  throws DLTException {
    // A class that is already known under the same type is a no-op, so repeated addGloss calls for
    // one class register it only once.
    Integer poolNum = _registeredTypes.get(glossClass.getName());

    if (poolNum == null) {
      if (_dictionary == null) {
        _pending.add(new PendingRegistration(type, glossClass, bytes));
      } else {
        register(type, glossClass, bytes);
      }
      
      // The name is recorded at once, even while the registration is queued, so a later call with
      // the same class is checked against this type.
      _registeredTypes.put(glossClass.getName(), new Integer(type));
    } else if (type != poolNum.intValue()) {
      Log.logError("error.poolnum", glossClass.getName(), poolNum, new Integer(type));
      throw new DLTException();
    }
  }
  
  void
  register(int type, Class<? extends Gloss> glossClass, byte[] bytes) 
  throws DLTException {
    // types from 128 up are registered together with their class bytes
    if (type >= GlossTypes.TYPE_USERDEFINED_MIN) {
      _dictionary.registerType(type, _context.getLocale(), glossClass, bytes);
    } else {
      // Types below the user-defined minimum are registered by number and locale only, and the
      // class and bytes are not passed.
      _dictionary.registerType(type, _context.getLocale());
    }

    if (Log.isTraceEnabled()) {
      Log.logTrace("trace.reggloss",  glossClass.getName());
    }
  }
  
  private class 
  PendingRegistration {
    private final int _type;
    private final Class<? extends Gloss> _glossClass;
    private final byte[] _bytes;
    
    PendingRegistration(int type, Class<? extends Gloss> glossClass, byte[] bytes) {
      _type = type;
      _glossClass = glossClass;
      _bytes = bytes;
    }
    
    boolean
    isType(int type) {
      return _type == type;
    }
    
    Class<? extends Gloss>
    getGlossClass() {
      return _glossClass;
    }
    
    void
    register() 
    throws DLTException {
      // Delegates to the outer registry, which by this point has its dictionary set by
      // setDictionary.
      GlossRegistry.this.register( _type, _glossClass, _bytes);
    }
  }

}
