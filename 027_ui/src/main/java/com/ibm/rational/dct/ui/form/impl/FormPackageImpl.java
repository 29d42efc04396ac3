/*
 * Builds and registers the Ecore metadata for the SWT form model: five classes, each extending the
 * matching class of the core form package, plus a Shell data type used by the shell attributes of
 * SwtForm and SwtTabForm. init is the entry point. It reuses or creates the instance, initializes
 * the packages this model depends on, then runs two build phases on both this package and the
 * widgets package. createPackageContents allocates the classes, the attributes and the data type;
 * initializePackageContents names them, links supertypes and sets types and bounds. Each phase
 * ignores repeat calls, and the getters return null until the first phase has run.
 */
package com.ibm.rational.dct.ui.form.impl;

import com.ibm.rational.dct.artifact.core.impl.CorePackageImpl;
import com.ibm.rational.dct.core.formfield.impl.FormfieldPackageImpl;
import com.ibm.rational.dct.core.widget.impl.WidgetPackageImpl;
import com.ibm.rational.dct.ui.form.FormFactory;
import com.ibm.rational.dct.ui.form.FormPackage;
import com.ibm.rational.dct.ui.form.SwtForm;
import com.ibm.rational.dct.ui.form.SwtPage;
import com.ibm.rational.dct.ui.form.SwtTabFolder;
import com.ibm.rational.dct.ui.form.SwtTabForm;
import com.ibm.rational.dct.ui.form.SwtTabPage;
import com.ibm.rational.dct.ui.widgets.impl.WidgetsPackageImpl;
import com.ibm.rational.query.core.filter.impl.FilterPackageImpl;
import com.ibm.rational.query.core.impl.QueryPackageImpl;
import com.ibm.rational.query.core.operandconstraint.impl.OperandconstraintPackageImpl;

import org.eclipse.emf.ecore.EAttribute;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EDataType;
import org.eclipse.emf.ecore.EPackage;
import org.eclipse.emf.ecore.impl.EPackageImpl;
import org.eclipse.swt.widgets.Shell;

public class FormPackageImpl extends EPackageImpl implements FormPackage {

	private EClass swtFormEClass = null;

	private EClass swtTabFolderEClass = null;

	private EClass swtTabPageEClass = null;

	private EClass swtPageEClass = null;

	private EClass swtTabFormEClass = null;

	private EDataType shellEDataType = null;

	/**
	 * Private, so instances come only from init; binds this package's namespace URI to the form
	 * factory singleton.
	 */
	private FormPackageImpl() {
		super("http:///com/ibm/rational/dct/ui/form.ecore", FormFactory.eINSTANCE);
	}

	/**
	 * Static guard: after the first init call, later calls just return whatever the global
	 * registry holds for this URI.
	 */
	private static boolean isInited = false;

	public static FormPackage init() {
		if (isInited) return (FormPackage)EPackage.Registry.INSTANCE.getEPackage("http:///com/ibm/rational/dct/ui/form.ecore");
		// Reuses a FormPackageImpl already registered under this URI and otherwise constructs a
		// new one.
		FormPackageImpl theFormPackage = (FormPackageImpl)(EPackage.Registry.INSTANCE.getEPackage("http:///com/ibm/rational/dct/ui/form.ecore") instanceof FormPackageImpl ? EPackage.Registry.INSTANCE.getEPackage("http:///com/ibm/rational/dct/ui/form.ecore") : new FormPackageImpl());
		// Set before the dependent packages are initialized, so a nested call back into init
		// returns early instead of recursing.
		isInited = true;
		// Dependencies come first; the core form package must be registered before
		// initializePackageContents looks it up to set supertypes.
		CorePackageImpl.init();
		QueryPackageImpl.init();
		FilterPackageImpl.init();
		OperandconstraintPackageImpl.init();
		com.ibm.rational.dct.core.form.impl.FormPackageImpl.init();
		FormfieldPackageImpl.init();
		WidgetPackageImpl.init();
		WidgetsPackageImpl theWidgetsPackage = (WidgetsPackageImpl)(EPackage.Registry.INSTANCE.getEPackage("http:///com/ibm/rational/dct/ui/widgets.ecore") instanceof WidgetsPackageImpl ? EPackage.Registry.INSTANCE.getEPackage("http:///com/ibm/rational/dct/ui/widgets.ecore") : WidgetsPackageImpl.eINSTANCE);
		// Both packages create their contents before either is initialized, so references between
		// them point to objects that already exist.
		theFormPackage.createPackageContents();
		theWidgetsPackage.createPackageContents();
		theFormPackage.initializePackageContents();
		theWidgetsPackage.initializePackageContents();
		return theFormPackage;
	}

