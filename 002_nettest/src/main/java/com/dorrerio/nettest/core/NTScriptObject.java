/*
 * Stores and serves the script objects, pre-scripts and page templates used by the nettest
 * screens, keeping some data in JSON files under the work paths and some in per-client tables
 * whose names end in Config.getClientId(). Script objects come from ntscriptobject_<client> and
 * are combined with a test run's profile file (getDataObjectFromProfile) or with a parsed data set
 * (getDataObject, which reads rows through gettingScriptObject). Each pre-script is kept twice: as
 * an entry in the JSON array prescript/preScript.json appended by addPreScriptData, and as rows in
 * ntprepostscriptmapping_<client> that map its "default/default/"-prefixed name to page state ids
 * (type 0) or test case ids. addPreScript deletes the rows for the first entry's name, then reads
 * the remaining mappings so it can skip keys that already exist; DeletePreScript clears both the
 * rows and the file entry. Most methods catch and log their own exceptions and return a fallback
 * value instead of throwing.
 */
package com.dorrerio.nettest.core;

import com.dorrerio.nettest.tool.NTScrObjDataSetCompare;
import com.dorrerio.nettest.util.Config;
import com.dorrerio.nettest.util.DBConnectionManager;
import com.dorrerio.nettest.util.Log;
import com.dorrerio.nettest.util.NTQueryUtils;
import com.dorrerio.nettest.util.NTUtils;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import pac1.Bean.TestAssetUtility;

public class NTScriptObject {
 /**
  * Passed as the class tag to every Log call.
  */
 private  String className="NTScriptObject";
 /**
  * Shared serialiser and parser; the parser turns stored strings back into JSON trees, and gson
  * writes arrays and objects back out as strings.
  */
 Gson gson = new Gson();
 JsonParser jsonParser = new JsonParser();
    /**
     * Writes the caller's JSON text unchanged to ntScript_Object.json under the work env path, the
     * same file getScriptObject reads. The result is true unless the write throws.
     */
    public boolean insertScriptObject(String json)
    {
         Log.debugLog(className, "insertScriptObject", "", "", "Method start");
        try{
            String fileName=Config.getWorkEnvPath()+"/webapps/sys/nettest/ntScript_Object.json";
              NTUtils.writeDataInFile(new File(fileName), json, true, false);
            return true;
        }catch(Exception e)
        {
            Log.stackTraceLog(className, "insertScriptObject", "", "", "Exception:", e);
              return false;
        }
      
    }
    
    /**
     * Returns the raw text of the file insertScriptObject writes, or null if reading throws.
     */
    public String getScriptObject()
    {
          Log.debugLog(className, "getScriptObject", "", "", "Method start");
        String scriptObj="";
        try{
             String fileName=Config.getWorkEnvPath()+"/webapps/sys/nettest/ntScript_Object.json";
           scriptObj=NTUtils.readDataFromFile(fileName);
           
            return scriptObj;
        }catch(Exception e)
        {
            Log.stackTraceLog(className, "getScriptObject", "", "", "Exception:", e);
              return null;
        }
    }
    
