/*
 * Tests two-way sync between a repository opened by JrsFixture and a ReqProStandInServer answering
 * HTTP on a free local port. setUp seeds the same two requirements, PR1 and PR2, on both sides,
 * links them, registers a connection for team Alpha and then starts the server. push runs a
 * ManagedRequirementListener and polls the server's show output, while pull runs a
 * ReqProRetrieveRequirementJob synchronously. All tests share the ReqProEventsPlugin singleton:
 * its timestamps are cleared in each setUp, and its eventQueue is served by one daemon
 * ReqProChangeNotifier thread.
 */
package com.ibm.rdm.common.jrs.changehandler.reqpro;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.Date;
import java.util.Properties;

import org.eclipse.emf.common.util.URI;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.ibm.rdm.common.jrs.changenotifier.JrsFixture;
import com.ibm.rdm.integration.common.ReqProStandInServer;
import com.ibm.rdm.repository.client.Repository;
import com.ibm.rdm.repository.client.impl.LocalRepositoryStore;
import com.sun.net.httpserver.HttpServer;

class ReqProSyncTest {
	/**
	 * Path prefix of requirement resources in the repository store; Q + "Q1" is the store key of
	 * requirement Q1.
	 */
	static final String Q = "/jazz/resources/rdm/resources/";
	@TempDir
	Path dir;
	Repository repository;
	HttpServer reqpro;
	int port;
	/**
	 * Static so it outlives each test instance; it holds the queue a push thread was last started
	 * for, so a new thread starts only when the plugin hands out a different queue.
	 */
	static Object pushedQueue;

	@BeforeEach
	void setUp() throws Exception {
		repository = JrsFixture.open(dir.resolve("repo"));
		System.setProperty("reqpro.standin.dir", dir.resolve("reqpro").toString());
		// Binding port 0 lets the system pick a free port; the socket is closed at once so the
		// server can bind that port at the end of setUp.
		try (ServerSocket s = new ServerSocket(0)) { port = s.getLocalPort(); }
		ReqProStandInServer.main(new String[] {"user", "rp", "rppw"});
		ReqProStandInServer.main(new String[] {"type", "PR", "Product requirement"});
		ReqProStandInServer.main(new String[] {"req", "IntTest", "PR1", "Login", "Users log in", "T1", "FV:Priority=Low"});
		ReqProStandInServer.main(new String[] {"req", "IntTest", "PR2", "Report", "Monthly", "T2", "FV:Priority=Medium"});
		// Both repository requirements carry this same link, pointing at ReqID=1 in project
		// IntTest on the local port; it is stored as their reqProLink.
		String link = "http://127.0.0.1:" + port + "/reqpro/plugin/ReqTabbedProp_Page.jsp?AppName=RequisitePro&Target=open&Type=Req&ReqID=1&txtProject=IntTest";
		JrsFixture.seed("member", "Alpha", "rrcadmin", "ADMINISTRATOR");
		JrsFixture.seed("requirement", "Q1", "Alpha", "Login", "Users log in", "PR1", link, "G1", "Priority=Low", "@imported=true");
		JrsFixture.seed("requirement", "Q2", "Alpha", "Report", "Monthly", "PR2", link, "G1", "Priority=Medium");
		// The connection is seeded with pull on before the server starts; tests that need pull off
		// reseed it.
		connection("true");
		reqpro = ReqProStandInServer.serve(port);
		// Clears what the shared plugin recorded in earlier tests, so each test starts from its
		// own first pull.
		ReqProEventsPlugin.getDefault().timestamps.clear();
		if (pushedQueue != ReqProEventsPlugin.getDefault().eventQueue) { // the push thread, as 028 starts it
			pushedQueue = ReqProEventsPlugin.getDefault().eventQueue;
			Thread pushThread = new Thread(new ReqProChangeNotifier(ReqProEventsPlugin.getDefault().eventQueue, 10));
			// Daemon, so this thread does not hold the JVM open once the tests finish.
			pushThread.setDaemon(true);
			pushThread.start();
		}
	}

	/**
	 * Seeds or reseeds Alpha's connection: server URL, project IntTest, user rp with password
	 * rppw, "true", and the pull flag as given.
	 */
	void connection(String pull) {
		JrsFixture.seed("reqpro", "Alpha", "http://127.0.0.1:" + port + "/reqpro/plugin", "IntTest", "rp", "rppw", "true", pull);
	}

	@AfterEach
	void tearDown() {
		// A delay of 0 stops the server without waiting for open exchanges.
		reqpro.stop(0);
	}

	/**
	 * Runs the tool's show command and returns what it printed. System.out is swapped for a buffer
	 * and restored in finally, even when main throws, and checked exceptions come back wrapped in
	 * IllegalStateException.
	 */
	static String reqpro(String key) {
		PrintStream out = System.out;
		ByteArrayOutputStream buf = new ByteArrayOutputStream();
		System.setOut(new PrintStream(buf, true));
		try {
			ReqProStandInServer.main(new String[] {"show", "IntTest", key});
		} catch (Exception e) {
			throw new IllegalStateException(e);
		} finally {
			System.setOut(out);
		}
		return buf.toString();
	}

	/** Fires the push job now and waits (a little) until ReqPro shows the expected text. */
	String push(String key, String expected) throws Exception {
		Thread.sleep(1100); // the change-event feed leaves its own second for the next read
		ManagedRequirementListener job = new ManagedRequirementListener();
		job.execute(JrsFixture.fire(job, repository, false, new Date()));
		// Polls up to 40 times at 50 ms, about 2 s, because the background notifier thread
		// delivers the push. On timeout the last read is still returned so the caller's assertion
		// shows it; passing "never" makes it wait the full time.
		for (int i = 0; i < 40 && !reqpro(key).contains(expected); i++) Thread.sleep(50);
		return reqpro(key);
	}

