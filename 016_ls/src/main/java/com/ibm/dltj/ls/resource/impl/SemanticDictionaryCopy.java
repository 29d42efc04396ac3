/*
 * Builds a new dictionary at a given URL with the same nodes, views and edges as a source
 * dictionary. It runs in three passes: first it creates destination views matching each source
 * view's kind, adding a reverse view and a view-set entry for each digraph, graph or tree view;
 * then it copies every node into a fresh DLTGraphNode, registering ids and names in the id and
 * lexicon views; finally it re-creates forward edges by translating source references to
 * destination ones through node ids. Source node references are only used against the source;
 * destination references all come from dest.addNode.
 */
package com.ibm.dltj.ls.resource.impl;

import com.ibm.dltj.ls.resource.GraphNode;
import com.ibm.dltj.ls.resource.GraphNodeProperties;
import com.ibm.dltj.ls.resource.IDStringView;
import com.ibm.dltj.ls.resource.LexiconView;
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

import java.net.URL;
import java.text.StringCharacterIterator;
import java.util.Map;

public class SemanticDictionaryCopy {
  
  static String getCopyright() {
    return "\n\n(C) Copyright Sample Vendor Ltd. 2003, 2008.\n\n";
  }

  /**
   * Constructs a new SemanticDictionary that is a copy of the given
   *  source SemanticDictionary. A new URL is given for the destination.
   */
  @SuppressWarnings("unchecked")
  public static SemanticDictionary<GraphNode> copy( SemanticDictionary<GraphNode> source,
                                                    URL url) {
    SemanticDictionary<GraphNode> dest = DLTSemanticDictionary.newInstance(url);
    dest.createsStock("stock.bag");
    // Every digraph, graph or tree view created below is registered in this set together with its
    // reverse.
    SemanticDigraphViewSet viewSet = (SemanticDigraphViewSet) dest.createView("viewset","semantic.set");
    
    LexiconView<GraphNode> lexView = null;
    IDStringView<GraphNode> idView  = null;
    
    // Create the views.
    Map<String,Resource> viewMap = source.getViewMap();
    // The instanceof checks run in this order, so a view matching several types is recreated with
    // the kind of the first branch it meets; views of any other type are not copied, and if
    // several lexicon or ID views exist only the last one seen receives the node data.
    for( String  id : viewMap.keySet() ) {
      NodeView<GraphNode> view = source.getView(id);
      if( view instanceof LexiconView ) {
        lexView = (LexiconView<GraphNode>)dest.createView(id,"lexicon.trie");
      } else if( view instanceof IDStringView ) {
        idView = (IDStringView<GraphNode>)dest.createView(id,"id.string");
      } else if( (view instanceof SemanticDigraphReverseViewImpl) ||
                 (view instanceof SemanticDigraphViewSet) ) {
        // do nothing for reverse views
        // do nothing for view sets
      } else if( view instanceof SemanticTreeView) {
        // Source reverse views are skipped above because each forward view gets its reverse here,
        // added to the destination and to the view set under the reverse's own id.
        SemanticDigraphView<GraphNode> newView = (SemanticDigraphView<GraphNode>)
          dest.createView(id,"semantic.tree");
        viewSet.addView(id);
        // Construct and register the reverse view.
        SemanticDigraphView<GraphNode> reverse = newView.reverse();
        dest.addView(reverse);
        viewSet.addView(reverse.getId());
      } else if( view instanceof SemanticGraphView ) {
        SemanticDigraphView<GraphNode> newView = (SemanticDigraphView<GraphNode>)
          dest.createView(id,"semantic.graph");
        viewSet.addView(id);
        // Construct and register the reverse view.
        SemanticDigraphView<GraphNode> reverse = newView.reverse();
        dest.addView(reverse);
        viewSet.addView(reverse.getId());
      } else if( view instanceof SemanticDigraphView ) {
        SemanticDigraphView<GraphNode> newView = (SemanticDigraphView<GraphNode>)
          dest.createView(id,"semantic.digraph");
        viewSet.addView(id);
        // Construct and register the reverse view.
        SemanticDigraphView<GraphNode> reverse = newView.reverse();
        dest.addView(reverse);
        viewSet.addView(reverse.getId());
      }
    }
    
    // Create the lexicon view and the id view if the source has none.
    if( lexView == null ) {
      lexView = (LexiconView<GraphNode>)dest.createView("lexicon","lexicon.trie");
    }
    if( idView == null ) {
      idView  = (IDStringView<GraphNode>)dest.createView("id","id.string");
    }
    
    // Populate the stock from the old utilizing the source iterator
    NodeReferenceIterator<GraphNode> itr = source.iterator();
    // Each source node, whatever its class, becomes a DLTGraphNode; type, label, names and
    // properties are copied only when the source node implements the matching interface.
    while( itr.hasNext() ) {
      NodeReference<GraphNode> ref = itr.next();
      GraphNode node = source.getNode(ref);
      DLTGraphNode  newNode = new DLTGraphNode();
      // newRef, not the source reference, is what the id and lexicon views store for this node.
      NodeReference<GraphNode> newRef = dest.addNode(newNode);
      // Copy the id, importance, type, names and properties.
      newNode.setId(node.getId());
      // idView is the lookup the edge pass relies on to map a source node to its copy by id.
      idView.add(node.getId(),newRef);
      newNode.setImportance(node.getImportance());
      // copy the type
      if ( node instanceof TypedGraphNode ) {
        newNode.setType(((TypedGraphNode)node).getType());
      }
      
      if( node instanceof NamedGraphNode ) {
        newNode.setLabel(((NamedGraphNode)node).getLabel());
        for( String name : ((NamedGraphNode)node).getNames() ) {
          newNode.addName(name);
          // Each name is entered in the lexicon with its full length as the key length, pointing
          // at the new node.
          lexView.add(new StringCharacterIterator(name),name.length(),newRef);
        }
      }
      // copy the properties
      if( node instanceof GraphNodeProperties ) {
        Map<String,String> properties = ((GraphNodeProperties)node).getAllProperties();
        for( Map.Entry<String,String> property :properties.entrySet()) {
          newNode.setProperty(property.getKey(), property.getValue());
        }
      }
    }

    // Copy the outgoing edges of each digraph view once every node exists
    // in the destination.
    itr = source.iterator();
    // A second pass is needed because an edge's target may come later in iteration order and can
    // only be found in idView once all nodes are copied.
    while( itr.hasNext() ) {
      NodeReference<GraphNode> ref = itr.next();
      // Maps the source node to its copy through its id.
      NodeReference<GraphNode> newRef = idView.get(source.getNode(ref).getId());
      for( String  id : viewMap.keySet() ) {
        NodeView<GraphNode> view = source.getView(id);
        // Reverse views and view-set implementations are skipped, so each edge is added once, to
        // the destination view with the same id.
        if( (view instanceof SemanticDigraphView ) && 
            !(view instanceof SemanticDigraphReverseViewImpl ) &&
            !(view instanceof SemanticDigraphViewSetImpl )) {
          SemanticDigraphView<GraphNode> semView = (SemanticDigraphView<GraphNode>)view;
          SemanticDigraphView<GraphNode> newSemView = (SemanticDigraphView<GraphNode>)dest.getView(id);
          NodeReferenceIterator<GraphNode> itr1 = semView.outIterator(ref);
          while( itr1.hasNext() ) {
            NodeReference<GraphNode> nextRef = itr1.next();
            // obtain the id 
            String nextId = source.getNode(nextRef).getId();
            // get a new nextRef
            NodeReference<GraphNode> newNextRef = idView.get(nextId);
            // Targets with no entry in idView are dropped instead of failing.
            if( newNextRef != null ) {
              newSemView.addEdge(newRef, newNextRef);
            }
          }
        }
      }
    }
    return dest;
  }
}
