package com.ibm.dltj.uima_annotator.implBase;

import com.ibm.dltj.uima_annotator.Analyzer;
import com.ibm.dltj.uima_annotator.AnalyzerContext;
import com.ibm.langware.annotator.Copyright;

import org.apache.uima.UimaContext;
import org.apache.uima.resource.ResourceConfigurationException;
import org.apache.uima.resource.ResourceInitializationException;

/**
 * Basic base class implementation for the Analyzer interface.  Derived classes should override the
 * abstract methods from this base class. 
 *
 */
@Copyright("\n\n(C) Copyright IBM Corp. 2006, 2012.\n\n")
public abstract class Analyzer_ImplBase implements Analyzer
{	
  protected AnalyzerContext mContext;

  //
  // Constructor must be called by the extending class
  
  public Analyzer_ImplBase(UimaContext uimaContext) 
                 throws ResourceInitializationException {
    // The context is made through an abstract method during construction. The override therefore
    // runs before the subclass's field initializers.
    mContext = getNewAnalyzerContextInstance(uimaContext);
  }
  
  //
  // ============================================================
  //
  
  public final AnalyzerContext getContext() {
	  return mContext;
  }
  
  //
  // ============================================================
  //
  
  public void reset() throws ResourceInitializationException, ResourceConfigurationException {
	  // Configuration is read again before init(), so init sees the current values.
	  mContext.getConfigurationManager().readConfigValues();
	  init();
  }
  
  //
  // ============================================================
  //
  
  /*
   * Analyzer context instances are dependent on the particular analyzer object,
   * so this method must be implemented by subclasses.
   */
  protected abstract AnalyzerContext getNewAnalyzerContextInstance(UimaContext uimaContext)
  		throws ResourceInitializationException;
}