     /**
      * Builds one JSON answer from a profile file and the script object stored for sid. The
      * profile is looked for first under TR<tcid>, then under the parent run TR<trid>. The script
      * object comes from the ntscriptobject row whose tcid column equals sid. Fields that hold the
      * same value in both are collected into "match", and the stored script object is attached as
      * "scriptobject". Returns "{}" when no script object is stored, when it is "{}", or on any
      * exception, including a profile that is not a JSON object.
      */
     public String getDataObjectFromProfile(int tcid, int sid,String filename,int trid)
    {
          Log.debugLog(className, "getDataObjectFromProfile", "", "", "Method Start"); 
           String obj="";
       ResultSet rst = null;
        try{
          
             // Only the part of filename before its first underscore is used here; e.g. tcid 12
             // and filename "login_3" give <workPath>/logs/TR12/profile/PR_login.json.
             String filePath=Config.getWorkPath()+"/logs/TR"+tcid+"/profile/"+"PR_"+(filename.split("_")[0])+".json";
               Log.debugLog(className, "getDataObjectFromProfile", "", "", "filePath: "+filePath); 
             if( new File(filePath).exists()) 
             {
           obj=NTUtils.readDataFromFile(filePath);
             }
           Log.debugLog(className, "getDataObjectFromProfile", "", "", "obj: "+obj); 
           // fall back to the profile kept under the parent test run
           if(obj.equals("") || obj == null)
           {
               // The fallback path uses the whole filename; e.g. trid 4, tcid 12 and "login_3"
               // give <workPath>/logs/TR4/TR/TR12/profile/PR_login_3.json.
               String filePath2=Config.getWorkPath()+"/logs/TR"+trid+"/TR/TR"+tcid+"/profile/"+"PR_"+filename+".json";
                        Log.debugLog(className, "getDataObjectFromProfile", "", "", "filePath: "+filePath2); 
           obj=NTUtils.readDataFromFile(filePath2);
           }

            String q="select scriptobject from ntscriptobject_"+Config.getClientId()+" where tcid ="+sid;
             Log.debugLog(className, "getDataObjectFromProfile", "", "", "query: "+q);

          rst = DBConnectionManager.executeQuery(q);
          String scriptObjData = null;
          // With several rows, the value of the last row read is the one kept.
          while(rst.next())
              {
                scriptObjData=rst.getString("scriptobject");
              }
          rst.close();
           JsonObject matchobj = new JsonObject();
           // Returning here means no match is computed and the profile text read above is not
           // returned.
           if (scriptObjData == null || scriptObjData.equals("{}"))
               return "{}";
           JsonObject objNew =(JsonObject) jsonParser.parse(scriptObjData);
            JsonObject DataObj = (JsonObject) jsonParser.parse(obj);
                  // collect profile data values that equal the script object's values
                  for(Map.Entry<String,JsonElement> entry:objNew.entrySet())
               {
                   // Only top-level keys of the script object that also name an object inside the
                   // profile's "dataObj" are compared.
                   if(DataObj.get("dataObj") != null && DataObj.get("dataObj").getAsJsonObject().getAsJsonObject(entry.getKey()) != null)
                   {
                      for(Map.Entry<String,JsonElement> entrydata: DataObj.get("dataObj").getAsJsonObject().getAsJsonObject(entry.getKey()).entrySet())
                      {
                         // JsonElement.equals compares by value, so "a" matches "a" but not the
                         // number 1 against the string "1"; e.g. script
                         // {"login":{"user":"a","pwd":"b"}} and dataObj
                         // {"login":{"user":"a","pwd":"x"}} give match {"user":"a"}.
                         if(objNew.get(entry.getKey()).getAsJsonObject().get(entrydata.getKey())!= null && objNew.get(entry.getKey()).getAsJsonObject().get(entrydata.getKey()).equals(entrydata.getValue()))
                         {
                            // The key is the inner field name alone, so equal field names under
                            // different top-level keys share one entry in "match" and the later
                            // one wins.
                            matchobj.addProperty(entrydata.getKey().toString(), objNew.get(entry.getKey()).getAsJsonObject().get(entrydata.getKey()).getAsString());
                         }
                      }
                   }
               }
            DataObj.add("match", matchobj);
            // The script text is parsed again, so the tree added here is separate from objNew,
            // which was walked above.
            DataObj.add("scriptobject",jsonParser.parse(scriptObjData));
          Log.debugLog(className, "getDataObjectFromProfile", "", "", "profileTmp:-- " + DataObj);   
          
                obj=DataObj.toString();
             return obj;
        }catch(Exception e)
        {
             Log.stackTraceLog(className, "getDataObjectFromProfile", "", "", "Exception:", e);
             return "{}";
        }
    }
    
    /**
     * One row of ntscriptobject_<client> with every column kept as a string; gettingScriptObject
     * fills it and getDataObject reads it. As a non-static inner class, instances are created only
     * from instance methods of NTScriptObject.
     */
    public class scriptObjData
    {
        public String sid;
        public String tcid;
        public String scriptObject;
    }
    
