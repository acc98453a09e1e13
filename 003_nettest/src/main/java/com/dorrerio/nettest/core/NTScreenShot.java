/*
 * Captures page and element screenshots as data URIs by running phantomjs scripts, stores them in
 * a per-client image table, and looks them up again for callers. main runs one of two batch flows,
 * chosen with -t. The "page" flow turns each page template file into one page-level image per
 * template. The "action" flow gathers the selectors used in recorded test-case sequences, stages
 * them in a temp table, and shoots only those pairs not yet stored. Both flows rely on pagenameMap
 * (page name to page id) being filled first, and key every image by "<templateId>_<pageId>". Rows
 * collect in the static values list and reach the database through a pipe-delimited CSV and a
 * PostgreSQL COPY.
 */
package com.dorrerio.nettest.core;

import com.dorrerio.nettest.dto.NTDataURIDTO;
import com.dorrerio.nettest.dto.PDTemplateList;
import com.dorrerio.nettest.util.CmdExec;
import com.dorrerio.nettest.util.Config;
import com.dorrerio.nettest.util.DBConnectionManager;
import com.dorrerio.nettest.util.Log;
import com.dorrerio.nettest.util.NTQueryUtils;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;
import com.google.gson.stream.JsonReader;
import com.sun.org.apache.xalan.internal.xsltc.cmdline.getopt.GetOpt;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.lang.reflect.Type;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLDecoder;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import org.postgresql.copy.CopyManager;
import org.postgresql.core.BaseConnection;

public class NTScreenShot 
{
  /**
   * Tag passed as the class name to every Log call in this class.
   */
  private static String className = NTScreenShot.class.getSimpleName();
  ArrayList<String> list = new ArrayList();
  /**
   * Holds the map parsed from the latest phantomjs output line in processdataUri; it is replaced,
   * not merged, on each parse.
   */
  static HashMap<String,String> pageuri = new  HashMap();

  /**
   * Page name to page id, both as strings, filled by getPageIdFromNvPageMetaDataTable. Being
   * static, it is shared by every instance, and it must be loaded before any code that builds a
   * "<templateId>_<pageId>" key.
   */
  static HashMap<String,String> pagenameMap = new HashMap<String,String>();
  /**
   * Key "<templateId>_<pageId>" mapped to the distinct selectors seen for that page template;
   * built from sequences or from the database, then consumed by createtempresult and
   * getTemplateJson.
   */
  HashMap<String, List<String>> pagetempMap = new HashMap<String, List<String>>();
  /**
   * Image rows waiting to be written to CSV. Code here only appends to it, so rows pile up for the
   * life of the process.
   */
  static ArrayList<NTDataURIDTO> values = new ArrayList();
  /**
   * Staging text of "key|selector" lines that writetempresultToCsv saves for the temp table.
   */
  StringBuilder tempresult = new StringBuilder();
  /**
   * Keys that already have a page-level image, meaning rows whose selector is NULL; processdataUri
   * uses it to skip them.
   */
  static ArrayList<String> pageurilist = new ArrayList();
  static Gson gson = new Gson();
  static JsonParser parser = new JsonParser();



    /**
     * Reads -t (flow), -c (client id used for the page metadata table), -i (host for HTTP and the
     * remote database) and -p (HTTP port).
     */
    public static void main(String[] cmdArgs)
    {
       
      NTScreenShot obj=new NTScreenShot();
      String type="";
      String clientid="";
      String IP="";
      String port="";
      try
      {  
        // Each letter in the option string is followed by a colon, so every option takes an
        // argument; an option left out keeps its empty-string default.
        GetOpt getOpt = new GetOpt(cmdArgs, "t:c:i:p:");
        int optChar;
         while ((optChar = getOpt.getNextOption()) != -1) 
         {     
          switch (optChar) {

            case 't':
              type = getOpt.getOptionArg();
              break;         
            case 'c':
              clientid = getOpt.getOptionArg();
              break; 
            case 'i':
              IP= getOpt.getOptionArg();
              break;   
            case 'p':
              port = getOpt.getOptionArg();
              break;        
          }
        }
        System.out.println("type:"+type);
        System.out.println("clientid:"+clientid);
        System.out.println("IP:"+IP);
        System.out.println("port:"+port);

                
        // The flow name must match "page" or "action" exactly; any other value parses the options
        // and then does nothing.
        if(type.equals("page")){
          // The order matters: the page ids feed the key building, the existing keys let
          // processdataUri skip images already stored, and the CSV must be written before COPY
          // reads it.
          obj.getPageIdFromNvPageMetaDataTable(clientid, IP);
          obj.getpageuriTable();
          obj.processdataUri(IP, port);

          obj.copyvaluesimp();
          obj.copyvectorpTotable();
          
        }else if(type.equals("action")){
          
         obj.getPageIdFromNvPageMetaDataTable(clientid, IP);
         // Builds pagetempMap from every recorded sequence, turns it into CSV lines and saves them
         // to the temp-table file.
         obj.getcompleteSequence();
         obj.createtempresult();
         obj.writetempresultToCsv();
         System.out.println("page temp map size is : "+pagenameMap.size());
          // The map is emptied so that getpagetempMap can refill it with only those pairs that
          // still lack an image once the temp table has been reloaded.
          obj.pagetempMap.clear();
          System.out.println("afrer clear page temp map size is : "+pagenameMap.size());
         // Replaces the temp table's contents with the pairs just written to CSV. This must happen
         // before getpagetempMap, whose join reads that table.
         obj.writeCsvTotable();

         obj.getpagetempMap();
         System.out.println("afrer reuse page temp map size is : "+pagenameMap.size());

         // Shoots the selectors still missing an image, adds the results to values, and then
         // writes and bulk-copies them.
         obj.getTemplateJson(IP, port);

         obj.copyvaluesArraytovector1();
         obj.copyvector1Totable();
          

        }
        
      }catch(Exception e)
        {
        // Any exception that escapes a step ends the run after logging; nothing is retried.
        Log.stackTraceLog(className,"main","","","Exception:",e);
         
        }
    }

