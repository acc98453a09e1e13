package com.dorrerio.nettest.core;

import com.dorrerio.nettest.util.Config;
import com.dorrerio.nettest.util.DBConnectionManager;
import com.dorrerio.nettest.util.ExecutionDateTime;
import com.dorrerio.nettest.util.Log;
import com.dorrerio.nettest.util.NTQueryUtils;
import com.dorrerio.nettest.util.NTUtils;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.nio.channels.FileChannel;
import java.nio.channels.FileLock;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;
import java.util.UUID;

/**
 * Helper methods for task csv files and the task tables
**/
public class NTTask extends NTTaskFields {

  private final static String className = "NTTask";

  public static int delta;

  //Doubles single quotes so a value can be placed inside a SQL string literal
  private static String escapeQuotes(String value) {
    // Null passes through unchanged. Once concatenated into a query, it appears as the text null.
    if(value == null)
      return null;
    return value.replace("'", "''");
  }

  //This method update the either Task csv,CurrentSubtask file or TaskLog 
  public synchronized void updateFile(boolean updateTask, String append, int curTaskId, Map<Integer, String> indexValue, String filePath)  {

    File file = new File(filePath);
    FileWriter fw = null;
    BufferedWriter bf = null;
    String fileContent = "";
    String line = null;

    if(updateTask == false) { //writing either content in CurrentSubtask or append in TaskLog

      try {
        fw = new FileWriter(file, true);
        fw.write(append);
        fw.close();
      } catch (IOException e) {
        Log.tcgStackLog(className, "updateFile", "", e);
      }
    } else { //updating Task csv file
      try {
      
        FileReader fr = new FileReader(file);
        BufferedReader br = new BufferedReader(fr);

        while ((line = br.readLine()) != null) {

          // Every line needs at least two pipe fields and a numeric second field. Otherwise the
          // exception ends the loop before the write, and the file is left unchanged.
          int taskId = Integer.parseInt(line.split("\\|")[1]);

          if(taskId == curTaskId) {

            String[] columns = line.split("\\|"); 
            Set<Entry<Integer, String>> columnIndexSet = indexValue.entrySet();
            Iterator<Entry<Integer, String>> itr = columnIndexSet.iterator();

            while(itr.hasNext()) {
              Map.Entry<Integer, String> k = (Map.Entry<Integer, String>)itr.next();
              int columnIndex = k.getKey();
              String columnValue = k.getValue();
              // An index beyond the line's column count throws here, which also leaves the file
              // unchanged.
              columns[columnIndex] = columnValue; //updating column entry in each line
            }
         
            line = String.join("|", columns); //casting array in string
          }
          fileContent = fileContent + line + System.lineSeparator(); //appending at end
        }
        br.close(); 
        // Opening without append truncates the file. The full content is rebuilt in memory above
        // before that happens.
        bf = new BufferedWriter(new FileWriter(file));
        bf.write(fileContent);
        bf.close();
      } catch(Exception e) {
        Log.tcgStackLog(className, "updateFile", "Exception when updating Task csv file", e);
      }
    }
  }
 
  //This method update the file and table error count to 1
  public void updateErrorMessageInFileAndTable(String parentTaskId, int curTaskId, String path, String errorMessage) {

    Map<Integer, String> indexValue1 = new HashMap<Integer, String>();
    // Csv columns 10 and 11 hold the error count and message. Columns 2 and 9 hold progress and
    // completion time.
    indexValue1.put(10, "1"); //error count
    indexValue1.put(11, errorMessage); //error message
    updateFile(true, null, curTaskId, indexValue1, path); //CurrentSubtask file not updated
    String updateQueryErrorMessageInTable = "update nttaskentries_"+Config.getClientId()+" set errortype=1 ,error='"+escapeQuotes(errorMessage)+"' where parenttaskid='"+escapeQuotes(parentTaskId)+"' and taskid="+curTaskId;

    if(Log.getTcgDebugLevel() > 2)
      Log.tcgLog(className, "updateErrorMessageInFileAndTable", parentTaskId+":"+curTaskId+" query is:"+updateQueryErrorMessageInTable);

    try {
      DBConnectionManager.updateQuery(updateQueryErrorMessageInTable);
    } catch(SQLException e) {
      Log.tcgStackLog(className, "updateTaskCompletedInTable", "", e);
    }
  }
 
