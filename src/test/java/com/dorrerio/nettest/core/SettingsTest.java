/*
 * Tests the settings endpoints: data sources, worker nodes, execution profiles and page states.
 * Each test removes rows with a jbt- name prefix first, works through the REST helpers, then
 * checks the stored rows with SQL through RepositoryTest.sql and one. For data sources, an empty
 * clientId makes the service resolve the client id from the tomcatPort given.
 */
package com.dorrerio.nettest.core;

import static com.dorrerio.nettest.core.RepositoryTest.enc;
import static com.dorrerio.nettest.core.RepositoryTest.one;
import static com.dorrerio.nettest.core.RepositoryTest.sql;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.dorrerio.nettest.RestTestBase;

import javax.ws.rs.WebApplicationException;

import org.junit.Test;

/**
 * Data sources (NTDataSource; the client id is asked of the data-source machine through
 * nsu_server_admin, whose home folders are $NS_WDIR/home), worker nodes (NTClusterInfo),
 * execution profiles (NTProfileStat) and page states (NTPageState).
 */
public class SettingsTest extends RestTestBase {

  /**
   * op selects the endpoint (add or edit); user, password, type, ip and protocol are fixed so that
   * only name, client id and port vary.
   */
  private String ds(String name, String clientId, String port, String op) {
    return get(op, "name", name, "userName", "u", "password", "p", "type", "NV", "ip", "127.0.0.1", "clientId", clientId, "protocol", "http", "tomcatPort", port);
  }

  @Test
  public void addsDataSourcesWithTheClientIdOfTheControllerOwningTheTomcatPort() throws Exception {
    sql("delete from ntdatasourcelist_1 where name like 'jbt-%'");
    // With clientId empty, the service resolves it from port 8080; the check below shows client id
    // 1 for 8080 and 2 for 8090.
    assertEquals("true", ds("jbt-ds1", "", "8080", "adddatasource"));
    assertEquals("true", ds("jbt-ds2", "", "8090", "adddatasource"));
    // Rows are joined in name order, so jbt-ds1 comes first: "1 8080,2 8090".
    assertEquals("1 8080,2 8090", one("select string_agg(clientid || ' ' || tomcatport, ',' order by name) from ntdatasourcelist_1 where name like 'jbt-%'"));
    // The listing includes the stored user name and password, and the url as null.
    assertTrue(get("getdatasourcelist").contains("{\"name\":\"jbt-ds2\",\"type\":\"NV\",\"url\":null,\"userName\":\"u\",\"password\":\"p\",\"clientid\":\"2\""));
    // Editing with an empty client id resolves it again from the new port, so jbt-ds1 takes client
    // id 2 along with port 8090.
    assertEquals("true", ds("jbt-ds1", "", "8090", "editdatasource"));
    assertEquals("2 8090", one("select clientid || ' ' || tomcatport from ntdatasourcelist_1 where name = 'jbt-ds1'"));
    get("deletedatasource", "name", "jbt-ds1");
    get("deletedatasource", "name", "jbt-ds2");
    assertEquals("0", one("select count(*) from ntdatasourcelist_1 where name like 'jbt-%'"));
  }

  @Test
  public void dataSourceRules() throws Exception {
    sql("delete from ntdatasourcelist_1 where name like 'jbt-%'");
    // no client id given, or no controller owning the tomcat port: refused
    assertEquals("false", get("adddatasource", "name", "jbt-ds3", "ip", "127.0.0.1", "tomcatPort", "8080"));
    // Port 8077 belongs to no controller, so an empty client id cannot be resolved and the add
    // fails.
    assertEquals("false", ds("jbt-ds3", "", "8077", "adddatasource"));
    // Neither refusal stored a row.
    assertEquals("0", one("select count(*) from ntdatasourcelist_1 where name like 'jbt-%'"));
    // a given client id is kept as given, and the host is not asked
    assertEquals("true", ds("jbt-ds3", "5", "8077", "adddatasource"));
    assertEquals("5", one("select clientid from ntdatasourcelist_1 where name = 'jbt-ds3'"));
    get("deletedatasource", "name", "jbt-ds3");
  }

