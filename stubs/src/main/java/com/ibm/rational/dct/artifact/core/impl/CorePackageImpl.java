/*
 * Stand-in for the defect-tracking framework's EMF package of the artifact core. 027's form package
 * only has it initialized first: init() registers it under its namespace URI.
 */
package com.ibm.rational.dct.artifact.core.impl;

import org.eclipse.emf.ecore.EPackage;
import org.eclipse.emf.ecore.EcoreFactory;
import org.eclipse.emf.ecore.impl.EPackageImpl;

public class CorePackageImpl extends EPackageImpl {
	public static final String eNS_URI = "http:///com/ibm/rational/dct/artifact/core.ecore";

	private CorePackageImpl() {
		super(eNS_URI, EcoreFactory.eINSTANCE.createEFactory());
		setName("core");
		setNsPrefix("com.ibm.rational.dct.artifact.core");
	}

	public static EPackage init() {
		EPackage registered = EPackage.Registry.INSTANCE.getEPackage(eNS_URI);
		return registered != null ? registered : new CorePackageImpl();
	}
}
