/*
 * Marks metastatic disease by checking MetastaticSite annotations, and only if none of them
 * qualifies, LymphNodeInvolvement ones. An annotation qualifies when its metastasisTrigger is one
 * of the configured triggers and its bodyPart and location are both set and neither is in the
 * non-metastatic locations list. The first one to qualify, in index order, gets an MCategory
 * annotation over the same span with preferredValue "M1". At most one MCategory is created per
 * document.
 */
package com.ibm.watson.langware.annotators;

import java.util.Arrays;
import java.util.List;

import org.apache.uima.UimaContext;
import org.apache.uima.analysis_component.JCasAnnotator_ImplBase;
import org.apache.uima.analysis_engine.AnalysisEngineProcessException;
import org.apache.uima.cas.FSIterator;
import org.apache.uima.cas.Feature;
import org.apache.uima.cas.Type;
import org.apache.uima.cas.text.AnnotationFS;
import org.apache.uima.cas.text.AnnotationIndex;
import org.apache.uima.jcas.JCas;
import org.apache.uima.jcas.tcas.Annotation;
import org.apache.uima.resource.ResourceInitializationException;

/*
 * This Annotator forms an "M1" MCategory annotation for the first MetastaticSite
 * (or, failing that, LymphNodeInvolvement) annotation whose metastasis trigger is in
 * the metastasis trigger list and whose body part and location are not in the
 * non-metastatic locations list.
*/
public class MCategoryAE extends JCasAnnotator_ImplBase {

    /**
     * Fully qualified names, looked up in the type system on every process call.
     */
    private final String METSITE =  "com.ibm.watson.hutt.med.MetastaticSite";
    private final String LNI = "com.ibm.watson.hutt.med.LymphNodeInvolvement";
    private final String MCAT = "com.ibm.watson.hutt.med.MCategory";

    private List<String> locations;
    private List<String> metTriggers;

	@Override
    public void initialize(UimaContext aContext) throws ResourceInitializationException {
        super.initialize(aContext);
        // Matching against both lists uses contains, so it is exact and case-sensitive.
        locations = Arrays.asList((String[]) aContext.getConfigParameterValue("nonMetastaticLocations"));
        metTriggers = Arrays.asList((String[]) aContext.getConfigParameterValue("metastasisTriggers"));
    }

    @Override
    public void process(JCas jcas) throws AnalysisEngineProcessException {
        Type metSiteType = jcas.getTypeSystem().getType(METSITE);
        Type lniSiteType = jcas.getTypeSystem().getType(LNI);
        // The second search runs only when the first found nothing, and its result is not used.
        if(!isMetastasis(jcas, metSiteType))
            isMetastasis(jcas, lniSiteType);
    }

    /**
     * Features are looked up by base name on whichever type is passed, so LymphNodeInvolvement is
     * read through the same three feature names.
     */
    private boolean isMetastasis(JCas jcas, Type metSiteType) {
        Type mcatType = jcas.getTypeSystem().getType(MCAT);
        Feature preferredValueF = mcatType.getFeatureByBaseName("preferredValue");
        
        Feature metTriggerF = metSiteType.getFeatureByBaseName("metastasisTrigger");
        Feature bodyPartF = metSiteType.getFeatureByBaseName("bodyPart");
        Feature locationF = metSiteType.getFeatureByBaseName("location");
        
        AnnotationIndex<Annotation> metSites = jcas.getAnnotationIndex(metSiteType);
        FSIterator<Annotation> iterator = metSites.iterator();
        while(iterator.hasNext()) {
            Annotation anno = iterator.next();
            String metTrigger  = anno.getFeatureValueAsString(metTriggerF);
            String bodyPart  = anno.getFeatureValueAsString(bodyPartF);
            String location  = anno.getFeatureValueAsString(locationF);
            // A null trigger, body part or location rules the annotation out. A trigger in the
            // list with body part "x" and location "y", neither of them listed, qualifies.
            if(metTrigger != null && metTriggers.contains(metTrigger) &&
               bodyPart != null && !locations.contains(bodyPart) &&
               location != null && !locations.contains(location)){
                // The new annotation copies the matched span and is indexed so later annotators
                // see it. Returning right away stops the search at the first match.
                AnnotationFS mcat =  jcas.getCas().createAnnotation(mcatType,anno.getBegin(), anno.getEnd());
                mcat.setStringValue(preferredValueF, "M1");
                jcas.addFsToIndexes(mcat);    
                return true;
             }
        }
        return false;
    }
}
