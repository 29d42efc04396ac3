package com.ibm.watson.langware.annotators;

import com.ibm.watson.langware.util.Utils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.regex.Pattern;

import org.apache.uima.UimaContext;
import org.apache.uima.analysis_component.JCasAnnotator_ImplBase;
import org.apache.uima.analysis_engine.AnalysisEngineProcessException;
import org.apache.uima.cas.Feature;
import org.apache.uima.cas.Type;
import org.apache.uima.cas.impl.CASImpl;
import org.apache.uima.cas.impl.LowLevelCAS;
import org.apache.uima.cas.impl.LowLevelIndexRepository;
import org.apache.uima.cas.impl.LowLevelTypeSystem;
import org.apache.uima.cas.text.AnnotationIndex;
import org.apache.uima.jcas.JCas;
import org.apache.uima.jcas.tcas.Annotation;
import org.apache.uima.resource.ResourceInitializationException;
import org.apache.uima.util.Level;
import org.apache.uima.util.Logger;

/**
 * This annotator maps concept annotations from UMLS to another ontology defined in a mapping file. The override
 * features defined in the mapping file take precedence over those coming from the mapped concept.
 */
public class ConceptAnnotator extends JCasAnnotator_ImplBase {

	/**
	 * The type of every annotation this class creates, and the type whose features are written
	 * through the low-level CAS.
	 */
	private static final String MED_CONCEPT_TYPE = "com.ibm.watson.hutt.med.Concept";
	private static final String UMLS_CONCEPT_TYPE = "com.ibm.watson.hutt.umls.Concept";

	private static final String TYPE_MAPPINGS_FILE_CONFIG_PARAM = "typeFile";
	private static final String CUI_MAPPINGS_FILE_CONFIG_PARAM = "cuiFile";

	/**
	 * Criteria read from the type file, matched against the full type name of a UMLS concept
	 * annotation.
	 */
	private Set<String> typesToMap = new HashSet<String>();
	/**
	 * Criteria read from the CUI file, matched against the value of the annotation's cui feature.
	 */
	private Set<String> cuisToMap = new HashSet<String>();
	private Map<String, Map<String, String>> mappingCriteriaToFeatures = new HashMap<String, Map<String, String>>();;
	/**
	 * One rank map is shared by both files, so rank numbering carries on from the CUI file into
	 * the type file.
	 */
	private Map<String, Integer> mappingCriteriaToRank = new HashMap<String, Integer>();

	private Logger logger;

	@Override
	public void initialize(UimaContext context) throws ResourceInitializationException {
		super.initialize(context);
		logger = context.getLogger();

		// The CUI file is read first, so its entries take the higher ranks and win a span against
		// type entries.
		String cuiMappingFileName = (String) context.getConfigParameterValue(CUI_MAPPINGS_FILE_CONFIG_PARAM);
		if (cuiMappingFileName != null) {
			readMappingFile(context, cuiMappingFileName, cuisToMap);
		}

		String typeMappingFileName = (String) context.getConfigParameterValue(TYPE_MAPPINGS_FILE_CONFIG_PARAM);
		if (typeMappingFileName != null) {
			readMappingFile(context, typeMappingFileName, typesToMap);
		}

	}

	@Override
	/**
	 * Processes the Umls Concepts using the mapping files. For each UMLS concept whose CUI (Concept Unique Identifier)
	 * or type is listed in a mapping file, the annotator adds a med Concept annotation.
	 */
	public void process(JCas cas) throws AnalysisEngineProcessException {

		//The map keeps track of the concept annotation for each span
		//The span key is in the form start-end, example 10-20
		//The concept annotation value stored in the map contains the address of the Annotation
		//and its rank, which is used to keep the highest ranked concept for every span.
		Map<String, MappedConcept> spanKeyToMappedConcept = new HashMap<String, MappedConcept>();

		// Without the UMLS type there is nothing to read, so the CAS is left unchanged.
		Type umlsConceptType = cas.getTypeSystem().getType(UMLS_CONCEPT_TYPE);
		if (umlsConceptType == null) {
			logger.log(Level.WARNING, UMLS_CONCEPT_TYPE + " was not found in the type system. "
															+ "No Concepts will be created.");
			return;
		}
		AnnotationIndex<Annotation> allAnnotations = cas.getAnnotationIndex(umlsConceptType);

		for (Annotation annotation : allAnnotations) {
			addConcept(annotation, cas, spanKeyToMappedConcept);
		}

		// Indexing waits until every UMLS annotation has been seen, so that only the best-ranked
		// concept for each span is indexed. Losing candidates stay unindexed in the CAS.
		Collection<MappedConcept> newConcepts = spanKeyToMappedConcept.values();

		//Add all the ConceptValue annotations into the CAS
		//The annotations are added only after all the processing is complete.
		for (MappedConcept newConcept : newConcepts) {
			// An address of 0 comes from makeConcept when the med Concept type is missing, and it
			// is never indexed.
			if (newConcept.getAddress() == 0) {
				continue;
			}

			try {
				LowLevelIndexRepository repository = cas.getLowLevelIndexRepository();
				repository.ll_addFS(newConcept.getAddress());
			} catch(NullPointerException e) {
				logger.log(Level.WARNING,
						"ConceptAnnotator could not create copy annotation for mapping.");
				logger.log(Level.WARNING,
						"Your types' features may not be compatible. Please make sure the features match in both types.");
			}
		}
	}