     /**
      * Takes a comma-separated list of test case ids and returns a JSON object keyed by tcid. Each
      * value holds the data set entries that NTScrObjDataSetCompare.findMatch pairs with that
      * case's script object, under "dataset", plus the parsed script object under "scriptobject".
      * E.g. tcid "7" whose findMatch result is {"a":1} yields
      * {"7":{"dataset":{"a":1},"scriptobject":{...}}}. Returns null on any exception, including an
      * invalid id list.
      */
     public String getDataObject(String array)
    {
        Log.debugLog(className, "getDataObject", "", "", "Method Start");
        Log.debugLog(className, "getDataObject", "", "", "data:-- " + array);
        try{
           JsonObject map = new JsonObject();
          NTScrObjDataSetCompare obj = new NTScrObjDataSetCompare();
          ArrayList<scriptObjData> scriptObjList=gettingScriptObject(array);
         // The data set is parsed once and reused for every row in the loop below.
         JsonObject Objectfrom = obj.parseDataSetJson();
         
         for(int i = 0; i < scriptObjList.size();i++)
         {
              // Rows whose script object is null, empty or the literal text "null" are left out of
              // the result entirely.
              if (scriptObjList.get(i)!= null && scriptObjList.get(i).scriptObject != null && scriptObjList.get(i).scriptObject != null && !scriptObjList.get(i).scriptObject.equals("") && !scriptObjList.get(i).scriptObject.equals(null) && !scriptObjList.get(i).scriptObject.equals("null"))
              {
            JsonObject scriptObj2 = obj.findMatch(Objectfrom, scriptObjList.get(i).scriptObject);
             // move the matched entries under "dataset"
             JsonObject dataset = new JsonObject();
             for(Map.Entry<String, JsonElement> entry : scriptObj2.entrySet())
   {
       dataset.add(entry.getKey(),entry.getValue());
   }
             // Starting a fresh object leaves only "dataset" and "scriptobject" in each entry;
             // "dataset" is omitted when findMatch found nothing.
             scriptObj2 = new JsonObject();
             if(!dataset.entrySet().isEmpty())
                 scriptObj2.add("dataset", dataset);
           
            scriptObj2.add("scriptobject",jsonParser.parse(scriptObjList.get(i).scriptObject));
            // JsonObject.add replaces an existing key, so if two rows share a tcid, the later
            // row's entry is the one kept.
            map.add(scriptObjList.get(i).tcid, scriptObj2);
               Log.debugLog(className, "getDataObject", "", "", "map:-- " + map);
              }
         }
         return map.toString();
     } catch (Exception e) {
            Log.stackTraceLog(className, "getDataObject", "", "", "Exception:", e);
            return null;
        } 
    }
    
    
    /**
     * The argument is a comma-separated id list, not a single tcid. toIdList turns each part into
     * a number before it reaches the query, so a non-numeric part throws, and the method returns
     * the empty list. Row order is whatever the database returns, since the query has no ORDER BY.
     */
    public ArrayList<scriptObjData> gettingScriptObject(String tcid)
    {
        Log.debugLog(className, "gettingScriptObject", "", "", "Method Start");
        Connection conn = null;
       PreparedStatement ps = null;
       ResultSet rst = null;
       ArrayList<scriptObjData> list=new ArrayList<>();
        try{
          String q="select * from ntscriptobject_"+Config.getClientId()+" where tcid in ("+toIdList(tcid)+")";
           
          Log.debugLog(className, "gettingScriptObject", "", "", "query is:"+q);
          rst = DBConnectionManager.executeQuery(q);
         
          while(rst.next())
              {
                  scriptObjData scriptobj=new scriptObjData();
                  scriptobj.tcid=rst.getString("tcid");
                  scriptobj.sid=rst.getString("sid");
                  scriptobj.scriptObject=rst.getString("scriptobject");
                  list.add(scriptobj);
              }
            return list;
        }catch(Exception e)
        {
             Log.stackTraceLog(className, "gettingScriptObject", "", "", "Exception:", e);
            return list;
        }finally{
            // Runs on both the normal and the exception path, so the result set is released either
            // way.
            NTQueryUtils.closeDBResources(conn, ps, rst);
        }
    }
    
   
    /**
     * Lists every mapping row of ntprepostscriptmapping_<client>. If a row fails to convert, for
     * example because its timestamp is null and Long.parseLong throws, the rows gathered before it
     * are returned.
     */
    public ArrayList<NTPreScriptDataList> getPreScript()
    {
          Log.debugLog(className, "getPreScript", "", "", "Method start");
        Connection conn = null;
        PreparedStatement ps = null;
        ResultSet rst = null;
        // The pattern has two spaces between month and year, and it formats in the JVM's default
        // time zone.
        SimpleDateFormat format = new SimpleDateFormat("dd MMM  yyyy HH:mm");
         ArrayList<NTPreScriptDataList> list=new ArrayList<>();
         
        try{
            String q = "SELECT  * FROM ntprepostscriptmapping_"+Config.getClientId() ;
            Log.debugLog(className, "getPreScript", "", "", "query:"+q);
            rst = DBConnectionManager.executeQuery(q);
            while(rst.next())
            {
                NTPreScriptDataList obj=new NTPreScriptDataList();
               obj.id = rst.getInt("id");
                obj.type = rst.getInt("type");
                // JDBC getInt returns 0 for SQL NULL, so rows mapped to a test case report
                // pagestateid 0.
                obj.pagestateid = rst.getInt("pagestate_id");
                obj.prescript = rst.getString("prescript");
                // The column holds seconds and Date expects milliseconds; e.g. 86400 becomes
                // 86400000 ms, which prints as "02 Jan  1970 00:00" in UTC.
                obj.timestamp = format.format(new Date(Long.parseLong(rst.getString("timestamp"))*1000));
                list.add(obj);
            }
            
        }catch(Exception e)
        {
            Log.stackTraceLog(className, "getPreScript", "", "", "Exception:", e);
            return list;
        }finally{
            NTQueryUtils.closeDBResources(conn, ps, rst);
        }
        return list;
      
    }
    
