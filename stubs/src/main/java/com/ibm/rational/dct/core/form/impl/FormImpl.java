/*
 * Stand-in for the defect-tracking framework's Form implementation (dct.core.form.impl). Its features
 * are kept reflectively (EMF's dynamic storage) under the EClass the object is given.
 */
package com.ibm.rational.dct.core.form.impl;

import com.ibm.rational.dct.core.form.Form;
import com.ibm.rational.dct.core.form.FormPackage;

import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.impl.EObjectImpl;

public class FormImpl extends EObjectImpl implements Form {
	protected FormImpl() {
		this(FormPackage.eINSTANCE.getForm());
	}

	protected FormImpl(EClass eClass) {
		eSetClass(eClass);
	}
}
