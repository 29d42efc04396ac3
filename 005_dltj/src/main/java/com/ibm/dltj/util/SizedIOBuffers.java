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
 * A mechanism for reading and writing length-prefixed data blocks.
 * <p>
 * The <TT>SizedIOBuffers</tt> class keeps one buffer per thread in a thread local,
 * shared by the input and output streams; only one of them can be allocated
 * at a time.
 */
public class SizedIOBuffers
{
    private static ThreadLocal<SizedIOBuffers> ssdo = new ThreadLocal<SizedIOBuffers>() 
    {
        protected SizedIOBuffers initialValue()
        {
            return new SizedIOBuffers() ;
        }
    } ;
    private boolean locked;
    byte[] data;
    int position;

    private final ByteInStream byte_in = new ByteInStream() ;
    private final ByteOutStream byte_out ;

    private final DataInput data_in = new DataInputStream(this.byte_in);
    private final DataOutput data_out ;

    static String getCopyright() {
            return "\n\n(C) Copyright Example Vendor 2003, 2012." + "\n\n" ;
    }

    void makeRoom(int size)
    {
        int newmax = this.data.length;
        if (size > newmax) {
            while (size > newmax)
            {
                newmax = (newmax > Integer.MAX_VALUE / 2) ? size : newmax * 2;
            }
            byte[] temp = new byte[newmax];
            System.arraycopy(this.data, 0, temp, 0, this.data.length);
            this.data = temp;
        }
    }

    SizedIOBuffers()
    {
        this.byte_out = new ByteOutStream() ;
        this.data_out = new DataOutputStream(this.byte_out);

        this.data = new byte[32] ;

        this.locked = false ;
    }

    /**
     * Allocate an output stream. Returned is <code>null</code> if the
     * buffer is already in use. You need to use 
     * SizedIOBuffers.finalizeOutput to free the buffer.
     */
    public static DataOutput allocateOutput()
    {
        SizedIOBuffers sido = ssdo.get() ;
        if (sido.locked) {
            return null ;
        }
        sido.byte_out.allocate() ;
        sido.locked = true ;
        return sido.data_out ;
    }
    /**
     * Finalize and write the output stream.
     */
    public static int finalizeOutput(OutputStream ustm) throws IOException
    {
        SizedIOBuffers sido = ssdo.get() ;
        assert sido.locked ;
        try {
            int osize = sido.byte_out.commit(ustm) ;
            return osize ;
        } finally {
            sido.locked = false ;
        }
    }
    /**
     * Allocate an input stream. Returned is <code>null</code> if the
     * buffer is already in use. You need to use 
     * SizedIOBuffers.finalizeInput to free the buffer.
     */
    public static DataInput allocateInput(InputStream srcstm) throws IOException
    {
        SizedIOBuffers sido = ssdo.get() ;
        if (sido.locked) {
            return null ;
        }
        sido.byte_in.load(srcstm) ;
        sido.locked = true ;
        return sido.data_in ;
    }
    /**
     * Finalize the input stream. Simply sets an internal flag.
     */
    public static void finalizeInput() 
    {
        SizedIOBuffers sido = ssdo.get() ;
        assert sido.locked ;
        sido.locked = false ;
    }

    // Load buffer

    class ByteInStream extends InputStream
    {
        private int data_len;

        /** Prime the ByteInStream from the length-prefixed block in the stream. */
        void load(InputStream strm) throws IOException
        {
            final DataInputStream din = new DataInputStream(strm);
            din.readFully(SizedIOBuffers.this.data, 0, 4);
            this.data_len = ((SizedIOBuffers.this.data[0] & 0xff) << 24)
                    | ((SizedIOBuffers.this.data[1] & 0xff) << 16)
                    | ((SizedIOBuffers.this.data[2] & 0xff) << 8)
                    | (SizedIOBuffers.this.data[3] & 0xff);
            if (this.data_len < 4) {
                throw new IOException("Invalid block length: " + this.data_len);
            }
            SizedIOBuffers.this.makeRoom(this.data_len);

            din.readFully(SizedIOBuffers.this.data, 4, this.data_len-4);
            SizedIOBuffers.this.position = 4 ;
        }

        public int read() throws IOException
        {
            if (SizedIOBuffers.this.position == this.data_len)
            {
                // buffer is used up.
                return 0;
            }
            return SizedIOBuffers.this.data[SizedIOBuffers.this.position++] & 0xff;
        }

        public int read(byte []buf,int offset,int len) throws IOException
        {
            final int act_len = Math.min(this.data_len-SizedIOBuffers.this.position,len) ;
            System.arraycopy(SizedIOBuffers.this.data,SizedIOBuffers.this.position,
                             buf,offset,act_len) ;
            // trailing zeros were stripped on write, so pad them back.
            Arrays.fill(buf,offset+act_len,offset+len,(byte)0) ;

            SizedIOBuffers.this.position += act_len ;
            assert SizedIOBuffers.this.position <= this.data_len ;
            return len ;
        }
    }
    class ByteOutStream extends OutputStream
    {
        public void write(byte[] buffer,int offset,int len) throws IOException
        {
            SizedIOBuffers.this.makeRoom(SizedIOBuffers.this.position+len) ;
            System.arraycopy(buffer,offset,SizedIOBuffers.this.data,
                        SizedIOBuffers.this.position,len) ;
            SizedIOBuffers.this.position += len ;
        }

        public void write(int data_byte) throws IOException
        {
            SizedIOBuffers.this.makeRoom(SizedIOBuffers.this.position+1) ;
            SizedIOBuffers.this.data[SizedIOBuffers.this.position++] = 
                        (byte)data_byte ;
        }

        void allocate()
        {
            // need room for the file's save size.
            SizedIOBuffers.this.position = 4 ;
        }

        /**
         * Set up the output into a stream and write itself.
         * Strip off trailing zeros and record the length.
         */
        int commit(OutputStream strm) throws IOException
        {
            // dummy length, stops the zero stripping at the header
            SizedIOBuffers.this.data[3] = 1 ;

            // try to truncate trailing zeros ...
            while (SizedIOBuffers.this.data[SizedIOBuffers.this.position-1] == 0)
            {
                --SizedIOBuffers.this.position;
            }

            // now, the length.
            SizedIOBuffers.this.data[3] = (byte) (SizedIOBuffers.this.position & 0xff) ;
            SizedIOBuffers.this.data[2] = (byte) ((SizedIOBuffers.this.position >> 8) & 0xff) ;
            SizedIOBuffers.this.data[1] = (byte) ((SizedIOBuffers.this.position >> 16) & 0xff) ;
            SizedIOBuffers.this.data[0] = (byte) ((SizedIOBuffers.this.position >> 24) & 0xff) ;

            strm.write(SizedIOBuffers.this.data, 0,SizedIOBuffers.this.position);
            return SizedIOBuffers.this.position  ;
        }
    }
}
