/*
 * Stores, lists, updates and deletes scheduled test-plan runs in a per-client table, and registers
 * each one with the DBSchedulerStat scheduler under the job name "executeTest", keyed by the row's
 * taskid. scheduleTestInfo parses request JSON into NTSchedulerDTO and passes it to
 * addScheduleTaskDetail, which inserts the row and schedules it with the generated taskid.
 * executeNTTestPlan and executeAndSchedule collect the test cases of one or more test plans into a
 * map keyed by tcid. profileiddetails then merges those cases with the execution profile, an
 * optional cluster worker list and the request details into one JSON payload for NTExecutor.
 * createScenario posts a scenario to a remote service and, when that succeeds, starts the test
 * plan with a GET request; deletescheduledtask removes both the row and its scheduler entry.
 */
package com.dorrerio.nettest.core;

import com.dorrerio.nettest.dto.NTSchedulerDTO;
import com.dorrerio.nettest.util.Config;
import com.dorrerio.nettest.util.DBConnectionManager;
import com.dorrerio.nettest.util.Log;
import com.dorrerio.nettest.util.NTQueryUtils;
import com.dorrerio.schedule.task.nettest.NetTestDTO;
import com.dorrerio.scheduler.util.DBSchedulerStat;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

public class NTScheduler {
	/**
	 * Tag passed as the class argument to every Log call in this class.
	 */
	private static String className = "NTScheduler";
	/**
	 * Shared Gson instance that maps request JSON onto NTSchedulerDTO by field name.
	 */
	Gson gson = new Gson();
	/**
	 * Scheduler helper used to add and update the timed job that belongs to a taskid.
	 */
	DBSchedulerStat ob = new DBSchedulerStat();
	 
