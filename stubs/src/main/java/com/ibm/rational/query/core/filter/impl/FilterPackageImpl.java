/*
 * Stand-in for the defect-tracking framework's EMF package of query filters (query.core.filter). 027's form package
 * only has it initialized first: init() registers it under its namespace URI.
 */
package com.ibm.rational.query.core.filter.impl;

import org.eclipse.emf.ecore.EPackage;
import org.eclipse.emf.ecore.EcoreFactory;
import org.eclipse.emf.ecore.impl.EPackageImpl;

public class FilterPackageImpl extends EPackageImpl {
	public static final String eNS_URI = "http:///com/ibm/rational/query/core/filter.ecore";

	private FilterPackageImpl() {
		super(eNS_URI, EcoreFactory.eINSTANCE.createEFactory());
		setName("filter");
		setNsPrefix("com.ibm.rational.query.core.filter");
	}

	public static EPackage init() {
		EPackage registered = EPackage.Registry.INSTANCE.getEPackage(eNS_URI);
		return registered != null ? registered : new FilterPackageImpl();
	}
}
