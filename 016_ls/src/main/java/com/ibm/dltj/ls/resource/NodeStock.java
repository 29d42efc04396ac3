package com.ibm.dltj.ls.resource;

import java.net.URL;

/** 
 * Represents a container of a set of generic objects. 
 * The system requirements is to capture and maintain a
 * structural model for information. Information is modeled in
 * graph to explore the links between information.
 * 
 *
 */
public interface NodeStock<T> extends Resource {
	/**
	 * addNode returns the reference that getNode and removeNode take. buildIDView builds an
	 * id-to-reference view from the stock's contents; SemanticProcessorImpl calls it when no
	 * IDStringView is registered. setUrl may be ignored, and getUrl may return a default location.
	 */
	static final String COPYRIGHT = "\n\n(C) Copyright Example Vendor 2003, 2008.\n\n";
    //----------------------------------------------------------------------

    /**
     * Returns the size of the stock.
     * @return the number of elements in the stock.
     */
	int size();
    
    /**
     * Sets the url path for the stock. This method may be ignored for
     * useless implementations.
     * @param url The physical location.
     */
    void setUrl(URL url);
    
    /**
     * Returns the url path for the stock. This method may return
     * a default location for unlocated instances.
     * @return The physical location.
     */
	URL getUrl();
    
    /**
     * Inserts a new object into the stock.
     * @param node The generic node object
     * @return An object reference.
     */
	NodeReference<T> addNode(T node);
    
    /**
     * Gets a stored object from the stock.
     * @param ref
     * @return A generic object
     */
	T getNode(NodeReference<T> ref);
    
    /**
     * Removes a stored object from the stock.
     * @param ref
     * @return A generic object.
     */
	T removeNode(NodeReference<T> ref);
    
    //----------------------------------------------------------------------
    // support for Iterator
    /**
     * Returns an iterator over all elements in the stock
     * @return An element iterator.
     */
    NodeReferenceIterator<T> iterator();
    
    /**
     * Returns an iterator over all elements in the stock under some
     * given filter.
     * @param filter The element filter.
     * @return An element iterator.
     */
    NodeReferenceIterator<T> iterator(NodeFilter<T> filter);
    
    /**
     * Creates an id => nodes mapping from the stock.
     * @return An IDView object.
     */
    IDStringView<T> buildIDView(); 
    //----------------------------------------------------------------------
}