  /**
   * Loads every template file, and for each template index i of each page builds the key
   * "i_<pageId>". For example, the second template of a page whose id is "7" gets "1_7". It then
   * runs phantomjs on that template's page dump, adding one page-level image row per output line
   * that carries a datauri.
   */
  private void processdataUri(String IP, String port)
  {
    CmdExec cmdExecObj = null;
    Vector vectorOutputPut = null;
    try {
      
      HashMap<String,PDTemplateList> templatedata =new HashMap<String,PDTemplateList>();
      // May return null when the template folder is missing or a file fails to load; keySet then
      // throws, and the outer catch logs it.
      templatedata =getPageTempleteData();
      Log.debugLog(className, "processdataUri", "", "", ":" +pagenameMap);
      

      cmdExecObj = new CmdExec();

      for(String pagename : templatedata.keySet())
      {
      	PDTemplateList pdoj = templatedata.get(pagename);

      	for(int i=0;i<pdoj.templates.size();i++)
      	{
          String  pid = i+"_"+ pagenameMap.get(pagename);                
           // Skips any template whose page image already exists in the table, as loaded by
           // getpageuriTable.
           if(pageurilist.contains(pid))
           {
             System.out.println(pid + "is already  present in table ");
           }else{
                 String pagedump =pdoj.templates.get(i).pagedump;
                 System.out.println("pagename and templatesize : " +pagename+pagedump);
          try
          {
          // POSTs to the page's template JSON URL and reads only the first line of the response.
          String dump = "http://"+IP+":"+port+"/sys/nettest/templates/"+pagename+"_templates.json";
          System.out.println("urip:-- " +dump);

          URL urip = new URL(dump);
          HttpURLConnection coni = (HttpURLConnection) urip.openConnection();
          coni.setDoOutput(true);
                    coni.setRequestMethod("POST");
                    coni.setRequestProperty("Content-Type", "application/json");
                    BufferedReader reader = new BufferedReader(new InputStreamReader(coni.getInputStream()));
                    String jsonWithTemplateId = reader.readLine();
                    
                    reader.close();
                    coni.disconnect();
                    
                    // Viewer URL that serves the template's page dump file. This is what phantomjs
                    // renders.
                    String tmp = "http://"+IP+":"+port+"/nettest/reports/nvOpenFile.jsp?filepath="+pagedump ;

                    URL url = new URL(tmp);
                    System.out.println("url is=" +url);
                    String pi = i+"_"+pagenameMap.get(pagename);
                    String imageName= pagename +"_"+i;
                    System.out.println("vector generated from phantom : "+pi);
                    
                    // quoteArg wraps the URL and image name so that each reaches the command as
                    // one single-quoted shell argument, even if it contains spaces or quotes.
                    vectorOutputPut = cmdExecObj.getResultByCommand("phantomjs", "screenofweb123.js " + quoteArg(tmp) + " " + quoteArg(imageName), -1,
                            "ntuser", "ntuser");
                    
                    System.out.println("vector generated from phantom : "+vectorOutputPut); 
                     int nk=0;
                     int mk=0;
                    for(int q=0;q<vectorOutputPut.size();q++){

                      String str = (String)vectorOutputPut.get(q);
             
                      // Output lines that contain "datauri" are parsed as flat JSON string maps,
                      // and their datauri value becomes a row with empty text fields. Every other
                      // line is only printed.
                      if(str.indexOf("datauri")!= -1){

                         pageuri=gson.fromJson(str, new TypeToken<HashMap<String, String>>() {}.getType());
                         values.add(new NTDataURIDTO("", pi, "", pageuri.get("datauri")));
                         nk++;
                         System.out.println("count of pageuri=" +nk);
                            }
                            else
                            {
                               System.out.println(str);
                             }
                              mk++;
                             System.out.println("count of not pageuri=" +mk);
                            }
                       
                         

          }catch(Exception e){

             System.out.println("Exception e");
             Log.debugLog(className,"screenshot=", "", "", "phantom:" +e);
             Log.stackTraceLog(className,"phantom", "", "", "Exception:",e);
          }

        }

      }//templeteId
      }//keyset
    }catch(Exception e)
    {
     Log.stackTraceLog(className,"","","","Exception:",e);    
    }
  }
    
  /**
   * Collects the keys of page-level images (selector IS NULL) from the client's image table into
   * pageurilist.
   */
  private void getpageuriTable() 
   {
    Log.debugLog(className, "getpageuriTable", "", "", "method started");

    Connection conn = null;
    PreparedStatement statement = null;
    ResultSet rs = null;
    String query = "select templateid_pageid from  ntimagestorage_" + Config.getClientId() + " where selector IS NULL";
    Log.debugLog(className, "getpageuriTable", "", "", "query:-- " + query);
    try 
    {
      rs = DBConnectionManager.executeQuery(query);

        while (rs.next()) 
        {
          String pid = rs.getString("templateid_pageid");
          pageurilist.add(pid);
           }
           Log.debugLog(className, "", "getpageuriTable", "", ""+pageurilist);

       }catch (Exception e) {
          // A failed query is only printed, so the list may stay partial and processdataUri would
          // then capture those pages again.
          System.out.println(className+e);
       }
      finally 
      {
        NTQueryUtils.closeDBResources(conn, statement, rs);
      }
    }

