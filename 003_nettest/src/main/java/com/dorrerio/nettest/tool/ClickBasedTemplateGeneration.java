/*
 * Builds click-based page templates from recorded page dumps. Each dump is classified by which of
 * a page's recorded unique-click CSS paths it contains. Page instances with dumps come from
 * PostgreSQL for the time spans this tool has not yet covered; the first dump seen for a page
 * becomes its base template with the full sorted clickable list. Each later dump becomes a diff
 * (added and removed clickables) against that base, and a diff equal to an existing one only
 * raises that template's frequency. When the data source is on another machine, missing dumps are
 * first downloaded in parallel, one thread per host. main validates arguments and skips spans
 * already covered, then start loads clicks and old templates, processes the records, and writes
 * templates that meet the frequency threshold, reporting progress percentages to the task CSV
 * file.
 */
package com.dorrerio.nettest.tool;

import com.dorrerio.nettest.core.NTTask;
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
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

public class ClickBasedTemplateGeneration extends NTTask
{
  private final static String className = "ClickBasedTemplateGeneration";
  /**
   * Identifies this tool in the task CSV and task-table calls (updateFile,
   * writeInCurrentSubtaskFile, checkTaskRunningWithExactOrSuperSetTime and others).
   */
  final static int TASKID = 4; 
  private String parentTask;
  private String clientId;
  /**
   * Comma-separated page names read from config "nt.templategenerator.pages"; null or "ALL" (any
   * case) means every page is queried.
   */
  private String speceficPageName; 
  /**
   * Controller name from Config.getPagedumpControllerName; main stops the run when it is null, and
   * processFromResultSet uses it to build the controller's dump directory.
   */
  private String pdController = null;
  /**
   * Host for both the database connection and the default dump source; remoteController becomes
   * true when it differs from loopback and from the current machine IP.
   */
  private String ip = "127.0.0.1";
  private String fullRemoteAddress;
  String csvFilePath;
  private long startTime;
  private long endTime;
  /**
   * Minimum frequency a non-base template needs to be written by dumpTemplateList; the default 0
   * keeps every template.
   */
  private int threshold = 0;
  private boolean remoteController = false;
  /**
   * When true, start loads existing templates from disk and saveTemplate receives the flag, so new
   * results are combined with earlier runs.
   */
  private boolean merge = true;
  //This is set when this process is started without NetTest i.e via command line.
  private boolean standalone;
  
  /**
   * Page name to its recorded clicks; sortUnickMap orders each list by CSS path, which the merge
   * walk in getDiffFromBaseline depends on.
   */
  HashMap<String, ArrayList<ClickInfo>> uniqClickMap = null;
  /**
   * Page name to its templates: index 0 is the base template holding the full clickable list, and
   * later entries hold added/removed diffs against it.
   */
  Map<String, ArrayList<PDTemplate>> templateList = null;
  
  /**
   * Time spans not yet processed by this tool, filled in main by findDurationsThatHaveNotRunTools;
   * getQuery emits one SELECT per span.
   */
  List<NTTask.TimeSpan> timespans;
  
  Gson gson = new Gson();

  
  public ClickBasedTemplateGeneration(long startTime, long endTime, String clientId)
  {
    // Sets only the time range and client; ip, parentTask and the other fields keep their defaults
    // unless assigned separately.
    this.startTime = startTime;
    this.endTime = endTime;
    this.clientId = clientId;
  }
  
  public ClickBasedTemplateGeneration()
  {
  
  }
  
  /**
   * Builds the query selecting pages with pagedumps in the pending time spans.
   * 
   * @return query string
   */
  private String getQuery() 
  {
    String pageNameFilterId = "";
    
    String query = "";  
    // A null filter or "ALL" (trimmed, any case) leaves the query unfiltered; otherwise the names
    // become a comma-separated list of page ids.
    if(speceficPageName != null &&  !speceficPageName.trim().equalsIgnoreCase("ALL"))
    {
      pageNameFilterId = gettingPageIdFromName();
    }
   
    // Each span adds one SELECT joined by UNION, so two spans give "select ... UNION select ...";
    // the status bit-2 test selects page rows that have a dump.
    for(int i=0; i<timespans.size(); i++)
    {
      NTTask.TimeSpan timespan = timespans.get(i);
      
      if(i != 0)
        query += " UNION ";
      query +=  "select sid, pageinstance, pageid, partitionid from " + quoteTableName("rumpagetable_" + clientId) + " where navigationstarttime >= " + timespan.start + " and navigationstarttime <= " + timespan.end + " and (status & 2 != 0) ";

      // If names were configured but none matched a page, the id list is empty and no page filter
      // is applied.
      if(!pageNameFilterId.equals(""))
      {
        query += " and pageid in ("+pageNameFilterId+")";
      }
    }
    
    int pdCount = 0;
    // A non-empty count must be an integer or parseInt throws; 0 or a missing value adds no LIMIT.
    if(!Config.getValue("nt.templategenerator.pagedump.count").equals(""))
    {
     pdCount = Integer.parseInt(Config.getValue("nt.templategenerator.pagedump.count")); 
      if(Log.getTcgDebugLevel() > 3)
        Log.tcgLog(className, "getQuery", "pdCount:" + pdCount);
    }
    
    
    if(!standalone)
    {
      // The existence check uses the lowercased name because checkTable matches table_name exactly
      // and quoteTableName also lowercases.
      boolean isExistTab = checkTable("nttoolsessions_" + Config.getClientId().toLowerCase(), ip);
      if(Log.getTcgDebugLevel()>3 )Log.tcgLog(className, "getQuery", "isExistTab is:"+isExistTab);
      if(isExistTab)
      {
        // The "?" placeholder is bound to parentTask in fetchFromQuery, which detects it by
        // parameter count; ordering by weight descending puts the heaviest sessions first, so a
        // LIMIT keeps those.
        query = "select a.* from ( " + query + ") as a inner join (select * from " + quoteTableName("nttoolsessions_" + Config.getClientId()) + " where parenttaskid = ?) as b on a.sid = b.sid order by weight desc,sid,pageinstance";
      }
    }
    // The LIMIT applies to the whole statement, including every UNIONed span, not to each span
    // separately.
    query += (pdCount > 0 ? " limit " + pdCount  : "");
    return query;
    
  }

