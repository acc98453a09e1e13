/*
 * Drives the repository, archive, tag and test-plan endpoints on rows inserted straight into the
 * tables. Before each test, clean removes every jbt- row. cycles then inserts two cycle records an
 * hour apart, test cases a, b and c, and a duplicate link from jbt-2 to a. clean runs again after
 * each test. sql, one, ids and enc are static and are also used by other test classes.
 */
package com.dorrerio.nettest.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import com.dorrerio.nettest.RestTestBase;
import com.dorrerio.nettest.util.DBConnectionManager;
import com.dorrerio.nettest.util.ExecutionDateTime;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.ws.rs.client.Entity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * The test-case repository, archive, tags and test plans (NTDataSource, NTArchiveTestCases,
 * NetTest.addTestPlan) on two identification cycles: jbt-1 holds a (Home>Cart, P1) and b
 * (Home>Login, P2), jbt-2 holds c (Home>Pay, P1) and finds a again (ntduplicatetestcase).
 */
public class RepositoryTest extends RestTestBase {
  /**
   * Start time of cycle jbt-1, also sent as the startTime search filter.
   */
  static final String T0 = "01/02/2021 03:04:05";
  /**
   * Generated tcids of the three test cases, set anew before each test.
   */
  int a, b, c;

  @After
  public void clean() throws Exception {
    // Plan records go first because they are found through their test cases' ticid, which is gone
    // once the test cases are deleted.
    sql("delete from nttestplanrecord_1 where tcid in (select tcid from nttestcaserecord_1 where ticid like 'jbt-%')");
    // Each entry ends in a column name, so appending " like 'jbt-%'" gives e.g. "delete from
    // nttestplan_1 where name like 'jbt-%'"; test cases come last.
    for (String t : new String[] {"nttestplan_1 where name", "nttagmetadata_1 where name", "nttestcaseexecutiontag_1 where tag",
        "nttestcasecomment_1 where comment", "ntticrecord_1 where ticid", "ntduplicatetestcase_1 where ticid", "nttestcaserecord_1 where ticid"})
      sql("delete from " + t + " like 'jbt-%'");
    // 98801 is the supertr of the execution-history rows the tag test inserts.
    sql("delete from nttestcaseexecutionhistory_1 where supertr = 98801");
  }

  @Before
  public void cycles() throws Exception {
    clean();
    // T0 is read in the system's time-zone offset and divided by 1000 to store seconds; jbt-2
    // starts 3600 s later.
    long t0 = ExecutionDateTime.convertFormattedDateToMilliscond(T0, "MM/dd/yyyy HH:mm:ss", ExecutionDateTime.getSystemTimeZoneGMTOffset()) / 1000;
    sql("insert into ntticrecord_1 (ticid, starttime) values ('jbt-1', " + t0 + "), ('jbt-2', " + (t0 + 3600) + ")");
    a = tc("jbt-1", "Cart", 1);
    b = tc("jbt-1", "Login", 2);
    c = tc("jbt-2", "Pay", 1);
    // Marks a as found again in jbt-2, first found in jbt-1.
    sql("insert into ntduplicatetestcase_1 values ('jbt-2', 'jbt-1', " + a + ")");
  }

