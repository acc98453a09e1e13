/*
 * Holds one page-state rule. The constructor decides from valueType how the value is kept:
 * valueType 1 compiles it as a regex into val. Any other valueType keeps URL-encoded UTF-8 copies
 * of the selector and value in selector_E and value_E for later use.
 */
package com.dorrerio.nettest.dto;

import com.dorrerio.nettest.util.Log;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.regex.Pattern;

// 1 is of regex start
public class PageStateRules {

  public Byte type;
  public Byte valueType;
  public Byte mode;
  public int page_state_id;
  public int Id;
  public String selector;
  public String value;

  public String selector_E;// encoded
  public String value_E;// encoded

  public Pattern val;

  public PageStateRules(int Id, Byte type, Byte valueType, int page_state_id, String selector, String value, Byte mode) {
    this.type = type;
    this.valueType = valueType;
    this.selector = selector;
    this.Id = Id;
    this.mode = mode;
    // Unboxes the Byte. For the regex case, selector_E and value_E stay null.
    if (valueType == 1) {
      val = Pattern.compile(value);
      this.value = value;
    } else {
      val = null;
      this.value = value;
      try {
        if (this.selector != null)// if selector is not coming means we have not to encode
        {
          // A null selector leaves selector_E null, and the value is still encoded.
          this.selector_E = URLEncoder.encode(this.selector, "UTF-8");
        }
        // Uses form encoding, so "a b/c" becomes "a+b%2Fc".
        this.value_E = URLEncoder.encode(this.value, "UTF-8");
      } catch (UnsupportedEncodingException e) {
        Log.stackTraceLog("PageStateRules", " constructor ", "", "", " some error with the arguments ", e);
      }
    }
  }
}
