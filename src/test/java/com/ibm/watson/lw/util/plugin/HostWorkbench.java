/*
 * Drives the case-import action and its dialog inside a real SWT workbench. start creates the
 * display and runs the workbench. postStartup queues importCases on the UI thread and then closes
 * the workbench whether the import worked or not. importCases supplies the selection and active
 * part a context menu would give, arms a timer that fills in the dialog, and calls run, which
 * stays in the modal dialog until the timer presses OK. It then pumps events until the import job
 * ends and prints what the job wrote for the parent test to match.
 */
package com.ibm.watson.lw.util.plugin;

import java.io.File;
import java.lang.reflect.Proxy;
import java.util.Arrays;

import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.equinox.app.IApplication;
import org.eclipse.equinox.app.IApplicationContext;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.IPageLayout;
import org.eclipse.ui.IPerspectiveFactory;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.IWorkbenchPartSite;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.application.WorkbenchAdvisor;

import com.ibm.watson.lw.util.plugin.tools.caseimporter.ImportCasesAction;

/**
 * The test's workbench application: runs ImportCasesAction on the folder Cases/Import as the
 * folder's context menu would, fills in the dialog it opens (the experiment folder given as the
 * first argument, collection "run1", view "_InitialView", Import XMI), presses OK, waits for the
 * import job and prints what it wrote. A second argument names a screenshot file of the dialog.
 */
public class HostWorkbench implements IApplication {

	/**
	 * Perspective with the editor area hidden and no views, so the window holds nothing beyond
	 * what the test opens.
	 */
	public static class EmptyPerspective implements IPerspectiveFactory {
		public void createInitialLayout(IPageLayout layout) {
			layout.setEditorAreaVisible(false);
		}
	}

	public Object start(IApplicationContext context) throws Exception {
		final String[] args = (String[]) context.getArguments().get(IApplicationContext.APPLICATION_ARGS);
		final Display display = PlatformUI.createDisplay();
		// createAndRunWorkbench returns only after the workbench closes, so dispose runs after
		// importCases has finished.
		PlatformUI.createAndRunWorkbench(display, new WorkbenchAdvisor() {
			public String getInitialWindowPerspectiveId() {
				return "langware.host003.perspective";
			}

			public void postStartup() {
				// asyncExec runs the import after postStartup returns, on the UI thread, once the
				// workbench window exists.
				display.asyncExec(() -> {
					try {
						importCases(display, args);
					} catch (Exception e) {
						// The stack trace goes to stdout, which the parent test reads, and the
						// workbench is still closed so the process can exit.
						e.printStackTrace(System.out);
					}
					PlatformUI.getWorkbench().close();
				});
			}
		});
		display.dispose();
		return IApplication.EXIT_OK;
	}

