/*
 * Reads the multiword-unit annotations of a JCas, sends one mention string per distinct span to a
 * semantic processor, and writes its answers back as Disambiguation, Focus and Tally annotations.
 * Configuration is collected in one shared SemanticProcessorContext: initialize, or the public
 * setters, fill in the dictionary, blacklists and focus determiner, and initProcessor then builds
 * the processor from that context. In process, getMentions and processResults walk the same index
 * with the same span skipping, so position n in the processor's disambiguation list belongs to the
 * n-th mention.
 */
package com.ibm.dltj.ls.annotator.semantic;

import com.ibm.dltj.ls.mining.SemanticProcessor;
import com.ibm.dltj.ls.mining.SemanticProcessorContext;
import com.ibm.dltj.ls.mining.SemanticProcessorResult;
import com.ibm.dltj.ls.mining.impl.SemanticProcessorImpl;
import com.ibm.dltj.ls.resource.GraphNode;
import com.ibm.dltj.ls.resource.SemanticDictionary;
import com.ibm.dltj.ls.resource.impl.DLTSemanticDictionaryProvider;
import com.ibm.dltj.ls.typesystem.semantic.Disambiguation;
import com.ibm.dltj.ls.typesystem.semantic.Focus;
import com.ibm.dltj.ls.typesystem.semantic.Tally;

import java.io.IOException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.apache.uima.UimaContext;
import org.apache.uima.analysis_component.JCasAnnotator_ImplBase;
import org.apache.uima.cas.FSIterator;
import org.apache.uima.cas.FeatureStructure;
import org.apache.uima.cas.text.AnnotationFS;
import org.apache.uima.jcas.JCas;
import org.apache.uima.resource.ResourceInitializationException;

/**
 * An annotator that takes a JCas containing MultiWordAnnotations and adds Disambiguations
 * to it.  Takes a list of MultiWordAnnotations and attempts to disambiguate them using the
 * provided SemanticDictionary.
 * The multiword annotations are the multiword units of the lexical annotator (com.ibm.dlt.uimatypes.MWU,
 * the matches of its multiword dictionaries, among them the semantic lexicon), each with a uima.tt.Lemma.
 */
public class SemanticAnnotator extends JCasAnnotator_ImplBase {

    /**
     * Holds the processor built by initProcessor; it stays null until then, and process needs it
     * to be set.
     */
    private SemanticProcessor tagger;

    /**
     * Shared configuration that is filled step by step and then handed whole to
     * SemanticProcessorImpl when the processor is built.
     */
    private SemanticProcessorContext context = new SemanticProcessorContext();

    private static final Logger logger = Logger.getLogger(SemanticAnnotator.class.getName());

    private static final String MULTIWORD_TYPE = "com.ibm.dlt.uimatypes.MWU";

    static String getCopyright() {
        return "\n\n(C) Copyright IBM Corp. 2003, 2008.\n\n"; //$NON-NLS-1$
    }

    @Override
    public void initialize(UimaContext annContext) throws ResourceInitializationException {
        long start = System.currentTimeMillis();
        super.initialize(annContext);
        // Cleared first so the catch block can tell whether a processor exists that must be
        // closed.
        tagger = null;

        try {
            String value;
            // Each parameter is optional and is skipped when unset or empty; a malformed URL
            // throws, and the catch below handles it.
            if ((value = getStringParameter(annContext, "SemanticDictionary")) != null) {
                openSemanticDictionary(new URL(value));
            }

            if ((value = getStringParameter(annContext, "GenericBlacklist")) != null) {
                context.setGenBlacklist(new URL(value));
            }

            if ((value = getStringParameter(annContext, "SpecificBlacklist")) != null) {
                context.setSpecBlacklist(new URL(value));
            }

            String focusConfigValue;
            // The focus determiner is set only when both the class name and its config URL are
            // given; either one alone is ignored.
            if ((value = getStringParameter(annContext, "FocusDeterminer")) != null
                && (focusConfigValue = getStringParameter(annContext, "FocusDeterminerConfig")) != null) {
                setFocusDeterminer(value, new URL(focusConfigValue));
            }

            initProcessor();
        } catch (Exception e) {
            logger.log(Level.SEVERE,
                       new StringBuilder("Failed to initialize resources for Semantic annotator: ")
                                                .append(e.getMessage()).toString());

            // Releases any processor built before the failure; a close error is swallowed so that
            // the original exception is the one rethrown.
            if (tagger != null) {
                try {
                    tagger.close();
                } catch (IOException ioe) {
                }
                tagger = null;
            }

            throw new ResourceInitializationException(e);
        }
        logger.log(Level.FINE,
                   new StringBuilder("Semantic TAE initializer: ")
                                            .append(System.currentTimeMillis() - start).append(" ms").toString());
    }

    /**
     * Treats an empty string like an unset parameter, so both come back as null.
     */
    private static final String getStringParameter(UimaContext annContext, String name) {
        String value = (String) annContext.getConfigParameterValue(name);
        return (value == null || value.length() == 0) ? null : value;
    }

