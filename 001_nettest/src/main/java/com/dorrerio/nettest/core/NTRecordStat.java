/*
 * Records one test case generation run into PostgreSQL tables whose names end in the client id. It
 * writes pipe-delimited files under the HPD root's rum directory and bulk-loads them.
 * writeTempRecordInCSV must run before insertUniqTestCasesInDB, which copies temprecord.csv into a
 * scratch table, flags rows whose sequence_hash already exists, moves the rest into the main
 * record table and stores duplicate pairs. loadUniqTestCase reads one test id's rows into the
 * uniqTestCase field, and insertTagRecord then turns them into per-tag counts split by priority.
 * Most errors are only logged; insertUniqTestCasesInDB alone reports failure, through its boolean
 * result.
 */
package com.dorrerio.nettest.core;

import com.dorrerio.nettest.util.Config;
import com.dorrerio.nettest.util.DBConnectionManager;
import com.dorrerio.nettest.util.ExecutionDateTime;
import com.dorrerio.nettest.util.Log;
import com.dorrerio.nettest.util.NTQueryUtils;
import com.dorrerio.nettest.util.NTUtils;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.sql.Array;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.postgresql.copy.CopyManager;
import org.postgresql.core.BaseConnection;

/**
 * Stat of TestCase Generation
 */
public class NTRecordStat
{
  /*
   * Gson object for converting to and from Json Format
   */
  private Gson gson = null;
  /**
   * Tag passed to every log call as the class name.
   */
  private String className = "NTRecordstat";
  /**
   * Filled by loadUniqTestCase and read by insertTagRecord, so a load must come first; it stays
   * null until then.
   */
  private ArrayList<NetTest.TestCaseInfo> uniqTestCase;
  /**
   * Builds the per-step strings that are hashed when a test case arrives without a positive
   * sequence_hash.
   */
  private TestIdentificationByPage tif = new TestIdentificationByPage();
 
  public NTRecordStat() {
    gson = new Gson();
  }

