/*
 * Holds two integer codes, jkom and jpos, plus an extra int that packs a phrase-start value into
 * its top byte and a dividable flag at bit 16. Constructors pack the flags and the getters unpack
 * them with the masks. equals, hashCode and toString all work from these three ints. write emits
 * the mapper's index for this gloss and then the three ints; read takes back those three ints in
 * the same order.
 */
package com.ibm.dltj.gloss;

import com.ibm.dltj.DLTException;
import com.ibm.dltj.Gloss;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public class JaMorphGloss
extends Gloss
{
// section tag="copyright" <caption/>

	static String copyright()
	{
	    return "\n\n(C) Copyright Example Corp. 2003, 2008.\n\n";
	}

// section tag="fields"

	private int jkom;
	private int jpos;
	private int extra;
	
	private static final int OFF_DIVIDABLE = 16;
	private static final int OFF_PHSTART = 24;
	private static final int MASK_DIVIDABLE = 1 << OFF_DIVIDABLE;
	private static final int MASK_PHSTART = 0xFF000000;
	
// section tag="constructors"

	public JaMorphGloss()
	{
	}
	
	/**
	 * Only a phstart of exactly 1 sets the flag; any other value, such as 2, leaves it clear, and
	 * dividable is always false here.
	 */
	public JaMorphGloss(int jkom, int jpos, int phstart)
	{
		this(jkom, jpos, (phstart == 1), false);
	}
	
	public JaMorphGloss(int jkom, int jpos, boolean phstart, boolean dividable)
	{
		this.jkom = jkom;
		this.jpos = jpos;
		// With phstart and dividable both true, extra is 0x01010000, so getPhraseStart and
		// getDividable each return 1.
		this.extra =
			(dividable? 1: 0) << OFF_DIVIDABLE | 
			(phstart? 1: 0) << OFF_PHSTART;
	}
	
// section tag="IO"
	
	public final void read(DataInputStream d, int len)
	throws IOException, DLTException
	{
		jkom = d.readInt();
		jpos = d.readInt();
		extra = d.readInt();
	}
	
	public final void write(DataOutputStream d, com.ibm.dltj.gloss.GlossMapper w)
	throws IOException, DLTException
	{
		d.writeInt(w.getGlossIndex(this));
		d.writeInt(jkom);
		d.writeInt(jpos);
		d.writeInt(extra);
	}

// section tag="common functions"

	public String toString()
	{
	  StringBuffer ret = new StringBuffer("JaMorph(");
	  ret.append(jkom).append(':').append(jpos).append(':').append(getPhraseStart());
	  ret.append(':').append(getDividable());
	  ret.append(')');
	  
	  if( ret.capacity() > ret.length() )
	  {
	        // Copy so the result keeps no unused buffer capacity.
	        return new String(ret.toString());
	  }
	  else
	  {
	        return ret.toString();
	  }
	}
	
	public final boolean equals(Object o)
	{
		if( !(o instanceof JaMorphGloss) )
			return false;
		JaMorphGloss x = (JaMorphGloss)o;
		return x.jkom == jkom && x.jpos == jpos && x.extra == extra;
	}
	
	public final int hashCode()
	{
		// Only the two flag fields of extra feed the hash, and equals compares all of extra, so
		// equal glosses still hash alike.
		return jkom ^ jpos ^ (extra & MASK_PHSTART) ^ (extra & MASK_DIVIDABLE);
	}

// section tag="gloss interface"

	/**
		@see com.ibm.dltj.Gloss#getType()
	*/
	public final int getType()
	{
		return TYPE_JAMORPH;
	}
	
	public final int getJKOM()
	{
		return jkom;
	}
	
	public final int getJPOS()
	{
		return jpos;
	}
	
	public final int getPhraseStart()
	{
		// The unsigned shift keeps the result in 0..255 even when the top bit of extra is set.
		return (extra & MASK_PHSTART) >>> OFF_PHSTART;
	}
	
	public final int getDividable()
	{
		return (extra & MASK_DIVIDABLE) >>> OFF_DIVIDABLE;
	}
}
