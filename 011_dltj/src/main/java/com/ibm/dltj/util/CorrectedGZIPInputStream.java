package com.ibm.dltj.util;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.SequenceInputStream;
import java.util.zip.DataFormatException;
import java.util.zip.GZIPInputStream;
import java.util.zip.ZipException;

/*
  <p> A modified version of java.util.zip.GZIPInputStream that doesn't read bytes from
  the underlying stream beyond the end of the GZIP data. This version should be used when
  a GZIP stream is followed by something else (other data streams, gzip streams etc).
*/
public class CorrectedGZIPInputStream extends GZIPInputStream {
	
    static String getCopyright() {
    return "\n\n(C) Copyright Example Software Group 2003, 2008.\n\n";
}
	

	public CorrectedGZIPInputStream(InputStream in, int size) throws IOException {
		super(in, size);
	
	}
	
	 /**
     * Reads uncompressed data into an array of bytes. If <code>len</code> is not
     * zero, the method will block until some input can be decompressed; otherwise,
     * no bytes are read and <code>0</code> is returned.
     * @param buf the buffer into which the data is read
     * @param off the start offset of the data
     * @param len the maximum number of bytes to read
     * @return  the actual number of bytes read, or -1 if the end of the
     *          compressed input stream is reached
     * @exception  NullPointerException if <code>buf</code> is <code>null</code>.
     * @exception  IndexOutOfBoundsException if <code>off</code> is negative,
     * <code>len</code> is negative, or <code>len</code> is greater than
     * <code>buf.length - off</code>
     * @exception IOException if an I/O error has occurred or the compressed
     *                        input data is corrupt.
     */
    public int read(byte[] buf, int off, int len) throws IOException {
		// After the trailer is checked, reads return -1 without touching the underlying stream.
		if (eos) {
		    return -1;
		}
		int n = readBytes(buf, off, len);
		if (n == -1) {
		    // The trailer is read once the inflater reports the end of the compressed data. eos is
		    // set only if the trailer check passes.
		    readTrailer();
		    eos = true;
		} else {
		    // The CRC covers exactly the uncompressed bytes handed out, which the trailer check
		    // compares against.
		    crc.update(buf, off, n);
		}
		return n;
    }

    /*
     * Reads uncompressed data into an array of bytes, inflating until
     * at least one byte is produced or the compressed data ends.
     *
     * @param buf the buffer into which the data is read
     * @param off the start offset of the data
     * @param len the maximum number of bytes to read
     * @return  the actual number of bytes read, or -1 at the end of the data
     */
    private int readBytes(byte[] buf, int off, int len) throws IOException {
		// The OR is negative if any term is. One test therefore catches a negative off or len, an
		// overflowing off+len, and a range past the end of buf.
		if ((off|len|(off+len)|(buf.length-(off+len))) < 0) {
		    throw new IndexOutOfBoundsException();
		} else if (len == 0) {
		    return 0;
		}
		try {
		    int n;
		    // inflate returns 0 when it needs input or has finished, so the loop refills until
		    // some bytes come out.
		    while ((n = inf.inflate(buf, off, len)) == 0) {
				// A finished stream, or one needing a preset dictionary, is reported as end of
				// data.
				if (inf.finished() || inf.needsDictionary()) {
				    return -1;
				}
				if (inf.needsInput()) {
				    fill();
				}
		    }
		    return n;
		} catch (DataFormatException e) {	
		    String s = e.getMessage();
		    throw new ZipException(s != null ? s : "Invalid ZLIB data format");
		}
    }

    /*
     * Reads GZIP member trailer.
     */
    private void readTrailer() throws IOException {
		InputStream in = this.in;
		int n = inf.getRemaining();
		// These are bytes already pulled into the inherited buf but not inflated; they start the
		// trailer. They sit at len - n because fill() loaded len bytes.
		if (n > 0) {
		    in = new SequenceInputStream(
					   new ByteArrayInputStream(buf, len - n, n),
					   this.in);
		}
		
		// uncompressed length, modulo 2^32
		long crc = 0xffffffffl & inf.getTotalOut();
		// crc holds the uncompressed length and crc2 the computed CRC32. The trailer stores the
		// CRC first and the length second.
		long crc2 = this.crc.getValue();
	
		long crc3 = readUInt(in) ;
		long bytes = readUInt( in ) ;
		
		if (crc3 != crc2) {
		    throw new IOException("GZIP trailer CRC error");
		} else if ( bytes != crc ){
		    throw new IOException("GZIP trailer length error " +crc + "/" + bytes);
		}
    }

    /*
     * Reads unsigned integer in Intel byte order.
     */
    private long readUInt(InputStream in) throws IOException{
		// Least significant byte first: bytes 0x78 0x56 0x34 0x12 give 0x12345678.
		long s = 0;
		int b = in.read() ;
		s = b;
		
		b = in.read() ;
		s |= (long)b	 << 8;				
		
		b = in.read() ;
		s |= (long)b	 << 16;			
		b = in.read() ;
		s |= (long)b << 24 ;
		return s;
    }
	
}
