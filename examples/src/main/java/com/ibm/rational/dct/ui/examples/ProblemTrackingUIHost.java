/*
 * Does the Eclipse host's part for 027_ui (the problem-tracking client UI) where no workbench runs: the
 * SWT display, a query result view (an IViewPart that adapts to its ClientReport, as the view of the
 * outside framework would), and the extension registry (027's plugin.xml plus one example queryFactory
 * contribution, read by Equinox's registry without OSGi). Each mode starts one job as its user would:
 *
 *   export            opens the export dialog on a view with three result rows
 *   details <out>     formats a details tab form (fields, a table, a radio group) as HTML into <out>
 *   form              registers the SWT form package, creates each object, prints labels and properties
 *   login             opens the login dialog on a location with the users alice/secret and bob/old (expired)
 *   querylist         prints the query extensions, the sorted query list and the "New" menu of a selection
 */
package com.ibm.rational.dct.ui.examples;

import com.ibm.rational.dct.artifact.core.Artifact;
import com.ibm.rational.dct.artifact.core.AuthParameterList;
import com.ibm.rational.dct.artifact.core.ListAttributeValue;
import com.ibm.rational.dct.artifact.core.Parameter;
import com.ibm.rational.dct.artifact.core.ParameterUI;
import com.ibm.rational.dct.artifact.core.ProviderLocation;
import com.ibm.rational.dct.core.form.NotebookPage;
import com.ibm.rational.dct.core.form.TabFolder;
import com.ibm.rational.dct.core.formfield.FormField;
import com.ibm.rational.dct.core.util.ProviderLocationChangeDispatcher;
import com.ibm.rational.dct.core.util.ProviderOutputEventConstructionFactory;
import com.ibm.rational.dct.core.widget.ActionGuiWidget;
import com.ibm.rational.dct.ui.dialogs.LoginDialog;
import com.ibm.rational.dct.ui.export.DetailsFormHTMLFormatter;
import com.ibm.rational.dct.ui.export.ExportQueryResultDialog;
import com.ibm.rational.dct.ui.form.FormFactory;
import com.ibm.rational.dct.ui.form.FormPackage;
import com.ibm.rational.dct.ui.form.SwtTabFolder;
import com.ibm.rational.dct.ui.form.SwtTabForm;
import com.ibm.rational.dct.ui.form.SwtTabPage;
import com.ibm.rational.dct.ui.form.impl.FormPackageImpl;
import com.ibm.rational.dct.ui.form.provider.SwtFormItemProvider;
import com.ibm.rational.dct.ui.form.provider.SwtTabFormItemProvider;
import com.ibm.rational.dct.ui.querylist.IQueryExtension;
import com.ibm.rational.dct.ui.querylist.PTQueryListViewActionBarContributor;
import com.ibm.rational.dct.ui.querylist.QueryExtensionUtil;
import com.ibm.rational.dct.ui.querylist.QueryListViewerSorter;
import com.ibm.rational.dct.ui.widgets.ActionGuiRadioButton;
import com.ibm.rational.dct.ui.widgets.ActionGuiRadioGroup;
import com.ibm.rational.query.core.Query;
import com.ibm.rational.query.core.QueryFolder;
import com.ibm.rational.report.core.ClientReport;
import com.ibm.rational.report.core.ReportOutput;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Proxy;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.PropertyResourceBundle;

import org.eclipse.core.runtime.ContributorFactorySimple;
import org.eclipse.core.runtime.IExtensionRegistry;
import org.eclipse.core.runtime.RegistryFactory;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.emf.common.command.BasicCommandStack;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EClassifier;
import org.eclipse.emf.ecore.EPackage;
import org.eclipse.emf.edit.domain.AdapterFactoryEditingDomain;
import org.eclipse.emf.edit.provider.ComposedAdapterFactory;
import org.eclipse.emf.edit.provider.IItemPropertyDescriptor;
import org.eclipse.emf.edit.provider.ReflectiveItemProviderAdapterFactory;
import org.eclipse.jface.action.ActionContributionItem;
import org.eclipse.jface.action.IContributionItem;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Group;

import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.IViewPart;

