/*
 * Runs test plans of three scripted test cases against the service under test. A ProductServer
 * stub on a free port acts as the controller and forwards its /nettest/rest/webapi/ calls into
 * whichever test instance is current. setUpRuns writes the scripts, resets the database rows in
 * the 94900 to 94999 range and starts the stub, and serveWorkerCalls must run before each test so
 * that the forwarded calls reach a live instance. finishedRun starts one plan only once and shares
 * its super test run number with the two tests that only read its results.
 * stopsResumesAndDeletesARun and workerStartsARunOfTheScenarioItIsSent start runs of their own,
 * and poll bounds every wait.
 */
package com.dorrerio.nettest.core;

import static com.dorrerio.nettest.core.RepositoryTest.one;
import static com.dorrerio.nettest.core.RepositoryTest.sql;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.dorrerio.nettest.RestTestBase;
import com.dorrerio.nettest.util.Config;
import com.dorrerio.nettest.util.NTUtils;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.Callable;

import javax.ws.rs.client.Entity;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

import productstub.ProductServer;

/**
 * Test-plan runs (J8, J9, J10 worker side) of test cases 94901 (script jdt_pass), 94902 (jdt_fail,
 * a step marked NS_FAIL) and 94903 (jdt_slow, 60 s), plan 94900; the controller is the product's
 * commands and ProductServer, whose /nettest/ calls go to the service under test.
 */
public class TestPlanRunTest extends RestTestBase {
  static final String W = Config.getWorkPath();
  static ProductServer product;
  static String host;
  /**
   * Threads of the stub read this field while the JUnit thread sets it, hence volatile.
   */
  static volatile TestPlanRunTest current;
  /**
   * Stays 0 until the first completed run, and from then on holds that run's super test run
   * number.
   */
  static int finished;

  @BeforeClass
  public static void setUpRuns() throws Exception {
    // Each entry pairs a script name with its flow body; jdt_fail marks Pay with expect=NS_FAIL,
    // and jdt_slow thinks for 60 seconds, so it is still executing when a test stops it.
    String[][] scripts = {{"jdt_pass", "ns_browser(\"Home\", \"browserurl=https://shop.example/\", \"Snapshot=page_home.png\");\n  ns_button(\"Login\", \"x\");"},
        {"jdt_fail", "ns_browser(\"Cart\", \"browserurl=https://shop.example/cart\");\n  ns_button(\"Pay\", \"action=click\", \"csspath=#pay\", \"expect=NS_FAIL\");\n  ns_link(\"Receipt\", \"x\");"},
        {"jdt_slow", "ns_browser(\"Wait\", \"x\");\n  ns_page_think_time(60);\n  ns_link(\"Done\", \"x\");"}};
    for (String[] s : scripts) {
      File d = new File(W, "workspace/admin/system/dorrerio/default/default/scripts/" + s[0]);
      d.mkdirs();
      // The body is wrapped in int flow(), the same flow name the screenshot path later uses.
      Files.writeString(new File(d, "flow.c").toPath(), "int flow() {\n  " + s[1] + "\n}\n");
    }
    File ids = new File(W, "../etc/test_run_id");
    ids.getParentFile().mkdirs();
    // The counter is only raised: it is written when missing or below 94900, and a higher value is
    // left as it is.
    if (!ids.exists() || Integer.parseInt(Files.readString(ids.toPath()).trim()) < 94900)
      Files.writeString(ids.toPath(), "94900\n"); // run numbers apart from other users of the database
    // In PostgreSQL && is the array overlap operator, so this deletes every plan execution whose
    // testplanid array shares an element with {94900,94999}.
    sql("delete from nttestplanexecution_1 where testplanid && '{94900,94999}'");
    for (String t : new String[] {"nttestcaseexecutionhistory_1", "nttestcaserecord_1", "nttestplanrecord_1"})
      sql("delete from " + t + " where " + (t.contains("plan") ? "testplanid" : "tcid") + " between 94900 and 94999");
    sql("delete from nttestplan_1 where id in (94900, 94999)");
    sql("delete from ntexecutionreporttable_1 where scriptname like 'jdt%'");
    for (int i = 0; i < 3; i++)
      sql("insert into nttestcaserecord_1 (tcid,ticid,priority,sidlist,scripturl,mode,sequence,completesequence,flag,repoid) values (" + (94901 + i)
          + ",'jdt'," + (i == 2 ? 1 : i + 1) + ",'{jdt" + i + "_1}','/default/default/" + scripts[i][0] + "','script','[{\"type\":\"page\",\"name\":\"P\"}]','[{\"type\":\"page\",\"name\":\"P\"}]',0,-1)");
    sql("insert into nttestplan_1 (id,name,project_name) values (94900,'jdt plan','default'),(94999,'jdt empty','default')");
    // Plan 94900 gets all three cases, while plan 94999 gets none, for the empty-plan check.
    sql("insert into nttestplanrecord_1 values (94900,94901),(94900,94902),(94900,94903)");
    // Port 0 takes a free port, and substring(21) drops the 21 characters of
    // /nettest/rest/webapi/, so /nettest/rest/webapi/createTestScenario1 reaches post as
    // createTestScenario1.
    product = ProductServer.start(0, null).on("/nettest/rest/webapi/", (p, q, b) -> current.post(p.substring(21), b));
    host = "http://127.0.0.1:" + product.port();
  }

