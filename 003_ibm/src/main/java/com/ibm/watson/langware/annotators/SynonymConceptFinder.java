/*
 * Replaces groups of synonymous medical concepts with a single com.ibm.watson.hutt.med.Concept
 * annotation covering the group. initialize loads lines of equal CUIs from the configured synonyms
 * file. process walks every annotation of the configured type and builds one new concept through
 * the low-level CAS when the group's consolidate feature is true or all its array concepts are
 * synonyms of its main concept. For ConceptGroup it then also folds single-concept parenthesis
 * annotations the same way. Removals and new addresses are gathered in sets during the walk and
 * applied to the indexes only at the end.
 */
package com.ibm.watson.langware.annotators;

import com.ibm.watson.langware.util.Utils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.apache.uima.UimaContext;
import org.apache.uima.analysis_component.JCasAnnotator_ImplBase;
import org.apache.uima.analysis_engine.AnalysisEngineProcessException;
import org.apache.uima.cas.Feature;
import org.apache.uima.cas.FeatureStructure;
import org.apache.uima.cas.Type;
import org.apache.uima.cas.impl.CASImpl;
import org.apache.uima.cas.impl.LowLevelCAS;
import org.apache.uima.cas.impl.LowLevelIndexRepository;
import org.apache.uima.cas.impl.LowLevelTypeSystem;
import org.apache.uima.cas.text.AnnotationIndex;
import org.apache.uima.jcas.JCas;
import org.apache.uima.jcas.cas.FSArray;
import org.apache.uima.jcas.tcas.Annotation;
import org.apache.uima.resource.ResourceInitializationException;
import org.apache.uima.util.Level;
import org.apache.uima.util.Logger;

public class SynonymConceptFinder extends JCasAnnotator_ImplBase {
	
	/**
	 * Parameter naming the synonyms file, resolved through Utils.findFile; when it is absent no
	 * synonym sets are loaded and only identical CUIs count as synonyms.
	 */
	private static final String SYNONYMS_FILE_CONFIG_PARAM = "synonymsFile";
	private static final String TYPE_TO_CONSOLIDATE_CONFIG_PARAM = "typeToConsolidate";
	private static final String CONCEPT_GROUP_TYPE = "com.ibm.watson.langware.ConceptGroup";
	private static final String CONCEPTS_IN_PARENTHESIS_TYPE = "com.ibm.watson.langware.ConceptsInParenthesis";
	private static final String MED_CONCEPT_TYPE = "com.ibm.watson.hutt.med.Concept";
	private String typeToConsolidate;
	/**
	 * Filled once in initialize in file order; areSynonyms uses the first set that holds both
	 * CUIs.
	 */
	private List<SynonymCUISet> synonyms;	
	private Logger logger;

	public SynonymConceptFinder() {
		synonyms = new ArrayList<SynonymCUISet>();
	}

	@Override
	public void initialize(UimaContext context) throws ResourceInitializationException {
		super.initialize(context);
		logger = context.getLogger();

		String synonymsFileName = (String) context.getConfigParameterValue(SYNONYMS_FILE_CONFIG_PARAM);
		if (synonymsFileName != null) {
			readSynonymsFile(context, synonymsFileName);
		}
		
		typeToConsolidate = (String) context.getConfigParameterValue(TYPE_TO_CONSOLIDATE_CONFIG_PARAM);
	}
	
