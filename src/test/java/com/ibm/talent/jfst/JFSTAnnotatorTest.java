/*
 * Builds UIMA analysis engines from the JFSTAnnotator descriptors on the classpath and points
 * their rule resources at files written into a temp directory. These are either
 * cascade_<language>.txt files that list FST tables, or explicit per-language parameters on the
 * rules descriptor. Each test writes files, builds an engine through engine or rulesEngine (both
 * end in produce, which applies the parameter overrides), runs it with run over text pre-split
 * into sentence and token annotations, and reads back CityAnnotations with cities. The tests cover
 * matching, cascade jumps and loop limits, feature normalizers, match regimes, rule-firing
 * annotations, filters, sentence context operators, header parsing and error reporting.
 */
package com.ibm.talent.jfst;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.jar.Attributes;
import java.util.jar.JarEntry;
import java.util.jar.JarOutputStream;
import java.util.jar.Manifest;

import com.ibm.dltj.fst.ParserFilter;

import org.apache.uima.UIMAFramework;
import org.apache.uima.analysis_engine.AnalysisEngine;
import org.apache.uima.analysis_engine.AnalysisEngineDescription;
import org.apache.uima.analysis_engine.AnalysisEngineProcessException;
import org.apache.uima.cas.CAS;
import org.apache.uima.cas.Feature;
import org.apache.uima.cas.Type;
import org.apache.uima.cas.text.AnnotationFS;
import org.apache.uima.resource.CustomResourceSpecifier;
import org.apache.uima.resource.FileLanguageResourceSpecifier;
import org.apache.uima.resource.Parameter;
import org.apache.uima.resource.impl.Parameter_impl;
import org.apache.uima.resource.metadata.ConfigurationParameterSettings;
import org.apache.uima.util.XMLInputSource;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Runs JFSTAnnotator from its shipped descriptors on cascades and tables written by the test.
 */
class JFSTAnnotatorTest {

  /**
   * A one-rule table that most tests reuse or rewrite by string replacement. Its symbol line has
   * two conditions: a token exactly "New" opens a City, and a token matching "york" (it matches
   * "York" in these tests) closes it and sets name to the matched text. The header line "2 3" is
   * the part the header tests alter.
   */
  static final String CITY_RULE = "2 3\n"
      + "|Token[_string == \"New\"]/+City|Token[_string ~= \"york\"]/-City[name = _string]|\n"
      + ": 0 2 -1\n: 1 3 -1\nt -1\nend\n";

  /**
   * Each test gets its own directory, so cascade_en.txt never carries over between tests.
   */
  @TempDir
  Path dir;

  /** Writes name=content pairs into the temp dir. */
  void write(String... nameAndContent) throws IOException {
    // Arguments come in name/content pairs, so an odd count fails on the last name.
    for (int i = 0; i < nameAndContent.length; i += 2)
      Files.write(dir.resolve(nameAndContent[i]), nameAndContent[i + 1].getBytes(StandardCharsets.UTF_8));
  }

  /**
   * Parsed afresh on each call, so changes made to one description never reach another engine.
   */
  static AnalysisEngineDescription descriptor(String name) throws Exception {
    return UIMAFramework.getXMLParser().parseAnalysisEngineDescription(
        new XMLInputSource(JFSTAnnotatorTest.class.getResource("/com/ibm/talent/jfst/" + name)));
  }

  /** JFSTAnnotator.xml with the Cascade manifests taken from dir/cascade_xx.txt. */
  AnalysisEngine engine(Object... params) throws Exception {
    // The first external resource is file-per-language. UIMA appends the language and the
    // descriptor's suffix to this prefix, so an English CAS reads cascade_en.txt from the temp
    // directory.
    AnalysisEngineDescription desc = descriptor("JFSTAnnotator.xml");
    ((FileLanguageResourceSpecifier) desc.getResourceManagerConfiguration().getExternalResources()[0]
        .getResourceSpecifier()).setFileUrlPrefix(dir.toUri() + "cascade_");
    return produce(desc, params);
  }