  @AfterClass
  public static void stopProduct() {
    product.stop();
  }

  @Before
  public void serveWorkerCalls() {
    current = this;
  }

  // the body of POST /createTestScenario for the test cases, maxParallelExecution test cases per child run
  static String plan(int parallel, int... tcids) {
    StringBuilder s = new StringBuilder();
    // The script name is indexed by tcid minus 94901, and the priority comes out as P1 for 94901,
    // P2 for 94902 and P0 for 94903.
    for (int t : tcids)
      s.append(s.length() == 0 ? "" : ",").append("{\"tcid\":").append(t).append(",\"project\":\"default\",\"subproject\":\"default\",\"scriptName\":\"")
          .append(new String[] {"jdt_pass", "jdt_fail", "jdt_slow"}[t - 94901]).append("\",\"priority\":\"P").append(t == 94903 ? 0 : t - 94900)
          .append("\",\"numUser\":\"1\",\"userIteration\":\"1\"}");
    // selectorprofile jdtsel names the mapping file that finishedRun writes, and tpid ties the run
    // to plan 94900.
    return "{\"maxParallelExecution\":" + parallel + ",\"scriptType\":\"RBU\",\"projectName\":\"default\",\"subProjectName\":\"default\",\"userName\":\"dorrerio\","
        + "\"numUser\":1,\"keyword\":\"{}\",\"executionOrder\":1,\"repoid\":-1,\"scriptTestDetails\":[" + s + "],\"testplandetails\":{\"tpid\":\"94900\","
        + "\"profileid\":0,\"release\":\"R1\",\"build\":1,\"testrunname\":\"jdt\",\"description\":\"\",\"selectorprofile\":\"jdtsel\",\"maxExecution\":-1}}";
  }

  int start(String plan) {
    // The stub's address goes as localAddress, so the service calls back into this class, and the
    // answer's superTR is the run number all later queries use.
    String res = target("webapi/createTestScenario").queryParam("localAddress", host).queryParam("productkey", "pk").request().post(Entity.text(plan), String.class);
    return JsonParser.parseString(res).getAsJsonObject().get("superTR").getAsInt();
  }

  static void poll(Callable<Boolean> done) throws Exception {
    // Tries up to 100 times, 300 ms apart (about 30 seconds), and then asserts once more so a
    // timeout fails the test.
    for (int i = 0; i < 100 && !done.call(); i++)
      Thread.sleep(300);
    assertTrue("not reached in time", done.call());
  }

