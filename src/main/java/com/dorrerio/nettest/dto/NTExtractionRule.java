/*
 * Holds only a getter; the array stays null when the JSON has no properties key.
 */
package com.dorrerio.nettest.dto;

/**
 * A script-object rule of ntScript_Object.json (the map value under the rule name): the
 * properties to extract.
 */
public class NTExtractionRule {
  private Properties[] properties;

  public Properties[] getProperties() {
    return properties;
  }
}