	/**
	 * Returns true only when addScheduleTaskDetail reports success; malformed JSON or a top-level
	 * value that is not an object is logged and gives false.
	 */
	public boolean scheduleTestInfo(String jsondata) {
		
		JsonParser parseit = new JsonParser();
		try {
			// The cast throws ClassCastException for a JSON array or primitive, which the catch
			// below turns into false.
			JsonObject Obr = (JsonObject) parseit.parse(jsondata);
			NTSchedulerDTO dto = gson.fromJson(Obr, NTSchedulerDTO.class);
			
			if(addScheduleTaskDetail(dto) == false)
				return false;	
            
				return true;
		} catch (Exception e) {
			Log.stackTraceLog(className, "scheduetestinfo", "", "", "Exception:",e);
		}
		return false;
	}	
	/**
	 * Reads every row of the client's schedule table and returns it as a JSON array string,
	 * renaming columns on the way (taskid becomes id, description becomes taskdescription,
	 * clustermode becomes cluster, mailto becomes mailTo). An empty table gives "[]", and any
	 * exception gives null.
	 */
	public static String schedulerdata( String search, String limit  ) {
		
		Log.debugLog(className, "schedulerdata", "", "", "method start");
		Connection connection = null;
		ResultSet rs = null;
		PreparedStatement preparedStatement = null;

		ResultSet rs1 = null;
		JsonArray responseldataArray = new JsonArray();
		int count = -1;
		String testname = "";
		try {
			// The table name ends with the client id, so each client has its own table; for
			// example, client 7 reads nttestscheduleexecution_7.
			String query = "Select * from  nttestscheduleexecution_" + Config.getClientId();
			Log.debugLog(className, "", "schedulerdata", "", "add url query: " + query);
			rs1 = DBConnectionManager.executeQuery(query);
			while (rs1.next()) {

				int taskid = rs1.getInt("taskid");
				String schedule1 = rs1.getString("schedule");
				
				JsonObject responseJson1 = new JsonObject();
				responseJson1.addProperty("name", rs1.getString("name"));
				responseJson1.addProperty("id", rs1.getInt("taskid"));
				responseJson1.addProperty("schedule", rs1.getString("schedule"));
				responseJson1.addProperty("build", rs1.getInt("build"));
				responseJson1.addProperty("release", rs1.getString("release"));			   
				 responseJson1.addProperty("expirytime", rs1.getString("expirytime"));
				 
		    	  responseJson1.addProperty("taskdescription", rs1.getString("description"));
		    	  responseJson1.addProperty("profileid", rs1.getInt("profileid"));
		    	  responseJson1.addProperty("cluster", rs1.getBoolean("clustermode"));
		    	  responseJson1.addProperty("priority", rs1.getString("priority"));			
		    	  responseJson1.addProperty("mailTo", rs1.getString("mailto"));
				   responseJson1.addProperty("mailBody", rs1.getString("mailbody"));
				   responseJson1.addProperty("mailSubject", rs1.getString("mailsubject"));
				
				
				responseldataArray.add(responseJson1);
			}
			// The array is created before the try, so this branch is taken whenever the loop
			// finishes, and an empty result set still returns "[]".
			if (responseldataArray != null) {

				Log.debugLog(className, "", "", "", "schedulerdata ->: " + responseldataArray);

				return responseldataArray.toString();
			} else {
				Log.debugLog(className, "", "schedulerdata", "", "schedulerdata ->: " + responseldataArray);
			}

		} catch (Exception e) {
			Log.stackTraceLog(className, "schedulerdata", "", "", "Exception:", e);
		}
		return null;
	}
	/**
	 * Overwrites the editable columns of the row whose taskid equals the JSON "id", then
	 * reschedules that task with the new cron string, expiry and schedule. JSON keys differ from
	 * column names: "profile" goes to profileid, "cronString" to cronstring, "scheduleExpiry" to
	 * expirytime and "clusterMode" to clustermode. A missing key makes get(...) return null, and
	 * the resulting exception is caught and gives false.
	 */
	public boolean updateScheduledTask(String jsondata) {
		Log.debugLog(className, "updateScheduledTask", "", "", "method start");
		     JsonParser parseit = new JsonParser();
				try {
					JsonObject Obr = (JsonObject) parseit.parse(jsondata);

					// Text values pass through sqlText, while build, profile, clusterMode and id
					// are written in as bare numbers or true/false from getAsInt and getAsBoolean.
					String query = "update nttestscheduleexecution_" + Config.getClientId() + " set name= '"
							+ sqlText(((JsonObject) Obr).get("name").getAsString()) + "', build = "
							+ ((JsonObject) Obr).get("build").getAsInt() + ", release = '"
							+ sqlText(((JsonObject) Obr).get("release").getAsString()) + "', profileid = "
							+ ((JsonObject) Obr).get("profile").getAsInt() + ",description = '"
							+ sqlText(((JsonObject) Obr).get("description").getAsString()) + "',cronstring = '"
							+ sqlText(((JsonObject) Obr).get("cronString").getAsString()) + "',schedule = '"
							+ sqlText(((JsonObject) Obr).get("schedule").getAsString()) + "',expirytime ='"
							+ sqlText(((JsonObject) Obr).get("scheduleExpiry").getAsString()) + "',host = '"
							+ sqlText(((JsonObject) Obr).get("host").getAsString()) + "',taskdescription ='"
							+ sqlText(((JsonObject) Obr).get("taskdescription").getAsString()) + "',priority = '"
							+ sqlText(((JsonObject) Obr).get("priority").getAsString()) + "',clustermode="
							+ ((JsonObject) Obr).get("clusterMode").getAsBoolean() + ",mailto = '"
							+ sqlText(((JsonObject) Obr).get("mailTo").getAsString()) + "',mailbody = '"
							+ sqlText(((JsonObject) Obr).get("mailBody").getAsString()) + "',mailSubject = '"
							+ sqlText(((JsonObject) Obr).get("mailSubject").getAsString()) + "'" + "where taskid="
							+ ((JsonObject) Obr).get("id").getAsInt();
					
					Log.debugLog(className, "", "updateScheduledTask", "", "add url query: " + query);
					// The row is written before the scheduler call, so if updateScheduleTest fails
					// the row keeps its new values and the method returns false.
					DBConnectionManager.updateQuery(query);
					// Takes the last segment of the work path; for example, "/home/app/work" gives
					// "work". A path without '/' gives the whole string, because lastIndexOf
					// returns -1 and substring(0) keeps everything.
					String projDir = Config.getWorkPath().substring(Config.getWorkPath().lastIndexOf('/') + 1);
					/**** schedule task *****/
					boolean status = ob.updateScheduleTest(((JsonObject) Obr).get("cronString").getAsString(),
							"executeTest", ((JsonObject) Obr).get("scheduleExpiry").getAsString(),
							((JsonObject) Obr).get("schedule").getAsString(), "enabled", "-",
							((JsonObject) Obr).get("id").getAsInt(), projDir);
					return status;

				} catch (Exception e) {
					Log.stackTraceLog(className, "updateScheduledTask", "", "", "Exception:",e);
				}
				return false;	
	}
	         
