/*
 * Runs and tracks test plan executions. executeTestPlan parses a JSON request into an
 * NTExecutionDTO, starts or resumes a super test run, seeds the execution history table and hands
 * the work to RBU, TestNG or BATS executor threads. Progress is kept in two places that the other
 * methods read and rewrite. One is the nttestcaseexecutionhistory and nttestplanexecution tables.
 * The other is a pipe-separated TestRunStatus.txt under logs/TR<superTR>/TR, whose first line
 * describes the super run and whose later lines describe its child runs. Status, resume, stop and
 * delete methods combine those records with remote checks over HTTP to decide whether a run is
 * still live, while helpers build profile files, patch scripts, run shell commands and write
 * scenario text.
 */
package com.dorrerio.nettest.core;

import com.dorrerio.nettest.dto.ChildTRStatus;
import com.dorrerio.nettest.dto.NTExecutionDTO;
import com.dorrerio.nettest.dto.NTExecutionDataDTO;
import com.dorrerio.nettest.dto.NTMsgListDTO;
import com.dorrerio.nettest.dto.NTTestCaseExecutionHistoryDTO;
import com.dorrerio.nettest.dto.PendingTcidInfoDTO;
import com.dorrerio.nettest.dto.SuperTestRunDetails;
import com.dorrerio.nettest.tool.NTScrObjDataSetCompare;
import com.dorrerio.nettest.util.CmdExec;
import com.dorrerio.nettest.util.Config;
import com.dorrerio.nettest.util.DBConnectionManager;
import com.dorrerio.nettest.util.ExecutionDateTime;
import com.dorrerio.nettest.util.Log;
import com.dorrerio.nettest.util.NTMailUtils;
import com.dorrerio.nettest.util.NTQueryUtils;
import com.dorrerio.nettest.util.NTScriptUtils;
import com.dorrerio.nettest.util.NTUtils;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;
import java.util.Vector;
import java.util.stream.Collectors;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;

import pac1.Bean.TestAssetUtility;

/**
 * Extends Thread, but run() here is empty, so starting a plain NTExecutor does no work. The static
 * Gson, JsonParser and NTKeywords values are shared by every instance and thread.
 */
public class NTExecutor extends Thread
{
  /**
   * Tag passed as the class name in the Log calls of this class.
   */
  private static String className = "NTExecutor";
  /**
   * Static, so one converter and one parser serve every instance of this class.
   */
  protected static Gson gson = new Gson();
  protected static JsonParser parser = new JsonParser();
  
  protected String RUNNING_TR;
  
  /**
   * Base for per-run log directories; generateTR appends the run number with no separator, so run
   * 1235 gives .../logs/TR1235.
   */
  private final String logsPath = Config.getWorkPath()+"/logs/TR";
  
  /**
   * Prefix of the command that runs work on another machine; downloadFileToAnotherMachine and
   * ExecuteCommandToAnotherMachine append the host and options after it.
   */
  public static final String NSU_SERVER_ADMIN = "nsu_server_admin -i -s ";
  public NTScriptUtils ntScriptUtils=null;
  /**
   * Created on first use in sendExecutionReport and reused after that.
   */
  private NTReportData ntReportData=null;
  /**
   * Created lazily by deleteTestRun and startSuperTestRun when still null; public, so a caller can
   * set its own before those run.
   */
  public CmdExec cmdExec=null;
  /**
   * Every field of NTKeywords is static, so reads and writes through this reference act on
   * class-wide values shared by all executors.
   */
  private static NTKeywords ntKeywords;

  /**
   * Does nothing, so a thread started on a plain NTExecutor ends at once.
   */
  public void run()
  {
    
  }
  
  /**
   * Refreshes the static NTKeywords tuning values from Config each time an executor is built, so a
   * changed setting takes effect for the next executor created.
   */
  public NTExecutor()
  {
    getNTKeywords();
  }
  
  /**
   * Copies four optional Config settings into the static NTKeywords fields, and a key whose value
   * is the empty string keeps its current value. A malformed number makes parseInt throw; the
   * exception is logged and the settings after it in the block are skipped. The method returns the
   * shared reference, whose static fields now hold the values.
   */
  public static NTKeywords getNTKeywords()
  {
    try
    {
      // Example: with nt.waitTime.between.two.tr set to 3000, waitBtnTr becomes 3000; left empty,
      // it stays at its default of 5000.
      if(!Config.getValue("nt.waitTime.between.two.tr").equals(""))
        ntKeywords.waitBtnTr = Integer.parseInt(Config.getValue("nt.waitTime.between.two.tr"));
      if(!Config.getValue("nt.maxTestRun").equals(""))
        ntKeywords.maxTRCount = Integer.parseInt(Config.getValue("nt.maxTestRun"));
      if(!Config.getValue("tr.ns.timeout").equals("")){
        ntKeywords.nsTrTimeout = Integer.parseInt(Config.getValue("tr.ns.timeout"));
      }
      if(!Config.getValue("nt.copyscripts.to.slave.per.run").equals("")){
          // parseBoolean yields true only for the text true, ignoring case; any other non-empty
          // value sets false.
          ntKeywords.copyScriptsToSlave = Boolean.parseBoolean(Config.getValue("nt.copyscripts.to.slave.per.run"));
      }
      
    }
    catch(Exception ex)
    {
      Log.stackTraceLog(className, "getNTKeywords", "", "", "Exception:",ex);
    }
    return ntKeywords;
  }
  
  /**
   * Entry point for a plan run. It reads the request JSON into an NTExecutionDTO and prepares
   * scripts and profiles. It then resumes the super run given in supertr, or starts a new one, and
   * finally starts one executor thread per script family. It returns a JSON string with superTR,
   * childTR, nsAddress, queryParam and status. The result is "{}" when a new run can't be started,
   * or holds whatever was filled before a caught exception.
   */
  public String executeTestPlan(String nsAddress,String scriptDetails,String pk,String cck)
  {
    if(Log.getDebugLevel()>3)
      Log.debugLog(className, "executeTestPlan","","","nsAddress: "+nsAddress+"  scriptDetails: "+scriptDetails);
    // Parsed outside the try block, so a request without maxParallelExecution throws to the caller
    // instead of being logged. The value also becomes the static MAX_TESTCASE_PER_RUN, shared by
    // every executor in the process.
    int maxParallelExecution = parser.parse(scriptDetails).getAsJsonObject().get("maxParallelExecution").getAsInt();
    ntKeywords.MAX_TESTCASE_PER_RUN = maxParallelExecution;
    Log.debugLog(className, "executeTestPlan","","","NTKeywords.MAX_TESTCASE_PER_RUN "+ntKeywords.MAX_TESTCASE_PER_RUN);
    JsonObject retObj = new JsonObject();
    try
    {
      if(scriptDetails != null)
      {
        NTExecutionDTO dto = new NTExecutionDTO();
        // Set to 1 when the script type contains RBU and there are script entries; it gates the
        // RBU executor further down.
        int rbuFlag = 0;
        // Counts scripts across scriptTestDetails and, for TestNG, seleniumScriptsDetails. The
        // total sizes the plan execution row, and on resume it replaces maxParallelExecution in
        // the parsed request.
        int numScript = 0;
          
        dto.setCck(cck);
        dto.setPk(pk);
        dto.setMaxParallelExecution(maxParallelExecution);
        dto.setScriptDetails(scriptDetails);
        
        JsonObject jSonObj = (JsonObject) parser.parse(scriptDetails);
        
        if(jSonObj.get("isTestNG") != null)
          dto.setTestNG(jSonObj.get("isTestNG").getAsBoolean());

        if(jSonObj.get("scriptType") != null )
        {
          Log.debugLog(className, "executeTestPlan","","","scriptType.........");
          dto.setScriptType(jSonObj.get("scriptType").getAsString());
        }
        
        if(jSonObj.get("projectName") != null )
          dto.setProjectName(jSonObj.get("projectName").getAsString());
        
        if(jSonObj.get("subProjectName") != null )
        {
          dto.setSubProjectName(jSonObj.get("subProjectName").getAsString());
          //created scenario folder
          String scenarioPatha = Config.getWorkPath()+"/scenarios/"+dto.getProjectName()+"/"+dto.getSubProjectName()+"/";
          // The path uses projectName, read just above, and mkdirs also creates missing parent
          // folders such as the project folder.
          File dirPath = new File(scenarioPatha);
          if(!dirPath.exists())
            dirPath.mkdirs();
        }
        
        if(jSonObj.get("repoid") != null )
          dto.setRepoid(jSonObj.get("repoid").getAsInt());
        
        if(jSonObj.get("datasetname") != null )
          dto.setDataSetName(jSonObj.get("datasetname").getAsString());
        
        if(jSonObj.get("userName") != null )
          dto.setUserName(jSonObj.get("userName").getAsString());
        
        if(jSonObj.get("scheduler") != null )
          dto.setScheduler(jSonObj.get("scheduler").getAsBoolean());
      
        if(jSonObj.get("scriptTestDetails") != null)
        {
          dto.setScriptTestDetails(jSonObj.get("scriptTestDetails").getAsJsonArray());
  
          if(dto.getScriptTestDetails().size() != 0)
          {
            // Substring match: any scriptType containing RBU selects the RBU executor.
            if(dto.getScriptType().contains("RBU"))
              rbuFlag = 1;
           
            numScript += dto.getScriptTestDetails().size();
          }
        }

        
        // Selenium scripts are counted only when the request marks the plan as TestNG.
        if(dto.isTestNG() && jSonObj.get("seleniumScriptsDetails") != null)
        {
          dto.setSeleniumScriptsDetails(jSonObj.get("seleniumScriptsDetails").getAsJsonArray());
          numScript += dto.getSeleniumScriptsDetails().size();
        }
        
        if(jSonObj.get("testplandetails") != null)
        {
          // testplandetails is mapped onto the inner testPlanDetails class by field name. Later
          // steps read tpid, profileid, release, build, selectorprofile, testrunname and
          // description from it.
          dto.setTestPlanDetails(gson.fromJson(jSonObj.get("testplandetails").getAsJsonObject().toString(), testPlanDetails.class));
        }
        
        if(jSonObj.get("clusterInfo")!= null )
          dto.setCLUSTER_INFO(jSonObj.get("clusterInfo").getAsJsonObject());
        
        if(jSonObj.get("executionOrder") != null )
          dto.setExecutionOrder(jSonObj.get("executionOrder").getAsInt());
        
        if(nsAddress != null )
          dto.setHost(nsAddress);
        
        if(jSonObj.get("keyword") != null )
          dto.setKeyword(jSonObj.get("keyword").getAsString());
        
        //make script for prescript
        JsonObject object = creatingPrescript(jSonObj,dto.getUserName());
        
        // creatingPrescript returned the same jSonObj it was given, with scriptName values
        // possibly rewritten, so the profile step works on the patched list. A profile is built
        // only when the plan names a selector profile; a data set alone doesn't trigger it.
        if(dto.getTestPlanDetails().selectorprofile != null && !dto.getTestPlanDetails().selectorprofile.equals(""))
        {
          dto.setSelectorProfileName(dto.getTestPlanDetails().selectorprofile);
          
          Log.debugLog(className, "executeTestPlan","","","checklogforselector"+dto.getSelectorProfileName()+"==>"+dto.getDataSetName());
          if(!dto.getSelectorProfileName().equals("") || !dto.getDataSetName().equals(""))
          {
            JsoS js = creatingProfile(object,dto.getTestPlanDetails().release,dto.getSelectorProfileName(),dto.getDataSetName());
            
            // On success the DTO takes the rewritten request, whose scriptTestDetails entries now
            // carry profileName, together with the space-separated list of profile files. On null
            // the original details stay.
            if(js != null)
            {
              dto.setScriptDetails(js.detail.toString());
              dto.setProfilePath(js.prPaths);
              dto.setScriptTestDetails(js.detail.get("scriptTestDetails").getAsJsonArray());
            }
          }
        }
        
        // Looks up this host in the request's clusterInfo slaves, giving 0 when there is no
        // cluster info or the host isn't listed. It runs before a resume replaces the cluster
        // info.
        Log.debugLog(className, "executeTestPlan","","","get slave id where test plan will be executed"+getSlaveId(dto.getHost(),dto.getCLUSTER_INFO()));
        dto.setSlaveId(getSlaveId(dto.getHost(),dto.getCLUSTER_INFO()));
       
        boolean supertrExist =false;
        String trDirectory="";
        // A non-zero supertr means resume. The existing super run number is reused, its history
        // rows are kept, and no new plan execution row is inserted.
        if(jSonObj.get("supertr") != null && jSonObj.get("supertr").getAsInt() != 0)
        {
          supertrExist=true;
          dto.setSUPER_TR(jSonObj.get("supertr").getAsInt());
          // On resume, the parallel limit written back into the parsed request is the script
          // count; dto already holds the original scriptDetails text.
          jSonObj.addProperty("maxParallelExecution", (Integer)numScript);
          
          // When the stored plan row was run as a cluster, cluster info is rebuilt from the worker
          // node table. Otherwise the result is null and the request's clusterInfo stays.
          JsonObject jobj = getResumeTestPlanExecution(dto.getSUPER_TR(),dto.getHost());
          if(jobj != null)
          {
            dto.setCLUSTER_INFO(jobj);
          }
         
          trDirectory = Config.getWorkPath()+"/logs/TR"+dto.getSUPER_TR()+"/TR/";
          createDirectoryForSuperTR(trDirectory);
          File trsFile = new File(trDirectory + "TestRunStatus.txt");
          dto.setTestRunStatusFile(trsFile);
          // A missing status file gets a fresh SuperTR line with slave id 0 and process id 0. An
          // existing file has its first line switched back to active, with process id 0.
          if (!dto.getTestRunStatusFile().exists())
          {
            dto.getTestRunStatusFile().createNewFile();
            writeTestRunStatusInFile(dto.getTestRunStatusFile(), dto.getSUPER_TR(),dto.getHost(),0,"SuperTR", 0);
          }
          else
          {
            changeStatusOfSuperTR(dto.getSUPER_TR(),0, dto.getTestRunStatusFile(),dto.getSlaveId(),dto.getHost());
          }
          
          // Sets completed = 1 and lastrun to now on the plan row, so the duration added up in
          // updateTPExecutionTable counts from the resume.
          updateTestPlanExecution(dto.getSUPER_TR());
        }
        else
        {
          // Starts a new super run via the start command. -1 means the command failed, and the
          // method then returns "{}" because retObj is still empty.
          dto.setSUPER_TR(startSuperTestRun());
          if(dto.getSUPER_TR() == -1)
          {
            Log.debugLog(className, "executeTestPlan","","","Error in starting super test run");
            return retObj.toString();
          }
          
          trDirectory = Config.getWorkPath()+"/logs/TR"+dto.getSUPER_TR()+"/TR/";
          createDirectoryForSuperTR(trDirectory);
          File trsFile = new File(trDirectory + "TestRunStatus.txt");
          dto.setTestRunStatusFile(trsFile);
          if(!dto.getTestRunStatusFile().exists())
            dto.getTestRunStatusFile().createNewFile();
          
          // Appended even when the file already existed, so a SuperTR line for this run is always
          // present.
          writeTestRunStatusInFile(dto.getTestRunStatusFile(), dto.getSUPER_TR(),dto.getHost(),0,"SuperTR", 0);
          // Stamps lastrun on each plan id in tpid and inserts the nttestplanexecution row that
          // the status, resume and delete methods later read.
          updateTestPlan(dto.getTestPlanDetails().tpid,numScript,dto.getTestPlanDetails().testrunname,dto.getTestPlanDetails().description,dto.getTestPlanDetails().profileid,dto.getTestPlanDetails().release,dto.getTestPlanDetails().build,dto.getCLUSTER_INFO(),dto.getKeyword(),dto.getSUPER_TR());
        }
        
        // filled before the executor threads start: the TestNG and BATS executors read its status
        retObj.addProperty("superTR", dto.getSUPER_TR());
        // childTR also carries the super run number; queryParam has the form testRun=<n>, for
        // example testRun=1234.
        retObj.addProperty("childTR", dto.getSUPER_TR());
        retObj.addProperty("nsAddress", dto.getHost());
        retObj.addProperty("queryParam", "testRun="+dto.getSUPER_TR());
        retObj.addProperty("status", "success");
        
        //insert tcids in execution history table
        if(rbuFlag == 1)
        {
          // History rows are inserted only for a fresh run. On resume they already exist, and
          // resumeTestPlan is what resets them to Pending.
          if(!supertrExist)
          {
            insertTcidsInExecutionHistoryTable(dto.getSUPER_TR(), trDirectory, dto.getScriptTestDetails(),dto.getTestPlanDetails());
          }
          
          // Removes the Selenium list from the parsed request only; the DTO handed to the RBU
          // executor was filled earlier.
          jSonObj.remove("seleniumScriptsDetails");
          
          NTTestPlanExecuter testplanExecuter = new NTTestPlanExecuter(dto);
          // named before it starts: run() picks its work by the thread's name
          testplanExecuter.setName("ExecuteRBUScript");
          testplanExecuter.start();
        }
       
        if(dto.isTestNG())
        {
          if(!supertrExist)
            insertTcidsInExecutionHistoryTable(dto.getSUPER_TR(), trDirectory, dto.getSeleniumScriptsDetails(),dto.getTestPlanDetails());
          
          NTTestNGExecutor ntTestNGExecutor = new NTTestNGExecutor(retObj,dto);
          ntTestNGExecutor.start();
        }
       
        Log.debugLog(className, "executeTestPlan","","","SctriptType..."+dto.getScriptType());
        // Shell and Robot scripts both go to the BATS executor, chosen by a substring match on
        // scriptType as for RBU.
        if(dto.getScriptType().contains("Shell") || dto.getScriptType().contains("Robot"))
        {
          
          if(!supertrExist)
          {
            insertTcidsInExecutionHistoryTable(dto.getSUPER_TR(), trDirectory, dto.getScriptTestDetails(),dto.getTestPlanDetails());
          }
          // The profile's prescript column holds comma-separated names. Only the last returned row
          // is kept, and each name is passed to cleanUp before the BATS executor starts.
          String query2 = "select prescript from  ntprofilekeywords_"+Config.getClientId()+" where profileid = "+dto.getTestPlanDetails().profileid;
          Log.debugLog(className, "executeTestPlan","","","query..."+query2);
          ResultSet rs2 = DBConnectionManager.executeQuery(query2);
          // Stays null when the profile has no row, in which case no cleanup runs.
          String pprescript = null;
          while(rs2.next()){
            pprescript = rs2.getString("prescript");
          }
            if(pprescript != null)
            {
              NTBatsExecutor batsExecutor=new NTBatsExecutor();
              String[] pp = pprescript.split(",");
              if(pp != null)
              {
                for(int i=0;i<pp.length;i++)
                {
                  batsExecutor.cleanUp(pp[i]);
                }
                
              }
              
            }

          NTBatsExecutor batsExecutor = new NTBatsExecutor(retObj,dto);
          // named before it starts: run() picks its work by the thread's name
          batsExecutor.setName("ExecuteBATScript");
          batsExecutor.start();
        }
        
      
      }
    }
    catch(Exception ex)  
    {
      // Any exception is logged, and retObj is returned with whatever was added before it.
      Log.stackTraceLog(className, "executeTestPlan","","", "Exception-", ex);
    }
    return retObj.toString();
  }
  
  
  
