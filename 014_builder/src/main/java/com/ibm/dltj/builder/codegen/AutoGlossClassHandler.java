package com.ibm.dltj.builder.codegen;

import com.ibm.dltj.DLTException;
import com.ibm.dltj.Gloss;
import com.ibm.dltj.builder.Log;
import com.ibm.dltj.builder.ProcessingStackEntry;
import com.ibm.dltj.builder.attributes.ElementData;
import com.ibm.dltj.builder.types.TypeInfoSupport;
import com.ibm.dltj.gloss.MidGloss;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.xml.sax.SAXException;

/**
 * Handler for processing end of elements with auto-generated gloss data.
 * The information is on the stack as we process the element contents.
 */
public class AutoGlossClassHandler {

  /**
   * Class of generated gloss data. You will need to call the constructor to
   * create an instance of the gloss data. Gloss data either implements
   * {@link Gloss} or {@link MidGloss} (if this is a container).
   */
  private Class<?> _autoGlossClass;

  /**
   * True if this is a "container structure" -- meaning that the callbacks know
   * how to handle children. The constructor for this class will need the array
   * of child glosses.
   */
  private boolean _isContainer;

  /**
   * Data setters are looked up by name with exactly one String parameter.
   */
  private static final Class<?>[] SET_ARGS = { String.class };

  /**
   * Set (to a non null value) or clear (to null) the generated
   * class we are going to use to create glosses.
   */
  public void setAutoGlossClass(Class<?> autoGlossClass) {
    _autoGlossClass = autoGlossClass;
    // A class counts as a container exactly when it is a MidGloss. Passing null also resets the
    // flag.
    _isContainer = _autoGlossClass != null ? MidGloss.class
        .isAssignableFrom(_autoGlossClass) : false;
  }

  /**
   * {@code true} if this object is active (has a set gloss object to build).
   */
  public boolean isActive() {
    return _autoGlossClass != null;
  }

  /**
   * Create a leaf gloss.
   */
  private Gloss createGloss() throws SAXException {
    try {
      // This needs an accessible no-argument constructor.
      return (Gloss) _autoGlossClass.newInstance();
    } catch (InstantiationException e) {
      Log.logError("error.instex", e.getMessage()); // NON-NLS-1
      throw new SAXException(e);
    } catch (IllegalAccessException e) {
      Log.logError("error.illegalacc", e.getMessage()); // NON-NLS-1
      throw new SAXException(e);
    }
  }

  /**
   * Create a container.
   */
  private MidGloss createContainerGloss(Gloss[] children) throws SAXException {
    try {
      // This needs a public constructor taking Gloss[]; an empty array is passed when there are no
      // children.
      Constructor<?> constructor = _autoGlossClass
          .getConstructor(new Class<?>[] { Gloss[].class });
      return (MidGloss) constructor.newInstance(new Object[] { children });
    } catch (InstantiationException e) {
      Log.logError("error.instex", e.getMessage()); // NON-NLS-1
      throw new SAXException(e);
    } catch (IllegalAccessException e) {
      Log.logError("error.illegalacc", e.getMessage()); // NON-NLS-1
      throw new SAXException(e);
    } catch (SecurityException e) {
      Log.logError("error.security", e.getMessage()); // NON-NLS-1
      throw new SAXException(e);
    } catch (NoSuchMethodException e) {
      Log.logError("error.nomethod", e.getMessage()); // NON-NLS-1
      throw new SAXException(e);
    } catch (IllegalArgumentException e) {
      Log.logError("error.illegalarg", e.getMessage()); // NON-NLS-1
      throw new SAXException(e);
    } catch (InvocationTargetException e) {
      Throwable cause = e.getCause();
      // The log shows the constructor's own exception, not the reflective wrapper.
      Log.logError("error.invoke", cause.getClass().getName(), cause.getMessage()); // NON-NLS-1
      throw new SAXException(e);
    }
  }


