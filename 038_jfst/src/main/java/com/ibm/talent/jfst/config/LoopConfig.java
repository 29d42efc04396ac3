package com.ibm.talent.jfst.config;

import com.ibm.talent.jfst.Messages;

import org.apache.uima.util.Level;
import org.apache.uima.util.Logger;

/**
 * Simple class to hold together loop settings - how many times, what should
 * happen when loop limits are hit, etc.
 */
public class LoopConfig {

	/**
	 * Both setting values are compared ignoring case. Any other value, including null, keeps the
	 * default of throwing an exception.
	 */
	public static final String BREAK_ON_HITTING_LIMIT = "break";

	public static final String DO_NOTHING_ON_HITTING_LIMIT = "none";

	/**
	 * Default for if setting is absent is to throw exception, meaning as we're
	 * starting off with a true, only a 'break' or 'none' setting is capable of
	 * resetting it.
	 */
	private boolean exceptionThrown = true;

	private int maxLoopsCount = 100;

	private int loopIncrement = 1;

	static String getCopyright() {
		return "\n\n(C) Copyright Example Corp. 2006, 2013.\n\n";
	}

	public LoopConfig(String exceptionSetting, Integer maxLoops) {
		setExceptionAndIncrementBehaviour(exceptionSetting);
		setMaxNumberOfLoops(maxLoops);
	}

	private void setExceptionAndIncrementBehaviour(String exceptionAndIncrementSetting) {
		// Set up for what should happen when exceeding maximum number of loops:
		// either break out of the loop or do nothing, as set through a
		// parameter in the AE.
		if (BREAK_ON_HITTING_LIMIT.equalsIgnoreCase(exceptionAndIncrementSetting)) {
			dontThrowException();
		} else if (DO_NOTHING_ON_HITTING_LIMIT.equalsIgnoreCase(exceptionAndIncrementSetting)) {
			dontThrowException();
			// "none" also stops the loop counter from advancing.
			loopIncrement = 0;
		}
	}

	private void dontThrowException() {
		exceptionThrown = false;
	}

	private void setMaxNumberOfLoops(Integer maxLoops) {
		if (maxLoops != null) {
			// With no count configured, the limit stays at 100.
			maxLoopsCount = maxLoops.intValue();
		}
	}

	public boolean isExceptionThrown() {
		return exceptionThrown;
	}

	public int getMaxLoopsCount() {
		return maxLoopsCount;
	}

	public int getLoopIncrement() {
		return loopIncrement;
	}

	public void logConfiguration(Logger logger) {
		logger.log(Level.CONFIG, Messages.getFormattedMessage("config.fst_max_loops_count", new Object[] { maxLoopsCount, loopIncrement,
				exceptionThrown }));
	}
}
