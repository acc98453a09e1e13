/*
 * Starts bash -c with the joined command, routes stderr according to mode, reads stdout to the end
 * and then waits for the exit code. Every outcome, success or failure, comes back as lines in one
 * Vector, and both the start and the end of the run are written to the command log.
 */
package com.dorrerio.nettest.util;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.file.Files;
import java.util.Vector;

/**
 * Runs "cmd args" through bash -c, so redirections, pipes and quoting in args work, and returns
 * the output lines.
 * mode 1: stdout and stderr together, in the order written (callers show or search the error
 * text among the lines).
 * mode 0: stdout; if the command exits non-zero, one last line "ERROR: exit code N: <stderr>" is
 * added (callers test lastElement().startsWith("ERROR")).
 * mode -1: stdout only; stderr and the exit code are dropped (cp, phantomjs).
 * user and user2 name the account the command was meant to run as; it runs as the current user
 * here, and they are only logged. A failure to start or wait also ends in an "ERROR: " line.
 */
public class CmdExec {
  private static final String className = "CmdExec";

  public Vector<String> getResultByCommand(String cmd, String args, int mode, String user, String user2) {
    String command = cmd + " " + args;
    Log.cmdLog(className, "getResultByCommand", "user=" + user + "," + user2, "mode=" + mode, command);
    Vector<String> lines = new Vector<String>();
    File errFile = null;
    try {
      ProcessBuilder pb = new ProcessBuilder("bash", "-c", command);
      if (mode == 1) {
        pb.redirectErrorStream(true);
      } else if (mode == 0) {
        errFile = File.createTempFile("cmdexec", ".err");
        // stderr goes to a temp file instead of a pipe, so a command that writes much to stderr
        // cannot block while only stdout is drained; the file is read only after a non-zero exit.
        pb.redirectError(errFile);
      } else {
        pb.redirectError(ProcessBuilder.Redirect.DISCARD);
      }
      Process p = pb.start();
      // stdout is read to the end before waitFor, because waiting first could hang a command whose
      // output fills the pipe buffer.
      try (BufferedReader br = new BufferedReader(new InputStreamReader(p.getInputStream()))) {
        String line;
        while ((line = br.readLine()) != null)
          lines.add(line);
      }
      int exit = p.waitFor();
      // The stderr lines are joined by spaces into the single ERROR line, e.g. exit 2 with stderr
      // "no such file" gives "ERROR: exit code 2: no such file".
      if (mode == 0 && exit != 0)
        lines.add("ERROR: exit code " + exit + ": " + String.join(" ", Files.readAllLines(errFile.toPath())));
      Log.cmdLog(className, "getResultByCommand", "exit=" + exit, "lines=" + lines.size(), command);
    } catch (IOException | InterruptedException e) {
      // A failed start or an interrupted wait still returns whatever lines were read, followed by
      // this ERROR line.
      lines.add("ERROR: " + e);
      Log.stackTraceLog(className, "getResultByCommand", "", "", command, e);
    } finally {
      // The temp file is removed on every path, exceptions included.
      if (errFile != null)
        errFile.delete();
    }
    return lines;
  }
}
