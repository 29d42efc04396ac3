/*
 * Runs every builder job end to end inside a JUnit temp directory. A job starts from an XML source
 * and one of two schemas written before each test: words.xsd maps a surface form to a LemmaGloss,
 * and terms.xsd leaves the gloss to be generated and carries UIMA type data. Most jobs go through
 * DictionaryBuilder.main in this JVM. The resulting files are then reopened as Dictionary objects,
 * fed to a Session, dumped, or loaded into UIMA. Failed builds are judged by whether an output
 * file exists. The usage errors run in a child JVM so that their exit status can be read.
 */
package com.ibm.dltj.builder;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ibm.dltj.Dictionary;
import com.ibm.dltj.Gloss;
import com.ibm.dltj.GlossCollection;
import com.ibm.dltj.Session;
import com.ibm.dltj.UniLexAnalyzer;
import com.ibm.dltj.builder.launch.InternalBuildRunner;
import com.ibm.dltj.gloss.MWElementGloss;
import com.ibm.dltj.gloss.MWUGloss;
import com.ibm.dltj.parser.MWUParsingStream;
import com.ibm.dltj.util.MWUDump;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.text.StringCharacterIterator;
import java.util.ArrayList;
import java.util.List;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;
import java.util.jar.JarOutputStream;

import org.apache.tools.ant.Project;
import org.apache.tools.ant.ProjectHelper;
import org.apache.uima.UIMAFramework;
import org.apache.uima.analysis_engine.AnalysisEngine;
import org.apache.uima.cas.CAS;
import org.apache.uima.cas.text.AnnotationFS;
import org.apache.uima.pear.tools.PackageBrowser;
import org.apache.uima.pear.tools.PackageInstaller;
import org.apache.uima.resource.metadata.TypeSystemDescription;
import org.apache.uima.util.CasCreationUtils;
import org.apache.uima.util.XMLInputSource;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The builder's jobs, each run through DictionaryBuilder.main (or its launcher, Ant task, options file). */
class DictionaryBuilderJobsTest {

    /**
     * The namespace declaration for the lw: prefix, shared by both schemas so their appinfo
     * elements resolve to the descriptor vocabulary.
     */
    private static final String LW = "xmlns:lw='http://www.ibm.com/xmlns/prod/languageware/5.0'";

    /** Entries w: key sf, a LemmaGloss from Lemma, in a MidGloss. */
    private static final String WORDS_XSD = "<xs:schema xmlns:xs='http://www.w3.org/2001/XMLSchema' " + LW + ">"
        + "<xs:element name='dict'><xs:annotation><xs:appinfo><lw:dictionary/></xs:appinfo></xs:annotation>"
        + "<xs:complexType><xs:sequence><xs:element name='w' maxOccurs='unbounded'>"
        + "<xs:annotation><xs:appinfo><lw:entry gloss='com.ibm.dltj.gloss.MidGloss'/></xs:appinfo></xs:annotation>"
        + "<xs:complexType><xs:sequence>"
        + "<xs:element name='sf' type='xs:string'><xs:annotation><xs:appinfo><lw:key/></xs:appinfo></xs:annotation></xs:element>"
        + "<xs:element name='Lemma' type='xs:string'><xs:annotation><xs:appinfo><lw:data gloss='com.ibm.dltj.gloss.LemmaGloss'/></xs:appinfo></xs:annotation></xs:element>"
        + "</xs:sequence></xs:complexType></xs:element></xs:sequence></xs:complexType></xs:element></xs:schema>";

