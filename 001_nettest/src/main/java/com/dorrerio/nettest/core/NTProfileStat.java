/*
 * Stores and reads execution profiles in per-client database tables whose names end with
 * Config.getClientId(): a profile row plus its browser, host-mapping and keyword/script rows, and
 * a rules lookup on the test plan table. addProfile and updateProfile take a JSON object holding
 * ntexecutionprofile, ntprofilebrowser and ntprofilehostmapping arrays, an optional keyword string
 * that itself holds JSON, and Prescript/PostScript values. Both build SQL text, doubling quotes
 * through escapeLiteral, and run it through DBConnectionManager. Child rows find their profile
 * through a subquery on the profile name, so the profile row must be written or renamed before
 * them. The read methods fill the inner holder classes and call the per-profile helpers once for
 * each profile row, and every query's duration is logged.
 */
package com.dorrerio.nettest.core;

import com.dorrerio.nettest.util.Config;
import com.dorrerio.nettest.util.DBConnectionManager;
import com.dorrerio.nettest.util.Log;
import com.dorrerio.nettest.util.NTQueryUtils;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;

public class NTProfileStat {
	/**
	 * Tag passed to the Log calls; some debug lines in the two child-row helpers, and every log
	 * call in ruledata, use the literal "NTprofile" instead.
	 */
	String className = "NTProfileStat";

