/*
 * Base class for entity-analysis steps run over a UIMA CAS. The constructor takes the
 * configuration, logger and language from the context. typeSystemInit caches the type system and
 * the low-level feature codes for an annotation's sofa, begin and end, which subclasses use for
 * their low-level reads and writes. setResultSpecification passes the requested outputs to
 * _capability. Subclasses implement process per CAS and collectionProcessComplete for
 * end-of-collection work.
 */
package com.ibm.dltj.uima_annotator.entity_analysis;

import com.ibm.dltj.DLTException;
import com.ibm.dltj.uima_annotator.util.ConfigurationParameterUtil;
import com.ibm.dltj.uima_annotator.util.ResultSpecificationUtil;
import com.ibm.langware.annotator.Copyright;

import org.apache.uima.UimaContext;
import org.apache.uima.analysis_engine.ResultSpecification;
import org.apache.uima.cas.CAS;
import org.apache.uima.cas.TypeSystem;
import org.apache.uima.cas.impl.LowLevelTypeSystem;
import org.apache.uima.cas.text.Language;
import org.apache.uima.util.Logger;

@Copyright("\n\n(C) Copyright Sample Company 2006, 2012.\n\n")
abstract class Method {
  
  protected TypeSystem          _typeSystem;
  protected LowLevelTypeSystem  _llTypeSystem;
  protected int                 _featureCodeSofa;
  protected int                 _featureCodeBegin;
  protected int                 _featureCodeEnd;
  
  protected final ConfigurationParameterUtil  _cfg;
  /**
   * Needs both setTypeSystem and setResultSpecification to have run before subclasses ask it
   * whether an output type is required.
   */
  protected final ResultSpecificationUtil     _capability = new ResultSpecificationUtil();
  protected final Logger                      _logger;
  protected final Language                    _language;
  
  static final String RESOURCE_KEY      = "Resources";
  static final String RESOURCE_FILENAME = "ee.dic";

  /**
   * Begin and inside tag prefixes of CRF labels; LENGTH is the prefix length, so substring(LENGTH)
   * on "B-Person" gives "Person".
   */
  protected interface LabelPrefix {
    static final int    LENGTH     = 2;
    static final String B          = "B-";
    static final String I          = "I-";
  }
  
  protected Method(UimaContext context, String language) {
    _cfg      = new ConfigurationParameterUtil(context);
    _language = new Language(language);
    _logger   = context.getLogger();
  }

  void typeSystemInit(TypeSystem typeSystem) throws DLTException {
    assert(typeSystem != null);

    _typeSystem     = typeSystem;
    _llTypeSystem   = _typeSystem.getLowLevelTypeSystem();
    
    _capability.setTypeSystem(typeSystem);
    
    // Looked up once per type system, so the per-token low-level get and set calls work on integer
    // codes instead of feature names.
    _featureCodeSofa  = _llTypeSystem.ll_getCodeForFeatureName("uima.tcas.Annotation:sofa");
    _featureCodeBegin = _llTypeSystem.ll_getCodeForFeatureName("uima.tcas.Annotation:begin");
    _featureCodeEnd   = _llTypeSystem.ll_getCodeForFeatureName("uima.tcas.Annotation:end");
    
    assert(_featureCodeBegin > 0);
    assert(_featureCodeEnd   > 0);

  }
  
  void setResultSpecification(ResultSpecification resultSpec) {
    assert(resultSpec != null);
    
    _capability.setResultSpecification(resultSpec);
  }
  
  
  abstract void process(CAS cas) throws DLTException;

  abstract void collectionProcessComplete() throws DLTException;
  
}
