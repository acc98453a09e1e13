/*
 * Runs the TestLink endpoints against an in-process XML-RPC server, tl, that is seeded for each
 * test with project Shop, two suites and plan Regression with build b1. server() and clean() both
 * delete this test's rows, by user jftl and the ids 96001 and 96002, and clean() also stops the
 * server. The second test writes scripts and a scenario, starts a real run with nsu_start_test,
 * and reports it through NTTestResult. It then reads the resulting plan, build and executions from
 * tl's maps.
 */
package com.dorrerio.nettest.integrations;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.dorrerio.nettest.RestTestBase;
import com.dorrerio.nettest.core.NTExecutor;
import com.dorrerio.nettest.dto.NTExecutionDTO;
import com.dorrerio.nettest.util.CmdExec;
import com.dorrerio.nettest.util.Config;
import com.dorrerio.nettest.util.DBConnectionManager;
import com.google.gson.Gson;

import java.io.File;
import java.nio.file.Files;
import java.util.Base64;
import java.util.Map;
import java.util.stream.Collectors;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import testlink.TestLinkStandIn;

/** TestLink (NTTestCaseInfo, NTIntegrationResult, NTTestResult) against the stand-in server of stubs/. */
public class TestLinkTest extends RestTestBase {
  /**
   * Server whose find method and builds, executions and nodes maps the second test reads after the
   * run.
   */
  TestLinkStandIn tl = new TestLinkStandIn();
  String url;

  @Before
  public void server() throws Exception {
    rows();
    File seed = File.createTempFile("jftl", ".json");
    Files.writeString(seed.toPath(), "{\"devKeys\":[\"jfkey\"],\"projects\":[{\"name\":\"Shop\",\"prefix\":\"SH\",\"suites\":["
        + "{\"name\":\"Login\",\"cases\":[\"valid login\",\"wrong password\"]},{\"name\":\"Cart\",\"cases\":[\"add item\"]}]}],"
        + "\"plans\":[{\"project\":\"Shop\",\"name\":\"Regression\",\"cases\":[\"SH-1\"],\"builds\":[\"b1\"]}]}");
    tl.seed(seed.getPath());
    seed.delete();
    // Port 0 lets the server pick a free port, which getPort reads back into url.
    tl.start(0);
    url = "http://127.0.0.1:" + tl.getPort() + "/lib/api/xmlrpc/v1/xmlrpc.php";
  }

  @After
  public void clean() throws Exception {
    tl.stop();
    rows();
  }

  void rows() throws Exception {
    DBConnectionManager.updateQuery("delete from nttestlinkconfig_1 where username = 'jftl'");
    DBConnectionManager.updateQuery("delete from nttestplan_1 where id = 96001");
    DBConnectionManager.updateQuery("delete from nttestplanexecution_1 where netstormtr = 96002");
  }

  /**
   * Adds a configuration for user jftl that links TestLink project Shop to git project jfgitproj,
   * with the password sent Base64-encoded; the answer is the new configuration's id.
   */
  String config(String devKey) {
    return post("addTestLinkConfig", "{\"username\":\"jftl\",\"password\":\"" + Base64.getEncoder().encodeToString("pw".getBytes())
        + "\",\"testlinkApi\":\"" + url + "\",\"devKey\":\"" + devKey + "\",\"projectName\":\"Shop\",\"gitproject\":\"jfgitproj\"}");
  }

  @Test
  public void configAndListingsComeFromTheTestLinkServer() {
    String id = config("jfkey");
    assertTrue(get("getTestLinkConfigData").contains("\"Id\":" + id + ",\"testlinkproject\":\"Shop\",\"gitproject\":\"jfgitproj\""));
    assertTrue(get("testlinkcredential", "projectnamefortestlink", "jfgitproj").contains("\"devKey\":\"jfkey\",\"id\":" + id));
    assertEquals("[{\"projectId\":\"1\",\"projectName\":\"Shop\"}]", get("getProjectByUsingUserName", "userName", "jftl", "testlinkApi", url, "devKey", "jfkey"));
    // A key the server does not know returns a failure object instead of the project list.
    assertEquals("[{\"status\":\"failure\",\"msg\":\"Please check Access Key\"}]",
        get("getProjectByUsingUserName", "userName", "jftl", "testlinkApi", url, "devKey", "wrong"));
    assertEquals("[{\"planName\":\"Regression\",\"planId\":\"7\"}]", get("getTestPlanByUsingProjectName", "projectId", "1", "userName", "jftl"));
    assertEquals("[{\"Id\":\"2\",\"Name\":\"Login\"},{\"Id\":\"5\",\"Name\":\"Cart\"}]", get("getTestSuitesForProject", "projectId", "1", "userName", "jftl"));
    assertEquals("[{\"tcid\":3,\"TCName\":\"valid login\"},{\"tcid\":4,\"TCName\":\"wrong password\"}]",
        get("getTestCasesForTestSuite", "testSuiteId", "2", "userName", "jftl"));
    // one object per test case, its fields together
    assertTrue(get("getTestCasesForTestPlan", "testPlanID", "7", "userName", "jftl").matches(".*\\{(?=[^}]*\"external_id\":\"SH-1\")(?=[^}]*\"tcase_id\":\"3\")[^}]*}.*"));
    // The build name joins build and release with an underscore, as in 2_R1.
    assertEquals("[{\"ID\":\"2\",\"Msg\":\"Success!\"}]", get("createBuildAndRelease", "testPlanID", "7", "userName", "jftl", "buildAndRealease", "2_R1", "discription", "n"));
    // The seeded b1 is listed before the new 2_R1.
    assertTrue(get("getReleaseAndBuildByUsingTestPlan", "testPlanID", "7", "userName", "jftl").matches("\\[\\{\"buildId\":\"1\",\"buildName\":\"b1\".*\\{\"buildId\":\"2\",\"buildName\":\"2_R1\".*"));
    assertEquals("true", post("updateTestLinkConfig", "{\"id\":" + id + ",\"projectName\":\"Shop2\"}"));
    assertTrue(get("getTestLinkConfigData").contains("\"Id\":" + id + ",\"testlinkproject\":\"Shop2\""));
    assertEquals("true", get("deleteTestLinkConfigByUsingId", "id", id));
    assertTrue(!get("getTestLinkConfigData").contains("\"userName\":\"jftl\""));
  }

