package com.ibm.dltj.ls.resource;

import java.io.IOException;
import java.util.Date;
import java.util.Map;

/**
 * Represents a semantic dictionary. A dictionary is a special
 * kind of node stock, where any random node can be recovered
 * and defines semantic relationship to other objects. The
 * dictionary may be organized as a Trie, where there is a
 * corresponding word list, or as a semantic tree or
 * graph, where words are associated with other word or 
 * meta word. 
 * 
 * The dictionary can also have few other specific representations.
 * One is the word list, where each element is ordered
 * by a lexicographical order. Another one is a dictionary by
 * external identifiers, that identify the element by a unique
 * URI.
 *   
 * A possible implementation of this object is a UML semantic graph for
 * information extraction. Another possible implementation
 * is a dependency tree for parsing. Another one is a policy
 * dictionary. It can be other types of dictionary. Each 
 * dictionary can have its own native format and can be
 * encrypted and compressed.
 * 
 * It also types the objects in the stock, to avoid usage
 * mistyping. 
 * 
 * SemanticDictionary is specialization of a node stock.
 * See also {@link NodeStock}.
 * 
 *
 */
public interface SemanticDictionary<T> extends NodeStock<T> {
	/**
	 * The dictionary is a NodeStock whose nodes are typed T, with named views over it. getView may
	 * return the most similar view when the exact name is absent, and guessView may return null,
	 * so a returned view need not carry the requested name. Every added view must share this
	 * dictionary's stock; otherwise the result is undefined. Features are free string key/value
	 * pairs.
	 */
	static final String COPYRIGHT = "\n\n(C) Copyright Example Vendor 2003, 2008.\n\n";
    //----------------------------------------------------------------------
    
    /**
     * Sets an identifier for this dictionary. It will be stored in the
     * stock.
     * @param locale
     */
	void setId(String locale);
    
    /**
     * Fetches dictionary description.
     * @return The dictionary description.
     */
	Description getDescription();
    
    /**
     * Stores an optional implementation-defined feature for this dictionary
     * @param key
     * @param value
     */
    void setFeature(String key, String value);
    
    /**
     * Gets the optional implementation-defined feature for this dictionary.
     * @param key
     * @return The associated feature.
     */
	String getFeature(String key);
    
    /**
     * Checks if a given feature exists.
     * @param key The feature id.
     * @return boolean
     */
	boolean hasFeature(String key);
    
    //----------------------------------------------------------------------
    // Stock
    
    /**
     * Sets a default stock for this particular dictionary. A 
     * stock is the a compact and representation of the whole data structure.
     * The format of the data may be available in the many views,
     * but the stock is the only data segment that really has relevant
     * physical data storage.
     * @param kind the type of stock
     */
	NodeStock<T> createsStock(String kind);

    /**
     * Gets the default stock for this particular view.
     * @return NodeStock
     */
    NodeStock<T> getStock();

    //----------------------------------------------------------------------
    // View

    /**
     * Gets the view map from this dictionary.
     * @return A map of views.
     */
    Map<String, Resource> getViewMap();

    /**
     * Creates a new view. The new view can either associated with
     * and already defined stock or a new stock can be created
     * @param kind
     * @param defFile
     * @return A new view.
     */    
    NodeView<T> createView(String kind, String defFile);
    
    /**
     * Adds a new view to this view. All views must share the same
     * stock as this dictionary. If the stock is not compatible
     * with this dictionary, the result is undefined.
     * @param view
     */
	void addView(NodeView<T> view);
    
    /**
     * Returns a view given its name, or the most similar view to the name,
     * if the correspondent view is not found
     * @param view
     * @return A view.
     */
	NodeView<T> getView(String view);
    
    
    /**
     * Removes a view from this view.
     * @param view
     * @see #addView
     */
	void removeView(String view);
    
    /**
     * Returns a view that matches the name criteria. If the 
     * view cannot be found, returns a most similar view (or
     * tries to guess a similar name), otherwise it returns 
     * null. 
     * @param view
     * @see #addView
     * @see #getView
     */
    NodeView<T> guessView(String view);
    
    //----------------------------------------------------------------------
    // helpers
    
    /**
     * Loads the dictionary from the current setup.
     * @throws IOException
     */
    void load() throws IOException;
    
    //----------------------------------------------------------------------
    // Description subinterface

	interface Description {
        /**
         * Clears all attributes of the description.
         */
		void clear();
        
		/**
		 * Descriptive metadata about the dictionary; clear resets every attribute below.
		 */
		String getName();

		String getProvider();

		String getCopyrightStatement();

		String getBuildNumber();

		Date getCreationDate();

		void setName(String name);

		void setProvider(String provider);

		void setCopyrightStatement(String copyright);

		void setBuildNumber(String build);

		void setCreationDate(Date date);

	}
    //----------------------------------------------------------------------
}
