/*
 * Reads and writes the client-specific test tables, each named with the suffix from
 * Config.getClientId(), and maps their rows into transfer objects for data sources, tags, test
 * case records, plans, executions, comments and cycle comparisons. Several lookups run a query and
 * pass the open result set to getTestCaseInfo, which decodes the JSON sequence columns and
 * resolves action names from selector and template files under the work path. executeTestPlan
 * records a run and starts a second instance that holds the run context; its run() calls
 * updateTestGeneration, which pulls script results through getExecutionStat and polls each minute
 * while isPending stays set.
 */
package com.dorrerio.nettest.core;

import com.dorrerio.nettest.dto.SuperTestRunDetails;
import com.dorrerio.nettest.util.CmdExec;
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
import com.google.gson.reflect.TypeToken;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.sql.Array;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Used to connect with NetTest Database and get the list of datasource
 */
public class NTDataSource extends NTExecutor {
  /**
   * Tag passed as the first argument of every log call in the class.
   */
  private final static String className = "NTDataSource";
  /**
   * Script names already written to the execution history, mapped to their status.
   * updateTestGeneration checks it before each insert, so a script reported again on a later poll
   * by the same instance is not stored twice.
   */
  HashMap<String, String> map = new HashMap<String, String>();
  /**
   * Test run number used by the worker instance for the stop and show commands, the remote log
   * request and the testrun column of history rows.
   */
  int netstormtr;
  String remoteAddress = null;
  /**
   * Set to true by getExecutionStat when a script is still running or has no error list yet. Only
   * the status check in updateTestGeneration clears it, and its value decides whether another
   * polling round follows.
   */
  boolean isPending = false;
  String release;
  int build;
  /**
   * JSON list of tcid/tpid pairs that updateTestGeneration uses to give each history row its test
   * plan id.
   */
  String tpDetail;
  /**
   * Maximum run length in seconds; the value -1 turns off the forced stop in updateTestGeneration.
   */
  long maxExecution;
  /**
   * Epoch second at which the run is stopped. executeTestPlan passes now plus maxExecution here,
   * so for a start at T and a maxExecution of 3600 it holds T+3600.
   */
  long count;

  /**
   * Worker constructor used by executeTestPlan; it only stores the run context that run() later
   * hands to updateTestGeneration.
   */
  public NTDataSource(int netstormtr, String tpDetail, String remoteAddress, String release, int build, long maxExecution, long count) {
    this.netstormtr = netstormtr;
    this.remoteAddress = remoteAddress;
    this.release = release;
    this.build = build;
    this.tpDetail = tpDetail;
    this.maxExecution = maxExecution;
    this.count = count;
  }

  /**
   * Constructor for query-only use; the worker fields keep their defaults, so run() must not be
   * started on such an instance.
   */
  public NTDataSource() {
  }

  /**
   * Doubles every single quote so that the value can sit inside a quoted SQL literal, e.g. O'Neil
   * becomes O''Neil. String.valueOf turns a null argument into the text null, so a null value is
   * stored as that word and not as SQL NULL.
   */
  private static String escapeSqlLiteral(String value) {
    return String.valueOf(value).replace("'", "''");
  }

  /**
   * Rebuilds a comma-separated list with each piece parsed as an int, e.g. " 4, 12 ,7" becomes
   * "4,12,7". A non-number or an empty piece between commas, as in "4,,7", throws
   * NumberFormatException; updateTestPlan catches it and returns false.
   */
  private static String toIntList(String values) {
    StringBuilder sb = new StringBuilder();
    for (String v : values.split(",")) {
      if (sb.length() > 0) sb.append(",");
      sb.append(Integer.parseInt(v.trim()));
    }
    return sb.toString();
  }

  /**
   * One row of the data source table; the fields mirror the columns read in getDataSourceList.
   */
  public class DataSourceList {
    public String name;
    public String type;
    public String url;
    public String userName;
    public String password;
    public String clientid;
    public String ip;
    public int port;
    public String protocol;
    public int tomcatPort;
  }

  /**
   * Fetch the list of data source added into NetTest Data Base
   */
  public ArrayList<DataSourceList> getDataSourceList() {

    Connection con = null;
    PreparedStatement pstmt = null;
    ResultSet rs = null;
    ArrayList<DataSourceList> dataSources = new ArrayList<>();

    try {
      // Reads every row of the client's data source table. An exception in the loop is only
      // logged, so the rows mapped before it are still returned and the caller can get a partial
      // list instead of an error.
      rs = DBConnectionManager.executeQuery("SELECT * FROM ntdatasourcelist_" + Config.getClientId());
      while (rs.next()) {
        DataSourceList dataSource = new DataSourceList();
        dataSource.name = rs.getString("name");
        dataSource.userName = rs.getString("username");
        dataSource.password = rs.getString("password");
        dataSource.type = rs.getString("type");
        dataSource.clientid = rs.getString("clientid");
        dataSource.ip = rs.getString("ip");
        dataSource.port = rs.getInt("port");
        dataSource.protocol = rs.getString("protocol");
        dataSource.tomcatPort = rs.getInt("tomcatport");
        dataSources.add(dataSource);
      }
    } catch (Exception e) {
      Log.stackTraceLog(className, "getDataSourceList", "", "", "Exception:", e);
    } finally {
      NTQueryUtils.closeDBResources(con, pstmt, rs);
    }
    return dataSources;
  }

  /**
   * Add a datasource to Database
   */
  public boolean addDataSource(String name, String username, String pwd, String type, String clientId, String ip, int port, String protocol, int tomcatPort)
  {
    Log.debugLog(className, "addDataSource", "", "", "method start");
    Connection con = null;
    PreparedStatement pstmt = null;
    ResultSet rs = null;
    String query = "";

    try {
      // Text values go through escapeSqlLiteral, port is written as a quoted literal and
      // tomcatPort as a bare number. The password sits between two "','" delimiters with no
      // spaces, which is the exact pattern the masking replace in the debug log searches for;
      // changing the spacing around it would print the password.
      query = "INSERT INTO ntdatasourcelist_" + Config.getClientId() + " (name, type, username, password, clientid, ip, port, protocol, tomcatport)" + " values ('" + escapeSqlLiteral(name) + "', '" + escapeSqlLiteral(type) + "', '" +
               escapeSqlLiteral(username) + "','" + escapeSqlLiteral(pwd) + "','" + escapeSqlLiteral(clientId) + "','" + escapeSqlLiteral(ip) + "','" + port + "', '" + escapeSqlLiteral(protocol) + "', " + tomcatPort + ")";
      // password is masked in the log
      Log.debugLog(className, "addDataSource", "", "", "add url query: " + query.replace("','" + escapeSqlLiteral(pwd) + "','", "','****','"));
      // The insert runs through executeQuery and its result is kept only so that the finally block
      // can close it. Any exception makes the method return false; otherwise it returns true.
      rs = DBConnectionManager.executeQuery(query);
    } catch (Exception e) {
      Log.stackTraceLog(className, "addDataSource", "", "", "Exception:", e);
      return false;
    } finally {
      NTQueryUtils.closeDBResources(con, pstmt, rs);
    }
    return true;
  }

  /**
   * delete a datasource from Database
   * 
   * @param name datasource name
   */
  public boolean deleteDataSource(String name) {
    Log.debugLog(className, "deleteDataSource", "", "", "method start");
    Connection con = null;
    PreparedStatement pstmt = null;
    ResultSet rs = null;
    String query = "";

    try {
      // Rows are matched on the exact name. The method returns true even when no row matched,
      // since only an exception yields false.
      query = "DELETE from ntdatasourcelist_" + Config.getClientId() + " where name = '" + escapeSqlLiteral(name) + "'";
      Log.debugLog(className, "deleteDataSource", "", "", "query:" + query);
      rs = DBConnectionManager.deleteQuery(query);
    } catch (Exception e) {
      Log.stackTraceLog(className, "deleteDataSource", "", "", "Exception:", e);
      return false;
    } finally {
      NTQueryUtils.closeDBResources(con, pstmt, rs);
    }
    return true;
  }

  /**
   * Update a datasource in Database
   */
  public boolean updateDataSource(String name, String username, String pwd, String type, String clientId, String ip, int port, String protocol, int tomcatPort)
  {

    Log.debugLog(className, "updateDataSource", "", "", "method start");
    Connection con = null;
    PreparedStatement pstmt = null;
    ResultSet rs = null;
    String query = "";

    try {
      // The row is found by name and every other column is overwritten, so a data source can't be
      // renamed here. The masking replace in the log looks for "password= '<escaped value>'", so
      // that spacing has to stay in step with the SET clause.
      query = "UPDATE ntdatasourcelist_" + Config.getClientId() + " SET type= '" + escapeSqlLiteral(type) + "', username= '" + escapeSqlLiteral(username) + "', password= '" + escapeSqlLiteral(pwd) + "', clientid='" + escapeSqlLiteral(clientId) + "', ip= '" + escapeSqlLiteral(ip) + "', port= '" + port + "', protocol= '" + escapeSqlLiteral(protocol) + "', tomcatport=" + tomcatPort + " WHERE name= '" + escapeSqlLiteral(name) + "'";
      // password is masked in the log
      Log.debugLog(className, "updateDataSource", "", "", "update datasource,  query: " + query.replace("password= '" + escapeSqlLiteral(pwd) + "'", "password= '****'"));
      rs = DBConnectionManager.executeQuery(query);
    } catch (Exception e) {
      Log.stackTraceLog(className, "updateDataSource", "", "", "Exception:", e);
      return false;
    } finally {
      NTQueryUtils.closeDBResources(con, pstmt, rs);
    }
    return true;
  }

  /**
   * One row of the tag metadata table; type is 1 for rows written by addUserDefineTag.
   */
  public class TagMetaDataDTO {
    public String name;
    public String sequence;
    public short followSeq;
    public int id;
    public String description;
    public String usergivenname;
    public int type;
    public int flag;
  }

  /**
   * This method load the tag metadata from the database.
   */
  public ArrayList<TagMetaDataDTO> loadTagMetaData() {
    // Debug level above 3 logs the method start, and above 2 also logs the query.
    if (Log.getTcgDebugLevel() > 3)
      Log.tcgLog(className, "loadTagMetadata", "Method start");

    ArrayList<TagMetaDataDTO> tagMetaDataList = new ArrayList<TagMetaDataDTO>();

    ResultSet rs = null;
    String query = "";
    try {
      query = "select * from nttagmetadata_" + Config.getClientId();
      if (Log.getTcgDebugLevel() > 2)
        Log.tcgLog(className, "loadTagMetadata", "query: " + query);
      rs = DBConnectionManager.executeQuery(query);

      while (rs.next()) {
        TagMetaDataDTO tagMetaData = new TagMetaDataDTO();
        tagMetaData.name = rs.getString("name");
        tagMetaData.sequence = rs.getString("sequence");
        tagMetaData.followSeq = rs.getShort("followseq");
        tagMetaData.id = rs.getInt("id");
        tagMetaData.description = rs.getString("description");
        tagMetaData.usergivenname = rs.getString("usergivenname");
        tagMetaData.flag = rs.getInt("flag");
        tagMetaData.type = rs.getInt("type");
        tagMetaDataList.add(tagMetaData);
      }

    } catch (Exception e) {
      // On failure the tags mapped so far are returned rather than null.
      Log.tcgStackLog(className, "loadTagMetadata", "Exception", e);
    } finally {
      // Only the result set is opened here, so the connection and statement arguments are null.
      NTQueryUtils.closeDBResources(null, null, rs);
    }
    return tagMetaDataList;
  }