  @Test
  public void keepsWorkerNodes() throws Exception {
    sql("delete from ntworkernodeinfo_1 where controller_name like 'jbt-%'");
    assertEquals("true", get("addworkernodeinfo", "ip", "127.0.0.1", "port", "8092", "name", "jbt-w1", "protocol", "http", "cavmon_port", "7891", "active", "true", "weight", "1"));
    assertEquals("true", get("addworkernodeinfo", "ip", "127.0.0.2", "port", "8093", "name", "jbt-w2", "protocol", "http", "cavmon_port", "7892", "active", "false", "weight", "2"));
    // a node without a port is stored, but not listed
    assertEquals("true", get("addworkernodeinfo", "name", "jbt-w3", "protocol", "http"));
    String w2 = one("select id from ntworkernodeinfo_1 where controller_name = 'jbt-w2'");
    String list = get("getworkernodeinfo");
    assertTrue(list, list.contains("\"id\":" + w2 + ",\"tomcat_ip\":\"127.0.0.2\",\"tomcat_port\":8093,\"controller_name\":\"jbt-w2\",\"protocol\":\"http\",\"cavmon_port\":7892,\"active\":false,\"weight\":2,\"host\":\"http://127.0.0.2:8093\""));
    assertTrue(list.contains("jbt-w1") && !list.contains("jbt-w3"));
    assertEquals("true", get("updateworkernodeinfo", "id", w2, "ip", "127.0.0.3", "port", "8094", "name", "jbt-w2b", "protocol", "https", "cavmon_port", "7893", "active", "true", "weight", "5"));
    // PostgreSQL prints the boolean active as t in text, hence "t" between protocol values and
    // weight.
    assertEquals("127.0.0.3 8094 jbt-w2b https 7893 t 5", one("select concat_ws(' ', tomcat_ip, tomcat_port, controller_name, protocol, cavmon_port, active, weight) from ntworkernodeinfo_1 where id = " + w2));
    // jbt-w3 is not listed, so its id is read from the table to delete it.
    for (String w : new String[] {"jbt-w1", "jbt-w2b", "jbt-w3"})
      get("deleteworkernodeinfo", "id", one("select id from ntworkernodeinfo_1 where controller_name = '" + w + "'"));
    assertEquals("0", one("select count(*) from ntworkernodeinfo_1 where controller_name like 'jbt-%'"));
  }

  /**
   * id is spliced before name: empty for addprofile, "\"id\":N," for updateprofile. rest is
   * appended after the host mapping and can add keyword, Prescript and PostScript. The whole JSON
   * is encoded for filterCriteria.
   */
  private static String profile(String id, String name, String browsers, String rest) {
    return enc("{\"ntexecutionprofile\":[{" + id + "\"name\":\"" + name + "\",\"description\":\"d\",\"browserMode\":true,\"parallelExecution\":2,\"executionorder\":1}],"
        + "\"ntprofilebrowser\":[" + browsers + "],\"ntprofilehostmapping\":[{\"recordedHost\":\"shop\",\"actualhost\":\"127.0.0.1\"}]" + rest + "}");
  }

