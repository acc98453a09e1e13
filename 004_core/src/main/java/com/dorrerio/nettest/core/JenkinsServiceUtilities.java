/*
 * Serves two requests that arrive as JSON: listing the scenarios or test plans a user may run, and
 * creating a test scenario on a remote server. getScenarioList parses the request and hands it to
 * getList, which calls authenticateUser (which uses getUrl) and then fills the list either from
 * the nsu_show_scenarios command (rows filtered by getCmdResult) or from a remote HTTP call in
 * getNtTestSuit. startTest maps the request onto JenkinsParameterDTO and assembles the scenario
 * body from database lookups keyed by Config.getClientId() table suffixes before posting it. The
 * only state shared between methods is the parser field and totalNumOfTcid, so startTest must read
 * the count only after getScriptTestDetail has run.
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
import java.util.Iterator;
import java.util.Vector;

import org.json.simple.JSONArray;

import pac1.Bean.acl.main.ACLPrivileges;
import pac1.Bean.jenkins.JenkinsUtilities;

public class JenkinsServiceUtilities {

  /**
   * Tag passed as the first argument to every Log call in this class.
   */
  private static String className = "JenkinsServiceUtilities";

  /**
   * Created on first use in getScenarioList and then reused by later calls on the same instance.
   */
  private JsonParser parser = null;
  /**
   * Holds the number of script entries found by the latest getScriptTestDetail call; startTest
   * reads it as the numUser value, so it is only meaningful after that call.
   */
  private int totalNumOfTcid = 0;

  /**
   * This method parses input json object , authenticate user and return list of scenarios.
   * 
   * @param recievedJSonObject
   * @return
   */

  public String getScenarioList(String recievedJSonObject) {

    // Stays false only on paths that throw; otherwise it carries getList's result into the
    // "Status" property.
    boolean status = false;
    Log.debugLogAlways("NTRestService", "getScenarioList", "", "", "Method Started");
    JsonObject jsonObject;
    try {
      if (parser == null)
        parser = new JsonParser();
      // Throws for text that is not a JSON object, which ends in the catch block and a null return
      // rather than a status reply.
      jsonObject = parser.parse(recievedJSonObject).getAsJsonObject();
      // getList adds its SCENARIOLIST entry to this same object, so the reply returned below
      // echoes the request fields plus the list and Status.
      status = getList(jsonObject);
      jsonObject.addProperty("Status", status);
      return jsonObject.toString();
    } catch (Exception e) {
      Log.stackTraceLog("NTRestService", "getScenarioList", "", "", "getting scenario list ", e);
    }
    return null;
  }

  /**
   * This method will executes command and fetch username, project, subproject info and item list. This will fetch these
   * data with help of getCmdResult method which parses and filters data coming from command to creates json array.
   * 
   * @param jsonObject
   * @return
   */
  public boolean getList(JsonObject jsonObject) {

    if (Log.getDebugLevel() > 0)
      Log.debugLogAlways(className, "getScenariosList", "", "", "Method Started with parameter recievedJSonObject : " + jsonObject);
    // Each of the five get(...).getAsString() calls throws if its key is absent; the catch block
    // then turns that into a false return.
    try {
      JSONArray jSONArray;
      // parsing the recieved json obj to fetch the username , project , subproject and Item List
      String username = jsonObject.get(JenkinsUtilities.JSONKeys.USERNAME.getValue()).getAsString();
      String project = jsonObject.get(JenkinsUtilities.JSONKeys.PROJECT.getValue()).getAsString();
      String subproject = jsonObject.get(JenkinsUtilities.JSONKeys.SUBPROJECT.getValue()).getAsString();
      String testMode = jsonObject.get(JenkinsUtilities.JSONKeys.TESTMODE.getValue()).getAsString();
      String urlString = jsonObject.get(JenkinsUtilities.JSONKeys.URLCONNECTION.getValue()).getAsString();

      if (Log.getDebugLevel() > 0)
        Log.debugLogAlways(className, "getScenariosList", "", "", "User : " + username + ", Project : " + project + ", SubProject : " + subproject + ", testMode : " + testMode + " , urlString : " + urlString);

      // This function Authenticate user using username and password received from jenkins
      if (!authenticateUser(jsonObject, Log.getDebugLevel()))
        return false;

      // Test mode "N" lists scenarios by running a local command; any other mode asks the remote
      // server for its test plan names.
      if ("N".equals(testMode)) {
        // Generate command need to be executed on the basis of Authentication and calls getResult function
        String cmd = "nsu_show_scenarios";
        // The project and subproject are joined with a slash, so the command receives them as a
        // single -p argument.
        String args = " -p " + project + '/' + subproject;

        // Here we are execute the command and then filtering the data like -( Project , subproject , scenario list )
        Vector cmdResultVector = new CmdExec().getResultByCommand(cmd, args, 0, username, null);

        // Creating Json Array of Scenario List
        jSONArray = getCmdResult(cmdResultVector, "scenario");

        // The command output is split per line into project|subproject|scenario columns, and only
        // the third column is kept.
        Log.debugLogAlways(className, "getScenariosList", "", "", "Scenario List is: " + jSONArray);

        // creating and packaing json object here
        if (jSONArray != null)
          jsonObject.add("SCENARIOLIST", new JsonParser().parse(jSONArray.toJSONString()).getAsJsonArray());
      } else {
        // Plan names come from the server at urlString; only its protocol, host and port are
        // reused to build the request.
        JSONArray netTestPlanList = getNtTestSuit(urlString);
        jsonObject.add("SCENARIOLIST", new JsonParser().parse(netTestPlanList.toJSONString()).getAsJsonArray());
      }
      // A true result means authentication passed and the lookup did not throw; SCENARIOLIST may
      // still be missing or empty.
      return true;
    } catch (Exception e) {
      Log.stackTraceLog(className, "getScenariosList", "", "", "Exception ", e);
      return false;
    }
  }

  /**
   * Fetches the test plan list as a JSON array of objects and keeps only each object's "name"
   * element, in server order; returns null when the URL, request or parse fails.
   */
  private  JSONArray getNtTestSuit(String urlString ) {

   try{
     JSONArray  array = new JSONArray();
    URL obj = new URL(urlString);
    String protocol = obj.getProtocol();
    String host = obj.getHost();
    // URL.getPort returns -1 when the URL names no port, so the scheme's default port is used
    // instead (for example 443 for https); the rebuilt base therefore always has an explicit port.
    int port = obj.getPort() == -1 ? obj.getDefaultPort() : obj.getPort();
    urlString = protocol+"://"+host + ":"+port;
    Log.debugLogAlways(className, "getScenariosList", "", "", "urlString: " + urlString);
    urlString += "/nettest/rest/webapi/gettestplanlist?&access_token=YOUR_ACCESS_TOKEN";
    String result = NTUtils.getHttpResponse("GET", urlString, "");
    JsonArray testcases = new  JsonParser().parse(result).getAsJsonArray();
    Iterator<JsonElement> it = testcases.iterator();
    while (it.hasNext()) {
      JsonElement test = it.next();
      array.add(test.getAsJsonObject().get("name"));
    }
    return array;
   }catch(Exception e) {
     Log.stackTraceLog(className, "getNtTestSuit", "", "", "Exception ", e);
   }
   return null;
  }

  /**
   * Returns true only when the validation reply has "status" equal to "Success"; missing, other or
   * unparsable replies and any exception all give false.
   */
  public static boolean authenticateUser(JsonObject recievedJSonObject, int debugLevel) {
    if (debugLevel > 0)
      Log.debugLogAlways(className, "authenticateUser", "", "", "Method Started With Parameter, recieved json Object :" + recievedJSonObject);

    // Starts as "fail" so a reply without a "status" field counts as a failed login.
    String statusResponse = "fail";
    String errMsg = "";
    String userName = "";
    String password = "";
    String connectionString = "";
    try {
      // Missing keys leave the empty-string defaults in place instead of throwing.
      if (recievedJSonObject.get(JenkinsUtilities.JSONKeys.USERNAME.getValue()) != null) 
        userName = recievedJSonObject.get(JenkinsUtilities.JSONKeys.USERNAME.getValue()).getAsString();

      if (recievedJSonObject.get(JenkinsUtilities.JSONKeys.PASSWORD.getValue()) != null) 
        password = recievedJSonObject.get(JenkinsUtilities.JSONKeys.PASSWORD.getValue()).getAsString();

      if (recievedJSonObject.get(JenkinsUtilities.JSONKeys.URLCONNECTION.getValue()) != null)
        connectionString = recievedJSonObject.get(JenkinsUtilities.JSONKeys.URLCONNECTION.getValue()).getAsString();

      if (debugLevel > 0)
        Log.debugLogAlways(className, "authenticateUser", "", "", "Arguments are username  = " + userName + " , password = ****" + " , url connection string = " + connectionString);

      // When JENKINS_LOCAL_IP is configured, getUrl swaps it in for the host in the connection
      // string; an empty value keeps the original host.
      String tomcatIp = (Config.getValue("JENKINS_LOCAL_IP") == null) ? "" : Config.getValue("JENKINS_LOCAL_IP");
      String jenkinsURL = getUrl(connectionString, tomcatIp);
      if (debugLevel > 0)
        Log.debugLogAlways(className, "authenticateUser", "", "", "Url Address = " + jenkinsURL);

      // The user name is sent both as productKey and as userName; the password goes to
      // getUserValidate separately rather than into this query string.
      String urlString = jenkinsURL + "DashboardServer/acl/user/authenticateJenkinUser?" + "productKey=" + userName + "&userName=" + userName + "&isRequestFrmLogin=" + true;
      
      if (debugLevel > 0)
     Log.debugLogAlways(className, "authenticateUser", "", "", "Url -  :" + urlString);

      
      String response = new ACLPrivileges("", "").getUserValidate(urlString, userName, password);
      JsonObject responseObject = new JsonParser().parse(response).getAsJsonObject();
      // Known status codes become a readable errMsg; any other code, or none, leaves errMsg empty.
      if (responseObject.has("statusCode")) {
        int statusCode = responseObject.get("statusCode").getAsInt();
        if (statusCode == 115) {
          errMsg = " Not able to connect with postgresql. Might be Postgresql is not running. ";
        } else if (statusCode == 116 || statusCode == 117) {
          errMsg = "Not able to connect with tomcat. Might be tomcat is not running. ";
        } else if (statusCode == 113) {
          errMsg = "The user doesn't exist. ";
        }
      }

      // errMsg is always written back onto the request object, even when empty, so callers can
      // read it whatever the outcome.
      recievedJSonObject.addProperty("errMsg", errMsg);
      if (responseObject.get("status") != null)
        statusResponse = responseObject.get("status").getAsString();
      if (statusResponse.equals("Success"))
        return true;
      else
        return false;

    } catch (Exception e) {
      Log.stackTraceLog(className, "authenticatUser", "", "", "Exception in authenticating user", e);
      return false;
    }
  }

  /**
   * This method will gets the result vector,filters the data and fetch project, subproject and scenario list data
   * 
   * @param cmdResultVector
   * @param type
   * @return
   */

  private JSONArray getCmdResult(Vector cmdResultVector, String type) {

    // Expects the first row to be a header and each later row to hold at least
    // project|subproject|scenario separated by pipes.
    Log.debugLogAlways(className, "getCmdResult", "", "", "Method Started with type : " + type);

    JSONArray jsonArray = new JSONArray();
    // A last row that starts with "ERROR" marks a failed command, and the method returns an empty
    // array instead of parsing partial output.
    if ((cmdResultVector.size() > 0) && ((String) cmdResultVector.lastElement()).startsWith("ERROR")) {
      Log.debugLogAlways(className, "getCmdResult", "", "", "Error in executing command: " + cmdResultVector);
      return jsonArray;
    }
    // With only a header row, or no rows, the loop is skipped and the array stays empty.
    if (cmdResultVector.size() > 1) {
      for (int i = 0; i < cmdResultVector.size(); i++) {
        if (i == 0)
          continue;
        String line = (String) cmdResultVector.get(i);
        // The pipe is escaped because split takes a regular expression; for example, "p1|s1|sc1"
        // gives ["p1","s1","sc1"].
        String[] arrLine = line.trim().split("\\|");
        Log.debugLog(className, "getCmdResult", "", "", "line-- " + new Gson().toJson(arrLine));

        if ("project".equals(type)) {
          // indexOf keeps each value once, in first-seen order, so rows sharing a project add it
          // only once.
          if (jsonArray.indexOf(arrLine[0]) < 0)
            jsonArray.add(arrLine[0]);

        } else if ("subproject".equals(type)) {
          if (jsonArray.indexOf(arrLine[1]) < 0)
            jsonArray.add(arrLine[1]);

        } else if ("scenario".equals(type)) {
          if (jsonArray.indexOf(arrLine[2]) < 0)
            jsonArray.add(arrLine[2]);
        }
      }
      Log.debugLog(className, "getCmdResult", "", "", "line jSONArray-- " + jsonArray);

      return jsonArray;

    }
    return jsonArray;
  }

  public static String getUrl(String jenkinsURL, String tomcatIp) {
    try {
      String url = "";
      String urlArr[] = jenkinsURL.split(":");
      if (urlArr.length > 2) {
        if (!tomcatIp.equals("")) {
          urlArr[1] = "//" + tomcatIp;
        }
        String url2 = urlArr[0] + ":" + urlArr[1];
        // Anything after the port, such as a context path, is dropped by keeping only the text
        // before the first slash.
        if (urlArr[2].contains("/")) {
          String[] port = urlArr[2].split("/");
          url = url2 + ":" + port[0];
        } else {
          url = url2 + ":" + urlArr[2];
        }
      } else {
        if (!tomcatIp.equals("")) {
          urlArr[1] = "//" + tomcatIp;
        }
        // Without a port, only the scheme and host part are kept; any path left on the host part
        // stays in place.
        url = urlArr[0] + ":" + urlArr[1];
      }

      // A trailing slash is ensured because callers append paths such as "DashboardServer/..."
      // directly.
      if (!url.trim().endsWith("/"))
        url += "/";
      return url;

    } catch (Exception e) {
      e.printStackTrace();
      return "";
    }
  }

  /**
   * Builds the createTestScenario body from the request and database lookups, POSTs it, and
   * returns the raw server reply, or null if anything throws.
   */
  protected String startTest(String jsonPayload) {
    JsonObject testObject = new JsonObject();
    String scriptName = "";
    try {
      Log.debugLog(className, "startTest", "", "", "Method Start, jsonData->" + jsonPayload);

      JenkinsParameterDTO jenkinsDto = new Gson().fromJson(jsonPayload, JenkinsParameterDTO.class);
      Log.debugLog(className, "startTest", "", "", "Parsed JenkinsParameterDTO object -> " + new Gson().toJson(jenkinsDto));

      Log.debugLog(className, "startTest", "", "", "Parsed profile -> " + jenkinsDto.getProfile());
      Log.debugLog(className, "startTest", "", "", "Parsed project -> " + jenkinsDto.getProject());
      Log.debugLog(className, "startTest", "", "", "Parsed subProject -> " + jenkinsDto.getSubproject());

      testObject.addProperty("projectName", jenkinsDto.getProject());
      testObject.addProperty("subProjectName", jenkinsDto.getSubproject());

      testObject.add("scriptTestDetails", getScriptTestDetail(jenkinsDto.getScenario()));
      // This call also sets totalNumOfTcid, which numUser reads below, so it must run before that
      // line.
      JsonArray scriptArr = getScriptTestDetail(jenkinsDto.getScenario());
      testObject.add("scriptTestDetails", scriptArr);

      // The first script's name is used later as the test group's script in the default keywords
      // when the profile has none.
      if (scriptArr != null && scriptArr.size() > 0) {
        scriptName = scriptArr.get(0).getAsJsonObject().get("scriptName").getAsString();
      }

      Log.debugLog(className, "startTest", "", "", "Extracted scriptName -> " + scriptName);

      testObject.addProperty("numUser", totalNumOfTcid);
      testObject.addProperty("userName", jenkinsDto.getUsername());
      // A profile name with no match gives id 0, so the host-mapping and keyword lookups then find
      // only rows stored with profile 0.
      testObject.add("hostMapping", getHostMapData(getProfileId(jenkinsDto.getProfile())));
      testObject.add("Browser", new JsonArray());
      testObject.addProperty("maxParallelExecution", 1);
      testObject.addProperty("executionOrder", 1);
      testObject.addProperty("datasetname", "");

      testObject.addProperty("keyword", getKeyword(getProfileId(jenkinsDto.getProfile()), scriptName));
      testObject.add("testplandetails", getTpDetails(jenkinsDto));
      testObject.addProperty("scriptType", "RBU");

      if (jenkinsDto.isCluster()) {
        testObject.add("clusterInfo", getClusterInfo());
      }

      URL obj = new URL(jenkinsDto.getURLConnectionString());
      String protocol = obj.getProtocol();
      String host = obj.getHost();
      int port = obj.getPort() == -1 ? obj.getDefaultPort() : obj.getPort();
      // The full connection string is kept as the base, while localAddress carries only its
      // protocol, host and resolved port.
      String urlString = jenkinsDto.getURLConnectionString()
          + "/nettest/rest/webapi/createTestScenario?localAddress="
          + protocol + "://" + host + ":" + port
          + "&access_token=YOUR_ACCESS_TOKEN";

      Log.debugLog(className, "startTest", "", "", "Method Start, resulturl ->" + urlString);
      String result = NTUtils.getHttpResponse("POST", urlString, testObject.toString());
      Log.debugLog(className, "startTest", "", "", "Method Start, result ->" + result);

      return result;

    } catch (Exception e) {
      Log.stackTraceLog(className, "startTest", "", "", "Exception: ", e);
      return null;
    }
  }

  /**
   * Returns one object per mapping row for the profile, and an empty array when there are no rows
   * or the query fails.
   */
  private JsonArray getHostMapData(int profileId) {
    JsonArray hostMappingArr = new JsonArray();
    try {

      String query = "select * from ntprofilehostmapping_" + Config.getClientId() + " where profileid = " + profileId;
      Log.debugLog(className, "getHostMapData", "", "", "query-" + query);
      ResultSet rss = DBConnectionManager.executeQuery(query);
      while (rss.next()) {
        JsonObject hostMappingObj = new JsonObject();
        hostMappingObj.addProperty("actualhost", rss.getString("actualhost"));
        hostMappingObj.addProperty("recordedHost", rss.getString("recordedhost"));
        hostMappingObj.addProperty("profileid", rss.getInt("profileid"));
        hostMappingArr.add(hostMappingObj);
      }
    } catch (Exception e) {
      Log.stackTraceLog(className, "getHostMapData", "", "", "Exception: ", e);
    }
    return hostMappingArr;
  }

  /**
   * Collects the test-case ids recorded under the named plan, looks up their scripts, and records
   * how many were found; returns null on failure.
   */
  private JsonArray getScriptTestDetail(String scenario) {
    JsonArray scriptDetailArr = new JsonArray();

    try {
      // single quotes are doubled so the name stays inside the SQL string literal
      String query = "select tcid from nttestplan_" + Config.getClientId() + " a inner join nttestplanrecord_" + Config.getClientId() + " b on a.id = b.testplanid where a.name = '" + String.valueOf(scenario).replace("'", "''") + "'";

      Log.debugLog(className, "getScriptTestDetail", "", "", "query-" + query);

      ResultSet testDetail = DBConnectionManager.executeQuery(query);
      String finalTc = "";
      while (testDetail.next()) {
        // Builds a comma-separated id list for the IN clause; for ids 4, 7 and 9 the result is
        // "4,7,9".
        finalTc = finalTc + (finalTc.equals("") ? testDetail.getInt("tcid") : "," + testDetail.getInt("tcid"));
      }

      scriptDetailArr = getTcidDetails(finalTc);
      Log.debugLog(className, "getScriptTestDetail", "", "", "scriptDetailArr-" + scriptDetailArr);
      totalNumOfTcid = scriptDetailArr.size();
      return scriptDetailArr;
    } catch (Exception e) {
      Log.stackTraceLog(className, "getScriptTestDetail", "", "", "Exception: ", e);
    }
    return null;
  }

  private JsonArray getTcidDetails(String tcids) {
    JsonArray scriptDetailArray = new JsonArray();

    try {
      // The select takes the last slash-separated segment of scripturl as scriptname, so a URL
      // ending in "/a/b/run" yields "run".
      String query = "SELECT tcid, (regexp_split_to_array(scripturl, '/'))[array_upper(regexp_split_to_array(scripturl, '/'), 1)] AS scriptname," +
          " priority FROM nttestcaserecord_" + Config.getClientId() + " WHERE tcid IN" +
          " (" + tcids + ");";

      Log.debugLog(className, "getTcidDetails", "", "", "query-" + query);
      ResultSet rs = DBConnectionManager.executeQuery(query);
      Log.debugLog(className, "getTcidDetails", "", "", "rss-" + rs);

      while (rs.next()) {
        String name = rs.getString("scriptName");
        name = name.trim();

        Log.debugLog(className, "getTcidDetails", "", "", "fullScriptPath-" + name);
        // Any slash left after trimming is cut again, so only the final segment is kept; with no
        // slash, lastIndexOf is -1 and the whole name stays.
        int endIndex = name.lastIndexOf('/');
        name = name.substring(endIndex + 1);

        JsonObject scriptDetail = new JsonObject();
        scriptDetail.addProperty("tcid", rs.getInt("tcid"));
        scriptDetail.addProperty("scriptName", name);
        // Every script entry gets one user and one iteration; numUser is a string here, while the
        // top-level numUser is a number.
        scriptDetail.addProperty("numUser", "1");
        scriptDetail.addProperty("userIteration", "1");
        scriptDetail.addProperty("priority", rs.getString("priority"));
        Log.debugLog(className, "getTcidDetails", "", "", "tcidDetailObj-" + scriptDetail);
        scriptDetailArray.add(scriptDetail);
      }
      Log.debugLog(className, "getTcidDetails", "", "", "scriptDetailArray-" + scriptDetailArray);

      return scriptDetailArray;
    } catch (Exception e) {
      Log.stackTraceLog(className, "getTcidFromTestPlanName", "", "", "Exception: ", e);
    }

    return null;

  }

  /**
   * Combines the plan's (tcid, tpid) pairs with run metadata from the request; returns null if the
   * query or DTO access throws.
   */
  private JsonObject getTpDetails(JenkinsParameterDTO jdto) {
    JsonArray testPlanDetail = new JsonArray();
    JsonObject tpDetail = new JsonObject();

    try {
      // single quotes are doubled so the name stays inside the SQL string literal
      String query = "select id, tcid from nttestplan_" + Config.getClientId() + " a inner join nttestplanrecord_" + Config.getClientId() + " b on a.id = b.testplanid where a.name = '" + String.valueOf(jdto.getScenario()).replace("'", "''") + "'";

      Log.debugLog(className, "getTpDetails", "", "", "query-" + query);

      ResultSet tpDetailRs = DBConnectionManager.executeQuery(query);
      String tp = "";
      int tpId = 0;
      while (tpDetailRs.next()) {
        JsonObject tpInfo = new JsonObject();
        tpInfo.addProperty("tcid", tpDetailRs.getInt("tcid"));
        // Every row comes from the same plan name, so tpId ends as the id of the last row read, or
        // stays 0 when the plan has no records.
        tpId = tpDetailRs.getInt("id");
        tpInfo.addProperty("tpid", tpId);
        testPlanDetail.add(tpInfo);
      }

      tpDetail.add("testplandetail", testPlanDetail);
      tpDetail.addProperty("tpid", tpId + "");
      tpDetail.addProperty("testrunname", jdto.getName());
      tpDetail.addProperty("description", jdto.getDescription());
      tpDetail.addProperty("profileid", getProfileId(jdto.getProfile()));
      tpDetail.addProperty("release", jdto.getRelease());
      tpDetail.addProperty("build", jdto.getBuild());
      // maxExecution is always sent as -1, whatever the request holds.
      tpDetail.addProperty("maxExecution", -1);
      return tpDetail;
    } catch (Exception e) {
      Log.stackTraceLog(className, "getScriptTestDetail", "", "", "Exception: ", e);
    }
    return null;
  }

  /**
   * Returns the id of the named execution profile; if several rows match, the last one read wins,
   * and no match or an error gives 0.
   */
  private int getProfileId(String profileName) {
    try {
      // single quotes are doubled so the name stays inside the SQL string literal
      String query = "select id from  ntexecutionprofile_" + Config.getClientId() + " where name = '" + String.valueOf(profileName).replace("'", "''") + "'";
      Log.debugLog(className, "getProfile", "", "", "query-" + query);
      ResultSet rs = DBConnectionManager.executeQuery(query);
      int profileId = 0;
      while (rs.next()) {
        profileId = rs.getInt("id");
      }
      return profileId;
    } catch (Exception e) {
      Log.stackTraceLog(className, "getProfile", "", "", "Exception: ", e);
    }
    return 0;
  }

  /**
   * Returns the profile's stored keyword string when one exists, otherwise the fixed default
   * keyword JSON with a test group entry for scriptName.
   */
  private String getKeyword(int profileId, String scriptName) {
    String key = "";
    String defaultKeywords = "{\"SCHEDULE ALL Duration \": \"DURATION SESSIONS 1\", \"G_DEBUG \": \"ALL 1 \", \"DEBUG_TRACE \": \"1 \", \"G_RBU \": \"ALL ALL 1 1 1 1 1 0 \", \"G_RBU_RELOAD_HAR \": \"ALL 1 \", \"G_TRACING \": \"ALL 4 1 0 0 0 0 \"}";
    String testGroup = "TestGroup_0";

    try {
      String query = "select keyword from  ntprofilekeywords_" + Config.getClientId() + " where profileid = " + profileId;
      Log.debugLog(className, "getKeyword", "", "", "query-" + query);

      ResultSet rs = DBConnectionManager.executeQuery(query);
      while (rs.next()) {
        // Only the last row's keyword is kept if the profile has several.
        key = rs.getString("keyword");
      }
      if (!key.equals("")) {
        Log.debugLog(className, "getKeyword", "", "", "keywords-->" + key);

        return key;
      }
    } catch (Exception e) {
      Log.stackTraceLog(className, "getKeyword", "", "", "Exception: ", e);
    }

    // no profile keywords found: fall back to the defaults plus a test group for the script
    testGroup = "SGRP " + testGroup;
    // For script "login" this yields "SGRP TestGroup_0": "NA NA Internet 0 default/default/login/
    // 1".
    String testGrp = "\"" + testGroup + "\": \"NA NA Internet 0 default/default/" + scriptName + "/ 1\"";

    if (defaultKeywords.endsWith("}")) {
      // The closing brace is dropped so the group entry can be added as the last member before the
      // brace is restored.
      defaultKeywords = defaultKeywords.substring(0, defaultKeywords.length() - 1);
      defaultKeywords += ", " + testGrp + "}";
    } else {
      defaultKeywords += ", " + testGrp + "}";
    }

    return defaultKeywords;
  }

  /**
   * Sent only when the request asks for cluster mode; it lists the active worker nodes.
   */
  private JsonObject getClusterInfo() {
    JsonObject clusterInfo = new JsonObject();
    clusterInfo.addProperty("enableCluster", true);
    clusterInfo.add("slaves", getSlaveInfo());
    return clusterInfo;
  }

  private JsonArray getSlaveInfo() {
    JsonArray slaveDetailArr = new JsonArray();
    try {
      // Reads every worker node row for this client; inactive rows are skipped below.
      String query = "select * from  ntworkernodeinfo_" + Config.getClientId();

      ResultSet rs = DBConnectionManager.executeQuery(query);
      Log.debugLog(className, "getSlaveInfo", "", "", "query-" + query);

      while (rs.next()) {
        boolean active = rs.getBoolean("active");
        Log.debugLog(className, "getSlaveInfo", "", "", "active-" + active);
        if (active) {
          JsonObject slaveInfo = new JsonObject();
          slaveInfo.addProperty("slave", rs.getString("protocol") + "://" + rs.getString("tomcat_ip") + ":" + rs.getString("tomcat_port"));
          slaveInfo.addProperty("id", rs.getInt("id"));
          slaveInfo.addProperty("controllerName", rs.getString("controller_name"));
          slaveInfo.addProperty("active", true);
          slaveDetailArr.add(slaveInfo);
        }
      }
    } catch (Exception e) {
      Log.stackTraceLog(className, "getSlaveInfo", "", "", "Exception: ", e);
    }
    return slaveDetailArr;
  }
}
