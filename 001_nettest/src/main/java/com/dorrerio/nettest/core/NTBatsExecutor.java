/*
 * Runs Bats and Robot Framework test cases for a super test run by splitting them into batches
 * that the master host and active cluster slaves execute through a REST call, then collects the
 * results on the master. On the master, executeBatFiles builds each batch and copies scripts to
 * slaves with copyToAnotherMachine. It posts each batch with executefile, polls the TestRunStatus
 * file through isAllChildTrCompleted1 until no child run is active, then stops the run and
 * executes the profile post-scripts through setUp. On the executing side,
 * executeBatsInAnotherMachine creates a child run, announces it with getChildTr and runs the cases
 * through commandExecution, which starts bats or robot processes. Each per-case result goes back
 * through slaveToMaster in the shape slaveToMaster1 parses. Batch JSON objects are shared and
 * changed in place, and key spellings differ between stages (superTr and super_tr, TestRunStatus
 * and testRunStatus), so each reader must use the spelling its producer writes.
 */
package com.dorrerio.nettest.core;

import com.dorrerio.nettest.dto.ChildTRStatus;
import com.dorrerio.nettest.dto.NTExecutionDTO;
import com.dorrerio.nettest.dto.SuperTestRunDetails;
import com.dorrerio.nettest.util.Config;
import com.dorrerio.nettest.util.DBConnectionManager;
import com.dorrerio.nettest.util.ExecutionDateTime;
import com.dorrerio.nettest.util.Log;
import com.dorrerio.nettest.util.NTQueryUtils;
import com.dorrerio.nettest.util.NTUtils;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonSyntaxException;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.MalformedURLException;
import java.net.URL;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import pac1.Bean.TestAssetUtility;

/**
 * Instances are started as threads, since setName and start are called on them. run() chooses its
 * job from the thread name, so the name must be set before start.
 */
public class NTBatsExecutor extends NTExecutor {
	private String className = "NTBatsExecutor";
	JsonObject resultObject = null;
	String slaveUrl = "";
	/**
	 * Run settings read throughout executeBatFiles: the test case list, cluster info, master host,
	 * super TR number, status file and repository id.
	 */
	private NTExecutionDTO NTExecutionDTO = null;
	String batsFilePath = "";
	String script = "";
	String batsFile = "";
	String childTRPath = "";
	JsonArray testcase = null;
	String testcase1 = "";
	/**
	 * Batch size. The DTO's max parallel execution value replaces it at the start of
	 * executeBatFiles, so 10 applies only when that method never runs.
	 */
	private int MAX_TESTCASE_PER_RUN = 10;

	/**
	 * Used for the master-side "ExecuteBATScript" thread. resultObject must carry a "status"
	 * string, which executeBatFiles copies into every test case. The DTO's script test details
	 * must be non-null, because the log line calls size() on them.
	 */
	public NTBatsExecutor(JsonObject resultObject, NTExecutionDTO NTExecutionDTO) {
		Log.debugLog(className, "executeBatFiles", "", "", "Size 3 ,..." + NTExecutionDTO.getScriptTestDetails().size());
		this.resultObject = resultObject;
		this.NTExecutionDTO = NTExecutionDTO;
	}

	public NTBatsExecutor(NTExecutionDTO NTExecutionDTO2) {
		this.NTExecutionDTO = NTExecutionDTO2;
	}

	public NTBatsExecutor(JsonArray testcase, String slaveUrl, NTExecutionDTO NTExecutionDTO) {
		this.NTExecutionDTO = NTExecutionDTO;
		this.slaveUrl = slaveUrl;
		this.testcase = testcase;
	}

	public NTBatsExecutor(String batsFilePath, String script, String batsFile, String childTRPath) {
		this.batsFile = batsFile;
		this.batsFilePath = batsFilePath;
		this.script = script;
		this.childTRPath = childTRPath;
	}

	public NTBatsExecutor() {
	}

	/**
	 * Used for the "forchildtest" thread: testcase1 is the JSON array that run() hands to
	 * commandExecution, and slaveUrl is passed along with it.
	 */
	public NTBatsExecutor(String testcase1, String slaveUrl) {
		this.testcase1 = testcase1;
		this.slaveUrl = slaveUrl;
	}

	@Override
	public void run() {

		// Dispatch by thread name. A thread with any other name makes run() return without doing
		// anything.
		if (Thread.currentThread().getName().equals("ExecuteBATScript")) {
			executeBatFiles(resultObject, this.NTExecutionDTO);

		}

		if (Thread.currentThread().getName().equals("forchildtest")) {
			commandExecution(testcase1, slaveUrl);

		}

	}

