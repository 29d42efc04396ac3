package com.ibm.dltj.gloss;

import com.ibm.dltj.DLTException;
import com.ibm.dltj.Gloss;
import com.ibm.dltj.GlossProcessor;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public class MWElementGloss
extends AbstractGlossVectorGloss
{
// section tag="copyright" <caption/>

	static String copyright()
	{
	    return "\n\n(C) Copyright Example Corp. 2003, 2008.\n\n";
	}

// section tag="fields"

	/**
		A set of flags regarding this element.
	*/
	private int flags;
		
	/**
		A flag set to true if this element is a trigger for MWUs.
	*/
	public final static int TRIGGER_FLAG         = 0x80000000;

	/**
		A flag set to true if any MWU using this element needs left context.
	*/
	public final static int LEFT_CONTEXT_FLAG    = 0x40000000;

// section tag="constructors"

	/** Creates an empty gloss. */
	public MWElementGloss() {}
	
	/**
		Create a new, element gloss.

		@param	trigger		trigger flag
	 *	@param	leftContext	left context flag
	 */
	public MWElementGloss(boolean trigger, boolean leftContext)
	{
	    // flags starts at 0, so only the requested bits end up set.
	    if (trigger) this.flags |= TRIGGER_FLAG;
	    if (leftContext) this.flags |= LEFT_CONTEXT_FLAG;
	}
	
	
	/**
		Create a new, Element gloss.
		
		@param	trigger		trigger flag
		@param	leftContext	left context flag
	 * 	@param	mwuGlossList list of mwu glosses
	 */
	public MWElementGloss(boolean trigger, boolean leftContext, MWUGloss[] mwuGlossList)
	throws DLTException
	{
		super(mwuGlossList);
	
	    if (trigger) this.flags |= TRIGGER_FLAG;
	    if (leftContext) this.flags |= LEFT_CONTEXT_FLAG;
	}

// section tag="IO"

	public int getFlags()
	{
		return flags;
	}
	
	public int getType()
	{
		return TYPE_MWELEMENT;
	}

	public void read(DataInputStream d, int len)
	throws IOException, DLTException
	{
	    // As write lays it out: index, count, flags, rtData, then element indices.
	    d.readInt();
	    element = new Gloss[d.readInt()];
	    this.flags = d.readInt();
	    rtData = d.readInt();
		for( int i=0; i<element.length; ++i )
			element[i] = new MapperGloss(d.readInt());
	}

	public void write(DataOutputStream d, GlossMapper w)
	throws IOException, DLTException
	{
		d.writeInt(w.getGlossIndex(this));
		d.writeInt(element.length);
		d.writeInt(flags);
		d.writeInt(rtData);
		for( int i=0; i<element.length; ++i )
			d.writeInt(w.getGlossIndex(element[i]));
	}

// section tag="trigger and context flags"

	/**
		Is this element a trigger?
	*/
	public boolean isTrigger()
	{
		return 0 != (flags & TRIGGER_FLAG);
	}

	/**
		Does any MWU using this element need left context?
	*/
	public boolean needsLeftContext()
	{
		return 0 != (flags & LEFT_CONTEXT_FLAG);
	}

// section tag="add mwu"

	public void addMWU(MWUGloss mwu)
	{
		// Grows by one each call, so every add copies the whole array.
		Gloss[] array = new Gloss[element.length+1];
		System.arraycopy(element, 0, array, 0, element.length);
		array[element.length] = mwu;
		element = array;
	}

	public void removeLast()
	{
		// Throws NegativeArraySizeException when the element array is empty.
		Gloss[] array = new Gloss[element.length-1];
		System.arraycopy(element, 0, array, 0, element.length-1);
		element = array;
	}
	
// section tag="common functions"

	public int hashCode()
	{
		// Identity hash and equality: two elements with the same flags and MWUs stay distinct.
		return System.identityHashCode(this);
	}

	public boolean equals(Object obj)
	{
		return obj == this;
	}

	public String toString()
	{
		StringBuffer ret = new StringBuffer("MWElement(");
		ret.append("t=").append(new Boolean(isTrigger()).toString());
		ret.append(",l=").append(new Boolean(needsLeftContext()).toString());
		ret.append(")");
		return ret.toString();
	}

	public Gloss applyGlossProcessor(GlossProcessor proc) throws DLTException
	{
		Gloss[] newGlossArray = this.applyProcessorToElements(proc);
		Gloss newGloss;
		// Reuses this instance when the processor changed no element.
		if(newGlossArray == element)
			newGloss = this;
		else
			newGloss = new MWElementGloss(this.isTrigger(), this.needsLeftContext(), (MWUGloss[])newGlossArray);
		return (Gloss) proc.process(newGloss);
	}
	
}
