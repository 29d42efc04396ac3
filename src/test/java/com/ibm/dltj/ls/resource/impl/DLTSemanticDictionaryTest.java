/*
 * Checks the dictionary resource classes, mostly through their public interfaces and in places
 * through implementation classes built directly. The first test writes the example dictionary to a
 * file URL and reopens it through the provider. It then reads nodes by id, entries by surface
 * form, tree parents and related-graph edges. The other tests check three things: that opening
 * refuses a manifest with a newer schema, that unknown features and view names raise the expected
 * exceptions, and how entry names are escaped. A last test covers graph degree on nodes with and
 * without edges. Each test gets its own temporary directory, so no files carry over between tests.
 */
package com.ibm.dltj.ls.resource.impl;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ibm.dltj.ls.examples.SemanticDictionaryExample;
import com.ibm.dltj.ls.resource.GraphNode;
import com.ibm.dltj.ls.resource.IDStringView;
import com.ibm.dltj.ls.resource.LexiconView;
import com.ibm.dltj.ls.resource.NamedGraphNode;
import com.ibm.dltj.ls.resource.NodeReference;
import com.ibm.dltj.ls.resource.NodeReferenceIterator;
import com.ibm.dltj.ls.resource.SemanticDictionary;
import com.ibm.dltj.ls.resource.SemanticDigraphViewSet;
import com.ibm.dltj.ls.resource.SemanticGraphView;
import com.ibm.dltj.ls.resource.SemanticTreeView;

