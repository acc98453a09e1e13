/*
 * Drives a TestNG project through upload, identification, import and a plan run, using the
 * service's own servlet and REST endpoints, and checks each step against the database rows and
 * files it leaves. zip builds the archive and upload hands it to NTFileUpload through proxy
 * request and response objects. The main test depends on its order: upload first, then identify by
 * the uploaded name, then post the identified JSON back to import it, then run the imported cases
 * from a plan. Two smaller tests check that an archive without a pom is refused and that the
 * parser lists only annotated methods outside target.
 */
package com.dorrerio.nettest.core;

import static com.dorrerio.nettest.core.RepositoryTest.one;
import static com.dorrerio.nettest.core.RepositoryTest.sql;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.dorrerio.nettest.LiveRestTestBase;
import com.dorrerio.nettest.util.Config;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.lang.reflect.Proxy;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.servlet.ReadListener;
import javax.servlet.ServletInputStream;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.ws.rs.client.Entity;

import org.junit.Test;

/**
 * A TestNG project (src/test/resources/ntdemo: a passing test, one failing on purpose, a Selenium
 * test of a local page in headless chromium; the like in a class that extends NTSeleniumBase) uploaded
 * (NTFileUpload), identified and imported (NTScriptParser), then run from a plan (NTTestNGExecutor:
 * mvn test with the listener NTTestNGExecutionRuntimeReport writing each result from inside the test JVM).
 */
public class TestNGImportTest extends LiveRestTestBase {

  /** the folder zipped, its entries under the folder's name */
  static byte[] zip(Path dir) throws Exception {
    ByteArrayOutputStream b = new ByteArrayOutputStream();
    // Files.walk also yields the root and its subfolders, and only regular files become entries,
    // so empty folders are left out; the stream sits in the try so its directory handles are
    // closed.
    try (ZipOutputStream z = new ZipOutputStream(b); Stream<Path> files = Files.walk(dir)) {
      for (Path f : (Iterable<Path>) files.filter(Files::isRegularFile)::iterator) {
        // For src/test/resources/ntdemo and its file pom.xml the entry is ntdemo/pom.xml, so the
        // archive unpacks into one folder named after the directory.
        z.putNextEntry(new ZipEntry(dir.getFileName() + "/" + dir.relativize(f)));
        z.write(Files.readAllBytes(f));
      }
    }
    return b.toByteArray();
  }

  /** a multipart POST of one file to the upload servlet; its answer */
  static String upload(String name, byte[] data) throws Exception {
    ByteArrayOutputStream b = new ByteArrayOutputStream();
    // The body is written by hand as one part named file, and the closing delimiter uses the
    // boundary jetb, which must match the one that getContentType announces.
    b.write(("--jetb\r\nContent-Disposition: form-data; name=\"file\"; filename=\"" + name + "\"\r\n\r\n").getBytes(StandardCharsets.UTF_8));
    b.write(data);
    b.write("\r\n--jetb--\r\n".getBytes(StandardCharsets.UTF_8));
    ByteArrayInputStream in = new ByteArrayInputStream(b.toByteArray());
    // Reading ends with -1 once the buffer is drained, and isFinished turns true at that same
    // point.
    ServletInputStream body = new ServletInputStream() {
      public int read() { return in.read(); }
      public boolean isFinished() { return in.available() == 0; }
      public boolean isReady() { return true; }
      public void setReadListener(ReadListener l) {}
    };
    StringWriter out = new StringWriter();
    // The proxy answers only what a multipart parser asks for; every other method returns null,
    // which a Proxy turns into a NullPointerException for any other primitive return type.
    HttpServletRequest req = (HttpServletRequest) Proxy.newProxyInstance(HttpServletRequest.class.getClassLoader(), new Class<?>[] {HttpServletRequest.class},
        (p, m, a) -> switch (m.getName()) {
          case "getMethod" -> "POST";
          case "getContentType" -> "multipart/form-data; boundary=jetb";
          // The length counts the whole body, that is the part headers, the data and the closing
          // boundary.
          case "getContentLength" -> b.size();
          case "getContentLengthLong" -> (long) b.size();
          case "getInputStream" -> body;
          default -> null;
        });
    // Only getWriter is answered, each time with a new autoflushing writer over the same
    // StringWriter, so everything the servlet prints ends up in out; status and headers are
    // dropped.
    HttpServletResponse res = (HttpServletResponse) Proxy.newProxyInstance(HttpServletResponse.class.getClassLoader(), new Class<?>[] {HttpServletResponse.class},
        (p, m, a) -> m.getName().equals("getWriter") ? new PrintWriter(out, true) : null);
    new NTFileUpload().doPost(req, res);
    return out.toString();
  }

