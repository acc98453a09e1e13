/*
 * Imports recorded test scripts and Maven TestNG projects into the test-case repository tables.
 * For a script, start looks up its record through checkScript and, when needed, unpacks it locally
 * or fetches it from a controller. It then reads runlogic.c with parseRunLogic, turns each flow
 * file into a page and action sequence with ScriptParse, and inserts the result with
 * insertTestCaseRecordTable. For a project, IdentifyTestNGProject unpacks an archive, runs mvn
 * verify, rewrites pom.xml in parsePOMXML and scans the Java sources for @Test methods;
 * addTestCasesInRepo later stores the chosen test cases and builds a test plan. Fields such as
 * scriptName, FeaturePath, tcid, methodList, completeSequence and ERROR carry values from one call
 * to the next, so results depend on the order in which methods run.
 */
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
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.jersey.core.header.FormDataContentDisposition;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Vector;

import org.apache.maven.model.Build;
import org.apache.maven.model.Dependency;
import org.apache.maven.model.Model;
import org.apache.maven.model.Plugin;
import org.apache.maven.model.io.xpp3.MavenXpp3Reader;
import org.apache.maven.model.io.xpp3.MavenXpp3Writer;

public class NTScriptParser extends NTExecutor {
  /**
   * One JSON parser shared by start, updateimportscript, addTestCasesInRepo, customSequencePattern
   * and parsePOMXML to turn request strings and file contents into Gson trees.
   */
  JsonParser parser = new JsonParser( );
  Gson gson = new GsonBuilder( ).disableHtmlEscaping( ).create( );
  private static String className = "NTScriptParser";
  public final static String SCRIPT_PATH = Config.getWorkPath( ) + "/scripts/default/default/";
  /**
   * Command prefix for the server admin tool. In this class it is joined with the server name to
   * build the text of commands; outside getControllerName that text is only written to the log,
   * and the process is started from an argument array.
   */
  public final static String NSU_SERVER_ADMIN = "nsu_server_admin -i -s ";
  /**
   * Debug file that receives each line of child-process output, and only while the log debug level
   * is above 2.
   */
  public static final File STR_DEBUG = new File(Config.getWorkPath() + "/webapps/nettest/logs/ntDebug_Error");
  
  /**
   * Folder where IdentifyTestNGProject unpacks uploaded project archives; unlike SCRIPT_PATH it
   * sits under /webapps.
   */
  private final static String TestNGProject_PATH = Config.getWorkPath() + "/webapps/scripts/default/default/";

  /**
   * Name of the script currently being handled. start sets it for each list entry, and
   * checkScript, copyScriptFromRemoteToLocalServer, the sequence lookup and the insert all read
   * it, so it must be set before those calls.
   */
  public String scriptName = "";
  /**
   * Comma-joined tag names of the current entry, e.g. ["smoke","login"] becomes "smoke,login".
   */
  public String tag = "";
  public int priority = 0;
  /**
   * Absolute local folder that holds the script folders. start sets it from the work path and
   * testScriptPath, and getScriptList may replace it, so it reflects whichever of them ran last.
   */
  public String FeaturePath = "";

  public String getSeleniumtestCase() {
    return seleniumtestCase;
  }

  public void setSeleniumtestCase(String seleniumtestCase) {
    this.seleniumtestCase = seleniumtestCase;
  }

  /**
   * Fully qualified package.Class.method name of the test method that isTestCase is handling.
   */
  public String seleniumtestCase = "";

  public String getScriptName() {
    return scriptName;
  }

  public void setScriptName(String scriptName) {
    this.scriptName = scriptName;
  }

  public String getTag() {
    return tag;
  }

  public void setTag(String tag) {
    this.tag = tag;
  }

  public int getpriority() {
    return priority;
  }

  public void setpriority(int priority) {
    this.priority = priority;
  }

  /*
   * Import the scripts given in multiScriptList and record their complete sequence
   *
   * @param: scriptName - add for single script
   *         flage - to know where to copy file
   */

  public String start(String scriptName, int flage, String controllerDir, String strServerName, int priority, String tag, String testScriptPath, String multiScriptList)
  {
    // Returns a JSON string. When flage is not 3 it holds the result of the first entry that
    // reaches a decision; when flage is 3 it maps each script name to its own result object. Tag,
    // priority and scriptName are copied into fields for each entry because the helpers read them
    // from there.
    Log.debugLog(className, "start", "", "", "Method start");
    Log.debugLog(className, "start", "", "", "fileName:-- " + scriptName);
    Log.debugLog(className, "start", "", "", "flag:-- " + flage);
    Log.debugLog(className, "Start", "", "", "TestScriptPath:-" + testScriptPath);
    // A null or empty path falls back to the default folder. FeaturePath is work path +
    // testScriptPath, so the value needs a leading and a trailing slash, e.g.
    // "/scripts/default/default/".
    if(testScriptPath == null || testScriptPath == "")
      testScriptPath = "/scripts/default/default/";
    FeaturePath = Config.getWorkPath( ) + testScriptPath;
    Log.debugLog(className, "Start", "", "", "FeaturePath:-" + FeaturePath);
    JsonObject jsonMainOutput = new JsonObject( );
    JsonArray jsonArr = new JsonArray( );
    try
    {
      if (scriptName != "")
      {
        JsonArray jsonArrlistOfScriptinfo = new JsonArray();
        JsonObject jsonObjlistOfScriptinfo = new JsonObject();

        jsonObjlistOfScriptinfo.addProperty("name", scriptName);
        jsonObjlistOfScriptinfo.addProperty("tag", tag);
        jsonObjlistOfScriptinfo.addProperty("priority", priority);
        jsonArrlistOfScriptinfo.add(jsonObjlistOfScriptinfo);
      }

      // Scriptlist
      JsonArray multiScriptArray = (JsonArray)parser.parse( multiScriptList );
      // multiScriptList must be a JSON array of objects with "name", "tag" (an array of strings)
      // and "priority". A parse failure or a missing key throws and ends in the catch below, which
      // returns "Script Invalid".
      Log.debugLog(className, "start", "", "", "multiScriptList.size():-- " + multiScriptArray.size()); 
      for( int k = 0; k < multiScriptArray.size(); k++)
      {  
        JsonObject jsonObjOutput = new JsonObject( );
        JsonObject jsonObjlistOfScriptinfo = multiScriptArray.get(k).getAsJsonObject();
        String strScriptName = jsonObjlistOfScriptinfo.get("name").getAsString();

        JsonArray tagArray = jsonObjlistOfScriptinfo.get("tag").getAsJsonArray();
        String[] tagString = new String[tagArray.size()];
        for (int i = 0; i < tagArray.size(); i++)
        {
          tagString[i] = tagArray.get(i).getAsString(); 
        }
        // The joined tags are later placed inside braces in the tags value of the insert, e.g.
        // "smoke,login" gives '{smoke,login}'.
        setTag(String.join(",", tagString)); // tag
        setpriority(jsonObjlistOfScriptinfo.get("priority").getAsInt());
        Log.debugLog(className, "start", "", "", "scriptName:-- " + strScriptName);
        if (strScriptName != "" || strScriptName != null)
        {
          setScriptName(strScriptName);
          // With flage 0 the upload name still has its archive extension, so only the text before
          // the first dot is kept: "myscript.tar.gz" gives "myscript".
          if (strScriptName.contains (".") && flage == 0)
          {
            String utlPart[] = strScriptName.split( "\\." );
            setScriptName(utlPart[0]);
          }
        }

        // checkScript matches on scripturl, which is testScriptPath without "/scripts/" plus the
        // script name, e.g. "/scripts/default/default/" and "abc" give "default/default/abc".
        JsonObject scriptCheck = checkScript(testScriptPath);
        if (scriptCheck.get("check").getAsBoolean())
        {
          // A known script whose flag is not 0 is refreshed from the controller for flage 1 or 3,
          // and updateTestCase moves its flag from 1 to 0. A flag of 0 is reported as an error
          // naming the existing tcid.
          if (scriptCheck.get("flag") != null && scriptCheck.get("flag").getAsInt() != 0)
          {
            if ((flage == 1) || (flage == 3))
            {
              if (controllerDir != null && strServerName != null)
                copyScriptFromRemoteToLocalServer(controllerDir, strServerName, testScriptPath);
            }
            updateTestCase(scriptCheck.get("tcid").getAsString( ));
            jsonObjOutput.addProperty("scriptName", getScriptName( ));
            jsonObjOutput.addProperty("status", "success");
            jsonObjOutput.addProperty("tcid", scriptCheck.get("tcid").getAsString( ));
          }
          else
          {
            jsonObjOutput.addProperty("scriptName", getScriptName( ));
            jsonObjOutput.addProperty("status", "error");

            jsonObjOutput.addProperty("error", "Script Already Exist, testcase Id :- " + scriptCheck.get("tcid").getAsString( ));
          }
          // flage 3 is the batch mode: the result is stored under the script name and the loop
          // goes on. Any other mode returns after this first entry.
          if (flage != 3)
          {
            return gson.toJson(jsonObjOutput);
          }
          else
          {
            jsonMainOutput.add(getScriptName( ), jsonObjOutput);
          }
        }
        else
        {
          if (flage == 0)
          {
            // In flage 0 the uploaded archive is read from /tmp under the entry's "scriptname"
            // key, which is a separate key from "name", and unpacked into FeaturePath.
            String cmd = "tar -xvzf /tmp/" + jsonObjlistOfScriptinfo.get("scriptname").getAsString( ) + " -C " + FeaturePath;
            String line;
            Process process = Runtime.getRuntime( ).exec(cmd);
            BufferedReader bfr = new BufferedReader(new InputStreamReader(process.getInputStream( )));
            String cmdLogLine = "";
            // The child's output is read to the end before waitFor so that the process cannot
            // stall on a full output pipe.
            while ((line = bfr.readLine( )) != null)
            {
              if (Log.getDebugLevel( ) > 2)
                NTUtils.writeDataInFile(STR_DEBUG, line, true, true);
            }
            process.waitFor( );

          }
          // Remote server - Generate TAR and copy to local server 
          if ((flage == 1) || (flage == 3))
          {
            // Both controllerDir and strServerName are needed to reach the controller; without
            // them the local copy in FeaturePath is used as it is.
            if (controllerDir != null && strServerName != null)
              copyScriptFromRemoteToLocalServer(controllerDir, strServerName, testScriptPath);
          }

          // get script complete sequence
          JsonObject jsonObjScriptInfo = getScriptCompleteSequence(FeaturePath + getScriptName( ));
          // The script folder is FeaturePath + scriptName, e.g. ".../scripts/default/default/abc",
          // and runlogic.c and the flow files are read from it.
          Log.debugLog(className, "start", "", "", "complSeq:--- " + gson.toJson(jsonObjScriptInfo));

          // An empty object, or one without "status" such as the catch result of
          // getScriptCompleteSequence, which sets only "error", is reported as an unsupported
          // script.
          if (jsonObjScriptInfo.toString( ).equals("{}") || jsonObjScriptInfo.get("status") == null)
          {
            jsonObjOutput.addProperty("scriptName", getScriptName( ));
            jsonObjOutput.addProperty("status", "error");
            jsonObjOutput.addProperty("error", "Script Invalid (Only supported WebClickAndScript)");
            if (flage != 3)
            {
              return gson.toJson(jsonObjOutput);
            }
            else
            {
              jsonMainOutput.add(getScriptName( ), jsonObjOutput);
            }
          }
          else
          {
            // An error status that carries a message is passed on with that message; an error
            // status with no message adds nothing for this entry.
            if (jsonObjScriptInfo.get("status").getAsString( ).equals("error"))
            {
              if (jsonObjScriptInfo.get("error") != null && !jsonObjScriptInfo.get("error").isJsonNull( ))
              {
                jsonObjOutput.addProperty("scriptName", getScriptName( ));
                jsonObjOutput.addProperty("status", "error");
                jsonObjOutput.addProperty("error", jsonObjScriptInfo.get("error").getAsString( ));
                if (flage != 3)
                {
                  return gson.toJson(jsonObjOutput);
                }
                else
                {
                  jsonMainOutput.add(getScriptName( ), jsonObjOutput);
                }
              }
            }
            else if (jsonObjScriptInfo.get("completeSequence") != null && !jsonObjScriptInfo.get("completeSequence").isJsonNull( )) // insert record in database
            {
              // An empty sequence, such as a flow with no ns_browser, ns_button or ns_link calls,
              // creates no record and yields no result for this entry.
              JsonArray joCompSeqnce = jsonObjScriptInfo.get("completeSequence").getAsJsonArray( );
              if (joCompSeqnce.size( ) > 0)
              {
                // insert record
                JsonObject jsonObjstatus = insertTestCaseRecordTable(joCompSeqnce, getpriority( ), getTag( ), testScriptPath);

                // Only an insert that returned a tcid produces output for this entry. The insert's
                // error object carries no tcid and is not added.
                if (jsonObjstatus.get("tcid") != null && !jsonObjstatus.get("tcid").isJsonNull( ))
                {

                  if (flage != 3)
                    return gson.toJson(jsonObjstatus);
                  else
                    jsonMainOutput.add(getScriptName( ), jsonObjstatus);
                }
              }
            }
          }
        }

      }
      // Reached when the loop ends without returning in a non-batch mode, e.g. with an empty list
      // or an insert that gave no tcid, and a fixed "unsupported" error is returned.
      if (flage != 3)
      {
        return "{\"status\":\"error\",\"error\":\"Only supported WebClickAndScript\"}";
      }
      else
      {
        return gson.toJson(jsonMainOutput);
      }
    }
    catch (Exception e)
    {
      // Any exception, such as bad JSON or a missing key, returns status error with "Script
      // Invalid". In batch mode the results collected so far are returned with it.
      Log.stackTraceLog(className, "start", "", "", "Exception:", e);
      jsonMainOutput.addProperty("status", "error");
      jsonMainOutput.addProperty("error", "Script Invalid");
      return gson.toJson(jsonMainOutput);
    }
    finally
    {
      jsonMainOutput.addProperty("error", "check ErrorLog");
    }

  }

