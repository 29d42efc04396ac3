package com.ibm.dltj.util;

/**
 * Abstract interface to an allocator that gives list items.
 * 
 * 
 */

public interface PooledItemAllocator<T> {
	public final static String COPYRIGHT = "\n\n(C) Copyright Example Corp. 2003, 2012.\n\n";
	
    /**
     * Get the current item
     * 
     * @return  An item that is in use, but might not be commited
     */
    T getCurItem();
    
    /**
     * Commit the item, which means just to indicate that we have new item
     * which is the current thing.
     * 
     */
    void commitItem();

    /**
    * Give the item back.  In this case, the items is the new <em>committed</em>
    * item.  
    *  
    * @param item
    */
    void popItem(T item);
    
    /** Marks the beginning
     * This is similar to commit item, but not essentially the same thing.
     * For example, if all memory is statically allocated, then this just 
     * reinitializes the first item on the stack.
     */
    void reset();
    
    /**
     * Hands out one fixed item. getCurItem always returns it, commitItem does nothing, and popItem
     * only asserts that the same item comes back.
     */
    final class Singleton<T extends ListBase<T>> implements PooledItemAllocator<T> 
    {
    	//// internal members ////
    	final T item;
    	
    	//// members ////
    	public Singleton(T first) { item = first; }
        public void commitItem() { }
        public void popItem(T item) { assert(item == this.item); }
        public T getCurItem() { return item; }
        
        // the singleton class just asks for the first item to be reset
        public void reset() { item.reset(); } 
    }    
}
