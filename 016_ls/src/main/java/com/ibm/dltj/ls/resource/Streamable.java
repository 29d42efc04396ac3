/*
 * Declares binary persistence for an object: load reads its state from a DataInput, save writes it
 * to a DataOutput, and clear resets it.
 */
package com.ibm.dltj.ls.resource;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;

/**
 * Wraps a class with load/store/clear interface.
 * 
 *
 */
public interface Streamable {
	static final String COPYRIGHT = "\n\n(C) Copyright Example Vendor 2003, 2008.\n\n";
    //----------------------------------------------------------------------
    void load(DataInput in) throws IOException;
    
    /**
     * Whatever save writes, load must read back in the same order.
     */
    void save(DataOutput out) throws IOException;
    
    void clear();        
    //----------------------------------------------------------------------
}
