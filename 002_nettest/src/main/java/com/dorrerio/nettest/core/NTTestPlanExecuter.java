/*
 * Runs a test plan as a series of child test runs under one super test run and records their
 * results. Each instance is started as a thread whose name, set before start, tells run which job
 * to do. executeTestCases merges scenario keywords and starts the forchildtest thread.
 * createChildTestScenario orders the test cases, cuts them into batches and starts one child run
 * per batch on the master or on a cluster worker, then starts copyTRFromSlave and
 * inserthistoryindb threads for each started run. Those threads poll run state over HTTP, write
 * execution rows to client-suffixed tables and pull result archives back, while the static flags
 * isStoppedTR and isWaitForRunningTR are shared by every instance.
 */
package com.dorrerio.nettest.core;

import com.dorrerio.nettest.dto.NTExecutionDTO;
import com.dorrerio.nettest.util.CmdExec;
import com.dorrerio.nettest.util.Config;
import com.dorrerio.nettest.util.DBConnectionManager;
import com.dorrerio.nettest.util.ExecutionDateTime;
import com.dorrerio.nettest.util.Log;
import com.dorrerio.nettest.util.NTQueryUtils;
import com.dorrerio.nettest.util.NTScriptUtils;
import com.dorrerio.nettest.util.NTUtils;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.InputStreamReader;
import java.math.BigInteger;
import java.net.URL;
import java.net.URLConnection;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import pac1.Bean.TestAssetUtility;

/**
 * Extends NTExecutor and is used as a thread: callers call setName and start, and run dispatches
 * on that name. A new job therefore needs a constructor that fills the fields it reads and a
 * matching name branch in run.
 */
public class NTTestPlanExecuter extends NTExecutor {
  
  private static String className = "NTTestPlanExecuter";
  
  /**
   * Shared by all instances. It is set true just before a child run is requested in
   * createScenarioAndTestCaseExecution and reset false after each batch has been handled in
   * createChildTestScenario.
   */
  public static boolean isWaitForRunningTR = false;
  
  /**
   * Shared pause switch. While it is true, createScenarioAndTestCaseExecution sleeps in 60-second
   * steps before requesting a new child run, so setting it holds back every batch on every
   * instance.
   */
  public static boolean isStoppedTR = false;
  
  /**
   * Maps a script name to its last recorded status and is filled by updateTestGeneration. A script
   * already present is never written again by this instance, which keeps the result path and the
   * stall path from updating the same history row twice.
   */
  HashMap<String, String> testCasesStatusMap = new HashMap<String, String>();
  
  /**
   * Child test run number, host URL and worker id that this instance watches when it is started as
   * copyTRFromSlave or inserthistoryindb.
   */
  private int RUNNING_TR;
  
  private String RUNNING_HOST;
  
  private int RUNNING_SLAVEID;
  
  /**
   * Maps a script name to its tcid. It is handed to the inserthistoryindb thread and used there to
   * find which history row a reported script belongs to.
   */
  HashMap<String, Integer> TPINFO = new HashMap<String, Integer>();
  
  /**
   * Last seen execution log size. getExecutionStat moves lastupdatedLogTime, in milliseconds, only
   * when the reported fileSize grows past this value, and updateTestGeneration treats a gap longer
   * than NTKeywords.nsTrTimeout as a stuck run. While lastupdatedLogTime is still 0, the stall
   * check is skipped.
   */
  private long exectuionLogSize;
  
  private long lastupdatedLogTime;
  
  private NTExecutionDTO NTExecutionDTO;
  
  /**
   * Command prefix aimed at the local host; getScriptDetailsFromWorker builds the same prefix for
   * its log text.
   */
  public static final String NSU_SERVER_ADMIN = "nsu_server_admin -s 127.0.0.1 ";
  
  private NTScriptUtils ntScriptUtils = new NTScriptUtils();
  
  private NTReportData ntReportData = null;
  private CmdExec cmdExec = null;
  
  /**
   * Leaves every field at its default. The job methods all read NTExecutionDTO, which only the
   * other constructors set.
   */
  public NTTestPlanExecuter () {}

  
 
  /**
   * Used for the forchildtest thread, which needs only the DTO.
   */
  NTTestPlanExecuter(NTExecutionDTO NTExecutionDTO)
  {
    this.NTExecutionDTO = NTExecutionDTO;
  }

  /**
   * Used for the copyTRFromSlave thread, which watches runningTr on host.
   */
  NTTestPlanExecuter(int runningTr, String host, int slaveId, NTExecutionDTO NTExecutionDTO){
	this.RUNNING_TR = runningTr;
    this.RUNNING_HOST = host;
    this.RUNNING_SLAVEID = slaveId;
    this.NTExecutionDTO = NTExecutionDTO;
  }
  
  /**
   * Entry point of the ExecuteRBUScript thread. When keyword rows exist, it rewrites
   * scriptDetails: the removable keywords go under unusedkeyword, and the keyword field, held as a
   * JSON string, is parsed, topped up with missing keywords and stored back as an object. It then
   * starts the forchildtest thread and passes that thread's id to changeStatusOfSuperTR.
   * checkProcessId later recognises the batch runner by that same id and name.
   */
  public void executeTestCases(NTExecutionDTO NTExecutionDTO)
  {
    if (Log.getDebugLevel() > 3) {
      Log.debugLog(className, "executeTestCases", "", "", "  scriptDetails: " + NTExecutionDTO.getScriptDetails());
    }
    try
    {
      if (NTExecutionDTO.getScriptDetails() != null)
      {
        // Must run before getKeywordListToBeAdd, because it creates and loads the keyword table
        // when it is absent. A null result, which any failure produces, skips the whole rewrite,
        // so the original scriptDetails are used unchanged.
        JsonObject unusedkeywords = getKeywordListToBeRemove();
        if (Log.getDebugLevel() > 3) {
          Log.debugLog(className, "executeTestCases", "", "", "unusedkeywords >>>>>" + unusedkeywords);
        }
        if (unusedkeywords != null)
        {
          JsonObject scriptDetails1 = (JsonObject)this.parser.parse(NTExecutionDTO.getScriptDetails());
          scriptDetails1.add("unusedkeyword", unusedkeywords);
          // Example: a keyword string {"A":"1"} and a type-1 row "B 2" become the object
          // {"A":"1","B":"2"}. Keys already present keep their values.
          scriptDetails1.add("keyword", getKeywordListToBeAdd((JsonObject)this.parser.parse(scriptDetails1.get("keyword").getAsString())));
          NTExecutionDTO.setScriptDetails(scriptDetails1.toString());
        }
        if (Log.getDebugLevel() > 3) {
          Log.debugLog(className, "executeTestCases", "", "", "scriptDetails2-  " + NTExecutionDTO);
        }
        Log.debugLog(className, "executeTestCases", "", "", "NTKeywords.MAX_TESTCASE_PER_RUN-  " + NTKeywords.MAX_TESTCASE_PER_RUN);
        
        
        // A separate thread does the batch work, so this call returns once the run is set up. The
        // name must match the string tested in run and in checkProcessId.
        NTTestPlanExecuter tcExecuter = new NTTestPlanExecuter(NTExecutionDTO);
        tcExecuter.setName("forchildtest");
        tcExecuter.start();
        
        changeStatusOfSuperTR(NTExecutionDTO.getSUPER_TR(), tcExecuter.getId(),NTExecutionDTO.getTestRunStatusFile(), NTExecutionDTO.getSlaveId(), 
            (NTExecutionDTO.getHost()));
        
        
        // The monitor profile name is tied to the thread id; for example, thread 57 gives
        // nt_cluster_57. deleteMonitorProfile rebuilds a name of this form when the plan ends.
        String clusterName="nt_cluster_"+tcExecuter.getId();
        makeSlaveEntryInConfFile(this.NTExecutionDTO.getSUPER_TR(), this.NTExecutionDTO.getCLUSTER_INFO(), clusterName);
      }
    }
    catch (Exception e)
    {
      Log.stackTraceLog(className, "executeTestCases", "", "", "Exception-", e);
    }
  }
  
  /**
   * Used for the inserthistoryindb thread. TPINFO must map script names to tcids for the batch
   * that this child run holds.
   */
  public NTTestPlanExecuter(int runningTr, String host, int slaveId, HashMap<String, Integer> TPINFO, NTExecutionDTO NTExecutionDTO) {
    this.RUNNING_TR = runningTr;
    this.RUNNING_HOST = host;
    this.RUNNING_SLAVEID = slaveId;
    this.TPINFO = TPINFO;
    this.NTExecutionDTO = NTExecutionDTO;
  }
  
  /**
   * Chooses the job by the current thread name. The scheduler wait comes first, so a
   * scheduler-driven instance blocks here until its run ends before any named job starts. Every
   * failure is logged and never rethrown, so the thread simply ends.
   */
  @Override
  public void run()
  {
    try
    {
      if (NTExecutionDTO.isScheduler()) {
        schedulerMail(RUNNING_TR, NTExecutionDTO);
      }
      if (Thread.currentThread().getName().equals("forchildtest")) {
        createChildTestScenario();
      }
      if (Thread.currentThread().getName().equals("copyTRFromSlave")) {
        copyTRFromSlaveToMaster(RUNNING_HOST, RUNNING_TR);
      }
      if (Thread.currentThread().getName().equals("inserthistoryindb")) {
        insertTCExecutionHistory(RUNNING_TR, RUNNING_HOST, TPINFO, RUNNING_SLAVEID,NTExecutionDTO.getUserName() );
      }
      if (Thread.currentThread().getName().equals("ExecuteRBUScript")) {
        executeTestCases(NTExecutionDTO);
      }
    }
    catch (Exception e)
    {
      Log.stackTraceLog(className, "run", "", "", "Exception:", e);
    }
  }
  
  /**
   * Polls every 20 seconds while RUNNING_TR is running on the DTO host and the DTO still marks a
   * scheduler run. It then mails the super run's report when both mail settings are non-empty and
   * stops the super run. Clearing the scheduler flag ends the wait early.
   */
  private void schedulerMail(int RUNNING_TR, NTExecutionDTO NTExecutionDTO) {
    Log.debugLog(className, "schedulerMail", "", "methodi  start", "");
    
    int testRun = RUNNING_TR;
    try
    {
      while ((isTestRunRunning(NTExecutionDTO.getHost(), testRun, NTExecutionDTO.getPk())) && NTExecutionDTO.isScheduler()) {
        Thread.sleep(20000L);
      }
      if ((!Config.getValue("nt.execution.mail.from").equals("")) && (!Config.getValue("nt.execution.mail.to").equals("")))
      {
        sendExecutionReport(NTExecutionDTO.getSUPER_TR());
      }
      stopTestRun(NTExecutionDTO.getSUPER_TR(), NTExecutionDTO.getHost(), NTExecutionDTO.getPk());
    }
    catch (Exception e)
    {
      Log.stackTraceLog(className, "schedulerMail", "", "", "Exception:", e);
    }
  }
  
  /**
   * Runs in the copyTRFromSlave thread for cluster runs. It polls the child run on its worker
   * every 20 seconds, refreshing the plan execution table each time, then updates the status file
   * for that child. Only when nt.cluster.childTR.copy is on (the default is off) and the worker is
   * not the master is the child's log directory packed on the worker. It is then downloaded into
   * the super run's TR folder, unpacked on the master and cleaned up on both sides.
   */
  private void copyTRFromSlaveToMaster(String slaveName, int childTR)
  {
    Log.debugLog(className, "copyTRFromSlaveToMaster", "", "method start", "slaveUrl: " + slaveName + "   testRunNum: " + childTR);
    
    String childTRCopy = "off";
    String cmdArgs = "";
    try
    {
      while (isTestRunRunning(slaveName, childTR, NTExecutionDTO.getPk()))
      {
        Thread.sleep(20000L);
        updateTPExecutionTable(NTExecutionDTO.getHost(), NTExecutionDTO.getSUPER_TR(), NTExecutionDTO.getPk());
      }
      updateTestRunStatusFile(childTR,NTExecutionDTO.getTestRunStatusFile());
      if ((Config.getValue("nt.cluster.childTR.copy") != null) && (!Config.getValue("nt.cluster.childTR.copy").equals("")))
      {
        childTRCopy = Config.getValue("nt.cluster.childTR.copy").trim();
        Log.debugLog(className, "copyTRFromSlaveToMaster", "", "method start", "childTRCopy:--" + childTRCopy);
      }
      if ((NTExecutionDTO.getHost() != null) && 
        (!slaveName.equals(NTExecutionDTO.getHost())) && ("on".equals(childTRCopy)))
      {
        // The worker is addressed by host name only: a URL with scheme and port yields just its
        // host part. That host part also keys the controller-name lookup.
        String slave = new URL(slaveName).getHost();
        String controllerName = getControllerName(slave, NTExecutionDTO.getCLUSTER_INFO());
        String bin = "nsu_server_admin";
        
        cmdArgs = " -i -s " + slave + " -c 'tar -C /home/dorrerio/" + controllerName + "/logs -cvzf /home/dorrerio/" + controllerName + "/logs/TR" + childTR + ".tar  TR" + childTR + "'";
        Log.debugLog(className, "copyTRFromSlaveToMaster", "", "", "create TR: " + bin + cmdArgs);
        
        cmdArgs = "tar -C /home/dorrerio/" + controllerName + "/logs -cvzf /home/dorrerio/" + controllerName + "/logs/TR" + childTR + ".tar.gz  TR" + childTR;
        // The archive is made under the controller's logs directory on the worker and contains the
        // TR<child> directory. The unpacked copy therefore lands as TR<child> inside wrkPath.
        ExecuteCommandToAnotherMachine(slave, cmdArgs, 0);
        
        bin = "nsu_server_admin";
        // Child results are gathered under logs/TR<super>/TR/ on the master. This is the same
        // folder that holds ChildTRError.txt, alert.txt and the TestRunStatus.txt read by
        // deleteMonitorProfile.
        String wrkPath = Config.getWorkPath() + "/logs/TR" + NTExecutionDTO.getSUPER_TR() + "/TR/";
        cmdArgs = " -i -s " + slave + " -G '/home/dorrerio/" + controllerName + "/logs/TR" + childTR + ".tar' -f '" + wrkPath + "'";
        Log.debugLog(className, "copyTRFromSlaveToMaster", "", "", "copy TR successfully: " + bin + cmdArgs);
        
        cmdArgs = "/home/dorrerio/" + controllerName + "/logs/TR" + childTR + ".tar.gz";
        downloadFileToAnotherMachine(slave, cmdArgs, wrkPath);
        
        bin = "tar";
        cmdArgs = " -xvzf " + wrkPath + "TR" + childTR + ".tar.gz -C " + wrkPath + "";
        Log.debugLog(className, "copyTRFromSlaveToMaster", "", "", "untar TR successfully: " + bin + cmdArgs);
      
        cmdArgs = bin + cmdArgs;
        String host = (new URL(NTExecutionDTO.getHost())).getHost();
        // Extraction is sent to the master host taken from the DTO URL, not to the worker.
        ExecuteCommandToAnotherMachine(host, cmdArgs, 1);
        
        bin = "nsu_server_admin";
        cmdArgs = " -i -s " + slave + " -c 'rm /home/dorrerio/" + controllerName + "/logs/TR" + childTR + ".tar'";
        Log.debugLog(className, "copyTRFromSlaveToMaster", "", "", " deleted TR" + childTR + ".tar using command: " + bin + cmdArgs);
        
        cmdArgs = "rm /home/dorrerio/" + controllerName + "/logs/TR" + childTR + ".tar.gz";
        ExecuteCommandToAnotherMachine(slave, cmdArgs, 0);
        
        String filePath = wrkPath + "TR" + childTR;
        // .complete_tr is created only when the unpacked directory exists, so a failed download
        // leaves no marker.
        File file = new File(filePath + "/.complete_tr");
        
        if (new File(filePath).exists()) {
            file.createNewFile();
        }
        
        // The local archive is removed after extraction, so only the directory remains.
        File fileWithTarGz = new File(filePath + ".tar.gz");
        
        if(fileWithTarGz.exists())
          fileWithTarGz.delete();
        
        Log.debugLog(className, "copyTRFromSlaveToMaster", "", "", "deleted /home/dorrerio/" + controllerName + "/logs/TR" + childTR + ".tar successfully from slave:");
      }
    }
    catch (Exception e)
    {
      Log.stackTraceLog(className, "copyTRFromSlaveToMaster", "", "", "Exception:", e);
    }
  }
  
