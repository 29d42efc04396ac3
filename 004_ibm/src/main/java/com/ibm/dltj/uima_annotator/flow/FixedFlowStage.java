/*
 * Hands out a fixed list of annotator IDs one at a time, in list order, regardless of the CAS. A
 * cursor advances on each next call, and hasNext reports whether IDs remain. reset rewinds the
 * cursor so the same list is replayed for the next CAS. The list can grow through addId and is
 * exposed live through getIds.
 */
package com.ibm.dltj.uima_annotator.flow;

import com.ibm.langware.annotator.Copyright;
import com.ibm.langware.annotator.Messages;

import java.util.ArrayList;
import java.util.List;

import org.apache.uima.analysis_engine.AnalysisEngineProcessException;
import org.apache.uima.cas.CAS;
import org.apache.uima.util.Level;
import org.apache.uima.util.Logger;

@Copyright( "\n\n(C) Copyright Sample Vendor Ltd. 2006, 2012.\n\n" )
public class FixedFlowStage implements IFlowStage {

  private final List<String> _ids;
  private int _currIndex = 0;

  // Constructor

  public FixedFlowStage() {
    _ids = new ArrayList<String>( 0 );
  }

  public FixedFlowStage( final String id ) {
    _ids = new ArrayList<String>( 1 );
    _ids.add( id );
  }

  public FixedFlowStage( final String[] ids ) {
    // The array and list constructors copy the IDs into a list owned by this stage, so later
    // changes to the caller's array or list do not reach it.
    _ids = new ArrayList<String>( ids.length );
    for ( String id : ids ) {
      _ids.add( id );
    }
  }

  public FixedFlowStage( final List<String> ids ) {
    _ids = new ArrayList<String>( ids.size() );
    _ids.addAll( ids );
  }

  // Operations

  public void addId( final String id ) {
    _ids.add( id );
  }

  public List<String> getIds() {
    return _ids;
  }

  public void reset() {
    _currIndex = 0;
  }

  public void describe( final int level, final Logger logger ) {
    final StringBuilder buffer = new StringBuilder();
    for (int ix = 0; ix < level; ++ ix ) {
      buffer.append(' ');
    }
    buffer.append( Messages.getMessage("FixedFlowStage.name") );
    for ( String id : _ids ) {
      buffer.append( ' ' ).append( id );
    }
    logger.log( Level.CONFIG, buffer.toString() );
  }

  public boolean hasNext( @SuppressWarnings("unused") final CAS cas ) {
    return _currIndex < _ids.size();
  }

  /**
   * Call only after hasNext returned true; with the cursor at the list size, get throws
   * IndexOutOfBoundsException.
   */
  public String next() {
    final String result = _ids.get( _currIndex );
    ++ _currIndex;
    return result;
  }

  /**
   * Group annotator has reported that a new CAS was produced.
   * 
   * @param outputCASId -- name of the analysis engine that produced CAS
   * @param logger -- logging facility
   * @throws AnalysisEngineProcessException -- the record
   */
  void newCasProduced (
      @SuppressWarnings("unused") final String outputCASId,
      final Logger logger )
      throws AnalysisEngineProcessException {
    // Only logs; unlike ChunkFlowStage, it neither checks the producing engine nor moves its
    // cursor.
    logger.log(Level.INFO, Messages.getMessage("FixedFlowStage.newcas"));
  }

  // Object interface

  /*
   * (non-Javadoc)
   * 
   * @see java.lang.Object#toString()
   */
  @Override
  public String toString() {
    final StringBuilder buffer = new StringBuilder();

    buffer.append( "FixedFlowStage" );

    buffer.append( "[index=" ).append( _currIndex );
    // After the last ID the cursor equals the list size, so the ID part is left out.
    if ( 0 <= _currIndex && _currIndex < _ids.size() ) {
      buffer.append( ",id=" ).append( _ids.get(_currIndex) );
    }
    buffer.append( ']' );
    buffer.trimToSize();

    return buffer.toString();
  }

}
