/*
 * Runs a test plan on a master host and, when clustering is on, on worker hosts. executeTestCases
 * merges scenario keywords into the script details, picks a workbook or plan executor from the
 * repository type, starts it as a thread named "forchildtest" and writes the cluster monitor
 * config. run() chooses its work from the current thread's name: building child scenarios, copying
 * a worker's run back, polling execution history, or executeTestCases. createChildTestScenario
 * orders the scripts, cuts them into batches, posts each batch to a host and records the outcome,
 * which starts further named threads. The static helpers at the end parse log files into JSON and
 * check or install command-line test tools.
 */
package com.dorrerio.nettest.core;

import com.dorrerio.nettest.dto.NTExecutionDTO;
import com.dorrerio.nettest.integrations.NTTestResult;
import com.dorrerio.nettest.util.CmdExec;
import com.dorrerio.nettest.util.Config;
import com.dorrerio.nettest.util.DBConnectionManager;
import com.dorrerio.nettest.util.ExecutionDateTime;
import com.dorrerio.nettest.util.Log;
import com.dorrerio.nettest.util.NTQueryUtils;
import com.dorrerio.nettest.util.NTScriptUtils;
import com.dorrerio.nettest.util.NTUtils;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.math.BigInteger;
import java.net.URL;
import java.net.URLConnection;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Vector;

import pac1.Bean.TestAssetUtility;

/**
 * Instances run as threads (setName, start and getId are called on them), and the thread name
 * decides the work in run(). parser, gson, NTKeywords and helpers such as isTestRunRunning,
 * stopTestRun and updateTPExecutionTable are inherited from NTExecutor.
 */
public class NTTestPlanExecuter extends NTExecutor {

	/**
	 * Tag passed as the first argument of every Log call in this class.
	 */
	private static String className = "NTTestPlanExecuter";
	/**
	 * Test run number that a "copyTRFromSlave" or "inserthistoryindb" thread watches; it is set
	 * only by the constructors that take a testRun.
	 */
	private int RUNNING_TR;
	/**
	 * Base URL of the host running RUNNING_TR, such as a worker's web address;
	 * copyTRFromSlaveToMaster takes its host part for the remote commands.
	 */
	private String RUNNING_HOST;
	/**
	 * Worker id written into history rows by the "inserthistoryindb" thread; the "copyTRFromSlave"
	 * thread is built with 0.
	 */
	private int RUNNING_SLAVEID;
	/**
	 * Static, so every instance shares it: set true just before a scenario is posted and reset
	 * false after each batch in createChildTestScenario.
	 */
	public static boolean isWaitForRunningTR = false;
	/**
	 * Static gate read by createScenarioAndTestCaseExecution, which waits in one-minute steps for
	 * as long as it is true before posting a new scenario.
	 */
	public static boolean isStoppedTR = false;
	
	/**
	 * Script name to the first final status recorded for it. updateTestGeneration writes a history
	 * row only for names not yet in this map, so repeated polls of the same run do not rewrite
	 * rows; each thread instance has its own map.
	 */
	HashMap<String, String> testCasesStatusMap = new HashMap<String, String>();
	/**
	 * Script name to tcid for the batch this instance watches; history updates look the tcid up
	 * here by script name.
	 */
	HashMap<String, Integer> TPINFO = new HashMap<String, Integer>();
	/**
	 * Largest log size seen so far in getExecutionStat; only growth past this value refreshes
	 * lastupdatedLogTime.
	 */
	private long exectuionLogSize;
	/**
	 * Millisecond time of the last observed log growth. It stays 0 until the log first grows, and
	 * while it is 0 updateTestGeneration never treats the run as stalled.
	 */
	private long lastupdatedLogTime;
	private NTExecutionDTO NTExecutionDTO;
	public static final String NSU_SERVER_ADMIN = "nsu_server_admin -s 127.0.0.1 ";
	/**
	 * Shared parser: getPageWiseScriptInfo must call parseScript before getPageAtrributes on this
	 * same instance, so page lookups see the last file parsed.
	 */
	private NTScriptUtils ntScriptUtils = new NTScriptUtils();
	private NTReportData ntReportData = null;
	/**
	 * Set in makeSlaveEntryInConfFile before the runtime-change invoker command is run.
	 */
	private CmdExec cmdExec = null;

	/**
	 * Leaves NTExecutionDTO null, so only members that do not read it, such as the static helpers
	 * or getScreenShotPath, work on such an instance.
	 */
	public NTTestPlanExecuter() {

	}

	/**
	 * Used for the "forchildtest" thread; RUNNING_TR, RUNNING_HOST and RUNNING_SLAVEID stay 0 or
	 * null because that path reads everything from the DTO.
	 */
	NTTestPlanExecuter(com.dorrerio.nettest.dto.NTExecutionDTO NTExecutionDTO) {
		Log.debugLog(className, "executeTestCases", "", "", "NTExecution dto");
		this.NTExecutionDTO = NTExecutionDTO;
	}

	/**
	 * Used by ChildTRSuccess for the "copyTRFromSlave" thread, which only needs the run number and
	 * the host it runs on.
	 */
	NTTestPlanExecuter(int testRun, String baseUrl, int slaveId, com.dorrerio.nettest.dto.NTExecutionDTO NTExecutionDTO) {
		RUNNING_TR = testRun;
		RUNNING_HOST = baseUrl;
		RUNNING_SLAVEID = slaveId;
		this.NTExecutionDTO = NTExecutionDTO;
	}

	/*
	 * execute Test run of rbu source
	 */
	
	public void executeTestCases(com.dorrerio.nettest.dto.NTExecutionDTO NTExecutionDTO) {
		// create object
		Gson gson = new Gson();
		// Debug level above 3 guards the large script-details dump so it is built only when that
		// logging is wanted.
		if (Log.getDebugLevel() > 3)
			Log.debugLog(className, "executeTestCases", "", "", "  scriptDetails: " + NTExecutionDTO.getScriptDetails());
		
		// Every failure below, including database and JSON errors, is only logged; the caller gets
		// no signal.
		try {
			// With no script details there is nothing to run, so the method returns without
			// starting any thread.
			if (NTExecutionDTO.getScriptDetails() != null) {
				// remove keywords from scriptDetails object
				// get keyword list from create testscenario resource which are not used
				JsonObject unusedkeywords = getKeywordListToBeRemove();

				// unusedkeywords is null when the keyword table could not be read; in that case
				// the script details are passed on unchanged.
				if (Log.getDebugLevel() > 3)
					Log.debugLog(className, "executeTestCases", "", "", "unusedkeywords >>>>>" + unusedkeywords);

				// The scenario then carries the type-0 keyword names under "unusedkeyword" and the
				// merged type-1 keywords under "keyword".
				if (unusedkeywords != null) {
					// convert scriptDetails in json object
					JsonObject scriptDetails = (JsonObject) parser.parse(NTExecutionDTO.getScriptDetails());

					// add unused keywords in scriptDetails
					scriptDetails.add("unusedkeyword", unusedkeywords);
					// The "keyword" member arrives as a JSON string; it is parsed, type-1 defaults
					// whose key is not already present are added, and it is stored back as an
					// object. Example: keyword string {"A":"1"} with table rows "A 5" and "B 2"
					// gives {"A":"1","B":"2"}.
					scriptDetails.add("keyword", getKeywordListToBeAdd((JsonObject) parser.parse(scriptDetails.get("keyword").getAsString())));
					// The DTO is updated in place, so the thread started below parses the enriched
					// details, not the original string.
					NTExecutionDTO.setScriptDetails(scriptDetails.toString());
				}
				
				
				if (Log.getDebugLevel() > 3)
				    Log.debugLog(className, "executeTestCases", "", "", "scriptDetails2-  " + NTExecutionDTO);
				
				// Logs the batch size that createChildTestScenario later uses to split the plan
				// into child test runs.
				Log.debugLog(className, "executeTestCases", "", "", "NTKeywords.MAX_TESTCASE_PER_RUN-  " + NTExecutor.NTKeywords.MAX_TESTCASE_PER_RUN);

				// repoDetails becomes the monitor profile name nt_cluster_<thread id> once the
				// executor thread exists.
				String repoDetails="";
				NTWorkBookExecutor ntWorkBook = null;
				NTTestPlanExecuter planExecuter = null;
				ResultSet rs = null;
				// "RBU" is kept when no repository is given or the lookup finds no row.
				String source="RBU";

				// A repoid of -1 means no repository, so no lookup is made; if several rows match,
				// the last type read wins.
				if(NTExecutionDTO.getRepoid()!=-1) {
					rs = DBConnectionManager.executeQuery("select type from ntrepo_"+Config.getClientId()+ " where id = "+NTExecutionDTO.getRepoid());
					while (rs.next()) {
						source = rs.getString("type");
					}
				}	
				// Any type containing "xlsx" goes to the workbook executor; every other source
				// uses a plan executor built from the same DTO.
				if (source.contains("xlsx")){
					ntWorkBook = new NTWorkBookExecutor(NTExecutionDTO);
					// named before it starts: run() picks its work by the thread's name
					ntWorkBook.setName("forchildtest");
					ntWorkBook.start();
					// The thread id is handed over so checkProcessId can later find this live
					// thread by its id and the "forchildtest" name.
					changeStatusOfSuperTR(NTExecutionDTO.getSUPER_TR(), ntWorkBook.getId(), NTExecutionDTO.getTestRunStatusFile(), NTExecutionDTO.getSlaveId(), NTExecutionDTO.getHost());
					// Example: thread id 57 gives "nt_cluster_57", the .mprof file name and
					// MONITOR_PROFILE value written by makeSlaveEntryInConfFile.
					repoDetails = "nt_cluster_" + ntWorkBook.getId();
				}else{
					// A separate instance runs createChildTestScenario on its own thread, so this
					// call returns while the plan is still running.
					planExecuter = new NTTestPlanExecuter(NTExecutionDTO);
					planExecuter.setName("forchildtest"); // named before it starts: run() goes by the name
					planExecuter.start();
					changeStatusOfSuperTR(NTExecutionDTO.getSUPER_TR(), planExecuter.getId(), NTExecutionDTO.getTestRunStatusFile(), NTExecutionDTO.getSlaveId(), NTExecutionDTO.getHost());
					repoDetails = "nt_cluster_" + planExecuter.getId();
				}
				
				// Reads the instance field rather than the parameter; on the run() path both are
				// the same object. Nothing is written unless clustering is enabled.
				makeSlaveEntryInConfFile(this.NTExecutionDTO.getSUPER_TR(), this.NTExecutionDTO.getCLUSTER_INFO(), repoDetails);

			}
		} catch (Exception e) {
			// Exceptions end the method after logging; a thread already started keeps running.
			Log.stackTraceLog(className, "executeTestCases", "", "", "Exception-", e);
		}
	}

	/**
	 * Used by ChildTRSuccess for the "inserthistoryindb" thread; tcid maps each script name of the
	 * batch to its tcid and becomes TPINFO.
	 */
	public NTTestPlanExecuter(int testRun, String baseUrl, int slaveId, HashMap<String, Integer> tcid,
			com.dorrerio.nettest.dto.NTExecutionDTO NTExecutionDTO) {
		this.RUNNING_TR = testRun;
		RUNNING_HOST = baseUrl;
		RUNNING_SLAVEID = slaveId;
		TPINFO = tcid;
		this.NTExecutionDTO = NTExecutionDTO;
	}

	@Override
	public void run() {
		// Each branch below tests for a different thread name, so at most one of them runs; a name
		// matching none of them does nothing beyond the scheduler mail.
		try {
			String threadName = Thread.currentThread().getName();
			// Scheduler mail runs only on threads that are not one of the three helper roles, for
			// example the "ExecuteRBUScript" thread when the DTO is marked as scheduled.
			if (this.NTExecutionDTO.isScheduler() && !threadName.equals("forchildtest") && !threadName.equals("copyTRFromSlave")
					&& !threadName.equals("inserthistoryindb")) {
				schedulerMail(RUNNING_TR, NTExecutionDTO);
			}

			// create test run here for this slave node here
			if (Thread.currentThread().getName().equals("forchildtest")) {
				// Builds and launches every child test run of the plan, then waits for all of them
				// before stopping the super test run.
				createChildTestScenario();
			}

			// copy testrun dir from slave to master
			if (Thread.currentThread().getName().equals("copyTRFromSlave")) {
				// Waits for the worker's run to end, then pulls its log directory to the master.
				copyTRFromSlaveToMaster(RUNNING_HOST, RUNNING_TR);
			}

			// insert history in db from where we can show these records on flux dasboard
			if (Thread.currentThread().getName().equals("inserthistoryindb")) {
				// Blocks while the run is polled, writing each script's result into the history
				// table, then starts the result thread and fills the report table.
				insertTCExecutionHistory(RUNNING_TR, RUNNING_HOST, TPINFO, RUNNING_SLAVEID, NTExecutionDTO.getUserName());
			}
			//in case source of test plan is rbu
			if (Thread.currentThread().getName().equals("ExecuteRBUScript")) {
				// Only this path enters executeTestCases, which starts a separate "forchildtest"
				// thread.
				executeTestCases(NTExecutionDTO);
			}

		} catch (Exception e) {
			// Any failure in the chosen branch is logged and ends the thread.
			Log.stackTraceLog(className, "run", "", "", "Exception:", e);
		}
	}

	/** 
	 * Function used to send mail 
	 * @param testRun
	 * @param NTExecutionDTO
	 */
	private void schedulerMail(int testRun, com.dorrerio.nettest.dto.NTExecutionDTO NTExecutionDTO) {
		// Polls the run every 20 s until it stops or the DTO stops being marked as scheduled, then
		// mails the report and stops the super test run.
		Log.debugLog(className, "schedulerMail", "", "methodi  start", "");
		int tr = testRun;
		try {
			// Both conditions are re-read on every pass, so clearing the scheduler flag ends the
			// wait early.
			while (isTestRunRunning(NTExecutionDTO.getHost(), tr, NTExecutionDTO.getPk()) && NTExecutionDTO.isScheduler()) {
				Thread.sleep(20 * 1000);
			}

			// The report goes out only when both mail settings are non-empty; the super test run
			// is stopped either way.
			if (!Config.getValue("nt.execution.mail.from").equals("") && !Config.getValue("nt.execution.mail.to").equals(""))
				sendExecutionReport(NTExecutionDTO.getSUPER_TR());
			stopTestRun(NTExecutionDTO.getSUPER_TR(), NTExecutionDTO.getHost(), NTExecutionDTO.getPk());
		} catch (Exception e) {
			Log.stackTraceLog(className, "schedulerMail", "", "", "Exception:", e);
		}
	}

	/**
	 * Function used to copy data from slave to master
	 * @param slaveUrl
	 * @param testRunNum
	 */
	private void copyTRFromSlaveToMaster(String slaveUrl, int testRunNum) {
		// Waits for the child run on the given worker, marks it finished in the status file and,
		// for a worker that is not the master, pulls its log directory into the super run's TR
		// folder as a compressed archive.
		Log.debugLog(className, "copyTRFromSlaveToMaster", "", "method start", "slaveUrl: " + slaveUrl + "   testRunNum: " + testRunNum);
		String cmdName = "nsu_server_admin";
		String args = "";
		String unattach = "off";
		try {
			// Every 20 s while the child run is alive, the plan execution table for the super run
			// is refreshed so progress shows during the wait.
			while (isTestRunRunning(slaveUrl, testRunNum, NTExecutionDTO.getPk())) {
				Thread.sleep(20000);
				updateTPExecutionTable(NTExecutionDTO.getHost(), NTExecutionDTO.getSUPER_TR(), NTExecutionDTO.getPk());
			}
			// update status in csv file means added finish flag
			updateTestRunStatusFile(testRunNum, NTExecutionDTO.getTestRunStatusFile());
			// The setting is only read and logged; nothing else in this method depends on it.
			if(Config.getValue("nt.cluster.childTR.copy")!=null && !Config.getValue("nt.cluster.childTR.copy").equals("")) {
			  String childTRCopy = Config.getValue("nt.cluster.childTR.copy").trim();
			    Log.debugLog(className, "copyTRFromSlaveToMaster", "", "method start", "childTRCopy:--" + childTRCopy);
				
			}

			//  create a tar on slave and copy tar on master after completion of testrun on slave
			if (NTExecutionDTO.getHost() != null && !slaveUrl.equals(NTExecutionDTO.getHost())) {

				String host = new URL(slaveUrl).getHost();
				String controllerName = getControllerName(host, NTExecutionDTO.getCLUSTER_INFO());
				String cmd = "nsu_server_admin";
				// args is built only for the log line; the command actually sent is the string
				// passed below, which writes TR<n>.tar.gz under the worker controller's logs
				// directory.
				args = " -i -s " + host + " -z 0" + " -c 'tar -C /home/dorrerio/" + controllerName + "/logs -cvzf /home/dorrerio/" + controllerName + "/logs/TR" + testRunNum + ".tar  TR" + testRunNum + "'";
				Log.debugLog(className, "copyTRFromSlaveToMaster", "", "", "create TR: " + cmd + args);
				ExecuteCommandToAnotherMachine(host, "tar -C /home/dorrerio/" + controllerName + "/logs -cvzf /home/dorrerio/" + controllerName + "/logs/TR" + testRunNum + ".tar.gz  TR" + testRunNum, 0);

				// copy TR.tar from slave to master
				String targetPath = Config.getWorkPath() + "/logs" + "/TR" + NTExecutionDTO.getSUPER_TR() + "/TR/";
				args = " -i -s " + host + " -G '/home/dorrerio/" + controllerName + "/logs/TR" + testRunNum + ".tar'" + " -f '" + targetPath + "'";
				Log.debugLog(className, "copyTRFromSlaveToMaster", "", "", "copy TR successfully: " + cmd + args);
				// The archive is downloaded into targetPath, where it is extracted next.
				downloadFileToAnotherMachine(host, "/home/dorrerio/" + controllerName + "/logs/TR" + testRunNum + ".tar.gz", targetPath);

				// untar .tar file
				cmd = "tar";
				args = " -xvzf " + targetPath + "TR" + testRunNum + ".tar.gz" + " -C " + targetPath;
				Log.debugLog(className, "copyTRFromSlaveToMaster", "", "", "untar TR successfully: " + cmd + args);
				// Extraction runs on the master host, the host part of the DTO's host URL, placing
				// the TR<n> directory inside targetPath.
				ExecuteCommandToAnotherMachine(new URL(NTExecutionDTO.getHost()).getHost(), cmd + args, 1);

				// delete TR.tar from slave
				cmd = "nsu_server_admin";
				args = " -i -s " + host + " -z 0" + " -c 'rm /home/dorrerio/" + controllerName + "/logs/TR" + testRunNum + ".tar'";
				Log.debugLog(className, "copyTRFromSlaveToMaster", "", "", " deleted TR" + testRunNum + ".tar using command: " + cmd + args);
				// Removes the archive on the worker once it has been copied and extracted.
				ExecuteCommandToAnotherMachine(host, "rm /home/dorrerio/" + controllerName + "/logs/TR" + testRunNum + ".tar.gz", 0);

				// Add complete TR flag
				File createCompleteTRFlag = new File(targetPath + "TR" + testRunNum + "/.complete_tr");
				File testRunDir = new File(targetPath + "TR" + testRunNum);
				if (testRunDir.exists()) {
					createCompleteTRFlag.createNewFile();
				}

				// remove TR.tar file
				File file = new File(targetPath + "TR" + testRunNum + ".tar.gz");
				if (file.exists())
					file.delete();

				Log.debugLog(className, "copyTRFromSlaveToMaster", "", "", "deleted /home/dorrerio/" + controllerName + "/logs/TR" + testRunNum + ".tar successfully from slave:");
			}
		} catch (Exception e) {
			Log.stackTraceLog(className, "copyTRFromSlaveToMaster", "", "", "Exception:", e);
		}
	}

