/*
 * Implements the SWT tab folder. The one-argument constructor makes the new folder the given
 * form's tab folder, so that form must not be null.
 */
package com.ibm.rational.dct.ui.form.impl;

import com.ibm.rational.dct.core.form.impl.TabFolderImpl;
import com.ibm.rational.dct.ui.form.FormPackage;
import com.ibm.rational.dct.ui.form.SwtTabFolder;
import com.ibm.rational.dct.ui.form.SwtTabForm;

public class SwtTabFolderImpl extends TabFolderImpl implements SwtTabFolder {
	public SwtTabFolderImpl() {
		super(FormPackage.eINSTANCE.getSwtTabFolder());
	}

	/** The tab folder of that form. */
	public SwtTabFolderImpl(SwtTabForm form) {
		this();
		form.setTabFolder(this);
	}
}
