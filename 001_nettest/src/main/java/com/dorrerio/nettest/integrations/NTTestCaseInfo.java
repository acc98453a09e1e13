/*
 * Keeps per-client rows of remote test-management credentials (user name, password, access key,
 * server URL, and a pairing of a remote project with a git project) in a table named with the
 * client id as suffix, and uses a row's URL and access key to call XML-RPC procedures on that
 * server. Most remote methods start with getUrlDevKey, which reads the URL and key for a user name
 * and returns them as a one-element JSON array. The caller parses that array back, builds a fresh
 * XmlRpcClient, calls one tl.* procedure and flattens the returned structs into a JSON array
 * string. getProjectByUsingUserName, createTestPlanInProject and gettcidByUsingExternalId take the
 * URL and key from their arguments instead, and testlinkcredential finds a row by git project. The
 * only state shared between calls is the static name used in log lines.
 */
package com.dorrerio.nettest.integrations;

import com.dorrerio.nettest.util.Config;
import com.dorrerio.nettest.util.DBConnectionManager;
import com.dorrerio.nettest.util.Log;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.net.MalformedURLException;
import java.net.URL;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.apache.xmlrpc.XmlRpcException;
import org.apache.xmlrpc.client.XmlRpcClient;
import org.apache.xmlrpc.client.XmlRpcClientConfigImpl;

/**
 * Holds no instance fields; the only thing linking one method to another is the rows in the
 * client's credential table, which the insert, update and delete methods change and the lookup
 * methods read.
 */
public class NTTestCaseInfo implements NTTestCaseManagementService
{
  /**
   * Passed as the first argument to every Log call in this class.
   */
  private static String className = "NTTestCaseInfo";

  // Doubles single quotes so a value can be embedded in an SQL string literal
  private static String escapeSql(String value) {
	  // Example: a value x'y becomes x''y, which the database reads back as x'y inside the quotes.
	  // A null stays null and, once concatenated between quotes in a query, becomes the text
	  // 'null'.
	  return value == null ? null : value.replace("'", "''");
  }
 
  /**
   * Inserts one credential row and reads back its generated id through the RETURNING clause, so
   * the caller can later pass that id to updateTestLinkConfig or deleteTestLinkConfigByUsingId.
   * Every text value goes through escapeSql before being placed in single quotes. Returns -1 if
   * the statement yields no row, the same value updateTestLinkConfig refuses to act on.
   */
  public int insertTestLinkConfig(String userName, String password, String testLinkUrl, String accessKey,String gitproject,String testlinkproject) throws SQLException {
		Log.debugLog(className, "insertTestLinkConfig", "", "", "Method started:gitproject :  "+gitproject+" testlinkproject "+testlinkproject );
	  ResultSet rs = null;
      // The table name is built from Config.getClientId(), so each client id reads and writes its
      // own nttestlinkconfig_ table; every query in this class uses the same suffix.
      String query = "insert into nttestlinkconfig_" +  Config.getClientId()
          + " (username , password, accessKey, testLinkUrl,testlinkproject,gitproject) values ('" + escapeSql(userName) + "', '"
          + escapeSql(password) + "', '" + escapeSql(accessKey) + "','"+escapeSql(testLinkUrl)+"','"+escapeSql(testlinkproject)+"','"+escapeSql(gitproject)+"') returning id";
      // Same query with the password and access key masked, for logging
      String loggedQuery = "insert into nttestlinkconfig_" +  Config.getClientId()
          + " (username , password, accessKey, testLinkUrl,testlinkproject,gitproject) values ('" + escapeSql(userName) + "', '****', '****','"
          + escapeSql(testLinkUrl)+"','"+escapeSql(testlinkproject)+"','"+escapeSql(gitproject)+"') returning id";
      Log.debugLog(className, "insertTestLinkConfig", "", "", "insert testlink config query" + loggedQuery);
 
        // Only the executeQuery call is timed, and the duration is logged with the masked query so
        // the password and access key stay out of that log line too.
        long sTime = System.currentTimeMillis();
        rs = DBConnectionManager.executeQuery(query);
        long eTime = System.currentTimeMillis();
        Log.queryDurationLog(className, "insertTestLinkConfigk", -1, eTime - sTime, loggedQuery);
         
         // With RETURNING id a successful insert gives one row whose first column is the new key,
         // e.g. 12, which is returned as is.
         if (rs.next()) 
         {
             return rs.getInt(1);
         }
        return -1;
      
  }

 
	/**
	 * Changes only the testlinkproject column of the row with the given id. The id -1 (the failure
	 * value of insertTestLinkConfig) and a null project are rejected up front with false. True
	 * means the UPDATE was issued; the number of changed rows is not read, so an unknown id still
	 * returns true.
	 */
	public boolean updateTestLinkConfig(int id,String testlinkproject) throws SQLException {
		Log.debugLog(className, "updateTestLinkConfig", "", "", "Method started: testlinkproject "+testlinkproject );
	if( id != -1 &&  testlinkproject != null)
	{
      // The project name is escaped and quoted, while the int id is concatenated directly, which
      // keeps the WHERE clause numeric.
      String query = "update nttestlinkconfig_" +  Config.getClientId()
          + " set testlinkproject ='"+escapeSql(testlinkproject)+"' where id = "+id;
      Log.debugLog(className, "updateTestLinkConfig", "", "", "update testlink config query" + query);
      
        long sTime = System.currentTimeMillis();
        DBConnectionManager.updateQuery(query);
        long eTime = System.currentTimeMillis();
        Log.queryDurationLog(className, "insertTestLinkConfigk", -1, eTime - sTime, query);
        return true;
      } 
   return false;
  }

 
  	/**
  	 * Deletes every row whose id is in the list with one statement. The ids are rendered with
  	 * String.valueOf and joined by commas, e.g. [3, 5, 9] becomes IN (3,5,9); a null element would
  	 * become the word null in that list.
  	 */
  	public boolean deleteTestLinkConfigByUsingId(List<Integer> id) throws SQLException {
   	ResultSet rs = null;
   	
   	String tclinkid = id.stream()
                   .map(String::valueOf)
                   .collect(Collectors.joining(","));
  	
  	
	Log.debugLog(className, "deleteTestLinkConfigByUsingId", "", "", "Method started:id  :  "+tclinkid );
  	String  query = "delete from nttestlinkconfig_" + Config.getClientId()+" WHERE id IN ("+tclinkid+")";
  
    try {
               DBConnectionManager.updateQuery(query); // a DELETE gives no result set to read
               return true; 
       
    } catch (Exception e) { 
    	Log.stackTraceLog(className, "deleteTestLinkConfigByUsingId", "", "",  "Exception:" , e); 
       return false; 
   }
   }

