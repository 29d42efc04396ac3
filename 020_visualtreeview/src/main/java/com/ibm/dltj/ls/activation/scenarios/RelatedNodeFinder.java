package com.ibm.dltj.ls.activation.scenarios;

import com.ibm.dltj.ls.activation.ActFunction;
import com.ibm.dltj.ls.activation.ActProfile;
import com.ibm.dltj.ls.activation.NodeValuePair;
import com.ibm.dltj.ls.activation.impl.ActFunctionFactory;
import com.ibm.dltj.ls.activation.impl.ActProfileImpl;
import com.ibm.dltj.ls.activation.impl.ActSpreadImpl;
import com.ibm.dltj.ls.resource.GraphNode;
import com.ibm.dltj.ls.resource.NodeReference;
import com.ibm.dltj.ls.resource.SemanticDictionary;
import com.ibm.dltj.ls.resource.SemanticDigraphView;
import com.ibm.dltj.ls.resource.impl.DLTSemanticDictionaryProvider;
import com.ibm.dltj.ls.util.SemanticTaggerConfig;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Finds the nodes related to one node by spreading activation from it over the semantic view of
 * the dictionary a tagger config names, with the config's activation_function.
 */
public class RelatedNodeFinder {
    private ActSpreadImpl actSpread;
    private int maxNumber = Integer.MAX_VALUE;
    private double maxMult = 0.0;
    private double maxThreshold = 0.0;

    /**
     * Reads the config: the semantic dictionary (gm_file), its semantic view (semantic_view, else the
     * view guessed as "semantic") and the activation function.
     */
    public void setConfig(URL config) throws IOException {
        SemanticTaggerConfig tagger = new SemanticTaggerConfig();
        final String[] viewName = new String[1];
        try {
            tagger.parse(config);
            try (InputStream in = config.openStream()) {
                SAXParserFactory.newInstance().newSAXParser().parse(in, new DefaultHandler() {
                    public void startElement(String uri, String localName, String qName, Attributes attributes) {
                        if ("dictionary".equals(qName)) viewName[0] = attributes.getValue("semantic_view");
                    }
                });
            }
        } catch (IOException e) {
            throw e;
        } catch (Exception e) {
            throw new IOException(e.getMessage(), e);
        }
        if (tagger.getSemanticDictionary() == null) throw new IOException("No semantic dictionary (gm_file) in " + config);
        SemanticDictionary<GraphNode> dict = DLTSemanticDictionaryProvider.getInstance().open(tagger.getSemanticDictionary());
        SemanticDigraphView<GraphNode> net = viewName[0] != null ? (SemanticDigraphView<GraphNode>) dict.getView(viewName[0]) : null;
        if (net == null) net = (SemanticDigraphView<GraphNode>) dict.guessView("semantic");
        if (net == null) throw new IOException("No semantic view in " + tagger.getSemanticDictionary());
        ActFunction func = ActFunctionFactory.newInstance(config);
        func.setStock(dict);
        actSpread = new ActSpreadImpl(net, func);
    }

    /** At most this many related nodes are returned. */
    public void setMaxNumber(int maxNumber) {
        this.maxNumber = maxNumber;
    }

    /** A related node needs at least this share of the strongest related node's activation. */
    public void setMaxMult(double maxMult) {
        this.maxMult = maxMult;
    }

    /** A related node needs at least this activation. */
    public void setMaxThreshold(double maxThreshold) {
        this.maxThreshold = maxThreshold;
    }

    /**
     * The nodes activated from node alone, strongest first, without node itself.
     */
    public Iterable<RelatedNodes> findRelatedSingle(NodeReference<GraphNode> node) {
        ActProfile init = new ActProfileImpl();
        init.setValue(node, 1.0);
        List<NodeValuePair<GraphNode>> pairs = new ArrayList<NodeValuePair<GraphNode>>();
        for (NodeValuePair<GraphNode> pair : actSpread.run(init)) {
            if (!pair.getNode().equals(node)) pairs.add(pair);
        }
        Collections.sort(pairs);
        List<RelatedNodes> result = new ArrayList<RelatedNodes>();
        double top = pairs.isEmpty() ? 0.0 : pairs.get(0).getValue();
        for (NodeValuePair<GraphNode> pair : pairs) {
            if (result.size() >= maxNumber || pair.getValue() < maxThreshold || pair.getValue() < maxMult * top) break;
            result.add(new RelatedNodes(node, pair.getNode(), pair.getValue()));
        }
        return result;
    }
}
