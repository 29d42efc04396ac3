/*
 * Builds tagger jars and reopens them through taggers from DLTTaggerFactory. Each jar is written
 * either by a DLTTaggerDictionary or by a trainer, then saved and closed before a tagger opens the
 * same URL. A tagger is driven in a fixed order: open, setText, setAnnotation for each word span,
 * process, iterate the tokens, then close. The tests share only the per-test temporary directory
 * and the Penn tag handler, which turns tag strings into tags and back for both input and output.
 */
package com.ibm.dltj.tagger.impl;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.ibm.dltj.tagger.TagHandler;
import com.ibm.dltj.tagger.Tagger;
import com.ibm.dltj.tagger.Token;
import com.ibm.dltj.tagger.feature.Tag;
import com.ibm.dltj.tagger.interpreter.DefaultInterpreter;

/** The taggers of DLTTaggerFactory on tagger jars made through DLTTaggerDictionary. */
class TaggerFactoryTest {

    /**
     * JUnit injects a fresh directory for each test, so each test's jar file is created anew and
     * no jar carries over between tests.
     */
    @TempDir
    Path dir;

    /**
     * Used both to parse the tags written in the annotate strings and to print the resolved tags
     * in the assertions, so both sides use the same tag set.
     */
    private final TagHandler<Tag> handler = DLTTagHandlerFactory.createHandler("com.ibm.dltj.tagger.feature.PennTag");

    /** Words and their dictionary tags, "word/TAG" separated by blanks. */
    private void annotate(Tagger<Tag, Tag> tagger, String tagged) {
        // The text gets a blank after every word, so "the/DT dog/NN" becomes "the dog " with spans
        // [0,3] and [4,7].
        StringBuilder text = new StringBuilder();
        List<int[]> spans = new ArrayList<>();
        List<Tag> tags = new ArrayList<>();
        // Every item must contain a '/'; an item without one leaves wt with a single element, and
        // wt[1] throws.
        for (String item : tagged.split(" ")) {
            String[] wt = item.split("/");
            // The span is taken before the word is appended, so its begin is the word's offset in
            // the finished text.
            spans.add(new int[] {text.length(), text.length() + wt[0].length()});
            // A value such as MD_NN is handed to handler.parse unchanged.
            tags.add(handler.parse(wt[1]));
            text.append(wt[0]).append(' ');
        }
        // setText comes before any setAnnotation, because the annotation offsets point into this
        // text.
        tagger.setText(text.toString());
        // Annotations are added in word order, using the spans and tags collected in the loop
        // above.
        for (int i = 0; i < tags.size(); i++) {
            tagger.setAnnotation(spans.get(i)[0], spans.get(i)[1], tags.get(i));
        }
    }

    @Test
    void mappingTaggerMapsGlossesThroughTheTagMapOfTheJar() throws Exception {
        URL url = dir.resolve("map.jar").toUri().toURL();
        DLTTaggerDictionary dictionary = new DLTTaggerDictionary(url);
        DefaultInterpreter<String, String> map = new DefaultInterpreter<>();
        // The mapping is loaded from "gloss=tag" lines read as ISO-8859-1 bytes.
        map.load(new DataInputStream(new ByteArrayInputStream("noun=NN\nverb=VB\n".getBytes(StandardCharsets.ISO_8859_1))));
        // The map is stored under its own id; the next test stores one under a different key.
        dictionary.addResource(map.getId(), map);
        // save writes the jar at the URL, and close comes before the tagger opens that same file.
        dictionary.save();
        dictionary.close();

        Tagger<String, String> tagger = DLTTaggerFactory.newInstance().createTagger(DLTTaggerFactory.MAPPING_BASED);
        tagger.open(url);
        tagger.setText("dogs bark loudly");
        // The offsets are those of "dogs" (0-4), "bark" (5-9) and "loudly" (10-16) in the text set
        // above.
        tagger.setAnnotation(0, 4, "noun");
        tagger.setAnnotation(5, 9, "verb");
        // "adverb" has no line in the map, so this token's tag comes back null.
        tagger.setAnnotation(10, 16, "adverb");
        tagger.process();
        List<String> got = new ArrayList<>();
        List<Token<String, String>> kept = new ArrayList<>();
        for (Token<String, String> token : tagger) {
            got.add(token.getText() + "/" + token.getTag());
            kept.add(token);
        }
        // getGloss returns the annotation as it was given and getTag returns the value mapped from
        // it. This check runs before close, while the tagger is still open.
        assertEquals("dogs/noun/NN", kept.get(0).getText() + "/" + kept.get(0).getGloss() + "/" + kept.get(0).getTag());
        tagger.close();
        // String concatenation prints the missing tag of "loudly" as "null".
        assertEquals(List.of("dogs/NN", "bark/VB", "loudly/null"), got);
    }

