/*
 * Declares the factory for the SWT form model objects. Each create method is paired with an
 * overload that takes the composite, form or folder the new object belongs to.
 */
package com.ibm.rational.dct.ui.form;

import com.ibm.rational.dct.ui.form.impl.FormFactoryImpl;

import org.eclipse.emf.ecore.EFactory;
import org.eclipse.swt.widgets.Composite;

/**
 * Creates the SWT form objects.
 */
public interface FormFactory extends EFactory {
	/**
	 * Built when the interface first loads, so all callers share one factory.
	 */
	FormFactory eINSTANCE = new FormFactoryImpl();

	SwtForm createSwtForm();

	SwtForm createSwtForm(Composite composite);

	SwtTabFolder createSwtTabFolder();

	SwtTabFolder createSwtTabFolder(SwtTabForm form);

	SwtTabPage createSwtTabPage();

	SwtTabPage createSwtTabPage(SwtTabFolder folder);

	SwtPage createSwtPage();

	SwtPage createSwtPage(SwtForm form);

	SwtTabForm createSwtTabForm();

	SwtTabForm createSwtTabForm(Composite composite);

	FormPackage getFormPackage();
}
