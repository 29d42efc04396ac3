/*
 * Appends to a text file the sentences of each CAS that contain a matching annotation of every
 * type listed in typesToExtract, one sentence per line. For each entry, process collects the set
 * of sentences enclosing its matching annotations via findSentence; getCommonSentences then
 * intersects those sets and the covered text of each remaining sentence is written. initialize
 * names the file after the entries and empties it unless append is set.
 */
package com.ibm.watson.langware.tools.annotators;

import com.ibm.watson.langware.util.EclipseProxy;

import java.io.File;
import java.io.FileWriter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.apache.uima.UimaContext;
import org.apache.uima.analysis_component.JCasAnnotator_ImplBase;
import org.apache.uima.analysis_engine.AnalysisEngineProcessException;
import org.apache.uima.cas.FSIterator;
import org.apache.uima.cas.Type;
import org.apache.uima.cas.text.AnnotationIndex;
import org.apache.uima.jcas.JCas;
import org.apache.uima.jcas.tcas.Annotation;
import org.apache.uima.resource.ResourceInitializationException;

/**
 * This annotator generates an output text file containing the document's sentences that
 * can be used to train a relation annotator
 */
public class SentenceExtractor extends JCasAnnotator_ImplBase
{
	private static final String DESTINATION = "destinationFolder";
	private static final String SENTENCE = "uima.tt.SentenceAnnotation";
	private static final String EXTRACTED_TYPES = "typesToExtract";
	private static final String APPEND = "append";
	
	private File outputFile;
	private String destination;
	private List<String> types;
	
	@Override
	public void initialize(UimaContext aContext) 
			throws ResourceInitializationException 
	{
		super.initialize(aContext);
		try
		{
			destination = (String) aContext.getConfigParameterValue(DESTINATION);
			boolean append = (Boolean) aContext.getConfigParameterValue(APPEND);
			types = Arrays.asList((String[]) aContext.getConfigParameterValue(EXTRACTED_TYPES));
			
			String filename = constructFilename();
			File dir = EclipseProxy.getFile(destination);
			dir.mkdirs();
			outputFile = new File(dir, filename);
			if (outputFile.isFile() && !append)
			{
				FileWriter writer = new FileWriter(outputFile);
				writer.close();
			}
		}
		catch (Exception e)
		{
			throw new ResourceInitializationException(e);
		}
	}
	
	/**
	 * Builds the name from the short type names: "a.b.Tumor:stage=I" gives Tumor(stage=I), and a
	 * second entry "a.b.Drug" makes it Tumor(stage=I)+Drug.txt.
	 */
	private String constructFilename()
	{
		String filename = null;
		for (String t: types)
		{
			String [] tokens = t.split(":");
			String s = tokens[0].substring(tokens[0].lastIndexOf('.') + 1);
			if (tokens.length == 2)
				s += "(" + tokens[1] + ")";
			filename = filename != null? filename + "+" + s: s;
		}
		
		return filename + ".txt";
	}
	
	public void process(JCas jcas) 
			throws AnalysisEngineProcessException
	{
		Type sentenceType = jcas.getTypeSystem().getType(SENTENCE);
		List<Set<Annotation>> typeSentences = new ArrayList<Set<Annotation>>();

		try
		{
			AnnotationIndex<Annotation> sentenceAnnotations = jcas.getAnnotationIndex(sentenceType);
			for (String t: types)
			{
				String [] tokens = t.split(":");
				Type type = jcas.getTypeSystem().getType(tokens[0]);
				AnnotationIndex<Annotation> typeAnnotations = jcas.getAnnotationIndex(type);
				Annotation typeAnnotation = null;
				FSIterator<Annotation> iterator = typeAnnotations.iterator();
				Set<Annotation> typeSentenceAnnotations = new HashSet<Annotation>();
				while (iterator.hasNext())
				{
					typeAnnotation = iterator.next();
					// Without a condition every annotation of the type counts, and a condition
					// that does not split into exactly one name=pattern pair also leaves found
					// true; otherwise the feature value must fully match the regex.
					boolean found = true;
					if (tokens.length == 2)
					{
						String [] nvpair = tokens[1].split("=");
						if (nvpair.length == 2)
						{
							String value = typeAnnotation.getFeatureValueAsString(type.getFeatureByBaseName(nvpair[0]));
							found = value.matches(nvpair[1]);
						}
					}
					
					if (found)
					{
						// An annotation not wholly inside one sentence yields null and adds no
						// sentence.
						Annotation sentence = findSentence(typeAnnotation, sentenceAnnotations);
						if (sentence != null)
							typeSentenceAnnotations.add(sentence);
					}
				}
				// One set is added per entry, in the order of types, even when empty; an empty set
				// makes the intersection empty.
				typeSentences.add(typeSentenceAnnotations);
			}
			
			FileWriter writer = new FileWriter(outputFile, true);
			// The sentences come from a HashSet, so the lines need not follow document order.
			for (Annotation sentence: getCommonSentences(typeSentences))
				writer.append(sentence.getCoveredText() + "\n");
			writer.close();
			EclipseProxy.refreshResource(destination);
		}
		catch (Exception e)
		{
			throw new AnalysisEngineProcessException(e);
		}
	}
	
	/**
	 * Keeps each sentence of the first set that every other set also contains; for sets {S1,S2}
	 * and {S2,S3} the result is {S2}. The first set is removed from the caller's list.
	 */
	private Set<Annotation> getCommonSentences(List<Set<Annotation>> typeSentences)
	{
		Set<Annotation> common = new HashSet<Annotation>();
		
		Set<Annotation> primary = typeSentences.remove(0);
		for (Annotation sentence: primary)
		{
			boolean found = true;
			for (Set<Annotation> secondary: typeSentences)
			{
				if (!secondary.contains(sentence))
				{
					found = false;
					break;
				}
			}
			if (found)
				common.add(sentence);
		}
		
		return common;
	}
	
	/**
	 * Linear scan of the sentence index that returns the first sentence whose span encloses the
	 * annotation's begin and end, or null when none does.
	 */
	private Annotation findSentence(Annotation site, AnnotationIndex<Annotation> sentences)
	{
		FSIterator<Annotation> iterator = sentences.iterator();
		while (iterator.hasNext())
		{
			Annotation sentence = iterator.next();
			if (site.getBegin() >= sentence.getBegin() &&
					site.getEnd() <= sentence.getEnd())
				return sentence;
		}	
		return null;
	}
}