  /**
   * Does nothing unless clusterInfo has enableCluster set to true. Otherwise, for each worker in
   * slaves order, it appends an ADD_SERVER line to the super run's runtime_changes.conf and a
   * matching STANDARD_MONITOR line to the cluster's .mprof file. It then appends a MONITOR_PROFILE
   * line naming that profile and finally runs nsi_rtc_invoker with -t and the super run number.
   */
  private void makeSlaveEntryInConfFile(int testRun, JsonObject clusterInfo, String clusterName)
  {
    Log.debugLog(className, "slaveEntryInConfFile", "", "", "Method Start");
    
    String add_server_info_line = null;
    try
    {
      if ((clusterInfo != null) && (clusterInfo.get("enableCluster") != null) && (clusterInfo.get("enableCluster").getAsBoolean()))
      {
    	// The profile file is created empty when absent; the monitor lines are appended to it
    	// later.
    	String filePath = Config.getWorkPath() + "/mprof/" + clusterName+".mprof";
        File f = new File(filePath);
        if(!f.exists())
          f.createNewFile();

        String confFileName = Config.getWorkPath() + "/logs/TR" + testRun + "/runtime_changes/" + "runtime_changes" + ".conf";
        String runtimeChangePath = Config.getWorkPath() + "/logs/TR" + testRun + "/runtime_changes/";
        
        // mkdir creates only the last directory, so logs/TR<testRun> must already exist for the
        // conf file to be written.
        File runtimeFile = new File(runtimeChangePath);
        if (!runtimeFile.exists()) {
          runtimeFile.mkdir();
        }
        File confFile = new File(confFileName);
        JsonArray slaves = clusterInfo.get("slaves").getAsJsonArray();
        
        for (int i = 0; i < slaves.size(); i++) 
        {
          JsonObject slaveObject = (JsonObject)slaves.get(i);
          String node = slaveObject.get("slave").getAsString();
          String slaveIP = (new URL(node)).getHost();
          // Workers are numbered from 1 in array order, so the first worker in slaves gives
          // NTWorker1 in both the server line and the monitor line, keeping the two files paired.
          int index = i + 1;
          
          add_server_info_line = "ADD_SERVER " + slaveIP + "$NTWorker" + index + "$0$0$0$Y$NA$NA$/apps/java/jdk1.6.0_24$/opt/dorrerio/monitors$N$LinuxEx$NA$NA$NA";
          NTUtils.writeDataInFile(confFile, add_server_info_line, true, true);
          String add_line = "STANDARD_MONITOR " + slaveIP + " Dorrerio>NTWorker" + index + " SystemStatsExtended -i 10";
          NTUtils.writeDataInFile(f, add_line, true, true);
        }
        add_server_info_line = "MONITOR_PROFILE " + clusterName;
        NTUtils.writeDataInFile(confFile, add_server_info_line, true, true);
        
        if(new File (confFileName).exists())
        {  
          cmdExec = new CmdExec();
          String inputData = "-t " + testRun;
          Vector vecCmdOut = cmdExec.getResultByCommand("nsi_rtc_invoker", inputData, 0, "dorrerio", null);
          Log.debugLog(className, "slaveEntryInConfFile", "", "", "RTC invoked successfully, vecCmdOut: " + vecCmdOut);
        }
      }
    }
    catch (Exception e)
    {

      Log.stackTraceLog(className, "slaveEntryInConfFile", "", "", "Exception:", e);
    }
  }
  
  
  /**
   * Body of the forchildtest thread; it returns at once when scriptDetails is null. It orders the
   * test case list and splits it into batches of NTKeywords.MAX_TESTCASE_PER_RUN. For each batch
   * it picks a host, copies scripts there when the host is not the master, asks that host to start
   * a child run, and records success, timeout or failure. Without a cluster, each batch is awaited
   * before the next starts; with one, batches run side by side while copyTRFromSlave threads watch
   * them. It ends by waiting for all child runs, optionally mailing the report, stopping the super
   * run and deleting the monitor profile.
   */
  private void createChildTestScenario() {
    Log.debugLog(className, "createChildTestScenario", "", "", "Method started:");
    
    boolean createBatch = false;
    boolean enableCluster = false;
    try
    {
      if (NTExecutionDTO.getScriptDetails() == null) {
        return;
      }
      Log.debugLog(className, "createChildTestScenario", "", "", "ScriptDetails: " + NTExecutionDTO.getScriptDetails());
      // Appending the master itself, with id 0 and active set to true, puts it into the worker
      // list, so loops over slaves also consider it.
      if (NTExecutionDTO.getCLUSTER_INFO() != null)
      {
        enableCluster = NTExecutionDTO.getCLUSTER_INFO().get("enableCluster").getAsBoolean();
        if (enableCluster)
        {
          JsonArray slaveArray = NTExecutionDTO.getCLUSTER_INFO().get("slaves").getAsJsonArray();
          JsonObject local = new JsonObject();
          local.addProperty("slave", NTExecutionDTO.getHost());
          local.addProperty("id", Integer.valueOf(0));
          local.addProperty("active", Boolean.valueOf(true));
          slaveArray.add(local);
        }
      }
      // An execution order of 0 means ordering by estimated time; any other value orders by
      // priority.
      if (NTExecutionDTO.getExecutionOrder() == 0) {
        createBatch = true;
      }
      if (createBatch)
      {
    	  
        HashMap<String, Long> scriptHasMap = new HashMap<String, Long>();
        HashMap<Integer, Long> testCase = new HashMap<Integer, Long>();
        // The tcids are joined into a comma list for the IN clause; for example, tcids 4, 9 and 12
        // give "4,9,12". Estimated times are then read for all of them in one query.
        String tcidss = "";
        for (int i = 0; i < NTExecutionDTO.getScriptTestDetails().size(); i++)
        {
          JsonObject detailObject = (JsonObject)NTExecutionDTO.getScriptTestDetails().get(i);
          if (i > 0) {
            tcidss = tcidss + "," + detailObject.get("tcid").getAsInt();
          } else {
            tcidss = tcidss + detailObject.get("tcid").getAsInt();
          }
        }
        String q = "select tcid, estimatedtime from nttestcaserecord_" + Config.getClientId() + " where tcid in (" + tcidss + ")";
        Log.debugLog(className, "createChildTestScenario", "", "", "q:-->" + q);
        ResultSet rs = DBConnectionManager.executeQuery(q);
        while (rs.next()) {
          testCase.put(Integer.valueOf(rs.getInt("tcid")), Long.valueOf(rs.getLong("estimatedtime")));
        }
        // Keyed by script name, so two details with the same script name collapse into one entry.
        // The rebuild loop below then keeps only the first detail for that name.
        for (int i = 0; i < NTExecutionDTO.getScriptTestDetails().size(); i++)
        {
          JsonObject detailObject = ((JsonElement)NTExecutionDTO.getScriptTestDetails().get(i)).getAsJsonObject();
          scriptHasMap.put(detailObject.get("scriptName").getAsString(), (Long)testCase.get(Integer.valueOf(detailObject.get("tcid").getAsInt())));
        }
        List<Map.Entry<String, Long>> list = new ArrayList<Map.Entry<String, Long>>(scriptHasMap.entrySet());
        
        // Ascending estimated time, so the shortest test cases go into the earliest batches.
        list.sort(new Comparator<Map.Entry<String, Long>>()
        {
          public int compare(Map.Entry<String, Long> o1, Map.Entry<String, Long> o2)
          {
            return ((Long)o1.getValue()).compareTo((Long)o2.getValue());
          }
        });
        Log.debugLog(className, "createChildTestScenario", "", "", "estimated order list:--" + list);
        JsonArray detailsArray = new JsonArray();
        // Rebuilds the detail list in sorted order by matching each sorted name to its first
        // detail object.
        for (Map.Entry<String, Long> map : list) {
          for (int i = 0; i < NTExecutionDTO.getScriptTestDetails().size(); i++)
          {
            JsonObject detailObject = (JsonObject)NTExecutionDTO.getScriptTestDetails().get(i);
            String scriptName = detailObject.get("scriptName").getAsString();
            if (((String)map.getKey()).equals(scriptName))
            {
              detailsArray.add(detailObject);
              break;
            }
          }
        }
        NTExecutionDTO.setScriptTestDetails(detailsArray);
        if (rs != null) {
          rs.close();
        }
      }
      if (!createBatch)
      {
        HashMap<String, Integer> scriptHashMap = new HashMap<String, Integer>();
        for (int i = 0; i < NTExecutionDTO.getScriptTestDetails().size(); i++)
        {
          JsonObject detailObject = (JsonObject)NTExecutionDTO.getScriptTestDetails().get(i);
          // Priority strings lose their P, so P1 becomes 1 and P3 becomes 3, and the ascending
          // sort puts P1 first. A priority that is not P followed by digits throws, which aborts
          // the whole plan through the outer catch.
          scriptHashMap.put(detailObject.get("scriptName").getAsString(), Integer.valueOf(Integer.parseInt(detailObject.get("priority").getAsString().replace("P", ""))));
        }
        List<Map.Entry<String, Integer>> list = new ArrayList<Map.Entry<String, Integer>>(scriptHashMap.entrySet());
        
        list.sort(new Comparator<Map.Entry<String, Integer>>()
        {
          public int compare(Map.Entry<String, Integer> o1, Map.Entry<String, Integer> o2)
          {
            return ((Integer)o1.getValue()).compareTo((Integer)o2.getValue());
          }
        });
        Log.debugLog(className, "createChildTestScenario", "", "", "priority order list:--" + list);
        JsonArray detailsArray = new JsonArray();
        for (Map.Entry<String, Integer> map : list) {
          for (int i = 0; i < NTExecutionDTO.getScriptTestDetails().size(); i++)
          {
            JsonObject detailObject = (JsonObject)NTExecutionDTO.getScriptTestDetails().get(i);
            String scriptName = detailObject.get("scriptName").getAsString();
            if (((String)map.getKey()).equals(scriptName))
            {
              detailsArray.add(detailObject);
              break;
            }
          }
        }
        NTExecutionDTO.setScriptTestDetails(detailsArray);
      }
      int length;
      // Ceiling division. With 12 test cases and a limit of 5, 12 % 5 is 2, so length is 12 / 5 +
      // 1 = 3 batches, holding indexes 0-4, 5-9 and 10-11.
      if (NTExecutionDTO.getScriptTestDetails().size() % NTKeywords.MAX_TESTCASE_PER_RUN == 0)
      {
        length = NTExecutionDTO.getScriptTestDetails().size() / NTKeywords.MAX_TESTCASE_PER_RUN;
      }
      else
      {
        length = NTExecutionDTO.getScriptTestDetails().size() / NTKeywords.MAX_TESTCASE_PER_RUN + 1;
      }
      
      Log.debugLog(className, "createChildTestScenario", "", "", "LENGTH: " + length);
      JsonArray batchDetailsArray=new JsonArray();
      int startIndex = 0;
      int childTR=0;
      String wrkPath = Config.getWorkPath() + "/logs/TR" + NTExecutionDTO.getSUPER_TR() + "/TR/";
      for (int i = 0; i < length; i++)
      {
    	batchDetailsArray=new JsonArray();
        // Per-batch map of script name to tcid, handed through ChildTRSuccess to the history
        // thread for this child run.
        HashMap<String, Integer> scriptHashMap = new HashMap<String, Integer>();
        for (int j = startIndex; (j < startIndex + NTKeywords.MAX_TESTCASE_PER_RUN) && (j < NTExecutionDTO.getScriptTestDetails().size()); j++)
        {
          scriptHashMap.put(((JsonElement)NTExecutionDTO.getScriptTestDetails().get(j)).getAsJsonObject().get("scriptName").getAsString(), ((JsonElement)NTExecutionDTO.getScriptTestDetails().get(j)).getAsJsonObject().get("tcid").getAsInt());
          batchDetailsArray.add(NTExecutionDTO.getScriptTestDetails().get(j));
        }
        // Each batch starts from a fresh parse of the full scriptDetails. scriptTestDetails is
        // replaced with only this batch, and testplandetail and maxParallelExecution are removed,
        // so batches never see each other's edits.
        JsonObject finalTestDetails = (JsonObject)this.parser.parse(NTExecutionDTO.getScriptDetails());
        
        finalTestDetails.add("scriptTestDetails", batchDetailsArray);
        finalTestDetails.get("testplandetails").getAsJsonObject().remove("testplandetail");
        finalTestDetails.remove("maxParallelExecution");
        
        
        startIndex += NTKeywords.MAX_TESTCASE_PER_RUN;
        Log.debugLog(className, "createChildTestScenario", "", "", "DETAILOBJECT: " + i + "===>>" + finalTestDetails);
        
        String slaveHost = "";
        // The first batch always goes to the master. Later batches go to a free cluster host when
        // clustering is on, and otherwise to the master as well.
        if (i == 0)
        {
          slaveHost = NTExecutionDTO.getHost();
        }
        else if (enableCluster)
        {
          slaveHost = getSlaveWhereTRNotRunning(NTExecutionDTO.getCLUSTER_INFO(), NTExecutionDTO.getSUPER_TR());
        }
        else
        {
          slaveHost = NTExecutionDTO.getHost();
        }
        
        
        
        // The id returned for the chosen host is the one the status file and the history rows
        // carry for this batch.
        int slaveId = getSlaveId(slaveHost, NTExecutionDTO.getCLUSTER_INFO());
        // Scripts are shipped only when the chosen host differs from the master URL string.
        if (!slaveHost.equals(NTExecutionDTO.getHost())) {
          copyScriptAndScenarioToSlave(slaveHost, (JsonArray)finalTestDetails.get("scriptTestDetails").getAsJsonArray(), NTExecutionDTO.getCLUSTER_INFO(), NTExecutionDTO.getProfilePath(), NTExecutionDTO.getProjectName(), NTExecutionDTO.getSubProjectName(),NTExecutionDTO.getUserName());
        }
        // A fixed pause of NTKeywords.waitBtnTr milliseconds separates consecutive child run
        // requests.
        Thread.sleep(NTKeywords.waitBtnTr);
        
        JsonObject resultObject = createScenarioAndTestCaseExecution(slaveHost, finalTestDetails.toString());
        
        
        Log.debugLog(className, "createChildTestScenario", "", "", "resultObject: \t" + resultObject);
        // A null reply, caused by an empty response or any request error, is treated as a
        // connection timeout, and the batch is marked failed with child run 0.
        if (resultObject == null) {
          
          JsonObject tempobject=new JsonObject();
          tempobject.addProperty("superTR", NTExecutionDTO.getSUPER_TR());
          tempobject.addProperty("status", "T.O");
          tempobject.addProperty("childTR", 0);
          childTR = ChildTRTimeOut(tempobject,batchDetailsArray,childTR, slaveHost, slaveId);
        }
        else
        {
          resultObject.addProperty("superTR", NTExecutionDTO.getSUPER_TR());
          if ((resultObject.get("status") != null) && (!resultObject.get("status").isJsonNull()) && (resultObject.get("status").getAsString().equals("success")))
          {
        	childTR=ChildTRSuccess(resultObject,  scriptHashMap,  enableCluster,  slaveHost,  childTR,  slaveId,batchDetailsArray);
          }
          else
          {  
            // A non-success reply is checked for text showing that the run started anyway.
            // ErrorMessageChecker sets status to success and fills queryParam when that run is
            // still live, so the batch is then handled as a success.
            if ((resultObject.get("errorStr") != null) && (!resultObject.get("errorStr").isJsonNull()))
            {
              Log.debugLog(className, "createChildTestScenario", "", "", "Error:-  " + resultObject.get("errorStr").getAsString());
              
              // Every failed start is appended to ChildTRError.txt in the super run's TR folder as
              // a separator line, followed by the host and the error text.
              File errorFile = new File(wrkPath + "ChildTRError.txt");
              
              
              NTUtils.writeDataInFile(errorFile , "============================", true,true);
              NTUtils.writeDataInFile(errorFile, slaveHost + " \n " + resultObject.get("errorStr").getAsString(), true,true);
              
              if(ErrorMessageChecker(resultObject,slaveHost))
              {
            	  childTR=ChildTRSuccess(resultObject,  scriptHashMap,  enableCluster,  slaveHost,  childTR,  slaveId,batchDetailsArray);
              }
              else
              {	  
            	  childTR= ChildTRFailure(resultObject, batchDetailsArray, childTR, slaveHost, slaveId);
              }
            }
          }
        }
        
        // Reset after each batch, whatever its outcome.
        isWaitForRunningTR = false;
        
        // Only without a cluster does this thread wait for the child run, refreshing the plan
        // execution table every 20 seconds. For a timed-out batch, childTR is 0 at this point.
        if (!enableCluster)
        {
          while (isTestRunRunning(slaveHost, childTR, NTExecutionDTO.getPk()))
          {
            Thread.sleep(20000L);
            updateTPExecutionTable(NTExecutionDTO.getHost(), NTExecutionDTO.getSUPER_TR(), NTExecutionDTO.getPk());
          }
          updateTestRunStatusFile(childTR, NTExecutionDTO.getTestRunStatusFile());
        }
        
      }
      
      // Checks every 10 seconds until isAllChildTrCompleted reports true. This also covers the
      // cluster case, where child runs were not awaited above.
      while (!isAllChildTrCompleted(NTExecutionDTO.getSUPER_TR(), NTExecutionDTO.getPk())) {
        Thread.sleep(10000L);
      }
      updateTestRunStatusFile(NTExecutionDTO.getSUPER_TR(), NTExecutionDTO.getTestRunStatusFile());
      
      // Here the report is sent only for scheduler runs that have both mail settings.
      if ((NTExecutionDTO.isScheduler()) && (!Config.getValue("nt.execution.mail.from").equals("")) && (!Config.getValue("nt.execution.mail.to").equals("")))
      {
        sendExecutionReport(NTExecutionDTO.getSUPER_TR());
      }
      stopTestRun(NTExecutionDTO.getSUPER_TR(), NTExecutionDTO.getHost(), NTExecutionDTO.getPk());
      
      // wrkPath is the super run's TR folder, where TestRunStatus.txt names the profile to remove.
      deleteMonitorProfile(wrkPath);
      
    }
    catch (Exception e)
    {
      Log.stackTraceLog(className, "createChildTestScenario", "", "", "Exception:", e);
    }
  }
  
  
  /**
   * Decides whether an error reply still hides a started run. It looks for "started successfully"
   * or "Starting Test run" in errorStr, takes the run number from the line after the marker, and
   * returns true only when that run is currently running on the host. In both of those outcomes it
   * stores queryParam as TestRun=<number> for the caller. With no marker or no number, it returns
   * false and leaves queryParam unchanged.
   */
  private boolean ErrorMessageChecker(JsonObject resultObject, String slaveHost) {
	  Log.debugLog(className, "ErrorMessageChecker", "", "", "Method Start");
	  
	  try 
	  {
		  String errorMessage = resultObject.get("errorStr").getAsString();
		  
		  String value = "";
		  
		  if(errorMessage.contains("started successfully"))
		  {	  
	        value = "started successfully";
		  }
		  else if(errorMessage.contains("Starting Test run"))
		  {
	    	// The number follows this marker on the same line, so a newline is inserted to move it
	    	// to the next line. For example, "Starting Test run 1234" becomes "Starting Test run"
	    	// and " 1234", which getTestRunNoFromErrorSTR trims to 1234.
	    	errorMessage = errorMessage.replace("Starting Test run", "Starting Test run\n");
	        value = "Starting Test run";
		  }
	  
	    if(value.equals(""))
	      return false;
	    
	    String testRun=getTestRunNoFromErrorSTR(errorMessage,value,resultObject);
	    
	    if(testRun.equals(""))
	    	return false;
	    
	    // A number that does not parse throws, and the catch returns false.
	    if(isTestRunRunning(slaveHost, Integer.parseInt(testRun), NTExecutionDTO.getPk()))
	    {
	    	resultObject.addProperty("status", "success");
	    	resultObject.addProperty("queryParam", "TestRun="+testRun);
	    	return true;
	    }
	    else
	    {
	    	resultObject.addProperty("queryParam", "TestRun="+testRun);
	    	return false;
	    }
	  
	    
	  }
	  catch (Exception e)
	  {
		  Log.stackTraceLog(className, "ErrorMessageChecker", "", "", "Exception:", e);
	      return false;
	  }  
  }
  
