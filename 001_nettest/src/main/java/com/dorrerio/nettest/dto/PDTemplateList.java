/*
 * Jackson holder that pairs a page name and type with a list of PDTemplate entries, ignoring
 * unknown properties.
 */
package com.dorrerio.nettest.dto;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.ArrayList;

@JsonIgnoreProperties(ignoreUnknown = true)
public class PDTemplateList {
  public String pagename;
  public String type;
  public ArrayList<PDTemplate> templates;
}
