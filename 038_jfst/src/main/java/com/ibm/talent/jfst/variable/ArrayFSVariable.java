package com.ibm.talent.jfst.variable;

import java.util.Iterator;
import java.util.List;

import org.apache.uima.cas.ArrayFS;
import org.apache.uima.cas.CAS;
import org.apache.uima.cas.FeatureStructure;
import org.apache.uima.cas.Type;

/**
 * This class implements variables holding array feature structures.
 * 
 * 
 */

public class ArrayFSVariable extends FeatureStructureVariable {
	static String getCopyright() {
		return "\n\n(C) Copyright Sample Labs 2006, 2013.\n\n";
	}

	/**
	 * Construct variables holding arrays.
	 * 
	 * @param name
	 *            name of the variable
	 * @param type
	 *            UIMA type of the array.
	 */
	public ArrayFSVariable(String name, Type type) {
		super(name, type);
	}

	public ArrayFSVariable(ArrayFSVariable dup) {
		super(dup);
	}

	/**
	 * Builds a new CAS array holding the list on top of the value stack, in list order, on every
	 * call. The stack must not be empty, since peek throws on an empty stack.
	 */
	public FeatureStructure getFSValue(CAS cas) {
		FeatureStructure fs;
		// Every element must be a FeatureStructure, or the cast in the loop throws.
		List list = (List) values.peek();
		ArrayFS temp = cas.createArrayFS(list.size());
		Iterator i = list.iterator();
		int j = 0;
		while(i.hasNext())
			temp.set(j++, (FeatureStructure)i.next());

		fs = (FeatureStructure) temp;

		return fs;
	}
}