import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.text.StringCharacterIterator;
import java.util.ArrayList;
import java.util.List;
import java.util.NoSuchElementException;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class DLTSemanticDictionaryTest {
    @TempDir
    Path dir;

    @Test
    void savedDictionaryReopensThroughProviderWithNodesNamesAndLinks() throws Exception {
        // The location is a file URL because both the example writer and the provider take URLs,
        // not paths.
        URL url = dir.resolve("sample.dict").toUri().toURL();
        SemanticDictionaryExample.create(url);

        SemanticDictionary<GraphNode> dict = DLTSemanticDictionaryProvider.getInstance().open(url);
        // A second open of the same URL must return the very same object, so the provider hands
        // back its existing instance rather than reloading.
        assertSame(dict, DLTSemanticDictionaryProvider.getInstance().open(url));
        // The example dictionary holds ten nodes, so adding or removing one in the example changes
        // this count.
        assertEquals(10, dict.size());

        // guessView finds a view by its short name, and the cast to the id view is what allows
        // fetching a node reference by its string id.
        IDStringView<GraphNode> ids = (IDStringView<GraphNode>) dict.guessView("id");
        NamedGraphNode dog = (NamedGraphNode) dict.getNode(ids.get("dog"));
        assertEquals("Dog", dog.getLabel());
        // The names are compared element by element, so their order matters as well as their
        // content.
        assertArrayEquals(new String[] { "dog", "hound" }, dog.getNames());

        LexiconView<GraphNode> lexicon = (LexiconView<GraphNode>) dict.guessView("lexicon");
        // The lexicon iterator is given the characters "bat" and the length 3, and it must yield
        // both entries sharing that surface form, in this order. The helper ids turns the
        // references into ids.
        assertEquals(List.of("bat_animal", "bat_club"), ids(dict, lexicon.iterator(new StringCharacterIterator("bat"), 3)));

        // Full view names, unlike the short ones passed to guessView, select the taxonomy tree and
        // the related-nodes graph.
        SemanticTreeView<GraphNode> tree = (SemanticTreeView<GraphNode>) dict.getView("com.ibm.dltj.ls.Semantic");
        assertEquals("thing", dict.getNode(tree.root()).getId());
        assertEquals("mammal", dict.getNode(tree.getParent(ids.get("dog"))).getId());
        SemanticGraphView<GraphNode> related = (SemanticGraphView<GraphNode>) dict.getView("com.ibm.dltj.ls.Related");
        // Edges are checked in one direction only: ball to bat_club must exist, while dog to ball
        // must not.
        assertTrue(related.hasEdge(ids.get("ball"), ids.get("bat_club")));
        assertFalse(related.hasEdge(ids.get("dog"), ids.get("ball")));
        dict.close();
    }

    @Test
    void newerSchemaVersionIsRefused() throws Exception {
        // A hand-made resource folder whose manifest declares schema version 8.1 in a processing
        // instruction. newInstance does not reject it; the version check runs in open.
        File d = dir.resolve("future").toFile();
        new File(d, "LW-INF").mkdirs();
        Files.writeString(new File(d, "LW-INF/resource-manifest.xml").toPath(),
            "<?xml version=\"1.0\"?><?languageware version=\"8.1\"?>"
                + "<resource-manifest id=\"x\"><stock id=\"x?stock\" feature=\"stock.bag\"/></resource-manifest>");
        SemanticDictionary<GraphNode> dict = DLTSemanticDictionary.newInstance(d.toURI().toURL());
        IOException e = assertThrows(IOException.class, dict::open);
        // Versions appear with three parts, so the declared 8.1 is reported as 8.1.0 and compared
        // with the supported 7.0.0.
        assertEquals("Schema version 8.1.0 is newer than the supported version 7.0.0", e.getMessage());
    }

    @Test
    void unknownFeaturesAndMissingViewsAreReported() throws Exception {
        // No dictionary file exists here; the feature and view checks run on a fresh instance
        // bound to the empty temp folder.
        SemanticDictionary<GraphNode> dict = DLTSemanticDictionary.newInstance(dir.toUri().toURL());
        UnsupportedOperationException e = assertThrows(UnsupportedOperationException.class,
            () -> dict.createsStock("stock.heap"));
        assertEquals("Unknown feature: stock.heap", e.getMessage());
        // An unknown name in getFeature raises IllegalArgumentException, unlike the
        // UnsupportedOperationException from createsStock.
        assertThrows(IllegalArgumentException.class, () -> dict.getFeature("colour"));

        // With the bag stock chosen, a view set is created; it has no member views, so getView
        // reports the missing name.
        dict.createsStock("stock.bag");
        SemanticDigraphViewSet<GraphNode> set = (SemanticDigraphViewSet<GraphNode>) dict.createView("set", "semantic.set");
        NoSuchElementException missing = assertThrows(NoSuchElementException.class, () -> set.getView("isa"));
        assertEquals("No view named isa", missing.getMessage());
    }

    @Test
    void entryNamesEncodeNonAsciiAsUtf8Hex() throws Exception {
        // Each UTF-8 byte of a non-ASCII character becomes % plus lower-case hex, and so does the
        // space: é gives %c3%a9 and the space gives %20.
        assertEquals("caf%c3%a9%20x", DLTResourceUtility.encode("caf\u00e9 x"));
    }

    @Test
    void graphDegreeOfANodeWithoutEdgesIsZero() {
        // The graph view is built directly, without a dictionary, under the name g.
        SemanticGraphViewImpl<GraphNode> graph = new SemanticGraphViewImpl<GraphNode>("g");
        // In an empty graph node 3 has no edges, so its degree is 0.
        assertEquals(0, graph.degree(new DLTNodeReference<GraphNode>(3)));
        graph.addEdge(0, 1);
        // After the single edge from 0 to 1, node 1 has degree 1, which shows that an incoming
        // edge is counted.
        assertEquals(1, graph.degree(new DLTNodeReference<GraphNode>(1)));
        // A reference far beyond any node added, here 300, also gives 0 rather than an exception.
        assertEquals(0, graph.degree(new DLTNodeReference<GraphNode>(300)));
    }

    /**
     * Drains a reference iterator into the ids of the nodes it points to, keeping the iteration
     * order.
     */
    private static List<String> ids(SemanticDictionary<GraphNode> dict, NodeReferenceIterator<GraphNode> it) {
        List<String> result = new ArrayList<String>();
        while (it.hasNext()) {
            NodeReference<GraphNode> ref = it.next();
            result.add(dict.getNode(ref).getId());
        }
        return result;
    }
}
