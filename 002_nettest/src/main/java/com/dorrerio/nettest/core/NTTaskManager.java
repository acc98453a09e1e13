/*
 * Runs one test-case-generation job across two JVMs. onInit makes a random parent task id and
 * starts a thread whose run() forks a new JVM with this class's main, passing the filter, parent
 * task and product key. run() stores the child Process in a volatile field and inserts a Running
 * row for it, while onInit polls until the task CSV has content or the child is gone. In the
 * child, main parses the options into fields and calls startProcessingTasks. That method converts
 * the time filter, registers the task, creates the CSV and then runs the subtasks one after
 * another, each recorded in the CSV and the per-subtask file before it runs.
 */
package com.dorrerio.nettest.core;

import com.dorrerio.nettest.dto.NTTestGenerationDTO;
import com.dorrerio.nettest.util.Config;
import com.dorrerio.nettest.util.DBConnectionManager;
import com.dorrerio.nettest.util.Log;
import com.dorrerio.nettest.util.NTTimeFilter;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.org.apache.xalan.internal.xsltc.cmdline.getopt.GetOpt;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;

//manages NT Task, time filters, forking the tool subtasks and test case generation
public class NTTaskManager extends NTTask implements Runnable {

  private static final String className = "NTTaskManager";
  private long startTime;
  private long endTime;
  /**
   * Cluster-aligned bounds used by the forked tools and the filtered run. startTime and endTime
   * hold the raw filter bounds and are used by the final generation run.
   */
  private long clusterStart;
  private long clusterEnd;
  private String filterCri;
  private String clientId;
  private String ip;
  private String jarsPath;
  private String fullRemoteAddress;
  private String parentTask;
  private String csvFilePath;
  private String ProductKey = "dorrerio"; // Default it to dorrerio
  /**
   * Stays false until the filtered run (subtask 1) finishes, so only the later run (subtask 6) can
   * pass true to startTestIdentification.
   */
  private boolean isFilteredGenerated = false;
  /**
   * Written by the thread in run() and read by the onInit polling loop on another thread, so it is
   * volatile to make the write visible there. It is null until exec returns.
   */
  private volatile Process managerProcess;
  Gson gson = new Gson();
  
  
 
  public NTTaskManager() { }

  
  /**
   * Returns without waiting for generation to finish. The spawned NTTaskManager is a separate
   * instance with only parentTask, filterCri and ProductKey set, which are exactly what run()
   * forwards to the child JVM.
   */
  public NetTest.TRGenerationProgressInfo onInit(String filterCri, String ProductKey) 
  {
    // create a unique id using uuid
    String parentTask = UUID.randomUUID().toString();
    
    Log.tcgLog(className, "onInit", "############## parentTask:" + parentTask + " ##############");
    Log.tcgLog(className, "productKey", " parentTask:" + ProductKey + " productKey"+ProductKey);

    String mode = Config.getValue("nt.testgeneration.mode");

    NetTest.TRGenerationProgressInfo progressInfo = new NetTest.TRGenerationProgressInfo();
    progressInfo.testid = parentTask;
    progressInfo.runat = (System.currentTimeMillis() / 1000) + "";
    // Any configured value other than "old" is reported as "new".
    progressInfo.mode = mode.equals("old") ? "old" : "new";

    // Trigger a thread which executes this class again in a separate process to manage the processing
    NTTaskManager ntTaskMan = new NTTaskManager();
    ntTaskMan.parentTask = parentTask;
    ntTaskMan.filterCri = filterCri;
    ntTaskMan.ProductKey = ProductKey;
    Thread th = new Thread(ntTaskMan);
    th.start();
    
    //Wait till the task csv has content
    File file = null;
    // Returns once the task CSV has content, polling every 500 ms. It also stops waiting if the
    // forked manager process could not be started or has exited, or if this thread is interrupted.
    while(true) 
    {
      file = new File(Config.getWorkPath() + "/webapps/nettest/Task_" + parentTask + ".csv");       
      // File.length() returns 0 for a file that does not exist yet, so a missing CSV and an empty
      // one both keep the loop waiting.
      if(file.length() <= 0)
      {
        Process managerProc = ntTaskMan.managerProcess;
        // Both checks are needed. While run() is still inside exec, managerProcess is null but the
        // thread is alive, so waiting continues. Only after the thread has ended with no live
        // process is waiting pointless.
        if(!th.isAlive() && (managerProc == null || !managerProc.isAlive()))
        {
          Log.tcgLog(className, "onInit", "Manager process is not running for parent task:" + parentTask + ", task csv has no content");
          break;
        }
        try { Thread.sleep(500); } catch (InterruptedException ex) { Log.tcgStackLog(className, "onInit", "", ex); Thread.currentThread().interrupt(); break; }
      }
      else
        break;  
    }

    return progressInfo;
  }
  
