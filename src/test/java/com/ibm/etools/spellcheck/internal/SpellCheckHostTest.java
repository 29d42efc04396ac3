package com.ibm.etools.spellcheck.internal;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;
import java.util.concurrent.TimeUnit;
import java.util.jar.Attributes;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;
import java.util.jar.JarOutputStream;
import java.util.jar.Manifest;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Job 3 of 024 in an Eclipse workbench under Xvfb: the bundles of 003's host (target/host003), the
 * text-editor bundles from the build's class path, and a bundle com.ibm.etools.spellcheck with 024's
 * built classes, the web-page editor stand-ins and the test's application SpellCheckHost.
 */
class SpellCheckHostTest {

	static final Path TARGET = Path.of("target");

	static final String PLUGIN_XML = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<?eclipse version=\"3.4\"?>\n<plugin>\n"
			+ " <extension id=\"host\" point=\"org.eclipse.core.runtime.applications\"><application><run class=\"com.ibm.etools.spellcheck.internal.SpellCheckHost\"/></application></extension>\n"
			+ " <extension point=\"org.eclipse.ui.perspectives\"><perspective id=\"com.ibm.etools.spellcheck.host.perspective\" name=\"Spelling\" class=\"com.ibm.etools.spellcheck.internal.SpellCheckHost$EmptyPerspective\"/></extension>\n"
			+ "</plugin>\n";

	/** Choosing a language and a user dictionary in the block stores them where the checker listens. */
	@Test
	void preferenceBlockStoresLanguageAndUserDictionary(@TempDir Path tmp) throws Exception {
		String out = runHost(tmp, System.getProperty("spellcheck.screenshot"));

		assertTrue(out.contains("languages=13 shown=English (United States)|user.dic"), out);
		assertTrue(out.contains("changed spellchecklang=en_GB"), out);
		assertTrue(out.contains("changed addenda_dictionary=mine.dic"), out);
		assertTrue(out.contains("stored=en_GB|mine.dic"), out);
		assertTrue(out.contains("user dictionary file=" + tmp.resolve("ws").toAbsolutePath() + "/.metadata/.plugins/com.ibm.etools.spellcheck/mine.dic"), out);
		assertTrue(out.contains("defaults shown=English (United States)|user.dic"), out);
	}

