/*
 * Stores client test data sets in three places: a data set row in a per-client table whose name
 * ends in Config.getClientId(), property rows in a second per-client table, and a JSON payload
 * file named filename_<datasetid>.json under the work path's webapps/sys/nettest/testdataset
 * directory. Insert and update methods take a JSON request string, map it onto the inner DTO
 * classes with Gson, and write both the row and the file. getDataSetList reads every data set row
 * and attaches its properties and file contents. Each public method catches its exceptions, logs
 * them and reports failure as false, an empty or partial list, or "File Not Found".
 */
package com.dorrerio.nettest.core;

import com.dorrerio.nettest.util.Config;
import com.dorrerio.nettest.util.DBConnectionManager;
import com.dorrerio.nettest.util.Log;
import com.dorrerio.nettest.util.NTQueryUtils;
import com.dorrerio.nettest.util.NTUtils;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.io.FileReader;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;

public class NTDataSet
{
  /**
   * One JsonParser and one Gson per instance, shared by every method to read request strings and
   * payload files.
   */
  JsonParser parser = new JsonParser();
  Gson gson = new Gson();
  /**
   * Prefix of every payload file path this class reads, writes or deletes; for datasetid 7 the
   * file is testdata_7.json, and changing this field on an instance redirects all of them.
   */
  public String filename= "testdata";
  private static String className = "NTDataSet";
  
  /**
   * Gson target for the request JSON of insertDataSetInfo and updateDataSetInfo; field names must
   * match the JSON keys, and data carries the payload that goes to the file rather than the table.
   */
  class NTDataSetInfoDTO
  {
    int count;
    int datasetid;
    String name;
    String description;
    JsonObject data;
  }
  
  /**
   * Serves both as the Gson target for property requests and as the row object built by
   * getPropertyList; id is the property row key that updateProperty and delete match on.
   */
  class NTDataSetPropertyDTO
  {
    int id;
    int datasetid;
    String objectstate;
    String operator;
    String objectvalue;    
  }
  
  class NTDataKeyValueDTO
  {
    String key;
    String value;
  } 
 
  /**
   * The row must be inserted first because the file name needs the datasetid the database
   * generates; the file is written only when that id comes back, yet true is returned either way.
   */
  public boolean insertDataSetInfo(String dataStr)
  {
    Log.debugLog(className, "insertDataSetInfo", "", "", "Method start");
    Connection conn = null;
    PreparedStatement pstmt = null;
    ResultSet result =  null;
    
    try
    {  
      JsonObject data;
      // The request is parsed twice: as a tree to take "data" as a JsonObject, and through Gson
      // for name and description. If "data" is absent, data is null and the file write throws
      // after the row is inserted, so false is returned while the row remains.
      JsonObject obj = parser.parse(dataStr).getAsJsonObject();
      data=obj.getAsJsonObject("data");
      NTDataSetInfoDTO dto = gson.fromJson(dataStr, NTDataSetInfoDTO.class);
      
      String sysDir = Config.getWorkPath() + "/webapps/sys/nettest/";
      File file =new File(sysDir);
      if(!file.exists())
      {
        file.mkdirs();
      }
      
      long milliSeconds = System.currentTimeMillis();
      // Stored in whole seconds, e.g. 12345678 ms becomes 12345.
      long timestamp = milliSeconds/1000;
      
      // RETURNING makes the insert yield a result set holding the new id, which is why
      // executeQuery is used instead of executeUpdate.
      String query = "insert into ntdatasettable_"+Config.getClientId()+" (name,description,timestamp) values (?,?,?) returning datasetid";

      conn = DBConnectionManager.getConnection();
      pstmt = conn.prepareStatement(query);
      pstmt.setString(1, dto.name);
      pstmt.setString(2, dto.description);
      pstmt.setLong(3, timestamp);
      result = pstmt.executeQuery();

      Log.debugLog(className, "insertDataSetInfo", "", "", "query"+query);
      int datasetid = 0;
      if(result.next())
      {
        datasetid = result.getInt(1);

        String filepath = Config.getWorkPath() + "/webapps/sys/nettest/"+"testdataset/";
        File file1 =new File(filepath);
        if(!file1.exists())
        {
          file1.mkdirs();
        }
        String fname = filepath+filename+"_"+datasetid+".json";
        Log.debugLog(className, "insertDataSetInfo", "", "", "filepath"+fname);
        File file3 = new File(fname);
        NTUtils.writeDataInFile(file3, data.toString(), true,false);
      }  

      return true;
    }
    catch(Exception e)
    {
      Log.stackTraceLog(className, "insertDataSetInfo", "", "", "Exception:" , e);
      return false;
    }
    finally
    {
      NTQueryUtils.closeDBResources(conn, pstmt, result);
    }
  }
  