  /**
   * Wraps the value in single quotes for a POSIX shell and replaces each inner quote with close,
   * escaped quote, reopen, so "it's" becomes 'it'\''s' and the value stays one literal word.
   */
  private static String quoteForShell(String value) {
    return "'" + value.replace("'", "'\\''") + "'";
  }

  /*
   * Generate a tar of the script on the controller, copy it to the local server and extract it
   */

  private void copyScriptFromRemoteToLocalServer(String controllerDir, String strServerName, String testScriptPath)
  {
    // Runs four steps in order: tar on the controller, fetch the archive into FeaturePath, unpack
    // it there, and delete both archives. Each step waits for the one before, and failures are
    // only logged, so later steps still run after an earlier one fails.
    Log.debugLog(className, "copyScriptFromRemoteToLocalServer", "", "", "Method start");
    Process process; String line;
    try
    {
      int exitValue=0; BufferedReader bfr; String cmdLogLine="";
      String command = null;

      // Create tar on the controller
      // the -c command runs in a shell on the controller, so its values are quoted for that shell
      String remoteDir = "/home/dorrerio/" + controllerDir + testScriptPath;
      // -C switches into the script's parent folder so the archive holds only the script folder,
      // e.g. parent ".../ctl/scripts/default/default/" and script "abc" give "abc.tar.gz"
      // containing "abc/".
      String remoteCmd = "tar -C " + quoteForShell(remoteDir) + " -cvzf " + quoteForShell(remoteDir + getScriptName( ) + ".tar.gz") + " " + quoteForShell(getScriptName( ));
      // This string is only logged. The process below gets an argument array, so no local shell
      // splits it, and only remoteCmd is read by a shell, on the controller.
      command= NSU_SERVER_ADMIN + strServerName + " -c \"" + remoteCmd + "\"";
      Log.debugLog(className, "start", "", "", "command:-- " +command);
      process = Runtime.getRuntime( ).exec(new String[] {"nsu_server_admin", "-i", "-s", strServerName, "-c", remoteCmd});
      bfr = new BufferedReader(new InputStreamReader(process.getInputStream( )));
      cmdLogLine = "";
      while ((line = bfr.readLine( )) != null)
      {
        if (Log.getDebugLevel( ) > 2)
          NTUtils.writeDataInFile(STR_DEBUG, line, true, true);
      }
      exitValue = 0;
      // A nonzero exit code is logged and processing continues; no exception is raised.
      if((exitValue = process.waitFor( )) == 0)
      {
        if((exitValue = process.exitValue( )) != 0)
        {
          Log.cmdLog(className,"getControllerName", "Command execution error- " ,  command, " exitValue: " + exitValue);
        }
      }
      else
      {
        Log.cmdLog(className,"getControllerName", "Exception:-- Command execution error- " , command ," exitValue---: " + exitValue);
      }
      bfr.close( );
      
      // The local target folder is created first so the fetch in the next step has somewhere to
      // write.
      File directory = new File(FeaturePath);
      if (!directory.exists( ))
      {
        directory.mkdirs( );
      }
      // Copy from controller to local server
      command= NSU_SERVER_ADMIN + strServerName + " -G '/home/dorrerio/" + controllerDir+testScriptPath + getScriptName( ) + ".tar.gz' -f '" + FeaturePath + "'";
      Log.debugLog(className, "start", "", "", "command:-- " + command);
      // -G names the archive on the controller and -f the local folder it is copied into, which is
      // the folder the next step unpacks from.
      process = Runtime.getRuntime( ).exec(new String[] {"nsu_server_admin", "-i", "-s", strServerName, "-G", remoteDir + getScriptName( ) + ".tar.gz", "-f", FeaturePath});
      bfr = new BufferedReader(new InputStreamReader(process.getInputStream( )));
      cmdLogLine = "";
      while ((line = bfr.readLine( )) != null)
      {
        if (Log.getDebugLevel( ) > 2)
          NTUtils.writeDataInFile(STR_DEBUG, line, true, true);
      }
      exitValue = 0;
      if((exitValue = process.waitFor( )) == 0)
      {
        if((exitValue = process.exitValue( )) != 0)
        {
          Log.cmdLog(className,"getControllerName", "Exception:-- Command execution error " ,  " command:-- " + command, "exitValue: " + exitValue);
        }
      }
      else
      {
        Log.cmdLog(className,"getControllerName", "Exception:-- Command execution error " ,  " command:-- " + command, " exitValue---: " + exitValue);
      }
      bfr.close( );

      // Extract tar

      command= "tar -xvzf " + FeaturePath + getScriptName( ) + ".tar.gz -C " + FeaturePath;
      Log.debugLog(className, "start", "", "", "command:-- " + command);
      // Runtime.exec(String) splits the command on whitespace and runs no shell, so no quoting is
      // applied to these paths.
      process = Runtime.getRuntime( ).exec(command);
      bfr = new BufferedReader(new InputStreamReader(process.getInputStream( )));
      cmdLogLine = "";
      while ((line = bfr.readLine( )) != null)
      {
        if (Log.getDebugLevel( ) > 2)
          NTUtils.writeDataInFile(STR_DEBUG, line, true, true);
      }
      exitValue = 0;
      if((exitValue = process.waitFor( )) == 0)
      {
        if((exitValue = process.exitValue( )) != 0)
        {
          Log.cmdLog(className,"getControllerName", "Exception:-- Command execution error " ,  " command:-- " + command, "exitValue: " + exitValue);
        }
      }
      else
      {
        Log.cmdLog(className,"getControllerName", "Exception:-- Command execution error " ,  " command:-- " + command, "exitValue: " + exitValue);
      }
      bfr.close( );

      // Delete tar from local server
      command= "rm " + FeaturePath + getScriptName( ) + ".tar.gz";
      Log.debugLog(className, "start", "", "", "command:-- " + command);
      // Removes the local archive once it has been unpacked, leaving only the script folder in
      // FeaturePath.
      process = Runtime.getRuntime( ).exec(command);
      bfr = new BufferedReader(new InputStreamReader(process.getInputStream( )));
      cmdLogLine = "";
      while ((line = bfr.readLine( )) != null)
      {
        if (Log.getDebugLevel( ) > 2)
          NTUtils.writeDataInFile(STR_DEBUG, line, true, true);
      }
      exitValue = 0;
      if((exitValue = process.waitFor( )) == 0)
      {
        if((exitValue = process.exitValue( )) != 0)
        {
          Log.cmdLog(className,"getControllerName", "Exception:-- Command execution error " ,  " command:-- " + command, "exitValue: " + exitValue);
        }
      }
      else
      {
        Log.cmdLog(className,"getControllerName", "Exception:-- Command execution error " ,  " command:-- " + command, "exitValue: " + exitValue);
      }
      bfr.close( );

      // Delete tar from controller
      command= NSU_SERVER_ADMIN + strServerName + " -c 'rm  /home/dorrerio/" +controllerDir+testScriptPath + getScriptName( ) + ".tar.gz'";
      Log.debugLog(className, "start", "", "", "command:-- " + command);
      // The remote path is quoted because the -c text is run by a shell on the controller.
      process = Runtime.getRuntime( ).exec(new String[] {"nsu_server_admin", "-i", "-s", strServerName, "-c", "rm " + quoteForShell(remoteDir + getScriptName( ) + ".tar.gz")});
      bfr = new BufferedReader(new InputStreamReader(process.getInputStream( )));
      cmdLogLine = "";
      while ((line = bfr.readLine( )) != null)
      {
        if (Log.getDebugLevel( ) > 2)
          NTUtils.writeDataInFile(STR_DEBUG, line, true, true);
      }
      exitValue = 0;
      if((exitValue = process.waitFor( )) == 0)
      {
        if((exitValue = process.exitValue( )) != 0)
        {
          Log.cmdLog(className,"getControllerName", "Exception:-- Command execution error " ,  " command:-- " + command, "exitValue: " + exitValue);
        }
      }
      else
      {
        Log.cmdLog(className,"getControllerName", "Exception:-- Command execution error " ,  " command:-- " + command, "exitValue: " + exitValue);
      }
      bfr.close( );  
    }
    catch (Exception e)
    {
      // Exceptions are only logged. start then reads whatever script folder is already in
      // FeaturePath.
      Log.stackTraceLog(className, "copyScriptFromRemoteToLocalServer", "", "", "Exception:", e);
    }
  }