	public void executeBatFiles(JsonObject resultObject, NTExecutionDTO NTExecutionDTO) {
		if (Log.getDebugLevel() > 3) {
			Log.debugLog(className, "executeBatFiles", "", "", "method start");
		}
		// Each batch sent to one host holds this many items: distinct script files in the Robot
		// branch, test cases in the Shell branch.
		MAX_TESTCASE_PER_RUN = NTExecutionDTO.getMaxParallelExecution();
		Log.debugLog(className, "executeBatFiles", "", "", "MAX_TESTCASE_PER_RUN: " + MAX_TESTCASE_PER_RUN);
		String projectBase = "";
		String scripturl = "";
		// A repository id of -1 or below means there is no repository, and the scripts are then
		// taken from the user's workspace project folder.
		if (NTExecutionDTO.getRepoid() > -1) {
			int repoId = NTExecutionDTO.getRepoid();
			Connection con = null;
			PreparedStatement ps = null;
			ResultSet rs = null;

			try {
				// projectbase names the folder inside the script path that executeBatsScript later
				// uses as the bats working directory. If several rows match, the last one read
				// wins.
				String query = "SELECT projectbase FROM ntrepo_" + Config.getClientId() + " WHERE id = " + repoId;
				Log.debugLog(className, "executeBatFiles", "", "", "query: " + query);
				rs = DBConnectionManager.executeQuery(query);

				while (rs.next()) {
					projectBase = rs.getString("projectbase");
				}
				rs.close();
				// Only one script URL is read, and its directory serves as the folder for every
				// script in the run.
				query = "SELECT scripturl FROM nttestcaserecord_" + Config.getClientId() + " WHERE repoid = " + repoId + " LIMIT 1";
				Log.debugLog(className, "executeBatFiles", "", "", "scriptUrlQuery: " + query);
				rs = DBConnectionManager.executeQuery(query);

				while (rs.next()) {
					scripturl = rs.getString("scripturl");
				}
				Log.debugLog(className, "executeBatFiles", "", "", "scripturl: " + scripturl);

			} catch (SQLException e) {
				Log.stackTraceLog(className, "executeBatFiles", "", "", "Exception:", e);
			} finally {
				NTQueryUtils.closeDBResources(con, ps, rs);
			}
		}
		int childBatchSize = MAX_TESTCASE_PER_RUN;
		String master = "";
		if (NTExecutionDTO.getUserName() != "") {
			master = NTExecutionDTO.getUserName();
		}

		// A null or empty user name falls back to appuser, whose workspace folder is named admin.
		if (master == null || master.equals("")) {
			master = "appuser";
		}

		String usernamePath = master.equals("appuser") ? "admin" : master;

		// The user's active work profile selects the profile folder under the user's workspace.
		String workProfile = TestAssetUtility.getActiveWorkProfile(master);
		// the scripts folder that the script import and getBatsList use (workspace/admin/<profile>/dorrerio/...)
		usernamePath = usernamePath + "/" + workProfile + "/dorrerio/";
		boolean cluster_Enabled = false;

		String slavehost = "";
		String path;
		if (NTExecutionDTO.getRepoid() > -1) {
			// Keeps the script URL up to and including its last slash, so
			// "repo/proj/tests/login.robot" gives <work>/workspace/repo/proj/tests/. With no
			// record, scripturl is empty, lastIndexOf returns -1, the substring is empty, and the
			// result is <work>/workspace/.
			path = Config.getWorkPath() + "/workspace/" + scripturl.substring(0, scripturl.lastIndexOf('/') + 1);
		} else {
			path = Config.getWorkPath() + "/workspace/" + usernamePath + NTExecutionDTO.getSubProjectName() + "/"
					+ NTExecutionDTO.getProjectName() + "/scripts/";
		}		
		// Master-side copy of the folder. Slave batches send it as batsFilePath1, so
		// copyToAnotherMachine knows the source folder while path is reassigned to the slave's
		// folder.
		String masterPath = path;
		int bats_ChildIndex = 0;
		
		// These JsonObjects belong to the DTO, and the loops below add properties to them in
		// place. Later rounds overwrite values set by earlier ones, so each batch must be
		// serialized with toString before the next round.
		JsonArray testcaseDetails = NTExecutionDTO.getScriptTestDetails();
		int totalMasterTestCases = testcaseDetails.size();
		String controllerName = "";
		if (NTExecutionDTO.getCLUSTER_INFO() != null) {
			// Clustering needs both the cluster info and its enableCluster flag. Without cluster
			// info, no slave is considered at all.
			cluster_Enabled = NTExecutionDTO.getCLUSTER_INFO().get("enableCluster").getAsBoolean();
		}
		JsonObject clusterInfo = NTExecutionDTO.getCLUSTER_INFO();
		Log.debugLog(className, "executeBatFiles", "", "", "script type: " + NTExecutionDTO.getScriptType());

		// Robot batches are built per script file, so the distinct script names are collected
		// first. HashSet order is unspecified, so the order in which scripts are dealt out to
		// hosts is unspecified too.
		Set<String> uniqueScripts = new HashSet<String>();

		for (int i = 0; i < testcaseDetails.size(); i++) {
			JsonObject testcase = testcaseDetails.get(i).getAsJsonObject();
			String sequenceId = testcase.get("sequence").getAsString();
			String scriptName = testcase.get("scriptName").getAsString();
			
			uniqueScripts.add(scriptName);
		}
		List<String> allScript=new ArrayList<String>(uniqueScripts);
		Log.debugLog(className, "executeBatFiles", "", "", "allScript : " + allScript + "size ==>" + allScript.size());
		// Collects a {childTR, Slave} pair for every slave batch. After completion, each pair
		// starts a thread that copies that child run back.
		JsonArray slaves = new JsonArray();
		
		int numScripts = allScript.size();
		

		// Robot rounds: the master takes the next childBatchSize scripts, then each eligible slave
		// takes the following childBatchSize. With a size of 2, scripts [a,b,c,d,e] and one active
		// slave, round one sends a,b to the master and c,d to the slave (index 0 to 4), and round
		// two sends e to the master.
		if (NTExecutionDTO.getScriptType().contains("Robot")) {		
			while (bats_ChildIndex < numScripts) {
				JsonArray currentBatch = new JsonArray();
				if (NTExecutionDTO.getScriptType().contains("Robot")) {				
						// The script index range is capped at numScripts, so the last batch can be
						// smaller than childBatchSize.
						for (int i = bats_ChildIndex; i < Math.min(bats_ChildIndex + childBatchSize, numScripts); i++) {
							   String s1=allScript.get(i);
							   for(int j=0;j<testcaseDetails.size();j++){
								   JsonObject testcaseData = testcaseDetails.get(j).getAsJsonObject();
								   Log.debugLog(className, "executeBatFiles", "", "", "script1 ==> "+s1+ " script  ==> "+testcaseData.get("scriptName").getAsString());
								   // A test case joins the batch when its scriptName is contained
								   // in the batched script name, which includes an exact match.
								   // Every test case of one script therefore goes to the same
								   // host.
								   if(s1.contains(testcaseData.get("scriptName").getAsString())){
									   JsonObject Object=testcaseDetails.get(j).getAsJsonObject();
									// Add additional properties to the test case JSON object
										Object.addProperty("superTr", NTExecutionDTO.getSUPER_TR());
										Object.addProperty("host", NTExecutionDTO.getHost());
										Object.addProperty("TestRunStatus",	NTExecutionDTO.getTestRunStatusFile().getAbsolutePath());
										// The status from resultObject is copied onto every case,
										// and the executing side sends it back with each result.
										Object.addProperty("status", resultObject.get("status").getAsString());
										Object.addProperty("slave", NTExecutionDTO.getSlaveId());
										Object.addProperty("slavehost", NTExecutionDTO.getHost());
										// batsFilePath is the folder in which the executing host
										// finds the script. For master batches it is the master
										// path.
										Object.addProperty("batsFilePath", path);
										Object.addProperty("projectbase", projectBase);
										currentBatch.add(Object);
								   }
							   }					
						}
						
						// Before each master batch, waits in 10-second steps until no child run in
						// the super TR's status file is active, so only one round runs at a time.
						// isAllChildTrCompleted1 returns true on any read error, which also ends
						// this wait.
						while(!isAllChildTrCompleted1(NTExecutionDTO.getSUPER_TR(),NTExecutionDTO.getPk()))
						{
							try {
								Thread.sleep(10000);
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
						}
							// The child TR number of the master batch is not stored. Only slave
							// runs are recorded for copying back.
							int ChildTr=executefile(currentBatch.toString(), NTExecutionDTO.getHost());					
						// Increment bats_ChildIndex
						bats_ChildIndex += childBatchSize;

						// Ensure bats_ChildIndex does not exceed numScripts
						if (bats_ChildIndex > numScripts) {
							bats_ChildIndex = numScripts;
						}

						if (clusterInfo != null) {
							JsonArray slaves1 = clusterInfo.get("slaves").getAsJsonArray();

							for (int k = 0; k < slaves1.size(); k++) {
								slavehost = slaves1.get(k).getAsJsonObject().get("slave").getAsString();
								int id = slaves1.get(k).getAsJsonObject().get("id").getAsInt();
								boolean active = slaves1.get(k).getAsJsonObject().get("active").getAsBoolean();
								// A slave takes a batch only when clustering is on, the slave is
								// active, its URL is non-empty and differs from the master's, and
								// the index is below the total test case count. Each eligible
								// slave in list order takes the next batch in turn.
								if (cluster_Enabled && bats_ChildIndex < totalMasterTestCases && !slavehost.equals("") && !slavehost.equals(NTExecutionDTO.getHost())
										&& active == true) {
									currentBatch = new JsonArray();
									controllerName = getControllerName(slavehost, NTExecutionDTO.getCLUSTER_INFO());
									// Slave folders copy the master layout under
									// /home/appuser/<controllerName>. The controller name is
									// looked up in the cluster info for that slave URL.
									String slaveInstallPath = "/home/appuser/"+controllerName;
									if (NTExecutionDTO.getRepoid() > -1) {
										path = slaveInstallPath + "/workspace/" + scripturl.substring(0, scripturl.lastIndexOf('/') + 1);
									} else {
										path = slaveInstallPath + "/workspace/" + usernamePath + NTExecutionDTO.getSubProjectName() + "/"
												+ NTExecutionDTO.getProjectName() + "/scripts/";
									}
									
									for (int i = bats_ChildIndex; i < Math.min(bats_ChildIndex + childBatchSize, numScripts); i++) {
										 String s1=allScript.get(i);
										   for(int j=0;j<testcaseDetails.size();j++){
											   JsonObject testcaseData = testcaseDetails.get(j).getAsJsonObject();
											   if(s1.contains(testcaseData.get("scriptName").getAsString())){
												   JsonObject Object=testcaseDetails.get(j).getAsJsonObject();
												// Add additional properties to the test case JSON object
													Object.addProperty("superTr", NTExecutionDTO.getSUPER_TR());
													Object.addProperty("host", NTExecutionDTO.getHost());
													Object.addProperty("TestRunStatus",	NTExecutionDTO.getTestRunStatusFile().getAbsolutePath());
													Object.addProperty("status", resultObject.get("status").getAsString());
													Object.addProperty("slave", NTExecutionDTO.getSlaveId());
													Object.addProperty("slavehost", NTExecutionDTO.getHost());
													Object.addProperty("batsFilePath", path);
													// copyToAnotherMachine requires batsFilePath1 and
													// reads it as the source folder on this machine.
													Object.addProperty("batsFilePath1", masterPath);
													Object.addProperty("projectbase", projectBase);
													currentBatch.add(Object);
											   }
										   }						
									}
									// Copy scripts to the slave machine
									copyToAnotherMachine(currentBatch, slavehost, NTExecutionDTO);

									// Execute the files on the slave and retrieve the child test run (childTR) ID
									 ChildTr = executefile(currentBatch.toString(), slavehost);
									
									// Increment bats_ChildIndex
									bats_ChildIndex += childBatchSize;
									// Records the slave's child run so that it can be copied back
									// to the master once all runs finish.
									JsonObject childTr = new JsonObject();
									childTr.addProperty("childTR", ChildTr);
									childTr.addProperty("Slave", slavehost);
									slaves.add(childTr);
								}
							}
						}					
				}
			}
		}
		// Shell rounds deal out test cases by their position in testcaseDetails, not distinct
		// scripts. Rounds do not wait for each other, so every batch is posted as fast as the loop
		// runs, and completion is awaited only once, after the loop.
		if (NTExecutionDTO.getScriptType().contains("Shell")) {
			while (bats_ChildIndex < totalMasterTestCases) {
				JsonArray currentBatch = new JsonArray();
				if (NTExecutionDTO.getScriptType().contains("Shell")) {
					// Example with a size of 3, seven test cases and one active slave: the master
					// gets cases 0-2, the slave gets 3-5, and the next round gives case 6 to the
					// master.
					for (int i = bats_ChildIndex; i < Math.min(bats_ChildIndex + childBatchSize, totalMasterTestCases); i++) {
						// Get current test case details
						JsonObject testcase = testcaseDetails.get(i).getAsJsonObject();

						// Add additional properties to the test case JSON object
						testcase.addProperty("superTr", NTExecutionDTO.getSUPER_TR());
						testcase.addProperty("host", NTExecutionDTO.getHost());
						testcase.addProperty("TestRunStatus",	NTExecutionDTO.getTestRunStatusFile().getAbsolutePath());
						testcase.addProperty("status", resultObject.get("status").getAsString());
						testcase.addProperty("slave", NTExecutionDTO.getSlaveId());
						testcase.addProperty("slavehost", NTExecutionDTO.getHost());
						testcase.addProperty("batsFilePath", path);
						testcase.addProperty("projectbase", projectBase);

						// Add the modified test case to the current batch
						currentBatch.add(testcase);
					}

					// Execute the current batch of tests on the master machine
					int ChildTr=executefile(currentBatch.toString(), NTExecutionDTO.getHost());

					// Increment bats_ChildIndex
					bats_ChildIndex += childBatchSize;

					// Check if cluster information is available for running tests on slave machines
					if (clusterInfo != null) {
						JsonArray slaves1 = clusterInfo.get("slaves").getAsJsonArray();

						for (int k = 0; k < slaves1.size(); k++) {
							slavehost = slaves1.get(k).getAsJsonObject().get("slave").getAsString();
							int id = slaves1.get(k).getAsJsonObject().get("id").getAsInt();
							boolean active = slaves1.get(k).getAsJsonObject().get("active").getAsBoolean();
							if (cluster_Enabled && bats_ChildIndex < totalMasterTestCases && !slavehost.equals("") && !slavehost.equals(NTExecutionDTO.getHost())
									&& active == true) {
								currentBatch = new JsonArray();
								controllerName = getControllerName(slavehost, NTExecutionDTO.getCLUSTER_INFO());
								String slaveInstallPath = "/home/appuser/"+controllerName;
								// Shell slave folders always use the workspace project layout,
								// even when a repository id is set.
								String slaveProjectPath = "";
								slaveProjectPath = slaveInstallPath + "/workspace/" + usernamePath + NTExecutionDTO.getSubProjectName() + "/"
										+ NTExecutionDTO.getProjectName() + "/scripts/";

								if (Log.getDebugLevel() > 3) {
									Log.debugLog(className, "executeBatFiles", "", "",
											"controllerName ,..." + controllerName + " path  " + slaveInstallPath + " masterTestIndex ==> " + bats_ChildIndex);
								}

								for (int i = bats_ChildIndex; i < Math.min(bats_ChildIndex + childBatchSize, totalMasterTestCases); i++) {
									JsonObject testcase = testcaseDetails.get(i).getAsJsonObject();
									testcase.addProperty("superTr", NTExecutionDTO.getSUPER_TR());
									testcase.addProperty("host", NTExecutionDTO.getHost());
									testcase.addProperty("TestRunStatus",	NTExecutionDTO.getTestRunStatusFile().getAbsolutePath());
									testcase.addProperty("status", resultObject.get("status").getAsString());
									// Slave batches carry the slave's cluster id and URL.
									// executeBatsInAnotherMachine passes these back through
									// getChildTr so the master can label the child run.
									testcase.addProperty("slave", id);
									testcase.addProperty("slavehost", slavehost);
									testcase.addProperty("batsFilePath", slaveProjectPath);
									// Master folder that serves as the copy source in
									// copyToAnotherMachine.
									testcase.addProperty("batsFilePath1", path);
									testcase.addProperty("projectbase", projectBase);
									

									currentBatch.add(testcase);
								}

								// Copy scripts to the slave machine
								copyToAnotherMachine(currentBatch, slavehost, NTExecutionDTO);

								// Execute the files on the slave and retrieve the child test run (childTR) ID
								 ChildTr = executefile(currentBatch.toString(), slavehost);
								JsonObject childTr = new JsonObject();
								childTr.addProperty("childTR", ChildTr);
								childTr.addProperty("Slave", slavehost);
								slaves.add(childTr);
								

								// Advances after each slave batch, so the next slave or the next
								// round starts at the following slice.
								bats_ChildIndex += childBatchSize;
							}
						}
					}

					
				}
			}
		}

		// Final wait, in 20-second steps, until no child run is active. Everything after it
		// assumes that all results have arrived.
		boolean flag = isAllChildTrCompleted1(NTExecutionDTO.getSUPER_TR(), NTExecutionDTO.getPk());

		while (!flag) {
			try {
				Thread.sleep(20000);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			flag = isAllChildTrCompleted1(NTExecutionDTO.getSUPER_TR(), NTExecutionDTO.getPk());
		}
		// Order of the closing steps: record completion in the plan table, refresh the status
		// file, start copying the slave child runs, then stop the super run.
		updateTPExecutionTable(this.NTExecutionDTO.getHost(), NTExecutionDTO.getSUPER_TR(), "appuser");
		updateTestRunStatusFile(NTExecutionDTO.getSUPER_TR(), NTExecutionDTO.getTestRunStatusFile());
		if (cluster_Enabled) {
			for (int i = 0; i < slaves.size(); i++) {
				JsonObject childTrObject = slaves.get(i).getAsJsonObject();
				int childTr = childTrObject.get("childTR").getAsInt();
				String slaveHost = childTrObject.get("Slave").getAsString();
				// One thread for each recorded slave child run, built from the child TR number and
				// the slave URL.
				NTTestPlanExecuter NTTestPlanExecuter = new NTTestPlanExecuter(childTr, slaveHost, 0, NTExecutionDTO);
				NTTestPlanExecuter.start();
				NTTestPlanExecuter.setName("copyTRFromSlave");

			}
		}
		stopTestRun(NTExecutionDTO.getSUPER_TR(), this.NTExecutionDTO.getHost(), NTExecutionDTO.getPk());
		
		try {
			ResultSet result = null;
			// Post-scripts are stored per profile as a comma-separated list, and each entry is run
			// by setUp relative to the work path. For example, "/bin/a.sh,/bin/b.sh" runs
			// <work>/bin/a.sh and then <work>/bin/b.sh, waiting for each one. Entries are not
			// trimmed.
			String query = "select postscript from  ntprofilekeywords_" + Config.getClientId() + " where profileid = " + NTExecutionDTO.getTestPlanDetails().profileid;
			Log.debugLog(className, "executeBatFiles", "", "", "query..." + query);

			result = DBConnectionManager.executeQuery(query);
			String postScript = null;
			while (result.next()) {
				postScript = result.getString("postscript");
			}
			if (postScript != null) {
				// This executor is only used to run commands; no thread is started for it.
				NTBatsExecutor ntBatsExecutor = new NTBatsExecutor();
				String[] scripts = postScript.split(",");
				for (int i = 0; i < scripts.length; i++)
					ntBatsExecutor.setUp(scripts[i]);

			}

		} catch (Exception e) {
			// Failures in the post-script step are only logged, because the run has already been
			// stopped.
			Log.stackTraceLog(className, "executeBatFiles", "", "", "Exception-", e);

		}
	}

	/**
	 * Runs one .robot file with robot and a listener. For each output line containing " : PASS" or
	 * " : FAIL", it stores the line on the matching test case and reports it at once through
	 * executeRobotScript. The returned map holds sequence to line for each reported result, and it
	 * is empty if the process prints none.
	 */
	public HashMap<String, String> executeRobotScript1(String localbatsFilePath, String scriptName, ArrayList<String> scriptSequences, JsonArray testcaseDetails) throws IOException {
		// The listener script path is built from the NS_WDIR environment variable. If that
		// variable is unset, the path starts with the text "null".
		String command = System.getenv("NS_WDIR") + "/webapps/nettest/reports/CustomListener.py";
		String filePath = localbatsFilePath + scriptName;

		// robot from the PATH, as CheckRobotInstallation finds it
		String[] commandArray = { "robot", "--listener", command, filePath };

		HashMap<String, String> mp = new HashMap<>();

		Log.debugLog(className, "executeRobotScript", "", "", "Pabot command: " + String.join(" ", commandArray));
		// Passing an array keeps a file path that contains spaces as a single argument.
		Process process = Runtime.getRuntime().exec(commandArray);
		long pid = Config.getPidOfProcess(process);
		try (BufferedReader br = new BufferedReader(new InputStreamReader(process.getInputStream()))) {

			try (BufferedReader errorReader = new BufferedReader(new InputStreamReader(process.getErrorStream()))) {
				// stderr is drained on its own thread while stdout is read here, so neither pipe
				// can fill up and stall robot.
				Thread errorThread = new Thread(() -> {
					try {
						String errorLine;
						while ((errorLine = errorReader.readLine()) != null) {
							System.err.println("Error: " + errorLine);
						}
					} catch (IOException e) {
						Log.errorLog(className, "executeRobotScript", "", "", "Exception while reading error stream: " + e);
					}
				});
				errorThread.start();
				String line;
				while ((line = br.readLine()) != null) {
					System.out.println("Output: " + line);

					if (line.contains(" : PASS") || line.contains(" : FAIL")) {

						// For example, "TC_05 : FAIL" gives the sequence "TC_05", which is
						// compared with each case's sequence after trimming both.
						String seq = line.split(" : ")[0];

						for (int i = 0; i < testcaseDetails.size(); i++) {

							JsonObject testcase = testcaseDetails.get(i).getAsJsonObject();
							String curSequence = testcase.get("sequence").getAsString().trim();

							if (curSequence.equals(seq.trim())) {
								testcase.addProperty("robotData", line);
								Log.debugLog(className, "commandExecution", "", "",
										"updating status for script " + scriptName + ", sequence - " + testcase.get("sequence"));
								executeRobotScript(testcase);
								mp.put(seq, line);
								// Only the first test case with that sequence is updated and
								// reported.
								break;
							}
						}

					}
				}

				// Waits for the process to exit and for the stderr thread to finish, so the
				// readers are closed only after both streams are done.
				int exitCode = process.waitFor();
				errorThread.join();
				System.out.println("Process exited with code " + exitCode);
			}
		} catch (InterruptedException | IllegalStateException e) {
			Log.errorLog(className, "executeRobotScript", "", "", "Exception: " + e);
		}
		return mp;
	}

	/**
	 * Posts the batch JSON to the host's executeBatsFile endpoint and expects the response body to
	 * be the child test run number. Any non-numeric body, such as an error page, yields -1.
	 */
	public int executefile(String filedata, String slaveHostUrl) {
		long startTimeforBatsExec = System.currentTimeMillis();
		String executeUrl = slaveHostUrl + "/nettest/rest/webapi/executeBatsFile?access_token=ACCESS_TOKEN_PLACEHOLDER";
		long Duration = System.currentTimeMillis() - startTimeforBatsExec;
		Log.queryDurationLog(className, "executeBatsFile", -1, Duration, executeUrl);
		Log.debugLog(className, "executefile", "", "", "executeUrl..." + executeUrl);
		int ChildTr = -1;
		 startTimeforBatsExec = System.currentTimeMillis();
		String apiOutput = NTUtils.cavTokenPost(executeUrl, filedata);
        Duration = System.currentTimeMillis() - startTimeforBatsExec;
		Log.queryDurationLog(className, "executeBatsFile", -1, Duration, apiOutput);

		try {
			// Attempt to parse the apiOutput to an integer
			ChildTr = Integer.parseInt(apiOutput);
		} catch (NumberFormatException e) {
			// Log the invalid response
			Log.debugLog(className, "executefile", "", "", "Invalid response received: " + apiOutput);
			return -1; // Indicate an error or invalid response
		}
		return ChildTr;
	}

	/**
	 * Copies each test case's script from its batsFilePath1 folder on this machine to its
	 * batsFilePath folder on the slave. It runs one external copy command per test case and waits
	 * for each. The slave is addressed by the host name part of its URL, without the scheme and
	 * port.
	 */
	private void copyToAnotherMachine(JsonArray testcaseDetails, String host, NTExecutionDTO NTExecutionDTO) {
		String controllerName = "";
		String slaveHost = "";

		try {
			// A malformed URL leaves slaveHost empty, and the copy commands still run with that
			// empty value.
			URL url = new URL(host);
			slaveHost = url.getHost();
		} catch (MalformedURLException e) {
			System.out.println("Error: Invalid URL format - " + e.getMessage());
		}

		JsonObject testcase = null;
		String command = "";
		controllerName = getControllerName(host, NTExecutionDTO.getCLUSTER_INFO());

		for (int ij = 0; ij < testcaseDetails.size(); ij++) {
			testcase = testcaseDetails.get(ij).getAsJsonObject();
			String scriptSequencId = testcase.get("sequence").getAsString();
			String scriptName = testcase.get("scriptName").getAsString();
			Log.debugLog(className, "copyToAnotherMachine", "", "", "batsFile..." + scriptSequencId);
			int tcid = testcase.get("tcid").getAsInt();
			String s = testcase.get("batsFilePath").getAsString();
			String s1 = testcase.get("batsFilePath1").getAsString();
			// The source is the folder plus the script name, and the destination is the slave
			// folder. Test cases that share a script copy it again.
			String[] commandArray = { "nsu_server_admin", "-i", "-s", slaveHost, "-F", s1 + scriptName, "-D",
					s, "-z0" };
			command = String.join(" ", commandArray);
			Log.debugLog(className, "copyToAnotherMachine", "", "", "command..." + command);

			try {
				// Start the process
				Process process = Runtime.getRuntime().exec(commandArray);
				BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()));
				String line;

				// Output is read to the end before waitFor, so the process cannot block on a full
				// pipe. It is logged only above debug level 2.
				while ((line = reader.readLine()) != null) {
					// Log the output from the command
					if (Log.getDebugLevel() > 2)
						Log.cmdLog(className, "ExecuteCommandToAnotherMachine", "", "", line);
				}
				int exitVal = 0;

				// Wait for the process to complete and get the exit value
				if ((exitVal = process.waitFor()) == 0) {
					if ((exitVal = process.exitValue()) != 0) {
						Log.cmdLog(className, "ExecuteCommandToAnotherMachine", "Command execution error- ", command, " exitValue: " + exitVal);
					}
				} else {
					Log.cmdLog(className, "ExecuteCommandToAnotherMachine", "Exception:-- Command execution error- ", command, " exitValue---: " + exitVal);
				}

				// Close the BufferedReader
				reader.close();

			} catch (IOException e) {
				e.printStackTrace();
			} catch (InterruptedException e) {
				e.printStackTrace();
			}

			Log.debugLog(className, "copyToAnotherMachine", "", "", "command: " + command + " host" + host);
		}
	}

