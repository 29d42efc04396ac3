/*
 * Reads one lsxml document and passes its tree to the callback. A SAX handler keeps a stack of the
 * node references the callback returned for the open node elements. An empty stack makes a new
 * node a root, otherwise it becomes a child of the top. A name element names the node on top of
 * the stack. The document is checked against lsxml.xsd while it is parsed.
 */
package com.ibm.dltj.ls.dictbuilder;

import com.ibm.dltj.ls.resource.GraphNode;
import com.ibm.dltj.ls.resource.NodeReference;

import java.io.InputStream;
import java.net.URL;
import java.util.Stack;
import java.util.logging.Logger;

import javax.xml.XMLConstants;
import javax.xml.parsers.SAXParserFactory;
import javax.xml.validation.SchemaFactory;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Reads an lsxml document as one tree into an LSTreeResourceCallback (the parser_class for
 * LSTreeDictionaryBuilder): a node under nodes is the root, a node nested in another is its child,
 * name elements name the innermost open node. Other elements are skipped. Errors are logged and
 * none reaches the caller.
 */
public class LSXMLTreeParser implements LSTreeResourceParser
{
    static final Logger logger = Logger.getLogger(LSXMLTreeParser.class.getName());

    public void parse(URL source, final LSTreeResourceCallback callback)
    {
        // The try-with-resources closes the stream even when parsing fails.
        try (InputStream in = source.openStream())
        {
            SAXParserFactory factory = SAXParserFactory.newInstance();
            // The schema is loaded as a class resource found next to LSXMLParser.
            factory.setSchema(SchemaFactory.newInstance(XMLConstants.W3C_XML_SCHEMA_NS_URI)
                .newSchema(LSXMLParser.class.getResource("lsxml.xsd")));
            factory.newSAXParser().parse(in, new DefaultHandler() {
                private final Stack<NodeReference<GraphNode>> nodeStack = new Stack<NodeReference<GraphNode>>();

                public void startElement(String uri, String localName, String qName, Attributes attributes)
                    throws SAXException
                {
                    try
                    {
                        if( qName.equals("node") )
                        {
                            String id = attributes.getValue("id");
                            String imp = attributes.getValue("imp");
                            // A missing imp gives a weight of 1.0, and imp="0.5" gives 0.5. Text
                            // that is not a number throws NumberFormatException, which is caught
                            // below.
                            double weight = imp == null ? 1.0 : Double.parseDouble(imp);
                            // Each top-level node gets its own addRoot call, so a document with
                            // two of them reports two roots.
                            nodeStack.push(nodeStack.empty() ? callback.addRoot(id, weight)
                                                             : callback.addNode(nodeStack.peek(), id, weight));
                        }
                        else if( qName.equals("name") )
                        {
                            // A name outside every node finds an empty stack, and peek throws
                            // there.
                            callback.addName(nodeStack.peek(), attributes.getValue("text"));
                        }
                    }
                    catch (Exception e)
                    {
                        // Callback and parse failures go back to the parser wrapped in a
                        // SAXException, which ends the parse.
                        throw new SAXException(e);
                    }
                }

                public void endElement(String uri, String localName, String qName)
                {
                    if( qName.equals("node") )
                    {
                        // This pop matches the push in startElement, so the top of the stack is
                        // again the parent node.
                        nodeStack.pop();
                    }
                }

                // Validation errors only reach the log, so parsing goes on past them.
                public void error(org.xml.sax.SAXParseException e)
                {
                    logger.severe(e.getMessage());
                }
            });
        }
        catch (Exception e)
        {
            // Every failure is logged here and nothing is thrown, so the callback may already hold
            // part of the tree.
            logger.severe(e.getMessage());
        }
    }
}