    /**
     * Bulk-loads /tmp/vectorimp.csv, written by copyvaluesimp, into the client's image table.
     */
    private void copyvectorpTotable()
   {
    Connection c = null;
    FileReader reader= null;

    try 
    {
      // CopyManager needs the PostgreSQL driver's BaseConnection, so this opens a direct driver
      // connection instead of going through DBConnectionManager.
      c = DriverManager.getConnection("jdbc:postgresql://127.0.0.1:5432/test", "ntuser", "");
      CopyManager cpManager = new CopyManager((BaseConnection) c);
      reader = new FileReader("/tmp/vectorimp.csv");
      // COPY has no column list, so the CSV's field order (selector, fieldname, datauri, key) must
      // match the table's column order. null as '' turns empty fields into SQL NULL, which is how
      // page-level rows end up matching "selector IS NULL".
      cpManager.copyIn("COPY  ntimagestorage_"+Config.getClientId() +" FROM STDIN " + "with delimiter '" + '|' + "' null as ''", reader);

      
    } 
    catch (Exception e) 
    {
      System.out.println(e);
    }

   }

   /**
    * Writes every row of values as "selector|fieldname|datauri|key", one per line, to
    * /tmp/vectorimp.csv.
    */
   private void copyvaluesimp()
   {
    try 
    {
      File file = new File("/tmp/vectorimp.csv");
      // The file is deleted and recreated so that the append-mode writer starts from empty and
      // holds only the rows of this run.
      if (file.exists()) 
      {
        file.delete();
      }
      file.createNewFile();
      FileWriter write = new FileWriter(file, true);

      System.out.println("valuesp size"+values.size());

      StringBuilder s = new StringBuilder();
      for (int i = 0; i < values.size(); i++) {

        // StringBuilder.append writes a null field as the text "null", while an empty string
        // becomes an empty field and loads as NULL.
        s.append(values.get(i).getSelector());
        s.append("|");
        s.append(values.get(i).getFieldname());
        s.append("|");
        s.append(values.get(i).getDatauri());
        s.append("|");
        s.append(values.get(i).getTemplateid_pageid());
        s.append(System.getProperty("line.separator"));

      } 
      
      write.write(s + "");
      write.close();
      System.out.println("done imp!");
    } 
    catch (Exception e)
    {
      Log.stackTraceLog(className, "valuesimp write", "", "", "Exception:", e);
      System.out.println(e);
    }
   }

   /**
    * Writes the same four-field, pipe-delimited format as copyvaluesimp, but to /tmp/vector1.csv,
    * which copyvector1Totable reads in the action flow.
    */
   private void copyvaluesArraytovector1()
   {
    Log.debugLog(className, "copyvaluesArraytovector1", "", "", "method start");
    try 
    {
      File file = new File("/tmp/vector1.csv");
      if (file.exists()) 
      {
        file.delete();
      }
      file.createNewFile();
      FileWriter write = null;
      write = new FileWriter(file, true);
      StringBuilder s = new StringBuilder();
      for (int i = 0; i < values.size(); i++) {
          s.append(values.get(i).getSelector());
          s.append("|");
          s.append(values.get(i).getFieldname());
          s.append("|");
          s.append(values.get(i).getDatauri());
          s.append("|");
          s.append(values.get(i).getTemplateid_pageid());
          s.append(System.getProperty("line.separator"));
      } 
    
        write.write(s + "");
        write.close();
        System.out.println("done!");
      } 
        catch (Exception e) 
        {
          Log.stackTraceLog(className, "copyvaluesArraytovector1", "", "", "Exception:", e);
        }
      }

      /**
       * Loads /tmp/vector1.csv into the client's image table with the same COPY options as
       * copyvectorpTotable, including empty fields as NULL.
       */
      private void copyvector1Totable()
        {
         Log.debugLog(className, "copyvector1Totable", "", "", "method start");

         Connection c = null;
         FileReader reader= null;

         try 
         {
          c = DriverManager.getConnection("jdbc:postgresql://127.0.0.1:5432/test", "ntuser", "");
          CopyManager cpManager = new CopyManager((BaseConnection) c);
          reader = new FileReader("/tmp/vector1.csv");
          cpManager.copyIn("COPY  ntimagestorage_"+Config.getClientId() +" FROM STDIN " + "with delimiter '" + '|' + "' null as ''", reader);

          } 
          catch (SQLException | IOException e) 
          {
             Log.stackTraceLog(className, "copyvector1Totable", "", "", "Exception:", e);
          }
        }

    /**
     * Flattens pagetempMap into "key|selector" lines; for example, key "3_12" with ["#btn", "#ok"]
     * gives "3_12|#btn" and "3_12|#ok".
     */
    private void createtempresult()
   {
   Log.debugLog(className, "createtempresult", "", "", "method start");

   for (Map.Entry<String, List<String>> entry : pagetempMap.entrySet()) 
   {
      String pagetemp = entry.getKey();
      // Only the first two "_" parts are kept, so a key such as "3_null", from a page name that
      // was not found, passes through unchanged.
      String templateid = pagetemp.split("_")[0];
      String pagename = pagetemp.split("_")[1];
      List<String> azz = entry.getValue();
      for (String mid : azz)
      {
        tempresult.append(templateid + "_" + pagename);
        tempresult.append("|");
        tempresult.append(mid);
        tempresult.append(System.lineSeparator());
      }
    }
   }

