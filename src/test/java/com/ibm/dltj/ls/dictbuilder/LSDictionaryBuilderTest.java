/*
 * Checks LSDictionaryBuilder and LSTreeDictionaryBuilder, which are given lsxml and a config
 * written into a JUnit temp dir by config(). The semantic .gm output is reopened through
 * DLTSemanticDictionaryProvider to check node ids, names, types, properties, links, the lexicon
 * and the tree. The lexical .dic output is checked by dumping its multiword units, or by running a
 * DLTJ session over a sentence and recording each multiword unit reported through a proxy
 * MWUParsingStream. Every reopened semantic dictionary is closed in a finally block.
 */
package com.ibm.dltj.ls.dictbuilder;

import static org.junit.jupiter.api.Assertions.*;

import com.ibm.dltj.ls.resource.GraphNode;
import com.ibm.dltj.ls.resource.GraphNodeProperties;
import com.ibm.dltj.ls.resource.IDStringView;
import com.ibm.dltj.ls.resource.LexiconView;
import com.ibm.dltj.ls.resource.NamedGraphNode;
import com.ibm.dltj.ls.resource.NodeReference;
import com.ibm.dltj.ls.resource.SemanticDictionary;
import com.ibm.dltj.ls.resource.SemanticDigraphView;
import com.ibm.dltj.ls.resource.SemanticTreeView;
import com.ibm.dltj.ls.resource.TypedGraphNode;
import com.ibm.dltj.ls.resource.impl.DLTSemanticDictionaryProvider;

import com.ibm.dltj.Dictionary;
import com.ibm.dltj.Gloss;
import com.ibm.dltj.Session;
import com.ibm.dltj.parser.MWUParsingStream;
import com.ibm.dltj.util.MWUDump;

import java.lang.reflect.Proxy;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.text.StringCharacterIterator;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * LSDictionaryBuilder and LSTreeDictionaryBuilder build a semantic dictionary and its lexical
 * .dic from lsxml; the semantic one is reopened through the provider.
 */
class LSDictionaryBuilderTest {

    /**
     * The single %s is the rel of n1's link to n2. Filling it with "related" uses the declared
     * digraph, while any other name, such as "capital-of", is undeclared.
     */
    static final String LSXML = "<lsxml><relations><digraph name=\"related\" reverse=\"related-inv\"/></relations><nodes>"
        + "<node id=\"n1\" type=\"city\"><name text=\"Paris\"/><name text=\"Lutece\"/>"
        + "<property name=\"country\" value=\"France\"/><link rel=\"%s\" id=\"n2\"/></node>"
        + "<node id=\"n2\" type=\"river\"><name text=\"Seine\"/></node></nodes></lsxml>";

    /**
     * Writes src.lsxml and config.xml into dir, overwriting the files of an earlier call. lex_file
     * is always out.dic, and attrs supplies gm_file, text_processor or parser_class.
     */
    static Path config(Path dir, String lsxml, String attrs) throws Exception {
        Files.writeString(dir.resolve("src.lsxml"), lsxml);
        Path config = dir.resolve("config.xml");
        Files.writeString(config, "<configuration><dictionary source=\"src.lsxml\" lex_file=\"out.dic\" " + attrs + "/></configuration>");
        return config;
    }

    @SuppressWarnings("unchecked")
    static String ids(SemanticDictionary<GraphNode> dict, Iterable<NodeReference<GraphNode>> refs) {
        List<String> ids = new ArrayList<String>();
        for (NodeReference<GraphNode> r : refs) ids.add(dict.getNode(r).getId());
        return ids.toString();
    }

    @Test
    @SuppressWarnings("unchecked")
    void buildsNodesNamesAndTypedLinks(@TempDir Path tmp) throws Exception {
        Path config = config(tmp, String.format(LSXML, "related"), "gm_file=\"out.gm\"");
        LSDictionaryBuilder.main(new String[] { config.toString() });
        // The lexical .dic is only checked for being non-empty here; its contents are tested in
        // the multiword test.
        assertTrue(Files.size(tmp.resolve("out.dic")) > 0);

        SemanticDictionary<GraphNode> dict = DLTSemanticDictionaryProvider.getInstance().open(tmp.resolve("out.gm").toUri().toURL());
        try {
            // The "com.ibm.dltj.ls.address" view maps an lsxml id string to its node reference,
            // which is how nodes are found again after the reopen.
            IDStringView<GraphNode> address = (IDStringView<GraphNode>) dict.getView("com.ibm.dltj.ls.address");
            NodeReference<GraphNode> n1 = address.get("n1");
            GraphNode node = dict.getNode(n1);
            assertArrayEquals(new String[] { "Paris", "Lutece" }, ((NamedGraphNode) node).getNames());
            assertEquals("city", ((TypedGraphNode) node).getType());
            assertEquals("France", ((GraphNodeProperties) node).getProperty("country"));
            SemanticDigraphView<GraphNode> related = (SemanticDigraphView<GraphNode>) dict.getView("related");
            List<NodeReference<GraphNode>> out = new ArrayList<NodeReference<GraphNode>>();
            // The related digraph leads from n1 only to n2, the target of its one link.
            related.iterator(n1).forEachRemaining(out::add);
            assertEquals("[n2]", ids(dict, out));
            LexiconView<GraphNode> lexicon = (LexiconView<GraphNode>) dict.getView("com.ibm.dltj.ls.Lexicon");
            List<NodeReference<GraphNode>> found = new ArrayList<NodeReference<GraphNode>>();
            // The length 6 covers all of "Lutece", n1's second name, so the lookup shows that each
            // name is entered in the lexicon and not only the first.
            lexicon.iterator(new StringCharacterIterator("Lutece"), 6).forEachRemaining(found::add);
            assertEquals("[n1]", ids(dict, found));
        } finally {
            dict.close();
        }
    }

