/*
 * Checks the sign-in and scenario listing of getScenario, and startTest, which passes a run
 * request on to a service at a URL named in the request. Scenarios are the .conf files under
 * scenarios/<project>/<subproject>, and the test user is appended to the users file. For
 * startTest, a plan, test cases and a profile are inserted with fixed ids. A JDK HttpServer on a
 * free port plays the service and records what it is asked, and the forwarded body is then
 * checked. clean runs after each test and also at the start of the run test.
 */
package com.dorrerio.nettest.core;

import static com.dorrerio.nettest.core.SchedulerTest.one;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.dorrerio.nettest.RestTestBase;
import com.dorrerio.nettest.util.Config;
import com.dorrerio.nettest.util.DBConnectionManager;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.StandardOpenOption;

import org.junit.After;
import org.junit.Test;

/** The Jenkins plug-in's back end (JenkinsServiceUtilities): sign-in, scenario list, test start. */
public class JenkinsTest extends RestTestBase {

  @After
  public void clean() throws Exception {
    // Fixed ids and names of the run test; deleting missing rows is harmless, so this also serves
    // as setup.
    DBConnectionManager.updateQuery("delete from nttestplan_1 where id = 96201");
    DBConnectionManager.updateQuery("delete from nttestplanrecord_1 where testplanid = 96201");
    DBConnectionManager.updateQuery("delete from nttestcaserecord_1 where tcid in (96211,96212)");
    DBConnectionManager.updateQuery("delete from ntexecutionprofile_1 where name = 'jfprof'");
  }

  String scenarios(String user, String password) {
    // The project and subproject match the scenario folder the listing test creates.
    return post("getScenario", "{\"username\":\"" + user + "\",\"password\":\"" + password
        + "\",\"project\":\"jfproj\",\"subproject\":\"jfsub\",\"testmode\":\"N\",\"URLConnectionString\":\"http://127.0.0.1:1\"}");
  }

  /** The user check answers through ACLPrivileges: success, wrong password, unknown user (status code 113). */
  @Test
  public void scenariosAreListedForASignedInUserOnly() throws Exception {
    File users = new File(Config.getWorkPath(), "webapps/sys/nettest/users");
    // The user line is appended only when missing, so repeated runs do not stack duplicates;
    // CREATE makes the file if it is absent.
    if (!users.exists() || !Files.readString(users.toPath()).contains("jfjenkins jfpw\n"))
      Files.writeString(users.toPath(), "jfjenkins jfpw\n", StandardOpenOption.CREATE, StandardOpenOption.APPEND);
    new File(Config.getWorkPath(), "scenarios/jfproj/jfsub").mkdirs();
    // An empty jfscen.conf is enough; it is listed as "jfscen", without the extension.
    new File(Config.getWorkPath(), "scenarios/jfproj/jfsub/jfscen.conf").createNewFile();
    JsonObject ok = JsonParser.parseString(scenarios("jfjenkins", "jfpw")).getAsJsonObject();
    // Status and SCENARIOLIST are JSON elements, so their text is true and ["jfscen"].
    assertEquals("true [\"jfscen\"]", ok.get("Status") + " " + ok.get("SCENARIOLIST"));
    // A wrong password gives an empty errMsg and no list; an unknown user gets a message instead.
    assertEquals("false \"\" null", status(scenarios("jfjenkins", "bad")));
    assertEquals("false \"The user doesn't exist. \" null", status(scenarios("jfnobody", "x")));
  }

  /**
   * Joins Status, errMsg and SCENARIOLIST as JSON text; a member the answer lacks prints as null.
   */
  static String status(String answer) {
    JsonObject o = JsonParser.parseString(answer).getAsJsonObject();
    return o.get("Status") + " " + o.get("errMsg") + " " + o.get("SCENARIOLIST");
  }

  /** startTest asks the NetTest service at URLConnectionString for a run of the named plan with the named profile. */
  @Test
  public void startTestAsksForARunOfTheNamedPlanWithTheNamedProfile() throws Exception {
    // Clearing first lets the fixed-id inserts succeed even if a failed earlier run left rows
    // behind.
    clean();
    DBConnectionManager.updateQuery("insert into nttestplan_1 (id,name,project_name) values (96201,'jfjenkinsplan','default')");
    DBConnectionManager.updateQuery("insert into nttestcaserecord_1 (tcid,priority,scripturl) values (96211,1,'/default/default/jfs1'),(96212,2,'/default/default/jfs2')");
    DBConnectionManager.updateQuery("insert into nttestplanrecord_1 values (96201,96211),(96201,96212)");
    // "returning id" hands back the profile's generated id for the check below.
    String profile = one("insert into ntexecutionprofile_1 (name,parallelexecution,executionorder) values ('jfprof',1,1) returning id");
    StringBuilder asked = new StringBuilder();
    // Port 0 picks a free port. The handler records the query and body, separated by a space, and
    // answers with a fixed run result.
    HttpServer nettest = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
    nettest.createContext("/nettest/rest/webapi/createTestScenario", ex -> {
      asked.append(ex.getRequestURI().getQuery()).append(' ').append(new String(ex.getRequestBody().readAllBytes()));
      // A length of 0 sends the response chunked, so a body of any length may follow.
      ex.sendResponseHeaders(200, 0);
      ex.getResponseBody().write("{\"superTR\":96203,\"status\":\"success\"}".getBytes());
      ex.close();
    });
    nettest.start();
    String base = "http://127.0.0.1:" + nettest.getAddress().getPort();
    try {
      // startTest answers with the service's body unchanged.
      assertEquals("{\"superTR\":96203,\"status\":\"success\"}", post("startTest", "{\"scenario\":\"jfjenkinsplan\",\"name\":\"jfjenkins-run\",\"profile\":\"jfprof\","
          + "\"release\":\"R1\",\"build\":7,\"username\":\"jfjenkins\",\"project\":\"default\",\"subproject\":\"default\",\"URLConnectionString\":\"" + base + "\"}"));
    } finally {
      // The server is stopped in finally so a failed assertion does not leave the port open.
      nettest.stop(0);
    }
    // The forwarded query starts with localAddress set to the URL given in the request.
    assertTrue(asked.toString(), asked.toString().startsWith("localAddress=" + base + "&"));
    // The request body follows the first space in the recorded text.
    JsonObject run = JsonParser.parseString(asked.substring(asked.indexOf(" ") + 1)).getAsJsonObject();
    JsonObject plan = run.getAsJsonObject("testplandetails");
    // tpid is the plan found by name, and profileid the id of profile "jfprof"; the string members
    // print with their quotes.
    assertEquals("96201 " + profile + " \"jfjenkins-run\" \"R1\" 7", plan.get("tpid").getAsString() + " " + plan.get("profileid") + " " + plan.get("testrunname") + " " + plan.get("release") + " " + plan.get("build"));
    // numUser matches the plan's two test cases. The tcids are sorted so the order of
    // scriptTestDetails does not matter.
    assertEquals("2 [96211, 96212] RBU", run.get("numUser") + " " + run.get("scriptTestDetails").getAsJsonArray().asList().stream().map(t -> t.getAsJsonObject().get("tcid").getAsInt()).sorted().toList()
        + " " + run.get("scriptType").getAsString());
  }
}
