/*
 * Turns test-execution records into dashboard JSON strings that count passed, failed and
 * not-tested test cases, grouped by release, build, priority, test plan, feature tag or time
 * bucket. Every table name gets the client id from Config as a suffix. Each public entry method
 * (dashboardbuildreleasedata, piewise, featurewise_ddr, priority_ddr, build_ddr) asks the
 * NTDashboard_query instance for the SQL, then hands it to a grouping method. That method walks
 * rows holding a status and a count, folds them into one DTO per group, and derives not_tested by
 * subtracting from a total read by a separate count query. Exceptions are logged and swallowed, so
 * callers get an empty or partly filled JSON string, or null from the few methods that say so.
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
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class NTDashboard {

	/**
	 * Passed as the first argument to every Log call, so all log lines from this class carry the
	 * same tag.
	 */
	String className = "NTDashboard"; 
	
	/**
	 * The single query builder that all the dispatcher methods use. It is shared across calls and
	 * holds no per-request data here.
	 */
	NTDashboard_query getdetail = new NTDashboard_query();
	
	/**
	 * Reused by dashboardbucketdetails and testcases. Most other methods create a fresh Gson for
	 * their final serialization.
	 */
	Gson gson = new Gson();
	
	/**
	 * Used only in dashboardbucketdetails, to re-read a serialized JsonObject as an independent
	 * copy.
	 */
	JsonParser parser = new JsonParser();
	
	/**
	 * This method take the input of build and release (like Build no. = 3 and Release=3.7 )
	 * @param  build    // Integer value give the build no., like 3
	 * @param  release  // String value give the names of release, like 3.7
	 */
	public String buildentry(int build, String release) {
		ResultSet rs = null;
		// The epoch milliseconds of the call. They are written into added_date as a quoted string
		// literal.
		long added_date = (new Date()).getTime();
		String comments = "";
		String insert_data = null;
     
		
		try {
			// The build number is placed inside quotes as text. The release goes through
			// quoteLiteral, so a quote inside the release name is doubled rather than ending the
			// literal.
			String check_query = "Select *from ntBuildMetaData_" +Config.getClientId() +" where build='"+build+"' AND release="+quoteLiteral(release);
			 
			Log.debugLog(className, "", "buildentry_check", "", "build_entry_check: "	+ check_query);
			rs  = DBConnectionManager.executeQuery(check_query);
			
			// Any matching row is enough to stop here. The insert below only runs for a
			// build/release pair that is not stored yet.
			if(rs.next()){
				 return "Corresponding build and release already exists"; // if build and release  already exists in db return 
			}
			
			// RETURNING build makes the insert produce a result set. This lets it run through
			// executeQuery, and rs.next() reports whether a row was written. The comment column
			// always receives the empty string held in comments.
			insert_data = "insert into ntBuildMetaData_"+ Config.getClientId()+" (build,added_date,comment,release)"
					+ " values ("+build+",'"+added_date+"','"+comments+"',"+quoteLiteral(release)+") RETURNING build";
				
			Log.debugLog(className, "", "buildentry", "", "build_entry: " + insert_data);
			
			
			rs  = DBConnectionManager.executeQuery(insert_data);
			
			if(rs.next()){
                return "Build and Release inserted "; // the insert returned the new build
		   }

		} catch (Exception e) {
			Log.stackTraceLog(className, "", "buildeentry",
					"", "build_entry:", e);
		}
		// Reached both when the insert returned no row and when any exception was logged, so the
		// caller cannot tell these two cases apart.
		return "not  checked";
	}
	
	/**
	 * Wraps the value in single quotes and doubles every quote inside it. For example, O'Neil
	 * becomes 'O''Neil'. A null value throws NullPointerException, which the calling methods catch
	 * inside their try blocks.
	 */
	private static String quoteLiteral(String value) {
		return "'" + value.replace("'", "''") + "'";
	}
	
	/**
	 * Turns a comma-separated release list into a list of quoted SQL literals for an IN clause.
	 * For example, "'3.7', 3.8" becomes "'3.7','3.8'". An empty input yields one empty literal ''
	 * because split returns a single empty element.
	 */
	private static String quoteList(String values) {
		StringBuilder sb = new StringBuilder();
		for (String v : values.split(",")) {
			String item = v.trim();
			// Strips one outer pair of quotes the caller may already have added, so they are not
			// quoted twice. The length check keeps a lone "'" from reaching substring(1, 0).
			if (item.length() >= 2 && item.startsWith("'") && item.endsWith("'")) {
				item = item.substring(1, item.length() - 1);
			}
			if (sb.length() > 0) {
				sb.append(",");
			}
			sb.append(quoteLiteral(item));
		}
		return sb.toString();
	}
	
	
	
	/** this method used  to get all release and their corresponding builds details from ntbuildmetadata_clientId DB
	 * 
	 * @return hashmap key=realse,value=builds
	 */
	public HashMap<String ,String > getbuildreleasedata() {
		ResultSet rs = null;
		String insert_data = null;
		// Maps each release to its builds, joined with commas in the order the rows arrive. For
		// example, rows (3.7, 3) and (3.7, 4) give "3.7" -> "3,4".
		HashMap<String,String> relesae_builddetails= new HashMap<String,String>();
     
		
		try {

			insert_data = "Select build,release from ntbuildmetadata_"+ Config.getClientId();
				
			Log.debugLog(className, "", "getbuildreleasedata", "", "getbuildreleasedata"+ insert_data);
			
			
			rs  = DBConnectionManager.executeQuery(insert_data);
			
			while(rs.next()){
				if(relesae_builddetails.containsKey(rs.getString("release")) ){
					// Appends to the existing string instead of replacing it, so repeated builds
					// for one release also repeat in the value.
					relesae_builddetails.put(rs.getString("release"), relesae_builddetails.get(rs.getString("release"))+","+String.valueOf(rs.getInt("build")));
				}else{
					relesae_builddetails.put(rs.getString("release"), String.valueOf(rs.getInt("build")));
				}
		   }

		} catch (Exception e) {
			Log.stackTraceLog(className, "", "getbuildreleasedata",
					"", "getbuildreleasedata:", e);
			// Returns null rather than an empty map on failure, so callers must check for null
			// before iterating.
			return null;
		}
		return relesae_builddetails;
	}
	

	/**
	 * this method return the all detail of build or release or testplan or feature or priority wise 
	 */
	
	
	public String dashboardbuildreleasedata(String wise,String releases) {
		
	// The query is built outside the try block, so an exception from the query builder reaches the
	// caller instead of producing null.
	String		query = getdetail.buildrelease_query(releases, wise);
	String result = "";
	try {
		
		// A null query skips grouping, and the method returns the empty string.
		if(query != null) {
			// Matching is exact and case-sensitive. Any other value, including "release", falls
			// through to releasewise. A null wise throws inside the try, and the method returns
			// null.
			if(wise.equals("build"))
		         result=buildwise(query);
			else if (wise.equals("priority"))
				result=prioritywise(query);
			else if (wise.equals("testplan"))
				result= testplanwise(query);
			else if (wise.equals("feature"))
				result=featurewise(query);
			else 
				result=releasewise(query);
		}	
          
	  
	   } catch (Exception e) {

		Log.stackTraceLog(className, "", "dashboardbuildrelease",
				"", "Exception:", e);
        return null;
	}
	   return result;
	   
	}
	
	