  /**
   * Lists the projects visible to an access key: the URL and key come from the arguments, the key
   * is checked with tl.checkDevKey, and only on success is tl.getProjects called. Each project
   * struct becomes {"projectId", "projectName"}. When the key is rejected the result is a
   * one-element array holding a status failure object with the access key message instead.
   */
  public String getProjectByUsingUserName(String userName,String password,String url,String devkey ) throws XmlRpcException, SQLException {
	  JsonParser parser = new JsonParser();
	  Log.debugLog(className, "getProjectByUsingUserName", "", "",  "Method started: "+ url);
	  JsonArray jsonproject  = new JsonArray();
	  // Starts empty so the loop below adds nothing when the key check fails and tl.getProjects is
	  // never called.
	  Object[] projects = new Object[0];
	  XmlRpcClientConfigImpl config = new XmlRpcClientConfigImpl();
	    try {
	        // A malformed URL is rethrown as an unchecked RuntimeException, so callers see neither
	        // MalformedURLException nor the declared XmlRpcException for this case.
	        config.setServerURL(new URL(url));
	    } catch (MalformedURLException e) {
	        e.printStackTrace();
	        throw new RuntimeException("Invalid URL: " + url, e);
	    }
	    XmlRpcClient client = new XmlRpcClient();
	    client.setConfig(config);

	    Map<String, String>  params = new HashMap<>();
	    // The key is trimmed before use; a null devkey throws NullPointerException here, before
	    // any remote call.
	    params.put("devKey", devkey.trim());

	    // Check if the devKey is valid
	    Object responseObject;
	    try {
	    	responseObject = client.execute("tl.checkDevKey", new Object[]{params});
	    	
	      // The reply is unboxed as a Boolean; any other reply type throws ClassCastException,
	      // which the XmlRpcException handler below does not catch.
	      if ((boolean) responseObject) {
	    	  Log.debugLog(className, "getProjectByUsingUserName", "", "",  "response: true ") ;
	    	      projects = (Object[]) client.execute("tl.getProjects", new Object[]{params});
	    	  
	      } else {
	          JsonObject requestparam = new JsonObject();
	          requestparam.addProperty("status","failure" );
	          requestparam.addProperty("msg","Please check Access Key" );
	          jsonproject.add(requestparam);
	          
	      }
	    } catch (XmlRpcException e) {
	        e.printStackTrace();
	        throw new RuntimeException("Error during XML-RPC call", e);
	    }
	  // Each project struct must carry id and name entries; toString on a missing one throws
	  // NullPointerException. Values are sent as strings whatever type the server used, e.g. the
	  // number 3 becomes "3".
	  for (Object projectObj : projects) {
          @SuppressWarnings("unchecked")
          Map<String, Object> project = (Map<String, Object>) projectObj;
          
          JsonObject requestparam = new JsonObject();
          requestparam.addProperty("projectId",(project.get("id").toString()));
          requestparam.addProperty("projectName", (project.get("name").toString()));
      
          jsonproject.add(requestparam);
          
	  }
	  Log.debugLog(className, "getProjectByUsingUserName", "", "",  "allProject : "+jsonproject.toString()) ;
    return (jsonproject.toString());
   
  }

  /**
   * Lists the test plans of one remote project. The server URL and key are not arguments: they are
   * read for userName through getUrlDevKey and parsed back from its JSON, and the key is checked
   * before tl.getProjectTestPlans is called. Each plan becomes {"planName", "planId"}.
   */
  public String getTestPlanByUsingProjectName (String projecId,String userName) throws XmlRpcException, SQLException {
	  	Log.debugLog( className, "getTestPlanByUsingProjectName", "", "", "Method started: "+projecId +" userName" +userName);
	  	String urldevkey = getUrlDevKey(userName);
	  	JsonParser parser = new JsonParser();
		String url="";
		String devkey = "";
		Object response = null;
		// getUrlDevKey always returns exactly one object, so this loop runs once; when no row
		// matched, url is empty and new URL("") below fails with the Invalid URL RuntimeException.
		JsonArray jsonarry = (JsonArray) parser.parse(urldevkey);  
		for (int i = 0; i < jsonarry.size(); i++) {
			JsonObject feedNode = jsonarry.get(i).getAsJsonObject();
			url = feedNode.get("testLinkUrl").getAsString().trim();
			devkey = feedNode.get("devKey").getAsString();
		}
		Log.debugLog(className, "getTestPlanByUsingProjectName", "", "", "testLinkUrl: "+ url);
		JsonArray jsonproject  = new JsonArray();
    	  
		XmlRpcClientConfigImpl config = new XmlRpcClientConfigImpl();
	    try {
	        config.setServerURL(new URL(url));
	    } catch (MalformedURLException e) {
	        e.printStackTrace();
	        throw new RuntimeException("Invalid URL: " + url, e);
	    }
	    XmlRpcClient client = new XmlRpcClient();
	    client.setConfig(config);

	    Map<String, String>  params = new HashMap<>();
	    params.put("devKey", devkey.trim());

	    // Check if the devKey is valid
	    Object responseObject;
	    try {
	    	responseObject = client.execute("tl.checkDevKey", new Object[]{params});
	   
    	    // Same check as in getProjectByUsingUserName: a non-Boolean reply throws
    	    // ClassCastException, which escapes the XmlRpcException handler.
    	    if ((boolean) responseObject) {
	    	  Log.debugLog(className, "getTestPlanByUsingProjectName", "", "",  "response: true") ;
    		  // The project id goes into the same map that already holds the trimmed key, so one
    		  // parameter struct carries both to tl.getProjectTestPlans.
    		  params.put("testprojectid", projecId );
    		   response = client.execute("tl.getProjectTestPlans", new Object[]{params});
	    	 
	      } else {
	          JsonObject requestparam = new JsonObject();
	          requestparam.addProperty("status","failure" );
	          requestparam.addProperty("msg","Please check Access Key" );
	          jsonproject.add(requestparam);
	          
	      }
	    } catch (XmlRpcException e) {
	        e.printStackTrace();
	        throw new RuntimeException("Error during XML-RPC call", e);
	    }
	    // response stays null when the key check failed, so that case returns the plain text "No
	    // Test Plans available" rather than JSON, and the failure object added above is not
	    // returned.
	    if (response == null) {
	        Log.debugLog(className, "getTestPlanByUsingProjectName", "", "",  "No Test Plans fetched.");
	        return "No Test Plans available";
	    } else if (response instanceof Object[]) {
	        Object[] testPlans = (Object[]) response;
	        for (Object planObj : testPlans) {
	        	JsonObject requestparam = new JsonObject();
	        	@SuppressWarnings("unchecked")
		        Map<String, Object> project = (Map<String, Object>) planObj;
	        	// The name is cast to String while the id goes through toString, so a non-string
	        	// name throws ClassCastException and a missing id throws NullPointerException.
	        	requestparam.addProperty("planName", (String) project.get("name") );
	        	requestparam.addProperty("planId", (project.get("id").toString()) );
	        	jsonproject.add(requestparam);
	        }
	    } else if (response instanceof String) {
	    	// A String reply is only logged; since the key check passed, nothing was added to the
	    	// array and the method returns "[]".
	    	Log.debugLog(className, "getTestPlanByUsingProjectName","", "",  "Error from API: " + (String) response);
	    } else {
	    	// Any other reply type is likewise only logged by class name, and "[]" is returned.
	    	Log.debugLog(className, "getTestPlanByUsingProjectName", "", "",  "Unexpected API Response Type: " + response.getClass().getName());
	    }
	    return jsonproject.toString();
	  }
	  
