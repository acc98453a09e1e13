/*
 * Builds click-based page templates from recorded page dumps for one client over the time spans
 * this tool has not yet covered. main reads the client, time range and controller either from
 * option flags or from a data source name, checks the task records for finished or overlapping
 * runs, then calls start. start loads the known clickable elements per page and the saved
 * templates, and fetchFromQuery selects matching page rows, downloads missing dumps when the
 * controller is remote, and feeds each dump through checkForTemplate. Each page's first dump
 * becomes its base template and later dumps are stored as added/removed click differences from it,
 * counted by frequency. dumpTemplateList then drops rare variants, copies their dumps and saves
 * them, while progress goes to the CSV file and task table at 10, 40 to 90, and completion.
 */
package com.dorrerio.nettest.tool;

import com.dorrerio.nettest.core.NTTask;
import com.dorrerio.nettest.core.NetTest;
import com.dorrerio.nettest.dto.ClickInfo;
import com.dorrerio.nettest.dto.NTClusterSlaveInfo;
import com.dorrerio.nettest.dto.PDTemplate;
import com.dorrerio.nettest.dto.PDTemplateList;
import com.dorrerio.nettest.dto.PageDump;
import com.dorrerio.nettest.dto.PageMetaDataEntry;
import com.dorrerio.nettest.util.Config;
import com.dorrerio.nettest.util.Log;
import com.dorrerio.nettest.util.NTQueryUtils;
import com.dorrerio.nettest.util.NTTimeFilter;
import com.dorrerio.nettest.util.NTUtils;
import com.dorrerio.nettest.util.NVMetaData;
import com.dorrerio.nettest.util.PageDumpUtil;
import com.dorrerio.nettest.util.TemplateUtility;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.sun.org.apache.xalan.internal.xsltc.cmdline.getopt.GetOpt;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.lang.reflect.Type;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

/**
 * Extends NTTask, whose inherited helpers supply the task bookkeeping used throughout: progress
 * file updates, time-span lookups, error messages and completion marks.
 */
public class ClickBasedTemplateGeneration extends NTTask {
  private static final String className = "ClickBasedTemplateGeneration";
  /**
   * Identifies this tool in the progress CSV rows, the task table entries and the duplicate-run
   * checks in main.
   */
  final static int TASKID = 4;
  private String parentTask;
  private String clientId;
  private String speceficPageName;
  /**
   * Controller name for the data source's page dumps, resolved in main; it forms the remote base
   * directory /home/appuser/<name>/hpd/rum/, and main stops when it is null.
   */
  private String pdController = null;
  /**
   * Database and page-dump host; the loopback default, like this machine's own address, means the
   * controller is local and nothing is downloaded.
   */
  private String ip = "127.0.0.1";
  /**
   * Base URL of the data source, used to resolve the controller name and to ask for the partition
   * split factors.
   */
  private String fullRemoteAddress;
  private String productKey = "appuser";
  String csvFilePath;
  private long startTime;
  private long endTime;
  /**
   * Minimum frequency a non-base template needs to survive dumpTemplateList; with 0 every template
   * is kept.
   */
  private int threshold = 0;
  /**
   * Static, so shared by every instance; processFromResultSet fills partitionArray with each row's
   * partition id and rows with sid, page instance and partition id per row, in query order.
   */
  static String[] partitionArray;
  static String[][] rows;
  /**
   * Partition id to split factor as text, from the data source; each row's snapshot subfolder is
   * derived from it.
   */
  Map<String, String> splitFactors;

  /**
   * True when ip is neither the loopback nor this machine; then page dumps not already on local
   * disk are downloaded before processing.
   */
  private boolean remoteController = false;

  /**
   * When true, start loads the saved templates first so new dumps are counted against them, and
   * the flag is handed to saveTemplate.
   */
  private boolean merge = true;

  /**
   * Set only by the positional-argument path of main; it makes getQuery skip the session join and
   * main delete the CSV at the end.
   */
  private boolean standalone;

  /**
   * Page name to the clicks known for it, sorted by CSS path in sortUnickMap before any dump is
   * matched.
   */
  HashMap<String, ArrayList<ClickInfo>> uniqClickMap = null;
  /**
   * Page name to its templates: index 0 is the base holding the full click list, later entries
   * hold only the clicks added to or removed from it.
   */
  Map<String, ArrayList<PDTemplate>> templateList = null;

  /**
   * Sub-ranges of the requested time that this tool has not yet covered; getQuery builds one
   * select per entry.
   */
  List<TimeSpan> timespans;

  Gson gson = new Gson();

  public ClickBasedTemplateGeneration(long startTime, long endTime, String clientId) {
    this.startTime = startTime;
    this.endTime = endTime;
    this.clientId = clientId;
  }

  public ClickBasedTemplateGeneration() {

  }

