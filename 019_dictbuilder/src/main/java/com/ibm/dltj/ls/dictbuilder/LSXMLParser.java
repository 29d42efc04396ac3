/*
 * Reads an XML description of semantic relations and nodes, checks it against a schema bundled
 * with the class, and turns the recognised elements into calls on a callback that builds the
 * resource. An identity transformer turns the input into SAX events. A schema validator passes
 * them on to an inner handler, which maps element starts to callback calls. The handler keeps one
 * stack entry per open node element. A nested node is therefore linked to its enclosing node, and
 * inherits that node's relation and type when it has none of its own. Failures at every stage are
 * logged rather than thrown.
 */
package com.ibm.dltj.ls.dictbuilder;

import com.ibm.dltj.ls.resource.GraphNode;
import com.ibm.dltj.ls.resource.NodeReference;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.Stack;
import java.util.logging.Logger;

import javax.xml.XMLConstants;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.sax.SAXResult;
import javax.xml.transform.stream.StreamSource;
import javax.xml.validation.Schema;
import javax.xml.validation.SchemaFactory;
import javax.xml.validation.ValidatorHandler;

import org.xml.sax.Attributes;
import org.xml.sax.ErrorHandler;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;
import org.xml.sax.helpers.DefaultHandler;

public class LSXMLParser implements LSResourceParser
{
    static final Logger logger = Logger.getLogger(LSXMLParser.class.getName()); 
    
    static String getCopyright()
    {
        return "\n\n(C) Copyright IBM Corp. 2003, 2008.\n\n";
    }

    /**
     * Callback for the current parse. parse stores it before any event arrives, so the inner
     * handler can reach it.
     */
    LSResourceCallback db;

    /**
     * Runs the whole pipeline in one pass: input stream, transformer, validator, LSXMLHandler,
     * callback. It returns normally after each caught failure, so the caller gets no signal that
     * the document was only partly read.
     */
    public void parse(URL source, LSResourceCallback database)
    {
        db = database;

        try
        {
            SchemaFactory factory = 
                SchemaFactory.newInstance("http://www.w3.org/2001/XMLSchema");
            // Loaded as a class resource, so lsxml.xsd is looked up beside this class in its
            // package.
            StreamSource ss = 
                new StreamSource(this.getClass().getResourceAsStream("lsxml.xsd"));
            Schema schema = factory.newSchema(ss);
            ValidatorHandler validator = schema.newValidatorHandler();
            // A fresh handler for each parse starts with empty stacks. It must be attached before
            // transform runs, because the validator forwards events to it as they arrive.
            validator.setContentHandler(new LSXMLHandler());
            // error and warning only log and do not throw, so an element that breaks the schema
            // still reaches the handler.
            validator.setErrorHandler(new ErrorHandler() {
                public void error(SAXParseException exception)
                {
                    logger.severe(exception.getMessage());
                }
                public void fatalError(SAXParseException exception)
                {
                    logger.severe(exception.getMessage());
                }
                public void warning(SAXParseException exception)
                {
                    logger.warning(exception.getMessage());
                }
            });

            // Do not resolve external DTDs or stylesheets while reading the input
            TransformerFactory transformerFactory = TransformerFactory.newInstance();
            transformerFactory.setAttribute(XMLConstants.ACCESS_EXTERNAL_DTD, "");
            transformerFactory.setAttribute(XMLConstants.ACCESS_EXTERNAL_STYLESHEET, "");
            // With no stylesheet, the transformer copies its input unchanged, here as SAX events
            // fed into the validator.
            Transformer transformer = 
                transformerFactory.newTransformer();
            try (InputStream in = source.openStream())
            {
                transformer.transform
                    (new StreamSource(in), new SAXResult(validator));
            }
        } catch (SAXException e) {
            logger.severe(e.getMessage());
        } catch (TransformerException e) {
            logger.severe(e.getMessage());
        } catch (IOException e) {
            logger.severe(e.getMessage());
        }
    }

    /**
     * The three stacks move in step. startElement pushes one entry on each for every node element,
     * and endElement pops one from each, so their tops describe the innermost open node.
     */
    private final class LSXMLHandler extends DefaultHandler
    {
        private final Stack<NodeReference<GraphNode>> nodeStack = new Stack<NodeReference<GraphNode>>();
        private final Stack<String> relStack = new Stack<String>();
        private final Stack<String> typeStack = new Stack<String>();
        