  /**
   * Lists the project names of plans whose execution row has completed = 1, a flag this class sets
   * while a run is still live (see updateTPExecutionTable and updateTestPlan). It returns the
   * names joined by newlines, or a fixed message when none are found or the query fails.
   */
  public String checkingActiveTR(String clientId, String role, String custId) {

    Log.debugLog(className, "checkingActiveTR", "", "", "Method Called");
    Connection con = null;
    PreparedStatement ps = null;
    ResultSet rs = null;

    // Query to get project names from active test plans
    String query = "SELECT project_name FROM nttestplan_" + Config.getClientId() +
                       " WHERE id IN (SELECT UNNEST(testplanid) FROM nttestplanexecution_" + Config.getClientId() + " WHERE completed = 1)";
    Log.debugLog(className, "checkingActiveTR", "", "", "query : " + query);

    // List to store project names
    List<String> runningTR = new ArrayList<>();
    try {
      long qryStTm = System.currentTimeMillis();
      rs = DBConnectionManager.executeQuery(query);
      long qryEndTm = System.currentTimeMillis() - qryStTm;
      Log.queryDurationLog(className, "checkingActiveTR", -1, qryEndTm, query);

      while (rs.next()) {
        runningTR.add(rs.getString("project_name"));
      }
    } catch (Exception e) {
      Log.stackTraceLog(className, "checkingActiveTR", "", "", "Exception occurred: " + e.getMessage(), e);
    } finally {
        try {
            // Close ResultSet, PreparedStatement, and Connection in the finally block
            if (rs != null) rs.close();
            if (ps != null) ps.close();
            if (con != null) con.close();
        } catch (Exception e) {
            Log.stackTraceLog(className, "checkingActiveTR", "", "", "Error closing resources: " + e.getMessage(), e);
        }
    }

    // Check if any active projects were found
    if (runningTR.isEmpty()) {
        Log.debugLog(className, "checkingActiveTR", "", "", "No active projects found.");
        return "No active projects found.";
    }

    // Return the list of project names as a newline-separated string
    return String.join("\n", runningTR);
}
  
  /**
   * Rebuilds cluster info for a resumed super run. It returns null when the plan row's cluster
   * flag is false, when there is no row, or on error. Otherwise it returns {enableCluster:true,
   * slaves:[...]} with one entry per worker node, or a single entry {id:0, slave:host,
   * active:true} when no worker nodes are known.
   */
  protected JsonObject getResumeTestPlanExecution(int superTR, String host)
  {
    Log.debugLog(className, "getResumeTestPlanExecution","","","Method Called");
    JsonObject retObj = null;
    Connection con = null;
    PreparedStatement ps = null;
    ResultSet rs = null;
    boolean cluster = false;
    
    NTClusterInfo ntClusterObj = new NTClusterInfo();
    try
    {
      String query = "select cluster from nttestplanexecution_"+Config.getClientId()+" where netstormtr="+superTR;
      Log.debugLog(className, "getResumeTestPlanExecution","","", "query " + query);
      long qryStTm = System.currentTimeMillis();
      rs = DBConnectionManager.executeQuery(query);
      long qryEndTm = System.currentTimeMillis() - qryStTm;
      Log.queryDurationLog(className, "getResumeTestPlanExecution", -1, qryEndTm, query); 
     // When several rows match, the cluster flag of the last row wins.
     while(rs.next())
     {
       cluster = rs.getBoolean("cluster");
     }
     
     if(cluster == false)
     {
       return retObj;
     }
     else
     {
       retObj = new JsonObject();
       retObj.addProperty("enableCluster", true);
       
       ArrayList<NTClusterInfo.workerNodeInfo> wlist = ntClusterObj.getWorkerNodeInfo();
       JsonArray jArray = new JsonArray();
       for(NTClusterInfo.workerNodeInfo data : wlist)
       {
         JsonObject jobj = new JsonObject();
         jobj.addProperty("slave", data.host);
         jobj.addProperty("id", data.id);
         jobj.addProperty("active", data.active);
         jobj.addProperty("controllerName", data.controller_name);
         
         jArray.add(jobj);
       }
       
       // The fallback keeps getSlaveId working for a resumed run: the local host then maps to id
       // 0.
       if(jArray.size() == 0)
       {
         JsonObject jobj = new JsonObject();
         jobj.addProperty("id", 0);
         jobj.addProperty("slave", host);
         jobj.addProperty("active", true);
         
         jArray.add(jobj);
       }
       
       
       retObj.add("slaves", jArray);
       return retObj;
     }
    }
    catch(Exception ex)
    {
      Log.stackTraceLog(className, "getResumeTestPlanExecution","","", "Exception:", ex);
      return null;
    }
    finally
    {
      NTQueryUtils.closeDBResources(con, ps, rs);
    }
  }
 
  /**
   * Builds the execution view for a super run or one of its child runs. testrun 0 or equal to
   * superTR covers every test case of the super run, while any other value covers only that child
   * run's rows. Pending and Executing rows are always counted, but they are listed only when
   * testrun equals superTR. superTR 0 returns an empty DTO without any query.
   */
  public NTTestCaseExecutionHistoryDTO getScriptExecutionLogDetails(int superTR,int testrun,String ipAddress,String productkey)
  { 
    Connection con = null;
    PreparedStatement ps = null;
    ResultSet rs = null; 
    boolean isActive=false;
    NTTestCaseExecutionHistoryDTO dto = new NTTestCaseExecutionHistoryDTO();
    if(superTR == 0)
      return dto;
    try
    {
      int i=0;
      String qry = "";
      int passed = 0;
      int failed = 0;
      int pending = 0;
      int executing = 0;
      int totalTestCasesExecuted = 0;
      int flag = 0;
      // The activity check asks about the child run when one is given, else about the super run;
      // its answer decides how Executing rows are reported.
      if(testrun!=0)
         isActive = isTestRunRunning(ipAddress,testrun,productkey);
       else
         isActive = isTestRunRunning(ipAddress,superTR,productkey);
      
      // Maps slave id to base URL. Id 0 is this host, so cases run locally resolve to ipAddress.
      HashMap<Integer,String> slaveIdAndHostName =getHost(ipAddress);
      
      Log.debugLog(className, "getScriptExecutionLogDetails","","","isActive....-> "+isActive);
      
      if(testrun== superTR || testrun==0)
      {
        // unnest(sidlist) yields one row per scenario id, so a test case with two scenarios
        // appears twice and is counted twice in the total.
        qry = "select a.repoid ,a.mode, a.scripturl, a.flag, a.completesequence, a.sequence, a.priority, a.ticid, unnest(a.sidlist) as sid , array_to_string(tags,',') as tag, b.* from nttestcaserecord_"+Config.getClientId()+" a inner join nttestcaseexecutionhistory_"+Config.getClientId()+" b on a.tcid=b.tcid where supertr="+superTR;
      }
      else
         qry = "select a.repoid ,a.mode, a.scripturl, a.flag, a.completesequence, a.sequence, a.priority, a.ticid, unnest(a.sidlist) as sid , array_to_string(tags,',') as tag, b.* from nttestcaserecord_"+Config.getClientId()+" a inner join nttestcaseexecutionhistory_"+Config.getClientId()+" b on a.tcid=b.tcid where supertr="+superTR+" and testrun="+testrun;
      Log.debugLog(className, "getScriptExecutionLogDetails","","","query-> "+qry);
      long qryStTm = System.currentTimeMillis();
      rs = DBConnectionManager.executeQuery(qry);
       long qryEndTm = System.currentTimeMillis() - qryStTm; 
       Log.queryDurationLog(className, "getScriptExecutionLogDetails", -1, qryEndTm, qry); 
      ArrayList<NTExecutionDataDTO> list = new ArrayList<NTExecutionDataDTO>();
      NTExecutionDataDTO ntdto = null;
      
      while(rs.next())
      {
        // Counts rows, not distinct test cases, and becomes totalTestCases.
        i++;
        int supertrfromv = rs.getInt("supertr");
        int tcid_db = rs.getInt("tcid");  
        int repoid = rs.getInt("repoid");
        String script_url = rs.getString("scripturl");
        // Only URLs with exactly five slash-separated parts are cut to their last part; for
        // example, a/b/c/d/login.c becomes login.c. fullurl keeps the whole value.
        if(script_url.split("/").length == 5)
        {
          String[] script_url_split = script_url.split("/");
          script_url = script_url_split[script_url_split.length-1];
        }
        String status = rs.getString("status");
        String completesequence = rs.getString("completesequence");
        String sequence = rs.getString("sequence");
        int priority = rs.getInt("priority");
        String ticid = rs.getString("ticid");
        String scenario = rs.getString("sid");
        String tag = rs.getString("tag");
        // Tags come back comma-joined, so smoke,ui becomes [smoke,ui]; null stays null.
        tag = tag!=null ? "["+tag+"]" : tag;
        String slavehost = slaveIdAndHostName.get(rs.getInt("slaveid"));
        if(slavehost==null || slavehost.equals(""))
          slavehost = ipAddress;
        String table = "nttestcaserecord";
        // flag tells which record table the case lives in: 0 live, 1 deleted, 2 archived. Any
        // other value keeps nttestcaserecord.
        flag = rs.getInt("flag");
        if(flag==0)
        {
          table = "nttestcaserecord";
        }
        else if(flag==1)
        {
          table = "ntdeletetestcaserecord";
        }
        else if(flag==2)
        {
          table = "ntarchivetestcaserecord";
        }
        String fullurl = rs.getString("scripturl");
        String mode = rs.getString("mode");
        int projectId = 0;
        String projectName = "";
        String projectPath = "";
        String projectType = "";
        String testCasePath = "";
        // Project details are looked up only for selenium mode rows, and each such row costs one
        // more query plus a file search.
        if(mode != null && mode.equals("selenium"))
        {
          JsonObject projectData = getProjectDetails(tcid_db,fullurl);
          if(projectData.get("projectId") != null)
            projectId = projectData.get("projectId").getAsInt();
          
          if(projectData.get("ProjectName") != null)
            projectName = projectData.get("ProjectName").getAsString();
          
          if(projectData.get("projectPath") != null)
            projectPath = projectData.get("projectPath").getAsString();
          
          if(projectData.get("ProjectType") != null)
            projectType = projectData.get("ProjectType").getAsString();
          
          if(projectData.get("testCasePath") != null)
            testCasePath = projectData.get("testCasePath").getAsString();
        }
        // Child-run view: Pending and Executing rows are only counted, never listed.
        if(!(superTR == testrun)  && !(testrun==0))
        {
          if(status.equals("Pending"))
          {
            pending++;
            continue;
          }
          else if(status.equals("Executing"))
          {
            executing++;
            continue;
          }
        }
        else if(superTR == testrun)
        { 
          // Super-run view: Pending rows are listed with test run 0. Executing rows are listed as
          // Executing only while the run is active, and as Pending otherwise.
          if(status.equals("Pending"))
          {
            pending++;
            ntdto = new NTExecutionDataDTO(script_url, tcid_db, 0, status, slavehost, completesequence, sequence, scenario, tag, table,priority,ticid,mode,projectId,projectPath,projectName,projectType,testCasePath,repoid,fullurl);
            list.add(ntdto);
            continue;
          }
          else if(status.equals("Executing"))
          {
            executing++;
            String status2 ="";
            if(isActive)
            {
              status2 ="Executing";
            }
            else
            {
              status2 ="Pending";
            }
            ntdto = new NTExecutionDataDTO(script_url, tcid_db, 0, status2, slavehost, completesequence, sequence, scenario, tag, table,priority,ticid,mode,projectId,projectPath,projectName,projectType,testCasePath,repoid,fullurl);
            list.add(ntdto);
            continue;
          }
        }
        else
        {
          if(status.equals("Pending"))
          {
            pending++;
            continue;
          }
          else if(status.equals("Executing"))
          {
            executing++;
            continue;
          }
        }
        
       
        String error= rs.getString("error");
        String errortype= rs.getString("errortype");
        // A null column and the stored text null both become -.
        errortype = errortype==null || errortype.equals("null") ? "-" : errortype;
        String errormessage= rs.getString("errormessage");  
        int testrun_db = rs.getInt("testrun");
        String starttime = rs.getString("formated_starttime");
        // When no formatted start time was stored, the epoch seconds in starttime are multiplied
        // by 1000 and formatted as MM/dd/yy HH:mm:ss in the system offset.
        if(starttime == null || starttime.equals("null"))
          starttime = ExecutionDateTime.convertDateTimeStampToFormattedString(rs.getLong("starttime")*1000, "MM/dd/yy HH:mm:ss", ExecutionDateTime.getSystemTimeZoneGMTOffset());
        String partition = rs.getString("partition");
        int duration = rs.getInt("duration");
        // A zero duration with error text is recovered from the Duration part of the error and
        // written back, so the parse happens once per case. Example: error Step=3;Duration=12500
        // yields 12, and the row is updated to 12.
        if(duration==0 && (error!=null && !error.equals("")))
        {
          duration = getDuration(error);
          if(duration!=0)
            updateDurationInTable(duration,tcid_db,supertrfromv);
        }
        String rhour_dr = Long.toString(duration);
            
        // Failed rows carry their message list as errors and Passed rows as success messages; each
        // adds to its own counter.
        if(status.equals("Failed"))
        {
          ntdto =  new NTExecutionDataDTO(script_url, tcid_db, testrun_db, status, slavehost, completesequence, sequence, scenario, tag, table,priority,ticid,mode,projectId,projectPath,projectName,projectType,testCasePath,repoid,fullurl);
          ntdto.setErrorMsgList(new NTMsgListDTO(error, errortype, errormessage, rhour_dr, starttime, partition,fullurl));
          failed++;
        }
        if(status.equals("Passed"))
        {
          ntdto =  new NTExecutionDataDTO(script_url, tcid_db, testrun_db, status, slavehost, completesequence, sequence, scenario, tag, table,priority,ticid,mode,projectId,projectPath,projectName,projectType,testCasePath,repoid,fullurl);
          ntdto.setSuccessMsgList(new NTMsgListDTO(error, errortype, errormessage, rhour_dr, starttime, partition,fullurl));
          passed++;
        }
     
        if(ntdto!=null)
          list.add(ntdto);
      }
      // Executed means finished: passed plus failed, with pending and executing rows left out.
      totalTestCasesExecuted = failed + passed;
      dto.isTRRunning=isActive;
      // status is true once the run is no longer active, and false while it runs.
      if(isActive)
      {
        dto.status=false;
      }
      else
        dto.status=true;
      dto.setHost(ipAddress);
        
      dto.setData(list);
      dto.setTotalTestCases(i);
      dto.setTotalFailed(failed);
      dto.setTotalPassed(passed);
      dto.setTotaltestCasesExecuted(totalTestCasesExecuted);
      dto.setTotalPending(pending);
      dto.setTotalExecuting(executing);
      
    }catch(Exception ex)
    {
      Log.stackTraceLog(className, "getScriptExecutionLogDetails","","","Exception:",ex);
    }
    finally
    {
        
      NTQueryUtils.closeDBResources(con, ps, rs);
    }
    return dto;
  }
  
