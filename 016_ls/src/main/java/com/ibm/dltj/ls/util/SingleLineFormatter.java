/*
 * Formats each log record as only its raw message, without parameter substitution, level, logger
 * name or time, followed by the platform line separator.
 */
package com.ibm.dltj.ls.util;

import java.util.Date;
import java.util.logging.Formatter;
import java.util.logging.LogRecord;

public class SingleLineFormatter extends Formatter {
	static String getCopyright() {
		return "\n\n" + "(C) Copyright Sample Company 2003, 2008." + "\n\n";
	}
	
	private static final Date date = new Date();

	@Override
	public String format(LogRecord record) {
		String nl = System.getProperty("line.separator");
		date.setTime(System.currentTimeMillis());

		String result = record.getMessage() + nl;

		return result;
	}

}
