/*
 * Runs test-case generation for one task across two JVMs. In the calling process, onInit creates a
 * task id and starts a thread whose run() launches this same class as a child JVM, passing the
 * filter, task id and product key as -f, -p and -k, and inserts a Running row for task 0. onInit
 * then polls until the child's Task_<id>.csv has content or the child has ended. In the child,
 * main parses those options and startProcessingTasks converts the time filter, registers the task,
 * creates the csv, and runs the tool JVMs and the in-process NetTest generations in a fixed order.
 * Every step appends a row to the same csv and calls the inherited table helpers. The instance
 * fields carry this shared state from one step to the next.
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
* File contains : This class creates Object and initialised it all field and start process by calling startProcessingTask()
*/
public class NTTaskManager extends NTTask implements Runnable
{
	//---------- Logger Field
	private static final String className = "NTTaskManager";
	
	//---------- Class Field
	private long startTime;
	/**
	 * These are the filter bounds in seconds, shifted by the epoch difference and used by the
	 * final generation.
	 */
	private long endTime;
	/**
	 * These are the cluster-aligned bounds, also shifted, and given to every tool and to the
	 * filtered generation.
	 */
	private long clusterStart;
	private long clusterEnd;
	private String clientId;
	private String ip;
	private String jarsPath;
	private String fullRemoteAddress;
	/**
	 * The task id ties together the csv name, every row, and each tool's -t argument.
	 */
	private String parentTask;
	private String csvFilePath;
	private String ProductKey="dorrerio";
	/**
	 * This flag is false until the filtered generation has finished, and it is passed to later
	 * NetTest calls.
	 */
	private boolean isFilteredGenerated=false;
	private String filterCri;
	// the child JVM that run() starts: onInit stops waiting once it has ended, since a short run
	// creates and deletes its csv file between two looks
	private volatile Process child;
	Gson gson = new Gson();
	
  /**
   * Purpose : Create TRGenerationProgressInfo object and a NTTaskManager thread object, then wait until csv file is greater
   * than zero and return TRGenerationProgressInfo object.
   * @param filterCri
   * @param ProductKey
   * @return
   */
	public NetTest.TRGenerationProgressInfo onInit(String filterCri, String ProductKey)
	{
		// A fresh UUID names the task. It becomes resp.testid, the child's -p value, and the
		// Task_<id>.csv file polled below.
		String taskId = UUID.randomUUID().toString();
		Log.tcgLog(className, "onInit", "############## parentTask:" + taskId + " ##############");
		Log.tcgLog(className, "productKey", " parentTask:" + taskId + " productKey" + ProductKey);
		
		String mode = Config.getValue("nt.testgeneration.mode");
		
		NetTest.TRGenerationProgressInfo resp = new NetTest.TRGenerationProgressInfo();
		
		resp.testid = taskId;
		resp.runat = System.currentTimeMillis()/1000+"";
		// Any configured mode other than "old" is reported as "new".
		resp.mode = mode.equals("old")?"old":"new";
		
		// A separate instance carries the task fields, so the worker thread's run() launches the
		// child with them.
		NTTaskManager ntTaskManager = new NTTaskManager();
		
		ntTaskManager.parentTask = taskId;
		ntTaskManager.filterCri = filterCri;
		ntTaskManager.ProductKey = ProductKey;
		
		Thread worker = new Thread(ntTaskManager);
		worker.start();
		// Wait until the started task has created its csv file (or has already ended)
		while (new File(Config.getWorkPath() + "/webapps/nettest/Task_" + taskId + ".csv").length() <= 0 && (worker.isAlive() || ntTaskManager.child != null) && (ntTaskManager.child == null || ntTaskManager.child.isAlive()))
		{
			// Polling continues every 500 ms while the csv is missing or empty (File.length gives
			// 0 for a missing file) and the task can still produce it. Cases: the thread has
			// started but child is not set yet, so wait; the child is running, so wait; the child
			// exited before the file was seen, so stop; run() failed before setting child and the
			// thread has died, so stop. An interrupt is logged and polling goes on.
			try {
        Thread.sleep(500);
      }
      catch(InterruptedException e)
      {
        Log.tcgStackLog(className, "onInit", "", e);
      }
		}
		
		//return object of TRGenerationProgressInfo class after file creation 
		return resp;
	}//onInit()
	
