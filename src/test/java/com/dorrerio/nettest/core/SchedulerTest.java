/*
 * Tests the schedule endpoints on two test plans inserted directly into the database. Each step is
 * checked both in the JSON from schedulerdata and in the rows of nttestscheduleexecution_1 and
 * schedulertask_1, which are joined by taskid and by ff1 holding that id as text. one() and enc()
 * are static so that other test classes can import them. clean() runs after each test and also at
 * the start of the first one, deleting by the jfsched name prefix and by the fixed ids.
 */
package com.dorrerio.nettest.core;

import static org.junit.Assert.assertEquals;

import com.dorrerio.nettest.RestTestBase;
import com.dorrerio.nettest.util.DBConnectionManager;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.sql.ResultSet;

import javax.ws.rs.client.Entity;

import org.junit.After;
import org.junit.Test;

/** Schedules of test plans (NTScheduler) and their tasks in the scheduler's table (DBSchedulerStat). */
public class SchedulerTest extends RestTestBase {

  @After
  public void clean() throws Exception {
    // Tasks are deleted first, because the subquery finds them through the schedules that the next
    // line deletes.
    DBConnectionManager.updateQuery("delete from schedulertask_1 where ff1 in (select taskid::text from nttestscheduleexecution_1 where name like 'jfsched%')");
    DBConnectionManager.updateQuery("delete from nttestscheduleexecution_1 where name like 'jfsched%'");
    DBConnectionManager.updateQuery("delete from nttestplan_1 where id in (96101,96102)");
    // testplanid is an array column, so the overlap operator && matches runs holding either plan.
    DBConnectionManager.updateQuery("delete from nttestplanexecution_1 where testplanid && '{96101,96102}'");
    DBConnectionManager.updateQuery("delete from nttestplanrecord_1 where testplanid in (96101,96102)");
    DBConnectionManager.updateQuery("delete from nttestcaserecord_1 where tcid in (96111,96112)");
  }

  /**
   * First column of the first row as text, or null when the query returns no row.
   */
  static String one(String sql) throws Exception {
    ResultSet rs = DBConnectionManager.executeQuery(sql);
    return rs.next() ? rs.getString(1) : null;
  }

  /** A query value as sent: JSON braces would read as a template. */
  static String enc(String s) {
    // URLEncoder writes spaces, such as those in a cron string, as +, which is read as a space
    // only under form encoding, so they are sent as %20 instead.
    return URLEncoder.encode(s, StandardCharsets.UTF_8).replace("+", "%20");
  }

  /**
   * The schedule with the given name from schedulerdata, or null when there is none; deletion is
   * checked through this null.
   */
  JsonObject listed(String name) {
    for (JsonElement e : JsonParser.parseString(get("schedulerdata")).getAsJsonArray())
      if (e.getAsJsonObject().get("name").getAsString().equals(name))
        return e.getAsJsonObject();
    return null;
  }

  /**
   * Schedules plans 96101 and 96102 daily with the given cron; the endpoint answers true on
   * success.
   */
  String schedule(String name, String cron) {
    return get("scheduletestinfo", "filterCriteria", enc("{\"name\":\"" + name + "\",\"build\":\"4\",\"release\":\"R4\",\"profile\":\"1\",\"description\":\"two plans\",\"cronString\":\""
        + cron + "\",\"scheduleExpiry\":\"\",\"testPlanId\":\"96101,96102\",\"testPlanName\":\"jfA,jfB\",\"schedule\":\"daily\",\"priority\":\"all\","
        + "\"host\":\"http://127.0.0.1:8080\",\"cluster\":false,\"mailTo\":\"qa@localhost\",\"mailBody\":\"b\",\"mailSubject\":\"s\"}"));
  }

