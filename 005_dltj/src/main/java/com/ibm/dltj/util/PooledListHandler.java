package com.ibm.dltj.util;

import java.util.Comparator;
import java.util.Iterator;

/**
 * Pooled list control mechanism.  Used in conjunction with a class which
 * extends ListBase.
 * <p>
 * The <code>createNew</code> method of the list items is used to allocate a new item
 * when the pool runs out of spare items.
 * <p>
 * PooledListHandlers extend ListBase themselves. They contain pointers
 * to the first and last items of the list.
 * <p>
 * The list has a defined size: the number of items committed to the list. <EM>list_first</EM>
 * and <EM>list_last</EM> are the same when the size is zero. Items past <EM>list_last</EM>
 * are kept as a pool: when list items are removed, they are not garbage collected
 * but kept behind <EM>list_last</EM> and reused by later commits.
 * <p>
 * @see ListBase for an explanation of the lists used in this class.
 */

public abstract class PooledListHandler<T extends ListBase<T>,Q extends PooledListHandler<T,Q>> 
          extends ListBase<Q> implements Iterable<T>,
            PooledItemAllocator<T> {

    private static final int RESET_CARRYOVER_LIMIT = 30;

    /** Pointer to first item in the list. When <TT>list_first == list_last</TT>, the list is empty.
     * Items are linked together by the next pointer, with <TT>list_last</TT> as the end marker.
     */
    T list_first ; 

    /** End marker of the committed list; the items following it are the spare pool. */
    T list_last ;

    /** Number of entries in list. */
    int committed_size;

    static String copyright() {
            return "\n\n(C) Copyright Example Vendor 2003, 2012." + "\n\n" ;
    }

    /**
     * Need a toString for debugging and test code help.
     */
    public String toString() {
        String this_result = "";
        char separator = '[';
        for (T curitr : this) {
            this_result += separator;
            this_result += curitr.toString();
            separator = ',' ;
        }
        if (separator == '[') {
            // nothing got appended ...
            this_result += separator ;
        }
        this_result += ']' ;
        return this_result ;
    }
    
    /**
     * Normal constructor for PooledListHandler. The <I>list_last</I> item is not
     * allocated : <I>list_first</I> and <I>list_last</I> point to the same thing.
     * @param spawn needed for <TT>createNew</TT>.
     */
    protected PooledListHandler(T spawn) {
        this.list_last = spawn;
        this.list_first = spawn;
        this.committed_size = 0;
    }
    
    /*
     * The following are controlling operations.
     */

    /** Retrieve the committed length of the list. 
     * @return the value of an internal counter.
     */
    public final int size() {
        return this.committed_size;
    }

    /** Is the list empty ? 
     * Returns <TT> this.size() == 0 </TT>.
     */
    public final boolean isEmpty() {
        return this.list_last == this.list_first ;
    }

    /** Get the pointer to the first element of the list. */
    public final T getFirst() {
        return this.list_first ;
    }

    /** Get the pointer to the element at offset <TT>offset</TT> in the list. */
    public final T get(int offset) {
        T sptr = this.list_first;
        while (offset-- > 0) {
            sptr = sptr.next;
        }
        return sptr;
    } 

    /** Get the last item in the committed list. This is an entry point for low-level control; special care needs to be taken in to note that it's not nulled or filled in appropriately. */
    public final T getCurItem() {
        return this.list_last ;
    }

    /** Set that the last item in the list is used. 
     * This commits the item -- a new item is produced from <I>returned_item.next</I>.
     * If <I>(ptr)</I> is the value returned by <TT>getCurItem()</TT>, on exit the
     * value committed is <I>*(ptr)</I>.
     */
    public final void commitItem() {
        if (this.list_last.next == null) {
            this.list_last.next = this.list_last.createNew();
        }

        this.list_last = this.list_last.next;

        this.committed_size += 1 ;
    }

    /** Back out an item. This is a bit complicated. You should only use this if you are sure
     * you won't be using the structure expanded following a <TT>commitItem</TT>. Pass in the structure
     * that you'll use as the top of the list.
     * <TT>popItem</TT> should always be used with an item cached by <TT>getCurItem()</TT>.
     */
    public final void popItem(T list_last) {
        this.committed_size -= 1 ;
        this.list_last = list_last ;

        assert this.committed_size >= 0 ;
        assert this.list_last == this.get(this.committed_size) ;
    }

    /** Set the committed stack to the size zero. */
    public final void clear() {
        this.list_last = this.list_first ;
        this.committed_size = 0;
    }

    /** Set the structure to be completely unused. */
    public final void dispose() {
        this.list_first.next = null ;
        if (this.list_first instanceof PooledListHandler) {
            ((PooledListHandler)this.list_first).dispose() ;
        }
        this.reset() ;
    }

    public void reset() {
        this.clear() ;
        int count = 0 ;
        for (T itr = this.list_first; itr != null; itr = itr.next) {
            itr.reset() ;
            if (++count == RESET_CARRYOVER_LIMIT) {
                itr.next = null ;
                return ;
            }
        }
    }

    /**
     * Move the given element in to the front of the list. Note that 
     * the leftmost element is zero. This means that <TT>moveToStart(0)</TT> leaves the
     * pooled list unchanged.
     */
    public final void moveToStart(int offset) {
        if (offset <= 0) {
            return ;
        }

        int index = offset ;
        T list_selected = this.list_first ;
        while (--index > 0) { // access one item before offset
            list_selected = list_selected.next ;
            assert list_selected != this.list_last ;
        }

        // list_selected is the item before offset.

        T shifted_element = list_selected.next ;
        list_selected.next = shifted_element.next ;
        shifted_element.next = this.list_first ;
        this.list_first = shifted_element ;
    }

    /**
     * Remove duplicate items from the list.
     * The comparator determines what counts as duplicates: it returns zero
     * for items considered identical. Duplicates are moved to the spare pool.
     * @return the number of removed items.
     */
    public final int removeDuplicates(Comparator<T> comparator) {
        int removed_count = 0 ;

        for (T itr1 = this.list_first; itr1 != this.list_last ; 
                                       itr1 = itr1.next) {
            T itr2 = itr1;
            while (itr2.next != this.list_last) {
                T exiter = itr2.next;
                if (comparator.compare(itr1,exiter) ==  0) {
                    // compare returns zero if the items are considered identical.
                    //
                    // Unlink exiter (at itr2.next) and move it to the start
                    // of the spare pool right after list_last.
                    //
                    itr2.next = exiter.next ;
                    exiter.next = this.list_last.next ;
                    this.list_last.next = exiter ;
                    removed_count += 1 ;
                } else {
                    itr2 = exiter ;
                }
            }
        }
        this.committed_size -= removed_count ;
        return removed_count ;
    }

    /** Iterator support, so the list can be used in enhanced for loops.
     * <P>
     * Iterates over the committed items only.
     * @see ListBase
     */
    public final Iterator<T> iterator() {
        return new Iterator<T>() 
        {
            T ptr = PooledListHandler.this.list_first;
            public boolean hasNext() { 
                return ptr != PooledListHandler.this.list_last;
            }

            public T next() { 
                T value = ptr; 
                ptr = ptr.next; 
                return value;
            }

            public void remove() {
                throw new UnsupportedOperationException();
            }
        };
    }

}