  /**
   * Returns run details grouped by child run number, as a JSON object keyed by run number, e.g.
   * {"1235":[...],"1236":[...]}. Unlike the super-run view, every row is listed whatever its
   * status. It returns "{}" when trIds is empty, holds no numbers, contains a non-number, or the
   * query fails.
   */
  public String getTCompletedTestRunScriptExecutionLogDetails(int superTR,String trIds,String ipAddress)
  { 
    Log.debugLog(className, "getTCompletedTestRunScriptExecutionLogDetails","","","method Start ipAddress: "+ipAddress);
    Connection con = null;
    PreparedStatement ps = null;
    ResultSet rs = null; 
    JsonObject jObj = new JsonObject();
    try
    {
      int i=0;
      String qry = "";
      int passed = 0;
      int failed = 0;
      int pending = 0;
      int executing = 0;
      int totalTestCasesExecuted = 0;
      if(trIds == null || trIds == "")
      {
        return "{}";
      }

      // Normalises the comma list; a non-numeric entry throws, and the catch turns that into "{}".
      String testRunList = toIntegerList(trIds);
      if(testRunList.isEmpty())
      {
        return "{}";
      }

      int flag = 0;
     HashMap<Integer,String> slaveIdAndHostName =getHost(ipAddress);
      
      qry = "select a.mode,a.repoid, a.scripturl, a.flag, a.completesequence, a.sequence, a.priority, a.ticid, unnest(a.sidlist) as sid , array_to_string(tags,',') as tag, b.* from nttestcaserecord_"+Config.getClientId()+" a inner join nttestcaseexecutionhistory_"+Config.getClientId()+" b on a.tcid=b.tcid where supertr="+superTR+" and testrun in ("+testRunList+")";
      Log.debugLog(className, "getScriptExecutionLogDetails","","","query-> "+qry);
      long qryStTm = System.currentTimeMillis();
      rs = DBConnectionManager.executeQuery(qry);
       long qryEndTm = System.currentTimeMillis() - qryStTm; 
       Log.queryDurationLog(className, "getScriptExecutionLogDetails", -1, qryEndTm, qry); 
     
      NTExecutionDataDTO ntdto = null;
      while(rs.next())
      {
        i++;
        int supertrfromv = rs.getInt("supertr");
        int tcid_db = rs.getInt("tcid");  
        String script_url = rs.getString("scripturl");
        int repoid = rs.getInt("repoid");
        if(script_url.split("/").length == 5)
        {
          String[] script_url_split = script_url.split("/");
          script_url = script_url_split[script_url_split.length-1];
        }
        String status = rs.getString("status");
        String completesequence = rs.getString("completesequence");
        String sequence = rs.getString("sequence");
        int priority = rs.getInt("priority");
        String ticid = rs.getString("ticid");
        String sid = rs.getString("sid");
        String tag = rs.getString("tag");
        tag = tag!=null ? "["+tag+"]" : tag;
        String slavehost = slaveIdAndHostName.get(rs.getInt("slaveid"));
        if(slavehost==null || slavehost.equals(""))
          slavehost = ipAddress;
        String table = "nttestcaserecord";
        flag = rs.getInt("flag");
        if(flag==0)
        {
          table = "nttestcaserecord";
        }
        else if(flag==1)
        {
          table = "ntdeletetestcaserecord";
        }
        else if(flag==2)
        {
          table = "ntarchivetestcaserecord";
        }
        String fullurl = rs.getString("scripturl");
        int testrun = rs.getInt("testrun");
        
        String mode = rs.getString("mode");
        int projectId = 0;
        String projectName = "";
        String projectPath = "";
        String projectType = "";
        String testCasePath = "";
        if(mode != null && mode.equals("selenium"))
        {
          JsonObject projectData = getProjectDetails(tcid_db,fullurl);
          if(projectData.get("projectId") != null)
            projectId = projectData.get("projectId").getAsInt();
          
          if(projectData.get("ProjectName") != null)
            projectName = projectData.get("ProjectName").getAsString();
          
          if(projectData.get("projectPath") != null)
            projectPath = projectData.get("projectPath").getAsString();
          
          if(projectData.get("ProjectType") != null)
            projectType = projectData.get("ProjectType").getAsString();
          
          if(projectData.get("testCasePath") != null)
            testCasePath = projectData.get("testCasePath").getAsString();
        }
        
        if(status.equals("Pending"))
        {
          pending++;
          ntdto = new NTExecutionDataDTO(script_url,tcid_db, testrun, status, slavehost, completesequence, sequence, sid, tag, table,priority,ticid,mode,projectId,projectPath,projectName,projectType,testCasePath,repoid,fullurl);
          // The array stored under the run key is extended in place, and adding it back under the
          // same key just sets the same array again.
          if(jObj.get(testrun+"") != null)
          {
            JsonArray jArray = (jObj.get(testrun+"")).getAsJsonArray();
            jArray.add(parser.parse(gson.toJson(ntdto)));
            jObj.add(testrun+"", jArray);
          }
          else
          {
            JsonArray jArray = new JsonArray();
            jArray.add(parser.parse(gson.toJson(ntdto)));
            jObj.add(testrun+"", jArray);
          }
          
          continue;
        }
        else if(status.equals("Executing"))
        {
          executing++;
          ntdto = new NTExecutionDataDTO(script_url,tcid_db, testrun, status, slavehost, completesequence, sequence, sid, tag, table,priority,ticid,mode,projectId,projectPath,projectName,projectType,testCasePath,repoid,fullurl);
          if(jObj.get(testrun+"") != null)
          {
            JsonArray jArray = (jObj.get(testrun+"")).getAsJsonArray();
            jArray.add(parser.parse(gson.toJson(ntdto)));
            jObj.add(testrun+"", jArray);
          }
          else
          {
            JsonArray jArray = new JsonArray();
            jArray.add(parser.parse(gson.toJson(ntdto)));
            jObj.add(testrun+"", jArray);
          }
          continue;
        }
       
        String error= rs.getString("error");
        String errortype= rs.getString("errortype");
        errortype = errortype==null || errortype.equals("null") ? "-" : errortype;
        String errormessage= rs.getString("errormessage");  
        String starttime = rs.getString("formated_starttime");
        if(starttime == null || starttime.equals("null"))
          starttime = ExecutionDateTime.convertDateTimeStampToFormattedString(rs.getLong("starttime")*1000, "MM/dd/yy HH:mm:ss", ExecutionDateTime.getSystemTimeZoneGMTOffset());
        String partition = rs.getString("partition");
        int duration = rs.getInt("duration");
        if(duration==0 && (error!=null && !error.equals("")))
        {
          duration = getDuration(error);
          if(duration!=0)
            updateDurationInTable(duration,tcid_db,supertrfromv);
        }
        String rhour_dr = Integer.toString(duration);
      
        if(status.equals("Failed"))
        {
          ntdto =  new NTExecutionDataDTO(script_url, tcid_db, testrun, status, slavehost, completesequence, sequence, sid, tag, table,priority,ticid,mode,projectId,projectPath,projectName,projectType,testCasePath,repoid,fullurl);
          ntdto.setErrorMsgList(new NTMsgListDTO(error, errortype, errormessage, rhour_dr, starttime, partition,fullurl));
          failed++;
        }
        if(status.equals("Passed"))
        {
          ntdto =  new NTExecutionDataDTO(script_url, tcid_db, testrun, status, slavehost, completesequence, sequence, sid, tag, table,priority,ticid,mode,projectId,projectPath,projectName,projectType,testCasePath,repoid,fullurl);
          ntdto.setSuccessMsgList(new NTMsgListDTO(error, errortype, errormessage, rhour_dr, starttime, partition,fullurl));
          passed++;
        }
     
        if(ntdto!=null)
        {
          if(jObj.get(testrun+"") != null)
          {
            JsonArray jArray = (jObj.get(testrun+"")).getAsJsonArray();
            jArray.add(parser.parse(gson.toJson(ntdto)));
            jObj.add(testrun+"", jArray);
          }
          else
          {
            JsonArray jArray = new JsonArray();
            jArray.add(parser.parse(gson.toJson(ntdto)));
            jObj.add(testrun+"", jArray);
          }
        }
        
      }
    }catch(Exception ex)
    {
      Log.stackTraceLog(className, "getTCompletedTestRunScriptExecutionLogDetails","","","Exception:",ex);
      return "{}";
    }
    finally
    {
        
      NTQueryUtils.closeDBResources(con, ps, rs);
    }
    return jObj.toString();
  }
  
  // parses a comma separated list of test run numbers and rebuilds it from the parsed values
  private static String toIntegerList(String values)
  {
    // Skips blank items and trims each one, so " 12, ,7 " becomes "12,7". Integer.parseInt throws
    // NumberFormatException on anything else, so the result holds only integers and can go into an
    // IN list or array literal. Empty input gives the empty string.
    StringBuilder sb = new StringBuilder();
    for(String v : values.split(","))
    {
      String item = v.trim();
      if(item.isEmpty())
        continue;
      if(sb.length() > 0)
        sb.append(",");
      sb.append(Integer.parseInt(item));
    }
    return sb.toString();
  }
  
  /**
   * Extracts the Duration value from a semicolon-separated error string and divides it by 1000,
   * truncating. It returns 0 for empty input, a missing Duration key, a missing = sign, a value of
   * 0, or a value that doesn't parse, which is logged.
   */
  protected int getDuration(String errorString)
  {
    int duration = 0;
    try
    {
      if(errorString==null || errorString.equals(""))
        return duration;
      // The added ; gives a terminator when Duration is the last field: Duration=2500 becomes
      // Duration=2500; and yields 2.
      errorString = errorString+";";
      int startIndex = errorString.indexOf("Duration");
      if(startIndex==-1 || startIndex>=errorString.length())
        return duration;
      int endIndex = errorString.substring(startIndex).indexOf(";");
      if(endIndex==-1 || startIndex+endIndex>=errorString.length())
        return duration;
      String durationStr = errorString.substring(startIndex, startIndex+endIndex);
      if(!durationStr.contains("="))
        return duration;
      // Only the text between the first = and any later = is parsed.
      long duraLong = Long.parseLong(durationStr.split("=")[1].trim());
      if(duraLong==0)
        return duration;
      
      // Integer division: values from 1000 to 1999 give 1, and values below 1000 give 0.
      duration = (int)(duraLong/1000);
      
    }catch(Exception ex)
    {
      Log.stackTraceLog(className, "getDuration", "", "", "Exception:", ex);
    }
    return duration;
  }
  
  /**
   * Writes the recovered duration for one case of one super run. A failure is only logged, so the
   * value is parsed again on the next view.
   */
  protected void updateDurationInTable(int duration,int tcid,int supertr)
  {
    try
    {
      String query = "update nttestcaseexecutionhistory_"+Config.getClientId()+" set duration="+duration+" where tcid="+tcid+" and supertr="+supertr;
      if(Log.getTcgDebugLevel()>3)
        Log.debugLog(className, "updateDurationInTable","","","query: "+query);
      long qryStTm = System.currentTimeMillis();
      DBConnectionManager.updateQuery(query);
      long qryEndTm = System.currentTimeMillis() - qryStTm; 
      Log.queryDurationLog(className, "updateDurationInTable", -1, qryEndTm, query);
    }
    catch(Exception ex)
    {
      Log.stackTraceLog(className, "updateDurationInTable", "", "", "Exception:", ex);
    }
  }
  
  /**
   * Prepares a super run for resume. Test cases still Pending or Executing, or that ended with
   * error type T.O or Internal Error, are reset to Pending with their error fields cleared and
   * testrun 0. Then the plan row totals are recomputed. Returns the selected tcids; after an
   * error, those gathered so far.
   */
  public ArrayList<Integer> resumeTestPlan(int superTR,String host,String hostName)
  {
    Log.debugLog(className, "resumeTestPlan","","","Method Called");
    ResultSet rs = null;
    Connection con = null;
    PreparedStatement ps = null;
    ArrayList<Integer> list = new ArrayList<Integer>();
    try
    {
      String tcid_list = "";
      String query = "select tcid from nttestcaseexecutionhistory_"+Config.getClientId()+" where supertr = "+superTR+" and (status in ('Pending','Executing') or (errortype in ('T.O','Internal Error')))";
      if(Log.getTcgDebugLevel()>3)
        Log.debugLog(className, "resumeTestPlan","","","query: "+query);
      long qryStTm = System.currentTimeMillis();
      rs = DBConnectionManager.executeQuery(query);
       long qryEndTm = System.currentTimeMillis() - qryStTm;
       Log.queryDurationLog(className, "resumeTestPlan", -1, qryEndTm, query);
      while(rs.next())
      {
        int tcid = rs.getInt("tcid");
        list.add(tcid);
        // Builds the IN list from integers read from the table, e.g. 5,9,12.
        if(tcid_list.equals(""))
          tcid_list = tcid_list+tcid;
        else
          tcid_list = tcid_list+","+tcid;
    
      }
      
      if(tcid_list!=null && !tcid_list.equals(""))
      {
        //reset the selected tcids to "Pending"
         String query2 = "update nttestcaseexecutionhistory_"+Config.getClientId()+" set status = 'Pending' , errortype = '' , error = '' , errormessage='' , testrun =0  where tcid in ("+tcid_list+") and supertr="+superTR;
          if(Log.getTcgDebugLevel()>3)
             Log.debugLog(className, "resumeTestPlan","","","query: "+query2);
         long qryStTm2 = System.currentTimeMillis();
          DBConnectionManager.updateQuery(query2);
         long qryEndTm2 = System.currentTimeMillis() - qryStTm2; 
         Log.queryDurationLog(className, "resumeTestPlan", -1, qryEndTm2, query2); 
          
          // Recomputed only when something was reset; with nothing to rerun, the plan row is left
          // as it was.
          updateTPExecutionTable(host,superTR,hostName);
      }
     
    }catch(Exception ex)
    {
      Log.stackTraceLog(className, "resumeTestPlan","","","Exception:",ex);
      return list;
    }
    finally
    {
      NTQueryUtils.closeDBResources(con, ps, rs);
    }
    return list;
  }
  
  /**
   * Removes a super run and everything recorded for it: the plan execution row, every run's data
   * via the remove command, and the history rows. Each step logs its own failure and carries on,
   * and the method always returns true.
   */
  public boolean deleteTestRun(int superTr) 
  {
    String query = "delete from nttestplanexecution_"+Config.getClientId()+" where netstormtr="+superTr;
    Log.debugLog(className, "deleteTestRun", "", "", "query is:"+query);
    try {
      long qryStTm = System.currentTimeMillis();
      DBConnectionManager.updateQuery(query);
      long qryEndTm = System.currentTimeMillis() - qryStTm; 
      Log.queryDurationLog(className, "deleteTestRun", -1, qryEndTm, query);
    } 
    catch (SQLException e) 
    {
      Log.stackTraceLog(className, "deleteTestRun", "", "", "",e);
    }
    
    // A set, so a run number shared by many history rows is removed once; rows never given a child
    // run add 0.
    Set<Integer> toBeDeleted = new HashSet<Integer>();
    
    // History rows must still exist here, since the child run numbers come from them; they are
    // deleted last.
    String testRunList = "select distinct testrun from nttestcaseexecutionhistory_"+Config.getClientId()+" where supertr="+superTr;
    if(Log.getTcgDebugLevel()>3)
      Log.debugLog(className, "deleteTestRun", "", "", "query is:"+testRunList);
    ResultSet rs = null;
    try
    {
      long qryStTm = System.currentTimeMillis();
      rs = DBConnectionManager.executeQuery(testRunList);
      long qryEndTm = System.currentTimeMillis() - qryStTm;
      Log.queryDurationLog(className, "deleteTestRun", -1, qryEndTm, testRunList);
      while(rs.next())
      {
        toBeDeleted.add(rs.getInt("testrun"));
      }
    } 
    catch (SQLException e) 
    {
      Log.stackTraceLog(className, "deleteTestRun", "", "", "",e);
    }
    finally
    {
      NTQueryUtils.closeDBResources(null, null, rs);
    }
    
    // The super run itself is removed along with its children.
    toBeDeleted.add(superTr);
    if(Log.getTcgDebugLevel()>3)
      Log.debugLog(className, "deleteTestRun","","","testruns length is: "+toBeDeleted.size()+System.lineSeparator()+"testruns to be deleted: "+toBeDeleted.stream().map(val -> val.toString()).collect(Collectors.joining(",")));
    
    if(cmdExec == null)
      cmdExec = new CmdExec();
    
    for(int val : toBeDeleted)
    {
      String cmd = "nsu_rm_trun";
      String args = " -f -n "+val;
      cmdExec.getResultByCommand(cmd, args, 0, "dorrerio" ,"dorrerio");
    }

    //delete from nttestcaseexecutionhistory table
    String delQuery = "delete from nttestcaseexecutionhistory_"+Config.getClientId()+" where supertr="+superTr;
    Log.debugLog(className, "deleteTestRun", "", "", "query is:"+delQuery);
    try {
      long qryStTm = System.currentTimeMillis();
      DBConnectionManager.updateQuery(delQuery);
      long qryEndTm = System.currentTimeMillis() - qryStTm; 
      Log.queryDurationLog(className, "deleteTestRun", -1, qryEndTm, delQuery);
    } 
    catch (SQLException e) 
    {
      Log.stackTraceLog(className, "deleteTestRun", "", "", "",e);
    }
    return true;
    
  }
  
  /**
   * Marks each listed test case of the super run as Executing on the given slave and child run,
   * with one update per element. Each element needs an integer tcid. An error stops the loop, and
   * the earlier updates stay applied.
   */
  protected void updateTCExecutionHistory(int superTR,JsonArray tcinfo,int slaveId, int TestRun)
  {
    Log.debugLog(className, "updateTCExecutionHistory", "", "", "Method started:");
    Log.debugLog(className, "updateTCExecutionHistory","","","superTr="+superTR+",  tcinfo="+tcinfo);
     try
     { 
       int i=0;
       while(i<tcinfo.size())
       {
         int tcid=0;
        
         
         tcid = tcinfo.get(i).getAsJsonObject().get("tcid").getAsInt();
         
         String updateQuery = "update nttestcaseexecutionhistory_"+Config.getClientId()+ " set status ='Executing', slaveid="+slaveId+", testrun="+TestRun+" where tcid ="+tcid+" and supertr="+superTR;
        if(Log.getTcgDebugLevel()>3)
          Log.debugLog(className, "updateTCExecutionHistory","","","query: "+updateQuery);
        long qryStTm = System.currentTimeMillis();
        DBConnectionManager.updateQuery(updateQuery);
        long qryEndTm = System.currentTimeMillis() - qryStTm; 
        Log.queryDurationLog(className, "updateTCExecutionHistory", -1, qryEndTm, updateQuery); 
        i++;
       }
        
            
     }
     catch(Exception ex)
     {
       Log.stackTraceLog(className, "updateTCExecutionHistory","","","Exception:",ex);
     }
  }
  
