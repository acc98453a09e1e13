package com.dorrerio.nettest.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.dorrerio.nettest.RestTestBase;
import com.dorrerio.nettest.util.Config;
import com.dorrerio.nettest.util.DBConnectionManager;
import com.google.gson.Gson;

import java.lang.management.ManagementFactory;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.sql.Connection;
import java.sql.Statement;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;

/** J1 replay: test cases identified from the sample sessions (stubs/sql/sample_sessions.sql). */
public class TestIdentificationTest extends RestTestBase {

  /** Loads the sample sessions afresh, with no earlier test cases or tool runs over them. */
  static void loadSample() throws Exception {
    try (Connection c = DBConnectionManager.getConnection(); Statement s = c.createStatement()) {
      s.execute(new String(Files.readAllBytes(Paths.get("stubs/sql/sample_sessions.sql"))));
      s.execute("delete from ntduplicatetestcase_1 where tid in (select tcid from nttestcaserecord_1 where sidlist::text like '%90600000%');"
          + "delete from nttestcaserecord_1 where sidlist::text like '%90600000%'");
    }
  }

  static String filter(String mode, String ip, String from, String to) {
    return "{\"timeFilter\":{\"last\":\"\",\"startTime\":\"03/15/2021 " + from + "\",\"endTime\":\"03/15/2021 " + to + "\"},\"clientId\":\"1\","
        + "\"remoteAddress\":\"" + ip + "\",\"datasourcename\":\"ds_sample\",\"testCaseGenerationMode\":\"" + mode + "\"}";
  }

  /** /testcasestatus, then /gettoolsprogress until done (a minute at most): the test id. */
  static String run(RestTestBase t, String filter, String mode) throws Exception {
    String id = (String) new Gson().fromJson(t.get("testcasestatus", "productkey", "pk", "filterCriteria", filter), Map.class).get("testid");
    for (int i = 0; i < 120 && !t.get("gettoolsprogress", "testCaseId", id, "pendingtestmode", mode).contains("\"done\":true"); i++)
      Thread.sleep(500);
    assertTrue(t.get("gettoolsprogress", "testCaseId", id, "pendingtestmode", mode).contains("\"done\":true"));
    return id;
  }

  static List<Map<String, Object>> list(String json) {
    return new Gson().fromJson(json, List.class);
  }

  /** The test case whose sequence names/ids joined by ' ' end with end. */
  static Map<String, Object> ending(List<Map<String, Object>> tcs, String end) {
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

  @Test
  public void replayRunFromTheServiceStoresTheFoldedSessions() throws Exception {
    String id = run(this, filter("replay", "127.0.0.1", "10:00:00", "11:00:00"), "replay");
    List<Map<String, Object>> tcs = list(get("testcasedetail", "testCaseId", id, "includeDuplicate", "false"));
    // the PatternIdentifier run before found #add-__NUMBER__, so the two cart sessions are one test case
    assertEquals(3, tcs.size());
    Map<String, Object> cart = ending(tcs, "SampleSearch #q #add-__NUMBER__ SampleCart");
    assertEquals(List.of("906000001_3"), cart.get("sidList"));
    assertEquals(2.0, cart.get("frequency"));
    assertEquals("P1", cart.get("priority"));
    ending(tcs, "SampleHome #search-btn SampleSearch");
    ending(tcs, "SampleHome #login SampleCheckout");
    assertTrue(get("oldtestcycleinfo").contains(id));
    assertTrue(get("loadpagemetadata").contains("\"243\":\"SampleCart\""));
    // a window without sessions: a cycle with no test cases
    String none = run(this, filter("replay", "127.0.0.1", "06:00:00", "07:00:00"), "replay");
    assertEquals("[]", get("testcasedetail", "testCaseId", none, "includeDuplicate", "false"));
    assertTrue(get("oldtestcycleinfo").contains(none));
  }

  @Test
  public void oldModeCycleIsReportedThenReset() throws Exception {
    String id = NetTest.startTestIdentification(filter("replay", "127.0.0.1", "10:00:00", "11:00:00"), true).testid;
    for (int i = 0; i < 60 && !get("testcaseidentification", "testCaseId", id).contains("\"done\":true"); i++)
      Thread.sleep(500);
    assertTrue(get("testcaseidentification", "testCaseId", id).contains("SampleCheckout"));
    assertEquals("true", get("resettestcases", "testCaseId", id));
    assertTrue(get("testcaseidentification", "testCaseId", id).contains("aborted"));
    assertEquals("false", get("resettestcases", "testCaseId", id));
  }

  /** NetTest's command line over the sample window from to: its /tmp/testcase.<pid>.json. */
  static List<Map<String, Object>> commandLine(String from, String to) throws Exception {
    NetTest.main(new String[] {"-c", "1", "-s", "03/15/2021 " + from, "-e", "03/15/2021 " + to, "-i", "127.0.0.1", "-m", "replay"});
    return list(new String(Files.readAllBytes(Paths.get("/tmp/testcase." + ManagementFactory.getRuntimeMXBean().getName().split("@")[0] + ".json"))));
  }

  @Test
  public void commandLineBuildsSequencesFoldsEqualPathsAndKeepsToTheWindow() throws Exception {
    Path patterns = Paths.get(Config.getWorkPath(), "webapps/sys/nettest/idPattern.json");
    Files.deleteIfExists(patterns);
    // without id patterns the two cart sessions differ (#add-1001, #add-1002)
    List<Map<String, Object>> tcs = commandLine("10:00:00", "11:00:00");
    assertEquals(4, tcs.size());
    assertEquals(List.of("906000002_3"), ending(tcs, "#add-1002 SampleCart").get("sidList"));
    Files.write(patterns, "{\"All\":{\"#add-__NUMBER__\":false}}".getBytes());
    tcs = commandLine("10:00:00", "11:00:00");
    assertEquals(3, tcs.size());
    // one path from the root per session: pages and the actions on them, in order; equal paths fold
    Map<String, Object> cart = ending(tcs, "SampleHome #search-btn SampleSearch #q #add-__NUMBER__ SampleCart");
    assertEquals(2.0, cart.get("weight"));
    assertEquals(List.of("906000001_3"), cart.get("sidList"));
    assertEquals(List.of("906000002"), cart.get("duplicateSidList"));
    List<Map<String, Object>> seq = (List<Map<String, Object>>) cart.get("sequence");
    assertEquals(3.0, seq.get(3).get("eventType")); // typing in #q
    assertEquals("c2VvaHM=", seq.get(3).get("value"));
    assertEquals(2.0, seq.get(4).get("eventType")); // the click
    // the same path ending on another page is its own test case; a session starting outside the window is not read
    assertEquals(1.0, ending(tcs, "SampleSearch").get("weight"));
    tcs = commandLine("11:00:00", "12:00:00");
    assertEquals(1, tcs.size());
    assertEquals(List.of("906000005_3"), tcs.get(0).get("sidList"));
  }
}
