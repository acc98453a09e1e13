/*
 * Handles the Jenkins-facing operations: listing scenarios, validating a user's credentials and
 * launching a test run. getScenarioList parses the request JSON and hands it to getList. getList
 * authenticates the user, then either runs the nsu_show_scenarios command or asks the server's
 * test-plan endpoint, and writes the names back into the same object under SCENARIOLIST. startTest
 * turns a JenkinsParameterDTO into one JSON payload, built from several per-client database
 * tables, and posts it to the createTestScenario endpoint. The private helpers share the instance
 * field totalNumOfTcid, so the script details must be fetched before the user count is read.
 */
package com.dorrerio.nettest.core;

import com.dorrerio.nettest.dto.JenkinsParameterDTO;
import com.dorrerio.nettest.util.CmdExec;
import com.dorrerio.nettest.util.Config;
import com.dorrerio.nettest.util.DBConnectionManager;
import com.dorrerio.nettest.util.Log;
import com.dorrerio.nettest.util.NTUtils;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.net.URL;
import java.sql.ResultSet;
import java.util.Vector;

import org.json.simple.JSONArray;

import pac1.Bean.acl.main.ACLPrivileges;
import pac1.Bean.jenkins.JenkinsUtilities;

/**
 * This class contains the methods regarding the Jenkins service like fetching a scenario list
 * to be displayed on the jenkins GUI, authenticate user, start a test etc.
 */
public class JenkinsServiceUtilities
{
  /**
   * Class label for every log call here, including those from the static methods.
   */
  private static String className = "JenkinsServiceUtilities";
  
  /**
   * Created lazily by getScenarioList and reused on later calls; the other methods build their own
   * parsers.
   */
  private JsonParser parser = null;
  /**
   * Holds the number of test cases found by the last successful getScriptTestDetail call, and
   * startTest reads it right after that call to fill numUser. A failed lookup leaves the previous
   * value in place, so a reused instance can carry a count from an earlier run.
   */
  private int totalNumOfTcid = 0;
  /**
   * This method gets the scenario List
   * @param recievedJson
   * @return
   */
  public String getScenarioList(String recievedJson)
  {
    int count = 0;
    JsonObject recievedJSonObject = null;
    
    Log.debugLogAlways("NTRestService", "getScenarioList", "", "", "Method Started");

    try
    {
      if (parser == null)
        parser = new JsonParser();

      // The request must be a JSON object, or the cast fails and the method logs and returns null.
      // The boolean from getList is stored as Status. getList and authenticateUser also add
      // SCENARIOLIST and errMsg to the same object, so the returned string is the request echoed
      // with those keys added.
      recievedJSonObject = (JsonObject) parser.parse(recievedJson);
      recievedJSonObject.addProperty("Status", getList(recievedJSonObject));
      
      return recievedJSonObject.toString();
    }
    catch (Exception ex)
    {
      Log.stackTraceLog("NTRestService", "getScenarioList", "", "", "getting scenario list ", ex);
    }

    return null;
  }
  