	/**
	 * Turns any value into SQL string-literal text. String.valueOf makes null into the text "null"
	 * and numbers or booleans into their digits or words, and each single quote is doubled, so
	 * O'Brien becomes O''Brien.
	 */
	private static String sqlText(Object value) {
		return String.valueOf(value).replace("'", "''");
	}

	/**
	 * A missing key or JSON null gives an empty parameter; other values are form-encoded as UTF-8,
	 * so "run 1" becomes "run+1". The IOException covers the checked UnsupportedEncodingException
	 * of URLEncoder.encode.
	 */
	private static String urlParam(JsonObject o, String key) throws IOException {
		JsonElement e = o.get(key);
		return URLEncoder.encode((e == null || e.isJsonNull()) ? "" : e.getAsString(), "UTF-8");
	}

	/**
	 * Inserts one schedule row and reads back the generated taskid through the RETURNING clause,
	 * then registers the scheduler job for that id and returns the scheduler's status. If no row
	 * comes back, it returns true without scheduling; any exception gives false.
	 */
	public boolean addScheduleTaskDetail(NTSchedulerDTO dto) {
		Log.debugLog(className, "addScheduleTaskDetail", "", "", "method start");
		Connection connection = null;
		ResultSet rs = null;
		PreparedStatement preparedStatement = null;
		int generatedKey = -1;
		try {
			// Every value is written as a quoted text literal, including build, profile and the
			// cluster flag, so the database must convert them to the column types.
			String query = "INSERT INTO nttestscheduleexecution_"+Config.getClientId()+" (name, build, release, profileid, description, cronString, expiryTime, testplanId,testplanName,schedule,priority, host, clustermode, mailto, mailbody, mailsubject) values ('" + sqlText(dto.getName())+ "', '" + sqlText(dto.getBuild())
			+ "', '" + sqlText(dto.getRelease()) + "','" + sqlText(dto.getProfile())+ "','" + sqlText(dto.getDescription()) + "','" + sqlText(dto.getCronString()) + "','"+ sqlText(dto.getScheduleExpiry())
                        + "', '" + sqlText(dto.getTestPlanId()) + "','" + sqlText(dto.getTestPlanName()) + "','" + sqlText(dto.getSchedule()) + "','" +sqlText(dto.getPriority())+ "','" + sqlText(dto.getHost())+ "','" + sqlText(dto.isCluster())
			+ "','" + sqlText(dto.getMailTo())+ "','" + sqlText(dto.getMailBody()) +"','" + sqlText(dto.getMailSubject())+ "') returning taskid";
			Log.debugLog(className, "", "addScheduleTaskDetail", "", "add url query: " + query);
			// executeQuery is used instead of updateQuery because the RETURNING clause makes the
			// insert produce a result set.
			rs = DBConnectionManager.executeQuery(query);
			if (rs.next()) {
				generatedKey = rs.getInt(1);
				String projDir = Config.getWorkPath().substring(Config.getWorkPath().lastIndexOf('/') + 1);
				 // Passing the generated key links the scheduler entry to this row;
				 // deletescheduledtask later finds the entry by matching ff1 to the same taskid.
				 boolean status = ob.addScheduleTest(dto.getCronString(), "executeTest", dto.getScheduleExpiry(), dto.getSchedule(),"enabled", "-",generatedKey,projDir);

				return status;
}
			return true;
		} catch (Exception e) {
                        e.printStackTrace();
			Log.stackTraceLog(className, "addScheduleTaskDetail", "", "", "Exception:",e);
		}finally {
			// Only rs is ever assigned here, so the connection and statement handed over are null.
			NTQueryUtils.closeDBResources(connection,preparedStatement,rs);
		}
		return false;
	}
      
