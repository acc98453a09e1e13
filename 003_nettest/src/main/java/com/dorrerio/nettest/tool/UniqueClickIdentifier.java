/*
 * Builds, for one time window, a JSON map from page name to a list of distinct clicked elements,
 * identified by their CSS paths. main reads either three positional arguments (data source, start,
 * end), which switches on standalone mode, or flag options from a task runner. It then skips work
 * already covered by earlier runs and collects the remaining timespans. generateUniqClickMap must
 * run in a fixed order: metadata and id patterns, then the sid-to-partition map, then the click
 * rows, because each step filters on the one before. Rows are grouped per page, id segments are
 * replaced by known patterns, and the lists are sorted and collapsed. The result is saved to
 * UniqueClicks.json, either overwriting it after a backup or merging into the existing file under
 * a lock.
 */
package com.dorrerio.nettest.tool;

import com.dorrerio.nettest.core.NTTask;
import com.dorrerio.nettest.core.SearchIdPattern;
import com.dorrerio.nettest.dto.ClickInfo;
import com.dorrerio.nettest.dto.PageMetaDataEntry;
import com.dorrerio.nettest.util.Config;
import com.dorrerio.nettest.util.Log;
import com.dorrerio.nettest.util.NTQueryUtils;
import com.dorrerio.nettest.util.NTTimeFilter;
import com.dorrerio.nettest.util.NVMetaData;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.sun.org.apache.xalan.internal.xsltc.cmdline.getopt.GetOpt;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.RandomAccessFile;
import java.nio.channels.OverlappingFileLockException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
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
import java.util.Locale;
import java.util.Set;
import java.util.stream.Collectors;

// java class to fetch arguments from DB andplace them at data structures
public class UniqueClickIdentifier extends NTTask{
	private static final String className = "UniqueClickIdentifier";
	/**
	 * Task id passed to every progress, completion and overlap helper, so all bookkeeping rows of
	 * this tool share it.
	 */
	private static final int TASKID = 3;
	/**
	 * Window bounds, compared unscaled against rumpagetable navigationstarttime, while TimeSpan
	 * bounds are multiplied by 1000 before being compared with click timestamps.
	 */
	private long startTime;
	private long endTime;
	private String clientId;
	private String ip;
	private String port;
	private String filepath;
	private String outputdir;
	private String parentTask;
	private String csvFilePath;
	/**
	 * True merges new clicks into an existing UniqueClicks.json; false backs the file up and
	 * overwrites it.
	 */
	private boolean isAppend = true;
	/**
	 * Set only by the positional-argument path of main; it skips the parent-task join in
	 * getDataList and deletes the task CSV when the run ends.
	 */
	private boolean standalone;
	/**
	 * Keys are id patterns; the map is replaced by SearchIdPattern's "All" entry before any CSS
	 * path is rewritten, and only key presence is used.
	 */
	private HashMap<String, Boolean> idPatMap = new  HashMap<String, Boolean>();
	
	//dataStructure to hold list of uniqueclicks againt pagename
	private HashMap <String, ArrayList<ClickInfo>> uniqueClickMap = new HashMap<String, ArrayList<ClickInfo>>();
  
	/**
	 * sid to partitionid for pages in [startTime, endTime); if a sid has several partitions, the
	 * last row read wins.
	 */
	private HashMap<Long, Long> sidPartitionidMap = new HashMap<Long, Long>();
	/**
	 * Spans of the window not yet processed by this task, filled by main; getDataList needs at
	 * least one, and main returns before that when the list is empty.
	 */
	List<TimeSpan> timespans;

