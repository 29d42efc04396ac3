package com.ibm.dltj.util;

import java.io.DataInput;
import java.io.IOException;

/**
 * Provides a helper for {@link DataInput}, collecting utility methods for
 * data input.
 * 
 */
public class DataInputHelper {

    static String getCopyright() {
    return "\n\n(C) Copyright Example Software Group 2003, 2008.\n\n";
}
    
    
    /**
     * The constructor is declared private, since you never need any instance
     * data - its just static methods you want here.
     */
    private DataInputHelper() {
    }
    
    //------------------------------------------------------------------------
    /**
     * The integer array <code>ints</code> is filled from the stream.
     * The integers are in 'network' order (most significant byte first) and
     * <code>ints.length</code> integers are read from the stream.
     * 
     * @param in is must not be null.
     * @param ints the integer array. If it is null or has length 0,
     * 		  no integer is read from the stream
     * 
     * @see DataInput#readFully(byte[])
     * @see DataInput#readInt()
     */
    public static void readIntArray(DataInput in, int[] ints) throws IOException {
    	if (ints == null || ints.length == 0) {
    		return;
    	}
    	
    	// One readFully of 4 bytes per int replaces per-int readInt calls. For example, 3 ints
    	// read 12 bytes.
    	final byte[] ba = new byte[ints.length << 2];
    	// If the stream ends early this throws, and ints is left unchanged.
    	in.readFully(ba);
    	for (int i = 0, j = 0; i < ints.length; i++, j+= 4) {
    		// The top byte is unmasked so its sign gives the int's sign. The lower bytes are
    		// masked to stop sign extension. For example, FF 00 00 01 gives -16777215.
    		ints[i] = (ba[j + 0] << 24) | ((ba[j + 1] & 0xff) << 16) | ((ba[j + 2] & 0xff) << 8) | (ba[j + 3] & 0xff);
    	}    				
    }
    
    

}