   /**
    * Refills pagetempMap with the temp-table pairs that have no matching (key, selector) row in
    * the image table. The left join with "i ... is NULL" keeps only the unmatched rows, so
    * ("3_12", "#btn") is dropped if that image already exists.
    */
   private void getpagetempMap() 
   {

    Log.debugLog(className, "getpagetempMap", "", "", "method start");

    ResultSet rs = null;
    String query = "select t.templateid_pageid, t.selector from nttempimagestorage t " 
            + "left join ntimagestorage_"+Config.getClientId() +" i on t.templateid_pageid = i.templateid_pageid and t.selector=i.selector " 
            + "where i.templateid_pageid is NULL and i.selector is NULL ";
    try 
    {
      rs = DBConnectionManager.executeQuery(query);
      rsTopagetempMap(rs);
    } 
    catch (SQLException e) 
    {
      Log.stackTraceLog(className, "getpagetempMap", "", "", "Exception:", e);
    }
   }

   /**
    * Groups rows by key and keeps each selector once per key, in the order first seen.
    */
   private void rsTopagetempMap(ResultSet rs) 
    {
    Log.debugLog(className, "rsTopagetempMap", "", "", "method start");
    try {
          while (rs.next()) {
              String templId = rs.getString("templateid_pageid");
              String templcid = rs.getString("selector");

              if (!pagetempMap.containsKey(templId)) {
                List<String> ll = new ArrayList<String>();
                ll.add(templcid);
                pagetempMap.put(templId, ll);
              } else {
                  if (!pagetempMap.get(templId).contains(templcid)) {
                  pagetempMap.get(templId).add(templcid);
                    }
                  }

                }
        Log.debugLog(className, "createtempresult", "", "", "pagetempMap from rs<=>" + pagetempMap);
        } catch (SQLException e) {
         Log.stackTraceLog(className, "rsTopagetempMap", "", "", "Exception:", e);
        }
    }

    /**
     * Empties nttempimagestorage and then bulk-loads /tmp/temptable.csv into it, so the table
     * holds only the pairs from this run.
     */
    private void writeCsvTotable() 
     {

      Log.debugLog(className, "writeCsvTotable", "", "", "method start");

      FileReader reader = null;
      String query = "delete from nttempimagestorage;";
      Connection c = null;
      try 
      {

        DBConnectionManager.executeQuery(query);// delete prev record every time
        c = DriverManager.getConnection("jdbc:postgresql://127.0.0.1:5432/test", "ntuser", "");
        CopyManager copyManager = new CopyManager((BaseConnection) c);
        reader = new FileReader("/tmp/temptable.csv");
        copyManager.copyIn("COPY  nttempimagestorage " + "FROM STDIN with delimiter '" + '|' + "' null as ''", reader);

      } 
      catch (SQLException | IOException e) 
      {
        Log.stackTraceLog(className, "writeCsvTotable", "", "", "Exception:", e);

      }
   }

   /**
    * Saves tempresult to /tmp/temptable.csv after deleting any earlier file; writeCsvTotable reads
    * this file.
    */
   private void writetempresultToCsv() 
   {
     Log.debugLog(className, "writetempresultToCsv", "", "", "method start");
      try {
        File file = new File("/tmp/temptable.csv");
        if (file.exists()) {
          file.delete();
        }
        file.createNewFile();
        FileWriter write = null;
        write = new FileWriter(file, true);

        write.write(tempresult + "");
        write.close();
      } catch (Exception e) {
        Log.stackTraceLog(className, "writetempresultToCsv", "", "", "Exception:", e);
      }

    }

    /**
     * Feeds every test-case record of the client into parseCompleteSeq. It uses completesequence
     * when it is non-null and falls back to sequence otherwise.
     */
    public void getcompleteSequence() 
    {
      Log.debugLog(className, "getcompleteSequence", "", "", "method start");

      PreparedStatement statement = null;
      ResultSet rs = null;
      Connection conn = null;
      String query = null;
      String completeSequence=null;
      try {
          query = "Select completesequence,sequence from nttestcaserecord_" +Config.getClientId();
          Log.debugLog(className, "getcompleteSequence", "", "", "add url query: " + query);

          rs = DBConnectionManager.executeQuery(query);
          while (rs.next()) {
              if (rs.getString("completeSequence") != null) {
                  completeSequence = rs.getString("completeSequence");
                  JsonParser parser = new JsonParser();
                  // The cast throws if the stored text is not a JSON array. The catch below then
                  // ends processing of all remaining records, not just this one.
                  JsonArray OutJSONCompleteSeq = (JsonArray) parser.parse(completeSequence);

                  parseCompleteSeq(OutJSONCompleteSeq);

              } else {
                  completeSequence = rs.getString("sequence");
                  JsonParser parser = new JsonParser();
                  JsonArray seqarrayObj = (JsonArray) parser.parse(completeSequence);
                  parseCompleteSeq(seqarrayObj);
              }
            }
        } 
        catch (Exception e) 
        {
         Log.stackTraceLog(className, "getcompleteSequence", "", "", "Exception:", e);
        } 
      finally 
      {
        NTQueryUtils.closeDBResources(conn, statement, rs);
      }
    }

