/*
 * Tests start-up of the RRC server application and plug-in against a local JRS fixture. A settings
 * file is written, the program is started, and the test polls the Quartz scheduler named
 * "JRSChangeNotifier" until five triggered jobs appear. It then checks their cron expressions and
 * the trigger's repository. Other tests call getRepository directly and capture System.out to
 * check refusal messages. Because the scheduler lives in the process-wide SchedulerRepository, the
 * AfterEach step stands it by, waits for running jobs and shuts it down so it cannot carry into
 * the next test.
 */
package com.ibm.rdm.app.server;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Map;
import java.util.TreeMap;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.osgi.framework.BundleContext;
import org.quartz.CronTrigger;
import org.quartz.Scheduler;
import org.quartz.impl.SchedulerRepository;

import com.ibm.rdm.app.server.host.RRCServerHost;
import com.ibm.rdm.common.jrs.changenotifier.JRSCronTrigger;
import com.ibm.rdm.common.jrs.changenotifier.JrsFixture;

class RRCServerApplicationTest {

	static Path settings(Path dir, String user, String password) throws Exception {
		// Besides the URL and credentials, the file sets two intervals, 45 and 120. The test
		// expects them as a 45-second step, "0/45", and a 2-minute step, "0 0/2", since 120
		// seconds is 2 minutes.
		Files.writeString(dir.resolve("rrc_server.properties"), "JRS_URL=" + JrsFixture.URL + "\nJRS_FUNCTIONAL_USER=" + user
				+ "\nJRS_FUNCTIONAL_PSWD=" + password + "\nPUSH_TO_REQPRO_INTERVAL=45\nPULL_FROM_REQPRO_INTERVAL=120\n");
		return dir.resolve("rrc_server.properties");
	}

	/** The scheduled jobs (by job class name) and their cron expressions, once there are five. */
	static Map<String, CronTrigger> scheduledJobs() throws Exception {
		Map<String, CronTrigger> jobs = new TreeMap<String, CronTrigger>();
		// Polls at most 200 times at 50 ms, about 10 seconds, and stops once five entries exist.
		// Each pass rescans every group. Jobs without triggers are skipped. Entries are keyed by
		// the job class's simple name, and the first trigger is cast to CronTrigger.
		for (int i = 0; i < 200 && jobs.size() < 5; i++) {
			Thread.sleep(50);
			Scheduler scheduler = scheduler();
			if (scheduler != null) for (String group : scheduler.getJobGroupNames())
				for (String name : scheduler.getJobNames(group))
					if (scheduler.getTriggersOfJob(name, group).length > 0)
						jobs.put(scheduler.getJobDetail(name, group).getJobClass().getSimpleName(), (CronTrigger) scheduler.getTriggersOfJob(name, group)[0]);
		}
		return jobs;
	}

	/** The program's scheduler, once it made one. */
	static Scheduler scheduler() throws Exception {
		// Returns null until the program has created its scheduler under this name.
		return SchedulerRepository.getInstance().lookup("JRSChangeNotifier");
	}

	/** Holds the scheduler and waits for running jobs, so nothing writes to the test's folder after it. */
	static void quiet(Scheduler scheduler) throws Exception {
		scheduler.standby();
		// Waits at most 100 × 50 ms, about 5 seconds, for executing jobs to finish.
		for (int i = 0; i < 100 && !scheduler.getCurrentlyExecutingJobs().isEmpty(); i++) Thread.sleep(50);
	}

	@AfterEach
	void stopScheduler() throws Exception {
		// Skipped when a test never created a scheduler or already shut it down.
		if (scheduler() != null && !scheduler().isShutdown()) {
			quiet(scheduler());
			scheduler().shutdown(true);
		}
	}

	@Test
	void startLogsInAndSchedulesTheFiveJobs(@TempDir Path dir) throws Exception {
		JrsFixture.open(dir.resolve("repo"));
		settings(dir, "rrcadmin", "rrcadmin");
		// Started on a daemon thread so it cannot keep the JVM alive; checked exceptions are
		// wrapped because a Runnable cannot throw them.
		Thread app = new Thread(() -> {
			try {
				// "-refresh" is why the trigger is expected to report shouldRefresh() below.
				new RRCServerApplication().start(RRCServerHost.context(new String[] {"-rrcserverprop", dir.toString(), "-refresh"}));
			} catch (Exception e) {
				throw new IllegalStateException(e);
			}
		});
		app.setDaemon(true);
		app.start();
		Map<String, CronTrigger> jobs = scheduledJobs();
		assertEquals("0/5 * * * * ?", jobs.get("ResourceCacheListener").getCronExpression());
		assertEquals("0 0/5 * * * ?", jobs.get("TagCacheListener").getCronExpression());
		assertEquals("0/45 * * * * ?", jobs.get("ManagedRequirementListener").getCronExpression());
		assertEquals("0 0/2 * * * ?", jobs.get("ReqProRetrieveRequirementJob").getCronExpression());
		assertEquals("0/30 * * * * ?", jobs.get("RecentEventListener").getCronExpression());
		JRSCronTrigger trigger = (JRSCronTrigger) jobs.get("RecentEventListener");
		// The trigger carries the repository logged in as the functional user from the settings
		// file.
		assertEquals("rrcadmin", trigger.getRepository().getUserId());
		assertTrue(trigger.shouldRefresh());
		assertTrue(scheduler().isStarted());
	}

