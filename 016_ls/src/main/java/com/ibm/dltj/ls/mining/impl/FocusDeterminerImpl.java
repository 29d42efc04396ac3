package com.ibm.dltj.ls.mining.impl;

import com.ibm.dltj.ls.mining.Focus;
import com.ibm.dltj.ls.mining.FocusDeterminer;
import com.ibm.dltj.ls.mining.Mention;
import com.ibm.dltj.ls.resource.GraphNode;
import com.ibm.dltj.ls.resource.LexiconView;
import com.ibm.dltj.ls.resource.NamedGraphNode;
import com.ibm.dltj.ls.resource.NodeReference;
import com.ibm.dltj.ls.resource.NodeReferenceIterator;
import com.ibm.dltj.ls.resource.SemanticDictionary;
import com.ibm.dltj.ls.util.SingleLineFormatter;

import java.io.IOException;
import java.net.URL;
import java.text.StringCharacterIterator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.logging.ConsoleHandler;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * See Also:
 * <ul>
 * <li>{@link FocusDeterminer}</li>
 * </ul>
 *
 *
 */
abstract class FocusDeterminerImpl implements FocusDeterminer {

  protected SemanticDictionary<GraphNode> dict;
  protected LexiconView<GraphNode> lexicon;
  protected final Map<NodeReference<GraphNode>, FocusNodeTally> tallyMap = new HashMap<NodeReference<GraphNode>, FocusNodeTally>();

  protected List<Mention>mentions;
  protected ArrayList<ArrayList<NodeReference<GraphNode>>> referents;
  protected boolean STOP_ALL_DISAMBIGUATED = true;
  protected double maxWeight;

  protected final Logger logger =
      Logger.getLogger(FocusDeterminerImpl.class.getName());

  static String getCopyright() {
    return "\n\n(C) Copyright IBM Corp. 2003, 2008.\n\n";
  }

  public void init(SemanticDictionary<GraphNode> dictionary, URL config)
      throws IOException {
    /* setup logging */
    Handler h = new ConsoleHandler();
    h.setFormatter(new SingleLineFormatter());
    h.setLevel(Level.ALL);
    // Keeps records from also reaching the parent handlers and being printed twice.
    logger.setUseParentHandlers(false);
    for (Handler old : logger.getHandlers()) {
      if (old instanceof ConsoleHandler) {
        logger.removeHandler(old);
      }
    }
    logger.addHandler(h);
    logger.setLevel(Level.INFO);

    // Checked before setConfig, because configuration resolves views from dict.
    if (dictionary == null) {
      throw new IOException(Messages.getString("error.init"));
    }
    dict = dictionary;
    // Subclasses must set lexicon here, since getFocusList reads it unconditionally.
    setConfig(config);
  }

  /**
   * initialize any values that may be needed
   *
   * @param config
   *            XML configuration file to be used
   * @throws IOException
   */
  protected abstract void setConfig(URL config) throws IOException;

  public Map<NodeReference<GraphNode>, FocusNodeTally> getTallyMap() {
    // A read-only live view: it changes as later rounds clear and refill tallyMap.
    return Collections.unmodifiableMap(tallyMap);
  }

  /**
   * Get-or-create, so weights for one node accumulate across all mentions in a round.
   */
  protected FocusNodeTally getTally(NodeReference<GraphNode> ptr) {
    FocusNodeTally tally = tallyMap.get(ptr);
    if (tally == null) {
      tally = new FocusNodeTally();
      tallyMap.put(ptr, tally);
    }
    return tally;
  }

  /**
   * Produces "id" or "id/label" for display.
   */
  protected String getNodeName(NodeReference<GraphNode> ptr) {
    final GraphNode node = dict.getNode(ptr);
    StringBuffer sb = new StringBuffer(node.getId());
    if (node instanceof NamedGraphNode) {
      NamedGraphNode namedNode = (NamedGraphNode) node;
      if (namedNode.getLabel() != null) {
        sb.append('/').append(namedNode.getLabel());
      }
    }
    return sb.toString();
  }

