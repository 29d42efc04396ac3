package com.ibm.etools.spellcheck.internal;

import org.eclipse.core.runtime.preferences.IEclipsePreferences;
import org.eclipse.core.runtime.preferences.InstanceScope;
import org.eclipse.equinox.app.IApplication;
import org.eclipse.equinox.app.IApplicationContext;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IPageLayout;
import org.eclipse.ui.IPerspectiveFactory;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.application.WorkbenchAdvisor;
import org.eclipse.ui.preferences.ScopedPreferenceStore;

/**
 * The test's workbench application. The first argument names the job, the second a screenshot file
 * (for checker: an en_GB dictionary):
 * <ul>
 * <li>block: shows JFrostPreferenceBlock in a shell as the spelling preference page does, chooses
 * "English (United Kingdom)" and the user dictionary "mine.dic", presses OK, then Restore Defaults, and
 * prints what the block shows, what the preference node holds and what a listener on the plug-in's
 * preference store (the checker's) was told;</li>
 * <li>checker: the plug-in's state after its start (licence refused), then JFrostSpellChecker on its
 * own: the old user dictionary named in poe_user_dictionary imported, words checked, added, deleted,
 * and the language and user dictionary switched through the preferences;</li>
 * <li>engine: the platform's spelling service with the engine of 024's plugin.xml on a document;</li>
 * <li>dialog: the Spell Check dialog on a text target, its buttons pressed one after the other;</li>
 * <li>dialogjob: the dialog with the background lookup (run with -debug and the option useJob), Ignore
 * and Close pressed while the lookup's update is queued.</li>
 * </ul>
 */
public class SpellCheckHost implements IApplication {

	public static class EmptyPerspective implements IPerspectiveFactory {
		public void createInitialLayout(IPageLayout layout) {
			layout.setEditorAreaVisible(false);
		}
	}

	public Object start(IApplicationContext context) throws Exception {
		final String[] args = (String[]) context.getArguments().get(IApplicationContext.APPLICATION_ARGS);
		final Display display = PlatformUI.createDisplay();
		PlatformUI.createAndRunWorkbench(display, new WorkbenchAdvisor() {
			public String getInitialWindowPerspectiveId() {
				return "com.ibm.etools.spellcheck.host.perspective";
			}

			public void postStartup() {
				display.asyncExec(() -> {
					try {
						String job = args.length > 0 ? args[0] : "block";
						String shot = args.length > 1 ? args[1] : null;
						if (job.equals("checker")) SpellCheckHostJobs.checker(shot);
						else if (job.equals("engine")) SpellCheckHostJobs.engine();
						else if (job.equals("dialog")) SpellCheckHostJobs.dialog(display, shot);
						else if (job.equals("dialogjob")) SpellCheckHostJobs.dialogWithJob(display);
						else preferenceBlock(display, shot);
					} catch (Throwable e) {
						e.printStackTrace(System.out);
					}
					PlatformUI.getWorkbench().close();
				});
			}
		});
		display.dispose();
		return IApplication.EXIT_OK;
	}

	static void preferenceBlock(Display display, String shot) throws Exception {
		ScopedPreferenceStore pluginStore = new ScopedPreferenceStore(InstanceScope.INSTANCE, "com.ibm.etools.spellcheck");
		pluginStore.addPropertyChangeListener(e -> System.out.println("changed " + e.getProperty() + "=" + e.getNewValue()));

		Shell shell = new Shell(display);
		shell.setText("Spelling");
		shell.setLayout(new FillLayout());
		JFrostPreferenceBlock block = new JFrostPreferenceBlock();
		block.createControl(shell);
		block.initialize(null);
		System.out.println("languages=" + block.langCombo.getItemCount() + " shown=" + block.langCombo.getText() + "|" + block.userDict.getText());

		block.langCombo.select(block.langCombo.indexOf("English (United Kingdom)"));
		block.userDict.setText("mine.dic");
		shell.setSize(480, 160);
		shell.open();
		while (display.readAndDispatch()) {
		}
		if (shot != null) new ProcessBuilder("import", "-window", "root", shot).start().waitFor();
		block.performOk();
		IEclipsePreferences node = InstanceScope.INSTANCE.getNode("com.ibm.etools.spellcheck");
		System.out.println("stored=" + node.get("spellchecklang", null) + "|" + node.get("addenda_dictionary", null));
		System.out.println("user dictionary file=" + SpellCheckOptions.getInstance().getFullUserDictionaryName());

		block.performDefaults();
		System.out.println("defaults shown=" + block.langCombo.getText() + "|" + block.userDict.getText());
		shell.close();
	}

	public void stop() {
	}
}
