/*
 * A UIMA annotator that removes every annotation of each configured type name from the CAS
 * indexes, but only when its boolean parameter is true. initialize reads both parameters once, and
 * each process call applies them to one CAS. Type names the type system does not define are logged
 * and skipped. The remaining types are still processed.
 */
package com.ibm.watson.langware.common;

import java.util.List;
import java.util.Vector;

import org.apache.uima.UimaContext;
import org.apache.uima.analysis_component.JCasAnnotator_ImplBase;
import org.apache.uima.analysis_engine.AnalysisEngineProcessException;
import org.apache.uima.cas.Type;
import org.apache.uima.cas.TypeSystem;
import org.apache.uima.cas.text.AnnotationIndex;
import org.apache.uima.jcas.JCas;
import org.apache.uima.jcas.tcas.Annotation;
import org.apache.uima.resource.ResourceInitializationException;
import org.apache.uima.util.Level;

/**
 * Removes, conditionally, all Annotations of the types specified in the
 * TypesToCleanup parameter. If no types are specified then no annotations of 
 * any type are removed.
 */
public class ConditionalCleanupAE extends JCasAnnotator_ImplBase
{
  private String TYPES_TO_REMOVE_PROP = "TypesToCleanup";
  private String CONDITION_PROP = "ActuallyRemoveAnnotations";
  private String[] typesToRemove;
  private boolean condition;
  
  @Override
  public void initialize(UimaContext aContext) throws ResourceInitializationException
  {
    super.initialize(aContext);
    typesToRemove = (String[])aContext.getConfigParameterValue(TYPES_TO_REMOVE_PROP);
    condition = (Boolean)aContext.getConfigParameterValue(CONDITION_PROP);
  }
  
  @Override
  public void process(JCas jcas) throws AnalysisEngineProcessException
  {
    // A false flag or an unset type list makes processing a no-op, so the CAS is left untouched.
    if ( ! condition || typesToRemove == null) return;
    
    TypeSystem typeSystem = jcas.getTypeSystem();
    
    for (String typeName : typesToRemove)
    {
      // A new list is built for each type, so each type's removals are collected and applied on
      // their own.
      List<Annotation> choppingBlock = new Vector<Annotation>();
      Type type = typeSystem.getType(typeName);
      
      if (type != null)
      {
        AnnotationIndex<Annotation> index = jcas.getAnnotationIndex(type);
        // I create a temporary list to avoid 
        // java.util.ConcurrentModificationExceptions
        for (Annotation a : index)
        {
          choppingBlock.add(a);
        }
        // Removal starts only after the index has been fully walked.
        for (Annotation a : choppingBlock)
        {
          a.removeFromIndexes();
        }
      }
      else
      {
        // Logging at CONFIG level means an unknown type name never stops the loop over the other
        // names.
        getContext().getLogger().log(Level.CONFIG,
            "Type '" + typeName + "' is undefined and cannot be removed");
      }
    }
  }
}
