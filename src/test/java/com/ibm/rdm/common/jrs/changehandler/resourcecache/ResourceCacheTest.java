/*
 * Tests the cache of extended resources: for each resource, a document under extendedResources
 * holding its etag, wrapper attributes, tags and comment count, along with per-project tag trees
 * and a stored timestamp. seeded builds a repository with two resources, two comments on R1, two
 * bookmarks and a wrapper, and backdates the plugin's timestamp by 2 s so that the handler reads
 * these writes. runCache runs the change handler and then polls the plugin's shared workManager
 * until its queued work is done, and body reads back a cache document. The ChangeHandlerPlugin
 * singleton is shared by all tests, so each sets the state it needs.
 */
package com.ibm.rdm.common.jrs.changehandler.resourcecache;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.ibm.rdm.common.jrs.changenotifier.JrsFixture;
import com.ibm.rdm.repository.client.Repository;
import com.ibm.rdm.repository.client.impl.LocalRepositoryStore;
import com.ibm.rdm.repository.client.utils.DateFormatUtil;

class ResourceCacheTest {
	/**
	 * Path prefix of the cached extended resources; ER + "R1" is R1's cache entry.
	 */
	static final String ER = "/jazz/resources/rdm/extendedResources/";

	/**
	 * Returns null both when nothing is stored and when the entry is archived, so a removed entry
	 * and a missing one look alike to the asserts.
	 */
	static String body(String path) {
		LocalRepositoryStore.Res r = LocalRepositoryStore.get(path);
		return r == null || r.archived() ? null : new String(r.body, StandardCharsets.UTF_8);
	}

	static Repository seeded(Path dir, boolean waitForWindow) throws Exception {
		Repository repository = JrsFixture.open(dir);
		// Backdated 2 s so that the writes seeded next fall after the timestamp the handler starts
		// from.
		ChangeHandlerPlugin.getDefault().setLocalExtendedResourceTimestamp(new Date(System.currentTimeMillis() - 2000));
		JrsFixture.seed("resource", "R1", "Alpha", "Login page");
		JrsFixture.seed("resource", "R2", "Alpha", "Report");
		JrsFixture.seed("comment", "R1", "1", "Needs SSO");
		JrsFixture.seed("comment", "R1", "2", "And MFA");
		// Bookmarks tag R1 with security and ui and R2 with ui, so per project ui counts 2 and
		// security 1.
		JrsFixture.seed("bookmark", "Alpha", "1", "R1", "security,ui");
		JrsFixture.seed("bookmark", "Alpha", "2", "R2", "ui");
		JrsFixture.seed("wrapper", "W1", "R1", "G1", "Priority=High");
		if (waitForWindow) Thread.sleep(3100); // the handler leaves the last two (whole) seconds for its next run
		return repository;
	}

	static void runCache(Repository repository) throws Exception {
		ChangeHandlerPlugin.getDefault().extendedResourceChangeHandler.run(repository, false);
		// Waits at most 100 × 50 ms = 5 s and ends quietly on timeout, so the asserts then show
		// whatever was written.
		for (int i = 0; i < 100 && !ChangeHandlerPlugin.getDefault().workManager.isEmpty(); i++) Thread.sleep(50);
	}

	@Test
	void extendedResourcesFollowTheirResources(@TempDir Path dir) throws Exception {
		Repository repository = seeded(dir, true);
		runCache(repository);
		String r1 = body(ER + "R1");
		assertNotNull(r1);
		// The etag is stored with double quotes and written into the XML as &quot;, so the
		// expected text is escaped the same way.
		assertTrue(r1.contains("<etag>" + LocalRepositoryStore.get("/jazz/resources/rdm/resources/R1").get("etag").replace("\"", "&quot;") + "</etag>"), r1);
		assertTrue(r1.contains("<attribute name=\"Priority\">High</attribute>"), r1);
		assertTrue(r1.contains("/jazz/resources/rdm/tags/security</tag>") && r1.contains("/jazz/resources/rdm/tags/ui</tag>"), r1);
		// count="2" stands for R1's two comments.
		assertTrue(r1.contains("count=\"2\""), r1);

		// an archived resource loses its extended resource
		JrsFixture.seed("delete", "/jazz/resources/rdm/resources/R2");
		// Waits past the handler's two-second margin so the delete is read on the next run.
		Thread.sleep(3100);
		runCache(repository);
		assertNull(body(ER + "R2"));
		assertNotNull(body(ER + "R1"));
	}