  /**
   * Returns one entry per stored script object for the given tcids. When none are stored, it falls
   * back to one entry per test case, with script object {} and the first scenario id cut at its
   * first underscore; sidlist 12_3,14_1 gives sid 12. Any error is logged and the entries gathered
   * so far are returned.
   */
  protected ArrayList<scriptObjData> gettingScriptObject(String tcuids) 
  {
    Log.debugLog(className, "gettingScriptObject","","","Method start:");
    scriptObjData scriptobj = null;
    Connection con = null;
    PreparedStatement ps = null;
    ResultSet rs = null;
    ArrayList<scriptObjData> scriptobjd = new ArrayList<scriptObjData>();
    try 
    {
      // Normalised, so the text placed in the IN clause holds only integers.
      tcuids = toIntegerList(tcuids);
      String sqlQuery = "select * from ntscriptobject_"+Config.getClientId()+" where tcid in ("+tcuids+")";
      Log.debugLog("className", "gettingScriptObject","","","query is:"+sqlQuery);
      long qryStTm = System.currentTimeMillis();
      rs = DBConnectionManager.executeQuery(sqlQuery);
      long qryEndTm = System.currentTimeMillis() - qryStTm; 
      Log.queryDurationLog(className, "gettingScriptObject", -1, qryEndTm, sqlQuery);
      while(rs.next())
      {
        scriptobj = new scriptObjData(rs.getString("sid"), rs.getInt("tcid"), rs.getString("scriptobject"));
        scriptobjd.add(scriptobj);
      }
      
      rs.close();
      
      if(scriptobjd.size() == 0)
      {
        sqlQuery = "select tcid, array_to_string(sidlist,',') sidlist from nttestcaserecord_"+Config.getClientId()+" where tcid in ("+tcuids+")";
        Log.debugLog("className", "gettingScriptObject","","","query is:"+sqlQuery);
        long qryStTm2 = System.currentTimeMillis();
        rs = DBConnectionManager.executeQuery(sqlQuery);
        long qryEndTm2 = System.currentTimeMillis() - qryStTm2;  
        Log.queryDurationLog(className, "gettingScriptObject", -1, qryEndTm2, sqlQuery);
        while(rs.next())
        {
          String sidlist = rs.getString("sidlist");
          int tuid = rs.getInt("tcid");
          String fsid = null;
          if(sidlist.contains(","))
             fsid = sidlist.split(",")[0].split("_")[0];
          else
             fsid = sidlist.split("_")[0];
          
          scriptobj = new scriptObjData(fsid, tuid, "{}");
          scriptobjd.add(scriptobj);
        }
      }
       
    } 
    catch (Exception e) 
    {
      Log.stackTraceLog(className, "gettingScriptObject", "", "", "Exception:", e);
    } finally 
    {
      NTQueryUtils.closeDBResources(con, ps, rs);
    }
    
    Log.debugLog("className", "gettingScriptObject","","","scriptobjda ==>:"+new Gson().toJson(scriptobjd));
    return scriptobjd;
  }
  
  /**
   * Writes one profile file PR_<sid>.json per distinct scenario id into webapps/sys/smp. Each file
   * holds the selector mapping and, when a data set is named, the matched data and the release's
   * form mapping. Every scriptTestDetails entry then gets profileName set to that directory plus
   * PR_<sid>, without the extension. Returns the rewritten request with the space-separated file
   * list, or null when there are no tcids or on error.
   */
  protected JsoS creatingProfile(JsonObject callObj,String rels,String selectorProfile,String datasetName) 
  {
    Log.debugLog(className, "creatingProfile","","","Method start:");
    try 
    {
      String prPath =  Config.getWorkPath()+"/webapps/sys/smp/";
      JsoS retJS = null;
      String prPaths = "";
      // An empty tcid list means there is nothing to profile, and the method returns null.
      String ticdNlist = getScritNameList(callObj);
      if(Log.getTcgDebugLevel()>3)
        Log.debugLog(className, "creatingProfile","","","ticdNlist is:"+ticdNlist);
      if(ticdNlist.equals(""))
        return retJS;
      ArrayList<scriptObjData> scriptobjd = gettingScriptObject(ticdNlist);
      NTScrObjDataSetCompare ntSCompare = new NTScrObjDataSetCompare();
      HashMap<String,String> sidPrNameMap = new HashMap<String,String>();
      HashMap<Integer,String> tcidPrNameMap = new HashMap<Integer,String>();
      Log.debugLog(className, "creatingProfile","","","scriptobjd is:"+new Gson().toJson(scriptobjd));
      for(int i=0;i<scriptobjd.size();i++)
      {
        // Test cases sharing a scenario id share one file: for tcids 5 and 6, both on sid 9,
        // PR_9.json is written once and both map to it.
        if(!(sidPrNameMap.containsKey(scriptobjd.get(i).sid)))
        {
          JsonObject prObj = new JsonObject();
          Log.debugLog(className, "creatingProfile","","","sid containing :");
          // Read again for each new scenario id, so the same selector array goes into every file.
          JsonArray selectorMap = gettingSelectorMappingJson(selectorProfile);
          Log.debugLog(className, "creatingProfile","","","selectorMap ==>  :"+selectorMap);
          if(selectorMap != null)
            prObj.add("selectorMapping", selectorMap);
          
          scriptObjData scd =  scriptobjd.get(i);
          Log.debugLog(className, "creatingProfile","","","scd ==>  :"+gson.toJson(scd));
       
            if(datasetName != null && !datasetName.isEmpty() && !datasetName.equals("null"))
            { 
              JsonObject datasetjson = getDataSet(datasetName);
              JsonObject jobj = ntSCompare.findMatch(datasetjson,scd.scriptObject);
              // When the data set has no match for this script object, the first element of the
              // first array-valued entry is used instead. For example, {"users":[{...},{...}]}
              // gives {"users":{first element}}.
              if(jobj.toString().equals("{}"))
              {
                JsonObject miniObj = new JsonObject();
                
                Set<Map.Entry<String,JsonElement>> entrys =  datasetjson.entrySet();
                for(Map.Entry<String,JsonElement> entry : entrys)
                {
                  Log.debugLog(className, "creatingProfile","","","datasetjson--"+entry.getKey()+"   |  "+entry.getValue());
                  if(entry.getValue().isJsonArray())
                  {
                    JsonArray jArray = (JsonArray)entry.getValue();
                    miniObj.add(entry.getKey(), jArray.get(0).getAsJsonObject());
                    break;
                  }
                }
                
                prObj.add("dataObj", miniObj);
              }
              else
              {
                prObj.add("dataObj", jobj);
              }
              
              
              JsonObject jsobb = gettingFormMappingJson(rels);
              
              if(jsobb != null)
                prObj.add("formMapping", jsobb);
            }
         
          String prName = "PR_"+scriptobjd.get(i).sid;
          Log.debugLog(className, "creatingProfile","","","prName:-- "+prName);
         
          String dir = Config.getWorkPath()+"/webapps/sys/smp/";
          File f = new File(dir);
          if(!f.exists())
            f.mkdirs();
          dir = dir+prName+".json";
          
          Log.debugLog(className, "creatingProfile","","","dir:-- "+dir);
          NTUtils.writeDataInFile(new File(dir), new GsonBuilder().setPrettyPrinting().create().toJson(prObj), true, false);
          
          // Padding both sides with spaces makes the search match whole names only, so PR_11.json
          // being listed doesn't make PR_1.json look present.
          if((" "+prPaths+" ").indexOf(" "+prName+".json ") == -1)
          {
            if(!prPaths.trim().equals(""))
              prPaths = prPaths + " "+prName+".json";
            else
              prPaths = prPaths+prName+".json";
          }
          
          sidPrNameMap.put(scriptobjd.get(i).sid, prName);
          tcidPrNameMap.put(scriptobjd.get(i).tcid,prName);
        }
        else
        {
          tcidPrNameMap.put(scriptobjd.get(i).tcid,sidPrNameMap.get(scriptobjd.get(i).sid));
        }
      }
      
      // Works on a parsed copy, but the copy's array is then set back into callObj, so the
      // caller's request object changes too.
      JsonObject cObj =  (JsonObject)parser.parse((callObj.toString()));
      JsonArray testCa = null;
      testCa = (JsonArray)cObj.get("scriptTestDetails");
      Log.debugLog(className, "creatingProfile","","","profile name --> "+new Gson().toJson(testCa));
      for(int k=0;k<testCa.size();k++)
      {
        JsonObject minJs = (JsonObject)testCa.get(k);
        int tcidN = minJs.get("tcid").getAsInt();
        
        Log.debugLog(className, "creatingProfile","","","tcidPrNameMap.get(tcidN) --> "+tcidPrNameMap.get(tcidN));
        // profileName has no .json; getCommonScenData adds it when writing the scenario.
        minJs.addProperty("profileName", prPath+tcidPrNameMap.get(tcidN));
        
      }
      
      Log.debugLog(className, "creatingProfile","","","profile name --> "+prPaths+"new Gson().toJson(testCa) "+new Gson().toJson(testCa));
      callObj.add("scriptTestDetails", testCa);
      
      retJS = new JsoS(callObj,prPaths);
     
      if(Log.getTcgDebugLevel()>3)
          Log.debugLog(className, "creatingProfile","","","retJs:-- "+gson.toJson(retJS));
      return retJS;
    } 
    catch (Exception e) 
    {
      Log.stackTraceLog(className, "creatingProfile", "", "", "Exception:", e);
    }
    return null;
  }
  
  
  /**
   * Joins the tcid of every scriptTestDetails entry with commas, e.g. 5,6,9. A missing array or
   * tcid is logged, and the list built so far, often empty, is returned.
   */
  protected String getScritNameList(JsonObject ntCallObj)
  {
    Log.debugLog(className, "getScritNameList","","","Method start:");
    String namelist = "";
    try
    {
      JsonArray testCase = null;
      testCase = (JsonArray)ntCallObj.get("scriptTestDetails");
      for(int i=0;i<testCase.size();i++)
      {
       String sd =testCase.get(i).getAsJsonObject().get("tcid").getAsString();
       if(i == 0)
         namelist =namelist+sd;
       else
         namelist =namelist+","+sd;
      }
    }
    catch(Exception ex)
    {
      Log.stackTraceLog(className, "getScritNameList","","","Exception:",ex);
    }
    Log.debugLog(className, "getScritNameList","","","namelist==>:"+namelist);
    return namelist;
  }
  
  /**
   * Loads testdataset/<name>.json as a JSON object. It returns an empty object for an empty name,
   * a name that resolves outside that directory, an empty file, or any read or parse error.
   */
  protected JsonObject getDataSet(String datasetname)
  {
    Log.debugLog(className, "getDataSet","","","Method start:");
    Log.debugLog(className, "getDataSet","","","datasetname: "+datasetname);
    JsonObject jsobj = new JsonObject();
    try
    {
      if(datasetname.equals(""))
         return jsobj;
      String     path = Config.getWorkPath()+"/webapps/sys/nettest/testdataset/"+datasetname+".json";
      // Rejects names such as ../x, which would leave the data set directory.
      if(!isInsideDir(Config.getWorkPath()+"/webapps/sys/nettest/testdataset/", path))
        return jsobj;
      Log.debugLog(className, "getDataSet","","","path:--- "+path);
      String data      = NTUtils.readDataFromFile(path);
      Log.debugLog(className, "getDataSet","","","data:--- "+data);
      if(data != null && !data.equals(""))
      {
        jsobj    = (JsonObject) parser.parse(data);
      }
      Log.debugLog(className, "getDataSet","","","jsobj:--- "+jsobj);
    }
    catch(Exception ex)
    {
      Log.stackTraceLog(className, "getDataSet","","","Exception:",ex);
    }
    return jsobj;
  }
  
  // true when the resolved path lies under the given base directory
  private static boolean isInsideDir(String base, String path) throws IOException
  {
    // Both paths are made canonical, which resolves .. and symbolic links. The added separator
    // means the base itself and siblings such as testdataset2 don't pass; for example, base
    // /w/testdataset with ../etc/x resolves to /w/etc/x and fails.
    return new File(path).getCanonicalPath().startsWith(new File(base).getCanonicalPath() + File.separator);
  }
  
  /**
   * Reads SelectorMapping/<name>.json as a JSON array, and an empty name gives an empty array. A
   * name resolving outside that directory, a missing file, or content that isn't an array gives
   * null, and creatingProfile then leaves the mapping out.
   */
  protected JsonArray gettingSelectorMappingJson(String selectorProfileName)
  {
    Log.debugLog(className, "gettingSelectorMappingJson","","","Method start:");
    BufferedReader rdr = null;
    JsonArray jsob = null;
    try
    {
      if(selectorProfileName.equals(""))
      {
         jsob = new JsonArray();
      }
      else
      {
        String selectorPath = Config.getWorkPath()+"/webapps/sys/nettest/SelectorMapping/"+selectorProfileName+".json";
        if(!isInsideDir(Config.getWorkPath()+"/webapps/sys/nettest/SelectorMapping/", selectorPath))
          return jsob;
        rdr = new BufferedReader(new InputStreamReader(new FileInputStream(selectorPath)));
        jsob = (JsonArray) parser.parse(rdr);
        Log.debugLog(className, "gettingSelectorMappingJson","","","jsobb:- "+jsob);
      }
    }
    catch(Exception ex)
    {
      Log.stackTraceLog(className, "gettingSelectorMappingJson","","","Exception:",ex);
    }
    Log.debugLog(className, "gettingSelectorMappingJson","","","jsobb==>"+jsob);
    return jsob;
  }
  
  
  /**
   * Looks up the form name for a release in formMapping/releaseMapping.json, a flat object from
   * release to form name. It then loads <form>.json and flattens its data object with
   * createFormmapping. Returns null when the mapping file is absent, the release isn't mapped, or
   * on error; the directory is created if missing.
   */
  protected JsonObject gettingFormMappingJson(String rels)
  {
    Log.debugLog(className, "gettingFormMappingJson","","","Method start");
    try
    {
      HashMap<String,String> repMap = new HashMap<String,String>();
      String basePath = Config.getWorkPath()+"/webapps/sys/nettest/formMapping/";
      File base = new File(basePath);
      if(!base.exists())
        base.mkdirs();
      File f = new File(basePath+"/releaseMapping.json");
      if(!f.exists())
        return null;
      BufferedReader rdr = new BufferedReader(new InputStreamReader(new FileInputStream(f)));
      HashMap<String,String> repMap2 = gson.fromJson(rdr, new TypeToken<HashMap<String,String>>(){}.getType());
      rdr.close();
      Log.debugLog(className, "gettingFormMappingJson","","","releaseMap -- "+repMap2);
      // Lookup is by exact release text: release R1 with {"R1":"formA"} loads formA.json.
      String form = repMap2.get(rels);
      if(form == null)
        return null;
      
      BufferedReader rdr2 = new BufferedReader(new InputStreamReader(new FileInputStream(basePath+"/"+form+".json")));
      JsonObject jsobb = (JsonObject) parser.parse(rdr2);
      rdr2.close();
      
      JsonObject retur = createFormmapping((JsonObject)jsobb.get("data"));
      Log.debugLog(className, "gettingFormMappingJson","","","formMappingData -- "+retur);
      return retur;
    }
    catch(Exception ex)
    {
      Log.stackTraceLog(className, "createFormmapping", "", "", "Exception:", ex);
    }
    return null;
  }
  /**
   * Rewrites the object in place and returns it. For every page entry, each key except url and
   * completeurl must hold an array of {name, value} items, which becomes one object from name to
   * value, with empty values dropped. Example: login
   * [{"name":"user","value":"a"},{"name":"pin","value":""}] becomes login {"user":"a"}. An error
   * stops the rewrite, and the partly changed object is returned.
   */
  protected JsonObject createFormmapping(JsonObject jsobb)
  {
    Log.debugLog(className, "createFormmapping","","","Method start:");
    
    try
    {
      JsonObject js = jsobb;
      Log.debugLog(className, "createFormmapping","","","formMappingData :-- "+jsobb);
      Set<Map.Entry<String, JsonElement>> entrys = js.entrySet();
      for(Map.Entry<String, JsonElement> entry : entrys)
      {
        JsonObject js1 = entry.getValue().getAsJsonObject();
        Set<Map.Entry<String, JsonElement>>entry1 = js1.entrySet();
        for(Map.Entry<String, JsonElement> entry2 : entry1)
        {
          JsonObject retObj = new JsonObject();
          if(entry2.getKey().equals("url") || entry2.getKey().equals("completeurl"))
            continue;
          
          JsonArray jArray = entry2.getValue().getAsJsonArray();
          for(int in=0;in<jArray.size();in++)
          {
            JsonObject objIn =(JsonObject)jArray.get(in);
            String key = objIn.get("name").getAsString();
            String val = objIn.get("value").getAsString();
            if(val == null || val.equals(""))
              continue;
            retObj.addProperty(key, val);
          }
          js1.add(entry2.getKey(), retObj);
        }
      }
 
    }
    catch(Exception ex)
    {
      Log.stackTraceLog(className, "createFormmapping", "", "", "Exception:", ex);
    }
    
    return jsobb;
  }

  /**
   * For every scriptTestDetails entry, it injects the test case id cookie into the script and lets
   * NTPreScriptHandler prepare a pre-script, replacing scriptName when the handler returns a new
   * name. Project and subproject come from the entry when set, else from the request. Returns the
   * same object, changed in place; null in gives null out.
   */
  protected JsonObject creatingPrescript(JsonObject callObj,String userName) 
  {
    Log.debugLog(className, "creatingPrescript","","","Method start:");
    try 
    {
      
      if(callObj == null)
        return null;

      JsonArray jArray = (JsonArray)callObj.get("scriptTestDetails");
      for(int i=0;i<jArray.size();i++)
      {
        
        JsonObject jsobj = (JsonObject)jArray.get(i);
        String scriptName = jsobj.get("scriptName").getAsString();
        int tcid = jsobj.get("tcid").getAsInt();
 
        // The top-level names are read first for every entry. When they are missing, the exception
        // ends the loop, and the entries already handled keep their changes.
        String project = callObj.get("projectName").getAsString();
        if(jsobj.get("project") != null)
          project = jsobj.get("project").getAsString();
        
        String subProject = callObj.get("subProjectName").getAsString();
        if(jsobj.get("subproject") != null)
          subProject = jsobj.get("subproject").getAsString();
        
        addCookie(scriptName,tcid,project,subProject,userName);
        
        NTPreScriptHandler ntPr = new NTPreScriptHandler();
        String retU = ntPr.handlePre(scriptName,tcid,project,subProject,userName);
        if(retU != null)
          jsobj.addProperty("scriptName", retU);
      }
      
      callObj.add("scriptTestDetails", jArray);
    } 
    catch (Exception e)
    {
      Log.stackTraceLog(className, "creatingPrescript", "", "", "Exception:", e);
    }
    return callObj;
  }
  
