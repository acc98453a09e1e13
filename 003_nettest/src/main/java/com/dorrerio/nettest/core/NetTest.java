/*
 * Turns recorded user sessions into ranked test cases. A query built from the filter criteria
 * returns page views and user actions ordered by session, page instance and time.
 * createNavigationTree groups those rows per session: in replay mode, or when only finding
 * sessions, each group is merged into a prefix tree under rootNode; otherwise it is handed to
 * testIdentificationObj. generateUniqSeq then walks the tree depth-first and turns nodes where
 * enough sessions ended into tagged test cases, which updatePri ranks P1 to P5 by weight. Results
 * go to a progress object kept in the static resultHashMap and to database tables through
 * NTRecordStat, or to nttoolsessions when only finding sessions; static helpers report task
 * progress from csv files and manage test plans, tags and page metadata.
 */
package com.dorrerio.nettest.core;

import com.dorrerio.nettest.dto.NTTestGenerationDTO;
import com.dorrerio.nettest.tool.ClickBasedTemplateGeneration;
import com.dorrerio.nettest.util.Config;
import com.dorrerio.nettest.util.DBConnectionManager;
import com.dorrerio.nettest.util.ExecutionDateTime;
import com.dorrerio.nettest.util.Log;
import com.dorrerio.nettest.util.NTQueryUtils;
import com.dorrerio.nettest.util.NTTimeFilter;
import com.dorrerio.nettest.util.NVMetaData;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.org.apache.xalan.internal.xsltc.cmdline.getopt.GetOpt;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.lang.management.ManagementFactory;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;
import java.util.stream.Collectors;
import java.util.stream.Stream;

/**
 * Per-run state such as rawCount, seqHashList, rootNode and uniqTestCaseMap accumulates as the run
 * proceeds, so one instance serves one run. The static maps are shared by every run in the
 * process.
 */
public class NetTest extends NTTask implements Runnable {
  private static final String className = "NetTest";
  /**
   * Progress objects keyed by test id. The static startTestIdentification puts an entry here
   * before the constructor reads it back; reportProgress reads entries and resetTestCaseInfo
   * removes them. Worker threads and pollers all use this one map.
   */
  static HashMap<String, TRGenerationProgressInfo> resultHashMap = new HashMap<String, TRGenerationProgressInfo>();
  /**
   * Test plans keyed by id and shared across instances; getTestPlanList returns a new list of the
   * values rather than the map itself.
   */
  private static HashMap<String, TestPlanInfo> testPlanList = new HashMap<String, TestPlanInfo>();
  /**
   * The root has pageid -2. updateNavigationTree starts every session here, iterateAndAddTr leaves
   * it out of sequences, and the 30-minute check for new page nodes is skipped while the current
   * node is still the root.
   */
  private PageNode rootNode = new PageNode(-2); // navigationTree
  /**
   * Holds test cases in creation order, and each case's idx is its position at insertion.
   * updatePri later sorts the list by weight, after which idx no longer equals the position.
   */
  private ArrayList<TestCaseInfo> uniqTestCaseMap = null;
  private Gson gson = new Gson();
  private JsonObject filtersjson = null;
  private NTTimeFilter timefilter = null;
  private NTTestGenerationDTO testCaseFilterObj = null;
  /**
   * Filled by loadPageMetaData: pageid to page name, pageid to URL pattern, and pageid to
   * "name#pattern#completeurlflag". All three stay null until that method runs.
   */
  static HashMap<Integer, String> pageNameMap;
  static HashMap<Integer, String> pagePatternMap;
  static HashMap<Integer, String> pageNamePatternMap;
  public String filterCriteria; // Filter criteria

  private long rawCount = 0;
  /**
   * Tags keyed by name. The first assignSinglePageTag or assignPageGroupTag call loads it through
   * loadTagMetadataInfo, and assignSinglePageTag adds every tag it creates.
   */
  HashMap<String, TagInfo> tagList = null;
  private SearchIdPattern searchIdPattern = new SearchIdPattern();
  private static NTDataSource nvDataSource = null; // for getting data source ip

  String nvClientId;
  String data = null;
  Fold fold = new Fold();
  /**
   * Hashes of folded sequences that iterateAndAddTr has already turned into test cases; a path
   * whose hash is already listed here adds no case.
   */
  ArrayList<Integer> seqHashList = new ArrayList<Integer>();
  /**
   * Percent-rank cut-offs for P1 to P4, tried in this order by updatePri. getTestCaseInfo replaces
   * each entry whose pThN filter value is above zero. A rank below the last cut-off gets P5.
   */
  int[] priorityThreshold = {95, 80, 50, 25};
  /**
   * Average timetoload per pageid, built at the end of createNavigationTree, plus an entry 0 → 0.
   * addIntoSequence adds these values to estimateTime and iterateAndAddTr subtracts them again.
   */
  HashMap<Integer, Long> averagePageLoadTime;
  boolean standAloneMode = false;
  boolean logDuplicateSID = false;
  boolean transaction;
  boolean transit;
  /**
   * Zero keeps the defaults: testIdentificationObj keeps its own value, and updateNavigationTree
   * caps each node's duplicate list at 5.
   */
  int maxDuplicateSids = 0;
  /**
   * Minimum exit count for a tree node to yield a test case. generateUniqSeq may raise it from
   * nt.replay.exitcount, but never below 1.
   */
  int replayExit = 1;
  String trid = null; // null trid means a standalone run from main
  /**
   * The constructor replaces this with the shared entry from resultHashMap, or with a fresh object
   * for standalone runs.
   */
  TRGenerationProgressInfo progressInfo = new TRGenerationProgressInfo();
  NTRecordStat nvRecordStat = null;
  /**
   * Running time estimate for the current path in iterateAndAddTr. Each page adds its average load
   * time, and each action or within-page step adds 1000. The same amounts are subtracted when the
   * walk backs up.
   */
  long estimateTime = 0;
  TestIdentificationByPage testIdentificationObj = new TestIdentificationByPage();
  /**
   * Set by the instance startTestIdentification. onlyFindSessions makes the run store matching
   * sessions in nttoolsessions instead of test cases. isFilteredSessGenerated limits the data
   * query to sessions stored that way for parentTask.
   */
  private boolean onlyFindSessions;
  private boolean isFilteredSessGenerated;
  /**
   * When true, progress is reported only through progressInfo. When false, the run also writes
   * percentages and subtask text through updateFile and writeInCurrentSubtaskFile.
   */
  private boolean oldMode = false;
  private String csvFilePath;
  private int TASKID;
  private String parentTask;

  /**
   * For a non-null trid, the progress object must already be in resultHashMap, as the static
   * startTestIdentification ensures; otherwise progressInfo becomes null.
   */
  public NetTest(String trid, String filterCriteria) {
    if (trid != null) {
      this.trid = trid;
      progressInfo = resultHashMap.get(this.trid);
    } else { // calls from main
      // A null trid selects standalone mode. getTestCaseInfo then marks progress done and returns
      // before NTRecordStat writes anything.
      this.trid = "0000";
      // for main procedure
      progressInfo = new TRGenerationProgressInfo();
      standAloneMode = true;
    }

    this.filterCriteria = filterCriteria;
  }

  public NetTest() {}

  // doubles single quotes so that a value can be placed inside an SQL string literal
  private static String escapeSql(String value) {
    return value == null ? null : value.replace("'", "''");
  }

  // client ids form part of table names, so they may only hold identifier characters
  private static String tableSuffix(String id) {
    // \w* also accepts the empty string, and a null id passes through unchanged. For example
    // "c_12" passes and "c-12" throws.
    if (id != null && !id.matches("\\w*"))
      throw new IllegalArgumentException("invalid client id: " + id);
    return id;
  }

  //get test cases
  public void getTestCaseInfo(String filtercriteria) {
    if (Log.getTcgDebugLevel() > 2)
      Log.tcgLog(className, "getTestCaseInfo", "filtercriteria: " + filtercriteria);
      try {
       
        // The filter must be a JSON object holding a timeFilter object with startTime and endTime.
        // Those two strings are copied into progressInfo later.
        filtersjson = (JsonObject) new JsonParser().parse(filtercriteria);
        testCaseFilterObj = gson.fromJson(filtersjson, NTTestGenerationDTO.class);// parsing filter criteria data here

        timefilter = gson.fromJson(filtersjson.getAsJsonObject("timeFilter"), NTTimeFilter.class);

        // Filter thresholds of zero or less keep the defaults. For example pTh1 = 90 with the
        // others unset gives {90, 80, 50, 25}.
        if (testCaseFilterObj.getpTh1() > 0)
          priorityThreshold[0] = testCaseFilterObj.getpTh1();

        if (testCaseFilterObj.getpTh2() > 0)
          priorityThreshold[1] = testCaseFilterObj.getpTh2();

        if (testCaseFilterObj.getpTh3() > 0)
          priorityThreshold[2] = testCaseFilterObj.getpTh3();

        if (testCaseFilterObj.getpTh4() > 0)
          priorityThreshold[3] = testCaseFilterObj.getpTh4();

        nvClientId = testCaseFilterObj.getClientId();
        transaction = testCaseFilterObj.isTransaction();
        transit = testCaseFilterObj.isTransit();
        // load page metadata for this client
        NVMetaData.init(testCaseFilterObj.getClientId(), testCaseFilterObj.getRemoteAddress(), null);


        // These options reach testIdentificationObj only when set on this instance, which main
        // does from its -d and -x flags.
        if (logDuplicateSID) {
          testIdentificationObj.logDuplicateSID = true;
        }

        if (maxDuplicateSids != 0) {
          testIdentificationObj.maxDuplicateSids = maxDuplicateSids;
        }
        if(!oldMode)
        {
          Log.tcgLog(className, "getTestCaseInfo", "fetching data from db for NetTest for taskid "+TASKID);
          writeInCurrentSubtaskFile(parentTask,  TASKID, "fetching data from db");
        }
        getNavigationTreeData(testCaseFilterObj, timefilter, null); // here navigationtree is reading
        if (Log.getTcgDebugLevel() > 3) {
          Log.tcgLog(className, "getTestCaseInfo", "getNavigationTreeData done");
        }
        if (Log.getTcgDebugLevel() > 3) {
          Log.tcgLog(className, "getTestCaseInfo", "test case generation mode: " + testCaseFilterObj.getTestCaseGenerationMode() + "onlyFindSessions is:"+onlyFindSessions);
        }
        // Progress sent as field 2 goes from 10 after the query, through 10 to 90 while rows are
        // processed, to 90 here and 96 once test cases exist. getToolsProgressInfoFromCsv reads
        // field 2 of each csv row back as a percentage.
        if(!oldMode)
          updateFile(true, null, TASKID, Collections.singletonMap(2, "90"), csvFilePath);

        // Replay mode and session finding both walk the tree under rootNode. Any other mode fed
        // its sessions to testIdentificationObj during createNavigationTree and now asks it for
        // the cases.
        if (testCaseFilterObj.getTestCaseGenerationMode().equals("replay") || onlyFindSessions) {
          generateUniqSeq();
        } else {
          uniqTestCaseMap = testIdentificationObj.generateTestCaseInfo(this);
        }
        
        Log.tcgLog(className, "getTestCaseInfo", "uniqTestCaseMap size for Taskid:"+TASKID+" is:" + uniqTestCaseMap.size());

        if(!oldMode)
          updateFile(true, null, TASKID, Collections.singletonMap(2, "96"), csvFilePath);
      

      // Session finding ends here. Only the first sid of each case is stored, and neither ranking
      // nor a progress result is produced.
      if(onlyFindSessions)
      {
        Log.tcgLog(className, "getTestCaseInfo", "saving records in nttoolsessions");
        writeInCurrentSubtaskFile(parentTask, TASKID, "saving records");
        createTableAndInsertSids();
        return;
      }
     
      updatePri();

      progressInfo.result = uniqTestCaseMap;
      progressInfo.optimizeTestCases = true;
      progressInfo.rawDataFetched = true;
      progressInfo.tagGeneration = true;
      progressInfo.startTime = filtersjson.get("timeFilter").getAsJsonObject().get("startTime").getAsString();
      progressInfo.endTime = filtersjson.get("timeFilter").getAsJsonObject().get("endTime").getAsString();
      progressInfo.p1t = priorityThreshold[0];
      progressInfo.p2t = priorityThreshold[1];
      progressInfo.p3t = priorityThreshold[2];
      progressInfo.p4t = priorityThreshold[3];
      progressInfo.minPage = testCaseFilterObj.getnPages();
      progressInfo.maxSession = testCaseFilterObj.getnSessions();
      progressInfo.datasourcename = testCaseFilterObj.getDatasourcename();
      progressInfo.mode = testCaseFilterObj.getTestCaseGenerationMode();
      // Standalone runs stop before NTRecordStat, so main reads the cases only from
      // progressInfo.result.
      if (standAloneMode) {
        progressInfo.done = true;
        return;
      }
      if (nvRecordStat == null)
        nvRecordStat = new NTRecordStat();
      nvRecordStat.writeTempRecordInCSV(progressInfo);

      if(!oldMode)
      {
        Log.tcgLog(className, "getTestCaseInfo", "saving records in table and taskid is "+TASKID);
         writeInCurrentSubtaskFile(parentTask, TASKID, "saving records");
      }
      // The cases are stored, then reloaded under progressInfo.testid, and only then is the cycle
      // record inserted.
      nvRecordStat.insertUniqTestCasesInDB(progressInfo);
      nvRecordStat.loadUniqTestCase(progressInfo.testid);
      nvRecordStat.insertNttiCycleRecord(progressInfo);
      // done is set here only in old mode. In new mode, toolProgressInfo judges completion from
      // the task files instead.
      if(oldMode)
       progressInfo.done = true;
    } catch (Exception e) {
      Log.stackTraceLog(className, "getTestCaseInfo", "", "", "Exception-", e);
      if (progressInfo != null) {
        progressInfo.error = e.toString();
        progressInfo.done = true;
      }
    }
  }

