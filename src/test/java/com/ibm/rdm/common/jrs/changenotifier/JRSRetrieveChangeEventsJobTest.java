/*
 * Checks that JRSRetrieveChangeEventsJob hands the repository's recent change events to handlers
 * contributed on the composerJRSChangeNotificationHandler extension point; the host is started
 * with plugin XML that contributes RecordingHandler.
 */
package com.ibm.rdm.common.jrs.changenotifier;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.ibm.rdm.repository.client.Repository;

class JRSRetrieveChangeEventsJobTest {

	/** A handler contributed on the extension point; it keeps what it is handed. */
	public static class RecordingHandler implements IChangeNotificationHandler {
		/**
		 * Static, because the extension system creates the handler instance; the test reads what
		 * it recorded from here.
		 */
		static final List<String> handled = new ArrayList<String>();
		public void handleChangeEvents(ArrayList<ChangeEventEntry> entries) {
			for (ChangeEventEntry e : entries) handled.add(e.getOperation() + " " + e.getResourceURI());
		}
		public boolean shouldFilter(ArrayList<ChangeEventEntry> entries) { return false; }
	}

	@Test
	void lastMinutesEventsReachContributedHandlers(@TempDir Path dir) throws Exception {
		Repository repository = JrsFixture.open(dir, "<plugin><extension point=\"" + ChangeNotifierPlugin.PLUGIN_ID
				+ ".composerJRSChangeNotificationHandler\"><handler class=\"" + RecordingHandler.class.getName() + "\"/></extension></plugin>");
		JrsFixture.seed("resource", "R1", "Alpha", "Login");
		// A second write to R1, so the job sees a creation (POST) and then an update (PUT_U), in
		// that order.
		JrsFixture.seed("resource", "R1", "Alpha", "Login v2");
		// fire uses its job for the detail's class and the context; a second instance then
		// executes that context.
		new JRSRetrieveChangeEventsJob().execute(JrsFixture.fire(new JRSRetrieveChangeEventsJob(), repository, false, new Date()));
		assertEquals(List.of("POST /jazz/resources/rdm/resources/R1", "PUT_U /jazz/resources/rdm/resources/R1"), RecordingHandler.handled);
	}
}
