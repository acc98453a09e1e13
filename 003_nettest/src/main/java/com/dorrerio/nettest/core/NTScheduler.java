/*
 * Turns scheduled test-run definitions into rows of a per-client schedule table and into matching
 * entries in a separate scheduler store, and later turns a stored task back into an execution
 * request. Incoming JSON is parsed, written with concatenated SQL whose text values pass through
 * sqlText, and then registered with DBSchedulerStat under the generated or given task id. When a
 * task fires, executeAndSchedule reads its row, expands its comma-separated test plans into test
 * cases filtered by priority, and hands them to profileiddetails. That method merges in the
 * execution profile and optional cluster nodes and calls NTExecutor. The table name always carries
 * the client id from Config.
 */
package com.dorrerio.nettest.core;

import com.dorrerio.nettest.core.NTClusterInfo.workerNodeInfo;
import com.dorrerio.nettest.core.NTProfileStat.Ntexecutionprofile;
import com.dorrerio.nettest.core.NetTest.TestCaseInfo;
import com.dorrerio.nettest.dto.NTSchedulerDTO;
import com.dorrerio.nettest.util.Config;
import com.dorrerio.nettest.util.DBConnectionManager;
import com.dorrerio.nettest.util.Log;
import com.dorrerio.nettest.util.NTQueryUtils;
import com.dorrerio.scheduler.util.DBSchedulerStat;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

public class  NTScheduler 
{
  /**
   * Used only as the class tag passed to every Log call, including from the static methods.
   */
  private static String className = NTScheduler.class.getSimpleName();
  Gson gson = new Gson();
  DBSchedulerStat dbSchedulerStat = new DBSchedulerStat();
  
  /**
   * Parses the JSON text, maps it onto an NTSchedulerDTO with Gson and inserts it through
   * addScheduleTaskDetail. A body that is not a JSON object fails the cast and is logged,
   * returning false like a failed insert.
   */
  public boolean scheduleTestInfo(String scheduledata)
  {
    try
    {
      JsonObject jsonObject =  (JsonObject) new JsonParser().parse(scheduledata);

      NTSchedulerDTO scheObj = gson.fromJson(jsonObject, NTSchedulerDTO.class);
      if(!addScheduleTaskDetail(scheObj)) 
        return false;

      return true;
    } catch (Exception e) 
    {

      Log.stackTraceLog(className, "scheduetestinfo", "", "", "Exception:", e);
      return false;
    }

  }

  /**
   * Reads every row of the client's schedule table into a JSON array string, renaming some columns
   * for the caller: taskid becomes id, description becomes taskdescription, and clustermode
   * becomes cluster. An empty table gives "[]"; any database error gives null.
   */
  public static String schedulerdata()
  {

    Log.debugLog(className, "schedulerdata", "", "", "method start");
    Connection con = null;
    PreparedStatement stmt = null;
    ResultSet resultSet = null;
    JsonArray respJsonArray = new JsonArray();
    JsonObject jsonobj;

    try 
    {
      String sqlQuery = "Select * from  nttestscheduleexecution_" + Config.getClientId();
      Log.debugLog(className, "", "schedulerdata", "", "add url query: " + sqlQuery);

      resultSet = DBConnectionManager.executeQuery(sqlQuery);

      while (resultSet.next()) 
      {
        jsonobj = new JsonObject();
        jsonobj.addProperty("name", resultSet.getString("name"));
        jsonobj.addProperty("id", resultSet.getInt("taskid"));
        jsonobj.addProperty("schedule",  resultSet.getString("schedule"));
        jsonobj.addProperty("build", resultSet.getInt("build"));
        jsonobj.addProperty("release", resultSet.getString("release"));
        jsonobj.addProperty("expirytime", resultSet.getString("expirytime"));
        jsonobj.addProperty("taskdescription", resultSet.getString("description"));
        jsonobj.addProperty("profileid", resultSet.getInt("profileid"));
        jsonobj.addProperty("cluster", resultSet.getBoolean("clustermode"));
        jsonobj.addProperty("priority", resultSet.getString("priority"));
        jsonobj.addProperty("mailTo", resultSet.getString("mailto"));
        jsonobj.addProperty("mailBody",resultSet.getString("mailbody"));
        jsonobj.addProperty("mailSubject", resultSet.getString("mailsubject"));
        
        
        respJsonArray.add(jsonobj);
      }

      if (respJsonArray == null)
      {
        return null;
      }

      return respJsonArray.toString();

    } 
    catch (Exception e)
    {
      Log.stackTraceLog(className, "schedulerdata", "", "", "Exception:", e);
      return null;
    }
  }