  /*
   * Insert complete sequence into the test case record table
   *
   * @return: json object contains status of operation
   */
  @SuppressWarnings( "resource" )
  private JsonObject insertTestCaseRecordTable(JsonArray completeSequence, int priority, String strTag, String testScriptPath)
  {
    // Writes one row for the whole sequence and returns scriptName, tcid and status success. On an
    // exception it returns status error, and when no row comes back it returns an empty object
    // that start treats as having no tcid.
    Log.debugLog(className, "insertTestCaseRecordTable", "", "", "Method start");
    Log.debugLog(className, "insertTestCaseRecordTable", "", "", "complSeq:-- " + gson.toJson(completeSequence));
    Connection con = null;
    PreparedStatement pstmt = null;
    ResultSet rs = null;
    JsonObject jo = new JsonObject();
    try
    {
      String query = "";
      String strOldKey = "";
      String tags = strTag;
      JsonArray jsonArray = new JsonArray();
      String tcNames = "";
      int prioritys = priority;
      String sidlst = "{0}" ;
      int addedtorepo = 1;
      int duplicate = 0;
      // Builds the scripturl in the same form checkScript searches for, e.g.
      // "/scripts/default/default/" and "abc" give "default/default/abc".
      String substringPath =  testScriptPath.replace("/scripts/", "") + getScriptName();
      Log.debugLog(className, "insertTestCaseRecordTable2", "substringPath", "", substringPath);
      
      for (int counter = 0; counter < completeSequence.size(); counter++)

      {
        JsonObject jobj = completeSequence.get(counter).getAsJsonObject( );
        if (jobj.get("name") != null && !jobj.get("name").isJsonNull( ))
        {
          if (!tcNames.contains(jobj.get("name").getAsString( )))
          {
            if (tcNames.equals(""))
              tcNames = tcNames + "\'" + jobj.get("name").getAsString( ) + "\'";
            else
              tcNames = tcNames + "," + "\'" + jobj.get("name").getAsString( ) + "\'";
          }
        }
        // Every element is copied into the stored array, whether or not it has a name.
        jsonArray.add( jobj);
        
      }
      
      // Serialized once and stored in both the sequence and completesequence columns; its
      // String.hashCode fills sequence_hash, so equal sequences get equal hashes, e.g. "[]" gives
      // 91*31+93 = 2914.
      String jsonCompSeq = gson.toJson(jsonArray);
     
      Log.debugLog(className, "insertTestCaseRecordTable", "", "", "tags:--- " + tags);

      // Fixed values: ticid -1, sidlist {0}, addedtorepo 1, duplicate 0, mode 'import' and
      // estimatedtime 0. Text values pass through escapeSql, and "returning tcid" makes the query
      // yield the new id as a result row.
      query = "insert into nttestcaserecord_"+Config.getClientId()+" (ticid,tags,sequence,sequence_hash,priority,sidlist,addedtorepo,duplicate,scripturl,mode,completesequence,estimatedtime) values (" + -1 + ",'{" + escapeSql(tags) + "}','" + escapeSql(jsonCompSeq) + "'," + jsonCompSeq.hashCode() + "," + prioritys + ",'" + sidlst + "'," + addedtorepo + "," + duplicate + ",'" + escapeSql(substringPath) + "','import','" + escapeSql(jsonCompSeq) + "',0" + ") returning tcid";
      Log.debugLog(className, "insertTestCaseRecordTable", "", "", "query:-- " + query);

      rs = DBConnectionManager.executeQuery(query);
      if (rs.next( ))
      {         
        int tcid = rs.getInt(1);         
        jo.addProperty("scriptName", getScriptName());
        jo.addProperty("tcid",tcid);
        jo.addProperty("status", "success");
        return jo;
      }
    }
    catch (Exception e)
    {
      Log.stackTraceLog(className, "insertTestCaseRecordTable", "", "", "Exception:", e);
      jo.addProperty("status", "error");
      jo.addProperty("error", "script not inserted into DB");
      return jo;
    }
    finally
    {
      NTQueryUtils.closeDBResources(con, pstmt, rs);
    }
    return jo;
  }

  /*
   * get all tag id information
   *
   * @return: string which contains tag id
   */
  private String getTags(String tag)
  {
    // tag must be a comma list of quoted names such as "'a','b'", since it goes into IN (...)
    // unchanged. Names with no row are created through NetTest.TagInfo.addInDB with a one-element
    // page sequence, and its result is used as the id. Returns the ids comma-joined in HashMap
    // order, or null on an exception.
    Log.debugLog(className, "getTags", "", "", "Method start");
    Connection con = null;
    PreparedStatement pstmt = null;
    ResultSet rs = null;
    String tagVal = "";
    try
    {
      HashMap<String,Integer> tagMap = new HashMap<String,Integer>();
      String query = "";

      query = "select id, name from nttagmetadata_" + Config.getClientId() + " where name in (" + tag + ")";
      Log.debugLog(className, "getTags", "", "", "query:-- " + query);
      rs = DBConnectionManager.executeQuery(query);
      while (rs.next( ))
      {
        tagMap.put(rs.getString("name"), rs.getInt("id"));
      }

      String[] lstInfomap = tag.split(",");
      for (int counter = 0; counter < lstInfomap.length; counter++)

      {
        // Quotes are stripped before the map lookup because the map keys are the bare names read
        // from the table.
        String tagname = lstInfomap[counter].replace("'", "");
        if (!tagMap.containsKey(tagname))
        {
          ArrayList<NetTest.SeqInfo> sequence = new ArrayList<NetTest.SeqInfo>();
          NetTest.SeqInfo seq = new NetTest.SeqInfo();
          seq.name = tagname;
          seq.type = "page";
          sequence.add(seq);

          NetTest.TagInfo seqInfo = new NetTest.TagInfo(tagname, sequence, ( short )0);
          tagMap.put(tagname, seqInfo.addInDB(seqInfo.name, "", gson.toJson(seqInfo.sequence).toString(), seqInfo.followSeq, ""));
        }
      }

      for (String key : tagMap.keySet( ))
      {
        if (tagVal.equals(""))
          tagVal = tagVal + tagMap.get(key);
        else
          tagVal = tagVal + "," + tagMap.get(key); 
      }
    }
    catch (Exception e)
    {
      Log.stackTraceLog(className, "getTags", "", "", "Exception:", e);
      return null;
    }
    finally
    {
      NTQueryUtils.closeDBResources(con, pstmt, rs);
    }
    return tagVal;
  }

  /*
   * get complete sequence of inputted script
   *
   * @return: json object contains complete Sequence
   */
  public JsonObject getScriptCompleteSequence(String scriptPath)
  {
    // Returns status and completeSequence for the script folder, or status error with a message.
    // The catch branch returns only "error", which start treats as an invalid script.
    Log.debugLog(className, "getScriptCompleteSequence", "", "", "Method start");
    Log.debugLog(className, "getScriptCompleteSequence", "", "", "scriptPath:-- " + scriptPath);
    JsonObject keywordDetails = new JsonObject();
    //Get the names of the flows run by runlogic.c by trimming everything but flow name from user_flow_count
    //Call ScriptParse for each of the flows with script path
    try
    {
      //Get the names of the flows run by runlogic.c
      File fp = new File(scriptPath);
      if(!fp.exists())
      {
        keywordDetails.addProperty("status", "error");
        keywordDetails.addProperty("error", "File not Exist / Invalid File");
        return keywordDetails;
      }
      // null means runlogic.c is missing or could not be read, and that is reported as "Script
      // Invalid".
      Vector<String> flowNameList = parseRunLogic(scriptPath);
      Log.debugLog(className, "getScriptCompleteSequence", "", "", "flowNameList:-- " + flowNameList);
      if(flowNameList != null)
      {
        for(int i = 0;i < flowNameList.size(); i++)
        {
          String flowName = flowNameList.get(i);
          // Each flow is read from <scriptPath>/<flow>.c; names with no such file are skipped.
          String sbCFileName = scriptPath + "/" + flowName + ".c";

          File fp1 = new File(sbCFileName);
          if(fp1.exists())
          {
            //Call ScriptParse for each of the flows
            JsonObject keywordDetail = ScriptParse(sbCFileName);
            // The first flow that reports an error stops the loop, and its object is returned with
            // status set to error.
            if(keywordDetail.get("error") != null && !keywordDetail.get("error").isJsonNull())
            {
              keywordDetail.addProperty("status", "error");
              return keywordDetail;
            }
            keywordDetails.addProperty("status", "success");
            JsonArray copm = keywordDetail.get("completeSequence").getAsJsonArray(); 
            // JsonObject.add replaces an existing member, so after the loop completeSequence holds
            // the sequence of the last flow file that existed.
            keywordDetails.add("completeSequence", copm);
          }    
        }
      }
      else
      {
        keywordDetails.addProperty("status", "error");
        keywordDetails.addProperty("error", "Script Invalid");
        return keywordDetails;
      }
    }
    catch(Exception e)
    {
      Log.stackTraceLog(className, "getScriptCompleteSequence", "", "", "Exception:", e);
      JsonObject jsonObjstatus = new JsonObject( );
      jsonObjstatus.addProperty("error", "Script  Invalid");
      return jsonObjstatus;

    }
    // When no flow file existed, or the flow list was empty, the object is still empty, and start
    // reports it as an unsupported script.
    return keywordDetails;
  }


  /*
   * Parse script to extract configuration and its action for each flow
   *
   * @return: json object contains Sequence for flow
   */
  private JsonObject ScriptParse(String sbCFile)
  {
    // Reads one flow file line by line and builds page entries from ns_browser calls and action
    // entries from ns_button and ns_link calls. Because of the finally block every returned
    // object, error ones included, gets status success and completeSequence; callers therefore
    // check "error" first.
    Log.debugLog(className, "ScriptParse", "", "", "Method start");
    Log.debugLog(className, "ScriptParse", "", "", "flowPath:-- " + sbCFile);
    JsonObject keywordDetail = new JsonObject();
    JsonArray completeSequence = new JsonArray();
    try
    {

      String[] arr = sbCFile.split( "/" );
      int size = arr.length - 1;
      // The flow name is the file name without ".c", e.g. ".../abc/Login.c" gives "Login". It must
      // match the function header exactly.
      String scriptFlowName = arr[size].replace( ".c", "" );
      Log.debugLog(className, "ScriptParse", "", "", "scriptFlowName:-- " + scriptFlowName);

      String scriptLine = "";
      File scriptFile = new File(sbCFile);
      if(scriptFile.exists())
      {
        //read strLine
        BufferedReader br = new BufferedReader( new FileReader(scriptFile));
        // bStartKeyword turns on at the flow's function header. Each bWebClick flag marks a call
        // still being read, and the matching keyword object collects its fields until the call
        // ends.
        boolean bStartKeyword = false;
        boolean bKeywordFound = true;
        boolean bWebClickAndScript = false;
        boolean bWebClickACheckbox = false;
        boolean bWebClickURL = false;
        String prevScriptLine = "";
        JsonObject keywordWebClickAndScript = null;
        JsonObject keywordWebClickACheckbox = null;
        JsonObject keywordWebClickURL = null;

        while ((scriptLine = br.readLine( )) != null)
        {
          scriptLine = scriptLine.trim( );
          //check if script function is found
          if (scriptLine.equals("void " + scriptFlowName + "()") && bKeywordFound )
          {
            bStartKeyword = true;
            bKeywordFound = false;
          }
          // a finished statement closes the pending keyword; the previous line is kept for the next round
          if(bWebClickAndScript && prevScriptLine.endsWith("\");"))
          {            
            // The entry is added one line after the line ending in ");" and that following line is
            // skipped, so it is neither read for fields nor able to start a new keyword.
            completeSequence.add(keywordWebClickAndScript);
            bWebClickAndScript = false;
            continue;
          }
          else if(bWebClickACheckbox && prevScriptLine.endsWith("\");"))
          {
            completeSequence.add(keywordWebClickACheckbox);
            bWebClickACheckbox = false;
            continue;
          }
          else if(bWebClickURL && prevScriptLine.endsWith("\");"))
          {
            completeSequence.add(keywordWebClickURL);
            bWebClickURL = false;
            continue;
          }

          if (bStartKeyword)
          {
            if (bWebClickAndScript)
            {
              // While the previous line is the ns_browser line, its first quoted text becomes the
              // page name: "ns_browser ("Home"," splits on quotes into "ns_browser (", "Home", ","
              // and gives "Home".
              if (prevScriptLine.contains("\"") && prevScriptLine.contains("ns_browser") )
              {
                String scrLine1[] = prevScriptLine.split( "\""); 
                // Fewer than three pieces means the line has no closed quote pair, and the error
                // is returned at once.
                if(scrLine1.length < 3)
                {
                  keywordDetail.addProperty("error", "Error in getting the Transaction invalid browser value is given.");
                  return keywordDetail;
                }
                String item = scrLine1[1].substring( 0 , scrLine1[1].length() );
                keywordWebClickAndScript.addProperty("name", item );
                keywordWebClickAndScript.addProperty("type", "page");
                keywordWebClickAndScript.addProperty("templateId", -1);
              }

              if(scriptLine.contains("\"") )
              {
                String scrLine1[] = scriptLine.split( "\""); 

                if(scrLine1.length < 3)
                {
                  keywordDetail.addProperty("error", "Error in getting the Transaction invalid browser value is given.");
                  return keywordDetail;
                }

                String item = scrLine1[1].substring( 0 , scrLine1[1].length() );
                // A quoted "action=Login" splits on "=" into "action" and "Login" and replaces the
                // page name. "action=Navigation" leaves the name from ns_browser in place.
                String[] item1 = item.split("=");
                if(item1[0].equals("action"))
                  if(!item1[1].equals("Navigation"))
                    keywordWebClickAndScript.addProperty("name", item1[1] );
              }
            }

            // Button entries get type "action" for action=click or action=double-click, and id
            // plus templateId -1 from a quoted "csspath=..." argument. They receive no name.
            if (bWebClickACheckbox && scriptLine.contains("\""))
            {
              String scrLine1[] = scriptLine.split( "\""); 
              if(scrLine1.length < 3)
              {
                keywordDetail.addProperty("error", "Error in getting the Transaction invalid browser value is given.");
                return keywordDetail;
              }
              String item = (scrLine1[1].substring( 0 , scrLine1[1].length() ));
              String[] item1 = item.split("=");
              if(item1[0].equals("action"))
              {
                if(item1[1].equals("click") || item1[1].equals("double-click"))
                {
                  keywordWebClickACheckbox.addProperty("type", "action" );
                }
              }
              if(item1[0].equals("csspath"))
              {
                keywordWebClickACheckbox.addProperty("id", item1[1] );
                keywordWebClickACheckbox.addProperty("templateId", -1);
              }
            }

            // Link entries are filled the same way as button entries, from the action and csspath
            // arguments.
            if (bWebClickURL && scriptLine.contains("\""))
            {
              String scrLine1[] = scriptLine.split( "\""); 
              if(scrLine1.length < 3)
              {
                keywordDetail.addProperty("error", "Error in getting the Transaction invalid browser value is given.");
                return keywordDetail;
              }
              String item = (scrLine1[1].substring( 0 , scrLine1[1].length() ));
              String[] item1 = item.split("=");
              if(item1[0].equals("action"))
              {
                if(item1[1].equals("click") || item1[1].equals("double-click"))
                {
                  keywordWebClickURL.addProperty("type", "action" );
                }
              }

              if(item1[0].equals("csspath"))
              {
                keywordWebClickURL.addProperty("id", item1[1] ); 
                keywordWebClickURL.addProperty("templateId", -1);
              }
            }

            // A line containing ns_browser, ns_button or ns_link starts a new keyword object. A
            // line with more than one of them starts each one it contains.
            if (scriptLine.contains ("ns_browser"))
            {
              keywordWebClickAndScript = new JsonObject();
              bWebClickAndScript = true;
            }
            if (scriptLine.contains ("ns_button"))
            {
              keywordWebClickACheckbox = new JsonObject();
              bWebClickACheckbox = true;
            }
            if (scriptLine.contains ("ns_link") )
            {
              keywordWebClickURL = new JsonObject();
              bWebClickURL = true;
            }
          }
          // prevScriptLine is updated only here, so lines skipped by continue above are never kept
          // as the previous line.
          prevScriptLine = scriptLine;
        }
      }
      else
        keywordDetail.addProperty("error", "Error: File Not Found:- " + scriptFile.getPath( ));
    }

    catch (Exception e)
    {
      Log.stackTraceLog(className, "ScriptParse", "", "", "Exception:", e);
      keywordDetail.addProperty("error", "Script Invalid");
      return keywordDetail;
    }
    finally
    {
      // finally also runs after the returns in the try and the catch, adding these members to
      // error results as well.
      keywordDetail.addProperty("status", "success");
      keywordDetail.add("completeSequence", completeSequence);
    }

    return keywordDetail;
  }

