/*
 * Reads form metadata rows for entity types 301 and 302 from a client's nvdynamicmetadatatable,
 * either locally or from the first remote data source whose table has rows. It also stores
 * form-field mappings, either as rows in ntformmappingtable or as JSON profile files plus a
 * releaseMapping.json index under the formMapping folder. It gathers dotted key paths from test
 * data set JSON files into the shared main list. All parsing goes through the shared parser field.
 * The key walkers callJsonObject, calljsonArray and callJsonObject1 share main and main_id, so one
 * object's walks build on each other.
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

public class NTFormData
{
  /**
   * Collects key paths wrapped in double quotes, so main.toString() reads like ["users",
   * "users.name"]; the shown code only adds to it and never clears it, so results pile up across
   * calls on one instance.
   */
  public  ArrayList<String > main =new  ArrayList<String>();
  public Map.Entry<String, JsonElement> entry;
  /**
   * Holds the top-level key that callJsonObject is currently walking; the nested walkers use it as
   * the first segment of every path, and also compare its reference against entry keys.
   */
  public String main_id = "";
  /**
   * Shared parser used by every parse call in the class, including the recursive key walkers.
   */
  public JsonParser parser = new JsonParser();
  /**
   * insertFormData replaces this with a pretty-printing instance, which then stays in the field
   * for later calls on the same object.
   */
  Gson gson = new Gson(); 
  private static String className = "NTFormData";
  
  /**
   * Returns one NTFormDataList per metadata row of entity type 301 or 302, reading from the data
   * source picked by getinfoForPageMetaData; any failure yields the rows collected so far,
   * possibly none.
   */
  public ArrayList<NTFormDataList >  sendFormData()
  {
    Log.debugLog(className, "sendFormData", "", "", "start method");
    Connection conn = null;
    PreparedStatement ps = null;
    ResultSet rs = null;
    ArrayList<NTFormDataList> formData = new ArrayList<>();   
    try {
       String query="";
       String ipSplit[]=null;
       String ip=null;
       String clientid=null;
       // Index 0 is the data source ip and index 1 its client id. If getinfoForPageMetaData
       // returns null, the indexing throws and the catch returns the empty list.
       ipSplit=getinfoForPageMetaData();
        ip = ipSplit[0];
        clientid=ipSplit[1];
       Log.debugLog(className, "sendFormData", "", "", "clientid and ip:"+clientid+" : "+ip);
        // A null client id, as when no data sources exist, falls back to the configured client id
        // for the table name.
        if(clientid==null)
          query = "SELECT  * FROM nvdynamicmetadatatable_" + Config.getClientId()+" where entity_type in (301,302)";
        else
           query = "SELECT  * FROM nvdynamicmetadatatable_" + clientid+" where entity_type in (301,302)";
        Log.debugLog(className, "sendFormData", "", "", "query:"+query);
          // With no ip the local pool runs the query, leaving conn and ps null for the cleanup;
          // otherwise a remote connection is opened with the configured datasource credentials.
          if (ip == null)
            rs = DBConnectionManager.executeQuery(query);
         else
         {
             conn = DBConnectionManager.getRemoteConnection(ip, Config.getValue("nt.datasource.db.username"), Config.getValue("nt.datasource.db.password"));
              ps = conn.prepareStatement(query);
              rs = ps.executeQuery();
         } 
          while (rs.next())
          {
            NTFormDataList formDataList = new NTFormDataList();
           formDataList.entity_type = rs.getInt("entity_type");
           formDataList.id = rs.getInt("id");
           formDataList.subid = rs.getInt("subid");
           formDataList.groupid = rs.getInt("groupid");
           formDataList.name = rs.getString("name");
           // The properties column is stored in the text field.
           formDataList.text = rs.getString("properties");
           formData.add(formDataList);
          }
               
      } 
      catch (Exception e) {
              // The finally block still closes the resources before this return takes effect.
              Log.stackTraceLog(className, "sendFormData", "", "", "Exception:",e); 
              return formData;
      } 
      finally
       {
              NTQueryUtils.closeDBResources(conn, ps, rs);
       }
         return formData;              
  }
  
  
   /**
    * Walks the data source list in order, counting rows in each source's
    * nvdynamicmetadatatable_<clientid>, and returns {ip, clientid} for the first source with at
    * least one row. With no sources it returns {null, null}; if none has rows it returns the last
    * source tried; on any exception it returns null.
    */
   public String[] getinfoForPageMetaData()
         {
                Log.debugLog(className, "getinfoForPageMetaData", "", "", "Method start"); 
               ResultSet rs = null;
                Connection remoteCon = null;
                PreparedStatement ps=null;
                String arr[]=new String[2];
                NTDataSource ds;
                try
                {
                        ds = new NTDataSource();
                        String ip = null,clientid=null;
                        String query=null;
                        int count=0;
                        ArrayList<NTDataSource.DataSourceList> datasourcearray= ds.getDataSourceList();
                        for(int i=0;i<datasourcearray.size();i++)
                        {
                            NTDataSource.DataSourceList obj= datasourcearray.get(i);
                            ip= obj.ip;
                            clientid=obj.clientid;
                            arr[0]=ip;
                            arr[1]=clientid;
                            Log.debugLog(className, "getinfoForPageMetaData", "", "", "ip "+ip);
                            // Closes the previous iteration's connection, statement and result set
                            // before opening new ones; on the first pass all three are still null.
                            NTQueryUtils.closeDBResources(remoteCon, ps, rs);
                            remoteCon = DBConnectionManager.getRemoteConnection(ip, Config.getValue("nt.datasource.db.username"), Config.getValue("nt.datasource.db.password"));
                            query="select count(*) from nvdynamicmetadatatable_"+clientid;                            
                            Log.debugLog(className, "getinfoForPageMetaData", "", "", "query:-  "+query);
                            ps=remoteCon.prepareStatement(query);
                            rs=ps.executeQuery();
                            if(rs.next())
                           {
                            // Reads the count by the column label "count", which is what the query
                            // yields for count(*).
                            count=rs.getInt("count");
                            Log.debugLog(className, "getinfoForPageMetaData", "", "", "count:-  "+count);
                            // Returning here leaves arr holding this source's pair; the finally
                            // block then closes this source's resources.
                            if(count>0)
                                  return arr;
                           }
                        }
                 }
                catch(Exception e )
                {
                        Log.stackTraceLog(className, "getinfoForPageMetaData", "", "", "Exception", e);  
                        return null;
                }
                finally 
                {
                        NTQueryUtils.closeDBResources(remoteCon, ps, rs);
                }
        return arr;
         }
  
  /**
   * One row of the dynamic metadata table for form entities
   */
    class NTFormDataList
    {
      /**
       * The fields are filled straight from same-named columns of the metadata table.
       */
      int entity_type;
      int id;
      int subid;
      int groupid;
      String name;
      /**
       * Holds the row's properties column, not a column named text.
       */
      String text; 
    }
    
    /**
     * One field of one form on one page. insertFormData_bkp fills it from JSON by field name, and
     * getFormData from ntformmappingtable, where name comes from the fieldname column and property
     * from properties.
     */
    public class NTFormDataDTO
    {
          int pageid;
          int formid;
          String formname;
          int fieldid;
          String name;
          String value;
          String property;
    }
    
    /** Doubles single quotes so a value can sit inside an SQL string literal. */
    private static String escapeSql(String value)
    {
        // For example, O'Brien becomes O''Brien. A null stays null, and the callers' string
        // concatenation then writes it as the text 'null'.
        return value == null ? null : value.replace("'", "''");
    }
    
    /** Throws if the given file does not lie inside the given folder. */
    private static void checkInsideFolder(File folder, File file) throws IOException
    {
        // Canonical paths resolve ".." and symbolic links. For example, a profile name of "../x"
        // gives <work>/webapps/sys/nettest/x, which lies outside <work>/.../formMapping/, so this
        // throws.
        String base = folder.getCanonicalPath();
        // The trailing separator keeps a sibling such as formMappingOld from passing the prefix
        // test.
        if(!base.endsWith(File.separator))
            base += File.separator;
        if(!file.getCanonicalPath().startsWith(base))
            throw new IOException("File is not inside the mapping folder: " + file.getPath());
    }
    
    /**
     * Replaces the database mapping rows for every (pageid, formid) pair in the JSON array. It
     * returns false if any statement fails; rows deleted before the failure stay deleted.
     */
    public boolean insertFormData_bkp(String formDataJson)
    {
        Log.debugLog(className, "insertFormData", "", "", "Method start");  
        Connection conn=null;
        PreparedStatement ps = null;
        ResultSet rs = null;     
        String query="";
        Type listType = new TypeToken<ArrayList<NTFormDataDTO>>(){}.getType();
        // Parsing runs before the try, so malformed JSON throws out of the method instead of
        // returning false. A null string gives a null list, which fails inside the try and returns
        // false.
        List<NTFormDataDTO> formDataList =gson.fromJson(formDataJson, listType);
        try
        {     
              // All deletes run before any insert because several entries share one page and form;
              // deleting per entry would remove rows just inserted for the same pair.
              for(int i=0;i<formDataList.size();i++)
             {             
                    query="delete from ntformmappingtable_" + Config.getClientId()+" where pageid="+formDataList.get(i).pageid+" and formid="+formDataList.get(i).formid; 
                    Log.debugLog(className, "insertFormData", "", "", "delete query----"+query);             
                    rs = DBConnectionManager.executeQuery(query);
             }
              for(int i=0;i<formDataList.size();i++)
             {
                    query="insert into ntformmappingtable_" + Config.getClientId()+" (pageid,formid,formname,fieldid,fieldname,value,properties) values ("+
                            formDataList.get(i).pageid+","+formDataList.get(i).formid+",'"+escapeSql(formDataList.get(i).formname)+"',"+formDataList.get(i).fieldid+",'"+
                            escapeSql(formDataList.get(i).name)+"','"+escapeSql(formDataList.get(i).value)+"','"+escapeSql(formDataList.get(i).property)+"')";                    
                    Log.debugLog(className, "insertFormData", "", "", "query----"+query);
                    rs = DBConnectionManager.executeQuery(query);                 
          }
        }
        catch(Exception e)          
        {
              Log.stackTraceLog(className,"insertFormData" , "", "", "Exception:", e);   
              return false;
        } 
        finally 
        {
              // conn and ps are never assigned here, so only the result set is actually closed.
              NTQueryUtils.closeDBResources(conn, ps, rs);
         }     
       return true;
  }
    
    /**
     * Returns true when ntformmappingtable has any row for the page and form. Returns false when
     * there is none or when the query fails.
     */
    private boolean check(int pageid,int formid)
    {
       Log.debugLog(className, "check", "", "", "Method start");
       ResultSet rs=null;
       boolean flag = false;
       try
        {
            // Reads the single boolean column labelled exists that this query returns.
            rs = DBConnectionManager.executeQuery("select exists(select from ntformmappingtable_" + Config.getClientId()+" where pageid="+pageid+" and formid="+formid+")");
            while(rs.next())
              flag = rs.getBoolean("exists");
        }
        catch(Exception e)          
        {
              Log.stackTraceLog(className,"check" , "", "", "Exception:", e);   
        } 
       return  flag;
    }
    
    /**
     * Returns every row of ntformmappingtable as a DTO. An empty table gives an empty list; a
     * query failure gives null.
     */
    public ArrayList<NTFormDataDTO> getFormData()
    {
        Log.debugLog(className, "getFormData", "", "", "Method start");  
        Connection conn = null;
        PreparedStatement ps = null;
        ResultSet rs = null;
        ArrayList<NTFormDataDTO> formDataList= null; 
        String query="";     
        
        try
        {
           query="select * from ntformmappingtable_" + Config.getClientId();
           Log.debugLog(className, "getFormData", "", "", "query:-- "+query);
           rs = DBConnectionManager.executeQuery(query);
           if(formDataList==null)
        	   formDataList = new ArrayList<NTFormDataDTO>();
          while(rs.next())
          {
            NTFormDataDTO formData=new NTFormDataDTO();
            formData.pageid=rs.getInt("pageid");
            formData.fieldid=rs.getInt("fieldid");
            formData.name=rs.getString("fieldname");
            formData.formid=rs.getInt("formid");
            formData.formname=rs.getString("formname");
            formData.value=rs.getString("value");
            formData.property=rs.getString("properties");
            formDataList.add(formData);      
          }
              
         }
         catch(Exception  e )
         {
              Log.stackTraceLog(className, "getFormData", "","", "Exception:", e);
              return null;          
         }
         finally
         {
            NTQueryUtils.closeDBResources(conn, ps, rs);
         }
         return formDataList;
   }
    
    /**
     * For each dataset id in ntdatasettable, reads testdata_<id>.json from the testdataset folder
     * and, when its top level is an object, records its key paths in main. Returns
     * main.toString(), which also holds paths from earlier calls on this instance, or "" on the
     * first failure.
     */
    public String getAllKeysNameInJson()
    {
        Log.debugLog(className, "getAllKeysNameInJson", "", "", "Method start"); 
        Connection conn = null;
        PreparedStatement ps = null;
        ResultSet rs = null; 
        try
        {
          String query = "SELECT  * FROM ntdatasettable_" + Config.getClientId();
          Log.debugLog(className, "getPageStateList", "", "", "query:"+query);
          rs = DBConnectionManager.executeQuery(query);
          String path="";
          String dataString = "";
          int dataSetId;
          while(rs.next())
          {
              dataSetId = rs.getInt("datasetid");
              path = Config.getWorkPath() + File.separator + "webapps/sys" + File.separator + "nettest" + File.separator + "testdataset" + File.separator + "testdata_" +dataSetId + ".json";
              dataString= NTUtils.readDataFromFile(path);
              // A top-level array or primitive is skipped. The text is parsed again here and once
              // more inside callJsonObject.
              if(parser.parse(dataString) instanceof JsonObject)
              {
                  callJsonObject(parser.parse(dataString).getAsJsonObject().toString());
              }
          }
        }  
        catch(Exception e)
        {
            Log.stackTraceLog(className, "getAllKeysNameInJson", "", "", "Exception:", e);
            return "";
        }
        finally
        {
            NTQueryUtils.closeDBResources(conn, ps, rs);  
        }
        return main.toString();
    }

    /**
     * Expects an object whose values are arrays of objects. For example,
     * {"users":[{"name":"a","addr":{"city":"x"}}]} adds "users", "users.name", "users.addr" and
     * "users.addr.city". A value that is not an array throws in getAsJsonArray; the catch then
     * stops the walk, leaving the remaining keys unvisited.
     */
    public void callJsonObject(String dataStr)
    {
        Log.debugLog(className, "callJsonObject", "", "", "Method start");
        
        try
        {
          JsonObject callJsonObject=parser.parse(dataStr).getAsJsonObject();                
          for(Map.Entry<String,JsonElement> x : callJsonObject.entrySet())
          {  
            // Must be set before calljsonArray runs, since the nested walkers use this exact
            // string object in their reference comparisons.
            main_id = x.getKey();
            if(!main.contains('"'+x.getKey()+'"'))
            {
                main.add('"'+x.getKey()+'"');
            }
            if(x.getValue()!=null)
            { 
                calljsonArray(x.getValue().getAsJsonArray().getAsJsonArray(),x); 
            } 
          }
        }
        catch(Exception e)
        {
            Log.stackTraceLog(className, "callJsonObject", "", "", "Exception:", e);
        }
    }

    /**
     * Adds a path for each member of each object element. For a top-level parent the path is
     * main_id.child; for a deeper parent it is main_id.parent.child. For example,
     * users:[{"tags":[{"t":1}]}] yields "users.tags" and then "users.tags.t".
     */
    public void calljsonArray(JsonArray jsonArray,Map.Entry<String,JsonElement> parentEntry)
    {
        Log.debugLog(className, "calljsonArray", "", "", "Method start");
        try
        {
           for(int i=0;i<jsonArray.size();i++)
           {
               for(Map.Entry<String,JsonElement> y : jsonArray.get(i).getAsJsonObject().entrySet())
               {  
                   // The membership test uses parent.child. For members directly under a top-level
                   // key this matches the path added, so a key repeated across array elements is
                   // recorded, and descended into, only for the first element that has it.
                   if(!main.contains('"'+parentEntry.getKey()+'.'+y.getKey()+'"'))
                   {
                       // Compares references, not text. It is false only when parentEntry is the
                       // top-level entry whose key object was stored in main_id, which selects the
                       // shorter path form.
                       if(parentEntry.getKey()!=main_id)
                          main.add('"'+main_id+'.'+parentEntry.getKey()+'.'+y.getKey()+'"');
                       else 
                          main.add('"'+main_id+'.'+y.getKey()+'"');
                       // Arrays recurse with this member as the new parent. Objects go to
                       // callJsonObject1; primitives end the branch.
                       if(y.getValue() instanceof JsonArray)
                           calljsonArray(y.getValue().getAsJsonArray(),y);
                       else if(y.getValue() instanceof JsonObject)
                           callJsonObject1(y.getValue().getAsJsonObject(),parentEntry,y);                
                   }
               }    
           }
        }
        catch(Exception e)
        {
            Log.stackTraceLog(className, "calljsonArray", "", "", "Exception:", e);
        }
    }
    
    
    /**
     * Adds a path for every member of an object found inside an array element, with no duplicate
     * check. It descends only into member arrays, so objects nested directly in this object are
     * not walked.
     */
    public void callJsonObject1(JsonObject jsonObject,Map.Entry<String,JsonElement> parentEntry,Map.Entry<String,JsonElement> childEntry)
    {
        Log.debugLog(className, "callJsonObject1", "", "", "Method start");
        try
        {    
          for(Map.Entry<String,JsonElement> key : jsonObject.entrySet()) 
          {  
              // Under a top-level parent the middle segment is the child key, as in
              // "users.addr.city". Under a deeper parent it is the parent key, so
              // tags:[{"loc":{"lat":1}}] under users gives "users.tags.lat".
              if(parentEntry.getKey()!=main_id)
                 main.add('"'+main_id+'.'+parentEntry.getKey()+'.'+key.getKey()+'"');
              else 
                 main.add('"'+main_id+'.'+childEntry.getKey()+'.'+key.getKey()+'"'); 
              if(key.getValue()!=null)
              {
                  if(key.getValue() instanceof JsonArray)
                     calljsonArray(key.getValue().getAsJsonArray().getAsJsonArray(),key);

              }
          }
        }
        catch(Exception e )
        { 
                Log.stackTraceLog(className, "callJsonObject1", "", "", "Exception:", e);  
        }    
    } 
    
    /**
     * Saves a mapping request shaped as {profilename, release, data}, where release is a
     * comma-separated list and data maps page keys to objects. The first save of a profile writes
     * the request as <profilename>.json. Later saves merge page data into that file. Both paths
     * update releaseMapping.json. Returns false on any exception.
     */
    public boolean insertFormData(String formDataJson)
    {
        Log.debugLog(className, "insertFormData", "", "", "Method start");
        JsonObject jsonObj=null,  releaseInfo = null;
        JsonObject existingData = null;
        JsonObject newData = null;
        String profileMapping = null;        
        File profileMapFile = null,profileMapDir = null;
        String writeReleaseActionMode = "insert";
        try
        {
            // A request that is not a JSON object fails this cast and ends in the false return.
            jsonObj =(JsonObject) parser.parse(formDataJson);
            String mapFileLocation = Config.getWorkPath() + "/webapps/sys/nettest/formMapping/";
            profileMapDir = new File(mapFileLocation);
            if(!profileMapDir.exists())
                profileMapDir.mkdirs();
            profileMapping = mapFileLocation+jsonObj.get("profilename").getAsString()+".json";
            profileMapFile = new File(profileMapping);
            // The profile name becomes a file name, so the file must stay inside the mapping
            // folder or the save is refused.
            checkInsideFolder(profileMapDir, profileMapFile);
            File releaseMappingFile = new File(Config.getWorkPath() + "/webapps/sys/nettest/formMapping/"+"releaseMapping.json");
            // The mode is fixed from whether the index file exists before anything is written.
            // "update" merges into the existing index; "insert" starts a fresh one.
            if(releaseMappingFile.exists())
              writeReleaseActionMode = "update";
            
/////////// When profile is created for the first time///////////////////////
            if(!profileMapFile.exists())
            {
                gson = new GsonBuilder().setPrettyPrinting().create();                
                NTUtils.writeDataInFile(profileMapFile,gson.toJson(parser.parse(formDataJson).getAsJsonObject()),true,true);                
                /////////// Step 1: Create ReleaseMapping file and maintain all the profile information//////////////                  
                if(!releaseMappingFile.exists())                
                   releaseMappingFile.createNewFile();                
                // For release "r1,r2" and profile "p", insert mode gives {"r1":"p","r2":"p"}.
                // Update mode overlays these pairs on the stored index, so {"r0":"q","r1":"x"}
                // becomes {"r0":"q","r1":"p","r2":"p"}.
                releaseInfo = getReleaseInfo(jsonObj,parser,writeReleaseActionMode,releaseMappingFile);
                // When this throws, the profile file written above is left on disk while the index
                // stays unchanged.
                if(releaseInfo==null)
                    throw new IOException("Release mapping could not be read: " + releaseMappingFile.getPath());
                if(releaseMappingFile.exists())
                    releaseMappingFile.delete();                
                NTUtils.writeDataInFile(releaseMappingFile,releaseInfo.toString(),true, true);                
            }
/////////// When mapping is updating///////////////////////        
            else
            {
                ////////////////////////When we have to update the mapping //////////////////////////////////
                ////////////////////////and pick the existing info from the existing profile mapping////////////////
                ////////////////////////file from the disk/////////////////////////////// 
                /////////// Step 1: Create ReleaseMapping file and maintain all the profile information////////////// 
                String profileMapContentStr = null;
                JsonObject profileMapContentJsonObj = null;
                // If the index cannot be read this returns null; the index is then left untouched
                // and only the page merge below proceeds. If the index file is absent here, insert
                // mode rebuilds it from this request's pairs alone.
                releaseInfo = getReleaseInfo(jsonObj,parser,writeReleaseActionMode,releaseMappingFile);
                if(releaseInfo!=null)
                {
                    releaseMappingFile.delete();
                    releaseMappingFile.createNewFile();
                    NTUtils.writeDataInFile(releaseMappingFile,releaseInfo.toString(),true, true);
                }
                
                /////////////////////////The above information serves releaseMapping.json//////////////////// 
                /////////// Step 2: For Profile Mapping Info File,first get the existing file info ////////////// 
                profileMapContentStr = readDataFromFile(profileMapFile) ;                
                // The stored profile must be an object with a data object, or the lookups throw
                // and the method returns false.
                profileMapContentJsonObj = (JsonObject) parser.parse(profileMapContentStr);
                existingData = profileMapContentJsonObj.get("data").getAsJsonObject();
                newData = jsonObj.get("data").getAsJsonObject();                  
                // New page keys are added whole. Existing pages are merged one level deep: for
                // example, stored {"f1":a,"f2":b} and new {"f2":c,"f3":d} give
                // {"f1":a,"f2":c,"f3":d}.
                for(Map.Entry<String,JsonElement> x : newData.entrySet())
                {                    
                   if(!existingData.has(x.getKey()))
                   {
                        existingData.add(x.getKey(), x.getValue());
                    }
                   /////////// If page data already present then merge it rather than replace it ///////////////////    
                    else
                    {
                        JsonObject existingDataValJsonobj = null;
                        JsonObject referredOldObj = null, referringNewObj = null;
                        referredOldObj = existingData.get(x.getKey()).getAsJsonObject();
                        referringNewObj = x.getValue().getAsJsonObject();
                        existingDataValJsonobj = getUpdatedPageData(referredOldObj,referringNewObj);
                        existingData.add(x.getKey(), existingDataValJsonobj);                        
                    }
                    // Only data is replaced, so the stored file keeps the profilename and release
                    // values from its first save.
                    profileMapContentJsonObj.add("data", existingData);
                }                    
                if(profileMapContentJsonObj!=null)
                {
                    gson = new GsonBuilder().setPrettyPrinting().create();                    
                    String jsonOutput= gson.toJson(profileMapContentJsonObj);                
                    profileMapFile.delete();                
                    NTUtils.writeDataInFile(profileMapFile,jsonOutput, true, true);
                }
            }
        }
        catch(Exception e)          
          {
              Log.stackTraceLog(className,"calljsonArray" , "", "", "Exception:", e);   
            return false;
          } 
            return true;
     }
    
    
    /**
     * Follows the same flow as insertFormData, except the mode passed to getReleaseInfo depends on
     * whether the profile file exists, the first save stores the raw request text, and the merged
     * profile is written without pretty printing.
     */
    public boolean insertFormData_bkp2(String formDataJson)
    {
        Log.debugLog(className, "insertFormData", "", "", "start method");
        JsonObject jsonObj=null;
        
////////Read the file from disk and append them/////////////////////        
          JsonObject existingData = null;
          JsonObject newData = null;
          JsonObject result = null;
          String profileMapping = null;        
          File profileMapFile = null;
        try
        {
            jsonObj =(JsonObject) parser.parse(formDataJson);
            profileMapping = Config.getWorkPath() + "/webapps/sys/nettest/formMapping/"+jsonObj.get("profilename").getAsString()+".json";
            profileMapFile = new File(profileMapping);
            checkInsideFolder(new File(Config.getWorkPath() + "/webapps/sys/nettest/formMapping/"), profileMapFile);
            File releaseMappingFile = new File(Config.getWorkPath() + "/webapps/sys/nettest/formMapping/"+"releaseMapping.json");             
////////////////////For Profile Mapping File////////////////////////////////
            if(!profileMapFile.exists())
            {
                NTUtils.writeDataInFile(profileMapFile,formDataJson,true,true);
                /////////// Step 1: Create ReleaseMapping file and maintain all the profile information//////////////                  
                if(!releaseMappingFile.exists())                
                   releaseMappingFile.createNewFile();                
                // A null from getReleaseInfo makes this toString call throw, so the method returns
                // false after the profile file is written.
                NTUtils.writeDataInFile(releaseMappingFile,getReleaseInfo(jsonObj,parser,"insert",releaseMappingFile).toString(),true, true);                
            }
            else
            {
                ////////////////////////When we have to update the mapping //////////////////////////////////
                ////////////////////////and pick the existing info from the existing profile mapping////////////////
                ////////////////////////file from the disk/////////////////////////////// 
                /////////// Step 1: Create ReleaseMapping file and maintain all the profile information////////////// 
                String profileMapContentStr = null;
                JsonObject profileMapContentJsonObj = null;
                JsonObject releaseMappingObj = getReleaseInfo(jsonObj,parser,"update",releaseMappingFile);
                if(releaseMappingObj==null)
                    throw new IOException("Release mapping could not be read: " + releaseMappingFile.getPath());
                
                releaseMappingFile.delete();
                releaseMappingFile.createNewFile();
                NTUtils.writeDataInFile(releaseMappingFile,releaseMappingObj.toString(),true, true);
                
                /////////////////////////The above information serves releaseMapping.json//////////////////// 
                /////////// Step 2: For Profile Mapping Info File,first get the existing file info ////////////// 
                profileMapContentStr = readDataFromFile(profileMapFile) ;                
                profileMapContentJsonObj = (JsonObject) parser.parse(profileMapContentStr);
                existingData = profileMapContentJsonObj.get("data").getAsJsonObject();
                newData = ((JsonObject) parser.parse(formDataJson)).get("data").getAsJsonObject();  
                
                for(Map.Entry<String,JsonElement> x : newData.entrySet())
                {                  
                    if(!existingData.has(x.getKey()))
                    {
                        existingData.add(x.getKey(), x.getValue());
                        continue;
                    }
                    // Existing pages are merged key by key, with the new page's values replacing
                    // the stored ones.
                    result = getUpdatedData(existingData.get(x.getKey()).getAsJsonObject(),newData.get(x.getKey()).getAsJsonObject());
                    existingData.add(x.getKey(), result);
                }
                profileMapContentJsonObj.add("data", existingData);
                if(profileMapContentJsonObj!=null)
                {
                    profileMapFile.delete();                
                    NTUtils.writeDataInFile(profileMapFile,profileMapContentJsonObj.toString(), true, true);
                }
            }
        } 
        catch (Exception e)           
            {
                Log.stackTraceLog(className,"insertFormData" , "", "", "Exception:", e);  
                return false;
            }  
        return true;
    }


    /**
     * Changes refered in place and returns it. Each key from refering replaces any stored value of
     * the same name, and keys found only in refered are kept.
     */
    private JsonObject getUpdatedPageData(JsonObject refered, JsonObject refering)
    {
         Log.debugLog(className, "getUpdatedPageData", "", "", "start method");
         try
         {
         for(Map.Entry<String,JsonElement> y : refering.entrySet())
          {  
              refered.add(y.getKey(), y.getValue());
          }
         }
         catch(Exception e)          
          {
                Log.stackTraceLog(className,"getUpdatedPageData" , "", "", "Exception:", e);                   
          } 
        return refered;
    }
    
    /**
     * Works the same as getUpdatedPageData: it overlays refering onto refered in place and returns
     * refered.
     */
    private JsonObject getUpdatedData(JsonObject refered, JsonObject refering)
    {
            Log.debugLog(className, "getUpdatedData", "", "", "start method");
            try
            {
                for(Map.Entry<String,JsonElement> y : refering.entrySet())
                 {  
                     refered.add(y.getKey(), y.getValue());
                 }
            }
            catch(Exception e)          
             {
                   Log.stackTraceLog(className,"getUpdatedData" , "", "", "Exception:", e);                   
             } 
           return refered;
    }
    
    /**
     * Maps each release name to the profile name. "insert" returns only these new pairs. "update"
     * overlays them on the contents of referredReleaseMapping. Any other phase, or any failure,
     * returns null.
     */
    private JsonObject getReleaseInfo(JsonObject jsonObj,JsonParser parser,String phase,File referredReleaseMapping)
    {
        Log.debugLog(className, "getReleaseInfo", "", "", "start method");
        JsonObject releaseMapJsonObj = new JsonObject();
        String releasenameArr[] = null;
        String existingReleaseMapContentStr=null;
        JsonObject resultantReleaseJsonObj = null;
        try
        {
            // Names are not trimmed, so "r1, r2" produces the keys "r1" and " r2".
            releasenameArr = jsonObj.get("release").getAsString().split(",");
            for(int i=0;i<releasenameArr.length;i++)
            {                
                // Stores the profilename element itself, so each release maps to the profile name
                // string.
                releaseMapJsonObj.add(releasenameArr[i], jsonObj.get("profilename"));                   
            }
            //////////////If the releasemapping file does not exists//////////////////// 
            if(phase.equals("insert"))
                return releaseMapJsonObj;
            if(phase.equals("update"))
            {
                existingReleaseMapContentStr = readDataFromFile(referredReleaseMapping);
                if((existingReleaseMapContentStr!=null) && (!existingReleaseMapContentStr.equals("")))
                {   
                }
                // An empty or non-object file makes this cast fail, so the method returns null
                // instead of a merged index.
                resultantReleaseJsonObj = (JsonObject) parser.parse(existingReleaseMapContentStr);
                for(Map.Entry<String,JsonElement> y : releaseMapJsonObj.entrySet())
                    resultantReleaseJsonObj.add(y.getKey(),y.getValue());
            }
                
        }
        catch(Exception e)          
        {
              Log.stackTraceLog(className,"getReleaseInfo" , "", "", "Exception:", e);               
        } 
        return resultantReleaseJsonObj;
    }
    
    /**
     * Returns the file's lines, each trimmed, joined with no separator. A missing or unreadable
     * file gives "", or whatever was read before the error. Since JSON strings cannot hold raw
     * line breaks, trimming only removes whitespace between tokens, and the joined text parses the
     * same.
     */
    private String readDataFromFile(File fileLoc) 
    { 
       Log.debugLog(className, "readDataFromFile", "", "", "start method");
       String fileStr = "";
        BufferedReader data = null;
        String contain = "";
        try 
        {  
            data =new BufferedReader(new FileReader(fileLoc));  
            while ((contain = data.readLine()) != null) 
            {  
                fileStr += contain.trim();
            }  
            data.close();             
            } 
        catch(Exception e)          
          {
                Log.stackTraceLog(className,"readDataFromFile" , "", "", "Exception:", e);                   
          } 
          return fileStr;
    } 
    
    /**
     * Returns releaseMapping.json under the work env path as one string, with lines joined without
     * separators, or null if it cannot be read. The finally block closes the reader even when
     * reading fails.
     */
    public String getProfileInformation()
      {
        Log.debugLog(className, "getProfileInformation", "", "", "start method");
        try
        {
          String  releasMappingFile =  Config.getWorkEnvPath() + "/webapps/sys/nettest/formMapping/"+"releaseMapping.json";
          FileReader freader=new FileReader(releasMappingFile);
          BufferedReader buffreader=new BufferedReader(freader);
          String s1=""; 
          String s2="";
          try
          {
          while((s1=buffreader.readLine())!=null)
          {
            s2+=s1;
          }
          }
          finally
          {
            buffreader.close();
          }                
              return s2;
        } 
        catch(Exception e)          
          {
                Log.stackTraceLog(className,"getProfileInformation" , "", "", "Exception:", e);                
                return null;
          } 
   }
    
    /**
     * Returns <profileName>.json from the mapping folder under the work env path, with lines
     * joined without separators. It returns null when the name resolves outside that folder or the
     * file cannot be read.
     */
    public String getProfileMapInformation(String profileName)
      {
        Log.debugLog(className, "getProfileMapInformation", "", "", "start method");
       try
       {
        String  profileMappingFile =  Config.getWorkEnvPath() + "/webapps/sys/nettest/formMapping/"+profileName+".json";
        checkInsideFolder(new File(Config.getWorkEnvPath() + "/webapps/sys/nettest/formMapping/"), new File(profileMappingFile));
       FileReader freader=new FileReader(profileMappingFile);
        BufferedReader buffreader=new BufferedReader(freader);
        String s1="";
        String s2="";
        try
        {
        while((s1=buffreader.readLine())!=null)
        {
            s2+=s1;
        }
        }
        finally
        {
            buffreader.close();
        }
              return s2;
       }
       catch(Exception e)
       {
           Log.stackTraceLog(className,"getProfileMapInformation" , "", "", "Exception:", e);                   
           return null;
       }   
   }
    
    
}
