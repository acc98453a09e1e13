/*
 * Runs test case generation for one parent task across two JVMs. onInit makes a random parent task
 * id and starts a thread whose run launches a new JVM on this same class, passing the criteria and
 * the id as arguments. run also records the parent task as Running in the nttaskentries table,
 * while onInit waits for the first row of the task CSV. In the new JVM, main rebuilds parentTask
 * and filterCri, and startProcessingTasks computes the time windows, then runs test case
 * generation and the external tool JVMs in a fixed subtask order, appending one CSV row per
 * subtask. The fields set by startProcessingTasks are shared by every tool launcher, so they must
 * be set before any tool runs.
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

/**
 * An instance is either the launcher handed to a thread by onInit, with only parentTask and
 * filterCri set, or the worker built in main; delta and the table and file helpers come from
 * NTTask.
 */
public class NTTaskManager extends NTTask implements Runnable{

   private static final String className = "NTTaskManager";
	  
   /**
    * Task window in seconds, already shifted by Config.getCavEpochDiff(); only the second test
    * case generation run (subtask 6) uses it.
    */
   private long startTime;
   private long endTime;
   /**
    * Window from getTimeOfCluster for delta, shifted the same way; subtask 1 and every tool run on
    * it.
    */
   private long clusterStart;
   private long clusterEnd;
   
   private String clientId;
   private String ip;
   /**
    * Colon-separated classpath for the tool JVMs, set in startProcessingTasks.
    */
   private String jarsPath;
   private String fullRemoteAddress;
   
   private String parentTask; 
   /**
    * Path returned by createCsv; every subtask row is appended here, and the tools receive it
    * through -v.
    */
   private String csvFilePath;

   /**
    * Becomes true only after subtask 1 in the full functional path, so subtask 1 always sees false
    * and subtask 6 sees true only in that path.
    */
   private boolean isFilteredGenerated = false;
   
   private String filterCri; 	
   /**
    * Written by the launcher thread in run() and read by the onInit thread while it polls, hence
    * volatile; it stays null if the launch throws.
    */
   private volatile Process childProcess;
   Gson gson = new Gson();
	
   
   /**
    * Returns once the child process has written its first line to the task CSV, so callers can
    * read progress right away, or once that process has ended without writing it.
    */
   public NetTest.TRGenerationProgressInfo onInit(String filterCri) {
	 // getting unique parentTaskid
	  
	  String parentTaskId = UUID.randomUUID().toString();
	  Log.tcgLog(className, "onInit", "############## parentTask:"+ parentTaskId +" ##############"); 

	  // Only labels the returned info: "old" when the config says old, "new" for any other value.
	  String mode = Config.getValue("nt.testgeneration.mode");
	  
	  NetTest.TRGenerationProgressInfo obj = new NetTest.TRGenerationProgressInfo();
		
	  obj.testid = parentTaskId;
	  obj.runat = System.currentTimeMillis() / 1000L + "";  // convert MS to Second
	  obj.mode = mode.equals("old") ? "old" : "new";
	  
	  // A fresh instance carries the id and criteria into the thread, so the fields of this object
	  // are never touched.
	  NTTaskManager ntTaskManager = new NTTaskManager();
	  ntTaskManager.parentTask = parentTaskId;
	  ntTaskManager.filterCri = filterCri;
	  
	  Thread th = new Thread(ntTaskManager);
	  th.start();
	  
	  // wait till first subtask entry is done in csv file<parentTaskid>
		  File f = new File(Config.getWorkPath() + "/webapps/nettest/Task_" + parentTaskId + ".csv");
		  
		  // Polls every 500 ms until the file has content or the child process has ended; an interrupt is logged and the wait continues.
		  while(f.length() <= 0){
		   // File.length() is 0 for a missing file too, so the loop waits through file creation.
		   // It gives up only when the launcher thread has finished and the child was never set
		   // (exec threw) or has exited; without this check, a task that can never write the file
		   // would keep the caller waiting forever.
		   if(!th.isAlive() && (ntTaskManager.childProcess == null || !ntTaskManager.childProcess.isAlive())){
		     Log.tcgLog(className, "onInit", "NTTaskManager process ended before writing task file for parentTask:" + parentTaskId);
		     break;
		   }
		   try{
		     Thread.sleep(500);
		   }catch(InterruptedException e){
		     Log.tcgStackLog(className, "onInit", "", e);
		   }
		 }
			   
	  // The same info comes back whether or not the CSV was written, so the caller cannot tell the
	  // two cases apart from it.
	  return obj;
   }
   
