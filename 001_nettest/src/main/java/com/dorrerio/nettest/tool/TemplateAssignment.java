/*
 * Assigns each page record of a time window a template id and a list of matching page state ids,
 * then loads the results into partitioned mapping tables. main reads either three positional
 * arguments or GetOpt options, uses NTTask to skip time ranges already processed, and calls
 * ntAssignTemplateId. That method loads page state rules and page rows into static fields, may
 * download page dumps from other machines, then runs compute, which splits the row range into
 * fork/join leaves. Each leaf writes lines to per-partition, per-thread CSV files, which are
 * copied into the database after all leaves finish. The static fields arr, mm, templates and
 * pageStateSet must be filled before compute runs.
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
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.RecursiveAction;
import java.util.regex.Matcher;
import java.util.stream.Collectors;

/**
 * Each instance built with a range covers rows start (inclusive) to last (exclusive) of arr. The
 * no-argument instance is only the driver that main uses to hold the time range, the remote
 * address and the time spans.
 */
public class  TemplateAssignment  extends RecursiveAction
{

  private static final long serialVersionUID = 1;
  
  //These are used for logging
  private static final String className = "TemplateAssignment";
  
  /**
   * Identifies this tool in every NTTask call: task rows, progress updates and the overlap checks.
   */
  static final int TASKID = 5;
  /**
   * Set to totalRec/20, so progress is written about every 5% of records. With fewer than 20
   * records it is 0, and processDirectly writes no progress.
   */
  static int recordsDiv;
  /**
   * Shared by all leaf tasks; the progress value is currProgress + processedRecords*80/totalRec.
   * For example, 500 of 1000 records gives 10 + 40 = 50.
   */
  static int processedRecords = 0;
  static int totalRec;
  static int currProgress;
  
  static int lableNumber=1;
 
  // Number of page states loaded from the metadata tables
  static int sizeOfPageState =0;
  /**
   * Counts records whose page id is known to NVMetaData; it is logged every 1000 records.
   */
  static int count = 0;
  /**
   * Largest row count a leaf task handles directly; ntAssignTemplateId sets it to at least
   * Threshold_Min_Value.
   */
  static int Threshold;
  int start = 0;
  int last = 0;
  /**
   * One row per query result, with columns in the order of the SELECT in createQuery: sid,
   * pageinstance, pageid, navigationstarttime, partitionid, cookie, url.
   */
  static String[][] arr;
  /**
   * Column 5 of every row, duplicates included, in row order; it is sent to NTUtils.makeCalltoDS.
   */
  static String[] partitionArray;
  static String clientId;
  /**
   * The value "hash" selects matchingHashable; any other value selects matchingClickable. The
   * config key nt.templateassignment.mode overrides it.
   */
  static String type = "click";
  /**
   * Resolved in main; a null value ends the run with an error. It names the remote directory that
   * page dumps are downloaded from.
   */
  static String PageDumpControler; 
  /**
   * Host of the rum database and of the default page dump source; it also decides
   * remoteController.
   */
  static String ip ="127.0.0.1";
  static String ntClientId = Config.getClientId();
  
  static String parentTask;
  static String csvFilePath;
  static String productKey = "acme";
  
  long startTime = 0;
  long endTime = 0; 
  
  static int workerCount = 1;
  /**
   * True when ip is neither the loopback address nor this machine's ip; only then are page dumps
   * downloaded.
   */
  static boolean remoteController = false;
  /**
   * Set only in the positional-argument path. It makes main delete the parent task CSV on every
   * exit, and it keeps createQuery from joining the session table.
   */
  static boolean standalone;
  // Full hpd address of controller 
  String fullRemoteAddress;
  /**
   * Holds the absolute node hash codes of the page being matched. All leaf tasks share it, so
   * matchingHashable holds its lock from clear through lookup.
   */
  static HashMap<Integer,Object> currPageHas = new HashMap<Integer,Object>();
  /**
   * Maps a page name to its templates; matchingClickable treats the first entry as the base
   * template.
   */
  static Map<String, ArrayList<PDTemplate>> templates = new HashMap<String, ArrayList<PDTemplate>>();
  /**
   * Maps partitionKey_threadId to an open writer. Leaves on different threads add entries at the
   * same time, so the map is concurrent. Each writer is closed and removed only after compute
   * returns.
   */
  static Map<String, FileWriter> partitionFiles = new ConcurrentHashMap<>();
  
  // Page states in order of page_state_id, each with its rules
  static List<PageState> pageStateSet = new ArrayList<PageState>();
  
  /**
   * Sub-ranges of the requested window that this tool has not processed yet; createQuery builds
   * one SELECT per span.
   */
  List<NTTask.TimeSpan> timespans;
  // split factor of each partition; static as the other run-wide state, the tasks of compute read it
  static Map<String, String> mm;
  int Threshold_Min_Value = 16;
  
