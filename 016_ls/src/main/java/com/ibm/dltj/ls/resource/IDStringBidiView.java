package com.ibm.dltj.ls.resource;

/**
 * A string, the identifier, mapped to an {@link NodeReference}, with
 * the reverse mapping from node references back to identifiers.
 * 
 * <P>An <b>id hash</b> is a hash map that associates a string, the identifier,
 * to a graph node. An example is the use of URIs or String identifies to identify
 * specific nodes in the graph. <b>Id hash</b> is a specialization of a id mask.
 * 
 *
 */
public interface IDStringBidiView<T> extends IDStringView<T> {
	/**
	 * Adds the reverse lookup, from reference back to id, on top of IDStringView. Both directions
	 * describe the same pairs.
	 */
	static final String COPYRIGHT = "\n\n(C) Copyright Example Vendor 2003, 2008.\n\n";

    //----------------------------------------------------------------------
    /**
     * Returns the id string associated with the given {@code NodeReference}.
     * @param ref
     * @return The identifier.
     */
	String get(NodeReference<T> ref);
    //----------------------------------------------------------------------
}
