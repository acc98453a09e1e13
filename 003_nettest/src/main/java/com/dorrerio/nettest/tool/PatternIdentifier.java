/*
 * Reads click records for one client over a time range from a PostgreSQL table, pulls the '#' id
 * segments out of each record's css path, maps each distinct id to a pattern key through
 * SearchIdPattern, and keeps the keys that come from enough distinct ids. The kept keys are
 * written into a JSON file under an "All" entry, either merged into the existing file or written
 * fresh. main takes positional arguments or option flags, then uses inherited NTTask methods to
 * skip ranges already covered, find uncovered spans and report progress in a CSV status file.
 * getDBData must run after timespans, clientId, ip and dirName are set, and it sets the filepath
 * that the saving methods read.
 */
package com.dorrerio.nettest.tool;

import com.dorrerio.nettest.core.NTTask;
import com.dorrerio.nettest.core.SearchIdPattern;
import com.dorrerio.nettest.dto.ClickInfo;
import com.dorrerio.nettest.util.Config;
import com.dorrerio.nettest.util.Log;
import com.dorrerio.nettest.util.NTQueryUtils;
import com.dorrerio.nettest.util.NTTimeFilter;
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
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.stream.Collectors;

/******************************************************
 *
 * This class is created for pattern identifier tool
 *
 *******************************************************/

public class PatternIdentifier extends NTTask {

	private static final String className = "PatternIdentifier";