	/**
	 * Only for cluster runs: appends one server line per worker to the super run's
	 * runtime_changes.conf and one monitor line per worker to the profile file, names the profile,
	 * then invokes the runtime-change command for the run.
	 */
	private void makeSlaveEntryInConfFile(int testRun, JsonObject clusterInfo, String repoDetails) {
		Log.debugLog(className, "slaveEntryInConfFile", "", "", "Method Start");
		FileWriter fw = null;
		try {
			// A missing or false enableCluster leaves both files untouched.
			if (clusterInfo != null && clusterInfo.get("enableCluster") != null && clusterInfo.get("enableCluster").getAsBoolean()) {

				// Example: repoDetails "nt_cluster_57" gives <work
				// path>/mprof/nt_cluster_57.mprof.
				String mprofPath = Config.getWorkPath() + "/mprof/" + repoDetails + ".mprof";
				File mprof = new File(mprofPath);

				if (!mprof.exists()) {
					mprof.createNewFile();
				}

				String filePath = Config.getWorkPath() + "/logs/TR" + testRun + "/runtime_changes/runtime_changes.conf";
				// mkdir creates only the last level, so the logs/TR<testRun> directory must
				// already exist for the conf file to be written.
				String dirPath = Config.getWorkPath() + "/logs/TR" + testRun + "/runtime_changes/";
				File dir = new File(dirPath);
				if (!dir.exists())
					dir.mkdir();
				File file = new File(filePath);
				JsonArray slaveDetails = clusterInfo.get("slaves").getAsJsonArray();

				// Worker index i becomes the server name NTWorker(i+1); for example the second
				// entry in "slaves" is NTWorker2. Both writers are called with append set, so
				// repeated calls add lines.
				for (int i = 0; i < slaveDetails.size(); i++) {
					JsonObject slaveObject = (JsonObject) slaveDetails.get(i);
					String host = new URL(slaveObject.get("slave").getAsString()).getHost();
					NTUtils.writeDataInFile(file, "ADD_SERVER " + host + "$" + "NTWorker" + (i + 1)
							+ "$0$0$0$Y$NA$NA$/apps/java/jdk1.6.0_24$/opt/dorrerio/monitors$N$LinuxEx$NA$NA$NA", true, true);

					// One monitor line per worker host, named to match the ADD_SERVER entry above.
					NTUtils.writeDataInFile(mprof, "STANDARD_MONITOR " + host + " Dorrerio>" + "NTWorker" + (i + 1) + " SystemStatsExtended -i 10", true, true);
				}

				// The profile name is written after all servers so the conf file lists the servers
				// first.
				NTUtils.writeDataInFile(file, "MONITOR_PROFILE " + repoDetails, true, true);

				if (new File(filePath).exists()) {

					cmdExec = new CmdExec();

					// The runtime-change invoker is called with "-t" and the super run number once
					// the conf file exists; its output is only logged.
					Vector<String> vecCmdOut = cmdExec.getResultByCommand("nsi_rtc_invoker", "-t " + testRun, 0, "dorrerio", null);
					Log.debugLog(className, "slaveEntryInConfFile", "", "", "RTC invoked successfully, vecCmdOut: " + vecCmdOut);
				}
			}
		} catch (Exception e) {
			Log.stackTraceLog(className, "slaveEntryInConfFile", "", "", "Exception:", e);
		}
	}

	/**
	 * Function used to create childtest scenarios on child(slave machine)
	 */

	private void createChildTestScenario() {
		// Orders the plan's scripts, splits them into batches of NTKeywords.MAX_TESTCASE_PER_RUN
		// and starts one child run per batch, then waits for all of them before mailing and
		// stopping the super run.
		Log.debugLog(className, "createChildTestScenario", "", "", "Method started:");
		String slaveUrl = null;
		boolean clusterEnable = false;
		Boolean flag = false;
		JsonArray scriptDetailsArray = null;
		try {
			// Without script details there is nothing to split, so no child run is created.
			if (NTExecutionDTO.getScriptDetails() == null) {
				return;
			}
			Log.debugLog(className, "createChildTestScenario", "", "", "ScriptDetails: " + NTExecutionDTO.getScriptDetails());
			if (NTExecutionDTO.getCLUSTER_INFO() != null) {
				// When CLUSTER_INFO is present it must contain enableCluster, or the lookup throws
				// and the method ends in the catch.
				clusterEnable = NTExecutionDTO.getCLUSTER_INFO().get("enableCluster").getAsBoolean();
				/* add current host to balance the load */
				if (clusterEnable) {
					// The master is appended to the worker list with id 0 and active true, so
					// worker selection and getSlaveId treat it like any other worker. This changes
					// the DTO's shared cluster object in place.
					JsonArray slaveArray = NTExecutionDTO.getCLUSTER_INFO().get("slaves").getAsJsonArray();
					JsonObject hostEntry = new JsonObject();
					hostEntry.addProperty("slave", NTExecutionDTO.getHost());
					hostEntry.addProperty("id", 0);
					hostEntry.addProperty("active", true);
					slaveArray.add(hostEntry);
				}
			}

			//get if order type is estimated then 1 if priority then 0;
			if (NTExecutionDTO.getExecutionOrder() == 0) {
			    flag = true;
			}else {
			    flag = false;
			}
			
			// if order type is estimated
			// then get the estimated time of each script and mark in script name
			if (flag) {
				// Script name to estimated seconds; built by joining the per-tcid estimates below.
				HashMap<String, Long> tcidwithestimated = new HashMap<String, Long>();
				HashMap<Integer, Long> tcidWithEstimatedtime = new HashMap<Integer, Long>();

				// get comma separated tcid list
				String tcids = "";
				// Builds the IN list for the query. Example: tcids 11, 12 and 13 give "11,12,13".
				for (int i = 0; i < NTExecutionDTO.getScriptTestDetails().size(); i++) {
					JsonObject scripts = (JsonObject) NTExecutionDTO.getScriptTestDetails().get(i);
				    if(i > 0)
				        tcids = tcids + "," + scripts.get("tcid").getAsInt();
				    else
				        tcids = tcids + scripts.get("tcid").getAsInt();
				}
				
				// Reads the stored estimate for each tcid of the plan in one query.
				String query = "select tcid, estimatedtime from nttestcaserecord_" + Config.getClientId() + " where tcid in (" + tcids + ")";
				Log.debugLog(className, "createChildTestScenario", "", "", "q:-->" + query);
				long t = System.currentTimeMillis();
				ResultSet rs = DBConnectionManager.executeQuery(query);
				long queryTime = System.currentTimeMillis() - t;
				Log.queryDurationLog(className, "createChildTestScenario", -1, queryTime, query);
				// insert all estimated time a/c to tcid in hashmap
				while (rs.next()) {
					// Rows are keyed by tcid, so a tcid with no row has no entry and maps to null
					// below.
					tcidWithEstimatedtime.put(rs.getInt("tcid"), rs.getLong("estimatedtime"));
				}
				
				// set all script name with esttimated time in hashmap
				for (int i = 0; i < NTExecutionDTO.getScriptTestDetails().size(); i++) {
					JsonObject scripts = (JsonObject) NTExecutionDTO.getScriptTestDetails().get(i).getAsJsonObject();
					// Keys are script names, so two entries with the same name collapse into one,
					// keeping the later estimate.
					tcidwithestimated.put(scripts.get("scriptName").getAsString(), tcidWithEstimatedtime.get(scripts.get("tcid").getAsInt()));
				}
				
				// Create a list from entries of HashMap order by estimated time
				List<Map.Entry<String, Long>> estimatedScriptList = new ArrayList<Map.Entry<String, Long>>(tcidwithestimated.entrySet());
				// Ascending estimate puts the shortest scripts first. Example: a=30 and b=10 give
				// the order b, a.
				Collections.sort(estimatedScriptList, new Comparator<Map.Entry<String, Long>>() {
					public int compare(Map.Entry<String, Long> tcidWithEst1, Map.Entry<String, Long> tcidWithEst2) {
						return (tcidWithEst1.getValue()).compareTo(tcidWithEst2.getValue());
					}
				});

				Log.debugLog(className, "createChildTestScenario", "", "", "estimated order list:--" + estimatedScriptList);

				scriptDetailsArray = new JsonArray();
				// Each sorted name pulls the first plan entry with that name, so the DTO's list is
				// replaced by the entries in sorted order.
				for (Map.Entry<String, Long> entry : estimatedScriptList) {
					for (int i = 0; i < NTExecutionDTO.getScriptTestDetails().size(); i++) {
						JsonObject jsonObject = (JsonObject) NTExecutionDTO.getScriptTestDetails().get(i);
						String scriptName = (String) jsonObject.get("scriptName").getAsString();

						if ((entry.getKey()).equals(scriptName)) {
							scriptDetailsArray.add(jsonObject);
							break;
						}
					}
				}
				NTExecutionDTO.setScriptTestDetails(scriptDetailsArray);
				// The result set is closed only on the estimated-time path, the only path that
				// opens one.
				if (rs != null)
					rs.close();
			}

			// Priority labels such as "P2" lose the "P" and are parsed as numbers, so P1 sorts
			// before P3.
			if (!flag) {
				// update the priority into numeric for sorting script
				HashMap<String, Integer> scriptWithPriority = new HashMap<String, Integer>();

				for (int i = 0; i < NTExecutionDTO.getScriptTestDetails().size(); i++) {
					JsonObject scripts = (JsonObject) NTExecutionDTO.getScriptTestDetails().get(i);
					scriptWithPriority.put(scripts.get("scriptName").getAsString(), Integer.parseInt(scripts.get("priority").getAsString().replace("P", "")));
				}

				// Create a list from elements of HashMap order by value
				List<Map.Entry<String, Integer>> list = new ArrayList<Map.Entry<String, Integer>>(scriptWithPriority.entrySet());
				// Ascending numeric priority; names with equal priority keep no defined relative
				// order because they come from a HashMap.
				Collections.sort(list, new Comparator<Map.Entry<String, Integer>>() {
					public int compare(Map.Entry<String, Integer> pri1, Map.Entry<String, Integer> pri2) {

						return (pri1.getValue()).compareTo(pri2.getValue());
					}
				});

				Log.debugLog(className, "createChildTestScenario", "", "", "priority order list:--" + list);

				// Rebuilt the same way as the estimated list: first entry per sorted name.
				scriptDetailsArray = new JsonArray();
				for (Map.Entry<String, Integer> entry : list) {
					for (int i = 0; i < NTExecutionDTO.getScriptTestDetails().size(); i++) {
						JsonObject jsonObject = (JsonObject) NTExecutionDTO.getScriptTestDetails().get(i);
						String scriptName = (String) jsonObject.get("scriptName").getAsString();

						if ((entry.getKey()).equals(scriptName)) {
							scriptDetailsArray.add(jsonObject);
							break;
						}
					}
				}
				NTExecutionDTO.setScriptTestDetails(scriptDetailsArray);
			}

			// breaking scripts as per MAX TC per testrun
			int length = 0;
			// Number of batches is the size divided by the batch size, rounded up. Example: 25
			// scripts with a batch size of 10 give 3 batches.
			if (NTExecutionDTO.getScriptTestDetails().size() % NTKeywords.MAX_TESTCASE_PER_RUN == 0) {
				length = NTExecutionDTO.getScriptTestDetails().size() / NTKeywords.MAX_TESTCASE_PER_RUN;
			} else {
				length = NTExecutionDTO.getScriptTestDetails().size() / NTKeywords.MAX_TESTCASE_PER_RUN + 1;
			}
			Log.debugLog(className, "createChildTestScenario", "", "", "LENGTH: " + length);
			JsonObject scriptDetails;
			int startIdx = 0;
			int testRun = 0;
			// Folder under the super run that collects child runs, ChildTRError.txt, alert.txt and
			// TestRunStatus.txt.
			String ChildTRErrorFilePath = Config.getWorkPath() + "/logs/TR" + NTExecutionDTO.getSUPER_TR() + "/TR/";

			// One pass per batch: pick a host, ship the scripts if needed, post the scenario and
			// record the result.
			for (int i = 0; i < length; i++) {
				HashMap<String, Integer> tcids = new HashMap<String, Integer>();
				JsonArray testPlanDetail = new JsonArray();
			
				// Covers indexes startIdx up to startIdx+MAX-1 and stops early at the end of the
				// list. Example: 25 scripts, size 10, third batch holds indexes 20 to 24.
				for (int k = startIdx; k < startIdx + NTKeywords.MAX_TESTCASE_PER_RUN
						&& k < NTExecutionDTO.getScriptTestDetails().size(); k++) {
					JsonObject jsonObject = NTExecutionDTO.getScriptTestDetails().get(k).getAsJsonObject();
					tcids.put(jsonObject.get("scriptName").getAsString(), jsonObject.get("tcid").getAsInt());
					testPlanDetail.add(NTExecutionDTO.getScriptTestDetails().get(k));
				}
				// create a new object from existing one
				scriptDetails = (JsonObject) parser.parse(NTExecutionDTO.getScriptDetails());
				scriptDetails.add("scriptTestDetails", testPlanDetail);
				scriptDetails.get("testplandetails").getAsJsonObject().remove("testplandetail");
				// The per-batch copy carries only this batch's scripts, with testplandetail and
				// maxParallelExecution removed.
				scriptDetails.remove("maxParallelExecution");
				
				// startIdx advances by the full batch size, ready for the next window.
				startIdx = startIdx + NTKeywords.MAX_TESTCASE_PER_RUN;
				Log.debugLog(className, "createChildTestScenario", "", "", "DETAILOBJECT: " + i + "===>>" + scriptDetails);
				String slaveId = "";
				// run scenario on master
				if (i == 0) {
					slaveUrl = NTExecutionDTO.getHost();
				} else if (clusterEnable) {
					// This call blocks, retrying every 20 s, until some host has capacity.
					slaveUrl = getSlaveWhereTRNotRunning(NTExecutionDTO.getCLUSTER_INFO(), NTExecutionDTO.getSUPER_TR());
				} else {
					slaveUrl = NTExecutionDTO.getHost();					
				}

			    // Worker id used in status lines and history rows.
			    int slaveid = getSlaveId(slaveUrl, NTExecutionDTO.getCLUSTER_INFO());
			    //Copy script and scenario to slave
                if(!slaveUrl.equals(NTExecutionDTO.getHost())) 
                    copyScriptAndScenarioToSlave(slaveUrl, scriptDetails.get("scriptTestDetails")
                                .getAsJsonArray(), NTExecutionDTO.getCLUSTER_INFO(), NTExecutionDTO.getProfilePath(),NTExecutionDTO.getProjectName(),NTExecutionDTO.getSubProjectName(),NTExecutionDTO.getUserName());
                
                // Fixed pause before every batch, set by NTKeywords.waitBtnTr.
                Thread.sleep(NTKeywords.waitBtnTr);
                
                Log.debugLog(className, "createChildTestScenario", "", "", "slaveUrl: \t" + slaveUrl);
                Log.debugLog(className, "createChildTestScenario", "", "", "detailObject.toString() \t" + scriptDetails.toString());
				// Returns null on an empty reply or any request or parse failure, which is handled
				// below as a timeout.
				JsonObject resultObject = createScenarioAndTestCaseExecution(slaveUrl, scriptDetails.toString());

				Log.debugLog(className, "createChildTestScenario", "", "", "resultObject: \t" + resultObject);
				
				// parse response failed or error
				if (resultObject == null) {
					// A synthetic result with status "T.O" and childTR 0 lets the timeout path
					// write status lines in the same shape as the others.
					resultObject = new JsonObject();
					resultObject.addProperty("superTR", NTExecutionDTO.getSUPER_TR());
					resultObject.addProperty("status", "T.O");
					resultObject.addProperty("childTR", 0);
					
					testRun = ChildTRTimeOut(resultObject, testPlanDetail, testRun, slaveUrl, slaveid);
				}else {

				// add host in json object
				resultObject.addProperty("superTR", NTExecutionDTO.getSUPER_TR());

				// get child test run from response
				if (resultObject.get("status") != null && !resultObject.get("status").isJsonNull()
						&& resultObject.get("status").getAsString().equals("success")) {
					// With status "success" the run number is taken from queryParam and helper
					// threads are started for the new child run.
					testRun = ChildTRSuccess(resultObject, tcids, clusterEnable, slaveUrl, testRun, slaveid, testPlanDetail);
				/* Checking error message if error message contain test run number 
				 * it means test run started successfully*/
				} else if (resultObject.get("errorStr")!=null && !resultObject.get("errorStr").isJsonNull()) {
					// The raw error text is appended to ChildTRError.txt under a separator line,
					// with the worker URL, before it is checked.
					Log.debugLog(className, "createChildTestScenario", "", "",  "Error:-  " + resultObject.get("errorStr").getAsString());
					File file = new File(ChildTRErrorFilePath + "ChildTRError.txt");
					NTUtils.writeDataInFile(file, "============================", true, true);
					NTUtils.writeDataInFile(file, slaveUrl+" \n "+resultObject.get("errorStr").getAsString(), true, true);
					// Some replies carry a run number even though the status is not success;
					// ErrorMessageChecker confirms the run is alive and rewrites the result to
					// success.
					if(ErrorMessageChecker(resultObject, slaveUrl)) {
						testRun = ChildTRSuccess(resultObject, tcids, clusterEnable, slaveUrl, testRun, slaveid, testPlanDetail);
					} else {
						// store data in ntexecution table like failed status 
						testRun = ChildTRFailure(resultObject, testPlanDetail, testRun, slaveUrl, slaveid);
					 }
				 }
			}
				
				// Reset after each batch whatever the outcome.
				isWaitForRunningTR = false;
				// not update test run status file in case of non cluster
				if (clusterEnable == false) {
					// Without clustering each batch must finish before the next one starts, so the
					// loop waits here, refreshing the plan table every 20 s; clustered batches
					// return at once and their copy threads do the waiting.
					while (isTestRunRunning(slaveUrl, testRun, NTExecutionDTO.getPk())) {
						Thread.sleep(20000);
						updateTPExecutionTable(NTExecutionDTO.getHost(), NTExecutionDTO.getSUPER_TR(), NTExecutionDTO.getPk());
					}

					// Marks this child run finished in the status file once it has stopped.
					updateTestRunStatusFile(testRun, NTExecutionDTO.getTestRunStatusFile());
				}
			}

			// Polled every 10 s until every child run of the super run is complete.
			while (isAllChildTrCompleted(NTExecutionDTO.getSUPER_TR(), NTExecutionDTO.getPk()) == false)
				Thread.sleep(10000);
			// WriteData in test run status file with completed test
			updateTestRunStatusFile(NTExecutionDTO.getSUPER_TR(), NTExecutionDTO.getTestRunStatusFile());
			// Mail is sent only for scheduled plans with both mail settings filled.
			if (NTExecutionDTO.isScheduler() && !Config.getValue("nt.execution.mail.from").equals("")
					&& !Config.getValue("nt.execution.mail.to").equals(""))
				sendExecutionReport(NTExecutionDTO.getSUPER_TR());
			// Stops the super run only after all child runs completed; then the monitor profile
			// named in the status file is removed.
			stopTestRun(NTExecutionDTO.getSUPER_TR(), NTExecutionDTO.getHost(), NTExecutionDTO.getPk());
			//delete monitor profile after completion of test run
			deleteMonitorProfile(ChildTRErrorFilePath);
		} catch (Exception e) {
			Log.stackTraceLog(className, "createChildTestScenario", "", "", "Exception:", e);
		}
	}