	/**
	 * Add the specified mapped ConceptValue to the UIMA CAS object when appropriate.
	 * @param umlsConceptAnnotation the UMLS concept annotation being processed
	 * @param cas the jCas through which ConceptValues are added
	 */
	private void addConcept(Annotation umlsConceptAnnotation, JCas cas,
									Map<String, MappedConcept> spanKeyToMappedConcept) {
		Type annotType = umlsConceptAnnotation.getType();
		Feature cuiFeature = annotType.getFeatureByBaseName("cui");

		// Annotations with no primitive cui feature are skipped, because getStringValue needs a
		// primitive range.
		if (cuiFeature == null) { return; }
		if((!cuiFeature.getRange().isPrimitive())) { return; }

		String cui = umlsConceptAnnotation.getStringValue(cuiFeature);
		String typeName = annotType.getName();
		String spanKey = new StringBuilder().append(umlsConceptAnnotation.getBegin())
								.append("-").append(umlsConceptAnnotation.getEnd()).toString();

		String mappingCriteria = null;
		// When an annotation matches both a CUI and a type, the CUI match is used.
		if (cuisToMap.contains(cui)) {
			mappingCriteria = cui;
		} else if (typesToMap.contains(typeName)) {
			mappingCriteria = typeName;
		}

		if (mappingCriteria == null) { return; }

		// A feature structure is created for every match, including ones that later lose the rank
		// contest for their span.
		int newConceptAddress = makeConcept(cas, umlsConceptAnnotation, mappingCriteria);

		MappedConcept newConcept = new MappedConcept(newConceptAddress,
															mappingCriteriaToRank.get(mappingCriteria));
		MappedConcept existingConcept = spanKeyToMappedConcept.get(spanKey);
		if (existingConcept == null) {
			spanKeyToMappedConcept.put(spanKey, newConcept);
		} else {
			// The comparison is strict, so when ranks are equal the concept seen first for the
			// span is kept.
			if (newConcept.isHigherRank(existingConcept)) {
				spanKeyToMappedConcept.put(spanKey, newConcept);
			}
		}
	}

	/**
	 * Constructs low level the ConceptValue FS, sets the attributes of ConceptValue features
	 * from the UMLS concept annotation features
	 * @param cas the jCas used to created ConceptValue annotations
	 * @param umlsConceptAnnotation the UMLS concept annotation being processed
	 * @return the created new feature structure
	 */
	private int makeConcept(JCas cas, Annotation umlsConceptAnnotation, String criteria) {
		LowLevelCAS llCas = cas.getLowLevelCas();
		LowLevelTypeSystem typeSystem = llCas.ll_getTypeSystem();

		int lowLevelCode = typeSystem.ll_getCodeForTypeName(MED_CONCEPT_TYPE);
		// Code 0 is treated as an unknown type. The caller then gets address 0 and nothing is
		// created.
		if (lowLevelCode == 0) {
			logger.log(Level.WARNING,
					"Type "+MED_CONCEPT_TYPE+" is not known in the current type system.");
			return 0;
		}
		int llAddr = ((CASImpl) llCas).ll_createFSAnnotCheck(lowLevelCode);

		int beginCode = typeSystem.ll_getCodeForFeatureName(MED_CONCEPT_TYPE+":begin");
		llCas.ll_setIntValue(llAddr, beginCode, umlsConceptAnnotation.getBegin());

		int endCode = typeSystem.ll_getCodeForFeatureName(MED_CONCEPT_TYPE+":end");
		llCas.ll_setIntValue(llAddr, endCode, umlsConceptAnnotation.getEnd());

		Utils.setLowLevelFeatureValue(llCas, llAddr, MED_CONCEPT_TYPE, "cui",
				Utils.getFeatureValue(umlsConceptAnnotation, "cui", logger), logger);
		Utils.setLowLevelFeatureValue(llCas, llAddr, MED_CONCEPT_TYPE, "preferredName",
				Utils.getFeatureValue(umlsConceptAnnotation, "preferredName", logger), logger);

		String mappedFromType = umlsConceptAnnotation.getType().getName();
		// If the criteria equals the type name, the match was by type. For example,
		// "com.ibm.watson.hutt.umls.Concept by type".
		String mappedBy = mappedFromType.equals(criteria) ? " by type" : " by CUI";

		Utils.setLowLevelFeatureValue(llCas, llAddr, MED_CONCEPT_TYPE, "mappedFrom", mappedFromType + mappedBy, logger);
		Utils.setLowLevelFeatureValue(llCas, llAddr, MED_CONCEPT_TYPE, "componentId", this.getClass().getCanonicalName(), logger);
		// Defaults to empty. A "value=" override from the mapping file is renamed to embeddedValue
		// and replaces this below.
		Utils.setLowLevelFeatureValue(llCas, llAddr, MED_CONCEPT_TYPE, "embeddedValue", "", logger);

		//Set the features from the mapping criteria. These will override values coming from the mapped concept.
		Map<String, String> additionalFeaturesToSet = mappingCriteriaToFeatures.get(criteria);
		// A criteria line with no features after the ':' has no override map.
		if (additionalFeaturesToSet == null) { return llAddr; }

		Set<Map.Entry<String,String>> additionalFeatures = additionalFeaturesToSet.entrySet();
		for (Map.Entry<String, String> additionalFeatureNameValue : additionalFeatures) {
			String featureName = additionalFeatureNameValue.getKey();
			String value = additionalFeatureNameValue.getValue();
			Utils.setLowLevelFeatureValue(llCas, llAddr, MED_CONCEPT_TYPE, featureName, value, logger);
		}

		return llAddr;
	}