  /**
   * Builds one select per time span, joined with UNION, for rows with status bit 2 set, optionally
   * limited to the configured pages. The overall minimum start and maximum end are tracked so
   * NTUtils.getStnQuery gets the whole range; e.g. spans 100–200 and 300–400 give 100 and 400.
   * Outside standalone runs the result is joined with the parent task's session table when it
   * exists, and a configured page-dump count becomes a LIMIT on the whole query.
   */
  private String getQuery() {
    String pageIds = "";
    String unionQuery = "";
    // ALL in any case, or no configured name, means every page; an empty id list from the lookup
    // also leaves the pageid filter off.
    if (speceficPageName != null && !speceficPageName.trim().equalsIgnoreCase("ALL"))
      pageIds = gettingPageIdFromName();
    long tempS=0, tempE=0;
    for (int i=0; i<timespans.size(); i++) {
      TimeSpan timeSpan = timespans.get(i);
      // i==0 seeds the minimum and maximum from the first span, so the zero initial values never
      // win.
      if(i==0 || timeSpan.start < tempS){
        tempS = timeSpan.start;
      }
      if(i==0 || timeSpan.end > tempE){
        tempE = timeSpan.end;
      }
      if (i != 0) {
        unionQuery += " UNION ";
      }
      // The column order sid, pageinstance, pageid, partitionid is read by index in
      // processFromResultSet.
      unionQuery += "select sid, pageinstance, pageid, partitionid from rumpagetable_" + clientId +
          " where navigationstarttime >= " + timeSpan.start + " and navigationstarttime <= " + timeSpan.end + " and (status & 2 != 0) ";
      if (!pageIds.equals(""))
        unionQuery += " and pageid in (" + pageIds + ")";
    }

    String query = unionQuery;
    query = NTUtils.getStnQuery(query, tempS, tempE, new String[]{"rumpagetable"});
    int pdCount = 0;
    // An empty config value leaves pdCount at 0, and then no LIMIT is appended.
    if(!(Config.getValue("nt.templategenerator.pagedump.count")).equals("")) {
      pdCount = Integer.parseInt(Config.getValue("nt.templategenerator.pagedump.count"));
      if(Log.getTcgDebugLevel() > 3)
        Log.tcgLog(className, "getQuery", "pdCount:" + pdCount);
    }
    if(!standalone) {
      // The client id is lowercased for the lookup because PostgreSQL lists unquoted table names
      // in lower case in information_schema.
      boolean isExistTab = checkTable("nttoolsessions_" + Config.getClientId().toLowerCase(), ip);
      if(Log.getTcgDebugLevel() > 3)
        Log.tcgLog(className, "getQuery", "isExistTab is:" + isExistTab);
      if(isExistTab){
        // The inner join keeps only page rows whose sid is among the parent task's sessions,
        // ordered by weight descending so any LIMIT keeps the heaviest sessions.
        query = "select a.* from ( " + query +
            ") as a inner join (select * from nttoolsessions_" + Config.getClientId() + " where parenttaskid = '" + parentTask +
            "') as b on a.sid = b.sid order by weight desc,sid,pageinstance";
      }
    }
    // e.g. a configured count of 500 appends " limit 500".
    query = query + (pdCount > 0 ? " limit " + pdCount : "");
    return query;
  }


  /**
   * Returns true when information_schema lists a table with exactly this name on the controller's
   * database; a null IP falls back to the loopback address. Any connection or query failure is
   * logged and reported as false, so a missing table and an unreachable database look the same to
   * callers.
   */
  public static boolean checkTable(String tableName, String controllerIp) {
    Connection connection = null;
    PreparedStatement preparedStatement = null;
    ResultSet rs = null;
    boolean isExist = false;

    try {
      connection = DriverManager.getConnection("jdbc:postgresql://" + (controllerIp != null ? controllerIp : "127.0.0.1") + ":5432/test?user=appuser&password=");
      String sqlQuery = "SELECT * from information_schema.tables where table_name = ?";
      if(Log.getTcgDebugLevel() > 3)
        Log.tcgLog(className, "checkTable", "query is:"+sqlQuery);
      preparedStatement = connection.prepareStatement(sqlQuery);
      preparedStatement.setString(1, tableName);
      rs = preparedStatement.executeQuery();
      // One row is enough; the loop stops at the first.
      while (rs.next()) {
        isExist = true;
        break;
      }
    } catch (Exception e) {
      Log.tcgStackLog(className, "checkTable", "", e);
    } finally {
      NTQueryUtils.closeDBResources(connection, preparedStatement, rs);
    }
    return isExist;
  }

  /**
   * Turns the comma-separated page names into a comma-separated pageid list by matching each
   * trimmed name, ignoring case, against every loaded page metadata entry. For "Home, Cart" with
   * ids 3 and 7 the result is "3,7"; names with no match add nothing, and several entries sharing
   * one name each add their id.
   */
  private String gettingPageIdFromName() {
    String[] pageNames = speceficPageName.split(",");
    String pageIds = "";
    for (String pageName : pageNames) {
      for (PageMetaDataEntry pageMetaDataEntry : NVMetaData.pageMap.values()) {
        if (pageMetaDataEntry.getName().equalsIgnoreCase(pageName.trim())) {
          if (!pageIds.equals(""))
            pageIds += "," + pageMetaDataEntry.getPageid();
          else
            pageIds += pageMetaDataEntry.getPageid();
        }
      }
    }
    return pageIds;
  }

  /**
   * Runs the built query on the data source's database and hands the result set to
   * processFromResultSet; a failure in either is logged and recorded as the task's error message
   * instead of being thrown.
   */
  private void fetchFromQuery() {
    writeInCurrentSubtaskFile(parentTask, TASKID, "fetching data from db");
    Log.tcgLog(className, "fetchFromQuery", "fetching data from db for " +className);
    String query = getQuery();
    if (Log.getTcgDebugLevel() > 3) {
      Log.tcgLog(className, "fetchFromQuery", "Query - " + query);
    }
    Connection connection = null;
    PreparedStatement statement = null;
    ResultSet resultSet = null;

    String[] sortEnabledTab = {"RUMSESSIONTABLE", "RUMPAGETABLE", "NVCUSTOMMETRICSTABLE", "NVEVENTSRECORDTABLE",
        "NVPAGEAGGREGATETABLE", "NVSESSIONAGGREGATETABLE", "nvjserrortable", "nvusertimingtable", "NVSessEntryPgAggTable", "rumuseractiontable"};

    try {
      Class.forName("org.postgresql.Driver");
      connection = DriverManager.getConnection("jdbc:postgresql://" + ip + ":5432/test?user=appuser&password=");
      // A scrollable result set is required: processFromResultSet jumps to the last row to count
      // rows and rewinds with beforeFirst several times.
      statement = connection.prepareStatement(query, ResultSet.TYPE_SCROLL_SENSITIVE, ResultSet.CONCUR_UPDATABLE);
      resultSet = statement.executeQuery();

      NTUtils.getStnQuery(query, startTime, endTime, sortEnabledTab);
      processFromResultSet(resultSet);
    } catch (Exception e) {
      Log.tcgStackLog(className, "fetchFromQuery", "", e);
      // e.g. no split factor for a partition (no page dumps on the host, or the host not answering):
      // the task's progress carries the failure
      updateErrorMessageInFileAndTable(parentTask, TASKID, csvFilePath, "page dumps not processed: " + e);
    } finally {
      NTQueryUtils.closeDBResources(connection, statement, resultSet);
    }
  }

