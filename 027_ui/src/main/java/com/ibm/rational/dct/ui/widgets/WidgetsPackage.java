/*
 * Declares the widgets model package's name, namespace URI, prefix and the ids of its three
 * classifiers.
 */
package com.ibm.rational.dct.ui.widgets;

import com.ibm.rational.dct.ui.widgets.impl.WidgetsPackageImpl;

import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EPackage;

/**
 * The EMF package of the client's form widgets.
 */
public interface WidgetsPackage extends EPackage {
	String eNAME = "widgets"; //$NON-NLS-1$
	String eNS_URI = "http:///com/ibm/rational/dct/ui/widgets.ecore"; //$NON-NLS-1$
	String eNS_PREFIX = "com.ibm.rational.dct.ui.widgets"; //$NON-NLS-1$

	/**
	 * First access runs WidgetsPackageImpl.init, which also sets up the form package.
	 */
	WidgetsPackage eINSTANCE = WidgetsPackageImpl.init();

	/**
	 * These ids are the ones createPackageContents passes to createEClass, in the same order.
	 */
	int ACTION_GUI_WIDGET_GROUP = 0;
	int ACTION_GUI_RADIO_GROUP = 1;
	int ACTION_GUI_RADIO_BUTTON = 2;

	EClass getActionGuiWidgetGroup();

	EClass getActionGuiRadioGroup();

	EClass getActionGuiRadioButton();
}
