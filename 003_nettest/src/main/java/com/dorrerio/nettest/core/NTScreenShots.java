/*
 * Captures screenshots of recorded pages and of single elements on them by running phantomjs
 * scripts against page dumps served over HTTP, and stores the data URIs it gets back in per-client
 * PostgreSQL tables. main chooses page or action mode; both first fill a page-name to page-id map
 * from a metadata table or a CSV, then gather the keys to capture, run phantomjs, collect each
 * output line carrying "datauri" into the shared static values list, write that list as a
 * pipe-delimited CSV and, on request, bulk-load it with COPY. Action mode builds
 * template/page/selector triples from recorded test-case sequences and stages them through a temp
 * table, so that when both tables exist only selectors not yet stored are captured. Static maps,
 * the values list and table-existence flags carry data between steps, so the calls must run in the
 * order main uses. The public lookup methods read stored images back by template id, page name and
 * selector.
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
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;
import org.postgresql.copy.CopyManager;
import org.postgresql.core.BaseConnection;

public class NTScreenShots {
    private static String className = "NTScreenShots";
    /**
     * Read once at class load; every "Win" test below compares against it to choose between
     * Windows defaults and the server layout with its remote database lookups.
     */
    public static String os = System.getProperty("os.name");
    /**
     * Table-existence flags set by the checks below and read by later steps: isntimagestorageTable
     * gates the final COPY in main, and isnttempimagestorage, set only by writeCsvTotable, makes
     * getpagetempMap fall back to the CSV when false.
     */
    static Boolean isNvPageMetaDataTable = false;
    static Boolean isntimagestorageTable = false;
    static Boolean isnttempimagestorage = false;
    ArrayList<String> list = new ArrayList<String>();
    /**
     * Target of copyvectorpTotable, which takes no ip or client id arguments; main must set both
     * before calling it.
     */
    private String targetIp = "";
    private String targetClientId = "";
    /**
     * Holds only the most recently parsed phantomjs output line in page mode; it is replaced for
     * every line containing "datauri".
     */
    static HashMap<String, String> pageuri = new HashMap<String,String>();
    /**
     * Page name to page id, filled from nvpagemetadatatable_<client> or from a "pagename,pageid"
     * CSV; every templateid_pageid key in this class takes its page id from here, and a name
     * missing from it gives the text "null" in that key.
     */
    static HashMap<String,String> pagenameMap = new HashMap<>();
    /**
     * Key "templateid_pageid" (for example "3_12") to the distinct selectors recorded on that
     * page; built from sequences, rebuilt after the temp-table step, then read by getTemplateJson.
     */
    HashMap<String, List<String>> pagetempMap = new HashMap<>();
    /**
     * Every captured image from both modes collects here as selector, field name, template/page
     * key and data URI; it is static and never cleared, so the CSV writers emit everything
     * gathered since the class was loaded.
     */
    static ArrayList<NTDataURIDTO> values = new ArrayList<NTDataURIDTO>();

    /**
     * Accumulates "templateid_pageid|selector" lines that createtempresult builds and
     * writetempresultToCsv writes out.
     */
    StringBuilder tempresult = new StringBuilder();
    /**
     * Template/page keys whose whole-page image (selector NULL) is already stored; pageScreenshot
     * skips these keys.
     */
    static ArrayList<String> pageurilist = new ArrayList<String>();
    static Gson gson = new Gson();
    static JsonParser parser = new JsonParser();
    static NTDataSource nvDataSource = new NTDataSource();
    static ArrayList <NTDataSource.DataSourceList> datasourceList = nvDataSource.getDataSourceList();
    static NetTest nt  = new NetTest();


    /*
     * Options: -t type (page|action), -c clientid, -i ip, -p port, -d dbmode (yes copies results into the table),
     * -f action script, -g page script, -h template path, -j csv for pageid, -k csv for sequence
     */
    public static void main(String[] args) {
        // Starting "phantomjs -v" doubles as an installation check: if the executable cannot be
        // started, exec throws and the program stops before any work.
        NTScreenShots obj2 = new NTScreenShots();

        try{
            Process process = Runtime.getRuntime().exec("phantomjs -v");  
            BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()));
            String str = null;
            while ((str = reader.readLine()) != null) {
                System.out.println("Phantomjs version installed is="+str);

            }                 
        }
        catch(Exception e){
            System.out.println("Phantomjs is not installed on machine Hence terminating the program");
            return;
        }
        //Default value intialisation 
        String type = "action";
        String clientid = "";
        String port = "";
        String ip ="";
        String dbmode = "no";
        String pagedumpscript="";
        String actionscript="";
        String pagedumptemplatepath="";
        String outputDir="";
        String csvforpageid="";
        String sequencecsv="";
        System.out.println("Tool is running for="+os);



        // On Windows only the output directory gets a default (the working directory), so client
        // id, ip, port, scripts and template path must come from the options; elsewhere they come
        // from Config, a shell command and the server's web application directories.
        if(os.contains("Win")){
            outputDir= System.getProperty("user.dir")+"/";
        }
        else{
            clientid=Config.getClientId();

            //Getting port
            try{
                Process process = Runtime.getRuntime().exec(" nsu_show_all_netstorm");  
                BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()));
                String str = null;


                // Every line of the command output that contains the client id adds all of its
                // digit characters, in order, to port; a line "work 7891" with client id "work"
                // gives "7891", and digits inside the client id itself or on several matching
                // lines are appended too.
                while ((str = reader.readLine()) != null) {
                    if(str.contains(clientid = Config.getClientId())){
                        char[] chars = str.toCharArray();
                        for(char c : chars){
                            if(Character.isDigit(c)){
                                port=port+c;
                            }
                        }

                    }

                }                 
            }
            catch(Exception e){
                System.out.println("Error while getting port of controller on which tool is run");
                return;
            }

            //Getting IP of MAchine
            try{
                // Element 0 of the returned pair is used as the database ip, while
                // getPageIdFromNvPageMetaDataTable uses element 1 as a client id.
                ip=nt.getClientIdForPageMetaData()[0];
            }
            catch(Exception e){
                System.out.println("Error while getting ip  of controller is run");
                return;
            }
            outputDir = "/tmp/";
            pagedumptemplatepath=Config.getWorkPath()+"/webapps/sys/nettest/templates/";
            pagedumpscript = Config.getWorkPath()+"/webapps/nettest/WEB-INF/lib/screenshotpages.js";
            actionscript = Config.getWorkPath()+"/webapps/nettest/WEB-INF/lib/screenshotselectors.js";

        }

        //Take care of other arguments
        try{
            // In the getopt spec every letter is followed by a colon, so each of t, c, d, i, p, f,
            // g, h, j and k takes a value and any of them overrides the default set above.
            GetOpt objGetOpt = new GetOpt(args, "t:c:d:i:p:f:g:h:j:k:");
            int ch;
            while ((ch = objGetOpt.getNextOption()) != -1)
                switch (ch)
            {
                case 'c':
                    clientid = objGetOpt.getOptionArg();
                    break;
                case 'd':
                    dbmode = objGetOpt.getOptionArg();
                    break;
                case 'f':
                    actionscript = objGetOpt.getOptionArg();
                    break;    
                case 'g':
                    pagedumpscript = objGetOpt.getOptionArg();
                    break; 
                case 'h':
                    pagedumptemplatepath = objGetOpt.getOptionArg();
                    break;
                case 'p':
                    port = objGetOpt.getOptionArg();
                    break;
                case 'i':
                    ip = objGetOpt.getOptionArg();
                    break;
                case 't':
                    type = objGetOpt.getOptionArg();
                    break;
                case 'j':
                    csvforpageid = objGetOpt.getOptionArg();
                    break;
                case 'k':
                    sequencecsv = objGetOpt.getOptionArg();
                    break;
            }

            System.out.println("type:"+type);
            System.out.println("clientid:"+clientid);
            System.out.println("IP:"+ip);
            System.out.println("port:"+port);
            System.out.println("phantomjsscriptaction:"+actionscript);
            System.out.println("phantomjsscrippage:"+pagedumpscript);
            System.out.println("pagedumptemplatepath:"+pagedumptemplatepath);
            System.out.println("directorytosavecsv:"+outputDir);
            System.out.println("csvforpageid:"+csvforpageid);
            System.out.println("csvforsequence:"+sequencecsv);
            System.out.println("DBode:"+dbmode);

            // Page mode: map page names to ids, load keys already stored, capture every template
            // of every page file, write pagescreenshot.csv, then COPY it only when -d contains
            // "yes" and ntimagestorage_<client> was found by getpageuriTable.
            if(type.equals("page")){
                obj2.getPageIdFromNvPageMetaDataTable(clientid,ip,csvforpageid);
                obj2.getpageuriTable(clientid,ip,pagedumptemplatepath);
                obj2.pageScreenshot(ip,port,pagedumptemplatepath,pagedumpscript,clientid,outputDir);
                obj2.copyvaluesimp(outputDir);
                if(dbmode.contains("yes")){
                    if(isntimagestorageTable){
                        obj2.targetIp = ip;
                        obj2.targetClientId = clientid;
                        obj2.copyvectorpTotable(outputDir);
                    }
                }
            }

            else if (type.equals("action")){

                // Action mode order matters: sequences fill pagetempMap, which is flattened to
                // csvofallcss.csv; the map is then cleared and rebuilt by getpagetempMap either
                // from that CSV or from the temp-table join, and only the rebuilt map drives
                // phantomjs.
                obj2.getPageIdFromNvPageMetaDataTable(clientid,ip,csvforpageid);
                obj2.getcompleteSequence(ip,clientid,sequencecsv);
                obj2.createtempresult(clientid);
                obj2.writetempresultToCsv(clientid,outputDir);
                obj2.pagetempMap.clear();
                System.out.println("after clear page temp map size is : " + obj2.pagetempMap.size());
                // The temp table is refreshed only when sequences come from the database; with a
                // sequence CSV, isnttempimagestorage keeps its last value, false on first use, and
                // getpagetempMap then reads the CSV.
                if(sequencecsv.isEmpty() || sequencecsv == null ) {
                    obj2.writeCsvTotable(ip,clientid,outputDir);
                } 
                obj2.getpagetempMap(ip,clientid,sequencecsv,outputDir);
                System.out.println("after reuse page temp map size is : " + obj2.pagetempMap.size());
                obj2.getTemplateJson(ip,port,actionscript,outputDir,clientid);
                obj2.copyvaluesArraytovector1(clientid,outputDir);
                if(dbmode.contains("yes")){
                    if(isntimagestorageTable){
                        // isntimagestorageTable was set by getpagetempMap during this run, so the
                        // COPY happens only when that table was seen.
                        obj2.copyvector1Totable(ip,clientid,outputDir);
                    }
                }

            } 

            else{
                System.out.println("type of screenshot generation is wrong hence terminating program");
                return;

            }
        }
        catch(Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Fills pagenameMap, trying the metadata table for the configured client first, then for
     * whichever client id an existing nvpagemetadatatable_ name carries, and using the CSV instead
     * when one is given or no table is found; with neither the process exits.
     */
    private void getPageIdFromNvPageMetaDataTable(String clientId, String ipAddress, String csvforpageid) {
        isNvPageMetaDataTable = false;
        Log.debugLog(className,"getPageIdFromNvPageMetaDataTable", "","","method start");
        Connection con = null;
        PreparedStatement ps = null;
        ResultSet res = null;
        // Check whether nvpagemetadatatable_<clientid> exists
        String clientYouWantTocheckForTable = null;
        // Only outside Windows is the configured client id tried; on Windows the flag stays false
        // and the search by table name below always runs.
        if(!os.contains("Win")){
            try{
                clientYouWantTocheckForTable=nt.getClientIdForPageMetaData()[1];
            }
            catch(Exception e){
                System.out.println("error while getting clientid from datasource  metadatatble");
            }
            String clientExistenceChecker = "SELECT * from information_schema.tables where table_name ='nvpagemetadatatable_"+clientYouWantTocheckForTable+"'";
            try{
                con = DBConnectionManager.getRemoteConnection(ipAddress,"dbuser","<DB_PASSWORD>");
                ps = con.prepareStatement(clientExistenceChecker);
                res = ps.executeQuery();
                while (res.next()) {
                    isNvPageMetaDataTable = true;
                    System.out.println("nvpagemetadatatable_"+clientYouWantTocheckForTable+ " table does exist for " + ipAddress);
                }
            }
            catch(Exception e){
                System.out.println("Error while checking whether given table exist or not="+clientExistenceChecker);
            }
        }

        if(!isNvPageMetaDataTable){
            // Take the client id from the name of any nvpagemetadatatable_ table on the remote database
            String remotequery = "select table_name from information_schema.tables where table_name like 'nvpagemetadatatable_%' and  table_type = 'BASE TABLE'"; 
            try{
                con = DBConnectionManager.getRemoteConnection(ipAddress,"dbuser","<DB_PASSWORD>");
                ps = con.prepareStatement(remotequery);
                res = ps.executeQuery();
                while(res.next()){
                    // The client id is the text after the first underscore of the table name, so
                    // "nvpagemetadatatable_abc" gives "abc"; with several such tables the last row
                    // returned wins.
                    clientYouWantTocheckForTable = res.getString("table_name");
                    clientYouWantTocheckForTable = clientYouWantTocheckForTable.split("_")[1];
                }
            } catch(Exception e){
                System.out.println("Error while getting  clientId  for ip ="+remotequery);
            }
            String query2 = "SELECT * from information_schema.tables where table_name ='nvpagemetadatatable_"+clientYouWantTocheckForTable+"'";
            try{
                con = DBConnectionManager.getRemoteConnection(ipAddress,"dbuser","<DB_PASSWORD>");
                ps = con.prepareStatement(query2);
                res = ps.executeQuery();
                while (res.next()) {
                    System.out.println("nvpagemetadatatable_"+clientYouWantTocheckForTable+ " table does exist for remote " + ipAddress);
                    isNvPageMetaDataTable = true;
                }
            }
            catch(Exception e){
                System.out.println("Error while checking whether given table exist or not="+query2);
            }

        }
        // A given CSV always takes priority over the table; the CSV branch clears pagenameMap
        // first, while the table branch adds to what is already there.
        if((!csvforpageid.isEmpty() && csvforpageid != null)  || !isNvPageMetaDataTable){
            try{
                System.out.println("Reading from csv for getting pageid and pagename  because table nvpagemetadatatable_"+clientYouWantTocheckForTable+" existance at "+ipAddress+" =  "+isNvPageMetaDataTable);
                if(csvforpageid.isEmpty()  || csvforpageid == null){
                    System.out.println("csv for pageid along with table  does not exist hence breaking the program");
                    System.exit(0);
                }
                BufferedReader br = new BufferedReader(new FileReader(csvforpageid));
                String line = null;
                pagenameMap.clear();
                while ((line = br.readLine()) != null) {   
                    String pagename = "";
                    String pageid = "";
                    // Each line must be "pagename,pageid" with a comma; a line without one makes
                    // index 1 fail, and the catch stops reading at that line, keeping the rows
                    // read so far.
                    pagename = line.split(",")[0];
                    pageid = line.split(",")[1];
                    pagenameMap.put(pagename, pageid);
                }
            }
            catch(Exception e){
                e.printStackTrace();
                System.out.println("Error while Reading for pageid and pagename format or csv file is not correct Make sure file is , as separator");
                Log.stackTraceLog(className, "getPageIdFromNvPageMetaDataTable", "","","Exception:",e);
            }



        }
        else  {
            System.out.println("we are using database for getting pageid and pagename");

            try{
                String query = "select pagename,pageid from nvpagemetadatatable_"+clientYouWantTocheckForTable;
                con = DBConnectionManager.getRemoteConnection(ipAddress,"dbuser","<DB_PASSWORD>");
                ps = con.prepareStatement(query);
                res = ps.executeQuery();
                System.out.println("query="+query);
                Log.debugLog(className, "getPageIdFromNvPageMetaDataTable", "","","query:- "+query);

            }
            catch(Exception e){
                System.out.println("Error while fetching pagename pageid from database");
                e.printStackTrace();
                return;
            }
            String pageid;
            String pagename;
            try{
                while (res.next()) {
                    pageid = res.getString("pageid");
                    pagename = res.getString("pagename");
                    // Rows whose page name is null or the literal text "null" are skipped, so they
                    // never become map keys.
                    if(pagename!=null  && pageid!=null && !pagename.equals("null")){ 
                        pagenameMap .put(pagename, pageid );
                    }
                }        
                System.out.println("pagenameMap=="+pagenameMap);
            } 
            catch(Exception e){
                System.out.println("Error while making pagenameMap");
                Log.stackTraceLog(className, "getPageIdFromNvPageMetaDataTable", "","","Exception:",e);
            } finally {
                NTQueryUtils.closeDBResources(con, ps, res);
            }
        }
    }

    /**
     * Sets isntimagestorageTable when ntimagestorage_<client> exists and then loads into
     * pageurilist the keys of rows with a NULL selector, which are the whole-page images written
     * by page mode.
     */
    private void getpageuriTable(String clientId, String ipAddress, String pagedumptemplatepath) {
        Log.debugLog(className, "getpageuriTable", "","","method started");
        Connection con=null;
        PreparedStatement ps = null;

        ResultSet res = null;
        String query = "SELECT * from information_schema.tables where table_name ='ntimagestorage_"+clientId+"'";
        try{
            // The existence check uses DBConnectionManager.executeQuery outside Windows and a
            // remote connection to ipAddress on Windows, but the row query below always uses the
            // remote connection.
            if(!os.contains("Win")){
                res = DBConnectionManager.executeQuery(query);
            }
            else{
                con = DBConnectionManager.getRemoteConnection(ipAddress,"dbuser","<DB_PASSWORD>");
                ps = con.prepareStatement(query);
                res = ps.executeQuery();
            }
            while(res.next()){
                System.out.println("ntimagestorageTable exists");
                isntimagestorageTable = true;
            }	        
        }

        catch(Exception e){
            System.out.println("Error while checking whether table exists or not");
        }
        if(isntimagestorageTable){
            String query2 = "select templateid_pageid from  ntimagestorage_"+clientId+" where selector IS NULL";
            Log.debugLog(className, "getpageuriTable", "","","query:-- "+query2);
            try{
                con = DBConnectionManager.getRemoteConnection(ipAddress,"dbuser","<DB_PASSWORD>");
                ps = con.prepareStatement(query2);
                res = ps.executeQuery();
                while (res.next()) {
                    pageurilist.add(res.getString("templateid_pageid"));
                }
                Log.debugLog(className, "", "getpageuriTable","","" +pageurilist);

            }

            catch(Exception e){
                System.out.println("Error while accessing ntimagestorage_ table");
                e.printStackTrace();
            } finally {
                NTQueryUtils.closeDBResources(con, ps, res);
            }
        }

        else{
            System.out.println(" ntimagestorage_"+clientId+" table does not exist for this clientid at ip "+ipAddress);
        }

    }

    /**
     * For every page template file and every template in it, runs the page script on that
     * template's dump and turns each output line with "datauri" into an entry in values with an
     * empty selector.
     */
    private void pageScreenshot(String ipAddress, String port, String pagedumptemplatepath,String pagedumpscript, String clientId, String outputDir)  {

        try{
            HashMap<String, PDTemplateList> pageTemplateJson = getPageTempleteData(pagedumptemplatepath);	        

            Log.debugLog(className, "processdataUri", "","",":"+pagenameMap);
            ArrayList<String> str = null; 
            CmdExec cmdexe = new CmdExec();
            for (String key : pageTemplateJson.keySet()) {
                PDTemplateList pDTL = pageTemplateJson.get(key) ;
                for( int i = 0 ; i < pDTL.templates.size(); i++){
                    Vector<String> str1 = new Vector<String>();
                    // The key uses the template's position in the file as its template id: the
                    // first template of page id "12" gives "0_12"; keys already in pageurilist are
                    // skipped so a page is stored at most once.
                    String temppageid = i+"_"+pagenameMap.get(key);
                    if(pageurilist.contains(temppageid)){
                        System.out.println(temppageid +"is already  present in table hence ignoring ");
                    }else{
                        String pagedumpname= pDTL.templates.get(i).pagedump;
                        System.out.println("pagename ::: templatesize ="+key+" ::: "+pagedumpname);
                        try{

                            int h =0;
                            int g= 0;
                            String url = "http://"+ipAddress+":"+port+"/nettest/reports/nvOpenFile.jsp?filepath="+pagedumpname;
                            URL url1 = new URL(url);
                            System.out.println("url is=" +url1);
                            String pagedump = null;
                            String templatepageid = i+"_"+pagenameMap.get(key);
                            String outputforconsole = key+"_"+i;
                            System.out.println("key : " +templatepageid);
                            Process k = null;
                            try{
                                pagedump = "phantomjs "+pagedumpscript+" "+url+" "+outputDir+"@"+outputforconsole;
                                System.out.println(pagedump);
                                // The script receives the dump URL served by the controller and
                                // "<outputDir>@<page>_<index>" as its output argument; passing an
                                // argument array keeps paths with spaces as single arguments.
                                k= Runtime.getRuntime().exec(new String[] {"phantomjs", pagedumpscript, url, outputDir+"@"+outputforconsole}); 

                            }catch(Exception e){
                                System.out.println("Error while running phantom command Please check url and command");
                            }
                            // Standard output is read to its end before parsing, so each phantomjs
                            // run finishes before the next template starts.
                            BufferedReader stdoutreader = new BufferedReader(new InputStreamReader(k.getInputStream()));
                            String str2= "";
                            while((str2=stdoutreader.readLine())!=null)
                            {
                                System.out.println("str:-- "+str2);
                                str1.add(str2);
                            }

                            //lines of json containing datauri are parsed
                            for (int j = 0; j < str1.size(); j++) {
                                String templateSmall = str1.get(j);
                                // Only lines containing "datauri" are parsed as a flat JSON object
                                // of strings; other lines are just counted, so any log text from
                                // the script is ignored.
                                if (templateSmall.indexOf("datauri") != -1) {
                                    pageuri = gson.fromJson(templateSmall, new TypeToken<HashMap<String, String>>() {}.getType());
                                    NTDataURIDTO nc = new NTDataURIDTO("",templatepageid,"",pageuri.get("datauri"));
                                    values.add(nc);

                                    System.out.println("count of pageuri="+ ++h );
                                }
                                else{
                                    System.out.println("count of not pageuri="+ ++g );
                                }

                            }

                        }
                        catch(Exception e){
                            Log.debugLog(className, "screenshot=","","","phantom:"+e);
                            e.printStackTrace();
                        }
                    }
                }

            }
        }catch(Exception e){
            System.out.println("Error while Running phantom method");
            e.printStackTrace();
        }
    }

    /**
     * Reads every file with ".json" in its name in the template directory into a PDTemplateList,
     * keyed by the text before the first underscore, so "Home_templates.json" becomes key "Home";
     * a missing directory or any read or parse failure returns null.
     */
    public static HashMap<String, PDTemplateList> getPageTempleteData(String templateIndexFile) {
        Log.debugLog(className, "getPageTempleteData", "", "", "Method start");
        Type nvPageTemplateList = null;

        HashMap<String, PDTemplateList>  pdTemplateObjMap = new  HashMap<String, PDTemplateList>(); 

        try {

            File f = new File(templateIndexFile);
            File pgTempFiles[] = f.listFiles();

            if (!f.exists())
                return null;

            for (int i = 0; i < pgTempFiles.length; i++) {

                File file = pgTempFiles[i];

                if (file.isFile() && file.getName().contains(".json")) {
                    nvPageTemplateList = new TypeToken<PDTemplateList>() {
                    }.getType();
                    JsonReader reader = new JsonReader(new FileReader(file.getPath()));
                    PDTemplateList pdTemplateObj = (PDTemplateList) gson.fromJson(reader, nvPageTemplateList);

                    // A file name with no underscore makes indexOf return -1 and substring throw,
                    // which the catch turns into a null result for the whole directory.
                    pdTemplateObjMap.put(file.getName().substring(0, file.getName().indexOf("_")), pdTemplateObj);
                }

            }
        } catch (Exception e) {
            System.out.println("Error while searching for templates at given path");
            e.printStackTrace();
            return null;
        }

        return pdTemplateObjMap;
    }

    /**
     * Writes values to pagescreenshot.csv in the four-field order
     * selector|fieldname|datauri|templateid_pageid that the COPY in copyvectorpTotable reads.
     */
    private void copyvaluesimp(String outputdir) {
        try{

            File file = new File(outputdir + "pagescreenshot.csv");
            if (file.exists()) {
                file.delete();
            }
            file.createNewFile();
            FileWriter fileWriter = null;

            fileWriter = new FileWriter(file, true);
            System.out.println("values size ==>"+values.size());
            StringBuilder stbl = new StringBuilder();

            // Page-mode entries have empty selector and field name, and the COPY's null as ''
            // turns those empty fields into NULL, which is what getpageuriTable and
            // getActionImageById match with "selector IS NULL".
            for(int i = 0 ; i < values.size(); i++){
                stbl.append(values.get(i).getSelector());
                stbl.append("|");
                stbl.append(values.get(i).getFieldname());
                stbl.append("|");
                stbl.append(values.get(i).getDatauri());
                stbl.append("|");
                stbl.append(values.get(i).getTemplateid_pageid());
                stbl.append(System.getProperty("line.separator"));
            }

            fileWriter.write(stbl+"");
            fileWriter.close();
            System.out.println("csv of page mode is made");


        }
        catch(Exception e){
            System.out.print("Error while making csv for page mode");
            Log.stackTraceLog(className, "pagescreenshot.csv  write", "", "", "Exception:", e);
            e.printStackTrace();
        }

    }

    private void copyvectorpTotable(String outputdir) {
        Connection con = null;
        try{
            Connection connection = DBConnectionManager.getRemoteConnection(targetIp,"dbuser","<DB_PASSWORD>");
            CopyManager cm = new CopyManager((BaseConnection)connection);
            final String file_name = outputdir+"/pagescreenshot.csv";

            FileReader fr1 = new FileReader(file_name);
            // COPY without a column list maps the four pipe-separated fields onto the table's
            // columns in their declared order, so the CSV field order must follow the table
            // definition.
            cm.copyIn("COPY  ntimagestorage_"+targetClientId+" FROM STDIN with delimiter '|' null as ''" , fr1);
        }
        catch(Exception e){
            System.out.print("Error while copying csv to database ");
            e.printStackTrace();
        }

    }

    /**
     * Fills pagetempMap from recorded test-case sequences, reading the sequence CSV when one is
     * given or nttestcaserecord_<client> is missing, and otherwise every row of that table; a
     * failure reading the CSV exits the process.
     */
    public void getcompleteSequence(String ip, String clientId, String sequencecsv) {
        Log.debugLog(className, "getcompleteSequence", "", "", "method start");
        Connection con = null;
        PreparedStatement ps =null;
        ResultSet res = null;
        BufferedReader bufReader = null;
        Boolean t = false;

        String q ="SELECT * from information_schema.tables where table_name ='nttestcaserecord_"+clientId+"'";
        try{
            con = DBConnectionManager.getRemoteConnection(ip,"dbuser","<DB_PASSWORD>");
            ps = con.prepareStatement(q);
            res = ps.executeQuery();
            while(res.next()){
                t= true;
            }
        }
        catch(Exception e){
            System.out.println("Error while checking whether table exists or not"+t);
        }
        // Each CSV line is a JSON array of steps; a line "A|B" yields two records, one for A and
        // one for B.
        if((!sequencecsv.isEmpty() && sequencecsv!=null)|| !t){   
            try{
                System.out.print("Reading sequence from csv beacuse table  doesnot exist for this clientid=nttestcaserecord_"+clientId);
                String csvFile = sequencecsv;
                File csvData = new File(csvFile);
                BufferedReader br = new BufferedReader(new FileReader(csvFile));
                String tcid, fileInString;
                JSONParser parser = new JSONParser();
                JSONArray  bigarray = new JSONArray();
                String tmptcid="";
                String file="";
                String line = null;
                String seq = "sequence";
                JsonArray array = null;
                while ((line = br.readLine()) != null) {

                    if(line.contains("|")){
                        System.out.println("\n Inside seq and compseq");
                        fileInString = line.split("\\|")[0];
                        JSONObject record = new JSONObject();
                        line = line.split("\\|")[1];
                        record.put(seq, (JSONArray) parser.parse(fileInString));
                        bigarray.add(record);
                    }
                    JSONObject record = new JSONObject();
                    record.put(seq, (JSONArray) parser.parse(line));
                    bigarray.add(record);
                }

                // Records built from the CSV only carry the key "sequence", so their steps are
                // always parsed from it.
                for(int i = 0; i < bigarray.size(); i++){
                    JSONObject recordJSON = (JSONObject) bigarray.get(i);
                    if (recordJSON.containsKey("completeSequence")) {
                        array = (JsonArray) new JsonParser().parse(recordJSON.get("completeSequence").toString());
                    } else {
                        array = (JsonArray) new JsonParser().parse(recordJSON.get("sequence").toString());
                    }  
                    parseCompleteSeq(array);
                }

            }
            catch(Exception e){
                System.out.println("\n Error while reading csv for sequence");
                System.exit(0);
            }

        }

        else{
            try{
                System.out.println("Getting sequence and completeseq from database");
                String query = "Select completesequence,sequence from nttestcaserecord_"+clientId;
                JsonArray array = null;
                con = DBConnectionManager.getRemoteConnection(ip,"dbuser","<DB_PASSWORD>");
                ps = con.prepareStatement(query);
                res = ps.executeQuery();
                System.out.println("query="+query);
                Log.debugLog(className, "getcompleteSequence", "", "", "add url query: " + query);
                // For database rows the complete sequence is preferred and the plain sequence is
                // used only when it is null.
                while(res.next()){
                    if(res.getString("completeSequence")!=null){
                        array = (JsonArray) new JsonParser().parse(res.getString("completeSequence"));
                    }
                    else {
                        array = (JsonArray) new JsonParser().parse(res.getString("sequence"));
                    }  
                    parseCompleteSeq(array);
                }
            }
            catch(Exception e){
                System.out.print("Error in query method for getting sequence");
            }
            finally{
                NTQueryUtils.closeDBResources(con, ps, res);
            }


        }



    }

    /**
     * Walks one sequence in order: a "page" step sets the current page name, its page id from
     * pagenameMap and its template id, and each following "action" step adds its id as a selector
     * under "templateid_pageid", skipping duplicates.
     */
    private void parseCompleteSeq(JsonArray array) {
        try{
            Log.debugLog(className, "parseCompleteSeq", "","","method start");
            JsonArray array1 = array;
            String templatename ="";
            // Actions seen before any page step are filed under "-1_-1"; a page name not in
            // pagenameMap gives a null page id and keys such as "3_null".
            String templateid1 ="-1";
            String pageid1="-1";
            for (int i = 0; i < array1.size(); i++) {
                JsonObject element2 = (JsonObject) array1.get(i);
                if (element2 == null) {
                    break;
                } 
                else if (element2.get("type").getAsString().equals("page")) {

                    // A page step without a name keeps the previous page's name but still takes
                    // its own templateId.
                    if (element2.has("name")){
                        templatename = element2.get("name").getAsString();
                    }
                    pageid1 = pagenameMap.get(templatename);
                    templateid1 = element2.get("templateId").getAsString();
                }
                else if (element2.get("type").getAsString().equals("action")) {
                    String css =null;
                    if (element2.has("type")){
                        css = element2.get("id").getAsString();
                    }
                    // Page "Home" with id "12" and templateId "3" followed by actions "#a", "#b",
                    // "#a" leaves "3_12" -> ["#a", "#b"].
                    String temppageid = templateid1+"_"+pageid1;
                    if(!pagetempMap.containsKey(temppageid)){
                        List<String> listOfCss = new ArrayList<>();
                        listOfCss.add(css);
                        pagetempMap.put(temppageid,listOfCss);
                    }
                    else{
                        if(!pagetempMap.get(temppageid).contains(css)){
                            pagetempMap.get(temppageid).add(css);
                        }
                    }

                }

            }
        }
        catch(Exception e){
            System.out.println("Error while making pagetempmap for sequence");
            e.printStackTrace();
        }
    }

    /**
     * Flattens pagetempMap into one "templateid_pageid|selector" line per selector, in the
     * two-column form the temp-table COPY and getpagetempMap's CSV branch both read.
     */
    private void createtempresult(String clientId) {
        Log.debugLog(className, "createtempresult", "","","method start");
        try{
            for(Map.Entry<String, List<String>> m1 : pagetempMap.entrySet())
            {
                String temppageid = m1.getKey();
                // Splitting on "_" and joining again keeps only the first two parts, so a key
                // whose page id itself contained an underscore would be shortened here.
                String newtempid = temppageid.split("_")[0];
                String newpageid = temppageid.split("_")[1];
                ArrayList<String> arcssid = (ArrayList) m1.getValue();
                for(String css : arcssid){
                    tempresult.append(newtempid+"_"+newpageid);
                    tempresult.append("|");
                    tempresult.append(css);
                    tempresult.append(System.lineSeparator());
                }
            }
        }
        catch(Exception e){
            System.out.println("Error while making tempresult");
        }
    }

    /**
     * Replaces csvofallcss.csv in the output directory with the current tempresult text;
     * getpagetempMap and writeCsvTotable read this file back by the same name.
     */
    private void writetempresultToCsv(String clientId,String outputdir) {
        Log.debugLog(className, "writetempresultToCsv", "","","method start");
        try{
            File file = new File(outputdir + "csvofallcss.csv");
            if (file.exists()) {
                file.delete();
            }
            file.createNewFile();
            FileWriter fw = null;


            fw = new FileWriter(file, true);

            fw.write(tempresult+"");
            fw.close();

        }

        catch(Exception e){
            System.out.println("Error while making csv file of all parsed selectors");
            e.printStackTrace();
        }
    }

    /**
     * Replaces the contents of nttempimagestorage_<client> with csvofallcss.csv and records in
     * isnttempimagestorage whether the table exists, which getpagetempMap relies on.
     */
    private void writeCsvTotable(String ip,String clientId,String outputdir) {
        Log.debugLog(className, "writeCsvTotable", "","","method start");
        Connection con = null;
        BufferedReader bufferedReader = null;
        PreparedStatement ps =null;
        ResultSet res = null;
        isnttempimagestorage=false;
        try{
            // The existence check uses the lowercased client id because information_schema stores
            // unquoted names in lower case; the delete and COPY below use the id as given, which
            // PostgreSQL folds to lower case anyway.
            String temp="SELECT * from information_schema.tables where table_name ='nttempimagestorage_"+clientId.toLowerCase()+"'";
            res = DBConnectionManager.getRemoteConnection(ip,"dbuser","<DB_PASSWORD>").prepareStatement(temp).executeQuery();
            while(res.next()){
                System.out.println("nttempimagestorage_"+clientId+" table does  exist");
                isnttempimagestorage= true;
            }
        }
        catch(Exception e){
            System.out.println("Error while checking the table existance");
        }

        if(isnttempimagestorage){
            try{
                con = DBConnectionManager.getRemoteConnection(ip,"dbuser","<DB_PASSWORD>");
                // Every row is deleted before the COPY, so the table holds only this run's
                // selectors and the later join sees no leftovers.
                con.prepareStatement("delete from nttempimagestorage_"+clientId+";").executeUpdate();
                con.close();
                System.out.println("Temptable entries are deleted");
            }
            catch(Exception e){
                System.out.println("Error in deleting records from temptable");
            }
            try{
                con = DBConnectionManager.getRemoteConnection(ip,"dbuser","<DB_PASSWORD>");
                CopyManager cm = new CopyManager((BaseConnection)con);
                final String file_name = outputdir+"csvofallcss.csv";
                FileReader reader = new FileReader(file_name);
                cm.copyIn("COPY " + " "  + "nttempimagestorage_"+clientId+" FROM STDIN with delimiter '|' null as ''" , reader);
                System.out.println("copy done in temptable");
                Log.debugLog(className, "writeCsvTotable", "","","copied in temptable");
                con.close();

            }

            catch(Exception e){
                System.out.println("Error in copying all csv in nttempimagestorage");
                e.printStackTrace();
            }
        }
        else{
            System.out.println("nttempimagestorage_"+clientId+" table does not exist");
        }
    }

    /**
     * Rebuilds pagetempMap with the work to do: from csvofallcss.csv when a sequence CSV was given
     * or either table is missing, otherwise from the temp table minus what ntimagestorage already
     * holds; it also sets isntimagestorageTable for main.
     */
    private void getpagetempMap(String ip,String clientId, String csvpathsequnce, String csvpath) {
        Log.debugLog(className, "getpagetempMap", "","","method start");
        Connection con = null;
        PreparedStatement ps = null, ps1 = null ;
        ResultSet res = null, res1 = null;
        //ntimagestorage table exists or not
        String q = "SELECT * from information_schema.tables where table_name ='ntimagestorage_"+clientId.toLowerCase()+"'";     
        try  
        {  
            res = DBConnectionManager.getRemoteConnection(ip,"dbuser","<DB_PASSWORD>").prepareStatement(q).executeQuery();
            while(res.next())
            {
                System.out.println("ntimagestorage_"+clientId+" table does exist");
                isntimagestorageTable = true;
            }
        } 
        catch (Exception e)  
        {  
            System.out.println("Error while checking whether table exists or not"); 
        }

        if((!csvpathsequnce.isEmpty() && csvpathsequnce !=null)||!isntimagestorageTable || !isnttempimagestorage){
            try{
                System.out.println("Making tempmap from csv ignoring database join with tables");

                // This branch only reloads the file written by writetempresultToCsv, so the map
                // ends up with the same keys and selectors it held before main cleared it.
                BufferedReader br = new BufferedReader(new FileReader(csvpath+"csvofallcss.csv"));
                String line = null;
                pagetempMap.clear();
                while ((line = br.readLine()) != null) 
                {   
                    String templates = "";
                    String css = "";
                    // Each line needs a "|" between key and selector; a line without one fails at
                    // index 1 and the catch ends the load.
                    templates = line.split("\\|")[0];
                    css = line.split("\\|")[1];
                    if(!pagetempMap.containsKey(templates)){
                        List<String> listOfCss = new ArrayList<>();
                        listOfCss.add(css);
                        pagetempMap.put(templates, listOfCss);
                    }
                    else{
                        if(!pagetempMap.get(templates).contains(css)){
                            pagetempMap.get(templates).add(css);
                        }
                    }

                }

            }
            catch(Exception e){
                System.out.println("Error in making map from sequence csv");
                e.printStackTrace();
                Log.stackTraceLog(className, "getPageIdFromNvPageMetaDataTable", "","","Exception:",e);
            }

        }
        else{
            // Selectors present in the temp table but not yet in ntimagestorage
            String query= "select t.templateid_pageid, t.selector from nttempimagestorage_"+clientId+" t left join ntimagestorage_"+clientId+" i on t.templateid_pageid = i.templateid_pageid and t.selector=i.selector where i.templateid_pageid is  NULL and i.selector is  NULL ";

            //query execution
            try
            {
                // The left join keeps temp rows with no stored row of the same key and selector,
                // so selectors captured in earlier runs are not captured again.
                res = DBConnectionManager.getRemoteConnection(ip,"dbuser","<DB_PASSWORD>").prepareStatement(query).executeQuery();
                System.out.println("making a map with join of two tables");
                rsTopagetempMap(res);	
            }
            catch(SQLException e)
            {
                System.out.println("Eror in joining two for  making a map");
                Log.stackTraceLog(className, "getpagetempMap", "","","Exception:",e);
            }

        }

    }

    /**
     * Groups the joined rows by templateid_pageid into distinct selector lists after clearing the
     * map, so only the query result remains.
     */
    private void rsTopagetempMap(ResultSet resultSet) {
        Log.debugLog(className, "rsTopagetempMap", "","","method start");
        try{
            pagetempMap.clear();
            while(resultSet.next())
            {   
                String temppageid = resultSet.getString("templateid_pageid");
                String css = resultSet.getString("selector"); 
                if(!pagetempMap.containsKey(temppageid)){
                    List<String> listOfCss = new ArrayList<>();
                    listOfCss.add(css);
                    pagetempMap.put(temppageid, listOfCss);
                }
                else{
                    if(!pagetempMap.get(temppageid).contains(css)){
                        pagetempMap.get(temppageid).add(css);
                    }
                }
            }
            System.out.println("pagetempMap " + pagetempMap.size());
        }

        catch(Exception e){
            System.out.println("Error in making map from Resultset");
            Log.stackTraceLog(className, "rsTopagetempMap", "","","Exception:",e);
        }

    }

    /**
     * For each templateid_pageid in pagetempMap, finds the page name, fetches that page's template
     * JSON from the controller, locates the dump for the template id, runs the selector script
     * once with all selectors and adds each returned image to values.
     */
    private void getTemplateJson(String ip, String port, String actionscript, String outputDir, String clientId) {
        Log.debugLog(className, "getTemplateJson", "","","method start");
        HashMap<String, String> pageTempHashMap = new HashMap<String, String>();
        Gson g = new Gson();
        String pagedump ="";
        CmdExec cmdexe = new CmdExec();
        for(Map.Entry<String, List<String>> m1 : pagetempMap.entrySet()){
            Vector<String> str = new Vector<String>();
            String pageUri = null;
            String templatepageid= m1.getKey();
            System.out.println("key=="+templatepageid);
            String templateid = templatepageid.split("_")[0];
            String pageid = templatepageid.split("_")[1];
            String templateName="";
            // pagenameMap maps name to id, so the name is found by a linear search on values; an
            // unknown page id leaves the name empty and the template fetch below fails for that
            // key.
            for(Map.Entry<String, String> m : pagenameMap.entrySet()){	         	
                if(pageid.equals(m.getValue())) { templateName=m.getKey();  break;}
            }

            String css = "";
            //selectors of this template page joined with commas
            ArrayList<String> arcssid = (ArrayList<String>) m1.getValue();
            System.out.println("ar of css size="+arcssid.size());
            int i = 1;
            // Selectors are joined with commas and no trailing comma: ["#a", "#b", "#c"] becomes
            // "#a,#b,#c".
            for(String css1 : arcssid){
                if(i==arcssid.size()){css = css + css1;}
                else{css = css+css1+",";}
                i++;
            }
            String content_TemplatePage_JSON  ="";
            //get pagedump name from page .json
            try{
                // The template file is requested with POST and only its first line is read, so the
                // whole JSON is expected on one line; any failure skips this key and moves on.
                String url1 = "http://"+ip+":"+port+"/sys/nettest/templates/"+templateName+"_templates.json";
                URL url = new URL(url1);
                System.out.println("Template url for pagedumpname ="+ url1);
                HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                conn.setDoOutput(true);
                conn.setRequestMethod("POST");
                conn.setRequestProperty("Content-Type", "application/json");
                conn.setConnectTimeout(5000);
                BufferedReader tempReader = new BufferedReader(new InputStreamReader(conn.getInputStream()));

                content_TemplatePage_JSON = tempReader.readLine();

                tempReader.close();
                conn.disconnect();
            }
            catch(Exception e){
                System.out.println("Error while making url of pagedump please check whether template exist");
                continue;
            }


            try{
                // The id must not be followed by another digit, so template id 1 matches "id":1
                // but not "id":12; no match throws and skips this key through the catch.
                Matcher idMatcher = Pattern.compile("\"id\":" + Pattern.quote(templateid.trim()) + "(?!\\d)").matcher(content_TemplatePage_JSON);
                if (!idMatcher.find()) {
                    throw new IOException("template id not found: " + templateid);
                }
                int tempId = idMatcher.start();
                // The dump name is the text from the first "capture_" after the matched id up to
                // the next double quote; if "capture_" is absent, indexOf gives -1 and substring
                // throws, skipping the key.
                int index = content_TemplatePage_JSON.indexOf("capture_", tempId);
                int index1 = content_TemplatePage_JSON.indexOf("\"", index);
                pageUri = content_TemplatePage_JSON.substring(index, index1);
                String url = "http://"+ip+":"+port+"/nettest/reports/nvOpenFile.jsp?filepath="+pageUri;
                URL url1 = new URL(url);
                Log.debugLog("screenshot","","","", "main url2 : " + url);
                System.out.println("url is=" +url1);

                // Up to 100 selectors go to the script as one comma-separated argument with the
                // "@selector" marker; larger lists are written to selectorfile.txt and passed by
                // path with the "@file" marker.
                if(arcssid.size()<=100){
                    pagedump = "phantomjs "+actionscript+" "+url+" "+outputDir+"@selector"+" "+css;
                    System.out.println(pagedump);
                    Process p = Runtime.getRuntime().exec(new String[] {"phantomjs", actionscript, url, outputDir+"@selector", css}); 
                    BufferedReader stdoutreader = new BufferedReader(new InputStreamReader(p.getInputStream()));

                    String str1= "";
                    while((str1=stdoutreader.readLine())!=null)
                    {   str.add(str1);}

                    for (int j = 0; j < str.size(); j++) {
                        String templateSmall = str.get(j);
                        // Each output line with "datauri" is read as a flat JSON object whose
                        // "css" becomes the selector of the stored row, so the images are matched
                        // to selectors by what the script reports.
                        if (templateSmall.indexOf("datauri") != -1) {
                            pageTempHashMap = g.fromJson(templateSmall, new TypeToken<HashMap<String, String>>() {}.getType());
                            NTDataURIDTO contentmodel = new NTDataURIDTO(pageTempHashMap.get("css"),templatepageid,"",pageTempHashMap.get("datauri"));
                            values.add(contentmodel);
                        }
                    }

                    System.out.println("values size ==>"+values.size());
                }


                else{
                    System.out.println("css arraylist of greatersize hence making file and then performing task");
                    // The same selectorfile.txt name is reused for every key and deleted after the
                    // script's output has been fully read.
                    File file = new File(outputDir + "selectorfile.txt");
                    FileWriter fw = new FileWriter(file);
                    fw.write(css);
                    fw.close();
                    String filepath = file.getAbsolutePath();
                    System.out.println("inputpath="+filepath);
                    pagedump = "phantomjs "+actionscript+" "+url+" "+outputDir+"@file"+" "+filepath;
                    System.out.println(pagedump);
                    Process p = Runtime.getRuntime().exec(new String[] {"phantomjs", actionscript, url, outputDir+"@file", filepath}); 
                    BufferedReader stdoutreader = new BufferedReader(new InputStreamReader(p.getInputStream()));

                    String str1= "";
                    while((str1=stdoutreader.readLine())!=null)
                    {   str.add(str1);}
                    file.delete();
                    for (int j = 0; j < str.size(); j++) {
                        String templateSmall = str.get(j);
                        if (templateSmall.indexOf("datauri") != -1) {
                            pageTempHashMap = g.fromJson(templateSmall, new TypeToken<HashMap<String, String>>() {}.getType());
                            NTDataURIDTO contentmodel = new NTDataURIDTO(pageTempHashMap.get("css"),templatepageid,"",pageTempHashMap.get("datauri"));
                            values.add(contentmodel);
                        }
                    }

                    System.out.println("values size ==>"+values.size());



                }
            }

            catch(Exception e){
                System.out.println("Error while running phantomjs method for action="+templatepageid);
                if(str!=null){
                    System.out.println("str size is "+ str.size());
                }


                e.printStackTrace();
            }

        }
    }

    /**
     * Writes values to vector1.csv in the same selector|fieldname|datauri|templateid_pageid order
     * as the page-mode CSV, for copyvector1Totable to load.
     */
    private void copyvaluesArraytovector1(String clientid, String outputdir) {
        Log.debugLog(className, "copyvaluesArraytovector1", "","","method start");
        try{

            File file = new File(outputdir + "vector1.csv");
            if (file.exists()) {
                file.delete();
            }
            file.createNewFile();
            FileWriter fileWriter = null;

            fileWriter = new FileWriter(file, true);
            System.out.println(values.size());
            StringBuilder stbl2 = new StringBuilder();

            for(int i = 0 ; i < values.size(); i++){
                stbl2.append(values.get(i).getSelector());
                stbl2.append("|");
                stbl2.append(values.get(i).getFieldname());
                stbl2.append("|");
                stbl2.append(values.get(i).getDatauri());
                stbl2.append("|");
                stbl2.append(values.get(i).getTemplateid_pageid());
                stbl2.append(System.getProperty("line.separator"));
            }

            fileWriter.write(stbl2+"");
            fileWriter.close();
            System.out.println("csv for action is made!!");
        }

        catch(Exception e){
            System.out.println("Error while making action csv");
            Log.stackTraceLog(className, "copyvaluesArraytovector1", "","","Exception:",e);
        }

    }

    /**
     * Bulk-loads vector1.csv into ntimagestorage_<client>; the file's fields map onto the table's
     * columns in declared order and empty fields become NULL.
     */
    private void copyvector1Totable(String ip, String clientId, String outputdir) {
        Log.debugLog(className, "copyvector1Totable", "","","method start");
        Connection con = null;
        try{
            con = DBConnectionManager.getRemoteConnection(ip,"dbuser","<DB_PASSWORD>");
            CopyManager cm = new CopyManager((BaseConnection)con);
            final String file_name = outputdir+"/vector1.csv";

            FileReader fr = new FileReader(file_name);
            cm.copyIn("COPY " + " "  + "ntimagestorage_"+clientId+" FROM STDIN with delimiter '|' null as ''" , fr ); 
        }
        catch(SQLException | IOException e){
            System.out.println("Error while copying data from action csv to database");
            e.printStackTrace();
        }


    }

    /**
     * Takes a sequence JSON array and sets pageURI on each page step and actionURI on each action
     * step to the stored image when one is found, returning the updated array as JSON, or "" on
     * any failure.
     */
    public String getImageBySequence(String seq) {
        Log.debugLog(className, "getImageBySequence", "","","method start");
        ArrayList<JSONObject> dataArray = new ArrayList<JSONObject>();
        String pageName = "";
        int templateId =0;
        try{
            NetTest nt = new NetTest();
            HashMap<Integer, String> pageMetaData = NetTest.loadPageMetaData();
            HashMap<String, Integer> reversedMap = new HashMap<String,Integer>();
            // Page metadata maps id to name; reversing it lets a page name from the sequence give
            // its id, and a name listed twice keeps the id seen last.
            for( HashMap.Entry<Integer, String> entry : pageMetaData.entrySet()){
                reversedMap.put(entry.getValue(), entry.getKey());
            }
            JsonArray array = (JsonArray) parser.parse(seq);

            for (int i = 0; i < array.size(); i++) {
                JsonObject element2 = (JsonObject) array.get(i);
                String image ="";
                String css = "";

                // Page steps update pageName and templateId, which the action steps after them
                // reuse to build the same "templateId_pageid" key.
                if (element2.get("type").getAsString().equals("page")) {

                    if (element2.get("name") != null && !element2.get("name").isJsonNull() ) 
                        pageName = element2.get("name").getAsString();

                    if (element2.get("templateId") != null && !element2.get("templateId").isJsonNull())
                        templateId = element2.get("templateId").getAsInt();


                    if(reversedMap.get(pageName) != null) {
                        // An empty selector makes getActionImageById look for the whole-page row
                        // whose selector is NULL; with no image the step keeps its existing
                        // pageURI.
                        image = getActionImageById(String.valueOf(templateId+"_"+reversedMap.get(pageName)),"");

                        element2.addProperty("pageURI", 
                                image != null && image != "" ? image : element2.get("pageURI").getAsString());
                    }
                           

                } else { // action
                    
                    // Actions look up the image by their own id as selector; a step whose page is
                    // unknown in the reversed map is left unchanged.
                    if(reversedMap.get(pageName) != null) {
                        image = getActionImageById(String.valueOf(templateId+"_"+reversedMap.get(pageName)),element2.get("id").getAsString());
                        element2.addProperty("actionURI", 
                                image != null && image != "" ? image : element2.get("actionURI").getAsString());
                    }
                }
            }

            return gson.toJson(array);
        }
        
        catch(Exception e){
            Log.stackTraceLog(className, "getImageBySequence", "","","Exception:",e);
            return "";
        }
    }

    /**
     * Returns the first non-null data URI stored for the key and selector in the configured
     * client's ntimagestorage table, an empty selector meaning the whole-page row; "" when nothing
     * matches or the query fails.
     */
    public String getActionImageById(String templateid_pageid,String selector){
        Log.debugLog(className, "getActionImageById","","","method start");
        String query= "";
        ResultSet res = null;
        String decodedActionId = "";
        Connection remoteCon =null;
        PreparedStatement ps = null;
        try {
            // The selector is URL-decoded first, so "%23a" becomes "#a", matching the plain
            // selectors stored by action mode.
            decodedActionId = java.net.URLDecoder.decode(selector, "UTF-8");
            // Quotes are doubled so the values stay inside their SQL string literals
            String safeTemplateidPageid = String.valueOf(templateid_pageid).replace("'", "''");
            String safeActionId = decodedActionId.replace("'", "''");
            // Each single quote is doubled so the value stays inside its SQL string literal: a
            // selector "a'b" is queried as 'a''b'.
            if(selector.equals("")){
                query = "select datauri from ntimagestorage_" + Config.getClientId() + " where templateid_pageid='"
                        + safeTemplateidPageid+"' and selector is null";
            }
            else
                query = "select datauri from ntimagestorage_" + Config.getClientId() + " where templateid_pageid='"
                    + safeTemplateidPageid+"' and selector='"+safeActionId+"';";
            Log.debugLog(className, "getActionImageById","","","query:"+query);
            res = DBConnectionManager.executeQuery(query);
            while (res.next()) {
                String image = res.getString("datauri");
                if (image != null) {
                    return image;
                }
            }
        } catch (Exception e) {
            Log.stackTraceLog(className, "getActionImageById","", "", "Exception:" , e);
            return "";
        } finally {
            NTQueryUtils.closeDBResources(remoteCon, ps, res);
        }
        return "";
    }

    /**
     * Returns {ip, client id} of the first data source whose nvpagemetadatatable has at least one
     * row; if none does, the last source tried is returned, an empty list gives {null, null}, and
     * any failure gives null.
     */
    public String [] getinfoForPageMetaData(){
        Log.debugLog(className, "getinfoForPageMetaData", "","","Method start");
        String remotequery;
        ResultSet res = null; Connection con  = null; PreparedStatement ps =null;
        String ip ="";
        String clientid ="";
        String[] info = new String[2];
        try{
            ArrayList<NTDataSource.DataSourceList> dataSourceList = nvDataSource.getDataSourceList();  
            for(int i = 0; i < dataSourceList.size();i++){
                NTDataSource.DataSourceList dt = dataSourceList.get(i);    
                ip = dt.ip; clientid = dt.clientid;
                info[0]= ip;
                info[1]=clientid;
                Log.debugLog(className, "getinfoForPageMetaData", "","","ip "+ip);
                con = DBConnectionManager.getRemoteConnection(ip,"dbuser","<DB_PASSWORD>");
                remotequery = "select count(*) from nvpagemetadatatable_"+clientid;
                Log.debugLog(className, "getinfoForPageMetaData", "","","query:-  "+remotequery);
                ps = con.prepareStatement(remotequery);
                res = ps.executeQuery();
                int count = 0;
                if (res.next()) {
                     // "count" is the column name PostgreSQL gives to count(*) when no alias is
                     // set.
                     count = res.getInt("count");
                     Log.debugLog(className, "getinfoForPageMetaData", "","","count:-  "+count);
                    if(count>0){
                        return info;
                    }
                }
            }
        } catch(Exception e){
            Log.stackTraceLog(className, "getinfoForPageMetaData", "", "","Exception", e);
            return null;
        }
        finally {
            NTQueryUtils.closeDBResources(con, ps, res);
        }
        return info;
    }

    /**
     * Finds the test-case row whose tcid is templateid and returns the template id of the page
     * step preceding the action with the given selector on the named page; null when no row has a
     * complete sequence or the query fails.
     */
    public String getSeqbyTcid(int templateid, String css, String pagename) {
        ResultSet res = null;
        PreparedStatement ps = null;
        try{
            String query2 = "select completesequence from nttestcaserecord_"+Config.getClientId()+" where tcid='"+templateid+"'";
            Log.debugLog(className, "getSeqbyTcid", "","","query:"+query2);
            res=DBConnectionManager.executeQuery(query2);
            while (res.next()) {
                if(res.getString("completesequence")!=null){
                    JsonArray array = (JsonArray) new JsonParser().parse(res.getString("completesequence"));
                    return parseSeq(array,pagename,css);

                }
            }
        }

        catch(SQLException e){
            Log.stackTraceLog(className, "getSeqbyTcid", "","","Exception:",e);
            return null;
        }
        return null;
    }
    /**
     * Scans steps in order, remembering the last page step's name and templateId; the first action
     * whose id equals css while that page name equals name returns the remembered template id, and
     * "blank" means no step matched.
     */
    String parseSeq(JsonArray array,String name, String css){
        JsonArray array1 = array;
        String templateid1 ="-1";
        String pageid1="";
        for (int i = 0; i < array1.size(); i++) {
            JsonObject element2 = (JsonObject) array1.get(i);
            if (element2 == null) {
                break;
            } 
            else if (element2.get("type").getAsString().equals("page")) {
                pageid1=element2.get("name").getAsString();
                templateid1 = element2.get("templateId").getAsString();
            }
            else if (element2.get("type").getAsString().equals("action")) {
                String tmp_css = element2.get("id").getAsString();
                Log.debugLog(className, "parseSeq", "","","css is before comparing :"+ tmp_css);
                Log.debugLog(className, "parseSeq", "","","sel:"+css);
                if((css.equals(tmp_css) || css == tmp_css)&&(name.equals(pageid1) || name == pageid1)){
                    Log.debugLog(className, "parseSeq", "","","templateid1 is :"+templateid1+ "css is :"+ tmp_css);

                    return templateid1;
                }
            }

        }
        return "blank";
    }
    /**
     * Resolves an element image from a template id, page name and raw selector: refreshes
     * pagenameMap from the first metadata table with rows, cleans the selector and looks up
     * "tmpId_pageid".
     */
    public String getImageBytcid(int tmpId, String pageName, String selector) {
        Log.debugLog(className, "getImageBytcid","","","method started: tmpId-"+tmpId+"  |  pagename:- "+pageName+"   |  selector:- "+selector);
        try {
            String tmptcid=""; String seldecodetcid="";
            String decodeTCId = "";
            String[] info = getinfoForPageMetaData();
            if(info!=null){
                Log.debugLog(className, "getImageBytcid", "","","data:-- "+info[0]+"  |  "+info[1]);
                getPageIdFromNvPageMetaDataTablewo(info[1],info[0]);
            }
            //remove extra symbols from selector
            decodeTCId = java.net.URLDecoder.decode(selector, "UTF-8");
            // After URL decoding all whitespace and semicolons are removed, so "div%20.a;" becomes
            // "div .a;" and then "div.a".
            decodeTCId=decodeTCId.replaceAll("\\s", "").replaceAll( ";","");
            String pageid1 =pagenameMap.get(pageName);
            Log.debugLog(className, "getImageBytcid", "","","pageid1:-- "+pageid1);
            String newtid = "";
            // A page name missing from pagenameMap gives a key such as "4_null", which matches no
            // stored row, so the lookup returns "".
            newtid = tmpId+"_"+pageid1;
            return getActionImageById(newtid, decodeTCId);
        } 
        catch (Exception e) {
            Log.stackTraceLog(className, "getImageBytcid","", "", "Exception:", e);
            return null;
        } 
    }

    /**
     * Adds every row of nvpagemetadatatable_<projectName> with non-null name and id to pagenameMap
     * without clearing it, so earlier entries stay unless a name is repeated; a null ip sends the
     * query through DBConnectionManager.executeQuery instead of a remote connection.
     */
    private void getPageIdFromNvPageMetaDataTablewo(String projectName,String ip) {
        Log.debugLog(className, "getPageIdFromNvPageMetaDataTable", "","","method start");
        Connection con = null;
        PreparedStatement ps = null;
        ResultSet res = null;
        try{
            String query = "select pagename,pageid from nvpagemetadatatable_"+projectName;
            Log.debugLog(className, "getPageIdFromNvPageMetaDataTable", "","","query:- "+query);
            if(ip==null){
                res=DBConnectionManager.executeQuery(query);
            }
            else{
                con = DBConnectionManager.getRemoteConnection(ip,"dbuser","<DB_PASSWORD>");
                ps = con.prepareStatement(query);
                res = ps.executeQuery();

            }
            while (res.next()) {

                String pageid = res.getString("pageid");
                String pagename = res.getString("pagename");
                Log.debugLog(className, "getPageIdFromNvPageMetaDataTable", "","","pageid:--"+pageid);
                if(pagename!=null && pageid!=null){
                    pagenameMap.put(pagename, pageid );
                }
            }
        }
        catch(Exception e){
            Log.stackTraceLog(className, "getPageIdFromNvPageMetaDataTable", "","","Exception:",e);
        }
        finally {
            NTQueryUtils.closeDBResources(con, ps, res);
        }

    }

}