  /**
   * Keeps the page's known clicks whose CSS path is found in the dump, in their sorted order, and
   * passes them on to be matched against the page's templates. Pages with no known clicks are
   * skipped entirely, and a click whose search throws is logged and treated as absent.
   */
  private void checkForTemplate(PageDump pdump, String pageName, String pagedumpPath) {
    ArrayList<ClickInfo> clickable = uniqClickMap.get(pageName);
    if (clickable == null)
      return;

    ArrayList<ClickInfo> sel = new ArrayList<ClickInfo>();
    for (ClickInfo cInfo: clickable) {
      try {
        if (pdump.search(cInfo.getCssPath()) != null) {
          sel.add(cInfo);
        }
      } catch (Exception e) {
        Log.tcgStackLog(className, "checkForTemplate", "", e);
      }

    }
    checkAndAddTemplate(sel, pageName, pagedumpPath);
  }

  /**
   * Walks the base template's click list and sel together as a sorted merge on CSS path, so both
   * must be sorted the same way. Clicks only in sel go to excess and clicks only in the base go to
   * less; e.g. base a,c,d and sel a,b,d,e give excess b,e and less c. Both outputs come out
   * sorted, which getTempalteFromDiff relies on when comparing position by position.
   */
  public void getDiffFromBaseline(ArrayList<ClickInfo> sel, ArrayList<ClickInfo> excess, ArrayList<ClickInfo> less, ArrayList<PDTemplate> tmFmQuery) {
    ArrayList<ClickInfo> base = tmFmQuery.get(0).clickable;
    int i=0, j=0;
    while (i < base.size() && j < sel.size()) {
      int r = base.get(i).getCssPath().compareTo(sel.get(j).getCssPath());
      if (r == 0) {
        i++;
        j++;
      }
      else if (r > 0) {
        excess.add(sel.get(j));
        j++;
      }
      else {
        less.add(base.get(i));
        i++;
      }
    }
    // Whatever remains of either list after the merge has no partner and is added whole.
    if (i != base.size()) {
      for (/*i already set*/; i<base.size(); i++) {
        less.add(base.get(i));
      }
    }
    if (j != sel.size()) {
      for (/*j already set*/; j<sel.size(); j++) {
        excess.add(sel.get(j));
      }
    }
  }

  /**
   * Looks, from index 1 on, for a variant whose added and removed lists equal excess and less
   * element by element by CSS path. On a match its frequency grows by count and its index is
   * returned; a dump identical to the base returns 0 with no frequency change, and no match
   * returns -1.
   */
  public int getTempalteFromDiff(ArrayList<ClickInfo> excess, ArrayList<ClickInfo> less,
                                 ArrayList<PDTemplate> tmFmQuery, int count) {
    if (excess.size() == 0 && less.size() == 0)
      return 0;
    for (int i=1; i<tmFmQuery.size(); i++) {
      PDTemplate pdt = tmFmQuery.get(i);
      // Sizes are compared first so the positional loop never reads past the template's list.
      if (excess.size() == pdt.getAddedToBase().size()) {
        ArrayList<ClickInfo> tmpExcess = excess;
        ArrayList<ClickInfo> tmpTemplateExcess = pdt.getAddedToBase();
        int j=0;
        for (; j<tmpExcess.size(); j++) {
          ClickInfo cif1 = tmpExcess.get(j);
          ClickInfo cif2 = tmpTemplateExcess.get(j);
          if (!cif1.getCssPath().equals(cif2.getCssPath()))
            break;
        }

        // j reaches the size only when every added click matched.
        if (j == tmpExcess.size() && less.size() == pdt.getRemovedToBase().size()) {
          ArrayList<ClickInfo> tmpLess = less;
          ArrayList<ClickInfo> tmpTemplateLess = pdt.getRemovedToBase();
          int k=0;
          for (; k<tmpLess.size(); k++) {
            ClickInfo cif1 = tmpLess.get(k);
            ClickInfo cif2 = tmpTemplateLess.get(k);
            if (!cif1.getCssPath().equals(cif2.getCssPath()))
              break;
          }
          if (k == tmpLess.size()) {
            pdt.frequency = pdt.getFrequency()+count;
            return i;
          }
        }
      }
    }
    return -1;
  }

  /**
   * The first dump seen for a page becomes its base template with frequency 1 and the full click
   * list. Later dumps are diffed against that base; a matching variant just gains frequency,
   * otherwise a new variant storing only the added and removed clicks and this dump's path is
   * appended.
   */
  private void checkAndAddTemplate(ArrayList<ClickInfo> sel, String pageName, String pagedumpPath) {
    ArrayList<PDTemplate> tmFmQuery = this.templateList.get(pageName);
    if (tmFmQuery == null) {
      tmFmQuery = new ArrayList<PDTemplate>();
      this.templateList.put(pageName, tmFmQuery);

      PDTemplate pdt = new PDTemplate();
      pdt.setBaseTemplate(true);
      pdt.pagedump = pagedumpPath;
      pdt.setClickable(sel);
      pdt.setFrequency(1);
      pdt.setType("ClickBased");
      tmFmQuery.add(pdt);
      return;
    }

    ArrayList<ClickInfo> excess = new ArrayList<ClickInfo>();
    ArrayList<ClickInfo> less = new ArrayList<ClickInfo>();
    getDiffFromBaseline(sel, excess, less, tmFmQuery);
    int j = getTempalteFromDiff(excess, less, tmFmQuery, 1);
    // A result of 0, the base itself, also adds nothing, so dumps identical to the base never
    // create a variant.
    if (j == -1) {
      PDTemplate pdt = new PDTemplate();
      pdt.pagedump = pagedumpPath;
      pdt.setAddedToBase(excess);
      pdt.setRemovedToBase(less);
      pdt.setFrequency(1);
      tmFmQuery.add(pdt);
    }
  }

