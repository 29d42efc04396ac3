/*
 * Turns a list of words into focus and disambiguation results using a semantic dictionary. The
 * constructor calls open, which takes the dictionary from the context, finds or builds a string id
 * view on it, creates and initializes the focus determiner, and fills a blacklist from the
 * optional generic and specific sources. getFoci counts the words into mentions and lets the
 * determiner rank them. It then maps the determiner's foci and tally map to node ids and labels
 * through the dictionary. All four fields are set by open and cleared by close, so getFoci works
 * only between those calls.
 */
package com.ibm.dltj.ls.mining.impl;

import com.ibm.dltj.ls.mining.Focus;
import com.ibm.dltj.ls.mining.FocusDeterminer;
import com.ibm.dltj.ls.mining.Mention;
import com.ibm.dltj.ls.mining.SemanticProcessor;
import com.ibm.dltj.ls.mining.SemanticProcessorContext;
import com.ibm.dltj.ls.mining.SemanticProcessorResult;
import com.ibm.dltj.ls.resource.GraphNode;
import com.ibm.dltj.ls.resource.IDStringView;
import com.ibm.dltj.ls.resource.NamedGraphNode;
import com.ibm.dltj.ls.resource.NodeReference;
import com.ibm.dltj.ls.resource.NodeView;
import com.ibm.dltj.ls.resource.Resource;
import com.ibm.dltj.ls.resource.SemanticDictionary;
import com.ibm.dltj.ls.resource.impl.Blacklist;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Implementation of {@link SemanticProcessor}.
 * 
 *
 */
public class SemanticProcessorImpl implements SemanticProcessor {
    //----------------------------------------------------------------------
    static String getCopyright() { return "\n\n(C) Copyright Example Vendor 2003, 2008.\n\n"; }
    //----------------------------------------------------------------------