  static String rows(int tr) throws Exception {
    // Gives one "tcid status testrun" entry per case in tcid order, for example 94901 Pending 0.
    return one("select string_agg(tcid || ' ' || status || ' ' || testrun, ', ' order by tcid) from nttestcaseexecutionhistory_1 where supertr = " + tr);
  }

  static String runStatus(int tr) throws Exception {
    // The file holds one line per run, with fields separated by |.
    return Files.readString(new File(W, "logs/TR" + tr + "/TR/TestRunStatus.txt").toPath());
  }

  // a run of 94901 and 94902 in one child run, to its end
  synchronized int finishedRun() throws Exception {
    // The first caller starts and waits for the run, and later callers get the stored number back
    // without running it again.
    if (finished == 0) {
      Files.createDirectories(new File(W, "webapps/sys/nettest/SelectorMapping").toPath());
      // The mapping rewrites the selector #pay on page Cart to #buy.
      Files.writeString(new File(W, "webapps/sys/nettest/SelectorMapping/jdtsel.json").toPath(), "[{\"pagename\":\"Cart\",\"oldSelector\":\"#pay\",\"newSelector\":\"#buy\"}]");
      int tr = start(plan(2, 94901, 94902));
      // to the end of its flow: the status file says completed, the super test run is stopped, the flow's thread is gone
      poll(() -> runStatus(tr).startsWith(tr + "|completed") && Files.readString(new File(W, "logs/TR" + tr + "/.nsu_testrun").toPath()).contains("stopped=")
          && !new NTExecutor().checkProcessId(Integer.parseInt(runStatus(tr).split("[|\n]")[5])));
      finished = tr;
    }
    return finished;
  }

  @Test
  public void runsAPlanOnTheControllerToItsResults() throws Exception {
    int tr = finishedRun();
    // All cases ran in one child run, so the highest testrun among the history rows is that child.
    int child = Integer.parseInt(one("select max(testrun) from nttestcaseexecutionhistory_1 where supertr = " + tr));
    assertEquals("94901 Passed " + child + ", 94902 Failed " + child, rows(tr));
    // Two cases in total, one passed and one failed, followed by the error type and error of
    // 94902.
    assertEquals("2 1 1 Page Failure Page=Pay; Duration=200", one("select totaltestcase || ' ' || passed || ' ' || failed || ' ' || (select errortype || ' ' || error"
        + " from nttestcaseexecutionhistory_1 where supertr = " + tr + " and tcid = 94902) from nttestplanexecution_1 where netstormtr = " + tr));
    // the selector profile of each test case's first sid went with the run
    String scenario = Files.readString(new File(W, "logs/TR" + child + "/scenario.conf").toPath());
    // The profile named by sid jdt1_1 of 94902 is bound to TestGroup_1.
    assertTrue(scenario, scenario.contains("G_RBU_SELECTOR_MAPPING_PROFILE TestGroup_1 1 " + W + "/webapps/sys/smp/PR_jdt1.json"));
    assertTrue(new File(W, "logs/TR" + child + "/profile/PR_jdt0.json").exists());
    // the pages of the failed session go to the execution report, with the action and selector the script gives them
    poll(() -> "jdt_fail Cart - -,jdt_fail Pay click #pay".equals(one("select string_agg(scriptname || ' ' || pagename || ' ' || type || ' ' || selector, ','"
        + " order by pagename) from ntexecutionreporttable_1 where testrun = " + child)));
    // a plan without test cases is not run
    assertEquals("false", get("executenttestplan", "localAddress", host, "testplanid", "94999", "profileid", "0", "build", "1", "release", "R1", "cluster", "false", "repoId", "-1", "type", "RBU"));
    assertEquals("0", one("select count(*) from nttestplanexecution_1 where 94999 = any(testplanid)"));
  }