	/**
	 * Passed as the task id to every inherited task-tracking call and written into the CSV status
	 * row.
	 */
	private static final int TASKID = 2;
	/**
	 * Seconds; getDataList multiplies span bounds by 1000 to compare with the millisecond
	 * timestamps in the table.
	 */
	private long startTime, endTime;
	/**
	 * Starts true, so saveIdPattern merges into an existing JSON file instead of backing it up and
	 * overwriting it.
	 */
	private boolean isAppend = true;
	/**
	 * Set only in positional-argument mode; when true, the CSV for parentTask is deleted on every
	 * exit path after the task checks.
	 */
	private boolean standalone;
	/**
	 * From nt.pattern.threshold; values of 1 or less are treated as 1 when counting repeats in
	 * patternIdentify.
	 */
	private int threshold;
	/**
	 * From nt.pattern.limit; 0 means no LIMIT clause is added to the query.
	 */
	private int limit;
	/**
	 * Sub-ranges of startTime..endTime not yet processed; getDataList builds one SELECT per entry.
	 */
	List<TimeSpan> timespans;
	private String csvFilePath, clientId, ip,  port, dirName, filepath, parentTask;
	
	
	public static void main(String[] args) {
		
		// If NS_WDIR is unset, string concatenation makes this property "null/hpd".
		System.setProperty("HPD_ROOT", System.getProperty("NS_WDIR") + "/hpd");
		
		PatternIdentifier obj = new PatternIdentifier();

		// Fewer than 12 arguments selects positional mode (data source, start, end); otherwise the
		// arguments are read as option flags.
		if (args.length < 12) {

			if(args.length < 3 || args[0] == null || args[1] == null || args[2] == null) {

				System.out.println("please enter all agruments in order: dataSourceName startTime endTime");
				Log.tcgLog(className, "main", "please enter all agruments in order: dataSourceName startTime endTime");
				return;
			}

			long tcgStartTime = System.currentTimeMillis();

			String arg = "";

			// Quotes are stripped so quoted date arguments still parse.
			args[1] = args[1].replace("'", "");
			args[2] = args[2].replace("'", "");
			
			for(int i=0;i<args.length;i++)
	            arg += "arg " + i + " is " + args[i] + "  ";

			Log.tcgLog(className, "main", arg);
				
			// Parsing here only validates the format; the result is discarded and NTTimeFilter
			// parses the strings again.
			try {
				SimpleDateFormat st = new SimpleDateFormat("MM/dd/yyyy HH:mm:ss");
				st.parse(args[1]);
			} 
			catch (ParseException pe) {
				System.out.println("start time must be in format: MM/dd/yyyy HH:mm:ss");
				Log.tcgStackLog(className, "main", "Exception is parsing start time. it must be in format: MM/dd/yyyy HH:mm:ss", pe);
				return;
			}

			try { 
				SimpleDateFormat et = new SimpleDateFormat("MM/dd/yyyy HH:mm:ss");
				et.parse(args[2]);
			} 
			catch (ParseException pe) {
				System.out.println("end time must be in format: MM/dd/yyyy HH:mm:ss");
				Log.tcgStackLog(className, "main", "Exception is parsing end time. it must be in format: MM/dd/yyyy HH:mm:ss", pe);
				return;
			}
			
			//this will fetch the value of start time and end time in given time zone and then convert to Cav time
			NTTimeFilter timeFilter = new NTTimeFilter();
			timeFilter.setStartTime(args[1]);
			timeFilter.setEndTime(args[2]);
			
			int delta = obj.getDelta();	
			// Both bounds go through getTimeOfCluster with the same delta, the boolean being false
			// for the start and true for the end, then are shifted by the Cav epoch difference.
			obj.startTime = obj.getTimeOfCluster((timeFilter.getStartTimeInMS()/1000), delta, false) - Config.getCavEpochDiff();
			obj.endTime = obj.getTimeOfCluster(timeFilter.getEndTimeInMS()/1000, delta, true) - Config.getCavEpochDiff();
			
			// Only the first four entries are used, as parent task, CSV path, client id and ip;
			// null means the data source is unknown.
			String[] arr = obj.runStandaloneTool(args[0]);
			if(arr == null) {
				System.out.println("data Source: " + args[0] + " is incorrect or Not configured. Returning ...");
				Log.tcgLog(className, "main", "data Source: " + args[0] + " is incorrect or Not configured. Returning ...");
				return;
			}
		
			obj.parentTask = arr[0];
			obj.csvFilePath = arr[1];
			obj.clientId = arr[2];
			obj.ip = arr[3];
			
			String str = "";
		
			str += obj.startTime+" "+obj.endTime+" ";
			
			for(String a : arr) {
				
				if(a != null)
					str += a+" ";
			}
			
			// Writes the first pipe-separated status row for this task, holding the range, the
			// space-joined argument string and the tool start time in milliseconds.
			obj.updateFile(false, obj.parentTask+"|"+TASKID+"|0|0|"+obj.startTime+"|"+obj.endTime+"||"+str+"|"+tcgStartTime+"||0|0"+System.lineSeparator(), -1, null, obj.csvFilePath);
		
			obj.standalone = true;

		} 
		else {

			// Creating GetOpt object

			// -p: NTTaskManager passes the product key; it is accepted and not used.
			GetOpt getOpt = new GetOpt(args, "c:s:e:i:t:v:p:");

			int ch;

			try {
				// Unlisted options are ignored; a non-numeric -s or -e value is caught below,
				// leaving the remaining fields at their defaults while the run continues.
				while ((ch = getOpt.getNextOption()) != -1) {

					switch (ch) {
					case 'c':
						obj.clientId = getOpt.getOptionArg();
						break;

					case 's':
						obj.startTime = Long.parseLong(getOpt.getOptionArg().replaceAll("'", ""));
						break;

					case 'e':
						obj.endTime = Long.parseLong(getOpt.getOptionArg().replaceAll("'", ""));
						break;

					case 'i':
						obj.ip = getOpt.getOptionArg();
						break;

					case 't':
						obj.parentTask = getOpt.getOptionArg().replaceAll("'", "");
						break;

					case 'v':
						obj.csvFilePath = getOpt.getOptionArg().replaceAll("'", "");
						break;
					}
				}
			} 
			catch (Exception e) {
				Log.tcgStackLog(className, "main", "Exception in reading arguments ", e);
			}
		}

		if (Log.getTcgDebugLevel() > 1)
			Log.tcgLog(className, "main", "pattern args clientId:" + obj.clientId + " startTime:" + obj.startTime + " endTime:" + obj.endTime
					+ " ip:" + obj.ip + " parentTask:" + obj.parentTask + " csvFilePath:" + obj.csvFilePath);
			
		Log.tcgLog(className, "main", "checking same or superset time task exists for " + className);
		boolean isAlreadyRunning = obj.checkTaskRunningWithExactOrSuperSetTime(TASKID, obj.startTime, obj.endTime);

		// An exact or wider run already covers this range, so the task is only marked completed.
		if (isAlreadyRunning) {

			Log.tcgLog(className, "main", "Exact same or superset of task exists. Returning ...");
			obj.updateTaskCompletedInFile(TASKID, obj.csvFilePath);
			if(obj.standalone)
				obj.deleteCsv(obj.parentTask);
			return;
		}

		Log.tcgLog(className, "main", "checking overlapping time task for " + className);
		obj.checkTaskRunningWithOverlappingTime(TASKID, obj.startTime, obj.endTime);

		// will return the time spans within the range for which the tool has not run yet
		obj.timespans = obj.findDurationsThatHaveNotRunTools(TASKID, obj.startTime, obj.endTime);

		if (Log.getTcgDebugLevel() > 2)
			Log.tcgLog(className, "main", "TimeSpan size is:" + obj.timespans.size());

		// No uncovered span remains, so there is nothing to query.
		if (obj.timespans.size() == 0) {
			Log.tcgLog(className, "main", "pattern identifier tool have already run between this time duration. Returning ...");
			obj.updateTaskCompletedInFile(TASKID, obj.csvFilePath);
			if(obj.standalone)
				obj.deleteCsv(obj.parentTask);
			return;
		}

		String timeSpanArray = obj.timespans.stream().map(span -> "From " + obj.TimestampToFormatedString(span.start) + " To " + obj.TimestampToFormatedString(span.end))
				.collect(Collectors.joining(" AND "));

		Log.tcgLog(className, "main", "Running " + className + " tool " + timeSpanArray);

		// The table entry is made only once it is known that some span still needs work.
		obj.makeInitialEnrtyForATaskInTable(obj.parentTask, TASKID, obj.startTime, obj.endTime);
		
		// An empty config value keeps the current default; a non-numeric threshold or limit makes
		// parseInt throw and ends main.
		if(!Config.getValue("nt.pattern.outputdirectory").equals(""))
			obj.dirName = String.valueOf(Config.getValue("nt.pattern.outputdirectory"));
		
		if(!Config.getValue("nt.pattern.threshold").equals("")) 
			obj.threshold = Integer.parseInt(Config.getValue("nt.pattern.threshold"));
		
		if(!Config.getValue("nt.pattern.limit").equals(""))
			obj.limit = Integer.parseInt(Config.getValue("nt.pattern.limit"));
		
		if (Log.getTcgDebugLevel() > 1)
			Log.tcgLog(className, "main", "dirName:" + obj.dirName + " isAppend:" + obj.isAppend + " threshold:" + obj.threshold + " limit:" + obj.limit);

		obj.writeInCurrentSubtaskFile(obj.parentTask, TASKID, "fetching data from db");

		Log.tcgLog(className, "main", "fetching data from db for " + className);

		ArrayList<ClickInfo> clickInfo = obj.getDBData();

		// Null covers both "no rows" and a failed query, since getDataList returns an empty list
		// after logging an exception.
		if (clickInfo == null) {
			Log.tcgLog(className, "main", "No data is fetched from query");
			obj.updateTaskCompleteInFileAndTable(obj.parentTask, TASKID, obj.csvFilePath);
			if(obj.standalone)
				obj.deleteCsv(obj.parentTask);
			return;
		}
			
		//update csv for 10 percent completed
		obj.updateFile(true, null, TASKID, Collections.singletonMap(TASKID, "10"), obj.csvFilePath);
		
		Log.tcgLog(className, "main", "processing records for " + className);
		obj.writeInCurrentSubtaskFile(obj.parentTask, TASKID, "processing records");

		// patternIdentify also reports the remaining progress, saves the result and marks the task
		// complete.
		obj.patternIdentify(clickInfo);
	}

	
	
