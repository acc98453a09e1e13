/*
 * Builds SQL SELECT strings for a test dashboard over per-client tables, choosing the query shape
 * from a type string and returning the text for the caller to run. Most queries find the row with
 * the latest starttime for each test case and grouping key (release, build or test plan). They
 * then count or list those rows by status, joined with test records, tag metadata or test plans.
 * The field fragments go together in a fixed order: query1, grouping columns, query2 with the
 * release list and ")", extra filters, GROUP BY, ")", then query3. Every builder writes the shared
 * main_query field and returns it, so an exception or an unmatched type in a method without an
 * else branch returns whatever the previous call on the same instance left, or "" on a fresh one.
 */
package com.dorrerio.nettest.core;

import com.dorrerio.nettest.util.Config;
import com.dorrerio.nettest.util.Log;

public class NTDashboard_query 
{
  
  
  /**
   * Used only as the class label passed to Log.stackTraceLog when a builder catches an exception.
   */
  private String className = "NTDashboard_query";
  private String groupby = " GROUP BY ";
  /**
   * Ends with a trailing comma after a.status, so every use must append at least one more select
   * column directly after it.
   */
  private String OUT_select = " SELECT a.status,";
  private String release_build = " a.release,a.build ";
  /**
   * Starts with a comma so it can follow a column list directly; the next fragment must supply its
   * own leading space or parenthesis.
   */
  private String count = " ,count(*)";
  /**
   * Appended after query3 so the joined latest row must also share the outer row's build; used
   * when the inner subquery groups by build.
   */
  private String build = " and a.build = b.build";
  /**
   * These fields take the client id once, when the instance is built, while the inline table names
   * in the methods call Config.getClientId() on each call. This fragment opens the inner
   * latest-run subquery and ends with a comma after MAX(starttime) maxDate, so the caller must
   * append the grouping columns next.
   */
  private String query1 = " FROM  nttestcaseexecutionhistory_"+Config.getClientId()+"  a INNER JOIN ( SELECT tcid, MAX(starttime) maxDate,";
  /**
   * Ends inside an open IN list; each method copies it into a local query2 that adds the prepared
   * release list and the closing parenthesis, and the field itself is only read.
   */
  private String query2 = " FROM nttestcaseexecutionhistory_"+Config.getClientId() + " B  where release In (";
  /**
   * Closes the inner subquery as alias b and joins it back on tcid and starttime = maxDate, so
   * only the latest execution row per group survives; the caller must already have closed the
   * inner parenthesis after its GROUP BY.
   */
  private String query3 = " b on a.tcid = b.tcid AND a.starttime = b.maxDate ";
  /**
   * Test-case record table, joined on tcid to add priority, tags, sidlist and script details.
   */
  private String table_testrecord = "nttestcaserecord_"+Config.getClientId();
  
  
  /**
   * Holds the inner subquery for branches that wrap it in an outer select; branches that don't use
   * it leave the text from an earlier call.
   */
  private String query = "";
  /**
   * Result shared by every builder; it is assigned only inside a matched branch, so it carries
   * over between calls whenever nothing assigns it.
   */
  private String main_query = "";
   
  
  
  
  /**
   * Builds the release-level dashboard query: "release", "build", "priority" and "feature" each
   * count latest statuses by that dimension, and any other type lists latest runs per test plan.
   * releases is converted by NTDashboard.sqlList and the result is placed between IN parentheses.
   */
  public String buildrelease_query(String releases,String type)
  {
     releases = NTDashboard.sqlList(releases);
     // A local copy shadows the field so the closing parenthesis is added per call without
     // touching the shared fragment.
     String query2 = this.query2 +releases + ")";
     
     try
     {  
      // A null type throws NullPointerException here; the catch logs it and main_query keeps its
      // earlier value.
      if(type.equals("release"))
      {
          // Here the inner subquery groups by tcid and release without the starttime or errortype
          // filters, and those filters run on the outer rows. A test case whose latest row is
          // excluded is therefore not counted at all, rather than falling back to an earlier run.
          main_query = OUT_select +" a.release " + count + query1 +"release "+query2+ groupby +"tcid,release)" + query3+"AND a.release In(" +releases+") AND a.starttime > 0 and  errortype not in ( 'T.O','Internal Error')  "+ groupby + " a.status,a.release ";
      }
      else if(type.equals("build"))
      {
          // The inner subquery groups by tcid, build and release, and the build join condition
          // matches the same build, giving each test case's latest status per build, counted by
          // status, release and build.
          main_query = OUT_select+ release_build + count + query1+ " build,release " +query2+ "and starttime > 0 and   errortype not in ( 'T.O','Internal Error')  " + groupby+"tcid,build,release)"+query3+ build +groupby + " a.status,"+ release_build;
      }
      else if(type.equals("priority"))
      {
          // Keeps the latest row per test case and release along with its tcid, so the outer query
          // can join the record table for priority.
          query = OUT_select+release_build +",a.tcid"+ query1 +"release"+ query2 +"and starttime > 0 and  errortype not in ( 'T.O','Internal Error')  " + groupby+"tcid,release)"+ query3+"and a.release=b.release";
          // Counts the latest rows by status and the record's priority; a test case with no record
          // row drops out of the inner join.
          main_query = "select d.status ,e.priority" + count + " from ("+query+") d join "+ table_testrecord +" e on e.tcid = d.tcid"+ groupby +" status,priority";
      }
      else if(type.equals("feature"))
      {
          // unnest(tags) turns each record's tag array into one row per tag, so a test case with
          // three tags adds its latest status to three tag groups. c supplies name, description
          // and type where c.id equals the tag; the comma joins with WHERE conditions act as inner
          // joins.
          main_query = OUT_select+"c.type, c.name,c.description, b.tag" + count+"  from (SELECT d.status, d.release,d.tcid as tcd FROM  nttestcaseexecutionhistory_"+Config.getClientId()+"  d INNER JOIN ( SELECT tcid, MAX(starttime) maxDate,release "+ query2+"and starttime > 0 and  errortype not in ( 'T.O','Internal Error')  " + groupby+ " tcid,release) e on d.tcid = e.tcid AND d.starttime = e.maxDate "+groupby+"  d.status, d.release,tcd ) as a , (SELECT tcid,unnest(tags) AS tag FROM nttestcaserecord_"+Config.getClientId()+") b ,(select name,description,id,type from nttagmetadata_"+Config.getClientId()+")c where tcd = b.tcid and c.id=b.tag "+groupby+"b.tag, a.status,c.name,c.description,c.type ";
      }
      else
      {
         // Any other type, including a misspelled one, falls through to this per-test-plan
         // listing.
         query =    OUT_select+"a.testplanid,a.tcid,a.starttime" + query1+"testplanid" +query2+ " and starttime > 0 and  errortype not in ( 'T.O','Internal Error')  " + groupby+"tcid,testplanid)"+query3+ "and a.testplanid = b.testplanid";
         // Returns all columns of the latest-run rows plus the plan's description, lastrun, name
         // and project_name; rows whose plan id is absent from the plan table are dropped by the
         // inner join.
         main_query= "SELECT * from ("+query+") k inner join (select description,lastrun,id,name,project_name from nttestplan_"+Config.getClientId()+" l) r on r.id = k.testplanid ";
      }
    
     }
     catch(Exception e)
     {
	 Log.stackTraceLog(className, "dashboard_query", "", "", "Exception:", e);
     }  
      
      
    return main_query;
  }
  
