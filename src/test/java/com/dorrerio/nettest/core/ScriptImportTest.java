/*
 * Exercises script import from three sources: C and Java scripts copied from a controller folder
 * under $NS_WDIR, a bats file of shell tests, and workbooks migrated into script folders. Results
 * are read from nttestcaserecord_1 through seq(). clean() runs before and after each test and
 * removes test cases whose script url starts with jg or tmp_Jg, the tmp_Jg tags, the controller
 * tree and the local script folders. The last test calls NTScriptParser and NTMigration directly
 * instead of going through REST.
 */
package com.dorrerio.nettest.core;

import static com.dorrerio.nettest.core.RepositoryTest.one;
import static com.dorrerio.nettest.core.RepositoryTest.sql;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.dorrerio.nettest.RestTestBase;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import javax.ws.rs.client.Entity;

import org.apache.commons.io.FileUtils;
import org.apache.poi.xssf.usermodel.XSSFRow;
import org.apache.poi.xssf.usermodel.XSSFSheet;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * Importing scripts (NTScriptParser) from controller jgctl, whose scripts folder is
 * $NS_WDIR/home/dorrerio/jgctl/workspace/admin/system/dorrerio/default/default/scripts (nsu_server_admin
 * reaches it as /home/dorrerio/...), and from spreadsheets of test steps (NTMigration).
 */
public class ScriptImportTest extends RestTestBase {
  /**
   * CTL is the controller's scripts folder and LOCAL the workspace's own; importing copies scripts
   * from the first to the second.
   */
  static final String W = System.getenv("NS_WDIR"), P = "/workspace/admin/system/dorrerio/default/default/scripts/",
      CTL = W + "/home/dorrerio/jgctl" + P, LOCAL = W + P;
  static final String[] AT = {"flag", "3", "priority", "1", "TestScriptPath", "/default/default/scripts/"};

  @Before
  @After
  public void clean() throws Exception {
    // The ~ regex limits the delete to script urls beginning with jg or tmp_Jg.
    sql("delete from nttestcaserecord_1 where scripturl ~ '^/default/default/(jg|tmp_Jg)'");
    sql("delete from nttagmetadata_1 where name like 'tmp_Jg%'");
    FileUtils.deleteDirectory(new File(W, "home/dorrerio/jgctl"));
    // Deleting a directory with File.delete succeeds only when it is empty, so this parent folder
    // is removed only if nothing else is in it.
    new File(W, "home/dorrerio").delete();
    for (String s : new String[] {"jgShop", "jgCart", "tmp_JgLogin__0", "tmp_JgSearch__1", "jgRules"})
      FileUtils.deleteDirectory(new File(LOCAL + s));
    new File(LOCAL + "jgcalc.bats").delete();
  }

  static void w(String path, String... lines) throws Exception {
    new File(path).getParentFile().mkdirs();
    // Joins the lines with newlines and adds a trailing newline, after creating any missing parent
    // folders.
    Files.writeString(new File(path).toPath(), String.join("\n", lines) + "\n");
  }

  String send(String path, String body, String... params) {
    return webapi(path, params).request().post(Entity.text(body), String.class);
  }

  static String seq(String script) throws Exception {
    // Yields tags, priority and sequence joined by "|", for example "{9701}|2|[...]", or null when
    // no case has that script url.
    return one("select tags::text || '|' || priority || '|' || sequence from nttestcaserecord_1 where scripturl = '/default/default/" + script + "'");
  }

  /**
   * PAGE closes a page step and ACT opens an action step; the expected sequences below are
   * assembled from these two pieces.
   */
  static final String PAGE = "\"type\":\"page\",\"templateId\":-1}", ACT = "{\"type\":\"action\",\"id\":\"";

