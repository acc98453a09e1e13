/*
 * Reads and writes the test-generation, test-plan and execution-history records kept in per-client
 * tables whose names end with Config.getClientId(), and turns the rows into TestCaseInfo,
 * TestPlanInfo and execution DTOs. Most methods follow one pattern: build the SQL text, time the
 * call, log its duration, map the rows and close resources in a finally block. A failure is logged
 * and becomes false, null, an empty result or a partial result. getTestCaseInfo is the shared row
 * mapper, and it also reads selector and template JSON files under the work path to label sequence
 * steps. executeTestPlan records a run and starts a second instance whose run() polls the
 * dashboard server every minute, writing per-test-case outcomes until the test run is no longer
 * active.
 */
package com.dorrerio.nettest.core;

import com.dorrerio.nettest.core.NetTest.SeqInfo;
import com.dorrerio.nettest.core.NetTest.TRGenerationProgressInfo;
import com.dorrerio.nettest.core.NetTest.TestCaseInfo;
import com.dorrerio.nettest.core.NetTest.TestPlanInfo;
import com.dorrerio.nettest.dto.ClickInfo;
import com.dorrerio.nettest.dto.SuperTestRunDetails;
import com.dorrerio.nettest.util.CmdExec;
import com.dorrerio.nettest.util.Config;
import com.dorrerio.nettest.util.DBConnectionManager;
import com.dorrerio.nettest.util.ExecutionDateTime;
import com.dorrerio.nettest.util.Log;
import com.dorrerio.nettest.util.NTQueryUtils;
import com.dorrerio.nettest.util.NTUtils;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.lang.reflect.Type;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.sql.Array;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Vector;

public class NTDataSource extends NTExecutor{
  
	private static final String className = "NTDataSource";
	/**
	 * Maps each script name already written to the execution-history table to its status. It lives
	 * on the polling instance, so repeated polling passes insert each script's final result only
	 * once.
	 */
	HashMap<String, String> map = new HashMap<String, String>();
	/**
	 * Test run number the polling instance reports on; it is passed to nsu_stop_test, to
	 * nsu_show_netstorm and into every history row.
	 */
	int netstormtr;
	String remoteAddress = null;
	/**
	 * getExecutionStat sets this to true when any script is still executing, is pending or has no
	 * error list. updateTestGeneration clears it once the run is not reported Active, and its
	 * value decides whether another polling pass follows.
	 */
	boolean isPending = false;
	String release;
	int build;
	/**
	 * JSON array of objects with tcid and tpid, used to map each executed test case back to the
	 * plan it came from.
	 */
	String tpDetail;
	/**
	 * Allowed run length in seconds. A value of -1 means this class never stops the test run.
	 */
	long maxExecution;
	/**
	 * Epoch-second deadline after which updateTestGeneration stops the test run; executeTestPlan
	 * sets it to now plus maxExecution.
	 */
	long count;
	
  /**
   * Holds every argument that run() later hands to updateTestGeneration, so the polling pass needs
   * no other input.
   */
  public NTDataSource(int netstormtr, String tpDetail, String remoteAddress, String release, int build, long maxExecution, long count) {
  	   this.netstormtr = netstormtr;
  	   this.remoteAddress = remoteAddress;
  	   this.release = release;
	   this.build = build;
	   this.tpDetail = tpDetail;
	   this.maxExecution = maxExecution;
	   this.count = count;
  }
  /**
   * Bare instance for the query and update calls; the polling fields stay at their defaults.
   */
  public NTDataSource() {
	    
  }
  
  /**
   * Reads every row of the client's data-source table into DataSourceList objects. If reading
   * throws partway, the exception is logged and the rows read so far are returned, so callers
   * never receive null.
   */
  public ArrayList<DataSourceList> getDataSourceList() {
		Log.debugLog(className, "getDataSourceList", "", "", "Method start");
		Connection conObj = null;
		PreparedStatement pstmtObj = null;
		ResultSet rs = null;
		ArrayList<DataSourceList> datasourceList = new ArrayList<DataSourceList>();
		try {
			String query = "SELECT * FROM ntdatasourcelist_" + Config.getClientId();
			Log.debugLog(className, "getDataSourceList", "", "", "query:" + query);
			long startTime = System.currentTimeMillis();
			rs = DBConnectionManager.executeQuery(query);
			long endTime   = System.currentTimeMillis();
			Log.queryDurationLog(className, "getDataSourceList", -1, endTime-startTime, query);
			while(rs.next()){
				DataSourceList dataSource = new DataSourceList();
				dataSource.name = rs.getString("name");
				dataSource.userName   = rs.getString("username");
				dataSource.password = rs.getString("password");
				dataSource.type = rs.getString("type");
				dataSource.clientid = rs.getString("clientid");
				dataSource.ip   = rs.getString("ip");
				dataSource.port = rs.getInt("port");
				dataSource.protocol = rs.getString("protocol");
				dataSource.tomcatPort = rs.getInt("tomcatport");
				datasourceList.add(dataSource);
			}

	}
		catch (Exception e) {
			Log.stackTraceLog(className, "getDataSourceList", "", "", "Exception:", e);
		} finally {
			// conObj and pstmtObj are never assigned here, so only the result set obtained from
			// DBConnectionManager is actually closed.
			NTQueryUtils.closeDBResources(conObj, pstmtObj, rs);
		}
		return datasourceList;
  }
  
  /**
   * Inserts one data source. When clientid is empty it is first discovered on the remote host with
   * two nsu_server_admin commands run as root. Returns false when any step throws, including a
   * command result with fewer than two entries, and true otherwise.
   */
  public boolean addDataSource(String name, String username, String password, String type, String ip, String clientid, String protocol, int tomcatport) {
	  Log.debugLog(className, "addDataSource", "", "", "method start");
	  Connection conObj = null;
	  PreparedStatement pstmtObj = null;
	  ResultSet rs = null;
	  try {
         
          if(clientid.equals("")) {
        	  Log.debugLog(className, "addDataSource", "", "", "Method start");
        	  String command = "nsu_server_admin";
        	  // The ip goes through escapeSingleQuoted because it sits inside a single-quoted
        	  // shell argument. The tomcat port is matched as a whole word in each server.xml, and
        	  // only the first two matching lines are kept. awk takes the fourth slash-separated
        	  // field: for a line prefixed with "/home/ntuser/ctrl/apps/...", field 1 is the empty
        	  // text before the leading slash, so field 4 is "ctrl".
        	  String args_controller = " -i -s '"+escapeSingleQuoted(ip)+"' -z 0 -c 'egrep -w '" +tomcatport+"' /home/ntuser/*/apps/apache-tomcat-*/conf/server.xml' | head -2 | awk -F'/' '{print $4}'";
        	  Log.debugLog(className, "addDataSource", "", "", "controller==>"+command+args_controller);
        	  CmdExec objCmdExec = new CmdExec();
        	  Vector<String> Command_array = objCmdExec.getResultByCommand(command, args_controller, 0, null, "root");
        	  Log.debugLog(className, "addDataSource", "", "", "Command_array==>" +Command_array);
        	  // Index 1 of the returned vector is used as the controller name. With fewer than two
        	  // entries, get throws and the method returns false.
        	  String controller_name = Command_array.get(1);
        	  Log.debugLog(className, "addDataSource", "", "", "controller_name==>" +controller_name);
        	  
        	  // Reads the RUM_CLIENT_ID line from that controller's rum.conf. controller_name is
        	  // escaped because it is placed inside the single-quoted -c argument.
        	  String args_client = " -i -s '"+escapeSingleQuoted(ip)+"' -c 'egrep -w '^RUM_CLIENT_ID' /home/ntuser/" +escapeSingleQuoted(controller_name)+"/hpd/rum/config/rum.conf' -z 0";
        	  Log.debugLog(className, "addDataSource", "", "", "client==>"+command+args_client);
        	  Vector<String> Command_array2 = objCmdExec.getResultByCommand(command, args_client, 0, null, "root");	         
        	  Log.debugLog(className, "addDataSource", "", "", "Command_array2==>" +Command_array2);
        	  String c_id_arr= Command_array2.get(1);
	          Log.debugLog(className, "addDataSource", "", "", "c_id_arr==>" +c_id_arr);
	          
	          // The client id is the second space-separated token, so the line "RUM_CLIENT_ID 42"
	          // yields "42". A line without a space throws, and the insert is skipped.
	          clientid = c_id_arr.split(" ")[1];
    	      Log.debugLog(className, "addDataSource", "", "", "clientId==>" +clientid);
          } 
          // The port column is always written as 5432, because the method takes no port argument.
          // The text values are passed through escapeSqlLiteral before being quoted.
          String query = "INSERT INTO ntdatasourcelist_" + Config.getClientId() + " (name, type, username, password, clientid, ip, port, protocol, tomcatport) values ('" + escapeSqlLiteral(name) + "', '" + escapeSqlLiteral(type) + "', '" + escapeSqlLiteral(username) + "','" + escapeSqlLiteral(password) + "','"+ escapeSqlLiteral(clientid) +"','"+ escapeSqlLiteral(ip) +"','"+ 5432 +"', '"+ escapeSqlLiteral(protocol) +"', "+ tomcatport +")";
          // password is masked in the logged query
          String logQuery = query.replace("'" + escapeSqlLiteral(password) + "'", "'****'");
	      // Only logQuery reaches the logs; the database still receives the real password. The
	      // replace matches the escaped password in its quotes, so another column holding the same
	      // quoted text is masked as well.
	      Log.debugLog(className, "addDataSource", "", "", "add url query: "+logQuery);
	      long startTime = System.currentTimeMillis();
	      // executeQuery is also used for this INSERT. The returned result set is never read, only
	      // closed in the finally block.
	      rs = DBConnectionManager.executeQuery(query);
	      long endTime   = System.currentTimeMillis();
	      Log.queryDurationLog(className, "addDataSource", -1, endTime-startTime, logQuery);
	}
    catch (Exception e) {
		Log.stackTraceLog(className, "addDataSource", "", "", "Exception:", e);
		return false;
	} finally {
		NTQueryUtils.closeDBResources(conObj, pstmtObj, rs);
	}
	return true;
  }
  
  /**
   * Deletes the rows whose name matches exactly. Returns false only when an exception is thrown,
   * so deleting a name that does not exist still reports true.
   */
  public boolean deleteDataSource(String name) {
	  Log.debugLog(className, "deleteDataSource", "", "", "method start");
	  Connection conObj = null;
	  PreparedStatement pstmtObj = null;
	  ResultSet rs = null;
	  try {
	      String query = "DELETE from ntdatasourcelist_" + Config.getClientId() + " where name = '" + escapeSqlLiteral(name) + "'";
	      Log.debugLog(className, "deleteDataSource", "", "", "query:" + query);
	      long startTime = System.currentTimeMillis();
	      rs = DBConnectionManager.deleteQuery(query);
	      long endTime   = System.currentTimeMillis();
	      Log.queryDurationLog(className, "deleteDataSource", -1, endTime-startTime, query);
      }
      catch (Exception e) {
        Log.stackTraceLog(className, "deleteDataSource", "", "", "Exception:", e);
    	return false;
      } finally {
        NTQueryUtils.closeDBResources(conObj, pstmtObj, rs);
      }
      return true;
  }
  
  /**
   * Runs the same client-id discovery as addDataSource, then an UPDATE keyed on name, again
   * forcing the port to 5432. Returns false on any exception and true otherwise, even when no row
   * has that name.
   */
  public boolean updateDataSource(String name, String username, String password, String type, String clientid, String ip, String protocol, int tomcatport) {
	Log.debugLog(className, "updateDataSource", "", "", "method start");
	Connection conObj = null;
	PreparedStatement pstmtObj = null;
	ResultSet rs = null;
	try {
		if(clientid.equals("")) {
        	  Log.debugLog(className, "addDataSource", "", "", "Method start");
        	  String command = "nsu_server_admin";
        	  String args_controller = " -i -s '"+escapeSingleQuoted(ip)+"' -z 0 -c 'egrep -w '" +tomcatport+"' /home/ntuser/*/apps/apache-tomcat-*/conf/server.xml' | head -2 | awk -F'/' '{print $4}'";
        	  Log.debugLog(className, "addDataSource", "", "", "controller==>"+command+args_controller);
        	  CmdExec objCmdExec = new CmdExec();
        	  Vector<String> Command_array = objCmdExec.getResultByCommand(command, args_controller, 0, null, "root");
        	  Log.debugLog(className, "addDataSource", "", "", "Command_array==>" +Command_array);
        	  String controller_name = Command_array.get(1);
        	  Log.debugLog(className, "addDataSource", "", "", "controller_name==>" +controller_name);
        	  
        	  String args_client = " -i -s '"+escapeSingleQuoted(ip)+"' -c 'egrep -w '^RUM_CLIENT_ID' /home/ntuser/" +escapeSingleQuoted(controller_name)+"/hpd/rum/config/rum.conf' -z 0";
        	  Log.debugLog(className, "addDataSource", "", "", "client==>"+command+args_client);
        	  Vector<String> Command_array2 = objCmdExec.getResultByCommand(command, args_client, 0, null, "root");	         
        	  Log.debugLog(className, "addDataSource", "", "", "Command_array2==>" +Command_array2);
        	  String c_id_arr= Command_array2.get(1);
	          Log.debugLog(className, "addDataSource", "", "", "c_id_arr==>" +c_id_arr);
	          
	          clientid = c_id_arr.split(" ")[1];
    	      Log.debugLog(className, "addDataSource", "", "", "clientId==>" +clientid);
          }
		
	      String query = "UPDATE ntdatasourcelist_" + Config.getClientId() + " SET type= '" + type + "', username= '" + username + "', password= '"+ password +"', clientid='"+ clientid +"', ip= '"+ ip +"', port= '"+ 5432 +"', protocol= '"+ protocol +"', tomcatport="+ tomcatport +" WHERE name= '" + name +"'";
	      // password is masked in the logged query
	      String logQuery = query.replace("'" + password + "'", "'****'");
	      Log.debugLog(className, "updateDataSource", "", "", "update datasource,  query: "+logQuery);
	      long startTime = System.currentTimeMillis();
	      rs = DBConnectionManager.executeQuery(query);
	      long endTime   = System.currentTimeMillis();
	      Log.queryDurationLog(className, "updateDataSource", -1, endTime-startTime, logQuery);
	}
    catch (Exception e) {
		Log.stackTraceLog(className, "updateDataSource", "", "", "Exception:", e);
		return false;
	} finally {
        NTQueryUtils.closeDBResources(conObj, pstmtObj, rs);
	}
	return true;
  }