  @Test
  public void importsAProjectAndRunsItsTestsFromAPlan() throws Exception {
    // Dependent rows of earlier runs (history, plan records, Selenium records) are deleted before
    // the test case rows the subquery selects them by.
    String cases = "(select tcid from nttestcaserecord_1 where scripturl like 'default/default/ntimport.%')";
    sql("delete from nttestcaseexecutionhistory_1 where tcid in " + cases);
    sql("delete from nttestplanrecord_1 where tcid in " + cases);
    sql("delete from ntseleniumrecord_1 where tcid in " + cases);
    sql("delete from nttestcaserecord_1 where scripturl like 'default/default/ntimport.%'");
    sql("delete from ntmavenprojectdetail_1 where groupid = 'ntimport'");
    sql("delete from nttestplanexecution_1 where testrunname like 'jet-ntdemo-%'");
    sql("delete from nttestplan_1 where name = 'ntdemo'");
    assertEquals("{\"status\":\"File uploaded successfully\",\"fileName\":\"ntdemo.zip\"}", upload("ntdemo.zip", zip(Paths.get("src/test/resources/ntdemo"))));

    JsonObject project = JsonParser.parseString(get("identifyTestNGProject", "name", "ntdemo.zip")).getAsJsonObject();
    assertEquals("success", project.get("status").getAsString());
    List<String> names = new ArrayList<>();
    // Each testCaseName has the form package.class.method.
    project.getAsJsonArray("testCaseList").forEach(t -> names.add(t.getAsJsonObject().get("testCaseName").getAsString()));
    // The names are sorted, so the order in which the parser finds the six methods of the two
    // classes does not matter.
    assertEquals("[ntimport.BaseChecks.mismatchesOnPurpose, ntimport.BaseChecks.readsTitle, ntimport.BaseChecks.takesScreenshot, ntimport.DemoChecks.adds,"
        + " ntimport.DemoChecks.failsOnPurpose, ntimport.DemoChecks.readsLocalPage]", names.stream().sorted().toList().toString());
    // the pom now names the project's own classes and its database libraries, which are where it names them
    int jars = 0;
    // Counts only dependencies whose systemPath names a file that exists on disk.
    for (JsonElement d : project.getAsJsonArray("Dependencies"))
      if (d.getAsJsonObject().has("systemPath") && new File(d.getAsJsonObject().get("systemPath").getAsString()).isFile())
        jars++;
    assertEquals(4, jars);

    // The identify answer, unchanged, is the import request.
    assertEquals("true", post("importTestNGProject", project.toString()));
    // All six imported cases must have mode selenium; the aggregate has no order, but since every
    // value is the same the text is fixed.
    assertEquals("selenium selenium selenium selenium selenium selenium", one("select string_agg(mode, ' ') from nttestcaserecord_1 where tcid in (select tcid from ntseleniumrecord_1 where projectid ="
        + " (select projectid from ntmavenprojectdetail_1 where groupid = 'ntimport'))"));
    JsonArray scripts = new JsonArray();
    for (String n : names) {
      JsonObject s = new JsonObject();
      // The tcid is looked up by the script URL the import gave it, for example
      // default/default/ntimport.DemoChecks.adds.
      s.addProperty("tcid", Integer.parseInt(one("select tcid from nttestcaserecord_1 where scripturl = 'default/default/" + n + "'")));
      s.addProperty("scriptName", n);
      s.addProperty("projectPath", project.get("projectPath").getAsString());
      scripts.add(s);
    }
    // The time in milliseconds makes the run name unique, and its jet-ntdemo- prefix is what the
    // cleanup above deletes by.
    String plan = one("select id from nttestplan_1 where name = 'ntdemo'"), run = "jet-ntdemo-" + System.currentTimeMillis();
    String body = "{\"maxParallelExecution\":1,\"scriptType\":\"TestNG\",\"isTestNG\":true,\"projectName\":\"default\",\"subProjectName\":\"default\",\"userName\":\"appuser\","
        + "\"keyword\":\"{}\",\"executionOrder\":1,\"repoid\":-1,\"scriptTestDetails\":[],\"seleniumScriptsDetails\":" + scripts + ",\"testplandetails\":{\"tpid\":\"" + plan
        + "\",\"profileid\":0,\"release\":\"R1\",\"build\":1,\"testrunname\":\"" + run + "\",\"description\":\"\"},\"hostMapping\":[],\"Browser\":[]}";
    // The imported cases go in seleniumScriptsDetails, with maxParallelExecution 1, so they run
    // one at a time.
    assertTrue(target("webapi/createTestScenario").queryParam("localAddress", HOST).request().post(Entity.text(body), String.class).contains("\"status\":\"success\""));

    String q = " from nttestcaseexecutionhistory_1 h join nttestcaserecord_1 r using (tcid) where r.scripturl like 'default/default/ntimport.%'";
    String counts = "select passed || ' ' || failed from nttestplanexecution_1 where testrunname = '" + run + "'";
    // Checks once a second for up to 240 seconds until the run counts four passed and two failed.
    for (int i = 0; i < 240 && !"4 2".equals(one(counts)); i++)
      Thread.sleep(1000);
    assertEquals("4 2", one(counts));
    // Rows are ordered by script URL, so BaseChecks comes before DemoChecks, and the regex keeps
    // only the method name after the last dot.
    assertEquals("mismatchesOnPurpose Failed null,readsTitle Passed NA,takesScreenshot Passed NA,"
        + "adds Passed NA,failsOnPurpose Failed fails on purpose expected [expected] but found [actual],readsLocalPage Passed NA",
        one("select string_agg(substring(r.scripturl from '[^.]*$') || ' ' || h.status || ' ' || h.errormessage, ',' order by r.scripturl)" + q));
    // the screenshot that getScreenshot logs (the run's log) is a PNG
    Path tr = Paths.get(Config.getWorkPath(), "logs/TR" + one("select max(h.testrun)" + q));
    Matcher shot = Pattern.compile("Captured Screenshot for Failure: (\\S+)").matcher(Files.readString(tr.resolve("progress.report")));
    assertTrue(shot.find());
    assertEquals("\u0089PNG", new String(Files.readAllBytes(Paths.get(shot.group(1))), 0, 4, StandardCharsets.ISO_8859_1));
    // the report listener names each result by class and method
    Path report = tr.resolve("ntdemo/target/surefire-reports/NTTestNGReport.txt");
    // The report can appear after the counts are final, so this waits up to 60 seconds for the
    // file.
    for (int i = 0; i < 60 && !report.toFile().exists(); i++)
      Thread.sleep(1000);
    // Report lines have the form class.method|status|number.
    assertTrue(Files.readAllLines(report).stream().anyMatch(l -> l.matches("ntimport\\.BaseChecks\\.readsTitle\\|Passed\\|\\d+")));
  }

