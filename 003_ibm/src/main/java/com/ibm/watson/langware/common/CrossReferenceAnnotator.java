package com.ibm.watson.langware.common;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.TreeMap;

import org.apache.uima.UimaContext;
import org.apache.uima.analysis_component.JCasAnnotator_ImplBase;
import org.apache.uima.analysis_engine.AnalysisEngineProcessException;
import org.apache.uima.cas.FSIterator;
import org.apache.uima.cas.Feature;
import org.apache.uima.cas.Type;
import org.apache.uima.cas.text.AnnotationIndex;
import org.apache.uima.jcas.JCas;
import org.apache.uima.jcas.tcas.Annotation;
import org.apache.uima.resource.ResourceInitializationException;
import org.apache.uima.util.Level;
import org.apache.uima.util.Logger;

/**
 * Takes the CrossReference annotations from other annotators and, for the
 * configured annotation types, marks (via the configured feature) or removes
 * the annotations that fall in a sentence containing a cross reference -
 * will cross reference annotations by sentence begin offset.
 * 
 */

public class CrossReferenceAnnotator extends JCasAnnotator_ImplBase 
{

  // the types from the type system -
  final String SENTENCE = "uima.tt.SentenceAnnotation";

  // we may refer to many by different types - but for now we will use this one
  // for all
  final String CROSS_REFERENCE_CONFIG = "crossReferenceAnnotationType";
  final String ANNOTATION_TYPE_CONFIG = "annotationTypeList";
  final String FEATURE_NAME_CONFIG = "featureName";

  private Logger log = null;

  private String crossRefType = null;
  private String[] annotationTypeList = null;
  private String featureName = null;
  private String featureType = null;
  private boolean debug = false;

  @Override
  public void initialize(UimaContext aContext) throws ResourceInitializationException
  {
    super.initialize(aContext);

    log = aContext.getLogger();
    // The logger is set to ALL so that the FINE messages below always pass its level check.
    log.setLevel(Level.ALL);

    // ---- read in the configuration parameters
    try
    {
      crossRefType = (String)aContext.getConfigParameterValue(CROSS_REFERENCE_CONFIG);
    }
    catch (Exception e)
    {
      log.log(Level.CONFIG, "No cross reference type given, using com.ibm.watson.hutt.med.quality.CrossReference");
    }
    finally
    {
      // The finally block applies the default both when the read throws and when the parameter is
      // simply unset.
      if (crossRefType == null)
        crossRefType = "com.ibm.watson.hutt.med.quality.CrossReference";
    }

    try
    {
      annotationTypeList = (String[])aContext.getConfigParameterValue(ANNOTATION_TYPE_CONFIG);
    }
    catch (Exception e)
    {
      log.log(Level.CONFIG, "No annotation types given, using com.ibm.watson.hutt.med.QualityProperty");
    }
    finally
    {
      // The same fallback applies here: a single default type when the list is missing.
      if (annotationTypeList == null)
        annotationTypeList = new String[] { "com.ibm.watson.hutt.med.QualityProperty" };
    }

    try
    {
      // A null feature name switches the annotator from flagging matched annotations to removing
      // them.
      featureName = (String)aContext.getConfigParameterValue(FEATURE_NAME_CONFIG);
    }
    catch (Exception e)
    {
      log
          .log(Level.CONFIG, "No feature name given, will remove annotations associated with a cross reference");
    }
  }