  /**
   * Parameters come in name/value pairs and are set on the description before the engine is
   * produced.
   */
  static AnalysisEngine produce(AnalysisEngineDescription desc, Object... params) throws Exception {
    ConfigurationParameterSettings settings = desc.getAnalysisEngineMetaData().getConfigurationParameterSettings();
    for (int i = 0; i < params.length; i += 2)
      settings.setParameterValue((String) params[i], params[i + 1]);
    return UIMAFramework.produceAnalysisEngine(desc);
  }

  /** One sentence of blank-separated tokens, and further sentences from begin,end pairs. */
  static CAS run(AnalysisEngine ae, String language, String text, int... sentences) throws Exception {
    // The whole text is always one sentence, added before any extra begin/end sentences.
    CAS cas = ae.newCAS();
    cas.setDocumentText(text);
    cas.setDocumentLanguage(language);
    Type sentence = cas.getTypeSystem().getType("uima.tt.SentenceAnnotation");
    cas.addFsToIndexes(cas.createAnnotation(sentence, 0, text.length()));
    for (int i = 0; i < sentences.length; i += 2)
      cas.addFsToIndexes(cas.createAnnotation(sentence, sentences[i], sentences[i + 1]));
    Type token = cas.getTypeSystem().getType("uima.tt.TokenAnnotation");
    // b is the start offset of the next token, assuming single blanks: "New York" gives tokens 0-3
    // and 4-8.
    int b = 0;
    for (String t : text.split(" ")) {
      cas.addFsToIndexes(cas.createAnnotation(token, b, b + t.length()));
      b += t.length() + 1;
    }
    ae.process(cas);
    return cas;
  }

  /** "covered text|feature value" of each CityAnnotation, in index order. */
  static List<String> cities(CAS cas, String feature) {
    // The annotation index orders by begin ascending, then by end descending, so longer spans at
    // the same start come first.
    Type city = cas.getTypeSystem().getType("uima.tt.CityAnnotation");
    Feature f = city.getFeatureByBaseName(feature);
    List<String> out = new ArrayList<String>();
    for (AnnotationFS a : cas.getAnnotationIndex(city))
      out.add(a.getCoveredText() + "|" + a.getStringValue(f));
    return out;
  }

  @Test
  void ruleCreatesAnnotationOverMatchedTokens() throws Exception {
    write("cascade_en.txt", "# one table\ncity.fst\n", "city.fst", CITY_RULE);
    CAS cas = run(engine(), "en", "I moved to New York in May");
    assertEquals(List.of("New York|New York"), cities(cas, "name"));
    // IdFeature: the component id is the table's URL without ".fst"
    assertTrue(cities(cas, "componentId").get(0).endsWith("/city"), cities(cas, "componentId").toString());
  }

  @Test
  void jumpSkipsCascadesAfterFiring() throws Exception {
    // after first.fst fires, level 2 (third.fst) follows, not second.fst
    write("cascade_en.txt", "first.fst->2\nsecond.fst\nthird.fst\n",
        "first.fst", CITY_RULE,
        "second.fst", CITY_RULE.replace("name = _string", "name = \"second\""),
        "third.fst", CITY_RULE.replace("name = _string", "name = \"third\""));
    // Both annotations cover the same span, so they are sorted to make the comparison independent
    // of index order.
    CAS cas = run(engine(), "en", "New York");
    // first.fst and third.fst fired; a "second" name would mean the jump was not taken.
    assertEquals(List.of("New York|New York", "New York|third"), sorted(cities(cas, "name")));
  }

  @Test
  void loopStopsAtFstMaxLoopsCount() throws Exception {
    write("cascade_en.txt", "loop_start\ncity.fst\nloop_end\n", "city.fst", CITY_RULE);
    // With the default limit handling, exceeding 2 repetitions ends processing with an exception.
    AnalysisEngineProcessException e = assertThrows(AnalysisEngineProcessException.class,
        () -> run(engine("FstMaxLoopsCount", 2), "en", "New York"));
    assertTrue(messages(e).contains("The cascade looped more than FstMaxLoopsCount = 2 times"), messages(e));
    // with "break" the jump over the limit is not taken: the first pass and 2 repetitions ran
    CAS cas = run(engine("FstMaxLoopsCount", 2, "FstLimitLoops", "break"), "en", "New York");
    // 3 = one first pass plus 2 repetitions, each adding a City over the same tokens.
    assertEquals(3, cities(cas, "name").size());
  }

