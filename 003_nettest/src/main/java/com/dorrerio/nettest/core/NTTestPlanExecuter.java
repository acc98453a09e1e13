/*
 * Runs a test plan by cutting its test cases into batches of at most
 * NTKeywords.MAX_TESTCASE_PER_RUN, starting each batch as a child test run on the master or on a
 * cluster worker over HTTP, then following each run to its end and writing the outcome into
 * client-specific database tables. One class plays several roles, and run() picks the role from
 * the thread's name. executeTestCases starts a "forchildtest" thread that runs
 * createChildTestScenario. That method starts "copyTRFromSlave" threads to bring worker results
 * back and "inserthistoryindb" threads that poll execution stats through updateTestGeneration.
 * Roles share the static flags isWaitForRunningTR and isStoppedTR, plus the per-instance context
 * set by the constructors. Work on remote machines goes through nsu_server_admin shell commands
 * and POSTs to ProductUI and DashboardServer endpoints.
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
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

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
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Vector;

/**
 * Instances are started as threads: creators call setName, start and getId on them. Each started
 * instance keeps its own copy of the non-static fields below.
 */
public class NTTestPlanExecuter  extends NTExecutor
{
  private static String className = "NTTestPlanExecuter";
  /**
   * Static, so it is shared by every role and every concurrent plan.
   * createScenarioAndTestCaseExecution sets it to true just before posting a batch, and
   * createChildTestScenario sets it back to false once that batch's result has been handled.
   */
  public static boolean isWaitForRunningTR = false;
  /**
   * Only read in this class. While it is true, createScenarioAndTestCaseExecution holds every new
   * batch in 60-second sleeps, so setting it from outside pauses the start of further child runs
   * without touching runs already started.
   */
  public static boolean isStoppedTR = false;
  /**
   * Maps script name to the status already written by updateTestGeneration. A script found here is
   * never updated again by this instance, so each script's history row is written at most once per
   * child run, whether by a result or by the stall timeout.
   */
  HashMap<String,String > testCasesStatusMap = new HashMap<>();
  
  /**
   * Child test run number that the helper roles (copyTRFromSlave, inserthistoryindb) follow. It
   * stays 0 for instances built with the DTO-only constructor.
   */
  private int RUNNING_TR;
  /**
   * Worker base URL (scheme, host and port) on which RUNNING_TR runs. It is passed as-is into HTTP
   * calls and URL parsing.
   */
  private String RUNNING_HOST;
  /**
   * Slave id written into history rows. The copyTRFromSlave role is always built with 0.
   */
  private int RUNNING_SLAVEID;
  

  /**
   * Maps script name to tcid for the batch followed by an inserthistoryindb thread. It lets
   * updateTestGeneration turn script-level results into per-test-case database updates.
   */
  HashMap<String, Integer> TPINFO = new HashMap<>();
  /**
   * Largest execution-log fileSize seen so far by getExecutionStat. The value only grows, and each
   * growth refreshes lastupdatedLogTime.
   */
  private long exectuionLogSize;
  /**
   * Wall-clock millis of the last growth in log size. The value 0 means no growth has been seen
   * yet, and updateTestGeneration then skips its stall check.
   */
  private long lastupdatedLogTime;
 
  /**
   * Execution request shared by all roles: host, super TR, cluster info, script details and status
   * file. The field shares its type's name, so inside this class the identifier refers to the
   * field.
   */
  private NTExecutionDTO NTExecutionDTO;
  
  public static final String NSU_SERVER_ADMIN = "nsu_server_admin -i -s ";
  
  public static final File STR_DEBUG = new File(Config.getWorkPath() + "/webapps/nettest/logs/ntDebug_Error");
    
  /**
   * One parser instance reused by getPageWiseScriptInfo. parseScript must run before
   * getPageAtrributes, because the page attributes come from the most recently parsed file.
   */
  private NTScriptUtils ntScriptUtils = new NTScriptUtils();
  
  private NTReportData ntReportData = null;
  
  /**
   * Assigned only in makeSlaveEntryInConfFile to run the RTC invoker. The other methods that run
   * commands create their own local CmdExec.
   */
  private CmdExec cmdExec = null;
  /**
   * Leaves NTExecutionDTO null. On such an instance, any method that reads the DTO (run,
   * createChildTestScenario, the ChildTR* handlers) throws NullPointerException. Only helpers such
   * as getScreenShotPath or getScriptDetailsFromWorker can be used.
   */
  public NTTestPlanExecuter(){}
  /**
   * Used for the "forchildtest" role, where only the DTO is needed and RUNNING_TR stays 0.
   */
  NTTestPlanExecuter(NTExecutionDTO NTExecutionDTO)
  {
      this.NTExecutionDTO = NTExecutionDTO;
  }
  /**
   * Used for the "copyTRFromSlave" role: the child TR, its worker URL and a slave id, with no tcid
   * map.
   */
  NTTestPlanExecuter(int RUNNING_TR, String RUNNING_HOST, int RUNNING_SLAVEID, NTExecutionDTO NTExecutionDTO)
  {
      this.RUNNING_TR = RUNNING_TR;
      this.RUNNING_HOST = RUNNING_HOST;
      this.RUNNING_SLAVEID = RUNNING_SLAVEID;
      this.NTExecutionDTO = NTExecutionDTO;
  }
  /**
   * Rewrites the request's scriptDetails JSON with scenario keywords from the keyword table. It
   * then starts the child-scenario thread, registers that thread against the super TR, and sets up
   * cluster monitoring. Nothing happens when scriptDetails is null. Every exception is logged and
   * swallowed, so the caller gets no signal of failure.
   */
  public void executeTestCases(NTExecutionDTO NTExecutionDTO)
  {
      
      
      if(Log.getDebugLevel() > 3)
          Log.debugLog(className,"executeTestCases","", "","  scriptDetails: " +NTExecutionDTO.getScriptDetails());
        
        try
        {
            if(NTExecutionDTO.getScriptDetails()!=null){
                // Type-0 keyword rows. A null result (table or query failure) skips the whole
                // rewrite, and scriptDetails is then sent unchanged.
                JsonObject unusedkeywords = getKeywordListToBeRemove();
                if(Log.getDebugLevel() > 3)Log.debugLog(className,"executeTestCases","","","unusedkeywords >>>>>"+unusedkeywords);
            
                if (unusedkeywords != null)
                {
                    // The unused-keyword object is attached under "unusedkeyword" so the worker
                    // receiving this JSON gets it along with the batch.
                    JsonObject SubDetailobject = (JsonObject)parser.parse(NTExecutionDTO.getScriptDetails());
                    SubDetailobject.add("unusedkeyword", unusedkeywords);
                    
                    // "keyword" holds JSON text rather than an object, so it is parsed here. The
                    // next line stores it back as a real JSON object, merged with the type-1
                    // keywords. If that merge fails and returns null, Gson stores JsonNull under
                    // "keyword".
                    JsonObject tempObject = (JsonObject)parser.parse(SubDetailobject.get("keyword").getAsString());
                    
                    SubDetailobject.add("keyword", getKeywordListToBeAdd(tempObject));
                    
                    NTExecutionDTO.setScriptDetails(SubDetailobject.toString());
                }
                
                
                if(Log.getDebugLevel() > 3)
                  Log.debugLog(className,"executeTestCases","","","scriptDetails2-  "+ NTExecutionDTO);
                Log.debugLog(className,"executeTestCases","","","NTKeywords.MAX_TESTCASE_PER_RUN-  "+ NTKeywords.MAX_TESTCASE_PER_RUN);

                // A fresh instance owns the long-running work, so this call returns at once. The
                // thread name "forchildtest" makes run() choose createChildTestScenario, and
                // checkProcessId later finds this thread by the same name.
                NTTestPlanExecuter NTTestPlanExecuter = new NTTestPlanExecuter(NTExecutionDTO);
                NTTestPlanExecuter.setName("forchildtest");
                NTTestPlanExecuter.start();
                // The new thread's id is registered with the super TR and status file.
                // checkProcessId later matches live threads against this id.
                changeStatusOfSuperTR(NTExecutionDTO.getSUPER_TR(),NTTestPlanExecuter.getId(),NTExecutionDTO.getTestRunStatusFile(),NTExecutionDTO.getSlaveId(),NTExecutionDTO.getHost());
                
                // Monitor profile name derived from the child-scenario thread's id.
                // deleteMonitorProfile later removes the nt_cluster_*.mprof file named from
                // TestRunStatus.txt.
                String clusterName = "nt_cluster_"+NTTestPlanExecuter.getId();   // monitor profile name for this cluster run
                // Reads cluster data from this instance's DTO field and does nothing unless
                // enableCluster is true. It runs right after the thread start, alongside
                // createChildTestScenario.
                makeSlaveEntryInConfFile(this.NTExecutionDTO.getSUPER_TR(),this.NTExecutionDTO.getCLUSTER_INFO(),clusterName);       // invoking RTC here
            }
        }
        catch (Exception ex)
        {
             Log.stackTraceLog(className, "executeTestCases", "", "", "Exception-", ex);
        }
      
  }

  
  /**
   * Used for the "inserthistoryindb" role. TPINFO carries the script-to-tcid map of one batch, so
   * updateTestGeneration can address history rows by tcid.
   */
  public NTTestPlanExecuter(int RUNNING_TR, String RUNNING_HOST, int RUNNING_SLAVEID, HashMap<String, Integer> TPINFO,  NTExecutionDTO NTExecutionDTO)
  {
      this.RUNNING_TR = RUNNING_TR;
      this.RUNNING_HOST = RUNNING_HOST;
      this.RUNNING_SLAVEID = RUNNING_SLAVEID;
      this.TPINFO = TPINFO;
      this.NTExecutionDTO = NTExecutionDTO;
  }

  @Override
  public void run()
  {
      try
      {
            // Runs before the role dispatch and blocks until RUNNING_TR stops. For an instance
            // whose RUNNING_TR equals the super TR, its role's work therefore starts only after
            // the mail and the super-TR stop.
            if(NTExecutionDTO.isScheduler() && RUNNING_TR == NTExecutionDTO.getSUPER_TR())
            {
                schedulerMail(RUNNING_TR,NTExecutionDTO);
            }
          
        // The role comes only from the name set by the creator before start(). A name that matches
        // none of the four branches makes the thread end without doing anything.
        if (Thread.currentThread().getName().equals("forchildtest"))
        {
            createChildTestScenario();
        }
        else if(Thread.currentThread().getName().equals("copyTRFromSlave"))
        {
            copyTRFromSlaveToMaster(RUNNING_HOST,RUNNING_TR);
        }
        else if(Thread.currentThread().getName().equals("inserthistoryindb"))
        insertTCExecutionHistory(RUNNING_TR,RUNNING_HOST,TPINFO,RUNNING_SLAVEID);
        else if(Thread.currentThread().getName().equals("ExecuteRBUScript"))
            executeTestCases(NTExecutionDTO);
      }
      catch (Exception ex)
      {
         Log.stackTraceLog(className, "run", "", "", "Exception:",  ex);
      }           
  }
  