  /**
   * Reads every row once to record partitions, asks the data source for each partition's split
   * factor, optionally downloads missing dumps, then walks the rows again to load each page dump
   * and match it to templates. A dump's path is
   * partition/hpdId/snapshot/NN/capture_sid_pageinstance, where NN is sid modulo the partition's
   * split factor plus one, zero-padded; e.g. sid 12345 with factor 8 gives 12345 % 8 = 1, so
   * folder 02.
   */
  private void processFromResultSet(ResultSet resultSet) {
    if (Log.getTcgDebugLevel() > 3)
      Log.tcgLog(className, "processFromResultSet", "Method called" + resultSet);
    // Remote controller layout; it stays the read location only when no download happens.
    String baseDir = "/home/appuser/" + pdController + "/hpd/rum/";
    // main sets HPD_ROOT as a system property (Config.getHPDRootPath), not in the environment
    String newBaseDir = Config.getHPDRootPath() + "/rum/";
    if(Log.getTcgDebugLevel() > 3)
      Log.tcgLog(className, "processFromResultSet", "baseDir is:"+baseDir);

    String pageName = "";
    long timeTaken = 0;
    int count2 = 0;
    int i = 0;
    int size = 0;  // to get the resultset size
    String subfolder = "";
    try
    {
      // Jumping to the last row gives the row count, so the arrays can be sized before the cursor
      // is rewound; an empty result leaves size 0.
      if (resultSet.last()) {
        size = resultSet.getRow(); // get row id and store in size
      }
      resultSet.beforeFirst(); // initialize cursor before first row
      partitionArray = new String[size];
      String[][] fetchedRows = new String[size][3];
      while (resultSet.next()) {
        partitionArray[i] = resultSet.getString(4);
        fetchedRows[i][0] = resultSet.getString(1);
        fetchedRows[i][1] = resultSet.getString(2);
        fetchedRows[i][2] = resultSet.getString(4);
        i++;
      }
      rows = fetchedRows;
    } catch (SQLException e) {
      e.printStackTrace();
    }
    Log.tcgLog(className, "processFromResultSet", "partitionArray :" + partitionArray+ " ,arr : " + gson.toJson(rows));
    // Only the recorded partition ids are sent; the reply maps each to its split factor.
    try {
      splitFactors = NTUtils.makeCalltoDS(partitionArray, fullRemoteAddress);
    } catch (Exception e) {
      e.printStackTrace();
    }
    Log.tcgLog(className, "processFromResultSet", "arr : " + rows.length);
    Log.tcgLog(className, "processFromResultSet", "mm : " + splitFactors);
    // Every row's partition is checked here before any download: a missing split factor makes
    // parseInt throw out of this method to fetchFromQuery's handler.
    for (i = 0; i < rows.length; i++) {
      long sid = Long.parseLong(rows[i][0]);
      int modValue = Integer.parseInt(splitFactors.get(rows[i][2]));

      // Calculate subfolder index and pad with leading zero if needed
      subfolder = String.format("%02d", (sid % modValue) + 1);
    }
    if(Log.getTcgDebugLevel() > 1)
      Log.tcgLog(className, "processFromResultSet", "page name map size is:" + NVMetaData.pageMap.size());

    try {

      if (remoteController) {  // download
        Log.tcgLog(className, "processFromResultSet", "downloading pagedumps for "+className);
        writeInCurrentSubtaskFile(parentTask, TASKID, "downloading pagedumps");

        Map<String, ArrayList<String>> pdMap = new HashMap<String, ArrayList<String>>();
        // The data source's own list always exists, so rows with no cluster slave can be added to
        // it without a check.
        pdMap.put(ip, new ArrayList<String>());
        int tempCount1 = 0;
        Map<Integer, NTClusterSlaveInfo> slaveDetails = NTPagedumpDownloadClusterResolver.getSlaveIdDetail(clientId,ip);
        ArrayList<String> listString = new ArrayList<String>();

        // the rows were read once above: start again from the first
        resultSet.beforeFirst();
        // Each row not yet on local disk is routed to the machine holding its dump: the cluster
        // slave for its sid when known, else the data source's controller.
        while (resultSet.next()) {
          // the snapshot folder of each row follows its own sid and partition
          subfolder = String.format("%02d", (resultSet.getLong(1) % Integer.parseInt(splitFactors.get(resultSet.getString(4)))) + 1);
          String pagedumpFile = resultSet.getString(4) + "/" + NTUtils.getHpdId(resultSet.getString(1)) +
                  "/snapshot/" + subfolder + "/capture_" + resultSet.getString(1) + "_" + resultSet.getInt(2);

          //checking file existence
          if (new File(newBaseDir + pagedumpFile + ".gz").exists() || new File(newBaseDir + pagedumpFile).exists()) {
            continue;
          }

          // With no cluster slaves, or none for this sid, the dump is fetched from the data
          // source's controller path.
          if (slaveDetails.size() > 0) {
            int slaveId = NTPagedumpDownloadClusterResolver.getSlaveId(resultSet.getString(1));
            if(slaveDetails.get(slaveId) != null) {
              String remoteIP = slaveDetails.get(slaveId).getTomcatIp();
              String rController = slaveDetails.get(slaveId).getControllerName();
              if (pdMap.get(remoteIP) == null) {
                pdMap.put(remoteIP, new ArrayList<String>());
              }
              // Slave paths use the slave's own controller name in place of pdController.
              String fullPath = "/home/appuser/" + rController + "/hpd/rum/" + pagedumpFile;
              pdMap.get(remoteIP).add(fullPath);
              tempCount1++;
              continue;
            }
          }
          String fullPath = baseDir + pagedumpFile;
          pdMap.get(ip).add(fullPath);
          tempCount1++;
        }
        Log.tcgLog(className, "processFromResultSet", "Number of Machines: " + pdMap.size() + " , Overall pagedump count is: " + tempCount1);

        NTPagedumpDownloadProgress progressObj = new NTPagedumpDownloadProgress();


        // One download thread per machine with work, all sharing one progress object.
        List<Thread> pdtList = new ArrayList<Thread>();
        for (Map.Entry<String, ArrayList<String>> entry : pdMap.entrySet()) {
          if (entry.getValue().size() > 0) {
            NTPagedumpDownloadManager pdt = new NTPagedumpDownloadManager(entry.getKey(), entry.getValue(), 0, progressObj);
            Thread t = new Thread(pdt);
            pdtList.add(t);
            t.start();
          }
        }
        // The progress display thread is started only when downloads run, and stopped after every
        // download thread has been joined.
        if(pdtList.size() > 0) {
          //  show progress
          NTPagedumpDownloadProgressShow progressShowObj = new NTPagedumpDownloadProgressShow(progressObj, tempCount1, this);
          Thread t = new Thread(progressShowObj);
          t.start();
          for (Thread tcurr : pdtList) {
            try {
              tcurr.join();
            } catch (InterruptedException e) {
              Log.tcgStackLog(className, "processFromResultSet", "", e);
            }
          }
          try{
            progressShowObj.stop();
          }catch(Exception ex){
            Log.tcgStackLog(className, "processFromResultSet", "", ex);
          }
        }
        Log.tcgLog(className, "processFromResultSet", "All threads of pagedump downloaded are completed");
        // After downloading, dumps are read from the local HPD root instead of the remote
        // controller path.
        baseDir = newBaseDir;
        resultSet.beforeFirst();
      }
      if(Log.getTcgDebugLevel() > 3)
        Log.tcgLog(className, "processFromResultSet", "new base dir is:"+baseDir);

      int totalCount = 0;
      if (resultSet.last()) {
        totalCount = resultSet.getRow();
      }

      resultSet.beforeFirst();

      updateFile(true, null, TASKID, Collections.singletonMap(2, "40"), csvFilePath);
      Log.tcgLog(className, "processFromResultSet", "processing records for "+className);
      writeInCurrentSubtaskFile(parentTask, TASKID, "processing records");
      int progressFrom = 40;
      // Updates fire every twentieth of the rows, moving from 40 toward 90; e.g. 200 rows give
      // interval 10, and at row 100 the value is 40 + 100*50/200 = 65. With fewer than 20 rows
      // interval is 0 and the guard skips updates, which also avoids a modulo by zero.
      int interval = totalCount / 20;
      int tempCount = 0;
      while (resultSet.next()) {

        //updating the progress of tool in percentage
        tempCount++;
        if (interval > 0 && tempCount % interval == 0) {
          int Percent = progressFrom + (tempCount * 50 / totalCount);
          updateFile(true, null, TASKID, Collections.singletonMap(2, "" + Percent), csvFilePath);

        }

        subfolder = String.format("%02d", (resultSet.getLong(1) % Integer.parseInt(splitFactors.get(resultSet.getString(4)))) + 1);
        String pagedumpFile = baseDir + resultSet.getString(4) + "/" + NTUtils.getHpdId(resultSet.getString(1))
                +"/snapshot/"+subfolder+"/capture_" + resultSet.getString(1) + "_"+resultSet.getInt(2);
        Log.tcgLog(className, "processFromResultSet", "template file dir name ==>: " + pagedumpFile);
        // A dump that cannot be loaded is counted as not found and skipped.
        PageDump pageDump = PageDumpUtil.fileToPageDump(pagedumpFile);
        if (pageDump == null) {
          count2++;
          continue;
        }

        int key = resultSet.getInt(3);
        // Rows whose pageid is not in the loaded metadata are skipped, since templates are keyed
        // by page name.
        PageMetaDataEntry value = NVMetaData.pageMap.get(key);
        if (value == null)
          continue;

        checkForTemplate(pageDump, value.getName(), pagedumpFile);
      }
    } catch (Exception e) {
      Log.tcgStackLog(className, "processFromResultSet", "", e);

    }
    if(Log.getTcgDebugLevel() > 3)
      Log.tcgLog(className, "processFromResultSet", "not found pagedumps count is: " + count2);
  }