	public EClass getSwtForm() {
		return swtFormEClass;
	}

	public EAttribute getSwtForm_Shell() {
		// Relies on the shell attribute being feature 0, which holds because createPackageContents
		// adds only that one feature to this class.
		return (EAttribute)swtFormEClass.getEStructuralFeatures().get(0);
	}

	public EClass getSwtTabFolder() {
		return swtTabFolderEClass;
	}

	public EClass getSwtTabPage() {
		return swtTabPageEClass;
	}

	public EClass getSwtPage() {
		return swtPageEClass;
	}

	public EClass getSwtTabForm() {
		return swtTabFormEClass;
	}

	public EAttribute getSwtTabForm_Shell() {
		return (EAttribute)swtTabFormEClass.getEStructuralFeatures().get(0);
	}

	public EDataType getShell() {
		return shellEDataType;
	}

	public FormFactory getFormFactory() {
		return (FormFactory)getEFactoryInstance();
	}

	private boolean isCreated = false;

	public void createPackageContents() {
		// Repeat calls return at once, keeping the objects made by the first call.
		if (this.isCreated) return;
		this.isCreated = true;
		// Class and data type IDs 0 to 5 must stay in step with the cases in
		// FormFactoryImpl.create and createFromString.
		this.swtFormEClass = createEClass(0);
		createEAttribute(this.swtFormEClass, 16);
		this.swtTabFolderEClass = createEClass(1);
		this.swtTabPageEClass = createEClass(2);
		this.swtPageEClass = createEClass(3);
		this.swtTabFormEClass = createEClass(4);
		createEAttribute(this.swtTabFormEClass, 17);
		this.shellEDataType = createEDataType(5);
	}

	private boolean isInitialized = false;

	public void initializePackageContents() {
		if (this.isInitialized) return;
		this.isInitialized = true;
		setName("form");
		setNsPrefix("com.ibm.rational.dct.ui.form");
		setNsURI("http:///com/ibm/rational/dct/ui/form.ecore");
		// Fetched from the registry, so the core form package must already be registered, as init
		// arranges; otherwise this is null and the supertype lines below fail.
		com.ibm.rational.dct.core.form.impl.FormPackageImpl theFormPackage_1 = (com.ibm.rational.dct.core.form.impl.FormPackageImpl)EPackage.Registry.INSTANCE.getEPackage("http:///com/ibm/rational/dct/core/form.ecore");
		this.swtFormEClass.getESuperTypes().add(theFormPackage_1.getForm());
		this.swtTabFolderEClass.getESuperTypes().add(theFormPackage_1.getTabFolder());
		this.swtTabPageEClass.getESuperTypes().add(theFormPackage_1.getTabPage());
		this.swtPageEClass.getESuperTypes().add(theFormPackage_1.getPage());
		this.swtTabFormEClass.getESuperTypes().add(theFormPackage_1.getTabForm());
		initEClass(this.swtFormEClass, SwtForm.class, "SwtForm", false, false, true);
		// Bounds 0 and 1 make shell an optional single value of the Shell data type.
		initEAttribute(getSwtForm_Shell(), getShell(), "shell", null, 0, 1, SwtForm.class, false, false, true, false, false, true, false, true);
		initEClass(this.swtTabFolderEClass, SwtTabFolder.class, "SwtTabFolder", false, false, true);
		initEClass(this.swtTabPageEClass, SwtTabPage.class, "SwtTabPage", false, false, true);
		initEClass(this.swtPageEClass, SwtPage.class, "SwtPage", false, false, true);
		initEClass(this.swtTabFormEClass, SwtTabForm.class, "SwtTabForm", false, false, true);
		initEAttribute(getSwtTabForm_Shell(), getShell(), "shell", null, 0, 1, SwtTabForm.class, false, false, true, false, false, true, false, true);
		// Ties the model's Shell data type to the SWT Shell class.
		initEDataType(this.shellEDataType, Shell.class, "Shell", true, false);
		// Done last, once all classes and attributes are set up, and uses the same namespace URI.
		createResource("http:///com/ibm/rational/dct/ui/form.ecore");
	}

}