	static String console(Runnable r) {
		PrintStream out = System.out;
		ByteArrayOutputStream buf = new ByteArrayOutputStream();
		// Autoflush is on, so each println reaches the buffer at once. The original stream is
		// restored in finally even when an assertion inside r fails.
		System.setOut(new PrintStream(buf, true));
		try {
			r.run();
		} finally {
			System.setOut(out);
		}
		return buf.toString();
	}

	@Test
	void userWhoIsNoAdministratorIsNotLoggedIn(@TempDir Path dir) throws Exception {
		JrsFixture.open(dir.resolve("repo"));
		RRCServerApplication app = new RRCServerApplication();
		// Sets the settings location directly instead of going through start, so getRepository
		// reads this file.
		app.propertiesFile = settings(dir, "alice", "pw").toUri().toURL();
		String said = console(() -> assertNull(app.getRepository()));
		assertTrue(said.contains("not an administrator"), said);
	}

	@Test
	void missingSettingsFileGivesNoRepository(@TempDir Path dir) throws Exception {
		JrsFixture.open(dir.resolve("repo"));
		RRCServerApplication app = new RRCServerApplication();
		app.propertiesFile = dir.resolve("none.properties").toUri().toURL();
		// A settings file that does not exist yields no repository; no message is checked.
		assertNull(app.getRepository());
	}

	@Test
	void pluginStartsFromTheServerConfigAndStopStopsTheScheduler(@TempDir Path dir) throws Exception {
		JrsFixture.open(dir.resolve("repo"));
		Path config = dir.resolve("server.properties");
		Files.writeString(config, "com.ibm.rrc.app.server.url=" + JrsFixture.URL + "\ncom.ibm.rrc.app.server.functionalUser=rrcadmin\ncom.ibm.rrc.app.server.functionalPassword=rrcadmin\n");
		// The plug-in reads its config URL from this system property.
		System.setProperty(RRCServerPlugin.RRC_SERVER_ENGINE_PROP, config.toUri().toURL().toString());
		RRCServerPlugin plugin = new RRCServerPlugin();
		RRCServerHost.startBundle(plugin, "com.ibm.rdm.app.server");
		assertEquals(5, scheduledJobs().size());
		assertNotNull(RRCServerPlugin.notifier);
		Scheduler scheduler = scheduler();
		quiet(scheduler);
		// Quieted first so no job writes into the temporary folder, then stop must shut the
		// scheduler down.
		plugin.stop((BundleContext) null);
		assertTrue(scheduler.isShutdown());
	}

	@Test
	void encryptedPasswordIsRefused(@TempDir Path dir) throws Exception {
		JrsFixture.open(dir.resolve("repo"));
		Path config = dir.resolve("server.properties");
		// The password is written inside braces; the test expects the credentials to be refused.
		Files.writeString(config, "com.ibm.rrc.app.server.url=" + JrsFixture.URL + "\ncom.ibm.rrc.app.server.functionalUser=rrcadmin\ncom.ibm.rrc.app.server.functionalPassword={cnJjYWRtaW4=}\n");
		System.clearProperty(RRCServerPlugin.RRC_SERVER_ENGINE_PROP); // the started bundle's own thread ends at once
		RRCServerHost.startBundle(new RRCServerPlugin(), "com.ibm.rdm.app.server");
		// The engine thread is built and queried on the test thread, not started.
		RRCServerPlugin.ServerEngineThread engine = new RRCServerPlugin.ServerEngineThread();
		engine.propertiesFile = config.toUri().toURL();
		String said = console(() -> assertNull(engine.getRepository()));
		assertTrue(said.contains("refused the credentials of rrcadmin"), said);
	}

	@Test
	void malformedServerConfigUrlIsLogged() throws Exception {
		// Not a URL, so run is expected to print a MalformedURLException rather than throw. The
		// property is cleared in finally so later tests do not inherit it.
		System.setProperty(RRCServerPlugin.RRC_SERVER_ENGINE_PROP, "no url");
		try {
			RRCServerHost.startBundle(new RRCServerPlugin(), "com.ibm.rdm.app.server");
			String said = console(() -> new RRCServerPlugin.ServerEngineThread().run());
			assertTrue(said.contains("MalformedURLException: no protocol: no url"), said);
		} finally {
			System.clearProperty(RRCServerPlugin.RRC_SERVER_ENGINE_PROP);
		}
	}
}
