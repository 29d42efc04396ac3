/*
 * Finds foci by spreading activation. Each mention's weight is split over its referents by
 * importance and then pushed recursively along the outgoing edges of net. Every hop divides the
 * weight among same-type neighbours by importance and scales it by a per-relation multiplier.
 * Weights accumulate in the shared tallies, and findFocus picks the heaviest unresolved node above
 * a threshold. setConfig must run first, since it sets lexicon, net and every multiplier.
 */
package com.ibm.dltj.ls.mining.impl;

import com.ibm.dltj.ls.mining.Focus;
import com.ibm.dltj.ls.mining.Mention;
import com.ibm.dltj.ls.resource.GraphNode;
import com.ibm.dltj.ls.resource.LexiconView;
import com.ibm.dltj.ls.resource.NodeReference;
import com.ibm.dltj.ls.resource.NodeReferenceIterator;
import com.ibm.dltj.ls.resource.SemanticDigraphView;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

class FocusDeterminerNet_Luminous extends FocusDeterminerNet {

  /**
   * Multipliers by relation type: strength for a hop that keeps the previous edge type or is the
   * first hop, changing for one that switches type.
   */
  private final HashMap<String, Double> strength = new HashMap<String, Double>();
  private final HashMap<String, Double> changing = new HashMap<String, Double>();
  /**
   * Fallbacks for unlisted types, set by a relation named *; they stay 0 otherwise.
   */
  private double strengthAll = 0;
  private double changingAll = 0;

  static String getCopyright() {
    return "\n\n(C) Copyright IBM Corp. 2003, 2008.\n\n";
  }

  /**
   * Example: confidence 0.8, frequency 2 and referent importances 1 and 3 give sumImp 4 and
   * weights 0.4 and 1.2.
   */
  protected void applyWeight(Mention m,
                             ArrayList<NodeReference<GraphNode>> referents) {
    double sumImp = 0.0;
    for (NodeReference<GraphNode> e : referents) {
      sumImp += dict.getNode(e).getImportance();
    }
    // When every importance is zero the mention adds nothing, and the division below is avoided.
    if (sumImp == 0.0) {
      return;
    }
    for (NodeReference<GraphNode> e : referents) {
      final GraphNode node = dict.getNode(e);
      double weight =
          m.getConfidence() * m.getFrequency() * node.getImportance() / sumImp;
      final FocusNodeTally nodeTally = getTally(e);
      nodeTally.addWeight(weight);
      applyWeight(e, null, null, weight);
    }
  }

  private void applyWeight(NodeReference<GraphNode> from,
                           NodeReference<GraphNode> prev,
                           String dir,
                           double weight) {
    // First pass totals neighbour importance per edge type, skipping prev so weight is not sent
    // straight back; longer cycles are not excluded, and only the MAX_WEIGHT test below ends the
    // recursion.
    final Map<String, Double> sumImp = new HashMap<String, Double>();
    final NodeReferenceIterator<GraphNode> itr = net.outIterator(from);
    while (itr.hasNext()) {
      final NodeReference<GraphNode> e = itr.next();
      if (e.equals(prev)) {
        continue;
      }
      final GraphNode node = dict.getNode(e);
      final String type = itr.type();
      if (sumImp.containsKey(type)) {
        sumImp.put(type,
                   sumImp.get(type).doubleValue() + node.getImportance());
      } else {
        sumImp.put(type, node.getImportance());
      }
    }

    final NodeReferenceIterator<GraphNode> itr1 = net.outIterator(from);
    while (itr1.hasNext()) {
      final NodeReference<GraphNode> e = itr1.next();
      if (e.equals(prev)) {
        continue;
      }
      final String type = itr1.type();
      final double sum = sumImp.get(type).doubleValue();
      if (sum == 0.0) {
        continue;
      }

      final GraphNode node = dict.getNode(e);

      double mult;
      // dir is null on the first hop from a referent, so that hop always uses strength.
      if (dir != null && !(dir.equals(type))) {
        if (changing.containsKey(type)) {
          mult = changing.get(type).doubleValue();
        } else {
          mult = changingAll;
        }
      } else {
        if (strength.containsKey(type)) {
          mult = strength.get(type).doubleValue();
        } else {
          mult = strengthAll;
        }
      }

      // Example: weight 1.2, multiplier 0.5, importance 2 and same-type sum 4 give 0.3.
      double newweight = weight * mult * node.getImportance() / sum;

      final FocusNodeTally nodeTally = getTally(e);
      nodeTally.addWeight(newweight);
      // Here MAX_WEIGHT is an absolute cutoff; in findFocus it is a fraction of the best weight.
      if (newweight > MAX_WEIGHT) {
        applyWeight(e, from, itr1.type(), newweight);
      }

    }
  }

