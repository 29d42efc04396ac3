package com.ibm.dltj.builder.types;

import com.ibm.dltj.DLTException;
import com.ibm.dltj.builder.BuildStopException;
import com.ibm.dltj.builder.Log;
import com.ibm.dltj.builder.ProcessingStackEntry;
import com.ibm.dltj.builder.codegen.AutoGlossClassContainer;
import com.ibm.dltj.builder.proxy.ProxyFactory;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

/**
 * Implementation of {@link TypeInfo} for ENTRY elements.
 */
class EntryTypeInfo extends AbstractEntryTypeInfo implements TypeInfo,
                                                         AutoGlossClassContainer {

  /**
   * Create an EntryTypeInfo object.
   * 
   * @param elName
   *          Name of the DTD element
   * @param annInfo
   *          AnnotationInfo associated with the specified DTD element.
   * @param proxies
   *          The gloss proxy factory for this dictionary entry.
   * @throws BuildStopException
   */
  EntryTypeInfo(String elName, AnnotationInfo annInfo, ProxyFactory proxies)
          throws BuildStopException {
    // Entries take their settings from the ENTRY annotation type data.
    super(elName, annInfo, annInfo.getTypeData(AnnotationType.ENTRY), proxies);
  }

  /*
   * (non-Javadoc)
   * @see com.ibm.dltj.builder.types.TypeInfo#startElement(com.ibm.dltj.builder.types.TypeInfoSupport,
   * org.xml.sax.Attributes)
   */
  public void startElement(TypeInfoSupport typeSupport, Attributes atts) throws SAXException {
    if (Log.isTraceEnabled())
      Log.logTrace("trace.entrystart"); //$NON-NLS-1$

    // Prepare the stack for a dictionary entry. The associated Stack Entry should contain gloss
    // data for this dictionary entry.
    typeSupport.getStack().resetStack(false);
    // resetStack(false) starts an ordinary entry, as opposed to the collection-wide mode used by
    // EntryCollectionTypeInfo.
    processAttributes(typeSupport, atts);
  }

  /*
   * (non-Javadoc)
   * @see com.ibm.dltj.builder.types.TypeInfo#endElement(com.ibm.dltj.builder.types.TypeInfoSupport)
   */
  public void endElement(TypeInfoSupport typeSupport) throws SAXException {
    if (Log.isTraceEnabled())
      Log.logTrace("trace.entryend"); //$NON-NLS-1$

    try {
      // Look at the top of the stack, that is the data for this dictionary entry
      ProcessingStackEntry stackEntry = typeSupport.getStack().getStackTail();

      // The key is looked up only in this entry's own stack entry. No collection entries are
      // consulted, unlike for members.
      if (!findEntryKey(typeSupport, stackEntry)) {
        // See if we even have a dictionary entry key.
        Log.logError("error.nokey", typeSupport.getCurrentLineNumber()); //$NON-NLS-1$
        throw new BuildStopException();
      }
      findReverseKeyFlag(typeSupport, stackEntry);

      // For "real" dictionary entries, we'll find the DATA_CONTENT members after we find
      // the Key... so we need to capture those data elements before we start to process
      // any other GLOSS members.
      processDataGlossContainment(typeSupport);

      // Finally, process any pending glosses that were captured and have had the text content
      // of any data gloss items added (above). AFTER that is called, we can do the autogloss
      // processing.
      processStackedGlossData(typeSupport, stackEntry, null);

      // If we have a gloss proxy, we go ahead and call it... The return result from calling
      // the proxy should be a valid data structure that can be passed to the formatter.
      if (_glossProxy != null) {
        // The proxy path removes the entry and checks for an empty stack itself. Auto-gloss,
        // addGlossesFromStack and the final check below are all skipped.
        doGlossProxy(typeSupport);
        return;
      }

      // Finally, we can call any auto-gloss processing that was requested
      if (_autoGloss != null && _autoGloss.isActive()) {
        _autoGloss.endElement(typeSupport, stackEntry, null);
      }

      // We are essentially done processing for dictionary entries; we just need to add the
      // glosses that were found to the list in the current stack entry, then pass the stack entry
      // list to the formatter.
      addGlossesFromStack(typeSupport);
    } catch (DLTException e) {
      // A DLTException is wrapped in a SAXException without being logged here.
      throw new SAXException(e);
    }

    // some sanity checking -- the stack size should be empty by now.
    if (!typeSupport.getStack().isStackEmpty()) {
      // Reached only on the non-proxy path. By now addGlossesFromStack has removed this entry's
      // stack entry.
      Log.logError("bad.stacknotempty", typeSupport.getCurrentLineNumber()); //$NON-NLS-1$
      throw new BuildStopException();
    }
  }

  /**
   * Private worker method for the gloss proxy case to pull the data off the stack and
   * re-inject it into the formatter processor.
   * 
   * @param typeSupport
   *          The context.
   */
  private void doGlossProxy(TypeInfoSupport typeSupport)
          throws BuildStopException, DLTException {
    if (Log.isTraceEnabled())
      Log.logTrace("trace.doglossproxy"); //$NON-NLS-1$

    // The removed entry is the same tail that endElement inspected. After removal the stack is
    // expected to be empty.
    ProcessingStackEntry stackEntry = typeSupport.getStack().removeStackTail();

    // A GlossProxy would have called the DictionaryEntryBuilder and set the
    // data in the stackEntry to point to an entry... invoke the formatter
    // with the dictionary entry result.
    java.lang.Object proxyData = _glossProxy.processGlossContainer(typeSupport, stackEntry);
    typeSupport.getBuildContext().getFormatProcessor().process(proxyData);

    // some sanity checking -- the stack size should be empty now, a classed gloss should
    // take the place of what was on the stack.
    if (!typeSupport.getStack().isStackEmpty()) {
      Log.logError("bad.stacknotempty", typeSupport.getCurrentLineNumber()); //$NON-NLS-1$
      throw new BuildStopException();
    }
  }

  /**
   * Private method to handle the case where we are NOT specifying one or more formatter args. Pull
   * off any glosses collected for this dictionary entry, and use them, and their data fields, as
   * the data for this dictionary entry.
   * 
   * @param typeSupport
   *          The context.
   */
  private void addGlossesFromStack(TypeInfoSupport typeSupport) 
          throws BuildStopException, DLTException {
    // This pops the entry's own stack entry, and its gloss list becomes the formatter input.
    // endElement then requires the stack to be empty.
    ProcessingStackEntry stackEntry = typeSupport.getStack().removeStackTail();

    // Pass the packaged data structure to the formatter.
    typeSupport.getBuildContext().getFormatProcessor().process(stackEntry.getList());
  }

  /*
   * (non-Javadoc)
   * @see java.lang.Object#toString()
   */
  public String toString() {
    return AnnotationType.ENTRY.toString();
  }

}