    /** A resource added under a key other than its own id reopens under that key. */
    @Test
    void resourceSavedUnderItsKeyReopens() throws Exception {
        URL url = dir.resolve("key.jar").toUri().toURL();
        DLTTaggerDictionary dictionary = new DLTTaggerDictionary(url);
        DefaultInterpreter<String, String> map = new DefaultInterpreter<>();
        map.load(new DataInputStream(new ByteArrayInputStream("noun=NN\n".getBytes(StandardCharsets.ISO_8859_1))));
        // The key is "tags.map" rather than map.getId(), so the reopen below has to find the
        // resource by that key.
        dictionary.addResource("tags.map", map);
        dictionary.save();
        dictionary.close();

        DLTTaggerDictionary reopened = new DLTTaggerDictionary(url);
        // open reads the saved jar; getResource is called only after it.
        reopened.open();
        assertNotNull(reopened.getResource("tags.map"));
        reopened.close();
    }

    /** A mapping list with a blank line, such as a trailing one, loads. */
    @Test
    void mappingListWithABlankLineLoads() throws Exception {
        // A fresh book is filled by load alone.
        MappingBook<Tag, Tag> book = new MappingBook<>();
        // The "#tag-set=" header names the tag class, each pair is tab-separated, and the input
        // ends with an empty line that must not break loading.
        book.load(new DataInputStream(new ByteArrayInputStream(
            "#tag-set=com.ibm.dltj.tagger.feature.PennTag\nNN\tNNS\n\n".getBytes(StandardCharsets.UTF_8))));
        // Looking up NN returns NNS, the value paired with it in the loaded list.
        assertEquals("NNS", handler.toString(book.get(handler.parse("NN"))));
    }

    /** Rules learned from ambiguous dictionary tags, saved in a tagger jar, resolve a new sentence. */
    @Test
    void learnedRulesResolveAmbiguousTags() throws Exception {
        URL url = dir.resolve("rules.jar").toUri().toURL();
        DLTTaggerFactory factory = DLTTaggerFactory.newInstance();

        // The trainer writes to the same URL that the tagger opens afterwards.
        Tagger<Tag, Tag> trainer = factory.createTrainer(DLTTaggerFactory.UNSUPERVISED_RULE_BASED);
        trainer.open(url);
        // The trainer is given the same handler that parses the annotation tags, under the key
        // string exactly as written.
        trainer.setFeature("com.ibm.dltj.tagger.properites.unsupervised-rule-based.tag-handler", handler);
        // "can" is tagged MD_NN in both of its contexts, while the words around it carry single
        // tags.
        annotate(trainer, "the/DT dog/NN runs/VBZ the/DT cat/NN sleeps/VBZ he/PRP will/MD go/VB"
            + " the/DT can/MD_NN rusts/VBZ she/PRP can/MD_NN go/VB");
        trainer.process();
        // save writes the learned rules into the jar before close. The tagger below reads them
        // from that jar.
        trainer.save();
        trainer.close();

        Tagger<Tag, Tag> tagger = factory.createTagger(DLTTaggerFactory.UNSUPERVISED_RULE_BASED);
        tagger.open(url);
        annotate(tagger, "the/DT can/MD_NN rusts/VBZ he/PRP can/MD_NN go/VB");
        tagger.process();
        List<String> got = new ArrayList<>();
        for (Token<Tag, Tag> token : tagger) {
            got.add(token.getText() + "/" + handler.toString(token.getTag()));
        }
        tagger.close();
        // The same ambiguous "can" resolves to NN after "the" and to MD after "he", which matches
        // the contexts "the dog/NN" and "he will/MD" in the training text.
        assertEquals(List.of("the/DT", "can/NN", "rusts/VBZ", "he/PRP", "can/MD", "go/VB"), got);
    }
}
