package com.ibm.dltj.common.io;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

/**
 * Time stamps written into file names.
 */
public enum TimeStamp {

    /** The form of a bundle version qualifier: year to minute in UTC, e.g. 201312311759. */
    BundleFormatTimeStamp("yyyyMMddHHmm");

    private final String pattern;

    private TimeStamp(String pattern) {
        this.pattern = pattern;
    }

    /** The time stamp of a time in milliseconds since 1970. */
    public String toString(long millis) {
        SimpleDateFormat f = new SimpleDateFormat(pattern);
        f.setTimeZone(TimeZone.getTimeZone("UTC"));
        return f.format(new Date(millis));
    }
}
