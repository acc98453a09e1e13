package com.dorrerio.nettest.core;

import static com.dorrerio.nettest.core.RepositoryTest.one;
import static com.dorrerio.nettest.core.RepositoryTest.sql;
import static org.junit.Assert.assertEquals;

import com.dorrerio.nettest.RestTestBase;
import com.dorrerio.nettest.util.Config;
import com.dorrerio.standin.RecordingHost;

import java.io.File;
import java.nio.file.Files;

import javax.ws.rs.client.Entity;
import javax.ws.rs.core.Response;

import org.junit.Test;

import productstub.ProductServer;

/** J31: calls passed on to the recording server and the product's UI server; /getids, /ndplugin. */
public class PassThroughTest extends RestTestBase {

  /**
   * Asks the recording host for pages 2 through 5 of session sid; the answer is the status code, a
   * space and the body.
   */
  String script(String sid, String nvhost) {
    Response r = target("webapi/ntscriptmanager").queryParam("scriptname", "jhs").queryParam("scripttype", "c").queryParam("sid", sid)
        .queryParam("ticid", "t").queryParam("tid", "4").queryParam("clientId", "1").queryParam("localAddress", "x")
        .queryParam("startpageinstance", "2").queryParam("endpageinstance", "5").queryParam("productkey", "pk").queryParam("nvhost", nvhost).request().get();
    return r.getStatus() + " " + r.readEntity(String.class);
  }

  /**
   * Posts an empty JSON object as text, with localAddress naming the UI server; the answer is
   * status code and body.
   */
  String create(String script, String host) {
    Response r = target("webapi/ntcreatescript").queryParam("scriptname", script).queryParam("localAddress", host).request().post(Entity.text("{}"));
    return r.getStatus() + " " + r.readEntity(String.class);
  }

  @Test
  public void passesCallsOnToTheOtherServers() throws Exception {
    RecordingHost nv = new RecordingHost(new File("stubs/pagedumps"), 0, 0);
    ProductServer ui = ProductServer.start(0, null);
    String nvhost = "http://127.0.0.1:" + nv.httpPort(), uihost = "http://127.0.0.1:" + ui.port();
    try {
      // the recording server scripts the session's pages 2..5 that it has dumps of
      assertEquals("200 {\"scriptname\":\"jhs\",\"scripttype\":\"c\",\"sid\":\"906000001\",\"ticid\":\"t\",\"tid\":\"4\",\"pages\":[2,3],\"status\":\"success\"}",
          script("906000001", nvhost));
      // A session with no dumps still answers 200, but with no pages and status "fail".
      assertEquals("200 {\"scriptname\":\"jhs\",\"scripttype\":\"c\",\"sid\":\"906000077\",\"ticid\":\"t\",\"tid\":\"4\",\"pages\":[],\"status\":\"fail\"}",
          script("906000077", nvhost));
      // With this folder in place the UI server reports jhscript under project jhproj, subproject
      // jhsub; jhnone has no folder and gives [].
      new File(Config.getWorkPath(), "workspace/jh/default/dorrerio/jhproj/jhsub/scripts/jhscript").mkdirs();
      assertEquals("200 [{\"project\":\"jhproj\",\"subProject\":\"jhsub\"}]", create("jhscript", uihost));
      assertEquals("200 []", create("jhnone", uihost));
    } finally {
      // Both servers stop in finally, so the checks below always see closed ports.
      nv.stop();
      ui.stop();
    }
    // a server that does not answer: no content
    assertEquals("204 ", script("906000001", nvhost));
    assertEquals("204 ", create("jhscript", uihost));

    // Both statements go in one call, separated by ";".
    sql("delete from nttestplan_1 where name = 'jh_plan'; delete from ntexecutionprofile_1 where name = 'jh_prof'");
    sql("insert into nttestplan_1 (name, project_name) values ('jh_plan', 'jhproj'); insert into ntexecutionprofile_1 (name) values ('jh_prof')");
    String plan = one("select id from nttestplan_1 where name = 'jh_plan'"), prof = one("select id from ntexecutionprofile_1 where name = 'jh_prof'");
    assertEquals("{\"testplanid\":" + plan + ",\"profileid\":" + prof + "}", get("getids", "name", "jh_plan", "profilename", "jh_prof", "projectname", "jhproj"));
    // An unknown profile gives -1, while the plan is still found when no projectname is passed.
    assertEquals("{\"testplanid\":" + plan + ",\"profileid\":-1}", get("getids", "name", "jh_plan", "profilename", "jh_none"));
    // A project that does not match gives -1 for the plan, while the profile is found regardless.
    assertEquals("{\"testplanid\":-1,\"profileid\":" + prof + "}", get("getids", "name", "jh_plan", "profilename", "jh_prof", "projectname", "other"));
    sql("delete from nttestplan_1 where name = 'jh_plan'; delete from ntexecutionprofile_1 where name = 'jh_prof'");

    // NetDiagnosticsUrl: blank as shipped, else its protocol://host:port
    assertEquals("", get("ndplugin", "productkey", "pk"));
    // A temp working directory with its own properties file, so the shipped file is not touched.
    File w = Files.createTempDirectory("jhnd").toFile(), props = new File(w, "webapps/sys/nettest/nettest.properties");
    props.getParentFile().mkdirs();
    Files.writeString(props.toPath(), "NetDiagnosticsUrl=https://127.0.0.1:7443/netdiagnostics/plugin\n");
    String old = System.setProperty("NS_WDIR", w.getPath());
    try {
      // The URL's path is dropped; only protocol, host and port are kept.
      assertEquals("{\"url\":\"https://127.0.0.1:7443\"}", get("ndplugin", "productkey", "pk"));
    } finally {
      System.setProperty("NS_WDIR", old);
    }
  }
}