        /**
         * Builds a run request for a single test plan and includes every test case of that plan.
         * The run is named "Scheduler_" followed by the current epoch milliseconds, and the
         * request goes to profileiddetails with cloudMode true, so the payload is executed.
         */
        public static boolean executeNTTestPlan(String host, int testplanId, int profileId, int build, String release, boolean cluster, String repoid, String cloudSelectorProfile,String scriptType) {
        Connection connection = null;
        ResultSet rs = null;
        PreparedStatement preparedStatement = null;
        String amf = "1";
	    HashMap<Integer, NetTest.TestCaseInfo> hash = new HashMap<Integer, NetTest.TestCaseInfo>();
        try
		{
        	boolean clustermode = false;
        	int testplanis = testplanId;
        	int profileis = profileId;
        	
        	// clustermode ends up equal to cluster in both cases, since it starts as false.
        	if(cluster == true)
        	{
        		clustermode = cluster;
        	}
        	JsonObject Obr = new JsonObject();
        	Obr.addProperty("tpid", testplanId);
    		Obr.addProperty("profileid", profileId);
    		Obr.addProperty("release", release);
    		Obr.addProperty("build", build);
    		Obr.addProperty("maxExecution", -1);
   
    		Obr.addProperty("scriptType", scriptType);
    		String name = "Scheduler_"+System.currentTimeMillis();
    		Obr.addProperty("testrunname", name);
    		// A null cloudSelectorProfile is not equal to "", so it is also added, as a JSON null.
    		if(!"".equals(cloudSelectorProfile))
    		{
    			Obr.addProperty("selectorprofile", cloudSelectorProfile);
    		}
    		JsonArray jarray = new JsonArray();
    		// allPriority is fixed to "all", so the check inside the loop always holds and every
    		// case goes into the map.
    		String allPriority = "all";
    		
    		ArrayList<NetTest.TestCaseInfo> testCaseInfoList = new NTDataSource().getTestPlanFromName(testplanId);
    		// jarray receives every case, duplicates included, while the map keeps only the first
    		// entry seen for each tcid.
    		for (int i = 0; i < testCaseInfoList.size(); i++) {
    			JsonObject object = new JsonObject();
    			object.addProperty("tcid", testCaseInfoList.get(i).tcid);
    			object.addProperty("tpid", testplanId);
    			jarray.add(object);
    			if(allPriority.contains("all"))
    			{
			if (!hash.containsKey(testCaseInfoList.get(i).tcid))
			{
    		    hash.put(testCaseInfoList.get(i).tcid, testCaseInfoList.get(i));
			}
    			}
    		}
    		
    		Obr.add("testplandetail", jarray);
    	
		  profileiddetails(hash,profileis,Obr,amf,host,clustermode,true,repoid,scriptType);
		   
     }
         catch (Exception e) {
			Log.stackTraceLog(className, "addScheduleTaskDetail", "", "", "Exception:",e);
		}
       
       return false;
	}  
    