  /**
   * Reads the URL and access key stored for a user name and wraps them as a one-element JSON array
   * with testLinkUrl and devKey; most remote methods in this class start here. With no matching
   * row both values are empty strings, and a SQL NULL column is stored as JSON null by
   * addProperty.
   */
  public String getUrlDevKey(String userName) throws SQLException, XmlRpcException {
	  
		Log.debugLog(className, "getUrlDevKey", "", "",  "Method started: "+ userName  );
	    ResultSet rs = null;
	    String url="";
	    String devkey="";
		// The user name is trimmed before escaping, so "  ops " matches a row stored as "ops"; a
		// null userName throws NullPointerException here.
		String query = "Select testlinkurl,accesskey from  nttestlinkconfig_"+Config.getClientId() +" where username = '"+ escapeSql(userName.trim())+"'";
		Log.debugLog(className, "getProjectByUsingUserName", "", "",  " query"+query) ;
			
		long sTime = System.currentTimeMillis();
		rs = DBConnectionManager.executeQuery(query);
	    long eTime = System.currentTimeMillis();
	    Log.queryDurationLog(className, "insertTestLinkConfigk", -1, eTime - sTime, query);
	    
	    // Each matching row overwrites the previous values, so when several rows share a user name
	    // the last one returned wins, and the query sets no order for them.
	    while (rs.next()) {
	         url = rs.getString("testlinkurl");
	         devkey = rs.getString("accesskey");
	        
	   	}
	    JsonObject requestparam = new JsonObject();
	    requestparam.addProperty("testLinkUrl",(url));
	    requestparam.addProperty("devKey", (devkey));
	    JsonArray jsonArray = new JsonArray();
	    jsonArray.add(requestparam);
		return jsonArray.toString();
	  }
  /**
   * Lists the builds of a test plan as {"buildId","buildName","releaseDate"} objects. Unlike its
   * neighbours it skips tl.checkDevKey. Every exception inside the try, including a bad URL, a
   * non-array reply or a missing field, is printed and swallowed, so the caller gets whatever
   * objects were added before the failure.
   */
  public String getReleaseAndBuildByUsingTestPlan(String testPlanId,String userName) throws SQLException, XmlRpcException {
	  String urldevkey = getUrlDevKey(userName);
	  JsonParser parser = new JsonParser();
	  String url = "";
	  String devkey = "";
	  JsonArray jsonReleaseBuild = new JsonArray();
	  
	  JsonArray jsonarry = (JsonArray) parser.parse(urldevkey);  
			// Same one-pass loop as elsewhere; here url is trimmed but devkey is sent exactly as
			// stored.
			for (int i = 0; i < jsonarry.size(); i++) {
				JsonObject feedNode = jsonarry.get(i).getAsJsonObject();
				url = feedNode.get("testLinkUrl").getAsString().trim();
				devkey = feedNode.get("devKey").getAsString();
			}
	  try {
	      // Create XML-RPC configuration
	      XmlRpcClientConfigImpl config = new XmlRpcClientConfigImpl();
	      config.setServerURL(new URL(url));

	      // Initialize XML-RPC client
	      XmlRpcClient client = new XmlRpcClient();
	      client.setConfig(config);

	      // Create parameters for API call
	      Map<String, String> params = new HashMap<>();
	      params.put("devKey", devkey);
	      params.put("testplanid", testPlanId);

	      // Call the getBuildsForTestPlan API
	      Object[] builds = (Object[]) client.execute("tl.getBuildsForTestPlan", new Object[]{params});

	      // A null or empty builds array only prints a note, and the result stays "[]".
	      if (builds != null && builds.length > 0) {
	          for (Object buildObj : builds) {
	              JsonObject requestparam = new JsonObject();
	        	  @SuppressWarnings("unchecked")
	        	  Map<String, Object> build = (Map<String, Object>) buildObj;
	        	  requestparam.addProperty("buildId", (build.get("id").toString()) );
	          	  requestparam.addProperty("buildName",(build.get("name").toString())  );
	          	  // A build without release_date makes toString throw; the catch below then
	          	  // returns only the builds converted before it.
	          	  requestparam.addProperty("releaseDate",(build.get("release_date").toString()) );
	          	  jsonReleaseBuild.add(requestparam);

	          }
	      } else {
	          System.out.println("      No builds found.");
	      }

	  } catch (Exception e) {
	      // Log the error and handle it gracefully
	      System.err.println("Error while fetching releases and builds: " + e.getMessage());
	      e.printStackTrace();
	  }
	  return jsonReleaseBuild.toString();
	  }
	 
