/*
 * Turns rows from per-client test tables, whose names all end in Config.getClientId(), into JSON
 * text for dashboard charts of passed, failed and not-tested counts. The entry methods
 * dashboardbuildreleasedata, piewise, featurewise_ddr, priority_ddr and build_ddr get their SQL
 * from the NTDashboard_query held in getdetail. They pass it, chosen by a "wise" string, to an
 * aggregator that groups status/count rows by release, build, priority, test plan, feature, test
 * case or time bucket. Most aggregators then ask a total-count helper such as count,
 * proiritycount, timewisecount, piecount or tagcount for each group's size and set not_tested to
 * total minus failed minus passed. Each query is timed around DBConnectionManager.executeQuery and
 * logged, and most failures are logged and yield empty or partial JSON rather than an exception.
 */
package com.dorrerio.nettest.core;

import com.dorrerio.nettest.dto.NTDashboard_DTO;
import com.dorrerio.nettest.util.Config;
import com.dorrerio.nettest.util.DBConnectionManager;
import com.dorrerio.nettest.util.ExecutionDateTime;
import com.dorrerio.nettest.util.Log;
import com.dorrerio.nettest.util.NTUtils;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.sql.Array;
import java.sql.ResultSet;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

public class NTDashboard {
    /**
     * Tag given as the first argument to the Log calls, so each debug, duration and stack-trace
     * line can be traced back to this class.
     */
    String className = "NTDashboard";
    /**
     * Query builder shared by all dispatcher methods on this instance; each dispatcher asks it for
     * SQL before choosing an aggregator.
     */
    NTDashboard_query getdetail = new NTDashboard_query();
    /**
     * Shared serializer used by dashboardbucketdetails and by the tag handling in testcases; the
     * other methods create their own Gson per call.
     */
    Gson gson = new Gson();
    /**
     * Used only by dashboardbucketdetails to parse a serialized snapshot back into a separate
     * JsonObject.
     */
    JsonParser parser = new JsonParser();
    /**
     * Registers a build and release pair in the client's ntBuildMetaData table unless that pair is
     * already there. A SELECT runs first; if it returns any row, the method returns the "already
     * exists" text and nothing is inserted. Otherwise it inserts the pair with added_date set to
     * the epoch milliseconds captured at entry and an empty comment. It returns "Build and Release
     * inserted " when the insert hands back a row. It returns "not  checked" when any step throws,
     * or when the insert returns no row.
     */
    public String buildentry(int build, String release) {
        ResultSet rs = null;
        // Captured once at entry, so the stored added_date is the time of the call and not the
        // time of the insert; it is written as a quoted string.
        long num = new Date().getTime();
        String comment = "";

        try {
            // The release text is quoted and escaped by sqlList, while build is an int
            // concatenated as is.
            String sql = "Select *from ntBuildMetaData_" + Config.getClientId() + " where build='" + build + "' AND release="  + sqlList(release);
            Log.debugLog(className, "", "buildentry_check", "", "build_entry_check: " + sql);
            long beginTimeStamp = System.currentTimeMillis();
            rs = DBConnectionManager.executeQuery(sql);
            long afterTimeStamp = System.currentTimeMillis();
            long timeDiff = afterTimeStamp - beginTimeStamp;
            Log.queryDurationLog(className, "buildentry", -1, timeDiff, sql);

            if (rs.next()) {
                return "Corresponding build and release already exists";
            } else {
                // RETURNING build gives the insert a result set, so the loop below sees one row
                // when the insert went through.
                sql = "insert into ntBuildMetaData_" + Config.getClientId() + " (build,added_date,comment,release) values (" + build + ",'" + num + "','" + comment + "'," + sqlList(release)  + ") RETURNING build";
                Log.debugLog(className, "", "buildentry", "", "build_entry: " + sql);
                beginTimeStamp = System.currentTimeMillis();
                rs = DBConnectionManager.executeQuery(sql);
                afterTimeStamp = System.currentTimeMillis();
                timeDiff = afterTimeStamp - beginTimeStamp;
                Log.queryDurationLog(className, "buildentry Method inside Else Part", -1, timeDiff, sql);
                // Returns on the first row, so the loop never runs twice; with no row the code
                // falls through to the final return.
                while (rs.next()) {
                    return "Build and Release inserted ";
                  }
                }
            } catch (Exception e) {
            Log.stackTraceLog(className, "", "buildeentry", "", "build_entry:", e);
            }
        // Reached only after a caught exception or an insert that returned no row, so callers
        // can't tell those two cases apart from the text.
        return "not  checked";
    }

    /**
     * Turns a comma-separated value list into SQL string literals for IN or = clauses. Each piece
     * is trimmed, loses one leading and one trailing single quote, has inner quotes doubled, and
     * is wrapped in quotes. Example: " R1, 'R2' ,O'N" gives 'R1','R2','O''N'. An empty input still
     * yields one empty literal '' because split returns one empty piece, and a null input throws
     * NullPointerException.
     */
    static String sqlList(String values) {
        StringBuilder sb = new StringBuilder();
        for (String v : values.split(",")) {
            // Strips at most one quote at each end, so callers may send values that are already
            // quoted without getting them quoted twice: "'R2'" becomes R2 before it is wrapped
            // again.
            v = v.trim().replaceAll("^'|'$", "");
            if (sb.length() > 0) {
                sb.append(",");
            }
            // Doubling a single quote is the SQL escape for a quote inside a string literal, so a
            // value such as O'N stays one literal.
            sb.append("'").append(v.replace("'", "''")).append("'");
        }
        return sb.toString();
    }

    /**
     * Builds a numeric list for SQL IN clauses from comma-separated ids. Each piece is trimmed and
     * parsed as a long, then written back from the parsed value, so " 12,007" becomes 12,7. An
     * empty piece or any non-numeric text throws NumberFormatException to the caller, and no
     * partial list is returned.
     */
    static String sqlIdList(String ids) {
        StringBuilder sb = new StringBuilder();
        for (String id : ids.split(",")) {
            if (sb.length() > 0) {
                sb.append(",");
            }
            sb.append(Long.parseLong(id.trim()));
        }
        return sb.toString();
    }
    /**
     * Maps each release to a comma-joined list of its builds, in the order the rows arrive. Rows
     * (R1,3),(R1,5),(R2,1) give {R1="3,5", R2="1"}. Any exception is logged and null is returned,
     * so callers have to tell null apart from an empty map, which means no rows.
     */
    public HashMap<String, String> getbuildreleasedata(){
        ResultSet rs = null;
        HashMap <String, String> build_release = new HashMap<String, String>();

        try {
            String sql = "Select build,release from ntbuildmetadata_" + Config.getClientId();
            Log.debugLog(className, "", "getbuildreleasedata", "", "getbuildreleasedata" + sql);
            long beginTimeStamp = System.currentTimeMillis();
            rs = DBConnectionManager.executeQuery(sql);
            long afterTimeStamp = System.currentTimeMillis();
            long timeDiff = afterTimeStamp - beginTimeStamp;
            Log.queryDurationLog(className, "getbuildreleasedata", -1, timeDiff, sql);

            while (rs.next()) {
                if (build_release.containsKey(rs.getString("release"))) {
                    // An existing entry is extended with a comma and the new build number; builds
                    // are read as ints, so the joined text holds plain decimal numbers.
                    build_release.put(rs.getString("release"), build_release.get(rs.getString("release")) + "," + String.valueOf(rs.getInt("build")));
                } else {
                    build_release.put(rs.getString("release"), String.valueOf(rs.getInt("build")));
                }
            }
            return build_release;
        } catch (Exception e) {
            Log.stackTraceLog(className, "", "getbuildreleasedata", "", "getbuildreleasedata:", e);
            return null;
        }
    }

    /**
     * Chooses the release-level aggregator by wise: build, priority, testplan, feature and
     * project_name have their own handlers, and any other value, including null-safe release text,
     * goes to releasewise. Each handler runs the one SQL string built for that wise and release. A
     * null query gives an empty string, and an exception from a handler call is logged and gives
     * null.
     */
    public String dashboardbuildreleasedata(String wise,String release){
        // Called outside the try block, so anything the query builder throws reaches the caller
        // instead of being logged here.
        String sql = getdetail.buildrelease_query(release,wise);
        String return_sql = "";
        try{
            if(sql!= null){
 
                // wise is dereferenced only after a non-null query, so a null wise throws inside
                // the try and ends as a logged exception with a null result.
                if(wise.equals("build")){
                return_sql = buildwise(sql);
                } else if(wise.equals("priority")){
                    return_sql = prioritywise(sql);
                } else if(wise.equals("testplan")){
                    return_sql = testplanwise(sql);
                }else if(wise.equals("feature")){
                    return_sql = featurewise(sql);
                }else if(wise.equals("project_name")){
                    return_sql = projectwise(sql);
                } else{
                    // Every wise value not matched above, including any misspelling, is treated as
                    // release-wise.
                    return_sql = releasewise(sql);
                }
             }
            return return_sql;
        }catch (Exception e) {
            Log.stackTraceLog(className, "",  "dashboardbuildrelease", "","Exception:", e);
            return null;
        }
    }

    /**
     * Groups status/count rows per release into NTDashboard_DTO objects and returns
     * {"releasewise": ...}. Each row sets failed or passed from its count column, and not_tested
     * is recomputed as count() minus both. Example: with 10 repository test cases, rows
     * (R1,Failed,3) and (R1,Passed,4) give failed 3, passed 4, not_tested 3. An exception is
     * logged and the object comes back without the key, as "{}".
     */
    public String releasewise(String sql){
        NTDashboard_query getdetail = new NTDashboard_query();
        ArrayList<NTDashboard_DTO> release = new ArrayList<NTDashboard_DTO>();
        ResultSet rs=null;
        JsonObject jsonobject = new JsonObject();
        
        HashMap<String, NTDashboard_DTO> return_release = new HashMap<>();
        NTDashboard_DTO releasewise_DTO;
        try{
            Log.debugLog(className, "", "releasewise", "", "releasewise " + sql);
            long beginTimeStamp = System.currentTimeMillis();
            rs = DBConnectionManager.executeQuery(sql);
            long afterTimeStamp = System.currentTimeMillis();
            long timeDiff = afterTimeStamp - beginTimeStamp;
            Log.queryDurationLog(className, "releasewise", -1, timeDiff, sql);
            while(rs.next()){
                if(return_release.containsKey(rs.getString("release"))){
                    
                    releasewise_DTO = return_release.get(rs.getString("release"));
                    // "Failed" is matched case-sensitively here and "Passed" case-insensitively; a
                    // row with any other status changes neither count and only makes not_tested be
                    // computed again.
                    if(rs.getString("status").equals("Failed")){
                        // Assigns instead of adding, so a second row with the same release and
                        // status replaces the earlier count.
                        releasewise_DTO.failed = rs.getInt("count");
                     } else if(rs.getString("status").equalsIgnoreCase("Passed")){
                        releasewise_DTO.passed = rs.getInt("count");
                     }
                     // count() runs its COUNT query again for every row processed, so the number
                     // of database round trips grows with the number of result rows.
                     releasewise_DTO.not_tested = this.count()- (releasewise_DTO.failed + releasewise_DTO.passed);
                    return_release.put(rs.getString("release"),releasewise_DTO);
                } else{
                    releasewise_DTO = new NTDashboard_DTO();
                    releasewise_DTO.failed = 0;
                    releasewise_DTO.passed = 0;
                    releasewise_DTO.release = rs.getString("release");
                    if(rs.getString("status").equals("Failed")){
                       releasewise_DTO.failed = rs.getInt("count");
                    } else if(rs.getString("status").equalsIgnoreCase("Passed")){
                       releasewise_DTO.passed = rs.getInt("count");
                    }
                    // Example: total 10, failed 7, passed 5 gives -2, which the check below clamps
                    // to 0.
                    releasewise_DTO.not_tested = this.count()- releasewise_DTO.failed - releasewise_DTO.passed;
                    if(releasewise_DTO.not_tested < 0) {
                        releasewise_DTO.not_tested = 0;
                    }
                    return_release.put(releasewise_DTO.release, releasewise_DTO);
                }
           }

            // The map is serialized to a JSON string and stored as a string property, so the
            // caller receives the release map as text nested inside the outer JSON object.
            jsonobject.addProperty("releasewise", new Gson().toJson(return_release));
        }catch(Exception e){
            Log.stackTraceLog(className, "releasewise", "", "", "Exception:", e);
        }
        return  jsonobject.toString();
    }
    /**
     * Counts test cases in nttestcaserecord with addedtorepo = 1, the repository total used by
     * releasewise and buildwise. It returns 0 both when the query fails and when no row comes
     * back, so a failure reads as an empty repository.
     */
    public int count(){
        ResultSet rs = null;
        int count=0;
        try{
            String query = "select count(*) from nttestcaserecord_"+ Config.getClientId() + " where addedtorepo = 1";
            Log.debugLog(className, "", "release and build count", "", "release and build count " + query);
            long beginTimeStamp = System.currentTimeMillis();
            rs = DBConnectionManager.executeQuery(query);
            long afterTimeStamp = System.currentTimeMillis();
            long timeDiff = afterTimeStamp - beginTimeStamp;
            Log.queryDurationLog(className, "count", -1, timeDiff, query);
            if(rs.next()){
                count = rs.getInt(1);
            }
        }catch(Exception e){
            Log.stackTraceLog(className, "release and build count", "", "",  "Exception:", e);
        }
        return count;
    }