    /** Entries term naming no gloss (generated), a UIMA type and two features. */
    private static final String TERMS_XSD = "<xs:schema xmlns:xs='http://www.w3.org/2001/XMLSchema' " + LW + ">"
        + "<xs:element name='dict'><xs:annotation><xs:appinfo><lw:dictionary><lw:uima_typesystem name='Terms' vendor='me' version='1.0'/></lw:dictionary></xs:appinfo></xs:annotation>"
        + "<xs:complexType><xs:sequence><xs:element name='term' maxOccurs='unbounded'>"
        + "<xs:annotation><xs:appinfo><lw:entry><lw:uima_type name='my.terms.Term' supertype='uima.tcas.Annotation'/></lw:entry></xs:appinfo></xs:annotation>"
        + "<xs:complexType><xs:sequence>"
        + "<xs:element name='sf' type='xs:string'><xs:annotation><xs:appinfo><lw:key/></xs:appinfo></xs:annotation></xs:element>"
        + "<xs:element name='Category' type='xs:string' maxOccurs='1'><xs:annotation><xs:appinfo><lw:data><lw:uima_feature name='category'/></lw:data></xs:appinfo></xs:annotation></xs:element>"
        + "<xs:element name='Weight' type='xs:int' maxOccurs='1'><xs:annotation><xs:appinfo><lw:data><lw:uima_feature name='weight'/></lw:data></xs:appinfo></xs:annotation></xs:element>"
        + "</xs:sequence></xs:complexType></xs:element></xs:sequence></xs:complexType></xs:element></xs:schema>";

    @TempDir
    Path dir;

    /**
     * The sources point to their schema by a relative noNamespaceSchemaLocation, so the schemas
     * have to sit in the same fresh temp directory before each test.
     */
    @BeforeEach
    void schemas() throws Exception {
        write("words.xsd", WORDS_XSD);
        write("terms.xsd", TERMS_XSD);
        write("terms.xml", "<dict xmlns:xsi='http://www.w3.org/2001/XMLSchema-instance' xsi:noNamespaceSchemaLocation='terms.xsd'>"
            + "<term><sf>aspirin</sf><Category>drug</Category><Weight>3</Weight></term>"
            + "<term><sf>paris</sf><Category>city</Category><Weight>7</Weight></term></dict>");
    }

    @Test
    void createAddTestAndCompile() throws Exception {
        words("words.xml", "cats", "cat", "dogs", "dog");
        words("more.xml", "mice", "mouse");
        // -create starts a new dictionary from words.xml; the -add that follows merges more.xml
        // into that same file.
        build("-i", p("words.xml"), "-s", p("words.xsd"), "-d", p("words.dic"), "-l", "en", "-create");
        build("-i", p("more.xml"), "-s", p("words.xsd"), "-d", p("words.dic"), "-l", "en", "-add");
        Dictionary dict = new Dictionary(new File(p("words.dic")));
        assertEquals("Lemma(\"cat\");", dict.get("cats").toString());
        assertEquals("Lemma(\"mouse\");", dict.get("mice").toString());
        // The three entries are the keys cats, dogs and mice; lemmas are glosses, not entries.
        assertEquals(3, dict.getNumberOfEntries());

        long size = new File(p("words.dic")).length();
        build("-i", p("more.xml"), "-s", p("words.xsd"), "-d", p("words.dic"), "-l", "en", "-test");
        // A -test run over the same input leaves the file the same size as before, so it reads and
        // checks without writing.
        assertEquals(size, new File(p("words.dic")).length());

        // -compile with -gj packs the gloss classes generated from terms.xsd into a jar; -sd gives
        // the directory for the generated sources and -ccp the classes they compile against.
        build("-i", p("terms.xml"), "-s", p("terms.xsd"), "-d", p("c.dic"), "-l", "en", "-compile",
              "-gj", p("gen.jar"), "-sd", dir.toString(), "-ccp", engineClasses());
        // A compile run writes no dictionary, only the jar.
        assertFalse(new File(p("c.dic")).exists());
        try (JarFile jar = new JarFile(p("gen.jar"))) {
            assertNotNull(jar.getEntry("com/ibm/dltj/gloss/user/TermGloss.class"));
        }
    }

