/*
 * Seeds a fixed set of test plans, test cases, run history and page timings into the _1 tables,
 * then queries the REST endpoints and compares their JSON or written workbooks with counts worked
 * out from that seed. runs() calls clean() first, so rows left by an aborted run cannot clash with
 * the fixed ids, and clean() runs again after every test. All ids fall in the 99201..99599 range,
 * so the deletes touch only seeded rows. The helpers json, counts and cells reduce answers and
 * spreadsheets to short strings that a single assertion can compare.
 */
package com.dorrerio.nettest.core;

import static com.dorrerio.nettest.core.RepositoryTest.sql;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.dorrerio.nettest.RestTestBase;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.nio.file.Files;

import org.apache.poi.ss.usermodel.DataFormatter;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.ss.usermodel.WorkbookFactory;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * Results of two runs (super test runs 99501, 99502) of test cases 99301..99303 in release 977.1:
 * the dashboard (NTDashboard), coverage (NTCoverage) and the Excel exports (NTExportTestCase,
 * NTReportData) read them.
 */
public class RunResultsTest extends RestTestBase {

  /**
   * The release as a quoted SQL literal, which is the form the dashboard endpoints receive;
   * testrundetails and buildentry are given the bare 977.1 instead.
   */
  static final String R = "'977.1'";

  @Before
  public void runs() throws Exception {
    // Clears leftovers before inserting, because the inserts use fixed ids and would clash with
    // rows from an earlier failed run.
    clean();
    sql("insert into nttestplan_1 (id,name,description,lastrun,project_name) values (99201,'jctp1','p1',1,'jcproj'),(99202,'jctp2','p2',1,'jcproj')");
    // Plan 99201 holds cases 99301 and 99302, and plan 99202 holds 99302 and 99303, so 99302
    // belongs to both plans.
    sql("insert into nttestplanrecord_1 values (99201,99301),(99201,99302),(99202,99302),(99202,99303)");
    sql("insert into nttagmetadata_1 (id,name,description,type) values (99401,'jcfeat','f',1)");
    // Steps appended after the common jchome page: 99301 clicks #buy and then visits jcpay, 99302
    // clicks "body #promo", and 99303 has only the jchome page, which the coverage test relies on.
    String[] seq = {"{\"type\":\"action\",\"id\":\"#buy\"},{\"type\":\"page\",\"name\":\"jcpay\"}", "{\"type\":\"action\",\"id\":\"body #promo\"}", ""};
    // For i = 0..2 the tcid is 99301+i and the priority i%2+1 gives 1, 2, 1; the sidlists are
    // {s0}, {s1}, {s2}, the script urls end in jctc1..jctc3, and every case carries tag 99401.
    for (int i = 0; i < 3; i++)
      sql("insert into nttestcaserecord_1 (tcid,sequence,priority,sidlist,addedtorepo,scripturl,tags) values (" + (99301 + i)
          + ",'[{\"type\":\"page\",\"name\":\"jchome\"}" + (seq[i].isEmpty() ? "" : "," + seq[i]) + "]'," + (i % 2 + 1) + ",'{s" + i + "}',1,'d/d/jctc" + (i + 1) + "','{99401}')");
    // Run 99501 covers plan 99201 with two cases in build 1, and run 99502 covers both plans with
    // three cases in build 2.
    sql("insert into nttestplanexecution_1 (netstormtr,testplanid,release,build,testrunname,totaltestcase) values (99501,'{99201}','977.1',1,'jcrun1',2),"
        + " (99502,'{99201,99202}','977.1',2,'jcrun2',3)");
    // run 1: 99301 passes, 99302 fails; run 2: 99301 fails, 99302 passes, 99303 times out
    sql("insert into nttestcaseexecutionhistory_1 (tcid,supertr,testrun,testplanid,status,errortype,errormessage,starttime,formated_starttime,duration,release,build) values"
        + " (99301,99501,99511,99201,'Passed','','',1700001010,'t1',20,'977.1',1),(99302,99501,99511,99201,'Failed','Assertion','no cart',1700001020,'t1',30,'977.1',1),"
        + " (99301,99502,99521,99201,'Failed','Assertion','no pay',1700002010,'t2',25,'977.1',2),(99302,99502,99521,99201,'Passed','','',1700002020,'t2',35,'977.1',2),"
        + " (99303,99502,99522,99202,'Failed','T.O','timeout',1700002030,'t2',40,'977.1',2)");
    // page response times in ms: /jc/home 1534, -2466 and a time-out with 0
    sql("insert into ntexecutionreporttable_1 (testrun,pagestatus,type,url,selector,pageresponsetime) values (99511,'Passed','page','/jc/home','',1534),"
        + " (99511,'Passed','page','/jc/home','',-2466),(99521,'T.O','page','/jc/home','',0),(99521,'Passed','click','/jc/pay','#buy',800)");
  }

