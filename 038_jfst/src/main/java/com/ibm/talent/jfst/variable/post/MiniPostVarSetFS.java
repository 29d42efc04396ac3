package com.ibm.talent.jfst.variable.post;

import com.ibm.talent.jfst.symbol.ExtendedInfoExtractor;
import com.ibm.talent.jfst.symbol.FSTRunTimeException;
import com.ibm.talent.jfst.variable.FeatureStructureVariable;

import org.apache.uima.cas.CAS;
import org.apache.uima.cas.Feature;
import org.apache.uima.cas.FeatureStructure;
import org.apache.uima.cas.Type;

/**
 * Representation of _var=_ for either Annotations (feature =null) or FeatureStructures
 * 
 *
 */
public class MiniPostVarSetFS extends MiniVSet {
  static String getCopyright() {
    return "\n\n(C) Copyright Sample Works 2006, 2013.\n\n";
  }

	/**
	 * @param var
	 */
	public MiniPostVarSetFS(FeatureStructureVariable var) {
		super();
		this.variable = var;
	}

	/**
	 * @param var
	 * @param type
	 * @param feature
	 */
	public MiniPostVarSetFS(FeatureStructureVariable var, Type type,
			Feature feature) {
		super();
		this.variable = var;
		this.type = type;
		this.feature = feature;
	}

	/**
	 * Compare.
	 * @param comp
	 * @return true if equivalent
	 */
	public boolean equals(MiniPostVarSetFS comp) {
		if (!super.equals(comp))
			return false;
		return true;
	}

	/* (non-Javadoc)
	 * @see com.ibm.talent.jfst.variable.post.MiniVSet#post(CAS, FeatureStructure, ExtendedInfoExtractor)
	 */
	@Override
  public FeatureStructure post(CAS cas, FeatureStructure fs, ExtendedInfoExtractor ex ) throws FSTRunTimeException {
		// With a feature, the variable gets the FS that the feature references, which may be null.
		// Without one, it gets fs itself, as used for annotations.
		if(null!=feature){
			FeatureStructure fsFeat = fs.getFeatureValue(feature);
			((FeatureStructureVariable)variable).setValue( fsFeat );
		}else
			((FeatureStructureVariable)variable).setValue( fs );
        return fs;
    }
}