  /**
   * Splits the message into lines, and the line after the last line containing value gives the
   * trimmed run number. Every later line that is not itself a marker line and that splits on |
   * into exactly two parts adds its second part, without a separator, to ERRORMESSAGE on
   * resultObject. Example: "started successfully\n 88\nERR|disk full" gives 88 and ERRORMESSAGE
   * "disk full". A marker on the final line yields no run number.
   */
  public String getTestRunNoFromErrorSTR(String errorMessage, String value, JsonObject resultObject) {
	 String[] array=errorMessage.split("\n");
	 boolean isWrite = false;
	 String testRun="";
	 String errorMsg="";
	 for(int i=0;i<array.length;i++)
	 {
		 String line=array[i];
		 if(line.contains(value) && (i+1<array.length))
		 {  
			  testRun=array[i+1].trim();
              isWrite=true;
		 }
		 else if(isWrite)
		 {
			 String []nonDiplayStrArray=line.trim().split("\\|");
			 if(nonDiplayStrArray.length==2)
			 {  
			   errorMsg=errorMsg+nonDiplayStrArray[1].trim();
			 }  
		 } 
	 }
     resultObject.addProperty("ERRORMESSAGE", errorMsg);
	 return testRun;
  }
  
  

  
  /**
   * Records a child run that failed to start. The run number is read from queryParam (TestRun=1234
   * gives 1234); otherwise the passed childTR is kept. The error text is ERRORMESSAGE when
   * non-empty, else a generic message, with single quotes doubled for the SQL literal. It raises
   * one alert and marks every test case of the batch as Failed with type Internal Error, the
   * worker host and the worker id, refreshing the plan execution table after each case. It then
   * writes and updates the status file and returns the run number used.
   */
  private int ChildTRFailure(JsonObject resultObject, JsonArray detailsArray, int childTR, String slaveHost, int slaveId)
  {
    Log.debugLog(className, "ChildTRFailure", "", "", "Method Start");
    
    try
    {
      if ((resultObject.get("queryParam") != null) && (!resultObject.get("queryParam").isJsonNull()))
      {
        if(resultObject.get("queryParam").getAsString().split("=")[1] == null)
          childTR = 0;
        else
          childTR = Integer.parseInt(resultObject.get("queryParam").getAsString().split("=")[1]);
      }
      String freshError = "Error in starting test case";
      if ((resultObject.get("ERRORMESSAGE") != null) && (!resultObject.get("ERRORMESSAGE").getAsString().equals("")))
      {
    	  freshError = resultObject.get("ERRORMESSAGE").getAsString().replace("'", "''").trim();
      }
      resultObject.addProperty("childTR", Integer.valueOf(childTR));
      
      generateAlert(NTExecutionDTO.getHost(), NTExecutionDTO.getSUPER_TR(),  "Error in starting test case due to Internal Error, Worker Node: "+ slaveHost, 3, NTExecutionDTO.getPk()); 
      
      
      for (int j = 0; j < detailsArray.size(); j++)
      {
        int tcid = ((JsonObject)detailsArray.get(j)).get("tcid").getAsInt();
        long unixCurrentTime = System.currentTimeMillis();
        unixCurrentTime /= 1000L;

        // The start time is stored twice: as epoch seconds and as a formatted string using the
        // system's GMT offset.
        String formatedTimestamp = ExecutionDateTime.convertDateTimeStampToFormattedString(System.currentTimeMillis(), "MM/dd/yy HH:mm:ss", ExecutionDateTime.getSystemTimeZoneGMTOffset());
        String query = "update nttestcaseexecutionhistory_" + Config.getClientId() 
          + " set status = 'Failed', error = '"+ freshError
          +"' , starttime = " + unixCurrentTime 
          + " , errortype = 'Internal Error', errormessage = '"+ freshError+"; Worker Node="+ slaveHost+"; Test case id="+tcid+".;'" 
          + ", slaveid="+slaveId + ", testrun="+childTR
          +" , formated_starttime='" + formatedTimestamp + "'" + " where tcid = " + tcid + " and supertr = " + NTExecutionDTO.getSUPER_TR();
        Log.debugLog(className, "createChildTestScenario", "", "", "query:-- " + query);
        DBConnectionManager.updateQuery(query);
        updateTPExecutionTable(slaveHost, NTExecutionDTO.getSUPER_TR(), NTExecutionDTO.getPk());
      }
      writeTestRunStatusInFile(NTExecutionDTO.getTestRunStatusFile(), childTR, slaveHost, slaveId, resultObject.get("status").getAsString(), 0L);
      updateTestRunStatusFile(childTR,NTExecutionDTO.getTestRunStatusFile());
    }
    catch (Exception e)
    {
      Log.stackTraceLog(className, "ChildTRFailure", "", "", "Exception:", e);
    }
    return childTR;
  }
  
  
  /**
   * Records a batch whose start request got no reply. An alert for the host is raised only once
   * per super run: alert.txt in the super run's TR folder keeps a host|message line, and
   * isAlertPresentForNode checks it first. Each test case in the batch is marked Failed with
   * Connection Timeout. The status file gets child run 0, which is also the return value.
   */
  private int ChildTRTimeOut(JsonObject resultObject, JsonArray detailsArray, int childTR, String slaveHost, int slaveId)
  {
    Log.debugLog(className, "ChildTRTimeOut", "", "", "Method Start");
    
    try
    {
      if(!isAlertPresentForNode(NTExecutionDTO.getSUPER_TR(), slaveHost)) {
        generateAlert(NTExecutionDTO.getHost(), NTExecutionDTO.getSUPER_TR(),  "Failed to connect worker node; Worker Node: "+ slaveHost, 3, NTExecutionDTO.getPk());
        
           
        String wrkPath = Config.getWorkPath() + "/logs/TR" + NTExecutionDTO.getSUPER_TR() + "/TR/";
        File f = new File(wrkPath + "alert.txt");
        
        NTUtils.writeDataInFile(f, slaveHost +"|Failed to connect worker node", true,true);
        
      }
      
      for (int j = 0; j < detailsArray.size(); j++)
      {
        int tcid = ((JsonObject)detailsArray.get(j)).get("tcid").getAsInt();
        long unixCurrentTime = System.currentTimeMillis();
        unixCurrentTime /= 1000L;

        String formatedTimestamp = ExecutionDateTime.convertDateTimeStampToFormattedString(System.currentTimeMillis(), "MM/dd/yy HH:mm:ss", ExecutionDateTime.getSystemTimeZoneGMTOffset());
        String query = "update nttestcaseexecutionhistory_" + Config.getClientId() 
          + " set status = 'Failed', error = 'Connection Timeout'" 
          +" , starttime = " + unixCurrentTime 
          + " , errortype = 'Internal Error', errormessage = 'Failed to connect worker node; Worker Node= "+slaveHost+"; Test case id="+tcid+".;'" 
          + ", slaveid="+slaveId 
          + " , formated_starttime='" + formatedTimestamp + "'" 
          + " where tcid = " + tcid + " and supertr = " + NTExecutionDTO.getSUPER_TR();
        Log.debugLog(className, "createChildTestScenario", "", "", "query:-- " + query);
        DBConnectionManager.updateQuery(query);
        updateTPExecutionTable(slaveHost, NTExecutionDTO.getSUPER_TR(), NTExecutionDTO.getPk());
      }
      childTR=0;
      writeTestRunStatusInFile(NTExecutionDTO.getTestRunStatusFile(), childTR, slaveHost, slaveId, resultObject.get("status").getAsString(), 0L);
      updateTestRunStatusFile(childTR,NTExecutionDTO.getTestRunStatusFile());
    }
    catch (Exception e)
    {
      Log.stackTraceLog(className, "ChildTRTimeOut", "", "", "Exception:", e);
    }
    return childTR;
  }
  
