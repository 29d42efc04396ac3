/*
 * Tests how LoginJobChangeListener reacts when a LoginJob ends. On success it sends a location
 * change event. On a failure, an error or an expired password it writes output, clears the
 * location's authentication and reopens a dialog. A login message becomes output. setUp registers
 * two collectors: one for output events and one for location change events. It also starts a
 * repeating display timer that records the title of each open shell and closes it. Tests either
 * schedule the job and pump the display until something arrives, or run the job on the test thread
 * and hand a built done event to a fresh listener. tearDown cancels the timer and deregisters both
 * collectors, because the output factory is called statically and the dispatcher is a shared
 * instance, so both outlive the test.
 */
package com.ibm.rational.dct.ui.job;

import static com.ibm.rational.dct.ui.UiTestSupport.display;
import static com.ibm.rational.dct.ui.UiTestSupport.event;
import static com.ibm.rational.dct.ui.UiTestSupport.runPending;
import static com.ibm.rational.dct.ui.UiTestSupport.runUntil;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ibm.rational.dct.artifact.core.ActionResult;
import com.ibm.rational.dct.artifact.core.AuthParameterList;
import com.ibm.rational.dct.artifact.core.ProviderLocation;
import com.ibm.rational.dct.core.util.ProviderLocationChangeDispatcher;
import com.ibm.rational.dct.core.util.ProviderLocationChangeEvent;
import com.ibm.rational.dct.core.util.ProviderOutputEventConstructionFactory;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class LoginJobChangeListenerTest {
	/**
	 * Events may be fired from the scheduled job's thread while the test thread reads them, so
	 * these lists are copy-on-write.
	 */
	private final List<ProviderOutputEventConstructionFactory.Event> output = new CopyOnWriteArrayList<>();
	private final List<ProviderLocationChangeEvent> changes = new CopyOnWriteArrayList<>();
	private final ProviderOutputEventConstructionFactory.Listener outputListener = output::add;
	private final ProviderLocationChangeDispatcher.Listener changeListener = changes::add;
	private final List<String> dialogs = new CopyOnWriteArrayList<>();
	/**
	 * A fresh location is built for each test with two users; the tests expect alice/secret to log
	 * in and bob/old to end in PASSWORD_EXPIRED.
	 */
	private ProviderLocation location;
	private Display display;

	@BeforeEach
	void setUp() {
		display = display();
		location = new ProviderLocation("defects@localhost");
		location.addUser("alice", "secret", false);
		location.addUser("bob", "old", true);
		ProviderOutputEventConstructionFactory.addListener(outputListener);
		ProviderLocationChangeDispatcher.getInstance().addListener(changeListener);
		// Must start after display is set, since the closer reads it on every tick.
		closeDialogsAsTheyOpen();
	}

	/** Plays the user: each dialog the listener opens is noted by its title and closed. */
	private final Runnable closer = new Runnable() {
		public void run() {
			for (Shell shell : display.getShells()) {
				dialogs.add(shell.getText());
				shell.close();
			}
			// Reschedules itself, so it goes on checking every 100 ms until tearDown cancels it.
			// SWT runs timerExec work on the UI thread, and only while the display's events are
			// being read, as runUntil does.
			display.timerExec(100, this);
		}
	};

	private void closeDialogsAsTheyOpen() {
		display.timerExec(100, closer);
	}

	@AfterEach
	void tearDown() {
		if (display != null)
			display.timerExec(-1, closer);
		ProviderOutputEventConstructionFactory.removeListener(outputListener);
		ProviderLocationChangeDispatcher.getInstance().removeListener(changeListener);
	}

	@Test
	void scheduledLoginOfAKnownUserTellsTheLocationChanged() {
		LoginJob job = new LoginJob(location, new AuthParameterList("alice", "secret"));
		job.addJobChangeListener(new LoginJobChangeListener());
		job.schedule();
		// Waits, pumping the display, until the listener has dispatched a change event for the
		// job's end.
		assertTrue(runUntil(() -> !changes.isEmpty()));
		assertEquals(ProviderLocationChangeEvent.POST_CHANGE, changes.get(0).getType());
		assertSame(location, changes.get(0).getProviderLocation());
		assertNotNull(location.getAuthentication());
		// A successful login produces no output events at all.
		assertTrue(output.isEmpty());
	}

	/** Runs a login as the job does and hands its end to the listener. */
	private IStatus login(String user, String password) {
		AuthParameterList auth = new AuthParameterList(user, password);
		LoginJob job = new LoginJob(location, auth);
		// Runs the job body on the test thread with no progress monitor, so the status is known
		// before the listener sees it; no scheduling is involved.
		IStatus status = job.run(null);
		new LoginJobChangeListener().done(event(job, status));
		return status;
	}

	@Test
	void refusedOrFailedLoginReportsTheErrorAndReopensTheLoginDialog() throws Exception {
		// An earlier authentication is set so the test can see the failure clear it.
		location.setAuthentication("earlier");
		AuthParameterList auth = new AuthParameterList("alice", "wrong");
		// The user ID is made read-only here so the test can see the failure make it editable
		// again.
		auth.getUserIdParameter().setReadOnly(true);
		LoginJob job = new LoginJob(location, auth);
		IStatus status = job.run(null);
		assertEquals(LoginJob.LOGIN_FAILED, status.getCode());
		new LoginJobChangeListener().done(event(job, status));
		assertEquals("The user ID or password is not correct", output.get(0).message);
		assertEquals(ProviderOutputEventConstructionFactory.ERROR, output.get(0).kind);
		assertNull(location.getAuthentication());
		// The password field is emptied after the refusal.
		assertEquals("", auth.getPasswordParameter().getValue().toString());
		assertFalse(auth.getUserIdParameter().isReadOnly());
		assertTrue(runUntil(() -> dialogs.contains("Login to defects@localhost")));

		// In the second half, output keeps its first event, so the unreachable-location message is
		// at index 1.
		dialogs.clear();
		location.setOffline(true);
		assertEquals(LoginJob.LOGIN_ERROR, login("alice", "secret").getCode());
		assertEquals("The location defects@localhost cannot be reached", output.get(1).message);
		assertTrue(runUntil(() -> dialogs.contains("Login to defects@localhost")));
		// Neither failure sends a location change event.
		assertTrue(changes.isEmpty());
	}

	@Test
	void expiredPasswordIsClearedAndTold() {
		location.setAuthentication("earlier");
		assertEquals(LoginJob.PASSWORD_EXPIRED, login("bob", "old").getCode());
		assertNull(location.getAuthentication());
		assertTrue(runUntil(() -> dialogs.contains("Password expired: defects@localhost")));
		assertTrue(changes.isEmpty());
	}

	@Test
	void loginMessageIsReportedAndAnErrorResultDropsTheAuthentication() {
		// The overridden login stores the credentials and returns a message result with both flags
		// false; the test expects that message to become COMMAND_RESULT output and the
		// authentication to stay.
		location = new ProviderLocation("news@localhost") {
			public ActionResult login(AuthParameterList auth) {
				setAuthentication(auth);
				return new ActionResult("The server stops at 18:00", false, false);
			}
		};
		assertEquals(LoginJob.LOGIN_MESSAGE, login("carol", "any").getCode());
		assertEquals(ProviderOutputEventConstructionFactory.COMMAND_RESULT, output.get(0).kind);
		assertEquals("The server stops at 18:00", output.get(0).message);
		assertNotNull(location.getAuthentication());

		// This location refuses without storing anything; its result sets the second constructor
		// argument to true.
		ProviderLocation refusing = new ProviderLocation("old@localhost") {
			public ActionResult login(AuthParameterList auth) {
				return new ActionResult("Refused", true, false);
			}
		};
		refusing.setAuthentication("earlier");
		LoginJob job = new LoginJob(refusing, new AuthParameterList("carol", "any"));
		job.run(null);
		// The status is built by hand with code LOGIN_MESSAGE; with the refusing location's
		// result, the test expects the listener to drop that location's authentication.
		new LoginJobChangeListener().done(event(job, new Status(IStatus.INFO, "test", LoginJob.LOGIN_MESSAGE, "", null)));
		assertNull(refusing.getAuthentication());

		// An unknown status code, 999, is expected to do nothing. runPending flushes queued UI
		// work so a stray dialog would show. Output then holds two events, one for each
		// LOGIN_MESSAGE call, and there are no changes or dialogs.
		new LoginJobChangeListener().done(event(job, new Status(IStatus.INFO, "test", 999, "", null)));
		runPending();
		assertEquals(2, output.size());
		assertTrue(changes.isEmpty());
		assertTrue(dialogs.isEmpty());
	}
}