   /**
    * Runs in the child JVM after main has set parentTask and filterCri. The CSV must exist before
    * the first row is appended, and the tools read the fields set above it.
    */
   public void startProcessingTasks(){
	  // Filter cri data is in json format, parsed into a JsonObject
	  JsonObject filterCriObj = (JsonObject) new JsonParser().parse(filterCri);
	   
      // One JsonObject feeds both the whole DTO and its nested timeFilter object.
      NTTestGenerationDTO ntTestGenerationDTO = (NTTestGenerationDTO) gson.fromJson(filterCriObj, NTTestGenerationDTO.class);
      NTTimeFilter ntTimeFilter = (NTTimeFilter)gson.fromJson(filterCriObj.getAsJsonObject("timeFilter"), NTTimeFilter.class);
    
      // Task times are seconds shifted by the Dorrerio epoch difference; e.g. 1700000000500 ms
      // becomes 1700000000 minus that difference.
      startTime = ntTimeFilter.getStartTimeInMS() / 1000L - Config.getCavEpochDiff();	//converting ms to secs
      endTime = ntTimeFilter.getEndTimeInMS() / 1000L - Config.getCavEpochDiff();
    
      // delta must be known before the cluster bounds, which are computed from unshifted seconds
      // and only then shifted by the epoch difference.
      delta = getDelta();
   
      clusterStart = getTimeOfCluster(ntTimeFilter.getStartTimeInMS()/1000L, delta, false) - Config.getCavEpochDiff();
      clusterEnd = getTimeOfCluster(ntTimeFilter.getEndTimeInMS()/1000L, delta, true) - Config.getCavEpochDiff();
      
      Log.tcgLog(className, "startProcessingTasks", "delta:" + delta + " startTime:" + startTime + " clusterStart:" + clusterStart
    		  + " endTime:" + endTime + " clusterEnd:" + clusterEnd); 
    
      clientId = ntTestGenerationDTO.getClientId();
      ip = ntTestGenerationDTO.getRemoteAddress();
      // The webapp library directory is given as a wildcard entry, plus two fixed monitor jars.
      jarsPath = Config.getWorkPath() + "/webapps/nettest/WEB-INF/lib/*" + ":" + "/home/dorrerio/monitors/lib/CmonLib.jar" 
    		  + ":" + "/home/dorrerio/monitors/lib/common-all-1.0.jar";
      fullRemoteAddress = ntTestGenerationDTO.getFullRemoteAddress();
       
    // adding entry to tic pending table
      makeEntryInTicPendingTable(parentTask, startTime + Config.getCavEpochDiff(), endTime + Config.getCavEpochDiff(), ntTestGenerationDTO.getDatasourcename(), System.currentTimeMillis()/1000L, ntTestGenerationDTO.getTestCaseGenerationMode());
	  
      csvFilePath = createCsv(parentTask);
      
      // In functional mode, runtools "false" runs only subtask 2; any other value runs subtask 1
      // on the cluster window, then tools 2 to 5, and may stop there. Non-functional mode runs
      // only subtask 2 before subtask 6.
      if(ntTestGenerationDTO.getTestCaseGenerationMode().equals("functional")){
    	  
    	if(Config.getValue("nt.testcasegeneration.runtools").equals("false"))
    		runPatternIdentifierTool();
    	else{
    	      // first run
    	      runTestCaseGeneration(true, 1); // run on cluster duration
    	      
    	      isFilteredGenerated = true;             // to inform netest that this run was on cluster interval
    	      runPatternIdentifierTool();
    	      runUniqueClickIdentifierTool();
    	      runTemplateGeneratorTool();
    	      runTemplateAssignmentTool();
    	 
    	     // With runtoolsonly "true", the task is marked complete right after the tools, and
    	     // subtask 6 and everything after it are skipped.
    	     if(Config.getValue("nt.testcasegeneration.runtoolsonly").equals("true")){
    	    	updateTaskCompletedInTable(parentTask, 0);
    	    	return;
    	     }
    	   }      
       }else{
   	       //To run Tool
           runPatternIdentifierTool();
        }
	  
	  // second run, last subtaskid is '6'.
  	 	  
	  runTestCaseGeneration(false, 6); // run on actual time duration
      
	  // Cleanup starts only after subtask 6 returns; the CSV is deleted last, after
	  // clearRecordsAndDupmFileRecordsToTable has been given its path and the table updates are
	  // done.
	  clearRecordsAndDupmFileRecordsToTable(parentTask, csvFilePath);
      // mark task as completed in table
	  updateTaskCompletedInTable(parentTask, 0);
	  // removing task entry from tic pending table
	  removeFromTicPendingTable(parentTask);
	  deleteCsv(parentTask);
	  
	  Log.tcgLog(className, "", "Test case generation completed for task:" + parentTask);
  }
  
   
   /**
    * Launches subtask 5; command is only logged and stored in the CSV row, and the process itself
    * starts from toolCommand's array, which includes -f to match toolArg.
    */
   private void runTemplateAssignmentTool(){
	  String toolArg = " -c " + clientId + " -s '" + clusterStart + "' -e '" + clusterEnd + "' -i " + ip + " -t '" + parentTask 
			 			+ "' -f " + fullRemoteAddress + " -v '" + csvFilePath + "'";
				
      String command = "nohup java -DNS_WDIR="+Config.getWorkPath()+" -cp " + jarsPath + " com.dorrerio.nettest.tool.TemplateAssignment " + toolArg + " &";
		 
	  if(Log.getTcgDebugLevel() > 1){
	   Log.tcgLog(className, "runTemplateAssignmentTool", "command is: " + command);
	  }
	
	  try {
		Process process = Runtime.getRuntime().exec(toolCommand("com.dorrerio.nettest.tool.TemplateAssignment", true));	
		
		long pid = Config.getPidOfProcess(process);
		// Row layout: parentTask|subtask|0|pid|start|end|command|args|start millis||0|0, with the
		// cluster window as bounds.
		String lineToWrite = parentTask + "|" + 5 + "|" + 0 + "|" + pid + "|" + clusterStart + "|" + clusterEnd + "|" + command + "|" + toolArg + "|" + System.currentTimeMillis() + "||0|0" + System.lineSeparator();
		updateFile(false, lineToWrite, -1, null, csvFilePath);
		writeInCurrentSubtaskFile(parentTask, 5, "");
		  
		Log.tcgLog(className, "runTemplateAssignmentTool", "pid for TemplateAssignment is:" + pid);
		// destroy runs only after errorHandling returns, so errorHandling gets the live process;
		// any exception while launching, writing or handling errors is logged, and
		// startProcessingTasks moves on to the next step.
		errorHandling(process, parentTask, 5, csvFilePath);
		process.destroy();
	 } catch (Exception e) {
		Log.tcgStackLog(className, "runTemplateAssignmentTool", "", e);
	 }
  }
  
