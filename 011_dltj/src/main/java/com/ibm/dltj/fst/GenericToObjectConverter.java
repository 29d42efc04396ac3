/*
 * Converts a read-only generic dictionary net, whose nodes are integer indices with transitions
 * looked up by code, into a graph of object nodes held in a MultiNet. convert starts at the net's
 * first base node, and convertNode recursively converts each reachable node. It first builds the
 * node's character transitions, then wraps the result in gloss nodes for the GENGLOSS and GLOSS
 * codes. One HashMap holds both Integer keys for indices already converted and ConverterNode keys,
 * so nodes with identical transitions, or the same gloss over the same structure, share one object
 * node.
 */
package com.ibm.dltj.fst;

import com.ibm.dltj.DLTException;
import com.ibm.dltj.util.Utils;

import java.util.HashMap;

public class GenericToObjectConverter {
static String getCopyright ()
   {
   return "\n\n(C) Copyright Acme Ltd. 2003, 2008.\n\n";
   }
	/**
	 * Codes 2 and 3 carry gloss indices rather than links; character links are scanned from
	 * getFirstLinkIndex upward.
	 */
	final static int GENGLOSS = 2;
	final static int GLOSS = 3;

	final NetGenericDictionary source;
	final NetGenericReadOnly net;
	final HashMap nodes;

	public GenericToObjectConverter(NetGenericDictionary src) {
		source = src;
		net = source.net;
		nodes = new HashMap();
	}

	public MultiNet convert() throws DLTException {
		MultiNet ret = new MultiNetImpl();
		ret.setFirstNode(convertNode(net.first_base()));
		return ret;
	}

	/**
	 * Checks the index cache first, then the structure cache; the result is null for a node with
	 * neither character transitions nor glosses.
	 */
	Node convertNode(int traNode) throws DLTException {
		//simple cache
		Node ret = (Node) nodes.get(new Integer(traNode));
		if (ret == null) {

			//see if this node can be optimalized
			ConverterNode cNode = new GlossFreeNode(traNode);
			// Two indices with the same link codes and targets compare equal as GlossFreeNode, so
			// the second reuses the node built for the first.
			ret = (Node) nodes.get(cNode);
			if (ret == null && !cNode.isNull()) {
				ret = cNode.convert();
				nodes.put(cNode, ret);
			}
			if (net.transitionPresent(traNode, GENGLOSS)) {
				Object gloss = source.glosses.getGlossByIdx(net.transitionValue(
						traNode, GENGLOSS));
				// Wraps the plain node, which may be null, so the gloss node is shared only when
				// both gloss and structure match.
				cNode = new GlossNode(cNode, ret, gloss);
				ret = (Node) nodes.get(cNode);
				if (ret == null) {
					ret = cNode.convert();
					nodes.put(cNode, ret);
				}
			}
			if (net.transitionPresent(traNode, GLOSS)) {
				Object gloss = source.glosses.getGlossByIdx(net.transitionValue(
						traNode, GLOSS));
				// The GLOSS wrapper goes outside the GENGLOSS one and is rebuilt on every call.
				cNode = new GlossNode(cNode, ret, gloss);
				//this node is not shared through the cache
				ret = cNode.convert();
			}
		}
		// The index is cached only after its targets are converted, because GlossFreeNode.convert
		// calls convertNode for each target first.
		nodes.put(new Integer(traNode), ret);
		return ret;
	}

	static interface ConverterNode {
		Node convert() throws DLTException;

		boolean isNull();
	}

	class GlossFreeNode implements ConverterNode {
		GlossFreeNode(int traNode) {
			node = traNode;
		}

		final int node;

		public Node convert() throws DLTException {

			//determine number of transitions
			int num = 0;
			int maxIndex = net.getMaxIndex();
			for (int j = net.getFirstLinkIndex(); j < maxIndex; ++j) {
				if (net.transitionPresent(node, j)) {
					++num;
				}
			}

			//create writable node (if there are many transitions, use NodeBSearch for them)
			WritableNode ret;
			// For example, 9 transitions give a NodeBSearch and 8 give a NodeLSearch.
			ret = num > 8 ? (WritableNode) new NodeBSearch(num)
					: new NodeLSearch(num);

			//add transitions iteratively
			for (int j = net.getFirstLinkIndex(); j < maxIndex; ++j) {
				if (net.transitionPresent(node, j)) {
					// invert turns the link code back into the character it was assigned to.
					ret.addChar(source.char_map.invert(j), 0x20000000,
							convertNode(net.transitionValue(node, j)));
				}
			}

			return ret;
		}

