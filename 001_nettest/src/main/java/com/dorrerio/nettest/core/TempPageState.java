/*
 * Mutable holder pairing an int template id with a page-stat list kept as one string; nothing here
 * parses that string.
 */
package com.dorrerio.nettest.core;

class TempPageState {
  private int templateid;
  private String pageStatlist;

  public TempPageState(int templateid, String pageStatlist)
  {
    this.templateid = templateid;
    this.pageStatlist = pageStatlist;
  }

  public int getTemplateid() {
    return templateid;
  }

  public void setTemplateid(int templateid) {
    this.templateid = templateid;
  }

  public String getPageStatlist() {
    return pageStatlist;
  }

  public void setPageStatlist(String pageStatlist) {
    this.pageStatlist = pageStatlist;
  }
}
