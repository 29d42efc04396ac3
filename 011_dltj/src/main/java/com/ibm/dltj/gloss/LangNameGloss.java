/*
 * Stores a name string whose characters are written as single bytes, after the gloss index, the
 * name length and rtData. read restores rtData and then rebuilds the name from exactly len bytes.
 */
package com.ibm.dltj.gloss;

import com.ibm.dltj.DLTException;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public class LangNameGloss
extends AbstractCharVectorGloss
{
// section tag="copyright" <caption/>

	static String copyright()
	{
	    return "\n\n(C) Copyright Example Corp. 2003, 2008.\n\n";
	}

// section tag="constructors"

	public LangNameGloss( String valArg, int rtData)
	{
		super(valArg);
		this.rtData = rtData;
	}

	public LangNameGloss() { }
	
	public LangNameGloss(String valArg)
	{
		super(valArg);
	}
	
// section tag="IO"

	public final void read(DataInputStream d, int len)
	throws IOException
	{
		value = new String();

		rtData = d.readInt();
		boolean stop = false;
		// All len bytes are consumed even after a zero byte, which keeps the stream aligned; bytes
		// after the first zero are dropped, so 'e','n',0,0 with len 4 yields "en".
		for( int i=0; i<len; ++i )
		{
			char c = (char) d.readByte();
			if( c == 0 )
				stop = true;
			else if( !stop )
				value = value + c;
		}
	}

	public void write(DataOutputStream d, GlossMapper w)
	throws IOException, DLTException
	{
		d.writeInt(w.getGlossIndex(this));
		d.writeInt(value.length());
		d.writeInt(rtData);

		// Only the low 8 bits of each char are written, so names round-trip only for single-byte
		// characters.
		for( int i=0; i<value.length(); ++i )
			d.writeByte((byte)value.charAt(i));
	}

// section tag="common functions"

	public final boolean equals( Object o )
	{
		return o instanceof LangNameGloss && super.equals(o);
	}

	public int compareTo( Object o )
	{
		return super.compareTo((LangNameGloss) o);
	}
	
	public final int hashCode()
	{
		return super.hashCode_();
	}

// section tag="gloss interface"

	public final int getType()
	{
		return 16;
	}

	public final String toString()
	{
		return new StringBuffer("Lang:'").append(value).append('\'').toString();
	}
}