  //fork only pattern identifier if not functional generation else fork all tools
  public void startProcessingTasks(){
    Log.tcgLog(className, "startProcessingTasks", "startProcessingTasks called");
    
     // Parse filter object
    JsonObject filterObj = (JsonObject) new JsonParser().parse(filterCri);
 
    // Extract TimeFilters from filter object
    NTTimeFilter timeFilters = null;

    // Extract some other stuffs
    NTTestGenerationDTO ntDTO = gson.fromJson(filterObj, NTTestGenerationDTO.class);
    ntDTO.setProductKey(ProductKey);
    Log.tcgLog(className, "startProcessingTasks", "  ProductKey"+ProductKey+" filterObj=> "+filterObj);
    timeFilters = gson.fromJson(filterObj.getAsJsonObject("timeFilter"), NTTimeFilter.class);

    Log.tcgLog(className, "startProcessingTasks", "Config.getCavEpochDiff()=> " + Config.getCavEpochDiff());

    // Milliseconds become seconds by integer division, then the Dorrerio epoch offset is
    // subtracted. Example: 1700000000500 ms gives 1700000000 s (the 500 ms is dropped), minus
    // getCavEpochDiff().
    startTime = (timeFilters.getStartTimeInMS() / 1000) - Config.getCavEpochDiff(); // converted to seconds
    endTime = (timeFilters.getEndTimeInMS() / 1000) - Config.getCavEpochDiff(); // converted to seconds

    // delta must be set here, before the cluster bounds, because both getTimeOfCluster calls take
    // it as input. The false and true flags are the only difference between the start and end
    // calls.
    delta = getDelta();

    Log.tcgLog(className, "startProcessingTasks", "time filter converter :" +timeFilters.getStartTimeInMS());
    // The epoch offset is subtracted after alignment, matching how startTime and endTime are
    // derived above.
    clusterStart = (getTimeOfCluster(timeFilters.getStartTimeInMS() / 1000, delta, false))-Config.getCavEpochDiff();
    clusterEnd = (getTimeOfCluster(timeFilters.getEndTimeInMS() / 1000, delta, true))-Config.getCavEpochDiff();

    Log.tcgLog(className, "startProcessingTasks", "delta:" + delta + " startTime:" + startTime + " clusterStart:" + clusterStart + " endTime:" + endTime + " clusterEnd:" + clusterEnd);
    
    clientId = ntDTO.getClientId();
    ip = ntDTO.getRemoteAddress();
    jarsPath = Config.getWorkPath() + "/webapps/nettest/WEB-INF/lib/*" + ":" + "/home/dorrerio/monitors/lib/CmonLib.jar" + ":" + "/home/dorrerio/monitors/lib/common-all-1.0.jar";
    fullRemoteAddress = ntDTO.getFullRemoteAddress();
            
    // Adding the offset back stores the plain seconds values. For example, a start filter of
    // 1700000000500 ms gives startTime 1700000000 minus the offset, and adding the offset yields
    // 1700000000.
    makeEntryInTicPendingTable(parentTask, startTime + Config.getCavEpochDiff(), endTime + Config.getCavEpochDiff(), ntDTO.getDatasourcename(), System.currentTimeMillis() / 1000, ntDTO.getTestCaseGenerationMode());

    //create csv for a task
    csvFilePath = createCsv(parentTask);

    // check mode. If mode is functional then generate Filtered data first
    if (Log.getTcgDebugLevel() > 3) Log.tcgLog(className, "startProcessingTasks", "TestCaseGenerationMode : " + ntDTO.getTestCaseGenerationMode());
    
    Log.tcgLog(className, "startProcessingTasks", "runtools keyword "+ Config.getValue("nt.testcasegeneration.runtools"));
    // The four tools and the filtered run happen only in functional mode with runtools not set to
    // "false". Otherwise just PatternIdentifier runs before the final generation. The tools run in
    // a fixed order of subtask ids: 1 filtered, then 2, 3, 4, 5.
    if(ntDTO.getTestCaseGenerationMode().equals("functional") && (!(Config.getValue("nt.testcasegeneration.runtools").equals("false")) )) {
    		Log.tcgLog(className, "startProcessingTasks", "in if");
    	runTestCaseGeneration(true, 1); // Running TestCaseGenerationForFilteredCluster
		isFilteredGenerated = true;
		Log.tcgLog(className, "startProcessingTasks", "isFilteredGenerated set true");
		runPatternIdentifierTool();
		runUniqueClickIdentifierTool();
		runTemplateGeneratorTool();
		runTemplateAssignmentTool();
	    // With runtoolsonly set to "true", the task is marked complete here and the method
	    // returns. It skips subtask 6, the record clearing, the pending-table removal and the CSV
	    // deletion.
	    if(Config.getValue("nt.testcasegeneration.runtoolsonly").equals("true")){
	    	updateTaskCompletedInTable(parentTask,0);
	    	return;
	    }
    }else {
    	runPatternIdentifierTool();
    }
    runTestCaseGeneration(false, 6); // Running TestCaseGeneration
    // Cleanup runs only after subtask 6 is marked complete. The CSV is deleted last, after the
    // pending entry is removed.
    clearRecordsAndDupmFileRecordsToTable(parentTask, csvFilePath);
    updateTaskCompletedInTable(parentTask, 0);
    removeFromTicPendingTable(parentTask);
    deleteCsv(parentTask);
    Log.tcgLog(className, "", "Test case generation completed for task:" + parentTask);
  }

