package com.ibm.dltj.ls.dictbuilder;

import com.ibm.dltj.ls.resource.GraphNode;
import com.ibm.dltj.ls.resource.NamedGraphNode;
import com.ibm.dltj.ls.resource.NodeReference;
import com.ibm.dltj.ls.resource.NodeReferenceIterator;
import com.ibm.dltj.ls.resource.SemanticDictionary;

/**
 * Imports the content of a semantic dictionary into a lexical dictionary.
 */
public class LexDictionaryImport {

	// COPYRIGHT
	static String getCopyright() {
		return "\n\n(C) Copyright Example Vendor 2003, 2008.\n\n";
	}

	/**
	 * Creates the lexical dictionary based on the semantic dictionary.
	 */
	public static void create(SemanticDictionary<GraphNode> source, LexDictionaryBuilder builder) {
		NodeReferenceIterator<GraphNode> itr = source.iterator();
		while(itr.hasNext()) {
			NodeReference<GraphNode> ref = itr.next();
			GraphNode node = source.getNode(ref);
			// Each name becomes its own entry; the label is used only when there are no names.
			if (node instanceof NamedGraphNode) {
				String[] names = ((NamedGraphNode)node).getNames();
				for(String name : names) {
					builder.add(name);
				}
				if (names.length == 0) {
					builder.add(((NamedGraphNode)node).getLabel());
				}
			} else {
				// Nodes without names are added by id.
				builder.add(node.getId());
			}
		}
	}

}