    /**
     * Returns the array kept in preScript.json with its order reversed. It returns "[]" when the
     * file is missing or empty, and null when the content is not a JSON array or reading fails.
     * This file sits under getWorkPath, while ntScript_Object.json sits under getWorkEnvPath.
     */
    public String getPreScriptData()
    {
        Log.debugLog(className, "getPreScriptData", "", "", "Method start");
        Connection conn = null;
        PreparedStatement ps = null;
        ResultSet rst = null;
        try{
            String fileName=Config.getWorkPath()+"/webapps/sys/nettest/prescript/preScript.json";
            File file = new File(fileName);
            if(!file.exists())
            {
                return "[]";
            }
            String arryList=NTUtils.readDataFromFile(fileName);
            if(arryList == null || arryList.equals(""))
            {
                return "[]";
            }
            JsonArray object = (JsonArray) jsonParser.parse(arryList);
            // newest entries first
            JsonArray obj1 = new JsonArray();
            // addPreScriptData appends new entries at the end, so reading back to front gives the
            // newest first; e.g. [A,B,C] becomes [C,B,A].
            for(int i = object.size()-1; i >=0; i--)
            {
                obj1.add(object.get(i));
            }
            return gson.toJson(obj1);
        }catch(Exception e)
        {
            
             Log.stackTraceLog(className, "getPreScriptData", "", "", "Exception:", e);
             return null;
        }finally{
            NTQueryUtils.closeDBResources(conn, ps, rst);
        }
      
    }
    
    /**
     * Input is a JSON array of objects with "name", "id" (a comma-separated id string), "type" and
     * "timestamp". Each id becomes one mapping row whose prescript is "default/default/<name>".
     * Each member must be present, though "type" and "timestamp" may be JSON null. A missing
     * member makes get return null, and the call ends with false, possibly after some rows were
     * already inserted.
     */
    public boolean addPreScript(String preScript)
    {
         Log.debugLog(className, "addPreScript", "", "", "Method start");
     
         try{
              JsonArray array= (JsonArray) jsonParser.parse(preScript);
              String q = null;
              if (array.size() > 0)
              {
                  JsonObject o=array.get(0).getAsJsonObject();
                 // Only the first element's name has its old rows deleted; the rows of other names
                 // in the same array stay, and the check below skips their ids.
                 updatePreScript(o.get("name").getAsString());
              }
              
              // Read once before the loop and not updated as rows are inserted, so an id that
              // appears twice within the same call is inserted each time.
              HashMap<Integer, String> m=getPreScrip();
               String[] tmp1=null;
               long timestamp;
                for(int i=0;i<array.size();i++)
                {
                    JsonObject obj=array.get(i).getAsJsonObject();
                     tmp1=obj.get("id").getAsString().split(",");

                         for(int j=0;j<tmp1.length;j++)
                         {
                             if(obj.get("timestamp").isJsonNull())
                             {
                                 // A null timestamp is replaced by the current time in seconds,
                                 // the same unit addPreScriptData stores.
                                 timestamp = System.currentTimeMillis()/1000;
                             }
                             else
                             {
                                 timestamp = obj.get("timestamp").getAsLong();
                             }

                             String name = "default/default/" + obj.get("name").getAsString();
                             int id = Integer.parseInt(tmp1[j]);
                             int key = id;

                            // type 0 maps to a page state, anything else to a test case
                            if(!obj.get("type").isJsonNull() && obj.get("type").getAsInt() == 0)
                            {
                                 q="INSERT INTO "+" ntprepostscriptmapping_"+Config.getClientId()+" (pagestate_id,type,prescript,timestamp) values("+id+","+obj.get("type").getAsInt()+",'"+escapeSql(name)+"',"+timestamp+")";
                            }
                            else
                            {
                                // The complement keeps test case keys apart from page state keys
                                // in m; e.g. tcid 5 is checked as ~5 = -6, while page state 5 is
                                // checked as 5.
                                key = ~id;
                                // A null type is stored as 1.
                                q="INSERT INTO "+" ntprepostscriptmapping_"+Config.getClientId()+" (tcid,type,prescript,timestamp) values("+id+","+(obj.get("type").isJsonNull() ? 1 : obj.get("type").getAsInt())+",'"+escapeSql(name)+"',"+timestamp+")";
                            }
                             
                           

                             // skip ids that already have a mapping
                             if(!m.containsKey(key))
                             {
                                 try{
                                      // A failed insert is logged, and the loop moves on to the
                                      // remaining ids.
                                      DBConnectionManager.insertQuery(q);
                                 }catch(SQLException e)
                                 {
                                     Log.stackTraceLog("DBConnectionManager", "insertQuery", "", "", "Exception: ", e);
                                 }
                              
                             }
                       }
                }
            return true;
         }catch(Exception e)
        {
             Log.stackTraceLog(className, "addPreScript", "", "", "Exception:", e); 
              return false;
        }
        
    }
    