   /**
    * Walks a sequence in order: a page entry sets the current page name, page id and templateId,
    * and each action entry adds its "id" selector to the key "templateId_pageId" of the latest
    * page. For example, [{type:page, name:"home", templateId:2}, {type:action, id:"#go"}] with
    * home mapped to "5" adds "#go" under "2_5".
    */
   private void parseCompleteSeq(JsonArray seqarrayObj)
   {
      String templateid="-1";
      String seltemplateid = "-1";
      String pageid="-1";
      String pagename="";

      for (int j = 0; j < seqarrayObj.size(); j++)
      {
        JsonObject jobject = (JsonObject) seqarrayObj.get(j);
        // A null element ends the walk; any entries after it are ignored.
        if (jobject == null)
          break;

       if (jobject.get("type").getAsString().equals("page")) 
       {
          pagename = jobject.get("name").getAsString();
          // A page name missing from pagenameMap gives a null id, so its actions collect under a
          // key such as "2_null". Actions before any page entry use "-1_-1".
          pageid =pagenameMap.get(pagename);
          templateid = jobject.get("templateId").getAsString();
        } 
       else if (jobject.get("type").getAsString().equals("action")) 
       {
           String selector = jobject.get("id").getAsString();
           seltemplateid = templateid+"_"+pageid;

          if (!pagetempMap.containsKey(seltemplateid))
           {
               List<String> l = new ArrayList<String>();
                   l.add(selector);
                   pagetempMap.put(seltemplateid, l);
            } 
            else
            {
            if (!pagetempMap.get(seltemplateid).contains(selector)) 
              {
                 pagetempMap.get(seltemplateid).add(selector);
              }
            }
         }
        }
     }
   

  /**
   * For each pending key, finds the page name, fetches that page's template JSON, and pulls out
   * the capture file path of the key's template. It renders that capture with phantomjs, passing
   * all the key's selectors, and adds one row per element image that the script prints.
   */
  private void getTemplateJson(String IP, String port)
  {

    String sel="";
    String pageid="";
    int indexOfImg=-1;
    HashMap<String, List<String>> pagetempMa = new HashMap<String, List<String>>();
    String substr = "";
    String name = "";
    Vector str = null;
    Gson gson = new Gson();
    URL urip1 =null;
    HttpURLConnection coni =null;
    CmdExec cmdExecObj = new CmdExec();

    for (Map.Entry<String, List<String>> entry : pagetempMap.entrySet())
    {
      String templt = entry.getKey();
      System.out.println(templt);

      String templateid = templt.split("_")[0];
      pageid = templt.split("_")[1];
      System.out.println(pageid);
      
      name = "";
         // Reverse lookup of the page id in pagenameMap. If no name matches, name stays "" and the
         // template URL is built with an empty page name.
         for (Map.Entry<String, String> entry1 : pagenameMap.entrySet())
    {
      if (pageid.equals(entry1.getValue()))
        {
          name = entry1.getKey();
           break;
     
        }
    }

    sel ="";
    List<String> li = entry.getValue();
    int count = 1;
    // Joins the selectors with commas, for example ["#a", "#b"] becomes "#a,#b", passed to the
    // script as one quoted argument.
    for (String pageTemplateJson : li) {
      if (count == li.size()) {
        sel += pageTemplateJson;
       } else {
        sel += pageTemplateJson + ",";
       }
       count++;

      }
      try
      {

              String dump = "http://"+IP+":"+port+"/sys/nettest/templates/"+name+"_templates.json";
              
              Log.debugLog("screenshot", "", "", "", "url : uri" + dump);
         
         urip1 = new URL(dump);
         coni = (HttpURLConnection) urip1.openConnection();
         coni.setDoOutput(true);
         coni.setRequestMethod("POST");
         coni.setRequestProperty("Content-Type", "application/json");
        BufferedReader reader = new BufferedReader(new InputStreamReader(coni.getInputStream()));
                String jsonWithTemplateId = reader.readLine();
              
                reader.close();
                coni.disconnect();

                // Searches for the first "capture_" at or after the text "id":<templateId> and
                // cuts up to the next double quote. In a line like "id":2,"img":"capture_x.png"
                // the path is capture_x.png. If the id text is absent, indexOf gives -1 and the
                // search starts at the beginning of the line.
                indexOfImg = jsonWithTemplateId.indexOf(("capture_"), jsonWithTemplateId.indexOf("\"id\":" + templateid.trim()));
                // When no "capture_" follows, indexOfImg is -1 and substring throws. The catch
                // logs it and the loop moves on to the next key.
                substr = jsonWithTemplateId.substring(indexOfImg, jsonWithTemplateId.indexOf("\"", indexOfImg));

                System.out.println(name + " : " + templateid + "_" + pageid + " : " + substr + " :\n"  + sel);
                
                String url = "http://"+IP+":"+port+"/nettest/reports/nvOpenFile.jsp?filepath=" + substr;

                URL url2 = new URL(url);

                Log.debugLog("screenshot", "", "", "", "url2 : " + url2);
                System.out.println("url is=" +url2);
              

                str = cmdExecObj.getResultByCommand("phantomjs", "screenofweb.js " + quoteArg(url) + " " + quoteArg(sel), -1,"ntuser", "ntuser");
                 for(int i=0;i<str.size();i++){

                String t = (String)str.get(i);
             
                  // Each datauri line is a JSON map whose "css" value names the element; that
                  // value is stored as the row's selector under the current key. "not found css"
                  // lines are only printed, and other lines are ignored.
                  if(t.indexOf("datauri")!= -1){

                    HashMap<String, String> mp = gson.fromJson(t, new TypeToken<HashMap<String, String>>() {
                                            }.getType());

                    values.add(new NTDataURIDTO(mp.get("css"), templt, "", mp.get("datauri")));

                  }
                  else if(t.indexOf("not found css count is") != -1)
                     System.out.println(t);
                  
                 }

            }catch(Exception e)
            {
              Log.stackTraceLog(className, "getTemplateJson", "", "", "Exception:", e);
              if(str != null)
                System.out.println("str size is "+ str.size());
            } 
          }

      }


      
      /**
       * Fills pagenameMap from the nvpagemetadatatable of the given client. A null remoteIP uses
       * DBConnectionManager's default query path; any other value, including the empty string that
       * main passes when -i is missing, opens a remote connection to that host.
       */
      private void getPageIdFromNvPageMetaDataTable(String clientid, String remoteIP)
      {
        Log.debugLog(className, "getPageIdFromNvPageMetaDataTable", "", "", "method start");
          PreparedStatement preparedStatement = null;
          ResultSet rs = null;

          Connection connection = null;
          String query;

          String pageName = null;
          String pageId = null;

          try {
              
              query = "select pagename,pageid from nvpagemetadatatable_" +clientid;
              Log.debugLog(className, "getPageIdFromNvPageMetaDataTable", "", "", "query:- " + query);

              if (remoteIP == null) 
              {
                  rs = DBConnectionManager.executeQuery(query);
              }
              else
              {
                  connection = DBConnectionManager.getRemoteConnection(remoteIP, "ntuser",
                          "<DB_PASSWORD>");
                  preparedStatement = connection.prepareStatement(query);
                  rs = preparedStatement.executeQuery();
              }

                  while (rs.next())
                  {
                      pageId = rs.getString("pageid");
                      pageName = rs.getString("pagename");
                      Log.debugLog(className, "getPageIdFromNvPageMetaDataTable", "", "", "pageid:--" + pageId);
                      // Rows with a null name or id are skipped, and a repeated page name keeps
                      // the id from the last row read.
                      if (pageName != null & pageId != null)
                          {
                            pagenameMap.put(pageName, pageId);
                          }
                     }
              }
                catch (Exception e) 
                {
                  Log.stackTraceLog(className, "getPageIdFromNvPageMetaDataTable", "", "", "Exception:", e);
                  }
                  finally 
                  {
                    NTQueryUtils.closeDBResources(connection, preparedStatement, rs);
                  }
                  }

