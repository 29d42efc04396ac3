/*
 * Tests the recent-events handler against the local repository store. Resources, comments and a
 * delete are seeded, the handler runs once, and the generated feeds are read back from the store
 * to check order, content, well-formed XML and timestamps. The handler is reached through the
 * plug-in's shared default instance, which holds both timestamps, so each test sets or clears them
 * first. The last test checks that collapsing change events keeps one event per resource.
 */
package com.ibm.rdm.common.jrs.changehandler.recentevents;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.StringReader;
import java.net.URI;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.xml.sax.InputSource;

import com.ibm.rdm.common.jrs.changenotifier.ChangeEventEntry;
import com.ibm.rdm.common.jrs.changenotifier.ChangeEventEntry.JRSChangeEventOperation;
import com.ibm.rdm.common.jrs.changenotifier.JrsFixture;
import com.ibm.rdm.repository.client.Repository;
import com.ibm.rdm.repository.client.impl.LocalRepositoryStore;
import com.ibm.rdm.repository.client.utils.DateFormatUtil;

class RecentEventsChangeHandlerTest {

	static String feed(String name) {
		// Looks up a stored resource under /jazz/resources/rdm/, fails the test if it is absent,
		// and decodes its body as UTF-8.
		LocalRepositoryStore.Res r = LocalRepositoryStore.get("/jazz/resources/rdm/" + name);
		assertNotNull(r, name);
		return new String(r.body, StandardCharsets.UTF_8);
	}

	@Test
	void feedsHoldChangesAndCommentsNewestFirst(@TempDir Path dir) throws Exception {
		Repository repository = JrsFixture.open(dir);
		// The start is two seconds in the past, so everything seeded afterwards falls after it.
		String start = DateFormatUtil.format("yyyy-MM-dd'T'HH:mm:ssZ", new Date(System.currentTimeMillis() - 2000), Locale.US);
		JrsFixture.seed("put", "/jazz/resources/rdm/recentEventsTimestamp", "text/plain", start);
		// Clears both cached timestamps so the handler goes to the server timestamp seeded above.
		RecentEventsHandlerPlugin.getDefault().setServerRecentEventsTimestamp(repository, null);
		RecentEventsHandlerPlugin.getDefault().setLocalRecentEventsTimestamp(null);
		JrsFixture.seed("resource", "R1", "Alpha", "Login page");
		JrsFixture.seed("resource", "R2", "Alpha", "Report");
		JrsFixture.seed("resource", "R9", "Alpha", "Draft");
		JrsFixture.seed("comment", "R1", "1", "Needs SSO");
		// The timestamp format has one-second resolution, so the sleeps put the two comments, and
		// the delete, in different seconds and give them a definite order.
		Thread.sleep(1100);
		JrsFixture.seed("comment", "R2", "1", "Looks good");
		// R9 is deleted after it was created, so it must not appear in the artifacts feed.
		JrsFixture.seed("delete", "/jazz/resources/rdm/resources/R9");
		Thread.sleep(1100);

		RecentEventsHandlerPlugin.getDefault().recentEventChangeHandler.run(repository);

		String comments = feed("recentComments/Alpha");
		// indexOf > 0 also proves the entry is present, since a missing one gives -1. The newer
		// "Looks good" must come before the older "Needs SSO".
		assertTrue(comments.indexOf("Looks good") > 0 && comments.indexOf("Looks good") < comments.indexOf("Needs SSO"), comments);
		String artifacts = feed("recentArtifacts/Alpha");
		// R2's comment came a second after R1's, so "Report" precedes "Login page".
		assertTrue(artifacts.indexOf("Report") > 0 && artifacts.indexOf("Report") < artifacts.indexOf("Login page"), artifacts);
		assertFalse(artifacts.contains("Draft"), artifacts);
		// the administrator was added to Alpha to read its resources and write its feeds
		assertEquals("ADMINISTRATOR", LocalRepositoryStore.team("Alpha").getProperty("rrcadmin"));
		// the server timestamp was there, less than 15 minutes old: only the local one moves on
		assertEquals(start, feed("recentEventsTimestamp"));
		assertTrue(RecentEventsHandlerPlugin.getDefault().getLocalRecentEventsTimestamp().after(DateFormatUtil.parse("yyyy-MM-dd'T'HH:mm:ssZ", start, Locale.US)));
	}