    @Test
    void loadJarHoldingAClassThatIsNoGloss() throws Exception {
        words("words.xml", "cats", "cat");
        try (JarOutputStream jar = new JarOutputStream(Files.newOutputStream(dir.resolve("load.jar")))) {
            // The jar gets a class that exists but is not a gloss, copied byte for byte from the
            // builder's own classpath under its real entry name.
            jar.putNextEntry(new JarEntry("com/ibm/dltj/builder/BuildStopException.class"));
            jar.write(DictionaryBuilder.class.getResourceAsStream("BuildStopException.class").readAllBytes());
        }
        build("-i", p("words.xml"), "-s", p("words.xsd"), "-d", p("lj.dic"), "-l", "en", "-lj", p("load.jar"));
        // Loading such a jar with -lj does not stop an ordinary build from the words schema.
        assertEquals("Lemma(\"cat\");", new Dictionary(new File(p("lj.dic"))).get("cats").toString());
    }

    @Test
    void multiwordFormatWithSupportDictionary() throws Exception {
        // The support dictionary maps each single word to itself, so "new" and "york" are known on
        // their own.
        words("sup.xml", "new", "new", "york", "york");
        words("mw.xml", "new york", "New York");
        build("-i", p("sup.xml"), "-s", p("words.xsd"), "-d", p("sup.dic"), "-l", "en");
        // -f mw with -sup builds the multiword dictionary on top of the support dictionary built
        // just before, so that must run first.
        build("-i", p("mw.xml"), "-s", p("words.xsd"), "-d", p("mw.dic"), "-l", "en", "-f", "mw", "-sup", p("sup.dic"));
        Dictionary dict = new Dictionary(new File(p("mw.dic")));
        for (String word : new String[] {"new", "york"}) {
            // Each element word of the unit carries an element gloss whose first element is the
            // whole unit: two members, defined by the lemma "New York".
            MWElementGloss element = (MWElementGloss) dict.get(word).first();
            MWUGloss unit = (MWUGloss) element.element[0];
            assertEquals(2, unit.element.length);
            assertEquals("Lemma(\"New York\");", unit.getDefinitionGloss().toString());
        }
        Dictionary[] support = {new Dictionary(new File(p("sup.dic")))};
        // The support dictionary does the single-word lookup and the multiword dictionary is
        // passed separately; the unit found in "in new york." is its lowercase span followed by
        // its definition gloss.
        assertEquals(List.of("new york", "Lemma(\"New York\");"), units(support, new Dictionary[] {dict}, "in new york."));
        MWUDump.main(new String[] {p("mw.dic"), p("mw.txt")});
        // MWUDump writes UTF-16LE text with CRLF line ends, one line per unit, listing the
        // elements and then the definition.
        assertEquals("new(!) york(!) = New York\r\n", Files.readString(dir.resolve("mw.txt"), StandardCharsets.UTF_16LE));
    }

    @Test
    void multiwordUnitsOfAReleaseSevenDictionaryAreFoundByASession() throws Exception {
        words("mwu.xml", "new york", "New York", "hot dog", "hot dog", "cat", "cat");
        // With -mw and -rel 7.0, one dictionary holds both the multiword units and plain entries
        // such as "cat".
        build("-i", p("mwu.xml"), "-s", p("words.xsd"), "-d", p("mwu.dic"), "-l", "en", "-mw", "-rel", "7.0");
        Dictionary dict = new Dictionary(new File(p("mwu.dic")));
        assertTrue(dict.isMWUDictionary());
        assertEquals("Lemma(\"cat\");", dict.get("cat").toString());

        // Passing null for the multiword dictionaries leaves the release 7 dictionary to supply
        // the units by itself.
        List<String> units = units(new Dictionary[] {dict}, null, "I ate a hot dog in new york.");
        // Each unit adds two strings, so four means two units, reported in text order: "hot dog"
        // before "new york".
        assertEquals(4, units.size(), units.toString());
        assertEquals("hot dog", units.get(0));
        assertTrue(units.get(1).contains("Lemma(\"hot dog\")"), units.get(1));
        assertEquals("new york", units.get(2));
        assertTrue(units.get(3).contains("Lemma(\"New York\")"), units.get(3));
    }