  /**
   * No column list is given to the later COPY, so the order of the sixteen fields written per line
   * must follow the column order of nttestcaserecord_<clientId>, which the scratch table copies.
   */
  public void writeTempRecordInCSV(NetTest.TRGenerationProgressInfo trProgressInfo)  {
    if(Log.getTcgDebugLevel() > 3) {
      Log.tcgLog(className, "insertTempRecord", "Method Start ");
    }
    try
    {
      String outputFileDir = Config.getHPDRootPath()+"/rum";
      String outputFile = outputFileDir+"/temprecord.csv";
      File file = new File(outputFile);
      // The file is deleted and recreated, so each call starts from an empty file even though the
      // writer opens in append mode.
      if(file.exists()) {
        file.delete();
      }
      file.createNewFile();
      FileWriter fstream = null;
      fstream = new FileWriter(file, true);
      Log.tcgLog(className, "insertTempRecord", "writing to file "+ outputFile);
      StringBuilder sw = new StringBuilder();
      // skip test cases whose sequence was already written
      HashMap totaltcs = new HashMap();
      for(int i=0; i<trProgressInfo.result.size(); i++) {
         NetTest.TestCaseInfo testcase = trProgressInfo.result.get(i);
         // Keys are the int hash of the sequence's JSON text, not the text itself; only the first
         // test case per key is written.
         if(!totaltcs.containsKey(gson.toJson(testcase.sequence).hashCode())) {
           totaltcs.put(gson.toJson(testcase.sequence).hashCode(), true);
         } else {
           continue;
         }
         sw.append(0);
         sw.append("|");
         sw.append(trProgressInfo.testid);
         sw.append("|");
         // Gson writes an int array as [3,7]; swapping the brackets gives {3,7}, the array literal
         // PostgreSQL accepts in COPY text input.
         sw.append(gson.toJson(testcase.tags).replace("[", "{").replace("]", "}"));
         sw.append("|");
         // COPY text format treats a backslash as an escape, so each one is doubled to keep JSON
         // escapes such as \" intact after loading.
         sw.append(gson.toJson(testcase.sequence).replace("\\", "\\\\"));
         sw.append("|");
         String hashStr = "";
         // A hash of zero or below counts as not computed; the hash is then the hashCode of all
         // step strings joined in order.
         if(testcase.sequence_hash <= 0) {
           for(NetTest.SeqInfo seq: testcase.sequence){
            hashStr += tif.getSequenceString(seq);
           }
         }
        
         sw.append(testcase.sequence_hash <= 0? hashStr.hashCode() : testcase.sequence_hash);
         sw.append("|");
         // "P2" becomes 2. Text that is not a number once the first P is removed throws, and
         // because the builder is only written at the end, the file is left empty.
         sw.append(Integer.parseInt(testcase.priority.replaceFirst("P", "")));
         sw.append("|");
         sw.append(gson.toJson(testcase.sidList).replace("[", "{").replace("]", "}"));
         sw.append("|");
         sw.append(0);
         sw.append("|");
         sw.append(0);
         sw.append("|");
         // COPY is run with null as '', so this empty field and an empty completeSequence load as
         // NULL.
         sw.append("");
         sw.append("|");
         sw.append(trProgressInfo.mode);
         sw.append("|");
         sw.append(testcase.completeSequence != null ? gson.toJson(testcase.completeSequence).replace("\\", "\\\\"): "");
         sw.append("|");
         sw.append(gson.toJson(testcase.estimatedTime));
         sw.append("|");
         sw.append(testcase.weight);
         sw.append("|");
         sw.append(0);
         sw.append("|");
         sw.append(-1);
         sw.append(System.getProperty("line.separator"));
      }
      fstream.write(sw+"");
      fstream.close();   
    } catch(Exception ex) {
      Log.tcgStackLog(className, "insertTempRecord", "Exception-", ex);
      ex.printStackTrace();
    }    
  }
  
  /**
   * get the column name for table name passed as argument
   */
  public String getColumnList(String tableName, String exclude) {
    // Quotes are doubled to keep the name inside the SQL literal; a null name becomes the text
    // "null".
    String query = "select column_name from information_schema.columns where table_name = '"+String.valueOf(tableName).replace("'", "''")+"' order by ordinal_position;";
    ResultSet rs = null;
    String col = "";
    try {
      long start = System.currentTimeMillis();
      rs = DBConnectionManager.executeQuery(query);
      long end = System.currentTimeMillis();
      Log.queryDurationLog(className, "getColumnList", -1, end - start, query);
      while(rs.next()) {
        String colName = rs.getString(1);
        // One column can be left out by exact name; columns a, b, c with exclude "b" give "a, c".
        // No matching table gives "", and a failed query gives null.
        if(exclude != null && colName.equals(exclude))
          continue;
        else {
          if(col.equals("")) {
             col += colName;
          } else {
            col += ", "+colName;
          }
        }
      }
      return col;
    } catch(Exception ex) {
      Log.stackTraceLog(className, "getColumnList", "", "", "Exception-", ex);
    } 
    return null;
  }
  