	/**
	 * Adds a profile with its browser, host and keyword rows. The result is true on every path
	 * that returns, except after a logged SQLException, which gives false.
	 */
	public boolean addProfile(String json_data) {
		Log.debugLog(className,"addProfile","","","Method start"+ json_data);
		Connection con = null;
		PreparedStatement pst = null;
		ResultSet rs = null;
		JsonArray  jsonArray_data= null;
		JsonArray jsonArray_data2=null;
		JsonArray jsonArray_data3=null;
		JsonParser jsonParser = new JsonParser();
        String executionProfileName = null;
        String prescript = "";
        String postscript = "";
		JsonObject keywords = null;
		String query = "";
		
		try {
			// The input must be a JSON object text. Malformed text or a non-object top level
			// throws a Gson exception or a ClassCastException, and neither is caught here, because
			// only SQLException is handled below.
			JsonObject js = (JsonObject) jsonParser.parse(json_data);
			
			jsonArray_data = (JsonArray) js.get("ntexecutionprofile");
			jsonArray_data2 = (JsonArray) js.get("ntprofilebrowser");
			jsonArray_data3 = (JsonArray) js.get("ntprofilehostmapping");
			
			if(js.get("keyword")!=null)
			{
			 // The "keyword" value is a string whose text is itself JSON, so it is parsed a second
			 // time; for example the string {"k":"v"} becomes an object with one entry.
			 keywords = new JsonParser().parse(js.get("keyword").getAsString()).getAsJsonObject();
			}
			
			Log.debugLog(className,"addProfile","","","prescript"+js.get("Prescript"));
			// Scripts are taken only when both keys are present. With just one of them, both
			// variables stay at the initial "".
			if(js.get("Prescript")!=null && js.get("PostScript")!=null ){
				prescript = js.get("Prescript").getAsString();
			    postscript = js.get("PostScript").getAsString();
				
			}
						
			
			if (jsonArray_data != null) {
                // Only the first element's name is kept, and every browser, host and keyword row
                // below is attached to that profile.
                JsonObject jsonObject = (JsonObject) jsonArray_data.get(0);
               	executionProfileName = jsonObject.get("name").getAsString(); // saving the profile name for further use				
            }
		

			// If the "ntexecutionprofile" array is absent, jsonArray_data is null and size()
			// throws a NullPointerException that this method does not catch. The same holds for
			// the other two arrays in the loops that follow, and rows inserted before the throw
			// stay in place.
			for (int i = 0; i < jsonArray_data.size(); i++) {
				JsonObject jsonObject = (JsonObject) jsonArray_data.get(i);

				// Text fields are escaped and placed inside quotes. The boolean and the two ints
				// are written as bare SQL literals, for example true, 2, 1.
				query = "INSERT INTO ntexecutionprofile_"+
                      Config.getClientId()+" (name, description, browserMode, parallelExecution,executionorder) values ('" + 
                      escapeLiteral(jsonObject.get("name").getAsString()) + "', '" + 
                      escapeLiteral(jsonObject.get("description").getAsString()) + "', " + 
                      jsonObject.get("browserMode").getAsBoolean() + ", " + 
                      jsonObject.get("parallelExecution").getAsInt() + ", "+jsonObject.get("executionorder").getAsInt()+")";
				long q1StTime = System.currentTimeMillis();
				rs = DBConnectionManager.insertQuery(query);
				long q1EnTime = System.currentTimeMillis();
				Log.queryDurationLog(className,"addProfile Data1",-1, q1EnTime - q1StTime, query);
			}
			
			// This loop runs after the profile inserts so that the name subquery can find the row
			// just written.
			for (int i = 0; i < jsonArray_data2.size(); i++) {
				JsonObject jsonObject = (JsonObject) jsonArray_data2.get(i);

				// profileid comes from a scalar subquery on the saved name rather than from a
				// generated key. If no profile has that name, the subquery yields NULL for
				// profileid.
				query = "INSERT INTO ntprofilebrowser_"+
                        Config.getClientId()+" (profileid, browsername, browserid, percentage) values ((select id from ntexecutionprofile_"+
                        Config.getClientId()+" where name = '"+escapeLiteral(executionProfileName)+"'), '"+
                        escapeLiteral(jsonObject.get("browsername").getAsString()) + "', "+
                        jsonObject.get("browserid").getAsInt() + ", "+
                        jsonObject.get("percentage").getAsInt() + ")";
				long q1StTime = System.currentTimeMillis();
                rs = DBConnectionManager.insertQuery(query);
                long q1EnTime = System.currentTimeMillis();
				Log.queryDurationLog(className,"addProfile Data2",-1, q1EnTime - q1StTime, query);
			}
			
			// Host mappings follow the same pattern as the browser rows and depend on the same
			// name lookup.
			for (int i = 0; i < jsonArray_data3.size(); i++) {
				JsonObject jsonObject = (JsonObject) jsonArray_data3.get(i);

				query = "INSERT INTO ntprofilehostmapping_"+
						Config.getClientId()+" (profileid, recordedHost, actualhost) values ((select id from ntexecutionprofile_"+
						Config.getClientId() +" where name = '"+escapeLiteral(executionProfileName)+"'), '"+
						escapeLiteral(jsonObject.get("recordedHost").getAsString())+"', '"+
						escapeLiteral(jsonObject.get("actualhost").getAsString())+"')";
				long q1StTime = System.currentTimeMillis();
                rs = DBConnectionManager.insertQuery(query);
                long q1EnTime = System.currentTimeMillis();
				Log.queryDurationLog(className,"addProfile Data3",-1, q1EnTime - q1StTime, query);
			}
			
			// The keyword row is written when the keyword object has at least one entry, or when
			// both scripts are non-empty. When neither script key was supplied, both variables
			// still hold the same "" literal they started with, so the reference comparison treats
			// them as empty.
			if ((keywords!=null && keywords.entrySet().size()>0)|| (postscript!=null && prescript!=null && postscript!="" && prescript!="")) {
				 // String.valueOf on a null keywords object gives the text "null". That text is
				 // what the keyword column receives when only the scripts trigger this insert;
				 // otherwise it receives the object's compact JSON text.
				 query = "INSERT INTO ntprofilekeywords_"+Config.getClientId()+" (profileid, keyword ,prescript,postscript) "
						+ "values ((select id from ntexecutionprofile_"+Config.getClientId()+" where name = '"+escapeLiteral(executionProfileName)+"'), '"+escapeLiteral(String.valueOf(keywords))+"','"+escapeLiteral(prescript)+"','"+escapeLiteral(postscript)+"')";
				Log.debugLog(className,"addProfile", "", "", "keywordList query: "+query);
					long q1StTime = System.currentTimeMillis();
					rs = DBConnectionManager.insertQuery(query);
					long q1EnTime = System.currentTimeMillis();
					Log.queryDurationLog(className,"addProfile Data4",-1, q1EnTime - q1StTime, query);
			}
			
		} catch (SQLException e) {
			Log.stackTraceLog(className,"addProfile","","","Exception:",e);
			return false;
		} finally {
			NTQueryUtils.closeDBResources(con, pst, rs);
		}

		return true;
	}
	
