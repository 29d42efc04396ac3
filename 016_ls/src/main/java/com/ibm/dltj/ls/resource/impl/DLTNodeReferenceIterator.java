/*
 * An iterator over node references that is always empty. hasNext is false, next throws
 * NoSuchElementException, remove is unsupported, the type is null and the type index is 0.
 */
package com.ibm.dltj.ls.resource.impl;

import com.ibm.dltj.ls.resource.NodeReference;
import com.ibm.dltj.ls.resource.NodeReferenceIterator;

import java.util.NoSuchElementException;

public class DLTNodeReferenceIterator<T> implements NodeReferenceIterator<T> {
    static String getCopyright(){
        return "\n\n(C) Copyright IBM Corp. 2003, 2008.\n\n";
    }
    
    public String type(){
        return null;
    }
    public int typeIndex(){
        return 0;
    }

    public boolean hasNext(){
        return false;
    }
    public NodeReference<T> next(){
        throw new NoSuchElementException();
    }
    public void remove() {
        throw new UnsupportedOperationException();
    }
}