  @Test
  void normalizerClassSetsFeature() throws Exception {
    // @@ calls a normalizer class by its name: Concatenate prefixes "to ", and ConvertToLowerCase
    // fills a second feature.
    write("cascade_en.txt", "city.fst\n", "city.fst", CITY_RULE.replace("name = _string",
        "name = @@com.ibm.dltj.featurenormalizers.Concatenate(\"to \",_string), "
            + "normalized = @@com.ibm.dltj.featurenormalizers.ConvertToLowerCase()"));
    CAS cas = run(engine(), "en", "New York");
    assertEquals(List.of("New York|to New York"), cities(cas, "name"));
    assertEquals(List.of("New York|new york"), cities(cas, "normalized"));
  }

  @Test
  void clinicalNormalizerOf003IsCalledByClassName() throws Exception {
    write("cascade_en.txt", "city.fst\n", "city.fst", CITY_RULE.replace("name = _string",
        "name = _string, normalized = @@com.ibm.watson.langware.featurenormalizers.AlphabeticNormalizer(\"york, New,York\")"));
    // The comma-separated items come back sorted and rejoined with ", ".
    assertEquals(List.of("New York|New, York, york"), cities(run(engine(), "en", "New York"), "normalized"));
  }

  @Test
  void explicitRuleResourcesPerLanguageAndDefault() throws Exception {
    // The two cascades live under plain names with no language prefix, and the rules descriptor
    // maps languages to them.
    write("de.txt", "de.fst\n", "de.fst", CITY_RULE.replace("name = _string", "name = \"de\""),
        "default.txt", "any.fst\n", "any.fst", CITY_RULE.replace("name = _string", "name = \"default\""));
    // RulePath is the base directory for the relative file names; "default" serves any language
    // that has no entry of its own, such as "it" below.
    AnalysisEngine ae = rulesEngine(param("RulePath", dir.toString()), param("de", "de.txt"),
        param("default", "default.txt"));
    assertEquals(List.of("New York|de"), cities(run(ae, "de", "New York"), "name"));
    assertEquals(List.of("New York|default"), cities(run(ae, "it", "New York"), "name"));
  }

  @Test
  void praBundleWithTypeMappings() throws Exception {
    // The .pra bundle is a jar whose manifest names the cascade and a type-mapping file. The
    // mapping line sends the symbol Town to CityAnnotation, so a rule written for Town yields
    // cities.
    Manifest mf = new Manifest();
    mf.getMainAttributes().put(Attributes.Name.MANIFEST_VERSION, "1.0");
    mf.getMainAttributes().putValue("LanguageWare-JFST-Cascade", "rules/cascade.txt");
    mf.getMainAttributes().putValue("LanguageWare-JFST-Type-Mappings", "rules/types.txt");
    File pra = dir.resolve("rules.pra").toFile();
    try (JarOutputStream jar = new JarOutputStream(new FileOutputStream(pra), mf)) {
      String[] files = { "rules/cascade.txt", "rules/town.fst\n",
          "rules/types.txt", "# symbol,type\nTown,uima.tt.CityAnnotation\n",
          "rules/town.fst", CITY_RULE.replace("City", "Town") };
      for (int i = 0; i < files.length; i += 2) {
        jar.putNextEntry(new JarEntry(files[i]));
        jar.write(files[i + 1].getBytes(StandardCharsets.UTF_8));
      }
    }
    // The bundle is given by an absolute path for French, with no RulePath.
    AnalysisEngine ae = rulesEngine(param("fr", pra.getAbsolutePath()));
    assertEquals(List.of("New York|New York"), cities(run(ae, "fr", "New York"), "name"));
  }