  @Test
  public void monitorsTheRunItsTestCasesAndLogs() throws Exception {
    int tr = finishedRun();
    String child = one("select max(testrun) from nttestcaseexecutionhistory_1 where supertr = " + tr);
    JsonObject st = JsonParser.parseString(get("getsupertrstatus", "testrun", "" + tr, "remoteAddress", host, "productkey", "pk")).getAsJsonObject();
    assertEquals("completed " + child + " completed", st.get("Status").getAsString() + " " + st.getAsJsonArray("ChildStatusList").get(0).getAsJsonObject().get("ChildTR")
        + " " + st.getAsJsonArray("ChildStatusList").get(0).getAsJsonObject().get("Status").getAsString());
    // The check is on the serialized text, so the key order of the answer matters.
    assertTrue(st.toString(), st.toString().contains("\"completed\":0,\"totaltestcase\":2,\"passed\":1,\"failed\":1"));
    assertTrue(get("testplanexecutionhistory", "remoteAddress", host, "limit", "1000", "offset", "0", "productkey", "pk").contains("\"netstormtr\":" + tr + ","));
    String details = target("webapi/scriptExecutionDetails").queryParam("testrun", tr).queryParam("localAddress", host).request().post(Entity.text(""), String.class);
    assertTrue(details, details.contains("\"totalFailed\":1,\"totalPassed\":1,\"totalTestCases\":2") && details.contains("\"formattedMessgeStr\":\"Session failed at Pay\""));
    String byRun = target("webapi/getTCompletedTestRunScriptExecutionLogDetails").queryParam("supertr", tr).queryParam("localAddress", host).request().post(Entity.text(child), String.class);
    assertTrue(byRun, byRun.startsWith("{\"" + child + "\":[{"));
    // The log path is the child run's folder joined with the partition of 94902's history row.
    String path = "logs/TR" + child + "/" + one("select partition from nttestcaseexecutionhistory_1 where tcid = 94902 and supertr = " + tr);
    assertTrue(get("processExecutionLogFile", "Path", path, "scriptURL", "jdt_fail", "supertr", "" + tr).contains("{\"transactionName\":\"Pay\",\"time\":"));
    assertTrue(get("processtestrunoutput", "Path", path, "scriptURL", "jdt_pass", "supertr", "" + tr).contains("\"msg\":\"Home loaded\""));
    assertEquals("\"/logs/TR" + child + "/scripts/jdt_pass/dump/flow/Snapshots/page_home.png\"",
        get("screenshotforimportedtc", "testrun", child, "scriptURL", "jdt_pass", "pagename", "Home", "name", "flow"));
    // The page arguments are read from the copy of flow.c in the child run's folder.
    assertEquals("{\"browserurl\":\"https://shop.example/cart\"}", get("scriptinfo", "scriptURL", W + "/logs/TR" + child + "/scripts/jdt_fail/flow.c", "pagename", "Cart"));
    assertEquals("[94902]", get("failedtestcase", "testrunname", "" + tr));
    assertTrue(get("gettestcaseexecutionhistory").contains("{\"tcid\":94902,\"status\":\"Failed\""));
  }

