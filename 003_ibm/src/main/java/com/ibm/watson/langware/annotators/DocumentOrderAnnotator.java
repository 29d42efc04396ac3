package com.ibm.watson.langware.annotators;

import java.util.Iterator;

import org.apache.uima.UimaContext;
import org.apache.uima.analysis_engine.AnalysisEngineProcessException;
import org.apache.uima.cas.CAS;
import org.apache.uima.cas.Feature;
import org.apache.uima.cas.Type;
import org.apache.uima.cas.text.AnnotationFS;
import org.apache.uima.cas.text.AnnotationIndex;
import org.apache.uima.resource.ResourceInitializationException;
import org.apache.uima.util.Level;

/**
 * This class is used to order annotations by their order within the document.
 * An ordering feature (an integer) should be defined in the type that will be ordered.
 * Both the type and the feature name are specified as configuration parameters.
 * <p>
 * Each annotation of the type, in annotation index order, gets the values 1, 2, 3, ...
 * in the ordering feature.
 */
public class DocumentOrderAnnotator extends BaseCasAnnotator {

  /**
   * Configuration name of the parameter that contains the type name.
   */  
  public static final String PARAM_TYPE_NAME = "TypeName";

  /**
   * Configuration name of the parameter that contains the feature name.
   */  
  public static final String PARAM_FEATURE_NAME = "FeatureName";

  /** 
   * The type name.
   */
  private String typeName;

  /** 
   * The feature name.
   */
  private String featureName;

  /** 
   * The type.
   */
  private Type type;

  /** 
   * The feature.
   */
  private Feature feature;
  
  /**
   * @see org.apache.uima.analysis_component.CasAnnotator_ImplBase#initialize(org.apache.uima.UimaContext)
   */
  @Override
  public void initialize(UimaContext aContext) throws ResourceInitializationException { 
    super.initialize(aContext);
    typeName = (String)getRequiredConfigParameterValue(PARAM_TYPE_NAME);
    aContext.getLogger().log(Level.INFO, "TypeName = "+typeName);
    featureName = (String)getRequiredConfigParameterValue(PARAM_FEATURE_NAME);
    aContext.getLogger().log(Level.INFO, "FeatureName = "+featureName);
  }

  /**
   * @see org.apache.uima.analysis_component.CasAnnotator_ImplBase#process(org.apache.uima.cas.CAS)
   */
  @Override
  public void process(CAS aCAS) throws AnalysisEngineProcessException {
    // Type and feature are resolved for each CAS, because the type system comes with the CAS. If
    // either is missing, processing of the document fails.
    type = aCAS.getTypeSystem().getType(typeName);
    if (type == null) {
      throw new AnalysisEngineProcessException(MESSAGES_BUNDLE, 
                                               ERROR_MISSING_TYPE, 
                                               new String[] {typeName});      
    }
    
    feature = type.getFeatureByBaseName(featureName);
    if (feature == null) {
      throw new AnalysisEngineProcessException(MESSAGES_BUNDLE, 
                                               ERROR_MISSING_FEATURE, 
                                               new String[] {typeName, featureName});      
    }

    // The annotation index is ordered by begin offset, so the numbers follow position in the
    // document. For example, three annotations get 1, 2 and 3.
    AnnotationIndex<AnnotationFS> index = aCAS.getAnnotationIndex(type);
    Iterator<AnnotationFS> it = index.iterator();
    // Numbering restarts at 1 for every CAS.
    int i = 1;
    while (it.hasNext()) {
      AnnotationFS fs = it.next();
      fs.setIntValue(feature, i);
      i += 1;
    }
  }
  
}