  /**
   * Rewrites the script's runlogic.c in the user's active work profile so it sets the NT_TCID
   * cookie to this test case id. Every line mentioning ns_add_cookie_val_ex is dropped, and one
   * new call goes after each UPDATE_USER_FLOW_COUNT(1), so repeated runs don't stack calls. A
   * missing file is skipped silently.
   */
  protected void addCookie(String scriptName,int tcid,String project,String subproject,String userName)
  {
    Log.debugLog(className, "addCookie","","","Method start:");
    try
    {
      if(userName == null || userName.equals(""))
        userName ="dorrerio";
      // The default user name keeps its files under admin in the workspace, while the active work
      // profile is looked up with the name as given.
      String userName1 = (userName.equals("dorrerio"))? "admin" : userName;
      String rootName = userName1+"/"+TestAssetUtility.getActiveWorkProfile(userName)+"/dorrerio/";
      
      String path = System.getenv("NS_WDIR")+"/workspace/"+rootName+project+"/"+subproject+"/scripts/"+scriptName+"/runlogic/runlogic.c";
      File f = new File(path);
      if(!f.exists())
        return;
      FileReader fr = new FileReader(f);
      BufferedReader br = new BufferedReader(fr);
      String lineStr;
      String lineStr1 ="";
      // For tcid 42 this is ns_add_cookie_val_ex("NT_TCID",NULL,NULL,"42");.
      String ns_add_cookie_val_ex = "ns_add_cookie_val_ex(\"NT_TCID\",NULL,NULL,\""+tcid+"\");";
      while((lineStr = br.readLine()) != null )
      {
        if(lineStr.contains("ns_add_cookie_val_ex"))
          continue;
        lineStr1 = lineStr1 + lineStr + System.getProperty("line.separator");
      }
      // Without the marker the file is left untouched, including any cookie lines it already had.
      if(lineStr1.contains("UPDATE_USER_FLOW_COUNT(1)"))
      {
        String strrslt = lineStr1.replace("UPDATE_USER_FLOW_COUNT(1)", ("UPDATE_USER_FLOW_COUNT(1)"+"\n\t\t"+ns_add_cookie_val_ex));
        FileOutputStream fos = new FileOutputStream(f);
        fos.write(strrslt.getBytes());
        fos.close();
        br.close();
      }
      else
        br.close();
    }
    catch(Exception ex)
    {
      Log.stackTraceLog(className, "addCookie", "", "", "Exception:",ex);
    }
  }
  
  public void writeTestRunStatusInFile(File trsFile,int TR,String host, int slaveId, String type ,long pId)
  {
    Log.debugLog(className, "writeTestRunStatusInFile","","","file:  ->"+trsFile.getPath()+"  TR----"+TR+"  nodeId "+slaveId+"  processId"+pId);
    FileWriter fwFile = null;
    try {
      fwFile = new FileWriter(trsFile, true);
      fwFile.write(TR+"|active|"+host+"|"+slaveId+"|"+type+"|"+pId);
      fwFile.write(System.getProperty("line.separator"));
      fwFile.close();
    } catch (Exception ex) {
      Log.stackTraceLog(className, "createTestRunStatusFile","","","Exception:",ex);
    }
  }
  
  /**
   * Returns the id of the last slave entry whose slave field equals host exactly. It gives 0 when
   * there is no cluster info, no match, or a malformed entry.
   */
  protected int getSlaveId(String host, JsonObject slaveList)
  {
    Log.debugLog(className, "getSlaveId","","","Method Start");
    int id = 0;
    try
    {
      if(slaveList != null)
      {
        JsonArray slaves = (JsonArray)slaveList.get("slaves");
        for(int i =0;i<slaves.size();i++)
        {
          if(slaves.get(i).getAsJsonObject().get("slave").getAsString().equals(host))
            id = slaves.get(i).getAsJsonObject().get("id").getAsInt();
        }
      }
    }
    catch(Exception ex)
    {
      Log.stackTraceLog(className, "getSlaveId","","","Exception:",ex);
    }
    return id;
  }
  
  public void createDirectoryForSuperTR(String dir)
  {
    try
    {
      File dirPath = new File(dir);
      if(!dirPath.exists())
        dirPath.mkdirs();
    }
    catch(Exception ex)
    {
      Log.stackTraceLog(className, "createDirectoryForSuperTR","","","Exception:",ex);
    }
  }
  
  /**
   * Generates the execution report for the run, then mails the report workbook using mail settings
   * from Config. The recipient is the mailto value of the last row of the schedule execution
   * table. Failures are logged and the method returns normally.
   */
  public void sendExecutionReport(int superTR)
  {
    Log.debugLog(className, "sendExecutionReport", "", "", "Method Start..");
    
    ResultSet rs = null;
    String to_add = "";
    try
    {
      if(ntReportData == null)
        ntReportData = new NTReportData();
      ntReportData.generateExecutionReport(superTR);
  
      NTScheduler objSc = new NTScheduler();
      String host = Config.getValue("nt.execution.mail.host");
      String port = Config.getValue("nt.execution.mail.port");
      String fom = Config.getValue("nt.execution.mail.from");
      String filePath = Config.getValue("nt.execution.mail.password");
      
      
      String  qryd = "SELECT * from nttestscheduleexecution_"+Config.getClientId();
      Log.debugLog(className, "", "sendExecutionReport", "", "add url query: "+qryd);
      long qryStTm = System.currentTimeMillis();
      rs = DBConnectionManager.executeQuery(qryd);
       long qryEndTm = System.currentTimeMillis() - qryStTm; 
        Log.queryDurationLog(className, "sendExecutionReport", -1, qryEndTm, qryd); 
      while(rs.next())
        to_add = rs.getString("mailto");
      
      Log.debugLog(className, "", "sendExecutionReport", "", "amailto ===>: "+to_add);
      Log.debugLog(className, "sendExecutionReport","","","password==>: ****");
      String to = to_add;
      String cc = Config.getValue("nt.execution.mail.cc");
      String path = Config.getWorkPath()+"/webapps/nettest/samples/TestPlanExecutionReport.xlsx";
      String[] AttachmentFiles = {path};
      
      boolean isSuccess = NTMailUtils.sendMail(host, port, fom, filePath, to, "", "NT test Plan execution report", AttachmentFiles,cc,superTR);
      if (isSuccess)
        Log.debugLog(className, "checkTRStatus","","","Mail send successfully..");
      else
        Log.debugLog(className, "checkTRStatus","","","Email sending failed..");
    }
    catch(Exception exx)
    {
      Log.stackTraceLog(className, "sendExecutionReport","","","Exception",exx);
    }
  }
  
  /**
   * Starts a new super run with the start command. The second output line, trimmed, is the run
   * number: output [status line, 1234] returns 1234. Returns -1 when there is no output, the last
   * line starts with ERROR, or parsing fails.
   */
  protected int startSuperTestRun()
  {
    try
    {
      if(cmdExec == null)
        cmdExec = new CmdExec();
      Vector vObj = cmdExec.getResultByCommand("nsu_start_test", " -n nt.conf -S gui -u dorrerio -r dorrerio", 0, "dorrerio", null);
      if(vObj != null && !((String)vObj.lastElement()).startsWith("ERROR"))
      {
        return Integer.parseInt(vObj.get(1).toString().trim());
      }
      Log.debugLog(className, "startSuperTestRun","","","Error in starting Test.");
    }
    catch(Exception ex)
    {
      Log.stackTraceLog(className, "startSuperTestRun","","","Exception",ex);
    }
    return -1;
  }
  
  // without a product key, as stopTestRun takes a null hostName
  protected void updateTPExecutionTable(String host,int superTR)
  {
    updateTPExecutionTable(host,superTR,null);
  }

  /**
   * Recomputes the passed and failed counts and the completed flag for the plan row. completed is
   * 1 while the super run is still live, judged by its process id in the status file or by the
   * remote check, and 0 otherwise. Synchronized per instance, so concurrent updates through one
   * executor run one at a time.
   */
  protected synchronized void updateTPExecutionTable(String host,int superTR,String hostName)
  {
    Log.debugLog(className, "updateTPExecutionTable","","","method start");
    Connection con = null;
    PreparedStatement ps = null;
    ResultSet rs = null;
    int pass = 0;
    int fail = 0;
    int isComplet = 0;
    long endtime = 0;
    try
    {
      String query = "select count(*),status from nttestcaseexecutionhistory_"+Config.getClientId()+" where supertr ="+superTR+" and status in ('Passed','Failed') group by status";
      Log.debugLog(className, "updateTPExecutionTable","","","entry in nttestplanexecution, qry: "+query);
      long qryStTm = System.currentTimeMillis();
      rs = DBConnectionManager.executeQuery(query);
       long qryEndTm = System.currentTimeMillis() - qryStTm;  
       Log.queryDurationLog(className, "updateTPExecutionTable", -1, qryEndTm, query);
      // Only Passed and Failed groups come back, and a missing group leaves its count at 0.
      while(rs.next())
      {
        String status = rs.getString("status");
        int count = rs.getInt("count");
        if(status.equals("Passed"))
          pass = count;
        if(status.equals("Failed"))
          fail = count;
      }
      
      // Without a status file only the remote check is used, endtime stays 0, and duration isn't
      // touched.
      String path = Config.getWorkPath()+"/logs/TR"+superTR+"/TR/TestRunStatus.txt";
      File f = new File(path);
      if(f.exists())
      {
        SuperTestRunDetails objSd = getSupertestRunStatus(superTR,"",hostName);
        boolean pidExist = false;
        if(objSd.getProcessId() != 0)
        {
          if(checkProcessId(objSd.getProcessId()))
          {
            pidExist = true;
            endtime = System.currentTimeMillis()/1000;
          }
        }
        
        if(pidExist)
        {
          isComplet = 1;
        }
        if(isTestRunRunning(host,superTR,hostName))
        {
          endtime = System.currentTimeMillis()/1000;
          isComplet = 1;
        }
      }
      else if(isTestRunRunning(host,superTR,hostName))
      {
        isComplet = 1;
      }
      
      String query1;
      // A set endtime means the run is live now: duration grows by now minus lastrun, and lastrun
      // moves to now. Example: lastrun 1000, now 1060 and duration 30 give duration 90 and lastrun
      // 1060.
      if(endtime != 0)
      {
        String a = "("+endtime+" - (select lastrun from nttestplanexecution_"+Config.getClientId()+" where netstormtr="+superTR+"))";
        String b = "(select duration from nttestplanexecution_"+Config.getClientId()+" where netstormtr="+superTR+")";
        query1 = "update nttestplanexecution_"+Config.getClientId()+" set passed ="+pass+", failed="+fail+", completed="+isComplet+" , duration="+a+"+"+b+" , lastrun="+endtime+" where netstormtr= "+superTR;
      }
      else
        query1 = "update nttestplanexecution_"+Config.getClientId()+" set passed ="+pass+", failed="+fail+", completed="+isComplet+" where netstormtr= "+superTR;
      
      Log.debugLog(className, "updateTPExecutionTable","","","entry in nttestplanexecution, qy "+query1);
      qryStTm = System.currentTimeMillis();
      DBConnectionManager.updateQuery(query1);
      qryEndTm = System.currentTimeMillis() - qryStTm; 
      Log.queryDurationLog(className, "updateTPExecutionTable", -1, qryEndTm, query);
    }
    catch(Exception ex)
    {
      Log.stackTraceLog(className, "updateTPExecutionTable","","","Exception:",ex);
    }
    finally
    {
      NTQueryUtils.closeDBResources(con, ps, rs);
    }
  }
  
  /**
   * The id is a Java thread id, not an operating system process. The result is true only when a
   * live thread in this JVM has that id and a name containing forchildtest.
   */
  public boolean checkProcessId(int pid)
  {
    Log.debugLog(className, "checkProcessId","","","Method start:");
    try
    {
      for (Iterator<Thread> iterator = Thread.getAllStackTraces().keySet().iterator(); iterator.hasNext();) 
      {
        Thread thread = iterator.next();
        if ((thread.getId() == pid) && (thread.getName().contains("forchildtest")))
        {
            return true;
        }
      }
    }
    catch(Exception ex)
    {
      Log.stackTraceLog(className, "checkProcessId","","","Exception:",ex);
    }
    return false;
  }
  
  /**
   * Reads logs/TR<superTR>/TR/TestRunStatus.txt into a SuperTestRunDetails. The line whose first
   * field is superTR gives status, host, slave id and process id, and getChildStatus reads the
   * child lines. With a non-empty host it also loads the run history, decides activity from the
   * process id thread or the remote check, fills the pending and executing lists, and sets status
   * to active or completed. With no file, an empty object is returned.
   */
  public synchronized SuperTestRunDetails getSupertestRunStatus(int superTR,String host,String hostName)
  {
    Log.debugLog(className, "getSupertestRunStatus","","","method Start: superTR- "+superTR);
    SuperTestRunDetails objSuperTr = null; 
    String line = null;
    try
    {
      objSuperTr = new SuperTestRunDetails();
      String path = Config.getWorkPath()+"/logs/TR"+superTR+"/TR/TestRunStatus.txt";
      Log.debugLog(className, "getSupertestRunStatus","","","path  "+path);
      File f = new File(path);
      if(!f.exists())
        return objSuperTr;
      BufferedReader rdr = new BufferedReader(new FileReader(f));
      line  = rdr.readLine();
      while(line != null)
      {
        if(line.contains("|") && line.split("\\|")[0].equals(String.valueOf(superTR)))
        {
          String[] buf1 = line.split("\\|");
          if(buf1[0] != null && !buf1[0].equals(""))
            objSuperTr.setSuperTR(Integer.parseInt(buf1[0]));
          
          objSuperTr.setStatus(buf1[1]);
          // Short lines are accepted, and missing fields keep their defaults; a line with four
          // fields has no process id.
          if(buf1.length >= 3)
            objSuperTr.setHost(buf1[2]);
          if(buf1.length >= 4)
            objSuperTr.setSlaveId(Integer.parseInt(buf1[3]));
          if(buf1.length >= 6)
            objSuperTr.setProcessId(Integer.parseInt(buf1[5]));
          
          // Child status is read from the whole file each time a matching super line is found.
          objSuperTr.setChildStatusList(getChildStatus(superTR,path,hostName));
        }
        line = rdr.readLine();
      }
     
      if(host != null && !host.equals(""))
      {
        NTDataSource nsDb = new NTDataSource();
        objSuperTr.setTrexecutioninfo(nsDb.getParticularTestRunHistory(superTR, host, hostName));
        
        boolean isActive = false;
        checkProcessId(objSuperTr.getProcessId());
        if(objSuperTr.getProcessId() != 0)
        {
          isActive = checkProcessId(objSuperTr.getProcessId());
        }
        else
          isActive = isTestRunRunning(host,superTR,hostName);
        if(isActive)
        {
          getPendingTcidInfoList(objSuperTr, isActive,superTR);
          objSuperTr.setStatus("active");
        }
        else
        {
          getPendingTcidInfoList(objSuperTr,isActive,superTR);
          objSuperTr.setStatus("completed");
        }
      }
    }
    catch(Exception ex)
    {
      Log.stackTraceLog(className, "getSupertestRunStatus","","","Exception",ex);
    }
    return objSuperTr;
  }
  
  /**
   * Loads this super run's Pending and Executing test cases into the two lists. An Executing row
   * of a run that is no longer active is reset to Pending in the table and listed as pending, so
   * the case can be picked up again.
   */
  public void getPendingTcidInfoList(SuperTestRunDetails  objSuperTr,boolean isActive,int superTR)
  {
    Log.debugLog(className, "getPendingTcidInfoList","","","Method Called");
    ResultSet rs = null;
    Connection con = null;
    int i = 0;
    PreparedStatement ps = null;
    String query;
    ArrayList<PendingTcidInfoDTO> pendingList = new ArrayList<PendingTcidInfoDTO>();
    ArrayList<PendingTcidInfoDTO> executingList = new ArrayList<PendingTcidInfoDTO>();
    try
    {
      // Precedence makes the WHERE read (supertr and Pending) or Executing, but the join condition
      // already limits a to this super run, so only its rows come back.
      query = "select a.tcid,b.repoid, a.status, a.testrun, b.mode, b.priority, b.completesequence, b.sequence, b.scripturl from nttestcaseexecutionhistory_"+Config.getClientId()+" a inner join nttestcaserecord_"+Config.getClientId()+" b on a.tcid = b.tcid and  a.supertr = "+superTR+" where a.supertr = "+superTR+" and a.status='Pending' or  a.status = 'Executing'";
      Log.debugLog(className, "getPendingTcidInfoList","","","query: "+query);
      long qryStTm = System.currentTimeMillis();
      rs = DBConnectionManager.executeQuery(query);
      long qryEndTm = System.currentTimeMillis() - qryStTm;  
      Log.queryDurationLog(className, "getPendingTcidInfoList", -1, qryEndTm, query);
      PendingTcidInfoDTO pendingTcidInfoDTO;
      while(rs.next())
      {
        pendingTcidInfoDTO = new PendingTcidInfoDTO();
        pendingTcidInfoDTO.setTcid(rs.getInt("tcid"));
        pendingTcidInfoDTO.setScriptName(rs.getString("scripturl"));
        // Scripts with .bats or .robot in the URL are flagged as test-run based.
        if(rs.getString("scripturl").contains(".bats") || rs.getString("scripturl").contains(".robot"))
          pendingTcidInfoDTO.setTrBased(true);
        pendingTcidInfoDTO.setTestRun(rs.getInt("testrun"));
        pendingTcidInfoDTO.setPriority(rs.getInt("priority"));
        pendingTcidInfoDTO.setCompletesequence(rs.getString("completesequence"));
        pendingTcidInfoDTO.setSequence(rs.getString("sequence"));
        pendingTcidInfoDTO.setMode(rs.getString("mode"));
        pendingTcidInfoDTO.setRepoid(rs.getInt("repoid"));
        if(rs.getString("status").equals("Executing"))
        {
          if(isActive && rs.getString("status").equals("Executing"))
          {
            pendingTcidInfoDTO.setStatus(rs.getString("status"));
            executingList.add(pendingTcidInfoDTO);
          }
          else
          {
            String query1 = "update nttestcaseexecutionhistory_"+Config.getClientId()+" set status='Pending' where tcid="+pendingTcidInfoDTO.getTcid()+"  and supertr="+superTR;
            qryStTm = System.currentTimeMillis();
            DBConnectionManager.updateQuery(query1);
            qryEndTm = System.currentTimeMillis() - qryStTm;  
            Log.queryDurationLog(className, "getPendingTcidInfoList", -1, qryEndTm, query1);
            
            pendingTcidInfoDTO.setStatus("Pending");
            pendingList.add(pendingTcidInfoDTO);
          }
          
        }
        if(rs.getString("status").equals("Pending"))
        {
          pendingTcidInfoDTO.setStatus("Pending");
          pendingList.add(pendingTcidInfoDTO);
        }
      }
      
      objSuperTr.setPendingtcidinfo(pendingList);
      objSuperTr.setExecutingtcidinfo(executingList);
    }
    catch(Exception ex)
    {
      Log.stackTraceLog(className, "getPendingTcidInfoList","","","Exception:",ex);
    }
    finally
    {
      NTQueryUtils.closeDBResources(con, ps, rs);
    }
  }
  