        public LSXMLHandler()
        {
        }
        
        public void startElement(String uri, String localName,
                                 String qName, Attributes attributes)
            throws SAXException
        {
            super.startElement(uri, localName, qName, attributes);
    
            try
            {
                if( qName.equals("node") )
                {
                    String id = attributes.getValue("id");
                    String imp = attributes.getValue("imp");
                    // Importance stays 1.0 when imp is missing or not a number; imp="0.5" gives
                    // 0.5.
                    double importance = 1.0;
                    if( imp != null )
                    {
                        try
                        {
                            importance = Double.parseDouble(imp);
                        }
                        catch (NumberFormatException e)
                        {
                            // An unreadable importance is logged and the default is used.
                            logger.severe(e.getMessage());
                        }
                    }
                    // The node is created first because addLink below names the child by its id.
                    NodeReference<GraphNode> node = 
                        db.addNode(id, importance);
                    String type = attributes.getValue("type");
                    if( type != null )
                    {
                        db.setType(node, type);
                    }
                    if( !nodeStack.empty() )
                    {
                        NodeReference<GraphNode> parent = nodeStack.peek();
                        // The parent's stored relation is its own rel or one it inherited.
                        // Example: a child node dog inside a node animal with rel="isa" gives
                        // addLink(animal, "isa", "dog").
                        String parentRel = relStack.peek();
                        if( parentRel != null )
                        {
                            db.addLink(parent, parentRel, id);
                        }
                        else
                        {
                            // A parent with no relation, own or inherited, leaves the child
                            // unlinked; a message goes to standard error.
                            System.err.println
                                ("Unknown relation for nested node " + id);
                                             
			}
			// A child without a type takes its parent's stored type, which may itself be
			// inherited. A parent of type "concept" thus passes it to its untyped children and
			// their untyped children.
			if ( type == null && typeStack.peek() != null ) {
				type = typeStack.peek();
				if( type != null )
				{
					db.setType(node, type);
				}
			}
                    }
                    // The relation pushed here is the one this node's children are linked with.
                    // The node's own rel is never used to link it to its parent.
                    String rel = attributes.getValue("rel");
                    if( rel == null && !relStack.empty() && relStack.peek() != null)
                    {
                        rel = relStack.peek();
                    }
                    nodeStack.push(node);
                    relStack.push(rel);
		    typeStack.push(type);
                }
                else if( qName.equals("name") )
                {
                    // name, label, property and link apply to the innermost open node. Outside any
                    // node, peek on the empty stack throws EmptyStackException, which the catches
                    // below do not handle.
                    db.addName(nodeStack.peek(), attributes.getValue("text"));
                }
                else if( qName.equals("label") )
                {
                    db.setLabel(nodeStack.peek(), attributes.getValue("text"));
                }
                else if( qName.equals("property") )
                {
                    db.addProperty(nodeStack.peek(), 
                                   attributes.getValue("name"), attributes.getValue("value"));
                }
                else if( qName.equals("link") )
                {
                    // An explicit link names its relation and its target id directly, independent
                    // of nesting.
                    db.addLink(nodeStack.peek(), 
                               attributes.getValue("rel"), 
                               attributes.getValue("id"));
                }
                else if( qName.equals("digraph") )
                {
                    // Relation declarations are passed on as read; an absent attribute arrives as
                    // null.
                    db.addDigraph(attributes.getValue("name"), attributes.getValue("reverse"));
                }
                else if( qName.equals("graph") )
                {
                    db.addGraph(attributes.getValue("name"));
                }
                else if( qName.equals("tree") )
                {
                    db.addTree(attributes.getValue("name"), 
                               attributes.getValue("reverse"), attributes.getValue("root"));
                }
            }
            catch (InstantiationException e)
            {
                // A failing callback is logged and that element skipped; later elements are still
                // handled.
                logger.severe(e.getMessage());
            }
            catch (NumberFormatException e)
            {
                logger.severe(e.getMessage());
            }
            catch (IllegalAccessException e)
            {
                logger.severe(e.getMessage());
            }
        }
        
        public void endElement(String uri, String localName, String qName)
            throws SAXException
        {
            super.endElement(uri, localName, qName);
            
            // Only node elements push entries, so only they pop.
            if( qName.equals("node") )
            {
                nodeStack.pop();
                relStack.pop();
                typeStack.pop();
            }
        }

    }

}
