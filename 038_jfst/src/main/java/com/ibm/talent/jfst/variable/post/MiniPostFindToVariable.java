/*
 * Searches an array-valued feature of the posted feature structure for the first element that the
 * symbol's test accepts, and pushes that element onto a feature structure variable. getStringImage
 * renders this as a variable target and a find expression.
 */
package com.ibm.talent.jfst.variable.post;

import com.ibm.talent.jfst.symbol.ExtendedInfoExtractor;
import com.ibm.talent.jfst.symbol.FSTRunTimeException;
import com.ibm.talent.jfst.symbol.MSymbol;
import com.ibm.talent.jfst.variable.FeatureStructureVariable;

import org.apache.uima.cas.ArrayFS;
import org.apache.uima.cas.CAS;
import org.apache.uima.cas.Feature;
import org.apache.uima.cas.FeatureStructure;
import org.apache.uima.cas.Type;

/**
 * This class <code>&lt;var&gt;V := find (feat FS from var &lt;var&gt;F) with value/attr (string predicate image on FS feat)</code>
 * 
 * 
 */
public class MiniPostFindToVariable extends MiniVSet {
	MSymbol mSymbol;

	public MiniPostFindToVariable(Type type, FeatureStructureVariable var, Feature feat, MSymbol symbol) {
		this.type = type;
		variable = var;
		feature = feat;
		mSymbol = symbol;
	}

	static String copyright() {
		return "\n\n(C) Copyright Sample Labs 2003, 2013.\n\n";
	}

	public String getStringImage() {
		return createExpressionImage("expr: ([var: " + variable.getName() + "])", "expr: ([find: "
				+ mSymbol.toStringImage() + " in " + (feature == null ? "null" : feature.getName()) + "])");
	}

	public FeatureStructure post(CAS cas, FeatureStructure fs, ExtendedInfoExtractor eie) throws FSTRunTimeException {
		// The cast requires the feature to hold an array; a null value skips the loop and leaves
		// the variable untouched.
		ArrayFS arrayFs = (ArrayFS) fs.getFeatureValue(feature);
		for (int i = 0; arrayFs != null && i < arrayFs.size(); i++) {
			if (mSymbol.test(arrayFs.get(i))) {
				((FeatureStructureVariable) variable).setValue(arrayFs.get(i));
				// Only the first match is pushed and later matches are ignored. The feature
				// structure is returned unchanged whether or not anything matched.
				break;
			}
		}
		return fs;
	}
}