    /**
     * Builds a two-level map of release to build number to counts from status/count rows and
     * returns it as {"buildwise": ...}, with the nested map embedded as a JSON string. Each
     * build's not_tested is the repository total minus its failed and passed counts, clamped at 0.
     * Example: total 20, rows (R1,7,Failed,4),(R1,7,Passed,10) give R1 → 7 → failed 4, passed 10,
     * not_tested 6.
     */
    public String buildwise(String sql){
        // Fetched once before the loop and reused for every build, unlike releasewise, which
        // queries again per row.
        int test_count = this.count();
        JsonObject jsonobject = new JsonObject();
        ResultSet rs = null;
        NTDashboard_DTO _buildwise;
        // Outer key is the release text and inner key the build number; Gson writes the Integer
        // keys as JSON object names such as "7".
        HashMap<String,HashMap<Integer,NTDashboard_DTO>> _HashMapReleaseBuild=new HashMap<String,HashMap<Integer,NTDashboard_DTO>>();
        HashMap<Integer,NTDashboard_DTO> _HashMapBuild = new HashMap<Integer,NTDashboard_DTO>();
        try{
            Log.debugLog(className, "buildwise", "", "", "query: " + sql);
            long beginTimeStamp = System.currentTimeMillis();
            rs = DBConnectionManager.executeQuery(sql);
            long afterTimeStamp = System.currentTimeMillis();
            long timeDiff = afterTimeStamp - beginTimeStamp;
            Log.queryDurationLog(className, "buildwise", -1, timeDiff, sql);
           
            while(rs.next()){
				//If key release exist in _HashMapReleaseBuild		
                if (_HashMapReleaseBuild.containsKey(rs.getString("release"))) {
                    // The inner map is the same instance already stored under this release, so
                    // changes to it are seen through the outer map.
                    _HashMapBuild = _HashMapReleaseBuild.get(rs.getString("release"));
                    if (_HashMapBuild.get(rs.getInt("build")) == null || _HashMapBuild.get(rs.getInt("build")).equals("")) {
                        //Condition When Build is not inserted
                        _buildwise = new NTDashboard_DTO();
                        _buildwise.build = rs.getInt("build");
                        // Only the exact statuses "Failed" and "Passed" are counted on this path;
                        // other statuses leave both counts unchanged.
                        if (rs.getString("status").equals("Failed")) {
                            _buildwise.failed = rs.getInt("count");
                        } else if (rs.getString("status").equals("Passed")) {
                            _buildwise.passed = rs.getInt("count");
                        }
                        _buildwise.not_tested = test_count - _buildwise.failed - _buildwise.passed;
                        if (_buildwise.not_tested < 0) {
                            _buildwise.not_tested = 0;
                        }
                        _HashMapBuild.put(rs.getInt("build"), _buildwise);
                        _HashMapReleaseBuild.put(rs.getString("release"), _HashMapBuild);
                    } else {
                        //Condition when Build is already inserted and only counts will be updated
                        _buildwise = _HashMapBuild.get(rs.getInt("build"));
                        if (rs.getString("status").equals("Failed")) {
                            _buildwise.failed = rs.getInt("count");
                        } else if (rs.getString("status").equals("Passed")) {
                            _buildwise.passed = rs.getInt("count");
                        }
                        _buildwise.not_tested = test_count - _buildwise.failed - _buildwise.passed;
                        if (_buildwise.not_tested < 0) {
                            _buildwise.not_tested = 0;
                        }
                        _HashMapBuild.put(rs.getInt("build"), _buildwise);
                        _HashMapReleaseBuild.put(rs.getString("release"), _HashMapBuild);
                    }
                } else {
                    // First row for a release creates both the counts object and a new inner map
                    // holding only this build.
                    _buildwise = new NTDashboard_DTO();
                    _buildwise.passed = 0;
                    _buildwise.failed = 0;
                    _buildwise.build = rs.getInt("build");
                    if (rs.getString("status").equals("Failed")) {
                        _buildwise.failed = rs.getInt("count");
                    } else {
                        _buildwise.passed = rs.getInt("count");
                    }
                    _buildwise.not_tested = test_count - _buildwise.passed - _buildwise.failed;
                    if (_buildwise.not_tested < 0) {
                        _buildwise.not_tested = 0;
                    }
                    
                    HashMap< Integer,NTDashboard_DTO> newBuild = new HashMap <Integer,NTDashboard_DTO> ();
                    newBuild.put(_buildwise.build, _buildwise);
                    _HashMapReleaseBuild.put(rs.getString("release"), newBuild);
                }
            }
 
            jsonobject.addProperty("buildwise", new Gson().toJson(_HashMapReleaseBuild));
        }catch (Exception e) {
            Log.stackTraceLog(className, "buildwise", "","",  "Exception:", e);
        }
        return jsonobject.toString();
    }

    /**
     * Groups rows by priority and returns {"Prioritywise": ...}, with the map embedded as a JSON
     * string. Rows with status "Failed" set failed and every other status sets passed, each
     * replacing any earlier value. Totals from proiritycount then give not_tested, and priorities
     * that have totals but no rows are added with zero passed and failed. Example: totals {1:10,
     * 2:5} and rows (1,Failed,2),(1,Passed,6) give 1 → 2/6/2 and 2 → 0/0/5.
     */
    public String prioritywise(String sql){
        JsonObject jsonobject = new JsonObject();
        ResultSet rs = null;

        HashMap < Integer, NTDashboard_DTO > _HashMapPriority = new HashMap < Integer, NTDashboard_DTO > ();
        try{
            Log.debugLog(className, "prioritywise", "", "", "buildwise query: " + sql);
            long beginTimeStamp = System.currentTimeMillis();
            rs = DBConnectionManager.executeQuery(sql);
            long afterTimeStamp = System.currentTimeMillis();
            long timeDiff = afterTimeStamp - beginTimeStamp;
            Log.queryDurationLog(className, "prioritywise", -1, timeDiff, sql);
            while(rs.next()){
				NTDashboard_DTO value;
                // Keyed by priority read as int, so a NULL priority column is grouped under 0
                // because getInt returns 0 for SQL NULL.
                if (_HashMapPriority.containsKey(rs.getInt("priority"))) {
                    value=  (NTDashboard_DTO)_HashMapPriority.get(rs.getInt("priority"));
                    if (rs.getString("status").equals("Failed")) {
                        value.failed = rs.getInt("count");
                    }else {
                        value.passed = rs.getInt("count");
                    }
         
                    _HashMapPriority.put(rs.getInt("priority"), value);

                }else {
                    NTDashboard_DTO values=new NTDashboard_DTO();

                    values.failed=0;
                    values.passed=0;
                    if (rs.getString("status").equals("Failed")) {
                        values.failed = rs.getInt("count");
                    }else {
                        values.passed = rs.getInt("count");
                    }

                    _HashMapPriority.put(rs.getInt("priority"), values);
                }
                
            }
            
       
            final HashMap < Integer, NTDashboard_DTO > _pHashMapPriority = _HashMapPriority;
            
            // Per-priority repository totals, queried once for this call and read by both passes
            // below.
            HashMap < Integer, Integer> priority_count = this.proiritycount();
            _pHashMapPriority.forEach((k, v) -> {
                NTDashboard_DTO a =  new NTDashboard_DTO();

               
                a = _pHashMapPriority.get(k);
                // Unboxes the total for k; a priority that has rows but no entry in priority_count
                // throws NullPointerException, which the outer catch logs, and the result then
                // holds no key.
                a.not_tested = priority_count.get(k) - (a.passed + a.failed);
                if (a.not_tested < 0) {
                    a.not_tested = 0;
                }
                // Replacing the value under a key already in the map is not a structural change,
                // so doing it while forEach iterates over the same map does not disturb the
                // iteration.
                _pHashMapPriority.put(k, a);  
            });
           
            // Second pass walks the totals map and adds every priority that had no execution rows,
            // so all priorities in the repository appear in the chart.
            priority_count.forEach((k, v) -> {

                NTDashboard_DTO a =  new NTDashboard_DTO();
                a =  _pHashMapPriority.get(k);
                if( a == null){
               
                    a= new NTDashboard_DTO();
                    a.passed = 0;
                    a.failed = 0;
                    // With passed and failed both 0, not_tested is simply the full total for that
                    // priority.
                    a.not_tested = priority_count.get(k) - a.passed - a.failed;
                    if (a.not_tested < 0) {
                        a.not_tested = 0;
                    }
                    
                    _pHashMapPriority.put(k,a);
                }
                
            });
           // The key here starts with a capital P, while piowise and the other priority handlers
           // write "prioritywise", so readers of the output must use the exact key for each path.
           jsonobject.addProperty("Prioritywise", new Gson().toJson(_pHashMapPriority));
        }catch (Exception e) {
            Log.stackTraceLog(className, "prioritywise", "", "","Exception:", e);
        }
        return jsonobject.toString();
    }

    /**
     * Counts repository test cases (addedtorepo = 1) per priority; the count(*) column is read
     * back under its default name "count". A failure is logged and whatever was collected before
     * it is returned.
     */
    public HashMap<Integer, Integer> proiritycount() {
        ResultSet rs = null;
        HashMap < Integer, Integer> priority_count = new HashMap < Integer, Integer> ();
        try{
            String query = "select count(*),priority from nttestcaserecord_" + Config.getClientId() +  " where addedtorepo = 1 group by priority" ;
            Log.debugLog(className, "proiritycount", "","",  "prioritywise_count query:" + query);
            long beginTimeStamp = System.currentTimeMillis();
            rs = DBConnectionManager.executeQuery(query);
            long afterTimeStamp = System.currentTimeMillis();
            long timeDiff = afterTimeStamp - beginTimeStamp;
            Log.queryDurationLog(className, "buildentry", -1, timeDiff, query);
            while(rs.next()){
                // Keeps the first row for each priority. Since getInt maps a NULL priority to 0, a
                // NULL group and a real priority-0 group share key 0 and only the first one read
                // is kept.
                if(priority_count.containsKey(rs.getInt("priority"))){
                   continue;
                }
                else{
                    priority_count.put(rs.getInt("priority"),rs.getInt("count"));
                }
            }
        }catch (Exception e) {
            Log.stackTraceLog(className, "prioritycount","", "", "Exception:", e);
        }
        return  priority_count;
    }