  /** Paths of 2 or more "a" tokens: open on the first, close on the last. */
  List<String> matchOnAAAA(String match, String advance) throws Exception {
    // The match and advance directives precede the header. All three symbols require the token
    // "a", the first opens a City and the second closes it, and the transitions admit paths of two
    // or more tokens.
    write("cascade_en.txt", "t.fst\n", "t.fst", "match(" + match + ")\nadvance(" + advance + ")\n3 3\n"
        + "|Token[_string == \"a\"]/+City|Token[_string == \"a\"]/-City[name = _string]|Token[_string == \"a\"]|\n"
        + ": 0 2 -1\n: 1 3 2 2 -1\nt -1\nend\n");
    // Tokens sit at 0-1, 2-3, 4-5 and 6-7, so a City over all four is 0-7.
    CAS cas = run(engine(), "en", "a a a a");
    List<String> out = new ArrayList<String>();
    for (AnnotationFS a : cas.getAnnotationIndex(cas.getTypeSystem().getType("uima.tt.CityAnnotation")))
      out.add(a.getBegin() + "-" + a.getEnd());
    return out;
  }

  @Test
  void matchRegimesAndAdvance() throws Exception {
    // longest/skip takes one 0-7 match and resumes after it.
    assertEquals(List.of("0-7"), matchOnAAAA("longest", "skip"));
    // step restarts one token after each match start, giving 2-7 and then 4-7, since a lone "a" at
    // 6 cannot match.
    assertEquals(List.of("0-7", "2-7", "4-7"), matchOnAAAA("longest", "step"));
    // first takes the shortest match, 0-3, and skip resumes at 4.
    assertEquals(List.of("0-3", "4-7"), matchOnAAAA("first", "skip"));
    assertEquals(List.of("0-7", "0-5", "0-3"), matchOnAAAA("all", "skip"));
    // all keeps every length at each start, and step adds starts 2 and 4; the list follows index
    // order.
    assertEquals(List.of("0-7", "0-5", "0-3", "2-7", "2-5", "4-7"), matchOnAAAA("all", "step"));
  }

  @Test
  void matchAllKeepsThePathWithoutTheUndonePost() throws Exception {
    // "a b c": one path promotes "a", the other does not; both go on over b to the same state
    write("cascade_en.txt", "t.fst\n", "t.fst", "match(all)\n4 5\n"
        + "|Token[_string == \"a\"]/>City[name = \"a\"]|Token[_string == \"a\"]|Token[_string == \"b\"]"
        + "|Token[_string == \"c\"]/>City[name = \"c\"]|\n"
        + ": 0 2 1 3 -1\n: 2 4 -1\n: 2 4 -1\n: 3 5 -1\nt -1\nend\n");
    // each path's transduction promotes "c"
    assertEquals(List.of("a|a", "c|c", "c|c"), cities(run(engine(), "en", "a b c"), "name"));
  }

  @Test
  void ruleFiringIsPostedAndLoggedAtFine() throws Exception {
    // the rule sets $ruleid; the type system has RuleFired, and FINE logging is on
    write("cascade_en.txt", "city.fst\n", "city.fst",
        CITY_RULE.replace("name = _string", "name = _string, $ruleid = \"r1\""));
    // Repeats the engine setup by hand because the type system must gain RuleFired before the
    // engine is produced.
    AnalysisEngineDescription desc = descriptor("JFSTAnnotator.xml");
    ((FileLanguageResourceSpecifier) desc.getResourceManagerConfiguration().getExternalResources()[0]
        .getResourceSpecifier()).setFileUrlPrefix(dir.toUri() + "cascade_");
    // Adds RuleFired with a string ruleId feature so that the $ruleid set by the rule has
    // somewhere to land.
    desc.getAnalysisEngineMetaData().getTypeSystem().addType("com.ibm.dlt.uimatypes.RuleFired", "",
        "uima.tcas.Annotation").addFeature("ruleId", "", "uima.cas.String");
    java.util.logging.Logger log = java.util.logging.Logger.getLogger("com.ibm.talent.jfst");
    // FINE logging is on for this run only; the finally block resets the level to null so the
    // logger inherits again.
    log.setLevel(java.util.logging.Level.FINE);
    try {
      CAS cas = run(produce(desc), "en", "New York");
      Type fired = cas.getTypeSystem().getType("com.ibm.dlt.uimatypes.RuleFired");
      List<String> out = new ArrayList<String>();
      for (AnnotationFS a : cas.getAnnotationIndex(fired))
        out.add(a.getCoveredText() + "|" + a.getStringValue(fired.getFeatureByBaseName("ruleId")));
      assertEquals(List.of("New York|r1"), out);
    } finally {
      log.setLevel(null);
    }
  }