  /**
   * Prepares text for a shell single-quoted argument by turning each ' into '\'' (close the quote,
   * add an escaped quote, reopen), so a'b becomes a'\''b. A null value passes through as null.
   */
  private static String escapeSingleQuoted(String value) {
    return value == null ? null : value.replace("'", "'\\''");
  }

  /**
   * Normalises a comma-separated id list into plain integers for SQL, so " 3, 5" becomes "3,5".
   * Any part that is empty or not a number, including an empty input string, throws
   * NumberFormatException to the caller.
   */
  private static String toIntList(String csv) {
    StringBuilder sb = new StringBuilder();
    for (String part : csv.split(",")) {
      if (sb.length() > 0) sb.append(",");
      sb.append(Integer.parseInt(part.trim()));
    }
    return sb.toString();
  }

  /**
   * Holds one data-source row as mapped by getDataSourceList.
   */
  public class DataSourceList {
	public String name;
	public String type;
    public String url;
	public String userName;
	public String password;
	public String clientid;
	public String ip;
    public int port;
    public String protocol;
    public int tomcatPort;
  }
  
  /**
   * One row of the tag-metadata table, mapped column for column by loadTagMetaData.
   */
  public class TagMetaDataDTO {
    public String name;
    public String sequence;
    public short followSeq;
    public int id;
  	public String description;
    public String usergivenname;
    public int type;
    public int flag;
  }
  
  /**
   * Loads all tag-metadata rows. Logging depends on the TCG debug level, and an exception returns
   * whatever rows were mapped before it.
   */
  public ArrayList<TagMetaDataDTO> loadTagMetaData() {
    
    if (Log.getTcgDebugLevel() > 3) Log.tcgLog(className,"loadTagMetadata", "Method start");
    
    ArrayList<TagMetaDataDTO> aList = new ArrayList<TagMetaDataDTO>(); 
    ResultSet rs = null;
    try {
      String query = "";
      
      query = "select * from nttagmetadata_"+Config.getClientId();
      if (Log.getTcgDebugLevel() > 2) Log.tcgLog(className,"loadTagMetadata", "query: "+query);
      long startTime = System.currentTimeMillis();
      rs = DBConnectionManager.executeQuery(query);
      long endTime   = System.currentTimeMillis();
      Log.queryDurationLog("NTDataSource", "loadTagMetaData", -1, endTime-startTime, query);
      
      while (rs.next()) {
        TagMetaDataDTO dto = new TagMetaDataDTO();
        dto.name = rs.getString("name");
        dto.sequence = rs.getString("sequence");
        dto.followSeq=rs.getShort("followseq");
        dto.id = rs.getInt("id");
            
        dto.description = rs.getString("description");
        dto.usergivenname = rs.getString("usergivenname");
        dto.flag = rs.getInt("flag");
        dto.type = rs.getInt("type");
            
        aList.add(dto);
      }
    } catch(Exception e) {
      Log.tcgStackLog(className,"loadTagMetadata", "Exception", e);
    } finally {
      NTQueryUtils.closeDBResources(null, null, rs);
    }
    
    return aList;
  }
  
  /**
   * Maps each remaining row of rs into a TestCaseInfo and consumes the cursor; the caller still
   * owns rs and must close it. Any exception ends the loop, and the rows mapped so far are
   * returned. When isDuplicate is true, every row is marked duplicate regardless of its duplicate
   * column.
   */
  public ArrayList<TestCaseInfo> getTestCaseInfo(ResultSet rs, boolean isDuplicate) {
    Log.debugLog(className,"getTestCaseInfo", "", "", "Method start rs: " + rs);
    ArrayList<TestCaseInfo> aTestCaseList = new ArrayList<TestCaseInfo>();
    try {
      // Both lookups are built from files once per call and shared by every row. The first maps
      // page name to (selector to action name); the second maps page name to the JSON text of a
      // template-id-to-name object.
      HashMap<String ,HashMap<String,String>> PageNameWiseSelectorfromSelectorFile = getPageNameWiseSelectorfromSelectorFile();
      HashMap<String,String> templateNameList = getTemplateNameList(); 
      
      while (rs.next()) {
        TestCaseInfo ti            = new TestCaseInfo();
        ti.ticid                   = rs.getString("ticid");
        ti.repoid                  = rs.getInt("repoid");
        // Priority is stored as an integer and exposed with a P prefix, so 2 becomes "P2".
        ti.priority                = "P" + rs.getInt("priority");
        ti.tcid                    = rs.getInt("tcid");
        ti.flag                    = rs.getInt("flag"); // To add flag in TestCaseInfo for checking testcase type(functional testing or not)
        ti.scripturl               = rs.getString("scripturl"); // Add scripturl for Functional Testing
        ti.mode                    = rs.getString("mode");
        // Only selenium-mode rows fetch project details. The returned object may lack any of the
        // fields, and each missing field leaves the default value in place.
        if (ti.mode != null && ti.mode.equals("selenium"))  {
          // For getting project details and add it into TestCaseInfo
          JsonObject object = getProjectDetails(ti.tcid, ti.scripturl);
          if(object.get("projectId")!= null) ti.projectId = object.get("projectId").getAsInt();
          if(object.get("ProjectName")!= null) ti.ProjectName = object.get("ProjectName").getAsString();
          if(object.get("projectPath")!=null) ti.projectPath = object.get("projectPath").getAsString();
          if(object.get("ProjectType")!= null) ti.ProjectType = object.get("ProjectType").getAsString();
          if(object.get("testCasePath")!= null) ti.testCasePath = object.get("testCasePath").getAsString();
        }
        ti.sequence_hash = rs.getInt("sequence_hash");
        
        ArrayList<SeqInfo> completeSeq = new ArrayList<SeqInfo>();
         
        JsonArray completesequenseArray = new JsonArray();
        // A null or empty completesequence leaves an empty array, so completeSequence becomes an
        // empty list rather than null. A value that parses to something other than a JSON array
        // fails the cast and ends mapping.
        if(rs.getString("completesequence")!= null && !rs.getString("completesequence").equals(""))
        {  
          completesequenseArray = (JsonArray) parser.parse(rs.getString("completesequence"));
        }
        
        for (int count = 0; count < completesequenseArray.size(); count++) {
          SeqInfo seqInfo = new SeqInfo();
          JsonObject jsonObject = (JsonObject) completesequenseArray.get(count);  
          if(jsonObject.get("type")!= null && !jsonObject.get("type").isJsonNull()) 
          {    
            seqInfo.type = jsonObject.get("type").getAsString();
            if(jsonObject.get("type").getAsString().equals("withinAction")) {
              // withinAction steps carry their actions as a JSON array of string arrays. Gson
              // parses them through a TypeToken for List<String[]>.
              seqInfo.actions = gson.fromJson(jsonObject.get("actions").toString(), new TypeToken<List<String[]>>(){}.getType());
            }
          }

          if(jsonObject.get("name")!= null && !jsonObject.get("name").isJsonNull()) seqInfo.name = jsonObject.get("name").getAsString();
          if(jsonObject.get("id")!=null && !jsonObject.get("id").isJsonNull()) seqInfo.id = jsonObject.get("id").getAsString();
          if(jsonObject.get("templateId")!=null && !jsonObject.get("templateId").isJsonNull()) seqInfo.templateId =jsonObject.get("templateId").getAsInt();
          if(jsonObject.get("pageStat")!=null && !jsonObject.get("pageStat").isJsonNull()) seqInfo.pageStat =jsonObject.get("pageStat").getAsString();
          if(jsonObject.get("eventType")!=null && !jsonObject.get("eventType").isJsonNull()) seqInfo.eventType =jsonObject.get("eventType").getAsInt();
          if(jsonObject.get("value")!=null && !jsonObject.get("value").isJsonNull()) 
          {  
           // For a value containing a dot, only the part after the first dot is base64-decoded and
           // then passed through NTUtils.revertString; "prefix.payload" decodes only "payload". A
           // value without a dot is decoded whole.
           if(jsonObject.get("value").getAsString().contains("."))
             seqInfo.value =NTUtils.revertString(NTUtils.base64Decode(jsonObject.get("value").getAsString().split("\\.")[1]));
           else
             seqInfo.value =NTUtils.revertString(NTUtils.base64Decode(jsonObject.get("value").getAsString()));
           
          }
        
          completeSeq.add(seqInfo);
        }

        ti.completeSequence = completeSeq;
        
        // The second pass, over sequence, repeats the same field mapping and also labels steps
        // with templatename and actionname.
        ArrayList<SeqInfo> sequence = new ArrayList<SeqInfo>();
        
        JsonArray sequenceArray = new JsonArray();
        if(rs.getString("sequence")!= null && !rs.getString("sequence").equals(""))
        sequenceArray =  (JsonArray)parser.parse(rs.getString("sequence"));
        
        // isParentPageType switches on at the first page step found in the selector map and is
        // never reset. pageName moves only to later pages that are also in the map, so a step
        // after an unmapped page is looked up under the last mapped page.
        int isParentPageType = 0;
        int permitedSequence = 0;
        String pageName = "";    
        
        for (int count = 0; count < sequenceArray.size(); count++) {
          SeqInfo seqInfo = new SeqInfo();
          
          JsonObject jsonObject = (JsonObject) sequenceArray.get(count);
          	  
    	  String selectorName = "";
    	  String templateName = "";
    	  String	actionNameTmp ="";
    	  
          if(jsonObject.get("type")!= null && !jsonObject.get("type").isJsonNull())
          {  
            seqInfo.type = jsonObject.get("type").getAsString();
            if(jsonObject.get("type").getAsString().equals("withinAction"))
            {
              seqInfo.actions = gson.fromJson(jsonObject.get("actions").toString(), new TypeToken<List<String[]>>(){}.getType());
            }
          }
          
          if(jsonObject.get("name")!= null && !jsonObject.get("name").isJsonNull()) seqInfo.name = jsonObject.get("name").getAsString();
          if(jsonObject.get("id")!=null && !jsonObject.get("id").isJsonNull()) seqInfo.id = jsonObject.get("id").getAsString();
          if(jsonObject.get("templateId")!=null && !jsonObject.get("templateId").isJsonNull()) seqInfo.templateId =jsonObject.get("templateId").getAsInt();
          if(jsonObject.get("pageStat")!=null && !jsonObject.get("pageStat").isJsonNull()) seqInfo.pageStat =jsonObject.get("pageStat").getAsString();
          if(jsonObject.get("eventType")!=null && !jsonObject.get("eventType").isJsonNull()) seqInfo.eventType =jsonObject.get("eventType").getAsInt();
          if(jsonObject.get("value")!=null && !jsonObject.get("value").isJsonNull()) 
          {   
            if(jsonObject.get("value").getAsString().contains("."))
              seqInfo.value = NTUtils.revertString(NTUtils.base64Decode(jsonObject.get("value").getAsString().split("\\.")[1]));
            else
              seqInfo.value = NTUtils.revertString(NTUtils.base64Decode(jsonObject.get("value").getAsString()));  
          }
          
          String sTmp = null; // temp value may contains id or value that has mode based ID (like p_button_label<Clear All>)
          if(seqInfo.type != null )
          {
            // A page step is recognised only when its name is a key of the selector map. Its
            // template name comes from templates.json, looked up by page name and then by
            // templateId as text, so templateId 3 looks up "3".
            if(seqInfo.type.equals("page")) {
              if(PageNameWiseSelectorfromSelectorFile.get(seqInfo.name)!= null) {
                isParentPageType = 1;
                pageName = seqInfo.name;
                if(templateNameList.get(pageName)!=null) {
                  JsonObject jsonObjTmp = (JsonObject)parser.parse(templateNameList.get(pageName));
                  if(jsonObjTmp.get(String.valueOf(seqInfo.templateId))!=null && !jsonObjTmp.get(String.valueOf(seqInfo.templateId)).isJsonNull())
                    seqInfo.templatename = jsonObjTmp.get(String.valueOf(seqInfo.templateId)).getAsString();
                }
              }
            }
            else  
            {
              if(isParentPageType == 1) {
                // Action names come from the current page's selector map. A match on the trimmed
                // text before the first ">" wins over a match on the full id, so the id "sel >
                // span" is resolved as "sel" when that key exists.
                HashMap<String,String> actionNAme= PageNameWiseSelectorfromSelectorFile.get(pageName);  
                if(seqInfo.id!= null && (seqInfo.id.indexOf(">")>0)) // To check the condition for If ID having value like Clear All in button type 
                {
                  sTmp = seqInfo.id.substring(0,seqInfo.id.indexOf(">"));
                }
                if(actionNAme.get(seqInfo.id)!= null ||(sTmp!= null && actionNAme.get(sTmp.trim())!= null))
                {
                  permitedSequence =1;
                  if(sTmp!=null && actionNAme.get(sTmp.trim())!= null)
                    seqInfo.actionname = actionNAme.get(sTmp.trim());
                  else
                    seqInfo.actionname = actionNAme.get(seqInfo.id);
                }
          
              }
            }
          }
          
          sequence.add(seqInfo);
        }
        
        ti.sequence = sequence;
        
        // addedtorepo 1 gives true; any other value gives false, including SQL NULL, which getInt
        // reads as 0.
        if(rs.getInt("addedtorepo")==1) {
          ti.addedInRepo=true;
        }
        else {
          ti.addedInRepo=false;
        }
        // add isDuplicate into TestCaseInfo for repeating tescase
        if(isDuplicate) {
          ti.duplicate=true;
        }
        else {
          // This column is only checked when isDuplicate is false; a value of 1 marks the row as a
          // duplicate.
          if(rs.getInt("duplicate")==1) {
            ti.duplicate=true;
          }
          else {
            ti.duplicate=false;
          }
        }
        
        String tagsStr = "";
        // tags may arrive as a JDBC Array or as text. Array elements that are not positive are
        // left out, but their commas stay, so {3,0,7} becomes "{3,,7}".
        Object tag = rs.getObject("tags");        
        if(tag instanceof Array) {
          Object [] tags = (Object [])((Array)tag).getArray();
          tagsStr = "{";
          for(int count =0;count<tags.length;count++) {

            if(count != 0) {
              tagsStr += ",";
            }
            if(Integer.parseInt(tags[count]+"") > 0) {
              tagsStr += (tags[count]+"");
            }
          }
          tagsStr += "}";
        } else if(tag!=null) tagsStr = tag.toString();
        
        // After the braces are stripped, split keeps inner empty parts and drops trailing ones. So
        // "3,,7" gives [3,0,7], with the empty part left at 0, and a row with no tags gives the
        // one-element array {0}.
        tagsStr = tagsStr.replace("{", "").replace("}", "");
        String [] idStrArr = null;
        
        if(tagsStr.contains(",")) {
          idStrArr = tagsStr.split(",");
        }
        else {
          idStrArr = new String[1];
          idStrArr[0] = tagsStr;
        }
        
        
        int[] idArr = new int[idStrArr.length];
        for(int count = 0;count<idStrArr.length;count++) {
          // Negative ids also stay 0. A part that is not a number throws, which stops mapping for
          // this row and all later rows.
          if(!idStrArr[count].equals("") && Integer.parseInt(idStrArr[count])>0) {
            idArr[count] = Integer.parseInt(idStrArr[count]);
          }
        }
        
        ti.tags = idArr;

        // sidlist is copied as strings whether it arrives as an array or as a single value. A null
        // column leaves an empty list.
        Object sidListObj = rs.getObject("sidlist");
        List<String> sidList = new ArrayList<String>();
        
        if(sidListObj instanceof Array) {
          Object [] sidArr = (Object [])((Array)sidListObj).getArray();
          for(int count =0;count<sidArr.length;count++) {
            sidList.add(sidArr[count]+"");
          }
        }
        else if(sidListObj != null)
        {
          sidList.add(sidListObj+"");
        }
        ti.sidList = sidList;

        // This has its own try block, so a missing or unreadable frequency column keeps the row
        // with frequency left at its default.
        try{
          ti.frequency = rs.getInt("frequency");
        }catch(Exception e) {
          Log.stackTraceLog(className, "getTestCaseInfo", "", "", "frequency not found in DB, Exception: ", e);
        }
        aTestCaseList.add(ti);
      }
    } catch (Exception e) {
      Log.stackTraceLog(className,"getTestCaseInfo", "", "", "Exception: ", e);
    }
    
    return aTestCaseList;
  }
  
