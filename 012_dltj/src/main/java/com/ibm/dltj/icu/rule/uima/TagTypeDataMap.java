package com.ibm.dltj.icu.rule.uima;

import java.util.Map;
import java.util.TreeMap;

/**
 * This is a map that maps tag type ids as listed in the uima output file
 * to the tag data read from the uima output file for the specified tag
 * type ID.
 *
 */
public class TagTypeDataMap {
    
    /** This class' copyright string */
    static String getCopyright() {
        return
            "\n\n" + "(C) Copyright Example Corp. 2006, 2007."
                   + "\n\n";
    }

    /**
     * Keys are Integer tag type IDs kept in ascending order. Adding an ID that is already present
     * replaces its earlier data.
     */
    private final Map _typeDataMap = new TreeMap();

    /**
     * Add the specified type data to the map.
     * @param tagTypeId the uima tag type ID.
     * @param typeData the type data associated with the ID.
     */
    void addTypeData(int tagTypeId, UimaTypeData typeData) {
        _typeDataMap.put(new Integer(tagTypeId), typeData);
    }

    /**
     * Retrieve the type data associated with a specified tagTypeId.
     * @param tagTypeId the tag type ID.
     * @return the associated type data (e.g. name and features)
     */
    public UimaTypeData getTypeData(int tagTypeId) {
        // Returns null for an ID that was never added.
        return (UimaTypeData) _typeDataMap.get(new Integer(tagTypeId));
    }
}