  /**
   * Produces a double-quoted PostgreSQL identifier, folding ASCII uppercase to lowercase and
   * doubling embedded quotes; for example rumpagetable_AB"c becomes "rumpagetable_ab""c".
   */
  private static String quoteTableName(String name)
  {
    StringBuilder sb = new StringBuilder("\"");
    for(char ch : name.toCharArray())
    {
      if(ch >= 'A' && ch <= 'Z')
        ch = (char)(ch + ('a' - 'A'));
      else if(ch == '"')
        sb.append('"');
      sb.append(ch);
    }
    return sb.append('"').toString();
  }

  
  /**
   * To check table existence.
   * 
   * @param tableName
   * @param ip
   * @return
   */
  public static boolean checkTable(String tableName, String ip) 
  {
    Connection con = null;
    PreparedStatement pstmt = null;
    ResultSet rs = null;
    boolean isExist = false;
    
    try 
    {
      
      con = DriverManager.getConnection("jdbc:postgresql://" + (ip != null ? ip : "127.0.0.1") + ":5432/test?user=ntuser&password=");
      String query = "SELECT * from information_schema.tables where table_name = ?";
      if (Log.getTcgDebugLevel() > 2)
        Log.tcgLog(className, "checkTable", "query is:" + query + " table_name:" + tableName);
      pstmt = con.prepareStatement(query);
      pstmt.setString(1, tableName);
      rs = pstmt.executeQuery();
      if (rs.next()) 
      {
        isExist = true;
      }
    } 
    catch (Exception ex) 
    {
      Log.tcgStackLog(className, "checkTable", "", ex);
    } 
    finally
    {
      NTQueryUtils.closeDBResources(con, pstmt, rs);
    }
  
    return isExist;
  }


  /**
   * Every metadata page whose name equals a trimmed entry, ignoring case, adds its id; for "Home,
   * Cart" matching ids 3 and 7 the result is "3,7", and it is empty when nothing matches.
   */
  private String gettingPageIdFromName()
  {
    String[] pageNames = speceficPageName.split(",");
    String pageidText = "";
    for(String pageName:pageNames)
    {
      for(PageMetaDataEntry page : NVMetaData.pageMap.values())
      {
        if(page.getName().equalsIgnoreCase(pageName.trim()))
        {
          if(!pageidText.equals(""))
          {
            pageidText += "," + page.getPageid();
          } else 
            
            pageidText += page.getPageid();
        }
      }
    }
    return pageidText;
  }

  private void fetchFromQuery()
  {
    // Reports the current step to the subtask file before the query runs.
    writeInCurrentSubtaskFile(parentTask, TASKID, "fetching data from db");
    Log.tcgLog(className, "fetchFromQuery", "fetching data from db for "+className);
    String query = getQuery();
    
    Log.tcgLog(className, "fetchFromQuery", "Query - " + query);
    
    Connection con = null;
    PreparedStatement pstmt = null;
    ResultSet rs = null;
    
    try 
    {
      Class.forName("org.postgresql.Driver");
      con = DriverManager.getConnection("jdbc:postgresql://" + ip + ":5432/test?user=ntuser&password=");
      // The result set must be scrollable because processFromResultSet rewinds it with beforeFirst
      // and jumps to the end with last to count rows.
      pstmt = con.prepareStatement(query, java.sql.ResultSet.TYPE_SCROLL_SENSITIVE, java.sql.ResultSet.CONCUR_UPDATABLE);
      // A parameter exists only when getQuery added the session-table join, which happens only in
      // non-standalone runs where that table exists.
      if(pstmt.getParameterMetaData().getParameterCount() > 0)
        pstmt.setString(1, parentTask);
      rs = pstmt.executeQuery();

      processFromResultSet(rs);
      
    } 
    catch (Exception ex) 
    {
      // Any query or processing failure is only logged, so start still goes on to save whatever
      // templates were collected.
      Log.tcgStackLog(className, "fetchFromQuery", "", ex);
    }
    finally
    {
      NTQueryUtils.closeDBResources(con, pstmt, rs);
    }
  }
  