/**
 * Static entry points only, with no instances; the one piece of shared state is pluginXmlAdded,
 * which startRegistry reads and writes.
 */
public class ProblemTrackingUIHost {
	/**
	 * Prefix for classpath resource names with no leading slash, since the class loader's
	 * getResourceAsStream is given these names; the details mode also uses it for the stylesheet
	 * path.
	 */
	public static final String BUNDLE = "com/ibm/rational/dct/ui/bundle/";
	/**
	 * Set by the first startRegistry call in this JVM so that 027's plugin.xml is added to the
	 * registry at most once, even if querylist or another caller starts the registry again.
	 */
	private static boolean pluginXmlAdded;

	/**
	 * No argument maps to the empty string, which reaches the default case and exits with status
	 * 2; "details" reads args[1] without checking it, so a missing output path ends in an
	 * ArrayIndexOutOfBoundsException.
	 */
	public static void main(String[] args) throws Exception {
		switch (args.length == 0 ? "" : args[0]) {
		case "export":
			// The dialog gets no parent shell; a return code of 0 is reported as a finished export
			// and any other code as a cancel.
			int rc = new ExportQueryResultDialog(null, queryResultView(sampleReport())).open();
			System.out.println(rc == 0 ? "export dialog closed after the export" : "export dialog cancelled");
			break;
		case "details":
			// The form's widgets need a live parent, so a shell is made on the default display;
			// sampleTabForm packs it but never opens it, and the formatter reads the widgets
			// directly.
			Shell shell = new Shell(Display.getDefault());
			// Empty column and row lists: only the report's title and its report format's
			// stylesheet, DetailsForm.xsl under BUNDLE, feed the HTML formatter.
			ClientReport report = new ClientReport("Defect DEF00042", new ArrayList<>(), new ArrayList<>());
			report.getReportFormat().setStyleSheet(BUNDLE + "xsl/DetailsForm.xsl");
			new DetailsFormHTMLFormatter().format(sampleTabForm(shell), report, new ReportOutput(new File(args[1])));
			System.out.println("wrote " + args[1]);
			break;
		case "form":
			form();
			break;
		case "login":
			login();
			break;
		case "querylist":
			querylist();
			break;
		default:
			System.err.println("usage: ProblemTrackingUIHost export | details <out.html> | form | login | querylist");
			System.exit(2);
		}
	}

	/** Three defects with their ID, headline and state. */
	public static ClientReport sampleReport() {
		// Each inner list is one row in column order ID, Headline, State; the second headline
		// holds a semicolon and the third a non-ASCII letter, so the exporter gets rows with
		// separators and characters beyond ASCII.
		return new ClientReport("All defects", Arrays.asList("ID", "Headline", "State"), Arrays.asList(
				Arrays.asList("DEF00041", "Crash on save", "Open"),
				Arrays.asList("DEF00042", "Wrong total; rounding", "Assigned"),
				Arrays.asList("DEF00043", "Umlaut \u00e4 lost in title", "Closed")));
	}

	/** The query result view: it adapts to its report, as the framework's result view does. */
	public static IViewPart queryResultView(final ClientReport report) {
		// A dynamic proxy stands in for the view; every method not named below returns null, so
		// callers may only use methods that return an object or void, since a null returned for a
		// primitive result type throws NullPointerException.
		return (IViewPart) Proxy.newProxyInstance(IViewPart.class.getClassLoader(), new Class[] { IViewPart.class },
				(proxy, method, args) -> {
					switch (method.getName()) {
					case "getAdapter":
						// The key is compared by identity, so only the exact ClientReport class
						// yields the report; a subclass or any other adapter type gets null.
						return args[0] == ClientReport.class ? report : null;
					case "equals":
						// Identity equality paired with identityHashCode keeps the proxy usable as
						// a key in hash-based collections.
						return proxy == args[0];
					case "hashCode":
						return System.identityHashCode(proxy);
					case "toString":
					case "getTitle":
						return "Query results";
					default:
						return null;
					}
				});
	}