  /**
   * The request is parsed before the try block, so malformed JSON propagates out of the method
   * instead of returning false; a datasetid missing from the JSON is stored as 0.
   */
  public boolean addDataSet_Property(String dataStr)
  {
    Log.debugLog(className, "addDataSet_Property", "", "", "Method start");
    Connection conn = null;
    PreparedStatement pstmt = null;
    ResultSet result =  null;
    
    NTDataSetPropertyDTO dto = gson.fromJson(dataStr, NTDataSetPropertyDTO.class);
    try
    {
      String query = "INSERT INTO ntdatasetproperty_"+Config.getClientId()+"( datasetid,objectstate,operator,objectvalue) values (?, ?, ?, ?)";
      Log.debugLog(className, "addDataSet_Property", "", "", "add url query: "+query);
      conn = DBConnectionManager.getConnection();
      pstmt = conn.prepareStatement(query);
      pstmt.setInt(1, dto.datasetid);
      pstmt.setString(2, dto.objectstate);
      pstmt.setString(3, dto.operator);
      pstmt.setString(4, dto.objectvalue);
      pstmt.executeUpdate();
    }
    catch(Exception e)
    {
      Log.stackTraceLog(className, "addDataSet_Property", "", "", "Exception:", e);
      return false;
    }
    finally
    {
      NTQueryUtils.closeDBResources(conn, pstmt, result);
    }
    return true;
  }  

  /**
   * One entry of getDataSetList: the data set row's columns plus its property rows and its payload
   * file as a JSON string.
   */
  public class NTDataSetList
  {
    public int datasetid;
    public String name;
    public String description;
    public ArrayList<NTDataSetPropertyDTO> property;
    public String filedata;
  }  

  /**
   * Runs one query for all data sets, then one property query and one file read per row. On an
   * exception the entries collected so far are returned.
   */
  public ArrayList<NTDataSetList> getDataSetList()
  {
    Log.debugLog(className, "getDataSetList", "", "", "Method start");
    Connection conn = null;
    PreparedStatement pstmt = null;
    ResultSet result =  null;

    ArrayList<NTDataSetList> metaData = new ArrayList<NTDataSetList>();
    try
    {
      String query = "SELECT  * FROM ntdatasettable_"+Config.getClientId();
      Log.debugLog(className, "getDataSetList", "", "", "query:" + query);
      result = DBConnectionManager.executeQuery(query);

      while(result.next())
      {
        NTDataSetList data = new NTDataSetList();
        data.datasetid = result.getInt("datasetid");
        data.name = result.getString("name");
        data.description = result.getString("description");
        // Null when the property query fails, and filedata is "File Not Found" when the file is
        // missing or unreadable, so one bad data set does not stop the list.
        data.property = getPropertyList(data.datasetid);
        data.filedata = getFileData(data.datasetid);
        metaData.add(data);
      }
    }
    catch(Exception e)
    {
      Log.stackTraceLog(className, "getDataSetList", "", "", "Exception:", e);
    }
    finally
    {
      NTQueryUtils.closeDBResources(conn, pstmt, result);
    }
    return metaData;
  }