  @Test
  public void importsControllerScriptsIntoTestCasesFollowingTheirFlows() throws Exception {
    // runlogic calls home() and then offers(), so their steps must appear in that order.
    w(CTL + "jgShop/runlogic.c", "int runlogic()", "{", "    UPDATE_USER_FLOW_COUNT(1)", "    home();", "    offers();", "}");
    w(CTL + "jgShop/home.c", "void home()", "{", "    ns_browser (\"Home\",", "        \"browserurl=http://shop/\");", "    ns_page_think_time(0);",
        "    ns_button (\"Login\",", "        \"action=click\",", "        \"csspath=#login\");", "}");
    w(CTL + "jgShop/offers.c", "void offers()", "{", "    ns_link (\"Offers\",", "        \"action=click\",", "        \"csspath=a.offers\");", "}");
    w(CTL + "jgCart/runlogic/runlogic.java", "package jgCart.runlogic;", "public class runlogic {", "    cart c = new cart();",
        "    public void execute(NSApi nsApi) throws Exception {", "        c.execute(nsApi);", "    }", "}");
    w(CTL + "jgCart/cart.java", "public class cart implements NsFlow {", "    status = nsApi.ns_browser(\"Cart\",", "        \"browserurl=http://shop/cart\");",
        "    nsApi.ns_page_think_time(0);", "    status = nsApi.ns_button(\"Pay\",", "        \"action=click\",", "        \"csspath=button.pay\");", "}");
    // the host's controllers, from its cav_controller.conf (stand-in homes)
    assertEquals("[\"ctl1\",\"ctl2\"]", get("getcontroller", "remoteAddress", "127.0.0.1", "userName", "dorrerio", "password", "cA=="));
    String[] list = {"name", "jgctl", "remoteAddress", "127.0.0.1", "TestScriptPath", "/default/default/scripts/", "tagName", "scriptName", "password", "p"};
    // Before import, both scripts are listed by name with flag 0.
    assertEquals("[{\"ScriptName\":\"jgCart\",\"flag\":0},{\"ScriptName\":\"jgShop\",\"flag\":0}]", get("getscriptlist", list));
    // The tag is given as a number array for one script and as a string for the other; both end up
    // stored as {9701} and {9702}.
    String body = "[{\"name\":\"jgShop\",\"tag\":[9701],\"priority\":2},{\"name\":\"jgCart\",\"tag\":\"9702\",\"priority\":3}]";
    String r = send("scriptimport", body, "name", "x", "controllername", "jgctl", "remoteAddress", "127.0.0.1", "password", "u:p", "flag", "3");
    assertTrue(r, r.matches("\\{\"jgShop\":\\{\"scriptName\":\"jgShop\",\"tcid\":\\d+,\"status\":\"success\"},\"jgCart\":.*success.*"));
    // one test case per script, the flows' steps in run-logic order
    assertEquals("{9701}|2|[{\"name\":\"Home\"," + PAGE + "," + ACT + "#login\",\"templateId\":-1}," + ACT + "a.offers\",\"templateId\":-1}]", seq("jgShop"));
    assertEquals("{9702}|3|[{\"name\":\"Cart\"," + PAGE + "," + ACT + "button.pay\",\"templateId\":-1}]", seq("jgCart"));
    // The script folder has been copied into the local workspace, and no tar.gz is left in the
    // controller folder.
    assertTrue(new File(LOCAL + "jgShop/offers.c").exists() && !new File(CTL + "jgShop.tar.gz").exists());
    assertEquals("[{\"ScriptName\":\"jgCart\",\"flag\":1},{\"ScriptName\":\"jgShop\",\"flag\":1}]", get("getscriptlist", list));
    // Importing the same names a second time reports that the scripts already exist.
    assertTrue(send("scriptimport", body, "name", "x", "flag", "3").contains("Script Already Exist"));
    String tcid = one("select tcid from nttestcaserecord_1 where scripturl = '/default/default/jgCart'");
    // The update replaces both the tags and the priority of the case.
    assertEquals("true", send("updateimportscript", "[{\"tcid\":" + tcid + ",\"priority\":1,\"tag\":[\"9703\",\"9704\"]}]"));
    assertTrue(seq("jgCart").startsWith("{9703,9704}|1|"));
    assertTrue(get("getimportscriptdetails").contains("\"scripturl\":\"/default/default/jgCart\""));
    // a folder that doesn't exist lists no scripts
    list[1] = "jgnone";
    assertEquals("[]", get("getscriptlist", list));
  }

