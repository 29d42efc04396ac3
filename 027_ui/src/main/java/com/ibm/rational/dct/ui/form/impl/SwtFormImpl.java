/*
 * Implements the SWT form by keeping the shell as a model feature, read and written through eGet
 * and eSet, and the adapter factory as a plain field.
 */
package com.ibm.rational.dct.ui.form.impl;

import com.ibm.rational.dct.core.form.impl.FormImpl;
import com.ibm.rational.dct.ui.form.FormPackage;
import com.ibm.rational.dct.ui.form.SwtForm;

import org.eclipse.emf.common.notify.AdapterFactory;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Shell;

public class SwtFormImpl extends FormImpl implements SwtForm {
	/**
	 * Outside the model features, so eGet and eSet never reach it.
	 */
	private AdapterFactory adapterFactory_;

	public SwtFormImpl() {
		super(FormPackage.eINSTANCE.getSwtForm());
	}

	/** A form shown in the shell of that composite. */
	public SwtFormImpl(Composite composite) {
		// this() sets the EClass first, and setShell needs it to resolve the shell feature.
		this();
		setShell(composite.getShell());
	}

	public Shell getShell() {
		return (Shell) eGet(FormPackage.eINSTANCE.getSwtForm_Shell());
	}

	public void setShell(Shell shell) {
		eSet(FormPackage.eINSTANCE.getSwtForm_Shell(), shell);
	}

	public AdapterFactory getAdapterFactory() {
		return adapterFactory_;
	}

	public void setAdapterFactory(AdapterFactory adapterFactory) {
		adapterFactory_ = adapterFactory;
	}
}
