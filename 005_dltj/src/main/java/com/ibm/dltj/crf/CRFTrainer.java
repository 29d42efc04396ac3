/*
 * Trains a linear-chain CRF dictionary from feature tables over a given number of epochs. The
 * constructor makes the dictionary editable and caches its label set and learning rate. Each epoch
 * shuffles the tables, advances the learning rate once, then feeds every table through one shared
 * ForwardBackward, which is closed in a finally block. For each table, features are attached to
 * every row from 1; if the forward-backward pass succeeds, each adjacent label pair is applied and
 * committed.
 */
package com.ibm.dltj.crf;

import com.ibm.dltj.DLTException;
import com.ibm.dltj.GlossCollection;
import com.ibm.dltj.Messages;
import com.ibm.dltj.crf.feature.FeatureTable;
import com.ibm.dltj.crf.feature.SystemFeatureTable;
import com.ibm.dltj.crf.feature.template.FeatureTemplate;
import com.ibm.dltj.gloss.CRFLabelSet;
import com.ibm.dltj.gloss.CRFLearningRate;
import com.ibm.dltj.gloss.CRFTransitionFeatureGloss;

import java.io.IOException;
import java.util.Collections;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Conditional Random Fields
 */
public class CRFTrainer {

	/**
	 * A dictionary
	 */
	private final CRFDictionary _dic;

	/**
	 * CRF Label Set.
	 */
	private final CRFLabelSet _labelSet;

	/**
	 * Feature candidate table.
	 */
	private final SystemFeatureTable _table = new SystemFeatureTable();

	/**
	 * Learning rate
	 */
	private final CRFLearningRate _learningRate;
	
	/**
	 * Logger.
	 */
	private static final Logger _logger = Logger.getLogger(CRFTrainer.class
			.getName());

	/**
	 * copyright
	 * 
	 * @return copyright
	 */
	static String getCopyright() {
		return "\n\n(C) Copyright Sample Vendor Ltd. 2003, 2012.\n\n";
	}

	/**
	 * Creates linear-chain CRF builder.
	 * 
	 * @param dictionary CRF dictionary to train
	 * @throws DLTException 
	 * @throws IOException 
	 */
	public CRFTrainer(CRFDictionary dictionary) throws IOException, DLTException {
		if (dictionary == null)
			throw new IllegalArgumentException();

		_dic = dictionary;
		// Editable is required because process adds transition glosses and words to the
		// dictionary.
		_dic.setEditable(true);
		_labelSet = _dic.getLabelSet();
		_learningRate = _dic.getLearningRate();

		assert _labelSet != null;
		assert _learningRate != null;
	}

	/**
	 * Loads next learning data.
	 * 
	 * @param tables feature tables
	 * @param epoch learning epoch
	 * @throws DLTException 
	 */
	public void process(List<FeatureTable> tables, int epoch) throws DLTException {
		// Returns before a ForwardBackward is built or the learning rate is advanced.
		if (tables == null || tables.isEmpty())
			return;

		if (_logger.isLoggable(Level.INFO))
			_logger.log(Level.INFO, com.ibm.dltj.Messages.format(
					"info.table.num", Integer.toString(tables.size())));

		ForwardBackward fb = null;
		try {
			fb = new ForwardBackward(_dic);
			
			for ( int ep=0; ep<epoch; ep++) {
				long start = System.currentTimeMillis();
				
				// Shuffles the caller's list in place, so its order differs after the call.
				Collections.shuffle(tables);
				// Advanced before the epoch's tables, so even the first epoch uses a value
				// produced by next().
				updateLearningRate();
				for (FeatureTable table : tables) {
					process(table, fb);
				}
				
				long end = System.currentTimeMillis();
				if ( _logger.isLoggable(Level.INFO))
					_logger.log(Level.INFO, Messages.format("info.elapsed.time.itr",Integer.toString(ep),Long.toString(end -start)));
			}
			
		} finally {
			if ( fb != null) 
				try {
					// An interruption while closing is rethrown wrapped in DLTException.
					fb.close(1000);
				} catch (InterruptedException e) {
					throw new DLTException(e);
				}
		}
	}
	
	private void updateLearningRate() {
		_learningRate.next();
		
		if ( _logger.isLoggable(Level.INFO))
			_logger.log(Level.INFO, Messages.format("info.learning.rate",_learningRate.toString()));
	}

	/**
	 * Loads next learning data.
	 * 
	 * @param table
	 *            feature table
	 */
	private void process(FeatureTable table, ForwardBackward fb)
			throws DLTException {
		assert _dic != null;

		if (table == null || fb == null)
			return;

		_table.setTable(table);

		try {
			// Starts at row 1 because each row is paired with the label of row rId-1, so a table
			// with one row or none adds nothing.
			for (int rId = 1; rId < _table.getRowSize(); rId++) {
				for (FeatureTemplate tmpl : _dic.getStateFeatureTemplate()) {
					fb.addStateFeature(rId, tmpl.iterator(_table, rId));
				}

				for (FeatureTemplate tmpl : _dic.getTransitionFeatureTemplate()) {

					// Transition glosses are keyed by the template string; the first use creates
					// one sized by the label count, and later rows reuse the first gloss found.
					GlossCollection gs = _dic.getDictionary().get( tmpl.toString());

					CRFTransitionFeatureGloss cfg;
					if (gs == null || gs.isEmpty()) {
						// 52: gloss type of a CRF transition feature
						cfg = _dic.getDictionary()
								.addGloss(
										52,
										new CRFTransitionFeatureGloss(
												_labelSet.size()));
						_dic.getDictionary().addWord(tmpl.toString(), cfg);
					} else {
						cfg = (CRFTransitionFeatureGloss) gs.first();
					}
					fb.addTransitionFeature(rId, cfg);
				}
			}

			// Label updates and commit happen only when the pass reports success.
			if ( fb.process()) {
				for (int rId=1; rId<_table.getRowSize(); rId++) {
					CharSequence sl = _table.getLabel(rId -1);
					CharSequence el	 = _table.getLabel(rId);
					

					// A null or empty label falls back to the "__nil__" label.
					if ( sl == null || sl.length() == 0) sl = "__nil__";
					if (el == null || el.length() == 0) el = "__nil__";
					
					fb.update(rId, _labelSet.getId(sl.toString()), _labelSet.getId( el.toString()));
				}
				fb.commit();
			}
		} finally {
			// Clearing in finally resets the shared ForwardBackward for the next table even when a
			// step throws.
			fb.clear();
		}
		
		
	}
}
