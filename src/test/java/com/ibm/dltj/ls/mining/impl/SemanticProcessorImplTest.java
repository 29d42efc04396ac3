/*
 * Tests SemanticProcessorImpl.getFoci with each focus determiner over the example dictionary,
 * which is created once in the class's static temp dir and reopened for every run. config() writes
 * a determiner configuration that fixes the lexicon and tree views, max_distance 3, one strength
 * for every relation and an ActFunction_ExpWeighted, and varies only the extra focus_determiner
 * attributes it is given. run() opens the dictionary, names the determiner by its simple class
 * name, sets the optional generic and specific blacklists and returns the result. The tests check
 * its foci, its one disambiguation per word and its tally per node id.
 */
package com.ibm.dltj.ls.mining.impl;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ibm.dltj.ls.examples.SemanticDictionaryExample;
import com.ibm.dltj.ls.mining.SemanticProcessorContext;
import com.ibm.dltj.ls.mining.SemanticProcessorResult;
import com.ibm.dltj.ls.mining.SemanticProcessorResult.ResultNode;
import com.ibm.dltj.ls.resource.GraphNode;
import com.ibm.dltj.ls.resource.IDStringView;
import com.ibm.dltj.ls.resource.SemanticDictionary;
import com.ibm.dltj.ls.resource.impl.DLTSemanticDictionaryProvider;

import java.io.IOException;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.CsvSource;

class SemanticProcessorImplTest {
    @TempDir
    static Path dir;

    private static URL dictionary;

    /** The example's dictionary: thing > animal > mammal > dog, cat, bat_animal; thing > sport > baseball > bat_club, ball. */
    private static synchronized URL dictionary() throws Exception {
        // The dictionary is built only on the first call and its URL reused afterwards;
        // synchronized keeps two parallel tests from both building it.
        if (dictionary == null) {
            dictionary = dir.resolve("sample.dict").toUri().toURL();
            SemanticDictionaryExample.create(dictionary);
        }
        return dictionary;
    }

    private static URL file(String name, String text) throws IOException {
        Path p = dir.resolve(name);
        Files.writeString(p, text);
        return p.toUri().toURL();
    }

    private static URL config(String focusAttributes) throws IOException {
        // The file name is derived from the attribute string's hashCode, so identical attributes
        // rewrite the same file with the same contents.
        return file("config" + focusAttributes.hashCode() + ".xml", "<configuration>"
            + "<dictionary lexicon_view='com.ibm.dltj.ls.Lexicon' semantic_view='com.ibm.dltj.ls.Semantic'/>"
            + "<focus_determiner max_distance='3' " + focusAttributes + "/>"
            + "<relation name='*' strength='0.5' changing='0.25'/>"
            + "<activation_function class='com.ibm.dltj.ls.activation.impl.ActFunction_ExpWeighted' decay='0.5' threshold='0.1'/>"
            + "</configuration>");
    }

    private static SemanticProcessorResult run(String determiner, URL config, URL generic, URL specific, String... words)
        throws Exception {
        SemanticProcessorContext context = new SemanticProcessorContext();
        context.setDictionary(DLTSemanticDictionaryProvider.getInstance().open(dictionary()));
        // The determiner class is named within the factory's package, for example
        // com.ibm.dltj.ls.mining.impl.FocusDeterminerTree_ea.
        context.setFocusDeterminerClassName(DLTFocusDeterminerFactory.class.getPackageName() + "." + determiner);
        context.setFocusDeterminerConfig(config);
        context.setGenBlacklist(generic);
        context.setSpecBlacklist(specific);
        return new SemanticProcessorImpl(context).getFoci(Arrays.asList(words));
    }

    /**
     * A word left without a disambiguation appears as a null entry, shown here as "-", which keeps
     * one slot per input word.
     */
    private static String ids(List<ResultNode> nodes) {
        List<String> ids = new ArrayList<String>();
        for (ResultNode node : nodes)
            ids.add(node == null ? "-" : node.id);
        return String.join(" ", ids);
    }

    @ParameterizedTest
    @CsvSource({
        "FocusDeterminerTree_at,      dog,        dog cat bat_animal",
        "FocusDeterminerTree_ea,      mammal,     dog cat bat_animal",
        "FocusDeterminerNet_Luminous, dog cat,    dog cat -",
        "FocusDeterminer_Act,         dog mammal, dog cat bat_animal",
    })
    void eachDeterminerGivesFociAndOneDisambiguationPerWord(String determiner, String foci, String disambiguations)
        throws Exception {
        SemanticProcessorResult result = run(determiner,
            config("max_weight_mult='0.5' decay='0.5' disambiguate_threshold='0.9'"), null, null, "dog", "cat", "bat");
        assertEquals(foci, ids(result.fociList));
        assertEquals(disambiguations, ids(result.disambiguationList));
        assertEquals("Dog", result.disambiguationList.get(0).label);
        assertTrue(result.tallyMap.get("dog") > 0);
    }

