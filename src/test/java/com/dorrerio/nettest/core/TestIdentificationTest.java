/*
 * Tests test-case identification over the sample sessions: through the testcasestatus service in
 * replay and functional mode, through the old-mode entry point, and through the command line. A
 * class-wide PostgreSQL advisory lock lets only one run use the sample sessions at a time, and
 * each test reloads them first. run starts an identification and polls its progress until done.
 * list and ending parse the JSON replies and find a test case by the end of its page and action
 * sequence.
 */
package com.dorrerio.nettest.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.dorrerio.nettest.RestTestBase;
import com.dorrerio.nettest.tool.ToolsTest;
import com.dorrerio.nettest.util.Config;
import com.dorrerio.nettest.util.DBConnectionManager;
import com.dorrerio.standin.RecordingHost;
import com.google.gson.Gson;

import java.io.File;
import java.lang.management.ManagementFactory;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.List;
import java.util.Map;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * J1: test cases identified from the sample sessions (stubs/sql/sample_sessions.sql), in replay and
 * functional mode through the service and in old mode, and by NetTest's command line.
 */
public class TestIdentificationTest extends RestTestBase {

  /**
   * Holds the session that owns the advisory lock from takeSample until releaseSample closes it.
   */
  private static Connection lock;

  /**
   * Test runs of other work folders use the same sessions and window (and the tools' shared
   * records of what ran when): one run at a time, under a PostgreSQL advisory lock of the session.
   */
  public static Connection lockSample() throws Exception {
    // A connection of its own, so the lock lives exactly as long as this session.
    Connection c = DriverManager.getConnection("jdbc:postgresql://127.0.0.1:5432/test", "dorrerio", "");
    // pg_try_advisory_lock answers at once, so waiting is by polling: 600 tries at 500 ms, five
    // minutes at most, before giving up.
    for (int i = 0; i < 600; i++) {
      ResultSet rs = c.createStatement().executeQuery("select pg_try_advisory_lock(906000000)");
      rs.next();
      if (rs.getBoolean(1))
        return c;
      Thread.sleep(500);
    }
    throw new AssertionError("the sample sessions are held by another test run");
  }

  @BeforeClass
  public static void takeSample() throws Exception {
    lock = lockSample();
  }

  @AfterClass
  public static void releaseSample() throws Exception {
    // Closing the session releases its session-level advisory lock.
    lock.close();
  }

  /** Loads the sample sessions afresh, with no earlier test cases or tool runs over them. */
  public static void loadSample() throws Exception {
    try (Connection c = DBConnectionManager.getConnection(); Statement s = c.createStatement()) {
      // The whole SQL file is run as one statement.
      s.execute(new String(Files.readAllBytes(Paths.get("stubs/sql/sample_sessions.sql"))));
      // The DO block deletes only when to_regclass finds the table, so a database without it does
      // not fail the load.
      s.execute("DO $$ BEGIN IF to_regclass('nvpagetemplatemapping_1') IS NOT NULL THEN "
          + "DELETE FROM nvpagetemplatemapping_1 WHERE sid BETWEEN 906000001 AND 906000009; END IF; END $$");
      s.execute("delete from ntticpendingrecord_1 where datasourcename like 'ds_sample%'"); // runs cut short
      // Duplicate records go first, since their subquery reads the test case records deleted right
      // after.
      s.execute("delete from ntduplicatetestcase_1 where tid in (select tcid from nttestcaserecord_1 where sidlist::text like '%90600000%');"
          + "delete from nttestcaserecord_1 where sidlist::text like '%90600000%'");
    }
  }

  static int recordingServerPort = 7080;

  /**
   * Builds the filterCriteria JSON for one fixed day between the times from and to, for client 1
   * and data source ds_sample.
   */
  static String filter(String mode, String ip, String from, String to) {
    return "{\"fullRemoteAddress\":\"http://127.0.0.1:" + recordingServerPort + "\",\"timeFilter\":{\"last\":\"\",\"startTime\":\"03/15/2021 "
        + from + "\",\"endTime\":\"03/15/2021 " + to + "\"},\"clientId\":\"1\",\"remoteAddress\":\"" + ip
        + "\",\"datasourcename\":\"ds_sample\",\"testCaseGenerationMode\":\"" + mode + "\"}";
  }

  /**
   * /testcasestatus (braces sent encoded: the client takes them for templates), then
   * /gettoolsprogress until done (a minute at most): the test id.
   */
  String run(String filter, String mode) throws Exception {
    // Braces are sent as %7B and %7D. The reply is a JSON object whose testid is the id to poll.
    String id = (String) new Gson().fromJson(get("testcasestatus", "productkey", "pk", "filterCriteria", filter.replace("{", "%7B").replace("}", "%7D")), Map.class).get("testid");
    // 120 polls at 500 ms give the one minute. The assertion after the loop fails the test if it
    // ended without done.
    for (int i = 0; i < 120 && !get("gettoolsprogress", "testCaseId", id, "pendingtestmode", mode).contains("\"done\":true"); i++)
      Thread.sleep(500);
    assertTrue(get("gettoolsprogress", "testCaseId", id, "pendingtestmode", mode).contains("\"done\":true"));
    return id;
  }

