/*
 * A HashMap of one node's attributes that answers whether the node matches a selector step: search
 * walks the step's entries, hands the Class list to hasClasses and every other attribute to
 * matches, and stops at the first miss.
 */
package com.dorrerio.nettest.dto;

import com.dorrerio.nettest.core.SearchIdPattern;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The attributes of a page-dump node (the JSON object under "a"), attribute name to value, e.g.
 * {"class": "btn primary", "id": "buy12", "type": "submit"}. A map rather than fixed fields, since
 * a selector may test any attribute; Gson fills it like any Map.
 */
public class PageDumpAttributes extends HashMap<String, String> {

  public String getClazz() {
    return get("class");
  }

  public String getId() {
    return get("id");
  }

  /**
   * Whether this node has every attribute of one selector step, as MapParser builds it: "Class"
   * holds the list of the step's classes, each of which must be among the node's space-separated
   * classes; any other name is an attribute whose value must be equal, except that "^v" means
   * starts with v, "v$" ends with v and "%v%" contains v. An id holding "__NUMBER__" (an id pattern
   * from SearchIdPattern) matches an id whose digit runs give that pattern.
   */
  public boolean search(Map<String, String> attributes) {
    // Viewed as Map<String, ?> so that the "Class" value can be cast to List, which an unchecked
    // caller may have stored despite the String type; an empty step matches every node.
    Map<String, ?> step = attributes;
    for (Map.Entry<String, ?> entry : step.entrySet()) {
      boolean found;
      if (entry.getKey().equals("Class")) {
        found = hasClasses((List<?>) entry.getValue());
      } else {
        found = matches(entry.getKey(), (String) entry.getValue());
      }
      if (!found) {
        return false;
      }
    }
    return true;
  }

  private boolean hasClasses(List<?> classes) {
    if (getClazz() == null) {
      return false;
    }
    // Splitting on runs of whitespace after trim turns "btn  primary " into [btn, primary];
    // containsAll ignores order, so a step of [primary, btn] matches, and an empty step list
    // matches any node that has a class attribute.
    List<String> own = List.of(getClazz().trim().split("\\s+"));
    return own.containsAll(classes);
  }

  private boolean matches(String name, String value) {
    String own = get(name);
    if (own == null) {
      return false;
    }
    // length > 1 keeps a lone "%" from becoming an empty contains test that would match anything;
    // "%uy%" matches "buy12".
    if (value.length() > 1 && value.startsWith("%") && value.endsWith("%")) {
      return own.contains(value.substring(1, value.length() - 1));
    }
    // The tests run in this order, so "^a$" is a starts-with test for "a$", not an exact match,
    // and "%...%" wins over both.
    if (value.startsWith("^")) {
      return own.startsWith(value.substring(1));
    }
    if (value.endsWith("$")) {
      return own.endsWith(value.substring(0, value.length() - 1));
    }
    // Reached only for plain id values: the node's own id is converted with
    // SearchIdPattern.getIdPatternKey, and the result must equal the step value exactly.
    if (name.equals("id") && value.contains("__NUMBER__")) {
      return SearchIdPattern.getIdPatternKey(own, 0).equals(value);
    }
    return own.equals(value);
  }

  /**
   * The class attribute, as PageDump prints it after "class: ".
   */
  @Override
  public String toString() {
    // String.valueOf turns a missing class into the text "null" rather than throwing.
    return String.valueOf(getClazz());
  }
}