        /**
         * testPlanId is a comma-separated list, for example "3,5". Priority is a comma-separated
         * list such as "P1,P2", or one that contains "all". Every case of every plan goes into
         * testplandetail, but only cases with a matching priority go into the map that
         * profileiddetails turns into scripts. The request is sent with repoid "-1" and an empty
         * scriptType.
         */
        public  static boolean executeAndSchedule(NetTestDTO dto)
		{
    		
    		
		Log.debugLog(className, "executeAndSchedule", "", "", "method start"+new Gson().toJson(dto));
		Connection connection = null;
		ResultSet rs = null;
		PreparedStatement preparedStatement = null;
		String amf = "1";
	 	HashMap<Integer, NetTest.TestCaseInfo> hash = new HashMap<Integer, NetTest.TestCaseInfo>();
		try {
			String testplanarr=dto.getTestPlanId();
			int profileID= dto.getProfile();
			String host=dto.getHost();
			boolean clustermode = dto.isClusterMode();
			JsonObject Obr = new JsonObject();	
			Obr.addProperty("tpid", dto.getTestPlanId());
			Obr.addProperty("profileid", dto.getProfile());
			Obr.addProperty("release", dto.getRelease());
			Obr.addProperty("build", dto.getBuild());
			Obr.addProperty("maxExecution", -1);
			// (int)(Math.random() * 100 + 1) falls between 1 and 100, so names run from Scheduler1
			// to Scheduler100 and can repeat.
			Obr.addProperty("testrunname", "Scheduler" + (int) (Math.random() * 100 + 1));
			Obr.addProperty("mailTo", dto.getMailInfo().getMailTo());
			Obr.addProperty("mailBody", dto.getMailInfo().getMailBody());
			Obr.addProperty("mailSubject", dto.getMailInfo().getMailSubject());
			JsonArray jarray = new JsonArray();
			String allPriority = dto.getPriority();
			// Parts are not trimmed, so "3, 5" passes " 5" to parseInt, which throws
			// NumberFormatException; the exception is logged and nothing is executed.
			String[] tesplancaseinfo = testplanarr.split(",");
			String[] priority = allPriority.split(",");
			int testplanid[] = new int[tesplancaseinfo.length ];
			NTDataSource ntDataSource = new NTDataSource();
			for (int j = 0; j < tesplancaseinfo.length; j++)
			{
				testplanid[j] = Integer.parseInt(tesplancaseinfo[j]);
				ArrayList<NetTest.TestCaseInfo> testCaseInfoList = ntDataSource.getTestPlanFromName(testplanid[j]);
				for (int i = 0; i < testCaseInfoList.size(); i++) {
					JsonObject object = new JsonObject();
					object.addProperty("tcid", testCaseInfoList.get(i).tcid);
					object.addProperty("tpid", testplanid[j]);
					jarray.add(object);
					// If "all" appears anywhere in the priority list, every case is admitted, and
					// for a repeated tcid the first case wins.
					if (Arrays.asList(priority).contains("all")) {
						if (hash.containsKey(testCaseInfoList.get(i).tcid))
							continue;
						hash.put(testCaseInfoList.get(i).tcid, testCaseInfoList.get(i));
					} else {
						for (int m = 0; m < priority.length; m++) {
							// Priorities are compared with exact, case-sensitive equals, so "p1"
							// does not match "P1". The continue only moves on to the next priority
							// entry.
							if (testCaseInfoList.get(i).priority.equals(priority[m])) {
								if (hash.containsKey(testCaseInfoList.get(i).tcid))
									continue;

								hash.put(testCaseInfoList.get(i).tcid, testCaseInfoList.get(i));
							}
						}
					}
					for (int m = 0; m < priority.length; m++) {
						if (testCaseInfoList.get(i).priority.equals(priority[m])) {
							if (hash.containsKey(testCaseInfoList.get(i).tcid))
								continue;

							hash.put(testCaseInfoList.get(i).tcid, testCaseInfoList.get(i));
						}
					}
				}
			}		
			Obr.add("testplandetail", jarray);
			profileiddetails(hash,profileID,Obr,amf,host,clustermode,true,"-1","");  
	    }catch (Exception e) {
			Log.stackTraceLog(className, "addScheduleTaskDetail", "", "", "Exception:",e);
		}
				
		return false;
	}
   
