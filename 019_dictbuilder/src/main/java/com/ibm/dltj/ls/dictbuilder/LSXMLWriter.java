/*
 * Converts a binary semantic dictionary into the XML form that LSXMLParser reads. convert opens
 * the dictionary and writes a relations section, then a nodes section. writeRelations sorts the
 * dictionary's views into trees, graphs and digraphs, and builds two view sets that writeNodeInfo
 * later queries for links, so it must run first. Tree nodes are written nested under their roots.
 * Every node no tree reached is then written flat. A shared set of written references makes each
 * node's details appear once and each graph edge appear from one end only.
 */
package com.ibm.dltj.ls.dictbuilder;

import com.ibm.dltj.ls.resource.GraphNode;
import com.ibm.dltj.ls.resource.GraphNodeProperties;
import com.ibm.dltj.ls.resource.NamedGraphNode;
import com.ibm.dltj.ls.resource.NodeReference;
import com.ibm.dltj.ls.resource.NodeReferenceIterator;
import com.ibm.dltj.ls.resource.NodeView;
import com.ibm.dltj.ls.resource.Resource;
import com.ibm.dltj.ls.resource.SemanticDictionary;
import com.ibm.dltj.ls.resource.SemanticDigraphView;
import com.ibm.dltj.ls.resource.SemanticDigraphViewSet;
import com.ibm.dltj.ls.resource.SemanticGraphView;
import com.ibm.dltj.ls.resource.SemanticTreeView;
import com.ibm.dltj.ls.resource.TypedGraphNode;
import com.ibm.dltj.ls.resource.impl.DLTSemanticDictionary;
import com.ibm.dltj.ls.util.XMLWriter;

import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.logging.Logger;

/**
 * relations/tree
 * relations/digraph
 * relations/graph
 *
 * nodes/node [*]
 *   link [*]
 *   name [*]
 */
public class LSXMLWriter
{
    private static final Logger logger = Logger.getLogger(LSXMLWriter.class.getName()); 

    static String getCopyright()
    {
        return "\n\n(C) Copyright IBM Corp. 2003, 2008.\n\n";
    }

    private SemanticDictionary<GraphNode> dict;

    private XMLWriter writer;

    /**
     * Names of the views of each kind. writeRelations fills them and writeNodes walks the tree
     * names again.
     */
    private ArrayList<String> trees, graphs, digraphs;
    /**
     * References whose details are already written; writeNodes creates it afresh.
     */
    private Set<NodeReference<GraphNode>> written;

    /**
     * Each merges the views of one kind, so one outIterator call yields a node's links across all
     * of them.
     */
    private SemanticDigraphViewSet<GraphNode> digraphSet, graphSet;

    /**
     * Command-line entry point.  See usage instructions for details.
     */
    @SuppressWarnings("unchecked")
    public static void main(String[] args)
    {
        try
        {
            // Exactly two arguments are accepted: the binary dictionary to read and the XML file
            // to write. With any other count, usage is logged and nothing else happens.
            if( args.length != 2 )
            {
                logger.severe("Usage: LSXMLWriter <input binary dictionary> <output XML file>");
                return;
            }

            File in = new File(args[0]), out = new File(args[1]);

            new LSXMLWriter().convert(in.toURI().toURL(), out);
        }
        catch (Exception e)
        {
            // Every failure, from opening to the last write, ends in a logged message rather than
            // an exception.
            logger.severe("Error: " + e.getMessage());
        }
    }
        
    private void convert(URL in, File out) throws IOException
    {
        dict = DLTSemanticDictionary.<GraphNode>newInstance
            (in);

        dict.open();

        writer = new XMLWriter(new PrintWriter(out));

        writer.writeStartDocument();
        writer.writeStartElement("lsxml");
        writer.writeAttribute("xmlns:xsi", "http://www.w3.org/2001/XMLSchema-instance");
        writer.writeAttribute("xsi:noNamespaceSchemaLocation", "lsxml.xsd");
        writer.writeStartElement("relations");
        writeRelations();
        writer.writeEndElement();
        writer.writeStartElement("nodes");
        writeNodes();
        writer.writeEndElement();
        writer.writeEndElement();
        writer.writeEndDocument();

        writer.close();
    }

