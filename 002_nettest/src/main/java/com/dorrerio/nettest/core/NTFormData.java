/*
 * Reads form metadata from per-client database tables and manages form-to-field mappings, both as
 * database rows and as per-profile JSON files under the work path. getinfoForPageMetaData picks a
 * remote data source that has metadata rows, and sendFormData queries that source.
 * getAllKeysNameInJson reads dataset files and walks them recursively through callJsonObject,
 * calljsonArray and callJsonObject1, which add dotted key paths to the instance fields main and
 * main_id. insertFormData writes or merges a profile file and keeps releaseMapping.json mapping
 * release names to profile names, and the getProfile methods return those files' text.
 */
package com.dorrerio.nettest.core;

import com.dorrerio.nettest.util.Config;
import com.dorrerio.nettest.util.DBConnectionManager;
import com.dorrerio.nettest.util.Log;
import com.dorrerio.nettest.util.NTQueryUtils;
import com.dorrerio.nettest.util.NTUtils;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.lang.reflect.Type;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class NTFormData {

  /**
   * Holds the quoted key paths gathered by the JSON walk. It is never cleared, so a second
   * getAllKeysNameInJson call on the same instance also returns the keys found earlier.
   */
  public ArrayList<String> main = new ArrayList<String>();
  public Map.Entry<String, JsonElement> entry;
  /**
   * Set by callJsonObject to the top-level key being walked. calljsonArray and callJsonObject1 use
   * it as the first segment of each path and compare it to entry keys by reference.
   */
  public String main_id = "";
  public JsonParser parser = new JsonParser();
  /**
   * Reassigned to a pretty-printing instance by insertFormData, so later calls on this instance
   * use that one.
   */
  Gson gson = new Gson();

  private static String className = NTFormData.class.getSimpleName();

  /**
   * Gets the ip and client id from getinfoForPageMetaData, then reads the rows with entity types
   * 301 and 302 from that client's metadata table. Any exception, including a null array from
   * getinfoForPageMetaData, is logged and yields the rows read so far, usually an empty list.
   */
  public ArrayList<NTFormDataList> sendFormData() {
    Log.debugLog(className, "sendFormData", "", "", "start method");
    Connection conn = null;
    PreparedStatement stmt = null;
    ResultSet rs = null;
    ArrayList<NTFormDataList> formdata = new ArrayList<>();
    try {
      String ip = null;
      String[] strArr = getinfoForPageMetaData();
      ip = strArr[0];
      String clientid = strArr[1];
      Log.debugLog(className, "sendFormData", "", "", "clientid and ip:"+clientid+" : "+ip);

      String query = null;
      // clientid is null only when the data source list was empty, because otherwise the loop
      // there always assigns the last source's values. In that case the configured client id is
      // used.
      if (clientid == null) {        
        query = "SELECT  * FROM nvdynamicmetadatatable_" + Config.getClientId() + " where entity_type in (301,302)";
      } else {
        query = "SELECT  * FROM nvdynamicmetadatatable_" + clientid + " where entity_type in (301,302)";
        
      }
      Log.debugLog(className, "sendFormData", "", "", "query:"+query);
      // With no ip, the default connection manager runs the query and conn and stmt stay null.
      // closeDBResources then receives those nulls.
      if (ip == null) {
        rs = DBConnectionManager.executeQuery(query);
      } else {
        conn = DBConnectionManager.getRemoteConnection(ip, Config.getValue("nt.datasource.db.username"), Config.getValue("nt.datasource.db.password"));
        stmt = conn.prepareStatement(query);
        rs = stmt.executeQuery();
      }

      while (rs.next()) {
        NTFormDataList ntFormData = new NTFormDataList();
        ntFormData.entity_type = rs.getInt("entity_type");
        ntFormData.id = rs.getInt("id");
        ntFormData.subid = rs.getInt("subid");
        ntFormData.groupid = rs.getInt("groupid");
        ntFormData.name = rs.getString("name");
        // The properties column is stored in text.
        ntFormData.text = rs.getString("properties");
        formdata.add(ntFormData);
      }
    } catch (Exception e) {
      Log.stackTraceLog(className, "sendFormData", "", "", "Exception:", e);
    } finally {
      NTQueryUtils.closeDBResources(conn, stmt, rs);
    }
    return formdata;

  }

  /**
   * Goes through the data sources in list order, connects to each one, and returns the first ip
   * and client id whose metadata table has at least one row. If no source has rows, it returns the
   * last source's pair. If the list is empty, it returns {null, null}, and on any exception it
   * returns null.
   */
  public String[] getinfoForPageMetaData() {
    Log.debugLog(className, "getinfoForPageMetaData", "", "", "Method start");
    ResultSet rs = null;
    Connection conn = null;
    PreparedStatement stmt = null;
    String[] strArr = new String[2];

    try {
      NTDataSource nt = new NTDataSource();
      ArrayList<NTDataSource.DataSourceList> array;
      array = nt.getDataSourceList();

      for (int i = 0; i < array.size(); i++) {
        NTDataSource.DataSourceList dto = (NTDataSource.DataSourceList) array.get(i);
        String ip = dto.ip;
        String clientid = dto.clientid;
        strArr[0] = ip;
        strArr[1] = clientid;
        Log.debugLog(className, "getinfoForPageMetaData", "", "", "ip "+ip);
        conn = DBConnectionManager.getRemoteConnection(ip, Config.getValue("nt.datasource.db.username"), Config.getValue("nt.datasource.db.password"));

        String query = "select count(*) from nvdynamicmetadatatable_" + clientid;
        Log.debugLog(className, "getinfoForPageMetaData", "", "", "query:-  "+query);
        stmt = conn.prepareStatement(query);
        rs = stmt.executeQuery();
        int countvalue = 0;
        if (rs.next()) {
          // Reads the unaliased count(*) result by the column label count.
          countvalue = rs.getInt("count");
          Log.debugLog(className, "getinfoForPageMetaData", "", "", "count:-  "+countvalue);
          if (countvalue > 0) {
            // Returning here still runs the finally block, which closes this source's connection,
            // statement and result set.
            return strArr;
          }
        }
      }
    } catch (Exception e) {
      Log.stackTraceLog(className, "getinfoForPageMetaData", "", "", "Exception", e);
      strArr = null;
    } finally {
      NTQueryUtils.closeDBResources(conn, stmt, rs);
    }
    return strArr;
  }

  class NTFormDataList {

    int entity_type;
    int id;
    int subid;
    int groupid;
    String name;
    String text;
  }

  /**
   * Gson fills these fields by name in insertFormData_bkp, so JSON keys must be pageid, formid,
   * formname, fieldid, name, value and property. name is stored in the fieldname column and
   * property in properties.
   */
  public class NTFormDataDTO {

    int pageid;
    int formid;
    String formname;
    int fieldid;
    String name;
    String value;
    String property;
  }

  /**
   * Parses a JSON array of mapping rows. For each element it deletes the rows with that pageid and
   * formid, then inserts one row, so when two elements share a pageid and formid only the later
   * one remains. Malformed JSON throws from the parse outside the try block. Null input gives a
   * null list, whose size() call is caught inside the try and returns false.
   */
  public boolean insertFormData_bkp(String jsonText) {
    Log.debugLog(className, "insertFormData", "", "", "Method start");
    boolean result = true;
    Connection conn = null;
    PreparedStatement stmt = null;
    ResultSet rs = null;
    Type listType = new TypeToken<ArrayList<NTFormDataDTO>>() {
    }.getType();

    List<NTFormDataDTO> list = gson.fromJson(jsonText, listType);
    try {
      for (int i = 0; i < list.size(); i++) {

        String query = "delete from ntformmappingtable_" + Config.getClientId() + " where pageid=" + list.get(i).pageid + " and formid=" + list.get(i).formid;
        Log.debugLog(className, "insertFormData", "", "", "delete query----"+query);
        rs = DBConnectionManager.executeQuery(query);

        // Integer fields are concatenated directly, and each text field goes through escapeSql
        // inside single quotes.
        query = "insert into ntformmappingtable_" + Config.getClientId() + " (pageid,formid,formname,fieldid,fieldname,value,properties) "
                + "values (" + list.get(i).pageid + "," + list.get(i).formid + ",'" + escapeSql(list.get(i).formname) + "'," + list.get(i).fieldid + ","
                + "'" + escapeSql(list.get(i).name) + "','" + escapeSql(list.get(i).value) + "','" + escapeSql(list.get(i).property) + "')";
        Log.debugLog(className, "insertFormData", "", "", "query----"+query);
        rs = DBConnectionManager.executeQuery(query);

      }
    } catch (Exception e) {
      Log.stackTraceLog(className, "insertFormData", "", "", "Exception:", e);
      return false;
    } finally {
      NTQueryUtils.closeDBResources(conn, stmt, rs);
    }

    return result;
  }

  // Doubles single quotes so a value can be embedded in an SQL string literal
  private static String escapeSql(String value) {
    // For example, O'Brien becomes O''Brien. A null field stays null and, once concatenated
    // between quotes, becomes the text 'null'.
    return value == null ? null : value.replace("'", "''");
  }

  /**
   * Uses an EXISTS query with an empty inner select list. It returns false when no row comes back
   * or when the query throws.
   */
  private boolean check(int pageId, int formId) {
    Log.debugLog(className, "check", "", "", "Method start");
    ResultSet rs = null;
    boolean result = false;
    try {
      rs = DBConnectionManager.executeQuery("select exists(select from ntformmappingtable_" + Config.getClientId() + " where pageid=" + pageId + " and formid=" + formId + ")");
      while (rs.next()) {
        result = rs.getBoolean("exists");
      }

    } catch (Exception e) {
      Log.stackTraceLog(className, "check", "", "", "Exception:", e);
    }
    return result;
  }

  /**
   * Returns one DTO per row of the client's mapping table, an empty list when the table has no
   * rows, and null on any exception.
   */
  public ArrayList<NTFormDataDTO> getFormData() {
    Log.debugLog(className, "getFormData", "", "", "Method start");
    Connection conn = null;
    PreparedStatement stmt = null;
    ResultSet rs = null;
    String query = null;
    ArrayList<NTFormDataDTO> datalist = null;
    try {
      query = "select * from ntformmappingtable_" + Config.getClientId();
      Log.debugLog(className, "getFormData", "", "", "query:-- "+query);
      rs = DBConnectionManager.executeQuery(query);

      if (datalist == null) {
        datalist = new ArrayList<NTFormDataDTO>();
      }

      while (rs.next()) {
        NTFormDataDTO formdata = new NTFormDataDTO();
        formdata.pageid = rs.getInt("pageid");
        formdata.fieldid = rs.getInt("fieldid");
        formdata.name = rs.getString("fieldname");
        formdata.formid = rs.getInt("formid");
        formdata.formname = rs.getString("formname");
        formdata.value = rs.getString("value");
        formdata.property = rs.getString("properties");
        datalist.add(formdata);
      }

    } catch (Exception e) {
      Log.stackTraceLog(className, "getFormData", "", "", "Exception:", e);
      return null;
    } finally {
      NTQueryUtils.closeDBResources(conn, stmt, rs);
    }    
      
    return datalist;
  }

  /**
   * For each dataset id, reads testdata_<id>.json under the work path and walks it when its top
   * level is a JSON object. It returns main as text, for example ["users", "users.name"], because
   * each element already carries its own quotes. Any exception stops the loop and returns an empty
   * string.
   */
  public String getAllKeysNameInJson() {
      Log.debugLog(className, "getAllKeysNameInJson", "", "", "Method start");
    Connection conn = null;
    PreparedStatement stmt = null;
    ResultSet rs = null;
    String query = null;
    try {
      query = "SELECT  * FROM ntdatasettable_" + Config.getClientId();
      Log.debugLog(className, "getPageStateList", "", "", "query:"+query);
      rs = DBConnectionManager.executeQuery(query);
      String path = "";
      while (rs.next()) {
        int datasetid = rs.getInt("datasetid");
        path = Config.getWorkPath() + File.separator + "webapps/sys" + File.separator + "nettest" + File.separator + "testdataset" + File.separator + "testdata_" + datasetid + ".json";
        String jsonsting = NTUtils.readDataFromFile(path);

        // Files whose top level is an array or a primitive are skipped, and the text is parsed a
        // second time for the walk.
        if (parser.parse(jsonsting) instanceof JsonObject) {
          callJsonObject(parser.parse(jsonsting).getAsJsonObject().toString());
        }
      }
    } catch (Exception e) {
        Log.stackTraceLog(className, "getAllKeysNameInJson", "", "", "Exception:", e);
      return "";
    } finally {
      NTQueryUtils.closeDBResources(conn, stmt, rs);
    }    
        return main.toString();
  }

  /**
   * Records each top-level key as a path and expects its value to be an array of objects. A
   * non-array value, including JSON null, makes getAsJsonArray throw. That exception is caught
   * here, so the remaining keys of the object are not walked.
   */
  public void callJsonObject(String jsonStr) {
      Log.debugLog(className, "callJsonObject", "", "", "Method start");
    try {
      JsonObject jobj = (JsonObject) parser.parse(jsonStr).getAsJsonObject();
      for (Map.Entry<String, JsonElement> entry : jobj.entrySet()) {
        main_id = entry.getKey();
        // A char plus a String concatenates, so the stored element is the key wrapped in double
        // quotes.
        if (!main.contains('"' + entry.getKey() + '"')) {
          main.add('"' + entry.getKey() + '"');
        }
        if (entry.getValue() != null) {
          calljsonArray(entry.getValue().getAsJsonArray().getAsJsonArray(), entry);
        }
      }
    } catch (Exception e) {
        Log.stackTraceLog(className, "callJsonObject", "", "", "Exception:", e);
    }
  }

  /**
   * Adds a path for every member of every object in the array. For {"users":[{"name":"x"}]}, the
   * call from callJsonObject passes the users entry as val, so it adds "users.name". A non-object
   * element throws, and the exception is caught, which abandons the rest of the array.
   */
  public void calljsonArray(JsonArray array, Map.Entry<String, JsonElement> val) {
      Log.debugLog(className, "calljsonArray", "", "", "Method start");
    try {
      int arraySize = array.size();
      for (int j = 0; j < arraySize; j++) {
        for (Map.Entry<String, JsonElement> memberEntry : array.get(j).getAsJsonObject().entrySet()) {
          // For a top-level array this test string equals the path that is added, so a member
          // repeated across elements is added once.
          if (!main.contains('"' + val.getKey() + "." + memberEntry.getKey() + '"')) {
            // Compares references, not text. val is the top-level entry only when called from
            // callJsonObject, whose key is the same object that was assigned to main_id.
            if (val.getKey() != main_id) {
              main.add('"' + main_id + "." + val.getKey() + "." + memberEntry.getKey() + '"');
            } else {
              main.add('"' + main_id + "." + memberEntry.getKey() + '"');
            }
            // Nested arrays recurse with memberEntry as the new val.
            // {"users":[{"tags":[{"k":1}]}]} therefore yields "users.tags.k", so deeper paths keep
            // only main_id and the immediate parent key.
            if (memberEntry.getValue() instanceof JsonArray) {
              calljsonArray(memberEntry.getValue().getAsJsonArray(), memberEntry);
            } else if (memberEntry.getValue() instanceof JsonObject) {
              callJsonObject1(memberEntry.getValue().getAsJsonObject(), val, memberEntry);
            }
          }
        }
      }
    } catch (Exception e) {
        Log.stackTraceLog(className, "calljsonArray", "", "", "Exception:", e);
    }
  }

  /**
   * The main_id parameter shadows the field, so the field is read as this.main_id. For
   * {"users":[{"addr":{"city":"c"}}]}, val is the users entry and main_id is the addr entry, which
   * yields "users.addr.city". Keys are added here without a membership test.
   */
  public void callJsonObject1(JsonObject jobj, Map.Entry<String, JsonElement> val, Map.Entry<String, JsonElement> main_id) {
      Log.debugLog(className, "callJsonObject1", "", "", "Method start");
    try {
      for (Map.Entry<String, JsonElement> entry : jobj.entrySet()) {
        if (val.getKey() != this.main_id) {
          main.add('"' + this.main_id + "." + val.getKey() + "." + entry.getKey() + '"');
        } else {
          main.add('"' + this.main_id + "." + main_id.getKey() + "." + entry.getKey() + '"');
        }
        // Only array values recurse. An object nested inside this object is recorded by its key
        // but not walked further.
        if (entry.getValue() != null && entry.getValue() instanceof JsonArray) {
          calljsonArray(entry.getValue().getAsJsonArray().getAsJsonArray(), entry);
        }
      }
    } catch (Exception e) {
        Log.stackTraceLog(className, "callJsonObject1", "", "", "Exception:", e);
    }
  }

  /**
   * Expects profilename, release and data in the input JSON. A new profile is written as
   * pretty-printed input with the release mapping built from scratch or merged. An existing
   * profile has its release mapping merged and its data pages merged page by page. Any exception
   * returns false, possibly after some files were already written.
   */
  public boolean insertFormData(String jsonData) {
      Log.debugLog(className, "insertFormData", "", "", "Method start");
    JsonObject jsonObj = null;
    File profFile;

    String writeData;
    try {
      jsonObj = (JsonObject) parser.parse(jsonData);
      String filePath = Config.getWorkPath()+"/webapps/sys/nettest/formMapping/";
      File file = new File(filePath);
            if(!file.exists()){
              file.mkdirs();
            }
      String profName = jsonObj.get("profilename").getAsString();
      filePath = filePath +profName + ".json";
      profFile = new File(filePath);
      // Canonical paths are compared, so a name such as ../x, which resolves outside formMapping,
      // is rejected before any file is written.
      if (!isInsideFolder(file, profFile)) {
        Log.errorLog(className, "insertFormData", "", "", "Invalid profile name: " + profName);
        return false;
      }
      String releaseJsonFilePath = Config.getWorkPath()+"/webapps/sys/nettest/formMapping/"+"releaseMapping.json";
      File releaseMappingFile = new File(releaseJsonFilePath);
      // Decided before this call can create the release file, so "update" means an earlier release
      // mapping exists and its entries are merged in.
      String releaseType = "insert";
      if (releaseMappingFile.exists()){
          releaseType="update";
      }
      if (!profFile.exists()){
        gson = new GsonBuilder().setPrettyPrinting().create();        
        writeData = gson.toJson((JsonObject) parser.parse(jsonData).getAsJsonObject());
        NTUtils.writeDataInFile(profFile, writeData, true, true);
        if (!releaseMappingFile.exists() ){
            releaseMappingFile.createNewFile();
        }
        // If getReleaseInfo returns null, toString throws after the profile file and the release
        // file have already been written. The method then returns false.
        JsonObject releaseJsonObject = getReleaseInfo(jsonObj,parser,releaseType,releaseMappingFile);

        if (releaseMappingFile.exists()){
            releaseMappingFile.delete();
        }

        NTUtils.writeDataInFile(releaseMappingFile, releaseJsonObject.toString(), true, true);

      }else {
        // The release mapping is rewritten only when getReleaseInfo produced an object.
        JsonObject rJSonObject = getReleaseInfo(jsonObj,parser,releaseType,releaseMappingFile);
        if (rJSonObject != null){
            releaseMappingFile.delete();
            releaseMappingFile.createNewFile();
            NTUtils.writeDataInFile(releaseMappingFile, rJSonObject.toString(), true, true);
        }
        
        String pJSonObject = readDataFromFile(profFile);
        JsonObject profData = (JsonObject) parser.parse(pJSonObject);
        // Only the stored data object is merged, so the stored profilename and release stay
        // unchanged. Old data {A:{f1:1,f2:2}} merged with incoming {A:{f2:9},B:{}} becomes
        // {A:{f1:1,f2:9},B:{}}, and pages missing from the input are kept.
        JsonObject somePageModify_oldPageObj = profData.get("data").getAsJsonObject();
        JsonObject oldPageObj = null;
        JsonObject oldPageModifyPage = jsonObj.get("data").getAsJsonObject();

        for (Map.Entry<String, JsonElement> entry : (Set<Map.Entry<String, JsonElement>>) oldPageModifyPage.entrySet()) {
            String pageName = entry.getKey();

            //now from modified json to old oldPage Json order -- modify pages , add new pages
            
            if (!somePageModify_oldPageObj.has(pageName)){
                //newPage                
                somePageModify_oldPageObj.add(pageName, entry.getValue());
            }
            else {
                //now check each field in the page.
                oldPageObj = somePageModify_oldPageObj.get(pageName).getAsJsonObject();
                JsonObject modifyObj1 = entry.getValue().getAsJsonObject();
                JsonObject xx = getUpdatedPageData(oldPageObj, modifyObj1);
                somePageModify_oldPageObj.add(pageName, xx);
            }
            profData.add("data",somePageModify_oldPageObj );
        }
    
        if (profData != null){
            gson = new GsonBuilder().setPrettyPrinting().create();
            String prettyJson = gson.toJson(profData);            
            // The old file is deleted, then the merged JSON is written pretty-printed.
            profFile.delete();
            NTUtils.writeDataInFile(profFile, prettyJson, true, true);
        }

      }   


    } catch (Exception e) {
      Log.stackTraceLog(className, "calljsonArray", "", "", "Exception:", e);
      return false;
    } 
    
    return true;
  }

  /**
   * Same file layout as insertFormData, but the raw input text is written for a new profile, and
   * the release mapping is always treated as "update" once the profile exists.
   */
  public boolean insertFormData_bkp2(String jsonData) {
    Log.debugLog(className, "insertFormData", "", "", "start method");
    JsonObject jsonObj = null;
    JsonObject dataJsonObject = null;
    File profFile;

    try {
      jsonObj = (JsonObject) parser.parse(jsonData);
      String filePath = Config.getWorkPath()+"/webapps/sys/nettest/formMapping/";
      String profName = jsonObj.get("profilename").getAsString();
      File baseFolder = new File(filePath);
      filePath = filePath +profName + ".json";
      profFile = new File(filePath);
      if (!isInsideFolder(baseFolder, profFile)) {
        Log.errorLog(className, "insertFormData", "", "", "Invalid profile name: " + profName);
        return false;
      }
      String releaseJsonFilePath = Config.getWorkPath()+"/webapps/sys/nettest/formMapping/"+"releaseMapping.json";
      File releaseMappingFile = new File(releaseJsonFilePath);
      if (!profFile.exists()){        
        NTUtils.writeDataInFile(profFile, jsonData, true, true);
        if (!releaseMappingFile.exists() ){
            releaseMappingFile.createNewFile();
        }
        JsonObject releaseJsonObject = getReleaseInfo(jsonObj,parser,"insert",releaseMappingFile);

        NTUtils.writeDataInFile(releaseMappingFile, releaseJsonObject.toString(), true, true);

      }else {
        JsonObject rJSonObject = getReleaseInfo(jsonObj,parser,"update",releaseMappingFile);
        releaseMappingFile.delete();
        releaseMappingFile.createNewFile();
        NTUtils.writeDataInFile(releaseMappingFile, rJSonObject.toString(), true, true);
        
        String pJSonObject = readDataFromFile(profFile);
        JsonObject profData = (JsonObject) parser.parse(pJSonObject);
        JsonObject somePageModifyOldPageObj = profData.get("data").getAsJsonObject();
        
        JsonObject oldPageObj = null;
        JsonObject modifyObj = null;
        JsonObject oldPageModifyPage = (JsonObject) parser.parse(jsonData);
        JsonObject oldPageModifyPage1 = oldPageModifyPage.get("data").getAsJsonObject();
        
        for (Map.Entry<String, JsonElement> entry : (Set<Map.Entry<String, JsonElement>>) oldPageModifyPage1.entrySet()) {
            String pageName = entry.getKey();
            // A page name missing from the stored profile makes get return null and throw. That
            // exception is caught and returns false after the release file has already been
            // rewritten.
            oldPageObj = somePageModifyOldPageObj.get(pageName).getAsJsonObject();
            modifyObj = oldPageModifyPage1.get(pageName).getAsJsonObject();

            dataJsonObject = getUpdatedData(oldPageObj, modifyObj);
            somePageModifyOldPageObj.add(pageName, entry.getValue());
        }
        profData.add("data", dataJsonObject);
    
        if (profData != null){
            profFile.delete();
            NTUtils.writeDataInFile(profFile, profData.toString(), true, true);
        }

      }   
    } catch (Exception e) {
      Log.stackTraceLog(className, "insertFormData", "", "", "Exception:", e);
      return false;
    } 
    
    return true;
  }

  /**
   * Copies every key of modify into old, replacing matching keys and keeping the others. old is
   * changed in place and returned, so the caller's stored page object changes too.
   */
  private JsonObject getUpdatedPageData(JsonObject old,JsonObject modify  ) {
    Log.debugLog(className, "getUpdatedPageData", "", "", "start method");

    try{
        for (Map.Entry<String, JsonElement> entry : (Set<Map.Entry<String, JsonElement>>) modify.entrySet()) {
            old.add(entry.getKey(),entry.getValue());
        }
    }catch(Exception e){
      Log.stackTraceLog(className, "getUpdatedPageData", "", "", "Exception:", e);
    }
    return old;
  }
  
  
  /**
   * Same in-place key overwrite as getUpdatedPageData.
   */
  private JsonObject getUpdatedData(JsonObject oldData, JsonObject modifyData) {
    Log.debugLog(className, "getUpdatedData", "", "", "start method");
    try{
        for (Map.Entry<String, JsonElement> entry : (Set<Map.Entry<String, JsonElement>>) modifyData.entrySet()) {
            oldData.add(entry.getKey(),entry.getValue());
        }
    }catch(Exception e){
      Log.stackTraceLog(className, "getUpdatedData", "", "", "Exception:", e);
    }
    return oldData;
  }

  /**
   * Maps each comma-separated release name to the profile name, for example release "r1,r2" with
   * profilename "p" gives {"r1":"p","r2":"p"}. Names are not trimmed, so "r1, r2" gives the key "
   * r2". In "update" mode the existing file's entries are kept and same-named releases are
   * overwritten. An unknown type or an exception returns null.
   */
  private JsonObject getReleaseInfo( JsonObject prof, JsonParser parser, String type,File releaseJson){
      Log.debugLog(className, "getReleaseInfo", "", "", "start method");
    JsonObject rJSonObject = new JsonObject();
    JsonObject oldReleasJson = null;
    try{
        String release = prof.get("release").getAsString();
        String[] releaseArray = release.split(",");
        int sz = releaseArray.length;
        
        for(int i=0; i < sz ; i++){
            rJSonObject.add(releaseArray[i],prof.get("profilename"));
        }
                        
        if (type.equals("insert")) {
            return rJSonObject;
        }else if (type.equals("update")) {

            String pageObj1 = readDataFromFile(releaseJson);

            if (pageObj1 != null && !pageObj1.equals("")){
            }
            oldReleasJson = (JsonObject) parser.parse(pageObj1) ;

            for(Map.Entry<String, JsonElement> entry: rJSonObject.entrySet()) {
                oldReleasJson.add(entry.getKey(),entry.getValue());
            }
            return oldReleasJson;
        }

    }catch(Exception e){
      Log.stackTraceLog(className, "getReleaseInfo", "", "", "Exception:", e);        
    }    
    return oldReleasJson;
  }
  
  /**
   * Path.startsWith compares whole name elements, so /w/formMappingX/p.json does not count as
   * inside /w/formMapping. Canonicalising can throw IOException.
   */
  private static boolean isInsideFolder(File baseFolder, File target) throws IOException {
    return target.getCanonicalFile().toPath().startsWith(baseFolder.getCanonicalFile().toPath());
  }

  /**
   * Trims each line and joins the lines with no separator. This is enough for JSON written one
   * token group per line. If opening or reading fails, it returns whatever was collected, which is
   * an empty string when the file cannot be opened.
   */
  private String readDataFromFile(File file){  
    Log.debugLog(className, "readDataFromFile", "", "", "start method" );
    BufferedReader br = null;
    String str = "";
    String receiveData = "";
    try{
        br = new BufferedReader(new FileReader(file));
        while ((str = br.readLine())!= null){
            receiveData = receiveData + str.trim();
        } 
        br.close();
    }catch(Exception e){
      Log.stackTraceLog(className, "readDataFromFile", "", "", "Exception:", e);
    }    
    return receiveData;
  }

/**
 * Returns the raw text of releaseMapping.json with line breaks removed, a message naming the path
 * when the file is absent, or "Error" on exception. The path is built from
 * Config.getWorkEnvPath(), while insertFormData writes under Config.getWorkPath().
 */
public String getProfileInformation(){
    Log.debugLog(className, "getProfileInformation", "", "", "start method" );        
    try{
      String releaseJsonFilePath = Config.getWorkEnvPath()+"/webapps/sys/nettest/formMapping/releaseMapping.json";
      File relFile = new File(releaseJsonFilePath);
      if (!relFile.exists()){
        return "File Not Exists:- "+releaseJsonFilePath;
      }
      FileReader fr = new FileReader(releaseJsonFilePath);
      BufferedReader br = new BufferedReader(fr);
      String profileStr = "";
      String str="";
      while ((str = br.readLine()) != null) {
        profileStr += str;
      }
      return profileStr;
    }catch(Exception e){
      Log.stackTraceLog(className, "getProfileInformation", "", "", "Exception:", e);
    }    
    return "Error";
  }
  /**
   * Returns one profile file's text with line breaks removed. It returns null when the name
   * resolves outside formMapping or when reading fails.
   */
  public String getProfileMapInformation(String profileName){
    Log.debugLog(className, "getProfileMapInformation", "", "", "start method" );
    try{
      String releaseJsonFilePath = Config.getWorkEnvPath()+"/webapps/sys/nettest/formMapping/"+profileName+".json";
      if (!isInsideFolder(new File(Config.getWorkEnvPath()+"/webapps/sys/nettest/formMapping/"), new File(releaseJsonFilePath))) {
        Log.errorLog(className, "getProfileMapInformation", "", "", "Invalid profile name: " + profileName);
        return null;
      }
      FileReader fr = new FileReader(releaseJsonFilePath);
      BufferedReader br = new BufferedReader(fr);
      String profileStr = "";
      String str="";
      while ((str = br.readLine()) != null) {
        profileStr += str;
      }
      return profileStr;
    }catch(Exception e){
      Log.stackTraceLog(className, "getProfileMapInformation", "", "", "Exception:", e);
    }
    return null;
  }
 
}
