package com.ibm.watson.langware.annotators;

import com.ibm.watson.langware.util.Utils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.Reader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.apache.uima.UIMAFramework;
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
 * Removes annotations that have the same CUI as a value passed in to 
 * the annotator.  The annotation types and the name of the feature holding
 * the CUI are configurable.
 */
public class CuiFilter extends JCasAnnotator_ImplBase {

	/**
	 * Configuration parameter indicating the file containing the list of CUIs to be filtered.
	 * This parameter can be empty.  The file should contain
	 * one CUI per line, possibly in a column delimited by white space.  Lines
	 * that start with a # are skipped.
	 */
	private static final String CONFIG_PARAM_CUI_FILE = "CuiFile";
	
	/**
	 * Configuration parameter indicating the list of CUIs to be filtered.
	 * This parameter can be empty.
	 */
	private static final String CONFIG_PARAM_CUI_LIST = "CuiList";
	
	/**
	 * Configuration parameter indicating the list of annotation types that should be
	 * subjected to filtering.
	 */
	private static final String CONFIG_PARAM_ANNOTATIONS = "Annotations";
	
	/**
	 * Configuration parameter indicating the name of the feature in the annotation
	 * containing the CUI.  This parameter is optional.  The default is "cui".
	 */
	private static final String CONFIG_PARAM_FEATURE_NAME = "FeatureName";
	
	
	/**
	 * Unused in the code shown here.
	 */
	String viewName = null;
	String featureName = null;
	/**
	 * A set, so a CUI listed both in the file and in the parameter, or twice in either, is held
	 * once.
	 */
	Set<String> cuiList = new HashSet<String>();
	List<String> annotations = new ArrayList<String>();
	
	/**
	 * Logger object
	 */
	Logger logger = UIMAFramework.getLogger(CuiFilter.class);
	
	
	
	
	/**
	 * Load the list of CUIs to be filtered out of final results
	 */
	@Override
	public void initialize(UimaContext aContext) throws ResourceInitializationException {
		super.initialize(aContext);
		BufferedReader br = null;
		Reader reader = null;
		try {
			// read CUIs from file
			String cuiFileName = (String)aContext.getConfigParameterValue(CONFIG_PARAM_CUI_FILE);
			if ( cuiFileName != null ) {
				File cuiFile = Utils.findFile(aContext, cuiFileName);
				if ( cuiFile != null ) {
					logger.log(Level.FINE, "Reading CUIs from: " + cuiFileName);
					reader = new FileReader(cuiFile);
					br = new BufferedReader(reader);
					String line;
					while( (line = br.readLine() ) != null ) {
						// Only the first whitespace-separated column is kept, so a line "C0001
						// Fever" yields "C0001".
						String[] tokens = line.trim().split("\\s+");
						// Lines whose first token starts with # are treated as comments.
						if ( tokens.length > 0 && !tokens[0].startsWith("#") ) {
							cuiList.add(tokens[0]);
						}
					}
				}
			}	
			
			// read CUIs from list
			String[] cuiListParm = (String[])aContext.getConfigParameterValue(CONFIG_PARAM_CUI_LIST);
			if ( cuiListParm != null && cuiListParm.length > 0) {
				// CUIs from the parameter are merged with those already read from the file, not
				// used in their place.
				cuiList.addAll(Arrays.asList(cuiListParm));
			}
			logger.log(Level.FINE, "Filtering CUIs: " + cuiList);
			
			// get list of annotations names
			annotations = Arrays.asList(
					(String[])aContext.getConfigParameterValue(CONFIG_PARAM_ANNOTATIONS));
			logger.log(Level.FINE, "From annotations: " + annotations);
			
			// get feature name
			featureName = (String)aContext.getConfigParameterValue(CONFIG_PARAM_FEATURE_NAME);
			// A null or empty parameter falls back to the feature name "cui".
			featureName = (featureName==null||featureName.isEmpty())? "cui" : featureName;
			logger.log(Level.FINE, "Using feature: " + featureName);
			
		} catch (Exception e) {
			// Any configuration error is logged and makes initialization fail.
			logger.log(Level.WARNING, "Error reading configuration", e);
			throw new ResourceInitializationException(e);
		} finally {
			try {
				if ( br != null ) br.close();
				if ( reader != null ) reader.close();
			} catch (IOException e) {
				logger.log(Level.WARNING, "Error reading configuration", e);
			}
		}
	}

	@Override
	public void process(JCas jcas) throws AnalysisEngineProcessException {
		// Matches are collected first and removed after every type has been scanned, so the
		// indexes are not changed while they are being iterated.
		List<Annotation> removeList = new ArrayList<Annotation>();
		
		for (String annoName : annotations) {
			Type type = jcas.getTypeSystem().getType(annoName);
			// Types not present in the CAS type system are skipped silently.
			if ( type == null ) {
				continue;
			}
			Feature cuiFeature = type.getFeatureByBaseName(featureName);
			if ( cuiFeature == null ) {
				logger.log(Level.FINE, "CUI feature " + featureName + " is null for annotation " + annoName);
				continue;
			}
			
			// iterate and compare CUIs
			AnnotationIndex<Annotation> annoIndex = jcas.getAnnotationIndex(type);
			FSIterator<Annotation> iterator = annoIndex.iterator();
			while ( iterator.hasNext() ) {
				Annotation anno = iterator.next();
				String cui = anno.getFeatureValueAsString(cuiFeature);
				if ( cuiList.contains(cui) ) {
					removeList.add(anno);
					logger.log(Level.FINE, "Removing annotation with CUI " + cui + ": " + anno);
				}
			}
		}
		
		// remove annotations that match
		for (Annotation anno : removeList) {
			// This only takes the annotation out of the indexes. The feature structure itself
			// stays in the CAS.
			jcas.removeFsFromIndexes(anno);
		}
	}

}
