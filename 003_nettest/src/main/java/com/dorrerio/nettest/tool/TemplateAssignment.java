/*
 * Assigns each recorded page view in a time range a template id and a list of matching page-state
 * ids, then bulk loads the results into partitioned mapping tables. main reads either positional
 * arguments (data source, start, end) or option flags, checks task bookkeeping through NTTask, and
 * hands the time range to ntAssignTemplateId. That method loads page-state rules, reads the page
 * rows into the static array arr, may download missing page dumps, and then runs this
 * RecursiveAction over index ranges of arr. Each leaf task loads a page dump, evaluates page
 * states and a template, and appends a line to a per-partition, per-thread CSV held in
 * partitionFiles. Nearly all state is static and shared by the worker tasks, so main must fill it
 * before compute runs, and shared counters and maps are guarded by locking on the class.
 */
package com.dorrerio.nettest.tool;

import com.dorrerio.nettest.core.NTTask;
import com.dorrerio.nettest.dto.ClickInfo;
import com.dorrerio.nettest.dto.NTClusterSlaveInfo;
import com.dorrerio.nettest.dto.PDTemplate;
import com.dorrerio.nettest.dto.PageDump;
import com.dorrerio.nettest.dto.PageState;
import com.dorrerio.nettest.dto.PageStateRules;
import com.dorrerio.nettest.util.Config;
import com.dorrerio.nettest.util.DBConnectionManager;
import com.dorrerio.nettest.util.Log;
import com.dorrerio.nettest.util.NTTimeFilter;
import com.dorrerio.nettest.util.NTUtils;
import com.dorrerio.nettest.util.NVMetaData;
import com.dorrerio.nettest.util.PageDumpUtil;
import com.dorrerio.nettest.util.TemplateUtility;
import com.sun.org.apache.xalan.internal.xsltc.cmdline.getopt.GetOpt;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.RecursiveAction;
import java.util.stream.Collectors;

/**
 * Each instance covers the half-open index range [start, last) of arr; the public constructor only
 * drives setup, and the private one builds the range tasks that compute splits.
 */
public class TemplateAssignment extends RecursiveAction {
    private static final String className = TemplateAssignment.class.getSimpleName();
    private static final long serialVersionUID = 1L;
    /**
     * Passed to every NTTask bookkeeping call so that task lookups, overlap checks and progress
     * lines refer to this tool.
     */
    final static int TASKID = 5;
    int start = 0;
    int last = 0;
    /**
     * Progress state shared by all leaf tasks: recordsDiv is the row step between progress writes,
     * totalRec the row count and currProgress the base percentage; processedRecords is only
     * changed under the class lock.
     */
    static int recordsDiv;
    static int processedRecords = 0;
    static int totalRec;
    static int currProgress;
    static int count = 0;
    /**
     * Page rows, one per query row, in the column order of createQuery's SELECT: 0 sid, 1
     * pageinstance, 2 pageid, 3 navigationstarttime, 4 partitionid, 5 cookie, 6 url.
     */
    static String[][] arr;
    static String clientId;
    /**
     * The value "hash" selects matchingHashable; any other value selects matchingClickable. It can
     * be overridden by nt.templateassignment.mode.
     */
    static String type = "click";
    static String PageDumpControler;
    static String ip = "127.0.0.1"; // Default in case csv column is missing
    /**
     * Used in table names, script arguments and temp CSV file names; main reads it again from
     * Config before the work starts.
     */
    static String ntClientId = Config.getClientId();
    /**
     * Incremented once for each node visited by commonHash; nothing else in this class reads it.
     */
    static int lableNumber = 1;
    static String parentTask;
    static String csvFilePath;
    long startTime = 0, endTime = 0;
    static int workerCount = 1;
    /**
     * True when ip is neither loopback nor this machine's address; NVMetaData is then pointed at
     * ip and any page dumps missing locally are downloaded first.
     */
    static boolean remoteController = false;
    /**
     * Set only in the positional-argument path; it makes every exit path delete the task CSV and
     * makes createQuery skip the tool-session join.
     */
    static boolean standalone = false;
    /**
     * Resolved into PageDumpControler through Config.getPagedumpControllerName; a null result ends
     * the run with an error.
     */
    String fullRemoteAddress;
    /**
     * Cleared for each page in matchingHashable and filled by commonHash; because it is shared,
     * matchingHashable is called under the class lock.
     */
    static HashMap<Integer, Object> currPageHas = new HashMap<Integer, Object>(); // key is node hash code and value is the node without children
    /**
     * Template lists keyed by page name; filled from the template directory at the start of
     * ntAssignTemplateId.
     */
    static Map<String, ArrayList<PDTemplate>> templates = new HashMap<String, ArrayList<PDTemplate>>();
    /**
     * The key is the partition string plus '_' plus the worker thread id, so each thread appends
     * to its own file for each partition.
     */
    static Map<String, FileWriter> partitionFiles = new HashMap<String, FileWriter>();
    static int sizeOfPageState = 0;
    /**
     * One entry per page state, each holding all of its rules; built in ntAssignTemplateId and
     * read by getPageState through sizeOfPageState.
     */
    static List<PageState> pageStateSet = new ArrayList<PageState>();
    /**
     * Sub-ranges of [startTime, endTime] that this tool has not yet covered; createQuery turns
     * each span into one SELECT of a UNION.
     */
    List<NTTask.TimeSpan> timespans;
    static NTTask nttask = new NTTask();

    static int Threshold;//computed from worker count or number of processors available in particular machine.
    
