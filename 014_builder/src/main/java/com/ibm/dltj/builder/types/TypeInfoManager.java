package com.ibm.dltj.builder.types;

import java.util.List;

/**
 * Interface to get element info for top level and top level "embedded" data.
 *
 */
public interface TypeInfoManager {
    /**
     * Get global nested element info.
     * 
     * @return global nested element info or null if none.
     */
    public NestedElementInfo getGlobalNestedElementInfo();

    /**
     * Get nested element info.
     * 
     * @param nameSpace
     *            name space
     * @param localName
     *            local part
     * @return element info
     */
    public NestedElementInfo findGlobalNestedElementInfo(final String nameSpace,
                                              final String localName);

    /**
     * Search element tree checking to see if the given element
     * or any of its context contain an
     * entry, collection or groups in &lt;&lt;dictionary&gt;&gt;
     * 
     * @param localName
     *            name of element
     * 
     * @return List of element info with entry, collection or groups.
     */
    public List<NestedElementInfo> findEntryCollectionAndGroupsFor(final String localName);
}
