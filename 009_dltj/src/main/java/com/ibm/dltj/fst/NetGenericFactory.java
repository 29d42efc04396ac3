/*
 * Builds, loads and saves nets keyed by a 32-bit signature. The top byte of the signature picks
 * the implementation, and the low 24 bits are carried into the table signature. create maps the
 * top byte to NetGenericStaged or NetGenericImpl, while createMWU and isMWUSignature compare whole
 * signatures. The load and save methods handle a short int header and leave the net body to the
 * net's own readNet and writeNet. getFSTSignature peeks at a stream header and then rewinds the
 * stream.
 */
package com.ibm.dltj.fst;

import com.ibm.dltj.DLTException;
import com.ibm.dltj.DictionaryInfo;
import com.ibm.dltj.GlossProcessor;
import com.ibm.dltj.Messages;

import java.io.DataInput;
import java.io.DataInputStream;
import java.io.DataOutput;
import java.io.IOException;

/**
 * Factory methods for creating, loading and saving nets and MWU dictionaries.
 */
public class NetGenericFactory {
	public static final String COPYRIGHT = "\n\n(C) Copyright Acme Widgets 2003, 2008.\n\n";

	
	static final int SIGNATURE_MASK = 0x00ffffff;
	static final int SIGNATURE_BITS_IMPL = 0x1a000000;
	static final int SIGNATURE_BITS_STAGED = 0x87000000;
	static final int SIGNATURE_BITS_TABLE = 0x1a000000;
	
	public static final int SIGNATURE_STAGED = 0x87b4e031;
	public static final int SIGNATURE_LEMMATIZED_MWU = 0x30771d0f;
	public static final int SIGNATURE_MWU = 0x30771d1c;

	
	/**
	 * Keeps the low 24 bits and replaces the top byte with 0x1a; for example 0x87b4e031 becomes
	 * 0x1ab4e031.
	 */
	static int toTableSignature(int signature) {
		return (signature & SIGNATURE_MASK)
				| SIGNATURE_BITS_TABLE;
	}
	
	
	public static NetGeneric create(int signature,
			int maxIndex,
			NetGeneric.IntegerValueManipulator ivmanip,
			NetGenericInitializer init)
			throws DLTException {
		// Masking off the low 24 bits leaves only the top byte, so 0x87b4e031 selects the staged
		// net. An MWU signature such as 0x30771d1c matches no case and falls through to the
		// exception.
		switch ( signature & ~SIGNATURE_MASK ) {

		case SIGNATURE_BITS_STAGED:
			return new NetGenericStaged(maxIndex, ivmanip, init);

		case SIGNATURE_BITS_IMPL:
			return new NetGenericImpl(maxIndex, ivmanip, init);
		}
		throw new DLTException( Messages.getString("error.dict.format") ); //$NON-NLS-1$
	}

	public static MWUDictionary createMWU(int signature, 
			GlossCollectionHandler gloss, CharacterMap cmap, GlossProcessor gp) {
		switch ( signature ) {
			default:
				return null;

			case SIGNATURE_LEMMATIZED_MWU:
				return new MWUDictionaryLemmatized(gloss, cmap, gp);

			// A zero signature is treated as a plain MWU dictionary, and any other unlisted
			// signature yields null.
			case 0:
			case SIGNATURE_MWU:
				return new MWUDictionaryImpl(gloss, cmap, gp);
		}
	}
	
	public static boolean isMWUSignature(int signature) {
		switch ( signature ) {
			default:
			case SIGNATURE_STAGED:
				return false;
	
			case SIGNATURE_MWU:
			case SIGNATURE_LEMMATIZED_MWU:
				return true;
		}
	}

	
	
	public static void load(DataInput r, int maxIndex, NetGeneric dest)
			throws DLTException, IOException {
		int signature = r.readInt();
		int cp_R = r.readInt();
		// Skips cp_R ints; a zero or negative count skips nothing.
		while ( cp_R-- > 0 )
			r.readInt();
		dest.readNet(r, maxIndex, signature);
	}
	
	public static void load(DataInput r, NetGeneric dest)
			throws DLTException, IOException {
		int maxIndex = r.readInt();
		load(r, maxIndex, dest);
	}
	

	public static NetGeneric load(DataInput r,
			int maxIndex,
			int lastIdx,
			NetGeneric.IntegerValueManipulator ivmanip,
			NetGenericInitializer init) throws DLTException, IOException {
		int signature = r.readInt();
		NetGeneric ret = create(signature, maxIndex, ivmanip, init);
		ret.setMaxIndex(lastIdx);
		load(r, signature, ret);
		return ret;
	}
	

	
	public static long save(DataOutput w, NetGeneric net)
			throws IOException, DLTException {
		w.writeInt(net.getSignature());
		int maxIndex = net.getSize();
		w.writeInt(maxIndex);
		
		w.writeInt(0);		// cp_F
		
		long ret = net.writeNet(w);
		// Adds the 12 bytes of the three header ints to the body length reported by writeNet.
		ret += 12;	// three header ints
		return (int) ret;
	}

	public static boolean isNetCompact(int signature) {
		return NetCompact_Table.CreateTable( toTableSignature(signature), 0)
				!= null;
	}
	
	
	public static int getFSTSignature(DataInputStream dis,
									int load_options,
									DictionaryInfo dict_info)
									throws IOException {
	
		final int FST_BACKCOMPAT_SIGNATURE = 0xbabebeef;
		
		// The 16-byte mark limit covers the four ints read below, so both reset calls can rewind
		// to the first int.
		dis.mark(16);
		
		int signature = dis.readInt();
		if ( signature != FST_BACKCOMPAT_SIGNATURE ) {
			dis.reset();
			return -1;
		}
		
		// skip the next two header fields
		dis.readInt();
		dis.readInt();
		
		signature = dis.readInt();
		dis.reset();
		// Option bit 8 only matters when the fourth int repeats the leading constant. In that case
		// a fixed signature is returned whose top byte equals SIGNATURE_BITS_IMPL.
		if ( signature == FST_BACKCOMPAT_SIGNATURE && (load_options & 8) != 0 ) {
			return 0x1ab4e031;
		}	
		return signature;

	}
}