  /**
   * Polls the running test every 20 s while the request is still flagged as a scheduler run. It
   * then mails the super TR's execution report, but only when both mail addresses are configured,
   * and finally stops the super TR on the master. Clearing the scheduler flag ends the wait early.
   */
  private void schedulerMail(int RUNNING_TR,NTExecutionDTO NTExecutionDTO)
  {
      Log.debugLog(className,"schedulerMail","","methodi  start","");  
      int runningTr = RUNNING_TR;
      try
      {
          while(isTestRunRunning(NTExecutionDTO.getHost(),runningTr) && NTExecutionDTO.isScheduler())
          {
              Thread.sleep(20000); // adding delay of 20 secs
          }
          
          
          if(!Config.getValue("nt.execution.mail.from").equals("") && !Config.getValue("nt.execution.mail.to").equals(""))
              sendExecutionReport(NTExecutionDTO.getSUPER_TR());
          
          stopTestRun(NTExecutionDTO.getSUPER_TR(),NTExecutionDTO.getHost());        
      }
      catch(Exception ex)
      {
          Log.stackTraceLog(className, "schedulerMail", "", "","Exception:", ex);
      }
  }
  /**
   * Follows one child TR on a worker until it ends, refreshing the plan execution table every 20
   * s, and then marks it in the status file. Only when the worker is not the master and
   * nt.cluster.childTR.copy is "on" does it archive the TR directory on the worker, download and
   * unpack it under the master's logs/TR<super>/TR/, and remove the archives on both sides.
   */
  private void copyTRFromSlaveToMaster(String host , int childTR)
  {
      Log.debugLog(className, "copyTRFromSlaveToMaster", "", "method start", "slaveUrl: " + host + "   testRunNum: " + childTR);
      String slaveUrl = "";
      String childTRCopy = "off";
      String fileName = "TR" + childTR;
      
      try
      {
          while(isTestRunRunning(host,childTR))
          {
              Thread.sleep(20000);
              updateTPExecutionTable(NTExecutionDTO.getHost(),NTExecutionDTO.getSUPER_TR());  // update table after every 20 seconds here
          }
              
          updateTestRunStatusFile(childTR,NTExecutionDTO.getTestRunStatusFile()); 
          
          // An unset or empty value means "off". A set value is trimmed, and only an exact,
          // case-sensitive "on" enables the copy below.
          if(Config.getValue("nt.cluster.childTR.copy") == null || Config.getValue("nt.cluster.childTR.copy").equals(""))  // if parameter is not set
              childTRCopy = "off";
          else
          {
              childTRCopy = Config.getValue("nt.cluster.childTR.copy").trim();
              Log.debugLog(className, "copyTRFromSlaveToMaster", "", "method start", "childTRCopy:--" + childTRCopy);
          }
          
          // A run on the master already writes into the master's logs, so copying applies only to
          // a different host.
          if (NTExecutionDTO.getHost() != null && !host.equals(NTExecutionDTO.getHost())&& "on".equals(childTRCopy))
          {
              slaveUrl = host;
              // Worker URLs carry scheme and port. getHost keeps just the host name, which is what
              // nsu_server_admin and getControllerName are given.
              String hostName = new URL(slaveUrl).getHost();
              String controllerName = getControllerName(hostName,NTExecutionDTO.getCLUSTER_INFO());
              

              // This command and these arguments are only logged. The archive actually created is
              // the .tar.gz built in argString below, which is also the file downloaded and
              // removed later.
              String command = "nsu_server_admin";
              String arguments = " -i -s " + hostName + " -c 'tar -C /home/dorrerio/" + controllerName + "/logs -cvzf /home/dorrerio/" + controllerName + "/logs/" + fileName + ".tar  TR" + childTR + "'";
              Log.debugLog(className, "copyTRFromSlaveToMaster", "", "", "create TR: " + command + arguments);
              
              String argString = "tar -C /home/dorrerio/"+controllerName+"/logs -cvzf /home/dorrerio/"+controllerName+"/logs/" + fileName + ".tar.gz  TR"+ childTR ;
              ExecuteCommandToAnotherMachine(hostName, argString,0);
              
              // Master-side directory that collects all child TR directories of this super TR.
              // Unpacking here puts the child run at .../TR/TR<child>.
              String localFilePath = Config.getWorkPath() + "/logs/TR" + NTExecutionDTO.getSUPER_TR() + "/TR/";
              command = "nsu_server_admin";
              arguments = " -i -s " + hostName + " -G '/home/dorrerio/" + controllerName + "/logs/" + fileName + ".tar' -f '" + localFilePath + "'";
                 
              Log.debugLog(className, "copyTRFromSlaveToMaster", "", "", "copy TR successfully: " + command + arguments);
              String remoteFilePath = "/home/dorrerio/"+controllerName+"/logs/" + fileName + ".tar.gz";
              
              // The download must finish before the local tar -xvzf below, which reads
              // <localFilePath>TR<child>.tar.gz.
              downloadFileToAnotherMachine(hostName,remoteFilePath,localFilePath);
              
              command = "tar";
              arguments = " -xvzf "+ localFilePath + fileName + ".tar.gz -C " + localFilePath;
              Log.debugLog(className, "copyTRFromSlaveToMaster", "", "", "untar TR successfully: " + command + arguments);
              
              // The unpack runs against the master's own host, taken from the DTO URL, and not
              // against the worker.
              ExecuteCommandToAnotherMachine(new URL(NTExecutionDTO.getHost()).getHost(),command + arguments,1);
              
              command = "nsu_server_admin";
              arguments = " -i -s " + hostName + " -c 'rm /home/dorrerio/" + controllerName + "/logs/" + fileName + ".tar'";
              Log.debugLog(className, "copyTRFromSlaveToMaster", "", "", " deleted TR" + childTR + ".tar using command: " + command + arguments);
              
              // Removes the worker-side .tar.gz once it is on the master.
              argString = "rm /home/dorrerio/" + controllerName + "/logs/" + fileName + ".tar.gz";
              ExecuteCommandToAnotherMachine(hostName, argString,0);
              
              
              

                 String sourceFilePath = localFilePath + "TR" + childTR;
                 // The .complete_tr marker is created only when unpacking produced the TR<child>
                 // directory, so a failed unpack leaves no marker.
                 File   statusFile = new File(sourceFilePath + "/.complete_tr");
                 File dir = new File(sourceFilePath);

                 if(dir.exists()) 
                     statusFile.createNewFile();

                 // delete fileName.tar.gz from ND, no need to keep it
                 File tarFile = new File(sourceFilePath + ".tar.gz");
                 // sourceFilePath + ".tar.gz" is the same file as localFilePath +
                 // "TR<child>.tar.gz" that was downloaded, so this removes the local archive.
                 if(tarFile.exists())
                     tarFile.delete();

              Log.debugLog(className, "copyTRFromSlaveToMaster", "", "", "deleted /home/dorrerio/" + controllerName + "/logs/" + fileName + ".tar successfully from slave:");

          }
      }
      catch(Exception ex)
      {
          Log.stackTraceLog(className, "copyTRFromSlaveToMaster", "", "", "Exception:", ex);
      }
  }
   
  /**
   * For cluster runs, registers every worker with the super TR's runtime changes and with a
   * monitor profile, then triggers the runtime change. It creates
   * <work>/mprof/<clusterName>.mprof, appends one ADD_SERVER line per slave to
   * runtime_changes.conf and one STANDARD_MONITOR line per slave to the profile, appends a final
   * MONITOR_PROFILE line, and runs nsi_rtc_invoker -t <superId>.
   */
  private void makeSlaveEntryInConfFile(int superId, JsonObject clusterInfo,String clusterName)
  {
      Log.debugLog(className, "slaveEntryInConfFile", "", "", "Method Start");
      File monitorProfileFile = null;
      try
      { 
          // Only an explicit enableCluster=true does anything. A missing key or false leaves all
          // files untouched.
          if(clusterInfo != null && clusterInfo.get("enableCluster")!= null && clusterInfo.get("enableCluster").getAsBoolean())
          {
              String monitorProfilePath = Config.getWorkPath()+"/mprof/"+clusterName+".mprof";
              monitorProfileFile = new File(monitorProfilePath);
              if(!monitorProfileFile.exists())
                  monitorProfileFile.createNewFile();
              String filePath = Config.getWorkPath() + "/logs/TR" + superId + "/runtime_changes/runtime_changes.conf";
              String filePath1 = Config.getWorkPath() + "/logs/TR" + superId + "/runtime_changes/";
              File dir = new File(filePath1);
              // mkdir creates only the last level, so logs/TR<superId> must already exist for the
              // conf file to be written.
              if(!dir.exists())
                  dir.mkdir();
              File file = new File(filePath);
              JsonArray slaves = clusterInfo.get("slaves").getAsJsonArray();

              for(int i = 0; i < slaves.size(); i++)
              {
                  JsonObject slavePair =  (JsonObject) slaves.get(i);
                  // Slave entries are full URLs, and only the host part goes into the conf and
                  // profile lines.
                  URL url = new URL(slavePair.get("slave").getAsString());
                  String slave = url.getHost();
                  
                  // Workers are named NTWorker by 1-based position. With two slaves the lines name
                  // NTWorker1 and NTWorker2, and the STANDARD_MONITOR lines use the same
                  // numbering, so both files agree.
                  String statement3 = "ADD_SERVER " +slave + "$NTWorker" + (i+1) + "$0$0$0$Y$NA$NA$/apps/java/jdk1.6.0_24$/opt/dorrerio/monitors$N$LinuxEx$NA$NA$NA";
                  NTUtils.writeDataInFile(file, statement3, true,true); // add server
                  
                  String statement2 = "STANDARD_MONITOR " + slave + " Dorrerio>NTWorker" + (i+1) + " " + "SystemStatsExtended -i 10";
                  NTUtils.writeDataInFile(monitorProfileFile, statement2, true,true ); // adds stand mon
                  
                  
              }
              // The profile line comes after all ADD_SERVER lines, so the servers it monitors are
              // declared first in the file.
              String statement = "MONITOR_PROFILE " + clusterName;
              NTUtils.writeDataInFile(file, statement, true,true);
              
              File confFile = new File(filePath);
              // The invoker runs only when the conf file exists, which is always the case once at
              // least one line has been written.
              if(confFile.exists())
              {
                 cmdExec = new CmdExec();                                  
                 Vector vecCmdOut = cmdExec.getResultByCommand("nsi_rtc_invoker", "-t " + superId, 0, "dorrerio", null);
                 Log.debugLog(className, "slaveEntryInConfFile", "", "", "RTC invoked successfully, vecCmdOut: " + vecCmdOut);             
                  
              }
          }
      }
      catch(Exception ex)
      {
          Log.stackTraceLog(className,"slaveEntryInConfFile","","","Exception:",ex);
      }
      
  }
  
  
  /**
   * Main driver of a plan. For cluster runs it adds the master to the worker list, orders the test
   * cases, cuts them into batches and starts each batch as a child run. Each outcome (started,
   * start error or no response) goes to a handler. After the last batch it waits until every child
   * TR is complete, then finishes the super TR.
   */
  private void createChildTestScenario()
  {
    Log.debugLog(className, "createChildTestScenario", "", "", "Method started:");
      
    String result = "";
    JsonObject resultObject = null;
    boolean clusterDetails=false;
    Boolean order = false;
    
    try
    {
        if(NTExecutionDTO.getScriptDetails() == null)
        {
            return;
        }
        Log.debugLog(className, "createChildTestScenario", "", "", "ScriptDetails: " + NTExecutionDTO.getScriptDetails());
       
        if(NTExecutionDTO.getCLUSTER_INFO() != null)   //is cluster enabled
        {
            // A CLUSTER_INFO without enableCluster throws here, and the whole method ends through
            // the catch before any batch starts.
            clusterDetails = NTExecutionDTO.getCLUSTER_INFO().get("enableCluster").getAsBoolean();
            
            if(clusterDetails)
            {
                // The master is appended to the shared cluster JSON as id 0 and active, so
                // getSlaveId, getControllerName and getSlaveWhereTRNotRunning also treat it as a
                // node. This mutates the DTO's own array.
                JsonArray slaves = NTExecutionDTO.getCLUSTER_INFO().get("slaves").getAsJsonArray();

                JsonObject slavePair = new JsonObject();
                slavePair.addProperty("slave",NTExecutionDTO.getHost());
                slavePair.addProperty("id", 0);
                slavePair.addProperty("active", true);
                slaves.add(slavePair);
            }
        }
        
        // executionOrder 0 selects ascending estimated time. Any other value selects ascending
        // priority.
        order = NTExecutionDTO.getExecutionOrder() == 0 ? true:false;
           
            if(order)  //order by estimated
            {
                Map<String,Long> estimatedTimeOrder = new HashMap<>();
                Map<Integer,Long> tcidEstimated = new HashMap<>();
                String tcidList = "";
                 
                 // Builds the IN list from the tcids in request order. For tcids 5, 9 and 12 the
                 // text is "5,9,12".
                 for(int j=0;j<NTExecutionDTO.getScriptTestDetails().size(); j++)
                 {
                     JsonObject subDetailObject = (JsonObject)NTExecutionDTO.getScriptTestDetails().get(j);
                     if(j > 0)
                        tcidList += ","+subDetailObject.get("tcid").getAsInt();
                     else
                        tcidList += subDetailObject.get("tcid").getAsInt();
                 }
                 
                 String query = "select tcid, estimatedtime from nttestcaserecord_"+Config.getClientId() + " where tcid in ("+tcidList+")";
                 Log.debugLog(className, "createChildTestScenario", "", "", "q:-->"+query);
                 
                 ResultSet rs = DBConnectionManager.executeQuery(query);
                 while(rs.next())
                 {
                  // tcid maps to estimatedtime. A tcid absent from the record table leaves no
                  // entry, so the lookup below yields null for it.
                  tcidEstimated.put(rs.getInt("tcid"), rs.getLong("estimatedtime"));
                 }
                 for(int j=0;j<NTExecutionDTO.getScriptTestDetails().size(); j++)
                 {
                     JsonObject subDetailObject = NTExecutionDTO.getScriptTestDetails().get(j).getAsJsonObject();
                     // Keyed by script name. When two details share a name only one map entry
                     // survives, and the rebuild below adds just the first detail with that name.
                     estimatedTimeOrder.put(subDetailObject.get("scriptName").getAsString(), tcidEstimated.get(subDetailObject.get("tcid").getAsInt()));
                 }
                 
                 List<Map.Entry<String, Long>> list = new ArrayList<>(estimatedTimeOrder.entrySet());
                 // Shortest first. With A=300 and B=120 the order becomes B, A. Ties keep the
                 // HashMap's iteration order, which is unspecified.
                 list.sort(new Comparator<Map.Entry<String, Long>>()
                 {
                   @Override
                   public int compare(Map.Entry<String, Long> o1, Map.Entry<String, Long> o2) 
                   {
                        return o1.getValue().compareTo(o2.getValue());
                   }
                 });
                 
                 Log.debugLog(className, "createChildTestScenario", "", "", "estimated order list:--"+list);
                 
                 JsonArray ja =  new JsonArray();
                 
                 // Rebuilds the detail array in sorted order by finding, for each sorted name, the
                 // first detail with that name.
                 for(Map.Entry<String,Long> entry : list)
                 {
                     for(int j=0;j<NTExecutionDTO.getScriptTestDetails().size(); j++)
                     {
                         JsonObject subDetailObject = (JsonObject)NTExecutionDTO.getScriptTestDetails().get(j);
                         String scriptName = subDetailObject.get("scriptName").getAsString();
                         if(entry.getKey().equals(scriptName))
                         {
                             ja.add(subDetailObject);
                             break;
                         }
                     }
                 }
                 
                 NTExecutionDTO.setScriptTestDetails(ja);
                 if(rs!=null) rs.close();
            }
            
            if(!order)   // order by priority
            {
                Map<String,Integer> scriptPriority = new HashMap<>();
                
                for(int i=0;i<NTExecutionDTO.getScriptTestDetails().size(); i++)
                {
                    JsonObject scriptDetail =  (JsonObject) NTExecutionDTO.getScriptTestDetails().get(i);
                    // Priority strings lose their "P" before parsing, so "P2" becomes 2 and P1
                    // sorts ahead of P3. A value that is still not numeric after removing "P"
                    // throws and ends the run.
                    scriptPriority.put(scriptDetail.get("scriptName").getAsString(),Integer.parseInt((scriptDetail.get("priority").getAsString()).replace("P", "")));
                }
                
                List<Map.Entry<String, Integer>> list = new ArrayList<>(scriptPriority.entrySet());
                    list.sort(new Comparator<Map.Entry<String, Integer>>()
                     {
                        @Override
                        public int compare(Map.Entry<String, Integer> o1, Map.Entry<String, Integer> o2) 
                        {
                            return o1.getValue().compareTo(o2.getValue());
                        }
                     });
                
                Log.debugLog(className, "createChildTestScenario", "", "", "priority order list:--"+list);
                
                JsonArray priorityOrder = new JsonArray();
         
                for(Map.Entry<String,Integer> entry : list)
                {
                for(int k=0;k<NTExecutionDTO.getScriptTestDetails().size(); k++)
                {
                    JsonObject subDetailObject = (JsonObject)NTExecutionDTO.getScriptTestDetails().get(k);
                    String scriptName = subDetailObject.get("scriptName").getAsString();
                    if(entry.getKey().equals(scriptName))
                    {
                        priorityOrder.add(subDetailObject);
                        break;
                    }
                }
                }
                
                NTExecutionDTO.setScriptTestDetails(priorityOrder);
            }
            
            
            int TCListLength = 0;
            
            // Number of batches, rounded up. 23 cases with a limit of 10 give 23/10 = 2 plus 1 for
            // the remainder, so 3 batches. 20 cases give exactly 2, and 0 cases give 0, so no
            // child run starts.
            if(NTExecutionDTO.getScriptTestDetails().size()%NTKeywords.MAX_TESTCASE_PER_RUN == 0)   // spliting testcases here
                TCListLength = NTExecutionDTO.getScriptTestDetails().size()/NTKeywords.MAX_TESTCASE_PER_RUN;
            else
                TCListLength = (NTExecutionDTO.getScriptTestDetails().size()/NTKeywords.MAX_TESTCASE_PER_RUN) + 1;
            
            
            Log.debugLog(className, "createChildTestScenario", "", "", "LENGTH: " + TCListLength);
            
            // j is the index of the first case of the current batch and advances by the limit at
            // the end of each batch.
            int j=0;
            JsonArray testCases = new JsonArray();
            String host = "";
            int errorTimeOut = 0;
            HashMap<String, Integer> scriptTcids = null;
            String fileName = Config.getWorkPath() + "/logs/TR"+NTExecutionDTO.getSUPER_TR()+"/TR/";
            
            for(int i=0;i<TCListLength;i++)
            {
                scriptTcids =  new HashMap<>();
                testCases = new JsonArray();
                
                // Takes cases j up to j+limit-1, stopping at the end of the list. With 23 cases
                // and a limit of 10, the third batch holds cases 20 to 22.
                for(int k=j;k<j+NTKeywords.MAX_TESTCASE_PER_RUN && k<NTExecutionDTO.getScriptTestDetails().size();k++)
                {
                    scriptTcids.put(NTExecutionDTO.getScriptTestDetails().get(k).getAsJsonObject().get("scriptName").getAsString(), NTExecutionDTO.getScriptTestDetails().get(k).getAsJsonObject().get("tcid").getAsInt());
                    testCases.add(NTExecutionDTO.getScriptTestDetails().get(k));
                }
                
               // Re-parses the original scriptDetails for each batch so batches never share edits.
               // It then swaps in only this batch's cases and drops testplandetail and
               // maxParallelExecution before sending. testplandetails must be present.
               JsonObject detailObject = (JsonObject) parser.parse(NTExecutionDTO.getScriptDetails());
               detailObject.add("scriptTestDetails",testCases);
               detailObject.get("testplandetails").getAsJsonObject().remove("testplandetail");
               detailObject.remove("maxParallelExecution");
               j = j + NTKeywords.MAX_TESTCASE_PER_RUN;
               
               Log.debugLog(className, "createChildTestScenario", "", "", "DETAILOBJECT: " + i + "===>>" + detailObject);
               result = "";
               
                // The first batch always runs on the master. Later batches go to a free node in
                // cluster mode, which may block until one frees up, and to the master otherwise.
                if(i == 0)
                    host = NTExecutionDTO.getHost();                     //Machine ip is same
                else
                {
                    if(clusterDetails)
                        host = getSlaveWhereTRNotRunning(NTExecutionDTO.getCLUSTER_INFO(),NTExecutionDTO.getSUPER_TR());//different machine is ip
                    else
                        host = NTExecutionDTO.getHost();
                }
                
                int slaveId = getSlaveId(host,NTExecutionDTO.getCLUSTER_INFO());
                // Scripts and profiles are pushed only to a node other than the master, which
                // already has them.
                if(!host.equals(NTExecutionDTO.getHost()))
                    copyScriptAndScenarioToSlave(host,detailObject.get("scriptTestDetails").getAsJsonArray(), NTExecutionDTO.getCLUSTER_INFO(),NTExecutionDTO.getProfilePath(),NTExecutionDTO.getProjectName(),NTExecutionDTO.getSubProjectName());   //Copy script and scenario on slave
                // Fixed pause of NTKeywords.waitBtnTr ms before each start, the first batch
                // included.
                Thread.sleep(NTKeywords.waitBtnTr);
                
                // create Test Run 
                resultObject = createScenarioAndTestCaseExecution(host,detailObject.toString());
                
                Log.debugLog(className, "createChildTestScenario", "", "", "resultObject: \t" + resultObject);
  
                // A null result covers no response, an empty body or an unparsable body, and is
                // handled as a timeout with status "T.O" and child TR 0.
                if(resultObject == null)      // TIME OUT
                {
                   resultObject = new JsonObject();
                   resultObject.addProperty("superTR", NTExecutionDTO.getSUPER_TR());
                   resultObject.addProperty("status", "T.O");
                   resultObject.addProperty("childTR",0);
                   errorTimeOut = ChildTRTimeOut(resultObject,testCases,errorTimeOut,host,slaveId);
                }
                else
                {
                    resultObject.addProperty("superTR", NTExecutionDTO.getSUPER_TR());

                    // The status "success" means the worker reported a started run. ChildTRSuccess
                    // returns the child TR number, which the non-cluster wait below follows.
                    if(resultObject.get("status") != null && !resultObject.get("status").isJsonNull() && resultObject.get("status").getAsString().equals("success"))  // TEST RUN STARTED SUCCESSFULLY
                    {
                        errorTimeOut = ChildTRSuccess(resultObject,scriptTcids,clusterDetails,host,errorTimeOut,slaveId,testCases);
                    }
                    else if(resultObject.get("errorStr") != null && !resultObject.get("errorStr").isJsonNull())    //ERROR MESSAGE
                    {
                        Log.debugLog(className, "createChildTestScenario", "", "", "Error:-  " + resultObject.get("errorStr").getAsString());
                        
                        File statusFile = new File(fileName+"ChildTRError.txt");
                        NTUtils.writeDataInFile(statusFile, "============================", true, true);
                        result = host + " \n " +  resultObject.get("errorStr").getAsString();
                        NTUtils.writeDataInFile(statusFile, result, true, true);
                        
                        if(ErrorMessageChecker(resultObject,host))
                            errorTimeOut = ChildTRSuccess(resultObject,scriptTcids,clusterDetails,host,errorTimeOut,slaveId,testCases);
                        else
                            errorTimeOut = ChildTRFailure(resultObject,testCases,errorTimeOut,host,slaveId);      
                    }
                }
                
                
                isWaitForRunningTR = false;
                
                // Without a cluster, batches run one after another: the loop waits for this child
                // TR, refreshing the plan table every 20 s. Cluster batches are not awaited here,
                // because their copyTRFromSlave threads do that. A timed-out batch carries TR 0.
                if (!clusterDetails)
                {
                        // wait until the current TR is completed
                      while(isTestRunRunning(host, errorTimeOut))
                      {
                        Thread.sleep(20000);
                        updateTPExecutionTable(NTExecutionDTO.getHost(), NTExecutionDTO.getSUPER_TR());
                      }
                      updateTestRunStatusFile(errorTimeOut,NTExecutionDTO.getTestRunStatusFile()); 
                }
            }   
            
           // Waits in 10-second steps until every child TR of the super TR is reported complete,
           // so in cluster mode the parallel batches finish before the wrap-up.
           while(!isAllChildTrCompleted(NTExecutionDTO.getSUPER_TR()))
            {
               Thread.sleep(10000);   
            }
           
            // The wrap-up order is: status file, optional scheduler mail, stop the super TR on the
            // master, and finally remove the cluster monitor profile named in this TR directory's
            // TestRunStatus.txt.
            updateTestRunStatusFile(NTExecutionDTO.getSUPER_TR(),NTExecutionDTO.getTestRunStatusFile()); 
            
            if(NTExecutionDTO.isScheduler() && (!Config.getValue("nt.execution.mail.from").equals("") && !Config.getValue("nt.execution.mail.to").equals("")))
                sendExecutionReport(NTExecutionDTO.getSUPER_TR());
            
            stopTestRun(NTExecutionDTO.getSUPER_TR(),NTExecutionDTO.getHost());  
            deleteMonitorProfile(fileName);
        }
    catch(Exception ex)
    {
      Log.stackTraceLog(className, "createChildTestScenario", "", "", "Exception:", ex);
    }
  }    

