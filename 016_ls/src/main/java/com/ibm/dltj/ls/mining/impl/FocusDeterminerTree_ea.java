/*
 * Scores candidate foci by spreading each mention's weight up the semantic tree and then choosing
 * the heaviest unresolved node. applyWeight splits a mention's confidence times frequency across
 * its referents by importance and adds a decaying share to the tally of each ancestor. findFocus
 * then takes the tally with the highest weight above the MAX_WEIGHT fraction of the running
 * maximum. setConfig reads the tree view, the multiplier and the decay factor d, which the other
 * two methods depend on.
 */
package com.ibm.dltj.ls.mining.impl;

import com.ibm.dltj.ls.mining.Focus;
import com.ibm.dltj.ls.mining.Mention;
import com.ibm.dltj.ls.resource.GraphNode;
import com.ibm.dltj.ls.resource.LexiconView;
import com.ibm.dltj.ls.resource.NodeReference;
import com.ibm.dltj.ls.resource.NodeReferenceIterator;
import com.ibm.dltj.ls.resource.SemanticTreeView;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.Map;
import java.util.Set;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

class FocusDeterminerTree_ea extends FocusDeterminerTree {
	/**
	 * Decay factor per level up the tree, read from the decay attribute; with 0.5 each further
	 * ancestor receives half of what the one before it received.
	 */
	protected double	d;
	
	static String getCopyright() {
		return
			"\n\n(C) Copyright Acme Labs 2003, 2008.\n\n";
	}
	
	@Override protected void applyWeight(Mention mention,ArrayList<NodeReference<GraphNode>> list) {
		double sumImp = 0;
		for(NodeReference<GraphNode> ref :list)
			sumImp += dict.getNode(ref).getImportance();
		// A list whose importances sum to zero, including an empty list, adds nothing to any
		// tally, which also avoids dividing by zero.
		if(sumImp == 0)
			return;
		
		for(NodeReference<GraphNode> pivot :list) {
			GraphNode node = dict.getNode(pivot);
			
			// Example: confidence 1, frequency 2 and importances 1 and 3 give sumImp 4, so the
			// second referent carries 2*3/4 = 1.5; with d 0.5 the ancestors met first, second and
			// third then get 1.5, 0.75 and 0.375.
			double weight = mention.getConfidence()*mention.getFrequency()*node.getImportance()/sumImp;
			
			// spread the weight up the tree, decaying by d per level
			int distance = 0;
			NodeReferenceIterator<GraphNode> ancestorItr = tree.ancestorIterator(pivot);
			while(ancestorItr.hasNext()) {
				NodeReference<GraphNode> ancestor = ancestorItr.next();
				
				FocusNodeTally ancestorNodeTally = getTally(ancestor);
				ancestorNodeTally.addWeight(weight*Math.pow(d,distance++));
			}
		}
	}
	
	@Override protected Focus findFocus(final Set<NodeReference<GraphNode>> resolved) {
		NodeReference<GraphNode> ptr = null;
		// Only tallies strictly above this cut are taken, and each new best raises both the cut
		// and maxWeight, so among equal weights the entry met first in the map's iteration order
		// is kept.
		double weight = maxWeight*MAX_WEIGHT;
		
		for(Map.Entry<NodeReference<GraphNode>,FocusNodeTally> entry :tallyMap.entrySet()) {
			NodeReference<GraphNode> candidate = entry.getKey();
			FocusNodeTally tally = entry.getValue();
			
			assert candidate != null;
			assert tally != null;
			
			if(
					tally.getWeight() > weight &&
					!resolved.contains(candidate) &&
					!candidate.equals(tree.root())
				) {
				ptr = candidate;
				weight = tally.getWeight();
				maxWeight = Math.max(weight,maxWeight);
			}
		}
		
		return (ptr==null || ptr.equals(tree.root()))
					? null
					: new FocusImpl(ptr,weight);
	}
	
	/**
	 * Parser, SAX and number-format errors are rethrown as an IOException carrying only the
	 * message, and the stream is closed whether or not parsing succeeds.
	 */
	@Override protected void setConfig(URL _config) throws IOException {
		InputStream istream = null;
		try {
			istream = _config.openStream();
			
			SAXParserFactory spf = SAXParserFactory.newInstance();
			// external entities are not resolved in the configuration
			spf.setFeature("http://xml.org/sax/features/external-general-entities",false);
			spf.setFeature("http://xml.org/sax/features/external-parameter-entities",false);
			SAXParser parser = spf.newSAXParser();
			
			parser.parse(
				istream,
				new DefaultHandler() {
					@Override public void startElement(String uri,String localName,String qName,Attributes attributes) throws SAXException {
						if(qName.equals("dictionary")) {
							lexicon = (LexiconView<GraphNode>)dict.getView(attributes.getValue("lexicon_view"));
							tree   = (SemanticTreeView<GraphNode>)dict.getView(attributes.getValue("semantic_view"));
							
							return;
						} else if(qName.equals("focus_determiner")) {
							String value;
							
							if((value=attributes.getValue("max_weight_mult")) != null)
								MAX_WEIGHT = Double.parseDouble(value);
							
							if((value=attributes.getValue("decay")) != null)
								d = Double.parseDouble(value);
							
							return;
						}
					}
				}
			);
		} catch(ParserConfigurationException e) {
			throw new IOException(e.getMessage());
		} catch(SAXException e) {
			throw new IOException(e.getMessage());
		} catch(NumberFormatException e) {
			throw new IOException(e.getMessage());
		} finally {
			if(istream != null) istream.close();
		}
	}
}