    @Test
    void twoWordNamesBecomeMultiwordUnitsOfTheLexicalDictionary(@TempDir Path tmp) throws Exception {
        String lsxml = "<lsxml><nodes><node id=\"n1\"><name text=\"New York\"/></node></nodes></lsxml>";
        // Both processors rebuild out.gm and out.dic in the same directory, and each pass reads
        // its own build before the next overwrites it.
        for (String processor : new String[] { "jFrost", "jFrost7" }) {
            LSDictionaryBuilder.main(new String[] { config(tmp, lsxml, "gm_file=\"out.gm\" text_processor=\"" + processor + "\"").toString() });
            Dictionary dict = new Dictionary(tmp.resolve("out.dic").toFile());
            Session session = new Session("en");
            if (processor.equals("jFrost")) { // element glosses, found through the multiword slot
                // A jFrost build is given to the session in the third slot, and MWUDump writes its
                // units as UTF-16LE lines ending in CRLF, with each element followed by (!).
                session.setDictionaries(null, null, new Dictionary[] { dict });
                MWUDump.main(new String[] { tmp.resolve("out.dic").toString(), tmp.resolve("mw.txt").toString() });
                assertEquals("New(!) York(!) = New York\r\n", Files.readString(tmp.resolve("mw.txt"), StandardCharsets.UTF_16LE));
            } else { // the release-7.0 multiword automaton, found through the main slot
                // A jFrost7 build goes into the first slot, and isMWUDictionary confirms it is a
                // multiword dictionary.
                session.setDictionaries(new Dictionary[] { dict }, null, null);
                assertTrue(dict.isMWUDictionary());
            }
            List<String> units = new ArrayList<String>();
            String text = "I live in New York.";
            session.open(0, 1, 0);
            // The proxy implements every method of MWUParsingStream but records only createMWU:
            // args[1] and args[2] are begin and end offsets into the text, and args[3] is appended
            // as given. Methods returning int get 0, and all others get null.
            session.processTextMW(new StringCharacterIterator(text), (MWUParsingStream) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[] { MWUParsingStream.class }, (proxy, m, args) -> {
                    if (m.getName().equals("createMWU")) units.add(text.substring((Integer) args[1], (Integer) args[2]) + " " + args[3]);
                    return m.getReturnType() == int.class ? 0 : null;
                }));
            session.close();
            assertEquals(1, units.size(), processor + " " + units);
            assertTrue(units.get(0).startsWith("New York ") && units.get(0).contains("New York"), processor + " " + units);
        }
    }

    @Test
    void linkToAnUndeclaredRelationEndsTheParse(@TempDir Path tmp) throws Exception {
        // capital-of is not among the declared relations, and the build runs through
        // InternalBuildRunner, after which out.gm can still be opened.
        Path config = config(tmp, String.format(LSXML, "capital-of"), "gm_file=\"out.gm\"");
        new InternalBuildRunner().build(config.toUri().toURL());
        SemanticDictionary<GraphNode> dict = DLTSemanticDictionaryProvider.getInstance().open(tmp.resolve("out.gm").toUri().toURL());
        try {
            // n1 was added before its link failed; n2 comes after it and is never read
            assertEquals(1, dict.size());
        } finally {
            dict.close();
        }
    }

    @Test
    void configWithoutGmFileWritesNothing(@TempDir Path tmp) throws Exception {
        Path config = config(tmp, String.format(LSXML, "related"), "");
        // Without gm_file the build throws a NullPointerException, and the check that follows
        // shows out.dic is never written.
        assertThrows(NullPointerException.class, () -> new LSDictionaryBuilder().build(config.toUri().toURL()));
        assertFalse(Files.exists(tmp.resolve("out.dic")));
    }

    @Test
    @SuppressWarnings("unchecked")
    void treeBuilderReadsNestedNodesAsOneTree(@TempDir Path tmp) throws Exception {
        // parser_class selects LSXMLTreeParser, which reads nesting as parentage: animal sits
        // inside thing, and dog and cat sit inside animal, in that order.
        Path config = config(tmp, "<lsxml><nodes><node id=\"thing\"><name text=\"thing\"/>"
            + "<node id=\"animal\"><node id=\"dog\"><name text=\"hound\"/></node><node id=\"cat\"/></node></node></nodes></lsxml>",
            "gm_file=\"tree.gm\" parser_class=\"com.ibm.dltj.ls.dictbuilder.LSXMLTreeParser\"");
        LSTreeDictionaryBuilder.main(new String[] { config.toString() });
        SemanticDictionary<GraphNode> dict = DLTSemanticDictionaryProvider.getInstance().open(tmp.resolve("tree.gm").toUri().toURL());
        try {
            // The tree builder stores the nesting in the "com.ibm.dltj.ls.Semantic" tree view, and
            // children come back in document order.
            SemanticTreeView<GraphNode> tree = (SemanticTreeView<GraphNode>) dict.getView("com.ibm.dltj.ls.Semantic");
            NodeReference<GraphNode> animal = ((IDStringView<GraphNode>) dict.getView("com.ibm.dltj.ls.address")).get("animal");
            assertEquals("thing", dict.getNode(tree.getParent(animal)).getId());
            List<NodeReference<GraphNode>> children = new ArrayList<NodeReference<GraphNode>>();
            tree.childIterator(animal).forEachRemaining(children::add);
            assertEquals("[dog, cat]", ids(dict, children));
        } finally {
            dict.close();
        }
    }
}
