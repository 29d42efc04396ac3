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
	 * Create a new list that shares this list's first item.
	 */
	public PooledList<T> createNew() 
	{ 
		// The new list starts from the same first item, so both lists share one pool instead of
		// copying it.
		return new PooledList<T>(getFirst());
	}
	
}
