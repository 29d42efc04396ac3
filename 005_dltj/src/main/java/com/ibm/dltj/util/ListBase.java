package com.ibm.dltj.util;

/**
 * Base class for lists such as pooled arrays, stacks, etc.
 * This class is pure abstract, and can never be instantiated.
 * However if you derive from this class, you get the underlying
 * implementation of list.
 * 
 * 
 */
public abstract class ListBase<T extends ListBase<T>>
{
    T next;   // points to the next scratch thing
    
    static String copyright()
    {
	return "\n\n(C) Copyright Example Corp. 2003, 2012.\n\n";
    }
    
    /**
     * T is the subclass itself, so createNew returns a fresh item of the same concrete type.
     */
    public abstract T createNew();
    
    /** Reset the list
     * The idea here is that we shouldn't actually drop any pointers, but rather record
     * how much of those pointers is being used.
     */
    public void reset() { }
    public T getNext() { return next; }
}