  @After
  public void clean() throws Exception {
    // Each delete targets only seeded ids, so other rows in these shared tables survive; the last
    // one also removes the build row that buildentry creates in the dashboard test.
    sql("delete from nttestplan_1 where id in (99201,99202)");
    sql("delete from nttestplanrecord_1 where testplanid in (99201,99202)");
    sql("delete from nttagmetadata_1 where id = 99401");
    sql("delete from nttestcaserecord_1 where tcid between 99301 and 99303");
    sql("delete from nttestplanexecution_1 where netstormtr in (99501,99502)");
    sql("delete from nttestcaseexecutionhistory_1 where supertr in (99501,99502)");
    sql("delete from ntexecutionreporttable_1 where testrun in (99511,99521)");
    sql("delete from ntbuildmetadata_1 where release = 977.1");
  }

  static JsonElement json(String s) {
    return JsonParser.parseString(s);
  }

  /** "passed,failed" of a drill-down answer at the path (JSON held in strings is read on). */
  static String counts(String answer, String... path) {
    // Walks the path one step at a time. A JSON string is parsed again first, because some answers
    // embed JSON inside string values; arrays are then indexed by the numeric step and objects are
    // read by key.
    JsonElement e = json(answer);
    for (String p : path) {
      if (e.isJsonPrimitive())
        e = json(e.getAsString());
      e = e.isJsonArray() ? e.getAsJsonArray().get(Integer.parseInt(p)) : e.getAsJsonObject().get(p);
    }
    JsonObject o = e.getAsJsonObject();
    // Joins the raw JSON values, so numbers print as 1 and 0 and a missing field prints as null.
    return o.get("passed") + "," + o.get("failed");
  }

  @Test
  public void dashboardCountsTheRunsResults() throws Exception {
    // Only each case's latest execution counts: 99301 last failed, 99302 last passed, and 99303's
    // only run timed out and is left out, which gives 1 passed and 1 failed.
    assertEquals("1,1", counts(get("buildReleaseDashboradData", "name", "release", "release", R), "releasewise", "977.1"));
    String builds = get("buildReleaseDashboradData", "name", "build", "release", R);
    // In build 1, 99301 passed and 99302 failed; in build 2 these are reversed, and 99303's
    // time-out again counts in neither build.
    assertEquals("1,1", counts(builds, "buildwise", "977.1", "1"));
    assertEquals("1,1", counts(builds, "buildwise", "977.1", "2"));
    // Priority 1 holds 99301 and 99303: 99301's latest status is a failure and 99303 is left out,
    // which gives 0 passed and 1 failed.
    assertEquals("0,1", counts(get("buildReleaseDashboradData", "name", "priority", "release", R), "Prioritywise", "1"));
    assertTrue(get("buildReleaseDashboradData", "name", "project_name", "release", R).contains("\"passed\":1,\"failed\":1,\"not_tested\":0}],\"project_name\":\"jcproj\""));
    assertEquals("1,1", counts(get("testplandatarecord", "name", "testplan", "release", R, "tpid", "99201"), "testplanwise", "0", "Status", "0"));
    assertEquals("1,1", counts(get("featuredatarecord", "name", "build", "release", R, "flag", "99401"), "buildwise", "0", "Status", "0"));
    // Priority 2 holds only 99302, whose latest result in plan 99201 is a pass.
    assertEquals("1,0", counts(get("priorityddrrecord", "name", "testplan", "release", R, "flag", "2"), "0", "Status", "0"));
    // With 1000-second buckets from 1700000000, run 1's starts 1700001010 and 1700001020 fall into
    // 1700001000, and run 2's plan-99201 starts 1700002010 and 1700002020 fall into 1700002000.
    // 99303 belongs to plan 99202 and is absent, and newer buckets come first.
    assertEquals("[[1700002000, \"Passed\", 1], [1700002000, \"Failed\", 1], [1700001000, \"Passed\", 1], [1700001000, \"Failed\", 1]]",
        get("testplandatarecord", "name", "bucket", "release", R, "tpid", "99201", "bucket", "1000", "startTime", "1700000000", "endTime", "1700003000"));
    // The sidlist arrives as a JSON array inside an escaped string, hence the backslashes in the
    // expected text.
    assertTrue(get("buildddrrecord", "name", "testcases", "release", R, "flag", "2").contains("\\\"sidlist\\\":[\\\"s0\\\"]"));
    String tc = get("testrundetails", "name", "testplan", "release", "977.1", "flag", "99201", "tcid", "99301");
    assertTrue(tc.contains("\"testrun\":99501") && tc.contains("\"status\":\"Passed\"") && tc.contains("\"testrun\":99502") && tc.contains("\"status\":\"Failed\""));
    assertEquals("[{\"totaltestcase\":3,\"testrunname\":\"jcrun2\"}]", get("tdetails", "testrun", "99502"));
    // The first call inserts build 3 of release 977.1 and the second, with the same pair, is
    // refused, so the two calls must stay in this order.
    assertEquals("Build and Release inserted ", get("buildentry", "build", "3", "release", "977.1"));
    assertEquals("Corresponding build and release already exists", get("buildentry", "build", "3", "release", "977.1"));
    // buildreleasedata then maps release 977.1 to the build that was just entered.
    assertEquals("3", json(get("buildreleasedata")).getAsJsonObject().get("977.1").getAsString());
  }

