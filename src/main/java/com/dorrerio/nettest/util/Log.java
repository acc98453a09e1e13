/*
 * Every logger ends in write, which builds one pipe-separated line and hands it to append. The
 * level checks call Config.getValue on each log call, which serves them from Config's cache.
 * append is synchronized on the class, so lines from concurrent threads are never interleaved in a
 * file.
 */
package com.dorrerio.nettest.util;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;

/**
 * Log files under NS_WDIR/webapps/nettest/logs, one line per call:
 * time|thread|class|method|field3|field4|message. Levels come from the settings nt.debug.level
 * and nt.tcg.debug.level (blank is 0). debugLog, queryDurationLog and tcgLog write only when
 * their level is above 0; callers guard their detailed messages with higher levels themselves.
 * The other loggers always write. Without a work path the lines go to standard error.
 */
public class Log {
  private static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss.SSS");

  public static int getDebugLevel() {
    return level("nt.debug.level");
  }

  public static int getTcgDebugLevel() {
    return level("nt.tcg.debug.level");
  }

  private static int level(String key) {
    String value = Config.getValue(key);
    // Blank means 0, e.g. "2" gives 2; any other non-integer text throws NumberFormatException out
    // of the logging call.
    return value.equals("") ? 0 : Integer.parseInt(value);
  }

  public static void debugLog(String className, String methodName, String f3, String f4, String message) {
    if (getDebugLevel() > 0)
      write("nettest_debug.log", className, methodName, f3, f4, message);
  }

  /**
   * Writes to the same file as debugLog but skips the level check.
   */
  public static void debugLogAlways(String className, String methodName, String f3, String f4, String message) {
    write("nettest_debug.log", className, methodName, f3, f4, message);
  }

  public static void errorLog(String className, String methodName, String f3, String f4, String message) {
    write("nettest_error.log", className, methodName, f3, f4, message);
  }

  public static void cmdLog(String className, String methodName, String f3, String f4, String message) {
    write("nettest_cmd.log", className, methodName, f3, f4, message);
  }

  public static void stackTraceLog(String className, String methodName, String f3, String f4, String message, Exception e) {
    // The stack trace spans several lines, so one call adds several physical lines after its
    // header.
    write("nettest_error.log", className, methodName, f3, f4, message + " " + stackTrace(e));
  }

  public static void queryDurationLog(String className, String methodName, long rows, long durationMs, String query) {
    if (getDebugLevel() > 0)
      write("nettest_query.log", className, methodName, "rows=" + rows, "ms=" + durationMs, query);
  }

  public static void tcgLog(String className, String methodName, String message) {
    if (getTcgDebugLevel() > 0)
      write("nettest_tcg.log", className, methodName, "", "", message);
  }

  public static void tcgErrorLog(String className, String methodName, String message) {
    write("nettest_tcg_error.log", className, methodName, "", "", message);
  }

  public static void tcgStackLog(String className, String methodName, String message, Exception e) {
    write("nettest_tcg_error.log", className, methodName, "", "", message + " " + stackTrace(e));
  }

  private static String stackTrace(Exception e) {
    StringWriter sw = new StringWriter();
    e.printStackTrace(new PrintWriter(sw));
    return sw.toString();
  }

  private static void write(String fileName, String className, String methodName, String f3, String f4, String message) {
    // The fields are joined without escaping, so a "|" inside a message appears as is.
    String line = LocalDateTime.now().format(TIME) + "|" + Thread.currentThread().getName() + "|" + className + "|"
        + methodName + "|" + f3 + "|" + f4 + "|" + message + System.lineSeparator();
    String workPath = Config.getWorkPath();
    if (workPath == null)
      System.err.print(line);
    else
      append(new File(workPath + "/webapps/nettest/logs", fileName), line);
  }

  /**
   * Synchronizing on the Log class serializes appends to every file; each call opens and closes
   * the file, so no handle is held between calls.
   */
  private static synchronized void append(File file, String line) {
    // Creates the logs directory on first use; the result is not checked, and a failure shows up
    // as the IOException below.
    file.getParentFile().mkdirs();
    try (FileWriter w = new FileWriter(file, true)) {
      w.write(line);
    } catch (IOException e) {
      // If the file cannot be opened or written, the line is printed to standard error instead.
      System.err.print(line);
    }
  }
}