    /**
     * Fewer than 12 arguments are read as positional "dataSourceName startTime endTime"
     * (standalone mode); 12 or more are parsed as option flags.
     */
    public static void main(String[] agrs) {
      // Config.getHPDRootPath reads this system property, so it has to be set before
      // processDirectly builds page dump paths.
      System.setProperty("HPD_ROOT", (System.getProperty("NS_WDIR") + "/hpd"));
        
        TemplateAssignment obj  = new TemplateAssignment();
        long prgStartTime = System.currentTimeMillis(); 
        
      //if running standalone, then find task details by looking in configuration files and then start tool and update files accordingly
      //otherwise task details will be recieved on command line args.
      if (agrs.length < 12) {
        // At least three positional arguments are required; otherwise usage is printed and the
        // tool exits without any task bookkeeping.
        if(agrs.length < 3 ||  agrs[0] == null || agrs[1] == null || agrs[2] == null) {
          System.out.println("please enter all agruments in order: dataSourceName startTime endTime");
          Log.tcgLog(className, "main", "please enter all agruments in order: dataSourceName startTime endTime");
          return;
        }
        
        //If start/end time are given with ', removing it 
        agrs[1] = agrs[1].replace("'", "");
        agrs[2] = agrs[2].replace("'", "");

        String strArgs = "";
        for(int i = 0; i < agrs.length; i++)
          strArgs += "arg " + i + " is " + agrs[i] + "  ";
        
        Log.tcgLog(className, "main", strArgs);

        //validate time format
        try {
          // The parse is only a format check; its result is unused, and a mismatch ends the run
          // before any task entry is written.
          SimpleDateFormat dtFormat = new SimpleDateFormat("MM/dd/yyyy HH:mm:ss");
          Date dtObj = dtFormat.parse(agrs[1]);
        } catch (ParseException e1) {
          System.out.println("start time must be in format: MM/dd/yyyy HH:mm:ss");
          Log.tcgStackLog(className, "main", "Exception is parsing start time. it must be in format: MM/dd/yyyy HH:mm:ss" , e1);
          return;
        }
        
        try {
          SimpleDateFormat dtFormat = new SimpleDateFormat("MM/dd/yyyy HH:mm:ss");
          Date dtObj = dtFormat.parse(agrs[2]);
        } catch (ParseException e1) {
          System.out.println("end time must be in format: MM/dd/yyyy HH:mm:ss");
          Log.tcgStackLog(className, "main", "Exception is parsing end time. it must be in format: MM/dd/yyyy HH:mm:ss" , e1);
          return;
        }
        
        // Both times are turned into seconds, passed to getTimeOfCluster with the task delta
        // (false for the start, true for the end), and then shifted by Config.getCavEpochDiff.
        NTTimeFilter tf = new NTTimeFilter();
        tf.setStartTime(agrs[1]);
        tf.setEndTime(agrs[2]);
        
        int delta = nttask.getDelta();
        obj.startTime = nttask.getTimeOfCluster(tf.getStartTimeInMS()/1000, delta, false) - Config.getCavEpochDiff();   
        obj.endTime = nttask.getTimeOfCluster(tf.getEndTimeInMS()/1000, delta, true) - Config.getCavEpochDiff();
        
        // A non-null result gives parent task, CSV path, client id, data source ip and full remote
        // address in positions 0 to 4; null means the data source is unknown.
        String[] arr = nttask.runStandaloneTool(agrs[0]);
        if(arr == null) {
          System.out.println("data Source: " + agrs[0] + " is incorrect or Not configured. Returning ...");
          Log.tcgLog(className, "main", "data Source: " + agrs[0] + " is incorrect or Not configured. Returning ...");
          return;
        }
        parentTask = arr[0];
        csvFilePath = arr[1];
        clientId = arr[2];
        ip = arr[3];
        obj.fullRemoteAddress = arr[4];
        
        String infoToBeStored = obj.startTime + " " +  obj.endTime + " ";
        for(String str : arr)
          infoToBeStored += (str + " ");
        
        // Pipe-separated task line: parent task, TASKID, two zeros, start, end, an empty field,
        // the info string, program start millis, an empty field and two zeros; it is written with
        // false and -1, unlike the later progress updates, which pass true and TASKID.
        String str = parentTask + "|" + TASKID + "|0|0|" + obj.startTime + "|" + obj.endTime + "||" + infoToBeStored + "|" + prgStartTime + "||0|0" + System.lineSeparator();
        nttask.updateFile(false, str, -1, null, csvFilePath);
        
        standalone = true;
      }
      else {//Arguments are given as options. ":" specify that option needs to be followed by argument
        // Each letter followed by ':' takes a value: c client id, s start seconds, e end seconds,
        // i ip, t parent task, f remote address, v CSV path. Letters outside the switch are
        // ignored.
        GetOpt go = new GetOpt(agrs, "c:s:e:i:t:f:v:");
        int what;
        
        //Parsing argument value
        try{
          while ((what = go.getNextOption()) != -1) {
            switch (what) {
              case 'c':
                clientId = go.getOptionArg();
                break;

              case 's':
                obj.startTime = Long.parseLong(go.getOptionArg().replaceAll("'",""));
                break;

              case 'e':
                obj.endTime = Long.parseLong(go.getOptionArg().replaceAll("'",""));
                break;

              case 'i':
                ip = go.getOptionArg();
                break;

              case 't':
                parentTask = go.getOptionArg().replaceAll("'","");
                break;

              case 'f':
                obj.fullRemoteAddress = go.getOptionArg();
                break;
                
              case 'v':
                csvFilePath = go.getOptionArg().replaceAll("'","");
                break;
            }
          } 
        }catch (Exception e) {
          Log.tcgStackLog(className, " main method ", " some error with the arguments " , e);
        }
      }
      
      if (Log.getTcgDebugLevel() > 1)
        Log.tcgLog(className, "assignTmplates", "template assignment args clientid:"+clientId+" startTime:"+obj.startTime+" endTime: "+obj.endTime+" ip:"+ip+" fullRemoteAddress:"+obj.fullRemoteAddress+" csvFilePath:"+csvFilePath+" parentTask:"+parentTask);
      
      Log.tcgLog(className, "main", "checking same or superset time task exists for "+className );
      // An existing task covering the same or a wider range makes this run redundant, so it is
      // marked complete and the tool returns.
      if(nttask.checkTaskRunningWithExactOrSuperSetTime(TASKID, obj.startTime, obj.endTime)) {
        Log.tcgLog(className, "main", "Exact same or superset of task exists. Returning ...");
        nttask.updateTaskCompletedInFile(TASKID, csvFilePath);
        if(standalone)
          nttask.deleteCsv(parentTask);
        return;
      }
      
      Log.tcgLog(className, "main", "checking overlapping time task for "+className );
      nttask.checkTaskRunningWithOverlappingTime(TASKID, obj.startTime, obj.endTime);
      
      // An empty list means every part of the range has already been processed by this tool.
      obj.timespans = nttask.findDurationsThatHaveNotRunTools(TASKID, obj.startTime, obj.endTime);
      
      if (Log.getTcgDebugLevel() > 2)
        Log.tcgLog(className, "main", "TimeSpan size is:"+obj.timespans.size());
      
      if(obj.timespans.size() == 0) {
        Log.tcgLog(className, "main", "template assignment tool have already run between this time duration. Returning ...");
        nttask.updateTaskCompletedInFile(TASKID, csvFilePath);
        if(standalone)
          nttask.deleteCsv(parentTask);
        return;
      }
      
      String str = obj.timespans.stream()
          .map(x -> "From " + nttask.TimestampToFormatedString(x.start) + " To " + nttask.TimestampToFormatedString(x.end))
          .collect(Collectors.joining(" AND "));

      Log.tcgLog(className, "main", "Running " + className + " tool " + str);
      
      //Made initial entry for this task
      nttask.makeInitialEnrtyForATaskInTable(parentTask, TASKID, obj.startTime, obj.endTime);
      
      remoteController = !ip.equals("127.0.0.1") && !ip.equals(Config.getCurrentMachineIp());
      
      PageDumpControler = Config.getPagedumpControllerName(obj.fullRemoteAddress);
      ntClientId = Config.getClientId();

      Log.tcgLog(className, "main", "remoteController:"+remoteController+" pagedumpe controller name is:"+PageDumpControler+" ntClientId:"+ntClientId);
      
      // Without a page dump controller, neither remote page dump paths nor downloads can be
      // resolved, so the task is marked failed and complete.
      if(PageDumpControler == null) { 
        Log.tcgLog(className, "main", "Tomcat of data source is not running OR tomcatPort/Protocol of data source is not configured properly. Returning ...");
        nttask.updateErrorMessageInFileAndTable(parentTask, TASKID, csvFilePath, "pagedump Conrtoller is null");
        nttask.updateTaskCompleteInFileAndTable(parentTask, TASKID, csvFilePath);
        if(standalone)
          nttask.deleteCsv(parentTask);
        return;
      }
      
      // An empty config value keeps the default; a non-empty one replaces it.
      if(!Config.getValue("nt.templateassignment.mode").equals(""))
        type = String.valueOf(Config.getValue("nt.templateassignment.mode"));
      
      if(!Config.getValue("nt.templateassignment.workercount").equals(""))
        workerCount = Integer.parseInt(Config.getValue("nt.templateassignment.workercount"));
      
      if (Log.getTcgDebugLevel() > 1)
        Log.tcgLog(className, "assignTmplates","type:"+type+" workercount:"+workerCount);
      
      // Errors inside ntAssignTemplateId are caught and logged there, so the task is marked
      // complete on this line whether or not the assignment succeeded.
      obj.ntAssignTemplateId(obj.startTime, obj.endTime, workerCount);//writing to nvpagetemplatemapping
      nttask.updateTaskCompleteInFileAndTable(parentTask, TASKID, csvFilePath);
      if(standalone)
        nttask.deleteCsv(parentTask);
    }