	/**
	 * Holds one profile as returned by getProfile and getProfileById, copied column by column. It
	 * is an inner, non-static class, so each instance is tied to an NTProfileStat object, which
	 * the read methods supply implicitly.
	 */
	public class Ntexecutionprofile {
	        public int id;
	        public String name;
	        public String description;
	        public boolean browserMode;
	        public int parallelExecution;
	        public int executionOrder;
	        /**
	         * browsers and hosts are null when the helper's query threw, and empty when the
	         * profile has no such rows.
	         */
	        public ArrayList<Ntprofilebrowser> browsers;
	        public ArrayList<Ntprofilehostmapping> hosts;
	        /**
	         * keyword is JSON text. getProfile sets it to "{}" when the profile has no keyword
	         * row.
	         */
	        public String keyword;
	        public String prescript;
	        public String postscript;


	    public Ntexecutionprofile() {
	      }

	   
	  }
	/**
	 * Holds one browser row of a profile; percentage is read as an int.
	 */
	public class Ntprofilebrowser{
			 public Ntprofilebrowser() {
		        }

			 public int profileid;
		     public String browsername;
	         public int browserid;
	         public int percentage;
	
	 }
	
	 /**
	  * Holds one host-mapping row: the recorded and actual host strings stored for a profile.
	  */
	 public class Ntprofilehostmapping{
		 public Ntprofilehostmapping() {
		        }

		     public int profileid;
		     public String recordedHost;
	         
	         public String actualhost;
       
     }

	  /**
	   * Because of the inner join, a profile with no ntprofilekeywords row gives an empty list
	   * even though the profile exists, and a profile with several keyword rows gives one entry
	   * per row. On SQLException the entries collected so far are returned.
	   */
	  public ArrayList<Ntexecutionprofile> getProfileById(int id) {
			Log.debugLog(className,"getProfile","","","Method start");
			Connection con = null;
			PreparedStatement pst = null;
			ResultSet rs = null;
			ArrayList<Ntexecutionprofile> ntexecutionprofiles = new ArrayList<Ntexecutionprofile>();
			Ntexecutionprofile ntexecutionprofile = null;
			
			try {
				// id is an int, so it is concatenated without quotes.
				String query = "SELECT  * FROM ntexecutionprofile_"+ Config.getClientId() +" a inner join ntprofilekeywords_"+Config.getClientId()+" b on a.id=b.profileid where a.id = "+ id;
				Log.debugLog(className,"getProfile","","","query:"+ query);
				long q1StTime = System.currentTimeMillis();
				rs = DBConnectionManager.executeQuery(query);
				long q1EnTime = System.currentTimeMillis();
				
				Log.queryDurationLog(className,"getProfileById", -1, q1EnTime - q1StTime, query);

				while (rs.next()) {
					ntexecutionprofile = new Ntexecutionprofile();
					// The id is read once and reused for the two child lookups, each of which runs
					// its own query for every row here.
					int	id_ = rs.getInt("id");
					ntexecutionprofile.id =id_;
					ntexecutionprofile.name = rs.getString("name");
					ntexecutionprofile.description = rs.getString("description");
					ntexecutionprofile.browserMode = rs.getBoolean("browserMode");
					ntexecutionprofile.parallelExecution= rs.getInt("parallelExecution");
					ntexecutionprofile.executionOrder= rs.getInt("executionorder");
					ntexecutionprofile.browsers = getNtProfileBrowserData(id_);
					ntexecutionprofile.hosts = getNtProfileHostMappingData(id_);
					ntexecutionprofile.keyword=rs.getString("keyword");
					ntexecutionprofile.prescript=rs.getString("prescript");
					ntexecutionprofile.postscript=rs.getString("postscript");
					ntexecutionprofiles.add(ntexecutionprofile);
				}

			} catch (SQLException e) {
				Log.stackTraceLog(className,"getProfile","","","Exception:",e);
			} finally {
				NTQueryUtils.closeDBResources(con, pst, rs);
			}
			return ntexecutionprofiles;	
		}
	  