  /**
   * Returns true only when the user authenticates and the lookup completes; the list goes into the
   * passed object rather than the return value. Each of the five keys read below must be present,
   * because Gson returns null for a missing key, the getAsString call then throws, and the catch
   * turns that into false.
   */
  public boolean getList(JsonObject recievedJSonObject)
  {
    if (Log.getDebugLevel() > 0)
      Log.debugLogAlways(className, "getScenariosList", "", "", "Method Started with parameter recievedJSonObject : " + recievedJSonObject);
      
    try
    {
      String userName = recievedJSonObject.get(JenkinsUtilities.JSONKeys.USERNAME.getValue()).getAsString();
      String projectName = recievedJSonObject.get(JenkinsUtilities.JSONKeys.PROJECT.getValue()).getAsString();
      String subproject = recievedJSonObject.get(JenkinsUtilities.JSONKeys.SUBPROJECT.getValue()).getAsString();
      String testMode = recievedJSonObject.get(JenkinsUtilities.JSONKeys.TESTMODE.getValue()).getAsString();
      String urlString = recievedJSonObject.get(JenkinsUtilities.JSONKeys.URLCONNECTION.getValue()).getAsString();
      
      if (Log.getDebugLevel() > 0)
        Log.debugLogAlways(className, "getScenariosList", "", "", "User : " + userName + ", Project : " + projectName + ", SubProject : " + subproject + ", testMode : " +  testMode + " , urlString : " + urlString);
      
      // Authentication comes before any command or HTTP call, so a failed login returns false with
      // errMsg already set on the request object.
      if (!JenkinsServiceUtilities.authenticateUser(recievedJSonObject, Log.getDebugLevel()))
        return false;
      
      // Only the exact value N takes the command branch; any other test mode, including an empty
      // one, goes to the test-plan endpoint.
      if("N".equals(testMode))
      { 
        String command = "nsu_show_scenarios";
        // Example: project P and subproject S give the argument " -p P/S".
        String tmpStr = " -p " + projectName + "/" + subproject;

        CmdExec cmdExec = new CmdExec();
        // The command runs under the requesting user's name, and getCmdResult extracts the third
        // pipe-separated field of each output line after the first.
        Vector vector = cmdExec.getResultByCommand(command, tmpStr, 0, userName, null);

        JSONArray jsonArr = getCmdResult(vector, "scenario");
        Log.debugLogAlways(className, "getScenariosList", "", "", "Scenario List is: " + jsonArr);

        if (jsonArr != null)
          recievedJSonObject.add("SCENARIOLIST", new JsonParser().parse(jsonArr.toJSONString()).getAsJsonArray());

        return true;
      }
      else
      {
        // getNtTestSuit returns null on any failure; toJSONString then throws, so the catch
        // reports false instead of an empty list.
        JSONArray tcArray = getNtTestSuit(urlString);
        recievedJSonObject.add("SCENARIOLIST", new JsonParser().parse(tcArray.toJSONString()).getAsJsonArray());
        
        return true;
      }
    }
    catch(Exception ex)
    {
      Log.stackTraceLog(className, "getScenariosList", "", "", "Exception ", ex);
      return false;
    }
  }
  
  private JSONArray getNtTestSuit(String urlString)
  {
    String urlOfServer = "";
    String urlAddress = "";

    JSONArray scenario = new JSONArray();
    JsonArray jArr = null;
    JsonParser parser = new JsonParser();

    try
    {
      URL url = new URL(urlString);

      urlOfServer= url.getProtocol() + "://" + url.getHost()+ ":" + (url.getPort() == -1 ? url.getDefaultPort() : url.getPort());
      Log.debugLogAlways(className, "getScenariosList", "", "", "urlString: " + urlOfServer);

      urlAddress = urlOfServer + "/nettest/rest/webapi/gettestplanlist?&access_token=YOUR_ACCESS_TOKEN";

      // The reply must be a JSON array of objects. An element without a name adds a null entry,
      // and any network or parse error ends in a null return.
      jArr = parser.parse(NTUtils.getHttpResponse("GET", urlAddress, "")).getAsJsonArray();

      for(JsonElement element : jArr){
        JsonObject name = element.getAsJsonObject();
        scenario.add(name.get("name"));
      }

      return scenario;
    }
    catch(Exception e)
    {
      Log.stackTraceLog(className, "getNtTestSuit", "", "", "Exception ", e);
    }

    return null;
  }
  