  public void updateTaskCompleteInFileAndTable(String parentTaskId, int curTaskId, String path) {
    
    updateTaskCompletedInFile(curTaskId, path);
    updateTaskCompletedInTable(parentTaskId, curTaskId);
  }

  //This method update the entry of completed task by progress 100 and putting currentTime
  public void updateTaskCompletedInFile(int curTaskId, String path) {

    Map<Integer, String> indexValue = new HashMap<Integer, String>();
    indexValue.put(2, "100"); //progress
    indexValue.put(9, ""+System.currentTimeMillis()); //completed at
    updateFile(true, null, curTaskId, indexValue, path); //CurrentSubtask file not updated
  }

  //This method update the entry of completed task by progress Completed and putting currentTime
  public void updateTaskCompletedInTable(String parentTaskId, int curTaskId) {
    // Only rows still marked Running are changed, so a row already completed keeps its first
    // completion time.
    String updateQueryProgressCompletedInTable = "update nttaskentries_"+Config.getClientId()+" set progress='Completed' ,completedat="+System.currentTimeMillis()+" " +
                                                 "where parenttaskid='"+escapeQuotes(parentTaskId)+"' and taskid="+curTaskId+" and progress='Running'";
    if(Log.getTcgDebugLevel() > 2)
      Log.tcgLog(className, "updateTaskCompletedInTable", parentTaskId+":"+curTaskId+" query is:"+updateQueryProgressCompletedInTable);

    try {
      DBConnectionManager.updateQuery(updateQueryProgressCompletedInTable);
    } catch(SQLException e) {
      Log.tcgStackLog(className, "updateTaskCompletedInTable", "", e);
    }
  }

  //This method reads tool errors and records them in the file and table
  public void errorHandling(Process p, String parentTaskId, int curTaskId, String path) {

    try {
      // The tool's output is drained and its errors read while it runs, so a full pipe never
      // blocks it before it exits.
      new Thread(() -> { try { p.getInputStream().transferTo(OutputStream.nullOutputStream()); } catch (IOException e) {} }).start();
      BufferedReader inerr = new BufferedReader(new InputStreamReader(p.getErrorStream()));
      String errorMsg = "";
      String line = "";

      while((line = inerr.readLine()) != null) {
        errorMsg = errorMsg + line;
      }

      inerr.close();

      //checking error handling only if process is ended . Process exit value is not equal to 0
      if(p.waitFor() != 0 ) {
 
        if(Log.getTcgDebugLevel() > 2)
          Log.tcgErrorLog(className, "errorHandling", "error in: "+taskIdName[curTaskId]+", error is:"+errorMsg);

        // Pipes are removed because the csv uses '|' as its column separator and would otherwise
        // gain extra columns.
        updateErrorMessageInFileAndTable(parentTaskId, curTaskId, path, errorMsg.replaceAll("\\|","")); //writing error message in file and table
      }
    } catch (Exception e) {
      Log.tcgStackLog(className, "errorHandling", "", e);
    }
  }
  
  //This method make a initial table entry . Generally first entry for a task
  public void makeInitialEnrtyForATaskInTable(String parentTaskId, int curTaskId, long startTime, long endTime) {
    String insertQueryOfATaskInTable = "insert into nttaskentries_"+Config.getClientId()+" " +
                                       "(parenttaskid, taskid, progress, pid, starttime, endtime, taskcmd, taskargs, startat, completedat, errortype, error) " +
                                       "values "+
                                       "('"+escapeQuotes(parentTaskId)+"',"+curTaskId+",'Running',"+0+","+startTime+","+endTime+","+0+","+0+","+System.currentTimeMillis()+",0,0,0)";

    if(Log.getTcgDebugLevel() > 2)
      Log.tcgLog(className, "makeInitialEnrtyForATaskInTable", parentTaskId+":"+curTaskId+" query:"+insertQueryOfATaskInTable);

    try {
      DBConnectionManager.updateQuery(insertQueryOfATaskInTable);
    } catch(SQLException e) {
      Log.tcgStackLog(className, "makeInitialEnrtyForATaskInTable", "", e);
    }
  }
 
