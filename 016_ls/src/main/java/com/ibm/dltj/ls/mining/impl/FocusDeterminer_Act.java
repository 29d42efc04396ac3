/*
 * Finds a ranked list of foci for a set of mentions by spreading activation over a semantic
 * digraph and resolving mentions against the peaks. init must run first: it reads the
 * configuration to pick the lexicon and graph views and the threshold, then builds the activation
 * function and the spreader over that graph. getFocusList looks up each mention's referents,
 * narrows lists that collide, then repeats: seed activation from the current referents, take the
 * first peak not yet chosen as the next focus, and pin mentions whose best referent lies near it.
 * The last activation profile is kept for getTallyMap.
 */
package com.ibm.dltj.ls.mining.impl;

import com.ibm.dltj.ls.CopyrightAnnotation;
import com.ibm.dltj.ls.activation.ActFunction;
import com.ibm.dltj.ls.activation.ActProfile;
import com.ibm.dltj.ls.activation.ActSpread;
import com.ibm.dltj.ls.activation.NodeValuePair;
import com.ibm.dltj.ls.activation.impl.ActFunctionFactory;
import com.ibm.dltj.ls.activation.impl.ActProfileImpl;
import com.ibm.dltj.ls.activation.impl.ActSpreadImpl;
import com.ibm.dltj.ls.mining.Focus;
import com.ibm.dltj.ls.mining.FocusDeterminer;
import com.ibm.dltj.ls.mining.Mention;
import com.ibm.dltj.ls.resource.GraphNode;
import com.ibm.dltj.ls.resource.LexiconView;
import com.ibm.dltj.ls.resource.NodeReference;
import com.ibm.dltj.ls.resource.NodeReferenceIterator;
import com.ibm.dltj.ls.resource.SemanticDictionary;
import com.ibm.dltj.ls.resource.SemanticDigraphView;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.text.StringCharacterIterator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

@CopyrightAnnotation(
	"\n\nLicensed Materials - Property of Acme Labs\nASW16ZZ\n(C) Copyright Acme Labs 2006, 2008. All Rights Reserved.\nUS Government Users Restricted Rights - Use, duplication or\ndisclosure restricted by GSA ADP Schedule Contract with Acme Labs.\n\n"
)
public class FocusDeterminer_Act implements FocusDeterminer {
	private SemanticDictionary<GraphNode>	dict;
	protected LexiconView<GraphNode> lexicon;
	protected SemanticDigraphView<GraphNode> net;
	private ActSpread actSpread;
	private ActFunction func;
	
	/**
	 * Static, so a threshold read by any instance's configuration applies to every instance; a
	 * local referent is accepted only when fmAll.max2 stays below this fraction of the local
	 * maximum.
	 */
	private static double DISAMBIGUATE_THRESHOLD = 0.9;
	
	/**
	 * Profile left by the latest getFocusList call, replaced as a whole rather than changed, and
	 * read by getTallyMap.
	 */
	private ActProfile savedProfile = new ActProfileImpl();
	
	/**
	 * setConfig has to run before the ActSpreadImpl is built, because it sets the net field that
	 * the spreader is given.
	 */
	public void init(SemanticDictionary<GraphNode> _dict,URL config) throws IOException {
		dict = _dict;
		setConfig(config);
		
		func = ActFunctionFactory.newInstance(config);
		func.setStock(dict);
		
		actSpread = new ActSpreadImpl(net,func);
	}
	