  /**
   * After a child run of a plan whose project is linked to TestLink, each case whose id the script
   * printed (NTActionmethods.nt_settestlinkid, called by a migrated script's flow.java, in the run's
   * TestRunOutput.log) is reported in a TestLink plan and build made for the run: per script, the
   * last id printed as failed when a step of the script failed, the others passed.
   */
  @Test
  public void runResultsAreReportedIntoTestLink() throws Exception {
    config("jfkey");
    DBConnectionManager.updateQuery("insert into nttestplan_1 (id,name,description,project_name) values (96001,'jfnightly','n','jfgitproj')");
    DBConnectionManager.updateQuery("insert into nttestplanexecution_1 (netstormtr,testplanid,release,build,lastrun) values (96002,'{96001}','R1',3,1)");
    // the settestlinktcid steps as NTMigration writes them, run by the product's nsu_start_test (stubs/bin)
    String[][] scripts = {{"jfs1", "login", "SH-1", "logout", "SH-2"}, {"jfs2", "cart", "SH-3"}};
    StringBuilder scenario = new StringBuilder();
    for (String[] s : scripts) {
      StringBuilder flow = new StringBuilder();
      // i steps over pairs, so jfs1 gets login/SH-1 and logout/SH-2, and jfs2 gets cart/SH-3.
      for (int i = 1; i < s.length; i += 2)
        flow.append("        result = actionmethods.nt_settestlinkid(\"" + s[0] + "\",\"" + s[i] + "\", \"" + s[i + 1] + "\");\n");
      if (s[0].equals("jfs2")) // a step of jfs2 fails after its id is printed
        flow.append("        result = actionmethods.nt_click(\"jfs2\",\"pay\", \"NS_FAIL\");\n");
      // Each script goes into a folder named after it plus __0 under default/default, the path
      // that the scenario's SGRP lines point to.
      File dir = new File(Config.getWorkPath() + "/workspace/admin/system/dorrerio/default/default/scripts/" + s[0] + "__0");
      dir.mkdirs();
      Files.writeString(new File(dir, "flow.java").toPath(), flow);
      scenario.append("SGRP g" + s[0] + " NA NA Internet 0 default/default/" + s[0] + "__0/ 1\n");
    }
    new File(Config.getWorkPath() + "/scenarios").mkdirs();
    Files.writeString(new File(Config.getWorkPath() + "/scenarios/jftl.conf").toPath(), scenario);
    // The second output line of nsu_start_test is read as the child run's number.
    int child = Integer.parseInt(new CmdExec().getResultByCommand("nsu_start_test", "-n jftl -S test_script -u admin -W admin/system", 0, null, null).get(1));
    NTExecutionDTO dto = new NTExecutionDTO();
    dto.setSUPER_TR(96002);
    dto.setTestPlanDetails(new Gson().fromJson("{\"tpid\":\"96001\"}", NTExecutor.testPlanDetails.class));
    // Reports the child run as part of super run 96002 of plan 96001, whose project jfgitproj
    // config() has linked to Shop.
    new NTTestResult(dto, child).commonFunction(dto, child);
    String plan = tl.find("plan", "jfnightly", null);
    Map<String, Object> build = tl.builds.values().stream().filter(b -> b.get("testplan_id").equals(plan)).findFirst().get();
    // The build is named from build 3 and release R1 of row 96002.
    assertEquals("3_R1", build.get("name"));
    // Each execution is rendered as its external id, status and whether it belongs to the new
    // build, then sorted; jfs2's failing step marks SH-3 as f, and both jfs1 cases are p.
    assertEquals("[SH-1 p true, SH-2 p true, SH-3 f true]", tl.executions.stream().map(e -> tl.nodes.get(e.get("tcase_id")).get("external_id") + " "
        + e.get("status") + " " + e.get("build_id").equals(build.get("id"))).sorted().collect(Collectors.toList()).toString());
  }
}
