package com.ibm.dltj.ls.resource;

/**
 * Represents a tag that can have multiple associated 
 * views from a stock. A view is a abstraction on a stock,
 * and a NodeViewSet is a accumlation of abstraction on the
 * stock.
 * 
 *
 */
public interface NodeViewSet<T> extends NodeView<T> {
	/**
	 * Views are keyed by name. The array forms of addView and removeView skip names that already
	 * exist or are missing. hasView(String[]) is true only when every name exists.
	 */
	static final String COPYRIGHT = "\n\n(C) Copyright Example Vendor 2003, 2008.\n\n";
    //----------------------------------------------------------------------
    
    /**
     * Creates a new view with the given name.
     * @param name The view name.
     */
    void addView(String name);
    
    /**
     * Creates a set of views from the name. If any view already exists, ignore.
     * @param name An array of names.
     */
    void addView(String[] name);
    
    /**
     * Returns a specific view, if exists.
     * @param name The view name.
     * @return A view.
     */
    NodeView<T> getView(String name);
    
    
    /**
     * Removes a view from this object.
     * @param name The view name.
     */
    void removeView(String name);
    
    /**
     * Removes a set of views from the name. If any views does not exist, ignore.
     * @param name An array of names.
     */
    void removeView(String[] name);
    
    /**
     * Checks if a view exists.
     * @param name A view name.
     */
    boolean hasView(String name);
    
    /**
     * Checks if a set of views exist.
     * @param name
     * @return {@code true} if all views have been defined.
     */
    boolean hasView(String[] name);
    //----------------------------------------------------------------------
}
