/*
 * Formats and parses dates with SimpleDateFormat in a zone chosen for each call, and builds offset
 * strings from the default zone's offset at the current instant; zone turns either a TimeZone or
 * an offset string into the TimeZone that the format uses.
 */
package com.dorrerio.nettest.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.time.ZoneId;
import java.time.ZoneOffset;
import java.util.Date;
import java.util.TimeZone;

/**
 * Date strings in SimpleDateFormat patterns. Offsets are strings such as "GMT+05:30" (from
 * getSystemTimeZoneGMTOffset) or "UTC+05:30" (from getSystemTimeZoneUTCOffset); both stand for
 * the system zone's current offset. A TimeZone is accepted as well.
 */
public class ExecutionDateTime {

  public static String getSystemTimeZoneGMTOffset() {
    return "GMT" + currentOffset();
  }

  public static String getSystemTimeZoneUTCOffset() {
    return "UTC" + currentOffset();
  }

  // "+05:30" style; ZoneOffset writes "Z" for zero, which is spelt out here.
  private static String currentOffset() {
    // getOffset at the current instant includes daylight saving, so the string changes when the
    // system zone moves between standard and summer time.
    int seconds = TimeZone.getDefault().getOffset(System.currentTimeMillis()) / 1000;
    // e.g. 19800 seconds gives "+05:30" and -18000 gives "-05:00".
    return seconds == 0 ? "+00:00" : ZoneOffset.ofTotalSeconds(seconds).getId();
  }

  private static TimeZone zone(Object offset) {
    if (offset instanceof TimeZone)
      return (TimeZone) offset;
    // ZoneId.of accepts "GMT+05:30" and "UTC+05:30" as prefixed offsets and normalized reduces
    // them to a plain offset; an unparsable string throws, and an object that is neither a String
    // nor a TimeZone fails the cast.
    return TimeZone.getTimeZone(ZoneId.of((String) offset).normalized());
  }

  public static String convertDateTimeStampToFormattedString(long millis, String pattern, Object offset) {
    SimpleDateFormat sdf = new SimpleDateFormat(pattern);
    // A new SimpleDateFormat on each call, since the class is not thread-safe and these methods
    // are static.
    sdf.setTimeZone(zone(offset));
    return sdf.format(new Date(millis));
  }

  /** Epoch milliseconds of date read with pattern in the zone of offset. */
  public static long convertFormattedDateToMilliscond(String date, String pattern, String offset) {
    SimpleDateFormat sdf = new SimpleDateFormat(pattern);
    sdf.setTimeZone(zone(offset));
    try {
      // Parsing is lenient by default and reads only a leading match, so text after the pattern is
      // ignored.
      return sdf.parse(date).getTime();
    } catch (ParseException e) {
      throw new IllegalArgumentException("date " + date + " does not match " + pattern, e);
    }
  }

  /** The date millis in the system zone as MM/dd/yy HH:mm:ss. */
  public String ConvertMillisecondstoFormattedString(long millis) {
    // Unlike the static methods, this is an instance method and always uses the JVM's default
    // zone.
    return new SimpleDateFormat("MM/dd/yy HH:mm:ss").format(new Date(millis));
  }
}
