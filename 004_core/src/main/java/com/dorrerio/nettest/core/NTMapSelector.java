/*
 * Stores selector mappings as JSON arrays, one file per profile, in the SelectorMapping folder
 * under the NS_WDIR working directory, and answers queries over those files. mapSelRest decodes an
 * incoming record and appends it to its profile's file, first dropping an older entry with the
 * same old selector, page and url. UpdateSelectorMapping edits matching entries in place, and
 * DeleteSelectorMapping removes a whole file. ProfileList, checkProfiles and allProfiles scan the
 * folder, skipping profilemapping.json, to list profile names, to find the new selectors recorded
 * for an old one, or to return every entry tagged with its file.
 */
package com.dorrerio.nettest.core;

import com.dorrerio.nettest.util.Log;
import com.dorrerio.nettest.util.NTUtils;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;
import com.google.gson.stream.JsonReader;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.lang.reflect.Type;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;

public class NTMapSelector 
{
  private String className = "NTMapSelector";
  /**
   * Default Gson escapes HTML characters when it writes; the methods that write files use their
   * own instance with escaping turned off.
   */
  Gson gson = new Gson();
  JsonParser parser = new JsonParser();
  /**
   * These lists and maps live on the instance. checkProfiles clears its result list at the start of
   * each call; otherwise ProfileList, checkProfiles and allProfiles add to or overwrite what earlier
   * calls left.
   */
  ArrayList<SelectorMappingSeq> getSelectorMapSeq = new ArrayList<>();
  ArrayList<SelectorMappingSeq> Profilesdata = new ArrayList<>();
  ArrayList<allSelectors> allProfiles = new ArrayList<>();
  
  HashMap<String, ArrayList<SelectorMappingSeq>> getSelectorMap = new HashMap<>();
  HashMap<String, SelectorMappingSeq> getSelectorMapSeQ = new HashMap<>();
  /**
   * Hold the last request parsed by mapSelRest; each call overwrites both.
   */
  SelectorMappingSeq datao = new SelectorMappingSeq();
  releases  datao1 = new releases();
  
  ArrayList<String> profilenames = new ArrayList<String>();
  ArrayList<String> matchedprofiles = new ArrayList<String>();
  HashMap<String, String> releaseprofiles = new HashMap<String, String>();

  
  /**
   * One mapping entry as stored in a profile file. Gson fills the private fields by reflection, so
   * the field names are the JSON keys.
   */
  public class SelectorMappingSeq
  {
    private String pagename;
    private String url;
    private String type;
    private String oldSelector;
    private String newSelector;
  }
  
/**
 * Same keys as a stored entry plus profilename, which allProfiles fills with the file name the
 * entry came from, extension included.
 */
public class allSelectors
  {
    private String profilename;
    private String pagename;
    private String url;
    private String type;
    private String oldSelector;
    private String newSelector;
  }
  /**
   * Parsed from the same request JSON as the mapping entry; release holds a comma-separated list.
   */
  public class releases
  {
    private String profilename;
    private String release;
  }
  
  
  /**
   * Copies of the current request's values, which mapSelRest compares against the stored entries.
   */
  String profilename="";
  String newselector="";
  String oldselector="";
  String pagename="";
  String Url="";
  String Type="";
  private String Release[];

  /**
   * Compares canonical paths, so ".." segments are resolved before the prefix test. For example,
   * base /w/SelectorMapping and file /w/SelectorMapping/../x.json give /w/x.json, which lacks the
   * prefix "/w/SelectorMapping/", so the result is false. The separator is appended so that a
   * sibling such as SelectorMappingX does not count as inside.
   */
  private static boolean isInsideFolder(File base, File file) throws IOException
  {
    String basePath = base.getCanonicalPath();
    String filePath = file.getCanonicalPath();
    return filePath.startsWith(basePath.endsWith(File.separator) ? basePath : basePath + File.separator);
  }
  