  /**
   * Returns the test cases recorded under ticid first, then those linked to it through the
   * duplicate table, which are marked duplicate. The duplicate argument only appears in the log.
   * If an exception occurs, whatever was collected before it is returned.
   */
  public ArrayList<TestCaseInfo> getTestCaseListFromTICID(String ticid, boolean duplicate) {
    Log.debugLog(className, "getTestCaseListFromTICID", "", "", "Method start, ticid: "+ ticid +" includeDuplicate: "+duplicate);
    ResultSet rs = null;
    Connection conObj = null;
    PreparedStatement pstmtObj = null;
    ArrayList<TestCaseInfo> tclist = new ArrayList<TestCaseInfo>();
    
    Log.debugLog(className, "getTestPlanFromName", "", "", "tclist===>:  " + gson.toJson(tclist));
    
    try {
    	String query = "select * from nttestcaserecord_" + Config.getClientId() + " where ticid = '" + escapeSqlLiteral(ticid) + "'";
    	Log.debugLog(className, "getTestCaseListFromTICID", "", "", "get data query : " + query);
    	long startTime = System.currentTimeMillis();
    	rs = DBConnectionManager.executeQuery(query);
    	long endTime   = System.currentTimeMillis();
    	Log.queryDurationLog(className, "getTestCaseListFromTICID", -1, endTime-startTime, query);
      
      // getTestCaseInfo(rs, false) keeps each record's own duplicate column for this first set.
      tclist.addAll(getTestCaseInfo(rs, false));
      
      Log.debugLog(className, "getTestPlanFromName", "", "", "tclis1 ===t===>:  " + gson.toJson(tclist));
      
      // The join keeps each record whose ticid and tcid match the ticid_d and tid of a
      // duplicate-table row for the given ticid. distinct removes repeats when several links point
      // at one record.
      String tmpQuery = "select distinct a.* from nttestcaserecord_"+Config.getClientId()+"  a INNER JOIN ntduplicatetestcase_"+Config.getClientId()+" b on b.ticid_d = a.ticid and b.tid = a.tcid and b.ticid = '" +escapeSqlLiteral(ticid)+"'";
      Log.debugLog(className, "getTestCaseListFromTICID", "", "", "get duplicate data also, query: " + tmpQuery);
  	  startTime = System.currentTimeMillis();
	  rs = DBConnectionManager.executeQuery(tmpQuery);
	  endTime   = System.currentTimeMillis();
      Log.queryDurationLog(className, "getTestCaseListFromTICID For Check Duration", -1, endTime-startTime, tmpQuery);
      
      tclist.addAll(getTestCaseInfo(rs, true));
      Log.debugLog(className, "getTestPlanFromName", "", "", "tclis ==2= ===t===>:  " + gson.toJson(tclist));
      
    } catch (Exception e) {
      Log.stackTraceLog(className, "getTestCaseListFromTICID", "", "", "Exception: ", e);
    } finally {
      NTQueryUtils.closeDBResources(conObj, pstmtObj, rs);
    }
    
    return tclist;
  }
  
  /**
   * Lists all test plans, newest timestamp first. Each plan gets the number of its test-case
   * records, which the CASE turns into 0 when the left join finds none, and an estimated time from
   * getEstimatedTime, which costs two extra queries per plan.
   */
  public ArrayList<TestPlanInfo> getTestPlanList() {
    Log.debugLog(className, "getTestPlanList", "", "", "Method start");
    Connection conObj = null;
    PreparedStatement pstmtObj = null;
    ResultSet rs = null;
    ArrayList<TestPlanInfo> tpList = new ArrayList<TestPlanInfo>();
    
    try {
      String query ="select a.*, case when b.count is not null then b.count else 0 end as count from nttestplan_"+Config.getClientId()+" as a left outer join (select testplanid, count(*) from nttestplanrecord_"+Config.getClientId()+" group by testplanid) as b on a.id = b.testplanid order by timestamp desc";
      Log.debugLog(className, "getTestPlanList", "", "", "query: " + query);
      long startTime = System.currentTimeMillis();
      rs = DBConnectionManager.executeQuery(query);
      long endTime   = System.currentTimeMillis();
      Log.queryDurationLog(className, "getTestPlanList", -1, endTime-startTime, query);
      while(rs.next()) {
        TestPlanInfo tpi = new TestPlanInfo(rs.getString("name"), rs.getString("description"), rs.getString("rules"), rs.getString("project_name")); // Add project name
        Log.debugLog(className, "getTestPlanList", "", "", "cav epoch diff: "+ Config.getCavEpochDiff());
        // timestamp and lastrun are epoch seconds, multiplied by 1000 for the formatter. A lastrun
        // of 0 or less is shown as "-".
        tpi.dob = ExecutionDateTime.convertDateTimeStampToFormattedString(rs.getLong("timestamp")*1000, "MM/dd/yy HH:mm:ss", ExecutionDateTime.getSystemTimeZoneGMTOffset());

        if(rs.getLong("lastrun") > 0) {
          tpi.lastRun = ExecutionDateTime.convertDateTimeStampToFormattedString(rs.getLong("lastrun")*1000, "MM/dd/yy HH:mm:ss", ExecutionDateTime.getSystemTimeZoneGMTOffset());
        } else tpi.lastRun = "-";
        tpi.count=rs.getInt("count");
        tpi.id=rs.getInt("id");
        tpi.estimatedtime=getEstimatedTime(tpi.id);
        tpList.add(tpi);
      }
    } catch (Exception e) {
      Log.stackTraceLog(className, "getTestPlanList", "", "", "Exception:" , e);
    } finally {
      NTQueryUtils.closeDBResources(conObj, pstmtObj, rs);
    }
    return tpList;
  }
  
  
  /**
   * Sums estimatedtime over the test cases of plan id. It first collects the plan's tcids into a
   * comma list, then queries their records. For example, tcids 4 and 9 with estimates 30 and 45
   * give 75; a tcid listed twice in the plan counts once, because IN matches each record once. A
   * plan with no records returns 0 without the second query, and any exception also returns 0.
   */
  private long getEstimatedTime(int id) {
    Log.debugLog(className, "getEstimatedTime", "", "", "Method start");
    Connection conObj = null;
    PreparedStatement pstmtObj = null;
    ResultSet rs = null;
    long time=0;
    String tcids="";
    try {
      String query="select * from nttestplanrecord_"+Config.getClientId()+" where testplanid="+id;
      Log.debugLog(className, "getEstimatedTime", "", "", "query:- "+query);
      long startTime=System.currentTimeMillis();
      rs=DBConnectionManager.executeQuery(query);
      long endTime=System.currentTimeMillis();
      Log.queryDurationLog(className, "getEstimatedTime", -1, endTime-startTime, query);
      while(rs.next()) {
        int tcid=rs.getInt("tcid");
        if(tcids.equals("")) {
          tcids+=String.valueOf(tcid);
        } else  tcids+=","+String.valueOf(tcid);
      }
      rs.close();
      if(tcids==null || tcids.equals("")) return time;
      String query2="select estimatedtime from nttestcaserecord_"+Config.getClientId()+" where tcid in ("+tcids+")";
      Log.debugLog(className, "getEstimatedTime", "", "", "query:- "+query2);
      startTime=System.currentTimeMillis();
      rs=DBConnectionManager.executeQuery(query2);
      endTime=System.currentTimeMillis();
      Log.queryDurationLog(className, "getEstimatedTime query2", -1, endTime-startTime, query2);
      while(rs.next()) {
        long estimatedtime=rs.getLong("estimatedtime");
        if(estimatedtime!=0) {
          time+=estimatedtime;
        }
      }    
    } catch (Exception e) {
      Log.stackTraceLog(className, "getEstimatedTime", "", "", "Exception:" , e);
      return 0;
    }finally {
      NTQueryUtils.closeDBResources(conObj, pstmtObj, rs);
    }
    return time;
  }
  
  /**
   * Resolves the tcids recorded for plan id and maps their test-case records through
   * getTestCaseInfo. Returns an empty list when the plan has no records and null when a query
   * throws.
   */
  public ArrayList<TestCaseInfo> getTestPlanFromName(int id) {
    Log.debugLog(className, "getTestPlanFromName", "", "", "Method start");
    Connection conObj = null;
    PreparedStatement pstmtObj = null;
    ResultSet rs = null;
    ArrayList<TestCaseInfo> tplan = new ArrayList<TestCaseInfo>();
    ArrayList<Integer> idlist = new ArrayList<Integer>();
    try {
    	String query = "select tcid from nttestplanrecord_"+Config.getClientId()+" a inner join nttestplan_"+Config.getClientId()+" b on a.testplanid = b.ID where b.id = "+ id;
      Log.debugLog(className, "getTestPlanFromName", "", "", "query: " + query);
      long startTime = System.currentTimeMillis();
      rs = DBConnectionManager.executeQuery(query);
      long endTime   = System.currentTimeMillis();
      Log.queryDurationLog(className, "getTestPlanFromName", -1, endTime-startTime, query);
      Log.debugLog(className, "getTestPlanFromName", "", "", "query 1:  " + query);
      
      String ints = "";
      while(rs.next()) {
        if(ints.equals("")) {
          // getInt(1) reads the only selected column, tcid, by position.
          ints = ints + rs.getInt(1);
        }
        else {
          ints = ints + "," + rs.getInt(1);
        }
      }
      
      if(ints.equals("")) return tplan;
      query = "select * from  nttestcaserecord_"+Config.getClientId()+" where tcid in ("+ ints +")";
      Log.debugLog(className, "getTestPlanFromName", "", "", "query:  " + query);
      startTime = System.currentTimeMillis();
      rs = DBConnectionManager.executeQuery(query);
      endTime   = System.currentTimeMillis();
      Log.queryDurationLog(className, "getTestPlanFromName query1", -1, endTime-startTime, query);
      
      return getTestCaseInfo(rs, false);
      

    } catch (Exception e) {
    	Log.stackTraceLog(className, "getTestPlanFromName", "", "", "Exception:" , e);
    } finally {
      NTQueryUtils.closeDBResources(conObj, pstmtObj, rs);
    }
    return null;
  }