	/**
   * Purpose : In this method we will call all tool also update all necessary table and request the tool one by one and update the file and table
   */
	public void startProcessingTasks()
	{
		// This runs in the child JVM, reached through main. filterCri must be a JSON object that
		// contains a timeFilter object.
		Log.tcgLog(className, "startProcessingTasks", "startProcessingTasks called");
	  JsonParser parser = new JsonParser();
	  JsonObject filterObj = (JsonObject) parser.parse(filterCri);
	  
	  NTTestGenerationDTO obj = gson.fromJson(filterObj, NTTestGenerationDTO.class);
	  obj.setProductKey(ProductKey);
	  
	  Log.tcgLog(className, "startProcessingTasks", "  ProductKey"+ProductKey+" filterObj=> "+filterObj);
	  
	  //using gson we will get time filter
	  NTTimeFilter timeFilter = gson.fromJson(filterObj.getAsJsonObject("timeFilter"), NTTimeFilter.class);
	  Log.tcgLog(className, "startProcessingTasks", "Config.getCavEpochDiff()=> "+Config.getCavEpochDiff());
	  // Milliseconds become seconds, minus Config.getCavEpochDiff(). For example, 5,000,500 ms
	  // with a difference of 2,000 gives 5,000 − 2,000 = 3,000, and integer division drops the 500
	  // ms.
	  startTime = (timeFilter.getStartTimeInMS() / 1000) - Config.getCavEpochDiff();
	  endTime = (timeFilter.getEndTimeInMS() / 1000) - Config.getCavEpochDiff();
	  delta = getDelta();
	  Log.tcgLog(className, "startProcessingTasks", "time filter converter :" + timeFilter.getStartTimeInMS());
	  // The cluster bounds are computed from the unshifted seconds and the delta, then shifted by
	  // the same difference. The start call passes false and the end call passes true.
	  clusterStart = getTimeOfCluster(timeFilter.getStartTimeInMS() / 1000, delta, false) - Config.getCavEpochDiff();
	  clusterEnd = getTimeOfCluster(timeFilter.getEndTimeInMS() / 1000, delta, true) - Config.getCavEpochDiff();
	  Log.tcgLog(className, "startProcessingTasks", "delta:" + delta + " startTime:" + startTime + " clusterStart:" + clusterStart + " endTime:" + endTime + " clusterEnd:" + clusterEnd);
	  
	  clientId = obj.getClientId();
	  ip = obj.getRemoteAddress();
	  jarsPath = Config.getWorkPath() + "/webapps/DashboardServer/WEB-INF/lib/*:/home/dorrerio/monitors/lib/CmonLib.jar:/home/dorrerio/monitors/lib/common-all-1.0.jar";
	  fullRemoteAddress = obj.getFullRemoteAddress();
	  
	  // Adding the difference back gives the pending entry the unshifted filter seconds, while the
	  // tools and NetTest get the shifted ones.
	  makeEntryInTicPendingTable(parentTask, startTime + Config.getCavEpochDiff(), endTime + Config.getCavEpochDiff(),obj.getDatasourcename(), System.currentTimeMillis() / 1000,obj.getTestCaseGenerationMode());
	  // csvFilePath must be set before any step runs, because every tool and every generation
	  // writes its row to it and receives it as an argument.
	  csvFilePath=createCsv(parentTask);
	  if(Log.getTcgDebugLevel() > 3)	
 		 Log.tcgLog(className, "startProcessingTasks", "TestCaseGenerationMode : " + obj.getTestCaseGenerationMode());
	  
	  //Call tools one after another, each call waits for tool completion
	  Log.tcgLog(className, "startProcessingTasks", "runtools keyword "+Config.getValue("nt.testcasegeneration.runtools"));
	  // Functional mode runs the filtered generation (subtask 1) and then tools 2 to 5 in order.
	  // Any other mode, or runtools set to "false", runs only the pattern identifier.
	  if(obj.getTestCaseGenerationMode().equals("functional") && !Config.getValue("nt.testcasegeneration.runtools").equals("false"))
	  {
	   Log.tcgLog(className, "startProcessingTasks", "in if");
	    
	    runTestCaseGeneration(true, 1);
	    // The flag is set only after subtask 1, so that call sees false and the final generation
	    // sees true.
	    isFilteredGenerated=true;
	    Log.tcgLog(className, "startProcessingTasks", "isFilteredGenerated set true");
	    runPatternIdentifierTool();
	    runUniqueClickIdentifierTool();
	    runTemplateGeneratorTool();
	    runTemplateAssignmentTool();
	    String runtoolsonly = Config.getValue("nt.testcasegeneration.runtoolsonly");
	    // When runtoolsonly is "true", task 0 is marked complete and the method returns. The final
	    // generation, the pending-table removal and the csv deletion are all skipped.
	    if(runtoolsonly.equals("true"))
	    {
				updateTaskCompletedInTable(parentTask, 0);
	    	return;
	    }
	  }
	  else
	  {
	    runPatternIdentifierTool();
	  }
	    
	  // The final generation is subtask 6, and it uses the raw start and end rather than the
	  // cluster bounds.
	  runTestCaseGeneration(false, 6);
	  
	  clearRecordsAndDupmFileRecordsToTable(parentTask, csvFilePath);
	  
	  //Ending task 0
		updateTaskCompletedInTable(parentTask, 0);
		
		//deleting entry from global table and deleting csv file
		removeFromTicPendingTable(parentTask);
		
		deleteCsv(parentTask);
		
		Log.tcgLog(className, "", "Test case generation completed for task:"+parentTask);
	}//End of startProcessingTasks()
	
