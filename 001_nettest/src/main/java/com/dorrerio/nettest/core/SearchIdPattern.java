/*
 * Loads a table of ID patterns per page from idPattern.json under the work path and replaces an ID
 * with its digit-masked form when that form is listed for the page. The constructor loads the
 * table, getPattern looks values up in it, and getIdPatternKey produces the masked keys.
 */
package com.dorrerio.nettest.core;

import com.dorrerio.nettest.util.Config;
import com.dorrerio.nettest.util.Log;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.io.FileReader;
import java.io.Reader;
import java.lang.reflect.Type;
import java.util.HashMap;

public class SearchIdPattern {
  private final static String className = "SearchIdPattern";
  private Gson gson = null;

  /**
   * Outer key is a page name ("All" when none is given), inner key a masked pattern; only key
   * presence is checked, never the Boolean value.
   */
  public HashMap<String, HashMap<String, Boolean>> idPatternMap = new HashMap<String, HashMap<String, Boolean>>();

  public SearchIdPattern() {
    gson = new Gson();
    getIdPattern();
  }

  public HashMap<String, HashMap<String, Boolean>> getIdPattern() {
    File file;
    try {
      String fileName = Config.getWorkPath() + "/webapps/sys/nettest/idPattern.json";
      file = new File(fileName);
      // When the file is absent, the map stays as it was, which is empty on first load.
      if (file.exists()) {
        Type type = new TypeToken<HashMap<String, HashMap<String, Boolean>>>() {
        }.getType();
        idPatternMap = gson.fromJson((Reader) new FileReader(file), type);
      }
    } catch (Exception e) {
      Log.tcgStackLog(className, "getIdPattern", "Exception", e);
    }
    return idPatternMap;
  }

  public String getPattern(String value, String pageName) {
    String idPatternToSend = "";

    // With no table loaded, values pass through unchanged.
    if (idPatternMap == null || idPatternMap.size() <= 0) return value;

    try {
      if (pageName == null) pageName = "All";

      // Length 0 masks every digit run, so "row12" becomes "row__NUMBER__", returned only if the
      // page's map has that key.
      String id = getIdPatternKey(value, 0);
      HashMap<String, Boolean> tmpIDMap = idPatternMap.get(pageName);

      if (tmpIDMap == null || !tmpIDMap.containsKey(id)) {
        idPatternToSend = value;
      } else {
        idPatternToSend = id;
      }
    } catch (Exception e) {
      idPatternToSend = value;
      Log.tcgStackLog(className, "getPattern", "Exception: ", e);
    }
    return idPatternToSend;
  }

  // Replaces every run of digits longer than length with __NUMBER__
  public static String getIdPatternKey(String text, int length) {
    int count = 0;  
    StringBuilder sb = new StringBuilder();
    int i;
    for (i = 0; i < text.length(); i++) {
      char c = text.charAt(i);
      // Character codes 48 to 57 are the ASCII digits '0' to '9'.
      if ((short) c >= 48 && (short) c < 58) {
        count++;
        continue;
      } else {
        // A digit run ends at the first non-digit. With length 2, "a123b45" gives
        // "a__NUMBER__b45", because the run of two is copied back.
        if (count > 0) {
          if (count > length) {
            sb.append("__NUMBER__");
          } else {
            CharSequence cs = text.subSequence(i - count, i) ;
            sb.append(cs);
          }
          count = 0;
        }
        sb.append(c);
      }
    }

    // A digit run at the end of the text has no following character, so it is flushed here.
    if (count > 0) {
      if (count > length) {
        sb.append("__NUMBER__");
      } else {
        CharSequence cs = text.subSequence(i - count, i);
        sb.append(cs);
      }
      count = 0 ;
    }
    return sb.toString();
  }

  public static void main(String[] args) {
    new SearchIdPattern().getIdPattern();
  }
}
