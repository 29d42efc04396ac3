/*
 * Turns a span of a CharacterIterator holding a CJK-style number or date into a normalized string.
 * normalize and normalizeWithPrefix dispatch on a type constant. Numbers go to a
 * HanNumeralCharacterNormalizer built from a language-specific classifier. Dates go to one of two
 * parsers that produce year-month-day. The Han date parser first runs the numeral normalizer, then
 * splits its output on year, month and day markers and maps era prefixes to calendar years. The
 * alphanumeric parser scans digits and separators itself. Both date parsers reset the iterator to
 * its entry index before returning a value.
 */
package com.ibm.dltj.util;

import java.text.CharacterIterator;

/**
 * Normalize Chinese/Korean/Japanese style numbers.
 *
 */
public final class HanNormalizer {
    // Copyright message.
    public static final String COPYRIGHT = "\n\n(C) Copyright IBM Corp. 2003, 2012.\n\n";
    
    /**
     * Default year, month and day text used by the Han date parser when a marker is absent.
     */
    private static final String ZERO = "0";
    private static final String HYPHEN = "-";

    // era names for normalization
    private static final String ERA[] = {
        "民国", // zh
        "民國", // zh
        "明治", // ja
        "大正", // ja
        "昭和", // ja
        "平成", // ja
    };
    // calendar years of era start
    private static final int ERA_YEAR[] = {
        1912,
        1912,
        1868,
        1912,
        1926,
        1989,
    };
    
    /**
     * Type selectors for normalize and normalizeWithPrefix. Any other value is treated as NUMBER
     * by normalize and yields null from normalizeWithPrefix.
     */
    public static final int NUMBER =   1;
    public static final int ALNUM_DATE = 2;
    public static final int HAN_DATE = 3;

    /**
     * Prepended by normalizeWithPrefix to date results only; number results carry no prefix.
     */
    public static final String NORMALIZED_DATE_PREFIX = "date!";

    /**
     * Used by the number path, which returns its output directly, and by the Han date path, which
     * parses its output further.
     */
    private final HanNumeralCharacterNormalizer normalizer;
    
    /**
     * The classifier is handed on to the numeral normalizer, so it governs both the number path
     * and the Han date path.
     */
    public HanNormalizer(HanNumeralCharacterClassfier classifier) {
        normalizer = new HanNumeralCharacterNormalizer(classifier);
    }

    /**
     * Create instance for Japanese.
     * 
     * @return a new normalizer
     */
    public static HanNormalizer createNormalizerJa() {
        return new HanNormalizer(
            new HanNumeralCharacterClassifierJa()
        );
    }
    

    /**
     * Create instance for Chinese.
     * 
     * @return a new normalizer
     */
    public static HanNormalizer createNormalizerZh() {
        return new HanNormalizer(
            new HanNumeralCharacterClassifierZh()
        );
    }

    
    /**
     * An unknown type falls back to number normalization rather than failing.
     */
    public final String normalize(
            final CharacterIterator source, 
            final int start, final int stop,
            final int type) {
        switch (type) {
        case NUMBER:
            return normalizeNumber(source, start, stop);
        case ALNUM_DATE:
            return normalizeAlnumDate(source, start, stop);
        case HAN_DATE:
            return normalizeHanDate(source, start, stop);
        default:
            return normalizeNumber(source, start, stop);
        }
    }
    
    /**
     * Unlike normalize, an unknown type gives null here. A null date result stays null rather than
     * becoming the bare prefix.
     */
    public final String normalizeWithPrefix(
            final CharacterIterator source, 
            final int start, final int stop,
            final int type) {
        switch (type) {
        case NUMBER:
            return normalizeNumber(source, start, stop);
        case ALNUM_DATE:
            {
                String normalized = normalizeAlnumDate(source, start, stop);
                return normalized == null ? null : NORMALIZED_DATE_PREFIX + normalized;
            }
        case HAN_DATE:
            {
                String normalized = normalizeHanDate(source, start, stop);
                return normalized == null ? null : NORMALIZED_DATE_PREFIX + normalized;
            }
        default:
            return null;
        }
    }
    

    final String normalizeNumber(
            final CharacterIterator source, 
            final int start, final int stop ) {
        return normalizer.normalize(source, start, stop);
    }


