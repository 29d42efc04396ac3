/*
 * Tests ChangeEventParser on small XML snippets parsed in memory. entry wraps a body in an entry
 * element that declares the jrs and rdf prefixes and parses it into a new ChangeEventEntry, while
 * results supplies the repository URL that hrefs are resolved against. The cases cover operation
 * spellings, links and nested elements, date offsets, and a whole feed with its paging link.
 */
package com.ibm.rdm.common.jrs.changenotifier;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.io.ByteArrayInputStream;
import java.net.URI;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;

import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.jupiter.api.Test;
import org.w3c.dom.Node;

import com.ibm.rdm.common.jrs.changenotifier.ChangeEventEntry.JRSChangeEventOperation;

class ChangeEventParserTest {

	/**
	 * The factory is left at its default, which is not namespace-aware, and the root element is
	 * returned.
	 */
	static Node xml(String s) throws Exception {
		return DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new ByteArrayInputStream(s.getBytes(StandardCharsets.UTF_8))).getDocumentElement();
	}

	static ChangeEventParser.Results results() throws Exception {
		ChangeEventParser.Results r = new ChangeEventParser.Results();
		r.setRepositoryURL(new URL("http://localhost:9443/jazz/"));
		return r;
	}

	static ChangeEventEntry entry(String body) throws Exception {
		ChangeEventEntry e = new ChangeEventEntry();
		ChangeEventParser.parseEntry(e, xml("<entry xmlns:jrs=\"j\" xmlns:rdf=\"r\">" + body + "</entry>"), results());
		return e;
	}

	@Test
	void operationsAreReadFromTheFeedSpelling() throws Exception {
		assertEquals(JRSChangeEventOperation.POST, entry("<jrs:operation>POST</jrs:operation>").getOperation());
		// The operation element is read without the jrs prefix too.
		assertEquals(JRSChangeEventOperation.PUT_C, entry("<operation>PUT-C</operation>").getOperation());
		assertEquals(JRSChangeEventOperation.PUT_U, entry("<jrs:operation>PUT-U</jrs:operation>").getOperation());
		// the constant's own spelling and anything else count as a delete
		assertEquals(JRSChangeEventOperation.DELETE, entry("<jrs:operation>PUT_U</jrs:operation>").getOperation());
	}

	@Test
	void linksAndElementsFillTheEntry() throws Exception {
		// a link without rel (Atom's alternate) is passed over
		ChangeEventEntry e = entry("<author>alice</author><link href=\"/jazz/web/R1\"/>"
				+ "<link rel=\"self\" href=\"/jazz/resources//jazz/projects/rdm/change-events/7\"/>"
				+ "<link rel=\"http://jazz.net/xmlns/v0.6#source\" href=\"/jazz/resources/rdm/resources/R1\" type=\"text/plain\"/>"
				+ "<link rel=\"http://jazz.net/xmlns/v0.6#owning-collection\" href=\"/jazz/resources/rdm/resources\"/>"
				+ "<wrapper><before rdf:resource=\"/r1?revision=1\">text/html</before></wrapper>"
				+ "<after rdf:resource=\"/r1?revision=2\">  </after>");
		assertEquals("alice", e.getUserId());
		// The self href's leading /jazz/resources/ is not kept: /jazz/projects/rdm/change-events/7
		// is resolved against the base.
		assertEquals(new URL("http://localhost:9443/jazz/projects/rdm/change-events/7"), e.getChangeEventURL());
		assertEquals(URI.create("/jazz/resources/rdm/resources/R1"), e.getResourceURI());
		// The source link's type attribute gives the resource MIME type.
		assertEquals("text/plain", e.getResourceMimeType());
		assertEquals(URI.create("/jazz/resources/rdm/resources"), e.getOwningCollection());
		// nested elements are found; blank text gives no MIME type
		assertEquals(URI.create("/r1?revision=1"), e.getPreChangeRevision());
		assertEquals("text/html", e.getPreChangeMimeType());
		assertEquals(URI.create("/r1?revision=2"), e.getPostChangeRevision());
		assertNull(e.getPostChangeMimeType());
	}

	@Test
	void datesTakeAnOffsetWithOrWithoutColon() throws Exception {
		// A pattern ending in Z parses the +0000 offset, so the expected instant does not depend
		// on the default zone.
		SimpleDateFormat utc = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ");
		// 10:04:05 at -05:00 is 15:04:05 UTC, so both offset forms must give the same instant.
		assertEquals(utc.parse("2026-01-02T15:04:05+0000"), entry("<updated>2026-01-02T10:04:05-05:00</updated>").getDateModified());
		assertEquals(utc.parse("2026-01-02T15:04:05+0000"), entry("<updated>2026-01-02T15:04:05+0000</updated>").getDateModified());
	}

	@Test
	void feedGivesEntriesNextLinkSizeAndDate() throws Exception {
		ChangeEventParser.Results r = results();
		// updated, whose offset has a colon, becomes the retrieval date, collectionSize the size,
		// and the next link is resolved against the base; the alternate link is not taken as next.
		ChangeEventParser.parseFeed(xml("<feed xmlns:jrs=\"j\"><updated>2026-01-02T15:04:05+00:00</updated><jrs:collectionSize>2</jrs:collectionSize>"
				+ "<link rel=\"next\" href=\"/jazz/projects/rdm/query?page=2\"/><link rel=\"alternate\" href=\"/x\"/>"
				+ "<entry><jrs:operation>POST</jrs:operation></entry><entry><jrs:operation>DELETE</jrs:operation></entry></feed>"), r);
		assertEquals(2, r.getEntries().size());
		// Entries keep their order in the document, so the second one is the DELETE.
		assertEquals(JRSChangeEventOperation.DELETE, r.getEntries().get(1).getOperation());
		assertEquals(2, r.getSize());
		assertEquals(new URL("http://localhost:9443/jazz/projects/rdm/query?page=2"), r.getNext());
		assertEquals(new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ").parse("2026-01-02T15:04:05+0000"), r.getDateRetrieved());
	}
}
