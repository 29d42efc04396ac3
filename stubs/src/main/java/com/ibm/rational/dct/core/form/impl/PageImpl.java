/*
 * Stand-in for the defect-tracking framework's Page implementation (dct.core.form.impl).
 */
package com.ibm.rational.dct.core.form.impl;

import com.ibm.rational.dct.core.form.FormPackage;
import com.ibm.rational.dct.core.form.Page;

import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.impl.EObjectImpl;

public class PageImpl extends EObjectImpl implements Page {
	protected PageImpl() {
		this(FormPackage.eINSTANCE.getPage());
	}

	protected PageImpl(EClass eClass) {
		eSetClass(eClass);
	}
}
