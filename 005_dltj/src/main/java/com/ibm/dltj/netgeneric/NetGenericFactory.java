package com.ibm.dltj.netgeneric;

import com.ibm.dltj.DLTException;
import com.ibm.dltj.Messages;

import java.io.DataInput;
import java.io.DataInputStream;
import java.io.DataOutput;
import java.io.IOException;

/**
 * Creation / loading factory for various compact-net implementations.
 * 
 * @internal
 */
public class NetGenericFactory {
    
    public
    static
    final
    String
    COPYRIGHT =
            "\n\n(C) Copyright Example Corp. 2003, 2012.\n\n";
    
    /** Signature masking value:  bits used to determine name of a compact-net implementation. */
    static final int SIGNATURE_MASK  = 0x00ffffff;
    
    /** Compact-net signature value:  table-net compact-net implementation. */
    static final int SIGNATURE_BITS_TABLE  = 0x1a000000;
    
    /** Compact-net signature value:  staged compact-net implementation. */
    static final int SIGNATURE_BITS_STAGED = 0x87000000;
    
    /** Compact-net signature value:  "default" implementation. */
    static final int SIGNATURE_BITS_IMPL   = 0x1a000000;
    
    /** Signature to select the "current" default compact-net option. */
    public static final int SIGNATURE_DEFAULT = 0x1ab4e031;

    /** Signature to select the "current" default staged compact-net option. */
    public static final int SIGNATURE_STAGED = (SIGNATURE_DEFAULT & SIGNATURE_MASK) | SIGNATURE_BITS_STAGED;
    
    /**
     * Converts a compact-net signature to the corresponding table signature.
     * 
     * @param sig   The implementation signature to convert.
     * @return    The table signature for <code>sig</code>.
     */
    static
    int toTableSignature( int sig ) {
        // Keeps the low 24 bits and sets the top byte to the table byte; adding equals OR-ing
        // because the masked top byte is zero. Example: 0x87b4e031 becomes 0x1ab4e031, which is
        // SIGNATURE_DEFAULT.
        return (sig & SIGNATURE_MASK) + SIGNATURE_BITS_TABLE;
    }

    /**
     * Creates a compact-net instance.
     * 
     * This code just needs to select the class to use.  Once it has done
     * so, it delegates the construction to the specific class.
     * 
     * @param signature   The requested compact-net signature type.
     * @param size        The requested size of the compact-net.
     * @param initializer Desired compact-net "initialization" strategy.
     * @return    The compact-net.
     * @throws DLTException if the signature is not recognized.
     */
    public
    static
    NetGenericFullAccess create( int signature, int size, Initializer initializer )
            throws DLTException {
        
        // Only the top byte picks the class. 0x1a gives NetGenericImpl, 0x87 gives
        // NetGenericStaged, and the low 24 bits are ignored here.
        switch( signature & ~SIGNATURE_MASK ) {
        case SIGNATURE_BITS_TABLE:
            return new NetGenericImpl( size, initializer );
        case SIGNATURE_BITS_STAGED:
            return new NetGenericStaged( size, initializer );
        default:
            throw new DLTException( Messages.getString("error.dict.format") );
        }
    }

    /**
     * Loads a compact-net instance from a dictionary.
     * 
     * This code just needs to determine the class to use.  Once
     * that has been selected, it delegates to that class to load
     * the corresponding compact-net.
     * 
     * @param dis    Input stream from which to obtain the explicit compact-net information.
     * @param sig    The signature found in the input stream.
     * @param nodes  The compact-net to be loaded.
     * @throws DLTException  on invalid dictionary data.
     * @throws IOException   on various I/O errors.
     */
    public
    static
    void load( DataInput dis, int sig, NetGeneric nodes )
            throws DLTException, IOException {
        
        /* 1.  Read the size and the tail-link count. */
        
        final int size       = dis.readInt();
        int link_count = dis.readInt();
        

        // With a zero or negative count, maxLink stays -1 and the skip loop runs no times. Only
        // the first tail link is kept, as maxLink.
        int maxLink = -1;
        if (link_count > 0) {
            maxLink = dis.readInt();
            link_count --;
        }

        /* 2.  Skip over any remaining tail links. */
        for( int i = link_count; i-- > 0; ) {
            // These values are discarded so that readNet starts at the transitions.
            dis.readInt();
        }

        /* 3.  Now read the trie node transitions. */

        nodes.readNet( dis, sig, size, maxLink );
    }

