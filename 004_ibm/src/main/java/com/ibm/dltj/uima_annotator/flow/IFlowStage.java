package com.ibm.dltj.uima_annotator.flow;

import com.ibm.langware.annotator.Copyright;

import org.apache.uima.analysis_engine.AnalysisEngineProcessException;
import org.apache.uima.cas.CAS;
import org.apache.uima.util.Logger;

@Copyright( "\n\n(C) Copyright Sample Vendor Ltd. 2006, 2012.\n\n" )
public interface IFlowStage {

  /**
   * Test whether the stage has another ID.
   * 
   * @param cas -- the annotator-specific extension allows more
   * control over when a stage comes to an end.
   * @return TRUE if the flow stage is not exhausted.
   * @throws AnalysisEngineProcessException -- can result from tests of
   * conditional flow stages.
   */
  public abstract boolean hasNext( CAS cas ) throws AnalysisEngineProcessException;

  /**
   * Get the next ID in this flow stage.
   * 
   * @return the annotator ID for the next node in the flow stage.
   * 
   * @throws AnalysisEngineProcessException -- can result from tests of
   * conditional flow stages.
   */
  public abstract String next() throws AnalysisEngineProcessException;

  /**
   * Reset the flow stage so that it can be reused.
   */
  public abstract void reset();

  /**
   * Describe the flow stage to the logger.
   * 
   * @param level -- indentation level to use
   * @param logger -- destination for the description
   */
  public abstract void describe( int level, Logger logger );

}
