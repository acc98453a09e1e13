/*
 * Keeps named test data sets in three places: a row per set in the client-specific table
 * ntdatasettable_<clientId>, matching rows in ntdatasetproperty_<clientId>, and the set's JSON
 * payload in a file named <filename>_<datasetid>.json under the work path. Inserting a set first
 * gets the database-generated datasetid and only then writes the file, because that id is part of
 * the file name. Listing reads every set row and attaches its properties and file contents by the
 * same id. Updating and deleting a set touch the row, the file and, for deletion, the property and
 * entry tables. Failures are logged and reported as false, an empty or partial list, null or the
 * text "File Not Found" instead of being thrown.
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

public class NTDataSet{
	
	/**
	 * One parser and one Gson instance are shared by all methods of this object; request strings
	 * are read both as a tree (to pull out "data") and as DTOs.
	 */
	JsonParser parser = new JsonParser();
  Gson gson = new Gson();
  /**
   * Prefix of every data file name; insert, update, read and delete all build
   * "<filename>_<datasetid>.json" from it, so changing it on an instance makes files written under
   * the old prefix unreachable through that instance.
   */
  public String filename="testdata";
  private static String className = NTDataSet.class.getSimpleName();

  /**
   * Gson fills this from request JSON by matching keys to field names; "data" is kept as a raw
   * JsonObject so it can be written to the file unchanged.
   */
  class NTDataSetInfoDTO{
    int count;
    int datasetid;
    String name;
    String description;
    JsonObject data;  
  }
  

  class NTDataKeyValueDTO{
    String key;
    String value;
  }

  /**
   * Mirror of one property row; id is the row key used by updateProperty and delete, and datasetid
   * links the row to its set.
   */
  class NTDataSetPropertyDTO{
    int id;
    int datasetid;
    String objectstate;
    String operator;
    String objectvalue;
  }

  /**
   * One entry of getDataSetList; property is null when its query failed, and filedata holds the
   * file's JSON text or "File Not Found".
   */
  public class NTDataSetList{
    public int datasetid;
    public String name;
    public String description;
    public ArrayList<NTDataSetPropertyDTO> property;
    public String filedata;
  }

  /**
   * Expects a JSON object with name, description and a "data" object; datasetid is not read from
   * the input but generated by the insert. Returns true when the row is inserted, even if no id
   * comes back and so no file is written.
   */
  public boolean insertDataSetInfo(String data){
    Log.debugLog(className, "insertDataSetInfo", "", "", "Method start");
    Connection con = null;
    PreparedStatement ps = null;
    ResultSet rs = null;
    try{
			int tid =0;
      // The request is parsed twice: as a tree to get the "data" object for the file, and through
      // Gson for name and description.
      JsonObject jobj = parser.parse(data).getAsJsonObject();
      JsonObject datas = jobj.getAsJsonObject("data");
      NTDataSetInfoDTO dto = gson.fromJson(data, NTDataSetInfoDTO.class);
    
      //File creation
      String start_path = Config.getWorkPath() + "/webapps/sys/nettest/";
      File f = new File(start_path);
      if(!f.exists()){
        f.mkdirs();
      }
       
      // Stored in whole seconds: 12345678 ms gives 12345.
      Long timestamp = (System.currentTimeMillis()) / 1000;
      // RETURNING makes the insert produce a result set, which is why executeQuery is used and the
      // new id can be read from rs.
      String query = "insert into ntdatasettable_" + Config.getClientId() + " (name,description,timestamp) values (?,?,?) returning datasetid";
      long start = System.currentTimeMillis();
      con = DBConnectionManager.getConnection();
      ps = con.prepareStatement(query);
      ps.setString(1, dto.name);
      ps.setString(2, dto.description);
      ps.setLong(3, timestamp);
      rs = ps.executeQuery();
      long end = System.currentTimeMillis();
      Log.queryDurationLog(className, "insertDataSetInfo" ,-1, (end - start), query);
      Log.debugLog(className, "insertDataSetInfo", "", "", query + query);
      // The file is written only after the id is known; id 42 with the default prefix gives
      // testdata_42.json.
      if(rs.next()){
        tid= rs.getInt(1);  
         //write json data in file
        String start_path_data = Config.getWorkPath() + "/webapps/sys/nettest/testdataset/";
        File filedata = new File(start_path_data);
        if(!filedata.exists()){
          filedata.mkdirs();
        }

        String filepath=start_path_data+filename+"_"+tid+".json";
        Log.debugLog(className, "insertDataSetInfo", "", "", "filepath" + filepath);

        File file=new File(filepath);
        NTUtils.writeDataInFile(file,datas.toString(),true,false);
        
      }
    }catch(Exception ex){
      Log.stackTraceLog(className, "insertDataSetInfo", "", "", "Exception:",ex);
      return false;
    }finally{
      NTQueryUtils.closeDBResources(con, ps, rs);
    }
    return true;
  }

  /**
   * The request is mapped to a DTO before the try block, so malformed JSON is thrown to the caller
   * instead of returning false. The datasetid in the request must name an existing set for the
   * property to be listed with it.
   */
  public boolean addDataSet_Property(String data){
    Log.debugLog(className, "addDataSet_Property", "", "", "Method start");
    Connection con = null;
    PreparedStatement ps = null;
    ResultSet rs = null;
    NTDataSetPropertyDTO dto = gson.fromJson(data, NTDataSetPropertyDTO.class);
    try{
      
      String query = "INSERT INTO ntdatasetproperty_" + Config.getClientId() + "( datasetid,objectstate,operator,objectvalue) values (?, ?, ?, ?)";  
      
      Log.debugLog(className, "addDataSet_Property", "", "", "add url query: " + query);
      Long start = System.currentTimeMillis();
      con = DBConnectionManager.getConnection();
      ps = con.prepareStatement(query);
      ps.setInt(1, dto.datasetid);
      ps.setString(2, dto.objectstate);
      ps.setString(3, dto.operator);
      ps.setString(4, dto.objectvalue);
      ps.executeUpdate();
      long end = System.currentTimeMillis();
      Log.queryDurationLog(className, "addDataSet_Property", -1, (end - start), query);
    }catch(Exception ex){
      Log.stackTraceLog(className, "addDataSet_Property", "", "", "Exception:",ex);
      return false;
    }finally{
      NTQueryUtils.closeDBResources(con, ps, rs);
    }
    return true;
  }


   /**
    * Runs one query for all sets, then for each set a property query and a file read. An exception
    * during the loop stops it and returns the sets collected so far.
    */
   public ArrayList<NTDataSetList> getDataSetList(){
    Log.debugLog(className, "getDataSetList", "", "", "Method start");
    Connection con = null;
    PreparedStatement ps = null;
    ResultSet rs = null;
    ArrayList<NTDataSetList> ntdatalist = new ArrayList<NTDataSetList>();
    try{
      String query = "SELECT  * FROM ntdatasettable_" + Config.getClientId();
      Log.debugLog(className, "getDataSetList", "", "", "query:" + query);
      Long start = System.currentTimeMillis();
      rs = DBConnectionManager.executeQuery(query);
      long end = System.currentTimeMillis();
      Log.queryDurationLog(className, "getDataSetList", -1, (end - start), query);
      
      while(rs.next()){

        NTDataSetList dto = new NTDataSetList();
        dto.datasetid=rs.getInt("datasetid");
        Log.debugLog(className, "getDataSetList", "", "", "testid==>:" + dto.datasetid);
        dto.name=rs.getString("name");
        dto.description=rs.getString("description");
        // Null here means the property query for this set failed; an empty list means the set has
        // no properties.
        dto.property=getPropertyList(dto.datasetid);
        dto.filedata=getFileData(dto.datasetid);
        ntdatalist.add(dto);
      }

     }catch(Exception ex){
      Log.stackTraceLog(className, "getDataSetList", "", "", "Exception:",ex);
    }finally{
      NTQueryUtils.closeDBResources(con, ps, rs);
    }
    return ntdatalist;
  }


  /**
   * Returns an empty list when the set has no properties and null on any exception, so callers
   * must handle both.
   */
  private ArrayList<NTDataSetPropertyDTO> getPropertyList(int id){
    Log.debugLog(className, "getPropertyList", "", "", "Method start");
    try{
      ArrayList<NTDataSetPropertyDTO> dlist=new ArrayList<NTDataSetPropertyDTO>();
      
      String query = "SELECT * FROM ntdatasetproperty_" + Config.getClientId() +" where datasetid = "+ id;
      Log.debugLog(className, "getPropertyList", "", "", "query: " + query);
      long start = System.currentTimeMillis();
  
      ResultSet rs = DBConnectionManager.executeQuery(query);
      long end = System.currentTimeMillis();
      Log.queryDurationLog(className, "getPropertyList", -1, (end - start), query);
    
      while(rs.next()){
      	NTDataSetPropertyDTO dsDTO=new NTDataSetPropertyDTO();
        dsDTO.id=rs.getInt("id");
        dsDTO.datasetid=rs.getInt("datasetid");
        dsDTO.objectstate=rs.getString("objectstate");
        dsDTO.operator=rs.getString("operator");
        dsDTO.objectvalue=rs.getString("objectvalue");
      
        dlist.add(dsDTO);
      }
      return dlist;
    }catch(Exception ex){
      Log.stackTraceLog(className, "getPropertyList", "", "", "Exception:",ex);
      return null;
    }
  }

  /**
   * Removes the whole data set, not a single property: its set row, all its property rows, its
   * entry rows and its data file. If one statement throws, the later ones and the file removal are
   * skipped and false is returned.
   */
  public boolean deleteProperty(int datasetid){
    Log.debugLog(className, "deleteProperty", "", "", "Method start");
    
    try{      
      String query = "delete from ntdatasettable_" + Config.getClientId() + " where datasetid = " + datasetid ;
      String query1 = "delete from ntdatasetproperty_" + Config.getClientId() + " where datasetid = " + datasetid ;
       String query2 = "delete from ntdatasetentrytable_" + Config.getClientId() + " where datasetid = " + datasetid ;
      
      Log.debugLog(className, "deleteProperty", "", "", "add url query: " + query);
      long start = System.currentTimeMillis();
      DBConnectionManager.executeQuery(query);
      DBConnectionManager.executeQuery(query1);
      DBConnectionManager.executeQuery(query2);
      long end = System.currentTimeMillis();
      Log.queryDurationLog(className, "deleteProperty", -1, (end - start), query);
      //delete file data
      String filepath=Config.getWorkPath()+ File.separator + "webapps/sys" +File.separator +"nettest"+ File.separator + "testdataset" + File.separator + filename+"_"+datasetid + ".json";
      Log.debugLog(className, "getFileData", "", "", "filepath:-- " + filepath);
      File f = new File(filepath);
      // A missing file is not an error; the set may have been stored without one or already
      // cleaned up.
      if(f.exists()){
        f.delete();
      }  
    }catch(Exception ex){
      Log.stackTraceLog(className, "deleteProperty", "", "", "Exception:",ex);
      return false;
    }
    return true;
  }

  /**
   * Returns the file parsed and written out again as JSON text, so formatting in the file is not
   * kept.
   */
  public String getFileData(int datasetid){
    Log.debugLog(className, "getFileData", "", "", "Method start");
    JsonObject jsondata=new JsonObject();
    try{
      String filepath=Config.getWorkPath()+ File.separator + "webapps/sys" +File.separator +"nettest"+ File.separator + "testdataset" + File.separator + filename+"_"+datasetid + ".json";
      Log.debugLog(className, "getFileData", "", "", "filepath:-- " + filepath);
      File f1=new File(filepath);
      if(f1.exists()){
        try(FileReader reader = new FileReader(filepath)){
          // The cast requires an object at the top of the file; an array or a parse error is
          // caught below and also gives "File Not Found".
          jsondata=(JsonObject)parser.parse(reader);
        }
        return jsondata.toString();
      }
      return "File Not Found";
    }catch(Exception ex){
      Log.stackTraceLog(className, "getFileData", "", "", "Exception:",ex);
    }
    return "File Not Found";
  }

  /**
   * Expects datasetid, name, description and a "data" key. A JSON null for "data" leaves the file
   * as it is, while a request without the key fails on the null check and returns false. The set
   * row is replaced by delete and re-insert under the same datasetid, property rows are left alone
   * and entry rows for the set are cleared.
   */
  public boolean updateDataSetInfo(String data){
    Log.debugLog(className, "updateDataSetInfo", "", "", "Method start");
    Connection con = null;
    PreparedStatement ps = null;
    ResultSet rs = null;
    try{
      JsonObject jobj = parser.parse(data).getAsJsonObject();
      NTDataSetInfoDTO dto = gson.fromJson(data, NTDataSetInfoDTO.class);
      if(!jobj.get("data").isJsonNull()){
        Log.debugLog(className, "updateDataSetInfo", "", "", "jdata:-- " + jobj.getAsJsonObject("data"));
        String filepath=Config.getWorkPath()+ File.separator + "webapps/sys" +File.separator +"nettest"+ File.separator + "testdataset" + File.separator + filename+"_"+dto.datasetid + ".json";
        File file=new File(filepath);
        // The file is rewritten before any database change, so a later database failure leaves the
        // new payload in place.
        NTUtils.writeDataInFile(file,jobj.getAsJsonObject("data").toString(),true,false);
      }
      
      Long timestamp = (System.currentTimeMillis()) / 1000;
      con = DBConnectionManager.getConnection();
      String querydel = "delete from ntdatasettable_" + Config.getClientId()  + " where datasetid = " + dto.datasetid ;
      Log.debugLog(className, "updateDataSetInfo", "", "", "querydel:-- " + dto.datasetid);
      Log.debugLog(className, "updateDataSetInfo", "", "", "querydel:-- " + querydel);
      Long start = System.currentTimeMillis();
      DBConnectionManager.executeQuery(querydel);
      Long end = System.currentTimeMillis();
      Log.queryDurationLog(className, "updateDataSetInfo querydel", -1, (end - start), querydel);
      // datasetid is given explicitly here so the replacement row keeps the id that the file name
      // and property rows refer to.
      String query = "insert into ntdatasettable_" + Config.getClientId() + " (datasetid,name,description,timestamp) values (?,?,?,?)";
      Log.debugLog(className, "updateDataSetInfo", "", "", "query:-- " + query);
      start = System.currentTimeMillis();
      ps = con.prepareStatement(query);
      ps.setInt(1, dto.datasetid);
      ps.setString(2, dto.name);
      ps.setString(3, dto.description);
      ps.setLong(4, timestamp);
      ps.executeUpdate();
      end = System.currentTimeMillis();
      Log.queryDurationLog(className, "updateDataSetInfo query", -1, (end - start), query);
      querydel = "delete from ntdatasetentrytable_" + Config.getClientId()  + " where datasetid = " + dto.datasetid ;
      Log.debugLog(className, "updateDataSetInfo", "", "", "query:-- " + query);
      start = System.currentTimeMillis();
      DBConnectionManager.executeQuery(querydel);
      end = System.currentTimeMillis();
      Log.queryDurationLog(className, "updateDataSetInfo querydetaildata", -1, (end - start), query);
    }catch(Exception ex){
      Log.stackTraceLog(className, "updateDataSetInfo", "", "", "Exception:",ex);
      return false;
    }finally{
      NTQueryUtils.closeDBResources(con, ps, rs);
    }
    return true; 
  }
  /**
   * Deletes a single property row; the argument is compared with the property's id column, not its
   * datasetid. Returns true only when RETURNING reports a deleted row, so an unknown id gives
   * false.
   */
  public boolean delete(int datasetid){
    Log.debugLog(className, "delete", "", "", "Method start");
    try{    
      String query = "DELETE from ntdatasetproperty_" + Config.getClientId() + " where id =" + datasetid +" RETURNING datasetid";
      Log.debugLog(className, "delete", "", "", query + query);
      long start = System.currentTimeMillis();
      ResultSet rs = DBConnectionManager.executeQuery(query);
      long end = System.currentTimeMillis();
      Log.queryDurationLog(className, "delete", -1, (end - start), query);
       if(rs.next()){
         return true;
       }
    }catch(Exception ex){
      Log.stackTraceLog(className, "delete", "", "", "Exception:",ex);
      return false;
    }
    return false;
  }
	/**
	 * Changes state, operator and value of the property whose id is in the request; datasetid in
	 * the request is ignored.
	 */
	public boolean updateProperty(String data){
    Log.debugLog(className, "updateProperty", "", "", "Method start");
    Connection con = null;
    PreparedStatement ps = null;
    ResultSet rs = null;
    try{
    	NTDataSetPropertyDTO dto = gson.fromJson(data, NTDataSetPropertyDTO.class);
      String query = "UPDATE ntdatasetproperty_" + Config.getClientId() + " SET objectstate = ?, operator= ?,  objectvalue = ?  WHERE id = ? RETURNING id";
      Log.debugLog(className, "updateProperty", "", "", query + query);
      long start = System.currentTimeMillis();
      con = DBConnectionManager.getConnection();
      ps = con.prepareStatement(query);
      ps.setString(1, dto.objectstate);
      ps.setString(2, dto.operator + " ");
      ps.setString(3, dto.objectvalue);
      ps.setInt(4, dto.id);
      // execute() returns true when the first result is a result set, which RETURNING produces;
      // otherwise rs stays null and the method returns false.
      rs = ps.execute() ? ps.getResultSet() : null;
      long end = System.currentTimeMillis();
      Log.queryDurationLog(className, "updateProperty", -1, (end - start), query);
      // RETURNING id yields the updated row, so true means the property was changed; an id that
      // matches no row, or an exception, gives false.
      if(rs != null && rs.next()){
        if(rs.getInt("id") == dto.id){
          return true;
        }
      }
    }catch(Exception ex){
      Log.stackTraceLog(className, "updateProperty", "", "", "Exception:",ex);
    }finally{
      NTQueryUtils.closeDBResources(con, ps, rs);
    }
    return false;
  }
}