    public TemplateAssignment() {
        super();
    }

    /**
     * Used only by ntAssignTemplateId and compute to build range tasks over arr.
     */
    private TemplateAssignment(int start, int last) {
      super();
      this.start = start;
      this.last = last;
    }
    
    /**
     * Runs the whole pipeline in order: page-state rules, page rows, optional downloads, fork/join
     * matching, CSV load into partition tables and removal of duplicates. Any exception ends the
     * pipeline at that step and is only logged.
     */
    void ntAssignTemplateId(long startTime, long endTime, int workerCount) {
        // Fills NVMetaData.pageMap, which processDirectly uses to turn a numeric page id into the
        // page name that keys templates.
        NVMetaData.init(clientId, remoteController? ip: null, null);
        // Loading templates to memory from template directory
        templates = TemplateUtility.parseTemplates(System.getenv("NS_WDIR") + "/webapps/sys/nettest/templates/");
        String url="jdbc:postgresql://127.0.0.1:5432/test";
        String userName="appuser",password="<DB_PASSWORD>";
        Connection connection = null;
        Statement statement = null;
        ResultSet rs = null;

        try {
            String query;
            Log.tcgLog(className, "ntAssignTemplateId", "fetching data from db for " + className);
            nttask.writeInCurrentSubtaskFile(parentTask, TASKID, "fetching data from db");
            connection = DriverManager.getConnection(url, userName, password);
            statement = connection.createStatement(ResultSet.TYPE_SCROLL_INSENSITIVE, ResultSet.CONCUR_READ_ONLY);

            // Runs the table script with the client id and blocks until it exits, before any query
            // is issued.
            Process process = new ProcessBuilder(System.getenv("NS_WDIR") + "/webapps/nettest/db/create_template_mapping_table.sh", ntClientId).start();
            if(Log.getTcgDebugLevel() > 3)
              Log.tcgLog(className, "ntAssignTemplateId"," initialising Process object for calling create_template_mapping_table.sh");
            process.waitFor();

             // Each row is one rule joined to its page state; ordering by page_state_id keeps all
             // rules of one state in consecutive rows for the grouping loop below.
             query = "SELECT srm.Id, Pagename, type, page_state_id, valueType, selector, value, mode FROM ntpagestatemetadata_" + ntClientId + 
                         " as sm inner join ntpagestaterulemetadata_" + ntClientId + " as srm on sm.Id=srm.page_state_id order by page_state_id";

             if(Log.getTcgDebugLevel() > 2)
              Log.tcgLog(className, "ntAssignTemplateId", " query executed is: \n" + query);

             rs = statement.executeQuery(query);
             // A new PageState is started whenever page_state_id changes. Example: rows with ids
             // 3, 3, 7 give two states, the first holding two rules and the second one rule.
             int tempRowId = -1;
             while (rs.next()) {
               PageStateRules ruleTemp = new PageStateRules(rs.getInt("Id"), rs.getByte("type"), rs.getByte("valueType"), rs.getInt("page_state_id"), 
                                                            rs.getString("selector"), rs.getString("value"), rs.getByte("mode"));
               if (tempRowId != rs.getInt("page_state_id")){
                 pageStateSet.add(new PageState(rs.getInt("page_state_id"), rs.getString("Pagename")));
                 tempRowId = rs.getInt("page_state_id"); 
               }
               pageStateSet.get(pageStateSet.size() - 1).rules.add(ruleTemp);
             }
           
             // The page rows live in the database at ip, so a second connection replaces the first
             // one's reference.
             connection = DriverManager.getConnection("jdbc:postgresql://" + ip + ":5432/test", userName, password);
             statement = connection.createStatement(ResultSet.TYPE_SCROLL_INSENSITIVE, ResultSet.CONCUR_READ_ONLY);

             query = createQuery(); // take data from rumpagetable

             Log.tcgLog(className, "ntAssignTemplateId", " query executed is: " + query);

             // To make use of cursor
             statement.setFetchSize(1024);
             ResultSet rs1 = statement.executeQuery(query);

             sizeOfPageState = pageStateSet.size();
             rs.close();
             rs = null;

             // The row count comes from moving the scrollable cursor to the last row and reading
             // its number; beforeFirst rewinds it so the copy loop starts at row 1.
             int rowCounter = 0, i = 0;
             if (rs1.last())
               rowCounter = rs1.getRow();
             rs1.beforeFirst();
             
             // Example: 1000 rows with workercount 1 on 8 processors gives 125; with workercount 4
             // it gives 250; 3 rows on 8 processors gives 0, which the max below raises to 1.
             if(workerCount <= 1) // default: divide by number of available processors
               Threshold = rowCounter / Runtime.getRuntime().availableProcessors();
             else
               Threshold = rowCounter/workerCount;
             // a threshold of 0 would split tasks endlessly
             Threshold = Math.max(1, Threshold);
             
             if (Log.getTcgDebugLevel() > 2)
              Log.tcgLog(className, "ntAssignTemplateId","computed threshold is:"+Threshold+" ,number of records:"+rowCounter);
             
             // Sized exactly to rowCounter, so the copy loop fills every slot.
             arr = new String[rowCounter][7];

             while (rs1.next()) {
                 arr[i][0] = rs1.getString(1);
                 arr[i][1] = rs1.getString(2);
                 arr[i][2] = rs1.getString(3);
                 arr[i][3] = rs1.getString(4);
                 arr[i][4] = rs1.getString(5);
                 arr[i][5] = rs1.getString(6);
                 arr[i][6] = rs1.getString(7);
                 i++;
             }

             rs1.close();
             statement.close();
             statement = null;
             connection.close();

             // Key 2 is the same field processDirectly fills with computed percentages; 5 is
             // written once the rows are in memory.
             nttask.updateFile(true, null,  TASKID, Collections.singletonMap(2, "5"), csvFilePath);

             if (remoteController) {
               Log.tcgLog(className, "ntAssignTemplateId", "downloading pagedumps for " + className);
               String currentSubtaskName = "downloading pagedumps";
               nttask.writeInCurrentSubtaskFile(parentTask, TASKID, currentSubtaskName);
                 Map<String, ArrayList<String>> paths= new HashMap<String, ArrayList<String>>();
                 paths.put(ip, new ArrayList<String>());
                 int totalCount = 0;
                 Map<Integer, NTClusterSlaveInfo> ht = NTPagedumpDownloadClusterResolver.getSlaveIdDetail(clientId, ip);
                 // The relative dump path (partitionid/hpd id of
                 // sid/snapshot/capture_sid_pageinstance) is the same one processDirectly reads
                 // under the local HPD root.
                 String cavPath="",hpdpath="/home/appuser/" + PageDumpControler+ "/hpd/rum/",NVhpdPath = Config.getHPDRootPath()+"/rum/";
                 for (int index =0; index < arr.length; index++){
                   cavPath = arr[index][4] +"/" +NTUtils.getHpdId(arr[index][0])+ "/snapshot/capture_" + arr[index][0] + "_" + arr[index][1];
                   // A dump counts as present if either its plain or its .gz form exists locally;
                   // only absent dumps are queued.
                   if(!new File(NVhpdPath + cavPath + ".gz").exists() && !new File(NVhpdPath + cavPath).exists()){
                     // In a cluster, a dump goes to the list of its slave's tomcat ip with that
                     // slave's controller path; when the slave id is not in the map, it falls back
                     // to the data source ip and PageDumpControler.
                     if(ht.size() > 0){ // cluster setup is present
                       int slaveid = NTPagedumpDownloadClusterResolver.getSlaveId(arr[index][0]);
                       if(ht.get(slaveid)!=null){
                       String tomcatIp = ht.get(slaveid).getTomcatIp();
                       String controllerName = ht.get(slaveid).getControllerName();
                       if(paths.get(tomcatIp) == null) paths.put(tomcatIp, new ArrayList<String>());
                       paths.get(tomcatIp).add("/home/appuser/" + controllerName + "/hpd/rum/"+ cavPath);
                       totalCount++;
                       continue;
                       }
                     }
                       paths.get(ip).add(hpdpath+cavPath);
                       totalCount++;
                   }
                 }
                 
                 Log.tcgLog(className, "ntAssignTemplateId", "Number of Machines: "+paths.size()+" , Overall pagedump count is: " + totalCount);
            
                 // One download thread is started per host with a non-empty list, all sharing pdp;
                 // the progress display thread gets the overall count and is stopped once every
                 // download thread has joined.
                 NTPagedumpDownloadProgress pdp = new NTPagedumpDownloadProgress();
                 List<Thread> threads = new ArrayList<Thread>();
                 for (Map.Entry<String, ArrayList<String>> entry : paths.entrySet()) {
                    if(entry.getValue().size() > 0){
                     NTPagedumpDownloadManager th = new NTPagedumpDownloadManager(entry.getKey(), entry.getValue(), 0, pdp);
                     Thread thread1 = new Thread(th);
                     threads.add(thread1);
                     thread1.start();
                    }
                 }
                 if (threads.size() > 0) {
                   NTPagedumpDownloadProgressShow p = new NTPagedumpDownloadProgressShow(pdp, totalCount, this);
                   (new Thread(p)).start();
                   for (Thread thread : threads) {
                     try {
                       thread.join();
                     } catch (InterruptedException e) {
                        Log.tcgStackLog(className, "ntAssignTemplateId", "",e);
                     }
                   }
                 try{
                     p.stop();
                  } catch (Exception e) {
                    Log.tcgStackLog(className, "ntAssignTemplateId", "",e);
                  }  
                }
                Log.tcgLog(className, "ntAssignTemplateId", "All threads of pagedump downloaded are completed");
            }
           
            // 10 marks the end of the download stage; the processing stage then reports from 10 up
            // to 90.
            nttask.updateFile(true, null, TASKID, Collections.singletonMap(2, "10"), csvFilePath);
            
            // Example: 1000 rows give recordsDiv 50, so a progress line is written every 50 rows;
            // at 500 rows the percent is 10 + 500*80/1000 = 50. With fewer than 20 rows recordsDiv
            // is 0 and no progress is written.
            totalRec = rowCounter;
            recordsDiv = rowCounter/20;
            currProgress = 10;
            String currentSubtaskName = "processing records";
            Log.tcgLog(className, "ntAssignTemplateId", "processing records for " + className);
            nttask.writeInCurrentSubtaskFile(parentTask, TASKID, currentSubtaskName);
            // The root task covers every row; compute is called directly on this thread and
            // returns only after all subtasks finish.
            TemplateAssignment temp = new TemplateAssignment(0,  rowCounter);
            if(Log.getTcgDebugLevel() > 3)
                Log.tcgLog(className, "ntAssignTemplateId", " calling compute function for the first time");
            temp.compute();
            
            nttask.updateFile(true, null,  TASKID, Collections.singletonMap(2, "90"), csvFilePath);
            
            if(Log.getTcgDebugLevel() > 3)
              Log.tcgLog(className, "ntAssignTemplateId", "partitionFiles size is:"+partitionFiles.size());
            
             if(Log.getTcgDebugLevel() > 3)
              Log.tcgLog(className, "ntAssignTemplateId", "copying data from csv to db :");
             currentSubtaskName = "saving records";
             Log.tcgLog(className, "ntAssignTemplateId", "saving records for " + className);
             nttask.writeInCurrentSubtaskFile(parentTask, TASKID, currentSubtaskName);
             // For each partition file: close the writer, run the partition table script for the
             // partition part of the key, load the CSV and delete it.
             for (Map.Entry<String, FileWriter> entry : partitionFiles.entrySet()) {
                 partitionFiles.get(entry.getKey()).close();
                 entry.getValue().close();
                 String str = entry.getKey().substring(0, (entry.getKey().lastIndexOf('_') - 1));
                 process = new ProcessBuilder(System.getenv("NS_WDIR") + "/webapps/nettest/db/create_template_mapping_partition_table.sh", ntClientId, str).start();
                 process.waitFor();
                 // The column list matches the line layout in processDirectly: arr[3], arr[0],
                 // arr[1], arr[2], template id, page-state list.
                 NTUtils.copyDataFromCsvToDB("/tmp/Nvpagetemplatemapping_" + entry.getKey() + "_" + ntClientId + ".csv", "Nvpagetemplatemapping_" + str + "_" + ntClientId , "(navigationstart,sid,pageinstance,pageid,templateid,pageStateList)");
                 new File("/tmp/Nvpagetemplatemapping_" + entry.getKey() + "_" + ntClientId + ".csv").delete();                
               }
               // A fresh map is made so that closed writers are not reused if the method runs
               // again in this JVM.
               partitionFiles = new HashMap<String, FileWriter>();
               deleteOlderDuplicateRecordsFromTable();
             
        } catch (Exception e) {
            Log.tcgStackLog(className, " ntAssignTemplateId  ", " ", e);
        }
    }