  /*
   * Parse runlogic and along with method name added to list
   *
   * @return: vector contains runlogic method name
   */
  public Vector<String> parseRunLogic(String strScriptPath)
  {
    // Returns the flow names called from runlogic() in runlogic.c, in call order. It returns null
    // when the file is missing or reading fails, and an empty vector when no flow follows an
    // UPDATE_USER_FLOW_COUNT(1) line.
    Log.debugLog(className, "parseRunLogic", "", "", "Method start");
    Vector <String> lstMethod = new Vector<String>();
    try
    {  
      String pathname = strScriptPath+ "/" + "runlogic.c";
      String strFlowName = "";
      Log.debugLog(className, "parseRunLogic", "", "", "pathname:- " + pathname);
      File file = new File(pathname);
      if(file.exists())
      {
        boolean bStartKeyword = false;
        boolean bKeywordFoundTemp = false;
        //read strLine
        BufferedReader br = new BufferedReader( new FileReader(file));
        String scriptLine = "";
        String prevScriptLine = "";
        while ((scriptLine = br.readLine( )) != null)
        {
          scriptLine = scriptLine.trim( );
          //check if script function is found
          if (scriptLine.contains("runlogic()"))
          {
            bStartKeyword = true;
          }
          if(bStartKeyword)
          {
            // The line after an UPDATE_USER_FLOW_COUNT(1) line is taken as a flow call: "Login();"
            // gives "Login".
            if(prevScriptLine.contains("UPDATE_USER_FLOW_COUNT(1)"))
            {
              strFlowName = scriptLine.replace("();", "");
              lstMethod.add(strFlowName);
              bKeywordFoundTemp = true;
            }
            // each following flow call right after the last one found is also part of the list
            if(bKeywordFoundTemp && prevScriptLine.replace("();", "").equals(strFlowName) && !scriptLine.equals("}"))
            {
              strFlowName = scriptLine.replace("();", "");
              lstMethod.add(strFlowName);
            }  
            // The first trimmed line that is exactly "}" after the start ends the scan.
            if (scriptLine.equals("}") )
            {
              break;
            }
          }
          prevScriptLine = scriptLine;
        }
        br.close( );
        Log.debugLog(className, "parseRunLogic", "", "", "flowName:--> " + strFlowName);
      }
      else
      {
        return null;
      }
    }
    catch( Exception ex )
    {
      Log.stackTraceLog(className, "parseRunLogic", "", "", "Exception:", ex);
      return null;
    }
    return lstMethod;
  }

  /*
   * Get all controller name
   *
   * @return: json string contains controller name
   */
  public String getControllerName(String strServerName)
  {
    // Lists the controllers on a server: a small shell script is created locally, copied to /tmp
    // on that server, made executable and run there, and its output lines are filtered into a JSON
    // array.
    Log.debugLog(className, "getControllerName", "", "", "Method start");
    Vector <String> lstController = new Vector<String>();
    try
    {
      File fileLocation;
      String line="";

      String linuxBatFileName = Config.getWorkPath( ) + "/webapps/nettest/cmd.sh";
      fileLocation = new File(linuxBatFileName);

      Log.debugLog(className, "getControllerName", "", "", "fileLocation:-- " + fileLocation);
      if(!fileLocation.exists())
      {
        fileLocation.createNewFile( );
      }
      // The script text is written only while the file is not executable; once it is marked
      // executable it is not written again.
      if(!fileLocation.canExecute( ))
      {
        // The pipeline prints the first '|'-separated field of every non-comment line, except the
        // first line, of the controller configuration file.
        NTUtils.writeDataInFile(fileLocation, "cat /home/dorrerio/etc/cav_controller.conf |grep -v '^#' |awk -F'|' '{if(NR!=1)print $1}'" ,true, false) ;
        fileLocation.setExecutable(true);
      }
      // These three commands run in order, each waiting for the last: copy with -F and -D, chmod,
      // then run.
      String strCommand = NSU_SERVER_ADMIN+strServerName+" -F '"+linuxBatFileName+"' -D '/tmp/'";
      Log.debugLog(className, "getControllerName", "", "", "copy cmd.sh:--> " + strCommand);
      Runtime.getRuntime( ).exec(strCommand).waitFor( );

      strCommand = NSU_SERVER_ADMIN+strServerName+" -c 'chmod 777 /tmp/cmd.sh'";
      Log.debugLog(className, "getControllerName", "", "", "setExecutable cmd:--> " + strCommand);
      Runtime.getRuntime( ).exec(strCommand).waitFor( );

      strCommand = NSU_SERVER_ADMIN+strServerName+" -c '/tmp/cmd.sh'";
      Log.debugLog(className, "getControllerName", "", "", "run cmd:--> " + strCommand);
      Process process = Runtime.getRuntime( ).exec(strCommand);

      int exitValue = 0;
      BufferedReader bfr = new BufferedReader(new InputStreamReader(process.getInputStream( )));
      while ((line = bfr.readLine( )) != null)
      {
        Log.cmdLog(className,"getControllerName", "Output", "", line);
        Log.debugLog(className, "getControllerName", "", "", "Output:-- " + line.trim());
        // Output lines are dropped when empty, when they contain the server name, a colon or a
        // space, e.g. "work1" is kept and "Connecting to: host" is dropped.
        if(!line.contains(strServerName) && !line.equals(""))
        {
          if(!line.contains(":")  && !line.contains(" "))
          {
            lstController.add(line.trim( ));
          }
        }
      }
      if((exitValue = process.waitFor( )) == 0)
      {
        if((exitValue = process.exitValue( )) != 0)
        {
          Log.cmdLog(className,"getControllerName", "Command execution error -" ,strCommand,  " exitValue:- " + exitValue);
        }
      }
      else
      {
        Log.cmdLog(className,"getControllerName", "Command execution error -" ,strCommand,  " exitValue:- " + exitValue);
      }
    }
    catch(Exception e)
    {
      Log.stackTraceLog(className, "getControllerName", "", "", "Exception: ", e);
    }
    // Returns the names collected so far even after an exception, so a failure before any output
    // gives "[]".
    return gson.toJson(lstController);
  }

  /*
  * Get all webscript list
  *
  * @return: json string contains all script
  */
  public String getScriptList(String strMode, String strServerName, String controllerDir, String strMachine)
  {
    // Returns an array of {scriptName, flag}, where flag 1 means a repository record already uses
    // that script folder. Local mode lists folders on disk; any other mode asks NTTestPlanExecuter
    // for the worker's list, passing the same map.
    Log.debugLog(className, "getScriptList", "", "", "Method start");
    Connection con = null;
    PreparedStatement pstmt = null;
    ResultSet rs = null;
    JsonArray scriptlist =new JsonArray();
    try
    {
      HashMap<String,Integer> infomap = new HashMap<String,Integer>();
      String strQuery = "select tcid,scripturl from nttestcaserecord_"+Config.getClientId()+" where tcid is not null and scripturl is not null;";
      Log.debugLog(className, "getScriptList", "", "", "query:- " + strQuery);
      rs =  DBConnectionManager.executeQuery(strQuery);
      while (rs.next( ))
      {
        Integer tcid = rs.getInt("tcid");
        // The key is the third '/'-separated part of scripturl, e.g. "default/default/abc" gives
        // "abc". A scripturl with fewer parts throws, and the catch returns an empty list.
        infomap.put(rs.getString("scripturl").split("/")[2], tcid);

      }

      if(strMode.equals("local") && strServerName.equals("local"))
      {
        // This replaces the shared FeaturePath with work path + controllerDir.
        FeaturePath = Config.getWorkPath( ) + controllerDir;
        File[] listOfFiles = new File(FeaturePath).listFiles( );

        // listFiles returns null for a missing folder; the loop then throws, and the catch returns
        // the list as it stands.
        for (int i = 0; i < listOfFiles.length; i++)
        {
          if (listOfFiles[i].isDirectory( ))
          {
            // Folders whose names contain a dot or a space are left out, as are empty names.
            if (listOfFiles[i].getName( ).contains("."))
              continue;
            if (listOfFiles[i].getName( ).contains(" "))
              continue;
            if (listOfFiles[i].getName( ).equals(""))
              continue;
            JsonObject temp = new JsonObject();
            temp.addProperty("scriptName", listOfFiles[i].getName( ).toString( ));
            if (infomap.containsKey(listOfFiles[i].getName( ).toString( )))
              temp.addProperty("flag", 1);
            else
              temp.addProperty("flag", 0);
            scriptlist.add(temp);
          }
          Log.debugLog(className, "getScriptList", "", "", "scriptlist:- " + scriptlist);
        }
      }
      else // Remote case
      {
        NTTestPlanExecuter tpe = new NTTestPlanExecuter();
        scriptlist = tpe.getScriptDetailsFromWorker(strServerName,strMode,controllerDir,strMachine,infomap);
      }
    }
    catch (Exception e)
    {
      Log.stackTraceLog(className, "getScriptList", "", "", "Exception: ", e);
    }
    finally
    {
      NTQueryUtils.closeDBResources(con, pstmt, rs);
    }
    return gson.toJson(scriptlist);
  }

