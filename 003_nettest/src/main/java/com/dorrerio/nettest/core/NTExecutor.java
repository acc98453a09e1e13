/*
 * Drives test plan execution. executeTestPlan turns a JSON request into an NTExecutionDTO,
 * rewrites scripts, builds selector profiles, opens or resumes a super test run, seeds one history
 * row per test case and hands the work to NTTestPlanExecuter and NTTestNGExecutor threads. Run
 * state lives in the nttestplanexecution_ and nttestcaseexecutionhistory_ tables, keyed by client
 * id and super TR, and in a pipe-separated TestRunStatus.txt under logs/TR<superTR>/TR whose lines
 * read id|status|host|slaveId|type|processId. Reporting methods join history with test case
 * records to count pending, executing, failed and passed cases, and the stop, resume and delete
 * methods rewrite both the tables and the status file. Whether a run is live is asked of its host
 * over HTTP or read from this JVM's threads, and remote work goes through shell commands.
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
import java.io.InputStreamReader;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.Vector;
import java.util.stream.Collectors;

public class NTExecutor extends Thread {
  
  private static String className="NTExecutor";
  /**
   * Shared by every instance and by the executor threads for all JSON parsing and serialising in
   * this class.
   */
  protected static Gson gson = new Gson();
  protected static JsonParser parser = new JsonParser();
  protected String RUNNING_TR;
  /**
   * The run id is appended with no separator, so super TR 42 maps to <work>/logs/TR42, the same
   * folder that the status-file methods rebuild from Config.getWorkPath() on their own.
   */
  private final String logsPath = Config.getWorkPath() + "/logs/TR";
  
  /* Prefix of the command used to run commands on another machine */
  public static final String NSU_SERVER_ADMIN = "nsu_server_admin -i -s ";

  public NTScriptUtils ntScriptUtils = null;
  /**
   * Created on the first sendExecutionReport call and reused after that.
   */
  private NTReportData ntReportData = null; 

  /**
   * Shared command runner, created lazily by deleteTestRun and startSuperTestRun;
   * isTestRunningOnMaster makes its own.
   */
  public CmdExec cmdExec = null;

  private static NTKeywords ntKeywords;

  /*---------------------------------------------------------------------------------------------------
   * Constructor
   *---------------------------------------------------------------------------------------------------*/
  public NTExecutor() {
    // Every construction applies the config overrides to NTKeywords' static fields again, so a
    // changed config value reaches every executor created after it.
    getNTKeywords();
  }

  public static NTKeywords getNTKeywords() {
    // A setting is overridden only when its config value is non-empty. All the parses share one
    // try block, so a non-numeric value logs the exception and leaves that key and every key after
    // it at their previous values.
    try {
      if (!Config.getValue("nt.max.testcase.per.run").equals("")) {
        NTKeywords.MAX_TESTCASE_PER_RUN = Integer.parseInt(Config.getValue("nt.max.testcase.per.run"));
      }

      if (!Config.getValue("nt.waitTime.between.two.tr").equals("")) {
        NTKeywords.waitBtnTr = Integer.parseInt(Config.getValue("nt.waitTime.between.two.tr"));
      }

      if (!Config.getValue("nt.maxTestRun").equals("")) {
        NTKeywords.maxTRCount = Integer.parseInt(Config.getValue("nt.maxTestRun"));
      }

      if (!Config.getValue("tr.ns.timeout").equals("")) {
        NTKeywords.nsTrTimeout = Integer.parseInt(Config.getValue("tr.ns.timeout"));
      }

      if (!Config.getValue("nt.copyscripts.to.slave.per.run").equals("")) {
        // Boolean.parseBoolean is true only for the text true in any case, so any other non-empty
        // value turns copying off.
        NTKeywords.copyScriptsToSlave = Boolean.parseBoolean(Config.getValue("nt.copyscripts.to.slave.per.run"));
      }
    } catch (Exception e) {
      Log.stackTraceLog(className, "getNTKeywords", "", "", "Exception:",e);
    }

    return ntKeywords;
  }


  @Override
  public void run() {
  }

  /**
   * This method execute the Json which is coming request body
   * @param scriptDetails
   * @return summary as json string
   **/
  public String executeTestPlan(String nsAddress, String scriptDetails) {
    // Returns the summary JSON as text. It stays "{}" when scriptDetails is null, when a super TR
    // cannot be started or when any step throws, because the result properties are added only at
    // the very end.
    final String methodName = "executeTestPlan";
    if (Log.getDebugLevel() > 3) Log.debugLog(className, methodName, "", "", "nsAddress: " + nsAddress + "  scriptDetails: " + scriptDetails);
    JsonObject outputSummary = new JsonObject();
    try {
      if (scriptDetails != null) {
        // size is a 0/1 flag for a non-empty scriptTestDetails array. SBSize counts every test
        // case across scriptTestDetails and, for TestNG requests, seleniumScriptsDetails, so 3
        // scripts plus 2 selenium cases give size 1 and SBSize 5.
        int size = 0;
        int SBSize = 0;
        NTExecutionDTO dto = new NTExecutionDTO();

        dto.setScriptDetails(scriptDetails);
        // The request must be a JSON object; any other top-level type throws on the cast, and the
        // summary stays empty.
        JsonObject reqJson = (JsonObject)parser.parse(scriptDetails);

        if (reqJson.get("isTestNG") != null) {
          dto.setTestNG(reqJson.get("isTestNG").getAsBoolean());
        }
        if (reqJson.get("projectName") != null) {
          dto.setProjectName(reqJson.get("projectName").getAsString());
        }
        if (reqJson.get("subProjectName") != null) {
          dto.setSubProjectName(reqJson.get("subProjectName").getAsString());

          // The scenario folder for the project and subproject is created ahead of execution when
          // it does not exist yet.
          String scenarioPath = Config.getWorkPath() + "/scenarios/" + dto.getProjectName() +  "/" + dto.getSubProjectName() + "/";

          File scenarioDir = new File(scenarioPath);
          if (!scenarioDir.exists())
            scenarioDir.mkdirs();
        }

        if (reqJson.get("datasetname") != null) {
          dto.setDataSetName(reqJson.get("datasetname").getAsString());
        }

        if (reqJson.get("userName") != null) {
          dto.setUserName(reqJson.get("userName").getAsString());
        }

        if (reqJson.get("scheduler") != null) {
          dto.setScheduler(reqJson.get("scheduler").getAsBoolean());
        }

        if (reqJson.get("scriptTestDetails") != null) {
          dto.setScriptTestDetails(reqJson.get("scriptTestDetails").getAsJsonArray());
          if (dto.getScriptTestDetails().size() != 0) {
            size = 1;
            SBSize += dto.getScriptTestDetails().size();
          }
        }

        // Selenium cases are taken only when isTestNG is true; otherwise they are neither counted
        // nor scheduled.
        if (dto.isTestNG() && reqJson.get("seleniumScriptsDetails") != null) {
          dto.setSeleniumScriptsDetails(reqJson.get("seleniumScriptsDetails").getAsJsonArray());
          SBSize += dto.getSeleniumScriptsDetails().size();
        }

        if (reqJson.get("testplandetails") != null) {
          // Gson maps testplandetails onto the inner testPlanDetails class, whose tpid, release,
          // build and selectorprofile drive the database writes and profile building below.
          dto.setTestPlanDetails(gson.fromJson(reqJson.get("testplandetails").getAsJsonObject().toString(), testPlanDetails.class));
        }   

        if (reqJson.get("clusterInfo") != null) {
          dto.setCLUSTER_INFO(reqJson.get("clusterInfo").getAsJsonObject());
        }

        if (reqJson.get("executionOrder") != null) {
          dto.setExecutionOrder(reqJson.get("executionOrder").getAsInt());
        }

        if (nsAddress != null) {
          dto.setHost(nsAddress); 
        }

        if (reqJson.get("keyword") != null) {
          dto.setKeyword(reqJson.get("keyword").getAsString());
        }  

        //prescript Handling
        JsonObject prescriptJson = creatingPrescript(reqJson);

        //check for creating profile
        JsoS retJs = null;
        // creatingPrescript has already rewritten script names inside reqJson. Profiles are built
        // only when the plan names a selector profile, and on success the DTO's script details are
        // replaced by the profile-annotated JSON together with the space-separated profile file
        // list.
        if (dto.getTestPlanDetails().selectorprofile != null && !dto.getTestPlanDetails().selectorprofile.equals("")) {
          dto.setSelectorProfileName(dto.getTestPlanDetails().selectorprofile);

          if (!dto.getSelectorProfileName().equals("") || !dto.getDataSetName().equals("")) {
            retJs = creatingProfile(prescriptJson, dto.getTestPlanDetails().release, dto.getSelectorProfileName(), dto.getDataSetName());
            if (retJs != null) {
              dto.setScriptDetails(retJs.detail.toString());
              dto.setProfilePath(retJs.prPaths);
            }
          }
        }

        // The slave id is the id of the cluster entry whose slave equals the request host, or 0
        // when there is no cluster info or no entry matches.
        dto.setSlaveId(getSlaveId(dto.getHost(), dto.getCLUSTER_INFO()));

        String superTrFilePath = "";
        int reqSuperTr = 0;

        // For resume TestRun
        if (reqJson.get("supertr") != null && reqJson.get("supertr").getAsInt() != 0) {
          // A non-zero supertr in the request resumes an existing run. Its cluster flag is
          // reloaded from nttestplanexecution, its status file is reopened or recreated, and
          // history rows are not inserted again.
          reqSuperTr = 1;

          dto.setSUPER_TR(reqJson.get("supertr").getAsInt());

          reqJson.addProperty("maxParallelExecution", SBSize);

          // A null result means the stored run had no cluster or could not be read, so the cluster
          // info from the request is kept.
          JsonObject clusterInfo = getResumeTestPlanExecution(dto.getSUPER_TR(), dto.getHost());
          if (clusterInfo != null) {
            dto.setCLUSTER_INFO(clusterInfo);
          }

          superTrFilePath = logsPath + dto.getSUPER_TR() + "/TR/";
          createDirectoryForSuperTR(superTrFilePath);

          File file = new File(superTrFilePath + "TestRunStatus.txt");
          dto.setTestRunStatusFile(file);

          // A missing status file is created with a fresh SuperTR line. An existing one has its
          // first line switched back to active with process id 0 by changeStatusOfSuperTR.
          if (!file.exists()) {
            file.createNewFile();
            writeTestRunStatusInFile(dto.getTestRunStatusFile(), dto.getSUPER_TR(), dto.getHost(), 0, "SuperTR", 0);
          } else {
            changeStatusOfSuperTR(dto.getSUPER_TR(), 0, dto.getTestRunStatusFile(), dto.getSlaveId(), dto.getHost());
          }

          // Marks the plan execution row with completed=1 and the current lastrun for the resumed
          // run.
          updateTestPlanExecution(dto.getSUPER_TR());

        } else {
          // A new run takes its id from the nsu_start_test output. -1 means the command failed,
          // and the request ends with an empty summary.
          dto.setSUPER_TR(startSuperTestRun());
          if (dto.getSUPER_TR() == -1) {
            Log.debugLog(className, methodName, "", "", "Error in starting super test run");
            return outputSummary.toString();
          }

          superTrFilePath = logsPath + dto.getSUPER_TR() + "/TR/";

          createDirectoryForSuperTR(superTrFilePath);

          File file = new File(superTrFilePath + "TestRunStatus.txt");
          dto.setTestRunStatusFile(file);

          if (!file.exists()) {
            file.createNewFile();  //Create file
          }

          // The first line of a new status file is the super TR itself with slave id 0 and process
          // id 0. getChildStatus and changeStatusOfSuperTR both treat the first line as the super
          // TR's own.
          writeTestRunStatusInFile(dto.getTestRunStatusFile(), dto.getSUPER_TR(), dto.getHost(), 0, "SuperTR", 0);

          // Records the run in nttestplanexecution with SBSize as its total test case count and
          // stamps lastrun on every plan id listed in tpid.
          updateTestPlan(dto.getTestPlanDetails().tpid, SBSize, dto.getTestPlanDetails().testrunname, dto.getTestPlanDetails().description, dto.getTestPlanDetails().profileid, dto.getTestPlanDetails().release, dto.getTestPlanDetails().build, dto.getCLUSTER_INFO(), dto.getKeyword(), dto.getSUPER_TR());
        }

        // History rows are written before the executor threads start, so that later updates keyed
        // by tcid and supertr, such as updateTCExecutionHistory, find their rows.
        if (size != 0) {
          if (reqSuperTr == 0) {
            insertTcidsInExecutionHistoryTable(dto.getSUPER_TR(), superTrFilePath, dto.getScriptTestDetails(), dto.getTestPlanDetails());
          }
          reqJson.remove("seleniumScriptsDetails");
          // The script executer runs on its own thread and this method returns without waiting for
          // it. The thread name is set only after start has been called.
          NTTestPlanExecuter testScr = new NTTestPlanExecuter(dto);
          testScr.start();
          testScr.setName("ExecuteRBUScript");
        }

        if (dto.isTestNG()) {
          if (reqSuperTr == 0) {
            insertTcidsInExecutionHistoryTable(dto.getSUPER_TR(), superTrFilePath, dto.getSeleniumScriptsDetails(), dto.getTestPlanDetails());
          }
          // The TestNG executor receives the same outputSummary object that is filled and
          // serialised below.
          NTTestNGExecutor testNG = new NTTestNGExecutor(outputSummary, dto);
          testNG.start(); 
        }

        outputSummary.addProperty("superTR", dto.getSUPER_TR());
        // childTR carries the super TR value as well, so callers get the same id here, in superTR
        // and in the testRun query parameter.
        outputSummary.addProperty("childTR", dto.getSUPER_TR());
        outputSummary.addProperty("nsAddress", dto.getHost());
        outputSummary.addProperty("queryParam", "testRun=" + dto.getSUPER_TR());
        outputSummary.addProperty("status", "success");
      }
    } catch (Exception e) {
      Log.stackTraceLog(className, methodName, "", "", "Exception-", e);
    }
    return outputSummary.toString();
  }

  /**
   * This method will return the slaves information by the super tr id from the db
   * @param superTr
   * @return slave information
   */
  protected JsonObject getResumeTestPlanExecution(int superTr, String host) {
    // Reads the cluster column of the run's nttestplanexecution row; if several rows match, the
    // last one wins. Returns null when that column is false or no row exists. Otherwise builds an
    // object with enableCluster true and one slave entry per worker node from NTClusterInfo.
    final String methodName = "getResumeTestPlanExecution";
    Log.debugLog(className, methodName, "", "", "Method Called");
    Connection connection = null;
    PreparedStatement preparedStatement = null;
    ResultSet resultSet = null;
    NTClusterInfo clusterInfo = new NTClusterInfo();
    boolean isClusterExist = false;
    try {
      String query = "select cluster from nttestplanexecution_" + Config.getClientId() + " where netstormtr=" + superTr;
      Log.debugLog(className, methodName, "", "", "query " + query);
      resultSet = DBConnectionManager.executeQuery(query);
      while (resultSet.next()) {
        isClusterExist = resultSet.getBoolean("cluster");
      }
      if (!isClusterExist) {
        return null;
      }
      JsonObject clusterInfoJson = new JsonObject();
      clusterInfoJson.addProperty("enableCluster", true);

      ArrayList<NTClusterInfo.workerNodeInfo> infoJsons = clusterInfo.getWorkerNodeInfo();
      JsonArray slaves = new JsonArray();
      for (NTClusterInfo.workerNodeInfo infoJson : infoJsons) {
        JsonObject json = new JsonObject();
        json.addProperty("slave", infoJson.host);
        json.addProperty("id", infoJson.id);
        json.addProperty("active", infoJson.active);
        json.addProperty("controllerName", infoJson.controller_name);
        slaves.add(json);
      }
      // When no worker node is listed, the given host alone becomes slave id 0, the same id
      // getHost gives the local address.
      if (slaves.size() == 0) {
        JsonObject json = new JsonObject();
        json.addProperty("id", 0);
        json.addProperty("slave", host);
        json.addProperty("active", true);
        slaves.add(json);
      }
      clusterInfoJson.add("slaves", slaves);
      return clusterInfoJson;
    } catch (Exception e) {
      Log.stackTraceLog(className,methodName,"","","Exception:",e);
      return null;
    } finally {
      NTQueryUtils.closeDBResources(connection, preparedStatement, resultSet);
    }
  }

  public NTTestCaseExecutionHistoryDTO getScriptExecutionLogDetails(int superTr, int testRun, String host) {
    // Builds the history summary of one super TR, optionally narrowed to one child test run, by
    // joining test case records with execution history and sorting each row into pending,
    // executing, failed or passed counters. With superTr 0 it returns an empty DTO without
    // touching the database.
    String methodName = "getScriptExecutionLogDetails";
    Log.debugLog(className, methodName, "", "", "method Start ipAddress: " + host);
    Connection connection = null;
    PreparedStatement preparedStatement = null;
    ResultSet resultSet = null;

    NTTestCaseExecutionHistoryDTO ntTestCaseExecutionHistoryDTO = new NTTestCaseExecutionHistoryDTO();
    if (superTr == 0 ) {
      return ntTestCaseExecutionHistoryDTO;
    }
    try {
      ArrayList<NTExecutionDataDTO> ntExecDataDTOList = new ArrayList<NTExecutionDataDTO>();
      NTExecutionDataDTO ntExecutionDataDTO = null;
      int totalFailedCount = 0;
      int totalPasedCount = 0;
      int totalPendingCount = 0;
      int totalExecutingCount = 0;
      int totalTestCases = 0;

      String query = "";

      boolean isTestRunRunning = false ;
      // With testRun 0 the liveness check asks about the super TR id; otherwise it asks about the
      // child run itself.
      if (testRun == 0 ) {
        isTestRunRunning = isTestRunRunning(host, superTr);
      } else {
        isTestRunRunning = isTestRunRunning(host, testRun);
      }

      // Maps slave id to base URL so each row can show the host it ran on. An unknown or empty
      // entry falls back to the given host.
      HashMap<Integer, String> hostMap = getHost(host);

      String projectName = "";

      // testRun 0, or testRun equal to superTr, selects every row of the super TR; any other value
      // adds a testrun filter. Because sidlist is unnested, a test case with two sids yields two
      // rows and is counted twice in totalTestCases.
      if (testRun == superTr || testRun == 0 ) {
        query = "select a.mode, a.scripturl, a.flag, a.completesequence, a.sequence, a.priority, a.ticid, unnest(a.sidlist) as sid , array_to_string(tag,',') as tag, b.* from nttestcaserecord_" +
          Config.getClientId() + " a inner join nttestcaseexecutionhistory_" + Config.getClientId() +
          " b on a.tcid=b.tcid where supertr=" + superTr;
      } else {
        query = "select a.mode, a.scripturl, a.flag, a.completesequence, a.sequence, a.priority, a.ticid, unnest(a.sidlist) as sid , array_to_string(tag,',') as tag, b.* from nttestcaserecord_" +
          Config.getClientId() + " a inner join nttestcaseexecutionhistory_" + Config.getClientId() +
          " b on a.tcid=b.tcid where supertr=" + superTr + " and testrun=" + testRun;
      }

      Log.debugLog(className, methodName, "", "", "query-> " + query);
      resultSet = DBConnectionManager.executeQuery(query);
      while (resultSet.next()) {
        totalTestCases++;
        int tcid = resultSet.getInt("tcid");
        String scripturl = resultSet.getString("scripturl");
        // A script URL of exactly three slash-separated parts is shortened to its last part, so
        // a/b/login becomes login; URLs of any other shape are shown whole.
        if(scripturl.split("/").length == 3)
          scripturl = scripturl.split("/")[2];
        String status = resultSet.getString("status");
        String completesequence = resultSet.getString("completesequence");
        String sequence = resultSet.getString("sequence");
        int priority = resultSet.getInt("priority");
        String ticId = resultSet.getString("ticid");
        String sid = resultSet.getString("sid");
        String tag = resultSet.getString("tag");
        if (tag != null) 
          tag = "[" + tag + "]";

        String hostName = hostMap.get(resultSet.getInt("slaveid"));
        if (hostName == null || hostName.equals(""))
          hostName = host;

        String tableName = "nttestcaserecord";
        int flag = resultSet.getInt("flag");
        // flag picks the record table reported for the row: 0 the active table, 1 the deleted one
        // and 2 the archived one. Any other value keeps the default.
        if (flag == 0 ) {
          tableName = "nttestcaserecord";
        } else if (flag == 1 ) {
          tableName = "ntdeletetestcaserecord";
        } else if (flag == 2 ) {
          tableName = "ntarchivetestcaserecord";
        }

        String originalScriptUrl = resultSet.getString("scripturl");
        String mode = resultSet.getString("mode");
        int projectId = 0;
        String project_path = "";
        String project_name = "";
        String project_type ="";
        String testCasePath = "";
        // Project details are looked up only for selenium test cases; all others keep the empty
        // defaults.
        if (mode != null &&  mode.equals("selenium")) {
          JsonObject projectDetailJson = getProjectDetails(tcid, originalScriptUrl);
          if (projectDetailJson.get("projectId") != null)
            projectId = projectDetailJson.get("projectId").getAsInt();
          if (projectDetailJson.get("ProjectName") != null)
            project_name = projectDetailJson.get("ProjectName").getAsString();
          if (projectDetailJson.get("projectPath") != null)
            project_path = projectDetailJson.get("projectPath").getAsString();
          if (projectDetailJson.get("ProjectType") != null)
            project_type = projectDetailJson.get("ProjectType").getAsString();
          if (projectDetailJson.get("testCasePath") != null)
            testCasePath = projectDetailJson.get("testCasePath").getAsString();
        }  
        // Pending and executing rows become list entries only when testRun equals superTr. In
        // every other case, testRun 0 included, they are only counted.
        if (superTr == testRun) {
          if (status.equals("Pending")) {
            totalPendingCount += 1;
            ntExecutionDataDTO = new NTExecutionDataDTO(scripturl, tcid, 0, status, hostName, completesequence, sequence, sid, tag, tableName, priority, ticId, mode, projectId, project_path, project_name, project_type, testCasePath);
            ntExecDataDTOList.add(ntExecutionDataDTO);
            continue;
          }
          if (status.equals("Executing")) {
            totalExecutingCount += 1;
            // A row still marked Executing is listed as Pending once the run is no longer live,
            // but the executing counter still counts it.
            if (isTestRunRunning) {
              status = "Executing";
            } else {
              status = "Pending"; 
            }
            ntExecutionDataDTO = new NTExecutionDataDTO(scripturl, tcid, 0, status, hostName, completesequence, sequence, sid, tag, tableName, priority, ticId, mode, projectId, project_path, project_name, project_type, testCasePath);
            ntExecDataDTOList.add(ntExecutionDataDTO);
            continue;
          }
        } else {
          // pending and executing test cases are only counted
          if (status.equals("Pending")) {
            totalPendingCount += 1;
            continue;
          }
          if (status.equals("Executing")) {
            totalExecutingCount += 1;
            continue;
          }
        }

        //status is not executing or pending
        String error = resultSet.getString("error");
        String errortype = resultSet.getString("errortype");
        // A missing error type, whether SQL NULL or the text null, is shown as a dash.
        if (errortype == null || errortype.equals("null")) {
          errortype = "-";
        }
        String errormessage = resultSet.getString("errormessage");
        int testrun = resultSet.getInt("testrun");
        String formated_starttime = resultSet.getString("formated_starttime");
        // Without a stored formatted start time, starttime in seconds is turned into milliseconds
        // and formatted as MM/dd/yy HH:mm:ss in the server's GMT offset.
        if (formated_starttime == null || formated_starttime.equals("null")) {
          formated_starttime = ExecutionDateTime.convertDateTimeStampToFormattedString(resultSet.getLong("starttime") * 1000l, "MM/dd/yy HH:mm:ss", ExecutionDateTime.getSystemTimeZoneGMTOffset());
        }
        String partition = resultSet.getString("partition");
        int duration = resultSet.getInt("duration");
        // A zero duration is recovered from the Duration=<ms> part of the error text and written
        // back, so later reads find it stored. For example, Duration=2500 gives 2 seconds.
        if (duration == 0 && error != null && !error.equals("")) {
          duration = getDuration(error);
          if (duration != 0) {
            updateDurationInTable(duration, tcid, superTr);
          }
        }
        String durationTime = NTUtils.calculateTime(duration);
        // Failed and Passed rows carry the same message fields, attached as an error list or a
        // success list, and both add to totaltestCasesExecuted.
        if (status.equals("Failed")) {
          ntExecutionDataDTO = new NTExecutionDataDTO(scripturl, tcid, testrun, status, hostName, completesequence, sequence, sid, tag, tableName, priority, ticId, mode, projectId, project_path, project_name, project_type, testCasePath);
          NTMsgListDTO errorMsg = new NTMsgListDTO(error, errortype, errormessage,durationTime, formated_starttime, partition);
          ntExecutionDataDTO.setErrorMsgList(errorMsg);
          totalFailedCount += 1;
        }

        if (status.equals("Passed")) {
          ntExecutionDataDTO = new NTExecutionDataDTO(scripturl, tcid, testrun, status, hostName, completesequence, sequence, sid, tag, tableName, priority, ticId, mode, projectId, project_path, project_name, project_type, testCasePath);
          NTMsgListDTO errorMsg = new NTMsgListDTO(error, errortype, errormessage,durationTime, formated_starttime, partition);
          ntExecutionDataDTO.setSuccessMsgList(errorMsg);
          totalPasedCount += 1;
        }

        if (ntExecutionDataDTO != null) {
          ntExecDataDTOList.add(ntExecutionDataDTO);
        }
      }

      ntTestCaseExecutionHistoryDTO.isTRRunning = isTestRunRunning;
      // status is the inverse of isTRRunning: it becomes true once the run is no longer live.
      if (isTestRunRunning) {
        ntTestCaseExecutionHistoryDTO.status = false;
      } else {
        ntTestCaseExecutionHistoryDTO.status = true;
      }

      ntTestCaseExecutionHistoryDTO.setHost(host);
      ntTestCaseExecutionHistoryDTO.setData(ntExecDataDTOList);
      ntTestCaseExecutionHistoryDTO.setTotalTestCases(totalTestCases);
      ntTestCaseExecutionHistoryDTO.setTotalFailed(totalFailedCount);
      ntTestCaseExecutionHistoryDTO.setTotalPassed(totalPasedCount);
      ntTestCaseExecutionHistoryDTO.setTotaltestCasesExecuted(totalFailedCount + totalPasedCount);
      ntTestCaseExecutionHistoryDTO.setTotalPending(totalPendingCount);
      ntTestCaseExecutionHistoryDTO.setTotalExecuting(totalExecutingCount);

    } catch (Exception e) {
      Log.stackTraceLog(className, methodName, "", "", "Exception:", e);
    } finally {
      NTQueryUtils.closeDBResources(connection, preparedStatement, resultSet);
    }
    return ntTestCaseExecutionHistoryDTO;

  }

  public String getTCompletedTestRunScriptExecutionLogDetails(int superTr, String testRuns, String ipAddress) {
    // Returns the rows of the listed child test runs grouped under their test run id, for example
    // {"101":[...],"102":[...]}. Unlike getScriptExecutionLogDetails, pending and executing rows
    // are always listed and no liveness check is made. Any failure, including a non-numeric id in
    // testRuns, yields "{}".
    String methodName = "getTCompletedTestRunScriptExecutionLogDetails";
    Log.debugLog(className, methodName, "", "", "method Start ipAddress: " + ipAddress);
    Connection connection = null;
    PreparedStatement preparedStatement = null;
    ResultSet resultSet = null;

    JsonObject completedJson = new JsonObject();
    try {
      NTExecutionDataDTO ntExecutionDataDTO = null;
      int totalFailedCount = 0;
      int totalPasedCount = 0;
      int totalPendingCount = 0;
      int totalExecutingCount = 0;
      int totalTestCases = 0;

      if (testRuns != null && testRuns != "") {
        String query = "";

        HashMap<Integer, String> hostMap = getHost(ipAddress);

        // toIntegerList reparses the comma list, so only numbers reach the IN clause, and a value
        // such as 12,x throws before the query runs.
        query = "select a.mode, a.scripturl, a.flag, a.completesequence, a.sequence, a.priority, a.ticid, unnest(a.sidlist) as sid , array_to_string(tag,',') as tag, b.* from nttestcaserecord_" +
          Config.getClientId() + " a inner join nttestcaseexecutionhistory_" + Config.getClientId() +
          " b on a.tcid=b.tcid where supertr=" + superTr + " and testrun in (" + toIntegerList(testRuns) + ")";

        Log.debugLog(className, "getScriptExecutionLogDetails", "", "", "query-> " + query);
        resultSet = DBConnectionManager.executeQuery(query);

        String projectName = "";

        while (resultSet.next()) {
          totalTestCases++;
          int tcid = resultSet.getInt("tcid");
          String scripturl = resultSet.getString("scripturl");
          if(scripturl.split("/").length == 3)
            scripturl = scripturl.split("/")[2];
          String status = resultSet.getString("status");
          String completesequence = resultSet.getString("completesequence");
          String sequence = resultSet.getString("sequence");
          int priority = resultSet.getInt("priority");
          String ticId = resultSet.getString("ticid");
          String sid = resultSet.getString("sid");
          String tag = resultSet.getString("tag");

          if (tag != null)
            tag = "[" + tag + "]";

          String hostName = hostMap.get(resultSet.getInt("slaveid"));
          if (hostName == null || hostName.equals(""))
            hostName = ipAddress;

          String tableName = "nttestcaserecord";
          int flag = resultSet.getInt("flag");
          if (flag == 0 ) {
            tableName = "nttestcaserecord";
          } else if (flag == 1 ) {
            tableName = "ntdeletetestcaserecord";
          } else if (flag == 2 ) {
            tableName = "ntarchivetestcaserecord";
          }
          String originalScriptUrl = resultSet.getString("scripturl");
          int testrun = resultSet.getInt("testrun");
          String mode = resultSet.getString("mode");
          int projectId = 0 ;
          String project_path = "";
          String project_name = "";
          String project_type = "";
          String testCasePath ="";
          if (mode != null  && mode.equals("selenium")) {
            JsonObject projectDetailJson = getProjectDetails(tcid, originalScriptUrl);
            if (projectDetailJson.get("projectId") != null)
              projectId = projectDetailJson.get("projectId").getAsInt();
            if (projectDetailJson.get("ProjectName") != null)
              project_name = projectDetailJson.get("ProjectName").getAsString();
            if (projectDetailJson.get("projectPath") != null)
              project_path = projectDetailJson.get("projectPath").getAsString();
            if (projectDetailJson.get("ProjectType") != null)
              project_type = projectDetailJson.get("ProjectType").getAsString();
            if (projectDetailJson.get("testCasePath") != null)
              testCasePath = projectDetailJson.get("testCasePath").getAsString();
          }
          if (status.equals("Pending")) {
            totalPendingCount += 1;
            ntExecutionDataDTO = new NTExecutionDataDTO(scripturl, tcid, testrun, status, hostName, completesequence, sequence, sid, tag, tableName, priority, ticId, mode, projectId, project_path, project_name, project_type, testCasePath);
            // Each DTO is serialised with Gson and parsed back into a JsonElement before being
            // appended to its test run's array; the first row of a test run creates that array.
            if (completedJson.get(testrun + "") != null) {
              JsonArray tempArray = completedJson.get(testrun + "").getAsJsonArray();
              tempArray.add(parser.parse(gson.toJson(ntExecutionDataDTO)));
              completedJson.add(testrun + "", tempArray);
            } else {
              JsonArray tempArray = new JsonArray();
              tempArray.add(parser.parse(gson.toJson(ntExecutionDataDTO)));
              completedJson.add(testrun + "", tempArray);
            }
          } else if (status.equals("Executing")) {
            totalExecutingCount += 1;
            ntExecutionDataDTO = new NTExecutionDataDTO(scripturl, tcid, testrun, status, hostName, completesequence, sequence, sid, tag, tableName, priority, ticId, mode, projectId, project_path, project_name, project_type, testCasePath);
            if (completedJson.get(testrun + "") != null) {
              JsonArray tempArray = completedJson.get(testrun + "").getAsJsonArray();
              tempArray.add(parser.parse(gson.toJson(ntExecutionDataDTO)));
              completedJson.add(testrun + "", tempArray);
            } else {
              JsonArray tempArray = new JsonArray();
              tempArray.add(parser.parse(gson.toJson(ntExecutionDataDTO)));
              completedJson.add(testrun + "", tempArray);
            }
          } else {
            //status is not executing or pending
            String error = resultSet.getString("error");
            String errortype = resultSet.getString("errortype");
            if (errortype == null || errortype.equals("null")) {
              errortype = "-";
            }
            String errormessage = resultSet.getString("errormessage");
            String formated_starttime = resultSet.getString("formated_starttime");
            if (formated_starttime == null || formated_starttime.equals("null")) {
              formated_starttime = ExecutionDateTime.convertDateTimeStampToFormattedString(resultSet.getLong("starttime") * 1000l, "MM/dd/yy HH:mm:ss", ExecutionDateTime.getSystemTimeZoneGMTOffset());
            }
            String partition = resultSet.getString("partition");
            int duration = resultSet.getInt("duration");
            if (duration == 0 && error != null && !error.equals("")) {
              duration = getDuration(error);
              if (duration != 0) {
                updateDurationInTable(duration, tcid, superTr);
              }
            }
            String durationTime = NTUtils.calculateTime(duration);
            if (status.equals("Failed")) {
              ntExecutionDataDTO = new NTExecutionDataDTO(scripturl, tcid, testrun, status, hostName, completesequence, sequence, sid, tag, tableName, priority, ticId, mode, projectId, project_path, project_name, project_type, testCasePath);
              NTMsgListDTO errorMsg = new NTMsgListDTO(error, errortype, errormessage,durationTime, formated_starttime, partition);
              ntExecutionDataDTO.setErrorMsgList(errorMsg);
              totalFailedCount += 1;
            }

            if (status.equals("Passed")) {
              ntExecutionDataDTO = new NTExecutionDataDTO(scripturl, tcid, testrun, status, hostName, completesequence, sequence, sid, tag, tableName, priority, ticId, mode, projectId, project_path, project_name, project_type, testCasePath);
              NTMsgListDTO successMsgList = new NTMsgListDTO(error, errortype, errormessage,durationTime, formated_starttime, partition);
              ntExecutionDataDTO.setSuccessMsgList(successMsgList);
              totalPasedCount += 1;
            }

            if (ntExecutionDataDTO != null) {
              if (completedJson.get(testrun + "") != null) {
                JsonArray tempArray = completedJson.get(testrun + "").getAsJsonArray();
                tempArray.add(parser.parse(gson.toJson(ntExecutionDataDTO)));
                completedJson.add(testrun + "", tempArray);
              } else {
                JsonArray tempArray = new JsonArray();
                tempArray.add(parser.parse(gson.toJson(ntExecutionDataDTO)));
                completedJson.add(testrun + "", tempArray);
              }
            }
          } 
        }
      }
    } catch (Exception e) {
      Log.stackTraceLog(className, methodName, "", "", "Exception:", e);
      return "{}";
    } finally {
      NTQueryUtils.closeDBResources(connection, preparedStatement, resultSet);
    }
    return completedJson.toString();
  }

  /**
   * Parses a comma separated list of test run ids and joins the numbers again with commas.
   */
  private static String toIntegerList(String values) {
    // Each part is trimmed and parsed, so " 12, 15" becomes "12,15". An empty input or any
    // non-numeric part throws NumberFormatException to the caller.
    StringBuilder list = new StringBuilder();
    for (String value : values.split(",")) {
      if (list.length() > 0) {
        list.append(",");
      }
      list.append(Integer.parseInt(value.trim()));
    }
    return list.toString();
  }

  /**
   * This method will returns duration in seconds
   * @param error
   * @return duration in seconds
   */
  protected int getDuration(String error) {
    // Finds the first Duration in the error text, takes the number after "=" up to the next ";" as
    // milliseconds and returns whole seconds. Trace: "x;Duration=2500" gets ";" appended, the
    // slice is "Duration=2500", and 2500 ms becomes 2. A missing marker or "=", a zero value or a
    // parse failure gives 0.
    int duration = 0;
    try {
      if (error == null || error.equals("")) {
        return duration;
      }
      // The appended semicolon closes a Duration entry that sits at the very end of the text.
      error = error + ";";
      int startIndex = error.indexOf("Duration");
      if (startIndex == -1 || startIndex >= error.length()) {
        return duration;
      }
      int endIndex = error.substring(startIndex).indexOf(";");
      if (endIndex == -1 || startIndex + endIndex >= error.length()) {
        return duration;
      }
      String durationString = error.substring(startIndex, startIndex + endIndex);
      if (!durationString.contains("=")) {
        return duration;
      }
      long durationInMill = Long.parseLong(durationString.split("=")[1].trim());
      if (durationInMill == 0) {
        return duration;
      }
      duration = (int)(durationInMill / 1000l);
    } catch (Exception e) {
      Log.stackTraceLog(className, "getDuration", "", "", "Exception:",e);
    }
    return duration;
  }

  /**
   * This method updates duration in nttestcaseexecutionhistory table
   * @param duration
   * @param tcid
   */
  protected void updateDurationInTable(int duration, int tcid, int superTr) {
    // Writes the recovered duration for one test case within one super TR. A failure is only
    // logged, so the next read computes the value again.
    try {
      String query ="update nttestcaseexecutionhistory_" + Config.getClientId() + " set duration=" + duration +
        " where tcid=" + tcid + " and supertr=" + superTr;
      Log.debugLog(className, "updateDurationInTable", "", "", "query: " + query);
      DBConnectionManager.updateQuery(query);
    } catch (Exception e) {
      Log.stackTraceLog(className, "updateDurationInTable", "", "", "Exception:", e); 
    }
  }

  /**
   * This method will resume the old completed execution of test-plan
   * @param superTr
   * @param host
   * @return
   */
  public ArrayList<Integer> resumeTestPlan(int superTr, String host) {
    Log.debugLog(className, "resumeTestPlan", "", "", "Method Called");
    ResultSet resultSet = null;
    Connection connection = null;
    PreparedStatement preparedStatement = null;
    ArrayList<Integer> tcidList = new ArrayList<Integer>();
    try {
      // Collects the super TR's test cases that never finished, meaning those still Pending or
      // Executing or ended with error type T.O or Internal Error. It resets them to Pending with
      // testrun 0 and cleared error fields and returns their tcids.
      String tcids = "";
      String query = "select tcid from nttestcaseexecutionhistory_" + Config.getClientId() +
        " where supertr = " + superTr + " and (status in ('Pending','Executing') or" +
        " (errortype in ('T.O','Internal Error')))" ;
      Log.debugLog(className, "resumeTestPlan", "", "", "query: " + query);
      resultSet = DBConnectionManager.executeQuery(query);
      while (resultSet.next()) {
        int tcid = resultSet.getInt("tcid");
        tcidList.add(tcid);
        if (tcids.equals("")) {
          tcids = tcids + tcid;
        } else {
          tcids = tcids + "," + tcid;
        }
      }

      // With nothing to resume, no update runs and the plan execution counters stay as they are;
      // otherwise updateTPExecutionTable recomputes passed, failed and completed.
      if (tcids != null && !tcids.equals("")) {
        query = "update nttestcaseexecutionhistory_" + Config.getClientId() +
          " set status = 'Pending' , errortype = '' , error = '' , errormessage='' , testrun =0 " +
          " where tcid in (" + tcids + ")" +
          " and supertr=" + superTr;
        Log.debugLog(className, "resumeTestPlan", "", "", "query: " + query);
        DBConnectionManager.updateQuery(query);
        updateTPExecutionTable(host, superTr);
      }
    } catch (Exception e) {
      Log.stackTraceLog(className,"resumeTestPlan","","","Exception:",e);
    } finally {
      NTQueryUtils.closeDBResources(connection, preparedStatement, resultSet);
    }
    return tcidList;
  }

  /**
   * This method will delete test-plan execution
   * @param superTr
   * @return
   */
  public boolean deleteTestRun(int superTr) {
    // Removes a run in three steps: the plan execution row, then every test run folder known from
    // history plus the super TR itself through nsu_rm_trun, then the history rows. The test run
    // ids must be read before the history delete, because that table is their only source here.
    // Each failure is only logged, and the method always returns true.
    String query = "delete from nttestplanexecution_" + Config.getClientId() + " where netstormtr=" + superTr;
    Log.debugLog(className, "deleteTestRun", "", "", "query is:" + query);
    try {
      DBConnectionManager.updateQuery(query);
    } catch (SQLException e) {
      Log.stackTraceLog(className,"deleteTestRun","","","",e);
    }
    // get the test-run called from supertr
    query = "select distinct testrun from nttestcaseexecutionhistory_" + Config.getClientId() + " where supertr=" + superTr;
    Log.debugLog(className, "deleteTestRun", "", "", "query is:" + query);
    ResultSet r = null;
    Set<Integer> testRuns = new HashSet<>();
    try {
      r = DBConnectionManager.executeQuery(query);
      while (r.next()) {
        testRuns.add(r.getInt("testrun"));
      }
    } catch (SQLException e) {
      Log.stackTraceLog(className,"deleteTestRun","","","",e);
    } finally {
      NTQueryUtils.closeDBResources(null, null, r);
    }
    // The super TR is added explicitly because history rows of cases never handed to a child run
    // carry testrun 0 rather than the super TR id; the set keeps each id once.
    testRuns.add(superTr);
    Log.debugLog(className, "deleteTestRun", "", "", "testruns length is: " + testRuns.size() + System.lineSeparator() + "testruns to be deleted: " +
			testRuns.stream().map(i -> i.toString()).collect(Collectors.joining(",")));
    if(cmdExec == null)
      cmdExec = new CmdExec();

    for (int testRun : testRuns) {
      String cmd = "nsu_rm_trun";
      String params = " -f" + " -n " + testRun;
      cmdExec.getResultByCommand(cmd, params, 0, "ntadmin", "ntadmin");
    }

    query = "delete from nttestcaseexecutionhistory_" + Config.getClientId() + " where supertr=" + superTr;
    Log.debugLog(className, "deleteTestRun", "", "", "query is:" + query);
    try {
      DBConnectionManager.updateQuery(query);
    } catch (SQLException e) {
      Log.stackTraceLog(className,"deleteTestRun","","","",e);
    }
    return true;
  }

  protected void updateTCExecutionHistory(int superTr, JsonArray tcinfo, int slaveId, int testRun) {
    // Marks every tcid of the batch as Executing on the given slave and child test run, one update
    // per test case. An exception ends the loop and leaves the later tcids of the batch unchanged.
    String methodName = "updateTCExecutionHistory";
    Log.debugLog(className, methodName, "", "", "Method started:");
    String query = null;
    int tcid = 0;
    Log.debugLog(className, methodName, "", "", "superTr=" + superTr + ",  tcinfo="+tcinfo );
    try {
      for (int i = 0; i < tcinfo.size(); i++) {
        tcid = tcinfo.get(i).getAsJsonObject().get("tcid").getAsInt();
        query = "update nttestcaseexecutionhistory_" + Config.getClientId() +
          " set status ='Executing', slaveid=" + slaveId + ", testrun=" + testRun +
          " where tcid =" + tcid + " and supertr=" + superTr;
        Log.debugLog(className, methodName, "", "", "query: " + query);
        DBConnectionManager.updateQuery(query);
      }
    }catch (Exception e) {
      Log.stackTraceLog(className,methodName,"","","Exception:",e);
    }
  }

  protected ArrayList<scriptObjData> gettingScriptObject(String ticdNlist) {
    // Loads the stored script object for each tcid. Only when none of the tcids has one does it
    // fall back to test case records, giving each an empty object.
    String methodName = "gettingScriptObject";
    Log.debugLog(className,methodName,"","","Method start:");
    Connection connection = null;
    PreparedStatement preparedStatement = null;
    ResultSet resultSet = null;
    ArrayList<scriptObjData> scriptObjectDataList = new ArrayList<scriptObjData>();
    try {
      ticdNlist = toIntegerList(ticdNlist);
      String query = "select * from ntscriptobject_" + Config.getClientId() + " where tcid in (" + ticdNlist +")";
      Log.debugLog("className", "gettingScriptObject", "", "", "query is:" + query);
      resultSet = DBConnectionManager.executeQuery(query);
      while (resultSet.next()) {
        scriptObjectDataList.add(new scriptObjData(resultSet.getString("sid"),resultSet.getInt("tcid"), resultSet.getString("scriptobject")));
      } 
      resultSet.close();

      if (scriptObjectDataList.size() == 0 ) {
        query = "select tcid, array_to_string(sidlist,',') sidlist from nttestcaserecord_" + Config.getClientId() + " where tcid in (" + ticdNlist +")";
        Log.debugLog("className", "gettingScriptObject", "", "", "query is:" + query);
        resultSet = DBConnectionManager.executeQuery(query);
        int tcid = 0;
        String sid = "";
        while (resultSet.next()) {

          String sidlist = resultSet.getString("sidlist");
          tcid = resultSet.getInt("tcid");
          // sidlist is the array joined with commas, and the sid taken is the text before the
          // first underscore of its first entry, so S12_a,S13_b gives S12.
          if (sidlist.contains(",")) {
            sid =  sidlist.split(",")[0].split("_")[0];
          } else {
            sid = sidlist.split("_")[0];
          }
          scriptObjectDataList.add(new scriptObjData(sid,tcid, "{}"));
        }
      } 
    }catch(Exception e) {
      Log.stackTraceLog(className,methodName,"","","Exception:",e);
      return scriptObjectDataList;
    } finally {
      NTQueryUtils.closeDBResources(connection, preparedStatement, resultSet);
    }
    return scriptObjectDataList;
  }
  protected JsoS creatingProfile(JsonObject prescriptJson, String release, String selectorProfile, String dataSetName) {
    // Writes one profile file, PR_<sid>.json under webapps/sys/smp, for each distinct sid among
    // the requested test cases, then tags every scriptTestDetails entry with the profile name of
    // its tcid. Returns null when the request has no tcids or anything throws, and the caller then
    // keeps the original script details.
    String methodName = "creatingProfile";
    Log.debugLog(className,methodName,"","","Method start:");
    try {
      String prpath = "";
      String ticdNlist = getScritNameList(prescriptJson);
      Log.debugLog(className,methodName,"","","ticdNlist is:" + ticdNlist);
      if (ticdNlist.equals("")) {
        return null;
      }
      ArrayList<scriptObjData> scriptObjectDataList = gettingScriptObject(ticdNlist);
      NTScrObjDataSetCompare obj = new NTScrObjDataSetCompare();
      HashMap<String,String> sidToProfName = new HashMap<String,String>();
      HashMap<Integer,String> tcidToProfName = new HashMap<Integer,String>();
      for (int i = 0; i < scriptObjectDataList.size(); i++) {
        // Test cases that share a sid reuse the profile already written for that sid instead of
        // writing another file.
        if (!sidToProfName.containsKey(scriptObjectDataList.get(i).sid)) {
          JsonObject jsObj = new JsonObject();
          // The selector mapping is added only when it could be read; an empty profile name adds
          // an empty array.
          JsonArray selectorMappingJs = gettingSelectorMappingJson(selectorProfile);
          if (selectorMappingJs != null) {
            jsObj.add("selectorMapping", selectorMappingJs);
          }
          scriptObjData scrobj = scriptObjectDataList.get(i);
          // The dataset and form mapping sections are added only when a dataset name is given.
          if (!dataSetName.equals("")) {
            JsonObject datasetjson = getDataSet(dataSetName);
            JsonObject res = obj.findMatch(datasetjson,scrobj.scriptObject);
            // When findMatch returns an empty object, the first item of the first array-valued
            // dataset key is used under that key. For {"users":[{"u":"a"},{"u":"b"}]} the profile
            // gets {"users":{"u":"a"}}.
            if (res.toString().equals("{}")) {
              JsonObject dataObj = new JsonObject();
              Set<Map.Entry<String,JsonElement>> tempobj = datasetjson.entrySet();
              for (Map.Entry<String,JsonElement> mEntry : tempobj) {
                Log.debugLog(className, methodName, "", "", "datasetjson--" + mEntry.getKey() + "   |  " + mEntry.getValue());
                if (mEntry.getValue().isJsonArray()) {
                  JsonArray temp = (JsonArray) mEntry.getValue();
                  dataObj.add(mEntry.getKey(),temp.get(0).getAsJsonObject());
                  break;
                }
              }
              jsObj.add("dataObj",dataObj);                
            } else {
              jsObj.add("dataObj",res);
            }
            JsonObject formMapping = gettingFormMappingJson(release);
            if (formMapping != null) {
              jsObj.add("formMapping",formMapping);
            }
          }

          String prName = "PR_" +scrobj.sid;
          Log.debugLog(className,methodName,"","","prName:-- " + prName);
          String dir = Config.getWorkPath() + "/webapps/sys/smp/";
          File filed = new File(dir);
          if (!filed.exists()) {
            filed.mkdirs();
          }
          dir = dir + "/" + prName + ".json";
          Log.debugLog(className,methodName,"","","dir:-- " + dir);
          NTUtils.writeDataInFile(new File(dir),new GsonBuilder().setPrettyPrinting().create().toJson(jsObj),true,false);
          // prpath gathers profile file names separated by single spaces, each added once, for
          // example PR_1.json PR_2.json.
          if (prpath.indexOf(prName) == -1) {
            if (!prpath.trim().equals("")) {
              prpath += " " + prName + ".json";
            } else {
              prpath += prName + ".json";
            }
          }
          sidToProfName.put(scriptObjectDataList.get(i).sid,prName);
          tcidToProfName.put(scriptObjectDataList.get(i).tcid,prName);

        }else {
          tcidToProfName.put(scriptObjectDataList.get(i).tcid,sidToProfName.get(scriptObjectDataList.get(i).sid));
        }
      }
      // The script list is edited on a parsed copy and then set back on prescriptJson, which the
      // caller also holds and sees changed.
      JsonObject jsobb = (JsonObject)parser.parse(prescriptJson.toString());
      JsonArray jsArray = (JsonArray)jsobb.get("scriptTestDetails");
      JsonObject tempjs = null;
      for (int i =0; i < jsArray.size();i++) {
        tempjs = jsArray.get(i).getAsJsonObject();
        // A tcid with no profile gets a JSON null profileName.
        tempjs.addProperty("profileName",(String) tcidToProfName.get(tempjs.get("tcid").getAsInt()));
      }
      prescriptJson.add("scriptTestDetails",jsArray);
      JsoS retJs = new JsoS(prescriptJson,prpath);
      Log.debugLog(className,methodName,"","","retJs:-- " + gson.toJson(retJs));
      return retJs;
    }catch(Exception e) {
      Log.stackTraceLog(className,methodName,"","","Exception:",e);
      return null;
    }

  }
  protected String getScritNameList(JsonObject prescriptJson) {
    String methodName = "getScritNameList";
    Log.debugLog(className,methodName,"","","Method start:");
    // Joins the tcid of every scriptTestDetails entry with commas, so 5 and 9 give "5,9". On an
    // exception the ids collected so far are returned, and a missing array gives an empty string.
    String scritName = "";
    try{
      JsonObject tempjs = null;
      JsonArray jsArray = (JsonArray)prescriptJson.get("scriptTestDetails");
      for (int i =0; i < jsArray.size();i++) {
        tempjs = jsArray.get(i).getAsJsonObject();
        String temp = tempjs.get("tcid").getAsString();
        if (i == 0) {
          scritName += temp;
        } else {
          scritName += "," + temp;
        }
      }
    }catch(Exception e) {
      Log.stackTraceLog(className,methodName,"","","Exception:",e);        
    }
    return scritName;
  }
  protected JsonObject getDataSet(String datasetname) {
    String methodName = "getDataSet";
    Log.debugLog(className,methodName,"","","Method start:");
    Log.debugLog(className,methodName,"","","datasetname: " + datasetname);
    // Returns the parsed file testdataset/<name>.json. It gives an empty object for an empty name,
    // a missing or empty file, a parse error or a name that resolves outside the dataset folder.
    JsonObject jsobj = new JsonObject();
    try {
      if (datasetname.equals("")) {
        return jsobj;
      }
      String datasetDir = Config.getWorkPath() + "/webapps/sys/nettest/testdataset/";
      String path = datasetDir + datasetname + ".json";
      // Comparing canonical paths keeps a name such as ../other from reaching files outside
      // testdataset.
      if (!new File(path).getCanonicalPath().startsWith(new File(datasetDir).getCanonicalPath() + File.separator)) {
        return jsobj;
      }
      Log.debugLog(className,methodName,"","","path:--- " + path);
      String data = NTUtils.readDataFromFile(path);
      Log.debugLog(className,methodName,"","","data:--- " + data);
      if (data != null && !data.equals("")) {
        jsobj = (JsonObject) parser.parse(data);
      }
      Log.debugLog(className,methodName,"","","jsobj:--- " + jsobj);
    } catch (Exception e) {
      Log.stackTraceLog(className,methodName,"","","Exception:",e);
    }
    return jsobj;
  }

  protected JsonArray gettingSelectorMappingJson(String selectorProfile) {
    String methodName = "gettingSelectorMappingJson";
    Log.debugLog(className,methodName,"","","Method start:");
    BufferedReader br = null;
    JsonArray jsobb = null;
    try {
      if (selectorProfile.equals("")) {
        jsobb = new JsonArray();
      } else {
        br = new BufferedReader(new InputStreamReader(new FileInputStream(Config.getWorkPath() + "/webapps/sys/nettest/SelectorMapping/" +selectorProfile + ".json")));
        jsobb = (JsonArray)parser.parse(br);
        Log.debugLog(className,methodName,"","","jsobb:- " + jsobb);
      }
    }catch(Exception e) {
      Log.stackTraceLog(className,methodName,"","","Exception:",e);
    }
    return jsobb;
  }

  protected JsonObject gettingFormMappingJson(String release) {
    String methodName = "gettingFormMappingJson";
    Log.debugLog(className,methodName,"","","Method start");
    try {
      // Resolves form mappings in two hops: releaseMapping.json maps a release name to a mapping
      // file name, and that file's content is flattened by createFormmapping. Returns null when
      // releaseMapping.json is missing, the release is not listed or reading fails; the
      // formMapping folder itself is created if absent.
      HashMap<String,String> releasehMap = new HashMap<String,String>();
      String Mappingpath = Config.getWorkPath() + "/webapps/sys/nettest/formMapping/";
      File mapfile = new File(Mappingpath);
      if (!mapfile.exists()) {
        mapfile.mkdirs();
      }
      mapfile = new File(Mappingpath + "/releaseMapping.json");
      if (!mapfile.exists()) {
        return null;
      }
      BufferedReader br = new BufferedReader(new InputStreamReader(new FileInputStream(mapfile)));
      // releaseMapping.json must be a flat object of release names to mapping file names, without
      // the .json suffix.
      releasehMap = (HashMap<String,String>) gson.fromJson(br,new TypeToken<HashMap<String,String>>(){}.getType());
      br.close();

      Log.debugLog(className,methodName,"","", "releaseMap -- " + releasehMap);
      String relevantColName = releasehMap.get(release);
      if (relevantColName == null) {
        return null;
      }
      br = new BufferedReader(new InputStreamReader(new FileInputStream(Mappingpath + "/" + relevantColName + ".json")));
      JsonObject jsBbj =(JsonObject) parser.parse(br);
      br.close();
      // The mapping file must hold its pages under a data object, which is flattened in place.
      JsonObject modifiedFormMapping = createFormmapping((JsonObject)jsBbj.get("data"));
      Log.debugLog(className, methodName ,"","", "formMappingData -- " + modifiedFormMapping);
      return modifiedFormMapping;
    }catch(Exception e) {
      Log.stackTraceLog(className,"createFormmapping","","","Exception:",e);
      return null;
    }
  }

  protected JsonObject createFormmapping(JsonObject formMappingData) {
    String methodName = "createFormmapping";
    Log.debugLog(className,methodName,"","","Method start:");
    // Rewrites each page object in place. url and completeurl are kept, and every other key
    // holding a list of name/value pairs becomes a plain object of those pairs with empty values
    // skipped, so [{"name":"user","value":"u1"},{"name":"pw","value":""}] becomes {"user":"u1"}.
    // The object passed in is returned, changed as far as the loop got.
    try {
      JsonObject rootObj = formMappingData;
      Log.debugLog(className, methodName ,"","", "formMappingData :-- " + formMappingData);
      JsonObject tempObj = null;
      JsonArray apiArray = null;
      JsonObject metaObj = null;
      for (Map.Entry<String, JsonElement> pagemEntry : rootObj.entrySet()){
        tempObj = pagemEntry.getValue().getAsJsonObject();
        for (Map.Entry<String, JsonElement> mEntry : tempObj.entrySet()){
          metaObj = new JsonObject();
          if (mEntry.getKey().equals("url") || mEntry.getKey().equals("completeurl")) {
            continue;
          }
          apiArray = mEntry.getValue().getAsJsonArray();
          for (int i =0; i < apiArray.size();i++) {
            JsonObject js = apiArray.get(i).getAsJsonObject();
            String key = js.get("name").getAsString();
            String value = js.get("value").getAsString();
            
            if (value == null || value.equals("")) {
              continue;
            }
            metaObj.addProperty(key,value);
          }
          tempObj.add(mEntry.getKey(),metaObj);
        }
      }
    }catch(Exception e) {
      Log.stackTraceLog(className,methodName,"","","Exception:",e);
    }
    return formMappingData;
  }

  protected JsonObject creatingPrescript(JsonObject reqJson) {
    String methodName = "creatingPrescript";
    Log.debugLog(className,methodName,"","","Method start:");
    // For each scriptTestDetails entry, uses the entry's project and subproject when present and
    // the request-level ones otherwise, injects the tcid cookie and lets NTPreScriptHandler supply
    // a new script name. Entries are changed in place, and reqJson is returned even when a step
    // throws, with the entries handled so far already updated.
    try {
      // A null request is passed straight back as null.
      if (reqJson == null) {
        return null;
      }
      JsonObject tempjs = null;
      JsonArray jsArray = (JsonArray)reqJson.get("scriptTestDetails");
      for(int i = 0; i < jsArray.size();i++) {
        tempjs = jsArray.get(i).getAsJsonObject();
        String scriptnmae =  tempjs.get("scriptName").getAsString();
        int tcid = tempjs.get("tcid").getAsInt();
        String projectName = reqJson.get("projectName").getAsString();
        if (tempjs.get("project") != null) {
          projectName = tempjs.get("project").getAsString();
        }
        String subProjectName = reqJson.get("subProjectName").getAsString();
        if (tempjs.get("subproject") != null) {
          subProjectName = tempjs.get("subproject").getAsString();
        }
        addCookie(scriptnmae,tcid,projectName,subProjectName);
        // A null result from handlePre leaves the entry's script name unchanged.
        String updatedName = new NTPreScriptHandler().handlePre(scriptnmae, tcid, projectName, subProjectName);
        if (updatedName != null) {
          tempjs.addProperty("scriptName",updatedName);
        }
      }
      reqJson.add("scriptTestDetails",jsArray);
    }catch(Exception e) {
      Log.stackTraceLog(className,methodName,"","","Exception:",e);        
    }
    return reqJson;
  }

  protected void addCookie(String scriptName, int tcid, String projectName, String subProjectName) {
    String methodName = "addCookie";
    Log.debugLog(className,methodName,"","","Method start:");
    // Rewrites the script's runlogic.c under NS_WDIR/scripts/default/default so that it sets an
    // NT_TCID cookie holding the tcid. The file is left untouched when it does not exist or lacks
    // the UPDATE_USER_FLOW_COUNT(1) marker.
    try {
      FileReader fileReader = null;
      BufferedReader reader = null;

      String path = System.getenv("NS_WDIR") + "/scripts/" + "default" + "/" + "default" + "/" + scriptName + "/runlogic.c";
      File file = new File(path);
      if (!file.exists()) {
        return ;
      }
      fileReader = new FileReader(file);
      reader = new BufferedReader(fileReader);
      String line, newData = "";
      String insertString = "ns_add_cookie_val_ex(\"NT_TCID\",NULL,NULL,\"" + tcid  + "\");";

      while ((line = reader.readLine()) != null) {
        // Every line calling ns_add_cookie_val_ex is dropped, not only an earlier NT_TCID one, so
        // repeated runs do not stack cookie lines.
        if (line.contains("ns_add_cookie_val_ex")) {
          continue;
        }
        newData = newData + line + System.getProperty("line.separator");
      }

      String seq = "UPDATE_USER_FLOW_COUNT(1)";
      if (newData.contains(seq)) {
        // String.replace inserts the cookie call after every occurrence of the marker, each on its
        // own indented line.
        newData = newData.replace(seq, seq + "\n\t\t" + insertString);

        FileOutputStream data = new FileOutputStream(file);
        //write the string to the file
        data.write(newData.getBytes());
        data.close();
        reader.close();
      } else {
        reader.close();
        return ;
      }  
    }catch(Exception e) {
      Log.stackTraceLog(className,methodName,"","","Exception:",e);
    }
  }

  public void writeTestRunStatusInFile(File file, int superTR, String host, int slaveId, String trType, long processId) {
    // Appends one line, id|active|host|slaveId|type|processId, for example
    // 42|active|<host>|0|SuperTR|0. Every new entry starts as active, and other methods later
    // rewrite that word in place.
    String methodName = "writeTestRunStatusInFile";
    Log.debugLog(className, methodName, "", "", "file:  ->" + file.getPath() + "  TR----" + superTR + "  nodeId " + slaveId + "  processId" + processId);
    FileWriter fileWritter = null;
    try {
      fileWritter = new FileWriter(file, true);
      fileWritter.write(superTR + "|active" + "|" + host  + "|" + slaveId + "|" + trType+ "|" + processId);
      fileWritter.write(System.getProperty("line.separator"));
      fileWritter.close();
    } catch (Exception e) {
      Log.stackTraceLog(className,"createTestRunStatusFile","","","Exception:",e);
    }
  }

  protected int getSlaveId(String host, JsonObject clusterInfo) {
    Log.debugLog(className, "getSlaveId", "", "", "Method Start");
    // If several cluster entries match the host, the last match's id wins.
    int slaveId = 0;
    try {
      if (clusterInfo != null) {
        JsonArray workerNodeInfos = clusterInfo.get("slaves").getAsJsonArray();
        for (int i = 0; i < workerNodeInfos.size(); i++) {
          if (workerNodeInfos.get(i).getAsJsonObject().get("slave").getAsString().equals(host)) {
            slaveId = workerNodeInfos.get(i).getAsJsonObject().get("id").getAsInt();
          }
        }
      }
    } catch (Exception e) {
      Log.stackTraceLog(className,"getSlaveId","","","Exception:",e);
    }
    return slaveId;
  }

  public void createDirectoryForSuperTR(String path) {
    // mkdirs also creates missing parents, here logs/TR<id> and its TR folder.
    try {
      File file = new File(path);
      if (!file.exists()) {
        file.mkdirs();
      }
    } catch (Exception e) {
      Log.stackTraceLog(className,"createDirectoryForSuperTR","","","Exception:",e);
    }
  }

  /*---------------------------------------------------------------------------------------------------
   * sendExecutionReport
   *---------------------------------------------------------------------------------------------------*/
  /**
   *This method generates the execution report and mails it as an attachment 
   * @param superTR
   */
  public void sendExecutionReport(int superTR) {
    final String methodName = "sendExecutionReport";
    Log.debugLog(className, methodName, "", "", "Method Start..");

    // The report is generated before the mail is built, and the attachment is the fixed file
    // webapps/nettest/samples/TestPlanExecutionReport.xlsx. The password config value is
    // base64-decoded before use, and a failed send is only logged.
    try {
      if(ntReportData == null) {
        ntReportData = new NTReportData();        
      }

      //preapre data
      ntReportData.generateExecutionReport(superTR);

      String fromMail = Config.getValue("nt.execution.mail.from"); 
      String password = NTUtils.base64BasicDecode(Config.getValue("nt.execution.mail.password")); 
      String toList = Config.getValue("nt.execution.mail.to");
      String ccList = Config.getValue("nt.execution.mail.cc");  
      String SUBJECT_MAIL = "NT test Plan execution report";
      String mailBody = "";
      String attachmentFile = Config.getWorkPath() + "/webapps/nettest/samples/TestPlanExecutionReport.xlsx"; //file path
      String[] attachmentFiles = new String[1]; //attachment array
      attachmentFiles[0] = attachmentFile ;
      if (NTMailUtils.sendMail("smtp.example", "587", fromMail, password, toList, mailBody, SUBJECT_MAIL, attachmentFiles, ccList) ) {
        Log.debugLog(className, "checkTRStatus", "", "", "Mail send successfully..");
      } else {
        Log.debugLog(className, "checkTRStatus", "", "", "Email sending failed..");
      }
    } catch (Exception e) {
      Log.stackTraceLog(className, methodName, "", "", "Exception",e);
    }
  }
  /**
   * This method starts the Test Run of Test Case(super Test Run)
   * @return SuperTestRun or -1(in Case of error)
   */
  protected int startSuperTestRun() {
    // Starts nt.conf through nsu_start_test and reads the new run id from the second output line.
    // A null result, a last line starting with ERROR, or an empty or unparsable output gives -1.
    try {
      if(cmdExec == null)
        cmdExec = new CmdExec();

      Vector<String> trOutput = cmdExec.getResultByCommand("nsu_start_test", " -n nt.conf -S gui -u ntadmin", 0, "ntadmin", null);

      if(trOutput != null && !trOutput.lastElement().startsWith("ERROR")){
        return Integer.parseInt(trOutput.get(1).toString().trim());        
      }else{
        Log.debugLog(className, "startSuperTestRun", "", "", "Error in starting Test.");
      } 
    } catch (Exception e) {
      Log.stackTraceLog(className, "startSuperTestRun", "", "", "Exception",e);
    }
    return -1;
  }
  protected synchronized void updateTPExecutionTable(String host, int testRun) {
    // Recomputes the super TR's passed and failed counts from history and sets completed to 1 only
    // while the run is seen as live, through a live forchildtest thread or the host's running
    // check, and to 0 otherwise. It is synchronized, so callers sharing one executor do not
    // interleave these updates.
    String METHOD_NAME = "updateTPExecutionTable";
    Log.debugLog(className, METHOD_NAME, "", "", "method start");
    Connection connection = null;
    PreparedStatement preparedStatement = null;
    ResultSet resultSet = null;
    int passed = 0, failed = 0, completed = 0;
    long lastrun = 0;
    try {
      String query = "select count(*),status from nttestcaseexecutionhistory_" + Config.getClientId() + " where supertr =" + testRun +
        " and status in ('Passed','Failed') group by status";
      Log.debugLog(className, METHOD_NAME, "", "", "entry in nttestplanexecution, qry: " + query);
      resultSet = DBConnectionManager.executeQuery(query);
      while (resultSet.next()) {
        String status = resultSet.getString("status");
        // count(*) is read back under the column name count.
        int count = resultSet.getInt("count");
        if (status.equals("Passed")) {
          passed = count;
        }
        if (status.equals("Failed")) {
          failed = count;
        }
      }
      // Without a status file only the host check is made, and lastrun is never advanced, so the
      // stored duration stays as it is.
      String filePath = Config.getWorkPath() + "/logs/TR" + testRun + "/TR/TestRunStatus.txt";
      File file = new File(filePath);
      if (file.exists()) {
        // getSupertestRunStatus is called with an empty host, so it only reads the file here and
        // checks neither history nor liveness itself.
        SuperTestRunDetails superTRDetail = getSupertestRunStatus(testRun,"");
        boolean isTestRunning = false;
        if (superTRDetail.getProcessId() != 0 && checkProcessId(superTRDetail.getProcessId())) {
          isTestRunning = true;
          lastrun = System.currentTimeMillis() / 1000;
        } 
        if (isTestRunning) {
          completed = 1;
        }
        if (isTestRunRunning(host,testRun)) {
          lastrun = System.currentTimeMillis() / 1000;
          completed = 1; 
        } 
      } else {
        if (isTestRunRunning(host,testRun)) {
          completed = 1; 
        } 
      }
      query = "";
      // When liveness is detected, duration grows by the time since the stored lastrun and lastrun
      // moves to now. For a stored lastrun of 1000, a duration of 50 and now 1100, the new
      // duration is 150.
      if (lastrun != 0) {
        //(lastrun - oldlastrun + duration)
        query = "(" + lastrun + " - (select lastrun from nttestplanexecution_" + Config.getClientId() + " where netstormtr=" + testRun + "))" ;
        //(duration + old duration)
        String qry1 = "(select duration from nttestplanexecution_" + Config.getClientId() + " where netstormtr=" + testRun + ")" ;
        //update ntexecution by testrun
        query = "update nttestplanexecution_" + Config.getClientId() + " set passed =" + passed + ", failed=" + failed +
          ", completed=" + completed + " , duration=" + query + "+" + qry1 + " , lastrun=" + lastrun +
          " where netstormtr= " + testRun;
      } else {
        query = "update nttestplanexecution_" + Config.getClientId() + " set passed =" + passed + ", failed=" + failed +
          ", completed=" + completed + " where netstormtr= " + testRun;
      }
      Log.debugLog(className, METHOD_NAME, "", "", "entry in nttestplanexecution, qy " + query);
      DBConnectionManager.updateQuery(query);
    } catch (Exception e) {
      Log.stackTraceLog(className,METHOD_NAME,"","","Exception:",e);
    } finally {
      NTQueryUtils.closeDBResources(connection, preparedStatement, resultSet);
    }
  } 

  public boolean checkProcessId(int processId) {
    Log.debugLog(className, "checkProcessId", "", "", "Method start:");
    // The id checked is a Java thread id within this JVM. It counts as running only when a live
    // thread with that id has forchildtest in its name.
    boolean flag = false;
    Thread childProcess = null;
    try {
      Set<Thread> set = Thread.getAllStackTraces().keySet();
      Iterator<Thread> iterator = set.iterator();
      while (iterator.hasNext()) {
        childProcess = iterator.next();
        if (childProcess.getId() == processId) {
          if (childProcess.getName().contains("forchildtest") ) {
            return true;
          }
        }
      }
    } catch (Exception e) {
      Log.stackTraceLog(className, "checkProcessId", "", "", "Exception:", e);
    }
    return flag;
  }

  /**
   * This method will return the status of supertest details using file
   * @param superTestId
   * @param host
   * @return supertest file details
   */
  public synchronized SuperTestRunDetails getSupertestRunStatus(int superTestId, String host) {
    Log.debugLog(className, "getSupertestRunStatus", "", "", "method Start: superTR- "  + superTestId);

    // Reads the status line that starts with the super TR id to fill id, status, host, slave id
    // and process id, and attaches the child runs from getChildStatus. A non-empty host also loads
    // execution history, decides liveness from the stored thread id or, when that id is 0, from
    // the host, and sets status to active or completed while refreshing the pending and executing
    // lists. A missing file gives an empty details object.
    SuperTestRunDetails superTestRunDetails = null;
    int counts = 0;
    try {
      superTestRunDetails = new SuperTestRunDetails();
      String filePath = Config.getWorkPath() + "/logs/TR" + superTestId + "/TR/TestRunStatus.txt";
      Log.debugLog(className, "getSupertestRunStatus", "", "", "path  " + filePath);
      File file = new File(filePath);
      if (!file.exists()) {
        return superTestRunDetails;
      }

      BufferedReader br = new BufferedReader(new FileReader(file));
      String line = br.readLine();
      while (line != null) {
        if (line.contains("|")) {
          // Only the line starting with the super TR id fills these fields; child lines are parsed
          // separately by getChildStatus.
          if (line.split("\\|")[0].equals(String.valueOf(superTestId))) {
            String[] split = line.split("\\|");
            if (split[0] != null && !split[0].equals("")) {
              superTestRunDetails.setSuperTR(Integer.parseInt(split[0]));
            }
            superTestRunDetails.setStatus(split[1]);
            // Fields are filled only as far as the line has parts, and the fifth part, the entry
            // type, is not read.
            if (split.length >= 3) 
              superTestRunDetails.setHost(split[2]);
            if (split.length >= 4) 
              superTestRunDetails.setSlaveId(Integer.parseInt(split[3]));
            if (split.length >= 6) 
              superTestRunDetails.setProcessId(Integer.parseInt(split[5]));

            ArrayList<com.dorrerio.nettest.dto.ChildTRStatus> list = getChildStatus(superTestId,filePath);
            superTestRunDetails.setChildStatusList(list);
          }
        }
        line = br.readLine();
      }

      if (host != null && !host.equals("")) {

        superTestRunDetails.setTrexecutioninfo(new NTDataSource().getParticularTestRunHistory(superTestId, host));
        boolean result = false;
        checkProcessId(superTestRunDetails.getProcessId());
        if (superTestRunDetails.getProcessId() != 0) {
          result = checkProcessId(superTestRunDetails.getProcessId());
        } else {
          result = isTestRunRunning(host, superTestId);
        }

        if (result) {
          getPendingTcidInfoList(superTestRunDetails,result,superTestId);
          superTestRunDetails.setStatus("active");
        } else {
          getPendingTcidInfoList(superTestRunDetails,result,superTestId);
          superTestRunDetails.setStatus("completed");
        }
      }

    } catch (Exception e) {
      Log.stackTraceLog(className, "getSupertestRunStatus", "", "", "Exception", e);
      return superTestRunDetails;
    }
    return superTestRunDetails;
  }

  public void getPendingTcidInfoList(SuperTestRunDetails superTestRunDetails, boolean isTestRunning, int testRun) {
    Log.debugLog(className, "getPendingTcidInfoList", "", "", "Method Called");
    ResultSet resultSet = null;
    Connection connection = null;
    PreparedStatement preparedStatement = null;
    // Fills the pending and executing lists of the details object. A row still Executing while the
    // run is not live is written back to history as Pending and reported that way, so stale
    // Executing rows are corrected whenever this runs without a live run.
    ArrayList<PendingTcidInfoDTO> execList = new ArrayList<>();
    ArrayList<PendingTcidInfoDTO> pendList = new ArrayList<>();
    try {
      // scriptname is the third slash-separated part of the script URL, cut out in SQL by
      // split_part.
      String query = "select a.tcid, a.status, a.testrun, b.mode, b.priority, b.completesequence, b.sequence, split_part(b.scripturl,'/',3) as scriptname from nttestcaseexecutionhistory_" +
        Config.getClientId() + " a inner join nttestcaserecord_" + Config.getClientId() + " b on a.tcid" +
        " = b.tcid and  a.supertr = " + testRun +
        " where a.supertr = " + testRun +
        " and a.status='Pending' or  a.status = 'Executing'";
      Log.debugLog(className, "getPendingTcidInfoList", "", "", "query: " + query);
      resultSet = DBConnectionManager.executeQuery(query);
      while (resultSet.next()) {
        PendingTcidInfoDTO pendingTcidInfoDTO = new PendingTcidInfoDTO();
        pendingTcidInfoDTO.setTcid(resultSet.getInt("tcid"));
        pendingTcidInfoDTO.setScriptName(resultSet.getString("scriptname"));
        pendingTcidInfoDTO.setTestRun(resultSet.getInt("testrun"));
        pendingTcidInfoDTO.setPriority(resultSet.getInt("priority"));
        pendingTcidInfoDTO.setCompletesequence(resultSet.getString("completesequence"));
        pendingTcidInfoDTO.setSequence(resultSet.getString("sequence"));
        pendingTcidInfoDTO.setMode(resultSet.getString("mode"));
        if (resultSet.getString("status").equals("Executing")) {
          if (isTestRunning) {
            if (resultSet.getString("status").equals("Executing")) {
              pendingTcidInfoDTO.setStatus(resultSet.getString("status"));
              execList.add(pendingTcidInfoDTO);
            }
          } else {
            query = "update nttestcaseexecutionhistory_" + Config.getClientId() + " set status='Pending' where tcid=" +
              pendingTcidInfoDTO.getTcid() + "  and supertr=" + testRun;
            DBConnectionManager.updateQuery(query);
            pendingTcidInfoDTO.setStatus("Pending");
            pendList.add(pendingTcidInfoDTO);
          }
        }
        if (resultSet.getString("status").equals("Pending")) {
          pendingTcidInfoDTO.setStatus("Pending");
          pendList.add(pendingTcidInfoDTO);
        } 
      }

      superTestRunDetails.setPendingtcidinfo(pendList);
      superTestRunDetails.setExecutingtcidinfo(execList);

    }catch (Exception e) {
      Log.stackTraceLog(className, "getPendingTcidInfoList", "", "", "Exception:", e);
    }finally {
      NTQueryUtils.closeDBResources(connection, preparedStatement, resultSet);
    }
  }

  public void insertTcidsInExecutionHistoryTable(int superTR, String filePath, JsonArray testCaseArray, testPlanDetails testPlan) {
    String methodName = "insertTcidsInExecutionHistoryTable";
    Log.debugLog(className,methodName,"","", " method started");
    Log.debugLog(className,methodName,"","", " testCaseArray==>" + testCaseArray.size());
    // Seeds one Pending history row per test case through a bulk copy. The rows are first written
    // to tcidlist.csv in the super TR folder, replacing any earlier list, then loaded into
    // nttestcaseexecutionhistory with the column list given below. Nothing is written for an empty
    // array.
    FileWriter fileWritter = null;
    String fileName = filePath+ "tcidlist.csv";
    try {
      if (testCaseArray != null && testCaseArray.size() > 0) {
        File file = new File(fileName); 
        if (!file.exists()) { 
          file.createNewFile();        
        } 

        fileWritter = new FileWriter(file, false);
        for (int i = 0; i < testCaseArray.size(); i++) {
          JsonObject scriptObj = testCaseArray.get(i).getAsJsonObject();
          // tpid may list several plan ids separated by commas, but only the first is stored, so
          // 7,9 gives testplanid 7.
          int testPlanId = Integer.valueOf(testPlan.tpid.split(",")[0]);
          // Field order must match the copy column list: tcid, status Pending, message, error,
          // starttime 0, errortype, errormessage, totalpageexecution 0, testrun 0, release, build,
          // formated_starttime, testplanid, an empty tag and supertr. testrun 0 marks a case not
          // yet handed to a child run.
          fileWritter.write( scriptObj.get("tcid") + "|Pending|null|null|0|null|null|0|0|" + testPlan.release + "|" + testPlan.build + "|null|"+ testPlanId + "||" +  superTR );
          fileWritter.write(System.getProperty("line.separator"));
        }
        fileWritter.close();
        NTQueryUtils.copyDataFromCsvToDB(fileName, "nttestcaseexecutionhistory_" + Config.getClientId(),
            "(tcid,status,message,error,starttime,errortype,errormessage,totalpageexecution,testrun,release,build,formated_starttime,testplanid,tag,supertr)");
        Log.debugLog(className,methodName,"","","data copied on nttestcaseexecutionhistory table");
      }
    } catch (Exception e) {
      Log.stackTraceLog(className,methodName,"","", "Exception:",e);
    }

  }     

  /**
   * This method will update the testplan execution for completed status and lastrun time
   * @param superTr
   */
  protected void updateTestPlanExecution(int superTr) {
    String methodName = "updateTestPlanExecution";
    Log.debugLog(className, methodName, "", "", "Method started:");
    try {
      // Seconds since the epoch, the same unit used by every lastrun and starttime this class
      // writes.
      long lastrun = System.currentTimeMillis() / 1000;
      String query = "update nttestplanexecution_" + Config.getClientId() + " set completed =1 , lastrun=" + lastrun +
        " where netstormtr=" + superTr;
      Log.debugLog(className, methodName, "", "", "query: " + query);
      DBConnectionManager.updateQuery(query);
    } catch (Exception e) {
      Log.stackTraceLog(className,methodName,"","","Exception:",e);
    }
  }

  public void updateTestPlan(String testPlanId, int totalTestCases, String testrunname, String description, int profileid, String release, int build, JsonObject clusterInfo, String keyword, int superTR) {
    String methodName = "updateTestPlan";

    Log.debugLog(className, methodName, "", "", "Method start");
    Connection connection = null;
    PreparedStatement preparedStatement = null;
    ResultSet resultSet = null;
    // Stamps lastrun on every listed test plan and, when superTR is positive, inserts the
    // execution row that later status updates find by netstormtr. completed starts at 1 only if
    // nsu_show_test_logs already lists the run; passed, failed and duration start at 0, and
    // lastrun equals starttime.
    long curTime = 0;

    String[] testPlanIds = null;

    // Each plan id is trimmed and parsed, so a non-numeric id jumps to the catch and skips
    // everything after it, the insert included.
    if (testPlanId.contains(",")) {
      testPlanIds = testPlanId.split(",");
    } else {
      testPlanIds = new String[1];
      testPlanIds[0] = testPlanId;
    }

    try {
      String query = "";
      boolean isClusterOn = false;
      // Without cluster info the cluster column is false; with it, enableCluster must be present.
      if (clusterInfo != null)
        isClusterOn = clusterInfo.get("enableCluster").getAsBoolean();
      curTime = System.currentTimeMillis() / 1000;

      for (int i = 0; i < testPlanIds.length; i++) {
        query =  "update nttestplan_" + Config.getClientId() + " set lastrun = " + curTime + " where id = " + Integer.parseInt(testPlanIds[i].trim());
        Log.debugLog(className, methodName, "", "", "query:" + query);
        DBConnectionManager.insertQuery(query);
      }
      long startTime = System.currentTimeMillis() / 1000;

      int status = 0;
      if (isTestRunningOnMaster(String.valueOf(superTR))){
        status = 1;
      }
      if (superTR > 0) {   
        // Text values go through escapeSqlValue and the plan ids through toIntegerList, and the
        // ids are stored as an array literal, so "7, 9" becomes '{7,9}'.
        query = " insert into nttestplanexecution_" + Config.getClientId() +
          " (netstormtr,testplanid,starttime,completed,totaltestcase,passed,failed,duration,testrunname,description,profileid,release,build,cluster,lastrun,keyword) values(" + 
          superTR + ",'{" + toIntegerList(testPlanId) + "}'," +
          startTime + "," + 
          status + "," + 
          totalTestCases + "," + 
          "0,0,0" + ",'" + 
          escapeSqlValue(testrunname) + "','" + 
          escapeSqlValue(description) + "'," + 
          profileid + ",'" + 
          escapeSqlValue(release) + "'," + build + "," +  
          isClusterOn + "," + 
          startTime + ",'" + 
          escapeSqlValue(keyword) + "');";

        Log.debugLog(className, methodName, "", "", "entry in nttestplanexecution, query: " + query);
        DBConnectionManager.insertQuery(query);
      }
    } catch (Exception e) {
      Log.stackTraceLog(className, methodName, "", "", "Exception:", e);
    } finally {
      NTQueryUtils.closeDBResources(connection, preparedStatement, resultSet);
    }
  }

  /**
   * Doubles single quotes so the value can be placed inside a SQL string literal.
   */
  private static String escapeSqlValue(String value) {
    // Doubling turns it's into it''s. A null stays null and therefore lands in the query as the
    // text null.
    return value == null ? null : value.replace("'", "''");
  }

  protected void changeStatusOfSuperTR(int superTr, long processId, File file, int slaveId, String host) {
    String methodName = "changeStatusOfSuperTR";
    // Rewrites the first status line, the super TR's own, so it reads active again and carries the
    // new process id in its last field; all other lines are copied unchanged. The file is located
    // from superTr, and the file argument is used only when the file is empty. Trace:
    // 42|completed|<host>|0|SuperTR|77 with process id 0 becomes 42|active|<host>|0|SuperTR|0.
    Log.debugLog(className, methodName, "", "", "Method Called");
    try {
      //FilePath
      String filePath = Config.getWorkPath() + "/logs/TR" + superTr + "/TR/TestRunStatus.txt";
      Log.debugLog(className, methodName, "", "", "filePath:-- " + filePath);
      File statusFile = new File(filePath);
      FileReader fileReader = new FileReader(statusFile);
      BufferedReader reader = new BufferedReader(fileReader);
      String line = "", str = "";
      int count = 0;
      while ((line = reader.readLine()) != null) {
        if (count == 0) {
          line = line.replace("stopped", "active").replace("completed","active");
          Log.debugLog(className, methodName, "", "", "line:-- " + line);
          if (line.contains("|")) {
            String[] split = line.split("\\|");
            String pid = split[split.length-1];
            line = line.replace("|"+pid, "|"+String.valueOf(processId)).replace("|"+processId+"|", "|0|");
            Log.debugLog(className, methodName, "", "", "line1:-- " + line);
          }  
        }
        str = str + line + System.getProperty("line.separator");
        count = count+1;
      }

      Log.debugLog(className, methodName, "", "", "str check-> " + str);
      if (str.equals("")) {
        writeTestRunStatusInFile(file, superTr, host, slaveId, "SuperTR", processId);
      } else {
        FileOutputStream data = new FileOutputStream(statusFile);
        data.write(str.getBytes());
        data.close();
        reader.close();
      }
    } catch (Exception e) {
      Log.stackTraceLog(className,methodName,"","","Exception:",e);
    }
  }

  private boolean isTestRunningOnMaster(String testRunId) {
    String methodName = "isTestRunningOnMaster";
    Log.debugLog(className, methodName, "", "", "Method start, runningTr:" + testRunId);
    // Lists running tests with nsu_show_test_logs, skips the first output line and compares the
    // third pipe-separated field of every other line with the id. Any failure reports the run as
    // not running.
    boolean status = false;
    try { 
      Vector<String> vecCmdOut = (new CmdExec()).getResultByCommand("nsu_show_test_logs", " -r -l -R", 0, "ntadmin","ntadmin");
      Log.debugLog(className, methodName, "", "", "vecCmdOut size:" + vecCmdOut.size());
      if (vecCmdOut.size() > 1) {
        for (int i = 1; i < vecCmdOut.size(); i++) {
          String processTestRunId = vecCmdOut.get(i).toString().split("\\|")[2];
          if (testRunId.equals(processTestRunId)) {
            status = true;
            break;
          }
        }
      }
    } catch (Exception e) {
      Log.stackTraceLog(className, methodName, "", "", "Exception:", e);
    }
    return status;
  }

  protected ArrayList<ChildTRStatus> getChildStatus( int superTestId, String filePath) {
    String methodName = "getChildStatus";
    Log.debugLog(className, methodName, "", "", "method Start");

    // Builds child run entries from every status line except the super TR's own line and lines
    // whose id is 0. The URL map is loaded once from the first line's host. A child stays active
    // only if its line says active and its host confirms the run is live; otherwise it is reported
    // as completed.
    ArrayList<ChildTRStatus> arrList = null;
    ChildTRStatus childTRStatus = null;
    HashMap<Integer, String> hostMap = null;
    String line;

    try {
      arrList = new ArrayList<>();
      Log.debugLog(className, methodName, "", "", "path  " + filePath);

      BufferedReader br = new BufferedReader(new FileReader(filePath));

      line = br.readLine();
      // get mapping of hosts
      if (line.split("\\|").length > 3) {
        // The map is built from the first line, which holds the super TR and the host it was
        // started on.
        hostMap = getHost(line.split("\\|")[2]);
      }

      while (line != null) {
        childTRStatus = new ChildTRStatus();
        if (line.split("\\|")[0].equals(String.valueOf(superTestId)) || line.split("\\|")[0].equals("0")) {
          line = br.readLine();
          continue;
        }
        String[] split = line.split("\\|");
        if (split[0] != null && !split[0].equals("")) 
          childTRStatus.setChildTR(Integer.parseInt(split[0]));
        childTRStatus.setStatus(split[1]);

        if (split.length > 3) {
          childTRStatus.setSlaveId(Integer.parseInt(split[3]));
          childTRStatus.setHost(hostMap.get(childTRStatus.getSlaveId()));
        }

        if (split.length > 2 && childTRStatus.getHost() == null) {
          childTRStatus.setHost(split[2]);
        }

        if (childTRStatus.getStatus() != null &&  childTRStatus.getStatus().equals("active") && isTestRunRunning(childTRStatus.getHost(), childTRStatus.getChildTR())) {
          childTRStatus.setStatus("active");
        } else {
          childTRStatus.setStatus("completed");
        }

        arrList.add(childTRStatus);
        line = br.readLine();
      }
    } catch (Exception e) {
      Log.stackTraceLog(className, methodName, "", "", "Exception", e);
      return arrList;
    }
    return arrList;
  }

  //check is testrun running on slave
  public boolean isTestRunRunning(String host, int testrun) {
    String methodName = "isTestRunRunning";
    Log.debugLog(className, methodName, "", "", "Method start, runningTr:" + testrun);
    // POSTs the bare test run number to the host's isNsTrRunning service and goes by the reply
    // body: only true, in any case, counts as running, and any error counts as not running. host
    // must already include protocol and port, as the getHost URLs do.
    String isTrRunning = "false";
    int statusCode = 0;
    try {
      String urlAddress = host + "/ProductUI/productSummary/ProductUIUtilityService/isNsTrRunning"; // set the api name
      String postData = testrun + ""; 
      isTrRunning = NTUtils.getHttpResponse("POST", urlAddress, postData);
      return Boolean.parseBoolean(isTrRunning);
    } catch (Exception e) {
      Log.stackTraceLog(className, methodName, "", "", "Exception:", e);
    }
    return false;
  }

  protected boolean getSlave(String slave, int superTr) {
    String methodName = "getSlave";
    Log.debugLog(className, methodName, "", "", "method start");
    // Returns true when some child run recorded for this slave host reports active, and also true
    // when the check throws; it is false only when the list was read and no active child matched.
    boolean isSlaveAvailable = false;
    try {
      ArrayList<com.dorrerio.nettest.dto.ChildTRStatus> list = getSupertestRunStatus(superTr,"").getChildStatusList();
      for (int i = 0; i < list.size(); i++) {
        ChildTRStatus childTRStatus = list.get(i);
        if ((childTRStatus.getHost().equals(slave) || childTRStatus.getHost() == slave) && (childTRStatus.getStatus()== "active" || childTRStatus.getStatus().equals("active") && isTestRunRunning(childTRStatus.getHost(), childTRStatus.getChildTR())  )) {
          isSlaveAvailable = true;
        }
      }
      return isSlaveAvailable;
    } catch (Exception e) {
      Log.stackTraceLog(className, methodName, "", "", "Exception:", e);
      return true;
    }
  }

  protected String getControllerName(String slave, JsonObject clusterInfo) {
    // Matches by substring, so the first cluster entry whose slave contains the given text
    // supplies the controller name. It returns null when nothing matches, when info is missing or
    // when an entry lacks controllerName.
    try {
      JsonArray workerNodeInfos = clusterInfo.get("slaves").getAsJsonArray();
      for (int i = 0; i < workerNodeInfos.size(); i++) {
        String host = workerNodeInfos.get(i).getAsJsonObject().get("slave").getAsString();
        String controllerName = workerNodeInfos.get(i).getAsJsonObject().get("controllerName").getAsString();
        if (host.contains(slave)) {
          return controllerName;
        }
      }
    } catch (Exception e) {
      Log.stackTraceLog(className, "getControllerName", "", "", "Exception:", e);
      return null;
    }
    return null;
  }

  /*---------------------------------------------------------------------------------------------------
   * downloadFileToAnotherMachine
   *---------------------------------------------------------------------------------------------------*/
  /**
   * This method downloads a file from another netstorm machine to this machine
   * @param host, remoteFile, localFile
   */
  protected void downloadFileToAnotherMachine(String host, String remoteFile, String localFile)
  {
    String methodName = "downloadFileToAnotherMachine";
    // Fetches remoteFile from host into localFile through nsu_server_admin -G, with both paths
    // wrapped in single quotes in the command text. Standard output is read to the end before
    // waitFor, and a non-zero exit is only logged.
    Log.debugLog(className, methodName, "", "", "method start");

    int i;
    String line, cmd = null;
    BufferedReader in = null;
    Process p = null;

    try {
      if(host == null || remoteFile == null || localFile == null)
        return;

      cmd = NSU_SERVER_ADMIN + host + " -G '" + remoteFile + "' -f '" + localFile + "'";   
      Log.debugLog(className, methodName, "", "", "cmd:-- " + cmd); 

      p = Runtime.getRuntime().exec(cmd);
      in = new BufferedReader(new InputStreamReader(p.getInputStream()));
      line = "";

      if(Log.getDebugLevel() > 2) Log.cmdLog(className, "ExecuteCommandToAnotherMachine", "Start", "", "================DOWNLOADING START==================");
      while ((line = in.readLine()) != null) {
        if(Log.getDebugLevel() > 2) Log.cmdLog(className, "ExecuteCommandToAnotherMachine", "", "", line);
      }
      if(Log.getDebugLevel() > 2) Log.cmdLog(className, "ExecuteCommandToAnotherMachine", "End", "", "================DOWNLOADING END==================");

      // wait for cmd to be completed
      if((i = p.waitFor()) == 0){
        if((i = p.exitValue()) != 0) {
          Log.cmdLog(className, methodName, "Command execution error- ", cmd, " exitValue: " + i);
        }
      } else{
        Log.cmdLog(className, methodName, "Exception:-- Command execution error- ", cmd, " exitValue---: " + i);
      }
      in.close();
    } catch(Exception e) {
      Log.stackTraceLog(className, methodName, "", "", "Exception:", e);
    }
  }

  /*---------------------------------------------------------------------------------------------------
   * Using Another Netstorm Machine As Slave Machine
   * ExecuteCommandToAnotherMachine
   *---------------------------------------------------------------------------------------------------*/
  /**
   * This method used to execute a command on another machine or on current machine 
   * @param host, command, mode
   */
  public static void ExecuteCommandToAnotherMachine(String host, String command, int mode)
  {
    String methodName = "ExecuteCommandToAnotherMachine";
    Log.debugLog(className,methodName,"","", "host:-- " + host + " |  command:-- " + command);

    // mode 0 runs the command on host through nsu_server_admin -c, mode 1 runs it locally, and any
    // mode above 1 is treated as 0; a null command returns at once. When no command string
    // results, as with mode 0 and a null host, exec throws and the exception is only logged.
    int i;
    String line, cmd = null;
    BufferedReader in = null;
    Process p = null;

    try
    {
      //validating mode and setting default value
      if(mode > 1)
        mode = 0;

      if(command == null)
        return;

      if(mode == 0) { 
        if(host != null)
          cmd = NSU_SERVER_ADMIN + host + " -c '" + command + "'"; // run command on a another machine
      }

      if(mode == 1) // run command on a current  machine.
        cmd = command;

      Log.debugLog(className, methodName, "", "", "cmd:-- " + cmd);

      p = Runtime.getRuntime().exec(cmd);
      in = new BufferedReader(new InputStreamReader(p.getInputStream()));
      line = "";

      if(Log.getDebugLevel() > 2) Log.cmdLog(className, methodName, "Start", "", "===========================");
      while ((line = in.readLine()) != null)
      {
        if(Log.getDebugLevel() > 2) Log.cmdLog(className, methodName, "", "", line);
      }
      if(Log.getDebugLevel() > 2) Log.cmdLog(className, methodName, "End", "", "===========================");

      // wait for cmd to be completed
      if((i = p.waitFor()) == 0)
      {
        if((i = p.exitValue()) != 0 ) 
        {
          Log.cmdLog(className, methodName, "Command execution error- ", cmd, " exitValue: " + i);
        }
      }
      else
      {
        Log.cmdLog(className, methodName, "Exception:-- Command execution error- ", cmd, " exitValue---: " + i);
      }
      in.close();
    } catch(Exception e)
    {
      Log.stackTraceLog(className, methodName, "", "", "Exception:", e);
    }
  }

  protected HashMap<Integer, String> getHost(String ip) {
    String methodName = "getHost";
    Log.debugLog(className, methodName, "", "", "method start");
    Connection connection = null;
    PreparedStatement preparedStatement = null;
    ResultSet resultSet = null;

    HashMap<Integer, String> hostMap = new HashMap<Integer, String>();
    hostMap.put(0, ip);

    String url = "";
    try {
      String query = "select * from ntworkernodeinfo_" + Config.getClientId();
      Log.debugLog(className, methodName, "", "", "query\t:--  " + query);
      resultSet = DBConnectionManager.executeQuery(query);

      while (resultSet.next()) {
        NTWorkerNodeInfo workerNodeInfo = new NTWorkerNodeInfo();
        workerNodeInfo.id = resultSet.getInt("id");
        workerNodeInfo.tomcat_ip = resultSet.getString("tomcat_ip");
        workerNodeInfo.tomcat_port = resultSet.getInt("tomcat_port");
        workerNodeInfo.controller_name = resultSet.getString("controller_name");
        workerNodeInfo.protocol = resultSet.getString("protocol");
        workerNodeInfo.cavmon_port = resultSet.getInt("cavmon_port");
        workerNodeInfo.active = resultSet.getBoolean("active");
        workerNodeInfo.weight = resultSet.getInt("weight");

        //build the slave url
        if (workerNodeInfo.protocol != null && workerNodeInfo.tomcat_ip != null && workerNodeInfo.tomcat_port != 0) {
          // A node whose id is 0 would replace the given address under key 0.
          url = workerNodeInfo.protocol + "://" + workerNodeInfo.tomcat_ip + ":" + workerNodeInfo.tomcat_port;     
          hostMap.put(workerNodeInfo.id, url);
        } 
      }
    } catch (Exception e) {
      Log.stackTraceLog(className, methodName, "", "", "Exception:", e);
      return hostMap;
    } finally {
      NTQueryUtils.closeDBResources(connection, preparedStatement, resultSet);
    }
    return hostMap;
  }

  protected synchronized void updateTestRunStatusFile(int testrun, File file) {
    String methodName = "updateTestRunStatusFile";
    Log.debugLog(className, methodName, "", "", "test run completed:" + testrun);
    // Flips testrun|active to stopped while a stop is in progress, as flagged by
    // NTTestPlanExecuter.isStoppedTR, and to completed otherwise, then rewrites the whole file. It
    // is synchronized against other callers on the same executor, and the match is on raw text, so
    // every occurrence of that text is replaced.
    try {
      FileReader fileReader = new FileReader(file);
      BufferedReader reader = new BufferedReader(fileReader);
      String line = "", str = "";
      while ((line = reader.readLine()) != null) {
        str = str + line + System.getProperty("line.separator");
      }
      if (str.contains(testrun + "|active")) {
        if (NTTestPlanExecuter.isStoppedTR) {
          str = str.replace(testrun + "|active", testrun + "|stopped");
        } else {
          str = str.replace(testrun + "|active", testrun + "|completed");
        }
      }
      FileOutputStream data = new FileOutputStream(file);
      data.write(str.getBytes());
      data.close();
      reader.close();
    } catch (Exception e) {
      Log.stackTraceLog(className,methodName,"","","Exception:",e);
    }
  }

  public boolean stopTestplan(int superTr, String nsAddress) {
    String methodName = "stopTestplan";
    Log.debugLog(className, "stopTestplan", "", "", "Method start:");
    // Raising isStoppedTR first makes status updates during the stop write stopped instead of
    // completed; the finally block always lowers it again.
    try {
      NTTestPlanExecuter.isStoppedTR = true;
      // Waits for NTTestPlanExecuter to clear isWaitForRunningTR, checking five times at most with
      // 10 second sleeps in between, so it stops anyway after about 40 seconds.
      int count = 0;
      //while loop for check is any running test
      while (NTTestPlanExecuter.isWaitForRunningTR) {
        //if exceed max wait 
        if (++count == 5) {
          break;
        }
        //sleep 
        Thread.sleep(10000);
      }
      //stop the master test run
      stopTestRun(superTr, nsAddress);
      // The master run is asked to stop first, and that result is ignored here. With a status
      // file, each active and live child is stopped and marked, and the first child that fails to
      // stop ends the method with false.
      String filePath = Config.getWorkPath() + "/logs/TR" + superTr + "/TR/TestRunStatus.txt";
      File file = new File(filePath);
      if (file.exists()) {
        SuperTestRunDetails superTestRunDetails = getSupertestRunStatus(superTr,"");
        //get child details
        ArrayList<ChildTRStatus> list = superTestRunDetails.getChildStatusList();
        for (int i = 0; i < list.size(); i++) {
          ChildTRStatus childTRStatus = list.get(i);
          if (childTRStatus.getStatus().equals("active") && isTestRunRunning(childTRStatus.getHost(), childTRStatus.getChildTR())) {
            if (!stopTestRun(childTRStatus.getChildTR(), childTRStatus.getHost())) {
              return false;
            }
            updateTestRunStatusFile(childTRStatus.getChildTR(), file);
          }
        }
        //stop the java process if there is one
        if (superTestRunDetails.getProcessId() != 0) {
          // A recorded thread id means a Java thread drives the run, and the super TR line is
          // marked only after stopProcessID reports success.
          if (stopProcessID(superTestRunDetails.getProcessId()) ) {
            updateTestRunStatusFile(superTr,file);
            return true;
          } else {
            return false;
          }
        } else {
          updateTestRunStatusFile(superTr,file);
          return true;
        }
      } else {
        // Without a status file the result depends only on stopping the super TR over HTTP, which
        // is requested a second time here.
        if (stopTestRun(superTr, nsAddress)) {
          return true;
        } else {
          return false;
        }
      }
      return false;
    } catch (Exception e) {
      Log.stackTraceLog(className, "stopTestplan", "", "", "Exception:", e);
      return false;
    } finally {
      NTTestPlanExecuter.isStoppedTR = false;
    }
  }

  public boolean stopProcessID(int processId) {
    String methodName = "stopProcessID";
    Log.debugLog(className,methodName,"","", " method started");
    // Stops the JVM thread whose id equals processId. The result is true whenever the scan
    // finishes, whether or not a matching thread was found.
    boolean result = false;
    int processID = processId;
    try {
      Set<Thread> set = Thread.getAllStackTraces().keySet();
      Iterator<Thread> iterator = set.iterator();
      Thread next = null;
      while(iterator.hasNext())
      {
        next = iterator.next();
        Log.debugLog(className,methodName,"","", "ThreadId-> " + next.getId());
        if(next.getId() == processID)
        {
          next.stop();
          break;
        }
      }
      result = true;
    } catch (Exception e) {
      Log.stackTraceLog(className,methodName,"","", "Exception:",e);
    }
    return result;
  } 

  public boolean stopTestRun(int testrun, String nsAddress) {
    String methodName = "stopTestRun";
    Log.debugLog(className, methodName, "", "", "Method start:");
    // Requests a forced stop through the host's StopTestRunService and succeeds only when the JSON
    // reply's TestStopped is stopInProgress or stopped. Test run 0, an empty reply, any other
    // value or any error gives false.
    String inputLine = "";
    JsonObject json = null;
    try {
      if (testrun == 0) {
        return false;
      }
      nsAddress = nsAddress + "/DashboardServer/web/StopTestRunService/stopTestRunNormal?stopType=-f&permission=7&testRun=" + testrun;
      Log.debugLog(className, methodName, "", "", "nsAddress: " + nsAddress); 
      inputLine = NTUtils.getHttpResponse("GET", nsAddress, "");
      if(inputLine != null)
        Log.debugLog(className, methodName, "", "", "inputLine: " + inputLine);
      if(inputLine != null && !inputLine.equals("")) {
        json = (JsonObject) parser.parse(inputLine);
        if(json.get("TestStopped").getAsString().equals("stopInProgress") || json.get("TestStopped").getAsString().equals("stopped") )
          return true;
      }
    } catch (Exception e) {
      Log.stackTraceLog(className, methodName, "", "", "Exception:", e);

    }
    return false;
  }

  protected boolean isAllChildTrCompleted(int supertr) {
    String methodName ="isAllChildTrCompleted";
    Log.debugLog(className, methodName, "", "", "Method Start:" + supertr);
    // Returns false as soon as one active child is confirmed live, and active children that are no
    // longer live are marked in the status file along the way. Errors are logged and counted as
    // all completed.
    boolean isAllChildTrCompleted = true;
    String baseDir = Config.getWorkPath() + "/logs/TR" + supertr + "/TR/";
    File file = new File(baseDir + "TestRunStatus.txt");
    try {
      ArrayList<com.dorrerio.nettest.dto.ChildTRStatus> list = getSupertestRunStatus(supertr,"").getChildStatusList();
      for (int i = 0; i < list.size(); i++) {
        if (list.get(i).getStatus().equals("active") || list.get(i).getStatus() == "active") {
          if (isTestRunRunning(list.get(i).getHost(), list.get(i).getChildTR())) {
            return false; 
          }
          updateTestRunStatusFile(list.get(i).getChildTR(),file);
        }
      }
      return isAllChildTrCompleted;
    } catch (Exception e) {
      Log.stackTraceLog(className,methodName,"","","Exception:",e);
      return isAllChildTrCompleted;
    }
  }

  /*---------------------------------------------------------------------------------------------------
   * getNextTR
   *---------------------------------------------------------------------------------------------------*/
  /**This method is use to get test run id  
   * 
   */
  protected int getNextTR() {
    // Each call consumes an id, because readTestRunIdFile writes the incremented value back.
    int trValue = readTestRunIdFile();
    return trValue;    
  }

  /*---------------------------------------------------------------------------------------------------
   * generateTR
   *---------------------------------------------------------------------------------------------------*/
  /**This method is use to get test run ,this method will generate test run folder for every test run   
   * 
   */
  protected int generateTR() {
    // The folder is logsPath plus the id, so id 42 gives <work>/logs/TR42.
    int trid = getNextTR();
    //create testrun dir
    File trDir = new File(logsPath + trid);
    if (! trDir.exists()) {
      trDir.mkdirs();
    }
    return trid;    
  }

  public String CopyProject(String projectCopyPath, String filepath) {
    String methodName = "copyProject";
    Log.debugLog(className, methodName, "", "", "Method Start");
    // filepath points at a pom.xml. The folder holding it is copied with cp -r into
    // projectCopyPath, and the returned path points at the copy, so /w/proj/pom.xml with target
    // /copy/ returns /copy/proj/. If the path cannot be computed, the original filepath is
    // returned.
    String tempProjectCopyPath = filepath;
    try {
      Log.debugLog(className, "", "", "", "copyProject: {" + projectCopyPath + "   |    " + filepath+ "  }");
      File projectCopyDir = new File(projectCopyPath);
      if (!projectCopyDir.exists()) {
        projectCopyDir.mkdirs();
      }
      tempProjectCopyPath = projectCopyPath + filepath.split("\\/")[filepath.split("\\/").length - 2] + "/";

      String cmd = "cp -r " + filepath.replace("pom.xml", "") + " " + projectCopyPath;
      Process p = Runtime.getRuntime().exec(cmd);
      p.waitFor();
      Log.debugLog(className, "cmd", "", "", "cmd:-- " + cmd);
    } catch (Exception e) {
      Log.stackTraceLog(className,"CopyProject","","","Exception:",e);
    }
    return tempProjectCopyPath;
  }

  /*---------------------------------------------------------------------------------------------------
   * Check maven compilation errors of a project
   *---------------------------------------------------------------------------------------------------*/
  /**
   * This method compiles the maven project and collects the compilation errors. 
   * @param projectDir
   * @param resultJson
   * @return JsonObject with isError, errorMSG and errorSTR
   */
  protected JsonObject checkCompilationError(File projectDir, JsonObject resultJson) {
    String methodName = "checkCompilationError";
    // Runs mvn clean test-compile compile on the project and scans its standard output. After a
    // line containing [ERROR] COMPILATION ERROR, every following [ERROR] line is collected with
    // the tag stripped until BUILD FAILURE appears. isError, errorMSG as an array and errorSTR as
    // newline-joined text are set on resultJson, which is a new object when null is passed.
    Log.debugLog(className, methodName, "", "", "Method start");
    int i;
    String line = "", cmd = null;
    BufferedReader br = null;
    Process process = null;
    try {
      if (resultJson == null) {
        resultJson = new JsonObject();
      }

      cmd = "mvn clean test-compile compile -f "+projectDir.toString(); 
      Log.debugLog(className, methodName, "", "", " command:- " + cmd);

      process =  Runtime.getRuntime().exec(cmd);
      br = new BufferedReader(new InputStreamReader(process.getInputStream()));
      line = "";
      String errorstr = "";
      boolean flag = false;
      resultJson.addProperty("isError", flag);
      JsonArray errorArray = null;
      while ((line = br.readLine()) != null) {
        if (line.trim().contains("[ERROR] COMPILATION ERROR")) {
          flag = true;
          // A later COMPILATION ERROR header starts a fresh array, so only the messages after the
          // last header are kept in errorMSG.
          errorArray = new JsonArray();
          resultJson.addProperty("isError", flag);
          continue;
        } else if (line.trim().contains("BUILD FAILURE")) {
          flag = false;
        }
        if (flag && line.trim().contains("[ERROR]")) {
          JsonObject json = new JsonObject();
          json.addProperty("msg", line.trim().replace("[ERROR]", "").trim());
          errorstr = errorstr + line.trim().replace("[ERROR]", "").trim() + System.lineSeparator();
          errorArray.add(json);
        }
      }

      // wait for cmd to be completed
      if((i = process.waitFor()) == 0){
        if((i = process.exitValue()) != 0) {
          Log.cmdLog(className, "mavenExecution", "Command execution error- ", cmd, " exitValue: " + i);
        }
      } else{
        Log.cmdLog(className, "mavenExecution", "Exception:-- Command execution error- ", cmd, " exitValue---: " + i);
      }

      br.close();  
      if (errorArray != null) {
        resultJson.add("errorMSG", errorArray);
        resultJson.addProperty("errorSTR", errorstr);
      } 
    } catch (Exception e) {
      // On an exception errorMSG is a plain string rather than an array, so readers must handle
      // both forms.
      Log.stackTraceLog(className, methodName, "", "", "Exception:", e);
      resultJson.addProperty("isError", true);
      resultJson.addProperty("errorMSG", e.getMessage());
    }
    return resultJson;
  }

  /*---------------------------------------------------------------------------------------------------
   * Get JsonObject of project details by tcid
   *---------------------------------------------------------------------------------------------------*/
  /**
   * This method get projectId and other info based on tcid of script. 
   * @param tcid
   * @param scripturl
   * @return JsonObject of project details
   */
  protected JsonObject getProjectDetails(int tcid, String scripturl) {
    String methodName = "getProjectDetails";
    // Looks up the Maven project of a selenium test case through its ntseleniumrecord row and
    // finds the test class file inside the project folder. The class name is the second-last dot
    // part of the script URL's last segment, so .../suite.LoginTest.java searches for
    // LoginTest.java. No matching project leaves the object empty.
    Log.debugLog(className, methodName, "", "", "method started");
    ResultSet resultSet = null;
    Connection connection =null;
    PreparedStatement preparedStatement = null;
    JsonObject project = new JsonObject();
    try {
      String query = "select * from ntmavenprojectdetail_" + Config.getClientId() + " where projectid=(select projectid from ntseleniumrecord_" +
          Config.getClientId() + " where tcid=" + tcid + ")";
      Log.debugLog(className, methodName, "", "", "Query: " + query);
      resultSet = DBConnectionManager.executeQuery(query);
      while (resultSet.next()) {
        project.addProperty("projectId",resultSet.getInt("projectid"));
        project.addProperty("projectPath" ,resultSet.getString("project_path"));
        project.addProperty("ProjectName", resultSet.getString("project_name"));
        project.addProperty("ProjectType" ,resultSet.getString("project_type"));
        String[] scriptUrlParts = scripturl.split("/");
        String[] classNameSplit = scriptUrlParts[scriptUrlParts.length -1].split("\\.");
        // project_path points at pom.xml; removing that name gives the folder searched, and
        // testCasePath is empty when that folder is missing or the found path has no /src/ part.
        File path = new File(resultSet.getString("project_path").replace("pom.xml", ""));
        if (!path.exists()) {
          Log.debugLog(className, methodName, "", "", "file: " + path.getPath());
          project.addProperty("testCasePath","");
        } else {
          File file = NTScriptParser.getFileList(path, classNameSplit[classNameSplit.length -2] +".java");

          if (file.toString().indexOf("/src/") != -1) {
            project.addProperty("testCasePath",file.toString().substring(file.toString().indexOf("/src/"), file.toString().length()));

          } else {
            project.addProperty("testCasePath","");
          }     
        }
      }
    } catch (Exception e) {
      Log.stackTraceLog(className, methodName, "", "", "Exception: ", e);
    } finally {
      NTQueryUtils.closeDBResources(connection, preparedStatement, resultSet);
    }
    return project;
  }

  /**
    * Reads the last test run id from the test_run_id file, increments it and writes it back
    * @return
    */
   public int readTestRunIdFile()
   {
     // Takes the last line of etc/test_run_id beside the work path, writes it back incremented and
     // returns the new value, so a file ending in 41 becomes 42 and 42 is returned. A failure
     // before the parse returns 0.
     String methodName = "readTestRunIdFile";
     Log.debugLog(className, methodName, "", "", "Method start:");
 
     BufferedReader bufferReader = null;
     FileReader fileRader = null;
     String line = null;
     String lastLine = null;
     int value = 0;
 
     try {
       String FILE_PATH = Config.getWorkPath() + "/../etc/test_run_id";
       if(Log.getDebugLevel() > 2) Log.debugLog(className, methodName, "", "", "FILE_PATH:" + FILE_PATH);
 
       File file = new File(FILE_PATH);
       fileRader = new FileReader(file);
       bufferReader = new BufferedReader(fileRader);
 
       while ((line = bufferReader.readLine()) != null) {
         lastLine = line;
       }
       bufferReader.close();
       if(Log.getDebugLevel() > 2) Log.debugLog(className, methodName, "", "", "inputLine:" + lastLine);
 
       FileWriter fw = new FileWriter(file);
       value = Integer.parseInt(lastLine);
       value = value + 1;
       fw.write(value + "");
       fw.close();
     } catch (Exception e) {
       Log.stackTraceLog(className, methodName, "", "", "Exception:", e);
     }
     return value;
   }

   /**
    * Filled by Gson from the request's testplandetails object. tpid may list several plan ids
    * separated by commas, and maxExecution stays -1 when the request omits it.
    */
   public class testPlanDetails {
    String tpid;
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
   * One tcid with its sid and stored script object JSON text, or {} when built from the sidlist
   * fallback in gettingScriptObject.
   */
  public class scriptObjData {
    public String sid;
    public int tcid = 0;
    public String scriptObject; 
    scriptObjData(String sid, int tcid, String scrobj) {
      this.sid = sid;
      this.tcid = tcid;
      this.scriptObject = scrobj;
    }
  } 

  /**
   * Holds one ntworkernodeinfo row while getHost builds its URL; the port defaults are replaced by
   * the values read from the row.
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
   * Pairs the profile-annotated request with the space-separated list of profile file names
   * returned by creatingProfile.
   */
  class JsoS {
    JsonObject detail = null;
    String prPaths = "";                                 
    public JsoS(JsonObject detail, String prPaths) {  
      this.detail = detail;
      this.prPaths = prPaths;
    }
  }

  /**
   * This is the key word class
   * It stores keywords like MAX_TESTCASE_PER_RUN
   */
  public static class NTKeywords {
    /**
     * This field store the total number of testcase to be executed on one testrun
     */
    public static int MAX_TESTCASE_PER_RUN = 10;
    /**
     * This field store the maximum number of possible testrun at a time
     */
    public static int maxTRCount = 1;
    
    /**
     * Set from tr.ns.timeout when that config value is non-empty.
     */
    public static int nsTrTimeout = 300000;
    /**
     * This field store the time between two testrun, if max testrun is running
     */
    public static int waitBtnTr = 5000;

    /**
     * Set from nt.copyscripts.to.slave.per.run and stays false unless that value parses as true.
     */
    public static boolean copyScriptsToSlave = false;
  }
}
