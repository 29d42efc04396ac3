package com.ibm.dltj.tagger.impl;

import com.ibm.dltj.Messages;
import com.ibm.dltj.tagger.TagHandler;
import com.ibm.dltj.tagger.feature.DefaultTagHandler;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;

/**
 * Builds tag handlers from class names, resolving both classes through the loader that loaded this
 * factory.
 */
class DLTTagHandlerFactory {

  static String getCopyright() {
    return "\n\n(C) Copyright Example Vendor 2003, 2012.\n\n";  //$NON-NLS-1$
  }

  protected DLTTagHandlerFactory() {
    super();
  }  

  /**
   * Create a tag handler for a tag set.
   * @param tagSetClassName the fully qualified class name of
   *   the tag set.
   * @return a tag handler for the tag set.
   */
  public static <T> TagHandler<T> createHandler(String tagSetClassName)
    throws IllegalArgumentException {
    // With no handler class name, the tag set class is wrapped in a DefaultTagHandler.
    return createHandler(tagSetClassName, null);
  }

  /**
   * Create a tag handler.
   * @param tagSetClassName the fully qualified class name of
   *   the tag set.
   * @param tagHandlerClassName the fully qualified class name 
   *   of the tag handler.
   * @return a tag handler for the tag set.
   */
  public static <T> TagHandler<T> createHandler(String tagSetClassName, String tagHandlerClassName) 
    throws UnsupportedOperationException {

    // The thread context class loader is not consulted, so handler and tag set classes must be
    // visible to this class's loader.
    ClassLoader classLoader = DLTTagHandlerFactory.class.getClassLoader();

    // A null tag set is rejected before any class loading.
    if (tagSetClassName == null) {
      throw new UnsupportedOperationException(
          Messages.format("error.tagger.factory.unsupported", "null tag set")); //$NON-NLS-1$ //$NON-NLS-2$
    }

    Class c = null;
    try {
      c = classLoader.loadClass(tagSetClassName);
    } catch (ClassNotFoundException e) {
      // Every reflective failure is rethrown as an unchecked UnsupportedOperationException that
      // keeps the original cause.
      throw new UnsupportedOperationException(e);
    }
    
    if (tagHandlerClassName == null) {
      return new DefaultTagHandler(c);
    }

    Class tc = null;
    try {
      tc = classLoader.loadClass(tagHandlerClassName);
    } catch (ClassNotFoundException e) {
      throw new UnsupportedOperationException(e);
    }
    Constructor tagHandlerConstructor = null;
    try {
      // The handler class needs a public constructor taking exactly one Class argument, which
      // receives the tag set class.
      tagHandlerConstructor = tc.getConstructor(new Class[]{Class.class});
    } catch (SecurityException e) {  
      throw new UnsupportedOperationException(e);
    } catch (NoSuchMethodException e) {
      throw new UnsupportedOperationException(e);
    }  
    
    try {
      // Exceptions thrown by the handler constructor itself arrive wrapped in
      // InvocationTargetException.
      return (TagHandler)tagHandlerConstructor.newInstance(new Object[] {c});
    } catch (IllegalArgumentException e) {
      throw new UnsupportedOperationException(e);
    } catch (InstantiationException e) {
      throw new UnsupportedOperationException(e);
    } catch (IllegalAccessException e) {
      throw new UnsupportedOperationException(e);
    } catch (InvocationTargetException e) {
      throw new UnsupportedOperationException(e);
    }
  }  
  
}