  /*
  * Upload file 
  */
  public String uploadFile(InputStream fileInputStream, FormDataContentDisposition fileMetaData)
  {
    Log.debugLog(className, "uploadFile", "", "", "Method start");
    try
    {
      String uplodLocation = "/tmp/" +fileMetaData.getFileName( ); 

      File uploadDir = new File("/tmp/").getCanonicalFile( );
      File uploadFile = new File(uplodLocation).getCanonicalFile( );
      // Both paths are made canonical, so a name such as "../etc/x" resolves outside /tmp and is
      // refused, as is a name that resolves to /tmp itself.
      if (uploadFile.equals(uploadDir) || !uploadFile.toPath( ).startsWith(uploadDir.toPath( )))
      {
        Log.debugLog(className, "uploadFile", "", "", "Invalid file name:-- " + fileMetaData.getFileName( ));
        return "error";
      }

      saveToFile(fileInputStream, uplodLocation);
    }
    catch (Exception e)
    {
      Log.stackTraceLog(className, "uploadFile", "", "", "Exception: ", e);
      return "error";
    }
    return "success";
  }

  /**
   * Copies the stream into the target file in 1024-byte chunks until read returns -1. The input
   * stream is left open for the caller.
   */
  private void saveToFile(InputStream inStream, String target) throws IOException
  {
    OutputStream out = null;
    int read = 0;
    byte[] bytes = new byte[1024];
    out = new FileOutputStream(new File(target));
    while ((read = inStream.read(bytes)) != -1)
    {
      out.write(bytes, 0, read);
    }
    out.flush( );
    out.close( );
  }

  /*
   * Get the imported and selenium testcases that are added to the repository and have flag 0
   *
   * return: tcId List containing tc detail
   */
  public ArrayList<NetTest.TestCaseInfo> getImportScriptDetails( )
  {
    // Returns the test cases with mode import or selenium, addedtorepo 1 and flag 0, converted by
    // NTDataSource.getTestCaseInfo, or an empty list on an exception.
    Log.debugLog(className, "getImportScriptDetails", "", "", "Method start");
    ArrayList<NetTest.TestCaseInfo> tcList = new ArrayList<NetTest.TestCaseInfo>( );

    String query = null;
    Connection con = null;
    PreparedStatement pstmt = null;
    ResultSet rs = null;
    try
    {
      query = "select * from nttestcaserecord_"+Config.getClientId()+" where mode in ('import','selenium') and addedtorepo=1 and flag=0";
      Log.debugLog(className, "getImportScriptDetails", "", "", "query: " + query);
      rs = DBConnectionManager.executeQuery(query);
      // The return value is computed before the finally block runs, so the rows are converted
      // before the result set is closed.
      return (new NTDataSource( )).getTestCaseInfo(rs, false);
    }
    catch (Exception e)
    {
      Log.stackTraceLog(className, "getImportScriptDetails", "", "", "Exception:", e);
    }
    finally
    {
      NTQueryUtils.closeDBResources(con, pstmt, rs);
    }
    return tcList;
  }

  /*
  * check if script exist into Database or not
  *
  * return: json object with check flag, and tcid and flag of the existing record
  */
  public JsonObject checkScript(String controllerDir)
  {
    // The argument is the script folder path such as "/scripts/default/default/". Returns check
    // true with the tcid and flag of the matching record, and check false when there is no match
    // or the query fails.
    Log.debugLog(className, "checkScript", "", "", "Method start");
    Connection con = null;
    PreparedStatement pstmt = null;
    ResultSet rs = null;
    JsonObject jo = new JsonObject();
    try
    {
      String query = "select tcid,flag from nttestcaserecord_"+Config.getClientId()+" where scripturl='"+escapeSql(controllerDir.replace("/scripts/", "")+getScriptName( ))+"'" ;
      Log.debugLog(className, "checkScript", "", "", "query:-- " + query);
      rs= DBConnectionManager.executeQuery(query);
      if (rs.next( ))
      {
        jo.addProperty("check", true);
        jo.addProperty("tcid", rs.getInt("tcid"));
        jo.addProperty("flag", rs.getInt("flag"));
        return jo;
      }
      else
      {
        jo.addProperty("check", false);
      }
    }
    catch (Exception e)
    {
      Log.stackTraceLog(className, "checkScript", "", "", "Exception:", e);
      jo.addProperty("check", false);
      return jo;
    }
    finally
    {
      NTQueryUtils.closeDBResources(con, pstmt, rs);
    }
    return jo;
  }

  /*
   * Update Tag and Priority of inputted json objects
   *
   * return: boolean flag
   */
  public boolean updateimportscript(String jsonReq)
  {
    // Expects an array of {priority, tcid, tag[]} and issues one update per element, e.g. tags
    // ["a","b"] become tags='{a,b}'. null or empty input returns false. An exception part way
    // returns false and leaves the updates already made in place.
    Log.debugLog(className, "updateimportscript", "", "", "Method start");
    try
    {
      if(jsonReq == null)
      {
        return false;
      }
      else if(jsonReq.equals(""))
        return false;

      JsonArray json =( JsonArray)parser.parse(jsonReq);
      for(int i =0; i<json.size(); i++)
      {
        JsonObject jsonObj = json.get(i).getAsJsonObject( );
        int priority = jsonObj.get("priority").getAsInt();
        int tcid = jsonObj.get("tcid").getAsInt();
        JsonArray tagArray = jsonObj.get("tag").getAsJsonArray();
        String[] tagString = new String[tagArray.size()];
        for (int j = 0; j < tagArray.size(); j++)
        {
          tagString[j] = tagArray.get(j).getAsString(); 
        }
        String tag = String.join(",", tagString);
        String queryForUpdate= "update nttestcaserecord_"+Config.getClientId()+" set priority="+priority+", tags='{"+escapeSql(tag)+"}' where tcid="+tcid;
        Log.debugLog(className, "updateimportscript", "", "", "query:-- " + queryForUpdate);
        DBConnectionManager.updateQuery(queryForUpdate);
      }
    }
    catch (Exception e)
    {
      Log.stackTraceLog(className, "updateimportscript", "", "", "Exception:", e);
      return false;
    }
    return true;
  }

  /*
   * Update runscript flag to zero
   *
   * return: json object which contains status of operation
   */
  private JsonObject updateTestCase(String tcidList)
  {
    // tcidList goes into IN (...) unchanged, so it must be a comma list of ids. Only rows with
    // flag 1 change, to 0. The returned object stays null when the update succeeds.
    JsonObject jsonObj = null;
    Connection con = null;
    PreparedStatement pstmt = null;
    ResultSet rs = null;
    try
    {
      String query = "update nttestcaserecord_"+Config.getClientId()+" set flag = 0 WHERE flag = 1 and tcid In ("+tcidList+")";
      Log.debugLog(className, "updateTestCase", "", "", "updateTestCase: " + query);
      DBConnectionManager.updateQuery(query);
    }
    catch (Exception e)
    {
      Log.stackTraceLog(className, "updateTestCase", "", "", "Exception:", e);
      jsonObj.addProperty("status", "error");
      jsonObj.addProperty("error", "script not inserted into DB");
      return jsonObj;
    }
    finally
    {
      NTQueryUtils.closeDBResources(con, pstmt, rs);
    }
    return jsonObj;
  }  

/*
 * Get Selenium Project List form POM.xml file, it it is valid file(build successfully) than 
 * Identify inputted project details with complete database details(projectName, GROUPID, ArtifiactID)
 * than parse whole project and extract all ".java" files test cases from it
 *
 * @return: json string contains whole details of project
 */
  public String IdentifyTestNGProject(String archiveName)
  {
    // Returns the project description as a JSON string, or status error with a message when the
    // POM is missing, Maven reports errors, the POM cannot be parsed or compilation fails.
    Log.debugLog(className, "IdentifyTestNGProject", "", "", "Method start");
    JsonObject jsonObj = null;
    try
    {
      String fileName = "/tmp/"+archiveName;
      File arcivePath = new File(fileName);
      String projectPath = TestNGProject_PATH;
      File pPath = new File(projectPath);
      if (!pPath.exists( ))
        pPath.mkdirs( );
      
      // The project folder is taken to be the archive name before its first dot, e.g.
      // "shop.tar.gz" gives "shop".
      File projectName = new File(projectPath + archiveName.split("\\.")[0]);
      String cmd = "";
      // Names containing ".tar" are unpacked with tar -xvzf and names containing ".zip" with unzip
      // -o; any other name leaves the command empty.
      if(archiveName.contains(".tar"))
        cmd = "tar -xvzf /tmp/"+archiveName+" -C "+projectPath ;
      if(archiveName.contains(".zip"))
        cmd ="unzip -o /tmp/"+archiveName+" -d "+projectPath ;
      
      Log.debugLog(className, "start", "", "", "cmd:-- " + cmd);
      NTTestPlanExecuter.ExecuteCommandToAnotherMachine( "", cmd, 1); 
      if(jsonObj == null)
        jsonObj = new JsonObject( );
      
      //Check if POM.xml file exist
      File pomXMLFile = getFileList(projectName,"pom.xml");
      // When no pom.xml exists, getFileList returns a folder instead of a file, so checking the
      // returned name finds the case.
      if(!pomXMLFile.getName().contains("pom.xml"))
      { 
            jsonObj.addProperty( "status", "error" );
            jsonObj.addProperty( "error", "Project Invalid. POM.xml file not found");
            return jsonObj.toString( );
      }
      String POMXMLPath = pomXMLFile.toString( );
      Log.debugLog(className, "start", "", "", "projectPath:-- " + POMXMLPath);
      
      // Execute Maven Command
      if(MAVENVERIFY(POMXMLPath))
      {
        // MAVENVERIFY returns true when [ERROR] lines were seen, and the collected text in ERROR
        // is appended to the message.
        jsonObj.addProperty( "status", "error" );
        jsonObj.addProperty( "error", "Project Invalid"+ERROR );
        return jsonObj.toString( );
      }
      
      // Parse POM file form project
      jsonObj = parsePOMXML(pomXMLFile,archiveName);
      
      // Check for Bulid is successful or not
      checkCompilationError(pomXMLFile,jsonObj);
      // parsePOMXML has replaced jsonObj, and this status is the one left after
      // checkCompilationError has examined it.
      if(jsonObj.get( "status" ).getAsString( ).equals( "error" ))
        return jsonObj.toString( );
      
      // Get a list of all java files and collect the methods annotated with @Test in them
      return identifyTestCases(jsonObj, POMXMLPath);
    }
    catch (Exception e)
    {
      Log.stackTraceLog(className, "importTestNGProject", "", "", "Exception:", e);
      if(jsonObj == null)
       jsonObj = new JsonObject( );
      jsonObj.addProperty( "status", "error" );
      jsonObj.addProperty( "error", "Project Invalid"+e.getMessage( ));
      return jsonObj.toString( );
    }
  }