    @Test
    void outOfVocabularyFormatGivesTheGlossesOfAKnownEnding() throws Exception {
        // The training words pair -ing forms with VBG, -ed forms with VBD and "thing" with NN.
        words("oov.xml", "walking", "VBG", "talking", "VBG", "jumping", "VBG", "walked", "VBD", "jumped", "VBD", "thing", "NN");
        for (String format : new String[] {"oov", "oovminimal"}) { // oovminimal copies the automaton into a new dictionary
            build("-i", p("oov.xml"), "-s", p("words.xsd"), "-d", p(format + ".dic"), "-l", "en", "-f", format, "-rel", "7.0");
            Dictionary dict = new Dictionary(new File(p(format + ".dic")));
            // "running" and "hopped" are unseen and take the tag of their ending, "thing" keeps NN
            // although it also ends in "ing", and "xyzzy" matches nothing and yields null.
            String[][] expected = {{"running", "VBG"}, {"hopped", "VBD"}, {"thing", "NN"}, {"xyzzy", null}};
            for (String[] e : expected) {
                StringCharacterIterator word = new StringCharacterIterator(e[0]);
                word.setIndex(e[0].length()); // the lookup reads the word backwards from its end
                Object glosses = dict.oovLookup(word, e[0].length());
                // A found result prints as a lemma gloss holding the tag followed by morphrule(0);
                // the format and word are added to the failure message.
                assertEquals(e[1] == null ? null : "Lemma(\"" + e[1] + "\");morphrule(0);", glosses == null ? null : glosses.toString(), format + " " + e[0]);
            }
        }
    }

    /** The multiword units a Session finds in the text (span, then gloss) over the dictionaries. */
    private static List<String> units(Dictionary[] dicts, Dictionary[] multiwordDicts, String text) throws Exception {
        // Session setup takes the main dictionaries, null for the second slot, and the multiword
        // dictionaries, and must be opened before processTextMW and closed afterwards.
        List<String> units = new ArrayList<String>();
        Session session = new Session("en");
        session.setDictionaries(dicts, null, multiwordDicts);
        session.open(0, 0, 0);
        // Only createMWU records anything; every other parser callback is left empty, so words,
        // punctuation and unknowns leave no trace in the list.
        session.processTextMW(new StringCharacterIterator(text), new MWUParsingStream() {
            /** The parser hands the probability first, then the unit's begin and end. */
            public void createMWU(int probability, int begin, int end, Gloss gloss) {
                units.add(text.substring(begin, end));
                units.add(gloss.toString());
            }
            public void createUnknown(int begin, int end, int type, int probability) {}
            public void close() {}
            public void createStd(int begin, int end, int probability, GlossCollection gc) {}
            public void createBreakpoint(int begin, int end, int type) {}
            public void createPunctuation(int begin, int end, int type, int probability) {}
            public void reset(UniLexAnalyzer analyzer) {}
            public int startGroup(int begin, int end, int groupType) { return 0; }
            public void closeGroup(int groupPosMarker) {}
            public void fork() {}
            public void addToFork() {}
            public void mergeRoutes(int probabilityCumulation) {}
        });
        session.close();
        return units;
    }

    @Test
    void generatedGlossClassIsCompiledAndUsed() throws Exception {
        // terms.xsd names no gloss class for term, so the builder writes the TermGloss source into
        // -sd and compiles it against the engine classes given by -ccp before storing its
        // instances.
        build("-i", p("terms.xml"), "-s", p("terms.xsd"), "-d", p("terms.dic"), "-l", "en",
              "-sd", dir.toString(), "-ccp", engineClasses());
        Dictionary dict = new Dictionary(new File(p("terms.dic")));
        Gloss gloss = dict.get("paris").first();
        assertEquals("com.ibm.dltj.gloss.user.TermGloss", gloss.getClass().getName());
        // The generated gloss prints its Category and Weight in schema order, so "paris" gives
        // city and 7.
        assertEquals("TermGloss(city,7)", gloss.toString());
    }