	/**
   * Purpose : Run Template assignment tool, record its pid and command in the file, then hand the process
   *  to errorHandling and destroy it afterwards.
   */
	private void runTemplateAssignmentTool()
 	{
	 	// The command and toolArgs strings only feed the debug log and the csv row. The process
	 	// itself is started from the toolCommand array, whose items follow the same order.
	 	String toolArgs = " -c " + clientId + " -s '" + clusterStart + "' -e '" + clusterEnd + "' -i "+ ip + " -t '" + parentTask + "' -f " + fullRemoteAddress + " -v '" + csvFilePath+"'";
	 	String command = "nohup java -DNS_WDIR="+Config.getWorkPath()+" -cp " + (jarsPath) + " com.dorrerio.nettest.tool.TemplateAssignment " + toolArgs + " &";
	 	if(Log.getTcgDebugLevel() > 1)	  
	 		Log.tcgLog(className, "runTemplateAssignmentTool", "command is: " + command);
	 	
	 	Process pr;
	 	try
	 	{
	 		pr = Runtime.getRuntime().exec(toolCommand("com.dorrerio.nettest.tool.TemplateAssignment", "-c", clientId, "-s", "'" + clusterStart + "'", "-e", "'" + clusterEnd + "'", "-i", ip, "-t", "'" + parentTask + "'", "-f", fullRemoteAddress, "-v", "'" + csvFilePath + "'"));
	 		long pid = Config.getPidOfProcess(pr);
	 		// The row fields follow the nttaskentries column order used in run(): parent task,
	 		// subtask 5, progress 0, pid, cluster start, cluster end, command, arguments, start
	 		// time in ms, an empty completion, error type 0 and error 0.
	 		updateFile(false, parentTask  + "|5|0|" + pid + "|" + clusterStart + "|" + clusterEnd + "|" + command + "|" + toolArgs + "|" + System.currentTimeMillis() + "||0|0" + System.lineSeparator(), -1, null,csvFilePath);
	 		writeInCurrentSubtaskFile(parentTask, 5, "");
	 		Log.tcgLog(className, "runTemplateAssignmentTool", "pid for TemplateAssignment is:" + pid);
	 		errorHandling(pr, parentTask, 5, csvFilePath);
	 		pr.destroy();
	 	} catch (Exception e)
	 	{
	 		// A failure is only logged, so startProcessingTasks goes on to the next tool.
	 		Log.tcgStackLog(className, "runTemplateAssignmentTool", "", e);
	 	}
 	}
	
	
	
