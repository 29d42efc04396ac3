package com.ibm.dltj.uima_annotator.flow;

import com.ibm.langware.annotator.Copyright;

import org.apache.uima.UimaContext;
import org.apache.uima.analysis_component.Annotator_ImplBase;
import org.apache.uima.cas.AbstractCas;
import org.apache.uima.cas.CAS;
import org.apache.uima.resource.ResourceInitializationException;

/**
 * A simple annotator to force the document language, based on the configuration parameter "Language".
 */
@Copyright("\n\n(C) Copyright IBM Corp. 2006, 2012.\n\n")
public class ManualLangIdAnnotator extends Annotator_ImplBase
{
  private String _language;
  
  @Override
  public void initialize(UimaContext aContext) throws ResourceInitializationException {
    super.initialize(aContext);
    // Read once at initialization. Every CAS gets this same language whatever its content.
    _language = (String)aContext.getConfigParameterValue("Language");
  }
  
  @SuppressWarnings("unchecked")
  public Class<? extends AbstractCas> getRequiredCasInterface() {
    // Access to the document language is only in CAS and not AbstractCas so enforce CAS
    return CAS.class;
  }
  
  /**
   * The cast holds because getRequiredCasInterface asks the framework for a full CAS.
   */
  public void process(AbstractCas abstractCas) {
    CAS cas = (CAS)abstractCas;
    cas.setDocumentLanguage(_language);
  }
}
