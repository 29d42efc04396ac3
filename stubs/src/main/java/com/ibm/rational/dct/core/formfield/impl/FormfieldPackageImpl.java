/*
 * Stand-in for the defect-tracking framework's EMF package of form fields (dct.core.formfield). 027's form package
 * only has it initialized first: init() registers it under its namespace URI.
 */
package com.ibm.rational.dct.core.formfield.impl;

import org.eclipse.emf.ecore.EPackage;
import org.eclipse.emf.ecore.EcoreFactory;
import org.eclipse.emf.ecore.impl.EPackageImpl;

public class FormfieldPackageImpl extends EPackageImpl {
	public static final String eNS_URI = "http:///com/ibm/rational/dct/core/formfield.ecore";

	private FormfieldPackageImpl() {
		super(eNS_URI, EcoreFactory.eINSTANCE.createEFactory());
		setName("formfield");
		setNsPrefix("com.ibm.rational.dct.core.formfield");
	}

	public static EPackage init() {
		EPackage registered = EPackage.Registry.INSTANCE.getEPackage(eNS_URI);
		return registered != null ? registered : new FormfieldPackageImpl();
	}
}
