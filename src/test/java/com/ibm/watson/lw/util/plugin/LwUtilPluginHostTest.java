/*
 * Integration tests that assemble a runnable Equinox installation in a temporary directory, launch
 * it in a separate JVM, and assert on its merged console output. runHost copies the host bundles
 * and adds the plug-in and batik bundles. It also generates a test bundle holding HostDriver and
 * HostWorkbench, then writes config.ini and two sample cases before starting the launcher with the
 * chosen application. The first test runs the headless driver; the second first starts an Xvfb
 * server so the workbench can open its dialog.
 */
package com.ibm.watson.lw.util.plugin;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.TreeSet;
import java.util.concurrent.TimeUnit;
import java.util.jar.Attributes;
import java.util.jar.JarEntry;
import java.util.jar.JarOutputStream;
import java.util.jar.Manifest;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * 003 in its Eclipse host: an Equinox runtime made of the bundles the build copies to
 * target/host003/plugins, the plug-in and batik bundles the build makes in target/bundles, and a test
 * bundle that contributes to the three extension points and runs HostDriver.
 */
public class LwUtilPluginHostTest {

	/**
	 * Build output directories, relative to the working directory.
	 */
	static final Path TARGET = Path.of("target");
	/**
	 * Runtime bundles the build copies for the host.
	 */
	static final Path PLUGINS = TARGET.resolve("host003/plugins");
	/**
	 * The plug-in and batik bundles the build makes.
	 */
	public static final Path BUNDLES = TARGET.resolve("bundles");

	/**
	 * plugin.xml of the generated bundle. Its two application ids become langware.host003.driver
	 * and langware.host003.workbench because the bundle's symbolic name is langware.host003. It
	 * also declares the empty perspective HostWorkbench asks for and one contribution to each of
	 * the three extension points HostDriver prints.
	 */
	static final String DRIVER_PLUGIN_XML = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<?eclipse version=\"3.4\"?>\n<plugin>\n"
			+ " <extension id=\"driver\" point=\"org.eclipse.core.runtime.applications\"><application><run class=\"com.ibm.watson.lw.util.plugin.HostDriver\"/></application></extension>\n"
			+ " <extension id=\"workbench\" point=\"org.eclipse.core.runtime.applications\"><application><run class=\"com.ibm.watson.lw.util.plugin.HostWorkbench\"/></application></extension>\n"
			+ " <extension point=\"org.eclipse.ui.perspectives\"><perspective id=\"langware.host003.perspective\" name=\"Cases\" class=\"com.ibm.watson.lw.util.plugin.HostWorkbench$EmptyPerspective\"/></extension>\n"
			+ " <extension point=\"com.ibm.watson.langware.customAnnotators\"><annotator name=\"Concepts\" descriptor=\"desc/ConceptChain.xml\" documentation=\"concept chain\">"
			+ "<resource resource=\"data/conceptCuis.txt\"/><resource resource=\"data/conceptTypes.txt\"/></annotator></extension>\n"
			+ " <extension point=\"com.ibm.watson.langware.parsingRules\"><parsingrules name=\"Dates\" jar=\"rules/dates.jar\" documentation=\"dates\" types=\"com.ibm.watson.hutt.Date\"/></extension>\n"
			+ " <extension point=\"com.ibm.watson.langware.dictionaries\"><dictionary name=\"Drugs\" dic=\"dic/drugs.dic\" documentation=\"drugs\" types=\"com.ibm.watson.hutt.med.Drug\"/></extension>\n"
			+ "</plugin>\n";

	@Test
	void pluginMapsCaseImportAndXmiLoaderInTheWorkspace(@TempDir Path tmp) throws Exception {
		// A null display means the driver runs with no DISPLAY set.
		String out = runHost(tmp, "langware.host003.driver", null);

		assertTrue(out.contains("annotators=[Concepts]"), out);
		assertTrue(out.contains("resources of Concepts=[data/conceptCuis.txt, data/conceptTypes.txt]"), out);
		assertTrue(out.contains("parsingRules=[Dates]"), out);
		assertTrue(out.contains("dictionaries=[Drugs]"), out);
		assertTrue(out.contains("job=OK"), out);
		// Each imported text ends with the question id and the XMI location. Newlines show as "|"
		// because HostDriver replaces them.
		assertTrue(out.contains("file=QID_101.txt text=Possible Crohn disease in the ileum. No fever.||Watson Question Id: 101|XMI Location: /Cases/XMI/Import"), out);
		assertTrue(out.contains("file=QID_102.txt text="), out);
		assertTrue(out.contains("loaded=Crohn disease stage=suspected"), out);
		// Both cases share the same XMI apart from the id, so each adds its id to crohns.txt and
		// the same sentence to the sentence file.
		assertTrue(out.contains("crohns.txt=101|102|"), out);
		assertTrue(out.contains("sentences=Possible Crohn disease in the ileum.|Possible Crohn disease in the ileum.|"), out);
		assertTrue(out.contains("zips=[101.zip, 102.zip]") || out.contains("zips=[102.zip, 101.zip]"), out);
	}