	/*
	 * fetching key values : sid | pageinstance | id | elementname | timestamp
	 */
	public void getDataList(){
		if (Log.getTcgDebugLevel() > 3)
			Log.tcgLog(className, "getDataList", "Method called");
		Connection connection = null;
		PreparedStatement ptmt = null;
		ResultSet rs = null;
		try{
		  String urlString = "jdbc:postgresql://"+(ip == null ? "127.0.0.1" : ip)+":"+(port == null ? "5432" : port)+"/test?user=appuser&password=";
		  if (Log.getTcgDebugLevel() > 3)
		    Log.tcgLog(className, "getDataList", "connecting to : " + urlString );
		  
		  connection = DriverManager.getConnection (urlString);
		  
		  String query = "";
		  // One select per span, joined by UNION, which also drops duplicate rows. For spans
		  // [100,200] and [300,400], the query selects timestamps 100000..200000 and
		  // 300000..400000, both ends inclusive.
		  for(int i=0; i<timespans.size(); i++) {
		  		TimeSpan timespan = timespans.get(i);
					if (i != 0) {
						query += " UNION ";
					}
		      query += "select * from " + tableName("rumuseractiontable_", clientId) + " where id is not  null and timestamp >= " + (timespan.start * 1000) + " and timestamp <= " + (timespan.end * 1000) + " and eventtype in (2,3)"; 
				}
					
			boolean filterByParentTask = false;
			// Outside standalone mode, rows are kept only for sessions that the sessions table
			// links to parentTask, and only if that table exists.
			if (!standalone) {
				// check for nttoolsessions_clientId table exists or not
				boolean isExistTab = ClickBasedTemplateGeneration.checkTable("nttoolsessions_"+Config.getClientId().toLowerCase(), ip);
	    	if (Log.getTcgDebugLevel() > 3){
					Log.tcgLog(className, "createQuery", "isExistTab is:"+isExistTab);
	    	}
				// if this table is present, filter with parentTaskId
				if (isExistTab) {
					// The single ? placeholder here is why setString(1, ...) below runs only when
					// this wrap was applied.
					query = "select a.* from ( "+query+") as a inner join (select * from "+tableName("nttoolsessions_", Config.getClientId())+" where parenttaskid = ?) as b on a.sid = b.sid order by weight desc,sid,pageinstance";
					filterByParentTask = true;
				}
			}
			 Log.tcgLog(className, "getDataList", "query is : "+query);
		  
		    ptmt = connection.prepareStatement(query);
		    if (filterByParentTask) {
		      ptmt.setString(1, parentTask);
		    }
		    rs = ptmt.executeQuery();
		 
		 // processing begin for query and making UniqueClickMap
		  while(rs.next()) {
				//creating click objects and putting them at uniqueClickMap aginst pagename key
	      long sid = rs.getLong("sid");
	      int pageInstance = rs.getInt("pageinstance");
	      String id = rs.getString("id");
	      String elementName = rs.getString("elementname");
	      long timestamp = rs.getLong("timestamp");
	      
	      // filter id containing speacial charcters
	      if (id.indexOf("/") != -1)
	      	continue;
	      
				// pageid is resolved through NVMetaData.pageMap, which generateUniqClickMap loads
				// first; rows for unknown pages are dropped.
				String pageName = null;
				PageMetaDataEntry pgDataEntry = NVMetaData.pageMap.get(rs.getInt("pageid"));
				if (pgDataEntry == null) {
					continue;
				}
				pageName = pgDataEntry.getName();
				// if sid is null or doesn't exist in map then ignore that   
				Long partitionId = sidPartitionidMap.get(sid) == null? 0l : sidPartitionidMap.get(sid);
				// A sid absent from sidPartitionidMap maps to 0, so clicks from sessions without a
				// page in [startTime, endTime) are dropped; getsidPartitionidMap must have run
				// before.
				if (partitionId == 0)
					continue;
		      
	      ClickInfo clickInfo = new ClickInfo(sid, pageInstance, id, elementName, partitionId, timestamp);
	
				// Clicks are grouped by page name, creating the list on the first click of each
				// page.
				ArrayList<ClickInfo> clickList = uniqueClickMap.get(pageName);
				if(clickList != null) { // means list with pageName key already exists
					clickList.add(clickInfo);
				} else {
					clickList = new ArrayList<ClickInfo>();
					clickList.add(clickInfo);
					uniqueClickMap.put(pageName, clickList);
				}
	    }
		  
		}catch (Exception e){
			// Any failure, including a null id from the row, is logged and rethrown unchecked
			// after the finally block closes the connection, statement and result set.
			Log.tcgStackLog(className, "getDataList", "", e);
			// The tool stops, as when the partitions can't be read, so the task reports the error
			// instead of saving partial data.
			throw new RuntimeException(e);
		} finally {
			NTQueryUtils.closeDBResources(connection, ptmt, rs);
		}
	}
	
	/**
	 * Produces a quoted, lower-cased PostgreSQL identifier, with embedded quotes doubled; for
	 * example, prefix "rumpagetable_" with id "AB" gives "rumpagetable_ab" in double quotes.
	 * Locale.ROOT keeps lower-casing independent of the default locale.
	 */
	private static String tableName(String prefix, String id) {
		return "\"" + (prefix + id).toLowerCase(Locale.ROOT).replace("\"", "\"\"") + "\"";
	}
	
	private String getPattern (String id, String pageName) {

    if (pageName == null) 
      pageName = "All";

    // The pattern key is used only if idPatMap contains it; otherwise the original segment,
    // including its '#', is returned unchanged.
    String pattern = SearchIdPattern.getIdPatternKey(id, 0);
    
    if (idPatMap != null && idPatMap.containsKey(pattern)) {
      return pattern;
    }

    return id;
  }
	
