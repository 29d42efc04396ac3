/*
 * Builds a semantic dictionary whose content forms a single tree, reading a configuration file
 * given on the command line. exec sets up the dictionary, its lexicon trie, tree view and id
 * address view, and then has the configured parser call back into addRoot, addNode and addName.
 * Those callbacks create nodes from the configured node class and attach them to the tree. The
 * dictionary and lexicon are saved at the end, and the dictionary is closed even when the build
 * fails.
 */
package com.ibm.dltj.ls.dictbuilder;

import com.ibm.dltj.ls.resource.GraphNode;
import com.ibm.dltj.ls.resource.IDStringView;
import com.ibm.dltj.ls.resource.LexiconView;
import com.ibm.dltj.ls.resource.NamedGraphNode;
import com.ibm.dltj.ls.resource.NodeReference;
import com.ibm.dltj.ls.resource.SemanticDictionary;
import com.ibm.dltj.ls.resource.SemanticTreeView;
import com.ibm.dltj.ls.resource.impl.DLTSemanticDictionary;

import java.io.File;
import java.net.URL;
import java.text.StringCharacterIterator;
import java.util.logging.Logger;

/**
 * Entry point to build a dictionary using an XML file as its source.
 * 
 * <br><br>It's possible to build the full LSService dictionary from an XML
 * dictionary source file using Java one-liner using this class.
 * <br> <br>
 * java com.ibm.dltj.ls.dictbuilder.LSTreeDictionaryBuilder config_file.xml
 * <br> <br>
 *
 */
public class LSTreeDictionaryBuilder implements LSTreeResourceCallback {

  private static final Logger logger = Logger.getLogger(LSTreeDictionaryBuilder.class.getName());
  private DictionaryBuilderConfig config;
  private LexDictionaryBuilder lexDict;
  private Class<GraphNode> nodeFactory;
  private SemanticDictionary<GraphNode> semDict;
  private LexiconView<GraphNode> lexicon;
  private SemanticTreeView<GraphNode> tree;

  static String getCopyright()
  {
    return "\n\n(C) Copyright Example Corp. 2003, 2008.\n\n";
  }

  public static void main(String[] args)
  {
    // The first argument is used without a length check; an empty argument list throws here,
    // before the try.
    String CONFIG_FILE_NAME = args[0];

    try {
      LSTreeDictionaryBuilder pgm = new LSTreeDictionaryBuilder();
      pgm.exec(CONFIG_FILE_NAME);
    } catch (Exception e) {
      logger.severe("Cannot build the dictionary: " + e.getMessage());
    }
  }

  private void exec(String ifname) throws Exception
  {
    long start = System.currentTimeMillis();
    try {
      URL url = new File(ifname).toURI().toURL();
      config = new DictionaryBuilderConfig();
      config.parse(url);
      // The lexicon builder is always the UIMA variant here, whatever text processor the
      // configuration names.
      lexDict = new LexDictionaryBuilderUima();
      lexDict.prepare(config);

      semDict = DLTSemanticDictionary.newInstance(config.getSemanticDictionary());

      semDict.setId(config.getSemanticResourceId());
      SemanticDictionary.Description desc = semDict.getDescription();
      desc.setName(config.getSemanticResourceName());
      desc.setProvider(config.getSemanticResourceProvider());
      desc.setCopyrightStatement(config.getSemanticResourceCopyright());
      desc.setBuildNumber(config.getSemanticResourceBuild());

      // The views must exist before appendContents, because every parser callback writes into
      // tree, lexicon or addressView.
      semDict.createsStock("stock.bag");
      lexicon = (LexiconView) semDict.createView(config.getLexiconView(), "lexicon.trie");
      tree = (SemanticTreeView) semDict.createView(config.getSemanticView(), "semantic.tree");
      addressView = (IDStringView) semDict.createView(ADDRESS_VIEW_TYPE, "id.string");

      appendContents();
      semDict.save();
      lexDict.save();
    } finally {
      // semDict stays null when the failure happens before newInstance returns; the timing line
      // below runs only when no exception escapes.
      if (semDict != null) {
        semDict.close();
      }
    }
    long end = System.currentTimeMillis();
    logger.info("Building time: " + (end - start) + "msec");
  }

  @SuppressWarnings("unchecked")
  private void appendContents() throws ClassNotFoundException, InstantiationException, IllegalAccessException
  {

    ClassLoader loader = Thread.currentThread().getContextClassLoader();
    nodeFactory = (Class<GraphNode>) loader.loadClass(config.getNodeClass());

    // The configured class has to implement LSTreeResourceParser; otherwise the assignment below
    // throws ClassCastException.
    Class<LSTreeResourceParser> parserFactory = (Class<LSTreeResourceParser>) loader.loadClass(config.getParserClass());
    LSTreeResourceParser parser = parserFactory.newInstance();

    parser.parse(config.getSource(), this);
  }

  private IDStringView<GraphNode> addressView;
  private static final String ADDRESS_VIEW_TYPE = "com.ibm.dltj.ls.address";

  /**
   * Importance is set only when the node reports that it supports it. The root is not entered in
   * addressView.
   */
  public NodeReference<GraphNode> addRoot(String id, double imp) throws InstantiationException, IllegalAccessException
  {
    GraphNode node = nodeFactory.newInstance();
    node.setId(id);
    if(node.hasImportance()) {
      node.setImportance(imp);
    }

    NodeReference<GraphNode> ptr = semDict.addNode(node);
    tree.root(ptr);
    return ptr;
  }

  public NodeReference<GraphNode> addNode(NodeReference<GraphNode> parent, String id, double imp) throws InstantiationException, IllegalAccessException
  {
    GraphNode node = nodeFactory.newInstance();
    node.setId(id);
    if(node.hasImportance()) {
      node.setImportance(imp);
    }

    NodeReference<GraphNode> ptr = semDict.addNode(node);
    tree.addChild(parent, ptr);
    // Every child id is registered in the address view, and a new node is created on each call
    // without checking for an existing id.
    addressView.add(id, ptr);
    return ptr;
  }

  public void addName(NodeReference<GraphNode> ptr, String name)
  {
    // The raw name is indexed in the lexicon over its full length, and the canonical form returned
    // by lexDict.add is not used; a null name throws here.
    StringCharacterIterator citr = new StringCharacterIterator(name);
    lexicon.add(citr, name.length(), ptr);
    lexDict.add(name);

    GraphNode node = semDict.getNode(ptr);
    if (node instanceof NamedGraphNode) {
      ((NamedGraphNode) node).addName(name);
    }
  }

}
