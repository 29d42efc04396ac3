package com.ibm.dltj.builder.types;

import com.ibm.dltj.DLTException;
import com.ibm.dltj.builder.Log;
import com.ibm.dltj.builder.ProcessingStackEntry;
import com.ibm.dltj.builder.attributes.ElementData;
import com.ibm.dltj.builder.proxy.GlossProxy;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import org.xml.sax.SAXException;

/**
 * Class that contains all the gloss objects for a given dictionary element.
 */
public class GlossMap {

  /**
   * The data list for this GlossMap.
   */
  private final Map<GlossName, List<GlossData>> _glossMap;

  /**
   * Construct a GlossMap for entry glosses. In this case, we only need the GlossMap for the
   * dictionary entry's stack entry -- we don't need/want to modify the associated entry collection
   * stack entries (if there are any).
   */
  public GlossMap() {
    // Keys are ordered by GlossName.compareTo, so gloss classes are visited by package and then by
    // class name.
    _glossMap = new TreeMap<GlossName, List<GlossData>>();
  }

  /**
   * Constructs a GlossMap used to collect gloss objects for a given "row" in the dictionary. The
   * "row" lives in a single stack entry, but can collect attributes from any "parent" stack entry
   * that is a dictionary entry group or entry collection (referenced by entryCollectionAndGroups).
   * 
   * @param stackEntry
   *          The stack entry to use as the primary part of the dictionary entry.
   * @param entryCollectionAndGroups
   *          The containing entry group and collection stack entries (if any) whose glosses are
   *          also associated with this result. This can be {@code null}.
   */
  public GlossMap(ProcessingStackEntry stackEntry,
                  List<ProcessingStackEntry> entryCollectionAndGroups) {
    // We take the stack entry's GlossMap to use as our primary map.
    Map<GlossName, List<GlossData>> tempMap;
    // The stack entry's own map object is reused, not copied. Merges and removals done here show
    // up in the stack entry's GlossMap. Without one, a fresh map is used that no stack entry
    // holds.
    if (stackEntry.getGlossDataMap() != null)
      tempMap = stackEntry.getGlossDataMap()._glossMap;
    else
      tempMap = new TreeMap<GlossName, List<GlossData>>();
    _glossMap = tempMap;

    // Now we add any collection entry GlossMaps present to this map.
    addCollectionGlossMaps(entryCollectionAndGroups);
  }

  private void addCollectionGlossMaps(List<ProcessingStackEntry> entryCollectionAndGroups) {
    if (entryCollectionAndGroups == null)
      return;

    for (ProcessingStackEntry stackEntry : entryCollectionAndGroups) {
      GlossMap tempMap = stackEntry.getGlossDataMap();
      mergeMap(tempMap);
    }
  }

  private void mergeMap(GlossMap entryMap) {
    if (entryMap == null)
      return;

    // No data is copied here. Each gloss class found in a collection or group simply gets a list
    // in this map. That way callGlossProxies also visits classes that only the collection sets,
    // and fills their rows later through mergeCollectionData.
    Set<GlossName> glossList = entryMap._glossMap.keySet();

    // for each gloss class in the list we just make sure the one at the end
    // of the list has stuff to be used. If we ask for a list that doesn't exist,
    // the call will create one for us. That list WILL be put into OUR map.
    for (GlossName className : glossList) {
      getGlossDataList(className, true);
    }
  }

  /**
   * Add an individual attribute list item to this GlossMap.
   * 
   * @param elData
   *          The attribute list object representing the data to add to the collection.
   */
  public void addElementDataToMap(ElementData elData) {
    // Attribute List rows that come from the same set of Id'd attributes
    // are added to the same item in the containing list. For example,
    // a list like this (separated by newlines)
    // A="Foo" B="Bar" New="1"
    // A="Baz" B="Eek"
    // D="Funny" New="2"
    // would look like this:
    // ["A"], ["Foo","Baz"]
    // ["B"], ["Bar", "Eek"]
    // ["D"]. ["Funny"]
    // ["NEW"], ["1", "2"]
    // etc...
    List<GlossData> gData = getGlossDataList(elData.getGlossName(), true);
    // A list made by getGlossDataList with create=true always starts with one empty row, so the
    // last row exists.
    GlossData lastGD = gData.get(gData.size() - 1);
    // A field name already in the last row starts a new row, so no row ever holds two items with
    // the same field name. For example, A="Foo" followed by A="Baz" gives two rows.
    if (lastGD.hasItem(elData)) {
      // We need a new element
      lastGD = new GlossData();
      gData.add(lastGD);
    }
    lastGD.add(elData);
  }