	/** ImportCasesAction opens ImportCasesDialog in a workbench under Xvfb; OK starts the import. */
	@Test
	void importCasesActionOpensTheDialogAndImports(@TempDir Path tmp) throws Exception {
		// Display number 90 to 98 taken from the pid: pid 12345 gives 12345 % 9 = 6, so :96.
		int display = 90 + (int) (ProcessHandle.current().pid() % 9);
		Process xvfb = new ProcessBuilder("Xvfb", ":" + display, "-screen", "0", "1024x768x24", "-nolisten", "tcp", "-displayfd", "1").start();
		try {
			// Blocks until Xvfb is ready, so the workbench does not start before the display
			// accepts connections.
			xvfb.getInputStream().read(); // Xvfb writes its display number (-displayfd 1) once it takes connections
			String out = runHost(tmp, "langware.host003.workbench", ":" + display);
			// The expected texts follow HostWorkbench.walk's tree order: labels, buttons and
			// fields first, then the title-area texts.
			assertTrue(out.contains("dialog=[Experiment][Browse ...][Collection name][View name][Overwrite][Import XMI][Cancel][OK]"
					+ "[Watson Case Importer][ Import cases from Watson experiments into ICA Studio]"), out);
			assertTrue(out.contains("job=OK"), out);
			assertTrue(out.contains("imported=[QID_101.txt, QID_102.txt] xmi=[101.zip, 102.zip]"), out);
			// The location names run1, the collection typed into the dialog, where the driver
			// test's location says Import.
			assertTrue(out.contains("QID_101.txt=Possible Crohn disease in the ileum. No fever.||Watson Question Id: 101|XMI Location: /Cases/XMI/run1"), out);
		} finally {
			xvfb.destroy();
			xvfb.waitFor(); // its display is free for the next test
		}
	}