  /**
   * POSTs the partition ids as a JSON array to the data source's split-factor endpoint and parses
   * the reply into a map of partition id to split factor. Reply lines are trimmed and concatenated
   * before parsing. Failures while opening or writing the request are thrown; failures while
   * reading or parsing the reply are logged and give null.
   */
  public Map<String, String> makeCalltoDS(String[] ipArray, String ip) throws Exception{
    Gson gson = new Gson();
  	Log.tcgLog(className, "makeCalltoDS", "Method called with ip "+ip);

    // ip must already carry scheme, host and port, as the path is appended directly.
    String urlStr = ip + "/netvision/rest/webapi/get_pd_split_factor";
    URL url = new URL(urlStr);
    HttpURLConnection con = (HttpURLConnection)url.openConnection();

    con.setRequestMethod("POST");
    con.setRequestProperty("Content-Type", "application/json");
    con.setDoOutput(true);

    String jsonInputString = gson.toJson(ipArray);
    Log.tcgLog(className, "makeCalltoDS", "jsonInputString "+jsonInputString);
    try (OutputStream os = con.getOutputStream()) {
      byte[] input = jsonInputString.getBytes("utf-8");
      os.write(input, 0, input.length);
    }
    try(BufferedReader br = new BufferedReader(
        new InputStreamReader(con.getInputStream(), "utf-8"))) {
      StringBuilder response = new StringBuilder();
      String responseLine = null;
      while ((responseLine = br.readLine()) != null) {
        response.append(responseLine.trim());
      }

      Type mapType = new TypeToken<Map<String, String>>(){}.getType();
      Map<String, String> map = gson.fromJson(response.toString(), mapType);
      return map;
    }catch (Exception e){
      Log.tcgLog(className, "makeCalltoDS", "Exception "+e);
      e.printStackTrace();
    }
    return null;
  }