    @Test
    void typeSystemAndPear() throws Exception {
        // -ts writes the UIMA type system of terms.xsd, and -pear packs an installable component
        // whose main id is the -id value.
        build("-i", p("terms.xml"), "-s", p("terms.xsd"), "-d", p("terms.dic"), "-l", "en", "-sd", dir.toString(),
              "-ccp", engineClasses(), "-ts", p("types.xml"), "-pear", p("out.pear"), "-id", "my.terms");
        TypeSystemDescription types = UIMAFramework.getXMLParser().parseTypeSystemDescription(new XMLInputSource(p("types.xml")));
        CAS cas = CasCreationUtils.createCas(types, null, null);
        // The weight feature declared in the schema's uima_feature appears on the my.terms.Term
        // type of a CAS built from the written type system.
        assertNotNull(cas.getTypeSystem().getFeatureByFullName("my.terms.Term:weight"));
        // verification on: the installer starts the annotator of desc/langware.xml from the PEAR's lib jars
        PackageBrowser installed = PackageInstaller.installPackage(dir.resolve("inst").toFile(), new File(p("out.pear")), true);
        assertEquals("my.terms", installed.getInstallationDescriptor().getMainComponentId());
        // the pearSpecifier: UIMA's PEAR wrapper takes the classpath from install.xml's CLASSPATH
        AnalysisEngine engine = UIMAFramework.produceAnalysisEngine(UIMAFramework.getXMLParser().parseResourceSpecifier(
            new XMLInputSource(installed.getComponentPearDescPath())));
        CAS text = engine.newCAS();
        // Both entries of terms.xml occur in the text, so the installed engine should mark each of
        // them.
        text.setDocumentText("We took aspirin in paris.");
        engine.process(text);
        List<String> terms = new ArrayList<String>();
        for (AnnotationFS term : text.getAnnotationIndex(text.getTypeSystem().getType("my.terms.Term"))) {
            terms.add(term.getCoveredText() + "/" + term.getFeatureValueAsString(term.getType().getFeatureByBaseName("category")));
        }
        // Annotations come back in index order with their category feature: aspirin before paris.
        assertEquals(List.of("aspirin/drug", "paris/city"), terms);
    }

    @Test
    void launcherAntTaskAndOptionsFile() throws Exception {
        words("words.xml", "cats", "cat");
        // The launcher takes the same arguments as DictionaryBuilder.main.
        InternalBuildRunner.main(new String[] {"-i", p("words.xml"), "-s", p("words.xsd"), "-d", p("runner.dic"), "-l", "en"});
        // The options file names each argument as an element, and the operation is written without
        // its leading dash.
        write("options.xml", "<options><schema>" + p("words.xsd") + "</schema><input>" + p("words.xml") + "</input><dictionary>"
            + p("options.dic") + "</dictionary><language>en</language><operation>create</operation></options>");
        build("-config", p("options.xml"));
        // The taskdef loads the dictbuild task from a properties resource on the classpath, and
        // the task's attributes mirror -i, -s, -d and -l.
        write("build.xml", "<project default='d'><taskdef resource='com/ibm/dltj/builder/ant/builder.properties'/><target name='d'>"
            + "<dictbuild input='" + p("words.xml") + "' schema='" + p("words.xsd") + "' dictionary='" + p("ant.dic")
            + "' language='en'/></target></project>");
        Project project = new Project();
        // The project has to be initialised before the build file is read and the target run.
        project.init();
        ProjectHelper.configureProject(project, new File(p("build.xml")));
        project.executeTarget("d");
        // All three ways have to give the same dictionary as a direct build.
        for (String name : new String[] {"runner.dic", "options.dic", "ant.dic"}) {
            assertEquals("Lemma(\"cat\");", new Dictionary(new File(p(name))).get("cats").toString(), name);
        }
    }

