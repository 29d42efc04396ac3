/*
 * Runs the tree-view application end to end in a separate Java process on a private Xvfb display
 * and checks the lines TreeViewDriver prints. The test first prepares its input in a temporary
 * folder. That input is the example dictionary converted to lsxml with types added, plus a focus
 * config and a tagger config that point at them. runHost builds a plugins folder and config.ini,
 * starts Xvfb and waits until it accepts connections. It then launches the host with the driver as
 * its application, under a two-minute limit, and returns the combined output. The assertions pick
 * output lines by prefix and look for fragments of the screen dumps.
 */
package com.ibm.dltj.ls.visualtreeview;

import static org.junit.jupiter.api.Assertions.*;

import com.ibm.dltj.ls.dictbuilder.LSXMLWriter;
import com.ibm.dltj.ls.examples.SemanticDictionaryExample;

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
 * The tree-view application in an Equinox workbench under Xvfb. The dictionary is built from
 * lsxml through the Build Dictionary action (the path typed into its file dialog), then opened. The runtime is
 * made of the bundles the build copies to target/host003/plugins, jface.text and text, the application's
 * and batik bundles the build makes in target/bundles, and a fragment of the application's bundle that adds
 * the test's TreeViewDriver as a second application.
 * Run by hand with -Dshots=<folder> to get screenshots of the screens.
 */
class VisualTreeViewHostTest {

    /**
     * These paths are relative to the working directory, which must be the project folder holding
     * the build output.
     */
    static final Path TARGET = Path.of("target");
    /**
     * The annotator data folder, passed to the host as uima.datapath together with its en
     * subfolder.
     */
    static final Path DATA = Path.of("004_ibm/src/main/resources/com/ibm/langware/annotator/data").toAbsolutePath();

    @Test
    void browsesTheDictionaryEditsTheConfigAndSavesTheDictionary(@TempDir Path tmp) throws Exception {
        // the source: the example dictionary written as lsxml, with types on two subtrees
        Path example = tmp.resolve("example.dict");
        SemanticDictionaryExample.create(example.toUri().toURL());
        Path lsxml = tmp.resolve("sample.lsxml");
        // LSXMLWriter converts the saved dictionary into lsxml. The replacements then add types to
        // the animal and sport nodes, which the Types combo later lists.
        LSXMLWriter.main(new String[] { example.toString(), lsxml.toString() });
        Files.writeString(lsxml, Files.readString(lsxml).replace("<node id=\"animal\">", "<node id=\"animal\" type=\"animal\">")
            .replace("<node id=\"sport\">", "<node id=\"sport\" type=\"sport\">"));
        // The focus determiner's config is copied from the compiled classes, so the build must
        // have run before this test.
        Files.copy(TARGET.resolve("classes/com/ibm/dltj/ls/annotator/semantic/FocusDeterminerConfig.xml"), tmp.resolve("focus.xml"));
        Path config = tmp.resolve("tagger.xml");
        // Relative names in this config resolve against tmp, so the lsxml source, the built
        // dictionary and focus.xml all sit next to tagger.xml.
        Files.writeString(config, "<configuration>\n"
            + "  <dictionary source=\"sample.lsxml\" gm_file=\"sample.dict\" lex_file=\"sample.dic\" text_processor=\"jFrost\" semantic_view=\"com.ibm.dltj.ls.Related\"/>\n"
            + "  <focus_determiner class=\"com.ibm.dltj.ls.mining.impl.FocusDeterminerNet_Luminous\" config_file=\"focus.xml\"/>\n"
            + "  <activation_function class=\"com.ibm.dltj.ls.activation.impl.ActFunction_ExpWeighted\" decay=\"0.5\" threshold=\"0.1\"/>\n"
            + "</configuration>\n");

        String out = runHost(tmp, config);
        assertTrue(out.contains("window=Semantic Dictionary Tree View perspective=com.ibm.dltj.ls.visualtreeview.VisualTreeView.perspective"), out);
        assertTrue(out.contains("menu &Dictionary: [&Open Configuration...] [&Build Dictionary...] [&New Text] [&Edit Configuration...] [&Save Dictionary]"), out);
        // line returns an empty string when no line has the prefix, so a missing step fails
        // through contains rather than through an exception.
        assertTrue(line(out, "build dialog:").contains("The dictionary is built."), out);
        String opened = line(out, "opened:");
        assertTrue(opened.contains("tab=Types tab=Trees label=Type: combo=[All, None, animal, sport]"), opened);
        // With animal picked, the list holds the animal node and the nodes beneath it, in
        // alphabetical order.
        assertTrue(line(out, "bytype:").contains("combo=animal[All, None, animal, sport] list=[Animal, Bat (animal), Cat, Dog, Mammal]"), out);
        assertTrue(opened.contains("combo=com.ibm.dltj.ls.Semantic[com.ibm.dltj.ls.Semantic] tree=(Thing()"), opened);
        String selected = line(out, "selected:");
        // After the selection and the top-level expansion, the tree shows the path from Thing down
        // to Dog, with Sport next to it.
        assertTrue(selected.contains("tree=(Thing(Animal(Mammal(Dog)(Cat)(Bat (animal))))(Sport"), selected);
        assertTrue(selected.contains("[ID] text=dog [Type] text=animal"), selected);
        assertTrue(selected.contains("[Names] list=[dog, hound]"), selected);
        // dog has a single related row, of three columns: Cat, animal and 0.5.
        assertTrue(selected.contains("[Related nodes] table=[(Cat|animal|0.5)]"), selected);
        String edit = line(out, "editconfig:");
        assertTrue(edit.contains("combo=jFrost[jFrost, jFrost7, LightScanner]") && edit.contains("text=com.ibm.dltj.ls.activation.impl.ActFunction_ExpWeighted"), edit);
        assertTrue(out.contains("saved config: true true"), out);
        assertTrue(out.contains("save dialog:") && line(out, "save dialog:").contains("Dictionary was successfully saved"), out);
        assertTrue(out.contains("editor=Text"), out);
        // Tagging marks dog at offset 4 and cat at 16, each three characters long, and nothing
        // else. Both get a focus score of 1.00.
        assertTrue(line(out, "tagged:").contains("tagged: [4+3=dog, 16+3=cat] Focus: Dog (1.00), Cat (1.00)"), out);
    }