	@Override
	public void process(JCas cas) throws AnalysisEngineProcessException {
		Set<FeatureStructure> conceptsToRemove = new HashSet<FeatureStructure>();
		// Low-level addresses of the concepts made by makeConcept; as a set, each address is
		// indexed once.
		Set<Integer> conceptsToAdd = new HashSet<Integer>();

		AnnotationIndex<Annotation> allConceptGroups = getIndexForType(cas, typeToConsolidate);
		if (allConceptGroups != null) {
			for (Annotation conceptGroup : allConceptGroups) {
				consolidateSynonyms(cas, conceptGroup, conceptsToAdd, conceptsToRemove);
			}
		}
		
		// Parenthesis annotations are handled only for ConceptGroup and only after all groups, so
		// a concept already taken by a group is in conceptsToRemove when
		// consolidateConceptsInParenthesis checks it.
		if (CONCEPT_GROUP_TYPE.equals(typeToConsolidate)) {
			AnnotationIndex<Annotation> allConceptsInParenthesis = getIndexForType(cas, CONCEPTS_IN_PARENTHESIS_TYPE);
			if (allConceptsInParenthesis != null) {
				for (Annotation conceptGroup : allConceptsInParenthesis) {
					consolidateConceptsInParenthesis(cas, conceptGroup, conceptsToAdd, conceptsToRemove);
				}
			}
		}

		// Indexes change only after both loops end, so they are not modified while the loops above
		// iterate them.
		for (FeatureStructure featureStructure : conceptsToRemove) {
			cas.removeFsFromIndexes(featureStructure);
		}
		
		// Addresses come from ll_createFSAnnotCheck in makeConcept; the new concepts are not indexed until
		// this point.
		for (Integer address : conceptsToAdd) {
			LowLevelIndexRepository repository = cas.getLowLevelIndexRepository();
			repository.ll_addFS(address);
		}
	}
	
	private void consolidateConceptsInParenthesis(JCas cas, Annotation conceptsInParenthesis,
			Set<Integer> conceptsToAdd, Set<FeatureStructure> conceptsToRemove) {
		Feature conceptsFeature = conceptsInParenthesis.getType().getFeatureByBaseName("concepts");
		FeatureStructure conceptsFS = conceptsInParenthesis.getFeatureValue(conceptsFeature);
		if (conceptsFS == null) return;
		if (!conceptsFS.getType().isArray()) return;
		FSArray concepts = (FSArray) conceptsFS;
		// Only a parenthesis holding exactly one concept is replaced; with zero or several nothing
		// changes.
		if (concepts.size() == 1) {
			FeatureStructure mainConcept = concepts.get(0);
			if (conceptsToRemove.contains(mainConcept)) {
				// must have already encountered this concept, perhaps is within a concept group
				return;
			}
			// A null CUI is taken to mean the element is not a Concept, so the annotation is left
			// as it is and a warning is logged.
			String cui = Utils.getFeatureValue(mainConcept, "cui", logger);
			if (cui == null) {
				String msg = new StringBuilder("Annotation ")
						.append(conceptsInParenthesis.getType().getName()).append(" \"")
						.append(conceptsInParenthesis.getCoveredText())
						.append(" contained a non-Concept object in its concepts array. ").toString();
				msg += "It will not be consolidated into a single med.Concept if it was only 1 concept insde the parenthesis.";
				logger.log(Level.WARNING, msg);
				return;
			}
			int address = makeConcept(cas, cui, conceptsInParenthesis, mainConcept);
			// Zero means makeConcept could not find the med.Concept type, so nothing is added or
			// removed.
			if (address == 0) return;
			conceptsToAdd.add(address);
			conceptsToRemove.add(mainConcept);
		}
	}

	@SuppressWarnings("unchecked")
	private AnnotationIndex<Annotation> getIndexForType(JCas cas, String type) {
		Type umlsConceptType = cas.getTypeSystem().getType(type);
		if (umlsConceptType == null) {
			logger.log(Level.WARNING, new StringBuilder(String.valueOf(type))
					.append(" was not found in the type system. No synonyms Concepts will be identified.").toString());
			// Callers check for null and skip their loop, so a missing type only logs this
			// warning.
			return null;
		}
		return cas.getAnnotationIndex(umlsConceptType);
	}
	