  /**
   * Returns true only when an identical entry is already stored. It returns false both after a
   * successful write and after an exception, so false does not by itself mean failure.
   */
  public boolean mapSelRest(String data)
  {

    Log.debugLog(className, "mapSelRest", "", "", "Method Start");
    
    try {
      Log.debugLog("className", "mapSelRest", "", "", " data is : "+data);
      
      // The same JSON is read twice, once per class. Each class picks out its own keys, and Gson
      // ignores the rest.
      datao = (SelectorMappingSeq)gson.fromJson(data, SelectorMappingSeq.class); 
      datao1 = (releases)gson.fromJson(data, releases.class);
      
      String path = System.getenv("NS_WDIR")+"/webapps/sys/nettest/SelectorMapping/"; 
      Log.debugLog(className, "mapSelRest", "", "", "path:-- "+ path);
      File pathFile = new File(path); 
      if (!pathFile.exists())
          pathFile.mkdirs();   
      // The request must carry release. If it is absent, split throws, the catch logs it and the
      // call returns false. Release is only used in the log line below.
      Release = datao1.release.split(",");
      profilename = datao1.profilename;    
        
      // An empty selector is kept as it is. Decoding turns %xx escapes and "+" into their
      // characters, so stored selectors are kept in decoded form.
      if (!datao.newSelector.equals(""))
      {
        datao.newSelector = URLDecoder.decode(datao.newSelector, "UTF-8");
      }
      Log.debugLog(className, "mapSelRest", "", "", " after decoding is :"+datao.newSelector);
      if (!datao.oldSelector.equals(""))
      {
        datao.oldSelector = URLDecoder.decode(datao.oldSelector, "UTF-8");
      }
      pagename= datao.pagename;
      newselector=datao.newSelector;
      oldselector=datao.oldSelector;
      Url=datao.url;
      Type=datao.url;
      Log.debugLog(className, "mapSelRest", "", "", "profilename"+profilename+ " pagename "+pagename+ " newSelector " +newselector+" oldSelector "+oldselector+"Release "+ Release );

      
      // The profile name gets ".json" appended, so "login" becomes SelectorMapping/login.json.
      File filecome = new File(path+profilename+".json");
      if (!isInsideFolder(pathFile, filecome))
      {
        Log.debugLog(className, "mapSelRest", "", "", "Invalid profile name: "+profilename);
        return false;
      }
      
      if (!filecome.exists())
      {
        filecome.createNewFile();
      }
      else
      {
        BufferedReader br = new BufferedReader( new InputStreamReader(new FileInputStream(filecome)) );
        Type selMapSeqType = new TypeToken<ArrayList<SelectorMappingSeq>>() 
        {
           }.getType();
        // The file must hold a JSON array. Gson returns null for an empty file, which the else
        // branch turns into an empty list.
        getSelectorMapSeq = gson.fromJson(br, selMapSeqType);
       
        if (getSelectorMapSeq != null)
        {                                    
          for (int i = 0; i < getSelectorMapSeq.size(); i++) 
          {                                     
            SelectorMappingSeq Details = getSelectorMapSeq.get(i);
            // An entry matches on oldSelector, pagename and url together. A stored entry missing
            // any of these fields makes the call end in the catch.
            if (Details.oldSelector.equals(oldselector) && Details.pagename.equals(pagename) && Details.url.equals(Url) )
            {
              // If newSelector is also the same, there is nothing to write. Only the first
              // matching entry is examined: a differing one is removed, and the loop stops.
              if (Details.oldSelector.equals(oldselector) && Details.pagename.equals(pagename) && Details.url.equals(Url) && Details.newSelector.equals(newselector))
              {
                return true;  
              }
              else
              {
                // Same selector on the same page now maps elsewhere: drop the old entry
                getSelectorMapSeq.remove(i);
                break;
              }                       
            }
          }
        }
        else 
        {
        getSelectorMapSeq = new ArrayList<SelectorMappingSeq>();
        }                                              
      }

      Log.debugLog(className, "mapSelRest", "", "", " datao is : "+datao.toString());
      Gson gs = new GsonBuilder().disableHtmlEscaping().create();
      String jso = gs.toJson(datao);
      Log.debugLog(className, "mapSelRest", "", "", " jso is : "+jso);  
      // The round trip produces a new object for the list, separate from datao, which the next
      // call reassigns.
      SelectorMappingSeq tmp = gs.fromJson(jso, SelectorMappingSeq.class);
      Log.debugLog(className, "mapSelRest", "", "", " tmp is : "+tmp);
      getSelectorMapSeq.add(tmp);    
      Log.debugLog("", "", "", "", " last log for size  : "+getSelectorMapSeq.size());
      // The whole list, with the new entry at its end, replaces the file's content as one JSON
      // array.
      NTUtils.writeDataInFile(filecome, gs.toJson(getSelectorMapSeq), true, false);


    } catch (Exception e) {
      Log.stackTraceLog(className, "mapSelRest", "", "", "Exception:", e);
    }
    return false; 
    
  }
  
  

/**
 * Profile names are file names cut at the first dot, so a.b.json yields "a". Only files ending in
 * .json are listed.
 */
public ArrayList<String>  ProfileList()
{
  Log.debugLog(className, "ProfileList", "", "", "Method Start");
  
  try 
  {
    String path = System.getenv("NS_WDIR")+"/webapps/sys/nettest/SelectorMapping/";
    Log.debugLog(className, "ProfileList", "", "", "path:-- "+ path);
    File pathFile = new File(path); 
    if (!pathFile.exists())
    {
      pathFile.mkdirs();
    }
    
    // listFiles returns null when the path is not a directory. The length check then throws, and
    // the method returns null from the catch.
    File[] listFile = pathFile.listFiles();
    
    if (listFile.length != 0) 
    {
      for (int i = 0; i < listFile.length; i++) 
      {
        if (listFile[i].isFile() && listFile[i].getName().endsWith(".json")) {
          String profileFileName = listFile[i].getName().split("\\.")[0];
          
          if(!profileFileName.equals("profilemapping"))
          {
            profilenames.add(profileFileName);
          }
          
        }
      }
      return profilenames;
    }

    else
    {
      // An empty folder yields a one-item list holding the placeholder text " add filename". A
      // folder holding only non-JSON files yields an empty list instead.
      profilenames.add( " add filename");
      return profilenames;
    }
    
  } catch (Exception e) {
    Log.stackTraceLog("map", "ProfileList", "", "", "Exception:", e);
  }
  
  return null;
  
  
  }


/**
 * Loads every profile file into getSelectorMap, keyed by its file name with extension, then checks
 * every entry of every file. Any file that is empty, is not an array, or holds an entry missing a
 * compared field makes the whole call return null.
 */
public ArrayList<String>  checkProfiles(String oldselect, String url, String pageName )
{
Log.debugLog(className, "checkProfiles", "", "", "Method Start");
matchedprofiles.clear();
GsonBuilder gsonBuilder = new GsonBuilder().disableHtmlEscaping();
Gson gs2 = gsonBuilder.create();
  
try 
{
  String path = System.getenv("NS_WDIR")+"/webapps/sys/nettest/SelectorMapping/";
  File profilesFile = new File(path);
  File[] listFile = profilesFile.listFiles();
  for(int i=0;i<listFile.length;i++)
  {
    if(listFile[i].isFile() && listFile[i].getName().endsWith(".json"))
    {
      String getPath = path+listFile[i].getName();
      // Built the same way as getPath, so the full-path comparison excludes profilemapping.json.
      String Filename1= System.getenv("NS_WDIR")+"/webapps/sys/nettest/SelectorMapping/profilemapping.json";
      Log.debugLog("", "", "", "", " Filename1:"+Filename1);
      if(!(getPath.equals(Filename1)))
      {
        Log.debugLog(className, "checkProfiles", "", "", "filename:-"+ getPath);
        BufferedReader br = new BufferedReader
          (new FileReader(getPath)); 
        Profilesdata = gs2.fromJson(new JsonReader(br), new TypeToken<ArrayList<SelectorMappingSeq>>() {}.getType());
        getSelectorMap.put(listFile[i].getName(), Profilesdata);
        
      }
      
    }
  }
  Log.debugLog(className, "checkSelectorMapSeq", "" , "", "getSelectorMap:--"+gs2.toJson(getSelectorMap));
  // Only the old selector is URL-decoded here, to match the decoded form mapSelRest stored. The
  // url and page name are compared exactly as passed.
  String phaseold = URLDecoder.decode(oldselect, "UTF-8");
for (String key : getSelectorMap.keySet()) 
{
  ArrayList<SelectorMappingSeq> list = getSelectorMap.get(key);
  Log.debugLog(className, "checkSelectorMapSeq", "" , "", "key:--"+gson.toJson(key));
  Log.debugLog(className, "checkSelectorMapSeq", "" , "", "OLDselector:--"+phaseold);
  Log.debugLog(className, "checkSelectorMapSeq", "" , "", "URl:--"+url);
  Log.debugLog(className, "checkSelectorMapSeq", "" , "", "Pageame:--"+pageName);
    
    for (int j = 0 ; j< list.size(); j++)
    {
      SelectorMappingSeq Details = list.get(j);
       JsonParser parser = new JsonParser();  
      // Each entry is serialized and parsed back so that its private fields can be read by key.
      // Gson leaves out null fields, so a missing field makes get return null, and getAsString
      // then throws.
      JsonObject singleobject = (JsonObject) parser.parse(gson.toJson(Details));
      Log.debugLog(className, "", "" , "", "singleobject:--"+gs2.toJson(Details));
      Log.debugLog(className, "", "" , "", "gs.toJson(singleobject.oldSelector):--"+singleobject.get("oldSelector").getAsString());


      if (singleobject.get("oldSelector").getAsString().equals(phaseold) && singleobject.get("pagename").getAsString().equals(pageName) && singleobject.get("url").getAsString().equals(url) )
      {
        String outputselector = singleobject.get("newSelector").getAsString();

          // Result list holds profile file name followed by its new selector
          matchedprofiles.add(key); 
          matchedprofiles.add(outputselector);

        
      }
      
      }
  
  }
return matchedprofiles; 
}
 catch (Exception e) {
 Log.stackTraceLog("map", "checkSelectorMapSeq", "", "", "Exception:", e);
}
  
return null;
}

 
/**
 * Returns one JSON array with the entries of every profile file except profilemapping.json. Each
 * entry carries profilename set to its file name, for example "login.json".
 */
public String allProfiles()
{
  Log.debugLog(className, "checkProfiles", "", "", "Method Start");
  ArrayList<String> matchedprofiles = new ArrayList<String>();
  Gson  gs2 = new GsonBuilder().disableHtmlEscaping().create();
   
  try 
  {
    String path = System.getenv("NS_WDIR")+"/webapps/sys/nettest/SelectorMapping/";
    File profilesFile = new File(path);
    File[] listFile = profilesFile.listFiles();
    for(int i=0;i<listFile.length;i++)
    {
      if(listFile[i].isFile() && listFile[i].getName().endsWith(".json"))
      {
        String getPath = path+listFile[i].getName();
        String Filename1= System.getenv("NS_WDIR")+"/webapps/sys/nettest/SelectorMapping/profilemapping.json";
        if(!(getPath.equals(Filename1)))
        {
          Log.debugLog(className, "checkProfiles", "", "", "filename:-"+ getPath);
          BufferedReader br = new BufferedReader
            (new FileReader(getPath)); 
          
          Type SelectorSeq = new TypeToken<ArrayList<allSelectors>>() 
            {
             }.getType();
          
          // Files are read in the order listFiles returns them, which is not defined, so entries
          // are grouped by file in no set order.
          ArrayList<allSelectors> Profilesdata2 = gs2.fromJson(new JsonReader(br), SelectorSeq);
          for(allSelectors Details: Profilesdata2)
          {
              Details.profilename=listFile[i].getName();
              Log.debugLog("", "", "", "", " individual list with all profiles:"+gs2.toJson(Details));
              allProfiles.add(Details);
              Log.debugLog("", "", "", "", " size of global list:"+allProfiles.size());
                       
          }
                        
        }
        
      }
    }
    Log.debugLog("", "", "", "", "  last arrylist"+gs2.toJson(allProfiles));
    return gs2.toJson(allProfiles); 
  }
   catch (Exception e) {
   Log.stackTraceLog("map", "checkSelectorMapSeq", "", "", "Exception:", e);
  }
  
  return null;
  }

/**
 * Unlike mapSelRest, which appends ".json", this method takes the full file name including its
 * extension. It returns true only when the file existed and was deleted.
 */
public boolean DeleteSelectorMapping(String profilename)
{
 Log.debugLog(className, "deleteSelectorMapping", "", "", "Method start");
 
try
{
      
String path = System.getenv("NS_WDIR")+"/webapps/sys/nettest/SelectorMapping/";
String mappingFile = path +profilename;
File dFile = new File(mappingFile);
Log.debugLog(className, "deleteSelectorMapping", "", "", "Method start"+mappingFile);
// Blocks names such as "../x" that would resolve outside the mapping folder.
if (!isInsideFolder(new File(path), dFile))
{
  Log.debugLog(className, "deleteSelectorMapping", "", "", "Invalid profile name");
  return false;
}
if (dFile.exists())
{
    if (dFile.delete()) 
    {
      Log.debugLog(className, "deleteSelectorMapping", "", "", "File deleted successfully");
      return true;
    }
    else 
    {
      Log.debugLog(className, "deleteSelectorMapping", "", "", "Failed to delete file");
      return false;
    }
}
else
{
  Log.debugLog(className, "deleteSelectorMapping", "", "", "File does not exist");
  return false;
}

}
catch(Exception e)
{
  Log.stackTraceLog(className, "deleteSelectorMapping", "", "", "Exception:", e);
  return false;
}
  
}

/**
 * The request JSON must carry profilename (the full file name), oldcss, msgurl, newcss and type.
 * The parse sits before the try, so malformed input throws to the caller instead of returning
 * false.
 */
public boolean UpdateSelectorMapping(String data)
{

Log.debugLog(className, "updateSelectorMapping", "", "", "Method start"+data);
JsonObject tmpObj = null;
JsonObject MessageData = null;
JsonObject tD = null;
Object msgObj  = null;
JsonParser parser = new JsonParser();
JsonObject jobj = parser.parse(data).getAsJsonObject();


try
{
String path = System.getenv("NS_WDIR")+"/webapps/sys/nettest/SelectorMapping/";
String mappingFile = path +jobj.get("profilename").getAsString();

File dFile = new File(mappingFile);
if (!isInsideFolder(new File(path), dFile))
{
  Log.debugLog(className, "updateSelectorMapping", "", "", "Invalid profile name");
  return false;
}
if (!dFile.exists()) 
{
  // A missing profile file is not an error: nothing changes and the result is true.
  return true;
}
String fileData = NTUtils.readDataFromFile(mappingFile);
Log.debugLog(className, "updateSelectorMapping", "", "", " data"+fileData);  
JsonArray arrObj = new JsonArray();

 if(fileData != null && !(fileData.equals("")))
 {
   // The file must hold a JSON array. Any other content throws on the cast and ends in the catch,
   // which returns false.
   arrObj = (JsonArray)parser.parse(fileData);

   // The entries of the old selector and url receive the four values; pagename is left unchanged.
   for (int i=0; i<arrObj.size(); i++) 
   {
     Log.debugLog(className, "updateSelectorMapping", "", "", " arrObj.get(i)"+ arrObj.get(i) );
     
     msgObj = arrObj.get(i);
   
     // Every entry whose oldSelector and url equal the request's oldcss and msgurl is updated;
     // there is no break after the first match.
     if( msgObj!=null && ((JsonElement) msgObj).isJsonObject()
         && jobj.get("oldcss").getAsString().equals(((JsonElement) msgObj).getAsJsonObject().get("oldSelector").getAsString())
         && jobj.get("msgurl").getAsString().equals(((JsonElement) msgObj).getAsJsonObject().get("url").getAsString()))
     {
       // addProperty overwrites keys on the element inside arrObj itself, so writing arrObj back
       // saves the edits.
       tmpObj = ((JsonElement) msgObj).getAsJsonObject();
       tmpObj.addProperty("oldSelector", jobj.get("oldcss").getAsString());
       tmpObj.addProperty("newSelector", jobj.get("newcss").getAsString());
       tmpObj.addProperty("url", jobj.get("msgurl").getAsString());
       tmpObj.addProperty("type", jobj.get("type").getAsString());
       
       Log.debugLog(className, "updateSelectorMapping", "", "", " tmpObj"+ tmpObj);
    
    }
  }
    NTUtils.writeDataInFile(dFile, arrObj.toString(), true, false);
    
 }
 else
 {
   // An empty file is left untouched and reported as success.
   return true;
 }
}
 catch(Exception e)
 {
   Log.stackTraceLog(className, "updateSelectorMapping", "", "", "Exception:", e);
   return false;
 }
  
  
return true;
}
}