    //this method will end up deleteing all older id's having same sid and same pageinstance
    private void deleteOlderDuplicateRecordsFromTable()
    {
      // The self-join deletes row a whenever another row with the same sid and pageinstance has a
      // larger id, so only the highest id per page view remains; a failure is only logged.
      String deleQuery="delete from nvpagetemplatemapping_" + Config.getClientId() + " a using nvpagetemplatemapping_" + Config.getClientId() + " b where a.id < b.id and a.sid=b.sid and a.pageinstance = b.pageinstance";
      if(Log.getTcgDebugLevel() > 2)
        Log.tcgLog(className, "deleteOlderDuplicateRecordsFromTable", "delete query is:"+deleQuery);
      
      try 
      {
        DBConnectionManager.updateQuery(deleQuery);
      } catch (Exception e) {
        Log.tcgStackLog(className, "deleteOlderDuplicateRecordsFromTable", "",e);
      }
    }
    
    /**
     * Builds one SELECT per timespan joined by UNION; each keeps rows whose navigationstarttime
     * lies within the span, both ends inclusive, and that pass the status bit test. Two spans give
     * "SELECT ... UNION SELECT ...".
     */
    private String createQuery(){
        String query = "";
        
      //taking union of all timespans
        for(int i = 0; i < timespans.size(); i++) {
          NTTask.TimeSpan span = timespans.get(i);
          if(i != 0)
            query = query + " UNION ";
          query = query + "SELECT sid, pageinstance, pageid, navigationstarttime, partitionid, cookie, url FROM rumpagetable_" + clientId + " WHERE navigationstarttime >= " + span.start + " and navigationstarttime <= " + span.end + " and (status & 2 != 0)";
        }
        
        int pdCount = 0;
        // A positive count from nt.templategenerator.pagedump.count adds a LIMIT; an empty value
        // or 0 leaves the query unbounded.
        if(!Config.getValue("nt.templategenerator.pagedump.count").equals("")) {
         pdCount = Integer.parseInt(Config.getValue("nt.templategenerator.pagedump.count"));
         if(Log.getTcgDebugLevel() > 3)
           Log.tcgLog(className, "createQuery","pdCount:"+pdCount);
        }
        
        // Outside standalone mode, if the session table exists, the rows are restricted to
        // sessions of this parent task and ordered by weight descending, then sid and
        // pageinstance, so a LIMIT keeps the highest-weight sessions.
        if(!standalone)
        { //This query is used under cavmain only
          boolean isExistTab = ClickBasedTemplateGeneration.checkTable("nttoolsessions_" + Config.getClientId().toLowerCase(), ip);
          if(Log.getTcgDebugLevel() > 3)
            Log.tcgLog(className, "createQuery", "isExistTab is:"+isExistTab);
          if(isExistTab) {
            query = "select a.* from ( " + query + ") as a inner join "
                    + "(select * from nttoolsessions_" + Config.getClientId() + " where parenttaskid = '" + parentTask + "') as b "
                    + "on a.sid = b.sid "
                    + "order by weight desc,sid,pageinstance";
          }
        }
          query = query + (pdCount > 0 ? " limit " + pdCount : "");
         return query;
    }

