/*
 * Splits a test plan's script test cases into batches, runs each batch as a child test run on the
 * host or on a cluster slave, then waits for all child runs and closes the parent ("super") run.
 * Work starts in run() on a thread named "forchildtest". createChildTestScenario reads the script
 * details and cluster settings from the shared NTExecutionDTO, distributeTasks groups the entries
 * into batches, and createCurrentBatch sends each batch through executeCurrentBatch. The
 * NTTestPlanExecuter does the scenario creation, file copying and result handling. Without
 * clustering each child run is awaited before the next is started; with clustering the waiting
 * happens once, after every batch has been submitted.
 */
package com.dorrerio.nettest.core;

import com.dorrerio.nettest.dto.NTExecutionDTO;
import com.dorrerio.nettest.util.Config;
import com.dorrerio.nettest.util.Log;
import com.dorrerio.nettest.util.NTUtils;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.File;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.Set;
import java.util.TreeMap;

public class NTWorkBookExecutor extends NTExecutor {

  private static String className = "NTWorkBookExecutor";

  /**
   * Request every method reads: script details, cluster info, host, parent run number, primary key
   * and file paths.
   */
  private NTExecutionDTO NTExecutionDTO = null;

  NTTestPlanExecuter nttestplanExecutor;

  List<List<String>> workbooks = new ArrayList<List<String>>();

  List<JsonObject> currentBatch = new ArrayList<JsonObject>();

  String slave;

  /**
   * Both constructors build the NTTestPlanExecuter from the same DTO, so it sees the same request
   * this executor works on.
   */
  NTWorkBookExecutor(NTExecutionDTO nTExecutionDTO) {

    this.NTExecutionDTO = nTExecutionDTO;
    nttestplanExecutor = new NTTestPlanExecuter(NTExecutionDTO);
  }

  NTWorkBookExecutor(String ipAndPort, List<JsonObject> SubEntries, NTExecutionDTO nTExecutionDTO) {

    this.NTExecutionDTO = nTExecutionDTO;
    this.slave = ipAndPort;
    this.currentBatch = SubEntries;
    nttestplanExecutor = new NTTestPlanExecuter(NTExecutionDTO);
  }

  @Override
  public void run() {

    try {
      // Work is keyed on the thread name, so a thread with any other name returns without doing
      // anything.
      if (Thread.currentThread().getName().equals("forchildtest")) {

        // call to childTest Scenario
        createChildTestScenario();
      }
    } catch (Exception e) {

      Log.stackTraceLog(className, "run", "", "", "Exception:", e);
    }
  }

  /**
   * Returns 1 when there is no cluster info. Otherwise returns the number of "slaves" entries
   * whose "active" flag is true, or 1 when none is. Each entry must carry "slave" and "active", or
   * the Gson accessors throw.
   */
  public int activeSlave() {

    int count = 1;
    JsonObject clusterMap = NTExecutionDTO.getCLUSTER_INFO();
    if (NTExecutionDTO.getCLUSTER_INFO() != null) {
      JsonArray UserJsonArray = clusterMap.get("slaves").getAsJsonArray();
      count = 0;
      for (int i = 0; i < UserJsonArray.size(); i++) {

        String hostPortStr = UserJsonArray.get(i).getAsJsonObject().get("slave").getAsString();
        if (UserJsonArray.get(i).getAsJsonObject().get("active").getAsBoolean())
          count++;
      }
    }
    return Math.max(count, 1);
  }

  private void createChildTestScenario() {

    Log.debugLog(className, "createChildTestScenario", "", "", "Method started:");

    boolean enableCluster = false;
    String scriptDetails = null;

    try {

      // Without script details there is nothing to split, so no child run is started.
      if (NTExecutionDTO.getScriptDetails() == null)
        return;

      scriptDetails = NTExecutionDTO.getScriptDetails();
      Log.debugLog(className, "createChildTestScenario", "", "", "ScriptDetails: " + scriptDetails);
      if (NTExecutionDTO.getCLUSTER_INFO() != null) {// for cluster enabled

        // A cluster info without an "enableCluster" key throws here; the catch below logs it and
        // no batch runs.
        enableCluster = NTExecutionDTO.getCLUSTER_INFO().get("enableCluster").getAsBoolean();
        if (enableCluster == true) {
          JsonArray UserJsonArray = NTExecutionDTO.getCLUSTER_INFO().get("slaves").getAsJsonArray();

          // Adds the host itself as slave id 0, marked active, to the "slaves" array returned by
          // getCLUSTER_INFO().
          JsonObject slaveDetails = new JsonObject();
          slaveDetails.addProperty("slave", NTExecutionDTO.getHost());
          slaveDetails.addProperty("id", 0);
          slaveDetails.addProperty("active", true);
          UserJsonArray.add(slaveDetails);
        }
      }

      // The per-run test-case limit is the largest batch size passed to distributeTasks.
      int maxEntry = NTExecutor.NTKeywords.MAX_TESTCASE_PER_RUN;
      int totalslaves = activeSlave();

      JsonArray scriptTestDetails = NTExecutionDTO.getScriptTestDetails();

      List<List<JsonObject>> finalBatch = distributeTasks(scriptTestDetails, maxEntry, totalslaves);

      createCurrentBatch(finalBatch, enableCluster);

    } catch (Exception e) {

      Log.stackTraceLog(className, "createChildTestScenario", "", "", "Exception-", e);

    }

    return;
  }

