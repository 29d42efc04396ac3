/*
 * Each post assigns a fixed string, chosen at construction, to a string variable. The matched
 * structure, the CAS and the extractor play no part in that value, and the structure is returned
 * as passed in.
 */
package com.ibm.talent.jfst.variable.post;

import com.ibm.talent.jfst.symbol.ExtendedInfoExtractor;
import com.ibm.talent.jfst.symbol.FSTRunTimeException;
import com.ibm.talent.jfst.variable.StringVariable;

import org.apache.uima.cas.CAS;
import org.apache.uima.cas.FeatureStructure;

/**
 * Representation of VarSetFeature(<fvar>, feature)
 *
 */
public class MiniPostVarSetFeature extends MiniVSet {
  static String getCopyright() {
    return "\n\n(C) Copyright Sample Works 2006, 2013.\n\n";
  }

	/**
	 * This is the literal that post assigns. It stays null when the object is built with the
	 * no-argument or copy constructor, and post then stores null.
	 */
	private String stringValue;

	public MiniPostVarSetFeature() {
		super();
	}

	/**
	 * Constructor for copying (disambiguation).
	 * @param mini
	 */
	public MiniPostVarSetFeature(MiniVSet mini) {
		super(mini);
	}

	/**
	 * @param var
	 * @param s
	 */
	public MiniPostVarSetFeature(StringVariable var, String s) {
		super();
		this.variable = var;
		this.stringValue = s;
	}

    /* (non-Javadoc)
	 * @see com.ibm.talent.jfst.variable.post.MiniVSet#post(CAS, FeatureStructure, ExtendedInfoExtractor)
	 */
	@Override
  public FeatureStructure post( CAS cas, FeatureStructure fs, ExtendedInfoExtractor ex ) throws FSTRunTimeException {
		((StringVariable)variable).setValue( this.stringValue );
        return fs;
    }
}