  @Override
  public void process(JCas aJCas) throws AnalysisEngineProcessException
  {
    // the sentence annotations are connected to the annotations by using their
    // offsets.
    Type sentenceType = aJCas.getTypeSystem().getType(SENTENCE);
    Type crossReferenceType = aJCas.getTypeSystem().getType(crossRefType);

    // iterate over all sentences in this document - and index them
    // by their begin offset.

    AnnotationIndex<?> index = aJCas.getAnnotationIndex(sentenceType);
    FSIterator<?> iterator = index.iterator();

    // Sentences are keyed by begin offset, so of two sentences with the same begin only the last
    // one read is kept.
    TreeMap<Integer, Annotation> sentences = new TreeMap<Integer, Annotation>();
    while (iterator.hasNext()) 
    {

      Annotation sentence = (Annotation)iterator.next();
      Integer sentenceBegin = new Integer(sentence.getBegin());
      sentences.put(sentenceBegin, sentence);
    }

    // the cross reference annotations tell me which sentences are affected,
    // so - I want to iterate over cross references
    // and map each of them to its sentence

    index = aJCas.getAnnotationIndex(crossReferenceType);
    iterator = index.iterator();

    HashMap<Integer, ArrayList<Annotation>> sentenceToCrossRefMap = new HashMap<Integer, ArrayList<Annotation>>();
    Annotation thisSentence = null;
    while (iterator.hasNext()) 
    {
      // get the cross reference annotation.
      Annotation cr = (Annotation)iterator.next();
      // This is the sentence with the greatest begin at or before the cross reference's begin.
      thisSentence = getSentenceForAnnotation(aJCas,cr,sentences) ;
      
      if ( thisSentence != null ) 
      {
        // a cross reference starting a sentence belongs to the previous one
        if ( cr.getBegin() == thisSentence.getBegin() ) {
          // For the first sentence lowerKey returns null, and the association step ignores a null
          // key, so that cross reference is dropped.
          associateCrossReferenceToSentence(sentenceToCrossRefMap,cr,
              sentences.lowerKey(thisSentence.getBegin())) ;
        }
        else {

          // we may miss a cross reference if the XR spans a sentence break;
          // those are paired up below.

          associateCrossReferenceToSentence(sentenceToCrossRefMap,cr,thisSentence.getBegin()) ;
        }
      }
      else 
      {
        // Only cross references that start before the first sentence reach this branch.
        log.log(Level.FINE, "Sentence not found for annoation " + cr) ;
      }
    }

    // We now have the association of tag to sentence. Lets do some processing
    // to see if a cross reference spans a sentence break
    // step 1: scan the sentence map and create a work table of the split values
    HashMap<Integer, Annotation> addThese = new HashMap<Integer, Annotation>();

    // Extra pairings are collected in addThese and added afterwards, because adding a key to
    // sentenceToCrossRefMap while iterating its keySet would throw
    // ConcurrentModificationException.
    for (Integer sentenceBegin : sentenceToCrossRefMap.keySet()) 
    {
      thisSentence = sentences.get(sentenceBegin);
      Annotation crAtEndOfThisSentence = null;
      Annotation crAtBegOfNextSentence = null;

      Integer thisSentenceEnd = thisSentence.getEnd() ;
      // This is null for the last sentence, and the later association skips a null key.
      Integer nextSentenceBegin = sentences.higherKey(thisSentence.getBegin()) ;

      for (Annotation cr : sentenceToCrossRefMap.get(sentenceBegin)) 
      {
        // thisSentenceEnd is unboxed here, so offsets are compared as numbers, not by reference.
        if ( cr.getEnd() == thisSentenceEnd ) 
          crAtEndOfThisSentence = cr ;

        if ( cr.getBegin() == thisSentenceEnd ) 
          crAtBegOfNextSentence = cr ;
      }

      if ( crAtEndOfThisSentence != null && 
          crAtBegOfNextSentence != null ) 
      {
        // Only the last matching cross reference per sentence is carried over to the next
        // sentence.
        addThese.put(nextSentenceBegin, crAtBegOfNextSentence) ;
        log.log(Level.FINE, "CR BOTH: {" + thisSentence.getCoveredText() + "} {" +
            sentences.get(nextSentenceBegin).getCoveredText() + "}");
      }
    }
    
    // now add these into the map
    for ( Integer key : addThese.keySet() ) {
      associateCrossReferenceToSentence(sentenceToCrossRefMap,addThese.get(key),key) ;
    }
    
    // now print out the mappings.
    if (log.isLoggable(Level.FINE)) 
    {
      for (Integer sentenceBegin : sentenceToCrossRefMap.keySet()) 
      {
        Annotation sentence = sentences.get(sentenceBegin);
        ArrayList<Annotation> crList = sentenceToCrossRefMap
            .get(sentenceBegin);
        StringBuffer sb = new StringBuffer();
        for (Annotation cr : crList) 
        {
          if (sb.length() != 0)
            sb.append(", ");
          sb.append(cr.getCoveredText() + " [" + cr.getBegin() + "," + cr.getEnd() + "]");
        }
        StringBuffer ss = new StringBuffer();
        ss.append(sentenceBegin + ": " + sentence);
        if (sentence != null)
          ss.append(sentence.getCoveredText());

        log.log(Level.FINE, "CR: " + ss.toString() + " @ " + sb.toString());
      }

    }

    // scan the list of annotations - and assign the features to
    // the named annotation type -
    for (String annotationTypeName : annotationTypeList) {

      Type annotationType = aJCas.getTypeSystem()
          .getType(annotationTypeName);

      index = aJCas.getAnnotationIndex(annotationType);
      iterator = index.iterator();

      // if we have a feature name - then set it to be true.
      // if not go ahead and remove this annotation
      ArrayList<Annotation> removeThese = new ArrayList<Annotation>();

      while (iterator.hasNext()) {
        Annotation sp = (Annotation)iterator.next();
        log.log(Level.FINE, "Checking annotation " + sp);
        Annotation sentence = getSentenceForAnnotation(aJCas, sp,sentences);

        // Annotations starting before the first sentence are neither flagged nor removed.
        if (sentence != null) {
          Integer sentenceBegin = sentence.getBegin() ;

          log.log(Level.FINE, "Annotation: " + sentenceBegin +
              ": " + sentence + ": " + sentence.getCoveredText() + " [" +sentence.getBegin() + "," + sentence.getEnd() + "] @ " +
              sp.getCoveredText() + " [" + sp.getBegin() + "," + sp.getEnd() + "]");

          // if found - then check to see if a feature name is given - if there
          // is then set that to true. if not removed.

          if ( sentenceToCrossRefMap.containsKey(sentenceBegin)) {
            if (featureName != null) {
              Feature propNameFeature = sp.getType().getFeatureByBaseName(
                  featureName);
              // The feature is set from the string "true", so it must be a feature the type can
              // parse from that string.
              sp.setFeatureValueFromString(propNameFeature, "true");
            }
            else {
              // Removal is deferred so that the index is not changed while it is being iterated.
              removeThese.add(sp);
            }
            log.log(Level.FINE, "Found matching sentence in cross reference map");
          } 
          else {
            log.log(Level.FINE, "No sentence match found in cross reference map");
          }
        }
      }

      for (int k = 0; k < removeThese.size(); k++) {
        // remove it from the result index.
        aJCas.removeFsFromIndexes(removeThese.get(k));
      }
    }
  }