    /**
     * Loads a compact-net instance from a dictionary.
     * @param dis    Input stream from which to obtain the explicit compact-net information.
     * @param nodes  The compact-net to be loaded.
     * @throws DLTException  on invalid dictionary data.
     * @throws IOException   on various I/O errors.
     */
    public
    static
    void load( DataInput dis, NetGeneric nodes )
        throws DLTException, IOException {
        load( dis, dis.readInt(), nodes );
    }


    /**
     * Loads a compact-net instance from a dictionary.
     * 
     * This code just does the typical "middle-man" work of
     * loading a compact-net, first by creating it, then by
     * delegating its loading to the actual class.
     * 
     * @param dis  Input stream from which to obtain the explicit compact-net information.
     * @param size The requested size of the compact-net.
     * @param keys The maximum index to set on the compact-net.
     * @param initializer The initialization style to use on the compact-net. Typically,
     *                    this comes from the calling dictionary class.
     * @return The loaded trie.
     * @throws DLTException  on invalid dictionary data.
     * @throws IOException   on various I/O errors.
     */
    public
    static
    NetGeneric load( DataInput dis, int size, int keys, Initializer initializer )
           throws DLTException, IOException {

        // The signature has to be read before create, because its top byte chooses the class. An
        // unknown top byte throws after only these 4 bytes.
        final int sig = dis.readInt();

        NetGeneric nodes = create( sig, size, initializer );
        nodes.setMaxIndex( keys );
        load( dis, sig, nodes );

        return nodes;    
    }

    /**
     * Saves a compact-net instance into a dictionary.
     * 
     * @param dos  Output stream destination of the explicit compact-net information.
     * @param nodes  The compact-net to be saved.
     * @return The number of bytes written.
     * @throws IOException   on various I/O errors.
     */
    public
    static
    long save( final DataOutput dos, final NetGeneric nodes )
            throws IOException, DLTException {
        
        // The header written below is the signature, the size, a tail-link count of 1 and that one
        // link. load reads this back, with the biggest value becoming maxLink.
        long nRemaining = 4*4;

        /* 1.  write the signature. */
        dos.writeInt( nodes.getSignature() );
        
        
        /* 2.  write the size. */

        dos.writeInt( nodes.getSize() );

        /* One tail-link value follows. */
        dos.writeInt( 1 );

        /* Store the biggest value as the tail-link value. */
        dos.writeInt( nodes.getBiggestValue() );

        nRemaining += nodes.writeNet( dos );
        return((int) nRemaining);
    }


    /**
     * Test whether some signature describes a compact, i.e. "simple" compact-net etc.
     * 
     * @param signature   The signature to investigate.
     * @return <tt>true</tt> when it refers to a compact representation.
     * @internal
     */
    static
    public
    boolean isNetCompact( int signature) {
        // Only null versus non-null matters here, so zero sizes are passed.
        return( null != TransitionTable.CreateTable( toTableSignature( signature ), 0, 0 ));
    }


    /**
     * Test whether a compact-net signature describes a staged implementation.
     * 
     * @param signature   The signature to investigate.
     * @return    <code>true</code> iff the signature refers to a "staged" compact-net.
     * @internal
     */
    static
    public
    boolean isStaged( int signature ) {
        // SIGNATURE_BITS_IMPL equals SIGNATURE_BITS_TABLE, so this asks whether all bits of
        // 0x1a000000 are set. A table signature such as 0x1ab4e031 gives false; a staged one such
        // as 0x87b4e031 masks to 0x02000000 and gives true.
        return( (signature & SIGNATURE_BITS_TABLE) != SIGNATURE_BITS_IMPL );
    }


    /**
     * Determine the compact-net signature of a serialized FST from a Java stream.
     * 
     * @param dis    The Input stream referencing the FST.
     * @return The signature, or <code>-1</code> if the FST is not dictionary compatible. 
     * @throws IOException   on any I/O failure.
     * @internal
     */
    static
    public
    int getFSTSignature( DataInputStream dis ) throws IOException {
        
        // The mark covers the four ints read below, which are exactly 16 bytes, so reset stays
        // valid.
        dis.mark( 16 );
        // On a mismatch the stream is reset before -1 is returned, so nothing is consumed. A
        // stream shorter than 16 bytes throws EOFException from readInt and leaves without a
        // reset.
        if( dis.readInt() != 0xBabeBeef ) {
            dis.reset();        
            return(-1);
        }
    
        /* Skip over two header fields. */
        dis.readInt();
        dis.readInt();

        final int signature = dis.readInt();
    
        dis.reset();
        return(signature);
    }
    
    
}