  @Test
  public void countsTheLatestExecutionOfEachTestCaseLeavingOutTimeOutsAndInternalErrors() throws Exception {
    // 99302's latest run ends in an internal error: by release it then has no result, by build and
    // feature the latest counted execution (run 2's pass) stands; 99303's only execution timed out
    sql("insert into nttestcaseexecutionhistory_1 (tcid,supertr,testrun,testplanid,status,errortype,starttime,release,build) values"
        + " (99302,99502,99523,99201,'Failed','Internal Error',1700002500,'977.1',2)");
    // The internal error is now 99302's latest execution, so by release 99302 drops out and only
    // 99301's failure remains: 0 passed, 1 failed.
    assertEquals("0,1", counts(get("buildReleaseDashboradData", "name", "release", "release", R), "releasewise", "977.1"));
    assertEquals("1,1", counts(get("buildReleaseDashboradData", "name", "build", "release", R), "buildwise", "977.1", "2"));
    assertEquals("1,1", counts(get("buildReleaseDashboradData", "name", "feature", "release", R), "featurewise", "99401", "Status", "0"));
    // a later pass of 99301 replaces its failure
    sql("insert into nttestcaseexecutionhistory_1 (tcid,supertr,testrun,testplanid,status,errortype,starttime,release,build) values"
        + " (99301,99502,99524,99201,'Passed','',1700002600,'977.1',2)");
    // 99301's pass at 1700002600 is now its latest result, and 99302 is still dropped, so the
    // count is 1 passed and 0 failed.
    assertEquals("1,0", counts(get("buildReleaseDashboradData", "name", "release", "release", R), "releasewise", "977.1"));
    // buckets carry each test case's latest status forward
    String b = get("dashboardbucketdetail", "release", "977.1", "bucket", "1000", "startTime", "1700000000", "endTime", "1700003000");
    // Only containment is checked, so the order of the buckets and any further entries do not
    // affect the result.
    assertTrue(b, b.contains("[1700001000, \"Passed\", 1]") && b.contains("[1700001000, \"Failed\", 1]") && b.contains("[1700002000, \"Passed\", 1]")
        && b.contains("[1700002000, \"Failed\", 1]"));
  }

  @Test
  public void coverageReportsCoveredAndMissedSelectorsOfThePages() throws Exception {
    // Writes a template file for page jchome under $NS_WDIR; mkdirs creates the folders on a fresh
    // tree.
    File t = new File(System.getenv("NS_WDIR"), "webapps/sys/nettest/templates/jchome_templates.json");
    t.getParentFile().mkdirs();
    // Template 1 is the base with three clickable selectors, and template 2 adds #promo, so jchome
    // has four known selectors.
    Files.writeString(t.toPath(), "{\"pagename\":\"jchome\",\"templates\":[{\"id\":1,\"pagedump\":\"pd1\",\"isBaseTemplate\":true,\"clickable\":"
        + "[{\"cssPath\":\"#buy\"},{\"cssPath\":\"#cart\"},{\"cssPath\":\"#login\"}]},{\"id\":2,\"pagedump\":\"pd2\",\"addedToBase\":[{\"cssPath\":\"#promo\"}]}]}");
    // Cases 99301 and 99302 click #buy and "body #promo", which match #buy in template 1 and
    // #promo in template 2; #cart and #login stay uncovered, so 2 of 4 selectors gives 50.0.
    String half = "{\"pagewise\":{\"jchome\":{\"percentage\":50.0,\"cover\":{\"1\":{\"pagedump\":\"pd1\",\"clicks\":[\"#buy\"]},\"2\":{\"pagedump\":\"pd2\","
        + "\"clicks\":[\"#promo\"]}},\"notcover\":{\"1\":{\"pagedump\":\"pd1\",\"clicks\":[\"#cart\",\"#login\"]}}}},\"overallpercentage\":50.0}";
    assertEquals(half, post("coveragedata", "{\"data\":\"testrunwise\",\"tcidlist\":\"99301,99302\"}"));
    // Build 1 of release 977.1 ran the same two cases, so the report is identical.
    assertEquals(half, post("coveragedata", "{\"data\":\"releasewise\",\"release\":\"977.1\",\"build\":1}"));
    // no click on a page with templates, and no release
    assertEquals("{\"pagewise\":{\"Others\":{\"percentage\":0}},\"overallpercentage\":0.0}", post("coveragedata", "{\"data\":\"testrunwise\",\"tcidlist\":\"99303\"}"));
    // A releasewise request with no release answers only with an error status.
    assertEquals("{\"status\":\"error\"}", post("coveragedata", "{\"data\":\"releasewise\"}"));
    t.delete();
  }

