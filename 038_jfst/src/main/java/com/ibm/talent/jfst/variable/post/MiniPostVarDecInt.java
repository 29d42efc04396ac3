/*
 * Subtracts an amount from an integer variable when posted and pushes the difference as the
 * variable's new top value. The amount is either a constant given to the constructor or, when a
 * feature was given, that feature's int value on the posted feature structure.
 */
package com.ibm.talent.jfst.variable.post;

import com.ibm.talent.jfst.symbol.ExtendedInfoExtractor;
import com.ibm.talent.jfst.symbol.FSTRunTimeException;
import com.ibm.talent.jfst.variable.IntVariable;

import org.apache.uima.cas.CAS;
import org.apache.uima.cas.Feature;
import org.apache.uima.cas.FeatureStructure;
import org.apache.uima.cas.Type;

/*
 * This class implements <var name>V = <var name>V - S (int)
 */
public class MiniPostVarDecInt extends MiniVSet {
	private int intValue;

	static String getCopyright() {
		return "\n\n(C) Copyright Sample Labs 2006, 2013.\n\n";
	}

	public MiniPostVarDecInt() {
		super();
	}

	public MiniPostVarDecInt(MiniVSet mv) {
		super(mv);
	}

	public MiniPostVarDecInt(IntVariable Var, int i) {
		super();
		variable = Var;
		intValue = i;
	}

	/**
	 * With a feature set, post ignores intValue, which stays 0 here.
	 */
	public MiniPostVarDecInt(IntVariable Var, Type type, Feature feat) {
		super();
		variable = Var;
		this.type = type;
		this.feature = feat;
	}

	public boolean equals(MiniPostVarDecInt t) {
		if (!super.equals(t))
			return false;
		if (intValue != t.intValue)
			return false;
		return true;
	}

	public FeatureStructure post(CAS cas, FeatureStructure fs, ExtendedInfoExtractor eie) throws FSTRunTimeException {
		int dec = intValue;
		// The feature takes precedence over the constant. For example, a variable top of 10 and a
		// feature value of 3 give 7, whatever intValue is.
		if (feature != null)
			dec = fs.getIntValue(feature);
		// An empty variable reads as 0, so a first decrement by 4 pushes -4. The old value stays
		// below it on the stack, and int subtraction wraps on overflow.
		int x = ((IntVariable) variable).getIntValue() - dec;
		((IntVariable) variable).setValue(x);
		return fs;
	}
}