        /**
         * Loads the execution profile by id and uses the first entry for browsers, host mapping,
         * parallelism, execution order and keyword. With no profile, the defaults are empty lists,
         * 1, 1 and "{}". It builds one payload with the project taken from a map entry, numUser
         * set to the number of distinct test cases, one scriptTestDetails entry per case, optional
         * clusterInfo and the caller's Obr nested under testplandetails.
         */
        public static boolean profileiddetails(HashMap<Integer, NetTest.TestCaseInfo> hash,int profileID, JsonObject Obr, String amf,
			String host, boolean clustermode,boolean cloudMode,String repoid,String scriptType) {
		Log.debugLog(className, "profileiddetails", "", "", "Obr" + (Obr.toString()));
		Log.debugLog(className, "profileiddetails", "", "", "method start");
		JsonParser parseit = new JsonParser();
		try {

			NTExecutor obm = new NTExecutor();
			NTProfileStat obj = new NTProfileStat();
			ArrayList<NTProfileStat.Ntexecutionprofile> ntexecutionprofile = obj.getProfileById(profileID);
			ArrayList browser = new ArrayList<>();
			ArrayList hostMapping = new ArrayList<>();
			int parallelExecution =1 ;
			int executionOrder = 1;
			String keyword = "{}";
			if (ntexecutionprofile != null && !ntexecutionprofile.isEmpty()) {
				browser = ntexecutionprofile.get(0).browsers;
				hostMapping = ntexecutionprofile.get(0).hosts;
				parallelExecution = ntexecutionprofile.get(0).parallelExecution;
				executionOrder = ntexecutionprofile.get(0).executionOrder;
			    keyword = ntexecutionprofile.get(0).keyword;
			}
			
		    // The lists are serialized with Gson and parsed back, so they can be added as
		    // JsonArray values.
		    JsonArray hostMappingjson = parseit.parse(new Gson().toJson(hostMapping, ArrayList.class)).getAsJsonArray();
		    JsonArray browserjsonarr = parseit.parse(new Gson().toJson(browser, ArrayList.class)).getAsJsonArray();
		    JsonObject Finalobj = new JsonObject();
	            // The first key comes from HashMap iteration order, not insertion order. An empty
	            // map throws ArrayIndexOutOfBoundsException, which is logged, and nothing is sent.
	            Object ss = hash.keySet().toArray()[0];
		    // Splitting "/proj/sub/script" on "/" gives ["", "proj", "sub", "script"]; the leading
		    // slash fills index 0, so index 1 is the project and index 2 is the subproject.
		    Finalobj.addProperty("projectName", hash.get(ss).scripturl.split("/")[1]);
				Finalobj.addProperty("numUser", hash.size());
				Finalobj.addProperty("subProjectName", hash.get(ss).scripturl.split("/")[2]);
				Finalobj.addProperty("userName", "appuser");
				Finalobj.addProperty("maxParallelExecution", parallelExecution);
				Finalobj.addProperty("executionOrder", executionOrder);
				Finalobj.addProperty("keyword", keyword);
				Finalobj.addProperty("scriptType", scriptType);
				if(repoid != "" || repoid != null)
				{
					Finalobj.addProperty("repoid", repoid);
				}
			    JsonArray arr1 = new JsonArray();
			Log.debugLog(className, "profileiddetails", "", "", "hash.get(firstKey1).scripturl---"+hash.get(ss).scripturl);
			Log.debugLog(className, "profileiddetails", "", "", "hash.get(firstKey1).sequence---"+hash.get(ss).sequence);

				// Each case is counted as one user with one iteration. The project, subproject and
				// script come from the last three path segments, so "/proj/sub/script" gives proj,
				// sub and script whatever the path depth. The sequence is the name of the case's
				// first sequence entry.
				for (int i = 0; i < hash.size(); i++) {
					JsonObject obj1 = new JsonObject();
				Object  kk = hash.keySet().toArray()[i];
					obj1.addProperty("tcid", hash.get(kk).tcid);
					obj1.addProperty("numUser", "1");
					obj1.addProperty("userIteration", "1");
					obj1.addProperty("priority", hash.get(kk ).priority);
					String[] exceptFirstElement = hash.get(kk).scripturl.split("/");
					String projectname = exceptFirstElement[exceptFirstElement.length - 3];
					String subprojectname = exceptFirstElement[exceptFirstElement.length - 2];
					String scriptname = exceptFirstElement[exceptFirstElement.length - 1];
					obj1.addProperty("project", projectname);
					obj1.addProperty("subproject", subprojectname);
					obj1.addProperty("scriptName", scriptname);
					obj1.addProperty("sequence", hash.get(kk).sequence.get(0).getName());
					arr1.add(obj1);
				}
			
				if (clustermode == true) {
				JsonObject slaveObj = new JsonObject();				
				JsonArray slaveArray = new JsonArray();

				NTClusterInfo cluster = new NTClusterInfo();
				ArrayList<NTClusterInfo.workerNodeInfo> workerinfo = cluster.getWorkerNodeInfo();
				for (int i = 0; i < workerinfo.size(); i++) {
					JsonObject slaveserverobj = new JsonObject();
					String slaveserver = workerinfo.get(i).protocol + "://" + workerinfo.get(i).tomcat_ip + ":"
							+ workerinfo.get(i).tomcat_port;
					slaveserverobj.addProperty("slave", slaveserver);
					slaveserverobj.addProperty("controllerName", workerinfo.get(i).controller_name);
					slaveserverobj.addProperty("id", workerinfo.get(i).id);
					slaveserverobj.addProperty("active", workerinfo.get(i).active);
					slaveArray.add(slaveserverobj);
				}
				slaveObj.addProperty("enableCluster", clustermode);
				slaveObj.add("slaves", slaveArray);
				Finalobj.add("clusterInfo", slaveObj);
			}
			
			Finalobj.add("scriptTestDetails", arr1);
			Finalobj.add("hostMapping", hostMappingjson);
			Finalobj.add("Browser", browserjsonarr);
			Finalobj.add("testplandetails", Obr);
			String output = Finalobj.toString();
		    Log.debugLog(className, "profileiddetails", "", "", "Jsondata----" + output);
			// The payload is only executed when cloudMode is true; both callers in this class pass
			// true.
			if(cloudMode == true)
			{
				obm.executeTestPlan(host, output, null, null);
			}
			
			
			
		} catch (Exception e) {
			Log.stackTraceLog(className, "profileiddetails", "", "", "Exception:",e);
		}
		return false;
	}

