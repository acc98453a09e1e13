package com.dorrerio.nettest.tool;

import static org.junit.Assert.assertEquals;

import com.dorrerio.nettest.util.Config;
import com.dorrerio.nettest.util.DBConnectionManager;
import com.dorrerio.standin.RecordingHost;
import com.google.gson.JsonParser;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.HashMap;
import java.util.Map;

import org.junit.Test;

/**
 * NTScriptObjectGenerator from its command line over stubs/sql/script_object_sessions.sql. It reads every test case
 * and the first data source of its client, so it runs as client 906, whose tables hold only this test's rows.
 */
public class ScriptObjectGeneratorTest {

  @Test
  public void fillsScriptObjectsFromTheFirstDataSourcesPageDumps() throws Exception {
    RecordingHost host = new RecordingHost(new File("stubs/pagedumps"), 0, 0);
    String sample = Files.readString(Paths.get("stubs/sql/script_object_sessions.sql"))
        .replaceAll("(nttestcaserecord|ntscriptobject|ntdatasourcelist)_1\\b", "$1_906");
    Path w = Files.createTempDirectory("jhso"), sys = Files.createDirectories(w.resolve("webapps/sys/nettest"));
    Files.writeString(sys.resolve("nettest.properties"), Files.readString(Paths.get(Config.getWorkPath(), "webapps/sys/nettest/nettest.properties")) + "\nnt.clientid=906\n");
    Files.copy(Paths.get("work/webapps/sys/nettest/ntScript_Object.json"), sys.resolve("ntScript_Object.json"));
    Map<String, String> so = new HashMap<>();
    try (Connection c = DBConnectionManager.getConnection(); Statement s = c.createStatement()) {
      for (String t : new String[] {"nttestcaserecord", "ntscriptobject", "ntdatasourcelist"})
        s.execute("create table if not exists " + t + "_906 (like " + t + "_1)");
      // the second session recorded at another time: its pages are read all the same
      s.execute(sample + "; update ntdatasourcelist_906 set tomcatport = " + host.httpPort() + "; update rumpagetable_1 set navigationstarttime = navigationstarttime + 100000000 where sid = 906000012");
      ProcessBuilder pb = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "-DNS_WDIR=" + w, "-cp", Config.getWorkPath() + "/webapps/DashboardServer/WEB-INF/lib/*",
          NTScriptObjectGenerator.class.getName()).redirectErrorStream(true).redirectOutput(w.resolve("out").toFile());
      pb.environment().put("HPD_ROOT", w + "/hpd");
      assertEquals(0, pb.start().waitFor());
      ResultSet rs = s.executeQuery("select tcid, scriptobject from ntscriptobject_906");
      while (rs.next())
        so.put(rs.getString(1), rs.getString(2));
      s.execute(sample.substring(0, sample.indexOf("INSERT")) + "drop table nttestcaserecord_906, ntscriptobject_906, ntdatasourcelist_906");
    } finally {
      host.stop();
    }
    // the cart count from the cart page's dump, the store id from the cookie, the search page's whole URL
    assertEquals(JsonParser.parseString("{\"cart\":{\"numberOfItems\":\"1\"},\"user\":{\"storeid\":\"5\",\"search\":\"http://shop.local/shop/search?q=shoes\"}}"),
        JsonParser.parseString(so.get("906011")));
    assertEquals(JsonParser.parseString("{\"user\":{\"search\":\"http://shop.local/shop/search?q=boots\"}}"), JsonParser.parseString(so.get("906012")));
    assertEquals(2, so.size());
  }
}
