/*
 * Holds a vector of multiword element glosses plus an optional definition gloss. The superclass
 * read_ and write_ handle the vector part, and this class appends the definition's mapper index,
 * or -1 when there is none. read stores a MapperGloss placeholder for the definition, and
 * recalcPointers swaps it for the real gloss from the table passed in. write rejects an empty
 * vector. Equality is by identity. applyGlossProcessor processes both the elements and the
 * definition and rebuilds only when either one changed.
 */
package com.ibm.dltj.gloss;

import com.ibm.dltj.DLTException;
import com.ibm.dltj.Gloss;
import com.ibm.dltj.GlossProcessor;
import com.ibm.dltj.Messages;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Arrays;

public class MWUGloss extends AbstractGlossVectorGloss {
    static String copyright() {
        return "\n\n" + "(C) Copyright Sample Holdings 2003, 2013.\n\n";
    }

    /**
     * A null value means no definition; write stores it as -1.
     */
    private Gloss definitionGloss;

    public MWUGloss() {
        super();
    }

    public MWUGloss( Gloss dg ) {
        definitionGloss = dg;
    }

    public MWUGloss( Gloss definition, MWElementGloss[] element ) throws DLTException {
        super( element );
        definitionGloss = definition;
    }

    public Gloss getDefinitionGloss() {
        return definitionGloss;
    }

    @Override
	public int getType() {
        return TYPE_MWUNIT;
    }

    /* @see com.ibm.dltj.Gloss#read(java.io.DataInputStream, int) */
    @Override
	public void read( DataInputStream in, int size ) throws IOException, DLTException {
        super.read_( in, size );
        final int g = in.readInt();
        // A negative index leaves the field as it was, which is null after the no-arg constructor.
        if( g >= 0 ) definitionGloss = new MapperGloss( g );
    }

    /* @see com.ibm.dltj.Gloss#write(java.io.DataOutputStream,
     * com.ibm.dltj.gloss.GlossMapper) */
    @Override
	public void write( DataOutputStream out, GlossMapper g ) throws IOException, DLTException {
        // The empty case is rejected before anything is written, so no partial record reaches the
        // stream.
        if( element.length == 0 ) throw new DLTException(
                                                          Messages
                                                                  .getString( "error.length" ) ); //$NON-NLS-1$
        super.write_( out, g );
        final int mg = definitionGloss != null ? g.getGlossIndex( definitionGloss ) : -1;
        out.writeInt( mg );
    }

    @Override
	public void recalcPointers( Gloss[] glosses ) {
        super.recalcPointers( glosses );
        if( definitionGloss instanceof MapperGloss ) {
            // The value in map is the index written by write; for example, a stored 5 resolves to
            // glosses[5].
            final int i = ( (MapperGloss) definitionGloss ).map;
            definitionGloss = glosses[i];
        }
    }

    /**
     * Each addition copies the whole array, so adding n elements one at a time costs on the order
     * of n squared copies.
     */
    public void addMWE( MWElementGloss mwe ) {
        final Gloss[] e = new Gloss[element.length + 1];
        System.arraycopy( element, 0, e, 0, element.length );
        e[element.length] = mwe;
        element = e;
    }

    @Override
	public int hashCode() {
        return System.identityHashCode( this );
    }

    @Override
	public boolean equals( Object o ) {
        return this == o;
    }

    @Override
	public String toString() {
        return "MWUnit"; //$NON-NLS-1$
    }

    @Override
    public Gloss applyGlossProcessor(GlossProcessor processor) throws DLTException {
        final Gloss[] newElements = applyProcessorToElements(processor);
        // A null definition stays null, which counts as unchanged in the comparison below.
        final Gloss      newDef = definitionGloss != null ? definitionGloss.applyGlossProcessor(processor) : null;

        final Gloss result;

        // Both tests compare references, so only a processor that returns new objects triggers a
        // rebuild.
        if ((newElements == element) && (newDef == definitionGloss))  {
            result = this;
        } else {
            // Arrays.copyOf into MWElementGloss[] throws ArrayStoreException if any processed
            // element is not an MWElementGloss.
            result = new MWUGloss(newDef, Arrays.copyOf(newElements, newElements.length, MWElementGloss[].class));
        }

        return (Gloss) processor.process(result);
    }
}