    /**
     * Splits off the first Threshold rows and leaves the rest as a second task. Example: Threshold
     * 125 and [0,300) give [0,125) and [125,300), which splits again into [125,250) and [250,300).
     * Threshold is at least 1, so every split shrinks the range.
     */
    @Override
    protected void compute() {
      //If last - start index records are not more than threshold then process those records directly from here
       if (last - start <= Threshold) {
            processDirectly();
        } else {
          TemplateAssignment tasks[] = new TemplateAssignment[2];
          tasks[0] = new TemplateAssignment(start, start + Threshold);
          tasks[1] = new TemplateAssignment(start + Threshold, last);
          if(Log.getTcgDebugLevel() > 2)
            Log.tcgLog(className, "ntAssignTemplateId", " process invoked from process id "+Thread.currentThread().getId());
          
          invokeAll(tasks);//Creating child tasks of this task and waiting till all tasks are completed
          if(Log.getTcgDebugLevel() > 2)
            Log.tcgLog(className, "ntAssignTemplateId", " process completed and joined which were invoked from process id "+Thread.currentThread().getId());
        }
    }

    /**
     * Handles rows start to last-1 one at a time; the try sits inside the outer loop, so an
     * exception on one row is logged, that row is skipped and the loop resumes with the next row.
     */
    protected void processDirectly() {
        PageDump tempPagedumpObj;
        String capturePageDump, pageState = "";
        
        int i = start; 
        int matchingLable = 0;
        long tId = Thread.currentThread().getId();
        while (i < last) {
        try {
          while (i < last) {
              synchronized (TemplateAssignment.class) {
              // processedRecords is shared by all leaf tasks, so the counter and the modulo check
              // are done under the class lock.
              processedRecords++;
              if(recordsDiv>0 && processedRecords % recordsDiv==0){
                  int percent = currProgress + ((processedRecords*80) / totalRec);
                  nttask.updateFile(true, null, TASKID, Collections.singletonMap(2, ""+percent),csvFilePath); 
              }
              }
              
              // Chooses the 8-hour partition of the row from its navigation start time; this value
              // picks both the temp CSV file and the target partition table.
              String partition = processingDate(arr[i][3]);
              // HPD_ROOT is set as a system property by main (Config.getHPDRootPath), not in the environment
              capturePageDump = Config.getHPDRootPath()+"/rum/" + arr[i][4] + "/" + NTUtils.getHpdId(arr[i][0]) + "/snapshot/capture_" + arr[i][0] + "_" + arr[i][1];
                // Rows whose page id is unknown to NVMetaData produce no output line, although
                // they were already counted for progress above.
                if(NVMetaData.pageMap.get(Integer.parseInt(arr[i][2]))== null) {
                  i += 1;
                  continue;
                }
                String achievedPageName = NVMetaData.pageMap.get(Integer.parseInt(arr[i][2])).getName();
                synchronized (TemplateAssignment.class) {
                    count++;
                    if(count % 1000 == 0)
                    {
                        if(Log.getTcgDebugLevel() > 2)
                            Log.tcgLog(className, "ntAssignTemplateId", " Number of records processed so far: "+count);
                    }
                }

                tempPagedumpObj = PageDumpUtil.fileToPageDump(capturePageDump);
                
                // Page states are evaluated before template matching, because matchingHashable
                // prunes the dump tree and clears node children and text.
                pageState = getPageState(i, pageStateSet, tempPagedumpObj, Integer.parseInt(arr[i][2])); 
                if(type.equals("hash")) {
                  // matchingHashable uses the shared currPageHas map, so only one thread may run
                  // it at a time.
                  synchronized (TemplateAssignment.class) {
                    matchingLable = matchingHashable(tempPagedumpObj, achievedPageName);
                  }
                } else
                  matchingLable = matchingClickable(tempPagedumpObj, achievedPageName);
                
                // The lookup and creation of the writer and the write itself are under one lock so
                // that two rows cannot interleave within one line; files are opened in append
                // mode.
                synchronized (TemplateAssignment.class) {
                if(!partitionFiles.containsKey(partition + '_' + tId)) 
                    partitionFiles.put(partition + '_' + tId, new FileWriter("/tmp/Nvpagetemplatemapping_" + partition + '_' + tId + "_" + ntClientId + ".csv", true));
                
                partitionFiles.get(partition + '_' + tId).write(arr[i][3] + '|' + arr[i][0] + '|' + arr[i][1] + '|' + arr[i][2] + '|' + matchingLable + '|' +  pageState + '\n');
                }
                i++;
            }// end of while loop
        } catch (Exception e) {
          Log.tcgStackLog(className, " processDirectly  ", "",e);
          i++;
        }
        }
    }
    