  /**
   * Returns every credential row of the client's table as JSON objects with testLinkUrl, devKey,
   * userName, Id, testlinkproject and gitproject; the password column is not read. Each text
   * column goes through toString, so a SQL NULL in any of them (JDBC getString returns null)
   * throws NullPointerException, which is not caught here.
   */
  public String getConfigData() throws SQLException {
		Log.debugLog(className, "getConfigData", "", "", "Method started: "  );
	  	ResultSet rs = null;
	  	String url="";
	    String devkey="";
	    JsonArray jsonArray = new JsonArray();
		String query = "Select * from  nttestlinkconfig_"+Config.getClientId();
		Log.debugLog(className, "getProjectByUsingUserName", "", "",  " query"+query) ;
		
		long sTime = System.currentTimeMillis();
		rs = DBConnectionManager.executeQuery(query);
	    long eTime = System.currentTimeMillis();
	    Log.queryDurationLog(className, "insertTestLinkConfigk", -1, eTime - sTime, query);
		// One object per row; the int id is added as a JSON number, the other columns as strings.
		while (rs.next()) {
			
			JsonObject requestparam = new JsonObject();
	       url = rs.getString("testlinkurl");
	       devkey = rs.getString("accesskey");
	       requestparam.addProperty("testLinkUrl",(url).toString());
		   requestparam.addProperty("devKey", (devkey).toString());
		   requestparam.addProperty("userName", (rs.getString("username").toString()));
		   requestparam.addProperty("Id", (rs.getInt("id")));
		   requestparam.addProperty("testlinkproject", (rs.getString("testlinkproject").toString()));
		   requestparam.addProperty("gitproject", (rs.getString("gitproject").toString()));
		   jsonArray.add(requestparam);
		   
		}
		
		return jsonArray.toString();
	  }
  /**
   * Creates an active, open build in a test plan through tl.createBuild using the URL and key
   * stored for userName. The first struct of the reply becomes {"ID","Msg"} from its id and
   * message; an empty reply becomes a single Msg object saying nothing was received. Either way
   * the result is a one-element array.
   */
  public String createBuildAndRelease(String userName,String testPlanId,String buildName,String buildNotes) throws SQLException, XmlRpcException {
	  
	  String urldevkey = getUrlDevKey(userName);
		Log.debugLog(className, "createBuildAndRelease", "", "", "Method started: " +userName  );
	  	JsonArray jsonBuild = new JsonArray();
	  	JsonObject jsonBuildrequest = new JsonObject();
	  	JsonParser parser = new JsonParser();
	  	String url = "";
	  	String devkey = "";
	  	JsonArray jsonarry = (JsonArray) parser.parse(urldevkey);  
			// Here both url and devkey are trimmed before use.
			for (int i = 0; i < jsonarry.size(); i++) {
				JsonObject feedNode = jsonarry.get(i).getAsJsonObject();
				url = feedNode.get("testLinkUrl").getAsString().trim();
				devkey = feedNode.get("devKey").getAsString().trim();
  	
			}
  	try {
		    // Create XML-RPC configuration
		    XmlRpcClientConfigImpl config = new XmlRpcClientConfigImpl();
		    try {
		        config.setServerURL(new URL(url));
		    } catch (MalformedURLException e) {
		        e.printStackTrace();
		        throw new RuntimeException("Invalid URL: " + url, e);
		    }
		
		    // Initialize XML-RPC client
		    XmlRpcClient client = new XmlRpcClient();
		    client.setConfig(config);
		
		    // Create parameters for API call
		    Map<String, Object> params = new HashMap<>();
		    params.put("testplanid", testPlanId);
		    params.put("buildname", buildName);
		    // Notes are trimmed, so a null buildNotes throws NullPointerException before the
		    // remote call is made.
		    params.put("buildnotes", buildNotes.trim());
		    params.put("active", true);
		    params.put("open", true); // Mark the build as open for test execution
		    params.put("devKey", devkey);
		
		    // Call the createBuild API
		    Object[] response = (Object[]) client.execute("tl.createBuild", new Object[]{params});
		
		    // Process the response
		    if (response.length > 0) {
		    	// The first element must be a struct with id and message; a missing message makes
		    	// toString throw NullPointerException, and a reply that is not an Object[] throws
		    	// ClassCastException at the cast of the reply, and neither is caught here.
		    	@SuppressWarnings("unchecked")
				Map<String, Object> buildNode = (Map<String, Object>) response[0];
		    	 Log.debugLog(className, "createBuildAndRelease", "", "", " id "+buildNode.get("id")+ " msg : "+buildNode.get("message").toString());
		    	jsonBuildrequest.addProperty("ID",buildNode.get("id").toString() );
		    	jsonBuildrequest.addProperty("Msg",buildNode.get("message").toString() );
		    	jsonBuild.add(jsonBuildrequest);
		    } else {
		        System.out.println("No response received from TestLink.");
		        jsonBuildrequest.addProperty("Msg", "No response received from TestLink.");
		    	jsonBuild.add(jsonBuildrequest);
		    }
  	} catch (XmlRpcException e) {
	        e.printStackTrace();
	        throw new RuntimeException("Error during XML-RPC call", e);
  		}
  	return jsonBuild.toString();
  }
  /**
   * Creates a test plan in the project named by testProjectName, taking URL and key from the
   * arguments rather than the credential table. The plan is requested as active and not public.
   * Returns true when the first struct of the reply has a status key, and false when it has none
   * or the reply array is empty.
   */
  public boolean createTestPlanInProject(String url,String devKey, String testProjectName, String testPlanName, String notes) throws SQLException, XmlRpcException {
	    Log.debugLog(className, "createTestPlanInProject", "", "", "Method started: "+testProjectName+" testLinkUrl : "+url);
	   	JsonArray jsontestplan = new JsonArray();
	    JsonObject jsonplanrequest = new JsonObject();
	    JsonParser parser = new JsonParser();

	    try {
	        // Configure XML-RPC client
	        XmlRpcClientConfigImpl config = new XmlRpcClientConfigImpl();
	        // Unlike the other methods, a malformed URL here is only logged and printed; execution
	        // continues with no server URL set on the config.
	        try {
	            config.setServerURL(new URL(url));
	        } catch (MalformedURLException e) {
	        	Log.debugLog(className, "createTestPlanInProject", "", "", "exeception : "+e);
	            e.printStackTrace();
	        }

	        // Initialize XML-RPC client
	        XmlRpcClient client = new XmlRpcClient();
	        client.setConfig(config);

	        // Create parameters for API call
	        Map<String, Object> params = new HashMap<>();
	        params.put("devKey", devKey);
	        params.put("testplanname", testPlanName);
	        params.put("testprojectname", testProjectName);
	        params.put("notes", notes); // Optional: notes for the test plan
	        params.put("isActive", true); // Optional: set to true for an active test plan
	        params.put("isPublic", false); // Optional: set to false for a private test plan

	        // Log the parameters without the developer key
	        Map<String, Object> loggedParams = new HashMap<>(params);
	        // The copy lets the key be removed for logging while params, which is sent below,
	        // keeps it.
	        loggedParams.remove("devKey");
	        Log.debugLog(className, "createTestPlanInProject", "", "", "params: "+loggedParams);
	        // Call the createTestPlan API
	        Object[] responseArray = (Object[]) client.execute("tl.createTestPlan", new Object[]{params});
	        Log.debugLog(className, "createTestPlanInProject", "", "", "responseArray: "+responseArray.toString() + "responseArray.length : "+ responseArray.length);

	        if ((responseArray != null) && ( responseArray.length > 0 ))
	        { 
	        	@SuppressWarnings("unchecked")
		        Map<String, Object> response = (Map<String, Object>) responseArray[0];
		        Log.debugLog(className, "createTestPlanInProject", "", "", "response "+response.toString());
	
		        // Handle the API response
		        if (response.containsKey("status")) {
		            // Success is decided by the presence of a status key alone; its value is not
		            // tested before true is returned.
		            System.out.println("Test Plan created successfully!");
		            System.out.println("Message: " + response.get("message"));
		            System.out.println("Status: " + response.get("status"));
		            
		            jsonplanrequest.addProperty("Msg", response.get("message").toString());
		            jsonplanrequest.addProperty("Status", response.get("status").toString());
		            Log.debugLog(className, "createTestPlanInProject", "", "", "result  "+jsonplanrequest.toString());
		            return true; 
		        } else {
		            System.out.println("Failed to create test plan.");
		            System.out.println("Response: " + response);
		            Log.debugLog(className, "createTestPlanInProject", "", "", "response  "+response);
		            jsonplanrequest.addProperty("Msg", "Failed to create test plan." );
		            jsonplanrequest.addProperty("Status", "Failed");
		            jsontestplan.add(jsonplanrequest);
		            return false; 
	        }}else {
		            Log.debugLog(className, "createTestPlanInProject", "", "", "response  error");
		            jsonplanrequest.addProperty("Msg", "No response received from the API or response is empty.");
		            System.out.println("No response received from the API or response is empty.");
		            jsontestplan.add(jsonplanrequest);
		            return false;
		        }
	     
	    } catch (XmlRpcException e) {
	        e.printStackTrace();
	        throw new RuntimeException("Error during XML-RPC call", e);
	    }
	  
  
  }
  /**
   * Fetches the test cases assigned to a test plan through tl.getTestCasesForTestPlan with the
   * stored URL and key for userName, and flattens the reply into a JSON array whose values are all
   * strings. The reply is expected to be a struct whose values are handled by type in the branches
   * below; a reply of any other type becomes one object naming its Java class.
   */
  public  String getTestCasesForTestPlan(String userName, String testPlanId) throws SQLException, XmlRpcException {
	  String urldevkey = getUrlDevKey(userName);
	  Log.debugLog(className, "GetTestCasesForTestPlan", "", "", "Method started: " +userName  );
	  	JsonArray jsontestPlanCase = new JsonArray();
	  	JsonParser parser = new JsonParser();
	  	String url = "";
	  	String devkey = "";
	  	JsonArray jsonarry = (JsonArray) parser.parse(urldevkey);  
			for (int i = 0; i < jsonarry.size(); i++) {
				JsonObject feedNode = jsonarry.get(i).getAsJsonObject();
				url = feedNode.get("testLinkUrl").getAsString().trim();
				devkey = feedNode.get("devKey").getAsString().trim();
		}
          // Create XML-RPC configuration
          XmlRpcClientConfigImpl config = new XmlRpcClientConfigImpl();
          try {
              config.setServerURL(new URL(url));
          } catch (MalformedURLException e) {
              e.printStackTrace();
              throw new RuntimeException("Invalid URL: " + url, e);
          }

          // Initialize XML-RPC client
          XmlRpcClient client = new XmlRpcClient();
          client.setConfig(config);

          // Create parameters for API call
          Map<String, Object> params = new HashMap<>();
          params.put("devKey", devkey);
          params.put("testplanid", testPlanId);

          // Call the getTestCasesForTestPlan API
          Object response = client.execute("tl.getTestCasesForTestPlan", new Object[]{params});

          // Process the response
          if ( response instanceof Map) {

        	  Map<?, ?> testCases = (Map<?, ?>) response;
              System.out.println("Test Cases for Test Plan:");
              for (Map.Entry<?, ?> entry : testCases.entrySet()) {
                  String key = (String) entry.getKey();
                  Object value = (Object) entry.getValue();
                  // An array value yields one JSON object per struct inside it, carrying every
                  // field, e.g. [{id:"5", name:"Login"}] gives {"id":"5","name":"Login"}; each
                  // non-struct element becomes one message object.
                  if (value instanceof Object[]) {
                      Object[] detailsArray = (Object[]) value;
                      for (Object detail : detailsArray) {
                          if (detail instanceof Map) {
                              // Handle the case where 'detail' is a Map
                              Map<?, ?> details = (Map<?, ?>) detail;
                              System.out.println("Raw Details:");
                              // one object per test case, with all its fields
                              JsonObject requestparam = new JsonObject();
                              for (Map.Entry<?, ?> detailEntry : details.entrySet()) {
                                  String detailKey = (String) detailEntry.getKey();
                                  Object detailValue = (Object) detailEntry.getValue();
                                  // Every value goes through toString, so nested structures appear
                                  // in their Java string form and a null value throws
                                  // NullPointerException.
                                  requestparam.addProperty(detailKey,detailValue.toString());
                                  System.out.println(detailKey + ": " + detailValue);
                              }
                              jsontestPlanCase.add(requestparam);
                          }
                          else {
                              JsonObject requestparam = new JsonObject();
                              System.out.println("Unexpected detail type: " + detail.toString());
                              requestparam.addProperty("Unexpected detail type: " , detail.toString());
		                      jsontestPlanCase.add(requestparam);
                          }
                      }
                  }else if(value instanceof Map) {
                	  // A struct value is split differently from the array case: each field gets
                	  // its own single-property object, so {a:1, b:2} yields the two objects
                	  // {"a":"1"} and {"b":"2"}.
                	  Map<?, ?> details = (Map<?, ?>) value;
                      System.out.println("Raw Details:");
                      for (Map.Entry<?, ?> detailEntry : details.entrySet()) {
                          String detailKey = (String) detailEntry.getKey();
                          Object detailValue = (Object) detailEntry.getValue();
                          JsonObject  requestparam = new JsonObject();
                          requestparam.addProperty(detailKey,detailValue.toString());
                          System.out.println(detailKey + ": " + detailValue);
                          jsontestPlanCase.add(requestparam);
                      }
                	  
                  }
                  
                  else {
                	  // Any other value type, such as a plain string, becomes one object whose
                	  // only property holds its text.
                	  JsonObject requestparam = new JsonObject();
                      System.out.println("Unexpected response type: " + value.toString());
                      requestparam.addProperty("Unexpected response type: ", value.toString() );
	                  jsontestPlanCase.add(requestparam);
                  }
                  System.out.println();
              }
          } 
          else {
              JsonObject requestparam = new JsonObject();
              System.out.println("Unexpected response type: " + response.getClass().getName());
              requestparam.addProperty("Unexpected response type: ", response.getClass().getName());
              jsontestPlanCase.add(requestparam);
          }
  	return jsontestPlanCase.toString();
  }
  /**
   * Lists the top-level test suites of a project through tl.getFirstLevelTestSuitesForTestProject
   * as {"Id","Name"} objects, printing each suite's details to standard output but leaving them
   * out of the JSON. A null reply gives a single message object carrying the project id under the
   * key "Project Id :".
   */
  public String getTestSuitesForProject(String userName, String testProjectId) throws SQLException, XmlRpcException {
	  
	    String urlDevKey = getUrlDevKey(userName);
	    Log.debugLog(className, "getTestSuitesForProject", "", "", "Method started: "+userName);
	    JsonArray jsontestSuite = new JsonArray();
	    JsonParser parser = new JsonParser();
	    String url = "";
	    String devKey = "";
	    JsonArray jsonarry = (JsonArray) parser.parse(urlDevKey);
	    for (int i = 0; i < jsonarry.size(); i++) {
	        JsonObject feedNode = jsonarry.get(i).getAsJsonObject();
	        url = feedNode.get("testLinkUrl").getAsString().trim();
	        devKey = feedNode.get("devKey").getAsString().trim();
	    }

	        // Create XML-RPC configuration
	        XmlRpcClientConfigImpl config = new XmlRpcClientConfigImpl();
	        try {
	            config.setServerURL(new URL(url));
	        } catch (MalformedURLException e) {
	            e.printStackTrace();
	            throw new RuntimeException("Invalid URL: " + url, e);
	        }

	        // Initialize XML-RPC client
	        XmlRpcClient client = new XmlRpcClient();
	        client.setConfig(config);

	        // Create parameters for API call
	        Map<String, Object> params = new HashMap<>();
	        params.put("devKey", devKey);
	        params.put("testprojectid", testProjectId);

	        // Call the `tl.getFirstLevelTestSuitesForTestProject` API
	        Object[] response = (Object[]) client.execute("tl.getFirstLevelTestSuitesForTestProject", new Object[]{params});

	        // Process and print the response
	        if (response != null) {
	        	System.out.println("Test Suites for Project ID: " + testProjectId);
	            for (Object testSuiteObject : response) {
	            	JsonObject requestparam = new JsonObject();
	            	@SuppressWarnings("unchecked")
	            	Map<String, Object> testSuite = (Map<String, Object>) testSuiteObject;
	                // The id, name and details entries are cast to String, so a number sent here
	                // throws ClassCastException; a missing entry gives null, which addProperty
	                // stores as JSON null.
	                String id = (String) testSuite.get("id");
	                String name = (String) testSuite.get("name");
	                String details = (String) testSuite.get("details");
	                requestparam.addProperty("Id",(id));
		            requestparam.addProperty("Name", (name));
	                System.out.println("Suite ID: " + id);
	                System.out.println("Suite Name: " + name);
	                System.out.println("Details: " + details);
	                System.out.println("-----------------------");
	                jsontestSuite.add(requestparam);
	            }
	        } else {
	        	JsonObject requestparam = new JsonObject();
	            System.out.println("No Test Suites found for Project ID: " + testProjectId);
	            requestparam.addProperty("Msg","No Test Suites found for Project ID:") ;
	            requestparam.addProperty("Project Id :",testProjectId) ;
	            jsontestSuite.add(requestparam);
	        }
	    return jsontestSuite.toString();
	}
  