    // Doubles single quotes so the value can sit inside a SQL string literal
    private static String escapeLiteral(String value)
    {
      // String.valueOf turns a null value into the text "null"; for example, O'Brien becomes
      // O''Brien.
      return String.valueOf(value).replace("'", "''");
    }

    // Wraps a value in single quotes for use as one shell argument
    private static String quoteArg(String value)
    {
      // Each embedded quote closes the quoting, adds an escaped quote and reopens it, so it's
      // becomes 'it'\''s'.
      return "'" + String.valueOf(value).replace("'", "'\\''") + "'";
    }

    /**
     * Returns the datauri of the last row matching the key and selector; returns null when no row
     * matches or the query fails.
     */
    public String getImageById(String pageId, String selector)
    {
    Log.debugLog(className, "getImageById", "", "", "Method start");

    ResultSet rs = null;
    String datauri= null;

    PreparedStatement pst=null;
    Connection conn=null;
    try
    {

      String query= "select datauri from ntimagestorage" +"_"+Config.getClientId() +" where templateid_pageid='"+escapeLiteral(pageId)+"' and selector='"+escapeLiteral(selector)+"'";
      Log.debugLog(className,"getImageById","","","query:" +query);
    
       rs = DBConnectionManager.executeQuery(query);

    while(rs.next())
    {
       datauri=rs.getString("datauri");
    }

    Log.debugLog(className,"getImageById","","","datauri:" +datauri);

    }
    catch(SQLException e)
    {
      Log.stackTraceLog(className,"getImageById","","","Exception:",e);

    }
    finally 
    {
        NTQueryUtils.closeDBResources(conn, pst, rs);
      }
      return datauri;
    }

    /**
     * Loads every file whose name contains ".json" in the templates folder under the work path,
     * keyed by the part of the name before the first "_". For example, login_templates.json is
     * keyed "login", which matches the URL that processdataUri builds. A name with no "_" makes
     * substring throw, and the whole method then returns null. When two files share a prefix, the
     * one read later replaces the other.
     */
    public static HashMap<String , PDTemplateList> getPageTempleteData()
    {
        Log.debugLog(className, "getPageTempleteData", "", "", "Method start");

        HashMap<String,PDTemplateList> tempMap = new HashMap<String,PDTemplateList>();
        
        try {
            String path = Config.getWorkPath()+"/webapps/sys/nettest/templates/";
            File folder = new File(path);
            File[] listOfFiles = folder.listFiles();
            if(!folder.exists())
                return null;
            for (int i = 0; i < listOfFiles.length; i++) 
            {
              if(listOfFiles[i].isFile() && listOfFiles[i].getName().contains(".json"))
              {
                Type type = new TypeToken<PDTemplateList>() {}.getType();

                Log.debugLog(className, "getPageTempleteData", "", "", "file Name:-- "+listOfFiles[i].getName());
                JsonReader reader = new JsonReader(new FileReader(listOfFiles[i].getPath()));
                PDTemplateList PDTemplateListObj = gson.fromJson(reader, type);
                tempMap.put(listOfFiles[i].getName().substring(0, listOfFiles[i].getName().indexOf("_")),PDTemplateListObj);


           }
         }
         return tempMap;
        }
       catch(Exception e)
       {
       Log.stackTraceLog(className,"getPageTempleteData","","","Exception:",e);  
       }
     return null;
    } 