 /*
  * Generate TestPlan for corresponding selected testSuite
  * 
  * @return: boolean flag
  */
public boolean addTestCasesInRepo(String jsonReq)
{
  // Expects the JSON produced by IdentifyTestNGProject, with the user's chosen testCaseList. It
  // stores the project, inserts or reuses a record for each test case, and creates a test plan
  // named after the project from the collected ids. Returns false only when an exception is
  // thrown.
  Log.debugLog(className, "addTestCasesInRepo", "", "", "Method start");
  try
  {
    JsonObject jsonObj =( JsonObject)parser.parse(jsonReq);
      String projectName = "NA";
      // Missing string keys default to "NA", except projectPath, which stays null.
      if(jsonObj.get("Name") != null)
        projectName = jsonObj.get("Name").getAsString();
      String projectDes = "NA";
      if(jsonObj.get("Description") != null)  
        projectDes = jsonObj.get("Description").getAsString();
      
      String projectPath2 = null;
      if(jsonObj.get("projectPath") != null)
        projectPath2 = jsonObj.get("projectPath").getAsString();
      String groupId = "NA";
      if(jsonObj.get("GroupId") != null)
        groupId = jsonObj.get("GroupId").getAsString();
      String version = "NA";
      if(jsonObj.get("Version") != null)
        version = jsonObj.get("Version").getAsString();
      String artifactId = "NA";
      if(jsonObj.get("ArtifactId") != null)
        artifactId = jsonObj.get("ArtifactId").getAsString();
      
      JsonArray testCaseList = null;
      if(jsonObj.get("testCaseList") != null)
        testCaseList = jsonObj.get("testCaseList").getAsJsonArray();
      // An explicit empty list returns true without writing anything.
      if(testCaseList != null && testCaseList.size() == 0)
        return true;
      
      int projectID = addProjectDetails( projectName, projectDes, projectPath2, groupId, artifactId, version, "testNG");
      
      //Update seleniumTestCaseRecord Table
      String tcidIdList = insertSeleniumTestCasesIntoDB(testCaseList, projectID);
      Log.debugLog(className, "addTestCasesInRepo", "", "", "tcidIdList" + tcidIdList);
     
      if(tcidIdList != null && !tcidIdList.equals( "" ))
      {
        NetTest ntObj = new NetTest();
        ntObj.addTestPlan( projectName, projectDes, tcidIdList);
      }
    }
  catch (Exception e)
  {
    Log.stackTraceLog(className, "addTestCasesInRepo", "", "", "Exception:", e);
    return false;
  }
   return true;
}
 
/**
 * The [ERROR] lines from the last MAVENVERIFY run, joined with no separator; IdentifyTestNGProject
 * adds them to its error message.
 */
String ERROR = "";

  /*
   * Run mvn verify on the project, collecting the [ERROR] lines in ERROR
   *
   * @return: true if the output contains an [ERROR] line
   */
  private boolean MAVENVERIFY(String POMXMLPath)
  {
    Log.debugLog(className, "MAVENVERIFY", "", "", "Method start");
    Process process = null; BufferedReader bfr = null; boolean bFlag= false;
    try
    {
      // -f selects the POM and -l names a Maven log file beside it, e.g. "/p/shop/pom.xml" gives
      // "/p/shop/output.log".
      String cmd = "mvn verify -l "+POMXMLPath.replace("pom.xml", "output.log")+" -f "+POMXMLPath;
      Log.debugLog(className, "MAVENVERIFY", "", "", "command: "+cmd);
      process = Runtime.getRuntime().exec(cmd);
      bfr = new BufferedReader(new InputStreamReader(process.getInputStream( )));
      int exitValue = 0; String cmdLogLine = "";
      ERROR = "";
      String line;
        while ((line = bfr.readLine( )) != null)
        {
          if(line.contains("[ERROR]"))
          {
            // Every line containing "[ERROR]" is appended and sets the returned flag.
            if(ERROR =="")
              ERROR = line;
            else
              ERROR = ERROR+line;
            bFlag =true;
          }
          if (Log.getDebugLevel( ) > 2)
          {
            Log.cmdLog(className,"mavenExecution", "", "Maven Execution:--- ", line);
          }
        }
        if((exitValue = process.waitFor( )) == 0)
        {
          if((exitValue = process.exitValue( )) != 0)
          {
            Log.cmdLog(className,"getControllerName", "Command execution error- " ,  cmd, " exitValue: " + exitValue);
          }
        }
        else
        {
          Log.cmdLog(className,"getControllerName", "Exception:-- Command execution error- " , cmd ," exitValue---: " + exitValue);
        }
        bfr.close();
    }
    catch (Exception e)
    {
      Log.stackTraceLog(className, "MAVENVERIFY", "", "", "Exception:", e);
      // An exception returns false, which the caller reads as no Maven errors.
      return false;
    }
    return bFlag;
  }
  
  /*
   * Add projet details into database
   * 
   * @return: int represent pojectId
   */
  private int addProjectDetails(String projectName, String projectDescription, String projectPath, String groupId, String artifactId, String version, String mode) 
   {
      // Returns the project id used to link each new test case. It returns isProjectExist's
      // projectID when a project with that path already exists, and 0 when the insert fails or
      // returns no row.
      Log.debugLog(className, "addProjectDetails", "", "", "Method start");
      String query = "";
      Connection con = null;
      PreparedStatement pstmt = null;
      ResultSet rs = null;
      int projectID = 0;
      try
      {
        if(isProjectExist(projectID,projectPath))
        {
          Log.debugLog(className, "addProjectDetails", "", "", "projectID: " + projectID);
          return projectID;
        }
        // New projects start with isduplicate_project false, and "returning projectid" yields the
        // new id as a result row.
        query = "insert into ntmavenprojectdetail_"+Config.getClientId()+" (project_name, project_path, project_type, description, groupId, artifactid, version, isduplicate_project) "
            + "values ('" + escapeSql(projectName) + "','" + escapeSql(projectPath) + "','" + escapeSql(mode) + "','" + escapeSql(projectDescription) + "','" + escapeSql(groupId) + "','" + escapeSql(artifactId) + "','" + escapeSql(version) + "',false) returning projectid";
         Log.debugLog(className, "addProjectDetails", "", "", "query: " + query);
         rs = DBConnectionManager.executeQuery(query);
         if(rs.next())
              projectID = rs.getInt("projectid");
            
      }
      catch (Exception e)
      {
        Log.stackTraceLog(className, "addProjectDetails", "", "", "Exception:", e);
        return projectID;
      }
      finally
      {
         NTQueryUtils.closeDBResources(con, pstmt, rs);
       }
      
      return projectID;
    }
  
  /*
   * Check project already exist or not, marking an existing one as duplicate
   * 
   * @return: boolean flag
   */
  private boolean isProjectExist(int projectID, String projectPath)
  {
    // Looks up the project by project_path. A match is flagged as a duplicate and returns true; no
    // match or an exception returns false.
    Log.debugLog(className, "isProjectExist", "", "", "Method start");
    String query = "";
    Connection con = null;
    PreparedStatement pstmt = null;
    ResultSet rs = null;
    try
    {
      query = "select projectid, project_path from ntmavenprojectdetail_"+Config.getClientId()+" where project_path='" +escapeSql(projectPath)+ "'";
      rs = DBConnectionManager.executeQuery(query);
      if (rs.next( ))
      {
        projectID = rs.getInt("projectid");
        String query2 = "update ntmavenprojectdetail_"+Config.getClientId()+" set isduplicate_project=true where projectid="+projectID;
        Log.debugLog(className, "isProjectExist", "", "", "query " + query2);
        DBConnectionManager.updateQuery(query2);
        return true;
      }
    }
    catch (Exception e)
    {
      Log.stackTraceLog(className, "isProjectExist", "", "", "Exception:", e);
      return false;
    }
    finally
    {
      NTQueryUtils.closeDBResources(con, pstmt, rs);
    }
    return false;
  }

  /*
   * Get all the test cases(json array) and insert each one test cases into tcrecord table
   * 
   * @return: tcIdString
   */
  private String insertSeleniumTestCasesIntoDB(JsonArray testCaseList, int projectId)
  {
    // Inserts each test case that has no selenium record yet, links it to the project, and reuses
    // the tcid of any that exist. Returns the ids in "-1:<tcid>" form joined with ':', or the part
    // built so far when an exception occurs.
    Log.debugLog(className, "insertSeleniumTestCasesIntoDB", "", "", "Method start");
    Connection con = null;
    PreparedStatement pstmt = null;
    ResultSet rs = null;
    String tcIdList = "";
    JsonObject jsonObjstatus = new JsonObject();
    try
    {
      String query = "";
      // These defaults are declared outside the loop, so a value set by one element stays in place
      // for following elements that lack that key.
      String tags ="-1";
      String sequence = "[]";
      int prioritys = 1; 
      String sidlst = "{0}" ;
      int addedtorepo = 1;
      int duplicate = 0;
      
      for (int counter = 0; counter < testCaseList.size(); counter++)

      {
        JsonObject jobj = testCaseList.get(counter).getAsJsonObject( );
        // The scripturl is "default/default/" plus the test case name, e.g.
        // "default/default/com.shop.LoginTest.login".
        String substringPath = ("default"+"/"+ "default" +"/"+ jobj.get("testCaseName").getAsString( ));
        if (jobj.get("priority") != null)
          prioritys = jobj.get("priority").getAsInt();
        
        if (jobj.get("tag") != null)
          tags = jobj.get("tag").toString( ).replace("[","").replace("]","");
        
        if (jobj.get("completeSequence") != null)
          sequence = jobj.get("completeSequence").toString( ).replace("'","''");
        
        // isTestCaseExists stores the tcid of a match in the tcid field; the else branch uses that
        // value and resets it to -1.
        if(!isTestCaseExists(substringPath))
        {
          query = "insert into nttestcaserecord_"+Config.getClientId()+" (ticid,tags,sequence,sequence_hash,priority,sidlist,addedtorepo,duplicate,scripturl,mode,completesequence,estimatedtime) values (" + -1 + ",'{" + escapeSql(tags) + "}','" + sequence + "'," + sequence.hashCode( ) + "," + prioritys + ",'" + sidlst + "'," + addedtorepo + "," + duplicate + ",'" + escapeSql(substringPath) + "','" +"selenium"+ "','" + sequence + "',0" + ") returning tcid";
          Log.debugLog(className, "insertTestCaseRecordTable", "", "", "query:-- " + query);
          rs = DBConnectionManager.executeQuery(query);
          
          if (rs.next( ))
          {         
             int tcid = rs.getInt("tcid");
             if(tcIdList.equals( "" ))
               tcIdList = -1+":"+tcid;
             else
               tcIdList = tcIdList+":"+-1+":"+tcid;
             // Links the new record to the project in the selenium record table.
             addtestCaseIntoSeleniumRecordTable(tcid,projectId);
          }
        }
        else
        {
          int tcid = getTcid();
          if(tcid != -1)
          {
            if(tcIdList.equals( "" ))
              tcIdList = -1+":"+tcid;
            else
              tcIdList = tcIdList+":"+-1+":"+tcid;
            setTcid(-1);
          }
        }
      }
    }
    catch (Exception e)
    {
      Log.stackTraceLog(className, "insertSeleniumTestCasesIntoDB", "", "", "Exception:", e);
      return tcIdList;
    }
    finally
    {
      NTQueryUtils.closeDBResources(con, pstmt, rs);
    }
    return tcIdList;
  }
  
  /*
   * Add Test case into seleniumRecord table
   * 
   * @return: boolean flag
   */
  private boolean addtestCaseIntoSeleniumRecordTable(int tcid, int projectId)
  {
    // Adds one projectid and tcid row; returns true unless the insert throws.
    Log.debugLog(className, "addtestCaseIntoSeleniumRecordTable", "", "", "Method start");
    String query = "";
    Connection con = null;
    PreparedStatement pstmt = null;
    ResultSet rs = null;
    try
    {
      query = "insert into ntseleniumrecord_"+Config.getClientId()+" (projectid, tcid) values (" + projectId + "," + tcid + ")";
      Log.debugLog(className, "addtestCaseIntoSeleniumRecordTable", "", "", "query: " + query);
      rs = DBConnectionManager.insertQuery(query);
    }
    catch (Exception e)
    {
      Log.stackTraceLog(className, "addtestCaseIntoSeleniumRecordTable", "", "", "Exception:", e);
      return false;
    }
    finally
    {
      NTQueryUtils.closeDBResources(con, pstmt, rs);
   }
      return true;
  }
  
  /*
   * Test case id of the existing record found by isTestCaseExists, -1 when none
   */
  int tcid = -1;

  public int getTcid()
  {
    return tcid;
  }

  public void setTcid(int tcid)
  {
    this.tcid = tcid;
  }