  /**
   * Launches subtask 4 the same way, also with -f.
   */
  private void runTemplateGeneratorTool(){
	 String toolArgs = " -c " + clientId + " -s '" + clusterStart + "' -e '" + clusterEnd + "' -i " + ip + " -t '" + parentTask 
	    				+ "' -f " + fullRemoteAddress + " -v '" + csvFilePath + "'";
				
     String command = "nohup java -DNS_WDIR=" + Config.getWorkPath() + " -cp " + jarsPath + " com.dorrerio.nettest.tool.ClickBasedTemplateGeneration " + toolArgs + " &";
		  
	 if(Log.getTcgDebugLevel() > 1){
	    Log.tcgLog(className, "runTemplateGeneratorTool", "command is: " + command);
	 }
	
	 try {
	   Process process = Runtime.getRuntime().exec(toolCommand("com.dorrerio.nettest.tool.ClickBasedTemplateGeneration", true));
		
	   long pid = Config.getPidOfProcess(process);
		
	   String lineToWrite = parentTask+"|"+4+"|"+0+"|"+pid+"|"+clusterStart+"|"+clusterEnd+"|"+command+"|"+toolArgs+"|"+System.currentTimeMillis()+"||0|0"+System.lineSeparator();
	   updateFile(false, lineToWrite, -1, null, csvFilePath);
	   writeInCurrentSubtaskFile(parentTask, 4, "");
	   Log.tcgLog(className, "runTemplateGeneratorTool", "pid for ClickBasedTemplateGenerator is:" + pid);
	   errorHandling(process, parentTask, 4, csvFilePath);
	   process.destroy();
	 } catch (Exception e) {
	   Log.tcgStackLog(className, "runTemplateGeneratorTool", "", e);
	 }
  }
  