   /**
    * Returns how many whole bucket widths fit in the span, truncated toward zero and cast to int.
    * Example: start 1000, end 1950, bucket 100 gives 950/100 = 9. A bucket of 0 throws
    * ArithmeticException, which is printed and gives 0.
    */
   public int getBucketTime(long startTime, long endTime, int bucket){
        int buckettime=0;
        try{
            buckettime=(int)((endTime-startTime)/bucket);
        } catch(Exception e){
            e.printStackTrace();
        }
        return buckettime;
	}
    
    /**
     * Builds a time series of passed and failed test cases for the given releases, split into
     * buckets of width bucket starting at startTime. If either bound is empty, both are taken from
     * the min and max execution start times of those releases. For each bucket it keeps the latest
     * status of each test case, carries earlier statuses forward, and counts passed and failed.
     * The result is a bracketed list of [bucket, "Passed"|"Failed", count] triples, or "[]" after
     * any failure.
     */
    public String dashboardbucketdetails(String release, int bucket, String endTime, String startTime){
        ResultSet rs =null;
        
        ArrayList<Object> bucket_data1 =  new ArrayList<Object>();
        ArrayList<Object> add_to_array;

        HashMap<Long,JsonObject> bucket_data= new HashMap<Long,JsonObject>();
        HashMap<Long,JsonObject> status = new HashMap<Long,JsonObject>();
        String result = "";
        try
        {     String overall_release_query ;
            // Both bounds are replaced even if only one was empty; the loop keeps the values of
            // the last row, and an aggregate query returns a single row.
            if(startTime.equals("") || endTime.equals("")){
                overall_release_query = "select min(starttime) as starttime, max(starttime) as endtime from nttestcaseexecutionhistory_"+ Config.getClientId() +" where release In ("+sqlList(release)+") and starttime > 0;";
                Log.debugLog(className, "dashboardbucketdetails", "","", "overall release query: " +overall_release_query);
                long beginTimeStamp = System.currentTimeMillis();
                rs = DBConnectionManager.executeQuery(overall_release_query);
                long afterTimeStamp = System.currentTimeMillis();
                long timeDiff = afterTimeStamp - beginTimeStamp;
                Log.queryDurationLog(className, "dashboardbucketdetails method inside if part", -1, timeDiff, overall_release_query);
                while(rs.next()){
                    startTime = rs.getString("starttime");
                    endTime = rs.getString("endtime");
                }
            }
            // parseLong both checks and normalizes the bounds before they go into the SQL text.
            // Non-numeric input, or a null bound when the release has no executions, throws and
            // ends the method with "[]".
            startTime = String.valueOf(Long.parseLong(startTime));
            endTime = String.valueOf(Long.parseLong(endTime));
            // bucket1 maps each start time to the start of its bucket: with start 1000 and width
            // 100, a start time of 1234 gives 1000 + (234/100)*100 = 1200 when the columns are
            // integers. The inner subquery finds, per test case and bucket, the latest start time
            // within the releases and strictly inside the window. The join then keeps only that
            // execution, and the outer side also drops errortype 'T.O' and 'Internal Error' rows.
            overall_release_query =  "select bucket1, a.tcid, status from (select release,starttime,tcid,status,("+startTime+"+ ((starttime - "+startTime+" )/"+bucket+") *"+bucket+") as bucket1  FROM   nttestcaseexecutionhistory_"+ Config.getClientId() +" where starttime > 0 and errortype not in ('T.O','Internal Error'))  a "
                                    + "INNER JOIN ( "
                                    + "SELECT tcid,MAX(starttime) maxDate,("+startTime+" + ((starttime - "+startTime+" )/"+bucket+") * "+bucket+") as bucket2 "
                                    + "FROM    nttestcaseexecutionhistory_"+ Config.getClientId() +" where release In ("+sqlList(release)+") and starttime > 0 and starttime > "+startTime+" and starttime < "+endTime+" "
                                    + "GROUP BY tcid,bucket2) b on a.tcid = b.tcid  "
                                    + "and a.starttime = b.maxDate and a.bucket1 = b.bucket2  "
                                    + "order by bucket1";
             
            Log.debugLog(className, "dashboardbucketdetails", "", "", "query " + overall_release_query );
            long beginTimeStamp = System.currentTimeMillis();
            rs = DBConnectionManager.executeQuery(overall_release_query);
            long afterTimeStamp = System.currentTimeMillis();
            long timeDiff = afterTimeStamp - beginTimeStamp;
            Log.queryDurationLog(className, "dashboardbucketdetails ", -1, timeDiff, overall_release_query);
            while(rs.next()){
                
                // Builds bucket → {tcid: status}; a second row for the same test case in the same
                // bucket replaces the first status.
                if(bucket_data.containsKey(rs.getLong("bucket1"))){
                    
                JsonObject jsonobject= (JsonObject)bucket_data.get(rs.getLong("bucket1"));
                jsonobject.addProperty(rs.getString("tcid"),rs.getString("status"));
                bucket_data.put(rs.getLong("bucket1"),jsonobject);
                }else{
                JsonObject jsonobject= new JsonObject();
                jsonobject.addProperty(rs.getString("tcid"),rs.getString("status"));
                bucket_data.put(rs.getLong("bucket1"), jsonobject);
                }
            }

            // Number of whole widths in the window; the placeholder loop below therefore creates
            // bucket_time + 1 keys.
            int bucket_time=getBucketTime(Long.valueOf(startTime),Long.valueOf(endTime),bucket);
            if(Log.getDebugLevel()>3) {
                Log.debugLog(className, "dashboardbucketdetails", "", "", "bucketcount- " + bucket_time +" , starttime- "+startTime+" , endtime- "+endTime+" , bucket- "+bucket );
            }
            int time=0;
            long new_starttime= Long.valueOf(startTime);
            Long _key;
            // Adds a null placeholder for each bucket start from startTime in steps of bucket.
            // Example: start 1000, width 100, bucket_time 9 gives keys 1000, 1100, …, 1900. These
            // keys line up with bucket1 only because the SQL computes bucket starts from the same
            // startTime and width.
            while(time<=bucket_time){
                _key=new_starttime;
                if(!bucket_data.containsKey(_key)){
                   bucket_data.put(_key,null);
                }
                new_starttime=new_starttime+bucket;
                time++;
            }
 
            // TreeMap orders the buckets by ascending start time, so the carry-forward below runs
            // in time order.
            TreeMap<Long,JsonObject> sorted_bucket_data = new TreeMap<Long,JsonObject>(bucket_data);
            // Statuses accumulate across buckets, so each bucket counts the latest status of every test case seen so far
            JsonObject end_testcase = new JsonObject();
            for(Map.Entry<Long,JsonObject> entry : sorted_bucket_data.entrySet()){
               // Placeholder buckets holding null are skipped entirely, so only buckets with at
               // least one execution get counts and appear in the output.
               if(entry.getValue()!=null){
                   for (Map.Entry<String, JsonElement> getvalue : entry.getValue().entrySet()){
                    // A later bucket overwrites a test case's status, so end_testcase holds each
                    // test case's most recent status up to and including this bucket.
                    end_testcase.addProperty(getvalue.getKey(),getvalue.getValue().getAsString());
                  }

                // Serializing and parsing again makes an independent copy, so adding the Failed
                // and Passed totals to it below does not add them to end_testcase, which keeps
                // only test case statuses.
                String End_testplan_status_value = gson.toJson(end_testcase);
                JsonObject jsonobject = (JsonObject) parser.parse(End_testplan_status_value);
                int passed = 0;
                int failed = 0;
                  // Counts entries whose status is exactly "Passed" or "Failed"; other statuses
                  // are carried forward but not counted. Example: statuses {t1:Passed, t2:Failed,
                  // t3:Passed} give Passed 2, Failed 1.
                  for (Map.Entry<String, JsonElement> getvalue1 : jsonobject.entrySet()) {
                    JsonElement jsonElement = getvalue1.getValue();

                    if (jsonElement.getAsString().equals("Passed")) {
                       passed++;
                    }
                    if (jsonElement.getAsString().equals("Failed")) {
                       failed++;
                    }
                  }
                  jsonobject.addProperty("Failed", failed);
                  jsonobject.addProperty("Passed", passed);
                  status.put(entry.getKey(), jsonobject);
               }
            }

               // status is a HashMap, so buckets come out in hash order, not time order; consumers
               // that need a time axis have to sort by the first element.
               Set<Long> _key_bucket ; 
               _key_bucket = status.keySet();
               for (Long _bucket : _key_bucket)
                 {  
                    add_to_array = new ArrayList<Object>(); 
                    add_to_array.add(_bucket+""); 
                    add_to_array.add("\"Passed\"");
                    add_to_array.add(status.get(_bucket).get("Passed")+"");
                    // Each bucket adds two strings to the front of the list, so a bucket's Failed
                    // entry ends up before its Passed entry. A bucket 1200 with 5 passed and 3
                    // failed gives [1200, "Failed", 3], [1200, "Passed", 5].
                    bucket_data1.add(0,add_to_array.toString());

                    add_to_array = new ArrayList<Object>(); 
                    add_to_array.add(_bucket+""); 
                    add_to_array.add("\"Failed\"");
                    add_to_array.add(status.get(_bucket).get("Failed")+"");
                    bucket_data1.add(0,add_to_array.toString());                    
                  }
          

                  
                 // Closed only on the success path; when an exception is thrown earlier, this line
                 // is skipped.
                 rs.close();
        }catch(Exception e){
            Log.stackTraceLog(className, "bucket data", "", "",  "Exception:", e);
        }
         // List.toString joins the triple strings with ", " inside brackets, so the result reads
         // as a JSON array of arrays.
         return  bucket_data1.toString(); 
    }


   /**
    * Counts for one group as written into the output JSON; Gson emits the field names passed,
    * failed and not_tested as they stand.
    */
   class status
   {
    int passed;
    int failed;
    int not_tested;
   }
   
    /**
     * One test plan's row in the test plan and project charts; Status always holds a single status
     * object in the code here, and project_name is filled only by projectwise.
     */
    class testplanwise_DTO
    {
       public int lastrun;
       public String name;
       public String description;
       public int testplanid;
       ArrayList<status> Status;
       public String project_name;
       
    }
  