	//returns the db Data
	private ArrayList<ClickInfo> getDBData() {

		// dirName is replaced by whatever outputDirecoryHandling returns, and filepath is built
		// from it; saveIdPattern, appendhashmap, createbackup and save all use this filepath.
		dirName = UniqueClickIdentifier.outputDirecoryHandling(dirName);
		
		filepath = dirName + "//idPattern.json";
		
		if (Log.getTcgDebugLevel() > 2)
			Log.tcgLog(className, "getDBData", "file path is :" + filepath);
		
		ArrayList<ClickInfo> clickInfoList = getDataList();

		if(clickInfoList.size() < 1) //return if no data is present
			return null;
		
		if (Log.getTcgDebugLevel() > 3)
			Log.tcgLog(className, "getDBData", "Records are loaded from db");

		return clickInfoList;
	}
	
	
	//Fetch the data from db and store it in appropriate class structure and store it in arraylist
	public ArrayList<ClickInfo> getDataList() {

		if (Log.getTcgDebugLevel() > 3)
			Log.tcgLog(className, "getDataList", "method called");

		String className = PatternIdentifier.className;
		Connection con = null;
		PreparedStatement ps = null;
		ResultSet rs = null;

		ArrayList<ClickInfo> list = new ArrayList<>();

		try {
			
			String dbConURL = "jdbc:postgresql://" + (ip == null ? "127.0.0.1" : ip) + ":" + (port == null ? "5432" : port) + "/test?user=ntuser&password=";
			
			if (Log.getTcgDebugLevel() > 3)
				Log.tcgLog(className, "getDataList", "connecting to : " + dbConURL);

			con = DriverManager.getConnection(dbConURL);

			String query = "";

			// Quoting keeps a client id with odd characters inside the identifier.
			String tableName = quoteIdentifier("rumuseractiontable_" + clientId);

			// use multiple query separted by union if multiple time spans are available
			
			for(int i=0;i<timespans.size();i++) {
			
				TimeSpan timespan = timespans.get(i);
				
				if(i != 0)
					query += " UNION ";
				
				//multiplied by 1000 timespan timestamp to compare with db as it contains timestamp in millisecond
				query += "select * from " + tableName + " where id is not  null and timestamp >= " + timespan.start * 1000
							+ " and timestamp <= " + timespan.end * 1000 + " and eventtype in (2, 3)";
			}
			
			// Appended after the last SELECT, the limit applies to the whole UNION result, not to
			// each span.
			query += (limit == 0 ? "" : " limit " + limit); 
			
			Log.tcgLog(className, "getDataList", "query is : " + query);

			ps = con.prepareStatement(query);
			rs = ps.executeQuery();

			while (rs.next()) {

				// Only the sid, pageinstance and id columns are read into each ClickInfo.
				ClickInfo clickInfo = new ClickInfo(rs.getLong("sid"), rs.getInt("pageinstance"), rs.getString("id"));
				list.add(clickInfo);
			}

		} 
		catch (Exception e) {
			// Rows read before the failure stay in the returned list.
			Log.tcgStackLog(className, "getDataList", "Exception:", e);
		} 
		finally {
			NTQueryUtils.closeDBResources(con, ps, rs);
		}
		
		return list;
	}
	
	
	//quotes a table name as a postgres identifier, folding ascii upper case letters as unquoted names are folded
	private static String quoteIdentifier(String name) {
		// Example: rumuseractiontable_AB"c becomes "rumuseractiontable_ab""c" — upper case letters
		// are lowered and an embedded double quote is doubled.
		StringBuilder sb = new StringBuilder("\"");
		for (char c : name.toCharArray()) {
			if (c >= 'A' && c <= 'Z')
				sb.append((char) (c + ('a' - 'A')));
			else {
				if (c == '"')
					sb.append('"');
				sb.append(c);
			}
		}
		return sb.append('"').toString();
	}
	
	
	//This function is used to identify the id patterns from the css paths of the records
	private void patternIdentify(ArrayList<ClickInfo> clickInfoList) {
		
		ArrayList<String> wholeRecordList = new ArrayList<String>();
		ArrayList<String> identifiedList = new ArrayList<String>();
		
		//final hashmap with key as pattern and value as boolean
		HashMap<String, Boolean> finalHmap = new HashMap<String, Boolean>();
		
		if (Log.getTcgDebugLevel() > 2)
			Log.tcgLog(className, "patternIdentify", " size of ClickInfo list is :" + clickInfoList.size());

		for (ClickInfo clickInfo : clickInfoList) {

			// Example: "div > a#btn" splits into "div " and " a#btn"; only the trimmed "a#btn" is
			// kept because it contains '#'.
			String cssPath[] = clickInfo.getCssPath().split(">");

			for (int i = 0; i < cssPath.length; i++) {

				String originalId = cssPath[i].trim();

				if (originalId.contains("#"))
					wholeRecordList.add(originalId);
			}

		}

		// Sorting puts equal ids next to each other, which the run-collapsing loop below depends
		// on.
		Collections.sort(wholeRecordList);
		
		updateFile(true, null, TASKID, Collections.singletonMap(TASKID, "40"), csvFilePath);

		if (Log.getTcgDebugLevel() > 2)
			Log.tcgLog(className, "patternIdentify", "sorted list of all id elements loaded with size : " + wholeRecordList.size());

		// Collapses each run of equal ids into one entry, added when the next sorted id differs or the list ends.
		// Repeat clicks on the same id therefore don't count toward a pattern's frequency.
		for (int i = 0; i < wholeRecordList.size(); i++) {

			if (i == 0)
				continue;

			else if (!wholeRecordList.get(i).equals(wholeRecordList.get(i - 1))) {

				// The previous id ends its run here, so its pattern key is recorded once.
				String identifyId = SearchIdPattern.getIdPatternKey(wholeRecordList.get(i - 1), 0);
				identifiedList.add(identifyId);
			}
		}

		// The loop adds a run only when the next id differs, so the final run is added here; an
		// empty list adds nothing.
		if (!wholeRecordList.isEmpty())
			identifiedList.add(SearchIdPattern.getIdPatternKey(wholeRecordList.get(wholeRecordList.size() - 1), 0));
		
		// Sorting again groups equal pattern keys so repeats can be counted by comparing
		// neighbours.
		Collections.sort(identifiedList);
		
		if (Log.getTcgDebugLevel() > 2)
			Log.tcgLog(className, "patternIdentify", "number is replaced by _NUMBER_ and size is : " + identifiedList.size());
		
		updateFile(true, null, TASKID, Collections.singletonMap(TASKID, "80"), csvFilePath);

		// Counts repeats within a run: a key produced by n distinct ids reaches n-1.
		int count = 0;

		for (int i = 0; i < identifiedList.size(); i++) {

			if (i == 0)
				continue;

			else if (identifiedList.get(i).equals(identifiedList.get(i - 1))) 
				count++;

			else {
				String pattern = identifiedList.get(i - 1);
				// With threshold 3 a key needs count 3, that is 4 distinct ids; with threshold 0
				// or 1 it needs 2. count is reset for the next run either way.
				if (count >= (threshold <= 1 ? 1 : threshold))
					finalHmap.put(pattern, false);
				
				count = 0;
			}
		}

		// The last run has no following key to trigger the check in the loop, so it is checked
		// here.
		if (!identifiedList.isEmpty() && count >= (threshold <= 1 ? 1 : threshold))
			finalHmap.put(identifiedList.get(identifiedList.size() - 1), false);
		
		if (Log.getTcgDebugLevel() > 2)
			Log.tcgLog(className, "patternIdentify", "final pattern list is found with size : " + finalHmap.size());
		
		updateFile(true, null, TASKID, Collections.singletonMap(TASKID, "90"), csvFilePath);
		Log.tcgLog("PatternIdentifier", "", "saving records for " + className);
		saveIdPattern(finalHmap);
		updateTaskCompleteInFileAndTable(parentTask, TASKID, csvFilePath);
		
		if(standalone)
			deleteCsv(parentTask);
	}
	
	
	//this method will save the hashmap in json file
	public void saveIdPattern(HashMap<String, Boolean> hmap) {

		// The output directory is created if missing so the file writes below can succeed.
		File file = new File(dirName);
		if (!file.exists())
			file.mkdirs();

		// If it is overwrite mechanism then it will take backup and save fresh values in the json if they found
		if (!isAppend) {

			createbackup();

			//Saving the new record
			save(hmap);
			
			if (Log.getTcgDebugLevel() > 3)
				Log.tcgLog(className, "saveIdPattern", "file saved ");
		}
		
		// If append is true for appending new values in json
		else {

			// Appending to a missing file is the same as a fresh save.
			if (!new File(filepath).exists()){

				if (Log.getTcgDebugLevel() > 3)
					Log.tcgLog(className, "patternIdentify", "file not exist for append");
				
				save(hmap);
				
				if (Log.getTcgDebugLevel() > 2)
					Log.tcgLog(className, "saveIdPattern", "file saved ");
			}
			else{
				appendhashmap(hmap);
			}
		}
	}
	
	
	//Appending the hashmap for the append mechanism
	private void appendhashmap(HashMap<String, Boolean> hmap) {
		
		Gson gson = new Gson();
		RandomAccessFile fis = null;
		
		long startlockTime = 0;
		
		// Retries every 500 ms while getLockOnFile returns null; an OverlappingFileLockException
		// starts a five-minute clock, after which the loop gives up with fis still null; an
		// IOException stops at once.
		while (true) {
		
			try {
				fis = getLockOnFile(filepath, "rw");
			} 
			catch (OverlappingFileLockException e) {
				
				if (startlockTime == 0)
					startlockTime = System.currentTimeMillis();
				
				if ((System.currentTimeMillis() - startlockTime) > 5*60*1000) {
					
					Log.tcgLog(className, "appendhashmap", "file:" + filepath + " is locked by any other thread. waited 5 minutes . breaking now ... ");
					break;
				}
				
				Log.tcgStackLog(className, "appendhashmap", "", e); 
			} 
			catch (IOException e) {
				Log.tcgStackLog(className, "appendhashmap", "Exception when locking file:" + filepath, e);
				break;
			}
			
			if (fis == null) {
				
				if (Log.getTcgDebugLevel() > 2)
					Log.tcgLog(className, "appendhashmap", "Waiting for acquiring lock on file: " + filepath);
				
				try { Thread.sleep(500);} catch (InterruptedException e) {Log.tcgStackLog(className, "appendhashmap", "", e);}
				continue;
			}
			
			if (Log.getTcgDebugLevel() > 2)
				Log.tcgLog(className, "appendhashmap", "Lock acquired on file: " + filepath + " At time:" + getCurrTime());
			break;
		}
		
		// if no lock could be acquired, the file is read and written without it
		try {
			
			HashMap<String, HashMap<String, Boolean>> allhmap = null;
			
			if(fis != null) {
				// With the lock held, the whole file is read through the same handle that will
				// write it back.
				byte b[] = new byte[(int)fis.length()];
				
				//read data in bytes from fis
			    fis.readFully(b);
				
				allhmap =  gson.fromJson(new String(b), new TypeToken<HashMap<String, HashMap<String, Boolean>>>(){}.getType());
			}
			else {
				allhmap = gson.fromJson(new InputStreamReader(new FileInputStream(filepath)), new TypeToken<HashMap<String, HashMap<String, Boolean>>>(){}.getType());
			}

			
			// Only the "All" entry is merged; any other top-level entries in the file are not
			// written back.
			HashMap<String, Boolean> hp = allhmap.get("All");
			
			if (hp != null && hp.size() > 0) {
				
				hp = allhmap.get("All");
				
				// Keys already stored keep their stored value; only new keys are added. Example:
				// stored {"a":true} plus new {"a":false,"b":false} gives {"a":true,"b":false}.
				for (String pattern : hmap.keySet()) {
					if (!hp.containsKey(pattern)) 
						hp.put(pattern, hmap.get(pattern));
				}
			}
			else
				hp = hmap;
		
			if(fis != null) {
				
				String patterns = gson.toJson(hp);
				
				// setLength(0) also moves the file pointer, left at the end by readFully, back to
				// 0, so the write starts at the beginning.
				fis.setLength(0); // truncate file
				//write to file from start
				fis.writeBytes(("{\"All\":" + patterns + "}"));
			}
			else
				save(hp);
			
			
		} catch (Exception e) {

			Log.tcgStackLog(className, "appendhashmap", "", e);

		} finally {
			try {
				if(fis != null) {
					fis.close(); // release lock
					if (Log.getTcgDebugLevel() > 2)
						Log.tcgLog(className, "appendhashmap", "Releasing lock on file: " + filepath + " At time:" + getCurrTime());
				}
			} 
			catch (IOException ex) {
				Log.tcgStackLog(className, "appendhashmap", "", ex);
			}
		}
	}