	/**
	 * This follows the same steps as runTemplateAssignmentTool, as subtask 4 for
	 * ClickBasedTemplateGeneration, and additionally passes the product key unquoted with -p.
	 */
	private void runTemplateGeneratorTool()
 	{
	 	String toolArgs = " -c " + clientId + " -s '" + clusterStart + "' -e '" + clusterEnd + "' -i " + ip + " -t '" + parentTask+ "' -f " + fullRemoteAddress + " -v '" + csvFilePath+"' -p " + ProductKey;
	 	String command = "nohup java -DNS_WDIR=" + Config.getWorkPath() + " -cp " + (jarsPath) + " com.dorrerio.nettest.tool.ClickBasedTemplateGeneration " + toolArgs + " &";
	 	if(Log.getTcgDebugLevel() > 1)	  
	 		Log.tcgLog(className, "runTemplateGeneratorTool", "command is: " + command);
	 	
	 	Process pr;
	 	try
	 	{
	 		pr = Runtime.getRuntime().exec(toolCommand("com.dorrerio.nettest.tool.ClickBasedTemplateGeneration", "-c", clientId, "-s", "'" + clusterStart + "'", "-e", "'" + clusterEnd + "'", "-i", ip, "-t", "'" + parentTask + "'", "-f", fullRemoteAddress, "-v", "'" + csvFilePath + "'", "-p", ProductKey));
	 		long pid = Config.getPidOfProcess(pr);
	 		updateFile(false, parentTask  + "|4|0|" + pid + "|" + clusterStart + "|" + clusterEnd + "|" + command + "|" + toolArgs + "|" + System.currentTimeMillis() + "||0|0" + System.lineSeparator(), -1, null,csvFilePath);
	 		writeInCurrentSubtaskFile(parentTask, 4, "");
	 		Log.tcgLog(className, "runTemplateGeneratorTool", "pid for ClickBasedTemplateGenerator is:" + pid);
	 		errorHandling(pr, parentTask, 4, csvFilePath);
	 		pr.destroy();
	 	} catch (Exception e)
	 	{
	 		Log.tcgStackLog(className, "runTemplateGeneratorTool", "", e);
	 	}
 	}
	
	/**
	 * This is subtask 3. Unlike the template tools it receives no -f argument, and its product key
	 * is wrapped in quotes.
	 */
	private void runUniqueClickIdentifierTool()
 	{
	 	String toolArgs = " -c " + clientId + " -s '" + clusterStart + "' -e '" + clusterEnd + "' -i " + ip + " -t '" + parentTask + "' -v '" + csvFilePath + "' -p '" + ProductKey+"'";
	 	String command = "nohup java -DNS_WDIR=" + Config.getWorkPath() + " -cp " + (jarsPath) + " com.dorrerio.nettest.tool.UniqueClickIdentifier " + toolArgs + " &";
	 	if(Log.getTcgDebugLevel() > 1)	  
	 		Log.tcgLog(className, "runUniqueClickIdentifierTool", "command is: " + command);
	 	
	 	Process pr;
	 	try
	 	{
	 		pr = Runtime.getRuntime().exec(toolCommand("com.dorrerio.nettest.tool.UniqueClickIdentifier", "-c", clientId, "-s", "'" + clusterStart + "'", "-e", "'" + clusterEnd + "'", "-i", ip, "-t", "'" + parentTask + "'", "-v", "'" + csvFilePath + "'", "-p", "'" + ProductKey + "'"));
	 		long pid = Config.getPidOfProcess(pr);
	 		updateFile(false, parentTask  + "|3|0|" + pid + "|" + clusterStart + "|" + clusterEnd + "|" + command + "|" + toolArgs + "|" + System.currentTimeMillis() + "||0|0" + System.lineSeparator(), -1, null,csvFilePath);
	 		writeInCurrentSubtaskFile(parentTask, 3, "");
	 		Log.tcgLog(className, "runUniqueClickIdentifierTool", "pid for UniqueClickIdentifier is:" + pid);
	 		errorHandling(pr, parentTask, 3, csvFilePath);
	 		pr.destroy();
	 	} catch (Exception e)
	 	{
	 		Log.tcgStackLog(className, "runUniqueClickIdentifierTool", "", e);
	 	}
 	}
	

