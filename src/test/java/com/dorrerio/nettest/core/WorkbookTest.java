/*
 * Checks that /xlsxworkbook streams a repository's workbook back and answers 404 for a folder
 * without one. It then runs a four-case plan from that workbook through createTestScenario and
 * checks each case's result and how the cases were split across child runs. The first test writes
 * its own workbook, database rows and flow.c scripts, deleting earlier rows by name prefix first
 * so reruns start clean. A ProductServer on a free port stands in for the product until every case
 * has a final status. The second test calls the private static distributeTasks by reflection to
 * check batch order directly.
 */
package com.dorrerio.nettest.core;

import static com.dorrerio.nettest.core.RepositoryTest.one;
import static com.dorrerio.nettest.core.RepositoryTest.sql;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.dorrerio.nettest.LiveRestTestBase;
import com.dorrerio.nettest.util.Config;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.List;

import javax.ws.rs.client.Entity;
import javax.ws.rs.core.Response;

import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.ss.usermodel.WorkbookFactory;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.junit.Test;

import productstub.ProductServer;

/**
 * Workbook repositories (ntrepo type xlsx): the repository's testcaseStep.xlsx streamed by
 * /xlsxworkbook, and a plan of its test cases (named <sheet>_<case>) run by NTWorkBookExecutor,
 * whose batches take at most one test case of each sheet, each batch a child run on this service;
 * ProductServer (the request's localAddress) answers the product's calls and passes /nettest/ on.
 */
public class WorkbookTest extends LiveRestTestBase {

  /**
   * Root for everything the first test writes: the workbook, the scripts and the test_run_id file
   * all sit at paths relative to it.
   */
  static final String W = Config.getWorkPath();

  @Test
  public void streamsTheWorkbookAndRunsItsPlanInBatchesBySheet() throws Exception {
    // The endpoint is asked for folder jetwbrepo, so the workbook is written where that folder
    // sits under the jetwb project.
    Path book = Paths.get(W, "workspace/ntprojects/jetwb/jetwbrepo/testcaseStep.xlsx");
    Files.createDirectories(book.getParent());
    // Sheets are created in the order Login, Search, which the sheet-name check below depends on;
    // each sheet gets one text cell (column B of row 0) so it is not empty.
    try (XSSFWorkbook wb = new XSSFWorkbook(); OutputStream out = Files.newOutputStream(book)) {
      for (String sheet : new String[] {"Login", "Search"})
        wb.createSheet(sheet).createRow(0).createCell(1).setCellValue(sheet + " steps");
      wb.write(out);
    }
    // WorkbookFactory detects the format from the stream, so the returned bytes must form a
    // complete xlsx file to open.
    try (InputStream in = target("webapi/xlsxworkbook").queryParam("filenamexlsx", "jetwbrepo").request().get(InputStream.class);
         Workbook wb = WorkbookFactory.create(in)) {
      assertEquals("Login Search", wb.getSheetName(0) + " " + wb.getSheetName(1));
    }
    // A folder with no workbook gets status 404 and a plain-text message naming the folder.
    Response none = target("webapi/xlsxworkbook").queryParam("filenamexlsx", "jetnosuch").request().get();
    assertEquals(404, none.getStatus());
    assertEquals("No Record Found for folder: jetnosuch", none.readEntity(String.class));

    // the repository's test cases and scripts where the import of its workbook puts them
    sql("delete from nttestcaseexecutionhistory_1 where tcid in (select tcid from nttestcaserecord_1 where scripturl like '/netautomator/jetwb/%')");
    // The history rows must go first, because their delete selects tcids through these record
    // rows.
    sql("delete from nttestcaserecord_1 where scripturl like '/netautomator/jetwb/%'");
    sql("delete from ntrepo_1 where name = 'jetwb'");
    sql("delete from nttestplanexecution_1 where testrunname like 'jet-wb-%'");
    // The repo's type is xlsx; its generated id becomes repoid on every test case and in the plan
    // body.
    String repo = one("insert into ntrepo_1 (project_name, name, branch, type, projectbase) values ('jetwb', 'jetwb', 'master', 'xlsx', 'jetwb') returning id");
    StringBuilder details = new StringBuilder();
    // Names follow <sheet>_<case>: two cases of sheet Login and two of sheet Search.
    for (String script : new String[] {"Login_valid", "Login_locked", "Search_item", "Search_none"}) {
      String tcid = one("insert into nttestcaserecord_1 (ticid,tags,priority,addedtorepo,duplicate,scripturl,sequence,sequence_hash,mode,estimatedtime,sidlist,repoid)"
          + " values (-1,'{-1}',1,1,0,'/netautomator/jetwb/" + script + "','[{\"name\":\"" + script + "\",\"type\":\"page\"}]',0,'import',0,'{0}'," + repo + ") returning tcid");
      File dir = new File(W + "/workspace/admin/system/dorrerio/netautomator/jetwb/scripts/" + script);
      dir.mkdirs();
      // Each script makes one ns_web_url call; only Login_locked adds NS_FAIL, which is why it
      // alone is expected to end Failed.
      Files.writeString(dir.toPath().resolve("flow.c"), "int flow()\n{\n  ns_web_url(\"" + script + "\", \"URL=http://127.0.0.1/\"" + (script.equals("Login_locked") ? ", \"NS_FAIL\"" : "")
          + ");\n  return 0;\n}\n");
      // A comma goes before every entry except the first, so details becomes a valid JSON array
      // body.
      details.append(details.length() == 0 ? "" : ",").append("{\"tcid\":" + tcid + ",\"numUser\":\"1\",\"userIteration\":\"1\",\"priority\":\"P1\",\"project\":\"netautomator\","
          + "\"subproject\":\"jetwb\",\"scriptName\":\"" + script + "\",\"sequence\":\"" + script + "\"}");
    }
    // The testrunname suffix from currentTimeMillis keeps each run's name unique while still
    // matching the 'jet-wb-%' cleanup above.
    String body = "{\"maxParallelExecution\":2,\"scriptType\":\"RBU\",\"projectName\":\"netautomator\",\"subProjectName\":\"jetwb\",\"userName\":\"dorrerio\",\"numUser\":4,"
        + "\"keyword\":\"{}\",\"executionOrder\":1,\"repoid\":" + repo + ",\"scriptTestDetails\":[" + details + "],\"testplandetails\":{\"tpid\":\"0\",\"profileid\":0,"
        + "\"release\":\"R1\",\"build\":1,\"testrunname\":\"jet-wb-" + System.currentTimeMillis() + "\",\"description\":\"\",\"testplandetail\":[],\"maxExecution\":-1},\"hostMapping\":[],\"Browser\":[]}";
    Path ids = Paths.get(W, "../etc/test_run_id");
    Files.createDirectories(ids.getParent());
    // The counter is only ever raised to 95900 and never lowered, so a file already at 95900 or
    // above is left as it is.
    if (!Files.exists(ids) || Integer.parseInt(Files.readString(ids).trim()) < 95900)
      Files.writeString(ids, "95900\n"); // run numbers apart from other users of the database, as in TestPlanRunTest
    // Port 0 gives a free port; the actual port is sent as localAddress so the product's calls
    // reach this server.
    ProductServer product = ProductServer.start(0, HOST);
    // Shared query tail: history rows joined to this repository's test cases by their scripturl
    // prefix.
    String q = " from nttestcaseexecutionhistory_1 h join nttestcaserecord_1 r using (tcid) where r.scripturl like '/netautomator/jetwb/%'";
    try {
      assertTrue(target("webapi/createTestScenario").queryParam("localAddress", "http://127.0.0.1:" + product.port()).request().post(Entity.text(body), String.class)
          .contains("\"status\":\"success\""));
      // Waits until all four cases have Passed or Failed; the finally block stops the product
      // server even if the post or the polling fails.
      TestPlanRunTest.poll(() -> one("select count(*)" + q + " and status in ('Passed', 'Failed')").equals("4"));
    } finally {
      product.stop();
    }
    // each test case's result, from its child run's log
    assertEquals("Login_locked Failed,Login_valid Passed,Search_item Passed,Search_none Passed",
        one("select string_agg(substring(r.scripturl from '[^/]*$') || ' ' || h.status, ',' order by r.scripturl)" + q));
    // two child runs, each with one test case of each sheet
    assertEquals("Login Search,Login Search", one("select string_agg(b, ',') from (select string_agg(substring(r.scripturl from '([^/]*)_[^_]*$'), ' ' order by r.scripturl) b"
        + q + " group by h.testrun) x"));
  }

