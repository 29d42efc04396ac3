/*
 * Exercises the EMF form model. init registers the package under its namespace URI and returns the
 * same instance when called again. The factory creates each of the five classes by classifier ID
 * and rejects a foreign EClass. The item providers give forms and tab forms their labels, property
 * descriptors, icon and viewer notifications.
 */
package com.ibm.rational.dct.ui.form.impl;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ibm.rational.dct.ui.form.FormFactory;
import com.ibm.rational.dct.ui.form.FormPackage;
import com.ibm.rational.dct.ui.form.SwtForm;
import com.ibm.rational.dct.ui.form.SwtTabForm;
import com.ibm.rational.dct.ui.form.provider.SwtFormItemProvider;
import com.ibm.rational.dct.ui.form.provider.SwtTabFormItemProvider;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.emf.common.notify.Notification;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EPackage;
import org.eclipse.emf.ecore.EcoreFactory;
import org.eclipse.emf.edit.provider.ComposedAdapterFactory;
import org.eclipse.emf.edit.provider.IItemPropertyDescriptor;
import org.eclipse.emf.edit.provider.IItemPropertySource;
import org.eclipse.emf.edit.provider.IViewerNotification;
import org.junit.jupiter.api.Test;

class FormPackageImplTest {
	@Test
	void packageFactoryAndItemProviders() {
		FormPackage formPackage = FormPackageImpl.init();
		// Looking up the namespace URI in the global registry yields the package that init
		// returned.
		assertSame(formPackage, EPackage.Registry.INSTANCE.getEPackage("http:///com/ibm/rational/dct/ui/form.ecore"));
		assertSame(formPackage, FormPackageImpl.init());
		String[] names = { "SwtForm", "SwtTabFolder", "SwtTabPage", "SwtPage", "SwtTabForm" };
		for (int id = 0; id < names.length; id++) {
			// Classifiers must appear in this order, with each list position equal to the
			// classifier ID.
			EClass eClass = (EClass) formPackage.getEClassifiers().get(id);
			assertEquals(id, eClass.getClassifierID());
			assertEquals(names[id], FormFactory.eINSTANCE.create(eClass).eClass().getName());
		}
		// An EClass created outside the package is unknown to the factory.
		EClass foreign = EcoreFactory.eINSTANCE.createEClass();
		foreign.setName("Other");
		assertThrows(IllegalArgumentException.class, () -> FormFactory.eINSTANCE.create(foreign));
		// The feature ID constants must equal the index of shell within each class's features.
		assertEquals(FormPackage.SWT_FORM__SHELL, formPackage.getSwtForm().getFeatureID(formPackage.getSwtForm_Shell()));
		assertEquals(FormPackage.SWT_TAB_FORM__SHELL, formPackage.getSwtTabForm().getFeatureID(formPackage.getSwtTabForm_Shell()));

		ComposedAdapterFactory adapterFactory = new ComposedAdapterFactory();
		SwtFormItemProvider formProvider = new SwtFormItemProvider(adapterFactory);
		SwtForm form = FormFactory.eINSTANCE.createSwtForm();
		// With no adapter factory set, the label is the type name alone; once one is set, the
		// label also includes the factory's toString.
		assertEquals("SWT Form", formProvider.getText(form));
		form.setAdapterFactory(adapterFactory);
		assertEquals("SWT Form " + adapterFactory, formProvider.getText(form));
		List<?> descriptors = formProvider.getPropertyDescriptors(form);
		assertEquals(1, descriptors.size());
		IItemPropertyDescriptor shell = (IItemPropertyDescriptor) descriptors.get(0);
		assertEquals("Shell", shell.getDisplayName(form));
		assertEquals("The Shell of the SWT Form", shell.getDescription(form));
		// Only the icon path at the end of the image's string form is compared.
		assertTrue(formProvider.getImage(form).toString().endsWith("icons/full/obj16/SwtForm.gif"));

		SwtTabFormItemProvider tabFormProvider = new SwtTabFormItemProvider(adapterFactory);
		SwtTabForm tabForm = FormFactory.eINSTANCE.createSwtTabForm();
		// The folder is built with the tab form as its argument; the assertSame below shows the
		// tab form then returns it as its Tab Folder.
		SwtTabFolderImpl folder = new SwtTabFolderImpl(tabForm);
		List<String> tabFormNames = new ArrayList<>();
		for (Object d : tabFormProvider.getPropertyDescriptors(tabForm))
			tabFormNames.add(((IItemPropertyDescriptor) d).getDisplayName(tabForm));
		assertEquals(List.of("Tab Folder", "Shell"), tabFormNames);
		// The property value comes wrapped as an IItemPropertySource, and getEditableValue unwraps
		// the folder itself.
		Object tabFolderValue = ((IItemPropertyDescriptor) tabFormProvider.getPropertyDescriptors(tabForm).get(0)).getPropertyValue(tabForm);
		assertSame(folder, ((IItemPropertySource) tabFolderValue).getEditableValue(tabForm));

		// a new shell refreshes the label only
		List<Notification> seen = new ArrayList<>();
		tabFormProvider.addListener(seen::add);
		// Attaching the provider as an adapter lets it receive the tab form's changes and pass
		// them on to its listeners.
		tabForm.eAdapters().add(tabFormProvider);
		// Setting the shell, even to null, produces exactly one notification.
		tabForm.setShell(null);
		assertEquals(1, seen.size());
		IViewerNotification shellChange = (IViewerNotification) seen.get(0);
		assertTrue(shellChange.isLabelUpdate());
		assertFalse(shellChange.isContentRefresh());
	}
}