  /**
   * One NTTask shared by main and every method for task-file, table and progress updates.
   */
  static NTTask nttask = new NTTask();
  
  
  /**
   * Standalone arguments: dataSourceName startTime endTime (MM/dd/yyyy HH:mm:ss).
   * Otherwise the options -c -s -e -i -t -f -v -p are read.
   */
  public static void main(String[] args)  
  {
     
    //set hpd path
    System.setProperty("HPD_ROOT", System.getProperty("NS_WDIR") + "/hpd");
    
    // Driver instance: its startTime, endTime, fullRemoteAddress and timespans are filled here and
    // read by ntAssignTemplateId and createQuery.
    TemplateAssignment tA = new TemplateAssignment();
  
    
    // With fewer than 12 arguments, the positional form dataSourceName startTime endTime is used;
    // otherwise the arguments are read as options.
    if (args.length < 12) 
    {
      if(args.length < 3 || args[0] == null  || args[1] == null || args[2] == null) 
      {
       System.out.println("please enter all agruments in order: dataSourceName startTime endTime");
       Log.tcgLog("TemplateAssignment", "main", "please enter all agruments in order: dataSourceName startTime endTime");
       return;
      }

      
      // Recorded in the task row as the time of the call.
      long callTime = System.currentTimeMillis();
      // Single quotes are stripped so that quoted arguments from the caller still parse.
      args[1] = args[1].replace("'", "");
      args[2] =  args[2].replace("'", "");
      
      //This logs is to debug when tool is invoked by dashboard.
      String LogMsg = new String();
      for(int i =0; i< args.length; i++)
      {
        LogMsg = LogMsg + "arg " + i + " is " + args[i] + "  ";
      }
      Log.tcgLog("TemplateAssignment", "main", LogMsg);
      
      // The parsed dates are discarded; parsing only rejects a wrong format before NTTimeFilter
      // converts the strings.
      SimpleDateFormat format1 = new SimpleDateFormat("MM/dd/yyyy HH:mm:ss");
      try 
      {
        format1.parse(args[1]);
      }
      catch (ParseException pe)
      {
        System.out.println("start time must be in format: MM/dd/yyyy HH:mm:ss");
        Log.tcgStackLog("TemplateAssignment", "main", "Exception is parsing start time. it must be in format: MM/dd/yyyy HH:mm:ss", pe);
        return; 
      }
      try
      {
        format1.parse(args[2]);
      }
      catch (ParseException pe) 
      {
        System.out.println("end time must be in format: MM/dd/yyyy HH:mm:ss");  
        Log.tcgStackLog("TemplateAssignment", "main", "Exception is parsing end time. it must be in format: MM/dd/yyyy HH:mm:ss", pe);
        return; 
      }
      
      NTTimeFilter timeFilter = new NTTimeFilter();
      timeFilter.setStartTime(args[1]);
      timeFilter.setEndTime(args[2]);
      
      //Here taking delta from current Machine
      int delta=nttask.getDelta();
      // Filter times in milliseconds become seconds, are shifted by the cluster delta, and are
      // then reduced by the epoch difference from Config. The start and end use different flags on
      // the third argument.
      tA.startTime = (nttask.getTimeOfCluster(timeFilter.getStartTimeInMS()/1000, delta, false) - Config.getCavEpochDiff() ) ;
      tA.endTime = (nttask.getTimeOfCluster(timeFilter.getEndTimeInMS()/1000, delta, true)- Config.getCavEpochDiff())  ;
      
      //Get task details of the selected data source
      String[] taskInfo = nttask.runStandaloneTool(args[0]);
      if(taskInfo == null)
      {
        System.out.println("data Source: " + args[0] + " is incorrect or Not configured. Returning ...");
        Log.tcgLog("TemplateAssignment", "main", "data Source: " + args[0] + " is incorrect or Not configured. Returning ...");
        return;
      }
      
      // taskInfo is read by position: parent task, CSV path, client id, ip, remote address (no
      // product key: productKey keeps its default).
      parentTask= taskInfo[0];
      csvFilePath = taskInfo[1];
      clientId = taskInfo[2];
      ip =taskInfo[3];
      tA.fullRemoteAddress = taskInfo[4];
      
      //Making task entry to show taskList for this tool.
      String updateData = tA.startTime + " " + tA.endTime + " ";
      for(String str : taskInfo)
        updateData = updateData + str + " ";
      // The pipe-separated row is parentTask|5|0|0|start|end||updateData|callTime||0|0, ended by
      // the line separator.
      String writeTxt = parentTask + "|" + TASKID + "|" + "0" +"|"+ "0" +"|"+ tA.startTime +"|"+ tA.endTime +"||"+ updateData + "|" + callTime +"||"+ "0" +"|"+ "0" + System.lineSeparator();    
      nttask.updateFile(false, writeTxt, -1, null, csvFilePath);
      
      standalone = true;
    }
    
    else
    {
      // Each listed letter takes an argument; any other option falls to default and is ignored.
      GetOpt op = new GetOpt(args, "c:s:e:i:t:f:v:p:");
      int ch;

      try 
      {
        while ((ch = op.getNextOption()) != -1)
          switch (ch)
          {
            case 'c':
	      	      clientId = op.getOptionArg();
              break;
            case 's':
	      	      // A value that is not a number throws here; the catch below ends option parsing,
	      	      // so options after it stay unread.
	      	      tA.startTime = Long.parseLong(op.getOptionArg().replaceAll("'", ""));
                break;
            case 'e':
	            	tA.endTime = Long.parseLong(op.getOptionArg().replaceAll("'", ""));
              break;
            case 'i':
      		      ip = op.getOptionArg();
                break;
            case 'f':
      		      tA.fullRemoteAddress = op.getOptionArg();
                break;
            case 'p':
               productKey = op.getOptionArg().replaceAll(" ", "%20"); //replacing white space with %20 in products key, if any.
              break;
            case 't':
        		  parentTask = op.getOptionArg().replaceAll("'", "");
                break;
            case 'v':
        		  csvFilePath = op.getOptionArg().replaceAll("'", "");
                break;
                    
            default:
              break;
          }
      } 
      catch (Exception e)
      {
        Log.tcgStackLog("TemplateAssignment", " main method ", " some error with the arguments ", e);  
      }
      
    }
    
    
    if(Log.getTcgDebugLevel() > 1)
      Log.tcgLog("TemplateAssignment", "assignTmplates", "template assignment args clientid:" + clientId + " startTime:" + tA.startTime + " endTime: " + tA.endTime + " ip:" + ip + " fullRemoteAddress:" + tA.fullRemoteAddress + " csvFilePath:" + csvFilePath + " parentTask:" + parentTask);
    

    
    Log.tcgLog("TemplateAssignment", "main", "checking same or superset time task exists for TemplateAssignment");
    // When an exact or wider run already exists, the task is only marked completed and no work is
    // done.
    boolean taskRunFlag = nttask.checkTaskRunningWithExactOrSuperSetTime(TASKID, tA.startTime, tA.endTime);
    if(taskRunFlag)
    {
      Log.tcgLog("TemplateAssignment", "main", "Exact same or superset of task exists. Returning ...");
      nttask.updateTaskCompletedInFile(TASKID, csvFilePath);
      if(standalone)
        nttask.deleteCsv(parentTask);
      return;
    }
    
    Log.tcgLog("TemplateAssignment", "main", "checking overlapping time task for TemplateAssignment");
    nttask.checkTaskRunningWithOverlappingTime(TASKID, tA.startTime, tA.endTime);
    // An empty list means every part of the window was already processed.
    tA.timespans = nttask.findDurationsThatHaveNotRunTools(TASKID,tA.startTime, tA.endTime);
    
    if(Log.getTcgDebugLevel() > 2)
    Log.tcgLog("TemplateAssignment", "main", "TimeSpan size is:" + tA.timespans.size());
    if(tA.timespans.size() == 0)
    {
    	Log.tcgLog("TemplateAssignment", "main", "template assignment tool have already run between this time duration. Returning ...");
      nttask.updateTaskCompletedInFile(TASKID, csvFilePath);
      if(standalone)
        nttask.deleteCsv(parentTask);
    	return;
    }
    
    // Produces a log string such as "From a To b AND From c To d", one part per span.
    String strList = tA.timespans.stream().map(x-> "From " + nttask.TimestampToFormatedString(x.start)+ " To " + nttask.TimestampToFormatedString(x.end)).collect(Collectors.joining(" AND "));
    Log.tcgLog("TemplateAssignment", "main", "Running TemplateAssignment tool "+strList);
    nttask.makeInitialEnrtyForATaskInTable(parentTask, TASKID, tA.startTime, tA.endTime);
    
    // remote controller when ip is neither localhost nor the current machine ip
    remoteController = !ip.equals("127.0.0.1") && !ip.equals(Config.getCurrentMachineIp()); 
    
    //Getting for padetump controller name 
    PageDumpControler = Config.getPagedumpControllerName(tA.fullRemoteAddress, productKey);
      
    // Read again here after the run-wide settings above are in place.
    ntClientId = Config.getClientId();
   
    Log.tcgLog("TemplateAssignment", "main", "remoteController:" + remoteController + " pagedumpe controller name is:" + PageDumpControler + " ntClientId:" + ntClientId);
    
    // A missing controller name records an error, marks the task complete and ends the run.
    if(PageDumpControler == null)
    {
      Log.tcgLog("TemplateAssignment", "main", "Tomcat of data source is not running OR tomcatPort/Protocol of data source is not configured properly. Returning ...");
      nttask.updateErrorMessageInFileAndTable(parentTask, TASKID, csvFilePath, "pagedump Conrtoller is null");
      nttask.updateTaskCompleteInFileAndTable(parentTask, TASKID, csvFilePath);
      if(standalone)
        nttask.deleteCsv(parentTask);
       return;
    }
    
    // An empty config value keeps the default of the field.
    if (!Config.getValue("nt.templateassignment.mode").equals(""))
   type = String.valueOf(Config.getValue("nt.templateassignment.mode"));

    if (!Config.getValue("nt.templateassignment.workercount").equals(""))
     workerCount = Integer.parseInt(Config.getValue("nt.templateassignment.workercount"));
    
    if(Log.getTcgDebugLevel() > 1)
      Log.tcgLog("TemplateAssignment", "assignTmplates", "type:" + type + " workercount:" + workerCount);
    // The driver passes its own range and remote address. Errors inside are logged and recorded
    // there, so the completion below is written in either case.
    tA.ntAssignTemplateId(tA.startTime, tA.endTime , workerCount, tA.fullRemoteAddress);
    
    nttask.updateTaskCompleteInFileAndTable(parentTask, TASKID, csvFilePath);
    if(standalone)
      nttask.deleteCsv(parentTask);

  }
  
