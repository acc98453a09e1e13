/*
 * Tests the plan-run rules against live local runs and product servers. They cover choosing the
 * controller or a worker for a child run, reading and updating TestRunStatus.txt, taking the run
 * number and error from a worker's start output, and turning a message's Duration into seconds.
 * startRun launches real runs, and the tests stop the runs and servers they start.
 */
package com.dorrerio.nettest.core;

import static org.junit.Assert.assertEquals;

import com.dorrerio.nettest.dto.ChildTRStatus;
import com.dorrerio.nettest.dto.NTExecutionDTO;
import com.dorrerio.nettest.dto.SuperTestRunDetails;
import com.dorrerio.nettest.util.CmdExec;
import com.dorrerio.nettest.util.Config;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;

import productstub.ProductServer;

/** Rules the test-plan runs rest on: where a child run goes, the status files and answers, durations. */
public class ExecutionRulesTest {

  /**
   * The work folder under which logs/TR<n> status files are written.
   */
  static final String W = Config.getWorkPath();

  // starts a run that lasts until stopped, in the given work folder (null: NS_WDIR)
  static String startRun(File work) {
    // The second output line of the start command is taken as the new run's number.
    return new CmdExec().getResultByCommand((work == null ? "" : "NS_WDIR=" + work + " ") + "nsu_start_test", "-n nt.conf -S gui -u dorrerio", 0, null, null).get(1);
  }

  @Test
  public void childRunGoesToTheControllerWhenFreeElseToAFreeActiveWorker() throws Exception {
    // m is a work subfolder not yet created in a new temp folder; both workers share the idle
    // folder, where no runs are started.
    File m = new File(Files.createTempDirectory("jdt").toFile(), "work"), idle = Files.createTempDirectory("jdtw").toFile();
    ProductServer master = ProductServer.start(0, null, m), w1 = ProductServer.start(0, null, idle), w2 = ProductServer.start(0, null, idle);
    try {
      // the plan's super test run 94898, with no child run yet
      File f = new File(W, "logs/TR94898/TR/TestRunStatus.txt");
      f.getParentFile().mkdirs();
      // A status file with only the SuperTR line means the plan has no child run yet.
      Files.writeString(f.toPath(), "94898|active|http://127.0.0.1:" + master.port() + "|0|SuperTR|0\n");
      NTExecutionDTO dto = new NTExecutionDTO();
      dto.setHost("http://127.0.0.1:" + master.port());
      NTTestPlanExecuter ex = new NTTestPlanExecuter(dto);
      // w1 is inactive and w2 active, so only w2 can be chosen once the controller is busy.
      JsonObject cluster = JsonParser.parseString("{\"enableCluster\":true,\"slaves\":[{\"slave\":\"http://127.0.0.1:" + w1.port() + "\",\"active\":false},"
          + "{\"slave\":\"http://127.0.0.1:" + w2.port() + "\",\"active\":true}]}").getAsJsonObject();
      // at most nt.maxTestRun (1) test run on the controller, besides none of the plan's own there
      assertEquals(dto.getHost(), ex.getSlaveWhereTRNotRunning(cluster, 94898));
      // Two runs started in the controller's work folder push it over nt.maxTestRun.
      startRun(m);
      startRun(m);
      // the controller runs two: the first active worker with at most as many takes it
      assertEquals("http://127.0.0.1:" + w2.port(), ex.getSlaveWhereTRNotRunning(cluster, 94898));
    } finally {
      master.stop();
      w1.stop();
      w2.stop();
    }
  }

  @Test
  public void statusFileAndWorkerAnswersParse() throws Exception {
    ProductServer product = ProductServer.start(0, null);
    // running and superTr are real live runs; superTr only names the status file written below.
    String host = "http://127.0.0.1:" + product.port(), running = startRun(null), superTr = startRun(null);
    try {
      // TestRunStatus.txt: the super test run, then its child runs (test run|status|host|worker id|type|process id)
      File f = new File(W, "logs/TR" + superTr + "/TR/TestRunStatus.txt");
      f.getParentFile().mkdirs();
      // 94899 has no live run, so its "active" line is expected to come back as completed.
      Files.writeString(f.toPath(), superTr + "|stopped|" + host + "|0|SuperTR|0\n" + running + "|active|" + host + "|0|success|0\n94899|active|" + host + "|0|success|0\n");
      NTExecutor ex = new NTExecutor();
      SuperTestRunDetails d = ex.getSupertestRunStatus(Integer.parseInt(superTr), "", null);
      StringBuilder s = new StringBuilder(d.getSuperTR() + " " + d.getStatus() + " " + d.getHost());
      for (ChildTRStatus c : d.getChildStatusList())
        s.append(", ").append(c.getChildTR()).append(' ').append(c.getStatus());
      // a child marked active counts as active only while it runs
      assertEquals(superTr + " stopped " + host + ", " + running + " active, 94899 completed", s.toString());
      // Only the given run's line is rewritten with status completed; its host, worker id, type
      // and process id stay as they were.
      ex.updateTestRunStatusFile(Integer.parseInt(running), f);
      assertEquals(running + "|completed|" + host + "|0|success|0", Files.readAllLines(f.toPath()).get(1));
    } finally {
      // The argument string chains a second command with ';', so one call stops both runs.
      new CmdExec().getResultByCommand("nsu_stop_test", running + "; nsu_stop_test " + superTr, 0, null, null);
      product.stop();
    }
    // a worker's start message names the test run on the line after it, and errors after it as "<where>|<error>"
    JsonObject res = new JsonObject();
    // The run number is the line after the marker, and the text after '|' on the following line,
    // trimmed, becomes ERRORMESSAGE.
    assertEquals("95007", new NTTestPlanExecuter().getTestRunNoFromErrorSTR("Checking\nStarting Test run\n95007\nlogin| Script not found", "Starting Test run", res));
    assertEquals("Script not found", res.get("ERRORMESSAGE").getAsString());
  }

  @Test
  public void durationComesInSecondsFromTheMessage() {
    NTExecutor ex = new NTExecutor();
    // Milliseconds are truncated to whole seconds, in any position in the message: 2200 gives 2
    // and 3999 gives 3.
    assertEquals(2, ex.getDuration("Page=Pay; Duration=2200"));
    assertEquals(3, ex.getDuration("Duration=3999; Page=Home"));
    // 999 ms truncates to 0. A missing or non-numeric Duration and a null message also give 0
    // instead of throwing.
    assertEquals(0, ex.getDuration("Duration=999"));
    assertEquals(0, ex.getDuration("Page=Pay"));
    assertEquals(0, ex.getDuration("Duration=abc"));
    assertEquals(0, ex.getDuration(null));
  }
}