  /**
   * Appends cr to the list stored under sentence begin sn, creating the list if needed; a null sn
   * does nothing.
   */
  private void associateCrossReferenceToSentence(HashMap<Integer, ArrayList<Annotation>> sentenceToCrossRefMap, 
      Annotation cr, Integer sn) 
  {
    ArrayList<Annotation> crList = null ;
    if ( sn != null ) 
    {
      if (sentenceToCrossRefMap.containsKey(sn)) {
        crList = sentenceToCrossRefMap.get(sn);
      } else {
        crList = new ArrayList<Annotation>();
      }
      crList.add(cr);
      sentenceToCrossRefMap.put(sn, crList);
    }
  }
  /**
   * Returns the sentence with the greatest begin at or before the annotation's begin, or null if
   * none exists. The end offset is never checked. For example, with sentences at 0 and 40, an
   * annotation at 25 maps to 0 and one at 40 maps to 40.
   */
  private Annotation getSentenceForAnnotation(JCas aJCas, Annotation anno, 
      TreeMap<Integer,Annotation> sentences) 
  {
    Integer annoBegin = anno.getBegin() ;
    if ( sentences.containsKey(annoBegin) ) 
      return sentences.get(annoBegin) ;
    
    // no sentence starts before this annotation
    Integer lowerBegin = sentences.lowerKey(annoBegin) ;
    return (lowerBegin == null) ? null : sentences.get(lowerBegin) ;
  }  
}