  /**
   * Lists every test case under a suite, nested suites included through deep, as {"tcid","TCName"}
   * objects through tl.getTestCasesForTestSuite. Non-struct elements and a non-array reply each
   * become message objects carrying their string form rather than raising an error.
   */
  public String getTestCasesForTestSuite(String userName, String testSuiteId) throws SQLException, XmlRpcException {
	  
	    String urlDevKey = getUrlDevKey(userName);
	    Log.debugLog(className, "getTestSuitesForProject", "", "", "Method started: "+userName);
	    JsonArray jstestSuiteCase = new JsonArray();
	    JsonParser parser = new JsonParser();
	    String url = "";
	    String devKey = "";
	    JsonArray jsonarry = (JsonArray) parser.parse(urlDevKey);
	    for (int i = 0; i < jsonarry.size(); i++) {
	        JsonObject feedNode = jsonarry.get(i).getAsJsonObject();
	        url = feedNode.get("testLinkUrl").getAsString().trim();
	        devKey = feedNode.get("devKey").getAsString().trim();
	    }

	        // Create XML-RPC configuration
	        XmlRpcClientConfigImpl config = new XmlRpcClientConfigImpl();
	        try {
	            config.setServerURL(new URL(url));
	        } catch (MalformedURLException e) {
	            e.printStackTrace();
	            throw new RuntimeException("Invalid URL: " + url, e);
	        }

	        // Initialize XML-RPC client
	        XmlRpcClient client = new XmlRpcClient();
	        client.setConfig(config);

	        // Create parameters for API call
	        Map<String, Object> params = new HashMap<>();
	        params.put("devKey", devKey.trim());
	        params.put("testsuiteid", testSuiteId.trim());
	        params.put("deep", true); // Include all levels of hierarchy
	        params.put("details", "full"); // Fetch full details of the test cases


	        // Call the `tl.getTestCasesForTestSuite` API
	        Object response = client.execute("tl.getTestCasesForTestSuite", new Object[]{params});

	        // Process and print the test case details
	        if (response instanceof Object[]) {
	            Object[] testCases = (Object[]) response;
	            for (Object testCaseObject : testCases) {
	                if (testCaseObject instanceof Map) {
	                    Map<?, ?> testCase = (Map<?, ?>) testCaseObject;
	                    
	                    JsonObject requestparam = new JsonObject();
	                    // The id arrives as a string and is parsed, so "42" is stored as the JSON
	                    // number 42; a non-numeric or missing id throws NumberFormatException,
	                    // which is not caught.
	                    int testcaseid = Integer.parseInt((String)testCase.get("id"));
	                    System.out.println("testcaseid : "+testcaseid);
	                    System.out.println("testcasename :"+(String) testCase.get("name"));
		                requestparam.addProperty("tcid",(testcaseid));
			            requestparam.addProperty("TCName", (String) testCase.get("name"));
			            jstestSuiteCase.add(requestparam);
			            
	                }else {
	                	JsonObject requestparam = new JsonObject();
	                    System.err.println("Unexpected test case format: " + testCaseObject);
	                    requestparam.addProperty("Msg ","Unexpected test case format: " );
	                    requestparam.addProperty("Test Case Object", testCaseObject.toString() );
			            jstestSuiteCase.add(requestparam);
		             }
	            }
	        } else {
	            System.err.println("Unexpected response format for test cases: " + response);
	            JsonObject requestparam = new JsonObject();
                requestparam.addProperty("Msg","Unexpected response format for test cases: " );
                requestparam.addProperty("Response", response.toString() );
		        jstestSuiteCase.add(requestparam);
	        }
	        
	    return jstestSuiteCase.toString();
	}