	/**
	 * A details form of defect DEF00042 in that shell: page "Main" with a text field, a list field
	 * and a radio group (Low chosen); page "History" with a table of notes.
	 */
	public static SwtTabForm sampleTabForm(Shell shell) {
		// All widgets below are children of the shell itself, laid out in one column; the tab
		// pages only hold ActionGuiWidget wrappers that point at them.
		shell.setLayout(new GridLayout(1, false));
		// Built top down: the folder is created from the form and each page from the folder, so
		// the form must exist before its folder and the folder before its pages.
		SwtTabForm form = FormFactory.eINSTANCE.createSwtTabForm(shell);
		form.setArtifact(new Artifact("Defect", "DEF00042"));
		SwtTabFolder folder = FormFactory.eINSTANCE.createSwtTabFolder(form);
		SwtTabPage main = FormFactory.eINSTANCE.createSwtTabPage(folder);
		main.setNotebookPage(new NotebookPage("Main"));
		Text headline = new Text(shell, SWT.BORDER);
		headline.setText("Wrong total; rounding");
		org.eclipse.swt.widgets.List keywords = new org.eclipse.swt.widgets.List(shell, SWT.MULTI);
		keywords.setItems("billing", "rounding");
		Group priority = new Group(shell, SWT.NONE);
		priority.setLayout(new GridLayout(2, false));
		Button high = new Button(priority, SWT.RADIO);
		high.setText("High");
		Button low = new Button(priority, SWT.RADIO);
		low.setText("Low");
		low.setSelection(true);
		// The group wraps the SWT Group; each ActionGuiRadioButton pairs a Parameter with one SWT
		// button, and the chosen value lives only in the buttons' selection, here Low.
		ActionGuiRadioGroup radio = new ActionGuiRadioGroup(new FormField("Priority", 9, null), priority);
		radio.getChildren().add(new ActionGuiRadioButton(new Parameter(new ParameterUI("High", 0), null), high));
		radio.getChildren().add(new ActionGuiRadioButton(new Parameter(new ParameterUI("Low", 0), null), low));
		// added out of their order on the page; the formatter writes them top to bottom
		main.getActionGuiWidgets().add(radio);
		main.getActionGuiWidgets().add(new ActionGuiWidget(new FormField("Keywords", 7,
				new ListAttributeValue(Arrays.asList("billing", "rounding"))), keywords));
		// Inserted at index 0 after the other two, so the page's list ends up as Headline,
		// Priority, Keywords.
		main.getActionGuiWidgets().add(0, new ActionGuiWidget(new FormField("Headline", 2, "Wrong total; rounding"), headline));
		SwtTabPage history = FormFactory.eINSTANCE.createSwtTabPage(folder);
		history.setNotebookPage(new NotebookPage("History"));
		// One TableColumn per header; each TableItem's setText array gives one string per column
		// in that order.
		Table notes = new Table(shell, SWT.BORDER);
		for (String column : new String[] { "Date", "Note" })
			new TableColumn(notes, SWT.NONE).setText(column);
		new TableItem(notes, SWT.NONE).setText(new String[] { "2024-03-01", "Submitted" });
		new TableItem(notes, SWT.NONE).setText(new String[] { "2024-03-04", "Assigned to alice" });
		history.getActionGuiWidgets().add(new ActionGuiWidget(new FormField("Notes", 20, null), notes));
		// Computes the widgets' sizes from their contents before the form is handed to a
		// formatter.
		shell.pack();
		return form;
	}

	/**
	 * init registers the package in the global EPackage registry, and the first line prints
	 * whether the registry returns that same instance; the loop relies on every EClass of the
	 * package having at least one supertype, since it reads index 0 of the list.
	 */
	static void form() {
		FormPackage formPackage = FormPackageImpl.init();
		System.out.println("registered " + FormPackage.eNS_URI + ": " + (EPackage.Registry.INSTANCE.getEPackage(FormPackage.eNS_URI) == formPackage));
		for (EClassifier classifier : formPackage.getEClassifiers())
			if (classifier instanceof EClass)
				System.out.println("created " + FormFactory.eINSTANCE.create((EClass) classifier).eClass().getName()
						+ " (" + classifier.getClassifierID() + ", a " + ((EClass) classifier).getESuperTypes().get(0).getName() + ")");
		// The composed factory has no delegates; the two item providers use it only for their text
		// and property descriptors here, and both objects are made without a parent shell.
		ComposedAdapterFactory adapterFactory = new ComposedAdapterFactory();
		SwtFormItemProvider formProvider = new SwtFormItemProvider(adapterFactory);
		SwtTabFormItemProvider tabFormProvider = new SwtTabFormItemProvider(adapterFactory);
		Object form = FormFactory.eINSTANCE.createSwtForm();
		Object tabForm = FormFactory.eINSTANCE.createSwtTabForm();
		System.out.println(formProvider.getText(form) + ": " + names(formProvider.getPropertyDescriptors(form), form));
		System.out.println(tabFormProvider.getText(tabForm) + ": " + names(tabFormProvider.getPropertyDescriptors(tabForm), tabForm));
	}

