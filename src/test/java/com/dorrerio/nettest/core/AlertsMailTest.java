/*
 * Checks two outputs of a run against a local GreenMail SMTP server. The first is the alert
 * history counts of a run fed from product-server alerts. The second is the mailed report
 * workbook. Before each test a free port is chosen for GreenMail, and Config's loaded settings are
 * patched in place so the mail port points at it. After each test the old port is restored. Both
 * phases clear the database row and log folder of run 96301 so the tests start and end clean.
 */
package com.dorrerio.nettest.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.dorrerio.nettest.RestTestBase;
import com.dorrerio.nettest.util.Config;
import com.dorrerio.nettest.util.DBConnectionManager;
import com.dorrerio.nettest.util.NTUtils;
import com.google.gson.JsonPrimitive;
import com.icegreen.greenmail.configuration.GreenMailConfiguration;
import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.ServerSetup;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.net.ServerSocket;
import java.util.Properties;

import javax.mail.BodyPart;
import javax.mail.Multipart;
import javax.mail.Session;
import javax.mail.internet.MimeMessage;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.io.FileUtils;
import org.apache.poi.ss.usermodel.DataFormatter;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.WorkbookFactory;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import productstub.ProductServer;

/** Alert counts of a run (NTAlertServiceData) and the mails (NTMailingService, NTMailUtils) to a mail server on 127.0.0.1. */
public class AlertsMailTest extends RestTestBase {
  /**
   * The test's SMTP server, started on a free local port with authentication off.
   */
  GreenMail mail;
  /**
   * The Properties held in Config's private static field, changed in place during the test.
   */
  Properties settings;
  /**
   * The mail port the settings held before the test, written back in stop.
   */
  String port;

  @Before
  public void mailServer() throws Exception {
    // A throwaway socket on port 0 finds a free port; it is closed when the block ends, before
    // GreenMail binds that port.
    try (ServerSocket s = new ServerSocket(0)) {
      mail = new GreenMail(new ServerSetup(s.getLocalPort(), "127.0.0.1", "smtp"));
    }
    Session.getDefaultInstance(System.getProperties()); // NTMailingService's session, before GreenMail makes one of its own
    mail.withConfiguration(GreenMailConfiguration.aConfig().withDisabledAuthentication()).start();
    // the settings (nt.execution.mail.*) point at it while the test runs
    Config.getValue("nt.execution.mail.port");
    // This reflection runs after the getValue call above. Writing into the same Properties object
    // lets code that reads Config see GreenMail's port, while the previous value is kept in port.
    Field f = Config.class.getDeclaredField("settings");
    f.setAccessible(true);
    settings = (Properties) f.get(null);
    port = settings.getProperty("nt.execution.mail.port");
    settings.setProperty("nt.execution.mail.port", String.valueOf(mail.getSmtp().getPort()));
    // Cleaning first removes leftovers of an earlier aborted run, which would otherwise add to the
    // alert counts.
    clean();
  }

  @After
  public void stop() throws Exception {
    // The port is restored before GreenMail stops, so later tests in the same JVM see the original
    // setting.
    settings.setProperty("nt.execution.mail.port", port);
    mail.stop();
    clean();
  }

  /**
   * Deletes the run's execution row and its log folder, the two things the alert test creates.
   */
  void clean() throws Exception {
    DBConnectionManager.updateQuery("delete from nttestplanexecution_1 where netstormtr = 96301");
    FileUtils.deleteDirectory(new File(Config.getWorkPath(), "logs/TR96301"));
  }