  /**
   * Launches subtask 3 the same way, without -f.
   */
  private void runUniqueClickIdentifierTool(){
		  String toolArg = " -c " + clientId + " -s '" + clusterStart + "' -e '" + clusterEnd + "' -i " + ip + " -t '" + parentTask + "' -v '" + csvFilePath + "'";
					
	      String command = "nohup java -DNS_WDIR=" + Config.getWorkPath() + " -cp " + jarsPath + " com.dorrerio.nettest.tool.UniqueClickIdentifier " + toolArg + " &";
			  
		  if(Log.getTcgDebugLevel() > 1){
		    Log.tcgLog(className, "runUniqueClickIdentifierTool", "command is: " + command);
		  }
		  try {
		    Process process = Runtime.getRuntime().exec(toolCommand("com.dorrerio.nettest.tool.UniqueClickIdentifier", false));
			long pid = Config.getPidOfProcess(process);
					
			String lineToWrite = parentTask+"|"+3+"|"+0+"|"+pid+"|"+clusterStart+"|"+clusterEnd+"|"+command+"|"+toolArg + "|" + System.currentTimeMillis() + "||0|0" + System.lineSeparator();
			updateFile(false, lineToWrite, -1, null, csvFilePath);
			writeInCurrentSubtaskFile(parentTask, 3, "");
					
			Log.tcgLog(className, "runUniqueClickIdentifierTool", "pid for UniqueClickIdentifier is:" + pid);
			errorHandling(process, parentTask, 3, csvFilePath);
			process.destroy();
		  } catch (Exception e) {
			Log.tcgStackLog(className, "runUniqueClickIdentifierTool", "", e);
		  }
  }
  
  /**
   * Launches subtask 2, which every path through startProcessingTasks runs; no -f is passed.
   */
  private void runPatternIdentifierTool(){
	// calling Pattern Identifier
	String toolArg = " -c " + clientId + " -s '" + clusterStart + "' -e '" + clusterEnd + "' -i " + ip + " -t '" + parentTask + "' -v '" + csvFilePath + "'";
		
    String command = "nohup java -DNS_WDIR=" + Config.getWorkPath() + " -cp " + jarsPath + " com.dorrerio.nettest.tool.PatternIdentifier " + toolArg + " &";
		
    if(Log.getTcgDebugLevel() > 1){
      Log.tcgLog(className, "runPatternIdentifierTool", "command is: " + command);
    }
    try {
      Process process = Runtime.getRuntime().exec(toolCommand("com.dorrerio.nettest.tool.PatternIdentifier", false));
			 
      long pid = Config.getPidOfProcess(process);
			 
      String lineToWrite = parentTask+"|"+2+"|"+0 +"|"+pid+"|"+clusterStart+"|"+clusterEnd+"|"+command+"|"+toolArg+"|"+System.currentTimeMillis()+"||0|0"+System.lineSeparator();
			 		
      updateFile(false, lineToWrite, -1, null, csvFilePath);
      writeInCurrentSubtaskFile(parentTask, 2, "");
			 
      Log.tcgLog(className, "runPatternIdentifierTool", "pid for PatternIdentifier is:" + pid);
      errorHandling(process, parentTask, 2, csvFilePath);
      process.destroy();
		
    } catch (Exception e) {
      Log.tcgStackLog(className, "runPatternIdentifierTool", "", e);
    }
  }
  
  /**
   * Builds the argument array that exec runs without a shell, so values wrapped in single quotes
   * keep their quotes, as main's -p handling shows. String.valueOf turns a null clientId, ip or
   * fullRemoteAddress into the text "null", and the array never holds a null element.
   */
  private String[] toolCommand(String toolClass, boolean withRemoteAddress){
	  List<String> cmd = new ArrayList<String>(Arrays.asList("nohup", "java", "-DNS_WDIR=" + Config.getWorkPath(), "-cp", jarsPath, toolClass,
			  "-c", String.valueOf(clientId), "-s", "'" + clusterStart + "'", "-e", "'" + clusterEnd + "'", "-i", String.valueOf(ip), "-t", "'" + parentTask + "'"));
	  if(withRemoteAddress){
		  cmd.add("-f");
		  cmd.add(String.valueOf(fullRemoteAddress));
	  }
	  cmd.add("-v");
	  cmd.add("'" + csvFilePath + "'");
	  cmd.add("&");
	  return cmd.toArray(new String[0]);
  }
  
  /**
   * Runs a test case generation subtask in this JVM: 1 on the cluster window, or 6 on the actual
   * window.
   */
  private void runTestCaseGeneration(boolean forFilteredData, int subtaskid){
	  
	  // No process is launched, so pid and command are 0, and the subtask id is passed where the
	  // tools pass -1.
	  updateFile(false, parentTask + "|" + subtaskid + "|" + 0 + "|" + 0 + "|" + (forFilteredData ? clusterStart : startTime) +
	     "|" + (forFilteredData? clusterEnd: endTime) + "|" + 0 + "||" + System.currentTimeMillis() + "||0|0" + System.lineSeparator(), subtaskid, null, csvFilePath);
		  
	  writeInCurrentSubtaskFile(parentTask, subtaskid, "");
	  makeInitialEnrtyForATaskInTable(parentTask, subtaskid, (forFilteredData ? clusterStart : startTime), (forFilteredData ? clusterEnd : endTime));
	  // Blocks until identification returns, and only then is the subtask marked complete in the
	  // file and the table.
	  new NetTest().startTestIdentification(filterCri, forFilteredData, parentTask, isFilteredGenerated, csvFilePath, subtaskid);
	  updateTaskCompleteInFileAndTable(parentTask, subtaskid, csvFilePath);
  }
  