  /**
   * Reads the username, password and connection URL, treating missing keys as empty strings, and
   * asks the DashboardServer ACL endpoint to validate them. The username is sent as both
   * productKey and userName. Returns true only when the reply's status is exactly "Success". Any
   * exception, including a reply that is not a JSON object, returns false.
   */
  public static boolean authenticateUser(JsonObject recievedJSonObject, int debugLevel)
  {
    int statusCode = 0;
    String errMsg = ""; 
    if (debugLevel > 0) 
       Log.debugLogAlways(className, "authenticateUser", "", "", "Method Started With Parameter, recieved json Object :" + recievedJSonObject); 
    
    JsonElement element = null;
    JsonParser parser = new JsonParser();
    
    String status = "fail";
    try
    {  
      String username = "";
      String password = "";
      
      if (recievedJSonObject.get(JenkinsUtilities.JSONKeys.USERNAME.getValue()) != null)
        username = recievedJSonObject.get(JenkinsUtilities.JSONKeys.USERNAME.getValue()).getAsString();
      
      if (recievedJSonObject.get(JenkinsUtilities.JSONKeys.PASSWORD.getValue()) != null)
        password = recievedJSonObject.get(JenkinsUtilities.JSONKeys.PASSWORD.getValue()).getAsString();
      
      String urlString = "";
      if (recievedJSonObject.get(JenkinsUtilities.JSONKeys.URLCONNECTION.getValue()) != null)
        urlString = recievedJSonObject.get(JenkinsUtilities.JSONKeys.URLCONNECTION.getValue()).getAsString();

      if(debugLevel > 0)
        Log.debugLogAlways(className, "authenticateUser", "", "", "Arguments are username  = "+username+ " , password = ****" + " , url connection string = "+ urlString);
      
      // A configured JENKINS_LOCAL_IP replaces the host of the URL taken from the request; getUrl
      // performs the replacement.
      String localIP = Config.getValue("JENKINS_LOCAL_IP") == null ? "" : Config.getValue("JENKINS_LOCAL_IP");
      String urlAddress = getUrl(urlString, localIP);
      if (debugLevel > 0) 
        Log.debugLogAlways(className, "authenticateUser", "", "", "Url Address = " + urlAddress);
      
      String urlForUserValidate = "";
      urlForUserValidate =  urlAddress + "DashboardServer/acl/user/authenticateJenkinUser?productKey="+ username +"&userName=" + username +"&isRequestFrmLogin="+true;
     
      if (debugLevel > 0)
        Log.debugLogAlways(className, "authenticateUser", "", "", "Url -  :" + urlForUserValidate);
      
      // The password is not part of the query string built above; it goes separately to
      // getUserValidate, and the log line above masks it.
      ACLPrivileges aclprevilege = new ACLPrivileges("", "");      
      String retVal = aclprevilege.getUserValidate(urlForUserValidate, username, password);
     
      element = parser.parse(retVal);
      
      // Only status codes 113, 115, 116 and 117 produce a message; any other code, or no code at
      // all, leaves errMsg empty.
      if ((element.getAsJsonObject()).has("statusCode"))
      {
         statusCode = element.getAsJsonObject().get("statusCode").getAsInt();
         if(statusCode == 115)
          errMsg = " Not able to connect with postgresql. Might be Postgresql is not running. ";
        else if (statusCode == 116 || statusCode == 117)
          errMsg = "Not able to connect with tomcat. Might be tomcat is not running. ";
        else if(statusCode == 113)
          errMsg = "The user doesn't exist. ";
      }
      // errMsg is written back on every reply that parses, even when it is empty, so callers can
      // read it off the request object after a false result.
      recievedJSonObject.addProperty("errMsg", errMsg);

      if(element.getAsJsonObject().get("status") != null)
        status = element.getAsJsonObject().get("status").getAsString();	

      // The comparison is case-sensitive, and a reply without a status keeps the initial "fail".
      if (!status.equals("Success"))
        return false;  
      else
        return true; 
    }
    catch (Exception e)
    {
       Log.stackTraceLog(className, "authenticatUser", "", "", "Exception in authenticating user", e);
    }
    
    return false;
  }  
  