    /**
     * Returns yyyyMMdd plus "000000", "080000" or "160000" for hours 0-7, 8-15 and 16-23 in the
     * JVM's default time zone. Example: a time at hour 13 gives its date followed by "080000". The
     * offset file is read on every call; if it is missing or not a number the offset stays 0.
     */
    String processingDate(String timestamp) throws ParseException {
Long diff = 0L;
try{
  BufferedReader fileReader = new BufferedReader(new FileReader(Config.getWorkPath() +"/hpd/rum/.cav_epoch.diff"));
  diff =  Long.parseLong(fileReader.readLine());
  fileReader.close();
}
catch(IOException e){
  Log.tcgStackLog(className, "processingDate", "",e);
}
catch(NumberFormatException e){
  Log.tcgStackLog(className, "processingDate", "",e);
}

  // A non-numeric timestamp throws NumberFormatException here, which processDirectly's catch turns
  // into a skipped row.
  Long tstamp = Long.parseLong(timestamp) + diff;
  Date dt = new Date(tstamp*1000);
  int hrs = dt.getHours();
  SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
  String nParDate = sdf.format(dt);
  if(hrs < 8){
    nParDate += "000000";
  }
  else if(hrs < 16){
    nParDate += "080000";    
  }
  else
    nParDate += "160000";
  return nParDate;
  }
    /**
     * Returns -1 for a null page name or dump, or when no templates exist for the page; otherwise
     * the id of the first template whose unique node hashes are all found in this page, or 0 if
     * none match.
     */
    int matchingHashable(PageDump tmpPageDmp, String pageName) {
        if(pageName == null)
            return -1;
        if (tmpPageDmp == null)
            return -1;

         // The map is shared across pages, so stale hashes from the previous page have to be
         // removed first.
         currPageHas.clear();
         nullDuplicateRemove(tmpPageDmp);
         commonHash(tmpPageDmp);

        ArrayList<PDTemplate> t = templates.get(pageName);
        if (t == null)  // null if this page is not in the list of pages for which we have a template
            return -1;
        Iterator<PDTemplate> iterator = t.iterator();
        while (iterator.hasNext()) { 
            boolean flag = true;
            PDTemplate pdTemplate = iterator.next();
            for(Integer key: pdTemplate.unique_node_hash.keySet()) {
                if(!currPageHas.containsKey(key)) {
                    flag = false;
                    break;
                }
            }
            if(flag)
                return pdTemplate.getId();
        }
        return 0;// Template was not matched
    }

    /**
     * A template matches when every non-null addedToBase CSS path is found in the dump and no
     * non-null removedToBase path is found. The result is -1 for null input or when no templates
     * exist for the page, a template id on a match, and 0 otherwise.
     */
    int matchingClickable(PageDump tmpPageDmp, String pageName) {
     if (tmpPageDmp == null || pageName == null)
     return -1;
     ArrayList<PDTemplate> t = templates.get(pageName);
        
     if (t == null)  // null if this page is not in the list of pages for which we have a template
     return -1;
        
     Iterator<PDTemplate> iterator = t.iterator();
        
     if (iterator.hasNext()) { 
     PDTemplate pdTemplate = iterator.next();
     boolean flag = true; 
     while (iterator.hasNext()) {
     pdTemplate = iterator.next();
        flag = true;

       //Search addedToBase in tmpPageDmp
        if(pdTemplate.addedToBase != null) {
           for(ClickInfo pageinf: pdTemplate.addedToBase) { 
             if(pageinf.getCssPath() == null )
                 continue;
             if(tmpPageDmp.search(pageinf.getCssPath()) == null) {
                  flag = false; 
                  break; 
             } 
            }
          }
                
       // Search removedToBase in tmpPageDmp
        if(flag && pdTemplate.removedToBase != null) {
            for(ClickInfo pageinf: pdTemplate.removedToBase) {
               if(pageinf.getCssPath() == null )
                   continue;
               if(tmpPageDmp.search(pageinf.getCssPath()) != null) {
                      flag = false;
                      break;
                   }
              }
            }

          if(flag)
              return pdTemplate.getId();
          continue; 
        }
     return 0;
     }
     return -1;
    }
    
