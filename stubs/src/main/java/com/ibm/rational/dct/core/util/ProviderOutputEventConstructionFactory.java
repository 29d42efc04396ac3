/*
 * Stand-in for the defect-tracking framework's ProviderOutputEventConstructionFactory (dct.core.util):
 * builds output events (errors, command results, exceptions) and hands them to the output listeners,
 * such as the framework's output console.
 */
package com.ibm.rational.dct.core.util;

import com.ibm.rational.dct.artifact.core.ActionResult;

import java.util.HashMap;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class ProviderOutputEventConstructionFactory {
	public static final int ERROR = 1;
	public static final int COMMAND_RESULT = 2;
	public static final int EXCEPTION = 3;

	private static final List<Listener> listeners = new CopyOnWriteArrayList<>();

	public interface Listener {
		void outputEvent(Event event);
	}

	public static class Event {
		public final int kind;
		public final HashMap commandInfo;
		public final int command;
		public final String message;
		public final Object detail;

		Event(int kind, HashMap commandInfo, int command, String message, Object detail) {
			this.kind = kind;
			this.commandInfo = commandInfo;
			this.command = command;
			this.message = message;
			this.detail = detail;
		}
	}

	public static void addListener(Listener listener) {
		listeners.add(listener);
	}

	public static void removeListener(Listener listener) {
		listeners.remove(listener);
	}

	public static void fireErrorEvent(HashMap commandInfo, int command, String message) {
		fire(new Event(ERROR, commandInfo, command, message, null));
	}

	public static void fireCommandResultEvent(String commandName, HashMap commandInfo, int command, ActionResult result) {
		fire(new Event(COMMAND_RESULT, commandInfo, command, result == null ? commandName : result.getMessage(), result));
	}

	public static void fireExceptionEvent(HashMap commandInfo, int command, Exception e) {
		fire(new Event(EXCEPTION, commandInfo, command, e.getMessage(), e));
	}

	private static void fire(Event event) {
		if (listeners.isEmpty())
			System.err.println("[provider output] " + event.message);
		for (Listener l : listeners)
			l.outputEvent(event);
	}
}
