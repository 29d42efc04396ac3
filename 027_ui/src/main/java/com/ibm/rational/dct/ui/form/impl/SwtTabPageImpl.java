/*
 * Implements the SWT tab page. The one-argument constructor appends the new page to the end of the
 * folder's tab page list once this() has set its EClass.
 */
package com.ibm.rational.dct.ui.form.impl;

import com.ibm.rational.dct.core.form.impl.TabPageImpl;
import com.ibm.rational.dct.ui.form.FormPackage;
import com.ibm.rational.dct.ui.form.SwtTabFolder;
import com.ibm.rational.dct.ui.form.SwtTabPage;

public class SwtTabPageImpl extends TabPageImpl implements SwtTabPage {
	public SwtTabPageImpl() {
		super(FormPackage.eINSTANCE.getSwtTabPage());
	}

	/** A new last page of that folder. */
	public SwtTabPageImpl(SwtTabFolder folder) {
		this();
		folder.getTabPages().add(this);
	}
}
