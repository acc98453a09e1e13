/*
 * An immutable page row built through the constructor; pattern is stored but has no getter, so
 * only the id and the name can be read from outside.
 */
package com.dorrerio.nettest.dto;

/**
 * A page of the page metadata table: its id, its name and the URL pattern that identifies it.
 */
public class PageMetaDataEntry {
  private int pageid;
  private String name;
  private String pattern;

  public PageMetaDataEntry(int pageid, String name, String pattern) {
    this.pageid = pageid;
    this.name = name;
    this.pattern = pattern;
  }

  public int getPageid() {
    return pageid;
  }

  public String getName() {
    return name;
  }
}