	/**
	 * Builds "Name (description) Name (description)" for each descriptor against the given object,
	 * trimming the trailing space; an empty list yields an empty string, and each element must be
	 * an IItemPropertyDescriptor or the cast throws.
	 */
	private static String names(java.util.List<?> descriptors, Object object) {
		StringBuilder s = new StringBuilder();
		for (Object d : descriptors)
			s.append(((IItemPropertyDescriptor) d).getDisplayName(object)).append(" (")
					.append(((IItemPropertyDescriptor) d).getDescription(object)).append(") ");
		return s.toString().trim();
	}

	static void login() {
		Display display = Display.getDefault();
		ProviderLocation location = new ProviderLocation("defects@localhost");
		location.addUser("alice", "secret", false);
		location.addUser("bob", "old", true);
		// Both listeners are registered before the dialog opens, so every output event and every
		// location change during the login is printed; authenticated is true once the location
		// carries an authentication object.
		ProviderOutputEventConstructionFactory.addListener(e -> System.out.println("output: " + e.message));
		ProviderLocationChangeDispatcher.getInstance().addListener(
				e -> System.out.println("location changed: " + e.getProviderLocation() + " authenticated=" + (e.getProviderLocation().getAuthentication() != null)));
		new LoginDialog(null, location, new AuthParameterList("", ""), "").open();
		// the login job, and the dialogs its listener opens, run on until nothing is left for 300 ms
		long end = System.currentTimeMillis() + 120000;
		int quiet = 0;
		while (quiet < 6 && System.currentTimeMillis() < end) {
			// Drains every pending event before the idle check, so work queued by the dialog's
			// listeners runs before the shells are counted.
			while (display.readAndDispatch())
				;
			quiet = Job.getJobManager().isIdle() && display.getShells().length == 0 ? quiet + 1 : 0;
			try {
				Thread.sleep(50);
			} catch (InterruptedException e) {
				// An interrupt ends the wait at once.
				return;
			}
		}
	}

	static void querylist() {
		// The contribution binds the provider "defects" to DefectQueryExtension on the
		// queryFactory extension point, and it must be in the registry before QueryExtensionUtil
		// is asked for that provider on the next line.
		startRegistry("<plugin><extension point=\"com.ibm.rational.dct.ui.queryFactory\"><factory provider=\"defects\" class=\""
				+ DefectQueryExtension.class.getName() + "\"/></extension></plugin>");
		System.out.println("query extension of defects: " + QueryExtensionUtil.getInstance().getConfigurationElement("defects"));
		// Queries and folders are mixed, and their names differ in case, so the printed list shows
		// how the sorter orders kinds and names.
		java.util.List<Object> entries = new ArrayList<>(Arrays.asList(query("Open defects"), folder("Public"),
				query("all defects"), folder("Personal")));
		// The sorter is called with a null viewer, so its compare must decide from the two
		// elements alone.
		entries.sort((a, b) -> new QueryListViewerSorter().compare(null, a, b));
		System.out.println("sorted: " + entries);
		ComposedAdapterFactory adapterFactory = new ComposedAdapterFactory(new ReflectiveItemProviderAdapterFactory());
		AdapterFactoryEditingDomain domain = new AdapterFactoryEditingDomain(adapterFactory, new BasicCommandStack());
		PTQueryListViewActionBarContributor contributor = new PTQueryListViewActionBarContributor(domain, null);
		MenuManager menu = new MenuManager();
		// The menu is filled before the selection is given, and it is read only afterwards, so the
		// submenus printed are those after selectionChanged; the code takes the first top-level
		// item to be a menu manager.
		contributor.contributeToMenu(menu);
		TabFolder folder = FormFactory.eINSTANCE.createSwtTabFolder();
		contributor.selectionChanged(new StructuredSelection(folder));
		for (IContributionItem item : ((IMenuManager) menu.getItems()[0]).getItems())
			if (item instanceof IMenuManager) {
				System.out.print("menu " + ((MenuManager) item).getMenuText() + ":");
				for (IContributionItem action : ((IMenuManager) item).getItems())
					System.out.print(" [" + ((ActionContributionItem) action).getAction().getText() + "]");
				System.out.println();
				((ActionContributionItem) ((IMenuManager) item).getItems()[0]).getAction().run();
				System.out.println("after the first action the folder holds " + folder.getTabPages().size() + " page(s)");
			}
	}