  /**
   * Entry point of the child JVM started by run(); both -f and -p take an argument.
   */
  public static void main(String args[]) {
	 // The string concatenation yields "null/hpd" if NS_WDIR was not passed as a system property.
	 System.setProperty("HPD_ROOT", System.getProperty("NS_WDIR") + "/hpd");
    
    NTTaskManager ntTaskManager = new NTTaskManager();
    GetOpt getopt = new GetOpt(args, "f:p:");
   
    //get command arguments of NTTaskManager file
    String str;
    int opt;
    try{
      while( (opt = getopt.getNextOption()) != -1) {
        switch(opt) {
          case 'p':
            // The quotes that run() puts around the id arrive literally because no shell removes
            // them, so they are stripped here.
            ntTaskManager.parentTask = getopt.getOptionArg().replaceAll("'", "");
          break;

          
          case 'f':
            str = getopt.getOptionArg();
            // Reverses run()'s space-to-# encoding, which keeps the JSON in a single argument.
            str = str.replaceAll("#", " ");
            ntTaskManager.filterCri = str;
          break;
        }
      }
    }catch(Exception e){
      // An argument error is only logged; processing still starts with whatever fields were
      // already set.
      Log.tcgStackLog(className, "main", "Exception in reading arguments", e);
    }
  
 if(Log.getTcgDebugLevel() > 1)
   Log.tcgLog(className, "main", "NS_WDIR="+Config.getWorkPath()+" HPD_ROOT="+Config.getHPDRootPath()+" clientid:"+Config.getClientId()+" parentTak:"+ntTaskManager.parentTask+" filtercri:"+ntTaskManager.filterCri);    
 
 ntTaskManager.startProcessingTasks();
}
  
 @Override
 public void run(){
	  // Used only for logging; the process is started from the array below.
	  String command = "nohup java -DNS_WDIR="+Config.getWorkPath()+" -cp " + Config.getWorkPath() + "/webapps/nettest/WEB-INF/lib/*" + " com.dorrerio.nettest.core.NTTaskManager -f " + filterCri.replaceAll(" ","#") + " -p '" + parentTask + "'" + " &";
	  
	  if(Log.getTcgDebugLevel() > 1){
	   Log.tcgLog(className, "run", "command is :" + command);
	 }
	
	 try {
	    // Spaces in the criteria become "#" so the JSON stays one argument; main turns them back
	    // into spaces.
	    Process p = Runtime.getRuntime().exec(new String[] {"nohup", "java", "-DNS_WDIR=" + Config.getWorkPath(), "-cp", Config.getWorkPath() + "/webapps/nettest/WEB-INF/lib/*",
	    		"com.dorrerio.nettest.core.NTTaskManager", "-f", filterCri.replaceAll(" ","#"), "-p", "'" + parentTask + "'", "&"});
	
	    // Assigned before the pid lookup and the insert, so onInit can see the child even if
	    // either of them throws.
	    childProcess = p;
	    long pid = Config.getPidOfProcess(p);
		  
	    Log.tcgLog(className, "run","pid of NTTaskManager for parent task:" + parentTask + " is:"+ pid);
	    // making entry for main task in table nttaskentries
		  
	    DBConnectionManager.updateQuery("insert into nttaskentries_"+ Config.getClientId() 
		     +" (parenttaskid, taskid, progress, pid, starttime, endtime, taskcmd, taskargs, startat, completedat, errortype, error)" 
			 + " values " + "('" + parentTask + "'" +"," +0 + "," +"'Running'"+ "," + pid + "," + System.currentTimeMillis()+ "," + 0 + "," + 0 + "," + 0 + "," + System.currentTimeMillis() + "," + 0 + "," + 0 + "," + 0 + ")");
	} catch (Exception e) {
		// If exec threw, childProcess stays null, which lets onInit's wait end once this thread
		// finishes.
		Log.tcgStackLog(className, "run", "", e);
	}
  }   
 
}
