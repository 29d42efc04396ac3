/*
 * Stand-in for the defect-tracking framework's form package implementation (dct.core.form.impl). The
 * model is built here in code. A Form's 16 features are not used by 027 beyond their count (027's
 * SWT forms number their own features after them); they stand here as untyped properties.
 */
package com.ibm.rational.dct.core.form.impl;

import com.ibm.rational.dct.core.form.Form;
import com.ibm.rational.dct.core.form.FormPackage;
import com.ibm.rational.dct.core.form.Page;
import com.ibm.rational.dct.core.form.TabFolder;
import com.ibm.rational.dct.core.form.TabForm;
import com.ibm.rational.dct.core.form.TabPage;

import org.eclipse.emf.ecore.EAttribute;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EPackage;
import org.eclipse.emf.ecore.EReference;
import org.eclipse.emf.ecore.EcorePackage;
import org.eclipse.emf.ecore.EcoreFactory;
import org.eclipse.emf.ecore.impl.EPackageImpl;

public class FormPackageImpl extends EPackageImpl implements FormPackage {
	private EClass formEClass;
	private EClass tabFolderEClass;
	private EClass tabPageEClass;
	private EClass pageEClass;
	private EClass tabFormEClass;

	private FormPackageImpl() {
		super(eNS_URI, EcoreFactory.eINSTANCE.createEFactory());
	}

	private static boolean isInited = false;

	public static FormPackage init() {
		if (isInited)
			return (FormPackage) EPackage.Registry.INSTANCE.getEPackage(eNS_URI);
		FormPackageImpl thePackage = new FormPackageImpl();
		isInited = true;
		thePackage.createContents();
		return thePackage;
	}

	private void createContents() {
		setName(eNAME);
		setNsPrefix(eNS_PREFIX);
		setNsURI(eNS_URI);
		formEClass = createEClass(FORM);
		for (int i = 0; i < FORM_FEATURE_COUNT; i++)
			createEAttribute(formEClass, i);
		tabFolderEClass = createEClass(TAB_FOLDER);
		createEReference(tabFolderEClass, TAB_FOLDER__TAB_PAGES);
		tabPageEClass = createEClass(TAB_PAGE);
		pageEClass = createEClass(PAGE);
		tabFormEClass = createEClass(TAB_FORM);
		createEReference(tabFormEClass, TAB_FORM__TAB_FOLDER);

		tabFormEClass.getESuperTypes().add(formEClass);
		EcorePackage ecore = EcorePackage.eINSTANCE;
		initEClass(formEClass, Form.class, "Form", false, false, true);
		for (int i = 0; i < FORM_FEATURE_COUNT; i++)
			initEAttribute((EAttribute) formEClass.getEStructuralFeatures().get(i), ecore.getEJavaObject(), "property" + i,
					null, 0, 1, Form.class, true, false, true, false, false, true, false, true);
		initEClass(tabFolderEClass, TabFolder.class, "TabFolder", false, false, true);
		initEReference(getTabFolder_TabPages(), tabPageEClass, null, "tabPages", null, 0, -1, TabFolder.class, false,
				false, true, true, false, false, true, false, true);
		initEClass(tabPageEClass, TabPage.class, "TabPage", false, false, true);
		initEClass(pageEClass, Page.class, "Page", false, false, true);
		initEClass(tabFormEClass, TabForm.class, "TabForm", false, false, true);
		initEReference(getTabForm_TabFolder(), tabFolderEClass, null, "tabFolder", null, 0, 1, TabForm.class, false,
				false, true, true, false, false, true, false, true);
		createResource(eNS_URI);
	}

	public EClass getForm() {
		return formEClass;
	}

	public EClass getTabFolder() {
		return tabFolderEClass;
	}

	public EReference getTabFolder_TabPages() {
		return (EReference) tabFolderEClass.getEStructuralFeatures().get(0);
	}

	public EClass getTabPage() {
		return tabPageEClass;
	}

	public EClass getPage() {
		return pageEClass;
	}

	public EClass getTabForm() {
		return tabFormEClass;
	}

	public EReference getTabForm_TabFolder() {
		return (EReference) tabFormEClass.getEStructuralFeatures().get(0);
	}
}