	/**
	 * Decides whether an error reply still started a run. It finds the run number after one of two
	 * known phrases, checks the run on the worker, and on success rewrites status and queryParam
	 * so ChildTRSuccess can parse it.
	 */
	protected boolean ErrorMessageChecker(JsonObject resultObject, String slaveUrl) {
		Log.debugLog(className, "ErrorMessageChecker", "", "", "Method Start");
		boolean started = false;
		try {
			String errorStr = resultObject.get("errorStr").getAsString();
			String cond = "";
			// "started successfully" expects the number on the following line already.
			if(errorStr.contains("started successfully"))
				cond = "started successfully";
			else if(errorStr.contains("Starting Test run")) {
				// A newline is forced after the phrase so the number lands on its own line.
				// Example: "Starting Test run 1234" becomes "Starting Test run" and " 1234",
				// giving "1234" after trimming.
				errorStr = errorStr.replace("Starting Test run", "Starting Test run\n");
				cond = "Starting Test run";
			}
			// Neither phrase means no run was started, so the caller records a failure.
			if(cond.equals("")) 
				return false;			
			// Also stores the collected error text under ERRORMESSAGE on resultObject.
			String testRunNum = getTestRunNoFromErrorSTR(errorStr, cond, resultObject);
			if(testRunNum.equals(""))
				return false;
			
			// A non-numeric number line makes parseInt throw, which the catch turns into false.
			started = isTestRunRunning(slaveUrl, Integer.parseInt(testRunNum), NTExecutionDTO.getPk());
			// queryParam uses the same "TestRun=<n>" form as a normal success reply, so
			// ChildTRSuccess needs no special case.
			if(started) {
			   resultObject.addProperty("status", "success");
		       resultObject.addProperty("queryParam", "TestRun="+testRunNum);
		       return true;
			}
		    // Not running: queryParam is still set so ChildTRFailure writes the real run number
		    // into the failed rows.
		    resultObject.addProperty("queryParam", "TestRun="+testRunNum);
			return false;

		} catch (Exception e) {
			Log.stackTraceLog(className, "ErrorMessageChecker", "", "", "Exception:", e);
		    return false;
		}
	}

	/**
	 * Returns the trimmed line that follows a line containing cond, and joins the second field of
	 * every later line with exactly two pipe-separated fields into ERRORMESSAGE, with no
	 * separator.
	 */
	public String getTestRunNoFromErrorSTR(String errorStr, String cond, JsonObject resultObject) {

		String stm[] = errorStr.split("\n");
		int i;
		boolean next = false;
		String testRunNum = "";
		String error = "";
		for (i = 0; i < stm.length; i++) {
			String item = stm[i];
			// A later matching line overwrites the number; a match on the very last line has no
			// following line and is handled by the else branch instead.
			if (item.contains(cond) && i + 1 < stm.length)  {
				testRunNum = stm[i + 1].trim();
				next = true;
			}
			else if(next) {
				// Example: after the number, the line "script1 | page not found" adds "page not
				// found"; lines with one or three fields add nothing.
				String sts[] = item.trim().split("\\|");
				if(sts.length == 2) 
				    error = error+sts[1].trim();
			}
		}	
		// Always set, as an empty string when no line qualified.
		resultObject.addProperty("ERRORMESSAGE", error);
		return testRunNum;
	}

	/**
	 * Marks every test case of a batch as failed with an internal error, raises an alert, and
	 * writes the child run's status and finish flag. Returns the run number from queryParam, or
	 * the value passed in when there is none.
	 */
	protected int ChildTRFailure(JsonObject resultObject, JsonArray testPlanDetail, int testRun, String slaveUrl, int slaveid) {
		Log.debugLog(className, "ChildTRFailure", "", "", "Method Start");
		try {
			
			// Example: queryParam "TestRun=1234" gives 1234; without queryParam the caller's
			// previous run number is kept.
			if (resultObject.get("queryParam") != null && !resultObject.get("queryParam").isJsonNull()) {
				String testrunstr = resultObject.get("queryParam").getAsString();
				if (testrunstr.split("=")[1] == null)
					testRun = 0;
				else
					testRun = Integer.parseInt(resultObject.get("queryParam").getAsString().split("=")[1]);
			}
			// The collected ERRORMESSAGE replaces the default text when non-empty; single quotes
			// are doubled because the text goes into an SQL literal.
			String error = "Error in starting test case";
			if((resultObject.get("ERRORMESSAGE") != null) && !resultObject.get("ERRORMESSAGE").getAsString().equals("")) {
				error = resultObject.get("ERRORMESSAGE").getAsString().replace("'", "''").trim();
			}
			
			resultObject.addProperty("childTR", testRun);
			// Severity 3 alert naming the worker, posted to the master's alert service.
			generateAlert(NTExecutionDTO.getHost(), NTExecutionDTO.getSUPER_TR(), "Error in starting test case due to Internal Error, Worker Node: "+slaveUrl, 3, NTExecutionDTO.getPk());
			// Every tcid of the batch gets the same error text, the worker URL, the slave id and
			// the run number.
			for (int k = 0; k < testPlanDetail.size(); k++) {
				int tcid = testPlanDetail.get(k).getAsJsonObject().get("tcid").getAsInt();
				// starttime is stored in seconds; the formatted copy uses MM/dd/yy HH:mm:ss in the
				// system's GMT offset.
				long unixtime = System.currentTimeMillis() / 1000L;
				String formated_starttime = ExecutionDateTime.convertDateTimeStampToFormattedString(
						System.currentTimeMillis(), "MM/dd/yy HH:mm:ss",
						ExecutionDateTime.getSystemTimeZoneGMTOffset());
				String query = "update nttestcaseexecutionhistory_" + Config.getClientId() + " set status = 'Failed', error = '"
				        + error
						+ "' , starttime = " + unixtime + " , errortype = 'Internal Error', errormessage = '" + error + "; Worker Node="+slaveUrl+"; Test case id="+tcid+".;', slaveid="+slaveid+", testrun="+testRun+" , formated_starttime='" + formated_starttime
						+ "' where tcid = " + tcid + " and supertr = " + NTExecutionDTO.getSUPER_TR();
				Log.debugLog(className, "createChildTestScenario", "", "", "query:-- " + query);

				long t = System.currentTimeMillis();
				DBConnectionManager.updateQuery(query);
				long queryTime = System.currentTimeMillis() - t;
				Log.queryDurationLog(className, "createChildTestScenario", -1, queryTime, query);
				// The plan execution table is refreshed after each row so the dashboard sees
				// failures as they are written.
				updateTPExecutionTable(slaveUrl, NTExecutionDTO.getSUPER_TR(), NTExecutionDTO.getPk());
			}

			// The status line is written first and the finish flag after it, so the run is
			// recorded and immediately marked done.
			writeTestRunStatusInFile(NTExecutionDTO.getTestRunStatusFile(), testRun, slaveUrl, slaveid, resultObject.get("status").getAsString(), 0);
			updateTestRunStatusFile(testRun, NTExecutionDTO.getTestRunStatusFile());
			return testRun;
		} catch (Exception e) {
			Log.stackTraceLog(className, "ChildTRFailure", "", "", "Exception:", e);
		}
		return testRun;
	}
	/**
	 * Handles a null reply from a host: raises one alert per worker, fails every test case of the
	 * batch with "Null Response", and writes status lines for run 0.
	 */
	protected int ChildTRTimeOut(JsonObject resultObject, JsonArray testPlanDetail, int testRun, String slaveUrl, int slaveid) {
		Log.debugLog(className, "ChildTRTimeOut", "", "", "Method Start");
		try {
			String alertStr;
			// alert.txt records each worker already alerted, so a second null reply from the same
			// worker in this super run raises no new alert.
			if(isAlertPresentForNode(NTExecutionDTO.getSUPER_TR(), slaveUrl)==false)
			{
				generateAlert(NTExecutionDTO.getHost(), NTExecutionDTO.getSUPER_TR(), "Failed to connect worker node; Worker Node: "+slaveUrl, 3, NTExecutionDTO.getPk());
				String ChildTRErrorFilePath = Config.getWorkPath() + "/logs/TR" + NTExecutionDTO.getSUPER_TR() + "/TR/";
				// Written in the exact form isAlertPresentForNode searches for.
				alertStr = slaveUrl + "|Failed to connect worker node";
				NTUtils.writeDataInFile(new File(ChildTRErrorFilePath + "alert.txt"), alertStr, true, true);
			}
			// Unlike the failure path, no run number is written into these rows because none
			// exists.
			for (int k = 0; k < testPlanDetail.size(); k++) {
				int tcid = testPlanDetail.get(k).getAsJsonObject().get("tcid").getAsInt();
				long unixtime = System.currentTimeMillis() / 1000L;
				String formated_starttime = ExecutionDateTime.convertDateTimeStampToFormattedString(
						System.currentTimeMillis(), "MM/dd/yy HH:mm:ss",
						ExecutionDateTime.getSystemTimeZoneGMTOffset());
				String query = "update nttestcaseexecutionhistory_" + Config.getClientId() + " set status = 'Failed', error = 'Null Response' , starttime = " 
				                    + unixtime + " , errortype = 'Internal Error', errormessage = 'Null response from worker node. Worker Node= "+slaveUrl+"; Test case id="+tcid+".;', "
				                    + "slaveid="+slaveid+" , formated_starttime='" + formated_starttime + "' where tcid = " + tcid + " and supertr = " + NTExecutionDTO.getSUPER_TR();
				Log.debugLog(className, "createChildTestScenario", "", "", "query:-- " + query);

				long t = System.currentTimeMillis();
				DBConnectionManager.updateQuery(query);
				long queryTime = System.currentTimeMillis() - t;
				Log.queryDurationLog(className, "createChildTestScenario", -1, queryTime, query);
				updateTPExecutionTable(slaveUrl, NTExecutionDTO.getSUPER_TR(), NTExecutionDTO.getPk());
			}
			
			// Run 0 stands for "no run"; the caller's wait loop on this run then ends as soon as
			// run 0 is reported as not running.
			testRun = 0;
			writeTestRunStatusInFile(NTExecutionDTO.getTestRunStatusFile(), testRun, slaveUrl, slaveid, resultObject.get("status").getAsString(), 0);
			updateTestRunStatusFile(testRun, NTExecutionDTO.getTestRunStatusFile());
			return testRun;
		} catch (Exception e) {
			Log.stackTraceLog(className, "ChildTRTimeOut", "", "", "Exception:", e);
		}
		return testRun;
	}

	/**
	 * True only when alert.txt of the super run already contains "<url>|Failed to connect worker
	 * node"; any read error returns false, so an alert is raised.
	 */
	private boolean isAlertPresentForNode(int superTr, String slaveUrl) {
		try{
		String ChildTRErrorFilePath = Config.getWorkPath() + "/logs/TR" + superTr + "/TR/";
		String alertData = NTUtils.readDataFromFile(ChildTRErrorFilePath + "alert.txt");
		Log.debugLog(className, "isAlertPresentForNode", "", "", "alertData-" + alertData);
			if(!alertData.contains(slaveUrl+"|Failed to connect worker node"))
				return false;
		} catch (Exception e) {
			Log.stackTraceLog(className, "isAlertPresentForNode", "", "", "Exception:", e);
			return false;
		}
		return true;
	}

