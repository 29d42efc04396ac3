package com.ibm.talent.jfst.variable;

import org.apache.uima.cas.CAS;
import org.apache.uima.cas.FeatureStructure;
import org.apache.uima.cas.Type;

/**
 * This class implements variables holding feature structures.
 * 
 * 
 */
public class FeatureStructureVariable extends Variable {
	static String getCopyright() {
		return "\n\n(C) Copyright Sample Labs 2006, 2013.\n\n";
	}

	/**
	 * Construct variables holding feature structures.
	 * 
	 * @param name
	 *            name of the variable
	 * @param type
	 *            UIMA type of the feature structure
	 */

	public FeatureStructureVariable(String name, Type type) {
		super(name, type);
	}

	public FeatureStructureVariable(FeatureStructureVariable dup) {
		super(dup);
	}

	/**
	 * Returns the top of the value stack, or null when the stack is empty. The CAS is not used
	 * here, but ArrayFSVariable overrides this to build a new array in it.
	 */
	public FeatureStructure getFSValue(CAS cas) {
		if (values.size() > 0)
			return (FeatureStructure) values.peek();
		else
			return null;
	}

}
