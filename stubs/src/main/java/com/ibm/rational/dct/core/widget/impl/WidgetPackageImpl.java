/*
 * Stand-in for the defect-tracking framework's EMF package of GUI widgets (dct.core.widget). 027's form package
 * only has it initialized first: init() registers it under its namespace URI.
 */
package com.ibm.rational.dct.core.widget.impl;

import org.eclipse.emf.ecore.EPackage;
import org.eclipse.emf.ecore.EcoreFactory;
import org.eclipse.emf.ecore.impl.EPackageImpl;

public class WidgetPackageImpl extends EPackageImpl {
	public static final String eNS_URI = "http:///com/ibm/rational/dct/core/widget.ecore";

	private WidgetPackageImpl() {
		super(eNS_URI, EcoreFactory.eINSTANCE.createEFactory());
		setName("widget");
		setNsPrefix("com.ibm.rational.dct.core.widget");
	}

	public static EPackage init() {
		EPackage registered = EPackage.Registry.INSTANCE.getEPackage(eNS_URI);
		return registered != null ? registered : new WidgetPackageImpl();
	}
}