    /**
     * Returns the first output line that starts with start, or an empty string if there is none.
     */
    static String line(String out, String start) {
        for (String l : out.split("\n")) {
            if (l.startsWith(start)) return l;
        }
        return "";
    }

    static String runHost(Path tmp, Path config) throws Exception {
        Path plugins = Files.createDirectories(tmp.resolve("plugins"));
        // Copies every bundle jar except the framework jar, which goes on the host's class path
        // instead.
        for (File jar : TARGET.resolve("host003/plugins").toFile().listFiles()) {
            if (!jar.getName().startsWith("org.eclipse.osgi-")) Files.copy(jar.toPath(), plugins.resolve(jar.getName()));
        }
        for (String entry : Files.readString(TARGET.resolve("classpath.txt")).split(File.pathSeparator)) {
            File f = new File(entry.trim());
            // From the test class path, only the text and jface.text jars are taken, matched by
            // their name prefixes.
            if (f.getName().startsWith("org.eclipse.jface.text-") || f.getName().startsWith("org.eclipse.text-")) Files.copy(f.toPath(), plugins.resolve(f.getName()));
        }
        for (String name : List.of("org.apache.batik.css.jar", "com.ibm.dltj.ls.visualtreeview.jar")) Files.copy(BUNDLES.resolve(name), plugins.resolve(name));
        // The fragment carrying TreeViewDriver is written into the same folder so that it attaches
        // to the application bundle.
        driverFragment(plugins.resolve("com.ibm.dltj.ls.visualtreeview.driver.jar"));

        List<String> bundles = new ArrayList<String>();
        // The names are sorted so that config.ini lists the bundles in a stable order.
        // equinox.common, felix.scr and equinox.event start at level 2, core.runtime starts at the
        // default level, and every other bundle is only installed. The colons in reference:file:
        // are escaped because config.ini is read as a properties file.
        for (String name : new TreeSet<String>(List.of(plugins.toFile().list()))) {
            String start = name.startsWith("org.eclipse.equinox.common-") || name.startsWith("org.apache.felix.scr-")
                || name.startsWith("org.eclipse.equinox.event-") ? "@2:start" : name.startsWith("org.eclipse.core.runtime-") ? "@start" : "";
            bundles.add("reference\\:file\\:" + plugins.resolve(name).toAbsolutePath() + start);
        }
        Path conf = Files.createDirectories(tmp.resolve("configuration"));
        // eclipse.application selects the application the fragment adds, and bootdelegation=*
        // delegates all packages to the boot class loader.
        Files.writeString(conf.resolve("config.ini"), "osgi.bundles=" + String.join(",", bundles) + "\n"
            + "osgi.bundles.defaultStartLevel=4\neclipse.application=com.ibm.dltj.ls.visualtreeview.driver\neclipse.consoleLog=true\n"
            + "org.osgi.framework.bootdelegation=*\nosgi.install.area=" + tmp.toAbsolutePath() + "\n");

        // The display number defaults to 80 plus the process id modulo 9, so it is between :80 and
        // :88; pid 12345 gives :86. The xdisplay property overrides it.
        int display = Integer.getInteger("xdisplay", 80 + (int) (ProcessHandle.current().pid() % 9));
        Process xvfb = new ProcessBuilder("Xvfb", ":" + display, "-screen", "0", "1280x900x24", "-nolisten", "tcp", "-displayfd", "1").start();
        try {
            xvfb.getInputStream().read(); // Xvfb writes its display number (-displayfd 1) once it takes connections
            // The host's class path is the OSGi framework jar plus the compiled main classes,
            // which hold the launcher. The last argument, the config file, becomes the driver's
            // args[0].
            List<String> cmd = new ArrayList<String>(List.of(System.getProperty("java.home") + "/bin/java", "-cp",
                TARGET.resolve("host003/plugins/org.eclipse.osgi-3.24.0.jar").toAbsolutePath() + File.pathSeparator + TARGET.resolve("classes").toAbsolutePath(),
                "-Duima.datapath=" + DATA + File.pathSeparator + DATA + "/en", "com.ibm.langware.host.EclipseLauncher", "-configuration", conf.toAbsolutePath().toString(),
                "-data", tmp.resolve("ws").toAbsolutePath().toString(), config.toAbsolutePath().toString()));
            // When the shots property is set, "shot" and the folder become the driver's second and
            // third arguments.
            if (System.getProperty("shots") != null) cmd.addAll(List.of("shot", Files.createDirectories(Path.of(System.getProperty("shots"))).toAbsolutePath().toString()));
            Path log = tmp.resolve("host.log");
            // Standard error is merged into the log file, so everything the host prints ends up in
            // out.
            ProcessBuilder pb = new ProcessBuilder(cmd).redirectErrorStream(true).redirectOutput(log.toFile());
            pb.environment().put("DISPLAY", ":" + display);
            Process p = pb.start();
            // A host still running after 120 s is killed and waited for, and the test then fails
            // showing the output so far.
            boolean ended = p.waitFor(120, TimeUnit.SECONDS);
            if (!ended) p.destroyForcibly().waitFor();
            String out = Files.readString(log);
            System.out.println(out);
            assertTrue(ended, out);
            assertEquals(0, p.exitValue(), out);
            return out;
        } finally {
            xvfb.destroy();
            xvfb.waitFor(); // its display is free for the next test
        }
    }