    /**
     * Example: suppose the numeral normalizer returns the last era name, then 3, the year marker,
     * 5, the month marker, 12 and the day marker. The base is 1989 - 1 = 1988, the year is 1988 +
     * 3 = 1991, and the result is 1991-5-12.
     */
    final String normalizeHanDate(
        final CharacterIterator source, 
        final int start, final int stop ) {
        // Saved so the caller's iterator position can be restored on both return paths.
        final int header = source.getIndex();
        source.setIndex(start);

        // <date>
        StringBuilder normalized = new StringBuilder();
        String value = normalizer.normalize(source, start, stop);

        try {
            // <era><year><date>
            String era = null;
            // era
            int i;
            // ERA and ERA_YEAR are parallel arrays. The first era that prefixes the text wins, and
            // when none does, i ends at ERA.length.
            for (i = 0; i < ERA.length; i++) {
                era = ERA[i];
                if (value.startsWith(era)) {
                    break;
                }
            }

            // CE year
            int ce_year = 0;
            if (i < ERA.length) {
                // Subtracting one makes era year 1 land on the era's start year, because the era
                // year is later added to this base. With no era the base stays 0, so the year is
                // taken literally.
                ce_year = ERA_YEAR[i] - 1;
            }

            String year = ZERO;
            String month = ZERO;
            String day = ZERO;

            int s;
            // Parsing starts after the era prefix. From here on, s marks the start of the segment
            // that the next marker closes.
            s = (i == ERA.length) ? 0 : era.length();

            for (i = s; i < value.length(); i++) {
                char c = value.charAt(i);
                // The switch closes a segment at a year, month or day marker, or sets the month
                // directly from one of twelve single month symbols. Other characters match no
                // case, so they gather into the segment the next marker closes, and text after the
                // last marker is ignored.
                switch (c) {
                // year
                case 0xB144:    // hangul
                case 0x5E74:    // cjk ideographic
                    {
                        // Only the year is parsed as an integer. A non-numeric year segment
                        // therefore throws NumberFormatException and the method returns null,
                        // while month and day segments are copied as text.
                        String s2 = getNonSpaceString(value.substring(s,i));
                        // A year segment equal to this character is taken as year 1 of the era,
                        // which gives the era start year itself.
                        if("元".equals(s2)) year = Integer.toString(ce_year + 1);
                        else year = Integer.toString(ce_year + Integer.parseInt(s2));
                        s = i+1;
                    }
                    break;
                // month
                case 0xC6D4:    // hangul
                case 0x6708:
                    month = getNonSpaceString(value.substring(s,i));
                    s = i+1;
                    break;
                // day
                case 0xC77C:
                case 0x65E5:
                case 0x53F7:
                    day = getNonSpaceString(value.substring(s,i));
                    s = i+1;
                    break;

                // telegraph symbols for the months
                case 0x32C0: month = "1"; s = i + 1; break;
                case 0x32C1: month = "2"; s = i + 1; break;
                case 0x32C2: month = "3"; s = i + 1; break;
                case 0x32C3: month = "4"; s = i + 1; break;
                case 0x32C4: month = "5"; s = i + 1; break;
                case 0x32C5: month = "6"; s = i + 1; break;
                case 0x32C6: month = "7"; s = i + 1; break;
                case 0x32C7: month = "8"; s = i + 1; break;
                case 0x32C8: month = "9"; s = i + 1; break;
                case 0x32C9: month = "10"; s = i + 1; break;
                case 0x32CA: month = "11"; s = i + 1; break;
                case 0x32CB: month = "12"; s = i + 1; break;
                }
            }

            final char HYPHEN = '-';
            source.setIndex(header);
            
            // Parts never reached keep the default 0. For example, text with only a year marker
            // gives YYYY-0-0.
            normalized.append(year).append(HYPHEN).append(month).append(HYPHEN).append(day);
            normalized.trimToSize();
            return normalized.toString();
        } catch (NumberFormatException nfe) {
            source.setIndex(header);
            // The year could not be parsed, so the input is not a date.
            return null;
        }

        
    }
    
    /**
     * Drops every character for which Character.isWhitespace is true, e.g. " 1 2 " becomes "12".
     * Spacing inside a segment therefore neither breaks the year parse nor shows up in month and
     * day.
     */
    private String getNonSpaceString(String str) {
        StringBuilder result = new StringBuilder();
        
        for(int i = 0; i < str.length(); i++) {
            char c = str.charAt(i);
            if( !Character.isWhitespace( c ) ) {
                result.append(c);
            }
        }
        result.trimToSize();
        return result.toString();
    }

