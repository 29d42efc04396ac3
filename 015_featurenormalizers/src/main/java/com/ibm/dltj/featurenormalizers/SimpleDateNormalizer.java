/*
 * Normalizes a date given as one to three digit-only strings into yyyy-MM-dd text. The array
 * length, and for one or three parts the length of the first part, chooses the input pattern.
 * Parts are joined with '=' so one separator pattern covers them. Any unsupported shape or parse
 * failure returns 1970-01-01.
 */
package com.ibm.dltj.featurenormalizers;

import com.ibm.talent.jfst.norm.AbstractStringNormalizer;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Arrays;

import org.apache.uima.util.Level;

@Copyright(Copyright.IBM_COPYRIGHT_SHORT)
public class SimpleDateNormalizer extends AbstractStringNormalizer {
    private static final String UNIX_EPOCH_0 = "1970-01-01";
    private static final SimpleDateFormat OUTPUT_FORMAT = new SimpleDateFormat("yyyy-MM-dd");
    /**
     * A two-digit year is placed by SimpleDateFormat in a century window around the current time.
     */
    private static final SimpleDateFormat INPUT_yyMMdd = new SimpleDateFormat("yyMMdd");
    private static final SimpleDateFormat INPUT_yyyyMMdd = new SimpleDateFormat("yyyyMMdd");
    /**
     * No year field is parsed here, so the year defaults to 1970; {"03","15"} gives "1970-03-15".
     */
    private static final SimpleDateFormat INPUT_MM_dd = new SimpleDateFormat("MM=dd");
    private static final SimpleDateFormat INPUT_yy_MM_dd = new SimpleDateFormat("yy=MM=dd");
    private static final SimpleDateFormat INPUT_yyyy_MM_dd = new SimpleDateFormat("yyyy=MM=dd");

    @Override
    public String normalize(String language, String[] strings) {
        if (strings == null || strings.length == 0) {
            return UNIX_EPOCH_0;
        }

        int length = strings.length;

        boolean checkArgs = true;
        // Four or more parts are rejected.
        if (length <= 0 || length >= 4) {
            checkArgs = false;
        } else {
            for (String s : strings) {
                // Character.isDigit also accepts non-ASCII digits; an empty string passes because
                // the loop has nothing to check.
                if (!checkDigits(s)) {
                    checkArgs = false;
                    break;
                }
            }
        }

        if (!checkArgs) {
            if (logger != null && logger.isLoggable(Level.FINER)) {
                logger.log(Level.FINER, "Unsupported format : " + Arrays.toString(strings));
            }
            return UNIX_EPOCH_0;
        }

        StringBuilder input = new StringBuilder();
        SimpleDateFormat inputFormat = null;
        switch (length) {
            case 1: {
                // "120315" uses yyMMdd and "20120315" uses yyyyMMdd; any other length leaves
                // inputFormat null and returns the epoch value.
                if (strings[0].length() == 6) {
                    inputFormat = INPUT_yyMMdd;
                } else if (strings[0].length() == 8) {
                    inputFormat = INPUT_yyyyMMdd;
                }
                input.append(strings[0]);
            }
                break;
            case 2: {
                inputFormat = INPUT_MM_dd;
                input.append(strings[0]).append('=').append(strings[1]);
            }
                break;
            case 3: {
                // Only a first part of exactly two characters counts as a short year; every other
                // length uses yyyy.
                inputFormat = isTwoDigitYear(strings[0]) ? INPUT_yy_MM_dd : INPUT_yyyy_MM_dd;
                input.append(strings[0]).append('=').append(strings[1])
                     .append('=').append(strings[2]);
            }
                break;
            default:
                break;
        }

        if (inputFormat == null) {
            return UNIX_EPOCH_0;
        }

        try {
            // The formats are static and shared by all instances, and SimpleDateFormat is not
            // thread-safe, so parsing and formatting run under one class-wide lock. Parsing is
            // lenient by default, so {"2012","13","01"} rolls over to "2013-01-01".
            synchronized (SimpleDateNormalizer.class) {
                return OUTPUT_FORMAT.format(inputFormat.parse(input.toString()));
            }
        } catch (ParseException e) {
            if (logger != null && logger.isLoggable(Level.FINER)) {
                logger.log(Level.FINER, "Cannot parse : " + Arrays.toString(strings), e);
            }
            return UNIX_EPOCH_0;
        }
    }

    private static final boolean checkDigits(String s) {
        for (int i = 0; i < s.length(); i++) {
            if (!Character.isDigit(s.charAt(i))) {
                return false;
            }
        }
        return true;
    }

    private static final boolean isTwoDigitYear(String year) {
        if (year.length() == 2) {
            return true;
        }
        return false;
    }
}