  /**
   * Turns every row of a result set that is already open into a TestCaseInfo and returns the list;
   * the caller closes the set. When duplicate is true, every row is marked as a duplicate whatever
   * its column says. An exception on any row ends the loop, and the cases built up to then are
   * still returned.
   */
  public ArrayList<NetTest.TestCaseInfo> getTestCaseInfo(ResultSet rs, boolean duplicate) {
    Log.debugLog(className, "getTestCaseInfo", "", "", "Method start rs: " + rs);
    ArrayList<NetTest.TestCaseInfo> tcList = new ArrayList<>();

    try {
      // Both maps are read from files once per call, before the row loop, so each caller re-reads
      // the selector and template files.
      HashMap<String, HashMap<String, String>> pageNameWiseSelectorMap = getPageNameWiseSelectorfromSelectorFile();
      HashMap<String, String> templateNameMap = getTemplateNameList();//contain pagename as key and its templates as JSON string value
      
      while (rs.next()) {
        NetTest.TestCaseInfo tc = new NetTest.TestCaseInfo();
        tc.ticid = rs.getString("ticid");
        // The integer priority is shown with a prefix, e.g. 2 becomes "P2".
        tc.priority = "P" + rs.getInt("priority");
        tc.tcid = rs.getInt("tcid");
        tc.flag = rs.getInt("flag");
        tc.scripturl = rs.getString("scripturl");
        tc.mode = rs.getString("mode");
        // For selenium cases each project field is copied only when the object from
        // getProjectDetails has that key, so missing keys leave the field at its default.
        if (tc.mode != null && (tc.mode.equals("selenium"))) {
          JsonObject SeleniumObj = getProjectDetails(tc.tcid, tc.scripturl);
          if (SeleniumObj.get("projectId") != null) tc.projectId = SeleniumObj.get("projectId").getAsInt();
          if (SeleniumObj.get("ProjectName") != null) tc.ProjectName = SeleniumObj.get("ProjectName").getAsString();
          if (SeleniumObj.get("projectPath") != null) tc.projectPath = SeleniumObj.get("projectPath").getAsString();
          if (SeleniumObj.get("ProjectType") != null) tc.ProjectType = SeleniumObj.get("ProjectType").getAsString();
          if (SeleniumObj.get("testCasePath") != null) tc.testCasePath = SeleniumObj.get("testCasePath").getAsString();
        }
        tc.sequence_hash = rs.getInt("sequence_hash");
        //Parse completeSequence
        ArrayList<NetTest.SeqInfo> sequenceListForCompleteSequence = new ArrayList<>();
        // A null or empty completesequence column gives an empty array and so an empty
        // completeSequence list. Any other text must parse to a JSON array, or the cast throws and
        // the whole row loop stops.
        JsonArray completeSequenceJA = new JsonArray();
        if(rs.getString("completesequence") != null && !rs.getString("completesequence").equals(""))
          completeSequenceJA = (JsonArray)new JsonParser().parse(rs.getString("completesequence"));

        // Decodes each entry like the main sequence below but without selector lookup, so
        // completeSequence entries never get an actionname or templatename.
        for(int i = 0; i < completeSequenceJA.size(); i++) {
          NetTest.SeqInfo si = new NetTest.SeqInfo();
          JsonObject j = (JsonObject) completeSequenceJA.get(i);
          // Each entry must be a JSON object. Keys are copied only when present and not JSON null,
          // and a withinAction entry also gets its actions parsed as a list of string arrays.
          if(j.get("type") != null && !j.get("type").isJsonNull()) {
            si.type = j.get("type").getAsString();
            if(j.get("type").getAsString().equals("withinAction"))
              si.actions = gson.fromJson(j.get("actions").toString(), new TypeToken<List<String[]>>(){}.getType());
          }
          if(j.get("name") != null && !j.get("name").isJsonNull())
            si.name = j.get("name").getAsString();
          if(j.get("id") != null && !j.get("id").isJsonNull())
            si.id = j.get("id").getAsString();
          if(j.get("templateId") != null && !j.get("templateId").isJsonNull())
            si.templateId = j.get("templateId").getAsInt();
          if(j.get("pageStat") != null && !j.get("pageStat").isJsonNull())
            si.pageStat = j.get("pageStat").getAsString();
          if(j.get("eventType") != null && !j.get("eventType").isJsonNull())
            si.eventType = j.get("eventType").getAsInt();
          // For a value with a dot, split("\\.")[1] keeps only the text between the first and
          // second dot: "p.abc" decodes "abc", and "a.b.c" decodes "b" and drops "c". The chosen
          // part is base64-decoded and then passed through NTUtils.revertString.
          if(j.get("value") != null && !j.get("value").isJsonNull())
          {
            // value is either <prefix>.<encoded value> or only <encoded value>
            if(j.get("value").getAsString().contains(".")) {
              si.value = NTUtils.revertString(NTUtils.base64Decode(j.get("value").getAsString().split("\\.")[1]));
            } else {
              si.value = NTUtils.revertString(NTUtils.base64Decode(j.get("value").getAsString()));
            }
          }
          sequenceListForCompleteSequence.add(si);
        }

        // Parses the sequence column and, for non-page entries, looks up the action name of the
        // page most recently seen.
        tc.completeSequence = sequenceListForCompleteSequence;

          // Parse Sequence
          ArrayList<NetTest.SeqInfo> sequenceList = new ArrayList<>();
          JsonParser parser = new JsonParser();
          JsonArray sequenceJA = (JsonArray)parser.parse(rs.getString("sequence"));
          // foundPage and filename carry state from entry to entry. A page entry whose name is a
          // key of the selector map makes that page current; a page entry with an unknown name
          // leaves the earlier page current; entries before any known page get no lookup.
          boolean foundPage = false;
          String filename = "";
          String action_name = "";
          String templateName = "";
          for(int i = 0; i < sequenceJA.size(); i++) {
            NetTest.SeqInfo si = new NetTest.SeqInfo();
            JsonObject j = (JsonObject) sequenceJA.get(i);
            String type = "";
            String name = "";
            String id = "";

            if(j.get("type") != null && !j.get("type").isJsonNull()) {
              si.type = j.get("type").getAsString();
              if(j.get("type").getAsString().equals("withinAction"))
                si.actions = gson.fromJson(j.get("actions").toString(), new TypeToken<List<String[]>>(){}.getType());
            }
            if(j.get("name") != null && !j.get("name").isJsonNull())
              si.name = j.get("name").getAsString();
            if(j.get("id") != null && !j.get("id").isJsonNull())
              si.id = j.get("id").getAsString();
            if(j.get("templateId") != null && !j.get("templateId").isJsonNull())
              si.templateId = j.get("templateId").getAsInt();
            if(j.get("pageStat") != null && !j.get("pageStat").isJsonNull())
              si.pageStat = j.get("pageStat").getAsString();
            if(j.get("eventType") != null && !j.get("eventType").isJsonNull())
              si.eventType = j.get("eventType").getAsInt();
            // Same value decoding as for completesequence: only the part between the first and
            // second dot is decoded when a dot is present.
            if(j.get("value") != null && !j.get("value").isJsonNull())
            {
              // value is either <prefix>.<encoded value> or only <encoded value>
              if(j.get("value").getAsString().contains(".")) {
                si.value = NTUtils.revertString(NTUtils.base64Decode(j.get("value").getAsString().split("\\.")[1]));
              } else {
                si.value = NTUtils.revertString(NTUtils.base64Decode(j.get("value").getAsString()));
              }
            }

            String selectorName = null;
            // Entries with no type are added as they are, without selector or template lookup.
            if (si.type != null) {
              if (si.type.equals("page")) {
                if (pageNameWiseSelectorMap.get(si.name) != null) {
                  foundPage = true;
                  filename = si.name;
                  // templates.json is keyed by page name, and its inner object is keyed by the
                  // template id as text, so a templateId of 3 reads key "3". A page with no
                  // template entry, or an id missing from it, leaves templatename unset.
                  if(templateNameMap.get(filename) !=null) {
                    JsonObject templateObject = (JsonObject)parser.parse(templateNameMap.get(filename));
                    if(templateObject.get(String.valueOf(si.templateId)) !=null && !templateObject.get(String.valueOf(si.templateId)).isJsonNull()) {
                      si.templatename = templateObject.get(String.valueOf(si.templateId)).getAsString();
                    }
                  }

                }
              } else
              {
                if (foundPage)
                {
                  // filename is only set when the page's selector map exists, so selectPageMap is
                  // never null here.
                  HashMap<String, String> selectPageMap = (HashMap<String, String>)pageNameWiseSelectorMap.get(filename);
                  // When the id contains ">", the part before it is also looked up as selector
                  if (si.id!=null && si.id.indexOf(">")>0) {
                    selectorName = si.id.substring(0, si.id.indexOf(">"));
                  }
                  if (selectPageMap.get(si.id) != null  || (selectorName!=null && selectPageMap.get(selectorName.trim())!=null) ){
                    String actionName = null;
                    String selectorNameFound = null;
                    // When both the prefix and the full id are known selectors, the prefix's name
                    // wins. action_name only changes on a match, and each entry gets its
                    // actionname only when its own lookup matched.
                    selectorNameFound = (selectorName != null && selectPageMap.get(selectorName.trim())!=null) ?
                        (String) selectPageMap.get(selectorName.trim()) : (String) selectPageMap.get(si.id);
                        actionName = selectorNameFound;
                        action_name = actionName;
                        si.actionname = action_name;
                  }
                
                }
              }
            }

            sequenceList.add(si);
          }
          tc.sequence = sequenceList;
          // Only the value 1 counts as added to the repository; any other value, including 0,
          // gives false.
          if (rs.getInt("addedtorepo") == 1)
            tc.addedInRepo = true;
          else
            tc.addedInRepo = false;
          // The duplicate argument wins; only when it is false is the duplicate column checked,
          // where only 1 counts.
          if (duplicate)
            tc.duplicate = true;
          else if (rs.getInt("duplicate") == 1)
          {
            tc.duplicate = true;
          }
          else
          {
            tc.duplicate = false; 
          }

          String tags = "";

          // A SQL array is rebuilt as brace text, with non-positive elements dropped but their
          // commas kept, e.g. [5,0,7] becomes "{5,,7}". Any other non-null value is taken as text
          // and null becomes "". Both paths end up in the same parsing below.
          Object pgObject = rs.getObject("tags");
          if (pgObject instanceof Array)
          {
            Object[] intArray = (Object[]) ((Array) pgObject).getArray();
            tags = "{";

            for (int i = 0; i < intArray.length; i++) {
              if (i != 0) tags += ",";
              if (Integer.parseInt(intArray[i]+"") > 0) tags += intArray[i]+"";
            }
            tags += "}";
          } else {
            tags = pgObject==null?"":pgObject.toString();
          }

          // After the braces are stripped, "5,,7" splits into "5", "" and "7" and gives the tag
          // array [5,0,7]. Empty and non-positive slots stay 0, and an empty column still gives
          // the one-element array [0].
          tags = tags.replace("{", "").replace("}", "");
          String tagArray[] = null;
          if (tags.contains(",")) tagArray = tags.split(",");
          else
          {
            tagArray = new String[1];
            tagArray[0] = tags;
          }
          int tagIdArray[] = new int[tagArray.length];
          for (int i = 0; i < tagArray.length; i++) {
            if (tagArray[i].equals("") || Integer.parseInt(tagArray[i]) <= 0) continue;
            tagIdArray[i] = Integer.parseInt(tagArray[i]);
          }
          tc.tags = tagIdArray;

          // A SQL array becomes one string per element, a non-null scalar becomes a one-element
          // list, and null gives an empty list.
          Object sidObject = rs.getObject("sidlist");
          List<String> sidList = new ArrayList<String>();
          if (sidObject instanceof Array)
          {
            Object[] sidArray = (Object[]) ((Array) sidObject).getArray();
            for (int i = 0; i < sidArray.length; i++) {
              sidList.add(sidArray[i] + "");
            }//end of for
          } else {
            if (sidObject != null)
              sidList.add(sidObject + "");
          }//end of else

          tc.sidList = sidList;

          // frequency is read in its own try so that a missing column only logs and leaves the
          // field at its default, and the row is still added to the list.
          try{

            tc.frequency = rs.getInt("frequency");

          }catch(Exception ex)
          {
            Log.stackTraceLog(className, "getTestCaseInfo", "", "", "frequency not found in DB, Exception: ", ex);
          }

          tcList.add(tc);
      }
    } catch (Exception e) {
      Log.stackTraceLog(className, "getTestCaseInfo", "", "", "Exception: ", e);
    }
    return tcList;
  }