  @Test
  public void keepsProfilesAndTellsWhichARunUses() throws Exception {
    // Subquery of this test's profile ids, used to clear the child tables before the profile rows
    // they point to.
    String mine = "(select id from ntexecutionprofile_1 where name like 'jbt-%')";
    for (String t : new String[] {"ntprofilebrowser_1", "ntprofilehostmapping_1", "ntprofilekeywords_1"})
      sql("delete from " + t + " where profileid in " + mine);
    sql("delete from ntexecutionprofile_1 where name like 'jbt-%'");
    sql("delete from nttestplanexecution_1 where testrunname = 'jbt-run'");
    String chrome = "{\"browsername\":\"chrome\",\"browserid\":1,\"percentage\":100}";
    // keyword is a JSON string holding escaped JSON. Prescript and PostScript are capitalised on
    // input, but the listing returns prescript and postscript.
    assertEquals("true", get("addprofile", "filterCriteria", profile("", "jbt-p1", chrome, ",\"keyword\":\"{\\\"K\\\":\\\"1\\\"}\",\"Prescript\":\"pre\",\"PostScript\":\"post\"")));
    assertEquals("true", get("addprofile", "filterCriteria", profile("", "jbt-p2", chrome, "")));
    String p1 = one("select id from ntexecutionprofile_1 where name = 'jbt-p1'");
    String list = get("getprofile");
    // executionorder sent in lower case comes back as executionOrder. Browsers and hosts are
    // listed with the profile's id as profileid.
    assertTrue(list, list.contains("\"id\":" + p1 + ",\"name\":\"jbt-p1\",\"description\":\"d\",\"browserMode\":true,\"parallelExecution\":2,\"executionOrder\":1,\"browsers\":[{\"profileid\":" + p1
        + ",\"browsername\":\"chrome\",\"browserid\":1,\"percentage\":100}],\"hosts\":[{\"profileid\":" + p1 + ",\"recordedHost\":\"shop\",\"actualhost\":\"127.0.0.1\"}],\"keyword\":\"{\\\"K\\\":\\\"1\\\"}\",\"prescript\":\"pre\",\"postscript\":\"post\"}"));
    assertTrue(list.contains("\"name\":\"jbt-p2\""));
    String firefox = "{\"browsername\":\"firefox\",\"browserid\":2,\"percentage\":50},{\"browsername\":\"edge\",\"browserid\":3,\"percentage\":50}";
    // The update renames p1, replaces chrome by firefox and edge, sets keyword K to 2 and
    // Prescript to pre2, and sends no PostScript.
    assertEquals("true", get("updateprofile", "filterCriteria", profile("\"id\":" + p1 + ",", "jbt-p1b", firefox, ",\"keyword\":\"{\\\"K\\\":\\\"2\\\"}\",\"Prescript\":\"pre2\"")));
    // concat_ws skips NULLs but not empty strings, so the trailing space shows postscript is
    // stored empty after an update without PostScript. Browsers are fully replaced: chrome is
    // gone.
    assertEquals("jbt-p1b edge,firefox {\"K\":\"2\"} pre2 ", one("select concat_ws(' ', name, (select string_agg(browsername, ',' order by browsername) from ntprofilebrowser_1 where profileid = "
        + p1 + "), keyword, prescript, postscript) from ntexecutionprofile_1 e join ntprofilekeywords_1 k on k.profileid = e.id where e.id = " + p1));
    // checkprofileid is true only while a test plan execution row references the profile, as the
    // insert and the next check show.
    assertEquals("false", get("checkprofileid", "id", p1));
    sql("insert into nttestplanexecution_1 (netstormtr, profileid, testrunname) values (98802, " + p1 + ", 'jbt-run')");
    assertEquals("true", get("checkprofileid", "id", p1));
    sql("delete from nttestplanexecution_1 where testrunname = 'jbt-run'");
    get("deleteprofile", "id", p1);
    get("deleteprofile", "id", one("select id from ntexecutionprofile_1 where name = 'jbt-p2'"));
    // Yields "0 0": no jbt- profile rows and no browser rows left for p1.
    assertEquals("0 0", one("select count(*) || ' ' || (select count(*) from ntprofilebrowser_1 where profileid = " + p1 + ") from ntexecutionprofile_1 where name like 'jbt-%'"));
    sql("delete from ntprofilekeywords_1 where profileid = " + p1);
  }