	/**
	 * Looks up the referents of each mention in the lexicon, spreads activation from them
	 * (each referent list shares a weight of one by importance) and repeatedly takes the first
	 * maximum not yet chosen as the next focus, disambiguating the mentions around it.
	 */
	public List<Focus> getFocusList(final List<Mention> mentions) {
		// With no mentions, the saved profile is replaced by a fresh one and an immutable empty
		// list is returned without any lookup.
		if(mentions.size()==0) {
			synchronized(savedProfile) {
				savedProfile = new ActProfileImpl();
			}
			return Collections.emptyList();
		}
		
		// gather referents
		ArrayList<ArrayList<NodeReference<GraphNode>>> referents = new ArrayList<ArrayList<NodeReference<GraphNode>>>(mentions.size());
		for(final Mention mention :mentions) {
			String word = mention.getWord();
			ArrayList<NodeReference<GraphNode>> list = new ArrayList<NodeReference<GraphNode>>();
			
			// Every node the lexicon yields for the whole word becomes a referent; a word with no
			// entries still adds an empty list, so list i keeps matching mention i.
			NodeReferenceIterator<GraphNode> itr = lexicon.iterator(new StringCharacterIterator(word),word.length());
			while(itr.hasNext())
				list.add(itr.next());
			
			referents.add(list);
		}
		disambiguate0(referents);
		
		ActProfile resultProfile = null;
		ArrayList<Focus> result = new ArrayList<Focus>();
		Set<NodeReference<GraphNode>> resultSet = new HashSet<NodeReference<GraphNode>>();
		boolean ok;
		// Each pass reseeds from the referent lists as disambiguate1 has narrowed them, so a
		// pinned mention then puts its whole weight on one node; the loop ends once every maximum
		// of a profile is already a focus.
		do {
			ActProfile initProfile = new ActProfileImpl();
			
			for(ArrayList<NodeReference<GraphNode>> ref :referents) {
				double sum = 0;
				for(NodeReference<GraphNode> elem :ref) sum += dict.getNode(elem).getImportance();
				
				if(sum <= 0.0) continue;	// skip referent lists that have no importance
				
				// Each list shares a total weight of one by importance: referents with importances
				// 1 and 3 are seeded with 0.25 and 0.75.
				for(NodeReference<GraphNode> elem :ref) initProfile.addValue(elem, dict.getNode(elem).getImportance()/sum);
			}
			
			resultProfile = actSpread.run(initProfile);
			
			// Maxima are used in the order getMaxima returns them, and only the first one not yet
			// in resultSet becomes a focus in each pass.
			ArrayList<NodeValuePair<GraphNode>> maxima = resultProfile.getMaxima(net);
			ok = false;
			for(int i=0; i < maxima.size(); i++) {
				if(resultSet.contains(maxima.get(i).getNode())) continue;
				
				result.add( new FocusImpl(maxima.get(i).getNode(),maxima.get(i).getValue()) );
				resultSet.add(maxima.get(i).getNode());
				disambiguate1(mentions, referents, resultProfile, maxima.get(i).getNode());
				ok = true;
				
				break;
			}
		} while(ok);
		synchronized(savedProfile) {
			savedProfile = resultProfile;
		}
		
		return result;
	}
	
	/**
	 * Two referent lists that share nodes are both replaced by their intersection, unless a third
	 * list overlaps one of the pair with nodes that share nothing with its overlap of the other.
	 */
	private void disambiguate0(final ArrayList<ArrayList<NodeReference<GraphNode>>> referents) {
		// build the pairwise intersection table
		ArrayList<ArrayList<NodeReference<GraphNode>>> ints = new ArrayList<ArrayList<NodeReference<GraphNode>>>(referents.size()*referents.size());
		// Every cell starts as this same empty list, so a pair without overlap reads as empty.
		ArrayList<NodeReference<GraphNode>> empty = new ArrayList<NodeReference<GraphNode>>();
		for (int i=0;i<referents.size()*referents.size();i++)
            ints.add(empty);
		for(int i=0; i < referents.size()-1; i++)
			for(int j=i+1; j < referents.size(); j++) {
				ArrayList<NodeReference<GraphNode>> lhs = referents.get(i);
				ArrayList<NodeReference<GraphNode>> rhs = referents.get(j);
				
				if(!Collections.disjoint(lhs,rhs)) {
					ArrayList<NodeReference<GraphNode>> intersect = (ArrayList<NodeReference<GraphNode>>) lhs.clone();
					intersect.retainAll(rhs);
					
					// Cells (i,j) and (j,i) hold the same list object, so narrowing one narrows
					// the other.
					ints.set(i*referents.size()+j,intersect);
					ints.set(j*referents.size()+i,intersect);
				}
			}
        // walk pairwise  i  and  j
        for(int i=0; i < referents.size()-1; i++)
            for(int j=i+1; j < referents.size(); j++) {
                // the table cell holds the intersection of i and j
                if (!ints.get(i*referents.size()+j).isEmpty()) {
                    // i and j collide; check every third mention k against both
                    boolean ok=true;
                    
                    for (int k=0;k<referents.size();k++) {
                        if(k != i && k != j) {
                            List<NodeReference<GraphNode>> lhs = ints.get(k*referents.size()+i);
                            List<NodeReference<GraphNode>> rhs = ints.get(k*referents.size()+j);
                            
                            // Example: A {x,y}, B {x,z}, C {y} give an A-B cell {x}, a C-A cell
                            // {y} and an empty C-B cell, so {y} kept against empty becomes empty
                            // and A and B keep their lists; with C {w} both cells are empty and A
                            // and B both become {x}. retainAll changes the stored cell itself, so
                            // later pairs see the narrowed set.
                            if (!lhs.isEmpty() || !rhs.isEmpty()) {
                                lhs.retainAll(rhs);
                                if (lhs.isEmpty()) {
                                    ok=false; break;
                                }
                            }
                        }
                    }
                    // no third mention contradicts the collision: both lists become the intersection
                    if (ok) {
                        // Both mentions now hold the same list object, so a later clear and add on
                        // one list changes the other as well.
                        referents.set(i,ints.get(i*referents.size()+j));
                        referents.set(j,ints.get(i*referents.size()+j));
                    }
                }
            }
	}
	