	/**
	 * Parses the payload built by slaveToMaster(int, ...). Values come from the last array
	 * element, because each iteration overwrites them, and slaveToMaster always sends exactly one.
	 * A tcid of -1, which commandExecution sends after a Robot run, only refreshes the child run's
	 * status file; any other tcid updates that case's history row. Always returns true.
	 */
	public boolean slaveToMaster1(String data) {
		JsonParser parser = new JsonParser();
		String line = "";
		int superTr = 0;
		int childTr = 0;
		int tcid = 0;
		String Host = "";
		String status = "";
		String testRunStatus = "";
		long pid = -1;
		JsonArray testcase = (JsonArray) parser.parse(data);
		JsonObject tc = null;
		boolean updateTRStatus = true;

		for (int i = 0; i < testcase.size(); i++) {
			tc = testcase.get(i).getAsJsonObject();
			line = tc.get("line").getAsString();
			superTr = tc.get("super_tr").getAsInt();
			childTr = tc.get("childTr").getAsInt();
			Host = tc.get("host").getAsString();
			tcid = tc.get("tcid").getAsInt();
			tc.get("status").getAsString();
			pid = tc.get("pid").getAsLong();
			testRunStatus = tc.get("testRunStatus").getAsString();
			// updateTRStatus defaults to true when the key is absent. Per-case Robot results send
			// false, so the status file is refreshed only by the final -1 message.
			if (tc.has("updateTRStatus")) {
				updateTRStatus = tc.get("updateTRStatus").getAsBoolean();
			}
		}

		// This path is the absolute path of the master's TestRunStatus file, which is sent out in
		// every batch.
		File testRunStatusFile = new File(testRunStatus);
		if (tcid != -1)
			updateBatsExecutionHistory(tcid, superTr, line, childTr, Host, status, testRunStatusFile, updateTRStatus);
		else
			updateTestRunStatusFile(childTr, testRunStatusFile);

		return true;

	}

