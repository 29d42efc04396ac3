package com.ibm.talent.jfst.variable.post;

import com.ibm.talent.jfst.symbol.ExtendedInfoExtractor;
import com.ibm.talent.jfst.symbol.FSTRunTimeException;
import com.ibm.talent.jfst.variable.FloatVariable;

import org.apache.uima.cas.CAS;
import org.apache.uima.cas.Feature;
import org.apache.uima.cas.FeatureStructure;
import org.apache.uima.cas.Type;

/**
 * Representation of VarSetFloat(<var>)
 * 
 *
 */
public class MiniPostVarSetFloat extends MiniVSet {
  static String getCopyright() {
    return "\n\n(C) Copyright Sample Works 2006, 2013.\n\n";
  }

	private float floatValue;	// only needed if literal rather than feature is assigned

	public MiniPostVarSetFloat() {
		super();
	}

	/**
	 * Constructor for copying (disambiguation).
	 * @param mini
	 */
	public MiniPostVarSetFloat(MiniVSet mini) {
		super(mini);
	}

	/**
	 * @param var
	 * @param f
	 */
	public MiniPostVarSetFloat(FloatVariable var, float f) {
		super();
		this.variable = var;
		this.floatValue = f;
	}

	/**
	 * @param var
	 * @param type
	 * @param feature
	 */
	public MiniPostVarSetFloat(FloatVariable var, Type type,
			Feature feature) {
		super();
		this.variable = var;
		this.type = type;
		this.feature = feature;
	}

	/**
	 * Compare this VarSetFloat to the VarSetFloat parameter.
	 * @param comp
	 * @return true if equal
	 */
	public boolean equals(MiniPostVarSetFloat comp) {
		if (!super.equals(comp))
			return false;
		// Float != follows IEEE rules. Two NaN literals compare unequal, so equals returns false
		// for them, while 0.0f and -0.0f compare equal.
		if (this.floatValue != comp.floatValue)
			return false;
		return true;
	}

	/* (non-Javadoc)
	 * @see com.ibm.talent.jfst.variable.post.MiniVSet#post(CAS, FeatureStructure, ExtendedInfoExtractor)
	 */
	@Override
  public FeatureStructure post( CAS cas, FeatureStructure fs, ExtendedInfoExtractor ex ) throws FSTRunTimeException {
		// A null feature means the literal is assigned. The type-and-feature constructor leaves
		// the literal 0.0f.
		if (null==feature)
			((FloatVariable) variable).setValue( this.floatValue );
		else {
			// In this branch fs must carry this float feature, and it is read afresh on every
			// call.
			float value = fs.getFloatValue(feature);
			((FloatVariable) variable).setValue( value );
		}
        return fs;
    }
}