  protected Focus findFocus(Set<NodeReference<GraphNode>> resolved) {
    NodeReference<GraphNode> from = null;
    // getFocusList resets maxWeight to 0, so the first focus can be any positive-weight unresolved
    // node. Afterwards a node must beat MAX_WEIGHT times the best focus weight seen; for example,
    // with MAX_WEIGHT 0.1 after a focus of 5, a node needs more than 0.5.
    double wei = maxWeight * MAX_WEIGHT;
    final Set<Map.Entry<NodeReference<GraphNode>, FocusNodeTally>> set = tallyMap.entrySet();
    for (Map.Entry<NodeReference<GraphNode>, FocusNodeTally> e : set) {
      final NodeReference<GraphNode> ptr = e.getKey();
      final FocusNodeTally tally = e.getValue();
      assert ptr != null;
      assert tally != null;
      if (tally.getWeight() > wei && !resolved.contains(ptr)) {
        from = ptr;
        wei = tally.getWeight();
        maxWeight = Math.max(wei, maxWeight);
      }
    }
    // A null result makes getFocusList finish with disambiguaten.
    return from ==
        null ? null : (Focus) new FocusImpl(from, wei);
  }

  /**
   * Relies on dict, which init stores just before calling this.
   */
  protected void setConfig(URL config) throws IOException {
    InputStream istream = null;
    try {
      istream = config.openStream();
      SAXParserFactory factory = SAXParserFactory.newInstance();
      // do not resolve external entities or DTDs from the configuration
      factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
      factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
      factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
      SAXParser parser = factory.newSAXParser();
      parser.parse(istream, new DefaultHandler() {
            public void startElement(String uri,
                                     String localName,
                                     String qName,
                                     Attributes attributes) throws SAXException {
              // Elements other than these three are ignored, and a repeated element overwrites
              // earlier values.
              if (qName.equals("dictionary")) {
                lexicon = (LexiconView<GraphNode>) dict.getView(attributes.getValue("lexicon_view"));
                net = (SemanticDigraphView<GraphNode>) dict.getView(attributes.getValue("semantic_view"));
              } else if (qName.equals("focus_determiner")) {
                MAX_WEIGHT = Double.parseDouble(attributes.getValue("max_weight_mult"));
                MAX_DIST = Integer.parseInt(attributes.getValue("max_distance"));
                // Any value other than the exact string false, including a missing attribute,
                // keeps it true.
                STOP_ALL_DISAMBIGUATED = !"false".equals(attributes.getValue(
                  "stop_all_disambiguated"));
              } else if (qName.equals("relation")) {
                String n = attributes.getValue("name");
                if (n.equals("*")) {
                  strengthAll = Double.parseDouble(attributes.getValue("strength"));
                  changingAll = Double.parseDouble(attributes.getValue("changing"));
                } else {
                  // A later relation with the same name replaces the earlier values.
                  strength.put(n, Double.valueOf(attributes.
                      getValue("strength")));
                  changing.put(n, Double.valueOf(attributes.getValue("changing")));
                }
              }
            }
          });
    } catch (ParserConfigurationException pce) {
      // Parser and number-format failures surface as IOException with only the message kept; the
      // stream is closed in finally either way.
      throw new IOException(pce.getMessage());
    } catch (SAXException se) {
      throw new IOException(se.getMessage());
    } catch (NumberFormatException nfe) {
      throw new IOException(nfe.getMessage());
    } finally {
      if (istream != null) {
        istream.close();
      }
    }
  }
}