  /**
   * Only the result set is closed here, since the connection behind
   * DBConnectionManager.executeQuery is not held by this method.
   */
  private ArrayList<NTDataSetPropertyDTO> getPropertyList(int datasetid)
  {
    Log.debugLog(className, "getPropertyList", "", "", "Method start");
    ResultSet result =  null;

    try
    {
      ArrayList<NTDataSetPropertyDTO> propertyList = new ArrayList<NTDataSetPropertyDTO>();
      String ct_query = "SELECT * FROM ntdatasetproperty_"+Config.getClientId() +" where datasetid = "+datasetid;
      Log.debugLog(className, "getPropertyList", "", "", "query: " + ct_query);
      result = DBConnectionManager.executeQuery(ct_query);
      while(result.next())
      {
        NTDataSetPropertyDTO dto = new NTDataSetPropertyDTO();
        dto.id = result.getInt("id");
        dto.datasetid = result.getInt("datasetid");
        dto.objectstate = result.getString("objectstate");
        dto.operator = result.getString("operator");
        dto.objectvalue = result.getString("objectvalue");
        propertyList.add(dto);
      }
      return propertyList;
    }
    catch(Exception e)
    {
      Log.stackTraceLog(className, "getPropertyList", "", "", "Exception:", e);
      return null;
    }
    finally
    {
      NTQueryUtils.closeDBResources(null, null, result);
    }
  }
  
  
  /**
   * Removes a whole data set: its row, all its property rows, its entry rows, and then its payload
   * file. If any delete throws, the later steps are skipped and false is returned; a missing file
   * is not an error.
   */
  public boolean deleteProperty(int datasetid)
  {
    Log.debugLog(className, "deleteProperty", "", "", "Method start");
    
    try
    {
      String deletequery = "delete from ntdatasettable_"+Config.getClientId() +" where datasetid = "+datasetid;
      String deletequery1 = "delete from ntdatasetproperty_"+Config.getClientId() +" where datasetid = "+datasetid;
      String deletequery2 = "delete from ntdatasetentrytable_"+Config.getClientId() +" where datasetid = "+datasetid;
      
      Log.debugLog(className, "deleteProperty", "", "", "add url query: "+deletequery);
      DBConnectionManager.executeQuery(deletequery);
      
      DBConnectionManager.executeQuery(deletequery1);

      DBConnectionManager.executeQuery(deletequery2);
      
      //delete file from the location
      String filePath =  Config.getWorkPath() + File.separator + "webapps/sys" + File.separator +"nettest" +File.separator+"testdataset"+File.separator + filename +"_"+datasetid+".json";
      Log.debugLog(className, "getFileData", "", "", "filepath:-- " + filePath);
      File file = new File(filePath);
      if(file.exists()) {
        file.delete();
      }
    }  
    
    catch(Exception e)
    {
      Log.stackTraceLog(className, "deleteProperty", "", "", "Exception:", e);
      return false;
    }  
    return true;
  }
  
  /**
   * Returns the file re-serialized as compact JSON, or "File Not Found" when the file is absent or
   * cannot be parsed. A file whose top level is not an object fails the cast, is caught, and also
   * gives "File Not Found".
   */
  public String getFileData(int DataSetId)
  {
    Log.debugLog(className, "getFileData", "", "", "Method start");
    JsonObject jdata = new JsonObject();
    
    try {
      String filePath =  Config.getWorkPath() + File.separator + "webapps/sys" + File.separator +"nettest" +File.separator+"testdataset"+File.separator + filename +"_"+DataSetId+".json";
      Log.debugLog(className, "getFileData", "", "", "filepath:-- " + filePath);
      File file = new File(filePath);
      if(!file.exists())
      {
        return "File Not Found";
      }
      jdata = (JsonObject)parser.parse(new FileReader(filePath));
      
    } catch (Exception e) {
      Log.stackTraceLog(className, "getFileData", "", "", "Exception:", e);
      return "File Not Found";
    }
    return jdata.toString();

  }

  
  /**
   * Overwrites the payload file when "data" is non-null, replaces the data set row, then clears
   * its entry rows; property rows are left untouched. If the "data" key is missing entirely,
   * obj.get returns null and the call throws before any change, returning false.
   */
  public boolean updateDataSetInfo(String dataStr)
  {
    Log.debugLog(className, "updateDataSetInfo", "", "", "Method start");
    Connection conn = null;
    PreparedStatement pstmt = null;
    ResultSet result =  null;
    try
    {  
      JsonObject obj = parser.parse(dataStr).getAsJsonObject();
      NTDataSetInfoDTO dto = gson.fromJson(dataStr, NTDataSetInfoDTO.class);
      
      if(!obj.get("data").isJsonNull())
      {
        Log.debugLog(className, "updateDataSetInfo", "", "", "jdata:-- " + obj.getAsJsonObject(dataStr));
        String filePath =  Config.getWorkPath() + File.separator + "webapps/sys" + File.separator +"nettest" +File.separator+"testdataset"+File.separator + filename +"_"+dto.datasetid+".json";
        NTUtils.writeDataInFile(new File(filePath), obj.getAsJsonObject("data").toString(), true,false); 
      } 
      
      long milliSeconds = System.currentTimeMillis();
      long creationTime = milliSeconds/1000;
      
      conn = DBConnectionManager.getConnection();
      // Deleting and reinserting with the request's datasetid keeps the id stable while the name,
      // description and timestamp are replaced; the timestamp becomes the update time.
      String querydel = "delete from ntdatasettable_"+Config.getClientId() +" where datasetid = "+dto.datasetid;
      Log.debugLog(className, "updateDataSetInfo", "", "", "querydel:-- " + querydel);
      DBConnectionManager.executeQuery(querydel);
      
      String query = "insert into ntdatasettable_"+Config.getClientId()+" (datasetid,name,description,timestamp) values (?,?,?,?)";
      Log.debugLog(className, "updateDataSetInfo", "", "", "query:-- " + query);  
      pstmt = conn.prepareStatement(query);
      pstmt.setInt(1, dto.datasetid);
      pstmt.setString(2, dto.name);
      pstmt.setString(3, dto.description);
      pstmt.setLong(4, creationTime);
      pstmt.executeUpdate();
      
      // Entry rows for the data set are discarded on every update.
      query = "delete from ntdatasetentrytable_"+Config.getClientId()+" where datasetid = "+dto.datasetid;
      Log.debugLog(className, "updateDataSetInfo", "", "", "query:-- " + query);
      DBConnectionManager.executeQuery(query);
    }
    catch(Exception e)
    {
      Log.stackTraceLog(className, "updateDataSetInfo", "", "", "Exception:", e);   
      return false;
    }
    finally
    {
      NTQueryUtils.closeDBResources(conn, pstmt, result);
    }
    return true;
  } 
  
