/*
 * Checks script objects, templates and pre-scripts through their endpoints, and in the last test
 * through NTPreScriptHandler called directly. Files are written under the folder named by NS_WDIR,
 * and rows go in through the sql helper of RepositoryTest. Rows are cleared by the ids 99101 to
 * 99109 or by the jcpre and jcso prefixes. Within each test the calls must run in order, because
 * later assertions read what earlier calls stored.
 */
package com.dorrerio.nettest.core;

import static com.dorrerio.nettest.core.RepositoryTest.one;
import static com.dorrerio.nettest.core.RepositoryTest.sql;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.dorrerio.nettest.RestTestBase;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;

/**
 * Script objects, templates and pre-scripts (NTScriptObject): ntScript_Object.json, templates.json,
 * prescript/preScript.json and rows of ntscriptobject_1 and ntprepostscriptmapping_1.
 */
public class ScriptObjectTest extends RestTestBase {

  /**
   * Working folder read from NS_WDIR; if the variable is unset it is null, and new File(null,
   * child) then uses the child path on its own, relative to the process's directory.
   */
  static final String W = System.getenv("NS_WDIR");

  @Test
  public void storesScriptObjectsAndTemplatesAndMatchesThemWithData() throws Exception {
    assertEquals("true", post("insertscriptobject", "{\"cart\":{\"numberOfItems\":1},\"user\":{\"storeid\":\"5\"}}"));
    // The second insert replaces the whole object, so user is gone from what getscriptobject
    // returns.
    assertEquals("true", post("insertscriptobject", "{\"cart\":{\"numberOfItems\":2}}"));
    assertEquals("{\"cart\":{\"numberOfItems\":2}}", get("getscriptobject").trim());
    // templates.json is reset to an empty object so that the listing below holds only these
    // inserts.
    Files.writeString(new File(W, "webapps/nettest/sys/nettest/templates.json").toPath(), "{}");
    // Each string closes the pagename value and adds the id and templatename fields to the JSON
    // built on the next line.
    for (String t : new String[] {"home\",\"id\":\"3\",\"templatename\":\"t3", "home\",\"id\":\"4\",\"templatename\":\"t4", "cart\",\"id\":\"5\",\"templatename\":\"t5",
        "home\",\"id\":\"3\",\"templatename\":\"t3b"})
      assertEquals("true", get("inserttemplatedetails", "filterCriteria", RepositoryTest.enc("{\"pagename\":\"" + t + "\"}")));
    // Only the first template for a page and id is kept, so t3b for home/3 does not replace t3.
    assertEquals("{\"home\":{\"3\":\"t3\",\"4\":\"t4\"},\"cart\":{\"5\":\"t5\"}}", get("gettemplatedetails"));
    // script objects of test cases 99101, 99102 (as NTScriptObjectGenerator stores them), matched
    // with the data set entry agreeing in most fields
    sql("delete from ntscriptobject_1 where tcid in (99101,99102)");
    sql("delete from ntdatasettable_1 where name like 'jcso%'");
    // Inserted without a column list, so the values follow the table's column order.
    sql("insert into ntscriptobject_1 values (99101,'1','{\"users\":{\"name\":\"y\"}}'),(99102,'2','{\"users\":{\"storeid\":\"7\"}}')");
    assertEquals("true", post("insertdataset", "{\"name\":\"jcso\",\"data\":{\"users\":[{\"storeid\":\"5\",\"n\":\"a\"},{\"storeid\":\"7\",\"n\":\"b\"}]}}"));
    String o = post("getdataobject", "99101,99102");
    // 99102's storeid 7 matches the second entry; 99101 agrees with neither entry in any field and
    // is also given the second entry.
    assertTrue(o, o.contains("\"99102\":{\"dataset\":{\"users\":{\"storeid\":\"7\",\"n\":\"b\"}},\"scriptobject\":{\"users\":{\"storeid\":\"7\"}}}")
        && o.contains("\"99101\":{\"dataset\":{\"users\":{\"storeid\":\"7\",\"n\":\"b\"}}"));
    get("deletedataset", "id", one("select datasetid from ntdatasettable_1 where name = 'jcso'"));
    // the values of a run's profile that equal the test case's script object
    File pr = new File(W, "logs/TR99701/profile/PR_abc.json");
    pr.getParentFile().mkdirs();
    Files.writeString(pr.toPath(), "{\"dataObj\":{\"users\":{\"name\":\"y\",\"age\":3}}}");
    // match keeps only name, the one field that is equal in the profile and the script object; age
    // has no counterpart.
    assertEquals("{\"dataObj\":{\"users\":{\"name\":\"y\",\"age\":3}},\"match\":{\"name\":\"y\"},\"scriptobject\":{\"users\":{\"name\":\"y\"}}}",
        get("profiledataobject", "testrun", "99701", "tcid", "99101", "sid", "abc_1", "supertr", "99700"));
    // A test case with no script object yields an empty object.
    assertEquals("{}", get("profiledataobject", "testrun", "99701", "tcid", "99109", "sid", "abc_1", "supertr", "99700"));
    sql("delete from ntscriptobject_1 where tcid in (99101,99102)");
  }

