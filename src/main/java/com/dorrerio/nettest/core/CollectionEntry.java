/*
 * A LinkedHashMap keyed by JSON property name, so iteration keeps insertion order; getProperty and
 * setProperty are plain aliases of get and put.
 */
package com.dorrerio.nettest.core;

import java.util.LinkedHashMap;

/**
 * One JSON object of an Excel export as NTExportXls reads it: property name to value (a number,
 * a String, a nested CollectionEntry or a list of them), in the order of the JSON. Being a Map,
 * the jxls templates read a property as entry.name.
 */
public class CollectionEntry extends LinkedHashMap<String, Object> {

  /**
   * Returns null both for an absent name and for a name stored with a null value.
   */
  public Object getProperty(String name) {
    return get(name);
  }

  public void setProperty(String name, Object value) {
    put(name, value);
  }
}
