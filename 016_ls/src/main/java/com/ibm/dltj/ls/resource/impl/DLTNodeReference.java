/*
 * Wraps an int pointer as a node reference. Equality and the hash code depend only on that
 * pointer, so two references built from the same int are interchangeable as map keys.
 */
package com.ibm.dltj.ls.resource.impl;

import com.ibm.dltj.ls.resource.NodeReference;

public class DLTNodeReference<T> implements NodeReference<T> {
    static String getCopyright(){
        return "\n\n(C) Copyright IBM Corp. 2003, 2008.\n\n";
    }
    
    protected int ptr;
    public DLTNodeReference(int ptr){
        this.ptr = ptr;
    }

    public int ptr(){
        return ptr;
    }

    public NodeReference<T> clone(){
        return (NodeReference<T>) new DLTNodeReference<T>(ptr);
    }
    
    public boolean equals(Object obj){
        if(obj==this) return true;
        if( obj instanceof DLTNodeReference && ((DLTNodeReference<?>) obj).ptr==ptr ){
            return true;
        }else{
            return false;
        }
    }
    
    public int hashCode(){
        // A plain offset of the pointer, so for example ptr 5 hashes to 634, and equal pointers
        // always give equal hashes.
        return 629+ptr;
    }
    
    public String toString(){
        return new StringBuffer("ptr#").append(ptr).toString();
    }
}
