/*
 * Stand-in for the defect-tracking framework's EMF package of operand constraints (query.core.operandconstraint). 027's form package
 * only has it initialized first: init() registers it under its namespace URI.
 */
package com.ibm.rational.query.core.operandconstraint.impl;

import org.eclipse.emf.ecore.EPackage;
import org.eclipse.emf.ecore.EcoreFactory;
import org.eclipse.emf.ecore.impl.EPackageImpl;

public class OperandconstraintPackageImpl extends EPackageImpl {
	public static final String eNS_URI = "http:///com/ibm/rational/query/core/operandconstraint.ecore";

	private OperandconstraintPackageImpl() {
		super(eNS_URI, EcoreFactory.eINSTANCE.createEFactory());
		setName("operandconstraint");
		setNsPrefix("com.ibm.rational.query.core.operandconstraint");
	}

	public static EPackage init() {
		EPackage registered = EPackage.Registry.INSTANCE.getEPackage(eNS_URI);
		return registered != null ? registered : new OperandconstraintPackageImpl();
	}
}