      /**
       * Returns the comma-joined ids of every page state enabled for page id nUrlId whose rules
       * all match, or "" when none do. Ids are collected in a HashSet, so states 4 and 9 may come
       * out as "4,9" or "9,4".
       */
      public String getPageState(int i, List<PageState> pageStates, PageDump tempPagedumpObject, int nUrlId) throws SQLException{
        boolean flag2 ; 
        Set<Integer> pageStatesList  = new HashSet<Integer>();
        for(int j = 0; j < sizeOfPageState; j++) {
            flag2= true;
            if(nUrlId > 255){
                Log.tcgErrorLog(className, "ntAssignTemplateId", "There is some garbage value as pageId is found above 255 ");
            }
            // pageIds is indexed by page id; a page id of -1 skips all states, and a state with no
            // rules matches whenever it is enabled for the page.
            if(nUrlId != (-1) && pageStates.get(j).pageIds[nUrlId] == true) {
                for( PageStateRules ntRule : pageStates.get(j).rules) {
                    if(!ifMatches(i, ntRule, tempPagedumpObject)) {
                        flag2= false;
                        break;
                    }
                }
                if(flag2){
                    pageStatesList.add(pageStates.get(j).id);
                }
            }
        }
        String listOfpageState = "";
        if(pageStatesList.size() > 0){
            listOfpageState = pageStatesList.stream()
                .map(String::valueOf)
                .collect(Collectors.joining(","));         
        }
        return listOfpageState;
    }
      
      /**
       * Evaluates one rule: type 0 tests the cookie (arr[i][5]), 1 the visible DOM text at the
       * rule's selector, 2 the url (arr[i][6]). Mode 0 requires a match and mode 1 inverts the
       * test; any other type returns false.
       */
      public boolean ifMatches(int i, PageStateRules ntRule, PageDump tempPagedumpObject) throws SQLException  {
        boolean res = false;
        int index = -1;       
        try{            
        switch(ntRule.type){
            case 0:
                // Cookie Check starts here
                String cookie = arr[i][5];
                if(cookie == null) return res;
                // An empty rule value tests for emptiness: with mode 0 the rule holds only for an
                // empty cookie, with mode 1 only for a non-empty one.
                if(ntRule.value.equals("")) {
                    if(cookie.equals("")){
                        if (ntRule.mode == 0){
                            res = true;                         }
                    }
                    else{
                        if(ntRule.mode == 1) {
                            res = true;
                        }
                    }
                }
                else{
                    if(ntRule.valueType==0){ // if ntRule.selector_E is not a regex
                        // Example: for the cookie "x%3D1%3By%3D2", selector_E "x" and value_E "2",
                        // the entry examined is "x%3D1", so "2" is not found and only mode 1
                        // yields true.
                        index = cookie.indexOf(ntRule.selector_E);
                        if(index != -1){
                            // In the plain form the cookie is still URL-encoded, so the entry for
                            // the selector ends at the next "%3B" or at the end of the cookie, and
                            // value_E is searched only within that entry.
                            int end = cookie.indexOf("%3B", index);
                            index = cookie.substring(index, end != -1 ? end : cookie.length()).indexOf(ntRule.value_E);
                        }  
                        if(index != -1){
                            if (ntRule.mode == 0){
                                res = true;
                            }
                        }
                        else {
                            if(ntRule.mode == 1) {
                                res = true;
                            }
                        }
                    } else { // if ntRule.selector_E is a regex
                        // In the regex form the cookie is decoded first, so the entry ends at ";"
                        // or at the end of the cookie.
                        // find() lets the pattern match anywhere in the entry.
                        cookie = URLDecoder.decode(cookie, "UTF-8");
                        index = cookie.indexOf(ntRule.selector);
                        if(index != -1){
                            int end = cookie.indexOf(";", index);
                            res = ntRule.val.matcher(cookie.substring(index, end != -1 ? end : cookie.length())).find();
                        }
                        // Mode 1 also yields true when the selector is absent, because res is
                        // still false at that point.
                        if(ntRule.mode == 1) {
                            res = !res;
                        }
                    }
                }
            break;
            case 1:
                // DOM check starts here
                if(tempPagedumpObject == null) return res;
                // getContent returns "" when the selector finds no node, so a missing node behaves
                // like an empty one; the rule value "null" is treated like "".
                String content = getContent(tempPagedumpObject.search(ntRule.selector), ""); 
                if(ntRule.value.equals("") || ntRule.value.equals("null")) {
                    if(content.equals("")){
                            if (ntRule.mode == 0){
                                res = true;                         }
                    }
                    else {
                        if(ntRule.mode == 1) {
                            res = true;
                        }
                    }
                }
                else{
                    if(ntRule.valueType==0){ //  if ntRule.value is not a regex
                        if(content.indexOf(ntRule.value) != -1)
                        {
                            if (ntRule.mode == 0){
                                res = true;
                            }
                        }
                        else {
                            if(ntRule.mode == 1) {
                                res = true;
                            }
                        }
                    } else { // if ntRule.value is a regex
                        // Regex DOM rules use find(), so the pattern may match any part of the
                        // text.
                        res = ntRule.val.matcher(content).find();
                        if(ntRule.mode == 1) {
                            res = !res;
                        }
                    }
                }
            break;
            case 2:
                // URL check starts here
                String url = arr[i][6];
                if(ntRule.value.equals("")) {
                    if(url.equals("")){
                        if (ntRule.mode == 0){
                           res = true;
                        }
                    }
                    else{
                        if(ntRule.mode == 1) {
                            res = true;
                        }
                    }
                }
            else{
                if(ntRule.valueType==0){ //  if ntRule.value is not a regex
                    if(url.indexOf(ntRule.value_E) != -1){
                        if (ntRule.mode == 0){
                            res = true;
                        }
                    }
                    else{
                        if(ntRule.mode == 1) {
                            res = true;
                        }
                    }
                } else { // if ntRule.value is a regex
                    // Unlike the cookie branch, decoding here uses the platform default charset,
                    // and matches() requires the pattern to cover the whole decoded url.
                    url = URLDecoder.decode(url);
                    res = ntRule.val.matcher(url).matches();
                    if(ntRule.mode == 1) {
                        res = !res;
                    }
                }
            }
            break;
        }
        return res;
        } catch (UnsupportedEncodingException e){
            Log.tcgStackLog(className, "ifMatches", "error while decoding url encoded string", e);
            return res;
        } catch (IllegalArgumentException e){
            Log.tcgStackLog(className, "ifMatches", "error while decoding url encoded string", e);
            return res;
        }
}
      
      /**
       * Collects the text of visible nodes in post-order, children before the node's own text.
       * Example: a visible node with text "A" and one visible child with text "B" gives "BA"; a
       * null node returns the given content unchanged.
       */
      public static String getContent(PageDump p, String content)
      {
          if(p == null)
              return content;
          if (p.getC() != null)
              for (PageDump pd : p.getC())
                   content = getContent(pd, content);
       
          if (p.visible && p.getT() != null)
          {
              content += p.getT();
          }
          return content;
      }
      