	/**
	 * Wraps one result into a single-element JSON array, using the keys that slaveToMaster1 reads,
	 * and posts it to the master URL given as Host. The response is not checked.
	 */
	public void slaveToMaster(int tcid, int superTR, String line, int childTr, String Host, String testRunStatus, String status, long pid, boolean updateTRStatus) {
		Log.debugLog(className, "slaveToMaster", "", "", "method start");
		JsonObject jsonData = new JsonObject();
		jsonData.addProperty("tcid", tcid);
		jsonData.addProperty("super_tr", superTR);
		jsonData.addProperty("line", line);
		jsonData.addProperty("childTr", childTr);
		jsonData.addProperty("host", Host);
		jsonData.addProperty("testRunStatus", testRunStatus);
		jsonData.addProperty("status", status);
		jsonData.addProperty("pid", pid);
		jsonData.addProperty("updateTRStatus", updateTRStatus);

		JsonArray testcase = new JsonArray();
		testcase.add(jsonData);
		Log.debugLog(className, "slaveToMaster", "", "", "testcase  ............." + testcase.toString());

		long startTimeforBatsExec = System.currentTimeMillis();
		String executeUrl = Host + "/nettest/rest/webapi/slavetomaster?access_token=ACCESS_TOKEN_PLACEHOLDER";
		long Duration = System.currentTimeMillis() - startTimeforBatsExec;
		Log.queryDurationLog(className, "getScriptExecutionLogDetails", -1, Duration, executeUrl);
		Log.debugLog(className, "executefile", "", "", "executeUrl..." + executeUrl);

		String apiOutput = NTUtils.cavTokenPost(executeUrl, testcase.toString());
	}