	/**
	 * Reads the mapping file into an internal data structure required for mapping.
	 * The mapping file must have the following format:
	 * (cui|type) : (specifiedFeature=newValue)+ #comment
	 *
	 * For example:
	 * C1266132 : code=C0006142
	 * bornAt-1 # this is a comment
	 *
	 * Entries are ranked by their order in the file; a repeated criteria is ignored.
	 */
	private void readMappingFile(UimaContext aContext, String mapFileName, Set<String> destinationSet) {

		File mappingFile = Utils.findFile(aContext, mapFileName);
		// A missing file leaves that set empty, so nothing is matched through it, but the
		// annotator still runs.
		if (mappingFile == null) {
			logger.log(Level.WARNING, "The mapping file " + mapFileName
					+ " was not found in the classpath, data path, or ICA workspace.");
			return;
		}

		BufferedReader reader = null;

		try {
			reader = new BufferedReader(new FileReader(mappingFile));

			String line;

			while ((line = reader.readLine()) != null) {

				if (line.startsWith("#") || line.trim().isEmpty()) { continue; }
				// Everything after the first '#' is a trailing comment and is dropped.
				String[] mappingAndComment = line.trim().split("#");

				String[] mappingCriteriaAndFeatures = mappingAndComment[0].trim().split(":");
				// A line with more than one ':' is rejected. With no ':' at all, it is a criteria
				// without overrides.
				if (mappingCriteriaAndFeatures.length > 2) {
					logger.log(Level.WARNING,
							"Read incorrectly formatted entry from the mapping file: " + line);
					continue;
				}

				String mappingCriteria = mappingCriteriaAndFeatures[0].trim();
				// Each file is checked only against its own set. The first occurrence keeps its
				// rank and overrides.
				if (destinationSet.contains(mappingCriteria)) {
					logger.log(Level.WARNING, "ConceptValue ConceptAnnotator: Duplicate mapping criteria '"
							+ mappingCriteria
							+ "' found, it will be ignored. The first entry with its original priority will be used.");
					continue;
				}

				destinationSet.add(mappingCriteria);
				// Earlier entries rank higher. The first criteria read gets 32767, the second
				// 32766, and so on.
				mappingCriteriaToRank.put(mappingCriteria, Short.MAX_VALUE - mappingCriteriaToRank.size());

				if (mappingCriteriaAndFeatures.length > 1) {
					String featuresToSet = mappingCriteriaAndFeatures[1].trim();
					// String.split takes a regex, so '+' must be quoted to split on the literal
					// plus sign.
					String[] allFeatures = featuresToSet.split(Pattern.quote("+"));
					Map<String, String> featuresMap = new HashMap<String, String>();

					for (String featureEntry : allFeatures) {
						String[] featureAndValue = featureEntry.split("=");
						// A feature entry without exactly one '=' is dropped silently. The rest of
						// the line is still used.
						if (featureAndValue.length != 2) {
							continue;
						}
						String featureName = featureAndValue[0];
						if (featureName.equals("value")) {
							featureName = "embeddedValue";
						}
						featuresMap.put(featureName, featureAndValue[1]);
					}
					mappingCriteriaToFeatures.put(mappingCriteria, featuresMap);
				}
			}
		} catch (FileNotFoundException e) {
			logger.log(Level.WARNING, "The ConceptMapper mapping file " + mapFileName + " was not found.");
		} catch (IOException e) {
			logger.log(Level.WARNING, "Error reading ConceptMapper mapping file "+ mapFileName);
		} finally {
			if (reader != null) {
				try {
					reader.close();
				} catch (IOException e) {
					logger.log(Level.WARNING, "Error closing ConceptMapper mapping file " + mapFileName);
				}
			}
		}
	}

	/**
	 * Class to keep the address of a feature structure and its priority.
	 */
	public static class MappedConcept {
		private Integer address;
		private Integer rank;

		public MappedConcept(Integer address, Integer rank) {
			this.address = address;
			this.rank = rank;
		}

		public Integer getAddress() { return address; }

		public boolean isHigherRank(MappedConcept mappedConcept) {
			if (this.rank > mappedConcept.rank) { return true; }
			return false;
		}
	}
}