  /**
   * Insert Uniq TestcaseInfo in DB 
   */
  public boolean insertUniqTestCasesInDB(NetTest.TRGenerationProgressInfo trProgessInfo) {
  if(Log.getTcgDebugLevel() > 3) {
      Log.tcgLog(className, "insertUniqTestCasesInDB", "Method Start ");
    }
    int count = 0;
    Connection conn = null;
    PreparedStatement pstmt = null;
    ResultSet rs = null;
    String query = null;
    long start  =  0;
    long end  =  0;
    try
    {
      // The scratch table is rebuilt on each call, so rows from an earlier run never leak into
      // this one.
      query = "drop table if exists nttestcaserecord_temp";
      DBConnectionManager.insertQuery(query);
      // LIKE ... including all also copies defaults, constraints and indexes of the client's
      // record table.
      query = "create table nttestcaserecord_temp"+ " (like nttestcaserecord_" + Config.getClientId() + " including all)";
      start = System.currentTimeMillis();
      DBConnectionManager.insertQuery(query);
      end = System.currentTimeMillis();
      Log.queryDurationLog(className, "insertUniqTestCasesInDB", -1, end - start, query);
      // CopyManager needs the PostgreSQL driver's BaseConnection, so the configured pool's
      // connection is unwrapped to it. It is closed in the finally block.
      conn = DBConnectionManager.getConnection();
      // CopyManager needs the PostgreSQL driver's BaseConnection, hence the unwrap of the
      // connection.
      CopyManager cpManager = new CopyManager(conn.unwrap(BaseConnection.class));
      String outputFileDir = Config.getHPDRootPath()+"/rum";
      String outputFile = outputFileDir+"/temprecord.csv";
      // Fields load by position because no column list is named.
      cpManager.copyIn("COPY "+" nttestcaserecord_temp FROM" + " STDIN with delimiter '|' null as ''", new FileReader(outputFile));
      query = "select count(*) from nttestcaserecord_temp";
      start = System.currentTimeMillis();
      rs = DBConnectionManager.executeQuery(query);
      end = System.currentTimeMillis();
      Log.queryDurationLog(className, "insertUniqTestCasesInDB", -1, end - start, query);
      if(rs == null) {
        Log.tcgLog(className, "insertUniqTestCasesInDB", "Failed to get count of nttestcaserecord_temp.");
        return false;
      } else {
        rs.next();
        count = rs.getInt(1);
        if(Log.getTcgDebugLevel() > 2) {
          Log.tcgLog(className, "insertUniqTestCasesInDB", "records of nttestcaserecord table: "+ count);
        }
        rs.close();
        // The CSV holds one line per distinct sequence, so result.size() counts repeats too; ten
        // results with two repeated sequences load eight rows and log this warning.
        if(count == 0) {
          Log.tcgLog(className, "insertUniqTestCasesInDB", "Error: Records are not copied in table nttestcaserecord_temp.");
          return false;
        } else if(count != trProgessInfo.result.size()) {
          Log.tcgLog(className, "insertUniqTestCasesInDB", "Warning! All records are not copied in nttestcaserecord_temp("+count+"/"+trProgessInfo.result.size()+")");
        }
      }
      
      // Must run before the insert below, which copies only rows still marked duplicate = 0.
      query = "update nttestcaserecord_temp as a set duplicate = 1 where exists (select 1 from nttestcaserecord_"+Config.getClientId()+" as b where b.sequence_hash = a.sequence_hash)";
      if(Log.getTcgDebugLevel() > 2) {
        Log.tcgLog(className, "insertUniqTestCasesInDB", "update nttestcaserecord_temp query: "+query);
      }
      start = System.currentTimeMillis();
      DBConnectionManager.insertQuery(query);
      end = System.currentTimeMillis();
      Log.queryDurationLog(className, "insertUniqTestCasesInDB", -1, end - start, query);
      query = "insert into nttestcaserecord_"+Config.getClientId()+" (ticid, tags, sequence, sequence_hash, priority, sidList, addedToRepo, duplicate, mode, completeSequence,estimatedtime,frequency) (select ticid, tags, sequence, sequence_hash, priority, sidList, addedToRepo, duplicate, mode, completeSequence,estimatedtime,frequency from  nttestcaserecord_temp where duplicate = 0)";
      if(Log.getTcgDebugLevel() > 2)
        Log.tcgLog(className, "insertUniqTestCasesInDB", "insert nttestcaserecord table: "+query);
      start = System.currentTimeMillis();
      DBConnectionManager.insertQuery(query);
      end = System.currentTimeMillis();
      Log.queryDurationLog(className, "insertUniqTestCasesInDB", -1, end - start, query);
      // Pairs every scratch row with each main-table row of the same sequence_hash, leaving out
      // main rows whose ticid equals this run's test id.
      query = "insert into ntduplicatetestcase_"+Config.getClientId()+" (select a.ticid, b.ticid, b.tcid from nttestcaserecord_temp as a INNER JOIN nttestcaserecord_"+Config.getClientId()+" as b on a.sequence_hash = b.sequence_hash and b.ticid != '"+String.valueOf(trProgessInfo.testid).replace("'", "''")+"') ";
      
      if(Log.getTcgDebugLevel() > 2)
         Log.tcgLog(className, "insertUniqTestCasesInDB", "insert ntduplicatetestcase table: "+query);
      start = System.currentTimeMillis();
      DBConnectionManager.insertQuery(query);
      end = System.currentTimeMillis();
      Log.queryDurationLog(className, "insertUniqTestCasesInDB", -1, end - start, query);
      // The duplicate count is only logged; it does not change the returned value.
      query = "select count(*) from ntduplicatetestcase_" + Config.getClientId() + " where ticid = '"+String.valueOf(trProgessInfo.testid).replace("'", "''")+"'";
      if(Log.getTcgDebugLevel() > 2)
         Log.tcgLog(className,  "insertUniqTestCasesInDB", "ntduplicatetestcase query : "+query); 
      start = System.currentTimeMillis();
      rs = DBConnectionManager.executeQuery(query);
      end = System.currentTimeMillis();
      Log.queryDurationLog(className, "insertUniqTestCasesInDB", -1, end - start, query);
      rs.next();
      count = rs.getInt(1);
      if(Log.getTcgDebugLevel() > 2) 
         Log.tcgLog(className, "insertUniqTestCasesInDB", "Info: Total duplicate test case - " + count);
    }
    catch (Exception e)
    {
      Log.tcgStackLog(className, "insertUniqTestCasesInDB", "Exception-", e);
      return false;
    }
    finally 
    {
     // Releases the connection taken for COPY and the last result set.
     NTQueryUtils.closeDBResources(conn, pstmt, rs);
    }
    return true;
  } 
  