	/**
	 * One retrieve run with refresh off, fired at the current time.
	 */
	void pull() throws Exception {
		ReqProRetrieveRequirementJob job = new ReqProRetrieveRequirementJob();
		job.execute(JrsFixture.fire(job, repository, false, new Date()));
	}

	@Test
	void changesByOthersArePushedAndDeletesDelete() throws Exception {
		System.setProperty("standin.user", "alice");
		// Rewrites Q2's title, text and priority while keeping its link; the push is awaited until
		// PR2 shows the Composer version label.
		JrsFixture.seed("requirement", "Q2", "Alpha", "Monthly report", "Monthly, as PDF", "PR2",
				LocalRepositoryStore.get(Q + "Q2").get("reqProLink"), "G1", "Priority=High");
		String pr2 = push("PR2", "VersionLabel=\"Composer\"");
		assertTrue(pr2.contains("FullName=\"Monthly report\"") && pr2.contains("FullText=\"Monthly, as PDF\"") && pr2.contains("FTxt=\"High\""), pr2);

		// Deleting Q2 in the repository must remove PR2, so show then prints only that PR2 is
		// missing.
		JrsFixture.seed("delete", Q + "Q2");
		assertEquals("no requirement PR2\n", push("PR2", "no requirement"));
	}

	@Test
	void pullUpdatesTheRequirementAndItsChangeIsNotPushedBack() throws Exception {
		pull(); // the first run only records ReqPro's timestamp
		// Changes PR1 on the server: new name, text, tag T1b and priority High.
		ReqProStandInServer.main(new String[] {"req", "IntTest", "PR1", "Login with SSO", "Users log in once", "T1b", "FV:Priority=High"});
		pull();
		LocalRepositoryStore.Res q1 = LocalRepositoryStore.get(Q + "Q1");
		assertEquals("Login with SSO", q1.get("title"));
		assertEquals("T1b", q1.get("reqProTag"));
		assertEquals("High", q1.get("attr.G1.Priority"));
		assertEquals("Users log in once", new String(q1.body, StandardCharsets.UTF_8));
		// The last query the server recorded must select type PR by a DATETIME criterion in
		// yyyy-MM-dd HH:mm:ss form.
		String query = ReqProStandInServer.queries.get(ReqProStandInServer.queries.size() - 1);
		assertTrue(query.matches("ReqType\\.Prefix\\(PR\\) PR\\.Criteria\\(\"DATETIME\" >= \"\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d\"\\)"), query);

		// the server's own write carries the ETag it recorded, so the push leaves ReqPro as it is
		URI q1Uri = URI.createURI(JrsFixture.URL + "resources/rdm/resources/Q1");
		assertTrue(ServerUpdateUtil.getInstance().isServerChange(q1Uri));
		// "never" is never shown, so this waits the full 2 s for any push; PR1 must keep its
		// ReqPro version label.
		push("PR1", "never");
		assertTrue(reqpro("PR1").contains("VersionLabel=\"ReqPro\""), reqpro("PR1"));

		// a later write by someone else is no server change any more
		System.setProperty("standin.user", "alice");
		JrsFixture.seed("resource", "Q1", "Alpha", "Login again");
		assertFalse(ServerUpdateUtil.getInstance().isServerChange(q1Uri));
	}

	@Test
	void lastSyncIsSavedEveryTenthRun() throws Exception {
		// Eleven runs take in the tenth, so lastSync must by then be stored in the connection's
		// meta in date-time form.
		for (int i = 0; i < 11; i++) pull();
		Properties connection = LocalRepositoryStore.get("/jazz/resources/rdm/reqProConnections/Alpha").meta;
		assertTrue(connection.getProperty("lastSync").matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d"), connection.toString());
	}

	@Test
	void noPullWhenPullIsOffOrReqProIsDown() throws Exception {
		connection("false");
		// With pull off, the two runs must send no query to the server.
		int before = ReqProStandInServer.queries.size();
		pull();
		pull();
		assertEquals(before, ReqProStandInServer.queries.size());
		connection("true");
		// With the server stopped, the run fails without changing Q1, which keeps its seeded
		// title.
		reqpro.stop(0);
		pull(); // logged: connection refused
		assertEquals("Login", LocalRepositoryStore.get(Q + "Q1").get("title"));
		// Restarted so that tearDown has a running server to stop.
		reqpro = ReqProStandInServer.serve(port);
	}

	@Test
	void deleteAnsweredWithAnErrorIsReported() throws Exception {
		System.setProperty("standin.user", "alice");
		JrsFixture.seed("requirement", "Q2", "Alpha", "Report", "Yearly", "PR2", LocalRepositoryStore.get(Q + "Q2").get("reqProLink"), "G1", "Priority=Medium");
		push("PR2", "Yearly");
		// Removes PR2's file from the server's project folder; delete() returning true confirms
		// the file was there.
		assertTrue(dir.resolve("reqpro/projects/IntTest/PR2.properties").toFile().delete()); // gone from ReqPro meanwhile
		PrintStream err = System.err;
		ByteArrayOutputStream buf = new ByteArrayOutputStream();
		// System.err is captured because the background thread reports the failure; the loop below
		// waits up to 2 s for it, and finally restores the stream.
		System.setErr(new PrintStream(buf, true));
		try {
			JrsFixture.seed("delete", Q + "Q2");
			push("PR2", "never");
			for (int i = 0; i < 40 && !buf.toString().contains("HTTP status"); i++) Thread.sleep(50);
		} finally {
			System.setErr(err);
		}
		assertTrue(buf.toString().contains("The ReqPro operation failed with HTTP status 404"), buf.toString());
	}
}