  /**
   * Creates a pre-script entry named dir in project default and subproject default.
   */
  String pre(String dir) {
    return get("insertprescript", "filterCriteria", RepositoryTest.enc("{\"dirName\":\"" + dir + "\",\"projectName\":\"default\",\"subProjectName\":\"default\"}"));
  }

  @Test
  public void mapsPreScriptsToTestCasesAndPageStates() throws Exception {
    // The pre-script list is deleted first so that the order check below sees only these two
    // entries.
    new File(W, "webapps/sys/nettest/prescript/preScript.json").delete();
    sql("delete from ntprepostscriptmapping_1 where prescript like 'default/default/jcpre%'");
    sql("delete from nttestcaserecord_1 where tcid in (99101,99102)");
    // The first page of 99101 has a name only, while that of 99102 carries page state 99103; the
    // merged-name checks rely on this difference.
    sql("insert into nttestcaserecord_1 (tcid,scripturl,completesequence) values (99101,'default/default/jcscript','[{\"type\":\"page\",\"name\":\"home\"}]'),"
        + " (99102,'default/default/jcscript2','[{\"type\":\"page\",\"pageStat\":\"99103\"}]')");
    assertEquals("true", pre("jcpre1"));
    assertEquals("true", pre("jcpre2"));
    String list = get("getprescriptdata");
    // jcpre2, added later, is listed before jcpre1.
    assertTrue(list, list.indexOf("\"name\":\"jcpre2\"") > 0 && list.indexOf("\"name\":\"jcpre2\"") < list.indexOf("\"name\":\"jcpre1\""));
    String check = "{\"projectName\":\"default\",\"subProjectName\":\"default\",\"dirName\":\"jcpre";
    new File(W, "workspace/admin/system/dorrerio/default/default/scripts/jcpre1").mkdirs(); // where pre-scripts live
    // jcpre1, whose folder has just been made, reports true; jcpre9 has no folder and reports
    // false.
    assertEquals("true false", get("checkprescriptname", "filterCriteria", RepositoryTest.enc(check + "1\"}"), "userName", "dorrerio")
        + " " + get("checkprescriptname", "filterCriteria", RepositoryTest.enc(check + "9\"}")));
    // type 1 maps test cases, type 0 page states
    assertEquals("true", post("addprescript", "[{\"name\":\"jcpre1\",\"id\":\"99101,99102\",\"timestamp\":null,\"type\":1}]"));
    assertEquals("true", post("addprescript", "[{\"name\":\"jcpre2\",\"id\":\"99103\",\"timestamp\":null,\"type\":0}]"));
    assertEquals("{\"testcase\":[99101,99102],\"pagestate\":[]}", get("getprescriptinfo", "name", "jcpre1"));
    assertEquals("{\"testcase\":[],\"pagestate\":[99103]}", get("getprescriptinfo", "name", "jcpre2"));
    // saving a pre-script again replaces its mappings
    assertEquals("true", post("addprescript", "[{\"name\":\"jcpre1\",\"id\":\"99101\",\"timestamp\":5,\"type\":1}]"));
    assertEquals("{\"testcase\":[99101],\"pagestate\":[]}", get("getprescriptinfo", "name", "jcpre1"));
    // merged script names: by the first page's state, else by the test case
    assertEquals("jcscript_Prejcpre1", get("getmergedscriptname", "tcId", "99101"));
    assertEquals("jcscript2_Prejcpre2", get("getmergedscriptname", "tcId", "99102"));
    assertEquals("true", get("deleteprescript", "name", "jcpre1"));
    assertEquals("{\"testcase\":[],\"pagestate\":[]}", get("getprescriptinfo", "name", "jcpre1"));
    // Deleting jcpre1 removes both its mappings and its list entry, while jcpre2 stays.
    assertTrue(!get("getprescriptdata").contains("jcpre1") && get("getprescriptdata").contains("jcpre2"));
    get("deleteprescript", "name", "jcpre2");
    // a page state's pre-script is stored beside a test case's of the same id
    assertEquals("true", post("addprescript", "[{\"name\":\"jcpre4\",\"id\":\"99101\",\"timestamp\":null,\"type\":1}]"));
    assertEquals("true", post("addprescript", "[{\"name\":\"jcpre5\",\"id\":\"99101\",\"timestamp\":null,\"type\":0}]"));
    // jcpre5 lists 99101 only as a page state, apart from jcpre4's mapping of the same id as a
    // test case.
    assertEquals("{\"testcase\":[],\"pagestate\":[99101]}", get("getprescriptinfo", "name", "jcpre5"));
    sql("delete from ntprepostscriptmapping_1 where prescript like 'default/default/jcpre%'");
    sql("delete from nttestcaserecord_1 where tcid in (99101,99102)");
  }