	//Creating backup of file
	private void createbackup() {

		if (new File(filepath).exists()) {

			Path src = Paths.get(filepath);
			Path dst = Paths.get(filepath + "_bkp");

			try {
				// Any old backup is removed first because Files.copy without a replace option
				// fails if the target exists.
				Files.deleteIfExists(dst);
			} catch (IOException e) {
				Log.tcgStackLog(className, "createbackup", "", e);
			}

			try {
				Files.copy(src, dst);
			} catch (IOException e) {
				Log.tcgStackLog(className, "createBackup", "Exception in creating bkp file ", e);
			}
		}

		else {

			if (Log.getTcgDebugLevel() > 3)
				Log.tcgLog(className, "createBackup", "file not exist to create backup");
		}
	}
	
	
	//save the file with delete existence and writing new
	private void save(HashMap<String, Boolean> hmap) {

		Gson gson = new Gson();
		String jsonString = gson.toJson(hmap);

		// Wrapping under "All" gives the shape appendhashmap reads back.
		jsonString = "{\"All\":" + jsonString + "}";

		FileWriter fw = null;
		File fp = new File(filepath);

		try {

			// FileWriter replaces any existing content of the file.
			fw = new FileWriter(fp.getAbsoluteFile());
			fw.write(jsonString);
			fw.close();
			
		} catch (IOException e) {
			Log.tcgStackLog(className, "save", "", e);
		}
	}	
}