    /**
     * Aggregates execution rows per test plan name and returns a bare JSON array of
     * testplanwise_DTO, with no wrapping key. Each row adds exactly one to failed (status
     * "Failed") or passed (any other status); the count column is not read. not_tested is the
     * plan's record count from timewisecount minus both, clamped at 0. Example: a plan with 8
     * records and rows Failed, Passed, Passed gives 1/2/5.
     */
    public String testplanwise(String sql){
        ResultSet rs=null;
        JsonObject jsonobject = new JsonObject();
        HashMap <String, String> testplan = new HashMap <String, String>();
        ArrayList<testplanwise_DTO> testplanwisedto = new ArrayList<testplanwise_DTO>();
        try{
            
            Log.debugLog(className, "testplanwise", "", "", "testplanwise query: " + sql);
            long beginTimeStamp = System.currentTimeMillis();
            rs = DBConnectionManager.executeQuery(sql);      
            long afterTimeStamp = System.currentTimeMillis();
            long timeDiff = afterTimeStamp - beginTimeStamp;
            Log.queryDurationLog(className, "testplanwise", -1, timeDiff, sql);
            while(rs.next()){
				testplanwise_DTO dto;
				status jpstatus;
                 // The map only tells whether a plan name was seen; the matching object is then
                 // found by a linear scan of the list by name.
                 if (!(testplanwisedto.isEmpty()) && testplan.containsKey(rs.getString("name"))) {
                    for (int i = 0; i < testplanwisedto.size(); i++) {
                        if (rs.getString("name").equals(testplanwisedto.get(i).name)) {
                            ArrayList < status > jpstatuses = new ArrayList < status > ();
                            jpstatuses = testplanwisedto.get(i).Status;
                            if (rs.getString("status").equals("Failed")) {
                                jpstatuses.get(0).failed++;
                               } else {
                                jpstatuses.get(0).passed++;
                            }
                        }
                    }
                } else {
                    dto = new testplanwise_DTO();
                    ArrayList < status > jpstatuses = new ArrayList < status > ();
                    jpstatus = new status();
                    dto.name = rs.getString("name");
                    dto.description = rs.getString("description");
                    // Descriptive fields come from the first row seen for each name; later rows
                    // for the same name only change the counts.
                    dto.lastrun = rs.getInt("lastrun");
                    dto.testplanid = rs.getInt("testplanid");;
                    if (rs.getString("status").equals("Failed")) {
                        jpstatus.failed++;
                    } else {
                        jpstatus.passed++;
                    }

                    jpstatuses.add(jpstatus);
                    dto.Status = jpstatuses;

                    // The stored status value is never read; the map serves only as a set of plan
                    // names seen so far.
                    testplan.put(rs.getString("name"), rs.getString("status"));
                    testplanwisedto.add(dto);
                    
                 }
            }
           
            // Totals come from every plan in the client's test plan table, keyed by name.
            HashMap <String, Integer> testplan_count = this.timewisecount();
            for(int i=0; i< testplanwisedto.size(); i++){
                // Unboxing throws if a plan name has no total. The exception is logged, and
                // because the return sits after the catch, the list is still serialized with
                // whatever not_tested values were set before.
                int _total_count= testplan_count.get(testplanwisedto.get(i).name);
                ArrayList < status > jpstatuses = new ArrayList < status > ();
                 jpstatuses = testplanwisedto.get(i).Status;
				 jpstatuses.get(0).not_tested = _total_count - jpstatuses.get(0).failed - jpstatuses.get(0).passed;
                 if(jpstatuses.get(0).not_tested < 0 ){
                    jpstatuses.get(0).not_tested = 0;
                 }
            }
           
        } catch (Exception e) {
            Log.stackTraceLog(className, "testplanwise", "", "",  "Exception:", e);
        }
        
        return new Gson().toJson(testplanwisedto);
    }
    /**
     * Maps each test plan name to its number of nttestplanrecord rows. The left outer join keeps
     * plans with no records, and the CASE turns their missing count into 0. The first row for a
     * name wins if names repeat, and a failure is logged and returns what was collected.
     */
    public HashMap<String,Integer> timewisecount(){
        ResultSet rs = null;
        HashMap <String, Integer> testplan_count = new HashMap <String, Integer>();
        
        try{
            String query = "select a.*, case when b.count is not null then b.count else 0 end as count from nttestplan_"+Config.getClientId()+" as a left outer join "+
                           "(select testplanid, count(*) from nttestplanrecord_"+Config.getClientId()+" group by testplanid) as b on a.id = b.testplanid";
            Log.debugLog(className, "testplancount", "", "",  "timewisecount query: " + query);
            long beginTimeStamp = System.currentTimeMillis();
            rs = DBConnectionManager.executeQuery(query);
            long afterTimeStamp = System.currentTimeMillis();
            long timeDiff = afterTimeStamp - beginTimeStamp;
            Log.queryDurationLog(className, "timewisecount", -1, timeDiff, query);
            while(rs.next()){

                if(testplan_count.containsKey(rs.getString("name"))){
                    continue;
                } 
                else{
                    testplan_count.put(rs.getString("name"),rs.getInt("count"));
                }
            }
        }catch(Exception e){
            Log.stackTraceLog(className, "testplancount", "", "", "Exception:", e);
        }
        
        return testplan_count;

    }
    /**
     * One test plan's counts in the click-through charts; Status holds a single status object.
     */
    public class  pie_DTO{
          int testplanid;
          ArrayList<status> Status;
    };
	
    //on_click_wise all
    public String piewise (String wise,String release,String testplanlist,int userid,String filter,String releasecheck){
        // Built outside the try, so an exception from the query builder reaches the caller.
        String sql= getdetail.dashboard_query1(wise,release,testplanlist,userid,filter,releasecheck);
        Log.debugLog(className, "piewise", "", "", " query: " + sql);
        String return_sql = "";
        try{
            if(wise.equals("build")){
                return_sql = buildTwo(sql,testplanlist);
            }else if (wise.equals("testplan")){
                return_sql = testwise(sql,testplanlist);
            }else if(wise.equals("project_name")){
                return_sql = testwise(sql,testplanlist);
            }else if(wise.equals("testcases")){
                return_sql = testcases(sql);
            }else if(wise.equals("bucket")){
                return_sql=bucketdata(sql);
            }else if(wise.equals("feature")){
                return_sql = featurewise(sql);
            }else{
                return_sql = piowise(sql, testplanlist,release);
                }
            }catch (Exception e) {
            Log.stackTraceLog(className, "on click wise", "","",  "Exception:" , e);
        }
        return return_sql;
    }
    /**
     * Groups status/count rows by testplanid and returns {"testplanwise": ...} with the list
     * embedded as a JSON string. Unlike the priority handlers, counts here are added across rows
     * of the same plan and status. not_tested is piecount(testplanlist) minus both counts, clamped
     * at 0. Example: rows (5,Failed,2),(5,Failed,1),(5,Passed,4) with a total of 10 give 3/4/3.
     */
    public String testwise(String sql,String testplanlist){
        ResultSet rs = null; 
        JsonObject jsonobject = new JsonObject();
        HashMap<Integer, String> testwise_test = new HashMap<Integer, String>();
        ArrayList<pie_DTO> pie_DTO = new ArrayList<pie_DTO>();
        
        try{
            Log.debugLog(className, "", "piewise", "", "click_testplanwise " + sql);
            long beginTimeStamp = System.currentTimeMillis();
            rs = DBConnectionManager.executeQuery(sql);  
            long afterTimeStamp = System.currentTimeMillis();
            long timeDiff = afterTimeStamp - beginTimeStamp;
            Log.queryDurationLog(className, "testwise", -1, timeDiff, sql);
            while(rs.next()){
				pie_DTO _pie_DTO;
				status _statues;
                if(!(pie_DTO.isEmpty()) && testwise_test.containsKey(rs.getInt("testplanid"))){
                    for(int i=0;i<pie_DTO.size();i++){
                        if(rs.getInt("testplanid")==pie_DTO.get(i).testplanid){
                            ArrayList<status> _statuses = new ArrayList<status>();
                            _statuses = pie_DTO.get(i).Status;
                            if(rs.getString("status").equals("Failed")){
                                // Adds to the running count, so several rows for one plan, such as
                                // one per build, add up.
                                _statuses.get(0).failed = _statuses.get(0).failed + rs.getInt("count");
                            }else{
                                _statuses.get(0).passed = _statuses.get(0).passed + rs.getInt("count");
                            }
                        }
                    }
                }else{
                    _pie_DTO = new pie_DTO();
                    ArrayList<status> _statuses = new ArrayList<status>();
                    _statues= new status();
                    _pie_DTO.testplanid=rs.getInt("testplanid");
                    // Any status other than "Failed" counts as passed here.
                    if(rs.getString("status").equals("Failed")){
                       _statues.failed = rs.getInt("count");
                    }else{
                        _statues.passed = rs.getInt("count");
                    }
                    _statuses.add(_statues);
                    _pie_DTO.Status = _statuses;
                    testwise_test.put(rs.getInt("testplanid"),rs.getString("status"));
                    pie_DTO.add(_pie_DTO);  
                }
            }
            for(int i=0; i< pie_DTO.size(); i++){
                
                // piecount runs its query once for every plan in the loop, and all plans get the
                // same total because the argument doesn't change.
                int _total_count= this.piecount(testplanlist);
                ArrayList < status > jpstatuses = new ArrayList < status > ();
                 jpstatuses = pie_DTO.get(i).Status;
                 jpstatuses.get(0).not_tested = _total_count - jpstatuses.get(0).failed - jpstatuses.get(0).passed;
                 if(jpstatuses.get(0).not_tested < 0 ){
                    jpstatuses.get(0).not_tested = 0;
                 }
            }
            jsonobject.addProperty("testplanwise", new Gson().toJson(pie_DTO));
            }catch (Exception e) {
                Log.stackTraceLog(className, "testplanwise", "", "", "click_testplanwise", e);
        }
        return jsonobject.toString();
    }
    