  /** The cells of a sheet: rows by ";", cells by "|". */
  static String cells(String path, String sheet) throws Exception {
    StringBuilder b = new StringBuilder();
    // Try-with-resources closes the workbook. Every row starts with ";" and every cell is followed
    // by "|", so a two-cell header reads ";A|B|". DataFormatter prints cells as the sheet shows
    // them, for example 99301 rather than 99301.0.
    try (Workbook wb = WorkbookFactory.create(new File(path))) {
      for (Row r : wb.getSheet(sheet)) {
        b.append(";");
        r.forEach(c -> b.append(new DataFormatter().formatCellValue(c)).append("|"));
      }
    }
    return b.toString();
  }

  @Test
  public void exportsWriteWorkbooksHoldingTheResults() throws Exception {
    // Template for one data row; the %s slots take sequence, priority, tcid and frequency, and
    // they are filled below for 99301 and 99302.
    String row = "{\"sequence\":\"%s\",\"completesequence\":\"[]\",\"priority\":\"%s\",\"rule\":\"r\",\"type\":\"import\",\"tcid\":\"%s\",\"frequency\":%s}";
    String body = "{\"collections\":[{\"data2\":[" + String.format(row, "jchome,jcpay", 1, 99301, 4) + "," + String.format(row, "jchome", 2, 99302, 2)
        + "],\"filter\":[{\"header2\":\"h\"}]}]}";
    // The export is posted as plain text and answers with the path of the workbook it wrote; the
    // rows are on Sheet2.
    String path = target("webapi/exporttoexcel").queryParam("name", "historyreport.xls").request().post(javax.ws.rs.client.Entity.text(body), String.class);
    assertEquals(";Sequence|Complete sequence|Priority|Rule|Type|Tcid|Frequency|;jchome,jcpay|[]|1|r|import|99301|4|;jchome|[]|2|r|import|99302|2|", cells(path, "Sheet2"));
    // the times of a page over runs 99511 and 99521 in seconds: a time-out's 0 counts as the minimum
    String agg = post("aggperformancereport", "99511,99521");
    // The three /jc/home times 1534, -2466 and 0 ms give count 3, one time-out, min 0.000, max
    // 2.466 and an average of (1534+2466+0)/3 = 1333.3 ms, shown as 1.333 s.
    assertTrue(agg, agg.contains("\"type\":\"page\",\"url\":\"/jc/home\",\"selector\":\"\",\"timeout\":1,\"min\":\"0.000\",\"avg\":\"1.333\",\"max\":\"2.466\",\"count\":3"));
    // The #buy click on /jc/pay has a single 800 ms time, so min, average and max are all 0.800 s,
    // with no time-out.
    assertTrue(agg, agg.contains("\"timeout\":0,\"min\":\"0.800\",\"avg\":\"0.800\",\"max\":\"0.800\",\"count\":1"));
    path = json(post("exportaggperformancereport", "99511,99521")).getAsJsonObject().get("path").getAsString();
    String sheet = cells(path, "AggPerformanceReport");
    // Each row begins with a Seq cell whose value is not checked, so the rows are matched from the
    // Type cell on.
    assertTrue(sheet, sheet.startsWith(";Seq|Type|URL|Selector|Count|Timeouts|Min (s)|Avg (s)|Max (s)|;") && sheet.contains("|page|/jc/home||3|1|0.000|1.333|2.466|")
        && sheet.contains("|click|/jc/pay|#buy|1|0|0.800|0.800|0.800|"));
    // a run without results: no rows
    assertEquals("[]", post("aggperformancereport", "99599"));
    path = json(post("exportaggperformancereport", "99599")).getAsJsonObject().get("path").getAsString();
    // The empty export still writes its header row.
    assertEquals(";Seq|Type|URL|Selector|Count|Timeouts|Min (s)|Avg (s)|Max (s)|", cells(path, "AggPerformanceReport"));
  }
}
