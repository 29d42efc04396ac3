package com.ibm.talent.jfst.variable.post;

import com.ibm.talent.jfst.symbol.ExtendedInfoExtractor;
import com.ibm.talent.jfst.symbol.FSTRunTimeException;
import com.ibm.talent.jfst.symbol.post.MiniPost4FeatureStructure;
import com.ibm.talent.jfst.variable.IntVariable;

import org.apache.uima.cas.CAS;
import org.apache.uima.cas.Feature;
import org.apache.uima.cas.FeatureStructure;
import org.apache.uima.cas.Type;

/**
 * This class implements postings to setting feature as integer variables.
 * 
 * 
 */
public class MiniPostSetIntV extends MiniPost4FeatureStructure {
	private final IntVariable intValue;

	static String getCopyright() {
		return "\n\n(C) Copyright Sample Labs 2006, 2013.\n\n";
	}

	/**
	 * Construct a post setting a feature from an integer variable.
	 * 
	 * @param type
	 *            uima type of the result feature structure. It binds the same operation for an entire UIMA type.
	 * @param feature
	 *            feature loc of the result feature structure
	 * @param Value
	 *            variable holding the value
	 * @param p
	 *            post type
	 */
	public MiniPostSetIntV(Type type, Feature feature, IntVariable Value, int p) {
		uimaType = type;
		uimaFeature = feature;
		intValue = Value;
		// The post type is always taken from the caller; this class sets no default.
		setPostType(p);
	}

	public String getStringImage() {
		return createExpressionImage("expr: ([feat: " + (uimaFeature == null ? "null" : uimaFeature.getName()) + "])",
				"expr: ([var: " + intValue.getName() + "])");
	}

	/**
	 * Variables are compared with Variable.equals, so name, UIMA type and values must all match.
	 */
	public boolean equals(MiniPostSetIntV post) {
		if (!super.equals(post))
			return false;
		if (!intValue.equals(post.intValue))
			return false;
		return true;
	}

	/**
	 * Reads the variable when the post runs, not when it is built. An empty variable writes 0.
	 */
	public FeatureStructure post(CAS cas, FeatureStructure fs, ExtendedInfoExtractor eie) throws FSTRunTimeException {
		fs.setIntValue(uimaFeature, intValue.getIntValue());
		return fs;
	}
}