	/**
   * Purpose : Run Pattern identifier tool, record its pid and command in the file, then hand the process
   *  to errorHandling and destroy it afterwards.
   */
	private void runPatternIdentifierTool()
 	{
  	// This is subtask 2, the only tool that runs outside functional mode. Its arguments match
  	// those of runUniqueClickIdentifierTool.
  	String toolArgs = " -c " + clientId + " -s '" + clusterStart + "' -e '" + clusterEnd + "' -i " + ip + " -t '" + parentTask  + "' -v '" + csvFilePath + "' -p '"+ProductKey+"'";
  	String command = "nohup java -DNS_WDIR=" + Config.getWorkPath() + " -cp " + (jarsPath) + " com.dorrerio.nettest.tool.PatternIdentifier " + toolArgs + " &";
  	if(Log.getTcgDebugLevel() > 1)	  
  		Log.tcgLog(className, "runPatternIdentifierTool", "command is: " + command);
  	
  	Process pr;
  	try
  	{
  		pr = Runtime.getRuntime().exec(toolCommand("com.dorrerio.nettest.tool.PatternIdentifier", "-c", clientId, "-s", "'" + clusterStart + "'", "-e", "'" + clusterEnd + "'", "-i", ip, "-t", "'" + parentTask + "'", "-v", "'" + csvFilePath + "'", "-p", "'" + ProductKey + "'"));
  		long pid = Config.getPidOfProcess(pr);
  		updateFile(false, parentTask  + "|2|0|" + pid + "|" + clusterStart + "|" + clusterEnd + "|" + command + "|" + toolArgs + "|" + System.currentTimeMillis() + "||0|0" + System.lineSeparator(), -1, null,csvFilePath);
  		writeInCurrentSubtaskFile(parentTask, 2, "");
  		Log.tcgLog(className, "runPatternIdentifierTool", "pid for PatternIdentifier is:" + pid);
  		errorHandling(pr, parentTask, 2, csvFilePath);
  		pr.destroy();
  	} catch (Exception e)
  	{
  		Log.tcgStackLog(className, "runPatternIdentifierTool", "", e);
  	}
 	}
	
	/**
	 * Each element becomes exactly one argument of the started process, and no shell parses the
	 * array. Quote characters added by callers therefore remain part of the values the tools
	 * receive.
	 */
	private String[] toolCommand(String toolClass, Object... toolArgs)
	{
		List<String> cmd = new ArrayList<String>(Arrays.asList("nohup", "java", "-DNS_WDIR=" + Config.getWorkPath(), "-cp", jarsPath, toolClass));
		for (Object arg : toolArgs)
			cmd.add(String.valueOf(arg));
		cmd.add("&");
		return cmd.toArray(new String[cmd.size()]);
	}
	