  /**
   * Updates one task row, matched by the id key, and then updates its scheduler entry with the
   * same cron string, expiry and schedule. Every key read here must be present; a missing key
   * makes get return null and the resulting exception returns false.
   */
  public boolean updateScheduledTask(String updateFeature)
  {
    Log.debugLog(className, "updateScheduledTask", "", "", "method start");
    try
    { 
      JsonObject jsonObject =  (JsonObject) new JsonParser().parse(updateFeature);

      // Text values are quoted and passed through sqlText, while build, profile and id are inlined
      // as numbers via getAsInt and clusterMode as a boolean literal.
      String addURLQuery = "update nttestscheduleexecution_" + Config.getClientId() 
        + " set name= '" + sqlText(jsonObject.get("name").getAsString()) 
        + "', build = "  + jsonObject.get("build").getAsInt()
        + ", release = '"+ sqlText(jsonObject.get("release").getAsString())
        + "', profileid = "+ jsonObject.get("profile").getAsInt() 
        + ",description = '"+ sqlText(jsonObject.get("description").getAsString()) 
        + "',cronstring = '"+sqlText(jsonObject.get("cronString").getAsString())+"',schedule = '"+sqlText(jsonObject.get("schedule").getAsString())
        +"',expirytime ='"+sqlText(jsonObject.get("scheduleExpiry").getAsString())+"',host = '"+sqlText(jsonObject.get("host").getAsString())
        +"',taskdescription ='"+sqlText(jsonObject.get("taskdescription").getAsString())+"',priority = '"+sqlText(jsonObject.get("priority").getAsString())+"',clustermode="+jsonObject.get("clusterMode").getAsBoolean()
        +",mailto = '"+sqlText(jsonObject.get("mailTo").getAsString())+"',mailbody = '"+sqlText(jsonObject.get("mailBody").getAsString())
        +"',mailSubject = '"+sqlText(jsonObject.get("mailSubject").getAsString())
        +"'where taskid="+jsonObject.get("id").getAsInt();

      Log.debugLog(className, "", "updateScheduledTask", "", "add url query: " + addURLQuery);

      DBConnectionManager.executeQuery(addURLQuery);

      // Only the last path segment of the work path is passed to the scheduler, so "/opt/app/work"
      // gives "work".
      String tempWorkPath = Config.getWorkPath();
      tempWorkPath = tempWorkPath.substring(tempWorkPath.lastIndexOf('/') + 1);

      // The table row has already been changed at this point; nothing here undoes it if the
      // scheduler update returns false or throws.
      return dbSchedulerStat.updateScheduleTest(jsonObject.get("cronString").getAsString(),"executeTest",jsonObject.get("scheduleExpiry").getAsString(),
                jsonObject.get("schedule").getAsString(),"enabled","-",jsonObject.get("id").getAsInt(),tempWorkPath);

    }

    catch (Exception e)
    {
      Log.stackTraceLog(className, "updateScheduledTask", "", "", "Exception:", e);
      return false;

    }

  }
  
  
  /**
   * Inserts a new task and, if the database returns the generated taskid, registers a scheduler
   * entry for it with action "executeTest", state "enabled" and "-" as fixed arguments. Returns
   * true without registering anything when no id row comes back.
   */
  public boolean addScheduleTaskDetail(NTSchedulerDTO scheObj)
  {
    Log.debugLog(className, "addScheduleTaskDetail", "", "", "method start");
    Connection con = null;
    ResultSet rs = null;
    PreparedStatement stmt = null;
    int id = -1;
    try 
    {
      // Every value, including numbers and the cluster flag, is written as quoted text through
      // sqlText; the trailing "returning taskid" makes the insert yield a result set holding the
      // new id.
      String addURLQuery = "INSERT INTO nttestscheduleexecution_" + Config.getClientId() + 
        " (name, build, release, profileid, description, cronString, expiryTime, testplanId,testplanName,schedule,priority, host, clustermode, mailto, mailbody, mailsubject) "
        + "values ('" +  sqlText(scheObj.getName()) + "', '" + sqlText(scheObj.getBuild()) + "', '"+ sqlText(scheObj.getRelease())+"','"+sqlText(scheObj.getProfile())
        +"','"+sqlText(scheObj.getDescription())+"','"+sqlText(scheObj.getCronString())+"','"+sqlText(scheObj.getScheduleExpiry())+"', '"+sqlText(scheObj.getTestPlanId())
        +"','"+sqlText(scheObj.getTestPlanName())+"','"+sqlText(scheObj.getSchedule())+"','"+sqlText(scheObj.getPriority())+"','"+sqlText(scheObj.getHost())+"','"+sqlText(scheObj.isCluster())
        +"','"+sqlText(scheObj.getMailTo())+"','"+sqlText(scheObj.getMailBody())+"','"+sqlText(scheObj.getMailSubject())+"') returning taskid";
      Log.debugLog(className, "", "addScheduleTaskDetail", "", "add url query: " + addURLQuery);

      rs = DBConnectionManager.executeQuery(addURLQuery);
      if(rs.next())
      {
        id = rs.getInt(1);
        String tempWorkPath = Config.getWorkPath();
        tempWorkPath = tempWorkPath.substring(tempWorkPath.lastIndexOf('/') + 1);

        return dbSchedulerStat.addScheduleTest(scheObj.getCronString(),"executeTest",scheObj.getScheduleExpiry(),scheObj.getSchedule(),
                "enabled","-",id,tempWorkPath);
      }

      return true;
    }
    catch (Exception e) 
    {
      Log.stackTraceLog(className, "addScheduleTaskDetail", "", "", "Exception:", e);
      return false;
    }
    finally
    {
      // con and stmt are never assigned here, so this closes the result set obtained from the
      // insert.
      NTQueryUtils.closeDBResources(con, stmt, rs);
    }

  }


