package com.ibm.dltj.annotate.gloss;

import com.ibm.dltj.AutoGlossSupport;
import com.ibm.dltj.DLTException;
import com.ibm.dltj.Gloss;
import com.ibm.dltj.annotate.AnnotateContext;
import com.ibm.dltj.annotate.AnnotateException;
import com.ibm.dltj.annotate.AnnotateFeature;
import com.ibm.dltj.gloss.GlossMapper;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * A gloss that identifies one integer feature that will be set in a feature structure.
 *
 */

public final class IntegerFeatGloss extends Gloss implements AnnotateFeature {
	
	/**
	 * The copyright notice.
	 */
	public static String getCopyright() {
		return 
			"\n\n(C) Copyright Example Works 2003, 2012.\n\n"; 
	}
	
	/**
	 * Stays 0 after the no-argument constructor until read sets it.
	 */
	private int _featVal;

	/**
	 * Creates an undefined IntegerFeatGloss.
	 *
	 */
	public IntegerFeatGloss() {
		super();
	}
	
	/**
	 * Create a new <code>IntegerFeatGloss</code> gloss.
	 * @param s the value of the feature
	 */
	public IntegerFeatGloss(Integer s) {
		// A null argument throws NullPointerException on unboxing.
		_featVal = s.intValue();
	}
	
	/* (non-Javadoc)
	 * @see com.ibm.dltj.Gloss#getType()
	 */
	public int getType() {
		return TYPE_FEATURE_INT;
	}

	/* (non-Javadoc)
	 * @see com.ibm.dltj.Gloss#equals(java.lang.Object)
	 */
	public boolean equals(Object obj) {
		if( this==obj ) return true;
		if( !(obj instanceof IntegerFeatGloss) ) return false;
		IntegerFeatGloss gloss=(IntegerFeatGloss) obj;
		return _featVal == gloss._featVal;
	}

	/* (non-Javadoc)
	 * @see com.ibm.dltj.Gloss#hashCode()
	 */
	public int hashCode() {
		// The value itself is the hash, consistent with equals comparing only that value.
		return _featVal;
	}

	/* (non-Javadoc)
	 * @see com.ibm.dltj.Gloss#toString()
	 */
	public String toString() {
		return String.valueOf(_featVal);
	}
	
	/**
	 * Returns the integer value of this named integer.
	 * @return the integer value of this named integer
	 */
	public int getValue() {
		return _featVal;
	}

	/* (non-Javadoc)
	 * @see com.ibm.dltj.Gloss#read(java.io.DataInputStream, int)
	 */
	public void read(DataInputStream s, int count) throws IOException, DLTException {
		_featVal = AutoGlossSupport.readInteger(s);
	}

	/* (non-Javadoc)
	 * @see com.ibm.dltj.Gloss#write(java.io.DataOutputStream,
	 * com.ibm.dltj.gloss.GlossMapper)
	 */
	public void write(DataOutputStream s, GlossMapper mapper) throws IOException, DLTException {
		// The gloss index goes first, then the value; read consumes only the value that follows
		// the index.
		s.writeInt(mapper.getGlossIndex(this));
		AutoGlossSupport.writeInteger(s,_featVal);
	}

	/* (non-Javadoc)
	 * @see com.ibm.dltj.annotate.AnnotateFeature#annotateFeature(com.ibm.dltj.annotate.AnnotateContext, int, java.lang.String)
	 */
	public void annotateFeature(AnnotateContext context, int fs, String featName) throws AnnotateException {
		context.setInteger(fs, featName, Integer.valueOf(_featVal));		
	}

}
