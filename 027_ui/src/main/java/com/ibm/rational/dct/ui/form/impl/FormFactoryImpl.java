/*
 * EMF factory for the SWT form model. create maps a classifier ID to a new instance of the
 * matching implementation class, and string conversion for the Shell data type is handed to the
 * EFactoryImpl defaults. IDs 0 to 4 and 5 match those FormPackageImpl passes to createEClass and
 * createEDataType, so both classes must change together. Overloads that take a Composite, form or
 * folder pass that parent to the implementation's constructor, while the no-argument forms use its
 * default constructor.
 */
package com.ibm.rational.dct.ui.form.impl;

import com.ibm.rational.dct.ui.form.FormFactory;
import com.ibm.rational.dct.ui.form.FormPackage;
import com.ibm.rational.dct.ui.form.SwtForm;
import com.ibm.rational.dct.ui.form.SwtPage;
import com.ibm.rational.dct.ui.form.SwtTabFolder;
import com.ibm.rational.dct.ui.form.SwtTabForm;
import com.ibm.rational.dct.ui.form.SwtTabPage;

import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EDataType;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.impl.EFactoryImpl;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Shell;

public class FormFactoryImpl extends EFactoryImpl implements FormFactory {

	/**
	 * An ID outside 0 to 4, including the Shell data type's 5, throws IllegalArgumentException
	 * naming the class.
	 */
	public EObject create(EClass eClass) {
		switch (eClass.getClassifierID()) {
			case 0: return createSwtForm();
			case 1: return createSwtTabFolder();
			case 2: return createSwtTabPage();
			case 3: return createSwtPage();
			case 4: return createSwtTabForm();
			default:
				throw new IllegalArgumentException("The class '" + eClass.getName() + "' is not a valid classifier");
		}
	}

	/**
	 * Only classifier 5, the Shell data type, is accepted; any other data type throws
	 * IllegalArgumentException.
	 */
	public Object createFromString(EDataType eDataType, String initialValue) {
		switch (eDataType.getClassifierID()) {
			case 5:
				return createShellFromString(eDataType, initialValue);
			default:
				throw new IllegalArgumentException("The datatype '" + eDataType.getName() + "' is not a valid classifier");
		}
	}

	public String convertToString(EDataType eDataType, Object instanceValue) {
		switch (eDataType.getClassifierID()) {
			case 5:
				return convertShellToString(eDataType, instanceValue);
			default:
				throw new IllegalArgumentException("The datatype '" + eDataType.getName() + "' is not a valid classifier");
		}
	}

	public SwtForm createSwtForm() {
		SwtFormImpl swtForm = new SwtFormImpl();
		return swtForm;
	}

	public SwtTabFolder createSwtTabFolder() {
		SwtTabFolderImpl swtTabFolder = new SwtTabFolderImpl();
		return swtTabFolder;
	}

	public SwtTabPage createSwtTabPage() {
		SwtTabPageImpl swtTabPage = new SwtTabPageImpl();
		return swtTabPage;
	}

	public SwtPage createSwtPage() {
		SwtPageImpl swtPage = new SwtPageImpl();
		return swtPage;
	}

	public SwtTabForm createSwtTabForm() {
		SwtTabFormImpl swtTabForm = new SwtTabFormImpl();
		return swtTabForm;
	}

	public SwtPage createSwtPage(SwtForm form) {
		return new SwtPageImpl(form);
	}

	public Shell createShellFromString(EDataType eDataType, String initialValue) {
		// The base result is cast to Shell, so a value of any other type would throw
		// ClassCastException here.
		return (Shell)super.createFromString(eDataType, initialValue);
	}

	public String convertShellToString(EDataType eDataType, Object instanceValue) {
		return super.convertToString(eDataType, instanceValue);
	}

	public SwtForm createSwtForm(Composite composite) {
		return new SwtFormImpl(composite);
	}

	public SwtTabForm createSwtTabForm(Composite composite) {
		return new SwtTabFormImpl(composite);
	}

	public SwtTabPage createSwtTabPage(SwtTabFolder folder) {
		return new SwtTabPageImpl(folder);
	}

	public SwtTabFolder createSwtTabFolder(SwtTabForm form) {
		return new SwtTabFolderImpl(form);
	}

	public FormPackage getFormPackage() {
		return (FormPackage)getEPackage();
	}

	/**
	 * Static route to the package singleton that needs no factory instance.
	 */
	public static FormPackage getPackage() {
		return FormPackage.eINSTANCE;
	}

}