    /**
     * obj supplies the protocol, ip and port of the target server, json is the scenario body, and
     * result is sent as totaltestcase. If the scenario service reports any status other than
     * "fail", the value after the last "=" in its queryParam is passed as netstormtr to
     * executetestplan, together with fields from Obr.
     */
    public boolean createScenario(JsonObject json, int result, JsonObject Obr,JsonObject obj) {
     try{
    	   String query = obj.get("protocol").getAsString() + "://" + obj.get("ip").getAsString() + ":" +obj.get("port").getAsString()+ "/ProductUI/productSummary/ProductUIUtilityService/createTestScenario";
				if (Log.getTcgDebugLevel() > 3) {
					Log.debugLog(className, "createScenario", "", "", "method uri " + query);

				}
				URL url = new URL(query);
				HttpURLConnection connection = (HttpURLConnection) url.openConnection();
				connection.setDoOutput(true);
				connection.setRequestMethod("POST");
				connection.setRequestProperty("Content-Type", "application/json");
			OutputStream os = connection.getOutputStream();
			// The body must be written before getInputStream, because requesting the input stream
			// is what sends the POST and waits for the reply; getBytes uses the platform's default
			// charset.
			os.write(json.toString().getBytes());

			BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream()));
			StringBuilder stringBuilder = new StringBuilder();
			String line = null;
			// Only the first line of the reply is read, so the scenario response is expected to be
			// single-line JSON.
			if ((line = reader.readLine()) != null) {
				stringBuilder.append(line);
			}

