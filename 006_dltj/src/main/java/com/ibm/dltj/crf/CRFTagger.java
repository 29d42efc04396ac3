package com.ibm.dltj.crf;

import com.ibm.dltj.Messages;
import com.ibm.dltj.common.annotations.NonNull;
import com.ibm.dltj.common.annotations.Nullable;
import com.ibm.dltj.crf.feature.FeatureTable;
import com.ibm.dltj.crf.feature.template.FeatureTemplateGraph;
import com.ibm.dltj.gloss.CRFLabelSet;
import com.ibm.dltj.gloss.CRFTransitionFeatureGloss;
import com.ibm.dltj.netgeneric.NetGenericReadOnly;

import java.util.Collection;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Sequence labeler based on CRF. This class assigns a label to each row of
 * a feature table, using Viterbi algorithm.
 * Each label is attached to each token after the method {@code #process} is called.
 *
 */
public class CRFTagger {

    @NonNull private final CRFDictionary _dic;

    @NonNull private final CRFLabelSet _labelSet;

    /** Value storage for CRF feature-to-index mapping. */
    @NonNull private final NetGenericReadOnly _valueStore;

    @NonNull private final Viterbi _viterbi;

    @NonNull private final FeatureTemplateGraph[] _graph;

    @NonNull private final int[] _stack;

    private static final Logger _logger = Logger.getLogger(CRFTagger.class.getName());


    /**
     *
     * @param dic not {@code null}
     */
    public CRFTagger(@NonNull final CRFDictionary dic) {
        if (dic == null) {
            throw new IllegalArgumentException();
        }

        _dic = dic;
        // This freezes the shared dictionary, including its mapping and label set, for every other
        // user too.
        _dic.setEditable(false);
        _labelSet = _dic.getLabelSet();

        // Cached once, so later changes to the dictionary's mapping are not seen by this tagger.
        _valueStore = _dic.getFeatureMapping().getValueStore().getReader();

        _viterbi = new Viterbi(_labelSet, _dic.getFeatureMapping());
        // Requires a gloss under the word "B" whose first entry is a CRFTransitionFeatureGloss;
        // otherwise the cast fails.
        _viterbi.addTransitionFeature((CRFTransitionFeatureGloss) _dic.getDictionary().get("B").first());

        _graph = _dic.getStateFeatureTemplateGraph();
        // Slot 0 holds the root state, and each matched node writes its child state at _stackPos +
        // 1. At least 32 slots are allocated.
        _stack = new int[Math.max(_graph.length, 32)];
    } //CRFTagger


    /**
     *
     * @param tableList can be {@code null}
     */
    public void process(@Nullable final Collection<FeatureTable> tableList) {
        if ((tableList == null) || tableList.isEmpty()) {
            return;
        }

        if (_logger.isLoggable(Level.FINE)) {
            _logger.log(Level.FINE, Messages.format("info.table.num", Integer.toString(tableList.size())));
        }

        long startTime = System.currentTimeMillis();

        for (final FeatureTable table : tableList) {
            process(table);
        }

        long endTime = System.currentTimeMillis();

        if (_logger.isLoggable(Level.FINE)) {
            _logger.log(Level.FINE, Messages.format("info.elapsed.time", Long.toString(endTime - startTime)));
        }
    }


    /**
     * Given one sentence, assign an appropriate label to each token in the sentence using CRF.
     *
     * @param table    can be {@code null}
     */
    public void process(@Nullable final FeatureTable table) {
        if ((table == null) || table.isEmpty()) {
            return;
        }

        // The Viterbi lattice and _stack are fields reused across calls, so one tagger must
        // process only one table at a time.
        if (!_viterbi.isEmpty()) {
            _viterbi.clear();
        }

        final int tableSize = table.getRowSize();
        _viterbi.ensureCapacity(tableSize);
        final NetGenericReadOnly valueStore = _valueStore;
        // Every template walk for every row starts from the value store's root state.
        _stack[0] = valueStore.first_base();

        for (int t = 0; t < tableSize; ++t) {
            int graphIndex = 0;

            while (graphIndex < _graph.length) {
                final FeatureTemplateGraph node = _graph[graphIndex];
                // The state reached by this node's parent in the current row.
                final int state = _stack[node._stackPos];

                final int featureIndex = node._entry.getFeature(table, t);
                final int dest = valueStore.takeTransition(state, featureIndex, 0);

                // Without a transition, no template in this node's subtree can match, so the walk
                // jumps to _indexOnFail.
                if (dest == 0) {
                    graphIndex = node._indexOnFail;
                }
                else {
                    _stack[node._stackPos + 1] = dest;
                    // Only a node that completes a template contributes a state feature,
                    // identified by the reached state.
                    if (node._nextFinal) {
                        _viterbi.addStateFeature(dest);
                    }
                    ++graphIndex;
                }
            }

            // Advances the lattice once per row, after all state features of row t are added.
            _viterbi.forward();
        }

        final int[] path = _viterbi.decode();

        /* get back to the original space */
        for (int t = 0; t < tableSize; ++t) {
            final int y = path[t];
            // Maps the internal label index back to the label string that callers see.
            final String label = _labelSet.getUserLabel(y);
            table.setLabel(t, label);
        }
    } //process

} //public class CRFTagger