  @Test
  public void stopsResumesAndDeletesARun() throws Exception {
    // one test case per child run: the P1 slow one runs first, the other waits
    int tr = start(plan(1, 94901, 94903));
    // The executer's flag for waiting on a running test run must also be clear before the stop is
    // sent.
    poll(() -> rows(tr).startsWith("94901 Pending 0, 94903 Executing") && !NTTestPlanExecuter.isWaitForRunningTR);
    assertEquals("true", get("stoptestplan", "testrun", "" + tr, "remoteAddress", host, "productkey", "pk"));
    // The status file must have two lines, super run then child run, both stopped.
    assertTrue(runStatus(tr).matches(tr + "\\|stopped\\|.*\n\\d+\\|stopped\\|.*\n"));
    // the status of the stopped run puts the test case it was executing back to Pending
    poll(() -> get("getsupertrstatus", "testrun", "" + tr, "remoteAddress", host, "productkey", "pk").contains("\"Status\":\"completed\""));
    assertTrue(rows(tr), rows(tr).matches("94901 Pending 0, 94903 Pending \\d+"));
    String resumed = get("resumetestplan", "supertr", "" + tr, "localAddress", host, "productkey", "pk");
    // Either order of the resumed tcids is accepted.
    assertTrue(resumed, resumed.equals("[94901,94903]") || resumed.equals("[94903,94901]"));
    assertEquals("94901 Pending 0, 94903 Pending 0", rows(tr));
    assertEquals("true", get("deletetestrun", "supertr", "" + tr));
    // Both the plan execution and its history rows must be gone after the delete.
    assertEquals("0 0", one("select count(*) from nttestplanexecution_1 where netstormtr = " + tr) + " " + one("select count(*) from nttestcaseexecutionhistory_1 where supertr = " + tr));
    assertFalse(new File(W, "logs/TR" + tr).exists());
  }

  @Test
  public void workerStartsARunOfTheScenarioItIsSent() throws Exception {
    // The %s is the script name; keyword entries must reach the scenario while unusedkeyword
    // entries stay out of it, and the profile path has no .json, which the scenario shows with it
    // added.
    String child = "{\"userName\":\"dorrerio\",\"projectName\":\"default\",\"subProjectName\":\"default\",\"numUser\":1,\"keyword\":{\"G_SESSION_PACING\":\"ALL 0\",\"G_DEBUG\":\"ALL 0\"},"
        + "\"unusedkeyword\":{\"HEALTH_MONITOR\":\"0\"},\"scriptTestDetails\":[{\"tcid\":94902,\"project\":\"default\",\"subproject\":\"default\",\"scriptName\":\"%s\","
        + "\"numUser\":\"1\",\"userIteration\":\"1\",\"profileName\":\"" + W + "/webapps/sys/smp/PR_jdt1\"}]}";
    // Posting the worker call directly starts a run without the controller, and the run number
    // comes back in queryParam as testRun=<number>.
    JsonObject res = JsonParser.parseString(post("createTestScenario1", String.format(child, "jdt_fail"))).getAsJsonObject();
    assertEquals("success", res.get("status").getAsString());
    String tr = res.get("queryParam").getAsString().replace("testRun=", "");
    String scenario = Files.readString(new File(W, "scenarios/default/default/jdt_fail.conf").toPath());
    // The scenario must open with the group, the selector profile and the schedule, in that order.
    assertTrue(scenario, scenario.startsWith("SGRP TestGroup_0 NA NA Internet 0 default/default/jdt_fail/ 1\nG_RBU_SELECTOR_MAPPING_PROFILE TestGroup_0 1 "
        + W + "/webapps/sys/smp/PR_jdt1.json\nSCHEDULE ALL Duration DURATION SESSIONS 1\n") && scenario.contains("\nG_SESSION_PACING ALL 0") && !scenario.contains("HEALTH_MONITOR"));
    // a keyword the scenario already has takes the plan's value
    assertTrue(scenario, scenario.contains("\nG_DEBUG ALL 0\n") && !scenario.contains("G_DEBUG ALL 1"));
    String details = NTUtils.getHttpResponse("GET", host + "/DashboardServer/web/ScriptExecution/getScriptExecutionLogDetails?testRun=" + tr, "");
    assertTrue(details, details.contains("{\"scriptName\":\"jdt_fail\",\"scriptExecutionStatus\":\"Failed\",\"totalPageExecuted\":2,"));
    // a script the worker does not have: no scenario, no run, and the tool's error as the failure
    assertEquals("{\"status\":\"fail\",\"errorStr\":\"ERROR: script admin/system/default/default/jdt_none not found\"}", post("createTestScenario1", String.format(child, "jdt_none")));
  }
}