  /**
   * Seeds the history table with one Pending row per test case by writing dir/tcidlist.csv and
   * bulk-copying it. Each line has 15 pipe-separated values in the column order given to the copy,
   * and testplanid is the first id in tpid. Example: tcid 5, tpid 3,4, release R1, build 7 and
   * super run 1234 give 5|Pending|null|null|0|null|null|0|0|R1|7|null|3||1234. An empty or null
   * array writes nothing.
   */
  public void insertTcidsInExecutionHistoryTable(int superTR,String dir,JsonArray jArray,testPlanDetails testplanDetails)
  {
    Log.debugLog(className, "insertTcidsInExecutionHistoryTable","","" ," method started");
    FileWriter fw = null;
    String filePath = dir+"tcidlist.csv";
   try
   {
     JsonObject jsobj = null;
     if(jArray != null && jArray.size() > 0)
     {
       File file = new File(filePath);
       if(!file.exists())
         file.createNewFile();
       // false opens the file for overwrite, so a file left by an earlier call is replaced.
       fw = new FileWriter(file,false);
       int count = 0;
       for(int i =0;i<jArray.size();i++)
       {
         jsobj = (JsonObject)jArray.get(i);
         count = Integer.valueOf(testplanDetails.tpid.split(",")[0]);
         fw.write(jsobj.get("tcid")+"|Pending|null|null|0|null|null|0|0"+"|"+testplanDetails.release+"|"+testplanDetails.build+"|null|"+count+"||"+superTR);
         fw.write(System.getProperty("line.separator"));
       }
       
       fw.close();
       NTQueryUtils.copyDataFromCsvToDB(filePath, "nttestcaseexecutionhistory_"+Config.getClientId(), "(tcid,status,message,error,starttime,errortype,errormessage,totalpageexecution,testrun,release,build,formated_starttime,testplanid,tag,supertr)");
       Log.debugLog(className, "insertTcidsInExecutionHistoryTable","","","data copied on nttestcaseexecutionhistory table");
     }
   }
   catch(Exception ex)
   {
     Log.stackTraceLog(className, "insertTcidsInExecutionHistoryTable","","","Exception:",ex);
   }
  }

  /**
   * Used on resume: completed = 1 marks the run live again, and lastrun = now restarts the
   * duration clock.
   */
  protected void updateTestPlanExecution(int superTR)
  {
    Log.debugLog(className, "updateTestPlanExecution","","","Method started:");
    try
    {
      long a = System.currentTimeMillis()/1000;
      String query = "update nttestplanexecution_"+Config.getClientId()+" set completed =1 , lastrun="+a+" where netstormtr="+superTR;
      Log.debugLog(className, "updateTestPlanExecution", "", "","query: "+query);
      long qryStTm = System.currentTimeMillis();
      DBConnectionManager.updateQuery(query);
      long qryEndTm = System.currentTimeMillis() - qryStTm; 
      Log.queryDurationLog(className, "updateTestPlanExecution", -1, qryEndTm, query);
    }
    catch(Exception ex)
    {
      Log.stackTraceLog(className, "updateTestPlanExecution", "", "","Exception:",ex); 
    }
  }
  
  // doubles single quotes so the value can be placed inside a SQL string literal
  protected static String escapeSqlLiteral(String value)
  {
    // Example: O'Brien becomes O''Brien; null is returned as null.
    return value == null ? null : value.replace("'", "''");
  }
  
  /**
   * Stamps lastrun on every plan id in the comma-separated tpid. Then it inserts the execution row
   * for the super run, with zero passed, failed and duration and the plan ids as an array literal
   * such as '{3,4}'. completed is 1 if the run already shows as running. No row is inserted when
   * superTr isn't positive.
   */
  public void updateTestPlan(String tpid,int numScript,String trunname , String description , int profileId , String release , int build,JsonObject cinfo,String keyword,int superTr)
  {
    Log.debugLog(className, "updateTestPlan","","","Method start");
    Connection con = null;
    PreparedStatement ps = null;
    ResultSet rs = null;
    String tpID[];
    
    if(tpid.contains(","))
    {
      tpID = tpid.split(",");
    }
    else
    {
      tpID = new String[1];
      tpID[0] = tpid;
    }
    
    try
    {
      boolean cluster = false;
      // cinfo, when present, must carry enableCluster; without it the exception skips the rest of
      // the update.
      if(cinfo != null)
        cluster = cinfo.get("enableCluster").getAsBoolean();
      String query;
      long a = (System.currentTimeMillis())/1000;
      for(int i=0;i<tpID.length;i++)
      {
        // Each id is trimmed and parsed, so 3, 4 updates plans 3 and 4.
        query = "update nttestplan_"+Config.getClientId()+" set lastrun = "+a+" where id = "+Integer.parseInt(tpID[i].trim());
        Log.debugLog(className, "updateTestPlan","","","query:"+query);
        long qryStTm = System.currentTimeMillis();
        DBConnectionManager.insertQuery(query);
        long qryEndTm = System.currentTimeMillis() - qryStTm; 
        Log.queryDurationLog(className, "updateTestPlanExecution", -1, qryEndTm, query);
      }
      
      long stime = (System.currentTimeMillis())/1000;
      int isCompleted = 0;
      
      // Same live-run meaning of completed as in updateTPExecutionTable.
      if(isTestRunningOnMaster(String.valueOf(superTr)))
        isCompleted = 1;
      
      if(superTr > 0)
      {
        query = " insert into nttestplanexecution_"+Config.getClientId()+" (netstormtr,testplanid,starttime,completed,totaltestcase,passed,failed,duration,testrunname,description,profileid,release,build,cluster,lastrun,keyword) values("+superTr+",'{"+toIntegerList(tpid)+"}',"+stime+","+isCompleted+","+numScript+",0,0,0,'"+escapeSqlLiteral(trunname)+"','"+escapeSqlLiteral(description)+"',"+profileId+",'"+escapeSqlLiteral(release)+"',"+build+","+cluster+","+stime+",'"+escapeSqlLiteral(keyword)+"');";
        Log.debugLog(className, "updateTestPlan","","","entry in nttestplanexecution, query: "+query);
        long qryStTm = System.currentTimeMillis();
        DBConnectionManager.insertQuery(query);
        long qryEndTm = System.currentTimeMillis() - qryStTm; 
        Log.queryDurationLog(className, "updateTestPlan", -1, qryEndTm, query);
      }
    }
    catch(Exception ex)
    {
      Log.stackTraceLog(className, "updateTestPlan","","","Exception:",ex);
    }
    finally
    {
      NTQueryUtils.closeDBResources(con, ps, rs);
    }
  }
  
  /**
   * Reactivates a resumed super run in its status file. Only the first line changes: stopped or
   * completed becomes active, and the last field becomes processId. Example with processId 0:
   * 1234|completed|h|0|SuperTR|77 becomes 1234|active|h|0|SuperTR|0. An empty file gets a fresh
   * line through writeTestRunStatusInFile, which is the only use of trsFile.
   */
  protected void changeStatusOfSuperTR(int superTR,long processId,File trsFile,int slaveId,String host)
  {
    Log.debugLog(className, "changeStatusOfSuperTR","","","Method Called");
    String line= "";
    String filePath;
    File rdrf;
    FileReader rdrf1;
    BufferedReader bfrd;
    int i = 0;
    try
    {
      filePath = Config.getWorkPath()+"/logs/TR"+superTR+"/TR/TestRunStatus.txt";
      Log.debugLog(className, "changeStatusOfSuperTR","","","filePath:-- "+filePath);
      rdrf = new File(filePath);
      rdrf1 = new FileReader(rdrf);
      bfrd = new BufferedReader(rdrf1);
      String str = "";
      String str1 = "";
      line = bfrd.readLine();
      String[] ar;
      while(line != null)
      {
        if(i == 0)
        {
          line = line.replace("stopped", "active").replace("completed", "active");
          Log.debugLog(className, "changeStatusOfSuperTR","","","line:-- "+line);
          if(line.contains("|"))
          {
            ar = line.split("\\|");
            line = line.replace("|"+ar[ar.length-1],"|"+String.valueOf(processId)).replace("|"+processId+"|", "|0|");
            Log.debugLog(className, "changeStatusOfSuperTR","","","line1:-- "+line);
          }
        }
        str = str+line+System.getProperty("line.separator");
        
        i++;
        line = bfrd.readLine();
      }
      
      Log.debugLog(className, "changeStatusOfSuperTR","","","str check-> "+str);
      
      if(str.equals(""))
      {
        writeTestRunStatusInFile(trsFile, superTR, host,slaveId,"SuperTR",processId);
      }
      else
      {
        FileOutputStream fos = new FileOutputStream(rdrf);
        fos.write(str.getBytes());
        fos.close();
        bfrd.close();
      }
    }
    catch(Exception ex)
    {
      Log.stackTraceLog(className, "changeStatusOfSuperTR","","","Exception:",ex);
    }
   
  }
  
  /**
   * Runs the show-test-logs command and reports whether any output line after the first has tr as
   * its third pipe-separated field. Errors, including lines too short to have that field, give
   * false.
   */
  private boolean isTestRunningOnMaster(String tr)
  {
    Log.debugLog(className, "isTestRunningOnMaster","","","Method start, runningTr:"+tr);
    try
    {
      Vector vecCmdOut = new CmdExec().getResultByCommand("nsu_show_test_logs", " -r -l -R", 0, "dorrerio", "dorrerio");
      Log.debugLog(className, "isTestRunningOnMaster","","","vecCmdOut size:"+vecCmdOut.size());
      if(vecCmdOut.size() > 1)
      {
        for(int i=1;i<vecCmdOut.size();i++)
        {
          if(tr.equals(vecCmdOut.get(i).toString().split("\\|")[2]))
          {
            return true;
          }    
        }
      }  
    }
    catch(Exception ex)
    {
      Log.stackTraceLog(className, "isTestRunningOnMaster","","","Exception:",ex);
    }
    return false; 
  }
  
  /**
   * Builds child status entries from the status file, where every line whose first field is
   * neither superTR nor 0 is a child. Host comes from the worker node map by slave id when the
   * line has one, else from the third field. A child stays active only when the file says active
   * and the remote check confirms it; otherwise it is reported completed. An empty file or an
   * error returns the entries gathered so far.
   */
  protected ArrayList<ChildTRStatus> getChildStatus(int superTR,String filePath,String hostName)
  {
    Log.debugLog(className, "getChildStatus","","","method Start");
    ArrayList<ChildTRStatus> childList = null;
    ChildTRStatus obj = null;
    String line = null;
    HashMap<Integer, String> slaves = null;
    try
    {
       childList = new ArrayList<ChildTRStatus>();
       Log.debugLog(className, "getChildStatus","","","path  "+filePath);
       BufferedReader rdr = new BufferedReader(new FileReader(filePath));
       line = rdr.readLine();
       // The worker map is built from the host in the first line, which is the super run's line
       // when this class wrote the file.
       if(line.split("\\|").length > 3)
        slaves = getHost(line.split("\\|")[2]);
       while(line != null)
       {
         obj = new ChildTRStatus();
         if(!(line.split("\\|")[0].equals(String.valueOf(superTR))) && !(line.split("\\|")[0].equals("0")))
         {
           String[] buf = line.split("\\|");
           if(buf[0] != null && !buf[0].equals(""))
             obj.setChildTR(Integer.parseInt(buf[0]));
           
           obj.setStatus(buf[1]);
           
           if(buf.length > 1)
             obj.setStatus(buf[1]);
           
           if(buf.length > 3)
           {
             obj.setSlaveId(Integer.parseInt(buf[3]));
             obj.setHost(slaves.get(obj.getSlaveId()));
           }
           if(buf.length > 2 && obj.getHost() == null)
             obj.setHost(buf[2]);
           
           if(obj.getStatus() != null && obj.getStatus().equals("active") && isTestRunRunning(obj.getHost(),obj.getChildTR(),hostName))
           {
             obj.setStatus("active");
           }
           else
           {
             obj.setStatus("completed");
           }
           childList.add(obj);
         }
         line = rdr.readLine();
       }
    }
    catch(Exception ex)
    {
      Log.stackTraceLog(className, "getChildStatus","","","Exception",ex);
    }
    return childList;
  }
  
  /**
   * Posts the run number to the host's run-check service and reads the body with
   * Boolean.parseBoolean, so only a body of true, in any case, means running. Any failure gives
   * false.
   */
  public boolean isTestRunRunning(String ipAddress,int testrun,String hostName)
  {
    Log.debugLog(className, "isTestRunRunning","","","Method start, runningTr:"+testrun);
    String status = "false";
    boolean flag= false;
    try 
    {
      String a = ipAddress +"/ProductUI/productSummary/ProductUIUtilityService/isNsTrRunning?access_token=YOUR_ACCESS_TOKEN";
      Log.debugLog(className, "isTestRunRunning","","",""+testrun);
      long qryStTm = System.currentTimeMillis();
      String b = NTUtils.cavTokenPost(a, testrun+"");
      long qryEndTm = System.currentTimeMillis() - qryStTm; 
      Log.debugLog(className, "isTestRunRunning","",""," "+b);
      Log.queryDurationLog(className, "isTestRunRunning", -1, qryEndTm, a);   
      return Boolean.parseBoolean(b);
    }
    catch (Exception e)
    {
      Log.stackTraceLog(className, "isTestRunRunning", "", "", "Exception:",e);
      return flag;
    }
  }
  
  /**
   * True when a child run of the super run on this host is reported active. Errors return true, so
   * callers treat a failed check as the host still busy.
   */
  protected boolean getSlave(String host, int superTR, String hostName)
  {
    Log.debugLog(className, "getSlave","","","method start");
    boolean flag = false;
    try
    {
      ArrayList<ChildTRStatus> childList = getSupertestRunStatus(superTR,"",hostName).getChildStatusList();
      for(int i = 0;i<childList.size();i++)
      {
        ChildTRStatus obj = childList.get(i);
        if(obj.getHost().equals(host) || obj.getHost() == host)
        {
          if(obj.getStatus() == "active" || obj.getStatus().equals("active") && isTestRunRunning(obj.getHost(),obj.getChildTR(),hostName))
            flag = true;
        }
      }
    }
    catch(Exception ex)
    {
      Log.stackTraceLog(className, "getSlave","","","Exception:",ex);
      return true;
    }
    return flag;
  }
  
  /**
   * Returns the controller name of the first slave whose host text contains slaveId as a
   * substring. It returns null when none matches or the cluster info has no slaves.
   */
  protected String getControllerName(String slaveId,JsonObject cJsonObj)
  {
    try
    {
      JsonArray jArray = cJsonObj.get("slaves").getAsJsonArray();
      for(int i=0;i<jArray.size();i++)
      {
        String slav = jArray.get(i).getAsJsonObject().get("slave").getAsString();
        String ctr = jArray.get(i).getAsJsonObject().get("controllerName").getAsString();
        if(slav.contains(slaveId)){
          return ctr;
        }
      }
    }
    catch(Exception ex)
    {
      Log.stackTraceLog(className, "getControllerName","","","Exception:",ex);
    }
    return null;
  }
  
  /**
   * Runs the server-admin command against host to fetch filePath for userName, then logs its
   * output and exit status; a null argument makes it do nothing.
   */
  protected void downloadFileToAnotherMachine(String host,String userName, String filePath)
  {
    Log.debugLog(className, "downloadFileToAnotherMachine","","","method start");
    Process p = null;
    BufferedReader reader = null;
    String cmd = null;
    try
    {
      if(host == null || userName == null || filePath == null)
        return;
      cmd = NSU_SERVER_ADMIN+host + " -z 0 -G '"+userName+"' -f '"+filePath+"'";
      Log.debugLog(className, "downloadFileToAnotherMachine","","","cmd:-- "+cmd);
      p = Runtime.getRuntime().exec(cmd);
      reader = new BufferedReader(new InputStreamReader(p.getInputStream()));
      String line = "";
      if(Log.getDebugLevel() > 2)
        Log.cmdLog(className, "ExecuteCommandToAnotherMachine", "Start", "", "================DOWNLOADING START==================");
      // The output is read to the end before waitFor, so a full output pipe doesn't stall the
      // command.
      while ((line = reader.readLine())!= null) 
      {
        if(Log.getDebugLevel() > 2)
          Log.cmdLog(className, "ExecuteCommandToAnotherMachine", "", "", line);
      }
      if(Log.getDebugLevel() > 2)
        Log.cmdLog(className, "ExecuteCommandToAnotherMachine", "End", "", "================DOWNLOADING END==================");
      
      int exitVal = p.waitFor();
      if (exitVal == 0) 
      {
        exitVal = p.exitValue();
        if (exitVal != 0) 
          Log.cmdLog(className, "downloadFileToAnotherMachine", "Command execution error- ", cmd, " exitValue: " + exitVal);
      } 
      else 
        Log.cmdLog(className, "downloadFileToAnotherMachine", "Exception:-- Command execution error- ", cmd, " exitValue---: " + exitVal);
        
    }
    catch(Exception ex)
    {
      Log.stackTraceLog(className, "downloadFileToAnotherMachine","","","Exception:",ex);
    }
    finally
    {
      try {reader.close();}catch(Exception ex){}
    }
  }
  
