/*
 * Scans ObservedSite annotations in each CAS for a bone-metastasis pattern and logs findings to
 * three text files under the destination folder. initialize creates or empties the files once, and
 * process reopens them in append mode for each CAS, so output from every CAS in a run accumulates.
 * The two counters and the set of reported rule ids are fields, so they run across all CASes
 * handled by one instance rather than per document.
 */
package com.ibm.watson.langware.tools.annotators;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.HashSet;
import java.util.Set;

import org.apache.commons.io.IOUtils;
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

public class ObservedSiteTest extends JCasAnnotator_ImplBase {

	final String OBSERVED_SITE = "com.ibm.watson.hutt.med.ObservedSite";
	final String CRITICAL_DISEASE_SITE = "com.ibm.watson.hutt.med.CriticalDiseaseSite";
	final String QUESTION_ID = "com.ibm.langware.QuestionId";
	private Logger log = null;
	private Type observedSiteType;
	private Type criticalDiseaseSiteType;
	private Type questionIdType;

	private int boneMetCount = 0;
	private int boneMetDetectedCount = 0;
	private Set<String> ruleIds = new HashSet<String>();

	private String DESTINATION = "destination";
	private Object destination;

	private File boneMetFile;
	private File boneMetProblemFile;
	private File noBodyPartFile;

	@Override
	public void initialize(UimaContext aContext) throws ResourceInitializationException {
		super.initialize(aContext);
		log = aContext.getLogger();
		log.setLevel(Level.ALL);
		try {
			// When destination is unset or cannot be read, the finally block falls back to the
			// relative folder ObservedSiteTestOutput.
			destination = aContext.getConfigParameterValue(DESTINATION);
		} catch (Exception e) {
			log.log(Level.CONFIG, "No cross reference type given, using com.ibm.watson.hutt.med.quality.CrossReference");
		} finally {
			if (destination == null)
				destination = "ObservedSiteTestOutput";
		}

		boneMetFile = new File(destination.toString(), "bone-met-cases.txt");
		boneMetProblemFile = new File(destination.toString(), "bone-met-problem-cases.txt");
		noBodyPartFile = new File(destination.toString(), "no-bodypart.txt");

		// Opening each FileWriter without append truncates a file left from an earlier run; an
		// IOException here is only printed, so initialization still completes.
		try {
			FileWriter boneMetWriter = new FileWriter(boneMetFile);
			FileWriter boneMetProblemWriter = new FileWriter(boneMetProblemFile);
			FileWriter noBodyPartWriter = new FileWriter(noBodyPartFile);

			boneMetWriter.close();
			boneMetProblemWriter.close();
			noBodyPartWriter.close();
		} catch (IOException e) {
			e.printStackTrace();
		}

	}

	public void process(JCas jcas) throws AnalysisEngineProcessException {
		observedSiteType = jcas.getTypeSystem().getType(OBSERVED_SITE);
		questionIdType = jcas.getTypeSystem().getType(QUESTION_ID);
		criticalDiseaseSiteType = jcas.getTypeSystem().getType(CRITICAL_DISEASE_SITE);

		boolean boneMetFound = false;
		boolean boneMetDetectedFound = false;
		FileWriter boneMetWriter = null;
		FileWriter boneMetProblemWriter = null;
		FileWriter noBodyPartWriter = null;

		try {
			AnnotationIndex<Annotation> questionIds = jcas.getAnnotationIndex(questionIdType);
			AnnotationIndex<Annotation> sites = jcas.getAnnotationIndex(observedSiteType);
			AnnotationIndex<Annotation> CDSs = jcas.getAnnotationIndex(criticalDiseaseSiteType);
			String caseNumber = "unknown";

			Annotation site = null;
			FSIterator<Annotation> qIterator = questionIds.iterator();
			// Only the first QuestionId annotation's value feature is used; a CAS without one is
			// reported as case unknown.
			if (qIterator.hasNext()) {
				caseNumber = qIterator.next().getStringValue(questionIdType.getFeatureByBaseName("value"));
			}
			
			FSIterator<Annotation> iterator = sites.iterator();
			boneMetWriter = new FileWriter(boneMetFile, true);
			boneMetProblemWriter = new FileWriter(boneMetProblemFile, true);
			noBodyPartWriter = new FileWriter(noBodyPartFile, true);
			boolean found;

			while (iterator.hasNext()) {
				site = iterator.next();
				String location = site.getStringValue(observedSiteType.getFeatureByBaseName("location"));
				String bodyPart = site.getStringValue(observedSiteType.getFeatureByBaseName("bodyPart"));
				String ruleId = site.getStringValue(observedSiteType.getFeatureByBaseName("ruleId"));
				String metTrigger = site.getStringValue(observedSiteType.getFeatureByBaseName("metastasisTrigger"));

				// A site without a bodyPart goes to the problem file at most once per ruleId for
				// the whole run, since ruleIds is never cleared, and is then skipped.
				if (bodyPart == null || bodyPart.length() == 0) {
					if (!ruleIds.contains(ruleId)) {
						boneMetProblemWriter.write(String.format("case=%s - bodyPart not found: ruleId=%s\n",
								caseNumber, ruleId));
						ruleIds.add(ruleId);
					}
					continue;
				}

				// A bone bodyPart with a non-bone location and a non-empty metastasisTrigger is
				// flagged only if the CAS has no CriticalDiseaseSite annotation at all;
				// boneMetCount rises once per CAS, while a line is written for every such site.
				if (bodyPart.equals("bone") && !"bone".equals(location) && metTrigger != null
						&& metTrigger.length() > 0) {
					found = CDSs.size() == 0;
					if (found) {
						if (!boneMetFound)
							boneMetCount++;
						boneMetFound = true;
						boneMetWriter.write(String.format(
								"case=%s count=%d - bone met bug detected: location=%s bodyPart=%s\n", caseNumber,
								boneMetCount, location, bodyPart));

					}
					continue;
				}
				
				// A site at location bone counts as detected only when a flagged site came earlier
				// in index order, so a bone-location site before the first flagged one is ignored.
				if ("bone".equals(location) && boneMetFound) {
					if (!boneMetDetectedFound)
						boneMetDetectedCount++;
					boneMetDetectedFound = true;
					boneMetWriter.write(String.format("case=%s count=%d detected=%d - bone met detected\n", caseNumber,
							boneMetCount, boneMetDetectedCount));
				}
			}
			// A CAS with a flagged site but no later bone-location site has its case number
			// written to no-bodypart.txt.
			if (boneMetFound && !boneMetDetectedFound)
				noBodyPartWriter.write(caseNumber + "\n");
			boneMetWriter.close();
			boneMetProblemWriter.close();
			noBodyPartWriter.close();
		} catch (Exception e) {
			throw new AnalysisEngineProcessException(e);
		} finally {
			// Closes the writers when an exception leaves the loop early; after a normal pass they
			// were already closed above.
			IOUtils.closeQuietly(boneMetWriter, boneMetProblemWriter, noBodyPartWriter);
		}
	}
}