  /**
   * For each test case, saves its first session id, page instance and weight under parentTask in
   * nttoolsessions_<client>, creating the table when needed. createNavigationQuery joins on this
   * table when isFilteredSessGenerated is set. An empty case list writes nothing, not even the
   * table.
   */
  public void createTableAndInsertSids()
  {
    if(Log.getTcgDebugLevel() > 3)
      Log.tcgLog(className, "createTableAndInsertSids", "createTableAndInsertSids uniqTestCaseMap size is:"+uniqTestCaseMap.size());
      
    if(uniqTestCaseMap.size() == 0)
    {
      return;
    }
    
    List<SidInstance> sidInstanceList = new ArrayList<SidInstance>();
    
    for(int i=0; i<uniqTestCaseMap.size(); i++)
    {
      List<String> sid = uniqTestCaseMap.get(i).sidList ;
      // sidList entries have the form sid_pageinstance, as updateNavigationTree builds them. For
      // example "81234_3" gives sid 81234 and instance 3. Only the first entry of each case is
      // used.
      long sidd = Long.parseLong(sid.get(0).split("_")[0]);
      int instance = Integer.parseInt(sid.get(0).split("_")[1]);
      sidInstanceList.add(new SidInstance(sidd,instance,uniqTestCaseMap.get(i).weight));
    }

    // remoteAddress is a bare host; the port, database and user are fixed in the URL.
    String remoteAddress = testCaseFilterObj.getRemoteAddress() == null ? "127.0.0.1" : testCaseFilterObj.getRemoteAddress();
    String url = "jdbc:postgresql://" + remoteAddress + ":5432/test?user=ntuser&password=";

    Connection conn = null;
    PreparedStatement ps = null;
    try{

      conn = DriverManager.getConnection(url);

      // The table name is concatenated because JDBC cannot bind identifiers as parameters; only
      // the values are bound.
      ps = conn.prepareStatement("create table if not exists nttoolsessions_"+Config.getClientId() + " (sid decimal(21,0), pageinstance int, weight int, parenttaskid varchar(128))");
      ps.executeUpdate();
      ps.close();
      ps = conn.prepareStatement("insert into nttoolsessions_"+Config.getClientId()+"(sid, pageinstance,weight,parenttaskid) values (?,?,?,?)");
      for(int j=0;j<sidInstanceList.size();j++){
        ps.setLong(1,sidInstanceList.get(j).getSid());
        ps.setInt(2,sidInstanceList.get(j).getInstance());
        ps.setInt(3,sidInstanceList.get(j).getWeight());
        ps.setString(4,parentTask);
        ps.addBatch();
      }
      // All rows go in one batch. A failure is logged and swallowed, so getTestCaseInfo carries on
      // either way.
      ps.executeBatch();
    } catch (Exception e){
      Log.tcgStackLog(className, "createTableAndInsertSids", "", e);
      return;
    } finally {
      NTQueryUtils.closeDBResources(conn,ps,null);
    }
  }

  /**
   * Thread entry for the static startTestIdentification. getTestCaseInfo already records its own
   * failures, so this catch only logs anything that escapes it.
   */
  @Override
  public void run() {
    try {
    getTestCaseInfo(filterCriteria); //call methods for getting all the data from db, also generate test cases
    } catch(Exception e){
      Log.stackTraceLog(className, "run", "", "", "Exception-", e);
    }

  }

  /**
   * Requires equal length and the same type at each position. Names and ids are compared only
   * where s1 has them, so s1's nulls act as wildcards: s1 = [page "Home", action with null id]
   * matches s2 = [page "Home", action "#buy"], but not the other way round.
   */
  public boolean isSeqMatch(ArrayList<SeqInfo> s1, ArrayList<SeqInfo> s2) {
    if (s1.size() != s2.size())
      return false;

    for (int i = 0; i < s1.size(); i++) {
      SeqInfo seq1 = s1.get(i);
      SeqInfo seq2 = s2.get(i);
      if (!seq1.type.equals(seq2.type)) {
        return false;
      }

      if ((seq1.name != null) && (!seq1.name.equals(seq2.name))) {
        return false;
      }

      if ((seq1.id != null) && (!seq1.id.equals(seq2.id))) {
        return false;
      }
    }

    return true;
  }

  /**
   * Entry point for task runs. It stores the task context that createNavigationQuery,
   * getNavigationTreeData and the progress writes read, then runs generation on the calling
   * thread. taskID and csvFilePath must be set before getTestCaseInfo, because its first progress
   * update uses them.
   */
  public void startTestIdentification(String filtercriteria, boolean onlyFindSessions, String parentTask, boolean isFilteredSessGenerated, String csvFilePath, int taskID) {
    if (Log.getTcgDebugLevel() > 1)
      Log.tcgLog(className, "startTestIdentification", "startTestIdentification start");

    this.TASKID = taskID;
    this.onlyFindSessions = onlyFindSessions;
    this.isFilteredSessGenerated = isFilteredSessGenerated;
    this.parentTask = parentTask;
    this.csvFilePath = csvFilePath;
    if(!onlyFindSessions)
    {
      progressInfo.testid = parentTask;
      // Falls back to the current time in milliseconds when ntticpendingrecord has no positive
      // runat for parentTask.
      long runAt = getRunAtTime();
      if(runAt <= 0)
        runAt = System.currentTimeMillis();
      progressInfo.runat = runAt+"";
    }

    getTestCaseInfo(filtercriteria);
  }

  /**
   * Returns 0 when there is no row for parentTask or the query fails; the caller treats any value
   * of 0 or less as unset.
   */
  private long getRunAtTime() 
  {
    ResultSet rs = null;
    long runat = 0;
    String query = "select runat from ntticpendingrecord_" + Config.getClientId() + " where ticid='" + escapeSql(parentTask) + "'";
    if(Log.getTcgDebugLevel() > 2)
      Log.tcgLog(className, "getRunAtTime", "query is:"+query);
    
    try
    {
      rs = DBConnectionManager.executeQuery(query);
      if(rs.next())
      {
        runat = rs.getLong("runat");
      }
    }catch(SQLException e)
    {
      e.printStackTrace();
    }
    
    if(Log.getTcgDebugLevel() > 3)
      Log.tcgLog(className, "getRunAtTime", "runattime:"+runat);
    return runat;

  }

  /**
   * Starts a background run and returns at once with the progress object that the thread fills in;
   * callers poll reportProgress with tgpi.testid. The entry goes into resultHashMap before the
   * NetTest is built, because the constructor looks it up there.
   */
  public static TRGenerationProgressInfo startTestIdentification(String filtercriteria, boolean oldMode) {
    Log.debugLog(className, "startTestIdentification", "", "", "startTestIdentification start");
    String testid = UUID.randomUUID().toString();
    String mode = Config.getValue("nt.testgeneration.mode");

    TRGenerationProgressInfo tgpi = new TRGenerationProgressInfo();
    tgpi.testid = testid;
    // runat here is in seconds since the epoch.
    tgpi.runat = (System.currentTimeMillis()/1000)+"";
    // Any configured mode other than "old" is labelled "new". This label is separate from the
    // oldMode argument, which alone controls how the run reports progress.
    tgpi.mode = (mode.equals("old")) ? "old" : "new";
    resultHashMap.put(testid, tgpi);
    NetTest tg = new NetTest(testid, filtercriteria);
    tg.oldMode = oldMode;
    Thread t1 = new Thread(tg);
    t1.start();
    return tgpi;
  }

  /**
   * An unknown or removed id gets a fresh object marked done with an abort message, so a poller
   * never receives null.
   */
  public static TRGenerationProgressInfo reportProgress(String testid) {
    TRGenerationProgressInfo res = resultHashMap.get(testid);
    if (res == null) {
      res = new TRGenerationProgressInfo();
      res.done = true;
      res.testid = testid;
      res.error = "Specified test identification cycle is aborted";
    }

    return res;
  }

  /**
   * Builds task progress from two files under <work path>/webapps/nettest. Task_<id>.csv supplies
   * per-subtask rows and the overall percent, and CurrentSubtask_<id> supplies the current subtask
   * text.
   */
  public static ToolsProgressInfo toolProgressInfo(String taskId, String mode) 
  {
    ToolsProgressInfo resp = new ToolsProgressInfo();
    getToolsProgressInfoFromCsv(taskId, mode, resp);
    resp.currentlyProcessing = getCurretlyProcessingTask(taskId);

    // no progress csv left for the task: treat it as done
    if((resp.overallProgress == 100 || resp.overallProgress == 0) && new File(Config.getWorkPath() + "/webapps/nettest/Task_"+taskId+".csv").exists() == false)
    {
      // While the csv exists the overall progress is at least 2, so done is set only after the csv
      // is gone. The session count then comes from ntticrecord.
      resp.done = true;
      resp.processedRawRecordCount = getSessionsCount(taskId);
    }
      


    return resp;
  }

  /**
   * Stored raw record count of the task from ntticrecord_<client>, or 0 when there is no row or
   * the query fails.
   */
  private static long getSessionsCount(String taskId)
  {
    ResultSet rs=null;
    long rawRecordCount =0;
    String query = "select rawrecordcount from ntticrecord_"+Config.getClientId()+" where ticid='"+escapeSql(taskId)+"'";
    if(Log.getTcgDebugLevel() > 2)
      Log.tcgLog(className, "getSessionsCount", "query:"+query);

    try
    {
      rs = DBConnectionManager.executeQuery(query);
      if(rs.next())
      {
        rawRecordCount = rs.getLong("rawrecordcount");
      }
    }catch(SQLException e)
    {
      Log.tcgStackLog(className, "getSessionsCount", "", e);
    }finally
    {
      NTQueryUtils.closeDBResources(null,null,rs);
    }
    
    return rawRecordCount;
  }

  /**
   * Returns the file's first line. It returns an empty string when the file does not exist, and
   * null when the file is empty.
   */
  private static String getCurretlyProcessingTask(String taskId)
  {
    String filePath = Config.getWorkPath() + "/webapps/nettest/CurrentSubtask_"+taskId;
    String currentRunningTask = "";
    BufferedReader br=null;
    try
    {
      File file = new File(filePath);
      if(file.exists() == false){
        return currentRunningTask;
      }

      br = new BufferedReader(new FileReader(file));
      currentRunningTask = br.readLine();
      br.close();
    }
    catch(Exception e)
    {
      Log.tcgStackLog(className, "getCurretlyProcessingTask", "", e);
    }
    return currentRunningTask;
  }

  /**
   * Each csv row is split on '|'. Field 1 indexes taskIdName and the weight tables, field 2 is the
   * subtask percent, and fields 3, 8 and 9 go into the ToolsProgress entry. The replay weights
   * apply for mode "replay" and the functional weights for any other non-null mode.
   */
  private static void getToolsProgressInfoFromCsv(String taskId, String mode, ToolsProgressInfo resp)
  {
    ArrayList<ToolsProgress> toolsProgress=null;
    int overallProgress = 0;
    String filePath = Config.getWorkPath() + "/webapps/nettest/Task_"+taskId+".csv";
    BufferedReader br=null;
    String[] arr = null;
    try
    {
      File file = new File(filePath);
      if(file.exists() == false){
        resp.toolsData = null;
        resp.overallProgress = 0;
        return;
      }

      toolsProgress = new ArrayList<ToolsProgress>();
      
      br = new BufferedReader(new FileReader(file));
      String line = null;

      while((line = br.readLine()) != null)
      {
        arr = line.split("\\|");
        toolsProgress.add(new ToolsProgress(arr[1], taskIdName[Integer.parseInt(arr[1])],arr[2], arr[3], arr[8], arr[9]));

        if(mode != null)
        {
          if(mode.trim().equals("replay")){
            // A progress field of three or more characters, such as "100", counts as complete and
            // adds the full weight. Otherwise the share is percent*weight/100 in integer math:
            // "50" with a weight of 30 adds 15, and "33" with a weight of 10 adds 3.
            if(arr[2].length() >= 3)
              overallProgress += replayWeight[Integer.parseInt(arr[1])];
            else
              overallProgress += (Integer.parseInt(arr[2]))*replayWeight[Integer.parseInt(arr[1])]/100;
          }else{
            if(arr[2].length() >= 3)
              overallProgress += functionalWeight[Integer.parseInt(arr[1])];
            else
              overallProgress += (Integer.parseInt(arr[2]))*functionalWeight[Integer.parseInt(arr[1])]/100;
          }
        }
      }
      br.close();
    }catch(Exception e)
    {
     Log.tcgStackLog(className, "getToolsProgressInfoFromCsv", "", e);
    }

    // The sum is raised to at least 2. A null mode leaves the sum at 0, so 2 is reported. A parse
    // error part way keeps the rows summed before it.
    resp.overallProgress = overallProgress>2?overallProgress:2;
    resp.toolsData = toolsProgress;
  }

  /**
   * Returns true only when an entry for testid was present. After that, reportProgress for the id
   * returns the abort object.
   */
  public boolean resetTestCaseInfo(String testid) {
    boolean res = false;
    try {
      if (resultHashMap.remove(testid) != null) {
        res = true;
      }
    } catch (Exception e) {
      Log.tcgStackLog(className, "resetTestCaseInfo", "", e);
    }
    return res;
  }

  /**
   * Marks test case tcid as added to the repository with the given script URL and resets its flag
   * to 0. Returns false only when executeQuery throws.
   */
  public static boolean addInRepo(String name, int tcid, String scriptUrl) {
    Log.debugLog(className, "addInRepo", "", "", "Method start script url: " + scriptUrl);
    try {
      String query = "update nttestcaserecord_" + Config.getClientId()
                       + " set  scripturl = '" + escapeSql(scriptUrl) + "', addedtorepo = 1, flag=0   where tcid = " + tcid;

      Log.debugLog(className, "addInRepo", "", "", "update repo, query: " + query);
      DBConnectionManager.executeQuery(query);
      return true;
    } catch (Exception e) {
      Log.stackTraceLog(className, "addInRepo", "", "", "Exception : ", e);
      return false;
    }
  }

  public static ArrayList<TestPlanInfo> getTestPlanList() {
    return new ArrayList<TestPlanInfo>(testPlanList.values());
  }

  /**
   * Clears the map shared by all instances, not just this one's plans.
   */
  public boolean removeTestPlanList() {
    testPlanList.clear();
    return true;
  }

  public static boolean removeTestPlan(String testPlanId) {

    if (!testPlanList.containsKey(testPlanId))
      return false;

    testPlanList.remove(testPlanId);
    return true;
  }