  /**
   * Load the test cases recorded for the given test id.
   */
  public void loadUniqTestCase(String testid) {
    if(Log.getTcgDebugLevel() > 3) {
      Log.tcgLog(className, "loadUniqTestCase", "Method Start ");
    }
    Connection conn = null;
    PreparedStatement pstmt = null;
    ResultSet rs = null;
    String query = null;
    try {
      // Reads back every row stored for the test id; the quote doubling matches getColumnList.
      query = "select * from nttestcaserecord_"+Config.getClientId()+" where ticid = '"+String.valueOf(testid).replace("'", "''")+"'";
      if(Log.getTcgDebugLevel() > 2) {
        Log.tcgLog(className, "loadUniqTestCase", "query: "+query);
      }
      long start = System.currentTimeMillis();
      rs = DBConnectionManager.executeQuery(query);
       long end = System.currentTimeMillis();
      Log.queryDurationLog(className, "loadUniqTestCase", -1, end - start, query);
      // The list is replaced before reading, so no rows leave it empty, and an exception midway
      // leaves only the rows read so far.
      uniqTestCase = new ArrayList<NetTest.TestCaseInfo>();
      while(rs.next()) {
        NetTest.TestCaseInfo info = new NetTest.TestCaseInfo();
        info.ticid = rs.getString("ticid");
        info.estimatedTime = rs.getLong("estimatedtime");
        Array tagsAry = rs.getArray("tags");
        // Gson serialises the driver's Array object by its fields, and its "elements" member holds
        // the values; this depends on that object's field layout.
        JsonElement jelement = new JsonParser().parse(gson.toJson(tagsAry));
        JsonObject  jobject = jelement.getAsJsonObject();
        JsonArray jarray = jobject.get("elements").getAsJsonArray();
        info.tags = new int[jarray.size()];
        
        for(int i = 0; i < jarray.size(); i++) {
          info.tags[i] = jarray.get(i).getAsInt();
        }
        // Parsing into a raw List yields Gson's generic lists and maps, not typed step objects.
        info.sequence = (ArrayList) gson.fromJson(rs.getString("sequence"), List.class);
        // A NULL column gives a null string, and Gson turns that into a null list.
        info.completeSequence = (ArrayList) gson.fromJson(rs.getString("completeSequence"), List.class);
        info.sequence_hash = rs.getInt("sequence_hash");
        info.priority = rs.getString("priority");
        Array sidAry = rs.getArray("sidlist");
        jelement = new JsonParser().parse(gson.toJson(sidAry));
        jobject = jelement.getAsJsonObject();
        jarray = jobject.get("elements").getAsJsonArray();
        List<String> sids = new ArrayList<String>();
        for(int i = 0; i < jarray.size(); i++) {
          sids.add(jarray.get(i).getAsString());
        }
        info.sidList = sids;
        info.addedInRepo = rs.getBoolean("addedtorepo");
        // Only the value 1 marks a duplicate; any other stored value counts as unique.
        if(rs.getInt("duplicate") == 1)
          info.duplicate = true;
        else
          info.duplicate = false;
        uniqTestCase.add(info);
      }
    }
    catch(Exception ex) {
      Log.tcgStackLog(className, "loadUniqTestCase", "Exception-", ex);
    }
    finally {
      NTQueryUtils.closeDBResources(conn, pstmt, rs);
    }
  }
  
