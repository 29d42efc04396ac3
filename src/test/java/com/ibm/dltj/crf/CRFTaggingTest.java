/*
 * Trains a small part-of-speech CRF model from a few tagged sentences, saves it, reopens the saved
 * dictionary and checks the labels the tagger assigns to two new sentences; a second test builds a
 * feature-template graph directly. Sentences go to disk as quoted tab-separated rows through
 * tsv(), are parsed into one FeatureTable per sentence and, for tagging, have their labels
 * overwritten in place by CRFTagger. Training must finish and save() must run before the
 * dictionary is reopened, since the tagging half only sees what reached the file.
 */
package com.ibm.dltj.crf;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.ibm.dltj.crf.CRFDictionary.PropertyName;
import com.ibm.dltj.crf.feature.CSVFeatureTableParser;
import com.ibm.dltj.crf.feature.FeatureTable;
import com.ibm.dltj.crf.feature.template.FeatureTemplateGraph;
import com.ibm.dltj.crf.feature.template.FeatureTemplateParser;

/** CRF training saves a dictionary; the tagger labels a sentence with the reopened file. */
class CRFTaggingTest {

    /**
     * JUnit creates a fresh directory per test, so the dictionary and the TSV files never collide
     * between runs.
     */
    @TempDir
    Path dir;

    /**
     * Turns "word label" rows into lines of two quoted, tab-separated fields; an empty row becomes
     * a blank line, which the training data uses to separate sentences.
     */
    private static String tsv(String... rows) {
        StringBuilder sb = new StringBuilder();
        for (String row : rows) {
            if (row.isEmpty()) {
                sb.append('\n');
                continue;
            }
            // Splits on a single space, so each row must hold exactly one word and one label with
            // no spaces inside either.
            String[] f = row.split(" ");
            sb.append('"').append(f[0]).append("\"\t\"").append(f[1]).append("\"\n");
        }
        return sb.toString();
    }

    /**
     * Overwrites the file with one sentence, tags it with the given model and returns the labels
     * in row order; only the first parsed table is used, so the rows must not contain a blank
     * line.
     */
    private static List<String> tag(CRFDictionary model, Path file, String... rows) throws Exception {
        Files.writeString(file, tsv(rows), StandardCharsets.UTF_8);
        FeatureTable sentence = new CSVFeatureTableParser(model).parse(file.toFile(), StandardCharsets.UTF_8).get(0);
        // process writes the predicted labels into the table's rows, replacing the labels that
        // were read from the file.
        new CRFTagger(model).process(sentence);
        List<String> labels = new ArrayList<>();
        for (int i = 0; i < sentence.getRowSize(); i++) {
            labels.add(sentence.getLabel(i).toString());
        }
        return labels;
    }

    @Test
    void trainedDictionaryTagsNewSentencesOfDifferentLabelPatterns() throws Exception {
        // Creates a new dictionary from properties; the label set, templates and column names must
        // agree with the TSV layout, whose column 0 is the word and column 1 the label.
        File dic = dir.resolve("pos.dic").toFile();
        EnumMap<PropertyName, Object> prop = new EnumMap<>(PropertyName.class);
        prop.put(PropertyName.DIC_LANGUAGE, "en");
        prop.put(PropertyName.LABEL_SET, List.of("P", "V", "A", "N"));
        // In %x[row,col] the row is an offset from the current token and col a column, so U00 uses
        // the current word and U01 the previous word, while B adds features over adjacent labels.
        prop.put(PropertyName.FEATURE_TEMPLATE, List.of("U00:%x[0,0]", "U01:%x[-1,0]", "B"));
        prop.put(PropertyName.FEATURE_PATH, List.of("word", "label"));
        CRFDictionary crf = CRFDictionary.newInstance(dic, prop);

        Path train = dir.resolve("train.tsv");
        Files.writeString(train, tsv("she P", "eats V", "apples N", "", "they P", "like V", "green A", "pears N", "",
                "he P", "likes V", "red A", "apples N", "", "we P", "eat V", "pears N", "",
                "she P", "likes V", "pears N", "", "they P", "eat V", "green A", "apples N"),
                StandardCharsets.UTF_8);
        CRFTrainer trainer = new CRFTrainer(crf); // makes the mapping editable: the tables add their features
        List<FeatureTable> tables = new CSVFeatureTableParser(crf).parse(train.toFile(), StandardCharsets.UTF_8);
        // The parsed tables are passed as a new ArrayList, so the trainer gets its own mutable
        // list.
        trainer.process(new ArrayList<>(tables), 30);
        crf.save();

        // the test files' labels are placeholders: the tagger replaces them
        CRFDictionary opened = CRFDictionary.newInstance(dic);
        Path test = dir.resolve("test.tsv");
        // "green" only follows verbs and precedes nouns in training, so the expected output pairs
        // it with A; the placeholder labels, all P, must not leak into the result.
        assertEquals(List.of("P", "V", "A", "N"), tag(opened, test, "she P", "likes P", "green P", "pears P"));
        // A three-word sentence with no adjective checks that the model does not force the
        // four-label pattern of the previous sentence.
        assertEquals(List.of("P", "V", "N"), tag(opened, test, "he P", "likes P", "pears P"));
    }

    /** A later template that ends where an earlier one with the same start continues is a final node. */
    @Test
    void shorterLaterTemplateEndsInTheGraph() throws Exception {
        // The second template is the first with its final element removed, so both share a start
        // and the shorter one stops where the longer continues.
        FeatureTemplateGraph[] graph = FeatureTemplateGraph.buildGraph(new FeatureTemplateParser(new SimpleFeatureMapping())
            .parse(List.of("U01:%x[0,0]/%x[1,0]", "U01:%x[0,0]")));
        assertEquals(true, graph[1]._nextFinal);
    }
}
