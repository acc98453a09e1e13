/*
 * Groups the execution's Selenium script entries by project path and, for each project, allocates
 * a child test run, copies the project under the work path's logs/TR<n>/ directory, records the
 * run in the status file and checks the copied pom for compilation errors. A compile failure marks
 * every test case of that group Failed and skips the project; otherwise a TestNG suite file is
 * written next to the copied pom and mvn clean test runs with it. The Maven log is then scanned to
 * decide whether the build failed, and a failure stops the test plan. creatingXMLFile reads the
 * DTO field set by the constructor rather than a parameter, so that field must be set before it is
 * called.
 */
package com.dorrerio.nettest.core;

import com.dorrerio.nettest.dto.NTExecutionDTO;
import com.dorrerio.nettest.util.Config;
import com.dorrerio.nettest.util.DBConnectionManager;
import com.dorrerio.nettest.util.ExecutionDateTime;
import com.dorrerio.nettest.util.Log;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.sql.ResultSet;
import java.util.HashMap;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/*
 * This class is used for creating xml file and also execute maven commands.
 */
public class NTTestNGExecutor extends NTExecutor
{
  private String className = "NTTestNGExecutor";
  /**
   * Must be set through the two-argument constructor before run(), because processScriptAndExecute
   * reads its "status" member for every project.
   */
  JsonObject resultObject = null;
  /**
   * Appended directly to the destination directory in creatingXMLFile; mavenExecution hard-codes
   * the same file name in its surefire argument.
   */
  private String XMLFile = "testng.xml";
  /**
   * Supplies the suite name, super test run and host to creatingXMLFile; run() passes this same
   * object to processScriptAndExecute.
   */
  private NTExecutionDTO NTExecutionDTO = null;

  //Constructor
  public NTTestNGExecutor(JsonObject resultObject, com.dorrerio.nettest.dto.NTExecutionDTO NTExecutionDTO)
  {
    this.resultObject = resultObject;
    this.NTExecutionDTO = NTExecutionDTO;
  }

  //Constructor
  public NTTestNGExecutor(com.dorrerio.nettest.dto.NTExecutionDTO NTExecutionDTO)
  {
    this.NTExecutionDTO = NTExecutionDTO;
  }

  public NTTestNGExecutor()
  {
    
  }

  @Override
  public void run()
  {
    processScriptAndExecute(NTExecutionDTO, resultObject);
  }

  // Runs each project's test cases in its own child test run.
  private void processScriptAndExecute(com.dorrerio.nettest.dto.NTExecutionDTO executionDTO, JsonObject resultObject)
  { 
    Log.debugLog(className, "processScriptAndExecute", "", "method start", "");
    JsonArray NTScenario = null;
    
    try
    {
      // Each distinct projectPath gets exactly one child test run, one project copy and one Maven
      // build; HashMap iteration order decides which project runs first.
      HashMap<String, JsonArray> scriptArrayMap = categoriedTestCases(executionDTO);
      
      for(String projectPath : scriptArrayMap.keySet()) 
      {
        NTScenario = scriptArrayMap.get(projectPath);
        // For example, if generateTR returns 42, the copy and the Maven log go under
        // <workPath>/logs/TR42/.
        int testRun = generateTR();
        String logDir = Config.getWorkPath() + "/logs/TR" + testRun;
        String childTRPath = logDir + "/";
        Log.debugLog(className, "processScriptAndExecute", "", "", "childTRPath :-- " + childTRPath);

        // The returned path is used as a directory prefix, with pom.xml and testng.xml
        // concatenated straight onto it, so it has to end with a separator.
        String mavenDest = CopyProject(childTRPath, projectPath);

        //Insert status in parent_TR status file
        writeTestRunStatusInFile(executionDTO.getTestRunStatusFile(), testRun, executionDTO.getHost(), executionDTO.getSlaveId(), resultObject.get("status").getAsString(), 0L);

        /* Check maven compilation */
        JsonObject process = new JsonObject();
        File file = new File(mavenDest + "pom.xml");
        JsonObject out = checkCompilationError(file, process);

        // isError may be absent; only an explicit true takes the compilation-failure path, and the
        // continue then skips XML creation and the build for this project alone.
        if(out.get("isError") != null && out.get("isError").getAsBoolean())
        {
          ChildTRCompilationFailure(NTScenario, testRun, out, executionDTO);
          continue;
        }

        // If the suite file cannot be written, the project gets no history update and no build,
        // and only the logged stack trace records it.
        if(creatingXMLFile(NTScenario, mavenDest, testRun))
        {
          /* If XML File is created then update TC execution history for this test run */
          updateTCExecutionHistory(executionDTO.getSUPER_TR(), NTScenario, 0, testRun);

          /* Execute maven */
          boolean flag = mavenExecution(childTRPath, mavenDest, testRun, executionDTO);
          
          // mavenExecution returns true on a build failure or on any exception, and only then is
          // stopTestplan called, after a fixed 10-second sleep.
          if(flag)
          {
            Thread.sleep(10000);

            stopTestplan(executionDTO.getSUPER_TR(), executionDTO.getHost());
          }
        }
      }
      
    }
    catch(Exception e)
    {
      // The catch sits outside the loop, so one exception ends processing of all remaining
      // projects.
      Log.stackTraceLog(className, "processScriptAndExecute", "", "", "Exception:", e);
    }
  }