  /**
   * Reads templates.json and returns each page's templates as a JSON string.
   */
  private HashMap<String, String> getTemplateNameList(){
    Log.debugLog(className, "getTemplateNameList", "", "", "Method start");
    HashMap<String,String> templateMap = new HashMap<>();
    try{
      String jsonFileLocation =Config.getWorkPath() + "/webapps/sys/nettest/templates.json";
      File inputFile = new File(jsonFileLocation);
      if(inputFile.exists()){
        String readInputTemplateFile ="";
        readInputTemplateFile = NTUtils.readDataFromFile(inputFile.getPath());
        Log.debugLog(className, "getTemplateNameList", "", "", "read:-- " + readInputTemplateFile);
        JsonObject tlalteObject = (JsonObject)parser.parse(readInputTemplateFile);
        Set<Map.Entry<String, JsonElement>> entrySet = tlalteObject.entrySet();
        for (Map.Entry<String,JsonElement> entry : entrySet) {
          String templateID = entry.getKey();
          templateMap.put(entry.getKey(), entry.getValue().toString());
        } 
      }
    }catch(Exception ex){
      Log.stackTraceLog(className, "getTemplateNameList", "", "", "Exception: ", ex);
    }
    return templateMap;
  }

  

  /**
   * This method is used to find the Page Name and Selector name detail present in output.json and selector.json
   */
  private HashMap<String, HashMap<String, String>> getPageNameWiseSelectorfromSelectorFile(){
    Log.debugLog(className, "getPageNameWiseSelectorfromSelectorFile", "", "", "Method start");
    HashMap<String,HashMap<String,String>> pageNameWiseSelectorMap = new HashMap<String,HashMap<String,String>>();
    Object js = null;
    try {
      String jsonFileLocation =Config.getWorkPath() + "/webapps/sys/nettest/";
      String readInputJsonFile ="";
      File inputFile = new File(jsonFileLocation + "output.json");
      if(inputFile.exists()){
        readInputJsonFile = NTUtils.readDataFromFile(inputFile.getPath());
        HashMap<String, ArrayList<com.dorrerio.nettest.dto.ClickInfo>>  clickInfoMap = gson.fromJson(readInputJsonFile, new TypeToken<HashMap<String, ArrayList<com.dorrerio.nettest.dto.ClickInfo>>>(){}.getType());
        Set<String> PageNameList = clickInfoMap.keySet();
        for(String page : PageNameList){
          ArrayList<com.dorrerio.nettest.dto.ClickInfo> ClickInfoList = clickInfoMap.get(page);
          for(int i=0; i<ClickInfoList.size(); i++){
            com.dorrerio.nettest.dto.ClickInfo clickInfo = ClickInfoList.get(i);
            if(pageNameWiseSelectorMap.get(page) == null){
              HashMap<String,String> selectorMap = new HashMap<String,String>();

              selectorMap.put(clickInfo.getCssPath(), clickInfo.getRelName());
              pageNameWiseSelectorMap.put(page, selectorMap);

            }else{
              HashMap<String,String> selectorMap = pageNameWiseSelectorMap.get(page);
              selectorMap.put(clickInfo.getCssPath(), clickInfo.getRelName());
            }
          }
        }
      }

      inputFile = new File(jsonFileLocation + "selector.json");
      if(inputFile.exists()){
        readInputJsonFile = NTUtils.readDataFromFile(inputFile.getPath());
        Log.debugLog(className, "getPageNameWiseSelectorfromSelectorFile", "", "", "read:-- " + readInputJsonFile);
        JsonArray selectorJA = (JsonArray)parser.parse(readInputJsonFile);
        for(int i=0; i<selectorJA.size(); i++){
          JsonObject sJson = selectorJA.get(i).getAsJsonObject();
          String page = sJson.get("page").getAsString();
          String cssPath = sJson.get("selector").getAsString();
          String relName = sJson.get("name").getAsString();
          // Creates the inner map on the first selector of a page and adds later selectors to that
          // same map.
          if(pageNameWiseSelectorMap.get(page) == null){
            HashMap<String,String> selectorMap = new HashMap<String,String>();

            selectorMap.put(cssPath, relName);
            pageNameWiseSelectorMap.put(page, selectorMap);

          }else{
            HashMap<String,String> selectorMap = pageNameWiseSelectorMap.get(page);
            selectorMap.put(cssPath, relName);
          }
        }
      }

    }catch (Exception e){
      Log.stackTraceLog(className, "getPageNameWiseSelectorfromSelectorFile", "", "", "Exception: ", e);
    }
    return pageNameWiseSelectorMap;
  }

  /**
   * fetch the list of TestCase having a particular TIC ID, together with its duplicate test cases
   *
   * @param ticid Parameter to search the TestCase from each RunCycle
   * @param includeDuplicate Only logged
   */
  public ArrayList<NetTest.TestCaseInfo> getTestCaseListFromTICID(String ticid, boolean includeDuplicate) {
    Log.debugLog(className, "getTestCaseListFromTICID", "", "", "Method start, ticid: " + ticid + " includeDuplicate: " + includeDuplicate);
    ResultSet rs = null;
    Connection dbConn = null;
    PreparedStatement pstmt = null;
    String query = "";
    ArrayList<NetTest.TestCaseInfo> tcList = new ArrayList<>();

    try {
      query = "select * from nttestcaserecord_" + Config.getClientId() + " where ticid = '" + escapeSqlLiteral(ticid) + "'";
      Log.debugLog(className, "getTestCaseListFromTICID", "", "", "get data query : " + query);
      rs = DBConnectionManager.executeQuery(query);
      tcList.addAll(getTestCaseInfo(rs, false));

      // Picks records a that a duplicate link b of the requested cycle points to, matching a.ticid
      // to b.ticid_d and a.tcid to b.tid. distinct keeps one copy when several links point to the
      // same record.
      query = "select distinct a.* from nttestcaserecord_" + Config.getClientId() + "  a INNER JOIN ntduplicatetestcase_" + Config.getClientId() + " b on b.ticid_d = a.ticid and b.tid = a.tcid and b.ticid = '" + escapeSqlLiteral(ticid) + "'";
      Log.debugLog(className, "getTestCaseListFromTICID", "", "", "get duplicate data also, query: " + query);
      rs = DBConnectionManager.executeQuery(query);
      tcList.addAll(getTestCaseInfo(rs, true));
    } catch (Exception e) {
      Log.stackTraceLog(className, "getTestCaseListFromTICID", "", "", "Exception: ", e);
    } finally {
      NTQueryUtils.closeDBResources(dbConn, pstmt, rs);
    }
    return tcList;
  }

  /**
   * Used to fetch the list of test plan present into Database.
   */
  public ArrayList<NetTest.TestPlanInfo> getTestPlanList() {
    Log.debugLog(className, "getTestPlanList", "", "", "Method start");
    Connection con = null;
    PreparedStatement pstmt = null;
    ResultSet rs = null;
    ArrayList<NetTest.TestPlanInfo> testPlanList = new ArrayList<>();
    String query = "";

    try {
      // The left join adds the number of records per plan, and the case expression gives 0 for
      // plans with no records. Plans come newest first by timestamp.
      query = "select a.*, case when b.count is not null then b.count else 0 end as count from nttestplan_" + Config.getClientId() + " as a left outer join " +
               "(select testplanid, count(*) from nttestplanrecord_" + Config.getClientId() + " group by testplanid) as b on a.id = b.testplanid " +
               "order by timestamp desc";
      Log.debugLog(className, "getTestPlanList", "", "", "query: " + query);
      rs = DBConnectionManager.executeQuery(query);
      NetTest.TestPlanInfo testPlan;

      while (rs.next()) {
        testPlan = new NetTest.TestPlanInfo(rs.getString("name"), rs.getString("description"));
        Log.debugLog(className, "getTestPlanList", "", "", "cav epoch diff: " + Config.getCavEpochDiff());
        // Stored times are epoch seconds, so they are multiplied by 1000 before formatting in the
        // system time zone offset.
        testPlan.dob = ExecutionDateTime.convertDateTimeStampToFormattedString(rs.getLong("timestamp") * 1000, "MM/dd/yy HH:mm:ss", ExecutionDateTime.getSystemTimeZoneGMTOffset());
        // A lastrun of 0 or less means the plan has never run and is shown as "-".
        if(rs.getLong("lastrun") > 0)
          testPlan.lastRun = ExecutionDateTime.convertDateTimeStampToFormattedString(rs.getLong("lastrun") * 1000, "MM/dd/yy HH:mm:ss", ExecutionDateTime.getSystemTimeZoneGMTOffset());
        else
          testPlan.lastRun = "-";
        testPlan.count = rs.getInt("count");
        testPlan.id = rs.getInt("id");
        // Each plan row costs up to two more queries through getEstimatedTime.
        testPlan.estimatedtime = getEstimatedTime(testPlan.id);
        testPlanList.add(testPlan);
      }
    } catch (Exception e) {
      Log.stackTraceLog(className, "getTestPlanList", "", "","Exception:",e);
    } finally {
      NTQueryUtils.closeDBResources(con, pstmt, rs);
    }
    return testPlanList;
  }

  /**
   * Sums the estimatedtime of the plan's test cases. The tcids are first joined into an IN list,
   * and the IN match counts each record once, so plan rows 4, 4 and 9 with times 30 and 50 give
   * 80, not 110. A plan with no records returns 0 without the second query, and any exception also
   * returns 0.
   */
  private long getEstimatedTime(int plnId)
  {
    Log.debugLog(className, "getEstimatedTime", "", "", "Method start");
    Connection dbConn = null;
    PreparedStatement pstmt = null;
    ResultSet rs = null;
    long estimatedTime = 0;
    String query = "";
    String tcIdString = "";
    try {
      query = "select * from nttestplanrecord_"+Config.getClientId()+" where testplanid="+plnId;
      Log.debugLog(className, "getEstimatedTime", "", "", "query:- "+ query);
      rs = DBConnectionManager.executeQuery(query);

      while(rs.next())
      {
        int tcid = rs.getInt("tcid");
        if(tcIdString.equals(""))
          tcIdString += String.valueOf(tcid);
        else
          tcIdString += ","+String.valueOf(tcid);
      }
      rs.close();
      if(tcIdString == null || tcIdString.equals(""))
      {
        return estimatedTime;
      }
      else
      {
        query = "select estimatedtime from nttestcaserecord_"+Config.getClientId()+" where tcid in ("+ tcIdString + ")";
        Log.debugLog(className, "getEstimatedTime", "", "", "query:- "+ query);
        rs = DBConnectionManager.executeQuery(query);
        while(rs.next())
        {
          long time = rs.getLong("estimatedtime");
          if(time != 0)
          {
            estimatedTime += time;
          }
        }
      }
    } catch (Exception e) {
      Log.stackTraceLog(className, "getEstimatedTime", "", "","Exception:",e);
      return 0;
    } finally {
      NTQueryUtils.closeDBResources(dbConn, pstmt, rs);
    }
    return estimatedTime;
  }