    /**
     * One mapping row as returned by getPreScript, with the timestamp already formatted as text.
     */
    public class NTPreScriptDataList
    {
        public int id;
        public int type;
        public int pagestateid;
        public String prescript;
        public String timestamp;
    }
    
    /**
     * Maps every existing mapping row to its prescript. The key is pagestate_id when that column
     * is non-null, otherwise the complemented tcid, matching the keys addPreScript computes. A
     * later row with the same key overwrites an earlier one. On failure, the rows read so far are
     * returned.
     */
    private HashMap<Integer,String> getPreScrip()
    {
           Log.debugLog(className, "getPreScrip", "", "", "Method start");
        Connection conn = null;
        PreparedStatement ps = null;
        ResultSet rst = null;
        HashMap<Integer, String> map=new HashMap<>();
        try{
            String q = "SELECT  * FROM ntprepostscriptmapping_"+Config.getClientId() ;
              Log.debugLog(className, "getPreScrip", "", "", "query:"+q);
              rst = DBConnectionManager.executeQuery(q);
              while(rst.next())
              {
                 if (rst.getString("pagestate_id") !=null)
                 {
                     map.put(rst.getInt("pagestate_id"), rst.getString("prescript"));
                 }
                 
                 else
                 {
                      // test case ids are stored complemented so they never share a key with page state ids
                      map.put(~rst.getInt("tcid"), rst.getString("prescript"));
                 }
              }
            return map;
        }catch(Exception e)
        {
            Log.stackTraceLog(className, "getPreScrip", "", "", "Exception:", e);
            return map;
        }finally{
            NTQueryUtils.closeDBResources(conn, ps, rst);
        }
      
    }
    
    /**
     * Appends one pre-script entry to preScript.json, creating the directory and an empty file if
     * needed. The entry is the parsed object with "name" copied from its "dirName" and "timestamp"
     * set to the current time in seconds. The whole array is then written back. An entry with a
     * name already in the file is appended again rather than replaced. Returns false if the
     * directory still does not exist after mkdirs, if reading returns null, or on any exception.
     */
    public boolean addPreScriptData(String data)
    {
         Log.debugLog(className, "addPreScriptData", "", "", "Method start");
        try{
            String preScriptDirectiory=Config.getWorkPath()+"/webapps/sys/nettest/prescript/";
            File file = new File(preScriptDirectiory);
            if(!file.exists())
            {
                file.mkdirs();
            }
            if(!file.exists())
            {
                return false;
            }
            File file1=new File(preScriptDirectiory+"preScript.json");
            if(!file1.exists())
            {
                file1.createNewFile();
            }
            String arryList=NTUtils.readDataFromFile(preScriptDirectiory+"preScript.json");
            if(arryList == null)
            {
                return false;
            }
            JsonArray array = new JsonArray();
            // An empty file, as just created above, starts a new array instead of being parsed.
            if(arryList.equals(""))
            {
                 array  = new JsonArray();
            }
            else
            {
                 array = (JsonArray) jsonParser.parse(arryList);
            }
            
            
            JsonObject obj= (JsonObject) jsonParser.parse(data);
            obj.addProperty("name", obj.get("dirName").getAsString());
             obj.addProperty("timestamp", System.currentTimeMillis()/1000);
            array.add(obj);
            
            Log.debugLog(className, "addPreScriptData", "", "", "arryList:== "+gson.toJson(array));
            
            NTUtils.writeDataInFile(new File(preScriptDirectiory+"preScript.json"),gson.toJson(array), true, false);
            return true;
        }catch(Exception e)
        {
            Log.stackTraceLog(className, "addPreScriptData", "", "", "Exception:", e);
            return false;
        }
        
    }
    
