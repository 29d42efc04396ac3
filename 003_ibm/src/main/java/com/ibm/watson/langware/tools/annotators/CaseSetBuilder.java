/*
 * Writes the question id of a CAS to one text file when the CAS satisfies every entry of the
 * typesToMatch list, so a run over many CASes leaves a list of matching cases. initialize resolves
 * the file from destinationFolder and empties it unless append is set. process checks the entries
 * in order, stops at the first one that fails, and only after all pass appends the id and calls
 * EclipseProxy.refreshResource on the destination.
 */
package com.ibm.watson.langware.tools.annotators;

import com.ibm.watson.langware.util.EclipseProxy;
import com.ibm.watson.langware.util.Utils;

import java.io.File;
import java.io.FileWriter;
import java.util.Arrays;
import java.util.List;

import org.apache.uima.UIMAFramework;
import org.apache.uima.UimaContext;
import org.apache.uima.analysis_component.JCasAnnotator_ImplBase;
import org.apache.uima.analysis_engine.AnalysisEngineProcessException;
import org.apache.uima.cas.FSIterator;
import org.apache.uima.cas.Type;
import org.apache.uima.cas.text.AnnotationIndex;
import org.apache.uima.jcas.JCas;
import org.apache.uima.jcas.tcas.Annotation;
import org.apache.uima.resource.ResourceInitializationException;
import org.apache.uima.util.Level;
import org.apache.uima.util.Logger;

/**
 * This annotator generates an output text file containing a list of question Ids taken from 
 * the CAS that match an optional list of conditions on annotations sharing the same CAS
 */
public class CaseSetBuilder extends JCasAnnotator_ImplBase
{
	Logger logger = UIMAFramework.getLogger(CaseSetBuilder.class);

	private static final String DESTINATION = "destinationFolder";
	private static final String MATCH_TYPES = "typesToMatch";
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
			// The append value is unboxed directly, so an unset value fails initialization; when
			// it is false, an existing file is truncated below by opening it without append and
			// closing it at once.
			boolean append = (Boolean) aContext.getConfigParameterValue(APPEND);
			types = Arrays.asList((String[]) aContext.getConfigParameterValue(MATCH_TYPES));
			
			outputFile = EclipseProxy.getFile(destination);
			outputFile.getParentFile().mkdirs();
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
	
	public void process(JCas jcas) 
			throws AnalysisEngineProcessException
	{
		try
		{
			String qid = Utils.getQuestionId(jcas);
			for (String t: types)
			{
				// An entry is either a type name or "type:feature=regex"; "x.Tumor:stage=I.*"
				// gives tokens x.Tumor and stage=I.*, and nvpair stage and I.*.
				String [] tokens = t.split(":");
				Type type = jcas.getTypeSystem().getType(tokens[0]);
				AnnotationIndex<Annotation> typeAnnotations = jcas.getAnnotationIndex(type);
				// A CAS with no annotation of an entry's type fails the whole check.
				if (typeAnnotations.size() <= 0)
					return;
	
				Annotation typeAnnotation = null;
				FSIterator<Annotation> iterator = typeAnnotations.iterator();
				// A bare type name passes at once; with a condition, one annotation whose value
				// fully matches the regex is enough, and a condition not splitting into exactly
				// name and pattern leaves found false.
				boolean found = tokens.length == 1;
				String savedValue = null;
				while (iterator.hasNext())
				{
					typeAnnotation = iterator.next();
					if (tokens.length == 2)
					{
						String [] nvpair = tokens[1].split("=");
						if (nvpair.length == 2)
						{
							String value = typeAnnotation.getFeatureValueAsString(type.getFeatureByBaseName(nvpair[0]));
							// Only warns; the loop still visits every annotation, even after a
							// match.
							if (savedValue != null && !savedValue.equals(value))
								logger.log(Level.WARNING, String.format(
										"Conflicting values found for type %s on question %s", tokens[0], qid));
							savedValue = value;
							if (value != null && value.matches(nvpair[1]))
								found = true;
						}
					}
				}
				if (!found)
					return;
			}
			// Append mode lets ids from successive CASes accumulate, one per line.
			FileWriter writer = new FileWriter(outputFile, true);
			writer.append(qid + "\n");
			writer.close();
			EclipseProxy.refreshResource(destination);
		}
		catch (Exception e)
		{
			throw new AnalysisEngineProcessException(e);
		}
	}
}