  /**
   * Marks every test case in the group Failed with a COMPILATION ERROR for this super test run,
   * then updates the status file and the test plan execution table.
   */
  private void ChildTRCompilationFailure(JsonArray trueVector, int testRun, JsonObject out, NTExecutionDTO executionDTO)
  {
    Log.debugLog(className, "ChildTRFailure", "", "method start", "");
    try
    {
      // Builds the comma-separated list for the SQL IN clause; for example, tcids 5, 8 and 13 give
      // "5,8,13".
      String tcidList = "";
      for(int i = 0; i < trueVector.size(); i++)
      {
        int tc = trueVector.get(i).getAsJsonObject().get("tcid").getAsInt();
        if(tcidList.equals(""))
        {
          tcidList = tc + "";
        }
        else tcidList = tcidList + "," + tc;
      }

      Log.debugLog(className, "ChildTRCompilationFailure", "", "", "tcidList==>" + tcidList);
      // starttime is stored in epoch seconds, while the formatted string comes from the
      // millisecond clock in MM/dd/yy HH:mm:ss at the system GMT offset.
      long starttime = System.currentTimeMillis() / 1000;
      String formated_starttime = ExecutionDateTime.convertDateTimeStampToFormattedString(System.currentTimeMillis(), "MM/dd/yy HH:mm:ss", ExecutionDateTime.getSystemTimeZoneGMTOffset());
      // Single quotes in the error texts are doubled so they stay inside the SQL string literals;
      // the table name carries the client id as a suffix.
      String qy = "update nttestcaseexecutionhistory_"+Config.getClientId()+" set status = 'Failed', error = '"+out.get("errorMSG").getAsJsonArray().toString().replace("'", "''")+"' , starttime = " + starttime + " , errortype = 'COMPILATION ERROR', errormessage = '" + out.get("errorSTR").getAsString().replace("'", "''") + "', slaveid=" + executionDTO.getSlaveId() + ", testrun=" + testRun + " , formated_starttime='" + formated_starttime + "' where tcid in (" + tcidList + ") and supertr = " + executionDTO.getSUPER_TR();
      Log.debugLog(className, "createChildTestScenario", "", "", "query:-- " + qy);
      DBConnectionManager.updateQuery(qy);

      //updating status in parent_tr.status file

      updateTestRunStatusFile(testRun, executionDTO.getTestRunStatusFile());

      updateTPExecutionTable(executionDTO.getHost(), executionDTO.getSUPER_TR());
    }
    catch(Exception ex)
    {
      Log.stackTraceLog(className, "ChildTRCompilationFailure", "", "", "Exception:", ex);
    }
  }