    /**
     * Returns true only when the script directory named by the project details exists under the
     * user's active work profile. The details must carry "projectName", "subProjectName" and
     * "dirName"; a missing one throws and the result is false.
     */
    public boolean checkPreScriptName(String projectDetails, String USER_NAME)
    {
         Log.debugLog(className, "checkPreScriptName", "", "", "Method Start");
         try{
             JsonObject projectObj=(JsonObject) jsonParser.parse(projectDetails);
             {
                // An empty user name is looked up as "dorrerio" but placed in the path as "admin"
                // below; the profile lookup must run before that rename.
                if(USER_NAME == null || USER_NAME.equals("")) USER_NAME = "dorrerio";
                 // The work profile is looked up with the user name as given, or with the
                 // replacement name when it was empty.
                 String activeWorkProfile=TestAssetUtility.getActiveWorkProfile(USER_NAME);
                 
                  String project_Name = projectObj.get("projectName").getAsString();
                  String subproject_Name = projectObj.get("subProjectName").getAsString();
                  String scriptname = projectObj.get("dirName").getAsString();
                  String dir="workspace/";
                 
                 if(USER_NAME.equals("dorrerio")) USER_NAME="admin";
                String scriptpath =USER_NAME+"/"+activeWorkProfile+"/dorrerio/";
                
                // E.g.
                // <workPath>/workspace/admin/<profile>/dorrerio/<project>/<subProject>/scripts/<dirName>.
                scriptname=Config.getWorkPath()+"/"+dir+scriptpath+project_Name+"/"+subproject_Name+"/scripts/"+scriptname;
                File file=new File(scriptname);
                if(!file.exists())
                {
                    return false;
                }
                boolean check=file.isDirectory();
                if(!check)
                {
                    return false;
                }
                 return true;
             }
               
         }catch(Exception e)
         {
             Log.stackTraceLog(className, "checkPreScriptName", "", "", "Exception:", e);
             return false;
         }
    }
    
     /**
      * Returns {"testcase":[...],"pagestate":[...]} for every mapping row of
      * "default/default/<dirName>". Type 0 rows contribute their pagestate_id, and all other rows
      * their tcid. Each id is parsed as JSON, so numeric ids come out as numbers; e.g. rows (type
      * 0, page state 3) and (type 1, tcid 8) give {"testcase":[8],"pagestate":[3]}. Both arrays
      * are added only after all rows are read, so a failure part way through yields "{}".
      */
     public String getPreScriptInfo(String dirName)
    {
        Log.debugLog(className, "getPreScriptInfo", "", "", "Method start");
        Connection conn = null;
        PreparedStatement ps = null;
        ResultSet rst = null;
        JsonObject valObj=new JsonObject();
        try{
            String q = "SELECT  * FROM ntprepostscriptmapping_"+Config.getClientId() +" where prescript="+"'default/default/"+escapeSql(dirName)+"'";
            Log.debugLog(className, "getPreScriptInfo", "", "", "query:"+q);
            rst = DBConnectionManager.executeQuery(q);
            JsonArray array = new JsonArray();
            JsonArray arr = new JsonArray();
            while(rst.next())
            {
                if(rst.getInt ("type") == 0)
                {
                     arr.add(jsonParser.parse(rst.getString("pagestate_id")));
                 }
                else
                {
                    array.add(jsonParser.parse(rst.getString("tcid")));
               
                }
            }
            valObj.add("testcase", array);
            valObj.add("pagestate", arr);
        }catch(Exception e)
        {
            Log.stackTraceLog(className, "getPreScriptInfo", "", "", "Exception:", e);
        }finally{
            NTQueryUtils.closeDBResources(conn, ps, rst);
        }
        return gson.toJson(valObj);
      
    }
    
