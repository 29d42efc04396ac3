/*
 * Writes a small semantic dictionary to a file and reads it back. create fills a node stock and
 * four views (lexicon, id strings, semantic tree, related graph) from a ten-row table, then saves
 * and closes. main runs create first so the file is complete, then reopens the same URL through
 * the provider. It prints each node's label, names, importance, parent and related ids, and
 * whether the id view maps back to the same reference, and finally looks up "bat" in the lexicon.
 */
package com.ibm.dltj.ls.examples;

import com.ibm.dltj.ls.resource.GraphNode;
import com.ibm.dltj.ls.resource.IDStringView;
import com.ibm.dltj.ls.resource.LexiconView;
import com.ibm.dltj.ls.resource.NamedGraphNode;
import com.ibm.dltj.ls.resource.NodeReference;
import com.ibm.dltj.ls.resource.NodeReferenceIterator;
import com.ibm.dltj.ls.resource.SemanticDictionary;
import com.ibm.dltj.ls.resource.SemanticTreeView;
import com.ibm.dltj.ls.resource.SemanticGraphView;
import com.ibm.dltj.ls.resource.impl.DLTGraphNode;
import com.ibm.dltj.ls.resource.impl.DLTSemanticDictionary;
import com.ibm.dltj.ls.resource.impl.DLTSemanticDictionaryProvider;

import java.io.File;
import java.net.URL;
import java.text.StringCharacterIterator;
import java.util.Arrays;
import java.util.Date;

/**
 * Example use of the semantic dictionary library (016_ls): creates a small dictionary (node stock,
 * lexicon, id, semantic tree and semantic graph views), saves it, reopens it through
 * DLTSemanticDictionaryProvider and prints its nodes, names and links.
 *   ./run com.ibm.dltj.ls.examples.SemanticDictionaryExample <file to write>
 */
public class SemanticDictionaryExample {
    /**
     * View keys used both to create the views in create and to fetch them in main; the two must
     * match or getView finds nothing.
     */
    static final String LEXICON = "com.ibm.dltj.ls.Lexicon";
    static final String SEMANTIC = "com.ibm.dltj.ls.Semantic";
    static final String ID = "com.ibm.dltj.ls.Id";
    static final String RELATED = "com.ibm.dltj.ls.Related";

    public static void main(String[] args) throws Exception {
        // With no argument the file is sample.dict in the working directory; the absolute path
        // gives a complete file URL.
        URL url = new File(args.length > 0 ? args[0] : "sample.dict").getAbsoluteFile().toURI().toURL();
        // create saves and closes the dictionary, so open below reads a finished file.
        create(url);

        SemanticDictionary<GraphNode> dict = DLTSemanticDictionaryProvider.getInstance().open(url);
        System.out.println("Reopened " + url + ": " + dict.size() + " nodes, views " + dict.getViewMap().keySet());
        SemanticTreeView<GraphNode> tree = (SemanticTreeView<GraphNode>) dict.getView(SEMANTIC);
        SemanticGraphView<GraphNode> related = (SemanticGraphView<GraphNode>) dict.getView(RELATED);
        // The id view is fetched by guessView with the short name "id", not by its full ID key.
        IDStringView<GraphNode> ids = (IDStringView<GraphNode>) dict.guessView("id");
        for (NodeReferenceIterator<GraphNode> it = dict.iterator(); it.hasNext();) {
            NodeReference<GraphNode> ref = it.next();
            NamedGraphNode node = (NamedGraphNode) dict.getNode(ref);
            // Only the root has no parent; checking hasParent first makes "thing" print "-".
            NodeReference<GraphNode> parent = tree.hasParent(ref) ? tree.getParent(ref) : null;
            StringBuilder links = new StringBuilder();
            // Collects the ids of the nodes the graph view links to ref; only the edges added in
            // create can appear here.
            for (NodeReferenceIterator<GraphNode> l = related.iterator(ref); l.hasNext();)
                links.append(' ').append(dict.getNode(l.next()).getId());
            // byId is true when looking up the node's id in the id view returns this same
            // reference.
            System.out.println(node.getId() + " label=" + node.getLabel() + " names=" + Arrays.toString(node.getNames())
                + " importance=" + node.getImportance()
                + " parent=" + (parent == null ? "-" : dict.getNode(parent).getId())
                + " related=[" + links.toString().trim() + "]"
                + " byId=" + ref.equals(ids.get(node.getId())));
        }
        LexiconView<GraphNode> lexicon = (LexiconView<GraphNode>) dict.getView(LEXICON);
        StringBuilder bat = new StringBuilder();
        // The key length 3 covers all of "bat"; both bat_animal and bat_club were added under that
        // name, so both ids are expected.
        for (NodeReferenceIterator<GraphNode> it = lexicon.iterator(new StringCharacterIterator("bat"), 3); it.hasNext();)
            bat.append(' ').append(dict.getNode(it.next()).getId());
        System.out.println("lexicon 'bat' ->" + bat);
        dict.close();
    }