    private FocusDeterminer determiner;
    private SemanticDictionary<GraphNode> dict;
    private IDStringView<GraphNode> idView;
    private Blacklist blacklist;
    //----------------------------------------------------------------------
    /**
     * Constructor.
     * @param context
     * @throws IOException
     */
    public SemanticProcessorImpl(final SemanticProcessorContext context) throws IOException {
        open(context);
    }
    //----------------------------------------------------------------------
    /* (non-Javadoc)
     * @see com.ibm.dltj.ls.mining.SemanticProcessor#open(com.ibm.dltj.ls.mining.SemanticProcessorContext)
     */
    public void open(final SemanticProcessorContext context) throws IOException {
        dict = context.getDictionary();

        final Map<String,Resource> views = dict.getViewMap();
        // Reset so that a repeated open does not keep the view of an earlier dictionary; when
        // several views are string id views, the first in the view map's iteration order wins.
        idView = null;
        for (final String id : views.keySet()) {
            final NodeView<GraphNode> v = dict.getView(id);
            if (v instanceof IDStringView) {
                idView = (IDStringView<GraphNode>)v;
                break;
            }        
        }
        
        // no id view registered in the dictionary: build one from the stock
        if (idView == null) {
            // Fallback when no registered view is a string id view; getFoci needs idView to turn
            // mention ids into node references.
            idView = dict.buildIDView();
        }
        
        determiner = DLTFocusDeterminerFactory.newInstance().createFocusDeterminer(context.getFocusDeterminerClassName());
        // The determiner is initialized with the same dictionary that getFoci later uses to
        // resolve the determiner's node references.
        determiner.init(dict, context.getFocusDeterminerConfig());
        
        blacklist = new Blacklist();
        
        if (context.getGenBlacklist() != null) {
            InputStream istream = null;
            try {
                // The stream is closed in the finally block even when addGeneric throws; the
                // exception still leaves open, with the blacklist only partly filled.
                istream = context.getGenBlacklist().openStream();
                blacklist.addGeneric(istream);
            }
            finally {
                if (istream != null) {
                    istream.close();
                }
            }
        }
        
        if (context.getSpecBlacklist() != null) {
            InputStream istream = null;
            try {
                istream = context.getSpecBlacklist().openStream();
                blacklist.addBW(istream);
            }
            finally {
                if (istream != null) {
                    istream.close();
                }
            }
        }
    }
    //----------------------------------------------------------------------
    /* (non-Javadoc)
     * @see com.ibm.dltj.ls.mining.SemanticProcessor#close()
     */
    public void close() throws IOException {
        if (dict != null) {
            try {
                // dict is cleared even if its close throws, so a second call to close does not
                // close it again.
                dict.close();
            }
            finally {
                dict = null;
            }
        }
        
        idView = null;
        determiner = null;
        blacklist = null;        
    }
    //----------------------------------------------------------------------
    /*
     * (non-Javadoc)
     * 
     * @see com.ibm.dltj.ls.mining.SemanticProcessor#getFoci(java.util.List)
     */
    public SemanticProcessorResult getFoci(final List<String> list) {
        // bunch of working objects
        final SemanticProcessorResult result = new SemanticProcessorResult();

        // get the proto mentions
        final List<Mention> mentions = getMentions(list);

        // get determiner's foci list
        final List<Focus> pFoci = determiner.getFocusList(mentions);

        // map each tallied node id to its weight
        result.tallyMap = new HashMap<>();
        // The tally map is read right after getFocusList on the same determiner, so it reflects
        // this call's mentions. Its keys become node ids, so two references to nodes with the same
        // id keep only the last weight.
        for (final Map.Entry<NodeReference<GraphNode>, FocusNodeTally> entry : determiner.getTallyMap().entrySet()) {
            final GraphNode node = dict.getNode(entry.getKey());
            result.tallyMap.put(node.getId(), entry.getValue().getWeight());
        }

        // map foci list
        result.fociList = new ArrayList<SemanticProcessorResult.ResultNode>(pFoci.size());
        for (final Focus pivot : pFoci) {        
            // get node
            final GraphNode node = dict.getNode(pivot.getPtr());

            // prepare label
            String name = null;
            // Nodes that are not NamedGraphNode get a null label.
            if (node instanceof NamedGraphNode) {
                name = ((NamedGraphNode) node).getLabel();
            }

            result.fociList.add(new SemanticProcessorResult.ResultNode(node.getId(), name, pivot.getScore()));
        }

        // disambiguation list -- a null entry for each term that cannot be resolved
        final Map<String,SemanticProcessorResult.ResultNode> map = new HashMap<String,SemanticProcessorResult.ResultNode>();
        for (int i = 0; i < mentions.size(); i++) {
            final Mention m = mentions.get(i);
            // Only mentions that carry an id are resolved; each such word maps to a result node
            // with a fixed score of 1.0.
            if (m.getId() != null) {
                // lookup node
                final NodeReference<GraphNode> ptr = idView.get(m.getId());
                final GraphNode node = dict.getNode(ptr);

                String name = null;
                if (node instanceof NamedGraphNode) {
                    name = ((NamedGraphNode) node).getLabel();
                }

                map.put(m.getWord(), new SemanticProcessorResult.ResultNode(m.getId(), name, 1.0));
            }            
        }

        result.disambiguationList = new ArrayList<SemanticProcessorResult.ResultNode>(list.size());

        // One entry per input word, in input order, duplicates included: for ["a", "b", "a"] with
        // only "a" resolved, the list is [nodeA, null, nodeA], with the same object appearing
        // twice.
        for (final String name : list) {
            if (map.containsKey(name)) {
                result.disambiguationList.add(map.get(name));
            }
            else {
                result.disambiguationList.add(null);
            }
        }        
        
        return result;
    }
    //----------------------------------------------------------------------
    private List<Mention> getMentions(final List<String> list) {

        // Counts each distinct word: ["a", "b", "a"] gives a=2 and b=1. Mentions come out in the
        // map's iteration order, not in input order.
        final Map<String, Integer> map = new HashMap<String, Integer>();

        // count the occurrences of each word
        for (final String name : list) {
            if (map.containsKey(name)) {
                map.put(name, map.get(name) + 1);
            }
            else {
                map.put(name, 1);
            }
        }

        final ArrayList<Mention> result = new ArrayList<Mention>(map.size());

        Iterator<Map.Entry<String, Integer>> it = map.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry<String, Integer> entry = it.next();

            String word = entry.getKey();
            double freq = entry.getValue();
            // Blacklisted words are kept but get confidence 0.2 instead of 1.0; for example, a
            // blacklisted "a" seen twice becomes (a, 2, 0.2).
            double confidence = blacklist.contain(word) ? 0.2 : 1.0;

            result.add(new MentionImpl(word, freq, confidence));
        }

        return result;
    }

}