	/**
	 * Rewrites each ClickInfo in place, so the lists in uniqueClickMap change directly.
	 */
	private void replaceIdByPatter(ArrayList<ClickInfo> list) {
		for (ClickInfo clickInfo : list) {
			String css = clickInfo.getCssPath();
			String[] cssArr = css.split(">");

			for (int i = 0; i < cssArr.length; i++) {
				// Segments are trimmed before the '#' test, so " #a" is also recognised.
				cssArr[i] = cssArr[i].trim();

				// Replace "#" by pattern
				if (cssArr[i].charAt(0) == '#') {
					cssArr[i] = getPattern(cssArr[i], null);
				}
			}

			// set css path
			css = String.join(">", cssArr);
			// Segments are rejoined with a bare ">", so "div > #x" and "div>#x" end up as the same
			// path and can collapse together later.
			clickInfo.setCssPath(css);
		}
	}
	
	/*
	 * this function will generate uniqueClickMap and save this in UniqueClicks.json file
	 */
	public void generateUniqClickMap(){
		if (Log.getTcgDebugLevel() > 3)
			Log.tcgLog(className, "generateUniqClickMap", "Method called");
		
    /* Load meta data*/
    NVMetaData.init(clientId, ip, port);

    /* Load IDs pattern */
    idPatMap = new  SearchIdPattern().idPatternMap.get("All");
    if (Log.getTcgDebugLevel() > 3)
      Log.tcgLog(className, "generateUniqClickMap","id pattern loaded and value is:"+idPatMap);
    
    /* update csv with 5 percent */
  	updateFile(true, null, TASKID, Collections.singletonMap(2, "5"), csvFilePath);
    
    // Must finish before getDataList, which drops every click whose sid is missing here.
    getsidPartitionidMap();
    
    /* update csv with 8 percent */
  	updateFile(true, null, TASKID, Collections.singletonMap(2, "8"), csvFilePath);
    
    Log.tcgLog(className, "generateUniqClickMap","fetching data from db for UniqueClickIdentifier");
    writeInCurrentSubtaskFile(parentTask, TASKID, "fetching data from db");
		// Throws unchecked on database failure, so nothing is saved and no later progress is
		// written.
		getDataList();
		
    /* update csv with 15 percent */
  	updateFile(true, null, TASKID, Collections.singletonMap(2, "15"), csvFilePath);
    
    Log.tcgLog(className, "main","processing records for UniqueClickIdentifier");
    writeInCurrentSubtaskFile(parentTask, TASKID, "processing records");
    // updating unique click for every key
    
    int mapSize = uniqueClickMap.size();
    // Progress runs from 15 to 95. On every second page it is 15 + incrRec*80/mapSize in integer
    // arithmetic; with 10 pages, page 2 gives 31 and page 10 gives 95. An empty map skips the
    // loop, so there is no division by zero.
    int percent = 15;
    int incrRec = 0;
    
		for(String pageName:uniqueClickMap.keySet()) {
      incrRec++;

      if (incrRec % 2 == 0) {
         int recPer = (incrRec * 80 / mapSize);
         updateFile(true, null, TASKID, Collections.singletonMap(2, "" + (percent + recPer)), csvFilePath);
      }

			// Replacing the value of an existing key is not a structural change to the HashMap, so
			// the put below does not break the key iteration.
			ArrayList<ClickInfo> uniqueclicks = uniqueClickMap.get(pageName);
			
			//replace all id aginst css path by pattern 
			replaceIdByPatter(uniqueclicks);

			// sort arrayList of clicks
			Collections.sort(uniqueclicks, new CustomComparator());

			//uniquified arrayList
			ArrayList<ClickInfo> uniquelist = unique(uniqueclicks);
			
			//putting this list in map
			uniqueClickMap.put(pageName, uniquelist);
		}
		
		/* update csv with 95 percent */
  	updateFile(true, null, TASKID, Collections.singletonMap(2, "95"), csvFilePath);
		
		if (Log.getTcgDebugLevel() > 3)
			Log.tcgLog(className, "generateUniqClickMap", "uniqueClickMap found with pageNames and unique click list size is "+uniqueClickMap.size());
    Log.tcgLog(className, "generateUniqClickMap","saving records for UniqueClickIdentifier");
    // Pages with no click rows never enter the map, so they are absent from the saved file.
    saveUniqClickMap(uniqueClickMap);
	}