  /**
   * Logs, for each machine, the full paths queued for download, one per line.
   */
  public static void printPagedumpsToBeDownloaded(Map<String, ArrayList<String>> pdMap) {
    for (Map.Entry<String, ArrayList<String>> entry: pdMap.entrySet()) {
      String pagedumpsToBeDownload = "";
      ArrayList<String> currArrayList = entry.getValue();
      for (String currPd: currArrayList) {
        pagedumpsToBeDownload += currPd + System.lineSeparator();
      }
      Log.tcgLog(className, "printPagedumpsToBeDownloaded", "Pagedump list for machine: " + entry.getKey() + " is:" + System.lineSeparator() + pagedumpsToBeDownload);
    }
  }

  /**
   * Sorts each page's clicks by CSS path, the order that the merge in getDiffFromBaseline and the
   * positional comparisons in getTempalteFromDiff depend on; it must run before any dump is
   * processed.
   */
  private void sortUnickMap() {
    for (String key : uniqClickMap.keySet()) {
      Collections.sort(uniqClickMap.get(key), new Comparator<ClickInfo>(){
        @Override
        public int compare(ClickInfo o1, ClickInfo o2) {
          return o1.getCssPath().compareTo(o2.getCssPath());
        }
      });
    }

  }

  /**
   * Reads the page-name-to-clicks JSON under the NS_WDIR environment directory. Any read or parse
   * failure is logged and, like an empty file, leaves an empty map, so every page is later skipped
   * in checkForTemplate.
   */
  private void loadUnickClick() {
    String clickFilePath = System.getenv("NS_WDIR")+"/webapps/sys/nettest/UniqueClicks.json";
    try {
      BufferedReader br = new BufferedReader(new InputStreamReader(new FileInputStream(clickFilePath), "UTF-8"));
      Gson gson = new Gson();
      uniqClickMap = gson.fromJson(br, new TypeToken<HashMap<String, ArrayList<ClickInfo>>>() {
      }.getType());
    } catch (Exception e) {
      Log.tcgStackLog(className, "loadUnickClick", "", e);
    }
    if(uniqClickMap == null)
      uniqClickMap = new HashMap<String, ArrayList<ClickInfo>>();
  }

  /**
   * Copies a template's dump into templateDir under its bare file name and returns that name,
   * trying the plain file first and the .gz form second; e.g. /a/b/capture_5_2 becomes
   * capture_5_2. It returns null when either form already exists there, when neither source
   * exists, or when copying fails, and the caller then keeps the template's old path.
   */
  private String copyPageDump(String pd, String templateDir) {
    File p = new File(pd);
    String fileName = pd.substring(pd.lastIndexOf("/") + 1, pd.length());
    try {
      // Existing copies are never overwritten.
      if(new File(templateDir+fileName).exists() || new File(templateDir+fileName+".gz").exists())
        return null;
      if (p.exists()) {
        Files.copy(p.toPath(), new FileOutputStream(new File(templateDir+fileName)));
        return fileName;
      } else {
        p = new File(pd + ".gz");
        if (p.exists()) {
          Files.copy(p.toPath(), new FileOutputStream(new File(templateDir+fileName+".gz")));
          return fileName + ".gz";
        } else
          return null;
      }
    } catch (Exception e) {
      Log.tcgStackLog(className, "copyPageDump", "Exception in moving pagedump", e);
    }

    return null;
  }

  /**
   * Saves each page's templates after dropping variants below threshold, keeping the base at index
   * 0 regardless; for threshold 3 and frequencies 1,5,2,3 the templates at 0, 1 and 3 remain.
   * Templates with a dump path get ids in list order and their dump copied into the templates
   * directory.
   */
  private void dumpTemplateList() {
    if (Log.getTcgDebugLevel() > 3)
      Log.tcgLog(className, "dumpTemplateList", "Method called");

    // templates are saved in NS_WDIR/webapps/sys/nettest/templates/, where TemplateAssignment,
    // NTCoverage and NTScreenShot read them

    String templateDir = System.getenv("NS_WDIR")+"/webapps/sys/nettest/templates/";
    if (Log.getTcgDebugLevel() > 2) {
      Log.tcgLog(className, "dumpTemplateList", "templateDir is:" + templateDir);
    }

    // check if this directory does not exits then create it.
    File dir = new File(templateDir);
    if (!dir.exists())
      dir.mkdirs();

    for (String key : this.templateList.keySet()) {
      // Pages with no templates produce no save call.
      if (this.templateList.get(key) == null || this.templateList.get(key).size() == 0)
        continue;
      Log.tcgLog(className, "dumpTemplateList", "this.templateList.get(pageName):"+this.templateList.get(key));

      // removing the templates with frequency less than threshold, the base template is always kept
      PDTemplateList pdTempList = new PDTemplateList();
      pdTempList.pagename = key;
      pdTempList.templates = this.templateList.get(key);
      ArrayList<PDTemplate> finalTList = new ArrayList<PDTemplate>();
      for (int i = 0; i < pdTempList.templates.size(); i++) {
        if (i == 0 || pdTempList.templates.get(i).frequency >= this.threshold) {
          finalTList.add(pdTempList.templates.get(i));
        }
      }
      pdTempList.templates = finalTList;

      // Ids skip templates without a dump path, so they stay consecutive among those that have
      // one.
      int i = 0;
      for (PDTemplate tmp: pdTempList.templates) {
        if (tmp.pagedump == null)
          continue;
        tmp.id = i++;
        String fileName = copyPageDump(tmp.pagedump, templateDir);
        if (fileName != null)
          tmp.pagedump = fileName;
      }
      TemplateUtility.saveTemplate(templateDir, pdTempList, key, this.merge);
    }
  }