  /**
   * Runs command on host through the server-admin prefix when isFullCmd is 0, or as a complete
   * local command line when it is 1; values above 1 count as 0. Output is logged line by line at
   * debug level above 2, and the exit status is logged too. A null command does nothing.
   */
  public static void ExecuteCommandToAnotherMachine(String host,String command,int isFullCmd)
  {
    Log.debugLog(className, "ExecuteCommandToAnotherMachine","","","host:-- "+host + " |  command:-- "+command);
    Process p = null;
    BufferedReader reader = null;
    String cmd = null;
    try
    {
      if(isFullCmd > 1)
        isFullCmd = 0;
      if(command == null)
        return;
      // With isFullCmd 0 and a null host, cmd stays null and exec throws, which is logged.
      if(isFullCmd == 0 && host != null)
        cmd = NSU_SERVER_ADMIN+host + " -z 0 -c '"+command+"'";
      if(isFullCmd == 1)
        cmd = command;
      
      Log.debugLog(className, "ExecuteCommandToAnotherMachine","","","cmd:-- "+cmd);
      p = Runtime.getRuntime().exec(cmd);
      reader = new BufferedReader(new InputStreamReader(p.getInputStream()));
      String line = "";
      if(Log.getDebugLevel() > 2)
        Log.cmdLog(className, "ExecuteCommandToAnotherMachine", "Start", "", "===========================");
      while ((line = reader.readLine())!= null) 
      {
        if(Log.getDebugLevel() > 2)
          Log.cmdLog(className, "ExecuteCommandToAnotherMachine", "", "", line);
      }
      if(Log.getDebugLevel() > 2)
        Log.cmdLog(className, "ExecuteCommandToAnotherMachine", "End", "", "===========================");
      
      int exitVal = p.waitFor();
      if (exitVal == 0) 
      {
        exitVal = p.exitValue();
        if (exitVal != 0) 
          Log.cmdLog(className, "ExecuteCommandToAnotherMachine", "Command execution error- ", cmd, " exitValue: " + exitVal);
      } 
      else 
        Log.cmdLog(className, "ExecuteCommandToAnotherMachine", "Exception:-- Command execution error- ", cmd, " exitValue---: " + exitVal);
        
    }
    catch(Exception ex)
    {
      Log.stackTraceLog(className, "ExecuteCommandToAnotherMachine","","","Exception:",ex);
    }
    finally
    {
      try {reader.close();}catch(Exception ex){}
    }
    
  }
  
  protected HashMap<Integer,String> getHost(String currentHost)
  {
    Log.debugLog(className, "getHost","","","method start");
    ResultSet rs = null;
    Connection con = null;
    PreparedStatement ps = null;

   
    HashMap<Integer,String> lbHost = new HashMap<Integer,String>();
    lbHost.put(0, currentHost);
    String query = null;
    try
    {
      query = "select * from ntworkernodeinfo_"+Config.getClientId();
      Log.debugLog(className, "getHost","","","query\t:--  "+query);
      long qryStTm = System.currentTimeMillis();
      rs = DBConnectionManager.executeQuery(query);
      long qryEndTm = System.currentTimeMillis() - qryStTm;

      Log.queryDurationLog(className, "getHost", -1, qryEndTm, query);
      while(rs.next())
      {
        NTWorkerNodeInfo nsS = new NTWorkerNodeInfo();
        nsS.id = rs.getInt("id");
        nsS.tomcat_ip = rs.getString("tomcat_ip");
        nsS.tomcat_port = rs.getInt("tomcat_port");
        nsS.controller_name = rs.getString("controller_name");
        nsS.protocol = rs.getString("protocol");
        nsS.cavmon_port = rs.getInt("cavmon_port");
        nsS.active = rs.getBoolean("active");
        nsS.weight = rs.getInt("weight");

        if (nsS.protocol != null && nsS.tomcat_ip != null && nsS.tomcat_port != 0) {
          String url = nsS.protocol + "://" + nsS.tomcat_ip + ":" + nsS.tomcat_port;
          lbHost.put(nsS.id, url);
        }
      }
    }
    catch(Exception ex)
    {
      Log.stackTraceLog(className, "getHost","","","Exception:",ex);
      return lbHost;
    }
    finally
    {
      NTQueryUtils.closeDBResources(con, ps, rs);
    }
    return lbHost;
  }
  
  /**
   * Marks a run finished in the status file, replacing TR|active with TR|stopped while a stop is
   * in progress, else with TR|completed. The whole file is read and rewritten. Synchronized per
   * instance, so two updates through one executor don't overwrite each other.
   */
  protected synchronized void updateTestRunStatusFile(int superTR,File trsFile)
  {
    Log.debugLog(className, "updateTestRunStatusFile","","","test run completed:"+superTR);
    String line= "";
    try
    {
      FileReader rdrf = new FileReader(trsFile);
      BufferedReader bfrd = new BufferedReader(rdrf);
      String str = "";
      while ((line = bfrd.readLine()) != null) 
      {
        str = str+line+System.getProperty("line.separator");
      }
    
      if(str.contains(superTR+"|active"))
      { 
        if(NTTestPlanExecuter.isStoppedTR)
          str = str.replace(superTR+"|active", superTR+"|stopped");
        else
          str = str.replace(superTR+"|active", superTR+"|completed");
      }
    
      FileOutputStream fos = new FileOutputStream(trsFile);
      fos.write(str.getBytes());
      fos.close();
      bfrd.close();
    }
    catch(Exception ex)
    {
      Log.stackTraceLog(className, "updateTestRunStatusFile","","","Exception:",ex);
    }
  }
  
  // without a product key, as stopTestRun takes a null hostName
  public boolean stopTestplan(int superTR,String ipAddress)
  {
    return stopTestplan(superTR,ipAddress,null);
  }

  /**
   * Stops a super run and its children. It sets the shared stop flag and, while NTTestPlanExecuter
   * reports it is waiting on a run, sleeps up to four times 10 seconds. It then stops the super
   * run remotely. With a status file, every child still running is stopped and marked, then the
   * thread recorded as the process id is stopped and the super line marked. It returns false as
   * soon as a child won't stop, and the flag is cleared in finally.
   */
  public boolean stopTestplan(int superTR,String ipAddress,String hostName)
  {
    Log.debugLog(className, "stopTestplan","","","Method start:");
    try
    {
      NTTestPlanExecuter.isStoppedTR = true;
      int count = 0;
      while(NTTestPlanExecuter.isWaitForRunningTR)
      {
        if(++count == 5)
          break;
        Thread.sleep(10000);
      }
      
      //stop super TR
      stopTestRun(superTR,ipAddress,hostName);
      
      SuperTestRunDetails  supertrDetail ;
      String filePath = Config.getWorkPath()+"/logs/TR"+superTR+"/TR/TestRunStatus.txt"; 
      File trsFile = new File(filePath);
      if(trsFile.exists())
      {
        supertrDetail = getSupertestRunStatus(superTR,"",hostName);
        ArrayList<ChildTRStatus> childList = supertrDetail.getChildStatusList();
        ChildTRStatus sd;
        for(int i=0;i< childList.size();i++)
        {
          sd = childList.get(i);
          if(sd.getStatus().equals("active"))
          {
            if(isTestRunRunning(sd.getHost(),sd.getChildTR(),hostName))
            {
              if(!(stopTestRun(sd.getChildTR(),sd.getHost(),hostName)))
                return false;
              else
              {
                updateTestRunStatusFile(sd.getChildTR(), trsFile);
              }
            }
          }
        }
        
        if(supertrDetail.getProcessId() != 0)
        {
          if(stopProcessID(supertrDetail.getProcessId()))
          {
            updateTestRunStatusFile(superTR, trsFile);
            return true;
          }
          else
          {
            return false;
          }
        }
        else
        {
          updateTestRunStatusFile(superTR, trsFile);
          return true;
        }
      }
      else
      {
        // Without a status file the super run is stopped a second time, and that result is
        // returned.
        if(!stopTestRun(superTR,ipAddress,hostName))
          return false;
        else
          return true;
      }
    }
    catch(Exception ex)
    {
      Log.stackTraceLog(className, "stopTestplan","","","Exception:",ex);
    }
    finally
    {
    NTTestPlanExecuter.isStoppedTR = false;
    }
    return false;
  }
  
  /**
   * Finds the live thread in this JVM with the given id and stops it with Thread.stop. Returns
   * true whether or not a thread matched, and false only on an exception.
   */
  public boolean stopProcessID(int pid)
  {
    Log.debugLog(className, "stopProcessID","","","" +" method started");
    try
    {
      int id = pid;
      for (Iterator<Thread> iterator = Thread.getAllStackTraces().keySet().iterator(); iterator.hasNext();) 
      {
        Thread thread = iterator.next();
        Log.debugLog(className, "stopProcessID","","","ThreadId-> "+thread.getId());
        if (thread.getId() == id)
        {
          thread.stop();
          break;
        }
      }
    }
    catch(Exception ex)
    {
      Log.stackTraceLog(className, "stopProcessID","","","Exception:",ex);
      return false;
    }
    return true;
  }
  
  /**
   * Asks the dashboard service on ipAddress to stop the run, adding the product key with spaces
   * encoded as %20 when one is given. True when the JSON reply's TestStopped is stopInProgress or
   * stopped. False for run 0, an empty reply, any other value, or an error.
   */
  public boolean stopTestRun(int superTR,String ipAddress,String hostName)
  {
    Log.debugLog(className, "stopTestRun","","","Method start:"+hostName);
    String inputLine = "";
    try 
    {
      if(superTR == 0)
        return false;
      String a;
      if(hostName != null)
        a = ipAddress +"/DashboardServer/web/StopTestRunService/stopTestRunNormal?stopType=-f&permission=7&testRun="+superTR+"&productKey="+hostName.replace(" ", "%20");
      else
        a = ipAddress +"/DashboardServer/web/StopTestRunService/stopTestRunNormal?stopType=-f&permission=7&testRun="+superTR;
      
      Log.debugLog(className, "stopTestRun","","","nsAddress: "+a);
      long qryStTm = System.currentTimeMillis();
      inputLine = NTUtils.cavToken(a);
      long qryEndTm = System.currentTimeMillis() - qryStTm;
      Log.queryDurationLog(className, "stopTestRun", -1, qryEndTm, a);
      if(inputLine != null)
        Log.debugLog(className, "stopTestRun","","","inputLine: "+inputLine);
      if(inputLine == null || inputLine.equals(""))
        return false;
      
      String result = ((JsonObject)parser.parse(inputLine)).get("TestStopped").getAsString();
      if(result.equals("stopInProgress") || result.equals("stopped"))
        return true;
      else
        return false;
    }
    catch(Exception ex)
    {
      Log.stackTraceLog(className, "stopTestRun","","","Exception:",ex);
      return false;
    }
  }
  
  /**
   * True when no child marked active is still running, and the scan stops at the first child still
   * running. Children marked active whose run has ended are rewritten as completed in the status
   * file along the way.
   */
  protected boolean isAllChildTrCompleted(int superTR,String hostName)
  {
    Log.debugLog(className, "isAllChildTrCompleted","","","Method Start:"+superTR);
    boolean isCompleted = true;
    String path = Config.getWorkPath()+"/logs/TR"+superTR+"/TR/";
    File trsFile = new File(path + "TestRunStatus.txt");
    SuperTestRunDetails supertrDetail = null;
    try
    {
      supertrDetail = getSupertestRunStatus(superTR,"",hostName);
      Log.debugLog(className, "isAllChildTrCompleted","","","TRlist==>:"+supertrDetail);
      ArrayList<ChildTRStatus> childList = supertrDetail.getChildStatusList();
      Log.debugLog(className, "isAllChildTrCompleted","","","childList==>:"+childList);
      for(int i=0;i< childList.size();i++)
      {
        if(childList.get(i).getStatus().equals("active") || childList.get(i).getStatus() == "active")
        {
          if(isTestRunRunning(childList.get(i).getHost(),childList.get(i).getChildTR(),hostName))
          {
            isCompleted = false;
            break;
          }
          else
          {
            updateTestRunStatusFile(childList.get(i).getChildTR(),trsFile);
          }
        }
      }
    }
    catch(Exception ex)
    {
      Log.stackTraceLog(className, "isAllChildTrCompleted","","","Exception:",ex);
    }
    return isCompleted;
  }
  
  /**
   * Get next available Test Run
   * @return
   */
  protected int getNextTR() 
  {
    int result = readTestRunIdFile();
    return result;
  }

  /**
   * create directory against test Run
   * @return
   */
  protected int generateTR() 
  {
    // Reserves the next run number and creates its log directory, e.g. logs/TR1235; if the counter
    // file can't be read, the number is 0.
    int result = getNextTR();
    new File(logsPath+result).mkdirs();
    return result;
  }
  
  /**
   *  Copy the project to defined work location
   * @param copyPath
   * @param path
   * @return
   */
  public String CopyProject(String copyPath, String path) 
  {
    Log.debugLog(className, "copyProject","","","Method Start");
    String newPath = path;
    
    try 
    {
      Log.debugLog(className,"","","","copyProject: {"+copyPath+"   |    "+path+"  }");
      File f = new File(copyPath);
      if(!f.exists())
        f.mkdirs();
      
      // The new location is copyPath plus the second-to-last part of path: /w/proj/pom.xml with
      // copyPath /c/ gives /c/proj/. The cp then copies the directory that holds pom.xml.
      newPath = copyPath+path.split("\\/")[path.split("\\/").length-2]+"/";
      
      String cmd = "cp -r "+path.replace("pom.xml", "")+" "+copyPath;
      Process process = Runtime.getRuntime().exec(cmd);
      int status = process.waitFor();
      
      
      Log.debugLog(className,"cmd","","","cmd:-- "+cmd);
    } 
    catch (Exception e) 
    {
      Log.stackTraceLog(className,"CopyProject","","","Exception:",e);
    }
    
    
    return newPath;
  }
  
  /**
   * Runs a Maven clean and compile of the project at folder and scans its output. After a line
   * with [ERROR] COMPILATION ERROR, isError becomes true. Every [ERROR] line up to BUILD FAILURE
   * is collected without its tag into errorMSG, an array of {msg}, and into errorSTR, joined by
   * line separators. On an exception isError is true and errorMSG holds the exception message as
   * text.
   */
  protected JsonObject checkCompilationError(File folder,JsonObject resObj)
  {
    Log.debugLog(className,"checkCompilationError","","","Method start");
    Process p = null;
    BufferedReader reader = null;
    String cmd = null;
    
    try
    {
      if(resObj == null)
        resObj = new JsonObject();
      
       cmd = "mvn clean test-compile compile -f "+folder.toString();
       Log.debugLog(className, "checkCompilationError","","", " command:- "+cmd);
       
       p = Runtime.getRuntime().exec(cmd);
       reader = new BufferedReader(new InputStreamReader(p.getInputStream()));
       String line = "";
       
       boolean isCompError = false;
       resObj.addProperty("isError", isCompError);
       JsonArray jArray = null;
       String err="";
       while ((line = reader.readLine())!= null) 
       {
         if(line.trim().contains("[ERROR] COMPILATION ERROR"))
         {
           isCompError = true;
           jArray = new JsonArray();
           resObj.addProperty("isError", isCompError);
           continue;
         }
         if(line.trim().contains("BUILD FAILURE"))
           isCompError = false;
         
         if(isCompError == true && line.trim().contains("[ERROR]"))
         {
           JsonObject jObj = new JsonObject();
           jObj.addProperty("msg", line.trim().replace("[ERROR]", "").trim());
           err=err+line.trim().replace("[ERROR]", "").trim()+System.lineSeparator();
           jArray.add(jObj);
         } 
       }
       
       int exitVal = p.waitFor();
       if (exitVal == 0) 
       {
         exitVal = p.exitValue();
         if (exitVal != 0) 
           Log.cmdLog(className, "mavenExecution", "Command execution error- ", cmd, " exitValue: " + exitVal);
       } 
       else 
         Log.cmdLog(className, "mavenExecution", "Exception:-- Command execution error- ", cmd, " exitValue---: " + exitVal);

       reader.close();
       if(jArray != null)
       {
         resObj.add("errorMSG", jArray);
         resObj.addProperty("errorSTR", err);
       }
    }
    catch(Exception ex)
    {
      Log.stackTraceLog(className, "checkCompilationError", "", "", "Exception:",ex);
      resObj.addProperty("isError", true);
      resObj.addProperty("errorMSG", ex.getMessage());
    }
    
    return resObj;
  }
  