  /** A plan run (NTExecutor.creatingPrescript) merges the pre-scripts of the first page's state into the script it runs. */
  @Test
  public void runMergesThePreScriptOfThePageStateIntoTheScript() throws Exception {
    File scripts = new File(W, "workspace/admin/system/dorrerio/default/default/scripts");
    sql("delete from ntprepostscriptmapping_1 where prescript = 'default/default/jcpre3'");
    sql("delete from nttestcaserecord_1 where tcid = 99104");
    sql("insert into nttestcaserecord_1 (tcid,scripturl,completesequence) values (99104,'default/default/jcmain','[{\"type\":\"page\",\"pageStat\":\"99105\"}]')");
    // 99105 is the page state of the first page of test case 99104.
    assertEquals("true", post("addprescript", "[{\"name\":\"jcpre3\",\"id\":\"99105\",\"timestamp\":null,\"type\":0}]"));
    new File(scripts, "jcpre3").mkdirs();
    new File(scripts, "jcmain").mkdirs();
    Files.writeString(new File(scripts, "jcpre3/flow.c").toPath(), "void flow()\n{\n  ns_browser(\"Login\", \"url=/login\");\n}\n");
    Files.writeString(new File(scripts, "jcmain/flow.c").toPath(), "void flow()\n{\n}\n");
    // runlogic.c declares and calls flow(); the merge is expected to add the pre-script's flow
    // ahead of both lines.
    Files.writeString(new File(scripts, "jcmain/runlogic.c").toPath(), "extern FlowReturn flow();\n  flow();\n");
    // The merged script's name joins the main script, _Pre and the pre-script's name, and it is
    // made as a folder beside both.
    assertEquals("jcmain_Prejcpre3", new NTPreScriptHandler().handlePre("jcmain", 99104, "default", "default", "dorrerio"));
    File merged = new File(scripts, "jcmain_Prejcpre3");
    // The pre-script's flow is copied as preflow1.c with its page names prefixed pre1_, so Login
    // becomes pre1_Login.
    assertTrue(Files.readString(new File(merged, "preflow1.c").toPath()).contains("ns_browser(\"pre1_Login\", \"url=/login\");"));
    // An extern and a call for preflow1 are each placed before the main flow's, so the pre-script
    // runs first.
    assertEquals("extern FlowReturn preflow1();\nextern FlowReturn flow();\n  preflow1();\n  flow();\n", Files.readString(new File(merged, "runlogic.c").toPath()));
    get("deleteprescript", "name", "jcpre3");
    sql("delete from nttestcaserecord_1 where tcid = 99104");
  }
}