  /**
   * Builds test-plan-scoped queries: "testplan", "priority", "testcases", "bucket" and "feature"
   * each have their own shape, and any other type counts latest runs per build. Every branch also
   * restricts to releases; endTime and startTime are used only by "bucket".
   */
  public String dashboard_query1(String type,String releases,String testPlanId,int bucketSize,String endTime,String startTime)
  {
     // Placed directly before the prepared plan id, so the id text becomes the right side of an
     // equality.
     String DEFAULT_TESTPLANID = "and testplanid=";
     // Joins outer rows to the inner latest row by plan as well as tcid, since the inner subquery
     // groups by tcid and testplanid.
     String DEFAULT_TESTPLANID_JOIN = "and a.testplanid = b.testplanid";
     releases = NTDashboard.sqlList(releases);
     String query2 = this.query2 +releases + ")";
     
     try
     {      
      // Runs inside the try, so a failure while preparing the id is logged instead of reaching the
      // caller.
      testPlanId = NTDashboard.sqlIdList(testPlanId);
      if(type.equals("testplan"))
      {
               // Counts the latest status of each test case in the selected plan, grouped by
               // status and plan.
               main_query = OUT_select + " count(*),a.testplanid" + query1 +"testplanid" +query2+ " and starttime > 0 and  errortype not in ( 'T.O','Internal Error')  " +DEFAULT_TESTPLANID + testPlanId+groupby+"tcid,testplanid)"+ query3 +DEFAULT_TESTPLANID_JOIN + groupby +"status,a.testplanid";
      }
      else if(type.equals("priority")) 
      {
         query  =   OUT_select+"a.testplanid,a.tcid,a.starttime" + query1 +"testplanid" +query2 + " and starttime > 0 and  errortype not in ( 'T.O','Internal Error')  " +DEFAULT_TESTPLANID + testPlanId+groupby+"tcid,testplanid)"+ query3 +DEFAULT_TESTPLANID_JOIN;
        // Wraps the plan's latest rows and counts them by status and the record's priority.
        main_query= "SELECT status,priority" + count +"FROM("+query+")k inner join (select priority,tcid from "+table_testrecord +" ) l on l.tcid = k.tcid" + groupby+ "status,priority";
      }
              
      else if(type.equals("testcases"))
      {
         // The plan join condition is left off here and appended in the next statement, right
         // after this text, to complete subquery k.
         query  =   OUT_select+"a.tag as tag,a.errormessage,a.testplanid as tpid,a.tcid,a.starttime,a.errortype,a.testrun " + query1+"testplanid " +query2+ "and starttime > 0 and  errortype not in ( 'T.O','Internal Error')  " + DEFAULT_TESTPLANID + testPlanId+groupby+"tcid,testplanid)"+ query3;
         // unnest(sidlist) repeats each test case row once per sidlist entry, so a case with two
         // entries appears twice; the plan table adds the plan name.
         main_query= "select scripturl,tag,errormessage,completesequence,name,tpid,priority,sequence,status,errortype,testrun,k.tcid,sidlist from ("+query+DEFAULT_TESTPLANID_JOIN+") k inner join (select completesequence,priority,tcid,sequence,unnest(sidlist) as sidlist,scripturl from "+table_testrecord +" ) l on l.tcid = k.tcid inner join (select * from nttestplan_"+Config.getClientId()+")m on m.id=k.tpid";
      }
      else if (type.equals("bucket"))
      {
        // Parsing and reprinting puts only the numeric value into the SQL; non-numeric input
        // throws NumberFormatException, which is logged, and main_query keeps its old value.
        startTime = String.valueOf(Long.parseLong(startTime));
        endTime = String.valueOf(Long.parseLong(endTime));
      	 // Each run goes into a bucket that starts at startTime plus whole bucketSize steps. With
      	 // integer division, startTime 1000, bucketSize 300 and starttime 1750 give 1000 +
      	 // (750/300)*300 = 1600. The latest run per test case and bucket strictly between
      	 // startTime and endTime is counted by bucket and status. A bucketSize of zero makes the
      	 // SQL divide by zero.
      	 main_query = "select bucket1,status"+count+" from (select release,starttime,tcid,status,("+startTime+"+ ((starttime - "+startTime+" )/"+bucketSize+")*"+bucketSize+") as bucket1  FROM   nttestcaseexecutionhistory_"+Config.getClientId()+")  a INNER JOIN ( SELECT tcid,MAX(starttime) maxDate,("+startTime+" + ((starttime - "+startTime+" )/"+bucketSize+")*"+bucketSize+") as bucket2 FROM    nttestcaseexecutionhistory_"+Config.getClientId()+" where release In ("+releases+") and testplanid=" + testPlanId + " and starttime > " + startTime + " and starttime < " + endTime +" GROUP BY tcid,bucket2) b on a.tcid = b.tcid  and a.starttime = b.maxDate and a.bucket1 = b.bucket2 GROUP BY bucket1, status";   	 
      }
       
      else if(type.equals("feature"))
      {
          // Same per-tag count as the release-level feature query, but the inner rows also carry
          // testplanid so the outer filter keeps only the chosen plan.
          main_query =OUT_select+"c.type, c.name,c.description, b.tag" + count+"  from (SELECT d.status,d.testplanid,d.release,d.tcid as tcd FROM  nttestcaseexecutionhistory_"+Config.getClientId()+"  d INNER JOIN ( SELECT tcid, MAX(starttime) maxDate,release "+ query2+"and starttime > 0 and  errortype not in ( 'T.O','Internal Error')  " + groupby+ " tcid,release) e on d.tcid = e.tcid AND d.starttime = e.maxDate "+groupby+"  d.status, d.release,tcd,d.testplanid ) as a , (SELECT tcid,unnest(tags) AS tag FROM nttestcaserecord_"+Config.getClientId()+") b ,(select name,description,id,type from nttagmetadata_"+Config.getClientId()+")c where tcd = b.tcid and c.id=b.tag and a.testplanid ="+ testPlanId+ groupby+ "b.tag, a.status,c.name,c.description,c.type";
      }
      else
      {
        // Default: the latest status per test case for each plan and build, counted by status and
        // build.
        main_query = OUT_select+"a.build" + count + query1 +"testplanid,build" +query2+ " and starttime > 0 and  errortype not in ( 'T.O','Internal Error')  " +DEFAULT_TESTPLANID + testPlanId+groupby+"tcid,testplanid,build)"+ query3 +DEFAULT_TESTPLANID_JOIN + build + groupby +"a.status,a.build";
      }
     }
     catch(Exception e)
     {
	 Log.stackTraceLog(className, "dashboard_query1", "", "", "Exception:", e);
     }  
    
      
    return main_query;
  }
  
  
  