  private void checkForTemplate(PageDump pagedump , String pageName, String pagedumpPath)
  {
    // Pages without recorded unique clicks get no template at all.
    ArrayList<ClickInfo> list = uniqClickMap.get(pageName);
    
    if(list == null )
    {
      return;
    }
    
    ArrayList<ClickInfo> clickables = new ArrayList<ClickInfo>();
    
    for(ClickInfo clickInfo: list)
    {
      try
      {
        // A click counts as present when its CSS path is found in the dump; because the source
        // list is sorted, clickables stays sorted too.
        if(pagedump.search(clickInfo.getCssPath()) != null)
        {
          clickables.add(clickInfo);
        }
      }catch(Exception e)
      {
        // A failed search is logged and that click is treated as absent, so one bad selector does
        // not drop the whole dump.
        Log.tcgStackLog(className, "checkForTemplate", "", e);
      }
    }
    
    checkAndAddTemplate(clickables, pageName, pagedumpPath);
    
    
  }
  
  /**
   * Compares sorted clickables with the base template and collects the differences.
   * 
   * @param clickables
   * @param added
   * @param removed
   * @param pageTemplateList
   */
  public void getDiffFromBaseline(ArrayList<ClickInfo> clickables, ArrayList<ClickInfo> added, ArrayList<ClickInfo> removed, ArrayList<PDTemplate> pageTemplateList)
  {
    // Merge walk over two lists sorted by CSS path: equal paths advance both; a greater base path
    // means the page has an extra one (added), a smaller one means the base has an extra one
    // (removed). Base [a,c,d] and page [a,b,d] give added [b] and removed [c].
    int i = 0, j = 0, k = 0;
    //base templat
    ArrayList<ClickInfo> bseClickable =  pageTemplateList.get(0).clickable;
        
    while( i < bseClickable.size() && j < clickables.size())
    {
      int ret = bseClickable.get(i).getCssPath().compareTo(clickables.get(j).getCssPath());
      //matched  value in both the list
      if(ret == 0)
      {
        i++;
        j++;
      }
      else if(ret > 0)
      {
        added.add(clickables.get(j));
        j++;
      }
      else
      { //baseTemplate has extra element
        removed.add(bseClickable.get(i));
        i++;
      }
    }
    
    //remaining elements of either list
    if(i != bseClickable.size())
    {
      for(k = i; k < bseClickable.size(); k++)
      {
        removed.add(bseClickable.get(k));
      }
    }
    
    if(j != clickables.size())
    {
      for(k = j; k < clickables.size(); k++)
      {
        added.add(clickables.get(k));
      }
    }
  }
  
  /**
   * Returns 0 when the diff is empty (the dump matches the base), the index of the first non-base
   * template with position-for-position equal added and removed paths after raising its frequency
   * by isTracedV, or -1 if none matches. The base frequency is never raised here.
   */
  public int getTempalteFromDiff(ArrayList<ClickInfo> added, ArrayList<ClickInfo> removed, ArrayList<PDTemplate> pageTemplateList, int isTracedV)
  {
    if(added.size() == 0 && removed.size() == 0)
    {
      return 0;
    }
    
    // Starts at 1 because index 0 is the base template, which has no diff lists to compare.
    for(int i =1; i < pageTemplateList.size(); i++)
    {
      PDTemplate template = pageTemplateList.get(i);
      // A size mismatch rules the template out before paths are compared; equal sizes plus sorted
      // lists make a position-wise comparison enough.
      if(added.size() != template.getAddedToBase().size())
        continue;
      ArrayList<ClickInfo> addedList = added;
      ArrayList<ClickInfo> addedListbase = template.getAddedToBase();
            
      int j = 0;
      for(j = 0; j < addedList.size(); j++)
      {
        if(!addedList.get(j).getCssPath().equals(addedListbase.get(j).getCssPath()))
          break;
      }
      
      if(j != addedList.size())
      {
        continue;
      }
      
      if(removed.size() != template.getRemovedToBase().size())
        continue;
      ArrayList<ClickInfo> removedList = removed;
      ArrayList<ClickInfo> removedListbase = template.getRemovedToBase();
            
      j = 0;
      for(j = 0; j < removedList.size(); j++)
      {
        if(!removedList.get(j).getCssPath().equals(removedListbase.get(j).getCssPath()))
          break;
      }
      
      if(j != removedList.size())
      {
        continue;
      }
      
      template.frequency = template.getFrequency() + isTracedV;
      
      return i;
    }
    return -1;
  }
  
  
  private void checkAndAddTemplate(ArrayList<ClickInfo> clickables, String pageName, String pagedumpPath)
  {
    ArrayList<PDTemplate> pageTemplateList = templateList.get(pageName);
    
    if(pageTemplateList != null)// Templates already exist for this page
    {
      ArrayList<ClickInfo> addedToBaseTemplate = new ArrayList<ClickInfo>(); 
      ArrayList<ClickInfo> removedFromBaseTemplate = new ArrayList<ClickInfo>();
 
      getDiffFromBaseline(clickables, addedToBaseTemplate, removedFromBaseTemplate, pageTemplateList);
      
      // If added clickables and removed clickables are not matching with other template clickables.
      if((getTempalteFromDiff(addedToBaseTemplate, removedFromBaseTemplate, pageTemplateList, 1)) == -1) 
      {
        // The new template stores only the diff and its source dump, starting at frequency 1.
        PDTemplate newTemplate = new PDTemplate();
        newTemplate.pagedump = pagedumpPath;
        newTemplate.setAddedToBase(addedToBaseTemplate);
        newTemplate.setRemovedToBase(removedFromBaseTemplate);
        newTemplate.setFrequency(1);        
        pageTemplateList.add(newTemplate);
      }
    }
    else
    {
      // The first dump seen for a page becomes the base template with the complete clickable list.
      pageTemplateList = new ArrayList<PDTemplate>();
      templateList.put(pageName, pageTemplateList);
      PDTemplate templat = new PDTemplate();
      templat.setBaseTemplate(true);
      templat.pagedump = pagedumpPath;
      templat.setClickable(clickables);
      templat.setFrequency(1);
      templat.setType("ClickBased");
      pageTemplateList.add(templat);
    }
    
  }
  
