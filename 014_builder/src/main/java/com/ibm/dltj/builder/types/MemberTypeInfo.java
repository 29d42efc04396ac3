package com.ibm.dltj.builder.types;

import com.ibm.dltj.builder.ProcessingStackEntry;

import java.util.List;

import org.xml.sax.SAXException;

/**
 * Dictionary member type info.<br>
 */
public interface MemberTypeInfo extends TypeInfo {
    /**
     * Handle delayed end element.
     * 
     * @param support
     *            TypeInfoSupport interface
     * @param stackEntry
     *            stack entry
     * @param stack
     *            processing stack
     * @throws SAXException on error
     */
    public abstract void delayedEndElement(TypeInfoSupport support,
                                           ProcessingStackEntry stackEntry,
                                           List<ProcessingStackEntry> stack)
        throws SAXException;
}
