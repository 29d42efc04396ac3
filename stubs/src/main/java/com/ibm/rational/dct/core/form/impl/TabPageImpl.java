/*
 * Stand-in for the defect-tracking framework's TabPage implementation (dct.core.form.impl).
 */
package com.ibm.rational.dct.core.form.impl;

import com.ibm.rational.dct.core.form.FormPackage;
import com.ibm.rational.dct.core.form.NotebookPage;
import com.ibm.rational.dct.core.form.TabPage;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.impl.EObjectImpl;

public class TabPageImpl extends EObjectImpl implements TabPage {
	private NotebookPage notebookPage_;
	private final List widgets_ = new ArrayList();

	protected TabPageImpl() {
		this(FormPackage.eINSTANCE.getTabPage());
	}

	protected TabPageImpl(EClass eClass) {
		eSetClass(eClass);
	}

	public NotebookPage getNotebookPage() {
		return notebookPage_;
	}

	public void setNotebookPage(NotebookPage notebookPage) {
		notebookPage_ = notebookPage;
	}

	public List getActionGuiWidgets() {
		return widgets_;
	}
}