  public void insertTagRecord() {
    Log.debugLog(className, "insertTagRecord", "", "", "Method Start ");
    Connection conn = null;
    PreparedStatement pstmt = null;
    ResultSet rs = null;
    try {
      String outputFileDir = Config.getHPDRootPath() + "/rum";
      String outputFile = outputFileDir + "/nttagrecord.csv";
      File file = new File(outputFile);
      if(file.exists()) {
        file.delete();
      }
      file.createNewFile();
      FileWriter fstream = null;
      fstream = new FileWriter(file, true);
      StringBuilder sw = new StringBuilder();
      // Tags of zero or below are skipped, and the set keeps one entry per tag value.
      Set<Integer> tagSet = new HashSet<Integer>();
      for(int i = 0; i < uniqTestCase.size(); i++) {
        NetTest.TestCaseInfo info = uniqTestCase.get(i);
        for(int j = 0; j < info.tags.length; j++) {
          if(info.tags[j] > 0)
            tagSet.add(info.tags[j]);
        }  
      }
      // One zeroed record per distinct tag; addedToRepo is never raised, so it is always written
      // as 0.
      ArrayList<TagRecord> tagList = new ArrayList<TagRecord>();
      for(Integer i : tagSet) {
        TagRecord tagRecord = new TagRecord();
        tagRecord.ticid = "NA";
        tagRecord.tagid = i;
        tagRecord.count = 0;
        tagRecord.duplicate =0;
        tagRecord.addedToRepo =0;
        tagRecord.p1 = 0;
        tagRecord.p2 = 0;
        tagRecord.p3 = 0;
        tagRecord.p4 = 0;
        tagRecord.p5 = 0;
        tagList.add(tagRecord);
      }
      for(int i = 0; i < uniqTestCase.size(); i++) {
        int tags[] = uniqTestCase.get(i).tags;
        for(int j = 0; j < tagList.size(); j++) {
          // Reassigned for every test case, so after the loop every record holds the ticid of the
          // last loaded test case.
          tagList.get(j).ticid = uniqTestCase.get(i).ticid;
          // The duplicate counter grows for every duplicate test case that carries this tag.
          if(uniqTestCase.get(i).duplicate && containsTag(tags, tagList.get(j))) {
            tagList.get(j).duplicate += 1;
          }
          // Only non-duplicates are counted. Example: tag 5 on a unique "2", a unique "7" and a
          // duplicate "1" gives p2 = 1, count = 2, duplicate = 1; "7" matches no branch but still
          // adds to count.
          if(containsTag(tags, tagList.get(j)) && !uniqTestCase.get(i).duplicate){
            if(uniqTestCase.get(i).priority.equals("1")) {
              tagList.get(j).p1 += 1;
            } else if(uniqTestCase.get(i).priority.equals("2")) {
              tagList.get(j).p2 += 1;
            } else if(uniqTestCase.get(i).priority.equals("3")) {
              tagList.get(j).p3 += 1;
            } else if(uniqTestCase.get(i).priority.equals("4")) {
              tagList.get(j).p4 += 1;
            } else if(uniqTestCase.get(i).priority.equals("5")) {
              tagList.get(j).p5 += 1;
            }
            tagList.get(j).count += 1;
          }
        }
      }
      
      for (TagRecord tagRecordVar : tagList) {
        sw.append(tagRecordVar.ticid+"|");
        sw.append(tagRecordVar.tagid+"|");
        sw.append(tagRecordVar.count+"|");
        sw.append(tagRecordVar.duplicate+"|");
        sw.append(tagRecordVar.addedToRepo+"|");
        sw.append(tagRecordVar.p1+"|");
        sw.append(tagRecordVar.p2+"|");
        sw.append(tagRecordVar.p3+"|");
        sw.append(tagRecordVar.p4+"|");        
        sw.append(tagRecordVar.p5);
        sw.append(System.getProperty("line.separator"));
      }
      fstream.write(sw+"");
      fstream.close();
      // Unlike the scratch-table load, an explicit column list maps the ten fields written above.
      NTUtils.copyDataFromCsvToDB(outputFile, "nttagrecord_" + Config.getClientId(), "(ticid, tagid, count, duplicate, addedtorepo, p1, p2, p3, p4, p5)");
    }
    catch(Exception ex) {
      // Logged under the tag "loadTagRecord".
      Log.stackTraceLog(className,"loadTagRecord", "", "", "Exception-",ex);
    }
    finally {
      NTQueryUtils.closeDBResources(conn, pstmt, rs);
    }
  }
  