  /**
   * Parses command output whose first line is a header and whose other lines are pipe-separated
   * rows, and returns the distinct values of one column: project is field 0, subproject field 1
   * and scenario field 2. Example: the rows "P|S|a" and "P|S|a" with the key scenario give ["a"].
   * The result is an empty array when the last line starts with ERROR, when there are fewer than
   * two lines, or when the key is unknown. A row with too few fields throws out of this method,
   * and getList catches it.
   */
  private JSONArray getCmdResult(Vector vt, String key)
  {
    Log.debugLogAlways(className, "getCmdResult", "", "", "Method Started with type : " + key);
    JSONArray array = new JSONArray();

    if (vt.size() > 0 && ((String) vt.lastElement()).startsWith("ERROR")) {
      Log.debugLogAlways(className, "getCmdResult", "", "", "Error in executing command: " + vt);
    }
    else if(vt.size() > 1) {
      // Index 0 is the header line and is skipped.
      for (int i = 0; i < vt.size(); i++){
        if(i != 0) {
          String line = ((String) vt.get(i)).trim();
          String[] res = line.split("\\|");
          Log.debugLog(className, "getCmdResult", "", "", "line-- " + new Gson().toJson(res));

          if("project".equals(key))
          {
            // The indexOf check drops duplicates and keeps first-seen order; each check scans the
            // whole array.
            if (array.indexOf(res[0]) < 0)
              array.add(res[0]);
          }
          else if("subproject".equals(key))
          {
            if (array.indexOf(res[1]) < 0)
              array.add(res[1]);
          }
          else if("scenario".equals(key))
          {   
            if (array.indexOf(res[2]) < 0)
              array.add(res[2]);
          }
        }
      }
      
      Log.debugLog(className, "getCmdResult", "", "", "line jSONArray-- " + array);
      
    }
          
    return array;
  }  
  
  public static String getUrl(String urlString, String localIP)
  {
    String urlAddress = "";

    try
    {
      String slash = "";
      String[] urlAddressArr = urlString.split(":");

      if (urlAddressArr.length > 2)
      {
        if(!localIP.equals(""))
        {
          urlAddressArr[1] = "//"+ localIP;
        }
        urlAddress = urlAddressArr[0] + ":" + urlAddressArr[1];
        // Everything from the first slash after the port onward is dropped.
        if(urlAddressArr[2].contains("/"))
        {
          String[] urlAddressArr1 = urlAddressArr[2].split("/");
          urlAddress += ":" + urlAddressArr1[0];
        }
        else
        {
          urlAddress += ":" +urlAddressArr[2];
        } 
      }
      else
      {
        // A string with no colon has only one part, so the index access here throws and the method
        // returns an empty string.
        if(!localIP.equals(""))
        {
          urlAddressArr[1] = "//"+ localIP;
        }
        
        urlAddress = urlAddressArr[0] + ":" + urlAddressArr[1];
      }
      
      // Callers append paths such as "DashboardServer/..." directly, so the trailing slash must be
      // present.
      if (!urlAddress.trim().endsWith("/"))
        urlAddress += "/";  
    }
    catch(Exception e)
    {
      e.printStackTrace();
      return "";
    }
    
    return urlAddress;
  }
  
  /**
   * Builds the createTestScenario payload and posts it, returning the raw response text, or null
   * when any step throws. The payload data comes from per-client tables, keyed on the scenario
   * (test plan) name and the execution profile name.
   */
  protected String startTest(String jenkinsParam)
  {
    JsonObject obj = new JsonObject();
    try
    {
      Log.debugLog(className, "startTest", "", "", "Method Start, jsonData->" + jenkinsParam);
      JenkinsParameterDTO jenkinsParamObj = new Gson().fromJson(jenkinsParam, JenkinsParameterDTO.class);
      
      obj.addProperty("projectName", jenkinsParamObj.getProject());
      obj.addProperty("subProjectName", jenkinsParamObj.getSubproject());
      
      // This call must come before numUser is set, because it is the call that refreshes
      // totalNumOfTcid.
      obj.add("scriptTestDetails", getScriptTestDetail(jenkinsParamObj.getScenario()));
     
      obj.addProperty("numUser", totalNumOfTcid);
      obj.addProperty("userName", jenkinsParamObj.getUsername());
      
      // The profile id is looked up again for the keyword and inside getTpDetails. An unknown
      // profile gives id 0 in all three places.
      obj.add("hostMapping", getHostMapData(getProfileId(jenkinsParamObj.getProfile())));
      
      obj.add("Browser", new JsonArray());
      obj.addProperty("maxParallelExecution", 1);
      obj.addProperty("executionOrder", 1);
      obj.addProperty("datasetname", "");
      
      // The keyword text is added as a string property, not as parsed JSON, whether it comes from
      // the profile or from the built-in default.
      obj.addProperty("keyword", getKeyword(getProfileId(jenkinsParamObj.getProfile())));
      obj.add("testplandetails", getTpDetails(jenkinsParamObj));
      
      //cluster
      if(jenkinsParamObj.isCluster())
      {
        // Lists only active worker nodes, and the key is left out entirely when the cluster flag
        // is off.
        obj.add("clusterInfo", getClusterInfo());
      }
      
      // The connection string is used directly as the prefix of the endpoint path, so it must
      // already end with a slash.
      URL url = new URL(jenkinsParamObj.getURLConnectionString());
      
      String response = NTUtils.getHttpResponse("POST",
                                                 jenkinsParamObj.getURLConnectionString() + "nettest/rest/webapi/createTestScenario?localAddress=" + url.getProtocol()+ "://" + url.getHost()+ ":" + url.getPort() + "&access_token=YOUR_ACCESS_TOKEN", 
                                                 obj.toString());
      
      return response;
    }
    catch(Exception ex)
    {
      Log.stackTraceLog(className, "startTest", "", "", "Exception: ", ex);
    }
    
    return null;
  }
  