  /**
   * Used to fetch the test cases of a particular test plan.
   * @param id Test Plan Id
   */
  public ArrayList<NetTest.TestCaseInfo> getTestPlanFromName(int id) {
    Log.debugLog(className, "getTestPlanFromName", "", "", "Method start");
    Connection dbConn = null;
    PreparedStatement pstmt = null;
    ResultSet rs = null;
    ArrayList<NetTest.TestCaseInfo> tcList = new ArrayList<>();
    ArrayList<Integer> tcidList = new ArrayList<>();
    String query = "";
    try {
      // Takes the tcids of the plan with this id, joins them into an IN list such as "4,9,12", and
      // then loads the matching records through getTestCaseInfo. Any exception returns null.
      query = "select tcid from nttestplanrecord_" + Config.getClientId() + " a inner join nttestplan_" + Config.getClientId() +
               " b on a.testplanid = b.ID where b.id = " + id;
      Log.debugLog(className, "getTestPlanFromName", "", "", "query: " + query);
      rs = DBConnectionManager.executeQuery(query);
      String tcString = "";
      while (rs.next()) {
        if(tcString.equals(""))
          tcString += rs.getInt(1);
        else
          tcString += "," + rs.getInt(1);
      }
      query = "select * from  nttestcaserecord_" + Config.getClientId() + " where tcid in (" + tcString + ")";
      Log.debugLog(className, "getTestPlanFromName", "", "", "query:  " + query);
      rs = DBConnectionManager.executeQuery(query);
      return getTestCaseInfo(rs, false);

    } catch (Exception e) {
      Log.stackTraceLog(className, "getTestPlanFromName", "", "","Exception:", e);
      return null;
    } finally {
      NTQueryUtils.closeDBResources(dbConn, pstmt, rs);
    }
  }

  /**
   * Fetch the test case generation cycles with their duplicate and repository counts.
   */
  public List<NetTest.TRGenerationProgressInfo> getOldTRCycleInfo() {
    Log.debugLog(className, "getOldTRCycleInfo", "", "", "Method start");
    List<NetTest.TRGenerationProgressInfo> trs = new ArrayList<>();
    NetTest.TRGenerationProgressInfo info = null;
    Connection conn = null;
    PreparedStatement pstmt = null;
    ResultSet rs = null;
    String query = "";
    try {
      // The inner UNION ALL gives one row per duplicate link, with ticid_d set, plus one row per
      // own record, with ticid_d null. count(ticid_d) then counts only the links, while
      // sum(addedtorepo) adds both kinds. A cycle with 3 own records, 2 in the repository, and one
      // link to a record in the repository gets duplicate 1 and addedtorepo 3.
      query = "select a.*, case when b.duplicate is null then 0 else b.duplicate end as duplicate, case when b.addedtorepo is null then 0 else b.addedtorepo end as addedtorepo from ntticrecord_" + Config.getClientId() + " as a " +
               "LEFT OUTER JOIN (select ticid, count(ticid_d) as duplicate, sum(addedtorepo) addedtorepo from (select b.ticid, ticid_d, addedtorepo from nttestcaserecord_" + Config.getClientId() + " as a " +
               "INNER JOIN ntduplicatetestcase_" + Config.getClientId() + " as b on a.ticid = b.ticid_d and a.tcid = b.tid " +
               "UNION ALL select ticid, null, addedtorepo from nttestcaserecord_" + Config.getClientId() + " ) inq " +
               "group by ticid) as b on a.ticid = b.ticid order by runat desc;";
      Log.debugLog(className, "getOldTRCycleInfo", "", "", "query:" + query);
      rs = DBConnectionManager.executeQuery(query);

      while (rs.next()) {
        info = new NetTest.TRGenerationProgressInfo();
        info.testid = rs.getString("ticid");
        // starttime, endtime and runat are epoch seconds, turned into milliseconds for formatting.
        info.startTime = ExecutionDateTime.convertDateTimeStampToFormattedString(rs.getLong("starttime") * 1000, "MM/dd/yy HH:mm:ss", ExecutionDateTime.getSystemTimeZoneGMTOffset());
        info.endTime = ExecutionDateTime.convertDateTimeStampToFormattedString(rs.getLong("endtime") * 1000, "MM/dd/yy HH:mm:ss", ExecutionDateTime.getSystemTimeZoneGMTOffset());
        info.resultCount = rs.getInt("count");
        info.duplicateCount = rs.getInt("duplicate");
        info.addedInRepo = rs.getInt("addedtorepo");
        info.p1t = rs.getInt("p1t");
        info.p2t = rs.getInt("p2t");
        info.p3t = rs.getInt("p3t");
        info.p4t = rs.getInt("p4t");
        info.minPage = rs.getInt("minpage");
        info.maxSession = rs.getLong("maxsession");
        info.rawRecordCount = rs.getLong("rawrecordcount");
        info.datasourcename = rs.getString("datasourcename");
        info.runat = ExecutionDateTime.convertDateTimeStampToFormattedString(rs.getLong("runat") * 1000, "MM/dd/yy HH:mm:ss", ExecutionDateTime.getSystemTimeZoneGMTOffset());
        info.mode = rs.getString("mode");
        trs.add(info);
      }
    } catch (Exception e) {
      Log.stackTraceLog(className, "getOldTRCycleInfo", "", "","Exception:", e);
      return null;
    } finally {
      NTQueryUtils.closeDBResources(conn, pstmt, rs);
    }
    return trs;
  }

  public ArrayList<NetTest.TestCaseInfo> getTestCaseFromRepo() {
    Log.debugLog(className, "getTestCaseFromRepo", "", "", "Method start");
    ArrayList<NetTest.TestCaseInfo> tcList = new ArrayList<>();
    Connection dbConn = null;
    PreparedStatement pstmt = null;
    ResultSet rs = null;
    String query = "";
    try {
      // Only records added to the repository whose flag is 0 are returned; any exception gives
      // null.
      query = "select * from nttestcaserecord_" + Config.getClientId() + " where addedtorepo = 1 and flag=0";
      Log.debugLog(className, "getTestCaseFromRepo", "", "", "query: " + query);
      rs = DBConnectionManager.executeQuery(query);
      tcList = getTestCaseInfo(rs, false);
      return tcList;
    } catch (Exception e) {
      Log.stackTraceLog(className, "getTestCaseFromRepo", "", "","Exception:", e);
      return null;
    } finally {
      NTQueryUtils.closeDBResources(dbConn, pstmt, rs);
    }
  }

  /**
   * Marks each chosen plan as just run, records a new execution when a test run number is given,
   * and starts a polling worker for it. A plan id that doesn't parse throws, and the method
   * returns false after the updates done for the earlier ids.
   */
  public boolean executeTestPlan(String remoteAddress, String testPlanId, int netstormtr, int totalTestCases, String testRunName, String description, int profileId, String release, int build, String tpDetail, long maxExecution) {
    Log.debugLog(className, "executeTestPlan", "", "", "Method start");
    String query = "";
    String[] tps = null;
    // testPlanId may hold several ids, e.g. "3, 8"; each piece is trimmed and parsed before use in
    // the lastrun update.
    if(testPlanId.contains(","))
    {
      tps = testPlanId.split(",");
    }
    else
    {
      tps = new String[1];
      tps[0] = testPlanId;
    }
    try {

      long curTime = System.currentTimeMillis()/1000;
      for(int i=0; i<tps.length; i++)
      {
        query = "update nttestplan_"+Config.getClientId()+" set lastrun = "+curTime+" where id = "+Integer.parseInt(tps[i].trim());
        Log.debugLog(className, "executeTestPlan", "", "", "query:"+ query);
        DBConnectionManager.insertQuery(query);
      }

      long curTimee = System.currentTimeMillis()/1000;

      // With a test run number of 0 or less only lastrun changes; no execution row or worker is
      // created, and true is still returned.
      if (netstormtr > 0) {
        // The whole id list goes into the testplanid array literal, so "3, 8" is stored as {3, 8}.
        // The row starts with completed, passed, failed and duration all at 0.
        query = " insert into nttestplanexecution_" + Config.getClientId() + " (netstormtr,testplanid,starttime,completed,totaltestcase,passed,failed,duration,testrunname,description,profileid,release,build) values(" + netstormtr + ",'{" + escapeSqlLiteral(testPlanId) + "}'," + curTimee + ",0," + totalTestCases + ",0,0,0,'" + escapeSqlLiteral(testRunName) + "','" + escapeSqlLiteral(description) + "'," + profileId + ",'" + escapeSqlLiteral(release) + "'," + build + ");";
        Log.debugLog(className, "executeTestPlan", "", "", "entry in nttestplanexecution, query: " + query);
        DBConnectionManager.insertQuery(query);
        // The worker's deadline is now plus maxExecution, e.g. now T with 3600 gives T+3600. With
        // -1 the deadline is already past, but updateTestGeneration skips the stop for -1.
        long endTime = (System.currentTimeMillis() / 1000) + maxExecution;
        // The new instance carries the run context; start() is called on it, and its run() is the
        // polling entry point.
        new NTDataSource(netstormtr, tpDetail, remoteAddress, release, build, maxExecution, endTime).start();
      }

      return true;
    } catch (Exception e) {
      Log.stackTraceLog(className, "executeTestPlan", "", "","Exception:",e);
      return false;
    }
  }

  /**
   * Each non-empty filter is appended to the ON clause of the inner join, which then filters like
   * a WHERE clause. Any exception returns null.
   */
  public ArrayList<NetTest.TestCaseInfo> searchTestCase(int tcid, int priority, String from, String to, String tags, String text) {

    Log.debugLog(className, "searchTestCase", "", "", "Method start");
    Connection dbConn = null;
    PreparedStatement pstmt = null;
    ResultSet rs = null;
    String query = "";

    try {
      query = "select * from nttestcaserecord_" + Config.getClientId() + " a inner join ntticrecord_" + Config.getClientId() + " b on a.ticid = b.ticid ";
      if (tcid > 0)
        query += " and a.tcid = " + tcid;
      if (priority > 0)
        query += " and a.priority = " + priority;
      // from and to are parsed as MM/dd/yyyy HH:mm:ss in the system time zone and compared as
      // equal in epoch seconds, not as a range.
      if (from != null && !from.equals(""))
        query += " and b.starttime = " + (ExecutionDateTime.convertFormattedDateToMilliscond(from, "MM/dd/yyyy HH:mm:ss", ExecutionDateTime.getSystemTimeZoneGMTOffset()) / 1000);
      if (to != null && !to.equals(""))
        query += " and b.endTime = " + (ExecutionDateTime.convertFormattedDateToMilliscond(to, "MM/dd/yyyy HH:mm:ss", ExecutionDateTime.getSystemTimeZoneGMTOffset()) / 1000);
      // @> keeps records whose tag array contains every listed id, so "5,7" matches a record
      // tagged {5,7,9} but not one tagged {5}.
      if (tags != null && !tags.equals(""))
        query += " and a.tags @> '{" + escapeSqlLiteral(tags) + "}'::int[]";
      // The text must equal the whole stored sequence JSON.
      if (text != null && !text.equals(""))
        query += " and sequence = '" + escapeSqlLiteral(text) + "'";
      Log.debugLog(className, "searchTestCase", "", "", "query: " + query);
      rs = DBConnectionManager.executeQuery(query);
      return getTestCaseInfo(rs, false);
    } catch (Exception e) {
      Log.stackTraceLog(className, "searchTestCase", "", "", "Exception:",e);
      return null;
    }
  }