  private void processFromResultSet(ResultSet rs) 
  {
    if(Log.getTcgDebugLevel() > 3)
      Log.tcgLog(className, "processFromResultSet", "Method called");
    // Columns by position: 1 sid, 2 page instance, 3 page id, 4 partition id. For remote sources
    // this directory is searched on the remote hosts, and the local copy directory replaces it
    // after downloading.
    String baseDir = "/home/ntuser/" +pdController+ "/hpd/rum/";
    String pagedumpScpDir = System.getenv("HPD_ROOT")+"/rum/";
    if(Log.getTcgDebugLevel() > 3)
      Log.tcgLog(className, "processFromResultSet", "baseDir is:" + baseDir);
    String pagedumpPath;
    int pageId = 0;
    int notPgdumpCount = 0;
    PageDump pagedump;
    if(Log.getTcgDebugLevel() >1)
      Log.tcgLog(className, "processFromResultSet", "page name map size is:" + NVMetaData.pageMap.size());
    try
    {
      if(remoteController)
      {
        Log.tcgLog(className, "processFromResultSet", "downloading pagedumps for "+className);  
        writeInCurrentSubtaskFile(parentTask, TASKID, "downloading pagedumps");
        Map<String, ArrayList<String>> fileMap = new HashMap<String, ArrayList<String>>();
        String pagedumpRelativePath, remotePdFolderPath, remotecontrollername, remoteTomcatIp;
        // The source host always has a list, so the fallback add below never finds a missing
        // entry.
        fileMap.put(ip, new ArrayList<String>());
        int remoteFileCount = 0;
        
        Map tomcatIP2SlaveIDMap = NTPagedumpDownloadClusterResolver.getSlaveIdDetail(clientId, ip);
        NTClusterSlaveInfo clusterSlaveInfo;
        
        while(rs.next())
        {
          // For partition 5, sid "123" and instance 2 the path is "5/<hpd
          // id>/snapshot/capture_123_2"; the same layout is rebuilt in the processing loop.
          pagedumpRelativePath = rs.getString(4) + "/" + NTUtils.getHpdId(rs.getString(1)) + "/snapshot/capture_" + rs.getString(1) + "_" + rs.getInt(2);
          
          // Dumps already copied locally, plain or gzip, are not downloaded again.
          if((new File(pagedumpScpDir + pagedumpRelativePath + ".gz")).exists() || (new File(pagedumpScpDir + pagedumpRelativePath)).exists())
            continue;
          
          // With cluster details, the slave is derived from the sid; a known slave's dumps go to
          // its own Tomcat IP and controller directory, and anything else falls through to the
          // source host.
          if(tomcatIP2SlaveIDMap.size() > 0)
          {
             //extract partition id and fetch slaveId to download pagedumps of respective machine
            int slaveNo = NTPagedumpDownloadClusterResolver.getSlaveId(rs.getString(1));
            if(tomcatIP2SlaveIDMap.get(slaveNo) != null)
            {  
              clusterSlaveInfo = (NTClusterSlaveInfo)tomcatIP2SlaveIDMap.get(slaveNo);
              remoteTomcatIp = clusterSlaveInfo.getTomcatIp();
              remotecontrollername = clusterSlaveInfo.getControllerName();
              if(fileMap.get(remoteTomcatIp) == null)
              {
                fileMap.put(remoteTomcatIp, new ArrayList<String>());
              }
              remotePdFolderPath =  "/home/ntuser/" + remotecontrollername +"/hpd/rum/"+ pagedumpRelativePath;
              fileMap.get(remoteTomcatIp).add(remotePdFolderPath);
              remoteFileCount++;
              continue;
            }
          }
          
          remotePdFolderPath = baseDir + pagedumpRelativePath;
          fileMap.get(ip).add(remotePdFolderPath);
          remoteFileCount++;
        }
        
        Log.tcgLog(className, "processFromResultSet", "Number of Machines: "+fileMap.size()+" , Overall pagedump count is: "+ remoteFileCount);
      
        NTPagedumpDownloadManager download;
        NTPagedumpDownloadProgress downloadProgress = new NTPagedumpDownloadProgress();
        List<Thread> threads = new ArrayList<Thread>();
        
        // One download thread per host with at least one file; all threads report into the shared
        // downloadProgress.
        for(Map.Entry<String, ArrayList<String>> entry : fileMap.entrySet())
        {
          //create new thread
          if(entry.getValue().size() > 0)
          {
            download = new NTPagedumpDownloadManager(entry.getKey(), entry.getValue(), 0, downloadProgress);
          
            Thread downloadThread = new Thread(download);
            threads.add(downloadThread);
            downloadThread.start();
          }
        }
        // The progress display starts only when something is being downloaded; the main thread
        // joins every download thread before stopping it, and an interrupted join is logged and
        // the next thread is joined.
        if(threads.size() >0 )
        {
          //Thread to show Progress of download
          NTPagedumpDownloadProgressShow downloadProgressShow = new NTPagedumpDownloadProgressShow(downloadProgress, remoteFileCount, this);
          Thread downloadProgressShowThread = new Thread(downloadProgressShow);
          downloadProgressShowThread.start();

          for(Thread thread: threads)
          {
            try
            {
              //main thread wait for complete all download & stop the progress display thread
              thread.join();
            }catch(InterruptedException ie)
            {
              Log.tcgStackLog(className, "processFromResultSet", "", ie);
            }
          }
        
          try
          {
            downloadProgressShow.stop();
          }catch (Exception ex)
          {
            Log.tcgStackLog(className, "processFromResultSet", "", ex);
          }
        }

        Log.tcgLog(className, "processFromResultSet", "All threads of pagedump downloaded are completed");
        
        // Processing then reads from the local copy directory, and the cursor is rewound because
        // the download pass consumed it.
        baseDir = pagedumpScpDir;
        rs.beforeFirst();
      }

      if(Log.getTcgDebugLevel() > 3)
        Log.tcgLog(className, "processFromResultSet", "new base dir is:" + baseDir);
      
      int noOfRecords = 0;
      // Moving to the last row gives the record count; an empty result leaves it at 0.
      if(rs.last()) 
      {
        noOfRecords = rs.getRow();
      }
      
      rs.beforeFirst();
      
      updateFile(true, null, TASKID, Collections.singletonMap(2, "40"), csvFilePath);
      Log.tcgLog(className, "processFromResultSet", "processing records for "+className);
      writeInCurrentSubtaskFile(parentTask, TASKID, "processing records");
      
      // Progress is reported every 5% of records, mapped into the 40 to 90 range. With 200 records
      // it updates every 10th, and record 100 gives 40 + 100*50/200 = 65. Fewer than 20 records
      // give 0, which skips intermediate updates and avoids a modulo by zero.
      int updateState = noOfRecords/20;
      int recCount = 0;
      
      while (rs.next()) 
      {
        
        recCount++;
        
        if(updateState > 0 && recCount%updateState == 0)
        {
          int currentProgress = 40 + ((recCount*50)/noOfRecords);
          updateFile(true, null, TASKID, Collections.singletonMap(2, ""+currentProgress), csvFilePath);
        }
        
        pagedumpPath = baseDir + rs.getString(4) + "/" + NTUtils.getHpdId(rs.getString(1)) + "/snapshot/capture_" + rs.getString(1) + "_" + rs.getInt(2);
        pagedump = PageDumpUtil.fileToPageDump(pagedumpPath);
        // Missing or unreadable dumps are only counted, for the debug log below.
        if (pagedump == null) 
        {
          notPgdumpCount++;
          continue;
        }
        pageId = rs.getInt(3);
        // Rows whose page id has no metadata entry are skipped, because templates are keyed by
        // page name.
        if(NVMetaData.pageMap.get(pageId)== null)
          continue;
        checkForTemplate(pagedump,NVMetaData.pageMap.get(pageId).getName(), pagedumpPath);
        
      }
    }
    catch (Exception ex) 
    {
      // An exception ends processing of the remaining rows; templates already built are kept and
      // saved by start.
      Log.tcgStackLog(className, "processFromResultSet", "", ex);
    }
    if(Log.getTcgDebugLevel() > 3)
      Log.tcgLog(className, "processFromResultSet", "not found pagedumps count is: " + notPgdumpCount);
    
  }