  @Test
  public void addsToRepositoryComparesCyclesAndComments() throws Exception {
    for (int t : new int[] {a, b})
      assertEquals("true", get("addinrepo", "tcid", "" + t, "scriptURL", "prj/sub/s" + t));
    assertTrue(ids(get("gettcfromrepo")).containsAll(List.of(a, b)));
    // addinrepo sets addedtorepo to 1 and stores the script URL, leaving flag at 0.
    assertEquals("1 0 prj/sub/s" + a, one("select addedtorepo || ' ' || flag || ' ' || scripturl from nttestcaserecord_1 where tcid = " + a));
    // Project and subproject are the first two parts of the script URL prj/sub/s<tcid>.
    assertEquals("{\"project\":\"prj\",\"subproject\":\"sub\"}", get("getProjectAndSubProjectName", "tcid", "" + b));
    JsonObject cmp = JsonParser.parseString(get("comparator", "filterCriteria", enc("{\"main\":\"jbt-1\",\"compareTo\":[\"jbt-2\"]}"))).getAsJsonObject();
    // b is only in jbt-1, a is in both through the duplicate link, and c is only in jbt-2.
    assertEquals("[" + b + "] [" + a + "] [" + c + "]", ids(cmp.get("main")) + " " + ids(cmp.get("common")) + " " + ids(cmp.get("compareTo")));
    // With name "add" the comment is stored with supertr 7 as trnum; with name "get" the comments
    // are listed.
    assertEquals("true", get("getcomments", "tcid", "" + a, "name", "add", "value", "jbt-note", "supertr", "7"));
    assertEquals("7", one("select trnum from nttestcasecomment_1 where comment = 'jbt-note' and tcid = " + a));
    assertTrue(get("getcomments", "tcid", "" + a, "name", "get").contains("\"comment\":\"jbt-note\""));
  }

  @Test
  public void searchFiltersByTagPriorityTimeAndId() throws Exception {
    get("adduserdefinetag", "name", "jbt-checkout", "usergivenname", "C", "sequence", "[]", "followseq", "0", "description", "d", "flag", "0");
    String tag = one("select id from nttagmetadata_1 where name = 'jbt-checkout'");
    // Tags are an array literal, so a and c each get the one tag id.
    sql("update nttestcaserecord_1 set tags = '{" + tag + "}' where tcid in (" + a + "," + c + ")");
    // With the tag and T0, only a is found; c is tagged too but belongs to the cycle starting an
    // hour later.
    assertEquals(List.of(a), ids(get("searchtc", "tagName", tag, "startTime", enc(T0))));
    assertEquals(List.of(b), ids(get("searchtc", "priority", "2", "startTime", enc(T0))));
    assertEquals(List.of(c), ids(get("searchtc", "tagName", tag, "tcid", "" + c)));
    // Filters that match no single test case give an empty list.
    assertEquals("[]", get("searchtc", "tagName", tag, "priority", "2", "startTime", enc(T0)));
    assertEquals("[]", get("searchtc", "tagName", tag, "tcid", "" + b));
  }

  @Test
  public void archivesRestoresDeletesAndUndoes() throws Exception {
    // All three start in the repository, so states reads 1/0 for each before archiving.
    sql("update nttestcaserecord_1 set addedtorepo = 1 where ticid like 'jbt-%'");
    // Archiving sets flag 2 on a and b and leaves c as it was.
    assertEquals("true", get("archivetestcases", "testCaseId", a + "," + b));
    assertEquals("1/2 1/2 1/0", states());
    assertTrue(ids(get("getarchivedata")).containsAll(List.of(a, b)));
    get("unarchiveTestCases", "testCaseId", "" + a);
    get("undoarchivetestcase", "testCaseId", "" + b);
    assertEquals("1/0 1/0 1/0", states());
    // Deleting sets addedtorepo to 0 and flag to 1; undoing the delete restores 1/0.
    assertEquals("true", send("deletetestcases", "[\"" + a + "\",\"" + b + "\"]"));
    assertEquals("0/1 0/1 1/0", states());
    assertEquals("true", send("undodeleteTestCases", "[{\"tcid\":" + a + "},{\"tcid\":" + b + "}]"));
    assertEquals("1/0 1/0 1/0", states());
  }