  /**
   * Lists every generation cycle, newest runat first, with per-cycle counts of duplicate links and
   * added-to-repo records. Returns null on any exception.
   */
  public List<TRGenerationProgressInfo> getOldTRCycleInfo() {
    Log.debugLog(className, "getOldTRCycleInfo", "", "", "Method start");
    List<TRGenerationProgressInfo> trList = new ArrayList<TRGenerationProgressInfo>();
    
    TRGenerationProgressInfo[] trArray = null;
    Connection conObj = null;
    PreparedStatement pstmtObj = null;
    ResultSet rs = null;
    try {
    	// The inner UNION ALL yields one row per duplicate link, with ticid_d set, and one row per
    	// own record, with ticid_d null. count(ticid_d) ignores the nulls, so duplicate counts
    	// only links, while addedtorepo sums over both kinds. The CASE turns cycles with no rows
    	// into 0.
    	String query ="select a.*, case when b.duplicate is null then 0 else b.duplicate end as duplicate, case when b.addedtorepo is null then 0 else b.addedtorepo end as addedtorepo from ntticrecord_"+Config.getClientId()+" as a LEFT OUTER JOIN (select ticid, count(ticid_d) as duplicate, sum(addedtorepo) addedtorepo from (select b.ticid, ticid_d, addedtorepo from nttestcaserecord_" + Config.getClientId() +" as a INNER JOIN ntduplicatetestcase_"+Config.getClientId()+" as b on a.ticid = b.ticid_d and a.tcid = b.tid UNION ALL select ticid, null, addedtorepo from nttestcaserecord_" + Config.getClientId() +" ) inq group by ticid) as b on a.ticid = b.ticid order by runat desc;";
      Log.debugLog(className, "getOldTRCycleInfo", "", "", "query:" + query);
      long startTime = System.currentTimeMillis();
      rs = DBConnectionManager.executeQuery(query);
      long endTime   = System.currentTimeMillis();
      Log.queryDurationLog(className, "getOldTRCycleInfo", -1, endTime-startTime, query);
      
      while (rs.next()) {
        TRGenerationProgressInfo trProgressInfo = new TRGenerationProgressInfo();
        trProgressInfo.testid = rs.getString("ticid");
        // starttime, endtime and runat are epoch seconds, scaled to milliseconds and formatted as
        // MM/dd/yy HH:mm:ss in the system time zone.
        trProgressInfo.startTime = ExecutionDateTime.convertDateTimeStampToFormattedString(rs.getLong("starttime")*1000, "MM/dd/yy HH:mm:ss", ExecutionDateTime.getSystemTimeZoneGMTOffset());
        trProgressInfo.endTime = ExecutionDateTime.convertDateTimeStampToFormattedString(rs.getLong("endtime")*1000, "MM/dd/yy HH:mm:ss", ExecutionDateTime.getSystemTimeZoneGMTOffset());
        trProgressInfo.resultCount = rs.getInt("count");
        trProgressInfo.duplicateCount = rs.getInt("duplicate");
        trProgressInfo.addedInRepo = rs.getInt("addedtorepo");
        trProgressInfo.p1t = rs.getInt("p1t");
        trProgressInfo.p2t = rs.getInt("p2t");
        trProgressInfo.p3t = rs.getInt("p3t");
        trProgressInfo.p4t = rs.getInt("p4t");
        trProgressInfo.minPage = rs.getInt("minpage");
        trProgressInfo.maxSession = rs.getLong("maxsession");
        trProgressInfo.rawRecordCount = rs.getLong("rawrecordcount");
        trProgressInfo.datasourcename = rs.getString("datasourcename");
        trProgressInfo.runat = ExecutionDateTime.convertDateTimeStampToFormattedString(rs.getLong("runat")*1000, "MM/dd/yy HH:mm:ss", ExecutionDateTime.getSystemTimeZoneGMTOffset());
        trProgressInfo.mode = rs.getString("mode");
        trList.add(trProgressInfo);
      }
    } catch (Exception e) {
      Log.stackTraceLog(className, "getOldTRCycleInfo", "", "", "Exception:", e);
      return null;
    } finally {
      NTQueryUtils.closeDBResources(conObj, pstmtObj, rs);
    }
    return trList;
  }
  
  /**
   * Returns the repository test cases (addedtorepo 1 and flag 0) as mapped by getTestCaseInfo, or
   * null when the query throws.
   */
  public ArrayList<TestCaseInfo> getTestCaseFromRepo() {
    Log.debugLog(className, "getTestCaseFromRepo", "", "", "Method start");
    
    ArrayList<TestCaseInfo> tclist = new ArrayList<TestCaseInfo>();
    Connection conObj = null;
    PreparedStatement pstmtObj = null;
    ResultSet rs = null;
    try {
    	String query = "select * from nttestcaserecord_" + Config.getClientId() + " where addedtorepo = 1 and flag=0";// flag : for bypassing functional testing case
      Log.debugLog(className, "getTestCaseFromRepo", "", "", "query: "+query);
      long startTime = System.currentTimeMillis();
      rs = DBConnectionManager.executeQuery(query);
      long endTime   = System.currentTimeMillis();
      Log.queryDurationLog(className, "getTestCaseFromRepo", -1, endTime-startTime, query);

      return getTestCaseInfo(rs, false);
    } catch(Exception e) {
      Log.stackTraceLog(className, "getTestCaseFromRepo", "", "", "Exception:", e);
      return null;
    } finally {
      NTQueryUtils.closeDBResources(conObj, pstmtObj, rs);
    }
    
  }
  
  /**
   * Stamps lastrun on each plan id in the comma list. Only when netstormTr is positive does it
   * also record an execution row and start a background poller. Returns false if an id is not an
   * integer or a query throws; plans updated before the failure keep their new lastrun.
   */
  public boolean executeTestPlan(String remoteAddress, String ids, int netstormTr, int totalTestCase, String testRunName, String readableName, int profileid, String testRunRelease, int testRunBuild, String tpDetail, long maxExecution) {
    Log.debugLog(className, "executeTestPlan", "", "", "Method start");
    
    String[] idArr = null;
     
    if(ids.contains(",")) {
      idArr = ids.split(",");
    }
    else {
      idArr = new String[1];
      idArr[0] = ids;
    }
    
    
    try{
      long startTimeInSec = System.currentTimeMillis()/1000;
      for(int count = 0;count<idArr.length;count++) {
        // Each id is trimmed and parsed, so " 4, 9" updates plans 4 and 9, and a non-numeric id
        // ends the method with false.
        String query = "update nttestplan_"+ Config.getClientId() +" set lastrun = " + (startTimeInSec) + " where id = " + Integer.parseInt(idArr[count].trim());
        Log.debugLog(className, "executeTestPlan", "", "", "query:" + query);
        long startTime1 = System.currentTimeMillis();
        DBConnectionManager.insertQuery(query);
        long endTime   = System.currentTimeMillis();
        Log.queryDurationLog(className, "executeTestPlan inside in For Loop", -1, endTime-startTime1, query);
      }
      
      startTimeInSec = System.currentTimeMillis()/1000;

	    // entry in nttestplanexecution table
	    if(netstormTr > 0) {
	    	// testplanid is stored as an SQL array literal, so ids "4,9" become '{4,9}'.
	    	// completed, passed, failed and duration all start at 0.
	    	String query = " insert into nttestplanexecution_" + Config.getClientId() + " (netstormtr,testplanid,starttime,completed,totaltestcase,passed,failed,duration,testrunname,description,profileid,release,build) values("+netstormTr+",'{"+toIntList(ids)+"}',"+startTimeInSec+",0,"+totalTestCase+",0,0,0,'"+escapeSqlLiteral(testRunName)+"','"+escapeSqlLiteral(readableName)+"',"+profileid+",'"+escapeSqlLiteral(testRunRelease)+"',"+testRunBuild+");";
	    	Log.debugLog(className, "executeTestPlan", "", "", "entry in nttestplanexecution, query: "+ query);
	    	long startTime1 = System.currentTimeMillis();
	    	DBConnectionManager.insertQuery(query);
	    	long endTime   = System.currentTimeMillis();
	        Log.queryDurationLog(className, "executeTestPlan inside in if condition", -1, endTime-startTime1, query);

		// The deadline is epoch seconds plus maxExecution: now 1000 with maxExecution 3600 gives
		// 4600. With -1 the deadline is already past, but updateTestGeneration ignores it in that
		// case.
		long e_time = System.currentTimeMillis()/1000 + (long)maxExecution;
			
		// A separate instance carries this run's parameters. start() is inherited from NTExecutor,
		// and this class's run() override performs the delayed polling; executeTestPlan returns
		// without waiting for it.
		NTDataSource ntdsource =  new NTDataSource(netstormTr, tpDetail, remoteAddress, testRunRelease, testRunBuild, maxExecution, e_time);
		ntdsource.start();
	    }
      	    return true;
    } catch(Exception e) {
    	Log.stackTraceLog(className, "executeTestPlan", "", "", "Exception:", e);
    	return false;
    }
  }
 
  
  /**
   * Joins test-case records with their cycle and narrows the result by each filter that is set.
   * tcid and priority apply when positive, start and end time when non-empty, tags by array
   * containment and sequence by exact text. Returns null if building or running the query throws.
   */
  public ArrayList<TestCaseInfo> searchTestCase(int tcid, int priority, String startTime, String endTime, String tags, String sequence) {
    Log.debugLog(className,"searchTestCase", "", "", "Method start");
    ResultSet rs = null;
    
    try {
      // Filters are appended to the ON clause with "and". For an inner join this filters rows the
      // same way a WHERE clause would.
      String query = "select * from nttestcaserecord_"+Config.getClientId()+" a inner join ntticrecord_"+Config.getClientId()+" b on a.ticid = b.ticid ";
      if(tcid > 0) {
        query += " and a.tcid = " + tcid;
      }
      
      if(priority > 0) {
        query += " and a.priority = " + priority;
      }
      
      long timeInSec;

      if(startTime != null && !startTime.equals("")) {
        // Times are parsed as MM/dd/yyyy HH:mm:ss in the system zone, converted to seconds and
        // compared for equality, so only cycles starting or ending at that exact second match.
        timeInSec = ExecutionDateTime.convertFormattedDateToMilliscond(startTime, "MM/dd/yyyy HH:mm:ss", ExecutionDateTime.getSystemTimeZoneGMTOffset())/1000;
        query += " and b.starttime = " + timeInSec;
      }

      if(endTime != null && !endTime.equals("")) {
        timeInSec = ExecutionDateTime.convertFormattedDateToMilliscond(endTime, "MM/dd/yyyy HH:mm:ss", ExecutionDateTime.getSystemTimeZoneGMTOffset())/1000;
        query += " and b.endTime = " + timeInSec;
      }
      
      if(tags != null && !tags.equals("")) {
        // tags "1,2" becomes a.tags @> '{1,2}'::int[], which keeps records carrying both tags and
        // possibly others.
        query += " and a.tags @> '{"+ escapeSqlLiteral(tags) +"}'"+ "::int[]";
      }
      
      if(sequence != null && !sequence.equals("")) {
        query += " and sequence = '" + escapeSqlLiteral(sequence) + "'";
      }
      
      Log.debugLog(className,"searchTestCase", "", "", "query: " + query);
      long startTime1 = System.currentTimeMillis();
      rs = DBConnectionManager.executeQuery(query);
      long endTime1   = System.currentTimeMillis();
      Log.queryDurationLog(className, "searchTestCase", -1, endTime1-startTime1, query);


    } catch(Exception e) {
      Log.stackTraceLog(className,"searchTestCase", "", "", "Exception:", e);
      return null;
    }
    
    // getTestCaseInfo consumes this result set; a mapping error there returns a partial list
    // rather than null.
    return getTestCaseInfo(rs, false);

  }
  
  /**
   * One execution row. endtime is computed from starttime plus duration in the history list but
   * set to "0" for a single run. keyword holds JSON text, with "{}" as the empty value.
   */
  public class TRExecutionStatDTO {
	  int netstormtr;
	  int[] testplanid;
	  String starttime;
	  int completed;
	  int totaltestcase;
	  int passed;
	  int failed;
	  String testplanname;
	  int duration;
	  String testrunname;
	  String description;
	  int profileid;
	  String release;
	  int build;
	  String endtime;
	  boolean cluster=false;
	  String keyword;
  }
  
  
  /**
   * Reads the execution row for one test run, joining the names of every plan in its testplanid
   * array, and refreshes its running state through updateTPExecutionTable. If several groups
   * match, the last one fills the DTO; if none match, the DTO keeps its defaults. Returns null on
   * exception.
   */
  public TRExecutionStatDTO getParticularTestRunHistory(int testRun, String remoteAddress, String configDir) {
	  Log.debugLog(className, "getParticularTestRunHistory", "", "", "Method start");
	  Connection conObj = null;
	  PreparedStatement pstmtObj = null;
	  ResultSet rs =null;
	  TRExecutionStatDTO trExecObj = new TRExecutionStatDTO();
	  try{
	      String query = "select a.*,string_agg(name,',') as name from nttestplanexecution_"+Config.getClientId()+" a,nttestplan_"+Config.getClientId()+" b where b.id = any(a.testplanid) and netstormtr="+testRun+" GROUP BY a.lastrun,cluster,netstormtr,testplanid,starttime,completed,totaltestcase,passed,failed,duration,testrunname,profileid,release,build,a.description,a.keyword";
	      Log.debugLog(className, "getParticularTestRunHistory", "", "", "query:"+query);
	      long startTime = System.currentTimeMillis();
	      rs = DBConnectionManager.executeQuery(query);
	      long endTime   = System.currentTimeMillis();
	      Log.queryDurationLog(className, "getParticularTestRunHistory", -1, endTime-startTime, query);
	      while(rs.next()) {
	         trExecObj.netstormtr =  rs.getInt("netstormtr");
	         Array arry=rs.getArray("testplanid");
	          // The JDBC Array is serialised by Gson and its "elements" field read back, so this
	          // depends on the driver's Array class holding its values in a field of that name.
	          JsonElement el=parser.parse(gson.toJson(arry));
	          JsonArray ele=el.getAsJsonObject().get("elements").getAsJsonArray();
	          int[] tpArray=new int[ele.size()];
	         for(int i=0;i<ele.size();i++){
	        	 tpArray[i]=ele.get(i).getAsInt();
	         } 
	         trExecObj.testplanid = tpArray; 
	         trExecObj.starttime = ExecutionDateTime.convertDateTimeStampToFormattedString(rs.getLong("starttime")*1000, "MM/dd/yy HH:mm:ss", ExecutionDateTime.getSystemTimeZoneGMTOffset());
	         
	         trExecObj.completed = rs.getInt("completed");
	         trExecObj.totaltestcase = rs.getInt("totaltestcase");
	         trExecObj.passed = rs.getInt("passed");
	         trExecObj.failed = rs.getInt("failed");
	         trExecObj.testplanname = rs.getString("name");
	         trExecObj.duration = rs.getInt("duration");
	         trExecObj.testrunname = rs.getString("testrunname");
	         trExecObj.description = rs.getString("description");
	         trExecObj.profileid = rs.getInt("profileid");
	         trExecObj.release = rs.getString("release");
	         trExecObj.build = rs.getInt("build");
	         trExecObj.endtime = "0";
	         trExecObj.cluster =rs.getBoolean("cluster");
	         trExecObj.keyword =rs.getString("keyword");
	         
	  		 // Backslashes are removed from the stored keyword. A keyword that is null, empty or
	  		 // the text "null" becomes "{}".
	  		 String tempKeyword = rs.getString("keyword");
	  		 if(tempKeyword!=null && !tempKeyword.equals("") && !tempKeyword.equals("null")) {
	  			trExecObj.keyword = tempKeyword.replace("\\", "");
	  		 }
	  		 else
	  			trExecObj.keyword = "{}";
	         
	         // Unlike the history list, this call refreshes the row whatever its completed value.
	         updateTPExecutionTable(rs.getInt("netstormtr"), rs.getInt("completed"), remoteAddress, rs.getLong("lastrun"), rs.getLong("duration"), trExecObj, configDir);
	      }
	    }catch(Exception e){
	      Log.stackTraceLog(className, "getParticularTestRunHistory", "", "", "Exception:", e);
	      return null;
	    } finally {
	      NTQueryUtils.closeDBResources(conObj, pstmtObj, rs);
	    }
	    return trExecObj;
  }

