/*
 * Tests ChangeEventUtil against repositories opened by JrsFixture: collecting change events across
 * a paged feed, failing when the repository cannot be reached, and making rrcadmin an
 * administrator of every team.
 */
package com.ibm.rdm.common.jrs.changenotifier;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.util.Date;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.ibm.rdm.repository.client.Repository;
import com.ibm.rdm.repository.client.impl.LocalRepositoryStore;

class ChangeEventUtilTest {

	@Test
	void eventsOfAllPagesBeforeTheFeedDateSorted(@TempDir Path dir) throws Exception {
		Repository repository = JrsFixture.open(dir);
		// One second back, so all five creations that follow are after it.
		Date since = new Date(System.currentTimeMillis() - 1000);
		for (int i = 1; i <= 5; i++) JrsFixture.seed("resource", "R" + i, "Alpha", "Title " + i);
		Thread.sleep(1100); // events of the feed's own second are left for the next read
		// A page size of 2 spreads the five events over three pages (2 + 2 + 1), so all five
		// coming back shows the pages are joined; finally clears it for other tests.
		System.setProperty("jrs.standin.pageSize", "2");
		try {
			ChangeEventParser.Results results = ChangeEventUtil.getInstance().getChangeEventsSinceDate(repository, since);
			List<ChangeEventEntry> events = results.getEntries();
			assertEquals(5, events.size());
			for (int i = 0; i < 5; i++) assertEquals("/jazz/resources/rdm/resources/R" + (i + 1), events.get(i).getResourceURI().toString());
			// Dates must not go backwards; equal times are allowed.
			for (int i = 1; i < 5; i++) assertFalse(events.get(i).getDateModified().before(events.get(i - 1).getDateModified()));
			assertEquals(ChangeEventEntry.JRSChangeEventOperation.POST, events.get(0).getOperation());
		} finally {
			System.clearProperty("jrs.standin.pageSize");
		}
	}

	@Test
	void unreachableRepositoryGivesChangeEventException(@TempDir Path dir) throws Exception {
		Repository repository = JrsFixture.open(dir.resolve("repo"));
		// Moves jrs.standin.dir after the open; the call must then fail with a
		// ChangeEventException about the maximum number of attempts, caused by a ConnectException.
		System.setProperty("jrs.standin.dir", dir.resolve("stopped").toString());
		ChangeEventException e = assertThrows(ChangeEventException.class, () -> ChangeEventUtil.getInstance().getChangeEventsSinceDate(repository, new Date()));
		assertTrue(e.getMessage().contains("maximum number of attempts"));
		assertTrue(e.getCause() instanceof java.net.ConnectException);
	}

	@Test
	void functionalUserBecomesAdministratorOfTeamsLackingIt(@TempDir Path dir) throws Exception {
		Repository repository = JrsFixture.open(dir);
		// alice joins Beta as AUTHOR, so neither Alpha nor Beta has rrcadmin. The first call must
		// add it to both and return true, and the second must find nothing to add and return
		// false.
		JrsFixture.seed("member", "Beta", "alice", "AUTHOR");
		assertTrue(ChangeEventUtil.getInstance().addFunctionalUserToAllProjects(repository));
		assertEquals("ADMINISTRATOR", LocalRepositoryStore.team("Alpha").getProperty("rrcadmin"));
		assertEquals("ADMINISTRATOR", LocalRepositoryStore.team("Beta").getProperty("rrcadmin"));
		assertFalse(ChangeEventUtil.getInstance().addFunctionalUserToAllProjects(repository));
	}
}