  /**
   * Returns true only when alert.txt for the super run contains this host's marker line. Any
   * exception while reading counts as absent, so the alert is raised.
   */
  private boolean isAlertPresentForNode(int superTr, String slaveHost) {
    
    try {
      String testRunPath = Config.getWorkPath() + "/logs/TR" + superTr + "/TR/";
      String alertData = NTUtils.readDataFromFile(testRunPath + "alert.txt");
      
      Log.debugLog(className, "isAlertPresentForNode", "", "", "alertData-" + alertData);
  
      if(!alertData.contains(slaveHost + "|Failed to connect worker node")) {
        return false;
      }
    }
    catch(Exception e) {
      Log.stackTraceLog(className, "isAlertPresentForNode", "", "", "Exception:", e);
      return false;
    }
    
    return true;
    
  }


  /**
   * Handles a started child run. It reads the number from queryParam (TestRun=1234 gives 1234),
   * starts a copyTRFromSlave watcher when clustering is on, and writes the status file. It then
   * links the batch's history rows to the child run and worker through updateTCExecutionHistory,
   * starts an inserthistoryindb thread with the batch's script-to-tcid map, and copies the profile
   * files into the child run. A queryParam without "=" throws before any of this, and the passed
   * childTR is returned.
   */
  private int ChildTRSuccess(JsonObject resultObject, HashMap<String, Integer> scriptHashMap, boolean enableCluster, String slaveHost, int childTR, int slaveId,JsonArray details)
  {
    Log.debugLog(className, "ChildTRSuccess", "", "", "Method Start");
    
    try
    {
      childTR = Integer.parseInt(resultObject.get("queryParam").getAsString().split("=")[1]);
      if (Log.getDebugLevel() > 2) {
        Log.debugLog(className, "createChildTestScenario", "", "", "TR started successfully:" + childTR);
      }
      NTTestPlanExecuter obj = null;
      if (enableCluster)
      {
        // The watcher gets slave id 0; only the history thread below gets the real slaveId.
        obj = new NTTestPlanExecuter(childTR, slaveHost, 0, NTExecutionDTO);
        obj.setName("copyTRFromSlave");
        obj.start();
      }
      resultObject.addProperty("childTR", Integer.valueOf(childTR));
      writeTestRunStatusInFile(NTExecutionDTO.getTestRunStatusFile(),childTR, slaveHost, slaveId, resultObject.get("status").getAsString(), 0L);
      if (Log.getDebugLevel() > 2) {
        Log.debugLog(className, "createChildTestScenario", "", "", "test run write successfully:" + childTR + "    resultObject:  " + resultObject);
      }
      updateTCExecutionHistory(NTExecutionDTO.getSUPER_TR(), details, slaveId ,childTR);
      
      obj = new NTTestPlanExecuter(childTR, slaveHost, slaveId, scriptHashMap, NTExecutionDTO);
      obj.setName("inserthistoryindb");
      obj.start();
      
      copyProfile(slaveHost, childTR, NTExecutionDTO.getProfilePath(), NTExecutionDTO.getCLUSTER_INFO());
    }
    catch (Exception e)
    {
      Log.stackTraceLog(className, "ChildTRSuccess", "", "", "Exception:", e);
    }
    return childTR;
  }
  

  
  
  /**
   * Asks a host how many test runs it has by POSTing to getNsTrCount. A null or empty body gives
   * 0, and a non-numeric body or a request failure also returns 0, which lets that host pass the
   * maxTRCount check.
   */
  private int getTestRunCount(String slaveHost)
  {
    int testRunCount = 0;
    try
    {
      String url = slaveHost + "/ProductUI/productSummary/ProductUIUtilityService/getNsTrCount";
      Log.debugLog(className, "getTestRunCount", "", "", "url +: " + url);
      String response = NTUtils.getHttpResponse("POST", url, "");
      if ((response != null) && ((!response.equals(""))))
      {
        testRunCount = Integer.parseInt(response);
      }
    }
    catch (Exception e)
    {
      Log.stackTraceLog(className, "getTestRunCount", "", "", "Exception:", e);
      return 0;
    }
    return testRunCount;
  }
  
  /**
   * Ships a batch's scripts from the master workspace to a worker, along with the profile files
   * when PR is given. It tars the needed script directories, sends the archive to the worker's
   * scripts/<project>/<subProject> folder and creates the scripts and scenarios folders. It sends
   * and unpacks the profile archive into webapps/sys/smp, unpacks the scripts, then deletes the
   * archives on the worker and the profile archive on the master. Each step is a separate command.
   */
  private void copyScriptAndScenarioToSlave(String slaveHost, JsonArray scriptTestDetails, JsonObject clusterObject, String PR, String projectName, String subProjectName, String userName)
  {
    Log.debugLog(className, "copyScriptAndScenarioToSlave", "", "", "Method start:");
    
    String path = "";
	if (userName == null || userName.equals("")) userName = "dorrerio";
	  
	// The default user maps to the admin workspace folder, and any other user uses their own name.
	// The user's active work profile and a fixed trailing folder follow, so user qa with profile
	// p1 gives qa/p1 plus that folder.
	String base = userName.equals("dorrerio") == true ? "admin" : userName;
	base = base +"/"+TestAssetUtility.getActiveWorkProfile(userName)+"/dorrerio";
	
	String urlBase = "/workspace/" + base + "/" + projectName + "/" + subProjectName + "/scripts/";
    String wrkPath =  Config.getWorkPath() + urlBase;
    String wrkSMPPath =  Config.getWorkPath()+"/webapps/sys/smp/";
    
    Log.debugLog(className, "copyScriptAndScenarioToSlave", "", "", "profilePath is :" + PR);
    try
    {
      String slaveName = new URL(slaveHost).getHost();
      String controllerName = getControllerName(slaveName, clusterObject);
      // The list holds only the scripts the worker lacks, unless NTKeywords.copyScriptsToSlave
      // forces all of them. The names are joined with spaces as tar arguments, so s1 and s2 give
      // "s1 s2".
      ArrayList<String> scriptNameArray = getScriptList(slaveName, scriptTestDetails, controllerName,urlBase);
      for (int i = 0; i < scriptNameArray.size(); i++) {
        if (path.equals("")) {
          path = (String)scriptNameArray.get(i);
        } else {
          path = path + " " + (String)scriptNameArray.get(i);
        }
      }
      if (Log.getDebugLevel() > 3) {
        Log.debugLog(className, "copyScriptAndScenarioToSlave", "", "", "path: " + path);
      }
      String cmd = "tar";
      // The archive is named per worker host, script_<host>.tar, so copies to different workers do
      // not share a file.
      String cmdArgs1 = " -C " + wrkPath + " -cvzf " + wrkPath + "script_" + slaveName + ".tar " + path;
      String finalCmdStr = cmd + cmdArgs1;
      
      ExecuteCommandToAnotherMachine("", finalCmdStr, 1);
      Log.debugLog(className, "copyScriptAndScenarioToSlave", "", "", "create tar: tar " + cmd + cmdArgs1);
      String cmdArgs2 = "";

      if(PR != null && !PR.equals("")) 
      {
    	  finalCmdStr = "tar -C " + wrkSMPPath + " -cvzf " + wrkSMPPath + "PR_" + slaveName + ".tar " + PR;
    	  ExecuteCommandToAnotherMachine("", finalCmdStr, 1);
    	  Log.debugLog(className, "copyScriptAndScenarioToSlave", "", "", "create profile tar" + finalCmdStr);
      }
      String bin = "nsu_server_admin";
      cmdArgs2 = " -i -s " + slaveName + " -F '" + wrkPath + "script_" + slaveName + ".tar' -D '/home/dorrerio/" + controllerName + "/scripts/"+projectName+"/"+subProjectName+"/'";
      finalCmdStr = bin + cmdArgs2;
      ExecuteCommandToAnotherMachine("", finalCmdStr, 1);
      Log.debugLog(className, "copyScriptAndScenarioToSlave", "", "", "copy script tar: " + bin + cmdArgs2);
      
      
      bin = "nsu_server_admin";
      cmdArgs2 = " -i -s " + slaveName + " -c 'mkdir -p /home/dorrerio/" + controllerName + "/scripts/"+projectName+"/"+subProjectName+"/'";
      finalCmdStr = bin + cmdArgs2;
      ExecuteCommandToAnotherMachine("", finalCmdStr, 1);
      Log.debugLog(className, "copyScriptAndScenarioToSlave", "", "", "mkdir=> " + finalCmdStr);
      
      bin = "nsu_server_admin";
      cmdArgs2 = " -i -s " + slaveName + " -c 'mkdir -p /home/dorrerio/" + controllerName + "/scenarios/"+projectName+"/"+subProjectName+"/'";
      finalCmdStr = bin + cmdArgs2;
      ExecuteCommandToAnotherMachine("", finalCmdStr, 1);
      Log.debugLog(className, "copyScriptAndScenarioToSlave", "", "", "mkdir=> " + finalCmdStr);
      

      if(PR != null && !PR.equals("")) 
      {
          finalCmdStr = "nsu_server_admin -i -s " + slaveName + " -F '" + wrkSMPPath + "PR_" + slaveName + ".tar' -D '/home/dorrerio/" + controllerName + "/webapps/sys/smp/'";
          ExecuteCommandToAnotherMachine("", finalCmdStr, 1);
          Log.debugLog(className, "copyScriptAndScenarioToSlave", "", "", "copy PR tar: " + finalCmdStr);
          
          finalCmdStr = "nsu_server_admin -i -s " + slaveName + " -c 'tar -xvf /home/dorrerio/" + controllerName + "/webapps/sys/smp/PR_" + slaveName + ".tar -C /home/dorrerio/" + controllerName + "/webapps/sys/smp/'";
          ExecuteCommandToAnotherMachine("", finalCmdStr, 1);
          Log.debugLog(className, "copyScriptAndScenarioToSlave", "", "", "untar PR TAR on slave successfully: " + finalCmdStr);
      }
      
      bin = "nsu_server_admin";
      cmdArgs2 = " -i -s " + slaveName + " -c 'tar -xvf /home/dorrerio/" + controllerName + "/scripts/"+projectName+"/"+subProjectName+"/script_" + slaveName + ".tar -C  /home/dorrerio/" + controllerName + "/scripts/"+projectName+"/"+subProjectName+"/'";
      finalCmdStr = bin + cmdArgs2;
      ExecuteCommandToAnotherMachine("", finalCmdStr, 1);
      Log.debugLog(className, "copyScriptAndScenarioToSlave", "", "", "untar on slave successfully: " + finalCmdStr);
      
      
      
      // delete script tar from slave
      bin = "nsu_server_admin";
      cmdArgs2 = " -i -s " + slaveName + " -c 'rm /home/dorrerio/" + controllerName + "/scripts/"+projectName+"/"+subProjectName+"/script_" + slaveName + ".tar'";
      finalCmdStr = bin + cmdArgs2;
      ExecuteCommandToAnotherMachine("", finalCmdStr, 1);
      Log.debugLog(className, "copyScriptAndScenarioToSlave", "", "", "deleted script tar on master successfully: " + finalCmdStr);

      // deleting PR.tar from slave
      bin = "nsu_server_admin";
      cmdArgs2 = " -i -s " + slaveName + " -c 'rm /home/dorrerio/" + controllerName + "/webapps/sys/smp/PR_" + slaveName + ".tar'";
      ExecuteCommandToAnotherMachine("", bin+cmdArgs2, 1);
      Log.debugLog(className, "copyScriptAndScenarioToSlave", "", "", "deleted PR tar on slave successfully: " + bin + cmdArgs2);
      
      // deleting PR.tar from master
      finalCmdStr = "rm "+ wrkSMPPath + "PR_" + slaveName + ".tar";
      ExecuteCommandToAnotherMachine("", finalCmdStr, 1);
      Log.debugLog(className, "copyScriptAndScenarioToSlave", "", "", "deleted PR tar on master successfully: " + finalCmdStr);
    }
    catch (Exception e)
    {

      Log.stackTraceLog(className, "copyScriptAndScenarioToSlave", "", "", "Exception:", e);
    }
  }
  