	/** Assembles the host in tmp, runs the application with the cases folder and returns its output. */
	static String runHost(Path tmp, String application, String display) throws Exception {
		Path plugins = Files.createDirectories(tmp.resolve("plugins"));
		// Every host bundle is copied except the OSGi framework jar, which goes on the launcher's
		// class path below instead.
		for (File jar : PLUGINS.toFile().listFiles()) {
			if (!jar.getName().startsWith("org.eclipse.osgi-")) Files.copy(jar.toPath(), plugins.resolve(jar.getName()));
		}
		for (String name : List.of("org.apache.batik.css.jar", "com.ibm.watson.lw.util.plugin.jar")) Files.copy(BUNDLES.resolve(name), plugins.resolve(name));
		// The generated test bundle is written straight into the plugins folder beside the copied
		// jars.
		driverBundle(plugins.resolve("langware.host003.jar"));

		List<String> bundles = new ArrayList<String>();
		// Names are sorted so config.ini is the same on each run. Equinox common, Felix SCR and
		// the event bundle start at level 2, core runtime starts at the default level 4, and all
		// other bundles are only installed.
		for (String name : new TreeSet<String>(List.of(plugins.toFile().list()))) {
			String start = name.startsWith("org.eclipse.equinox.common-") || name.startsWith("org.apache.felix.scr-")
					|| name.startsWith("org.eclipse.equinox.event-") ? "@2:start" : name.startsWith("org.eclipse.core.runtime-") ? "@start" : "";
			// reference:file: installs each jar in place; the colons are escaped because
			// config.ini is read as a properties file.
			bundles.add("reference\\:file\\:" + plugins.resolve(name).toAbsolutePath() + start);
		}
		Path config = Files.createDirectories(tmp.resolve("configuration"));
		// bootdelegation=* lets bundles load any class from the parent class loader, and
		// consoleLog sends the framework log to the output the test reads.
		Files.writeString(config.resolve("config.ini"), "osgi.bundles=" + String.join(",", bundles) + "\n"
				+ "osgi.bundles.defaultStartLevel=4\neclipse.application=" + application + "\neclipse.consoleLog=true\n"
				+ "org.osgi.framework.bootdelegation=*\nosgi.install.area=" + tmp.toAbsolutePath() + "\n");

		// the cases: one zip holding 101.xmi, and 102.xmi on its own
		Path cases = Files.createDirectories(tmp.resolve("cases"));
		// One sample XMI serves for both cases.
		byte[] xmi = Files.readAllBytes(Path.of("src/test/resources/xmi003/hostcase/case.xmi"));
		try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(cases.resolve("101.zip").toFile()))) {
			zip.putNextEntry(new ZipEntry("101.xmi"));
			zip.write(xmi);
		}
		// 102.xmi is the same case with id="101" replaced by id="102", so the importer sees two
		// distinct cases: one zipped and one bare.
		Files.write(cases.resolve("102.xmi"), new String(xmi, StandardCharsets.UTF_8).replace("id=\"101\"", "id=\"102\"").getBytes(StandardCharsets.UTF_8));

		// The class path is the framework jar plus target/classes. -data puts the workspace in
		// tmp/ws, and the cases folder is the only application argument.
		ProcessBuilder pb = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "-cp",
				PLUGINS.resolve("org.eclipse.osgi-3.24.0.jar").toAbsolutePath() + File.pathSeparator + TARGET.resolve("classes").toAbsolutePath(),
				"com.ibm.langware.host.EclipseLauncher", "-configuration", config.toAbsolutePath().toString(), "-data", tmp.resolve("ws").toAbsolutePath().toString(),
				cases.toAbsolutePath().toString()).redirectErrorStream(true);
		// Only the workbench run gets DISPLAY, which points SWT at the Xvfb server.
		if (display != null) pb.environment().put("DISPLAY", display);
		Process p = pb.start();
		// Output is read to end of stream before waitFor, so a full pipe cannot stall the child;
		// stderr is merged into it.
		String out = new String(p.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
		assertTrue(p.waitFor(120, TimeUnit.SECONDS));
		System.out.println(out);
		// A non-zero exit fails the test with the whole output as the message.
		assertEquals(0, p.exitValue(), out);
		return out;
	}

	/** HostDriver with its application and the contributions to the plug-in's extension points. */
	static void driverBundle(Path jar) throws IOException {
		// singleton:=true is required for a bundle that contributes extensions, and Require-Bundle
		// covers every package HostDriver and HostWorkbench import.
		try (JarOutputStream out = new JarOutputStream(new FileOutputStream(jar.toFile()), manifest(
				"Bundle-SymbolicName", "langware.host003;singleton:=true", "Bundle-Version", "1.0.0",
				"Require-Bundle", "com.ibm.watson.lw.util.plugin,org.eclipse.core.runtime,org.eclipse.core.resources,org.eclipse.core.jobs,"
						+ "org.eclipse.equinox.app,org.eclipse.ui,org.eclipse.swt,org.eclipse.jface"))) {
			// Every class file whose name starts with HostDriver or HostWorkbench is included, so
			// nested and anonymous classes such as HostWorkbench$EmptyPerspective go in too.
			for (File f : TARGET.resolve("test-classes/com/ibm/watson/lw/util/plugin").toFile().listFiles()) {
				if (f.getName().startsWith("HostDriver") || f.getName().startsWith("HostWorkbench")) add(out, "com/ibm/watson/lw/util/plugin/" + f.getName(), f);
			}
			out.putNextEntry(new JarEntry("plugin.xml"));
			out.write(DRIVER_PLUGIN_XML.getBytes(StandardCharsets.UTF_8));
		}
	}

	/**
	 * headers alternates header name and value. Bundle-ManifestVersion 2 marks the jar as an OSGi
	 * bundle that uses headers such as Require-Bundle.
	 */
	public static Manifest manifest(String... headers) {
		Manifest mf = new Manifest();
		Attributes a = mf.getMainAttributes();
		a.put(Attributes.Name.MANIFEST_VERSION, "1.0");
		a.putValue("Bundle-ManifestVersion", "2");
		for (int i = 0; i < headers.length; i += 2) a.putValue(headers[i], headers[i + 1]);
		return mf;
	}

	/**
	 * Opens a jar entry and streams the file into it. The entry is closed by the next putNextEntry
	 * or by closing the jar.
	 */
	static void add(OutputStream out, String name, File f) throws IOException {
		((JarOutputStream) out).putNextEntry(new JarEntry(name));
		try (InputStream in = new FileInputStream(f)) {
			in.transferTo(out);
		}
	}
}