  /**
   * overall algorithm:
   * <ol>
   * <li>disambiguate0()</li>
   * <li>apply the weight of each mention to each of its referents</li>
   * <li>findFocus()</li>
   * <li>if no focus, then disambiguaten() and we are done</li>
   * <li>disambiguate1()</li>
   * <li>goto 2</li>
   * </ol>
   */
  public List<Focus> getFocusList(List<Mention> mentionList) {
    // Enforced only when assertions are enabled; init must be called first in any case.
    assert dict != null;
    // Reset per call; findFocus raises it and uses it as the floor for later foci.
    maxWeight = 0;

    mentions = mentionList;
    // Returns an immutable empty list here, but a mutable ArrayList on every other path.
    if (mentions.size() == 0) {
      return Collections.emptyList();
    }

    //determine all the referents
    referents = new ArrayList<ArrayList<NodeReference<GraphNode>>>(mentions.size());
    // referents.get(i) always belongs to mentions.get(i); getFirstFocus and every disambiguate
    // step rely on this index alignment.
    for (Mention mention : mentions) {
      final String word = mention.getWord();
      final ArrayList<NodeReference<GraphNode>> list = new ArrayList<NodeReference<GraphNode>>();

      final NodeReferenceIterator<GraphNode> itr =
          lexicon.iterator(new StringCharacterIterator(word), word.length());
      while (itr.hasNext()) {
        list.add(itr.next());
      }
      referents.add(list);
    }

    disambiguate0();

    ArrayList<Focus> foci = new ArrayList<Focus>();
    // Nodes already returned are excluded from later rounds, so no focus is repeated.
    Set<NodeReference<GraphNode>> resolved = new HashSet<NodeReference<GraphNode>>();

    // Each round recomputes all tallies from scratch, using referent lists that earlier rounds may
    // have narrowed.
    do {
      final Focus focus = getFirstFocus(resolved);
      if (focus == null) {
        disambiguaten();
        return foci;
      }
      foci.add(focus);
      final NodeReference<GraphNode> ptr = focus.getPtr();
      resolved.add(ptr);
      disambiguate1(ptr);
    } while (!STOP_ALL_DISAMBIGUATED || hasAmbiguity());

    return foci;
  }

  /**
   * True if at least one mention still has a null id.
   */
  private boolean hasAmbiguity() {
    Iterator iterator = mentions.iterator();
    Mention mention;
    do {
      if (!iterator.hasNext()) {
        return false;
      }
      mention = (Mention) iterator.next();
    } while (mention.getId() != null);
    return true;
  }

  private Focus getFirstFocus(Set<NodeReference<GraphNode>> resolved) {
    // Cleared because applyWeight only adds to existing tallies.
    tallyMap.clear();

    for (int i = 0; i < mentions.size(); i++) {
      final Mention mention = mentions.get(i);
      final ArrayList<NodeReference<GraphNode>> list = referents.get(i);
      applyWeight(mention, list);
    }
    return findFocus(resolved);
  }

  /**
   * Applies a mention's weight to the referents
   * @param mention
   * @param referent
   */
  protected abstract void applyWeight(Mention mention,
                                      ArrayList<NodeReference<GraphNode>> referent);

  /**
   * Returns null when no candidate qualifies; that ends the focus loop.
   */
  protected abstract Focus findFocus(Set<NodeReference<GraphNode>> resolved);

  /**
   * Disambiguates at iteration 0, i.e. when the lexicon returns
   * multiple referents for a mention
   */
  protected abstract void disambiguate0();

  /**
   * Disambiguates at every iteration > 0 (the first is zero-based)
   * <p>
   * The idea here is to preserve referents for a <b>single</b> mention without
   * a confidence value of one.
   * <p>
   * Consider these some example:  if a mention has only one referent, then
   * there is no point in disambiguating.  If a referent <i>f</i> were found for
   * a mention which resolves to one of its referents <i>r</i>, then the former
   * is irrelevant to the latter, regardless of its list of referents.
   *
   * @param ptr
   */
  protected abstract void disambiguate1(NodeReference<GraphNode> ptr);

  protected abstract void disambiguaten();


}