  //This method stops task with given pid
  public String pauseProcess(String processId) {

    int exitValue = 0;
    try {
      // Sends SIGSTOP through the kill command. The returned message is the same whether or not
      // the signal was delivered.
      exitValue = Runtime.getRuntime().exec(new String[] {"kill", "-stop", processId}).waitFor();
    } catch(Exception e) {
      Log.tcgStackLog(className, "pauseProcess", "failed to stop process:"+processId+" exit value is:"+exitValue, e);
    }
    return("process "+processId+"stopped");
  }

  //This method resumes the paused task
  public String resumeProcess(String processId) {

    int exitValue = 0;
    try {
      // Sends SIGCONT through the kill command to let a stopped process continue.
      exitValue = Runtime.getRuntime().exec(new String[] {"kill", "-cont", processId}).waitFor();
    } catch(Exception e) {
      Log.tcgStackLog(className, "pauseProcess", "failed to resume process:"+processId+" exit value is:"+exitValue, e);
    }
    return("process "+processId+"resumed");
  }

  //This methods refresh the table entries for this task and dumps file records to table
  public void clearRecordsAndDupmFileRecordsToTable(String parentTaskId, String path) {

    // Rows with taskid 0 are kept. All subtask rows are replaced by the csv contents loaded next,
    // whose column order must match this list.
    String deleteQuery = "delete from nttaskentries_"+Config.getClientId()+" where parenttaskid='"+escapeQuotes(parentTaskId)+"' and taskid >0";

    if(Log.getTcgDebugLevel() > 2)
      Log.tcgLog(className, "clearRecordsAdnDupmFileRecordsToTable", "query is:"+deleteQuery);

    try {
      DBConnectionManager.updateQuery(deleteQuery);
    } catch(SQLException e) {
      Log.tcgStackLog(className, "clearRecordsAdnDupmFileRecordsToTable", "", e);
    }

    //copyDataFromCsvToDB(Csv Path, Table name,String colnamaes)
    NTUtils.copyDataFromCsvToDB(path,"nttaskentries_"+Config.getClientId(),"(parenttaskid,taskid,progress,pid,starttime,endtime,taskcmd,taskargs,startat,completedat,errortype,error)");
  }

  //This method checks if already a scheduled running with given start time and end time
  public String taskRunningWithExactOrSuperSetTime(int curTaskId, long startTime, long endTime) {

    // progress '100' is how completed rows loaded from the csv appear, so it counts the same as
    // 'Completed'. Rows with an error are ignored.
    String queryRunningwithExactTime = "select starttime, endtime, progress from nttaskentries_"+Config.getClientId()+" where taskid="+curTaskId+" and " +
                                       "starttime<="+startTime+" and endtime>="+endTime+" and errortype=0 and progress in ('Completed', 'Running', '100') order by progress";
    if(Log.getTcgDebugLevel() > 2)
      Log.tcgLog(className, "", "taskid:"+curTaskId+" query:"+queryRunningwithExactTime);

    ResultSet rs = null;
    String progress = "";

    try {
      rs = DBConnectionManager.executeQuery(queryRunningwithExactTime);

      while(rs.next()) {

        progress = rs.getString("progress");

        // Any completed row wins and stops the scan. Otherwise progress keeps the last row's
        // value, which can only be 'Running'.
        if(progress.equals("Completed") || progress.equals("100")) {
          if(Log.getTcgDebugLevel() > 3)
            Log.tcgLog(className, "taskRunningWithExactOrSuperSetTime", "already have a completed task with starttime="+rs.getString("starttime")+" and endtime="+rs.getString("endtime"));
          progress = "Completed";
          break;
        }
      }
      if(progress.equals("Completed"))
        return "Completed";
      else if(progress.equals("Running"))
        return "Running";
      else
        return "noTask";
    } catch(SQLException se) {
      Log.tcgStackLog(className, "taskRunningWithExactOrSuperSetTime", "", se);
      // A query failure is reported as no task, so the caller goes on to run the tool.
      return "noTask";
    } finally {
      NTQueryUtils.closeDBResources(null, null, rs);
    }
  }