  /**
   * Adds one test case to a test plan through tl.addTestCaseToTestPlan using the stored URL and
   * key for userName, and returns true only when the reply, a struct or an array of structs, has a
   * status entry equal to true. All string arguments are trimmed, so a null one throws
   * NullPointerException before the call.
   */
  public boolean assignTestCasesToTestPlan(String userName,String testPlanId, String buildId, String testCaseId, String projectid) throws SQLException, XmlRpcException {
	  
	  	String urlDevKey = getUrlDevKey(userName);
	    Log.debugLog(className, "assignTestCasesToTestPlan", "", "", "Method started: tcid "+testCaseId+" testPlanId " +testPlanId+" projectId "+projectid);
	    JsonArray jstestSuiteCase = new JsonArray();
	    JsonObject jstcd = new JsonObject();
	    JsonParser parser = new JsonParser();
	    String url = "";
	    String devKey = "";
	    JsonArray jsonarry = (JsonArray) parser.parse(urlDevKey);
	    for (int i = 0; i < jsonarry.size(); i++) {
	        JsonObject feedNode = jsonarry.get(i).getAsJsonObject();
	        url = feedNode.get("testLinkUrl").getAsString().trim();
	        devKey = feedNode.get("devKey").getAsString().trim();
	    }
		XmlRpcClientConfigImpl config = new XmlRpcClientConfigImpl();
		try {
		config.setServerURL(new URL(url));
		}catch (MalformedURLException e) {
		e.printStackTrace();
		throw new RuntimeException("Invalid URL: " + url, e);
		}
		    XmlRpcClient client = new XmlRpcClient();
		    client.setConfig(config);
		    Map<String, Object> assignParams = new HashMap<>();
		    assignParams.put("devKey", devKey.trim());
		    assignParams.put("testplanid", testPlanId.trim());
		    assignParams.put("buildid", buildId.trim());
		    assignParams.put("testcaseid", testCaseId.trim());
		    assignParams.put("testprojectid", projectid.trim());
		    // Fixed values: every call asks for version 1 of the case, order 1, urgency 2 and an
		    // empty platform id, whichever case is being added.
		    assignParams.put("version", 1);
		    assignParams.put("order", 1);
		    assignParams.put("urgency", 2);
		    assignParams.put("platformid","");
		    // Log the parameters without the developer key
		    Map<String, Object> loggedParams = new HashMap<>(assignParams);
		    loggedParams.remove("devKey");
		    Log.debugLog(className, "assignTestCasesToTestPlan", "", "", " assignParams"+loggedParams.toString());
		    Object assignResponse = client.execute("tl.addTestCaseToTestPlan", new Object[]{assignParams});
		    Log.debugLog(className, "assignTestCasesToTestPlan", "", "", ": :assignResponse : "+assignResponse.toString());
		    if (assignResponse instanceof Object[]) {
		        Object[] responseArray = (Object[]) assignResponse;
		        // In an array reply the first struct whose status is true decides; structs with a
		        // false status are skipped. The status is unboxed as a Boolean, so a missing or
		        // non-Boolean status throws instead of being skipped.
		        for (Object responseObj : responseArray) {
		        	if (responseObj instanceof Map) {
	                    Map<?, ?> responseMap = (Map<?, ?>) responseObj;
	                    Log.debugLog(className, "assignTestCasesToTestPlan", "", "", ": :response : )"+responseMap.toString());
	                    if ((boolean) responseMap.get("status")) {
	                        return true;
	                    }
		        	}
		        }
		    }else if (assignResponse instanceof Map) {
		            Map<?, ?> responseMap = (Map<?, ?>) assignResponse;
		            Log.debugLog(className, "assignTestCasesToTestPlan", "", "", " (boolean) responseMap.get(\"status\") 1 : "+responseMap.toString());
		            // The message is only printed; a struct reply is judged by its status alone.
		            String message = (String) responseMap.get("message");
		            System.out.println("message "+message);
		            if ((boolean) responseMap.get("status")) {
		                return true;
		            }
        	}
	       
	    
		// Reached for a false status, an array holding no struct with a true status, or a reply of
		// any other type.
		return false;

	}
  