  /**
   * Loads the task named by the taskid key and, for each matching row, builds the run description
   * and the set of selected test cases before passing both to profileiddetails. Parsing happens
   * before the try block, so malformed input reaches the caller as an exception.
   */
  public boolean executeAndSchedule(String data)
  {
    Log.debugLog(className,"executeAndSchedule","","","method start" + data);
    Connection con = null;
    PreparedStatement stmt = null;
    ResultSet rs = null;

    // Keyed by tcid and declared outside the row loop, so a test case appearing in several plans
    // or rows is kept once, as first seen.
    HashMap tcidToTestCase = new HashMap();


    JsonObject jsonObject = (JsonObject) new JsonParser().parse(data);

    Log.debugLog(className,"executeAndSchedule","","","method start taskid--------" + jsonObject.get("taskid"));
    try
    {
      String addURLQuery = "SELECT * from nttestscheduleexecution_" + Config.getClientId() + " WHERE taskid="+jsonObject.get("taskid").getAsInt();
      Log.debugLog(className,"","addScheduleTaskDetail", "", "add url query: " + addURLQuery);

      rs = DBConnectionManager.executeQuery(addURLQuery);
      while (rs.next()) 
      {
        String testPlanId[] = null;
        String priority[] = null;
        String testPlanIdSeries = rs.getString("testplanid");
        int profileId = rs.getInt("profileid");
        String host = rs.getString("host");
        boolean clusterMode = false;
        // clusterMode stays false unless the column is true; a SQL NULL reads as false.
        if(rs.getBoolean("clustermode"))
        {
          clusterMode = rs.getBoolean("clustermode");
        }

        JsonObject jobj = new JsonObject();
        jobj.addProperty("tpid",rs.getString("testplanid"));
        jobj.addProperty("testrunname",rs.getString("name"));
        jobj.addProperty("description",rs.getString("description"));
        jobj.addProperty("profileid", rs.getInt("profileid"));
        jobj.addProperty("release", rs.getString("release"));
        jobj.addProperty("build", rs.getInt("build"));
        // A maxExecution of -1 is sent with every scheduled run.
        jobj.addProperty("maxExecution", -1);
        jobj.addProperty("mailTo",rs.getString("mailto"));
        jobj.addProperty("mailBody",rs.getString("mailbody"));
        jobj.addProperty("mailSubject",rs.getString("mailsubject"));

        JsonArray testplandetail = new JsonArray();
        // testplanid holds a comma-separated list, so "3,7" yields plans 3 and 7; a non-numeric
        // entry throws in parseInt and is logged by the catch below.
        testPlanId = testPlanIdSeries.split(",");
        priority = rs.getString("priority").split(",");
        int tpid[] = new int[testPlanId.length];

        NTDataSource ntDataSource = new NTDataSource();

        for(int i=0;i<testPlanId.length;i++){
          tpid[i] = Integer.parseInt(testPlanId[i]);
          ArrayList tcinfo = ntDataSource.getTestPlanFromName(tpid[i]);
          for(int j=0;j<tcinfo.size();j++)
          {      
            JsonObject jobj1 = new JsonObject();
            jobj1.addProperty("tcid", ((TestCaseInfo)(tcinfo.get(j))).tcid);
            jobj1.addProperty("tpid",tpid[i]);
            testplandetail.add(jobj1);
            // With "all" anywhere in the priority list every test case is kept; otherwise, for
            // priority "P1,P2", only cases whose priority equals P1 or P2 exactly are kept.
            // testplandetail records every case of every plan regardless of this filter.
            if(Arrays.asList(priority).contains("all")){
              if(!(tcidToTestCase.containsKey(( (TestCaseInfo)tcinfo.get(j) ).tcid)))
                tcidToTestCase.put((( (TestCaseInfo)tcinfo.get(j) ).tcid ), tcinfo.get(j));
            }
            else
            {
              for(int k=0;k<priority.length;k++)
                if(((TestCaseInfo)tcinfo.get(j)).priority.equals(priority[k]))
                {
                  if(!(tcidToTestCase.containsKey(( (TestCaseInfo)tcinfo.get(j) ).tcid)))
                    tcidToTestCase.put((( (TestCaseInfo)tcinfo.get(j) ).tcid ), tcinfo.get(j));
                }
            }

          }

        }
        jobj.add("testplandetail", testplandetail);
        profileiddetails(tcidToTestCase,profileId,jobj,jsonObject,host,clusterMode);
      }
    }
    catch(Exception e)
    {
      Log.stackTraceLog(className,"addScheduleTaskDetail", "", "", "Exception:", e);
    }
    return false;
  }
  /**
   * Looks up the execution profile by id and builds the request JSON that
   * NTExecutor.executeTestPlan sends to the given host. Only the first profile entry is used; an
   * empty profile list throws on get(0) and the request is never sent.
   */
  public boolean profileiddetails(HashMap<Integer, TestCaseInfo> tcidToTestCase,int profileId,JsonObject testDetails,JsonObject jsonObject,String host,boolean clusterMode)
  {
    Log.debugLog(className,"profileiddetails","","","method start");
    try{
      NTExecutor ntexec = new NTExecutor();
      NTProfileStat ntProfileStat = new NTProfileStat ();
      ArrayList testProfileInfo = ntProfileStat.getProfileById(profileId);
      ArrayList browsers  = ((Ntexecutionprofile)testProfileInfo.get(0)).browsers; 
      ArrayList hosts = ((Ntexecutionprofile)testProfileInfo.get(0)).hosts;
      int    maxParallelExecution  = ((Ntexecutionprofile)testProfileInfo.get(0)).parallelExecution; 
      int executionOrder = ((Ntexecutionprofile)testProfileInfo.get(0)).executionOrder;
      String keyword = ((Ntexecutionprofile)testProfileInfo.get(0)).keyword;
      // The profile's host and browser lists are serialized with Gson and re-parsed so they can be
      // attached as JSON arrays.
      JsonArray hostsarray = new JsonParser().parse(new Gson().toJson(hosts,ArrayList.class)).getAsJsonArray();
      JsonArray browserarray = new JsonParser().parse(new Gson().toJson(browsers,ArrayList.class)).getAsJsonArray();
      JsonObject json = new JsonObject();
      json.addProperty("projectName", "default");
      // numUser at the top level equals the number of distinct selected test cases, while each
      // case is sent with one user and one iteration.
      json.addProperty("numUser",tcidToTestCase.size());
      json.addProperty("subProjectName", "default");
      json.addProperty("userName", "dorrerio");
      json.addProperty("maxParallelExecution", maxParallelExecution);
      json.addProperty("executionOrder", executionOrder);
      json.addProperty("scheduler", true);
      json.addProperty("keyword", keyword);
      JsonObject prop = null;
      JsonArray scriptTestDetails = new JsonArray();
      for(int i=0;i < tcidToTestCase.size();i++){
        prop = new JsonObject();
        Object key = tcidToTestCase.keySet().toArray()[i];
        prop.addProperty("tcid",((TestCaseInfo)tcidToTestCase.get(key)).tcid);
        prop.addProperty("numUser","1");
        prop.addProperty("userIteration","1");
        prop.addProperty("priority",((TestCaseInfo)tcidToTestCase.get(key)).priority);


        // scripturl must have at least three '/'-separated parts: "proj/sub/login" gives project
        // "proj", subproject "sub" and scriptName "login". Fewer parts throw, and the catch logs
        // it without executing.
        String scripturl = ((TestCaseInfo)tcidToTestCase.get(key)).scripturl;
        prop.addProperty("project",scripturl.split("/")[0]);
        prop.addProperty("subproject",scripturl.split("/")[1]);
        prop.addProperty("scriptName",scripturl.split("/")[2]);

        scriptTestDetails.add(prop);
      }
     if(clusterMode)
     {
      JsonObject clusterInfoObj = new JsonObject();
      JsonArray slaves = new JsonArray();
      NTClusterInfo ntClusterInfoObj = new NTClusterInfo();
      ArrayList nodeInfo = ntClusterInfoObj.getWorkerNodeInfo();
      for(int i=0; i<nodeInfo.size(); i++)
      {
        JsonObject slaveObj = new JsonObject();
        String slave;
        slave = ((workerNodeInfo)nodeInfo.get(i)).protocol+"://"+((workerNodeInfo)nodeInfo.get(i)).tomcat_ip+":"+((workerNodeInfo)nodeInfo.get(i)).tomcat_port;
        slaveObj.addProperty("slave", slave);
        slaveObj.addProperty("controllerName", ((workerNodeInfo)nodeInfo.get(i)).controller_name);
        slaveObj.addProperty("id", ((workerNodeInfo)nodeInfo.get(i)).id);
        slaveObj.addProperty("active", ((workerNodeInfo)nodeInfo.get(i)).active);
        slaves.add(slaveObj);
      }
      clusterInfoObj.addProperty("enableCluster", clusterMode);
      
      clusterInfoObj.add("slaves", slaves);
      json.add("clusterInfo", clusterInfoObj);
    }  

      json.add("scriptTestDetails", scriptTestDetails);
      json.add("hostMapping", hostsarray);
      json.add("Browser", browserarray);
      // The whole run description built in executeAndSchedule travels under testplandetails,
      // alongside the flat test case list.
      json.add("testplandetails",testDetails);
      Log.debugLog(className,"profileiddetails","","","Jsondata----" +json.toString());
      ntexec.executeTestPlan(host, json.toString());
    }
    catch(Exception e)
    {
      Log.stackTraceLog(className,"profileiddetails","","","Exception:", e);
    }

    return false;
  }