  /**
   * Returns null for a null list. Otherwise it lists the worker's script folder and keeps each
   * batch script name that the listing lacks; when NTKeywords.copyScriptsToSlave is true, every
   * name is kept. If the listing is unavailable, the names gathered before the resulting exception
   * are returned.
   */
  private ArrayList<String> getScriptList(String slave, JsonArray scriptTestDetails, String controllerName, String scriptDir)
  {
    if (scriptTestDetails == null) {
      return null;
    }
    ArrayList<String> path = null;
    try
    {
      path = new ArrayList<String>();
      HashMap<String, String> map = getScriptListFromWorker(slave, controllerName, scriptDir);
      for (int i = 0; i < scriptTestDetails.size(); i++)
      {
        String scriptName = ((JsonElement)scriptTestDetails.get(i)).getAsJsonObject().get("scriptName").getAsString();
        if (!NTKeywords.copyScriptsToSlave)
        {
          if (!map.containsKey(scriptName)) {
            path.add(scriptName);
          }
        }
        else {
          path.add(scriptName);
        }
      }
    }
    catch (Exception e)
    {

      Log.stackTraceLog(className, "getScriptList", "", "", "Exception:", e);
    }
    return path;
  }
  
  /**
   * Runs ls on the worker's script directory with a redirect into script_<worker>.txt under the
   * same directory on the master work path. After a fixed five-second pause it reads that file
   * into a map whose key and value are the same text per entry. Returns null on any failure,
   * including a missing output file.
   */
  public HashMap<String, String> getScriptListFromWorker(String slave, String controllerName, String scriptDir)
  {
    CmdExec cmdExec = new CmdExec();
    try
    {
      String path = Config.getWorkPath() + scriptDir + "script_" + slave + ".txt";
      String cmd = "nsu_server_admin";
      String cmdArgs = " -i -s " + slave + " -c 'ls /home/dorrerio/" + controllerName + scriptDir + "' > " + path;
      Log.debugLog(className, "getScriptListFromWorker", "", "", "cmdArgs-:   " + cmd + cmdArgs);
      cmdExec.getResultByCommand(cmd, cmdArgs, 0, "dorrerio", "dorrerio");
      Thread.sleep(5000L);
      
      File file = new File(path);
      FileReader fr = new FileReader(file);
      BufferedReader br = new BufferedReader(fr);
      String line = "";
      HashMap<String, String> map = new HashMap<String, String>();
      while ((line = br.readLine()) != null) {
        map.put(line, line);
      }
      return map;
    }
    catch (Exception e)
    {
      
      Log.stackTraceLog(className, "getScriptListFromWorker", "", "", "Exception:", e);
    }
    return null;
  }
  
  /**
   * Picks a host for the next batch. The master wins when getSlave returns false for it and its
   * run count is at most NTKeywords.maxTRCount; otherwise the first active worker passing the same
   * two tests is returned. When none passes, it sleeps 20 seconds and calls itself again, so it
   * keeps waiting until a host qualifies. Only an exception ends the search, and in that case it
   * returns the last host examined.
   */
  private String getSlaveWhereTRNotRunning(JsonObject clusterObject, int SUPER_TR)
  {
    Log.debugLog(className, "getSlaveWhereTRNotRunning", "", "", "Method start");
    
    String slave = null;
    boolean running = false;
    
    boolean retry = false;
    
    boolean activeSlave = false;
    int i = 0;
    int maxTRRunningOnslave = 0;
    int maxTRRunningOnMaster = 0;
    try
    {
      JsonArray slaves = clusterObject.get("slaves").getAsJsonArray();
      
      boolean flag = getSlave(NTExecutionDTO.getHost(), SUPER_TR, NTExecutionDTO.getPk());
      maxTRRunningOnMaster = getTestRunCount(NTExecutionDTO.getHost());
      // With maxTRCount 3, a master reporting 3 runs still qualifies, while one reporting 4 does
      // not.
      if ((!flag) && (maxTRRunningOnMaster <= NTKeywords.maxTRCount)) {
        return NTExecutionDTO.getHost();
      }
      retry = true;
      for (; i < slaves.size(); i++)
      {
        slave = ((JsonObject)slaves.get(i)).get("slave").getAsString();
        activeSlave = ((JsonObject)slaves.get(i)).get("active").getAsBoolean();
        if (Log.getDebugLevel() > 3) {
          Log.debugLog(className, "getSlaveWhereTRNotRunning", "", "", "Slave:  " + slave + " -->>activeSlave: " + activeSlave);
        }
        if (activeSlave)
        {
          String url = slave + "/ProductUI/productSummary/ProductUIUtilityService/isTrRunning";
          
          running = getSlave(slave, SUPER_TR, NTExecutionDTO.getPk());
          if (Log.getDebugLevel() > 3) {
            Log.debugLog(className, "getSlaveWhereTRNotRunning", "", "", "running:---> " + running + ", slave--->" + slave + "slave != null && !running  " + ((slave != null) && (!running)));
          }
          maxTRRunningOnslave = getTestRunCount(slave);
          Log.debugLog(className, "getSlaveWhereTRNotRunning", "", "", "maxTRRunningOnslave: " + maxTRRunningOnslave + "  maxTRCount:  " + NTKeywords.maxTRCount);
          if ((slave != null) && (!running) && (maxTRRunningOnslave <= NTKeywords.maxTRCount)) {
            return slave;
          }
          retry = true;
        }
      }
      if (retry)
      {
        Thread.sleep(20000L);
        i = 0;
        slave = getSlaveWhereTRNotRunning(clusterObject, SUPER_TR);
      }
    }
    catch (Exception e)
    {
      Log.stackTraceLog(className, "getSlaveWhereTRNotRunning", "", "", "Exception:", e);
    }
    return slave;
  }
  
  /**
   * Runs nsu_show_test_logs, skips the first output entry, and compares testRun with the third
   * |-separated field of each later entry. Returns false when nothing matches, when there are
   * fewer than two entries, or on any error.
   */
  private boolean isTestRunningOnMaster(String testRun)
  {
    Log.debugLog(className, "isTestRunningOnMaster", "", "", "Method start, runningTr:" + testRun);
    try
    {
      Vector<String> vecCmdOut = new CmdExec().getResultByCommand("nsu_show_test_logs", " -r -l -R", 0, "dorrerio", "dorrerio");
      Log.debugLog(className, "isTestRunningOnMaster", "", "", "vecCmdOut size:" + vecCmdOut.size());
      if (vecCmdOut.size() > 1)
      {
        for (int i = 1; i < vecCmdOut.size(); i++)
        {
          String allTR = vecCmdOut.get(i).toString();
          String[] cavmonTestRun = allTR.split("\\|");
          if (testRun.equals(cavmonTestRun[2])) {
            return true;
          }
        }
        return false;
      }
      return false;
    }
    catch (Exception e)
    {
      Log.stackTraceLog(className, "isTestRunningOnMaster", "", "", "Exception:", e);
    }
    return false;
  }
  

  /**
   * Asks a host to build and start a scenario by POSTing the given JSON to createTestScenario,
   * with spaces in the product key written as %20. It first waits while isStoppedTR is set, then
   * sets isWaitForRunningTR. The parsed reply is returned. An empty reply, a reply that is not a
   * JSON object, or any error yields null, which createChildTestScenario handles as a timeout.
   */
  public JsonObject createScenarioAndTestCaseExecution(String slaveHost, String scriptDetails)
  {
    Log.debugLog(className, "createScenarioAndTestCaseExecution", "", "", "Method start");
    Log.debugLog(className, "createScenarioAndTestCaseExecution", "", "", "scriptData: " + scriptDetails);
    
    String response = "";
    JsonObject parseResponse = null;
    try
    {
      while (isStoppedTR) {
        Thread.sleep(60000L);
      }
      isWaitForRunningTR = true;
      
      String url = slaveHost + "/ProductUI/productSummary/ProductUIUtilityService/createTestScenario?productKey=" + NTExecutionDTO.getPk().replace(" ", "%20");
      if (Log.getDebugLevel() > 2) {
        Log.debugLog(className, "createScenarioAndTestCaseExecution", "", "", "nsAddress: " + NTExecutionDTO.getHost());
      }
      response = NTUtils.getHttpResponse("POST", url, scriptDetails);
      if ((response != null) && ((!response.equals(""))))
      {
        parseResponse = (JsonObject) this.parser.parse(response);
      }
      if (parseResponse == null) {
        return null;
      }
      return parseResponse;
    }
    catch (Exception e)
    {
      Log.stackTraceLog(className, "createScenarioAndTestCaseExecution", "", "", "Exception:", e);
    }
    return null;
  }
  
  /**
   * Hands out the next test run number from etc/test_run_id beside the work path. Only the last
   * line is read; it is incremented and written back as the whole file content. For example, a
   * last line of 41 writes 42 and returns 42. Any failure returns 0.
   */
  @Override
  public int readTestRunIdFile()
  {
    Log.debugLog(className, "readTestRunIdFile", "", "", "Method start:");
    
    String inputLine = null;
    int newTR = 0;
    FileReader fr = null;
    try
    {
      String FILE_PATH = Config.getWorkPath() + "/../etc/test_run_id";
      if (Log.getDebugLevel() > 2) {
        Log.debugLog(className, "readTestRunIdFile", "", "", "FILE_PATH:" + FILE_PATH);
      }
      File readFile = new File(FILE_PATH);
      fr = new FileReader(readFile);
      BufferedReader br = new BufferedReader(fr);
      String line;
      // keep the last line of the file
      while ((line = br.readLine()) != null) {
        inputLine = line;
      }
      br.close();
      if (Log.getDebugLevel() > 2) {
        Log.debugLog(className, "readTestRunIdFile", "", "", "inputLine:" + inputLine);
      }
      FileWriter writeFile = new FileWriter(readFile);
      newTR = Integer.parseInt(inputLine) + 1;
      writeFile.write(newTR + "");
      writeFile.close();
    }
    catch (Exception e)
    {
      Log.stackTraceLog(className, "readTestRunIdFile", "", "", "Exception:", e);
    }
    return newTR;
  }
  
  /**
   * Inserts one mapping row per test case of a batch: the super run, the tcid, the child run (0
   * when childTR is absent) and seq, the case's position in the batch starting at 0.
   */
  private boolean insertTestRunMappingTable(JsonObject resultObject, JsonArray detailsArray)
  {
    Log.debugLog(className, "insertTestRunMappingTable", "", "", "method start");
    
    String query = "";
    PreparedStatement stmt = null;
    int childTR = 0;
    Connection conn = null;
    ResultSet rs = null;
    try
    {
      int superTR = resultObject.get("superTR").getAsInt();
      if (resultObject.get("childTR") != null) {
        childTR = resultObject.get("childTR").getAsInt();
      }
      for (int i = 0; i < detailsArray.size(); i++)
      {
        int tcid = ((JsonObject)detailsArray.get(i)).get("tcid").getAsInt();
        query = "insert into ntnstrmappingtable_" + Config.getClientId() + " (supertr, tcid, nstr, seq) values (" + superTR + "," + tcid + "," + childTR + "," + i + ")";
        Log.debugLog(className, "insertTestRunMappingTable", "", "", "query\t:--  " + query);
        DBConnectionManager.insertQuery(query);
      }
    }
    catch (Exception e)
    {
      Log.stackTraceLog(className, "insertTestRunMappingTable", "", "", "Exception:", e);
      return false;
    }
    finally
    {
      NTQueryUtils.closeDBResources(conn, stmt, rs);
    }
    return false;
  }

  
  /**
   * Body of the inserthistoryindb thread. The end time is the current time in seconds plus the
   * plan's maxExecution, so 1000 plus 600 gives 1600. updateTestGeneration then blocks until the
   * child run ends, and only afterwards are the report rows for that run added. Returns true
   * unless an exception escapes.
   */
  private boolean insertTCExecutionHistory(int testRun, String host, HashMap<String, Integer> scriptHashMap,int slaveId, String userName)
  {
    Log.debugLog(className, "insertTCExecutionHistory", "", "", "method start");
    
    try
    {
      long endTime = System.currentTimeMillis() / 1000L + NTExecutionDTO.getTestPlanDetails().maxExecution;
      
      updateTestGeneration(testRun, NTExecutionDTO.getTestPlanDetails().maxExecution, endTime, host, scriptHashMap, NTExecutionDTO.getSUPER_TR(), slaveId);
      
      insertDataInExecutionReportTable(testRun, host, userName);
      
      return true;
    }
    catch (Exception e)
    {
      Log.stackTraceLog(className, "insertTCExecutionHistory", "", "", "Exception", e);
    }
    return false;
  }
  
  /**
   * Holds a plan id and a test case id pair.
   */
  public class testplanDTO
  {
    int tpid;
    int tcid;
    