	/**
	 * Takes the run number from queryParam, starts a copy thread when clustered, records the
	 * status, updates history for the batch, starts a history-polling thread and copies the
	 * profiles. Returns the new run number, or testRuns if parsing fails.
	 */
	protected int ChildTRSuccess(JsonObject resultObject, HashMap<String, Integer> tcids, boolean clusterEnable, String slaveUrl,
			int testRuns, int slaveid, JsonArray testPlanDetail) {
		Log.debugLog(className, "ChildTRSuccess", "", "", "Method Start"+slaveid);
		int testRun = testRuns;
		try{
		// Example: "TestRun=1234" gives 1234; a missing queryParam throws and the catch skips
		// every later step.
		testRun = Integer.parseInt(resultObject.get("queryParam").getAsString().split("=")[1]);
		if (Log.getDebugLevel() > 2)
			Log.debugLog(className, "createChildTestScenario", "", "", "TR started successfully:" + testRun);
		if (clusterEnable) {

			// Slave id 0 is enough here because the copy path uses only the run number and host.
			NTTestPlanExecuter testPlanExecuter = new NTTestPlanExecuter(testRun, slaveUrl, 0, NTExecutionDTO);
			testPlanExecuter.setName("copyTRFromSlave"); // named before it starts: run() goes by the name
			testPlanExecuter.start();
		}

		resultObject.addProperty("childTR", testRun);

		Log.debugLog(className, "createChildTestScenario", "", "", "NTExecutionDTO :" + NTExecutionDTO.toString());
		// The status written here is the reply's "status", which ErrorMessageChecker may have
		// rewritten to "success".
		writeTestRunStatusInFile(NTExecutionDTO.getTestRunStatusFile(), testRun, slaveUrl, slaveid, resultObject.get("status").getAsString(), 0);

		if (Log.getDebugLevel() > 2)
			Log.debugLog(className, "createChildTestScenario", "", "", "test run write successfully:" + testRun + "    resultObject:  "
					+ resultObject);
		updateTCExecutionHistory(NTExecutionDTO.getSUPER_TR(), testPlanDetail, slaveid, testRun);
		// A new instance is used, so its testCasesStatusMap and log-size tracking belong to this
		// one child run.
		NTTestPlanExecuter testPlanExecuter = new NTTestPlanExecuter(testRun, slaveUrl, slaveid, tcids, NTExecutionDTO);
		testPlanExecuter.setName("inserthistoryindb"); // named before it starts: run() goes by the name
		testPlanExecuter.start();
		// Profiles are copied into the new run's directory on its host after the helper threads
		// have started.
		copyProfile(slaveUrl, testRun, NTExecutionDTO.getProfilePath(), NTExecutionDTO.getCLUSTER_INFO());
		}catch (Exception e) {
			Log.stackTraceLog(className, "ChildTRSuccess", "", "", "Exception:", e);
		}
		
		return testRun;
	}

	/**
	 * Asks a host for its running test run count; an empty or null reply, or a non-numeric one,
	 * gives 0.
	 */
	private int getTestRunCount(String slaveUrl) {
		int maxTRRunningOnslave = 0;
		try {
			String executeUrl = slaveUrl + "/ProductUI/productSummary/ProductUIUtilityService/getNsTrCount";
			long t;
			long queryTime;
			t = System.currentTimeMillis();
			String inputLine = NTUtils.cavTokenPost(executeUrl, "");
			queryTime = System.currentTimeMillis() - t;
			Log.debugLog(className, "getTestRunCount", "", "", "url +: " + executeUrl);
			Log.queryDurationLog(className, "getTestRunCount", -1, queryTime, executeUrl);
			Log.debugLog(className, "getTestRunCount", "", "", "CAV_TOKEN url +: " + inputLine);
			if (inputLine == null || inputLine.equals(""))
				return maxTRRunningOnslave;
			else
				maxTRRunningOnslave = Integer.parseInt(inputLine);
		} catch (Exception e) {
			Log.stackTraceLog(className, "getTestRunCount", "", "", "Exception:", e);
		}
		return maxTRRunningOnslave;
	}

	public void copyScriptAndScenarioToSlave(String slaveUrl, JsonArray scriptDetailsArray, JsonObject clusterInfo,
			String profilePath,String projectName,String subProjectName,String userName) {
		// Ships a batch's scripts, and the named profiles when given, to a worker by packing them
		// locally, uploading and extracting there, then removing the archives on both sides.
		Log.debugLog(className, "copyScriptAndScenarioToSlave", "", "", "Method start:");
		String path = "";
		// An empty user falls back to the default account, whose scripts live under "admin"; any
		// other user's live under its own name.
		if(userName == null || userName.equals(""))
			userName = "dorrerio";
		
		String scriptDir = (userName.equals("dorrerio")) ? "admin" : userName;
		// Script root of the user's active work profile; the project and subproject complete the
		// scripts folder used on both hosts.
		String scriptLocation = "/workspace/"+ scriptDir + "/" + TestAssetUtility.getActiveWorkProfile(userName) + "/dorrerio/";
		String script_path = scriptLocation + projectName + "/" + subProjectName + "/scripts/";
		String dir = Config.getWorkPath() + script_path;
		String profile_path = Config.getWorkPath() + "/webapps/sys/smp/";
		Log.debugLog(className, "copyScriptAndScenarioToSlave", "", "", "profilePath is :" + profilePath);
		try {

			URL url = new URL(slaveUrl);
			String host = url.getHost();
			String controllerName = getControllerName(host, clusterInfo);

			// Lists only scripts the worker lacks, unless NTKeywords.copyScriptsToSlave forces all
			// of them.
			ArrayList<String> scriptList = getScriptList(host, scriptDetailsArray, controllerName, script_path);
			// Space-separated names for tar. Example: "s1" and "s2" give "s1 s2".
			for (int i = 0; i < scriptList.size(); i++) {
				if ("".equals(path)) {
					path = (String) scriptList.get(i);
				} else {
					path = path + " " + (String) scriptList.get(i);
				}

			}
			if (Log.getDebugLevel() > 3)
				Log.debugLog(className, "copyScriptAndScenarioToSlave", "", "", "path: " + path);
			String cmd = "tar";
			// Archive named script_<host>.tar is created in the local scripts folder; the empty
			// host with mode 1 is the same pattern every local command in this class uses.
			String args = " -C " + dir + " -cvzf " + dir + "script_" + host + ".tar " + path;
			ExecuteCommandToAnotherMachine("", cmd + args, 1);
			Log.debugLog(className, "copyScriptAndScenarioToSlave", "", "", "create tar: tar " + cmd + args);			
			String copyProfileTar = "";
			int newVar = 0;
			// profilePath may hold several space-separated profile names, all packed into
			// PR_<host>.tar from the local smp folder.
			if (profilePath != null && !profilePath.equals("")) {
				copyProfileTar = "tar -C " + profile_path + " -cvzf " + profile_path + "PR_" + host + ".tar " + profilePath;
				ExecuteCommandToAnotherMachine("", copyProfileTar, 1);
				Log.debugLog(className, "copyScriptAndScenarioToSlave", "", "", "create profile tar" + copyProfileTar);
			}
			
			cmd = "nsu_server_admin";
			// Uploads the script archive into the matching scripts folder under the worker's
			// controller home.
			args = " -i -s " + host + " -z 0" + " -F '" + Config.getWorkPath() + script_path + "/script_" + host + ".tar'" + " -D '/home/dorrerio/" + controllerName + script_path + "'";
			ExecuteCommandToAnotherMachine("", cmd + args, 1);
			Log.debugLog(className, "copyScriptAndScenarioToSlave", "", "", "copy script tar: " + cmd + args);
			cmd = "nsu_server_admin";
			args = " -i -s " + host + " -z 0" + " -c 'mkdir -p /home/dorrerio/" + controllerName + script_path + "'";
			ExecuteCommandToAnotherMachine("", cmd + args, 1);
			Log.debugLog(className, "copyScriptAndScenarioToSlave", "", "", "mkdir=> " + cmd + args);
			// To Create Scenario Directory
			cmd = "nsu_server_admin";
			// Creates the project/subproject scenarios folder on the worker so the scenario can be
			// written there.
			args = " -i -s " + host + " -z 0"+ " -c 'mkdir -p /home/dorrerio/" + controllerName + "/scenarios/" +projectName+"/"+subProjectName+"/'";
			ExecuteCommandToAnotherMachine("", cmd + args, 1);
			Log.debugLog(className, "copyScriptAndScenarioToSlave", "", "", "mkdir=> " + cmd + args);
			// Profiles are uploaded and extracted into the worker's smp folder only when names
			// were given.
			if (profilePath != null && !profilePath.equals("")) {
				
				String copyprofileTar = "nsu_server_admin -i -s " + host + " -z 0" + " -F '" + profile_path + "PR_" + host + ".tar'" + " -D '/home/dorrerio/" + controllerName + "/webapps/sys/smp/'";
				ExecuteCommandToAnotherMachine("", copyprofileTar, 1);
				Log.debugLog(className, "copyScriptAndScenarioToSlave", "", "", "copy PR tar: " + copyprofileTar);
				String uncopyprofileTar = "nsu_server_admin -i -s " + host + " -z 0" + " -c 'tar -xvf " + "/home/dorrerio/" + controllerName + "/webapps/sys/smp/PR_" + host + ".tar -C "
						+ "/home/dorrerio/" + controllerName + "/webapps/sys/smp/'";
				ExecuteCommandToAnotherMachine("", uncopyprofileTar, 1);
				Log.debugLog(className, "copyScriptAndScenarioToSlave", "", "", "untar PR TAR on slave successfully: " + uncopyprofileTar);
				
			}
			cmd = "nsu_server_admin";
			// Extracts the script archive in place on the worker, then the archive is removed
			// there.
			args = " -i -s " + host + " -z 0" + " -c 'tar -xvf " + "/home/dorrerio/" + controllerName + script_path + "script_" + host + ".tar -C  "
					+ "/home/dorrerio/" + controllerName + script_path + "'";
			ExecuteCommandToAnotherMachine("", cmd + args, 1);
			Log.debugLog(className, "copyScriptAndScenarioToSlave", "", "", "untar on slave successfully: " + cmd + args);
			cmd = "nsu_server_admin";
			args = " -i -s " + host + " -z 0" + " -c 'rm " + "/home/dorrerio/" + controllerName + script_path + "script_" + host + ".tar" + "'";
			ExecuteCommandToAnotherMachine("", cmd + args, 1);
			Log.debugLog(className, "copyScriptAndScenarioToSlave", "", "", "deleted script tar on master successfully: " + cmd + args);
			cmd = "nsu_server_admin";
			// The profile archive removal on the worker is sent even when no profile was shipped.
			args = " -i -s " + host + " -z 0" + " -c 'rm /home/dorrerio/" + controllerName + "/webapps/sys/smp/PR_" + host + ".tar'";
			ExecuteCommandToAnotherMachine("", cmd + args, 1);
			Log.debugLog(className, "copyScriptAndScenarioToSlave", "", "", "deleted PR tar on slave successfully: " + cmd + args);
			// The local profile archive is deleted last.
			String rmPrTar = "rm " + profile_path + "PR_" + host + ".tar";
			ExecuteCommandToAnotherMachine("", rmPrTar, 1);
			Log.debugLog(className, "copyScriptAndScenarioToSlave", "", "", "deleted PR tar on master successfully: " + rmPrTar);
		} catch (Exception e) {
			Log.stackTraceLog(className, "copyScriptAndScenarioToSlave", "", "", "Exception:", e);
		}
	}

	private ArrayList<String> getScriptList(String slaveHost, JsonArray scriptDetailsArray, String controllerName,
			String scriptPath) {
		// A null array returns null; the copy step then has no names to join.
		ArrayList<String> list = null;
		if (scriptDetailsArray == null)
			return null;

		try {
			list = new ArrayList<String>();
			// for check scripts are present on slave or not
			HashMap<String, String> remoteScriptHashMap = getScriptListFromWorker(slaveHost, controllerName, scriptPath);
			for (int i = 0; i < scriptDetailsArray.size(); i++) {
				String scriptName = scriptDetailsArray.get(i).getAsJsonObject().get("scriptName").getAsString();
				// With the flag off, a name already present in the worker's listing is skipped. If
				// the listing came back null, the first lookup throws and the list built so far is
				// returned.
				if (!NTKeywords.copyScriptsToSlave) {
					if (!remoteScriptHashMap.containsKey(scriptName))
						list.add(scriptName);
				} else
					list.add(scriptName);
			}
		} catch (Exception e) {
			Log.stackTraceLog(className, "getScriptList", "", "", "Exception:", e);
		}
		return list;
	}

	/********
	 * get the list of scripts of worker from script directory
	 *********/
	public HashMap<String, String> getScriptListFromWorker(String slaveHost, String controllerName, String scriptPath) {
		// Lists the worker's scripts folder into a local text file and returns its lines as a set
		// of names, each mapped to itself; any failure, such as the file not existing, returns
		// null.
		CmdExec cmdExec = new CmdExec();
		String tmpFile = "";
		try {
			tmpFile = Config.getWorkPath() + scriptPath + "script_" + slaveHost + ".txt";
			String cmd = "nsu_server_admin";
			// The args end with a redirect into tmpFile; the file is read back after a fixed 5 s
			// pause.
			String args = " -i -s " + slaveHost + " -z 0" + " -c 'ls /home/dorrerio/" + controllerName + scriptPath
					+ "'"+" > "+tmpFile;
			Log.debugLog(className, "getScriptListFromWorker", "", "", "cmdArgs-:   " + cmd + args);

			// nsu_server_admin -i -s slaveHost -z 0 -c 'ls /home/dorrerio/<control_name>/scripts/<project>/<subproject>'

			// executing the command
			Vector<String> vecCmdOutput = cmdExec.getResultByCommand(cmd, args, 0, "dorrerio", "dorrerio");

			// wait for nsu_server_admin to write the remote script list
			Thread.sleep(5000);
			// Each line is one entry name as ls printed it.
			File fileInput = new File(tmpFile);
			FileReader fr = new FileReader(fileInput);
			BufferedReader buff = new BufferedReader(fr);
			String line;
			HashMap<String, String> scriptsPresentInSlave = new HashMap<String, String>();
			while ((line = buff.readLine()) != null) {
				scriptsPresentInSlave.put(line, line);
			}

			return scriptsPresentInSlave;
		} catch (Exception e) {
			Log.stackTraceLog(className, "getScriptListFromWorker", "", "", "Exception:", e);
			return null;
		}
	}

	/****
	 * this function is used for select slave on where traniningTr is not running or number of TR running on slave less
	 * than maxTR
	 * just hit testRunningOnSlave or not
	 */
	public String getSlaveWhereTRNotRunning(JsonObject clusterInfo, int superTr) {
		// Returns the first host with capacity: the master if it is not busy with this super run
		// and its count is within NTKeywords.maxTRCount, otherwise the first active worker meeting
		// the same test. When none qualifies it sleeps 20 s and tries again.
		Log.debugLog(className, "getSlaveWhereTRNotRunning", "", "", "Method start :- " + clusterInfo + "supertr :- "
				+ superTr);
		String slaveUrl = null;
		String slaveIps = "";
		JsonArray slaveArrays = null;
		int maxTRRunningOnslave = 0;
		boolean running = false;
		boolean noSlave = false;
		boolean slaveActive = false;
		int countTR = 0;
		int maxtTrCount1 = 0;
		try {
			slaveArrays = clusterInfo.get("slaves").getAsJsonArray();
			// getSlave reports whether the host is busy for this super run.
			running = getSlave(NTExecutionDTO.getHost(), superTr, NTExecutionDTO.getPk());
			maxTRRunningOnslave = getTestRunCount(NTExecutionDTO.getHost());
			Log.debugLog(className, "getSlaveWhereTRNotRunning", "", "", "running :- " + running
					+ "maxTRRunningOnslave :- " + maxTRRunningOnslave);
			// The limit is inclusive: with maxTRCount 2, a host already running 2 runs is still
			// chosen.
			if (!running && maxTRRunningOnslave <= NTKeywords.maxTRCount) {
				return NTExecutionDTO.getHost();
			}
			boolean noFreeSlave = true;
			// Workers are checked in list order, which includes the master appended by
			// createChildTestScenario at the end.
			for (int i = 0; i < slaveArrays.size(); i++) {
				slaveUrl = slaveArrays.get(i).getAsJsonObject().get("slave").getAsString();
				// Inactive workers are skipped without any remote call.
				slaveActive = slaveArrays.get(i).getAsJsonObject().get("active").getAsBoolean();
				if (Log.getDebugLevel() > 3)
					Log.debugLog(className, "getSlaveWhereTRNotRunning", "", "", "Slave:  " + slaveUrl + " -->>activeSlave: "
							+ slaveActive);
				if (slaveActive) {

					String url = slaveUrl + "/ProductUI/productSummary/ProductUIUtilityService/isTrRunning";
					running = getSlave(slaveUrl, superTr, NTExecutionDTO.getPk());
					if (Log.getDebugLevel() > 3)
						Log.debugLog(className, "getSlaveWhereTRNotRunning", "", "", "running:---> " + running
								+ ", slave--->" + slaveUrl + "slave != null && !running  " + (slaveUrl != null && !running));
					maxtTrCount1 = getTestRunCount(slaveUrl);
					Log.debugLog(className, "getSlaveWhereTRNotRunning", "", "","maxTRRunningOnslave: " + maxtTrCount1 + "  maxTRCount:  "+ NTKeywords.maxTRCount);
					if ((slaveUrl != null && !running && maxtTrCount1 <= NTKeywords.maxTRCount)) {
						return slaveUrl;
					}
					noFreeSlave = true;
				}
			}

			// This point is reached only when no host qualified; each retry is a recursive call,
			// adding a stack frame per 20 s wait.
			if (noFreeSlave) {
				Thread.sleep(20000);
				countTR = 0;
				slaveUrl = getSlaveWhereTRNotRunning(clusterInfo, superTr);
			}
		} catch (Exception e) {
			Log.stackTraceLog(className, "getSlaveWhereTRNotRunning", "", "", "Exception:", e);
		}
		return slaveUrl;
	}

