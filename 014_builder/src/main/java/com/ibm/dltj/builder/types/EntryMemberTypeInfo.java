package com.ibm.dltj.builder.types;

import com.ibm.dltj.DLTException;
import com.ibm.dltj.builder.BuildStopException;
import com.ibm.dltj.builder.Log;
import com.ibm.dltj.builder.ProcessingStack;
import com.ibm.dltj.builder.ProcessingStackEntry;
import com.ibm.dltj.builder.codegen.AutoGlossClassContainer;
import com.ibm.dltj.builder.proxy.ProxyFactory;

import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

/**
 * Implementation of {@link TypeInfo} for ENTRY_MEMBER elements.
 */
class EntryMemberTypeInfo extends AbstractEntryTypeInfo implements MemberTypeInfo,
                                                       AutoGlossClassContainer {

  /**
   * Create an EntryMemberTypeInfo object.
   * 
   * @param elName
   *          Name of the DTD element
   * @param annInfo
   *          AnnotationInfo associated with the specified DTD element.
   * @param proxies
   *          The gloss proxy factory for this dictionary entry.
   * @throws BuildStopException
   */
  EntryMemberTypeInfo(String elName, AnnotationInfo annInfo, ProxyFactory proxies)
          throws BuildStopException {
    // Members take their settings from the ENTRY_MEMBER annotation type data.
    super(elName, annInfo, annInfo.getTypeData(AnnotationType.ENTRY_MEMBER), proxies);
  }

  /*
   * (non-Javadoc)
   * @see com.ibm.dltj.builder.types.TypeInfo#startElement(com.ibm.dltj.builder.types.TypeInfoSupport,
   * org.xml.sax.Attributes)
   */
  public void startElement(TypeInfoSupport typeSupport, Attributes atts) throws SAXException {
    // for members, we don't need to set the stack level -- need the previous one as well.
    ProcessingStack stack = typeSupport.getStack();
    // prepareStack returns the new MEMBER entry. It is stacked above the containing entry's data,
    // which stays available.
    ProcessingStackEntry stackEntry = stack.prepareStack(ProcessingStackEntry.EntryType.MEMBER);

    // We put our _TypeInfo object on the stack so it can be retrieved on the end
    // tag handling.
    stackEntry.setData(this);

    // Attributes are processed only after the entry is stacked and tagged, so they land on the
    // member's entry.
    processAttributes(typeSupport, atts);
  }

  /*
   * (non-Javadoc)
   * @see com.ibm.dltj.builder.types.TypeInfo#endElement(com.ibm.dltj.builder.types.TypeInfoSupport)
   */
  public void endElement(TypeInfoSupport typeSupport) throws SAXException {
    // We don't actually process anything here for ENTRY_MEMBER elements -- all the fun
    // stuff is handled on the 'end' of a dictionary entry core (<E> or <DE>).

    // What we do need to do is make sure we remove this new object from the stack.
    // below the entry members on the stack could be gloss data from the containing
    // dictionary entry or collection. Above these entries could be other members that
    // still need to be processed.
    typeSupport.getStack().removeStackTail();
  }

  /**
   * This method exists since we need to provide a "delayed" end element method for entry members,
   * i.e. processing of the end of the member CANNOT be done at the end element of the member,
   * but logically we need to wait until we encounter the end of the containing
   * dictionary entry.
   * 
   * @param memberData
   *          The ProcessingStackEntry data for this ENTRY_MEMBER.
   * @see com.ibm.dltj.builder.types.MemberTypeInfo#delayedEndElement(com.ibm.dltj.builder.types.TypeInfoSupport,
   *      com.ibm.dltj.builder.ProcessingStackEntry, java.util.List)
   */
  public void delayedEndElement(TypeInfoSupport typeSupport,
                                ProcessingStackEntry memberData,
                                List<ProcessingStackEntry> collEntry) throws SAXException {
    // Called at the end of the containing entry, after endElement has already popped this member's
    // stack entry. The member's data therefore arrives as memberData and is not taken from the
    // stack.
    if (Log.isTraceEnabled())
      Log.logTrace("trace.delayemend");  //$NON-NLS-1$

    // Any DLTException below is logged with the line number and turned into a BuildStopException.
    // EntryTypeInfo instead wraps it in a SAXException.
    try {
      // keys added by the member are independent of those for the rest of the dictionary entry.
      if (!findEntryKey(typeSupport, memberData) && !findEntryKey(typeSupport, collEntry)) {
        // If the dictionary entry itself and the dictionary entry collection have zero keys, then complain.
        // In UIMA terms this means there is no Identifying Attribute for the dictionary entry.
        Log.logError("error.nokey", typeSupport.getCurrentLineNumber()); //$NON-NLS-1$
        throw new BuildStopException();
      }
      // The reverse key flag is read only from the member's own data, never from the collection
      // entries.
      findReverseKeyFlag(typeSupport, memberData);

      // Members want to process DATA elements FIRST and then put the data in scope for other gloss
      // processing.
      processStackedGlossData(typeSupport, memberData, collEntry);

      // If we have a gloss proxy, we go ahead and call it now.
      if (_glossProxy != null) {
        // Unlike EntryTypeInfo, a gloss proxy does not end processing here. Auto-gloss can still
        // run afterwards.
        doGlossProxy(typeSupport, memberData);
      }

      // Finally, we can call any auto-gloss processing that was requested
      if (_autoGloss != null && _autoGloss.isActive()) {
        // The auto-gloss step can append glosses to memberData's list. Without a gloss proxy, that
        // list is also passed to the format processor when auto-gloss is not active.
        _autoGloss.endElement(typeSupport, memberData, collEntry);

        // Process any glosses that the AutoGloss processing may have added to the list
        typeSupport.getBuildContext().getFormatProcessor().process(memberData.getList());
      } else if (_glossProxy == null) {
        // Process the member's own glosses
        typeSupport.getBuildContext().getFormatProcessor().process(memberData.getList());
      }
    } catch (DLTException e) {
      Log.logError("error.dlt", e.getMessage(), typeSupport.getCurrentLineNumber()); //$NON-NLS-1$
      throw new BuildStopException();
    }
  }

  /**
   * Private worker method to invoke the gloss proxy.
   * 
   * @param typeSupport
   *          The context.
   * @param memberData
   *          The ProcessingStackEntry data for this ENTRY_MEMBER.
   * @throws BuildStopException
   */
  private void doGlossProxy(TypeInfoSupport typeSupport, ProcessingStackEntry memberData)
          throws BuildStopException, DLTException {
    // A GlossProxy would have called the DictionaryEntryBuilder and set the
    // data in the memberData to point to an entry... invoke the formatter
    // with the dictionary entry result.
    java.lang.Object proxyData = _glossProxy.processGlossContainer(typeSupport, memberData);
    // The proxy result, not memberData's list, is what gets formatted. memberData stays off the
    // stack.
    typeSupport.getBuildContext().getFormatProcessor().process(proxyData);
  }

  /*
   * (non-Javadoc)
   * @see java.lang.Object#toString()
   */
  public String toString() {
    return AnnotationType.ENTRY_MEMBER.toString();
  }

}
