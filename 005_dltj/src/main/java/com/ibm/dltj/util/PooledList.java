package com.ibm.dltj.util;

/**
 * A list that uses a pool.
 *
 */
public class PooledList<T extends ListBase<T>> extends PooledListHandler<T,PooledList<T>>
{
	//// static methods
	static String copyright()
	{
		return "\n\n(C) Copyright Example Corp. 2003, 2012.\n\n";
	}
	
	//// members and constructors

	/**
	 * Construct the PooledList from its first item.
	 * 
	 * @param first    first item in the list (i.e., the pool)
	 */
	public PooledList(T first)
	{
		super(first);
	}
	
	/**
	 * Create a new list with its own first item, made by this list's first item.
	 */
	public PooledList<T> createNew() 
	{ 
		// The new list starts from a fresh first item created from this list's first item, so
		// each list has its own chain of items.
		return new PooledList<T>(getFirst().createNew());
	}
	
}