  private void sortUnickMap()
  {
    for(String pageName: uniqClickMap.keySet())
    {
      // Orders by String.compareTo on CSS paths, the same comparison getDiffFromBaseline uses, so
      // both sides of the merge walk agree.
      Collections.sort(uniqClickMap.get(pageName), new Comparator<ClickInfo>() {
        @Override
        public int compare(ClickInfo o1, ClickInfo o2) {
          
          return o1.getCssPath().compareTo(o2.getCssPath());
        }
      });
    }
  }

  private void loadUnickClick()
  {
    // A JSON object mapping page name to a list of ClickInfo. If reading or parsing fails, the
    // error is logged and uniqClickMap keeps its previous value, or becomes empty if it had none.
    String uniqueClickPath = System.getenv("NS_WDIR") + "/webapps/sys/nettest/UniqueClicks.json";
    try
    {
      BufferedReader br = new BufferedReader(
          new InputStreamReader(new FileInputStream(uniqueClickPath), "UTF-8"));
      
      uniqClickMap = new Gson().fromJson(br, new TypeToken<HashMap<String, ArrayList<ClickInfo>>>(){}.getType());
    }catch(Exception e)
    {
      Log.tcgStackLog(className, "loadUnickClick", "", e);
    }
    if(uniqClickMap == null)
      uniqClickMap = new HashMap<String, ArrayList<ClickInfo>>();
  }

