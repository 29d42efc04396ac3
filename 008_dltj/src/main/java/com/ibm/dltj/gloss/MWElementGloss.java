/*
 * Holds an ordered vector of multiword-unit glosses together with two boolean properties, trigger
 * and needs-left-context, packed as bits of one int. The constructors set those bits. addMWU and
 * removeLast grow or shrink the element array by copying it. write emits this gloss's mapper
 * index, the element count, flags, rtData and then each element's mapper index. read consumes that
 * same sequence and fills the elements with MapperGloss placeholders holding the stored indices.
 * Equality and hashing are by object identity.
 */
package com.ibm.dltj.gloss;

import com.ibm.dltj.DLTException;
import com.ibm.dltj.Gloss;
import com.ibm.dltj.GlossProcessor;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/** Multiword element gloss: a vector of MWU glosses with a trigger flag
 * and a left-context flag.
 */

public class MWElementGloss extends AbstractGlossVectorGloss {
    static String copyright() {
        return "\n\n" + "(C) Copyright Sample Holdings 2003, 2013.\n\n";
    }

    /**
     * Only bits 31 and 30 are set by this class; read restores the whole int exactly as it was
     * written.
     */
    private int flags;

    public MWElementGloss() {
        super();
    }

    public MWElementGloss( boolean trigger, boolean needLeftContext ) {
        if( trigger ) flags |= TRIGGER_FLAG;
        if( needLeftContext ) flags |= LEFT_CONTEXT_FLAG;
    }

    public MWElementGloss( boolean trigger, boolean needLeftContext, MWUGloss[] elements ) throws DLTException {
        super( elements );
        if( trigger ) flags |= TRIGGER_FLAG;
        if( needLeftContext ) flags |= LEFT_CONTEXT_FLAG;
    }

    public int getFlags() {
        return flags;
    }

    @Override
	public int getType() {
        return TYPE_MWELEMENT;
    }

    /* @see com.ibm.dltj.Gloss#read(java.io.DataInputStream, int) */
    @Override
	public void read( DataInputStream in, int size ) throws IOException, DLTException {
        // As write lays it out: own index, element count, flags, rtData, the element indices.
        in.readInt();
        // The count must be read before flags and rtData, because write puts it there; reading out
        // of order would shift every later field.
        element = new Gloss[in.readInt()];
        flags = in.readInt();
        rtData = in.readInt();
        for( int i = 0; i < element.length; ++i )
            element[i] = new MapperGloss( in.readInt() );
    }

    /* @see com.ibm.dltj.Gloss#write(java.io.DataOutputStream,
     * com.ibm.dltj.gloss.GlossMapper) */
    @Override
	public void write( DataOutputStream out, GlossMapper g ) throws IOException, DLTException {
        out.writeInt( g.getGlossIndex( this ) );
        out.writeInt( element.length );
        out.writeInt( flags );
        out.writeInt( rtData );

        for( int i = 0; i < element.length; ++i )
            out.writeInt( g.getGlossIndex( element[i] ) );
    }

    /**
     * Bit 31 is the sign bit, so a trigger gloss has negative flags; that is why isTrigger tests
     * for non-zero rather than for a positive value.
     */
    public final static int TRIGGER_FLAG = 1 << 31;

    public final static int LEFT_CONTEXT_FLAG = 1 << 30;

    public boolean isTrigger() {
        return 0 != ( flags & TRIGGER_FLAG );
    }

    public boolean needsLeftContext() {
        return 0 != ( flags & LEFT_CONTEXT_FLAG );
    }

    public void addMWU( MWUGloss mwu ) {
        Gloss[] e = new Gloss[element.length + 1];
        System.arraycopy( element, 0, e, 0, element.length );
        e[element.length] = mwu;
        element = e;
    }

    /**
     * With an empty vector the new array size is -1, so this throws NegativeArraySizeException.
     */
    public void removeLast() {
        Gloss[] e = new Gloss[element.length - 1];
        System.arraycopy( element, 0, e, 0, element.length - 1 );
        element = e;
    }

    @Override
	public int hashCode() {
        // Identity hash matches the identity equals below, so two elements with identical contents
        // stay distinct keys in hash-based collections.
        return System.identityHashCode( this );
    }

    @Override
	public boolean equals( Object other ) {
        return other == this;
    }

    @Override
	public String toString() {
        return "MWElement(" + "t=" + Boolean.toString( isTrigger() ) + "," + "l="
                + Boolean.toString( needsLeftContext() ) + ")";
    }

    @Override
    public Gloss applyGlossProcessor(GlossProcessor processor) throws DLTException {
        final Gloss[] newElements = applyProcessorToElements(processor);

        final Gloss result;

        // A reference comparison: only when the returned array is the very same object is this
        // instance handed on unchanged; otherwise a new gloss is built with the same two flag
        // bits.
        if (newElements == element ) {
            result = this;
        } else {
            result = new MWElementGloss(isTrigger(), needsLeftContext(), (MWUGloss[]) newElements);
        }

        return (Gloss) processor.process(result);
    }
}