  /**
   * Runs the steps in the order they depend on: page metadata first, since page ids are mapped to
   * names; clicks loaded and sorted before any dump is matched; saved templates loaded before new
   * dumps are counted against them; then fetching and processing; then saving.
   */
  public void start() {
    if(Log.getTcgDebugLevel() > 3)
      Log.tcgLog(className, "start", "Method called");

    // The data source IP is passed only for a remote controller; otherwise metadata is loaded
    // without one.
    NVMetaData.init(clientId, remoteController ? ip : null, null);
    writeInCurrentSubtaskFile(parentTask, TASKID, "Loading Unique Clicks");
    loadUnickClick();
    sortUnickMap();

    if (this.merge) {
      Log.tcgLog(className, "start", "Loading old templates");
      writeInCurrentSubtaskFile(parentTask, TASKID, "Loading old templates");
      this.templateList = TemplateUtility.parseTemplates(System.getenv("NS_WDIR")+"/webapps/sys/nettest/templates/");
      Log.tcgLog(className, "start", "old templates loaded with size :"+this.templateList.size()+
          ", Initially templates size is:"+ TemplateUtility.initialTemplates.entrySet().stream().map(e -> e.getKey()+" -> "+ e.getValue()+", ").collect(Collectors.joining()));
    }
    //updating in csv file and table the progress of tool
    updateFile(true, null, TASKID, Collections.singletonMap(2, "10"), csvFilePath);

    fetchFromQuery();
    updateFile(true, null, TASKID, Collections.singletonMap(2, "90"), csvFilePath);

    Log.tcgLog(className, "start", "saving templates");
    writeInCurrentSubtaskFile(parentTask, TASKID, "saving templates");
    dumpTemplateList();
  }