  /**
   * Builds batches in rounds: within a round each slave index fills a batch of up to maxEntries,
   * taking at most one entry per base script name, and each base name stays with the slave index
   * that first took it. Example with slaves 1 and maxEntries 2, for Login_1 (tcid 3), Login_2
   * (tcid 1) and Cart_1 (tcid 2): round one gives Login tcid 1 plus Cart, and round two gives
   * Login tcid 3. With slaves or maxEntries at 0 or less, the result is empty.
   */
  private static List<List<JsonObject>> distributeTasks(JsonArray scriptTestDetails, int maxEntries, int slaves) {
    Map<String, Queue<JsonObject>> scriptQueues = new HashMap<>();
    List<List<JsonObject>> result = new ArrayList<>();

    Log.debugLog(className, "distributeTasks", "", "", "script Details  :- "+scriptTestDetails.toString());
    try {
      // Step 1: Group script test details by base scriptName
      for (int i = 0; i < scriptTestDetails.size(); i++) {
        JsonObject element = scriptTestDetails.get(i).getAsJsonObject();
        // The base name is the text before the first "_", so "Login_2" groups under "Login"; a
        // name without "_" is its own group.
        String baseName = element.get("scriptName").getAsString().split("_")[0];
        Queue<JsonObject> queue = scriptQueues.computeIfAbsent(baseName, k -> new LinkedList<>());
        queue.add(element);
      }

      // Step 2: Sort entries by tcid in each queue
      for (Queue<JsonObject> queue : scriptQueues.values()) {
        List<JsonObject> sortedList = new ArrayList<>(queue);
        // A missing or non-numeric "tcid" throws, and the catch below returns whatever batches
        // were already made.
        sortedList.sort(Comparator.comparingInt(e -> e.get("tcid").getAsInt()));
        queue.clear();
        queue.addAll(sortedList);
      }

      // Step 3: Initialize slave batches
      List<List<JsonObject>> slaveBatches = new ArrayList<>();
      for (int i = 0; i < slaves; i++) {
        slaveBatches.add(new ArrayList<>());
      }

      // Step 4: Stick scriptName to a slave
      Map<String, Integer> scriptStickyToSlave = new HashMap<>();
      boolean stillFilling = true;

      // Rounds repeat until a full pass over all slave indexes adds no entry.
      while (stillFilling) {
        stillFilling = false;
        // Reset every round, so a base name gives at most one entry to each batch.
        Set<String> usedInRound = new HashSet<>();

        for (int slaveId = 0; slaveId < slaves; slaveId++) {
          List<JsonObject> currentBatch = slaveBatches.get(slaveId);
          int stickySlave = slaveId;

          while (currentBatch.size() < maxEntries) {
            boolean addedInThisRound = false;

            for (Map.Entry<String, Queue<JsonObject>> entry : scriptQueues.entrySet()) {
              String scriptName = entry.getKey();
              Queue<JsonObject> queue = entry.getValue();

              // Pins a base name to the first slave index whose scan reaches it. The scan restarts
              // after every add, so slave 0 in the first round pins each name it passes before its
              // batch fills.
              int assignedSlave = scriptStickyToSlave.computeIfAbsent(scriptName, k -> stickySlave);
              if (assignedSlave != slaveId)
                continue;
              if (usedInRound.contains(scriptName))
                continue;

              if (!queue.isEmpty()) {
                JsonObject nextEntry = queue.poll();
                Log.debugLog(className, "distributeTasks", "", "", "script kpl  :- "+ nextEntry.toString());
                currentBatch.add(nextEntry);
                usedInRound.add(scriptName);
                stillFilling = true;
                addedInThisRound = true;
                // Restarts the scan from the map's first group after each add, which is how the
                // batch fills one entry at a time.
                break;
              }
            }

            if (!addedInThisRound)
              break;
          }

          // The batch is copied out and the scratch list cleared, so the result is flat and keeps
          // no slave index.
          if (!currentBatch.isEmpty()) {
            result.add(new ArrayList<>(currentBatch));
            currentBatch.clear();
          }
        }
      }
    } catch (Exception e) {
      System.out.println("Error: " + e.getMessage());
    }

    return result;
  }


