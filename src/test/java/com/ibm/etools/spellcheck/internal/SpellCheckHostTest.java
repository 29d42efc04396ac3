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
import java.util.TreeSet;
import java.util.concurrent.TimeUnit;
import java.util.jar.JarEntry;
import java.util.jar.JarOutputStream;
import java.util.jar.Manifest;

import org.junit.jupiter.api.Test;

import static com.ibm.watson.lw.util.plugin.LwUtilPluginHostTest.BUNDLES;
import static com.ibm.watson.lw.util.plugin.LwUtilPluginHostTest.manifest;
import org.junit.jupiter.api.io.TempDir;

/**
 * The jobs of 024 in an Eclipse workbench under Xvfb: the bundles of 003's host (target/host003), the
 * text-editor bundles from the build's class path, the bundles the build makes in target/bundles (batik,
 * the dltj engine com.ibm.dltj, and com.ibm.etools.spellcheck: 024's classes, plugin.xml, manifest and
 * dic/en_US.dic, the web-page editor and licence stand-ins), and a fragment of it holding the test's
 * application SpellCheckHost. The checker job adds an en_GB dictionary made from 024's word list.
 */
public class SpellCheckHostTest {

	static final Path TARGET = Path.of("target");

	/** The test's application and perspective, in the fragment's fragment.xml. */
	static final String HOST_EXTENSIONS = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<?eclipse version=\"3.4\"?>\n<fragment>\n <extension id=\"host\" point=\"org.eclipse.core.runtime.applications\"><application><run class=\"com.ibm.etools.spellcheck.internal.SpellCheckHost\"/></application></extension>\n"
			+ " <extension point=\"org.eclipse.ui.perspectives\"><perspective id=\"com.ibm.etools.spellcheck.host.perspective\" name=\"Spelling\" class=\"com.ibm.etools.spellcheck.internal.SpellCheckHost$EmptyPerspective\"/></extension>\n</fragment>\n";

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
		String words = Files.readString(Path.of("024_spellcheck/src/main/plugin/dic/en_US.txt"));
		String out = runSpellCheckHost(tmp, "checker", makeDictionary(tmp.resolve("dic"), "en_GB", words.replace("\ncolor\n", "\ncolour\n")).toString());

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

	/** With the background lookup on, Ignore and Close return while the lookup's update is still queued. */
	@Test
	void spellCheckDialogWithBackgroundLookupIgnoresAndCloses(@TempDir Path tmp) throws Exception {
		Path options = Files.writeString(tmp.resolve(".options"), "com.ibm.etools.spellcheck/jfrost/useJob=true\n");
		String out = runSpellCheckHost(tmp, "-debug", options.toString(), "dialogjob");

		assertTrue(out.contains("useJob=true"), out);
		assertTrue(out.contains("ignore: misspelled=jumsp"), out);
		assertTrue(out.contains("closed"), out);
	}

	static String runSpellCheckHost(Path tmp, String... args) throws Exception {
		Path plugins = hostBundles(tmp);
		Files.copy(BUNDLES.resolve("com.ibm.etools.spellcheck.jar"), plugins.resolve("com.ibm.etools.spellcheck.jar"));
		hostFragment(plugins.resolve("com.ibm.etools.spellcheck.host.jar"));
		List<String> a = new ArrayList<String>();
		for (String arg : args) if (arg != null) a.add(arg);
		return launch(tmp, "com.ibm.etools.spellcheck.host", a);
	}

	/**
	 * The host's bundles in tmp/plugins: 003's host, the text-editor bundles from the build's class
	 * path, and the build's batik and dltj engine (com.ibm.dltj) bundles.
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
		for (String name : List.of("org.apache.batik.css.jar", "com.ibm.dltj.jar")) Files.copy(BUNDLES.resolve(name), plugins.resolve(name));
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
		Process xvfb = new ProcessBuilder("Xvfb", ":" + display, "-screen", "0", "1024x768x24", "-nolisten", "tcp", "-displayfd", "1").start();
		try {
			xvfb.getInputStream().read(); // Xvfb writes its display number (-displayfd 1) once it takes connections
			List<String> cmd = new ArrayList<String>(List.of(System.getProperty("java.home") + "/bin/java", "-Duser.language=en", "-Duser.country=US",
					"-cp", osgi + File.pathSeparator + TARGET.resolve("classes").toAbsolutePath(),
					"com.ibm.langware.host.EclipseLauncher", "-configuration", config.toAbsolutePath().toString(),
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
			xvfb.waitFor(); // its display is free for the next test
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

	/** A fragment of com.ibm.etools.spellcheck with the test's application SpellCheckHost. */
	static void hostFragment(Path jar) throws Exception {
		Manifest mf = manifest("Bundle-SymbolicName", "com.ibm.etools.spellcheck.host;singleton:=true", "Bundle-Version", "1.0.0",
				"Fragment-Host", "com.ibm.etools.spellcheck");
		try (JarOutputStream out = new JarOutputStream(new FileOutputStream(jar.toFile()), mf)) {
			for (File f : TARGET.resolve("test-classes/com/ibm/etools/spellcheck/internal").toFile().listFiles()) {
				if (f.getName().startsWith("SpellCheckHost") && !f.getName().startsWith("SpellCheckHostTest")) {
					add(out, "com/ibm/etools/spellcheck/internal/" + f.getName(), f);
				}
			}
			out.putNextEntry(new JarEntry("fragment.xml"));
			out.write(HOST_EXTENSIONS.getBytes(StandardCharsets.UTF_8));
		}
	}

	public static void add(JarOutputStream out, String name, File f) throws IOException {
		out.putNextEntry(new JarEntry(name));
		try (InputStream in = new FileInputStream(f)) {
			in.transferTo(out);
		}
	}
}