  /**
   * Accepts two argument forms: twelve or more arguments are read as -c -s -e -i -t -f -v -p
   * options with values; otherwise the first three are a data source name and start and end times,
   * which register a standalone task of its own. Either way it then skips time already covered by
   * earlier runs, records the task, resolves the controller and configuration, runs start and
   * marks the task complete.
   */
  public static void main(String[] args) {
    String baseDir = System.getProperty("NS_WDIR");
    // HPD_ROOT is built from the NS_WDIR system property, while other methods read NS_WDIR from
    // the environment.
    System.setProperty("HPD_ROOT", baseDir + "/hpd");
    ClickBasedTemplateGeneration tool = new ClickBasedTemplateGeneration();

    // Twelve arguments fit six option-value pairs; options not given keep their field defaults.
    if (args.length >= 12) {
      GetOpt getOpt = new GetOpt(args, "c:s:e:i:t:f:v:p:");
      int ch;
      try {
        while((ch = getOpt.getNextOption()) != -1) {
          switch (ch) {
            case 'c':
              tool.clientId = getOpt.getOptionArg();
              break;
            case 's':
              // Quotes around the value are stripped before parsing.
              tool.startTime = Long.parseLong(getOpt.getOptionArg().replaceAll("'",""));
              break;
            case 'e':
              tool.endTime = Long.parseLong(getOpt.getOptionArg().replaceAll("'",""));
              break;
            case 'i':
              tool.ip = getOpt.getOptionArg();
              break;
            case 't':
              tool.parentTask = getOpt.getOptionArg().replaceAll("'","");
              break;
            case 'f':
              tool.fullRemoteAddress = getOpt.getOptionArg();
              break;
            case 'v':
              tool.csvFilePath = getOpt.getOptionArg().replaceAll("'","");
              break;
            case 'p':
              tool.productKey = getOpt.getOptionArg();
              break;
          }
        }
      }catch (Exception e) {
        Log.tcgStackLog(className, "main", "Exception in reading arguments ", e);
      }
    }
    // at least three arguments are required
    else if (args.length < 3 || args[0] == null || args[1] == null || args[2] == null) {
      System.out.println("please enter all agruments in order: dataSourceName startTime endTime");
      Log.tcgLog(className, "main", "please enter all agruments in order: dataSourceName startTime endTime");
      return;
    }
    else {
      long timeStamp = System.currentTimeMillis();
      args[1] = args[1].replace("'", "");
      args[2] = args[2].replace("'", "");
      String s = "";
      for (int i = 0; i < args.length; i++) s += "arg " + i + " is " + args[i] + "  ";
      Log.tcgLog(className, "main", s);
      if (args.length > 5 && args[5] != null)
        Log.tcgLog(className, "main", args[5]);

      try {
        SimpleDateFormat dateFormat = new SimpleDateFormat("MM/dd/yyyy HH:mm:ss");
        // Parsing only checks the format; the parsed value is not kept.
        dateFormat.parse(args[1]);
      } catch (ParseException e) {
        System.out.println("start time must be in format: MM/dd/yyyy HH:mm:ss");
        Log.tcgStackLog(className, "main", "Exception is parsing start time. it must be in format: MM/dd/yyyy HH:mm:ss", e);
        return;
      }

      try {
        SimpleDateFormat dateFormat = new SimpleDateFormat("MM/dd/yyyy HH:mm:ss");
        dateFormat.parse(args[2]);
      } catch (ParseException e) {
        System.out.println("end time must be in format: MM/dd/yyyy HH:mm:ss");
        Log.tcgStackLog(className, "main", "Exception is parsing end time. it must be in format: MM/dd/yyyy HH:mm:ss", e);
        return;
      }
      final NTTimeFilter timeFilter = new NTTimeFilter();
      timeFilter.setStartTime(args[1]);
      timeFilter.setEndTime(args[2]);

      int TIME_DIFF = tool.getDelta();
      // Times go from milliseconds to seconds, through getTimeOfCluster with the cluster delta,
      // and are then shifted by the configured epoch difference.
      tool.startTime =  tool.getTimeOfCluster(timeFilter.getStartTimeInMS() / 1000, TIME_DIFF, false) - Config.getCavEpochDiff();
      tool.endTime = tool.getTimeOfCluster(timeFilter.getEndTimeInMS() / 1000, TIME_DIFF, true) - Config.getCavEpochDiff();

      // A null reply means the data source name is unknown or not configured.
      String[] retArg = tool.runStandaloneTool(args[0]);
      if (retArg == null) {
        System.out.println("data Source: " + args[0] + " is incorrect or Not configured. Returning ...");
        Log.tcgLog(className, "main", "data Source: " + args[0] + " is incorrect or Not configured. Returning ...");
        return;
      }

      tool.parentTask = retArg[0];
      tool.csvFilePath = retArg[1];
      tool.clientId = retArg[2];
      tool.ip = retArg[3];
      tool.fullRemoteAddress = retArg[4];
      // runStandaloneTool gives five fields (no product key): productKey keeps its default
      String log = tool.startTime+" "+tool.endTime+" ";
      for (String s1 : retArg) {
        log += s1+" ";
      }
      // Writes the task's first pipe-separated CSV row with zero progress, the times, the logged
      // arguments and the start timestamp.
      tool.updateFile(false, tool.parentTask+"|"+TASKID+"|"+0+"|"+0+"|"+tool.startTime+"|"+ tool.endTime +"||"+
          log+"|"+timeStamp+"||0|0"+System.lineSeparator(), -1, null, tool.csvFilePath);

      tool.standalone = true;
    }
    if(Log.getTcgDebugLevel() > 1) {
      Log.tcgLog(className,"", "templat generator args clientId:"+ tool.clientId + " startTime:" + tool.startTime +" endTime:" + tool.endTime + " ip:" + tool.ip +
          " csvFilePath:" + tool.csvFilePath + " parentTask:"+tool.parentTask+ " fullRemoteAddress:" + tool.fullRemoteAddress);
    }

    Log.tcgLog(className, "main", "checking same or superset time task exists for "+className);
    // A run covering the same or a wider range already exists, so this task is marked done without
    // doing any work.
    if(tool.checkTaskRunningWithExactOrSuperSetTime(TASKID, tool.startTime, tool.endTime)) {
      Log.tcgLog(className, "main", "Exact same or superset of task exists. Returning ...");
      tool.updateTaskCompletedInFile(TASKID, tool.csvFilePath);
      if(tool.standalone)tool.deleteCsv(tool.parentTask);
      return;
    }
    Log.tcgLog(className, "main", "checking overlapping time task for "+className);
    tool.checkTaskRunningWithOverlappingTime(TASKID, tool.startTime, tool.endTime);

    // Only the sub-ranges this tool has not yet processed are queried; none left means nothing to
    // do.
    tool.timespans = tool.findDurationsThatHaveNotRunTools(TASKID, tool.startTime, tool.endTime);
    if(Log.getTcgDebugLevel() > 2)
      Log.tcgLog(className, "main", "TimeSpan size is:"+tool.timespans.size());

    if (tool.timespans.size() == 0) {
      Log.tcgLog(className, "main", "template generator tool have already run between this time duration. Returning ...");
      tool.updateTaskCompletedInFile(TASKID, tool.csvFilePath);
      if(tool.standalone)tool.deleteCsv(tool.parentTask);
      return;
    }
    String log = tool.timespans.stream().map(t -> "From " + tool.TimestampToFormatedString(t.start) + " To " +tool.TimestampToFormatedString(t.end)).collect(Collectors.joining(" AND "));
    Log.tcgLog(className, "main", "Running "+className+" tool " + log);
    // making initial entry for this task
    tool.makeInitialEnrtyForATaskInTable(tool.parentTask, TASKID, tool.startTime, tool.endTime);
    // Local when ip is the loopback or this machine's address; any other address turns on
    // page-dump downloads.
    tool.remoteController = !tool.ip.equals("127.0.0.1") && !tool.ip.equals(Config.getCurrentMachineIp());
    tool.pdController = Config.getPagedumpControllerName(tool.fullRemoteAddress, tool.productKey);
    Log.tcgLog(className, "main", "remoteController is:"+tool.remoteController+"pagedumpe controller name is:"+tool.pdController);
    // Without a controller name no dump path can be built, so the task ends with an error message.
    if (tool.pdController == null) {
      Log.tcgLog(className, "main", "Tomcat of data source is not running OR tomcatPort/Protocol of data source is not configured properly. Returning ...");
      tool.updateErrorMessageInFileAndTable(tool.parentTask, TASKID, tool.csvFilePath, "pagedump Conrtoller is null");
      tool.updateTaskCompleteInFileAndTable(tool.parentTask, TASKID, tool.csvFilePath);
      if(tool.standalone)tool.deleteCsv(tool.parentTask);
      return;
    }
    // Config values are applied only when non-empty; a set value replaces the field default.
    if(!(Config.getValue("nt.templategenerator.threshold")).equals(""))
      tool.threshold = Integer.parseInt(Config.getValue("nt.templategenerator.threshold"));

    if(!(Config.getValue("nt.templategenerator.pages")).equals(""))
      tool.speceficPageName = String.valueOf(Config.getValue("nt.templategenerator.pages"));

    if(Log.getTcgDebugLevel() > 1)
      Log.tcgLog(className, "main", "threshold:"+tool.threshold+" specificPageName:"+tool.speceficPageName);

    // The task is marked complete after start returns, and a standalone run's CSV is then removed.
    tool.start();
    tool.updateTaskCompleteInFileAndTable(tool.parentTask, TASKID, tool.csvFilePath);
    if(tool.standalone)tool.deleteCsv(tool.parentTask);


  }
}
