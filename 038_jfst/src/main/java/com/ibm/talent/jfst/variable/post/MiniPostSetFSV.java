package com.ibm.talent.jfst.variable.post;

import com.ibm.talent.jfst.symbol.ExtendedInfoExtractor;
import com.ibm.talent.jfst.symbol.FSTRunTimeException;
import com.ibm.talent.jfst.symbol.post.MiniPost4FeatureStructure;
import com.ibm.talent.jfst.variable.FeatureStructureVariable;

import org.apache.uima.cas.CAS;
import org.apache.uima.cas.Feature;
import org.apache.uima.cas.FeatureStructure;
import org.apache.uima.cas.Type;

/**
 * This class implements postings to setting feature as FS variables.
 * 
 * 
 */
public class MiniPostSetFSV extends MiniPost4FeatureStructure {
	private final FeatureStructureVariable fsValue;

	static String getCopyright() {
		return "\n\n(C) Copyright Sample Labs 2006, 2013.\n\n";
	}

	/**
	 * Construct a post setting a feature from a feature structure variable.
	 * 
	 * @param type
	 *            uima type of the result feature structure. It binds the same operation for an entire UIMA type.
	 * @param feature
	 *            feature loc of the result feature structure
	 * @param fs
	 *            variable holding the value
	 */
	public MiniPostSetFSV(Type type, Feature feature, FeatureStructureVariable fs) {
		uimaType = type;
		uimaFeature = feature;
		fsValue = fs;
		// Default post type when none is given. The four-argument constructor overrides it.
		postType = fASSIGN;
	}

	public MiniPostSetFSV(Type type, Feature feature, FeatureStructureVariable fs, int p) {
		this(type, feature, fs);
		this.setPostType(p);
	}

	public String getStringImage() {
		return createExpressionImage("expr: ([feat: " + (uimaFeature == null ? "null" : uimaFeature.getName()) + "])",
				"expr: ([var: " + fsValue.getName() + "])");
	}

	public boolean equals(MiniPostSetFSV post) {
		if (!super.equals(post))
			return false;
		// Variables are compared with Variable.equals, so name, UIMA type and values must all
		// match.
		if (!fsValue.equals(post.fsValue))
			return false;
		return true;
	}

	/**
	 * Writes the variable's value at post time. An empty variable sets the feature to null. An
	 * ArrayFSVariable builds a new CAS array on each call, so every post gets a separate array.
	 */
	public FeatureStructure post(CAS cas, FeatureStructure fs, ExtendedInfoExtractor eie) throws FSTRunTimeException {
		fs.setFeatureValue(uimaFeature, fsValue.getFSValue(cas));
		return fs;
	}
}