    @Test
    void sourceNotValidatingOrBadNormalizationBuildsNothing() throws Exception {
        // The Bad element is not declared in words.xsd, so the source fails validation.
        write("bad.xml", "<dict xmlns:xsi='http://www.w3.org/2001/XMLSchema-instance' xsi:noNamespaceSchemaLocation='words.xsd'>"
            + "<w><sf>cats</sf><Bad>cat</Bad></w></dict>");
        build("-i", p("bad.xml"), "-s", p("words.xsd"), "-d", p("bad.dic"), "-l", "en");
        assertFalse(new File(p("bad.dic")).exists());
        words("words.xml", "cats", "cat");
        // An unknown -n value ends the run before any dictionary is written.
        build("-i", p("words.xml"), "-s", p("words.xsd"), "-d", p("norm.dic"), "-l", "en", "-n", "nfx");
        assertFalse(new File(p("norm.dic")).exists());
    }

    @Test
    void missingSchemaOrUnknownOptionExitWithUsage() throws Exception {
        words("words.xml", "cats", "cat");
        // The first argument set lacks -s and the second carries the unknown option -zz.
        for (String[] args : new String[][] {{"-i", p("words.xml"), "-d", p("x.dic")},
                                             {"-i", p("words.xml"), "-s", p("words.xsd"), "-d", p("x.dic"), "-zz"}}) {
            // The child JVM's classpath is the engine classes followed by the list in
            // target/classpath.txt, joined with the platform separator.
            List<String> command = new ArrayList<String>(List.of("java", "-cp", engineClasses() + File.pathSeparator
                + Files.readString(Path.of("target/classpath.txt")).trim(), DictionaryBuilder.class.getName()));
            command.addAll(List.of(args));
            // Error output is merged into standard output so the usage text is found wherever it
            // was printed.
            Process process = new ProcessBuilder(command).redirectErrorStream(true).start();
            String out = new String(process.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
            // Both runs must end with exit status 1, which only a separate process lets the test
            // observe.
            assertEquals(1, process.waitFor());
            assertTrue(out.contains("Usage: DictionaryBuilder"), out);
        }
        // Neither failing run may leave x.dic behind.
        assertFalse(new File(p("x.dic")).exists());
    }

    private void build(String... args) {
        // Runs the builder in this JVM; a failed build is seen only through the files it does not
        // write.
        DictionaryBuilder.main(args);
    }

    /** A source for words.xsd: surface form, lemma, surface form, lemma... */
    private void words(String name, String... pairs) throws Exception {
        StringBuilder xml = new StringBuilder("<dict xmlns:xsi='http://www.w3.org/2001/XMLSchema-instance' xsi:noNamespaceSchemaLocation='words.xsd'>");
        // Steps two at a time over surface form and lemma; an odd count makes pairs[i + 1] throw
        // ArrayIndexOutOfBoundsException.
        for (int i = 0; i < pairs.length; i += 2) {
            xml.append("<w><sf>").append(pairs[i]).append("</sf><Lemma>").append(pairs[i + 1]).append("</Lemma></w>");
        }
        write(name, xml.append("</dict>").toString());
    }

    private void write(String name, String text) throws Exception {
        // Writes UTF-8 text, replacing any file of the same name in the temp directory.
        Files.writeString(dir.resolve(name), text);
    }

    private String p(String name) {
        // Builder options take string paths, so every file is named through the temp directory.
        return dir.resolve(name).toString();
    }

    /** The engine classes the generated glosses compile against (-ccp). */
    private static String engineClasses() throws Exception {
        // The code source of Gloss may be a directory or a jar; going through its URI decodes
        // escaped characters before the file path is taken.
        return new File(Gloss.class.getProtectionDomain().getCodeSource().getLocation().toURI()).getPath();
    }
}