        /**
         * Recursively prunes a dump before hashing: it removes children with no tag name and
         * children whose class or id is in the fixed lists, clears the children of DIVs with the
         * ratings class, and then drops duplicate children.
         */
        private static void  nullDuplicateRemove(PageDump page){
            ArrayList<PageDump> arr = new ArrayList<PageDump>();
            ArrayList<PageDump> temp = new ArrayList<PageDump>();
            if(page != null)
                arr = page.getC();
            if(arr == null)
                return;
            Iterator<PageDump> iterator = arr.iterator();
            while( iterator.hasNext()){
                PageDump tempPageDmp =  iterator.next();        
                if(tempPageDmp.getN()!= null && tempPageDmp.getN().length() != 0){
                    if(tempPageDmp.getA() != null && tempPageDmp.getA().getClazz() != null && (tempPageDmp.getA().getClazz().equals("pdp-main-bazarvoice-ratings") || tempPageDmp.getA().getClazz().equals("pdp-main-bazarvoice-ratings disabled")) && tempPageDmp.getN() != null && tempPageDmp.getN().equals("DIV") && tempPageDmp.getC() != null) {
                        tempPageDmp.setC(null);
                    }
                    else if(tempPageDmp.getA() != null && tempPageDmp.getA().getClazz() != null) {
                        if(tempPageDmp.getA().getClazz().equals("pdp-rich-relevance") || tempPageDmp.getA().getClazz().equals("amigo-container") 
                            || tempPageDmp.getA().getClazz().equals("product-cd") || tempPageDmp.getA().getClazz().equals("bv-curations-cleanslate bv-carousel-wrapper bv-modern BVTemplateLargeCarousel") 
                            || tempPageDmp.getA().getClazz().equals("pdp-dfp-verticalad") || tempPageDmp.getA().getClazz().equals("pdp-social-networks") 
                            || tempPageDmp.getA().getClazz().equals("dfp_top_ad") || tempPageDmp.getA().getClazz().equals("dfp_globalheader_ad") || tempPageDmp.getA().getClazz().equals("clocker__content") 
                            || tempPageDmp.getA().getClazz().equals("pdp-social-icons") || tempPageDmp.getA().getClazz().equals("Hlcarouselroot") || tempPageDmp.getA().getClazz().equals("BVDI_FV") 
                            || tempPageDmp.getA().getClazz().equals("BVQAAnswers") || tempPageDmp.getA().getClazz().equals("BVQABestAnswerVoting") || tempPageDmp.getA().getClazz().equals("dfp_wide_skyscraper_160x600")
                            || tempPageDmp.getA().getClazz().equals("fm-carousel bv-carousel-theme-modern BVTemplateLargeCarousel fm-push-right") || tempPageDmp.getA().getClazz().equals("fm-carousel-wrapper") || tempPageDmp.getA().getClazz().equals("fm-output fm-modern") 
                            || tempPageDmp.getA().getClazz().equals("prod_description1") || tempPageDmp.getA().getClazz().equals("Bdescription") || tempPageDmp.getA().getClazz().equals("BVRRContainer")
                            || tempPageDmp.getA().getClazz().equals("pdp-afs-dfpRectangle clearfix") || tempPageDmp.getA().getClazz().equals("pdp-afs-container") || tempPageDmp.getA().getClazz().equals("dropdown-navigation-container")
                        || tempPageDmp.getA().getClazz().equals("dropdown-navigation") || tempPageDmp.getA().getClazz().equals("BVZDLightbox")
                        || tempPageDmp.getA().getClazz().equals("tfc-modal-backdrop tfc-cfg-core") || tempPageDmp.getA().getClazz().equals("tfc-modal-result tfc-secure tfc-cfg-core") ||  tempPageDmp.getA().getClazz().equals("tfc-modal-result tfc-insecure tfc-cfg-core")){
                        iterator.remove();
                        }
                        continue;
                    }
                    else if(tempPageDmp.getA() != null && tempPageDmp.getA().getId() != null && (tempPageDmp.getA().getId().equals("collection-content") || tempPageDmp.getA().getId().equals("rating-content")|| tempPageDmp.getA().getId().equals("bv-pdp-carousel")
                         || tempPageDmp.getA().getId().equals("pdp-threeamigos") || tempPageDmp.getA().getId().equals("dfp_top_ad") || tempPageDmp.getA().getId().equals("gpt_unit_/7349846/kohls/RSX_IAB_728x90_1_ad_container") || tempPageDmp.getA().getId().equals("google_image_div")
                         || tempPageDmp.getA().getId().equals("countdown-clocker") || tempPageDmp.getA().getId().equals("dfp_globalheader_ad") || tempPageDmp.getA().getId().equals("dfp_wide_skyscraper_160x600")
                         || tempPageDmp.getA().getId().equals("bv-pdp-carousel") || tempPageDmp.getA().getId().equals("BVQAContainer") || tempPageDmp.getA().getId().equals("BVRRContainer") || tempPageDmp.getA().getId().equals("hl_1") || tempPageDmp.getA().getId().equals("footer-region"))){
                        iterator.remove();
                    }
                }
                else {
                    iterator.remove();
                }
            }

            for(PageDump p: arr) {
                nullDuplicateRemove(p);
            }

            // contains relies on PageDump equality, so only the first of several equal children is
            // kept, in its original order.
            for(PageDump p: arr) {
                if(temp != null && !temp.contains(p))
                    temp.add(p);
            }

            page.setC(temp);
            return;
        }
        
        /**
         * Post-order pass: drops children with no tag name, recurses, then records each child's
         * absolute hash code in currPageHas. The node passed in is never recorded itself, only its
         * descendants.
         */
        private PageDump commonHash(PageDump page){
            lableNumber++;
            ArrayList<PageDump> arr = new ArrayList<PageDump>();
            if(page != null)
                arr = page.getC();
            if(arr == null)
                return null;
            for(Iterator<PageDump> iterator = arr.iterator(); iterator.hasNext();) {
                PageDump tmpPageDmp =  iterator.next();                
                if(tmpPageDmp.getN()== null || tmpPageDmp.getN().length() == 0){
                    iterator.remove();
                }
            }
            for(PageDump p : arr) {
                commonHash(p);
            }
            for(PageDump p: arr) {
                // Arguments are evaluated left to right, so the hash is taken before getSttr
                // strips the node; afterwards the recorded children have no children of their own.
                currPageHas.put(Math.abs(p.getCode()), getSttr(p));
            }
            page.setC(arr);
            return null;
        }
        
        private static Object getSttr(PageDump page){
            PageDump temp = page;

            temp.setC(null);
            temp.setI(null);
            temp.setT(null);

            return temp;
        }
}