    /**
     * Returns the record count for the listed test plans, using the same join as timewisecount
     * filtered by sqlIdList(testplanlist). With several plans listed, the value left is that of
     * the last row returned, not a sum. Invalid ids or a failed query are logged and give 0.
     */
    public int piecount(String testplanlist){
        ResultSet rs = null; 
        int count = 0; 
        try{
            String query = "select a.*, case when b.count is not null then b.count else 0 end as count from nttestplan_"+Config.getClientId()+" as a left outer join "+
                           "(select testplanid, count(*) from nttestplanrecord_"+Config.getClientId()+" group by testplanid) as b on a.id = b.testplanid where testplanid in ("+sqlIdList(testplanlist)+")";
            Log.debugLog(className, "", "piecount", "", "add url query: " + query);
            long beginTimeStamp = System.currentTimeMillis();
            rs = DBConnectionManager.executeQuery(query);      
            long afterTimeStamp = System.currentTimeMillis();
            long timeDiff = afterTimeStamp - beginTimeStamp;
            Log.queryDurationLog(className, "piecount", -1, timeDiff, query);

            while(rs.next()){
                // Overwritten on every row, which is why only the last plan's count survives.
                count=rs.getInt("count");
            }
        }catch (Exception e) {
            Log.stackTraceLog(className, "piewisecount", "", "", "Exception:", e);
        }
        return count;
    }
    /**
     * One priority's counts in the priority click-through charts; Status holds a single status
     * object.
     */
    class piowise_DTO{
        int priority;
        ArrayList<status> Status;
    }
    /**
     * Groups status/count rows by priority and returns {"prioritywise": ...} with the list
     * embedded as a JSON string. failed or passed is taken from the count column, with a later row
     * replacing an earlier one. Unlike the other handlers, not_tested is not derived by
     * subtraction: it is taken from pcount, which counts planned test cases with no execution in
     * the chosen releases, or 0 when that priority has none.
     */
    public String piowise(String sql,String testplanlist,String release){
        ResultSet rs = null;
        ArrayList<piowise_DTO> piowise = new ArrayList<piowise_DTO>();
        HashMap<Integer, String> piowise_test = new HashMap<Integer, String>();
        // Computed before the try, so pcount's own query runs even if the main query later fails;
        // pcount never returns null because it catches its own errors.
        HashMap<Integer, Integer> priority_test_notestedcount = pcount(testplanlist,release);
        JsonObject jsonobject = new JsonObject();
        try{
            
            Log.debugLog(className, "", "prioritywise", "", "click_prioritywise " + sql);
            long beginTimeStamp = System.currentTimeMillis();
            rs = DBConnectionManager.executeQuery(sql);   
            long afterTimeStamp = System.currentTimeMillis();
            long timeDiff = afterTimeStamp - beginTimeStamp;
            Log.queryDurationLog(className, "piowise", -1, timeDiff, sql);
            while(rs.next()){
                if(!(piowise.isEmpty()) && piowise_test.containsKey(rs.getInt("priority"))){
                    for(int i=0;i<piowise.size();i++){
                        if(rs.getInt("priority")==piowise.get(i).priority){
                            ArrayList<status> _statuses = new ArrayList<status>();
                            _statuses = piowise.get(i).Status;
							if(rs.getString("status").equals("Failed")){
							  // Assigns rather than adds, so with several rows for one priority
							  // and status, the last one read wins.
							  _statuses.get(0).failed=rs.getInt("count");
                            }
                            else{
								_statuses.get(0).passed = rs.getInt("count");
                            }                            
					       }
                    }
                }else{
                    piowise_DTO _piowise = new piowise_DTO();
                    _piowise.priority = rs.getInt("priority");
					ArrayList<status> _statuses = new ArrayList<status>();
					status _statues = new status();
                    _statues.not_tested = 0;
                    if (rs.getString("status").equals("Failed")) {
                        _statues.failed = rs.getInt("count");
                    } else {
                        _statues.passed = rs.getInt("count");
                    }
                    if (priority_test_notestedcount.containsKey(rs.getInt("priority"))) {
                        // The untested count comes straight from pcount and is not reduced by
                        // passed or failed, so no clamping is needed.
                        _statues.not_tested = priority_test_notestedcount.get(rs.getInt("priority"));
                    }
                    _statuses.add(_statues);
					_piowise.Status = _statuses;
                    piowise_test.put(rs.getInt("priority"),rs.getString("status"));                   
                    piowise.add(_piowise);

                }
            }
            jsonobject.addProperty("prioritywise", new Gson().toJson(piowise));
            }catch (Exception e) {
                Log.stackTraceLog(className, "prioritywise", "", "", "Exception:" , e);
        }
        return jsonobject.toString();
    }
    /**
     * Counts, per priority, the test cases listed in the given plans that have no execution in the
     * given releases. The innermost query finds the latest execution per test case and plan within
     * those releases and plans. The left join then keeps plan records without such an execution
     * (h.tcid is null), grouped by tcid so each test case is counted once. The right join attaches
     * priority from nttestcaserecord. A failure is logged and returns what was collected.
     */
    public HashMap<Integer,Integer> pcount(String testplanlist,String release){
        ResultSet rs = null;
        String not_tested_priority = "";
        HashMap<Integer,Integer> priority_test_not_tested_count = new HashMap<Integer,Integer>();
        try{
            String query = "select priority,count(*)  from  nttestcaserecord_"+Config.getClientId()+""
                    + " g right outer join ( select k.tcid from nttestplanrecord_"+Config.getClientId()+" k"
                    + " left outer join (SELECT a.status,a.testplanid,a.tcid,a.starttime FROM  nttestcaseexecutionhistory_"+Config.getClientId()+" "
                    + " a INNER JOIN ( SELECT tcid, MAX(starttime) maxDate,testplanid FROM nttestcaseexecutionhistory_"+Config.getClientId()+" "
                    + " B  where release In ("+sqlList(release)+") and starttime>0 and testplanid in ("+sqlIdList(testplanlist)+") GROUP BY tcid,testplanid) b on a.tcid = b.tcid AND a.starttime = b.maxDate and a.testplanid = b.testplanid) h"
                    + " on k.tcid  = h.tcid where k.testplanid in ("+sqlIdList(testplanlist)+") and h.tcid is null group by k.tcid) l "
                    + " on g.tcid = l.tcid  group by priority";
                 Log.debugLog(className, "", "prioritywise", "", "priority_nt_testted_count " + query);
                 long beginTimeStamp = System.currentTimeMillis();
                 rs = DBConnectionManager.executeQuery(query);  
                 long afterTimeStamp = System.currentTimeMillis();
                 long timeDiff = afterTimeStamp - beginTimeStamp;
                 Log.queryDurationLog(className, "pcount", -1, timeDiff, query);
                 while(rs.next()){
                     // A test case missing from nttestcaserecord has NULL priority after the right
                     // join, and getInt reads that as 0, so such cases fall under priority 0.
                     priority_test_not_tested_count.put(rs.getInt("priority"),rs.getInt("count"));
                 }
        }catch (Exception e) {
            Log.stackTraceLog(className, "prioriy_notestted_count", "","", "Exception:", e);
        }
        return priority_test_not_tested_count;
    }
    /**
     * One build's counts in the build click-through charts; Status holds a single status object.
     */
    class buildtwo_DTO{
        int build;
        ArrayList<status> Status;
        
    } 
    /**
     * Groups status/count rows by build and returns {"buildwise": ...} with the list embedded as a
     * JSON string; a later row for the same build and status replaces the earlier count. Despite
     * its name, userid holds the comma-separated test plan ids that piewise passes in, and it is
     * used only as the argument to piecount. not_tested is that total minus failed and passed,
     * clamped at 0.
     */
    public String buildTwo(String sql,String userid){
        ResultSet rs = null; 
        JsonObject jsonobject = new JsonObject();
        HashMap<Integer, String> testwise_test = new HashMap<Integer, String>();
        ArrayList<buildtwo_DTO> pie_DTO = new ArrayList<buildtwo_DTO>();
        try{
            
            Log.debugLog(className, "", "buildwise", "", "click_buildwise: " + sql);
            long beginTimeStamp = System.currentTimeMillis();
            rs = DBConnectionManager.executeQuery(sql);       
            long afterTimeStamp = System.currentTimeMillis();
            long timeDiff = afterTimeStamp - beginTimeStamp;
            Log.queryDurationLog(className, "buildTwo", -1, timeDiff, sql);
            while(rs.next()){
				buildtwo_DTO _pie_DTO;
				status _statues;
                if(!(pie_DTO.isEmpty()) && testwise_test.containsKey(rs.getInt("build"))){
                    for(int i=0;i<pie_DTO.size();i++){
                        if(rs.getInt("build")==pie_DTO.get(i).build){
                            ArrayList<status> _statuses = new ArrayList<status>();
                            _statuses = pie_DTO.get(i).Status;
                            if(rs.getString("status").equals("Failed")){
                               _statuses.get(0).failed =  rs.getInt("count");
                            }
                            else{
                               _statuses.get(0).passed = rs.getInt("count");
                           }
                        }
                    }
                }else{
                    _pie_DTO = new buildtwo_DTO();
                    _pie_DTO.build = rs.getInt("build");
                    ArrayList<status> _statuses = new ArrayList<status>();
                    _statues= new status();
                    if(rs.getString("status").equals("Failed")){
                       _statues.failed = rs.getInt("count");
                    }else{
                        _statues.passed = rs.getInt("count");
                    }
                    _statuses.add(_statues);
                    _pie_DTO.Status = _statuses;
                    testwise_test.put(rs.getInt("build"),rs.getString("status"));
                    pie_DTO.add(_pie_DTO);
              
                }
            }
            
            for(int i=0; i< pie_DTO.size(); i++){
				// Queries the same total again for every build; all builds share it.
				int _total_count= this.piecount(userid);
                ArrayList < status > jpstatuses = new ArrayList < status > ();
                 jpstatuses = pie_DTO.get(i).Status;
				 jpstatuses.get(0).not_tested = _total_count - jpstatuses.get(0).failed -jpstatuses.get(0).passed
				 ;
                 if(jpstatuses.get(0).not_tested < 0){
                    jpstatuses.get(0).not_tested = 0;
                 }
            }
         jsonobject.addProperty("buildwise", new Gson().toJson(pie_DTO));
        }catch (Exception e) {
            Log.stackTraceLog(className, "buildwise", "","", "Exception:",e);
        }
        return jsonobject.toString();
    }
    /**
     * One executed test case row for the test case listing; sidlist and tag are copied from
     * database array columns, and errortype uses "-" in place of the text "null".
     */
    class testcases_DTO{
        int priority;
        String sequence;
        String status;
        int testplanid;
        String errormessage;
        String testplanname;
        String completesequence;
        String errortype;
        String scriptname;
        int testrun;
        String tag;
        List sidlist;
        int tcid;
    }
    /**
     * Copies each result row into a testcases_DTO and returns {"testcases": ...} with the list
     * embedded as a JSON string. The SQL has to supply priority, errormessage, sequence, name,
     * tpid, status, completesequence, sidlist, errortype, testrun, tcid, scripturl and tag. An
     * exception on any row stops the loop, and the returned object then has no "testcases" key at
     * all, as "{}".
     */
    public String  testcases(String sql){
        ResultSet rs = null;
        JsonObject jsonobject = new JsonObject();

        ArrayList<testcases_DTO> testcasesDTO = new ArrayList<testcases_DTO>();
         try{
            Log.debugLog(className, "testcases", "", "", "testcases query: " + sql);
            long beginTimeStamp = System.currentTimeMillis();
            rs = DBConnectionManager.executeQuery(sql);
            long afterTimeStamp = System.currentTimeMillis();
            long timeDiff = afterTimeStamp - beginTimeStamp;
            Log.queryDurationLog(className, "testcases", -1, timeDiff, sql);
            while(rs.next()){
                testcases_DTO _testcases_DTO = new testcases_DTO();
                _testcases_DTO.priority = rs.getInt("priority");
                _testcases_DTO.errormessage = rs.getString("errormessage");
                _testcases_DTO.sequence = rs.getString("sequence");
                _testcases_DTO.testplanname = rs.getString("name");
                _testcases_DTO.testplanid = rs.getInt("tpid");
                _testcases_DTO.status=  rs.getString("status");
                _testcases_DTO.completesequence = rs.getString("completesequence");
                // The sidlist column value is handed as a raw object to
                // NTUtils.getArrayValueFromDB, which returns the List stored on the DTO.
                _testcases_DTO.sidlist = NTUtils.getArrayValueFromDB(rs.getObject("sidlist"));
                
                String errortype = rs.getString("errortype");
                Log.debugLog(className, "testcases", "", "","testcases query:errorType:  " + errortype);
                // Only the literal text "null" is replaced by "-", so the listing shows a dash
                // instead of that word.
                if (!errortype.equals("null")) {
                    _testcases_DTO.errortype = errortype;
                } else {
                    _testcases_DTO.errortype = "-";
                }
                _testcases_DTO.testrun = rs.getInt("testrun");
                _testcases_DTO.tcid =  rs.getInt("tcid");
                // scriptname is the third '/'-separated piece: "a/b/c/d" gives "c", and "/x/y"
                // gives "y" because the leading slash makes an empty first piece. A path with
                // fewer than three pieces throws ArrayIndexOutOfBoundsException and ends the whole
                // listing.
                String[] script_url_split = rs.getString("scripturl").split("/");
                _testcases_DTO.scriptname = script_url_split[2];

                Array array_list = rs.getArray("tag");
                if(array_list != null ){
                    JsonParser parser = new JsonParser();
                    // Gson serializes the JDBC Array object by reflection, and the code then reads
                    // its "elements" field, so this depends on the driver's Array class holding
                    // its values in a field of that name.
                    String _tcvalue = gson.toJson(array_list);
                    JsonObject tagname = parser.parse(_tcvalue).getAsJsonObject();                  
                    JsonArray jsonarray =(JsonArray)tagname.get("elements").getAsJsonArray();
                    List _tag_value = new ArrayList();

                    for(int i=0;i <jsonarray.size(); i++){
                        _tag_value.add(jsonarray.get(i).getAsString());
                    }
                    // Stored as List.toString text such as "[smoke, login]" instead of a JSON
                    // array, and as the text "null" when the column is NULL.
                    _testcases_DTO.tag = _tag_value.toString();

                }
                else{
                    _testcases_DTO.tag = "null";
                }
                testcasesDTO.add(_testcases_DTO);
            }
           jsonobject.addProperty("testcases", new Gson().toJson(testcasesDTO)); 
        } catch (Exception e) {
            Log.stackTraceLog(className, "testcases", "", "", "Exception:", e);
        }
        return jsonobject.toString();
    }
    /**
     * Turns rows that are already bucketed by the SQL (bucket1, status, count) into the same
     * bracketed triple text that dashboardbucketdetails produces, with no carry-forward between
     * buckets. Example: rows (1200,Passed,5),(1300,Failed,2) give [[1300, "Failed", 2], [1200,
     * "Passed", 5]]. A failure part-way keeps the triples read so far.
     */
    public String bucketdata(String sql){
        ResultSet rs = null;
        ArrayList<Object> bucket_data = new ArrayList<Object>();
        ArrayList<Object> add_to_array;
         try{
            
            Log.debugLog(className,"","buckettestplan","", "bucket_testplan: " + sql);
            long beginTimeStamp = System.currentTimeMillis();
            rs = DBConnectionManager.executeQuery(sql);
            long afterTimeStamp = System.currentTimeMillis();
            long timeDiff = afterTimeStamp - beginTimeStamp;
            Log.queryDurationLog(className, "bucketdata", -1, timeDiff, sql);
            while(rs.next()){
                add_to_array =  new ArrayList<Object>();
                add_to_array.add(rs.getInt("bucket1")+"");
                add_to_array.add("\""+rs.getString("status")+"\"");
                add_to_array.add(rs.getInt("count")+"");
                // Inserting at index 0 reverses the row order of the query in the output.
                bucket_data.add(0,add_to_array.toString());
            }  
        } catch (Exception e) {
            Log.stackTraceLog(className, "bucket_testplan", "", "", "Exception:", e);
        }
        return  bucket_data.toString();
    }
    /**
     * One feature tag's counts in the feature charts; type and description come from the first row
     * seen for that tag.
     */
    class featurewise_dto{
        String description;
        String name;
        int type;
        ArrayList<status> Status;
    }
    /**
     * Groups status/count rows by the integer tag column and returns {"featurewise": ...} with the
     * tag-keyed map embedded as a JSON string. Counts are added across rows with the same tag and
     * status, "Failed" goes to failed and anything else to passed. not_tested is the tag's total
     * from tagcount minus both counts, clamped at 0. Example: tag 4 with 12 tagged cases and rows
     * Failed 3, Passed 5, Passed 1 gives 3/6/3.
     */
    public String featurewise(String sql){
        ResultSet rs = null;
         JsonObject jsonobject = new JsonObject();
         HashMap<Integer,featurewise_dto> fDTO = new HashMap<Integer,featurewise_dto>(); 
        ArrayList<featurewise_dto> featurewisedto = new ArrayList<featurewise_dto>();
         try{
            
            Log.debugLog(className, "featurewise", "","", "featurewisedata query: " + sql);
            long beginTimeStamp = System.currentTimeMillis();
            rs = DBConnectionManager.executeQuery(sql);
            long afterTimeStamp = System.currentTimeMillis();
            long timeDiff = afterTimeStamp - beginTimeStamp;
            Log.queryDurationLog(className, "featurewise", -1, timeDiff, sql);
             while(rs.next()){
                 
                
                 // The key is the tag read as int, so the output object is keyed by tag id such as
                 // "4", not by name.
                 if (fDTO.containsKey(rs.getInt("tag"))) {

                     ArrayList<status> _statuses = new ArrayList<status>();
                     _statuses = fDTO.get(rs.getInt("tag")).Status;
                     if (rs.getString("status").equals("Failed")) {
                         _statuses.get(0).failed = _statuses.get(0).failed + rs.getInt("count");
                     } else {
                         _statuses.get(0).passed = _statuses.get(0).passed + rs.getInt("count");
                     }
                 } else {
                     featurewise_dto _featurewise_dto = new featurewise_dto();
                     status _status = new status();
                     ArrayList<status> _statuses = new ArrayList<status>();
                     _featurewise_dto.description = rs.getString("description");
                     _featurewise_dto.name = rs.getString("name");
                     _featurewise_dto.type = rs.getInt("type");
                     if (rs.getString("status").equals("Failed")) {
                         _status.failed = rs.getInt("count");
                     } else {
                         _status.passed = rs.getInt("count");
                     }
                     
                     _statuses.add(_status);
                     _featurewise_dto.Status = _statuses;
                     fDTO.put(rs.getInt("tag"), _featurewise_dto);
                 }
             }
            // One tagcount query covers all tags; a tag with rows but no total throws on unboxing,
            // and that exception is logged and leaves no featurewise key.
            HashMap < Integer, Integer > tag_count = this.tagcount();

            fDTO.forEach((k,v)->{
                ArrayList<status> _statuses = new ArrayList<status>();
                _statuses= fDTO.get(k).Status;
                _statuses.get(0).not_tested=tag_count.get(k)-(_statuses.get(0).passed+_statuses.get(0).failed);
                if(_statuses.get(0).not_tested<0){
                    _statuses.get(0).not_tested=0;
                }
            });
           
            jsonobject.addProperty("featurewise", new Gson().toJson(fDTO));
        } catch (Exception e) {
            Log.stackTraceLog(className, "featurewise", "", "", "Exception:", e);
        }
        return jsonobject.toString();
    }
    /**
     * Counts test cases per tag by unnesting the tags array, so a case with three tags is counted
     * once under each. Unlike count() and pddrtotalcount, it does not filter on addedtorepo. A
     * failure is logged and returns what was collected.
     */
    public HashMap < Integer , Integer > tagcount(){
        ResultSet rs = null;
        HashMap < Integer , Integer > tag_value = new HashMap < Integer ,Integer >();
        try {
            String tagcountquery = "select count(*),unnest(tags) as tag  from nttestcaserecord_" + Config.getClientId()+" group by tag" ;
            Log.debugLog(className,"", "feature_total_count","","feature_total_count: " + tagcountquery);
            long beginTimeStamp = System.currentTimeMillis();
            rs = DBConnectionManager.executeQuery(tagcountquery);            
            long afterTimeStamp = System.currentTimeMillis();
            long timeDiff = afterTimeStamp - beginTimeStamp;
            Log.queryDurationLog(className, "HashMap feature_total_count", -1, timeDiff, tagcountquery);

            while(rs.next()) {
                tag_value.put(rs.getInt("tag"),rs.getInt("count"));
            }
        } catch (Exception e) {
            Log.stackTraceLog(className, "feature_total_count", "", "", "Exception:", e);
        }
        return tag_value;
    }
    /**
     * Drill-down from a single feature tag: the query builder gets wise, releases, tagId, bucket
     * size and the time bounds, and wise picks build, priority, bucket or testplan handling, with
     * test case listing as the default. There is no try block here, so handler exceptions that
     * escape reach the caller.
     */
    public String featurewise_ddr(String wise,String release,int tagId,int  bucketSize,String endTime,String startTime){
        // The bounds are passed as startTime then endTime, the reverse of this method's own
        // parameter order.
        String sql =  getdetail.featurewise_ddr(wise,release,tagId,bucketSize,startTime,endTime);
        String returnsql ="";      
        if (wise.equals("build")){
            returnsql = build_featurewise(sql,tagId);
       
        }else if(wise.equals("priority")){
            returnsql = priority_featurewise(sql,tagId);
        }else if(wise.equals("bucket")){
            returnsql = feature_bucketdata(sql);
        }else if(wise.equals("testplan")){
            returnsql = testplanwise(sql);
        }else{  
            returnsql = testcases(sql);
        }
        return returnsql;
    }
    /**
     * Same grouping as buildTwo by build, with later rows replacing counts, but every build's
     * total is the number of test cases carrying tagid according to tagcount. A tagid with no
     * total throws on unboxing, and the exception is logged, leaving no buildwise key.
     */
    public String build_featurewise(String sql,int tagid){
        ResultSet rs = null; 
        JsonObject jsonobject = new JsonObject();
        HashMap<Integer, String> testwise_test = new HashMap<Integer, String>();
        ArrayList<buildtwo_DTO> pie_DTO = new ArrayList<buildtwo_DTO>();
        try{
            Log.debugLog(className, "", "buildwise", "", "click_buildwise: " + sql);
            long beginTimeStamp = System.currentTimeMillis();
            rs = DBConnectionManager.executeQuery(sql);       
            long afterTimeStamp = System.currentTimeMillis(); 
            long timeDiff = afterTimeStamp - beginTimeStamp;
            Log.queryDurationLog(className, "build_featurewise", -1, timeDiff, sql);  
            while(rs.next()){
				buildtwo_DTO _pie_DTO;
				status _statues;
                if(!(pie_DTO.isEmpty()) && testwise_test.containsKey(rs.getInt("build"))){
                    for(int i=0;i<pie_DTO.size();i++){
                        if(rs.getInt("build")==pie_DTO.get(i).build){
                            ArrayList<status> _statuses = new ArrayList<status>();
                            _statuses = pie_DTO.get(i).Status;
                            if(rs.getString("status").equals("Failed")){
                                    _statuses.get(0).failed= rs.getInt("count");
                            }
                            else{
                                _statuses.get(0).passed = rs.getInt("count");
                            }
                           
                        }
                    }
                }else{
                    _pie_DTO = new buildtwo_DTO();
                    _pie_DTO.build = rs.getInt("build");
                    ArrayList<status> _statuses = new ArrayList<status>();
                    _statues = new status();
                   
                    if(rs.getString("status").equals("Failed")){

                      _statues.failed = rs.getInt("count");
                    }else{  
                        _statues.passed = rs.getInt("count");
                    }
                    _statuses.add(_statues);
                    _pie_DTO.Status = _statuses;
                    testwise_test.put(rs.getInt("build"),rs.getString("status"));
                    pie_DTO.add(_pie_DTO);
                }
            }
            HashMap < Integer, Integer > tag_count = this.tagcount();
           
            for(int i=0; i< pie_DTO.size(); i++){
                int _total_count= tag_count.get(tagid);
                ArrayList < status > jpstatuses = new ArrayList < status > ();
                 jpstatuses = pie_DTO.get(i).Status;
				 jpstatuses.get(0).not_tested = _total_count - jpstatuses.get(0).failed
				 -jpstatuses.get(0).passed;
                 if(jpstatuses.get(0).not_tested < 0){
                    jpstatuses.get(0).not_tested = 0;
                 }
            }
         jsonobject.addProperty("buildwise", new Gson().toJson(pie_DTO));
        }catch (Exception e) {
            Log.stackTraceLog(className, "featurewise_buildwise", "","", "Exception:",e);
        }
        return jsonobject.toString();
    }
    /**
     * Groups feature drill-down rows by priority, with later rows replacing counts, and returns
     * {"prioritywise": ...}. Totals come from pddrtotalcount for this tag. When that map is null
     * or lacks a priority, the total falls back to failed plus passed, so not_tested becomes 0
     * instead of throwing.
     */
    public String priority_featurewise(String sql,int tagId){
        ResultSet rs = null;
        ArrayList<piowise_DTO> piowise = new ArrayList<piowise_DTO>();
        HashMap<Integer, String> piowise_test = new HashMap<Integer, String>(); 
        HashMap<Integer, Integer> priority_test_notestedcount = pddrtotalcount(tagId);
        JsonObject jsonobject = new JsonObject();
        try{
            Log.debugLog(className, "", "feature_prioritywise", "", "feature_prioritywise " + sql);
            long beginTimeStamp = System.currentTimeMillis();
            rs = DBConnectionManager.executeQuery(sql);   
            long afterTimeStamp = System.currentTimeMillis();
            long timeDiff = afterTimeStamp - beginTimeStamp;
            Log.queryDurationLog(className, "priority_featurewise", -1, timeDiff, sql);             
            while(rs.next()){
                if(piowise_test.containsKey(rs.getInt("priority"))){
                    for(int i=0;i<piowise.size();i++){
                        if(rs.getInt("priority")==piowise.get(i).priority){
                            ArrayList<status> _statuses = new ArrayList<status>();
                            _statuses = piowise.get(i).Status;
							if(rs.getString("status").equals("Failed")){
							  _statuses.get(0).failed=rs.getInt("count");
                            }
                            else{
								_statuses.get(0).passed = rs.getInt("count");
                            }                            
					       }
                    }
                }
                else{
                    piowise_DTO _piowise = new piowise_DTO();
					_piowise.priority = rs.getInt("priority");
					ArrayList<status> _statuses = new ArrayList<status>();
					status _statues = new status();
					if(rs.getString("status").equals("Failed")){
					   _statues.failed = rs.getInt("count");
					}
					else{
					    _statues.passed = rs.getInt("count");
                    } 
					_statuses.add(_statues);
					_piowise.Status=_statuses;
			        piowise_test.put(rs.getInt("priority"),rs.getString("status"));                   
                    piowise.add(_piowise);
                }
            }
            for (int i = 0; i < piowise.size(); i++) {
                Integer _total = priority_test_notestedcount == null ? null : priority_test_notestedcount.get(piowise.get(i).priority);
                // Example: a priority with no total and failed 2, passed 3 gets a total of 5 and
                // so not_tested 5 - 2 - 3 = 0.
                int _total_count = _total != null ? _total : piowise.get(i).Status.get(0).failed + piowise.get(i).Status.get(0).passed;
                ArrayList < status > jpstatuses = new ArrayList < status > ();
                jpstatuses = piowise.get(i).Status;
                jpstatuses.get(0).not_tested = _total_count - jpstatuses.get(0).failed - jpstatuses.get(0).passed;
            }
            jsonobject.addProperty("prioritywise", new Gson().toJson(piowise));
            }catch (Exception e) {
                Log.stackTraceLog(className, "featurewise_prioritywise","","", "Exception:" , e);
        }
        return jsonobject.toString();
    }
   /**
    * Counts repository test cases (addedtorepo = 1) carrying tagid, per priority, by unnesting
    * tags and filtering on the tag id. Unlike most count helpers it returns null on failure, which
    * priority_featurewise checks for.
    */
   public HashMap<Integer,Integer> pddrtotalcount(int tagid){
        ResultSet rs = null;
       
        HashMap<Integer,Integer> priority_notestedcount=new HashMap<Integer,Integer>();
        try{
            String query = "select priority,count(*) from (select priority,unnest(tags) as tag from nttestcaserecord_"+Config.getClientId()+" where addedtorepo=1)h where tag="+tagid+" group by h.priority";
            Log.debugLog(className, "", "pddrtotalcount", "", "pddrtotalcount: " + query);
            long beginTimeStamp = System.currentTimeMillis();
            rs = DBConnectionManager.executeQuery(query);
            long afterTimeStamp = System.currentTimeMillis();
            long timeDiff = afterTimeStamp - beginTimeStamp;
            Log.queryDurationLog(className, "HashMap pddrtotalcount", -1, timeDiff, query);
            while(rs.next()){
                priority_notestedcount.put(rs.getInt("priority"),rs.getInt("count"));
            }
            return priority_notestedcount;
        }catch(Exception e){
            Log.stackTraceLog(className, "pddrtotalcount", "", "", "Exception:" , e);
            return null;
        }
    }
    /**
     * Same triple-text output as bucketdata for feature drill-down bucket rows; rows end up in
     * reverse query order and a failure keeps the triples read so far.
     */
    public String feature_bucketdata (String query){
        ResultSet rs = null;
        ArrayList<Object> bucket_data = new ArrayList<Object>();
        ArrayList<Object> add_to_array;
         try{
            
            Log.debugLog(className,"","bucketfeature","", "bucket_feature: " + query);
            long beginTimeStamp = System.currentTimeMillis();
            rs = DBConnectionManager.executeQuery(query);
            long afterTimeStamp = System.currentTimeMillis(); 
            long timeDiff = afterTimeStamp - beginTimeStamp;
            Log.queryDurationLog(className, "feature_bucketdata", -1, timeDiff, query);
             
            while(rs.next()){
                add_to_array =  new ArrayList<Object>();
                add_to_array.add(rs.getInt("bucket1")+"");
                add_to_array.add("\""+rs.getString("status")+"\"");
                add_to_array.add(rs.getInt("count")+"");
                bucket_data.add(0,add_to_array.toString());
            }  
            
        } catch (Exception e) {
            Log.stackTraceLog(className, "bucket_feature", "", "", "Exception:", e);
        }
        return  bucket_data.toString();          
    }
    /**
     * Drill-down from a single priority: the query builder gets wise, releases, priority, testrun,
     * filter and releasecheck, and wise picks build, feature, testcases, bucket or testplan
     * handling. Any other wise returns an empty string, and exceptions are logged and also give an
     * empty string.
     */
    public String priority_ddr(String wise,String release,int priority,int testrun,String filter,String releasecheck){
      String sql = getdetail.priority_ddr_query(wise,release, priority, testrun,filter,releasecheck);
        String returnsql = "";
        try{
            if(wise.equals("build")){
                returnsql = priority_buildDDR(sql,priority);
            } else if(wise.equals("feature")){
                returnsql = featurewise(sql);
            }else if(wise.equals("testcases")){
                returnsql = testcases(sql);
            }else if(wise.equals("bucket")){
                returnsql = priority_bucketdataDDR(sql);
            }else if(wise.equals("testplan")){
                returnsql = testplanwise(sql);
            }
            
        }catch(Exception e){
            Log.stackTraceLog(className, "priority_ddr", "", "", "Exception:", e);
        }
        return returnsql;
        
        
    }
    /**
     * Same build grouping as buildTwo, with later rows replacing counts, but every build's total
     * is the repository count for the chosen priority from priority_DDR_Count. not_tested is
     * clamped at 0, and a priority with no total throws on unboxing, which is logged and leaves no
     * buildwise key.
     */
    public String priority_buildDDR(String query,int priority){
        ResultSet rs = null;
        JsonObject jsonobject = new JsonObject();
        HashMap<Integer, String> testwise_test = new HashMap<Integer, String>();
        ArrayList<buildtwo_DTO> pie_DTO = new ArrayList<buildtwo_DTO>();
        try{
            Log.debugLog(className, "", "priority_buildDDR", "", "priority_buildDDR: " + query);
            long beginTimeStamp = System.currentTimeMillis();
            rs = DBConnectionManager.executeQuery(query);

            long afterTimeStamp = System.currentTimeMillis(); 
            long timeDiff = afterTimeStamp - beginTimeStamp;
            Log.queryDurationLog(className, "priority_buildDDR", -1, timeDiff, query);  
            while(rs.next()){
                buildtwo_DTO _pie_DTO;
                status _statues;
                if(!(pie_DTO.isEmpty()) && testwise_test.containsKey(rs.getInt("build"))){
                    for(int i=0;i<pie_DTO.size();i++){
                        if(rs.getInt("build")==pie_DTO.get(i).build){
                            ArrayList<status> _statuses = new ArrayList<status>();
                            _statuses = pie_DTO.get(i).Status;
                            if(rs.getString("status").equals("Failed")){
                               _statuses.get(0).failed = rs.getInt("count");
                            }
                            else{   
                               _statuses.get(0).passed = rs.getInt("count");
                           }
                        }
                    }
                }else{
                    _pie_DTO = new buildtwo_DTO();
                    _pie_DTO.build = rs.getInt("build");
                    ArrayList<status> _statuses = new ArrayList<status>();
                    _statues= new status();
                    if(rs.getString("status").equals("Failed")){
                       _statues.failed = rs.getInt("count");
                    }else{
                        _statues.passed = rs.getInt("count");
                    }
                    _statuses.add(_statues);
                    _pie_DTO.Status = _statuses;
                    testwise_test.put(rs.getInt("build"),rs.getString("status"));
                    pie_DTO.add(_pie_DTO);
              
                }
            }
            HashMap < Integer, Integer > built_priority = this.priority_DDR_Count();
            for(int i=0; i< pie_DTO.size(); i++){
                int _total_count = built_priority.get(priority);
                ArrayList < status > jpstatuses = new ArrayList < status > ();
                 jpstatuses = pie_DTO.get(i).Status;
                                jpstatuses.get(0).not_tested = _total_count - jpstatuses.get(0).failed - jpstatuses.get(0).passed
                ;
                                 if (jpstatuses.get(0).not_tested < 0) {
                                     jpstatuses.get(0).not_tested = 0;
                                 }
            }
         jsonobject.addProperty("buildwise", new Gson().toJson(pie_DTO));
        }catch (Exception e) {
            Log.stackTraceLog(className, "priority_buildDDR", "","", "Exception:",e);
        }
        return jsonobject.toString();
      }

