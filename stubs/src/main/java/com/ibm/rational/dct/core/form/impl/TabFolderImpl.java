/*
 * Stand-in for the defect-tracking framework's TabFolder implementation (dct.core.form.impl): its tab
 * pages are a containment list.
 */
package com.ibm.rational.dct.core.form.impl;

import com.ibm.rational.dct.core.form.FormPackage;
import com.ibm.rational.dct.core.form.TabFolder;

import org.eclipse.emf.common.util.EList;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.impl.EObjectImpl;

public class TabFolderImpl extends EObjectImpl implements TabFolder {
	protected TabFolderImpl() {
		this(FormPackage.eINSTANCE.getTabFolder());
	}

	protected TabFolderImpl(EClass eClass) {
		eSetClass(eClass);
	}

	public EList getTabPages() {
		return (EList) eGet(FormPackage.eINSTANCE.getTabFolder_TabPages());
	}
}