  /**
   * idList is ':'-separated pairs, and only the second item of each pair is parsed as a test id.
   * "a:12:b:15" yields 12 and 15, and a trailing unpaired item is ignored. When the insert returns
   * no row, the plan id stays 0. rules is stored inside [ ], as updateTestPlan stores it.
   */
  public int addTestPlan(String name, String description, String rules, String idList, String projectName) {
    Log.debugLog(className, "addTestPlan", "", "", "Method start:");
    Log.debugLog(className, "addTestPlan", "", "", "name:" + name + "  description: " + description + " entry: " + idList);
    int testplanId = 0;
    try {
      if (nvRecordStat == null)
        nvRecordStat = new NTRecordStat();


      long timestamp = System.currentTimeMillis() / 1000;
      // The stored timestamp is in seconds, and lastrun starts at 0.
      String insertQuery = "insert into nttestplan_" + Config.getClientId() + " (name , timestamp, description, lastrun, rules, project_name) values (" + "'" + escapeSql(name) + "'" + ", " + timestamp + ", '" + escapeSql(description) + "'," + 0 + ", '[" + escapeSql(rules) + "]', '" + escapeSql(projectName) + "') returning id";
      Log.debugLog(className, "addTestPlan", "", "", "addTestPlan query:" + insertQuery);

      ResultSet rs = DBConnectionManager.executeQuery(insertQuery);
      if (rs.next()) 
        testplanId = rs.getInt(1);
      
      ArrayList<TestPlan> list = new ArrayList<TestPlan>();
      String[] arr = idList.split(":");
      for (int i = 0; i < arr.length / 2; i++) 
      {
        TestPlan tp = new TestPlan();
        int id = Integer.parseInt(arr[i * 2 + 1]);
        tp.testplanid = testplanId;
        tp.tid = id;
        list.add(tp);
      }

      // This runs even when the insert returned no id, so the entries are then stored with
      // testplanid 0.
      nvRecordStat.insertTestPlanRecord(list);

    } catch (Exception e) {
      Log.stackTraceLog(className, "addTestPlan", "", "", "Exception: ", e);
    }
    return testplanId;
  } //end addTestPlan   

  public class TestPlan {
    int testplanid;
    int tid;

  }

  /**
   * Builds the time window, runs the data query on the filter's remote host when one is named (the
   * local connection otherwise), and hands the ordered rows to createNavigationTree. testid is
   * only passed through. Errors are logged, and whatever tree was built so far is kept.
   */
  public void getNavigationTreeData(NTTestGenerationDTO obj, NTTimeFilter timeFilter, String testid) {

    if (Log.getTcgDebugLevel() > 3) Log.tcgLog(className, "getNavigationTreeData", "Method Start ");
    Connection conn = null;
    PreparedStatement ps = null;
    ResultSet rs = null;
    long startTm = 0;
    long endTm = 0;

    try 
    {
      long st, et;
      // Session finding passes the filter bounds through getTimeOfCluster with delta, using false
      // for the start and true for the end. delta is replaced first when
      // nt.task.time.cluster.duration is set.
      if(onlyFindSessions)
      {
      if(!Config.getValue("nt.task.time.cluster.duration").equals(""))
         delta = Integer.parseInt(Config.getValue("nt.task.time.cluster.duration"));

        st = getTimeOfCluster((timeFilter.getStartTimeInMS()/1000), delta, false) - Config.getCavEpochDiff();
        et = getTimeOfCluster((timeFilter.getEndTimeInMS()/1000), delta, true) - Config.getCavEpochDiff();
      }
      else
      {
        st = timeFilter.getStartTimeInMS()/1000 - Config.getCavEpochDiff(); // convert to seconds and change to CAV EPOCH
        et = timeFilter.getEndTimeInMS()/1000 - Config.getCavEpochDiff(); 

      }

      startTm = st;
      endTm = et;

      long startTimeMillis = System.currentTimeMillis();

      String query = createNavigationQuery(startTm, endTm, obj);

      if (Log.getTcgDebugLevel() > 3) Log.tcgLog(className, "getNavigationTree", "remote address: " + obj.getRemoteAddress() + "  user: " + obj.getUserName() + " client id: " + obj.getClientId());

      if (obj.getRemoteAddress() != null)
        conn = DBConnectionManager.getRemoteConnection(obj.getRemoteAddress(), "ntuser", "<db-password>");
      else
        conn = DBConnectionManager.getConnection();

      conn.setAutoCommit(false);

      ps = conn.prepareStatement(query, ResultSet.TYPE_SCROLL_INSENSITIVE, ResultSet.CONCUR_READ_ONLY); // so that we can jump to last row using .last()
      ps.setFetchSize(1024);
      rs = ps.executeQuery();
      if (Log.getTcgDebugLevel() > 3) Log.tcgLog(className, "getNavigationTree", "rs.fetchsize is : " + rs.getFetchSize());

      long ts = System.currentTimeMillis() - startTimeMillis;
      if (Log.getTcgDebugLevel() > 3) Log.tcgLog(className, "getNavigationTree", "Execute duration of data Query in millis: " + ts);
      // Logs both the window length in seconds and the query duration in milliseconds.
      Log.queryDurationLog(className, "getNavigationTree", endTm - startTm, ts, query);
      if(!oldMode)
        updateFile(true, null, TASKID, Collections.singletonMap(2, "10"), csvFilePath);

      if (rs != null) {
        long creatNavTreeStTime = System.currentTimeMillis();
        if(!oldMode)
          writeInCurrentSubtaskFile(parentTask, TASKID, "processing records");
        createNavigationTree(rs, testid);
        // Old mode reports the groups counted while the tree was built. New mode counts sessions
        // with CalculateRawRecordCount, which applies only the time and event conditions. Session
        // finding leaves the count unchanged.
        if(oldMode)
          progressInfo.rawRecordCount = rawCount;
        else if(onlyFindSessions == false)
          progressInfo.rawRecordCount = CalculateRawRecordCount(startTm, endTm, obj.getRemoteAddress(),obj.getClientId());

        if (Log.getTcgDebugLevel() > 2) Log.tcgLog(className, "getNavigationTree", "Execute duration of createNavigationTree in ms: " + (System.currentTimeMillis() - creatNavTreeStTime));

        rs.close();
      }
    } catch (Exception e) {
      Log.tcgStackLog(className, "getNavigationTree", "", e);
    } finally {
      NTQueryUtils.closeDBResources(conn, ps, rs);
    }
  }

  /**
   * Counts sessions starting between startTm and endTm. With an event filter, a session must also
   * have a listed event recorded between startTm and endTm + 7200. Returns 0 when the query fails.
   */
  private long CalculateRawRecordCount(long startTm, long endTm, String remoteAddress, String clientId){
    ResultSet rs =null;
    long rawcount = 0;
    String query ="";
    clientId = tableSuffix(clientId);
    if (testCaseFilterObj.getEvent() != null && testCaseFilterObj.getEvent().size() > 0) 
    {
      String eventIds = testCaseFilterObj.getEvent().stream().map(String::valueOf).collect(Collectors.joining(","));
      query = "select count(*) from rumsessiontable_"+clientId+ " as a where sessionstarttime between "+startTm+" and "+endTm+
              " AND exists (select 1 from nveventsrecordtable_"+clientId+" as c where timestamp between "+startTm+" and "+(endTm+7200)+ " and a.sid = c.sid and eventid IN ("+eventIds+"))";
    } 
    else{
      query = "select count(*) from rumsessiontable_"+clientId+" where sessionstarttime between "+startTm+ " and "+endTm;
    }

    if(Log.getTcgDebugLevel() > 2)
      Log.tcgLog(className, "CalculateRawRecordCount", "query for total sessions:"+query);

    try{
      rs = DBConnectionManager.executeRemoteQuery(query, remoteAddress, "ntuser", "<db-password>");
      if(rs.next()){
        rawcount = rs.getLong("count");
      }
    }catch(SQLException e){
      Log.tcgStackLog(className, "CalculateRawRecordCount", "", e);
    }

    if(Log.getTcgDebugLevel() > 3)
      Log.tcgLog(className, "CalculateRawRecordCount", "raw sessions count is :"+rawcount);
    return rawcount;
  }

  /**
   * Returns true as soon as any page's comma-separated eventid list holds one of the filter ids;
   * for example eventid "4, 9" with events [9] matches. Pages with a null list are skipped, and a
   * non-numeric item throws NumberFormatException.
   */
  private boolean chkEvent(List<Page> pageList, ArrayList<Integer> events) 
  {
    for (Page pd : pageList) 
    {
      if(pd.eventid != null)
      {
        String[] ss = pd.eventid.split(",");
        for (String s : ss) 
        {
          int a = Integer.parseInt(s.trim());
          if (events.contains(a))
            return true;
        }
      }
    }

    return false;
  }

  /**
   * Consumes rows ordered by sid, pageinstance and timestamp: one row per page and action, or one
   * per page without actions. Rows are collected into pageList as Page objects with their actions.
   * When the sid changes, or in transaction mode when processTran reports a new transaction, the
   * group is handed on and the list restarts. The final group is flushed after the loop.
   */
  private void createNavigationTree(ResultSet rs, String testid) 
  {
    if (Log.getTcgDebugLevel() > 3)
     Log.tcgLog(className, "createNavigationTree", "Method Start ");
    
    List<Page> pageList = new ArrayList<Page>();
    String sid = null;
    String prevSid = null;
    int pagelastInst = -1;
    String eventID = null;
    // The first row replaces this Page, because pagelastInst starts at -1 and prevSid is null, so
    // that row takes the new-page branch unless its pageinstance is -1.
    Page abc = new Page("-1", -2, -1, null, -1, null, -1, null, 0, 0, null);
    int templateId = -1;
    String pageStateList = null;

    String lastTxnId = null;

    HashMap<Integer, Integer> pageLoadCount = new HashMap<Integer, Integer>();
    HashMap<Integer, Long> pageLoadTotalTime = new HashMap<Integer, Long>();

    Action prevAction = null;
    ArrayList<Integer> eventname = testCaseFilterObj.getEvent();
    HashMap<String, TempPageState> TemplatePageStateMap = LoadSidTemplateidPagestateMap();

    if (Log.getTcgDebugLevel() > 1)
      Log.tcgLog(className, "createNavigationTree", "sid Templateid pagestate map size is :" + TemplatePageStateMap.size());

    long totalRecordsInRs = 0;
    int recordsDiv = 0;
    int recordCount = 0;
    int progressStart = 10;

    try 
    {
      if(!oldMode) 
      {
        // Counting rows needs the scrollable result set: last() gives the total and beforeFirst()
        // rewinds. recordsDiv is a thirtieth of the total, so for 3000 rows progress is written
        // every 100 rows, and row 1500 reports 10 + 1500*80/3000 = 50.
        if(rs.last()) totalRecordsInRs = rs.getRow();
        rs.beforeFirst();
        recordsDiv = (int)totalRecordsInRs/30;
        if(Log.getTcgDebugLevel() > 2)
          Log.tcgLog(className, "createNavigationTree", "totalRecordsInRs:"+totalRecordsInRs+ " recordsDiv:"+recordsDiv);
      }
      while (rs.next()) 
      {
        if(!oldMode)
        {
          recordCount++;
          // With fewer than 30 rows recordsDiv is 0, so no progress is written during the loop.
          if(recordsDiv >0 && (recordCount%recordsDiv) == 0 )
          {
            int progress = (int)(progressStart + (recordCount*80/totalRecordsInRs));
            updateFile(true, null, TASKID, Collections.singletonMap(2, ""+progress), csvFilePath);
          }
        }
        sid = rs.getString("sid");
        int pageid = rs.getInt("pageid");
        int pageinstance = rs.getInt("pageinstance");
        int atype = rs.getInt("eventtype");
        int idtype = rs.getInt("idtype");
        // eventlist exists only in the event-filter form of the query, so it is read only in that
        // case.
        if (eventname != null && eventname.size() > 0) 
        {
          eventID = rs.getString("eventlist");
        }
        String cssSelector = rs.getString("id");
        String elementname = rs.getString("elementname");
        long pageloadtime = rs.getLong("timetoload");
        String transactionId = rs.getString("transactionid");
        String attr = rs.getString("attr");
        long navigationStartTime = rs.getLong("navigationstarttime");
        long actionTimestamp = rs.getLong("timestamp");
        // An attr of "{}" is treated as no attributes.
        if (attr != null && attr.equals("{}"))
          attr = null;
        if (transactionId == null)
          transactionId = "";
        // Every row adds its page's timetoload, so a page view with three action rows counts three
        // times and the final average is per row. For pageid 7 with rows of 1200, 1200 and 1500,
        // the average is 3900/3 = 1300.
        if (pageLoadTotalTime.containsKey(pageid)) {
          pageLoadTotalTime.put(pageid, pageLoadTotalTime.get(pageid) + pageloadtime);
          pageLoadCount.merge(pageid, 1, Integer::sum);
        } else {
          pageLoadTotalTime.put(pageid, pageloadtime);
          pageLoadCount.put(pageid, 1);
        }

        // Trims each '>' segment and passes segments starting with '#' through
        // searchIdPattern.getPattern, so later isCsssEqual comparisons see the same form.
        if (cssSelector != null) {
          String[] ss = cssSelector.split(">");
          for (int i = 0; i < ss.length; i++) {
            ss[i] = ss[i].trim();
            if (ss[i].charAt(0) == '#') {
              ss[i] = searchIdPattern.getPattern(ss[i], null);
            }
          }
          cssSelector = String.join(">", ss);
        }

        String actionValue = rs.getString("value");
        String referrer = rs.getString("referrer");
        if (referrer != null)
         referrer = URLDecoder.decode(referrer);
        int navtype = rs.getInt("navtype");

        // When this sid and instance have no entry, templateId and pageStateList keep the values
        // of the last row that had one.
        if(TemplatePageStateMap.containsKey(sid+ "_" + pageinstance)) 
        {
          templateId = TemplatePageStateMap.get(sid+ "_" + pageinstance).getTemplateid();
          pageStateList = TemplatePageStateMap.get(sid+ "_" + pageinstance).getPageStatlist();
        }

        String pageURL = rs.getString("url");
        if (pageURL != null) 
          pageURL = URLDecoder.decode(pageURL);

        String elementType = rs.getString("elementtype");
        String elementSubType = rs.getString("elementsubtype");
        
        // a new session (or a new transaction) starts here
        if ((prevSid != null && sid.equals(prevSid) == false) || (transaction && processTran(lastTxnId, transactionId))) {
          // rawCount counts flushed groups, so in transaction mode it counts transactions rather
          // than sessions.
          rawCount++;

          if (prevSid != null) {
            // Replay and session finding merge the group into rootNode, keeping it only if
            // chkEvent passes when an event list is set. Other modes give it to
            // testIdentificationObj, which validates it before updating its own graph.
            if (testCaseFilterObj.getTestCaseGenerationMode().equals("replay") || onlyFindSessions) {
              if (eventname != null) 
              {
                if (chkEvent(pageList, eventname))
                  updateNavigationTree(pageList);
              } 
              else
                updateNavigationTree(pageList);
            } 
            else 
            {
              List sidTran = testIdentificationObj.validateSidTransaction(pageList);
              if (sidTran != null) {
                testIdentificationObj.updateNavigationGraph(sidTran);
                sidTran.clear();
              }

            }
            if(oldMode)
              progressInfo.processedRawRecordCount += 1;
          }
          pageList.clear();

          // This Page starts a new group. Its first action keeps the raw atype, whereas the
          // branches below map type 1 to 2 or 3.
          abc = new Page(sid, pageid, pageinstance, referrer, navtype, pageURL, templateId, pageStateList, pageloadtime, navigationStartTime, eventID);
          if (cssSelector != null) {
            if (abc.actions == null) {
              abc.actions = new ArrayList<Action>();
            }
            abc.actions.add(new Action(idtype, cssSelector, atype, actionValue, elementname, attr, actionTimestamp));
          }
          pageList.add(abc);
        } else if (pagelastInst != pageinstance) // when page instance is different
        {
          abc = new Page(sid, pageid, pageinstance, referrer, navtype, pageURL, templateId, pageStateList, pageloadtime, navigationStartTime, eventID);
          if (cssSelector != null) {
            if (abc.actions == null) {
              abc.actions = new ArrayList<Action>();
            }

            // Type 1 is split by element: an input whose subtype is not "button" becomes 3, and
            // anything else becomes 2. For example input/text gives 3, while input/button or an
            // anchor gives 2.
            if (atype == 1)
            {
              if ((elementType.equals("input") || elementType.equals("INPUT")) && (!elementSubType.equals("button"))) {
                atype = 3;
              } else
                atype = 2;
            }
            prevAction = new Action(idtype, cssSelector, atype, actionValue, elementname, attr, actionTimestamp);
            abc.actions.add(prevAction);
          }
          pageList.add(abc);
        } else {
          if (abc.actions == null) {
            abc.actions = new ArrayList<Action>();
          }

          // A type-1 row whose selector equals the last stored type 2 or 3 action is dropped.
          // prevAction is not updated when a type-1 row is kept, so kept type-1 rows never
          // suppress one another.
          if (atype == 1) {
            if (prevAction != null && cssSelector.equals(prevAction.id) && (prevAction.actionType == 2 || prevAction.actionType == 3)) {
              continue;
            }

            if ((elementType.equals("input") || elementType.equals("INPUT")) && (!elementSubType.equals("button"))) {
              atype = 3;
            } else
              atype = 2;

            abc.actions.add(new Action(idtype, cssSelector, atype, actionValue, elementname, attr, actionTimestamp));
          } else {
            prevAction = new Action(idtype, cssSelector, atype, actionValue, elementname, attr, actionTimestamp);
            abc.actions.add(prevAction);
          }
        }
        
        lastTxnId = transactionId;
        prevSid = sid;
        pagelastInst = pageinstance;
      } // End while loop

      // Averages use integer division. The 0 entry is added once, when the map is first created.
      for (int key: pageLoadTotalTime.keySet()) 
      {
        if(averagePageLoadTime == null)
        {
          averagePageLoadTime = new HashMap<Integer, Long>();
          averagePageLoadTime.put(0,(long)0);
        }
        averagePageLoadTime.put(key, pageLoadTotalTime.get(key)/pageLoadCount.get(key)) ;
      }

      // flush the pages of the last session
      if ((pageList.size() > 0) && (prevSid != null)) {
      
        rawCount++;
        if(oldMode)
          progressInfo.processedRawRecordCount += 1;

        if (testCaseFilterObj.getTestCaseGenerationMode().equals("replay") || onlyFindSessions) 
        {
          if (eventname != null) 
          {
            if (chkEvent(pageList, eventname))
              updateNavigationTree(pageList);
          }
          else
            updateNavigationTree(pageList);
        } 
        else 
        {
          List sidTran = testIdentificationObj.validateSidTransaction(pageList);
          if (sidTran != null) {
            testIdentificationObj.updateNavigationGraph(sidTran);
            sidTran.clear();
          }
        }
      }
    } catch (Exception e) {
      Log.tcgStackLog(className, "createNavigationTree", "Exception-", e);
    } finally {
      NTQueryUtils.closeDBResources(null, null, rs);
    }
  }