  static List<Map<String, Object>> list(String json) {
    // Gson reads untyped JSON numbers as Double, which is why counts are compared with 2.0 or 3.0.
    return new Gson().fromJson(json, List.class);
  }

  /** The test case whose sequence names/ids joined by ' ' end with end. */
  static Map<String, Object> ending(List<Map<String, Object>> tcs, String end) {
    // Each step adds a space and then a page's name or any other step's id, so a test case of page
    // SampleHome, action #login and page SampleCheckout gives " SampleHome #login SampleCheckout".
    // Only the end of that string is compared.
    for (Map<String, Object> tc : tcs) {
      StringBuilder sb = new StringBuilder();
      for (Map<String, Object> s : (List<Map<String, Object>>) tc.get("sequence"))
        sb.append(' ').append(s.get("type").equals("page") ? s.get("name") : s.get("id"));
      if (sb.toString().endsWith(end))
        return tc;
    }
    throw new AssertionError("no test case ending " + end + " in " + tcs);
  }

  @Before
  public void sample() throws Exception {
    loadSample();
  }

  @Test(timeout = 60000)
  public void replayRunFromTheServiceStoresTheFoldedSessions() throws Exception {
    String id = run(filter("replay", "127.0.0.1", "10:00:00", "11:00:00"), "replay");
    List<Map<String, Object>> tcs = list(get("testcasedetail", "testCaseId", id, "includeDuplicate", "false"));
    // the PatternIdentifier run before found #add-__NUMBER__, so the two cart sessions are one test case
    assertEquals(3, tcs.size());
    Map<String, Object> cart = ending(tcs, "SampleSearch #q #add-__NUMBER__ SampleCart");
    // The folded case keeps one session in sidList and counts both in frequency.
    assertEquals(List.of("906000001_3"), cart.get("sidList"));
    assertEquals(2.0, cart.get("frequency"));
    assertEquals("P1", cart.get("priority"));
    ending(tcs, "SampleHome #search-btn SampleSearch");
    ending(tcs, "SampleHome #login SampleCheckout");
    assertTrue(get("oldtestcycleinfo").contains(id));
    assertTrue(get("loadpagemetadata").contains("\"243\":\"SampleCart\""));
    // a window without sessions: a cycle with no test cases
    String none = run(filter("replay", "127.0.0.1", "06:00:00", "07:00:00"), "replay");
    assertEquals("[]", get("testcasedetail", "testCaseId", none, "includeDuplicate", "false"));
    assertTrue(get("oldtestcycleinfo").contains(none));
  }

  /** taskid:progress:errortype of each subtask of the run. */
  static String subtasks(String id) throws Exception {
    // The id is spliced into the query. The result is like "1:100:0 2:100:0", one entry per
    // subtask in taskid order.
    ResultSet rs = DBConnectionManager.executeQuery("select string_agg(taskid || ':' || progress || ':' || errortype, ' ' order by taskid)"
        + " from nttaskentries_1 where taskid > 0 and parenttaskid = '" + id + "'");
    rs.next();
    return rs.getString(1);
  }

  @Test(timeout = 120000)
  public void functionalRunRunsTheToolsOverTheHostsPageDumps() throws Exception {
    Path sys = Paths.get(Config.getWorkPath(), "webapps/sys/nettest");
    RecordingHost host = ToolsTest.host(new File("stubs/pagedumps"));
    try {
      recordingServerPort = host.httpPort();
      ToolsTest.clearOutputs();
      // "localhost" is another host to the tools: they download its page dumps
      String id = run(filter("functional", "localhost", "10:00:00", "11:00:00"), "functional");
      // All six subtasks reach progress 100 with errortype 0.
      assertEquals("1:100:0 2:100:0 3:100:0 4:100:0 5:100:0 6:100:0", subtasks(id));
      assertTrue(new String(Files.readAllBytes(sys.resolve("idPattern.json"))).contains("#add-__NUMBER__"));
      assertTrue(new String(Files.readAllBytes(sys.resolve("UniqueClicks.json"))).contains("SampleSearch"));
      assertTrue(Files.exists(sys.resolve("templates/SampleSearch_templates.json")));
      Map<String, String> m = ToolsTest.mapping();
      // The tools' mapping has 13 entries, each value in the form template|state.
      assertEquals(13, m.size());
      // templates and page states read from the downloaded dumps (a dump not found: -1 and no state)
      assertEquals("1|", m.get("906000003_2"));
      // For this session the template is -1, followed by digits.
      assertTrue(m.get("906000002_3"), m.get("906000002_3").matches("-1\\|\\d+"));
      Map<String, Object> cart = ending(list(get("testcasedetail", "testCaseId", id, "includeDuplicate", "false")), "SampleSearch #add-__NUMBER__ SampleCart");
      // the cart page carries its page state (SampleCartFilled's id, 1 on a fresh database)
      assertTrue(String.valueOf(((List<Map<String, Object>>) cart.get("sequence")).get(2).get("pageStat")).matches("\\d+"));
    } finally {
      // The host is stopped in finally so a failed assertion does not leave it running.
      host.stop();
    }
    // a host without the page dumps: the template generator's and the template assignment's failures are in the progress, the run ends
    host = ToolsTest.host(Files.createTempDirectory("nopagedumps").toFile());
    try {
      recordingServerPort = host.httpPort();
      // Reloads the sample so this run starts without the first run's test cases.
      loadSample();
      String id = run(filter("functional", "localhost", "10:00:00", "11:00:00"), "functional");
      // Subtasks 4 and 5 report errortype 1. All six still reach progress 100, so the run ends.
      assertEquals("1:100:0 2:100:0 3:100:0 4:100:1 5:100:1 6:100:0", subtasks(id));
    } finally {
      host.stop();
    }
  }

