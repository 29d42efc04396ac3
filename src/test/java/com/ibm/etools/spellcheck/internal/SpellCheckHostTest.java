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
import java.util.List;
import java.util.Set;
import java.util.TreeSet;
import java.util.concurrent.TimeUnit;
import java.util.jar.JarEntry;
import java.util.jar.JarOutputStream;
import java.util.jar.Manifest;

import org.junit.jupiter.api.Test;

import static com.ibm.watson.lw.util.plugin.LwUtilPluginHostTest.batikBundle;
import static com.ibm.watson.lw.util.plugin.LwUtilPluginHostTest.manifest;
import org.junit.jupiter.api.io.TempDir;

/**
 * The jobs of 024 in an Eclipse workbench under Xvfb: the bundles of 003's host (target/host003), the
 * text-editor bundles from the build's class path, the dltj engine, and a bundle com.ibm.etools.spellcheck
 * with 024's built classes and plugin.xml, its dictionaries (dic/en_US.dic, dic/en_GB.dic made from 024's
 * word list by MakeSpellDictionary), the web-page editor and licence stand-ins and the test's
 * application SpellCheckHost.
 */
public class SpellCheckHostTest {

	static final Path TARGET = Path.of("target");

	/** The test's application and perspective, added to 024's plugin.xml. */
	static final String HOST_EXTENSIONS = " <extension id=\"host\" point=\"org.eclipse.core.runtime.applications\"><application><run class=\"com.ibm.etools.spellcheck.internal.SpellCheckHost\"/></application></extension>\n"
			+ " <extension point=\"org.eclipse.ui.perspectives\"><perspective id=\"com.ibm.etools.spellcheck.host.perspective\" name=\"Spelling\" class=\"com.ibm.etools.spellcheck.internal.SpellCheckHost$EmptyPerspective\"/></extension>\n";

	/** Choosing a language and a user dictionary in the block stores them where the checker listens. */
	@Test
	void preferenceBlockStoresLanguageAndUserDictionary(@TempDir Path tmp) throws Exception {
		String out = runSpellCheckHost(tmp, "block", System.getProperty("spellcheck.screenshot"));

		assertTrue(out.contains("languages=13 shown=English (United States)|user.dic"), out);
		assertTrue(out.contains("changed spellchecklang=en_GB"), out);
		assertTrue(out.contains("changed addenda_dictionary=mine.dic"), out);
		assertTrue(out.contains("stored=en_GB|mine.dic"), out);
		assertTrue(out.contains("user dictionary file=" + tmp.resolve("ws").toAbsolutePath() + "/.metadata/.plugins/com.ibm.etools.spellcheck/mine.dic"), out);
		assertTrue(out.contains("defaults shown=English (United States)|user.dic"), out);
	}

	/**
	 * The plug-in starts although the licence is refused (the refusal is logged); the checker imports
	 * the old user dictionary once, and its words, the language and the user dictionary change what it
	 * reports.
	 */
	@Test
	void checkerFollowsUserWordsLanguageAndImport(@TempDir Path tmp) throws Exception {
		String out = runSpellCheckHost(tmp, "checker");

		assertTrue(out.contains("No licence for com.ibm.etools.webedit.editor.feature 7.0.0"), out);
		assertTrue(out.contains("plugin active=true default=true"), out);
		assertTrue(out.contains("check=[teh, jumsp]"), out);
		assertTrue(out.contains("import preference after=(removed)"), out);
		assertTrue(out.contains("after add jumsp=[teh]"), out);
		assertTrue(out.contains("after delete foxx=[teh, foxx]"), out);
		assertTrue(out.contains("en_US colours=[colour]"), out);
		assertTrue(out.contains("en_GB colours=[color]"), out);
		assertTrue(out.contains("fr_FR colours=[]"), out);
		assertTrue(out.contains("other.dic=[teh, brwn, foxx, jumsp]"), out);
		assertTrue(out.contains("reopened user.dic=[teh, foxx]"), out);
	}

	/** The platform's spelling service with 024's engine marks each misspelt word at its document offset. */
	@Test
	void spellingEngineMarksMisspeltWords(@TempDir Path tmp) throws Exception {
		String out = runSpellCheckHost(tmp, "engine");

		assertTrue(out.contains("problem 13+3 teh: The word teh is not correctly spelled proposals=1"), out);
		assertTrue(out.contains("problem 33+5 jumsp: The word jumsp is not correctly spelled proposals=1"), out);
		assertEquals(2, out.split("problem ").length - 1, out);
	}

