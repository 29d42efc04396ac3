package com.ibm.talent.jfst.variable.post;

import com.ibm.talent.jfst.symbol.ExtendedInfoExtractor;
import com.ibm.talent.jfst.symbol.FSTRunTimeException;
import com.ibm.talent.jfst.variable.BooleanVariable;

import org.apache.uima.cas.CAS;
import org.apache.uima.cas.Feature;
import org.apache.uima.cas.FeatureStructure;
import org.apache.uima.cas.Type;

/**
 * Represents VarSetBoolean(<var>)
 * 
 *
 */
public class MiniPostVarSetBoolean extends MiniVSet {
  static String getCopyright() {
    return "\n\n(C) Copyright Sample Works 2006, 2013.\n\n";
  }

	private boolean booleanValue;	// only needed if literal rather than feature is assigned

	public MiniPostVarSetBoolean() {
		super();
	}

	/**
	 * Constructor for copying (disambiguation).
	 * @param mini
	 */
	public MiniPostVarSetBoolean(MiniVSet mini) {
		super(mini);
	}

	/**
	 * @param var
	 * @param b
	 */
	public MiniPostVarSetBoolean(BooleanVariable var, boolean b) {
		super();
		this.variable = var;
		this.booleanValue = b;
	}

	/**
	 * @param var
	 * @param type
	 * @param feature
	 */
	public MiniPostVarSetBoolean(BooleanVariable var, Type type,
			Feature feature) {
		super();
		this.variable = var;
		this.type = type;
		this.feature = feature;
	}

	/**
	 * Compare this VarSetBoolean to the VarSetBoolean parameter.
	 * @param comp
	 * @return true if equal
	 */
	public boolean equals(MiniPostVarSetBoolean comp) {
		// The literal is compared even for feature-based instances, where it is false on both
		// sides.
		if (!super.equals(comp))
			return false;
		if (this.booleanValue != comp.booleanValue)
			return false;
		return true;
	}

	/**
	 * Apply the operation to the FS parameter
	 * @param fs source of the feature value
	 * @param ex ignored
	 * @return the same FS
	 */
	@Override
	public FeatureStructure post( CAS cas, FeatureStructure fs, ExtendedInfoExtractor ex ) throws FSTRunTimeException {
		// A null feature means the literal given at construction is assigned. The type-and-feature
		// constructor leaves the literal false.
		if (null==feature)
			((BooleanVariable) variable).setValue( this.booleanValue );
		else {
			// In this branch fs must be non-null and carry this boolean feature. The value is read
			// afresh on every call.
			boolean value = fs.getBooleanValue(feature);
			((BooleanVariable) variable).setValue( value );
		}
        return fs;
    }
}