    /**
     * Only digraph views that are not view sets are sorted. A tree view is listed as a tree and a
     * graph view as a graph. Any other digraph is listed only when findReverse returns a name for
     * it. The view it returns null for shows up only as its partner's reverse attribute.
     */
    private void writeRelations()
    {
        trees = new ArrayList<String>();
        digraphs = new ArrayList<String>();
        graphs = new ArrayList<String>();

        Map<String, Resource> views = dict.getViewMap();
        for( String name : views.keySet() )
        {
            NodeView<GraphNode> resource = dict.getView(name);
            if( resource instanceof SemanticDigraphView<?> &&
                !(resource instanceof SemanticDigraphViewSet<?>) )
            {
                SemanticDigraphView<GraphNode> view = (SemanticDigraphView<GraphNode>) resource;
                if( view instanceof SemanticTreeView<?> )
                {
                    trees.add(name);
                } 
                else if( view instanceof SemanticGraphView )
                {
                    graphs.add(name);
                }
                else if( findReverse(views, name, view) != null )
                {
                    digraphs.add(name);
                }
            }
        }

        for( String name : trees )
        {
            SemanticTreeView<GraphNode> view = (SemanticTreeView<GraphNode>) dict.getView(name);
            writer.writeStartElement("tree");
            writer.writeAttribute("name", name);
            writer.writeAttribute("reverse", findReverse(views, name, view));
            // The root is written as its node's id.
            writer.writeAttribute("root", dict.getNode(view.root()).getId());
            writer.writeEndElement();
        }

        // Built from the digraph names only, so tree and graph links never appear among its
        // out-links.
        digraphSet = (SemanticDigraphViewSet<GraphNode>) 
            dict.createView("digraphSet", "semantic.set");
        digraphSet.addView(digraphs.toArray(new String [0]));

        for( String name : digraphs )
        {
            SemanticDigraphView<GraphNode> view = (SemanticDigraphView<GraphNode>) dict.getView(name);
            writer.writeStartElement("digraph");
            writer.writeAttribute("name", name);
            writer.writeAttribute("reverse", findReverse(views, name, view));
            writer.writeEndElement();
        }

        // Graph links come from a separate set because writeNodeInfo filters them differently from
        // digraph links.
        graphSet = (SemanticDigraphViewSet<GraphNode>) 
            dict.createView("graphSet", "semantic.set");
        graphSet.addView(graphs.toArray(new String [0]));

        for( String name : graphs )
        {
            writer.writeStartElement("graph");
            writer.writeAttribute("name", name);
            writer.writeEndElement();
        }
    }

    /**
     * Returns the name to write as the reverse of view. If some view's reverse() is view, that
     * view's name is returned. If view.reverse() itself is met first, null is returned, so the
     * map's iteration order decides. With no match, a fresh name is built from name plus "-inv".
     */
    private String findReverse(Map<String, Resource> views, String name, SemanticDigraphView<GraphNode> view)
    {
        /*
         * Look for any view that reverses this one.
         */
        for( Map.Entry<String, Resource> entry : views.entrySet() )
        {
            if( entry.getValue() instanceof SemanticDigraphView<?> )
            {
                @SuppressWarnings("unchecked") 
                SemanticDigraphView<GraphNode> view2 =
                (SemanticDigraphView<GraphNode>) entry.getValue();
                if( view2.reverse() == view )
                {
                    return entry.getKey();
                } 
                else if( view2 == view.reverse() )
                {
                    return null;
                }
            }
        }
        
        /*
         * If the default name is already taken, append a number until it is unique.
         */
        String revName = name + "-inv";
        if( views.containsKey(revName) )
        {
            // For example, for "partOf" with "partOf-inv" and "partOf-inv1" taken, the loop tries
            // "partOf-inv1" and then returns "partOf-inv2".
            int i = 1;
            do
            {
                revName = name + "-inv" + i;
                i++;
            }
            while( views.containsKey(revName) );
        }

        return revName;
    }

    private void writeNodes()
    {
        written = new HashSet<NodeReference<GraphNode>>();

        // Trees go first, so their nodes come out nested; the dictionary iterator then supplies
        // the rest.
        for( String name : trees )
        {
            SemanticTreeView<GraphNode> tree = (SemanticTreeView<GraphNode>) dict.getView(name);
            writeTreeNode(tree, tree.root(), name);
        }

        NodeReferenceIterator<GraphNode> itr = dict.iterator();
        while( itr.hasNext() )
        {
            NodeReference<GraphNode> ptr = itr.next();
            // Nodes already written inside a tree are skipped, so none gets a second flat element.
            if( !written.contains(ptr) )
            {
                written.add(ptr);

                GraphNode node = dict.getNode(ptr);
                writer.writeStartElement("node");
                writer.writeAttribute("id", node.getId());
                writeNodeInfo(ptr, node);
                writer.writeEndElement();
            }
        }
    }