	/** The Spell Check dialog walks the misspelt words; its buttons change the text and the user dictionary. */
	@Test
	void spellCheckDialogWalksAndChangesText(@TempDir Path tmp) throws Exception {
		String out = runSpellCheckHost(tmp, "dialog", System.getProperty("spellcheck.dialog.screenshot"));

		assertTrue(out.contains("open: misspelled=teh selection=Point {0, 3} suggestions=[the]"), out);
		assertTrue(out.contains("ignore: misspelled=jumsp selection=Point {20, 25} suggestions=[jumps]"), out);
		assertTrue(out.contains("change: misspelled=teh selection=Point {31, 34}"), out);
		assertTrue(out.contains("change all: misspelled=cat selection=Point {49, 52} suggestions=[at, can] status=Words replaced: 3 "
				+ "text=the quick brown fox jumps over the lazy dog. the cat sayd helo, helo."), out);
		assertTrue(out.contains("add: misspelled=sayd"), out);
		assertTrue(out.contains("ignore all: misspelled=helo selection=Point {58, 62}"), out);
		assertTrue(out.contains("status=Spell check completed."), out);
		assertTrue(out.contains("user dictionary dialog words=[cat]"), out);
	}

	static String runSpellCheckHost(Path tmp, String... args) throws Exception {
		Path plugins = hostBundles(tmp);
		spellCheckBundle(plugins.resolve("com.ibm.etools.spellcheck.jar"), tmp);
		List<String> a = new ArrayList<String>();
		for (String arg : args) if (arg != null) a.add(arg);
		return launch(tmp, "com.ibm.etools.spellcheck.host", a);
	}

	/**
	 * The host's bundles in tmp/plugins: 003's host, the text-editor bundles from the build's class
	 * path, batik as one bundle and the dltj engine as bundle com.ibm.dltj.
	 */
	public static Path hostBundles(Path tmp) throws Exception {
		Path plugins = Files.createDirectories(tmp.resolve("plugins"));
		for (File jar : TARGET.resolve("host003/plugins").toFile().listFiles()) {
			if (!jar.getName().startsWith("org.eclipse.osgi-")) Files.copy(jar.toPath(), plugins.resolve(jar.getName()));
		}
		for (String entry : Files.readString(TARGET.resolve("classpath.txt")).split(File.pathSeparator)) {
			File f = new File(entry.trim());
			for (String b : List.of("org.eclipse.ui.workbench.texteditor-", "org.eclipse.jface.text-", "org.eclipse.text-",
					"org.eclipse.compare.core-", "org.eclipse.jface.notifications-")) {
				if (f.getName().startsWith(b)) Files.copy(f.toPath(), plugins.resolve(f.getName()));
			}
		}
		batikBundle(plugins.resolve("org.apache.batik.css.jar"));
		dltjBundle(plugins.resolve("com.ibm.dltj.jar"));
		return plugins;
	}