  /**
   * Builds batches by passes over base names in sorted order, taking one entry from each group per
   * pass and keeping each group's original order. Example with MaxEntryPerRun 2 and groups A (two
   * entries), B and C (one each): pass one takes A1 and B, and B is dropped; pass two takes A2 and
   * C. The result is [[A1, B], [A2, C]].
   */
  private static List<List<JsonObject>> createBatches(JsonArray items, int MaxEntryPerRun) {
    // Group entries by base scriptName, sorted by name
    Map<String, Queue<JsonObject>> scriptQueues = new TreeMap<>();

    // Step 1: Group entries by scriptName and store them in a queue
    for (JsonElement element : items) {
      JsonObject item = element.getAsJsonObject();
      String scriptName = item.get("scriptName").getAsString().split("_")[0];

      // Add the entry to the queue corresponding to the scriptName
      scriptQueues.computeIfAbsent(scriptName, k -> new LinkedList<>()).add(item);
    }

    List<List<JsonObject>> batches = new ArrayList<>();
    List<JsonObject> currentBatch = new ArrayList<>();

    // Step 2: Create batches with at most MaxEntryPerRun entries per batch
    while (!scriptQueues.isEmpty()) {
      // Add entries from each script group
      Iterator<Map.Entry<String, Queue<JsonObject>>> iterator = scriptQueues.entrySet().iterator();

      // Iterate over each script group (scriptName -> queue of entries)
      while (iterator.hasNext() && currentBatch.size() < MaxEntryPerRun) {
        Map.Entry<String, Queue<JsonObject>> entry = iterator.next();
        Queue<JsonObject> queue = entry.getValue();

        // Add one entry from the queue to the batch
        if (!queue.isEmpty()) {
          currentBatch.add(queue.poll());
        }

        // If this script's queue is empty, remove it from the map
        if (queue.isEmpty()) {
          iterator.remove();
        }
      }

      // If the current batch is full or there are no more entries, finalize the batch
      if (!currentBatch.isEmpty()) {
        batches.add(new ArrayList<>(currentBatch));
        currentBatch.clear();
      }
    }
    return batches;
  }

