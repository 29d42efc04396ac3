package com.ibm.talent.jfst.variable.post;

import com.ibm.talent.jfst.symbol.ExtendedInfoExtractor;
import com.ibm.talent.jfst.symbol.FSTRunTimeException;
import com.ibm.talent.jfst.variable.IntVariable;

import org.apache.uima.cas.CAS;
import org.apache.uima.cas.Feature;
import org.apache.uima.cas.FeatureStructure;
import org.apache.uima.cas.Type;

/**
 * Representation of VarIncInt(<var>)
 * 
 *
 */
public class MiniPostVarIncInt extends MiniVSet {
  static String getCopyright() {
    return "\n\n(C) Copyright Sample Works 2006, 2013.\n\n";
  }

	private int intValue;

	public MiniPostVarIncInt() {
		super();
	}

	/**
	 * Constructor for copying (disambiguation).
	 * @param mini
	 */
	public MiniPostVarIncInt(MiniVSet mini) {
		super(mini);
	}

	/**
	 * @param var
	 * @param i
	 */
	public MiniPostVarIncInt(IntVariable var, int i) {
		super();
		this.variable = var;
		this.intValue = i;
	}

	/**
	 * @param var
	 * @param type
	 * @param feature
	 */
	public MiniPostVarIncInt(IntVariable var, Type type, Feature feature) {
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
	public boolean equals(MiniPostVarIncInt comp) {
		// Both the base fields and the literal increment must match.
		if (!super.equals(comp))
			return false;
		if (this.intValue != comp.intValue)
			return false;
		return true;
	}

	/* (non-Javadoc)
	 * @see com.ibm.talent.jfst.variable.post.MiniVSet#post(CAS, FeatureStructure, ExtendedInfoExtractor)
	 */
	@Override
	public FeatureStructure post( CAS cas, FeatureStructure fs, ExtendedInfoExtractor ex ) throws FSTRunTimeException {
		// The literal increment is added, plus the integer feature value when a feature was set.
		// The literal stays 0 unless the (var, int) constructor set it. Java int addition wraps,
		// so Integer.MAX_VALUE + 1 gives Integer.MIN_VALUE.
		int inc = ((IntVariable) variable).getIntValue() + this.intValue;
		if (this.feature != null)
			inc += fs.getIntValue(this.feature);
		((IntVariable)variable).setValue( inc );
        return fs;
    }
}