      /**
       * Records a template name for a page in templates.json, stored as
       * {pagename:{id:templatename}}. This file sits under webapps/nettest/sys/nettest, unlike the
       * prescript files. An existing id is never overwritten; e.g.
       * {"pagename":"home","id":"4","templatename":"t1"} on an empty file gives
       * {"home":{"4":"t1"}}, and repeating it with "t2" leaves "t1". Returns false for null or
       * empty data and on any exception.
       */
      public boolean insertTemplateDetaild(String data)
     {
          Log.debugLog(className, "insertTemplateDetaild", "", "", "Method start");
        JsonObject array=new JsonObject();
    
    
        try
        {
            if(data == null || data.equals(""))
            {
                return false;
            }
            String fileName=Config.getWorkPath()+"/webapps/nettest/sys/nettest/templates.json";
            File dir=new File(fileName);
            if(!dir.exists())
            {
                dir.createNewFile();
            }
            JsonObject datavalues=new JsonParser().parse(data).getAsJsonObject();
            String jsonvalue=NTUtils.readDataFromFile(fileName);
             if(!jsonvalue.equals(""))
            {

               
                 array=new JsonParser().parse(jsonvalue).getAsJsonObject();
              
            }
            // For an existing page, an entry with no "id" adds nothing, but the file is still
            // rewritten.
            if(array.get(datavalues.get("pagename").getAsString()) != null)
            {
                JsonObject obj=array.get(datavalues.get("pagename").getAsString()).getAsJsonObject();
                if(datavalues.get("id") != null && obj.get(datavalues.get("id").getAsString()) == null)
                obj.addProperty(datavalues.get("id").getAsString(), datavalues.get("templatename").getAsString());
               
            }
            else
            {
                JsonObject obj=new JsonObject();
                obj.addProperty(datavalues.get("id").getAsString(), datavalues.get("templatename").getAsString());
                array.add(datavalues.get("pagename").getAsString(), obj);
               
            }
            // The file is removed before writing, so the new content holds the whole merged
            // object.
            File file=new File(fileName);
            if(file.exists())
                file.delete();
            NTUtils.writeDataInFile(file, array.toString(), false, false);
            return true;
        }catch(Exception e)
        {
            Log.stackTraceLog(className, "insertTemplateDetaild", "", "", "Exception:", e);
            return false;
        }
        
        
     }
      
      /**
       * Returns the raw text of the file insertTemplateDetaild maintains, or null if reading
       * throws.
       */
      public String getTemplateDetails()
      {
           Log.debugLog(className, "getTemplateDetails", "", "", "Method start");
          try
        {
              String fileName=Config.getWorkPath()+"/webapps/nettest/sys/nettest/templates.json";
              String templateDetails=NTUtils.readDataFromFile(fileName);
              return templateDetails;
          }catch(Exception e)
          {
               Log.stackTraceLog(className, "getTemplateDetails", "", "", "Exception:", e);
            return null;
          }
      }
      
       /**
        * Deletes every mapping row for "default/default/<name>". It returns true even when the
        * delete fails, since a failure is only logged; addPreScript calls it before inserting the
        * new rows for a name.
        */
       public boolean updatePreScript(String name)
    {
       Log.debugLog(className, "updatePreScript", "", "", "Method start");
       try
       {
            String q="delete from ntprepostscriptmapping_"+Config.getClientId()+" where prescript='"+"default/default/"+escapeSql(name)+"'";
            Log.debugLog(className, "addPreScript", "", "", "q:"+q); 
            DBConnectionManager.updateQuery(q);
           
       }catch(Exception e)
       {
           Log.stackTraceLog(className, "updatePreScript", "", "", "Exception:", e);
       }
        return true;
    }
       
      /**
       * Removes a pre-script from the database rows first, then from preScript.json. The result is
       * the file step's result alone. Null or empty input returns false before either step runs.
       */
      public boolean DeletePreScript(String data)
      {
         Log.debugLog(className, "DeletePreScript", "", "", "Method start");
         try
         {
             if(data == null || data.equals("")) return false;
             updatePreScript(data);
             return  updatePreScriptData(data);
             
         }catch(Exception e)
         {
              Log.stackTraceLog(className, "DeletePreScript", "", "", "Exception:", e);
              return false;
         }
      }
      