    @Test
    void treeWeightDecaysPerLevelUpTheTree() throws Exception {
        SemanticProcessorResult result = run("FocusDeterminerTree_ea",
            config("max_weight_mult='0.5' decay='0.25'"), null, null, "dog", "cat", "bat");
        // dog and cat give 1 each and bat 0.5 to bat_animal, each a quarter of that to mammal
        assertEquals(0.625, result.tallyMap.get("mammal"), 1e-9);
        // animal is one level above mammal, so it gets a quarter of mammal's 0.625, which is
        // 0.15625.
        assertEquals(0.625 / 4, result.tallyMap.get("animal"), 1e-9);
    }

    @ParameterizedTest
    @CsvSource({
        "true,  0.2, dog baseball",
        "false, 0.2, dog baseball bat_club ball",
        "false, 0.5, dog baseball",
    })
    void netFociStopOnceAllWordsAreResolvedOrBelowTheWeightBar(String stop, String mult, String foci) throws Exception {
        SemanticProcessorResult result = run("FocusDeterminerNet_Luminous",
            config("max_weight_mult='" + mult + "' stop_all_disambiguated='" + stop + "'"), null, null, "dog", "baseball");
        assertEquals(foci, ids(result.fociList));
    }

    @ParameterizedTest
    @CsvSource({
        "FocusDeterminerNet_Luminous",
        "FocusDeterminerTree_ea",
    })
    void aWordWhoseNodesHaveNoImportanceAddsNoWeight(String determiner) throws Exception {
        // Each determiner gets its own dictionary file, so the importance change below never
        // reaches the shared example dictionary that other tests use.
        URL url = dir.resolve(determiner + ".dict").toUri().toURL();
        SemanticDictionaryExample.create(url);
        SemanticDictionary<GraphNode> dict = DLTSemanticDictionaryProvider.getInstance().open(url);
        // dog's node gets importance 0, and the tallies must then hold no NaN.
        dict.getNode(((IDStringView<GraphNode>) dict.guessView("id")).get("dog")).setImportance(0);
        SemanticProcessorContext context = new SemanticProcessorContext();
        context.setDictionary(dict);
        context.setFocusDeterminerClassName(DLTFocusDeterminerFactory.class.getPackageName() + "." + determiner);
        context.setFocusDeterminerConfig(config("max_weight_mult='0.5' decay='0.5'"));
        SemanticProcessorResult result = new SemanticProcessorImpl(context).getFoci(Arrays.asList("dog", "cat"));
        assertFalse(result.tallyMap.containsValue(Double.NaN), result.tallyMap.toString());
    }

    @Test
    void activationDisambiguatesOnlyAClearLead() throws Exception {
        SemanticProcessorResult result = run("FocusDeterminer_Act",
            config("disambiguate_threshold='0.1'"), null, null, "dog", "cat", "bat");
        // With disambiguate_threshold 0.1 in place of 0.9, this determiner still resolves dog and
        // cat but leaves bat unresolved.
        assertEquals("dog cat -", ids(result.disambiguationList));
    }

    @Test
    void blacklistedWordsLoseTheirWeight() throws Exception {
        URL config = config("max_weight_mult='0.5' decay='0.5'");
        SemanticProcessorResult generic = run("FocusDeterminerTree_ea", config,
            file("generic.txt", "DOG\n"), null, "dog", "cat");
        // The generic list's "DOG" matches the word dog regardless of case and cuts its tally from
        // 1.0 to 0.2, while cat keeps 1.0.
        assertEquals(0.2, generic.tallyMap.get("dog"), 1e-9);
        assertEquals(1.0, generic.tallyMap.get("cat"), 1e-9);

        // the specific list adds with + and takes back with -, line by line
        SemanticProcessorResult specific = run("FocusDeterminerTree_ea", config,
            file("generic2.txt", "dog\n"), file("specific.txt", "-dog\n+Cat\n"), "dog", "cat");
        // "-dog" in the specific list takes dog back off the generic list, returning it to 1.0,
        // and "+Cat" adds cat, which drops to 0.2.
        assertEquals(1.0, specific.tallyMap.get("dog"), 1e-9);
        assertEquals(0.2, specific.tallyMap.get("cat"), 1e-9);
    }

    @Test
    void unknownDeterminerAndMissingDictionaryAreRefused() throws Exception {
        // A name with no matching class gives UnsupportedOperationException, whose message names
        // the determiner.
        UnsupportedOperationException e = assertThrows(UnsupportedOperationException.class,
            () -> DLTFocusDeterminerFactory.newInstance().createFocusDeterminer("Nearest"));
        assertEquals("Cannot instantiate the focus determiner Nearest", e.getMessage());
        // init with a null dictionary gives an IOException, even with a valid config URL.
        IOException init = assertThrows(IOException.class, () -> DLTFocusDeterminerFactory.newInstance()
            .createFocusDeterminer(DLTFocusDeterminerFactory.TREE_EA).init(null, config("decay='0.5'")));
        assertEquals("The focus determiner needs a semantic dictionary", init.getMessage());
    }
}
