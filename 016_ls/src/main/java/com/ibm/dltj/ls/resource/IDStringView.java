package com.ibm.dltj.ls.resource;

/**
 * A string, the identifier, mapped to an {@link NodeReference}.
 * 
 * <P>An <b>id hash</b> is a hash map that associates a string, the identifier,
 * to a graph node. An example is the use of URIs or String identifies to identify
 * specific nodes in the graph. <b>Id hash</b> is a specialization of a id mask.
 * 
 * <P>This view class is a very simplified view of general hash maps. This is a
 * dictionary access class that is simplified for read-only usage, where each key
 * in the map is unique and there is no duplication. Any dictionary can be represented
 * by this data structure and interface. The advantage is the low memory footprint of
 * the approach, since no support of a reverse index is necessary.
 * 
 *
 */
public interface IDStringView<T> extends IDView<T> {
	/**
	 * Ids are unique keys. add leaves an existing mapping unchanged, and get returns null for an
	 * unknown id, so callers must check the result before use. remove changes nothing when the
	 * pair is absent. No reverse index is kept, so lookups run only from id to reference.
	 */
	static final String COPYRIGHT = "\n\n(C) Copyright Example Vendor 2003, 2008.\n\n";

    //----------------------------------------------------------------------
    /**
     * Inserts a new {@code id} into the dictionary object with associated {@code NodeReference}.
     * If a node reference already exists, does not change the result. Each id must
     * be unique.
     * @param id
     * @param node node reference
     * @return {@code true} if a new identifier is inserted into the map.
     */
	boolean add(String id, NodeReference<T> node);
    
    /**
     * Returns the {@code NodeReference} associated with the given id string.
     * Any key not in the map is invalid; {@code null} is returned.
     * @param id
     * @return A object reference.
     */
	NodeReference<T> get(String id);
    
    /**
     * Removes a reference from the dictionary. If the element is not found,
     * <b>NO</b> change is made.
     * @param id
     * @param node
     * @return {@code true} if the identifier was removed.
     */
	boolean remove(String id, NodeReference<T> node);
    
    /**
     * Checks if a given identifier is in the view.
     * @param id The identifier.
     * @return {@code true} if the identifier is on the view, {@code false} otherwise.
     */
	boolean contains(String id);
    //----------------------------------------------------------------------
}
