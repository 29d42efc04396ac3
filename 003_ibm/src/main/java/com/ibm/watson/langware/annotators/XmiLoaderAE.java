/*
 * Acts as an annotator that never emits new CASes. In dev mode, a CAS holding a single annotation
 * is searched for question-id and XMI-location lines; the matching zip's XMI is deserialized into
 * a pooled scratch CAS. Annotations from views whose names match viewName are then copied into the
 * input CAS, filtered by whitelist and blacklist regexes. If model types were configured, it also
 * adds one zero-length LWModelRun annotation that lists every annotation of those types.
 */
package com.ibm.watson.langware.annotators;

import com.ibm.watson.langware.util.EclipseProxy;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import org.apache.uima.UimaContext;
import org.apache.uima.analysis_component.JCasMultiplier_ImplBase;
import org.apache.uima.analysis_engine.AnalysisEngineProcessException;
import org.apache.uima.cas.AbstractCas;
import org.apache.uima.cas.CAS;
import org.apache.uima.cas.FSIterator;
import org.apache.uima.cas.Feature;
import org.apache.uima.cas.FeatureStructure;
import org.apache.uima.cas.SofaFS;
import org.apache.uima.cas.Type;
import org.apache.uima.cas.impl.XmiCasDeserializer;
import org.apache.uima.cas.text.AnnotationFS;
import org.apache.uima.cas.text.AnnotationIndex;
import org.apache.uima.jcas.JCas;
import org.apache.uima.jcas.cas.FSArray;
import org.apache.uima.jcas.tcas.Annotation;
import org.apache.uima.resource.ResourceInitializationException;
import org.apache.uima.util.CasCopier;
import org.apache.uima.util.Level;
import org.apache.uima.util.Logger;

public class XmiLoaderAE extends JCasMultiplier_ImplBase {

	private static final String CONFIG_PARAM_WHITELIST = "Whitelist";
	private static final String CONFIG_PARAM_BLACKLIST = "Blacklist";
	private static final String CONFIG_PARAM_DEVMODE = "isDevMode";
	/**
	 * A line that starts with one of these prefixes supplies its value as the rest of that line.
	 */
	public static final String QID_MARKER = "Watson Question Id: ";
	public static final String XMI_MARKER = "XMI Location: ";
	private static final String CONFIG_PARAM_VIEWNAME = "viewName";
	private static final String MODEL_RUN_TYPE = "com.ibm.langware.LWModelRun";
	private static final String MODEL_TYPES = "modelTypes";

	File xmiDirPath;

	List<String> whitelist;
	List<String> blacklist;
	boolean isDevMode;

	private String viewName;

	Logger logger;

	private List<String> modelTypes = new ArrayList<String>();;

	@Override
	public void initialize(UimaContext aContext) throws ResourceInitializationException {
		super.initialize(aContext);

		logger = aContext.getLogger();
		isDevMode = (boolean) aContext.getConfigParameterValue(CONFIG_PARAM_DEVMODE);
		if (isDevMode) {
			whitelist = Arrays.asList((String[]) aContext.getConfigParameterValue(CONFIG_PARAM_WHITELIST));
			logger.log(Level.FINE, "Using whitelist: " + whitelist);
			blacklist = Arrays.asList((String[]) aContext.getConfigParameterValue(CONFIG_PARAM_BLACKLIST));
			logger.log(Level.FINE, "Using blacklist: " + blacklist);
			this.viewName = (String) aContext.getConfigParameterValue(CONFIG_PARAM_VIEWNAME);
			// A missing or empty view name becomes "QUESTION"; copyAnnotations uses it as a regex.
			this.viewName = (viewName==null || viewName.isEmpty())?"QUESTION":viewName;
			// Model types are read only in dev mode, so in production modelTypes stays empty and
			// the model-run block in process is skipped.
			String[] value = (String[])aContext.getConfigParameterValue(MODEL_TYPES);
			if (value != null && value.length>0) {
				modelTypes.addAll(Arrays.asList(value));
			}
			
			logger.log(Level.FINE, "Looking for the following metadata on the documents: " + QID_MARKER);
			logger.log(Level.FINE, "Looking for the following metadata on the documents: " + XMI_MARKER);
		} else {
			logger.log(Level.FINE, "Running in production mode. XmiLoader will be skipped");
		}
	}