	  /**
	   * Lists all profiles. The _DefaultProfile row is created first when the lookup finds no row
	   * with that name.
	   */
	  public ArrayList<Ntexecutionprofile> getProfile() {
		Log.debugLog(className,"getProfile","","","Method start");
		Connection con = null;
		PreparedStatement pst = null;
		ResultSet rs = null;
		ArrayList<Ntexecutionprofile> ntexecutionprofiles = new ArrayList<Ntexecutionprofile>();
		Ntexecutionprofile ntexecutionprofile = null;

		try {

			String query = "SELECT * FROM ntexecutionprofile_" + Config.getClientId() + " WHERE name = '_DefaultProfile'";

		    Log.debugLog(className, "getProfile", "", "", "query:" + query);
	        long q1StTime = System.currentTimeMillis();
		    rs = DBConnectionManager.executeQuery(query);
		    long q1EnTime = System.currentTimeMillis();
		    Log.queryDurationLog(className, "getProfile", -1, q1EnTime - q1StTime, query);

			// Make sure the default profile exists before listing
			if (!rs.next()) {
				 Log.debugLog(className, "createDefaultProfile", "", "", "Query Started to create _DefaultProfile");
                 // createDefaultProfile logs its own failures and its result is ignored, so the
                 // listing query runs either way.
                 createDefaultProfile();

			}
			
			// The LEFT JOIN keeps profiles that have no keyword row, with null prescript and
			// postscript. The keyword column is not selected here; it is fetched per profile by
			// getKeywors, which supplies "{}" when the row is missing.
			String query2 = "SELECT ep.id, ep.name, ep.description, ep.browsermode, ep.parallelexecution, ep.executionorder,"
					+ " pk.prescript, pk.postscript FROM ntexecutionprofile_" + Config.getClientId() + " ep LEFT JOIN "
					+ "ntprofilekeywords_" + Config.getClientId() + " pk ON ep.id = pk.profileid;";

			Log.debugLog(className, "getProfile", "", "", "query:" + query2);
			 q1StTime = System.currentTimeMillis();
			rs = DBConnectionManager.executeQuery(query2);
			 q1EnTime = System.currentTimeMillis();
			Log.queryDurationLog(className, "getProfile data1", -1, q1EnTime - q1StTime, query2);

			while (rs.next()) {
				ntexecutionprofile = new Ntexecutionprofile();
				int id = rs.getInt("id");
				ntexecutionprofile.id = id;
				ntexecutionprofile.name = rs.getString("name");
				ntexecutionprofile.description = rs.getString("description");
				ntexecutionprofile.browserMode = rs.getBoolean("browserMode");
				ntexecutionprofile.parallelExecution = rs.getInt("parallelExecution");
				ntexecutionprofile.executionOrder = rs.getInt("executionorder");
				ntexecutionprofile.browsers = getNtProfileBrowserData(id);
				ntexecutionprofile.hosts = getNtProfileHostMappingData(id);
				ntexecutionprofile.keyword = getKeywors(id);
				ntexecutionprofile.prescript = rs.getString("prescript");
				ntexecutionprofile.postscript = rs.getString("postscript");
				ntexecutionprofiles.add(ntexecutionprofile);
			}

		} catch (SQLException e) {
			Log.stackTraceLog(className, "getProfile", "", "", "Exception:", e);
		} finally {
			NTQueryUtils.closeDBResources(con, pst, rs);
		}
		return ntexecutionprofiles;
	}
  