	/**
	 * Runs a batch on this machine. The script type comes from the first element's scriptName:
	 * .bats cases run one after another through executeBatsScript, .robot files run in parallel
	 * with one thread per distinct script, and any other suffix is only logged. An empty array
	 * throws on get(0), which is caught and logged. Always returns 1.
	 */
	public int commandExecution(String testcase1, String slaveUtl) {
		try {
			JsonArray testcase = (JsonArray) new JsonParser().parse(testcase1);

			ArrayList<String> scriptSequences = new ArrayList<String>();
			for (int i = 0; i < testcase.size(); i++) {
				scriptSequences.add(testcase.get(i).getAsJsonObject().get("sequence").getAsString());
			}

			String scriptName1 = testcase.get(0).getAsJsonObject().get("scriptName").getAsString();

			if (scriptName1.endsWith(".bats")) {
				for (int i = 0; i < testcase.size(); i++) {
					executeBatsScript(testcase.get(i).getAsJsonObject());
				}
			}

			else if (scriptName1.endsWith(".robot")) {
				// Distinct script names in first-seen order, each with the batsFilePath of its
				// first test case. The two lists stay aligned by index.
				Set<String> uniqueScripts = new HashSet<>();
				List<String> uniqueScriptList = new ArrayList<>();
				List<String> listScriptPath = new ArrayList<>();

				
				for (int i = 0; i < testcase.size(); i++) {
					JsonObject item = testcase.get(i).getAsJsonObject();
					String scriptName = item.get("scriptName").getAsString();
					String batsFilePath = item.get("batsFilePath").getAsString();
					if (uniqueScripts.add(scriptName)) { // Add only if not already present
						uniqueScriptList.add(scriptName);
						listScriptPath.add(batsFilePath);
					}
				}

				// The pool size equals the number of distinct scripts, so all of them start at
				// once.
				ExecutorService executor = Executors.newFixedThreadPool(uniqueScriptList.size());

				for (int i = 0; i < uniqueScripts.size(); i++) {
					String scriptName = uniqueScriptList.get(i);
					String batsFilePath = listScriptPath.get(i);
					Log.debugLog(className, "commandExecution", "", "", "Executing script - " + scriptName);

					executor.submit(() -> {
						try {
							// Each thread receives the whole testcase array, and result lines are
							// matched to test cases by sequence alone.
							HashMap<String, String> output = executeRobotScript1(batsFilePath, scriptName, scriptSequences, testcase);
							Log.debugLog(className, "commandExecution", "", "", "Execution of script - " + scriptName + " is completed, test results - " + output.size());
						} catch (Exception e) {
							Log.stackTraceLog(className, "commandExecution", "", "", "script " + scriptName + " failed, Exception: ", e);
						}
					});
				}
				// shutdown lets the submitted tasks finish. The loop waits in 60-second steps and
				// ignores interrupts, so this method returns only after every robot process has
				// ended.
				executor.shutdown();
				while (true) {
					try {
						if (executor.awaitTermination(60, TimeUnit.SECONDS)) {
							break;
						}
					} catch (InterruptedException e) {
						Log.debugLog(className, "commandExecution", "", "", "InterruptedException in executor.awaitTermination call");
						continue;
					}
				}	
				JsonObject testcaseData = testcase.get(0).getAsJsonObject();
				Log.debugLog(className, "commandExecution", "", "", "sending requet to update TRStatus for TR -  " + testcaseData.get("childTr").getAsInt());
				// One closing message, with tcid -1 and status NA, makes the master refresh the
				// child run's status file, because per-case Robot results were sent with
				// updateTRStatus set to false.
				slaveToMaster(-1, testcaseData.get("superTr").getAsInt(),
						"",
						testcaseData.get("childTr").getAsInt(), testcaseData.get("host").getAsString(),
						testcaseData.get("TestRunStatus").getAsString(), "NA", 0, true);

				return 1;
			} else {
				Log.debugLog(className, "commandExecution", "", "", "Unsupported script type: " + scriptName1);
			}

		} catch (Exception e) {
			Log.stackTraceLog(className, "commandExecution", "", "", "Exception: ", e);
		}
		return 1;
	}

	/**
	 * Runs one bats test case, filtered by its sequence name, from the project base folder. It
	 * appends the output to output.txt in the child TR folder and sends the collected output to
	 * the master. It expects the lowercase keys built in executeBatsInAnotherMachine: super_tr,
	 * testRunStatus, LD_LIB_PATH and childTrPath.
	 */
	private void executeBatsScript(JsonObject testcase) {
		try {
			String batsFolderPath = testcase.get("batsFilePath").getAsString();
			String scriptName = testcase.get("scriptName").getAsString();
			String scriptSequenceId = testcase.get("sequence").getAsString();
			String childTrPath = testcase.get("childTrPath").getAsString();
			int tcid = testcase.get("tcid").getAsInt();
			int superTr = testcase.get("super_tr").getAsInt();
			int childTr = testcase.get("childTr").getAsInt();
			String host = testcase.get("host").getAsString();
			String testRunStatusFile = testcase.get("testRunStatus").getAsString();
			String status = testcase.get("status").getAsString();
			String ldLibPath = testcase.get("LD_LIB_PATH").getAsString();
			String projectbase = testcase.get("projectbase").getAsString();
			Log.debugLog(className, "executeBatsScript", "", "", "projectbase: " + projectbase);
			int index = batsFolderPath.toLowerCase().indexOf(projectbase.toLowerCase());
			// bats -f takes a regular expression, so brackets, parentheses, braces, slashes and
			// backslashes in the name are escaped. For example, "login (admin)" becomes "login
			// \(admin\)".
			String regex = "([\\[\\]()/\\\\}{])";

			// Create a pattern that will match any of the special characters
			Pattern pattern = Pattern.compile(regex);
			Matcher matcher = pattern.matcher(scriptSequenceId);
			if (matcher.find()) {
				scriptSequenceId = scriptSequenceId.replaceAll(regex, "\\\\$1");
			}
			// Single quotes are removed, not escaped, so the filter matches the name without them.
			if (scriptSequenceId.contains("'")) {
				// Remove single quotes using replace() method
				scriptSequenceId = scriptSequenceId.replace("'", "");
			}

		
			String workingDirectory = "";
			// Rebuilds the path up to and including the first segment that equals projectbase,
			// ignoring case. For "/w/repo/proj/tests/" and projectbase "proj", the builder stops
			// after the "proj" segment. If no segment matches, the builder holds the whole path.
			String[] projectbaseDir = batsFolderPath.split("/");
			StringBuilder sb = new StringBuilder();
			for (String dir : projectbaseDir) {
				sb.append("/").append(dir);
				if (dir.equalsIgnoreCase(projectbase)) {
					break;
				}
			}

			// The project base is used only when it is non-empty and appears in the folder path.
			// Otherwise bats runs from the script folder.
			if (index != -1 && projectbase != null && !projectbase.isEmpty()) {
				workingDirectory = sb.toString(); // this is the projectbase directory
				Log.debugLog(className, "executeBatsScript", "", "", "workingDirectory: " + workingDirectory);
			} else
				workingDirectory = batsFolderPath;

			String[] a = new String[] { "bats", batsFolderPath + scriptName, "-f", scriptSequenceId, "--timing" };

			Log.debugLog(className, "executeBatsScript", "", "", "nCMD: " + String.join(" ", a));

			ProcessBuilder processBuilder = new ProcessBuilder(a);
			processBuilder.directory(new File(workingDirectory));
			Map<String, String> environment = processBuilder.environment();
			// Libraries come from thirdparty/lib under the LD_LIB_PATH value, which
			// executeBatsInAnotherMachine sets to this machine's work path.
			environment.put("LD_LIBRARY_PATH", ldLibPath + "/thirdparty/lib");
			if (Log.getDebugLevel() > 3) {
				Log.debugLog(className, "commandExecution", "", "", "command: " + String.join(" ", a));
				Log.debugLog(className, "commandExecution", "", "", "LD_LIBRARY_PATH: " + environment.get("LD_LIBRARY_PATH"));
			}
			Process process = processBuilder.start();
			long pid = Config.getPidOfProcess(process);

			BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()));
			String line;
			Log.debugLog(className, "executeBatsScript", "", "", "childTRPath: " + childTrPath);
			StringBuilder errorDetail = new StringBuilder();
			// Opens in append mode, so all test cases of one child run collect in the same file.
			BufferedWriter writer = new BufferedWriter(new FileWriter(childTrPath + "output.txt", true));
			while ((line = reader.readLine()) != null) {				
				System.out.println("Output: " + line);
				// The TAP plan line "1..1" is skipped. Every other line goes both to the file and
				// to errorDetail, joined without line breaks, so updateBatsExecutionHistory sees
				// one line.
				if (!line.startsWith("1..1")) {
					errorDetail.append(line);
					writer.write(line);
					writer.newLine();
				}
				writer.flush();

			}
			// Results are sent once stdout closes and before stderr is read. stderr text is
			// therefore only written to the file, never sent.
			slaveToMaster(tcid, superTr, errorDetail.toString(), childTr, host, testRunStatusFile, status, pid, true);

			BufferedReader br1 = new BufferedReader(new InputStreamReader(process.getErrorStream()));
			while ((line = br1.readLine()) != null) {
				System.err.println("Error: " + line);
				writer.write("ERROR: " + line);
				writer.newLine();
				writer.flush();
			}

			int exitCode = process.waitFor();
			System.out.println("Process exited with code " + exitCode);

