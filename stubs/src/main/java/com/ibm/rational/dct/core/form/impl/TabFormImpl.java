/*
 * Stand-in for the defect-tracking framework's TabForm implementation (dct.core.form.impl).
 */
package com.ibm.rational.dct.core.form.impl;

import com.ibm.rational.dct.artifact.core.Artifact;
import com.ibm.rational.dct.core.form.FormPackage;
import com.ibm.rational.dct.core.form.TabFolder;
import com.ibm.rational.dct.core.form.TabForm;

import org.eclipse.emf.ecore.EClass;

public class TabFormImpl extends FormImpl implements TabForm {
	private Artifact artifact_;

	protected TabFormImpl() {
		this(FormPackage.eINSTANCE.getTabForm());
	}

	protected TabFormImpl(EClass eClass) {
		super(eClass);
	}

	public TabFolder getTabFolder() {
		return (TabFolder) eGet(FormPackage.eINSTANCE.getTabForm_TabFolder());
	}

	public void setTabFolder(TabFolder tabFolder) {
		eSet(FormPackage.eINSTANCE.getTabForm_TabFolder(), tabFolder);
	}

	public Artifact getArtifact() {
		return artifact_;
	}

	public void setArtifact(Artifact artifact) {
		artifact_ = artifact;
	}
}
