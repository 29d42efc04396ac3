package com.ibm.rational.dct.ui.form;

import com.ibm.rational.dct.ui.form.impl.FormPackageImpl;

import org.eclipse.emf.ecore.EAttribute;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EDataType;
import org.eclipse.emf.ecore.EPackage;

/**
 * The EMF package of the SWT forms: each extends the core form class of the same role and adds
 * the SWT shell it is shown in. Feature ids follow those of the core classes.
 */
public interface FormPackage extends EPackage {
	String eNAME = "form"; //$NON-NLS-1$
	String eNS_URI = "http:///com/ibm/rational/dct/ui/form.ecore"; //$NON-NLS-1$
	String eNS_PREFIX = "com.ibm.rational.dct.ui.form"; //$NON-NLS-1$

	FormPackage eINSTANCE = FormPackageImpl.init();

	int SWT_FORM = 0;
	int SWT_FORM__SHELL = com.ibm.rational.dct.core.form.FormPackage.FORM_FEATURE_COUNT + 0;
	int SWT_FORM_FEATURE_COUNT = com.ibm.rational.dct.core.form.FormPackage.FORM_FEATURE_COUNT + 1;
	int SWT_TAB_FOLDER = 1;
	int SWT_TAB_PAGE = 2;
	int SWT_PAGE = 3;
	int SWT_TAB_FORM = 4;
	int SWT_TAB_FORM__TAB_FOLDER = com.ibm.rational.dct.core.form.FormPackage.TAB_FORM__TAB_FOLDER;
	int SWT_TAB_FORM__SHELL = com.ibm.rational.dct.core.form.FormPackage.TAB_FORM_FEATURE_COUNT + 0;
	int SWT_TAB_FORM_FEATURE_COUNT = com.ibm.rational.dct.core.form.FormPackage.TAB_FORM_FEATURE_COUNT + 1;
	int SHELL = 5;

	EClass getSwtForm();

	EAttribute getSwtForm_Shell();

	EClass getSwtTabFolder();

	EClass getSwtTabPage();

	EClass getSwtPage();

	EClass getSwtTabForm();

	EAttribute getSwtTabForm_Shell();

	EDataType getShell();

	FormFactory getFormFactory();
}