  /*
   * Parse whole project to extract all the test cases(.java extention file) and prepare a json string which contains all the details of the project
   * 
   * @return: json string
   */
    private String identifyTestCases(JsonObject jsonObj, String projectPathJson)
    {
      // Adds every .xml file under the project folder as testSuiteList and every @Test method
      // under src/ as testCaseList with a count. The whole object is also written to
      // identifyData.json beside pom.xml.
      Log.debugLog(className, "identifyTestCases", "", "", "Method start");
      try
      {
        // The project folder is the POM path without "pom.xml", e.g. "/p/shop/pom.xml" gives
        // "/p/shop/".
        String projectPath = projectPathJson.replace("pom.xml", "");
        Log.debugLog(className, "identifyTestCases", "", "", "projectPath: " + projectPath);
        
        //Get all .XML extension file
        File xmlFilePath = new File(projectPath);
        JsonArray xml = new JsonArray();
        xml = getFileList(xmlFilePath,xml,projectPath,".xml",false); 
        jsonObj.add("testSuiteList", xml);
        
        // Without a src/ folder the result has suites but no test case list.
        File folder = new File(projectPath + "src/");
        if (!folder.exists( ))
        {
          return jsonObj.toString( );
        }
          //Parse all test-casess file from project
          JsonArray listOfTestCases = getListOfTestCases(folder, projectPath);
          jsonObj.add("testCaseList", listOfTestCases);  
          jsonObj.addProperty("totalTestCases", listOfTestCases.size());
          NTUtils.writeDataInFile(new File(jsonObj.get("projectPath").getAsString( ).replace("pom.xml", "identifyData.json")), jsonObj.toString( ), true,false );
        
      }
      catch (Exception e)
      {
        Log.stackTraceLog(className, "identifyTestCases", "", "", "Exception:", e);
        return jsonObj.toString( );
      }
      return jsonObj.toString( );
    }
    
    /**
     * Builds a TestNG command line from testSuite.xml and seleniumTestCase.jar in the project
     * folder, with Selenium libraries under the work path, and writes it to the debug log.
     */
    private void executeMockTest(String projectFilePath)
    {
      Log.debugLog(className, "executeMockTest", "", "", "Method start");
      try
      {
        String testSuite =  projectFilePath + "/testSuite.xml";
        String execteCmd = "java -cp \""+Config.getWorkPath( )+"/selenium/lib/*:"+projectFilePath+"/seleniumTestCase.jar\"" 
                          +" " + "-Dtestng.dtd.http=true"+" " +"-Dwebdriver.chrome.driver=/usr/bin/chromedriver"+" "+"org.testng.TestNG"+" "+testSuite+" > "+projectFilePath+"/output.log";
        Log.debugLog(className, "executeMockTest", "", "execteCmd:-- ", execteCmd);
      }
      catch (Exception e)
      {
        Log.stackTraceLog(className, "executeMockTest", "", "", "Exception:", e);
      }
    }

  private JsonArray getListOfTestCases(File projectFilePath, String projectPathJson)
{
    Log.debugLog(className, "identifyTestCases", "", "", "Method start");
    JsonArray javaArr = new JsonArray( );
    try
    {
      javaArr = getFileList(projectFilePath, javaArr, projectPathJson, ".java", true);
    }
    catch (Exception e)
    {
      Log.stackTraceLog(className, "identifyTestCases", "", "", "Exception:", e);
    }
    return javaArr;
  }

  /**
   * Walks the folder tree depth first and adds to javaArr, which is also returned. Java files are
   * passed to isTestCase, and other matching files are added as {fileName, filePath}.
   */
  public JsonArray getFileList(File projectFilePath, JsonArray javaArr, String projectPathJson, String fileExt, boolean javaFlag)
{
    JsonObject jsonObj;
    File[] listOfFiles = projectFilePath.listFiles( );

    for (int i = 0; i < listOfFiles.length; i++)
    {
      // Build output folders are skipped so generated copies of files are not listed.
      if(listOfFiles[i].getName( ).equals("test-output") ||listOfFiles[i].getName( ).equals("target"))
        continue;
      
      if (listOfFiles[i].isDirectory( ))
      {
        getFileList(listOfFiles[i], javaArr, projectPathJson, fileExt, javaFlag);
      }
      else if (listOfFiles[i].getName( ).endsWith(fileExt))
      {
        if(javaFlag)
        {
          // methodList is replaced before each Java file so MethodVisitor fills it with that
          // file's methods only.
          methodList = new ArrayList<String>();
          isTestCase(listOfFiles[i],projectPathJson, javaArr); // Test testfile is test case file or not
        }
        else
        {
          jsonObj = new JsonObject( );
          jsonObj.addProperty("fileName", listOfFiles[i].getName( ));
          jsonObj.addProperty("filePath", listOfFiles[i].toString( ));
          javaArr.add(jsonObj);
        }
      }
    }
    return javaArr;
  }
  
  /**
   * Sequence built by the last setCompleteSequence call; isTestCase reads it right after setting
   * it.
   */
  JsonArray completeSequence = new JsonArray();
  public JsonArray getCompleteSequence()
  {
    return completeSequence;
  }
  public void setCompleteSequence(String testcasename, String projectPathJson)
  {
    try
    {
      // Looks for "<projectDir><package.Class.method>.json". When it is missing, a single page
      // entry named after that test is used, e.g. "com.shop.LoginTest.login". An existing but
      // empty file keeps the sequence from the previous call.
      String filename = projectPathJson + testcasename +".json";
      Log.debugLog(className, "setCompleteSequence", "", "", "filePath: "+filename );
      if(new File(filename).exists())
      {
        String testCaseJson = NTUtils.readDataFromFile( filename );
        if(testCaseJson != null && !testCaseJson.equals( "" ))
          completeSequence = customSequencePattern(testCaseJson, filename);
      }
      else
      {
        JsonArray ja = new JsonArray();
        JsonObject jqt = new JsonObject();
        String arr[] = filename.split( "/" );
        int size = arr.length - 1;
        jqt.addProperty( "name", arr[size].replace( ".json", ""));
        jqt.addProperty( "type", "page");
        ja.add(jqt);
        completeSequence = ja;
      }
    }
    catch (Exception e)
    {
      Log.stackTraceLog(className, "setCompleteSequence", "", "", "Exception:", e);
    }
  }
  private JsonArray customSequencePattern(String testCaseJson, String resultPath)
  {
    JsonArray josArr = new JsonArray();
    try
    {
    // The file holds an array of commands with "name" and "parameters". An empty array gives one
    // page entry named after the file.
    JsonArray sequenceArray =( JsonArray)parser.parse(testCaseJson);
    String findCmd = "";
    boolean bFlag = false;
    if(sequenceArray.size() == 0)
    {
      JsonObject urlInfo = new JsonObject();
      String arr[] = resultPath.split( "/" );
      int size = arr.length - 1;
      urlInfo.addProperty( "name", arr[size].replace( ".json", ""));
      urlInfo.addProperty( "type", "page");
      josArr.add( urlInfo );
      return josArr; 
    }
    for (int i=0; i<sequenceArray.size(); i++)
    {
      if (sequenceArray.get(i).isJsonNull())
          continue;

      JsonObject jonString =sequenceArray.get(i).getAsJsonObject( ); 

      if(jonString.get("parameters") != null)
      {
        JsonObject jonParent = jonString.get("parameters").getAsJsonObject( );
        if (jonString.get("name").getAsString( ).equals("get"))
        {
          String name = jonParent.get("url").getAsString( );
          String arr[] = name.split( "/" );
          jonParent.addProperty( "type", "page");
          jonParent.addProperty("name", arr[arr.length-1].replace("/", ""));
          bFlag = true;
        }
        else if(jonString.get("name").getAsString( ).equals("quit"))
        {
          // A "quit" command ends the sequence; commands after it are ignored.
          break;
        }
        else
        {
          jonParent.addProperty( "type", "action");
          // a find command only records its value for the following action
          if(jonString.get("name") != null && jonString.get("name").getAsString( ).contains("find") && jonParent.get("value") != null)
          {
            findCmd = jonParent.get("value").getAsString( );
            continue;
          }
         
          if(jonString.get("name") != null)
            jonParent.addProperty("actionname", jonString.get("name").getAsString( ));
          
          jonParent.addProperty("name", jonString.get("name").getAsString( ));
          // The id joins action name, last find value and argument, e.g. after a find with value
          // "#btn", a sendKeys with value "abc" gives "sendKeys #btn (abc)" and a click with no
          // arguments gives "click #btn".
          if(jonParent.get("value") != null)
            jonParent.addProperty("id",  jonParent.get("name").getAsString( )+" "+findCmd+" ("+jonParent.get("value").getAsString( )+")");
          else if(jonParent.get("script") != null)
            jonParent.addProperty("id",  jonParent.get("name").getAsString( )+" "+findCmd+" "+jonParent.get("script").getAsString( ));
          else if(jonParent.get("message") != null)
            jonParent.addProperty("id",  jonParent.get("name").getAsString( )+" '"+jonParent.get("message").getAsString( )+"'");
          else
            jonParent.addProperty("id",  jonParent.get("name").getAsString( )+" "+findCmd);
        }
        // Actions before the first "get" are dropped. Kept entries are the parameters objects
        // themselves, with "value" removed.
        if(bFlag)
        {
          jonParent.remove("value");
          josArr.add(jonParent);
        }
      }
    }
    }
    catch (Exception e)
    {
      Log.stackTraceLog(className, "customSequencePattern", "", "", "Exception:", e);
    }
    return josArr;
  }
 
  private List<String> methodList =null;
  
  int totalTC = 0;
  String testClass = "";
  private void isTestCase(File testCaseFile,String projectPathJson, JsonArray javaArr)
  {  
    Log.debugLog(className, "isTestCase", "", "", "file: "+testCaseFile);
    BufferedReader br = null; int count = 0;
    List<String> methodNameList = new ArrayList<String>();
    try
    {
      br = new BufferedReader(new FileReader(testCaseFile));
      String strLine = "";

      // getPackageName reads br up to the package line and closes it; the methods are read
      // separately by parseJavaFile.
      String seleniumClassName = getPackageName(br); 
      String javaClassName = testCaseFile.getName().replace(".java", "");
      testClass = testCaseFile.getName().replace(".java", "");
      Log.debugLog(className, "isTestCase", "", "", "seleniumClassName: " +seleniumClassName +"  , javaClassName:  "+javaClassName);
      
      parseJavaFile(testCaseFile);
      
      Log.debugLog(className, "isTestCase", "", "", "totalTC: " +totalTC);
      Log.debugLog(className, "isTestCase", "", "", "methodList: " +methodList);
      JsonObject jobjAction= null;

      for(int k = 0; k < methodList.size(); k++)
      {
        // Each name is package.Class.method. With no package line the package is null, so the name
        // starts with "null.". Names seen earlier in this file, such as overloads, are skipped.
        String fulltestCaseName = seleniumClassName+"."+javaClassName+"."+methodList.get(k);
        if(methodNameList.contains(fulltestCaseName))
          continue;
        
        methodNameList.add(fulltestCaseName);
        jobjAction= new JsonObject( );     
        setSeleniumtestCase(fulltestCaseName);
        setCompleteSequence(getSeleniumtestCase(),projectPathJson);
        Log.debugLog(className, "isTestCase", "", "", "getSeleniumtestCase(): "+getSeleniumtestCase());
        Log.debugLog(className, "isTestCase", "", "", "getCompleteSequence(): "+getCompleteSequence());
        jobjAction.addProperty("testCaseName", getSeleniumtestCase());
        // Each entry starts with priority 1 and tags -1 until the user changes them.
        jobjAction.add("completeSequence", getCompleteSequence());
        jobjAction.addProperty("priority", 1);
        jobjAction.addProperty("tags", -1);
       
        count ++;
        javaArr.add(jobjAction);
      }
        
      methodNameList.clear();
    }
    catch (Exception e)
    {
      Log.stackTraceLog(className, "isTestCase", "", "", "Exception:", e);
    }
    finally
    {
      try
      {
        if(br != null)
        br.close();
      }
      catch (IOException e)
      {
        Log.stackTraceLog(className, "isTestCase", "", "", "Exception:", e);
      }
    }
  }
  