  /**
   * Used only by main; start and last stay 0.
   */
  public TemplateAssignment()
  {
  }
  
  /**
   * Used by ntAssignTemplateId for the root range and by compute for each half.
   */
  private TemplateAssignment(int start, int last)
  {
    
  	this.start = start;
  	this.last = last;
  }
  
 /**
  * The steps run in order: page state rules from the metadata database, page rows into arr, split
  * factors into mm, optional dump download, fork/join processing, CSV copy, duplicate removal. Any
  * exception stops the remaining steps and is recorded as the task error.
  */
 void  ntAssignTemplateId(long startTime , long endTime, int workers, String remoteAddressFromWhereTemplatesHasToBeFetched)
  {
    // The ip is passed only for a remote controller. NVMetaData.pageMap, filled here, later maps
    // page ids to names.
    NVMetaData.init(clientId, remoteController ? ip : null , null);
    
    // Parse all templates into a map
    // where ClickBasedTemplateGeneration saves them
    templates = TemplateUtility.parseTemplates(System.getenv("NS_WDIR") + "/webapps/sys/nettest/templates/" );
    
    String rumDbName ="test";
    String dbPort = "5432";
    String userName = "acme";
    String password = "<DB_PASSWORD>";
    // The metadata connection always goes to the local host; the rum connection below uses ip with
    // the same port, database and user.
    String metacondbLocation = "jdbc:postgresql:" + "//" + "127.0.0.1" + ":" + "5432" + "/" + "test";
    
    try
    {
      Log.tcgLog("TemplateAssignment", "ntAssignTemplateId", "fetching data from db for TemplateAssignment");
      nttask.writeInCurrentSubtaskFile(parentTask, TASKID, "fetching data from db");
      Connection con = DriverManager.getConnection(metacondbLocation, userName, password);
      Statement st = con.createStatement(ResultSet.TYPE_SCROLL_INSENSITIVE, ResultSet.CONCUR_READ_ONLY);
      
      // waitFor blocks until the table script ends; its exit code is not read.
      Process p = new ProcessBuilder(System.getenv("NS_WDIR") + "/webapps/nettest/db/create_template_mapping_table.sh", ntClientId).start();
      if(Log.getTcgDebugLevel() > 3)
        Log.tcgLog(className, "ntAssignTemplateId", " initialising Process object for calling create_template_mapping_table.sh");
      p.waitFor();
      
      // Joins each page state with its rules, ordered by page_state_id so that the rules of one
      // state come in adjacent rows.
      String query = "SELECT srm.Id, Pagename, type, page_state_id, valueType, selector, value, mode FROM ntpagestatemetadata_" + ntClientId
          + " as sm inner join ntpagestaterulemetadata_" + ntClientId + " as srm on sm.Id=srm.page_state_id order by page_state_id";
      
      if(Log.getTcgDebugLevel() > 2)
        Log.tcgLog("TemplateAssignment", "ntAssignTemplateId", " query executed is: \n" + query);
      ResultSet rs = st.executeQuery(query);
      // A new PageState is appended whenever the id changes, which relies on that ordering. For
      // example, ids 3, 3, 7 give two states, the first with two rules.
      int prevPagestateId = -1;
      while (rs.next())
      {
        PageStateRules pgsr = new PageStateRules(rs.getInt(1), rs.getByte(3), rs.getByte(5) ,rs.getInt(4) ,rs.getString(6)
                                              ,rs.getString(7), rs.getByte(8));
  
        if(prevPagestateId != rs.getInt(4))
        {
          pageStateSet.add(new PageState(rs.getInt(4), rs.getString(2)));
          prevPagestateId = rs.getInt(4); 
        }
          pageStateSet.get(pageStateSet.size()-1).rules.add(pgsr);
      }
      Connection rumCon1 = DriverManager.getConnection("jdbc:postgresql://" + ip + ":" + dbPort + "/" + rumDbName, userName, password);
      // A scroll-insensitive result lets rs1.last() and getRow() count the rows, and beforeFirst()
      // rewind before the fill loop.
      Statement stmt1 = rumCon1.createStatement(ResultSet.TYPE_SCROLL_INSENSITIVE, ResultSet.CONCUR_READ_ONLY);  
      
      query = createQuery();
      Log.tcgLog("TemplateAssignment", "ntAssignTemplateId", " query executed is: " + query);
      stmt1.setFetchSize(1024);
      ResultSet rs1 = stmt1.executeQuery(query);
      // make all initialization here
      sizeOfPageState = pageStateSet.size();
      rs.close();
      rs = null;
      
    int size = 0;
    int i = 0;
    // For an empty result, last() is false, so size stays 0 and arr and partitionArray are empty.
    if(rs1.last())
    {
      size = rs1.getRow();
    }
    
    rs1.beforeFirst();
    
   
    partitionArray = new String[size];
    
    // For example, 1000 rows on 8 processors gives 125, and 4 workers gives 250. With 100 rows on
    // 8 processors the result is 12, which is raised to 16 below.
    if(workers <= 1)
      Threshold = size / Runtime.getRuntime().availableProcessors();
    else
      Threshold = size/workers;
    
    if(Log.getTcgDebugLevel() > 2)
      Log.tcgLog("TemplateAssignment", "ntAssignTemplateId", "computed threshold is:" + Threshold + " ,number of records:" + size);
    
    if(Threshold <= Threshold_Min_Value)
    {
      Threshold = Threshold_Min_Value;
    }
    
    if(Log.getTcgDebugLevel() > 2)
      Log.tcgLog("TemplateAssignment", "ntAssignTemplateId", "new computed threshold is:" + Threshold + " ,number of records:" + size);
    
    arr  = new String[size][7];
     while (rs1.next())
      {
         partitionArray[i] = (rs1.getString(5));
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
      stmt1.close();
      rumCon1.close();
      
      if(Log.getTcgDebugLevel() > 2)
        Log.tcgLog("TemplateAssignment", "ntAssignTemplateId", "partitionArray :" +  partitionArray + " ,arr : " +  arr);
      
      // The returned map is keyed by the partition ids sent. Its values are parsed as int both in
      // the download step and in processDirectly.
      mm = NTUtils.makeCalltoDS(partitionArray, remoteAddressFromWhereTemplatesHasToBeFetched);
      // Sets progress to 5 before downloading.
      nttask.updateFile(true, null, TASKID, Collections.singletonMap(2, "5"), csvFilePath);
      
    
    if(Log.getTcgDebugLevel() > 2)
      Log.tcgLog("TemplateAssignment", "ntAssignTemplateId", "remoteController :" + remoteController);
    
  if (remoteController == true)// if hpd is not same as current controller then only download pagedumps
  {
    Log.tcgLog("TemplateAssignment", "ntAssignTemplateId", "downloading pagedumps for TemplateAssignment");
    nttask.writeInCurrentSubtaskFile(parentTask, TASKID, "downloading pagedumps");
    // Maps a host to the remote file paths to fetch from it. The ip entry is created first so that
    // the fallback add below always finds a list.
    Map<String, ArrayList<String>> pdtodownload = new HashMap<>();
    pdtodownload.put(ip, new ArrayList<>());
    
    int pdcount = 0;
    // An empty map sends every missing dump to ip.
    Map<Integer, NTClusterSlaveInfo> ntClusterSlaveInfoList = NTPagedumpDownloadClusterResolver.getSlaveIdDetail(clientId,ip);
    String nsSlaveId = "";
    String remotedir="/home/acme/" + PageDumpControler + "/hpd/rum/";
    // main sets HPD_ROOT as a system property (Config.getHPDRootPath), not in the environment
    String currentdir=Config.getHPDRootPath() + "/rum/";
    long lastLocalDownloadedPDTimestamp = 0;
    int slaveId = 0;
    String cdate = "";
    if(Log.getTcgDebugLevel() > 2)
    {
      Log.tcgLog("TemplateAssignment", "ntAssignTemplateId", "arr : " + arr.length);
      Log.tcgLog("TemplateAssignment", "ntAssignTemplateId", "mm : " + mm);
    }
    for (int x=0; x<arr.length; x++)
    {

      if(Log.getTcgDebugLevel() > 2)
        Log.tcgLog("TemplateAssignment", "ntAssignTemplateId", "arr[" + x + "]= " + Arrays.toString(arr[x]));
      // The first column is parsed as a long. For example, 1234567 with a split factor of 10 gives
      // 7 + 1 = 8, so the directory is "08". The path is
      // partitionid/hpdId/snapshot/08/capture_<col0>_<col1>.
      long pdTimeStamp = Long.parseLong(arr[x][0]);
      
      // snapshot directory number is (event time % tsu) + 1, two digits
      int ts = Integer.parseInt(mm.get(arr[x][4]));
      long num = pdTimeStamp % ts;
      num = num + 1;
      String str = String.format("%02d", num);
      
      String PDFileName = arr[x][4] + "/" + NTUtils.getHpdId(arr[x][0]) + "/snapshot/" + str + "/capture_" + arr[x][0] + "_" + arr[x][1];
      
      if(Log.getTcgDebugLevel() > 2)
        Log.tcgLog("TemplateAssignment", "ntAssignTemplateId", "PDFileName : " + PDFileName); 
      
        // download only if pagedump is not available locally, either gz or plain
        if(!(new File(currentdir+PDFileName+".gz").exists() || new File(currentdir+PDFileName).exists()))
        {
          // When the cluster has slaves, the slave id is derived from the first column. A known
          // slave gets the file from its own tomcat ip and controller directory, and continue
          // skips the default host.
          if(ntClusterSlaveInfoList.size() > 0)
          {
            slaveId = NTPagedumpDownloadClusterResolver.getSlaveId(arr[x][0]);
          
            if(ntClusterSlaveInfoList.get(slaveId) != null)
            {
                String ipTemp = ntClusterSlaveInfoList.get(slaveId).getTomcatIp();
                String controllername = ntClusterSlaveInfoList.get(slaveId).getControllerName();
                if(pdtodownload.get(ipTemp) == null)
                  pdtodownload.put(ipTemp, new ArrayList<>());
                
                String slaveFile = "/home/acme/" + controllername + "/hpd/rum/" + PDFileName;
                
                pdtodownload.get(ipTemp).add(slaveFile);
                pdcount++;
                continue;
            }
          }
          
          // Used when there is no cluster information or the slave id is unknown.
          pdtodownload.get(ip).add(remotedir + PDFileName);
          pdcount++;
        }
    }
    Log.tcgLog("TemplateAssignment", "ntAssignTemplateId", "Number of Machines: " + pdtodownload.size() + " , Overall pagedump count is: " + pdcount);
    
    // One download thread per host with a non-empty list; all of them report to the same progress
    // object.
    NTPagedumpDownloadProgress prog = new NTPagedumpDownloadProgress();
    List<Thread> listThreads = new ArrayList<>();
    for (Map.Entry<String, ArrayList<String>> entry : pdtodownload.entrySet())
    {
      if (entry.getValue().size() > 0)
      {
        NTPagedumpDownloadManager mgr = new NTPagedumpDownloadManager(entry.getKey(), entry.getValue(), 0, prog);
        Thread t2 = new Thread(mgr);
        listThreads.add(t2);
        t2.start();
      }
    }
    // The progress display runs only when at least one download thread was started. It is stopped
    // after every download thread has been joined.
    if (listThreads.size() > 0)
    {
      NTPagedumpDownloadProgressShow show = new NTPagedumpDownloadProgressShow(prog, pdcount,this);
      new Thread(show).start();
      
      for (Thread t : listThreads)
      {
        try
        {
          // An interrupt is logged and the loop goes on joining the remaining threads.
          t.join();
        }
        catch (InterruptedException e)
        {
          Log.tcgStackLog(className, "ntAssignTemplateId","", e);
        }
      }
      
    try
    {
      show.stop();
    }
    catch (Exception e)
     {
      Log.tcgStackLog(className, "ntAssignTemplateId","", e);
     }
    }
    
    Log.tcgLog("TemplateAssignment", "ntAssignTemplateId", "All threads of pagedump downloaded are completed"); 
    
  }
    
    // Sets progress to 10 before processing; the leaves add up to 80 on top of that.
    nttask.updateFile(true, null, TASKID, Collections.singletonMap(2, "10"), csvFilePath);
    
    totalRec = size;
    recordsDiv = size/20;
    currProgress = 10;
    Log.tcgLog("TemplateAssignment", "ntAssignTemplateId", "processing records for TemplateAssignment");
    nttask.writeInCurrentSubtaskFile(parentTask, TASKID, "processing records");
    // last is exclusive: all size rows
    TemplateAssignment tA = new TemplateAssignment(0, size);
    // now check for each entry
    if(Log.getTcgDebugLevel() > 3)
      Log.tcgLog("TemplateAssignment", "ntAssignTemplateId", " calling compute function for the first time");
    
    // compute() is called directly on this thread. invokeAll forks one half into the common
    // ForkJoinPool and returns only after both halves finish, so every CSV line is written before
    // the loop below.
    tA.compute();
    
    nttask.updateFile(true, null, TASKID, Collections.singletonMap(2, "90"), csvFilePath);
    
    
    if(Log.getTcgDebugLevel() > 3)
      Log.tcgLog("TemplateAssignment", "ntAssignTemplateId", "partitionFiles size is:" + partitionFiles.size());
  // copy data from csv to db
    if(Log.getTcgDebugLevel() > 3)
      Log.tcgLog("TemplateAssignment", "ntAssignTemplateId", "copying data from csv to db :");
    Log.tcgLog("TemplateAssignment", "ntAssignTemplateId", "saving records for TemplateAssignment");
    nttask.writeInCurrentSubtaskFile(parentTask, TASKID, "saving records");
    // Keys are partitionKey_threadId, so one partition can have several CSV files, one per thread.
    // Each file is closed, its partition table is created, its rows are copied, and the file is
    // deleted.
    for(Map.Entry<String, FileWriter> entry : partitionFiles.entrySet())
    {
      partitionFiles.get(entry.getKey()).close();
      entry.getValue().close();
      String partitionName = entry.getKey().substring(0, entry.getKey().lastIndexOf('_') - 1);
      Process p1 = new ProcessBuilder(System.getenv("NS_WDIR") + "/webapps/nettest/db/create_template_mapping_partition_table.sh", ntClientId, partitionName).start();
      p1.waitFor();
      // The column list follows the field order of the lines that processDirectly writes.
      NTUtils.copyDataFromCsvToDB("/tmp/Nvpagetemplatemapping_"+entry.getKey()+"_"+ntClientId+".csv", "Nvpagetemplatemapping_"+partitionName+"_"+ntClientId,"(navigationstart,sid,pageinstance,pageid,templateid,pageStateList)");
      File f1 = new File("/tmp/Nvpagetemplatemapping_"+entry.getKey()+"_"+ntClientId+".csv");
      f1.delete();
    }
    
    // A fresh map ensures that a later run opens new writers instead of reusing closed ones.
    partitionFiles = new ConcurrentHashMap<String,FileWriter>();
    
    deleteOlderDuplicateRecordsFromTable();
    }catch (Exception e)
    {
      Log.tcgStackLog("TemplateAssignment", " ntAssignTemplateId  ", " ",e);
      nttask.updateErrorMessageInFileAndTable(parentTask, TASKID, csvFilePath, "template assignment failed: " + e.getMessage());
      
    }
  }

// Deletes older duplicate rows (same sid and pageinstance) keeping the one with the highest id.
private void deleteOlderDuplicateRecordsFromTable()
  {
    // Self-join on sid and pageinstance. For example, rows with ids 4 and 9 for the same pair
    // delete row 4; with three rows, all but the highest id are deleted.
    String query = "delete from nvpagetemplatemapping_"+Config.getClientId() +" a using nvpagetemplatemapping_"+Config.getClientId() + " b where a.id < b.id and a.sid=b.sid and a.pageinstance = b.pageinstance";
    if(Log.getTcgDebugLevel() > 2)
      Log.tcgLog("TemplateAssignment", "deleteOlderDuplicateRecordsFromTable", "delete query is:"+query);
    
    try
    {
      // A failure is logged and not rethrown, so the task still completes.
      DBConnectionManager.updateQuery(query);
    }
    catch(Exception e) {
      Log.tcgStackLog("TemplateAssignment", "deleteOlderDuplicateRecordsFromTable", "",e);
    }
  }

// Builds the rum page query over all time spans that have not been processed yet.
private String createQuery()
  {
    String tempQuery = "";
    long startTime = 0;
    long endTime = 0;
    // Each span becomes one SELECT. UNION joins them, which also drops identical rows. Only rows
    // with bit 2 of status set are selected.
    for(int i =0 ; i<timespans.size(); i++)
    {
      NTTask.TimeSpan ts = timespans.get(i);
      // Only the first span's bounds are kept and passed to getStnQuery.
      if(i == 0)
      {
        startTime = ts.start;
        endTime = ts.end;
      }
      if(i!=0)
        tempQuery += " UNION ";
    
      tempQuery += "SELECT sid, pageinstance, pageid, navigationstarttime, partitionid, cookie, url FROM rumpagetable_"+ clientId + " WHERE navigationstarttime >= " + ts.start + " and navigationstarttime <= " + ts.end + " and (status & 2 != 0)";
    }
    
    String queryWithParition = NTUtils.getStnQuery(tempQuery, startTime, endTime, new String[]{"rumpagetable"});
    
    if(Log.getTcgDebugLevel() > 3)
      Log.tcgLog("TemplateAssignment", "createQuery", "query:"+queryWithParition);
    
    int pdCount = 0;
    // A positive nt.templategenerator.pagedump.count adds a LIMIT at the end; 0 or an empty value
    // means no limit.
    if(!Config.getValue("nt.templategenerator.pagedump.count").equals(""))
    {
      pdCount = Integer.parseInt(Config.getValue("nt.templategenerator.pagedump.count"));
      if(Log.getTcgDebugLevel() > 3)
        Log.tcgLog("TemplateAssignment", "createQuery", "pdCount:"+pdCount);
    }
    
    // Outside standalone mode, when the session table exists, rows are kept only for sids of this
    // parent task and ordered by weight descending, then sid and pageinstance.
    if(!standalone)
    {
      boolean isExistTab = ClickBasedTemplateGeneration.checkTable("nttoolsessions_" + Config.getClientId().toLowerCase(), ip); 
      if(Log.getTcgDebugLevel() > 3)
        Log.tcgLog("TemplateAssignment", "createQuery", "isExistTab is:"+isExistTab);
      if(isExistTab)
      {
        // Single quotes are doubled so the parent task id stays one SQL string literal.
        String parentTaskValue = (parentTask == null) ? null : parentTask.replace("'", "''");
        queryWithParition = "select a.* from ( " + queryWithParition + ") as a inner join (select * from nttoolsessions_" + Config.getClientId() + " where parenttaskid = '" + parentTaskValue + "') as b on a.sid = b.sid order by weight desc,sid,pageinstance";
      }
    }
    
    // Appended after any ORDER BY, so the limit keeps the rows with the highest weight.
    queryWithParition+= (pdCount >0)?" limit " +pdCount:"";
    return queryWithParition;
  }

@Override
protected void compute() 
{
  // For example, with Threshold 125 and range [0,300): the left half [0,125) is a leaf and
  // [125,300) splits again into [125,250) and [250,300). The left half always holds exactly
  // Threshold rows.
  if (last - start <= Threshold)
  {
    processDirectly();
  }
  else
  {
    TemplateAssignment sub1 = new TemplateAssignment(start, start + Threshold);
    TemplateAssignment sub2 =new TemplateAssignment(start + Threshold, last);

    if(Log.getTcgDebugLevel() > 2)
      Log.tcgLog("TemplateAssignment", "ntAssignTemplateId", " process invoked from process id " + Thread.currentThread().getId());
    
    invokeAll(sub1, sub2);
    if(Log.getTcgDebugLevel() > 2)
      Log.tcgLog("TemplateAssignment", "ntAssignTemplateId", " process completed and joined which were invoked from process id " + Thread.currentThread().getId());
  }
}

protected void processDirectly()
{
  if(Log.getTcgDebugLevel() > 2)
      Log.tcgLog("TemplateAssignment", "processDirectly", "method called");
  int i =0;
  // A local copy, so the task's own start field is not changed.
  int start = this.start;
  // The thread id is part of the file key, so each writer is used only by the thread that opened
  // it.
  long PTId = Thread.currentThread().getId();
  String log = "";
  if(Log.getTcgDebugLevel() > 2)
      Log.tcgLog("TemplateAssignment", "processDirectly", "start=> " + start + " last=> " + last );
  // The inner loop runs inside the try. After a caught exception, this outer loop restarts it at
  // the next row.
  while (start < last)
  {
  try
  {
    while (start < last)
    {
      processedRecords++;
      if(recordsDiv > 0)
      {
        if(processedRecords%recordsDiv == 0)
        {
          // For example, currProgress 10 with 250 of 1000 records processed gives 10 + 20 = 30.
          int currProgress1 = currProgress + processedRecords*80/totalRec;
          nttask.updateFile(true, null, TASKID, Collections.singletonMap(2, "" + currProgress1), csvFilePath);
        }
      }
      if(Log.getTcgDebugLevel() > 2)
        Log.tcgLog("TemplateAssignment", "processDirectly", "start=> " + start + " last=> " + last + " processedRecords=> " + processedRecords + " recordsDiv=> " + recordsDiv);
      
      String partitionedKey = "";
      
      // The partition key comes from column 3 (navigationstarttime).
      String timestamp = arr[start][3];
      partitionedKey = processingDate(timestamp);
      long event_time = Long.parseLong(arr[start][0]); // nav start time in template list
      // A partition id missing from mm makes Integer.parseInt(null) throw. The catch at the end of
      // this method skips that record, and the loop goes on with the next one.
      int ts = Integer.parseInt(mm.get(arr[start][4]));      // get tsu from mm file map which contain templateId=>tsu
      long num = event_time % ts;      // calculate modulo of event time .
      num = num + 1;       // now i = i+1 as starting dir are from 01
      String str = String.format("%02d", num);      // now convert the i into 2 digit no ( as dir are from 01 -10)
      
      // Same relative path as the download step builds, rooted at the local HPD root.
      String pagedumpPath = Config.getHPDRootPath() + "/rum/" + arr[start][4] + "/" + NTUtils.getHpdId(arr[start][0]) + "/snapshot/" + str + "/capture_" + arr[start][0] + "_" + arr[start][1];
      if(Log.getTcgDebugLevel() > 2)
        Log.tcgLog("TemplateAssignment", "processDirectly", "pdPath=> " + pagedumpPath + " pagename=> " + arr[start][2]);
      
      // A row whose page id is unknown is skipped and writes no line, but it still counts in
      // processedRecords.
      if( NVMetaData.pageMap.get(Integer.parseInt(arr[start][2])) == null)
      {
        start++;
        
        if(Log.getTcgDebugLevel() > 2)
          Log.tcgLog("TemplateAssignment", "processDirectly", "continuing... " + start);
        continue;
      }
      
      String pagename = NVMetaData.pageMap.get(Integer.parseInt(arr[start][2])).getName();
      count++;
      if(count%1000 == 0)
      {
        if(Log.getTcgDebugLevel() > 2)
          Log.tcgLog("TemplateAssignment", "ntAssignTemplateId", " Number of records processed so far: " + count);
      }
      // When no dump can be read, both matchers return -1 for a null dump, and content rules do
      // not match.
      PageDump pageDump = PageDumpUtil.fileToPageDump(pagedumpPath);
      
      // getPageState must run before matchingHashable, which removes nodes from pageDump and
      // clears their children and text.
      String pageState = getPageState(start, pageStateSet , pageDump,Integer.parseInt(arr[start][2]));
      
      int templateId;

      
      if(type.equals("hash"))
      {
        templateId = matchingHashable(pageDump, pagename);
      }
      else
      {
        templateId = matchingClickable(pageDump, pagename);
      }
      
      FileWriter fw = null;
      // Opened lazily in append mode, one file per partition key and thread.
      if(!partitionFiles.containsKey(partitionedKey + '_' + PTId)) // if file for that partition is not opened then open that
      {
        partitionFiles.put(partitionedKey + '_' + PTId , new FileWriter("/tmp/Nvpagetemplatemapping_"+ partitionedKey +'_'+PTId+"_"+ntClientId+".csv", true));
      }
      
      fw = partitionFiles.get(partitionedKey + '_' + PTId); // return the filewriter ref
      
      // Line format: navigationstart|sid|pageinstance|pageid|templateid|pageStates, for example
      // 100|55|2|7|3|4,9. The page state list is empty when no state matches.
      fw.write(arr[start][3] +'|'+arr[start][0]+'|'+arr[start][1] +'|'+arr[start][2]+'|'+templateId +'|'+pageState+ '\n');
      
      start++;
    }
    
  }
  catch(Exception e)
  {
    Log.tcgStackLog("TemplateAssignment", " processDirectly  ", "",e);
    start++;
  }
  }
}

// Returns the partition key (yyyyMMdd plus 000000, 080000 or 160000) of the 8 hour slot of the timestamp.
String processingDate(String timestamp) throws ParseException
{
  long diff = 0;
  try
  {
    // The file is read on every call. If it is missing or unreadable, the error is logged and diff
    // stays 0.
    BufferedReader br = new BufferedReader(new FileReader(Config.getWorkPath() + "/hpd/rum/.cav_epoch.diff"));
    diff = Long.parseLong(br.readLine());
    br.close();
  }
  catch (IOException e)
  {
    Log.tcgStackLog(className, "processingDate", "", e);
  }
  catch (NumberFormatException nf)
  {
    Log.tcgStackLog(className, "processingDate", "", nf);
  }
  // Seconds plus diff become milliseconds. getHours() and the date format use the JVM default time
  // zone.
  long cavEpochTS = Long.parseLong(timestamp) + diff ;
  Date pgDate = new Date(cavEpochTS*1000);
  int hourofDay = pgDate.getHours();
  String wr = new SimpleDateFormat("yyyyMMdd").format(pgDate);
  // For example, hour 9 gives the yyyyMMdd date followed by 080000, and hour 20 gives the date
  // followed by 160000.
  if(hourofDay<8)
    wr+="000000";
  else if(hourofDay<16)
    wr+="080000";
  else
    wr+="160000";
  return wr;
}

/**
 * Returns -1 for a null name or dump, or when the page has no templates. It returns 0 when
 * templates exist but none match; otherwise it returns the id of the first template in list order
 * that matches.
 */
int matchingHashable(PageDump p , String pgName) 
{
  if(pgName == null)
    return -1;
  if(p == null)
    return -1;

  synchronized (currPageHas)
  {
  currPageHas.clear();
  // Nodes are stripped first, then hashed, so removed nodes never enter currPageHas.
  nullDuplicateRemove(p);
  commonHash(p);
  
  ArrayList<PDTemplate> t_list = templates.get(pgName);
  boolean match = true;
  if (t_list != null)
  {
    for (PDTemplate t: t_list)
    {
      match = true;
      // A template matches when every key of its unique_node_hash is present. Extra page nodes do
      // not matter, and a template with no keys matches at once.
      Integer[] a = t.unique_node_hash.keySet().toArray(new Integer[0]);
      for (int i=0, length=a.length; i<length; i++)
      {
        if (!currPageHas.containsKey(a[i]))
        {
          match = false;
          break;
        }
      }
      if (match)
      return t.getId();
    }
    return 0;
  }
  return -1;
  }
}

/**
 * Returns -1 for null input, a page with no templates or an empty list. Otherwise it returns the
 * id of the first non-base template whose added CSS paths are all found and whose removed CSS
 * paths are all absent. It returns 0 if none matches, including a list that holds only the base
 * template.
 */
int matchingClickable(PageDump p , String pgName) 
{
  if(p == null)
    return -1;
  if(pgName == null)
    return -1;
  ArrayList<PDTemplate> t_list = templates.get(pgName);
  if (t_list != null)
  {
    boolean match = true;
    Iterator<PDTemplate> i = t_list.iterator();
    if (!i.hasNext())
    {
      return -1;
    }
    // first template is the base one
    i.next();
    while (i.hasNext())
    {
      match = true;
      PDTemplate t = i.next();
      if (t.addedToBase != null)
      {
        for (ClickInfo c: t.addedToBase)
        {
          // A click without a CSS path is ignored, so it neither confirms nor rules out the
          // template.
          if (c.getCssPath() == null)
            continue;
          if (p.search(c.getCssPath()) == null)
          {
            match = false;
            break;
          }
        }
      }
      if (match)
      {
        if (t.removedToBase != null)
        {
          for (ClickInfo c: t.removedToBase)
          {
            if (c.getCssPath() == null)
              continue;
            if (p.search(c.getCssPath()) != null)
            {
              match = false;
              break;
            }
          }
        }
      }
      if (match)
        return t.getId();
    }
    return 0;
  }
  return -1;

}

/**
 * A state counts only if its pageIds flag is set for this page id and all of its rules match; a
 * state with no rules always counts. Matching ids are joined with commas in HashSet order, for
 * example "4,9", and the result is an empty string when none match.
 */
public String getPageState(int index, List<PageState> pageStateTempSet , PageDump p,int pageId) throws SQLException
{
  Set<Integer> pageStateList = new HashSet<>(); // remove duplicates if any .
  for(int i=0; i< sizeOfPageState; i++)
  {
    boolean match = true;
    if(pageId > 255)
    {
      Log.tcgErrorLog("TemplateAssignment", "ntAssignTemplateId", "There is some garbage value as pageId is found above 255 " );
    }
    // A page id of -1 never gets a page state.
    if(pageId == -1 || (!pageStateTempSet.get(i).pageIds[pageId]))
      continue;
    List<PageStateRules> psr = pageStateTempSet.get(i).rules;
    for(PageStateRules pr: psr)
    {
      // index is the row of arr, which the cookie and url rules read.
      boolean val = ifMatches(index,pr,p);      
      if(val == false)
      {
        match = false;
        break;
      }
    }
    if(match) pageStateList.add(pageStateTempSet.get(i).id);
  
  }
  
  String listPageState = "";
  if(pageStateList.size() > 0)
    listPageState = pageStateList.stream().map(String::valueOf).collect(Collectors.joining(","));

  
  return listPageState;
}

/*
 * Checks one page state rule against the record at the given index:
 * type 0 against the cookie, type 1 against the page dump content, type 2 against the url.
 */
public boolean ifMatches(int count,PageStateRules pageSR,PageDump pageDumpObj) throws SQLException
{
  // Stays false for an unknown rule type and when a decoding exception is caught below.
  boolean match=false;
  int matchIndex = -1;
  try 
  {
  switch(pageSR.type)
  {
    case 0 : // cookie
      {
        
        // Column 5 of the row; a null cookie never matches, even for an exclude rule.
        String str = arr[count][5] ;
        if(str == null)
        {
          match = false;
          break;
        }
        
        // An empty rule value tests only for emptiness: include matches an empty cookie, and
        // exclude matches a non-empty one.
        if(pageSR.value.equals(""))
        {
          if(str.equals(""))
          {
            // then it means matches if we are in include.
            if(pageSR.mode == 0)
              match = true;
          }
          else
          {
            // then it does not match if I in include
            if(pageSR.mode == 1)
              match = true;
          }
          
          break;
        }
        
        // The search runs on the raw encoded cookie and only from the selector to the next %3B (an
        // encoded semicolon), so a value that appears only in a later cookie does not count.
        if(pageSR.valueType == 0)
        {
          if((matchIndex = str.indexOf(pageSR.selector_E)) != -1)
          {
            int endIndex = str.indexOf("%3B",matchIndex);
            if(endIndex == -1)
              endIndex = str.length();
            matchIndex = str.substring(matchIndex,endIndex).indexOf(pageSR.value_E);
          }
          if(matchIndex != -1)
          {
            if(pageSR.mode == 0)// Include
              match = true;
          }
          else
          {
            if(pageSR.mode == 1) // Exclude
              match = true;
          }
          break;
        }
        // Otherwise the cookie is decoded and the pattern is searched with find() between the
        // selector and the next semicolon. A missing selector gives false, which exclude mode
        // inverts to true.
        str = URLDecoder.decode(str, "UTF-8");
        if((matchIndex = str.indexOf(pageSR.selector)) != -1)
        {
          int endIndex = str.indexOf(";",matchIndex);
          if(endIndex == -1)
            endIndex = str.length();
          Matcher m = pageSR.val.matcher(str.substring(matchIndex,endIndex));
          match = m.find();
        }
        if(pageSR.mode == 1)
        {
          match = !match;
        }
        
        break;
        }
    case 1 : // page dump content
      {
        // A missing dump gives false in both include and exclude mode.
        if(pageDumpObj == null)
          break;
        String content = getContent(pageDumpObj.search(pageSR.selector),"");
        
        
        // The text "null" is treated the same as an empty value.
        if(pageSR.value.equals("") || pageSR.value.equals("null"))
        {
          if(content.equals(""))
          {
            // then it means matches if we are in include.
            if(pageSR.mode == 0)
              match = true;
          }
          else
          {
            // then it does not match if I in include
            if(pageSR.mode == 1)
              match = true;
          }
          
          break;
        }
        
        if(pageSR.valueType == 0)
        {
          if(content.indexOf(pageSR.value) != -1)
          {
            if(pageSR.mode == 0)// Include
              match = true;
          }
          else
          {
            if(pageSR.mode == 1) // Exclude
              match = true;
          }
          break;
        }
        
        // Content rules use find(), so the pattern may match any part of the text.
        match = pageSR.val.matcher(content).find();
        if(pageSR.mode == 1)
        {
          match = !match;
        }
        
        break;
      }
    case 2: // url
      {
        
        // Column 6 of the row.
        String value = arr[count][6];
        if(pageSR.value.equals(""))
        {
          if(value.equals(""))
          {
            // then it means matches if we are in include.
            if(pageSR.mode == 0)
              match = true;
          }
          else
          {
            // then it does not match if I in include
            if(pageSR.mode == 1)
              match = true;
          }
          
          break;
        }
        
        if(pageSR.valueType == 0)
        {
          if(value.indexOf(pageSR.value_E) != -1)
          {
            if(pageSR.mode == 0)// Include
              match = true;
          }
          else
          {
            if(pageSR.mode == 1) // Exclude
              match = true;
          }
          break;
        }
        
        // URL rules use matches(), so the whole decoded url must fit the pattern. A malformed
        // escape throws IllegalArgumentException, which is caught below and leaves match false.
        value = URLDecoder.decode(value);
        match = pageSR.val.matcher(value).matches();
        if(pageSR.mode == 1)
        {
          match = !match;
        }
        
        
        
      }
  }
  }catch (UnsupportedEncodingException e) {
    Log.tcgStackLog("TemplateAssignment", "ifMatches", "error while decoding url encoded string", e);
  } catch (IllegalArgumentException e) {
    Log.tcgStackLog("TemplateAssignment", "ifMatches", "error while decoding url encoded string", e);
  }
  return match;
}



/**
 * Collects text depth-first, with the children's text before the node's own. For example, a
 * visible node "A" with a visible child "B" gives "BA". An invisible node adds no text of its own,
 * but its children are still visited.
 */
public static String getContent(PageDump p, String s)
  {
    if(p == null)
      return s;
    if (p.getC() != null)
    {
      for (PageDump p1 : p.getC())
      {
        s = getContent(p1, s);
      }
    }
    
    if(p.visible)
    {
      if(p.getT() != null)
        s+= p.getT();
    }
    
    return s;
    

  }

// Removes unnamed and known dynamic nodes, recursively, and drops duplicate children.
private static void nullDuplicateRemove(PageDump t)
{
  
  // Children with a null or empty name are removed. Nodes with the first pair of class values keep
  // their place but lose their children. Nodes with any listed class or id value are removed. The
  // id list is checked only when the class is null.
  ArrayList<PageDump> childList = new ArrayList<>();
  ArrayList<PageDump> dupaddrNodes = new ArrayList<>();
    if(t != null)
    childList = t.getC();
    if (childList != null) 
    {
      for (Iterator<PageDump> it = childList.iterator(); it.hasNext();)
        {
            PageDump page = it.next();
            if(page.getN() == null || page.getN().length() == 0)
            {
              it.remove();
              continue;
            }
            
          if(page.getA() != null && page.getA().getClazz() != null)
          {
            if((page.getA().getClazz().equals("pdp-main-bazarvoice-ratings") || page.getA().getClazz().equals("pdp-main-bazarvoice-ratings disabled")) && page.getN() != null && page.getN().equals("DIV") &&( page.getC() != null))
          {
            page.setC(null);
            continue;
          }
            
            String cl = page.getA().getClazz();
            if(cl.equals("pdp-rich-relevance") ||cl.equals("amigo-container") || cl.equals("product-cd")|| 
                cl.equals("bv-curations-cleanslate bv-carousel-wrapper bv-modern BVTemplateLargeCarousel") ||
                cl.equals("pdp-dfp-verticalad") || cl.equals("pdp-social-networks") ||
                cl.equals("dfp_top_ad") || 
                cl.equals("dfp_globalheader_ad") || cl.equals("clocker__content") ||
                cl.equals("pdp-social-icons") || cl.equals("Hlcarouselroot") || cl.equals("BVDI_FV")
                ||cl.equals("BVQAAnswers") || cl.equals("BVQABestAnswerVoting")
                || cl.equals("dfp_wide_skyscraper_160x600") || cl.equals("fm-carousel bv-carousel-theme-modern BVTemplateLargeCarousel fm-push-right") || 
                cl.equals("fm-carousel-wrapper") || cl.equals("fm-output fm-modern") || cl.equals("prod_description1") || cl.equals("Bdescription") 
                || cl.equals("BVRRContainer") || cl.equals("pdp-afs-dfpRectangle clearfix")
                || cl.equals("pdp-afs-container") || cl.equals("dropdown-navigation-container") || cl.equals("dropdown-navigation") || 
                cl.equals("BVZDLightbox") || cl.equals("tfc-modal-backdrop tfc-cfg-core") || cl.equals("tfc-modal-result tfc-secure tfc-cfg-core") ||
                cl.equals("tfc-modal-result tfc-insecure tfc-cfg-core"))
            {
                it.remove();
                continue;
            }
          }
          else if(page.getA() != null && page.getA().getId() != null)
          {
            String cl = page.getA().getId();
            if(cl.equals("collection-content") || cl.equals("rating-content")
                || cl.equals("bv-pdp-carousel") || cl.equals("pdp-threeamigos") || cl.equals("dfp_top_ad") 
                || cl.equals("gpt_unit_/7349846/kohls/RSX_IAB_728x90_1_ad_container") || cl.equals("google_image_div")
                || cl.equals("dfp_globalheader_ad") || cl.equals("countdown-clocker") 
                || cl.equals("dfp_wide_skyscraper_160x600") || cl.equals("bv-pdp-carousel")
                || cl.equals("BVQAContainer") || cl.equals("BVRRContainer") || cl.equals("hl_1") || cl.equals("footer-region"))
            {
              it.remove();
            }
          }
        }
      // Recursion runs after filtering, so removed nodes are never visited.
      for (PageDump page : childList) 
        nullDuplicateRemove(page);
      // contains uses equals, so later children equal to an earlier one are dropped and first-seen
      // order is kept.
      for (PageDump page : childList) 
        if (dupaddrNodes != null && !dupaddrNodes.contains(page))
           dupaddrNodes.add(page);
      t.setC(dupaddrNodes);
    }
}

/**
 * Removes unnamed children, recurses, and then records each child by the absolute value of its
 * getCode() with the stripped node as value. The root itself is not recorded. getCode() is
 * evaluated before getSttr clears the child, and once a node's parent has been processed, the node
 * keeps no children.
 */
private PageDump commonHash(PageDump t)
{
  lableNumber++;
  ArrayList<PageDump> childList = new ArrayList<>();
    if(t != null)
    childList = t.getC();
    if (childList != null) 
    {
        for (Iterator<PageDump> it = childList.iterator(); it.hasNext(); ) 
        {
            PageDump page = it.next();
            if(page.getN() != null && page.getN().length() != 0)
            continue;                               
            it.remove();
        }
        
        // recurse into the child nodes first
        for (PageDump page : childList)
          commonHash(page);
        
        // map hash code of each child node to the stripped node
        for (PageDump page : childList)
         currPageHas.put(Math.abs(page.getCode()) , getSttr(page));
        
          t.setC(childList);
    }
    return null;
}

// Clears children, i and text of the node and returns it.
private static Object getSttr(PageDump page)
{
         // The node itself is changed, not a copy, so the map values are the dump's own nodes.
         PageDump newPage = page;
         
         newPage.setC(null);
         newPage.setI(null);
         newPage.setT(null);
         
         return newPage;
}



}
