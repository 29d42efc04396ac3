package com.ibm.dltj.ls.resource;

/**
 * Represents a set of nodes extracted from text. This interface
 * defines a write only accessor for implementers.
 * 
 *
 */
public interface MatchNodeSet<T> {
	/**
	 * Matches are indexed from 0 to size() - 1, and beginAt, endAt and nodeAt take that index.
	 * addMatch stores only an integer id, which nodeAt resolves through the stock from setStock,
	 * so setStock must come before nodeAt.
	 */
	static final String COPYRIGHT = "\n\n(C) Copyright Example Vendor 2003, 2008.\n\n";
    //----------------------------------------------------------------------
    
    /**
     * Clears the contents of the set.
     */
	void clear();
    
    /**
     * Returns the number of ranges in the set.
     * @return The number of matches in this set.
     */
	int size();
    
    /**
     * Gets the position to start the match at index {@code index}.
     * @param index
     * @return the first position of a match in this set.
     */
	int beginAt(int index);
    
    /**
     * Gets the position to end the match at index {@code index}.
     * @param index
     * @return the last position of a match in this set.
     */
	int endAt(int index);
    
    /**
     * Gets the node associated with match {@code index}. If the 
     * stock is not set for this instance, it may result in an
     * exception.
     * @param index
     * @return T
     */
	T nodeAt(int index);
    
    /**
     * Defines a new match to this set.
     * @param begin
     * @param end
     * @param id
     */
	void addMatch(int begin, int end, int id);
    
    /**
     * Defines a stock of nodes for the interpretation of the
     * id (@see #addMatch).
     * @param stock
     */
	void setStock(NodeStock<T> stock);
    
    //----------------------------------------------------------------------
}