  //This method checks if already same or overlapping duration running
  public boolean taskRunningWithOverlappingTime(int curTaskId, long startTime, long endTime) {
    
    String queryRunningwithOverlappingTime = "select starttime, endtime from nttaskentries_"+Config.getClientId()+" where taskid ="+curTaskId+" and progress='Running'";

    if(Log.getTcgDebugLevel() > 2)
      Log.tcgLog(className, "taskRunningWithOverlappingTime", "taskid:"+curTaskId+" query is:"+queryRunningwithOverlappingTime);

    ResultSet rs = null;
    boolean flag = false;

    try {
      rs = DBConnectionManager.executeQuery(queryRunningwithOverlappingTime);
      long taskStartTime = 0, taskEndTime = 0;

      while(rs.next()) {
 
        taskStartTime = rs.getLong("starttime");
        taskEndTime = rs.getLong("endtime");

        // Matches a running span that starts in [startTime, endTime) or ends in (startTime,
        // endTime]. A running span that begins before startTime and ends after endTime meets
        // neither condition.
        if((taskStartTime >= startTime && taskStartTime < endTime ) || (taskEndTime > startTime && taskEndTime <= endTime )) {
          flag = true;
          break;
        }
      }

      if(flag == true && Log.getTcgDebugLevel() > 3)
        Log.tcgLog(className, "taskRunningWithOverlappingTime", "current->"+curTaskId+":"+startTime+":"+endTime+" " +
                                                                "alreadyRunning->"+taskStartTime+":"+taskEndTime);
      return flag;
    } catch(SQLException se) {
      Log.tcgStackLog(className, "taskRunningWithOverlappingTime", "", se);
      return flag;
    } finally {
        NTQueryUtils.closeDBResources(null, null, rs);
    }
  }

  public List<TimeSpan> findDurationsThatHaveNotRunTools(int curTaskId, long startTime, long endTime) {

    ResultSet rs = null;

    List<TimeSpan> listOfTimeSpan = new ArrayList<TimeSpan>();
    TimeSpan timeSpan = new TimeSpan(startTime, endTime);
    listOfTimeSpan.add(timeSpan);

    String queryRunningwithExactTime = "select starttime, endtime from nttaskentries_"+Config.getClientId()+" where taskid="+curTaskId+" and errortype=0 "+ 
                                       "and progress in ('100','Completed') and (( starttime between "+startTime+" and "+endTime+") or (endtime between "+startTime+" and "+endTime+"))";

    if(Log.getTcgDebugLevel() > 2)
      Log.tcgLog(className, "findDurationsThatHaveNotRunTools", "taskid:"+curTaskId+" query:"+queryRunningwithExactTime);

    List<TimeSpan> alreadyCompletedIntervals = new ArrayList<TimeSpan>();

    try {
      rs = DBConnectionManager.executeQuery(queryRunningwithExactTime);

      while(rs.next()) {
        TimeSpan ts = new TimeSpan(rs.getLong("starttime"), rs.getLong("endtime"));
        alreadyCompletedIntervals.add(ts);
      }
      if(alreadyCompletedIntervals.size() > 0)
        listOfTimeSpan = findTimeSpans(alreadyCompletedIntervals, listOfTimeSpan);
    }
    catch(SQLException se) {
      Log.tcgStackLog(className, "findDurationsThatHaveNotRunTools", "", se);
      return listOfTimeSpan;
    } finally {
      NTQueryUtils.closeDBResources(null, null, rs);
    }

    return listOfTimeSpan;
  }
 