    /**
     * Counts repository test cases (addedtorepo = 1) per priority, the same query as
     * proiritycount. Here a later row with the same key overwrites an earlier one, which matters
     * only when a NULL priority and priority 0 both read as key 0.
     */
    public HashMap < Integer, Integer > priority_DDR_Count() {
        ResultSet rs = null;
        HashMap < Integer, Integer > priority_buildcount = new HashMap < Integer, Integer > ();
        try {
            String query = "select count(*),priority  from nttestcaserecord_" + Config.getClientId()+"" +
                " where addedtorepo=1 " +
                " group by priority";
            Log.debugLog(className, "", "priority_DDR_Count", "", "priority_DDR_Count: " + query);
            long beginTimeStamp = System.currentTimeMillis();
            rs = DBConnectionManager.executeQuery(query);            
            long afterTimeStamp = System.currentTimeMillis(); 
            long timeDiff = afterTimeStamp - beginTimeStamp;
            Log.queryDurationLog(className, "HashMap priority_DDR_Count", -1, timeDiff, query);
            while(rs.next()) {
               priority_buildcount.put(rs.getInt("priority"),rs.getInt("count"));
            }
        } catch (Exception e) {
            Log.stackTraceLog(className,"","priority_DDR_Count","", "Exception:", e);
        }

        return priority_buildcount;

    }
    /**
     * Same triple-text output as bucketdata for priority drill-down bucket rows, in reverse query
     * order.
     */
    public String priority_bucketdataDDR(String query){
        ResultSet rs = null;
        ArrayList<Object> bucket_data = new ArrayList<Object>();
        ArrayList<Object> add_to_array;
         try{
            Log.debugLog(className,"","priority_bucketdataDDR","", "priority_bucketdataDDR:" + query);
            long beginTimeStamp = System.currentTimeMillis();
            rs = DBConnectionManager.executeQuery(query);

            long afterTimeStamp = System.currentTimeMillis(); 
            long timeDiff = afterTimeStamp - beginTimeStamp;
            Log.queryDurationLog(className, "priority_bucketdataDDR", -1, timeDiff, query);  
            while(rs.next()){
                add_to_array =  new ArrayList<Object>();
                add_to_array.add(rs.getInt("bucket1")+"");
                add_to_array.add("\""+rs.getString("status")+"\"");
                add_to_array.add(rs.getInt("count")+"");
                bucket_data.add(0,add_to_array.toString());
            }
        } catch (Exception e) {
            Log.stackTraceLog(className, "priority_bucketdataDDR", "", "", "Exception:", e);
        }
        return  bucket_data.toString();          

    }
    /**
     * Drill-down from a single build: wise picks feature, testcases, testplan or priority
     * handling, and any other value returns an empty string. Exceptions are logged and also leave
     * the empty string.
     */
    public String  build_ddr(String wise,String release,int build){
        String query = getdetail.build_ddr_query(wise, release, build);
        String returnquery = "";
        try{

            if(wise.equals("feature")){
              returnquery = featurewise(query);
            }else if(wise.equals("testcases")){
                returnquery = testcases(query);
            }else if(wise.equals("testplan")){
                returnquery = testplanwise(query);
            }else if(wise.equals("priority")){
                returnquery = buildddr_prioritywise(query,build);
            }
        }catch(Exception e){
            Log.stackTraceLog(className, "build_DDR", "", "", "Exception:", e);
        }
       
         return returnquery.toString();
      
    }
    /**
     * Groups build drill-down rows by priority, with later rows replacing counts, and returns
     * {"prioritywise": ...}. Each total comes from builddr_prioritytotalcount for the same build,
     * and not_tested is total minus failed minus passed with no clamping. A null totals map or a
     * missing priority throws on unboxing, which is logged and leaves no prioritywise key.
     */
    public String buildddr_prioritywise(String query,int build){
        ResultSet rs= null;
        ArrayList<piowise_DTO> piowise = new ArrayList<piowise_DTO>();
        HashMap<Integer, String> piowise_test = new HashMap<Integer, String>();
        HashMap<Integer, Integer> priority_test_notestedcount = builddr_prioritytotalcount(build);
        JsonObject jsonobject = new JsonObject();
        try {
            Log.debugLog(className , "", "buildddr_prioritywise", "", "buildddr_prioritywise:" + query);
            long beginTimeStamp = System.currentTimeMillis();
            rs = DBConnectionManager.executeQuery(query);
            long afterTimeStamp = System.currentTimeMillis();
            long timeDiff = afterTimeStamp - beginTimeStamp;
            Log.queryDurationLog(className, "buildddr_prioritywise", -1, timeDiff, query);
            while (rs.next()) {
                if (piowise_test.containsKey(rs.getInt("priority"))) {
                    for (int i = 0; i < piowise.size(); i++) {
                        if (rs.getInt("priority") == piowise.get(i).priority) {
                            ArrayList < status > _statuses = new ArrayList < status > ();
                            _statuses = piowise.get(i).Status;
                            if (rs.getString("status").equals("Failed")) {
                                _statuses.get(0).failed = rs.getInt("count");
                            } else {
                                _statuses.get(0).passed = rs.getInt("count");
                            }
                        }
                    }
                } else {
                    piowise_DTO _piowise = new piowise_DTO();
                    _piowise.priority = rs.getInt("priority");
                    ArrayList < status > _statuses = new ArrayList < status > ();
                    status _statues = new status();
                    if (rs.getString("status").equals("Failed")) {
                        _statues.failed = rs.getInt("count");
                    } else { 
                        _statues.passed = rs.getInt("count");
                    }
                    _statuses.add(_statues);
                    _piowise.Status = _statuses;
                    piowise_test.put(rs.getInt("priority"), rs.getString("status"));
                    piowise.add(_piowise);
                }
            }
            
            for (int i = 0; i < piowise.size(); i++) {
                int _total_count = priority_test_notestedcount.get(piowise.get(i).priority);
                ArrayList < status > jpstatuses = new ArrayList < status > ();
                jpstatuses = piowise.get(i).Status;
                jpstatuses.get(0).not_tested = _total_count - jpstatuses.get(0).failed - jpstatuses.get(0).passed;
            }
            jsonobject.addProperty("prioritywise", new Gson().toJson(piowise));
        } catch (Exception e) {
            Log.stackTraceLog(className, "buildddr_prioritywise", "", "", "Exception:", e);
        }
        return jsonobject.toString();
    }
    /**
     * Counts, per priority, the joined rows of test case records and execution history for one
     * build. It counts execution rows and not distinct test cases, so a case run twice in that
     * build counts twice. A failure is logged and returns null.
     */
    public HashMap < Integer, Integer > builddr_prioritytotalcount(int build) {
        ResultSet rs = null;
        HashMap < Integer, Integer > priority_notestedcount = new HashMap < Integer, Integer > ();
        try {
            String query = "select count(*),priority from (select * from nttestcaserecord_" + Config.getClientId() + ")a," +
                "(Select * from nttestcaseexecutionhistory_" + Config.getClientId() + ")b " +
                "where b.tcid=a.tcid " +
                "and b.build="+build+" " +
                "group by priority";
            Log.debugLog(className, "", "builddr_prioritytotalcount", "", "builddr_prioritytotalcount: " + query);
            long beginTimeStamp = System.currentTimeMillis();
            rs = DBConnectionManager.executeQuery(query);
            long afterTimeStamp = System.currentTimeMillis();
            long timeDiff = afterTimeStamp - beginTimeStamp;
            Log.queryDurationLog(className, "HashMap builddr_prioritytotalcount", -1, timeDiff, query);
           
            while (rs.next()) {
                priority_notestedcount.put(rs.getInt("priority"), rs.getInt("count"));
            }
            return priority_notestedcount;
        } catch (Exception e) {
            Log.stackTraceLog(className, "builddr_prioritytotalcount", "", "", "Exception:", e);
            return null;
        }
    }
    