  /**
   * Removes a single property row by its own id, not by datasetid. RETURNING yields a row only
   * when something was deleted, so false means no property had that id.
   */
  public boolean delete(int id)
  {
    Log.debugLog(className, "delete", "", "", "Method start");
    ResultSet rs = null;
    try
    {
      String query ="DELETE from ntdatasetproperty_"+Config.getClientId() +" where id ="+id +" RETURNING datasetid";
      Log.debugLog(className, "delete", "", "", "query"+query);
      rs = DBConnectionManager.executeQuery(query);
      if(rs.next())
        return true;
      else  
        return false;
    }
    catch(Exception e)
    {
      Log.stackTraceLog(className, "delete", "", "", "Exception:", e);
      return false;
    }
    finally
    {
      NTQueryUtils.closeDBResources(null, null, rs);
    }
  }
  
  /**
   * Updates a property's state, operator and value by id; any datasetid in the request is ignored.
   * Returns true only when RETURNING gives back the same id: for id 5 present, the result holds 5
   * and true follows; for an unknown id no row is returned and the result is false.
   */
  public boolean updateProperty(String dataStr)
  {
    Log.debugLog(className, "updateProperty", "", "", "Method start");
    Connection conn = null;
    PreparedStatement pstmt = null;
    ResultSet result =  null;
    try
    {
      NTDataSetPropertyDTO dto = gson.fromJson(dataStr, NTDataSetPropertyDTO.class);
      String query ="UPDATE ntdatasetproperty_"+Config.getClientId() +" SET objectstate = ?, operator= ?,  objectvalue = ?  WHERE id = ? RETURNING id";
      Log.debugLog(className, "updateProperty", "", "", "query"+query);
      conn = DBConnectionManager.getConnection();
      pstmt = conn.prepareStatement(query);
      pstmt.setString(1, dto.objectstate);
      pstmt.setString(2, dto.operator);
      pstmt.setString(3, dto.objectvalue);
      pstmt.setInt(4, dto.id);
      // execute() is used rather than executeQuery, so the RETURNING rows are fetched separately
      // with getResultSet, which may be null and is checked before use.
      pstmt.execute();
      result = pstmt.getResultSet();
      if(result != null && result.next()!=false && result.getInt("id") == dto.id)
      {
        return true;
      }  
      else 
        return false;
    }
    catch(Exception e)
    {
      Log.stackTraceLog(className, "updateProperty", "", "", "Exception:", e);
      return false;
    }
    finally
    {
      NTQueryUtils.closeDBResources(conn, pstmt, result);
    }
    
  }
  
  
 
 }