  @Test
  public void flagRules() throws Exception {
    send("deletetestcases", "[\"" + a + "\"]");
    // unarchiving touches archived test cases only: a deleted one stays deleted
    get("unarchiveTestCases", "testCaseId", "" + a);
    // a was never added to the repository, so after the delete it reads 0/1, and b and c stay 0/0.
    assertEquals("0/1 0/0 0/0", states());
    // undoing the delete of a test case that is gone inserts it again from the request
    sql("delete from nttestcaserecord_1 where tcid = " + c);
    // The request carries every field the row needs, so it can be inserted again; priority "P3" is
    // stored as 3 and the sid list as an array.
    assertEquals("true", send("undodeleteTestCases", "[{\"tcid\":" + c + ",\"ticid\":\"jbt-2\",\"tags\":[],\"sequence\":[{\"type\":\"page\",\"name\":\"Pay\"}],"
        + "\"sequence_hash\":3,\"priority\":\"P3\",\"sid\":[\"s9\"],\"duplicate\":false,\"scripturl\":\"p/s/c\",\"mode\":\"functional\",\"completesequence\":[]}]"));
    assertEquals("3 {s9} p/s/c", one("select priority || ' ' || sidlist::text || ' ' || scripturl from nttestcaserecord_1 where tcid = " + c));
    assertEquals(List.of(c), ids(get("searchtc", "tcid", "" + c)));
  }

  @Test
  public void keepsUserTagsAndExecutionTags() throws Exception {
    for (String n : new String[] {"jbt-t1", "jbt-t2"})
      assertEquals("true", get("adduserdefinetag", "name", n, "usergivenname", n, "sequence", "[\"Home\"]", "followseq", "1", "description", "d", "flag", "0"));
    assertTrue(get("loadtagmetadata").contains("\"usergivenname\":\"jbt-t2\""));
    String t1 = one("select id from nttagmetadata_1 where name = 'jbt-t1'"), t2 = one("select id from nttagmetadata_1 where name = 'jbt-t2'");
    assertEquals("true", get("updateuserdefinetag", "id", t1, "usergivenname", "T1b", "sequence", "[]", "followseq", "0", "description", "d2", "flag", "1"));
    assertEquals("T1b [] 0 d2 1", one("select concat_ws(' ', usergivenname, sequence, followseq, description, flag) from nttagmetadata_1 where id = " + t1));
    get("deleteuserdefinetag", "id", t2);
    assertEquals("1", one("select count(*) from nttagmetadata_1 where name like 'jbt-t%'"));
    // The two new tags give an answer of two comma-separated parts.
    assertEquals(2, send("inserttags", "[\"jbt-smoke\",\"jbt-night\"]").split(",").length);
    assertTrue(get("gettags").contains("\"tag\":\"jbt-night\""));
    sql("insert into nttestcaseexecutionhistory_1 (tcid, supertr) values (" + a + ", 98801), (" + b + ", 98801)");
    // The body maps a tcid to its comma-separated tags; only a's history row gets them, and b's
    // stays null, shown as "-".
    assertEquals("true", send("inserttagsinhistory", "{\"" + a + "\":\"jbt-smoke,jbt-night\"}"));
    assertEquals("{jbt-smoke,jbt-night} -", one("select string_agg(coalesce(tag::text, '-'), ' ' order by tcid) from nttestcaseexecutionhistory_1 where supertr = 98801"));
  }

  @Test
  public void createsListsUpdatesAndRemovesPlans() throws Exception {
    // arr chains ticid:tcid pairs with colons. The rules JSON has escaped quotes because it
    // travels as a string inside the JSON body.
    String p = plan("jbt-plan", "jbt-1:" + a + ":jbt-1:" + b, "{\\\"priority\\\":\\\"P1\\\"}");
    // a name in use is not refused: a second plan of that name is made
    String p2 = plan("jbt-plan", "jbt-2:" + c, "");
    assertNotEquals(p, p2);
    assertEquals(List.of(a, b), ids(get("gettestplanfromname", "id", p)));
    String list = get("gettestplanlist");
    // The list wraps the rules in an array, counts 2 test cases and shows "-" as lastRun for a
    // plan never run.
    assertTrue(list, list.contains("\"count\":2,\"lastRun\":\"-\",\"id\":" + p + ",\"rules\":\"[{\\\"priority\\\":\\\"P1\\\"}]\",\"projectName\":\"P\""));
    // entries adds c and tcId removes b in one call; the new rules and project name replace the
    // old ones.
    assertEquals("true", send("updatetestplan", "{\"entries\":\"jbt-2:" + c + "\",\"tcId\":\"" + b + "\"}", "id", p, "rulesData", enc("{\"priority\":\"P2\"}"), "projectname", "Q"));
    assertEquals(List.of(a, c), ids(get("gettestplanfromname", "id", p)));
    assertEquals("[{\"priority\":\"P2\"}] Q", one("select rules || ' ' || project_name from nttestplan_1 where id = " + p));
    assertEquals("[{\"priority\":\"P2\"}]", get("ruledata", "id", p));
    // empty rules and project name leave them as they are; an empty removal list removes nothing
    send("updatetestplan", "{\"entries\":\"jbt-1:" + b + "\",\"tcId\":\"\"}", "id", p, "rulesData", "", "projectname", "");
    assertEquals(List.of(a, b, c), ids(get("gettestplanfromname", "id", p)));
    assertEquals("[{\"priority\":\"P2\"}] Q", one("select rules || ' ' || project_name from nttestplan_1 where id = " + p));
    // Removing by name removes both plans called jbt-plan, as the final count of 0 shows.
    assertEquals("true", get("removetestplan", "name", "jbt-plan"));
    plan("jbt-x", "", "");
    plan("jbt-y", "", "");
    // The names are joined with "','" so one call removes both plans.
    assertEquals("true", get("removeAlltestplan", "name", "jbt-x','jbt-y"));
    assertEquals("0", one("select count(*) from nttestplan_1 where name like 'jbt-%'"));
  }