  /**
   * Internal helper method to get just the corresponding (modifiable) List of gloss data. The list
   * contains all the occurrences of one gloss class.
   * 
   * @param gClassName
   *          The name of the gloss class.
   * @param create
   *          if <code>true</code>, we create the gloss class item if it wasn't there already.
   * @return The list value of gloss items, one per item in the map.
   */
  public List<GlossData> getGlossDataList(GlossName gClassName, boolean create) {
    List<GlossData> tempGlossDataList = _glossMap.get(gClassName);
    // With create=false, an absent class yields null rather than an empty list.
    if (tempGlossDataList == null && create) {
      tempGlossDataList = new ArrayList<GlossData>();
      _glossMap.put(gClassName, tempGlossDataList);
      // because of the way we (currently) use this stuff, there should ALWAYS be
      // something on the list when we are done adding.
      tempGlossDataList.add(new GlossData());
    }
    return tempGlossDataList;
  }

  /**
   * Rows from entryMap are appended after this map's rows, and the GlossData objects are shared,
   * not copied. Unlike the create path above, a list created here starts empty.
   */
  public void addMap(GlossMap entryMap) {
    if (entryMap == null)
      return;
    for (Iterator<GlossName> iter = entryMap._glossMap.keySet().iterator(); iter.hasNext();) {
      GlossName glossClass = iter.next();
      List<GlossData> srcList = entryMap.getGlossDataList(glossClass, false);
      List<GlossData> destList = getGlossDataList(glossClass, false);
      if (destList == null) {
        // nothing in this gloss from this map
        destList = new ArrayList<GlossData>();
        _glossMap.put(glossClass, destList);
      }
      // append this group of data items to the end
      destList.addAll(srcList);
    }
  }

  /**
   * Process the contents of this GlossMap object using the gloss proxy associated with each gloss
   * object.
   * 
   * @param typeSupport
   *          The context for the DTD parsing.
   * @param stackEntry
   *          A dictionary entry to be provided to the gloss proxy. This is set in the type support
   *          so that proxies that also create dictionary entries know that a previous DE was
   *          created.
   * @param entryCollectionAndGroups 
   *        The containing stack entries of dictionary entry groups and entry collections, if any.
   */
  public void callGlossProxies(TypeInfoSupport typeSupport, 
                               ProcessingStackEntry stackEntry,
                               List<ProcessingStackEntry> entryCollectionAndGroups) 
                               throws SAXException, DLTException {
    if (Log.isTraceEnabled())
      Log.logTrace("trace.callglossproxies1"); //$NON-NLS-1$

    // Merging happens just before each class's proxy call. Rows are changed in place, so the stack
    // entry whose map this is sees the merged fields.
    for (Iterator<Map.Entry<GlossName, List<GlossData>>> iter = _glossMap.entrySet().iterator(); 
         iter.hasNext();) {
      Map.Entry<GlossName, List<GlossData>> e = iter.next();
      GlossName glossName = e.getKey();
      List<GlossData> glossDataList = e.getValue();

      // At this point if we have any entry collection stack entries then we look to see
      // if any of the same gloss classes occur in the entry collections. If so, we add
      // them to anything we have unless a data field already has it.
      mergeCollectionData(glossName, glossDataList, entryCollectionAndGroups);

      callGlossProxy(glossName, glossDataList, stackEntry, typeSupport);
    }
  }

  /**
   * Calls gloss proxies only for <b>selected</b> glosses from the set. The specified glosses will
   * be removed from this one GlossMap object after being called. This variation is used for DTDs
   * where the class of a gloss is <b>specified</b> in the entry collection. In other words, there's
   * a field like this in an entry collection:
   * 
   * <pre>
   *   &lt;!ATTLIST E_COL
   *              com.ibm.dltj.gloss.user.W_OtherData CDATA #IMPLIED
   *              com.ibm.dltj.gloss.user.W_MoreStuff CDATA #IMPLIED
   *              ...
   * </pre>
   * 
   * for a list of which glosses are only set at the collection level.
   * 
   * @param gClasses A set of the glosses to call proxies for.
   * @see #callGlossProxies
   */
  public void callGlossProxies(TypeInfoSupport typeSupport, 
                               ProcessingStackEntry stackEntry,
                               Set<GlossName> gClasses) 
                               throws SAXException, DLTException {
    if (Log.isTraceEnabled())
      Log.logTrace("trace.callglossproxies2"); //$NON-NLS-1$

    for (Iterator<Map.Entry<GlossName, List<GlossData>>> iter = _glossMap.entrySet().iterator(); 
         iter.hasNext();) {
      Map.Entry<GlossName, List<GlossData>> e = iter.next();
      GlossName glossName = e.getKey();
      // Classes not named in gClasses are left in the map untouched. No collection data is merged
      // in this variant.
      if (!gClasses.contains(glossName))
        continue;

      List<GlossData> glossDataList = e.getValue();

      callGlossProxy(glossName, glossDataList, stackEntry, typeSupport);

      // remove the entry so it isn't processed twice
      iter.remove();
    }
  }