  /**
   * Maps "sid_pageinstance" to template id and page-state list from
   * nvpagetemplatemapping_<client>, for navigations from the window start up to 1800 s past its
   * end, the same navigation window the data query uses. The map is empty when the table does not
   * exist; if the query fails, the rows read so far are kept.
   */
  private HashMap<String,TempPageState> LoadSidTemplateidPagestateMap()
  {
    HashMap<String,TempPageState> sidTemplateidAndPageStateMap = new HashMap<String,TempPageState>();
    long startTm, endTm;

    if(onlyFindSessions){
      if(!Config.getValue("nt.task.time.cluster.duration").equals(""))
         delta = Integer.parseInt(Config.getValue("nt.task.time.cluster.duration"));

      startTm = getTimeOfCluster((timefilter.getStartTimeInMS()/1000), delta, false) - Config.getCavEpochDiff();
      endTm = getTimeOfCluster((timefilter.getEndTimeInMS()/1000), delta, true) - Config.getCavEpochDiff();
    }
    else{
      startTm = timefilter.getStartTimeInMS()/1000 - Config.getCavEpochDiff(); // convert to seconds and change to CAV EPOCH
      endTm = timefilter.getEndTimeInMS()/1000 - Config.getCavEpochDiff();
    }    
       
    ResultSet rs = null;

    if(!ClickBasedTemplateGeneration.checkTable("nvpagetemplatemapping_"+Config.getClientId().toLowerCase(), null))
      return sidTemplateidAndPageStateMap;

    String query = "select sid , pageinstance , templateid, pagestatelist from nvpagetemplatemapping_"+Config.getClientId() +
                   " where Navigationstart >= "+startTm+" and Navigationstart < "+(endTm+1800) ;

    if(Log.getTcgDebugLevel() > 2)
      Log.tcgLog(query, "LoadSidTemplateidPagestateMap", "query is :"+query);

    try{
      rs = DBConnectionManager.executeQuery(query);

      while(rs.next()){
        sidTemplateidAndPageStateMap.put(rs.getString("sid")+"_"+rs.getString("pageinstance"), new TempPageState(rs.getInt("templateid")
                                         , rs.getString("pagestatelist")));
      }
    }catch(Exception e){
      Log.tcgStackLog(className, "LoadSidTemplateidPagestateMap", "", e);
    }

    return sidTemplateidAndPageStateMap;
  }

  /**
   * Decides whether the current row opens a new transaction. For example "" → "T1" gives false,
   * "T1" → "" gives true, "T1" → "T2" gives true and "T1" → "T1" gives false. createNavigationTree
   * turns null ids into "", so null arrives here only as the first lastTxnId.
   */
  private boolean processTran(String lastTxnId, String currentTxnId)
  {
    if(lastTxnId == null || currentTxnId ==null)
      return false;

    if(lastTxnId.equals("") && currentTxnId.equals(""))     //case1
      return false;
    else if(lastTxnId.equals("") && (currentTxnId.equals("") == false))   //case2
      return false; 
    else if((lastTxnId.equals("") == false) && currentTxnId.equals(""))   //case3
      return true;
    else if((lastTxnId.equals(currentTxnId) == false))
      return true;
    else
      return false;
  }

  /**
   * Finds a page child by pageid with a linear scan. Action and within-page children are ignored,
   * so pages and actions can share a parent.
   */
  private PageNode getPageNode(PageNode nt, int pageid) {
    if (nt.children == null)
      return null;

    for (PageNode n : nt.children) {
      if (n.type == PageNode.PAGE) {
        if (n.pageid == pageid)
          return n;
      }
    }

    return null;
  }

  /**
   * Finds the first action child, in insertion order, whose selector matches by isCsssEqual.
   * Selectors that differ only in a few :nth-child segments therefore reuse the same node.
   */
  private PageNode getActionNode(PageNode nt, Action a) {
    if (nt.children == null)
      return null;

    for (PageNode n : nt.children) {
      if (n.type == PageNode.ACTION) {
        if (isCsssEqual(n.cssSelector, a.id))
          return n;
      }
    }

    return null;
  }

  /**
   * Splits both selectors on '>' and trims each segment; the segment counts must match. A segment
   * of css1 containing :nth-child may differ from css2's, and up to three such differences pass,
   * because count is tested before it is incremented. Any other segment must be equal. So
   * "div:nth-child(2)>a" equals "div:nth-child(5)>a", but "div>a" does not equal "div>b".
   */
  public boolean isCsssEqual(String css1, String css2) { 
    if (css1 == null || css2 == null)
      return false;

    String[] ss1 = css1.split(">");
    String[] ss2 = css2.split(">");

    short count = 0;
    
    if (ss1.length != ss2.length)
      return false;

    for (int i = 0; i < ss1.length; i++) {
      String s1 = ss1[i].trim();
      String s2 = ss2[i].trim();

      if (s1.contains(":nth-child")) {
        if (s1.equals(s2) == false) {
          if (count++ > 2)
            return false;
        }
      } else if (s1.equals(s2) == false)
        return false;
    }

    return true;
  }

  /*************************  Auto Tagging Code *****************************/
  public int[] assignSinglePageTag(TestCaseInfo t) {
    if (tagList == null) {
      loadTagMetadataInfo();
    }

    ArrayList<Integer> list = new ArrayList<Integer>();
    // Sized for half the sequence plus one names. Unused slots stay null, collapse into a single
    // null in the set and are skipped.
    String[] sarr = new String[t.sequence.size()/2+1];
    int i = 0;
    for (SeqInfo s : t.sequence) {
        if (s.type.equals("page")) {
          try {
            if(s.name != null)
              sarr[i++] = s.name;
          } catch(Exception e){}
        }
    }

    // drop repeated page names, keeping first-seen order
    Set<String> set = new LinkedHashSet<String>(Arrays.asList(sarr));
    sarr = set.toArray(new String[set.size()]);
    for (i = 0; i < sarr.length; i++) {
      String name = sarr[i];
      if (name == null) {
        continue;
      }
      TagInfo ti = tagList.get(name);

      if (ti == null) {
        if (isTagExistInDB(name)) 
          continue;
        ArrayList<SeqInfo> seq = new ArrayList<SeqInfo>();
        SeqInfo info = new SeqInfo();
        info.name = name;
        info.type = "page";
        seq.add(info);
        // New tags are single-page tags (type 0 by default, followSeq 0) whose sequence is just
        // this page. If the insert returns no row, their id stays 0.
        ti = new TagInfo(name, seq, (short) 0);
        tagList.put(name, ti);
        ti.addInDB(name, "", gson.toJson(seq).toString(), (short) 0, "");
      }

      if (ti != null) {
        list.add(ti.id);
      }
    }

    int[] res = new int[list.size()];
    for (int j=0;j < list.size(); j++) {
      res[j] = list.get(j);
    }

    return res;
  }

  public boolean isTagExistInDB(String name)
  {
    ResultSet rs = null;
    try
    {
      String query = "select 1 from nttagmetadata_"+Config.getClientId()+ " where name = '" +escapeSql(name)+"'"; 
      rs = DBConnectionManager.executeQuery(query);
      if(rs.next())
      {
        return true;
      }
    }catch(Exception e)
    {
      Log.stackTraceLog(className, "isTagExistInDB", "", "", "Exception: ", e);
    }finally
    {
      NTQueryUtils.closeDBResources(null, null, rs);
    }

    return false;
  }

  /**
   * Returns ids of page-group tags that match t's sequence. With followSeq 1 the tag's items must
   * appear in order, checked by matchSequence. Otherwise matchedInAll applies the tag's flag: 0
   * needs every item somewhere in the sequence, and 1 needs at least one.
   */
  public int[] assignPageGroupTag(TestCaseInfo t) {
    if (tagList == null) {
      loadTagMetadataInfo();
    }

    boolean allMatched = true;

    ArrayList<Integer> list = new ArrayList<Integer>();
    ArrayList<SeqInfo> sequence = t.sequence;
    // FIND MATCHING TAGS
    for (String tagName : tagList.keySet()) {
      TagInfo ti = tagList.get(tagName);
      if (ti.type != TagInfo.PAGE_GROUP)
        continue;

      if (ti.followSeq == 1) {
        // for Tag Type 1 follow Sequence.
        if (matchSequence(ti.sequence, sequence)) {
          list.add(ti.id);
        }       
      } 
      else 
      {
        allMatched = matchedInAll(ti.sequence,sequence,ti.flag);
        if(allMatched)
          list.add(ti.id);
      }
    }

    int[] res = new int[list.size()];
    for (int i=0;i < list.size(); i++) {
      res[i] = list.get(i);
    }
    return res;
  }

  /**
   * Greedy in-order search. For each tag item, j scans forward from where the previous item
   * matched; type must be equal, and name and id are checked only when the tag sets them. j stays
   * on the matched element, so consecutive tag items can match the same step: [Home, Home] matches
   * [Home, Cart]. An empty tag sequence always matches.
   */
  private boolean matchSequence(ArrayList<SeqInfo> seq1, ArrayList<SeqInfo> seq2) {
    int i=0, j=0;
    SeqInfo s1, s2;
    for (i=0;i < seq1.size(); i++) {
      s1 = seq1.get(i);
      for (;j < seq2.size(); j++) {
        s2 = seq2.get(j);
        if (!(s2.type.equals(s1.type)))
           continue;

        if ((s1.name != null) && (s1.name.equals(s2.name)) == false)
           continue;

        if ((s1.id != null) && (s1.id.equals(s2.id)) == false)
           continue;

        break;
      }
      if (j == seq2.size()) break;
    }
    if (i == seq1.size())
      return true;
    else
      return false;
  }