  //This method creates list of runnable times
  public List<TimeSpan> findTimeSpans(List<TimeSpan> alreadyCompledIntervals, List<TimeSpan> listOfTimeSpan) {
    
    long alreadyCompledIntervalStartTime = 0, alreadyCompledIntervalEndTime = 0, runningStartTime = 0, runningEndTime = 0;

    for(TimeSpan t : alreadyCompledIntervals) {

      alreadyCompledIntervalStartTime = t.start;
      alreadyCompledIntervalEndTime = t.end;

      ListIterator<TimeSpan> it = listOfTimeSpan.listIterator();

      while(it.hasNext()) {
        TimeSpan tStillToRun = it.next();
        runningStartTime = tStillToRun.start;
        runningEndTime = tStillToRun.end;

        if(runningStartTime >= alreadyCompledIntervalStartTime && runningEndTime <= alreadyCompledIntervalEndTime) {
          it.remove();//removing those spans which entirely in between alreadyCompletedIntervals
        }
        else if(alreadyCompledIntervalStartTime <= runningStartTime && alreadyCompledIntervalEndTime < runningEndTime && alreadyCompledIntervalEndTime > runningStartTime) {
          it.remove();
          // ListIterator.add inserts before the cursor, so the replacement span is not revisited
          // for the same completed interval. It is only checked against the following completed
          // intervals.
          it.add(new TimeSpan(alreadyCompledIntervalEndTime, runningEndTime)); //changing the start time of timespan;
        }
        else if(alreadyCompledIntervalStartTime > runningStartTime && alreadyCompledIntervalStartTime < runningEndTime && alreadyCompledIntervalEndTime >= runningEndTime ) {
          it.remove();
          it.add(new TimeSpan(runningStartTime, alreadyCompledIntervalStartTime)); //changing the end time of timespan
        }
        else if(alreadyCompledIntervalStartTime > runningStartTime && alreadyCompledIntervalEndTime < runningEndTime) {
          it.remove();
          it.add(new TimeSpan(runningStartTime, alreadyCompledIntervalStartTime)); //adding to two timsspans
          it.add(new TimeSpan(alreadyCompledIntervalEndTime, runningEndTime));
        }
      }
    }
    return listOfTimeSpan;
  }

  //This method checks with starttime and endtime for running/completed
  public boolean checkTaskRunningWithExactOrSuperSetTime(int curTaskId, long startTime, long endTime) {

    String runningStatus;
    boolean hasCompleted = false;

    //checking if same or superset time running or completed
    while((runningStatus = taskRunningWithExactOrSuperSetTime(curTaskId, startTime, endTime)).equals("Running")) {

      if(Log.getTcgDebugLevel() > 2)
        Log.tcgLog(className, "checkTaskRunningWithExactOrSuperSetTime", "same or superset of task running .. going to sleep 60 sec. Taskid is:"+curTaskId);
      //if tool running of exact or a supersetTime then sleeping in sleep for 1 min
      try {
        Thread.sleep(60*1000);
      } catch(InterruptedException ie) {
        Log.tcgStackLog(className, "checkTaskRunningWithExactOrSuperSetTime", "", ie);
      }
      // Having waited on a running task at all is treated as completed, whatever that task's final
      // status was.
      hasCompleted = true;
    }

    if(runningStatus.equals("Completed"))
      hasCompleted = true;

    return hasCompleted;
  }
 
  //This method checks with overlapping starttime and endtime
  public void checkTaskRunningWithOverlappingTime(int curTaskId, long startTime, long endTime) {

      //checking if overlapping task is running
      while(taskRunningWithOverlappingTime(curTaskId, startTime, endTime) == true) {

        if(Log.getTcgDebugLevel() > 2)
          Log.tcgLog(className, "checkTaskRunningWithOverlappingTime", "overlapping duration task running..going to sleep 60 sec. Taskid is:"+curTaskId);
        //if tool running of overlapping time sleeping in sleep for 1 min
        try {
          Thread.sleep(60*1000);
        } catch(InterruptedException ie) {
          Log.tcgStackLog(className, "checkTaskRunningWithOverlappingTime", "", ie);
        }
      }
  }