  @Test
  public void profileRules() throws Exception {
    // the list holds exactly one _DefaultProfile, made when it is missing
    get("getprofile");
    assertTrue(get("getprofile").contains("\"name\":\"_DefaultProfile\""));
    assertEquals("1", one("select count(*) from ntexecutionprofile_1 where name = '_DefaultProfile'"));
    // a profile without its ntexecutionprofile part, or without a name, is refused
    for (String f : new String[] {"{\"ntprofilebrowser\":[]}", "{\"ntexecutionprofile\":[{\"description\":\"x\"}],\"ntprofilebrowser\":[],\"ntprofilehostmapping\":[]}"}) {
      // Both bodies must fail. If addprofile returns normally, fail ends the test; a service error
      // reaches the client as WebApplicationException with status 500.
      try {
        get("addprofile", "filterCriteria", enc(f));
        fail(f);
      } catch (WebApplicationException e) {
        assertEquals(500, e.getResponse().getStatus());
      }
    }
    // The nameless profile was not partly stored.
    assertEquals("0", one("select count(*) from ntexecutionprofile_1 where description = 'x'"));
  }

  @Test
  public void keepsPageStatesAndTheirRules() throws Exception {
    // Rules go first, because they are selected through their page state's id.
    sql("delete from ntpagestaterulemetadata_1 where page_state_id in (select id from ntpagestatemetadata_1 where name like 'jbt-%')");
    sql("delete from ntpagestatemetadata_1 where name like 'jbt-%'");
    get("addpagestate", "name", "jbt-ps1", "pagename", "Cart", "description", "empty");
    get("addpagestate", "name", "jbt-ps2", "pagename", "Home", "description", "in");
    String s1 = one("select id from ntpagestatemetadata_1 where name = 'jbt-ps1'"), s2 = one("select id from ntpagestatemetadata_1 where name = 'jbt-ps2'");
    // Each pair is a state id and a %23-encoded selector. The selectors are stored decoded, so the
    // rule below is found as '#cart'.
    for (String[] r : new String[][] {{s1, "%23cart"}, {s1, "%23total"}, {s2, "%23user"}, {s2, "%23logout"}})
      assertEquals("true", get("addpagestaterule", "id", r[0], "pstype", "1", "selector", r[1], "valuetype", "1", "value", "v", "mode", "0"));
    String list = get("getpagestate");
    // Each state is listed with its rules nested under rule.
    assertTrue(list, list.contains("{\"pagestate_id\":" + s2 + ",\"name\":\"jbt-ps2\",\"description\":\"in\",\"rule\":[{\"id\":"));
    String r1 = one("select id from ntpagestaterulemetadata_1 where selector = '#cart' and page_state_id = " + s1);
    assertEquals("true", get("updatepagestate", "id", s1, "name", "jbt-ps1b", "pagename", "Cart2", "description", "e2"));
    assertEquals("true", get("updatepagestaterule", "id", r1, "pstype", "2", "selector", "%23basket", "valuetype", "0", "value", "none", "mode", "1"));
    // Expected order: state name, page name, description, then the rule's type, selector,
    // valuetype, value and mode.
    assertEquals("jbt-ps1b Cart2 e2 2 #basket 0 none 1", one("select concat_ws(' ', name, pagename, description, type, selector, valuetype, value, mode) from ntpagestatemetadata_1 s"
        + " join ntpagestaterulemetadata_1 r on r.page_state_id = s.id where r.id = " + r1));
    get("deletepagestaterule", "id", r1);
    // deleting a page state takes its own rules, and only those
    get("deletepagestate", "id", s2);
    // By now #cart is deleted, and deleting s2 removed #user and #logout, so only s1's #total
    // remains.
    assertEquals("#total", one("select string_agg(selector, ',') from ntpagestaterulemetadata_1 where page_state_id in (" + s1 + "," + s2 + ")"));
    get("deletepagestate", "id", s1);
    assertEquals("0", one("select count(*) from ntpagestatemetadata_1 where name like 'jbt-%'"));
    assertFalse(get("getpagestate").contains("jbt-ps"));
  }
}
