/*
 * Stand-in for the defect-tracking framework's EMF package of forms (dct.core.form): the classes Form,
 * TabFolder, TabPage, Page and TabForm. 027's own SWT form package extends them and hard-codes their
 * feature counts (a Form has 16 features, a TabForm one more: its tab folder), so this model has them.
 */
package com.ibm.rational.dct.core.form;

import com.ibm.rational.dct.core.form.impl.FormPackageImpl;

import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EPackage;
import org.eclipse.emf.ecore.EReference;

public interface FormPackage extends EPackage {
	String eNAME = "form";
	String eNS_URI = "http:///com/ibm/rational/dct/core/form.ecore";
	String eNS_PREFIX = "com.ibm.rational.dct.core.form";

	FormPackage eINSTANCE = FormPackageImpl.init();

	int FORM = 0;
	int FORM_FEATURE_COUNT = 16;
	int TAB_FOLDER = 1;
	int TAB_FOLDER__TAB_PAGES = 0;
	int TAB_PAGE = 2;
	int PAGE = 3;
	int TAB_FORM = 4;
	int TAB_FORM__TAB_FOLDER = FORM_FEATURE_COUNT;
	int TAB_FORM_FEATURE_COUNT = FORM_FEATURE_COUNT + 1;

	EClass getForm();

	EClass getTabFolder();

	EReference getTabFolder_TabPages();

	EClass getTabPage();

	EClass getPage();

	EClass getTabForm();

	EReference getTabForm_TabFolder();
}
