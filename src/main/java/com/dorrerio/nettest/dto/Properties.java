/*
 * A read-only bean filled reflectively from JSON; extractionrule is null when its key is absent.
 * Its simple name matches java.util.Properties, so code using both must qualify one.
 */
package com.dorrerio.nettest.dto;

/**
 * A property of a script-object rule in ntScript_Object.json: its name, type and scope, and the
 * extraction rules tried in order to find its value.
 */
public class Properties {
  private String name;
  private String type;
  private String scope;
  private Extractionrule[] extractionrule;

  public String getName() {
    return name;
  }

  public String getType() {
    return type;
  }

  public String getScope() {
    return scope;
  }

  public Extractionrule[] getExtractionrule() {
    return extractionrule;
  }
}