  /**
   * Order-free matching with the same item rules as matchSequence. Flag 0 returns false at the
   * first tag item absent from seq2, and true if none is absent. Flag 1 returns true at the first
   * item found. Any other flag returns false. For example [Cart, Home] with flag 0 matches [Home,
   * Cart].
   */
  private boolean matchedInAll(ArrayList<SeqInfo> seq1, ArrayList<SeqInfo> seq2, int flag) {
    SeqInfo s1, s2;
    int j;
    for (int i=0;i < seq1.size(); i++) {
      s1 = seq1.get(i);
      boolean isMatchingSeqFound = false;
      for (j=0;j < seq2.size(); j++) {
        s2 = seq2.get(j);
        if (!(s2.type.equals(s1.type)))
          continue;

        if ((s1.name != null) && (s1.name.equals(s2.name)) == false)
          continue;

        if ((s1.id != null) && (s1.id.equals(s2.id)) == false)
          continue;

        isMatchingSeqFound = true;
        if (flag == 1)
          return true;
      }

      if (isMatchingSeqFound == false && (flag ==0))
        return false;
    }
    
    return (flag == 0);
  }

  /**
   * Scratch state for iterateAndAddTr, shared across its recursive calls; sbb is emptied after
   * each use.
   */
  StringBuilder sbb=new StringBuilder();
  
  ArrayList<SeqInfo> seqq= new ArrayList();
  
  String strsq="";
  
  
  int seqhash;

  /**
   * Depth-first walk that keeps the current root-to-node path in seq, pushing this node on entry
   * and popping it on exit, so one list serves the whole walk. A node whose exitCount reaches
   * replayExit yields a test case for the path so far, unless a path with the same folded-text
   * hash already produced one. Children are visited after the node itself.
   */
  public void iterateAndAddTr(PageNode n, ArrayList<SeqInfo> seq) {
    if (seq == null)
      seq = new ArrayList<SeqInfo>();

    // set estimated time
    if (n.pageid != -2) {
      addIntoSequence(n, seq);
    }

    if (n.exitCount >= replayExit) {
      // Add testcase
      seqq=  fold.foldSeq(new ArrayList(seq));
      for(SeqInfo s: seqq){
        if(!(s.type.equals("withinAction")))
         sbb.append(s.toString());
      }
      
      strsq=sbb.toString();
      seqhash=strsq.hashCode();
      sbb.setLength(0);
      if(!seqHashList.contains(seqhash))
      {
         seqHashList.add(seqhash);
         addtestcase(n, seq);
         seqq.clear();
      }
      else
      {
        seqq.clear();
         if(Log.getTcgDebugLevel() > 1)
          Log.tcgLog(className, "iterateAndAddTr", "duplicate hash for sequence is : "+seqhash);
      }
      
       
    }
    
    

    if (n.children != null) {
      for (int i=0;i < n.children.size(); i++) {
        iterateAndAddTr(n.children.get(i), seq);
      }
    }

    // This must undo exactly what addIntoSequence added. Pages are looked up by name here but by
    // pageid on entry, and an unknown name ("Others") uses the node's own pageid, as on entry.
    if (n.pageid != -2) {
      // back up here
      SeqInfo s = seq.get(seq.size()-1);
      if (s.type.equals("page")) {
        int l = 0;
        if (NVMetaData.pageMapKeyIsPageName.get(s.name) != null) l = NVMetaData.pageMapKeyIsPageName.get(s.name).getPageid();
        else l = n.pageid;
        estimateTime = estimateTime - averagePageLoadTime.get(l);
      } else
        estimateTime = estimateTime - 1000;

      seq.remove(seq.size()-1);
    }
  }

  /**
   * Appends this node's step and adds its cost to estimateTime. Pages are named through
   * NVMetaData.pageMap, falling back to "Others". An action node with actioncount 3 and selector
   * "#add" gets the id "3:#add". Every pageid in the tree came from a row that gave
   * averagePageLoadTime an entry.
   */
  private void addIntoSequence(PageNode n, ArrayList<SeqInfo> seq) {
    if (n.type == PageNode.PAGE) {
      // get page name by using pageid
       String pageName = "Others";
      if (NVMetaData.pageMap.get(n.pageid) != null)
       pageName = NVMetaData.pageMap.get(n.pageid).getName();
      seq.add(new SeqInfo("page", pageName, null, -1, null, null));
      estimateTime = estimateTime + averagePageLoadTime.get(n.pageid);
    } else if (n.type == PageNode.WITHIN_PAGE_ACTION) {
      seq.add(new SeqInfo("withinAction", n.withinPageActions));
      estimateTime = estimateTime + 1000;
    } 
    else {
      if (n.actioncount > 1) {
        seq.add(new SeqInfo("action", n.elementname, "" + n.actioncount + ":" + n.cssSelector, n.actionType, n.value, n.attr));
      } else
        seq.add(new SeqInfo("action", n.elementname, n.cssSelector, n.actionType, n.value, n.attr));

      estimateTime = estimateTime + 1000;
    }
  }

  /**
   * The test case copies the path, takes the node's exit count as weight and the node's session
   * lists, and gets the single-page tag ids followed by the page-group tag ids. idx is its
   * position at insertion.
   */
  private void addtestcase(PageNode n, ArrayList<SeqInfo> seq) {
    TestCaseInfo tc = new TestCaseInfo();

    tc.weight = n.exitCount;
    tc.sequence = new ArrayList<SeqInfo>(seq);

    int[] tag1 = assignSinglePageTag(tc);
    int[] tag2 = assignPageGroupTag(tc);
    int[] tags = new int[tag1.length+tag2.length];

    for (int i=0; i < tag1.length; i++)
      tags[i] = tag1[i];
    for (int i=0; i < tag2.length; i++)
      tags[i+tag1.length] = tag2[i];

    tc.tags = tags;

    tc.sidList = n.sidList;
    tc.estimatedTime = estimateTime;
    tc.duplicateSidList = n.duplicateSidList;
    tc.idx = uniqTestCaseMap.size();
    uniqTestCaseMap.add(tc);
  }

  // for debugging
  void iterateAndPrint(PageNode n, int depth, String str) {
    System.out.println(str + "depth -  " + depth + ", pageid " + n.pageid + ", exit count " + n.exitCount + ", next action count - " +
                       (n.nextPageActionList != null ? n.nextPageActionList.size() : 0));
    if (n.exitCount > 0) {
      System.out.println("last node, sid list - " + n.sidList);
    }

    if (n.nextPageActionList != null) {
      for (int i=0;i < n.nextPageActionList.size(); i++) {
        ActionInfo ni = n.nextPageActionList.get(i);
        System.out.println(str + "\txpath - " + ni.cssSelector + ", nextpageid - " + ni.nextPage.pageid);
        iterateAndPrint(ni.nextPage, depth+1, str+"  ");
      }
    }
  }
  
  /**
   * Resets the case list, reads nt.replay.exitcount (values below 1 become 1) and walks rootNode
   * once. seqHashList is not cleared, so a second call on the same instance skips paths the first
   * call already found.
   */
  public void generateUniqSeq() {
    uniqTestCaseMap = new ArrayList();

    if (!Config.getValue("nt.replay.exitcount").equals("")) {
      replayExit = Integer.parseInt(Config.getValue("nt.replay.exitcount"));

      if (replayExit < 1)
        replayExit = 1;

      Log.tcgLog(className, "generateUniqSeq", "replayExit count is:" + replayExit);
    }

    iterateAndAddTr(rootNode, null);
  }

  /**
   * Sorts by ascending weight, then gives each case the first priority whose threshold its percent
   * rank (i+1)*100/size reaches, or P5 if none. With 10 cases and the default thresholds, ranks
   * 100 → P1, 90 and 80 → P2, 70 to 50 → P3, 40 and 30 → P4, and 20 and 10 → P5, so the heaviest
   * cases get P1.
   */
  public void updatePri() {
    // sort test case list here
    Collections.sort(uniqTestCaseMap, new Comparator<TestCaseInfo>() {
      @Override
      public int compare(TestCaseInfo tc1, TestCaseInfo tc2) {
        return tc1.weight-tc2.weight;
       }
    });

    int sz = uniqTestCaseMap.size();
    for (int i=0; i < sz; i++) {
      int j = 0;
      for (j=0; j < priorityThreshold.length; j++) {
        if (((i+1)*100/sz) >= priorityThreshold[j]) {
          uniqTestCaseMap.get(i).priority = "P" + (j+1);
          break;
        }
      }

      if (j == priorityThreshold.length) {
        uniqTestCaseMap.get(i).priority = "P" + (priorityThreshold.length+1);
      }
    }
  }

  /**
   * Merges one session's pages into the tree from rootNode. Each page becomes, or reuses, a page
   * child of the current node, its actions hang below it, and the next page hangs from this page's
   * last node. The node where the session ends gets its exitCount raised and the session recorded.
   * An exception is logged and abandons the rest of the session.
   */
  private void updateNavigationTree(List<Page> pageList) {
    PageNode n = rootNode;
    PageNode p = null;
    boolean isNewNode = false;
    String allPageId= "";
    try {
    for (int i=0; i < pageList.size(); i++) {
      Page pageData = pageList.get(i);
      long parentTime = pageData.navigationstarttime;
      p = null; // page node
      PageNode at = null; // action node
      PageNode w = null; // within page action node

      String sessionid = pageData.sid;
      int pageid = pageData.pageid;
      int pageinst = pageData.getPageinstance();
      p = getPageNode(n, pageid);
      if (p == null) {
        p = new PageNode((short) PageNode.PAGE, pageid, null, null, parentTime);
        if (transit == false && transaction == true && n.pageid != -2)// adding check for first node

        {
          // The current node's time in seconds: a page node's navigation start, or an action's
          // millisecond timestamp divided by 1000. When the check below stops the session, it
          // returns before the new node is attached, so the session records no exit at all.
          long differenceWithPreviousRaw = 0;

          if(n.cssSelector == null)
            differenceWithPreviousRaw = n.navigationstarttime;
          else
            differenceWithPreviousRaw = n.timestamp/1000;

          if (differenceWithPreviousRaw > 0 && parentTime > (differenceWithPreviousRaw + 1800)) //stop when the page starts more than 30 min after the previous node
          {
            if(Log.getTcgDebugLevel() > 2)
              Log.tcgLog(className,"","breaking on timestamp parenttime is "+differenceWithPreviousRaw + " current node time is : "+parentTime);

            return;
          }

          // allPageId lists, space separated, the pageids of pages added as new nodes in this
          // session. The test is a plain substring search: ids 5, 3, 2 give "5 3 2 ", which
          // contains "3 2", so the session stops before the node is attached. The text "13 2 "
          // would match as well.
          allPageId = allPageId + pageid + " ";
          if ((allPageId.indexOf("3 2") != -1) || (allPageId.indexOf("3 1") != -1)) {
            if(Log.getTcgDebugLevel() > 2)
             Log.tcgLog(className,"","breaking on page seq : "+allPageId);

         return;
         }
       }
       isNewNode = true;
       if (n.children == null) n.children = new ArrayList<PageNode>();
         n.children.add(p);
      }
      List<String[]> abc = null;
      String[] abc1 = null;
      boolean isBreak = false;
      if (pageData.actions != null) {
        // Without transit, actions form a chain under the page. With transit, all actions except
        // the last are grouped into one within-page node, and the last action becomes its child.
        if (transit == false) {
          for (int j=0; j < pageData.actions.size(); j++) {
            Action at1 = pageData.actions.get(j);
            
            // The removal pass runs only in transaction mode; otherwise the loop breaks on its
            // first step. Stepping j back after a removal keeps the next element from being
            // skipped.
            if (transaction == false) 
            {
              break;
            }
            if ((at1 != null)&&(at1.id != null)) 
              if (at1.id.equals(".cbLayout") || at1.id.equals("li") || (at1.id.indexOf("#ItemList") != -1)) 
            {
              pageData.actions.remove(j);
              j--;
            }
          }

          // fold.foldActions may return a different list, so the result is stored back before the
          // chain is built.
          pageData.actions = fold.foldActions(pageData.actions);

          Action prevAction = null;
          for (int j=0; j < pageData.actions.size(); j++) 
          {
            Action a1 = pageData.actions.get(j);

            // stop at an order-closing action or after a gap of more than 30 min between actions
            if(transaction && (a1!=null)&&(a1.elementname != null)&&((a1.elementname.equals("finalizeOrder") || a1.elementname.equals("findItemInOrder") || a1.elementname.equals("voidTransaction") || a1.elementname.equals("voidTender") || a1.elementname.equals("voidItem")|| (a1.id.equals("#VOID_TXN_COMPLETED_field_Submit")))) || ((prevAction!=null)&& (a1.timestamp > (prevAction.timestamp + (30*60*1000)))))
            {
              if((prevAction!=null)&& (a1.timestamp > (prevAction.timestamp + (30*60*1000))))
              {
                long prevTime = prevAction.timestamp + (30*60*1000);
                if(Log.getTcgDebugLevel() > 2)
                  Log.tcgLog(className, "", "breking on timestamp  curr time : "+a1.timestamp+" prevtime : "+prevTime);
              }
              // isBreak makes the current p (the page, or the last action before the stop) the
              // exit node and ends the session, so later pages are not merged.
              isBreak = true;
              break;
            }

            at = getActionNode(p, a1);
            if (at == null) {
              at = new PageNode((short) PageNode.ACTION, pageid, a1.id, a1.elementname, (a1.count), a1.actionType, a1.value, a1.attr, a1.timestamp);
              if (p.children == null) p.children = new ArrayList<PageNode>();
                p.children.add(at);
                
           }

            // p follows the chain, so the next action is looked up among this action's children
            // and the exit lands on the last action.
            p = at;
            prevAction = a1;
          }
        } 
        else 
        {

          // Groups every action except the last. The within-page node is looked up or created
          // once, when j reaches the second-to-last action. A page with only one action gets no
          // group.
          for (int j=0; j < pageData.actions.size()-1; j++) {
            Action a = pageData.actions.get(j);
            if (j != pageData.actions.size() - 1) {
              if (abc == null) abc = new ArrayList<String[]>();

              abc1 = new String[2];

              abc1[0] = a.actionType + ":" + a.id;
              abc1[1] = a.elementname;
              abc.add(abc1);

              if (j == pageData.actions.size() - 2) {
                w = getWithinPageActionNode(p, abc);
                if (w == null) {
                  w = new PageNode((short) PageNode.WITHIN_PAGE_ACTION, abc);
                  if (p.children == null)
                    p.children = new ArrayList<PageNode>();
                
                  p.children.add(w);
                }
              }
            } 
          }

          for (int j=0; j < pageData.actions.size(); j++) {
            if (j == pageData.actions.size() - 1) {
              Action a = pageData.actions.get(j);

              if (w != null) {
                // On the session's last page, the final action after a group is not added, so at
                // stays null.
                if (i != pageList.size() - 1) {
                  at = getActionNode(w, a);
                  if (at == null) {
                    at = new PageNode((short) PageNode.ACTION, pageid, a.id, a.elementname, (a.count), a.actionType, a.value, a.attr, a.timestamp);
                    if (w.children == null)
                      w.children = new ArrayList<PageNode>();
                      w.children.add(at);
                  }
                }
              } else if (w == null) {
                at = getActionNode(p, a);
                if (at == null) {
                  at = new PageNode((short) PageNode.ACTION, pageid, a.id, a.elementname, (a.count), a.actionType, a.value, a.attr, a.timestamp);
                  if (p.children == null) p.children = new ArrayList<PageNode>();
                    p.children.add(at);

                    
                }
              }
            }
          }
        }
      }

      if ((i == pageList.size() - 1) || isBreak){ // last Page data
       // The exit goes to p, which is the last action node without transit and the page node with
       // it. isNewNode tracks only page nodes: if any was created for this session, sid_instance
       // is added to sidList. If the whole path already existed, the session is a duplicate; it
       // goes into sidList only when the node had none yet, and otherwise its bare sid goes to
       // duplicateSidList, up to maxDuplicateSids or 5.
       p.exitCount++;
        if (p.sidList == null) { // first time
          p.sidList = new ArrayList<String>();
          if (isNewNode == false)// means its a duplicate sid
            p.sidList.add(sessionid + "_" + pageinst);
        }

        if (isNewNode) // means its 1st sid
        {
          p.sidList.add(sessionid + "_" + pageinst);
        } 
        else 
        {
          if (p.duplicateSidList == null)
            p.duplicateSidList = new ArrayList<String>();

          if (p.duplicateSidList.size() < (maxDuplicateSids == 0 ? 5 : maxDuplicateSids))
            p.duplicateSidList.add(sessionid);
        }
        if (isBreak)
          return;
      }

      // The next page is searched under this page's last action node when there is one, and under
      // the page otherwise.
      if (at != null) { // move n to last node of this page data
        n = at;
      } else {
        n = p;
      }
    }
    }
    catch(Exception e)
    {
      Log.tcgStackLog(className, "updateNavigationTree", "Exception-", e);
    }
  }

