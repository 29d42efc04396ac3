/*
 * Wraps another gloss together with an int lemma group, and forwards every LemmaGenerator call to
 * the wrapped gloss. Serialization stores the wrapped gloss only as a mapper index. write puts
 * this gloss's index straight on the stream and sends the target index and group through a sized
 * buffer. read leaves a MapperGloss placeholder that recalcPointers later swaps for the real
 * gloss. Equality and hashing combine the wrapped gloss and the group.
 */
package com.ibm.dltj.gloss;

import com.ibm.dltj.DLTException;
import com.ibm.dltj.Gloss;
import com.ibm.dltj.GlossProcessor;
import com.ibm.dltj.util.SizedIOBuffers;
import com.ibm.dltj.util.Utils;

import java.io.DataInput;
import java.io.DataInputStream;
import java.io.DataOutput;
import java.io.DataOutputStream;
import java.io.IOException;
import java.text.CharacterIterator;

public class MWEntryLemmaGloss
extends Gloss
implements LemmaGenerator
{
// section tag="copyright" <caption/>

	static String copyright()
	{
	    return "\n\n(C) Copyright Example Corp. 2003, 2008.\n\n";
	}

// section tag="fields"

	private int lemma_group = -1;
	private Gloss lemma_gloss = null;

// section tag="constructors"

	public MWEntryLemmaGloss(Gloss lemma, int lemma_group)
	{
		this.lemma_gloss = lemma;
		this.lemma_group = lemma_group;
	}

	/**
	 * Leaves lemma_group at -1 and lemma_gloss null until read fills them.
	 */
	public MWEntryLemmaGloss()
	{
	}

	public int getLemmaGroup()
	{
		return lemma_group;
	}

// section tag="gloss interface"

	public int getType()
	{
		return 58;
	}
	
	public void read(DataInputStream glossBuffer, int bytesUsed)
	throws IOException
	{
		final DataInput d = SizedIOBuffers.allocateInput(glossBuffer);
		try
		{
			// Only the index is known here; the lemma methods need recalcPointers to have replaced
			// this placeholder first.
			this.lemma_gloss = new MapperGloss(d.readInt());
			this.lemma_group = d.readInt();
		}
		finally
		{
			// Runs in finally, so the sized input is finalized even when a read fails.
			SizedIOBuffers.finalizeInput();
		}
	}
	
	public void write(DataOutputStream glossDef, GlossMapper mapper)
	throws IOException, DLTException
	{
		glossDef.writeInt(mapper.getGlossIndex(this));
		final DataOutput d = SizedIOBuffers.allocateOutput();
		try
		{
			d.writeInt(mapper.getGlossIndex(lemma_gloss));
			d.writeInt(lemma_group);
		}
		finally
		{
			// glossDef is handed over only here, and the finally block runs this even if one of
			// the writes throws.
			SizedIOBuffers.finalizeOutput(glossDef);
		}
	}
	
	public void recalcPointers(Gloss[] mapList)
	{
		super.recalcPointers(mapList);
		// The cast relies on read having left a MapperGloss here; its map field indexes the array
		// of loaded glosses.
		lemma_gloss = mapList[((MapperGloss)lemma_gloss).map];
	}

// section tag="lemma api"

	/**
		@see LemmaGenerator#getLemma(CharacterIterator, int, int, StringBuffer)
	*/
	public void getLemma(CharacterIterator source, int start, int length, StringBuffer appendTo)
	throws DLTException
	{
		((LemmaGenerator)lemma_gloss).getLemma(source, start, length, appendTo);
	}
	
	/**
		@see LemmaGenerator#getLemma(CharacterIterator, int, int)
	*/
	public String getLemma(CharacterIterator source, int start, int length)
	throws DLTException
	{
		return ((LemmaGenerator)lemma_gloss).getLemma(source, start, length);
	}
	
	/**
		@see LemmaGenerator#getMinSourceLength()
	*/
	public int getMinSourceLength()
	{
		return ((LemmaGenerator)lemma_gloss).getMinSourceLength();
	}

// section tag="common functions"

	public int hashCode()
	{
		return Utils.combineHash(lemma_gloss.hashCode(), lemma_group);
	}

	public boolean equals(Object o)
	{
		if( o instanceof MWEntryLemmaGloss )
			return lemma_group == ((MWEntryLemmaGloss)o).lemma_group
			&& lemma_gloss.equals(((MWEntryLemmaGloss)o).lemma_gloss);
		else
			return false;
	}

	public String toString()
	{
		StringBuffer ret = new StringBuffer("MWE(");
		ret.append(lemma_gloss.toString());
		ret.append(", group ").append(lemma_group);
		ret.append(')');
		return ret.toString();
	}
	
// section tag="methods"

	/**
		Creates and returns a new MWEntryLemmaGloss with the same lemma gloss
		but a new Lemma Group.
	*/
	public MWEntryLemmaGloss copyNewLemmaGroup(int newLemmaGroup)
	throws DLTException
	{
		// The new gloss shares the same wrapped lemma gloss object; it is not copied.
		return new MWEntryLemmaGloss(lemma_gloss, newLemmaGroup);
	}
	

	public Gloss applyGlossProcessor(GlossProcessor proc) throws DLTException
	{
		// The wrapped gloss is processed before this one, and this instance is reused when that
		// leaves it unchanged.
		Gloss processedLemma = lemma_gloss.applyGlossProcessor(proc);
		Gloss thisGloss = null;
		if(processedLemma == lemma_gloss)
			thisGloss = this;
		else
			thisGloss = new MWEntryLemmaGloss(processedLemma, lemma_group);
		return (Gloss) proc.process(thisGloss);
	}

}
