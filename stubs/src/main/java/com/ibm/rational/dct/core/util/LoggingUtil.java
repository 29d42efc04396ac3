/*
 * Stand-in for the defect-tracking framework's LoggingUtil (dct.core.util): names provider commands
 * and gathers what the output events tell of one.
 */
package com.ibm.rational.dct.core.util;

import com.ibm.rational.dct.artifact.core.ProviderLocation;

import java.util.HashMap;

public class LoggingUtil {
	public static final int QUERY_EXTENSION = 1;
	public static final int LOGIN = 2;

	public static String getCommandName(ProviderLocation location, int command) {
		switch (command) {
		case QUERY_EXTENSION:
			return "Load query extensions";
		case LOGIN:
			return "Login to " + location;
		default:
			return "Command " + command;
		}
	}

	public static HashMap composeCommandInfo(ProviderLocation location, String commandName, Object detail, int command) {
		HashMap info = new HashMap();
		info.put("location", location);
		info.put("commandName", commandName);
		info.put("command", Integer.valueOf(command));
		if (detail != null)
			info.put("detail", detail);
		return info;
	}
}
