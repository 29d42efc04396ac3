/*
 * Stand-in for the defect-tracking framework's ListAttributeValue (dct artifact core): a value that
 * is a list of strings.
 */
package com.ibm.rational.dct.artifact.core;

import org.eclipse.emf.common.util.BasicEList;
import org.eclipse.emf.common.util.EList;

public class ListAttributeValue extends AttributeValue {
	public ListAttributeValue(java.util.Collection<String> values) {
		super(new BasicEList<String>(values));
	}

	public EList<String> getValue() {
		return (EList<String>) super.getValue();
	}
}
