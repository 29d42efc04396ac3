/*
 * Builds a com.ibm.rational.dct.ui bundle jar at test time and launches it with
 * SpellCheckHostTest's helpers. The jar holds compiled plug-in classes, the
 * DictionaryPossibilitiesHost application, generated dictionaries and a plugin.xml. The test then
 * searches the application's printed output. With de-DE written before en-US, en-US must still
 * come first and be the default. With de-DE alone, de-DE fills both.
 */
package com.ibm.rational.dct.ui.prefs;

import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ibm.etools.spellcheck.internal.SpellCheckHostTest;

import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.List;
import java.util.jar.JarEntry;
import java.util.jar.JarOutputStream;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * 027 in Equinox: a bundle com.ibm.rational.dct.ui (its plug-in class, CQSpellCheckPrefsUtil and
 * the test's application) whose /dictionaries folder holds a de-DE and an en-US dictionary, or de-DE
 * alone, made by 024's dictionary maker.
 */
class CQSpellCheckPrefsUtilTest {

	/**
	 * A relative path, so the tests must run from the project root after the main classes are
	 * compiled.
	 */
	static final Path CLASSES = Path.of("target/classes/com/ibm/rational/dct/ui");

	@Test
	void dictionaryLanguagesOfTheBundleComeEnUsFirst(@TempDir Path tmp) throws Exception {
		String out = launch(tmp, List.of("de-DE", "en-US"));
		// en-US is listed first even though the jar received de-DE first.
		assertTrue(out.contains("possibilities=[en-US, de-DE]"), out);
		assertTrue(out.contains("default selection=en-US"), out);
	}

	@Test
	void withoutAnEnUsDictionaryTheLanguagesFillFromTheFirstSlot(@TempDir Path tmp) throws Exception {
		String out = launch(tmp, List.of("de-DE"));
		assertTrue(out.contains("possibilities=[de-DE]"), out);
		assertTrue(out.contains("default selection=de-DE"), out);
	}

	private static String launch(Path tmp, List<String> langs) throws Exception {
		Path plugins = SpellCheckHostTest.hostBundles(tmp);
		// The manifest has lazy activation and requires the runtime, the app, UI and JFace bundles
		// and com.ibm.dltj.
		try (JarOutputStream out = new JarOutputStream(new FileOutputStream(plugins.resolve("com.ibm.rational.dct.ui.jar").toFile()),
				com.ibm.watson.lw.util.plugin.LwUtilPluginHostTest.manifest("Bundle-SymbolicName", "com.ibm.rational.dct.ui;singleton:=true", "Bundle-Version", "1.0.0",
						"Bundle-Activator", "com.ibm.rational.dct.ui.ProblemTrackingUIPlugin", "Bundle-ActivationPolicy", "lazy",
						"Require-Bundle", "org.eclipse.core.runtime,org.eclipse.equinox.app,org.eclipse.ui,org.eclipse.jface,com.ibm.dltj"))) {
			SpellCheckHostTest.add(out, "com/ibm/rational/dct/ui/ProblemTrackingUIPlugin.class", CLASSES.resolve("ProblemTrackingUIPlugin.class").toFile());
			SpellCheckHostTest.add(out, "com/ibm/rational/dct/ui/prefs/CQSpellCheckPrefsUtil.class", CLASSES.resolve("prefs/CQSpellCheckPrefsUtil.class").toFile());
			SpellCheckHostTest.add(out, "com/ibm/rational/dct/ui/prefs/DictionaryPossibilitiesHost.class",
					Path.of("target/test-classes/com/ibm/rational/dct/ui/prefs/DictionaryPossibilitiesHost.class").toFile());
			// An explicit directory entry, so the jar lists the dictionaries folder itself and not
			// only the files inside it.
			out.putNextEntry(new JarEntry("dictionaries/"));
			for (String lang : langs) {
				// Each language gets a dictionary built from the same two-word list in tmp/dic and
				// stored as dictionaries/<lang>.dic.
				SpellCheckHostTest.add(out, "dictionaries/" + lang + ".dic", SpellCheckHostTest.makeDictionary(tmp.resolve("dic"), lang, "haus\ngut\n").toFile());
			}
			out.putNextEntry(new JarEntry("plugin.xml"));
			// The extension id "dictionaries" under the bundle's symbolic name gives the
			// application id launched below.
			out.write(("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<?eclipse version=\"3.4\"?>\n<plugin>\n <extension id=\"dictionaries\" point=\"org.eclipse.core.runtime.applications\">"
					+ "<application><run class=\"com.ibm.rational.dct.ui.prefs.DictionaryPossibilitiesHost\"/></application></extension>\n</plugin>\n").getBytes(StandardCharsets.UTF_8));
		}

		// Launches com.ibm.rational.dct.ui.dictionaries, the bundle name plus the extension id,
		// with no extra arguments, and returns its output.
		return SpellCheckHostTest.launch(tmp, "com.ibm.rational.dct.ui.dictionaries", List.of());
	}
}
