package com.ibm.dltj.ls.dictbuilder;

import com.ibm.dltj.ls.resource.GraphNode;
import com.ibm.dltj.ls.resource.GraphNodeProperties;
import com.ibm.dltj.ls.resource.IDStringView;
import com.ibm.dltj.ls.resource.LexiconView;
import com.ibm.dltj.ls.resource.NamedGraphNode;
import com.ibm.dltj.ls.resource.NodeReference;
import com.ibm.dltj.ls.resource.NodeView;
import com.ibm.dltj.ls.resource.Resource;
import com.ibm.dltj.ls.resource.SemanticDictionary;
import com.ibm.dltj.ls.resource.SemanticDigraphView;
import com.ibm.dltj.ls.resource.SemanticDigraphViewSet;
import com.ibm.dltj.ls.resource.SemanticTreeView;
import com.ibm.dltj.ls.resource.TypedGraphNode;
import com.ibm.dltj.ls.resource.impl.DLTSemanticDictionary;

import java.io.File;
import java.net.URL;
import java.text.StringCharacterIterator;
import java.util.Iterator;
import java.util.Map;
import java.util.logging.Logger;

/**
 * Top level entry point to build a dictionary using an XML file as its source.
 * 
 * <br><br>It's possible to build the full LanguageService dictionary from an XML
 * dictionary source file using Java one-liner using this class.
 * <br> <br>
 * java com.ibm.dltj.ls.dictbuilder.LSDictionaryBuilder gw_config.xml
 * <br> <br>
 * Parameters in gw_config.xml file:
 * <ul>
 * <li>source - XML source file name or URL.For resolving
 * file name the directory containing the configuration file is used.
 * If an URL is specified use it to resolve the file path.
 * </li>
 * <li>gm_id (optional) - unique identifier for the semantic dictionary</li>
 * <li>gm_name (optional) - name for the semantic dictionary</li>
 * <li>gm_build_number (optional) - build number for the semantic dictionary</li>
 * <li>gm_provider (optional) - semantic dictionary provider</li>
 * <li>gm_copyright (optional) - copyright statement</li>
 *
 * <li>lexicon_view (optional) - lexicon view name</li>
 * <li>semantic_view (optional) - semantic view set name</li>
 * <li>parser_class (optional) - parser class name</li>
 * <li>node_class (optional) - GraphNode class name to build the dictionary</li>
 * </ul>
 *
 * <br>Default values:
 * <ul>
 * <li>gm_id - empty string</li>
 * <li>gm_name - empty string</li>
 * <li>gm_build_number - empty string</li>
 * <li>gm_provider - empty string</li>
 * <li>gm_copyright - empty string</li>
 * <li>lexicon_view - com.ibm.dltj.ls.Lexicon</li>
 * <li>semantic_view - com.ibm.dltj.ls.Semantic</li>
 * <li>parser_class - com.ibm.dltj.ls.dictbuilder.LSXMLParser</li>
 * <li>node_class - com.ibm.dltj.ls.resource.impl.DLTGraphNode</li>
 * </ul>
 *
 * <br>Contents of the gw_config.xml :
 *
 * <pre>
 *    &lt;?xml version="1.0" encoding="utf-8"?&gt;
 *    &lt;configuration xmlns:xsi="http://www.w3.org/2001/XMLSchema-instance" 
 *                 xsi:noNamespaceSchemaLocation="SemanticTaggerConfig.xsd"&gt;
 *
 *        &lt;dictionary source="SYS_Source.xml"
 *                    gm_id="uuid" 
 *                    gm_name="product_name and version" 
 *                    gm_build_number="build_number" 
 *                    gm_provider="Provider name" 
 *                    gm_copyright="Copyright statements"
 *                    lexicon_view="Name inside the dictionary" 
 *                    semantic_view="Name inside the dictionary"
 *                    parser_class="name of parser class" 
 *                    node_class="name of node class" /&gt;
 *    &lt;/configuration&gt;
 * </pre>
 */
public class LSDictionaryBuilder implements LSResourceCallback {

  private static final Logger logger = Logger.getLogger(LSDictionaryBuilder.class.getName());
  private DictionaryBuilderConfig config;
  private LexDictionaryBuilder lexDict;
  private Class<GraphNode> nodeFactory;
  private SemanticDictionary<GraphNode> semDict;
  private LexiconView<GraphNode> lexicon;
  private SemanticDigraphViewSet<GraphNode> viewSet;

  static String getCopyright()
  {
    return "\n\n(C) Copyright Example Corp. 2003, 2008.\n\n";
  }