  /**
   * Returns the first within-page child whose action list has the same length and whose
   * "type:selector" entries match abc pairwise by isCsssEqual. The element names in the second
   * slot are not compared.
   */
  private PageNode getWithinPageActionNode(PageNode n, List<String[]> abc) {
    if (n.children == null)
      return null;

    int count = 0;

    for (PageNode child : n.children) {
      count = 0;
      if ((child.type == PageNode.WITHIN_PAGE_ACTION) && (child.withinPageActions.size() == abc.size())
          ) {
        for (int k = 0; k < abc.size(); k++) {
          if (isCsssEqual(child.withinPageActions.get(k)[0], abc.get(k)[0]))
            count++;
        }
      }

      if (count >= abc.size())
        return child;
    }

    return null;
  }

  /**
   * A tree node of type PAGE, ACTION or WITHIN_PAGE_ACTION. Siblings are told apart by pageid, by
   * selector or by action list, depending on type. exitCount and the sid lists are filled only on
   * nodes where sessions ended.
   */
  public class PageNode {
    short type;
    int nodeId; // unique
    int pageid;
    String cssSelector;
    String pageName;
    int pageDepth;
    int exitCount;
    String elementtype;

    List<String[]> withinPageActions;
    List<String> sidList;
    List<String> duplicateSidList;
    List<ActionInfo> withinPageActionList;
    List<ActionInfo> nextPageActionList;

    ArrayList<PageNode> children = null;
    int actioncount;
    int pageinstance;
    String elementname;
    static final short PAGE=0, ACTION=1, WITHIN_PAGE_ACTION=2;
    int actionType;
    String value;
    String attr;
    long navigationstarttime;
    long timestamp;

    /**
     * Always creates a within-page node (type 2), whatever type is passed.
     */
    public PageNode(short type, List<String[]> abc) {
      this.type = 2;
      withinPageActions = abc;
    }

    /**
     * Used for the root. The child list is allocated up front, while the other constructors leave
     * children null until a child is added.
     */
    public PageNode(int pagegid) {
      this.type = PAGE;
      this.pageid = pagegid;
      children = new ArrayList<PageNode>();
    }

    /**
     * Only ACTION nodes store a selector. updateNavigationTree relies on this when it tells page
     * nodes from action nodes by a null cssSelector.
     */
    public PageNode(short type, int pagegid, String cssSelector, String elementname, long navigationstarttime) {
      this.type = type;
      this.pageid = pagegid;
      if(this.type == ACTION)     // for only assign action cssselector
        this.cssSelector = cssSelector;
      this.elementname = elementname;
      this.navigationstarttime = navigationstarttime;
    }

    public PageNode(short type, int pagegid, String cssSelector, String elementname, int actioncount, int actionType, String value, String attr, long timestamp) {
      this.type = type;
      this.pageid = pagegid;
      if(this.type == ACTION)     // for only assign action cssselector
        this.cssSelector = cssSelector;
      this.elementname = elementname;
      this.actioncount = actioncount;
      this.actionType = actionType;
      this.value = value;
      this.attr = attr;
      this.timestamp = timestamp;
    }
    public int getNodeId() {
      return nodeId;
    }

    public void setNodeId(int nodeId) {
      this.nodeId = nodeId;
    }

    public int getPageid() {
      return pageid;
    }

    public void setPageid(int pageid) {
      this.pageid = pageid;
    }

    public String getPageName() {
      return pageName;
    }

    public void setPageName(String pageName) {
      this.pageName = pageName;
    }

    public int getPageDepth() {
      return pageDepth;
    }

    public void setPageDepth(int pageDepth) {
      this.pageDepth = pageDepth;
    }

    public int getExitCount() {
      return exitCount;
    }

    public void setExitCount(int exitCount) {
      this.exitCount = exitCount;
    }

    public List<String> getSidList() {
      return sidList;
    }

    public void setSidList(List<String> sidList) {
      this.sidList = sidList;
    }

    public List<ActionInfo> getWithinPageActionList() {
      return withinPageActionList;
    }

    public void setWithinPageActionList(List<ActionInfo> withinPageActionList) {
      this.withinPageActionList = withinPageActionList;
    }

    public List<ActionInfo> getNextPageActionList() {
      return nextPageActionList;
    }

    public void setNextPageActionList(List<ActionInfo> nextPageActionList) {
      this.nextPageActionList = nextPageActionList;
    }

    public ArrayList<PageNode> getChildren() {
      return children;
    }

    public void setChildren(ArrayList<PageNode> children) {
      this.children = children;
    }

    public int getActionType() {
      return actionType;
    }

    public void setActionType(int actionType) {
      this.actionType = actionType;
    }

    public String getValue() {
      return value;
    }

    public void setValue(String value) {
      this.value = value;
    }
  }


  public static class TPEntry 
  {
    String ticid = null;
    int tid = -1;
  }

  /**
   * dob is the creation time in seconds, as text. addTR keeps count equal to the size of trList.
   */
  public static class TestPlanInfo {
    public String name;
    public String description;
    public String dob;
    public long estimatedtime;
    ArrayList<TestCaseInfo> trList;
    public int count;
    public String lastRun;
    int id;
    public String rules;
    public String projectName;

    public TestPlanInfo(String name, String description) {
      this.name = name;
      this.description = description;
      this.dob = (System.currentTimeMillis()/1000)+"";
      trList = new ArrayList<TestCaseInfo>();
    }

    public TestPlanInfo(String name, String description, String rules, String projectName) {
      this(name, description);
      this.rules = rules;
      this.projectName = projectName;
    }

    public void addTR(TestCaseInfo tc) {
      trList.add(tc);
      count = trList.size();
    }
  }

  /**
   * For cases built from the tree, weight is the exit count of the source node, sidList and
   * duplicateSidList are that node's lists, priority is set by updatePri, and tags holds
   * single-page tag ids before page-group tag ids.
   */
  public static class TestCaseInfo {
    public int weight;
    public ArrayList<SeqInfo> sequence;
    public ArrayList<SeqInfo> completeSequence;
    public List<String> sidList;
    public List<String> duplicateSidList;
    public String priority;
    int[] tags;
    boolean duplicate = false;
    boolean addedInRepo = false;
    String scriptUrl = null;
    int idx = -1;
    String ticid;
    int sequence_hash;
    int tcid;
    String scripturl;
    String mode;
    Long estimatedTime;
    int frequency;
    int flag;
    int projectId;
    String projectPath;
    String ProjectName;
    String ProjectType;
    String testCasePath;
    int repoid;
  }

  /**
   * One step of a sequence: type "page" with a page name, "action" with a selector in id, or
   * "withinAction" with actions holding "type:selector" and element-name pairs.
   */
  public static class SeqInfo {
    String name;
    String type;
    String id;
    int templateId;
    String pageStat;
    String eventtyp;
    // for type == withinAction
    List<String[]> actions;

    int eventType;
    String value;
    String templatename;
    String actionname;
    String attr;
    String pageURI;
    String actionURI;

    public String getTemplatename() {
      return templatename;
    }

    public void setTemplatename(String templatename) {
      this.templatename = templatename;
    }

    public String getActionname() {
      return actionname;
    }

    public void setActionname(String actionname) {
      this.actionname = actionname;
    }

    public String getName() {
      return name;
    }

    public void setName(String name) {
      this.name = name;
    }

    public String getType() {
      return type;
    }

    public void setType(String type) {
      this.type = type;
    }

    public String getId() {
      return id;
    }

    public void setId(String id) {
      this.id = id;
    }

    public int getTemplateId() {
      return templateId;
    }

    public void setTemplateId(int templateId) {
      this.templateId = templateId;
    }

    public String getPageStat() {
      return pageStat;
    }

    public void setPageStat(String pageStat) {
      this.pageStat = pageStat;
    }

    public String getEventtyp() {
      return eventtyp;
    }

    public void setEventtyp(String eventtyp) {
      this.eventtyp = eventtyp;
    }

    public List<String[]> getActions() {
      return actions;
    }

    public void setActions(List<String[]> actions) {
      this.actions = actions;
    }

    public int getEventType() {
      return eventType;
    }

    public void setEventType(int eventType) {
      this.eventType = eventType;
    }

    public String getValue() {
      return value;
    }

    public void setValue(String value) {
      this.value = value;
    }

    public String getAttr() {
      return attr;
    }

    public void setAttr(String attr) {
      this.attr = attr;
    }

    public SeqInfo(String type, String name, String id, int eventType, String value, String attr) {
      this.type = type;
      this.name = name;
      this.id = id;
      this.eventType = eventType;
      this.value = value;
      this.attr = attr;
    }

    public SeqInfo(String type, List<String[]> actions) {
      this.type = type;
      this.actions = actions;
    }

    public SeqInfo(String type, String name, String id, int templateId, String pageStat) {
      this.type = type;
      this.name = name;
      this.id = id;
      this.templateId = templateId;
      this.pageStat = pageStat;
    }

    public SeqInfo(String type, String name, String id, int templateId, String pageStat, int eventType, String value) {
      this.type = type;
      this.name = name;
      this.id = id;
      this.templateId = templateId;
      this.pageStat = pageStat;
      this.eventType = eventType;
      this.value = value;
    }

    public SeqInfo() {}

    /**
     * Compares only toString: the page name for pages, the id for actions, and "" for any other
     * type. So two pages with the same name but different templates are equal, and any two
     * withinAction steps are equal.
     */
    public boolean equals(Object obj) {
      if (this==obj) return true;
      //if obj null, then false
      if ((this==null) || (obj==null)) return false;
      //if not same class, then false
      if (obj.getClass()!=getClass()) return false;
      // cast to correct type
      SeqInfo seq = (SeqInfo)obj;

      if ((this.toString()==null) || (seq.toString()==null))
        return false;

      return this.toString().equals(seq.toString());
    }

    public String toString() {
      if (this.type.equals("page")) {
        return this.name;
      } else if (this.type.equals("action")) {
        return this.id;
      } else if (this.type.equals("withinAction")) {
        return "";
      } else {
        return "";
      }
    }

    /**
     * Pages hash their name, pageStat and templateId concatenated; other types hash the id and a
     * non-zero eventType.
     */
    public int hashCode() {
      String hash = "";
      if (this.type.equals("page")) {
        hash = hash + this.name;
        hash = hash + ( (this.pageStat!=null) ? this.pageStat : "");
        hash = hash + this.templateId;
        return hash.hashCode();
      } else {
        hash = hash + ( (this.id != null) ? this.id : "");
        hash = hash + ( (this.eventType != 0) ? this.eventType : "");
        return hash.hashCode();
      }
    }
  }

  /**
   * Progress and result of one run, written by the worker thread and read by pollers. done signals
   * completion, and error is non-null after a failure.
   */
  public static class TRGenerationProgressInfo {
    String testid;
    public long rawRecordCount = 0;
    public long processedRawRecordCount = 0;
    boolean rawDataFetched = false;
    boolean optimizeTestCases = false;
    boolean tagGeneration = false;
    boolean done = false;
    String error = null;
    ArrayList<TestCaseInfo> result = null;
    String startTime;
    String endTime;
    int resultCount;
    int duplicateCount;
    int addedInRepo;
    int p1t;
    int p2t;
    int p3t;
    int p4t;
    int minPage;
    long maxSession;
    String datasourcename;
    String runat = "0";
    String mode;
  }

  /**
   * Pairs a selector with the page node it leads to; iterateAndPrint walks these through
   * nextPageActionList.
   */
  public class ActionInfo {
    String cssSelector;
    PageNode nextPage;
    int index; // used internally