  /**
   * Returns one page of execution rows, ordered by completed descending and then newest start
   * first, using limit recordCount and offset. The left join keeps executions whose plans no
   * longer exist, with a null name. Only rows with completed 1 are rechecked through
   * updateTPExecutionTable, which may change completed and duration in the returned DTO. Returns
   * null on exception.
   */
  public ArrayList<TRExecutionStatDTO> getTestPlanExecutionHistory(String remoteAddress, int recordCount, int offset, String configDir) {
    Log.debugLog(className, "getTestPlanExecutionHistory", "", "", "Method start");
    Connection conObj = null;
    PreparedStatement pstmtObj = null;
    ResultSet rs =null;
    try{
    	String query = "select a.*,string_agg(name,',') as name from nttestplanexecution_"+Config.getClientId()+" a left join nttestplan_"+Config.getClientId()+" b on b.id = any(a.testplanid) GROUP BY a.lastrun, cluster,netstormtr,testplanid,starttime,completed,totaltestcase,passed,failed,duration,testrunname,profileid,release,build,a.description,a.keyword order by completed desc, starttime desc limit "+recordCount+" offset "+offset;
      Log.debugLog(className, "getTestPlanExecutionHistory", "", "", "query-> "+query);
      long startTime = System.currentTimeMillis();
      rs = DBConnectionManager.executeQuery(query);
      long endTime   = System.currentTimeMillis();
      Log.queryDurationLog(className, "getTestPlanExecutionHistory", -1, endTime-startTime, query);
      ArrayList<TRExecutionStatDTO> ExecutionObjArray = new ArrayList<TRExecutionStatDTO>();
      while(rs.next()) {
    	 TRExecutionStatDTO TRExecutionStatDTOTmp = new TRExecutionStatDTO();
         TRExecutionStatDTOTmp.netstormtr =  rs.getInt("netstormtr"); 
         Array arry=rs.getArray("testplanid");
         JsonElement el=parser.parse(gson.toJson(arry));
         JsonArray ele=el.getAsJsonObject().get("elements").getAsJsonArray();
         int[] tpArray=new int[ele.size()];
         for(int i=0;i<ele.size();i++){
        	 tpArray[i]=ele.get(i).getAsInt();
         }
         TRExecutionStatDTOTmp.testplanid = tpArray; 
         long startTimeStamp = rs.getLong("starttime");
         TRExecutionStatDTOTmp.starttime = ExecutionDateTime.convertDateTimeStampToFormattedString(startTimeStamp*1000, "MM/dd/yy HH:mm:ss", ExecutionDateTime.getSystemTimeZoneGMTOffset());
         TRExecutionStatDTOTmp.completed = rs.getInt("completed");
         TRExecutionStatDTOTmp.totaltestcase = rs.getInt("totaltestcase");
         TRExecutionStatDTOTmp.passed = rs.getInt("passed");
         TRExecutionStatDTOTmp.failed = rs.getInt("failed");
         TRExecutionStatDTOTmp.testplanname = rs.getString("name");
         int duration =  rs.getInt("duration");
         TRExecutionStatDTOTmp.duration = duration;
         TRExecutionStatDTOTmp.testrunname =  rs.getString("testrunname");
         TRExecutionStatDTOTmp.description =  rs.getString("description");
         TRExecutionStatDTOTmp.profileid = rs.getInt("profileid");
         TRExecutionStatDTOTmp.release = rs.getString("release");
         TRExecutionStatDTOTmp.build = rs.getInt("build");
         // endtime is starttime plus duration in seconds, so start 1000 with duration 90 gives
         // 1090, then scaled to milliseconds.
         TRExecutionStatDTOTmp.endtime = ExecutionDateTime.convertDateTimeStampToFormattedString((startTimeStamp +duration) * 1000, "MM/dd/yy HH:mm:ss", ExecutionDateTime.getSystemTimeZoneGMTOffset());
         TRExecutionStatDTOTmp.cluster = rs.getBoolean("cluster");
  		 String tempKeyword = rs.getString("keyword");
  		 if(tempKeyword!=null && !tempKeyword.equals("") && !tempKeyword.equals("null")) {
  			TRExecutionStatDTOTmp.keyword = tempKeyword.replace("\\", "");
  		 }
  		 else
  			TRExecutionStatDTOTmp.keyword = "{}";
  		 
         if(rs.getInt("completed") == 1) {
       	   updateTPExecutionTable(rs.getInt("netstormtr"), rs.getInt("completed"), remoteAddress, rs.getLong("lastrun"), rs.getLong("duration"), TRExecutionStatDTOTmp, configDir);
          }
         ExecutionObjArray.add(TRExecutionStatDTOTmp ); 
      }
      return ExecutionObjArray;
    }catch(Exception e){
      Log.stackTraceLog(className, "getTestPlanExecutionHistory", "", "", "Exception:", e);
      return null;
    } finally {
      NTQueryUtils.closeDBResources(conObj, pstmtObj, rs);
    }
  }

  /**
   * Posts the list of test run numbers as JSON to the dashboard server's trListExecutionStat
   * endpoint and parses the reply as a JSON array. Returns null on any exception, including a
   * reply that is not a JSON array.
   */
  public JsonArray getTRExecutionStat(String remoteAddress, ArrayList<Integer> trList) {
	  Log.debugLog(className, "getTRExecutionStat", "", "", "Method start");
	  String sTestRunStatusResponse ="";
      JsonArray jsonArr;
      
    try {
      	
        String executeUrl = remoteAddress + "/DashboardServer/web/ScriptExecution/trListExecutionStat";
        Log.debugLog(className, "getTRExecutionStat", "", "", "executeUrl: " + executeUrl);
        Log.debugLog(className, "getTRExecutionStat", "", "", "trList: " + trList);
        URLConnection connection = NTUtils.getURLConnection(executeUrl);
        ((HttpURLConnection)connection).setRequestMethod("POST");
        connection.setRequestProperty("Content-Type", "application/json");
        connection.setDoOutput(true);
        
        OutputStreamWriter writer = new OutputStreamWriter(connection.getOutputStream(), "UTF-8");
        
        // ArrayList.toString gives text such as "[101, 102]", which is also valid JSON for a list
        // of integers.
        writer.write(trList+"");
        writer.flush();
        writer.close();
        
        int responseCode = ((HttpURLConnection)connection).getResponseCode();
        Log.debugLog(className, "getTRExecutionStat", "", "", "responseCode: " + responseCode);
        
        // The response code is only logged; for an error status, HttpURLConnection.getInputStream
        // throws and the method returns null. Only the first line of the body is read and parsed.
        BufferedReader br = new BufferedReader(new InputStreamReader(connection.getInputStream()));
        sTestRunStatusResponse = br.readLine();
        br.close();
        jsonArr = (JsonArray) parser.parse(sTestRunStatusResponse);
        
        if(jsonArr == null)
        {
          return null;
        }
        return jsonArr;
      
    } catch(Exception e) {
      Log.stackTraceLog(className,"getTRExecutionStat", "", "", "Exception:", e);
      return null;
    }
  }
  
  
  /**
   * Inserts a user-defined tag with type fixed at 1. It returns true even when the insert throws,
   * because the failure is only logged.
   */
  public boolean addUserDefineTag(String name, String usergivenname, String sequence, int followseq, String description, int flag) {
	  Log.debugLog(className, "addUserDefineTag", "", "", "method start");
	  ResultSet rs = null;
	  try {
          
	      String query = "INSERT INTO nttagmetadata_" + Config.getClientId() +" (name, usergivenname, sequence, followseq, description, type, flag) VALUES ('"+ name+"','"+usergivenname+"','"+sequence+"',"+followseq+",'"+description+"',1, " + flag + ")";
	      Log.debugLog(className, "addUserDefineTag", "", "", "add url query: " + query);
	      long startTime = System.currentTimeMillis();
	      rs = DBConnectionManager.executeQuery(query);
	      long endTime   = System.currentTimeMillis();
	      Log.queryDurationLog(className, "addUserDefineTag", -1, endTime-startTime, query);
	}
      catch (Exception e) {
    	Log.stackTraceLog(className, "addUserDefineTag", "", "", "Exception:", e);
      }
      return true;
 }
  
  /**
   * Updates the tag with this id, returning false only when the update throws.
   */
  public boolean updateUserDefineTag(int id, String usergivenname, String sequence, int followseq, String description, int flag) {
	  Log.debugLog(className, "updateUserDefineTag", "", "", "method start");
      ResultSet rs = null;
	  try {
	      String query = "UPDATE nttagmetadata_" + Config.getClientId() +" SET flag = " + flag + ", usergivenname= '" + usergivenname + "', sequence = '" + sequence + "', followseq = " + followseq + ", description = '" + description + "' WHERE id = " + id ;
	      Log.debugLog(className, "updateUserDefineTag", "", "", "update user define tag,  query: "+query);
	      long startTime = System.currentTimeMillis();
	      DBConnectionManager.insertQuery(query);
	      long endTime   = System.currentTimeMillis();
	      Log.queryDurationLog(className, "updateUserDefineTag", -1, endTime-startTime, query);
	}
      catch (Exception e) {
    	  Log.stackTraceLog(className, "updateUserDefineTag", "", "", "Exception:", e);
          return false;
      }
	  return true;
  }
  
  /**
   * Deletes the tag by id and always returns true, whether or not the delete succeeded.
   */
  public boolean deleteUserDefineTag(int id) {
	  Log.debugLog(className, "deleteUserDefineTag", "", "", "method start");
      ResultSet rs = null;
      try {
    	  String query = "DELETE from nttagmetadata_"+Config.getClientId()+" where id = " + id;
	      Log.debugLog(className, "deleteUserDefineTag", "", "", "query:" + query);
	      long startTime = System.currentTimeMillis();
	      DBConnectionManager.executeQuery(query);
	      long endTime   = System.currentTimeMillis();
	      Log.queryDurationLog(className, "deleteUserDefineTag", -1, endTime-startTime, query);
      }catch (Exception e) {
    	  Log.stackTraceLog(className, "deleteUserDefineTag", "", "", "Exception:", e);
      }
      return true; 
  }
  
  /**
   * Deletes the plans with exactly this name and always returns true.
   */
  public boolean deleteTestPlanByName(String name){
    Log.debugLog(className, "deleteTestPlanByName", "", "", "method start");
    ResultSet rs = null;
    try {
      String query = "DELETE from nttestplan_"+Config.getClientId()+" where name = '" + name + "'";
      Log.debugLog(className, "deleteTestPlanByName", "", "", "query:" + query);
      long startTime = System.currentTimeMillis();
      DBConnectionManager.executeQuery(query);
      long endTime   = System.currentTimeMillis();
      Log.queryDurationLog(className, "deleteTestPlanByName", -1, endTime-startTime, query);
    } catch (Exception e) {
      Log.stackTraceLog(className, "deleteTestPlanByName", "", "", "Exception:", e);
    }
    return true;
  }
  
  /**
   * The name is placed inside a single pair of quotes, so several plans are removed only when the
   * caller passes names already joined in the form a','b. Always returns true.
   */
  public boolean deleteMultipleTestPlansByName(String name){
    Log.debugLog(className, "deleteMultipleTestPlansByName", "", "", "method start " + name);
    ResultSet rs = null;
    try {
      String query = "DELETE from nttestplan_"+Config.getClientId()+" where name in ('" + name + "')";
      Log.debugLog(className, "deleteMultipleTestPlansByName", "", "", "query:" + query);
      long startTime = System.currentTimeMillis();
      DBConnectionManager.executeQuery(query);
      long endTime   = System.currentTimeMillis();
      Log.queryDurationLog(className, "deleteMultipleTestPlansByName", -1, endTime-startTime, query);
    } catch (Exception e) {
      Log.stackTraceLog(className, "deleteMultipleTestPlansByName", "", "", "Exception:", e);
    }
    return true;
  }

