package com.ibm.watson.langware.annotators;

import java.util.ArrayList;
import java.util.Iterator;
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
import org.apache.uima.util.Level;
import org.apache.uima.util.Logger;

/**
 * This AE iterates over the section trigger type and splits sentences that include this type.
 * 
 * This class is dependent on the ordinary-tt type system.
 *
 *
 */
public class SectionAnnotator extends JCasAnnotator_ImplBase {

	private final String SECTION_TRIGGER_TYPE = "sectionTriggerType";
	private final String OUTPUT_TYPE = "outputType";
	private final String CREATE_OUTPUT_TYPE = "createOutputAnnotation";
	private final String SENTENCE = "uima.tt.SentenceAnnotation";
	private Integer threshold;
	private Logger log = null;
	private List<AnnotationFS> newSentences = new ArrayList<>();
	private String input;
	private String output;
	private Boolean createOutputAnnotation;

	@Override
	public void initialize(UimaContext aContext)
			throws ResourceInitializationException {
		super.initialize(aContext);
		
		log = aContext.getLogger();

		try {
		    input = (String) aContext.getConfigParameterValue(SECTION_TRIGGER_TYPE);
		    output = (String) aContext.getConfigParameterValue(OUTPUT_TYPE);
		    createOutputAnnotation = (Boolean) aContext.getConfigParameterValue(CREATE_OUTPUT_TYPE);
		    // A missing parameter turns output annotations off.
		    if (createOutputAnnotation == null) createOutputAnnotation = false;
			
		} catch (Exception e) {
			log.log(Level.CONFIG, "No reduction percent threshold given, using reductionPercentThreshold = 50");
		} finally {
			// Runs in finally, so threshold becomes 50 whenever it is still null, even if reading
			// a parameter above threw.
			if (threshold == null) threshold = 50;
		}
				
	}

	@Override
	public void process(JCas jcas) throws AnalysisEngineProcessException {
		Type sectionType = jcas.getTypeSystem().getType(input);
		Type sentenceType = jcas.getTypeSystem().getType(SENTENCE);
		
		// dont proceed if essential parameters are not set.
		if (sectionType == null || ((output == null || output.length() == 0) && createOutputAnnotation) 
				|| sentenceType == null) return;
		
		AnnotationIndex<Annotation> sentences = jcas.getAnnotationIndex(sentenceType);
		AnnotationIndex<Annotation> sections = jcas.getAnnotationIndex(sectionType);
		Annotation section = null;
		
		FSIterator<Annotation> iterator = sections.iterator();
		while(iterator.hasNext()) {
			section = iterator.next();
			
			if (createOutputAnnotation) {
				// Looked up per section; an unknown name gives null and no output annotation is
				// made.
				Type outputType = jcas.getTypeSystem().getType(output);
				if (outputType != null) {
					// copy preferred value
					Feature inputf = sectionType.getFeatureByBaseName("preferredValue");
					Feature outputf = outputType.getFeatureByBaseName("preferredValue");
					// The output annotation is created only when both types declare
					// preferredValue.
					if (inputf != null && outputf != null) {
						AnnotationFS out = jcas.getCas().createAnnotation(outputType, 
								section.getBegin(), section.getEnd());
						out.setStringValue(outputf, section.getStringValue(inputf));
						jcas.addFsToIndexes(out);
					}
				}
			}
			
			// Splits at most one sentence for this section and renumbers every sentence after it.
			findSentence(jcas, section, sentences, sentenceType);
			
			// add any new sentence boundaries to the index
			for (AnnotationFS ns : newSentences.toArray(new AnnotationFS[0])) {
				jcas.addFsToIndexes(ns);
			}
			
			// clear the new sentences for the next run
			newSentences.clear();
			
		}
	
	}
	
	/**
	 * Walks sentences in index order. Stops without change when a sentence starts exactly at the
	 * section begin, or, with a warning, at the first sentence the section only partly overlaps. A
	 * sentence that starts before the section and ends at or after its end is split.
	 */
	private void findSentence(JCas jcas, Annotation section, AnnotationIndex<Annotation> sentences, Type sentenceType) {
		List<Annotation> snapshot = new ArrayList<>();
		for (FSIterator<Annotation> it = sentences.iterator(); it.hasNext();) snapshot.add(it.next());
		Iterator<Annotation> iterator = snapshot.iterator();
		boolean found = false;
		while(iterator.hasNext()) {
			Annotation sentence = iterator.next();
			
			if (found) {
				// must renumber sentences. Sigh, destructive updates.
				sentence.setIntValue(sentenceType.getFeatureByBaseName("sentenceNumber"), 
						sentence.getIntValue(sentenceType.getFeatureByBaseName("sentenceNumber"))+1);
				// After the split, each later sentence only gets its sentenceNumber raised by one.
				continue;
			}

			// get out if they match exactly
			if (sentence.getBegin() == section.getBegin()) {
				return;
			}
			
			// skip any sentences that start after the section end
			if (section.getEnd() < sentence.getBegin()) continue;
			
			// skip any sentences that end before the section begin
			if (sentence.getEnd() < section.getBegin()) continue;
			
			// what remains is an overlap between section and sentence. Split it.
			if (section.getBegin() > sentence.getBegin() & section.getEnd() <= sentence.getEnd()) {
				splitSentence(jcas, section, sentence, sentenceType);
				found = true;
			} else {
				// SCREAM!!!
				log.log(Level.WARNING, String.format("Section %s spans sentence boundaries.",
						section.getCoveredText()));
				return;
			}
		}

	}

	/**
	 * Example: sentence 0-40 with a section starting at 20 becomes 0-20, and a new sentence 20-40
	 * numbered one higher is buffered, not yet indexed.
	 */
	private void splitSentence(JCas jcas, Annotation section, Annotation sentence, Type sentenceType) {
		
		// create a new sentence from the begin of this section to the end of the original
		AnnotationFS ns = jcas.getCas().createAnnotation(sentenceType, section.getBegin(), sentence.getEnd());
		
		// adjust the original sentence to end at the begin of this section
		jcas.removeFsFromIndexes(sentence);
		sentence.setEnd(section.getBegin());
		newSentences.add(sentence);
		
		// update sentence numbering
		int sentenceNumber = sentence.getIntValue(sentenceType.getFeatureByBaseName("sentenceNumber")); 
		ns.setIntValue(sentenceType.getFeatureByBaseName("sentenceNumber"), sentenceNumber+1);
		
		newSentences.add(ns);
	}
}
