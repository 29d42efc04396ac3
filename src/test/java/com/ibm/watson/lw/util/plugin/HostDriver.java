/*
 * Headless Equinox application started by LwUtilPluginHostTest, which reads its stdout as the only
 * evidence. It first prints the plug-in's sorted extension maps. It then creates or reuses the
 * workspace project and folder, runs the import job to completion, and only after that sends each
 * imported QID_ text file through three engines that share one CAS. Last, it prints the files the
 * engines wrote.
 */
package com.ibm.watson.lw.util.plugin;

import java.io.File;
import java.nio.file.Files;
import java.util.Map;
import java.util.TreeMap;

import org.apache.uima.UIMAFramework;
import org.apache.uima.analysis_engine.AnalysisEngine;
import org.apache.uima.cas.CAS;
import org.apache.uima.cas.Type;
import org.apache.uima.cas.text.AnnotationFS;
import org.apache.uima.resource.ResourceSpecifier;
import org.apache.uima.util.XMLInputSource;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.equinox.app.IApplication;
import org.eclipse.equinox.app.IApplicationContext;

import com.ibm.watson.lw.util.plugin.tools.caseimporter.CaseImporterJob;

/**
 * The test's application in the Eclipse host: prints the plug-in's extension maps, imports the
 * cases of the folder given as its argument into the workspace folder Cases/Import with
 * CaseImporterJob, then runs XmiLoaderAE, CaseSetBuilder and SentenceExtractor on each imported
 * case, all through the workspace.
 */
public class HostDriver implements IApplication {

	public Object start(IApplicationContext context) throws Exception {
		// args[0] is the cases folder the test passes as the one application argument.
		String[] args = (String[]) context.getArguments().get(IApplicationContext.APPLICATION_ARGS);
		// Keys are copied into TreeMaps so the printed order is sorted and matches the test's
		// exact strings.
		System.out.println("annotators=" + new TreeMap<String, Object>(LwUtilPlugin.getAnnotators()).keySet());
		System.out.println("parsingRules=" + new TreeMap<String, Object>(LwUtilPlugin.getParsingRules()).keySet());
		System.out.println("dictionaries=" + new TreeMap<String, Object>(LwUtilPlugin.getDictionaries()).keySet());
		for (Map.Entry<String, ?> e : new TreeMap<String, Object>(LwUtilPlugin.getAnnotators()).entrySet()) {
			// Each value is cast to Annotator so its resource list can be printed.
			System.out.println("resources of " + e.getKey() + "=" + ((com.ibm.watson.lw.util.plugin.tools.annotators.Annotator) e.getValue()).getResources());
		}

		IProject project = ResourcesPlugin.getWorkspace().getRoot().getProject("Cases");
		// The project is created only when missing and opened in either case, because the folder
		// below needs an open project.
		if (!project.exists()) project.create(null);
		project.open(null);
		IFolder folder = project.getFolder("Import");
		if (!folder.exists()) folder.create(true, true, null);

		// schedule followed by join blocks until the import ends, so the folder listing below sees
		// every imported file.
		Job job = new CaseImporterJob(new File(args[0]), folder, true, true, "_InitialView");
		job.schedule();
		job.join();
		System.out.println("job=" + job.getResult().getMessage());

		// Whitelist entries are regular expressions, with the dots in the package prefixes
		// escaped.
		AnalysisEngine loader = engine("XmiLoaderAE", "Whitelist", new String[] { "com\\.ibm\\..*", "uima\\.tt\\..*" });
		// Both destinations are workspace paths. Their contents are read back through
		// LwUtilPlugin.getFile after the loop.
		AnalysisEngine caseSets = engine("CaseSetBuilder", "destinationFolder", "Cases/sets/crohns.txt");
		AnalysisEngine sentences = engine("SentenceExtractor", "destinationFolder", "Cases/sentences");
		// Only files named QID_* are taken, sorted by name so 101 is processed before 102 and the
		// written outputs are in a fixed order.
		File[] txts = folder.getLocation().toFile().listFiles((dir, name) -> name.startsWith("QID_"));
		java.util.Arrays.sort(txts);
		for (File txt : txts) {
			System.out.println("file=" + txt.getName() + " text=" + Files.readString(txt.toPath()).replace("\n", "|"));
			// Each case gets a fresh CAS holding only its text. The three engines then run on that
			// same CAS in turn, so the later ones see what the loader added.
			CAS cas = loader.newCAS();
			cas.setDocumentText(Files.readString(txt.toPath()));
			loader.process(cas);
			caseSets.process(cas);
			sentences.process(cas);
			Type crohns = cas.getTypeSystem().getType("com.ibm.watson.hutt.med.CrohnsDisease");
			for (AnnotationFS a : cas.getAnnotationIndex(crohns)) {
				System.out.println("loaded=" + a.getCoveredText() + " stage=" + a.getFeatureValueAsString(crohns.getFeatureByBaseName("stage")));
			}
		}
		// Newlines are shown as "|", so two cases in the set print as "101|102|".
		System.out.println("crohns.txt=" + Files.readString(LwUtilPlugin.getFile("Cases/sets/crohns.txt").toPath()).replace("\n", "|"));
		System.out.println("sentences=" + Files.readString(new File(LwUtilPlugin.getFile("Cases/sentences"),
				"CrohnsDisease.txt").toPath()).replace("\n", "|"));
		// File.list has no fixed order, and the test accepts either order of the two zips.
		System.out.println("zips=" + java.util.Arrays.toString(project.getFolder("XMI/Import").getLocation().toFile().list()));
		return IApplication.EXIT_OK;
	}

	private static AnalysisEngine engine(String name, Object... params) throws Exception {
		// Descriptors are read as resources of the plug-in bundle, not from the source tree as
		// Uima003 does, because this code runs inside the installed host.
		XMLInputSource in = new XMLInputSource(LwUtilPlugin.class.getResource("/com/ibm/watson/langware/desc/" + name + ".xml"));
		ResourceSpecifier spec = UIMAFramework.getXMLParser().parseResourceSpecifier(in);
		// params alternates parameter name and value, as in Uima003.spec.
		for (int i = 0; i < params.length; i += 2) {
			((org.apache.uima.resource.ResourceCreationSpecifier) spec).getMetaData().getConfigurationParameterSettings()
					.setParameterValue((String) params[i], params[i + 1]);
		}
		return UIMAFramework.produceAnalysisEngine(spec);
	}

	public void stop() {
	}
}
