package com.ibm.dltj.uima_annotator.flow;

import com.ibm.langware.annotator.Copyright;
import com.ibm.langware.annotator.Messages;

import java.util.ArrayList;
import java.util.List;

import org.apache.uima.UIMA_UnsupportedOperationException;
import org.apache.uima.analysis_engine.AnalysisEngineProcessException;
import org.apache.uima.cas.CAS;
import org.apache.uima.util.Level;
import org.apache.uima.util.Logger;

@Copyright( "\n\n(C) Copyright Sample Vendor Ltd. 2006, 2012.\n\n" )
public class ChunkFlowStage implements IFlowStage {

  private final String _chunkerId;
  private final String _mergerId;
  private final List<IFlowStage> _stages;
  private int _currStageIndex;

  // Constructor

  public ChunkFlowStage( final String chunkerId, final List<IFlowStage> stages, final String mergerId ) {
    _chunkerId = chunkerId;
    _mergerId = mergerId;
    // The capacity covers the chunker and merger stages added around the caller's list; a null
    // list fails here with NullPointerException.
    _stages = new ArrayList<IFlowStage>( 2 + stages.size() );
    _stages.add( new FixedFlowStage( _chunkerId ) );
    _stages.addAll( stages );
    _stages.add( new FixedFlowStage( _mergerId ) );
  }

  // Getters

  /**
   * @return name of the merger annotator
   */
  String getMergerId() {
    return _mergerId;
  }

  /**
   * @return internal flow stages for the ChunkFlowStage
   */
  public List<IFlowStage> getStages() {
    // Returns the live list, chunker and merger wrappers included, so changes made through it
    // alter the flow.
    return _stages;
  }

  // Operations

  public void reset() {
    _currStageIndex = 0;
    for ( IFlowStage stage : _stages ) {
      stage.reset();
    }
  }

  /**
   * Skips exhausted stages and leaves the index on the first stage that still has an id. Once
   * every stage is exhausted, the index equals the list size.
   */
  public boolean hasNext( final CAS cas ) throws AnalysisEngineProcessException {
    while ( _currStageIndex < _stages.size() ) {
      if ( _stages.get(_currStageIndex).hasNext(cas) ) {
        return true;
      }
      ++ _currStageIndex;
    }
    return false;
  }

  public String next() throws AnalysisEngineProcessException {
    // Valid only right after hasNext returned true; otherwise the index may equal the list size
    // and get throws IndexOutOfBoundsException.
    return _stages.get(_currStageIndex).next();
  }

  // Package protected methods

  /**
   * Group annotator has reported that a new CAS was produced.
   *
   * @param outputCASId -- name of the analysis engine that produced CAS
   * @param logger -- logging facility
   * @throws AnalysisEngineProcessException -- the record
   */
  void newCasProduced (
      final String outputCASId,
      final Logger logger )
  throws
      AnalysisEngineProcessException {
    logger.log(Level.INFO, Messages.getMessage("ChunkFlowState.newcas"));

    if (outputCASId.equals(_chunkerId)) {
      /*
       * ChunkAnnotator processed CAS produced, so control has passed from
       * ChunkAnnotator to us.  Move on to next stage
       */
      _currStageIndex = 1;

      /*
       * Reset the rest of the stages
       */
      for (int stageIndx = 1; stageIndx < _stages.size(); ++ stageIndx) {
        // Starting at 1 leaves the chunker stage untouched, so it is not offered again while the
        // chunks of this CAS flow through the inner stages.
        _stages.get(stageIndx).reset();
      }
    } else if (outputCASId.equals(_mergerId)) {
      // Nothing to do for a CAS produced by the merger.
    } else {
      /*
       * This group annotator doesn't handle CasAddedToOutput (it's not a
       * CasMultiplier), and the outputCASId is not our MergerAnnotator. Our
       * client is at fault.
       */

      throw new UIMA_UnsupportedOperationException(
              "cas_multiplier_not_supported",
              new Object[] { this.getClass().getName() });
    }
  }

  // Describe

  public void describe( final int level, final Logger logger ) {
    final StringBuilder buffer = new StringBuilder();
    for ( int indent = 0; indent < level; ++ indent ) {
      buffer.append( ' ' );
    }
    buffer.append( Messages.getMessage("ChunkFlowState.name") );
    logger.log( Level.CONFIG, buffer.toString() );

    for ( IFlowStage stage : _stages ) {
      stage.describe( level + 1, logger );
    }
  }

  /* (non-Javadoc)
   * @see java.lang.Object#toString()
   */
  public String toString() {
    final StringBuilder buffer = new StringBuilder();

    buffer.append( "ChunkFlowStage" );

    buffer.append( "[index=" ).append( _currStageIndex );
    // The index reaches the list size once exhausted, so the stage is printed only while the index
    // is in range.
    if ( 0 <= _currStageIndex && _currStageIndex < _stages.size() ) {
      buffer.append( ",stage=" ).append( _stages.get(_currStageIndex) );
    }
    buffer.append( ']' );
    buffer.trimToSize();

    return buffer.toString();
  }

}