  /* Runs the maven build for the child test run and returns true if the build failed */
  public boolean mavenExecution(String childTrPath, String mavenDest, int testRun, NTExecutionDTO executionDTO)
  {
    Log.debugLog(className, "mavenExecution", "", "", "cmdArgs-: --->  " + mavenDest);
    String line = "";
    String errorMsg = "";
    boolean hasFailure = false;
    
    try
    {
      File file = new File(mavenDest);
      
      if(file.exists())
      {
        // command exists only for logging; cmdArgs is what runs, passed as an array so each
        // argument reaches mvn without shell splitting, and -l sends the build log to
        // progress.report in the child test run directory.
        String command = "mvn clean test -DNS_WDIR=" + Config.getWorkPath() + " -Djava.util.logging.config.file=logging.properties -Dsurefire.suiteXmlFiles=" + mavenDest + "testng.xml -l " + childTrPath + "progress.report -f " + mavenDest + "pom.xml ";
        String[] cmdArgs = {"mvn", "clean", "test", "-DNS_WDIR=" + Config.getWorkPath(), "-Djava.util.logging.config.file=logging.properties", "-Dsurefire.suiteXmlFiles=" + mavenDest + "testng.xml", "-l", childTrPath + "progress.report", "-f", mavenDest + "pom.xml"};
        Log.debugLog(className, "mavenExecution", "", "", " command: -" + command);
          Process pr = Runtime.getRuntime().exec(cmdArgs);
          
        
        // The log file is read only after the process has ended, so the scan sees the complete
        // build output.
        pr.waitFor();

        BufferedReader reader = new BufferedReader(new FileReader(childTrPath + "progress.report"));
        // After a BUILD FAILURE line, the first later line that contains [ERROR] and matches none
        // of the INFO checks becomes errorMsg and ends the scan; every other line is only logged.
        while ((line = reader.readLine()) != null)
        {
          
          if (line.trim().contains("[INFO] BUILD FAILURE"))
          {
            Log.debugLog(className, "mavenExecution", "Build Execution error- ", "", "str1==  " +line);
            hasFailure = true ;
          }else if (line.trim().contains("[INFO]  T E S T S"))
          {
            Log.debugLog(className, "mavenExecution", "build Execution Proceeds successfully ", " ", " buildInfo---: str2==  " +line);
          }else if (line.trim().contains("[INFO] Running TestSuite"))
          {
            Log.debugLog(className, "mavenExecution", "build Execution Proceeds successfully ", " ", " str3==  " +line);
          }else if (line.trim().contains("[INFO] BUILD SUCCESS"))
          {
            Log.debugLog(className, "mavenExecution", "build Execution  successfully completed ", " ", "str4==  " +line);
          }else if (hasFailure){
            if (line.trim().contains("[ERROR]")){
            Log.debugLog(className, "mavenExecution", "errormsg ", " ", "errormsg==  " +line);
            errorMsg = line;
            break;
            }
          }
        }
        
        Log.debugLog(className, "mavenExecution", "errorMsg ", "", "errorMsg  " +errorMsg);
        // Looks for existing error messages recorded for this super and child test run, which
        // decides below whether the build failure is written.
        String qy1 = "select distinct errormessage from nttestcaseexecutionhistory_"+Config.getClientId()+" where supertr = " + executionDTO.getSUPER_TR() + " and testrun=" + testRun;
        ResultSet rs = DBConnectionManager.executeQuery(qy1);
        
        // The Build Failure update runs only when the build failed and the select found no row for
        // this child test run.
        if (hasFailure && !rs.next())
        {
          rs.close();
          long duration =0;
          long starttime = System.currentTimeMillis() / 1000;
          String formated_starttime = ExecutionDateTime.convertDateTimeStampToFormattedString(System.currentTimeMillis(), "MM/dd/yy HH:mm:ss", ExecutionDateTime.getSystemTimeZoneGMTOffset());
          // Duration and slaveid are written as 0 and partition as NA, and errorMsg is
          // quote-doubled like the other SQL literals.
          String qy = "update nttestcaseexecutionhistory_"+Config.getClientId()+" set status = 'Failed', error = 'failure error', starttime = " + starttime + ", errortype = 'Build Failure', errormessage = '" + errorMsg.replace("'", "''") +  "', totalpageexecution =0 , testrun = " + testRun+ ", formated_starttime = '" + formated_starttime+ "', duration='"+duration+"', partition='NA', slaveid="+ 0 +" where  supertr = " + executionDTO.getSUPER_TR() + " and testrun=" + testRun;
          Log.debugLog(className, "mavenExecution", "", "", "entry in nttestplanexecution, qy " + qy);
          DBConnectionManager.updateQuery(qy);
          updateTPExecutionTable(executionDTO.getHost(), executionDTO.getSUPER_TR());
        }

        // The process has already finished, so this call returns its exit value; any nonzero value
        // is logged together with the command text.
        int exitVal = pr.waitFor();
  
        if(exitVal == 0)
        {
          if((exitVal = pr.exitValue()) != 0)
          {
            Log.cmdLog(className, "mavenExecution", "Command execution error- ", command, " exitValue: " +exitVal);
          }
        }
        else
        {
          Log.cmdLog(className, "mavenExecution", "Exception:-- Command execution error- ", command, " exitValue---: " +exitVal);
        }
        reader.close();
      }
    

    }
    catch(Exception e)
    {
      Log.stackTraceLog(className, "mavenExecution", "", "", "Exception:", e);
      // Any exception is reported as a failure, so the caller also stops the test plan in this
      // case.
      return true;
    }
    
    return hasFailure;

  }
 
  