  /**
   * Collects every actual-to-recorded host pair of the profile. An unknown profile or a query
   * error gives an empty array, never null.
   */
  private JsonArray getHostMapData(int profileId)
  {
    JsonArray hostJArray = new JsonArray();
    ResultSet rs = null;
    
    try
    {
      String query = "select * from ntprofilehostmapping_" + Config.getClientId() + " where profileid = " + profileId;
      Log.debugLog(className, "getHostMapData", "", "", "query-" + query);
      
      rs = DBConnectionManager.executeQuery(query);
      while(rs.next())
      {
        JsonObject hostMapObj = new JsonObject();
        hostMapObj.addProperty("actualhost", rs.getString("actualhost"));
        hostMapObj.addProperty("recordedHost", rs.getString("recordedhost"));
        hostMapObj.addProperty("profileid", rs.getInt("profileid"));
        
        hostJArray.add(hostMapObj);
      }
    }
    catch(Exception ex)
    {
      Log.stackTraceLog(className, "getHostMapData", "", "", "Exception: ", ex);
    }
    
    return hostJArray;
  }
  
  /**
   * Doubles single quotes so the value can be placed inside a quoted SQL literal.
   */
  private static String escapeSql(String value)
  {
    return value == null ? null : value.replace("'", "''");
  }
  
  /**
   * Finds the test-case ids of the named test plan, joins them into a comma-separated list and
   * loads their details. Example: ids 5 and 9 become "5,9". Returns null on error, and in that
   * case totalNumOfTcid keeps its old value.
   */
  private JsonArray getScriptTestDetail(String scenario)
  {
    JsonArray scriptDetailArray = new JsonArray();
    ResultSet rs = null;
    
    try
    {
      String query = "select tcid from nttestplan_" +Config.getClientId() +" a inner join nttestplanrecord_" + Config.getClientId() + " b on a.id = b.testplanid where a.name = '" + escapeSql(scenario) + "'";
      Log.debugLog(className, "getScriptTestDetail", "", "", "query-" + query);
      
      rs = DBConnectionManager.executeQuery(query);
      String tcids = "";
      while(rs.next())
      {
        // The ternary adds the first id without a leading comma.
        tcids += (tcids.equals("")?rs.getInt("tcid") : "," + rs.getInt("tcid"));
      }
      
      scriptDetailArray = getTcidDetails(tcids);
      Log.debugLog(className, "getScriptTestDetail", "", "", "scriptDetailArr-" + scriptDetailArray);
      totalNumOfTcid = scriptDetailArray.size();
      return scriptDetailArray;
    }
    catch(Exception ex)
    {
      Log.stackTraceLog(className, "getScriptTestDetail", "", "", "Exception: ", ex);
    }
    
    return null;
    
  }
  