	private boolean isTestRunningOnMaster(String testrun) {
		// True when the command's listing shows the run number in the third pipe-separated field
		// of any line after the first. Example: a line "a|b|1234|..." matches "1234".
		Log.debugLog(className, "isTestRunningOnMaster", "", "", "Method start, runningTr:" + testrun);
		try {
			CmdExec cmdExec = new CmdExec();

			Vector<String> vecCmdOut = cmdExec.getResultByCommand("nsu_show_test_logs", " -r -l -R", 0, "dorrerio",
					"dorrerio");

			Log.debugLog(className, "isTestRunningOnMaster", "", "", "vecCmdOut size:" + vecCmdOut.size());
			if (vecCmdOut.size() > 1) {
				// Index 0 is skipped as the listing's header.
				for (int i = 1; i < vecCmdOut.size(); i++) {
					String[] str = vecCmdOut.get(i).toString().split("\\|");

					if (testrun.equals(str[2]))
						return true;

				}
			} else
				return false;

		} catch (Exception e) {
			Log.stackTraceLog(className, "isTestRunningOnMaster", "", "", "Exception:", e);
		}
		return false;
	}

	/****** This function is used for create testscenario on NtWorker ******/
	public JsonObject createScenarioAndTestCaseExecution(String slaveUrl, String scriptData) {
		// Posts a batch's scenario JSON to a host's createTestScenario1 service and returns the
		// parsed reply, or null on an empty reply or any failure.
		Log.debugLog(className, "createScenarioAndTestCaseExecution", "", "", "Method start");
		Log.debugLog(className, "createScenarioAndTestCaseExecution", "", "", "scriptData: " + scriptData);
		String inputLine = "";
		JsonObject resultObject = null;
		try {

			// this loop wait to avoid multiple test run at a time
			while (isStoppedTR) {
               
                    Thread.sleep(1000 * 60 );
                
            }

			isWaitForRunningTR = true;

			Log.debugLog(className, "createScenarioAndTestCaseExecution", "", "", "slaveUrl: " + slaveUrl);

			String executeUrl = "";
			String args = "";
			executeUrl = slaveUrl + "/nettest/rest/webapi/createTestScenario1?" + "access_token=ACCESS_TOKEN_PLACEHOLDER";
			Log.debugLog(className, "createScenarioAndTestCaseExecution", "", "", "executeUrl: " + executeUrl);

			long t = System.currentTimeMillis();

			// scriptData is the full per-batch script details JSON built by
			// createChildTestScenario.
			inputLine = NTUtils.cavTokenPost(executeUrl, scriptData);
			long queryTime = System.currentTimeMillis() - t;
			Log.debugLog(className, "createScenarioAndTestCaseExecution", "", "", "inputLine: " + inputLine);
			Log.queryDurationLog(className, "createScenarioAndTestCaseExecution", -1, queryTime, executeUrl);
			// parse json object to get err or success message

			if (inputLine != null && !inputLine.equals(""))
				resultObject = (JsonObject) parser.parse(inputLine);

			if (resultObject == null)
				return null;
			return resultObject;

		} catch (Exception e) {
			Log.stackTraceLog(className, "createScenarioAndTestCaseExecution", "", "", "Exception:", e);
		}
		return null;
	}

	/*********** Read testrunId from File ************/

	@Override
	public int readTestRunIdFile() {
		Log.debugLog(className, "readTestRunIdFile", "", "", "Method start:");
		String line = null;
		int testRun = 0;
		try {

			String FILE_PATH = Config.getWorkPath() + "/../etc/test_run_id";
			
			if (Log.getDebugLevel() > 2)
				Log.debugLog(className, "readTestRunIdFile", "", "", "FILE_PATH:" + FILE_PATH);

			File file = new File(FILE_PATH);
			FileReader fr = new FileReader(file);
			BufferedReader buff = new BufferedReader(fr);

			// keep the last line of the file
			String input;
			// Only the last line is kept, so earlier lines are dropped when the file is rewritten.
			while ((input = buff.readLine()) != null) {
				line = input;
			}
			buff.close();
			
			if (Log.getDebugLevel() > 2)
				Log.debugLog(className, "readTestRunIdFile", "", "", "inputLine:" + line);
			FileWriter fileWritter = new FileWriter(file);
			testRun = Integer.parseInt(line) + 1;
			fileWritter.write(testRun + "");
			fileWritter.close();
		} catch (Exception e) {
			Log.stackTraceLog(className, "readTestRunIdFile", "", "", "Exception:", e);
		}

		return testRun;
	}

	/************** insert test generation here to provide progress to dashboard screen ***************/
	private boolean insertTestRunMappingTable(JsonObject resultObject, JsonArray testPlanDetails) {
		// Inserts one mapping row per test case of a batch with the batch position as seq.
		// Example: super run 500, child run 1234, tcids 11 and 12 give (500,11,1234,0) and
		// (500,12,1234,1). Returns false in every case.
		Log.debugLog(className, "insertTestRunMappingTable", "", "", "method start");
		Connection con = null;
		PreparedStatement stmt = null;
		ResultSet rs = null;
		String query = "";
		int supertr = 0;
		int childTR = 0; // for failed status or error
		try {

			supertr = resultObject.get("superTR").getAsInt();
			// childTR stays 0 when the result has none, as for failed or timed-out batches.
			if (resultObject.get("childTR") != null)
				childTR = resultObject.get("childTR").getAsInt();

			for (int k = 0; k < testPlanDetails.size(); k++) {
				int tcid = testPlanDetails.get(k).getAsJsonObject().get("tcid").getAsInt();
				// insert record in testplanexecution distribuction table
				query = "insert into ntnstrmappingtable_" + Config.getClientId()
						+ " (supertr, tcid, nstr, seq) values (" + supertr + "," + tcid + "," + childTR + "," + k + ")";

				Log.debugLog(className, "insertTestRunMappingTable", "", "", "query\t:--  " + query);
				long t = System.currentTimeMillis();
				DBConnectionManager.insertQuery(query);
				long queryTime = System.currentTimeMillis() - t;
				Log.queryDurationLog(className, "insertTestRunMappingTable", -1, queryTime, query);

			}
		} catch (Exception e) {
			Log.stackTraceLog(className, "insertTestRunMappingTable", "", "", "Exception:", e);
		} finally {
			// The connection, statement and result set are never opened here and are passed on as
			// nulls.
			NTQueryUtils.closeDBResources(con, stmt, rs);
		}
		return false;
	}

	/*************** Update test run execution status in ntexecution history table **************/
	private boolean insertTCExecutionHistory(int TESTRUN, String address, HashMap<String, Integer> tcid, int SLAVEID,
			String userName) {
		// Polls one child run into the history table until it ends, then starts the result thread
		// and fills the report table. Returns false only if one of these steps throws.
		Log.debugLog(className, "insertTCExecutionHistory", "", "", "method start");
		try {
			// Deadline in seconds. Example: now 1000 s with maxExecution 600 gives 1600.
			long endMaxExecutionTime = (System.currentTimeMillis() / 1000) + NTExecutionDTO.getTestPlanDetails().maxExecution;
			updateTestGeneration(TESTRUN, NTExecutionDTO.getTestPlanDetails().maxExecution,
					endMaxExecutionTime, address, tcid, NTExecutionDTO.getSUPER_TR(), SLAVEID);
			NTTestResult TR = new NTTestResult(NTExecutionDTO, TESTRUN);
			// The result thread is started only after polling has finished.
			TR.setName("statusUpdateInTestLink"); // named before it starts: run() goes by the name
			TR.start();

			insertDataInExecutionReportTable(TESTRUN, address, userName);

		} catch (Exception e) {
			Log.stackTraceLog(className, "insertTCExecutionHistory", "", "", "Exception", e);
			return false;
		}
		return true;

	}

	public class testplanDTO {
		int tcid;
		int tpid;
	}

	/**
	 * Lets updateTestGeneration make exactly one more pass after the run is first seen as stopped;
	 * it is an instance field, so the extra pass happens once per instance.
	 */
	int count1 = 0;
	/************* get Test generation of controller Data Here and get script error and record caust of the error
	 * here ************/
	@SuppressWarnings("unused")
	public void updateTestGeneration(int testRunWithSlaveId, long maxExecutionTime,
			long endMaxExecutionTime, String address, HashMap<String, Integer> tcid, int SUPER_TR,
			int slaveId) {
		// Polls a child run's script statuses and writes each script's first final status into the
		// history table. It stops the run past the deadline, and on a stalled log fails the
		// remaining scripts and returns; otherwise it loops until the run ends.
		Log.debugLog(className, "updateTestGeneration", "", "", "method start");
	
		String query = "";
		String intTestRun = "";
		JsonArray result = null;

		try {
			// Each pass: deadline check, fetch, stall check, write new results, then wait or
			// finish.
			while (true) {
			// when test plan exceute time greater than MAX_Execition Time defined in UI
			if ((System.currentTimeMillis() / 1000) >= endMaxExecutionTime && maxExecutionTime != -1) {
				boolean flag = stopTestRun(testRunWithSlaveId, address, NTExecutionDTO.getPk());
				Log.debugLog(className, "updateTestGeneration", "", "", "if Max time reached: isStopTestRun  :" + flag);
			}
			// getting script status from here
			result = getExecutionStat(tcid, testRunWithSlaveId, address, SUPER_TR);

			// getExecutionStat also updates lastupdatedLogTime, so the stall check below always
			// sees the latest log growth.
			Log.debugLog(className, "updateTestGeneration", "", "", "result:---\t" + result);
			// send alert
			if (lastupdatedLogTime != 0 && NTKeywords.nsTrTimeout != 0
					&& System.currentTimeMillis() - lastupdatedLogTime > NTKeywords.nsTrTimeout) {
				// Stalled means no log growth for more than nsTrTimeout milliseconds. Example:
				// with 600000 and last growth 11 minutes ago the run is stopped, alerted and its
				// open scripts failed.
				Log.debugLog(className, "updateTestGeneration", "", "", "lastupdatedLogTime: "
						+ lastupdatedLogTime + " current time is: " + System.currentTimeMillis() + " nsTrTimeout is :"
						+ NTKeywords.nsTrTimeout);
				boolean isStopTestRun = stopTestRun(testRunWithSlaveId, address, NTExecutionDTO.getPk());
				Log.debugLog(className, "", "", "", "isStopTestRun  :" + isStopTestRun);
				generateAlert(NTExecutionDTO.getHost(), SUPER_TR, "Test case aborted due to timeout; Worker Node: "+slaveId, 3, NTExecutionDTO.getPk());
				// Only scripts without a recorded status are failed; adding them to the map keeps
				// later code from writing them again.
				for (String scriptName : tcid.keySet()) {
					if (!testCasesStatusMap.containsKey(scriptName)) {
						int ntscripttcid = tcid.get(scriptName);
						long unixtime = System.currentTimeMillis() / 1000;
						String formated_starttime = ExecutionDateTime.convertDateTimeStampToFormattedString(
								System.currentTimeMillis(), "MM/dd/yy HH:mm:ss",
								ExecutionDateTime.getSystemTimeZoneGMTOffset());
						query = "update nttestcaseexecutionhistory_" + Config.getClientId()
								+ " set status = 'Failed', error = 'Stuck Test Case' , starttime = " + unixtime
								+ " , errortype = 'Internal Error', errormessage = 'Test case aborted due to timeout; Worker Node="+address+"; Test case id="+ntscripttcid+".;' , slaveid="+slaveId+" , formated_starttime='"
								+ formated_starttime + "'  where tcid = " + ntscripttcid + " and supertr = "
								+ SUPER_TR;

						Log.debugLog(className, "updateTestGeneration", "", "", "query is = " + query);
						testCasesStatusMap.put(scriptName, "Failed");
						long t = System.currentTimeMillis();
						DBConnectionManager.updateQuery(query);
						long queryTime = System.currentTimeMillis() - t;
						Log.queryDurationLog(className, "updateTestGeneration", -1, queryTime, query);
					    updateTPExecutionTable(address, SUPER_TR, NTExecutionDTO.getPk());
					}
				}
				// Returns at once after a stall, skipping the final extra pass.
				return ;
			}

			// Only Passed and Failed entries arrive here, because getExecutionStat drops all other
			// statuses.
			if (result != null && result.size() > 0) {				
				for (int i = 0; i < result.size(); i++) {
					testCaseExecutionHistoryDTO exDTO = new testCaseExecutionHistoryDTO();
					exDTO.status = result.get(i).getAsJsonObject().get("scriptExecutionStatus").getAsString();
					exDTO.totalPageExecuted = result.get(i).getAsJsonObject().get("totalPageExecuted").getAsInt();
					exDTO.scrpitName = result.get(i).getAsJsonObject().get("scriptName").getAsString();

					JsonArray errorArray = null;
					// Failed entries read errorMsgList and Passed entries read successMsgList; any
					// other status leaves errorArray null and writes nothing.
					if (exDTO.status.equals("Failed") || exDTO.status == "Failed") {
						errorArray = (JsonArray) result.get(i).getAsJsonObject().get("errorMsgList");
					}

					if (exDTO.status.equals("Passed") || exDTO.status == "Passed") {
						errorArray = (JsonArray) result.get(i).getAsJsonObject().get("successMsgList");
					}

					if (errorArray != null) {
						// Each message overwrites the same fields, so the values written come from
						// the last message in the list.
						for (int k = 0; k < errorArray.size(); k++) {
							exDTO.error = (errorArray.get(k).getAsJsonObject().get("errorMsg") + "").replace("\"",
									"");
							// Single quotes are doubled because these values are placed inside SQL
							// string literals.
							exDTO.error = exDTO.error.replace("'", "''");
							exDTO.errorType = (errorArray.get(k).getAsJsonObject().get("errorType") + "")
									.replace("\"", "");
							exDTO.errorType = exDTO.errorType.replace("'", "''");
							exDTO.formated_starttime = errorArray.get(k).getAsJsonObject().get("timeStamp")
									.getAsString();
							exDTO.timestamp = System.currentTimeMillis() / 1000;
							exDTO.errorMessage = (errorArray.get(k).getAsJsonObject().get("formattedMessgeStr")
									+ "").replace("\"", "");
							exDTO.errorMessage = exDTO.errorMessage.replace("'", "''");
							// Text containing "Duration" is parsed by getDuration first.
							if ((exDTO.error != null) && !exDTO.error.equals("") && exDTO.error.contains("Duration"))
								exDTO.duration = getDuration(exDTO.error);

                            // exDTO is new for each entry, so duration starts at 0 and the
                            // fallback applies only when the text gave none. Example:
                            // sessionDuration worth 90000 ms gives 90.
                            if (exDTO.duration == 0 && errorArray.get(k).getAsJsonObject().get("sessionDuration") != null
                                    && !errorArray.get(k).getAsJsonObject().get("sessionDuration").isJsonNull()) {
                                exDTO.duration = (int) (NTUtils.ConvertDurarionToMiliSec(
                                        errorArray.get(k).getAsJsonObject().get("sessionDuration").getAsString()) / 1000);
                            }
                            if (errorArray.get(k).getAsJsonObject().get("currentPartition") != null && !errorArray.get(k).getAsJsonObject().get("currentPartition").isJsonNull()) {
                                exDTO.partition = errorArray.get(k).getAsJsonObject().get("currentPartition").getAsString();
                            }
						}

						// Written only once per script and only when a message list was present.
						if (!testCasesStatusMap.containsKey(exDTO.scrpitName)) {
							exDTO.testplanid = 0;
							exDTO.tcid = 0;
							// A script name missing from the map leaves tcid 0 in the where
							// clause.
							if (tcid != null && tcid.get(exDTO.scrpitName) != null)
								exDTO.tcid = tcid.get(exDTO.scrpitName);
							// insert record for table
							query = "update nttestcaseexecutionhistory_" + Config.getClientId() + " set status = '"
									+ exDTO.status + "', error = '" + exDTO.error + "', starttime = " + exDTO.timestamp
									+ ", errortype = '" + exDTO.errorType + "', errormessage = '" + exDTO.errorMessage
									+ "', totalpageexecution = " + exDTO.totalPageExecuted + ", testrun = "
									+ testRunWithSlaveId + ", formated_starttime = '" + exDTO.formated_starttime
									+ "', duration='" + exDTO.duration + "', " + "partition='" + exDTO.partition + "', slaveid=" + slaveId + " where tcid = " + exDTO.tcid
									+ " and supertr = " + SUPER_TR;
							Log.debugLog(className, "updateTestGeneration", "", "", "query:--- " + query);
							long t = System.currentTimeMillis();
							DBConnectionManager.updateQuery(query);
							long queryTime = System.currentTimeMillis() - t;
							Log.queryDurationLog(className, "updateTestGeneration", -1, queryTime, query);

							// Recording the status here is what stops the next poll from writing
							// the row again.
							testCasesStatusMap.put(exDTO.scrpitName, exDTO.status);

							Log.debugLog(className, "updateTestGeneration", "", "", "testCasesStatusMap:---\t"
									+ testCasesStatusMap);
							updateTPExecutionTable(address, SUPER_TR, NTExecutionDTO.getPk());
						}
					}
				}
			}
			
			// While the run is alive the loop sleeps 10 s and polls again; the first time it is
			// seen stopped, one more pass collects statuses written at the very end.
			if (isTestRunRunning(address, testRunWithSlaveId, NTExecutionDTO.getPk())) {
				Thread.sleep(10000);
				continue; // break loop at testRun completed
			} else if (count1 == 0) {
				count1++;
				Log.debugLog(className, "updateTestGeneration", "", "", "count1 :--- " + count1);
				continue; // break loop at testRun completed
			}
			break;
			}

		} catch (Exception e) {
			Log.stackTraceLog(className, "updateTestGeneration", "", "", "Exception:", e);
		}
	}