  //This method rounds the time to the start or end of its cluster of hours
  public long getTimeOfCluster(long timeInEpoch, int timeDelta, boolean flagForEndTime)
  {
    timeDelta = checkIfDeltaValid(timeDelta);

    Calendar cal = Calendar.getInstance();//using calender to get close round time
    cal.setTimeInMillis(timeInEpoch * 1000L);

    //if sarting time is of clusterTime then making to 0 so epoch time round off
    //to hour completly and if ending time is of last cluster is making it to 59 
    if(flagForEndTime) {
      cal.set(Calendar.MINUTE, 59);
      cal.set(Calendar.SECOND, 59);
    } else {
      cal.set(Calendar.MINUTE, 0);
      cal.set(Calendar.SECOND, 0);
    }
    //round off the time
    int hour = cal.get(Calendar.HOUR_OF_DAY);
    // The remainder is the number of hours since the start of the current cluster. For hour 14 and
    // delta 6 it is 2.
    int dividendHour = hour  % timeDelta;
 
    if(flagForEndTime)
      cal.set(Calendar.HOUR_OF_DAY, hour + (timeDelta - dividendHour -1));//adding round up hours in case of last divisions
    else
      cal.set(Calendar.HOUR_OF_DAY, hour - dividendHour);//subtracting round down hours in case of initial divisions

    return cal.getTimeInMillis() / 1000L;//now converting in second
  }

  //This methods check if delta is valid. If valid returning same
  private int checkIfDeltaValid(int delta)
  {
    // A delta of 0 throws ArithmeticException here. Any delta that does not divide 24, such as 5,
    // is replaced by 12, so clusters never cross midnight unevenly.
    if(24 % delta == 0)
      return delta; //valid delta
    else  //invalid delta, it has to divide 24
    {
      delta = 12; //default for 12 hours in a day
      return delta;
    }
  }

    
  //This method creates entry for ticId and dataSource in pending table
  public void makeEntryInTicPendingTable(String ticId, long startTime, long endTime, String dataSourceName, long runAt, String mode) {

    String insertTicPendingQuery = "insert into ntticpendingrecord_"+Config.getClientId()+" (ticid,starttime,endtime,datasourcename,runat,mode) values " +
                                   "('"+escapeQuotes(ticId)+"',"+startTime+","+endTime+",'"+escapeQuotes(dataSourceName)+"',"+runAt+",'"+escapeQuotes(mode)+"')";

    if(Log.getTcgDebugLevel() > 2)
      Log.tcgLog(className, "makeEntryInTicPendingTable", "query is:"+insertTicPendingQuery);

    try {
      DBConnectionManager.updateQuery(insertTicPendingQuery);
    } catch(SQLException e) {
      Log.tcgStackLog(className, "makeEntryInTicPendingTable", "", e);
    }
  }

  //This method removes the ticId from pending table
  public void removeFromTicPendingTable(String ticId) {

    String deleteTicPendingQuery = "delete from ntticpendingrecord_"+Config.getClientId()+" where ticid='"+escapeQuotes(ticId)+"'";

    if(Log.getTcgDebugLevel() > 2)
      Log.tcgLog(className, "removeFromTicPendingTable", "query is:"+deleteTicPendingQuery);

    try {
      DBConnectionManager.updateQuery(deleteTicPendingQuery);
    } catch(SQLException e) {
      Log.tcgStackLog(className, "removeFromTicPendingTable", "", e);
    }
  }

  //This method is for writing task entry in CurrentSubask file
  public void writeInCurrentSubtaskFile(String parentTaskId, int curTaskId, String progress) {

    String currentTaskFilePath = Config.getWorkPath()+"/"+"webapps/nettest/"+"CurrentSubtask"+"_"+parentTaskId;

    FileWriter fr = null;
    String append = curTaskId+"|"+progress;

    try {
      // Opened without append, so the file holds only the latest subtask id and progress.
      fr = new FileWriter(currentTaskFilePath);
      fr.write(append);
      fr.close();
    } catch(IOException e) {
      Log.tcgStackLog(className, "writeInCurrentSubtaskFile", "", e);
    }
  }

 
  //This method locks tool for only one execution at a time
  public static RandomAccessFile getLockOnFile(String path, String mode) throws IOException{

    RandomAccessFile r = null;
    FileLock fl = null;
    File f = new File(path);
    r = new RandomAccessFile(f, mode);
    /**
     * A tryLock on a file returns FileLock if file is not already locked other wise returns null.
     * We need to lock the file in order to ensure none other threaad/process uses that file in between.
     */
    FileChannel ch = r.getChannel(); //getting channel
    fl = ch.tryLock(); //trying lock
    if( fl != null) {
      return r;   
    }  
    r.close();
    // Another process already holds the lock. Within one JVM, tryLock on a region this JVM already
    // locks throws OverlappingFileLockException instead of returning null.
    return null; 
  
  }

