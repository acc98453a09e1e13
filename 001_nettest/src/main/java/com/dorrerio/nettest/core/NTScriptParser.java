package com.dorrerio.nettest.core;

import com.dorrerio.nettest.util.Config;
import com.dorrerio.nettest.util.DBConnectionManager;
import com.dorrerio.nettest.util.Log;
import com.dorrerio.nettest.util.NTQueryUtils;
import com.dorrerio.nettest.util.NTUtils;
import com.github.javaparser.JavaParser;
import com.github.javaparser.ast.CompilationUnit;
import com.github.javaparser.ast.body.MethodDeclaration;
import com.github.javaparser.ast.visitor.VoidVisitorAdapter;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonSyntaxException;
import com.sun.jersey.core.header.FormDataContentDisposition;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Scanner;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.io.FileUtils;
import org.apache.maven.model.Build;
import org.apache.maven.model.Dependency;
import org.apache.maven.model.Model;
import org.apache.maven.model.Plugin;
import org.apache.maven.model.io.xpp3.MavenXpp3Reader;
import org.apache.maven.model.io.xpp3.MavenXpp3Writer;
import org.json.JSONArray;
import org.json.JSONObject;

import pac1.Bean.TestAssetUtility;

public class NTScriptParser extends NTExecutor
{
 
    /**
     * Shared JSON parser used by updateimportscript, addTestCasesInRepo, customSequencePattern and
     * parsePOMXML; netAutomatorGit declares its own local parser instead.
     */
    JsonParser parser = new JsonParser();
    Gson gson = new GsonBuilder().disableHtmlEscaping().create();
	private static String className = "NTScriptParser";	
    /**
     * Command prefix aimed at the local host; it is used to build command text for the log with
     * the password masked, and in the last step of copyScriptFromRemoteToLocalServer to build the
     * command that is actually run.
     */
    public static final String NSU_SERVER_ADMIN = "nsu_server_admin -s 127.0.0.1 ";
    /**
     * Debug sink: output lines from the extraction and copy processes are appended here, but only
     * when the debug level is above 2.
     */
    public static final File STR_DEBUG = new File(Config.getWorkPath() + "/webapps/nettest/logs/ntDebug_Error");
    /**
     * Root under which uploaded TestNG projects are extracted; IdentifyTestNGProject creates it on
     * first use and expects the archive's top folder to appear directly beneath it.
     */
    private final static String TestNGProject_PATH = Config.getWorkPath() + "/webapps/scripts/default/default/";
    /**
     * Name of the script being imported, set for each list entry inside start. It is read by
     * checkScript, by the path given to getScriptCompleteSequence, by insertTestCaseRecordTable
     * and by the remote copy, so it must be set before those calls run.
     */
    public String scriptName = "";
    /**
     * Tag and priority of the script being imported; start sets them from each list entry, and an
     * entry without a usable tag leaves the previous value in place.
     */
    public String tag="";
    public int priority=0;
    /**
     * Absolute workspace folder that receives script files; start, netautomatorstart and
     * netAutomatorGit set it, and the archive extraction and copyScriptFromRemoteToLocalServer
     * write into it. In start it ends with '/', because file names are appended to it directly.
     */
    public String FeaturePath="";
    /**
     * Fully qualified test method name (package.Class.method), set by isTestCase and used both as
     * the test case name and as the base name of its sequence file.
     */
    public String seleniumtestCase="";

    public String getSeleniumtestCase() {
        return seleniumtestCase;
    }

    public void setSeleniumtestCase(String seleniumtestCase) {
        this.seleniumtestCase = seleniumtestCase;
    }
    public String getScriptName()
    {
    	return scriptName;
    }
    
    public void setScriptName(String scriptName)
    {
    	this.scriptName = scriptName;
    }
    
    public String getTag()
    {
    	return tag;
    }
    
    public void setTag(String tag)
    {
    	this.tag = tag;
    }

     public  int getpriority()
    {
    return priority;
    }

    public void setpriority(int priority)
    {
    this.priority = priority;
    }
    
    
 /**
  * Turns a script path into an absolute file path under the work folder. With work path W,
  * 'W/workspace/u/a.bats' is returned unchanged, while 'workspace/a.bats' and plain 'a.bats' both
  * become 'W/workspace/a.bats'. A path under any other absolute root is treated like a relative
  * one and gets the same prefix.
  */
 public String adjustFilePath(String scriptPath) {
    if (scriptPath.startsWith(Config.getWorkPath() + "/")) return scriptPath; // start() hands a full path
    if (!scriptPath.startsWith("workspace/")) {
        scriptPath = "workspace/" + scriptPath;
    }
    return Config.getWorkPath() + "/" + scriptPath; // workspace/... lies in the work folder
}
  