     /**
      * Returns the sequence JSON with a stored image written into each entry: pageURI for page
      * entries, looked up with a null selector, and actionURI for actions, looked up by their id.
      * The key is the latest templateId plus the page id from the metadata, whose map is inverted
      * here into name to id. Entries under a page name that is not in the metadata are left
      * unchanged. Any exception gives "".
      */
     public String getImageBySequence(String completeSequence)
     {
   
      Log.debugLog(className, "getImageBySequence", "", "", "method start");
      ArrayList<HashMap<String,String>> list = new ArrayList<HashMap<String,String>>();
      try {

        String pageName = "";
        int templateId = 0;
        NetTest net = new NetTest();
        HashMap<Integer,String> pagemetadatatable =  new HashMap<Integer,String>();

        pagemetadatatable = net.loadPageMetaData();
        HashMap<String,Integer> pageNameIdMap =  new HashMap<String,Integer>();

              for (Map.Entry<Integer, String> entry : pagemetadatatable.entrySet()) 
             {
                 pageNameIdMap.put(entry.getValue(), entry.getKey());
              }
   
        JsonArray tmpSeqObj =(JsonArray)parser.parse(completeSequence);
        for (int j = 0; j < tmpSeqObj.size(); j++) {
          JsonObject jobject = (JsonObject) tmpSeqObj.get(j);

          String url = "";
          String selector = "";
          String cssValue = "";
          //if page
          String key = null;
          String value = null;
          String finalResult = "";
          if (jobject.get("type").getAsString().equals("page")) {

            if (jobject.get("name") != null && !jobject.get("name").isJsonNull()) {
              pageName = jobject.get("name").getAsString();
            }

            if (jobject.get("templateId") != null && !jobject.get("templateId").isJsonNull()) {
              // A page entry with a missing or null name or templateId keeps the value from the
              // previous page entry, so the first page starts from "" and 0.
              templateId = jobject.get("templateId").getAsInt();
            }

            if(pageNameIdMap.get(pageName) != null)
            {
              key = String.valueOf(templateId + "_" + pageNameIdMap.get(pageName));
              finalResult = getActionImageById(key, "");

              // When no image is found, the entry's existing pageURI is written back, so the entry
              // must already carry that property.
              jobject.addProperty("pageURI",(finalResult != null && finalResult != "")? finalResult:jobject.get("pageURI").getAsString());

            }
          }
          //if action
          else
          {
            if(pageNameIdMap.get(pageName) != null)
            {
              
              key = String.valueOf(templateId + "_" + pageNameIdMap.get(pageName));
              cssValue = jobject.get("id").getAsString();
              finalResult = getActionImageById(key, cssValue);
              jobject.addProperty("actionURI",(finalResult != null && finalResult != "")? finalResult:jobject.get("actionURI").getAsString());

            }

          }

        }
       return gson.toJson(tmpSeqObj);
     }
      catch(Exception e)
      {
      Log.stackTraceLog(className, "getImageBySequence", "", "", "Exception:", e);
      }
      return "";

    }

   /**
    * An empty selector looks up the page-level image (selector is null); otherwise the URL-decoded
    * selector is matched, so "%23btn" is looked up as "#btn" and a "+" becomes a space. Returns
    * the first non-null datauri, or "" when there is none or an error occurs.
    */
   public String getActionImageById(String pageId, String selector) 
   {
    Log.debugLog(className, "getActionImageById", "", "", "method start");

    ResultSet rs = null;
    PreparedStatement pst = null;
    Connection conn = null;
    String datauri = "";
    String query = null;
    try
     {
       // Decoding runs before the empty check, so a null selector throws here and the method
       // returns "".
       String dec_Selector = URLDecoder.decode(selector, "UTF-8");
       String temp = "";

      if (selector.equals("")) 
      {
        query = "select datauri from ntimagestorage_" + Config.getClientId() + " where templateid_pageid='" + escapeLiteral(pageId) + "' and selector is null";
      } else {
               query = "select datauri from ntimagestorage_" + Config.getClientId() + " where templateid_pageid='" + escapeLiteral(pageId) + "' and selector='" + escapeLiteral(dec_Selector) + "';";

      }

      Log.debugLog(className, "getActionImageById", "", "", "query:" + query);
      rs = DBConnectionManager.executeQuery(query);

     while (rs.next()) 
     {
       temp = rs.getString("datauri");
       if (temp != null) 
       {
        datauri = temp;
        break;
       }
     }

    } catch (Exception e) {

        Log.stackTraceLog(className, "getActionImageById", "", "", "Exception:", e);

    }
    finally 
    {
        NTQueryUtils.closeDBResources(conn, pst, rs);
    }

    return datauri;

  }

