/*
 * Adds a radiofrequency-neurolysis-investigational annotation to a CAS when a radiofrequency
 * treatment is found and the vertebra annotations allow it. For each CAS it looks up five types,
 * checks which kinds of annotation are present, and adds at most one new annotation. No state is
 * kept between CASes.
 */
package com.ibm.watson.lw.preauth.surg66;

import org.apache.uima.cas.CAS;
import org.apache.uima.cas.FSIterator;
import org.apache.uima.cas.Type;
import org.apache.uima.cas.TypeSystem;
import org.apache.uima.cas.text.AnnotationFS;
import org.apache.uima.collection.CasConsumer_ImplBase;
import org.apache.uima.resource.ResourceInitializationException;
import org.apache.uima.resource.ResourceProcessException;

public class ComplexConditionMet extends CasConsumer_ImplBase {

    public static final String TYPE_NAME_RADIOFREQUENCT_TREATMENT = "com.ibm.watson.hutt.med.RadiofrequencyTreatment";
    public static final String TYPE_NAME_VERTEBRA_LUMBAR = "com.ibm.watson.hutt.med.VertebraLumbar";
    public static final String TYPE_NAME_VERTEBRA_SACRAL = "com.ibm.watson.hutt.med.VertebraSacral";
    public static final String TYPE_NAME_VERTEBRA_THORACIC = "com.ibm.watson.hutt.med.VertebraThoracic";
    public static final String TYPE_NAME_RFNEUROLYSIS_INVESTIGATIONAL = "com.ibm.watson.hutt.med.RFNeurolysisInvestigational";
    
    public ComplexConditionMet() {
        super();
    }

    @Override
    public void initialize() throws ResourceInitializationException {
        super.initialize();
    }

    @Override
    public void processCas(CAS aCAS) throws ResourceProcessException {

        TypeSystem ts = aCAS.getTypeSystem();
        
        Type typeRadiofrequencyTreatment= ts.getType(TYPE_NAME_RADIOFREQUENCT_TREATMENT);
        Type typeVertebraLumbar = ts.getType(TYPE_NAME_VERTEBRA_LUMBAR);
        Type typeVertebraSacral = ts.getType(TYPE_NAME_VERTEBRA_SACRAL);
        Type typeVertebraThoracic = ts.getType(TYPE_NAME_VERTEBRA_THORACIC);
        Type typeRFNeurolysisInvestigational = ts.getType(TYPE_NAME_RFNEUROLYSIS_INVESTIGATIONAL);
        
        
        // If any of the five types is missing from the CAS type system, the CAS is left unchanged.
        if (typeRadiofrequencyTreatment == null || typeVertebraLumbar == null 
        		|| typeVertebraSacral == null || typeVertebraThoracic == null
        		|| typeRFNeurolysisInvestigational == null) {
            return;
        }

        boolean isRFTreatmentExist 		  = false;
        boolean isVertebraLumbarExist 	  = false;
        boolean isVertebraSacralExist 	  = false;
        boolean isVertebraThoracicExist	  = false;

        FSIterator<AnnotationFS> iteratorRFT = aCAS.getAnnotationIndex(typeRadiofrequencyTreatment).iterator();
        FSIterator<AnnotationFS> iteratorVL  = aCAS.getAnnotationIndex(typeVertebraLumbar).iterator();
        FSIterator<AnnotationFS> iteratorVS  = aCAS.getAnnotationIndex(typeVertebraSacral).iterator();
        FSIterator<AnnotationFS> iteratorVT  = aCAS.getAnnotationIndex(typeVertebraThoracic).iterator();
        
        // Only presence is checked: hasNext tells whether at least one annotation of that type
        // exists. How many there are, or where they are, is not used.
        isRFTreatmentExist = iteratorRFT.hasNext();
        isVertebraLumbarExist = iteratorVL.hasNext();
        isVertebraSacralExist = iteratorVS.hasNext();
        isVertebraThoracicExist = iteratorVT.hasNext();
        

        // && binds tighter than ||, so this reads as treatment AND ((no lumbar AND no sacral) OR
        // thoracic). Treatment with lumbar only gives false. Treatment with lumbar and thoracic
        // gives true. Treatment with no vertebra at all gives true.
        if(isRFTreatmentExist 
        		&& (!isVertebraLumbarExist && !isVertebraSacralExist || isVertebraThoracicExist)){

            // The iterator has not been advanced, so next() returns the first treatment annotation
            // in index order. Only that one gets a new annotation, however many treatments exist.
            AnnotationFS annoRFT = iteratorRFT.next();

            AnnotationFS createdAnnotation = aCAS.createAnnotation(typeRFNeurolysisInvestigational,
            		annoRFT.getBegin(), 
            		annoRFT.getEnd());

            // Indexing the new annotation makes it visible to later components that iterate the
            // CAS.
            aCAS.addFsToIndexes(createdAnnotation);
        }
        return;

    }
}
