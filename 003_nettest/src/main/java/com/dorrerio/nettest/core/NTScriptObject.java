/*
 * Stores and serves JSON data for script objects, pre-scripts and page templates, using JSON files
 * under Config work paths and tables whose names end in Config.getClientId(). Database methods
 * build SQL text and read rows through DBConnectionManager. A pre-script is registered in two
 * steps: addPreScriptData appends its entry to preScript.json, and addPreScript replaces its
 * mapping rows in ntprepostscriptmapping. DeletePreScript removes both the rows and the file
 * entry. All methods share the gson and parser instances held in fields, so one NTScriptObject
 * carries no other state between calls.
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
import java.util.Iterator;
import java.util.Map;

public class NTScriptObject {

	/**
	 * Used as the class tag in every log call.
	 */
	private String className = NTScriptObject.class.getSimpleName();
	Gson gson = new Gson();
	JsonParser  parser = new JsonParser();

	/**
	 * Row holder filled by getPreScript, with timestamp already formatted for display.
	 */
	public class NTPreScriptDataList{
		public int id;
		public int type;
		public int pagestateid;
		public String prescript;
		public String timestamp;
	}
	
	
	/**
	 * Stores the caller's text in ntScript_Object.json with no parsing, and returns true unless
	 * the write throws.
	 */
	public boolean insertScriptObject(String data) {

		Log.debugLog(className, "insertScriptObject", "", "", "Method start");
		try {
			String filePath = Config.getWorkEnvPath() + "/webapps/sys/nettest/ntScript_Object.json";
			NTUtils.writeDataInFile(new File(filePath), data, true, false);
			return true;
		} catch (Exception e) {
			Log.stackTraceLog(className, "insertScriptObject", "", "", "Exception:", e);
		}
		return false;

	}

	
	/**
	 * Returns the raw file text, or null when reading throws, so callers can tell a read failure
	 * from an empty file.
	 */
	public String getScriptObject() {
		Log.debugLog(className, "getScriptObject", "","" , "Method start");
		String data = "";
		try {
			String filePath = Config.getWorkEnvPath()+"/webapps/sys/nettest/ntScript_Object.json" ;
			data = NTUtils.readDataFromFile(filePath);
		} catch (Exception e) {
			Log.stackTraceLog(className, "getScriptObject", "", "", "Exception:", e);
			return null;
		}
		
		return data;
	}


	/**
	 * Merges a run's profile JSON with the stored script object for tcId and reports which
	 * script-object fields the profile matched. The profile is first sought under TR{trid} using
	 * the part of result before its first underscore; if that gives nothing, it is sought under
	 * TR{trId} using the whole of result. The method returns "{}" on any exception or when no
	 * script object is stored.
	 */
	public String getDataObjectFromProfile(int trid , int tcId, String result, int trId) {
		Log.debugLog(className, "getDataObjectFromProfile", "", "", "Method Start");
		String data = "";
		ResultSet rs = null;
		String query = null, scriptobj = null, filePath = null;
		try {
			filePath = Config.getWorkPath()+"/logs/TR"+trid+"/profile/PR_"+result.split("_")[0]+".json";
			Log.debugLog(className, "getDataObjectFromProfile", "", "", "filePath: "+filePath);
			if((new File(filePath)).exists())
			{
				data = NTUtils.readDataFromFile(filePath);
			}
			Log.debugLog(className, "getDataObjectFromProfile", "", "", "obj: "+data);
			// An empty first read, including a missing file, falls through to the second path.
			if(data.equals("") || data == null)
			{
				filePath = Config.getWorkPath()+"/logs/TR"+trId+"/TR/TR"+trid+"/profile/PR_"+result+".json";
				Log.debugLog(className, "getDataObjectFromProfile", "", "", "filePath: "+filePath);
				data = NTUtils.readDataFromFile(filePath);
			}
			query = "select scriptobject from ntscriptobject_"+Config.getClientId()+" where tcid ="+tcId;
			Log.debugLog(className, "getDataObjectFromProfile", "", "", "query: "+query);
			rs = DBConnectionManager.executeQuery(query);
			// If several rows share the tcid, the last one read wins.
			while (rs.next()) 
				scriptobj = rs.getString("scriptobject");

			rs.close();			
			JsonObject map = new JsonObject();
			if (scriptobj == null || scriptobj.equals("{}")) 
				return "{}";
			else {
				JsonObject json =(JsonObject) parser.parse(scriptobj); 
				JsonObject profileTmp =(JsonObject) parser.parse(data);
				// Worked case: scriptobject {"login":{"user":"a","pwd":"b"}} and dataObj
				// {"login":{"user":"a","pwd":"c"}} give match {"user":"a"}. Match keys are flat,
				// so the same field name in two groups is overwritten by the later group.
				Iterator it = json.entrySet().iterator();
				Iterator it1 = null;

				while (it.hasNext()) {
					Map.Entry pair = (Map.Entry)it.next();

					// Top-level groups with no object of the same name under the profile's dataObj
					// are skipped.
					if(profileTmp.get("dataObj") != null && profileTmp.get("dataObj").getAsJsonObject().getAsJsonObject(pair.getKey().toString()) != null){
						it1 = profileTmp.get("dataObj").getAsJsonObject().getAsJsonObject(pair.getKey().toString()).entrySet().iterator();

						while (it1.hasNext()) {
							Map.Entry pair1 = (Map.Entry)it1.next();
							// Gson compares JsonElements by value, so the string "1" does not
							// equal the number 1.
							if(json.get((String)pair.getKey()).getAsJsonObject().get(pair1.getKey().toString()) != null && json.get((String)pair.getKey()).getAsJsonObject().get(pair1.getKey().toString()).equals(pair1.getValue()))
							{ 
								// getAsString needs a primitive; an object or array value throws,
								// and the method then returns "{}".
								map.addProperty(pair1.getKey().toString(), json.get((String)pair.getKey()).getAsJsonObject().get(pair1.getKey().toString()).getAsString());
							}
						}
					}
				}
				profileTmp.add("match", map);
				profileTmp.add("scriptobject", parser.parse(scriptobj));
				Log.debugLog(className, "getDataObjectFromProfile", "", "", "profileTmp:-- "+profileTmp);
				return profileTmp.toString();
			}
		} catch (Exception e) {
			Log.stackTraceLog(className, "getDataObjectFromProfile", "", "", "Exception:", e);
		}		
		return "{}";
	}

	 /**
	  * Takes a comma-separated list of testcase ids and returns a JSON object keyed by tcid. Each
	  * value holds the dataset match that NTScrObjDataSetCompare finds for that testcase's script
	  * object, plus the parsed script object itself. Returns null on any exception, including a
	  * non-numeric id.
	  */
	 public String getDataObject(String data){

			Log.debugLog(className, "getDataObject", "", "", "Method Start");
			Log.debugLog(className, "getDataObject", "", "", "data:-- "+data);
			JsonParser parserObj = new JsonParser();
			try{ 
				JsonObject  datasetobj = null;
				JsonObject map = new JsonObject();
				NTScrObjDataSetCompare obj = new NTScrObjDataSetCompare();

					ArrayList<scriptObjData> array = gettingScriptObject(data);
					
					datasetobj = obj.parseDataSetJson();
					
					for(int i = 0; i < array.size(); i++)
					{	
						if(array.get(i) != null && array.get(i).scriptObject != null)
						{
							// Rows whose script object is empty or the text "null" are left out of
							// the result.
							if(array.get(i).scriptObject != null && !array.get(i).scriptObject.equals("") && !array.get(i).scriptObject.equals(null) && !array.get(i).scriptObject.equals("null"))
							{
								JsonObject reqparam = obj.findMatch(datasetobj, array.get(i).scriptObject);
								// move each matched entry under a "dataset" key
								JsonObject temp = new JsonObject();
								// The entries are copied into a list first, because removing keys
								// from reqparam while iterating its live entry set would throw
								// ConcurrentModificationException.
								Iterator it = new ArrayList<Map.Entry<String, JsonElement>>(reqparam.entrySet()).iterator();
								// For example, {"a":1,"b":2} becomes {"dataset":{"a":1,"b":2}}.
								// The same temp object is re-added on each pass, so "dataset" ends
								// up holding every moved entry.
								while (it.hasNext()) {
									Map.Entry pair = (Map.Entry)it.next();
									temp.add((String) pair.getKey(), (JsonElement) pair.getValue());
									reqparam.add("dataset", temp);
									reqparam.remove((String) pair.getKey());
								}
								reqparam.add("scriptobject", parserObj.parse(array.get(i).scriptObject));
								// Rows with the same tcid overwrite each other, so the last row
								// read is kept.
								map.add(array.get(i).tcid, reqparam);
								Log.debugLog(className, "getDataObject", "", "", "map:-- "+map); 
							}
						}
					}
					 return map.toString();
				}
				catch(Exception e){
					Log.stackTraceLog(className, "getDataObject", "", "", "Exception:", e);
					return null;
				}
			}

	/**
	 * Row holder for one ntscriptobject record; its fields are kept as the strings read from the
	 * row.
	 */
	public class scriptObjData
	{
		public String sid;
		public String tcid;
		public String scriptObject;
	}
	/**
	 * Loads every ntscriptobject row whose tcid is in the comma-separated list. If building the
	 * list or the query throws, the error is logged and the list returns empty or with only the
	 * rows read so far. con and ps are never opened; only rs reaches the close helper.
	 */
	@SuppressWarnings("resource")
	public ArrayList<scriptObjData> gettingScriptObject(String data)
	{
		Log.debugLog(className, "gettingScriptObject", "", "", "Method Start");
		String query = null;
		Connection con = null;
		PreparedStatement ps = null;
		ResultSet rs = null;
		ArrayList<scriptObjData> array = new ArrayList<scriptObjData>();
		try
		{			
			query = "select * from ntscriptobject_"+Config.getClientId()+" where tcid in ("+toIdList(data)+")";
			Log.debugLog(className, "gettingScriptObject", "", "", "query is:"+query);
			rs = DBConnectionManager.executeQuery(query);
			while(rs.next())
			{
				scriptObjData s = new scriptObjData();
				s.tcid = rs.getString("tcid");
				s.sid = rs.getString("sid");
				s.scriptObject = rs.getString("scriptobject");
				array.add(s);
			}
		}
		catch(Exception e)
		{
			Log.stackTraceLog(className, "gettingScriptObject", "", "", "Exception:", e);
		}
		finally
		{
			NTQueryUtils.closeDBResources(con, ps, rs);
		}
		
		return array;
	}

	/**
	 * Rebuilds the id list from parsed integers so that only digits and commas reach the IN
	 * clause: " 3, 7,12" becomes "3,7,12". An empty or non-numeric token throws
	 * NumberFormatException, and empty input counts as one empty token.
	 */
	private String toIdList(String data) {
		StringBuilder sb = new StringBuilder();
		for (String id : data.split(",")) {
			if (sb.length() > 0)
				sb.append(",");
			sb.append(Integer.parseInt(id.trim()));
		}
		return sb.toString();
	}

	/**
	 * Doubles single quotes so a value stays inside a SQL string literal, turning O'Neil into
	 * O''Neil. Null is returned unchanged.
	 */
	private static String escapeLiteral(String value) {
		return value == null ? null : value.replace("'", "''");
	}

	/**
	 * Reads every mapping row for display. If a row fails, for example on a non-numeric timestamp,
	 * reading stops and the rows collected so far are returned.
	 */
	public ArrayList<NTPreScriptDataList> getPreScript() {
		Log.debugLog(className, "getPreScript","", "","Method start");
		String query = null;
		Connection con = null;
		PreparedStatement ps = null;
		ResultSet rs = null;
		SimpleDateFormat sdf = new SimpleDateFormat("dd MMM  yyyy HH:mm");
		ArrayList<NTPreScriptDataList> array = new ArrayList<NTPreScriptDataList>();
		try
		{
			query = "SELECT  * FROM ntprepostscriptmapping_"+Config.getClientId();
			Log.debugLog(className, "getPreScript", "", "", "query:" + query);
			rs = DBConnectionManager.executeQuery(query);
			while(rs.next())
			{
				NTPreScriptDataList dt = new NTPreScriptDataList();
				dt.id = rs.getInt("id");
				dt.type = rs.getInt("type");
				dt.pagestateid = rs.getInt("pagestate_id");
				dt.prescript = rs.getString("prescript");
				// The column holds epoch seconds, so it is multiplied by 1000 to give the
				// milliseconds that Date expects.
				dt.timestamp = sdf.format(new Date(Long.parseLong(rs.getString("timestamp"))* 1000));
				array.add(dt);
			}
		}
		catch(Exception e)
		{
			Log.stackTraceLog(className, "getPreScript", "", "", "Exception:", e);
		}
		finally
		{
			NTQueryUtils.closeDBResources(con, ps, rs);
		}
		
		return array;
		
	}


	/**
	 * Returns the catalogue in reverse order, so the entries appended last by addPreScriptData
	 * come first. Returns "[]" when the file is missing or empty, and null when its content is not
	 * a JSON array.
	 */
	public String getPreScriptData() {
		Log.debugLog(className, "getPreScriptData", "", "","Method start");
		Connection con = null;
		PreparedStatement ps = null;
		ResultSet rs = null;
		try
		{
			String filePath = Config.getWorkPath()+"/webapps/sys/nettest/prescript/preScript.json";
			if(!(new File(filePath)).exists())
				return "[]";
			String data = NTUtils.readDataFromFile(filePath);
			if (data == null || data.equals(""))
				return "[]";
			JsonArray arr = (JsonArray) parser.parse(data);
			JsonArray tempArr = new JsonArray();
			for (int i = arr.size()-1; i >=  0; i--) {
				tempArr.add(arr.get(i));
			}
			return gson.toJson(tempArr);
		}
		catch(Exception e)
		{
			Log.stackTraceLog(className, "getPreScriptData", "", "", "Exception:", e);
			return null;
		}
		finally
		{
			NTQueryUtils.closeDBResources(con, ps, rs);
		}
		
	}

    /**
     * Expects a JSON array of objects with name, id (a comma-separated list), type and timestamp.
     * The first element's name is used to delete all existing rows for that pre-script before
     * anything is inserted, so a resubmission replaces its earlier mapping instead of adding to
     * it. An array element without an "id", "type" or "timestamp" key throws, and the method then
     * returns false after any inserts already made.
     */
    @SuppressWarnings("resource")
	public boolean addPreScript(String data) {
		Log.debugLog(className, "addPreScript", "","", "Method start");
		
		try
		{			
					JsonArray arr = (JsonArray) parser.parse(data);
					JsonObject obj = null;
					if (arr.size() > 0) {
						obj = arr.get(0).getAsJsonObject();
						updatePreScript(obj.get("name").getAsString());
					}
					
					// This snapshot is taken after the delete. Ids still mapped to other
					// pre-scripts are therefore skipped, while ids freed by the delete can be
					// inserted again.
					HashMap<Integer, String> hs = getPreScrip();
					for (int i = 0; i < arr.size(); i++) {
						obj = arr.get(i).getAsJsonObject();
						String[] inputArr = obj.get("id").getAsString().split(",");
						for(int j = 0 ; j < inputArr.length ; j++ ){
							long ts ;
							// An explicit JSON null timestamp means the current time in epoch
							// seconds.
							if(obj.get("timestamp").isJsonNull())
								 ts= (long)(System.currentTimeMillis() / 1000L);
							else
								ts = obj.get("timestamp").getAsLong();
							String name = escapeLiteral("default/default/" + obj.get("name").getAsString());
							int id = Integer.parseInt(inputArr[j]);
							String query = "";
							int key = id;
							// Type 0 maps a page state id. Any other type, including null (stored
							// as 1), maps a testcase id.
							if(!obj.get("type").isJsonNull() && obj.get("type").getAsInt() == 0){
								query = "INSERT INTO "+ " ntprepostscriptmapping_"+Config.getClientId() + " (pagestate_id,type,prescript,timestamp) values(" + id
									+ "," + obj.get("type").getAsInt() + ",'" + name + "'," + ts + ")";
							}else {
								// Testcase keys are bit-complemented so they never collide with
								// page-state keys in the snapshot, matching getPreScrip; for
								// example, tcid 5 becomes key -6.
								key = ~id;
								query = "INSERT INTO "+ " ntprepostscriptmapping_"+Config.getClientId() + " (tcid,type,prescript,timestamp) values(" + id
										+ "," + (obj.get("type").isJsonNull() ? 1 : obj.get("type").getAsInt()) + ",'" + name + "'," + ts + ")";
							}
							if(!hs.containsKey(key)){
									try {
										DBConnectionManager.insertQuery(query);
									} catch (SQLException ex) {
										Log.stackTraceLog("DBConnectionManager", "insertQuery", "", "",
												"Exception: ", ex);
									}
							}
						}
						
					}
						return  true;
			}
		catch(Exception e){
			Log.stackTraceLog(className, "addPreScript", "", "", "Exception:", e);
		}	
		return false;	
					
	}

	/**
	 * Builds the existing-mapping lookup used by addPreScript: page state ids keep their value as
	 * the key, and testcase ids are stored complemented.
	 */
	private HashMap<Integer, String> getPreScrip() {
		Log.debugLog(className, "getPreScrip","", "", "Method start");
		String query = null;
		Connection con = null;
		PreparedStatement ps = null;
		ResultSet rs = null;
		HashMap<Integer, String> hs = new HashMap<Integer, String>();
		try
		{
			query = "SELECT  * FROM ntprepostscriptmapping_"+Config.getClientId();
			Log.debugLog(className, "getPreScrip", "", "", "query:" + query);
			 rs = DBConnectionManager.executeQuery(query);
			while(rs.next())
			{
				// A null pagestate_id marks the row as a testcase mapping.
				if(rs.getString("pagestate_id") != null){

					hs.put(rs.getInt("pagestate_id"), rs.getString("prescript"));
				}else{
					// testcase ids are stored complemented so they never share a key with page state ids
					hs.put(~rs.getInt("tcid"), rs.getString("prescript"));
				}
			}
		}
		catch(Exception e)
		{
			Log.stackTraceLog(className, "getPreScrip", "", "", "Exception:", e);
		}
		finally
		{
			NTQueryUtils.closeDBResources(con, ps, rs);
		}
		return hs;
	}
	
	/**
	 * Expects a JSON object with dirName. It creates the prescript directory and file if needed,
	 * appends the object with name set to dirName and timestamp set to the current epoch seconds,
	 * and rewrites the whole array. Earlier entries with the same name are not removed.
	 */
	@SuppressWarnings("unused")
	public boolean addPreScriptData(String data) {
		Log.debugLog(className, "addPreScriptData", "", "","Method start");
		try
		{
			String filePath = Config.getWorkPath()+"/webapps/sys/nettest/prescript/";
			File f = new File(filePath);
			if(f.exists() == false)
			f.mkdirs();
			// Checked again because mkdirs can fail without throwing.
			if(!(new File(filePath)).exists())
				return false;
			f = new File(filePath+"preScript.json");
			if(!f.exists())
				f.createNewFile();
			
			String xdata = NTUtils.readDataFromFile(filePath+"preScript.json");
			if (xdata == null)
				return false;
			JsonArray arr = null;
			if (xdata.equals(""))
				arr = new JsonArray();
			else
				arr = (JsonArray) parser.parse(xdata);
			JsonObject o = (JsonObject) parser.parse(data);
			JsonObject obj = null;
			obj = o;
			obj.addProperty("name", obj.get("dirName").getAsString());
			obj.addProperty("timestamp",  (long)(System.currentTimeMillis() / 1000L));
			arr.add(obj);
			Log.debugLog(className, "addPreScriptData", "", "", "arryList:== " + gson.toJson(arr));
			filePath = filePath+"preScript.json";	
			NTUtils.writeDataInFile(new File(filePath), gson.toJson(arr), true, false);
			return true;
		}
		catch(Exception e)
		{
			Log.stackTraceLog(className, "addPreScriptData", "", "", "Exception:", e);
		}
		
		return false;
	}

	/**
	 * Returns true when scripts/{projectName}/{subProjectName}/{dirName} exists as a directory. A
	 * missing key or a non-directory path gives false.
	 */
	public boolean checkPreScriptName(String data) {
		Log.debugLog(className, "checkPreScriptName", "", "","Method Start");
		try
		{
			JsonObject o = (JsonObject) parser.parse(data);
			String filePath = Config.getWorkPath()+"/scripts/"+o.get("projectName").getAsString()+"/"+o.get("subProjectName").getAsString();
			filePath += "/"+o.get("dirName").getAsString();
			File f = new File(filePath);
			
			if(!f.exists())
				return false;
			boolean b = f.isDirectory();
			if(!b)
				return false;
			return b;
		}
		catch(Exception e)
		{
			Log.stackTraceLog(className, "checkPreScriptName", "", "", "Exception:", e);
		}
		return false;
	}

	/**
	 * Groups the ids mapped to one pre-script name into pagestate (type 0) and testcase (any other
	 * type) arrays. Both arrays are attached only after all rows are read, so a failure returns
	 * "{}" instead of partial lists.
	 */
	public String getPreScriptInfo(String name) {
		Log.debugLog(className, "getPreScriptInfo", "", "","Method start");
		String query = null;
		Connection con = null;
		PreparedStatement ps = null;
		ResultSet rs = null;
		JsonObject obj = new JsonObject();
		try
		{
			query = "SELECT  * FROM ntprepostscriptmapping_"+Config.getClientId() + " where prescript='default/default/"+ escapeLiteral(name) +"'";
			Log.debugLog(className, "getPreScriptInfo", "", "", "query:" + query);
			 rs = DBConnectionManager.executeQuery(query);
			 JsonArray tc = new JsonArray();
			 JsonArray pg = new JsonArray();
			while(rs.next())
			{
				if(rs.getInt("type") == 0){
					pg.add(parser.parse(rs.getString("pagestate_id")));
				}else{
					tc.add(parser.parse(rs.getString("tcid")));
				}
			}
			obj.add("testcase", tc);
			obj.add("pagestate", pg);
		}
		catch(Exception e)
		{
			Log.stackTraceLog(className, "getPreScriptInfo", "", "", "Exception:", e);
		}
		finally
		{
			NTQueryUtils.closeDBResources(con, ps, rs);
		}
		
		return gson.toJson(obj);
		
	}


	/**
	 * Records a template under templates.json, which is shaped as {pagename:{id:templatename}}.
	 * For example, {"pagename":"home","id":"3","templatename":"t"} adds "3":"t" under "home". An
	 * id that is already present keeps its old template name. A new page without an id throws, and
	 * the method then returns false.
	 */
	public boolean insertTemplateDetaild(String data) {
		Log.debugLog(className, "insertTemplateDetaild", "", "", "Method start");
		JsonObject obj = new JsonObject();
		try{
			if(data == null || data.equals(""))
				return false;
			File objfile = null;
			String filePath = Config.getWorkPath() + "/webapps/sys/nettest/templates.json";
			File f = new File(filePath);
			if(!f.exists())
				f.createNewFile();
			JsonObject jObj = (JsonObject) new JsonParser().parse(data).getAsJsonObject();
			String objData= NTUtils.readDataFromFile(filePath);
			if(!objData.equals("")) {
				obj = new JsonParser().parse(objData).getAsJsonObject();
			}
			if (obj.get(jObj.get("pagename").getAsString()) != null) {
				JsonObject no = obj.get(jObj.get("pagename").getAsString()).getAsJsonObject();
				if (jObj.get("id") != null && no.get(jObj.get("id").getAsString()) == null) {
					no.addProperty(jObj.get("id").getAsString(), jObj.get("templatename").getAsString());
				}
			} else {
				JsonObject op = new JsonObject();
				op.addProperty(jObj.get("id").getAsString(), jObj.get("templatename").getAsString());
				obj.add(jObj.get("pagename").getAsString(), op);
			}
			objfile = new File(filePath);
			 if(objfile.exists())
				 objfile.delete();
			 NTUtils.writeDataInFile(objfile, obj.toString(), false, false);
			 return true;
		}catch(Exception e){
			Log.stackTraceLog(className, "insertTemplateDetaild", "", "", "Exception:", e);
		}
		return false;
	}

	/**
	 * Returns the templates.json text, or null if reading throws.
	 */
	public String getTemplateDetails() {
		Log.debugLog(className, "getTemplateDetails", "","" , "Method start");
		String data = "";
		try {
			String filePath = Config.getWorkPath()+"/webapps/sys/nettest/templates.json" ;
			data = NTUtils.readDataFromFile(filePath);
		} catch (Exception e) {
			Log.stackTraceLog(className, "getTemplateDetails", "", "", "Exception:", e);
			return null;
		}
		
		return data;
	}


	/**
	 * Deletes every mapping row for the name. It returns true even when the delete throws, because
	 * that error is only logged.
	 */
	public boolean updatePreScript(String name) {
		Log.debugLog(className, "updatePreScript", "", "","Method start");
		try
		{	
			String query = "delete from ntprepostscriptmapping_"+Config.getClientId() + " where prescript='default/default/"+ escapeLiteral(name) +"'";
			Log.debugLog(className, "addPreScript", "", "", "q:" + query);
			DBConnectionManager.updateQuery(query);
		}
		catch(Exception  e)
		{
			Log.stackTraceLog(className, "updatePreScript", "", "", "Exception:", e);
		}
		return true;
	}


	/**
	 * Removes both the database rows and the catalogue entries for a name. The result reflects
	 * only the catalogue step.
	 */
	public boolean DeletePreScript(String name) {
		Log.debugLog(className, "DeletePreScript", "", "","Method start");
		try
		{
			if(name == null || name.equals(""))
				return false;
			updatePreScript(name);
			return updatePreScriptData(name);
		}
		catch(Exception e)
		{
			Log.stackTraceLog(className, "DeletePreScript", "", "", "Exception:", e);
		}
		return false;
	}


	/**
	 * Rewrites preScript.json without the entries whose name equals name. Returns false if the
	 * file is missing or empty, or if any entry has no name.
	 */
	public boolean updatePreScriptData(String name) {
		Log.debugLog(className, "updatePreScriptData", "", "","Method start");
		Connection con = null;
		PreparedStatement ps = null;
		ResultSet rs = null;
		try
		{
			String filePath = Config.getWorkPath()+"/webapps/sys/nettest/prescript/preScript.json";
			File f = new File(filePath);
			if(!f.exists())
				return false;
			
			String data = NTUtils.readDataFromFile(filePath);
			JsonArray arr = new JsonArray();
			if(data== null || data.equals(""))
				return false;
			JsonArray cdata = (JsonArray) parser.parse(data);
			for(int i = 0 ; i <cdata.size(); i++){
				JsonObject obf = cdata.get(i).getAsJsonObject();
				if(!name.equals(obf.get("name").getAsString())){
					arr.add(obf);
				}
			}
			 NTUtils.writeDataInFile(f, arr.toString(), true, false);
			 return true;
		}
		catch(Exception e)
		{
			Log.stackTraceLog(className, "updatePreScriptData", "", "", "Exception:", e);
		}
		finally
		{
			NTQueryUtils.closeDBResources(con, ps, rs);
		}
		return false;
	}
	

}