    /**
     * Opens the dictionary through the provider singleton, stores it in the context for the next
     * initProcessor, and returns it to the caller.
     */
    public SemanticDictionary<GraphNode> openSemanticDictionary(URL url) throws IOException {
        SemanticDictionary<GraphNode> dict = DLTSemanticDictionaryProvider.getInstance().open(url);
        setSemanticDictionary(dict);
        return dict;
    }

    /**
     * Change the SemanticDictionary being used by this annotator
     * @param dict the new SemanticDictionary to use.
     */
    public void setSemanticDictionary(SemanticDictionary<GraphNode> dict) {
        context.dictionary = dict;
    }

    public void setFocusDeterminer(String className, URL config) {
        context.focusDeterminerClassName = className;
        context.focusDeterminerConfig = config;
    }

    public void initProcessor() throws IOException {
        tagger = new SemanticProcessorImpl(context);
    }

    /**
     * Mentions are gathered first, then resolved by the processor, then written back against the
     * same annotations in the same order.
     */
    public void process(JCas jcas) {
        long start = System.currentTimeMillis();
        ArrayList<String> words = getMentions(jcas);

        SemanticProcessorResult res = tagger.getFoci(words);

        processResults(jcas, res);
        logger.log(Level.FINE,
                   new StringBuilder("Semantic TAE process: ").append(System.currentTimeMillis() - start).append(" ms")
                                            .toString());
    }

    /**
     * Yields one string per distinct span, in annotation index order; for example, two units on
     * 5–12 and one on 20–25 give two mentions.
     */
    private ArrayList<String> getMentions(JCas jcas) {
        ArrayList<String> result = new ArrayList<String>();
        FSIterator iter = jcas.getAnnotationIndex(jcas.getTypeSystem().getType(MULTIWORD_TYPE)).iterator();
        AnnotationFS last = null;
        while (iter.isValid()) {
            AnnotationFS annot = (AnnotationFS)iter.get();
            // Units of two multiword dictionaries on one span (the semantic lexicon and 004's
            // en/mw.dic) are one mention: only the first is read.
            if (sameSpan(last, annot)) {
                iter.moveToNext();
                continue;
            }
            last = annot;
            // A lemma key counts only when non-empty; otherwise the surface text is sent, so every
            // kept span adds exactly one entry.
            if (getLemma(annot) != null && getLemma(annot).length() > 0){
                result.add(getLemma(annot));
            } else {
                result.add(annot.getCoveredText());
            }
            iter.moveToNext();
        }
        return result;
    }

    /**
     * Compares only with the previously kept annotation, which works because units with equal
     * begin and end sit next to each other in the annotation index.
     */
    private static boolean sameSpan(AnnotationFS last, AnnotationFS annot) {
        return last != null && last.getBegin() == annot.getBegin() && last.getEnd() == annot.getEnd();
    }

    /**
     * The key of the annotation's uima.tt.Lemma; null when it has none.
     */
    private static String getLemma(AnnotationFS annot) {
        FeatureStructure lemma = annot.getFeatureValue(annot.getType().getFeatureByBaseName("lemma"));
        return lemma == null ? null : lemma.getStringValue(lemma.getType().getFeatureByBaseName("key"));
    }

    /**
     * The same span skipping as getMentions keeps pos in step with the mention list, so the
     * disambiguation list must have an entry for every mention.
     */
    private void processResults(JCas jcas, SemanticProcessorResult result) {
        FSIterator iter = jcas.getAnnotationIndex(jcas.getTypeSystem().getType(MULTIWORD_TYPE)).iterator();
        int pos = 0;
        AnnotationFS last = null;
        while (iter.isValid()) {
            AnnotationFS annot = (AnnotationFS)iter.get();
            if (sameSpan(last, annot)) {
                iter.moveToNext();
                continue;
            }
            last = annot;
            // A null entry means that mention got no disambiguation; pos still advances so the
            // later mentions stay aligned.
            if (result.disambiguationList.get(pos) != null) {
                SemanticProcessorResult.ResultNode node = result.disambiguationList.get(pos);
                Disambiguation newAnnot = new Disambiguation(jcas, annot.getBegin(), annot.getEnd());
                newAnnot.setText(getLemma(annot));
                newAnnot.setId(node.id);
                // The id stands in for the label when the processor supplied none.
                newAnnot.setLabel(node.label != null ? node.label : node.id);
                newAnnot.setScore(node.score);
                newAnnot.addToIndexes();
            }
            iter.moveToNext();
            pos++;
        }

        // Foci are document-level results, so each Focus is created without begin or end offsets.
        for (int i = 0; i < result.fociList.size(); i++) {
            SemanticProcessorResult.ResultNode node = result.fociList.get(i);
            Focus annot = new Focus(jcas);
            annot.setId(node.id);
            annot.setLabel(node.label != null ? node.label : node.id);
            annot.setScore((float)node.score);
            annot.addToIndexes();
        }

        // One Tally per map entry, with the key as id and the mapped value as score.
        for (Map.Entry<String, Double> entry : result.tallyMap.entrySet()) {
            Tally annot = new Tally(jcas);
            annot.setId(entry.getKey());
            annot.setScore(entry.getValue());
            annot.addToIndexes();
        }

    }
}
