package com.ibm.watson.langware.annotators;

import org.apache.uima.UimaContext;
import org.apache.uima.analysis_component.JCasAnnotator_ImplBase;
import org.apache.uima.analysis_engine.AnalysisEngineProcessException;
import org.apache.uima.cas.Feature;
import org.apache.uima.cas.FeatureStructure;
import org.apache.uima.cas.StringArrayFS;
import org.apache.uima.cas.Type;
import org.apache.uima.cas.text.AnnotationIndex;
import org.apache.uima.jcas.JCas;
import org.apache.uima.jcas.cas.FSArray;
import org.apache.uima.jcas.cas.StringArray;
import org.apache.uima.jcas.tcas.Annotation;
import org.apache.uima.resource.ResourceInitializationException;
import org.apache.uima.util.Level;
import org.apache.uima.util.Logger;

/**
 * For an array (FSArray) which is the value of some specified feature F on 
 * annotations of specified type T, for each element of this array, collect 
 * the string value (feature G) of that element into a result array,
 * then set the value of feature F to this array of strings.
 * For example, if there are annotations of type T, and each annotation of type T 
 * has a feature F whose value is an array of items of type Q, and each item of type Q 
 * has a feature G, then for each annotation of type T,
 * this pipeline component will collect the string value of feature G of each item and 
 * set a new (stringified) array of strings as the value of feature F on the annotation.
 */
public class FSArrayToStringArray extends JCasAnnotator_ImplBase {

  private static final String TYPE_CONFIG_PARAM = "type";

  private static final String FEATURE_CONFIG_PARAM = "feature";

  private static final String STRING_FEATURE_CONFIG_PARAM = "stringFeature";

  private Logger logger;
  private String type;
  private String feature;
  private String stringFeature;

  @Override
  public void initialize(UimaContext context) throws ResourceInitializationException {
    super.initialize(context);
    this.logger = context.getLogger();
    // These parameters have no defaults, and no null check is made here.
    this.type = (String) context.getConfigParameterValue(TYPE_CONFIG_PARAM);
    this.feature = (String) context.getConfigParameterValue(FEATURE_CONFIG_PARAM);
    this.stringFeature = (String) context.getConfigParameterValue(STRING_FEATURE_CONFIG_PARAM);
  }

  public void process(JCas cas) throws AnalysisEngineProcessException {

    // If the configured type is absent, the document passes through unchanged, with only a FINE
    // log message.
    Type type = cas.getTypeSystem().getType(this.type);
    if (type == null) {
      logger.log(Level.FINE, this.type
              + " was not found in the type system. Its arrays will not be stringified.");
      return;
    }

    AnnotationIndex<Annotation> allAnnotations = cas.getAnnotationIndex(type);
    for (Annotation annotation : allAnnotations) {
      // The feature is looked up on each annotation's actual type, so subtypes resolve it on their
      // own type.
      Feature arrayFeature = annotation.getType().getFeatureByBaseName(feature);
      FeatureStructure arrayFS = annotation.getFeatureValue(arrayFeature);
      if (arrayFS == null) {
        continue; // null-valued array, continue.
      }
      // Values that are not FS arrays are skipped. The log message names the annotation type, not the value.
      if (!(arrayFS instanceof FSArray)) {
        logger.log(Level.FINE, this.type + " was not an array, it won't be stringified.");
        continue; // not array-valued
      }
      FSArray array = (FSArray) arrayFS;
      // The new array has the same length as the source. Slots whose element lacks the string
      // feature stay unset.
      StringArray stringArray = new StringArray(cas, array.size());
      for (int i = 0; i < array.size(); i++) {
        FeatureStructure element = array.get(i);
        if (element == null) {
          continue; // unset slot stays unset
        }
        Feature stringValueFeature = element.getType().getFeatureByBaseName(stringFeature);
        if (stringValueFeature == null) {
          logger.log(Level.FINE, "Array element of type " + element.getType() + " within "
                  + this.type + ":" + feature + " did not have a feature " + stringFeature);
        } else {
          String stringValue = null;

          // For a reference-valued feature, the slot holds toString() of the referenced structure
          // rather than a primitive value.
          if (stringValueFeature.getRange().isPrimitive() == false) {
            FeatureStructure featureValue = element.getFeatureValue(stringValueFeature);
            stringValue = featureValue == null ? null : featureValue.toString();
          } else {
            stringValue = element.getFeatureValueAsString(stringValueFeature);
          }
          ((StringArrayFS) stringArray).set(i, stringValue);
        }
      }
      // Replaces the FSArray on this feature, so the feature no longer points at the original
      // elements.
      annotation.setFeatureValue(arrayFeature, stringArray);
    }
  }

}