	public JsonArray getExecutionStat(HashMap<String, Integer> tcid, int testRun, String ipAddress, int superTr) {
		// Fetches a run's script execution log from a host and returns only the entries whose
		// status is Passed or Failed; as a side effect it updates the log-size tracking used for
		// stall detection.
		Log.debugLog(className, "getExecutionStat", "", "", "method start");
		String args = "";
		JsonArray exData = null;
		JsonObject obj = null;
		JsonArray execData = new JsonArray();
		try {

			// Always reads from offset 0, so each call returns the whole log and callers filter
			// out what was already recorded.
			String executeUrl = ipAddress + "/DashboardServer/web/ScriptExecution/getScriptExecutionLogDetails?fileOfset=0&isTestOnLine=false&lastNHour=1&testRun="
					+ testRun;

			Log.debugLog(className, "getExecutionStat", "", "", "cavToken is called:--- \t" + executeUrl);

			Log.debugLog(className, "getExecutionStat", "", "", "executeUrl ***************:--- \t" + executeUrl);

			long t = System.currentTimeMillis();
			String inputLine = NTUtils.cavToken(executeUrl);
			long queryTime = System.currentTimeMillis() - t;
			Log.queryDurationLog(className, "getExecutionStat", -1, queryTime, executeUrl);

			Log.debugLog(className, "getExecutionStat", "", "", "cavToken is called1:--- \t" + executeUrl);
			String status = null;
			String scriptName = "";
			// parse json object to get err or success message
			JsonObject object = null;
			Log.debugLog(className, "CAVTOKEN ", "", "", " Data after validation :--- \t" + inputLine);
			if (!inputLine.equals("") ) 
              object = new JsonParser().parse(inputLine).getAsJsonObject();
			
			// executionData may be absent, which leads to the empty-data branch below.
			if(object.get("executionData") != null)
				exData = (JsonArray) object.get("executionData");

			// Example: a reported size 2048 over a stored 1024 stores 2048 and stamps the current
			// time; an equal or smaller size changes nothing.
			if (object.get("fileSize") != null
					&& Long.parseLong(object.get("fileSize").getAsString()) > exectuionLogSize) {
				lastupdatedLogTime = System.currentTimeMillis();
				exectuionLogSize = Long.parseLong(object.get("fileSize").getAsString());
				Log.debugLog(className, "", "", "","updated file size is:"+object.get("fileSize").getAsString()+ "  and tr is: "+testRun);
			}
			// loop on execution of server scripts

			if (exData != null && exData.size() != 0) {
				// Entries still running or finished without a final pass or fail status are not
				// returned.
				for (int i = 0; i < exData.size(); i++) {
					JsonObject act = (JsonObject) exData.get(i);
					if (act.get("scriptExecutionStatus") != null)
						status = act.get("scriptExecutionStatus").getAsString();
					if (act.get("scriptName") != null)
						scriptName = act.get("scriptName").getAsString();
					// when test case status should be success or failure not running or finished
					if (status != null && (status.equals("Failed") || status.equals("Passed"))) {
						execData.add(act);
					}
				}
				Log.debugLog(className, "getExecutionStat", "", "", "getExecutionStat ended:--- \t" + executeUrl);
				
			} else {
				// No data while the run is alive: wait 10 s and call again, one stack frame per
				// retry. No data after the run ended logs an error and returns the empty array.
				if (isTestRunRunning(ipAddress, testRun, NTExecutionDTO.getPk())) {
					Thread.sleep(10000);
					return getExecutionStat(tcid, testRun, ipAddress, superTr);
				}
				Exception e = new Exception("ERROR: getExecutionStat function testrun:- " + testRun);
				Log.stackTraceLog(className, "getExecutionStat", "", "", "Exception:", e);
			}
		} catch (Exception e) {
			Log.stackTraceLog(className, "getExecutionStat", "", "", "Exception:", e);
		}
		return execData;
	}

	/**
	 * Values for one history-table update, filled from a single execution entry and its messages.
	 */
	public class testCaseExecutionHistoryDTO {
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

	public class NTworkernodeinfo {
		int id;
		String tomcat_ip;
		int tomcat_port;
		String controller_name;
		String protocol;
		int cavmon_port;
		boolean active;
		int weight;
	}

	/***
	 * Get Test run Execution details here
	 **/
	public String getTRExecutionDetails(String slaveUrl, int testRunNum) {

		// Same log endpoint as getExecutionStat plus productKey with spaces encoded as %20; only
		// the first response line is read, tagged with ipAddress and returned as a string. Null on
		// an empty reply or any failure.
		String token = "";
		JsonObject object = null;
		try {
			String executeUrl = slaveUrl + "/DashboardServer/web/ScriptExecution/getScriptExecutionLogDetails?fileOfset=0&isTestOnLine=false&lastNHour=1&testRun="
					+ testRunNum + "&productKey=" + NTExecutionDTO.getPk().replace(" ", "%20");

			long t = System.currentTimeMillis();
			URLConnection con = NTUtils.getURLConnection(executeUrl);
			long queryTime = System.currentTimeMillis() - t;
			Log.queryDurationLog(className, "getTRExecutionDetails", -1, queryTime, executeUrl);
			BufferedReader reader2 = new BufferedReader(new InputStreamReader(con.getInputStream()));
			String inputLine = reader2.readLine();
			// An empty stream makes readLine return null, which throws here and ends in the catch
			// returning null.
			if (!inputLine.equals("")) {
				object = (JsonObject) parser.parse(inputLine);
				object.addProperty("ipAddress", slaveUrl);
				inputLine = object.toString();
			}
			reader2.close();

			if (object == null)
				return null;

			return inputLine;
		} catch (Exception e) {
			Log.stackTraceLog(className, "getTRExecutionDetails", "", "", "Exception:", e);
		}
		return null;
	}

	class scriptObjData {

		public String sid;
		public int tcid;
		public String scriptObject;

		scriptObjData(String sid, int tcid, String scriptObject) {
			this.sid = sid;
			this.tcid = tcid;
			this.scriptObject = scriptObject;
		}
	}

	private void copyProfile(String slaveUrl, int testrun, String profilePath, JsonObject clusterInfo) {
		// Copies the named profiles into the run's profile folder, locally when the run is on the
		// master, otherwise by packing, uploading and extracting them on the worker. Nothing
		// happens when profilePath is empty.
		Log.debugLog(className, "copyProfile", "", "", "Method Start");
		try {
			Log.debugLog(className, "copyProfile", "", "", "profilepath : --" + profilePath);
			if (profilePath != null && !profilePath.equals("")) {
				if (slaveUrl.equals(NTExecutionDTO.getHost())) {
					String path = Config.getWorkPath() + "/logs/TR" + testrun + "/profile/";
					Log.debugLog(className, "copyProfile", "", "", "path :-- " + path);
					File sFile, dFile;
					File profileDir = new File(path);
					if (!profileDir.exists())
						profileDir.mkdirs();
					// Names are space-separated. Example: "p1.json p2.json" copies both files from
					// the smp folder.
					String[] pName = profilePath.split(" ");
					for (int i = 0; i < pName.length; i++) {
						String copyProfile = Config.getWorkPath() + "/webapps/sys/smp/" + pName[i];
						Log.debugLog(className, "copyProfile", "", "", "sFile:-- " + copyProfile);
						sFile = new File(copyProfile);
						Log.debugLog(className, "copyProfile", "", "", "dFile:-- " + path + pName[i]);

						// Files.copy into a stream fails if the source is missing, which ends the
						// loop in the catch.
						Files.copy(sFile.toPath(), new FileOutputStream(new File(path + pName[i])));
					}
				} else {
					// run the command
					String profile_path = Config.getWorkPath() + "/webapps/sys/smp/";
					String cmd;
					String args = "";
					String copyProfile = "";
					URL url = new URL(slaveUrl);
					String host = url.getHost();
					String controllerName = getControllerName(host, clusterInfo);
					// mkdir without -p needs the worker's logs/TR<run> directory to exist already.
					cmd = "nsu_server_admin -i -s " + host + " -z 0" + " -c 'mkdir /home/dorrerio/" + controllerName + "/logs/TR" + testrun + "/profile'";
					ExecuteCommandToAnotherMachine("", cmd, 1);
					Log.debugLog(className, "copyProfile", "", "", "Create Profile Dir on Slave: " + cmd);
					copyProfile = "tar -C " + profile_path + " -cvzf " + profile_path + "PR_" + host + ".tar " + profilePath;
					ExecuteCommandToAnotherMachine("", copyProfile, 1);
					Log.debugLog(className, "copyProfile", "", "", "create profile tar" + copyProfile);
					// The archive is uploaded straight into the run's profile folder and extracted
					// there, then removed on the worker and locally.
					cmd = "nsu_server_admin -i -s " + host + " -z 0" + " -F '" + profile_path + "PR_" + host + ".tar'" + " -D '/home/dorrerio/" + controllerName + "/logs/TR" + testrun + "/profile/'";
					ExecuteCommandToAnotherMachine("", cmd, 1);
					Log.debugLog(className, "copyProfile", "", "", "copy PR tar: " + cmd);
					cmd = "nsu_server_admin -i -s " + host + " -z 0" + " -c 'tar -xvf " + "/home/dorrerio/" + controllerName + "/logs/TR" + testrun + "/profile/PR_" + host + ".tar -C "
							+ "/home/dorrerio/" + controllerName + "/logs/TR" + testrun + "/profile/'";
					ExecuteCommandToAnotherMachine("", cmd, 1);
					Log.debugLog(className, "copyProfile", "", "", "untar PR TAR on slave successfully: " + cmd);
					cmd = "nsu_server_admin -i -s " + host + " -z 0" + " -c 'rm /home/dorrerio/" + controllerName + "/logs/TR" + testrun + "/profile/PR_" + host + ".tar'";
					ExecuteCommandToAnotherMachine("", cmd, 1);
					Log.debugLog(className, "copyProfile", "", "", "deleted PR tar on master successfully: " + cmd);
					String rmPrTar = "rm " + profile_path + "PR_" + host + ".tar";
					ExecuteCommandToAnotherMachine("", rmPrTar, 1);
					Log.debugLog(className, "copyProfile", "", "", "deleted PR tar on slave successfully: " + rmPrTar);
				}
			}
		} catch (Exception e) {
			Log.stackTraceLog(className, "copyProfile", "", "", "Exception:", e);
		}
	}

	@Override
	public boolean checkProcessId(int returnId) {
		Log.debugLog(className, "checkProcessId", "", "", "Method start:");
		try {
			Set<Thread> threadSet = Thread.getAllStackTraces().keySet();
			Iterator<Thread> it = threadSet.iterator();
			while (it.hasNext()) {
				Thread th = it.next();
				if (th.getId() == returnId && th.getName().contains("forchildtest"))
					return true;
			}
		} catch (Exception e) {
			Log.stackTraceLog(className, "checkProcessId", "", "", "Exception:", e);
		}

		return false;
	}

	/************** Reading file to get the screen shot path *****************/

	public String getScreenShotPath(int testRun, String scriptName, String value, String pageName) {
		Log.debugLog(className, "getScreenShotPath", "", "", "Method start ");
		String filePath = null;
		FileReader fr = null;
		BufferedReader buff = null;
		String line = null;
		String screenShotPath = "";
		Connection con = null;
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			if (testRun == 0 || value == null || scriptName == null || pageName == null)
				return "";

			filePath = Config.getWorkPath() + "/logs/TR" + testRun + "/scripts/" + scriptName + "/" + pageName + ".c";
			Log.debugLog(className, "getScreenShotPath", "", "", ".c filePath: " + filePath);
			
			// The .c page file is tried first; the .java file is the fallback.
			if (!new File(filePath).exists()) {
			    filePath = Config.getWorkPath() + "/logs/TR" + testRun + "/scripts/" + scriptName + "/" + pageName + ".java";
                Log.debugLog(className, "getScreenShotPath", "", "", ".java filePath: " + filePath);
                if(!new File(filePath).exists()) {
                    Log.errorLog(className, "getScreenShotPath", "", "", "Neither .c nor .java file found at: " + filePath);
                    return null;
                }
			}
			
			File file = new File(filePath);
			fr = new FileReader(file);
			buff = new BufferedReader(fr);
			int i = 0;
			readLoop:
			while ((line = buff.readLine()) != null) {
				line = line.trim();
				// From the first line containing value onward, every line is scanned, so the
				// snapshot may sit on that line or any later one.
				if (line.contains(value)) {
					i = 1;
				}
				if (i == 1) {
					Log.debugLog(className, "getScreenShotPath", "", "", "line : " + line);
					String[] tokens = line.split("\"");
					for (int k = 0; k < tokens.length; k++) {
						// Quoted tokens containing "Snapshot" are taken after their first "=".
						// Example: Snapshot=img_3.png gives
						// /logs/TR<run>/scripts/<script>/dump/flow/Snapshots/img_3.png.
						if (tokens[k].contains("Snapshots") || tokens[k].contains("Snapshot")) {
							screenShotPath = "/logs/TR" + testRun + "/scripts/" + scriptName + "/dump/flow/Snapshots/" + tokens[k].split("=")[1];
							Log.debugLog(className, "getScreenShotPath", "", "", "filePath: " + filePath + " , screenShotPath: " + screenShotPath);
							break readLoop;
						}
					}
				}
			}
			buff.close();
		} catch (Exception e) {
			Log.stackTraceLog(className, "getScreenShotPath", "", "", "Exception:", e);
		} finally {
			// These resources are never opened here and are passed on as nulls.
			NTQueryUtils.closeDBResources(con, stmt, rs);
		}
		return gson.toJson(screenShotPath);
	}

	public void insertDataInAggReportTable() {
		// Re-runs the report insert for each Failed history row with errortype 'T.O', newest
		// first, using an empty address and the default user.
		Log.debugLog(className, "insertDataInAggReportTable", "", "", "Method Start");
		ResultSet rs = null;
		try {
			String query = "select status,tcid,testrun,errortype,starttime from nttestcaseexecutionhistory_"+Config.getClientId()+" where errortype = 'T.O' order by starttime desc";
			long t = System.currentTimeMillis();
			rs = DBConnectionManager.executeQuery(query);
			long queryTime = System.currentTimeMillis() - t;
			Log.queryDurationLog(className, "insertDataInAggReportTable", -1, queryTime, query);
			int testRun = 0;
			String status = "";
			String ipAddress = "";
			while (rs.next()) {
				testRun = rs.getInt("testrun");
				status = rs.getString("status");
				if (status.equals("Failed")) {
					// An empty address means the request URL in the report insert starts with its
					// path.
					insertDataInExecutionReportTable(testRun, ipAddress, "dorrerio");
				}
			}
		} catch (Exception e) {
			Log.stackTraceLog(className, "insertDataInAggReportTable", "", "", "Exception:", e);
		}
	}

