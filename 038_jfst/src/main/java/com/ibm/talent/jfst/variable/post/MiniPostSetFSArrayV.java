package com.ibm.talent.jfst.variable.post;

import com.ibm.talent.jfst.symbol.ExtendedInfoExtractor;
import com.ibm.talent.jfst.symbol.FSTRunTimeException;
import com.ibm.talent.jfst.symbol.post.MiniPost4FeatureStructure;
import com.ibm.talent.jfst.variable.ArrayFSVariable;
import com.ibm.talent.jfst.variable.FeatureStructureVariable;

import java.util.ArrayList;
import java.util.List;

import org.apache.uima.cas.ArrayFS;
import org.apache.uima.cas.CAS;
import org.apache.uima.cas.Feature;
import org.apache.uima.cas.FeatureStructure;
import org.apache.uima.cas.Type;

/**
 * This class implements postings to setting feature as list or array FS variables.
 * 
 * 
 */
public class MiniPostSetFSArrayV extends MiniPost4FeatureStructure {
	private final List<FeatureStructureVariable> list;

	static String getCopyright() {
		return "\n\n(C) Copyright Sample Labs 2006, 2013.\n\n";
	}

	/**
	 * 
	 * Construct a post setting a feature to an array built from variables.
	 * 
	 * @param type
	 *            uima type of the result feature structure. It binds the same operation for an entire UIMA type.
	 * @param feature
	 *            feature loc of the result feature structure
	 * @param vars
	 *            List of variables to be posted
	 */
	public MiniPostSetFSArrayV(Type type, Feature feature, List<FeatureStructureVariable> vars) {
		uimaType = type;
		uimaFeature = feature;
		list = vars;
		// Default post type when none is given. The four-argument constructor overrides it.
		postType = fASSIGN;
	}

	public MiniPostSetFSArrayV(Type type, Feature feature, List<FeatureStructureVariable> vars, int p) {
		this(type, feature, vars);
		this.setPostType(p);
	}

	public String getStringImage() {
		StringBuilder sb = new StringBuilder();
		for (FeatureStructureVariable v : list)
			sb.append(v.getName() + " ");
		return createExpressionImage("expr: ([feat: " + (uimaFeature == null ? "null" : uimaFeature.getName()) + "])",
				"expr: ([list: " + sb.toString().trim() + "])");
	}

	public boolean equals(MiniPostSetFSArrayV post) {
		if (!super.equals(post))
			return false;
		if (!list.equals(post.list))
			return false;
		return true;
	}

	/**
	 * Flattens the variables into one new CAS array in list order. An array variable adds each of
	 * its elements; any other variable adds its single value. Example: x, arr holding [a, b], y
	 * gives an array of length 4: x, a, b, y.
	 */
	public FeatureStructure post(CAS cas, FeatureStructure fs, ExtendedInfoExtractor eie) throws FSTRunTimeException {
		// The capacity is only a starting size, since flattening can add more elements than there
		// are variables.
		ArrayList<FeatureStructure> temp = new ArrayList<FeatureStructure>(list.size());
		for (FeatureStructureVariable v : list) {
			// Array variables contribute each of their elements.
			if (v instanceof ArrayFSVariable) {
				// The array variable must hold a list; an empty one makes getValue return null and
				// the loop throw.
				List<FeatureStructure> a2 = (List<FeatureStructure>) v.getValue();
				for (FeatureStructure element : a2)
					temp.add(element);
			} else
				temp.add(v.getFSValue(cas));
		}

		// A plain variable with no value adds a null element.
		ArrayFS tempFS = cas.createArrayFS(temp.size());
		int i = 0;
		for (FeatureStructure feat : temp)
			tempFS.set(i++, feat);

		fs.setFeatureValue(uimaFeature, tempFS);
		return fs;
	}
}