	static void importCases(Display display, String[] args) throws Exception {
		IProject project = ResourcesPlugin.getWorkspace().getRoot().getProject("Cases");
		if (!project.exists()) project.create(null);
		project.open(null);
		IFolder folder = project.getFolder("Import");
		if (!folder.exists()) folder.create(true, true, null);

		final IWorkbenchWindow window = PlatformUI.getWorkbench().getActiveWorkbenchWindow();
		// Dynamic proxies stand in for the part and its site. Only getWorkbenchWindow and getSite
		// return a value; every other method returns null.
		IWorkbenchPartSite site = (IWorkbenchPartSite) Proxy.newProxyInstance(HostWorkbench.class.getClassLoader(),
				new Class<?>[] { IWorkbenchPartSite.class }, (proxy, m, a) -> m.getName().equals("getWorkbenchWindow") ? window : null);
		IWorkbenchPart part = (IWorkbenchPart) Proxy.newProxyInstance(HostWorkbench.class.getClassLoader(),
				new Class<?>[] { IWorkbenchPart.class }, (proxy, m, a) -> m.getName().equals("getSite") ? site : null);

		ImportCasesAction action = new ImportCasesAction();
		// These two calls give the action the Cases/Import folder and, through the proxies, the
		// window, as the folder's context menu would.
		action.selectionChanged(null, new StructuredSelection(folder));
		action.setActivePart(null, part);
		// The timer fires 1500 ms later on the UI thread while run is inside the dialog's modal
		// loop, so the active shell is taken to be the dialog.
		display.timerExec(1500, () -> {
			Shell dialog = display.getActiveShell();
			StringBuilder widgets = new StringBuilder();
			walk(dialog, widgets);
			System.out.println("dialog=" + widgets);
			for (Control c : all(dialog)) {
				if (c instanceof Text && ((Text) c).getToolTipText() != null) {
					String tip = ((Text) c).getToolTipText();
					// Fields are found by the start of their tooltip text, not by their position
					// in the dialog.
					if (tip.startsWith("Enter location")) ((Text) c).setText(args[0]);
					if (tip.startsWith("Enter name")) ((Text) c).setText("run1");
					if (tip.startsWith("Enter view")) ((Text) c).setText("_InitialView");
				}
				if (c instanceof Button && "Import XMI".equals(((Button) c).getText())) ((Button) c).setSelection(true);
			}
			if (args.length > 1) {
				try {
					// With a second argument, the X "import" command captures the whole root
					// window into that file before OK is pressed. Failures are printed and
					// ignored.
					new ProcessBuilder("import", "-window", "root", args[1]).start().waitFor();
				} catch (Exception e) {
					e.printStackTrace(System.out);
				}
			}
			for (Control c : all(dialog)) {
				// Sending SWT.Selection to the OK button runs its listeners as a click would,
				// which ends the modal loop and lets run return.
				if (c instanceof Button && "OK".equals(((Button) c).getText())) c.notifyListeners(SWT.Selection, new Event());
			}
		});
		action.run(null);
		// find(null) returns every job, and the import job is picked out by its name.
		Job[] jobs = Job.getJobManager().find(null);
		for (Job job : jobs) {
			if (job.getName().equals("Import Watson Experiments")) {
				// This code runs on the UI thread, so it keeps dispatching events while polling
				// every 50 ms instead of blocking in join.
				while (job.getState() != Job.NONE) {
					while (display.readAndDispatch()) {
					}
					Thread.sleep(50);
				}
				System.out.println("job=" + job.getResult().getMessage());
			}
		}
		String[] txt = folder.getFolder("run1").getLocation().toFile().list();
		String[] zips = project.getFolder("XMI/run1").getLocation().toFile().list();
		// Both listings are sorted so the printed arrays do not depend on file-system order.
		Arrays.sort(txt);
		Arrays.sort(zips);
		System.out.println("imported=" + Arrays.toString(txt) + " xmi=" + Arrays.toString(zips));
		System.out.println("QID_101.txt=" + new String(java.nio.file.Files.readAllBytes(
				new File(folder.getFolder("run1").getLocation().toFile(), "QID_101.txt").toPath())).replace("\n", "|"));
	}

	/**
	 * Collects every descendant control depth first, each parent before its children.
	 */
	static java.util.List<Control> all(Composite parent) {
		java.util.List<Control> list = new java.util.ArrayList<Control>();
		for (Control c : parent.getChildren()) {
			list.add(c);
			if (c instanceof Composite) list.addAll(all((Composite) c));
		}
		return list;
	}

	/**
	 * Appends the non-empty text of each label, button and text field as [text] in tree order. The
	 * test compares this string against the dialog's expected layout.
	 */
	static void walk(Composite parent, StringBuilder out) {
		for (Control c : all(parent)) {
			String text = c instanceof Label ? ((Label) c).getText() : c instanceof Button ? ((Button) c).getText()
					: c instanceof Text ? ((Text) c).getText() : null;
			if (text != null && !text.isEmpty()) out.append('[').append(text).append(']');
		}
	}

	public void stop() {
	}
}