     /**
      * Lists executions picked by the query builder for wise, releases, testrun and
      * release_testrun as a JSON array of objects. Each object holds testrun (read from supertr),
      * errormessage, testplanname, errortype, build, status, duration and a formatted starttime. A
      * failure is logged and returns null instead of an empty array.
      */
     public String testrundetails(String wise,String release,int testrun,int release_testrun){
        String sql ="";
        String return_data = "";
        sql = getdetail.testrundetails_query(wise,release,testrun,release_testrun);
        ResultSet rs = null;
        JsonObject jsonobject = null;
        JsonArray totalarray = new JsonArray();
        DateFormat MMddyyyy = new SimpleDateFormat("dd/MM/yyyy");
        try{
            Log.debugLog(className, "", "testrundetails", "", "testrundetails_query:" + sql);
            long beginTimeStamp = System.currentTimeMillis();
            rs = DBConnectionManager.executeQuery(sql);
            long afterTimeStamp = System.currentTimeMillis();
            long timeDiff = afterTimeStamp - beginTimeStamp;
            Log.queryDurationLog(className, "testrundetails", -1, timeDiff, sql);
            while(rs.next()){
                jsonobject = new JsonObject();
                // starttime is also read as an int here, only to build a Date whose dd/MM/yyyy
                // text goes to standard output; the JSON value is computed separately below.
                int time = rs.getInt("starttime");
                Date date = new Date(time);
                System.out.println("the formatetd date is"+MMddyyyy.format(date));
                jsonobject.addProperty("testrun", rs.getInt("supertr"));
                jsonobject.addProperty("errormessage", rs.getString("errormessage"));
                jsonobject.addProperty("testplanname",rs.getString("name"));
                jsonobject.addProperty("errortype", rs.getString("errortype"));
                jsonobject.addProperty("build", rs.getInt("build"));
                jsonobject.addProperty("status", rs.getString("status"));
                jsonobject.addProperty("duration", rs.getInt("duration"));
                // starttime is read as seconds, multiplied by 1000 to get milliseconds, and
                // formatted as MM/dd/yy HH:mm:ss with the system's GMT offset; a stored 60 becomes
                // 60000 ms before formatting.
                jsonobject.addProperty("starttime", ExecutionDateTime.convertDateTimeStampToFormattedString(rs.getLong("starttime")*1000,"MM/dd/yy HH:mm:ss",ExecutionDateTime.getSystemTimeZoneGMTOffset()));
                totalarray.add(jsonobject);
            }
            if(totalarray == null){
                return null;
            }else {
                return_data = totalarray.toString();
            }
        } catch (Exception e) {
            Log.stackTraceLog(className, "testrundetails", "", "", "Exception:", e);
            return null;
        }
        return return_data;
        
    }

