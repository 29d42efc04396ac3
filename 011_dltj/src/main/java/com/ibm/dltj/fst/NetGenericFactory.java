package com.ibm.dltj.fst;

import com.ibm.dltj.DLTException;
import com.ibm.dltj.DictionaryInfo;
import com.ibm.dltj.GlossProcessor;
import com.ibm.dltj.Messages;

import java.io.DataInput;
import java.io.DataInputStream;
import java.io.DataOutput;
import java.io.IOException;

/** Create and manipulate net structures of the generic variety, according to their signature. */
public class NetGenericFactory
{
    /** Our copyright marker. */
    public static final String COPYRIGHT =
        "\n\n(C) Copyright Acme Lexica 2003, 2008.\n\n";

// Vital information for signature match bits. 
    
    /** The mask for the bits of a signature that are not implementation match bits. */
    static final int SIGNATURE_MASK = 0x00FFFFFF;

    /** The match bits for plain net implementations. */
    static final int SIGNATURE_BITS_IMPL = 0x1A000000;
 
    /** The match bits for staged net implementations. */
	static final int SIGNATURE_BITS_STAGED = 0x87000000;
    
	
	
// Information on table nets
	
	/** The match bits for a table net signature. */
	static final int SIGNATURE_BITS_TABLE = 0x1A000000;

	/** The signature for a staged FSA. */
	public static final int SIGNATURE_STAGED = 0x87B4E031;

	/** The signature of a lemmatized MWU net. */
    public static final int SIGNATURE_LEMMATIZED_MWU = 0x30771D0F;

    /** The signature of a plain MWU net. */
    public static final int SIGNATURE_MWU = 0x30771D1C;
	
    
	/** Return the signature as a table net signature. */
	static int toTableSignature(int signature) {
		// Keeps the low 24 bits and replaces the top byte with the table bits. For example,
		// SIGNATURE_STAGED 0x87B4E031 becomes 0x1AB4E031. Because SIGNATURE_BITS_TABLE equals
		// SIGNATURE_BITS_IMPL, create() would map a table signature to NetGenericImpl.
		return (signature & 0x00FFFFFF) | SIGNATURE_BITS_TABLE;
	}
    
	/** Create a convenient implementation instance to handle a generic net. 
	 *  @param signature    The signature from a dictionary descriptor, used to
	 *                      distinguish the various implementations 
	 *                      that might be used to interpret the dictionary.
	 *  @param ovec_offset  Passed on to the constructor of the implementation. 
	 *  @return  If we recognize the signature, the appropriate implementation 
	 *           instance is returned, otherwise an exception is thrown. 
	 */
	public static NetGeneric create(int signature, int ovec_offset, NetGeneric.IntegerValueManipulator ivmanip, NetGenericInitializer initializer) 
	throws DLTException {
	    // Only the top byte selects the implementation; the low 24 bits are ignored here. For
	    // example, 0x87B4E031 masks to 0x87000000, which selects NetGenericStaged. Any other top
	    // byte falls through to the exception.
	    switch (signature & ~SIGNATURE_MASK) {
		case SIGNATURE_BITS_IMPL:
			return new NetGenericImpl(ovec_offset, ivmanip, initializer);
		case SIGNATURE_BITS_STAGED:
			return new NetGenericStaged(ovec_offset, ivmanip, initializer);
	    }
	    // Unlike createMWU, an unknown signature is an error here rather than a null result.
	    throw new DLTException(Messages.getString("error.dict.format")); //$NON-NLS-1$
	}	
	
	/** Return the appropriate convenience wrapper instance for processing the 
	 *  parameter signature value as an MWU net.  If the parameter is not a 
	 *  known compatible value, return a null reference. 
	 */
	public static MWUDictionary createMWU(int signature, GlossCollectionHandler glosses_ever, CharacterMap charmap, GlossProcessor proc) {
	    // Signatures must match exactly here, not just by their top byte. An unknown value returns
	    // null, so callers must check the result.
	    switch (signature) {
	    case SIGNATURE_MWU:
		// A zero signature is treated as the plain MWU form.
		case 0:
	    	// equivalent implementations
		    return new MWUDictionaryImpl(glosses_ever, charmap, proc); 
		case SIGNATURE_LEMMATIZED_MWU:
		    return new MWUDictionaryLemmatized(glosses_ever, charmap, proc); 
	    }
	    return null;
	}
	
