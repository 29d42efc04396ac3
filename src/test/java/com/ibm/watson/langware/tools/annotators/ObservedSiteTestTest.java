/*
 * Runs the ObservedSiteTest descriptor on the sites sample, with its destination pointed at a
 * JUnit temporary directory. It then compares the full contents of the three report files it
 * writes, including an empty problem report.
 */
package com.ibm.watson.langware.tools.annotators;

import static org.junit.jupiter.api.Assertions.*;

import java.io.FileInputStream;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;

import org.apache.uima.UIMAFramework;
import org.apache.uima.analysis_engine.AnalysisEngine;
import org.apache.uima.analysis_engine.AnalysisEngineDescription;
import org.apache.uima.cas.CAS;
import org.apache.uima.cas.impl.XmiCasDeserializer;
import org.apache.uima.util.XMLInputSource;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The ObservedSiteTest tool writes its three report files. */
class ObservedSiteTestTest {

	@Test
	void reportsABoneMetastasisWithoutBoneLocation(@TempDir Path dir) throws Exception {
		AnalysisEngineDescription desc = UIMAFramework.getXMLParser().parseAnalysisEngineDescription(
				new XMLInputSource("003_ibm/src/main/resources/com/ibm/watson/langware/desc/ObservedSiteTest.xml"));
		// destination must be set on the description before produceAnalysisEngine reads it.
		desc.getMetaData().getConfigurationParameterSettings().setParameterValue("destination", dir.toString());
		AnalysisEngine ae = UIMAFramework.produceAnalysisEngine(desc);
		CAS cas = ae.newCAS();
		try (InputStream in = new FileInputStream("src/test/resources/xmi003/sites/case.xmi")) {
			XmiCasDeserializer.deserialize(in, cas);
		}
		// One process call must leave all three files in place; Files.readString throws if any of
		// them is missing.
		ae.process(cas);
		// The exact line ends in "\n", so both the format and the single count are checked.
		assertEquals("case=QID_7 count=1 - bone met bug detected: location=spine bodyPart=bone\n",
				Files.readString(dir.resolve("bone-met-cases.txt")));
		assertEquals("", Files.readString(dir.resolve("bone-met-problem-cases.txt")));
		assertEquals("QID_7\n", Files.readString(dir.resolve("no-bodypart.txt")));
	}
}