	static String runHost(Path tmp, String screenshot) throws Exception {
		Path plugins = Files.createDirectories(tmp.resolve("plugins"));
		String osgi = null;
		for (File jar : TARGET.resolve("host003/plugins").toFile().listFiles()) {
			if (jar.getName().startsWith("org.eclipse.osgi-")) osgi = jar.getAbsolutePath();
			else Files.copy(jar.toPath(), plugins.resolve(jar.getName()));
		}
		for (String entry : Files.readString(TARGET.resolve("classpath.txt")).split(File.pathSeparator)) {
			File f = new File(entry.trim());
			for (String b : List.of("org.eclipse.ui.workbench.texteditor-", "org.eclipse.jface.text-", "org.eclipse.text-",
					"org.eclipse.compare.core-", "org.eclipse.jface.notifications-")) {
				if (f.getName().startsWith(b)) Files.copy(f.toPath(), plugins.resolve(f.getName()));
			}
		}
		batikBundle(plugins.resolve("org.apache.batik.css.jar"));
		spellCheckBundle(plugins.resolve("com.ibm.etools.spellcheck.jar"));

		List<String> bundles = new ArrayList<String>();
		for (String name : new TreeSet<String>(List.of(plugins.toFile().list()))) {
			String start = name.startsWith("org.eclipse.equinox.common-") || name.startsWith("org.apache.felix.scr-")
					|| name.startsWith("org.eclipse.equinox.event-") ? "@2:start" : name.startsWith("org.eclipse.core.runtime-") ? "@start" : "";
			bundles.add("reference\\:file\\:" + plugins.resolve(name).toAbsolutePath() + start);
		}
		Path config = Files.createDirectories(tmp.resolve("configuration"));
		Files.writeString(config.resolve("config.ini"), "osgi.bundles=" + String.join(",", bundles) + "\n"
				+ "osgi.bundles.defaultStartLevel=4\neclipse.application=com.ibm.etools.spellcheck.host\neclipse.consoleLog=true\n"
				+ "org.osgi.framework.bootdelegation=*\nosgi.install.area=" + tmp.toAbsolutePath() + "\n");

		int display = 80 + (int) (ProcessHandle.current().pid() % 9);
		Process xvfb = new ProcessBuilder("Xvfb", ":" + display, "-screen", "0", "1024x768x24", "-nolisten", "tcp").start();
		try {
			Thread.sleep(1000);
			List<String> cmd = new ArrayList<String>(List.of(System.getProperty("java.home") + "/bin/java", "-Duser.language=en", "-Duser.country=US",
					"-cp", osgi + File.pathSeparator + TARGET.resolve("test-classes").toAbsolutePath(),
					"com.ibm.watson.lw.util.plugin.HostLauncher", "-configuration", config.toAbsolutePath().toString(),
					"-data", tmp.resolve("ws").toAbsolutePath().toString()));
			if (screenshot != null) cmd.add(screenshot);
			ProcessBuilder pb = new ProcessBuilder(cmd).redirectErrorStream(true);
			pb.environment().put("DISPLAY", ":" + display);
			Process p = pb.start();
			String out = new String(p.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
			assertTrue(p.waitFor(120, TimeUnit.SECONDS));
			System.out.println(out);
			assertEquals(0, p.exitValue(), out);
			return out;
		} finally {
			xvfb.destroy();
		}
	}

	/** 024's classes and resources, the web-page editor and licence stand-ins, and SpellCheckHost. */
	static void spellCheckBundle(Path jar) throws IOException {
		Manifest mf = manifest("Bundle-SymbolicName", "com.ibm.etools.spellcheck;singleton:=true", "Bundle-Version", "7.0.0",
				"Require-Bundle", "org.eclipse.core.runtime,org.eclipse.equinox.app,org.eclipse.ui,org.eclipse.swt,org.eclipse.jface,"
						+ "org.eclipse.jface.text,org.eclipse.ui.workbench.texteditor",
				"Export-Package", "com.ibm.etools.spellcheck.internal,com.ibm.etools.webedit.editor.internal.spellcheck");
		try (JarOutputStream out = new JarOutputStream(new FileOutputStream(jar.toFile()), mf)) {
			Path classes = TARGET.resolve("classes");
			addTree(out, classes, classes.resolve("com/ibm/etools"));
			addTree(out, classes, classes.resolve("com/ibm/cic"));
			Path tests = TARGET.resolve("test-classes");
			for (File f : tests.resolve("com/ibm/etools/spellcheck/internal").toFile().listFiles()) {
				if (f.getName().startsWith("SpellCheckHost") && !f.getName().startsWith("SpellCheckHostTest")) {
					add(out, "com/ibm/etools/spellcheck/internal/" + f.getName(), f);
				}
			}
			out.putNextEntry(new JarEntry("plugin.xml"));
			out.write(PLUGIN_XML.getBytes(StandardCharsets.UTF_8));
		}
	}

	/** The batik jars as one bundle org.apache.batik.css, which e4.ui.css.core requires (as in 003's host). */
	static void batikBundle(Path jar) throws IOException {
		Set<String> packages = new TreeSet<String>();
		Path tmp = jar.resolveSibling("batik.tmp");
		try (JarOutputStream out = new JarOutputStream(new FileOutputStream(tmp.toFile()))) {
			Set<String> seen = new TreeSet<String>();
			for (File part : TARGET.resolve("host003/batik").toFile().listFiles()) {
				try (JarFile in = new JarFile(part)) {
					for (JarEntry e : Collections.list(in.entries())) {
						if (e.isDirectory() || e.getName().startsWith("META-INF/") || !seen.add(e.getName())) continue;
						if (e.getName().endsWith(".class")) packages.add(e.getName().substring(0, e.getName().lastIndexOf('/')).replace('/', '.'));
						out.putNextEntry(new JarEntry(e.getName()));
						in.getInputStream(e).transferTo(out);
					}
				}
			}
		}
		List<String> exports = new ArrayList<String>();
		for (String pkg : packages) exports.add(pkg.startsWith("org.w3c.css.sac") ? pkg + ";version=\"1.3.0\"" : pkg);
		try (JarFile in = new JarFile(tmp.toFile());
				JarOutputStream out = new JarOutputStream(new FileOutputStream(jar.toFile()), manifest("Bundle-SymbolicName", "org.apache.batik.css",
						"Bundle-Version", "1.19.0", "DynamicImport-Package", "*", "Export-Package", String.join(",", exports)))) {
			for (JarEntry e : Collections.list(in.entries())) {
				out.putNextEntry(new JarEntry(e.getName()));
				in.getInputStream(e).transferTo(out);
			}
		}
		Files.delete(tmp);
	}

	static Manifest manifest(String... headers) {
		Manifest mf = new Manifest();
		Attributes a = mf.getMainAttributes();
		a.put(Attributes.Name.MANIFEST_VERSION, "1.0");
		a.putValue("Bundle-ManifestVersion", "2");
		for (int i = 0; i < headers.length; i += 2) a.putValue(headers[i], headers[i + 1]);
		return mf;
	}

	static void addTree(JarOutputStream out, Path root, Path dir) throws IOException {
		for (File f : dir.toFile().listFiles()) {
			if (f.isDirectory()) addTree(out, root, f.toPath());
			else add(out, root.relativize(f.toPath()).toString().replace(File.separatorChar, '/'), f);
		}
	}

	static void add(JarOutputStream out, String name, File f) throws IOException {
		out.putNextEntry(new JarEntry(name));
		try (InputStream in = new FileInputStream(f)) {
			in.transferTo(out);
		}
	}
}