			writer.close();
		} catch (Exception e) {
			Log.stackTraceLog(className, "executeBatsScript", "", "", "Exception: ", e);
		}
	}

	/**
	 * Reports one Robot result line captured by executeRobotScript1. It writes the raw line to
	 * output.txt and sends the text from the first PASS or FAIL onward, with pid 0 and
	 * updateTRStatus false. For example, "TC_05 : FAIL - Error: x" sends "FAIL - Error: x" plus a
	 * newline. It expects the camel-case keys superTr and TestRunStatus that the Robot path in
	 * executeBatsInAnotherMachine keeps.
	 */
	private void executeRobotScript(JsonObject testcase) {
		Log.debugLog(className, "executeRobotScript", "", "", "Batch Item JSON: " + testcase.toString());
		String batsFilePath1 = testcase.get("batsFilePath").getAsString();
		String scriptName = testcase.get("scriptName").getAsString();
		String scriptSequenceId = testcase.get("sequence").getAsString();
		String childTrPath = testcase.get("childTrPath").getAsString();
		int tcid = testcase.get("tcid").getAsInt();
		int superTr = testcase.get("superTr").getAsInt();
		int childTr = testcase.get("childTr").getAsInt();
		String host = testcase.get("host").getAsString();
		String testRunStatusFile = testcase.get("TestRunStatus").getAsString();
		String status = testcase.get("status").getAsString();
		String projectbase = testcase.get("projectbase").getAsString();
		
		Log.debugLog(className, "executeRobotScript", "", "", "robotData : " + testcase.get("robotData").getAsString());
		StringBuilder errorDetail = new StringBuilder();
		
		String robotData = testcase.get("robotData").getAsString();

		// Whichever word appears first is chosen. If neither appears, firstOccurrence stays -1 and
		// an empty detail is sent.
		int firstFailIndex = robotData.indexOf("FAIL");
		int firstPassIndex = robotData.indexOf("PASS");

		int firstOccurrence = -1;

		if (firstFailIndex != -1 && firstPassIndex != -1) {
			firstOccurrence = Math.min(firstFailIndex, firstPassIndex);
		} else if (firstFailIndex != -1) {
			firstOccurrence = firstFailIndex;
		} else if (firstPassIndex != -1) {
			firstOccurrence = firstPassIndex;
		}

		// Appends to the same output.txt as the other cases of this child run, opening a new
		// writer for each call.
		try (BufferedWriter writer = new BufferedWriter(new FileWriter(childTrPath + "output.txt", true))) {
			synchronized (writer) {
				writer.write(robotData);
				writer.newLine();
			}
		} catch (IOException e) {
			e.printStackTrace();
		}

		// If a 'FAIL' or 'PASS' is found, substring from that index
		if (firstOccurrence != -1) {
			errorDetail.append(robotData.substring(firstOccurrence)).append("\n");
		}
		slaveToMaster(tcid, superTr, errorDetail.toString(), childTr, host, testRunStatusFile, status, 0, false);
		errorDetail.setLength(0);
		
		Log.debugLog(className, "executeRobotScript", "", "", "Processing completed.");
	}

	/**
	 * Parses the getChildTr payload. Element 0 is the header with the child run number, slave URL
	 * and slave id, and the remaining elements are the batch test cases. It writes the child run
	 * into the status file with its status and a process id of 0, then records the cases in the
	 * execution history under that child run.
	 */
	public boolean slaveToMaster(String data) {
		Log.debugLog(className, "slaveToMaster", "", "", "testcase1   ..." + data);

		JsonParser parser = new JsonParser();
		int superTr = 0;
		int childTr = 0;
		String Host = "";
		String status = "";
		String testRunStatus = "";
		String slaveHost = "";
		JsonArray testcase = (JsonArray) parser.parse(data);
		JsonObject tc = testcase.get(0).getAsJsonObject();
		superTr = tc.get("super_tr").getAsInt();
		childTr = tc.get("childTr").getAsInt();
		Host = tc.get("host").getAsString();
		testRunStatus = tc.get("testRunStatus").getAsString();
		status = tc.get("status").getAsString();
		slaveHost = tc.get("slavehost").getAsString();
		int slaveId = 0;
		if (tc.get("slaveid").getAsInt() != 0)
			slaveId = tc.get("slaveid").getAsInt();
			
		// Create a new JsonArray for the series status details
		JsonArray seriesStatusData = new JsonArray();
		// Loop through all elements starting from index 1
		for (int i = 1; i < testcase.size(); i++) {
			JsonObject tcData = testcase.get(i).getAsJsonObject();
			
			seriesStatusData.add(tcData);
		}
		
		File file1 = new File(testRunStatus);
		writeTestRunStatusInFile(file1, childTr, slaveHost, slaveId, status, 0);

		updateTCExecutionHistory(superTr, seriesStatusData, slaveId,childTr);
		return true;

	}

	/**
	 * Announces a new child run to the master at Host. It sends a header object with the keys that
	 * slaveToMaster(String) reads, followed by the batch test cases unchanged. The response is not
	 * checked.
	 */
	public void getChildTr(int childTr, String Host, JsonArray testcase, int superTr, String testRunStatus, String status, int slaveId, String slaveHost) {
		Log.debugLog(className, "getChildTr", "", "", "Method start...");
		JsonObject jsonData = new JsonObject();
		jsonData.addProperty("childTr", childTr);
		jsonData.addProperty("host", Host);
		jsonData.addProperty("super_tr", superTr);
		jsonData.addProperty("testRunStatus", testRunStatus);
		jsonData.addProperty("status", status);
		jsonData.addProperty("slavehost", slaveHost);
		jsonData.addProperty("slaveid", slaveId);

		JsonArray testcase1 = new JsonArray();
		testcase1.add(jsonData);
		for (JsonElement element : testcase) {
			Log.debugLog(className, "getChildTr", "", "", "element=> " + element.getAsJsonObject());
			testcase1.add(element.getAsJsonObject());
		}

		Log.debugLog(className, "getChildTr", "", "", "testcase..." + testcase1.toString());

		long startTimeforBatsExec = System.currentTimeMillis();
		String executeUrl = Host + "/nettest/rest/webapi/getChildTR?access_token=ACCESS_TOKEN_PLACEHOLDER";
		long Duration = System.currentTimeMillis() - startTimeforBatsExec;
		Log.queryDurationLog(className, "getScriptExecutionLogDetails", -1, Duration, executeUrl);
		Log.debugLog(className, "executefile", "", "", "executeUrl..." + executeUrl);
		String apiOutput = NTUtils.cavTokenPost(executeUrl, testcase1.toString());

	}

	/**
	 * Executes a batch on this machine under a newly generated child run, whose logs go to
	 * <work>/logs/TR<n>/. Header values such as superTr, host, status and slave come from the last
	 * test case, because the loop overwrites them. Returns the child run number, or 0 if parsing
	 * or setup throws.
	 */
	public int executeBatsInAnotherMachine(String data) {
		int ChildTr = generateTR();
		String ldLibPath = Config.getWorkPath();
		Log.debugLog(className, "executeBatsInAnotherMachine", "", "", "ChildTR: " + ChildTr + " currentBatch: " + data);

		String childTrPath = Config.getWorkPath() + "/logs/TR" + ChildTr + "/";

		try {
			JsonParser parser = new JsonParser();
			JsonArray testcase = (JsonArray) parser.parse(data);

			int superTr = 0;
			int tcid = 0;
			int slaveId = 0;
			String slaveHost = "";
			String status = "";
			String testRunStatus = "";
			String Host = "";
			String scriptType = "";

			for (int i = 0; i < testcase.size(); i++) {
				JsonObject tc = testcase.get(i).getAsJsonObject();
				superTr = tc.get("superTr").getAsInt();
				status = tc.get("status").getAsString();
				String path = tc.get("batsFilePath").getAsString();
				testRunStatus = tc.get("TestRunStatus").getAsString();
				scriptType = tc.get("scriptName").getAsString();
				Host = tc.get("host").getAsString();
				slaveHost = tc.get("slavehost").getAsString();

				// A slave id of 0 means none, and the last non-zero value wins.
				if (tc.get("slave").getAsInt() != 0) {
					slaveId = tc.get("slave").getAsInt();
				}

				// Added in place, so both the Robot thread and the per-case objects below carry
				// the child run number and its folder.
				tc.addProperty("childTrPath", childTrPath);

				tc.addProperty("childTr", ChildTr);

			}
			// The master learns about the child run before any test starts.
			getChildTr(ChildTr, Host, testcase, superTr, testRunStatus, status, slaveId, slaveHost);

			JsonObject tc1;
			// The type comes from the last test case's script name. Robot batches run on a
			// separate thread and the child run number returns at once. Bats batches run here, one
			// commandExecution per test case, so the method returns only after all of them finish.
			if (scriptType.endsWith(".robot")) {
				NTBatsExecutor testExecuter;
				if (slaveHost != null) {
					testExecuter = new NTBatsExecutor(testcase.toString(), slaveHost);
				} else {
					testExecuter = new NTBatsExecutor(testcase.toString(), Host);
				}
				// named before it starts: run() picks its work by the thread's name
				testExecuter.setName("forchildtest");
				testExecuter.start();
				return ChildTr;
			} else if (scriptType.endsWith(".bats")) {
				for (int i = 0; i < testcase.size(); i++) {
					tc1 = testcase.get(i).getAsJsonObject();
					String scriptName = tc1.get("sequence").getAsString();
					String test = tc1.get("scriptName").getAsString();
					tcid = tc1.get("tcid").getAsInt();
					superTr = tc1.get("superTr").getAsInt();
					Host = tc1.get("host").getAsString();
					testRunStatus = tc1.get("TestRunStatus").getAsString();
					status = tc1.get("status").getAsString();
					int slave = tc1.get("slave").getAsInt();
					String batsFilePath = tc1.get("batsFilePath").getAsString();
					String projectbase = tc1.get("projectbase").getAsString();
					String slavehost1 = null;
					// slavehost is optional. When it is absent, the JSON gets null and the master
					// URL is passed on instead.
					if (tc1.get("slavehost") != null)
						slavehost1 = tc1.get("slavehost").getAsString();

					// Rebuilds the case with the lowercase keys that executeBatsScript reads, plus
					// LD_LIB_PATH from this machine's work path.
					JsonObject JsonObject = new JsonObject();
					JsonObject.addProperty("batsFilePath", batsFilePath);
					JsonObject.addProperty("scriptName", test);
					JsonObject.addProperty("sequence", scriptName);
					JsonObject.addProperty("tcid", tcid);
					JsonObject.addProperty("super_tr", superTr);
					JsonObject.addProperty("childTr", ChildTr);
					JsonObject.addProperty("childTrPath", childTrPath);
					JsonObject.addProperty("host", Host);
					JsonObject.addProperty("testRunStatus", testRunStatus);
					JsonObject.addProperty("status", status);
					JsonObject.addProperty("slavehost", slavehost1);
					JsonObject.addProperty("LD_LIB_PATH", ldLibPath);
					JsonObject.addProperty("projectbase", projectbase);
					JsonArray testcaseArray = new JsonArray();
					testcaseArray.add(JsonObject);
					if (slavehost1 != null)
						commandExecution(testcaseArray.toString(), slavehost1);
					else
						commandExecution(testcaseArray.toString(), Host);
				}
			}
			return ChildTr;
		} catch (JsonSyntaxException e) {
			Log.errorLog(className, "executeBatsInAnotherMachine", "", "", "Invalid JSON input: " + e.getMessage());
		} catch (IllegalStateException e) {
			Log.errorLog(className, "executeBatsInAnotherMachine", "", "", "IllegalStateException: " + e.getMessage());
		} catch (Exception e) {
			Log.errorLog(className, "executeBatsInAnotherMachine", "", "", "Unexpected Exception: " + e.getMessage());
		}
		return 0;
	}

	/**
	 * Turns the output text for one test case into a status, duration and error message, and
	 * writes them into that case's history row, matched by tcid and super TR, with testrun set to
	 * the child run. Each line of the text overwrites the same row, so the last line decides the
	 * stored result. When updateTRStatus is set, the status file is also refreshed after every
	 * line.
	 */
	public void updateBatsExecutionHistory(int tcid, int superTr, String line, int childTr, String host, String status, File testRunStatus, boolean updateTRStatus) {
		Log.debugLog(className, "updateTestExecutionHistory", "", "", "line  ,..." + line + " tcid=> " + tcid + " supertr=> " + superTr + " childTR=> " + childTr + "file =>"
				+ testRunStatus);

		Connection con = null;
		PreparedStatement ps = null;

		try {
			// Parsing the BATS output to extract status and details
			String[] lines = line.split("\n");
			String testStatus = "";
			long duration = 0;

			StringBuilder errorDetailBuilder = new StringBuilder();
			String errorType = "";

			for (String l : lines) {
				Log.debugLog(className, "updateTestExecutionHistory", "", "", "line  ,..." + l);
				// A line counts as passed only if it starts with "ok" or "PASS". Lines such as
				// "not ok 1 x" and empty lines count as Failed.
				boolean isSuccess = l.startsWith("ok") || l.startsWith("PASS");
				testStatus = isSuccess ? "Passed" : "Failed";
				String errorMessage = "";
				Log.debugLog(className, "updateTestExecutionHistory", "", "", "script type" + status);

				// Both branches extract the duration in the same way: the first whole-word number
				// followed by ms. For example, "ok 1 login in 153ms" gives 153. duration is
				// declared before the loop, so a line without a match keeps the previous line's
				// value.
				if (status.equals("bats") && l.contains(" in ")) {
					try {
						Log.debugLog(className, "updateTestExecutionHistory", "", "", "IN case");

						// Define the regular expression to match the number followed by "ms"
						String regex = "\\b\\d+ms\\b";

						// Compile the regex pattern
						Pattern pattern = Pattern.compile(regex);

						// Match the pattern with the input string
						Matcher matcher = pattern.matcher(l);

						// Take the first match as the duration
						if (matcher.find()) {
							String match = matcher.group();
							String numberOnly = match.replace("ms", "").trim();
							duration = Long.parseLong(numberOnly);						
						}

					} catch (ArrayIndexOutOfBoundsException | NumberFormatException e) {
						Log.debugLog(className, "updateTestExecutionHistory", "", "", "exception here");
						Log.errorLog(className, "updateTestExecutionHistory", "", "", "Error parsing duration: " + e.getMessage());
						duration = 0;
					}
				} else {

					try {
						// Define the regular expression to match the number followed by "ms"
						String regex = "\\b\\d+ms\\b";

						// Compile the regex pattern
						Pattern pattern = Pattern.compile(regex);

						// Match the pattern with the input string
						Matcher matcher = pattern.matcher(l);

						// Take the first match as the duration
						if (matcher.find()) {
							String match = matcher.group();

							// Extract the numeric part and exclude "ms"
							String numberOnly = match.replace("ms", "").trim();

							duration = Long.parseLong(numberOnly);

						}
					} catch (ArrayIndexOutOfBoundsException | NumberFormatException e) {
						Log.debugLog(className, "updateTestExecutionHistory", "", "", "exception here");
						Log.errorLog(className, "updateTestExecutionHistory", "", "", "Error parsing duration: " + e.getMessage());
						duration = 0;
					}
				}

				if (!isSuccess) {
					Log.debugLog(className, "updateTestExecutionHistory", "", "", "line ==>: " + l);
					// Reuse StringBuilder for each iteration
					errorDetailBuilder.setLength(0);

					// Failure detail is the text after the first " - " on FAIL lines, plus
					// everything from the first # onward. For example, "FAIL - AssertionError:
					// boom" gives "AssertionError: boom".
					if (l.contains("FAIL")) {
						String[] parts = l.split(" - ", 2);
						if (parts.length == 2) {
							errorDetailBuilder.append(parts[1].trim()).append("\n");
						}
					}
					if (l.contains("#")) {
						errorDetailBuilder.append(l.substring(l.indexOf("#")).trim()).append("\n");
					}
					Log.debugLog(className, "updateTestExecutionHistory", "", "", "errorDetailBuilder ==>: " + errorDetailBuilder);
					errorMessage = errorDetailBuilder.toString();
					errorMessage = errorMessage.replace("'", "''"); // Prevent SQL errors on single quotes

					// Extract error type
					errorType = extractErrorType(l);
				} else {
					// A passed line stores a fixed success message and the error type NA.
					errorMessage = "This TestCase executed successfully";
					errorType = "NA";
				}

				// Date and Time formatting
				String GMTOffset = ExecutionDateTime.getSystemTimeZoneGMTOffset();
				String formatedStartTime = ExecutionDateTime.convertDateTimeStampToFormattedString(System.currentTimeMillis(), "MM/dd/yy HH:mm:ss", GMTOffset);
				// The start time is the moment the result is recorded, in epoch seconds. The
				// formatted form uses the system's GMT offset.
				long starttime = System.currentTimeMillis() / 1000;

				// SQL query to update the test case execution history
				String query1 = "UPDATE nttestcaseexecutionhistory_" + Config.getClientId() + " SET status = '" + testStatus + "', error = '" + errorMessage + "',errortype = '"
						+ errorType + "', errormessage = '" + errorMessage + "', totalpageexecution = " + 0 + ", testrun = " + childTr + ",formated_starttime = '" + formatedStartTime
						+ "',starttime = " + starttime + ", duration = '" + duration + "', partition = 'NA'" + "WHERE tcid = " + tcid + " AND supertr = " + superTr;

				Log.debugLog(className, "updateTestExecutionHistory", "", "", "Executing query: " + query1);

				try {
				 long startTimeforBatsExec = System.currentTimeMillis();
				 DBConnectionManager.updateQuery(query1);					
		         long Duration = System.currentTimeMillis() - startTimeforBatsExec;							
					Log.queryDurationLog(className, "updateTestExecutionHistory", -1, Duration, query1);
				} catch (Exception e) {
					Log.debugLog(className, "updateTestExecutionHistory", "", "", "exception updating ,...");
					Log.errorLog(className, "updateTestExecutionHistory", "", "", "Error executing query: " + e.getMessage());
					e.printStackTrace();
				} finally {
					if (ps != null) {
						ps.close();
					}
					if (con != null) {
						con.close();
					}
				}
				if (updateTRStatus)
					updateTestRunStatusFile(childTr, testRunStatus);
				else
					Log.debugLog(className, "updateTestExecutionHistory", "", "", "Skipping updateTestRunStatusFile");
			}
		} catch (Exception e) {
			Log.errorLog(className, "updateTestExecutionHistory", "", "", "Exception: " + e.getMessage());
			e.printStackTrace();
		}

	}

	/**
	 * Helper method to extract error type from the line.
	 */
	private String extractErrorType(String line) {
		// The error type is the text between the first " - " and the next ": ", after double
		// quotes are removed and single quotes doubled. For example, "not ok 2 - ValueError: bad"
		// gives "ValueError". A line without both separators gives "".
		String errorType = "";
		String modifiedLine = line.replaceAll("\"", "").replaceAll("'", "''");
		if (modifiedLine.contains(" - ")) {
			String[] parts = modifiedLine.split(" - ", 2);
			if (parts.length == 2) {
				String errorInfo = parts[1].trim();
				if (errorInfo.contains(": ")) {
					errorType = errorInfo.split(": ", 2)[0].trim();
				}
			}
		}
		return errorType;
	}
	
	/**
	 * Returns false only when a child run listed in the super TR's status file has the status
	 * "active". A null child list or any exception counts as completed, which ends the callers'
	 * polling loops. The file read depends only on superTr.
	 */
	protected boolean isAllChildTrCompleted1(int superTr, String projectPk) {
		Log.debugLog(className, "isAllChildTrCompleted1", "", "", "Method Start:" + superTr);
		
		boolean allCompleted = true;
		
		try {
			SuperTestRunDetails runningTR = this.getSupertestRunStatus1(superTr, "", projectPk);

			if (Log.getDebugLevel() > 3)
				Log.debugLog(className, "isAllChildTrCompleted1", "", "", "TRlist==>:" + gson.toJson(runningTR));

			ArrayList<ChildTRStatus> childList = runningTR.getChildStatusList();
			if (Log.getDebugLevel() > 3)
				Log.debugLog(className, "isAllChildTrCompleted1", "", "", "childList==>:" + (childList != null ? childList.size() : "null") + " === " + (childList != null ? gson.toJson(childList) : "null") );
			if (childList == null)
				return allCompleted;
			for (ChildTRStatus child : childList) {
				if ("active".equals(child.getStatus())) {
					allCompleted = false;
					break;
				}
			}

			return allCompleted;
		} catch (Exception e) {
			Log.stackTraceLog(className, "isAllChildTrCompleted1", "", "", "Exception:", e);
			return allCompleted;
		}
	}

	/**
	 * Parses every child line of the status file. Each line is split on |: field 0 is the run
	 * number, 1 the status, 2 a host and 3 a slave id. Lines for the super TR itself and for run 0
	 * are skipped.
	 */
	protected ArrayList<ChildTRStatus> getChildStatus1(int superTR, String filePath,
			String projectPk) {
		Log.debugLog(className, "getChildStatus1", "", "", "method Start");
		ArrayList<ChildTRStatus> childTRlist = null;
		HashMap<Integer, String> hostMapping = null;
		try {
			childTRlist = new ArrayList<ChildTRStatus>();

			Log.debugLog(className, "getChildStatus1", "", "", "path  " + filePath);
			FileReader fr = new FileReader(filePath);
			BufferedReader buffreader = new BufferedReader(fr);
			String line = buffreader.readLine();

			// The slave-id-to-host mapping is built only when the first line has more than three
			// fields, from that line's third field.
			if (line.split("\\|").length > 3)
				hostMapping = getHost(line.split("\\|")[2]);

			while (line != null) {
				ChildTRStatus child = new ChildTRStatus();
				if ((line.split("\\|")[0].equals(String.valueOf(superTR))) || (line.split("\\|")[0].equals("0"))) {
					line = buffreader.readLine();
					continue;
				}

				String[] s = line.split("\\|");
				if ((s[0] != null) && (!(s[0].equals("")))) {
						child.setChildTR(Integer.parseInt(s[0]));
				}

				child.setStatus(s[1]);
				if (s.length > 1) {
					child.setStatus(s[1]);
				}

				if (s.length > 3) {
					child.setSlaveId(Integer.parseInt(s[3]));
					// The host comes from the mapping first. When the mapping has no entry for the
					// slave id, field 2 is used as the host.
					child.setHost(hostMapping.get(child.getSlaveId()));
				}

				if (s.length > 2)
					if (child.getHost() == null)
						child.setHost(s[2]);

				childTRlist.add(child);
				line = buffreader.readLine();
			}

		} catch (Exception e) {
			// Any read or parse error returns the children collected so far. An empty file fails
			// on the first split and returns an empty list.
			Log.stackTraceLog(className, "getChildStatus1", "", "", "Exception", e);
		}
		return childTRlist;
	}
	
	/**
	 * Reads <work>/logs/TR<superTR>/TR/TestRunStatus.txt and ignores the runningTRPath argument.
	 * The line whose first field is the super TR number supplies the status, host (field 2), slave
	 * id (field 3) and process id (field 5). That line also triggers a second pass over the file
	 * that collects the child lines. The method is synchronized on this instance.
	 */
	public synchronized SuperTestRunDetails getSupertestRunStatus1(int superTR, String runningTRPath,
			String projectPk) {
		Log.debugLog(className, "getSupertestRunStatus1", "", "", "method Start: superTR- " + superTR);

		SuperTestRunDetails superTR1 = null;
		try {
			superTR1 = new SuperTestRunDetails();
			runningTRPath = Config.getWorkPath()+"/logs/TR"+superTR+"/TR/TestRunStatus.txt";
			if (Log.getDebugLevel() > 3)
				Log.debugLog(className, "getSupertestRunStatus1", "", "", "path  " + runningTRPath);

			File superTrStatusFile = new File(runningTRPath);
			// tr might have dropped , it might not yet started this purpose checking for file existance
			if (superTrStatusFile.exists() == false) {
				if (Log.getDebugLevel() > 3)
					Log.debugLog(className, "getSupertestRunStatus1", "", "", "path  " + runningTRPath + " file does not exist , returning");
				return superTR1;
			}

			FileReader fr = new FileReader(superTrStatusFile);
			BufferedReader buffreader = new BufferedReader(fr);
			String line = buffreader.readLine();

			while (line != null) {

				if (line.contains("|")) {
					String[] s = line.split("\\|");
					if (s[0].equals(String.valueOf(superTR))) {
						if ((s[0] != null) && (!(s[0].equals(""))))
							superTR1.setSuperTR(Integer.parseInt(s[0]));

						superTR1.setStatus(s[1]);

						if (s.length >= 3) {
							superTR1.setHost(s[2]);
						}
						if (s.length >= 4) {
							superTR1.setSlaveId(Integer.parseInt(s[3]));
						}
						if (s.length >= 6) {
							superTR1.setProcessId(Integer.parseInt(s[5]));
						}
						superTR1.setChildStatusList(getChildStatus1(superTR, runningTRPath, projectPk));

					}
				}
				line = buffreader.readLine();
			}
		} catch (Exception e) {
			Log.stackTraceLog(className, "getSupertestRunStatus1", "", "", "Exception", e);
		}

		return superTR1;
	}
	
	/**
	 * Runs <work path><cleanupcommand>, split on single spaces, in the folder formed by the work
	 * path plus the command's parent folder, with stderr merged into stdout. Returns true once the
	 * process exits, whatever its exit code, and false if the folder is missing or an I/O error or
	 * interrupt occurs. For example, "/scripts/clean.sh -a" runs <work>/scripts/clean.sh with the
	 * argument -a in <work>/scripts.
	 */
	public boolean cleanUp(String cleanupcommand) {
		Log.debugLog(className, "cleanUp", "", "", "method start");
		try {
			// Define the command to be executed
			String command = Config.getWorkPath() + cleanupcommand;

			File file = new File(cleanupcommand);
			String path = Config.getWorkPath() + file.getParent() + "/";
			System.out.println("path=> " + path);

			String directoryPath = new File(path).getAbsolutePath();
			System.out.println("directoryPath=> " + directoryPath);

			File directory = new File(directoryPath);
			// Verify directory exists
			if (!directory.exists() || !directory.isDirectory()) {
				System.out.println("Directory does not exist: " + directoryPath);
				return false;
			}
			// Changes the JVM-wide user.dir property, which stays set after this call returns.
			System.setProperty("user.dir", directoryPath);

			ProcessBuilder builder = new ProcessBuilder(command.split(" "));
			builder.directory(directory);
			builder.redirectErrorStream(true);
			Log.debugLog(className, "cleanUp", "", "", "command: " + command);

			Process process = builder.start();

			// Read the output from the command
			BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()));
			String line;
			String currentDir = System.getProperty("user.dir");
			System.out.println("Current working directory: " + currentDir);
			System.out.println("Standard Output:");
			while ((line = reader.readLine()) != null) {
				System.out.println(line);
				Log.debugLog(className, "cleanUp", "", "", "success line" + line);

			}

			// Wait for the process to complete
			int errorCode = process.waitFor();
			System.out.println("Exited with error code: " + errorCode);
			return true;
		} catch (IOException | InterruptedException e) {
			e.printStackTrace();
			return false;
		}
	}

	/**
	 * Same folder check as cleanUp, but the command is passed to Runtime.exec as one string, which
	 * splits it on whitespace. stdout and stderr are read separately, stdout first. Returns true
	 * once the process exits, whatever its exit code. executeBatFiles calls it once per
	 * post-script entry.
	 */
	public boolean setUp(String cleanupcommand) {
		Log.debugLog(className, "setUp", "", "", "method start");
		try {
			// Define the command to be executed
			String command = Config.getWorkPath() + cleanupcommand;

			File file = new File(cleanupcommand);
			String parentDir =Config.getWorkPath()+ file.getParent()+"/";
			String normalizedDir = new File(parentDir).getAbsolutePath();
			File directory = new File(normalizedDir);
			// Check if the directory exists
			if (!directory.exists() || !directory.isDirectory()) {
				System.out.println("Directory does not exist: " + normalizedDir);
				return false;
			}

			// Set system property for 'user.dir' to the normalized directory
			System.setProperty("user.dir", normalizedDir);

			// Execute the command using Runtime.exec
			Process process = Runtime.getRuntime().exec(command);
			
			// Read the output from the command
			BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()));
			BufferedReader errorReader = new BufferedReader(new InputStreamReader(process.getErrorStream()));
			String line;

			System.out.println("Standard Output:");
			while ((line = reader.readLine()) != null) {
				System.out.println(line);
				Log.debugLog(className, "setUp", "", "", "success line" + line);
			}

			System.out.println("Error Output:");
			// stderr is read only after stdout closes.
			while ((line = errorReader.readLine()) != null) {
				System.out.println(line);
				Log.debugLog(className, "setUp", "", "", "error line" + line);
			}

			// Wait for the process to complete
			int errorCode = process.waitFor();
			System.out.println("Exited with error code: " + errorCode);
			return true;
		} catch (IOException | InterruptedException e) {
			e.printStackTrace();
			return false;
		}
	}

}
