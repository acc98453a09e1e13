/*
 * Writes test-case generation results into pipe-delimited files under the HPD root's rum directory
 * and bulk-loads them into per-client PostgreSQL tables, with the client id as the table suffix.
 * The main path is writeTempRecordInCSV, then insertUniqTestCasesInDB, then loadUniqTestCase, then
 * insertTagRecord. The first method writes temprecord.csv, which the second copies in, checks
 * against stored sequence hashes and splits into new and duplicate rows. The third reads those
 * rows back into the uniqTestCase field, and insertTagRecord turns them into per-tag counts.
 * insertNttiCycleRecord and insertTestPlanRecord each write and load their own file on their own.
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

public class NTRecordStat
{
  private Gson gson = null;
  private String className = "NTRecordstat";
  /**
   * Filled only by loadUniqTestCase and read by insertTagRecord, so the load must run first; while
   * it is still null, insertTagRecord fails and only logs the exception.
   */
  private ArrayList<NetTest.TestCaseInfo> uniqTestCase;
  /**
   * Builds the per-step strings that are concatenated and hashed when a result has no usable
   * sequence_hash.
   */
  private TestIdentificationByPage tif = new TestIdentificationByPage();

  public NTRecordStat()
  {
    gson = new Gson();
  }

  /*
   * This Method is used to insert the temp record in the temprecord.csv file.
   */
  public void writeTempRecordInCSV(NetTest.TRGenerationProgressInfo trgInfo)
  {
    if(Log.getTcgDebugLevel() > 3)
      Log.tcgLog(className, "insertTempRecord", "Method Start ");

    try {
    // The file is deleted and created again, so the append-mode writer below always starts from an
    // empty file and no rows from an earlier run remain.
    String rumPath = Config.getHPDRootPath() + "/rum";
    String file = rumPath + "/temprecord.csv";
    File f1 = new File(file);

    if(f1.exists()){
      f1.delete();
    }
    f1.createNewFile();
    FileWriter fwriter = null;
    fwriter = new FileWriter(f1, true);
    StringBuilder temprecord = new StringBuilder();
    // Keyed by the hash code of the sequence's JSON, so only the first result with a given key is
    // written and later ones are skipped.
    HashMap<Integer,Boolean> dup = new HashMap<Integer,Boolean>();
    for(int i=0; i < trgInfo.result.size(); i++){
      
      NetTest.TestCaseInfo r = trgInfo.result.get(i);
      if(!dup.containsKey(gson.toJson(r.sequence).hashCode()))
      {
      dup.put(gson.toJson(r.sequence).hashCode(), true);
      // Field order must match the column order of nttestcaserecord, because the COPY in
      // insertUniqTestCasesInDB names no columns. The leading 0 fills the first column, and the
      // test id fills the ticid column.
      temprecord.append(0);
      temprecord.append("|");
      temprecord.append(trgInfo.testid);
      temprecord.append("|");
      // Gson writes a list such as [4,7]; swapping the brackets gives {4,7}, PostgreSQL's array
      // literal form.
      temprecord.append(gson.toJson(r.tags).replace("[", "{").replace("]", "}"));
      temprecord.append("|");
      // COPY's text format treats a backslash as an escape, so each backslash in the JSON is
      // doubled to load unchanged.
      temprecord.append(gson.toJson(r.sequence).replace("\\", "\\\\"));
      temprecord.append("|");
      String seq = "";
      // A hash of zero or below counts as missing, and a new one is taken from the hash code of
      // the concatenated step strings.
      if(r.sequence_hash <= 0){
        for(NetTest.SeqInfo s : r.sequence){
           seq = seq + tif.getSequenceString(s);
        }
      }
      temprecord.append(r.sequence_hash <= 0 ? seq.hashCode() : r.sequence_hash);
      temprecord.append("|");
      // Priorities are stored as text like "P3"; removing the first "P" leaves 3. A value that is
      // not numeric after that throws and stops the whole file from being written.
      temprecord.append(Integer.parseInt(r.priority.replaceFirst("P","")));
      temprecord.append("|");
      temprecord.append(gson.toJson(r.sidList).replace("[", "{").replace("]", "}"));
      temprecord.append("|");
      temprecord.append(0);
      temprecord.append("|");
      temprecord.append(0);
      temprecord.append("|");
      // An empty field loads as NULL, since the COPY declares the empty string as null; a null
      // completeSequence below is written as an empty field for the same reason.
      temprecord.append("");
      temprecord.append("|");
      temprecord.append(trgInfo.mode);
      temprecord.append("|");
      if(r.completeSequence != null) {
        temprecord.append(gson.toJson(r.completeSequence).replace("\\", "\\\\"));
      }
      temprecord.append("|");
      temprecord.append(gson.toJson(r.estimatedTime));
      temprecord.append("|");
      temprecord.append(r.weight);
      temprecord.append("|");
      temprecord.append(0);
      temprecord.append(System.getProperty("line.separator"));
      }

    }

    // Written in one call after the loop, so any exception while building rows leaves the file
    // empty.
    fwriter.write(temprecord + "");
    fwriter.close();
    } catch (Exception e) {
      Log.tcgStackLog(className, "insertTempRecord", "Exception-", e);
    }
  }

  /*
   * This Method is to get column list of table with ordinal position, If exclude_column is not null...It will exclude that column.
   * Here, exclude_column is the name which want should be excluded from the list.
   */
  public String getColumnList(String table_name, String exclude_column){
    // The table name is put into a quoted literal, so its quotes are doubled first.
    String query = "select column_name from information_schema.columns where table_name = '"+escapeSqlLiteral(table_name)+"' order by ordinal_position;";
    ResultSet rs = null;
    String result = "";
    String column_name = null;

    try{
      rs = DBConnectionManager.executeQuery(query);
      while(rs.next()){
        column_name = rs.getString(1);
          // Only an exact, case-sensitive match is skipped; null keeps every column. For columns
          // a, b, c with exclusion "b", the result is "a, c".
          if(exclude_column != null)
          {
            if(column_name.equals(exclude_column)){
              continue;
            }
          }
          
          if(result.equals("")){
            result = result+column_name;
          }else{
            result = result + ", "+ column_name;
          } 
        }

    }catch(Exception ex){
      Log.stackTraceLog(className, "getColumnList", "", "", "Exception-",ex);
      // Null signals a failed query, while an empty string means the table has no columns or every
      // column was excluded.
      return null;
    }
    return result;
  }


  /*
   * 1. This method is used to insert temprecord data from temprecord.csv to the nttestcaserecord_temp 
   * 2. On the basis of sequence_hash, it Will update duplicate field to 1, If sequence_hash already exits in nttestcaserecord.
   * 3. It will insert records in nttestcaserecord, if they are not marked duplicate.
   * 4. Duplicate test cases are recorded in ntduplicatetestcase.
   */
  public boolean insertUniqTestCasesInDB(NetTest.TRGenerationProgressInfo trgInfo){
    if(Log.getTcgDebugLevel() > 3)
      Log.tcgLog(className, "insertUniqTestCasesInDB", "Method Start ");

    // prepare a query for insert record into table
    Connection conn = null;
    PreparedStatement pstmt = null;
    ResultSet rs = null;

    try{
    // The staging table is rebuilt on each call with the same definition as the client's main
    // table, so the row layout of temprecord.csv fits both.
    DBConnectionManager.insertQuery("drop table if exists nttestcaserecord_temp");
    DBConnectionManager.insertQuery("create table nttestcaserecord_temp (like nttestcaserecord_"+Config.getClientId()+" including all)");
    conn = DBConnectionManager.getConnection();
    CopyManager cm = new CopyManager(conn.unwrap(BaseConnection.class));
    String rumPath = Config.getHPDRootPath() + "/rum";
    String file = rumPath + "/temprecord.csv";
    // Reads the file from writeTempRecordInCSV, which must have run first; a missing file throws
    // and the method returns false.
    cm.copyIn("COPY  nttestcaserecord_temp FROM STDIN with delimiter '|' null as ''", new FileReader(file));
    rs =  DBConnectionManager.executeQuery("select count(*) from nttestcaserecord_temp");
    if(rs != null){
      rs.next();
      int count = rs.getInt(1);
      rs.close();
      if(count == 0){
        Log.tcgLog(className, "insertUniqTestCasesInDB", "Error: Records are not copied in table nttestcaserecord_temp.");
        return false;
      }
      // The result list counts every result before the sequence de-duplication in
      // writeTempRecordInCSV, so a smaller count is expected when duplicates were dropped and is
      // only logged.
      if(count != trgInfo.result.size()){
        Log.tcgLog(className, "insertUniqTestCasesInDB", "Warning! All records are not copied in nttestcaserecord_temp("+ count +"/"+ trgInfo.result.size()+")");
      }

    }else{
      Log.tcgLog(className, "insertUniqTestCasesInDB", "Failed to get count of nttestcaserecord_temp.");
      return false;
    }

    // Update duplicate field if sequence_hash key already exits in nttestcaserecord
    String update_query = "update nttestcaserecord_temp as a set duplicate = 1 where exists (select 1 from nttestcaserecord_"+Config.getClientId()+" as b where b.sequence_hash = a.sequence_hash)";

    if(Log.getTcgDebugLevel() > 2)
      Log.tcgLog(className, "insertUniqTestCasesInDB", "update nttestcaserecord_temp query: "+update_query);
    DBConnectionManager.insertQuery(update_query);

    String query_nttestcaserecord = "insert into nttestcaserecord_"+Config.getClientId()+" (ticid, tags, sequence, sequence_hash, priority, sidList, addedToRepo, duplicate, mode, completeSequence,estimatedtime,frequency) (select ticid, tags, sequence, sequence_hash, priority, sidList, addedToRepo, duplicate, mode, completeSequence,estimatedtime,frequency from  nttestcaserecord_temp where duplicate = 0)";

    if(Log.getTcgDebugLevel() > 2)
      Log.tcgLog(className, "insertUniqTestCasesInDB", "insert nttestcaserecord table: "+query_nttestcaserecord);
    DBConnectionManager.insertQuery(query_nttestcaserecord);

    // This query is used to insert duplicate test case into Ntduplicatetestcase.
    String query_ntduplicatetestcase = "insert into ntduplicatetestcase_"+Config.getClientId()+" (select a.ticid, b.ticid, b.tcid from nttestcaserecord_temp as a INNER JOIN nttestcaserecord_"+Config.getClientId()+" as b on a.sequence_hash = b.sequence_hash and b.ticid != '"+escapeSqlLiteral(trgInfo.testid)+"') ";

    if(Log.getTcgDebugLevel() > 2)
      Log.tcgLog(className, "insertUniqTestCasesInDB", "insert ntduplicatetestcase table: "+query_ntduplicatetestcase);
    DBConnectionManager.insertQuery(query_ntduplicatetestcase);

    // The count is only logged and does not change the result.
    rs = DBConnectionManager.executeQuery("select count(*) from ntduplicatetestcase_"+ Config.getClientId() +" where ticid = '"+escapeSqlLiteral(trgInfo.testid)+"'");
    rs.next();

    int duplicat_count = rs.getInt(1);

    if(Log.getTcgDebugLevel() > 2)
      Log.tcgLog(className, "insertUniqTestCasesInDB", "Info: Total duplicate test case - "+duplicat_count);

    } catch (Exception ex) {
      Log.tcgStackLog(className, "insertUniqTestCasesInDB", "Exception-", ex);
      return false;
    }
    finally
    {
      NTQueryUtils.closeDBResources(conn, pstmt, rs);
    }

    // Reached only when every step completed without an exception.
    return true;
  }

  /*
   * This Method is to load records of the unique testcases into uniqueTestCases Object
   */
  public void loadUniqTestCase(String ticId){
    if(Log.getTcgDebugLevel() > 3)
      Log.tcgLog(className, "loadUniqTestCase", "Method Start ");
    // get the records from db into TestCaseInfo Object
    Connection conn = null;
    PreparedStatement pstmt = null;
    ResultSet resultSet=null;
    try{
      String query = "select * from nttestcaserecord_"+Config.getClientId()+" where ticid = '"+escapeSqlLiteral(ticId)+"'";
      if(Log.getTcgDebugLevel() > 2)
        Log.tcgLog(className, "loadUniqTestCase", "query: "+query);
      resultSet = DBConnectionManager.executeQuery(query);
      // A new list replaces the previous one on every call; if reading fails partway, the rows
      // read so far remain.
      uniqTestCase = new ArrayList<NetTest.TestCaseInfo>();
    while(resultSet.next()){ 
      NetTest.TestCaseInfo tcInfo = new NetTest.TestCaseInfo();
      tcInfo.ticid = resultSet.getString("ticid");
      tcInfo.estimatedTime = resultSet.getLong("estimatedtime");
      
      Array tagArray = resultSet.getArray("tags");
      // Gson serializes the driver's Array object by its fields, and the values are then read from
      // the "elements" member of that JSON.
      JsonObject jsonObject = new JsonParser().parse(gson.toJson(tagArray)).getAsJsonObject();
      JsonArray jsonArray = jsonObject.get("elements").getAsJsonArray();

      int[] tags = new int[jsonArray.size()];

      for(int i = 0; i < jsonArray.size(); i++){
        tags[i] = jsonArray.get(i).getAsInt();
        
       }
      tcInfo.tags = tags;

      // Parsing into a raw List gives Gson's generic maps, not typed step objects.
      tcInfo.sequence = (ArrayList) gson.fromJson(resultSet.getString("sequence"), List.class);
      tcInfo.completeSequence = (ArrayList) gson.fromJson(resultSet.getString("completeSequence"), List.class);
      tcInfo.sequence_hash = resultSet.getInt("sequence_hash");
      // Priority was stored as a number (P2 became 2), so it reads back as "2"; insertTagRecord
      // compares against these strings.
      tcInfo.priority = resultSet.getString("priority");
     

      Array sidArray = resultSet.getArray("sidlist");
      JsonObject jsonObjectSidlist = new JsonParser().parse(gson.toJson(sidArray)).getAsJsonObject();
      JsonArray jsonArraySidlist = jsonObjectSidlist.get("elements").getAsJsonArray();

      

      List sidList = new ArrayList();
      for (int i = 0; i < jsonArraySidlist.size(); i++) {

        sidList.add(jsonArraySidlist.get(i).getAsString());
      }

      tcInfo.sidList = sidList;
      tcInfo.addedInRepo = resultSet.getBoolean("addedtorepo");
      // Any value other than 1 in the duplicate column counts as not a duplicate.
      if(resultSet.getInt("duplicate") == 1){
        tcInfo.duplicate = true;
      }
      else{
         tcInfo.duplicate = false;
      }      
      
      uniqTestCase.add(tcInfo);
    }


    } catch(Exception e) {
      Log.tcgStackLog(className, "loadUniqTestCase", "Exception-", e);
    } finally {
        NTQueryUtils.closeDBResources(conn, pstmt, resultSet);
    }
  }

  public  void insertTagRecord()
  {
    Log.debugLog(className, "insertTagRecord", "", "", "Method Start ");
    Connection conn = null;
    PreparedStatement pstmt = null;
    ResultSet rs = null;
    
    try{
      String rumPath = Config.getHPDRootPath() + "/rum";
      String file = rumPath + "/nttagrecord.csv";
      File f1 = new File(file);

      if(f1.exists()){
        f1.delete();
      }
      f1.createNewFile();
      FileWriter fwriter = null;
      fwriter = new FileWriter(f1, true);
      
      StringBuilder trecord = new StringBuilder();
      //select the tags get the record
      Set<Integer> tagidSet = new HashSet<Integer>();
      for(int i=0; i<uniqTestCase.size();i++)
      {
        NetTest.TestCaseInfo r = uniqTestCase.get(i);
        for(int j= 0;j < r.tags.length ; j++)
        {
          if(r.tags[j] > 0)
            tagidSet.add(r.tags[j]);
        }
      }
      
      ArrayList<TagRecord> trecords = new ArrayList<TagRecord>();
      for (Integer tagid : tagidSet)
      {
        TagRecord t = new TagRecord();
        t.ticid="NA";
        t.tagid = tagid;
        t.count=0;
        t.duplicate=0;
        t.addedToRepo=0;
        t.p1=0;
        t.p2=0;
        t.p3=0;
        t.p4=0;
        t.p5=0;
        trecords.add(t);
      }
      
      //fill value in trecord object
      for (int i=0;i<uniqTestCase.size();i++)
      {
        int[] tags = uniqTestCase.get(i).tags;
        for (int j=0;j<trecords.size();j++)
        {
          // ticid is set on every pass, so each record ends with the ticid of the last loaded
          // case, or "NA" when no case was loaded.
          trecords.get(j).ticid = uniqTestCase.get(i).ticid;
          if(uniqTestCase.get(i).duplicate && containsTag(tags,trecords.get(j))){
            trecords.get(j).duplicate = trecords.get(j).duplicate + 1;
          }
          // A priority outside "1" to "5" still raises count but fills no priority column.
          if(containsTag(tags,trecords.get(j)) && uniqTestCase.get(i).duplicate==false){
            if(uniqTestCase.get(i).priority.equals("1")){
              trecords.get(j).p1=trecords.get(j).p1+1;
            }
            else if(uniqTestCase.get(i).priority.equals("2")){
              trecords.get(j).p2=trecords.get(j).p2+1;
            }else if(uniqTestCase.get(i).priority.equals("3")){
              trecords.get(j).p3=trecords.get(j).p3+1;
            }else if(uniqTestCase.get(i).priority.equals("4")){
              trecords.get(j).p4=trecords.get(j).p4+1;
            }else if(uniqTestCase.get(i).priority.equals("5")){
              trecords.get(j).p5=trecords.get(j).p5+1;
            }
            trecords.get(j).count= trecords.get(j).count+1;
            
           
          }
        }
      }
      
      for (TagRecord tag : trecords)
      {
        trecord.append(tag.ticid+"|");
        trecord.append(tag.tagid+"|");
        trecord.append(tag.count+"|");
        trecord.append(tag.duplicate+"|");
        // addedToRepo is never changed from 0 in this method.
        trecord.append(tag.addedToRepo+"|");
        trecord.append(tag.p1+"|");
        trecord.append(tag.p2+"|");
        trecord.append(tag.p3+"|");
        trecord.append(tag.p4+"|");
        trecord.append(tag.p5);
        trecord.append(System.getProperty("line.separator"));
      }
      fwriter.write(trecord + "");
      fwriter.close();
      // The column list is given explicitly here, so the field order above must match it and not
      // the table's own order.
      NTUtils.copyDataFromCsvToDB(file,"nttagrecord_" +Config.getClientId(),"(ticid, tagid, count, duplicate, addedtorepo, p1, p2, p3, p4, p5)");
    }
    catch(Exception e)
    {
      Log.stackTraceLog(className, "loadTagRecord", "", "", "Exception-", e);
    }
    finally
    {
      NTQueryUtils.closeDBResources(conn, pstmt, rs);
    }

  }
  public void insertNttiCycleRecord(NetTest.TRGenerationProgressInfo trgInfo){
    if(Log.getTcgDebugLevel() > 3)
      Log.tcgLog(className, "insertNttiCycleRecord", "Method Start ");
    Connection conn = null;
    PreparedStatement pstmt = null;
    ResultSet rs = null;
    String rumPath = Config.getHPDRootPath() + "/rum";
    String file     = rumPath + "/ntticrecord.csv";
    StringBuilder nttirecord = new StringBuilder();
    try {
      File f1 = new File(file);
      if(f1.exists()){
        f1.delete();
      }
      f1.createNewFile();
      FileWriter fwriter = null;
      fwriter = new FileWriter(f1, true);

      //convert string to time
      long startTime = ExecutionDateTime.convertFormattedDateToMilliscond(trgInfo.startTime, "MM/dd/yyyy HH:mm:ss", ExecutionDateTime.getSystemTimeZoneGMTOffset());
      startTime = startTime/1000;
      long endTime   = ExecutionDateTime.convertFormattedDateToMilliscond(trgInfo.endTime, "MM/dd/yyyy HH:mm:ss", ExecutionDateTime.getSystemTimeZoneGMTOffset());
      endTime = endTime/1000;
      nttirecord.append(trgInfo.testid+"|");
      nttirecord.append(startTime+"|");
      nttirecord.append(endTime+"|");
      nttirecord.append(trgInfo.minPage+"|");
      nttirecord.append(trgInfo.maxSession+"|");
      nttirecord.append(trgInfo.p1t+"|");
      nttirecord.append(trgInfo.p2t+"|");
      nttirecord.append(trgInfo.p3t+"|");
      nttirecord.append(trgInfo.p4t+"|");
      // This counts all generated results, including any that writeTempRecordInCSV skipped as
      // duplicate sequences.
      nttirecord.append(trgInfo.result.size()+"|");
      nttirecord.append(trgInfo.rawRecordCount+"|");
      nttirecord.append(trgInfo.datasourcename+"|");
      // A runat value that is not numeric throws, so no file is loaded and the failure is only
      // logged.
      nttirecord.append(Long.parseLong(trgInfo.runat)+"|");
      nttirecord.append(trgInfo.mode);
      nttirecord.append(System.getProperty("line.separator"));
      fwriter.write(nttirecord + "");
      fwriter.close();
      NTUtils.copyDataFromCsvToDB(file,"ntticrecord_" +Config.getClientId(),"(ticid,starttime,endtime,minpage,maxsession,p1t,p2t,p3t,p4t,count,rawrecordcount,datasourcename,runat,mode)");
    } catch (Exception e) {
      Log.tcgStackLog(className, "insertNttiCycleRecord", "Exception-", e);
    }
    finally
    {
      NTQueryUtils.closeDBResources(conn, pstmt, rs);
    }
  }
  
  /*
   * This Method is used for inserting in nttestplanrecord
   */
  public void insertTestPlanRecord(ArrayList<NetTest.TestPlan> TestPlanList){
    Log.debugLog(className, "insertTestPlan", "", "", "Method Start tidList:  "+TestPlanList.size());
    Connection conn = null;
    PreparedStatement pstmt = null;
    ResultSet rs = null;
    String rumPath = Config.getHPDRootPath() + "/rum";
    String file     = rumPath + "/nttestplanrecord.csv";
    try {
      File f1 = new File(file);
      if(f1.exists()){
        f1.delete();
      }
      f1.createNewFile();
      FileWriter fwriter = null;
      fwriter = new FileWriter(f1, true);
      StringBuilder testplanrecord = new StringBuilder();
      for (int i=0;i<TestPlanList.size();i++)
      {
        // Each plan becomes one line of the form testplanid|tid; an empty list gives an empty
        // file.
        testplanrecord.append(TestPlanList.get(i).testplanid+"|");
        testplanrecord.append(TestPlanList.get(i).tid);
        testplanrecord.append(System.getProperty("line.separator"));
      }
      fwriter.write(testplanrecord + "");
      fwriter.close();
      // The tid value loads into the tcid column.
      NTUtils.copyDataFromCsvToDB(file,"nttestplanrecord_" +Config.getClientId(),"(testplanid, tcid)");

      } catch(Exception e) {
      Log.stackTraceLog(className, "insertTestPlan", "", "", "Exception-", e);
    }
    finally
    {
      NTQueryUtils.closeDBResources(conn, pstmt, rs);
    }

  }
  private boolean containsTag(int[] tags,TagRecord trecord){
    Log.debugLog(className, "containsTag", "", "", "Method Start ");
    // Linear scan; one match is enough, so a tag repeated in the array still counts once per case.
    for(int i=0; i < tags.length; i++){
      if(tags[i] == trecord.tagid){
        return true;
      }
    }
    return false;
  }

  // Doubles single quotes so the value can be placed inside a quoted SQL literal.
  private static String escapeSqlLiteral(Object value){
    // String.valueOf turns null into the text "null"; it's becomes it''s.
    return String.valueOf(value).replace("'", "''");
  }

  /**
   * Per-tag counts built by insertTagRecord, one instance per distinct positive tag id, written as
   * one row of the tag-record file.
   */
  public static class TagRecord
  {
    String ticid;
    int tagid;
    /**
     * Number of non-duplicate cases that carry this tag.
     */
    long count;
    /**
     * Number of cases flagged as duplicate that carry this tag.
     */
    long duplicate;
    long addedToRepo;
    /**
     * p1 to p5 count non-duplicate cases with priority "1" to "5".
     */
    long p1;
    long p2;
    long p3;
    long p4;
    long p5;
  }
}