  /**
   * Posts jobj to the productSummary createTestScenario service on the host described by the ip,
   * protocol and port keys, then, unless the reply status is "fail", calls the executetestplan
   * endpoint with the returned test run number. Only MalformedURLException and IOException are
   * caught; a reply that is not a JSON object or lacks status raises a runtime exception to the
   * caller.
   */
  public boolean createScenario(JsonObject jobj,int totalTestCases,JsonObject testDetails,JsonObject jsonObject)
  {
    try {
      String hostIp = jsonObject.get("ip").getAsString();
      String protocol = jsonObject.get("protocol").getAsString();
      String port = jsonObject.get("port").getAsString();
      String uri = protocol + "://" + hostIp + ":" + port + "/ProductUI/productSummary/ProductUIUtilityService/createTestScenario";
      Log.debugLog(className,"createScenario","","","method uri " + uri);

      URL url = new URL(uri);
      HttpURLConnection conn = (HttpURLConnection) ((url).openConnection());
      conn.setDoOutput(true);
      conn.setRequestMethod("POST"); 
      conn.setRequestProperty("Content-Type", "application/json");
      OutputStream os = conn.getOutputStream();
      os.write(jobj.toString().getBytes());

      BufferedReader reader = new BufferedReader(new InputStreamReader(conn.getInputStream()));
      StringBuilder stringBuilder = new StringBuilder();

      // only the first line of the response is read
      String line = null;
      if ((line = reader.readLine()) != null)
      {
        stringBuilder.append(line);
      }
      Log.debugLog(className,"createScenario","","","status  " +line);
      os.flush();
      reader.close();
      JsonObject  jsonTree = (JsonObject) new JsonParser().parse(stringBuilder.toString());
      String status = jsonTree.get("status").getAsString();
      if(status.equals("fail"))
      {
        Log.debugLog(className,"createScenario","","","status  " +status);
      }
      else
      {

        String queryParams = jsonTree.get("queryParam").getAsString();
        // The test run number is the text after the last '=' of queryParam, so "tr=1234" gives
        // "1234".
        String[] netstormtr = queryParams.split("=");


        // Values come from testDetails through JsonElement.toString, so string values are placed
        // into the query in their JSON form.
        URL url1 = new URL(protocol + "://" + hostIp + ":" + port + "/nettest/rest/webapi/executetestplan?tpid="+testDetails.get("testplanid")+"&netstormtr="+netstormtr[netstormtr.length - 1]+"&totaltestcase="+totalTestCases+"&testrunname="
          +testDetails.get("testpname")+"&description="+testDetails.get("description")+"&profileid="+testDetails.get("profileid")+"&release="
          +testDetails.get("release")+"&build=" +testDetails.get("build") + "&access_token=<ACCESS_TOKEN>");

        Log.debugLog(className,"createScenario","","","method url" + url1);

        HttpURLConnection conn1 = (HttpURLConnection) ((url1).openConnection());
        conn1.setDoOutput(true);
        conn1.setRequestMethod("GET"); 
        conn1.setRequestProperty("Content-Type", "application/json");
        OutputStream os1 = conn1.getOutputStream();
        os1.flush();
        os1.close();
        // Reading the response code is what makes the connection actually send the request; the
        // body is not read.
        conn1.getResponseCode();
        conn1.disconnect();
      }
      conn.disconnect();

    } catch (MalformedURLException e) {
      e.printStackTrace();
    } catch (IOException e) {
      e.printStackTrace();
    }
    return false;
  }