  //fork TemplateAssignment tool, record its pid and handle its errors
  private void runTemplateAssignmentTool(){
	int taskId = 5; //TemplateAssignmentTool
    // This string and command are used only for logging and the CSV row. The process actually
    // started is built separately by buildCommand from the same values.
    String args = " -c " + clientId + " -s '" + clusterStart + "' -e '" + clusterEnd + "' -i " + ip + " -t '" + parentTask + "' -f " + fullRemoteAddress + " -v '" + csvFilePath + "'";
    String command = "nohup java -DNS_WDIR=" + Config.getWorkPath() + " -cp " + jarsPath + " com.dorrerio.nettest.tool.TemplateAssignment " + args + " &";
    if (Log.getTcgDebugLevel() > 1) Log.tcgLog(className, "runTemplateAssignmentTool", "command is: " + command);
    try
    {
      Process process = Runtime.getRuntime().exec(buildCommand("com.dorrerio.nettest.tool.TemplateAssignment", jarsPath,
          "-c", clientId, "-s", "'" + clusterStart + "'", "-e", "'" + clusterEnd + "'", "-i", ip,
          "-t", "'" + parentTask + "'", "-f", fullRemoteAddress, "-v", "'" + csvFilePath + "'"));
      long pid = Config.getPidOfProcess(process);
      
      //update pid
      updateFile(false, parentTask + "|" + taskId + "|" + "0" + "|" + pid + "|" + clusterStart + "|" + clusterEnd + "|" +command + "|" +args+ "|" +System.currentTimeMillis() + "||" + "0" + "|" + "0" + System.lineSeparator(), -1, null, csvFilePath);
      writeInCurrentSubtaskFile(parentTask, taskId, "");
      Log.tcgLog(className, "runTemplateAssignmentTool", "pid for TemplateAssignment is:" + pid);

      //error handling and updating the status
      errorHandling(process, parentTask, taskId,csvFilePath);
      process.destroy();
    
	}catch (Exception ex){
	    Log.tcgStackLog(className, "runTemplateAssignmentTool","",ex);
	  }
  }
  
