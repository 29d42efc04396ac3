package com.ibm.talent.jfst.variable.post;

import com.ibm.talent.jfst.symbol.ExtendedInfoExtractor;
import com.ibm.talent.jfst.symbol.FSTRunTimeException;
import com.ibm.talent.jfst.symbol.post.MiniPost4FeatureStructure;
import com.ibm.talent.jfst.variable.BooleanVariable;

import org.apache.uima.cas.CAS;
import org.apache.uima.cas.Feature;
import org.apache.uima.cas.FeatureStructure;
import org.apache.uima.cas.Type;

/**
 * This class implements postings to setting feature as boolean variables.
 * 
 * 
 */
public class MiniPostSetBooleanV extends MiniPost4FeatureStructure {
	private final BooleanVariable booleanValue;

	static String getCopyright() {
		return "\n\n(C) Copyright Sample Labs 2006, 2013.\n\n";
	}

	/**
	 * Construct a post setting a feature from a boolean variable.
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
	public MiniPostSetBooleanV(Type type, Feature feature, BooleanVariable Value, int p) {
		// The post type is always taken from the caller; this class sets no default.
		uimaType = type;
		uimaFeature = feature;
		booleanValue = Value;
		this.setPostType(p);
	}

	public String getStringImage() {
		return createExpressionImage("expr: ([feat: " + (uimaFeature == null ? "null" : uimaFeature.getName()) + "])",
				"expr: ([var: " + booleanValue.getName() + "])");
	}

	/**
	 * Variables are compared with Variable.equals, so name, UIMA type and values must all match.
	 */
	public boolean equals(MiniPostSetBooleanV post) {
		if (!super.equals(post))
			return false;
		if (!booleanValue.equals(post.booleanValue))
			return false;
		return true;
	}

	/**
	 * Reads the variable when the post runs, not when it is built, so later changes to the
	 * variable are seen. An empty variable writes false.
	 */
	public FeatureStructure post(CAS cas, FeatureStructure fs, ExtendedInfoExtractor eie) throws FSTRunTimeException {
		fs.setBooleanValue(uimaFeature, booleanValue.getBooleanValue());
		return fs;
	}
}
