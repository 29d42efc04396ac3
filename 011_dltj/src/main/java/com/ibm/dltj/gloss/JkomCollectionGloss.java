/*
 * Pairs one int of flags, exposed as the JKOM value, with the element-gloss vector and rtData kept
 * by the parent class. write emits this gloss's index, the element count, the flags, rtData and
 * then each element's index from the mapper. read takes the flags and then passes the rest of the
 * stream to the parent's read_. applyGlossProcessor builds a new collection only when its elements
 * change.
 */
package com.ibm.dltj.gloss;

import com.ibm.dltj.DLTException;
import com.ibm.dltj.Gloss;
import com.ibm.dltj.GlossProcessor;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
	Gloss for JKOM collections.
	Implemented as all-encompassing flags, plus a vector of element glosses.
*/
public class JkomCollectionGloss
extends AbstractGlossVectorGloss
{
// section tag="copyright" <caption/>

	static String copyright()
	{
	    return "\n\n(C) Copyright Example Corp. 2003, 2008.\n\n";
	}

// section tag="constructors"

	public JkomCollectionGloss()
	{
	}

	public JkomCollectionGloss(int allflags, Gloss[] elements, int rtData) throws DLTException
	{
		super(elements);
		this.allflags = allflags;
		this.rtData = rtData;
	}
	

// section tag="IO"

	public final void read(DataInputStream d, int len)
	throws IOException, DLTException
	{
		allflags = d.readInt();
		super.read_(d, len);
	}
	
	public void write(DataOutputStream d, GlossMapper w)
	throws IOException, DLTException
	{
		d.writeInt(w.getGlossIndex(this));
		d.writeInt(element.length);
		d.writeInt(allflags);
		d.writeInt(rtData);
		for( int i=0; i<element.length; ++i )
			d.writeInt(w.getGlossIndex(element[i]));
	}

// section tag="common functions"

	public final boolean equals(Object obj)
	{
		if( !(obj instanceof JkomCollectionGloss) )
			return false;
		// The flags are compared here and the element vector by the parent.
		return allflags == ((JkomCollectionGloss)obj).allflags
			&& super.equals(obj);
	}
	
	public final int hashCode()
	{
		// The flags are not hashed; only the parent's element-based hash is used.
		return super.hashCode_();
	}

// section tag="gloss interface"

	public final int getType()
	{
		return TYPE_JKOMCOL;
	}

	public final String toString()
	{
		return new StringBuffer("JkomCollection(").append(getJKOM()).append(')').toString();
	}
	
	public int getJKOM()
	{
		return allflags;
	}

	public Gloss applyGlossProcessor(GlossProcessor proc) throws DLTException
	{
		Gloss[] newGlossArray = this.applyProcessorToElements(proc);
		Gloss newGloss;
		// An identical array reference means no element changed, so this instance is reused
		// instead of building a copy; either way the processor then sees the resulting collection
		// itself.
		if(newGlossArray == element)
			newGloss = this;
		else
			newGloss = new JkomCollectionGloss(getJKOM(), newGlossArray, rtData);
		return (Gloss) proc.process(newGloss);
	}
// section tag="data"

	private int allflags;
}