  /**
   * @param testPlanId id of the test plan to be updated
   * @param tcans testcases to be added, as "ticid" : tcid pairs all separated by ":"
   * @param tcrns comma separated tcids of the testcases to be removed
   * @param rules rules for this test plan, stored inside a json array
   * @param projectName Project name for test plan
   * @return true if successful false otherwise
   */
  public boolean updateTestPlan(int testPlanId, String tcans, String tcrns,String rules, String projectName){
    // Applies the changes as separate statements, in order: inserts, removals, rules, project
    // name. A failure returns false but leaves the earlier statements applied. A null rules or
    // projectName throws and also returns false.
    Log.debugLog(className, "updateTestPlan", "", "", "method start");

    Connection conObj = null;
    PreparedStatement pstmtObj = null;
    ResultSet rs = null;

    try{
      // add new testcases
      String[] tcNames = tcans.split(":");
      String name = "";
      // tcans "abc:12:def:15" adds tcids 12 and 15. The last element of an odd-length list is
      // ignored, and an empty string splits into one element and adds nothing. The name half of
      // each pair is read but not stored.
      for(int i=0;i<tcNames.length/2;i++){
        name = tcNames[2*i];
        int tcid = Integer.parseInt(tcNames[2*i+1]);

        String query = "insert into nttestplanrecord_"+Config.getClientId()+" (testplanid, tcid) values ("+testPlanId+" , '"+tcid+"')";
        Log.debugLog(className, "updateTestPlan", "", "", "query: "+query);
        
        long startTime = System.currentTimeMillis();
        DBConnectionManager.insertQuery(query);
        long endTime   = System.currentTimeMillis();
        Log.queryDurationLog(className, "updateTestPlan inside For loop", -1, endTime-startTime, query);
      }

      // remove testcases
      if(tcrns != null && !tcrns.equals("")) {
	      // tcrns passes through toIntList, so "3, 5" removes tcids 3 and 5, and any part that is
	      // not a number ends the method with false.
	      String query = "delete from nttestplanrecord_"+Config.getClientId()+" where testplanid="+testPlanId+" and tcid in ("+toIntList(tcrns)+")";
	      Log.debugLog(className, "updateTestPlan", "", "", "query: "+query);
	
	      long startTime = System.currentTimeMillis();
	      DBConnectionManager.updateQuery(query);
	      long endTime   = System.currentTimeMillis();
	      Log.queryDurationLog(className, "updateTestPlan inide in If block", -1, endTime-startTime, query);
      }
      
      // update rules
      if (!rules.equals("")) {
        // rules is wrapped in brackets, so "{...},{...}" is stored as a JSON array.
        String sqlQuery = "update nttestplan_"+Config.getClientId()+" set rules = '[" + escapeSqlLiteral(rules) + "]' where id = " + testPlanId;
        Log.debugLog(className,"updateTestPlan", "", "", "query:" + sqlQuery);
        long startTime = System.currentTimeMillis();
        DBConnectionManager.insertQuery(sqlQuery);
        long endTime   = System.currentTimeMillis();
        Log.queryDurationLog(className, "updateTestPlan ", -1, endTime-startTime, sqlQuery);
      }
      
      //For update Project name
      
      if(!projectName.equals("")) {
    	  String sqlQuery = "update nttestplan_"+Config.getClientId()+" set project_name = '" + escapeSqlLiteral(projectName) + "' where id = " + testPlanId; 
    	  Log.debugLog(className,"updateTestPlan", "", "", "query:" + sqlQuery);
          long startTime = System.currentTimeMillis();
          DBConnectionManager.insertQuery(sqlQuery);
          long endTime   = System.currentTimeMillis();
          Log.queryDurationLog(className, "updateTestPlan ", -1, endTime-startTime, sqlQuery);
      }
    } catch(Exception e){
      Log.stackTraceLog(className, "updateTestPlan", "", "", "Exception:", e);
      return false;
    } finally {
      NTQueryUtils.closeDBResources(conObj, pstmtObj, rs);
    }
    return true;
  }
  
  /**
   * Rechecks whether test run netstormTr is running and writes completed and duration back to both
   * the execution row and trExecObj. It is synchronized on this instance, so refreshes through one
   * object run one at a time.
   */
  private synchronized void updateTPExecutionTable(int netstormTr, int completed, String remoteAddress, long lastRun, long duration, TRExecutionStatDTO trExecObj, String configDir) {
    Log.debugLog(className, "updateTPExecutionTable", "", "", "method start");
    
    Connection conObj = null;
    PreparedStatement pstmtObj = null;
    ResultSet rs = null;
    int netstromTRStatus = 0;
    long durationInLong = 0;

    try{
        NTTestPlanExecuter cmdExecObj = new NTTestPlanExecuter();
      
        // nothing to update when the log directory of this test run doesn't exist
        boolean existSuperTr = new File(Config.getWorkPath() + "/logs/TR" + netstormTr).exists();
      if(!existSuperTr) return;
      
      String pathTemp = Config.getWorkPath()  + "/logs/TR" + netstormTr + "/TR/TestRunStatus.txt";
      // When TestRunStatus.txt exists, the run counts as running if its recorded process id is
      // non-zero and alive, or if isTestRunRunning reports it. Without the file, only
      // isTestRunRunning decides.
      if(new File(pathTemp).exists()){
        SuperTestRunDetails supertestRunStatus = cmdExecObj.getSupertestRunStatus(netstormTr, "", configDir);
        if (supertestRunStatus.getProcessId() != 0 && cmdExecObj.checkProcessId(supertestRunStatus.getProcessId())) { 
          netstromTRStatus = 1;
          // Seconds elapsed since lastRun: now 1060 with lastRun 1000 gives 60.
          durationInLong = (System.currentTimeMillis()/1000) - lastRun;
        }
              
        if (cmdExecObj.isTestRunRunning(remoteAddress,netstormTr, configDir)) {
          netstromTRStatus = 1;
          durationInLong = (System.currentTimeMillis()/1000) - lastRun;
        }
      } else {
        if (cmdExecObj.isTestRunRunning(remoteAddress,netstormTr, configDir)) {
          netstromTRStatus = 1;
          durationInLong = (System.currentTimeMillis()/1000) - lastRun;
        }
      }
      
      // completed is written as 1 while the run is found running and 0 otherwise, and only when
      // this differs from the stored value.
      if(completed != netstromTRStatus) {
        trExecObj.completed = netstromTRStatus;
        
        String query = "update nttestplanexecution_"+Config.getClientId()+" set completed="+ netstromTRStatus +" where netstormtr= "+ netstormTr;
        Log.debugLog(className,"updateTPExecutionTable", "", "", "update complete column on nttestplanexecution table , qy "+query);
        long startTime = System.currentTimeMillis();
        DBConnectionManager.updateQuery(query);
        long endTime   = System.currentTimeMillis();
        Log.queryDurationLog(className, "updateTPExecutionTable First If block", -1, endTime-startTime, query);
      } 
      
      // Adds the elapsed time to the stored duration and moves lastrun to now, so duration 120
      // plus 60 becomes 180. Nothing is written when the run is not running (elapsed 0) or when
      // the elapsed value equals the stored duration.
      if(duration != durationInLong && durationInLong != 0) {
        trExecObj.duration = (int)(duration + durationInLong); 
        
        String query = "update nttestplanexecution_"+Config.getClientId()+" set duration="+ trExecObj.duration +" , lastrun="+(System.currentTimeMillis()/1000)+" where netstormtr= "+netstormTr;
        Log.debugLog(className,"updateTPExecutionTable", "", "", "update duration column on nttestplanexecution table , qy "+query);
        
        long startTime = System.currentTimeMillis();
        DBConnectionManager.updateQuery(query);
        long endTime   = System.currentTimeMillis();
        Log.queryDurationLog(className, "updateTPExecutionTable Second If block", -1, endTime-startTime, query);
      }
    } catch (Exception e) {
      Log.stackTraceLog(className, "updateTPExecutionTable", "", "", "Exception:", e);
      return;
    } finally {
      NTQueryUtils.closeDBResources(conObj, pstmtObj, rs);
    }
  }
  
  /**
   * Element of the tpDetail JSON: a tcid and the plan id tpid it belongs to.
   */
  public class testplanDTO {
	  int tcid;
	  int tpid;
  }
  
  /**
   * Performs one polling pass for a started run. It stops the run once the deadline has passed,
   * then inserts the results of finished scripts into the execution history, then repeats every 60
   * seconds while isPending holds. Returns false on any exception, which ends the polling.
   */
  public boolean updateTestGeneration(int netstormtr, String tpDetail, String remoteAddress, String release, int build, long maxExecution, long count) {
	  Log.debugLog(className, "updateTestGeneration", "", "", "method start");
  
	 Connection conObj = null;
     PreparedStatement pstmtObj = null;
     ResultSet rs = null;
    
     // tpDetail is parsed outside the try, so malformed JSON throws to the caller instead of
     // returning false.
     List<testplanDTO> tp_details = new Gson().fromJson( 
	 tpDetail, new TypeToken<ArrayList<testplanDTO>>(){}.getType());

     try {
         Vector vector = null;
         CmdExec cmdObj = new CmdExec();
         
         // count is the epoch-second deadline. Every pass after it runs nsu_stop_test -f, unless
         // maxExecution is -1.
         if((System.currentTimeMillis()/ 1000) >= count) {
        	 if(maxExecution != -1) {
        		 vector = cmdObj.getResultByCommand("nsu_stop_test", "-f "+ Integer.toString(netstormtr), 0, "ntuser", "ntuser");
        	 }
         }
         
         // getExecutionStat blocks, retrying every minute, until the dashboard reports execution
         // data, and it sets isPending as a side effect.
         JsonArray scriptField = getExecutionStat(remoteAddress, netstormtr);
         if(scriptField != null && scriptField.size() > 0) {
        	 for(int i=0;i< scriptField.size();i++) {
        		 testCaseExecutionHistoryDTO tcDTO = new testCaseExecutionHistoryDTO (); 
        		 
        		 JsonObject obj =  (JsonObject) scriptField.get(i);
        		 tcDTO.status=obj.get("scriptExecutionStatus").getAsString();
        		 tcDTO.totalPageExecuted=obj.get("totalPageExecuted").getAsInt();
        		 String array1 = obj.get("scriptName").getAsString();
        		 // A script name starts with its tcid before the first underscore, so "12_login"
        		 // gives tcid 12. A non-numeric prefix throws and ends this pass.
        		 String[] array2 = array1.split("_");
        		 tcDTO.tcid = Integer.parseInt(array2[0]);
        		 JsonArray errorMsgList = (JsonArray) obj.get("errorMsgList");
        		 // With several error entries, each overwrites the previous one, so the row keeps
        		 // the last entry's message, type and time.
        		 for(int j=0;errorMsgList != null && j<errorMsgList.size();j++) {
		        		 JsonObject errorMsgList_obj =  (JsonObject) errorMsgList.get(j);
		        		 tcDTO.error =errorMsgList_obj.get("errorMsg").getAsString();
		        		 tcDTO.errorType=errorMsgList_obj.get("errorType").getAsString();
		        		 String timestamp=errorMsgList_obj.get("timeStamp").getAsString();
		        		 tcDTO.formated_starttime= timestamp;
		        		 tcDTO.timestamp=ExecutionDateTime.convertFormattedDateToMilliscond(timestamp, "MM/dd/yy HH:mm:ss", ExecutionDateTime.getSystemTimeZoneGMTOffset())/1000;
		        		 tcDTO.errorMessage=errorMsgList_obj.get("formattedMessgeStr").getAsString();
        		 }
        		 
        		 // Only Failed or Passed scripts not yet in map are inserted, so later passes skip
        		 // scripts already recorded.
        		 if(!map.containsKey(obj.get("scriptName").getAsString()) && (tcDTO.status.equals("Failed") || tcDTO.status.equals("Passed"))) {
        			 int tpid = 0;
        			 // tpid is taken from the last tpDetail entry with this tcid, or stays 0 when
        			 // none matches.
        			 for(int k=0;k<tp_details.size();k++){
    		        	 if(tp_details.get(k).tcid==Integer.parseInt(array2[0])) {
    		        		 tpid=tp_details.get(k).tpid;
    		        	 }
    		         }
		             String sQuery = "insert into nttestcaseexecutionhistory_"+Config.getClientId()+" (tcid,status,message,error,starttime,errortype,errormessage,totalpageexecution,testrun,release,build,testplanid,formated_starttime) values ("+ array2[0] +", '"+ tcDTO.status +"', 'null', '"+ tcDTO.error +"', "+ tcDTO.timestamp +", '"+tcDTO.errorType +"', '"+tcDTO.errorMessage+"', "+ tcDTO.totalPageExecuted +", "+ netstormtr +",'"+ release+"', "+ build + ", "+ tpid + ", '" + tcDTO.formated_starttime +"')";
		             long startTime = System.currentTimeMillis();
		             DBConnectionManager.insertQuery(sQuery);
		             long endTime   = System.currentTimeMillis();
		             Log.queryDurationLog(className, "updateTestGeneration", -1, endTime-startTime, sQuery);
		             map.put(obj.get("scriptName").getAsString(), obj.get("scriptExecutionStatus").getAsString());
        		 }
        		 
        	 }
         }
         
         vector = cmdObj.getResultByCommand("nsu_show_netstorm", Integer.toString(netstormtr), 0, "ntuser", "ntuser");
         
         // Element 0 of the nsu_show_netstorm result is compared with "Active"; any other state
         // stops further polling.
         if(!((String)vector.get(0)).equals("Active")) {
        	 isPending = false;
         }
         
         if(isPending) {
        	 Thread.sleep(60000);
             // Each further pass is a recursive call made after a one-minute sleep, with the same
             // arguments, including the original deadline.
             updateTestGeneration(netstormtr, tpDetail, remoteAddress, release, build, maxExecution, count);
         }
    } catch (Exception e) {
      Log.stackTraceLog(className, "updateTestGeneration", "", "", "Exception:", e);
      e.printStackTrace();
      return false;
    } finally {
      NTQueryUtils.closeDBResources(conObj, pstmtObj, rs);
    }  
      return true;
  }
  
  /**
   * Fetches the last hour of script execution details for the run from the dashboard server. It
   * returns the scripts that are Failed or Passed or have a non-empty error list. When the reply
   * has no execution data, it sleeps 60 seconds and calls itself again. Exceptions are printed,
   * and whatever was collected is returned.
   */
  public JsonArray getExecutionStat(String remoteAdd, int netstormtr) {
	  Log.debugLog(className, "getExecutionStat", "", "", "method start");
	  JsonArray executionData = null;
      JsonObject jsonObj1 = null;
      String scriptExecutionStatus =null;
      JsonArray scriptError = new JsonArray();
        
    try {
    	CmdExec cmdObj = new CmdExec();	 
    	// The nsu_show_netstorm result is discarded here.
    	cmdObj.getResultByCommand("nsu_show_netstorm", Integer.toString(netstormtr), 0, "ntuser", "ntuser");
        String gettingScriptNmae = remoteAdd + "/DashboardServer/web/ScriptExecution/getScriptExecutionLogDetails?fileOfset=0&isTestOnLine=false&lastNHour=1&testRun="+netstormtr;
        URL obj = new URL(gettingScriptNmae);
        BufferedReader in = new BufferedReader(new InputStreamReader(obj.openStream()));
        String line = in.readLine();
        // Only the first line of the reply is parsed. An empty line leaves jsonObj1 null, the next
        // line then throws, and an empty array is returned.
        if(!line.equals("")) jsonObj1 = (JsonObject) parser.parse(line);
        if(jsonObj1.get("executionData")!= null ) executionData = (JsonArray)jsonObj1.get("executionData");
        if(executionData == null || executionData.size() == 0) {
           Thread.sleep(60000);
           return getExecutionStat(remoteAdd, netstormtr);
        } else {
           for (int i = 0; i < executionData.size(); i++) {
        	   JsonObject obj2 = (JsonObject) executionData.get(i);
        	   // scriptExecutionStatus is declared outside the loop, so an entry without a status
        	   // is judged by the previous entry's value.
        	   if(obj2.get("scriptExecutionStatus")!= null) scriptExecutionStatus = obj2.get("scriptExecutionStatus").getAsString();
               if(scriptExecutionStatus != null) {
                   // isPending is only ever set to true here. Scripts still Executing or Pending,
                   // or lacking errorMsgList, keep polling going.
                   if(obj2.get("errorMsgList") == null || scriptExecutionStatus.equals("Executing") || scriptExecutionStatus.equals("Pending")) {
                      isPending = true;
                   }
                }
                if((obj2.get("errorMsgList")!= null && obj2.getAsJsonArray("errorMsgList").size()>0) || (scriptExecutionStatus != null && (scriptExecutionStatus.equals("Failed") || scriptExecutionStatus.equals("Passed")))) 
                  scriptError.add(obj2) ;
           }
       }
    } catch (Exception e) {
      Log.debugLog(className, "getExecutionStat", "", "", "method start");
      e.printStackTrace();
    }
     return scriptError;
  }
  
