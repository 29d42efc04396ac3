/*
 * Each post stores one value in a feature-structure variable. That value is the matched structure
 * itself or, when an extractor is supplied, the alternatives the extractor reports. The matched
 * structure is always returned unchanged, so the caller can keep using it.
 */
package com.ibm.talent.jfst.variable.post;

import com.ibm.talent.jfst.symbol.ExtendedInfoExtractor;
import com.ibm.talent.jfst.symbol.FSTRunTimeException;
import com.ibm.talent.jfst.variable.FeatureStructureVariable;

import org.apache.uima.cas.CAS;
import org.apache.uima.cas.FeatureStructure;

/**
 * Operation is _var=_ for Annotation with alternative
 * 
 *
 */
public class MiniPostVarSetFSAlt extends MiniVSet {
  static String getCopyright() {
    return "\n\n(C) Copyright Sample Works 2006, 2013.\n\n";
  }

	/**
	 * @param var
	 */
	public MiniPostVarSetFSAlt(FeatureStructureVariable var) {
		super();
		this.variable = var;
	}

	/**
	 * Compare.
	 * @param comp
	 * @return true if equivalent
	 */
	public boolean equals(MiniPostVarSetFSAlt comp) {
		if (!super.equals(comp))
			return false;
		return true;
	}

	/* (non-Javadoc)
	 * @see com.ibm.talent.jfst.variable.post.MiniVSet#post(CAS, FeatureStructure, ExtendedInfoExtractor)
	 */
	@Override
  public FeatureStructure post(CAS cas, FeatureStructure fs, ExtendedInfoExtractor ex ) throws FSTRunTimeException {
    // The stored value always comes from the whole structure or from the extractor, never from one
    // of the structure's features.
    assert( null == this.feature );
    if (ex == null)
      ((FeatureStructureVariable)variable).setValue( fs );
    else
      ((FeatureStructureVariable)variable).setValue( ex.getAlternatives() );
        return fs;
    }
}