  /**
   * Loads one execution row by test run number, with the names of its plans joined by commas, and
   * refreshes its completed flag and duration through updateTPExecutionTable. If no row matches,
   * the returned object keeps its defaults; any exception gives null.
   */
  public TRExecutionStatDTO getParticularTestRunHistory(int netstormtr, String remoteAddress) {
    Log.debugLog(className, "getParticularTestRunHistory", "", "", "Method start");
    Connection dbConn = null;
    PreparedStatement pstmt = null;
    ResultSet rs = null;
    String query = "";
    TRExecutionStatDTO dto = new TRExecutionStatDTO();

    try {
      query = "select a.*,string_agg(name,',') as name from nttestplanexecution_"+Config.getClientId()+" a,"
          + "nttestplan_"+Config.getClientId()+" b where b.id = any(a.testplanid) and "
          + "netstormtr="+netstormtr
          + " GROUP BY a.lastrun,cluster,netstormtr,testplanid,starttime,"
          + "completed,totaltestcase,passed,failed,duration,testrunname,"
          + "profileid,release,build,a.description,a.keyword";
      Log.debugLog(className, "getParticularTestRunHistory", "", "", "query:" + query);
      rs = DBConnectionManager.executeQuery(query);
      rs = DBConnectionManager.executeQuery(query);

      while (rs.next()) {
        dto.netstormtr = rs.getInt("netstormtr");
        Array testp = rs.getArray("testplanid");
        JsonParser parser = new JsonParser();
        // The JDBC Array is serialized with Gson and its values are read from the "elements"
        // member of that JSON, so the array id list depends on that serialized shape.
        JsonElement element = parser.parse(gson.toJson(testp));
        JsonObject jsonObject = element.getAsJsonObject();
        JsonArray ja = (JsonArray) jsonObject.get("elements").getAsJsonArray();
        int[] tcid = new int[ja.size()];
        for(int i=0; i<ja.size();i++)
        {
          tcid[i] = ja.get(i).getAsInt();
        }
        dto.testplanid = tcid;
        dto.starttime = ExecutionDateTime.convertDateTimeStampToFormattedString(rs.getLong("starttime") * 1000, "MM/dd/yy HH:mm:ss", ExecutionDateTime.getSystemTimeZoneGMTOffset());
        dto.completed = rs.getInt("completed");
        dto.totaltestcase = rs.getInt("totaltestcase");
        dto.passed = rs.getInt("passed");
        dto.failed = rs.getInt("failed");
        dto.testplanname = rs.getString("name");
        dto.duration = rs.getInt("duration");
        dto.testrunname = rs.getString("testrunname");
        dto.description = rs.getString("description");
        dto.profileid = rs.getInt("profileid");
        dto.release = rs.getString("release");
        dto.build = rs.getInt("build");
        // The end time is not computed for a single run; it is always "0" here.
        dto.endtime = "0";
        dto.cluster = rs.getBoolean("cluster");
        dto.keyword = rs.getString("keyword");
        String keywordString = rs.getString("keyword");
        // Backslashes are removed from a stored keyword, and a null, empty or "null" keyword
        // becomes "{}".
        if(keywordString!=null && !keywordString.equals("") && !keywordString.equals("null")) {
          keywordString = keywordString.replace("\\", "");
          dto.keyword = keywordString;
        }
        else {
          dto.keyword = "{}";
        }
        // May change dto.completed and dto.duration and write them back to the table.
        updateTPExecutionTable(rs.getInt("netstormtr"), rs.getInt("completed"), remoteAddress, rs.getLong("lastrun"),rs.getLong("duration"), dto);
      }
      return dto;
    } catch (Exception e) {
      Log.stackTraceLog(className, "getParticularTestRunHistory", "", "", "Exception:",e);
      return null;
    } finally {
      NTQueryUtils.closeDBResources(dbConn, pstmt, rs);
    }
  }

  /**
   * Pages through execution rows, with limit and offset placed straight into the query. Any
   * exception returns null.
   */
  public ArrayList<TRExecutionStatDTO> getTestPlanExecutionHistory(String remoteAddress, int limit, int offset) {
    Log.debugLog(className, "getTestPlanExecutionHistory", "", "", "Method start");
    Connection dbConn = null;
    PreparedStatement pstmt = null;
    ResultSet rs = null;
    String query = "";

    try {

      // The left join keeps runs whose plans no longer exist, with a null name. Rows are sorted by
      // completed descending, so rows with completed 1 come before those with 0, and then by
      // newest start.
      query = "select a.*,string_agg(name,',') as name from nttestplanexecution_" + Config.getClientId() + " a left join "
          + "nttestplan_" + Config.getClientId() + " b on b.id = any(a.testplanid) GROUP BY a.lastrun, cluster,netstormtr,"
          + "testplanid,starttime,completed,totaltestcase,passed,failed,"
          + "duration,testrunname,profileid,release,build,a.description,"
          + "a.keyword order by completed desc, starttime desc limit " + limit + " offset " + offset;
      rs = DBConnectionManager.executeQuery(query);
      Log.debugLog(className, "getTestPlanExecutionHistory", "", "", "query-> " + query);
      rs = DBConnectionManager.executeQuery(query);
      ArrayList<TRExecutionStatDTO> tpTRList = new ArrayList<TRExecutionStatDTO>();
      while (rs.next()) {
        TRExecutionStatDTO dto = new TRExecutionStatDTO();
        dto.netstormtr = rs.getInt("netstormtr");
        Array testp = rs.getArray("testplanid");
        JsonParser parser = new JsonParser();
        JsonElement element = parser.parse(gson.toJson(testp));
        JsonObject jsonObject = element.getAsJsonObject();
        JsonArray ja = (JsonArray) jsonObject.get("elements").getAsJsonArray();
        int[] tcid = new int[ja.size()];
        for(int i=0; i<ja.size();i++)
        {
          tcid[i] = ja.get(i).getAsInt();
        }
        dto.testplanid = tcid;
        long startTime = rs.getLong("starttime");
        dto.starttime = ExecutionDateTime.convertDateTimeStampToFormattedString(startTime * 1000, "MM/dd/yy HH:mm:ss", ExecutionDateTime.getSystemTimeZoneGMTOffset());
        dto.completed = rs.getInt("completed");
        dto.totaltestcase = rs.getInt("totaltestcase");
        dto.passed = rs.getInt("passed");
        dto.failed = rs.getInt("failed");
        dto.testplanname = rs.getString("name");
        int duration = rs.getInt("duration");
        dto.duration = duration;
        dto.testrunname = rs.getString("testrunname");
        dto.description = rs.getString("description");
        dto.profileid = rs.getInt("profileid");
        dto.release = rs.getString("release");
        dto.build = rs.getInt("build");
        // The end time is start plus duration in seconds, e.g. a start of 1000 and a duration of
        // 90 format 1090 seconds.
        dto.endtime = ExecutionDateTime.convertDateTimeStampToFormattedString((startTime+duration) * 1000, "MM/dd/yy HH:mm:ss", ExecutionDateTime.getSystemTimeZoneGMTOffset());
        dto.cluster = rs.getBoolean("cluster");
        String keywordString = rs.getString("keyword");
        if(keywordString!=null && !keywordString.equals("") && !keywordString.equals("null")) {
          keywordString = keywordString.replace("\\", "");
          dto.keyword = keywordString;
        }
        else {
          dto.keyword = "{}";
        }
        // Every listed row goes through updateTPExecutionTable, so reading the history can also
        // rewrite the stored completed and duration values.
        updateTPExecutionTable(rs.getInt("netstormtr"), rs.getInt("completed"), remoteAddress, rs.getLong("lastrun"),rs.getLong("duration"), dto);
        tpTRList.add(dto);
      }
      return tpTRList;
    } catch (Exception e) {
      Log.stackTraceLog(className, "getTestPlanExecutionHistory", "", "", "Exception:",e);
      return null;
    } finally {
      NTQueryUtils.closeDBResources(dbConn, pstmt, rs);
    }
  }

  /**
   * Posts the run numbers to the remote script execution service and returns the parsed JSON
   * array, or null on any exception.
   */
  public JsonArray getTRExecutionStat(String remoteAddress, ArrayList<Integer> supertrs) {
    Log.debugLog(className, "getTRExecutionStat", "", "", "Method start");
    String response = null;
    HttpURLConnection conn = null;
    try {
      String postUrl = remoteAddress + "/DashboardServer/web/ScriptExecution/trListExecutionStat";
      Log.debugLog(className, "getTRExecutionStat", "", "", "executeUrl: " + postUrl);
      Log.debugLog(className, "getTRExecutionStat", "", "", "trList: " + supertrs);
      conn = (HttpURLConnection) NTUtils.getURLConnection(postUrl);
      conn.setRequestMethod("POST");
      conn.setRequestProperty("Content-Type", "application/json");
      conn.setDoOutput(true);
      OutputStreamWriter osw = new OutputStreamWriter(conn.getOutputStream(), "UTF-8");
      // List.toString gives text such as [101, 102], which the service reads as a JSON array body.
      osw.write(supertrs + "");
      osw.flush();
      osw.close();
      // The response code is only logged. An error status makes getInputStream throw, which ends
      // in the catch and returns null.
      int responseCode = conn.getResponseCode();
      Log.debugLog(className, "getTRExecutionStat", "", "", "responseCode: " + responseCode);
      BufferedReader br = new BufferedReader(new InputStreamReader(conn.getInputStream()));
      // Only the first line of the response is read, so the array must arrive on a single line.
      response = br.readLine();
      br.close();
      JsonArray json = (JsonArray) new JsonParser().parse(response);
      if (json == null)
        return null;
      else
        return json;
    } catch (Exception e) {
      Log.stackTraceLog(className, "getTRExecutionStat", "", "", "Exception:",e);
      return null;
    }
  }

  /**
   * Inserts a tag with type fixed at 1, storing tagId in the followseq column. The result is
   * always true; failures only appear in the log.
   */
  public boolean addUserDefineTag(String name, String userGivenName, String tags, int tagId, String desc, int flag){
    Log.debugLog(className, "addUserDefineTag", "", "", "method start");
    ResultSet rs = null;
    String query = "";
    try{
      query = "INSERT INTO nttagmetadata_"+Config.getClientId()+" (name, usergivenname, sequence, followseq, description, type, flag)"
         + " VALUES ('"+escapeSqlLiteral(name)+"','"+escapeSqlLiteral(userGivenName)+"','"+escapeSqlLiteral(tags)+"',"+tagId+",'"+escapeSqlLiteral(desc)+"',1, "+flag+")";
      Log.debugLog(className, "addUserDefineTag", "", "", "add url query: "+query);
      rs = DBConnectionManager.executeQuery(query);
    }catch(Exception e){
      Log.stackTraceLog(className, "addUserDefineTag", "", "", "Exception:",e);
    }
    return true;
  }

  /**
   * Updates the tag with this id and, unlike add and delete, returns false when an exception
   * occurs.
   */
  public boolean updateUserDefineTag(int id, String userGivenName, String sequence, int followSeq, String description, int flag){
    Log.debugLog(className, "updateUserDefineTag", "", "", "method start");
    String query = "";
    try{
      query = "UPDATE nttagmetadata_"+Config.getClientId()+" SET flag = "+flag+", usergivenname= '"+escapeSqlLiteral(userGivenName)+"', "
          + "sequence = '"+escapeSqlLiteral(sequence)+"', followseq = "+followSeq+", description = '"+escapeSqlLiteral(description)+"' WHERE id = "+id;
      Log.debugLog(className, "updateUserDefineTag", "", "", "update user define tag,  query: "+query);
      DBConnectionManager.insertQuery(query);
      return true;
    }catch(Exception e){
      Log.stackTraceLog(className, "updateUserDefineTag", "", "", "Exception:",e);
      return false;
    }
  }