  /* This method created a map between the projectPath and JsonArray */
  private HashMap<String, JsonArray> categoriedTestCases(NTExecutionDTO executionDTO)
  {
    Log.debugLog(className, "categoriedTestCases", "", "method  start", "");
    
    // Entries that share a projectPath share one array, in the order they appear in the DTO's
    // script list.
    HashMap<String,JsonArray> scriptAndTcidMap = new HashMap<String, JsonArray>();
    
    try
    {
    for(int i=0; i< executionDTO.getSeleniumScriptsDetails().size(); i++) 
    {
      JsonObject scriptInfo = executionDTO.getSeleniumScriptsDetails().get(i).getAsJsonObject();
      String projectPath = scriptInfo.get("projectPath").getAsString();
      
      if(scriptAndTcidMap.get(projectPath) != null)
      {
        /*Append in the existing values*/
        scriptAndTcidMap.get(projectPath).add(scriptInfo);
      }
      else
      {
        JsonArray array = new JsonArray();
        array.add(scriptInfo);
        scriptAndTcidMap.put(projectPath, array);
      }
    }
    return scriptAndTcidMap;
    }
    catch(Exception ex)
    {
      Log.stackTraceLog(className, "categoriedTestCases", "", "", "Exception:", ex);
      // On an exception the groups built so far are returned, so the later script entries are not
      // run.
      return scriptAndTcidMap;
    }
        
  }
   
  
  
  
  /**
   * Builds a TestNG suite with supertr, childtr and nthost parameters, two listener classes and
   * one test whose classes come from the script names, then writes it as testng.xml under
   * xmlFilePath; returns false on any exception and true otherwise.
   */
  public boolean creatingXMLFile(JsonArray NetTestArray, String xmlFilePath, int testRun)
  {
    Log.debugLog(className, "creatingXMLFile", "", "method  start", "");
    Log.debugLog(className, "creatingXMLFile", "", "xmlFilePath: ", xmlFilePath);
    try
    {

      DocumentBuilderFactory dBF = DocumentBuilderFactory.newInstance();
      DocumentBuilder dBB = dBF.newDocumentBuilder();
      Document doc = dBB.newDocument();

      Element testSuiteElement = doc.createElement("suite");
      doc.appendChild(testSuiteElement);
      testSuiteElement.setAttribute("name", "suite_" + NTExecutionDTO.getTestPlanDetails().testrunname);
      testSuiteElement.setAttribute("parallel", "false");

      Element listnersElement = doc.createElement("listeners");
      Element TestNgListnerElement = doc.createElement("listener");
      Element NTTestNGExecutionRuntimeReport  = doc.createElement("listener");

      TestNgListnerElement.setAttribute("class-name", "com.dorrerio.nettest.listeners.NTTestNGReportGenerator");
      NTTestNGExecutionRuntimeReport.setAttribute("class-name", "com.dorrerio.nettest.listeners.NTTestNGExecutionRuntimeReport");

      listnersElement.appendChild(TestNgListnerElement);
      listnersElement.appendChild(NTTestNGExecutionRuntimeReport);

      //Creating parameters element for the xmlFile
      Element superTrElement = doc.createElement("parameter");
      Element ChildTrElement = doc.createElement("parameter");
      Element NtHostElement = doc.createElement("parameter");

      superTrElement.setAttribute("name", "supertr");
      superTrElement.setAttribute("value", NTExecutionDTO.getSUPER_TR() + "");

      ChildTrElement.setAttribute("name", "childtr");
      ChildTrElement.setAttribute("value", testRun + "");

      NtHostElement.setAttribute("name", "nthost");
      NtHostElement.setAttribute("value", NTExecutionDTO.getHost() + "");

      testSuiteElement.appendChild(superTrElement);
      testSuiteElement.appendChild(ChildTrElement);
      testSuiteElement.appendChild(NtHostElement);
      testSuiteElement.appendChild(listnersElement);

      Element testElement = doc.createElement("test");
      testElement.setAttribute("name", NTExecutionDTO.getTestPlanDetails().testrunname);

      Element testCaseParameterElement = doc.createElement("parameter");
      Element testCaseParameterElement1 = doc.createElement("parameter");

      Element classElement = doc.createElement("classes");

      // Records the class names already added, so a class with several scripts appears once in
      // classes while each script still gets its own parameter.
      HashMap hm = new HashMap<String, Boolean>();
      for(int e = 0; e < NetTestArray.size(); e++)
      {
        JsonObject jobj = NetTestArray.get(e).getAsJsonObject();
        
        // The text after the last dot is the method part, and removing ".<method>" leaves the
        // class; for example, "com.x.LoginTest.testLogin" gives class "com.x.LoginTest". replace
        // removes every occurrence of that suffix, not just the last one.
        String allScriptName = jobj.get("scriptName").getAsString().split("\\.")[jobj.get("scriptName").getAsString().split("\\.").length - 1];
        String scriptName = jobj.get("scriptName").getAsString().replace("." + allScriptName, "");
        
       
        Element testCaseParameterElement2 = doc.createElement("parameter");
        // Each script becomes a test parameter named by its full script name with its tcid as the
        // value, for example com.x.LoginTest.testLogin = 17.
        testCaseParameterElement2.setAttribute("name", jobj.get("scriptName").getAsString());
        testCaseParameterElement2.setAttribute("value", jobj.get("tcid").getAsInt() + "");
        testElement.appendChild(testCaseParameterElement2);
        if(hm.get(scriptName) == null)
        {
          Element parentDependencies = doc.createElement("class");
          parentDependencies.setAttribute("name", scriptName);
          classElement.appendChild(parentDependencies);
          hm.put(scriptName, true);
        }
      }
      testElement.appendChild(classElement);
      testSuiteElement.appendChild(testElement);

      //Transforming document to testng.xml file.
      TransformerFactory transformerFactory = TransformerFactory.newInstance();

      Transformer transformer = transformerFactory.newTransformer();
      DOMSource source = new DOMSource(doc);

      File file = new File(xmlFilePath);

      // Creates any missing directories in the chain before the file is created inside them.
      if (!file.exists())
      {
        file.mkdirs();
      }

      file = new File(xmlFilePath + XMLFile);
      // createNewFile leaves an existing file in place, and the transform then writes the new
      // suite over its content.
      file.createNewFile();
      StreamResult result = new StreamResult(file);
      transformer.transform(source, result);
    }
    catch(Exception e)
    {
      Log.stackTraceLog(className, "creatingXMLFile", "", "", "Exception-", e);
      return false;
    }
    return true;
  }
}