  /**
   * Deletes the task row and then the scheduler entry whose ff1 column holds the task id as text.
   * Returns true when both statements run without an exception; if the first one succeeds and the
   * second fails, the task row is already gone and false is returned.
   */
  public static boolean deletescheduledtask(int taskid)
  {
    Connection con = null;
    PreparedStatement stmt = null;
    ResultSet rs = null;
    boolean Schedulerflag = false;
    try
    {
      String querystring1 = "DELETE from nttestscheduleexecution_" + Config.getClientId() + " WHERE taskid=" +taskid;
      Log.debugLog(className, "deletescheduledtask", "", "", "nttestscheduleexecution delete:" +querystring1);
      String querystring2 = "DELETE from schedulertask_" + Config.getClientId() + " WHERE ff1='" +taskid+"'";
      Log.debugLog(className, "deletescheduledtask", "", "", "schedulertask delete:" +querystring2);
      DBConnectionManager.executeQuery(querystring1);
      DBConnectionManager.executeQuery(querystring2);
    }
    catch(Exception e)
    {
      Log.stackTraceLog(className, "deletescheduledtask", "", "", "deletescheduledtask:", e);
      return false;
    }
    finally
    {
      NTQueryUtils.closeDBResources(con, stmt, rs);
    }
    return true;
  }

  /**
   * Turns any value into SQL literal text by doubling single quotes, so "O'Brien" becomes
   * "O''Brien". A null becomes the four-character text "null" through String.valueOf, not a SQL
   * NULL.
   */
  private static String sqlText(Object value)
  {
    return String.valueOf(value).replace("'", "''");
  }

}
