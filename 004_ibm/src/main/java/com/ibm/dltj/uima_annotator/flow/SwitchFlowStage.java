package com.ibm.dltj.uima_annotator.flow;

import com.ibm.langware.annotator.Copyright;
import com.ibm.langware.annotator.Messages;

import java.util.List;

import org.apache.uima.analysis_engine.AnalysisEngineProcessException;
import org.apache.uima.cas.CAS;
import org.apache.uima.util.Level;
import org.apache.uima.util.Logger;

/**
 * A switch flow stage is a collection of <code>ConditionalFlowStage</code>s and another <code>ConditionalFlowStage</code>
 * to be used as an "else" part.  Each of these stages will be checked in the order they appear and that stage
 * only will be activated, if any.  If no test conditions trigger, then the else clause stage will be run.  That
 * stage can itself have a condition and, so, it does not necessarily trigger on completion of the earlier stages.
 *
 */

@Copyright("\n\n(C) Copyright IBM Corp. 2006, 2012.\n\n")
public class SwitchFlowStage implements IFlowStage {
  private final List<ConditionalFlowStage> _testStages;
  private final ConditionalFlowStage _elseStage;
  /**
   * Index of the test stage currently being polled. It equals the list size once all tests have
   * been passed over, which selects the else stage.
   */
  private int _currStageIndex;
  /**
   * Set once any test stage has produced a stage. After that the else stage is never consulted for
   * this CAS.
   */
  private boolean _doneTest;
  
  public SwitchFlowStage(List<ConditionalFlowStage> testStages, ConditionalFlowStage elseStage) {
    _testStages = testStages;
    _elseStage  = elseStage;
  }
  
  /**
   * Must run before the switch is reused for another CAS. It clears the local state and resets
   * every child stage.
   */
  public void reset() {
    _currStageIndex = 0;
    _doneTest = false;
    for(ConditionalFlowStage stage : _testStages) {
      stage.reset();
    }
    _elseStage.reset();
  }

  public List<ConditionalFlowStage> getTestStages() {
    return _testStages;
  }

  public ConditionalFlowStage getElseStage() {
    return _elseStage;
  }

  /**
   * Test stages are polled in order. One that returns false is passed over and is not polled again
   * until reset(). The else stage is polled only if no test stage ever fired.
   */
  public boolean hasNext(CAS cas) throws AnalysisEngineProcessException {
    while(_currStageIndex < _testStages.size()) {
      if (_testStages.get(_currStageIndex).hasNext(cas)) {
        _doneTest = true;
        return true;
      }
      if (_doneTest) {
        _currStageIndex = _testStages.size();
        return false;
      }
      _currStageIndex++;
    }
    // Process the else loop until it's done
    if (!_doneTest) {
      return _elseStage.hasNext(cas);
    }
    else {
      return false;
    }
  }

  /**
   * Only valid after hasNext returned true. The index then points at the active test stage, or
   * past all of them for the else stage.
   */
  public String next() throws AnalysisEngineProcessException {
    if (_currStageIndex >= _testStages.size()) {
      return _elseStage.next();
    }
    else {
      return _testStages.get(_currStageIndex).next();
    }    
  }
  
  /**
   * Children are logged with indent + 1, so the nesting shows as leading spaces.
   */
  public void describe(int indent, Logger logger) {
    StringBuilder buffer = new StringBuilder();
    // relative to parent structure, indent by the nesting level
    for(int i=0; i<indent; i++) {
      buffer.append(' ');
    }
    buffer.append(Messages.getMessage("SwitchFlowStage.name"));
    logger.log(Level.CONFIG, buffer.toString());
    for(ConditionalFlowStage condStage : _testStages) {
      condStage.describe(indent+1, logger);
    }
    _elseStage.describe(indent+1, logger);
  }
}
