/*
 * Implements the SWT page. The form is a plain field set only by the one-argument constructor, so
 * getForm returns null for a page made with the no-argument one.
 */
package com.ibm.rational.dct.ui.form.impl;

import com.ibm.rational.dct.core.form.impl.PageImpl;
import com.ibm.rational.dct.ui.form.FormPackage;
import com.ibm.rational.dct.ui.form.SwtForm;
import com.ibm.rational.dct.ui.form.SwtPage;

public class SwtPageImpl extends PageImpl implements SwtPage {
	private SwtForm form_;

	public SwtPageImpl() {
		super(FormPackage.eINSTANCE.getSwtPage());
	}

	/** A page of that form. */
	public SwtPageImpl(SwtForm form) {
		this();
		form_ = form;
	}

	public SwtForm getForm() {
		return form_;
	}
}