    public String getCssSelector() {
      return cssSelector;
    }

    public void setCssSelector(String cssSelector) {
      this.cssSelector = cssSelector;
    }

    public PageNode getNextPage() {
      return nextPage;
    }

    public void setNextPage(PageNode nextPage) {
      this.nextPage = nextPage;
    }

    public int getIndex() {
      return index;
    }

    public void setIndex(int index) {
      this.index = index;
    }
  }

  /**
   * One page view inside createNavigationTree. actions stays null until the first action is
   * attached.
   */
  public class Page {
    String sid;
    int pageid;
    int pageinstance;
    List<Action> actions;
    String referrer;
    int navtype;
    String url;
    int templateId;
    String pagestatelist;
    long pageloadtime;
    long navigationstarttime;
    String eventid;

    Page(String sid,int pageid,int pageinstance , String referrer, int navtype, String url, int templateId, String pagestatelist, long pageloadtime, long navigationstarttime, String eventid) 
    {
       this.sid = sid;
       this.pageid = pageid;
       this.pageinstance = pageinstance;
       this.referrer = referrer;
       this.navtype = navtype;
       this.url = url;
       this.templateId = templateId;
       this.pagestatelist = pagestatelist;
       this.pageloadtime = pageloadtime;
       this.navigationstarttime = navigationstarttime;
       this.eventid = eventid;
    }

    public String getSid() {
        return sid;
    }

    public void setSid(String sid) {
        this.sid = sid;
    }

    public int getPageid() {
        return pageid;
    }

    public void setPageid(int pageid) {
        this.pageid = pageid;
    }

    public int getPageinstance() {
        return pageinstance;
    }

    public void setPageinstance(int pageinstance) {
        this.pageinstance = pageinstance;
    }

    public List<Action> getActions() {
        return actions;
    }

    public void setActions(List<Action> actions) {
        this.actions = actions;
    }

    public String getReferrer() {
        return referrer;
    }

    public void setReferrer(String referrer) {
        this.referrer = referrer;
    }

    public int getNavtype() {
        return navtype;
    }

    public void setNavtype(int navtype) {
        this.navtype = navtype;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public int getTemplateId() {
        return templateId;
    }

    public void setTemplateId(int templateId) {
        this.templateId = templateId;
    }

    public String getPagestatelist() {
        return pagestatelist;
    }

    public void setPagestatelist(String pagestatelist) {
        this.pagestatelist = pagestatelist;
    }

    public long getPageloadtime() {
        return pageloadtime;
    }

    public void setPageloadtime(long pageloadtime) {
        this.pageloadtime = pageloadtime;
    }
  }

  /**
   * count starts at 1. Through the node's actioncount, addIntoSequence writes it before the
   * selector when it is above 1.
   */
  public class Action {
    int idType;
    String id;
    int actionType;
    String value;
    String elementname;
    int count=1;
    String attr;
    long timestamp;

    public Action(int idType, String id, int actionType, String value, String elementname, String attr, long timestamp) 
    {
       this.idType = idType;
       this.id = id;
       this.actionType = actionType;
       this.value = value;
       this.elementname = elementname;
       this.attr = attr;
       this.timestamp = timestamp;
    }

    public String getElementname() {
        return elementname;
    }

    public void setElementname(String elementname) {
        this.elementname = elementname;
    }



    public int getIdType() {
        return idType;
    }