  /**
   * Deletes the tag with this id; always returns true, and failures only appear in the log.
   */
  public boolean deleteUserDefineTag(int id){
    Log.debugLog(className, "deleteUserDefineTag", "", "", "method start");
    ResultSet rs = null;
    String query = "";
    try{
      query = "DELETE from nttagmetadata_"+Config.getClientId()+" where id = " +id;
      Log.debugLog(className, "deleteUserDefineTag", "", "", "query:" + query);
      rs = DBConnectionManager.executeQuery(query);
    }catch(Exception e){
      Log.stackTraceLog(className, "deleteUserDefineTag", "", "", "Exception:",e);
    }
    return true;
  }

  /**
   * Deletes plans with this exact name from the plan table only; their rows in the plan record
   * table are not touched here. Always returns true.
   */
  public boolean deleteTestPlanByName(String tcname){
    Log.debugLog(className, "deleteTestPlanByName", "", "", "method start");
    ResultSet rs = null;
    String query = "";
    try{
      query = "DELETE from nttestplan_"+Config.getClientId()+" where name = '"+escapeSqlLiteral(tcname)+"'";
      Log.debugLog(className, "deleteTestPlanByName", "", "", "query:" + query);
      rs = DBConnectionManager.executeQuery(query);
    }catch(Exception e){
      Log.stackTraceLog(className, "deleteTestPlanByName", "", "", "Exception:",e);
    }
    return true;
  }

  /**
   * query holds name:id pairs separated by colons, e.g. "login:12:checkout:15", and each id is
   * added to the plan; toDeleteTCId is a comma list of tcids removed from it.
   */
  public boolean updateTestPlan(int id, String query, String toDeleteTCId)
  {
    Log.debugLog(className, "updateTestPlan", "", "", "method start");
    Connection dbConn = null;
    PreparedStatement pstmt = null;
    ResultSet rs = null;
    String query2 = "";
    try {

      String[] tcIdName = query.split(":");
      String tcIdS = "";
      // Only the ids are stored, and an unpaired last element is skipped because the loop runs
      // over length/2. A non-numeric id throws after the earlier inserts have run, and the method
      // returns false.
      for(int index=0; index<tcIdName.length/2; index++)
      {
        String tcName = tcIdName[index*2];
        int tcId = Integer.parseInt(tcIdName[index*2+1]);

        query2 = "insert into nttestplanrecord_"+Config.getClientId()+" (testplanid, tcid) values ("+ id +" , '"+tcId+"')";
        Log.debugLog(className, "updateTestPlan", "", "", "query: " + query2);
        DBConnectionManager.insertQuery(query2);
      }

      // Deletion runs after insertion, so an id that appears in both lists ends up removed from
      // the plan.
      if(!(toDeleteTCId==null || toDeleteTCId.equals("")))
      {
        query2 = "delete from nttestplanrecord_"+Config.getClientId()+" where testplanid="+id+" and tcid in ("+toIntList(toDeleteTCId)+")";
        Log.debugLog(className, "updateTestPlan", "", "", "query: " + query2);
        DBConnectionManager.updateQuery(query2);
      }

    } catch (Exception e) {
      Log.stackTraceLog(className, "updateTestPlan", "", "", "Exception:",e);
      return false;
    } finally {
      NTQueryUtils.closeDBResources(dbConn, pstmt, rs);
    }
    return true;
  }


  /**
   * One execution row as shown in the history views, plus the joined plan names and a formatted
   * end time.
   */
  public class TRExecutionStatDTO {

    int netstormtr;
    int testplanid[];
    String starttime;
    int completed;
    int totaltestcase;
    int passed;
    int failed;
    String testplanname;
    int duration;
    String testrunname;
    String description;
    int profileid;
    String release;
    int build;
    String endtime;
    boolean cluster = false;
    String keyword;

  }

