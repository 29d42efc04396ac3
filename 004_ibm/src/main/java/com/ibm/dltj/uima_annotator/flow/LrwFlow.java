package com.ibm.dltj.uima_annotator.flow;

import com.ibm.langware.annotator.Messages;

import java.util.ArrayList;
import java.util.List;

import org.apache.uima.UIMA_UnsupportedOperationException;
import org.apache.uima.analysis_engine.AnalysisEngineProcessException;
import org.apache.uima.cas.CAS;
import org.apache.uima.flow.CasFlow_ImplBase;
import org.apache.uima.flow.FinalStep;
import org.apache.uima.flow.Flow;
import org.apache.uima.flow.SimpleStep;
import org.apache.uima.flow.Step;
import org.apache.uima.util.Level;
import org.apache.uima.util.Logger;

/**
 * A {@link Flow} that walks through a list of {@link IFlowStage flow stages}, handing out the steps of the current
 * stage until all stages are exhausted.
 */
public class LrwFlow extends CasFlow_ImplBase {
	static String getCopyright() {
		return "\n\n(C) Copyright Acme Works 2003, 2010.\n\n";
	}

	private final List<IFlowStage> _stages;

	private final boolean _internallyProducedCAS;

	private boolean _wasPassedToMerger;

	private int _currStageIndex;

	private final Logger _logger;

	/**
	 * Takes only the logger; the new flow starts with no stages.
	 */
	public LrwFlow(LrwFlow from) {
		this(from._logger, new ArrayList<IFlowStage>(), 0, null);
	}

	public LrwFlow(Logger l) {
		this(l, new ArrayList<IFlowStage>(), 0, null);
	}

	/**
	 * Derived flows receive the same stage list object and start at the given stage. A non-null
	 * cas marks the CAS as produced inside the flow.
	 */
	private LrwFlow(Logger l, List<IFlowStage> stages, int currStageIndex, CAS cas) {
		_logger = l;
		_stages = stages;
		_currStageIndex = currStageIndex;
		_internallyProducedCAS = (null != cas);
		if (null != cas) {
			super.setCas(cas);
		}
		_logger.log(
				Level.FINE,
				Messages.getFormattedMessage("LrwFlow.construct", Integer.valueOf(_currStageIndex),
						Boolean.valueOf(_internallyProducedCAS)));
	}

	public void addFlowStage(IFlowStage stage) {
		_stages.add(stage);
	}

	public void addFlowStages(List<IFlowStage> stages) {
		_stages.addAll(stages);
	}

	public IFlowStage getLastFlowStage() {
		if (_stages.isEmpty()) {
			return null;
		}
		return _stages.get(_stages.size() - 1);
	}

	/**
	 * Returns the live list, which is shared with any derived flows.
	 */
	public List<IFlowStage> flowStages() {
		return _stages;
	}

	/**
	 * Sets the CAS and restarts the flow for it, resetting all stages.
	 */
	void computeFlow(CAS aCas) {
		super.setCas(aCas);
		_logger.log(Level.CONFIG, Messages.getMessage("LrwFlow.config"));
		_currStageIndex = 0;
		_wasPassedToMerger = false;
		// Resets every stage object, including those shared with derived flows.
		for (IFlowStage stage : _stages) {
			stage.reset();
			stage.describe(0, _logger);
		}
	}

	/**
	 * Process the current CAS through the flow steps. Returns the next step of the current stage, moving on to the
	 * following stages when the current one has no more steps. If there are no more steps, then a final step is
	 * returned.
	 *
	 * @return a Step which describes the next action for the CAS
	 * @throws AnalysisEngineProcessException if a process exception occurs
	 */
	@Override
	public Step next() throws AnalysisEngineProcessException {
		_logger.log(Level.FINE, Messages.getMessage("LrwFlow.next"));

		// Once the CAS has been passed to the merger, the flow ends.
		if (_wasPassedToMerger) {
			_logger.log(Level.FINE,
					Messages.getFormattedMessage("LrwFlow.finalstep", Boolean.valueOf(_internallyProducedCAS)));
			// Passing true drops a derived CAS once it has gone to the merger. For the CAS given
			// to this flow the flag is false.
			return new FinalStep(_internallyProducedCAS);
		}

		CAS cas = getCas();
		// A stage with no more steps is passed over for good; the index goes back to 0 only in
		// computeFlow.
		while (_currStageIndex < _stages.size()) {
			IFlowStage stage = _stages.get(_currStageIndex);
			_logger.log(Level.FINE, Messages.getMessage("LrwFlow.currstage") + stage);

			if (stage.hasNext(cas)) {
				String nextId = stage.next();
				_logger.log(Level.FINE, Messages.getMessage("LrwFlow.nextid") + nextId);

				checkForMerger(stage, nextId);

				return new SimpleStep(nextId);
			}
			_currStageIndex++;
		}
		// If we get here, all stages are exhausted.
		// Return a final step, for the CAS provided to this flow, and nothing else.
		_logger.log(Level.FINE, Messages.getMessage("LrwFlow.final"));
		// The default FinalStep does not force the CAS to be dropped.
		return new FinalStep();
	}

	/**
	 * If the stage is a {@link ChunkFlowStage} and the given id is its merger, record that information, which will be
	 * used to set the flag for {@link FinalStep}.
	 *
	 * @param stage
	 *          the current stage
	 * @param stageId
	 *          the id of the next step of the stage
	 */
	private void checkForMerger(IFlowStage stage, String stageId) {
		if (stage instanceof ChunkFlowStage) {
			ChunkFlowStage td = (ChunkFlowStage) stage;
			// Overwritten on every step of a ChunkFlowStage, so the flag is true only right after
			// the step that goes to the merger.
			_wasPassedToMerger = stageId.equals(td.getMergerId());
		}
	}

	@Override
	protected Flow newCasProduced(CAS aDerivedCas, String aAnnotatorName) throws AnalysisEngineProcessException {
		_logger.log(Level.FINE, Messages.getFormattedMessage("LrwFlow.newcas", aAnnotatorName));
		// Only a ChunkFlowStage or a FixedFlowStage may accept a newly produced CAS;
		// the new CAS continues its flow from the current stage.
		if (_currStageIndex < _stages.size()) {
			IFlowStage currStage = _stages.get(_currStageIndex);
			if (currStage instanceof ChunkFlowStage) {
				ChunkFlowStage tdStage = (ChunkFlowStage) currStage;
				tdStage.newCasProduced(aAnnotatorName, _logger);
				return new LrwFlow(_logger, _stages, _currStageIndex, aDerivedCas);

			} else if (currStage instanceof FixedFlowStage) {
				FixedFlowStage fixedStage = (FixedFlowStage) currStage;
				fixedStage.newCasProduced(aAnnotatorName, _logger);
				return new LrwFlow(_logger, _stages, _currStageIndex, aDerivedCas);
			}
		}
		throw new UIMA_UnsupportedOperationException("cas_multiplier_not_supported", new Object[] { this.getClass()
				.getName() });
	}
}