/**
 * output in release wise
 */
	public String releasewise(String querys) {
		NTDashboard_query obj = new NTDashboard_query();
		ArrayList<NTDashboard_DTO> list = new ArrayList<NTDashboard_DTO>();
	     NTDashboard_DTO  relase = null;
	     JsonObject json = new JsonObject();
		ResultSet rs=null;
		Map<String,NTDashboard_DTO> data= new HashMap<String,NTDashboard_DTO>();
		try {
			Log.debugLog(className, "", "releasewise", "",
					"releasewise " + querys);
			// Rows are expected to carry release, status and count columns, one row per release
			// and status pair.
			rs=DBConnectionManager.executeQuery(querys);
			 
			while(rs.next()) {
			if (data.containsKey(rs.getString("release"))) {
				    relase= data.get((rs.getString("release")));
				   // "Failed" must match exactly, while "Passed" ignores case. Rows with any other
				   // status leave both counters unchanged but still recompute not_tested.
				   if(rs.getString("status").equals("Failed")) {
					   relase.failed = rs.getInt("count");
				   }else if(rs.getString("status").equalsIgnoreCase("Passed")) {
					   relase.passed = rs.getInt("count");
				   }
				   // count() runs its own database query for every row processed. The total is the
				   // whole repository count, not a count per release. For example, a total of 50
				   // with 5 failed and 30 passed gives 15 not tested.
				   relase.not_tested= count()-(relase.failed+relase.passed);
				   data.put(rs.getString("release"), relase);
			}else {
				   relase= new NTDashboard_DTO();
				   relase.failed=0;
					relase.passed=0;
				    relase.release=rs.getString("release");
				    if (rs.getString("status").equals("Failed")) {
				  	  relase.failed=rs.getInt("count");
				    }else if(rs.getString("status").equalsIgnoreCase("Passed")) {
				  	  relase.passed= rs.getInt("count");
				    }
				    relase.not_tested= count()-relase.failed-relase.passed;
				    // Clamps to zero when one release has more results than the repository holds
				    // test cases, for example failed 30 plus passed 40 against a total of 60.
				    if (relase.not_tested < 0) {
				    	relase.not_tested= 0;
				    }
				    data.put(relase.release, relase);
				   
			   }
			   
			
			   
		     }
			// The map is serialized to a string first and then stored as a string property. The
			// resulting JSON therefore holds an encoded JSON string that the client must parse a
			// second time. The other grouping methods follow the same pattern.
			json.addProperty( "releasewise",new Gson().toJson(data));
			
		}catch(Exception e) {
			Log.stackTraceLog(className, "releasewise", "",
					"", "Exception:", e);
		}
		return json.toString();
	    
	}
	
  /**
   * this method used to know the count of all test cases added to the repository
   * @return
   */
  public int count() {
        ResultSet rs = null;
        int count=0;
        try {
      	  // Counts only test cases flagged addedtorepo = 1. Returns 0 when the query fails or
      	  // returns no row.
      	  String query="select count(*) from nttestcaserecord_"+Config.getClientId()+" where addedtorepo = 1";
 			Log.debugLog(className, "", "release and build count", "",
							"release and build count " + query);
      	   rs=DBConnectionManager.executeQuery(query);
      	   // The count(*) value is read by position, because this query gives it no alias.
      	   if(rs.next()) { 	   count=rs.getInt(1);}
            
        } catch (Exception e) {
        	Log.stackTraceLog(className, "release and build count", "",
					"", "Exception:", e);
        }
        return count;
  }
	