	@Test
	void takenSlugIsRetried(@TempDir Path dir) throws Exception {
		Repository repository = JrsFixture.open(dir);
		JrsFixture.seed("resource", "R1", "Alpha", "Login page");
		JrsFixture.seed("member", "Alpha", "rrcadmin", "ADMINISTRATOR");
		// An empty text/plain document at R1's cache path takes the slug, so handling R1's change
		// must end in the retry exception.
		JrsFixture.seed("put", ER + "R1", "text/plain", ""); // the slug is taken, yet holds no extended resource
		URL r1 = new URL(JrsFixture.URL + "resources/rdm/resources/R1");
		assertThrows(ExtendedResourceChangeProcessor.ExtendedResourceRetryException.class, () -> ExtendedResourceChangeProcessor.getInstance()
				.handleChangeEvents(r1, List.of(event(r1))));
	}

	/**
	 * A PUT_U event for the URL's path with MIME type text/plain, whose event URL is the resource
	 * URL itself.
	 */
	static com.ibm.rdm.common.jrs.changenotifier.ChangeEventEntry event(URL url) throws Exception {
		com.ibm.rdm.common.jrs.changenotifier.ChangeEventEntry e = new com.ibm.rdm.common.jrs.changenotifier.ChangeEventEntry();
		e.setOperation(com.ibm.rdm.common.jrs.changenotifier.ChangeEventEntry.JRSChangeEventOperation.PUT_U);
		e.setResourceURI(new java.net.URI(url.getPath()));
		e.setResourceMimeType("text/plain");
		e.setChangeEventURL(url);
		return e;
	}

	@Test
	void timestampIsWrittenWhenIdle(@TempDir Path dir) throws Exception {
		Repository repository = JrsFixture.open(dir);
		// Parsed with a +0000 offset, so the expected text below is exact whatever the default
		// time zone is.
		Date when = DateFormatUtil.parse("yyyy-MM-dd'T'HH:mm:ssZ", "2026-01-02T03:04:05+0000", Locale.US);
		ChangeHandlerPlugin.getDefault().setLocalExtendedResourceTimestamp(when);
		// The job is run directly, with null passed to run; the stored document must then hold the
		// date in the same pattern.
		new ChangeHandlerPlugin.UpdateExtendedResourceTimestampJob(repository, ChangeHandlerPlugin.getDefault().workManager).run(null);
		assertEquals("2026-01-02T03:04:05+0000", body("/jazz/resources/rdm/extendedResourceTimestamp"));
	}

	@Test
	void tagTreeCountsTagsPerProject(@TempDir Path dir) throws Exception {
		Repository repository = seeded(dir, false);
		TagCacheListener job = new TagCacheListener();
		job.execute(JrsFixture.fire(job, repository, false, new Date()));
		String tree = body("/jazz/resources/rdm/tagTrees/Alpha");
		// Entries are written with CRLF between reference and count.
		assertTrue(tree.contains("<reference>/jazz/resources/rdm/tags/ui</reference>\r\n<count>2</count>"), tree);
		assertTrue(tree.contains("<reference>/jazz/resources/rdm/tags/security</reference>\r\n<count>1</count>"), tree);
	}

	@Test
	void regenerateRebuildsTheWholeCache(@TempDir Path dir) throws Exception {
		Repository repository = seeded(dir, false);
		// Nothing has run the handler yet, so no cache entry exists.
		assertNull(body(ER + "R1"));
		// regenerate returns its start date, and the entries are written by queued work, hence the
		// wait that follows.
		Date start = RegenerateExtendedResources.getInstance().regenerate(repository);
		assertNotNull(start);
		for (int i = 0; i < 100 && !ChangeHandlerPlugin.getDefault().workManager.isEmpty(); i++) Thread.sleep(50);
		assertTrue(body(ER + "R1").contains("count=\"2\""), body(ER + "R1"));
		assertTrue(body(ER + "R2").contains("<name>Report</name>"), body(ER + "R2"));
	}

	@Test
	void refreshRegeneratesWhatWasWrittenBeforeTheStart(@TempDir Path dir) throws Exception {
		Repository repository = seeded(dir, true);
		ChangeHandlerPlugin.getDefault().setLocalExtendedResourceTimestamp(new Date()); // the stored date is later than the writes
		ChangeHandlerPlugin.getDefault().extendedResourceChangeHandler = new ExtendedResourceChangeHandler(); // as a new start has it
		ResourceCacheListener job = new ResourceCacheListener();
		// With refresh off and the stored date later than every write, this run caches nothing.
		job.execute(JrsFixture.fire(job, repository, false, new Date()));
		for (int i = 0; i < 100 && !ChangeHandlerPlugin.getDefault().workManager.isEmpty(); i++) Thread.sleep(50);
		assertNull(body(ER + "R1"));
		// The same job with refresh on must rebuild the entries written before the start.
		job.execute(JrsFixture.fire(job, repository, true, new Date()));
		for (int i = 0; i < 100 && !ChangeHandlerPlugin.getDefault().workManager.isEmpty(); i++) Thread.sleep(50);
		assertTrue(body(ER + "R1").contains("count=\"2\""), body(ER + "R1"));
		assertTrue(body(ER + "R2").contains("<name>Report</name>"), body(ER + "R2"));
	}
}