    /**
     * Writes ptr and, recursively, its subtree. Only the root call passes the tree name as rel;
     * children get none, and LSXMLParser links them under the relation they inherit from the root.
     * A tree "isa" rooted at "entity" comes out as a node element with id "entity" and rel "isa",
     * with its children nested inside.
     */
    private void writeTreeNode(SemanticTreeView<GraphNode> tree,
                               NodeReference<GraphNode> ptr, String rel)
    {
        GraphNode node = dict.getNode(ptr);
        writer.writeStartElement("node");
        writer.writeAttribute("id", node.getId());
        if( rel != null )
        {
            writer.writeAttribute("rel", rel);
        }

        // A node met again, in another tree or twice in one, is written as a bare id with its
        // children, because its details were written once already.
        if( !written.contains(ptr) )
        {
            written.add(ptr);

            writeNodeInfo(ptr, node);
        }

        NodeReferenceIterator<GraphNode> itr = tree.childIterator(ptr);
        while( itr.hasNext() )
        {
            NodeReference<GraphNode> child = itr.next();
            writeTreeNode(tree, child, null);
        }

        writer.writeEndElement();
    }

    /**
     * Writes type, label, names, properties and links inside the node element currently open. ptr
     * is already in written when this runs, which the graph filter below relies on.
     */
    private void writeNodeInfo(NodeReference<GraphNode> ptr, GraphNode node)
    {
	if ( node instanceof TypedGraphNode ) {
		String type = ((TypedGraphNode)node).getType();
		if( type != null )
		{
			writer.writeAttribute("type", type);
		}
	}
        if( node instanceof NamedGraphNode )
        {
		NamedGraphNode namedNode = (NamedGraphNode)node;
            	String label = namedNode.getLabel();
            	String[] names = namedNode.getNames();
            	// The label is written only when it differs from both the first name and the id.
            	// With id "car", names ["automobile"] and label "car", nothing is written; label
            	// "Car" is written.
            	if( !((names.length > 0 && names[0].equals(label)) ||
                  	node.getId().equals(label)) )
            	{
                	writer.writeStartElement("label");
                	writer.writeAttribute("text", label);
                	writer.writeEndElement();
            	}
            	for( String name : names )
            	{
                	writer.writeStartElement("name");
                	writer.writeAttribute("text", name);
                	writer.writeEndElement();
            	}
        }
        if( node instanceof GraphNodeProperties )
        {
            for( Map.Entry<String, String> entry :
                     ((GraphNodeProperties) node).getAllProperties().entrySet() )
            {
                writer.writeStartElement("property");
                writer.writeAttribute("name", entry.getKey());
                writer.writeAttribute("value", entry.getValue());
                writer.writeEndElement();
            }
        }

        // Every outgoing digraph link is written, with the relation reported by the iterator as
        // rel.
        for ( NodeReferenceIterator<GraphNode> itr =
                  this.digraphSet.outIterator(ptr); itr.hasNext(); )
        {
            NodeReference<GraphNode> linkPtr = itr.next();
            writer.writeStartElement("link");
            writer.writeAttribute("rel", itr.type());
            writer.writeAttribute("id", dict.getNode(linkPtr).getId());
            writer.writeEndElement();
        }
        for ( NodeReferenceIterator<GraphNode> itr =
                  this.graphSet.outIterator(ptr); itr.hasNext(); )
        {
            NodeReference<GraphNode> linkPtr = itr.next();
            // An undirected edge is seen from both ends. Writing it only while the other end is
            // unwritten keeps one copy, at the endpoint written first. A link from a node to
            // itself is never written.
            if( !written.contains(linkPtr) )
            {
                writer.writeStartElement("link");
                writer.writeAttribute("rel", itr.type());
                writer.writeAttribute("id", dict.getNode(linkPtr).getId());
                writer.writeEndElement();
            }
        }
    }
}