	@Test
	void feedsOfAProjectWithAnAmpersandAreWellFormed(@TempDir Path dir) throws Exception {
		Repository repository = JrsFixture.open(dir);
		// Sets only the local timestamp, two seconds back.
		RecentEventsHandlerPlugin.getDefault().setLocalRecentEventsTimestamp(new Date(System.currentTimeMillis() - 2000));
		// The "&" in the project name must be escaped wherever the name appears in the feeds' XML.
		JrsFixture.seed("member", "R&D", "alice", "AUTHOR");
		JrsFixture.seed("resource", "R1", "R&D", "Login page");
		JrsFixture.seed("comment", "R1", "1", "Needs SSO");
		Thread.sleep(2200);
		RecentEventsHandlerPlugin.getDefault().recentEventChangeHandler.run(repository);
		for (String name : List.of("recentComments/R&D", "recentArtifacts/R&D"))
			DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new InputSource(new StringReader(feed(name))));
	}

	@Test
	void timestampIsWrittenBackWhenTheServerHasNone(@TempDir Path dir) throws Exception {
		Repository repository = JrsFixture.open(dir);
		RecentEventsHandlerPlugin.getDefault().setServerRecentEventsTimestamp(repository, null);
		// Removes the server's timestamp so updateLastQueryDate finds none.
		LocalRepositoryStore.purge("/jazz/resources/rdm/recentEventsTimestamp");
		Date when = DateFormatUtil.parse("yyyy-MM-dd'T'HH:mm:ssZ", "2026-01-02T03:04:05+0000", Locale.US);
		new RecentEventsChangeHandler(repository).updateLastQueryDate(when);
		// The date is written back in the same pattern it was parsed with.
		assertEquals("2026-01-02T03:04:05+0000", feed("recentEventsTimestamp"));
	}

	static ChangeEventEntry event(JRSChangeEventOperation op, String uri) throws Exception {
		ChangeEventEntry e = new ChangeEventEntry();
		e.setOperation(op);
		e.setResourceURI(new URI(uri));
		e.setResourceMimeType("text/plain");
		// The operation plus the URI's hash makes each event URL distinct per operation and
		// resource.
		e.setChangeEventURL(new URL("http://localhost:9443/jazz/projects/rdm/change-events/" + op + uri.hashCode()));
		return e;
	}

	static List<String> ops(List<ChangeEventEntry> events) {
		List<String> out = new ArrayList<String>();
		for (ChangeEventEntry e : events) out.add(e.getOperation() + " " + e.getResourceURI());
		return out;
	}

	@Test
	void collapsingKeepsOneEventPerResource() throws Exception {
		String a = "/jazz/resources/rdm/resources/A", b = "/jazz/resources/rdm/resources/B";
		RecentEventsChangeHandler h = new RecentEventsChangeHandler();
		// Trace: POST A, PUT_U A, PUT_U B, PUT_U A collapses to POST A, PUT_U B. A keeps its first
		// operation, its later updates are dropped, and resources stay in order of first
		// appearance.
		assertEquals(List.of("POST " + a, "PUT_U " + b), ops(h.collapseChangeEvents(List.of(
				event(JRSChangeEventOperation.POST, a), event(JRSChangeEventOperation.PUT_U, a), event(JRSChangeEventOperation.PUT_U, b), event(JRSChangeEventOperation.PUT_U, a)))));
		// When a resource ends in DELETE, POST A, PUT_U A, DELETE A leaves only DELETE A.
		assertEquals(List.of("DELETE " + a), ops(new RecentEventsChangeHandler().collapseChangeEvents(List.of(
				event(JRSChangeEventOperation.POST, a), event(JRSChangeEventOperation.PUT_U, a), event(JRSChangeEventOperation.DELETE, a)))));
	}
}