	/** Starts the application in the bundles of tmp/plugins under its own Xvfb and returns what it printed. */
	public static String launch(Path tmp, String application, List<String> args) throws Exception {
		Path plugins = tmp.resolve("plugins");
		String osgi = null;
		for (File jar : TARGET.resolve("host003/plugins").toFile().listFiles()) {
			if (jar.getName().startsWith("org.eclipse.osgi-")) osgi = jar.getAbsolutePath();
		}
		List<String> bundles = new ArrayList<String>();
		for (String name : new TreeSet<String>(List.of(plugins.toFile().list()))) {
			String start = name.startsWith("org.eclipse.equinox.common-") || name.startsWith("org.apache.felix.scr-")
					|| name.startsWith("org.eclipse.equinox.event-") ? "@2:start" : name.startsWith("org.eclipse.core.runtime-") ? "@start" : "";
			bundles.add("reference\\:file\\:" + plugins.resolve(name).toAbsolutePath() + start);
		}
		Path config = Files.createDirectories(tmp.resolve("configuration"));
		Files.writeString(config.resolve("config.ini"), "osgi.bundles=" + String.join(",", bundles) + "\n"
				+ "osgi.bundles.defaultStartLevel=4\neclipse.application=" + application + "\neclipse.consoleLog=true\n"
				+ "org.osgi.framework.bootdelegation=*\nosgi.install.area=" + tmp.toAbsolutePath() + "\n");

		int display = 80 + (int) (ProcessHandle.current().pid() % 9);
		Process xvfb = new ProcessBuilder("Xvfb", ":" + display, "-screen", "0", "1024x768x24", "-nolisten", "tcp").start();
		try {
			Thread.sleep(1000);
			List<String> cmd = new ArrayList<String>(List.of(System.getProperty("java.home") + "/bin/java", "-Duser.language=en", "-Duser.country=US",
					"-cp", osgi + File.pathSeparator + TARGET.resolve("test-classes").toAbsolutePath(),
					"com.ibm.watson.lw.util.plugin.HostLauncher", "-configuration", config.toAbsolutePath().toString(),
					"-data", tmp.resolve("ws").toAbsolutePath().toString()));
			cmd.addAll(args);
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

	/** A spell-check dictionary of the words, made by the program's maker (the product build's part). */
	public static Path makeDictionary(Path dir, String lang, String words) throws Exception {
		Files.createDirectories(dir);
		Path list = dir.resolve(lang + ".txt");
		Files.writeString(list, words);
		Path dic = dir.resolve(lang + ".dic");
		com.ibm.etools.spellcheck.dictionaries.MakeSpellDictionary.main(new String[] { lang, list.toString(), dic.toString() });
		Files.delete(list);
		return dic;
	}

	/** The dltj engine's classes and resources as one bundle. */
	static void dltjBundle(Path jar) throws IOException {
		Path classes = TARGET.resolve("classes");
		Set<String> packages = new TreeSet<String>();
		Files.walk(classes.resolve("com/ibm/dltj")).filter(f -> f.toString().endsWith(".class"))
				.forEach(f -> packages.add(classes.relativize(f.getParent()).toString().replace(File.separatorChar, '.')));
		Manifest mf = manifest("Bundle-SymbolicName", "com.ibm.dltj", "Bundle-Version", "1.0.0", "Require-Bundle", "com.ibm.icu",
				"DynamicImport-Package", "*", "Export-Package", String.join(",", packages));
		try (JarOutputStream out = new JarOutputStream(new FileOutputStream(jar.toFile()), mf)) {
			addTree(out, classes, classes.resolve("com/ibm/dltj"));
		}
	}

	/** 024's classes and resources, the web-page editor and licence stand-ins, and SpellCheckHost. */
	static void spellCheckBundle(Path jar, Path tmp) throws Exception {
		Path words = Path.of("024_spellcheck/src/main/plugin/dic/en_US.txt");
		Path enUS = makeDictionary(tmp.resolve("dic"), "en_US", Files.readString(words));
		Path enGB = makeDictionary(tmp.resolve("dic"), "en_GB", Files.readString(words).replace("\ncolor\n", "\ncolour\n"));
		Manifest mf = manifest("Bundle-SymbolicName", "com.ibm.etools.spellcheck;singleton:=true", "Bundle-Version", "7.0.0",
				"Bundle-Activator", "com.ibm.etools.spellcheck.SpellCheckPlugin", "Bundle-ActivationPolicy", "lazy",
				"Require-Bundle", "org.eclipse.core.runtime,org.eclipse.equinox.app,org.eclipse.ui,org.eclipse.swt,org.eclipse.jface,"
						+ "org.eclipse.jface.text,org.eclipse.ui.workbench.texteditor,com.ibm.dltj",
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
			out.putNextEntry(new JarEntry("dic/"));
			add(out, "dic/en_US.dic", enUS.toFile());
			add(out, "dic/en_GB.dic", enGB.toFile());
			String pluginXml = Files.readString(Path.of("024_spellcheck/src/main/plugin/plugin.xml"));
			out.putNextEntry(new JarEntry("plugin.xml"));
			out.write(pluginXml.replace("</plugin>", HOST_EXTENSIONS + "</plugin>").getBytes(StandardCharsets.UTF_8));
		}
	}

	static void addTree(JarOutputStream out, Path root, Path dir) throws IOException {
		for (File f : dir.toFile().listFiles()) {
			if (f.isDirectory()) addTree(out, root, f.toPath());
			else add(out, root.relativize(f.toPath()).toString().replace(File.separatorChar, '/'), f);
		}
	}

	public static void add(JarOutputStream out, String name, File f) throws IOException {
		out.putNextEntry(new JarEntry(name));
		try (InputStream in = new FileInputStream(f)) {
			in.transferTo(out);
		}
	}
}