    /**
     * Returns test run name and total test case count for each test plan execution row with the
     * given netstormtr, as a JSON array of objects. No matching rows give "[]", and a failure is
     * logged and returns null.
     */
    public String tdetails(int netstormtr){
        String sql ="";
        String return_data = "";
        ResultSet rs = null;
        JsonObject jsonobject =null;
        JsonArray totalarray = new JsonArray();
        try{
             sql = "select testrunname, totaltestcase from nttestplanexecution_" + Config.getClientId() +" where netstormtr ="+netstormtr+"";
            Log.debugLog(className, "", "tdetails", "", "testrundetails_query:" + sql );
            long beginTimeStamp = System.currentTimeMillis();
            rs = DBConnectionManager.executeQuery(sql);
            long afterTimeStamp = System.currentTimeMillis();
            long timeDiff = afterTimeStamp - beginTimeStamp;
            Log.queryDurationLog(className, "tdetails", -1, timeDiff, sql);
            while(rs.next()){
                 jsonobject = new JsonObject();
                jsonobject.addProperty("totaltestcase", rs.getInt("totaltestcase"));
                jsonobject.addProperty("testrunname", rs.getString("testrunname"));
                totalarray.add(jsonobject);
            }
            if(totalarray == null){
            }else{
                return_data = totalarray.toString();
            }
        } catch(Exception e){
            Log.stackTraceLog(className, "tdetails", "", "", "Exception:", e);
            return null;
        }     
        return return_data;
    }

    /**
     * Same per-plan aggregation as testplanwise: each row adds one to failed or passed, and totals
     * come from timewisecount by plan name. Each plan's object also holds project_name from its
     * first row. It returns a bare JSON array, and a plan name with no total throws on unboxing,
     * which is logged while the list is still serialized.
     */
    public String projectwise(String sql){
        ResultSet rs=null;
        JsonObject jsonobject = new JsonObject();
        HashMap <String, String> testplan = new HashMap <String, String>();
        ArrayList<testplanwise_DTO> testplanwisedto = new ArrayList<testplanwise_DTO>();
        try{
            
            Log.debugLog(className, "testplanwise", "", "", "testplanwise query: " + sql);
            long beginTimeStamp = System.currentTimeMillis();
            rs = DBConnectionManager.executeQuery(sql);      
            long afterTimeStamp = System.currentTimeMillis();
            long timeDiff = afterTimeStamp - beginTimeStamp;
            Log.queryDurationLog(className, "testplanwise", -1, timeDiff, sql);
            while(rs.next()){
                testplanwise_DTO dto;
                status jpstatus;
                 if (!(testplanwisedto.isEmpty()) && testplan.containsKey(rs.getString("name"))) {
                    for (int i = 0; i < testplanwisedto.size(); i++) {
                        if (rs.getString("name").equals(testplanwisedto.get(i).name)) {
                            ArrayList < status > jpstatuses = new ArrayList < status > ();
                            jpstatuses = testplanwisedto.get(i).Status;
                            if (rs.getString("status").equals("Failed")) {
                                jpstatuses.get(0).failed++;
                               } else {
                                jpstatuses.get(0).passed++;
                            }
                        }
                    }
                } else {
                    dto = new testplanwise_DTO();
                    ArrayList < status > jpstatuses = new ArrayList < status > ();
                    jpstatus = new status();
                    dto.name = rs.getString("name");
                    dto.description = rs.getString("description");
                    dto.lastrun = rs.getInt("lastrun");
                    dto.testplanid = rs.getInt("testplanid");
                    // This is the only field that differs from testplanwise, so the SQL for this
                    // path has to return a project_name column as well.
                    dto.project_name = rs.getString("project_name");
                    if (rs.getString("status").equals("Failed")) {
                        jpstatus.failed++;
                    } else {
                        jpstatus.passed++;
                    }

                    jpstatuses.add(jpstatus);
                    dto.Status = jpstatuses;

                    testplan.put(rs.getString("name"), rs.getString("status"));
                    testplanwisedto.add(dto);
                    
                 }
            }
           
            // Totals stay keyed by plan name, not project, so plans that share a name across
            // projects share one total.
            HashMap <String, Integer> testplan_count = this.timewisecount();
            for(int i=0; i< testplanwisedto.size(); i++){
                int _total_count= testplan_count.get(testplanwisedto.get(i).name);
                ArrayList < status > jpstatuses = new ArrayList < status > ();
                 jpstatuses = testplanwisedto.get(i).Status;
				 jpstatuses.get(0).not_tested = _total_count - jpstatuses.get(0).failed - jpstatuses.get(0).passed;
                 if(jpstatuses.get(0).not_tested < 0 ){
                    jpstatuses.get(0).not_tested = 0;
                 }
            }
           
        } catch (Exception e) {
            Log.stackTraceLog(className, "testplanwise", "", "",  "Exception:", e);
        }
        
        return new Gson().toJson(testplanwisedto);
    }

     }