  /**
   * One output row per tag: count counts unique test cases, duplicate counts duplicates, and p1 to
   * p5 split count by priority text "1" to "5".
   */
  public static class TagRecord {
    String ticid;
    int tagid;
    long count;
    long duplicate; 
    long addedToRepo;
    long p1;
    long p2;
    long p3;
    long p4;
    long p5;
  }
  
  /**
   * Writes a single summary line for the run and loads it into ntticrecord_<clientId>.
   */
  public void insertNttiCycleRecord(NetTest.TRGenerationProgressInfo trProgessInfo) {
    if(Log.getTcgDebugLevel() > 3) {
      Log.tcgLog(className, "insertNttiCycleRecord", "Method Start ");
    }
    Connection conn = null;
    PreparedStatement pstmt = null;
    ResultSet rs = null;
    String outputFileDir = Config.getHPDRootPath() + "/rum";
    String outputFile = outputFileDir + "/ntticrecord.csv";
    StringBuilder sw = new StringBuilder();
    try {
      File file = new File(outputFile);
      if(file.exists()) {
        file.delete();
      }
      file.createNewFile();
      FileWriter fstream = null;
      fstream = new FileWriter(file, true);
      // Both times are parsed as "MM/dd/yyyy HH:mm:ss" with the system GMT offset and cut from
      // milliseconds to whole seconds, so 1500 ms becomes 1.
      long startTime = (ExecutionDateTime.convertFormattedDateToMilliscond(trProgessInfo.startTime, "MM/dd/yyyy HH:mm:ss", ExecutionDateTime.getSystemTimeZoneGMTOffset())/1000);
      long endTime = (ExecutionDateTime.convertFormattedDateToMilliscond(trProgessInfo.endTime, "MM/dd/yyyy HH:mm:ss", ExecutionDateTime.getSystemTimeZoneGMTOffset())/1000);
      sw.append(trProgessInfo.testid+"|");
      sw.append(startTime+"|");
      sw.append(endTime+"|");
      sw.append(trProgessInfo.minPage +"|");
      sw.append(trProgessInfo.maxSession+"|");
      sw.append(trProgessInfo.p1t+"|");
      sw.append(trProgessInfo.p2t+"|");
      sw.append(trProgessInfo.p3t+"|");
      sw.append(trProgessInfo.p4t+"|");
      // The stored count is result.size(), which includes test cases whose sequence was skipped as
      // a repeat in the temp CSV.
      sw.append(trProgessInfo.result.size()+"|");
      sw.append(trProgessInfo.rawRecordCount+"|");
      sw.append(trProgessInfo.datasourcename+"|");
      // runat must be numeric text; otherwise parseLong throws, the exception is logged, and no
      // row is loaded.
      sw.append(Long.parseLong(trProgessInfo.runat)+"|");
      sw.append(trProgessInfo.mode);
      sw.append(System.getProperty("line.separator"));
      fstream.write(sw+"");
      fstream.close();
      NTUtils.copyDataFromCsvToDB(outputFile, "ntticrecord_" + Config.getClientId(), 
      "(ticid,starttime,endtime,minpage,maxsession,p1t,p2t,p3t,p4t,count,rawrecordcount,datasourcename,runat,mode)");
    }
    catch(Exception ex) {
      Log.tcgStackLog(className, "insertNttiCycleRecord", "Exception-", ex);
    }
    finally {
      NTQueryUtils.closeDBResources(conn, pstmt, rs);
    }
  }
  