	/**
	 * A mention is pinned to its best referent near the focus only if that value is at least
	 * fmAll.max and fmAll.max2 is below DISAMBIGUATE_THRESHOLD times it; with threshold 0.9 and a
	 * local best of 1.0, a max2 of 0.8 passes and 0.95 does not. fmLocal.max > 0 rules out
	 * mentions with no positively valued referent in the locality.
	 */
	private void disambiguate1(List<Mention> mentions, ArrayList<ArrayList<NodeReference<GraphNode>>> referents,
                                ActProfile resultProfile, NodeReference<GraphNode> focus) {
		// nodes near the focus in the activation profile
		ArrayList<NodeReference<GraphNode>> locality = resultProfile.getLocal(net,focus);
		
		for(int i=0; i < mentions.size(); i++) {
			final Mention mention = mentions.get(i);
			
			// if a concept has already been found - do nothing
			if(mention.getId() != null) continue;
			
			final ArrayList<NodeReference<GraphNode>> refs = referents.get(i);
			
			// find the maximum entry for both all referents, and the referents for this mention that are local to the focus
			FindMaximum fmLocal = new FindMaximum();
			FindMaximum fmAll   = new FindMaximum();
			for(NodeReference<GraphNode> node :refs) {
				fmAll.add(resultProfile.getValue(node), node.clone());
				if(locality.contains(node)) // does node exist in the locality?
					fmLocal.add(resultProfile.getValue(node), node.clone());
			}
			
			// threshold the result:  valid if (fmAll.max <= fmLocal.max) && (fmAll.max2 < fmLocal.max * DISAMBIGUATE_THRESHOLD)
			// if valid:  refs.clear();  refs.add(fmLocal.ptr)
			if(fmLocal.max > 0 &&
                    fmAll.max <= fmLocal.max
                    && fmAll.max2 < fmLocal.max*DISAMBIGUATE_THRESHOLD) {
				// The list shrinks to the chosen node, which also changes how this mention seeds
				// later passes in getFocusList.
				refs.clear();
				refs.add(fmLocal.ptr);
				// The id comes from the graph view's stock; once it is set, later passes and later
				// calls of this method skip the mention.
				mention.setId(net.getStock().getNode(fmLocal.ptr).getId());
            }
		}
	}
	
	/**
	 * Builds a new map on each call, with one tally per profile entry that holds that node's
	 * activation value from the last getFocusList call.
	 */
	public Map<NodeReference<GraphNode>,FocusNodeTally> getTallyMap() {
		synchronized(savedProfile) {
			Map<NodeReference<GraphNode>,FocusNodeTally> result = new HashMap<NodeReference<GraphNode>,FocusNodeTally>();
			
			for(NodeValuePair<GraphNode> pair :savedProfile) {
				FocusNodeTally tally = new FocusNodeTally();
				tally.addWeight(pair.getValue());
				
				result.put(pair.getNode(),tally);
			}
			
			return result;
		}
	}
	
	private void setConfig(URL config) throws IOException {
		InputStream istream = null;
		try {
			istream = config.openStream();
			
			SAXParserFactory spf = SAXParserFactory.newInstance();
			// external entities are not resolved in the configuration
			spf.setFeature("http://xml.org/sax/features/external-general-entities",false);
			spf.setFeature("http://xml.org/sax/features/external-parameter-entities",false);
			SAXParser parser = spf.newSAXParser();
			
			parser.parse(
				istream,
				new DefaultHandler() {
					@Override
					public void startElement(String uri,String localName,String qName,Attributes attributes) throws SAXException {
						if(qName.equals("dictionary")) {
							// A view not found under the configured name falls back to
							// dict.guessView with a generic kind; both views must be set before
							// init builds the spreader.
							lexicon = (LexiconView<GraphNode>)dict.getView(attributes.getValue("lexicon_view"));
							if(lexicon == null) lexicon = (LexiconView<GraphNode>)dict.guessView("lexicon");
							
							net   = (SemanticDigraphView<GraphNode>)dict.getView(attributes.getValue("semantic_view"));
							if(net == null) net   = (SemanticDigraphView<GraphNode>)dict.guessView("semantic");
							
							return;
						} else if(qName.equals("focus_determiner")) {
							if(attributes.getValue("disambiguate_threshold") != null)
								DISAMBIGUATE_THRESHOLD = Double.parseDouble(attributes.getValue("disambiguate_threshold"));
							
							return;
						}
					}
				}
			);
		} catch(ParserConfigurationException e) {
			// Parser, SAX and number-format errors are rethrown as an IOException carrying only
			// the message, and the stream is closed in every case.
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