    /**
     * Inserts the fixed default row with browserMode true, parallelExecution 1 and executionorder
     * 1. It always returns null, and an SQLException is only logged.
     */
    private Ntexecutionprofile createDefaultProfile() {
		Connection con = null;
		PreparedStatement pst = null;
		ResultSet rs = null;
		Log.debugLog(className, "createDefaultProfile", "", "", "Method start");
		try {
			String query = "INSERT INTO ntexecutionprofile_" + Config.getClientId()
					+ " (name, description, browserMode, parallelExecution, executionorder) "
					+ "VALUES ('_DefaultProfile', 'Default Profile Description', true, 1, 1)";

		long q1StTime = System.currentTimeMillis();
		rs = DBConnectionManager.insertQuery(query);
		long q1EnTime = System.currentTimeMillis();
		Log.queryDurationLog(className, "createDefaultProfile", -1, q1EnTime - q1StTime, query);
		} catch (SQLException e) {
			Log.stackTraceLog(className, "createDefaultProfile", "", "", "Exception:", e);
		} finally {
			NTQueryUtils.closeDBResources(con, pst, rs);
		}
		return null;
	}
	  /**
	   * Returns "{}" when the profile has no keyword row or when any exception is thrown. With
	   * several rows the last one read wins, and a row whose keyword is SQL NULL makes the method
	   * return null.
	   */
	  private String getKeywors(int id)
	   {
	     String keyword = "{}";
	     ResultSet rs = null;
	     try
	     {
	       String query = "SELECT keyword FROM ntprofilekeywords_" + Config.getClientId() + " where profileid = " + id;
	       
	       long q1StTime = System.currentTimeMillis();
	       rs = DBConnectionManager.executeQuery(query);
	       long q1EnTime = System.currentTimeMillis();
	       
	       Log.queryDurationLog(className, "getKeywors", -1, q1EnTime - q1StTime, query);
	       while (rs.next())
	         keyword = rs.getString("keyword");
	     }
	     catch (Exception e)
	     {
	       Log.stackTraceLog(className, "getKeywors", "", "", "Exception:", e);
	     }
	     finally
	     {
	       NTQueryUtils.closeDBResources(null, null, rs);
	     }
	     return keyword;
	   }
	  /**
	   * Returns a list that is empty when no rows match, or null when any exception is thrown. The
	   * normal return sits inside the try block, so the finally block still closes the result set
	   * first.
	   */
	  private ArrayList<Ntprofilebrowser> getNtProfileBrowserData(int id)
	   {
	     Log.debugLog("NTprofile", "getNtProfileBrowserData", "", "", "start");
	     ResultSet rs = null;
	     try
	     {
	       ArrayList<Ntprofilebrowser> ntprofilebrowsers = new ArrayList<Ntprofilebrowser>();
	       Ntprofilebrowser ntprofilebrowser = null;
	       
	       String query = "SELECT * FROM ntprofilebrowser_" + Config.getClientId() + " where profileid = " + id;
	       Log.debugLog("NTprofile", "getNtProfileBrowserData", "", "", "query:" + query);
	       long q1StTime = System.currentTimeMillis();
	       rs = DBConnectionManager.executeQuery(query);
	       long q1EnTime = System.currentTimeMillis();
	       
	       Log.queryDurationLog(className, "getNtProfileBrowserData", -1, q1EnTime - q1StTime, query);
	       // Each row is copied into a new holder. profileid repeats the id that was passed in,
	       // because the query filters on it.
	       while (rs.next())
	       {
	         Log.debugLog("NTprofile", "getNtProfileBrowserData", "", "", "rs not null");
	         ntprofilebrowser = new Ntprofilebrowser();
	         ntprofilebrowser.profileid = rs.getInt("profileid");
	         ntprofilebrowser.browsername = rs.getString("browsername");
	         ntprofilebrowser.browserid = rs.getInt("browserid");
	         ntprofilebrowser.percentage = rs.getInt("percentage");
	         ntprofilebrowsers.add(ntprofilebrowser);
	       }
	       return ntprofilebrowsers;
	     }
	     catch (Exception e)
	     {
	       Log.stackTraceLog(className, "getNtProfileBrowserData", "", "", "Exception:", e);
	     }
	     finally
	     {
	       NTQueryUtils.closeDBResources(null, null, rs);
	     }
	     return null;
	   }
	  /**
	   * Behaves like getNtProfileBrowserData: an empty list when there are no rows, and null after
	   * an exception.
	   */
	  private ArrayList<Ntprofilehostmapping> getNtProfileHostMappingData(int id)
	   {
	     Log.debugLog("NTprofile", "getNtProfileHostMappingData", "", "", "start");
	     ResultSet rs = null;
	     try
	     {
	       ArrayList<Ntprofilehostmapping> ntprofilehostmappings = new ArrayList<Ntprofilehostmapping>();
	       Ntprofilehostmapping ntprofilehostmapping = null;
	       String query = "SELECT * FROM ntprofilehostmapping_" + Config.getClientId() + " where profileid = " + id;
	       long q1StTime = System.currentTimeMillis();
	       rs = DBConnectionManager.executeQuery(query);
	       long q1EnTime = System.currentTimeMillis();
	       
	       Log.queryDurationLog(className, "getNtProfileHostMappingData", -1, q1EnTime - q1StTime, query);
	       while (rs.next())
	       {
	         ntprofilehostmapping = new Ntprofilehostmapping();
	         ntprofilehostmapping.profileid = rs.getInt("profileid");
	         // This read uses "recordedhost" while the inserts name the column recordedHost. JDBC
	         // column labels in getters are case-insensitive, so both refer to the same column.
	         ntprofilehostmapping.recordedHost = rs.getString("recordedhost");
	         ntprofilehostmapping.actualhost = rs.getString("actualhost");
	         
	         ntprofilehostmappings.add(ntprofilehostmapping);
	       }
	       return ntprofilehostmappings;
	     }
	     catch (Exception e)
	     {
	       Log.stackTraceLog(className, "getNtProfileHostMappingData", "", "", "Exception:", e);
	     }
	     finally
	     {
	       NTQueryUtils.closeDBResources(null, null, rs);
	     }
	     return null;
	   }
	  
