/*
 * Runs four page-analysis tools through their main methods over one hour of the sample sessions.
 * Names a_ to d_ together with NAME_ASCENDING fix the order, because each tool reads what the
 * previous one wrote: id patterns, then unique clicks, then templates with their downloaded dumps,
 * then the template assignment. The class setup takes the sample lock, loads the sample, clears
 * old outputs, starts a RecordingHost and registers the data source; the teardown undoes these
 * steps. The helpers are public static so other tests can reuse them.
 */
package com.dorrerio.nettest.tool;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.dorrerio.nettest.core.TestIdentificationTest;
import com.dorrerio.nettest.util.Config;
import com.dorrerio.nettest.util.DBConnectionManager;
import com.dorrerio.standin.RecordingHost;
import com.google.gson.Gson;

import java.io.File;
import java.net.BindException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.sql.ResultSet;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Stream;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** J1 functional: each page-analysis tool from its own command line, over the sample sessions and page dumps. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class ToolsTest {
  static final Path SYS = Paths.get(Config.getWorkPath(), "webapps/sys/nettest");
  static final Path SNAPSHOT = Paths.get(Config.getHPDRootPath(), "rum/20210315080000/0/snapshot");
  static RecordingHost host;
  /**
   * Connection holding the sample lock for the whole class; closing it in stop() releases the
   * lock.
   */
  static java.sql.Connection lock;

  /** The stand-in recording host on 127.0.0.1, its agent on the downloader's port 7891 (waiting while another run holds it). */
  public static RecordingHost host(File pagedumps) throws Exception {
    // Retries every 500 ms; the attempt with i = 61 rethrows, so there are 62 attempts over about
    // 30 seconds.
    for (int i = 0;; i++) {
      try {
        // The HTTP port is chosen freely, but the agent must be on 7891 because that is the port
        // the downloader connects to.
        return new RecordingHost(pagedumps, 0, 7891);
      } catch (BindException e) {
        if (i > 60)
          throw e;
        Thread.sleep(500);
      }
    }
  }

  /** Removes what the tools wrote before (patterns, unique clicks, templates, downloaded page dumps). */
  public static void clearOutputs() throws Exception {
    // SNAPSHOT's parent is deleted so that earlier downloads of the whole run folder are gone, not
    // just the snapshot.
    for (Path p : new Path[] {SYS.resolve("idPattern.json"), SYS.resolve("UniqueClicks.json"), SYS.resolve("templates"), SNAPSHOT.getParent()})
      if (Files.exists(p))
        try (Stream<Path> s = Files.walk(p)) {
          // Reverse order deletes children before their folders, since File.delete cannot remove a
          // non-empty folder.
          s.sorted(Comparator.reverseOrder()).forEach(f -> f.toFile().delete());
        }
  }

  /** The sample's template mapping: sid_pageinstance -> templateid|pagestatelist. */
  public static Map<String, String> mapping() throws Exception {
    Map<String, String> m = new HashMap<>();
    // The coalesce makes a missing page state read as an empty string, so a value reads like "0|";
    // the sid range keeps the map to the sample's sessions.
    ResultSet rs = DBConnectionManager.executeQuery("select sid || '_' || pageinstance, templateid || '|' || coalesce(pagestatelist, '')"
        + " from nvpagetemplatemapping_1 where sid between 906000001 and 906000009");
    while (rs.next())
      m.put(rs.getString(1), rs.getString(2));
    return m;
  }

  @BeforeClass
  public static void start() throws Exception {
    // The lock is taken before loading, so two runs do not reload the sample under each other.
    lock = TestIdentificationTest.lockSample();
    TestIdentificationTest.loadSample();
    clearOutputs();
    host = host(new File("stubs/pagedumps"));
    // the tools' own data source: host "localhost" (another host to them), its recording server the stand-in
    DBConnectionManager.updateQuery("delete from ntdatasourcelist_1 where name = 'ds_tools_test'");
    DBConnectionManager.updateQuery("insert into ntdatasourcelist_1 values ('ds_tools_test', 'NV', 'ntuser', '', '1', 'localhost', 5432, 'http', "
        + host.httpPort() + ")");
  }

  @AfterClass
  public static void stop() throws Exception {
    host.stop();
    DBConnectionManager.updateQuery("delete from ntdatasourcelist_1 where name = 'ds_tools_test'");
    lock.close();
  }

  static String[] window(String dataSource) {
    // The data source, then the window start and end; all four tools take these same three
    // arguments.
    return new String[] {dataSource, "03/15/2021 10:00:00", "03/15/2021 11:00:00"};
  }

  static Map<String, Object> json(Path p) throws Exception {
    // A Gson parse into Map turns numbers into Double, which is why frequency is compared with
    // 1.0.
    return new Gson().fromJson(new String(Files.readAllBytes(p)), Map.class);
  }

  @Test(timeout = 60000)
  public void a_patternsAreIdsSeenWithDifferentNumbers() throws Exception {
    PatternIdentifier.main(window("ds_tools_test"));
    // #add-1001..1003 give a pattern; #q, #login and #search-btn were each seen with one id only
    assertEquals(Map.of("All", Map.of("#add-__NUMBER__", false)), json(SYS.resolve("idPattern.json")));
  }

  @Test(timeout = 60000)
  public void b_uniqueClicksPerPageTakeThePatterns() throws Exception {
    UniqueClickIdentifier.main(window("ds_tools_test"));
    Map<String, Object> clicks = json(SYS.resolve("UniqueClicks.json"));
    assertEquals(Set.of("SampleSearch", "SampleHome"), clicks.keySet());
    String search = new Gson().toJson(clicks.get("SampleSearch"));
    // Raw ids such as 1001 must have been replaced by the pattern from the previous test.
    assertTrue(search, search.contains("\"#add-__NUMBER__\"") && search.contains("\"#q\"") && !search.contains("1001"));
  }

  @Test(timeout = 60000)
  public void c_templatesAreTheClickableSetsOfTheDownloadedDumps() throws Exception {
    ClickBasedTemplateGeneration.main(window("ds_tools_test"));
    // the dumps came over the agent socket into the split snapshot folders ((sid % 2) + 1)
    assertTrue(Files.exists(SNAPSHOT.resolve("02/capture_906000001_2.gz")) && Files.exists(SNAPSHOT.resolve("01/capture_906000002_2.gz")));
    List<Map<String, Object>> t = (List<Map<String, Object>>) json(SYS.resolve("templates/SampleSearch_templates.json")).get("templates");
    // base: the first dump's clickables; one more template: the search page without results (no #add-)
    assertEquals(2, t.size());
    // The first template is the base, holding the first dump's two clickables.
    assertEquals(2, ((List) t.get(0).get("clickable")).size());
    // The second template differs from the base only by the missing #add- pattern.
    assertEquals("#add-__NUMBER__", ((List<Map<String, Object>>) t.get(1).get("removedToBase")).get(0).get("cssPath"));
    assertEquals(1.0, t.get(1).get("frequency"));
    // Each template names the page dump it came from, and that file is stored in the templates
    // folder.
    assertTrue(Files.exists(SYS.resolve("templates/" + t.get(1).get("pagedump"))));
  }

  @Test(timeout = 60000)
  public void d_eachPageInstanceGetsItsTemplateAndPageState() throws Exception {
    // the dumps where the template generator put them (snapshot/NN, NN from the host's split factor)
    TemplateAssignment.main(window("ds_tools_test"));
    // Id of page state SampleCartFilled, which the cart instance is expected to carry.
    ResultSet rs = DBConnectionManager.executeQuery("select id from ntpagestatemetadata_1 where name = 'SampleCartFilled'");
    rs.next();
    Map<String, String> m = mapping();
    // The 13 page instances of the sample's sessions each get an entry.
    assertEquals(13, m.size());
    assertEquals("1|", m.get("906000003_2")); // search without results: template 1
    assertEquals("0|", m.get("906000001_2")); // matches no template beyond the base
    assertEquals("0|", m.get("906000004_1")); // SampleHome has only its base template
    assertEquals("-1|" + rs.getInt(1), m.get("906000002_3")); // no templates for the cart; its #cart-count holds 1
    // A -1 template with an empty page state: no template and no matching page state.
    assertEquals("-1|", m.get("906000004_2"));
  }
}