  /**
   * Add an entry to an auto-generated gloss.
   * @param support builder support -- used to handle dictionaries
   * @param content The contents of this element.
   * @param entryCollectionAndGroupStack EntryCollection and GroupDeclaration
   *          stacks.
   */
  public void endElement(TypeInfoSupport support, ProcessingStackEntry content, List<ProcessingStackEntry> entryCollectionAndGroupStack) throws SAXException, DLTException {
    if (Log.isTraceEnabled()) {
      // Call this only when isActive() is true, because _autoGlossClass is used here and for
      // creation.
      Log.logTrace("trace.entrygloss", _autoGlossClass.getName()); // NON-NLS-1
    }
    Gloss gloss;
    if (_isContainer) {
      // Need to get the array of all of the children from
      // the content and the collection/group stacks.
      // The array can be empty.
      Gloss[] children = getChildGlosses(content, entryCollectionAndGroupStack);
      gloss = createContainerGloss(children);
    }
    else {
      gloss = createGloss();
    }
    Iterator<Object> iter = content.iterator();
    while (iter.hasNext()) {
      Object item = iter.next();
      if (item instanceof ElementData) {
        processDataItem(gloss, (ElementData) item);
        iter.remove();
      }
    }
    // Stack data is set after the element's own data, so a setter called from both places ends up
    // with the stack's value.
    processEntryCollection(gloss, entryCollectionAndGroupStack);
    // Add the gloss to the dictionary and keep the instance it returns.
    gloss = support.getDictionarySupport().addGloss(gloss);
    // The gloss goes back into the content, where an enclosing container picks it up as a child.
    content.add(gloss);
  }

  /**
   * Get an array of child glosses in the content.
   * The children are removed from the content and returned in the array.
   */
  private Gloss[] getChildGlosses(ProcessingStackEntry content, List<ProcessingStackEntry> entryCollectionAndGroupStack) {
    List<Gloss> children = new ArrayList<>();
    Iterator<Object> iter = content.iterator();
    while (iter.hasNext()) {
      Object item = iter.next();
      if (item instanceof Gloss) {
        children.add((Gloss) item);
        iter.remove();
      }
    }
    // The order is content glosses first, then each stack entry in list order. Stack glosses stay
    // in place, so every container closed while they remain on the stack collects them again.
    getEntryCollectionsChildGlosses(entryCollectionAndGroupStack, children);
    Gloss elements[] = new Gloss[children.size()];
    children.toArray(elements);
    return elements;
  }

  /**
   * Get the collection of children glosses nested in the collection stack.
   * The glosses are added to the {@code children} argument. The collection stack
   * is not modified.
   */
  private void getEntryCollectionsChildGlosses(List<ProcessingStackEntry> collectionAndGroupStack, List<Gloss> children) {
    if (collectionAndGroupStack == null) {
      return;
    }
    Iterator<ProcessingStackEntry> iter = collectionAndGroupStack.iterator();
    while (iter.hasNext()) {
      ProcessingStackEntry stackEntry = iter.next();
      getEntryCollectionChildGlosses(stackEntry, children);
    }
  }

  /**
   * Get the child glosses in a collection.
   * The glosses are added to the {@code children} argument. The contents of the
   * stack entry are not modified.
   * @param stackEntry the collection or group stack entry.
   * @param children list receiving the child glosses.
   */
  private void getEntryCollectionChildGlosses(ProcessingStackEntry stackEntry, List<Gloss> children) {
    Iterator<Object> iter = stackEntry.iterator();
    while (iter.hasNext()) {
      Object item = iter.next();
      if (item instanceof Gloss) {
        children.add((Gloss) item);
      }
    }
  }

  /**
   * Process the nested entryCollection and group entries in a stack.
   * The element data found in each stack entry is set on the gloss.
   */
  private void processEntryCollection(Gloss gloss, List<ProcessingStackEntry> entryCollectionAndGroupStack) throws SAXException {
    if (entryCollectionAndGroupStack == null) {
      return;
    }
    Iterator<ProcessingStackEntry> iter = entryCollectionAndGroupStack.iterator();
    while (iter.hasNext()) {
      ProcessingStackEntry stackEntry = iter.next();
      processEntryCollectionOrGroup(gloss, stackEntry);
    }
  }

  /**
   * Process the element data in one collection or group stack entry.
   */
  private void processEntryCollectionOrGroup(Gloss gloss, ProcessingStackEntry stackEntry) throws SAXException {
    Iterator<Object> iter = stackEntry.iterator();
    while (iter.hasNext()) {
      Object item = iter.next();
      if (item instanceof ElementData) {
        processDataItem(gloss, (ElementData) item);
      }
    }
  }

  /**
   * Save a data item for this gloss by calling its setter method.
   */
  public static void processDataItem(Gloss gloss, ElementData data) throws SAXException {
    try {
      // getMethod finds public methods only, including inherited ones. The value must be
      // assignable to String, or invoke throws IllegalArgumentException.
      Method setMethod = gloss.getClass().getMethod(data.getSetName(), SET_ARGS);
      setMethod.invoke(gloss, data.getValue());
    } catch (SecurityException e) {
      throw new SAXException(e);
    } catch (NoSuchMethodException e) {
      throw new SAXException(e);
    } catch (IllegalArgumentException e) {
      throw new SAXException(e);
    } catch (IllegalAccessException e) {
      throw new SAXException(e);
    } catch (InvocationTargetException e) {
      throw new SAXException(e);
    }
  }
}