    /** A fragment of the application's bundle: the test's TreeViewDriver as the application "driver". */
    static void driverFragment(Path jar) throws IOException {
        // The manifest describes a singleton fragment hosted by the application's bundle.
        Manifest mf = manifest("Bundle-SymbolicName", "com.ibm.dltj.ls.visualtreeview.driver;singleton:=true", "Bundle-Version", "1.0.0",
            "Fragment-Host", "com.ibm.dltj.ls.visualtreeview");
        try (JarOutputStream out = new JarOutputStream(new FileOutputStream(jar.toFile()), mf)) {
            // Takes TreeViewDriver.class and its nested class files, such as the anonymous advisor
            // and runnables, by name prefix.
            for (File f : TARGET.resolve("test-classes/com/ibm/dltj/ls/visualtreeview").toFile().listFiles()) {
                if (f.getName().startsWith("TreeViewDriver")) add(out, "com/ibm/dltj/ls/visualtreeview/" + f.getName(), f);
            }
            // fragment.xml registers TreeViewDriver as an application with the extension id
            // driver; this is the application config.ini selects.
            out.putNextEntry(new JarEntry("fragment.xml"));
            out.write(("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<?eclipse version=\"3.4\"?>\n<fragment>\n"
                + "   <extension id=\"driver\" point=\"org.eclipse.core.runtime.applications\"><application><run class=\"com.ibm.dltj.ls.visualtreeview.TreeViewDriver\"/></application></extension>\n"
                + "</fragment>\n").getBytes(StandardCharsets.UTF_8));
        }
    }

    /**
     * Copies one file into the jar under name, closing the input stream while leaving the jar open
     * for further entries.
     */
    static void add(JarOutputStream out, String name, File f) throws IOException {
        out.putNextEntry(new JarEntry(name));
        try (InputStream in = new FileInputStream(f)) {
            in.transferTo(out);
        }
    }
}
