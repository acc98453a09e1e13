/*
 * Exercises the selector-mapping endpoints, whose profiles are files named after the profile with
 * a .json suffix. Each test first deletes its profiles so that mapselrest starts from nothing. The
 * second test also writes a file beside the mapping folder, to show that names containing ../
 * leave it untouched. Selectors are sent as %23 inside JSON bodies and as %2523 in query strings.
 */
package com.dorrerio.nettest.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.dorrerio.nettest.RestTestBase;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;

/** Selector-mapping profiles (NTMapSelector): JSON files under $NS_WDIR/webapps/sys/nettest/SelectorMapping. */
public class SelectorMappingTest extends RestTestBase {

  @Test
  public void storesMappingAndFindsItsProfile() {
    // # is written as %23 inside the body, and the listings return it as #.
    String body = "{\"profilename\":\"smt\",\"release\":\"r1\",\"pagename\":\"home\",\"url\":\"http://shop/\","
        + "\"type\":\"css\",\"oldSelector\":\"%23login\",\"newSelector\":\"%23signin\"}";
    get("deleteSelectorMapping", "name", "smt.json");
    // false means the mapping was not found among the stored ones, which is the case the first
    // time.
    assertEquals("false", post("mapselrest", body));
    // the same mapping again is found stored
    assertEquals("true", post("mapselrest", body));
    assertTrue(get("getprofiles").contains("smt"));
    // A profile is found only when the old selector, the url and the page name all agree.
    assertTrue(get("getMatchedProfiles", "oldcss", "%23login", "url", "http://shop/", "pagename", "home").contains("smt.json"));
    assertEquals("true", get("deleteSelectorMapping", "name", "smt.json"));
    assertTrue(!get("getprofiles").contains("smt"));
  }

  static String map(String profile, String page, String url, String oldSel, String newSel) {
    return "{\"profilename\":\"" + profile + "\",\"release\":\"r1\",\"pagename\":\"" + page + "\",\"url\":\"" + url + "\",\"type\":\"css\","
        + "\"oldSelector\":\"" + oldSel + "\",\"newSelector\":\"" + newSel + "\"}";
  }

  @Test
  public void matchesOnSelectorPageAndUrlAndKeepsNamesInsideTheFolder() throws Exception {
    File dir = new File(System.getenv("NS_WDIR"), "webapps/sys/nettest/SelectorMapping");
    get("deleteSelectorMapping", "name", "smt1.json");
    get("deleteSelectorMapping", "name", "smt2.json");
    post("mapselrest", map("smt1", "home", "/h", "%23a", "%23b"));
    post("mapselrest", map("smt1", "cart", "/c", "%23a", "%23c"));
    post("mapselrest", map("smt2", "home", "/h", "%23a", "%23d"));
    // the same selector, page and url mapped anew replaces the stored mapping
    post("mapselrest", map("smt2", "home", "/h", "%23a", "%23e"));
    // %25 decodes to %, so two decodings of %2523 give #a, the selector stored from %23a.
    String m = get("getMatchedProfiles", "oldcss", "%2523a", "url", "/h", "pagename", "home");
    // home on /h gives smt1's #b and smt2's newest #e, while smt1's cart mapping #c and smt2's
    // replaced #d are absent.
    assertTrue(m, m.contains("\"smt1.json\",\"#b\"") && m.contains("\"smt2.json\",\"#e\"") && !m.contains("#c") && !m.contains("#d"));
    // Another url matches no mapping, so the list contains no # at all.
    assertTrue(get("getMatchedProfiles", "oldcss", "%2523a", "url", "/other", "pagename", "home").matches("\\[[^#]*\\]"));
    String all = get("getSelectordata");
    assertTrue(all, all.contains("{\"profilename\":\"smt1.json\",\"pagename\":\"cart\",\"url\":\"/c\",\"type\":\"css\",\"oldSelector\":\"#a\",\"newSelector\":\"#c\"}"));
    post("mapselrest", map("smt2", "cart", "/c", "%23a", "%23f"));
    // The mapping with #a on /h in smt2 becomes #z.
    assertEquals("true", get("updateSelectorMapping", "filterCriteria", RepositoryTest.enc("{\"profilename\":\"smt2.json\",\"oldcss\":\"#a\",\"newcss\":\"#z\",\"msgurl\":\"/h\",\"type\":\"css\"}")));
    assertTrue(get("getMatchedProfiles", "oldcss", "%2523a", "url", "/h", "pagename", "home").contains("\"smt2.json\",\"#z\""));
    // the profile's other mapping is left as it was
    assertTrue(get("getMatchedProfiles", "oldcss", "%2523a", "url", "/c", "pagename", "cart").contains("\"smt2.json\",\"#f\""));
    // names leaving the folder are refused, even for a file that exists there
    File outside = new File(dir.getParentFile(), "smtx.json");
    // A file one level above the mapping folder with known content, so any write through ../ would
    // show in it.
    Files.writeString(outside.toPath(), "[]");
    assertEquals("false", post("mapselrest", map("../smtx", "home", "/h", "%23a", "%23b")));
    assertEquals("[]", Files.readString(outside.toPath()));
    assertEquals("false", get("updateSelectorMapping", "filterCriteria", RepositoryTest.enc("{\"profilename\":\"../smtx.json\",\"oldcss\":\"#a\",\"newcss\":\"#z\",\"msgurl\":\"/h\",\"type\":\"css\"}")));
    assertEquals("false", get("deleteSelectorMapping", "name", "../smtx.json"));
    assertTrue(outside.delete());
    assertEquals("true", get("deleteSelectorMapping", "name", "smt1.json"));
    assertEquals("true", get("deleteSelectorMapping", "name", "smt2.json"));
  }
}