  @Test(timeout = 60000)
  public void oldModeCycleIsReportedThenReset() throws Exception {
    // The second argument true starts the old mode. 60 polls at 500 ms give up to 30 seconds.
    String id = NetTest.startTestIdentification(filter("replay", "127.0.0.1", "10:00:00", "11:00:00"), true).testid;
    for (int i = 0; i < 60 && !get("testcaseidentification", "testCaseId", id).contains("\"done\":true"); i++)
      Thread.sleep(500);
    assertTrue(get("testcaseidentification", "testCaseId", id).contains("SampleCheckout"));
    // A reset succeeds once and marks the cycle aborted. A second reset of the same cycle replies
    // false.
    assertEquals("true", get("resettestcases", "testCaseId", id));
    assertTrue(get("testcaseidentification", "testCaseId", id).contains("aborted"));
    assertEquals("false", get("resettestcases", "testCaseId", id));
  }

  /** NetTest's command line over the sample window from to: its /tmp/testcase.<pid>.json. */
  static List<Map<String, Object>> commandLine(String from, String to) throws Exception {
    // Flags: client 1, start and end of the window, ip, and replay mode.
    NetTest.main(new String[] {"-c", "1", "-s", "03/15/2021 " + from, "-e", "03/15/2021 " + to, "-i", "127.0.0.1", "-m", "replay"});
    // The output file is named by the part of the runtime name before '@', the process id on
    // common JVMs.
    return list(new String(Files.readAllBytes(Paths.get("/tmp/testcase." + ManagementFactory.getRuntimeMXBean().getName().split("@")[0] + ".json"))));
  }

  @Test(timeout = 60000)
  public void commandLineBuildsSequencesFoldsEqualPathsAndKeepsToTheWindow() throws Exception {
    Path patterns = Paths.get(Config.getWorkPath(), "webapps/sys/nettest/idPattern.json");
    // With no pattern file, numbered ids such as #add-1001 and #add-1002 stay distinct.
    Files.deleteIfExists(patterns);
    // without id patterns the two cart sessions differ (#add-1001, #add-1002)
    List<Map<String, Object>> tcs = commandLine("10:00:00", "11:00:00");
    assertEquals(4, tcs.size());
    assertEquals(List.of("906000002_3"), ending(tcs, "#add-1002 SampleCart").get("sidList"));
    // The pattern maps numbered add buttons onto #add-__NUMBER__ for all pages, so the two cart
    // paths fold.
    Files.write(patterns, "{\"All\":{\"#add-__NUMBER__\":false}}".getBytes());
    tcs = commandLine("10:00:00", "11:00:00");
    assertEquals(3, tcs.size());
    // one path from the root per session: pages and the actions on them, in order; equal paths fold
    Map<String, Object> cart = ending(tcs, "SampleHome #search-btn SampleSearch #q #add-__NUMBER__ SampleCart");
    // weight counts both folded sessions. sidList keeps the first session's id with its suffix,
    // and duplicateSidList names the other session by its bare id.
    assertEquals(2.0, cart.get("weight"));
    assertEquals(List.of("906000001_3"), cart.get("sidList"));
    assertEquals(List.of("906000002"), cart.get("duplicateSidList"));
    List<Map<String, Object>> seq = (List<Map<String, Object>>) cart.get("sequence");
    // The value of a typing step is stored encoded, not as plain text.
    assertEquals(3.0, seq.get(3).get("eventType")); // typing in #q
    assertEquals("c2VvaHM=", seq.get(3).get("value"));
    assertEquals(2.0, seq.get(4).get("eventType")); // the click
    // the same path ending on another page is its own test case; a session starting outside the window is not read
    assertEquals(1.0, ending(tcs, "SampleSearch").get("weight"));
    // Only one session starts in the later window; sessions that started before it are not read.
    tcs = commandLine("11:00:00", "12:00:00");
    assertEquals(1, tcs.size());
    assertEquals(List.of("906000005_3"), tcs.get(0).get("sidList"));
  }
}