  /**
   * Submits batches in list order. Batch 0 always goes to the host. Later batches go to a slave
   * with no run in progress when clustering is on, or to the host otherwise. After all batches it
   * waits for every child run, then updates the status file and stops the parent run.
   */
  private void createCurrentBatch(List<List<JsonObject>> finalBatch, boolean enableCluster) {
    Log.debugLog(className, "createCurrentBatch", "", "", "Method start. Batch size: " + finalBatch.size());

    // Shared across batches; a later entry with the same scriptName overwrites the earlier tcid.
    HashMap<String, Integer> script_TCID_Map = new HashMap<String, Integer>();
    // Per-parent-run folder that also receives ChildTRError.txt and is deleted at the end.
    String monitorProfilePath = Config.getWorkPath() + "/logs/TR" + NTExecutionDTO.getSUPER_TR() + "/TR/";


    try {
      // Iterate through each batch
      for (int i = 0; i < finalBatch.size(); i++) {

        List<JsonObject> currentBatch = finalBatch.get(i);

        JsonArray tempArray = new JsonArray();
        Log.debugLog(className, "createCurrentBatch", "", "", "Processing batch " + i + " with size: " + currentBatch.toString());

        // Process each JsonObject in the current batch
        for (JsonObject jsonObject : currentBatch) {
          script_TCID_Map.put(jsonObject.get("scriptName").getAsString(), jsonObject.get("tcid").getAsInt());
          tempArray.add(jsonObject);
        }

        // The script details are parsed again for each batch, so the edits below do not carry into
        // the next batch.
        JsonObject scriptDetails = parser.parse(NTExecutionDTO.getScriptDetails()).getAsJsonObject();
        scriptDetails.add("scriptTestDetails", tempArray);
        // Needs a "testplandetails" object; without one the exception skips all remaining batches
        // and the final cleanup.
        scriptDetails.get("testplandetails").getAsJsonObject().remove("testplandetail");
        scriptDetails.remove("maxParallelExecution");


        Log.debugLog(className, "createCurrentBatch", "", "",
            "script_TCID_Map :- " + script_TCID_Map.toString() + " tempArray :-  " + tempArray);
        String slaveUrl = "";

        if (i == 0) {
          slaveUrl = NTExecutionDTO.getHost();
        } else if (enableCluster) {
          slaveUrl = nttestplanExecutor.getSlaveWhereTRNotRunning(NTExecutionDTO.getCLUSTER_INFO(), NTExecutionDTO.getSUPER_TR());
        } else {
          slaveUrl = NTExecutionDTO.getHost();
        }



        Log.debugLog(className, "createCurrentBatch", "", "",
            "slaveUrl :- " + slaveUrl + " NTExecutionDTO.getHost() :-  " + NTExecutionDTO.getHost());
        getSlaveId(slaveUrl, NTExecutionDTO.getCLUSTER_INFO());
        // Scripts and scenario are copied only when the batch runs on a machine other than the
        // host.
        if (!slaveUrl.equals(NTExecutionDTO.getHost())) {
          Log.debugLog(className, "createCurrentBatch", "", "", "slaveUrl :- ");

          nttestplanExecutor.copyScriptAndScenarioToSlave(slaveUrl, tempArray, NTExecutionDTO.getCLUSTER_INFO(),
              NTExecutionDTO.getProfilePath(), NTExecutionDTO.getProjectName(), NTExecutionDTO.getSubProjectName(),
              NTExecutionDTO.getUserName());
        }


        // Wait for some time ...
        Thread.sleep(NTExecutor.NTKeywords.waitBtnTr);

        JsonObject res = null;
        res = executeCurrentBatch(scriptDetails, slaveUrl, tempArray, script_TCID_Map, monitorProfilePath);

        // The run number is the text after the first "=" in queryParam, so a value ending "=5021"
        // gives 5021. A null result or a missing queryParam moves on to the next batch.
        if (res == null || res.get("queryParam") == null || res.get("queryParam").isJsonNull()) {
          continue;
        }
        int runningTR = Integer.parseInt(res.get("queryParam").getAsString().split("=")[1]);
        Log.debugLog(className, "createCurrentBatch", "", "",
            "runningTR :- " + runningTR + " enableCluster :- " + enableCluster);
        // Clears the shared static flag on NTTestPlanExecuter before this batch's waiting starts.
        NTTestPlanExecuter.isWaitForRunningTR = false;
        // Without clustering, each child run must finish before the next batch is submitted; with
        // clustering, batches run side by side.
        if (!enableCluster) {


          // Polls every 20 seconds and refreshes the execution table on the host between checks.
          while (isTestRunRunning(slaveUrl, runningTR, NTExecutionDTO.getPk())) {
            // wait for some time.
            Thread.sleep(20000);
            updateTPExecutionTable(NTExecutionDTO.getHost(), NTExecutionDTO.getSUPER_TR(), NTExecutionDTO.getPk());
          }
          // Need to update the tr status
          updateTestRunStatusFile(runningTR, NTExecutionDTO.getTestRunStatusFile());
        }
      }// end of for loop

      // Wait until all child TRs are complete
      try {
        // Polls every 10 seconds; an exception while checking ends the wait and the parent run is
        // closed anyway.
        while (!isAllChildTrCompleted(NTExecutionDTO.getSUPER_TR(), NTExecutionDTO.getPk())) {
          Thread.sleep(10000);
        }
      } catch (Exception e) {
      }

      updateTestRunStatusFile(NTExecutionDTO.getSUPER_TR(), NTExecutionDTO.getTestRunStatusFile());
      stopTestRun(NTExecutionDTO.getSUPER_TR(), NTExecutionDTO.getHost(), NTExecutionDTO.getPk());
      nttestplanExecutor.deleteMonitorProfile(monitorProfilePath);
    } catch (Exception e) {
      Log.stackTraceLog(className, "createCurrentBatch", "", "", "Exception-", e);
    }
  }

