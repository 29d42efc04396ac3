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

/** CRF training saves a dictionary; the tagger labels a sentence with the reopened file. */
class CRFTaggingTest {

    @TempDir
    Path dir;

    private static String tsv(String... rows) {
        StringBuilder sb = new StringBuilder();
        for (String row : rows) {
            if (row.isEmpty()) {
                sb.append('\n');
                continue;
            }
            String[] f = row.split(" ");
            sb.append('"').append(f[0]).append("\"\t\"").append(f[1]).append("\"\n");
        }
        return sb.toString();
    }

    @Test
    void trainedDictionaryTagsANewSentence() throws Exception {
        File dic = dir.resolve("pos.dic").toFile();
        EnumMap<PropertyName, Object> prop = new EnumMap<>(PropertyName.class);
        prop.put(PropertyName.DIC_LANGUAGE, "en");
        prop.put(PropertyName.LABEL_SET, List.of("D", "N", "V"));
        prop.put(PropertyName.FEATURE_TEMPLATE, List.of("U00:%x[0,0]", "U01:%x[-1,0]", "B"));
        prop.put(PropertyName.FEATURE_PATH, List.of("word", "label"));
        CRFDictionary crf = CRFDictionary.newInstance(dic, prop);

        Path train = dir.resolve("train.tsv");
        Files.writeString(train, tsv("the D", "dog D", "runs V", "", "a D", "cat N", "sleeps V", "",
                "the D", "cat N", "runs V", "", "a D", "dog N", "sleeps V", "", "the D", "dog N", "barks V"),
                StandardCharsets.UTF_8);
        CRFTrainer trainer = new CRFTrainer(crf); // makes the mapping editable: the tables add their features
        List<FeatureTable> tables = new CSVFeatureTableParser(crf).parse(train.toFile(), StandardCharsets.UTF_8);
        trainer.process(new ArrayList<>(tables), 30);
        crf.save();

        CRFDictionary opened = CRFDictionary.newInstance(dic);
        Path test = dir.resolve("test.tsv");
        Files.writeString(test, tsv("a D", "cat D", "barks D"), StandardCharsets.UTF_8);
        FeatureTable sentence = new CSVFeatureTableParser(opened).parse(test.toFile(), StandardCharsets.UTF_8).get(0);
        new CRFTagger(opened).process(sentence);
        List<String> labels = new ArrayList<>();
        for (int i = 0; i < sentence.getRowSize(); i++) {
            labels.add(sentence.getLabel(i).toString());
        }
        assertEquals(List.of("D", "N", "V"), labels);
    }
}