	private void insertDataInExecutionReportTable(int testRun, String ipAddress, String userName) {
		// Requests the run's page dump from a host, up to 200 entries from offset 0, and inserts
		// one report row for each entry whose sessionStatus is not "Success", adding action, URL
		// and selector from the local script's flow file.
		Log.debugLog(className, "insertDataInExecutionReportTable", "", "", "Method Start");
		JsonArray data = null;
		try {

			String downloadJsonUrl = "";
			JsonObject scriptObjectJson = null;
			// The product key is sent with spaces encoded as %20; without one the URL ends in "?".
			if (NTExecutionDTO.getPk() != null)
				downloadJsonUrl = ipAddress + "/DashboardServer/v2/ddr/pagedump?productKey=" + NTExecutionDTO.getPk().replace(" ", "%20");
			else
				downloadJsonUrl = ipAddress + "/DashboardServer/v2/ddr/pagedump?";
			String cbObject = "{\"path\":\"" + ipAddress + "\",\"product\":\"netstorm\",\"testRun\": " + testRun
					+ ",\"radRunPhase\":\"\"," + "\"rptRunTime\":\"\",\"startTime\":\"\",\"endTime\":\"\",\"startDate\":\"\",\"endDate\":\"\",\"duration\":\"\","
					+ "\"isNDEMode\":\"false\",\"flagOfDrillDown\":\"no\",\"userName\":\"cavisson\",\"strFailedPage\":\"\",\"strFailedSession\":\"\","
					+ "\"strOtherFailedPage\":\"\",\"strOtherFailedSession\":\"\",\"strPageName\":\"\",\"strScriptName\":\"\",\"timeType\":\"\",\"limit\":200,\"offset\":0,\"showCount\":false}";

			Log.debugLog(className, "insertDataInExecutionReportTable", "", "", " request url -==> " + downloadJsonUrl);
			Log.debugLog(className, "insertDataInExecutionReportTable", "", "", " request data ==> " + cbObject);
			long t = System.currentTimeMillis();
			String inputLine = NTUtils.cavTokenPost(downloadJsonUrl, cbObject);
			long queryTime = System.currentTimeMillis() - t;
			Log.debugLog(className, "insertDataInExecutionReportTable", "", "", " data-==> " + inputLine);
			Log.queryDurationLog(className, "insertDataInExecutionReportTable", -1, queryTime, downloadJsonUrl);
			JsonArray downloadJson = (inputLine != null)?parser.parse(inputLine).getAsJsonObject().get("downloadJson").getAsJsonArray():null;
			for (int i = 0; i < downloadJson.size(); i++) {
				JsonObject jsonObject = downloadJson.get(i).getAsJsonObject();
				if (!jsonObject.get("sessionStatus").getAsString().equals("Success")) {
					// Script metadata comes from the local copy of the script's flow file for that
					// page; null leaves type, url and selector at "-".
					scriptObjectJson = getScriptData(jsonObject.get("scriptName").getAsString(), jsonObject.get("pageName").getAsString(), ipAddress, jsonObject.get("projectName").getAsString(), jsonObject.get("subProjectName").getAsString(), userName);
					// Defaults "-" and 0 fill columns whose JSON value is missing or null.
					BigInteger startTime = new BigInteger("0"), pageResponseTime = new BigInteger("0");
					String scriptName = "-", pageName = "-", pageStatus = "-", sessionStatus = "-", type = "-", url = "-", selector = "-";

					if (jsonObject.get("startTime") != null && !jsonObject.get("startTime").isJsonNull())
						startTime = jsonObject.get("startTime").getAsBigInteger();

					if (jsonObject.get("scriptName") != null && !jsonObject.get("scriptName").isJsonNull())
						scriptName = jsonObject.get("scriptName").getAsString();

					if (jsonObject.get("pageName") != null && !jsonObject.get("pageName").isJsonNull())
						pageName = jsonObject.get("pageName").getAsString();

					if (jsonObject.get("pageStatus") != null && !jsonObject.get("pageStatus").isJsonNull())
						pageStatus = jsonObject.get("pageStatus").getAsString();

					if (jsonObject.get("sessionStatus") != null && !jsonObject.get("sessionStatus").isJsonNull())
						sessionStatus = jsonObject.get("sessionStatus").getAsString();

					if (jsonObject.get("pageResponseTime") != null && !jsonObject.get("pageResponseTime").isJsonNull())
						pageResponseTime = jsonObject.get("pageResponseTime").getAsBigInteger();

					if (scriptObjectJson != null && scriptObjectJson.get("action") != null && !scriptObjectJson.get("action").isJsonNull())
						type = scriptObjectJson.get("action").getAsString();

					if (scriptObjectJson != null && scriptObjectJson.get("url") != null && !scriptObjectJson.get("url").isJsonNull())
						url = scriptObjectJson.get("url").getAsString();

					if (scriptObjectJson != null && scriptObjectJson.get("csspath") != null && !scriptObjectJson.get("csspath").isJsonNull())
						selector = scriptObjectJson.get("csspath").getAsString();

					// quotes in values are escaped for the SQL literal
					String query = "insert into ntexecutionreporttable_"+Config.getClientId()+" (testrun,starttime,scriptname,pagename,pagestatus,sessionstatus,type,url,selector,pageresponsetime) "
							+ " values (" + testRun + "," + startTime + ",'" + scriptName.replace("'", "''") + "','" + pageName.replace("'", "''") + "','" + pageStatus.replace("'", "''") + "','" + sessionStatus.replace("'", "''") + "','" + type.replace("'", "''") + "','" + url.replace("'", "''")
							+ "','" + selector.replace("'", "''") + "'," + pageResponseTime + ")";

					Log.debugLog(className, "insertDataInExecutionReportTable", "", "", " query- " + query);

					t = System.currentTimeMillis();
					DBConnectionManager.insertQuery(query);
					queryTime = System.currentTimeMillis() - t;
					Log.queryDurationLog(className, "insertDataInExecutionReportTable", -1, queryTime, query);
				}
			}
		} catch (Exception e) {
			Log.stackTraceLog(className, "insertData", "", "", "Exception:", e);
		}
	}

	/********
	 * get script details from flow file of slave machine
	 * param: velocityscript name ,velocitypage name
	 * 
	 ***************/

	@SuppressWarnings("unchecked")
	private JsonObject getScriptData(String su, String pageName, String ipAddress, String ProjectName, String subProjectName, String userName) {

		// Builds the path of a script's flow.c in the user's active work profile and returns the
		// named page's attributes as JSON, or null when the page or file cannot be read.
		String scriptFilePath = null;
		String scriptInfo = "";
		try {

			if (userName == null || userName.equals(""))
				userName = "dorrerio";

			String scriptDir = (userName.equals("dorrerio")) ? "admin" : userName;
			String scriptLocation = "/workspace/"+ scriptDir + "/" + TestAssetUtility.getActiveWorkProfile(userName)
			+ "/dorrerio/";
   
			// Example: "default/default/login" becomes "login" before the path is built.
			if(su.contains("default/default/"))
			    su = su.replace("default/default/", "");

			scriptFilePath = scriptLocation + ProjectName + "/" + subProjectName + "/scripts/" + su + "/flow.c";
			scriptInfo = getPageWiseScriptInfo(Config.getWorkPath() + scriptFilePath, pageName);

			if (Log.getDebugLevel() > 3)
                Log.debugLog(className, "getScriptData", "", "", "page info- " + scriptInfo);
			if (scriptInfo == null)
				return null;
			return (JsonObject) parser.parse(scriptInfo);
		} catch (Exception e) {
			Log.stackTraceLog(className, "getScriptData", "", "", "Exception:", e);
		}
		return null;
	}

	public String getPageWiseScriptInfo(String filePath, String pageName) {
		try {
			if (Log.getDebugLevel() > 3)
                Log.debugLog(className, "getPageWiseScriptInfo", "", "", "page name - " + pageName + " , scriptFilePath " + filePath);
			// Parsing replaces whatever ntScriptUtils held before, so only this file's pages are
			// looked up.
			ntScriptUtils.parseScript(filePath);
			if (ntScriptUtils.getPageAtrributes(pageName) == null) {
				return null;
			}

			return ntScriptUtils.getPageAtrributes(pageName).toString();

		} catch (Exception e) {
			Log.stackTraceLog(className, "getScriptPageWiseInfo", "", "", "Exception:", e);
		}
		return null;
	}

	private JsonObject getKeywordListToBeRemove() {
		// create object
		ResultSet rs = null;
		String query = "";
		try {
			String table = "ntscenariokeywordtable";
			// The table is created and filled only when it is missing, so later CSV changes are
			// not reloaded.
			if (!NTQueryUtils.isExistTable(table, Config.getClientId())) {

				// Create Table
				query = "create table " + table + "_" + Config.getClientId() + " (name varchar(256),type smallint)";
				long t = System.currentTimeMillis();
				DBConnectionManager.insertQuery(query);
				long queryTime = System.currentTimeMillis() - t;
				Log.queryDurationLog(className, "getKeywordListToBeRemove", -1, queryTime, query);

				if (Log.getDebugLevel() > 2)
					Log.debugLog(className, "getKeywordListToBeRemove", "", "", "table getKeywordListToBeRemove_" + Config.getClientId()
							+ " created successfully");

				// copy keyword data from csv into the table
				String path = Config.getWorkPath() + "/webapps/nettest/reports/scenariosKeyword.csv";
				String copyTable = table + "_" + Config.getClientId();
				Log.debugLog(className, "getKeywordListToBeRemove", "", "", "path-"+path+" , table-"+copyTable);
				NTQueryUtils.copyDataFromCsvToDB(path, copyTable, "(name,type)");

				if (Log.getDebugLevel() > 2)
					Log.debugLog(className, "getKeywordListToBeRemove", "", "", "data copied in table getKeywordListToBeRemove_"
							+ Config.getClientId() + " successfully");
			}
			query = "SELECT name from " + table + "_"+Config.getClientId()+" where type = 0";

			Log.debugLog(className, "getKeywordListToBeRemove", "", "", "query " + query);
			long t = System.currentTimeMillis();
			rs = DBConnectionManager.executeQuery(query);
			long queryTime = System.currentTimeMillis() - t;
			Log.queryDurationLog(className, "getKeywordListToBeRemove", -1, queryTime, query);

			JsonObject unusedkeyword = new JsonObject();
			while (rs.next()) {
				String name = rs.getString("name");
				// Each name is "KEY value" split at the first space. Example: "A B C" gives key
				// "A" and value "B C"; a name with no space throws and the method returns null.
				unusedkeyword.addProperty(name.split(" ", 2)[0], name.split(" ", 2)[1]);
			}

			return unusedkeyword;
		} catch (Exception e) {
			Log.stackTraceLog(className, "getKeywordListToBeRemove", "", "", "Exception:", e);
		}
		return null;
	}

	private boolean isExecutionCompleted(int testRun) {
		// True only when the last matching row's completed value is 0; no row leaves -1 and gives
		// false, as does any error.
		ResultSet rs = null;
		String query = "";
		int count = -1;
		try {
			query = "select completed from  nttestplanexecution_" + Config.getClientId() + " where netstormtr = "
					+ testRun;
			Log.debugLog(className, "isExecutionCompleted", "", "", "query " + query);
			long t = System.currentTimeMillis();
			rs = DBConnectionManager.executeQuery(query);
			long queryTime = System.currentTimeMillis() - t;
			Log.queryDurationLog(className, "isExecutionCompleted", -1, queryTime, query);

			while (rs.next()) {
				count = rs.getInt("completed");
			}

			Log.debugLog(className, "isExecutionCompleted", "", "", "result-- " + count);
			if (count != 0)
				return false;
			else
				return true;
		} catch (Exception e) {
			Log.stackTraceLog(className, "isExecutionCompleted", "", "", "Exception", e);
			return false;
		}
	}

	private JsonObject getKeywordListToBeAdd(JsonObject keyword) {

		ResultSet rs = null;
		String query = "";
		try {

			query = "SELECT name from ntscenariokeywordtable_"+Config.getClientId()+" where type = 1";
			Log.debugLog(className, "getKeywordListToBeAdd", "", "", "query " + query);
			long t = System.currentTimeMillis();
			rs = DBConnectionManager.executeQuery(query);
			long queryTime = System.currentTimeMillis() - t;
			Log.queryDurationLog(className, "getKeywordListToBeAdd", -1, queryTime, query);
			while (rs.next()) {
				String name = rs.getString("name");
				name = name.trim();
				// Same first-space split as the type-0 keywords.
				String key = name.split(" ", 2)[0];
				String value = name.split(" ", 2)[1];
				if (!keyword.has(key.trim())) {
					keyword.addProperty(key, value);
				}
			}

			return keyword;
		} catch (Exception e) {
			Log.stackTraceLog(className, "getKeywordListToBeRemove", "", "", "Exception:", e);
		}
		return null;
	}

	private void generateAlert(String ServerIP, int superTr, String alertMsg, int severity, String pk) {
		// Posts a custom alert with run number, message and severity to the given host's alert
		// service; the reply is only logged and failures are swallowed.
		Log.debugLog(className, "generateAlert", "", "", "Method Start- address- " + ServerIP + "  , testRun- " + superTr);
		try {
			String alertUrl = ServerIP + "/DashboardServer/web/AlertDataService/genCustomAlert";

			// The message is placed between quotes in the JSON body as it is.
			String cbObject = "{\"trNum\":\"" + String.valueOf(superTr).toString() + "\",\"alertMessage\":\"" + alertMsg.toString() + "\",\"alertSeverity\":\"" + String.valueOf(severity).toString() + "\",\"policyName\":\"\"}"; 
			
			// Execute req using auth_token or CAV_auth_token based on web request

			long t = System.currentTimeMillis();
			String inputLine = NTUtils.cavTokenPost(alertUrl, cbObject);
					
			long queryTime = System.currentTimeMillis() - t;
			Log.debugLog(className, "generateAlert", "", "", "CAV_TOKEN data- " + inputLine);	
			Log.queryDurationLog(className, "generateAlert", -1, queryTime, alertUrl);
		} catch (Exception e) {
			Log.stackTraceLog(className, "generateAlert", "", "", "Exception", e);
		}
	}
	
	void deleteMonitorProfile(String ChildTRErrorFilePath) {
		// Deletes the nt_cluster_ monitor profile named by the sixth pipe-separated field of the
		// first line of TestRunStatus.txt. Example: "a|b|c|d|e|57" removes nt_cluster_57.mprof.
		try {
			Vector<String> testRunStatusList = NTUtils.readReport(ChildTRErrorFilePath + "TestRunStatus.txt");
			if(testRunStatusList != null) {
				String monitorProfile = Config.getWorkPath() + "/mprof/" + "nt_cluster_"+ testRunStatusList.get(0).split("\\|")[5]+ ".mprof" ;
				if(new File(monitorProfile).exists()) {
					new File(monitorProfile).delete();
					 if (Log.getDebugLevel() > 2)
							Log.debugLog(className, "deleteMonitorProfile", "", "", "Monitor Profile "+ testRunStatusList.get(0).split("\\|")[5] + " deleted successfully");
				}
			}
		}catch (Exception e) {
			Log.stackTraceLog(className, "deleteMonitorProfile", "", "", "Exception", e);
		}
	}

	public JsonArray getScriptDetailsFromWorker(String host, String controllName, String scriptLoc, String tag
	        , HashMap<String, Integer> scriptExist,String user,String netstormVersion) {
        
        // Lists entries under a user's script location on a worker and returns project, subproject
        // or script names as JSON objects, marking scripts found in scriptExist with flag 1.
        Log.debugLog(className, "getScriptDetailsFromWorker", "", "", "slaveHost => " + host + " | controllerName => " 
               + controllName + " | TestScriptPath=> " + scriptLoc + " | tagName => " + tag);
        
        JsonArray nt_TStable = new JsonArray();
        BufferedReader reader = null;
        try {
           
            // Empty user falls back to the default account, mapped to "admin" below as elsewhere
            // in this class.
            if(user == null || user.equals(""))
                user = "dorrerio";
            
            String tmpFile = "/tmp/script_" + host + ".txt";
            String scriptLocation = (user.equals("dorrerio")) ? "admin" : user;
            String scriptLoc1 = "/home/dorrerio/" + controllName + "/workspace/"+ scriptLocation + "/" + TestAssetUtility.getActiveWorkProfile(user) + "/dorrerio" +scriptLoc;

            // Ex. /home/dorrerio/controls_name/workspace/etc/""profile_name"/cavinnson/<project>/<subProject>/*
            String remoteCmd = "ls -d " + quoteForShell(scriptLoc1) + "*";
            // The array form passes each value as one argument with no local shell; the remote
            // path is single-quoted and the "*" outside the quotes stays a glob for the remote ls.
            // nCMD is only a log copy.
            String[] cmdArray = new String[] { "nsu_server_admin", "-s", "127.0.0.1", "-X", host, "-Y", user, "-Z", netstormVersion, "-z", "0", "-c", remoteCmd };
            String nCMD = "nsu_server_admin -s 127.0.0.1  -X " + host + " -Y " + user + " -Z "+ netstormVersion +" -z 0"+" -c \"" + remoteCmd + "\"";
            Log.debugLog(className, "getScriptDetailsFromWorker", "", "", "nCMD ---->  " +nCMD);
            
            Process process = Runtime.getRuntime().exec(cmdArray);
            int exitVal = 0;
                    
            reader = new BufferedReader(new InputStreamReader(process.getInputStream()));
            
            // if user want project list va subproject then tag is passed as project or subproject
          if (tag.equals("Project") || tag.equals("SubProject") || tag.equals("subproject")) {
              String line1 = "";
              while ((line1 = reader.readLine()) != null) {
                  // Entries with spaces or dots are skipped, and only the last path segment is
                  // kept. Example: "/a/b/projA" gives "projA"; "x.txt" is dropped.
                  if (!line1.contains(" ") && !line1.equals("") && !line1.contains(".")) 
                             {
                      if (line1.contains("/"))
                          line1 = line1.split("/")[line1.split("/").length - 1];
                      JsonObject arr = new JsonObject();
                      arr.addProperty(tag, line1);
                      nt_TStable.add(arr);
                     }
              }
          }
          if (tag.equals("scriptName")) {
              Log.debugLog(className, "getScriptDetailsFromWorker", "", "",  "tagName:----> " +tag );
            String line = "";
              while ((line = reader.readLine()) != null) {
                  line = line.trim();
                  if (!line.contains(" ") && !line.equals("") && !line.contains(".")) {
                      if (line.contains("/"))
                          line = line.split("/")[line.split("/").length - 1];
                      JsonObject obj = new JsonObject();
                      // scriptExist marks names already known: 1 if present, 0 otherwise.
                      if (scriptExist.containsKey(line)) {
                          obj.addProperty("ScriptName", line);
                          obj.addProperty("flag", 1);
                      } else {
                          obj.addProperty("ScriptName", line);
                          obj.addProperty("flag", 0);

                      }
                      nt_TStable.add(obj);
                  }
              }

          }
            
            // Output is read fully before waitFor so the process is not left waiting on a full
            // pipe.
            exitVal = process.waitFor();
            if (exitVal == 0) {
                exitVal = process.exitValue();
                if(exitVal != 0) {
                    Log.cmdLog(className, "getControllerName", "Command execution error -", nCMD, " exitValue:- " + exitVal);
                }
            }
            else {
                Log.cmdLog(className, "getControllerName", "Command execution error -", nCMD, " exitValue:- " + exitVal);
            }
        }catch(Exception e) {
            Log.stackTraceLog(className, "getScriptDetailsFromWorker", "", "", "Exception:" , e);
        } finally {
            try{
                if(reader != null)
                    reader.close();
            }catch(Exception ex) {
                 Log.stackTraceLog(className, "getScriptDetailsFromWorker", "", "","Exception-" , ex);
            }
        }
        
      return nt_TStable;
    }