  /**
   * Builds drill-down queries for one tag, tagId, within the releases for "testcases", "build",
   * "priority", "bucket" and "testplan". Without an else branch, any other type returns the
   * previous main_query.
   */
  public String featurewise_ddr(String type,String releases,int tagId,int bucketSize,String startTime,String endTime)
  {
    releases = NTDashboard.sqlList(releases);
    String query2 = this.query2+releases +")";
    try
    {
      if(type.equals("testcases"))
      {
         // Takes the latest run per test case across the releases and joins record rows expanded
         // by tags and sidlist. Only rows whose expanded tag equals tagId are kept.
         main_query = "select scripturl,tag,errormessage,completesequence,name,tpid,priority,sequence,status,errortype,testrun,k.tcid,sidlist from ( SELECT a.tag as tag,a.errormessage,a.status,a.tcid,a.starttime,a.errortype,a.testrun,a.testplanid as tpid FROM  nttestcaseexecutionhistory_"+Config.getClientId()+" a INNER JOIN ( SELECT tcid, MAX(starttime) maxDate FROM nttestcaseexecutionhistory_"+Config.getClientId()+" B  where release In ("+releases+") and starttime > 0 and  errortype not in ( 'T.O','Internal Error')  GROUP BY tcid) b on a.tcid = b.tcid AND a.starttime = b.maxDate) k inner join (select completesequence,unnest(tags) as tags,priority,tcid,sequence,unnest(sidlist) as sidlist,scripturl from nttestcaserecord_"+Config.getClientId()+" )l on l.tcid = k.tcid inner join (select * from nttestplan_"+Config.getClientId()+")m on m.id=k.tpid where tags="+tagId+"";
      }
      else if(type.equals("build"))
      {
      // The inner latest-run search groups by tcid and build across every release, and the release
      // and tag filters apply only to the outer rows. The inner count(*) column is named count and
      // appears in the outer GROUP BY.
      main_query = "select tag,build,status,count(*) from (SELECT a.tcid,a.build,a.status,a.release,count(*) FROM nttestcaseexecutionhistory_"+Config.getClientId()+" a INNER JOIN ( SELECT tcid, MAX(starttime) maxDate,build FROM nttestcaseexecutionhistory_"+Config.getClientId()+" WHERE starttime > 0 and  errortype not in ( 'T.O','Internal Error')  GROUP BY tcid,build ) b on a.tcid = b.tcid AND a.starttime = b.maxDate and a.build = b.build group by status,a.release,a.build,a.tcid)h,(select unnest(tags) as tag,tcid from nttestcaserecord_"+Config.getClientId()+")t  where t.tcid=h.tcid and release In ("+releases+") and tag="+tagId+" group by build,status,count,tag"; 
      }
      else if(type.equals("priority"))
      {
       // Counts latest statuses per priority for test cases carrying the tag; the tag test runs on
       // each unnested row, so a case is counted once per matching tag entry.
       main_query = "SELECT tag,status,priority ,count(*)FROM( SELECT a.status,a.tcid,a.starttime FROM  nttestcaseexecutionhistory_"+Config.getClientId()+"  a INNER JOIN ( SELECT tcid, MAX(starttime) maxDate FROM nttestcaseexecutionhistory_"+Config.getClientId()+" B  where release In ("+releases+") and starttime > 0 and  errortype not in ( 'T.O','Internal Error')  GROUP BY tcid) b on a.tcid = b.tcid AND a.starttime = b.maxDate)k ,(select unnest(tags) as tag,priority,tcid from nttestcaserecord_"+Config.getClientId()+" ) l where tag="+tagId+" and l.tcid = k.tcid GROUP BY status,priority,tag";
      }
      else if (type.equals("bucket"))
      {
        startTime = String.valueOf(Long.parseLong(startTime));
        endTime = String.valueOf(Long.parseLong(endTime));
      	 // Uses the same bucket formula as dashboard_query1; for example startTime 0 and
      	 // bucketSize 60 put starttime 130 in bucket 120. The release and tag filters sit in the
      	 // join condition with the record table, not in the inner WHERE.
      	 main_query = "select bucket1,status, count(*) from (select release,starttime,tcid,status,("+startTime+"+ ((starttime - "+startTime+" )/"+bucketSize+")*"+bucketSize+") as bucket1  FROM   nttestcaseexecutionhistory_"+Config.getClientId()+")  a INNER JOIN ( SELECT tcid,MAX(starttime) maxDate,("+startTime+" + ((starttime - "+startTime+" )/"+bucketSize+")*"+bucketSize+") as bucket2 FROM    nttestcaseexecutionhistory_"+Config.getClientId()+" where  starttime > "+startTime+" and starttime < "+endTime+" GROUP BY tcid,bucket2) b on a.tcid = b.tcid inner join(select unnest(tags) as tag,tcid from nttestcaserecord_"+Config.getClientId()+")c on c.tcid=b.tcid and release In ("+releases+") and tag="+ tagId+" and a.starttime = b.maxDate and a.bucket1 = b.bucket2 GROUP BY bucket1, status";   	 
      }
      else if(type.equals("testplan"))
      {
        // Latest rows per plan within the releases, as in the default branch of
        // buildrelease_query.
        query =    OUT_select+"a.testplanid,a.tcid,a.starttime" + query1+"testplanid" +query2+ " and starttime > 0 and  errortype not in ( 'T.O','Internal Error')  " + groupby+"tcid,testplanid)"+query3+ "and a.testplanid = b.testplanid";
        // ANY(tags) keeps only records whose tag array contains tagId, which is written as a
        // quoted literal.
        main_query= "SELECT * from ("+query+") k inner join (select description,lastrun,id,name from nttestplan_"+Config.getClientId()+" l) r on r.id = k.testplanid inner join (select * from nttestcaserecord_"+Config.getClientId()+" where '"+tagId+"'=ANY(tags))h on h.tcid=k.tcid";
      }
    }
     catch(Exception e)
     {
	 Log.stackTraceLog(className, "dashboard_query1", "", "", "Exception:", e);
     } 
  // Also reached after an exception or an unmatched type, returning the last stored query.
  return main_query;  
  }
  