	@Override
	public void process(JCas jcas) throws AnalysisEngineProcessException {
		AnnotationIndex<Annotation> aIndex = jcas.getAnnotationIndex();
		// Loading happens only when the annotation index holds exactly one annotation, so a CAS
		// that already carries annotations is not loaded again.
		if (isDevMode && aIndex.size() == 1) {
			String basename = null;
			String xmiLocation = null;
			BufferedReader br = new BufferedReader(new StringReader(jcas.getCas().getCurrentView().getDocumentText()));
			try {
				String line = null;
				// Every line is scanned, so if a marker appears more than once, its last
				// occurrence wins.
				while ((line = br.readLine()) != null) {
					if (line.startsWith(QID_MARKER)) {
						basename = line.substring(QID_MARKER.length());
					}
					if (line.startsWith(XMI_MARKER)) {
						xmiLocation = line.substring(XMI_MARKER.length());
					}
				}
			} catch (IOException e) {
				throw new AnalysisEngineProcessException(e);
			}

			if (basename != null && xmiLocation != null) {
				logger.log(Level.FINE, "Loading annotations for " + basename);
				// Load the annotations
				File xmiZip;
				try {
					File xmiDir = EclipseProxy.getFile(xmiLocation);
					// For example, basename "Q7" and a directory resolving to /x give /x/Q7.zip,
					// which is read for entry Q7.xmi; a resolution failure leaves xmiZip null and
					// skips loading.
					xmiZip = new File(xmiDir, basename + ".zip");
				} catch (Exception e) {
					logger.log(Level.WARNING, "Cannot resolve XMI location: " + xmiLocation, e);
					xmiZip = null;
				}

				ZipFile zip = null;
				if (xmiZip != null && xmiZip.exists()) {
					CAS xmiCas = null;
					try {
						zip = new ZipFile(xmiZip);
						ZipEntry entry = zip.getEntry(basename + ".xmi");
						BufferedInputStream is = new BufferedInputStream(zip.getInputStream(entry));

						xmiCas = getEmptyJCas().getCas();
						// The true flag deserializes leniently, so XMI content whose types are
						// unknown to this type system is skipped instead of failing.
						XmiCasDeserializer.deserialize(is, xmiCas, true);

						copyAnnotations(xmiCas, jcas.getCas());

					} catch (Exception e) {
						logger.log(Level.SEVERE, e.getMessage(), e);
						throw new AnalysisEngineProcessException(e);
					} finally {
						if (zip != null) {
							try {
								zip.close();
							} catch (IOException e) {
							}
						}
						if (xmiCas != null) {
							xmiCas.release();
						}
					}
				} else {
					logger.log(Level.FINE, "XMI doesn't exist: " + basename);
				}
				logger.log(Level.FINE, "Done with " + basename);
			} else {
				logger.log(Level.WARNING, "File is missing the required metadata for loading from XMI.");
			}
		}
		if (!modelTypes.isEmpty()) {
			Type modelRunType = jcas.getTypeSystem().getType(MODEL_RUN_TYPE);
			if (modelRunType != null) {
				aIndex = jcas.getAnnotationIndex(modelRunType);
				FSIterator<Annotation> annIt = aIndex.iterator();
				// An existing LWModelRun annotation suppresses creating another, so running twice
				// on a CAS adds none.
				if (!annIt.hasNext()) {
					AnnotationFS out = jcas.getCas().createAnnotation(modelRunType, 0, 0);

					List<FeatureStructure> aList = new ArrayList<FeatureStructure>();
					for (String modelType : modelTypes) {
						Type mt = jcas.getTypeSystem().getType(modelType);
						if (mt != null) {
							FSIterator<Annotation> mIterator = jcas.getAnnotationIndex(mt).iterator();
							while (mIterator.hasNext()) {
								Annotation a = mIterator.next();
								// The contains check drops annotations reached through more than
								// one listed type, such as a type listed together with its
								// supertype.
								if (!aList.contains(a)) {
									aList.add(a);
								}
							}
						}
					}

					Feature feature = modelRunType.getFeatureByBaseName("inputAnnotations");
					// The list is stored only if the type has an array-valued inputAnnotations
					// feature; otherwise the annotation is still indexed, just without it.
					if (feature != null && feature.getRange().isArray()) {
						FSArray array = new FSArray(jcas, aList.size());
						jcas.addFsToIndexes(array);
						array.copyFromArray(aList.toArray(new FeatureStructure[0]), 0, 0, aList.size());
						out.setFeatureValue(feature, array);
					}
					jcas.addFsToIndexes(out);
				}
			}
		}
	}