	/**
	 * Unlike createMWU, a zero signature does not count as an MWU signature here.
	 */
	public static boolean isMWUSignature(int signature) {
	    switch (signature) {
	    case SIGNATURE_LEMMATIZED_MWU:
	    case SIGNATURE_MWU:
	        return true;
	    }
	    return false;
	}

	
    
	/** Load a generic net into the passed instance, which has just been 
	 *  created.  The signature has already been read off the stream and is
	 *  passed in; the node count and the array entries follow in the stream. 
     */
    public static void load(DataInput dis, int ois, NetGeneric fsa) throws DLTException, IOException {
        // read the node count, then skip the array entries
        int sig = dis.readInt();
        // The array entries are read and discarded. save() always writes a count of zero, so nets
        // it produced have nothing to skip. A negative count skips nothing.
        int numa = dis.readInt();
        while (numa-- > 0)
            dis.readInt();
        fsa.readNet(dis, ois, sig);
    }
     
    /** Load a generic net into the passed instance, which has just been 
     *  created.  The signature, node count and array entries are read off
     *  the stream. 
     */
    public static void load(DataInput dis, NetGeneric fsa) throws DLTException, IOException {
        load(dis, dis.readInt(), fsa);
    }
    
	/** Load a generic net, returning an appropriate implementation instance for
	 *  managing the data structure.  
	 * @param ovec_offset  Passed on to the constructor of the implementation. 
	 * @param initializer  Passed on to the constructor of the implementation. 
	 */
    public static NetGeneric load(DataInput dis, int ovec_offset, int maxindex, NetGeneric.IntegerValueManipulator ivmanip, NetGenericInitializer initializer) 
    throws DLTException, IOException 
    {
		int sig = dis.readInt();
		NetGeneric nfsa = create(sig, ovec_offset, ivmanip, initializer);
        nfsa.setMaxIndex(maxindex);
        // The signature has already been consumed from the stream, so it is passed along instead
        // of being read again.
        load(dis, sig, nfsa);
		return nfsa;
    }    

   	/** Save a generic net to a stream.  The return value is potentially useful
	 *  for updating position pointers. 
     */
    public static long save(DataOutput os, NetGeneric nfsa) throws IOException, DLTException {
		os.writeInt(nfsa.getSignature()); 
		os.writeInt(nfsa.getSize()); 
		os.writeInt(0);               // no arrays
		// The three header ints take 4 bytes each, so 12 bytes come before the net body. The
		// result is 12 plus the byte count that writeNet reports.
		int ns = 3 * 4;
		ns += nfsa.writeNet(os);
		return ns;
	}
	

	
	
	/** Determine if the argument signature is for a compact net implementation.
	 *  False is returned on any match failure. 
	 */
	public static boolean isNetCompact(int signature) {
		// The top byte is replaced first, so only the low 24 bits of the argument decide the
		// outcome.
		return NetCompact_Table.CreateTable(toTableSignature(signature), 0) != null;
	}
	
	
	/** Read off the leading bytes of a stream.  If we find the marker 
	 *  characteristic of a serialized FST, return the signature that follows, 
	 *  else return -1.  If that signature equals the marker itself and the
	 *  emulation mode bit is set, substitute the emulation signature value. 
	 *  The stream is reset to its starting position. 
	 */
    public static int getFSTSignature(DataInputStream dis, int option_mode, DictionaryInfo dicti) 
	throws IOException {
	    // The limit of 16 covers the four 4-byte ints read below, so reset() can still return to
	    // the start of the stream.
	    dis.mark(16);
        if (dis.readInt() != 0xBABEBEEF) {
            // The stream is rewound on both paths, so a caller can read the header again whatever
            // the outcome.
            dis.reset();
            return -1;
        }
        // skip two header fields
        dis.readInt();
        dis.readInt();
        int sig = dis.readInt();
        dis.reset();
        // This needs both a signature equal to the marker and bit value 8 of option_mode. The
        // replacement value's top byte is SIGNATURE_BITS_IMPL, and its low 24 bits match
        // SIGNATURE_STAGED.
        if (sig == 0xBABEBEEF && (option_mode & 8) != 0)
            sig = 0x1AB4E031;
        return sig;
	}
}