	//fork ClickBasedTemplateGeneration tool, record its pid and handle its errors
	private void runTemplateGeneratorTool(){
		int taskId = 4; //TemplateGenerator
	    // Unlike the UniqueClickIdentifier and PatternIdentifier commands, ProductKey is passed
	    // here without surrounding quotes.
	    String args = " -c " + clientId + " -s '" + clusterStart + "' -e '" + clusterEnd + "' -i " + ip + " -t '" + parentTask + "' -f " + fullRemoteAddress + " -v '" + csvFilePath + "' -p " + ProductKey;
	    String command = "nohup java -DNS_WDIR=" + Config.getWorkPath() + " -cp " + jarsPath + " com.dorrerio.nettest.tool.ClickBasedTemplateGeneration " + args + " &";
	    if (Log.getTcgDebugLevel() > 1) Log.tcgLog(className, "runTemplateGeneratorTool", "command is: " + command);
	    try
	    {
	      //fork the tool
	      Process process = Runtime.getRuntime().exec(buildCommand("com.dorrerio.nettest.tool.ClickBasedTemplateGeneration", jarsPath,
	          "-c", clientId, "-s", "'" + clusterStart + "'", "-e", "'" + clusterEnd + "'", "-i", ip,
	          "-t", "'" + parentTask + "'", "-f", fullRemoteAddress, "-v", "'" + csvFilePath + "'", "-p", ProductKey));
	      long pid = Config.getPidOfProcess(process);
	        
	      //update pid
	      updateFile(false, parentTask + "|" + taskId + "|" + "0" + "|" + pid + "|" + clusterStart + "|" + clusterEnd + "|" +command + "|" +args+ "|" +System.currentTimeMillis() + "||" + "0" + "|" + "0" + System.lineSeparator(), -1, null, csvFilePath);
	      writeInCurrentSubtaskFile(parentTask, taskId, "");
	      Log.tcgLog(className, "runTemplateGeneratorTool", "pid for ClickBasedTemplateGenerator is:" + pid);

	      errorHandling(process, parentTask, taskId,csvFilePath);
	      process.destroy();
	        
	    } catch (Exception ex) {
	      Log.tcgStackLog(className, "runTemplateGeneratorTool","",ex);
	    }
	 }

	//fork UniqueClickIdentifier tool, record its pid and handle its errors
	private void runUniqueClickIdentifierTool(){
		int taskId = 3; //UniqueClickIdentifier
	    // This tool, like PatternIdentifier, gets no -f full remote address. ProductKey is wrapped
	    // in single quotes.
	    String args = " -c " + clientId +" -s '" + clusterStart+"' -e '" + clusterEnd+"' -i " + ip + " -t '" + parentTask + "' -v '" + csvFilePath+"' -p '"+ProductKey+"'";
	    String command = "nohup java -DNS_WDIR=" + Config.getWorkPath() + " -cp " + jarsPath + " com.dorrerio.nettest.tool.UniqueClickIdentifier " + args + " &";
	    if (Log.getTcgDebugLevel() > 1) Log.tcgLog(className, "runUniqueClickIdentifierTool", "command is: " + command);
	    try
	    {
	      //fork the tool
	      Process process = Runtime.getRuntime().exec(buildCommand("com.dorrerio.nettest.tool.UniqueClickIdentifier", jarsPath,
	          "-c", clientId, "-s", "'" + clusterStart + "'", "-e", "'" + clusterEnd + "'", "-i", ip,
	          "-t", "'" + parentTask + "'", "-v", "'" + csvFilePath + "'", "-p", "'" + ProductKey + "'"));
	      long pid = Config.getPidOfProcess(process);
	        
	      //update pid
		  updateFile(false, parentTask+"|"+taskId+"|"+"0"+"|"+pid+"|"+clusterStart+"|"+clusterEnd+"|"+command+"|"+args+"|"+System.currentTimeMillis()+"||" + "0" + "|" + "0" + System.lineSeparator(), -1, null, csvFilePath);
	      writeInCurrentSubtaskFile(parentTask, taskId, "");
	      Log.tcgLog(className, "runUniqueClickIdentifierTool", "pid for UniqueClickIdentifier is:" + pid);
	      
	      //error handling and updatiing the status
	      errorHandling(process, parentTask, taskId,csvFilePath);
	      process.destroy();

	    }catch (Exception ex){
	      Log.tcgStackLog(className, "runUniqueClickIdentifierTool","",ex);
	    }
	  }