  /**
   * Checks the data sources in list order and returns the first {ip, clientid} whose remote page
   * metadata table has at least one row. If none has rows, the last pair checked is returned; an
   * empty list gives two nulls, and an error gives null.
   */
  public String[] getinfoForPageMetaData() 
  {
    Log.debugLog(className, "getinfoForPageMetaData", "", "", "Method start");
    ResultSet rs = null;
    PreparedStatement preparedStatement = null;
    Connection connection = null;
    String data[] = new String[2];
    try {
      NTDataSource dto = new NTDataSource();
      ArrayList<NTDataSource.DataSourceList> list = null;
      list = dto.getDataSourceList();
      for (int i = 0; i < list.size(); i++) {
        NTDataSource.DataSourceList object = list.get(i);
        String ip = object.ip;
        String clientid = object.clientid;
        data[0] = ip;
        data[1] = clientid;
        Log.debugLog(className, "getinfoForPageMetaData", "", "", "ip " + ip);
        connection = DBConnectionManager.getRemoteConnection(ip, "ntuser", "<DB_PASSWORD>");
        String query = "select count(*) from nvpagemetadatatable_" + clientid;
        Log.debugLog(className, "getinfoForPageMetaData", "", "", "query:-  " + query);
        preparedStatement = connection.prepareStatement(query);
        rs = preparedStatement.executeQuery();
        int count = 0;
        if (rs.next()) {
          // PostgreSQL labels the count(*) result column "count".
          count = rs.getInt("count");
          Log.debugLog(className, "getinfoForPageMetaData", "", "", "count:-  " + count);
          if (count > 0)
            return data;
        }
      }
    } catch (Exception e) {
      Log.stackTraceLog(className, "getinfoForPageMetaData", "", "", "Exception", e);
      return null;
    }

    finally {
      NTQueryUtils.closeDBResources(connection, preparedStatement, rs);
    }

    return data;
  }

  /**
   * Finds the first record for tcId with a non-null completesequence and returns parseSeq's result
   * for it: a templateId or "blank". Returns null when no such record exists or the query fails.
   * Malformed JSON is not caught here and reaches the caller.
   */
  public String getSeqbyTcid(int tcId, String selector, String pageName)
  {
    ResultSet rs = null;
    String seq = null;
    try {

      String query = "select completesequence from nttestcaserecord_" + Config.getClientId() + " where tcid='" + tcId
          + "'";
      Log.debugLog(className, "getSeqbyTcid", "", "", "query:" + query);
      rs = DBConnectionManager.executeQuery(query);
      while (rs.next()) {
        if (rs.getString("completesequence") != null) {
          seq = parseSeq((JsonArray) (new JsonParser()).parse(rs.getString("completesequence")), pageName, selector);
          return seq;
        }
      }
    } catch (SQLException e) {

      Log.stackTraceLog(className, "getSeqbyTcid", "", "", "Exception:", e);
      return null;

    }
    return seq;

  }

    /**
     * Returns the templateId of the page entry just before the first action whose id equals
     * selector while the current page name equals pageName. For example, with pageName "home" and
     * selector "#go", [{page home, templateId 4}, {action #go}] gives "4"; no match gives "blank".
     */
    String parseSeq(JsonArray seqarrayObj, String pageName, String selector) 
    {
      String templateid = "-1";
      String name = "";

      for (int j = 0; j < seqarrayObj.size(); j++) {
        JsonObject jobject = (JsonObject) seqarrayObj.get(j);
        if (jobject == null)
          break;

        if (jobject.get("type").getAsString().equals("page")) {
          name = jobject.get("name").getAsString();
          templateid = jobject.get("templateId").getAsString();

        } else if (jobject.get("type").getAsString().equals("action")) {
          String css = jobject.get("id").getAsString();
          Log.debugLog(className, "parseSeq", "", "", "css is before comparing :" + css);
          Log.debugLog(className, "parseSeq", "", "", "sel:" + selector);
          if ((selector.equals(css) || selector == css) && (pageName.equals(name) || pageName == name)) {
            Log.debugLog(className, "parseSeq", "", "", "templateid1 is :" + templateid + "css is :" + css);

            return templateid;
          }
        }
      }// For loop
      return "blank";
    }

    /**
     * Picks a data source with page metadata, loads its page name to id map, and looks up the
     * image stored under "<tcid>_<pageId>" for the cleaned selector. Returns "" when nothing is
     * stored and null on an error.
     */
    public String getImageBytcid(int tcid, String pageName, String selector) 
    {
      Log.debugLog(className, "getImageBytcid", "", "",
        "method started: tmpId-" + tcid + "  |  pagename:- " + pageName  + "   |  selector:- " + selector);
      try
      {
        String str[] = getinfoForPageMetaData();
        if(str != null)
        {
          Log.debugLog(className, "getImageBytcid", "", "", "data:-- " +str[0]+"  |  "+str[1]);
          // Without a usable data source, pagenameMap keeps whatever it already held, and an
          // unknown page gives the key "<tcid>_null".
          getPageIdFromNvPageMetaDataTable(str[1],str[0]);             
        }

        String templateid = "";
        String dec_Selector = URLDecoder.decode(selector, "UTF-8");
        // The decoded selector loses all whitespace and semicolons, so "%23a%20b%3B" decodes to
        // "#a b;" and is looked up as "#ab".
        dec_Selector = dec_Selector.replaceAll("\\s", "").replaceAll(";","");
          String pageid1 = pagenameMap.get(pageName);
          Log.debugLog(className, "getImageBytcid", "", "", "pageid1:-- " + pageid1);
          String datauri = "";
          datauri = getActionImageById(tcid + "_" + pageid1, dec_Selector);

          return datauri;
        
      }
        catch (Exception e) 
        {
         Log.stackTraceLog(className, "getImageBytcid", "", "", "Exception:", e);
        }
     return null;
    }

   
}