  //Convert the epoch time to a formatted string
  public String TimestampToFormatedString(long unixTime){
    // unixTime is in seconds and is shifted by the configured epoch difference before conversion
    // to milliseconds.
    String converedString = ExecutionDateTime.convertDateTimeStampToFormattedString( ( unixTime + Config.getCavEpochDiff() ) * 1000L, "MM/dd/yy HH:mm:ss", ExecutionDateTime.getSystemTimeZoneGMTOffset() );
    return converedString;
  }

    
  /**
   * Get current time as per format MM/dd/yyyy HH:mm:ss
   * @return current time
   */
  public static String getCurrTime() {
    DateFormat dateFormat = new SimpleDateFormat("MM/dd/yyyy HH:mm:ss");
    Calendar cal = Calendar.getInstance();
    return dateFormat.format(cal.getTime());
  }

  //This method creates Task csv if not created and also created CurrentSubtask file
  public String createCsv(String parentTaskId) {

    String path = Config.getWorkPath()+"/webapps/nettest/"+"Task"+"_"+parentTaskId+".csv";
    try {
      File f = new File(path);
      // createNewFile leaves an existing file untouched, so calling this again keeps earlier task
      // lines.
      f.createNewFile();
    } catch (IOException e) {
        Log.tcgStackLog(className, "createCsv", "Task", e);
    }

    //creating here so we do not have check if file exists only in writeInCurrentSubask
    String currentTaskFilePath = Config.getWorkPath()+"/"+"webapps/nettest/"+"CurrentSubtask"+"_"+parentTaskId;

    try {
      File f = new File(currentTaskFilePath);
      f.createNewFile();
    } catch (IOException e) {
        Log.tcgStackLog(className, "createCsv", "CurrentSubtask", e);
    }
    return path;
  }

  // Delete the csv and CurrentSubtask w.r.t TaskId
  public void deleteCsv(String parentTaskId) {
    File f = new File(  Config.getWorkPath() + "/webapps/nettest/" + "Task" + "_" + parentTaskId + ".csv");
    f.delete();
    f = new File(Config.getWorkPath() + "/webapps/nettest/" + "CurrentSubtask" + "_" + parentTaskId);
    f.delete();
  }

  //This Method randomly generates a parent task id for a standalone tool run and looks up its data source
  public String[] runStandaloneTool(String nttoolName) {

    // The array holds parent task id, csv path, client id, ip and base url, in that order.
    String[] para = new String[5];
    para[0] = UUID.randomUUID().toString();
    Log.tcgLog(className, "onInit", "############## standalone parentTask:"+para[0]+" ##############"); 
    para[1] = createCsv(para[0]);
    String query = "select * from ntdatasourcelist_"+Config.getClientId()+" where name='"+escapeQuotes(nttoolName)+"'";
    ResultSet rs = null;

    try {
      rs = DBConnectionManager.executeQuery(query);
      if(rs.next()){
        para[2] = rs.getString("clientid");
        para[3] = rs.getString("ip");
        para[4] = rs.getString("protocol")+"://"+para[3]+":"+rs.getString("tomcatport");
      }  
      else
        return null;
    }catch(SQLException e){
      // On a query failure the array is still returned, with entries 2 to 4 left null.
      Log.tcgStackLog(className, "runStandaloneTool", "",  e);
    } finally {
        NTQueryUtils.closeDBResources(null, null, rs);
    }
    return para;
  }

  /**
   * start and end use the same units as the starttime and endtime table columns.
   */
  public class TimeSpan {

    public long start;
    public long end;

    public TimeSpan(long start, long end) {
      this.start = start;
      this.end = end;
    }
  }

  public int getDelta() {

    int curDelta;

    // An empty setting falls back to 12 hours. A non-numeric value throws NumberFormatException.
    if(!Config.getValue("nt.task.time.cluster.duration").equals(""))
      curDelta = Integer.parseInt(Config.getValue("nt.task.time.cluster.duration"));
    else
      curDelta = 12;
    return curDelta;
  }
}
