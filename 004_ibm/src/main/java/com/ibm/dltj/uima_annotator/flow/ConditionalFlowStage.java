/*
 * Runs a list of child flow stages only when a condition holds for the CAS, handing out their
 * annotator IDs in order. The condition is tested once, on the first hasNext call after
 * construction or reset. After that, hasNext walks the children, skipping each exhausted one, and
 * next delegates to the child it stopped on. reset rewinds this stage and every child, so one
 * instance can serve CAS after CAS.
 */
package com.ibm.dltj.uima_annotator.flow;

import com.ibm.langware.annotator.Copyright;
import com.ibm.langware.annotator.Messages;

import java.util.List;

import org.apache.uima.analysis_engine.AnalysisEngineProcessException;
import org.apache.uima.cas.CAS;
import org.apache.uima.util.Level;
import org.apache.uima.util.Logger;

@Copyright( "\n\n(C) Copyright Sample Vendor Ltd. 2006, 2012.\n\n" )
public class ConditionalFlowStage implements IFlowStage {

  private final IFlowCondition _condition;
  private final List<IFlowStage> _stages;
  private int _currStageIndex;
  /**
   * Set by the constructor and by reset, and cleared as soon as hasNext tests the condition.
   */
  private boolean _first = true;

  // Constructors

  public ConditionalFlowStage (
      final IFlowCondition condition,
      final List<IFlowStage> stages ) {
    _condition = condition;
    _stages = stages;
  }

  // Getters

  public IFlowCondition getFlowCondition() {
    return _condition;
  }

  public List<IFlowStage> getStages() {
    return _stages;
  }

  // Operations

  public void reset() {
    _first = true;
    _currStageIndex = 0;
    for ( IFlowStage stage : _stages ) {
      stage.reset();
    }
  }

  public void describe (
      final int level,
      final Logger logger) {
    final StringBuilder line = new StringBuilder();
    for ( int index = 0; index < level; ++ index ) {
      line.append( ' ' );
    }
    line.append( Messages.getFormattedMessage( "ConditionalFlowStage.name", _condition.toString() ) );
    logger.log( Level.CONFIG, line.toString() );
    for ( IFlowStage stage : _stages ) {
      stage.describe( level + 1, logger );
    }
  }

  public boolean hasNext( final CAS cas ) throws AnalysisEngineProcessException {
    if ( _first ) {
      _first = false;
      if ( !_condition.testCondition(cas) ) {
        return false;
      }
    }

    // The index only moves forward, so a child found empty is not asked again until reset; the
    // loop leaves the index on the first child that still has an ID, which next relies on.
    while ( _currStageIndex < _stages.size() ) {
      if ( _stages.get(_currStageIndex).hasNext(cas) ) {
        return true;
      }
      ++ _currStageIndex;
    }

    return false;
  }

  public String next() throws AnalysisEngineProcessException {
    return _stages.get( _currStageIndex ).next();
  }

  /*
   * (non-Javadoc)
   * 
   * @see java.lang.Object#toString()
   */
  @Override
  public String toString() {
    final StringBuilder buffer = new StringBuilder();

    buffer.append( "ConditionFlowStage" );

    buffer.append( "[first=" ).append( _first );
    buffer.append( ",stageIndex=" ).append( _currStageIndex );
    // Once every child is exhausted the index equals the list size, so the current stage is
    // printed only while the index is in range.
    if ( 0 <= _currStageIndex && _currStageIndex < _stages.size() ) {
      buffer.append( ",stage=" ).append( _stages.get(_currStageIndex) );
    }
    buffer.append( ']' );
    buffer.trimToSize();

    return buffer.toString();
  }

}