  @Test
  public void scheduleOfTwoPlansIsStoredListedUpdatedFiredAndDeleted() throws Exception {
    // Clears leftovers of an earlier run, because @After runs only once a test has finished.
    clean();
    DBConnectionManager.updateQuery("insert into nttestplan_1 (id,name,project_name) values (96101,'jfA','default'),(96102,'jfB','default')");
    DBConnectionManager.updateQuery("insert into nttestcaserecord_1 (tcid,sequence,priority,scripturl) values (96111,'[{\"name\":\"Home\",\"type\":\"page\"}]',1,'/default/default/jfs1'),"
        + "(96112,'[{\"name\":\"Cart\",\"type\":\"page\"}]',2,'/default/default/jfs2')");
    // Each plan holds one test case, so the fired run below counts 2.
    DBConnectionManager.updateQuery("insert into nttestplanrecord_1 values (96101,96111),(96102,96112)");
    assertEquals("true", schedule("jfsched", "0 2 * * *"));
    JsonObject s = listed("jfsched");
    String id = s.get("id").getAsString();
    // build is appended as raw JSON text, so the expected unquoted 4 means it is listed as a
    // number even though it was sent as a string.
    assertEquals("daily 4 R4 qa@localhost", s.get("schedule").getAsString() + " " + s.get("build") + " " + s.get("release").getAsString() + " " + s.get("mailTo").getAsString());
    assertEquals("96101,96102 0 2 * * *", one("select testplanid || ' ' || cronstring from nttestscheduleexecution_1 where taskid = " + id));
    // The task row carries the cron, the task name executeTest and the status enabled.
    assertEquals("0 2 * * *|executeTest|enabled", one("select concat_ws('|', cronstring, taskname, status) from schedulertask_1 where ff1 = '" + id + "'"));

    assertEquals("true", get("updatescheduledtask", "filterCriteria", enc("{\"id\":" + id + ",\"name\":\"jfsched2\",\"build\":5,\"release\":\"R5\",\"profile\":1,"
        + "\"description\":\"d\",\"cronString\":\"30 3 * * 1\",\"schedule\":\"weekly\",\"scheduleExpiry\":\"\",\"host\":\"h\",\"taskdescription\":\"t\","
        + "\"priority\":\"P1\",\"clusterMode\":false,\"mailTo\":\"qa2@localhost\",\"mailBody\":\"b\",\"mailSubject\":\"s\"}")));
    s = listed("jfsched2");
    // The id is unchanged, so the update edits the schedule in place rather than adding a new one.
    assertEquals(id + " weekly 5 P1", s.get("id") + " " + s.get("schedule").getAsString() + " " + s.get("build") + " " + s.get("priority").getAsString());
    // The new cron and the weekly schedule also reach the scheduler's task row.
    assertEquals("30 3 * * 1|weekly", one("select cronstring || '|' || schedule from schedulertask_1 where ff1 = '" + id + "'"));

    // the scheduler's call when the task fires: the run request is built from the plans and the
    // profile and the plans' run is started (a super run of their two test cases)
    assertEquals("false", target("webapi/executeandscheduletest").request().post(Entity.json("{\"testPlanId\":\"96101,96102\",\"profile\":1,\"build\":5,"
        + "\"release\":\"R5\",\"priority\":\"all\",\"host\":\"http://127.0.0.1:8080\",\"clusterMode\":false,\"mailInfo\":{\"mailTo\":\"qa@localhost\"}}"), String.class));
    // totaltestcase 2 is one test case from each of the two plans.
    assertEquals("R5 5 2", one("select release || ' ' || build || ' ' || totaltestcase from nttestplanexecution_1 where testplanid && '{96101,96102}'"));

    assertEquals("true", get("deleteschedulerdata", "id", id));
    assertEquals(null, listed("jfsched2"));
    // The task row is gone together with the schedule.
    assertEquals("0", one("select count(*) from schedulertask_1 where ff1 = '" + id + "'"));
  }

  /** No rule of the code looks at the cron string: an empty one is stored and handed to the scheduler as it is. */
  @Test
  public void emptyCronStringIsPassedOnAsGiven() throws Exception {
    assertEquals("true", schedule("jfsched-nocron", ""));
    String id = listed("jfsched-nocron").get("id").getAsString();
    assertEquals("|", one("select s.cronstring || '|' || t.cronstring from nttestscheduleexecution_1 s, schedulertask_1 t where t.ff1 = s.taskid::text and s.taskid = " + id));
  }
}
