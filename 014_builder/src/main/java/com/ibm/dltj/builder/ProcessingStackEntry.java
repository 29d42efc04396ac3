package com.ibm.dltj.builder;

import com.ibm.dltj.Gloss;
import com.ibm.dltj.builder.attributes.ElementData;
import com.ibm.dltj.builder.proxy.GlossesContainer;
import com.ibm.dltj.builder.types.GlossData;
import com.ibm.dltj.builder.types.GlossMap;
import com.ibm.dltj.builder.types.GlossName;
import com.ibm.dltj.builder.util.KeywordEnum;
import com.ibm.dltj.builder.util.KeywordEnumValue;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * StackEntry - hold text being recovered from element nodes.
 */
public class ProcessingStackEntry implements GlossesContainer {

    /**
     * _list holds everything not routed to the gloss map. _glossMap stays null until the first
     * ElementData with a gloss name arrives.
     */
    private final List<Object> _list = new ArrayList<Object>();
    private GlossMap _glossMap = null;
    private final EntryType _entryType;
    private Object _data = null;

    /**
     * Construct a ProcessingStackEntry.
     *
     * @param entryType The nature of this entry on the processing stack.
     */
    public ProcessingStackEntry(EntryType entryType) {
        _entryType = entryType;
    }

    /**
     * Return the nature of the ProcessingStackEntry.
     */
    public EntryType getEntryType() {
        return _entryType;
    }

    /**
     * Add a Gloss object.
     * @param gloss The gloss object.
     */
    public void add(Gloss gloss) {
        add((Object) gloss);
    }

    /**
     * Add an object. An ElementData with a gloss name is added to the map; all other
     * objects (including ElementData objects without a gloss name) are added to the
     * list.
     *
     * @param obj The object added into the contents.
     */
    public void add(Object obj) {
        // Only an ElementData with a non-null gloss name goes to the map. Everything else, null
        // included, is appended to the list in arrival order.
        if (obj instanceof ElementData) {
            ElementData data = (ElementData) obj;
            if (data.getGlossName() != null) {
                addElementDataToMap(data);
                return;
            }
        }

        _list.add(obj);
    }

    /**
     * Add all of the objects in the specified ProcessingStackEntry.
     *
     * @param entry The ProcessingStackEntry to be added.
     */
    public void addAll(ProcessingStackEntry entry) {
        // The map is merged first, then the list items are appended by reference after this
        // entry's own items.
        addEntryMap(entry.getGlossDataMap());
        Iterator<Object> iter = entry.getList().iterator();
        while (iter.hasNext()) {
            Object obj = iter.next();
            _list.add(obj);
        }
    }

    /**
     * Iterate over the list contents of this StackEntry.
     */
    public Iterator<Object> iterator() {
        return _list.iterator();
    }

    /**
     * Get the list contents.
     * @return Contents list.
     */
    public List<Object> getList() {
        // This returns the live list, so changes made by the caller alter this entry.
        return _list;
    }

    /**
     * Get the ElementData map.
     * @return ElementData map.
     */
    public GlossMap getGlossDataMap() {
        return _glossMap;
    }

    /**
     * ElementDataProvider implementation for accessing data by name.
     * @param glossName the gloss name from which to get the ElementData list.
     * @return List of ElementData matching glossName.
     */
    public List<GlossData> getElementDataProviderList(GlossName glossName) {
        // This requires at least one named ElementData to have been added. Otherwise _glossMap is
        // null and this throws NullPointerException.
        return _glossMap.getGlossDataList(glossName, false);
    }

    /**
     * Get the data object
     * @return the data object
     */
    public Object getData() {
        return _data;
    }

    /**
     * Set the data object
     * @param data
     */
    public void setData(Object data) {
        _data = data;
    }

    private void addElementDataToMap(ElementData data) {
        if (_glossMap == null) {
            _glossMap = new GlossMap();
        }

        _glossMap.addElementDataToMap(data);
    }

    private void addEntryMap(GlossMap entryMap) {
        if (entryMap == null) {
            return;
        }

        if (_glossMap == null) {
            _glossMap = new GlossMap();
        }

        _glossMap.addMap(entryMap);
    }

    /**
     * Enumeration class/type for processing stack entries
     */
    public static class EntryType extends KeywordEnumValue {

        private static final long serialVersionUID = 1L;

        /**
         * This must come before the constants, because each constructor registers itself here
         * during static initialization.
         */
        private static final KeywordEnum _enum = new KeywordEnum();
        
        public static final EntryType NORMAL = new EntryType("normal"); //$NON-NLS-1$
        public static final EntryType COLLECTION = new EntryType("collection"); //$NON-NLS-1$
        public static final EntryType GROUP = new EntryType("group"); //$NON-NLS-1$
        public static final EntryType MEMBER = new EntryType("member"); //$NON-NLS-1$
        
        private EntryType(String name) {
            super(name, _enum);
        }
        
        public String getName() {
            return _name;
        }

        /**
         * Equality and hashCode both use _value, so they stay consistent with each other.
         */
        public boolean equals(Object obj) {
            boolean result = false;

            if (obj instanceof EntryType) {
                result = _value == ((EntryType) obj)._value;
            }

            return result;
        }

        public int hashCode() {
            return _value;
        }
        
        /**
         * Deserialization returns the registered constant, so comparisons with == still work.
         */
        private Object readResolve() {
            return _enum.get(_value);
        }
    }

}