	//fork PatternIdentifier tool, record its pid and handle its errors
	private void runPatternIdentifierTool(){
		int taskId = 2; //PatternIdentifier
	    String args = " -c " + clientId +" -s '" + clusterStart+"' -e '" + clusterEnd+"' -i " + ip + " -t '" + parentTask + "' -v '" + csvFilePath+"' -p '"+ProductKey+"'";
	    String command = "nohup java -DNS_WDIR=" + Config.getWorkPath() + " -cp " + jarsPath + " com.dorrerio.nettest.tool.PatternIdentifier " + args + " &";
	    if (Log.getTcgDebugLevel() > 1) Log.tcgLog(className, "runPatternIdentifierTool", "command is: " + command);
	    try
	    {
	      //fork the tool
	      Process process = Runtime.getRuntime().exec(buildCommand("com.dorrerio.nettest.tool.PatternIdentifier", jarsPath,
	          "-c", clientId, "-s", "'" + clusterStart + "'", "-e", "'" + clusterEnd + "'", "-i", ip,
	          "-t", "'" + parentTask + "'", "-v", "'" + csvFilePath + "'", "-p", "'" + ProductKey + "'"));
	      long pid = Config.getPidOfProcess(process);
	        
	      //update pid
		  updateFile(false, parentTask+"|"+taskId+"|"+"0"+"|"+pid+"|"+clusterStart+"|"+clusterEnd+"|"+command+"|"+args+"|"+System.currentTimeMillis()+"||" + "0" + "|" + "0" + System.lineSeparator(), -1, null, csvFilePath);
	      writeInCurrentSubtaskFile(parentTask, taskId, "");
	      Log.tcgLog(className, "runPatternIdentifierTool", "pid for PatternIdentifier is:" + pid);
	      
	      //error handling and updatiing the status
	      errorHandling(process, parentTask, taskId,csvFilePath);
	      process.destroy();

	    }catch (Exception ex){
	      Log.tcgStackLog(className, "runPatternIdentifierTool","",ex);
	    }
	  }

	private static String[] buildCommand(String mainClass, String classPath, String... toolArgs) {
		// The array goes to Runtime.exec(String[]), which runs it without a shell. Each element,
		// including "nohup", "&" and any single quotes added by callers, reaches the program as
		// given. main removes those quotes itself for -p and -k.
		List<String> cmd = new ArrayList<String>(Arrays.asList("nohup", "java", "-DNS_WDIR=" + Config.getWorkPath(), "-cp", classPath, mainClass));
		for (String arg : toolArgs)
			cmd.add(String.valueOf(arg));
		cmd.add("&");
		return cmd.toArray(new String[0]);
	}

	/**
	 * Subtask 1 (isRuntool true) covers the cluster-aligned bounds and subtask 6 covers the raw
	 * filter bounds. Its row has pid 0 and command "0" because generation runs inside this JVM.
	 * startTestIdentification is called directly, and completion is recorded only after it
	 * returns.
	 */
	private void runTestCaseGeneration(boolean isRuntool,int subtaskId){
		//create entries in file
		updateFile(false, parentTask+"|"+subtaskId +"|"+"0"+"|"+"0"+"|"+(isRuntool?clusterStart:startTime)+"|"+(isRuntool?clusterEnd:endTime)+"|"+"0"+"|"+""+"|"+System.currentTimeMillis()+"||" + "0" + "|" + "0" + System.lineSeparator(), subtaskId, null, csvFilePath);
		writeInCurrentSubtaskFile(parentTask, subtaskId, "");
		
		//make initial entry fpr a task in table if not exist
		makeInitialEnrtyForATaskInTable(parentTask, subtaskId, isRuntool?clusterStart:startTime, isRuntool?clusterEnd:endTime);
		
		//actual Test case generation process
		new NetTest().startTestIdentification(filterCri, isRuntool, parentTask, isFilteredGenerated, csvFilePath, subtaskId);
		
		//update task Completed in file and table
		updateTaskCompleteInFileAndTable(parentTask, subtaskId, csvFilePath);
	}
  // Usage
  //java -cp lib/*:. com.dorrerio.nettest.core.NTTaskManager -f <filter> -p <parentTask> -k <productKey>
  public static void main(String[] args) {

    // HPD_ROOT is derived from the NS_WDIR system property, which run() supplies through
    // -DNS_WDIR. It is set first, before any other work in this JVM.
    System.setProperty("HPD_ROOT", System.getProperty("NS_WDIR") + "/hpd");

    NTTaskManager ntMaster = new NTTaskManager();
    // Each of f, p and k takes an argument. Options not handled in the switch below are skipped.
    GetOpt options = new GetOpt(args, "f:p:k:");
    int chOpt;
    try {
      while ((chOpt = options.getNextOption()) != -1) {
        switch (chOpt) {
          case 'f':
            // This reverses run(), which replaced spaces in the filter with "#". For example,
            // "a#b" becomes "a b" again.
            ntMaster.filterCri = options.getOptionArg().replaceAll("#"," ");
            break;
          case 'p':
            // Strips the single quotes that run() wraps around the parent task id, since exec
            // passes them through literally.
            ntMaster.parentTask = options.getOptionArg().replaceAll("'", "");
            break;
          case 'k':
            // Besides dropping quotes, any space in the product key becomes %20. For example, 'my
            // key' becomes my%20key.
            ntMaster.ProductKey = options.getOptionArg().replaceAll("'", "").replaceAll(" ", "%20");
            break;
        }
      }
    } catch (Exception ex) {
      // A parse failure is logged and printed but does not stop the run. startProcessingTasks
      // still runs with whatever fields were set before the failure.
      Log.tcgStackLog(className, "main", "Exception in reading arguments", ex);
      ex.printStackTrace();
    }

    if(Log.getTcgDebugLevel() > 1) Log.tcgLog(className, "main", "NS_WDIR=" + Config.getWorkPath() +
                                                                    " HPD_ROOT=" + Config.getHPDRootPath() + 
                                                                    " clientid:" + Config.getClientId()+
                                                                    " parentTak:" + ntMaster.parentTask + 
                                                                    " filtercri:" + ntMaster.filterCri+
                                                                    " productKey:" + ntMaster.ProductKey);
    
    Log.tcgLog(className, "main", "calling startProcessingTasks");
    ntMaster.startProcessingTasks();
  }