  /**
   * Copies the plain dump, or its .gz if only that exists, into templateDir (which must end with
   * "/") and returns the copied file name. It returns null when that name already exists there,
   * plain or gzipped, when neither source exists, or when copying fails.
   */
  private String copyPageDump(String pagedumpPath, String templateDir)
  {
    
    File pagedump = new File(pagedumpPath);
    String name = pagedumpPath.substring(pagedumpPath.lastIndexOf("/") + 1, pagedumpPath.length());
    
    try
    {
      // An existing file of the same name is treated as already copied.
      if(new File(templateDir + name).exists() || new File(templateDir + name+ ".gz").exists())
        return null;
      
      if(pagedump.exists())
      {
        Files.copy(pagedump.toPath(), new FileOutputStream(new File(templateDir + name)));
        return name;
      }
      else
      {
        File pagedumpGz = new File(pagedumpPath + ".gz");
        if(pagedumpGz.exists())
        {
          Files.copy(pagedumpGz.toPath(), new FileOutputStream(new File(templateDir + name + ".gz")));
          return name + ".gz";
        }
      }
    }catch(Exception e)
    {
      Log.tcgStackLog(className, "copyPageDump", "Exception in moving pagedump", e);
    }
    
    return null;
  }

  private void dumpTemplateList()
  {
    if(Log.getTcgDebugLevel() > 3)
      Log.tcgLog(className, "dumpTemplateList", "Method called");
   
    String templatesOutDir = System.getenv("NS_WDIR") + "/webapps/sys/nettest/templates/";
    
    if(Log.getTcgDebugLevel() > 2)
      Log.tcgLog(className, "dumpTemplateList", "templateDir is:" + templatesOutDir);
    
    //create template directory
    File templateFolder = new File(templatesOutDir);
    if(!templateFolder.exists())
      templateFolder.mkdirs();
    
    
    for(String pageName : templateList.keySet())
    {
      // Pages with no templates produce no output file.
      if(templateList.get(pageName) == null || templateList.get(pageName).size() == 0)
        continue;
      
      PDTemplateList templateObject = new PDTemplateList();
      templateObject.pagename = pageName;
      templateObject.templates = templateList.get(pageName);  
      
      ArrayList<PDTemplate> templatesV2 = new  ArrayList<PDTemplate>();
      
      // The base template at index 0 is always kept; others need frequency at least threshold, so
      // with threshold 3 a diff seen twice is dropped.
      for(int i = 0; i < templateObject.templates.size(); i++)
      {
        if(i ==0 || templateObject.templates.get(i).frequency >= threshold )
          templatesV2.add(templateObject.templates.get(i));
      }
      
      templateObject.templates = templatesV2;
      //write id in templates
      int pdid = 0;
      
      // Ids run from 0 over kept templates that have a dump, so they stay consecutive after
      // filtering.
      for(PDTemplate temp : templateObject.templates)
      {
        if(temp.pagedump == null)
          continue;
        temp.id = pdid++;
        // When copying returns null, the template keeps the full source path instead of a bare
        // file name.
        String pagedumpName = copyPageDump(temp.pagedump, templatesOutDir);
        if(pagedumpName != null)
        temp.pagedump = pagedumpName;
      }
      
      // The merge flag is passed on so saveTemplate can combine with templates already on disk.
      TemplateUtility.saveTemplate(templatesOutDir, templateObject, pageName, merge);
    }
    
  }
  
  public void start()
  {
    if(Log.getTcgDebugLevel() > 3)
      Log.tcgLog(className, "start", "Method called");
    // Metadata is loaded from the remote host only for a remote controller, so page names and ids
    // match the queried database.
    NVMetaData.init(this.clientId, remoteController?ip:null, null);
    
    writeInCurrentSubtaskFile(parentTask, TASKID, "Loading Unique Clicks");
    // Clicks must be loaded and sorted before any dump is processed, because checkForTemplate and
    // the diff walk read the sorted lists.
    loadUnickClick();
    
    sortUnickMap();
    
    if(merge)
    {
      Log.tcgLog(className, "start", "Loading old templates");
      writeInCurrentSubtaskFile(parentTask, TASKID, "Loading old templates");
      // Existing templates are keyed by page, so new dumps are compared against bases from earlier
      // runs rather than starting new ones.
      templateList = TemplateUtility.parseTemplates(System.getenv("NS_WDIR") + "/webapps/sys/nettest/templates/");
      Log.tcgLog(className, "start", "old templates loaded with size :" + templateList.size() +
        ", Initially templates size is:" +TemplateUtility.initialTemplates.entrySet().stream()
        .map(temp -> temp.getKey() + " -> " + temp.getValue() + ", ")
        .collect(Collectors.joining()));
    }
    
    //Aprrox commulative processing percent
    updateFile(true, null, TASKID, Collections.singletonMap(2, ""+10), csvFilePath);
    // The processing pass reports progress between 40 and 90, bracketed by the 10 and 90 updates
    // around this call.
    fetchFromQuery();
    
    //after comlete click based template generation update file with 90 percent progress
    updateFile(true, null, TASKID, Collections.singletonMap(2, ""+90), csvFilePath);
    Log.tcgLog(className, "start", "saving templates");
    writeInCurrentSubtaskFile(parentTask, TASKID, "saving templates");
    dumpTemplateList();
  }
  
