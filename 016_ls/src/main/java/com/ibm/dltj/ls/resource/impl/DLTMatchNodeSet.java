/*
 * Collects matches as three parallel int arrays: a begin index, an end index and a node pointer
 * for each match. The arrays grow in steps of BLOCK_SIZE. nodeAt turns a stored pointer back into
 * a node through the NodeStock set by setStock, so setStock must be called before nodeAt. clear
 * only resets the count and keeps the arrays for reuse.
 */
package com.ibm.dltj.ls.resource.impl;

import com.ibm.dltj.ls.resource.MatchNodeSet;
import com.ibm.dltj.ls.resource.NodeStock;

public class DLTMatchNodeSet<T> implements MatchNodeSet<T> {
    static String getCopyright(){
        return "\n\n(C) Copyright IBM Corp. 2003, 2008.\n\n";
    }
    
    private int [] begin_index_array = new int[BLOCK_SIZE];
    private int [] end_index_array = new int[BLOCK_SIZE];
    private int [] node_array = new int[BLOCK_SIZE];
    private int size;
    /**
     * Growth step for the arrays; for example, the 17th addMatch grows all three arrays from 16 to
     * 32 slots.
     */
    private static final int BLOCK_SIZE = 16;
    private NodeStock<T> stock;
    
    /**
     * Keeps the allocated arrays, so old entries stay in the slots past size until they are
     * overwritten.
     */
    public void clear(){
        size = 0;
    }
    
    public int size(){
        return size;
    }
    /**
     * The accessors do not compare pivot with size; callers must keep pivot below size() to read
     * current matches.
     */
    public int beginAt(int pivot){
        return begin_index_array[pivot];
    }
    public int endAt(int pivot){
        return end_index_array[pivot];
    }
    /**
     * Wraps the stored int in a fresh DLTNodeReference and resolves it through the stock.
     */
    public T nodeAt(int pivot){
        return stock.getNode(new DLTNodeReference<T>(node_array[pivot]));
    }

    public void addMatch(int begin_index, int end_index, int node){
        // When the arrays are full, all three are copied into arrays BLOCK_SIZE longer, so they
        // always keep the same length.
        if(size == begin_index_array.length){
            int [] new_begin_index_array = new int[size+BLOCK_SIZE];
            int [] new_end_index_array = new int[size+BLOCK_SIZE];
            int [] new_node_array = new int[size+BLOCK_SIZE];
            System.arraycopy(begin_index_array, 0, new_begin_index_array, 0, size);
            System.arraycopy(end_index_array, 0, new_end_index_array, 0, size);
            System.arraycopy(node_array, 0, new_node_array, 0, size);
            begin_index_array = new_begin_index_array;
            end_index_array = new_end_index_array;
            node_array = new_node_array;
        }
        begin_index_array[size] = begin_index;
        end_index_array[size] = end_index;
        node_array[size] = node;
        ++size;
    }
    
    public void setStock(NodeStock<T> stock){
        this.stock = stock;
    }
}
