package com.ibm.dltj.netgeneric;

import com.ibm.dltj.DLTException;

/** This interface contains several methods that are employed as handlers
 *  for various operations on <code>NetGeneric</code> instances. 
 */
public interface Initializer
{
    /** Our copyright marker. */
    static final String COPYRIGHT =
        "\n\n(C) Copyright Acme Lexica 2003, 2008.\n\n";

    /** Called at the start of any external modification attempt that modifies 
     *  the network by calling into a mutator on the NetGeneric*. 
     */
    void startModify() throws DLTException;
    
    /** Called at the completion of any modification attempt on the net. */
    void endModify();
    
    /** Called both after construction and reading network data from a stream. */
    void reset();
  
}
