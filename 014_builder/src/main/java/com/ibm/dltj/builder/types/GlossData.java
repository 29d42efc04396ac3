package com.ibm.dltj.builder.types;

import com.ibm.dltj.builder.attributes.ElementData;
import com.ibm.dltj.builder.proxy.ElementDataProvider;

import java.util.Iterator;
import java.util.Map;
import java.util.TreeMap;

/**
 * Collects gloss data item beans for an individual gloss object.
 */
public class GlossData implements ElementDataProvider {
  /** The data list for this GlossData collection. */
  private final Map<String, ElementData> _data = new TreeMap<String, ElementData>();

  /**
   * <code>true</code> if any of the elements in the map has a defined value. This is used to
   * prevent calling a gloss proxy if there is nothing in the gloss data to pass to it.
   */
  private boolean _dataHasValue = false;

  /** Iterator over all of the GLoss data items. */
  private Iterator<? extends ElementDataProvider> _dataListIterator;

  /**
   * Return whether this GlossData collection has an item matching the field name of
   * the parameter.
   * 
   * @param newData
   *          The element data item whose field name we are trying to find.
   * @return {@code true} if this GlossData collection contains an item matching the parameter.
   */
  public boolean hasItem(ElementData newData) {
    // The match is by field name only; the values are not compared.
    ElementData oldData = _data.get(newData.getFieldName());
    return oldData != null;
  }

  /**
   * Add an individual gloss data item. Assumes that this GlossData collection contains data only
   * from the same class of gloss.
   * 
   * @param elData
   *          The gloss data item to add to the map.
   */
  public void add(ElementData elData) {
    // A repeated field name replaces the earlier item. Once the value flag is true it stays true,
    // even if the replacing item has no value.
    _data.put(elData.getFieldName(), elData);
    if (elData.hasValue())
      _dataHasValue = true;
  }

  /**
   * @see com.ibm.dltj.builder.proxy.ElementDataProvider#get(String)
   */
  public ElementData get(String fieldName) {
    return _data.get(fieldName);
  }
  /**
   * @see com.ibm.dltj.builder.proxy.ElementDataProvider#getElementIterator()
   */
  public Iterator<ElementData> getElementIterator() {
    // Items come back sorted by field name, because the map is a TreeMap.
    return _data.values().iterator();
  }

  /**
   * Return whether any gloss data element here has data worth processing.
   * @return {@code true} if any of the elements in this collection has data.
   */
  boolean mapHasDataWithValue() {
    return _dataHasValue;
  }

  /**
   * Set an iterator which can be used to get at the list of all the GlossData
   * items.  This is different than the {@link #_data}, which is a collection
   * of just a single "row" of GlossData.
   * @param iter The iterator to set for the gloss data system.
   */
  void setDataListIterator(Iterator<? extends ElementDataProvider> iter) {
    // In GlossMap.callGlossProxy this is the live iterator over the class's row list, positioned
    // just past this row.
    _dataListIterator = iter;
  }

  /** 
   * @see com.ibm.dltj.builder.proxy.ElementDataProvider#getDataListIterator()
   */
  public Iterator<? extends ElementDataProvider> getDataListIterator() {
    return _dataListIterator;
  }

  /**
   * Copy data from a given GlossData collection into this one if and only if the field value
   * is not already present in the target.
   *
   * @param collectionData
   *          The collection from which to merge with this map.
   */
  void mergeCollectionData(GlossData collectionData) {
    // The same ElementData objects are added, not copies. Fields already present are kept even
    // when they have no value.
    for (Iterator<Map.Entry<String, ElementData>> iter = collectionData._data.entrySet().iterator();
      iter.hasNext(); ) {
      Map.Entry<String, ElementData> entry = iter.next();
      String fieldName = entry.getKey();
      if (get(fieldName) == null) {
        ElementData collData = entry.getValue();
        // Copying in an item that has a value also sets this row's value flag.
        add(collData);
      }
    }
  }

}