	private static Query query(String name) {
		// Only getName and toString are overridden, so the sorter sees the name and the printed
		// list shows "query <name>".
		return new Query() {
			public String getName() {
				return name;
			}

			public String toString() {
				return "query " + name;
			}
		};
	}

	private static QueryFolder folder(String name) {
		// Same as query, printing "folder <name>", so the two kinds can be told apart in the
		// sorted output.
		return new QueryFolder() {
			public String getName() {
				return name;
			}

			public String toString() {
				return "folder " + name;
			}
		};
	}

	/** The query factory the example contributes for the provider "defects". */
	public static class DefectQueryExtension implements IQueryExtension {
		public String toString() {
			return "DefectQueryExtension";
		}
	}

	/**
	 * The extension registry of this JVM (made on the first call unless another host of this JVM made
	 * it), holding 027's plugin.xml, to which the given plugin.xml texts are added, each as a
	 * contribution of its own.
	 */
	public static synchronized IExtensionRegistry startRegistry(String... pluginXmls) {
		try {
			// A default registry set up earlier in this JVM is reused, so several hosts share one
			// registry.
			IExtensionRegistry registry = RegistryFactory.getRegistry();
			if (registry == null) {
				// Made with no storage strategy and a throwaway master token; the provider set
				// next makes later RegistryFactory.getRegistry calls return this registry.
				registry = RegistryFactory.createRegistry(null, new Object(), null);
				final IExtensionRegistry created = registry;
				RegistryFactory.setDefaultRegistryProvider(() -> created);
			}
			if (!pluginXmlAdded) {
				// The flag is set before the add, so if reading plugin.xml fails, later calls do
				// not try again.
				pluginXmlAdded = true;
				ClassLoader loader = ProblemTrackingUIHost.class.getClassLoader();
				// Both streams are closed by the try block; plugin.properties supplies the
				// translations for the %keys in plugin.xml, and a missing resource yields null,
				// which fails when the bundle is built and is wrapped below.
				try (InputStream xml = loader.getResourceAsStream(BUNDLE + "plugin.xml");
						InputStream properties = loader.getResourceAsStream(BUNDLE + "plugin.properties")) {
					registry.addContribution(xml, ContributorFactorySimple.createContributor("com.ibm.rational.dct.ui"), false,
							"com.ibm.rational.dct.ui", new PropertyResourceBundle(properties), null);
				}
			}
			// Each text becomes a separate, non-persisted contribution under the examples
			// contributor, named with System.nanoTime so that names added within one run stay
			// distinct.
			for (String pluginXml : pluginXmls)
				registry.addContribution(new ByteArrayInputStream(pluginXml.getBytes(StandardCharsets.UTF_8)),
						ContributorFactorySimple.createContributor("com.ibm.rational.dct.ui.examples"), false,
						"example" + System.nanoTime(), null, null);
			return registry;
		} catch (Exception e) {
			// Any failure, whether I/O, a parse error or a null stream, surfaces as an
			// IllegalStateException that keeps the cause.
			throw new IllegalStateException("cannot start the extension registry", e);
		}
	}
}