  /**
   * Looks up a test case by its external id through tl.getTestCase, with URL and key from the
   * arguments, and returns as a string the testcase_id of the first struct in the reply that has
   * one. Returns null for an empty reply, for a reply with no such struct or of another type, and
   * for any exception, which is only printed.
   */
  public String gettcidByUsingExternalId(String url,String devKey,String externalId) {
	  
	  Log.debugLog(className, "gettcidByUsingExternalId", "", "", "Method started:" + " externalId " +externalId);

	  try {
	        // Set up XML-RPC Configuration
      	    XmlRpcClientConfigImpl config = new XmlRpcClientConfigImpl();
            config.setServerURL(new URL(url)); // Set the TestLink XML-RPC endpoint

            // Initialize XML-RPC Client
            XmlRpcClient client = new XmlRpcClient();
            client.setConfig(config);
            
	        // Prepare request body parameters
	        HashMap<String, String> requestParams = new HashMap<>();
	        requestParams.put("devKey", devKey);
	        requestParams.put("testcaseexternalid", externalId); // Pass the provided externalId
	        // Log the parameters without the developer key
	        Map<String, String> loggedParams = new HashMap<>(requestParams);
	        loggedParams.remove("devKey");
	        Log.debugLog(className, "gettcidByUsingExternalId", "", "", " params " +loggedParams.toString());

	        // Call the remote procedure
	        Object result = client.execute("tl.getTestCase", new Object[]{requestParams});

	        Log.debugLog(className, "gettcidByUsingExternalId", "", "", " result " +result.toString());

	        // A reply that is not an array, such as a single struct, goes to the else branch and
	        // the method returns null.
	        if (result instanceof Object[]) {
	            Object[] resultArray = (Object[]) result;
	            System.out.println("Result Array Length: " + resultArray.length);

	            // If the array is empty, log and return null
	            if (resultArray.length == 0) {
	                Log.debugLog(className, "gettcidByUsingExternalId", "", "", " No results found for the specified Test Case External ID. ");
	                System.out.println("No results found for the specified Test Case External ID.");
	                return null; // No test cases found, return null
	            }

	            // Return the testcase_id of the first element that carries one
	            for (int i = 0; i < resultArray.length; i++) {
	                System.out.println("Element " + i + ": " + resultArray[i].toString());
	                
	                if (resultArray[i] instanceof Map) {
	                    // Cast the element to Map (corresponds to struct in XML-RPC)
	                    Map<?, ?> resultMap = (Map<?, ?>) resultArray[i];
	                    Log.debugLog(className, "gettcidByUsingExternalId", "", "", " resultMap " +resultMap.toString());
	                    
	                    if (resultMap.containsKey("testcase_id")) {
	                        Object testCaseId = resultMap.get("testcase_id");
	                        Log.debugLog(className, "gettcidByUsingExternalId", "", "", " testCaseId " +testCaseId.toString());
	                        System.out.println("Test Case ID: " + testCaseId);
	                        return testCaseId.toString();
	                    } else {
	                    	 Log.debugLog(className, "gettcidByUsingExternalId", "", "", " No Test Case ID found in the response." );
	                        System.out.println("No Test Case ID found in the response.");
	                    }
	                } else {
	                    System.out.println("Element is not a Map: " + resultArray[i]);
	                }
	            }
	        } else {
	            System.out.println("Unexpected result format: " + result);
	        }

	    } catch (Exception e) {
	        e.printStackTrace();
	    }

		return null; // Return null if no matching testcase is found
	  
	  
  }

