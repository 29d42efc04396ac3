package com.ibm.dltj.crf;

import com.ibm.dltj.DLTException;
import com.ibm.dltj.Messages;
import com.ibm.dltj.crf.feature.FeatureTable;
import com.ibm.dltj.crf.feature.template.FeatureTemplateGraph;
import com.ibm.dltj.gloss.CRFLabelSet;
import com.ibm.dltj.gloss.CRFTransitionFeatureGloss;
import com.ibm.dltj.netgeneric.NetGenericReadOnly;

import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

/** A tagger based on Conditional Random Fields.
 * <tt>process()</tt> is the main entry of the implementation; it labels each row of a
 * feature table with the Viterbi algorithm.
 */

public class CRFTagger {

  private static final Logger _logger = Logger.getLogger(CRFTagger.class.getName());

  private final CRFDictionary _dic;
  private final CRFLabelSet   _labelSet;

  private final NetGenericReadOnly _valueStore;
  private final Viterbi _viterbi;

  private final FeatureTemplateGraph[] _graph;
  /**
   * Shared across process calls, as is _viterbi, so one instance must not process two tables at
   * once.
   */
  private final int[] _stack;

  static String getCopyright() {
    return "\n\n(C) Copyright IBM Corp. 2003, 2012.\n\n";
  }

  /** Construct a CRF object */
  public CRFTagger(final CRFDictionary dic) throws DLTException {
    if (dic==null) {
      throw new IllegalArgumentException();
    }

    this._dic = dic;
    // Switches the shared dictionary to read-only, which holds for every other user of it too.
    this._dic.setEditable(false);

    this._labelSet = this._dic.getLabelSet();
    assert this._labelSet!=null;

    this._valueStore = this._dic.getFeatureMapping()._valueStore.getReader();
    assert this._valueStore!=null;

    this._viterbi = new Viterbi(this._labelSet, this._dic.getFeatureMapping());
    // The transition weights come from the first gloss stored under "B".
    this._viterbi.addTransitionFeature((CRFTransitionFeatureGloss)_dic.getDictionary().get("B").first());

    this._graph = dic.getStateFeatureTemplateGraph();
    assert this._graph!=null;

    // Holds one net state per stack position, never fewer than 32 slots.
    this._stack = new int[Math.max(this._graph.length, 32)];
  }

  /** Assigns a label to each of the sequentially ordered characters of each input table object. The
   * optimal label sequence is computed by the Viterbi algorithm.
   */
  public void process(final List<FeatureTable> list) {
    if (list==null || list.isEmpty()) {
      return;
    }

    if (_logger.isLoggable(Level.FINE)) {
      // Logs the number of tables to process
      _logger.log(Level.FINE, Messages.format("info.table.num", Integer.toString(list.size())));
    }

    long begin=System.currentTimeMillis(), end;
    for (FeatureTable table : list) {
      process(table);
    }
    end = System.currentTimeMillis();

    if (_logger.isLoggable(Level.FINE)) {
      // Logs the elapsed time for processing
      _logger.log(Level.FINE, Messages.format("info.elapsed.time", Long.toString(end-begin)));
    }
  }

  /** Assigns a label to each of the sequentially ordered characters of a single table object. The
   * optimal label sequence is computed by the Viterbi algorithm.
   */
  public void process(final FeatureTable table) {
    if (table==null || table.isEmpty()) {
      return;
    }

    final int len = table.getRowSize();

    // State left from the previous table is cleared before reuse.
    if (!this._viterbi.isEmpty()) {
      this._viterbi.clear();
    }
    this._viterbi.ensureCapacity(len);

    final NetGenericReadOnly valueStore = this._valueStore;

    // Computes forward algorithm weights in order to calculate the optimal label sequence for each row 
    //  of a table object
    this._stack[0] = valueStore.first_base();

    for (int i=0; i<len; i++) {
      int j=0;
      while (j<this._graph.length) {
        FeatureTemplateGraph entry = this._graph[j];

        int featValue = entry._entry.getFeature(table, i);
        int next = valueStore.takeTransition(this._stack[entry._stackPos], featValue, 0);

        // takeTransition returns 0 when the feature value has no transition from that state.
        if (next==0) {
          // Jumps to the entry to try when this transition fails
          j = entry._indexOnFail;
        }
        else {
          this._stack[entry._stackPos+1] = next;

          // Reaching a final state means a stored feature matched; its state is added as a state
          // feature of row i.
          if (entry._nextFinal) {
            this._viterbi.addStateFeature(next);
          }
          j++;
        }
      }

      // One forward step per row, taken after all of that row's features are added.
      this._viterbi.forward();
    }

    // Use viterbi algorithm to decode the optimal choice of label sequence
    final int[] labels = this._viterbi.decode();
    for (int i=0; i<len; i++) { 
      // decode yields label indices, mapped here to the caller's labels.
      table.setLabel(i, this._labelSet.getUserLabel(labels[i]));
    }
  }

}
