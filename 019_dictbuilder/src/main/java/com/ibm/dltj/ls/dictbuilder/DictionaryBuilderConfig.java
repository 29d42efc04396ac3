/*
 * Reads the dictionary build settings from a configuration file through the inherited SAX parsing.
 * The superclass handles every element, and the dictionary element also supplies the source
 * location, metadata for the semantic resource, view names and the class names for parser, node
 * and normalizer. Any attribute that is left out keeps its field default, so callers parse first
 * and then read the getters.
 */
package com.ibm.dltj.ls.dictbuilder;

import com.ibm.dltj.ls.resource.impl.DLTGraphNode;
import com.ibm.dltj.ls.util.SemanticTaggerConfig;

import java.net.URL;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

/**
 * Configuration data for the LSDictionaryBuilder.
 *
 */
public class DictionaryBuilderConfig extends SemanticTaggerConfig
{

  static String getCopyright()
  {
    return "\n\n(C) Copyright Example Corp. 2003, 2008.\n\n";
  }

  /**
   * Stays null until a dictionary element is parsed, so getSource returns null for a configuration
   * without one.
   */
  private URL source;
  /**
   * The metadata strings default to empty rather than null, so the builders can pass them straight
   * to the dictionary description.
   */
  private String semanticResourceId = "";
  private String semanticResourceName = "";
  private String semanticResourceBuild = "";
  private String semanticResourceProvider = "";
  private String semanticResourceCopyright = "";
  private String lexiconView = "com.ibm.dltj.ls.Lexicon";
  private String semanticView = "com.ibm.dltj.ls.Semantic";
  private String parserClass = LSXMLParser.class.getName();
  private String nodeClass = DLTGraphNode.class.getName();
  /**
   * Unlike the other settings this has no default: it stays null unless normalizer_class is given
   * or setNormalizerClass is called.
   */
  private String normalizerClass;



  @Override
  public void startElement(String uri, String localName, String qName, Attributes attributes)
      throws SAXException
  {
    // Delegating first keeps the inherited handling of every element, including dictionary, before
    // the fields here are filled.
    super.startElement(uri, localName, qName, attributes);

    if ("dictionary".equals(qName)) {
      // Unlike the optional attributes below, source is resolved without a presence check, and a
      // later dictionary element replaces the earlier values.
      this.source = resolve(attributes.getValue("source"));
      // Each optional attribute is copied only when present, so an absent one keeps its default;
      // for example, with no lexicon_view the value stays com.ibm.dltj.ls.Lexicon.
      if (attributes.getValue("gm_id") != null) {
        this.semanticResourceId = attributes.getValue("gm_id");
      }
      if (attributes.getValue("gm_name") != null) {
        this.semanticResourceName = attributes.getValue("gm_name");
      }
      if (attributes.getValue("gm_build_number") != null) {
        this.semanticResourceBuild = attributes.getValue("gm_build_number");
      }
      if (attributes.getValue("gm_provider") != null) {
        this.semanticResourceProvider = attributes.getValue("gm_provider");
      }
      if (attributes.getValue("gm_copyright") != null) {
        this.semanticResourceCopyright = attributes.getValue("gm_copyright");
      }
      if (attributes.getValue("lexicon_view") != null) {
        this.lexiconView = attributes.getValue("lexicon_view");
      }
      if (attributes.getValue("semantic_view") != null) {
        this.semanticView = attributes.getValue("semantic_view");
      }
      if (attributes.getValue("parser_class") != null) {
        this.parserClass = attributes.getValue("parser_class");
      }
      if (attributes.getValue("node_class") != null) {
        this.nodeClass = attributes.getValue("node_class");
      }
      if (attributes.getValue("normalizer_class") != null) {
        this.normalizerClass = attributes.getValue("normalizer_class");
      }
      return;
    }
  }

  /**
   * @return  the source XML.
   */
  public URL getSource()
  {
    return this.source;
  }

  public String getLexiconView()
  {
    return this.lexiconView;
  }

  public String getNodeClass()
  {
    return this.nodeClass;
  }

  public String getParserClass()
  {
    return this.parserClass;
  }

  public String getSemanticResourceBuild()
  {
    return this.semanticResourceBuild;
  }

  public String getSemanticResourceCopyright()
  {
    return this.semanticResourceCopyright;
  }

  public String getSemanticResourceId()
  {
    return this.semanticResourceId;
  }

  public String getSemanticResourceName()
  {
    return this.semanticResourceName;
  }

  public String getSemanticResourceProvider()
  {
    return this.semanticResourceProvider;
  }

  public String getSemanticView()
  {
    return this.semanticView;
  }


  /**
   * @return  the normalizerClass
   */
  public String getNormalizerClass()
  {
    return this.normalizerClass;
  }

  /**
   * @param normalizerClass the normalizerClass to set
   */
  public void setNormalizerClass(String normalizerClass)
  {
    // Replaces any value taken from normalizer_class, until a later parse supplies that attribute
    // again.
    this.normalizerClass = normalizerClass;
  }
}