  /**
   * Expects a comma-separated id list that is placed inside the IN clause. Each matching record
   * becomes one object: numUser and userIteration are always the string "1", and scriptName is the
   * third slash-separated part of scripturl, taken with split_part. Example: "a/b/c/d" gives "c".
   * Returns null when the query fails.
   */
  private JsonArray getTcidDetails(String tcids)
  {
    JsonArray scriptDetailArray = new JsonArray();
    ResultSet rs = null;

    try
    {
      String query = "select tcid, split_part(scripturl,'/',3) as scriptname, priority from nttestcaserecord_" + Config.getClientId() + " where tcid in (" + tcids + ")";
      Log.debugLog(className, "getTcidDetails", "", "", "query-" + query);
      
      rs = DBConnectionManager.executeQuery(query);
      Log.debugLog(className, "getTcidDetails", "", "", "rss-" + rs);
      while(rs.next())
      {
        JsonObject tcidDetailObj = new JsonObject();
        tcidDetailObj.addProperty("tcid", rs.getInt("tcid"));
        tcidDetailObj.addProperty("scriptName", rs.getString("scriptname"));
        tcidDetailObj.addProperty("numUser", "1");
        tcidDetailObj.addProperty("userIteration", "1");
        tcidDetailObj.addProperty("priority", rs.getString("priority"));
        Log.debugLog(className, "getTcidDetails", "", "", "tcidDetailObj-" + tcidDetailObj);
        
        scriptDetailArray.add(tcidDetailObj);
      }

      Log.debugLog(className, "getTcidDetails", "", "", "scriptDetailArray-" + scriptDetailArray);
      return scriptDetailArray;
    }
    catch(Exception ex)
    {
      Log.stackTraceLog(className, "getTcidFromTestPlanName", "", "", "Exception: ", ex);
    }
    return null;
    
  }
  
  /**
   * Builds the testplandetails object: one tcid/tpid pair per plan record, plus the run name,
   * description, profile id, release and build from the DTO. tpid ends up as the id of the last
   * row read, or 0 when no plan has that name, and it is sent as a string.
   */
  private JsonObject getTpDetails(JenkinsParameterDTO jenkinsParamObj)
  {
    JsonArray tpDetailArray = new JsonArray();
    ResultSet rs = null;
    
    JsonObject jenkinsParam = new JsonObject();
    
    try
    {
      String query = "select id, tcid from nttestplan_" +Config.getClientId() +" a inner join nttestplanrecord_" + Config.getClientId() + " b on a.id = b.testplanid where a.name = '" + escapeSql(jenkinsParamObj.getScenario()) + "'";
      Log.debugLog(className, "getTpDetails", "", "", "query-" + query);
      
      rs = DBConnectionManager.executeQuery(query);
      String tcids = "";
      int tpid = 0;
      while(rs.next())
      {
        JsonObject tpDetail = new JsonObject();
        tpDetail.addProperty("tcid", rs.getInt("tcid"));
        tpid = rs.getInt("id");
        tpDetail.addProperty("tpid", tpid);
        
        tpDetailArray.add(tpDetail);
      } 
      
      jenkinsParam.add("testplandetail", tpDetailArray);
      jenkinsParam.addProperty("tpid", "" + tpid);
      jenkinsParam.addProperty("testrunname", jenkinsParamObj.getName());
      jenkinsParam.addProperty("description", jenkinsParamObj.getDescription());
      jenkinsParam.addProperty("profileid", getProfileId(jenkinsParamObj.getProfile()));
      jenkinsParam.addProperty("release", jenkinsParamObj.getRelease());
      jenkinsParam.addProperty("build", jenkinsParamObj.getBuild());
      jenkinsParam.addProperty("maxExecution", -1);
    
      return jenkinsParam;
    }
    catch(Exception ex)
    {
      Log.stackTraceLog(className, "getScriptTestDetail", "", "", "Exception: ", ex);
    }
    
    return null;
    
  }
  
  /**
   * Returns the id of the profile with this name. When several rows match, the last one read wins;
   * no match or an error gives 0.
   */
  private int getProfileId(String profile)
  {
    int profileId = 0;
    ResultSet rs = null;
    
    try
    {
      String query = "select id from  ntexecutionprofile_" + Config.getClientId() + " where name = '" + escapeSql(profile) + "'";
      Log.debugLog(className, "getProfile", "", "", "query-" + query);
      
      rs = DBConnectionManager.executeQuery(query);
      while(rs.next())
      {
        profileId = rs.getInt("id"); 
      }
      
      return profileId;
    }
    catch(Exception ex)
    {
      Log.stackTraceLog(className, "getProfile", "", "", "Exception: ", ex);
    }
    
    return 0;
    
  }
  
