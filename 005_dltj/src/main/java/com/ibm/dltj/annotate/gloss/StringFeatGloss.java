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
 * A gloss that identifies one text feature that will be set in a feature structure.
 *
 */

public final class StringFeatGloss extends Gloss implements AnnotateFeature {
	
	/**
	 * The copyright notice.
	 */
	public static String getCopyright() {
		return 
			"\n\n(C) Copyright Example Works 2003, 2012.\n\n"; 
	}
	
	/**
	 * Can be null only through the String constructor; equals and hashCode accept null.
	 */
	private String _featVal;

	/**
	 * Creates an undefined StringFeatGloss.
	 *
	 */
	public StringFeatGloss() {
		_featVal = "";
	}
	
	/**
	 * Create a new <code>StringFeatGloss</code> gloss.
	 * @param s the text of the feature
	 */
	public StringFeatGloss(String s) {
		_featVal = s;
	}
	
	/* (non-Javadoc)
	 * @see com.ibm.dltj.Gloss#getType()
	 */
	public int getType() {
		return TYPE_FEATURE_STRING;
	}

	/* (non-Javadoc)
	 * @see com.ibm.dltj.Gloss#equals(java.lang.Object)
	 */
	public boolean equals(Object obj) {
		if( this==obj ) return true;
		if( !(obj instanceof StringFeatGloss) ) return false;
		StringFeatGloss gloss=(StringFeatGloss) obj;
		if( _featVal==null ){
			if( gloss._featVal!=null ) return false;
		}
		else if( !_featVal.equals(gloss._featVal) ) return false;
		return true;
	}

	/* (non-Javadoc)
	 * @see com.ibm.dltj.Gloss#hashCode()
	 */
	public int hashCode() {
		// The fixed offset is 37*17=629, so a null value hashes to 629.
		return 37*17 + (_featVal==null?0:_featVal.hashCode());
	}

	/* (non-Javadoc)
	 * @see com.ibm.dltj.Gloss#toString()
	 */
	public String toString() {
		// Returns null when the value is null.
		return _featVal;
	}
	
	/**
	 * Returns the String value of this string.
	 * @return the String value of this string
	 */
	public String getValue() {
		return _featVal;
	}

	/* (non-Javadoc)
	 * @see com.ibm.dltj.Gloss#read(java.io.DataInputStream, int)
	 */
	public void read(DataInputStream s, int count) throws IOException, DLTException {
		_featVal = AutoGlossSupport.readString(s);
	}

	/* (non-Javadoc)
	 * @see com.ibm.dltj.Gloss#write(java.io.DataOutputStream,
	 * com.ibm.dltj.gloss.GlossMapper)
	 */
	public void write(DataOutputStream s, GlossMapper mapper) throws IOException, DLTException {
		// The gloss index precedes the text; read consumes only the text that follows the index.
		s.writeInt(mapper.getGlossIndex(this));
		AutoGlossSupport.writeString(s,_featVal);
	}

	/* (non-Javadoc)
	 * @see com.ibm.dltj.annotate.AnnotateFeature#annotateFeature(com.ibm.dltj.annotate.AnnotateContext, int, java.lang.String)
	 */
	public void annotateFeature(AnnotateContext context, int fs, String featName) throws AnnotateException {
		context.setString(fs, featName, _featVal);		
	}

}