    /**
     * Normalize Alphanumerical expression of both numerics and date.
     * 
     * @param source
     * Iterator of analysed string.
     * @param offsetStart start offset of the expression
     * @param offsetStop end offset of the expression
     * @return the date as year-month-day, or null if the expression is not a date
     */
    final String normalizeAlnumDate(final CharacterIterator source,
            final int offsetStart, final int offsetStop) {
        // Three apostrophe forms mark a two-digit year, and digits may be ASCII or fullwidth.
        // Separators are slash, period, hyphen, or any char in the range from FULL_HYPHEN to
        // FULL_SLASH inclusive.
        final char APOSTROPHE = '\'';
        final char APOSTROPHE2 = 0x2019;
        final char APOSTROPHE3 = 0x2bc;
        final char ZERO = '0';
        final char NINE = '9';
        final char FULL_ZERO = (char) 0xff10;
        final char FULL_NINE = (char) 0xff19;
        final char SLASH = '/';
        final char PERIOD = '.';
        final char HYPHEN = '-';
        final char FULL_HYPHEN = (char) 0xff0d;
        final char FULL_SLASH = (char) 0xff0f;

        final int header = source.getIndex();

        /* prepare for reading */
        int offset = offsetStart;
        // Example: "12/25/2011" from offset 0 reads first 12, second 25 and third 2011. 2011 is
        // over 31, so it is the year; 25 is over 12, so 12 is the month. The result is 2011-12-25.
        int count = 0;
        // Records how many separators came before an apostrophe: 0 puts the year first, 2 puts it
        // last.
        int apostrophePosition = -1;

        /* date */
        int first = 0;
        int second = 0;
        int third = 0; // number currently being read
        int prevSign = 0; // position of the first separator
        int nextSign = 0; // position of the second separator

        source.setIndex(offsetStart);
        // Reads at most three numbers. The loop stops after a third separator or at any character
        // that is not a digit, apostrophe or separator, and the span is then rejected unless it
        // was consumed up to offsetStop.
        while (offset < offsetStop && count < 3) {
            final char c = source.current();

            if (APOSTROPHE == c || APOSTROPHE2 == c || APOSTROPHE3 == c) {
                apostrophePosition = count;
            } else if (ZERO <= c && c <= NINE) {
                // third always holds the number being read. A separator moves it into first or
                // second and clears it, so after the loop it holds the last number.
                third = 10 * third + (c - ZERO);
            } else if (FULL_ZERO <= c && c <= FULL_NINE) {
                third = 10 * third + (c - FULL_ZERO);
            } else if (SLASH == c || PERIOD == c || HYPHEN == c 
                    || FULL_HYPHEN <= c && c <= FULL_SLASH) {
                if (count == 0) {
                    first = third;
                    prevSign = offset;
                } else if (count == 1) {
                    second = third;
                    nextSign = offset;
                }
                count++;
                third = 0;
            } else {
                break;
            }

            source.next();
            offset++;
        }

        if (offset != offsetStop) {
            source.setIndex(header);
            return null;
        }
        
        /* year */

        int year;
        // Two-digit years pivot at 29: 0 to 29 map into the 2000s, 30 and up into the 1900s. For
        // example, "'05/3/4" gives year 2005, and 30 would give 1930.
        if (apostrophePosition == 0) {
            // 'YY/MM/DD (first is year)
            year = first + (first <= 29 ? 2000 : 1900);
        } else if (apostrophePosition == 2) {
            // MM/DD'YY (third is year)
            year = third + (third <= 29 ? 2000 : 1900);
        } else if (first > 31 || prevSign - offsetStart >= 2
                && nextSign - prevSign == 1
                && offsetStop - nextSign == 1) {
            // first is year
            year = first;
            // Marking the year as first makes the month and day step below read second and third,
            // the same as for an apostrophe-led year.
            apostrophePosition = 0;
        } else if (third > 31
                || (prevSign - offsetStart == 1 && nextSign - prevSign == 1
                    && offsetStop - nextSign <= 2)) {
            // third is year; a two-digit one is expanded as above
            year = third < 100 ? third + (third <= 29 ? 2000 : 1900) : third;
        } else {
            // When nothing decides, the last number is taken as a two-digit year.
            year = third + (third <= 29 ? 2000 : 1900);
        }

        /* month & day */

        int month;
        int day;
        // Without a leading year, a second number above 12 cannot be a month, so the order is
        // month/day. Month/day is also chosen when the first number is one character long and the
        // second is one character long; otherwise day/month is assumed.
        if (apostrophePosition == 0) {
            // YY/MM/DD or YYYY/MM/DD
            month = second;
            day = third;
        } else if (second > 12
                || (prevSign - offsetStart == 1 && nextSign - prevSign == 2) // 9-DD
        ) {
            // MM/DD/YYYY or MM/DD/YY
            month = first;
            day = second;
        } else {
            // DD/MM/YYYY or DD/MM/YY
            month = second;
            day = first;
        }

        source.setIndex(header);
        
        StringBuilder buffer = new StringBuilder();
        // Month and day are written without zero padding and are not range-checked, so the output
        // looks like 2005-3-4.
        buffer.append(year).append(HYPHEN).append(month).append(HYPHEN).append(day);
        buffer.trimToSize();
        return buffer.toString();
    }
}