  /**
   * Submits one batch and routes the response to NTTestPlanExecuter. No response means timeout.
   * Status "success" means success. An "errorStr" is logged and then treated as success or failure
   * by ErrorMessageChecker. Every handler is passed 0 as the index. Returns the response, or null
   * if an exception is thrown.
   */
  private JsonObject executeCurrentBatch(JsonObject scriptDetails, String slaveUrl, JsonArray tempArray,
      HashMap<String, Integer> script_TCID_Map, String monitorProfilePath) {
    Log.debugLog(className, "executeCurrentBatch", "", "",
        "Method start " + scriptDetails.toString() + "slaveUrl :-" + slaveUrl);

    int i = 0;
    boolean enableCluster = false;

    try {
      // The slave id is resolved from the target URL before the request, for the result handlers.
      int slaveId = getSlaveId(slaveUrl, NTExecutionDTO.getCLUSTER_INFO());
      Log.debugLog(className, "executeCurrentBatch", "", "", "slaveId  " + slaveId);
      if (NTExecutionDTO.getCLUSTER_INFO() != null) {// for cluster enabled

        enableCluster = NTExecutionDTO.getCLUSTER_INFO().get("enableCluster").getAsBoolean();
        if (enableCluster == true) {

          JsonArray UserJsonArray = NTExecutionDTO.getCLUSTER_INFO().get("slaves").getAsJsonArray();
          // create entry for Host machine: 
          JsonObject slaveDetails = new JsonObject();
          slaveDetails.addProperty("slave", NTExecutionDTO.getHost());
          slaveDetails.addProperty("id", 0);
          slaveDetails.addProperty("active", true);
          UserJsonArray.add(slaveDetails);

        }
      }

      Log.debugLog(className, "createChildTestScenario", "", "",
          "slaveUrl: " + slaveUrl + ", detailObject :- " + scriptDetails.toString());

      // The rewritten script details are sent as a JSON string.
      JsonObject jsonOutput = nttestplanExecutor.createScenarioAndTestCaseExecution(slaveUrl,

          scriptDetails.toString());

      Log.debugLog(className, "createChildTestScenario", "", "", "    " + jsonOutput);
      if (jsonOutput == null) { // no response: mark the batch as timed out
        jsonOutput = new JsonObject();
        jsonOutput.addProperty("superTR", Integer.valueOf(NTExecutionDTO.getSUPER_TR()));
        jsonOutput.addProperty("status", "T.O");

        // No child run exists, so childTR is 0 in the timeout record.
        jsonOutput.addProperty("childTR", 0);

        nttestplanExecutor.ChildTRTimeOut(jsonOutput, tempArray, i, slaveUrl, slaveId);

      } else {
        // Every non-null response is stamped with the parent run number before it is handled.
        jsonOutput.addProperty("superTR", Integer.valueOf(NTExecutionDTO.getSUPER_TR()));
        if ((jsonOutput.get("status") != null && !jsonOutput.get("status").isJsonNull())
            && jsonOutput.get("status").getAsString().equals("success")) {
          nttestplanExecutor.ChildTRSuccess(jsonOutput, script_TCID_Map, enableCluster, slaveUrl, i, slaveId, tempArray);

        } else if (jsonOutput.get("errorStr") != null && !jsonOutput.get("errorStr").isJsonNull()) {
          Log.debugLog(className, "createChildTestScenario", "", "",
              "Error:-  " + jsonOutput.get("errorStr").getAsString());

          // Each error is appended after a separator line, with the slave URL, to one shared file
          // per parent run.
          File errorFile = new File(monitorProfilePath + "ChildTRError.txt");
          NTUtils.writeDataInFile(errorFile, "============================", true, true);
          NTUtils.writeDataInFile(errorFile, slaveUrl + " \n " + jsonOutput.get("errorStr").getAsString(), true,
              true);
          boolean isMonitorMiss = nttestplanExecutor.ErrorMessageChecker(jsonOutput, slaveUrl);
          if (isMonitorMiss) {
            nttestplanExecutor.ChildTRSuccess(jsonOutput, script_TCID_Map, enableCluster, slaveUrl, i, slaveId,
                tempArray);
          } else {
            nttestplanExecutor.ChildTRFailure(jsonOutput, tempArray, i, slaveUrl, slaveId);
          }

        }
      }
      // A response whose status is not "success" and that has no "errorStr" is returned without
      // any handler being called.
      return jsonOutput;
    } catch (Exception e) {
      Log.stackTraceLog(className, "executeCurrentBatch", "", "", "Exception-", e);
    }

    return null;
  }
}