    public testplanDTO() {}
  }
  
  
  /**
   * Polls one child run until it ends, repeating every 10 seconds through recursion. Each pass
   * stops the run once endTime is reached (unless duration is -1), fetches finished script results
   * and writes each script's history row once. If the execution log has not grown for longer than
   * NTKeywords.nsTrTimeout milliseconds, it stops the run and raises an alert. It then marks every
   * script not yet recorded as a stuck failure and returns without polling again.
   */
  public void updateTestGeneration(int testRun, long duration, long endTime, String host, HashMap<String, Integer> scriptHashMap, int superTR,int slaveId)
  {
    Log.debugLog(className, "updateTestGeneration", "", "", "method start");
    
    int i = 0;
    try
    {
    
      // A duration of -1 disables the time limit. Otherwise, with endTime 1600, the stop is
      // requested on any pass from second 1600 onward.
      if ((System.currentTimeMillis() / 1000L >= endTime) && (duration != -1L))
      {
        boolean isStopTestRun = stopTestRun(testRun, host, NTExecutionDTO.getPk());
        Log.debugLog(className, "updateTestGeneration", "", "", "if Max time reached: isStopTestRun  :" + isStopTestRun);
      }
      JsonArray statsData = getExecutionStat(scriptHashMap, testRun, host, superTR);
      
      Log.debugLog(className, "updateTestGeneration", "", "", "result:---\t" + statsData);
      // Example: with nsTrTimeout 300000 and the log last seen growing at 1,000,000 ms, a pass at
      // 1,300,001 ms ends the run as stuck.
      if((this.lastupdatedLogTime != 0) && (NTKeywords.nsTrTimeout != 0) && (System.currentTimeMillis() - this.lastupdatedLogTime > NTKeywords.nsTrTimeout))
      {
        Log.debugLog(className, "updateTestGeneration", "", "", "lastupdatedLogTime: " + this.lastupdatedLogTime + " current time is: " + System.currentTimeMillis() + " nsTrTimeout is :" + NTKeywords.nsTrTimeout);
        boolean isStopTestRun = stopTestRun(testRun, host, NTExecutionDTO.getPk());
        Log.debugLog(className, "", "", "", "isStopTestRun  :" + isStopTestRun);
        generateAlert(NTExecutionDTO.getHost(), superTR,  "Test case aborted due to timeout; Worker Node: "+ slaveId, 3, NTExecutionDTO.getPk());
        
        
        // The keys of scriptHashMap are script names, matching the keys of testCasesStatusMap, so
        // scripts that already have a result keep it.
        for(String tcid:scriptHashMap.keySet())
        {
          if (!testCasesStatusMap.containsKey(tcid))
          {
            int TCID=scriptHashMap.get(tcid);
            long unixCurrentTime = System.currentTimeMillis();
            unixCurrentTime /= 1000L;
            String formatedTimestamp = ExecutionDateTime.convertDateTimeStampToFormattedString(System.currentTimeMillis(), "MM/dd/yy HH:mm:ss", ExecutionDateTime.getSystemTimeZoneGMTOffset());
            String query = "update nttestcaseexecutionhistory_" + Config.getClientId() 
              + " set status = 'Failed', error = 'Stuck Test Case' , starttime = "+unixCurrentTime+ " , errortype = 'Internal Error', errormessage = 'Test case aborted due to timeout; Worker Node="+host+";" +
              " Test case id="+TCID + ".;' , slaveid="+slaveId+ " , formated_starttime='" + formatedTimestamp + "'" +
              "  where tcid = " + TCID + " and supertr = " + superTR;
            
            
            
            Log.debugLog(className, "updateTestGeneration", "", "", "query is = " + query);
            testCasesStatusMap.put(tcid, "Failed");
            DBConnectionManager.updateQuery(query);
            updateTPExecutionTable(host, superTR, NTExecutionDTO.getPk());
          }
        }
        return;
      }
      
      if ((statsData != null) && (statsData.size() > 0))
      {
        for (int j = 0; j < statsData.size(); j++)
        {
          testCaseExecutionHistoryDTO testcaseExecution = new testCaseExecutionHistoryDTO();
          JsonObject statObject = (JsonObject)statsData.get(j);
          testcaseExecution.status = statObject.get("scriptExecutionStatus").getAsString();
          testcaseExecution.totalPageExecuted = statObject.get("totalPageExecuted").getAsInt();
          testcaseExecution.scrpitName = statObject.get("scriptName").getAsString();
          JsonArray msgListObj = null;
          JsonObject msgObj = null;
          if ((testcaseExecution.status.equals("Failed")) || (testcaseExecution.status == "Failed")){
            msgListObj = (JsonArray)statObject.get("errorMsgList");
          }
          if ((testcaseExecution.status.equals("Passed")) || (testcaseExecution.status == "Passed")) {
            msgListObj = (JsonArray)statObject.get("successMsgList");
          }
          if (msgListObj != null)
          {
            // When a script has several messages, each message overwrites the fields, so the last
            // message decides the error, type, time and partition written to the row.
            for (i = 0; i < msgListObj.size(); i++)
            {
              msgObj = (JsonObject)msgListObj.get(i);
              testcaseExecution.error = (msgObj.get("errorMsg") + "").replace("\"", "").replace("'", "''");
              testcaseExecution.errorType = (msgObj.get("errorType") + "").replace("\"", "").replace("'", "''");
              testcaseExecution.formated_starttime = msgObj.get("timeStamp").getAsString();
              testcaseExecution.timestamp = (System.currentTimeMillis() / 1000L);
              testcaseExecution.errorMessage = (msgObj.get("formattedMessgeStr") + "").replace("\"", "").replace("'", "''");
              
              
              
              // A Duration value inside the error text wins. sessionDuration, converted from
              // milliseconds to whole seconds, is used only while duration is still 0.
              if ((testcaseExecution.error != null) && (!testcaseExecution.error.equals("")) && (testcaseExecution.error.contains("Duration"))) {
                testcaseExecution.duration = getDuration(testcaseExecution.error);
              }
              if ((testcaseExecution.duration == 0) && (msgObj.get("sessionDuration") != null) && (!msgObj.get("sessionDuration").isJsonNull())) {
                testcaseExecution.duration = ((int)(NTUtils.ConvertDurarionToMiliSec(msgObj.get("sessionDuration").getAsString()) / 1000L));
              }
              if ((msgObj.get("currentPartition") != null) && (!msgObj.get("currentPartition").isJsonNull())) {
                testcaseExecution.partition = msgObj.get("currentPartition").getAsString();
              }
            }
            // Written once per script: the map is updated right after the row, so later passes
            // that see the same finished script skip it. A script missing from scriptHashMap
            // updates the row with tcid 0.
            if (!this.testCasesStatusMap.containsKey(testcaseExecution.scrpitName))
            {
              testcaseExecution.testplanid = 0;
              testcaseExecution.tcid = 0;
              if ((scriptHashMap != null) && (scriptHashMap.get(testcaseExecution.scrpitName) != null)) {
                testcaseExecution.tcid = ((Integer)scriptHashMap.get(testcaseExecution.scrpitName)).intValue();
              }
              String query = "update nttestcaseexecutionhistory_" + Config.getClientId() 
              + " set status = '" + testcaseExecution.status + "', error = '" + testcaseExecution.error + "', starttime = " + testcaseExecution.timestamp + ", errortype = '" + testcaseExecution.errorType + "', errormessage = '" + testcaseExecution.errorMessage  
              + "', totalpageexecution = " + testcaseExecution.totalPageExecuted + ", testrun = " + testRun + ", formated_starttime = '" + testcaseExecution.formated_starttime + "', duration='" + testcaseExecution.duration + "', partition='" + testcaseExecution.partition + "', slaveid="+slaveId 
              +" where tcid = " + testcaseExecution.tcid + " and supertr = " + superTR;
              
              Log.debugLog(className, "updateTestGeneration", "", "", "query:--- " + query);
              DBConnectionManager.updateQuery(query);
              this.testCasesStatusMap.put(testcaseExecution.scrpitName, testcaseExecution.status);
              Log.debugLog(className, "updateTestGeneration", "", "", "testCasesStatusMap:---\t" + this.testCasesStatusMap);
              updateTPExecutionTable(host, superTR, NTExecutionDTO.getPk());
            }
          }
        }
      }
      // Each further pass is a recursive call, made after a 10-second sleep, for as long as the
      // run is still reported running.
      if (isTestRunRunning(host, testRun, NTExecutionDTO.getPk()))
      {
        Thread.sleep(10000L);
        updateTestGeneration(testRun, duration, endTime, host, scriptHashMap, superTR,slaveId);
      }
    }
    catch (Exception e)
    {
      Log.stackTraceLog(className, "updateTestGeneration", "", "", "Exception:", e);
    }
  }
  
  /**
   * Fetches the run's execution log details from the host's dashboard service and returns only
   * entries whose status is Passed or Failed. As a side effect, it advances the stored log size
   * and lastupdatedLogTime when fileSize grows. When there are no entries and the run is still
   * running, it waits 10 seconds and asks again. A finished run with no entries logs an error and
   * returns an empty array, as does any failure.
   */
  public JsonArray getExecutionStat(HashMap<String, Integer> scriptHashMap, int testRun, String host, int superTR)
  {
    Log.debugLog(className, "getExecutionStat", "", "", "method start");
    
    JsonArray executionLogList = null;
    JsonObject responseObj = null;
    JsonArray finalArray = new JsonArray();
    try
    {
      String executeUrl = host + "/DashboardServer/web/ScriptExecution/getScriptExecutionLogDetails?fileOfset=" + 0 + "&isTestOnLine=false&lastNHour=1&testRun=" + testRun + "&productKey=" + NTExecutionDTO.getPk().replace(" ", "%20");
      Log.debugLog(className, "getExecutionStat", "", "", "executeUrl:--- \t" + executeUrl);
      String response = NTUtils.getHttpResponse("GET", executeUrl, "");
      String scriptExecutionStatus = null;
      String scriptName = null;
      if (!response.equals("")) {
        responseObj = (JsonObject) this.parser.parse(response);
      }
      if (responseObj.get("executionData") != null) {
        executionLogList = (JsonArray)responseObj.get("executionData");
      }
      // Only growth counts. An unchanged or smaller size leaves lastupdatedLogTime as it was,
      // which is what lets updateTestGeneration detect a stalled run.
      if ((responseObj.get("fileSize") != null) && (Long.parseLong(responseObj.get("fileSize").getAsString()) > this.exectuionLogSize))
      {
        this.lastupdatedLogTime = System.currentTimeMillis();
        this.exectuionLogSize = Long.parseLong(responseObj.get("fileSize").getAsString());
        Log.debugLog(className, "", "", "", "updated file size is:" + responseObj.get("fileSize").getAsString() + "  and tr is: " + testRun);
      }
      if ((executionLogList == null) || (executionLogList.size() == 0))
      {
        if (isTestRunRunning(host, testRun, NTExecutionDTO.getPk()))
        {
          Thread.sleep(10000L);
          return getExecutionStat(scriptHashMap, testRun, host, superTR);
        }
        Exception e = new Exception("ERROR: getExecutionStat function testrun:- " + testRun);
        Log.stackTraceLog(className, "getExecutionStat", "", "", "Exception:", e);
      }
      else
      {
        for (int i = 0; i < executionLogList.size(); i++)
        {
          JsonObject responseObject = (JsonObject)executionLogList.get(i);
          if (responseObject.get("scriptExecutionStatus") != null) {
            scriptExecutionStatus = responseObject.get("scriptExecutionStatus").getAsString();
          }
          if (responseObject.get("scriptName") != null) {
            scriptName = responseObject.get("scriptName").getAsString();
          }
          // Running or other interim statuses are left out, so only finished scripts reach the
          // history table.
          if ((scriptExecutionStatus != null) && ((scriptExecutionStatus.equals("Failed")) || (scriptExecutionStatus.equals("Passed")))) {
            finalArray.add(responseObject);
          }
        }
      }
    }
    catch (Exception e)
    {
      Log.stackTraceLog(className, "getExecutionStat", "", "", "Exception:", e);
    }
    return finalArray;
  }
  
  /**
   * Scratch record filled from one result entry in updateTestGeneration and turned into one
   * history update. Its numeric fields start at 0, so a duration of 0 means none has been found
   * yet.
   */
  public class testCaseExecutionHistoryDTO
  {
    int tcid;
    
    String status;
    
    String message;
    
    String error;
    
    String formated_starttime;
    
    String errorType;
    
    String errorMessage;
    
    int totalPageExecuted;
    
    int testRun;
    
    long timestamp;
    
    String scrpitName;
    
    int testplanid;
    String partition;
    int duration;
    
    public testCaseExecutionHistoryDTO() {}
  }
  
  /**
   * Plain holder for worker node fields; it has no behaviour of its own.
   */
  public class NTworkernodeinfo
  {
    int id;
    
    String tomcat_ip;
    
    int tomcat_port;
    
    String controller_name;
    
    String protocol;
    
    int cavmon_port;
    
    boolean active;
    
    int weight;
    
    public NTworkernodeinfo() {}
  }
  
  /**
   * Reads the first line of the dashboard execution log response for the super run, adds the
   * queried host as ipAddress and returns it as JSON text. Returns null when that line is empty or
   * missing, or when anything fails.
   */
  public String getTRExecutionDetails(String superHost, int superTR)
  {
    String mainData = "";
    JsonObject result = null;
    try
    {
      URLConnection conn = NTUtils.getURLConnection(superHost + "/DashboardServer/web/ScriptExecution/getScriptExecutionLogDetails?fileOfset=" + 0 + "&isTestOnLine=false&lastNHour=1&testRun=" + superTR + "&productKey=" + NTExecutionDTO.getPk().replace(" ", "%20"));
      BufferedReader rd = new BufferedReader(new InputStreamReader(conn.getInputStream()));
      mainData = rd.readLine();
      if (!mainData.equals(""))
      {
        result = (JsonObject) this.parser.parse(mainData);
        
        result.addProperty("ipAddress", superHost);
        
        mainData = result.toString();
      }
      rd.close();
      if (result == null) {
        return null;
      }
    }
    catch (Exception e)
    {
      Log.stackTraceLog(className, "getTRExecutionDetails", "", "", "Exception:", e);
      return null;
    }
    return mainData;
  }
  