  @Test
  public void alertHistoryCountsTheAlertsOfTheRun() throws Exception {
    // A start time and a 60-second duration give the history endpoint a time window to report.
    DBConnectionManager.updateQuery("insert into nttestplanexecution_1 (netstormtr,starttime,duration) values (96301,1700000000,60)");
    new File(Config.getWorkPath(), "logs/TR96301").mkdirs();
    ProductServer product = ProductServer.start(0, null);
    String host = "http://127.0.0.1:" + product.port();
    try {
      // as a run raises them (NTTestPlanExecuter.generateAlert): one critical, two major
      for (int severity : new int[] {3, 2, 2})
        NTUtils.getHttpResponse("POST", host + "/DashboardServer/web/AlertDataService/genCustomAlert",
            "{\"trNum\":\"96301\",\"alertMessage\":\"worker down\",\"alertSeverity\":\"" + severity + "\",\"policyName\":\"\"}");
      // localAddress points the service at the product server, which holds the alerts posted
      // above.
      String answer = get("getalerthistorydata", "localAddress", host, "supertr", "96301", "productkey", "pk");
      // Severity 3 counts as critical (nCrc) and 2 as major (nMjc), giving 1, 2 and 0. The start
      // time must be formatted as two-digit date and time fields.
      assertTrue(answer, answer.matches("\\{\"nCrc\":1,\"nMjc\":2,\"nMic\":0,\"starttime\":\"\\d\\d/\\d\\d/\\d\\d \\d\\d:\\d\\d:\\d\\d\",\"endtime\":\".*:\\d\\d\"}"));
    } finally {
      product.stop();
    }
    // After the product server has stopped, an address on port 1 is unreachable and the endpoint
    // answers with an empty object.
    assertEquals("{}", get("getalerthistorydata", "localAddress", "http://127.0.0.1:1", "supertr", "96301", "productkey", "pk"));
  }

  /**
   * Part 0 is the mail body and part 1 the attached workbook.
   */
  static BodyPart attachment(MimeMessage m) throws Exception {
    return ((Multipart) m.getContent()).getBodyPart(1);
  }

  /**
   * POST /schedulerreport: the report workbook of the runs' results goes by mail to the given
   * address. Called as the service does, with the servlet response (not at hand in the test).
   */
  @Test
  public void reportMailArrivesWithTheReportWorkbook() throws Exception {
    String run = "{\"executionData\":[{\"scriptExecutionStatus\":\"Passed\",\"scriptName\":\"jfs1\",\"successMsgList\":[{\"timeStamp\":\"t1\",\"sessionDuration\":\"1\","
        + "\"formattedMessgeStr\":\"ok\"}]},{\"scriptExecutionStatus\":\"Failed\",\"scriptName\":\"jfs2\",\"errorMsgList\":[{\"errorType\":\"Assert\",\"timeStamp\":\"t2\","
        + "\"sessionDuration\":\"2\",\"errorMsg\":\"bad\"}]}],\"totalPassed\":1,\"totalFailed\":1,\"totalTestCases\":2,\"totalTestCasesExecuted\":2}";
    // Every method of this proxy returns null, which suits only calls that return void or an
    // object; the mail path under test does not rely on the response.
    HttpServletResponse response = (HttpServletResponse) Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[] {HttpServletResponse.class}, (p, m, a) -> null);
    // JsonPrimitive quotes and escapes the run JSON, so it travels as the string value of key "1".
    // The call must return true for the mail to have gone out.
    assertTrue(new NTExportXls(response).reportdownload("{\"1\":" + new JsonPrimitive(run) + "}", "jfqa@localhost", "Nightly", "b"));
    MimeMessage m = mail.getReceivedMessages()[0];
    BodyPart report = attachment(m);
    // The recipient, subject and report.xls_ file name prefix are joined into one string so a
    // single assertion shows all three.
    assertEquals("jfqa@localhost Nightly true", m.getAllRecipients()[0] + " " + m.getSubject() + " " + report.getFileName().startsWith("report.xls_"));
    StringBuilder cells = new StringBuilder();
    // DataFormatter renders each cell as shown text; cells are joined with '|' across all rows of
    // the first sheet.
    for (Row r : WorkbookFactory.create(report.getInputStream()).getSheetAt(0))
      r.forEach(c -> cells.append(new DataFormatter().formatCellValue(c)).append('|'));
    // The first check covers the summary cells (passed, failed, total), the second the failed
    // script's error row.
    assertTrue(cells.toString(), cells.toString().contains("Passed|1|Failed|1|Total|2|") && cells.toString().contains("jfs2|Assert|t2|2|bad|"));
  }
}