  /**
   * Returns the text after "package" on the first line that contains the word, e.g. "package
   * com.shop;" gives "com.shop". When no line has it, the split throws and null is returned.
   */
  private String getPackageName(BufferedReader br)
  {
    try
    {
      String strLine = "";
      while ((strLine = br.readLine( )) != null)
      {
        if(strLine.contains("package"))
          break;
      }
      br.close();
      String classNameWithPackage = strLine.trim().split("package")[1].trim().replace(";", "");
      return classNameWithPackage;
    }
    catch (Exception e)
    {
      Log.stackTraceLog(className, "getPackageName", "", "", "Exception:", e);
    }
    return null;
  }
  

 public void parseJavaFile(File javaFile)
  {
    // Parses the file with JavaParser and runs MethodVisitor over it, which appends @Test method
    // names to methodList. A parse error is only logged, leaving methodList as it was.
    Log.debugLog(className, "parseJavaFile", "", "", "Method start");
    FileInputStream in = null;
    try
    {
      in = new FileInputStream(javaFile);

      // parse the file
      CompilationUnit cu = JavaParser.parse(in);

      // visit and collect the test method names
      new MethodVisitor().visit(cu, null);
      in.close();
    }
    catch (Exception e)
    {
      Log.stackTraceLog(className, "getPackageName", "", "", "Exception:", e);
    }
  }

  /*
   * Check if a selenium test case with this script url already exists, remembering its tcid
   *
   * @return: boolean flag
   */
  private boolean isTestCaseExists(String seleniumtestCase)
  {
    // Matches selenium records on the exact scripturl and stores the tcid of a match in the tcid
    // field for insertSeleniumTestCasesIntoDB. No match or an exception returns false.
    Log.debugLog(className, "isTestCaseExists", "", "", "seleniumtestCase: " + seleniumtestCase);
    try
    {
      String query = "select tcid,scripturl from nttestcaserecord_"+Config.getClientId()+" where mode ='selenium' and scripturl='" + escapeSql(seleniumtestCase) + "'";
      Log.debugLog(className, "isTestCaseExists", "", "", "query: " + query);
      ResultSet rs = DBConnectionManager.executeQuery(query);
      if (!rs.next( ) || !seleniumtestCase.equals(rs.getString("scripturl")))
        return false;
      setTcid(rs.getInt("tcid"));
      return true;
    }
    catch (Exception e)
    {
      Log.stackTraceLog(className, "isTestCaseExists", "", "", "Exception:", e);
      return false;
    }
  }
  
  private class MethodVisitor extends VoidVisitorAdapter
  {
    int count = 0;
    @Override
    public void visit(MethodDeclaration declaration, Object arg)
    {
      List<?> lst = declaration.getAnnotations();
      // The check looks at the text of the annotation list, so "@Test(priority=1)" matches, and so
      // does any annotation whose name starts with "Test".
      if(!lst.isEmpty() &&lst.toString().contains("@Test"))
      {
        methodList.add(declaration.getName( ));
        System.out.println("S.N. :  "+totalTC+" ,  count :   "+ count+" - "+lst+"  ,  ClassName:  "+testClass+"   ,   method:   "+declaration.getName( ));
        count++ ;
        totalTC++ ;
      }
    }
  }

 /*
  * Check which of the given strings appear in the pom.xml file; a key is set to false when it is found
  * 
  * @retun HashMap<String,Boolean>, false means the file contains the string
  */
 private HashMap<String,Boolean> searchStrInFile(File POMXMLPath, HashMap<String, Boolean> inputMap)
 {
   // Sets a key to false when any trimmed line contains it; keys are never set back to true. The
   // same map is returned, and it is left unchanged when the file does not exist.
   Log.debugLog(className, "searchStrInFile", "", "", "Method start");
   BufferedReader br = null; FileReader fr = null;
   try
   {
     if(POMXMLPath.exists())
     {
       fr = new FileReader(POMXMLPath);
       br = new BufferedReader(fr);
       String currentLine;

       while ((currentLine = br.readLine( )) != null)
       {
        for (String key : inputMap.keySet( ))
        {
          if (currentLine.trim( ).contains(key))
          {
            inputMap.put(key, false);
          }
        }
      }
      fr.close( );
      br.close( );
    }
  }
   catch( Exception ex )
   {
     Log.stackTraceLog(className, "searchStrInFile", "", "", "Exception:", ex);
     return inputMap;
   }
   return inputMap;
 }

/*
 * Parse script-pom.xml
 * 
 * @return: Json Object which contains the script dependenies
 */
private JsonObject parsePOMXML(File POMXMLPath, String archiveName)
{
   // Reads pom.xml with the Maven model reader, adds missing dependencies and plugins, writes the
   // file back, and returns its coordinates, name, description, type and dependencies. A read or
   // write failure gives status error.
   Log.debugLog(className, "parsePOMXML", "", "", "Method start");
   JsonObject jsonObj = new JsonObject();
   try
  {
    jsonObj.addProperty("projectPath", POMXMLPath.toString( ));
    FileReader reader = new FileReader(POMXMLPath);
    MavenXpp3Reader mavenreader = new MavenXpp3Reader( );

    Model model = mavenreader.read(reader);
    
    //Strings to look for in pom.xml; true means not present yet, so the dependency or plugin is added
    HashMap<String, Boolean> inputMap = new HashMap<String, Boolean>();
    // true means the text has not been found yet; searchStrInFile turns it to false on a match.
    inputMap.put("maven-surefire-plugin", true);
    inputMap.put("maven-compiler-plugin", true);
    inputMap.put("ntDB.jar", true);
    inputMap.put("<artifactId>junit</artifactId>", true);
    inputMap.put("<artifactId>testng</artifactId>", true);
    
    HashMap<String,Boolean> map =  searchStrInFile(POMXMLPath,inputMap);

      // When both testng and junit appear, projectType ends as "Junit" because that check runs
      // last.
      if(!map.get("<artifactId>testng</artifactId>"))
        jsonObj.addProperty("projectType","testNG");

      if(!map.get("<artifactId>junit</artifactId>"))
        jsonObj.addProperty("projectType","Junit");

      Log.debugLog(className, "parsePOMXML", "", "", "inputMap==> "+map.toString());
      // When ntDB.jar is not mentioned, four system-scope jars from the work path are added so the
      // build can reach the database.
      if(map.get("ntDB.jar"))
      {
        Dependency d = new Dependency();
        d.setGroupId("testng");
        d.setArtifactId("customtest");
        d.setVersion("1.0.0");
        d.setType("jar");
        d.setScope("system");
        d.setSystemPath(Config.getWorkPath()+"/webapps/nettest/WEB-INF/lib/ntDB.jar");

        Dependency d1 = new Dependency();
        d1.setGroupId("postgresql");
        d1.setArtifactId("custompsql");
        d1.setVersion("9.1-901");
        d1.setType("jar");
        d1.setScope("system");
        d1.setSystemPath(Config.getWorkPath()+"/webapps/nettest/WEB-INF/lib/postgresql-9.1-901.jdbc4.jar");

        Dependency d2 = new Dependency();
        d2.setGroupId("dbcp");
        d2.setArtifactId("customdbcp");
        d2.setVersion("1.4");
        d2.setType("jar");
        d2.setScope("system");
        d2.setSystemPath(Config.getWorkPath()+"/thirdparty/gui_signed_jars/commons-dbcp-1.4.jar");

        Dependency d3 = new Dependency();
        d3.setGroupId("commons-pool");
        d3.setArtifactId("custompool");
        d3.setVersion("1.0.0");
        d3.setType("jar");
        d3.setScope("system");
        d3.setSystemPath(Config.getWorkPath()+"/webapps/nettest/WEB-INF/lib/commons-pool-1.6.jar");

        model.addDependency(d);
        model.addDependency(d1);
        model.addDependency(d2);
        model.addDependency(d3);
      }
      
      //PLUGIN
      if(model.getBuild() != null)
      {
        if(map.get("maven-compiler-plugin"))
        {
          Plugin pluginCompiler = new Plugin();
          pluginCompiler.setArtifactId("maven-compiler-plugin");     
          pluginCompiler.setVersion("3.6.1");
          model.getBuild( ).addPlugin(pluginCompiler);
        }
         if(map.get("maven-surefire-plugin"))
         {
            Plugin pluginSureFire = new Plugin();
            pluginSureFire.setArtifactId("maven-surefire-plugin");
            pluginSureFire.setVersion("3.0.0-M3");
            model.getBuild( ).addPlugin(pluginSureFire);
         }
      }
      else
      {
        Build build = new Build();
        if(map.get("maven-compiler-plugin"))
        {
          Plugin pluginCompiler = new Plugin();
          pluginCompiler.setArtifactId("maven-compiler-plugin");
          pluginCompiler.setVersion("3.6.1");
          build.addPlugin(pluginCompiler );
        }
        
        if(map.get("maven-surefire-plugin"))
        {
          Plugin pluginSureFire = new Plugin();
          pluginSureFire.setArtifactId("maven-surefire-plugin");
          pluginSureFire.setVersion("3.0.0-M3");
          build.addPlugin(pluginSureFire );
        }
        model.setBuild(build);
      }

       if((model.getGroupId() != null))
         jsonObj.addProperty("GroupId", model.getGroupId());
       else
         jsonObj.addProperty("GroupId", "NA");
      
       if(model.getArtifactId() != null)
         jsonObj.addProperty("ArtifactId", model.getArtifactId());
       else
         jsonObj.addProperty("ArtifactId", "NA");
       
       if(model.getVersion() != null)
         jsonObj.addProperty("Version", model.getVersion());
       else
         jsonObj.addProperty("Version", "NA");
       
       // Without a name in the POM, the archive name is used with ".zip" and ".tar" removed, e.g.
       // "shop.tar.gz" gives "shop.gz".
       if(model.getName() != null)
         jsonObj.addProperty("Name", model.getName());
       else
         jsonObj.addProperty("Name", archiveName.replace(".zip","").replace(".tar",""));
       
       if(model.getDescription() != null)
         jsonObj.addProperty("Description", model.getDescription());
       else
         jsonObj.addProperty("Description", "NA");
       
       if(model.getDependencies() != null)
         jsonObj.add("Dependencies", parser.parse(gson.toJson(model.getDependencies())));
      
      //SAVE
      MavenXpp3Writer writer = new MavenXpp3Writer();
      // pom.xml is overwritten with the modified model, so later Maven runs use the added entries.
      writer.write(new FileWriter(POMXMLPath),model);
      jsonObj.addProperty( "status", "success" ); 
    }
    catch( Exception e )
    {
      jsonObj.addProperty( "status", "error" );
      jsonObj.addProperty( "error", "Fail to parse POMXML :" + e.getMessage( ) );
      Log.stackTraceLog(className, "parsePOMXML", "", "", "Exception:", e);
    }
    return jsonObj;
}

/**
 * Searches depth first for the first file whose name contains fileName, e.g. "pom.xml". When
 * nothing matches it returns a folder, the last one searched or dirPath itself, and it returns
 * dirPath when the folder cannot be listed.
 */
public static File getFileList(File dirPath, String fileName)
{
  File[] fileList = dirPath.listFiles();
  File file = dirPath;
  if(fileList == null)
    return file;
 
  for(int i=0; i<fileList.length; i++)
  {
    if(!fileList[i].isDirectory() )
    {
      if(fileList[i].getName().contains(fileName))
      {     
        return fileList[i];
      }
    }
    else
    {
      file = getFileList(fileList[i], fileName);
      if(file.getName().contains(fileName))
      {     
        return file;
      }
    }
  }
  return file;
}

  /*
   * Double single quotes so the value can be used inside a SQL string literal
   */
  private static String escapeSql(String value)
  {
    // Doubles single quotes so the value fits in a SQL string literal, e.g. "O'Brien" gives
    // "O''Brien"; null is returned unchanged.
    return value == null ? null : value.replace("'", "''");
  }
  
}