	private void consolidateSynonyms(JCas cas, Annotation conceptGroup,
			Set<Integer> conceptsToAdd, Set<FeatureStructure> conceptsToRemove) {
		Type type = conceptGroup.getType();
		Feature mainConceptFeature = type.getFeatureByBaseName("mainConcept");
		FeatureStructure mainConcept = Utils.getFirstElementFromArrayFeature(conceptGroup, mainConceptFeature);
		String cui = Utils.getFeatureValue(mainConcept, "cui", logger);
		Feature conceptsFeature = type.getFeatureByBaseName("concepts");
		FeatureStructure conceptsFS = conceptGroup.getFeatureValue(conceptsFeature);
		if (conceptsFS == null) return;
		if (!conceptsFS.getType().isArray()) return;
		FSArray concepts = (FSArray) conceptsFS;
		// An empty concepts array leaves the group and its main concept as they are.
		if (concepts.size() == 0) return;
		
		String consolidateString = Utils.getFeatureValue(conceptGroup, "consolidate", logger);
		// Boolean.parseBoolean is true only for "true" in any letter case; a missing or other
		// value falls through to the synonym check.
		if (Boolean.parseBoolean(consolidateString)) {
			// create only one concept of type com.ibm.watson.hutt.med.Concept
			int address = makeConcept(cas, cui, conceptGroup, mainConcept);
			if (address != 0) {
				conceptsToAdd.add(address);
			}
			// remove the main concept and the med.Concept entries of the array
			conceptsToRemove.add(mainConcept);
			for (int i = 0; i < concepts.size(); i++) {
				FeatureStructure concept = concepts.get(i);
				// Only elements whose type name is exactly med.Concept are removed; subtypes and
				// other types stay indexed, and the group itself is not removed in this branch.
				if (concept.getType().getName().equals(MED_CONCEPT_TYPE)) {
					conceptsToRemove.add(concept);
				}
			}
			return;
		}
		
		// go through concepts and check if they are synonyms
		List<FeatureStructure> synonymConcepts = new ArrayList<FeatureStructure>();
		String canonicalCUI = cui;
		FeatureStructure canonicalConcept = mainConcept;
		for (int i = 0; i < concepts.size(); ++i) {
			FeatureStructure concept = concepts.get(i);
			String additionalCUI = Utils.getFeatureValue(concept, "cui", logger);
			// Each array concept is tested against the main concept's CUI; an element with that
			// same CUI counts as a synonym.
			String synonymCUI = areSynonyms(cui, additionalCUI);
			if (synonymCUI != null) {
				synonymConcepts.add(concept);
				// a concept with the main concept's CUI keeps the canonical CUI found so far
				if (!Utils.getFeatureValue(mainConcept, "cui", logger).equals(synonymCUI)) {
					// Example: with a file line "C=A=B", main CUI A and an element with CUI B,
					// areSynonyms returns C, so canonicalCUI becomes C but canonicalConcept stays
					// the main concept since B is not C; an element with CUI C would also become
					// canonicalConcept.
					canonicalCUI = synonymCUI;
					if (synonymCUI.equals(additionalCUI)) {
						canonicalConcept = concept;
					}
				}
			}
		}
		
		// The concepts are removed only when every array element matched, the group itself only
		// when the new concept was created too.
		if (synonymConcepts.size() == concepts.size()) {
			// concepts in array are all synonyms of the main concept. Consolidate them into med.Concept.
			conceptsToRemove.add(mainConcept);
			conceptsToRemove.addAll(synonymConcepts);
			// The new concept takes its CUI from canonicalCUI, its preferredName, mappedFrom and
			// embeddedValue from canonicalConcept, and its begin and end from the group.
			int address = makeConcept(cas, canonicalCUI, conceptGroup, canonicalConcept);
			if (address != 0) {
				conceptsToAdd.add(address);
				conceptsToRemove.add(conceptGroup);
			}
		}
	}
	
	private String areSynonyms(String cui1, String cui2) {
		// Identical CUIs are synonyms even when no synonyms file was loaded.
		if (cui1.equals(cui2)) {
			return cui1;
		}
		for (SynonymCUISet synonymCUIs : synonyms) {
			if (synonymCUIs.contains(cui1) && synonymCUIs.contains(cui2)) {
				return synonymCUIs.getCanonicalCUI();
			}
		}
		return null;
	}

