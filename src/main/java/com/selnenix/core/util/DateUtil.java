package com.selnenix.core.util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class DateUtil {

  /**
   * The current time in the given time zone as "yyyy-MM-dd HH:mm:ss". A null zone means the
   * device's zone; an unknown one means GMT.
   */
  public static String getCurrentDate(String timeZoneId) {
    // A new formatter per call, as SimpleDateFormat is not thread-safe; Locale.ENGLISH keeps the
    // digits Western in any device locale.
    SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH);
    format.setTimeZone(timeZoneId == null ? TimeZone.getDefault() : TimeZone.getTimeZone(timeZoneId));
    return format.format(new Date());
  }
}