		public boolean isNull() {
			int maxIndex = net.getMaxIndex();
			for (int j = net.getFirstLinkIndex(); j < maxIndex; ++j) {
				if (net.transitionPresent(node, j)) {
					return false;
				}
			}
			return true;
		}

		public int hashCode() {
			int ret = 17;
			int maxIndex = net.getMaxIndex();
			for (int j = net.getFirstLinkIndex(); j < maxIndex; ++j) {
				if (net.transitionPresent(node, j)) {
					// Only present transitions are hashed, by code and target, so nodes that
					// equals treats as equal get equal hashes.
					ret = Utils.combineHash(ret, j, net.transitionValue(node, j));
				}
			}
			return ret;
		}

		public boolean equals(Object other) {
			if (other instanceof GlossFreeNode) {
				GlossFreeNode ogfn = (GlossFreeNode) other;
				int j = net.getFirstLinkIndex();
				int maxIndex = net.getMaxIndex();
				for (; j < maxIndex; ++j) {
					boolean jt = net.transitionPresent(node, j);
					boolean rj = net.transitionPresent(ogfn.node, j);
					// Stops early when exactly one of the two nodes has this transition.
					if ((jt || rj) && !(jt && rj)) {
						break;
					}
			//here either both transitions are present or neither is
					if (rj
							&& net.transitionValue(node, j) != net.transitionValue(
									ogfn.node, j)) {
						break;
					}
				}
				// Only a loop that reached maxIndex without breaking means every code matched.
				return j == maxIndex;
			}
			return false;
		}

		public String toString() {
			return new StringBuffer().append("T").append(node).toString();
		}
	}

	class GlossNode implements ConverterNode {
		final ConverterNode next;

		final Node mapped_next;

		final Object gloss;

		GlossNode(ConverterNode next_, Node mapped_, Object gloss_) {

			next = next_;
			mapped_next = mapped_;
			gloss = gloss_;
		}

		/* (non-Javadoc)
		 * @see com.ibm.dltj.fst.GenericToObjectConverter.ConverterNode#convert()
		 */
		public Node convert() {
			NodeBaseGloss ret;
			// Without a converted plain node the gloss node has no transition; otherwise
			// transition 0 leads to it.
			if (mapped_next == null) {
				ret = new NodeGloss();
			} else {
				ret = new NodePtrGloss();
				ret.set_trans(0, mapped_next);
			}
			ret.setGloss(gloss);
			return ret;
		}

		/* (non-Javadoc)
		 * @see com.ibm.dltj.fst.GenericToObjectConverter.ConverterNode#isNull()
		 */
		public boolean isNull() {
			return false;
		}

		/* (non-Javadoc)
		 * @see java.lang.Object#hashCode()
		 */
		public int hashCode() {
			return Utils.combineHash(gloss.hashCode(), next != null ? next.hashCode()
					: 0);
		}

		/* (non-Javadoc)
		 * @see java.lang.Object#equals(java.lang.Object)
		 */
		public boolean equals(Object other) {
			if (other instanceof GlossNode) {
				GlossNode ongn = (GlossNode) other;
				// Equality uses the structural next rather than mapped_next; equal structures
				// already map to one Node through the cache.
				if (!ongn.gloss.equals(gloss)) {
					return false;
				}
				if (ongn.next == null && next == null) {
					return true;
				}
				if (ongn.next == null || next == null) {
					return false;
				}
				return ongn.next.equals(next);
			}
			return false;
		}

		/* (non-Javadoc)
		 * @see java.lang.Object#toString()
		 */
		public String toString() {
			return new StringBuffer().append("G").append(next.toString())
					.toString();
		}
	}
}