  /**
   * Loads the Maven project linked to the test case through its Selenium record into projectId,
   * projectPath, ProjectName and ProjectType. testCasePath is the part from /src/ of a Java file
   * in the project named after scriptName; a/b/LoginTest.java leads to LoginTest.java. It is empty
   * when the project folder is missing or the file lies outside a src directory.
   */
  protected JsonObject getProjectDetails(int tcid , String scriptName)
  {
    Log.debugLog(className, "getProjectDetails","","","method started");
    ResultSet rs = null;
    Connection con = null;
    PreparedStatement ps = null;
    JsonObject resObj = new JsonObject();
    try
    {
      String query = "select * from ntmavenprojectdetail_"+Config.getClientId()+" where projectid=(select projectid from ntseleniumrecord_"+Config.getClientId()+" where tcid="+tcid+")";
      Log.debugLog(className, "getProjectDetails","","","Query: "+query);
      long qryStTm = System.currentTimeMillis();
      rs = DBConnectionManager.executeQuery(query);
       long qryEndTm = System.currentTimeMillis() - qryStTm;
       Log.queryDurationLog(className, "getProjectDetails", -1, qryEndTm, query); 
      while(rs.next())
      {
        resObj.addProperty("projectId", rs.getInt("projectid"));
        resObj.addProperty("projectPath", rs.getString("project_path"));
        resObj.addProperty("ProjectName", rs.getString("project_name"));
        resObj.addProperty("ProjectType", rs.getString("project_type"));
        
        String[] buf =  scriptName.split("/");
        String[] buf1 = buf[buf.length - 1].split("\\.");
       
        File folder = new File(rs.getString("project_path").replace("pom.xml", ""));
        if(!folder.exists())
        {
          Log.debugLog(className, "getProjectDetails","","","file: "+folder.getPath());
          resObj.addProperty("testCasePath", "");
          continue;
        }
        
        File f = NTScriptParser.getFileList(folder, buf1[buf1.length-2]+".java");
        
        if(f.toString().indexOf("/src/") != -1)
          resObj.addProperty("testCasePath", f.toString().substring(f.toString().indexOf("/src/"), f.toString().length()));
        else 
          resObj.addProperty("testCasePath", "");
      }
    }
    catch(Exception ex)
    {
      Log.stackTraceLog(className, "getProjectDetails","","","Exception: ",ex);
    }
    finally
    {
      NTQueryUtils.closeDBResources(con, ps, rs);
    }
    return resObj;
  }
  
  /**
   * Treats etc/test_run_id beside the work path as a counter. The last line is read, incremented
   * and written back as the only content, so 1234 becomes 1235 and 1235 is returned. Returns 0 on
   * any error.
   */
  public int readTestRunIdFile() 
  {
    Log.debugLog(className, "readTestRunIdFile","","","Method start:");
    BufferedReader reader = null;
    String inputLine = null;
    int result = 0;
    try 
    {
      String FILE_PATH = Config.getWorkPath() + "/../etc/test_run_id";
      if (Log.getDebugLevel() > 2)
        Log.debugLog(className, "readTestRunIdFile","","","FILE_PATH:" + FILE_PATH);
      File logFile = new File(FILE_PATH);
      FileReader fr = new FileReader(logFile);
      reader = new BufferedReader(fr);
      
      String line;
      while ((line = reader.readLine()) != null) 
      {
        inputLine = line;
      }
      reader.close();
      if (Log.getDebugLevel() > 2)
        Log.debugLog(className, "readTestRunIdFile","","","inputLine:" + inputLine);

      FileWriter wr = new FileWriter(logFile);
      result = Integer.parseInt(inputLine);
      result++;
      wr.write(result+"");
      wr.close();
    } 
    catch (Exception ex) {
      Log.stackTraceLog(className, "readTestRunIdFile","","","Exception:",ex);
    } 

    return result;
  }
  
  /**
   * Holds one row of the worker node table while getHost builds URLs; the initial values apply
   * only until the row is read.
   */
  public class NTWorkerNodeInfo 
  {
    int id = 0;
    String tomcat_ip;
    int tomcat_port = 8080;
    String controller_name;
    String protocol;
    int cavmon_port = 7865;
    boolean active = false;
    int weight = 0;
  }
  
  /**
   * One script object row: a scenario id, its test case id and the script object JSON text, which
   * is {} in the fallback of gettingScriptObject.
   */
  public class scriptObjData
  {
    public String sid;
    public int tcid = 0;
    public String scriptObject;
    scriptObjData(String sid,int tcid,String sObj)
    {
      this.sid = sid;
      this.tcid = tcid;
      this.scriptObject = sObj;
    }

  }
 
  /**
   * Filled by Gson from the request's testplandetails object by field name; tpid may hold several
   * comma-separated plan ids.
   */
  public class testPlanDetails
  {
    public String tpid;
    int netstormtr = 0;
    int totaltestcase = 0;
    String testrunname;
    String description;
    int profileid = 0;
    String release;
    int build = 0;
    ArrayList<NTTestPlanExecuter.testplanDTO> testplandetail; 
    long maxExecution = -1;
    String selectorprofile;
    String mailTo;
    String mailBody;
    String mailSubject;
  }
  
  /**
   * Pairs the rewritten request from creatingProfile with its space-separated list of profile file
   * names.
   */
  class JsoS
  {
    JsonObject detail;
    String prPaths;
    public JsoS(JsonObject dts,String prPaths)
    {
      this.detail = dts;
      this.prPaths = prPaths;
    }
  }
  
  /**
   * Process-wide defaults that getNTKeywords overwrites from Config. executeTestPlan sets
   * MAX_TESTCASE_PER_RUN from each request, so the most recent request's value applies to all.
   */
  public static class NTKeywords
  {
    public static int MAX_TESTCASE_PER_RUN  = 10;
    public static int maxTRCount = 1;
    public static int nsTrTimeout = 300000;
    public static int waitBtnTr = 5000;
    public static boolean copyScriptsToSlave = false;
  }
  
  /**
   * creates a test scenario on the basis of the script and user configuration on the server.
   * and runs that test scenario right after the test scenario is created.
   * @param response
   * @return
   */
  public HashMap<String,String> createTestScenarioData(String response)
  {
    // Writes the scenario text to a hidden per-user file in /tmp, then runs the create-scenario
    // command for the first script and starts the scenario. resMap gets status success with
    // queryParam testRun=<n>, or status fail with errorStr holding the command output or a fixed
    // message.
    Log.debugLog(className, "getKeywordListToBeAdd", "","", "createTestScenarioData "+ response);
    HashMap<String,String> resMap = new HashMap<String, String>();
    FileWriter writer = null;
    StringBuilder scenarioData = new StringBuilder();
    try
    {
      // Parsed with json-simple, so integer values arrive as Long.
      JSONObject metaJsonObject = (JSONObject)new JSONParser().parse(response);
      String scriptName = "";
      File testCaseFile = new File("/tmp/."+metaJsonObject.get("userName").toString().trim()+".TestScript"); 
      writer = new FileWriter(testCaseFile);
      getCommonScenData(metaJsonObject, scenarioData);
      scenarioData.append("SCHEDULE ALL Start START IMMEDIATELY "+"\n");
      scenarioData.append("SCHEDULE ALL RampUp RAMP_UP ALL IMMEDIATELY "+"\n");
      scenarioData.append("SCHEDULE ALL Stabilize STABILIZATION TIME 0" +"  "+"\n");
      scenarioData.append("SCHEDULE ALL RampDown RAMP_DOWN ALL IMMEDIATELY"+ " "+"\n");
      scenarioData.append("G_MAX_CON_PER_VUSER ALL 0 1 1 1 1 1 "+"\n");
      scenarioData.append("G_TRACING ALL 4 1 0 0 0 0 "+"\n");
      scenarioData.append("G_REPORTING ALL 2 "+"\n");
      scenarioData.append("TNAME Script Test "+"\n");
      scenarioData.append("DEBUG_TRACE 1 "+"\n");
      scenarioData.append("G_DEBUG ALL 1 "+"\n");
      scenarioData.append("G_RBU_HAR_TIMEOUT  ALL 60 30"+"\n");
      scenarioData.append("G_RBU_REMOTE_DEBUGGING ALL 1"+"\n");
      scenarioData.append("NJVM_CLASS_PATH "+Config.getWorkPath()+"/webapps/DashboardServer/WEB-INF/lib/ntMigration.jar "+"\n");
      String rbuLine = "G_RBU ALL ALL 1 1 1 1 1 0";
      scenarioData.append("G_RBU ALL ALL 1 1 1 1 1 0 "+"\n");
      
      if (scenarioData.indexOf(rbuLine) == -1)
          scenarioData.append(rbuLine).append("\n");
      
      scenarioData.append("HEALTH_MONITOR 0 "+"\n");
      try
      {
          if(metaJsonObject.get("keyword") != null) 
          {
            JSONObject unsupportedkeys= null;
            if(metaJsonObject.get("unusedkeyword") != null)
              unsupportedkeys = (JSONObject)metaJsonObject.get("unusedkeyword");
            JSONObject obj = (JSONObject)metaJsonObject.get("keyword");
            if(obj != null)
            {
              for (Object objStr : obj.entrySet() ) 
              {
                // For each requested keyword, an existing line starting with that keyword is
                // replaced by KEY value. If the keyword name appears nowhere in the text, the line
                // is appended instead. Example: G_DEBUG with ALL 2 replaces G_DEBUG ALL 1 with
                // G_DEBUG ALL 2.
                scenarioData = getUpdatedKeyword(((Map.Entry)objStr).getKey().toString(),scenarioData, ((Map.Entry)objStr).getKey()+" "+obj.get(((Map.Entry)objStr).getKey()));
                if(!scenarioData.toString().contains(((Map.Entry)objStr).getKey().toString()))
                  scenarioData.append(((Map.Entry)objStr).getKey()+" "+obj.get(((Map.Entry)objStr).getKey())+" "+"\n");
              }
              
              // Split once before any removal. For each unsupported keyword, every line containing
              // its name is cut starting at the first place the name occurs in the text, for that
              // line's length.
              String[] splittedList  = scenarioData.toString().split("\n");
              if(unsupportedkeys != null)
              {
                for (Object objStr : unsupportedkeys.entrySet() ) 
                {
                  for(int i = 0; i < splittedList.length; i++)
                  {
                    if(splittedList[i].contains(((Map.Entry)objStr).getKey().toString()))
                    {
                      int startIndex = scenarioData.indexOf(((Map.Entry)objStr).getKey().toString());
                      int endIndex = startIndex + splittedList[i].length();
                      scenarioData.replace(startIndex, endIndex, "");
                    }
                  }
                } 
              }
              
              Log.debugLog(className, "getKeywordListToBeAdd", "","", "createTestScenarioData 3: "+ new Gson().toJson(scenarioData));
            }
          }
      } catch (Exception e)
      {
        Log.stackTraceLog("RBUScriptByJsonUtils", "createTestScenarioData", "", "","Exception:",e);
      }
      
      writer.write(scenarioData.toString());
      writer.close();
      // The scenario is created for the first entry's script when scriptTestDetails is present,
      // else for the top-level scriptName.
      if(metaJsonObject.get("scriptTestDetails") != null )
      {
        JSONArray scriptTestDetails = (JSONArray) metaJsonObject.get("scriptTestDetails");
        if(scriptTestDetails.size() > 0)
          scriptName = ((JSONObject) scriptTestDetails.get(0)).get("scriptName").toString().trim();
      }
      else
        scriptName = metaJsonObject.get("scriptName").toString().trim();;
      
      String command = "nsi_create_test_scen";
      
      String userName = metaJsonObject.get("userName").toString().trim();
      
      // As in addCookie, the default user name maps to the admin workspace folder.
      String userName1 = (userName.equals("dorrerio"))? "admin" : userName;
      String profileName = TestAssetUtility.getActiveWorkProfile(userName);
      String workloc = userName1+"/"+profileName;
      String arguments = "-s "+workloc+"/"+metaJsonObject.get("projectName").toString().trim()+"/"+metaJsonObject.get("subProjectName").toString().trim()+"/"+
          scriptName+" "+"-u "+metaJsonObject.get("userName").toString().trim()+" "+
              "-n "+metaJsonObject.get("numUser").toString();
      
      CmdExec cmdExec = new CmdExec();
      Vector vectOutput = null;
      vectOutput = cmdExec.getResultByCommand(command, arguments, 1, "dorrerio", "dorrerio");
      
      if(vectOutput.size() > 0 )
        System.out.println(vectOutput.get(0).toString()+", "+vectOutput.size());
      
      if((vectOutput != null) && (vectOutput.size() > 0))
      {
        if(!vectOutput.get(0).toString().toLowerCase().contains("error"))
        {
          try
          {
            vectOutput = cmdExec.getResultByCommand("nsu_start_test", "-n "+vectOutput.get(0).toString()+" -S test_script -u "+metaJsonObject.get("userName").toString().trim()+" -W "+workloc, 1, "dorrerio", "dorrerio");
          }
          catch (Exception e)
          {
            e.printStackTrace();
          }
          if((vectOutput != null) && (vectOutput.size() > 0))
          {
            // A start counts as successful only when the first output line has the started message
            // and there are exactly two lines; the second line is the run number.
            if(vectOutput.get(0).toString().toLowerCase().contains("netstorm started successfully")  && (vectOutput.size()==2))
            {
              String testRun = "";
              String statusStartTime =ExecutionDateTime.convertDateTimeStampToFormattedString(System.currentTimeMillis(), "MM/dd/yyyy HH:mm:ss", TimeZone.getDefault());
              testRun = "testRun="+vectOutput.get(1).toString().trim();
              resMap.put("status", "success");
              resMap.put("queryParam", testRun);
            }
            else
            {
              if((vectOutput != null) && (vectOutput.size() > 0))
              {
                String errorStr = "";
                int i=0;
                
                // Joins every output line with newlines into errorStr.
                while(true)
                {
                  errorStr = errorStr+vectOutput.get(i++)+"\n";
                  if(i == vectOutput.size())
                    break;
                }
                
                resMap.put("status", "fail");
                resMap.put("errorStr", errorStr);
              }
              else
              {
                
                resMap.put("status", "fail");
                resMap.put("errorStr", "Error in starting Test.");
              } 
            }
          }
          else
          {
            resMap.put("status", "fail");
            resMap.put("errorStr", "Error in starting Test.");
          }
        }
        else
        {
          resMap.put("status", "fail");
          resMap.put("errorStr", vectOutput.get(0).toString());
        }
      }
      else
      {
        resMap.put("status", "fail");
        resMap.put("errorStr", "Error in create Test scenario.");
      }
    }catch (Exception e)
    {
      e.printStackTrace();
      resMap.put("status", "fail");
      resMap.put("errorStr", "Exception in creating test scenario and running test.");
    }
    return resMap;
  }
  
  /**
   * Replaces the first line whose first token equals keywordName with newstr. If an earlier line
   * already contains newstr, the loop stops and nothing changes. Returns the same builder.
   */
  private StringBuilder getUpdatedKeyword(String keywordName,StringBuilder scenData,String newstr)
  {
    try
    {
      String[] splittedList  = scenData.toString().split("\n");
      for(int i = 0; i < splittedList.length; i++)
      {
        if(splittedList[i].contains(newstr))
        {
          break;
        }
        else if(splittedList[i].trim().split(" ")[0].equals(keywordName))
        {
          int startIndex = scenData.indexOf(splittedList[i]);
          int endIndex = startIndex + splittedList[i].length();
          scenData.replace(startIndex, endIndex, newstr);
          break;
        }
      }
    }catch (Exception e)
    {
      Log.stackTraceLog("RBUScriptByJsonUtils", "getChangedKeyword", "", "","Exception:",e);
    }
    return scenData;
  }
  
  /**
   * Appends one SGRP line per script, named TestGroup_0, TestGroup_1 and so on, plus a selector
   * profile line when profileName is set. Then it adds a session count equal to the sum of
   * userIteration: two scripts with userIteration 3 and 4 give SCHEDULE ALL Duration DURATION
   * SESSIONS 7. Without scriptTestDetails, a single TestGroup is built from top-level fields.
   * Errors are printed, and the text stays as far as it got.
   */
  private void getCommonScenData(JSONObject metaJsonObject, StringBuilder scenarioData)
  {
    try
    {
      if(metaJsonObject.get("scriptTestDetails") != null )
      {
        JSONArray scriptTestDetails = (JSONArray) metaJsonObject.get("scriptTestDetails");
        int duration = 0;
        for(int i = 0; i < scriptTestDetails.size(); i++)
        {
          JSONObject scriptObj = (JSONObject) scriptTestDetails.get(i);
          scenarioData.append("SGRP"+" "+"TestGroup_"+i+" "+"NA"+" "+"NA"+" "+"Internet"+" "+"0"+" "+scriptObj.get("project").toString()+
              "/"+scriptObj.get("subproject").toString()+"/"+scriptObj.get("scriptName").toString()+"/"+" "+scriptObj.get("numUser").toString()+"\n");
          if(scriptObj.get("profileName") != null)
          {
            // .json is added here because creatingProfile stores profileName without it.
            scenarioData.append("G_RBU_SELECTOR_MAPPING_PROFILE TestGroup_"+i+ " 1 "+scriptObj.get("profileName").toString()+".json\n");
          }
          duration = duration + Integer.parseInt(scriptObj.get("userIteration").toString()); 
          
        }
        scenarioData.append("SCHEDULE ALL Duration DURATION SESSIONS "+duration+"\n");
      }
      else
      {
        scenarioData.append("SGRP"+" "+"TestGroup"+" "+"NA"+" "+"NA"+" "+"Internet"+" "+"0"+" "+metaJsonObject.get("project").toString()+
            "/"+metaJsonObject.get("subproject").toString()+"/"+metaJsonObject.get("scriptName").toString()+"/"+" "+metaJsonObject.get("numUser").toString()+"\n");
        
        scenarioData.append("SCHEDULE ALL Duration DURATION SESSIONS "+metaJsonObject.get("userIteration").toString()+"\n");
      }
      //maxParallelExecution
      if(metaJsonObject.get("maxParallelExecution") != null)
      {
        // json-simple gives integers as Long, so the cast holds for integer input; a decimal value
        // fails the cast.
        long maxParallelExec = (long) metaJsonObject.get("maxParallelExecution") ;
        scenarioData.append("ENABLE_FCS_SETTINGS "+"1 "+maxParallelExec+"\n");
      }
      
      // Each mapping adds G_SERVER_HOST ALL <recordedHost> <actualhost>.
      if(metaJsonObject.get("hostMapping") != null)
      {
        JSONArray arr = (JSONArray)metaJsonObject.get("hostMapping");
        for(int i=0;i<arr.size();i++)
        {
          JSONObject minJson = (JSONObject)arr.get(i);
          String recordedHost = (String)minJson.get("recordedHost");
          String actualHost = (String)minJson.get("actualhost");
          scenarioData.append("G_SERVER_HOST ALL "+recordedHost+" "+actualHost+"\n");
        }
        
      }
    }catch (Exception e)
    {
      e.printStackTrace();
    }
  }
}