  /**
   * Builds drill-down queries for one priority within the releases for "build", "bucket",
   * "testcases", "feature" and "testplan"; other types return the previous main_query. endTime
   * comes before startTime, as in dashboard_query1 and unlike featurewise_ddr.
   */
  public String priority_ddr_query (String type,String releases,int priority,int bucketSize,String endTime,String startTime)
  {
    releases = NTDashboard.sqlList(releases);
    String query2 = this.query2 + releases+")";
     
    try
    {
    if(type.equals("build"))
      {
        System.out.println("the build one is");
     // Same shape as the tag build query, filtered on the record's priority instead of a tag.
     main_query = "select build,status,count(*) from (SELECT a.tcid,a.build,a.status,a.release,count(*) FROM nttestcaseexecutionhistory_"+Config.getClientId()+" a INNER JOIN ( SELECT tcid, MAX(starttime) maxDate,build FROM nttestcaseexecutionhistory_"+Config.getClientId()+" WHERE starttime > 0 and  errortype not in ( 'T.O','Internal Error')  GROUP BY tcid,build ) b on a.tcid = b.tcid AND a.starttime = b.maxDate and a.build = b.build group by status,a.release,a.build,a.tcid)h,(select priority,tcid from nttestcaserecord_"+Config.getClientId()+")t  where t.tcid=h.tcid and release In ("+releases+") and t.priority="+priority+" group by build,status,count";
      }
    else if (type.equals("bucket"))
      {
        startTime = String.valueOf(Long.parseLong(startTime));
        endTime = String.valueOf(Long.parseLong(endTime));
      // Bucketed counts as in the other bucket queries, with c.priority replacing the tag filter
      // in the join.
      main_query = "select bucket1,status, count(*) from (select release,starttime,tcid,status,("+startTime+"+ ((starttime - "+startTime+" )/"+bucketSize+")*"+bucketSize+") as bucket1  FROM   nttestcaseexecutionhistory_"+Config.getClientId()+")  a INNER JOIN ( SELECT tcid,MAX(starttime) maxDate,("+startTime+" + ((starttime - "+startTime+" )/"+bucketSize+")*"+bucketSize+") as bucket2 FROM    nttestcaseexecutionhistory_"+Config.getClientId()+" where  starttime > "+ startTime +" and starttime < "+endTime+" GROUP BY tcid,bucket2) b on a.tcid = b.tcid inner join(select priority,tcid from nttestcaserecord_"+Config.getClientId()+")c on c.tcid=b.tcid and release In ("+ releases  +") and c.priority="+priority+" and a.starttime = b.maxDate and a.bucket1 = b.bucket2 GROUP BY bucket1, status";
      }
    else if(type.equals("testcases"))
    {
        // Lists the latest run per test case whose record has this priority, one row per sidlist
        // entry, with plan details.
        main_query = "select scripturl,tag,errormessage,completesequence,name,priority,sequence,status,tpid,errortype,testrun,k.tcid,sidlist from ( SELECT a.tag as tag, a.errormessage,a.status,a.tcid,a.starttime,a.errortype,a.testrun,a.testplanid as tpid FROM  nttestcaseexecutionhistory_"+Config.getClientId()+"  a INNER JOIN ( SELECT tcid, MAX(starttime) maxDate FROM nttestcaseexecutionhistory_"+Config.getClientId()+" B  where release In ("+releases+") and starttime > 0 and  errortype not in ( 'T.O','Internal Error')  GROUP BY tcid) b on a.tcid = b.tcid AND a.starttime = b.maxDate) k inner join (select completesequence,priority,tcid,sequence,unnest(sidlist) as sidlist,scripturl from nttestcaserecord_"+Config.getClientId()+" )l on l.tcid = k.tcid inner join (select * from nttestplan_"+Config.getClientId()+")m on m.id=k.tpid where l.priority="+priority+"";
    }
    else if(type.equals("feature"))
      {
         // Per-tag counts as in the other feature queries, with b.priority limiting which test
         // cases' tags are counted.
         main_query = OUT_select+"c.type, c.name,c.description, b.tag" + count+"  from (SELECT d.status, d.release,d.tcid as tcd FROM  nttestcaseexecutionhistory_"+Config.getClientId()+"  d INNER JOIN ( SELECT tcid, MAX(starttime) maxDate,release "+  query2+ "and starttime > 0 and  errortype not in ( 'T.O','Internal Error')  " + groupby+ " tcid,release) e on d.tcid = e.tcid AND d.starttime = e.maxDate "+groupby+"  d.status, d.release,tcd ) as a , (SELECT tcid,unnest(tags) AS tag,priority FROM nttestcaserecord_"+Config.getClientId()+") b,(select name,description,id,type from nttagmetadata_"+Config.getClientId()+")c where tcd = b.tcid and c.id=b.tag and b.priority="+priority + groupby+ "b.tag, a.status,c.name,c.description,c.type";
      }
      
    else if(type.equals("testplan"))
      {
        query =    OUT_select+"a.testplanid,a.tcid,a.starttime" + query1+"testplanid" + query2+ " and starttime > 0 and  errortype not in ( 'T.O','Internal Error')  " + groupby+"tcid,testplanid)"+query3+ "and a.testplanid = b.testplanid";
        // Limits the per-plan listing to test cases whose record has this priority.
        main_query= "SELECT * from ("+query+") k inner join (select description,lastrun,id,name from nttestplan_"+Config.getClientId()+" l) r on r.id = k.testplanid inner join (select * from nttestcaserecord_"+Config.getClientId()+" where priority="+priority+")h on h.tcid=k.tcid";
      }
    }
     catch(Exception e)
     {
	 Log.stackTraceLog(className, "priority_DDR_query", "", "", "Exception:", e);
     } 
  // Prints the query on every call, including when it was carried over from an earlier call.
  System.out.println("main_query" + main_query);
  return main_query;  
  }  