  @Test
  public void reportsAnArchiveWithoutPom() throws Exception {
    Path dir = Paths.get(Config.getWorkPath(), "jetnopom");
    Files.createDirectories(dir);
    Files.writeString(dir.resolve("readme.txt"), "no pom here");
    // The archive is written next to its folder and passed as a file URI, so the download reads it
    // from local disk.
    Path zip = Files.write(Paths.get(Config.getWorkPath(), "jetnopom.zip"), zip(dir));
    assertEquals("{\"status\":\"error\",\"error\":\"Project Invalid. POM.xml file not found\"}",
        get("downloadfile", "source", zip.toUri().toString(), "target", "/tmp/jetnopom.zip"));
  }

  @Test
  public void listsTheTestMethodsOutsideTarget() throws Exception {
    Path d = Paths.get(Config.getWorkPath(), "jetlist");
    Files.createDirectories(d.resolve("src/p"));
    Files.createDirectories(d.resolve("target/p"));
    Files.writeString(d.resolve("src/p/A.java"), "package p;\nimport org.testng.annotations.Test;\npublic class A {\n  @Test public void one() {}\n"
        + "  public void helper() {}\n  @Test(priority = 2) public void two() {}\n}\n");
    Files.writeString(d.resolve("target/p/B.java"), "package p;\npublic class B {\n  @Test public void old() {}\n}\n");
    // Only p.A.one and p.A.two are expected: helper has no @Test, and B lies under target; the
    // result keeps the parser's order.
    JsonArray found = new NTScriptParser().getFileList(d.toFile(), new JsonArray(), d + "/", ".java", true);
    List<String> names = new ArrayList<>();
    found.forEach(t -> names.add(t.getAsJsonObject().get("testCaseName").getAsString()));
    assertEquals("[p.A.one, p.A.two]", names.toString());
  }
}