  /**
   * Finds the credential row linked to a git project and returns its URL, access key, id and user
   * name as a one-element JSON array. When no row matches, the object still appears, with empty
   * strings and id 0. The project name is trimmed and escaped before being quoted, so a null
   * GitProject throws NullPointerException.
   */
  public String testlinkcredential(String GitProject) throws SQLException 
  {
	  ResultSet rs = null;
	  	String url="";
	    String devkey="";
	    int id = 0;
	    String userName = "";
		String query = "Select testlinkurl,accesskey,username,id from  nttestlinkconfig_"+Config.getClientId() +" where gitproject = '"+ escapeSql(GitProject.trim())+"'";
		Log.debugLog(className, "getProjectByUsingUserName", "", "",  " query"+query) ;
			
		long sTime = System.currentTimeMillis();
		rs = DBConnectionManager.executeQuery(query);
	    long eTime = System.currentTimeMillis();
	    Log.queryDurationLog(className, "insertTestLinkConfigk", -1, eTime - sTime, query);
	    
	    // Each matching row overwrites the previous values, so when several rows share a git
	    // project only the last one returned reaches the result.
	    while (rs.next()) {
	         url = rs.getString("testlinkurl");
	         devkey = rs.getString("accesskey");
	         id = rs.getInt("id");
	         userName = rs.getString("username");
	   	}
	    JsonObject requestparam = new JsonObject();
	    requestparam.addProperty("testLinkUrl",(url));
	    requestparam.addProperty("devKey", (devkey));
	    requestparam.addProperty("id", (id));
	    requestparam.addProperty("username", (userName));
	    
	    JsonArray jsonArray = new JsonArray();
	    jsonArray.add(requestparam);
		return jsonArray.toString();
	  }
	  
  


}
