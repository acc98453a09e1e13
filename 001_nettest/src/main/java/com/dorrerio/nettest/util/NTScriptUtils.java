/*
 * Reads a script file, picks out calls to a fixed set of ns_ functions, and stores each call's
 * argument list as a page name mapped to a JSON object of key=value pairs. parseScript fills the
 * instance map that getPageAtrributes reads, so it has to run first on the same instance; a second
 * run adds to or overwrites entries. The static mathRound formats a number to a given count of
 * decimals.
 */
package com.dorrerio.nettest.util;

import com.google.gson.JsonObject;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class NTScriptUtils {
	private static String className = "NTScriptUtils";
	
  private HashMap<String, JsonObject> map = new HashMap<String, JsonObject>();
	/**
	 * Lines are joined with no separator, so a call may span lines. For each collected function
	 * name, in order, the text between name( and the next ); is handed to getPageDetail, and the
	 * joined text is cut at that ); so the next search starts after it. A name that is not found
	 * is skipped, a missing ); stops the loop, and null is always returned.
	 */
	public String parseScript(String fileName) throws IOException{
	  
	  List<String> apiList = new ArrayList<String>();
	  
		try {
			FileReader fr = new FileReader(fileName);
	    BufferedReader br = new BufferedReader(fr);
	    String aString = "";
	    int count = 0;
	    String data;
	    while ((data = br.readLine()) != null) {
	      aString = aString + data;
	      if(getAPIList(data, aString) != null){
	        apiList.add(getAPIList(data, aString));
	      }
	    }
	    
	    for(int i = 0; i < apiList.size(); i++){
        if(aString.toString().contains(apiList.get(i))){
          int start = aString.indexOf(apiList.get(i));
          // skip the API name and the opening parenthesis
          start = start + apiList.get(i).length()+1;
          
          int end = aString.indexOf(");", start);
          if (end < 0)
            break;
          
         String temp = aString.substring(start, end);
         
          getPageDetail(temp, map);
          aString = aString.substring(end); 
        }
	       
	    }
	    br.close();
		} catch (FileNotFoundException e) {
		  Log.stackTraceLog(className, "parseScript","","","Exception", e);
		  
		}
		return null;
	}
	
	/**
	 * If the line contains any listed name, returns the trimmed text before the first "(", so
	 * ns_link("Home", "ACTION=GO"); gives ns_link. A matching line with no "(" makes substring
	 * throw, which is logged and gives null.
	 */
	private String getAPIList(String data, String aString){
	  String str = "ns_browser";
	  String str1 = "ns_link";
	  String str2 = "ns_edit_field";
	  String str3 = "ns_check_box";
	  String str4 = "ns_span";
	  String str5 = "ns_text_area";
	  String str6 = "ns_button";
	  String str7 = "ns_browse_file";
	  String str8 = "ns_radio_group";
	  String str9 = "ns_map_area";
	  String str10 = "ns_list";
	  String str11 = "ns_form";
	  
	  try{
	    if(data.contains(str)||data.contains(str1)||data.contains(str2)||data.contains(str3)||data.contains(str4)||data.contains(str5)||data.contains(str6)||data.contains(str7)||data.contains(str8)||data.contains(str9)||data.contains(str10)||data.contains(str11)){
	      return data.substring(0, data.indexOf("(")).trim();
	    }
	  }catch(Exception e){
	    Log.stackTraceLog(className, "getAPIList", "", "", "Exception", e);
	    return null;
	  }
	  return null;
	}
	
	/**
	 * The first comma-separated part, stripped of double quotes, is the page name; later parts of
	 * the form key=value become string properties, and parts without = are dropped. For "Home",
	 * "ACTION=GO", the map gets Home -> {"ACTION":"GO"}. Only the text between the first and
	 * second = is kept as the value, and a repeated page name replaces the earlier entry.
	 */
	private void getPageDetail(String list, HashMap<String, JsonObject> map){
    JsonObject jo = new JsonObject();
    
    String pageName = "";
    String ar = null;
    
    try{
      String[] listArray = list.split(",");
      for(int i = 0; i < listArray.length; i++){
         if(i == 0)
           pageName = listArray[i].trim().replace("\"", "");
         else{
           if(listArray[i].trim().replace("\"", "").split("=").length >= 2)
             jo.addProperty(listArray[i].trim().replace("\"", "").split("=")[0], listArray[i].trim().replace("\"", "").split("=")[1]);
         }
      }
      map.put(pageName, jo);
    }catch(Exception e){
      Log.stackTraceLog(className, "getPageDetail", "", "", "Exception", e);
    }
  }
	public JsonObject getPageAtrributes(String pageName){
	  try{
  	  // Returns null for a page that parseScript has not recorded.
  	  return map.get(pageName);
	  }catch(Exception e){
	    Log.stackTraceLog(className, "getPageAtrributes", "", "", "Exception", e);
	    return null;
	  }
  }
	
	 /**
	  * The pattern is "0." followed by digit zeros, so digit 2 gives "0.00", and ("2.5678", 2)
	  * gives "2.57". Null or empty input, and unparsable input after logging, return the pattern
	  * text itself.
	  */
	 public static String mathRound(String num, int digit){
	    String format = "0.";
	    try{
	    for( int i = 0; i < digit; i++)
	      format += 0;

	    if ((num == null) || (num.equals("")))
	        return format;
	
	    DecimalFormat df = new DecimalFormat(format);
	   
	    return df.format(Double.parseDouble(num));
	   }catch(Exception e){
	     Log.stackTraceLog(className, "mathRound", "", "", "Exception", e);
	     return format;
	   }
	  }
	public static void main(String[] args) {
		
	  
	}

}
