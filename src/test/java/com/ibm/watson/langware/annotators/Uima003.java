/*
 * Shared test helpers. They build UIMA engines from descriptor files under DESC with optional
 * parameter overrides, load a sample's case.xmi under XMI into a fresh CAS of that engine, run it,
 * and read annotations and feature values back as strings. Both paths are relative to the working
 * directory, so the tests depend on being run from the project root.
 */
package com.ibm.watson.langware.annotators;

import java.io.FileInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.apache.uima.UIMAFramework;
import org.apache.uima.analysis_engine.AnalysisEngine;
import org.apache.uima.cas.CAS;
import org.apache.uima.cas.FeatureStructure;
import org.apache.uima.cas.Type;
import org.apache.uima.cas.impl.XmiCasDeserializer;
import org.apache.uima.cas.text.AnnotationFS;
import org.apache.uima.resource.ResourceCreationSpecifier;
import org.apache.uima.util.XMLInputSource;

/** Runs 003's descriptors on the sample XMI files, as RunAE -xmi does. */
final class Uima003 {

	static final String DESC = "003_ibm/src/main/resources/com/ibm/watson/langware/desc/";
	static final String XMI = "src/test/resources/xmi003/";

	/** The descriptor, with the given parameter name/value pairs set on it (a primitive). */
	static ResourceCreationSpecifier spec(String name, Object... params) throws Exception {
		ResourceCreationSpecifier spec = (ResourceCreationSpecifier) UIMAFramework.getXMLParser()
				.parseResourceSpecifier(new XMLInputSource(DESC + name + ".xml"));
		// params alternates name and value. An odd count throws ArrayIndexOutOfBoundsException at
		// params[i + 1].
		for (int i = 0; i < params.length; i += 2) {
			spec.getMetaData().getConfigurationParameterSettings().setParameterValue((String) params[i], params[i + 1]);
		}
		return spec;
	}

	static AnalysisEngine engine(String name, Object... params) throws Exception {
		// The descriptor's settings are applied when the engine is produced, so overrides must be
		// set before this call.
		return UIMAFramework.produceAnalysisEngine(spec(name, params));
	}

	/** Runs the engine on sample/case.xmi and returns the CAS. */
	static CAS run(AnalysisEngine ae, String sample) throws Exception {
		// Loading and processing are split so a test can change the CAS in between, as DatesTest
		// does with load.
		CAS cas = load(ae, sample);
		ae.process(cas);
		return cas;
	}

	/** A new CAS of the engine holding sample/case.xmi. */
	static CAS load(AnalysisEngine ae, String sample) throws Exception {
		CAS cas = ae.newCAS();
		// Sample "dates" resolves to src/test/resources/xmi003/dates/case.xmi.
		try (InputStream in = new FileInputStream(XMI + sample + "/case.xmi")) {
			// The XMI is read into the engine's own CAS, so its types must exist in that engine's
			// type system.
			XmiCasDeserializer.deserialize(in, cas);
		}
		return cas;
	}

	/**
	 * The annotation index also returns subtypes, so the equals check keeps only annotations of
	 * exactly this type. They come back in index order: begin ascending, then longer spans first.
	 */
	static List<AnnotationFS> select(CAS cas, String typeName) {
		Type type = cas.getTypeSystem().getType(typeName);
		List<AnnotationFS> list = new ArrayList<AnnotationFS>();
		for (AnnotationFS a : cas.getAnnotationIndex(type)) {
			if (a.getType().equals(type)) {
				list.add(a);
			}
		}
		return list;
	}

	/**
	 * Looks the feature up by base name on the structure's own type and returns its value as text,
	 * for example "0.5" for a float or null for an unset string.
	 */
	static String f(FeatureStructure fs, String feature) {
		return fs.getFeatureValueAsString(fs.getType().getFeatureByBaseName(feature));
	}

	/** "begin-end text" of each annotation. */
	static List<String> spans(List<AnnotationFS> annos) {
		List<String> list = new ArrayList<String>();
		for (AnnotationFS a : annos) {
			list.add(a.getBegin() + "-" + a.getEnd() + " " + a.getCoveredText());
		}
		return list;
	}
}