  /**
   * Needs exactly one argument, otherwise it logs the usage and exits with status 1. A failed
   * build is only logged, and main returns normally.
   */
  public static void main(String[] args)
  {

    if (args.length != 1) {
      logger.severe("java LSDictionaryBuilder config_file.xml");
      System.exit(1);
    }

    String CONFIG_FILE_NAME = args[0];

    try {
      LSDictionaryBuilder pgm = new LSDictionaryBuilder();
      pgm.build(new File(CONFIG_FILE_NAME).toURI().toURL());
    } catch (Exception e) {
      logger.severe("Cannot build the dictionary: " + e.getMessage());
    }
  }

  /**
   * Parses the config and picks the lexical builder. It then creates the dictionary and its views,
   * feeds the parser, saves both outputs and checks the tree views. semDict is closed on every
   * path, including the early returns for an unsupported text processor, which neither throw nor
   * log completion.
   */
  @SuppressWarnings("unchecked")
  public void build(URL url) throws Exception
  {

    long start = System.currentTimeMillis();
    try {
      config = new DictionaryBuilderConfig();
      config.parse(url);

      // A missing text processor setting selects the same builder as "jFrost".
      if(config.getTextProcessor() == null || "jFrost".equals(config.getTextProcessor())) {
        lexDict = new LexDictionaryBuilderUima();
      } else if("jFrost7".equals(config.getTextProcessor())) {
        lexDict = new LexDictionaryBuilderJFrost7();
      } else if("LLS".equals(config.getTextProcessor()) || "LightScanner".equals(config.getTextProcessor())) {
        try {
          // The LLScanner builder is loaded by name, so this class works without that package. If
          // the class is absent, the build stops after a log message.
          ClassLoader loader = getClass().getClassLoader();
          Class<LexDictionaryBuilder> lscConfigFactory = (Class<LexDictionaryBuilder>) loader.loadClass("com.ibm.dltj.ls.dictbuilder.llscanner.LexDictionaryBuilderLLScanner");
          lexDict = lscConfigFactory.newInstance();
        } catch(ClassNotFoundException ex) {
          logger.severe("Unsupported text processor: " + config.getTextProcessor() + ". Need com.ibm.dltj.ls.dictbuilder.llscanner fragment.");
          return;
        }
      } else {
        logger.severe("Unsupported text processor: " + config.getTextProcessor());
        return;
      }
      lexDict.prepare(config);

      semDict = DLTSemanticDictionary.newInstance(config.getSemanticDictionary());

      semDict.setId(config.getSemanticResourceId());
      SemanticDictionary.Description desc = semDict.getDescription();
      desc.setName(config.getSemanticResourceName());
      desc.setProvider(config.getSemanticResourceProvider());
      desc.setCopyrightStatement(config.getSemanticResourceCopyright());
      desc.setBuildNumber(config.getSemanticResourceBuild());

      // All views must exist before appendContents, because the parser callbacks write into
      // lexicon, viewSet and addressView.
      semDict.createsStock("stock.bag");
      lexicon = (LexiconView) semDict.createView(config.getLexiconView(), "lexicon.trie");
      viewSet = (SemanticDigraphViewSet) semDict.createView(config.getSemanticView(), "semantic.set");
      // Maps source ids to node references; getNode relies on it to create only one node per id.
      addressView = (IDStringView) semDict.createView(ADDRESS_VIEW_TYPE, "id.string");

      appendContents();
      semDict.save();
      lexDict.save();

      /* Validate SemanticTreeView */
      Map<String, Resource> resMap = semDict.getViewMap();
      // Validation runs after saving, so a tree with errors only produces a warning and the saved
      // output is kept.
      for(Iterator<Map.Entry<String, Resource>> mEntry = resMap.entrySet().iterator(); mEntry.hasNext();) {
        Map.Entry<String, Resource> ent  = mEntry.next();
        if(ent.getValue() instanceof SemanticTreeView) {
          SemanticTreeView<GraphNode> stv = (SemanticTreeView<GraphNode>) ent.getValue();
          if(!stv.validate()) {
            logger.warning("SemanticTreeView " + ent.getKey() + " has some errors");
          }
        }
      }
    } finally {
      if (semDict != null) {
        semDict.close();
      }
    }
    // Reached only when no exception escapes; the build time is not logged for a failed build.
    long end = System.currentTimeMillis();
    logger.info("Dictionary build completed. Building time: " + (end - start) + "msec");
  }

  @SuppressWarnings("unchecked")
  private void appendContents() throws ClassNotFoundException, InstantiationException, IllegalAccessException
  {

    // Node and parser classes come from the context class loader, while the LLScanner builder
    // above uses this class's loader.
    ClassLoader loader = Thread.currentThread().getContextClassLoader();
    nodeFactory = (Class<GraphNode>) loader.loadClass(config.getNodeClass());

    Class<LSResourceParser> parserFactory = (Class<LSResourceParser>) loader.loadClass(config.getParserClass());
    LSResourceParser parser = parserFactory.newInstance();

    parser.parse(config.getSource(), this);
  }

