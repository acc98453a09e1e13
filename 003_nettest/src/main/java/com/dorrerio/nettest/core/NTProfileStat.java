/*
 * Stores and reads test execution profiles in per-client tables, whose names end in
 * Config.getClientId(). A profile is one row, plus browser rows, host-mapping rows and one keyword
 * row holding JSON text. addProfile and updateProfile take a JSON object with the arrays
 * "ntexecutionprofile", "ntprofilebrowser" and "ntprofilehostmapping", plus an optional "keyword"
 * string that itself holds JSON. Child rows get their profile id either from a subselect on the
 * first profile record's name or, for updated keywords, from that record's id. The two getters
 * build Ntexecutionprofile objects and call the private helpers once per profile row to attach
 * browsers, hosts and keyword. SQL text is built by concatenation: strings pass through escapeSql,
 * and numbers and booleans come from the typed JSON getters.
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
   * Tag passed to Log in most methods; the browser and host helpers use the literal "NTprofile"
   * for their debug lines instead.
   */
  String className = "NTProfileStat";

  /**
   * One ntexecutionprofile row with its child data attached; browsers and hosts are null when
   * their helper query throws, and keyword holds raw JSON text rather than a parsed object.
   */
  public class Ntexecutionprofile {
    public int id;
    public String name;
    public String description;
    public boolean browserMode;
    public int parallelExecution;
    public int executionOrder;
    public ArrayList<Ntprofilebrowser> browsers;
    public ArrayList<Ntprofilehostmapping> hosts;
    public String keyword;

  }

  /**
   * One browser assigned to a profile, read from the ntprofilebrowser table, with its percentage
   * as a whole number.
   */
  public class Ntprofilebrowser {
    public int profileid;
    public String browsername;
    public int browserid;
    public int percentage;
  }

  /**
   * One mapping from a recorded host name to the host used in its place, for the profile in
   * profileid.
   */
  public class Ntprofilehostmapping {
    public int profileid;
    public String recordedHost;
    public String actualhost;
  }

  // Doubles single quotes so a value can be placed inside a quoted SQL literal.
  private static String escapeSql(String value) {
    // Example: it's becomes it''s, which SQL reads back as it's inside '...'; null passes through
    // and is concatenated as the text null.
    return value == null ? null : value.replace("'", "''");
  }

  /**
   * Inserts the profile rows first, then the browser, host and keyword rows that look up the new
   * profile id by name, and returns true unless an SQLException is thrown; conn and ps are never
   * assigned here, only rs.
   */
  public boolean addProfile(String profileData) {
    Log.debugLog(className, "addProfile", "", "", "Method start");
    Connection conn = null;
    PreparedStatement ps = null;
    ResultSet rs = null;
    String q1;
    String q2;
    String q3;
    String q4;
    JsonParser parser = new JsonParser();
    JsonObject jsonobj = null;
    JsonObject keywordJson = null;
    String profileName = null ;
    try {
      // The casts require a top-level JSON object and JSON arrays under these keys; a
      // ClassCastException or parse error is not caught by the SQLException handler and reaches
      // the caller.
      jsonobj = (JsonObject) parser.parse(profileData);
        JsonArray profile = (JsonArray) jsonobj.get("ntexecutionprofile");
      JsonArray browser = (JsonArray) jsonobj.get("ntprofilebrowser");
      JsonArray hosts = (JsonArray) jsonobj.get("ntprofilehostmapping");


      if(jsonobj.get("keyword") != null){
        // The keyword value is a string containing JSON, so it is parsed a second time; for
        // example "{\"tag\": 1}" becomes an object whose toString gives {"tag":1}, and that text
        // is what gets stored.
        keywordJson = new JsonParser().parse(jsonobj.get("keyword").getAsString()).getAsJsonObject();
      }

      if(profile != null){
        // Only the first record's name is kept; every browser, host and keyword row below links to
        // the profile with that name, even if several profile records are sent.
        profileName = profile.get(0).getAsJsonObject().get("name").getAsString();
      }
      
      
      for (int i = 0; i < profile.size(); i++) {
        JsonObject profileRecord = (JsonObject) profile.get(i);

        // The id column is not listed, so the database assigns it; for example, with client id 7,
        // name p1, description d, browserMode true, parallelExecution 2 and executionorder 1, this
        // gives INSERT INTO ntexecutionprofile_7 (...) values ('p1', 'd', true, 2, 1).
        q1 = "INSERT INTO ntexecutionprofile_"+Config.getClientId()+" (name, description, browserMode, parallelExecution,executionorder) values "
            + "(" + "'" + escapeSql(profileRecord.get("name").getAsString()) + "', " + "'"
            + escapeSql(profileRecord.get("description").getAsString()) + "', "
            + profileRecord.get("browserMode").getAsBoolean() + ", "
            + profileRecord.get("parallelExecution").getAsInt()+ ", "+profileRecord.get("executionorder").getAsInt()+ ")";

       // rs is overwritten on each call, so the finally block only sees the last result set.
       rs =  DBConnectionManager.insertQuery(q1);
      }

      // These inserts must run after the profile insert above, because profileid is filled by a
      // subselect on ntexecutionprofile by name and finds nothing before that row exists.
      for (int i = 0; i < browser.size(); i++) {
        JsonObject browserRecord = (JsonObject) browser.get(i);

        q2 =
            "INSERT INTO ntprofilebrowser_"+Config.getClientId()+" (profileid, browsername, browserid, percentage) values"
                + " (" + "(select id from ntexecutionprofile_"+Config.getClientId()+" where name " + "= " + "'"
                + escapeSql(profileName) + "')" + ", " + "'"
                + escapeSql(browserRecord.get("browsername").getAsString()) + "', " + browserRecord.get("browserid").getAsInt()
                + ", " + browserRecord.get("percentage").getAsInt()  + ")";
        rs=  DBConnectionManager.insertQuery(q2);
      }

      // Same name-based link as the browser rows; each host record gives one row mapping
      // recordedHost to actualhost.
      for (int i = 0; i < hosts.size(); i++) {
        JsonObject hostRecord = (JsonObject) hosts.get(i);

        q3 =
            "INSERT INTO ntprofilehostmapping_"+Config.getClientId()+" (profileid, recordedHost, actualhost) values"
                + " (" + "(select id from ntexecutionprofile_"+Config.getClientId()+" where name " + "= " + "'"
                + escapeSql(profileName) + "')" + ", " + "'" + escapeSql(hostRecord.get("recordedHost").getAsString()) + "', " + "'"
                + escapeSql(hostRecord.get("actualhost").getAsString()) + "'" + ")";
        
        rs =  DBConnectionManager.insertQuery(q3);

        
      }

      if(keywordJson != null){
        // The keyword object is stored as its compact JSON text, escaped for the quoted literal,
        // in one row linked by profile name.
        q4 = "INSERT INTO ntprofilekeywords_"+Config.getClientId()+" (profileid, keyword) values"
                + " (" + "(select id from ntexecutionprofile_"+Config.getClientId()+" where name " + "= " + "'"
                + escapeSql(profileName) + "')" + ", " + "'" + escapeSql(keywordJson.toString()) + "'" + ")";
              
          Log.debugLog(className, "addProfile", "", "", "keywordList query: "+q4);
          rs =  DBConnectionManager.insertQuery(q4);
      }
    } catch (SQLException e) {
      // Only SQLException leads to false; rows inserted before the failure stay in place, since
      // nothing here rolls them back.
      Log.stackTraceLog(className, "addProfile", "", "", "Exception:", e);

      return false;
    } finally {

      NTQueryUtils.closeDBResources(conn, ps, rs);
    }

    return true;
  }

  /**
   * Uses a left join so that a profile without a keyword row is still returned, with keyword null;
   * if a profile has several keyword rows, it appears once per row.
   */
  public ArrayList<Ntexecutionprofile> getProfileById(int profileId) {
    Log.debugLog(className, "getProfile", "", "", "Method start");
    Connection conn = null;
    PreparedStatement ps = null;
    ResultSet rs = null;
    ArrayList<Ntexecutionprofile> profile = new ArrayList<Ntexecutionprofile>();
    try {
      String query = "SELECT  * FROM ntexecutionprofile_"+Config.getClientId()+" a left join ntprofilekeywords_"+Config.getClientId()+" b on a.id=b.profileid"+" where a.id" + " = " + profileId;
      Log.debugLog(className, "getProfile", "", "", "query:" + query);

      rs = DBConnectionManager.executeQuery(query);
      // At most one profile matches the id, but each match still costs two more queries, for its
      // browsers and its hosts.
      while (rs.next()) {

        Ntexecutionprofile profileobj = new Ntexecutionprofile();
          
        profileobj.id = rs.getInt("id");
        profileobj.name = rs.getString("name");
        profileobj.description = rs.getString("description");
        profileobj.browserMode = rs.getBoolean("browserMode");
        profileobj.parallelExecution = rs.getInt("parallelExecution");
        profileobj.executionOrder = rs.getInt("executionorder");

          profileobj.browsers = getNtProfileBrowserData(profileobj.id);
          profileobj.hosts = getNtProfileHostMappingData(profileobj.id);
          // Unlike getProfile, which falls back to "{}", a missing keyword here leaves the field
          // null.
          profileobj.keyword = rs.getString("keyword"); 

        
        

        profile.add(profileobj);
        
      } 
    } catch (SQLException e) {
      Log.stackTraceLog(className, "getProfile", "", "", "Exception:", e);
      // On SQLException the profiles built so far are returned, so the caller cannot tell an empty
      // result from a failed query.
      return profile;
    }

    finally {

      NTQueryUtils.closeDBResources(conn, ps, rs);
    }
    return profile;

  }

  /**
   * Returns every profile for the current client, making three extra queries per profile for
   * browsers, hosts and keyword.
   */
  public ArrayList<Ntexecutionprofile> getProfile() {
    Log.debugLog(className, "getProfile", "", "", "Method start");
    Connection conn = null;
    PreparedStatement ps = null;
    ResultSet rs = null;
    ArrayList<Ntexecutionprofile> profile = new ArrayList<Ntexecutionprofile>();
    try {
      // No ORDER BY clause, so the list comes back in whatever order the database returns.
      String query = "SELECT  * FROM ntexecutionprofile_"+Config.getClientId();
      Log.debugLog(className, "getProfile", "", "", "query:" + query);

      rs = DBConnectionManager.executeQuery(query);
      while (rs.next()) {

        Ntexecutionprofile profileobj = new Ntexecutionprofile();

        profileobj.id = rs.getInt("id");
        profileobj.name = rs.getString("name");
        profileobj.description = rs.getString("description");
        profileobj.browserMode = rs.getBoolean("browserMode");
        profileobj.parallelExecution = rs.getInt("parallelExecution");
        profileobj.executionOrder = rs.getInt("executionorder");
        profileobj.browsers = getNtProfileBrowserData(profileobj.id);
        profileobj.hosts = getNtProfileHostMappingData(profileobj.id);
        profileobj.keyword = getKeywors(profileobj.id);

        profile.add(profileobj);

      }
    } catch (SQLException e) {
      Log.stackTraceLog(className, "getProfile", "", "", "Exception:", e);
      return profile;
    }

    finally {

      NTQueryUtils.closeDBResources(conn, ps, rs);
    }
    return profile;

  }

  /**
   * Returns the keyword text of the last matching row, or "{}" when there is none; every exception
   * is logged and swallowed, and the value reached so far is returned.
   */
  private String getKeywors(int profileid) {
      ResultSet rs = null;
    String query = null;
    String keyword = "{}";
      try {
          query = "SELECT keyword FROM ntprofilekeywords_"+Config.getClientId()+" where profileid = "+profileid;
          rs = DBConnectionManager.executeQuery(query);
          while (rs.next()) {
              // A NULL keyword column overwrites the default, so the result can be null.
              keyword = rs.getString("keyword");
          }
      }catch (Exception e) {
          Log.stackTraceLog(className, "getKeywors", "", "", "Exception:", e);
      } finally {
          NTQueryUtils.closeDBResources(null, null, rs);
      }
      return keyword;
  }

  /**
   * Returns an empty list when the profile has no browsers and null on any exception; callers
   * store the result directly in Ntexecutionprofile.browsers.
   */
  private ArrayList<Ntprofilebrowser> getNtProfileBrowserData(int profileid) {
    Log.debugLog("NTprofile", "getNtProfileBrowserData", "", "", "start");
    ResultSet rs = null;
    String query = null;
    try {
      ArrayList<Ntprofilebrowser> records = new ArrayList<Ntprofilebrowser>();
      query = "SELECT * FROM ntprofilebrowser_"+Config.getClientId()+" where profileid = " + profileid;
      Log.debugLog("NTprofile", "getNtProfileBrowserData", "", "", "query:" + query);
      rs = DBConnectionManager.executeQuery(query);
      while (rs.next()) {
        Log.debugLog("NTprofile", "getNtProfileBrowserData", "", "", "rs not null");
        Ntprofilebrowser profileobj = new Ntprofilebrowser();
        profileobj.profileid = rs.getInt("profileid");
        profileobj.browsername = rs.getString("browsername");
        profileobj.browserid = rs.getInt("browserid");
        profileobj.percentage = rs.getInt("percentage");
        records.add(profileobj);
      }
      return records;
    } catch (Exception e) {
      Log.stackTraceLog(className, "getNtProfileBrowserData", "", "", "Exception:", e);
      return null;
    } finally {
      NTQueryUtils.closeDBResources(null, null, rs);
    }

  }

  /**
   * Same contract as the browser helper: an empty list when there are no rows, and null when any
   * exception occurs.
   */
  private ArrayList<Ntprofilehostmapping> getNtProfileHostMappingData(int profileid) {
    Log.debugLog("NTprofile", "getNtProfileHostMappingData", "", "", "start");
    ResultSet rs = null;
    String query = null;
    try {
      ArrayList<Ntprofilehostmapping> records = new ArrayList<Ntprofilehostmapping>();
      query = "SELECT * FROM ntprofilehostmapping_"+Config.getClientId()+" where profileid = " + profileid;
      rs = DBConnectionManager.executeQuery(query);
      while (rs.next()) {

        Ntprofilehostmapping profileobj = new Ntprofilehostmapping();
        profileobj.profileid = rs.getInt("profileid");
        // JDBC column labels are matched case-insensitively, so "recordedhost" reads the
        // recordedHost column used by the inserts.
        profileobj.recordedHost = rs.getString("recordedhost");
        profileobj.actualhost = rs.getString("actualhost");
        records.add(profileobj);
      }
      return records;
    } catch (Exception e) {
      Log.stackTraceLog(className, "getNtProfileHostMappingData", "", "", "Exception:", e);
      return null;
    } finally {
      NTQueryUtils.closeDBResources(null, null, rs);
    }
  }

  /**
   * Runs three separate deletes by id, parent first and then the browser and host rows, and
   * returns false if any of them throws.
   */
  public boolean deleteProfile(int profileId) {
    Log.debugLog(className, "deleteProfile", "", "", "method start");
    Connection conn = null;
    PreparedStatement ps = null;
    ResultSet rs = null;

    try {
      String query = "DELETE from ntexecutionprofile_"+Config.getClientId()+" where id = " + profileId;
      Log.debugLog(className, "deleteProfile", "", "", "query:" + query);

      DBConnectionManager.updateQuery(query);
      DBConnectionManager.updateQuery("DELETE from ntprofilebrowser_"+Config.getClientId()+" where profileid = " + profileId);
      DBConnectionManager.updateQuery("DELETE from ntprofilehostmapping_"+Config.getClientId()+" where profileid = " + profileId);
    } catch (Exception e) {
      Log.stackTraceLog(className, "deleteProfile", "", "", "Exception:", e);

      return false;
    }

    finally {

      NTQueryUtils.closeDBResources(conn, ps, rs);
    }

    return true;
  }

  /**
   * Each profile record must carry an id. The profile row is updated in place, its browser and
   * host rows are deleted, and then the rows from the JSON are inserted again, so the sent lists
   * replace the stored ones in full.
   */
  public boolean updateProfile(String profileData) {
    Log.debugLog(className, "updateProfile", "", "", "Method start");

    Connection conn = null;
    PreparedStatement ps = null;
    ResultSet rs = null;
    String query;
    String q1;
    String q2;
    String q3;
    String q4;
    String q5;
    JsonParser parser = new JsonParser();
    JsonObject jsonobj=null;
    String profileName = "";
      int profileId = 0;
      JsonObject keywordJson = null;

    try {
      if(!profileData.equals(""))
      jsonobj = (JsonObject) parser.parse(profileData);
      JsonArray profile = (JsonArray) jsonobj.get("ntexecutionprofile");
      JsonArray browser = (JsonArray) jsonobj.get("ntprofilebrowser");
      JsonArray hosts = (JsonArray) jsonobj.get("ntprofilehostmapping");
        // The keyword is parsed as JSON twice, as in addProfile, so the stored text is compact
        // JSON.
        if(jsonobj.get("keyword") != null){
            keywordJson = new JsonParser().parse(jsonobj.get("keyword").getAsString()).getAsJsonObject();

        }

        if(profile != null){
              // The first record gives both the name used by the browser and host subselects and
              // the id used for the keyword rows.
              profileName = profile.get(0).getAsJsonObject().get("name").getAsString();
              profileId = profile.get(0).getAsJsonObject().get("id").getAsInt();
        }



      for (int i = 0; i < profile.size(); i++) {
        JsonObject profileRecord = (JsonObject) profile.get(i);

        query =
            "UPDATE ntexecutionprofile_"+Config.getClientId()+" SET name " + "=" + "'"
                + escapeSql(profileRecord.get("name").getAsString()) + "'" + " ," + "description " + "=" + "'"
                + escapeSql(profileRecord.get("description").getAsString()) + "'" + " , " + "browserMode="
                + profileRecord.get("browserMode").getAsBoolean() + " , " + "parallelExecution="
                + profileRecord.get("parallelExecution").getAsInt() + " , " + "executionorder="
                + profileRecord.get("executionorder").getAsInt() + " where id =" + profileRecord.get("id").getAsInt();

        Log.debugLog(className, "updateProfile", "", "", "query: "+query);
          
        rs = DBConnectionManager.executeQuery(query);
        
          // Child rows are cleared for each updated id, so an empty browser or host array in the
          // JSON leaves the profile with none.
          q4 = "DELETE from ntprofilebrowser_"+Config.getClientId()+" where profileid = " + profileRecord.get("id").getAsInt();
          
          Log.debugLog(className, "updateProfile", "", "", "query q1 -" + q4);
          
          rs = DBConnectionManager.executeQuery(q4);
          
          q5 = "DELETE from ntprofilehostmapping_"+Config.getClientId()+" where profileid = " + profileRecord.get("id").getAsInt();
          
          Log.debugLog(className, "updateProfile", "", "", "query q2 -" + q5);
          rs = DBConnectionManager.executeQuery(q5);
        
        
      }

      for (int i = 0; i < browser.size(); i++) {
        JsonObject browserRecord = (JsonObject) browser.get(i);

        // The profile id comes from a subselect on profileName, which matches the row renamed just
        // above.
        q1 =
            "INSERT INTO ntprofilebrowser_"+Config.getClientId()+" (profileid, browsername, browserid, percentage) values"
                + " (" + "(select id from ntexecutionprofile_"+Config.getClientId()+" where name " + "= " + "'"
                + escapeSql(profileName) + "')" + ", " + "'"
                + escapeSql(browserRecord.get("browsername").getAsString()) + "', "
                + browserRecord.get("browserid").getAsInt() + ", '"
                + browserRecord.get("percentage").getAsInt() + "')";
        
        rs = DBConnectionManager.executeQuery(q1);
        
       
      }

      for (int i = 0; i < hosts.size(); i++) {
        JsonObject hostRecord = (JsonObject) hosts.get(i);

        q2 =
            "INSERT INTO ntprofilehostmapping_"+Config.getClientId()+" (profileid, recordedHost, actualhost) values"
                + " (" + "(select id from ntexecutionprofile_"+Config.getClientId()+" where name " + "= " + "'"
                + escapeSql(profileName) + "')" + ", " + "'" + escapeSql(hostRecord.get("recordedHost").getAsString()) + "', " + "'"
                + escapeSql(hostRecord.get("actualhost").getAsString()) + "'" + ")";
        
        rs = DBConnectionManager.executeQuery(q2);
      }

      if(keywordJson != null){
          // The keyword is replaced only when one is sent: a missing "keyword" key leaves the
          // stored row unchanged, and otherwise the old rows are deleted and one new row is
          // inserted, keyed by profileId directly rather than by name.
          rs = DBConnectionManager.executeQuery("DELETE from ntprofilekeywords_"+Config.getClientId()+" where profileid = "+profileId);
          q3 = "INSERT INTO ntprofilekeywords_"+Config.getClientId()+" (profileid, keyword) values ("+profileId+", '"+escapeSql(keywordJson.toString())+"')";
          Log.debugLog(className, "updateProfile", "", "", "query update keyword -" + q3);
          rs =  DBConnectionManager.insertQuery(q3);
      }


    } catch (SQLException e) {
      // Only SQLException leads to false; statements that already ran, such as the child deletes,
      // are not undone here.
      Log.stackTraceLog(className, "updateProfile", "", "", "Exception:", e);

      return false;
    } finally {

      NTQueryUtils.closeDBResources(conn, ps, rs);
    }

    return true;

  }

}
