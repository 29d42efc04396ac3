package com.ibm.dltj.util;

import java.io.DataInput;
import java.io.DataInputStream;
import java.io.DataOutput;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Arrays;

/**
 * Size Sensitive Data Output and Input
 *
 * <p>The SizedIOBuffers class provide size-sensitive utilities to
 * read and write to data streams. It is useful whenever you are
 * processing a large number of small (relatively) data input
 * streams. A typical case is LSH indices, where the number of indices
 * is either moderate or large, and the data structure located there
 * can vary significantly in size.
 *
 * <p>As a warning, it is possible that use of these modules can lead
 * to heap fragmentation on the Java heap.  We do not know; further
 * investigation would be required to determine whether this module
 * should be used.
 */
public class SizedIOBuffers {
    
    static String getCopyright() {
        return "\n\n(C) Copyright Sample Software Ltd. 2003, 2008.\n\n"; 
    }    

    /*
     * Singleton interface...
     */
    private static SizedIOBuffers ssdo = new SizedIOBuffers();

    /*
     * The data is represnted as a class of 4 bytes, with a length,
     * and length minus 4 bytes of data.  The effect is to ensure that
     * one also knows the length for the data structure.  It would be
     * better if "1" were a marker byte, designating an invalid object
     */

    /**
     * Is the resource currently locked out? 
     */
    private boolean locked;
    
    /*
     * Make sure the data structure can hold enough bytes.  May well
     * not need the size checking.
     */
    void makeRoom(int offset) {
        int size = data.length;
        if (offset <= size)
            return;
        
        while (offset > size) {
            size = (size > Integer.MAX_VALUE / 2) ? offset : size * 2;
        }
        byte[] ndata = new byte[size];
        System.arraycopy(data,0,ndata,0,data.length);
        data = ndata;
    }

    /**
     * Constructs a SizedIOBuffers with associated streams.  
     *
     */
    private SizedIOBuffers() {
        byte_out = new ByteOutStream();
        data_out = new DataOutputStream(byte_out);
        data = new byte[32];
        locked = false;
    }

    /*
     * The underlying data buffer. It is occasionally enlarged; thus,
     * if any method using this buffer reads or writes data, the operation
     * is assumed to be _synchronous_.  No synchronization is enforced.
     */
    byte[] data;
    int position;

    /*
     * The streams interface to read the data.
     */
    private final ByteInStream byte_in = new ByteInStream();
    private final ByteOutStream byte_out;
    private final DataInput data_in = new DataInputStream(byte_in);
    private final DataOutput data_out;
    
    /**
     * Allocate the given resource if available.  If the returned
     * value is non-null, the resource is allocated and will remain
     * allocated until /finalizeOutput/ is explicitly invoked.
     *
     * <p>Server programmers who require very high performance are
     * strongly encourage to compile multiple instances of this class
     * themselves and allocate them from their own pools.  This module
     * should only be used in a non-performant environment.
     *
     * @return Returns a non-null pointer to the output stream.
     */
    public synchronized static DataOutput allocateOutput() {
        if (ssdo.locked) 
            return null;

        ssdo.byte_out.allocate();
        ssdo.locked = true;
        return ssdo.data_out;
    }

    /**
     * Clear the data currently stored in the output stream, and
     * finalize.  Once an object is finalized, the buffer can be used again.
     * 
     * @param out Stream the current data should be written to.
     *
     * @return Number of bytes written out.
     */
    public synchronized static int finalizeOutput(OutputStream out) throws IOException {
        assert(ssdo.locked == true);
        try {
            final int write_len = ssdo.byte_out.commit(out);
            return write_len;
        } finally {
            ssdo.locked = false;
        }
    }

    public synchronized static DataInput allocateInput(InputStream in) throws IOException {
        if (ssdo.locked) 
            return null;

        ssdo.byte_in.load(in);
        ssdo.locked = true;
        return ssdo.data_in;
    }

    public synchronized static void finalizeInput() {
        assert(ssdo.locked == true);
        ssdo.locked = false;
    }


    /*
     * One can reallocate the space or do a memcopy
     * So far, we have done a memcopy.  "byte_out"
     */
    class ByteOutStream extends OutputStream {

        public void write(byte[] b, int off, int len) throws IOException  {
            makeRoom(position+len);
            System.arraycopy(b,off,data,position,len);
            position +=len;
        }

        public void write(int b) throws IOException {
            makeRoom(position+1);
            data[position++] = (byte) b;
        }


        void allocate() {
            // set the data
            position = 4;
        }

        int commit(OutputStream out) throws IOException {
            // non-zero sentinel so the trailing-zero strip stops at the header
            data[3] = 1;

            for ( ; 0 == data[position-1] ; position--) {
                // strip trailing zero bytes
            }

            // build the data with a 4 byte length string.
            data[3] = (byte) (position & 0xFF);        
            data[2] = (byte) ((position >> 8)  & 0xFF);
            data[1] = (byte) ((position >> 16) & 0xFF);
            data[0] = (byte) ((position >> 24) & 0xFF);
            
            out.write(data,0,position);
            return position;
        }
        
    }

    class ByteInStream extends InputStream {
        private int data_len;

        void load(InputStream in) throws IOException {
            final DataInputStream din = new DataInputStream(in);
            din.readFully(data,0,4);
            data_len = (((int) data[0] & 0xFF) << 24) | (((int) data[1] & 0xFF) << 16) | (((int) data[2] & 0xFF) << 8)  | (((int) data[3] & 0xFF));
            if (data_len < 4) {
                throw new IOException("Invalid record length: " + data_len);
            }
            makeRoom(data_len);
            din.readFully(data,4,((int) data_len - 4));
            position = 4;
        }

        public int read() throws IOException {
            if (position == data_len)
                return 0;
            return data[position++] & 0xFF;
        }

        public int read(byte[] b, int off, int len) throws IOException {
            int int_len = Math.min(data_len - position, len);
            System.arraycopy(data,position,b,off,int_len);
            Arrays.fill(b,off+int_len,off+len,(byte)0);
            position += int_len;
            assert(position <= data_len);
            return len;
        }
    }

    
}
