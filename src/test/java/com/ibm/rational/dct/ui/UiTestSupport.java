package com.ibm.rational.dct.ui;

import static org.junit.jupiter.api.Assumptions.assumeTrue;

import java.util.function.BooleanSupplier;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.jobs.IJobChangeEvent;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.swt.widgets.Display;

/** The display of the UI tests (skipped only where no X display exists) and job events. */
public class UiTestSupport {
	public static Display display() {
		String display = System.getenv("DISPLAY");
		assumeTrue(display != null && !display.isEmpty(), "no X display (DISPLAY is not set)");
		return Display.getDefault();
	}

	/** Runs the display's events until the condition holds; false when it did not within 10 s. */
	public static boolean runUntil(BooleanSupplier condition) {
		Display display = Display.getDefault();
		long end = System.currentTimeMillis() + 10000;
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end)
				return false;
			if (!display.readAndDispatch())
				sleep(10);
		}
		return true;
	}

	/** Runs the display's pending events, and those they queue within 200 ms. */
	public static void runPending() {
		long end = System.currentTimeMillis() + 200;
		while (System.currentTimeMillis() < end)
			if (!Display.getDefault().readAndDispatch())
				sleep(10);
	}

	private static void sleep(long ms) {
		try {
			Thread.sleep(ms);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
	}

	public static IJobChangeEvent event(final Job job, final IStatus result) {
		return new IJobChangeEvent() {
			public long getDelay() {
				return 0;
			}

			public Job getJob() {
				return job;
			}

			public IStatus getResult() {
				return result;
			}

			public IStatus getJobGroupResult() {
				return null;
			}
		};
	}
}