  private void getsidPartitionidMap() {
    
    //Connetion object
    Connection connection = null;
    
    //PreparedStatement object
    PreparedStatement ptmt = null;

    //ResultSet object
    ResultSet rs = null;

		// Half-open range: a page starting exactly at endTime is excluded.
		String query = "select distinct sid, partitionid from "+tableName("rumpagetable_", clientId)+" where navigationstarttime >= "+startTime+" and navigationstarttime < "+ endTime;
       
		if (Log.getTcgDebugLevel() > 2)
			Log.tcgLog(className, "getsidPartitionidMap", query);
     
    String urlString = "jdbc:postgresql://"+(ip == null ? "127.0.0.1" : ip)+":"+(port == null ? "5432" : port)+"/test?user=appuser&password=";
    if (Log.getTcgDebugLevel() > 3)
      Log.tcgLog(className, "getsidPartitionidMap", urlString);
    try {
    	connection = DriverManager.getConnection (urlString);

			ptmt = connection.prepareStatement(query);
			rs = ptmt.executeQuery();
			while (rs.next()) {
				// Each sid must be non-null in the result set; getLong would turn a null into 0.
				sidPartitionidMap.put(rs.getLong("sid"), rs.getLong("partitionid"));
			}
		}
		catch (SQLException e) {
			// Rethrown unchecked, so generateUniqClickMap stops before fetching clicks.
			Log.tcgStackLog(className, "getsidPartitionidMap", "", e);
			throw new RuntimeException(e);
		} finally {
			NTQueryUtils.closeDBResources(connection, ptmt, rs);
		}
		
		
		if (Log.getTcgDebugLevel() > 2)
			Log.tcgLog(className, "getsidPartitionidMap", "sidPartitionidMap size is : " +sidPartitionidMap.size());
	}
	
	/*
	 * this function will save data in UniqueClicks.json file
	 * dirName can be directory path provided by user, default will be in home path of workPath
	 * on reaching here content will be deleted from file, if any and the new uniqueClickMap will be placed in.
	 */
	private void saveUniqClickMap(HashMap<String, ArrayList<ClickInfo>> map){
		if (Log.getTcgDebugLevel() > 3)
			Log.tcgLog(className, "saveUniqClickMap", "method called");
		
		// The output directory is created if missing, before any write to filepath inside it.
		File f = new File(outputdir);
		if (!f.exists()){
			f.mkdirs();
		}
		
		// With isAppend false, the old file survives only as filepath + "_bkp" before save
		// overwrites it.
		if(isAppend == false) {
			// create backup file UniqueClicks_bkp.json to back up content that existed at UniqueClicks.json, if existed else override
			createBackup();
			save(map);
		} else {
			// UniqueClicks.json if not existed
			File file = new File(filepath);
			// A missing file is simply written; an existing one is merged under a lock by
			// appendMap.
			if (!file.exists()) {
				save(map);
			} else {
				appendMap(map);
			}
		}
	}
	