  /**
   * Groups an id, a tcid and a script object string; the constructor stores them as given.
   */
  class scriptObjData
  {
    public String sid;
    public int tcid;
    public String scriptObject;
    
    scriptObjData(String nsId, int tcId, String scrObj)
    {
      this.sid = nsId;
      this.tcid = tcId;
      this.scriptObject = scrObj;
    }
  }
  
  /**
   * Places a run's profile files into logs/TR<child>/profile. profilePath is a space-separated
   * list of names under webapps/sys/smp. On the master each file is copied directly. On a worker
   * the files are tarred on the master, sent over, unpacked into the child run's profile folder,
   * and both archives are removed. A null or empty profilePath does nothing.
   */
  private void copyProfile(String slave, int childTR, String profilePath, JsonObject clusterObject)
  {
    Log.debugLog(className, "copyProfile", "", "", "Method Start");
    
    String wrkPath =  null;
    String path = "";
    try
    {
      Log.debugLog(className, "copyProfile", "", "", "profilepath : --" + profilePath);
      if ((profilePath == null) || (profilePath.equals(""))) {
        return;
      }
      if (slave.equals(NTExecutionDTO.getHost()))
      {
        wrkPath = Config.getWorkPath() + "/logs/TR" + childTR + "/profile/";
        Log.debugLog(className, "copyProfile", "", "", "path :-- " + wrkPath);
        File dirPath = new File(wrkPath);
        if (!dirPath.exists()) {
          dirPath.mkdirs();
        }
        // The list is split on single spaces, so "a.p b.p" copies a.p and b.p.
        String[] PR = profilePath.split(" ");
        for (int i = 0; i < PR.length; i++)
        {
          
          String profileFile = Config.getWorkPath() + "/webapps/sys/smp/" + PR[i];
          Log.debugLog(className, "copyProfile", "", "", "sFile:-- " + profileFile);
          
          File sFile = new File(profileFile);
          Log.debugLog(className, "copyProfile", "", "", "dFile:-- " + wrkPath + PR[i]);
          Files.copy(sFile.toPath(), new FileOutputStream(new File(wrkPath + PR[i])));
        }
      }
      else
      {
        wrkPath =  Config.getWorkPath()+"/webapps/sys/smp/";
        
        String slaveName = new URL(slave).getHost();
        String controllerName = getControllerName(slaveName, clusterObject);
        
        // mkdir without -p needs logs/TR<child> to exist on the worker already.
        path = "nsu_server_admin -i -s " + slaveName + " -c 'mkdir /home/dorrerio/" + controllerName + "/logs/TR" + childTR + "/profile'";
        ExecuteCommandToAnotherMachine("", path, 1);
        Log.debugLog(className, "copyProfile", "", "", "Create Profile Dir on Slave: " + path);
        
        String createProfileTar = "tar -C " + wrkPath + " -cvzf " + wrkPath + "PR_" + slaveName + ".tar " + profilePath;
        ExecuteCommandToAnotherMachine("", createProfileTar, 1);
        Log.debugLog(className, "copyProfile", "", "", "create profile tar" + createProfileTar);
          
        path = "nsu_server_admin -i -s " + slaveName + " -F '" + wrkPath + "PR_" + slaveName + ".tar' -D '/home/dorrerio/" + controllerName + "/logs/TR" + childTR + "/profile/'";
        ExecuteCommandToAnotherMachine("", path, 1);
        Log.debugLog(className, "copyProfile", "", "", "copy PR tar: " + path);
          
        path = "nsu_server_admin -i -s " + slaveName + " -c 'tar -xvf /home/dorrerio/" + controllerName + "/logs/TR" + childTR + "/profile/PR_" + slaveName + ".tar -C /home/dorrerio/" + controllerName + "/logs/TR" + childTR + "/profile/'";
        ExecuteCommandToAnotherMachine("", path, 1);
        Log.debugLog(className, "copyProfile", "", "", "untar PR TAR on slave successfully: " + path);
          
        path = "nsu_server_admin -i -s " + slaveName + " -c 'rm /home/dorrerio/" + controllerName + "/logs/TR" + childTR + "/profile/PR_" + slaveName + ".tar'";
        ExecuteCommandToAnotherMachine("", path, 1);
        Log.debugLog(className, "copyProfile", "", "", "deleted PR tar on master successfully: " + path);
          
        path = "rm " + wrkPath + "PR_" + slaveName + ".tar";
        ExecuteCommandToAnotherMachine("", path, 1);
        Log.debugLog(className, "copyProfile", "", "", "deleted PR tar on slave successfully: " + path);
        
      }
    }
    catch (Exception e)
    {
      Log.stackTraceLog(className, "copyProfile", "", "", "Exception:", e);
    }
  }
  
  
  /**
   * Treats pid as a thread id. Returns true only while a live thread with that id has a name
   * containing forchildtest, which is the batch runner started by executeTestCases.
   */
  @Override
  public boolean checkProcessId(int pid)
  {
    Log.debugLog(className, "checkProcessId", "", "", "Method start:");
    
    boolean running = false;
    try
    {
      for (Thread t : Thread.getAllStackTraces().keySet()) {
        if ((t.getId() == pid) && (t.getName().contains("forchildtest"))) 
        {
          running = true;
          return running;
        }
      }
    }
    catch (Exception e)
    {
      Log.stackTraceLog(className, "checkProcessId", "", "", "Exception:", e);
    }
    return running;
  }
  
  /**
   * Finds a page's snapshot path in a run's copy of the script source <cFileName>.c. From the
   * first line containing pageName onward, each line is split on double quotes, and the first
   * piece containing Snapshot yields the text after its first "=". For example, a piece
   * Snapshot=p1.png gives /logs/TR<run>/scripts/<script>/dump/flow/Snapshots/p1.png. Results after
   * a scan are JSON-encoded by gson, while the early return for a run of 0 or a null argument
   * returns path unencoded.
   */
  public String getScreenShotPath(int testRunNum, String scriptName, String pageName, String cFileName)
  {
    Log.debugLog(className, "getScreenShotPath", "", "", "Method start ");
    ResultSet rs = null;
    Connection conn = null;
    PreparedStatement stmt = null;
    String path = "";
    try
    {
      if ((testRunNum == 0) || (pageName == null) || (scriptName == null) || (cFileName == null)) {
        return path;
      }
      String scriptPath = Config.getWorkPath() + "/logs/TR" + testRunNum + "/scripts/" + scriptName + "/" + cFileName + ".c";
      Log.debugLog(className, "getScreenShotPath", "", "", "filePath: " + scriptPath);
      
      FileReader fr = new FileReader(scriptPath);
      BufferedReader br = new BufferedReader(fr);
      String line = "";
      boolean setFlag = false;
      readLoop:
      while ((line = br.readLine()) != null)
      {
        line = line.trim();
        // Once set, the flag stays on. If the matching page line holds no snapshot, a snapshot on
        // a later line is taken instead.
        if (line.contains(pageName)) {
          setFlag = true;
        }
        if (setFlag)
        {
          Log.debugLog(className, "getScreenShotPath", "", "", "line : " + line);
          String[] pageLine = line.split("\"");
          for (int i = 0; i < pageLine.length; i++) {
            if ((pageLine[i].contains("Snapshots")) || (pageLine[i].contains("Snapshot")))
            {
              path = "/logs/TR" + testRunNum + "/scripts/" + scriptName + "/dump/flow/Snapshots/" + pageLine[i].split("=")[1];
              Log.debugLog(className, "getScreenShotPath", "", "", "filePath: " + scriptPath + " , screenShotPath: " + path);
              break readLoop;
            }
          }
        }
      }
      br.close();
    }
    catch (Exception e)
    {
      Log.stackTraceLog(className, "getScreenShotPath", "", "", "Exception:", e);
    }
    finally
    {
      NTQueryUtils.closeDBResources(conn, stmt, rs);
    }
    return this.gson.toJson(path);
  }

  /**
   * Walks history rows with error type T.O, newest start time first, and for each Failed row adds
   * report rows for its run. It passes an empty host and a fixed user name.
   */
  public void insertDataInAggReportTable(){
    Log.debugLog(className, "insertDataInAggReportTable", "", "", "Method Start");
    try
    {
     ResultSet rst = DBConnectionManager.executeQuery("select status,tcid,testrun,errortype,starttime from nttestcaseexecutionhistory_" + Config.getClientId() + " where errortype = 'T.O' order by starttime desc");
 
     while (rst.next()) 
     {
      int testRun = rst.getInt("testrun");
      if (rst.getString("status").equals("Failed"))
       insertDataInExecutionReportTable(testRun, "", "dorrerio");
     }
    }
    catch (Exception e)
    {
       Log.stackTraceLog(className, "insertDataInAggReportTable", "", "", "Exception:", e);
    }
  }

  /**
   * POSTs a page dump request for the run to the host and reads the downloadJson array from the
   * reply. For each entry it looks up the page's action, url and css path in the script's flow.c,
   * fills missing values with - or 0, and inserts one report row. A null response leaves array
   * null, so the loop throws into the catch and nothing is inserted.
   */
  private void insertDataInExecutionReportTable(int testRun, String host, String userName) {
     Log.debugLog(className, "insertDataInExecutionReportTable", "", "", "Method Start");
     JsonObject result = null;
     JsonArray array = null;
     String query = null;
     try
     { 
       String url = host + "/netstorm/v1/dorrerio/netdiagnostics/ddr/pagedump?productKey=" + NTExecutionDTO.getPk().replace(" ", "%20");
       
       // The request body is built by hand. Only path and testRun vary, and paging is fixed at
       // offset 0 and limit 200.
       String data = "{\"path\":\""+host+"\",\"product\":\"netstorm\",\"testRun\": "+testRun+",\"radRunPhase\":\"\",\"rptRunTime\":\"\",\"startTime\":\"\",\"endTime\":\"\",\"startDate\":\"\",\"endDate\":\"\",\"duration\":\"\",\"isNDEMode\":\"false\",\"flagOfDrillDown\":\"no\",\"userName\":\"cavisson\",\"strFailedPage\":\"\",\"strFailedSession\":\"\",\"strOtherFailedPage\":\"\",\"strOtherFailedSession\":\"\",\"strPageName\":\"\",\"strScriptName\":\"\",\"timeType\":\"\",\"limit\":200,\"offset\":0,\"showCount\":false}";
       
       Log.debugLog(className, "insertDataInExecutionReportTable", "", "", " request url -==> " + url);
       Log.debugLog(className, "insertDataInExecutionReportTable", "", "", " request data ==> " + data);
       

       String response = NTUtils.getHttpResponse("POST", url, data);
       
       Log.debugLog(className, "insertDataInExecutionReportTable", "", "", " data-==> " + response);
       
       if (response != null) {
     
         JsonObject obj = parser.parse(response).getAsJsonObject();
       
         array = obj.get("downloadJson").getAsJsonArray();
       }
       
       
       for (int i = 0; i < array.size(); i++) {
        BigInteger startTime = new BigInteger("0");
        String scriptName = "-";
        String pageName = "-";
        String pageStatus = "-";
        String sessionStatus = "-";
        String action = "-";
        String scriptUrl = "-";
        String sXPath = "-";
        BigInteger pageResponsTime = new BigInteger("0");
        result = array.get(i).getAsJsonObject();
        
        JsonElement sessionStatusElement = result.get("sessionStatus");
        // only sessions that did not succeed are reported
        if (sessionStatusElement == null || sessionStatusElement.isJsonNull() || !sessionStatusElement.getAsString().equals("Success")) {
          
         // The page lookup reads scriptName, pageName, projectName and subProjectName directly. An
         // entry lacking one of them throws and ends the loop for all remaining entries.
         JsonObject pageObj = getScriptData(result.get("scriptName").getAsString(), result.get("pageName").getAsString(), host, result.get("projectName").getAsString(), result.get("subProjectName").getAsString(), userName);
         
         if (result.get("startTime") != null && !result.get("startTime").isJsonNull()) {
          startTime = result.get("startTime").getAsBigInteger();
         }

         if (result.get("scriptName") != null && !result.get("scriptName").isJsonNull()) {
          scriptName = result.get("scriptName").getAsString();
         }

         if (result.get("pageName") != null && !result.get("pageName").isJsonNull()) {
          pageName = result.get("pageName").getAsString();
         }

         if (result.get("pageStatus") != null && !result.get("pageStatus").isJsonNull()) {
          pageStatus = result.get("pageStatus").getAsString();
         }

         if (result.get("sessionStatus") != null && !result.get("sessionStatus").isJsonNull()) {
          sessionStatus = result.get("sessionStatus").getAsString();
         }

         if (result.get("pageResponseTime") != null && !result.get("pageResponseTime").isJsonNull()) {
          pageResponsTime = result.get("pageResponseTime").getAsBigInteger();
         }

         if (pageObj != null && pageObj.get("action") != null && !pageObj.get("action").isJsonNull()) {
          action = pageObj.get("action").getAsString();
         }

         if (pageObj != null && pageObj.get("url") != null && !pageObj.get("url").isJsonNull()) {
          scriptUrl = pageObj.get("url").getAsString();
         }

         if (pageObj != null && pageObj.get("csspath") != null && !pageObj.get("csspath").isJsonNull()) {
          sXPath = pageObj.get("csspath").getAsString();
         }

         // Every text value has its single quotes doubled for the SQL literal, while startTime and
         // pageResponsTime are written unquoted as numbers.
         query = "insert into ntexecutionreporttable_" + Config.getClientId() + " (testrun,starttime,scriptname,pagename,pagestatus,sessionstatus,type,url,selector,pageresponsetime)  values (" +
         testRun + "," + startTime + ",'" + scriptName.replace("'", "''") + "','" + pageName.replace("'", "''") + "','" + pageStatus.replace("'", "''") + "','" + sessionStatus.replace("'", "''") + "','" + action.replace("'", "''") + "','" + scriptUrl.replace("'", "''") + "','" + sXPath.replace("'", "''") + "'," + pageResponsTime + ")";
      
         Log.debugLog(className, "insertDataInExecutionReportTable", "", "", " query- " + query); 
           
         DBConnectionManager.insertQuery(query);
        }
       }
       
      }
      catch (Exception e)
      {
        Log.stackTraceLog(className, "insertData", "", "", "Exception:", e);
     }
  }
  