  /**
   * One execution-history row. timestamp holds epoch seconds, while formated_starttime keeps the
   * text form.
   */
  public class testCaseExecutionHistoryDTO {
	  int tcid;
      String status;
      String message;
      String error;
      String formated_starttime;
      String errorType;
      String errorMessage;
      int totalPageExecuted;
      int testRun;
      long timestamp;
  }
  
  /**
   * Returns the distinct tcids that failed under the given super test run. supertr is inserted as
   * raw SQL text, so it must be a number. Returns null on exception.
   */
  public List<Integer>  failedtestcase(String supertr) {
	  Log.debugLog(className, "failedtestcase", "", "", "method start");
	  Connection conObj = null;
	  PreparedStatement pstmtObj = null;
	  ResultSet rs =null;
	  
	  try{
	    	String query = "SELECT distinct tcid FROM nttestcaseexecutionhistory_" + Config.getClientId() + " where status ='Failed' and supertr="+supertr;
	    	Log.debugLog(className, "failedtestcase", "", "", "query:" + query);
	    	long startTime = System.currentTimeMillis();
	        rs = DBConnectionManager.executeQuery(query);
	        long endTime   = System.currentTimeMillis();
	        Log.queryDurationLog(className, "failedtestcase", -1, endTime-startTime, query);
	        List<Integer> a=new ArrayList<Integer>();
	        while(rs.next()){
	        	a.add(rs.getInt("tcid"));
	        }
	        return a;
	    }catch(Exception e){
	      Log.stackTraceLog(className, "failedtestcase", "", "", "Exception:", e);
	      return null;
	    } finally {
	      NTQueryUtils.closeDBResources(conObj, pstmtObj, rs);
	    }
  }
  
  /**
   * Loads the whole execution-history table. starttime is read as text into formated_starttime,
   * and timestamp stays 0. Returns null on exception.
   */
  public ArrayList<testCaseExecutionHistoryDTO> getTestCaseExecutionHistory() {
	  Log.debugLog(className, "getTestCaseExecutionHistory", "", "", "method start");
	  Connection conObj = null;
	  PreparedStatement pstmtObj = null;
	  ResultSet rs =null; 
      try{
    	  	String query = "SELECT * FROM nttestcaseexecutionhistory_" + Config.getClientId();
	    	Log.debugLog(className, "getTestCaseExecutionHistory", "", "", "query:" + query);
	    	long startTime = System.currentTimeMillis();
	        rs = DBConnectionManager.executeQuery(query);
	        long endTime   = System.currentTimeMillis();
	        Log.queryDurationLog(className, "getTestCaseExecutionHistory", -1, endTime-startTime, query);
          ArrayList<testCaseExecutionHistoryDTO> aHistoryList = new ArrayList<testCaseExecutionHistoryDTO>(); 

          while(rs.next()){
	        testCaseExecutionHistoryDTO tcExecutionHistory  = new testCaseExecutionHistoryDTO();
	        tcExecutionHistory.tcid = rs.getInt("tcid"); 	
	        tcExecutionHistory.status = rs.getString("status"); 
	        tcExecutionHistory.message = rs.getString("message"); 
	        tcExecutionHistory.error = rs.getString("error"); 
	        tcExecutionHistory.formated_starttime = (rs.getString("starttime")); 
	        tcExecutionHistory.errorType = rs.getString("errortype"); 
	        tcExecutionHistory.errorMessage = rs.getString("errormessage"); 
	        tcExecutionHistory.totalPageExecuted = rs.getInt("totalpageexecution"); 
	        tcExecutionHistory.testRun = rs.getInt("testrun"); 
	        aHistoryList.add(tcExecutionHistory);
	      }
          return aHistoryList;
          
          }catch (Exception e) {
        	  Log.stackTraceLog(className, "getTestCaseExecutionHistory", "", "", "Exception:", e);
	          return null;
    	  }finally {
    		  NTQueryUtils.closeDBResources(conObj, pstmtObj, rs);
	      }
  }
  
  /**
   * Polling entry point for instances built by executeTestPlan. It waits one minute before the
   * first pass, and exceptions are printed rather than rethrown.
   */
  @Override
  public void run() {
    try {
    	Thread.sleep(60000);
    	updateTestGeneration(netstormtr, tpDetail, remoteAddress, release, build, maxExecution, count);
    } catch(Exception e) {
       e.printStackTrace();
    }
  }
  
  /**
   * Returns the latest history starttime across the test runs mapped to cluster_tr. It returns 0
   * when there are none, because getLong reads a null max as 0, and also returns 0 on exception.
   */
  private long getEndTime(int cluster_tr) { // not used.
    Log.debugLog(className, "getEndTime", "", "", "Method start");
    Connection conObj = null;
    PreparedStatement pstmtObj = null;
    ResultSet rs =null;
    long endTime = 0;
    try {
      String query="select max(starttime) from ntnstrmappingtable_"+Config.getClientId()+"  a, nttestcaseexecutionhistory_" +Config.getClientId()+" b where b.testrun =a.nstr and a.supertr ="+cluster_tr;
      long startTime = System.currentTimeMillis();
      rs=DBConnectionManager.executeQuery(query);
      long endTime1 = System.currentTimeMillis();
      Log.queryDurationLog(className, "getEndTime", endTime1-startTime, endTime1-startTime, query);
      while(rs.next()) {
        endTime = rs.getLong("max");
      }
    } catch(Exception e) {
      Log.stackTraceLog(className, "getEndTime", "", "", "Exception:", e);
      return endTime;
    } finally {
      NTQueryUtils.closeDBResources(conObj, pstmtObj, rs);
    }
    return endTime;
  }
  
  /**
   * Runs one getTestCaseListFromTICID lookup with a fixed ticid and ignores the result.
   */
  public static void main(String[] args) {
    new NTDataSource().getTestCaseListFromTICID("ef310119-9c49-4217-aac0-cef67065c55a", false);
  }
  
  /**
   * With action "get", returns the test case's comments as a JSON array string, with timestamps as
   * text. Any other action inserts the comment for loginuser ntuser and returns "true" when the
   * returned tcid matches, otherwise null. Exceptions also return null.
   */
  public String commentdata(int tcid, String comment ,String action,int TRNum) {
      ResultSet rs = null;
      Date date = new Date();
      try {
        Log.debugLog(className, "commentdata", "", "", "get commnets query" + (action.equals("get")) + "name" +action);
        if(action!= null && action!="" && action.equals("get")) {
          JsonArray arr = new JsonArray();
          String query = "Select comment,loginuser,timestamp from nttestcasecomment_"+Config.getClientId()+" where tcid =" +tcid + " group by tcid,comment,timestamp,loginuser";
          Log.debugLog(className, "commentdata", "", "", "get commnets query" + query);
          long startTime = System.currentTimeMillis();
          rs = DBConnectionManager.executeQuery(query);
          long endTime   = System.currentTimeMillis();
          Log.queryDurationLog(className, "commentdata in If block", -1, endTime-startTime, query);
          
          while(rs.next()) {
            JsonObject obj=new JsonObject();
            obj.addProperty("comment",rs.getString("comment"));
            obj.addProperty("loginuser",rs.getString("loginuser"));
            obj.addProperty("timestamp",Long.toString(rs.getLong("timestamp")));
            arr.add(obj);
          }
          return arr.toString();
        } else {
          // timestamp is written in milliseconds from Date.getTime, and "returning tcid" lets
          // executeQuery confirm the insert.
          String query ="insert into nttestcasecomment_"+Config.getClientId()+"(loginuser,comment,timestamp,tcid,TRNum) values ('ntuser','"+escapeSqlLiteral(comment)+"',"+date.getTime()+","+tcid+","+TRNum+") returning tcid";
          Log.debugLog(className, "commentdata", "", "", "insert commnets query" + query);
          long startTime = System.currentTimeMillis();
          rs = DBConnectionManager.executeQuery(query);  
          long endTime   = System.currentTimeMillis();
          Log.queryDurationLog(className, "commentdata in Else Block", -1, endTime-startTime, query);

          while(rs.next()) {
            if(rs.getInt("tcid")==tcid) return "true";
          }
        }
      }catch(Exception e) {
        Log.stackTraceLog(className, "commentdata", "", "", "Exception:", e);
    	  return null;
      } finally {
      NTQueryUtils.closeDBResources(null, null, rs);
      }
      return null;
  }
  
  /**
   * Gson serialises the fields id and tag by name, so renaming them would change the JSON that
   * tagdata returns.
   */
  class tags{  // do not change the variable name.
	  int id;
      String tag;
  }
  
  /**
   * With conditions "get", returns all execution tags as JSON such as [{"id":1,"tag":"x"}].
   * Otherwise each entry of tag is inserted and the new ids are returned as text such as "[5, 6]".
   * Returns null on exception, and tags inserted before the failure stay.
   */
  public String tagdata(String[] tag,String conditions/*get or insert*/) {
      Gson gson = new Gson();
      ResultSet rs = null;
      try {
        if(conditions.equals("get")) {
          ArrayList<tags> tageList = new ArrayList<tags>();
          String query="select * from nttestcaseexecutiontag_"+Config.getClientId();
          Log.debugLog(className, "tagdata", "", "", "get tags query : " + query);
          long startTime = System.currentTimeMillis();
          rs =  DBConnectionManager.executeQuery(query);  
          long endTime   = System.currentTimeMillis();
          Log.queryDurationLog(className, "tagdata in If block ", -1, endTime-startTime, query);
          
          while(rs.next()) {
        	tags tagobj = new tags();
        	tagobj.id = rs.getInt("id");
        	tagobj.tag  = rs.getString("tag");
            tageList.add(tagobj);
          }
          return gson.toJson(tageList).toString();
        } 
        else {
          ArrayList<Integer> intTags =  new ArrayList<Integer> ();
          for(int i=0;i<tag.length;i++) {
            String query = "insert into nttestcaseexecutiontag_"+Config.getClientId()+"(tag) values ('"+tag[i]+"') returning id";
            Log.debugLog(className, "tagdata", "", "", "insert tag query :" + query);
            long startTime = System.currentTimeMillis();
            rs =  DBConnectionManager.executeQuery(query);  
            long endTime   = System.currentTimeMillis();
            Log.queryDurationLog(className, "tagdata in else block ", -1, endTime-startTime, query);
            
            while(rs.next()) {
              intTags.add(rs.getInt("id"));
            }
          }
          return intTags.toString();
        }
      }catch(Exception e) {
          Log.stackTraceLog(className, "tagdata", "", "", "Exception:", e);
          return null;
        } finally {
          NTQueryUtils.closeDBResources(null, null, rs);
        }
      	}
  
  
  /**
   * Takes a JSON object of tcid to tag list, such as {"12":"1,2"}, and sets tag to '{1,2}' on
   * every history row of tcid 12. Malformed JSON throws before the try; a failed update returns
   * "false", and earlier updates are kept.
   */
  public String inserttagintoexecutionhistory(String tagdata) {
	  Log.debugLog(className, "tagdata", "", "", "insert tag query(nttestcaseexecutionhistory) :" + tagdata);
      ResultSet rs = null;
      JsonObject object = (JsonObject) parser.parse(tagdata);
      Set<java.util.Map.Entry<String, JsonElement>> tags_list = object.entrySet();
        try {
        	 for (Map.Entry<String, JsonElement> entry : tags_list) {
                 // The regex strips the quotes Gson writes around a string value; a non-string
                 // value, such as a number, is used as written.
                 String query="update nttestcaseexecutionhistory_" +Config.getClientId()+" set tag='{"+entry.getValue().toString().replaceAll("^\"|\"$", "")+"}' where tcid="+entry.getKey();
                 Log.debugLog(className, "tagdata", "", "", "insert tag query(nttestcaseexecutionhistory) :" + query);
                 long startTime = System.currentTimeMillis();
                 rs = DBConnectionManager.executeQuery(query); 
                 long endTime   = System.currentTimeMillis();
                 Log.queryDurationLog(className, "inserttagintoexecutionhistory", -1, endTime-startTime, query);
                }
         } catch(Exception e) {
           Log.stackTraceLog(className, "inserttagintoexecutionhistory", "", "", "Exception:", e);
    	   return "false";
         } finally {
           NTQueryUtils.closeDBResources(null, null, rs);
         }
        return "true";
  }
  /**
   * 
   * @param ids jsonArray of TC ids as an object field individually, field names being "main" and "compareTo"
   * @return json object return value has same field names but values are array of test cases corresponding to each object, common field name contain common test case data.
   */
  