	   /**
	    * Returns true when at least one nttestplanexecution row refers to the profile id. It
	    * returns false when no row refers to it or when the query throws.
	    */
	   public boolean checkProfileID(int id)
	   {
	     Log.debugLog(className, "checkProfileID", "", "", "method start");
	     Connection con = null;
	     PreparedStatement pst = null;
	     ResultSet rs = null;
	     try
	     {
	       String query = "SELECT * FROM nttestplanexecution_" + Config.getClientId() + " WHERE profileid = " + id;
	       Log.debugLog(className, "checkProfileID", "", "", "query:" + query);
	       long q1StTime = System.currentTimeMillis();
	       rs = DBConnectionManager.executeQuery(query);
	       long q1EnTime = System.currentTimeMillis();
	       
	       Log.queryDurationLog(className, "checkProfileID", -1, q1EnTime - q1StTime, query);
	       if (rs.next())
	       {
	         Log.debugLog(className, "checkProfileID", "", "", "Profile is Used in TestPlan");
	         // Returning from inside the try block still runs the finally block, which closes the
	         // result set.
	         return true;
	       }
	     }
	     catch (Exception e)
	     {
	       Log.stackTraceLog(className, "checkProfileID", "", "", "Exception:", e);
	       return false;
	     }
	     finally
	     {
	       NTQueryUtils.closeDBResources(con, pst, rs);
	     }
	     return false;
	   }
	  
	  /**
	   * Removes the profile row and then its browser and host rows. Keyword rows are left in
	   * place. Returns true when every delete ran, and false after a logged exception.
	   */
	  public boolean deleteProfile(int id)
		{
			Log.debugLog(className,"deleteProfile","","","method start");
			Connection con=null;
			PreparedStatement pst=null;
			ResultSet rs=null;
			try
			{
				// The profile row is deleted first. If that delete throws, the browser and host
				// rows are left untouched; if a later delete throws, the earlier deletes stay
				// done.
				String query = "DELETE from ntexecutionprofile_"+ Config.getClientId() +" where id = "+id;
				Log.debugLog(className,"deleteProfile","","","query:"+query);
				long q1StTime = System.currentTimeMillis();
				DBConnectionManager.updateQuery(query);
				long q1EnTime = System.currentTimeMillis();
				Log.queryDurationLog(className,"deleteProfile data1",-1, q1EnTime - q1StTime, query);

				 query = "DELETE from ntprofilebrowser_"+ Config.getClientId() +" where profileid = "+id;
				 q1StTime = System.currentTimeMillis();
				 DBConnectionManager.updateQuery(query);
			 q1EnTime = System.currentTimeMillis();
			Log.queryDurationLog(className,"deleteProfile data2",-1, q1EnTime - q1StTime, query);


			query = "DELETE from ntprofilehostmapping_"+ Config.getClientId() +" where profileid = "+id;
			q1StTime = System.currentTimeMillis();
			DBConnectionManager.updateQuery(query);
				q1EnTime = System.currentTimeMillis();
				Log.queryDurationLog(className,"deleteProfile data3",-1, q1EnTime - q1StTime, query);

			}
			catch(Exception e)
			{
				Log.stackTraceLog(className,"deleteProfile","","","Exception:",e);
				return false;
			}
			finally
			{
				NTQueryUtils.closeDBResources(con, pst, rs);
			}
			return true;
		}
		