  /**
   * Builds the path to a script's flow.c in the user's active workspace, with the default user
   * mapping to the admin folder, after removing a default/default/ prefix from the script name.
   * Returns the page's attributes as a JSON object, or null when the page is absent or anything
   * fails.
   */
  private JsonObject getScriptData(String scriptName, String pageName, String host, String project, String subProject, String userName) {

    String jstring;
    
    try {
	  if (userName == null || userName.equals("")) userName = "dorrerio";

	  String base = userName.equals("dorrerio") == true ? "admin" : userName;
	  base = base +"/"+TestAssetUtility.getActiveWorkProfile(userName)+"/dorrerio";
    	
    	if (scriptName.contains("default/default/"))
    		  scriptName = scriptName .replace("default/default/", "");
      
      String scriptFilePath = "/workspace/" + base + "/" + project + "/" + subProject + "/scripts/"+ scriptName + "/flow.c";
      jstring = getPageWiseScriptInfo(Config.getWorkPath()+scriptFilePath, pageName);

      if (Log.getDebugLevel() > 3) {
       Log.debugLog(className, "getScriptData", "", "", "page info- " + jstring);
      }
     
      if (jstring == null) { 
       return null;
      }

        return (JsonObject)parser.parse(jstring);
    } catch (Exception e) {
     Log.stackTraceLog(className, "getScriptData", "", "", "Exception:", e);
     return null;
    }
  }
  
  /**
   * Parses the script file with the shared ntScriptUtils and returns the named page's attributes
   * as text. Returns null when the page is not found or the parse fails.
   */
  public String getPageWiseScriptInfo(String path, String pageName) {
    try {

     if (Log.getDebugLevel() > 3)
      Log.debugLog(className, "getPageWiseScriptInfo", "", "", "page name - " + pageName + " , scriptFilePath " + path);
     
     ntScriptUtils.parseScript(path);
    
     if (ntScriptUtils.getPageAtrributes(pageName) == null) {
       return null;
     }
    
      return ntScriptUtils.getPageAtrributes(pageName).toString();
    } catch (Exception e) {
      Log.stackTraceLog(className, "getScriptPageWiseInfo", "", "", "Exception:", e);
      return null;
    }
  }
  
   /**
    * Returns the type-0 keywords as a JSON object. Each name is split at its first space into a
    * key and a value, so "KEY some value" gives KEY mapped to "some value". A name without a space
    * throws, and the method then returns null, as it does on any other failure.
    */
   private JsonObject getKeywordListToBeRemove() {
    ResultSet rs = null;
    String queries = "";
     try {
       // Table existence is checked on every call, but the CSV is loaded only when the table is
       // newly created. Later edits to scenariosKeyword.csv are therefore not picked up.
       if (!NTQueryUtils.isExistTable("ntscenariokeywordtable", Config.getClientId())) {
         
         queries = "create table ntscenariokeywordtable_" + Config.getClientId() + " (name varchar(256),type smallint)";

         DBConnectionManager.insertQuery(queries);
 
         if (Log.getDebugLevel() > 2)
           Log.debugLog(className, "getKeywordListToBeRemove", "", "", "table getKeywordListToBeRemove_"+Config.getClientId()+" created successfully");
         
         String path = Config.getWorkPath() + "/webapps/nettest/reports/scenariosKeyword.csv";

         String tName = "ntscenariokeywordtable_" + Config.getClientId();
         Log.debugLog(className, "getKeywordListToBeRemove", "", "", "path-" + path + " , table-" + tName);
         NTQueryUtils.copyDataFromCsvToDB(path, tName, "(name,type)");
         if (Log.getDebugLevel() > 2) {
           Log.debugLog(className, "getKeywordListToBeRemove", "", "", "data copied in table getKeywordListToBeRemove_"+Config.getClientId()+" successfully" );
         }
       }


      queries = "SELECT name from ntscenariokeywordtable_" + Config.getClientId() + " where type = 0";
      
      Log.debugLog(className, "getKeywordListToBeRemove", "", "", "query " + queries);

      rs = DBConnectionManager.executeQuery(queries);
      
      JsonObject obj = new JsonObject();
      
      while (rs.next()) {
        String val = rs.getString("name");
        obj.addProperty(val.split(" ", 2)[0], val.split(" ", 2)[1]);
      }
      
      return obj;
       
    } catch (Exception e) {
      Log.stackTraceLog(className, "getKeywordListToBeRemove", "", "", "Exception:", e);
    } 
    return null;
   }
 
   /**
    * Reads the completed column for the super run; when several rows match, the last one read
    * decides. Returns true only when that value is 0. With no row, the value stays -1 and the
    * result is false.
    */
   private boolean isExecutionCompleted(int superTR) {
    ResultSet rs = null;
    boolean status = false;
    try {
      String query = "select completed from  nttestplanexecution_" + Config.getClientId() +" where netstormtr = "+ superTR;
      int result = -1;
      
      Log.debugLog(className, "isExecutionCompleted", "", "", "query "+ query);
      
      rs = DBConnectionManager.executeQuery(query);
      
      while(rs.next()) {
        result = rs.getInt("completed");
      }
      Log.debugLog(className, "isExecutionCompleted", "", "", "result-- "+result);
      
      if (result == 0)
       status = true;
      
      return status;
      
    } catch (Exception e) {
      Log.stackTraceLog(className, "isExecutionCompleted", "", "", "Exception", e);
    }
    return status;
   }
  
   /**
    * Adds every type-1 keyword whose key is missing from the given object, using the text after
    * the first space as the value, so existing keys win. The table must already exist, which
    * getKeywordListToBeRemove ensures when it is called first. Returns the same object, or null on
    * failure.
    */
   private JsonObject getKeywordListToBeAdd(JsonObject scriptDetails1) {
     
     ResultSet rs = null;
     String queries = "";
     try {
       queries = "SELECT name from ntscenariokeywordtable_" + Config.getClientId() + " where type = 1";
       
       Log.debugLog(className, "getKeywordListToBeAdd", "", "", "query " + queries);

       rs = DBConnectionManager.executeQuery(queries);

       while (rs.next()) {
         String val = rs.getString("name");
         String key = val.trim().split(" ", 2)[0];
         String value = val.trim().split(" ", 2)[1];
         if (!scriptDetails1.has(key.trim())) {
           scriptDetails1.addProperty(key, value);
         }
       }
       
        return scriptDetails1;

    } catch (Exception e) {
      Log.stackTraceLog(className, "getKeywordListToBeRemove", "", "", "Exception:", e);
     }
     return null;
   }
   
   /**
    * Posts a custom alert for a run to the host's dashboard alert service. The run number and
    * severity are sent as strings and the policy name is left empty. Failures are only logged.
    */
   private void generateAlert(String host, int testRun, String message, int severity, String productKey) {
     Log.debugLog(className, "generateAlert", "", "", "Method Start- address- "+ host+"  , testRun- "+testRun);
     try {
       NTUtils.getHttpResponse("POST", host + "/DashboardServer/web/AlertDataService/genCustomAlert?productKey=" + productKey.replace(" ", "%20"), "{\"trNum\":\"" + String.valueOf(testRun).toString() + "\",\"alertMessage\":\""
           + message.toString() + "\",\"alertSeverity\":\"" + String.valueOf(severity).toString() + "\",\"policyName\":\"" + "" + "\"}");
     } catch (Exception e) {
       Log.stackTraceLog(className, "generateAlert", "", "", "Exception", e);
     }
   }
   
   /**
    * Reads TestRunStatus.txt from the super run's TR folder and deletes
    * mprof/nt_cluster_<x>.mprof, where x is the sixth |-separated field of the first entry. This
    * matches the naming used in executeTestCases. A null read does nothing, and an empty result or
    * a short entry throws and is logged.
    */
   private void deleteMonitorProfile(String wrkPath) {
     try {
       //Read TestRun Status
       Vector<String> vec = NTUtils.readReport(wrkPath + "TestRunStatus.txt");
       
       if(vec != null)
       {
       String filePath =  Config.getWorkPath() + "/mprof/nt_cluster_" + vec.get(0).split("\\|")[5] + ".mprof";
       File f = new File(filePath);
       if(f.exists())
       {
         f.delete();
       if (Log.getDebugLevel() > 2)
         Log.debugLog(className, "deleteMonitorProfile", "", "", "Monitor Profile " + vec.get(0).split("\\|")[5] + " deleted successfully");
       }
       }
     } catch (Exception e) {
       Log.stackTraceLog(className, "deleteMonitorProfile", "", "", "Exception", e);
     }
   }
   

/**
 * Lists entries under a path in the user's workspace on a worker by running a local command that
 * targets slaveIP, and turns each output line into a JSON object. Lines with a space or a dot, and
 * empty lines, are skipped, and only the last path segment is kept. Project, SubProject and
 * subproject tags give {tag: name}. scriptName gives {ScriptName, flag}, with flag 1 when
 * scriptMap holds the name and 0 otherwise. Any other tag returns an empty array.
 */
public JsonArray getScriptDetailsFromWorker(String slaveIP,String controllerName, String path, String tagName, HashMap<String, Integer> scriptMap, String userName,String subProjectName)
  {
   Log.debugLog(className, "getScriptDetailsFromWorker", "", "", "slaveHost => " + slaveIP + " | controllerName => " + controllerName + " | TestScriptPath=> " + path + " | tagName => " + tagName);

  JsonArray array = new JsonArray();
  
  BufferedReader stdInput = null;
  
   try {
		  if (userName == null || userName.equals("")) userName ="dorrerio";
		  
		  String outfile = "/tmp/"+"script_"+slaveIP+".txt";
	
		  String cmd = "nsu_server_admin -s 127.0.0.1 ";
	  	  String base = userName.equals("dorrerio") == true ? "admin" : userName;
	  	  String prof = TestAssetUtility.getActiveWorkProfile(userName);
	  	  String basePath = "/home/dorrerio/" + controllerName +"/workspace/"+base+"/"+ prof +"/dorrerio"+path; 

	  	  cmd += " -X "+ slaveIP +" -Y "+ userName +" -Z "+ subProjectName +" -c 'ls -d " + basePath + "*'";

		  Log.debugLog(className, "getScriptDetailsFromWorker", "", "", "nCMD ---->  " + cmd);
	      // The argument array runs the command without a shell, so the trailing * in the ls
	      // argument is passed unchanged to the command; cmd is built only for logging.
	      Process process = Runtime.getRuntime().exec(new String[] {"nsu_server_admin", "-s", "127.0.0.1", "-X", slaveIP, "-Y", userName, "-Z", subProjectName, "-c", "ls -d " + basePath + "*"});
	      int exitVal = 0;
	      stdInput = new BufferedReader(new InputStreamReader(process.getInputStream()));
	      String s = "";
	     if(tagName.equals("Project") || tagName.equals("SubProject") || tagName.equals("subproject")){
	      while ((s = stdInput.readLine()) != null) {
	        if(!s.contains(" ") && (!s.equals("")) && (!s.contains(".")))
	        {
	        	if ( s.contains("/"))
	        	{
	        		String args[] = s.split("/");
	        		s = args[(args.length - 1)];
	        	}
	          JsonObject obj = new JsonObject();
	          obj.addProperty(tagName, s);
	          array.add(obj);
	        }
	      }
	     }
	     // For scriptName, lines are trimmed before filtering, whereas the project branch above
	     // does not trim.
	     if (tagName.equals("scriptName"))
	     {
	       Log.debugLog(className, "getScriptDetailsFromWorker", "", "", "tagName:----> " + tagName);
	       

	       while ((s = stdInput.readLine()) != null) {
	     	  s = s.trim();
	         if (s.contains(" ") || (s.equals(""))||(s.contains(".")))
	        	 continue;

	         	if ( s.contains("/"))
	         	{
	         		String args[] = s.split("/");
	         		s = args[(args.length - 1)];
	         	}
	         	  
	         	JsonObject obj = new JsonObject();
	         	
	         	if (scriptMap.containsKey(s))
	         	{
	         		obj.addProperty("ScriptName", s);
	     	      	obj.addProperty("flag", 1);
	         	}
	         	else
	         	{
	         		obj.addProperty("ScriptName", s);
	         		obj.addProperty("flag", 0);
	         	}
	     	  array.add(obj);
	       }
	     }
	      // Standard output is read fully before waitFor, so a full output pipe cannot stall the
	      // wait. A non-zero exit is only logged, and the collected array is still returned.
	      if ((exitVal = process.waitFor()) == 0)
	      {
	        if ((exitVal = process.exitValue()) != 0) {
	          Log.cmdLog(className, "getControllerName", "Command execution error -", cmd, " exitValue:- " + exitVal);
	        }
	      }else {
	        Log.cmdLog(className, "getControllerName", "Command execution error -", cmd, " exitValue:- " + exitVal);
	      }
   }
   catch (Exception e)
   {
	   Log.stackTraceLog(className, "getScriptDetailsFromWorker", "", "", "Exception:", e);
	} finally {
	    try{
	      if(stdInput != null)
	    	  stdInput.close();
	    }
	    catch (Exception e) {
	    	Log.stackTraceLog(className, "getScriptDetailsFromWorker", "", "", "Exception-", e);
	    }
	  }
   return array;
  }



}
