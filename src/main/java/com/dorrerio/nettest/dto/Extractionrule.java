/*
 * Has only getters, so its fields can be filled only by a reflective deserializer such as Gson;
 * page is an array so that one rule can cover several pages.
 */
package com.dorrerio.nettest.dto;

/**
 * How to extract a property value in ntScript_Object.json: the pages it applies to (page names or
 * "All"), the source ("selector", "cookie" or "url"), what to look up there, the regular expression
 * the value must match and the number of leading characters to drop ("-" or "" for none).
 */
public class Extractionrule {
  private String[] page;
  private String sourcetype;
  private String selector;
  private String pattern;
  /**
   * Kept as a String rather than an int because it may hold "-" or be empty.
   */
  private String patternIdx;

  public String[] getPage() {
    return page;
  }

  public String getSourcetype() {
    return sourcetype;
  }

  public String getSelector() {
    return selector;
  }

  public String getPattern() {
    return pattern;
  }

  public String getPatternIdx() {
    return patternIdx;
  }
}
