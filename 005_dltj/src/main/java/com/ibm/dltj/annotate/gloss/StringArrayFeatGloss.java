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
import java.util.Arrays;
import java.util.List;

/**
 * A gloss that identifies one string array feature that will be set in a feature structure.
 *
 */

public final class StringArrayFeatGloss extends Gloss implements AnnotateFeature {
	
	/**
	 * The copyright notice.
	 */
	public static String getCopyright() {
		return 
			"\n\n(C) Copyright Example Works 2003, 2012.\n\n"; 
	}
	
	private String[] _featValues;

	/**
	 * Creates an empty string array.
	 *
	 */
	public StringArrayFeatGloss() {
		this(new String[] {});
	}
	
	/**
	 * Create a new <code>StringArrayFeatGloss</code>.
	 * @param s the list entries
	 */
	public StringArrayFeatGloss(String[] s) {
		// Keeps the given array without copying it, so later changes to that array show in this
		// gloss and in what it passes to the context.
		_featValues = s;
	}
	
	/**
	 * Create a new <code>StringArrayFeatGloss</code>.
	 * @param s the list entries
	 */
	public StringArrayFeatGloss(List<String> s) {
		this(s.toArray(new String[s.size()]));
	}
	
	/* (non-Javadoc)
	 * @see com.ibm.dltj.Gloss#getType()
	 */
	public int getType() {
		return TYPE_FEATURE_STRING_ARRAY;
	}

	/* (non-Javadoc)
	 * @see com.ibm.dltj.Gloss#equals(java.lang.Object)
	 */
	public boolean equals(Object obj) {
		if( this==obj ) return true;
		if( !(obj instanceof StringArrayFeatGloss) ) return false;
		StringArrayFeatGloss gloss=(StringArrayFeatGloss) obj;
		if( !Arrays.equals(_featValues,gloss._featValues) ) return false;
		return true;
	}

	/* (non-Javadoc)
	 * @see com.ibm.dltj.Gloss#hashCode()
	 */
	public int hashCode() {
		return Arrays.hashCode(_featValues);
	}

	/* (non-Javadoc)
	 * @see com.ibm.dltj.Gloss#toString()
	 */
	public String toString() {
		return Arrays.toString(_featValues);
	}
	
	/**
	 * Returns the String values of this feature.
	 * @return the String values of this feature
	 */
	public String[] getValue() {
		return _featValues;
	}

	/* (non-Javadoc)
	 * @see com.ibm.dltj.Gloss#read(java.io.DataInputStream, int)
	 */
	public void read(DataInputStream s, int count) throws IOException, DLTException {
		// count must be the length that write stored after the gloss index; a negative count
		// throws NegativeArraySizeException.
		_featValues=new String[count];
		for(int i=0; i<count; i++) {
			_featValues[i]=AutoGlossSupport.readString(s);
		}
	}

	/* (non-Javadoc)
	 * @see com.ibm.dltj.Gloss#write(java.io.DataOutputStream,
	 * com.ibm.dltj.gloss.GlossMapper)
	 */
	public void write(DataOutputStream s, GlossMapper mapper) throws IOException, DLTException {
		s.writeInt(mapper.getGlossIndex(this));	
		// The length follows the gloss index and precedes the strings.
		s.writeInt(_featValues.length);
		for(String val : _featValues) {
			AutoGlossSupport.writeString(s,val);
		}
	}

	/* (non-Javadoc)
	 * @see com.ibm.dltj.annotate.AnnotateFeature#annotateFeature(com.ibm.dltj.annotate.AnnotateContext, int, java.lang.String)
	 */
	public void annotateFeature(AnnotateContext context, int fs, String featName) throws AnnotateException {
		// Passes the internal array itself, not a copy.
		context.setStringArray(fs, featName, _featValues);
	}

}