	static String quoteForShell(String value) {
		// Wraps a value in single quotes, turning each inner quote into '\''. Example: it's
		// becomes 'it'\''s'; null gives ''.
		if (value == null)
			return "''";
		return "'" + value.replace("'", "'\\''") + "'";
	}

	public String processTestrunoutFile(String path, String scriptName, int testRunNum) {
		// Reads a script's debug_trace.log under the work path, or the copy in the super run's TR
		// folder, and returns its transactions as a JSON array string; an IO failure returns null.
		Log.debugLog(className, "processTestrunoutFile", "", "", "path -->  " + path + "scriptName => " + scriptName);
		String finalPath = Config.getWorkPath() + "/" + path;
		JsonArray transactionsArray = new JsonArray();
		String filePath = finalPath + "/debug_trace.log";
		// The search starts before the last character, so a trailing "/" is ignored. Example:
		// "/w/logs/TR5/abc" gives ReportsDir "/w/logs/TR5/" and scriptDir "abc".
		String ReportsDir = finalPath.substring(0, finalPath.lastIndexOf('/', finalPath.length() - 2) + 1);
		String scriptDir = finalPath.substring(finalPath.lastIndexOf('/', finalPath.length() - 2) + 1);

		File file = new File(filePath);
		if (!file.exists()) {
		    // Update the file path to use the external directory
		    filePath = ReportsDir + "TR" + testRunNum + "/TR/" + scriptDir + "/debug_trace.log";
		}

		try (BufferedReader reader = new BufferedReader(new FileReader(filePath))) {

			// Trim the scriptName to avoid any whitespace issues
			scriptName = scriptName.trim();

			// skip the header line
			String line;
			// The first line is a header.
			reader.readLine();

			while ((line = reader.readLine()) != null) {
				String[] parts = line.trim().split("\\|");
				// Fields: 0 time, 2 script name, 3 transaction, 15 message; lines for other
				// scripts are skipped.
				if (parts.length < 2 || !scriptName.equals(parts[2].trim()))
					continue;

				JsonObject jsonObject = new JsonObject();
				jsonObject.addProperty("transactionName", parts[3].trim());
				jsonObject.addProperty("time", parts[0].trim());
				jsonObject.addProperty("Status", "");
				System.out.println("msg :- " + parts[15].trim());
				jsonObject.addProperty("msg", parts[15].trim());
				transactionsArray.add(jsonObject);
			}
			return transactionsArray.toString();
		} catch (IOException e) {
			Log.stackTraceLog(className, "processLogFile", "", "", "Exception-", e);
			return null;
		}
	}

	public static String processLogFile(String path, String scriptName,int testRunNum) {
		// Reads a script's execution log, falling back to the copy in the super run's TR folder,
		// builds one entry per transaction of that script with Status and msg taken from field 14,
		// reads TestRunOutput.log, and returns the entries sorted by time.
		Log.debugLog(className, "processLogFile", "", "", "path -->  " + path + "scriptName => " + scriptName);
		String finalPath = Config.getWorkPath() + "/" + path;
		JsonArray transactionsArray = new JsonArray();
		String filePath = finalPath + "/execution_log/script_execution.log";
		// Example: "/w/logs/TR5/grp/abc" gives ReportsDir "/w/logs/TR5/", intermediaryDir "grp"
		// and scriptDir "abc".
		String ReportsDir = finalPath.substring(0, finalPath.lastIndexOf('/', finalPath.lastIndexOf('/') - 1) + 1);
		
		// Extract the first part of the directory
		String intermediaryDir = finalPath.substring(finalPath.lastIndexOf('/', finalPath.lastIndexOf('/') - 1) + 1,
							         finalPath.lastIndexOf('/'));
		String scriptDir = finalPath.substring(finalPath.lastIndexOf('/') + 1);
		

		File file = new File(filePath);
		if (!file.exists()) {
		    // Update the file path to use the external directory
		    filePath = ReportsDir + "TR" + testRunNum + "/TR/"+intermediaryDir+"/" +scriptDir+"/execution_log/script_execution.log";
		}
		
		try (BufferedReader reader = new BufferedReader(new FileReader(filePath))) {

			// Trim the scriptName to avoid any whitespace issues
			scriptName = scriptName.trim();

			// Read the file line by line
			String line;
			// Two header lines are skipped.
			reader.readLine();
			reader.readLine();

			while ((line = reader.readLine()) != null) {
				// Split the line based on '|' (pipe delimiter)
				line = line.trim();
				String[] parts = line.split("\\|");

				if (parts.length >= 2) { // Ensure there are enough parts
					// Compare the scriptName with the value at index 2
					if (scriptName.equals(parts[2].trim())) {
						JsonObject jsonObject = new JsonObject();
						
						jsonObject.addProperty("transactionName", parts[3].trim());
						jsonObject.addProperty("time", parts[0].trim());
						// Field 14 holds key=value pairs ending in ";". Example:
						// "Status=Pass;MSG=ok;" gives Status "Pass" and msg "ok".
						String[] split1 = parts[14].trim().split("Status=");
						if (split1.length > 1) {
								String[] split2 = split1[1].split(";");
								System.out.println("statusParts[0].trim() :- "+split2[0].trim());
								jsonObject.addProperty("Status", split2[0].trim());
							}
						if(parts[14].trim().contains("MSG=")) {
							String[] split21 = parts[14].trim().split("MSG=");
							String[] split22 = split21[1].split(";");
							System.out.println("msgParts1[0].trim() :-  "+split22[0].trim());
							jsonObject.addProperty("msg", split22[0].trim());
						}
						transactionsArray.add(jsonObject);
					}
				}
			}

			// TestRunOutput.log is read from the script folder's parent, or from the same parent
			// inside the super run's TR folder when that is missing.
			String testrunoutput = finalPath.substring(0, finalPath.lastIndexOf('/') + 1);
			File file1 = new File(testrunoutput);
			if (!file1.exists()) {
			testrunoutput = ReportsDir+"TR"+testRunNum+"/TR/"+intermediaryDir;
			}
			processTestrunoutput(testrunoutput + "/TestRunOutput.log", scriptName, transactionsArray);
			return sortJsonArrayByTime(transactionsArray).toString();
		} catch (IOException e) {

			Log.stackTraceLog(className, "processLogFile", "", "", "Exception-", e);
			return null;
		}
	}
	
	public static JsonArray processTestrunoutput(String path,String scriptName,JsonArray transactionsArray) {
		// Reads TestRunOutput.log: 16-field lines give testLinkId and scriptName entries; 15-field
		// lines for the given script give transaction entries parsed like processLogFile. On an IO
		// error the entries built so far are returned.
		Log.debugLog(className, "processTestrunoutput", "", "", "Method Start :- " +path );
	    JsonArray outputArray = new JsonArray();
	    
	    try (BufferedReader reader = new BufferedReader(new FileReader(path))) {

	        // Read the file line by line
	        String line;
	        while ((line = reader.readLine()) != null) {
	            // Split the line based on pipes
	        	String[] parts = line.trim().split("\\|");
	        	Log.debugLog(className, "processTestrunoutput", "", "", "Line: " + line);
	        	Log.debugLog(className, "processTestrunoutput", "", "", "Parts Length: " + parts.length);
	        	
	        	if (parts.length == 16) {
	        		Log.debugLog(className, "processTestrunoutput", "", "", "parts[15] :- " + parts[15].trim() + " parts[14] "+parts[2].trim());
	        		
	        		JsonObject jsonObject = new JsonObject();
			        jsonObject.addProperty("testLinkId", parts[15].trim());
			        jsonObject.addProperty("scriptName", parts[2].trim());
			        Log.debugLog(className, "processTestrunoutput", "", "", "Adding testLinkId to array: " + jsonObject.toString());
			        outputArray.add(jsonObject);
			        
			        Log.debugLog(className, "processTestrunoutput", "", "", "Adding testLinkId to array: " + outputArray.toString());
	          } else if (parts.length == 15 && scriptName.equals(parts[2].trim())) {
	              // Create a JsonObject for the transaction object
	        	  JsonObject jsonObject = new JsonObject();
					
					jsonObject.addProperty("transactionName", parts[3].trim());
					jsonObject.addProperty("time", parts[0].trim());
					String[] split1 = parts[14].trim().split("Status=");
					if (split1.length > 1) {
							String[] split2 = split1[1].split(";");
							System.out.println("statusParts[0].trim() :- "+split2[0].trim());
							jsonObject.addProperty("Status", split2[0].trim());
						}
					if(parts[14].trim().contains("MSG=")) {
						String[] split21 = parts[14].trim().split("MSG=");
						String[] split22 = split21[1].split(";");
						System.out.println("msgParts1[0].trim() :-  "+split22[0].trim());
						jsonObject.addProperty("msg", split22[0].trim());
					}
					outputArray.add(jsonObject);
	              
	          }
	      }
	        Log.debugLog(className, "processTestrunoutput", "", "", "Final transactionsArray: " + outputArray.toString());
	        System.out.println("transactionsArray :- "+outputArray.toString());
	    } catch (IOException e) {
	        Log.stackTraceLog(className, "processLogFile", "", "", "Exception-", e);
	    }
	    return outputArray;
	}
	
	 /**
	  * Returns a new array with the entries ordered by ascending "time" in MM/dd/yy HH:mm:ss.
	  * Example: "01/02/24 10:00:00" sorts before "01/02/24 10:05:00".
	  */
	 public static JsonArray sortJsonArrayByTime(JsonArray jsonArray) {
		    Log.debugLog(className, "sortJsonArrayByTime", "", "", "Method Start  ");
		    // Convert JsonArray to List<JsonObject>
		    List<JsonObject> list = new ArrayList<>();
		    for (JsonElement element : jsonArray) {
		        list.add(element.getAsJsonObject());
		    }

		    // Define a date format for parsing the 'time' field
		    SimpleDateFormat sdf = new SimpleDateFormat("MM/dd/yy HH:mm:ss");

		    // Sort the list based on the 'time' field
		    list.sort(Comparator.comparing(o -> {
		        String timeString = o.get("time").getAsString();
		        try {
		            return sdf.parse(timeString);
		        } catch (ParseException e) {
		         
		            Log.stackTraceLog(className, "sortJsonArrayByTime", "", "", "Exception-", e);
		            e.printStackTrace();
		            return null;
		        }
		    }));

		    // Convert the sorted list back to JsonArray
		    JsonArray sortedJsonArray = new JsonArray();
		    for (JsonObject jsonObject : list) {
		        sortedJsonArray.add(jsonObject);
		    }

		    return sortedJsonArray;
		}
	 public static boolean CheckRobotInstallation() {
			// Installed means `which robot` printed a path and then `robot --version` either
			// printed "Robot Framework" or exited 0; any exception returns false.
			Log.debugLog(className, "CheckRobotInstallation", "", "", "Method Start");
		    try {
		        // Step 1: Check if robot exists in PATH using `which robot`
		        Process whichProcess = Runtime.getRuntime().exec("which robot");
		        BufferedReader whichReader = new BufferedReader(new InputStreamReader(whichProcess.getInputStream()));
		        String robotPath = whichReader.readLine();

		        if (robotPath == null || robotPath.isEmpty()) {
		        	Log.debugLog(className, "CheckRobotInstallation", "", "", "Robot Framework is NOT installed (command not found).");
		            return false;
		        }

		        // Step 2: Run `robot --version` using bash to load user's environment
		        ProcessBuilder processBuilder = new ProcessBuilder("bash", "-c", "robot --version");
		        // stderr is merged because the version text may arrive on either stream.
		        processBuilder.redirectErrorStream(true);
		        Process process = processBuilder.start();

		        BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()));
		        StringBuilder outputBuilder = new StringBuilder();
		        String line;

		        while ((line = reader.readLine()) != null) {
		            outputBuilder.append(line).append("\n");
		            Log.debugLog(className, "CheckRobotInstallation", "", "", "Output: " + line);
		        }

		        int exitCode = process.waitFor();
		        String output = outputBuilder.toString().trim();
		        boolean isInstalled = output.contains("Robot Framework") || exitCode == 0;

		        // Print debug info
		        Log.debugLog(className, "CheckRobotInstallation", "", "", "Exit Code: " + exitCode);
		        Log.debugLog(className, "CheckRobotInstallation", "", "", "Final Output: " + output);
		        Log.debugLog(className, "CheckRobotInstallation", "", "", "Robot Installed: " + isInstalled);

		        return isInstalled;

		    } catch (Exception e) {
		        Log.errorLog(className, "CheckRobotInstallation", "", "", "Error: " + e.getMessage());
		        return false;
		    }
		}
	 public static boolean CheckBatsInstallation() {
			// Runs `bats --version` in bash with <work path>/.local/bats/bin put before PATH, so a
			// local install is found; true only on exit 0.
			Log.debugLog(className, "CheckBatsInstallation", "", "", "Method Start  ");
	        try {
	            // Define the path to the Bats binary
	            String batsPath = Config.getWorkPath() + "/.local/bats/bin";
	            // Get the current system PATH
	            String systemPath = System.getenv("PATH");
	            // Prepend Bats binary directory to the system PATH
	            String updatedPath = batsPath + ":" + systemPath;
	            // Set the new PATH in the shell session and run the Bats version command
	            ProcessBuilder processBuilder = new ProcessBuilder("bash", "-c", "export PATH=" + updatedPath + " && bats --version");
	            Process process = processBuilder.start();
	            BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()));
	            String line;
	            while ((line = reader.readLine()) != null) {
	               System.out.println(line);
	            }
	            int exitCode = process.waitFor();
	            return exitCode == 0;
	        } catch (Exception e) {
	            System.out.println("An error occurred: " + e.getMessage());
	        }
	        return false;
	    }
	 public static boolean installBatsLocally() throws IOException, InterruptedException {
			// Deletes any old bats-core clone, clones the repository from nt.bats.repo.url or the
			// default public one when that setting is empty, installs into <work
			// path>/.local/bats, then returns whether the version check passes.
			Log.debugLog(className, "installBatsLocally", "", "", "Method Start  ");
	        String installDir = Config.getWorkPath() + "/.local";
	        String batsDir = Config.getWorkPath() + "/bats-core";

	        try {
	            // Remove the existing bats-core directory if it exists
	            File dir = new File(batsDir);
	            if (dir.exists()) {
	                System.out.println("Removing existing directory: " + batsDir);
	                executeCommand("rm -rf " + batsDir);
	            }

	            // Create installation directory if it does not exist
	            File installDirFile = new File(installDir + "/bats");
	            installDirFile.mkdirs();

	            // Clone the bats-core repository
	            System.out.println("Cloning Bats repository to " + batsDir);
	            // the setting nt.bats.repo.url names another repository (e.g. a local one) to clone
	            String batsRepo = Config.getValue("nt.bats.repo.url");
	            // A non-zero exit from any step throws RuntimeException from executeCommand, which
	            // the IOException catch below does not handle, so it reaches the caller.
	            executeCommand("git clone " + (batsRepo.equals("") ? "https://github.com/bats-core/bats-core.git" : batsRepo) + " " + batsDir);

	            // Install Bats
	            System.out.println("Installing Bats...");
	            executeCommand("bash " + batsDir + "/install.sh " + installDir + "/bats");

	            // Add the new Bats binary to the PATH for the current session
	            addBatsToPathTemporarily(installDir + "/bats/bin");

	          if(!CheckBatsInstallation()) {
	            return false;
	          }

	        } catch (IOException e) {
	            System.out.println("An error occurred while installing Bats: " + e.getMessage());
	            return false;
	        }
	        return true;
	    }

	    public static void addBatsToPathTemporarily(String batsBinPath) {
			// Only the java.library.path system property is set; the process environment's PATH is
			// unchanged, so CheckBatsInstallation puts the directory on PATH in its own command.
			Log.debugLog(className, "addBatsToPathTemporarily", "", "", "Method Start  ");
	        // Temporarily add Bats to PATH for the current Java application session
	        String currentPath = System.getenv("PATH");
	        String newPath = batsBinPath + ":" + currentPath;

	        // Set the new PATH for the current process
	        System.setProperty("java.library.path", newPath);

	        System.out.println("Temporarily added Bats to PATH for the current session: " + batsBinPath);
	    }

	    public static void executeCommand(String command) throws IOException, InterruptedException {
			// Runs the command through bash with stderr merged, echoing output, and throws
			// RuntimeException when the exit code is not 0.
			Log.debugLog(className, "executeCommand", "", "", "Method Start  ");
	        ProcessBuilder processBuilder = new ProcessBuilder("bash", "-c", command);
	        processBuilder.redirectErrorStream(true);
	        Process process = processBuilder.start();

	        // Output is drained before waitFor so a chatty command cannot block on a full pipe.
	        try (BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()))) {
	            String line;
	            while ((line = reader.readLine()) != null) {
	                System.out.println(line);
	            }
	        }

	        int exitCode = process.waitFor();
	        if (exitCode != 0) {
	            throw new RuntimeException("Command failed with exit code: " + exitCode);
	        }
	    }
}
