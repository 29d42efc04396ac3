package com.ibm.dltj.util;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.SequenceInputStream;
import java.util.zip.DataFormatException;
import java.util.zip.GZIPInputStream;
import java.util.zip.ZipException;

/**
  A GZIPInputStream that reads the trailer itself.

  The 32 bit unsigned values of the trailer are read and shifted
  as longs, so values between 1 << 31 and 1 << 32 do not turn
  negative and cause a false CRC error.
*/
public class CorrectedGZIPInputStream extends GZIPInputStream
{

  static String getCopyright()
  {
    return "\n\n(C) Copyright IBM Corp. 2003, 2012.\n\n";
  }

    /**
     * Creates a new input stream with the specified buffer size.
     */
    public CorrectedGZIPInputStream(InputStream in, int size)
	throws IOException
    {
	super(in, size);
    }
    
    public int read(byte[] buf, int off, int len) throws IOException {
	// eos, crc, inf, buf and len are inherited protected fields.
	if (eos) {
	    return -1;
	}
	int n = readBytes(buf, off, len);
	if (n == -1) {
	    // The trailer is checked once, when inflation ends, and eos then makes every later read
	    // return -1.
	    readTrailer();
	    eos = true;
	} else {
	    crc.update(buf, off, n);
	}
	return n;
    }
    private int readBytes(byte[] buf, int off, int len) throws IOException {
	// A negative off or len, or an off+len that overflows or exceeds buf, makes the OR negative.
	if ((off | len | (off + len) | (buf.length - (off + len))) < 0) {
	    throw new IndexOutOfBoundsException();
	} else if (len == 0) {
	    return 0;
	}

	try {
	    int n;
	    // inflate returns 0 when it needs more input; fill() refills buf and the loop retries.
	    while ((n = inf.inflate(buf, off, len)) == 0) {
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
    private void readTrailer() throws IOException {
	InputStream in = this.in;
	// The trailer can already sit at the end of the inherited buffer; here len is that buffer's
	// fill length, not a read argument.
	int n = inf.getRemaining();
	if (n > 0) {
	    // Bytes already buffered by the inflater are read first
	    in = new SequenceInputStream(new ByteArrayInputStream(buf, len - n, n), this.in);
	}
	// getTotalOut is an int; the mask gives the unsigned size modulo 2^32 that the trailer stores.
	long val = 0xFFFFFFFFL & inf.getTotalOut(),
	    crc = this.crc.getValue(),
	    crcRead = readUInt(in),
	    valRead = readUInt(in);
        if (crcRead != crc)
            throw new IOException("GZIP trailer CRC error");
        if (valRead != val)
            throw new IOException("GZIP trailer length" +
                 " error " + val + "/" + valRead);
    }
    private long readUInt(InputStream in) throws IOException {
	// Little-endian: bytes 01 00 00 80 give 0x80000001, which stays positive as a long.
	long s = in.read();
	s |= ((long) in.read()) << 8;
	s |= ((long) in.read()) << 16;
	s |= ((long) in.read()) << 24;
	return s;
    }
}