  @Test
  public void importsEachTestOfAWorkspaceBatsFileAsATestCase() throws Exception {
    // Three @test blocks become three test cases, each with one shell step named after its test.
    w(LOCAL + "jgcalc.bats", "@test \"adds\" {", "  true", "}", "@test \"subtracts\" {", "  true", "}", "@test \"divides\" {", "  true", "}");
    assertTrue(send("scriptimport", "", "name", "jgcalc.bats", "priority", "2").contains("\"Total Test case\":3"));
    // Ordering by tcid shows the cases in the order they were created.
    assertEquals("[{\"name\":\"adds\",\"type\":\"shell\"}] [{\"name\":\"subtracts\",\"type\":\"shell\"}] [{\"name\":\"divides\",\"type\":\"shell\"}]",
        one("select string_agg(sequence, ' ' order by tcid) from nttestcaserecord_1 where scripturl = '/default/default/jgcalc.bats'"));
  }

  static void sheet(XSSFWorkbook wb, String name, String[]... rows) {
    // Creates a sheet and writes row i of the arguments at sheet index i, one string cell per
    // column.
    XSSFSheet s = wb.createSheet(name);
    for (int i = 0; i < rows.length; i++) {
      XSSFRow row = s.createRow(i);
      for (int c = 0; c < rows[i].length; c++)
        row.createCell(c).setCellValue(rows[i][c]);
    }
  }

  static final String[] HEAD = {"No", "Step", "Keyword", "By", "Locator", "Text"};

  @Test
  public void migratesEachSheetOfAWorkbookIntoAnImportedScript() throws Exception {
    XSSFWorkbook wb = new XSSFWorkbook();
    // The Run column decides which sheets migrate: "yes" and "YES" both run and "no" is skipped,
    // so JgSkip gets no script.
    sheet(wb, "Master", new String[] {"No", "Sheet", "", "Run"}, new String[] {"1", "JgLogin", "", "yes"}, new String[] {"2", "JgSearch", "", "YES"},
        new String[] {"3", "JgSkip", "", "no"});
    sheet(wb, "JgLogin", HEAD, new String[] {"1", "Open Home", "browse", "", "", "http://shop/"}, new String[] {"2", "Sign In", "button", "ByCssSelector", "#login", "Go"},
        new String[] {"3", "Offers", "link", "ByCssSelector", "a.offers", ""});
    sheet(wb, "JgSearch", HEAD, new String[] {"1", "Open", "browse", "", "", "http://shop/s"}, new String[] {"2", "Find", "Button", "ByCssSelector", "button.go", ""});
    try (FileOutputStream o = new FileOutputStream("/tmp/jgm.xlsx")) {
      wb.write(o);
    }
    String r = send("netautomatorscriptimport", "", "name", "jgm.xlsx", "flag", "3", "priority", "1");
    // Each migrated sheet becomes a script named tmp_<sheet>__<position>.
    assertTrue(r, r.contains("\"tmp_JgLogin__0\":{") && r.contains("\"tmp_JgSearch__1\":{") && !r.contains("error"));
    assertFalse(new File("/tmp/jgm.xlsx").exists());
    // The generated tag id is stripped. The step name is the step text without spaces plus its
    // number, so "Open Home" in row 1 becomes OpenHome1.
    assertEquals("|3|[{\"name\":\"OpenHome1\"," + PAGE + "," + ACT + "#login\",\"templateId\":-1}," + ACT + "a.offers\",\"templateId\":-1}]",
        seq("tmp_JgLogin__0").replaceAll("^\\{\\d+}", ""));
    assertEquals("|3|[{\"name\":\"Open1\"," + PAGE + "," + ACT + "button.go\",\"templateId\":-1}]", seq("tmp_JgSearch__1").replaceAll("^\\{\\d+}", ""));
    // Migration creates one tag named after each migrated script.
    assertEquals("1", one("select count(*) from nttagmetadata_1 where name = 'tmp_JgSearch__1'"));
  }

