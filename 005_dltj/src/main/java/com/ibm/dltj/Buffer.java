/*
 * Declares a growable buffer with a position, a limit and a remaining count, which can be cleared
 * or filled from another buffer.
 */
package com.ibm.dltj;

interface Buffer {
    public static final String COPYRIGHT = "\n\n(C) Copyright Example Software Inc. 2003, 2012.\n\n";
    
    public abstract void clear();

    public abstract int limit();

    public abstract int remaining();

    public abstract int position();

    public abstract int grow();

    public abstract void addAll(Buffer initial_data);

}
