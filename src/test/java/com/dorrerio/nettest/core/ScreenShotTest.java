/*
 * Builds a temporary folder holding two page dumps, their template files and a pages CSV, and
 * registers the pages and a datasource row. It then runs NTScreenShots.main against a local
 * ProductServer and reads the images back through getssbytcid and getssbyseq. clean() runs before
 * and after each test, so neither the seeded rows nor the folder outlive it.
 */
package com.dorrerio.nettest.core;

import static com.dorrerio.nettest.core.RepositoryTest.sql;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import com.dorrerio.nettest.RestTestBase;

import java.io.File;
import java.nio.file.Files;

import org.apache.commons.io.FileUtils;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import productstub.ProductServer;

/**
 * Screenshots: the NTScreenShots command line captures the template pages of two recorded pages
 * (jgHome 97001, jgCart 97002), through the host's page-dump viewer and phantomjs (stand-ins), into
 * ntimagestorage_1; the endpoints (NTScreenShot) give them back as data URIs.
 */
public class ScreenShotTest extends RestTestBase {
  File dir;

  @Before
  @After
  public void clean() throws Exception {
    // Images are keyed by templateid_pageid, here template 0 of pages 97001 and 97002.
    sql("delete from ntimagestorage_1 where templateid_pageid in ('0_97001', '0_97002')");
    sql("delete from nvpagemetadatatable_1 where pageid in (97001, 97002)");
    sql("delete from ntdatasourcelist_1 where name = 'jgds'");
    if (dir != null)
      FileUtils.deleteDirectory(dir);
  }

  @Test
  public void capturesPagesAndServesThemAsDataUris() throws Exception {
    dir = Files.createTempDirectory("jgss").toFile();
    new File(dir, "t").mkdir();
    // Each entry gives a page name, a page id and a background colour; the different colours make
    // the two captures differ.
    for (String[] p : new String[][] {{"jgHome", "97001", "#cef"}, {"jgCart", "97002", "#fec"}}) {
      File dump = new File(dir, "capture_" + p[1] + "_1");
      Files.writeString(dump.toPath(), "{\"n\":\"html\",\"c\":[{\"n\":\"body\",\"a\":{\"style\":\"background:" + p[2] + "\"},\"c\":[{\"n\":\"h1\",\"T\":\"" + p[0] + "\"}]}]}");
      Files.writeString(new File(dir, "t/" + p[0] + "_templates.json").toPath(), "{\"pagename\":\"" + p[0] + "\",\"templates\":[{\"id\":0,\"pagedump\":\"" + dump + "\"}]}");
      // Appends one "name,id" line per page, so the CSV lists both pages after the loop.
      Files.writeString(new File(dir, "pages.csv").toPath(), p[0] + "," + p[1] + "\n", java.nio.file.StandardOpenOption.CREATE, java.nio.file.StandardOpenOption.APPEND);
      sql("insert into nvpagemetadatatable_1 (pageid, pagename) values (" + p[1] + ", '" + p[0] + "')");
    }
    sql("insert into ntdatasourcelist_1 (name, type, clientid, ip, port) values ('jgds', 'NV', '1', '127.0.0.1', 5432)");
    ProductServer host = ProductServer.start(0, null);
    try {
      NTScreenShots.main(new String[] {"-t", "page", "-d", "yes", "-i", "127.0.0.1", "-p", "" + host.port(), "-h", dir + "/t", "-j", dir + "/pages.csv"});
    } finally {
      // Stopping in finally frees the server even if the capture throws.
      host.stop();
    }
    String home = get("getssbytcid", "tcid", "0", "name", "jgHome", "selector", "");
    assertTrue(home, home.startsWith("data:image/png;base64,iVBOR"));
    String seq = post("getssbyseq", "[{\"name\":\"jgCart\",\"type\":\"page\",\"templateId\":0,\"pageURI\":\"\"}]");
    assertTrue(seq, seq.startsWith("[{\"name\":\"jgCart\",\"type\":\"page\",\"templateId\":0,\"pageURI\":\"data:image/png;base64,iVBOR"));
    // Cuts jgCart's pageURI out of the JSON and checks that it differs from jgHome's image.
    assertNotEquals(home, seq.split("\"pageURI\":\"")[1].split("\"")[0]);
  }
}