  /**
   * Recovers runs that started even though the worker sent an errorStr. It looks for "started
   * successfully" or "Starting Test run" and takes the TR number from the following line. If that
   * TR is running on the host, it rewrites the result as success with queryParam TestRun=<n>.
   * Otherwise it still records queryParam so the failure is tied to that TR.
   */
  private boolean ErrorMessageChecker(JsonObject resultObject,String host)
  {
        Log.debugLog(className, "ErrorMessageChecker", "","", "Method Start");
        
        try
        {
            String errorStr = resultObject.get("errorStr").getAsString();
            String DELIMITER = "";
            if(errorStr.contains("started successfully"))
                DELIMITER = "started successfully";
            else if(errorStr.contains("Starting Test run"))
            {
                // Forces the number onto its own line. "x\nStarting Test run 1234" becomes
                // "x\nStarting Test run\n 1234", so the next-line lookup yields "1234".
                errorStr = errorStr.replace("Starting Test run","Starting Test run\n");
                DELIMITER = "Starting Test run";
            }
            
            // With no marker the method returns false without setting queryParam, so
            // ChildTRFailure keeps the TR value it was given.
            if(DELIMITER.equals(""))
                return false;
            
            String runningTr = getTestRunNoFromErrorSTR(errorStr, DELIMITER,resultObject);
            if(runningTr.equals(""))
                return false;
            
            // A non-numeric number throws NumberFormatException, which the catch turns into false.
            if(isTestRunRunning(host, Integer.parseInt(runningTr)))
            {
                resultObject.addProperty("status","success");
                resultObject.addProperty("queryParam", "TestRun="+runningTr);
                return true;
            }
            else
            {
                resultObject.addProperty("queryParam", "TestRun="+runningTr);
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
   * Splits the text into lines. The trimmed line after any line containing DELIMITER becomes the
   * TR number, and when the delimiter appears on several lines the last match wins. After the
   * first match, every line that splits on "|" into exactly two parts adds its trimmed second part
   * to ERRORMESSAGE, with no separator. For "Error | Script not found" that adds "Script not
   * found". A delimiter on the final line yields "".
   */
  public String getTestRunNoFromErrorSTR(String errorStr, String DELIMITER,JsonObject resultObject) 
  {
          String splitString[] = errorStr.split("\n");
          String errorMessage = "";
          String runningTr = "";
          boolean flag = false;
          
          for(int i=0;i<splitString.length;i++)
          {
              String str = splitString[i];
              if(str.contains(DELIMITER) && i+1 < splitString.length)
              {
                  runningTr = (splitString[i+1]).trim();
                  flag = true;
              }
              else if(flag)
              {
                  String str1[] = (str.trim()).split("\\|");
                  if(str1.length == 2)
                  {
                      String str2 = str1[1];
                      errorMessage += str2.trim();
                  }
              }
                  
          }
          resultObject.addProperty("ERRORMESSAGE",errorMessage);
          return runningTr;
  }
  
  /**
   * Records a batch that could not start. It takes the child TR from queryParam "TestRun=<n>" when
   * present and otherwise keeps the incoming value. It raises a severity-3 alert for the node,
   * marks each batch case Failed as an Internal Error in the history table, refreshes the plan
   * table, and writes the status file. The TR it settles on is returned.
   */
  private int ChildTRFailure(JsonObject resultObject,JsonArray testCases, int errorTimeOut,String host,int slaveId)
  {
      Log.debugLog(className, "ChildTRFailure", "", "", "Method Start");
      
      try
      {
          String queryParam = "";
          String errorStr = "Error in starting test case";
         
          if(resultObject.get("queryParam") != null && !resultObject.get("queryParam").isJsonNull())
          {
            queryParam = resultObject.get("queryParam").getAsString();
            
            if((queryParam.split("="))[1] == null)
               errorTimeOut = 0;
            else
               errorTimeOut = Integer.parseInt((queryParam.split("="))[1]);
          }
          if(resultObject.get("ERRORMESSAGE") != null && !resultObject.get("ERRORMESSAGE").getAsString().equals(""))
            errorStr = resultObject.get("ERRORMESSAGE").getAsString().replace("'", "''").trim();             // error string
          
          resultObject.addProperty("childTR",errorTimeOut);
          String message = "Error in starting test case due to Internal Error, Worker Node: " + host;
          generateAlert(NTExecutionDTO.getHost(), NTExecutionDTO.getSUPER_TR(), message, 3);
          
          for(int i=0;i<testCases.size();i++)
          {
             int tcid = testCases.get(i).getAsJsonObject().get("tcid").getAsInt();
             // starttime is stored in epoch seconds, and formated_starttime as MM/dd/yy HH:mm:ss
             // at the system's GMT offset, both taken at update time.
             long tsUpdated = System.currentTimeMillis()/1000;
             long time = System.currentTimeMillis();
             String formated_starttime = ExecutionDateTime.convertDateTimeStampToFormattedString(time, "MM/dd/yy HH:mm:ss", ExecutionDateTime.getSystemTimeZoneGMTOffset());
             String query1 = "update nttestcaseexecutionhistory_" + Config.getClientId() + " set status = 'Failed', error = '" + errorStr + "' , starttime = " + tsUpdated + " , errortype = 'Internal Error', errormessage = '" + errorStr + "; Worker Node=" + host + "; Test case id=" + tcid + ".;', slaveid=" + slaveId + ", testrun=" + errorTimeOut + " , formated_starttime='" + formated_starttime + "' where tcid = " + tcid + " and supertr = " + NTExecutionDTO.getSUPER_TR();
             Log.debugLog(className, "createChildTestScenario", "", "", "query:-- " + query1);
             DBConnectionManager.updateQuery(query1);
             // The plan table is refreshed after every single case, so its counts follow each row.
             updateTPExecutionTable(host,NTExecutionDTO.getSUPER_TR());
          }
          
          writeTestRunStatusInFile(NTExecutionDTO.getTestRunStatusFile(),errorTimeOut,host,slaveId,resultObject.get("status").getAsString(),0L);
          updateTestRunStatusFile(errorTimeOut,NTExecutionDTO.getTestRunStatusFile());
          
          return errorTimeOut;
      }
      catch(Exception ex)
      {
        Log.stackTraceLog(className, "ChildTRFailure", "", "", "Exception:", ex);
        return errorTimeOut;
      }
  }
  
  /**
   * Records a batch whose start got no response. The first timeout for a node in this super TR
   * raises an alert and appends host|Failed to connect worker node to alert.txt, and later
   * timeouts for that node skip both. Every batch case is marked Failed with 'Connection Timeout'.
   * The status file gets TR 0.
   */
  private int ChildTRTimeOut(JsonObject resultObject,JsonArray testCases, int testRun,String host,int slaveId)
  {
      Log.debugLog(className, "ChildTRTimeOut", "", "", "Method Start");
      
      try
      {
          String message = "";
          if(!isAlertPresentForNode(NTExecutionDTO.getSUPER_TR(),host))
          {
              message = "Failed to connect worker node; Worker Node: " + host;
              generateAlert(NTExecutionDTO.getHost(), NTExecutionDTO.getSUPER_TR(), message, 3);
              
              String trFile = Config.getWorkPath() + "/logs/TR" + NTExecutionDTO.getSUPER_TR() + "/TR/";
              File file = new File(trFile + "alert.txt");
              NTUtils.writeDataInFile(file, host + "|" + "Failed to connect worker node", true, true);
          }
          
          for(int i=0;i<testCases.size();i++)
          {
             int tcid = testCases.get(i).getAsJsonObject().get("tcid").getAsInt();
             long tsUpdated = System.currentTimeMillis()/1000;
             long time = System.currentTimeMillis();
             String formated_starttime = ExecutionDateTime.convertDateTimeStampToFormattedString(time, "MM/dd/yy HH:mm:ss", ExecutionDateTime.getSystemTimeZoneGMTOffset());
             String query1 = "update nttestcaseexecutionhistory_" + Config.getClientId() + " set status = 'Failed', error = 'Connection Timeout' , starttime = " + tsUpdated + " , errortype = 'Internal Error', errormessage = 'Failed to connect worker node; Worker Node= " + host + "; Test case id=" + tcid + ".;', slaveid=" + slaveId + " , formated_starttime='" + formated_starttime + "' where tcid = " + tcid + " and supertr = " + NTExecutionDTO.getSUPER_TR();
             Log.debugLog(className, "createChildTestScenario", "", "", "query:-- " + query1);
             DBConnectionManager.updateQuery(query1);
             updateTPExecutionTable(host,NTExecutionDTO.getSUPER_TR());
          }
          
          // 0 is returned because no child run exists. In non-cluster mode the caller's wait then
          // asks about TR 0.
          testRun = 0;
          writeTestRunStatusInFile(NTExecutionDTO.getTestRunStatusFile(),testRun,host,slaveId,resultObject.get("status").getAsString(),0L);
          updateTestRunStatusFile(testRun,NTExecutionDTO.getTestRunStatusFile());
          
          return testRun;
      }
      catch(Exception ex)
      {
        Log.stackTraceLog(className, "ChildTRTimeOut", "", "", "Exception:", ex);
        return testRun;
      }
  }

  /**
   * Decides whether the timeout alert for this node was already raised, by looking for the exact
   * host|Failed to connect worker node line text in alert.txt. A read failure, such as a missing
   * file, ends in the catch and returns false, so an alert is raised.
   */
  private boolean isAlertPresentForNode(int superTr,String host)
  {
      try
      {
        String trFile = Config.getWorkPath() + "/logs/TR" + superTr + "/TR/";
        String data = NTUtils.readDataFromFile(trFile + "alert.txt");
        Log.debugLog(className, "isAlertPresentForNode", "", "", "alertData-" + data);
        if(!data.contains(host + "|" + "Failed to connect worker node"))
            return false;
        else
            return true;
      }
      catch(Exception ex)
      {
        Log.stackTraceLog(className, "isAlertPresentForNode", "", "", "Exception:", ex);
        return false;
      }
  }
    
  /**
   * Handles a started child run. queryParam "TestRun=<n>" must be present, because the TR number
   * comes from it; without it the catch returns the incoming value. In cluster mode it starts a
   * copyTRFromSlave thread for the run. It then writes the status file, updates history rows with
   * the TR, starts an inserthistoryindb thread with this batch's script-to-tcid map, and copies
   * the profile.
   */
  private int ChildTRSuccess(JsonObject resultObject,HashMap<String, Integer> tcidObject,boolean clusterDetails,String host,int testRun,int slaveId,JsonArray testCases)
  {
      Log.debugLog(className, "ChildTRSuccess", "", "", "Method Start");
      
      try
      {
          String queryParam = resultObject.get("queryParam").getAsString();         
          testRun = Integer.parseInt((queryParam.split("="))[1]);             // controller TR
          
          if(Log.getDebugLevel()>2) Log.debugLog(className, "createChildTestScenario", "", "", "TR started successfully:" + testRun);
          
          if(clusterDetails)
          {
               NTTestPlanExecuter childTCHandler = new NTTestPlanExecuter(testRun,host,0,NTExecutionDTO);
               childTCHandler.setName("copyTRFromSlave");
               childTCHandler.start();
          }
          
          resultObject.addProperty("childTR",testRun);
          
          writeTestRunStatusInFile(NTExecutionDTO.getTestRunStatusFile(),testRun,host,slaveId,resultObject.get("status").getAsString(),0L);
          if(Log.getDebugLevel()>2) Log.debugLog(className, "createChildTestScenario", "", "", "test run write successfully:" + testRun + "    resultObject:  "+ resultObject);
          
          // History rows get their child TR before the tracking thread starts, so the updates in
          // updateTestGeneration find rows already tied to this run.
          updateTCExecutionHistory(NTExecutionDTO.getSUPER_TR(),testCases,slaveId,testRun);
          
          
          NTTestPlanExecuter childTCHandler = new NTTestPlanExecuter(testRun,host,slaveId,tcidObject,NTExecutionDTO);
          childTCHandler.setName("inserthistoryindb");
          childTCHandler.start();
          
          copyProfile(host,testRun,NTExecutionDTO.getProfilePath(),NTExecutionDTO.getCLUSTER_INFO());   //COPY ND PROFILE
          return testRun;
      }
      catch(Exception ex)
      {
          Log.stackTraceLog(className, "ChildTRSuccess", "", "", "Exception:", ex);
          return testRun;
      }
  }

  /**
   * Asks a node how many runs it holds by POSTing to getNsTrCount and parsing the body as an int.
   * Null, an empty body or any failure count as 0, which makes the node look free to
   * getSlaveWhereTRNotRunning.
   */
  private int getTestRunCount(String slaveUrl)
  {       
          
          int count = 0;

          try
          {
                String url = slaveUrl;
                url += "/ProductUI/productSummary/ProductUIUtilityService/getNsTrCount";
                Log.debugLog(className, "getTestRunCount", "", "", "url +: " + url);
                String response = NTUtils.getHttpResponse("POST",url,"");
                
                if(response != null && (!response.equals("")))
                {
                    count = Integer.parseInt(response);
                }
                
                return count;
          } 
          catch (Exception e) 
          {
              Log.stackTraceLog(className, "getTestRunCount", "","","Exception:", e);
          }
  
          return 0;
  
  }
  
  /**
   * Puts a batch's scripts and the profile onto a worker. It archives locally only the scripts the
   * worker lacks, plus the profile files, pushes both archives, creates the worker's scripts and
   * scenarios directories, unpacks there, and removes the worker archives and the local profile
   * archive. Each step is a separate command with nothing checked in between, so a failed step
   * does not stop the later ones.
   */
  private void copyScriptAndScenarioToSlave(String slaveUrl,JsonArray scriptNames,JsonObject clusterInfo,String profilePath,String projectName,String subProjectName) 
  {
      Log.debugLog(className, "copyScriptAndScenarioToSlave", "", "", "Method start:");
      
      String path = "";
      String destinationPath = "/scripts/"+projectName+"/"+subProjectName+"/";
      String trPath = Config.getWorkPath() + "/scripts/"+projectName+"/"+subProjectName+"/";
      String smpPath = Config.getWorkPath() + "/webapps/sys/smp/";
      Log.debugLog(className, "copyScriptAndScenarioToSlave", "", "", "profilePath is :"+ profilePath);
      try
      {
          String host = new URL(slaveUrl).getHost();   
          String controllerName = getControllerName(host,clusterInfo);
          // Names are joined with spaces for tar, so [login, checkout] becomes "login checkout".
          ArrayList<String> scripts = getScriptList(host,scriptNames,controllerName,destinationPath);   //FROM SCRIPT LIST COPY SCRIPT FROM master TO SLAVE
         
         //create path 
          for(int j=0;j<scripts.size();j++)
              if(path.equals(""))
                  path = scripts.get(j);
              else
                  path = path +" "+ scripts.get(j);
          
          if(Log.getDebugLevel()>3  ) Log.debugLog(className, "copyScriptAndScenarioToSlave", "", "", "path: " + path);
          
          String argString = "tar"; 
          // -C trPath stores entries relative to the project/subproject directory, so they unpack
          // under the worker's matching scripts/<project>/<subproject>/ path.
          String arguments = " -C " + trPath  + " -cvzf " + trPath + "script_" + host + ".tar " + path;
          ExecuteCommandToAnotherMachine("",argString + arguments,1); 
          Log.debugLog(className, "copyScriptAndScenarioToSlave", "", "", "create tar: tar " + argString + arguments);
          
          if(profilePath != null && !profilePath.equals(""))           
          {
             // profilePath may hold several space-separated names relative to webapps/sys/smp, and
             // all of them go into one PR_<host>.tar.
             argString = "tar -C " + smpPath + " -cvzf " +smpPath + "PR_" + host + ".tar " + profilePath;
             ExecuteCommandToAnotherMachine("",argString, 1);
             Log.debugLog(className, "copyScriptAndScenarioToSlave", "", "", "create profile tar"+argString);
          }
         
          argString = "nsu_server_admin";
          arguments = " -i -s " + host + " -F" + " '" + Config.getWorkPath() + "/scripts/"+projectName+"/"+subProjectName+"/" + "script_" + host + ".tar' -D '" + "/home/dorrerio/" + controllerName + "/scripts/"+projectName+"/"+subProjectName+"/'";
          ExecuteCommandToAnotherMachine("",argString + arguments,1);
          Log.debugLog(className, "copyScriptAndScenarioToSlave", "", "", "copy script tar: " + argString + arguments);
         
          argString = "nsu_server_admin";
          arguments = " -i -s " + host + " -c 'mkdir -p /home/dorrerio/" + controllerName + "/scripts/"+projectName+"/"+subProjectName+"/'";
          ExecuteCommandToAnotherMachine("",argString + arguments,1);
          Log.debugLog(className, "copyScriptAndScenarioToSlave", "", "", "mkdir=> " + argString + arguments);
         
          argString = "nsu_server_admin";
          arguments = " -i -s " + host + " -c 'mkdir -p /home/dorrerio/" + controllerName + "/scenarios/"+projectName+"/"+subProjectName+"/'";
          ExecuteCommandToAnotherMachine("",argString + arguments,1);
          Log.debugLog(className, "copyScriptAndScenarioToSlave", "", "", "mkdir=> " + argString + arguments);
         
          if(profilePath != null && !profilePath.equals(""))           
          {
              argString = "nsu_server_admin";
              arguments = " -i -s " + host + " -F" + " '" + smpPath + "PR_" + host + ".tar' -D '" + "/home/dorrerio/"+controllerName+"/webapps/sys/smp/'";
              ExecuteCommandToAnotherMachine("",argString + arguments,1);
              Log.debugLog(className, "copyScriptAndScenarioToSlave", "", "", "copy PR tar: " + argString + arguments);
          
              argString = "nsu_server_admin";
              arguments = " -i -s " + host + " -c 'tar -xvf " + "/home/dorrerio/" + controllerName + "/webapps/sys/smp/PR_" + host + ".tar -C /home/dorrerio/" + controllerName + "/webapps/sys/smp/'";
              ExecuteCommandToAnotherMachine("",argString + arguments,1);
              Log.debugLog(className, "copyScriptAndScenarioToSlave", "", "", "untar PR TAR on slave successfully: " + argString + arguments);
          }
        
          argString = "nsu_server_admin";
          // Unpacks into the worker's scripts/<project>/<subproject>/ directory, matching the
          // relative entries from the local tar.
          arguments = " -i -s " + host + " -c 'tar -xvf " + "/home/dorrerio/" + controllerName + "/scripts/"+projectName+"/"+subProjectName+"/" + "script_" + host + ".tar -C " + " /home/dorrerio/" + controllerName + "/scripts/"+projectName+"/"+subProjectName+"/'";
          ExecuteCommandToAnotherMachine("",argString + arguments,1);
          Log.debugLog(className, "copyScriptAndScenarioToSlave", "", "", "untar on slave successfully: " + argString + arguments); 
          argString = "nsu_server_admin";
         
          arguments = " -i -s " + host + " -c 'rm " + "/home/dorrerio/" + controllerName + "/scripts/"+projectName+"/"+subProjectName+"/" + "script_" + host + ".tar'";
          ExecuteCommandToAnotherMachine("",argString + arguments,1);
          Log.debugLog(className, "copyScriptAndScenarioToSlave", "", "", "deleted script tar on master successfully: " + argString + arguments);
          
          argString = "nsu_server_admin";
          arguments = " -i -s " + host + " -c 'rm " + "/home/dorrerio/" + controllerName + "/webapps/sys/smp/PR_" + host + ".tar'";
          ExecuteCommandToAnotherMachine("",argString + arguments,1);
          Log.debugLog(className, "copyScriptAndScenarioToSlave", "", "", "deleted PR tar on slave successfully: " + argString + arguments);
          
          String tobeExecuted = "rm " + smpPath + "PR_" + host + ".tar";
          ExecuteCommandToAnotherMachine("",tobeExecuted,1);
          Log.debugLog(className, "copyScriptAndScenarioToSlave", "", "", "deleted PR tar on master successfully: " + tobeExecuted);          
          
      }
      catch(Exception ex)
      {
         Log.stackTraceLog(className, "copyScriptAndScenarioToSlave", "", "", "Exception:", ex);
      }
  }
  
  /**
   * Lists the batch's script names to send. When NTKeywords.copyScriptsToSlave is false, names
   * already listed on the worker are left out; when true, every name is sent. Null input gives
   * null. If the worker listing returns null, the first lookup throws, and the list returned is
   * empty.
   */
  private ArrayList <String> getScriptList(String host,JsonArray scriptNames,String controllerName,String destinationPath)
  {
      ArrayList<String> scriptsToCopy = null;
      
      if(scriptNames == null)
          return null;
      
      try
      {
        scriptsToCopy = new ArrayList <>();
        HashMap<String,String> scripts = getScriptListFromWorker(host, controllerName,destinationPath);
        
        for(int i=0;i<scriptNames.size();i++)
        {
            String scriptName = scriptNames.get(i).getAsJsonObject().get("scriptName").getAsString();
            if(!NTKeywords.copyScriptsToSlave)
            {
                if(!scripts.containsKey(scriptName))
                    scriptsToCopy.add(scriptName);
            }
            else
                scriptsToCopy.add(scriptName);
        }
      }
      catch(Exception ex)
      {
         Log.stackTraceLog(className, "getScriptList", "", "", "Exception:", ex);
      }
    return scriptsToCopy;
    
  }
  
  /**
   * Runs ls on the worker's <controller><destinationPath> through nsu_server_admin. The command
   * string redirects the output into <work>/scripts/default/default/script_<host>.txt, and a fixed
   * 5-second sleep gives the file time to be written. Each line of the file becomes both key and
   * value, so callers only test for membership.
   */
  public HashMap<String,String> getScriptListFromWorker(String host,String controllerName,String destinationPath)  //Get script list from worker node
  {
      CmdExec cmdExec = new CmdExec();
      
      try
      {
          String path = Config.getWorkPath() +  "/scripts/default/default" + "/" + "script_" + host + ".txt";
          String argString = "nsu_server_admin";
          String arguments = " -i -s " + host + " -c 'ls " + "/home/dorrerio/"+controllerName + destinationPath +"'" + " > " + path;
          Log.debugLog(className, "getScriptListFromWorker", "", "", "cmdArgs-:   " + argString + arguments);
          cmdExec.getResultByCommand(argString, arguments,0, "dorrerio", "dorrerio");
          
          Thread.sleep(5000);
          
          File fileName = new File(path);
          FileReader fr = new FileReader(fileName);
          BufferedReader br = new BufferedReader(fr);
          String str = "";
          
          HashMap<String,String> scriptList = new HashMap<>();
          
          while((str = br.readLine()) != null)
          {                    
              scriptList.put(str, str);
          }

         return scriptList;
      }
      catch(Exception ex)
      {
              Log.stackTraceLog(className, "getScriptListFromWorker", "", "", "Exception:",  ex);
              return null;
      }
  }
  
  /**
   * Picks a node for the next batch and blocks until one qualifies. The master is tried first,
   * then each active slave in array order. A node qualifies only when getSlave returns false for
   * the super TR and its run count is at most NTKeywords.maxTRCount. With a limit of 2, a count of
   * 2 qualifies and 3 does not.
   */
  private String getSlaveWhereTRNotRunning(JsonObject clusterInfo,int supertr) // first active node where no TR is running, waits until one is free
  {
      Log.debugLog(className, "getSlaveWhereTRNotRunning", "", "", "Method start");
      String slave = null;
      JsonArray slaves = null;
      int arrIndex = 0;
      int letTest = 0;
      int maxTRRunningOnslave = 0;
      boolean running = false;
      
      try
      { 
          slaves = clusterInfo.get("slaves").getAsJsonArray();
          
          
          running = getSlave(NTExecutionDTO.getHost(), supertr);
          
          int maxCount = getTestRunCount(NTExecutionDTO.getHost());
          
           if(!running && maxCount <= NTKeywords.maxTRCount)                  // check for master
           {
             slave =  NTExecutionDTO.getHost(); 
             return slave;
           }
          
          letTest = 1;
          for(int i=0;i<slaves.size();i++)    // check for each slave
          {

            slave = slaves.get(i).getAsJsonObject().get("slave").getAsString();
            boolean activeSlave = slaves.get(i).getAsJsonObject().get("active").getAsBoolean();
            
            if(Log.getDebugLevel()>3) Log.debugLog(className, "getSlaveWhereTRNotRunning", "", "",  "Slave:  " + slave + " -->>activeSlave: "+ activeSlave);
            
            if(activeSlave)
            {
              String trRunningUrl = "/ProductUI/productSummary/ProductUIUtilityService/isTrRunning";
              trRunningUrl = slave + trRunningUrl;
              running = getSlave(slave,supertr);

              if(Log.getDebugLevel()>3) Log.debugLog(className, "getSlaveWhereTRNotRunning", "", "",  "running:---> " + running + ", slave--->" + slave + "slave != null && !running  " + (slave != null && !running));

              maxTRRunningOnslave = getTestRunCount(slave);
              
              Log.debugLog(className, "getSlaveWhereTRNotRunning", "", "",  "maxTRRunningOnslave: " + maxTRRunningOnslave + "  maxTRCount:  " + NTKeywords.maxTRCount);

              // Inactive slaves are never probed, and the first qualifying active slave wins.
              if (slave != null && !running && maxTRRunningOnslave <= NTKeywords.maxTRCount)  
              {
                return slave;
              } 
              else
                letTest = 1;
            }
          }
          
          // letTest is 1 before the slave loop, so reaching this point always means sleeping 20 s
          // and retrying through recursion. Each retry adds a stack frame until a node frees up.
          if(letTest != 0)
          {
            Thread.sleep(20000);
            arrIndex = 0;
            slave = getSlaveWhereTRNotRunning(clusterInfo,supertr);
          }
      }   
      catch(Exception ex)
      {
          Log.stackTraceLog(className,"getSlaveWhereTRNotRunning","","","Exception:",ex);
      }
      return slave;
  }
  
  /**
   * POSTs the TR number as the body to isNsTrRunning and reads the reply as a boolean. Only
   * "true", in any letter case, counts as running. Any exception also gives false, so a network
   * error ends every polling loop that relies on this method as if the run had finished.
   */
  @Override
  public boolean isTestRunRunning(String slaveUrl,int testRun)
  {
    Log.debugLog(className, "isTestRunRunning", "", "", "Method start, runningTr:" + testRun + " , slave: " + slaveUrl);
    boolean status = false;
    
    try
    {
            status =  Boolean.parseBoolean(NTUtils.getHttpResponse("POST", slaveUrl + "/ProductUI/productSummary/ProductUIUtilityService/isNsTrRunning", testRun+""));
            Log.debugLog(className, "isTestRunRunning", "", "", "isActive: " + status);
            return status;
    }
    catch(Exception ex)
    {
      Log.stackTraceLog(className, "isTestRunRunning", "", "", "Exception:", ex);
      return false;
    }
  }
  
  /**
   * Runs nsu_show_test_logs -r -l -R on the master and checks whether any line after the header
   * has runningTr as its third "|" field. For the line "a|b|1234|c", TR "1234" matches.
   */
  private boolean isTestRunningOnMaster(String runningTr)
  {
      Log.debugLog(className,"isTestRunningOnMaster","","","Method start, runningTr:" +runningTr);
      
      try
      {
          CmdExec cmdExec = new CmdExec();
          Vector vec = cmdExec.getResultByCommand("nsu_show_test_logs", " -r -l -R", 0, "dorrerio", "dorrerio");
          Log.debugLog(className,"isTestRunningOnMaster","","","vecCmdOut size:"+vec.size());
          
          if(vec.size() > 1)    // first line is header
          {
              for(int i=1;i<vec.size();i++)
              {
                  String str = vec.get(i).toString();
                  
                  if(runningTr.equals(str.split("\\|")[2]))
                      return true;
              }
              
              return false;
          }
          else
              return false;
      }
      catch(Exception ex)
      {
          Log.stackTraceLog(className,"isTestRunningOnMaster","","","Exception:",ex);
          return false;
      }
  }
  
  
  /**
   * Waits while isStoppedTR is set, marks isWaitForRunningTR, and POSTs the batch JSON to the
   * node's createTestScenario endpoint. The parsed reply object is returned. An empty reply, a
   * reply that is not a JSON object, or any failure gives null, which createChildTestScenario
   * treats as a timeout.
   */
  public JsonObject createScenarioAndTestCaseExecution (String ipAddress,String scriptDetails)//call create scenario and execute TC
  {
    Log.debugLog(className, "createScenarioAndTestCaseExecution", "", "", "Method start");
    
    String url = "";
    JsonObject result = null;
    
    Log.debugLog(className, "createScenarioAndTestCaseExecution", "", "", "scriptData: " + scriptDetails);
    
    try
    {
          while(isStoppedTR)       // Stop TR
          {
            Thread.sleep(60000);
          }
          
          isWaitForRunningTR = true;
          url =  ipAddress+"/ProductUI/productSummary/ProductUIUtilityService/createTestScenario";
          if(Log.getDebugLevel()>2) Log.debugLog(className, "createScenarioAndTestCaseExecution", "", "", "nsAddress: " + NTExecutionDTO.getHost());
          String response = NTUtils.getHttpResponse("POST",url, scriptDetails);
          if(response != null && !response.equals(""))
          {
              result = (JsonObject)parser.parse(response);
          }
   
          if(result == null)
              return null;
          else
              return result;
    }
    catch(Exception ex)
    {
      Log.stackTraceLog(className, "createScenarioAndTestCaseExecution", "", "", "Exception:", ex);
      return null;
    }
  }
  
  /**
   * Takes the next run number from etc/test_run_id, one level above the work path. Only the last
   * line of the file counts. The file is rewritten to hold just that value plus 1, which is also
   * returned: a last line "1040" leaves "1041" in the file and returns 1041. Any failure returns
   * 0.
   */
  @Override
  public int readTestRunIdFile()
  {
      Log.debugLog(className, "readTestRunIdFile", "", "", "Method start:");
      BufferedReader br = null;
      
      String inputLine = null;
      int testrunno = 0;
      
      try
      {
        String filePath = Config.getWorkPath() + "/../etc/test_run_id";
        if(Log.getDebugLevel()>2) Log.debugLog(className, "readTestRunIdFile", "", "", "FILE_PATH:" + filePath);
        
        File file = new File(filePath);
        FileReader fr = new FileReader(file);
        
        br = new BufferedReader(fr);
        
        String line;
        while((line = br.readLine()) != null)   // keep the last line
            inputLine = line;

        br.close(); 
        
        if(Log.getDebugLevel()>2) Log.debugLog(className, "readTestRunIdFile", "", "", "inputLine:" + inputLine);
        
        FileWriter fw = new FileWriter(file);
        testrunno = Integer.parseInt(inputLine) + 1;
        fw.write(testrunno+"");
        fw.close();
      }
      catch(Exception ex)
      {
       Log.stackTraceLog(className, "readTestRunIdFile", "", "", "Exception:", ex);
      }
      return testrunno;
  }
  
  /**
   * Inserts one mapping row per batch case with the super TR, tcid, child TR (0 if absent) and the
   * case's position as seq. The first case gets seq 0. The method returns false whether or not the
   * inserts succeed.
   */
  private boolean insertTestRunMappingTable(JsonObject resultObject,JsonArray scriptTestDetails)
  {
      Log.debugLog(className, "insertTestRunMappingTable", "", "", "method start");
      int superTr = 0;
      int childTr = 0;
      String query = "";
      Connection connection = null;
      PreparedStatement preparedstatement = null;
      ResultSet resultSet = null;
      
    try
    {
        superTr = resultObject.get("superTR").getAsInt();
        
        if(resultObject.get("childTR") != null)
            childTr = resultObject.get("childTR").getAsInt();             
        
        for(int i=0;i<scriptTestDetails.size();i++)
        {
            int tcid = scriptTestDetails.get(i).getAsJsonObject().get("tcid").getAsInt();
            query = "insert into ntnstrmappingtable_"+Config.getClientId()+" (supertr, tcid, nstr, seq) values ("+superTr+","+tcid+","+childTr+","+i+")" ;
            Log.debugLog(className, "insertTestRunMappingTable", "", "", "query\t:--  "+query);
            DBConnectionManager.insertQuery(query);
        }
        
        return false;
    }
    catch(Exception ex)
    {
     Log.stackTraceLog(className, "insertTestRunMappingTable", "", "", "Exception:", ex);
     return false;
    }
    finally
    {
        NTQueryUtils.closeDBResources(connection, preparedstatement, resultSet);
    }
  }

 /**
  * Runs on an "inserthistoryindb" thread. The deadline is now in seconds plus the plan's
  * maxExecution, so 1000000 + 3600 gives 1003600. updateTestGeneration blocks until the child run
  * ends. Only then are the execution-report rows for that run inserted.
  */
 private boolean insertTCExecutionHistory(int testRun, String host,HashMap<String, Integer> tcidData,int slaveId)//call in parrel with create scenario controller side
  {
     Log.debugLog(className, "insertTCExecutionHistory", "", "", "method start");
     
     long tsEnd = 0;
     
  
      try
      {
               tsEnd = System.currentTimeMillis() / 1000 + NTExecutionDTO.getTestPlanDetails().maxExecution;

               updateTestGeneration(testRun, NTExecutionDTO.getTestPlanDetails().maxExecution, tsEnd, host, tcidData,NTExecutionDTO.getSUPER_TR(),slaveId);
               insertDataInExecutionReportTable(testRun, host);
               
               return true;
      }
      catch(Exception ex)
      {
        Log.stackTraceLog(className, "insertTCExecutionHistory", "", "", "Exception", ex);
        return false;
      }
  }  
  
  public class testplanDTO      
  {
    int tcid;
    int tpid;

  }
 


  /**
   * Polls a child run every 10 s until it stops running. Once the deadline has passed, and while
   * maxExecution is not -1, it asks for a stop on every pass. Each new Failed or Passed script
   * result goes into its history row. If the execution log stops growing for longer than
   * NTKeywords.nsTrTimeout, it stops the run, raises an alert, marks every unrecorded script
   * Failed as 'Stuck Test Case', and returns at once.
   */
  public void updateTestGeneration(int testRun,long maxExecution, long tsend, String host, HashMap<String, Integer> tcidData, int superTr, int slaveId)
   {
      Log.debugLog(className, "updateTestGeneration", "", "", "method start");
      
      try
      {
       while(true)
       {
        if(System.currentTimeMillis() / 1000 >= tsend && maxExecution!=-1)
        {
          boolean isStopTestRun = stopTestRun(testRun, host);
          Log.debugLog(className, "updateTestGeneration", "", "", "if Max time reached: isStopTestRun  :" + isStopTestRun);
        }
        
        JsonArray result = getExecutionStat(tcidData, testRun, host,superTr);
        
          Log.debugLog(className, "updateTestGeneration", "", "", "result:---\t" + result);
        
        // All values are milliseconds. The check is skipped when nsTrTimeout is 0 or the log has
        // never grown. With a 600000 ms timeout and no growth for 700000 ms, the run is aborted.
        if( lastupdatedLogTime != 0 && NTKeywords.nsTrTimeout != 0 && System.currentTimeMillis() - lastupdatedLogTime > NTKeywords.nsTrTimeout)  // check if file doesnot updates after some time
        {
          Log.debugLog(className, "updateTestGeneration", "", "", "lastupdatedLogTime: "+lastupdatedLogTime + " current time is: " + System.currentTimeMillis()+" nsTrTimeout is :"+NTKeywords.nsTrTimeout);
          boolean isStopTestRun = stopTestRun(testRun, host);
          Log.debugLog(className, "", "", "", "isStopTestRun  :" + isStopTestRun);
          // The alert text names the slave id, while the rows below name the host URL.
          String message = "Test case aborted due to timeout; Worker Node: "+ slaveId;
          generateAlert(NTExecutionDTO.getHost(), superTr, message, 3);
          for (Iterator<String> iterator = tcidData.keySet().iterator(); iterator.hasNext();)
          {
            String scriptName = iterator.next();
            // Scripts already holding a recorded result keep it. Only the rest are marked stuck
            // and then added to the map, so a later call does not mark them again.
            if(!testCasesStatusMap.containsKey(scriptName))
            {
              int testCaseId = tcidData.get(scriptName);
              long tsUpdated = System.currentTimeMillis() / 1000;
              long updatedTime = System.currentTimeMillis();
              String formated_starttime = ExecutionDateTime.convertDateTimeStampToFormattedString(updatedTime,"MM/dd/yy HH:mm:ss",ExecutionDateTime.getSystemTimeZoneGMTOffset());
              String query1 = "update nttestcaseexecutionhistory_"+ Config.getClientId() + " set status = 'Failed', error = 'Stuck Test Case' , starttime = " + tsUpdated + " , errortype = 'Internal Error', errormessage = 'Test case aborted due to timeout; Worker Node=" +host+ "; Test case id="+testCaseId+".;' , slaveid="+slaveId+" , formated_starttime='"+formated_starttime+"'  where tcid = " + testCaseId + " and supertr = "+superTr;
              Log.debugLog(className, "updateTestGeneration", "", "", "query is = " + query1);
              testCasesStatusMap.put(scriptName, "Failed");
              DBConnectionManager.updateQuery(query1);
              updateTPExecutionTable(host,superTr);
            }
          }
          return;
        }
        else if ((result!=null) && (result.size() >0))
        {
              for(int k=0;k<result.size();k++)
              {
                  testCaseExecutionHistoryDTO testCaseExecutionHistoryDTO = new testCaseExecutionHistoryDTO();
                  JsonObject scriptObject = (JsonObject)result.get(k);
                  // getExecutionStat returns only Failed or Passed entries, so each entry takes
                  // one of the two message lists below.
                  testCaseExecutionHistoryDTO.status = scriptObject.get("scriptExecutionStatus").getAsString();
                  testCaseExecutionHistoryDTO.totalPageExecuted = scriptObject.get("totalPageExecuted").getAsInt();
                  testCaseExecutionHistoryDTO.scrpitName = scriptObject.get("scriptName").getAsString();
                  JsonArray errorArray = null;

                  if(testCaseExecutionHistoryDTO.status.equals("Failed") || testCaseExecutionHistoryDTO.status =="Failed")
                  {
                    errorArray = (JsonArray)scriptObject.get("errorMsgList");
                  }
                  if(testCaseExecutionHistoryDTO.status.equals("Passed") || testCaseExecutionHistoryDTO.status =="Passed")
                  {
                    errorArray = (JsonArray)scriptObject.get("successMsgList");
                  }
                  if(errorArray != null)
                  {
                      // Each message overwrites the same fields, so the last message's values are
                      // stored. Fields the last message lacks keep the values of earlier ones.
                      for (int j = 0; j < errorArray.size(); j++)
                      {
                          JsonObject error = (JsonObject)errorArray.get(j);
                          // A JSON string's toString carries quotes, which are stripped, and
                          // single quotes are doubled for SQL. "can't load" becomes can''t load. A
                          // missing key becomes the text "null".
                          testCaseExecutionHistoryDTO.error = (error.get("errorMsg") + "").replace("\"","").replace("'","''");
                          testCaseExecutionHistoryDTO.errorType = (error.get("errorType") + "").replace("\"","").replace("'","''");
                          
                          testCaseExecutionHistoryDTO.formated_starttime = error.get("timeStamp").getAsString();
                          testCaseExecutionHistoryDTO.timestamp = System.currentTimeMillis() / 1000;
                          testCaseExecutionHistoryDTO.errorMessage = (error.get("formattedMessgeStr") + "").replace("\"","").replace("'","''");
                          
                          if(testCaseExecutionHistoryDTO.error!= null && !testCaseExecutionHistoryDTO.error.equals("") && testCaseExecutionHistoryDTO.error.contains("Duration"))
                          {
                              testCaseExecutionHistoryDTO.duration = getDuration(testCaseExecutionHistoryDTO.error);
                          }
                          // Used only when the error text gave no duration. sessionDuration is
                          // converted to ms and divided by 1000, so 90500 ms is stored as 90.
                          if(testCaseExecutionHistoryDTO.duration == 0 && error.get("sessionDuration") != null && !error.get("sessionDuration").isJsonNull())
                          {
                              testCaseExecutionHistoryDTO.duration = (int)(NTUtils.ConvertDurarionToMiliSec(error.get("sessionDuration").getAsString())/1000);
                              
                          }
                         
                          if(error.get("currentPartition")!=null && !error.get("currentPartition").isJsonNull())
                          {
                              testCaseExecutionHistoryDTO.partition = error.get("currentPartition").getAsString();
                          }
                          
                      }
                      
                      // The first finished result for a script is the one stored. Later polls that
                      // return the same script are skipped.
                      if(!testCasesStatusMap.containsKey(testCaseExecutionHistoryDTO.scrpitName))
                      {
                        testCaseExecutionHistoryDTO.testplanid = 0;
                        testCaseExecutionHistoryDTO.tcid = 0;
                        // A script absent from tcidData keeps tcid 0 in the WHERE clause.
                        if(tcidData!=null && tcidData.get(testCaseExecutionHistoryDTO.scrpitName)!=null)
                          testCaseExecutionHistoryDTO.tcid = tcidData.get(testCaseExecutionHistoryDTO.scrpitName); 
                        String query = "update nttestcaseexecutionhistory_"+ Config.getClientId() + " set status = '" + testCaseExecutionHistoryDTO.status + "', error = '" + testCaseExecutionHistoryDTO.error + "', starttime = " + testCaseExecutionHistoryDTO.timestamp + ", errortype = '" + testCaseExecutionHistoryDTO.errorType + "', errormessage = '" + testCaseExecutionHistoryDTO.errorMessage + "', totalpageexecution = " + testCaseExecutionHistoryDTO.totalPageExecuted + ", testrun = " + testRun + ", formated_starttime = '" + testCaseExecutionHistoryDTO.formated_starttime + "', duration='"+testCaseExecutionHistoryDTO.duration+"', partition='" + testCaseExecutionHistoryDTO.partition + "', slaveid="+slaveId+" where tcid = " + testCaseExecutionHistoryDTO.tcid + " and supertr = "+superTr;
                        Log.debugLog(className, "updateTestGeneration", "", "", "query:--- " + query);
                        DBConnectionManager.updateQuery(query);
                        testCasesStatusMap.put(testCaseExecutionHistoryDTO.scrpitName, testCaseExecutionHistoryDTO.status);
                        Log.debugLog(className, "updateTestGeneration", "", "", "testCasesStatusMap:---\t" + testCasesStatusMap);
                        updateTPExecutionTable(host,superTr);  // update table here 
                      }
                     }
              }
        }

    
      // The run is checked after processing, so a run that has already ended still gets one last
      // pass of results before the loop exits.
      if(!isTestRunRunning(host, testRun))
        break;
      Thread.sleep(10000);
       }
    }
    catch(Exception ex)
    {
      Log.stackTraceLog(className, "updateTestGeneration", "", "", "Exception:", ex);
    }
  }


  
  /**
   * GETs the script execution log details for the run on the node and parses only the first line.
   * It records log growth for the stall check and returns the entries whose status is Failed or
   * Passed. If no entries exist yet and the run is still going, it waits 10 s and asks again
   * recursively. Otherwise it logs an error and returns an empty array.
   */
  public JsonArray getExecutionStat(HashMap<String, Integer> tcidData,int testRun,String serverIP,int superTr)
  {
      Log.debugLog(className, "getExecutionStat", "", "", "method start");
      JsonArray jsonArray = null;
      JsonObject mapData = null;
      JsonArray finishedStats = new JsonArray();
      
    try
    {
      String url = serverIP + "/DashboardServer/web/ScriptExecution/getScriptExecutionLogDetails?fileOfset=0&isTestOnLine=false&lastNHour=1&testRun="+testRun;
      
      Log.debugLog(className, "getExecutionStat", "", "", "executeUrl:--- \t" + url);
      
      URL servlet = new URL(url);
      BufferedReader readServlet = new BufferedReader(new InputStreamReader(servlet.openStream()));
      String info = readServlet.readLine();
      readServlet.close();
      
      String status = null;
      String scriptName = null;
      // An empty first line leaves mapData null. The next access then throws, and the method
      // returns the empty list through the catch.
      if(!info.equals(""))
      {
          mapData = (JsonObject) parser.parse(info);
      }
      if(mapData.get("executionData") != null)
      {
          jsonArray = (JsonArray) mapData.get("executionData");
      }
      
      // fileSize arrives as a string and is parsed into a long. Only growth past the largest size
      // seen so far refreshes lastupdatedLogTime.
      if(mapData.get("fileSize") != null && Long.parseLong(mapData.get("fileSize").getAsString()) > exectuionLogSize)
      {
          lastupdatedLogTime = System.currentTimeMillis();
          exectuionLogSize = Long.parseLong(mapData.get("fileSize").getAsString());
          Log.debugLog(className, "", "", "", "updated file size is:" + mapData.get("fileSize").getAsString() + "  and tr is: " + testRun);
      }
      
      if(jsonArray != null && jsonArray.size() != 0)
      {
        for(int i=0;i<jsonArray.size();i++)
        {
            JsonObject scriptInfo = (JsonObject) jsonArray.get(i);
            // status is declared outside the loop, so an entry without scriptExecutionStatus
            // reuses the previous entry's status.
            if(scriptInfo.get("scriptExecutionStatus") != null)
                status = scriptInfo.get("scriptExecutionStatus").getAsString();
            if(scriptInfo.get("scriptName") != null)
                scriptName = scriptInfo.get("scriptName").getAsString();
            if ((status != null) && (status.equals("Failed") || status.equals("Passed")))
            {
                finishedStats.add(scriptInfo);
            }
        }
      }
      else if(isTestRunRunning(serverIP,testRun))
      {
           Thread.sleep(10000);
           return getExecutionStat(tcidData, testRun, serverIP,superTr);
      }
      else
      {
          Exception ex = new Exception("ERROR: getExecutionStat function testrun:- "+testRun);
          Log.stackTraceLog(className, "getExecutionStat", "", "", "Exception:", ex);
      }
    }
    catch(Exception ex)
    {
      Log.stackTraceLog(className, "getExecutionStat", "", "", "Exception:", ex);
    }
    return finishedStats;
  }



  /**
   * Per-entry holder filled in updateTestGeneration and written out as one UPDATE. message and
   * testRun are not assigned there, and duration starts at 0 for every entry.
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
    
  }
  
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
    }
    
   /**
    * Fetches the same execution-log details as getExecutionStat, using a fixed productKey query
    * parameter, and returns the first line of the reply as JSON text with an added ipAddress set
    * to serverUrl. An empty first line gives null, and so does any failure, including an empty
    * body.
    */
   public String getTRExecutionDetails(String serverUrl,int testRunNumber)
    {
      String result = "";
      JsonObject mapData = null;
      URLConnection urlConnection;
        
      try
      {
          urlConnection = NTUtils.getURLConnection(serverUrl + "/DashboardServer/web/ScriptExecution/getScriptExecutionLogDetails?productKey=dorrerio:192.168.20.1:06-07-2018%2018:08:53&fileOfset=0&isTestOnLine=false&lastNHour=1&testRun=" + testRunNumber);
          BufferedReader reader = new BufferedReader(new InputStreamReader(urlConnection.getInputStream()));
          
          if(!(result = reader.readLine()).equals(""))
          {
              mapData = (JsonObject) parser.parse(result);
              mapData.addProperty("ipAddress", serverUrl);
              result = mapData.toString();
          }
          reader.close();
          
          if(mapData == null)
              return null;
          else
              return result;
      } 
      catch (Exception ex)
      {
          Log.stackTraceLog(className, "getTRExecutionDetails", "", "", "Exception:", ex);
          return null;
      }
    }
  
  class scriptObjData
  {
      public String sid;
      public int tcid;
      public String scriptObject;
      
      scriptObjData(String sid, int tcid,String scriptObject)
      {
          this.sid = sid;
          this.tcid = tcid;
          this.scriptObject = scriptObject;   
      }
  }
  
  /**
   * Places the plan's profile files in logs/TR<testRun>/profile for the node that runs the child
   * TR. On a worker this takes a chain of remote commands: mkdir (without -p, so logs/TR<testRun>
   * must exist), push the archive, unpack, and remove the archives. On the master each profile
   * file is copied directly. An empty or null profilePath does nothing.
   */
  private void copyProfile(String host,int testRun,String profilePath,JsonObject clusterInfo)
  {
      Log.debugLog(className, "copyProfile", "", "", "Method Start");
      try
      {
              Log.debugLog(className,"copyProfile","","","profilepath : --"+profilePath);
              if(profilePath != null && !profilePath.equals(""))
              {
                
                // Compares full URLs, so the master must be given in exactly the form stored in
                // the DTO to take the local branch.
                if(!host.equals(NTExecutionDTO.getHost()))
                {
                    String srcPath = Config.getWorkPath() + "/webapps/sys/smp/";
                    
                    String slave = new URL(host).getHost();
                    String controllerName = getControllerName(slave,clusterInfo);
                    
                    String tobeExecuted = "nsu_server_admin"+ " -i -s " +slave+" -c 'mkdir /home/dorrerio/"+controllerName+"/logs/TR"+testRun + "/profile'";
                    ExecuteCommandToAnotherMachine("",tobeExecuted, 1); 
                    Log.debugLog(className,"copyProfile","","","Create Profile Dir on Slave: "+ tobeExecuted);
                
                    tobeExecuted = "tar -C " + srcPath + " -cvzf " +srcPath + "PR_" + slave + ".tar " + profilePath;
                    ExecuteCommandToAnotherMachine("",tobeExecuted, 1);
                    Log.debugLog(className, "copyProfile", "", "", "create profile tar"+tobeExecuted);
                
                    tobeExecuted = "nsu_server_admin"+ " -i -s " +slave+" -F '"+srcPath +"PR_" +slave+ ".tar' -D '/home/dorrerio/"+controllerName+"/logs/TR" + testRun + "/profile/'";
                    ExecuteCommandToAnotherMachine("",tobeExecuted, 1); 
                    Log.debugLog(className,"copyProfile","","","copy PR tar: "+ tobeExecuted);
                
                    tobeExecuted = "nsu_server_admin"+ " -i -s " +slave+" -c 'tar -xvf /home/dorrerio/"+controllerName+"/logs/TR" + testRun +"/profile/PR_" +slave+ ".tar -C /home/dorrerio/"+controllerName+"/logs/TR" + testRun + "/profile/'";
                    ExecuteCommandToAnotherMachine("",tobeExecuted, 1); 
                    Log.debugLog(className,"copyProfile","","","untar PR TAR on slave successfully: "+ tobeExecuted);
                    
                    tobeExecuted = "nsu_server_admin"+ " -i -s " +slave+" -c 'rm /home/dorrerio/"+controllerName+"/logs/TR" + testRun + "/profile/PR_" +slave+ ".tar'";
                    ExecuteCommandToAnotherMachine("",tobeExecuted,1); 
                    Log.debugLog(className, "copyProfile", "", "", "deleted PR tar on master successfully: " + tobeExecuted);   
                
                    tobeExecuted = "rm " + srcPath + "PR_" + slave + ".tar";
                    ExecuteCommandToAnotherMachine("",tobeExecuted, 1);
                    Log.debugLog(className, "copyProfile", "", "", "deleted PR tar on slave successfully: "+tobeExecuted);
                }
                else
                {
                    String averageFlowReportPath = Config.getWorkPath() + "/logs/TR" + testRun + "/profile/";
                    Log.debugLog(className, "copyProfile", "", "", "path :-- "+averageFlowReportPath);
                
                    File fileTo = new File(averageFlowReportPath);
                
                        if(!fileTo.exists())
                          fileTo.mkdirs();
                
                    // Space-separated names, so "a.json b.json" copies two files from
                    // webapps/sys/smp.
                    String profilesNames[] = profilePath.split(" ");
                
                    for(int i =0; i < profilesNames.length; i++)
                    {
                        String sourceFile = Config.getWorkPath() + "/webapps/sys/smp/" + profilesNames[i];
                        Log.debugLog(className, "copyProfile", "", "", "sFile:-- "+sourceFile);
                        File fileFrom = new File(sourceFile);
                        Log.debugLog(className, "copyProfile", "", "", "dFile:-- "+averageFlowReportPath + profilesNames[i]);

                        Files.copy(fileFrom.toPath(), new FileOutputStream(new File(averageFlowReportPath + profilesNames[i])));
                    }
                }
              }
      }
      catch (Exception ex)
      {
          Log.stackTraceLog(className, "copyProfile", "", "", "Exception:", ex);
      }
  }
  /**
   * Treats the number as a thread id. It returns true while a live thread with that id and a name
   * containing "forchildtest" exists, which is the child-scenario thread registered by
   * executeTestCases.
   */
  @Override
  public boolean checkProcessId(int testRunId)
  {
                Log.debugLog(className, "checkProcessId", "","","Method start:");
              try
              {
                for (Thread th: Thread.getAllStackTraces().keySet()) 
                {
                    if (th.getId() == testRunId && th.getName().contains("forchildtest")) 
                    {
                      return true;
                    }
                }
                return false;
              }
              catch (Exception ex)
              {
                Log.stackTraceLog(className, "checkProcessId", "", "", "Exception:", ex);
                return false;
              }
  }
  
  
    /**
     * Finds the snapshot file for a page in a script's <flow>.c under
     * logs/TR<tr>/scripts/<script>. Scanning starts at the first line containing pageName and
     * stops at the first quote-delimited segment containing "Snapshots". The text after that
     * segment's first "=" becomes the file name, so Snapshots=page1.png gives
     * .../dump/flow/Snapshots/page1.png. The path is returned JSON-encoded, and "" is encoded when
     * nothing is found.
     */
    public String getScreenShotPath(int tr,String scriptName,String pageName,String flow)
    {
        Log.debugLog(className, "getScreenShotPath", "", "", "Method start ");
        ResultSet rs = null;
        Connection conn = null;
        PreparedStatement ps = null;
        String screenShotPath = "";
        
        try
        {
            if(tr == 0 || pageName == null || scriptName == null || flow == null)
                return "";
            
            String filePath = Config.getWorkPath()+"/logs/TR" + tr+ "/scripts/" + scriptName + "/" + flow  + ".c"; 
            Log.debugLog(className, "getScreenShotPath", "","", "filePath: "+filePath);
            
            FileReader fr = new FileReader(filePath);
            BufferedReader br = new BufferedReader(fr);
            String line ="";
            boolean isFoundPage = false;
            
            readLoop:
            while((line = br.readLine()) != null)
            {
                line = line.trim();
                // pageName is matched as a substring and stays matched for all later lines, so a
                // name that is part of a longer page name can start the scan early.
                if(line.contains(pageName))
                    isFoundPage = true;
                
                if(isFoundPage)
                {
                    Log.debugLog(className, "getScreenShotPath", "", "", "line : " + line);
                    
                    String splitStr[] = line.split("\"");
                    for(int i=0;i<splitStr.length;i++)
                    {
                        if(splitStr[i].contains("Snapshots"))
                        {
                            screenShotPath = "/logs/TR"+tr+"/scripts/" + scriptName + "/dump/flow/Snapshots/" + (splitStr[i].split("="))[1];
                            Log.debugLog(className, "getScreenShotPath", "", "", "filePath: " + filePath+ " , screenShotPath: " + screenShotPath);
                            break readLoop;
                        }
                    }
                }
            }      
            br.close();
        }
        catch (Exception ex)
        {
            Log.stackTraceLog(className, "getScreenShotPath", "", "", "Exception:", ex);
        }
        finally
        {
            NTQueryUtils.closeDBResources(conn, ps, rs);
        }
        return gson.toJson(screenShotPath);
    }
  
   /**
    * For every history row with errortype 'T.O' and status Failed, newest first, it rebuilds that
    * run's execution-report rows. It passes an empty host, so the request URL in
    * insertDataInExecutionReportTable is the bare path.
    */
   public void insertDataInAggReportTable()
    {
         Log.debugLog(className, "insertDataInAggReportTable", "", "", "Method Start");
        ResultSet resultSet  = null;
        try
        {
            String query = "select status,tcid,testrun,errortype,starttime from nttestcaseexecutionhistory_"+Config.getClientId()+" where errortype = 'T.O' order by starttime desc";
            resultSet  = DBConnectionManager.executeQuery(query);
            
            while(resultSet.next())
            {
                int testRun = resultSet.getInt("testrun");
                
                if(resultSet.getString("status").equals("Failed"))
                    insertDataInExecutionReportTable(testRun,"");
            }
        }
        catch (Exception ex)
        {
         Log.stackTraceLog(className, "insertDataInAggReportTable", "", "", "Exception:", ex);
        }
    }
  
  /**
   * POSTs a page-dump request for the run to the node, with limit 200 and offset 0. For every row
   * whose sessionStatus is not exactly "Success", it joins page attributes from the script's
   * flow.c and inserts one report row. Missing fields default to "-" or 0. A null response leaves
   * dataArray null, and the loop throws into the catch without inserting anything.
   */
  private void insertDataInExecutionReportTable(int testRun,String host)//in parrel for controller side
  {
     Log.debugLog(className, "insertDataInExecutionReportTable", "", "", "Method Start");
     String status = "Success";
     JsonArray dataArray = null;
     JsonObject tempObject = null;

    try
    {
      
      String response = NTUtils.getHttpResponse("POST", host+ "/netstorm/v1/dorrerio/netdiagnostics/ddr/pagedump", "{\"path\":\""+host+"\",\"product\":\"netstorm\",\"testRun\": "+testRun+",\"radRunPhase\":\"\",\"rptRunTime\":\"\",\"startTime\":\"\",\"endTime\":\"\",\"startDate\":\"\",\"endDate\":\"\",\"duration\":\"\",\"isNDEMode\":\"false\",\"flagOfDrillDown\":\"no\",\"userName\":\"cavisson\",\"strFailedPage\":\"\",\"strFailedSession\":\"\",\"strOtherFailedPage\":\"\",\"strOtherFailedSession\":\"\",\"strPageName\":\"\",\"strScriptName\":\"\",\"timeType\":\"\",\"limit\":200,\"offset\":0,\"showCount\":true}");
      
      if(response != null)
      {
          tempObject = (JsonObject) parser.parse(response);
          dataArray = tempObject.getAsJsonObject().get("downloadJson").getAsJsonArray();
      }
      
      for(int i = 0; i < dataArray.size(); i++)
      {
        JsonObject dataObj = dataArray.get(i).getAsJsonObject();
        
        // JsonElement equality against a JsonPrimitive compares exact string content, so "success"
        // in lower case would still be reported.
        if(!dataObj.get("sessionStatus").equals(new JsonPrimitive(status)))
        {
        // scriptName, pageName, projectName and subProjectName must all be present. A missing one
        // throws and ends the whole report loop.
        JsonObject scriptObj = getScriptData(dataObj.get("scriptName").getAsString(),dataObj.get("pageName").getAsString(),host,dataObj.get("projectName").getAsString(),dataObj.get("subProjectName").getAsString());

        BigInteger startTime = new BigInteger("0");
        BigInteger pageResponseTime = new BigInteger("0");
        String scriptName = "-";
        String pageName ="-";
        String pageStatus = "-";
        String sessionstatus = "-";
        String action="-";
        String url = "-";
        String selector = "-";
      
        if(dataObj.get("startTime") != null && !dataObj.get("startTime").isJsonNull())
            startTime = dataObj.get("startTime").getAsBigInteger();
        if(dataObj.get("scriptName") != null && !dataObj.get("scriptName").isJsonNull())
            scriptName = dataObj.get("scriptName").getAsString();
        if(dataObj.get("pageName") != null && !dataObj.get("pageName").isJsonNull())
            pageName = dataObj.get("pageName").getAsString();
        if(dataObj.get("pageStatus") != null && !dataObj.get("pageStatus").isJsonNull())
            pageStatus = dataObj.get("pageStatus").getAsString();
        if(dataObj.get("sessionStatus") != null && !dataObj.get("sessionStatus").isJsonNull())
            sessionstatus = dataObj.get("sessionStatus").getAsString();
        if(dataObj.get("pageResponseTime") != null && !dataObj.get("pageResponseTime").isJsonNull())
            pageResponseTime = dataObj.get("pageResponseTime").getAsBigInteger();
        
        if(scriptObj != null && scriptObj.get("action") != null && !scriptObj.get("action").isJsonNull())
            action = scriptObj.get("action").getAsString();
        if(scriptObj != null && scriptObj.get("url") != null && !scriptObj.get("url").isJsonNull())
            url = scriptObj.get("url").getAsString();
        if(scriptObj != null && scriptObj.get("csspath") != null && !scriptObj.get("csspath").isJsonNull())
            selector = scriptObj.get("csspath").getAsString();
        
        // Text columns have single quotes doubled. starttime and pageresponsetime are written as
        // unquoted numbers.
        String query = "insert into ntexecutionreporttable_"+Config.getClientId()+" (testrun,starttime,scriptname,pagename,pagestatus,sessionstatus,type,url,selector,pageresponsetime)  values ("+testRun+","+startTime+",'"+scriptName.replace("'","''")+"','"+pageName.replace("'","''")+"','"+pageStatus.replace("'","''")+"','"+sessionstatus.replace("'","''")+"','"+action.replace("'","''")+"','"+url.replace("'","''")+"','"+selector.replace("'","''")+"',"+pageResponseTime+")";
        Log.debugLog(className, "insertDataInExecutionReportTable", "", "", " query- "+query );
        DBConnectionManager.insertQuery(query);
        }
      }
    }
    catch (Exception ex)
    {
                        Log.stackTraceLog(className, "insertData", "", "", "Exception:", ex);
    }
  }
  
  /**
   * Looks up one page's attributes from scripts/<project>/<subproject>/<script>/flow.c under the
   * work path. It returns null when the page is not found, the text does not parse, or anything
   * fails.
   */
  private JsonObject getScriptData(String scriptName,String pageName,String host,String projectName,String subProjectName)
  {
        try
        {
            String scriptPath = "/scripts/" + projectName + "/" + subProjectName + "/" + scriptName + "/flow.c";
            String info = getPageWiseScriptInfo(scriptPath,pageName);
            
            if(Log.getDebugLevel() > 3)
                Log.debugLog(className, "getScriptData", "", "", "page info- "+info);
            
            if(info == null)
                return null;
            
            return (JsonObject)parser.parse(info);
            
            }catch (Exception ex)
            {
                 Log.stackTraceLog(className, "getScriptData", "", "", "Exception:", ex);
                 return null;
            }
       
    }
 
    /**
     * The script is parsed again on every call into the shared ntScriptUtils, and the page
     * attributes are then read from that parse. getPageAtrributes is called twice: once to test
     * for null and once to render.
     */
    public String getPageWiseScriptInfo(String path, String pageName)
    {
      try
      {
        String fullPath = Config.getWorkPath()+path;
        
        if(Log.getDebugLevel() > 3)
            Log.debugLog(className, "getPageWiseScriptInfo", "", "", "page name - "+pageName +" , path "+path );
        
        ntScriptUtils.parseScript(fullPath);
        
        if(ntScriptUtils.getPageAtrributes(pageName) == null)
            return null;
        else
        {
        return ntScriptUtils.getPageAtrributes(pageName).toString();
        }
      }
      catch (Exception e) 
      {
        Log.stackTraceLog(className, "getScriptPageWiseInfo", "", "", "Exception:", e);
        return null;
      }
    }
    
    /**
     * On first use it creates the keyword table and fills it from reports/scenariosKeyword.csv. It
     * then returns every type-0 name split at its first space into key and rest: "KEY some value"
     * becomes KEY -> "some value". A later duplicate key replaces an earlier one. A name without a
     * space throws, and null is returned.
     */
    private JsonObject getKeywordListToBeRemove()
    {
        ResultSet rs = null;
        String query = "";
        
        try
        {
                if(!NTQueryUtils.isExistTable("ntscenariokeywordtable", Config.getClientId()))
                {
                    query = "create table ntscenariokeywordtable_"+ Config.getClientId() + " (name varchar(256),type smallint)";
                    DBConnectionManager.insertQuery(query);
                    
                    if(Log.getDebugLevel() > 2)
                       Log.debugLog(className,"getKeywordListToBeRemove","","","table getKeywordListToBeRemove_"+Config.getClientId()+" created successfully");
                    
                    String path = Config.getWorkPath()+"/webapps/nettest/reports/scenariosKeyword.csv";
                    String table = "ntscenariokeywordtable_"+Config.getClientId();
                    Log.debugLog(className,"getKeywordListToBeRemove","","","path-"+path+" , table-"+table);
                    NTQueryUtils.copyDataFromCsvToDB(path, table, "(name,type)");
                    
                    if(Log.getDebugLevel() > 2)
                        Log.debugLog(className,"getKeywordListToBeRemove","","","data copied in table getKeywordListToBeRemove_"+Config.getClientId()+" successfully");
                }
                
                query = "SELECT name from ntscenariokeywordtable_"+Config.getClientId()+" where type = 0";
                Log.debugLog(className, "getKeywordListToBeRemove", "", "", "query "+ query);
                rs = DBConnectionManager.executeQuery(query);
                String info = "";
                JsonObject unUsedKeywords = new JsonObject();
                
                while(rs.next())
                {
                    info = rs.getString("name");
                    unUsedKeywords.addProperty(info.split(" ",2)[0] , info.split(" ",2)[1]);
                }
                
                return unUsedKeywords;
        }
        catch(Exception ex)
        {
            Log.stackTraceLog(className, "getKeywordListToBeRemove", "", "", "Exception:", ex);
            return null;
        }
    }
    
    /**
     * Reads completed for the plan row with this netstormtr, keeping the last row's value. It
     * returns true only when that value is 0. No rows leaves the value at -1 and gives false, and
     * so does any failure.
     */
    private boolean isExecutionCompleted(int testRun)
    {
            int flag = -1;
            ResultSet rs = null;
            String query = "";
        
            try
            {
                    query = "select completed from  nttestplanexecution_"+ Config.getClientId() + " where netstormtr = "+testRun;
                    Log.debugLog(className, "isExecutionCompleted", "", "", "query "+ query);
                    rs = DBConnectionManager.executeQuery(query);

                    while(rs.next())
                    {
                     flag = rs.getInt("completed");
                    }
                    Log.debugLog(className, "isExecutionCompleted", "", "", "result-- "+ flag);
                    
                    if(flag != 0)
                        return false;
                    else
                        return true;
            }
            catch(Exception ex)
            {
                Log.stackTraceLog(className, "isExecutionCompleted", "", "", "Exception",ex);
                
                return false;
            }
    }
    
    /**
     * Adds every type-1 name, trimmed and split at its first space, to the given keyword object,
     * but only for keys the request does not already have, so request values take precedence. It
     * returns the same object mutated, or null on any failure.
     */
    private JsonObject getKeywordListToBeAdd(JsonObject keyword)
    {
        String query = "";
        ResultSet rs = null;
        
        try
        {
            query = "SELECT name from ntscenariokeywordtable_"+Config.getClientId()+" where type = 1";
            Log.debugLog(className, "getKeywordListToBeAdd", "", "", "query "+ query);
            rs = DBConnectionManager.executeQuery(query);
            String info = "";
        
            while(rs.next())
            {
                 info = rs.getString("name");
                 
                 String key = info.trim().split(" ",2)[0];
                 String value = info.trim().split(" ",2)[1];

                 if(!keyword.has(key.trim()))
                    keyword.addProperty(key, value);
            }
            
            return keyword;
        }
        catch(Exception ex)
        {
            Log.stackTraceLog(className, "getKeywordListToBeRemove", "", "", "Exception:", ex);
            return null;
        }
    }
    
    /**
     * POSTs a custom alert to the host's AlertDataService. trNum and alertSeverity are sent as
     * strings, the message is inserted into the JSON text as given, and policyName is empty.
     * Failures are only logged.
     */
    private void generateAlert(String host,int superTR,String message,int severity)
    {
        Log.debugLog(className, "generateAlert", "", "", "Method Start- address- "+host + "  , testRun- "+superTR);
        
        try
        {
                NTUtils.getHttpResponse("POST", host + "/DashboardServer/web/AlertDataService/genCustomAlert","{\"trNum\":\""+String.valueOf(superTR).toString()+"\",\"alertMessage\":\""+message.toString()+"\",\"alertSeverity\":\""+String.valueOf(severity).toString()+"\",\"policyName\":\"\"}");
        }
        catch(Exception ex)
        {
            Log.stackTraceLog(className, "generateAlert", "", "", "Exception",ex);
        }
    }
    
    /**
     * Deletes the cluster monitor profile named by the sixth "|" field of the first line of
     * TestRunStatus.txt in the given directory. For a first line "a|b|c|d|e|77" that is
     * mprof/nt_cluster_77.mprof. A missing file or a short line only logs.
     */
    private void deleteMonitorProfile(String path)
    {
        try
        {
          Vector vec = NTUtils.readReport(path + "TestRunStatus.txt");
          if(vec != null)
          {
            String profilePath = Config.getWorkPath()+"/mprof/nt_cluster_"+((String)vec.get(0)).split("\\|")[5]+".mprof";
            if(new File(profilePath).exists())
            {
              new File(profilePath).delete();
              if(Log.getDebugLevel() > 2)
                  Log.debugLog(className, "deleteMonitorProfile", "", "", "Monitor Profile "+((String)vec.get(0)).split("\\|")[5]+" deleted successfully");
            }
          }        
        }
        catch(Exception ex)
        {
          Log.stackTraceLog(className, "deleteMonitorProfile", "", "", "Exception",ex);
         
        }
    }
    /**
     * Lists entries matching <controller><destinationPath>* on the worker through ls -d into
     * script_<host>.txt, the same file getScriptListFromWorker uses, then waits 5 s. Lines that
     * are empty or contain a space or a dot are skipped, and each kept path is reduced to its last
     * segment. For Project, SubProject or subproject types it returns {type: name}. For scriptName
     * it returns {ScriptName, flag}, where flag is 1 if the name is in scriptStatus. Any other
     * type returns an empty array.
     */
    public JsonArray getScriptDetailsFromWorker(String host,String controllerName,String destinationPath,String type,HashMap<String,Integer> scriptStatus)  //Get script list from worker node
    {
      Log.debugLog(className, "getScriptDetailsFromWorker", "","", "cmdArgs-: --->  " + host + controllerName);
      JsonArray data = new JsonArray();
      
      CmdExec cmdExec = new CmdExec();
      try
      {
          String path = Config.getWorkPath() +  "/scripts/default/default" + "/" + "script_" + host + ".txt";
          String argString = "nsu_server_admin";
          String arguments = " -i -s " + host + " -c 'ls -d " + "/home/dorrerio/"+controllerName + destinationPath +"*'" + " > " + path;
          Log.debugLog(className, "getScriptDetailsFromWorker", "", "", "cmdArgs-: ---->  " + argString + arguments);
          cmdExec.getResultByCommand(argString, arguments,0, "dorrerio", "dorrerio");
        
          Thread.sleep(5000);
          if(type.equals("Project") || type.equals("SubProject") || type.equals("subproject"))
          {
              Log.debugLog(className, "getScriptDetailsFromWorker", "","" + type + " List ", " ");
              
              File fileName = new File(path);
              FileReader fr = new FileReader(fileName);
              BufferedReader br = new BufferedReader(fr);
              String str = "";
              JsonObject obj = null;

              while((str = br.readLine()) != null)
              {                    
                  // Excluding names with a dot drops archives such as script_x.tar and hidden
                  // entries, so only plain directory or script names are kept.
                  if(!(str.contains(" ") || str.equals("")|| str.contains(".")))
                  {
                      Log.debugLog(className, "getScriptDetailsFromWorker", "", "", type + "Name:----> " + str);
                      
                      // Keeps the last path segment, so ".../scripts/p/sp/login" becomes "login".
                      if(str.contains("/"))
                        str = str.split("/")[str.split("/").length - 1];
                      
                      obj = new JsonObject();
                      obj.addProperty(type , str);
                      data.add(obj);
                  }
              }
            
              return data;
          }
          else if(type.equals("scriptName"))
          {
              JsonObject obj = null;
              
              Log.debugLog(className, "getScriptDetailsFromWorker", "", "", "fileName:----> " + path);
              
              File fileName = new File(path);
              FileReader fr = new FileReader(fileName);
              BufferedReader br = new BufferedReader(fr);
              String str = "";

              while((str = br.readLine()) != null)
              {
                  if(!(str.contains(" ") || str.equals("")|| str.contains(".")))
                  {
                      if(str.contains("/"))
                        str = str.split("/")[str.split("/").length - 1];
                      
                      Log.debugLog(className, "getScriptDetailsFromWorker", "", "", "ScriptNames:----> " + str);
                      
                      obj = new JsonObject();
                      if(scriptStatus.containsKey(str))
                      {
                        obj.addProperty("ScriptName" , str);
                        obj.addProperty("flag" , 1);
                      }
                      else
                      {
                          obj.addProperty("ScriptName" , str);
                          obj.addProperty("flag" , 0);
                      }
                      data.add(obj);
                  }
              }
              
     
              return data;
              
          }
      }
      catch(Exception ex)
      {
              Log.stackTraceLog(className, "getScriptDetailsFromWorker", "", "", "Exception:",  ex);
              return null;
      }
      
      return data;
      
  }
}