    /**
     * Builds drill-down queries for one build number within the releases for "priority",
     * "testplan", "feature" and "testcases"; any other type returns the previous main_query.
     */
    public String build_ddr_query (String type,String releases,int build)
    {
    releases = NTDashboard.sqlList(releases);
    String query2 = this.query2 + releases+")";
    try
    {
      if(type.equals("priority"))
      {
          // The inner subquery groups by tcid and build, so latest rows are found per build before
          // k.build keeps only the requested one.
          main_query = "SELECT build,status,priority ,count(*)FROM( SELECT a.status,a.tcid,a.build,a.starttime FROM  nttestcaseexecutionhistory_"+Config.getClientId()+"  a INNER JOIN ( SELECT build, tcid, MAX(starttime) maxDate FROM nttestcaseexecutionhistory_"+Config.getClientId()+" B  where release In ("+releases+") and starttime > 0 and  errortype not in ( 'T.O','Internal Error')  GROUP BY tcid,build) b on a.tcid = b.tcid AND a.starttime = b.maxDate)k ,(select priority,tcid from nttestcaserecord_"+Config.getClientId()+" ) l where k.build="+build+" and l.tcid = k.tcid GROUP BY status,priority,build";
      }
      else if(type.equals("testplan"))
      {
       // The build filter sits inside the inner subquery, so the latest run is chosen only among
       // runs of that build; this branch applies no errortype filter.
       query = OUT_select + "a.build,a.testplanid,a.tcid,a.starttime" + query1+"testplanid" + query2+ " and starttime > 0 and build = "+build+" "  + groupby+" tcid,testplanid)"+query3+ " and a.testplanid = b.testplanid";
        main_query= "SELECT * from ("+query+") k inner join (select description,lastrun,id,name from nttestplan_"+Config.getClientId()+" l) r on r.id = k.testplanid";
      }
      else if(type.equals("feature"))
      {
         // Build is filtered inside the inner latest-run search and carried into the outer
         // grouping, giving per-tag counts for that build.
         main_query = OUT_select+"a.build,c.type, c.name,c.description, b.tag" + count+"  from (SELECT d.status,d.build,d.release,d.tcid as tcd FROM  nttestcaseexecutionhistory_"+Config.getClientId()+"  d INNER JOIN ( SELECT tcid, MAX(starttime) maxDate,release "+  query2+ "and starttime>0 and  errortype not in ( 'T.O','Internal Error')  and build = "+build+" " + groupby+ " tcid,release) e on d.tcid = e.tcid AND d.starttime = e.maxDate "+groupby+"  d.status, d.release,tcd,d.build ) as a , (SELECT tcid,unnest(tags) AS tag,priority FROM nttestcaserecord_"+Config.getClientId()+") b,(select name,description,id,type from nttagmetadata_"+Config.getClientId()+")c where tcd = b.tcid and c.id=b.tag " + groupby + " b.tag,a.build,a.status,c.name,c.description,c.type";
      } 
      else if(type.equals("testcases"))
      {
      // Latest run per test case among runs of this build, joined with record details (one row per
      // sidlist entry) and plan details.
      main_query="select scripturl,tag,errormessage,priority,completesequence,name,build,sequence,status,tpid,errortype,testrun,k.tcid,sidlist from ( SELECT a.tag as tag ,a.errormessage,a.status,a.tcid,a.build,a.starttime,a.errortype,a.testrun,a.testplanid as tpid FROM  nttestcaseexecutionhistory_"+Config.getClientId()+"  a INNER JOIN ( SELECT tcid, MAX(starttime) maxDate FROM nttestcaseexecutionhistory_"+Config.getClientId()+" B  where release In ("+releases+") and starttime > 0 and build = "+build+" and  errortype not in ( 'T.O','Internal Error')  GROUP BY tcid) b on a.tcid = b.tcid AND a.starttime = b.maxDate) k inner join (select completesequence,priority,tcid,sequence,unnest(sidlist) as sidlist,scripturl from nttestcaserecord_"+Config.getClientId()+" )l on l.tcid = k.tcid inner join (select * from nttestplan_"+Config.getClientId()+")m on m.id=k.tpid ";
      }
      }
     catch(Exception e)
     {
	 Log.stackTraceLog(className, "priority_DDR_query", "", "", "Exception:", e);
     } 
  return main_query;
    }
    
    
    
