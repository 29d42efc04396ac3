/*
 * Runs the date aggregates on sample XMI and on a hand-built CAS, and checks year filling,
 * relative dates, the inferred document date, chronological ordering and rebuilt date strings. Two
 * of the tests loop over both "Dates" and "ICADates", so the same expectations must hold for each
 * aggregate. Engines, samples and feature reads all go through the Uima003 helpers.
 */
package com.ibm.watson.langware.annotators;

import static com.ibm.watson.langware.annotators.Uima003.*;
import static org.junit.jupiter.api.Assertions.*;

import java.util.List;

import org.apache.uima.analysis_engine.AnalysisEngine;
import org.apache.uima.cas.CAS;
import org.apache.uima.cas.Type;
import org.apache.uima.cas.text.AnnotationFS;
import org.junit.jupiter.api.Test;

/** DocumentDate / ICADocumentDate, then the ChronologicalAnnotator consumer. */
class DatesTest {

	/**
	 * Namespace prefix for the date types, joined with simple names such as "Date", "DateAgo" or
	 * "DocumentDate".
	 */
	static final String H = "com.ibm.watson.hutt.";

	@Test
	void datesThenChronologicalOrder() throws Exception {
		// The aggregate name is also the assertion message, so a failure shows which of the two
		// broke.
		for (String aggregate : new String[] { "Dates", "ICADates" }) {
			CAS cas = run(engine(aggregate), "dates");
			// select keeps only exact Date annotations in index order, so get(2) is the third date
			// by position in the text.
			List<AnnotationFS> dates = select(cas, H + "Date");
			// the date without a year takes the document's year
			assertEquals("2012", f(dates.get(2), "year"), aggregate);
			assertEquals("2012-05-01", f(dates.get(2), "date"), aggregate);
			// "2 weeks ago" from 2012-03-15
			assertEquals("2012-03-01", f(select(cas, H + "DateAgo").get(0), "date"), aggregate);
			// Dates in text order carry orderChronological 0, 1 and 2, so in this sample text
			// order and chronological order agree.
			assertEquals(List.of("0", "1", "2"), dates.stream().map(d -> f(d, "orderChronological")).toList());
			AnnotationFS complete = select(cas, "com.ibm.langware.ChronologicalOrderComplete").get(0);
			assertEquals("Chemotherapy", complete.getCoveredText());
			assertEquals("com.ibm.watson.hutt.med.ChemoAfterSurgery", f(complete, "annotation"));
			assertEquals(1, select(cas, "com.ibm.watson.hutt.med.ChemoAfterSurgery").size());
		}
	}

	@Test
	void documentDateFromTheFirstDateAndTheBreaker() throws Exception {
		AnalysisEngine ae = engine("Dates");
		CAS cas = ae.newCAS();
		cas.setDocumentText("2010-01-02 surgery. Next: chemo.");
		Type date = cas.getTypeSystem().getType(H + "Date");
		AnnotationFS d = cas.createAnnotation(date, 0, 10);
		// The year is stored as "10". The assertion below expects the new document date to keep
		// that year feature while its date string reads 2010.
		d.setStringValue(date.getFeatureByBaseName("year"), "10");
		d.setStringValue(date.getFeatureByBaseName("month"), "1");
		d.setStringValue(date.getFeatureByBaseName("day"), "2");
		d.setStringValue(date.getFeatureByBaseName("date"), "2010-01-02");
		cas.addFsToIndexes(d);
		add(cas, "com.ibm.watson.hutt.med.Surgery", 11, 18);
		add(cas, H + "DateBreaker", 20, 25);
		add(cas, "com.ibm.watson.hutt.med.Chemotherapy", 26, 31);
		// The CAS has no DocumentDate before this call. Offsets: date 0-10, "surgery" 11-18,
		// breaker "Next:" 20-25, "chemo" 26-31.
		ae.process(cas);
		// no document date annotation: one is made from the date at offset 0, its two-digit year widened
		AnnotationFS doc = select(cas, H + "DocumentDate").get(0);
		assertEquals("10", f(doc, "year"));
		assertEquals("2010-01-02", f(doc, "date"));
		// the chemotherapy comes after the breaker, so no date heads it and the order is not complete
		assertTrue(select(cas, "com.ibm.langware.ChronologicalOrderComplete").isEmpty());
	}

	@Test
	void rebuiltDatePadsTheDayAndADateWithoutMonthFailsNothing() throws Exception {
		for (String aggregate : new String[] { "Dates", "ICADates" }) {
			AnalysisEngine ae = engine(aggregate);
			CAS cas = load(ae, "dates");
			// The day is set to the unpadded "1", so the rebuilt date string must pad it to "01".
			AnnotationFS d = select(cas, H + "Date").get(2);
			d.setStringValue(d.getType().getFeatureByBaseName("day"), "1");
			// An extra Date at 91-96 has an empty date string and no month. The test only needs
			// processing it to throw nothing.
			AnnotationFS noMonth = cas.createAnnotation(d.getType(), 91, 96);
			noMonth.setStringValue(d.getType().getFeatureByBaseName("date"), "");
			cas.addFsToIndexes(noMonth);
			ae.process(cas);
			// "2012-05-01" shows the single-digit day was padded and the year and month were kept.
			assertEquals("2012-05-01", f(d, "date"), aggregate);
		}
	}

	/**
	 * Creates an annotation of the named type over [begin, end) with no features set, and indexes
	 * it.
	 */
	private static void add(CAS cas, String type, int begin, int end) {
		cas.addFsToIndexes(cas.createAnnotation(cas.getTypeSystem().getType(type), begin, end));
	}
}
