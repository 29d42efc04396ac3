package com.ibm.dltj.ls.resource;

/**
 * Represents a tag, a view on a stock of objects.
 * A view is a abstraction on a stock. 
 * 
 *
 */
public interface NodeView<T> extends Resource {
	/**
	 * A view indexes a stock of nodes; setStock binds it to the dictionary it reads from.
	 */
	static final String COPYRIGHT = "\n\n(C) Copyright Example Vendor 2003, 2008.\n\n";
    //----------------------------------------------------------------------
    /** 
     * Sets the underlying stock of object for this view.
     * @param stock A stock of objects.
     */
	void setStock(SemanticDictionary<T> stock);
    
    /**
     * Returns the underlying stock of objects for this view.
     * @return the stock.
     */
    SemanticDictionary<T> getStock();
    //----------------------------------------------------------------------
}