  @Test
  void filterNamingATypeMissingFromTheTypeSystemLoads() throws Exception {
    // the root's empty transition leads to the rule, which the filter starts on a Token
    write("cascade_en.txt", "city.fst\n", "city.fst", "3 4\n|<empty>"
        + CITY_RULE.substring(4, CITY_RULE.indexOf(':')) + ": 0 2 -1\n: 1 3 -1\n: 2 4 -1\nt -1\nend\n");
    // Builds a filter by hand and saves it as city.flt next to city.fst. It names Town, a type
    // found in no type map and not in the type system.
    ParserFilter filter = new ParserFilter();
    filter.startModify();
    int token = filter.translateTypeAdding("Token");
    filter.translateTypeAdding("Town"); // in no type map nor the type system
    // Rule 0 is started on a Token transition, which matches the rule's first symbol.
    filter.processRule(0, filter.getRegExBuilder().createTransition(token), filter.getRegExBuilder());
    filter.endModify();
    try (DataOutputStream out = new DataOutputStream(Files.newOutputStream(dir.resolve("city.flt")))) {
      filter.save(out);
    }
    // TolerateMissingTypes is false, yet the engine loads and matches, so the unknown Town in the
    // filter does not count as a missing type.
    assertEquals(List.of("New York|New York"),
        cities(run(engine("TolerateMissingTypes", false), "en", "I moved to New York"), "name"));
  }

  @Test
  void insideLooksPastAShorterLaterSentence() throws Exception {
    // The match needs York inside some sentence; the extra 0-7 sentence ends before it, so only
    // the whole-text sentence satisfies the condition.
    write("cascade_en.txt", "city.fst\n", "city.fst",
        CITY_RULE.replace("\"york\"]", "\"york\", _inside ~= Sentence[]]"));
    // "I moved" (0-7) is the last sentence in the index and ends before "York"
    assertEquals(List.of("New York|New York"), cities(run(engine(), "en", "I moved to New York", 0, 7), "name"));
  }

  @Test
  void coStartsTriesEverySentenceWithTheSameBegin() throws Exception {
    // Both the whole text and 0-3 begin at 0, but only the sentence whose text is "New York" meets
    // the inner condition.
    write("cascade_en.txt", "city.fst\n", "city.fst",
        CITY_RULE.replace("\"New\"]", "\"New\", _costarts ~= Sentence[_string == \"New York\"]]"));
    // "New" (0-3) starts where "New" starts too and is checked first; "New York" (0-8) is the one that fits
    assertEquals(List.of("New York|New York"), cities(run(engine(), "en", "New York", 0, 3), "name"));
  }

  @Test
  void precedingLooksBackFromAfterTheLastSentence() throws Exception {
    // The preceding-sentence condition on York is met by the 4-10 sentence.
    write("cascade_en.txt", "city.fst\n", "city.fst",
        CITY_RULE.replace("\"york\"]", "\"york\", _precedingSentence ~= Sentence[]]"));
    // "York ." (4-10) begins after "New" and sorts before "York", which sorts after every sentence
    assertEquals(List.of("New York|New York"), cities(run(engine(), "en", "New York .", 4, 10), "name"));
  }

  @Test
  void arrayVariableIncrementedByFeatureAddsTheFeatureValue() throws Exception {
    // += sofa adds the Sofa (no annotation, no text), not the City; @this adds the City
    write("cascade_en.txt", "city.fst\n", "city.fst", CITY_RULE.replace("name = _string",
        "$arr = [], $arr += sofa, $arr += @this, name = @@com.ibm.dltj.featurenormalizers.Concatenate($arr)"));
    // The result equals the plain name, so the sofa item adds no text to the concatenation.
    assertEquals(List.of("New York|New York"), cities(run(engine(), "en", "New York"), "name"));
  }