	private int makeConcept(JCas cas, String cui, Annotation conceptGroup, FeatureStructure mainConcept) {
		// the new concept is built through the low-level CAS API
		@SuppressWarnings("deprecation")
		LowLevelCAS llCas = cas.getLowLevelCas();
		LowLevelTypeSystem typeSystem = llCas.ll_getTypeSystem();
		int lowLevelCode = typeSystem.ll_getCodeForTypeName("com.ibm.watson.hutt.med.Concept");
		// A code of 0 means the type name is not in the type system; 0 is also the failure value
		// callers test for.
		if (lowLevelCode == 0) {
			logger.log(Level.WARNING, "Type com.ibm.watson.hutt.med.Concept is not known in the current type system.");
			return 0;
		}
		
		// The new structure is created but not indexed; process adds it to the indexes by address
		// after all groups are handled.
		int address = ((CASImpl) llCas).ll_createFSAnnotCheck(lowLevelCode);
		
		int beginCode = typeSystem.ll_getCodeForFeatureName("com.ibm.watson.hutt.med.Concept:begin");
		llCas.ll_setIntValue(address, beginCode, conceptGroup.getBegin());
		
		int endCode = typeSystem.ll_getCodeForFeatureName("com.ibm.watson.hutt.med.Concept:end");
		llCas.ll_setIntValue(address, endCode, conceptGroup.getEnd());
		
		Utils.setLowLevelFeatureValue(llCas, address, "com.ibm.watson.hutt.med.Concept", "cui", cui, logger);
		Utils.setLowLevelFeatureValue(llCas, address, "com.ibm.watson.hutt.med.Concept", "preferredName", Utils.getFeatureValue(mainConcept, "preferredName", logger), logger);
		Utils.setLowLevelFeatureValue(llCas, address, "com.ibm.watson.hutt.med.Concept", "mappedFrom", Utils.getFeatureValue(mainConcept, "mappedFrom", logger), logger);
		Utils.setLowLevelFeatureValue(llCas, address, "com.ibm.watson.hutt.med.Concept", "embeddedValue", Utils.getFeatureValue(mainConcept, "embeddedValue", logger), logger);
		// componentId records this annotator's class name on every concept it creates.
		Utils.setLowLevelFeatureValue(llCas, address, "com.ibm.watson.hutt.med.Concept", "componentId", getClass().getCanonicalName(), logger);
		
		return address;
	}
	
	private void readSynonymsFile(UimaContext aContext, String synonymsFileName) {
		File mappingFile = Utils.findFile(aContext, synonymsFileName);
		if (mappingFile == null) {
			logger.log(Level.WARNING, new StringBuilder("The synonyms file ")
					.append(synonymsFileName).append(" was not found in the classpath, data path, or ICA workspace.").toString());
			return;
		}
		
		BufferedReader reader = null;
		try {
			reader = new BufferedReader(new FileReader(mappingFile));
			String line;
			while ((line = reader.readLine()) != null) {
				// Only lines whose first character is '#' are whole-line comments; on other lines,
				// text from the first '#' on is dropped at the next step.
				if (line.startsWith("#") || line.trim().isEmpty()) continue;
				String[] synonymsAndComment = line.trim().split("#");
   			    // Spaces are removed and the rest is split on '=', e.g. "A = B = C # note" gives
   			    // [A, B, C] with A as the canonical CUI.
   			    String[] synonymsArray = synonymsAndComment[0].replaceAll(" ", "").split("=");
   			    if (synonymsArray.length < 2) {
				   logger.log(Level.WARNING, new StringBuilder("Read incorrectly formatted entry from the synonyms file: ")
									.append(line).toString());
				   continue;
   			    }
   			    String canonincalCUI = synonymsArray[0];
   			    // The set is built from the whole array, so it holds the canonical CUI as well as
   			    // the others.
   			    SynonymCUISet synonymsInLine = new SynonymCUISet(canonincalCUI, Arrays.asList(synonymsArray));
   			    synonyms.add(synonymsInLine);
			}
		} catch (FileNotFoundException e) {
			logger.log(Level.WARNING, new StringBuilder("The ConceptMapper mapping file ")
					.append(synonymsFileName).append(" was not found.").toString());
		} catch (IOException e) {
			logger.log(Level.WARNING, new StringBuilder("Error reading ConceptMapper mapping file ")
					.append(synonymsFileName).toString());
		} finally {
			if (reader != null) {
				try { reader.close(); } catch (IOException e) { }
			}
		}  
	}
	
	/**
	 * Holds all CUIs from one synonyms-file line, plus the CUI that consolidated concepts take
	 * when two of its members match.
	 */
	private static class SynonymCUISet extends HashSet<String> {
		private static final long serialVersionUID = 1L;
		private String canonicalCUI;

		SynonymCUISet(String canonicalCUI, Collection<? extends String> synonyms) {
			super(synonyms);
			this.canonicalCUI = canonicalCUI;
		}

		public String getCanonicalCUI() {
			return canonicalCUI;
		}
	}
}
