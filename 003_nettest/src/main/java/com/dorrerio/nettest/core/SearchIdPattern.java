/*
 * Loads a map from tag name to a set of id patterns out of idPattern.json under the work path when
 * constructed, and uses it to generalize element ids. getPattern replaces every digit run in an id
 * with __NUMBER__ and returns that form only when the pattern set for the tag contains it, using
 * "All" when the tag is null. Otherwise the id comes back unchanged.
 */
package com.dorrerio.nettest.core;

import com.dorrerio.nettest.util.Config;
import com.dorrerio.nettest.util.Log;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.io.FileReader;
import java.lang.reflect.Type;
import java.util.HashMap;

public class SearchIdPattern {

  private static final String className = "SearchIdPattern";
  private  Gson gson = null;

  /**
   * Stays empty when the file is missing, and then getPattern returns every id unchanged.
   */
  public HashMap<String, HashMap<String, Boolean>> idPatternMap = new HashMap<String, HashMap<String, Boolean>>();




  public SearchIdPattern() {
  
    gson = new Gson();
    getIdPattern();
  }


 public HashMap<String,HashMap<String, Boolean>> getIdPattern()
 {
   try {
        String filePath = Config.getWorkPath()+ "/webapps/sys/nettest/idPattern.json";
        File jsonFile= new File(filePath);
        if(jsonFile.exists())
        {
          Type mapToken = new TypeToken<HashMap<String,HashMap<String, Boolean>>>(){}.getType();
          idPatternMap = gson.fromJson(new FileReader(jsonFile), mapToken);
        }
      }catch(Exception e)
      {
        Log.tcgStackLog(className,"getIdPattern","Exception",e);

      }
      return idPatternMap;
  }

  public String getPattern(String tagid, String tag)
  {
      if(idPatternMap.size() > 0)
      
      {
     
      try {
        
        if(tag == null)
          tag = "All";

        // An actualLength of 0 makes every digit run, even a single digit, turn into the
        // placeholder.
        String patternId  = getIdPatternKey(tagid, 0);

        HashMap<String,Boolean> patternMap = idPatternMap.get(tag);

        if(patternMap != null)
        {
        if(patternMap.containsKey(patternId)){
           tagid = patternId;
        }
      }
    }catch (Exception e)
      {
        Log.tcgStackLog(className,"getPattern","Exception: ",e);
     } 
    }
    return tagid;
  }

  /**
   * Copies key and replaces each run of ASCII digits longer than actualLength with __NUMBER__,
   * keeping shorter runs as they are; with 0, "btn12_row3" becomes "btn__NUMBER___row__NUMBER__".
   */
  public static String getIdPatternKey(String key, int actualLength)
  {
    int count = 0;
    StringBuilder buffer = new StringBuilder();

    int i = 0;
    for (i = 0; i < key.length(); i++) {
      char c = key.charAt(i);
      short val = (short) c;
      // Digits
      if (48 <= val && val < 58)
         count++;
      else {
        if (count > 0) {
          // Digit runs longer than actualLength are replaced by a placeholder
          if(count > actualLength)
            buffer.append("__NUMBER__");
          else
            buffer.append(key.subSequence(i - count, i));
          count = 0;
        }
        buffer.append(c);
      }
    }

    // A digit run at the very end of the key has no following character to flush it, so it is
    // handled after the loop.
    if (count > 0) {
      if(count > actualLength)
        buffer.append("__NUMBER__");
      else
        buffer.append(key.subSequence(i - count, i));
      count = 0;
    }
    return buffer.toString();
  }
  
  /**
   * The constructor already loads the file, so the explicit call reads it a second time.
   */
  public static void main(String... args){
    SearchIdPattern obj = new SearchIdPattern();
    obj.getIdPattern();
  }
}