  @Test
  void badHeaderIsReported() throws Exception {
    // A header with one value missing must fail with a header message.
    write("cascade_en.txt", "bad.fst\n", "bad.fst", CITY_RULE.replace("2 3\n", "2 \n"));
    AnalysisEngineProcessException e = assertThrows(AnalysisEngineProcessException.class,
        () -> run(engine(), "en", "New York"));
    assertTrue(messages(e).contains("Bad header in FST file"), messages(e));
  }

  @Test
  void headerWithTrailingBlankIsRead() throws Exception {
    // A trailing blank after the header values is accepted.
    write("cascade_en.txt", "city.fst\n", "city.fst", CITY_RULE.replace("2 3\n", "2 3 \n"));
    assertEquals(List.of("New York|New York"), cities(run(engine(), "en", "New York"), "name"));
  }

  @Test
  void longTextParametersReachTheTables() throws Exception {
    write("cascade_en.txt", "city.fst\n", "city.fst", CITY_RULE);
    // The first of the four comma-separated values must be a number; "many" is rejected when the
    // tables load.
    AnalysisEngineProcessException e = assertThrows(AnalysisEngineProcessException.class,
        () -> run(engine("LongTextParameters", "many,characters,boundary,skip"), "en", "New York"));
    assertTrue(messages(e).contains("Invalid long text maximum: many"), messages(e));
  }

  @Test
  void unknownTypeToleratedOrRejected() throws Exception {
    // Word is not in the type system, and the tolerant and strict settings decide between silence
    // and an error.
    write("cascade_en.txt", "city.fst\n", "city.fst", CITY_RULE.replace("Token[_string ~=", "Word[_string ~="));
    // tolerated: the symbol maps to the reserved type and never matches
    assertEquals(List.of(), cities(run(engine("TolerateMissingTypes", true), "en", "New York"), "name"));
    AnalysisEngineProcessException e = assertThrows(AnalysisEngineProcessException.class,
        () -> run(engine("TolerateMissingTypes", false), "en", "New York"));
    assertTrue(messages(e).contains("Unknown type Word"), messages(e));
  }

  @Test
  void symbolSyntaxErrorIsReported() throws Exception {
    // A bare ~ where a pattern should be makes the symbol fail to compile.
    write("cascade_en.txt", "city.fst\n", "city.fst", CITY_RULE.replace("_string ~= \"york\"", "_string ~= ~"));
    AnalysisEngineProcessException e = assertThrows(AnalysisEngineProcessException.class,
        () -> run(engine(), "en", "New York"));
    assertTrue(messages(e).contains("failed to compile"), messages(e));
  }

  static Parameter param(String name, String value) {
    Parameter p = new Parameter_impl();
    p.setName(name);
    p.setValue(value);
    return p;
  }

  /**
   * The rules descriptor's first resource is a custom specifier, and its parameters are replaced
   * whole by the ones given here.
   */
  static AnalysisEngine rulesEngine(Parameter... parameters) throws Exception {
    AnalysisEngineDescription desc = descriptor("JFSTAnnotatorRules.xml");
    ((CustomResourceSpecifier) desc.getResourceManagerConfiguration().getExternalResources()[0]
        .getResourceSpecifier()).setParameters(parameters);
    return produce(desc);
  }

  /**
   * Sorts a copy and leaves the argument unchanged.
   */
  static List<String> sorted(List<String> l) {
    List<String> c = new ArrayList<String>(l);
    java.util.Collections.sort(c);
    return c;
  }

  /**
   * Joins the messages of the whole cause chain, because the expected text may sit in any nested
   * cause.
   */
  static String messages(Throwable t) {
    StringBuilder sb = new StringBuilder();
    for (; t != null; t = t.getCause())
      sb.append(t.getMessage()).append('\n');
    return sb.toString();
  }
}
