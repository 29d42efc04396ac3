/*
 * Builds SimpleDateFormat instances fixed to the US locale and the GMT time zone, either for one
 * of two preset patterns or for a pattern the caller supplies.
 */
package com.ibm.dltj.util;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.TimeZone;

public class DateUtils
{
  static String getCopyright()
  {
    return "\n\n(C) Copyright IBM Corp. 2003, 2012.\n\n";
  }

  private static final Locale LOCALE = Locale.US;
  /**
   * Must stay GMT, because the W3C pattern prints a literal +00:00 offset rather than the real
   * one.
   */
  private static final String TIME_ZONE = "GMT";

  /**
   * Date format pattern used to parse and format W3C Date dates.
   */
  private static final String W3C_DATE_FORMAT =
    "yyyy-MM-dd'T'HH:mm:ss'+00:00'";

  /**
   * Date format pattern used to parse and format Plugin Date dates.
   */
  private static final String PLUGIN_DATE_FORMAT =
    "yyyyMMddHHmm";

  public static DateFormat createW3CDateFormat()
  {
    return createDateFormat(W3C_DATE_FORMAT, LOCALE, TIME_ZONE);
  }

  public static DateFormat createPluginDateFormat()
  {
    return createDateFormat(PLUGIN_DATE_FORMAT, LOCALE, TIME_ZONE);
  }

  public static DateFormat createDateFormat(String dateFormatPattern,
                                            Locale locale,
                                            String timeZone)
  {
    // A new instance is made per call, since SimpleDateFormat is not synchronized and should not
    // be shared across threads.
    final SimpleDateFormat df = new SimpleDateFormat(dateFormatPattern, locale);
    // An unrecognized zone ID silently yields GMT rather than failing.
    df.setTimeZone(TimeZone.getTimeZone(timeZone));
    return df;
  }
}