  /**
   * For the collection-level case, we need to go through the list of stack entries that 
   * could be collections, and any collection items that match this gloss, and insert the 
   * data contained in those collection items into the primary 'entry' gloss data map if
   * not already specified.
   *
   * @param glossName
   *          The name of the class for all the glosses in the glossDataList.
   * @param glossDataList
   *          The list of glosses in which to merge in any collection data.
   * @param entryCollectionAndGroups
   *          The collection of stack items with their collection-level data.
   */
  private void mergeCollectionData(GlossName glossName, 
                                   List<GlossData> glossDataList, 
                                   List<ProcessingStackEntry> entryCollectionAndGroups) {
    // A null list means there is nothing to merge.
    if (entryCollectionAndGroups == null)
      return;

    for (ProcessingStackEntry stackEntry : entryCollectionAndGroups) {
      GlossMap collectionMap = stackEntry.getGlossDataMap();
      mergeCollectionData(glossName, glossDataList, collectionMap);
    }
  }

  /**
   * Copy data from the collection map into any matching entry elements if not already present.
   * 
   * @param glossName
   *          The name of the class for all the glosses in the glossDataList.
   * @param glossDataList
   *          The list of glosses in which to merge in any collection data.
   * @param entryCollectionMap
   *          The entry collection map (if any) to use for merging.
   */
  private void mergeCollectionData(GlossName glossName, List<GlossData> glossDataList, GlossMap entryCollectionMap) {

    if (entryCollectionMap == null)
      return;

    List<GlossData> entryCollection = entryCollectionMap.getGlossDataList(glossName, false);
    // A class that the collection map lacks, or whose list is empty, leaves the rows unchanged.
    if (entryCollection == null || entryCollection.isEmpty())
      return;

    // a gloss data list can have multiple entries, all from the same gloss class. We walk the list
    // a second time looking for all the same data fields.
    for (Iterator<GlossData> destIter = glossDataList.iterator(); destIter.hasNext();) {
      GlossData ed = destIter.next();

      // Every destination row is filled from every collection row, and the first value seen for a
      // field wins. For example, take a row with A=x and collection rows {A=c, B=b1} and {B=b2,
      // C=c2}. The result is A=x, B=b1, C=c2. Earlier stack entries in entryCollectionAndGroups
      // likewise win over later ones.
      for (Iterator<GlossData> dleIter = entryCollection.iterator(); dleIter.hasNext();) {
        GlossData collectionData = dleIter.next();
        // At this point, we have a "row" of data elements. We need to locate matching fields in the
        // existing data list.
        ed.mergeCollectionData(collectionData);
      }
    }
  }

  /**
   * Worker method that handles the processing of a gloss using its associated {@link GlossProxy}
   * object.
   * 
   * @param glossName
   *          The name of the class for all the glosses in the glossDataList.
   * @param glossDataList
   *          The list of glosses that are assignable to the specified class name.
   * @param stackEntry
   *          The stack entry passed along to the gloss proxy.
   * @param typeSupport
   *          The context for this method.
   * @throws SAXException
   *           Allow any exceptions from dictionary processing to percolate.
   */
  private void callGlossProxy(GlossName glossName,
                              Collection<GlossData> glossDataList,
                              ProcessingStackEntry stackEntry,
                              TypeInfoSupport typeSupport) 
                              throws SAXException, DLTException {
    if (Log.isTraceEnabled()) {
      Log.logTrace("trace.callglossproxy", //$NON-NLS-1$ 
                   glossName, 
                   typeSupport.getCurrentElementLocalName(), 
                   new Integer(glossDataList.size()));
    }
    // The proxy is looked up once per gloss class, using the current element's local name.
    GlossProxy proxy = typeSupport.getProxyFactory().getGlossProxy(glossName,
                                                                   typeSupport.getCurrentElementLocalName
                                                                   ());

    // Each item in the list is a collection of all the data belonging to a single dictionary
    // "row";
    // there will be a matching key value in all the elements in the list. In the case where the
    // same
    // gloss item shows up more than once, in the list we'll have more than one item in the list.
    for (Iterator<GlossData> iter = glossDataList.iterator(); iter.hasNext();) {
      GlossData gd = iter.next();
      // The proxy gets this loop's own iterator. Any rows the proxy reads ahead with next() are
      // also skipped by this loop.
      gd.setDataListIterator(iter);
      // Only call the gloss proxy if there is data content, so that empty glosses
      // are not put into the dictionary.
      if (gd.mapHasDataWithValue()) {
        // carefully pass the stack data as well -- may be needed by some glosses
        proxy.addGloss(typeSupport, stackEntry, gd);
     }
    }
  }

}