  public static void main(String[] args) 
  {
    System.setProperty("HPD_ROOT", (System.getProperty("NS_WDIR") + "/hpd"));
    
    ClickBasedTemplateGeneration app = new ClickBasedTemplateGeneration();
    // Fewer than 12 arguments selects standalone mode (data source name, start and end time); 12
    // or more are parsed as -t -c -s -e -i -f -v options.
    if (args.length < 12) 
    {
      if (args.length >= 3) 
      {
        if (args[0] == null || args[1] == null || args[2] == null) 
        {
          System.out.println("please enter all agruments in order: dataSourceName startTime endTime");
          Log.tcgLog(className, "main", "please enter all agruments in order: dataSourceName startTime endTime");
          return;
        }
      }
      else
      {
        System.out.println("please enter all agruments in order: dataSourceName startTime endTime");
        Log.tcgLog(className, "main", "please enter all agruments in order: dataSourceName startTime endTime");
        return;
      }

      long systime = System.currentTimeMillis();  // need to set in updateFile method
      // Single quotes are stripped so quoted command-line times parse.
      args[1] = args[1].replace("'", "");
      args[2] = args[2].replace("'", "");
      String agsList = "";
      for(int i = 0; i < args.length; i++) 
        agsList += "arg " + i + " is " + args[ i ] + "  ";
      Log.tcgLog(className, "main", agsList);
      try 
      {
        SimpleDateFormat sdf = new SimpleDateFormat("MM/dd/yyyy HH:mm:ss");
        // The parse only validates the format and its result is discarded; NTTimeFilter below does
        // the conversion.
        sdf.parse(args[1]);
      } catch (ParseException ex) 
      {
        System.out.println("start time must be in format: MM/dd/yyyy HH:mm:ss");
        Log.tcgStackLog(className, "main", "Exception is parsing start time. it must be in format: MM/dd/yyyy HH:mm:ss", ex);
        return;
      }
      try 
      {
        SimpleDateFormat sdf = new SimpleDateFormat("MM/dd/yyyy HH:mm:ss");
        sdf.parse(args[2]);
      } 
      catch (ParseException ex) 
      {
        System.out.println("end time must be in format: MM/dd/yyyy HH:mm:ss");
        Log.tcgStackLog(className, "main", "Exception is parsing end time. it must be in format: MM/dd/yyyy HH:mm:ss", ex);
        return;
      }
      
      NTTimeFilter timeFilter = new NTTimeFilter();
      timeFilter.setStartTime(args[1]);
      timeFilter.setEndTime(args[2]);
      int delta = app.getDelta();
      // Millisecond times become seconds, are aligned by getTimeOfCluster with delta (start with
      // false, end with true), and are shifted by Config.getCavEpochDiff before use in queries.
      app.startTime = app.getTimeOfCluster(timeFilter.getStartTimeInMS()/1000L, delta, false) - Config.getCavEpochDiff();
      app.endTime = app.getTimeOfCluster(timeFilter.getEndTimeInMS()/1000L, delta, true) - Config.getCavEpochDiff();
      
      String[] dataSourceInfo =  app.runStandaloneTool(args[0]);
      if(dataSourceInfo == null)
      {
        //Data Source configured is in-correct or not configured
        System.out.println("data Source: " + args[0] + " is incorrect or Not configured. Returning ...");
        Log.tcgLog(className, "main", "data Source: " + args[0] + " is incorrect or Not configured. Returning ...");
        return;
      }

      // The data source fields are used in this order: parent task, CSV path, client id, database
      // ip, remote address.
      app.parentTask = dataSourceInfo[0];
      app.csvFilePath = dataSourceInfo[1];
      app.clientId = dataSourceInfo[2];
      app.ip = dataSourceInfo[3];
      app.fullRemoteAddress = dataSourceInfo[4];
      String argumentList = app.startTime + " " + app.endTime + " ";
      for(String temp : dataSourceInfo)
      {
        argumentList += temp + " ";
      }
      
      // Appends a pipe-separated initial row for this task to the CSV, including the resolved
      // times, every data source field and the launch time.
      app.updateFile(false, app.parentTask + "|" + TASKID + "|0|0|" + app.startTime + "|" + app.endTime + "||" + argumentList + "|" + systime +"||0|0"+System.lineSeparator(), -1, null, app.csvFilePath);

      // Standalone runs skip the session-table join in getQuery and delete the CSV on every exit
      // path below.
      app.standalone = true;
    }
    else
    {
      // t sets the parent task, c the client, s and e numeric start and end times, i the ip, f the
      // remote address and v the CSV path; a parse error is logged and the run continues with
      // whatever was set.
      GetOpt go = new GetOpt(args, "c:s:e:i:t:f:v:");
      try
      {
        int c;
        while ((c = go.getNextOption()) != -1) 
        {
          switch( c ) 
          {
            case 't':
              app.parentTask = go.getOptionArg().replaceAll("'", "");
              break;
            case 'c':
              app.clientId = go.getOptionArg();
              break;
            case 's':
              app.startTime = Long.parseLong(go.getOptionArg().replaceAll("'", ""));
              break;
            case 'e':
              app.endTime = Long.parseLong(go.getOptionArg().replaceAll("'", ""));
              break;
            case 'i':
              app.ip = go.getOptionArg();
              break;
            case 'f':
              app.fullRemoteAddress = go.getOptionArg();
              break;
            case 'v':
              app.csvFilePath = go.getOptionArg().replaceAll("'", "");
              break;
          }
        }
      }
      catch(Exception ex)
      {
        Log.tcgStackLog(className, "main", "Exception in reading arguments ", ex);
      }
    }
    if(Log.getTcgDebugLevel() > 1)
      Log.tcgLog(className, "", "templat generator args clientId:" + app.clientId + " startTime:" + app.startTime + " endTime:" + app.endTime + " ip:" + app.ip + " csvFilePath:" + app.csvFilePath + " parentTask:" + app.parentTask + " fullRemoteAddress:" + app.fullRemoteAddress);

    Log.tcgLog(className, "main", "checking same or superset time task exists for "+className);
    // A running task covering the same or a wider range makes this run mark itself complete and
    // exit without processing.
    if(app.checkTaskRunningWithExactOrSuperSetTime(TASKID, app.startTime, app.endTime)) 
    {
      Log.tcgLog(className, "main", "Exact same or superset of task exists. Returning ...");
      app.updateTaskCompletedInFile(TASKID, app.csvFilePath);
      if(app.standalone)
        app.deleteCsv(app.parentTask);
      return;
    }
    
    Log.tcgLog(className, "main", "checking overlapping time task for "+className);
    app.checkTaskRunningWithOverlappingTime(TASKID, app.startTime, app.endTime);

    //this will fetch diff time intervals where tool was not run
    app.timespans = app.findDurationsThatHaveNotRunTools(TASKID, app.startTime, app.endTime);
    
    if(Log.getTcgDebugLevel() > 2)
      Log.tcgLog(className, "main", "TimeSpan size is:" + app.timespans.size());

    // No uncovered spans means there is nothing to query, so the task is marked complete.
    if(app.timespans.size()==0)
    {
      Log.tcgLog(className, "main", "template generator tool have already run between this time duration. Returning ...");
      app.updateTaskCompletedInFile(TASKID, app.csvFilePath);
      if(app.standalone)
        app.deleteCsv(app.parentTask);
      return;
    }
    String timeDuration = app.timespans.stream().map(n -> "From " + app.TimestampToFormatedString(n.start) + " To " + app.TimestampToFormatedString(n.end)).collect(Collectors.joining(" AND "));
    
    Log.tcgLog(className, "main", "Running ClickBasedTemplateGeneration tool "+ timeDuration);
    //create initial emtry for current process.
    app.makeInitialEnrtyForATaskInTable(app.parentTask, TASKID, app.startTime, app.endTime);
    //check remote controller.
    app.remoteController = (!app.ip.equals("127.0.0.1") && !app.ip.equals(Config.getCurrentMachineIp()));
    app.pdController = Config.getPagedumpControllerName(app.fullRemoteAddress);
    Log.tcgLog(className, "main", "remoteController is:" + app.remoteController +"pagedumpe controller name is:"+app.pdController);
    // Without a controller name the dump paths cannot be built, so an error is recorded and the
    // task is closed.
    if(app.pdController == null)
    {
      Log.tcgLog(className, "main", "Tomcat of data source is not running OR tomcatPort/Protocol of data source is not configured properly. Returning ...");
      app.updateErrorMessageInFileAndTable(app.parentTask, TASKID, app.csvFilePath, "pagedump Conrtoller is null");
      app.updateTaskCompleteInFileAndTable(app.parentTask, TASKID, app.csvFilePath);
      if(app.standalone)
        app.deleteCsv(app.parentTask);
      return;
    }
    //threshold
    if(!Config.getValue("nt.templategenerator.threshold").equals(""))
    {
      // Threshold and page filter are read before start because dumpTemplateList and getQuery use
      // them.
      app.threshold = Integer.parseInt(Config.getValue("nt.templategenerator.threshold"));
    }   
      
    //pagenames
    if(!Config.getValue("nt.templategenerator.pages").equals(""))
    {
      app.speceficPageName = String.valueOf(Config.getValue("nt.templategenerator.pages"));
    }
    if(Log.getTcgDebugLevel() >1)
      Log.tcgLog(className, "main", "threshold:" + app.threshold + " specificPageName:" + app.speceficPageName);
    
    // start handles all processing and saving; completion is recorded afterwards, even if
    // processing hit logged errors.
    app.start();
    app.updateTaskCompleteInFileAndTable(app.parentTask, TASKID, app.csvFilePath);

    if(app.standalone)
      app.deleteCsv(app.parentTask);
  }  
}
