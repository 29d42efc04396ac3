/*
 * Creates glosses of a class looked up by gloss name and fills them reflectively from XML element
 * data. The constructor resolves the class once and stops the build when no class is known for the
 * name. Each addGloss call instantiates that class with its no-argument constructor, applies every
 * element through the class handler, and adds the gloss returned by the dictionary to the entry.
 * Instantiation and access failures are logged and rethrown as SAXException.
 */
package com.ibm.dltj.builder.proxy;

import com.ibm.dltj.DLTException;
import com.ibm.dltj.Gloss;
import com.ibm.dltj.builder.BuildStopException;
import com.ibm.dltj.builder.Log;
import com.ibm.dltj.builder.attributes.ElementData;
import com.ibm.dltj.builder.codegen.AutoGlossClassHandler;
import com.ibm.dltj.builder.codegen.AutoGlossManager;
import com.ibm.dltj.builder.types.GlossName;

import java.util.Iterator;

import org.xml.sax.SAXException;

/**
 * This gloss class will simply process the elements in
 * the gloss XML and set any setter methods for the gloss.
 */
class AutoGlossProxy implements GlossProxy {
  /**
   * Package-visible so the cut-and-paste subclass can instantiate the same resolved class.
   */
  final Class<?> _glossClass;

  AutoGlossProxy(final GlossName glossName) throws BuildStopException {
    _glossClass = AutoGlossManager.getDefault().getGlossClass(glossName);
    if (_glossClass == null) {
      Log.logError("error.nodatagloss", glossName);
      throw new BuildStopException();
    }
  }

  public void addGloss(final ProxySupport support, final GlossesContainer stackEntry,
                       final ElementDataProvider glossData)
      throws DLTException, SAXException {
    try {
      // Class.newInstance needs an accessible no-argument constructor; without one, the exceptions
      // caught below are raised.
      Gloss newGloss = (Gloss) _glossClass.newInstance();
      processDataItems(glossData, newGloss);
      newGloss = support.getDictionarySupport().addGloss(newGloss);
      stackEntry.add(newGloss);
    } catch (final InstantiationException e) {
      Log.logError("error.instex", e.getMessage());
      throw new SAXException(e);
    } catch (final IllegalAccessException e) {
      Log.logError("error.illegalacc", e.getMessage());
      throw new SAXException(e);
    }
  }

  /**
   * glossData is reassigned as the loop advances: the given provider's elements are applied first,
   * then those of each provider its data-list iterator yields, in order.
   */
  private void processDataItems(ElementDataProvider glossData, final Gloss newGloss) throws SAXException {
    // The iterator is taken from the original provider only, so data lists belonging to later
    // providers are not walked.
    Iterator<? extends ElementDataProvider> dataIter = glossData.getDataListIterator();
    do {
      for (final Iterator<ElementData> iter = glossData.getElementIterator(); iter.hasNext();) {
        final ElementData element = iter.next();
        AutoGlossClassHandler.processDataItem(newGloss, element);
      }

      if (dataIter.hasNext()) {
        glossData = dataIter.next();
      } else {
        return;
      }
    } while (true);
  }

}
