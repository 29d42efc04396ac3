package com.ibm.dltj.gloss;

import com.ibm.dltj.DLTException;
import com.ibm.dltj.Gloss;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Arrays;
import java.util.Iterator;
import java.util.Map;
import java.util.TreeMap;

/**
 * A gloss holding grammar feature bitmasks.
 */
public class GrammarGloss extends Gloss {


	
	
	  // Rt Data
	
	public int rtData;
	
	/** The bitmask of all fields.  This can be extended to a multi-int
	 * structure if necessary. */
	public int mask[];
	static String copyright() {
		return
			"\n\n(C) Copyright Example Lexicon Group 2003, 2008.\n\n";
	}

	/** An empty mask just in case */
	private static final int[] EMPTY_MASK = new int[0];
	
	/** Default constructor */
	public GrammarGloss() {
		mask = EMPTY_MASK;
	}
	/** Constructor
	 * @param mask this is the bit mask that defines the grammar stuff
	 */
	public GrammarGloss(int mask[]) {
		// The array is stored as given, so later changes by the caller alter equals and hashCode.
		// null maps to the shared empty mask.
		this.mask = (mask==null) ? EMPTY_MASK : mask;
	}
	
	/**
	 * Read a GrammarGloss from an Input Stream
	 * @param in Data Input Stream where from to Deserialize the Gloss
	 * @param mask_length number of int bitmasks to read
	 */
	public void read(DataInputStream in, int mask_length) throws IOException {
		// Layout as write puts it: the gloss index, the mask count, rtData, then the masks.
		in.readInt();
		mask_length = in.readInt();
		rtData = in.readInt();
		mask = new int[mask_length];
		for (int i = 0; i<mask_length; i++) {
			mask[i] = in.readInt();
		}
	}


	/** Save the gloss to the output stream: its serialization index, the
	 * mask count, the rt data and the masks.
	 * @param out this is the output stream
	 * @param mapper this is the gloss mapper to map from gloss objects to
	 * serialized indices.
	 */
	public void write(DataOutputStream out, GlossMapper mapper) 
		throws IOException, DLTException {
		out.writeInt(mapper.getGlossIndex(this));
		// Write order: index, mask count, rtData, masks.
		out.writeInt(mask.length);
		out.writeInt(rtData);
		for (int i = 0; i<mask.length; i++) {
			out.writeInt(mask[i]);
		}
	}


	/**
	 * Simple Equality of Grammar Gloss Object
	 * @param o The Object to Equate
	 * @return If Equal
	 */
	public boolean equals(Object o) {
		if ( o instanceof GrammarGloss ) {
			// rtData is ignored, so glosses differing only in rtData are equal.
			return Arrays.equals(mask, ((GrammarGloss)o).mask);
		} else {
			return false;
		}
	}


	/**
	 * Any two Grammar Glosses are similar.
	 * @param o gloss to compare to
	 * @return True if Similar
	 */
	public boolean isSimilar(Object o) {
		return ( o instanceof GrammarGloss);
	}



	/**
	 * Two Grammar Glosses are combined by collecting their distinct masks,
	 * ordered by descending binary value
	 * @param o GrammarGloss to merge with
	 * @return The Combined Grammar Gloss
	 */
	public Gloss mergeGloss(Object o) {
	  if (!( o instanceof GrammarGloss)) {
		return this;
	  }
	 
	  // Keys are 32-character zero-padded binary strings, so duplicate masks collapse. Ascending
	  // key order equals ascending unsigned value, which sorts masks with bit 31 set last.
	  Map l = new TreeMap();
	  for ( int i = 0; i < getMaskN(); i++) {
		  addToMap(l, getMask(i));
	  }

	  GrammarGloss oo = (GrammarGloss) o;
	  for ( int i = 0; i<oo.getMaskN(); i++){
	  	  addToMap(l, oo.getMask(i));
	  }

	  int mMask[] = new int[l.size()];
	  // Filling from the end reverses the order to descending. Example: masks 5, 3, 5 give {5, 3}.
	  int ix = l.size() - 1;
	  Iterator it = l.keySet().iterator();
	  while (it.hasNext()) {
		  String key = (String)it.next();
		  mMask[ix--] = ((Integer)l.get(key)).intValue();
	  }
	 
	 // The merged gloss has rtData 0.
	 return new GrammarGloss(mMask);
	}


	private void addToMap(Map l, int mask) {
		String key  = Integer.toBinaryString(mask);
		int    n    = key.length();
		// Example: mask 5 gives "101", n=3, and substring(3) of the 35-character string leaves 32
		// characters.
		key = ("00000000000000000000000000000000" + key).substring(n);
		l.put(key, new Integer(mask));
		return;
	}

	/**
	 * @return hash of the masks
	 */
	public int hashCode() {
	  // An empty mask hashes to 1.
	  int h = 1;
	  for ( int i = 0; i < mask.length; i++) {
		h = h * 37 + mask[i];
	  }
	  return h;
	}


	// get the record type
	public int getRtData(){
		return rtData;
	}
	// set the record type
	public int setRtData(int rt){
		rtData= rt;
		return rt;
	}

	/**
	 * Return the code used in the serialized form of the gloss to indicate
	 * what type of gloss it is.  This is implemented by specific glosses.
	 * @return unique code for this particular gloss.
	 */
	public int getType() {
		return TYPE_GRAMMAR;
	}
	
	
	/**
	 * Whether one of the masks of the gloss has all the bits of the given mask.
	 */
	public boolean hasMask(int m) {
		for (int i = 0; i < mask.length; i++) {
			if ((mask[i] & m) == m)
				return true;
		}
		return false;
	}

	/** Get the number of elements in the mask.
	 * @return mask count
	 */
	public int getMaskN() {
	  return mask.length;
	}
	
	/** Get a particular mask block.
	 * @param i the block number.
	 * @return that particular mask.
	 */
	public int getMask(int i) {
	 return mask[i];
	}
	
	
	/**
	 * @return Printable Gloss, with the masks in hexadecimal
	 */
	public String toString() {

	  StringBuffer ss = new StringBuffer();
	  ss.append("Gramm(");
	
	  for( int i=0; i<mask.length; i++) {
		if ( i > 0 ) ss.append(';');
		ss.append(Integer.toHexString(mask[i]));
	  }

	  ss.append(')');
	  return (ss.capacity()) > (ss.length()) ? new String(ss.toString())
			                               : ss.toString();
	}

}