  /**
   * Writes one "testplanid|tid" line per entry and loads them into the testplanid and tcid
   * columns.
   */
  public void insertTestPlanRecord(ArrayList<NetTest.TestPlan> tidList) {
    // This line runs before the try, so a null list throws straight to the caller.
    Log.debugLog(className, "insertTestPlan", "", "", "Method Start tidList:  "+tidList.size());
    Connection conn = null;
    PreparedStatement pstmt = null;
    ResultSet rs = null;
    String outputFileDir = Config.getHPDRootPath() + "/rum";
    String outputFile = outputFileDir + "/nttestplanrecord.csv";
    StringBuilder sw = new StringBuilder();
    try {
      File file = new File(outputFile);
      if(file.exists()) {
        file.delete();
      }
      file.createNewFile();
      FileWriter fstream = null;
      fstream = new FileWriter(file, true);
      // An empty list still leaves an empty file, which is then loaded as well.
      for(int i=0; i<tidList.size(); i++) {
        sw.append(tidList.get(i).testplanid+"|");
        sw.append(tidList.get(i).tid);
        sw.append(System.getProperty("line.separator"));
      }
      fstream.write(sw+"");
      fstream.close();
      NTUtils.copyDataFromCsvToDB(outputFile, "nttestplanrecord_" + Config.getClientId(), "(testplanid, tcid)");
    }
    catch(Exception ex) {
      Log.stackTraceLog(className, "insertTestPlan", "", "", "Exception-", ex);
    }  
    finally {
      NTQueryUtils.closeDBResources(conn, pstmt, rs);
    }  
  }
  
  /**
   * Linear scan over the test case's tags; insertTagRecord calls it up to twice for each test case
   * and tag pair.
   */
  private boolean containsTag(int [] tagArray, TagRecord tag)  {
    Log.debugLog(className, "containsTag", "", "", "Method Start ");
    for(int i=0;i <tagArray.length; i++) {
      if(tagArray[i] == tag.tagid) {
        return true;
      }
    }
    return false;
  }
}