    public void setIdType(int idType) {
        this.idType = idType;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public int getActionType() {
        return actionType;
    }

    public void setActionType(int actionType) {
        this.actionType = actionType;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public String getAttr() {
        return attr;
    }

    public void setAttr(String attr) {
        this.attr = attr;
    }
  }

  /**
   * Builds the single SQL text that feeds createNavigationTree. The client's session and page
   * tables are joined and filtered by time, browser, host and channel. The result is left-joined
   * with user actions and selected user-timing rows on sid and page instance, then ordered by sid,
   * page instance and timestamp, the order createNavigationTree relies on. Returns null if
   * building fails.
   */
  String createNavigationQuery(long startTm, long endTm, NTTestGenerationDTO obj) {
    String clientId = tableSuffix(obj.getClientId());
    String query = null;
    // Browser ids used when nt.browser.id is empty.
    String supportedBrowser = "0,1,5";
    if (!Config.getValue("nt.browser.id").equals("")) {
      supportedBrowser = Config.getValue("nt.browser.id");
    }

    // The id is validated before this fallback, so an empty id passes tableSuffix and is then
    // replaced by Config.getRumClientId.
    if (clientId.equals("")) {
      clientId = Config.getRumClientId();
    }
    String hostname = Config.getValue("nt.host.pattern");
    String hostFilter = "";
    // An empty nt.host.pattern still adds a filter, like '%%', which matches every non-null
    // hostname.
    if (hostname != null) {
      hostFilter = " and hostname like '%" + hostname + "%' ";
    }
    String channelIdFilter = "";

    if (!Config.getValue("nt.channel.id").equals("")) {
      channelIdFilter = " and a.channel in (" + Config.getValue("nt.channel.id").trim() + ") ";
    }
    List<Integer> eventname = testCaseFilterObj.getEvent();

    if(Log.getTcgDebugLevel() > 2)
      Log.tcgLog(className, "", " event name is " + eventname);
    try {
      // With an event filter, only sessions having a listed event between startTm and endTm + 7200
      // are kept. Each page also gets eventlist, its event ids joined by commas, which
      // createNavigationTree reads and chkEvent tests.
      if (eventname != null && eventname.size() > 0) {
        String eventIds = eventname.stream().map(String::valueOf).collect(Collectors.joining(","));
        query = "select  a.sid, a.pageid, a.pageinstance, b.eventtype, b.idtype, b.id, b.elementname, b.value, a.referrer, a.navtype, a.url, " +
                "a.navigationstarttime, b.timestamp, a.timetoload, b.elementtype, b.elementsubtype, a.transactionid, b.attr, a.eventlist " +
        "from (select inq.*, inq2.eventlist from (select b.* from " + "rumsessiontable_" + clientId + " as a , " + "rumpagetable_" + clientId + " as b " +
                "where a.sid = b.sid " +
               "and sessionstarttime >=  " + startTm + " and sessionstarttime < " + endTm +
                " and navigationstarttime >= " + startTm + " and navigationstarttime < " + (endTm + 1800) +
               " and browserid in (" + supportedBrowser + ") "+hostFilter+channelIdFilter+
               " AND exists (select 1 from nveventsrecordtable_" + clientId + " as c where timestamp >=" + startTm + " and timestamp <=" + (endTm + 7200) + " and a.sid = c.sid and eventid IN (" + eventIds + "))" +
               ")" + " inq  left outer join (select sid, pageinstance, string_agg(eventid::text, ',') as eventlist " +
               "from nveventsrecordtable_" + clientId + " where timestamp >=" + startTm + " and timestamp <=" + (endTm + 7200) + " group by sid, pageinstance) inq2 on inq.sid = inq2.sid and inq.pageinstance = inq2.pageinstance";
      }
      else{
        // Sessions must start in [startTm, endTm), but their pages may start up to 1800 s after
        // endTm, so pages of sessions that began near the end are still read.
        query = "select  a.sid, a.pageid, a.pageinstance, b.eventtype, b.idtype, b.id, b.elementname, b.value, a.referrer, a.navtype, a.url, a.navigationstarttime, b.timestamp, a.timetoload, b.elementtype, b.elementsubtype, a.transactionid, b.attr from (select b.* from "+
                "rumsessiontable_" + clientId + " as a , " + "rumpagetable_" + clientId + " as b " +
                "where a.sid = b.sid " + "and sessionstarttime >=  " + startTm + " and sessionstarttime < " + endTm +
                " and navigationstarttime >= " + startTm + " and navigationstarttime < " + (endTm + 1800) +
                " and browserid in (" + supportedBrowser + ") "+hostFilter+channelIdFilter;
      }

      // Actions are matched in milliseconds, up to 30 minutes past the window. User-timing rows of
      // type 3 with the listed names join as eventtype 2 rows with idtype -1, using the timing
      // name as both id and element name, which the order-closing check in updateNavigationTree
      // reads. The left join keeps pages without actions, whose action columns are null.
      query = query + ") a left outer join" +
              " ((select sid, pageinstance, eventtype, idtype, id, elementname, value, timestamp, elementtype, elementsubtype, attr from rumuseractiontable_" + clientId + " b where " +
              "timeStamp >= " + (startTm * 1000) + " and timeStamp <= " + ((endTm * 1000) + (30 * 60 * 1000)) + " and b.eventtype in (1,2,3))" + //eventtype 1: click or change / 2: button, link, etc. / 3: input field
              " UNION" +
              " (select sid, pageinstance, 2, -1, actionname, actionname, '', timestamp, '','','' from nvusertimingtable_"+clientId+
              " where "+" timeStamp >= " + (startTm * 1000) + " and timeStamp <= " + ((endTm * 1000) + (30 * 60 * 1000))+" and type  = 3 and actionname in ('scan', 'finalizeOrder', 'findItemInOrder', 'voidTransaction', 'voidTender', 'voidItem' ))"+
        ") b on  (a.sid, a.pageinstance) = (b.sid,b.pageinstance)";

      if(Log.getTcgDebugLevel() > 2)
        Log.tcgLog(className, "createNavigationQuery", "onlyFindSessions:" + onlyFindSessions + " isFilteredSessGenerated:"+isFilteredSessGenerated);

      // A run on sessions chosen by an earlier session-finding run keeps only the sids stored for
      // parentTask, provided that table exists on the data host.
      if(onlyFindSessions == false && isFilteredSessGenerated)
      {
        boolean isToolsTableExists = ClickBasedTemplateGeneration.checkTable("nttoolsessions_"+Config.getClientId().toLowerCase(), obj.getRemoteAddress());

        if(Log.getTcgDebugLevel() > 3)
          Log.tcgLog(className, "createNavigationQuery", "isToolsTableExists:"+isToolsTableExists);

        if(isToolsTableExists)
        {
         query = "select c.* from (" + query + ") as c inner join (select sid from nttoolsessions_" + Config.getClientId()
                      + " where parenttaskid = '" + escapeSql(parentTask) + "') as d on c.sid = d.sid";
        }
      }

      query = query + " order by sid, pageinstance, timestamp";
    } catch (Exception e) {
      Log.tcgStackLog(className, "createNavigationQuery", "Exception ", e);
    }

    Log.tcgLog(className, "createNavigationQuery", "Data Collection query - " + query + " \n Supported browsers: " + supportedBrowser);
    return query;
  }
  
  /**
   * Returns the ip and client id of the first data source on which the count query succeeds.
   * count(*) always yields a row, so success means the table exists there. If a query throws, the
   * search stops and the pair being tried is returned. With no data sources, both entries are
   * null.
   */
  public static String[] getClientIdForPageMetaData(){
    ResultSet rs = null;
    Connection conn = null;
    PreparedStatement ps = null;
    String[] ipClientId = new String[2];
    try {
    if(nvDataSource == null )
      nvDataSource = new NTDataSource();
    ArrayList<NTDataSource.DataSourceList> dataSourceList = nvDataSource.getDataSourceList();
    for(int i=0; i < dataSourceList.size(); i++) { 
      NTDataSource.DataSourceList listobj = dataSourceList.get(i);
      String ip = listobj.ip;
      String clientid = listobj.clientid;
      ipClientId[0] = ip;
      ipClientId[1] = clientid;
      conn = DBConnectionManager.getRemoteConnection(ip, "ntuser", "<db-password>");
      ps = conn.prepareStatement("select count(*) from nvpagemetadatatable_" + clientid);
      rs = ps.executeQuery();
      if(rs.next()) {
        return ipClientId;
      }
    }
    } catch (Exception e) {
      Log.tcgStackLog(className, "getClientIdForPageMetaData", "Exception", e);
    } finally {
      NTQueryUtils.closeDBResources(conn, ps, rs);
    }
    return ipClientId;
  }
  
  /**
   * Rebuilds the static page maps from nvpagemetadatatable on the data source chosen by
   * getClientIdForPageMetaData. Without a usable source, the name map holds only -1 → "Others" and
   * the pattern maps keep their previous contents. After a successful query, -1 also maps to
   * "Others".
   */
  public static HashMap<Integer, String> loadPageMetaData() {
    if (Log.getTcgDebugLevel() > 3)
      Log.tcgLog(className, "loadPageMetaData", "Method start");
    Connection conn = null;
    ResultSet rs = null;
    String query = null;
    long p0 = System.currentTimeMillis();
    PreparedStatement ps = null;
    String ip = null;
    String clientid = null;
    pageNameMap = new HashMap<>();
    String[] ipClientId = getClientIdForPageMetaData();
    
    if(ipClientId != null) {
      ip = ipClientId[0];
      clientid = ipClientId[1];
      if (Log.getTcgDebugLevel() > 2)
        Log.tcgLog(className, "loadPageMetaData", "ip-: " + ip + "  clientid-: " + clientid);
      if(ip == null || clientid == null) {
        pageNameMap.put(-1, "Others");
        return pageNameMap;
      }
    }
      pagePatternMap = new HashMap<>();
      pageNamePatternMap = new HashMap<>();
      if(clientid != null)
        query = "select pageid, pagename, pattern, completeurlflag from nvpagemetadatatable_" + clientid;
      else
        query = "select pageid, pagename, pattern, completeurlflag from nvpagemetadatatable_" + Config.getClientId();
      
      if (Log.getDebugLevel() > 2)
        Log.tcgLog(className, "loadPageMetaData:", "query:" + query);

      int completeUrlFlag = 0;// set default value to zero 
  
      try 
      {
        conn = DBConnectionManager.getRemoteConnection(ip, "ntuser", "<db-password>");
        ps = conn.prepareStatement(query);
        rs = ps.executeQuery();
        long ts = System.currentTimeMillis() - p0;
        if (Log.getDebugLevel() > 3)
          Log.tcgLog(className, "loadPageMetaData", "Execute duration of data Query in millis: " + ts);
        while (rs.next()) 
        {
          int pageid = rs.getInt(1);
          String pattern = rs.getString("pattern");
          pageNameMap.put(pageid, rs.getString(2));
          pagePatternMap.put(pageid, pattern);
          // completeUrlFlag starts at 0 and carries over from the previous row when this row's
          // flag is null. Entries look like "Home#/index#0".
          if (rs.getString("completeurlflag") != null)
          completeUrlFlag = rs.getInt("completeurlflag");
          
          pageNamePatternMap.put(pageid, rs.getString(2) +"#"+ pattern +"#"+ completeUrlFlag);
        }
  
        pageNameMap.put(-1, "Others");
        rs.close();
  
      } catch (Exception e) {
        Log.tcgStackLog(className, "loadPageMetaData", "", e);
      } finally {
        NTQueryUtils.closeDBResources(conn, ps, rs);
      }
    
    return pageNameMap;
  }
  
  /**
   * Returns the static map filled by loadPageMetaData; it is null before the first load.
   */
  public HashMap<Integer, String> loadPatternMetaData() 
  {
    return pagePatternMap;
  }


  /**
   * Replaces tagList with every row of nttagmetadata_<client>. Each sequence is a JSON array of
   * objects with optional type, name and id. On failure, tagList keeps the tags read so far. Being
   * synchronized stops two loads on the same instance from interleaving.
   */
  public synchronized void loadTagMetadataInfo() {
      tagList = new HashMap<String, TagInfo>();
    if (Log.getTcgDebugLevel() > 3)
      Log.tcgLog(className, "loadTagMetadataInfo", "Method start");
    ResultSet rs = null;
    try 
    {
      String query = "select * from nttagmetadata_" + Config.getClientId();
      if (Log.getTcgDebugLevel() > 2)
        Log.tcgLog(className, "loadTagMetadataInfo", "query: " + query);

      rs = DBConnectionManager.executeQuery(query);

      String name = null;
      while (rs.next()) 
      {
        if (tagList == null)
          tagList = new HashMap<String, TagInfo>();

        name = rs.getString("name");
        short followseq = rs.getShort("followseq");
        int id = rs.getInt("id");
        String description = rs.getString("description");
        String usergivenName = rs.getString("usergivenname");
        short tagtype = rs.getShort("type");
        short flag = rs.getShort("flag");
        ArrayList<SeqInfo> seqList = new ArrayList<SeqInfo>();
        JsonParser parser = new JsonParser();
        JsonArray sequn = (JsonArray) parser.parse(rs.getString("sequence"));
        for (int i = 0; i < sequn.size(); i++) {
          SeqInfo seqInfo = new SeqInfo();
          JsonObject json = (JsonObject) sequn.get(i);
          if (json.get("type") != null)
           seqInfo.type = json.get("type").getAsString();

          if (json.get("name") != null)
            seqInfo.name = json.get("name").getAsString();

          try {
            if (json.get("id") != null)
             seqInfo.id = json.get("id").getAsString();
          } catch (Exception e) {
           // means tag contain id value as blank
           seqInfo.id = null;
          }
          seqList.add(seqInfo);
        }

        TagInfo tagInfo = new TagInfo(name, seqList, followseq);
        tagInfo.description = description;
        tagInfo.id = id;
        tagInfo.userGivenName = usergivenName;
        tagInfo.followSeq = followseq;
        tagInfo.type = (short)tagtype;
        tagInfo.flag = (short)flag;

        tagList.put(name, tagInfo);
      }
    } catch (Exception e) {
      Log.tcgStackLog(className, "loadTagMetadataInfo", "Exception", e);
    } finally {
      NTQueryUtils.closeDBResources(null, null, rs);
    }
  }

  /**************   TagInfo Class   ************/
  
  public static class TagInfo {
    int id;
    String name;
    String userGivenName;
    short followSeq;
    ArrayList<SeqInfo> sequence;
    String description;
    short type;
    static short SINGLE_PAGE = 0;
    static short PAGE_GROUP = 1;
    static short ADVANCE = 2;
    short flag;

    public TagInfo(String name, ArrayList<SeqInfo> abc, short followSeq) {
      this.name = name;
      sequence = abc;
      this.followSeq = followSeq;
    }

    /**
     * Inserts a tag with flag 0 and type 0, and sets this.id from the returned id. Returns -1,
     * leaving this.id unchanged, when no id comes back or the insert fails.
     */
    public int addInDB(String name, String usergivenName, String sequence, short followSeq, String description) 
    {
      int id = -1;
      ResultSet rs = null;
      try 
      {
        String query = "insert into nttagmetadata_" + Config.getClientId() + " (name, usergivenname, sequence, followseq, description, flag, type) "
                       + " values ('" + escapeSql(name) + "','" + escapeSql(usergivenName) + "','" + escapeSql(sequence) + "'," + followSeq + ",'" + escapeSql(description) + "', 0, 0) returning id";

        if(Log.getTcgDebugLevel() > 2)
          Log.tcgLog(className, "addInDB", "insertQuery: "+query);

        rs = DBConnectionManager.executeQuery(query);
        while(rs.next()) {
          id = rs.getInt(1);
          this.id = id;
        }
      } catch(Exception e) {
        Log.tcgStackLog(className, "addInDB", "", e);
      } finally {
        NTQueryUtils.closeDBResources(null, null, rs);
      }
      return id;
    }
  }

  // usage: -c clientId -s startTime -e endTime [-i dbHost] [-p dbPort] [-d 0/1] [-m replay/functional] [-x maxDuplicateSids]
  public static void main(String[] args) {
    String clientId = null;
    String startTm = null;
    String endTm = null;
    String ip = null;
    String port = null;
    int p = 0;
    boolean d = false;
    String m = "replay";
    int x = 0;

    GetOpt getopt = new GetOpt(args, "c:s:e:i:p:d:m:x:");
    try {
      while ((p = getopt.getNextOption()) != -1) {
        switch (p) {
        case 'c':
          clientId = getopt.getOptionArg();
          break;

        case 's':
          startTm = getopt.getOptionArg();
          break;

        case 'e':
          endTm = getopt.getOptionArg();
          break;

        case 'i':
          ip = getopt.getOptionArg();
          break;

        case 'p':
          port = getopt.getOptionArg();
          break;

        case 'd':
          // -d takes a number: 0 turns duplicate-sid logging off, and any other value turns it on.
          int arg = Integer.parseInt(getopt.getOptionArg());
          d = ((arg == 0) ? Boolean.valueOf("false") : Boolean.valueOf("true"));
          break;

        case 'm':
          m = getopt.getOptionArg();
          break;

        case 'x':
          x = Integer.parseInt(getopt.getOptionArg());
          break;

        }
      }
    } catch (Exception e) {
      Log.stackTraceLog(className, "main", "", "", "Exception in reading arguments ", e);
      e.printStackTrace();
    }

    // The times are inserted as given, so they must already be in the form NTTimeFilter reads. A
    // missing -s or -e becomes the text "null".
    String filterCriteria = "{\"timeFilter\":{\"startTime\":\"" + startTm + "\",\"endTime\":\"" + endTm + "\"}";
    String remoteAddress = null;
    // The filter's remoteAddress is a database host (getRemoteConnection and NVMetaData connect to
    // it on port 5432), not a JDBC URL, so -p does not change the port.
    if (ip != null)
      remoteAddress = ip;

    filterCriteria += ", \"clientId\": \"" + clientId + "\"";
    if (remoteAddress != null) {
      filterCriteria += ", \"remoteAddress\": \"" + remoteAddress + "\"";
    }

    if (m.equals("replay")) {
      filterCriteria += ", \"testCaseGenerationMode\": \"" + m + "\"";
    } else {
      // Any mode other than replay is sent as regression, which makes getTestCaseInfo use
      // testIdentificationObj.
      filterCriteria += ", \"testCaseGenerationMode\": regression";
    }
    filterCriteria += "}";

    NetTest nt = new NetTest(null, filterCriteria);
    // A standalone run has no task csv or subtask file to report progress in: it runs as old mode.
    nt.oldMode = true;
    if (d) {
      nt.logDuplicateSID = true;
    }

    if (x != 0) {
      nt.maxDuplicateSids = x;
    }
    
    nt.run(); 
    nt.saveResult(nt.progressInfo.result);
  }


  /**
   * The pid is the part before '@' in the runtime MXBean name. The file holds the Gson form of the
   * case list, which is "null" when there is no list.
   */
  private void saveResult(ArrayList<TestCaseInfo> ret) 
  {
    String s = new Gson().toJson(ret);
    FileWriter fw = null;

    String strs[] = ManagementFactory.getRuntimeMXBean().getName().split("@");
    String PID = strs[0];

    File f = new File("/tmp//testcase."+PID+".json");
    try {
      fw = new FileWriter(f.getAbsoluteFile());
      fw.write(s);
    } catch (IOException e) {
      e.printStackTrace();
    } finally {
      try{
        fw.close();
      } catch (IOException e) {
        e.printStackTrace();
      }
    }
    System.out.println("output saved in /tmp/testcase."+PID+".json file");
  }

  /**
   * Returns the static map filled by loadPageMetaData; it is null before the first load.
   */
  public HashMap<Integer, String> loadNamePatternMetaData() 
  {
    return pageNamePatternMap;
  }

  // Get Event details from nveventstable
  public String getEventDetails() {
    Log.debugLog(className, "getEventDetails", "", "", "Method start");
    Connection conn = null;
    PreparedStatement ps = null;
    ResultSet rs = null;
    JsonArray jArr = new JsonArray();
    try {
      if (gson == null)
        gson = new Gson();

      String ip = "";
      String clientid = "";
    
      String[] ipClientId = getClientIdForPageMetaData();
      if(ipClientId != null) {
        ip = ipClientId[0];
        clientid = ipClientId[1];
        Log.debugLog(className, "getEventDetails", "", "", "ip-: "+ip+" clientid-: " + clientid);
      }

      if (clientid == null || clientid.equals(""))
        rs = DBConnectionManager.executeQuery("select " + "name" + ", " + "mask" + " from " + "nveventstable" + "_" + Config.getClientId());
      else {        
        String query = "select " + "name" + ", " + "mask" + " from nveventstable_" + clientid;
        Log.debugLog(className, "getEventDetails", "", "", "query:-- " + query);
        conn = DBConnectionManager.getRemoteConnection(ip, "ntuser", "<db-password>");
        ps = conn.prepareStatement(query);
        rs = ps.executeQuery();
      }

      while (rs.next()) 
      {
        JsonObject jObj = new JsonObject();
        jObj.addProperty("name", rs.getString("name"));
        jObj.addProperty("id", rs.getInt("mask"));
        jArr.add(jObj);
      }
    } catch (Exception e) {
      Log.stackTraceLog(className, "getEventDetails", "", "", "Exception:", e);
    } finally {
      NTQueryUtils.closeDBResources(conn, ps, rs);
    }
    return gson.toJson(jArr);
  }

  /**
   * Browsers named in the execution profiles, one {"name","id"} per distinct ntprofilebrowser pair,
   * ordered by browser id.
   */
  public String getBroswerDetails() {
    Log.debugLog(className, "getBroswerDetails", "", "", "Method start");
    ResultSet rs = null;
    JsonArray jArr = new JsonArray();
    try {
      rs = DBConnectionManager.executeQuery("select distinct browsername, browserid from ntprofilebrowser_" + Config.getClientId() + " order by browserid");
      while (rs.next()) {
        JsonObject jObj = new JsonObject();
        jObj.addProperty("name", rs.getString("browsername"));
        jObj.addProperty("id", rs.getInt("browserid"));
        jArr.add(jObj);
      }
    } catch (Exception e) {
      Log.stackTraceLog(className, "getBroswerDetails", "", "", "Exception:", e);
    } finally {
      NTQueryUtils.closeDBResources(null, null, rs);
    }
    return jArr.toString();
  }

  /**
   * Path of testcaseStep.xlsx in the sheet folder folderName of an xlsx repo cloned under
   * <work path>/workspace/ntprojects, or "No Record Found" when no clone holds one.
   */
  public String getXlsxData(String folderName) {
    Log.debugLog(className, "getXlsxData", "", "", "folderName: " + folderName);
    // Files.walk descends depth first, and findFirst takes the first match it meets. Path.endsWith
    // compares whole path elements, so folderName and testcaseStep.xlsx must be the last elements
    // of the path.
    try (Stream<Path> paths = Files.walk(Paths.get(Config.getWorkPath(), "workspace", "ntprojects"))) {
      return paths.filter(p -> p.endsWith(Paths.get(folderName, "testcaseStep.xlsx"))).map(Path::toString).findFirst().orElse("No Record Found");
    } catch (Exception e) {
      Log.stackTraceLog(className, "getXlsxData", "", "", "Exception:", e);
    }
    return "No Record Found";
  }

  /**
   * Lists every pending cycle in ntticpendingrecord_<client>. starttime, endtime and runat are
   * stored in seconds and formatted as MM/dd/yy HH:mm:ss in the system time zone. On a query
   * error, the rows read so far are returned.
   */
  public ArrayList<TRGenerationProgressInfo> getPendingTestSuits()
  {
    ArrayList<TRGenerationProgressInfo> entries = new ArrayList<TRGenerationProgressInfo>();
    String query = "select * from ntticpendingrecord_"+Config.getClientId();
    ResultSet rs = null;
    try
    { 
      rs = DBConnectionManager.executeQuery(query);
      while(rs.next())
      {
        TRGenerationProgressInfo resp = new TRGenerationProgressInfo();
        resp.testid = rs.getString("ticid");
        resp.startTime = ExecutionDateTime.convertDateTimeStampToFormattedString((rs.getLong("starttime")*1000),"MM/dd/yy HH:mm:ss",ExecutionDateTime.getSystemTimeZoneGMTOffset());
        resp.endTime = ExecutionDateTime.convertDateTimeStampToFormattedString((rs.getLong("endtime")*1000),"MM/dd/yy HH:mm:ss",ExecutionDateTime.getSystemTimeZoneGMTOffset());
        resp.datasourcename = rs.getString("datasourcename");
        resp.runat = ExecutionDateTime.convertDateTimeStampToFormattedString((rs.getLong("runat")*1000),"MM/dd/yy HH:mm:ss",ExecutionDateTime.getSystemTimeZoneGMTOffset());
        resp.mode = rs.getString("mode");

        entries.add(resp);  
      } 
    }catch(SQLException e){
      Log.tcgStackLog(className,"getPendingTestSuits","",e);
    }finally {
      NTQueryUtils.closeDBResources(null, null, rs);
    }
    return entries;
  }
}