  private IDStringView<GraphNode> addressView;
  private static final String ADDRESS_VIEW_TYPE = "com.ibm.dltj.ls.address";

  /**
   * For a known id, returns a clone of the stored reference, not the stored one. An unknown id
   * creates a node of the configured class and registers it. This lets links and tree roots refer
   * to ids before addNode sees them. Returns null if the node class cannot be instantiated.
   */
  @SuppressWarnings("unchecked")
  public NodeReference<GraphNode> getNode(String id)
  {

    if (addressView.contains(id)) {
      NodeReference<GraphNode> pointer = addressView.get(id);
      return pointer.clone();
    }

    GraphNode node;
    try {
      node = (nodeFactory.newInstance());
    } catch (InstantiationException e) {
      logger.warning("Error instantiating node: " + e.getMessage());
      return null;
    } catch (IllegalAccessException e) {
      logger.warning("Error instantiating node: " + e.getMessage());
      return null;
    }
    node.setId(id);

    NodeReference<GraphNode> ptr = semDict.addNode(node);
    addressView.add(id, ptr);
    return ptr;
  }

  @SuppressWarnings("unchecked")
  public void addDigraph(String name, String reverse)
  {
    // The view and its reverse are registered under both names in viewSet, so addLink can use
    // either name as a link type.
    SemanticDigraphView<GraphNode> view = (SemanticDigraphView) semDict.createView(name, "semantic.digraph");
    semDict.addView((NodeView) view.reverse(reverse));
    viewSet.addView(name);
    viewSet.addView(reverse);
  }

  public void addGraph(String name)
  {
    semDict.createView(name, "semantic.graph");
    viewSet.addView(name);
  }

  @SuppressWarnings("unchecked")
  public void addTree(String name, String reverse, String root)
  {
    SemanticTreeView<GraphNode> view = (SemanticTreeView<GraphNode>) semDict.createView(name, "semantic.tree");
    semDict.addView((NodeView) view.reverse(reverse));
    viewSet.addView(name);
    viewSet.addView(reverse);

    // The root is created on demand if its id has not been seen yet.
    view.root(getNode(root));
  }

  public NodeReference<GraphNode> addNode(String id, double imp)
  {
    NodeReference<GraphNode> ptr = getNode(id);

    GraphNode node = semDict.getNode(ptr);
    // imp is ignored for node classes without importance. Calling this again for an existing id
    // updates the same node.
    if( node.hasImportance()) {
      node.setImportance(imp);
    }

    return ptr;
  }

  public void setLabel(NodeReference<GraphNode> ptr, String label)
  {
    GraphNode node = semDict.getNode(ptr);

    // Labels on other node types are ignored silently, while setType and addProperty log a
    // warning.
    if (node instanceof NamedGraphNode) {
      ((NamedGraphNode) node).setLabel(label);
    }
  }

  /**
   * Null or blank names, and names for which lexDict.add returns null, are skipped. The lexicon is
   * keyed by the canonical form; the node keeps the trimmed original, e.g. " Foo " is stored as
   * "Foo".
   */
  public void addName(NodeReference<GraphNode> ptr, String name)
  {
    if (name == null) {
      return;
    }

    String trimmed = name.trim();
    if (trimmed.length() == 0) {
      return;
    }

    String canonical = lexDict.add(trimmed);
    if (canonical == null) {
      return;
    }

    StringCharacterIterator citr = new StringCharacterIterator(canonical);
    lexicon.add(citr, canonical.length(), ptr);

    GraphNode node = semDict.getNode(ptr);
    if (node instanceof NamedGraphNode) {
      ((NamedGraphNode) node).addName(trimmed);
    }
  }

  public void setType(NodeReference<GraphNode> ptr, String type)
  {
    GraphNode node = semDict.getNode(ptr);

    if (node instanceof TypedGraphNode) {
      ((TypedGraphNode) node).setType(type);
    } else {
      logger.warning("Trying to set type to unsupporting node");
    }
  }

  public void addProperty(NodeReference<GraphNode> ptr, String name, String value)
  {
    GraphNode node = semDict.getNode(ptr);
    if (node instanceof GraphNodeProperties) {
      ((GraphNodeProperties) node).setProperty(name, value);
    } else {
      logger.warning("Trying to add property to unsupporting node");
    }
  }

  @SuppressWarnings("unchecked")
  public void addLink(NodeReference<GraphNode> ptr, String type, String to)
  {
    // type must name a view already in viewSet. The target node is created on demand by getNode.
    SemanticDigraphView<GraphNode> view = (SemanticDigraphView<GraphNode>) viewSet.getView(type);
    view.addEdge(ptr, getNode(to));
  }

  /**
   * @return  the semDict
   */
  public SemanticDictionary<GraphNode> getSemanticDictionary()
  {
    return this.semDict;
  }

}