    /** Builds the sample dictionary at url and saves it. */
    public static void create(URL url) throws Exception {
        SemanticDictionary<GraphNode> dict = DLTSemanticDictionary.newInstance(url);
        dict.setId("sample");
        dict.getDescription().setName("Sample semantic dictionary");
        dict.getDescription().setProvider("examples");
        dict.getDescription().setCopyrightStatement("none");
        dict.getDescription().setBuildNumber("1");
        dict.getDescription().setCreationDate(new Date());
        dict.createsStock("stock.bag");
        LexiconView<GraphNode> lexicon = (LexiconView<GraphNode>) dict.createView(LEXICON, "lexicon.trie");
        IDStringView<GraphNode> ids = (IDStringView<GraphNode>) dict.createView(ID, "id.string");
        SemanticTreeView<GraphNode> tree = (SemanticTreeView<GraphNode>) dict.createView(SEMANTIC, "semantic.tree");
        SemanticGraphView<GraphNode> related = (SemanticGraphView<GraphNode>) dict.createView(RELATED, "semantic.graph");

        // id, label, parent, importance, names
        String[][] nodes = {
            { "thing", "Thing", null, "1", "" },
            { "animal", "Animal", "thing", "1", "animal" },
            { "mammal", "Mammal", "animal", "1", "mammal" },
            { "dog", "Dog", "mammal", "1", "dog hound" },
            { "cat", "Cat", "mammal", "1", "cat" },
            { "bat_animal", "Bat (animal)", "mammal", "1", "bat" },
            { "sport", "Sport", "thing", "1", "sport" },
            { "baseball", "Baseball", "sport", "1", "baseball" },
            { "bat_club", "Bat (club)", "baseball", "1", "bat" },
            { "ball", "Ball", "baseball", "1", "ball" },
        };
        for (String[] n : nodes) {
            DLTGraphNode node = new DLTGraphNode();
            node.setId(n[0]);
            node.setLabel(n[1]);
            node.setImportance(Double.parseDouble(n[3]));
            // The node goes into the stock first, because the returned reference is what the views
            // index.
            NodeReference<GraphNode> ref = dict.addNode(node);
            // Registering the id before the parent lookup below is what lets later rows find this
            // node. The table lists each parent before its children, so ids.get(n[2]) always
            // resolves.
            ids.add(n[0], ref);
            // "thing" has an empty names field: split gives one empty string, which the check
            // below skips. "dog hound" gives two names, both pointing to the same ref.
            for (String name : n[4].split(" ")) {
                if (name.isEmpty())
                    continue;
                node.addName(name);
                lexicon.add(new StringCharacterIterator(name), name.length(), ref);
            }
            // A null parent marks the tree root; only the first row has one.
            if (n[2] == null)
                tree.root(ref);
            else
                tree.addParent(ref, ids.get(n[2]));
        }
        // Edges are added by id once all nodes exist, so both ends resolve.
        related.addEdge(ids.get("bat_club"), ids.get("ball"));
        related.addEdge(ids.get("dog"), ids.get("cat"));
        // Saving writes the stock and every view to the URL the dictionary was created with.
        dict.save();
        dict.close();
        System.out.println("Saved " + url);
    }
}