   /**
    * Lists the test case names in a shell test file (.bats) or a robot file (.robot), chosen by
    * how the resolved path ends; any other ending yields an empty list. On an IOException the
    * error is printed and the names gathered so far are returned, so a missing file gives an empty
    * list rather than an exception.
    */
   ArrayList<String> readTestCases(String path) {
    BufferedReader reader = null;
    Log.debugLog(className, "readTestCases", "", "", "Method start: " + path);
    ArrayList<String> testCases = new ArrayList<>();
    boolean insideTestCasesSection = false;

    try {
        String adjustedPath = adjustFilePath(path);

        reader = new BufferedReader(new FileReader(adjustedPath));
        String line;

        while ((line = reader.readLine()) != null) {
            if (adjustedPath.endsWith(".bats")) {
                line = line.trim();
                if (line.startsWith("@test")) {
                    // Strips the marker, the opening brace and the quotes: '@test "login works" {'
                    // gives 'login works'. Every quote mark is removed, including any inside the
                    // name itself.
                    String testName = line.replace("@test", "").trim().replace("{", "").trim().replace("\"", "").trim();
                    testCases.add(testName);
                }
            }
            else if (adjustedPath.endsWith(".robot")) {
                // The section header must start in the first column; nothing before it is read as
                // a test case.
                if (line.startsWith("*** Test Cases ***")) {
                    insideTestCasesSection = true;
                    continue;
                }
                // The next section header, such as '*** Keywords ***', ends the scan, so only the
                // first test-case section is read.
                if (insideTestCasesSection && line.startsWith("***")) {
                    break;
                }
                if (insideTestCasesSection && !line.trim().isEmpty()) {
                    // Robot test names sit in the first column and the indented lines under them
                    // are their steps, so only unindented, non-blank lines are taken as names.
                    if (!line.startsWith(" ") && !line.startsWith("\t")) {
                        testCases.add(line.trim());
                    }
                }
            }
        }

       
    } catch (IOException e) {
        e.printStackTrace();
    } finally {
        if (reader != null) {
            try {
                reader.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    return testCases;
}


    /**
     * Imports one script, a list of scripts, or the test cases of a .bats/.robot file, and returns
     * the outcome as JSON text. For single imports (any flag other than 3), the first script that
     * reaches a result returns it at once. With flag 3, each script's result is stored under its
     * name in one object, so two entries with the same name keep only the later result. A
     * malformed list, or an entry missing 'name' or 'priority', is caught and answered with
     * {"status":"error","error":"Script Invalid"}.
     */
    public String start(String userName, String userNamePassword, String fileName, int flag, String controllerName, String remoteAddress, int priority, String tag,String fp, String multiScriptList)
    {
	//flag = 0 => script archive uploaded to /tmp is extracted
	//flag = 1 or 3 => script is copied from the remote controller
	//flag = 2 or 3 => script list is given as JSON
	Log.debugLog(className, "start", "", "", "Method start");
	Log.debugLog(className, "start", "", "", "fileName:-- " + fileName);
   Log.debugLog(className, "start", "", "", "flag:-- " + flag);
        Log.debugLog(className, "Start", "", "", "TestScriptPath:-" + fp);
	Log.debugLog(className, "Start", "", "", "userName:-" + userName);
	Log.debugLog(className, "Start", "", "", "userNamePassword:-****");
	Log.debugLog(className, "Start", "", "", "controllerName:-" + controllerName);
	Log.debugLog(className, "Start", "", "", "remoteAddress:-" + remoteAddress);
    Log.debugLog(className, "Start", "", "", "TestScriptPath:-" + fp);
    Log.debugLog(className, "Start", "", "", "multiTestCasesDetails:-" + multiScriptList);
        String userNameOfWork = "";
        int i = 0;
        if(userName == null || userName.equals(""))
              userName = "dorrerio";

           // Builds the workspace owner path: the default user maps to 'admin' and other users
           // keep their own name, followed by the active work profile and a fixed last folder. For
           // user 'qa1' with profile 'p1' this gives 'qa1/p1/' plus that folder.
           userNameOfWork =(userName.equals("dorrerio") ? "admin" : userName) + "/" + TestAssetUtility.getActiveWorkProfile(userName) + "/dorrerio";
        
       
        // An empty fp falls back to the default scripts folder, so FeaturePath ends in
        // '/default/default/scripts/' and checkScript later looks up URLs under
        // '/default/default/'.
        if(fp ==null || fp =="")
	{
        fp = "/default/default/scripts/";
	}
        Log.debugLog(className, "Start", "", "", "TestScriptPath for  :-" + fp);
        // FeaturePath is absolute and, because fp ends with '/', also ends with '/'; script and
        // archive names are appended to it without a separator.
        FeaturePath = Config.getWorkPath() + "/workspace/" + userNameOfWork +fp; 
	Log.debugLog(className, "Start", "", "", "FeaturePath:-" + FeaturePath);
	JsonObject jobj = new JsonObject();
    JsonObject obj = new JsonObject();
    String path = FeaturePath + fileName;
	try
	{
        // For test cases
         Log.debugLog(className, "Start", "", "", "Initial FileName: " + fileName);
         Log.debugLog(className, "Start", "", "", "Initial tag: " + tag);
         Log.debugLog(className, "Start", "", "", "Initial priority: " + priority);

        JsonArray multiScriptScript = null;

        // Shell and robot files skip sequence parsing: each test case name becomes its own row
        // through insertTestCaseRecordTable1. obj is replaced on each insert, so the reply shows
        // only the last insert's status plus the count. A file with no test cases returns {"Total
        // Test case":0}.
        if (fileName.contains(".bats") || fileName.contains(".robot")) {
             ArrayList<String> testCases = readTestCases(path);
             for (String seq : testCases) {
            String type = fileName.contains(".bats") ? "shell" : "robot";
            Log.debugLog(className, "Start", "", "", "type: " + type);
            
            obj = insertTestCaseRecordTable1(fileName, priority, tag, seq, type);
            
            }

        obj.addProperty("Total Test case", testCases.size());
        return gson.toJson(obj);   
}

	    // A name that passes this check becomes a one-entry list with the caller's tag and
	    // priority. If the list is still null after the flag checks below, the loop throws and the
	    // call ends with the 'Script Invalid' reply.
	    if(fileName != "")
	    {
		JsonArray scriptList = new JsonArray();
		
		JsonObject script = new JsonObject();
		script.addProperty("name", fileName);
		script.addProperty("tag", tag);
		script.addProperty("priority", priority);
		scriptList.add(script);
              Log.debugLog(className, "Start", "", "", "multiScriptList size after adding an FileName: " + fileName);
              Log.debugLog(className, "Start", "", "", "multiScriptList size after adding an element: " + tag);
              Log.debugLog(className, "Start", "", "", "multiScriptList size after adding an priority: " + priority);
              Log.debugLog(className, "Start", "", "", "multiScriptList size after adding an element: " + scriptList.size());
              Log.debugLog(className, "Start", "", "", "Added element to multiScriptList: " + script.toString());
             Log.debugLog(className, "Start", "", "", "Value of tag: " + tag);
		multiScriptScript = scriptList;
	    }
	    // Flags 3 and 2 both read the caller's JSON array, for example
	    // [{"name":"checkout","tag":["smoke"],"priority":2}]. Each element needs 'name' and
	    // 'priority', while 'tag' may be a string, an array or absent.
	    if(flag == 3)	//only for multiimport testcase
		multiScriptScript = new JsonParser().parse(multiScriptList).getAsJsonArray();
		
	    if(flag == 2)	//only for multiedit testcase
		multiScriptScript = new JsonParser().parse(multiScriptList).getAsJsonArray();
		
	    for(i=0; i<multiScriptScript.size(); i++)
	    {
	
		JsonObject multiScriptObject = new JsonObject();
		JsonObject multiScriptData = multiScriptScript.get(i).getAsJsonObject();
		fileName = multiScriptData.get("name").getAsString();
                Log.debugLog(className, "start", "", "", "scriptName:-- " + fileName);
		// A string tag is kept as it is, and an array is joined with commas, so ["smoke","ui"]
		// becomes 'smoke,ui', later stored as the array literal '{smoke,ui}'. Any other form, or
		// no tag at all, leaves the tag field holding whatever an earlier entry or call set.
		JsonElement tagElement = multiScriptData.get("tag");
		if (tagElement != null) {
			if (tagElement.isJsonPrimitive()) 
				{
					String tagValue = tagElement.getAsString();
					setTag(tagValue);
					 Log.debugLog(className, "start", "", "", "Tag value: "+ tagValue);
				} 
				else if (tagElement.isJsonArray()) 		
				{
					JsonArray tagArray = tagElement.getAsJsonArray();
					String[] tagStrings = new String[tagArray.size()];
					
					for (int j = 0; j < tagArray.size(); j++) {
						tagStrings[j] = tagArray.get(j).getAsString();
					}
					setTag(String.join(",", tagStrings));
					 Log.debugLog(className, "start", "", "", "Tags array: "+ String.join(",", tagStrings));
				} else 
				{
					 Log.debugLog(className, "start", "", "", "Value associated with key 'tag' is not a JSON primitive or array");
				}
			}  else {   Log.debugLog(className, "start", "", "", "Value associated with key 'tag' is null");}
		
            // Priority is required; a missing key makes getAsInt fail on null, and the whole call
            // returns the 'Script Invalid' reply.
            setpriority(multiScriptData.get("priority").getAsInt());
             Log.debugLog(className, "start", "", "", "scriptName2:-- " + fileName);


         	if(!(fileName == "") || !(fileName == null))
		{
		setScriptName(fileName);
		// Only for archive uploads (flag 0) is the name cut at its first dot, so 'checkout.zip'
		// becomes 'checkout', the folder that unzip creates under FeaturePath.
		if(fileName.contains(".") && flag == 0)
		{
		String [] removeExtension = fileName.split("\\.");
		fileName = removeExtension[0];
		setScriptName(fileName);
               Log.debugLog(className, "start", "", "", "scriptName3:-- " + fileName);
		}
		}


		// Looks up an existing record by URL: fp without '/scripts' plus the script name, so fp
		// '/default/default/scripts/' and name 'checkout' give '/default/default/checkout'. This
		// must come after setScriptName, because checkScript reads that field.
		JsonObject tmpcheck = checkScript(fp);
              Log.debugLog(className, "start", "", "", "tmpcheck:-- " + tmpcheck);
	
		if(tmpcheck.get("check").getAsBoolean())
		{

	    	// A found record with a nonzero flag is re-activated by updateTestCase; when flag 1 or
	    	// 3 comes with a controller and address, the files are first copied again from the
	    	// remote controller. A record with flag 0 is already active and is reported as a
	    	// duplicate along with its tcid.
	    	if((tmpcheck.get("flag") != null) && (tmpcheck.get("flag").getAsInt() != 0))
	    	{
	    		if(((flag == 1) || (flag == 3)) && (controllerName != null) && (remoteAddress != null))
                            copyScriptFromRemoteToLocalServer(controllerName, remoteAddress, fp, userName, userNamePassword);
			//update testcase		
                          updateTestCase(tmpcheck.get("tcid").getAsString());
			    	multiScriptObject.addProperty("scriptName", getScriptName());
			    	multiScriptObject.addProperty("status", "success");
			    	multiScriptObject.addProperty("tcid", tmpcheck.get("tcid").getAsString());
	    		
	    	}
	    	else
	    	{
	    		multiScriptObject.addProperty("scriptName", getScriptName());
			    multiScriptObject.addProperty("status", "error");
			    multiScriptObject.addProperty("error", "Script Already Exist, testcase Id :- " + tmpcheck.get("tcid").getAsString());
	    		
	    	}
	    	// Flag 3 moves on through the list; every other flag answers with this script's
	    	// result.
	    	if(flag != 3) //condition used for single script import		
	    	    return gson.toJson(multiScriptObject);
	    	else
	    	    jobj.add(getScriptName(), multiScriptObject);
		}
		else
		{	
			//This condition used for only .zip/.tar.
		if(flag == 0)
		{
              Log.debugLog(className, "start", "", "", "Method flag 0 start");
			if (multiScriptData.has("name"))
			{
			String scriptFileName = multiScriptData.get("name").getAsString();
                		Log.debugLog(className, "start", "", "", "scriptFileName:-- " + scriptFileName);
					String cmd = "";
			
				// The extractor is chosen from the stored archive name. A .zip is unpacked into
				// FeaturePath plus the name without '.zip'; a name containing '.tar' is unpacked
				// with gzip into FeaturePath itself, so the tarball must already hold the script
				// folder at its top. A name with neither leaves the list empty,
				// ProcessBuilder.start then throws IndexOutOfBoundsException, and the call ends
				// with the 'Script Invalid' reply.
				List<String> cmdArgs = new ArrayList<>();
				if (scriptFileName.contains(".zip")) {
					cmdArgs = Arrays.asList("unzip", "/tmp/" + scriptFileName, "-d", FeaturePath + scriptFileName.replace(".zip", ""));
					}
					
					if (scriptFileName.contains(".tar")) {
						cmdArgs = Arrays.asList("tar", "-xvzf", "/tmp/" + scriptFileName, "-C", FeaturePath);
					}
					cmd = String.join(" ", cmdArgs);
					Log.debugLog(className, "start", "", "", "cmd:-- " + cmd);
					// The arguments go to the process as a list with no shell in between, so names
					// containing spaces stay single arguments.
					Process cmdexecuter = new ProcessBuilder(cmdArgs).start();
					
					BufferedReader cmd_reader = new BufferedReader(new InputStreamReader(cmdexecuter.getInputStream()));
		
					String cmdout = "";
			
					// The output is read to its end before waitFor, so the child cannot stall on a
					// full output pipe. The exit code is not examined: a failed extraction shows
					// up later as a missing script folder.
					while ((cmdout = cmd_reader.readLine()) != null) {
						
				if(Log.getDebugLevel() > 2)
				NTUtils.writeDataInFile(STR_DEBUG, cmdout, true, true);
			}
			cmdexecuter.waitFor();
		        } 
				else {
                   Log.debugLog(className, "start", "", "", "Key 'scriptname' not found in getscriptDetails");
			        }
				}
			        if(((flag == 1) || (flag == 3)) && (controllerName != null) && (remoteAddress != null))
                                 copyScriptFromRemoteToLocalServer(controllerName, remoteAddress, fp, userName, userNamePassword);
				// Parses the script folder, for example '<FeaturePath>checkout', into its ordered
				// list of steps.
				JsonObject complSeq = getScriptCompleteSequence(FeaturePath + getScriptName());
                Log.debugLog(className, "start", "", "", "complSeq:--- " + gson.toJson(complSeq));
		
		    	// An empty object, or one without 'status', is reported as an unsupported script.
		    	// getScriptCompleteSequence returns such objects when no flow file was found or
		    	// when its own catch block ran.
		    	if(complSeq.toString().equals("{}") || (complSeq.get("status") == null))
		    	{
		    		multiScriptObject.addProperty("scriptName", getScriptName());
					multiScriptObject.addProperty("status", "error");
					multiScriptObject.addProperty("error", "Script Invalid (Only supported WebClickAndScript[C and Java])");
					if(flag != 3)//condition used for single script import			
	    			    return gson.toJson(multiScriptObject);
	    			else
	    	    		    jobj.add(getScriptName(), multiScriptObject);
		    	}
	    		else if(complSeq.get("status").getAsString().equals("error"))
	    		{
	    			// An error result without a message adds nothing for this script; for a single
	    			// import, the call then ends with the generic 'Only supported
	    			// WebClickAndScript' reply.
	    			if((complSeq.get("error") != null) && !(complSeq.get("error").isJsonNull()))
	    			{
					
	    				multiScriptObject.addProperty("scriptName", getScriptName());
						multiScriptObject.addProperty("status", "error");
						multiScriptObject.addProperty("error", complSeq.get("error").getAsString());
						if(flag != 3)//condition used for single script import		
						    return gson.toJson(multiScriptObject);
						else
						    jobj.add(getScriptName(), multiScriptObject);		    		
	    			}	
	    		}	
		    	else
		    	{
					// A non-empty sequence is stored with repository id -1; if the insert returns
					// no tcid, this script gets no entry in the result.
					if((complSeq.get("completeSequence") != null) && !(complSeq.get("completeSequence").isJsonNull()))
					{
				    	JsonArray comSeq = complSeq.get("completeSequence").getAsJsonArray();
				    	if(comSeq.size() > 0)
				    	{
						    JsonObject obj1 = insertTestCaseRecordTable(comSeq, getpriority(), getTag(), fp,-1);
						
						    if((obj1.get("tcid") != null) && !(obj1.get("tcid").isJsonNull()))
				    		{
				    		    if(flag != 3)//condition used for single script import		
							return gson.toJson(obj1);
						    else
							jobj.add(getScriptName(), obj1);	    			
				    		}	
				    	}		
			    	}	    		
		    	}

		 }
		}
    	
		// Reached when a single import produced no result above, for example because of an empty
		// sequence or an error without a message.
		if(flag != 3)
    	    return "{\"status\":\"error\",\"error\":\"Only supported WebClickAndScript\"}";
    	else
    		return gson.toJson(jobj);
    }
    catch(Exception e)
    {
	Log.stackTraceLog(className, "start", "", "", "Exception:", e);
	jobj.addProperty("status", "error");
	jobj.addProperty("error", "Script Invalid");
	return gson.toJson(jobj);
    }
	
	finally
    	{
	jobj.addProperty("error", "check ErrorLog");
    	}
    	
    }

    /**
     * Converts an uploaded suite file into script folders and returns the imported scripts as JSON
     * text in the form start takes as its multi-import list. NTMigration writes one folder per
     * script into a staging folder, each folder is copied into FeaturePath, and each folder copied
     * successfully becomes {"name":..., "tag":[...], "priority":3}. The upload is read from /tmp
     * under its base name, the name uploadFile saved it under.
     */
    public String netautomatorstart(String userName, String userNamePassword, String fileName, int flag, String controllerName, String remoteAddress, int priority, String tag, String fp) {
    Log.debugLog(className, "netautomatorstart", "", "", "Method start");
    Log.debugLog(className, "netautomatorstart", "", "", "fileName:-- " + fileName);
    Log.debugLog(className, "netautomatorstart", "", "", "flag:-- " + flag);

    // Ensure userName has a default value if null or empty
    if (userName == null || userName.equals("")) {
        userName = "dorrerio";
    }
    String userNameOfWork = (userName.equals("dorrerio") ? "admin" : userName) + "/" + TestAssetUtility.getActiveWorkProfile(userName) + "/dorrerio";
	// Set default fp if null or empty
	if (fp == null || fp == "") {
	fp = "/default/default/scripts/";
	Log.debugLog(className, "netautomatorstart", "", "", "TestScriptPath for  :-" + fp);
	}
	// Same folder layout as in start: work path, 'workspace', owner path, then fp, which ends in
	// the default scripts folder when fp was empty.
	FeaturePath = Config.getWorkPath() + "/workspace/" + userNameOfWork + fp;
    Log.debugLog(className, "netautomatorstart", "", "", "FeaturePath:-" + FeaturePath);
    // Only the last part of the given name is used, so 'x/y/suite.xlsx' is read from
    // '/tmp/suite.xlsx'.
    String filePath = "/tmp/"+new File(fileName).getName();
    Path filepath = Paths.get(filePath);
    Log.debugLog(className, "netautomatorstart", "", "", "Updated filepath to String:-- " + filePath);
    String tmp_netautomater= "/tmp/Netautomator_Scripts/";
    File directory = new File(tmp_netautomater);

    // The staging folder is created when missing and emptied when present, so folders left by an
    // earlier run are not copied again; a failure to empty it is only logged.
    if (!directory.exists()) {
        boolean created = directory.mkdirs();
        if (created) {
            Log.debugLog(className, "netautomatorstart", "", "", "directory created" + tmp_netautomater);

        } else {
            Log.debugLog(className, "netautomatorstart", "", "", "directory not  created");
        }
    } else {
        Log.debugLog(className, "netautomatorstart", "", "", "directory already exist : " + tmp_netautomater);

        try {
            FileUtils.cleanDirectory(directory);
            Log.debugLog(className, "netautomatorstart", "", "", "Directory emptied: " + tmp_netautomater);
        } catch (IOException e) {
            Log.stackTraceLog(className, "netautomatorstart", "", "", "InterruptedException:", e);
            e.printStackTrace();
        }
    }
    NTMigration migrationObj = new NTMigration();
    migrationObj.runMigration(filePath, tmp_netautomater, null);

    // The upload is removed after migration, whether or not migration produced any folders.
    if (Files.exists(filepath)) {
        try {
            // Delete the file
            Files.delete(filepath);
            Log.debugLog(className, "netautomatorstart", "", "", "xlxs File was deleted : " + filepath);
        } catch (Exception e) {
            e.printStackTrace();
        }
    } else  {
        Log.debugLog(className, "netautomatorstart", "", "", "xlxs File does not exist : " + filepath);
    }

    
        String zippath=tmp_netautomater;
        
        ArrayList<String> copiedDirs = new ArrayList<>();
        File sourceDir = new File(zippath);
        Log.debugLog(className, "netautomatorstart", "", "", "zippath: " + zippath);

        // Iterate through all the directories in the source path
        File[] directories = sourceDir.listFiles(File::isDirectory);
        // listFiles returns null only when the staging path cannot be listed; an empty staging
        // folder gives an empty array and the reply '[]'.
        if (directories != null) {
            for (File dir : directories) {
                String sourcePath = dir.getAbsolutePath() + "/";
                Log.debugLog(className, "netautomatorstart", "", "", "sourcePath : " + sourcePath);

                String targetPath = FeaturePath;
                Log.debugLog(className, "netautomatorstart", "", "", "targetPath : " + targetPath);
                // cp runs as its own process with each argument given separately. Only copies that
                // exit with 0 are listed, so a folder that failed to copy is left out of the
                // reply.
                ProcessBuilder processBuilder = new ProcessBuilder("cp", "-r", sourcePath, targetPath);

                try {
                    Process process = processBuilder.start();
                    int exitCode = process.waitFor();

                    if (exitCode == 0) {
                        copiedDirs.add(dir.getName());
                       Log.debugLog(className, "netautomatorstart", "", "", "Successfully copied to FeaturePath : " + targetPath);
                    } else {
                        Log.debugLog(className, "netautomatorstart", "", "", "Failed to copy to FeaturePath : " + targetPath);

                    }
                } catch (IOException e) {
                    Log.stackTraceLog(className, "netautomatorstart", "", "", "Exception:", e);
                    e.printStackTrace();
                } catch (InterruptedException e) {
                    Log.stackTraceLog(className, "netautomatorstart", "", "", "InterruptedException:", e);
                    // The interrupt flag is set again so code further up can still see the
                    // interruption; the loop itself goes on with the next folder.
                    Thread.currentThread().interrupt();
                }
            }
            JSONArray scripts = new JSONArray();
             NTGitRepoManagement gitMgmt = new NTGitRepoManagement();
            // Build the script list from the copied directories
            for (String dirName : copiedDirs) {
                JSONArray tagArray = new JSONArray();
                try {
                    JSONObject nameObj = new JSONObject();
                    nameObj.put("name", dirName);
                    // JSONArray.put returns the array itself, so 'tag' becomes a one-element array
                    // holding the tag that NTGitRepoManagement.addUserDefineTag gives for the
                    // folder name. A failure here drops only this folder.
                    nameObj.put("tag", tagArray.put(gitMgmt.addUserDefineTag(dirName)));
                    // Every converted script gets the fixed priority 3.
                    nameObj.put("priority", 3);
                    scripts.put(nameObj);
                } catch (Exception ex) {
                    ex.printStackTrace();
                   
                }

            }
             String jsonResult = "";
                    try {
                        // Generate JSON result
                        jsonResult = scripts.toString(2);
                        Log.debugLog(className, "netautomatorstart", "", "Json array data", jsonResult);

                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
     
            return jsonResult;

        } else {
            Log.debugLog(className, "netautomatorstart", "", "", "No directories found in the source folder.");
              // When the staging folder cannot be listed, the input file name is returned instead
              // of a JSON list.
              return fileName;
        }
       
}


     /**
      * Repository-aware variant of start, called by netAutomatorGit with flag 3. It differs from
      * the other overload in four ways. An empty fp makes 'path' serve as both fp and FeaturePath.
      * Shell and robot test cases are checked for duplicates within the repository and reported
      * one by one in a JSON array. Inserted sequences carry repoId. Most debug logging runs only
      * above debug level 3.
      */
     public String start(String userName, String userNamePassword, String fileName, int flag, String controllerName, String remoteAddress, int priority, String tag,String fp, String multiScriptList, String gitpath,String path,int repoId) {

    if(Log.getDebugLevel() > 3){
    Log.debugLog(className, "start", "", "", "Method start");
    Log.debugLog(className, "start", "", "", "fileName:-- " + fileName);
    Log.debugLog(className, "start", "", "", "git:-- " + gitpath);
    Log.debugLog(className, "start", "", "", "path:-- " + path);
    Log.debugLog(className, "start", "", "", "flag:-- " + flag);
    Log.debugLog(className, "Start", "", "", "TestScriptPath:-" + fp);
    Log.debugLog(className, "Start", "", "", "userName:-" + userName);
    Log.debugLog(className, "Start", "", "", "userNamePassword:-****");
    Log.debugLog(className, "Start", "", "", "controllerName:-" + controllerName);
    Log.debugLog(className, "Start", "", "", "remoteAddress:-" + remoteAddress);
    Log.debugLog(className, "Start", "", "", "TestScriptPath:-" + fp);
    Log.debugLog(className, "Start", "", "", "multiTestCasesDetails:-" + multiScriptList);}

    String userNameOfWork = "";
    int i = 0;
    if (userName == null || userName.equals(""))
        userName = "dorrerio";

    userNameOfWork = (userName.equals("dorrerio") ? "admin" : userName) + "/" + TestAssetUtility.getActiveWorkProfile(userName) + "/dorrerio";

    // With an empty fp, 'path' is used as given, so it must be absolute and end with '/', since
    // file names are appended directly. netAutomatorGit passes a non-empty fp and a null path, so
    // there the workspace branch is taken.
    if (fp == null || fp == "") {
      fp = path;
    if(Log.getDebugLevel() > 3){
      Log.debugLog(className, "Start", "", "", "TestScriptPath for  :-" + fp);}
      FeaturePath = path;
      
    } else {
      FeaturePath = Config.getWorkPath() + "/workspace/" + userNameOfWork + fp;
    }
    if(Log.getDebugLevel() > 3){
    Log.debugLog(className, "Start", "", "", "FeaturePath:-" + FeaturePath);}

    JsonObject jobj = new JsonObject();
    JsonArray overallresponse = new JsonArray();
    String path1 = FeaturePath + fileName;
    try {
      // For test cases
      if(Log.getDebugLevel() > 3){
      Log.debugLog(className, "Start", "", "", "Initial FileName: " + fileName);
      Log.debugLog(className, "Start", "", "", "Initial tag: " + tag);
      Log.debugLog(className, "Start", "", "", "Initial priority: " + priority);}

      JsonArray multiScriptScript = null;

      // Each test case yields one result object, such as {"status":"success","tcid":41} or a
      // duplicate error carrying the existing tcid, and the whole array is returned in file order.
      if (fileName.contains(".bats") || fileName.contains(".robot")) {
        ArrayList < String > testCases = readTestCases(path1);
        for (String seq: testCases) {
          String type = fileName.contains(".bats") ? "shell" : "robot";
          if(Log.getDebugLevel() > 3){
          Log.debugLog(className, "Start", "", "", "type: " + type);}

          JsonObject tmoObj = insertTestCaseRecordTable1(fileName, priority, tag, seq, type,repoId,path);
          if(Log.getDebugLevel() > 3){
          Log.debugLog(className, "Start", "", "", "tmoObj: " + tmoObj);}
          overallresponse.add(tmoObj);

        }
        return overallresponse.toString();
      }
      if (fileName != "") {
        JsonArray scriptList = new JsonArray();

        JsonObject script = new JsonObject();
        script.addProperty("name", fileName);
        script.addProperty("tag", tag);
        script.addProperty("priority", priority);
        scriptList.add(script);
        if(Log.getDebugLevel() > 3){
        Log.debugLog(className, "Start", "", "", "multiScriptList size after adding an FileName: " + fileName);
        Log.debugLog(className, "Start", "", "", "multiScriptList size after adding an element: " + tag);
        Log.debugLog(className, "Start", "", "", "multiScriptList size after adding an priority: " + priority);
        Log.debugLog(className, "Start", "", "", "multiScriptList size after adding an element: " + scriptList.size());
        Log.debugLog(className, "Start", "", "", "Added element to multiScriptList: " + script.toString());
        Log.debugLog(className, "Start", "", "", "Value of tag: " + tag);}
        multiScriptScript = scriptList;
      }
      // As in the other overload, flags 3 and 2 replace the one-entry list with the caller's JSON
      // array; the entries from netAutomatorGit carry 'name', 'tag' as an array, and 'priority'.
      if (flag == 3) //only for multiimport testcase
        multiScriptScript = new JsonParser().parse(multiScriptList).getAsJsonArray();

      if (flag == 2) //only for multiedit testcase
        multiScriptScript = new JsonParser().parse(multiScriptList).getAsJsonArray();

      for (i = 0; i < multiScriptScript.size(); i++) {

        JsonObject multiScriptObject = new JsonObject();
        JsonObject multiScriptData = multiScriptScript.get(i).getAsJsonObject();
        fileName = multiScriptData.get("name").getAsString();
        if(Log.getDebugLevel() > 3){Log.debugLog(className, "start", "", "", "scriptName:-- " + fileName);}
        JsonElement multiTcidJson = multiScriptData.get("tag");
        if (multiTcidJson != null) {
          if (multiTcidJson.isJsonPrimitive()) {
            String tagValue = multiTcidJson.getAsString();
            setTag(tagValue);
            if(Log.getDebugLevel() > 3){
            Log.debugLog(className, "start", "", "", "Tag value: " + tagValue);}
          } else if (multiTcidJson.isJsonArray()) {
            JsonArray tagArray = multiTcidJson.getAsJsonArray();
            String[] tagStrings = new String[tagArray.size()];

            for (int j = 0; j < tagArray.size(); j++) {
              tagStrings[j] = tagArray.get(j).getAsString();
            }
            setTag(String.join(",", tagStrings));
            if(Log.getDebugLevel() > 3){
            Log.debugLog(className, "start", "", "", "Tags array: " + String.join(",", tagStrings));}
          } else {
            if(Log.getDebugLevel() > 3){
            Log.debugLog(className, "start", "", "", "Value associated with key 'tag' is not a JSON primitive or array");}
          }
        } else {
        if(Log.getDebugLevel() > 3){
          Log.debugLog(className, "start", "", "", "Value associated with key 'tag' is null");}
        }

        setpriority(multiScriptData.get("priority").getAsInt());
        if(Log.getDebugLevel() > 3){
        Log.debugLog(className, "start", "", "", "scriptName2:-- " + fileName);}


        if (!(fileName == "") || !(fileName == null)) {
          setScriptName(fileName);
          if (fileName.contains(".") && flag == 0) {
            String[] removeExtension = fileName.split("\\.");
            fileName = removeExtension[0];
            setScriptName(fileName);
            if(Log.getDebugLevel() > 3){
            Log.debugLog(className, "start", "", "", "scriptName3:-- " + fileName);}
          }
        }

        // The lookup URL is fp without '/scripts' plus the name, so fp
        // '/netautomator/shop/scripts/' and name 'Login_A' search for
        // '/netautomator/shop/Login_A'.
        JsonObject tmpcheck = checkScript(fp);
        if(Log.getDebugLevel() > 3){
        Log.debugLog(className, "start", "", "", "tmpcheck:-- " + tmpcheck);}

        if (tmpcheck.get("check").getAsBoolean()) {

          if ((tmpcheck.get("flag") != null) && (tmpcheck.get("flag").getAsInt() != 0)) {
            if (((flag == 1) || (flag == 3)) && (controllerName != null) && (remoteAddress != null))
              copyScriptFromRemoteToLocalServer(controllerName, remoteAddress, fp, userName, userNamePassword);
            //update testcase		
            updateTestCase(tmpcheck.get("tcid").getAsString());
            multiScriptObject.addProperty("scriptName", getScriptName());
            multiScriptObject.addProperty("status", "success");
            multiScriptObject.addProperty("tcid", tmpcheck.get("tcid").getAsString());

          } else {

            multiScriptObject.addProperty("scriptName", getScriptName());
            multiScriptObject.addProperty("status", "error");
            multiScriptObject.addProperty("error", "Script Already Exist, testcase Id :- " + tmpcheck.get("tcid").getAsString());

          }
          if (flag != 3) //condition used for single script import		
            return gson.toJson(multiScriptObject);
          else
            jobj.add(getScriptName(), multiScriptObject);
        } else {
          //This condition used for only .zip/.tar.
          if (flag == 0) {
            Log.debugLog(className, "start", "", "", "Method flag 0 start");
            if (multiScriptData.has("name")) {
              String scriptFileName = multiScriptData.get("name").getAsString();
              Log.debugLog(className, "start", "", "", "scriptFileName:-- " + scriptFileName);
              String cmd = "";

              List<String> cmdArgs = new ArrayList<>();
              // Same extraction rules as the other overload: a .zip goes into a folder named after
              // the archive, and a .tar goes into FeaturePath itself.
              if (scriptFileName.contains(".zip")) {
                cmdArgs = Arrays.asList("unzip", "/tmp/" + scriptFileName, "-d", FeaturePath + scriptFileName.replace(".zip", ""));
              }

              if (scriptFileName.contains(".tar")) {
                cmdArgs = Arrays.asList("tar", "-xvzf", "/tmp/" + scriptFileName, "-C", FeaturePath);
              }
              cmd = String.join(" ", cmdArgs);
              Log.debugLog(className, "start", "", "", "cmd:-- " + cmd);

              Process cmdexecuter = new ProcessBuilder(cmdArgs).start();

              BufferedReader cmd_reader = new BufferedReader(new InputStreamReader(cmdexecuter.getInputStream()));

              String cmdout = "";

              while ((cmdout = cmd_reader.readLine()) != null) {

                if (Log.getDebugLevel() > 2)
                  NTUtils.writeDataInFile(STR_DEBUG, cmdout, true, true);
              }
              cmdexecuter.waitFor();
            } else {
              Log.debugLog(className, "start", "", "", "Key 'scriptname' not found in getscriptDetails");
            }
          }
          // The remote copy runs only for flags 1 and 3 with both controller and address given;
          // netAutomatorGit passes nulls, so its imports use only the files already copied into
          // FeaturePath.
          if (((flag == 1) || (flag == 3)) && (controllerName != null) && (remoteAddress != null))
            copyScriptFromRemoteToLocalServer(controllerName, remoteAddress, fp, userName, userNamePassword);


          JsonObject complSeq = getScriptCompleteSequence(FeaturePath + getScriptName());
          Log.debugLog(className, "start", "", "", "complSeq:--- " + gson.toJson(complSeq));

          if (complSeq.toString().equals("{}") || (complSeq.get("status") == null)) {

            multiScriptObject.addProperty("scriptName", getScriptName());
            multiScriptObject.addProperty("status", "error");
            multiScriptObject.addProperty("error", "Script Invalid (Only supported WebClickAndScript)");
            if (flag != 3) //condition used for single script import			
              return gson.toJson(multiScriptObject);
            else
              jobj.add(getScriptName(), multiScriptObject);
          } else if (complSeq.get("status").getAsString().equals("error")) {
            if ((complSeq.get("error") != null) && !(complSeq.get("error").isJsonNull())) {
              System.out.println("error message:=>"+complSeq.get("error").getAsString());
              multiScriptObject.addProperty("scriptName", getScriptName());
              multiScriptObject.addProperty("status", "error");
              multiScriptObject.addProperty("error", complSeq.get("error").getAsString());
              if (flag != 3) //condition used for single script import		
                return gson.toJson(multiScriptObject);
              else
                jobj.add(getScriptName(), multiScriptObject);
            }
          } else {
            if ((complSeq.get("completeSequence") != null) && !(complSeq.get("completeSequence").isJsonNull())) {
              JsonArray comSeq = complSeq.get("completeSequence").getAsJsonArray();
              if (comSeq.size() > 0) {
                // insertTestCaseRecordTable builds the stored URL the same way as checkScript's
                // lookup (fp without '/scripts' plus the name), so a later import of the same name
                // finds this row.
                JsonObject obj1 = insertTestCaseRecordTable(comSeq, getpriority(), getTag(), fp,repoId);

                if ((obj1.get("tcid") != null) && !(obj1.get("tcid").isJsonNull())) {
                  
                  if (flag != 3) //condition used for single script import		
                    return gson.toJson(obj1);
                  else
                    jobj.add(getScriptName(), obj1);
                }
              }
            }
          }

        }
      }
      if (flag != 3)
        return "{\"status\":\"error\",\"error\":\"Only supported WebClickAndScript\"}";
      else
        return gson.toJson(jobj);
    } catch (Exception e) {
      Log.stackTraceLog(className, "start", "", "", "Exception:", e);
      jobj.addProperty("status", "error");
      jobj.addProperty("error", "Script Invalid");
      return gson.toJson(jobj);
    } finally {
      jobj.addProperty("error", "check ErrorLog");
    }

  }
    /**
     * Brings a script folder from a remote controller into FeaturePath in five steps, each run as
     * a child process: archive the folder on the remote host, fetch the archive, unpack it
     * locally, delete the local archive, and delete the remote one. Exit codes are only logged, so
     * a failed step does not stop the later ones; an exception stops the rest and is logged. It
     * reads scriptName and FeaturePath, so start must set both beforehand.
     */
    private void copyScriptFromRemoteToLocalServer(String controllerName, String remoteAddress, String fp, String userName, String userNamePassword)
    {
    Log.debugLog(className, "copyScriptFromRemoteToLocalServer", "", "", "Method start");
    String cmd  = "";
    String logCmd = "";
    Process cmdexecuter = null;
    int exitValue = 0;
    BufferedReader cmd_reader = null;

    try
    {
	// userNamePassword is given as "user:password"
	String remoteUserName = userNamePassword.split(":")[0];
	// userNamePassword must hold 'user:password'; 'bob:pw' gives user 'bob' and password 'pw'.
	// Without a colon, index 1 is out of range, the exception is logged and nothing is copied.
	String remotePassword = userNamePassword.split(":")[1];
           Log.debugLog(className, "copyScriptFromRemoteToLocalServer", "", "", "CuserName:-- " + remoteUserName);
         Log.debugLog(className, "copyScriptFromRemoteToLocalServer", "", "", "CuserName:-- ****");
        String userNameOfWork = (userName.equals("dorrerio") ? "admin" : userName) + "/" + TestAssetUtility.getActiveWorkProfile(userName) + "/dorrerio";
	 // The remote path mirrors the local layout inside the controller's folder: a fixed home, the
	 // controller name, 'workspace', the owner path, then fp.
	 String scriptLocationAtRemote = "/home/dorrerio/" + controllerName + "/workspace/" + userNameOfWork + fp; 
	// the command runs in a shell on the remote machine, so its values are quoted for that shell
	String remoteCmd = "tar -C " + NTTestPlanExecuter.quoteForShell(scriptLocationAtRemote) + " -cvzf " + NTTestPlanExecuter.quoteForShell(scriptLocationAtRemote + getScriptName() + ".tar.gz") + " " + NTTestPlanExecuter.quoteForShell(getScriptName());
	// This string is built only for logging; the process is started from the argument array below,
	// where the remote command travels as a single argument.
	cmd = NSU_SERVER_ADMIN + " -X " + remoteAddress + " -Y " +  remoteUserName + " -Z " + remotePassword +" -c \"" + remoteCmd + "\"";
	// the password is masked in the logged command
	logCmd = cmd.replace(" -Z " + remotePassword + " ", " -Z **** ");
        Log.debugLog(className, "copyScriptFromRemoteToLocalServer", "", "", "command:-- " + logCmd);

	cmdexecuter = Runtime.getRuntime().exec(new String[] {"nsu_server_admin", "-s", "127.0.0.1", "-X", remoteAddress, "-Y", remoteUserName, "-Z", remotePassword, "-c", remoteCmd});
	cmd_reader = new BufferedReader(new InputStreamReader(cmdexecuter.getInputStream()));
	String cmdout = "";
	while ((cmdout = cmd_reader.readLine()) != null)
	{
		if(Log.getDebugLevel() > 2)
			NTUtils.writeDataInFile(STR_DEBUG, cmdout, true, true);
	}
	// A nonzero exit is logged, and the method goes on to the next step.
	if((exitValue = cmdexecuter.waitFor()) == 0)
	{
    		if((exitValue = cmdexecuter.exitValue()) != 0)
    		{
      		Log.cmdLog(className, "getControllerName", "Command execution error- ", logCmd, " exitValue: " + exitValue);
    		}
    	}
  	else
    	{
      		Log.cmdLog(className, "getControllerName", "Exception:-- Command execution error- ", logCmd, " exitValue---: " + exitValue);
    	}
    	
    	cmd_reader.close();
    	
    	// The destination folder is created before the fetch, so the archive has somewhere to
    	// land.
    	File dir = new File(FeaturePath);
		if (!dir.exists())
		{
			dir.mkdirs();
		}
		//Now get this file from remote server to local
		cmd = "nsu_server_admin -i -s " + remoteAddress + " -G ' " + scriptLocationAtRemote + getScriptName() + ".tar.gz'" + " -f '" + FeaturePath + "'" + " -z 0";
                    Log.debugLog(className, "start", "", "", "command:-- " + cmd);
		cmdexecuter = Runtime.getRuntime().exec(new String[] {"nsu_server_admin", "-i", "-s", remoteAddress, "-G", scriptLocationAtRemote + getScriptName() + ".tar.gz", "-f", FeaturePath, "-z", "0"});
		
		cmd_reader = new BufferedReader(new InputStreamReader(cmdexecuter.getInputStream()));
		
		while ((cmdout = cmd_reader.readLine()) != null)
		{
			if(Log.getDebugLevel() > 2)
				NTUtils.writeDataInFile(STR_DEBUG, cmdout, true, true);
		}
    	if ((exitValue = cmdexecuter.waitFor()) == 0)	
		{
		if((exitValue = cmdexecuter.exitValue()) != 0)
		{
			Log.cmdLog(className, "getControllerName", "Exception:-- Command execution error ", " command:-- " + cmd, "exitValue: " + exitValue);
		}
	
		} else {
			
			Log.cmdLog(className, "getControllerName", "Exception:-- Command execution error ", " command:-- " + cmd, " exitValue---: " + exitValue);
		}
		 cmd_reader.close();
		
		//Now untar the file at remote location
		String[] untarArgs = {"tar", "-xvzf", FeaturePath + getScriptName() + ".tar.gz", "-C", FeaturePath};
		cmd = String.join(" ", untarArgs);
                    Log.debugLog(className, "start", "", "", "command:-- " + cmd);
		cmdexecuter = new ProcessBuilder(untarArgs).start();
		
		cmd_reader = new BufferedReader(new InputStreamReader(cmdexecuter.getInputStream()));
		
		while ((cmdout = cmd_reader.readLine()) != null)
		{
			if(Log.getDebugLevel() > 2)
				NTUtils.writeDataInFile(STR_DEBUG, cmdout, true, true);
		}
		
		if((exitValue = cmdexecuter.waitFor()) == 0)
		{
		if((exitValue = cmdexecuter.exitValue()) != 0)
		{
			Log.cmdLog(className, "getControllerName", "Exception:-- Command execution error ", " command:-- " + cmd, "exitValue: " + exitValue);
		}
		
	
		} else {
			
			Log.cmdLog(className, "getControllerName", "Exception:-- Command execution error ", " command:-- " + cmd, "exitValue: " + exitValue);
		}
		cmd_reader.close();
		
		//Now remove .gz file from local server
		String[] removeArgs = {"rm", FeaturePath + getScriptName() + ".tar.gz"};
		cmd = String.join(" ", removeArgs);
                    Log.debugLog(className, "start", "", "", "command:-- " + cmd);
		cmdexecuter = new ProcessBuilder(removeArgs).start();
		
		cmd_reader = new BufferedReader(new InputStreamReader(cmdexecuter.getInputStream()));
		
		while ((cmdout = cmd_reader.readLine()) != null)
		{
			if(Log.getDebugLevel() > 2)
				NTUtils.writeDataInFile(STR_DEBUG, cmdout, true, true);
		}
		
		if((exitValue = cmdexecuter.waitFor()) == 0)
	{
		if((exitValue = cmdexecuter.exitValue()) != 0)
		{
			Log.cmdLog(className, "getControllerName", "Exception:-- Command execution error ", " command:-- " + cmd, "exitValue: " + exitValue);
		}
		
	} else {
			
			Log.cmdLog(className, "getControllerName", "Exception:-- Command execution error ", " command:-- " + cmd, "exitValue: " + exitValue);
		}
		cmd_reader.close();
		
		//Remove .tar file from remote server
		cmd = NSU_SERVER_ADMIN + " -X " + remoteAddress + " -Y " +  remoteUserName + " -Z " + remotePassword + " -c 'rm " + scriptLocationAtRemote + getScriptName() + ".tar.gz'";
		logCmd = cmd.replace(" -Z " + remotePassword + " ", " -Z **** ");
                     Log.debugLog(className, "start", "", "", "command:-- " + logCmd);
		cmdexecuter = Runtime.getRuntime().exec(cmd);
		
		cmd_reader = new BufferedReader(new InputStreamReader(cmdexecuter.getInputStream()));
		
		while ((cmdout = cmd_reader.readLine()) != null)
		{
			if(Log.getDebugLevel() > 2)
				NTUtils.writeDataInFile(STR_DEBUG, cmdout, true, true);
		}
		
		
			if((exitValue = cmdexecuter.waitFor()) == 0)
	{
		if((exitValue = cmdexecuter.exitValue()) != 0)
		{
			Log.cmdLog(className, "getControllerName", "Exception:-- Command execution error ", " command:-- " + logCmd, "exitValue: " + exitValue);
		}
		
	} else {
			
			Log.cmdLog(className, "getControllerName", "Exception:-- Command execution error ", " command:-- " + logCmd, "exitValue: " + exitValue);
		}
		cmd_reader.close();
    }
    catch(Exception e)
    {
	Log.stackTraceLog(className, "copyScriptFromRemoteToLocalServer", "", "", "Exception:", e);
    }	
    }
    
  
	
    /**
     * Stores one shell or robot test case as its own row. The sequence is a one-element JSON array
     * {name, type}, with the type also stored as the mode; the URL is '/default/default/' plus the
     * file name; the hash is JsonArray.hashCode of that array. The reply is {"status":"success"}
     * when the insert returns a row, an empty object when it returns none, and an error object on
     * an exception; no tcid is reported.
     */
    private JsonObject insertTestCaseRecordTable1(String fileName, int priority, String tag, String seq, String type) {
        Log.debugLog(className, "insertTestCaseRecordTable1", "", "", "Method start");
         Log.debugLog(className, "insertTestCaseRecordTable1", "", "", "fileName"+ fileName);
            Log.debugLog(className, "insertTestCaseRecordTable1", "", "", "seq"+seq);
        ResultSet rs = null;
        JsonObject obj = new JsonObject(); ;
        try {
            String tmpTag = "";
            String tags = tag;
            JsonArray comSequence = new JsonArray();
            String sidList = "";
            int priority1 = priority;
            String sid = "{0}";
            int addedToRepo = 1;
            int flag = 0;
            String duplicate = "";
            JsonObject script2= new JsonObject();
            String componentTitle = "";
            String scriptURL = componentTitle;
            String mode = "";


            scriptURL = "/default/default/" + fileName;
             Log.debugLog(className, "insertTestCaseRecordTable2", "", "getScriptName()", getScriptName());
             // Apostrophes are doubled before the name goes into the JSON, so the SQL string
             // literal stores the original single apostrophe: "user's login" appears as 'user''s
             // login' in the query.
             if(seq.contains("'")){
             seq = seq.replace("'","''");
             }
             script2.addProperty("name",seq);
             script2.addProperty("type",type);
            
             comSequence.add(script2);
             mode = type;
            // Tags are wrapped in braces as an array literal, so 'smoke,ui' becomes '{smoke,ui}';
            // 'returning tcid' makes the insert answer with the new row's id, which is read below.
            String query = "insert into nttestcaserecord_" + Config.getClientId() + " (ticid,tags,priority,addedtorepo,duplicate,scripturl,sequence,sequence_hash,mode,estimatedtime,sidlist) values (" + -1 + ",'{" + tags + "}'," + priority1  + "," + addedToRepo + "," + flag + ",'" + scriptURL + "','"+comSequence+"',"+comSequence.hashCode()+",'"+mode+"',0, '{0}') returning tcid";

              Log.debugLog(className, "insertTestCaseRecordTable1", "", "", "query:-- " + query);
             
            rs = DBConnectionManager.executeQuery(query);
            int tcid = 0;

            if (rs.next()) {
                tcid = rs.getInt(1);
                obj.addProperty("status", "success");
              Log.debugLog(className, "insertTestCaseRecordTable1", "", "", "obj :--- " + obj);
            }
            return obj;
        } catch (Exception e) {

            Log.stackTraceLog(className, "insertTestCaseRecordTable1", "", "", "Exception:", e);
            obj.addProperty("status", "error");
            obj.addProperty("error", "script not inserted into DB");
            return obj;
        }
    } 

    /**
     * Repository variant: the URL is 'path' plus the file name, a duplicate check runs first, and
     * the new tcid is returned. For path '/repo/x/' and file 'a.robot', the URL is
     * '/repo/x/a.robot'.
     */
    private JsonObject insertTestCaseRecordTable1(String fileName, int priority, String tag, String seq, String type,int repoId,String path) {

        if(Log.getDebugLevel() > 3){
        Log.debugLog(className, "insertTestCaseRecordTable1", "", "", "Method start");
        Log.debugLog(className, "insertTestCaseRecordTable1", "", "", "fileName"+ fileName);
        Log.debugLog(className, "insertTestCaseRecordTable1", "", "", "seq"+seq);}
        ResultSet rs = null;
        JsonObject obj = new JsonObject(); ;
        try {
            String tmpTag = "";
            String tags = tag;
            JsonArray comSequence = new JsonArray();
            String sidList = "";
            int priority1 = priority;
            String sid = "{0}";
            int addedToRepo = 1;
            int flag = 0;
            String duplicate = "";
            JsonObject script2= new JsonObject();
            String componentTitle = "";
            String scriptURL = componentTitle;
            String mode = "";


            scriptURL = path + fileName;
            if(Log.getDebugLevel() > 3){
             Log.debugLog(className, "insertTestCaseRecordTable2", "", "getScriptName()", getScriptName());}
             if(seq.contains("'")){
             seq = seq.replace("'","''");
             }
             script2.addProperty("name",seq);
             script2.addProperty("type",type);
            
             comSequence.add(script2);
             mode = type;
             // The hash covers only the test name and type, not the file, so two files in one
             // repository that each have a test with the same name and type count as the same
             // sequence.
             int hash = comSequence.hashCode();
             //Check for duplicate sequence in same repo
              String checkQuery = "SELECT tcid FROM nttestcaserecord_" + Config.getClientId() + 
                        " WHERE sequence_hash = " + hash + 
                        " AND repoid = " + repoId;
                        if(Log.getDebugLevel() > 3){
              Log.debugLog(className, "insertTestCaseRecordTable1", "", "", "checkQuery: " + checkQuery);}
                      

              ResultSet rs1 = DBConnectionManager.executeQuery(checkQuery);
              // A matching row with a positive tcid stops the insert, and the reply carries that
              // tcid with the duplicate error. Only the first matching row is examined.
              if (rs1.next() && rs1.getInt(1) > 0) {
                obj.addProperty("status", "error");
                obj.addProperty("error", "Duplicate sequence detected");
                obj.addProperty("tcid", rs1.getInt(1));
                if(Log.getDebugLevel() > 3){
                Log.debugLog(className, "insertTestCaseRecordTable1", "", "", "Duplicate sequence detected");}
                return obj;
              }
            // Same insert as the other overload plus the repository id; the hash written here
            // equals the one checked above, which is what lets the next import of this test find
            // it.
            String query = "insert into nttestcaserecord_" + Config.getClientId() + " (ticid,tags,priority,addedtorepo,duplicate,scripturl,sequence,sequence_hash,mode,estimatedtime,sidlist,repoid) values (" + -1 + ",'{" + tags + "}'," + priority1  + "," + addedToRepo + "," + flag + ",'" + scriptURL + "','"+comSequence+"',"+comSequence.hashCode()+",'"+mode+"',0, '{0}',"+ repoId + ") returning tcid";

              if(Log.getDebugLevel() > 3){
              Log.debugLog(className, "insertTestCaseRecordTable1", "", "", "query:-- " + query);}
             
            rs = DBConnectionManager.executeQuery(query);
            int tcid = 0;

            if (rs.next()) {
                tcid = rs.getInt(1);
                obj.addProperty("status", "success");
                obj.addProperty("tcid", rs.getInt(1));
                if(Log.getDebugLevel() > 3){
                Log.debugLog(className, "insertTestCaseRecordTable1", "", "", "obj :--- " + obj);}
            }
            return obj;
        } catch (Exception e) {

            Log.stackTraceLog(className, "insertTestCaseRecordTable1", "", "", "Exception:", e);
            obj.addProperty("status", "error");
            obj.addProperty("error", "script not inserted into DB");
            return obj;
        }
    } 


	
    /**
     * Stores a parsed script sequence as one row in 'import' mode and answers {scriptName, tcid,
     * status}. The steps are copied into a new array and written once as JSON text into both
     * sequence and completesequence. The hash is String.hashCode of that text, unlike the
     * shell/robot path, which hashes the JsonArray. It reads scriptName, so start must have set
     * it; no row back leaves the reply empty, and an exception gives the 'script not inserted'
     * error.
     */
    private JsonObject insertTestCaseRecordTable(JsonArray complSeq, int priority, String tag, String fp,int repoId)
    {
	Log.debugLog(className, "insertTestCaseRecordTable", "", "", "Method start");
    Log.debugLog(className, "insertTestCaseRecordTable", "", "", "complSeq:-- " + gson.toJson(complSeq));
    Connection conn = null;
    PreparedStatement stmt = null;
    ResultSet rs = null;
    JsonObject obj = new JsonObject();
    try
    {
	    String tmpTag = "";
	    String tags = tag;
	    JsonArray comSequence = new JsonArray();
	    String sidList = "";
	    int priority1 = priority;
            String sid = "{0}";
	    int addedToRepo = 1;
	    int flag = 0;
	    String duplicate = "";
	    String componentTitle = "";
	    String scriptURL = componentTitle;
	    String mode = "import";

            // The URL drops '/scripts' from fp and appends the script name, the same form
            // checkScript searches for: '/default/default/scripts/' and 'checkout' give
            // '/default/default/checkout'. An fp without '/scripts' leaves the URL empty.
            if(fp.contains("/scripts"))
		scriptURL = fp.replace("/scripts", "") + getScriptName();
            Log.debugLog(className, "insertTestCaseRecordTable2", "getScriptName()", "", getScriptName());
	

	for(int i = 0; i < complSeq.size(); i++)
	{
		JsonObject obj2 = complSeq.get(i).getAsJsonObject();
		
		if((obj2.get("name") != null) && !(obj2.get("name").isJsonNull()))
		{
	    		if(!sidList.contains(obj2.get("name").getAsString()))
	    		{
				if(sidList.equals(""))
					sidList +=  "'" + obj2.get("name").getAsString() + "'";
				else
					sidList +=  ",'" + obj2.get("name").getAsString() + "'";
	    		}
		}
	    	comSequence.add(obj2);
	}
		// Serialized with the non-escaping Gson, so the stored text keeps characters like < and =
		// exactly as written.
		String newcsv=gson.toJson(comSequence);
		Log.debugLog(className, "insertTestCaseRecordTable2","completesequence", "", newcsv);
	    Log.debugLog(className, "insertTestCaseRecordTable", "", "", "tags:--- " + tags);
	     Log.debugLog(className, "insertTestCaseRecordTable", "", "", "script url :--- " + scriptURL);
	    // tags become the array literal '{...}', sidlist is stored as '{0}', and the estimated
	    // time starts at 0.
	    String query = "insert into nttestcaserecord_" + Config.getClientId() + " (ticid,tags,sequence,sequence_hash,priority,sidlist,addedtorepo,duplicate,scripturl,mode,completesequence,estimatedtime,repoid) values (" + -1 + ",'{" + tags + "}','" + newcsv + "'," + newcsv.hashCode() + "," + priority1 + ",'" + sid + "'," + addedToRepo + "," + flag + ",'" + scriptURL + "','" + mode + "','"+ newcsv +"',0,"+repoId+" ) returning tcid";

	    Log.debugLog(className, "insertTestCaseRecordTable", "", "", "query:-- " + query);
             long startTime1 = System.currentTimeMillis();
	    rs = DBConnectionManager.executeQuery(query);
	                 long endTime1 = System.currentTimeMillis();
	    long duration1 = endTime1 - startTime1;
            // Query time is measured around the call and logged with the query text; the same
            // timing pattern wraps the other queries in this class.
            Log.queryDurationLog(className, "insertTestCaseRecordTable", -1, duration1, query);
	    int tcid = 0;
	
	    if (rs.next())
	    {
		    tcid = rs.getInt(1);
		
		    obj.addProperty("scriptName", getScriptName());
		    obj.addProperty("tcid", tcid);
		    obj.addProperty("status", "success");
		    Log.debugLog(className, "insertTestCaseRecordTable", "", "", "obj :--- " + obj);
	    }
	return obj;
    }
    catch(Exception e)
    {
	Log.stackTraceLog(className, "insertTestCaseRecordTable", "", "", "Exception:", e);
	obj.addProperty("status", "error");
	obj.addProperty("error", "script not inserted into DB");
	return obj;
    } 
    finally
    {	
	// Only the result set is ever assigned in this method; the connection and statement stay null.
	NTQueryUtils.closeDBResources(conn, stmt, rs);
    }
    
    }

    
    /**
     * Turns a comma-separated list of quoted tag names, such as "'smoke','ui'", into a
     * comma-separated list of tag ids. Known names are read from the tag table in one query. Each
     * unknown name is created through NetTest.TagInfo.addInDB with a one-step 'page' sequence, and
     * the value that call returns is used as its id. Ids come out in HashMap order, not input
     * order, and any exception gives null.
     */
    private String getTags(String tag1)
    {
	Log.debugLog(className, "getTags", "", "", "Method start");
	Connection conn = null;
	PreparedStatement stmt = null;
	ResultSet rs = null;
	String tags = "";
	
	try
	{
		HashMap<String, Object> map = new HashMap<String, Object>();
		String tmpTag = "";
		
		// The input goes into the IN list unchanged, so it must already carry its quotes.
		String query1 = "select id, name from nttagmetadata_" + Config.getClientId() + " where name in (" + tag1 + ")";
                    Log.debugLog(className, "getTags", "", "", "query:-- " + query1);
        long startTime1 = System.currentTimeMillis();
		rs = DBConnectionManager.executeQuery(query1);
        long endTime1 = System.currentTimeMillis();
        long duration1 = endTime1 - startTime1;
        Log.queryDurationLog(className, "getTags", -1, duration1, query1);

		while(rs.next())
			map.put(rs.getString("name"), rs.getInt("id"));
		
		for(int i = 0; i < tag1.split(",").length; i++)
		{
			// Quotes are stripped for the map key, so "'smoke'" is looked up as 'smoke', matching
			// the names the query returned.
			String tmpName = tag1.split(",")[i].replace("'", "");
			if(!map.containsKey(tmpName))
			{
				//insert into DB and update into map
				ArrayList<NetTest.SeqInfo> script = new ArrayList<NetTest.SeqInfo>();
				NetTest.SeqInfo sInfo = new NetTest.SeqInfo();
				sInfo.name = tmpName;
				sInfo.type =  "page";
				script.add(sInfo);
				NetTest.TagInfo tInfo = new NetTest.TagInfo(tmpName, script, (short)0);
				map.put(tmpName, tInfo.addInDB(tInfo.name, "", gson.toJson(tInfo.sequence).toString(), tInfo.followSeq, ""));
			}
		}	
		
		for(String key : map.keySet())
		{
			if(tags.equals(""))
				tags += map.get(key);
			else
				tags += "," + map.get(key);
		}
	}
	catch(Exception e)
	{
		Log.stackTraceLog(className, "getTags", "", "", "Exception:", e);
		return null; 
	}
	finally
	{	
		NTQueryUtils.closeDBResources(conn, stmt, rs);
	}
	
	return tags;
    }
    
    /**
     * Builds the complete step list of a script folder by reading its run logic and parsing each
     * flow's source. The replies are: {status:success, completeSequence:[...]} when at least one
     * flow parsed; a flow parser's error object with status 'error'; 'File not Exist / Invalid
     * File' for a missing folder; 'Script Invalid' when no run-logic file exists; and an empty
     * object when no named flow has a source file. An exception yields an object with only
     * 'error'.
     */
    public JsonObject getScriptCompleteSequence(String flowPath)
    {
	Log.debugLog(className, "getScriptCompleteSequence", "", "", "Method start");
	Log.debugLog(className, "getScriptCompleteSequence", "", "", "scriptPath:-- " + flowPath);
	JsonObject obj1 = new JsonObject();
	try
	{
	   File seqCheckFile = new File(flowPath);
	   if(!seqCheckFile.exists())
	   {
	   	obj1.addProperty("status", "error");
			obj1.addProperty("error", "File not Exist / Invalid File");
			return obj1;
	   }

		Vector<String> flowNameList = parseRunLogic(flowPath);
            Log.debugLog(className, "getScriptCompleteSequence", "", "", "flowNameList:-- " + flowNameList);
        
		if(flowNameList != null)
		{
			for(int i = 0; i < flowNameList.size(); i++)
			{
				JsonObject comSequence = new JsonObject();
				String fName = flowNameList.get(i);
				// For flow 'Login' in '/w/checkout', the candidates are '/w/checkout/Login.c' and
				// then '/w/checkout/Login.java'; the C file wins when both exist, and a flow with
				// neither is skipped.
				String cFilePath = flowPath + "/" + fName + ".c";
				String javaFilePath = flowPath + "/" + fName + ".java";
				if (new File(cFilePath).exists())
				{
					comSequence = ScriptParse(cFilePath);
				}
				else if (new File(javaFilePath).exists())
				{	
					comSequence = ScriptParseJava(javaFilePath);
				}
				else
					continue;
			
			// The first flow that fails ends the whole parse, and the steps of earlier flows are
			// discarded.
			if((comSequence.get("error") != null) && !(comSequence.get("error").isJsonNull()))
	    	{
				comSequence.addProperty("status", "error");
	    		return comSequence;
			}
			else
			{	
				// Flows' steps are appended in run-logic order into one array, so flows Login then
				// Search give Login's steps followed by Search's.
				obj1.addProperty("status", "success");
				// the flows' steps follow one another in run-logic order
				if (obj1.get("completeSequence") == null)
					obj1.add("completeSequence", new JsonArray());
				obj1.getAsJsonArray("completeSequence").addAll(comSequence.get("completeSequence").getAsJsonArray());
			}
	    	
			}
		}
	   else
		{
			obj1.addProperty("status", "error");
			obj1.addProperty("error", "Script Invalid");
			return obj1;
		}

	}catch(Exception e)
	{
		Log.stackTraceLog(className, "getScriptCompleteSequence", "", "", "Exception:", e);
		JsonObject obj = new JsonObject();
		obj.addProperty("error", "Script  Invalid");
		return obj; 
	}
	
	
	return obj1;
    }

    /**
     * Reads a C flow file line by line and turns its ns_browser, ns_button and ns_link calls into
     * steps. Scanning starts at the line 'void <flow>()' and runs to the end of the file. An
     * opener line creates a step, the following lines' quoted 'key=value' arguments fill it, and
     * the step is appended once the previous line ended with '");'. The finally block adds status
     * 'success' and the collected steps to every returned object, error objects included, so
     * callers check 'error' first.
     */
    private JsonObject ScriptParse(String path)
    {
	Log.debugLog(className, "ScriptParse", "", "", "Method start");
	Log.debugLog(className, "ScriptParse", "", "", "flowPath:-- " + path);
	JsonObject obj = new JsonObject();
	JsonArray completeSeq = new JsonArray();
	try
	{
	  String scriptFlowName = null;
		String[] removeExtension = path.split("/");
		Log.debugLog(className, "ScriptParse", "", "", "path:-- " + removeExtension);
		// The flow name is the file name without '.c': '/w/checkout/Login.c' gives 'Login', and
		// the header looked for, after trimming, is 'void Login()'.
		scriptFlowName = removeExtension[removeExtension.length - 1].replace(".c", "");
            Log.debugLog(className, "ScriptParse", "", "", "scriptFlowName:-- " + scriptFlowName);

	   File file = new File(path);
	   
	   if(!file.exists())
	   {
	   	obj.addProperty("error", "Error: File Not Found:- " + file.getPath());
			return obj;
	    	}
	    
	    	String line = "";
	    	BufferedReader br = new BufferedReader(new FileReader(file));

	    	int flowStart = 0;
	    	String prevLine = "";
	    	String trName = "";
	    		int browser = 0;
			int btn = 0;
			int a = 0;

			JsonObject el = null;
			// Example: 'ns_button ("Login",' then '"action=click",' then '"csspath=#go");' then a
			// blank line gives {"type":"action","id":"#go","templateId":-1}. The step is appended
			// when the blank line is read, and that line is then skipped.
			while ((line = br.readLine()) != null)
			{
				line = line.trim();
				if((line.equals("void " + scriptFlowName + "()")) && flowStart == 0)
				{
					flowStart = 1;

				}
				// a statement ends when the previous line closes the call; the line is then skipped
				if(((browser == 1) && (prevLine.endsWith("\");"))))
				{
					completeSeq.add(el);
					browser = 0;
					continue;
				}
				if(((btn == 1) && (prevLine.endsWith("\");"))))
				{
					completeSeq.add(el);
					btn = 0;
					continue;
				}
				if(((a == 1) && (prevLine.endsWith("\");"))))
				{
					completeSeq.add(el);
					a = 0;
					continue;
				}
				
				if(flowStart == 1)
		    	{
					//Action
					if(browser == 1)
					{
						// A page step's name is the first quoted string of its opener line, read
						// one line later through prevLine: 'ns_browser ("Home",' gives name
						// 'Home', type 'page' and templateId -1. An opener that splits at quote
						// marks into fewer than three parts aborts the parse with an error.
						if (prevLine.contains("\"") && prevLine.contains("ns_browser"))
		            	{
			            	String[] arr = prevLine.split("\"");
			            	if(arr.length < 3)
			            	{
			            		obj.addProperty("error", "Error in getting the Transaction invalid browser value is given.");
								return obj;
			            	}
			            	
			            	el.addProperty("name", arr[1].substring(0,arr[1].length()));
			            	el.addProperty("type", "page");
			            	el.addProperty("templateId", -1);
		            	 }
		            	 
		            	 if (line.contains("\""))
		            	{
			            	String[] arr = line.split("\"");
			            	if(arr.length < 3)
			            	{
			            		obj.addProperty("error", "Error in getting the Transaction invalid browser value is given.");
								return obj;
			            	}
			            	// Only the first quoted string of a line is read, split at '=' into
			            	// key and value. 'action=Login' renames the page step to 'Login',
			            	// while 'action=Navigation' keeps the opener's name.
			            	String[] pairs = arr[1].substring(0,arr[1].length()).split("=");
			            	if (pairs[0].equals("action") && !pairs[1].equals("Navigation"))
			            	{
			              	el.addProperty("name", pairs[1]);
			            	}
			            }
		    	}
		    	
		    	if(btn == 1)
		    	{
			    	 
		            if (line.contains("\""))
		            {
			            	String[] arr = line.split("\"");
			            	if(arr.length < 3)
			            	{
			            		obj.addProperty("error", "Error in getting the Transaction invalid browser value is given.");
								return obj;
			            	}
			            	
			            	String[] pairs = arr[1].substring(0,arr[1].length()).split("=");
			              // Button and link steps become type 'action' for 'action=click' or
			              // 'action=double-click', and 'csspath=...' sets the id with templateId
			              // -1. The opener line's own arguments are not read, because the flag is
			              // raised only after this line's checks.
			              if (pairs[0].equals("action") && (pairs[1].equals("click") || pairs[1].equals("double-click")))
			            	{
			            		el.addProperty("type", "action");
			            	}
			            	
			            	//parse id
			            	if (pairs[0].equals("csspath"))
				        	{
					        	el.addProperty("id", pairs[1]);
					        	el.addProperty("templateId", -1);
				        	}
			            }
		    	}
		    	
		    	if(a == 1)
		    	{
			            
			             if (line.contains("\""))
		            {
			            	String[] arr = line.split("\"");
			            	if(arr.length < 3)
			            	{
			            		obj.addProperty("error", "Error in getting the Transaction invalid browser value is given.");
								return obj;
			            	}
			            	
			            	String[] pairs = arr[1].substring(0,arr[1].length()).split("=");
			              if (pairs[0].equals("action") && (pairs[1].equals("click") || pairs[1].equals("double-click")))
			            	{
			            		el.addProperty("type", "action");
			            	}
			            	
			            	//parse id
			            	if (pairs[0].equals("csspath"))
				        	{
					        	el.addProperty("id", pairs[1]);
					        	el.addProperty("templateId", -1);
				        	}
			            }
		    	}
		    	
		    	// Openers are detected after the argument checks, so a new step starts collecting
		    	// arguments from the next line onward.
		    	if(line.contains("ns_browser"))
		    	{
				  	el = new JsonObject();
				  	browser = 1;
				}
				if(line.contains("ns_button"))
		    	{
				  	el = new JsonObject();
				  	btn = 1;
				}
				if(line.contains("ns_link"))
		    	{
				  	el = new JsonObject();
				  	a = 1;
				}
			}
				
			prevLine = line;
	    		}
			return obj;
	}
	catch(Exception e)
	{
		Log.stackTraceLog(className, "ScriptParse", "", "", "Exception:", e);
		obj.addProperty("error", "Script Invalid");
		return obj;
	}
	finally
	{
	    	obj.addProperty("status", "success");
		obj.add("completeSequence", completeSeq);
	}
    }


    /**
     * Java counterpart of ScriptParse for flow classes. Scanning starts at the first line
     * containing 'public class <flow>'; a step is appended when the previous line ends with ');';
     * and openers are detected before the argument checks, so arguments on the opener line itself
     * are read too. As in the C parser, the finally block adds status 'success' and the steps to
     * every reply, so callers check 'error' first.
     */
    private JsonObject ScriptParseJava(String path)
    {
	Log.debugLog(className, "ScriptParseJava", "", "", "Method start");
	Log.debugLog(className, "ScriptParseJava", "", "", "flowPath:-- " + path);
	JsonObject obj = new JsonObject();
	JsonArray completeSeq = new JsonArray();
	try
	{
	   String scriptFlowName = null;
		String[] removeExtension = path.split("/");
		Log.debugLog(className, "ScriptParseJava", "", "", "path:-- " + removeExtension);
		scriptFlowName = removeExtension[removeExtension.length - 1].replace(".java", "");
            Log.debugLog(className, "ScriptParseJava", "", "", "scriptFlowName:-- " + scriptFlowName);
	   
	   File file = new File(path);
	   
	   if(!file.exists())
	   {
			obj.addProperty("error", "Error: File Not Found: " + file.getPath());
			return obj;
		
	    }
	    	String line = "";
	    	BufferedReader br = new BufferedReader(new FileReader(file));

	    	int flowStart = 0;
	    		String prevLine = "";
	    	String trName = "";
	    		int browser = 0;
			int btn = 0;
			int a = 0;
			 
			JsonObject el = null;
			while ((line = br.readLine()) != null)
			{
				line = line.trim();
				if(line.contains("public class " + scriptFlowName) && flowStart == 0)
				{
					flowStart = 1;
				}
				
					// The close checks sit inside the flow block here, so nothing before the class
					// header can append a step.
					if(flowStart == 1){
					// a statement ends when the previous line closes the call; the line is then skipped
						if(((browser == 1) && (prevLine.endsWith(");"))))
				{
					completeSeq.add(el);
					browser = 0;
					continue;
				}
				if(((btn == 1) && (prevLine.endsWith(");"))))
				{
					completeSeq.add(el);
					btn = 0;
					continue;
				}
				if(((a == 1) && (prevLine.endsWith(");"))))
				{
					completeSeq.add(el);
					a = 0;
					continue;
				}
		    	
		    	if(line.contains("ns_browser"))
		    	{
				  	el = new JsonObject();
				  	browser = 1;
				}
				if(line.contains("ns_button"))
		    	{
				  	el = new JsonObject();
				  	btn = 1;
				}
				if(line.contains("ns_link"))
		    	{
				  	el = new JsonObject();
				  	a = 1;
				}
				
		    	if(browser == 1)
		    	{
			    	 // The page name comes from the opener line through prevLine, as in the C
			    	 // parser: 'ns_browser("Home",' gives 'Home'.
			    	 if (prevLine.contains("\"") && prevLine.contains("ns_browser"))
		            {
			            	String[] arr = prevLine.split("\"");
			            	if(arr.length < 3)
			            	{
			                              obj.addProperty("error", "Error in getting the Transaction invalid browser value is given.");
							return obj;
			            	}
			            	el.addProperty("name", arr[1]);
			            	el.addProperty("type", "page");
			            	el.addProperty("templateId", -1);
		            	 }
		            	 
		            	 if (line.contains("\""))
		            {
			            	String[] arr = line.split("\"");
			            	if(arr.length < 3)
			            	{
			                     obj.addProperty("error", "Error in getting the Transaction invalid browser value is given.");
							return obj;
			            	}
			            	
			            	// 'action=Search' renames the page step, while 'action=Navigation'
			            	// keeps the opener's name.
			            	String[] pairs = arr[1].split("=");
			            	if (pairs[0].equals("action") && !pairs[1].equals("Navigation"))
			            	{
			              	el.addProperty("name", pairs[1]);
			            	}
			        
					 }
		    	}
		    	
		    	if(btn == 1)
		    	{
			    	 
		            if (line.contains("\""))
		            {
			            	String[] arr = line.split("\"");
			            	if(arr.length < 3)
			            	{
			                           obj.addProperty("error", "Error in getting the Transaction invalid button value is given.");
							return obj;
			            	}
			            	
			            	String[] pairs = arr[1].split("=");
			              if (pairs[0].equals("action") && (pairs[1].equals("click") || pairs[1].equals("double-click")))
			            	{
			            		el.addProperty("type", "action");
			            	}
			            	
			            	//parse id
			            	if (pairs[0].equals("csspath"))
				        	{
					        	el.addProperty("id", pairs[1]);
					        	el.addProperty("templateId", -1);
				        	}
			            }
		    	}
		    	
		    	if(a == 1)
		    	{
			            
			             if (line.contains("\""))
		            {
			            	String[] arr = line.split("\"");
			            	if(arr.length < 3)
			            	{
			                obj.addProperty("error", "Error in getting the Transaction invalid link value is given.");
							return obj;
			            	}
			            	
			            	String[] pairs = arr[1].split("=");
			              if (pairs[0].equals("action") && (pairs[1].equals("click") || pairs[1].equals("double-click")))
			            	{
			            		el.addProperty("type", "action");
			            	}
			            	
			            	//parse id
			            	if (pairs[0].equals("csspath"))
				        	{
					        	el.addProperty("id", pairs[1]);
					        	el.addProperty("templateId", -1);
				        	}
			            }
		    	}
		    	}
		    
		    	prevLine = line;
	    		}
			return obj;
	    		
	}
	catch(Exception e)
	{
		Log.stackTraceLog(className, "ScriptParseJava", "", "", "Exception:", e);
		obj.addProperty("error", "Script Invalid");
		return obj;
	}
	finally
	{
		obj.addProperty("status", "success");
		obj.add("completeSequence", completeSeq);
	}

    }
    
    
    /**
     * Returns the flow names a script runs, in run order, from its run-logic file, or null when no
     * such file exists or reading fails. The file is searched for in this order:
     * '<dir>/runlogic.c', '<dir>/runlogic/runlogic.c', '<dir>/runlogic.java',
     * '<dir>/runlogic/runlogic.java'. The first one found decides whether the C or the Java rules
     * apply.
     */
    public Vector<String> parseRunLogic(String testScriptLocation)
    {
		Log.debugLog(className, "parseRunLogic", "", "", "Method start");
        Vector<String> flowNames = new Vector<String>();
	
		try
		{
			String pathname =  testScriptLocation + "/runlogic.c"; 
			String fileType = "c";
			File file = new File(pathname);
		
			if(!file.exists())
			{
				pathname = testScriptLocation + "/runlogic/runlogic.c";
				file = new File(pathname);
			
			
				if(!file.exists())
				{
					pathname =  testScriptLocation + "/runlogic.java";
					file = new File(pathname);
					fileType = "java";
				
					if(!file.exists())
					{
						pathname = testScriptLocation + "/runlogic/runlogic.java";
						file = new File(pathname);
						fileType = "java";
					}
					if(!file.exists())
					{
						
						return null;
					}
				}
			}
	
				Log.debugLog(className, "parseRunLogic", "", "", "pathname:- " + pathname);
				boolean parser = false;
				boolean start = false;
				BufferedReader br = new BufferedReader(new FileReader(file));
				String line;
				String prevLine = "";
				String flowName = "";	//Option
			
				while((line = br.readLine()) != null)
				{
					line = line.trim();
				
					// Parsing switches on at the first line that mentions runlogic, such as the
					// function or class header, and stays on; scanning then stops at the first
					// line that is exactly '}'.
					if(line.contains("runlogic()") || line.contains("runlogic"))
						parser = true;
				
	
					if(parser == true)
					{
						if(fileType.equals("c"))
						{
							// C rule: the line right after one containing
							// 'UPDATE_USER_FLOW_COUNT(1)' is a flow call, so 'Login();' gives
							// 'Login'.
							if(prevLine.contains("UPDATE_USER_FLOW_COUNT(1)"))
							{
								flowName = line.replace("();" , "");
								
								flowNames.add(flowName);
								start = true;
							}
						}
						else if(fileType.equals("java"))
						{
							// Java rule: a line of the form 'Login login = new Login(' names flow
							// class 'Login'. The backreference requires the same name before the
							// variable and after 'new', so 'Base b = new Login(' does not match.
							Pattern pattern = Pattern.compile("\\b([A-Za-z_][A-Za-z0-9_]*)\\b\\s*\\w*\\s*=\\s*new\\s+\\1\\s*\\(");//For get the class name by object  newFlow newFlow1 = new newFlow()

        						Matcher matcher = pattern.matcher(line);

        						if (matcher.find() ) {
               							String flowClassName = matcher.group(1);
               						      flowName = flowClassName;
								flowNames.add(flowName);
								start = true;
						       }
							
						}
						// Calls that follow one another chain on: once a flow is known, a line
						// whose previous line was that flow's call (after dropping '();') is taken
						// as the next flow. For the lines 'UPDATE_USER_FLOW_COUNT(1);',
						// 'Login();', 'Search();', '}', the result is [Login, Search].
						if(start == true && prevLine.replace("();" , "").equals(flowName) && !line.equals("}"))
						{
								flowName = line.replace("();" , "").trim();
								flowNames.add(flowName);
						} 
						if(line.equals("}"))
							break;
					}
					prevLine = line;
				}
				Log.debugLog(className, "parseRunLogic", "", "", "flowName:--> " +  flowName);
			
			}

		catch(Exception e)
		{
			Log.stackTraceLog(className, "parseRunLogic", "", "", "Exception:", e);
			return null;
		}
		return flowNames;
    }



    /**
     * To connect on remote server and get the controllerNames.
     */
    public String getControllerName(String workerAddress, String userName, String encodedPassword)
    {
	// Lists the controller names configured on a remote worker and returns them as a JSON array of
	// strings, empty when anything fails. A small local shell script is copied to the worker's
	// /tmp, made executable there, and run. It prints the first '|'-separated field of each
	// non-comment line of a controller config file, skipping the first such line. The password
	// arrives Base64-encoded and is decoded before use.
	Log.debugLog(className, "getControllerName", "", "", "Method start");
   	Vector<String> txt = new Vector<String>();
   	try
   	{
		String ff = new String( Base64.getDecoder().decode(encodedPassword));
		String fileLocation = Config.getWorkPath() + "/webapps/nettest/cmd.sh";
		Log.debugLog(className, "getControllerName", "", "", "fileLocation:-- " + fileLocation);
		File cmd = new File(fileLocation);
		// The helper script is written only while the local file is not yet executable; once it
		// is, its content is left as it is on later calls.
		if(!cmd.exists())
	    	cmd.createNewFile();

		if(!cmd.canExecute())
		{
	    	NTUtils.writeDataInFile(cmd, "cat /home/dorrerio/etc/cav_controller.conf |grep -v '^#' |awk -F'|' '{if(NR!=1)print $1}'", true, false);
	    	cmd.setExecutable(true);
		}

        	if(userName == null)
            	userName = "dorrerio";
        	if(ff == null)
            	ff = "dorrerio";
        
			//Copy file from local path to remote server path
		String command = "nsu_server_admin -s 127.0.0.1 " + " -X " + workerAddress + " -Y " +  userName + " -Z " + ff + " -F " + "'" + fileLocation + "'" + " -D " + "'/tmp/'";
		// the password is masked in the logged command
		String logCommand = command.replace(" -Z " + ff + " ", " -Z **** ");
		Log.debugLog(className, "getControllerName", "", "", "copy cmd.sh:--> " + logCommand);
		// Each remote step runs from a single command string, which Runtime.exec splits at
		// whitespace, and the logged copies mask the password. The copy and chmod steps are waited
		// for without their output being read.
		Process p_copy = Runtime.getRuntime().exec(command);
		p_copy.waitFor();
		
        	//set Executable cmd.sh at remote server
		command = "nsu_server_admin -s 127.0.0.1 " + " -X " + workerAddress + " -Y " +  userName + " -Z " + ff +" -c " + "'chmod 777 /tmp/cmd.sh'";
		logCommand = command.replace(" -Z " + ff + " ", " -Z **** ");
		Log.debugLog(className, "getControllerName", "", "", "setExecutable cmd:--> " + logCommand);
		Process p_exec = Runtime.getRuntime().exec(command);
		p_exec.waitFor();
		
		//Run cmd.sh
		command = "nsu_server_admin -s 127.0.0.1 " + " -X " + workerAddress + " -Y " +  userName + " -Z " + ff +" -c " + "'/tmp/cmd.sh'";
		logCommand = command.replace(" -Z " + ff + " ", " -Z **** ");
		Log.debugLog(className, "getControllerName", "", "", "run cmd:--> " + logCommand);
		Process p_run = Runtime.getRuntime().exec(command);

		int exit_val = 0;
		BufferedReader reader = new BufferedReader(new InputStreamReader(p_run.getInputStream()));
		String line = null;
		while((line = reader.readLine()) != null)
		{
			Log.cmdLog(className, "getControllerName", "Output", "", line);
			Log.debugLog(className, "getControllerName", "", "", "Output:-- " + line.trim());
			// Only lines that look like a single name are kept: non-empty, with no spaces or
			// colons, and not containing the worker address.
			if(!line.contains(workerAddress) && !line.equals("") && !line.contains(":") && !line.contains(" "))
				txt.add(line.trim());
		}

		if((exit_val = p_run.waitFor()) == 0)
		{
		if((exit_val = p_run.exitValue()) != 0)
		{
			Log.cmdLog(className, "getControllerName", "Command execution error -", logCommand, " exitValue:- " + exit_val);
		}
	
		} else {
			Log.cmdLog(className, "getControllerName", "Command execution error -", logCommand," exitValue:- " + exit_val);
		}
       	
       	} catch(Exception e) {
   			Log.stackTraceLog(className, "getControllerName", "", "", "Exception: ", e);
   		}
   		return gson.toJson(txt);
    }
//	Getting script details from local workspace or worker
    public String getScriptList(String from, String workerAddress, String udfUname, String udfPass, String userName, String ff)
    {
    	Log.debugLog(className, "getScriptList", "", "", "Method start");
    	Connection conn = null;
    	PreparedStatement stmt = null;
    	ResultSet rs = null;
    	JsonArray jArr = new JsonArray();
    	try
    	{
            if(userName == null || userName.equals(""))
                userName = "dorrerio";

    		HashMap<String, Integer> scriptDetails = new HashMap<String, Integer>();
    		String query = "select tcid,scripturl from nttestcaserecord_" + Config.getClientId() + " where tcid is not null and scripturl is not null;";
    		Log.debugLog(className, "getScriptList", "", "", "query:- " + query);
             long startTime1 = System.currentTimeMillis();
    		rs = (ResultSet)DBConnectionManager.executeQuery(query);
             long endTime1 = System.currentTimeMillis();
        long duration1 = endTime1 - startTime1;
        Log.queryDurationLog(className, "getScriptList", -1, duration1, query);
    		while(rs.next())
    		{
    			Integer tcid = rs.getInt("tcid");
    			String fileLoc;
    			// a script is known by the last part of its url (/default/default/<script>)
    			if(rs.getString("scripturl").contains("/"))
    				fileLoc = rs.getString("scripturl").substring(rs.getString("scripturl").lastIndexOf("/") + 1);
    			else
    				fileLoc = rs.getString("scripturl");
    			// When two records' URLs end in the same name, the map keeps only the later row's
    			// tcid, e.g. '/default/default/checkout' and '/x/checkout' both key as 'checkout'.
    			scriptDetails.put(fileLoc, tcid);
    		}

    		if(from.equals("local") && workerAddress.equals("local"))
      {
         String userNameOfWork = (userName.equals("dorrerio") ? "admin" : userName) + "/" + TestAssetUtility.getActiveWorkProfile(userName) + "/dorrerio/";
	      String testScriptLocation = System.getenv("NS_WDIR") + "/workspace/" + userNameOfWork + "default/default/scripts";
	      Log.debugLog(className, "getScriptList", "", "", "scriptPath==>" + testScriptLocation);
	    
	      File folder = new File(testScriptLocation);
	      File[] listOfFiles = folder.listFiles();
	    
	      for (int i = 0; i < listOfFiles.length; i++) 
              {
	    	 //for adding only the flow name
	    	 if(listOfFiles[i].isDirectory() && !listOfFiles[i].getName().contains(".") && !listOfFiles[i].getName().contains(" ") && !(listOfFiles[i].getName().equals("")))
	    	 {
	    	     // Only folders whose names contain no dot and no space are offered, so archives
	    	     // and loose files are left out; flag is 1 when some record's URL ends in the
	    	     // folder name, and 0 otherwise.
	    	     JsonObject flowElement = new JsonObject();
                     flowElement.addProperty("scriptName", listOfFiles[i].getName().toString());
                     if(scriptDetails.containsKey(listOfFiles[i].getName().toString()))
                     flowElement.addProperty("flag", 1);
                 else
                     flowElement.addProperty("flag", 0);
                 jArr.add(flowElement);
	    	 }
    		}
      }
      else{
          NTTestPlanExecuter ntPlanExecuter = new NTTestPlanExecuter();
          jArr = ntPlanExecuter.getScriptDetailsFromWorker(workerAddress, from , udfUname, udfPass, scriptDetails, userName, ff);
      }
    	}
    	catch(Exception e)
    	{
    		Log.stackTraceLog(className, "getScriptList", "", "", "Exception: ", e);
    	}finally {
        NTQueryUtils.closeDBResources(conn, stmt, rs);
        }
    	return gson.toJson(jArr);
}


    /**
     * Lists the files in the system admin scripts folder whose names end with the given suffix,
     * such as '.bats' or '.robot', as a JSON array of {scriptName, flag}. The folder path is built
     * from the NS_WDIR environment variable. If the folder cannot be listed, listFiles returns
     * null and the loop throws a NullPointerException to the caller, since nothing here catches
     * it.
     */
    public String batsScript(String module) {

    Log.debugLog(className, "batsScript", "", "", "method start:- ");
    String testScriptLocation = System.getenv("NS_WDIR") + "/workspace/admin" + "/system/dorrerio" + "/default/default/scripts/";
    Log.debugLog(className, "batsScript", "", "", "scriptPath1 - " + testScriptLocation);
    File folder = new File(testScriptLocation);
    HashMap < String, Integer > batListDetails = new HashMap < String, Integer > ();
    JsonArray jArray = new JsonArray();
    File[] listOfFile = folder.listFiles();
    for (int i = 0; i < listOfFile.length; i++) {
      if (listOfFile[i].getName().endsWith(module)) {
        Log.debugLog(className, "getScriptList", "", "", "bat file present==>" + listOfFile[i].getName());
        JsonObject flowElement = new JsonObject();
        flowElement.addProperty("scriptName", listOfFile[i].getName().toString());
        if (batListDetails.containsKey(listOfFile[i].getName().toString()))
          flowElement.addProperty("flag", 1);
        else
          flowElement.addProperty("flag", 0);
        jArray.add(flowElement);
      }
    }
    return gson.toJson(jArray);

  }

    /**
     * To upload file at controller NSUTILS
     */
    public String uploadFile(InputStream uploadedInputStream, FormDataContentDisposition fileDetail)
    {
	// Stores an upload under /tmp using only the last part of its file name, so 'dir/checkout.zip'
	// becomes '/tmp/checkout.zip', where start (flag 0), netautomatorstart and
	// IdentifyTestNGProject look for it. Returns 'success' or 'error'.
	Log.debugLog(className, "uploadFile", "", "", "Method start");
    	try
		{
				saveToFile(uploadedInputStream, "/tmp/" + new File(fileDetail.getFileName()).getName());
			  	return "success";
		}catch (Exception e)
    	{
    		Log.stackTraceLog(className, "uploadFile", "", "", "Exception: ", e);
    		return "error";
    	}
    }
    
  

    // save uploaded file to new location
	private void saveToFile(InputStream uploadedInputStream, String uploadedFileLocation) throws IOException 
	{
		// Copies the stream in 1 KB chunks until read returns -1, replacing any existing file of
		// that name; the input stream is left open for the caller to close.
		OutputStream out = null;
		int read = 0;
			byte[]bytes = new byte[1024];
	
		out = new FileOutputStream(new File(uploadedFileLocation));
		while ((read = uploadedInputStream.read(bytes))!= -1) 
		{
			out.write(bytes, 0, read);
		}
		out.flush();
		out.close();
	}
    
	public ArrayList<NetTest.TestCaseInfo> getImportScriptDetails()
	{
	// Returns the active imported test cases, newest first: rows in mode import, selenium, shell
	// or robot that are in the repository (addedtorepo=1) with flag 0, converted by
	// NTDataSource.getTestCaseInfo. A failure returns an empty list.
	Log.debugLog(className, "getImportScriptDetails", "", "", "Method start");
    	ArrayList<NetTest.TestCaseInfo> list = new ArrayList<NetTest.TestCaseInfo>();
	    Connection conn = null;
    	PreparedStatement stmt = null;
    	ResultSet rs = null;
	try
	{
		String query = "select * from nttestcaserecord_" + Config.getClientId() + " where mode in ('import','selenium','shell','robot') and addedtorepo=1 and flag=0 "
				+ "ORDER BY tcid DESC";
	
		Log.debugLog(className, "getImportScriptDetails", "", "", "query: " + query);
                      long startTime1 = System.currentTimeMillis();
		rs = (ResultSet)DBConnectionManager.executeQuery(query);
                  long endTime1 = System.currentTimeMillis();
        long duration1 = endTime1 - startTime1;
        Log.queryDurationLog(className, "getImportScriptDetails", -1, duration1, query);
		NTDataSource dataSource = new NTDataSource();
		list = dataSource.getTestCaseInfo(rs, false);
				
	}catch(Exception e)
	{
		Log.stackTraceLog(className, "getImportScriptDetails", "", "", "Exception:", e);
		return list;
	}
		finally
		{	
			NTQueryUtils.closeDBResources(conn, stmt, rs);
		}
		
		return list;
	}
    
    public JsonObject checkScript(String testScriptPath)
    {
	// Finds the test-case record whose URL is testScriptPath with every '/scripts' removed, plus
	// the current scriptName. The answer is {check:true, tcid, flag} for the first match, or
	// {check:false} when there is no match or the query fails. The URL value passes through
	// escapeSqlLiteral before it goes into the query.
	Log.debugLog(className, "checkScript", "", "", "Method start");
    Connection conn = null;
    PreparedStatement stmt = null;
    ResultSet rs = null;
	JsonObject objs = new JsonObject();
	
	try
	{
		  Log.debugLog(className, "checkScript", "", "", "TestScriptPath: " + testScriptPath);
    		String query = "select tcid,flag from nttestcaserecord_" + Config.getClientId() + " where scripturl='" + escapeSqlLiteral(testScriptPath.replace("/scripts","") + getScriptName()) + "'";
           Log.debugLog(className, "checkScript", "", "", "query:-- " + query);
           long startTime1 = System.currentTimeMillis();
		 rs = DBConnectionManager.executeQuery(query);
        long endTime1 = System.currentTimeMillis();
        long duration1 = endTime1 - startTime1;
        Log.queryDurationLog(className, "checkScript", -1, duration1, query);
		if(rs.next())
		{
			objs.addProperty("check", true);
			objs.addProperty("tcid", rs.getInt("tcid"));
			objs.addProperty("flag", rs.getInt("flag"));
		}
		else
		{
			objs.addProperty("check", false);
		}
	}
	catch(Exception e)
	{
		Log.stackTraceLog(className, "checkScript", "", "", "Exception:", e);
		objs.addProperty("check", false);
		return objs;
	}
		finally
		{	
			NTQueryUtils.closeDBResources(conn, stmt, rs);
		}
		return objs;
	}

  /**
   * Updates priority and tags of the given imported test cases.
   */
  public boolean updateimportscript(String testcaseDetail) {
    // Applies priority and tag edits from a JSON array such as
    // [{"tcid":12,"priority":2,"tag":["smoke","ui"]}], which becomes "set priority=2,
    // tags='{smoke,ui}' where tcid=12". Rows are updated one query at a time, so a failure
    // part-way returns false while earlier rows keep their new values. Null or empty input returns
    // false at once; every element needs tcid, priority and a tag array.
    Log.debugLog(className, "updateimportscript", "", "", "Method start");
    try {
      if (testcaseDetail == null || testcaseDetail.equals(""))
        return false;

      JsonArray jArray = (JsonArray) parser.parse(testcaseDetail);
      for (int i = 0; i < jArray.size(); i++) {
        JsonObject jObj = jArray.get(i).getAsJsonObject();
        int priority = 0;
        priority = jObj.get("priority").getAsInt();
        int tcid = jObj.get("tcid").getAsInt();

        JsonArray multiTcidJson = jObj.get("tag").getAsJsonArray();
        String[] tagStrings = new String[multiTcidJson.size()];
        for (int j = 0; j < multiTcidJson.size(); j++) {
          tagStrings[j] = multiTcidJson.get(j).getAsString();
        }
        String tag = escapeSqlLiteral(String.join(",", tagStrings));
        String query = "update nttestcaserecord_" + Config.getClientId() + " set priority=" + priority + ", tags='{" + tag + "}' where tcid=" + tcid;
        Log.debugLog(className, "updateimportscript", "", "", "query:-- " + query);
        long startTime1 = System.currentTimeMillis();
        DBConnectionManager.updateQuery(query);
        long endTime1 = System.currentTimeMillis();
        long duration1 = endTime1 - startTime1;
        Log.queryDurationLog(className, "updateimportscript", -1, duration1, query);
      }
    } catch (Exception e) {
      Log.stackTraceLog(className, "updateimportscript", "", "", "Exception:", e);
      return false;
    }
    return true;
  }

	private JsonObject updateTestCase(String tcid) {

    // Re-activates records: rows in the given tcid list that have flag 1 get flag 0 and
    // addedtorepo 1, and rows with any other flag are left alone. The list goes into IN (...), so
    // it can be one id or several separated by commas. Returns null on success and an error object
    // on failure.
    Connection conn = null;
    PreparedStatement stmt = null;
    ResultSet rs = null;
	JsonObject obj = null;
    try {

      String query = "update nttestcaserecord_" + Config.getClientId() + " set flag = 0, addedtorepo=1 WHERE flag = 1 and tcid In (" + tcid + ")";
       Log.debugLog(className, "updateTestCase", "", "", "updateTestCase: " + query);
     
        long startTime1 = System.currentTimeMillis();
		DBConnectionManager.updateQuery(query);
    long endTime1 = System.currentTimeMillis();
        long duration1 = endTime1 - startTime1;
        Log.queryDurationLog(className, "updateTestCase", -1, duration1, query);

     }catch (Exception e) {
      Log.stackTraceLog(className, "updateTestCase", "", "", "Exception:", e);
      obj = new JsonObject();
      obj.addProperty("status", "error");
      obj.addProperty("error", "script not inserted into DB");
      return obj;
    } finally {
      NTQueryUtils.closeDBResources(conn, stmt, rs);
    }
    return obj;
  }
  /**
   * Extracts an uploaded TestNG project and identifies its test cases.
   * @param projectZip
   */
 public String IdentifyTestNGProject(String projectZip) {
    // Extracts an uploaded Maven project from /tmp into the TestNG folder and reports its
    // metadata, test suites and @Test methods as JSON text. The steps run in a fixed order:
    // extract; find the first pom.xml depth-first; run 'mvn verify' on the unmodified pom; patch
    // and read the pom in parsePOMXML; call checkCompilationError; and scan the sources in
    // identifyTestCases. A step that reports an error returns {status:error, error:...} and skips
    // the rest.
    Log.debugLog(className, "IdentifyTestNGProject", "", "", "Method start");
    JsonObject jobj = null;
    try {

      File testNgDir = new File(TestNGProject_PATH);
      if (!testNgDir.exists())
        testNgDir.mkdirs();
      // The project folder is the archive name up to its first dot: 'shop.zip' and 'shop.tar.gz'
      // both give '<TestNG folder>shop', so the archive must hold a top folder of that name for
      // the pom search to find anything.
      File projectDir = new File(TestNGProject_PATH + projectZip.split("\\.")[0]);
      String cmd = "";
      // A name containing '.tar' is unpacked with gzip into the TestNG folder, and one containing
      // '.zip' is unzipped there with overwrite; a name containing both uses the unzip command.
      if (projectZip.contains(".tar")) {
        cmd = "tar -xvzf /tmp/" + projectZip + " -C " + TestNGProject_PATH;
      }

      if (projectZip.contains(".zip")) {
        cmd = "unzip -o /tmp/" + projectZip + " -d " + TestNGProject_PATH;
      }
      Log.debugLog(className, "start", "", "", "cmd:-- " + cmd);
      NTTestPlanExecuter.ExecuteCommandToAnotherMachine("", cmd, 1);
      if (jobj == null)
        jobj = new JsonObject();
      // getFileList returns a folder rather than a pom when none is found, which the name test
      // below turns into an error.
      File f = getFileList(projectDir, "pom.xml");
      if (!f.getName().contains("pom.xml")) {
        jobj.addProperty("status", "error");
        jobj.addProperty("error", "Project Invalid. POM.xml file not found");
        return jobj.toString();
      }
      String projectPath = f.toString();

      Log.debugLog(className, "start", "", "", "projectPath:-- " + projectPath);

      // MAVENVERIFY answers true when the build printed an [ERROR] line; the collected lines are
      // appended to the message.
      if(MAVENVERIFY(projectPath))
      {
        jobj.addProperty("status", "error");
        jobj.addProperty("error", "Project Invalid" + ERROR);
        return jobj.toString();

      }

      jobj = parsePOMXML(f, projectZip);
      checkCompilationError(f, jobj);
      if (jobj.get("status").getAsString().equals("error"))
        return jobj.toString();

      //Identify TestCases
      return identifyTestCases(jobj, projectPath);


    } catch (Exception e) {
      Log.stackTraceLog(className, "importTestNGProject", "", "", "Exception:", e);
      if (jobj == null)
        jobj = new JsonObject();
      jobj.addProperty("status", "error");
      jobj.addProperty("error", "Project Invalid" + e.getMessage());
      return jobj.toString();

    }
  }


/**
 * Stores the test cases chosen from an IdentifyTestNGProject reply and groups them into a test
 * plan. Missing metadata keys default to 'NA', and projectPath to null. An empty testCaseList
 * returns true without touching the database. Otherwise the project row is created or reused, each
 * test case is inserted or matched, and when any tcid results, a test plan named after the project
 * is created from a mapping string such as '-1:12:-1:13'. Returns false only when an exception
 * escapes.
 */
public boolean addTestCasesInRepo(String tcidList) {
    Log.debugLog(className, "addTestCasesInRepo", "", "", "Method start");
    try {
      JsonObject jobj = (JsonObject) parser.parse(tcidList);
      String ProjectName = "NA";
      if(jobj.get("Name") != null)
      ProjectName = jobj.get("Name").getAsString();
      String Description = "NA";
       if(jobj.get("Description") != null)
      Description = jobj.get("Description").getAsString();
      String projectPath = null;
       if(jobj.get("projectPath") != null)
      projectPath = jobj.get("projectPath").getAsString();
      String GroupId  = "NA";
       if(jobj.get("GroupId") != null)
      GroupId = jobj.get("GroupId").getAsString();
      String Version  = "NA";
       if(jobj.get("Version") != null)
      Version = jobj.get("Version").getAsString();
      String ArtifactId  = "NA";
       if(jobj.get("ArtifactId") != null)
      ArtifactId = jobj.get("ArtifactId").getAsString();
      JsonArray testCaseList = null;
      if(jobj.get("testCaseList") != null)
      testCaseList = jobj.get("testCaseList").getAsJsonArray();
      // Without any testCaseList key, the project row is still written; the null list then fails
      // inside insertSeleniumTestCasesIntoDB, which returns an empty mapping, so no test plan is
      // created.
      if(testCaseList != null && testCaseList.size() == 0)
        return true;
      int projectId = addProjectDetails(ProjectName, Description, projectPath, GroupId, ArtifactId, Version, "testNG");
      String mappingId = insertSeleniumTestCasesIntoDB(testCaseList, projectId);
      Log.debugLog(className, "addTestCasesInRepo", "", "", "tcidIdList" + mappingId);

      //Add the test cases into a test plan
	if(mappingId != null && !mappingId.equals("")){
      	NetTest nt = new NetTest();
      	nt.addTestPlan(ProjectName, Description, "", mappingId, "");

	}
      return true;
    } catch (Exception e) {
      Log.stackTraceLog(className, "addTestCasesInRepo", "", "", "Exception:", e);
      return false;
    }
  }



/**
 * Holds the [ERROR] lines of the latest MAVENVERIFY run, joined without separators;
 * IdentifyTestNGProject appends it to its error message.
 */
String ERROR = "";
/**
 * Runs 'mvn verify' on the given pom with a log file beside it ('/p/shop/pom.xml' gives
 * '/p/shop/output.log'). Returns true if any line read from the process's standard output contains
 * '[ERROR]'. The output is read to its end before waiting, the exit code is only logged, and an
 * exception returns false, which callers read as no errors.
 */
private boolean MAVENVERIFY(String projectPath){
  Log.debugLog(className, "MAVENVERIFY", "", "", "Method start");
  int exitValue = 0;
  Process cmdexecuter = null;
  BufferedReader cmd_reader = null;
  boolean flag = false;

  try {
    String[] mvnArgs = {"mvn", "verify", "-l", projectPath.replace("pom.xml","output.log"), "-f", projectPath};
    String cmd = String.join(" ", mvnArgs);
    Log.debugLog(className, "MAVENVERIFY", "", "", "command: " + cmd);
    cmdexecuter = new ProcessBuilder(mvnArgs).start();
    cmd_reader = new BufferedReader(new InputStreamReader(cmdexecuter.getInputStream()));
    String cmdout = "";
    ERROR = "";
    while ((cmdout = cmd_reader.readLine()) != null) {
      if (cmdout.contains("[ERROR]"))
      {
        if(ERROR == "")
        ERROR = cmdout;
        else
        ERROR += cmdout;
        flag = true;

      }
        if (Log.getDebugLevel() > 2)
        Log.cmdLog(className, "mavenExecution", "", "Maven Execution:--- ", cmdout);
    }
    if ((exitValue = cmdexecuter.waitFor()) == 0) {
      if ((exitValue = cmdexecuter.exitValue()) != 0) {
        Log.cmdLog(className, "getControllerName", "Command execution error- ", cmd, " exitValue: " + exitValue);
      }
    } else {
      Log.cmdLog(className, "getControllerName", "Exception:-- Command execution error- ", cmd, " exitValue---: " + exitValue);
    }
    cmd_reader.close();
    return flag;
  } catch (Exception e) {
    Log.stackTraceLog(className, "MAVENVERIFY", "", "", "Exception:", e);
    return false;
  }
}




  /**
   * Returns the id of the Maven project row for projectPath, creating the row when none exists. An
   * existing row is marked as a duplicate project by isProjectExist, and its id, handed back
   * through the existingProjectId field, is reused. A failed query gives 0.
   */
  private int addProjectDetails(String ProjectName, String Description, String projectPath, String GroupId, String ArtifactId, String Version, String type) {
    Log.debugLog(className, "addProjectDetails", "", "", "Method start");
    Connection conn = null;
    PreparedStatement stmt = null;
    ResultSet rs = null;
    int projectId = 0;
    try {
      // projectId is passed by value, so the found id comes back through existingProjectId rather
      // than through the argument.
      if (isProjectExist(projectId, projectPath)) {
        projectId = existingProjectId;
        Log.debugLog(className, "addProjectDetails", "", "", "projectID: " + projectId);
        return projectId;
      }

      String query = "insert into ntmavenprojectdetail_" + Config.getClientId() + " (project_name, project_path, project_type, description, groupId, artifactid, version, isduplicate_project) values ('" +
        escapeSqlLiteral(ProjectName) + "','" + escapeSqlLiteral(projectPath) + "','" + type + "','" + escapeSqlLiteral(Description) + "','" + escapeSqlLiteral(GroupId) + "','" + escapeSqlLiteral(ArtifactId) + "','" + escapeSqlLiteral(Version) + "',false) returning projectid";
      Log.debugLog(className, "addProjectDetails", "", "", "query: " + query);
     long startTime1 = System.currentTimeMillis();
      rs = DBConnectionManager.executeQuery(query);
      long endTime1 = System.currentTimeMillis();
        long duration1 = endTime1 - startTime1;
        Log.queryDurationLog(className, "addProjectDetails", -1, duration1, query);
      if (rs.next())
        projectId = rs.getInt("projectid");
    } catch (Exception e) {
      Log.stackTraceLog(className, "addProjectDetails", "", "", "Exception:", e);
      return projectId;
    } finally {
      NTQueryUtils.closeDBResources(conn, stmt, rs);
    }
    return projectId;
  }

  /**
   * Set by isProjectExist when a row matches and read right after by addProjectDetails; it keeps
   * its last value until the next match.
   */
  private int existingProjectId = 0;

  private boolean isProjectExist(int projectId, String projectPath) {
    // Looks up a project row by exact path. When found, it marks the row isduplicate_project=true,
    // stores the id in existingProjectId and returns true; no row, or a failure, returns false.
    Log.debugLog(className, "isProjectExist", "", "", "Method start");
    Connection conn = null;
    PreparedStatement stmt = null;
    ResultSet rs = null;

    try {
      String query = "select projectid, project_path from ntmavenprojectdetail_" + Config.getClientId() + " where project_path='" + projectPath + "'";
      long startTime1 = System.currentTimeMillis();
      rs = DBConnectionManager.executeQuery(query);
        long endTime1 = System.currentTimeMillis();
        long duration1 = endTime1 - startTime1;
        Log.queryDurationLog(className, "isProjectExist", -1, duration1, query);
      if (rs.next()) {
        projectId = rs.getInt("projectid");
        existingProjectId = projectId;
        query = "update ntmavenprojectdetail_" + Config.getClientId() + " set isduplicate_project=true where projectid=" + projectId;
        Log.debugLog(className, "isProjectExist", "", "", "query " + query);
         startTime1 = System.currentTimeMillis();
        DBConnectionManager.updateQuery(query);
         endTime1 = System.currentTimeMillis();
         duration1 = endTime1 - startTime1;
        Log.queryDurationLog(className, "isProjectExist", -1, duration1, query);
        return true;
      }
     
    } catch (Exception e) {
      Log.stackTraceLog(className, "isProjectExist", "", "", "Exception:", e);
      return false;
    } finally {
      NTQueryUtils.closeDBResources(conn, stmt, rs);
    }
    return false;

  }

  private String insertSeleniumTestCasesIntoDB(JsonArray testCaseList, int projectId) {
    // Inserts each identified TestNG test case as a 'selenium' row and returns the mapping string
    // of their tcids, each preceded by -1 and joined with ':', for example '-1:12:-1:13'. Test
    // cases whose URL already exists are not inserted again, but their existing tcid is still
    // added. An exception stops the loop and returns the mapping built so far.
    Log.debugLog(className, "insertSeleniumTestCasesIntoDB", "", "", "Method start");
    Connection conn = null;
    PreparedStatement stmt = null;
    ResultSet rs = null;
    String tcidList = "";
    try {
      String tmpTag = "";
      String tag = "-1";
      int priority = 1;
      String sid = "{0}";
      int addedToRepo = 1;
      int flag = 0;
      String testCaseName = null;
      String completeSequence = "[]";
      for (int i = 0; i < testCaseList.size(); i++) {
        JsonObject jsc = testCaseList.get(i).getAsJsonObject();
        // The URL is 'default/default/' plus the qualified method name, for example
        // 'default/default/com.shop.LoginTest.login', with no leading slash.
        testCaseName = "default/default/" + jsc.get("testCaseName").getAsString();

        // priority, tag and completeSequence are declared outside the loop, so an entry lacking
        // one of them reuses the previous entry's value, starting from 1, '-1' and '[]'.
        if (jsc.get("priority") != null)
          priority = jsc.get("priority").getAsInt();
        // The tag array's JSON text loses its brackets: ["smoke","ui"] becomes '"smoke","ui"',
        // which inside braces forms the array literal '{"smoke","ui"}'.
        if (jsc.get("tag") != null)
          tag = jsc.get("tag").toString().replace("[", "").replace("]", "");
        // Apostrophes are doubled so the JSON can sit inside a SQL string literal; the same text
        // goes into both sequence and completesequence, and its String.hashCode into
        // sequence_hash.
        if (jsc.get("completeSequence") != null)
          completeSequence = jsc.get("completeSequence").toString().replace("'", "''");

        if(!isTestCaseExists(testCaseName)){
        String query = "insert into nttestcaserecord_" + Config.getClientId() + " (ticid,tags,sequence,sequence_hash,priority,sidlist,addedtorepo,duplicate,scripturl,mode,completesequence,estimatedtime) values (" + -1 + ",'{" + tag + "}','" + completeSequence + "'," + completeSequence.hashCode() + "," + priority + ",'" + sid + "'," + addedToRepo + "," + flag + ",'" + testCaseName + "','selenium','" + completeSequence + "',0) returning tcid";
        Log.debugLog(className, "insertTestCaseRecordTable", "", "", "query:-- " + query);
          long startTime1 = System.currentTimeMillis();
        rs = DBConnectionManager.executeQuery(query);
          long endTime1 = System.currentTimeMillis();
        long duration1 = endTime1 - startTime1;
        Log.queryDurationLog(className, "insertTestCaseRecordTable", -1, duration1, query);
        if (rs.next()) {
          int tcid =  rs.getInt("tcid");
          if (tcidList.equals(""))
            tcidList = "-1" + ":" + tcid;
          else
            tcidList += ":-1:" + tcid;


            // Only newly inserted rows are linked to the project in the selenium record table.
            addtestCaseIntoSeleniumRecordTable(tcid, projectId);
        }
        }
        else{
                // isTestCaseExists left the found tcid in the tcid field; it is reset to -1 after
                // use so the next entry cannot pick it up.
                int tcid = getTcid();
                if(tcid != -1){
                if (tcidList.equals(""))
                    tcidList = "-1" + ":" + tcid;
                  else
                    tcidList += ":-1:" + tcid;

                  setTcid(-1);
                
                
                }
        }



      }
    } catch (Exception e) {

      Log.stackTraceLog(className, "insertSeleniumTestCasesIntoDB", "", "", "Exception:", e);
      return tcidList;
    } finally {
      NTQueryUtils.closeDBResources(conn, stmt, rs);
    }
    return tcidList;
  }

  private boolean addtestCaseIntoSeleniumRecordTable(int tcid, int projectId){
      // Links a test case to its Maven project with one (projectid, tcid) row; returns false when
      // the insert throws.
      Log.debugLog(className, "addtestCaseIntoSeleniumRecordTable", "", "", "Method start");
      Connection conn = null;
    PreparedStatement stmt = null;
    ResultSet rs = null;

      try {
          String query = "insert into ntseleniumrecord_" + Config.getClientId() + " (projectid, tcid) values (" + projectId + ","+ tcid + ")"; 
          Log.debugLog(className, "addtestCaseIntoSeleniumRecordTable", "", "", "query: " + query);
         long startTime1 = System.currentTimeMillis();
          rs = DBConnectionManager.insertQuery(query);
          long endTime1 = System.currentTimeMillis();
        long duration1 = endTime1 - startTime1;
        Log.queryDurationLog(className, "addtestCaseIntoSeleniumRecordTable", -1, duration1, query);
      } catch (Exception e) {
      Log.stackTraceLog(className, "addtestCaseIntoSeleniumRecordTable", "", "", "Exception:", e);
      return false;
      } finally {
      NTQueryUtils.closeDBResources(conn, stmt, rs);
      }
    return true;
  }
  /**
   * Hand-off from isTestCaseExists to insertSeleniumTestCasesIntoDB; -1 means no id is pending.
   */
  int tcid = -1;
  public int getTcid() {
    return tcid;
  }

  public void setTcid(int tcid) {
    this.tcid = tcid;
  }


private String identifyTestCases(JsonObject jobj, String projectPath) {
    // Adds to the parsePOMXML result the project's .xml files as testSuiteList and, when a src/
    // folder exists, its @Test methods as testCaseList along with their count. It then writes the
    // whole JSON to identifyData.json beside the pom. projectPath arrives as the pom path and is
    // cut back to its folder, keeping the trailing '/'.
    Log.debugLog(className, "identifyTestCases", "", "", "Method start");
    try {
      projectPath = projectPath.replace("pom.xml", "");
      Log.debugLog(className, "identifyTestCases", "", "", "projectPath: " + projectPath);


      // Every .xml file outside 'target' and 'test-output' folders is listed, the pom itself
      // included.
      jobj.add("testSuiteList", getFileList(new File(projectPath), new JsonArray(), projectPath, ".xml", false));

      File f = new File(projectPath + "src/");
      if (!f.exists())
        return jobj.toString();

      JsonArray testCaseListArry = getListOfTestCases(f, projectPath);
      jobj.add("testCaseList", testCaseListArry);
      jobj.addProperty("totalTestCases", testCaseListArry.size());
      // '/p/shop/pom.xml' gives '/p/shop/identifyData.json'.
      NTUtils.writeDataInFile(new File(jobj.get("projectPath").getAsString().replace("pom.xml", "identifyData.json")), jobj.toString(), true, false);

    } catch (Exception e) {
      Log.stackTraceLog(className, "identifyTestCases", "", "", "Exception:", e);
      return jobj.toString();

    }
    return jobj.toString();
  }

  private void executeMockTest(String projectPath)
  {
    Log.debugLog(className, "executeMockTest", "", "", "Method start");

    try{
      String testSuitePath = projectPath + "/testSuite.xml";
      String cmd = "java -cp \"" + Config.getWorkPath() +"/selenium/lib/*:" + projectPath + "/seleniumTestCase.jar\" -Dtestng.dtd.http=true -Dwebdriver.chrome.driver=/usr/bin/chromedriver org.testng.TestNG " + testSuitePath + " > " + projectPath + "/output.log";
      Log.debugLog(className, "executeMockTest", "", "execteCmd:-- ", cmd);

    }catch(Exception e){
      Log.stackTraceLog(className, "executeMockTest", "", "", "Exception:", e);
    }


  }


  private JsonArray getListOfTestCases(File file , String projectPath) {
    // Collects test cases from all .java files under the source folder; getFileList fills the
    // array in place, so after an exception whatever was found so far is still returned.
    Log.debugLog(className, "identifyTestCases", "", "", "Method start");
    JsonArray listOfTestCase = new JsonArray();
    try {
      
      listOfTestCase = getFileList(file, listOfTestCase, projectPath, ".java", true);
     
    } catch (Exception e) {
      Log.stackTraceLog(className, "identifyTestCases", "", "", "Exception:", e);

    }
    return listOfTestCase;
  }

  public JsonArray getFileList(File file, JsonArray fileList, String prjectPath, String testCaseExtension, boolean testCases) {
    File[] f = file.listFiles();
    for (int i = 0; i < f.length; i++) {
      if(f[i].getName().equals("test-output") || f[i].getName().equals("target") )
        continue;
      if (f[i].isDirectory())
        getFileList(f[i], fileList, prjectPath, testCaseExtension, testCases);
      else {
        if (f[i].getName().endsWith(testCaseExtension)) {
          
          if(testCases)
          {
          
            // methodList is refilled for each file: MethodVisitor appends to it and isTestCase
            // walks it, so without this reset the methods of earlier files would be listed again
            // under this file's class.
            methodList = new ArrayList<>();
          
            isTestCase(f[i], prjectPath, fileList);
          }
          else{
          JsonObject obj = new JsonObject();
          obj.addProperty("fileName", f[i].getName());
          obj.addProperty("filePath", f[i].toString());
          fileList.add(obj);
          }
        }
      }
    }
    return fileList;
  }
  /**
   * Result of the latest setCompleteSequence call, read by isTestCase right after that call.
   */
  JsonArray completeSequence = new JsonArray();

  public JsonArray getCompleteSequence() {
    return completeSequence;
  }

/**
 * Finds the recorded steps of a test method in '<projectPath><qualified name>.json', for example
 * '/p/shop/com.shop.LoginTest.login.json'. A non-empty file is converted by customSequencePattern,
 * and a missing file yields a single page step named after the file, such as
 * 'com.shop.LoginTest.login'. An existing but empty file leaves completeSequence holding the
 * previous test's value.
 */
public void setCompleteSequence(String seqName , String projectPath) {
    try{
      String seqPath = projectPath + seqName + ".json";
      Log.debugLog(className, "setCompleteSequence", "", "", "filePath: " + seqPath);
      if(new File(seqPath).exists())
      {
        String data = NTUtils.readDataFromFile(seqPath);
        if(data != null && !data.equals(""))
        {
        completeSequence = customSequencePattern(data, seqPath);
         
        }
      }else
      {
        JsonObject obj1 = new JsonObject();
        String[] fName = seqPath.split("/");
        obj1.addProperty("name",fName[fName.length - 1].replace(".json", ""));
        obj1.addProperty("type","page");
        JsonArray array = new JsonArray();
        array.add(obj1);
      completeSequence = array;

      }
      
    }catch(Exception e){
      Log.stackTraceLog(className, "setCompleteSequence", "", "", "Exception:", e);
    }
  }


/**
 * Converts a recorded command list, a JSON array of {name, parameters}, into steps. A 'get'
 * becomes a page step named after the last URL segment, and 'quit' ends the list. A command whose
 * name contains 'find' only remembers its value as the target for the commands after it. Other
 * commands become action steps whose id is built from the name, the target and the value, script
 * or message. Steps are kept only from the first 'get' onward, their 'value' is removed, and the
 * input's parameters objects are changed in place.
 */
private JsonArray customSequencePattern(String data, String  filePath)
{
  JsonArray JSArray = new JsonArray();
  try{

          JsonArray array = (JsonArray)parser.parse(data);
          boolean isGetMethodApplied = false;
          String dataName = "";
          // An empty recording still yields one page step named after the file.
          if(array.size() == 0)
          {
          JsonObject obj1 = new JsonObject();
          
          String[] fName = filePath.split("/");
          obj1.addProperty("name",fName[fName.length - 1].replace(".json", ""));
          obj1.addProperty("type","page");
          JSArray.add(obj1);

          return JSArray;
          }

          for(int i=0; i<array.size(); i++){
            if(!(array.get(i).isJsonNull())){
              JsonObject obj1 = array.get(i).getAsJsonObject();
              JsonObject obj2 = null;
              // Commands without parameters are skipped.
              if(obj1.get("parameters") != null){
                 obj2  = obj1.get("parameters").getAsJsonObject();
                if(obj1.get("name").getAsString().equals("get")){
                  String[] url = obj2.get("url").getAsString().split("/");
                  obj2.addProperty("type","page");
                  obj2.addProperty("name",url[url.length-1].replace("/", ""));          
                  isGetMethodApplied = true;
                }
                else if(obj1.get("name").getAsString().equals("quit")){
                  // A 'quit' returns the steps collected so far, and later commands are ignored.
                  return JSArray;
                }
                else
                {        

                  obj2.addProperty("type","action");
                  if(obj1.get("name") != null && obj1.get("name").getAsString().contains("find") && (obj2.get("value")) != null)
                  {
                    dataName = obj2.get("value").getAsString();
                    
                    continue;
                  }
                  if(obj1.get("name") != null)
                  obj2.addProperty("actionname",obj1.get("name").getAsString());
                  obj2.addProperty("name",obj1.get("name").getAsString());
                  if(obj2.get("value") != null)
                  obj2.addProperty("id", obj2.get("name").getAsString() + " " + dataName + " (" + obj2.get("value").getAsString() + ")");
                  else if(obj2.get("script") != null)
                     obj2.addProperty("id", obj2.get("name").getAsString() + " " + dataName + " " + obj2.get("script").getAsString());
                  else if(obj2.get("message") != null)
                     obj2.addProperty("id", obj2.get("name").getAsString() + " '" + obj2.get("message").getAsString() + "'");
                  else
                    obj2.addProperty("id", obj2.get("name").getAsString() + " " + dataName);
                  
                }
                // Until a 'get' has been seen, action steps are built but dropped, so a recording
                // must open a page first.
                if(isGetMethodApplied != false){
                    obj2.remove("value");
                      JSArray.add(obj2);
                }
              }
            }
          }
          return JSArray;

  }catch(Exception e){
    Log.stackTraceLog(className, "customSequencePattern", "", "", "Exception:", e);
   
    return JSArray;
  }
}
  /**
   * Method names of the file being scanned, filled by MethodVisitor and reset for each file in
   * getFileList.
   */
  private List<String> methodList = null;
  int totalTC = 0;
  /**
   * Current class name, used in MethodVisitor's printed output.
   */
  String testClass = "";
  private void isTestCase(File file, String projectPath, JsonArray fileList) {
    Log.debugLog(className, "isTestCase", "", "", "file: " + file);
    BufferedReader br = null;
  List<String> processedMethods = new ArrayList<>();
    try {
      br = new BufferedReader(new FileReader(file));
     // A file without a package line gives null here, so its test cases are named like
     // 'null.LoginTest.login'.
     String packageName = getPackageName(br);
       
     String javaClassName = file.getName().replace(".java", "");
     testClass = javaClassName;
        Log.debugLog(className, "isTestCase", "", "", "seleniumClassName: " + packageName + "  , javaClassName:  " + javaClassName);
    parseJavaFile(file);
        Log.debugLog(className, "isTestCase", "", "", "totalTC: " + totalTC);
        Log.debugLog(className, "isTestCase", "", "", "methodList: " + methodList);
        JsonObject obj = null;
     for(int i=0; i<methodList.size(); i++){
        
      String methodName = packageName + "." + javaClassName  + "." + methodList.get(i);


      if (!processedMethods.contains(methodName)) {
       processedMethods.add(methodName);
      obj = new JsonObject();
      setSeleniumtestCase(methodName);
      // The sequence is looked up by the qualified name, so the steps file must be named after it,
      // for example 'com.shop.LoginTest.login.json' in the project folder.
      setCompleteSequence(getSeleniumtestCase() , projectPath);
      Log.debugLog(className, "isTestCase", "", "", "getSeleniumtestCase(): " + getSeleniumtestCase());
      Log.debugLog(className, "isTestCase", "", "", "getCompleteSequence(): " + getCompleteSequence());

       obj.addProperty("testCaseName", getSeleniumtestCase());
       obj.add("completeSequence", getCompleteSequence());
       obj.addProperty("priority",1);
       obj.addProperty("tags", -1);
      

      fileList.add(obj);   

      }
    }
    processedMethods.clear();
    } catch (Exception e) {
      
      Log.stackTraceLog(className, "isTestCase", "", "", "Exception:", e);
    }
    finally {
      try {
        if (br != null)
          br.close();
      } catch (IOException e) {
        Log.stackTraceLog(className, "isTestCase", "", "", "Exception:", e);
      }
    }
  }

 /**
  * Returns the package from the first line containing 'package', so 'package com.shop;' gives
  * 'com.shop', and closes the reader. When no such line exists, the null line makes trim throw and
  * null is returned.
  */
 private String getPackageName(BufferedReader br) {
    try {
      String line = "";
      while ((line = br.readLine()) != null) {
        if (line.contains("package"))
          break;
      }
      br.close();
      return line.trim().split("package")[1].trim().replace(";","");
    } catch (Exception e) {
      Log.stackTraceLog(className, "getPackageName", "", "", "Exception:", e);

      return null;
    }

  }
  public void parseJavaFile(File newFile) {
    Log.debugLog(className, "parseJavaFile", "", "", "Method start");
    FileInputStream in = null;
    try {
      in = new FileInputStream(newFile);
      // parse the file
      CompilationUnit cu = JavaParser.parse(in);
      // collect the names of the @Test methods
      new MethodVisitor().visit(cu, null);
      in.close();
    } catch (Exception e) {
      Log.stackTraceLog(className, "getPackageName", "", "", "Exception:", e);
    }
  }
  /**
   * Checks for a 'selenium' row with exactly this URL. When one is found, it stores the row's tcid
   * in the tcid field for insertSeleniumTestCasesIntoDB and returns true. Only the first row is
   * examined, and a failure returns false, which leads to a fresh insert.
   */
  private boolean isTestCaseExists(String testCase) {
    Log.debugLog(className, "isTestCaseExists", "", "", "seleniumtestCase: " + testCase);
    ResultSet rs = null;
    try {
    String  query = "select tcid,scripturl from nttestcaserecord_" + Config.getClientId() + " where mode ='selenium' and scripturl='" + testCase + "'";
    Log.debugLog(className, "isTestCaseExists", "", "", "query: " + query);
    long startTime1 = System.currentTimeMillis();
    rs = DBConnectionManager.executeQuery(query);
long endTime1 = System.currentTimeMillis();
        long duration1 = endTime1 - startTime1;
        Log.queryDurationLog(className, "isTestCaseExists", -1, duration1, query);
    if (rs.next()) {

      if (!testCase.equals(rs.getString("scripturl")))
        return false;
        setTcid(rs.getInt("tcid"));

      return true;
    } else
      return false;
    } catch (Exception e) {
      Log.stackTraceLog(className, "isTestCaseExists", "", "", "Exception:", e);
      return false;
    }
  }

 /**
  * Marks which keys occur in a file: every key starts as true and is set to false once any trimmed
  * line contains it, so false means found. For a pom mentioning 'maven-compiler-plugin', that key
  * becomes false; a missing file leaves every value true.
  */
 private HashMap < String, Boolean > searchStrInFile(File fXmlFile, HashMap < String, Boolean > attributeInfo) {
    Log.debugLog(className, "searchStrInFile", "", "", "Method start");
    FileReader reader = null;
    BufferedReader bReader = null;
    try {
      if (!fXmlFile.exists())
        return attributeInfo;

      reader = new FileReader(fXmlFile);

      bReader = new BufferedReader(reader);
      String line = null;
      while ((line = bReader.readLine()) != null) {
        for (String key: attributeInfo.keySet()) {
          if (line.trim().contains(key)) {
            attributeInfo.put(key, false);
          }
        }
      }
      reader.close();
      bReader.close();
      return attributeInfo;
    } catch (Exception e) {
      Log.stackTraceLog(className, "searchStrInFile", "", "", "Exception:", e);
      return attributeInfo;
    }
  }

/**
 * Reads the pom with the Maven model reader, adds what the project needs in order to run here,
 * writes the pom back over itself and reports its metadata. When 'ntDB.jar' is not mentioned,
 * eight dependencies are added: four system-scoped jars under the work path, plus gson and three
 * log4j artifacts. The compiler and surefire plugins are added when their names are absent. An
 * exception gives status 'error' with its message.
 */
private JsonObject parsePOMXML(File f, String projectZip) {

    Log.debugLog(className, "parsePOMXML", "", "", "Method start");
    JsonObject jobj = new JsonObject();
    try {
    jobj.addProperty("projectPath",f.toString());
     FileReader reader = new FileReader(f);
    MavenXpp3Reader mavenreader = new MavenXpp3Reader();
    Model model = mavenreader.read(reader);
    HashMap<String, Boolean> inputMap = new HashMap<String, Boolean>();
      inputMap.put("maven-surefire-plugin", true);
    inputMap.put("maven-compiler-plugin", true);
    inputMap.put("ntDB.jar", true);	
    inputMap.put("<artifactId>junit</artifactId>", true);	
    inputMap.put("<artifactId>testng</artifactId>", true);	
          HashMap < String, Boolean > result = searchStrInFile(f, inputMap);
          // projectType comes from the artifact lines: testng gives 'testNG' and junit gives
          // 'Junit'. A pom with both ends up as 'Junit', because that check runs second; with
          // neither, no type is set.
          if(!result.get("<artifactId>testng</artifactId>"))
          {
            jobj.addProperty("projectType","testNG");
          }
          if(!result.get("<artifactId>junit</artifactId>"))
          {
            jobj.addProperty("projectType","Junit");
          }
    Log.debugLog(className, "parsePOMXML", "", "", "inputMap==> " + result.toString());
    // true here means the text was not found in the pom.
    if(result.get("ntDB.jar"))
    {
    Dependency dependency = new Dependency();
    dependency.setGroupId("testng");
    dependency.setArtifactId("customtest");
    dependency.setVersion("1.0.0");
    dependency.setType("jar");
    dependency.setScope("system");
    dependency.setSystemPath(Config.getWorkPath() + "/webapps/DashboardServer/WEB-INF/lib/ntDB.jar");
    Dependency curDependency = new Dependency();
    curDependency.setGroupId("postgresql");
    curDependency.setArtifactId("custompsql");
    curDependency.setVersion("9.1-901");
    curDependency.setType("jar");
    curDependency.setScope("system");
    curDependency.setSystemPath(Config.getWorkPath() + "/webapps/DashboardServer/WEB-INF/lib/postgresql-9.1-901.jdbc4.jar");
    Dependency dbcpDependencyN = new Dependency();
    dbcpDependencyN.setGroupId("dbcp");
    dbcpDependencyN.setArtifactId("customdbcp");
    dbcpDependencyN.setVersion("1.4");
    dbcpDependencyN.setType("jar");
    dbcpDependencyN.setScope("system");
    dbcpDependencyN.setSystemPath(Config.getWorkPath() + "/thirdparty/gui_signed_jars/commons-dbcp-1.4.jar");
    Dependency poolDependencyN = new Dependency();
    poolDependencyN.setGroupId("commons-pool");
    poolDependencyN.setArtifactId("custompool");
    poolDependencyN.setVersion("1.0.0");
    poolDependencyN.setType("jar");
    poolDependencyN.setScope("system");
    poolDependencyN.setSystemPath(Config.getWorkPath() + "/webapps/DashboardServer/WEB-INF/lib/commons-pool-1.6.jar");

    Dependency gsonDependency = new Dependency();
    gsonDependency.setGroupId("com.google.code.gson");
    gsonDependency.setArtifactId("gson");
    gsonDependency.setVersion("2.2.2");


    Dependency log4jDependency = new Dependency();
    log4jDependency.setGroupId("log4j");
    log4jDependency.setArtifactId("log4j");
    log4jDependency.setVersion("1.2.17");

    Dependency log4jcoreDependency = new Dependency();
    log4jcoreDependency.setGroupId("org.apache.logging.log4j");
    log4jcoreDependency.setArtifactId("log4j-core");
    log4jcoreDependency.setVersion("2.17.1");

    Dependency log4japiDependency = new Dependency();
    log4japiDependency.setGroupId("org.apache.logging.log4j");
    log4japiDependency.setArtifactId("log4j-api");
    log4japiDependency.setVersion("2.17.2");

    model.addDependency(dependency);
    model.addDependency(curDependency);
    model.addDependency(dbcpDependencyN);
    model.addDependency(poolDependencyN);
    model.addDependency(gsonDependency);
    model.addDependency(log4jDependency);
    model.addDependency(log4jcoreDependency);
    model.addDependency(log4japiDependency);
    
    }
    // Missing plugins go into the existing build section, or into a new one when the pom has none.
    if(model.getBuild() != null)
    {
      if(result.get("maven-compiler-plugin"))
      {
      Plugin curPlugin = new Plugin();
      curPlugin.setArtifactId("maven-compiler-plugin");
      curPlugin.setVersion("3.8.0");
      model.getBuild().addPlugin(curPlugin);
      }
      if(result.get("maven-surefire-plugin"))
      {
      Plugin curPlugin = new Plugin();
      curPlugin.setArtifactId("maven-surefire-plugin");
      curPlugin.setVersion("2.22.1");
      model.getBuild().addPlugin(curPlugin);

      }
    }
    else{
      Build build = new Build();
      if(result.get("maven-compiler-plugin"))
      {
      Plugin curPlugin = new Plugin();
      curPlugin.setArtifactId("maven-compiler-plugin");
      curPlugin.setVersion("3.8.0");
      build.addPlugin(curPlugin);
      }
      if(result.get("maven-surefire-plugin"))
      {
      Plugin curPlugin = new Plugin();
      curPlugin.setArtifactId("maven-surefire-plugin");
      curPlugin.setVersion("2.22.1");
      build.addPlugin(curPlugin);

      }
      model.setBuild(build);
    }

    
    if(model.getGroupId() != null){
      jobj.addProperty("GroupId", model.getGroupId());
      
    }
    else{
      jobj.addProperty("GroupId", "NA");
    }
    if(model.getArtifactId() != null){
      jobj.addProperty("ArtifactId", model.getArtifactId());  
    }else{
      jobj.addProperty("ArtifactId", "NA");
    }
    if(model.getVersion() != null){
    
      jobj.addProperty("Version", model.getVersion());
    }else{
      jobj.addProperty("Version", "NA");
    }
    if(model.getName() != null){
      
      jobj.addProperty("Name", model.getName());
    }
    else{
      // Without a <name>, the archive name minus '.zip' or '.tar' is used: 'shop.zip' gives
      // 'shop', and 'shop.tar.gz' gives 'shop.gz'.
      jobj.addProperty("Name", projectZip.replace(".zip", "").replace(".tar", "")); 
    }
    if(model.getDescription() != null){
      
      jobj.addProperty("Description", model.getDescription());
    }else{
      jobj.addProperty("Description", "NA");
    }

  
    if(model.getDependencies() != null){
      jobj.add("Dependencies", parser.parse(gson.toJson(model.getDependencies())));
    }
    MavenXpp3Writer mavenwriter = new MavenXpp3Writer();
    // The patched model replaces the original pom file, so later Maven runs see the added
    // dependencies and plugins.
    mavenwriter.write(new FileWriter(f), model);
    jobj.addProperty("status","success");    
    }
    catch(Exception e)
    {
      Log.stackTraceLog(className, "parsePOMXML", "", "", "Exception:", e);
      jobj.addProperty("status","error");   
      jobj.addProperty("error","Fail to parse POMXML :" + e.getMessage());   

    }
    return jobj;

  }

  /**
   * Depth-first search for the first file whose name contains s, checking entries in listFiles
   * order and descending into folders as it meets them. When nothing matches, it returns a folder
   * (the one given, or the last one searched), so callers test the returned name. A folder that
   * cannot be listed returns itself.
   */
  public static File getFileList(File dir, String s){
      File[] fList = dir.listFiles();
      File file = dir;
      if(fList == null)
        return file;
    for(int i = 0; i< fList.length; i++){
      if(!fList[i].isDirectory()){
        if(fList[i].getName().contains(s))
        {
          file = fList[i];
          return file;
        }
      }
      else
      {
      file = getFileList(fList[i] , s);
        if(file.getName().contains(s))
        {
          return file;
        }

      }
    }
    return file;  
  }

  private class MethodVisitor extends VoidVisitorAdapter {
  int c = 0;
    @Override
    public void visit(MethodDeclaration md, Object arg) {
      final List loa_faultlocation = md.getAnnotations();
       if (!loa_faultlocation.isEmpty() && loa_faultlocation.toString().contains("@Test")) {
       methodList.add(md.getName());
       System.out.println("S.N. :  " + totalTC + " ,  count :   "  + c +  " - " + loa_faultlocation + "  ,  ClassName:  " + testClass + "   ,   method:   " + md.getName());
       c++;
       totalTC++;

      }

    }

  }


public boolean getScriptChangedData(String userLoggedInName, String globalFilePath) 
  {
    Log.debugLog(className, "getScriptChangedData", "", "", "method start");
    String p = globalFilePath;
    Log.debugLog(className, "getScriptChangedData", "", "", "globalFilePath ==============>" + p);
    File file = new File(p);
    String fileName = file.getName();
    // Scanner reads the string's own content line by line, not a file.
    try (Scanner s = new Scanner(userLoggedInName))
    {
           
            try (BufferedWriter writer = new BufferedWriter(new FileWriter(p))) 
        {
                // skip the first four lines
                int j = 0;
        while ( (j < 4) && s.hasNextLine())
        { 
                      s.nextLine();
                      j++;
        }
                
                // the last line is not written
                while (s.hasNextLine())
        {
                   String line = s.nextLine();
                    if (!s.hasNextLine())
                    {
                     break;
                     }
                        writer.write(line + System.lineSeparator());
                }
                System.out.println("File " + fileName + " has been successfully overridden.");
                return true;
        }
        catch (IOException e) {
            System.out.println("Error occurred while overriding the file: ");
            e.printStackTrace();
            return false;
        }
    } catch (Exception e) {
            System.out.println("Error occurred while overriding the file: ");
            e.printStackTrace();
            return false;
    }
  }

  /**
   * Imports the test scripts of a repository checkout for a project. NTMigration converts the
   * checkout into script folders in a staging area, and the folders of scripts it reports as
   * failed are deleted. The rest are copied into '<workspace>/netautomator/<project>/scripts' and
   * imported through the repository-aware start with flag 3. The reply is start's JSON object with
   * the migration's failure entries merged in; it is an empty string when either text is not valid
   * JSON, and 'Failed to delete directory' when a target folder cannot be cleared.
   */
  public String netAutomatorGit(String gitpath, String userName,int repoId,String projectName) {
    Log.debugLog(className, "netAutomatorGit", "", "", "Method start");
    Log.debugLog(className, "netAutomatorGit", "", "", "repoPath : "+gitpath);
    Log.debugLog(className, "netAutomatorGit", "", "", "userName : "+userName);

  if(userName == null || userName.equals(""))
  userName = "dorrerio";

  String userNameOfWork = (userName.equals("dorrerio") ? "admin" : userName) + "/" + TestAssetUtility.getActiveWorkProfile(userName) + "/dorrerio";

// With user 'qa1' and profile 'p1', the project root is '<work>/workspace/qa1/p1/<last
// folder>/netautomator/<project>', holding 'scripts' and 'scenarios'.
String netAuto_home = Config.getWorkPath() + "/workspace/" + userNameOfWork;
 String netAuto_Path=netAuto_home + "/netautomator";
 String repoResolvalscript_Path=netAuto_home+"/netautomator/"+projectName+"/scripts";
 String scenariosfolder = netAuto_home+"/netautomator/"+projectName+"/scenarios";

 File netautomateDirectory = new File(netAuto_Path);
 File repoRseolvalscriptDirectory = new File(repoResolvalscript_Path); 
 File scenarios = new File(scenariosfolder);
  if(!scenarios.exists()){
        scenarios.mkdirs();
 }
 if (!netautomateDirectory.exists()) {
       netautomateDirectory.mkdirs();
   }else{
     if (Log.getDebugLevel() > 3) {
            Log.debugLog(className, "netAutomatorGit", "", "", "Directory 'netautomator' already exists.");
        }
   }
 if(!repoRseolvalscriptDirectory.exists()){
       repoRseolvalscriptDirectory.mkdirs();

 }else{
     if (Log.getDebugLevel() > 3) {
        Log.debugLog(className, "netAutomatorGit", "", "", "Directory 'scripts' already exists inside '"+projectName);
      }
   }
  String testScriptPath = "/netautomator/"+projectName+"/scripts/";
  if (Log.getDebugLevel() > 3) {
  Log.debugLog(className, "netAutomatorGit", "", "", "TestScriptPath for  :-" + testScriptPath);
  }

 // FeaturePath is set here without a trailing '/', which is why the copy target below adds one.
 FeaturePath=repoRseolvalscriptDirectory.getAbsolutePath(); 
  if(Log.getDebugLevel() > 3)
  {
  Log.debugLog(className, "netAutomatorGit", "", "", "FeaturePath:-" + FeaturePath);
  }
  
  String filePath = gitpath;
  // throws on an invalid repository path
  Paths.get(filePath);
  if(Log.getDebugLevel() > 3){
  Log.debugLog(className, "netAutomatorGit", "", "", "Updated filepath to String:-- " + filePath);}
  String tmp_netautomater= "/tmp/Netautomator_Scripts/";
   File directory = new File(tmp_netautomater);

   if (!directory.exists()) {
        boolean created = directory.mkdirs();
        if (created) {
          if(Log.getDebugLevel() > 3){
            Log.debugLog(className, "netAutomatorGit", "", "", "directory created" + tmp_netautomater);}

        } else {
           if(Log.getDebugLevel() > 3){
            Log.debugLog(className, "netAutomatorGit", "", "", "directory not  created");}
        }
    } else {
       if(Log.getDebugLevel() > 3){
        Log.debugLog(className, "netAutomatorGit", "", "", "directory already exist : " + tmp_netautomater);}

        try {
            FileUtils.cleanDirectory(directory);
            Log.debugLog(className, "netAutomatorGit", "", "", "Directory emptied : " + tmp_netautomater);
        } catch (IOException e) {
            Log.stackTraceLog(className, "netAutomatorGit", "", "", "InterruptedException:", e);
            e.printStackTrace();
        }
    }
    NTMigration migrationObj=new NTMigration();
    
    // Returns a JSON array of objects, each mapping a script key to {status, scriptName, ...};
    // entries with status 'error' count as failures.
    String duplicatedSheetsList=migrationObj.runMigration(filePath, tmp_netautomater,projectName);
    Log.debugLog(className, "netAutomatorGit", "", "", "sheets duplicated: " + duplicatedSheetsList);

    // Remove the generated directories of the scripts that failed in the migration
    try {
        JSONArray sheetResults = new JSONArray(duplicatedSheetsList);
        JSONArray failedScripts = new JSONArray();
        for (int k = 0; k < sheetResults.length(); k++) {
            JSONObject sheetObj = sheetResults.optJSONObject(k);
            if (sheetObj != null && sheetObj.length() != 0) {
                Iterator keys = sheetObj.keys();
                while (keys.hasNext()) {
                    String key = (String) keys.next();
                    JSONObject scriptInfo = sheetObj.optJSONObject(key);
                    if (scriptInfo == null) {
                        Log.debugLog(className, "netAutomatorGit", "", "", "Script info for key " + key + " is null. Skipping.");
                        continue;
                    }
                    // Failures are collected by scriptName, which defaults to 'Unknown Script'
                    // when the entry has none.
                    if ("error".equalsIgnoreCase(scriptInfo.optString("status"))) {
                        String failedScriptName = scriptInfo.optString("scriptName", "Unknown Script");
                        failedScripts.put(failedScriptName);
                        Log.debugLog(className, "netAutomatorGit", "", "", "Found error script: " + failedScriptName);
                    }
                }
            } else {
                Log.debugLog(className, "netAutomatorGit", "", "", "JSONObject at index " + k + " is null or empty. Skipping.");
            }
        }
        String baseDir = "/tmp/Netautomator_Scripts";
        createDirectories(baseDir);
        for (int k = 0; k < failedScripts.length(); k++) {
            // Deletion matches by substring, so every staged folder whose name contains the failed
            // script's name is removed; 'Checkout' also removes 'Login_Checkout__2'.
            deleteMatchingDirectories(baseDir, failedScripts.getString(k));
        }
    } catch (Exception e) {
        // When the migration reply is not valid JSON, cleanup is skipped and every staged folder
        // is still copied.
        Log.debugLog(className, "netAutomatorGit", "", "", "Error parsing JSON: " + e.getMessage());
        e.printStackTrace();
    }

    
        String zippath=tmp_netautomater;
        ArrayList<String> copiedDirs = new ArrayList<>();
        File sourceDir = new File(zippath);
        if(Log.getDebugLevel() > 3){
        Log.debugLog(className, "netAutomatorGit", "", "", "sourcePath: " + zippath);}
        String targetPath = FeaturePath;
        Log.debugLog(className, "netAutomatorGit", "", "", "targetPath: " + targetPath);
        // '/a/scripts' becomes '/a/scripts/', so folder names can be appended.
        String adjustedTargetPath = targetPath.endsWith("/") ? targetPath : targetPath + "/";

        
        if (sourceDir.exists() && sourceDir.isDirectory()) {
            // Get directories directly under the sourcePath
            File[] directories = sourceDir.listFiles(File::isDirectory);
            Log.debugLog(className, "netAutomatorGit", "", "", "Directories found in sourceDir: " + (directories != null ? directories.length : 0));
            if (directories != null) {
                for (File dir : directories) {
                    Log.debugLog(className, "netAutomatorGit", "", "", "Directory: " + dir.getName() + " (Path: " + dir.getAbsolutePath() + ")");

                    // Get subdirectories in each parent directory
                    File[] subdirectories = dir.listFiles(File::isDirectory);
                    Log.debugLog(className, "netAutomatorGit", "", "", "Subdirectories found in " + dir.getName() + ": " + (subdirectories != null ? subdirectories.length : 0));

                    // Staged folders come in two shapes. A sheet folder holds script folders, each
                    // copied under its own name. A script folder sitting directly under the
                    // staging root is copied only when its name carries a '__' suffix.
                    if (subdirectories != null && subdirectories.length > 0) {
                        // If the parent directory has subdirectories, copy each subdirectory
                        for (File subDir : subdirectories) {
                            Log.debugLog(className, "netAutomatorGit", "", "", "Subdirectory: " + subDir.getName() + " (Path: " + subDir.getAbsolutePath() + ")");
                            System.out.println("name=> "+subDir.getName());
                            // Strip the "__" suffix from the directory name
                            String copydirName = subDir.getName();
                              // Script folders are named '<name>__<number>', and the part from the
                              // last '__' is dropped for the target, so 'Login_Checkout__2' is
                              // copied to '<scripts>/Login_Checkout'. A name without '__' makes
                              // substring throw outside the try below, and the exception leaves
                              // netAutomatorGit.
                              copydirName = copydirName.substring(0, copydirName.lastIndexOf("__"));
                            Log.debugLog(className, "netAutomatorGit", "", "", "copying: " + subDir.getAbsolutePath() + " to " + adjustedTargetPath + copydirName);

                            //ProcessBuilder handles spaces in paths if given as separate arguments
                            ProcessBuilder copyCommand = new ProcessBuilder();
                            // cp gets each argument separately, so spaces in paths are kept.
                            copyCommand.command("cp", "-r", subDir.getAbsolutePath(), adjustedTargetPath + copydirName);

                            try {

                                Process process = copyCommand.start();
                                int exitCode = process.waitFor();

                                if (exitCode == 0) {
                                    if(Log.getDebugLevel() > 3){
                                    Log.debugLog(className, "netAutomatorGit", "", "", "Copied directory: " + subDir.getName());}
                                    // The listed name keeps its '__' suffix, which the sort below
                                    // relies on.
                                    copiedDirs.add(subDir.getName());
                                } else {
                                    System.err.println("Error executing cp command for directory: " + subDir.getName() + ". Exit code: " + exitCode);
                                }
                            } catch (IOException | InterruptedException e) {
                                Log.debugLog(className, "netAutomatorGit", "", "", "Error copying directory : " + subDir.getName());
                                Log.stackTraceLog(className, "netAutomatorGit", "", "", "InterruptedException:", e);
                                e.printStackTrace();
                                Thread.currentThread().interrupt();
                            }
                        }
                    } else {
                            // No subdirectories found, copy the parent directory to the target directory

                         if (!dir.getName().contains("__")) {
                            Log.debugLog(className, "netAutomatorGit", "", "", "First No subdirectories found in " + dir.getName());
                       
                         }else{
                            Log.debugLog(className, "netAutomatorGit", "", "", "Second No subdirectories found in " + dir.getName());
                       
                        // Strip the "__" suffix from the directory name
                        String copydirName = dir.getName();
                        
                        copydirName = copydirName.substring(0, copydirName.lastIndexOf("__"));

                        Log.debugLog(className, "netAutomatorGit", "", "", "Copying directory: " + dir.getName() + " to " + adjustedTargetPath + copydirName);
                        Log.debugLog(className, "netAutomatorGit", "", "", " dir.getAbsolutePath is : " + dir.getAbsolutePath() + " to " + adjustedTargetPath + " and " + copydirName);
                        File destinationDir = new File(adjustedTargetPath + copydirName);
                      
                        // An existing target folder is deleted first, so the copy replaces it
                        // instead of landing inside it as a subfolder.
                        if (destinationDir.exists()) {
                            Log.debugLog(className, "netAutomatorGit", "", "", "Target directory already exists. Deleting: " + destinationDir.getAbsolutePath());
                            try {
                                deleteDirectory(destinationDir);
                                Log.debugLog(className, "netAutomatorGit", "", "", "Deleted target directory: " + destinationDir.getAbsolutePath());
                            } catch (IOException e) {
                                Log.debugLog(className, "netAutomatorGit", "", "", "Failed to delete target directory: " + destinationDir.getAbsolutePath());
                                Log.stackTraceLog(className, "netAutomatorGit", "", "", "IOException:", e);
                                e.printStackTrace();
                                // A target that cannot be cleared ends the whole import with this
                                // plain-text reply.
                                return "Failed to delete directory";
                            }
                        }
                        ProcessBuilder copyCommand = new ProcessBuilder();
                        copyCommand.command("cp", "-r", dir.getAbsolutePath(), adjustedTargetPath + copydirName);
                        try {
                            Process process = copyCommand.start();
                            int exitCode = process.waitFor();

                            if (exitCode == 0) {
                                if(Log.getDebugLevel() > 3){
                                Log.debugLog(className, "netAutomatorGit", "", "", "Copied directory: " + dir.getName());}
                                copiedDirs.add(dir.getName());
                            } else {
                                System.err.println("Error executing cp command for directory: " + dir.getName() + ". Exit code: " + exitCode);
                            }
                        } catch (IOException | InterruptedException e) {
                            Log.debugLog(className, "netAutomatorGit", "", "", "Error copying directory: " + dir.getName());
                            Log.stackTraceLog(className, "netAutomatorGit", "", "", "InterruptedException:", e);
                            e.printStackTrace();
                            Thread.currentThread().interrupt();
                        }
                    }

                    }
                }
            } else {
                Log.debugLog(className, "netAutomatorGit", "", "", "No directories found in the source path.");
            }
        } else {
            Log.debugLog(className, "netAutomatorGit", "", "", "Source path is not a directory or does not exist.");
        }

        Log.debugLog(className, "netAutomatorGit", "", "All directories have been copied to ", targetPath);

        // Sort key: the part before the first '_' is compared as text, then the number after '__'
        // is compared numerically. 'Login_A__2' sorts before 'Login_B__10', and '__9' before
        // '__10'. When two names share that first part, each must contain '__' followed by an
        // integer, or the comparator throws out of the sort.
        copiedDirs.sort((name1, name2) -> {
            // Split by first underscore to separate base name and number
            String[] parts1 = name1.split("_", 2);
            String[] parts2 = name2.split("_", 2);
        
            // Compare base names first
            int baseNameComparison = parts1[0].compareTo(parts2[0]);
            if (baseNameComparison != 0) {
                return baseNameComparison;
            }
        
            // If base names are equal, compare the numerical suffixes
            String[] numParts1 = name1.split("__");
            String[] numParts2 = name2.split("__");
        
            int num1 = Integer.parseInt(numParts1[1]);
            int num2 = Integer.parseInt(numParts2[1]);
        
            return Integer.compare(num1, num2);
        });
        NTGitRepoManagement gitMgmt = new NTGitRepoManagement();
        // Each copied name loses its '__' suffix and becomes a list entry carrying the tag from
        // addUserDefineTag and a priority from the sheet's testcaseStep.xlsx, which defaults to 3.
        // An exception for one name, such as a name without '_', skips only that entry.
        JSONArray scripts = new JSONArray();
      
        // Build the script list from the copied directories
            for (String dirName : copiedDirs) {
            // Strip the "__" suffix from the directory name
            dirName = dirName.substring(0, dirName.lastIndexOf("__"));
            JSONArray tag = new JSONArray();
            try {
                  
                JSONObject nameObj = new JSONObject();
                nameObj.put("name", dirName);
                nameObj.put("tag", tag.put(gitMgmt.addUserDefineTag(dirName)));
                // The sheet name is the part before the first '_', so 'Login_Checkout' reads
                // '<gitpath>/Login/testcaseStep.xlsx'.
                String sheetname = dirName.substring(0,dirName.indexOf("_"));
          
                JsonObject sheetAndPriority = NTMigration.fetchPriority(gitpath+"/"+sheetname+"/testcaseStep.xlsx");
                Log.debugLog(className, "netAutomatorGit", "", "", "sheet and priority: " + sheetAndPriority.toString());

                String scriptNameToMatch = dirName;
                // The part after the first '_' is matched against each row's ScriptName with
                // underscores and spaces removed: row 'Check Out' becomes 'CheckOut', which
                // 'Login_CheckOut' contains.
                if (dirName.contains("_")) {
                    scriptNameToMatch = dirName.substring(dirName.indexOf("_") + 1);
                }   
                  
                boolean priorityAssigned = false;
                if (sheetAndPriority.has("data")) {
                    JsonArray dataArray = sheetAndPriority.getAsJsonArray("data");
                    for (int k = 0; k < dataArray.size(); k++) {
                        JsonObject dataObj = dataArray.get(k).getAsJsonObject();
                        String scriptName = dataObj.get("ScriptName").getAsString();
                        String priority = dataObj.get("Priority").getAsString();
                        
                        // Script name without underscores and spaces
                        String fileScriptName = scriptName.replace("_", "").replace(" ", "");

                        // The first row whose cleaned name is contained in the script part wins,
                        // case-sensitively; a short name such as 'Pay' also matches 'PayRefund'.
                        if (scriptNameToMatch.contains(fileScriptName)) {
                            Log.debugLog(className, "netAutomatorGit", "", "", "Found match! Setting priority for " + fileScriptName + " to " + priority); 
                            // Extract numeric part from priority (remove "P" prefix)
                            if (priority.startsWith("P")) {
                                // 'P2' gives 2; a value that is not a number once the 'P' is
                                // removed falls back to 3.
                                priority = priority.substring(1);
                            }
                            int priorityValue = 3; // Default value
                            try {
                                priorityValue = Integer.parseInt(priority);
                            } catch (NumberFormatException ex) {
                                Log.debugLog(className, "netAutomatorGit", "", "", "Error parsing priority value: " + priority + ", defaulting to 3");
                            } 
                            Log.debugLog(className, "netAutomatorGit", "", "", "Setting priority for " + fileScriptName + " to " + priorityValue); 
                            nameObj.put("priority", priorityValue);
                            priorityAssigned = true;
                            break;
                        }
                    }
                }
                
                if (!priorityAssigned) {
                    // Default priority if no match found
                    Log.debugLog(className, "netAutomatorGit", "", "", "No match found for " + scriptNameToMatch + ", setting default priority to 3");
                    nameObj.put("priority", 3);  // Default priority
                }
              
                scripts.put(nameObj);
          
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
    
          String jsonResult = "";
          try {
              // Generate JSON result
              jsonResult = scripts.toString(2);
              if (Log.getDebugLevel() > 3) {
                  Log.debugLog(className, "netAutomatorGit", "", "", "Json array data=> " + jsonResult);
              }
          } catch (Exception ex) {
              ex.printStackTrace();
          }
    

    // Imports the copied scripts with flag 3 and the repository id. fp
    // '/netautomator/<project>/scripts/' makes start rebuild the same scripts folder, now with a
    // trailing '/', and records are looked up under '/netautomator/<project>/<script>'. With
    // controller and address null, no remote copy takes place.
    String response = start(userName, "dorrerio", "", 3, null, null, 3, "", testScriptPath, jsonResult, "git", null,repoId);
    String res="";
    System.err.println("Faild cases=> "+duplicatedSheetsList);
    System.err.println("Passedd cases=> "+response);



   try{
        // Parse duplicatedSheetsList JSON array
        JsonParser parser = new JsonParser();
        // Both replies must be valid JSON: the migration text an array of objects, and start's
        // reply an object. With flag 3, start answers an object keyed by script name, so the
        // merged result is keyed by script name too.
        JsonArray failedTC = parser.parse(duplicatedSheetsList).getAsJsonArray();
        System.err.println("failedTC=> "+failedTC);
        // Parse passed JSON object
        JsonObject passedData = parser.parse(response).getAsJsonObject();
        
        // Iterate through each element in the failedTC JSON array
        for (JsonElement element : failedTC) {
            System.err.println("element=> "+element);
            JsonObject f1=element.getAsJsonObject();
            System.err.println("f1=> "+f1);
            // Since each element is a JSON object, iterate through its entries
            for (Map.Entry<String, JsonElement> entry : f1.entrySet()) {
                System.err.println("entry.getKey()=> "+entry.getKey());
                System.err.println("entry.getValue()=> "+entry.getValue());
                // add replaces an existing member, so a key present in both replies keeps the
                // failure entry.
                passedData.add(entry.getKey(), entry.getValue());
            }
        }
        
        // Convert merged JSON object to String
        return passedData.toString();
   }catch (JsonSyntaxException e) {
        System.err.println("exeception occujred=> "+e);
        e.printStackTrace();
   }

   // Reached only when parsing either reply fails; the caller then gets an empty string.
   return res;
}

/**
 * Deletes a file or a folder tree, children first, so each folder is emptied before its own
 * delete. The first entry that cannot be deleted throws an IOException naming it, and entries
 * deleted before that stay deleted.
 */
public static void deleteDirectory(File file) throws IOException {
        if (file.isDirectory()) {
            File[] entries = file.listFiles();
            if (entries != null) {
                for (File entry : entries) {
                    deleteDirectory(entry);
                }
            }
        }
        if (!file.delete()) {
            throw new IOException("Failed to delete " + file);
        }
    }



/**
 * Creates the folder and any missing parents; an existing folder is left alone, and a failure is
 * only logged.
 */
public static void createDirectories(String dscriptPath) {
 
          try {
         
            Path basePath = Paths.get(dscriptPath);
           
            if (!Files.exists(basePath)) {
                Files.createDirectories(basePath);
                Log.debugLog(className, "netAutomatorGit", "", "", "Created base directory: " + dscriptPath);
            }

           
        } catch (IOException e) {
            Log.debugLog(className, "netAutomatorGit", "", "", "Error creating base directory: " + e.getMessage());
        }
    }

    /**
     * Walks every folder under baseDir, the base itself included, and deletes each one whose name
     * contains entryName, together with its contents. A failure to delete one folder is logged and
     * the walk goes on.
     */
    public static void deleteMatchingDirectories(String baseDir, String entryName) {
  
        try {
            Files.walk(Paths.get(baseDir))
                    .filter(Files::isDirectory) // Only consider directories
                    .forEach(path -> {
                     
                        
                        if (path.getFileName().toString().contains(entryName)) {
                            try {
                                deleteDirectory(path);
                                Log.debugLog(className, "netAutomatorGit", "", "", "Deleted directory: " + path);
                            } catch (IOException e) {
                                Log.debugLog(className, "netAutomatorGit", "", "", "Error deleting directory: " + e.getMessage());
                            }
                        }
                    });
        } catch (IOException e) {
            Log.debugLog(className, "netAutomatorGit", "", "", "Error walking through directories: " + e.getMessage());
        }
    }

    /**
     * Deletes a tree by walking it and sorting the paths in reverse. A child such as '/t/a/b'
     * sorts after its parent '/t/a', so in reverse it is deleted first, and each folder is empty
     * by the time its own turn comes.
     */
    public static void deleteDirectory(Path path) throws IOException {
        // Reverse order to delete files before directories
        for (Iterator<Path> iterator = Files.walk(path).sorted((a, b) -> b.compareTo(a)).iterator(); iterator.hasNext();) {
            Files.delete(iterator.next());
        }
    }
}
