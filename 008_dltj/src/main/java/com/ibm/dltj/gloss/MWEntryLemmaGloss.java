/*
 * Binds a lemma group number to an element vector whose first slot is the lemma-producing map
 * gloss and whose optional second slot is an identifier gloss. Every lemma method delegates to
 * lemmaGloss, which caches element[0] cast to LemmaGenerator. After read, lemmaGloss stays null
 * until recalcPointers runs, so lemma calls must wait until then. Serialization writes the own
 * mapper index directly, then a sized-buffer body holding the map index, the group, the count of
 * the remaining elements and their indices. Equality uses element contents plus group, and
 * equalsIgnoreLemmaGroup drops the group.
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

public class MWEntryLemmaGloss extends MidGloss implements LemmaGenerator {
    static String copyright() {
        return "\n\n" + "(C) Copyright Sample Holdings 2003, 2013.\n\n";
    }

    /**
     * Set to -1 by the no-arg constructor until read supplies the stored value.
     */
    private int lemmaGroup;

    /**
     * The constructors cast element[0] to LemmaGenerator, so a map gloss that does not implement
     * it fails with ClassCastException at construction.
     */
    private LemmaGenerator lemmaGloss;

    public MWEntryLemmaGloss( Gloss mapGloss, Gloss identifierGloss, int lemmaGroup ) throws DLTException {
        // The element array has length 1 without an identifier gloss and length 2 with one.
        super( identifierGloss == null ? new Gloss[] { mapGloss } : new Gloss[] { mapGloss, identifierGloss } );
        this.lemmaGloss = (LemmaGenerator) mapGloss;
        this.lemmaGroup = lemmaGroup;
    }

    /**
     * Takes the given array without copying it. copyNewLemmaGroup and applyGlossProcessor use
     * this, so the new gloss shares its element slots with the source array.
     */
    private MWEntryLemmaGloss( Gloss[] element, int lemmaGroup ) {
        this.lemmaGroup = lemmaGroup;
        this.element = element;
        this.lemmaGloss = (LemmaGenerator) element[0];
    }

    public MWEntryLemmaGloss() {
        lemmaGroup = -1;
        lemmaGloss = null;
        element = null;
    }

    public int getLemmaGroup() {
        return lemmaGroup;
    }

    @Override
	public int getType() {
        return TYPE_MULTIWORD_ENTRY_LEMMA;
    }

    /* @see com.ibm.dltj.Gloss#read(java.io.DataInputStream, int) */
    @Override
	public void read( DataInputStream in, int size ) throws IOException {
    	// The body goes through a sized buffer; finalizeInput sits in finally so it runs even when
    	// a read throws.
    	// The own index, which write puts before the buffered body.
    	in.readInt();
    	DataInput inBuf = SizedIOBuffers.allocateInput(in);
    	try {
	        int mapGlossIndex = inBuf.readInt();
	        MapperGloss mapGloss = new MapperGloss( mapGlossIndex );
	
	        lemmaGroup = inBuf.readInt();
	        // resolved in recalcPointers
	        lemmaGloss = null;
	
	        // The stored count excludes the map gloss, hence the +1; for example, a stored 1 gives
	        // two slots, the map gloss and one identifier.
	        final int numG = inBuf.readInt() + 1;
	        element = new Gloss[numG];
	        element[0] = mapGloss;
	
	        for( int i = 1; i < numG; ++i ) {
	            element[i] = new MapperGloss( inBuf.readInt() );
	        }
    	} finally {
    		SizedIOBuffers.finalizeInput();
    	}
    }

    /* @see com.ibm.dltj.Gloss#write(java.io.DataOutputStream,
     * com.ibm.dltj.gloss.GlossMapper) */
    @Override
	public void write( DataOutputStream out, GlossMapper g ) throws IOException, DLTException {
    	
    	// Written straight to out, outside the buffered body, because read takes this int from the
    	// stream before it allocates its input buffer.
    	out.writeInt(g.getGlossIndex(this));
    	
    	DataOutput outBuf = SizedIOBuffers.allocateOutput();
    	try {
        outBuf.writeInt( g.getGlossIndex( element[0] ) );
        outBuf.writeInt( lemmaGroup );
        // Counts only the elements after element[0], which is the value read adds one back to.
        outBuf.writeInt( element.length - 1 );

        for( int i = 1; i < element.length; ++i ) {
            outBuf.writeInt( g.getGlossIndex( element[i] ) );
        }
    	} finally {
    		// Runs in finally, so the buffer opened by allocateOutput is always finalized against
    		// out, even if getGlossIndex or a write throws.
    		SizedIOBuffers.finalizeOutput(out);
    	}
    }

    /* @see
     * com.ibm.dltj.gloss.MapGloss#recalcPointers(com.ibm.dltj.Gloss
     * []) */
    @Override
	public void recalcPointers( Gloss[] g ) {
        super.recalcPointers( g );
        // This must follow the superclass call so that the cache reflects whatever element[0]
        // holds after it; until this runs after read, lemmaGloss is null.
        lemmaGloss = (LemmaGenerator) element[0];
    }

    /**
     * If lemmaGloss is still null, after the no-arg constructor or after read without
     * recalcPointers, this and the other delegating methods throw NullPointerException.
     */
    public void getLemma( CharacterIterator iterator, int soff, int length, StringBuilder result ) throws DLTException {
    	lemmaGloss.getLemma( iterator, soff, length, result );
    }

    public void appendLemma( CharacterIterator iterator, int soff, int length, StringBuilder result ) throws DLTException {
    	lemmaGloss.appendLemma( iterator, soff, length, result );
    }

    public void getLemma( CharacterIterator iterator, int soff, int length, StringBuffer result ) throws DLTException {
    	lemmaGloss.getLemma( iterator, soff, length, result );
    }

    public String getLemma( CharacterIterator iterator, int soff, int length ) throws DLTException {
        return lemmaGloss.getLemma( iterator, soff, length );
    }

    public int getMinSourceLength() {
        return lemmaGloss.getMinSourceLength();
    }

    /*
     * Combines the lemma group into the element hash.
     */
    @Override
	public int hashCode() {
        // Both the superclass hash and lemmaGroup feed the result, matching equals, which compares
        // both.
        return Utils.combineHash( super.hashCode(), lemmaGroup );
    }

    @Override
	public boolean equals( Object obj ) {
    	if( obj instanceof MWEntryLemmaGloss ) {
    		MWEntryLemmaGloss gr = (MWEntryLemmaGloss) obj;
    		return lemmaGroup == gr.lemmaGroup &&
    		super.equals( gr );
    	} else {
    		return false;
    	}
    }

    /**
     * For example, two glosses with the same elements and groups 1 and 2 are equal here but not
     * under equals, and their hash codes may differ.
     */
    public boolean equalsIgnoreLemmaGroup( Object other ) {
    	return other instanceof MWEntryLemmaGloss &&
        super.equals( (MWEntryLemmaGloss) other );
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.ibm.dltj.Gloss#toString()
     */
    @Override
	public String toString() {
        return "MWE("
                + super.toString()
                + " group " + lemmaGroup + ")";
    }

    public MWEntryLemmaGloss copyNewLemmaGroup( int lemmaGroup ) throws DLTException {
        // The copy shares this gloss's element array, so a change to a slot in one is seen by the
        // other.
        return new MWEntryLemmaGloss( element, lemmaGroup );
    }

    @Override
    public Gloss applyGlossProcessor(GlossProcessor processor) throws DLTException {
        final Gloss[] newElements = applyProcessorToElements(processor);

        final Gloss result;

        // A reference comparison: a new gloss with the same group is built only when the processor
        // returned a different array.
        if (newElements == element ) {
            result = this;
        } else {
            result = new MWEntryLemmaGloss(newElements, lemmaGroup);
        }

        return (Gloss) processor.process(result);
    }
}