	/*
	 * this function will crete backupfile for already existed file with name prefix _bkp
	 */
	public void createBackup(){
		
		// Copies UniqueClicks.json to UniqueClicks.json_bkp; when there is no file, nothing is
		// copied. Both failures are logged and do not stop the save that follows.
		File f = new File(filepath);
		if(f.exists()) {
			//source path
			Path file = Paths.get(filepath);
			//destination file
			Path bkpFile = Paths.get(filepath+"_bkp");
			
			// Files.copy without REPLACE_EXISTING fails when the target exists, so the old backup
			// is removed first.
			try {
				// if backup file already existed, delete than create : override condition
				Files.deleteIfExists(bkpFile);
			} catch (IOException e) {
				Log.tcgStackLog(className, "createBackup", "", e);
			}
			try {
				Files.copy(file,bkpFile);
			} catch (IOException e) {
				Log.tcgStackLog(className, "createBackup", "Exception in creating bkp file ", e);
			}
		} else {
			if (Log.getTcgDebugLevel() > 2)
				Log.tcgLog(className, "createBackup", "file not exist to create backup");
		}
	}
	
	
	/**
	 * Merges the new map (Map1) into the one stored at filepath (Map2). When both have the same
	 * page and the same exact CSS path, the new entry is kept. The result replaces the file
	 * contents.
	 */
	public void appendMap(HashMap<String, ArrayList<ClickInfo>> Map1){
		
	  RandomAccessFile f = null;
	  long lockTimeCntr = 0;
	  
	  Gson gson = new Gson();
	  // Loops until the lock is held. An overlapping lock or a null handle sleeps 500 ms and
	  // retries; an IOException, or more than 5 minutes of overlaps, breaks out with f still null.
	  while (true) {
	    try {
	      f = getLockOnFile(filepath, "rw");
	    }
	    catch (OverlappingFileLockException e) {
	        // Need to wait here 
	        if (lockTimeCntr == 0)
	          lockTimeCntr = System.currentTimeMillis();
	        
	        // The 5 minutes are measured from the first overlap seen, not from the first attempt.
	        long waitTime = 5 * 60 * 1000; // 5 minute waiting time
	        if ((System.currentTimeMillis() - lockTimeCntr) > waitTime) {
	          Log.tcgLog(className, "appendMap", "file:"+filepath+" is locked by any other thread. waited 5 minutes . breaking now ... ");
	          break;
	        }
	        Log.tcgStackLog(className, "appendMap", "", e);
	    }
	    catch (IOException e) {
	      Log.tcgStackLog(className, "appendMap", "Exception when locking file:"+filepath, e);
	      break;
	    }
	
	    if (f == null) {
	      if (Log.getTcgDebugLevel() > 2)
	        Log.tcgLog(className, "appendMap", "Waiting for acquiring lock on file: " +filepath);
	      try {
	        Thread.sleep(500);
	      }
	      catch (InterruptedException e) {
	        Log.tcgStackLog(className, "appendMap", "", e);
	      }
	    }
	    else {
	      if (Log.getTcgDebugLevel() > 2)
	        Log.tcgLog(className,"","Lock acquired on file: " +filepath+ " At time:"+getCurrTime());
	      break;
	    }
	  }
	  
		try {
			
			HashMap<String, ArrayList<ClickInfo>> Map2 = null;

			// With the lock, the file is read through the same handle. Without it, the file is
			// read through an unlocked stream, and later written back by save instead of through
			// f.
			if (f != null) {
				// Reads the whole file at once, so the merge sees a complete JSON document.
				byte[] b = new byte[(int) f.length()];
				/* Read the file */
				f.readFully(b);
				Map2 = new Gson().fromJson(new String(b), new TypeToken<HashMap<String, ArrayList<ClickInfo>>>(){}.getType());
			
			} else {
				Map2 = gson.fromJson(new InputStreamReader(new FileInputStream(filepath)), new TypeToken<HashMap<String, ArrayList<ClickInfo>>>() {}.getType());
			}

			// Gson returns null for an empty file, which is treated as an empty stored map.
			if (Map2 == null)
				Map2 = new HashMap<>();
			HashMap<String, ArrayList<ClickInfo>> tempMap = new HashMap<>();
			// Both sides are sorted by CSS path because the merge below assumes ascending order in
			// each list.
			for(String key1:Map1.keySet()) {
				Collections.sort(Map1.get(key1), new CustomComparator());			
			}
			for(String key2:Map2.keySet()){
				Collections.sort(Map2.get(key2), new CustomComparator());
			}
	
			if (Log.getTcgDebugLevel() > 3)
				Log.tcgLog(className, "appendMap", "current and previous both maps sorted");
			
			// Standard two-pointer merge of sorted lists for each page present in both maps. For
			// new [a,c] and old [b,c], the result is a(new), b(old), c(new). Only exact string
			// equality merges here; isCsssEqual is not applied.
			for(String key1:Map1.keySet()) {					//array key1 loop
				for(String key2:Map2.keySet()){				//Map2 key2 loop
					if(key1.equals(key2)){
						// merge both sorted lists of the common page name
						ArrayList<ClickInfo> commonPageNameList = new ArrayList<ClickInfo>();
						tempMap.put(key2, commonPageNameList);
						int i=0;
						int j=0;
								
						// When one list runs out, the rest of the other list is copied and the
						// merge ends.
						while(i<Map1.get(key1).size() || j<Map2.get(key2).size()){
							if(i==Map1.get(key1).size()){
								while(j<Map2.get(key2).size()) {
									commonPageNameList.add(Map2.get(key2).get(j));
									j++;
								}
								break;
							} else if(j==Map2.get(key2).size() ) {
								while(i<Map1.get(key1).size()) {
									commonPageNameList.add(Map1.get(key1).get(i));
									i++;
								}
								break;
							
							} else if(Map1.get(key1).get(i).getCssPath().compareTo(Map2.get(key2).get(j).getCssPath())==0) {
								commonPageNameList.add(Map1.get(key1).get(i));
								i++; j++;

							}else if(Map1.get(key1).get(i).getCssPath().compareTo(Map2.get(key2).get(j).getCssPath())<0 ){
								commonPageNameList.add(Map1.get(key1).get(i));
								i++;
							
							} else if(Map1.get(key1).get(i).getCssPath().compareTo(Map2.get(key2).get(j).getCssPath()) > 0) {
								commonPageNameList.add(Map2.get(key2).get(j));
								j++;
							} 
						}
					}
				}
			}
			// Pages found only in the new map are added as they are.
			Set< String>	k = tempMap.keySet();
			for(String m:Map1.keySet()){
				if(!k.contains(m))
					tempMap.put(m, Map1.get(m));
			}
			k=Map1.keySet();
			// Pages found only in the stored map are kept, so a merge never drops earlier pages.
			for(String m:Map2.keySet()){
				if(!k.contains(m))
					tempMap.put(m, Map2.get(m));
			}
			if (f != null){
			  String jsonString = new Gson().toJson(tempMap);
        // Truncating first keeps stale trailing bytes out of the file when the new JSON is
        // shorter.
        f.setLength(0);
        f.write(jsonString.getBytes());
			}
			else
			  save(tempMap);
			
		}
		catch (IOException e) {
			Log.tcgStackLog(className, "appendMap", "", e);
		}
		finally{
			try {
        // Closed in finally, so the handle opened by getLockOnFile is released even when reading
        // or merging throws.
        if (f != null) {
          f.close();
          if (Log.getTcgDebugLevel() > 2)
            Log.tcgLog(className, "appendMap", "Releasing lock on file: " +filepath+ " At time:"+getCurrTime());
        }
      }
      catch (IOException e) {
        Log.tcgStackLog(className,"appendMap", "", e);
      }
		}
	}
	
	
	/**
	 * The whole file is overwritten with the serialized map. A write failure is logged and
	 * rethrown as an unchecked exception.
	 */
	public void save(HashMap<String, ArrayList<ClickInfo>> map) {
		
		if (Log.getTcgDebugLevel() > 3)
			Log.tcgLog(className, "save", "method called");
		String jsonString = new Gson().toJson(map);
		FileWriter fw  = null;
	
      File file = new File(filepath);
      try {
      // Opening a FileWriter without the append flag empties or creates the file at once, so the
      // old content is gone even if the write then fails.
      fw  = new FileWriter(file.getAbsoluteFile());
        fw.write(jsonString);
        fw.close();
      }catch (IOException e ) {
      	Log.tcgLog(className, "save", "Exception in creating UniqueClicks.json file");
      	if (fw != null) {
      	  try {
      	    fw.close();
      	  } catch (IOException ignored) {
      	  }
      	}
      	throw new RuntimeException(e);
      }	

		if (Log.getTcgDebugLevel() > 3)
			Log.tcgLog(className, "save", "UniqueClicks saved");
	}
	