	  /**
	   * Rewrites a profile from the same JSON shape as addProfile, except that each profile
	   * element must also carry an "id". It returns false only after an SQLException; other
	   * exceptions propagate, including a NullPointerException when json_data is null.
	   */
	  public boolean updateProfile(String json_data)
	   {
	     Log.debugLog(className, "updateProfile", "", "", "json_data" + json_data);
	     Log.debugLog(className, "updateProfile", "", "", "Method start");
	     Connection con = null;
	     PreparedStatement pst = null;
	     ResultSet rs = null;
	     JsonArray jsonArray_data = null;
	     JsonArray jsonArray_data2 = null;
	     JsonArray jsonArray_data3 = null;
	     JsonParser jsonParser = new JsonParser();
	     JsonObject js = null;
	     int profileId=0;
	     String execName="";
	     String prescript = "";
         String postscript = "";
	     JsonObject keywords = null;
	     try
	     {
	       // An empty string leaves js null, so the js.has call just below throws a
	       // NullPointerException, which is not caught.
	       if (!json_data.equals(""))
	       {
	         js = (JsonObject)jsonParser.parse(json_data);
	       }
	       // Each script is read independently here, unlike addProfile, which takes scripts only
	       // when both keys are present.
	       if(js.has("Prescript"))
	        {
	         prescript = js.get("Prescript").getAsString();
	        }
	       if(js.has("PostScript"))
	        {
		     postscript = js.get("PostScript").getAsString();
	        }
	       jsonArray_data = (JsonArray)js.get("ntexecutionprofile");
	       jsonArray_data2 = (JsonArray)js.get("ntprofilebrowser");
	       jsonArray_data3 = (JsonArray)js.get("ntprofilehostmapping");
	       if(js.get("keyword")!=null)
	       {
	      	keywords = new JsonParser().parse(js.get("keyword").getAsString()).getAsJsonObject();
	       }
	       if(jsonArray_data!=null)
	       {
	    	 // The first element's name and id drive the child inserts and the keyword updates
	    	 // below.
	    	 execName=jsonArray_data.get(0).getAsJsonObject().get("name").getAsString();
	         profileId=jsonArray_data.get(0).getAsJsonObject().get("id").getAsInt();
	       }
	       
	       
	       // For each profile element, its columns are updated by id, and then its browser and
	       // host rows are deleted so that they can be rebuilt from the request arrays.
	       for (int i = 0; i < jsonArray_data.size(); i++)
	       {
	         JsonObject jsonObject = (JsonObject)jsonArray_data.get(i);
	         String query = "UPDATE ntexecutionprofile_" + Config.getClientId() + " SET name ='" + escapeLiteral(jsonObject.get("name").getAsString()) + "' ," + 
	           "description ='" + escapeLiteral(jsonObject.get("description").getAsString()) + "' , " + 
	           "browserMode=" + jsonObject.get("browserMode").getAsBoolean() + " , " + 
	           "parallelExecution=" + jsonObject.get("parallelExecution").getAsInt() + " ," + 
	           " executionorder=" + jsonObject.get("executionorder").getAsInt() + " " + 
	           "where id =" + jsonObject.get("id").getAsInt();
	         Log.debugLog(className, "updateProfile", "", "", "query: " + query);
	         
	         long q1StTime = System.currentTimeMillis();
	         DBConnectionManager.updateQuery(query);
	         long q1EnTime = System.currentTimeMillis();
	         
	         Log.queryDurationLog(className, "updateProfile data1", -1, q1EnTime - q1StTime, query);

	         // Old child rows are removed by id. Only the rows listed in the request are re-added
	         // below, so a browser or host left out of the request is dropped from the profile.
	         String q1 = "DELETE from ntprofilebrowser_" + Config.getClientId() + " where profileid = " + jsonObject.get("id").getAsInt();
	         Log.debugLog(className, "updateProfile", "", "", "query q1 -" + q1);
	     
	         q1StTime = System.currentTimeMillis();
	         DBConnectionManager.updateQuery(q1);
	         q1EnTime = System.currentTimeMillis();
	         
	         Log.queryDurationLog(className, "updateProfile data2", -1, q1EnTime - q1StTime, q1);
	         
	         String q2 = "DELETE from ntprofilehostmapping_" + Config.getClientId() + " where profileid = " + jsonObject.get("id").getAsInt();
	         Log.debugLog(className, "updateProfile", "", "", "query q2 -" + q2);
	         q1StTime = System.currentTimeMillis();
	         DBConnectionManager.updateQuery(q2);
	         q1EnTime = System.currentTimeMillis();
	         
	         Log.queryDurationLog(className, "updateProfile data3", -1, q1EnTime - q1StTime, q2);
	       }
	       
	       // The replacement rows look up profileid by execName, and they run after the UPDATE
	       // above. For example, renaming profile "A" to "B" sets execName to "B", which the
	       // UPDATE has already written, so the lookup finds the row.
	       for (int i = 0; i < jsonArray_data2.size(); i++)
	       {
	         JsonObject jsonObject = (JsonObject)jsonArray_data2.get(i);
	         String query = "INSERT INTO ntprofilebrowser_" + Config.getClientId() + " (profileid, browsername, browserid, percentage) values ((select id from ntexecutionprofile_" + Config.getClientId() + " where name = '"+escapeLiteral(execName)+"'), '" + escapeLiteral(jsonObject.get("browsername").getAsString()) + "', " + jsonObject.get("browserid").getAsInt() + ", '" + jsonObject.get("percentage").getAsInt() + "')";
	         
	         long q1StTime = System.currentTimeMillis();
	         rs = DBConnectionManager.executeQuery(query);
	         long q1EnTime = System.currentTimeMillis();
	         
	         Log.queryDurationLog(className, "updateProfile  ntprofilebrowser_", -1, q1EnTime - q1StTime, query);
	       }
	       // Host mappings are re-added the same way, using the same name lookup as the browser
	       // rows.
	       for (int i = 0; i < jsonArray_data3.size(); i++)
	       {
	         JsonObject jsonObject = (JsonObject)jsonArray_data3.get(i);
	         String query = "INSERT INTO ntprofilehostmapping_" + Config.getClientId() + " (profileid, recordedHost, actualhost) values ((select id from ntexecutionprofile_" + Config.getClientId() + " where name = '"+escapeLiteral(execName)+"'), '" + escapeLiteral(jsonObject.get("recordedHost").getAsString()) + "', '" + escapeLiteral(jsonObject.get("actualhost").getAsString()) + "')";
	         
	         long q1StTime = System.currentTimeMillis();
	         rs = DBConnectionManager.executeQuery(query);
	         long q1EnTime = System.currentTimeMillis();
	         
	         Log.queryDurationLog(className, "updateProfile  ntprofilehostmapping_", -1, q1EnTime - q1StTime, query);
	       }
	       // This is an UPDATE only. When the profile has no ntprofilekeywords row, no row changes
	       // and none is created, so the keywords given for that profile are not stored.
	       if (keywords!=null)
	       {
	         String query = "UPDATE  ntprofilekeywords_" + Config.getClientId() + " set keyword = '" + escapeLiteral(String.valueOf(keywords)) + "' where profileid = " + profileId;
	         Log.debugLog(className, "updateProfile", "", "", "query update keyword -" + query);
	         long q1StTime = System.currentTimeMillis();
	         rs = DBConnectionManager.insertQuery(query);
	         long q1EnTime = System.currentTimeMillis();
	         
	         Log.queryDurationLog(className, "updateProfile  ntprofilekeywords_", -1, q1EnTime - q1StTime, query);
	       }
	       // Both variables start as "" and only ever receive strings from getAsString, so this
	       // test holds whenever it is reached. A script key left out of the JSON therefore
	       // overwrites the stored script with "".
	       if ((prescript!=null)||(postscript!=null))
	        {
	         String query = "UPDATE ntprofilekeywords_" + Config.getClientId() + " set prescript = '" + escapeLiteral(prescript) + "',postscript = '" + escapeLiteral(postscript) + "'"
	                        		 +" where profileid = " + profileId;
	         Log.debugLog(className, "updateProfile", "", "", "query update presecript -" + query);
	         long q1StTime = System.currentTimeMillis();
	         rs = DBConnectionManager.insertQuery(query);
	         long q1EnTime = System.currentTimeMillis();
	         
	         Log.queryDurationLog(className, "updateProfile  ntprofilekeywords_", -1, q1EnTime - q1StTime, query);
	        }
	     }
	     catch (SQLException e)
	     {
	       Log.stackTraceLog(className, "updateProfile", "", "", "Exception:", e);
	       return false;
	     }
	     finally
	     {
	       NTQueryUtils.closeDBResources(con, pst, rs);
	     }
	     return true;
	   }
	   /**
	    * Doubles each single quote so that the value can sit inside a quoted SQL literal; for
	    * example it's becomes it''s. null is returned as null, and string concatenation then
	    * writes it as the text null.
	    */
	   private static String escapeLiteral(String value) {
		   return value == null ? null : value.replace("'", "''");
	   }

	   /**
	    * Returns the rules text of the nttestplan row whose id is testnum. It returns "[]" when no
	    * row matches or when the query throws, and null when the row's rules column is SQL NULL.
	    */
	   public String ruledata(int testnum) {
			Log.debugLog("NTprofile", "ruledata", "", "", "start");
			
			try
			{
				String query="SELECT rules FROM nttestplan_"+Config.getClientId()+" WHERE id = "+testnum;
				Log.debugLog("NTprofile","ruledata","","","query: "+query);
				long q1StTime = System.currentTimeMillis();
				ResultSet rs=DBConnectionManager.executeQuery(query);
				long q1EnTime = System.currentTimeMillis();
				Log.queryDurationLog("NTprofile","ruledata", -1, q1EnTime - q1StTime, query);

				if(rs.next())
				{
					Log.debugLog("NTprofile", "ruledata", "", "", "rs not null");
					return rs.getString("rules");
				}
			}
			catch(Exception e)
			{
				Log.stackTraceLog("NTprofile","ruledata","","","Exception:",e);
			}
			return "[]";
		}
}