  @Override
  public void run() {
    // Used only for the debug log. The real arguments are passed to buildCommand below with the
    // same "#" and quote handling.
    String args = " -f " + filterCri.replaceAll(" ", "#") + " -p '" + parentTask + "' -k " + "'" + ProductKey + "'";
    
    String command = "nohup java -DNS_WDIR=" + Config.getWorkPath() + " -cp " + Config.getWorkPath()+"/webapps/nettest/WEB-INF/lib/*"
            + " com.dorrerio.nettest.core.NTTaskManager" + args + " &";

    if (Log.getTcgDebugLevel() > 1) Log.tcgLog(className, "run", "command is :" + command);

    try {
      Process p = Runtime.getRuntime().exec(buildCommand("com.dorrerio.nettest.core.NTTaskManager", Config.getWorkPath() + "/webapps/nettest/WEB-INF/lib/*",
          "-f", filterCri.replaceAll(" ", "#"), "-p", "'" + parentTask + "'", "-k", "'" + ProductKey + "'"));
      // Stored right after exec so the onInit polling loop can tell the child is running before
      // the pid lookup and database insert finish.
      managerProcess = p;
      long pid = Config.getPidOfProcess(p);
      Log.tcgLog(className, "run", "pid of NTTaskManager for parent task:" + parentTask + " is:" + pid);
      // The manager itself gets task id 0 with progress "Running". Both starttime and startat are
      // current epoch milliseconds here, while the subtask rows store second-based time bounds.
      DBConnectionManager.updateQuery("insert into nttaskentries_" + Config.getClientId() + " (" +
              "parenttaskid" + ", " +
              "taskid" + ", " +
              "progress" + ", " +
              "pid" + ", " +
              "starttime" + ", " +
              "endtime" + ", " +
              "taskcmd" + ", " +
              "taskargs" + ", " +
              "startat" + ", " +
              "completedat" + ", " +
              "errortype" + ", " +
              "error" + ") values (" +
              "'" + parentTask + "'" + ", " +
              0 + ", " +
              "'" + "Running" + "'" + ", " +
              pid + ", " +
              System.currentTimeMillis() + ", " +
              0 + ", " +
              0 + ", " +
              0 + ", " +
              System.currentTimeMillis() + ", " +
              0 + ", " +
              0 + ", " +
              0 + ")");
    } catch (Exception ex) {
      Log.tcgStackLog(className, "run", "", ex);
    }
  }

}
