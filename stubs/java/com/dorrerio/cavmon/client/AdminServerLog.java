package com.dorrerio.cavmon.client;

import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Stand-in for the cavmon client's log: when enabled, appends time-stamped lines to the debug and
 * error files (names given) in the given directory.
 */
public class AdminServerLog {
  private final String debugFile;
  private final String errorFile;
  private final boolean enabled;

  public AdminServerLog(String debugFileName, String errorFileName, String path, boolean enabled) {
    this.debugFile = path + "/" + debugFileName;
    this.errorFile = path + "/" + errorFileName;
    this.enabled = enabled;
  }

  void debugLog(String message) {
    write(debugFile, message);
  }

  void errorLog(String message) {
    write(errorFile, message);
    write(debugFile, message);
  }

  private synchronized void write(String file, String message) {
    if (!enabled)
      return;
    try (FileWriter w = new FileWriter(file, true)) {
      w.write(new SimpleDateFormat("MM/dd/yy HH:mm:ss").format(new Date()) + " " + message + System.lineSeparator());
    } catch (IOException e) {
      System.err.println("AdminServerLog: cannot write " + file + ": " + e.getMessage());
    }
  }
}