	private void copyAnnotations(CAS source, CAS target) {
		Iterator<CAS> viewIt = source.getViewIterator();
		while (viewIt.hasNext()) {
			CAS sourceView = viewIt.next();
			// String.matches needs the whole view name to match, so "QUESTION" selects only that
			// view, while ".*" selects every view.
			if (sourceView.getViewName().matches(this.viewName)) {
				logger.log(Level.FINE, "Using view " + sourceView.getViewName());
				// One copier serves every annotation of this view.
				CasCopier casCopier = new CasCopier(sourceView, target);
				Feature sofaFeature = target.getTypeSystem().getFeatureByFullName("uima.cas.AnnotationBase:sofa");

				// Each copy is re-pointed to the target's sofa so it annotates the target's text
				// rather than the source view's.
				SofaFS targetSofa = target.getSofa();
				AnnotationIndex<AnnotationFS> annotationIndex = sourceView.getAnnotationIndex();
				logger.log(Level.FINE, String.format("View has %d annotations", annotationIndex.size()));
				// Filtering applies only when the whitelist is non-empty and its first entry isn't
				// "*"; for example, ["*", "x.Y"] copies everything.
				if (whitelist != null && whitelist.size() != 0 && !"*".equals(whitelist.get(0))) {
					annLoop: for (AnnotationFS a : annotationIndex) {
						Type type = a.getType();
						for (String typePattern : whitelist) {
							if (type.getName().matches(typePattern)) {
								if (!isBlacklisted(type.getName())) {
									FeatureStructure copy = casCopier.copyFs(a);
									copy.setFeatureValue(sofaFeature, targetSofa);
									target.addFsToIndexes(copy);
								}
								// The first matching whitelist pattern decides the annotation; a
								// blacklisted match is dropped without trying the remaining
								// patterns.
								continue annLoop;
							}
						}
					}
				} else {
					// Doing this twice to avoid checking whitelist parameters on every single annotation
					for (AnnotationFS a : annotationIndex) {
						// The blacklist is not consulted on this path.
						FeatureStructure copy = casCopier.copyFs(a);
						copy.setFeatureValue(sofaFeature, targetSofa);
						target.addFsToIndexes(copy);
					}
				}

			}

		}
	}

	/**
	 * Each pattern must match the whole type name; an empty blacklist returns false.
	 */
	private boolean isBlacklisted(String name) {
		for (String pattern : blacklist) {
			if (name.matches(pattern)) {
				return true;
			}
		}
		return false;
	}

	@Override
	public boolean hasNext() throws AnalysisEngineProcessException {
		// No output CASes are produced, because process changes only the input CAS.
		return false;
	}

	@Override
	public AbstractCas next() throws AnalysisEngineProcessException {
		return null;
	}

	@Override
	public int getCasInstancesRequired() {
		// Two CAS instances are requested; process takes one through getEmptyJCas as scratch space
		// for the XMI.
		return 2;
	}

}
