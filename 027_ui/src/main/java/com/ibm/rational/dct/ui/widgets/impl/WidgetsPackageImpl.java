/*
 * Builds the widgets package metadata in two phases. createPackageContents makes the three
 * EClasses, then initializePackageContents names the package, sets the radio group's supertype and
 * binds each EClass to its Java class. init runs both once; later calls fetch the instance from
 * the global package registry by namespace URI.
 */
package com.ibm.rational.dct.ui.widgets.impl;

import com.ibm.rational.dct.ui.form.impl.FormPackageImpl;
import com.ibm.rational.dct.ui.widgets.ActionGuiRadioButton;
import com.ibm.rational.dct.ui.widgets.ActionGuiRadioGroup;
import com.ibm.rational.dct.ui.widgets.ActionGuiWidgetGroup;
import com.ibm.rational.dct.ui.widgets.WidgetsPackage;

import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EPackage;
import org.eclipse.emf.ecore.EcoreFactory;
import org.eclipse.emf.ecore.impl.EPackageImpl;

/**
 * The widgets package; it is built together with the form package (FormPackageImpl.init).
 */
public class WidgetsPackageImpl extends EPackageImpl implements WidgetsPackage {
	private EClass actionGuiWidgetGroupEClass = null;
	private EClass actionGuiRadioGroupEClass = null;
	private EClass actionGuiRadioButtonEClass = null;

	private WidgetsPackageImpl() {
		super(eNS_URI, EcoreFactory.eINSTANCE.createEFactory());
	}

	private static boolean isInited = false;

	public static WidgetsPackage init() {
		if (isInited) return (WidgetsPackage)EPackage.Registry.INSTANCE.getEPackage(eNS_URI);
		WidgetsPackageImpl theWidgetsPackage = new WidgetsPackageImpl();
		// Set before the form package and contents are built, so an init call that comes back here
		// during that work takes the registry path instead of building a second package.
		isInited = true;
		FormPackageImpl.init();
		theWidgetsPackage.createPackageContents();
		theWidgetsPackage.initializePackageContents();
		return theWidgetsPackage;
	}

	public EClass getActionGuiWidgetGroup() {
		return actionGuiWidgetGroupEClass;
	}

	public EClass getActionGuiRadioGroup() {
		return actionGuiRadioGroupEClass;
	}

	public EClass getActionGuiRadioButton() {
		return actionGuiRadioButtonEClass;
	}

	private boolean isCreated = false;

	public void createPackageContents() {
		if (isCreated) return;
		isCreated = true;
		actionGuiWidgetGroupEClass = createEClass(ACTION_GUI_WIDGET_GROUP);
		actionGuiRadioGroupEClass = createEClass(ACTION_GUI_RADIO_GROUP);
		actionGuiRadioButtonEClass = createEClass(ACTION_GUI_RADIO_BUTTON);
	}

	private boolean isInitialized = false;

	public void initializePackageContents() {
		// Needs createPackageContents to have run first, since the EClass fields are still null
		// before it.
		if (isInitialized) return;
		isInitialized = true;
		setName(eNAME);
		setNsPrefix(eNS_PREFIX);
		setNsURI(eNS_URI);
		actionGuiRadioGroupEClass.getESuperTypes().add(actionGuiWidgetGroupEClass);
		// The flags mark each class as neither abstract nor an interface, and as generated.
		initEClass(actionGuiWidgetGroupEClass, ActionGuiWidgetGroup.class, "ActionGuiWidgetGroup", false, false, true);
		initEClass(actionGuiRadioGroupEClass, ActionGuiRadioGroup.class, "ActionGuiRadioGroup", false, false, true);
		initEClass(actionGuiRadioButtonEClass, ActionGuiRadioButton.class, "ActionGuiRadioButton", false, false, true);
		// Done last, once the package is named and all its classes are set up.
		createResource(eNS_URI);
	}
}