	public static void main(String[] args){
		// HPD_ROOT is derived from the NS_WDIR system property before anything else runs.
		System.setProperty("HPD_ROOT", System.getProperty("NS_WDIR")+"/hpd");
		UniqueClickIdentifier uniqueClick = new UniqueClickIdentifier();
		//check for arguments
		if(args.length < 12) {
			// Fewer than 12 arguments selects the positional form, which needs at least data
			// source, start and end, with times in MM/dd/yyyy HH:mm:ss, optionally in single
			// quotes.
			if(args.length < 3 || args[0] == null || args[1] == null || args[2] == null) {
				System.out.println("please enter all agruments in order: dataSourceName startTime endTime" );
				Log.tcgLog(className, "main", "please enter all agruments in order: dataSourceName startTime endTime" );
				return;
			}
			long requestTime = System.currentTimeMillis();
			// time is like : 'MM/dd/yyyy HH:mm:ss'
			args[1] = args[1].replace("'", "");
			args[2] = args[2].replace("'", "");
			String argLog = "";
			for(int i=0; i<args.length; i++) {
				argLog += "arg "+i+" is "+args[i]+"  ";
			}
			Log.tcgLog(className, "main", argLog);
					
			// The parses only validate the format; the result is discarded, and NTTimeFilter does
			// the conversion below.
			SimpleDateFormat sdf = new SimpleDateFormat("MM/dd/yyyy HH:mm:ss");
			try {
				 sdf.parse(args[1]);
			} catch (ParseException e) {
				System.out.println("start time must be in format: MM/dd/yyyy HH:mm:ss");
				Log.tcgStackLog(className, "main", "Exception is parsing start time. it must be in format: MM/dd/yyyy HH:mm:ss", e);
				return;
			}
			try {
				 sdf.parse(args[2]);
			} catch (ParseException e) {
				System.out.println("end time must be in format: MM/dd/yyyy HH:mm:ss");
				Log.tcgStackLog(className, "main", "Exception is parsing end time. it must be in format: MM/dd/yyyy HH:mm:ss", e);
				return;
			}

			long startTimeEpoch0;
			long endTimeEpoch0;
			
			NTTimeFilter timeFilter = new NTTimeFilter();
			timeFilter.setStartTime(args[1]);
			timeFilter.setEndTime(args[2]);
			
			int delta = uniqueClick.getDelta();

			// Both ends are aligned to delta-sized cluster boundaries, with the last flag
			// differing between start and end, and are then shifted by the configured epoch
			// difference.
			startTimeEpoch0 = uniqueClick.getTimeOfCluster(timeFilter.getStartTimeInMS()/1000, delta, false);
      endTimeEpoch0 = uniqueClick.getTimeOfCluster(timeFilter.getEndTimeInMS()/1000, delta, true);
				
			// setting epoch diff to calliberate time
			uniqueClick.startTime = startTimeEpoch0 - Config.getCavEpochDiff();
			uniqueClick.endTime = endTimeEpoch0 - Config.getCavEpochDiff();
				
			// Returns the parent task, CSV path, client id and ip in positions 0 to 3; null means
			// the data source is not configured.
			String[] taskInfo = uniqueClick.runStandaloneTool(args[0]);
			if (taskInfo == null) {
				System.out.println("data Source: "+args[0]+" is incorrect or Not configured. Returning ...");
				Log.tcgLog(className, "main", "data Source: "+args[0]+" is incorrect or Not configured. Returning ...");
				return;
			}
			uniqueClick.parentTask = taskInfo[0];
			uniqueClick.csvFilePath = taskInfo[1];
			uniqueClick.clientId = taskInfo[2];
			uniqueClick.ip = taskInfo[3];
			
			String INPUT_STRING = uniqueClick.startTime + " " + uniqueClick.endTime + " ";
			for (String inputStr : taskInfo)
			  if (inputStr != null)
			    INPUT_STRING += inputStr + " ";
			// Writes the initial pipe-separated task line to the CSV. The input string lists the
			// adjusted times and every non-null entry of taskInfo.
			uniqueClick.updateFile(false, uniqueClick.parentTask + "|" + UniqueClickIdentifier.TASKID + "|0|0|" + uniqueClick.startTime
            + "|" + uniqueClick.endTime + "||" + INPUT_STRING + "|" + requestTime + "||0|0"+ System.lineSeparator(), -1, null, uniqueClick.csvFilePath);
			uniqueClick.standalone = true;
		} else {
			// setup argument formatting
			// -p: NTTaskManager passes the product key; it is accepted and not used.
			GetOpt gopt = new GetOpt(
					args,
					"c:s:e:i:t:v:p:"); 
			// Every listed option takes an argument. If an option fails, such as a non-numeric -s,
			// the loop stops, and later options stay unset after the error is logged.
			int c;
			try {
				while ((c = gopt.getNextOption()) != -1) {
					switch (c) {
					  // -c clientId -s startTime -e endTime -t parentTask -v csvFilePath -i ip
						case 'c':
							uniqueClick.clientId = gopt.getOptionArg();
							break;
						case 's':
							uniqueClick.startTime = Long.parseLong(gopt.getOptionArg().replaceAll("'", ""));
							break;
						case 'e':
							uniqueClick.endTime = Long.parseLong(gopt.getOptionArg().replaceAll("'", ""));
							break;
						case 'i':
							uniqueClick.ip = gopt.getOptionArg();
							break;
						case 't':
							uniqueClick.parentTask = gopt.getOptionArg().replaceAll("'", "");
							break;
						case 'v':
							uniqueClick.csvFilePath = gopt.getOptionArg().replaceAll("'", "");
							break;
					}
				}
			} catch (Exception e) {
				Log.tcgStackLog(className, "main", "Exception in reading arguments ", e);
			}
		}
		
		if (Log.getTcgDebugLevel() > 1)
			Log.tcgLog(className, "", "unique click args clientId:"+uniqueClick.clientId+" startTime:"+uniqueClick.startTime+" endTime:"+uniqueClick.endTime+" ip:"+uniqueClick.ip+" parentTask"+uniqueClick.parentTask+" csvFilePath:"+uniqueClick.csvFilePath);
		
		Log.tcgLog(className, "main","checking same or superset time task exists for UniqueClickIdentifier");
    // A finished or running task covering the whole window makes this run a no-op that only marks
    // the task as completed.
    if (uniqueClick.checkTaskRunningWithExactOrSuperSetTime(uniqueClick.TASKID, uniqueClick.startTime, uniqueClick.endTime)) {
      Log.tcgLog(className, "main","Exact same or superset of task exists. Returning ..." );
      uniqueClick.updateTaskCompletedInFile(UniqueClickIdentifier.TASKID, uniqueClick.csvFilePath);
      if (uniqueClick.standalone)
        uniqueClick.deleteCsv(uniqueClick.parentTask);
      return;
    }

    Log.tcgLog(className, "main", "checking overlapping time task for UniqueClickIdentifier");
    uniqueClick.checkTaskRunningWithOverlappingTime(uniqueClick.TASKID, uniqueClick.startTime, uniqueClick.endTime);
		// Only the parts of the window not yet processed are fetched, as TimeSpans in the same
		// units as startTime and endTime.
		uniqueClick.timespans = uniqueClick.findDurationsThatHaveNotRunTools(uniqueClick.TASKID, uniqueClick.startTime, uniqueClick.endTime);
		if (Log.getTcgDebugLevel() > 2)
	    Log.tcgLog(className, "main","TimeSpan size is:"+uniqueClick.timespans.size());
		if(uniqueClick.timespans.size() == 0) {
			Log.tcgLog(className, "main", "unique Click tool have already run between this time duration. Returning ..." );
			uniqueClick.updateTaskCompletedInFile(UniqueClickIdentifier.TASKID, uniqueClick.csvFilePath);
      if (uniqueClick.standalone)
        uniqueClick.deleteCsv(uniqueClick.parentTask);
			return;
		}
		// same time task has not ran previously but now we need to execute unique tool for this time duration
    String tasksStr = uniqueClick.timespans.stream().map(s -> "From "+uniqueClick.TimestampToFormatedString(s.start)+" To "+uniqueClick.TimestampToFormatedString(s.end)).collect(Collectors.joining(" AND "));
		// Logs each span as "From <start> To <end>", with spans joined by " AND ".
		Log.tcgLog(className, "main", "Running UniqueClickIdentifier tool "+tasksStr );
    
    // make initial entry in table for this task
    uniqueClick.makeInitialEnrtyForATaskInTable(uniqueClick.parentTask, TASKID, uniqueClick.startTime, uniqueClick.endTime);

		// A non-empty configured directory replaces the null default used by
		// outputDirecoryHandling.
		if(!Config.getValue("nt.uniqueclick.outputdirectory").equals("")){
			uniqueClick.outputdir = String.valueOf(Config.getValue("nt.uniqueclick.outputdirectory"));
		}
		
		if (Log.getTcgDebugLevel() > 1)
			Log.tcgLog(className, "", "dirName:"+uniqueClick.outputdir+" isAppend:"+uniqueClick.isAppend);
		
		uniqueClick.outputdir = uniqueClick.outputDirecoryHandling(uniqueClick.outputdir);
		// Doubled slashes are read as one by POSIX paths, so this resolves to UniqueClicks.json
		// inside outputdir.
		uniqueClick.filepath =  uniqueClick.outputdir+"//UniqueClicks.json";
		uniqueClick.generateUniqClickMap();
		
		// Reached only when generateUniqClickMap returns normally; a database failure throws
		// before the task is marked complete.
		uniqueClick.updateTaskCompleteInFileAndTable(uniqueClick.parentTask, UniqueClickIdentifier.TASKID, uniqueClick.csvFilePath);
    if (uniqueClick.standalone)
      uniqueClick.deleteCsv(uniqueClick.parentTask);
	}
	