  /**
   * Worker entry: waits 60 seconds before the first poll, then makes a single call to
   * updateTestGeneration, which makes its own further calls while the run is pending.
   */
  @Override
  public void run() {
    try {
      Thread.sleep(60000);
      updateTestGeneration(netstormtr, tpDetail, remoteAddress, release, build, maxExecution,count);
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  /**
   * One entry of tpDetail, linking a test case id to the plan it came from, e.g.
   * {"tcid":12,"tpid":3}.
   */
  public class testplanDTO {
    int tcid;
    int tpid;
  }

  /**
   * One polling round for a running test: stops it when the deadline has passed, stores each
   * finished script once in the execution history, and polls again after a minute while isPending
   * is set. Each further round is a nested call of this same method.
   */
  public boolean updateTestGeneration(int netstormtr, String tpDetail, String remoteAddress, String release, int build, long maxExecution,long count) {
    Connection conn = null;
    PreparedStatement pstmt = null;
    ResultSet rs = null;
    Log.debugLog(className, "updateTestGeneration", "", "", "method start");
    // tpDetail is parsed before the try, so malformed JSON throws out of the method to the caller.
    List<testplanDTO> trs = new Gson().fromJson(tpDetail, new TypeToken<ArrayList<testplanDTO>>() {}.getType());
    try {
      CmdExec cmd = new CmdExec();
      // When count is T+3600 and the clock reads T+3660, the stop command is run with "-f" and the
      // run number. With maxExecution -1 it is never run.
      if (System.currentTimeMillis() / 1000 >= count && maxExecution != -1) {
        cmd.getResultByCommand("nsu_stop_test", "-f " + Integer.toString(netstormtr), 0, "ntuser", "ntuser");
      }
      // getExecutionStat waits until the remote log reports data, so this call can block for
      // several minutes.
      JsonArray jsonArr = getExecutionStat(remoteAddress, netstormtr);
      testCaseExecutionHistoryDTO data = new testCaseExecutionHistoryDTO();
      if(jsonArr != null && jsonArr.size()>0) {
        for (int i = 0; i < jsonArr.size(); i++) {
              JsonObject jobj = (JsonObject) jsonArr.get(i);
              data = new testCaseExecutionHistoryDTO();
              data.status = jobj.get("scriptExecutionStatus").getAsString();
              data.totalPageExecuted = jobj.get("totalPageExecuted").getAsInt();
              // The test case id is the part of scriptName before the first underscore, e.g.
              // "12_login" gives 12.
              String tcid[] = jobj.get("scriptName").getAsString().split("_");
              data.tcid = Integer.parseInt(tcid[0]);
              JsonArray errorJsonArr = (JsonArray) jobj.get("errorMsgList");
              // Each error overwrites the fields, so only the last error of the list is saved. A
              // script without errors keeps null there, which escapeSqlLiteral stores as the text
              // null.
              for (int j = 0; errorJsonArr != null && j < errorJsonArr.size(); j++) {
                JsonObject errorObject = (JsonObject) errorJsonArr.get(j);
                data.error = errorObject.get("errorMsg").getAsString();
                data.errorType = errorObject.get("errorType").getAsString();
                String time = errorObject.get("timeStamp").getAsString();

                data.formated_starttime = time;
                // The error time stamp is parsed as MM/dd/yy HH:mm:ss in the system zone and kept
                // in epoch seconds.
                data.timestamp = ExecutionDateTime.convertFormattedDateToMilliscond(time, "MM/dd/yy HH:mm:ss", ExecutionDateTime.getSystemTimeZoneGMTOffset()) / 1000;
                data.errorMessage = errorObject.get("formattedMessgeStr").getAsString();
              }
              // Rows are written only for Passed or Failed scripts not yet in map, so other
              // statuses are retried on the next round.
              if (!map.containsKey(jobj.get("scriptName").getAsString()) && (data.status.equals("Failed") || data.status.equals("Passed"))) {
                int tpid = 0;
                // The plan id comes from the last matching tpDetail entry, and is 0 when the test
                // case isn't listed there.
                for (int i1=0; i1 < trs.size(); i1++) {
                  if (trs.get(i1).tcid == Integer.parseInt(tcid[0])) {
                    tpid = trs.get(i1).tpid;
                  }
                }
                // The message column is always written as the text null.
                DBConnectionManager.insertQuery("insert into nttestcaseexecutionhistory_" + Config.getClientId() + " (tcid,status,message,error,starttime,errortype,errormessage,totalpageexecution,testrun,release,build,testplanid,formated_starttime) values ("
                                + tcid[0] + ", '" + escapeSqlLiteral(data.status) + "', 'null', '" + escapeSqlLiteral(data.error) + "', " + data.timestamp + ", '" + escapeSqlLiteral(data.errorType) + "', '" +
                                escapeSqlLiteral(data.errorMessage) + "', " + data.totalPageExecuted + ", " + netstormtr + ",'" + escapeSqlLiteral(release) + "', " + build + ", " + tpid + ", '" + escapeSqlLiteral(data.formated_starttime) + "')");
                map.put(jobj.get("scriptName").getAsString(), jobj.get("scriptExecutionStatus").getAsString());
              }
            }
          }
          CmdExec cmdExecutor = new CmdExec();
          // Only the first output line of the status command is checked; any value other than
          // "Active" ends the polling.
          String status = (String) cmdExecutor.getResultByCommand("nsu_show_netstorm", Integer.toString(netstormtr), 0, "ntuser", "ntuser").get(0);
          if (!status.equals("Active")) {
            isPending = false;
          }
          if (isPending) {
            Thread.sleep(60000);
            updateTestGeneration(netstormtr, tpDetail, remoteAddress, release, build, maxExecution, count);
            return true;
          } else {
            return true;
          }

        } catch (Exception e) {
          Log.stackTraceLog(className, "updateTestGeneration", "", "", "Exception:", e);
          e.printStackTrace();
          return false;
        } finally {
          NTQueryUtils.closeDBResources(conn, pstmt, rs);
        }
      }

      /**
       * Fetches the script execution log of the last hour for a test run and returns the entries
       * that have errors or have finished. When the log holds no execution data yet, it sleeps 60
       * seconds and calls itself again until data appears. A failure, such as an empty first line,
       * is printed and returns the entries collected so far.
       */
      public JsonArray getExecutionStat(String remoteAddress, int netstormtr) {
        Log.debugLog(className, "getExecutionStat", "", "", "method start");
        JsonArray array1 = null;
        String urlstr = null;
        BufferedReader br = null;
        JsonObject jsonObject = null;
        JsonArray array = new JsonArray();
        try {
          CmdExec cmdExecutor = new CmdExec();
          // The show command runs only for its side effects; its output is not used.
          cmdExecutor.getResultByCommand("nsu_show_netstorm", Integer.toString(netstormtr), 0, "ntuser", "ntuser");
          urlstr = remoteAddress + "/DashboardServer/web/ScriptExecution/getScriptExecutionLogDetails?fileOfset=0&isTestOnLine=false&lastNHour=1&testRun=" + netstormtr;
          URL url = new URL(urlstr);
          br = new BufferedReader(new InputStreamReader(url.openStream()));
          String strTemp = br.readLine();
          String status = null;
          if(!strTemp.equals("")) {
            jsonObject = (JsonObject) parser.parse(strTemp);
          }
          if (jsonObject.get("executionData") != null) {
            array1 = (JsonArray) jsonObject.get("executionData");
          }
          if (array1 == null || array1.size() == 0) {
            Thread.sleep(60000);
            array = getExecutionStat(remoteAddress, netstormtr);
          } else {
            // status keeps its value from the previous entry when an entry has no
            // scriptExecutionStatus. For entries Passed with an empty error list, Executing, and
            // Failed with one error, isPending becomes true and the first and last entries are
            // returned.
            for (int i = 0; i < array1.size(); i++) {
              JsonObject jsonObject1 = (JsonObject) array1.get(i);
              if (jsonObject1.get("scriptExecutionStatus") != null) {
                status = jsonObject1.get("scriptExecutionStatus").getAsString();
              }

              if (status != null) {
                if (jsonObject1.get("errorMsgList") == null || status.equals("Executing") || status.equals("Pending")) {
                  isPending = true;
                }
              }
              if ((jsonObject1.get("errorMsgList") != null && jsonObject1.getAsJsonArray("errorMsgList").size() > 0) || (status != null && (status.equals("Failed") || status.equals("Passed")))) {
                array.add(jsonObject1);
              }
            }
          }
        } catch (Exception e) {
          Log.debugLog(className, "getExecutionStat", "", "", "method start");
          e.printStackTrace();
        }
        return array;
      }

      /**
       * One execution history row; the same type holds both the rows built from remote results and
       * the rows read back from the table.
       */
      public class testCaseExecutionHistoryDTO {
        int tcid;
        String status;
        String message;
        String error;
        String formated_starttime;
        String errorType;
        String errorMessage;
        int totalPageExecuted;
        int testRun;
        long timestamp;
      }

      /**
       * Returns the distinct failed test case ids for one supertr. The id is trimmed and parsed as
       * a long, so " 42 " works, while a non-number gives null through the catch.
       */
      public List<Integer> failedtestcase(String id) {
        Log.debugLog(className, "failedtestcase", "", "", "method start");
        Connection conn = null;
        PreparedStatement pstmt = null;
        ResultSet rs = null;
        try {
          String query = "SELECT distinct tcid FROM nttestcaseexecutionhistory_" + Config.getClientId() + " where status ='Failed'" + " and supertr=" + Long.parseLong(id.trim());
          Log.debugLog(className, "failedtestcase", "", "", "query:" + query);
          rs = DBConnectionManager.executeQuery(query);
          List<Integer> trs = new ArrayList<>();
          while (rs.next()) {
            trs.add(rs.getInt("tcid"));
          }
          return trs;
        } catch (Exception e) {
          Log.stackTraceLog(className, "failedtestcase", "", "", "Exception:", e);
          return null;
        } finally {
          NTQueryUtils.closeDBResources(conn, pstmt, rs);
        }

      }

      /**
       * Returns every execution history row of the client. Here formated_starttime holds the
       * starttime column, and timestamp is not filled.
       */
      public ArrayList<testCaseExecutionHistoryDTO> getTestCaseExecutionHistory() {
        Log.debugLog(className, "getTestCaseExecutionHistory", "", "", "method start");
        Connection conn = null;
        PreparedStatement pstmt = null;
        ResultSet rs = null;
        try {
          String query = "SELECT * FROM nttestcaseexecutionhistory_" + Config.getClientId();
          Log.debugLog(className, "getTestCaseExecutionHistory", "", "", "query:" + query);
          rs = DBConnectionManager.executeQuery(query);
          ArrayList<testCaseExecutionHistoryDTO> tpList = new ArrayList<>();
          while (rs.next()) {
            testCaseExecutionHistoryDTO data = new testCaseExecutionHistoryDTO();
            data.tcid = rs.getInt("tcid");
            data.status = rs.getString("status");
            data.message = rs.getString("message");
            data.error = rs.getString("error");
            data.formated_starttime = rs.getString("starttime");
            data.errorType = rs.getString("errortype");
            data.errorMessage = rs.getString("errormessage");
            data.totalPageExecuted = rs.getInt("totalpageexecution");
            data.testRun = rs.getInt("testrun");
            tpList.add(data);
          }
          return tpList;
        } catch (Exception e) {
          Log.stackTraceLog(className, "getTestCaseExecutionHistory", "", "", "Exception:", e);
          return null;
        } finally {
          NTQueryUtils.closeDBResources(conn, pstmt, rs);
        }
      }

      /**
       * Synchronized on the instance. It sets complete_flag to 1 when the stored process is
       * accepted by checkProcessId or the run is reported running, and then writes back any
       * change. With no logs/TR<n> folder it returns at once and changes nothing.
       */
      private synchronized void updateTPExecutionTable(int testRunNum, int completed, String remoteAddress, long lastRun, long previousDuration, TRExecutionStatDTO dto)
      {
        Log.debugLog(className, "updateTPExecutionTable", "", "", "method start");
        Connection dbConn = null;
        PreparedStatement pstmt = null;
        ResultSet rs = null;
        String query = "";
        int complete_flag = 0;
        long duration = 0;

        try
        {
          NTTestPlanExecuter ntTestPlanExecuter = new NTTestPlanExecuter();
          dbConn =  null;
          String testRunDir =  Config.getWorkPath() + "/logs/TR" + testRunNum;
          if(!(new File(testRunDir)).exists())
            return;

          File testRunStatusFile = new File(testRunDir + "/TR/TestRunStatus.txt");

          // With a status file both checks apply; without it only the remote running check can set
          // the flag.
          if(testRunStatusFile != null && testRunStatusFile.exists())
          {
            SuperTestRunDetails superTRObj = ntTestPlanExecuter.getSupertestRunStatus(testRunNum, "");
            if(superTRObj.getProcessId() != 0 && ntTestPlanExecuter.checkProcessId(superTRObj.getProcessId()))
            {
              complete_flag = 1;
              duration = System.currentTimeMillis()/1000 - lastRun;
            }

            if(ntTestPlanExecuter.isTestRunRunning(remoteAddress, testRunNum))
            {
              complete_flag = 1;
              duration = System.currentTimeMillis()/1000 - lastRun;
            }
          }
          else{
            if(ntTestPlanExecuter.isTestRunRunning(remoteAddress, testRunNum))
            {
              complete_flag = 1;
              duration = System.currentTimeMillis()/1000 - lastRun;
            }
          }

          // The database and dto are updated only when the stored completed value differs from the
          // computed one.
          if(!(completed == complete_flag))
          {
            dto.completed = complete_flag;
            query = "update nttestplanexecution_"+Config.getClientId()+" set completed="+complete_flag+" where netstormtr= "+testRunNum;
            Log.debugLog(className, "updateTPExecutionTable", "", "", "update complete column on nttestplanexecution table , qy "+query);
            DBConnectionManager.updateQuery(query);
          }

          // Duration grows by the time since lastrun, and lastrun is reset to now, so rounds don't
          // overlap: previous 120 with lastrun T, checked at T+30, stores 150 with lastrun T+30.
          // When the run isn't flagged, duration stays 0 and nothing is written.
          if(!(previousDuration == duration))
          {
            if(duration!=0)
            {
              dto.duration = (int) (previousDuration+duration);
              query = "update nttestplanexecution_"+Config.getClientId()+" set duration="+dto.duration+ " , lastrun="+System.currentTimeMillis()/1000+" where netstormtr= "+testRunNum;
              Log.debugLog(className, "updateTPExecutionTable", "", "", "update duration column on nttestplanexecution table , qy "+query);
              DBConnectionManager.updateQuery(query);
            }
          }

        }catch (Exception ex)
        {
          Log.stackTraceLog(className, "updateTPExecutionTable", "", "", "Exception:", ex);
        } finally {
          NTQueryUtils.closeDBResources(dbConn, pstmt, rs);
        }
      }
      
      /**
       * Returns the latest history starttime among test runs mapped to this supertr. With no rows,
       * or a NULL max, getLong gives 0, and an exception also gives 0.
       */
      private long getEndTime(int supertr){
        Log.debugLog(className, "getEndTime", "", "", "Method start");
        Connection dbConn = null;
        PreparedStatement pstmt = null;
        ResultSet rs = null;
        long maxStarttime = 0;
        
        try
        {
          String query = "select max(starttime) from ntnstrmappingtable_"+Config.getClientId()+" "
              + " a, nttestcaseexecutionhistory_"+Config.getClientId()+" b "
              + "where b.testrun =a.nstr and a.supertr ="+supertr;
          rs = DBConnectionManager.executeQuery(query);
          while(rs.next()){
            //get max starttime 
            maxStarttime = rs.getLong("max");
          }
        }catch (Exception ex){
            Log.stackTraceLog(className, "getEndTime", "", "", "Exception:", ex);
        }finally {
          NTQueryUtils.closeDBResources(dbConn, pstmt, rs);
        }
        return maxStarttime;
      }
      
      /**
       * Runs one cycle lookup for a fixed cycle id; the returned list is not used.
       */
      public static void main(String[] args) {
        NTDataSource ntds = new NTDataSource();
        ArrayList<NetTest.TestCaseInfo> tcList = ntds.getTestCaseListFromTICID("ef310119-9c49-4217-aac0-cef67065c55a", false);
      }
      
      /**
       * With action "get" it returns the comments of a test case as JSON array text; any other
       * action inserts a comment for the fixed user ntuser. The inserted timestamp is
       * Date.getTime(), in milliseconds, unlike the epoch seconds used in other tables.
       */
      public String commentdata(int tcid, String comment,String action,int TRNum) {
        ResultSet rs = null;
        Date date= new Date();
        try{  
          Log.debugLog(className, "commentdata", "", "", "get commnets query"+action.equals("get")+"name"+action);
          if(action != null && action != "" && action.equals("get")) {
            JsonArray tcCommentArray = new JsonArray();
            // Grouping by every selected column merges comments that match in text, user and
            // timestamp into one entry.
            String query = "Select comment,loginuser,timestamp from nttestcasecomment_"+Config.getClientId()+" where tcid ="+tcid+" group by tcid,comment,timestamp,loginuser";
            Log.debugLog(className, "commentdata", "", "", "get commnets query"+query);
            rs = DBConnectionManager.executeQuery(query);
            while (rs.next()) {
              JsonObject tcObject = new JsonObject();
              tcObject.addProperty("comment",rs.getString("comment"));
              tcObject.addProperty("loginuser",rs.getString("loginuser"));
              tcObject.addProperty("timestamp",Long.toString(rs.getLong("timestamp")));
              tcCommentArray.add(tcObject);
            }
            return tcCommentArray.toString();
          }
          else {
            // returning tcid lets the method report "true" when the inserted row comes back with
            // the same id; otherwise the result is null.
            String query = "insert into nttestcasecomment_"+Config.getClientId()+"(loginuser,comment,timestamp,tcid,TRNum) values ('ntuser','"+escapeSqlLiteral(comment)+"',"+date.getTime()+","+tcid+","+TRNum+")"
                +" returning tcid";
            Log.debugLog(className, "commentdata", "", "", "insert commnets query"+query);
            rs = DBConnectionManager.executeQuery(query);
            while (rs.next()) {
              if (rs.getInt("tcid") == tcid) {
                return "true";
              }
            }
          }
          return null;
        } catch (Exception e) {
          Log.stackTraceLog(className, "commentdata", "", "", "Exception:",e);
        } finally {
          NTQueryUtils.closeDBResources(null, null, rs);
        }
        return null;
      }

      /**
       * One execution tag, serialized by Gson as {"id":..,"tag":..}.
       */
      class tags {
        int id;
        String tag;
      }

      /**
       * With "get" it returns all execution tags as Gson JSON. Otherwise it inserts each string as
       * a new tag and returns the new ids as list text, e.g. "[7, 8]". A null action or any
       * exception gives null.
       */
      public String tagdata(String[] JSONObjArr, String action) {
        ResultSet rs = null;
        try {
          if (action.equals("get")) {
            ArrayList<tags> listArray = new ArrayList<tags>();
            String query = "select * from nttestcaseexecutiontag_"+Config.getClientId();
            Log.debugLog(className, "tagdata", "", "", "get tags query : "+query);
            rs = DBConnectionManager.executeQuery(query);
            while (rs.next()) {
              tags listobj = new tags();
              listobj.id = rs.getInt("id");
              listobj.tag = rs.getString("tag");
              listArray.add(listobj);
            }
            return (new Gson()).toJson(listArray).toString();
          } else {
            ArrayList<Integer> ids = new ArrayList<>();
            for (int i = 0; i < JSONObjArr.length; i++) {
              String query = "insert into nttestcaseexecutiontag_"+Config.getClientId()+"(tag) values ('" + escapeSqlLiteral(JSONObjArr[i]) + "') returning id";
              Log.debugLog(className, "tagdata", "", "", "insert tag query :" + query);
              rs = DBConnectionManager.executeQuery(query);
              while (rs.next()) {
                ids.add(rs.getInt("id"));
              }
            }
            return ids.toString();
          }
        } catch (Exception e) {
          Log.stackTraceLog(className, "tagdata", "", "", "Exception:",e);
          return null;
        } finally {
          NTQueryUtils.closeDBResources(null, null, rs);
        }
      }

      /**
       * json maps a tcid to its tags, e.g. {"12":"3,5"}; the value's surrounding quotes are
       * stripped and the rest is wrapped as the array literal '{3,5}'. Every history row of that
       * tcid is updated. Parsing happens before the try, so malformed JSON throws to the caller,
       * while a non-numeric key returns "false" and keeps the earlier updates.
       */
      public String inserttagintoexecutionhistory(String json) {
        Log.debugLog(className, "tagdata", "", "", "insert tag query(nttestcaseexecutionhistory) :" + json);
        ResultSet rs = null;
        JsonObject obj = (JsonObject) parser.parse(json);
        Set<Map.Entry<String, JsonElement>> entries = obj.entrySet();
        try {
          for (Map.Entry<String, JsonElement> entry : entries) {
            String query = "update nttestcaseexecutionhistory_" + Config.getClientId() + " set tag='{"+ escapeSqlLiteral(entry.getValue().toString().replaceAll("^\"|\"$", "")) + "}' where tcid=" + Integer.parseInt(((String) entry.getKey()).trim());
            Log.debugLog(className, "tagdata", "", "", "insert tag query(nttestcaseexecutionhistory) :" + query);
            rs = DBConnectionManager.executeQuery(query);
          }
        } catch (Exception e) { 
          Log.stackTraceLog(className, "inserttagintoexecutionhistory", "", "", "Exception:",e); 
        return "false"; } finally {
          NTQueryUtils.closeDBResources(null, null,  rs);
        }
        return "true";
      }

      /**
       * Compares cycles in memory by sequence_hash, with duplicates included on both sides. For
       * main hashes {10,20} and compared hashes {20,30}, common holds the main case with 20, main
       * holds 10 and compareTo holds 30. A missing key or other error gives an empty string.
       */
      public String comparator(String data){
        Log.debugLog(className, "comparator", "", "", "method started");
        JsonObject jsonResponse = new JsonObject();
        try {
          JsonObject requestBody = (JsonObject) parser.parse(data);
          String main = requestBody.get("main").getAsString();
          JsonArray compare = requestBody.get("compareTo").getAsJsonArray();
          if(compare == null) return "";
          ArrayList<NetTest.TestCaseInfo> tcListMain = getTestCaseListFromTICID(main, true);
          ArrayList<NetTest.TestCaseInfo> compareToTCList = new ArrayList<NetTest.TestCaseInfo>();
          for(int i=0;i<compare.size();i++){
            compareToTCList.addAll(getTestCaseListFromTICID(compare.get(i).getAsString(), true));
          }
          JsonArray commonTeatCase = new JsonArray();
          JsonArray mainArray = new JsonArray();
          JsonArray comparingArray=new JsonArray();
          for(int i=0;i<tcListMain.size();i++){
            boolean found = true;
            NetTest.TestCaseInfo testCaseInfo = tcListMain.get(i);
            int sequence_hash = testCaseInfo.sequence_hash;
            for(int j=0;j<compareToTCList.size();j++){
              NetTest.TestCaseInfo testCaseInfo2 = compareToTCList.get(j);
              int sequence_hash2 = testCaseInfo2.sequence_hash;
              // The first match is enough to put the main case in common; later matches are
              // skipped by the break.
              if(sequence_hash2 == sequence_hash) {
                // Each case is serialized with Gson and parsed back so that it can be added to a
                // JsonArray.
                commonTeatCase.add((JsonObject) parser.parse(gson.toJson(testCaseInfo)));
                found = false;
                break;
              }
            }
            // not present in any compared cycle
            if(found) mainArray.add((JsonObject) parser.parse(gson.toJson(testCaseInfo)));
          }

          for(int i=0;i<compareToTCList.size();i++){
            boolean found = true;
            NetTest.TestCaseInfo testCaseInfo = compareToTCList.get(i);
            int sequence_hash = testCaseInfo.sequence_hash;
            // A compared case is left out of compareTo when any common entry has its hash, since
            // the matching main case already stands for it.
            for(int j=0;j<commonTeatCase.size();j++){
              int sequence_hash2 = commonTeatCase.get(j).getAsJsonObject().get("sequence_hash").getAsInt();
              if(sequence_hash2 == sequence_hash) {
                found = false;
              }
            }
            // not present among the common test cases
            if(found) comparingArray.add((JsonObject) parser.parse(gson.toJson(testCaseInfo)));
          }

          jsonResponse.add("common", commonTeatCase);
          jsonResponse.add("main", mainArray);
          jsonResponse.add("compareTo", comparingArray);

          return gson.toJson(jsonResponse);
        }catch(Exception ex) {
          Log.stackTraceLog(className, "comparator", "", "", "Exception:", ex);
          return "";
        }
      }
      /**
       * Holds the three lists returned by compareTestCases.
       */
      class compareTC{
        ArrayList<NetTest.TestCaseInfo> main;
        ArrayList<NetTest.TestCaseInfo> common;
        ArrayList<NetTest.TestCaseInfo> compareTo;
      }
      /**
       * The SQL form of the cycle comparison: main is main EXCEPT compared, common is their
       * INTERSECT, and compareTo is compared EXCEPT main. Rows are compared by all their columns,
       * so only identical records match, unlike comparator's hash match. On an error the lists set
       * up to then are returned.
       */
      public compareTC compareTestCases(String json){

        String strUnion="";
        String mainS = "";
        compareTC compareTCList = new compareTC();
        
        try {
          JsonObject requestBody = (JsonObject) parser.parse(json);
          String main = "'"+escapeSqlLiteral(requestBody.get("main").getAsString())+"'";
          JsonArray compare = requestBody.get("compareTo").getAsJsonArray();

          if(compare != null) {
            // Builds a quoted list, e.g. ["b","c"] becomes "'b' ,'c'", for use in the IN clauses
            // of getQuery.
            for (int i = 0; i < compare.size(); i++) {
              if (i != compare.size() - 1) {
                mainS = mainS + "'" + escapeSqlLiteral(compare.get(i).getAsString()) + "' ,";
              } else {
                mainS = mainS + "'" + escapeSqlLiteral(compare.get(i).getAsString()) + "'";
              }
            }
          }
          String mainquery = getQuery(main);
          String unionquery=getQuery(mainS);
          
          compareTCList.main = getDiffData(mainquery, unionquery,"except");
          compareTCList.common = getDiffData(mainquery, unionquery, "intersect");
          compareTCList.compareTo = getDiffData(unionquery, mainquery, "except");
        }catch(Exception ex){
          Log.stackTraceLog(className, "compareTestCases", "", "", "Exception: ", ex);
          return compareTCList;
        }
        return compareTCList;
      }
      /**
       * Selects the records of the given cycles together with records their duplicate links point
       * to. The outer parentheses let EXCEPT and INTERSECT apply to the whole UNION.
       */
      private String getQuery(String mainS){
        String query = "(select * from nttestcaserecord_" + Config.getClientId() + " where ticid in ("+mainS+") "
            +" UNION select * from nttestcaserecord_" + Config.getClientId() + " where tcid in (select distinct tid from ntduplicatetestcase_" + Config.getClientId() + " where ticid  in ("+mainS+" )) )";
        return query;
      }
      /**
       * Joins the two queries with the given set operator and maps the result through
       * getTestCaseInfo. An error returns the list built so far.
       */
      private ArrayList<NetTest.TestCaseInfo> getDiffData(String query, String unionquery, String except){
        JsonArray data = new JsonArray();
        ResultSet rs = null;
        Connection dbConn = null;
        PreparedStatement pstmt = null;
        String mainquery = query+" "+except+" "+unionquery;
        Log.debugLog(className, "getExcept", "", "", "query is : "+mainquery);
        ArrayList<NetTest.TestCaseInfo> tcList = new ArrayList<>();
        try {
          rs = DBConnectionManager.executeQuery(mainquery);
          tcList.addAll(getTestCaseInfo(rs, false));
          data = gson.toJsonTree(tcList,new TypeToken<ArrayList<NetTest.TestCaseInfo>>() {}.getType()).getAsJsonArray();
        } catch (Exception e) {
          Log.stackTraceLog(className, "getDiffData", "", "", "Exception: ", e);
          return tcList;
        } finally {
          NTQueryUtils.closeDBResources(dbConn, pstmt, rs);
        }
        return tcList;
      }
      /**
       * Joins the third "/"-separated segment of each script URL run under the supertr, e.g.
       * "a/b/c/d" gives "c", into a comma list; repeats are kept. A shorter URL throws, and the
       * part built so far is returned.
       */
      private String getScriptListFromSuperTr(int supertr){
        Log.debugLog(className, "getScriptListFromSuperTr", "", "", "Method start");
        ResultSet rs = null;
        Connection dbConn = null;
        PreparedStatement pstmt = null;
        String query = "";
        String url = "";
        try {
          query = "select scripturl from nttestcaseexecutionhistory_"+Config.getClientId()+" a inner join  nttestcaserecord_"+Config.getClientId()+" b on a.tcid = b.tcid and a.supertr = "+supertr +" and scripturl is not null";
          Log.debugLog(className, "getScriptListFromSuperTr", "", "", "query is : "+query);
          rs = DBConnectionManager.executeQuery(query);
          while(rs.next()) {
            url = url + (url.equals("") ? rs.getString("scripturl").split("/")[2] : ","+ rs.getString("scripturl").split("/")[2]);
          }
          
        } catch (Exception e) {
          Log.stackTraceLog(className, "getScriptListFromSuperTr", "", "", "Exception: ", e);
          return url;
        } finally {
          NTQueryUtils.closeDBResources(dbConn, pstmt, rs);
        }
        return url;
      }
    public String ndplugin() {
      String url = "";
      try {
        JsonObject jo = new JsonObject();
        if (Config.getValue("NetDiagnosticsUrl").equals(""))
          return "";
        URL ul = new URL(Config.getValue("NetDiagnosticsUrl"));
        url = ul.getProtocol() + "://" + ul.getHost() + ":" + ul.getPort();
        jo.addProperty("url", url);
        return jo.toString();
      } catch (Exception e) {
        Log.stackTraceLog(className, "ndplugin", "", "", "Exception:", e);
        return "";
      }
    }
      /**
       * split_part is 1-based, so the script URL "proj/sub/x" gives project "proj" and subproject
       * "sub". With no matching row, or on an exception, the result is "{}".
       */
      public String getProjectAndSubProjectName(int tcid){
        ResultSet rs = null;
        Connection dbConn = null;
        PreparedStatement pstmt = null;
        String query = "";
        JsonObject j = new JsonObject();
        try {
          query = "select split_part(scripturl,'/','1') as project,split_part(scripturl,'/','2') as subproject from nttestcaserecord_"+Config.getClientId()+" where tcid = "+ tcid;
          Log.debugLog(className, "getProjectAndSubProjectName", "", "", "query is : "+query);
          rs = DBConnectionManager.executeQuery(query);
          while(rs.next()) {
            j.addProperty("project", rs.getString("project"));
            j.addProperty("subproject", rs.getString("subproject"));
          }
        } catch (Exception e) {
          Log.stackTraceLog(className, "getProjectAndSubProjectName", "", "", "Exception:", e);
        } finally {
          NTQueryUtils.closeDBResources(dbConn, pstmt, rs);
        }
        return j.toString();

    }
}