  @Test
  public void batchesTakeOneTestCaseOfASheetAtATimeInTcidOrder() throws Exception {
    // The method is private and static, so it is made accessible and invoked with a null receiver.
    Method distribute = NTWorkBookExecutor.class.getDeclaredMethod("distributeTasks", JsonArray.class, int.class, int.class);
    distribute.setAccessible(true);
    // The tcids are deliberately out of order to show that batches follow tcid order, not array
    // order.
    JsonArray cases = JsonParser.parseString("[{\"tcid\":3,\"scriptName\":\"A_x\"},{\"tcid\":1,\"scriptName\":\"A_y\"},"
        + "{\"tcid\":2,\"scriptName\":\"A_z\"},{\"tcid\":4,\"scriptName\":\"B_w\"}]").getAsJsonArray();
    // Sheet A in tcid order is A_y(1), A_z(2), A_x(3), and B has only B_w(4); with 2 as the second
    // argument, the first batch takes one case per sheet (A_y, B_w), then A_z, then A_x.
    assertEquals("[[A_y, B_w], [A_z], [A_x]]", names(distribute.invoke(null, cases, 2, 1)));
    // one a batch: the first sheet is drained before the next
    assertEquals("[[A_y], [A_z], [A_x], [B_w]]", names(distribute.invoke(null, cases, 1, 1)));
  }

  @SuppressWarnings("unchecked")
  static String names(Object batches) {
    // invoke returns Object, so the result is cast unchecked; each batch becomes its list of
    // scriptName values, and List.toString gives the bracketed form the asserts compare against.
    return ((List<List<JsonObject>>) batches).stream().map(b -> b.stream().map(c -> c.get("scriptName").getAsString()).toList()).toList().toString();
  }
}