  /**
   * Posts a plan; the answer is the new plan's id.
   */
  private String plan(String name, String arr, String rules) {
    return post("addtestplan", "{\"name\":\"" + name + "\",\"description\":\"d\",\"arr\":\"" + arr + "\",\"rulesData\":\"" + rules + "\",\"projname\":\"P\"}");
  }

  /** addedtorepo/flag of a, b and c. */
  private String states() throws Exception {
    // string_agg orders by tcid, which follows the insert order a, b, c.
    return one("select string_agg(addedtorepo || '/' || flag, ' ' order by tcid) from nttestcaserecord_1 where tcid in (" + a + "," + b + "," + c + ")");
  }

  /**
   * Inserts a Home > page test case that is not in the repository and not a duplicate, and returns
   * its generated tcid.
   */
  private static int tc(String ticid, String page, int priority) throws Exception {
    String seq = "[{\"type\":\"page\",\"name\":\"Home\"},{\"type\":\"page\",\"name\":\"" + page + "\"}]";
    // sequence_hash is the Java hashCode of the sequence text, so equal pages give equal hashes.
    return Integer.parseInt(one("insert into nttestcaserecord_1 (ticid, tags, sequence, sequence_hash, priority, sidlist, addedtorepo, duplicate, mode)"
        + " values ('" + ticid + "', '{}', '" + seq + "', " + seq.hashCode() + ", " + priority + ", '{s1}', 0, 0, 'functional') returning tcid"));
  }

  /** The sorted tcids of a JSON list of test cases. */
  static List<Integer> ids(Object json) {
    // Accepts JSON text or an already parsed element; sorting makes the result independent of the
    // answer's order.
    List<Integer> ids = new ArrayList<>();
    for (JsonElement e : (json instanceof JsonElement ? (JsonElement) json : JsonParser.parseString((String) json)).getAsJsonArray())
      ids.add(e.getAsJsonObject().get("tcid").getAsInt());
    Collections.sort(ids);
    return ids;
  }

  static String enc(String s) {
    // URLEncoder writes a space as "+", so it is replaced with "%20"; the space in T0 then reaches
    // the server as a space.
    return URLEncoder.encode(s, StandardCharsets.UTF_8).replace("+", "%20");
  }

  /** POST a JSON body, with query parameters given as name, value pairs. */
  String send(String path, String body, String... params) {
    return webapi(path, params).request().post(Entity.json(body), String.class);
  }

  static void sql(String sql) throws Exception {
    DBConnectionManager.updateQuery(sql);
  }

  /**
   * Returns the first column of the first row as text, which is null when the SQL value is null.
   */
  static String one(String sql) throws Exception {
    ResultSet rs = DBConnectionManager.executeQuery(sql);
    rs.next();
    return rs.getString(1);
  }
}