	private void runTestCaseGeneration(boolean useCluster, int subtaskId)
 	{
		// Generation runs inside this JVM, so its row carries pid 0 and command 0. The subtask id
		// is passed where the tools pass -1.
		updateFile(false, parentTask  + "|" + subtaskId +"|0|0|" + (useCluster ? clusterStart : startTime) + "|" + (useCluster ? clusterEnd : endTime) + "|0||" + System.currentTimeMillis() + "||0|0" + System.lineSeparator(), subtaskId, null,csvFilePath);
		writeInCurrentSubtaskFile(parentTask, subtaskId, "");
		
		makeInitialEnrtyForATaskInTable(parentTask, subtaskId, useCluster?clusterStart:startTime, useCluster?clusterEnd:endTime);
 		
 		/**************** NetTest code ****************/
 		NetTest netTest = new NetTest();
 		// This call runs synchronously. The completion update below happens only after it returns,
 		// and an exception thrown here leaves startProcessingTasks.
 		netTest.startTestIdentification(filterCri, useCluster, parentTask, isFilteredGenerated, csvFilePath,subtaskId);
 		
 		/**********************************************/
 		
 		// updating db completion date time
 		updateTaskCompleteInFileAndTable(parentTask, subtaskId, csvFilePath);
 	}
	
	
   /**
   * Purpose : read the input arguments and start processing the tasks.
   * @param args
   */
	public static void main(String[] args)
	{
	  Log.tcgLog(className, "main", "Main Start");
		// HPD_ROOT is derived from the NS_WDIR system property that run() passes as -DNS_WDIR.
		System.setProperty("HPD_ROOT", System.getProperty("NS_WDIR") + "/hpd");
		 
		NTTaskManager ntTaskManager = new NTTaskManager();
		// In "f:p:k:" each of the three options takes an argument. Any other letter falls into the
		// empty default case.
		GetOpt getOpt = new GetOpt(args, "f:p:k:");
		
		int c;
		
		try
		{
			while ((c = getOpt.getNextOption()) != -1)
			{
				switch (c)
				{
					//----------------Global option----------------
					case 'f':
					// '#' stands in for spaces in the filter passed on the command line
					ntTaskManager.filterCri = getOpt.getOptionArg().replaceAll("#", " ");	
					break;
	                
	
					//----------------Internal option----------------
					case 'p':
					ntTaskManager.parentTask = getOpt.getOptionArg().replaceAll("'", "");		// parentTask is the task id
					break;
					
					
					case 'k':
					// Single quotes are removed and spaces are encoded, so a key of my key becomes
					// my%20key.
					ntTaskManager.ProductKey = getOpt.getOptionArg().replaceAll("'", "").replaceAll(" ", "%20");
					break;
					
					default:
					//Leave empty
				}
			}
	
		}catch (Exception e)
		{
			// A parse error is logged, and processing still starts with whichever fields were set
			// before it.
			Log.tcgStackLog(className, "main", "Exception in reading arguments", e);
			e.printStackTrace();
		}
		
		
		if(Log.getTcgDebugLevel() > 1)	  
 		  Log.tcgLog(className, "main", "NS_WDIR=" + Config.getWorkPath() + " HPD_ROOT=" + Config.getHPDRootPath() + " clientid:" + Config.getClientId() + " parentTak:" + ntTaskManager.parentTask + " filtercri:" + ntTaskManager.filterCri+" productKey:"+ntTaskManager.ProductKey);
		  
		//call to StartProcessingTask  
		Log.tcgLog(className, "main", "calling startProcessingTasks");
		ntTaskManager.startProcessingTasks();
	}

	/**
	 * This runs on onInit's worker thread. It starts the child JVM, publishes it in child, and
	 * records task 0 as Running, with its pid, in nttaskentries_<clientId>.
	 */
	@Override
 	public void run()
 	{
 		try
 		{
			//-------- Make command: spaces in the filter are replaced by '#'
			List<String> commandList = Arrays.asList("nohup", "java", "-DNS_WDIR=" + Config.getWorkPath(), "-cp", Config.getWorkPath() + "/webapps/DashboardServer/WEB-INF/lib/*", "com.dorrerio.nettest.core.NTTaskManager", "-f", filterCri.replaceAll(" ", "#"), "-p", parentTask,"-k", ProductKey, "&");
			if(Log.getTcgDebugLevel() > 1)
 				Log.tcgLog(className, "run", "command is :"+commandList);
			
			// child is assigned right after start, before the pid lookup and the insert, so onInit
			// can watch the process meanwhile. If start fails, child stays null and the thread's
			// end releases onInit.
			Process pr = new ProcessBuilder(commandList).start();
			child = pr;
			long pid = Config.getPidOfProcess(pr);
			Log.tcgLog(className, "run", "pid of NTTaskManager for parent task:" +parentTask + " is:" + pid);
			// Task 0 gets the current time in ms as both starttime and startat, and zeros in every
			// other column.
			String query = "insert into nttaskentries_" + Config.getClientId() + " (parenttaskid, taskid, progress, pid, starttime, endtime, taskcmd, taskargs, startat, completedat, errortype, error) values " + "('" + parentTask + "',0,'Running'," + pid + "," + System.currentTimeMillis() + ",0,0,0," + System.currentTimeMillis() + ",0,0,0)";
			Log.tcgLog(className, "run", "query :"+query);
			DBConnectionManager.updateQuery(query);
		}catch (Exception e)
		{
			Log.tcgStackLog(className, "run", "",e);
		}
	}//End run()
}