  public String comparator(String ids) {
    // Compares test cases by sequence_hash. Main cases whose hash appears in any compareTo case go
    // to common and the rest to main; compareTo cases whose hash is not in common go to compareTo.
    // Both sides include duplicates. Main hashes {1,2} against compareTo {2,3} give common [2],
    // main [1], compareTo [3]. Returns "" on exception.
    Log.debugLog(className, "comparator", "", "", "method started");
    
    JsonObject json = new JsonObject();
    try{
      JsonObject obj1 = (JsonObject)parser.parse(ids);
      String main = obj1.get("main").getAsString();
      JsonArray compareTo = obj1.get("compareTo").getAsJsonArray();
      
      if(compareTo == null) return "";
      
      ArrayList<TestCaseInfo> mainTC =  getTestCaseListFromTICID(main, true);
      
      ArrayList<TestCaseInfo> cTC = new ArrayList<TestCaseInfo>();
      for(int i=0; i<compareTo.size(); i++) {
        cTC.addAll(getTestCaseListFromTICID(compareTo.get(i).getAsString(), true));
      }
      
      JsonArray common = new JsonArray();
      JsonArray main_arr = new JsonArray();
      JsonArray compareTo_arr = new JsonArray();
      for(int i=0; i < mainTC.size(); i++) {
        boolean flag = true;
        TestCaseInfo testCaseInfoTmp = mainTC.get(i);
        int sequence_hashTmp = testCaseInfoTmp.sequence_hash;
        
        for(int j=0; j < cTC.size(); j++) {
          
          if(cTC.get(j).sequence_hash == sequence_hashTmp) {
            // common receives main's copy, once per matching main case, however many compareTo
            // cases share the hash.
            common.add((JsonObject)parser.parse(gson.toJson(testCaseInfoTmp)));
            flag = false;
            break;
          }
        }
        if(flag) {
          main_arr.add((JsonObject)parser.parse(gson.toJson(testCaseInfoTmp)));
        }
      }
      
      for(int i=0; i < cTC.size(); i++) {
        boolean flag3 = true;
        TestCaseInfo testCaseInfoTmp = cTC.get(i);
        int sequence_hashTmp = testCaseInfoTmp.sequence_hash;
        
        for(int j=0; j < common.size(); j++) {
          
          if(((JsonObject)common.get(j)).get("sequence_hash").getAsInt() == sequence_hashTmp) {
            flag3 = false;
          }
        }
        if(flag3) {
          compareTo_arr.add((JsonObject)parser.parse(gson.toJson(testCaseInfoTmp)));
        }
      }
      
      json.add("common", common);
      json.add("main", main_arr);
      json.add("compareTo", compareTo_arr);
    } catch(Exception e) {
      Log.stackTraceLog(className, "comparator", "", "", "Exception:", e);
      return "";
    }

    return gson.toJson(json);
  }
  
  /**
   * Reads templates.json into a map from page name to the JSON text of its value, which
   * getTestCaseInfo parses again for each page step. A missing file leaves the map empty, and a
   * parse error leaves a partial map.
   */
  private HashMap<String,String> getTemplateNameList() {
    Log.debugLog(className, "getTemplateNameList", "", "", "Method start");
    HashMap<String,String> templateNameList = new HashMap<String,String>();
    try
    {
      String fileName  = Config.getWorkPath() + "/webapps/nettest/sys/nettest/templates.json";    
    
      File f  = new File(fileName);
      if(f.exists())
      {
        String fileContent = NTUtils.readDataFromFile(f.getPath());
        Log.debugLog(className, "getTemplateNameList", "", "", "read:-- " + fileContent);
        JsonObject jsonObj = (JsonObject)parser.parse(fileContent);
        Set<Map.Entry<String, JsonElement>> filedsEntry = jsonObj.entrySet();
        for(Map.Entry<String, JsonElement> entry : filedsEntry ){
          String testCaseName = entry.getKey();
          templateNameList.put(entry.getKey(), entry.getValue().toString());
        }
      }
    } catch (Exception e) {
      Log.stackTraceLog(className, "getTemplateNameList", "", "", "Exception: ", e);
    } 
    return templateNameList;
  }
  
  /**
   * Builds page name to (selector to action name) from two files. output.json maps a test name to
   * a ClickInfo list, contributing cssPath to relName. selector.json is an array of page, selector
   * and name objects. It is read second, so its entries overwrite output.json's for the same page
   * and selector. An error keeps what was built so far.
   */
  private HashMap<String ,HashMap<String,String>> getPageNameWiseSelectorfromSelectorFile() {
    Log.debugLog(className, "getPageNameWiseSelectorfromSelectorFile", "", "", "Method start");
    HashMap<String ,HashMap<String,String>> pageNameWiseSelectorfromSelectorFile = new HashMap<String ,HashMap<String,String>>();
    try
    {
       String sysPath = Config.getWorkPath() + "/webapps/nettest/sys/nettest/";
       File f  = new File(sysPath + "output.json");
       if(f.exists())
       {
          String dataContent = NTUtils.readDataFromFile(f.getPath());
          HashMap<String,ArrayList<ClickInfo>> testCaseWiseClickInfo = new HashMap<String,ArrayList<ClickInfo>>();
          testCaseWiseClickInfo = gson.fromJson(dataContent,new TypeToken<HashMap<String,ArrayList<ClickInfo>>>(){}.getType());
          Set<String> key = testCaseWiseClickInfo.keySet();
          Iterator itr = key.iterator();
          while (itr.hasNext()) {
             String TestCaseName =(String)itr.next();
             ArrayList <ClickInfo> clist = testCaseWiseClickInfo.get(TestCaseName);
             for(int i=0;i<clist.size();i++) {
                ClickInfo click = clist.get(i);
               if(pageNameWiseSelectorfromSelectorFile.get(TestCaseName) == null)
               {
                 HashMap<String,String> actionNSelector = new HashMap<String,String>();
                 actionNSelector.put(click.getCssPath(),click.getRelName());
                 pageNameWiseSelectorfromSelectorFile.put(TestCaseName, actionNSelector);
               }
               else
               {
                 HashMap<String,String> actionNSelector = pageNameWiseSelectorfromSelectorFile.get(TestCaseName);
                 actionNSelector.put(click.getCssPath(),click.getRelName());
               }
             }
          } 
        }
       f = new File(sysPath + "selector.json");
       if(f.exists())
       {
         String fileContent = NTUtils.readDataFromFile(f.getPath());
         Log.debugLog(className, "getPageNameWiseSelectorfromSelectorFile", "", "", "read:-- " + fileContent);
         JsonArray selectorArray = (JsonArray)parser.parse(fileContent);
         for(int i=0;i<selectorArray.size();i++)
         {
            JsonObject selectorObject = selectorArray.get(i).getAsJsonObject();
            String pagelevelName = selectorObject.get("page").getAsString();
            String selector = selectorObject.get("selector").getAsString();
            String actionName = selectorObject.get("name").getAsString();
            
            if(pageNameWiseSelectorfromSelectorFile.get(pagelevelName) == null)
            {
              HashMap<String,String> actionNSelector = new HashMap<String,String>();
              actionNSelector.put(selector,actionName);
              pageNameWiseSelectorfromSelectorFile.put(pagelevelName, actionNSelector);
            }
            else
            {
              HashMap<String,String> actionNSelector = pageNameWiseSelectorfromSelectorFile.get(pagelevelName);
              actionNSelector.put(selector,actionName);
            }
         }
       }
       
       }catch (Exception e) {
           Log.stackTraceLog(className, "getPageNameWiseSelectorfromSelectorFile", "", "", "Exception: ", e);
        }
        return pageNameWiseSelectorfromSelectorFile;
  }
  
  /**
   * Result of compareTestCases: rows only in main, rows in both, and rows only in compareTo.
   */
  class compareTC {
      ArrayList<TestCaseInfo> main;
      ArrayList<TestCaseInfo> common;
      ArrayList<TestCaseInfo> compareTo;
  }
  
  /**
   * Compares the two sets in SQL. main and compareTo become quoted ticid lists, so ["x","y"]
   * becomes 'x' ,'y', and getDiffData runs EXCEPT and INTERSECT over full record rows. An empty
   * compareTo list yields in (), those queries fail, and all three lists come back empty. Unlike
   * comparator, rows must match in every column, not just sequence_hash.
   */
  public compareTC compareTestCases(String data) {
      String main = "";
      String comapreTo = "";
      compareTC  obj= new compareTC ();
      try {
          JsonObject object = (JsonObject) parser.parse(data);
          main = "'"+ object.get("main").getAsString()+"'";
          JsonArray compareToData = object.get("compareTo").getAsJsonArray();
          if(compareToData != null) {
            for(int i =0;i<compareToData.size();i++) {
              if(i != (compareToData.size()-1))
                comapreTo = comapreTo + "'"+compareToData.get(i).getAsString()+"' ,";
              else 
                comapreTo = comapreTo + "'"+compareToData.get(i).getAsString()+"'";}
          }
          String query1 = getQuery(main);
          String query2 = getQuery(comapreTo);
          obj.main =  getDiffData(query1,query2,"except");
          obj.common = getDiffData(query1, query2, "intersect");
          obj.compareTo =  getDiffData(query2,query1,"except");
          return obj;
      }catch(Exception e) {
    	  Log.stackTraceLog(className, "compareTestCases", "", "", "Exception: ", e);
          return obj;
      }
  }
  
  /**
   * Selects the records of the listed ticids plus the records whose tcid is a duplicate-table tid
   * for those ticids. UNION removes identical rows.
   */
  private String getQuery(String compare) {
      return "(select * from nttestcaserecord_"+Config.getClientId()+" where ticid in ("+compare +")  UNION select * from nttestcaserecord_"+Config.getClientId()+" where tcid in (select distinct tid from ntduplicatetestcase_"+Config.getClientId()+" where ticid  in ("+compare+" ))"+" )";
  }
  
  /**
   * Runs query1, the set operator and query2 as one statement and maps the rows through
   * getTestCaseInfo. A failed query returns an empty list.
   */
  private ArrayList<TestCaseInfo> getDiffData(String query1,String query2, String query) {
	  JsonArray diff = new JsonArray();
	  Connection conObj = null;
	  PreparedStatement pstmtObj = null;
	  ResultSet rs =null;
	  String finalQuery = query1+" "+query+" "+query2;
      Log.debugLog(className, "getExcept", "", "", "query is : "+finalQuery);
      ArrayList<TestCaseInfo> testCaseList = new ArrayList<TestCaseInfo>();
      try {
        long starttime = System.currentTimeMillis();
        rs = DBConnectionManager.executeQuery(finalQuery);
        long endtime = System.currentTimeMillis();
        Log.queryDurationLog(className, "getDiffData", -1, (endtime-starttime), finalQuery);
        testCaseList.addAll(getTestCaseInfo(rs, false));
        Type collectionType = new TypeToken<ArrayList<TestCaseInfo>>(){}.getType();
        JsonElement jsonElement = gson.toJsonTree(testCaseList, collectionType);           
      }catch(Exception e) {
        Log.stackTraceLog(className, "getDiffData", "", "", "Exception: ", e);
        return testCaseList;
      } finally {
        NTQueryUtils.closeDBResources(conObj, pstmtObj, rs);
      }
      return testCaseList;
  }
  
  /**
   * Joins the history rows of superTr with their records and comma-joins the third slash-separated
   * part of each scripturl, so "a/b/c/d" contributes "c". An error leaves the partial string.
   */
  private String getScriptListFromSuperTr(int superTr)
  {
    Log.debugLog(className, "getScriptListFromSuperTr", "", "", "Method start");
    ResultSet rs = null;
    Connection conObj = null;
    PreparedStatement pstmtObj = null;
    String finalString = "";
    try
    {
      String query = "select scripturl from nttestcaseexecutionhistory_"+Config.getClientId()+" a inner join  nttestcaserecord_"+Config.getClientId()+" b on a.tcid = b.tcid and a.supertr = "+superTr+" and scripturl is not null";
      Log.debugLog(className, "getScriptListFromSuperTr", "", "", "query is : "+query);
      long starttime = System.currentTimeMillis();
      rs = DBConnectionManager.executeQuery(query);
      long endtime = System.currentTimeMillis();
      Log.queryDurationLog(className, "getScriptListFromSuperTr", -1, (endtime-starttime), query);
      while(rs.next())
      {
        if(finalString.equals(""))
        {
          finalString += rs.getString("scripturl").split("/")[2];
        }
        else
        {
          finalString += ("," + rs.getString("scripturl").split("/")[2]);
        }
      }
    }
    catch(Exception e)
    {
      Log.stackTraceLog(className, "getScriptListFromSuperTr", "", "", "Exception: ", e);
    } finally {
      NTQueryUtils.closeDBResources(conObj, pstmtObj, rs);
    }
    return finalString;
  }
 
  public String ndplugin(String productKey)
  {
	    String urlToConnect = "";
	    try 
	    {
	      JsonObject obj = new JsonObject();
	      if(Config.getValue("NetDiagnosticsUrl").equals(""))
	      {
	    	  return urlToConnect;
	      } 
	      urlToConnect = Config.getValue("NetDiagnosticsUrl") + "?productkey=" +productKey;
	      URL nURL = new URL(urlToConnect);
	      obj.addProperty("url",nURL.getProtocol()+"://"+nURL.getHost()+":"+nURL.getPort());
	      return obj.toString();
	    }
	    catch(Exception e) 
	    {
	      Log.stackTraceLog(className, "ndplugin", "", "", "Exception:", e);
	      return "";
	    }
  }
  
  /**
   * Returns {"project":..,"subproject":..} from the first and second slash-separated parts of
   * scripturl, so "p/s/t" gives p and s. No matching row gives "{}", and an exception is logged
   * and the partial object returned.
   */
  public String  getProjectAndSubProjectName(int tcid) {
	  ResultSet rs = null;
      Connection conObj = null;
      PreparedStatement pstmtObj = null;
      JsonObject obj = new JsonObject();
	  try {
		  String query = "select split_part(scripturl,'/','1') as project,split_part(scripturl,'/','2') as subproject from nttestcaserecord_"+Config.getClientId()+" where tcid = "+tcid;
		  Log.debugLog(className, "getProjectAndSubProjectName", "", "", "query is : "+query);
		  long starttime = System.currentTimeMillis();
		  rs = DBConnectionManager.executeQuery(query);
		  long endtime = System.currentTimeMillis();
		  Log.queryDurationLog(className, "getProjectAndSubProjectName", -1, (endtime-starttime), query);
		  while(rs.next()) {
			  obj.addProperty("project", rs.getString("project"));
			  obj.addProperty("subproject", rs.getString("subproject"));
		  }
	  } catch(Exception e) {
		  Log.stackTraceLog(className, "getProjectAndSubProjectName", "", "", "Exception:", e);
      } finally {
    	  NTQueryUtils.closeDBResources(conObj, pstmtObj, rs);
      }
	  return obj.toString();
  }
}