/**
 * this method groups the build wise status counts of the given query by release
 * 
 */
	
	public String buildwise(String querys) {
		// The repository total is read once for the whole result set, unlike releasewise, which
		// reads it again for every row.
		int count = count();
		JsonObject json = new JsonObject();
		 ResultSet rs=null;
		 // Two levels: release -> (build number -> counters). Gson turns both integer and string
		 // keys into JSON object keys.
		 HashMap<String, HashMap<Integer, NTDashboard_DTO>> data= new HashMap<String, HashMap<Integer, NTDashboard_DTO>>();	
		try {
			Log.debugLog(className, "buildwise", "", "", "query: " + querys);
			 rs=DBConnectionManager.executeQuery(querys);
			 HashMap<Integer,NTDashboard_DTO> build=null;
			 NTDashboard_DTO  dto;
			 while(rs.next()) {
				 // An existing release may still lack this build. The inner check decides whether
				 // to create a build entry or update the one already there.
				 if( data.containsKey(rs.getString("release"))) {
					build= data.get(rs.getString("release"));
						if(build.get(rs.getInt("build"))==null || build.get(rs.getInt("build")).equals("")) {
							 dto = new NTDashboard_DTO();
							 dto.build=rs.getInt("build");
							
							if (rs.getString("status").equals("Failed")) {
								dto.failed =rs.getInt("count");
							}else if(rs.getString("status").equals("Passed")) {
								dto.passed=rs.getInt("count");
							}
							 // not_tested = total - failed - passed, floored at zero. For example,
							 // a total of 100 with 10 failed and 80 passed gives 10.
							 dto.not_tested=count-dto.failed-dto.passed;
							 if(dto.not_tested<0) dto.not_tested=0;
							build.put(rs.getInt("build"),dto);
							data.put(rs.getString("release"), build);
						}else {
							  dto= build.get(rs.getInt("build"));
							
							   if(rs.getString("status").equals("Failed")) {
								   dto.failed=rs.getInt("count");
							   }else if(rs.getString("status").equals("Passed")){
								   dto.passed=rs.getInt("count");
							   }
							   dto.not_tested= count-dto.failed-dto.passed;
							    if (dto.not_tested < 0)  dto.not_tested= 0;
							    build.put(rs.getInt("build"), dto);
							    data.put(rs.getString("release"), build);
						}
					 
			 }else {
				  dto= new NTDashboard_DTO();
				 dto.passed=0;
				 dto.failed=0;
				 dto.build=rs.getInt("build");
				 // For the first row of a release, any status other than "Failed" counts as
				 // passed. Later rows for the same release need an exact "Passed" to change the
				 // counters.
				 if(rs.getString("status").equals("Failed")) {
					 dto.failed= rs.getInt("count");
				 }else {
					 dto.passed=rs.getInt("count");
				 }
				 dto.not_tested=count-dto.passed-dto.failed;
				 if (dto.not_tested < 0) dto.not_tested= 0;
				 build= new HashMap<Integer,NTDashboard_DTO>();
				 build.put(dto.build, dto);
				 data.put(rs.getString("release"), build);
			 }
			 
			 }
			 json.addProperty( "buildwise",new Gson().toJson(data));
	   
		}catch(Exception e) {
			Log.stackTraceLog(className, "buildwise", "",
					"", "Exception:", e);
		}
		return json.toString();
	}
	
	
	public String prioritywise(String querys) {
		 	JsonObject json = new JsonObject();
			 ResultSet rs=null;
			 // Keyed by numeric priority. A later row for the same priority and status overwrites
			 // the count instead of adding to it.
			 HashMap<Integer,NTDashboard_DTO> data= new HashMap<Integer,NTDashboard_DTO>();
			 try {
				 
				 Log.debugLog(className, "prioritywise", "", "",
							"buildwise query: " + querys);
				 rs=DBConnectionManager.executeQuery(querys);
				 NTDashboard_DTO  priority;
				 while(rs.next()) {
				   if(data.containsKey(rs.getInt("priority"))) {
					   priority= data.get(rs.getInt("priority"));
					   // Every status other than "Failed", of any spelling, is stored as passed.
					   if(rs.getString("status").equals("Failed")) {
						   priority.failed = rs.getInt("count");
					   }else {
						   priority.passed = rs.getInt("count");
					   }
				        data.put(rs.getInt("priority"), priority);
				   }else {
					    priority = new NTDashboard_DTO();
					   priority.failed =0;
					   priority.passed =0;
					   if(rs.getString("status").equals("Failed")) {
						   priority.failed = rs.getInt("count");
					   }else {
						   priority.passed = rs.getInt("count");
					   }
					   data.put(rs.getInt("priority"), priority);
				   }
				   
				 }		
				 // Gives the number of repository test cases per priority, which is needed to
				 // derive not_tested. If a priority appears in the results but not in this map,
				 // unboxing the null total throws, and the catch leaves the JSON empty.
				 HashMap<Integer ,Integer> count= proiritycount();
			 data.forEach((k, v) -> {
				  NTDashboard_DTO dto= new NTDashboard_DTO();
				  dto=data.get(k);
				  // Example: 20 cases of priority 1 with 3 failed and 12 passed gives 5 not
				  // tested. put replaces the value of a key that already exists, so the map is not
				  // structurally changed while forEach is running.
				  dto.not_tested = (count.get(k))-(dto.passed+dto.failed);
				  if(dto.not_tested < 0 ) {
					  dto.not_tested=0;
				  }
				  data.put(k, dto);
			  });
			 
			 // priorities without any execution are reported as fully not tested
			 count.forEach((k , v) -> {
				  NTDashboard_DTO dto= new NTDashboard_DTO();
				  if (data.get(k)==null) {
					  dto= new NTDashboard_DTO();
					  dto.passed=0;
					  dto.failed=0;
					  dto.not_tested = (count.get(k))-(dto.passed+dto.failed);
					  if(dto.not_tested < 0 ) {
						  dto.not_tested=0;
					  }
					  data.put(k, dto);
				  }
			  });
			 // This key is capitalized, unlike the lowercase keys the other grouping methods use.
			 json.addProperty("Prioritywise", new Gson().toJson(data));
			 
			   
		     }catch(Exception e) {
		    	 Log.stackTraceLog(className, "prioritywise", "",
							"", "Exception:", e);
		   }
		   return json.toString();
	}
	
	public HashMap<Integer, Integer> proiritycount(){
        ResultSet rs = null;
        HashMap<Integer, Integer> count= new HashMap<Integer, Integer>();
        try {
      	  // Reads the count(*) column as "count", which relies on the database naming the unnamed
      	  // aggregate column count. GROUP BY gives one row per priority, so the containsKey branch
      	  // only guards against repeats.
      	  String query="select count(*),priority from nttestcaserecord_"+Config.getClientId()+" where addedtorepo = 1 group by priority";
      	  Log.debugLog(className, "proiritycount", "", "", "prioritywise_count query:" + query);
      	  
      	  rs=DBConnectionManager.executeQuery(query);
      	 while (rs.next()) {
      		   if(count.containsKey(rs.getInt("priority"))) {
      			   
      			  
      		   }else {
      			   count.put(rs.getInt("priority"), rs.getInt("count"));
      		   }
      		  
      	  }
        } catch (Exception e) {
    	  Log.stackTraceLog(className, "prioritycount", "",
					"", "Exception:", e);
        }
        return count;
	}
	
	
	public int getBucketTime(long starttime, long endtime, int bucketTime) {
		int count = 0;
		try {
			// Truncating integer division of the time span by the bucket width. For example, 1000
			// to 4500 with width 1000 gives 3. A width of zero throws ArithmeticException, which
			// is printed, and 0 is returned.
			count = (int) ((endtime - starttime) / bucketTime);
		} catch (Exception em) {
			em.printStackTrace();
		}

		return count;
	}
	

	public String dashboardbucketdetails(String release , int bucket , String etime , String stime) {
		ResultSet rs = null;
		ArrayList<String> bucketdataArray = new ArrayList<String>();
		
		ArrayList<Integer> testcases = new ArrayList<Integer>();
		
		String query = "";
		String endtime = "";
		String starttime = "";
		HashMap<Long , JsonObject> tcStatusInformation = new HashMap<Long , JsonObject>();

		try {
			// When either bound is the empty string, the window becomes the release's first and
			// last recorded start times. Executions with starttime 0 are left out.
			if(stime.equals("") || etime.equals("")) {
				String query1 = "select min(starttime) as starttime, max(starttime) as endtime from nttestcaseexecutionhistory_"
						+ Config.getClientId()+ " where release In (" + quoteLiteral(release) + ") and starttime > 0;";
				Log.debugLog(className, "dashboardbucketdetails", "", "", "overall release query: " + query1);

				rs = DBConnectionManager.executeQuery(query1);
				while (rs.next()) {
					starttime = rs.getString("starttime");
					endtime = rs.getString("endtime");
				}
			} else	{
				
				// Parsing and re-printing makes sure both bounds are plain numbers before they are
				// concatenated into SQL. Non-numeric input throws NumberFormatException, and the
				// method returns "[]".
				starttime = String.valueOf(Long.parseLong(stime));
				endtime = String.valueOf(Long.parseLong(etime));
			}
			
			 // Puts each execution in the bucket that starts at start + ((starttime - start) /
			 // bucket) * bucket. For example, start 1000, bucket 600 and starttime 2300 give 1000
			 // + 2 * 600 = 2200. Subquery b finds each test case's latest run per bucket for the
			 // release, strictly inside the window. The join keeps only that run, and runs marked
			 // 'T.O' or 'Internal Error' are dropped.
			 query = "select bucket1, a.tcid, status from (select release,starttime,tcid,status,("+ starttime+ "+ "
					+ "((starttime - "+starttime+" )/"+bucket+") *"+bucket+") as bucket1  FROM   nttestcaseexecutionhistory_"+Config.getClientId() +" where starttime > 0 "
					+ "and errortype not in ('T.O','Internal Error'))  a INNER JOIN ( SELECT tcid,MAX(starttime) maxDate,("+starttime+" "
					+ "+ ((starttime - "+starttime+" )/"+bucket+") * "+bucket+") as bucket2 FROM    nttestcaseexecutionhistory_"+Config.getClientId()+" "
					+ "where release In (" + quoteLiteral(release) + ") and starttime > 0 and starttime > "+starttime+" and starttime < "+endtime+" GROUP BY tcid,bucket2) b on"
					+ " a.tcid = b.tcid  and a.starttime = b.maxDate and a.bucket1 = b.bucket2  order by bucket1";

			Log.debugLog(className, "dashboardbucketdetails", "", "", "query " + query);
			rs  = DBConnectionManager.executeQuery(query);
			while (rs.next()) {
				
				
				// Each bucket keeps a JsonObject of tcid -> status. When a test case shows up
				// twice in one bucket, the later row overwrites the earlier one.
				if(tcStatusInformation.containsKey(rs.getLong("bucket1"))) {
					JsonObject bucketData = tcStatusInformation.get(rs.getLong("bucket1"));
					
					bucketData.addProperty(rs.getString("tcid"), rs.getString("status"));
					tcStatusInformation.put(rs.getLong("bucket1"), bucketData);
					
				}else {
					
					JsonObject bucketData = new JsonObject();
					bucketData.addProperty(rs.getString("tcid"), rs.getString("status"));
					tcStatusInformation.put(rs.getLong("bucket1"), bucketData);
					
				}
				
			}
			
			// If the release has no executions, min and max come back null. Long.valueOf then
			// throws, and the method returns "[]".
			int bucketCount = getBucketTime(Long.valueOf(starttime) , Long.valueOf(endtime) , bucket);
			if(Log.getDebugLevel() > 3) {
				Log.debugLog(className, "dashboardbucketdetails", "", "", "bucketcount- "+bucketCount+" , starttime- "+starttime+" , endtime- "+endtime+
																			" , bucket- "+bucket);
			}
			// add empty buckets so that every interval is reported
			Long starttime1 =  Long.valueOf(starttime);
			// The bound is inclusive, so bucketCount + 1 keys are created. For example, start
			// 1000, end 4500 and width 1000 give 1000, 2000, 3000 and 4000. These match the SQL
			// bucket keys because both use start + k * bucket. Empty buckets get a null value so
			// they still appear in the output.
			for(int i = 0; i <= bucketCount ; i++) {
     
				if(!tcStatusInformation.containsKey(starttime1)) {
					tcStatusInformation.put(starttime1, null);
				
				}
				starttime1 = starttime1 + bucket;
				
				
			}
			
			// Copying into a TreeMap orders the buckets by start time. The carry-forward below
			// depends on this, because HashMap iteration order is unspecified.
			TreeMap<Long , JsonObject> treeMap = new TreeMap<Long , JsonObject>(tcStatusInformation);
			
			// Maps each bucket start to the cumulative statuses at that point, plus the added
			// Passed and Failed totals.
			HashMap<Long , JsonObject> exColorIW = new HashMap<Long , JsonObject>();
			// keeps the latest status of every test case seen up to the current bucket
			JsonObject lastExRecord = new JsonObject();
			// Merges each bucket's statuses into the running record, so a test case keeps its last
			// status until a later bucket overwrites it. Null buckets add nothing and just repeat
			// the previous totals.
			for(Map.Entry<Long, JsonObject> entry : treeMap.entrySet()) {
				
				if(entry.getValue() != null) {
					for(Map.Entry<String, JsonElement> entry1 : entry.getValue().entrySet()) {
						
							lastExRecord.addProperty(entry1.getKey(), entry1.getValue().getAsString());
						
					}
				}
				
				
				// The serialize and re-parse round trip gives an independent copy. The Passed and
				// Failed properties added below therefore never end up in lastExRecord.
				String output = gson.toJson(lastExRecord);
				
				JsonObject json =  parser.parse(output).getAsJsonObject();
				
				int passed = 0, failed = 0;
				
				// Only exact "Passed" and "Failed" values are counted. Example: bucket 1 holds {1:
				// Passed, 2: Failed} and bucket 2 holds {2: Passed}. Bucket 2 then carries {1:
				// Passed, 2: Passed} and reports Passed 2, Failed 0.
				for(Map.Entry<?, JsonElement> x : json.entrySet()){
					if(x.getValue().getAsString().equals("Passed")) {
						passed++;
					}
					if(x.getValue().getAsString().equals("Failed")) {
						failed++;
					}
				}
				// Added after counting, so these two entries are not counted as test case statuses
				// themselves.
				json.addProperty("Failed", failed);
				json.addProperty("Passed", passed);
				exColorIW.put(entry.getKey(), json);
			}
			
	
			
			// The loop variable holds a bucket start time, not a test case id. Each bucket yields
			// two triples, such as [2000, "Passed", 2] and [2000, "Failed", 0]. The order comes
			// from the HashMap and is then reversed by add(0, ...).
			for(Long tcId : exColorIW.keySet()) {	
				ArrayList<String> temp1 = new ArrayList<String>();
				
					temp1.add(tcId +"");
					temp1.add("\"Passed\"");
					temp1.add(exColorIW.get(tcId).get("Passed") +"");
					bucketdataArray.add(0,temp1.toString());
					
					ArrayList<String> temp2 = new ArrayList<String>();
					
					temp2.add(tcId +"");
					temp2.add("\"Failed\"");
					temp2.add(exColorIW.get(tcId).get("Failed") +"");
					bucketdataArray.add(0,temp2.toString());
					
			}
			// The result set is closed only when the whole method succeeds. The exception path
			// does not reach this line.
			rs.close();

		} catch (Exception e) {
			Log.stackTraceLog(className, "bucket data", "", "","Exception:", e);
		}

		// ArrayList.toString joins the pre-formatted triples, giving text shaped like a JSON array
		// of arrays.
		return bucketdataArray.toString();
	}
	
	
	/**
	 * Holds the three counters for one group. int fields start at 0, so a new instance begins with
	 * every count at zero.
	 */
	class status{
		int passed;
		int failed;
		int not_tested;
	}
    
	/**
	 * One test plan row for the dashboard. Status always holds exactly one status element in this
	 * class.
	 */
	class testplanwise_DTO{
		
		public int lastrun;
		public String name;
		public String description;
		public int testplanid;
		ArrayList<status> Status;
	}
	
	/**
	 * this method used to know the testplan wise data like how many tc's has been passed or failed or 
	 * not tested under the each testplan_
	 * 
	 * input is query and the output is the testplan list as a json string 
	 *    
	 */
	public String testplanwise(String querys) {
		    ResultSet rs = null;
		    JsonObject j=new JsonObject ();
		    HashMap<String ,String> test_table = new HashMap<String ,String> ();
		    List<testplanwise_DTO> list=new ArrayList<testplanwise_DTO>();
		    ArrayList<status> sl=null;
		    testplanwise_DTO testplanwise;
		    status stat;
		try {
			
			Log.debugLog(className, "testplanwise", "", "", "testplanwise query: " + querys);
			rs=DBConnectionManager.executeQuery(querys);
			while(rs.next()) {
				
				// test_table records the names already seen. Its values, the first status of each
				// name, are never read.
				if (list.isEmpty() || !test_table.containsKey(rs.getString("name"))) {
					  testplanwise= new testplanwise_DTO();
					  sl=new  ArrayList<status>();
					  stat= new status();
					  testplanwise.name=rs.getString("name");
					  testplanwise.description=rs.getString("description");
					  testplanwise.lastrun= rs.getInt("lastrun");
					  testplanwise.testplanid= rs.getInt("testplanid");
						 // Each row adds one, whatever count column it has, so every row is
						 // treated as a single result. Any status that is not "Failed" is counted
						 // as passed.
						 if (rs.getString("status").equals("Failed")) {
							  stat.failed ++;
						 }else {
							 stat.passed++;
						 } 
					  sl.add(stat); 
					   testplanwise.Status=sl;
					  test_table.put(rs.getString("name"), rs.getString("status"));
				     list.add(testplanwise);
					  
				  }else {
					   // A linear scan by name finds the existing entry. With n plans, each row
					   // costs up to n comparisons.
					   for (int i = 0; i < list.size(); i++) {
						    
						   if(rs.getString("name").equals( (String) list.get(i).name) ){
							 
							    sl= new ArrayList<status>();
							    sl= (ArrayList<status>) list.get(i).Status;
							   if(rs.getString("status").equals("Failed")) {
								 
								   sl.get(0).failed ++;
							   }else 
						 sl.get(0).passed ++;
						      
						   }
					   }
					 
				  }
				
			}
			
			HashMap<String , Integer> count= new HashMap<String , Integer> ();
			int p;
			
			// Gives each test plan name its number of test cases. The total is keyed by name, so
			// two plans with the same name share the first total read.
			count=timewisecount();
			for (int i = 0; i < list.size(); i++) {
				  // A plan name missing from the totals unboxes null and throws. Entries already
				  // handled keep their values, and the rest keep not_tested 0.
				  p = (int) count.get(list.get(i).name);
				  sl= new ArrayList<status>();
				   sl= (ArrayList<status>) list.get(i).Status;
			    sl.get(0).not_tested = p-(sl.get(0).failed + sl.get(0).passed);
				      
				     if(sl.get(0).not_tested < 0)  sl.get(0).not_tested =0;
			  }
			
			
		}catch(Exception e) {
			Log.stackTraceLog(className, "testplanwise", "",
					"", "Exception:", e);
		}
		
		// Serialized outside the try block, so even after an exception the list built so far is
		// returned. It is a bare JSON array, not wrapped in an object like the sibling methods.
		return  new Gson().toJson(list);
		
	}
	
	
	public HashMap<String , Integer> timewisecount(){
		ResultSet rs = null;
        HashMap<String , Integer> count= new HashMap<String , Integer> ();
		try {	
			
			// The left outer join keeps plans with no test case records, and the CASE turns their
			// missing count into 0.
			String query= "select a.*, case when b.count is not null then b.count else 0 end as count from nttestplan_"+Config.getClientId()+" as a "
					+ "left outer join (select testplanid, count(*) from nttestplanrecord_"+Config.getClientId()+" group by testplanid) as b on a.id = b.testplanid";
			Log.debugLog(className, "testplancount", "", "", "timewisecount query: " + query);
			rs=DBConnectionManager.executeQuery(query);
			while (rs.next()) {
				 // When names repeat, only the first row's count is kept.
				 if(count.containsKey(rs.getString("name"))) {
					 
				 }else {
					 count.put(rs.getString("name"), rs.getInt("count"));
				    
			       }
			}
			
		}catch(Exception e) {
			Log.stackTraceLog(className, "testplancount", "",
					"", "Exception:", e);
		}
		
		return count;
	}
	
	public class pie_DTO {
		int testplanid;
		ArrayList<status> Status;
	}
	
	public String piewise(String wise, String releases, String testplanid, int bucket, String sort, String order) {
		// Built outside the try block, so a failure while building the query reaches the caller.
		String query = getdetail.dashboard_query1(wise, releases, testplanid, bucket, sort, order);
		String data = "";
		try {
			
			if(wise.equals("build")) {
				data = buildTwo(query, testplanid);
			}else if(wise.equals("testplan")) {
				data = testwise(query, testplanid);
			}else if(wise.equals("testcases")) {
				data = testcases(query);
			}else if(wise.equals("bucket")) {
				data = bucketdata(query);
			}else if(wise.equals("feature")) {
				data = featurewise(query);
			}else {
				// Any wise value not listed above, including "priority", is handled by piowise.
				data = piowise(query, testplanid, releases);
			}
		}catch(Exception e) {
			Log.stackTraceLog(className, "on click wise", "",
					"", "Exception:", e);
		}
		return data;
	}
	
	public String testwise(String querys, String testplanid) {
		ResultSet rs=null;
		JsonObject json= new JsonObject();
		 HashMap<Integer , String> testplan_table = new HashMap<Integer , String > ();
		 List<pie_DTO> list= new ArrayList<pie_DTO> ();
		 pie_DTO piedto= null;
		 ArrayList<status> status= null;
		 status stat= null;
		try {
			
			Log.debugLog(className, "", "piewise", "", "click_testplanwise " + querys);
			 rs=DBConnectionManager.executeQuery(querys);
			 while(rs.next()) {
				 
				// The list check is redundant with the map check, because both grow together.
				// Either way, the row updates an existing plan entry.
				if(!list.isEmpty() && testplan_table.containsKey(rs.getInt("testplanid"))) {
					
					for (int  i = 0; i < list.size(); i++) {
						if (rs.getInt("testplanid") == list.get(i).testplanid) {
							status=new ArrayList<status>();
							  status= list.get(i).Status;
							  if(rs.getString("status").equals("Failed")) {
								  // Unlike buildTwo and piowise, counts are added up here. Several
								  // rows with the same plan and status therefore sum together.
								  status.get(0).failed=status.get(0).failed+rs.getInt("count");
							  }else {
								  status.get(0).passed=status.get(0).passed+rs.getInt("count");
							  }
						}
						
					}
				}else{
					piedto= new pie_DTO();
	                 status= new  ArrayList<status>();
				      stat= new status();
				      piedto.testplanid=rs.getInt("testplanid");
				      if(rs.getString("status").equals("Failed")) {
				    	  stat.failed=rs.getInt("count");
				      }else {
				    	  stat.passed=rs.getInt("count");
				      }
				      status.add(stat);
				      piedto.Status=status;
				      testplan_table.put(rs.getInt("testplanid"),rs.getString("status"));
				      list.add(piedto);
					 
				 }
                  
			 }
			 for (int j = 0; j < list.size(); j++) {
				 
				  // Every entry uses the same testplanid argument, so each one gets the same
				  // total, and the count query runs once per entry. Example: a total of 40 with 4
				  // failed and 30 passed gives 6.
				  int p = piecount(testplanid);
				  status= new ArrayList<status>();
				  status= list.get(j).Status;
				  status.get(0).not_tested= p-(status.get(0).failed + status.get(0).passed);
				  if(status.get(0).not_tested<0) status.get(0).not_tested=0;
				 
			}
			 
			 json.addProperty("testplanwise", new Gson().toJson(list));
		}catch(Exception e) {
			Log.stackTraceLog(className, "testplanwise", "",
					"", "click_testplanwise", e);
		}
		return json.toString();
	}
	
	public int piecount(String testplanid) {
		ResultSet rs=null;
		int count=0;
		try {
			
			// Long.parseLong makes sure the id is numeric before it goes into the SQL. A
			// non-numeric id throws, and the method returns 0.
			String query= "select a.*, case when b.count is not null then b.count else 0 end as count from nttestplan_"+Config.getClientId()+" as a "
					+ "left outer join (select testplanid, count(*) from nttestplanrecord_"+Config.getClientId()+" group by testplanid) as b on a.id = b.testplanid where testplanid = " + Long.parseLong(testplanid);
			Log.debugLog(className, "", "piecount", "", "add url query: " + query);
			 rs=DBConnectionManager.executeQuery(query);
			 // If several rows come back, the last one's count wins. No rows means 0.
			 while(rs.next()) {
				 count=rs.getInt("count");
			 }
		}catch(Exception e) {
			Log.stackTraceLog(className, "piewisecount", "",
					"", "Exception:", e);
		}
		return count;
	}
	
	/**
	 * One priority row for the test plan dashboard. Status holds a single status element.
	 */
	class piowise_DTO {
		int priority;
		ArrayList<status> Status;
	}
	
	public String piowise(String querys, String testplanid, String releases) {
		ResultSet rs=null;
		 ArrayList<piowise_DTO> list= new ArrayList<piowise_DTO>();
		 HashMap<Integer, String> priority_tabale= new HashMap<Integer, String> ();
		 // Gives each priority the number of plan test cases that have no execution in the given
		 // releases. It is read before the try block and used directly as not_tested.
		 HashMap<Integer , Integer> nottestedcount= pcount(testplanid, releases);
		 JsonObject  j= new JsonObject();
		 piowise_DTO prioritydto=null;
		 status now=null;
		 ArrayList<status> status=null;
		try {
			
			Log.debugLog(className, "", "prioritywise", "", "click_prioritywise "+querys);
			
			 rs=DBConnectionManager.executeQuery(querys);
			 while(rs.next()) {
                
				// A later row for the same priority overwrites failed or passed instead of adding
				// to it.
				if(!list.isEmpty() && priority_tabale.containsKey(rs.getInt("priority"))) {
					for (int i = 0; i < list.size(); i++) {
                      if ( rs.getInt("priority")== list.get(i).priority) {
	
							 status= new ArrayList<status>();
							  status=  list.get(i).Status;
							  if (rs.getString("status").equals("Failed")) {
								  status.get(0).failed=rs.getInt("count");
							 }else {
								 status.get(0).passed=rs.getInt("count");
							 }
						 }
					}
				 }else { 
					  prioritydto= new piowise_DTO();
					 prioritydto.priority=rs.getInt("priority");
					 status= new ArrayList<status>();
					  now= new status();
					  now.not_tested=0;
					 
					 if(rs.getString("status").equals("Failed")) {
						  now.failed=rs.getInt("count");
					 }else {
						  now.passed  = rs.getInt("count");
					 }
					 // Priorities with no untested cases are missing from the map and keep
					 // not_tested 0. A priority that only has untested cases never gets an entry,
					 // because entries are only created from result rows.
					 if(nottestedcount.containsKey(rs.getInt("priority"))) {
						 now.not_tested= nottestedcount.get(rs.getInt("priority"));
					 }
					  status.add(now);
					  prioritydto.Status=status;
					  priority_tabale.put(rs.getInt("priority"), rs.getString("status"));
					  list.add(prioritydto);
				 }
			   
		    }  
			 j.addProperty("prioritywise", new Gson().toJson(list));
		}catch(Exception e) {
			Log.stackTraceLog(className, "prioritywise", "",
					"", "Exception:", e);
		}
		return j.toString();	
	}
	
	/**
	 * counts per priority the test cases of the testplan that have no execution in the given releases
	 */
	public HashMap<Integer , Integer> pcount(String testplanid, String releases){
		HashMap<Integer , Integer> count= new HashMap<Integer , Integer> ();
		ResultSet rs=null;
		try {
			
			// Parsed once so that the same numeric id is written into both places in the query.
			long planId = Long.parseLong(testplanid);
			// Subquery h holds the latest execution of each plan test case within the releases.
			// The left join with h.tcid IS NULL keeps the plan test cases that never ran. Joining
			// to the test case records then groups those cases by priority. A tcid without a
			// record row gives a NULL priority, and getInt reads it as 0.
			String query= "select priority,count(*)  from  nttestcaserecord_"+Config.getClientId()
					+ " g right outer join ( select k.tcid from nttestplanrecord_"+Config.getClientId()
					+ " k left outer join (SELECT a.status,a.testplanid,a.tcid,a.starttime FROM  nttestcaseexecutionhistory_"+Config.getClientId()
					+ "  a INNER JOIN ( SELECT tcid, MAX(starttime) maxDate,testplanid FROM nttestcaseexecutionhistory_"+Config.getClientId()
					+ "  B  where release In ("+quoteList(releases)+") and starttime>0 and testplanid="+planId+" GROUP BY tcid,testplanid) b on a.tcid = b.tcid AND a.starttime = b.maxDate and a.testplanid = b.testplanid) h on k.tcid  = h.tcid where k.testplanid = "
					+ planId+" and h.tcid is null group by k.tcid) l  on g.tcid = l.tcid  group by priority";
			Log.debugLog(className, "", "prioritywise", "", "priority_nt_testted_count " + query);
            rs= DBConnectionManager.executeQuery(query);
            while (rs.next()) {
				count.put(rs.getInt("priority"), rs.getInt("count"));
			}
			
		}catch(Exception e) {
			Log.stackTraceLog(className, "prioriy_notestted_count", "",
					"", "Exception:", e);
		}
		
		return count;	
	}
	
	/**
	 * One build row for a dashboard. Status holds a single status element.
	 */
	class buildtwo_DTO {
		int build;
		ArrayList<status> Status;
	}
	
	public String buildTwo(String querys, String testplanid) {
		ResultSet rs=null;
		JsonObject json= new JsonObject();
		 HashMap<Integer , String> bulid_table = new HashMap<Integer , String > ();
		 List<buildtwo_DTO> list= new ArrayList<buildtwo_DTO> ();
		 buildtwo_DTO builddto= null;
		 ArrayList<status> status= null;
		 status stat= null;
		try {
			
			Log.debugLog(className, "", "buildwise", "", "click_buildwise: " + querys);
			 rs=DBConnectionManager.executeQuery(querys);
			 while(rs.next()) {
                 
				// A later row for the same build overwrites the count instead of adding it, unlike
				// the summing in testwise.
				if(!list.isEmpty() && bulid_table.containsKey(rs.getInt("build"))) {
					
					for (int  i = 0; i < list.size(); i++) {
						if (rs.getInt("build") == list.get(i).build) {
							status=new ArrayList<status>();
							  status= list.get(i).Status;
							  if(rs.getString("status").equals("Failed")) {
								  status.get(0).failed=rs.getInt("count");
							  }else {
								  status.get(0).passed=rs.getInt("count");
							  }
						}
						
					}
				}else{
					builddto= new buildtwo_DTO();
					 builddto.build=rs.getInt("build");	
	                 status= new  ArrayList<status>();
				      stat= new status();
				      if(rs.getString("status").equals("Failed")) {
				    	  stat.failed=rs.getInt("count");
				      }else {
				    	  stat.passed=rs.getInt("count");
				      }
				      status.add(stat);
				      builddto.Status=status;
				      bulid_table.put(rs.getInt("build"),rs.getString("status"));
				      list.add(builddto);
					 
				 }
                  
			 }
			 // As in testwise, every build gets the total for the one test plan. Example: a plan
			 // total of 25 with 5 failed and 15 passed leaves 5 not tested in each build.
			 for (int j = 0; j < list.size(); j++) {
				 
				  int p = piecount(testplanid);
				  status= new ArrayList<status>();
				  status= list.get(j).Status;
				  status.get(0).not_tested= p-(status.get(0).failed + status.get(0).passed);
				  if(status.get(0).not_tested<0) status.get(0).not_tested=0;
				 
			}
			 
			 json.addProperty("buildwise", new Gson().toJson(list));
		}catch(Exception e) {
			Log.stackTraceLog(className, "buildwise", "",
					"", "Exception:", e);
		}
		return json.toString();
	}
	
	 /**
	  * One flat row of the test case listing. Most fields copy columns of the same name.
	  * testplanid comes from tpid and testplanname from name.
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
	
	public String testcases(String querys) {
		ResultSet rs=null;
		JsonObject j=new JsonObject();
		 ArrayList<testcases_DTO> list= new ArrayList<testcases_DTO>();
		 testcases_DTO testcaseobj;
		try {
			Log.debugLog(className, "testcases", "", "",
					"testcases query: " + querys);
			 rs=DBConnectionManager.executeQuery(querys);
			 while(rs.next()) {
				 testcaseobj= new  testcases_DTO();
				 testcaseobj.priority=rs.getInt("priority");
				 testcaseobj.errormessage=rs.getString("errormessage");
				 testcaseobj.sequence= rs.getString("sequence");
				 testcaseobj.testplanname=rs.getString("name");
				 testcaseobj.testplanid= rs.getInt("tpid");
				 testcaseobj.status=rs.getString("status");
				 testcaseobj.completesequence=rs.getString("completesequence");
				 testcaseobj.sidlist=NTUtils.getArrayValueFromDB(rs.getObject("sidlist"));
				 String errrot=rs.getString("errortype");
					Log.debugLog(className, "testcases", "", "",
							"testcases query:errorType:  " + errrot);
				 // Both SQL NULL and the literal text "null" are shown as "-".
				 if(errrot != null && !errrot.equals("null")) {
					 testcaseobj.errortype= errrot;
				 }else
				 testcaseobj.errortype="-";
				 testcaseobj.testrun= rs.getInt("testrun");
				 testcaseobj.tcid= rs.getInt("tcid");
				 // Takes the third segment of the script path. For example, "a/b/c/d" gives "c". A
				 // path with fewer than three segments throws. That ends the whole listing, and
				 // the method returns "{}".
				 testcaseobj.scriptname=rs.getString("scripturl").split("/")[2];
				 
				 Array array = rs.getArray("tag");
				 if (array != null) {
					 
					 // Gson serializes the JDBC Array object by reflection. The tags are then read
					 // from its "elements" field, so this depends on the driver's Array
					 // implementation having a field with that name.
					 JsonArray json2 = new JsonParser().parse(gson.toJson(array)).getAsJsonObject().get("elements").getAsJsonArray();
					 List<String> tags = new ArrayList<String>();
					
					 for(int k =0; k< json2.size(); k++) {
						 tags.add(json2.get(k).getAsString());
					 }
					 // Stored as List.toString, for example "[1, 2]". The result is plain text,
					 // not a JSON array, and a missing array becomes the text "null".
					 testcaseobj.tag= tags.toString();
					 
				 }else {
					 testcaseobj.tag="null";
				 }
				 
				 
				 list.add(testcaseobj);
				 
			 }
			 // Set only after the loop finishes, so any row failure leaves the result as "{}".
			 j.addProperty("testcases", new Gson().toJson(list));
			
		}catch(Exception e) {
			Log.stackTraceLog(className, "testcases", "",
					"", "Exception:", e);
		}
		return  j.toString();
		
	}
	
	public String bucketdata(String query) {
		ResultSet rs=null;
	     ArrayList<String> bucketdataArray = new ArrayList<String>();
		try {
			
			Log.debugLog(className, "", "buckettestplan", "",
						"bucket_testplan: " + query);
			 rs=DBConnectionManager.executeQuery(query);
			 while(rs.next()) {
				 ArrayList<String> temp1 = new ArrayList<String>();				 
				    temp1.add(rs.getInt("bucket1")+"");
				    temp1.add("\""+rs.getString("status")+"\"");
				    temp1.add(rs.getInt("count")+"");
				    // add(0, ...) prepends each row, so the output lists rows in reverse query
				    // order. Each row has the form [bucket, "status", count].
				    bucketdataArray.add(0,temp1.toString());
			 }
		}catch(Exception e) {
			Log.stackTraceLog(className, "bucket_testplan", "",
					"", "Exception:", e);
		}
		return bucketdataArray.toString();
	}
	
	
	/**
	 * One feature tag row for the dashboard. Status holds a single status element.
	 */
	class featurewise_dto {
	    String description;
	    String name;
	    int type;
		ArrayList<status> Status;
	}
	
	public String featurewise(String querys) {
		ResultSet rs = null;
		 Map<Integer, featurewise_dto> data= new HashMap<Integer, featurewise_dto>();
		 List<featurewise_dto> list= new ArrayList<featurewise_dto>();
		 JsonObject json = new JsonObject();
		 try {
		 
	 			Log.debugLog(className, "featurewise", "", "",
								"featurewisedata query: " + querys);
             rs=DBConnectionManager.executeQuery(querys);
             while(rs.next()) {
				// Rows are grouped by numeric tag id. Counts for the same tag are summed.
				// description, name and type come from the first row seen.
				if (data.containsKey(rs.getInt("tag"))) {
					ArrayList<status> sarray= new ArrayList<status>();
					  sarray=data.get(rs.getInt("tag")).Status;
					 if(rs.getString("status").equals("Failed")) {
						 sarray.get(0).failed=sarray.get(0).failed+rs.getInt("count");
					 }else {
						 sarray.get(0).passed=sarray.get(0).passed+rs.getInt("count");
					 }
				}else {
					featurewise_dto featurewis= new featurewise_dto();
				    status status= new status();
				    ArrayList<status> sarray= new ArrayList<status>();
				    featurewis.description=rs.getString("description");
					featurewis.name=rs.getString("name");
					featurewis.type=rs.getInt("type");
					 if(rs.getString("status").equals("Failed")) {
						  status.failed=rs.getInt("count");
					 }else {
						  status.passed=rs.getInt("count");
					 }
					 sarray.add(status);  
					 featurewis.Status= sarray;
					 data.put(rs.getInt("tag"), featurewis);
					 
				 }
            }
				 // Gives the number of test case records carrying each tag. A tag with results but
				 // no total unboxes null and throws, and the method returns "{}".
				 HashMap<Integer, Integer> totolcount = tagcount();
				 data.forEach((Integer k, featurewise_dto v) -> {
					   ArrayList<status> sarray= new  ArrayList<status>();
					   sarray=data.get(k).Status;
					    // Example: tag 7 with 30 records, 6 failed and 20 passed leaves 4 not
					    // tested, floored at zero.
					    sarray.get(0).not_tested=(totolcount.get(k))-(sarray.get(0).passed +sarray.get(0).failed);
					    if(sarray.get(0).not_tested < 0) sarray.get(0).not_tested=0;
				     });
				   json.addProperty("featurewise",new Gson().toJson(data));
	 }catch(Exception e) {
		 Log.stackTraceLog(className, "featurewise", "",
					"", "Exception:", e);
	 }
		return json.toString();
	}
	
	public HashMap<Integer, Integer> tagcount() {
        HashMap<Integer, Integer> list= new  HashMap<Integer, Integer>();
		try {
			
			// unnest makes a record with several tags count once for each tag. Unlike the priority
			// totals, this count has no addedtorepo filter.
			String query = "select count(*),unnest(tags) as tag  from nttestcaserecord_"+Config.getClientId()+" group by tag";
			Log.debugLog(className, "", "feature_total_count", "", "feature_total_count: " + query);
			 ResultSet rs=DBConnectionManager.executeQuery(query);
			 while(rs.next()) {
				list.put(rs.getInt("tag"), rs.getInt("count"));
			 }
		   
		}catch(Exception e) {
			Log.stackTraceLog(className, "feature_total_count", "",
					"", "Exception:", e);
		}
		
		
		return list;
	}
	
	
	public String featurewise_ddr(String wise,String release, int tag, int build, String sort, String order) {
		 String query="";
		 String data ="";
		// The query builder is called outside any try block here, so its exceptions reach the
		// caller. The grouping methods below catch their own.
		query = getdetail.featurewise_ddr(wise,release,tag,build,order,sort); 
		// Any wise value not listed falls through to the test case listing.
		if(wise.equals("build")) {
			data = build_featurewise(query,tag);
		}else if(wise.equals("priority")) {
			data= priority_featurewise(query,tag);
		}else if(wise.equals("bucket")) {
			data= feature_bucketdata(query);
		}else if(wise.equals("testplan")) {
			data= testplanwise(query);
		}else {
			data= testcases(query);
		}
		
		return data;
		
	}
	
	public String build_featurewise(String querys,int tag) {
		ResultSet rs=null;
		JsonObject json= new JsonObject();
		 List<buildtwo_DTO> list= new ArrayList<buildtwo_DTO> ();
		 HashMap<Integer , String> bulid_table = new HashMap<Integer , String > ();
		 buildtwo_DTO builddto= null;
		 ArrayList<status> status= null;
		 status stat= null;
		try {
			
			Log.debugLog(className, "", "buildwise", "", "click_buildwise: " + querys);
			 rs=DBConnectionManager.executeQuery(querys);
			 while(rs.next()) {
                 
				if(!list.isEmpty() && bulid_table.containsKey(rs.getInt("build"))) {
					
					for (int  i = 0; i < list.size(); i++) {
						if (rs.getInt("build") == list.get(i).build) {
							status=new ArrayList<status>();
							  status= list.get(i).Status;
							  if(rs.getString("status").equals("Failed")) {
								  status.get(0).failed=rs.getInt("count");
							  }else {
								  status.get(0).passed=rs.getInt("count");
							  }
						}
						
					}
				}else{
					builddto= new buildtwo_DTO();
					 builddto.build=rs.getInt("build");	
	                 status= new  ArrayList<status>();
				      stat= new status();
				      if(rs.getString("status").equals("Failed")) {
				    	  stat.failed=rs.getInt("count");
				      }else {
				    	  stat.passed=rs.getInt("count");
				      }
				      status.add(stat);
				      builddto.Status=status;
				      bulid_table.put(rs.getInt("build"),rs.getString("status"));
				      list.add(builddto);
				      
					 
				 }
                  
			 }
			 // Every build uses the same total, the record count for the selected tag. A tag
			 // missing from tagcount unboxes null and throws, and the method returns "{}".
			 HashMap<Integer, Integer> feature_count= tagcount();
			 int p;
			 for (int j = 0; j < list.size(); j++) {
				 
				  p = feature_count.get(tag);
				  status= new ArrayList<status>();
				  status= list.get(j).Status;
				  status.get(0).not_tested= p-(status.get(0).failed + status.get(0).passed);
				  if(status.get(0).not_tested<0) status.get(0).not_tested=0;
				 
			}
			 
			 json.addProperty("buildwise", new Gson().toJson(list));
		}catch(Exception e) {
			Log.stackTraceLog(className, "featurewise_buildwise", "",
					"", "Exception:", e);
		}
		return json.toString();
	}
	
	public String priority_featurewise(String querys,int tag) {
		ResultSet rs=null;
		 ArrayList<piowise_DTO> list= new ArrayList<piowise_DTO>();
		 HashMap<Integer, String> priority_tabale= new HashMap<Integer, String> ();
		 piowise_DTO prioritydto=null;
		 status now=null;
		 ArrayList<status> status=null;
		 // Read before the try block. If it comes back null because the count query failed, the
		 // lookup below throws inside the try, and the method returns "{}".
		 HashMap<Integer , Integer> totalcount= pddrtotalcount(tag);
		 JsonObject  j= new JsonObject();
		try {
			
			Log.debugLog(className, "", "feature_prioritywise", "", "feature_prioritywise "+querys);
			
			 rs=DBConnectionManager.executeQuery(querys);
			 while(rs.next()) {
                
				// A later row for the same priority overwrites failed or passed instead of summing
				// them.
				if(priority_tabale.containsKey(rs.getInt("priority"))) {
					for (int i = 0; i < list.size(); i++) {
                      if ( rs.getInt("priority")== list.get(i).priority) {
	
							 status= new ArrayList<status>();
							  status=  list.get(i).Status;
							  if (rs.getString("status").equals("Failed")) {
								  status.get(0).failed=rs.getInt("count");
							 }else {
								 status.get(0).passed=rs.getInt("count");
							 }
						 }
					}
				 }else { 
					  prioritydto= new piowise_DTO();
					 prioritydto.priority=rs.getInt("priority");
					 status= new ArrayList<status>();
					  now= new status();
					 
					 if(rs.getString("status").equals("Failed")) {
						  now.failed=rs.getInt("count");
					 }else {
						  now.passed  = rs.getInt("count");
					 }
					  status.add(now);
					  prioritydto.Status=status;
					  priority_tabale.put(rs.getInt("priority"), rs.getString("status"));
					  list.add(prioritydto);
				 }
			   
		    }  
			 
			 for (int j2 = 0; j2 < list.size(); j2++) {
				  // The total is the number of repository cases that have both this tag and this
				  // priority. A priority with results but no total unboxes null and throws.
				  int p= totalcount.get(list.get(j2).priority);
				  status= new ArrayList<status>();
				  status= list.get(j2).Status;
				  status.get(0).not_tested= p-(status.get(0).failed + status.get(0).passed);
			}
			 j.addProperty("prioritywise", new Gson().toJson(list));
		}catch(Exception e) {
			Log.stackTraceLog(className, "featurewise_prioritywise", "",
					"", "Exception:", e);
		}
		return j.toString();	
	}
	
	public HashMap<Integer , Integer> pddrtotalcount(int tag){
		HashMap<Integer , Integer> piowise_total= new HashMap<Integer , Integer> ();
		ResultSet rs=null;
		String query="";
		try {
			
			   // Expands each repository record into one row per tag. It then keeps rows for the
			   // requested tag and counts them per priority.
			   query= "select priority,count(*) from (select priority,unnest(tags) as tag from nttestcaserecord_"+Config.getClientId()+" where addedtorepo=1)h where tag="+tag+" group by h.priority";
			Log.debugLog(className, "", "pddrtotalcount", "", "pddrtotalcount: " + query);
            rs= DBConnectionManager.executeQuery(query);
            while (rs.next()) {
				piowise_total.put(rs.getInt("priority"), rs.getInt("count"));
			}
			
		}catch(Exception e) {
			Log.stackTraceLog(className, "pddrtotalcount", "",
					"", "Exception:", e);
			return null;
		}
		
		return piowise_total;	
	}
	
	public String feature_bucketdata(String query) {
		ResultSet rs=null;
	     ArrayList<String> bucketdataArray = new ArrayList<String>();
		try {
			
			Log.debugLog(className, "", "bucketfeature", "",
						"bucket_feature: " + query);
			 rs=DBConnectionManager.executeQuery(query);
			 while(rs.next()) {
				 ArrayList<String> temp1 = new ArrayList<String>();				 
				    temp1.add(rs.getInt("bucket1")+"");
				    temp1.add("\""+rs.getString("status")+"\"");
				    temp1.add(rs.getInt("count")+"");
				    // Same reversed [bucket, "status", count] layout as bucketdata.
				    bucketdataArray.add(0,temp1.toString());
			 }
		}catch(Exception e) {
			Log.stackTraceLog(className, "bucket_feature", "",
					"", "Exception:", e);
		}
		return bucketdataArray.toString();
	}
	
	
	public String priority_ddr(String wise, String releases, int priority, int bucket, String sort ,String order) {
		// Unlike the other dispatchers, any unrecognized wise value leads to no query call on the
		// result, and the method returns the empty string.
		String query= getdetail.priority_ddr_query(wise, releases, priority, bucket, sort, order);
		String data="";
		try {
			
			if(wise.equals("build")) {
				// Passes the selected priority as the second argument. priority_buildDDR uses it
				// as the key for its total.
				data= priority_buildDDR(query, priority);
			}else if(wise.equals("feature")){
				data= featurewise(query);
			}else if(wise.equals("testcases")) {
				data=testcases(query);
			}else if(wise.equals("bucket")) {
				data=priority_bucketdataDDR(query);
			}else if(wise.equals("testplan")){
				data= testplanwise(query);
			}
		}catch(Exception e) {
			Log.stackTraceLog(className, "priority_ddr", "",
					"", "Exception:", e);
		}
		
		return data;
	}
	
	public String priority_buildDDR(String query, int build) {
		ResultSet rs=null;
		JsonObject  json= new JsonObject();
		List<buildtwo_DTO> list= new ArrayList<buildtwo_DTO> ();
		 HashMap<Integer , String> bulid_table = new HashMap<Integer , String > ();
		 buildtwo_DTO builddto= null;
		 ArrayList<status> status= null;
		 status stat= null;
		try {
			
	 			Log.debugLog(className, "", "priority_buildDDR", "", "priority_buildDDR: " + query);
			 rs= DBConnectionManager.executeQuery(query);
			 while(rs.next()) {
				 if (!list.isEmpty() && bulid_table.containsKey(rs.getInt("build"))) {
					  for (int i = 0; i < list.size(); i++) {
						if (rs.getInt("build") == list.get(i).build) {
							status=new ArrayList<status>();
							
							  status= list.get(i).Status;
							  if(rs.getString("status").equals("Failed")) {
								  status.get(0).failed= rs.getInt("count");
							  }else 
								  status.get(0).passed=rs.getInt("count");
							}
					    }
				 }else {
					 builddto= new buildtwo_DTO();
					 builddto.build=rs.getInt("build");
					 status= new ArrayList<status>();
					 stat=new status();
					 if(rs.getString("status").equals("Failed")) {
						  stat.failed=rs.getInt("count");
					}else {
						 stat.passed=rs.getInt("count");
					}
					 status.add(stat);
					 builddto.Status=status;
					 bulid_table.put(rs.getInt("build"), rs.getString("status"));
					 list.add(builddto);
				 }
				 
			 }
			 
			 // Gives repository test case counts per priority. Every build row takes the total of
			 // the single priority passed in.
			 HashMap<Integer, Integer> feature_count= priority_DDR_Count();
			 int p;
			 for (int j = 0; j < list.size(); j++) {
				 
				  // For example, priority 2 with 18 cases and a build with 4 failed and 10 passed
				  // gives 4 not tested.
				  p = feature_count.get(build);
				  status= new ArrayList<status>();
				  status= list.get(j).Status;
				  status.get(0).not_tested= p-(status.get(0).failed + status.get(0).passed);
				  if(status.get(0).not_tested<0) status.get(0).not_tested=0;
				 
			}
			 json.addProperty("buildwise", new Gson().toJson(list));
		}catch(Exception e) {
			Log.stackTraceLog(className, "priority_buildDDR", "",
					"", "Exception:", e);
		}
		
		
		
		return json.toString();
	}
	
	public HashMap<Integer, Integer> priority_DDR_Count(){
		ResultSet rs=null;
		HashMap<Integer, Integer> list= new  HashMap<Integer, Integer>();
		try {
			
			// Only test cases with addedtorepo = 1 are counted, grouped by priority.
			String query = "select count(*),priority  from nttestcaserecord_"+Config.getClientId()+" where addedtorepo=1  group by priority";
			Log.debugLog(className, "", "priority_DDR_Count", "", "priority_DDR_Count: " + query);
			 rs=DBConnectionManager.executeQuery(query);
			 while(rs.next()) {
				list.put(rs.getInt("priority"), rs.getInt("count"));
			 }
		   
		}catch(Exception e) {
			Log.stackTraceLog(className, "", "priority_DDR_Count", "",
					"Exception:", e);
		}
		return list;
	
	}
	
	public String priority_bucketdataDDR(String query) {
		ResultSet rs=null;
	     ArrayList<String> bucketdataArray = new ArrayList<String>();
		try {
			
			Log.debugLog(className, "", "priority_bucketdataDDR", "",
						"priority_bucketdataDDR:" + query);
			 rs=DBConnectionManager.executeQuery(query);
			 while(rs.next()) {
				 ArrayList<String> temp1 = new ArrayList<String>();				 
				    temp1.add(rs.getInt("bucket1")+"");
				    temp1.add("\""+rs.getString("status")+"\"");
				    temp1.add(rs.getInt("count")+"");
				    // Same reversed [bucket, "status", count] layout as bucketdata.
				    bucketdataArray.add(0,temp1.toString());
			 }
		}catch(Exception e) {
			Log.stackTraceLog(className, "priority_bucketdataDDR", "",
					"", "Exception:", e);
		}
		return bucketdataArray.toString();
	}
	
	
	public String build_ddr(String wise, String releases, int build) {
		// Built outside the try block. An unrecognized wise value returns the empty string.
		String query = getdetail.build_ddr_query(wise, releases, build);
		String data="";
		try {
			
			if(wise.equals("feature")) {
				data = featurewise(query);
			}else if(wise.equals("testcases")) {
				data=testcases(query);
			}else if(wise.equals("testplan")) {
				data=testplanwise(query);
			}else if(wise.equals("priority")) {
				data=buildddr_prioritywise(query,build);
			}
			
		}catch(Exception e) {
			Log.stackTraceLog(className, "build_DDR", "",
					"", "Exception:", e);
		}
		return data; 
		
	}
	
	public String buildddr_prioritywise(String query, int build) {
		ResultSet rs=null;
		JsonObject  j= new JsonObject();
		ArrayList<piowise_DTO> list=new ArrayList<piowise_DTO>();
		HashMap<Integer, String> priority_tabale= new HashMap<Integer, String> ();
		 piowise_DTO prioritydto=null;
		 status now=null;
		 ArrayList<status> status=null;
		 // Read before the try block. If the count query failed it is null, and the lookup in the
		 // final loop throws inside the try, which leaves "{}".
		 HashMap<Integer , Integer> totalcount= builddr_prioritytotalcount(build);
		
		try {
			
			Log.debugLog(className, "", "buildddr_prioritywise", "", "buildddr_prioritywise:" + query);
			 rs=DBConnectionManager.executeQuery(query);
			 while(rs.next()) {
                
				if(priority_tabale.containsKey(rs.getInt("priority"))) {
					for (int i = 0; i < list.size(); i++) {
                      if ( rs.getInt("priority")== list.get(i).priority) {
	
							 status= new ArrayList<status>();
							  status=  list.get(i).Status;
							  if (rs.getString("status").equals("Failed")) {
								  status.get(0).failed=rs.getInt("count");
							 }else {
								 status.get(0).passed=rs.getInt("count");
							 }
						 }
					}
				 }else { 
					  prioritydto= new piowise_DTO();
					 prioritydto.priority=rs.getInt("priority");
					 status= new ArrayList<status>();
					  now= new status();
					 
					 if(rs.getString("status").equals("Failed")) {
						  now.failed=rs.getInt("count");
					 }else {
						  now.passed  = rs.getInt("count");
					 }
					  status.add(now);
					  prioritydto.Status=status;
					  priority_tabale.put(rs.getInt("priority"), rs.getString("status"));
					  list.add(prioritydto);
					
				 }
			}
			 for (int j2 = 0; j2 < list.size(); j2++) {
				  // A priority present in the results but missing from the totals unboxes null and
				  // throws.
				  int p= totalcount.get(list.get(j2).priority);
				  status= new ArrayList<status>();
				  status= list.get(j2).Status;
				  status.get(0).not_tested= p-(status.get(0).failed + status.get(0).passed);
			}
			 j.addProperty("prioritywise", new Gson().toJson(list));
		
		}catch(Exception e) {
			Log.stackTraceLog(className, "buildddr_prioritywise", "",
					"", "Exception:", e);
			
		}
		return j.toString();
		
	}
	
	public HashMap<Integer, Integer> builddr_prioritytotalcount(int build){
		HashMap<Integer, Integer> count = new HashMap<Integer, Integer> ();
		ResultSet rs=null;
		String query="";
		try {
			// The join counts execution history rows of this build, not distinct test cases. A
			// test case run twice in the build adds two to its priority.
			query="select count(*),priority from (select * from nttestcaserecord_"+ Config.getClientId()+")a,(Select * from nttestcaseexecutionhistory_"+Config.getClientId()+""
					+ ")b where b.tcid=a.tcid and b.build="+build+" group by priority";
			
			Log.debugLog(className, "", "builddr_prioritytotalcount", "", "builddr_prioritytotalcount: " + query);
		    rs=DBConnectionManager.executeQuery(query);
			while (rs.next()) {
				
				count.put(rs.getInt("priority"), rs.getInt("count"));
			}
			
		}catch(Exception e) {
			Log.stackTraceLog(className, "builddr_prioritytotalcount", "",
					"", "Exception:", e);
			return null;
		}
		
		return count;
		
	}
	
	public String testrundetails(String release, String supertr, int build, int priority) {
		ResultSet rs=null;
		String data="";
		String query = getdetail.testrundetails_query(release, supertr, build, priority);
		JsonArray array= new JsonArray();
		
		 // The formatter and the Date built from it only feed the console print. The JSON uses
		 // ExecutionDateTime below.
		 SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy");
		
		try {
			
			Log.debugLog(className, "", "testrundetails", "", "testrundetails_query:" + query);
			rs = DBConnectionManager.executeQuery(query);
			while (rs.next()) {
				JsonObject object = new JsonObject();
				// starttime holds seconds, which is why the formatted JSON value multiplies it by
				// 1000.
				int timestamp = rs.getInt("starttime");
				Date d = new Date(timestamp);

				System.out.println("the formatetd date is" + sdf.format(d));
				
				object.addProperty("testrun", rs.getInt("supertr"));
				object.addProperty("errormessage", rs.getString("errormessage"));
				object.addProperty("testplanname", rs.getString("name"));
				object.addProperty("errortype", rs.getString("errortype"));
				object.addProperty("build", rs.getInt("build"));
				object.addProperty("status", rs.getString("status"));
				object.addProperty("duration", rs.getInt("duration"));
				// Converts seconds to milliseconds and formats them as MM/dd/yy HH:mm:ss at the
				// system's GMT offset.
				object.addProperty("starttime", ExecutionDateTime.convertDateTimeStampToFormattedString(rs.getLong("starttime")*1000, "MM/dd/yy HH:mm:ss", ExecutionDateTime.getSystemTimeZoneGMTOffset()));
				array.add(object);
				
			}
			if(array==null) return null;
			
		}catch(Exception e) {
			Log.stackTraceLog(className, "testrundetails", "",
					"", "Exception:", e);
			// Null instead of an empty array tells the caller that the query failed.
			return null;
		}
		
		return array.toString();
		
	}
	
	  public String tdetails(int tr) {
	        ResultSet rs= null;
	        JsonArray array= new JsonArray();
	        String query="";
	            try {
	                   // One JSON object per execution row that matches the given run number. No
	                   // match gives "[]". A failure gives null.
	                   query = "select testrunname, totaltestcase from nttestplanexecution_"+Config.getClientId()+" where netstormtr =" + tr;
	                   Log.debugLog(className, "", "tdetails", "",
	                               "testrundetails_query:" + query);
	                  rs = DBConnectionManager.executeQuery(query);
	               
	                while (rs.next()) {
	                    JsonObject object= new JsonObject();
	                   object.addProperty("totaltestcase", rs.getInt("totaltestcase"));
	                   object.addProperty("testrunname", rs.getString("testrunname"));
	                   array.add(object);
	                  
	               }
	            
	            }catch(Exception e) {
	                   Log.stackTraceLog(className, "tdetails", "",
	                           "", "Exception:", e);
	                return null;
	            }
	            
	        return array.toString();
	    }
	
}