  /**
   * Returns the keyword JSON text stored for the profile, and the last row wins when there are
   * several. No row, an empty value or an error returns the built-in default. A NULL column also
   * ends in the default, because the equals call throws and the catch takes over.
   */
  private String getKeyword(int profileId)
  {
    String keywordJson = "";
    String defaultKeyword = "{ \"G_DEBUG \": \"ALL 1 \", \"G_RBU_WAITTIME_AFTER_ONLOAD \": \"ALL 10000 \", \"MAX_DEBUG_LOG_FILE_SIZE \":1024, \"G_RBU_WAIT_UNTIL \": \"ALL 30 \", \"G_SESSION_RETRY \": \"ALL 1 5000 \", \"G_PAGE_THINK_TIME \": \"ALL ALL 2 1000 \", \"G_RBU_HAR_TIMEOUT \": \"ALL 66 \", \"G_OVERRIDE_RECORDED_THINK_TIME \": \"ALL ALL 1 \", \"G_RBU \": \"ALL ALL 1 1 0 1 1 \", \"G_RBU_RELOAD_HAR \": \"ALL 1 \", \"G_TRACING \": \"ALL 4 1 0 0 0 0 \", \"G_RBU_HAR_SETTING \": \"ALL 1 0 1 1 \"}";
    
    ResultSet rs = null;
    String query = "";
    
    try
    {
      query = "select keyword from  ntprofilekeywords_" + Config.getClientId() + " where profileid = " + profileId;
      Log.debugLog(className, "getKeyword", "", "", "query-" + query);
      
      rs = DBConnectionManager.executeQuery(query);
      while(rs.next())
      {
        keywordJson = rs.getString("keyword");
      }
        
      if(keywordJson.equals(""))
        return defaultKeyword;
      else
      {
        Log.debugLog(className, "getKeyword", "", "", "keywords-->" + keywordJson);
        return keywordJson;
      }
      
    }
    catch(Exception ex)
    {
      Log.stackTraceLog(className, "getKeyword", "", "", "Exception: ", ex);
    }
    
    return defaultKeyword;
    
  }
  
  /**
   * Always marks the cluster as enabled, even when the slave list is empty because no active
   * worker exists or the query failed.
   */
  private JsonObject getClusterInfo()
  {
    JsonObject clusterInfo = new JsonObject();
    
    clusterInfo.addProperty("enableCluster", true);
    clusterInfo.add("slaves", getSlaveInfo());
      
    return clusterInfo;
  }
  
  private JsonArray getSlaveInfo()
  {
    JsonArray slaveInfoArray = new JsonArray();
    ResultSet rs = null;
    
    try
    {
      String query = "select * from  ntworkernodeinfo_" + Config.getClientId();
      
      rs = DBConnectionManager.executeQuery(query);
      Log.debugLog(className, "getSlaveInfo", "", "", "query-" + query);
      while(rs.next())
      {
        boolean active = rs.getBoolean("active");
        Log.debugLog(className, "getSlaveInfo", "", "", "active-" + active);
        if(active)
        {
          JsonObject slaveInfo = new JsonObject();
          slaveInfo.addProperty("slave", rs.getString("protocol") + "://" + rs.getString("tomcat_ip") + ":" + rs.getString("tomcat_port"));
          slaveInfo.addProperty("id", rs.getInt("id"));
          slaveInfo.addProperty("controllerName", rs.getString("controller_name"));
          slaveInfo.addProperty("active", true);
          
          slaveInfoArray.add(slaveInfo);
        }
      }
    }
    catch(Exception ex)
    {
      Log.stackTraceLog(className, "getSlaveInfo", "", "", "Exception: ", ex);
    }
    
    return slaveInfoArray;
    
  }
}