  @Test
  public void parsesFlowsAndWritesStepsAsCode() throws Exception {
    NTScriptParser p = new NTScriptParser();
    String d = LOCAL + "jgRules/";
    // A missing folder reports that the file does not exist; once a.c exists but there is no
    // runlogic, the script is reported invalid.
    assertEquals("{\"status\":\"error\",\"error\":\"File not Exist / Invalid File\"}", p.getScriptCompleteSequence(d).toString());
    w(d + "a.c", "void a()", "{", "}");
    assertEquals("{\"status\":\"error\",\"error\":\"Script Invalid\"}", p.getScriptCompleteSequence(d).toString());
    // a statement ends with the line after its closing line, which is skipped; "action=" other
    // than Navigation names the page; click and double-click make actions; csspath is the id
    w(d + "runlogic/runlogic.c", "int runlogic()", "{", "UPDATE_USER_FLOW_COUNT(1)", "a();", "b();", "}");
    w(d + "a.c", "void a()", "{", "ns_browser (\"Home\",", "\"action=Search\");", "ns_link (\"Lost\",", "\"csspath=#lost\");", "",
        "ns_button (\"B\",", "\"action=double-click\",", "\"id=x\",", "\"csspath=#b\");", "}");
    w(d + "b.c", "void b()", "{", "ns_browser (\"Next\",", "\"action=Navigation\");", "}");
    // "Lost" has no click action and adds no step, and "Next" keeps its own name because its
    // action is Navigation.
    assertEquals("[{\"name\":\"Search\"," + PAGE + "," + ACT + "#b\",\"templateId\":-1},{\"name\":\"Next\"," + PAGE + "]",
        p.getScriptCompleteSequence(d).get("completeSequence").toString());
    // a changed script's text is the request's part: its first four lines and last line dropped
    assertEquals("true", send("getscriptchangeddata", "--x\nContent-Disposition: form-data\nContent-Type: text/plain\n\nvoid b()\n{\n}\n--x--\n",
        "destination", d + "b.c"));
    assertEquals("void b()\n{\n}\n", Files.readString(new File(d + "b.c").toPath()));

    // migration: one script folder per sheet marked yes; keywords, locators, shared steps
    XSSFWorkbook wb = new XSSFWorkbook();
    sheet(wb, "M", new String[] {}, new String[] {"1", "S", "", "yes"});
    // Row 3 pulls in row 1 of sheet C as a shared step, and row 5 uses a keyword that migration
    // does not know.
    sheet(wb, "S", HEAD, new String[] {"1", "Go \"now\"", "link", "ById", "top", ""}, new String[] {"2", "Pick", "gotowindowhandlebyindex", "", "", "2"},
        new String[] {"3", "Common", "sharedsteps", "", "", "C,1-1"}, new String[] {"4", "Choose", "SelectFromDropDownByIndex", "ById", "size", "1"},
        new String[] {"5", "x", "frobnicate", "", "", ""});
    sheet(wb, "C", HEAD, new String[] {"1", "Hit", "click", "ByXpath", "//a[@id=\"q\"]", "Q"});
    File x = new File(d + "m.xlsx"), out = new File(d + "out");
    try (FileOutputStream o = new FileOutputStream(x)) {
      wb.write(o);
    }
    ArrayList<String> dirs = new ArrayList<>(List.of("Suite 1"));
    // The folder name "Suite 1" becomes the prefix Suite1_ with its space removed.
    String err = NTMigration.commonfxn(new FileInputStream(x), x, out.getPath() + "/", dirs, 0, "", p, null).toString();
    // The unknown keyword is reported as an error, yet flow.java is still written, as the next
    // lines show.
    assertEquals("{\"Suite1_S\":{\"scriptName\":\"Suite1_S\",\"status\":\"error\",\"error\":\"Keyword not found : frobnicate\"}}", err);
    String flow = Files.readString(new File(out, "Suite1_S__0/flow.java").toPath());
    // "Go \"now\"" in row 1 becomes Gonow1, with quotes and spaces dropped. The shared step Hit is
    // named Hit31, from row 3 and its own row 1, and the double quotes in its xpath turn into
    // single quotes.
    assertTrue(flow, flow.startsWith("package Suite1_S;") && flow.contains("ns_link(\"Gonow1\",\n        \"Navigation=0\",\n        \"type=ELEMENT\",\n        \"action=click\",\n        \"id=top\",\n")
        && flow.contains("actionmethods.nt_gotowindowhandlebyindex(\"Suite1_S\",\"Pick2\",2);")
        && flow.contains("ns_span(\"Hit31\",") && flow.contains("\"content=Q\",\n        \"xpath=//a[@id='q']\",")
        && flow.contains("result = actionmethods.nt_selectfromdropdownbyindex(\"Suite1_S\",\"Choose4\",\"ById\",\"size\", \"1\");"));
    assertTrue(Files.readString(new File(out, "Suite1_S__0/runlogic.java").toPath()).contains("flow flowObj = new flow();"));
  }
}
