package com.dorrerio.nettest.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.dorrerio.nettest.RestTestBase;

import org.junit.Test;

/** Selector-mapping profiles (NTMapSelector): JSON files under $NS_WDIR/webapps/sys/nettest/SelectorMapping. */
public class SelectorMappingTest extends RestTestBase {

  @Test
  public void storesMappingAndFindsItsProfile() {
    String body = "{\"profilename\":\"smt\",\"release\":\"r1\",\"pagename\":\"home\",\"url\":\"http://shop/\","
        + "\"type\":\"css\",\"oldSelector\":\"%23login\",\"newSelector\":\"%23signin\"}";
    get("deleteSelectorMapping", "name", "smt.json");
    assertEquals("false", post("mapselrest", body));
    // the same mapping again is found stored
    assertEquals("true", post("mapselrest", body));
    assertTrue(get("getprofiles").contains("smt"));
    assertTrue(get("getMatchedProfiles", "oldcss", "%23login", "url", "http://shop/", "pagename", "home").contains("smt.json"));
    assertEquals("true", get("deleteSelectorMapping", "name", "smt.json"));
    assertTrue(!get("getprofiles").contains("smt"));
  }
}