    /**
     * Lists every execution of one test case in a release, newest first, with the plan name and
     * the duration from the plan-execution table. value is a priority for "priority", a plan id
     * for "testplan", and unused otherwise.
     */
    public String testrundetails_query (String type,String release,int value,int tcId)
    {
       
    String table_planexecution = "nttestplanexecution_"+Config.getClientId();
    // Doubling single quotes keeps a quote in the release inside the SQL string literal; a null
    // release is concatenated as the text null, giving release='null'.
    if (release != null) release = release.replace("'", "''");
        
   try
   {     
    if(type.equals("priority"))
    {
        // Each history row joins the record expanded by tags, and the GROUP BY over the listed
        // columns folds the repeats that unnesting adds. Duration then comes from matching supertr
        // to netstormtr.
        main_query = "select duration,* from (select errortype,sequence,supertr,c.name,starttime,build,status,errormessage from(select * from nttestcaseexecutionhistory_"+Config.getClientId()+")b inner join (select * from nttestplan_"+Config.getClientId()+")c  on b.testplanid=c.id  inner join (select unnest(tags) as tag,* from nttestcaserecord_"+Config.getClientId()+")u on b.tcid=u.tcid where b.tcid="+tcId+" and u.priority="+value+" and release='"+release+"' group by supertr,c.name,starttime,build,status,errormessage,sequence,errortype order by starttime desc) inq inner join "+table_planexecution+" on inq.supertr=netstormtr";
    }
    else if(type.equals("testplan"))
    {
        // Filters history by release, test case and plan before joining the plan table by id.
        main_query="select duration,* from (select errortype,status,starttime,errormessage,supertr,build,name from (select * from nttestcaseexecutionhistory_"+Config.getClientId()+" where release = '"+release+"' and tcid = "+tcId+" and testplanid="+value+" ) inq ,nttestplan_"+Config.getClientId()+" as inq2 where testplanid = id order by starttime desc) a inner join "+table_planexecution+" on a.supertr=netstormtr";
    }
    else
    {
       // Same as the test plan case without the plan filter, so runs from every plan are listed.
       main_query = "select duration,* from (select errortype,status,starttime,errormessage,supertr,build,name  from (select * from nttestcaseexecutionhistory_"+Config.getClientId()+" where release = '"+release+"' and tcid = "+tcId+") inq ,nttestplan_"+Config.getClientId()+" as inq2 where testplanid = id order by starttime desc) a inner join "+table_planexecution+" on a.supertr=netstormtr";  
    }
   }
   catch(Exception e)
   {
       Log.stackTraceLog(className, "testrundetail_query", "", "", "Exception:", e);
   }
   
  // Every non-null type reaches a branch here, so main_query is replaced on each call that doesn't
  // throw.
  return main_query;  
    }

     
     
  
}