	/**
	 * Keeps an entry unless it nearly matches the entry just before it in the input, not the last
	 * one kept. Only neighbours are compared, so the caller sorts first. For [x>y:nth-child(1),
	 * x>y:nth-child(2), z], the second entry is dropped.
	 */
	public ArrayList<ClickInfo> unique(ArrayList<ClickInfo> uniqueList){
		ArrayList<ClickInfo> finalList = new ArrayList<ClickInfo>();
		boolean same;
		
		for(int i=0; i<uniqueList.size(); i++){
			if(i!=0) {
				same = isCsssEqual( uniqueList.get(i-1).getCssPath(), uniqueList.get(i).getCssPath());
			} else {
				same = false;
			}
				if(!same) {
					finalList.add(uniqueList.get(i));
				}
		}
		return finalList;
	}

	
	//inner class to impliment comparator
	public class CustomComparator implements Comparator<ClickInfo> {
		/**
		 * Orders by plain String.compareTo on the CSS paths, which must both be non-null.
		 */
		@Override
		public int compare(ClickInfo o1, ClickInfo o2) {
			return o1.getCssPath().compareTo(o2.getCssPath());
		}
	}
	
	/**
	 * Two paths match when they have the same number of ">" segments and each trimmed segment is
	 * equal. The exception is segments where css1 contains ":nth-child", which may differ.
	 */
	private boolean isCsssEqual(String css1, String css2) {       //#btnShowDomainAdvancedHP>a>span>span  #8457er343ui>a>span>span  #8e3443ui>a>span>span
		if(css1 == null || css2 == null)
		  return false;

		String css1Arr[] = css1.split(">");
		String css2Arr[] = css2.split(">");

		if(css1Arr.length != css2Arr.length)
			return false;

		short nthChildCnt = 0; //css similarity exluding nth-child id passing is 3 here.
		for (int i = 0; i < css1Arr.length; i++) {

			css1Arr[i] = css1Arr[i].trim();
			css2Arr[i] = css2Arr[i].trim();

			if(css1Arr[i].contains(":nth-child")) {
				if(!css1Arr[i].equals(css2Arr[i])){
					// The counter goes 0 to 1 to 2 to 3 on the first three differing nth-child
					// segments; the fourth sees a count above 2 and fails the match.
					if(nthChildCnt > 2)
						return false;
						nthChildCnt++;
				}
			} else if (!css1Arr[i].equals(css2Arr[i])) {
				return false;
			}
		}
	return true;
	}
	
	// function to manipulate the directory, create directory
	public static String outputDirecoryHandling(String dirName){
		// A null name falls back to NS_WDIR/webapps/sys/nettest. Any other name outside the fixed
		// home prefix is placed under Config.getWorkPath(); for example, "out" becomes workPath +
		// "//out". The directory is created in every case.
		if(dirName == null) {
	    dirName = System.getenv("NS_WDIR") + "//webapps//sys//nettest";
		} else if (!dirName.startsWith("/home/appuser/")) {
			dirName = Config.getWorkPath() + "//" + dirName;
    }
		
		new File(dirName).mkdirs();

		return dirName;
	}
}
