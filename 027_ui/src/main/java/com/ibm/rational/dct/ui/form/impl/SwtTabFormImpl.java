/*
 * Implements the SWT tab form: the shell is a model feature reached through eGet and eSet, and the
 * adapter factory is a plain field.
 */
package com.ibm.rational.dct.ui.form.impl;

import com.ibm.rational.dct.core.form.impl.TabFormImpl;
import com.ibm.rational.dct.ui.form.FormPackage;
import com.ibm.rational.dct.ui.form.SwtTabForm;

import org.eclipse.emf.common.notify.AdapterFactory;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Shell;

public class SwtTabFormImpl extends TabFormImpl implements SwtTabForm {
	/**
	 * Not one of the model features, so eGet and eSet don't see it.
	 */
	private AdapterFactory adapterFactory_;

	public SwtTabFormImpl() {
		super(FormPackage.eINSTANCE.getSwtTabForm());
	}

	/** A tab form shown in the shell of that composite. */
	public SwtTabFormImpl(Composite composite) {
		// Runs first so the EClass is in place before setShell looks up the feature; only the
		// composite's shell is kept, not the composite.
		this();
		setShell(composite.getShell());
	}

	public Shell getShell() {
		return (Shell) eGet(FormPackage.eINSTANCE.getSwtTabForm_Shell());
	}

	public void setShell(Shell shell) {
		eSet(FormPackage.eINSTANCE.getSwtTabForm_Shell(), shell);
	}

	public AdapterFactory getAdapterFactory() {
		return adapterFactory_;
	}

	public void setAdapterFactory(AdapterFactory adapterFactory) {
		adapterFactory_ = adapterFactory;
	}
}
