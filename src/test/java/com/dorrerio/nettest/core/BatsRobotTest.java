/*
 * Runs BATS and Robot test plans end to end over the live HTTP service. It also checks the
 * installation and listing endpoints and the parsing of single result lines. Setup deletes every
 * jet-prefixed test case, plan and execution row and rewrites two script files. Test cases are
 * then inserted directly, and run creates a plan, starts it, and polls the history table until
 * every test case has a final status.
 */
package com.dorrerio.nettest.core;

import static com.dorrerio.nettest.core.RepositoryTest.one;
import static com.dorrerio.nettest.core.RepositoryTest.sql;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.dorrerio.nettest.LiveRestTestBase;
import com.dorrerio.nettest.util.Config;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.StandardOpenOption;

import javax.ws.rs.client.Entity;

import org.junit.Before;
import org.junit.Test;

/**
 * BATS and Robot runs (NTBatsExecutor): plans of .bats / .robot test cases (stored as the script
 * import stores them, one row per test) run through /executeBatsFile on this service, which posts
 * each result back through /getChildTR and /slavetomaster. robot is the stand-in in stubs/bin.
 */
public class BatsRobotTest extends LiveRestTestBase {

  /**
   * The scripts folder that the /default/default/ script urls resolve to.
   */
  static final String SCRIPTS = Config.getWorkPath() + "/workspace/admin/system/dorrerio/default/default/scripts/";

  @Before
  public void scripts() throws Exception {
    // Deletion goes from dependent rows to their parents: history, then test cases, then
    // executions, plan records and plans.
    sql("delete from nttestcaseexecutionhistory_1 where tcid in (select tcid from nttestcaserecord_1 where scripturl like '/default/default/jet%')");
    sql("delete from nttestcaserecord_1 where scripturl like '/default/default/jet%'");
    String plans = "(select id from nttestplan_1 where name like 'jet-%')";
    // && is PostgreSQL's array-overlap operator; an execution whose testplanid array holds any
    // jet- plan is removed.
    sql("delete from nttestplanexecution_1 where testplanid && array" + plans);
    sql("delete from nttestplanrecord_1 where testplanid in " + plans);
    sql("delete from nttestplan_1 where name like 'jet-%'");
    new File(SCRIPTS).mkdirs();
    Files.writeString(Paths.get(SCRIPTS, "jetcalc.bats"), "@test \"adds\" {\n  [ \"$((2 + 2))\" -eq 4 ]\n}\n"
        + "@test \"fails on purpose\" {\n  result=hello\n  [ \"$result\" = \"bye\" ]\n}\n");
    // ${WORD} is Hello, so Greets passes and Fails On Purpose fails with "Hello != Bye".
    Files.writeString(Paths.get(SCRIPTS, "jetdemo.robot"), "*** Variables ***\n${WORD}    Hello\n\n*** Test Cases ***\n"
        + "Greets\n    Log    hi\n    Should Be Equal    ${WORD}    Hello\n\nFails On Purpose\n    Should Be Equal    ${WORD}    Bye\n");
  }

  /** a test case row as the script import writes it; its tcid */
  static String testCase(String file, String name, String mode) throws Exception {
    // scripturl is relative to /default/default/, and sequence names the single test and its type.
    // The generated tcid is returned as a string.
    return one("insert into nttestcaserecord_1 (ticid,tags,priority,addedtorepo,duplicate,scripturl,sequence,sequence_hash,mode,estimatedtime,sidlist)"
        + " values (-1,'{-1}',1,1,0,'/default/default/" + file + "','[{\"name\":\"" + name + "\",\"type\":\"" + mode + "\"}]',0,'" + mode + "',0,'{0}') returning tcid");
  }

  /** runs a plan of the test cases as /executenttestplan does; "tcid status|errormessage" per test once all are done */
  String run(String type, String... tcids) throws Exception {
    // arr interleaves -1 with each tcid; for example tcids 5 and 6 give "-1:5:-1:6". addtestplan
    // answers with the new plan's id.
    String plan = target("webapi/addtestplan").request().post(Entity.text("{\"name\":\"jet-" + type + "\",\"arr\":\"-1:" + String.join(":-1:", tcids) + "\",\"projname\":\"default\"}"), String.class);
    get("executenttestplan", "localAddress", HOST, "testplanid", plan, "profileid", "0", "build", "1", "release", "R1", "cluster", "false", "repoId", "-1", "selector", "", "type", type);
    // q restricts every query to the plan's own test cases.
    String in = String.join(",", tcids), q = " from nttestcaseexecutionhistory_1 where tcid in (" + in + ")";
    // Polls at most 120 times with 500 ms between, about 60 s, until the number of Passed or
    // Failed rows equals the number of tcids. The counts are compared as strings, and on timeout
    // the result is read anyway.
    for (int i = 0; i < 120 && !one("select count(*)" + q + " and status in ('Passed','Failed')").equals("" + tcids.length); i++)
      Thread.sleep(500);
    // Rows come ordered by tcid, and trailing newlines are stripped from each error message before
    // joining.
    return one("select string_agg(tcid || ' ' || status || '|' || trim(errormessage, E'\\n'), ',' order by tcid)" + q);
  }