      /**
       * Rewrites preScript.json with every entry whose "name" differs from the argument; e.g.
       * [{name:a},{name:b}] with "a" becomes [{name:b}]. Returns true even when no entry matched,
       * false when the file is missing or empty, and false if any entry lacks "name", because the
       * resulting exception is caught.
       */
      public boolean updatePreScriptData(String name)
      {
          Log.debugLog(className, "updatePreScriptData", "", "", "Method start");
        Connection conn = null;
        PreparedStatement ps = null;
        ResultSet rst = null;
        try{
            String fileName=Config.getWorkPath()+"/webapps/sys/nettest/prescript/preScript.json";
            File file = new File(fileName);
            if(!file.exists())
            {
                return false;
            }
            String arryList=NTUtils.readDataFromFile(fileName);
            JsonArray array = new JsonArray();
            if(arryList == null || arryList.equals(""))
            {
                return false;
            }
            JsonArray object = (JsonArray) jsonParser.parse(arryList);
            // keep every entry except the one with the given name
            for(int i = 0; i < object.size(); i++)
            {
                JsonObject obj=object.get(i).getAsJsonObject();
                if(!name.equals(obj.get("name").getAsString()))
                {
                  array.add(obj);
                }
            }
            NTUtils.writeDataInFile(file, array.toString(), true, false);
            return true;
        }catch(Exception e)
        {
            
             Log.stackTraceLog(className, "updatePreScriptData", "", "", "Exception:", e);
             return false;
        }finally{
            NTQueryUtils.closeDBResources(conn, ps, rst);
        }
      }

      /**
       * The script name a test case runs under once NTPreScriptHandler has merged its pre-scripts:
       * the last part of its scripturl, then "_Pre" and the last part of each pre-script, sorted.
       * The pre-scripts are those of the page state named by the first completeSequence entry
       * (type 0 rows), else those mapped to the tcid (type 1 rows). Without completeSequence the
       * plain name is returned, and null for an unknown tcid.
       */
      public String getmergedScriptName(String tcId)
      {
        Log.debugLog(className, "getmergedScriptName", "", "", "Method start tcId: " + tcId);
        Connection conn = null;
        PreparedStatement ps = null;
        ResultSet rst = null;
        try{
            conn = DBConnectionManager.getConnection();
            ps = conn.prepareStatement("select scripturl, completesequence from nttestcaserecord_"+Config.getClientId()+" where tcid = ?");
            // A tcId that is not an integer after trimming throws here, and the method returns
            // null.
            ps.setInt(1, Integer.parseInt(tcId.trim()));
            rst = ps.executeQuery();
            if(!rst.next())
                return null;
            // Only the last path segment is kept; e.g. scripturl "a/b/login" gives "login".
            String[] url = rst.getString("scripturl").split("/");
            StringBuilder name = new StringBuilder(url[url.length-1]);
            String seq = rst.getString("completesequence");
            if(seq == null)
                return name.toString();
            // Only the first element of completesequence is considered; the method returns null if
            // the sequence is an empty array.
            JsonObject first = jsonParser.parse(seq).getAsJsonArray().get(0).getAsJsonObject();
            boolean byPage = first.get("type").getAsString().equals("page") && first.get("pageStat") != null;
            // The first result set and statement are closed before ps is reused for the second
            // query; the connection stays open and is released in finally.
            rst.close();
            ps.close();
            ps = conn.prepareStatement("select distinct prescript from ntprepostscriptmapping_"+Config.getClientId()
                    +(byPage ? " where type = 0 and pagestate_id = any(string_to_array(?, ',')::int[])" : " where type = 1 and tcid = ?"));
            // The single parameter is bound as text for the page-state query and as an Integer for
            // the tcid query.
            ps.setObject(1, byPage ? first.get("pageStat").getAsString() : (Object) Integer.parseInt(tcId.trim()));
            rst = ps.executeQuery();
            ArrayList<String> preScripts = new ArrayList<>();
            while(rst.next())
                preScripts.add(rst.getString("prescript").replaceAll(".*/", ""));
            // Natural ordering makes the name independent of row order; e.g. "login" with
            // pre-scripts pre2 and pre1 becomes "login_Prepre1_Prepre2".
            preScripts.sort(null);
            for(String preScript : preScripts)
                name.append("_Pre").append(preScript);
            return name.toString();
        }catch(Exception e)
        {
            Log.stackTraceLog(className, "getmergedScriptName", "", "", "Exception:", e);
            return null;
        }finally{
            NTQueryUtils.closeDBResources(conn, ps, rst);
        }
      }

      // doubles single quotes so a value can sit inside an SQL string literal
      private static String escapeSql(String value)
      {
          // E.g. it's becomes it''s; a null value is returned as null.
          return value == null ? null : value.replace("'", "''");
      }

      // rebuilds a comma separated list of numeric ids for an IN clause
      private static String toIdList(String ids)
      {
          StringBuilder sb = new StringBuilder();
          for (String part : ids.split(","))
          {
              if (sb.length() > 0) sb.append(',');
              // Each part is trimmed and parsed, so " 3, 4 " gives "3,4"; an empty or non-numeric
              // part, as in "3,,4", throws NumberFormatException.
              sb.append(Long.parseLong(part.trim()));
          }
          return sb.toString();
      }
}