			Log.debugLog(className, "createScenario", "", "", "status  " + line);

			os.flush();
			reader.close();

			JsonParser parser = new JsonParser();
			JsonObject obr = (JsonObject) parser.parse(stringBuilder.toString());
			String status = obr.get("status").getAsString();
			if (status.equals("fail")) {
				Log.debugLog(className, "createScenario", "", "", "status  " + status);
			} else {
				String queryParam = obr.get("queryParam").getAsString();
				// For example, "tr=1234" splits into ["tr", "1234"] and gives "1234"; a value with
				// no "=" is used whole.
				String qp[] = queryParam.split("=");
				String base = obj.get("protocol").getAsString() + "://" + obj.get("ip").getAsString() + ":" + obj.get("port").getAsString();
				// Obr keys testplanid, testpname, description, profileid, release and build each
				// go through urlParam, so absent keys become empty parameters.
				URL executeurl = new URL(base+"/nettest/rest/webapi/executetestplan?"+"tpid="+urlParam(Obr, "testplanid")+"&netstormtr="+URLEncoder.encode(qp[qp.length - 1], "UTF-8")+"&totaltestcase="+result+"&testrunname="+urlParam(Obr, "testpname")+"&description="+urlParam(Obr, "description")+"&profileid="+urlParam(Obr, "profileid")+"&release="+urlParam(Obr, "release")+"&build="+urlParam(Obr, "build")+"&access_token=YOUR_ACCESS_TOKEN");
				if (Log.getTcgDebugLevel() > 3) {
					Log.debugLog(className, "createScenario", "", "", "method url" + executeurl);

				}
				HttpURLConnection connection1  = (HttpURLConnection) executeurl.openConnection();
				connection1.setDoOutput(false);
				connection1.setRequestMethod("GET");
				connection1.setRequestProperty("Content-Type", "application/json");
				// getResponseCode sends the GET and waits for the status; the response body is
				// never read, and the code is only logged.
				int executeStatus = connection1.getResponseCode();
				Log.debugLog(className, "createScenario", "", "", "execute status  " + executeStatus);
				connection1.disconnect();	
			}
			connection.disconnect();
    	 
    }catch (MalformedURLException e) {
		e.printStackTrace();
	}catch(IOException e){
		e.printStackTrace();
	}
		return false;
	}
	/**
	 * Deletes the schedule row, then the scheduler task whose ff1 text column equals the taskid
	 * written as a quoted string. The row is removed first, so if the second delete throws, the
	 * method returns false with the row already gone.
	 */
	public static boolean deletescheduledtask(int taskid) {
		Connection connection = null;
		ResultSet rs = null;
		PreparedStatement preparedStatement = null;
		PreparedStatement preparedStatement1 = null;
		try {
			
			String query1 = "DELETE from nttestscheduleexecution_" + Config.getClientId() + " " + "WHERE taskid="+taskid;
			if (Log.getTcgDebugLevel() > 3) {
				Log.debugLog(className, "deletescheduledtask", "", "", "nttestscheduleexecution delete:" + query1);
			}
			String query2 = "DELETE from schedulertask_" + Config.getClientId() + " " + "WHERE ff1='" + taskid + "'";
			Log.debugLog(className, "deletescheduledtask", "", "", "schedulertask delete:" + query2);
			DBConnectionManager.executeQuery(query1);
			DBConnectionManager.executeQuery(query2);
		} catch (Exception e) {
			Log.stackTraceLog(className, "deletescheduledtask", "", "", "deletescheduledtask:",e);
			return false;
		}finally{
			NTQueryUtils.closeDBResources(connection,preparedStatement,rs);
		}
		return true;
	}

}