  @Test
  public void runsBatsAndRobotPlansAndRecordsEachResult() throws Exception {
    // missing points at a .bats file never written, so its run must fail.
    String adds = testCase("jetcalc.bats", "adds", "shell"), fails = testCase("jetcalc.bats", "fails on purpose", "shell");
    String missing = testCase("jetmissing.bats", "adds", "shell");
    assertEquals(adds + " Passed|This TestCase executed successfully," + fails + " Failed|# (in test file jetcalc.bats, line 6)#   `[ \"$result\" = \"bye\" ]' failed,"
        + missing + " Failed|", run("Shell", adds, fails, missing));
    // a bats file that doesn't exist: failed with no message, bats's complaint in the child run's output
    File out = new File(Config.getWorkPath() + "/logs/TR" + one("select testrun from nttestcaseexecutionhistory_1 where tcid = " + missing) + "/output.txt");
    // Polls up to 20 times at 250 ms, because the child run's output file can still be filling
    // after the status is recorded.
    for (int i = 0; i < 20 && !Files.readString(out.toPath()).contains("jetmissing.bats\" does not exist"); i++)
      Thread.sleep(250);
    assertTrue(Files.readString(out.toPath()).contains("ERROR: Error: Test file \"" + SCRIPTS + "jetmissing.bats\" does not exist"));

    // Robot test cases use mode robot and run under plan type Robot.
    String greets = testCase("jetdemo.robot", "Greets", "robot"), robotFails = testCase("jetdemo.robot", "Fails On Purpose", "robot");
    assertEquals(greets + " Passed|This TestCase executed successfully," + robotFails + " Failed|Hello != Bye", run("Robot", greets, robotFails));
  }

  @Test
  public void checksInstallsAndListsBats() throws Exception {
    assertEquals("true", get("CheckBatsInstallation"));
    assertEquals("true", get("CheckRobotInstallation"));
    // The filter matches only jetcalc.bats among the scripts; flag is reported as 0.
    assertEquals("[{\"scriptName\":\"jetcalc.bats\",\"flag\":0}]", get("getBatsList", "scriptFilter", "calc.bats"));
    // installBatsLocally clones the repository that nt.bats.repo.url names and runs its install.sh
    String w = Config.getWorkPath(), repo = w + "/jet-bats.git", src = w + "/jet-bats-src";
    new File(src).mkdirs();
    // install.sh gets the target folder as $1 and writes an executable bin/bats wrapper there.
    Files.writeString(Paths.get(src, "install.sh"), "mkdir -p \"$1/bin\"\nprintf '#!/bin/sh\\nexec /usr/bin/bats \"$@\"\\n' > \"$1/bin/bats\"\nchmod +x \"$1/bin/bats\"\n");
    // Deletes any earlier bare repo and .local folder, then commits install.sh and pushes it to a
    // fresh bare repository. That way each run installs from scratch.
    Process p = new ProcessBuilder("bash", "-c", "set -e; rm -rf " + repo + " " + w + "/.local; git init -q -b master --bare " + repo + "; cd " + src
        + "; rm -rf .git; git init -q -b master; git add .; git -c user.name=t -c user.email=t@t commit -qm i; git push -q " + repo + " master").inheritIO().start();
    // A non-zero exit means the git setup failed, and the install check below would be
    // meaningless.
    assertEquals(0, p.waitFor());
    // Appends the repository url to the service's properties file.
    Files.writeString(Paths.get(Config.getWorkPath(), "webapps/sys/nettest/nettest.properties"), "\nnt.bats.repo.url=" + repo + "\n", StandardOpenOption.APPEND);
    Field settings = Config.class.getDeclaredField("settings");
    settings.setAccessible(true);
    // Setting Config's settings field to null discards the Properties loaded earlier; the appended
    // url is expected to take effect after this.
    settings.set(null, null);
    assertEquals("true", get("installBatsLocally"));
    // Success means the wrapper from install.sh landed under the work folder's .local/bats/bin and
    // is executable.
    assertTrue(new File(Config.getWorkPath() + "/.local/bats/bin/bats").canExecute());
  }

  @Test
  public void readsResultLines() throws Exception {
    // bats --timing lines (ok / not ok, milliseconds, the failure's detail after '#'), the robot listener's (PASS / FAIL - type: message)
    sql("delete from nttestcaseexecutionhistory_1 where supertr = 990731");
    // Four formats are covered: a bats pass with timing, a bats failure with its detail after '#',
    // a robot failure with a type, and a plain robot pass.
    String[] lines = {"ok 1 adds in 12ms", "not ok 1 fails in 7ms# (in test file x.bats, line 3)", "FAIL - AssertionError: boom", "PASS"};
    for (int i = 0; i < lines.length; i++) {
      // Each line gets its own Pending row, with tcids 990701 to 990704 under super run 990731.
      sql("insert into nttestcaseexecutionhistory_1 (tcid, supertr, status) values (" + (990701 + i) + ", 990731, 'Pending')");
      // Each update is expected to write the row's status, error type, duration and message and to
      // set testrun to 990732.
      new NTBatsExecutor().updateBatsExecutionHistory(990701 + i, 990731, lines[i], 990732, HOST, "", new File("none"), false);
    }
    // "ok" gives Passed with type NA and the 12 ms timing. "not ok" gives Failed with an empty
    // type and the '#' detail. "FAIL - Type: message" splits into type and message with duration
    // 0. "PASS" gives Passed with duration 0.
    assertEquals("Passed|NA|12|This TestCase executed successfully,Failed||7|# (in test file x.bats, line 3),Failed|AssertionError|0|AssertionError: boom,"
        + "Passed|NA|0|This TestCase executed successfully", one("select string_agg(status || '|' || errortype || '|' || duration || '|' || trim(errormessage, E'\\n'), ','"
        + " order by tcid) from nttestcaseexecutionhistory_1 where supertr = 990731 and testrun = 990732"));
    // The rows are removed afterwards because setup does not clear this super run.
    sql("delete from nttestcaseexecutionhistory_1 where supertr = 990731");
  }
}
