/*
 * Builds test-run performance and execution reports for the configured client, returning JSON
 * strings or Excel workbooks written under the samples directory. Aggregate performance rows come
 * from a grouped SQL query and are serialized to JSON with Gson. The export paths parse that JSON
 * back into DTO lists and fill jxls templates with it. generateExecutionReport runs the five
 * generate methods in a fixed order, each writing a time-stamped workbook; mergeFile then copies
 * their sheets into one workbook, and the temporary files are deleted. A separate HTTP-based path
 * collects per-URL statistics into the instance's finalResult array, and most failures are logged
 * and turned into "[]", "null", null or false rather than thrown.
 */
package com.dorrerio.nettest.core;

import com.dorrerio.nettest.dto.NTAggPerformanceReportDTO;
import com.dorrerio.nettest.dto.NTReportDTO;
import com.dorrerio.nettest.util.Config;
import com.dorrerio.nettest.util.DBConnectionManager;
import com.dorrerio.nettest.util.ExecutionDateTime;
import com.dorrerio.nettest.util.Log;
import com.dorrerio.nettest.util.NTReportUtils;
import com.dorrerio.nettest.util.NTScriptUtils;
import com.dorrerio.nettest.util.NTUtils;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Type;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.List;

import org.apache.poi.openxml4j.exceptions.InvalidFormatException;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.ss.usermodel.WorkbookFactory;
import org.apache.poi.xssf.usermodel.XSSFSheet;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.jxls.area.Area;
import org.jxls.builder.AreaBuilder;
import org.jxls.builder.xls.XlsCommentAreaBuilder;
import org.jxls.common.CellRef;
import org.jxls.common.Context;
import org.jxls.transform.poi.PoiContext;
import org.jxls.transform.poi.PoiTransformer;

public class NTReportData {
  
  /**
   * Tag passed as the first argument of every Log call in this class.
   */
  private static String className = "NTReportData";
  /**
   * Created once per instance by the constructor.
   */
  private NTTestPlanExecuter ntTPExecuterObj = null;
  /**
   * Shared by every getTRStatusReport call on this instance and never reset, so rows from
   * successive calls, and from successive getAggPerformanceReport_bkp calls, accumulate here.
   */
  private JsonArray finalResult = null;
  /**
   * Instance field overwritten for each row read in getAggPerformanceReport, so after a call it
   * holds the last row built; getTRStatusReport uses its own local of the same name instead.
   */
  NTAggPerformanceReportDTO aggObj = null; 
    
   public NTReportData() {
     ntTPExecuterObj = new NTTestPlanExecuter();
     finalResult = new JsonArray();
   }
  
   /**
    * Returns a JSON array of aggregate rows for the given test runs, or "[]" when the input fails
    * the check or anything throws; baseUrl, limit and offset play no part in the result.
    */
   public String getAggPerformanceReport(String testrun,String baseUrl,int limit, int offset) {
        Log.debugLog(className, "getAggPerformanceReport", "", "", "Method start");
        List<NTAggPerformanceReportDTO> list = new ArrayList<NTAggPerformanceReportDTO>();
        ResultSet rs = null;
        try {       
            // testrun must be a comma separated list of test run numbers
            if (testrun == null || !testrun.matches("[0-9,\\s]*")) {
                // The pattern allows only digits, commas and whitespace, because testrun is pasted
                // directly into the IN clause below; "101, 102" passes, "101;x" returns "[]".
                return "[]";
            }

            //query to get the records from backend
            String query = "select type, url,selector, count(case when pagestatus = 'T.O' then 1 else null end) as TO, min(case when (abs(pageresponsetime) ) > 0 then (abs(pageresponsetime) ) else 0 end) as min, round(avg(case when (abs(pageresponsetime) ) > 0 then (abs(pageresponsetime) ) else 0 end),2) as avg,max(case when (abs(pageresponsetime) ) > 0 then (abs(pageresponsetime) ) else 0 end) as max , count(*) "  
                    + " from ntexecutionreporttable_" + Config.getClientId() + " where " + "testrun in ("+testrun+") " 
                    + " group by type,url,selector";

            // The query groups rows by type, url and selector, counts rows whose pagestatus is
            // 'T.O', and takes min, avg and max of the absolute response time, with zero kept as
            // zero, so a row with -800 counts as 800.
            Log.debugLog(className, "getAggPerformanceReport", "", "", "query- " + query);
            rs = DBConnectionManager.executeQuery(query);
            // seq numbers rows from 0 in result-set order here, unlike getTRStatusReport, which
            // starts at 1.
            int counter = 0;
            while (rs.next()) {
                aggObj = new NTAggPerformanceReportDTO();
                aggObj.seq = counter;
                aggObj.type =rs.getString("type");
                aggObj.url = rs.getString("url");
                aggObj.selector = rs.getString("selector");
                aggObj.timeout = rs.getInt("to");
                // Each time is divided by 1000 before rounding to 3 places, so a database average
                // of 1500 becomes 1.5.
                aggObj.min = NTScriptUtils.mathRound(String.valueOf(rs.getDouble("min")/1000), 3);
                aggObj.avg = NTScriptUtils.mathRound(String.valueOf(rs.getDouble("avg")/1000),3);
                aggObj.max = NTScriptUtils.mathRound(String.valueOf(rs.getDouble("max")/1000),3);
                aggObj.count = rs.getInt("count");
                list.add(aggObj);
                counter++;
            }
            // An empty result set still serializes to "[]".
            return new Gson().toJson(list);

        } catch (Exception ex) {
            Log.stackTraceLog(className, "getAggPerformanceReport", "", "", "Exception", ex);
            return "[]";
        }     
    }
    
    /**
     * Writes the aggregate performance report for testrun into a new workbook and returns {"path":
     * destination}, or the string "null" if an exception reaches this method.
     */
    public String exportAggReport(String testrun) {
        JsonObject result = new JsonObject();
        try {
            String sourceFileLocation = Config.getWorkEnvPath() + "/webapps/nettest/samples/aggperformancereporttemplate.xlsx";
            // The timestamp is formatted as "MM/dd/yy HH:mm:ss", colons become underscores and the
            // part after the space is kept, so 14:05:09 yields aggperformancereport_14_05_09.xlsx;
            // two exports in the same second target the same file.
            String desFileLocation = Config.getWorkEnvPath() + "/webapps/nettest/samples/aggperformancereport_" + ExecutionDateTime.convertDateTimeStampToFormattedString(System.currentTimeMillis(), "MM/dd/yy HH:mm:ss", ExecutionDateTime.getSystemTimeZoneGMTOffset()).replace(":", "_").split(" ")[1] + ".xlsx";
            
            // The JSON built by getAggPerformanceReport is parsed straight back into DTOs with the
            // TypeToken below, so any JSON failure there arrives here as an empty list.
            String getReportFromBackendJson = getAggPerformanceReport(testrun,"",0,0);
           
            Type set = new TypeToken<ArrayList<NTAggPerformanceReportDTO>>() {
            }.getType();
            List<NTAggPerformanceReportDTO> getReportFromBackendJsonArray = new Gson().fromJson(getReportFromBackendJson, set);
            Log.debugLog(className,"processTemplate","","","data- "+getReportFromBackendJsonArray);
            Log.debugLog(className,"processTemplate","","","sourceFileLocation- "+sourceFileLocation +" ,desFileLocation- " +desFileLocation);
            // processTemplate logs its own exceptions and does not rethrow them, so the path below
            // is returned even when no file was written.
            processTemplate(getReportFromBackendJsonArray,sourceFileLocation ,desFileLocation, "Sheet2!A1");
            
            Log.debugLog(className,"processTemplate","","","created---- "+desFileLocation);
            
            // The absolute destination path is returned, unlike the generate methods, which return
            // only the name after samples/.
            result.addProperty("path", desFileLocation);
            
            return result.toString();

        } catch (Exception ex) {
            Log.stackTraceLog(className, "exportAggReport", "", "", "Exception", ex);
            return "null";
        } 
    }
    
   /**
    * Fills the jxls area defined by cell comments in the template with the list under the name
    * "data", placing it at refference, and writes the result to desFileLocation, replacing any
    * existing file.
    */
   private void processTemplate(List<NTAggPerformanceReportDTO> data, String sourceFileLocation, String desFileLocation, String refference) throws IOException, InvalidFormatException {
        Log.debugLog(className,"processTemplate","","","Method Start ");  
        OutputStream os = null;
        InputStream is = null;
        try{
            File fl = new File(sourceFileLocation);
            is = new FileInputStream(fl);
            
            // The workbook is read from the stream before the transformer is built on it; the
            // template file itself is never written.
            Workbook templateWorkbook = WorkbookFactory.create(is);
            
            // An SXSSF transformer streams rows, and the bytes written below come from
            // transformer.getWorkbook(), not from templateWorkbook directly.
            PoiTransformer transformer = PoiTransformer.createSxssfTransformer(templateWorkbook);
            AreaBuilder areaBuilder = new XlsCommentAreaBuilder(transformer);
            // Only the first area found by the comment builder is used; a template with no jxls
            // comment makes get(0) throw, and the catch below logs it.
            Area xlsArea = areaBuilder.build().get(0);
            Context context = new PoiContext();
            context.putVar("data", data);
            
            // applyAt must run before the sheets are renamed, because refference names "Sheet2"
            // and the rename below would make that reference invalid.
            xlsArea.applyAt(new CellRef(refference), context);
        
            File file = new File(desFileLocation);
         
            if (file.exists()) {
                file.delete();
                Log.debugLog(className, "processTemplate", "", "", "Deleted File: "+file.getName());
            }
            
            // Sheet2 receives the data and is kept as AggPerformanceReport; Sheet1, which holds
            // the template area, is removed, so the template must contain sheets with exactly
            // these two names.
            templateWorkbook.setSheetName(templateWorkbook.getSheetIndex("Sheet2"), "AggPerformanceReport");
            templateWorkbook.removeSheetAt(templateWorkbook.getSheetIndex("Sheet1"));
        
            os = new FileOutputStream(desFileLocation);
            // The streams are closed only on the success path; on an exception they stay open and
            // the error is only logged.
            transformer.getWorkbook().write(os);
           
           is.close();
           os.close();
        }catch(Exception ex){
       Log.stackTraceLog(className,"processTemplate","","","Exception: ",ex);
    }
}
   /**
    * Requests per-URL statistics over HTTP for each comma-separated test run and returns
    * finalResult as a JSON string, or "[]" if parsing a run number throws.
    */
   public String getAggPerformanceReport_bkp(String testrun, String baseUrl,int limit, int offset){
    Log.debugLog(className, "getAggPerformanceReport", "", "", "Method start");
    try{
    // Integer.parseInt rejects spaces, so "12,13" works but "12, 13" throws on " 13" after run
    // 12's rows are already in finalResult, and "[]" is returned.
    String tr[] = testrun.split(",");
    for(int i = 0; i < tr.length; i++){
      // Each call appends to finalResult instead of returning rows, so the string returned below
      // holds the rows of every run handled so far on this instance.
      getTRStatusReport(Integer.parseInt(tr[i]),baseUrl,limit,offset);
    }
      return finalResult.toString();
    }catch(Exception ex){
    Log.stackTraceLog(className,"getAggPerformanceReport","","","Exception",ex);
    return "[]";
    }
  }
 /**
  * Fetches the URL summary report for one test run from baseUrl and appends one JSON object per
  * URL to finalResult; errors are logged and rows added before the error stay.
  */
 public void getTRStatusReport(int testrun, String baseUrl,int limit, int offset) {
        List<NTAggPerformanceReportDTO> list = new ArrayList<NTAggPerformanceReportDTO>();
        
        ResultSet rs = null;
        JsonArray rsArray = null;
        JsonObject rsObj = null;
        
        try {  
            String tr="testRun="+testrun;
            // The run number, limit and offset are the only values that change in this request;
            // startTime and endTime are sent as the literal text "undefined".
            String URL = baseUrl + "/netstorm/v1/dorrerio/netdiagnostics/ddr/nsUrlReport?"+ tr +"&object=0&fields=4095&statusCode=-2&startTime=undefined&endTime=undefined&strGroupBy=&reportType=summary&strStatusName=NA&limit="+limit+"&offset="+offset+"&showCount=false&queryId=";

            String result = NTUtils.getHttpResponse("GET", URL, "");

            if (result != null && !result.equals("")) {
                JsonParser parser = new JsonParser();
                rsObj = (JsonObject) parser.parse(result);
            }
            // A response that is empty or has no data array adds no rows; the exception that
            // follows is caught and logged below.
            if (rsObj.get("data") != null) {
                rsArray = rsObj.get("data").getAsJsonArray();

            }
            for (int i = 0; i < rsArray.size(); i++) {
                NTAggPerformanceReportDTO aggObj = new NTAggPerformanceReportDTO();
                JsonObject rsObject = rsArray.get(i).getAsJsonObject();
                // Here seq starts at 1 and type is fixed to "-", since this report carries no page
                // type.
                aggObj.seq = i+1;
                aggObj.testrun = testrun;
                aggObj.type ="-";
                aggObj.url = rsObject.get ("urlName").getAsString();
                aggObj.count = rsObject.get ("tried").getAsInt();
                // min, average and max are converted with NTUtils.convMilliSecToStr, not the
                // divide-by-1000 rounding used in getAggPerformanceReport.
                aggObj.min = NTUtils.convMilliSecToStr(rsObject.get ("min").getAsLong());
                aggObj.avg = NTUtils.convMilliSecToStr(rsObject.get ("average").getAsLong());
                aggObj.max = NTUtils.convMilliSecToStr(rsObject.get ("max").getAsLong());
                // This makes one extra HTTP request per URL row, keyed by the row's urlindex.
                aggObj.timeout = getTimeOutCount(testrun, baseUrl,rsObject.get ("urlindex").getAsInt()); 
                aggObj.success = rsObject.get ("success").getAsInt();
                aggObj.fail = rsObject.get ("fail").getAsInt();
                // The DTO is serialized with Gson and parsed back, so finalResult holds plain
                // JsonObjects with the DTO's field names.
                finalResult.add((JsonObject) new JsonParser().parse(new Gson().toJson(aggObj)));
            }

        } catch (Exception ex) {
            // Rows appended before a failing row remain in finalResult.
            Log.stackTraceLog(className, "getTRStatusReport", "", "", "Exception", ex);
            
        }

    }
   
 /**
  * Returns the timeout count for one URL of a run by reading only the first row of its failure
  * report; any error or non-matching first row gives 0.
  */
 private int getTimeOutCount(int testRun, String baseUrl, int urlID) {
        int toCount = 0;
        JsonArray rsArray = null;
        JsonObject rsObj = null;
        try {
            // objid restricts the failure report to the given URL, and limit=22 caps the rows
            // returned.
            String URL = baseUrl + "/netstorm/v1/dorrerio/netdiagnostics/ddr/nsUrlReport?testRun=" + testRun + "&object=0&statusCode=-1&startTime=undefined&endTime=undefined&reportType=failure&strStatusName=NA&objid=" + urlID +"&limit=22&offset=0&showCount=false&queryId=";
            String result = NTUtils.getHttpResponse("GET", URL, "");
            if (result != null && !result.equals("")) {
                JsonParser parser = new JsonParser();
                rsObj = parser.parse(result).getAsJsonObject();
            }
            if (rsObj.get("data") != null) {
                rsArray = rsObj.get("data").getAsJsonArray();
                // Only the first row is checked: a first row {errorname:"T.O", failures:4} gives
                // 4, while a first row with another error name gives 0 even if a "T.O" row comes
                // later.
                if(rsArray.get(0).getAsJsonObject().get("errorname").getAsString().equals("T.O")){
                 toCount =  rsArray.get(0).getAsJsonObject().get("failures").getAsInt();
                }
            }
        } catch (Exception ex) {
            Log.stackTraceLog(className, "getTimeOutCount", "", "", "Exception", ex);
        }
        return toCount;

 }  
    /**
     * Builds the combined TestPlanExecutionReport.xlsx for one supertr and returns its path, null
     * on failure, or a message string when the merge reports success but the file is absent;
     * callers must handle all three.
     */
    public String generateExecutionReport(int supertr) {
        
        String desFileLocation = null;
                
        String overallReportLocation = null;
        String passedReportLocation = null;
        String failedReportLocation = null;
        String aggFailedReportLocation = null;
        String aggPerfReportLocation = null;
                
        String path = Config.getWorkPath() + "/webapps/nettest/samples/";       
        String desFileName = "TestPlanExecutionReport.xlsx"; // final output file name
        
        try {
            
          // Any earlier combined report is deleted first, so the existence check after merging
          // reflects this run only.
          File output = new File(path + desFileName);
                
          if (output.exists()) {     //checking that file exists or not  
            output.delete();            //if exists , deleting file
          }

          /**
        * This method will create excutedreport_(time).xlsx file
        * @return file name created and saved
          */
          overallReportLocation = generateOverallReport(supertr);

          /**
          * This method will create passedreport_(time).xlsx file
          * @return file name created and saved
          */
          passedReportLocation =  generatePassedReport(supertr); 

          /**
          * This method will create failedreport_(time).xlsx file
          * @return file name created and saved
          */
          failedReportLocation =  generateFailedReport(supertr); 
        
          /**
          * This method will create aggfailedreport_(time).xlsx file
          * @return file name created and saved
          */
            aggFailedReportLocation =  generateAggFailedReport(supertr);

            // The five parts are generated in sequence; each returns a file name relative to the
            // samples directory, or null on failure.
            aggPerfReportLocation =  generateAggPerfReport(supertr);

            // mergeFile adds each part's first sheet to the overall report's workbook and writes
            // the result as desFileName in the same directory.
            boolean result = mergeFile(overallReportLocation, passedReportLocation, failedReportLocation, aggFailedReportLocation,aggPerfReportLocation, desFileName);

            if(!result)
                return null;
                
            Log.debugLog(className, "generateExecutionReport", "", "", "XLSX sheet created successfully!");
                
            // mergeFile can return true without the file being present, which is reported as this
            // message rather than null.
            if(!output.exists()){
                return "TestPlanExecutionReport.xlsx Not present!";
            }
            
            desFileLocation = path + desFileName;
            return desFileLocation;
        } catch (Exception ex) {
        Log.stackTraceLog(className, "generateExecutionReport", "", "", "Exception", ex);
        return null;
        } finally {
        
        // The finally block deletes all five parts on every exit path; a part that returned null
        // resolves to a file named "null" under path, which the exists checks skip.
        File file_excutedreport =  new File(path + overallReportLocation);
        File file_passedreport =  new File(path + passedReportLocation);
        File file_failedreport =  new File(path + failedReportLocation);
        File file_aggfailedreport =  new File(path + aggFailedReportLocation);
        File file_aggperfreport =  new File(path + aggPerfReportLocation);
            
        if(file_excutedreport.exists()) {
            file_excutedreport.delete();
        }
        if(file_passedreport.exists()) {
            file_passedreport.delete();
        }
        if(file_failedreport.exists()) {
            file_failedreport.delete();
        }
        if(file_aggfailedreport.exists()) {
            file_aggfailedreport.delete();
        }
        if(file_aggperfreport.exists()) {
            file_aggperfreport.delete();
        }
        
        }
    }
    
    /**
     * Writes the passed test cases of one supertr into a new workbook from passedreport.xlsx and
     * returns its file name relative to samples/, or null on any exception.
     */
    public String generatePassedReport(int supertr) {
        ResultSet rs = null;
        String desFileLocation ="";
        String sourceFileLocation = null;
        String dest_refference;
    
        List<NTReportDTO> ntReportDTOlist = new ArrayList<>();
        
        try {  
            
            // The join on tcid pairs each execution record with its test case; split_part takes
            // the third '/' segment of scripturl, so "/proj/login/step" gives "login" because the
            // first segment is empty.
            String queryGetPassedScrips = "select split_part(scripturl, '/',3) as scriptname, formated_starttime,duration,errortype,errormessage,sequence from nttestcaseexecutionhistory_"+ Config.getClientId() +" a inner join nttestcaserecord_"+Config.getClientId()+" b on a.tcid = b.tcid and status = 'Passed' and supertr = "+supertr;
            
            rs = DBConnectionManager.executeQuery(queryGetPassedScrips);

            while (rs.next()) {
                
                NTReportDTO ntReportDTO = new NTReportDTO();
                // duration is multiplied by 1000 before conversion, so a stored 75 is passed as
                // 75000.
                ntReportDTO.executionDuration = NTUtils.convMilliSecToStr(Long.valueOf(rs.getLong ("duration"))*1000);
                ntReportDTO.message= rs.getString ("errormessage");
                ntReportDTO.startTime= rs.getString ("formated_starttime");
                ntReportDTO.scriptName = rs.getString("scriptname");
                ntReportDTO.sequence = rs.getString("sequence");
                ntReportDTOlist.add(ntReportDTO);
       
            }
            
            
            // The data is placed at A1 of the sheet named PassedReport.
            dest_refference = "PassedReport!A1";
            sourceFileLocation = Config.getWorkPath() + "/webapps/nettest/samples/passedreport.xlsx";
            // The name uses the same time-of-day suffix as the other parts, e.g.
            // passedreport_14_05_09.xlsx; the distinct prefixes keep parts made in the same second
            // apart.
            desFileLocation = Config.getWorkPath() + "/webapps/nettest/samples/passedreport_" + ExecutionDateTime.convertDateTimeStampToFormattedString(System.currentTimeMillis(), "MM/dd/yy HH:mm:ss", ExecutionDateTime.getSystemTimeZoneGMTOffset()).replace(":", "_").split(" ")[1] + ".xlsx";
            
            NTReportUtils.processTemplate(new ArrayList(ntReportDTOlist), sourceFileLocation, desFileLocation, dest_refference);
            
            // Everything after "samples/" is returned, which is the name generateExecutionReport
            // and mergeFile join back onto the samples path.
            return desFileLocation.split("samples/")[1];
            
        } catch (Exception ex) {
            Log.stackTraceLog(className, "generatePassedReport", "", "", "Exception", ex);
        } 
        return null;
    }
    
     /**
      * Same flow as generatePassedReport for rows with status 'Failed', additionally filling
      * errorType, and targeting the FailedReport sheet.
      */
     public String generateFailedReport(int supertr) {
        
        Log.debugLog(className, "generateFailedReport", "", "", "method start: "+supertr);
        
        ResultSet rs = null;
        String desFileLocation ="";
        String sourceFileLocation = null;
        String dest_refference;
    
      
        List<NTReportDTO> ntReportDTOlist = new ArrayList<>();
        
        try {  
            
            // The query is logged below along with the destination, which helps match a failed
            // export to its input.
            String queryGetFailedScrips = "select split_part(scripturl, '/',3) as scriptname, formated_starttime,duration,errortype,errormessage,sequence from nttestcaseexecutionhistory_"+ Config.getClientId() +" a inner join nttestcaserecord_"+Config.getClientId()+" b on a.tcid = b.tcid and status = 'Failed' and supertr = "+supertr;
            
             Log.debugLog(className, "generateFailedReport", "", "", "query : "+queryGetFailedScrips);
            
            rs = DBConnectionManager.executeQuery(queryGetFailedScrips);
            while (rs.next()) {
                
                NTReportDTO ntReportDTO = new NTReportDTO();
                // As in generatePassedReport, the stored duration is scaled by 1000 before
                // conversion.
                ntReportDTO.executionDuration = NTUtils.convMilliSecToStr(Long.valueOf(rs.getLong ("duration"))*1000);
                ntReportDTO.message= rs.getString ("errormessage");
                ntReportDTO.startTime= rs.getString ("formated_starttime");
                ntReportDTO.scriptName = rs.getString("scriptname");
                ntReportDTO.errorType = rs.getString("errortype");
                ntReportDTO.sequence = rs.getString("sequence");
                ntReportDTOlist.add(ntReportDTO);
            }
         
            dest_refference = "FailedReport!A1";
            sourceFileLocation = Config.getWorkPath() + "/webapps/nettest/samples/passedreport.xlsx";
            desFileLocation = Config.getWorkPath() + "/webapps/nettest/samples/failedreport_" + ExecutionDateTime.convertDateTimeStampToFormattedString(System.currentTimeMillis(), "MM/dd/yy HH:mm:ss", ExecutionDateTime.getSystemTimeZoneGMTOffset()).replace(":", "_").split(" ")[1] + ".xlsx";
            
            Log.debugLog(className, "generateFailedReport", "", "", "desFileLocation : "+desFileLocation);
          
            NTReportUtils.processTemplate(new ArrayList(ntReportDTOlist), sourceFileLocation, desFileLocation, dest_refference);
            
            return desFileLocation.split("samples/")[1];
            
        } catch (Exception ex) {
            Log.stackTraceLog(className, "generateFailedReport", "", "", "Exception", ex);
            
        }
        return null;
    }
     
    /**
     * Writes one row per distinct errortype and errormessage pair among the failed executions of
     * supertr, with its occurrence count, and returns the file name relative to samples/ or null.
     */
    public String generateAggFailedReport(int supertr) {
        
        Log.debugLog(className, "generateAggFailedReport", "", "", "method start: "+supertr);
         
        ResultSet rs = null;
        String desFileLocation ="";
        String sourceFileLocation = null;
        String dest_refference;
        int status;

        List<NTReportDTO> ntReportDTOlist = new ArrayList<>();
        
        try {  
       
            // Only the history table is read; no join is needed because the grouping uses columns
            // of that table alone.
            String queryGetAggFailedScrips = "select errortype,errormessage,count(*) from nttestcaseexecutionhistory_"+ Config.getClientId() +" where status = 'Failed' and supertr = "+supertr+"  group by errortype,errormessage";
            
            rs = DBConnectionManager.executeQuery(queryGetAggFailedScrips);

            JsonArray jsonArr = new JsonArray();
         
            while (rs.next()) {
                
                NTReportDTO ntReportDTO = new NTReportDTO();
                ntReportDTO.errorType = rs.getString("errortype");   
                ntReportDTO.message= rs.getString ("errormessage");
                // The count column is read under the default name "count" that the unaliased
                // count(*) produces.
                ntReportDTO.count = rs.getInt ("count");
                ntReportDTOlist.add(ntReportDTO);
            }
            
            dest_refference = "AggregateFailedReport!A1";
            sourceFileLocation = Config.getWorkPath() + "/webapps/nettest/samples/aggfailedreport.xlsx";
            desFileLocation = Config.getWorkPath() + "/webapps/nettest/samples/aggfailedreport_" + ExecutionDateTime.convertDateTimeStampToFormattedString(System.currentTimeMillis(), "MM/dd/yy HH:mm:ss", ExecutionDateTime.getSystemTimeZoneGMTOffset()).replace(":", "_").split(" ")[1] + ".xlsx";
            NTReportUtils.processTemplate(new ArrayList(ntReportDTOlist), sourceFileLocation, desFileLocation, dest_refference);
            
            return desFileLocation.split("samples/")[1];
            
        } catch (Exception ex) {
            Log.stackTraceLog(className, "generateAggFailedReport", "", "", "Exception", ex);
        }
        return null;
    } 
    
    
    /**
     * Writes every executed test case of supertr with its status; this workbook becomes the base
     * that mergeFile adds the other sheets to.
     */
    public String generateOverallReport(int supertr) {
        
        Log.debugLog(className, "generateOverallReport", "", "", "method start: "+supertr);
         
        ResultSet rs = null;
        String desFileLocation ="";
        String sourceFileLocation = null;
        String dest_refference;
        int status;

        List<NTReportDTO> ntReportDTOlist = new ArrayList<>();
        
        try {  
       
            // No status filter is applied, so passed, failed and any other status all appear.
            String queryGetoveralScripts = "select split_part(scripturl, '/',3) as scriptname, status from nttestcaseexecutionhistory_"+ Config.getClientId() +" a inner join nttestcaserecord_"+Config.getClientId()+" b on a.tcid = b.tcid and supertr = "+supertr;
            
            rs = DBConnectionManager.executeQuery(queryGetoveralScripts);
         
            while (rs.next()) {
                
                NTReportDTO ntReportDTO = new NTReportDTO();
                ntReportDTO.scriptName = rs.getString("scriptname");   
                // The raw status text is stored in result unchanged.
                ntReportDTO.result= rs.getString ("status");
                ntReportDTOlist.add(ntReportDTO);
            }
            dest_refference = "ExecutedReport!A1";
            sourceFileLocation = Config.getWorkPath() + "/webapps/nettest/samples/overallreport.xlsx";
            desFileLocation = Config.getWorkPath() + "/webapps/nettest/samples/excutedreport_" + ExecutionDateTime.convertDateTimeStampToFormattedString(System.currentTimeMillis(), "MM/dd/yy HH:mm:ss", ExecutionDateTime.getSystemTimeZoneGMTOffset()).replace(":", "_").split(" ")[1] + ".xlsx";
            NTReportUtils.processTemplate(new ArrayList(ntReportDTOlist), sourceFileLocation, desFileLocation, dest_refference);
            
            return desFileLocation.split("samples/")[1];
            
        } catch (Exception ex) {
            Log.stackTraceLog(className, "generateOverallReport", "", "", "Exception", ex);
        }
        return null;
    }
    

    /**
     * Collects the test runs of supertr, builds their aggregate performance rows and writes them
     * into a workbook, returning its file name relative to samples/ or null.
     */
    public String generateAggPerfReport(int supertr) {
        
        Log.debugLog(className, "generateAggPerfReport", "", "", "method start: "+supertr);
        String desFileLocation = null;
        ResultSet rs = null;
        String sourceFileLocation;
        String dest_refference;
        String testrun = "";

        List<NTAggPerformanceReportDTO> ntReportDTOlist = new ArrayList<>();
        
        try {  

            // Rows are not de-duplicated, so a run listed twice appears twice in the IN list,
            // which does not change the result.
            String testrunQuery = "select testrun from nttestcaseexecutionhistory_"+ Config.getClientId() +" where supertr = "+supertr;

            rs = DBConnectionManager.executeQuery(testrunQuery);


            while (rs.next()) {
                String value = rs.getString("testrun");
                // Values are joined with ", ", so rows 101 and 102 give "101, 102"; the whitespace
                // is allowed by the check in getAggPerformanceReport.
                testrun = testrun + (testrun.equals("") ? value : ", " + value);
            }


            // The JSON round trip is the same as in exportAggReport; on a query error it yields
            // "[]" and an empty sheet is written.
            String getReportFromBackendJson = getAggPerformanceReport(testrun,"",0,0);
           
            Type set = new TypeToken<ArrayList<NTAggPerformanceReportDTO>>() {
            }.getType();
            List<NTAggPerformanceReportDTO> getReportFromBackendJsonArray = new Gson().fromJson(getReportFromBackendJson, set);


            dest_refference = "AggPerformanceReport!A1";
            sourceFileLocation = Config.getWorkPath() + "/webapps/nettest/samples/aggperformancereporttemplate.xlsx";
            desFileLocation = Config.getWorkPath() + "/webapps/nettest/samples/aggperformancereport_" + ExecutionDateTime.convertDateTimeStampToFormattedString(System.currentTimeMillis(), "MM/dd/yy HH:mm:ss", ExecutionDateTime.getSystemTimeZoneGMTOffset()).replace(":", "_").split(" ")[1] + ".xlsx";
            // Unlike exportAggReport, the template is filled by NTReportUtils.processTemplate at
            // AggPerformanceReport!A1, under the work path rather than the work-env path.
            NTReportUtils.processTemplate(new ArrayList(getReportFromBackendJsonArray), sourceFileLocation, desFileLocation, dest_refference);
            
            return desFileLocation.split("samples/")[1];    
        } catch (Exception ex) {
            Log.stackTraceLog(className, "generateAggPerfReport", "", "", "Exception", ex);
        }
        return null;
    }
    
    
    /**
     * Adds the first sheet of the passed, failed, aggregate-failed and aggregate-performance
     * workbooks to the overall workbook and writes it as desFileName; returns false when any step
     * throws, while IOException from closing in finally propagates.
     */
    static boolean mergeFile(String overallReportLocation, String passedReportLocation, String failedReportLocation, String aggFailedReportLocation,String aggPerfReportLocation, String desFileName) throws IOException {    
        FileInputStream fis_overallWorkbook = null;
        FileInputStream fis_passedWorkbook = null;
        FileInputStream fis_failedWorkbook = null;
        FileInputStream fis_aggFailedWorkbook = null;
        FileInputStream fis_aggPerfWorkbook = null;

        FileInputStream fis = null;
  
        XSSFWorkbook overallWorkbook = null;
        XSSFWorkbook passedWorkbook = null;
        XSSFWorkbook failedWorkbook = null;
        XSSFWorkbook aggFailedWorkbook = null;
        XSSFWorkbook aggPerfWorkbook = null;
        
        XSSFSheet overallSheet = null;
        XSSFSheet passedSheet = null;
        XSSFSheet failedSheet = null;
        XSSFSheet aggFailedSheet = null;
        XSSFSheet aggPerfSheet = null;
    
        String path = Config.getWorkPath() + "/webapps/nettest/samples/";
         
        try {
        
            // createNewFile is only needed when the file is absent; the FileOutputStream below
            // would create it anyway.
            File newFileName = new File(path + desFileName);
            
            //only for first time, when desFile not present
            if(!newFileName.exists()) {
                newFileName.createNewFile();
            }

            // All names are resolved against the samples directory, matching the relative names
            // returned by the generate methods.
            File file_overallWorkbook =  new File(path + overallReportLocation);
            File file_passedWorkbook =  new File(path + passedReportLocation);
            File file_failedWorkbook =  new File(path + failedReportLocation);
            File file_aggFailedWorkbook =  new File(path + aggFailedReportLocation);
            File file_aggPerfWorkbook =  new File(path + aggPerfReportLocation);
            
            //checking all workbooks present and loading it
            if(file_overallWorkbook.exists()) {
                fis_overallWorkbook = new FileInputStream(file_overallWorkbook);  
                overallWorkbook = new XSSFWorkbook(fis_overallWorkbook);  
                // Only sheet 0 of each part is used; a part whose file is missing leaves its sheet
                // null.
                overallSheet = overallWorkbook.getSheetAt(0);
            }
            if(file_passedWorkbook.exists()) {
                fis_passedWorkbook = new FileInputStream(file_passedWorkbook);  
                passedWorkbook = new XSSFWorkbook(fis_passedWorkbook);  
                passedSheet = passedWorkbook.getSheetAt(0);
            }
            if(file_failedWorkbook.exists()) {
                fis_failedWorkbook = new FileInputStream(file_failedWorkbook);  
                failedWorkbook = new XSSFWorkbook(fis_failedWorkbook);  
                failedSheet = failedWorkbook.getSheetAt(0);
            }
            if(file_aggFailedWorkbook.exists()) {
                fis_aggFailedWorkbook = new FileInputStream(file_aggFailedWorkbook);  
                aggFailedWorkbook = new XSSFWorkbook(fis_aggFailedWorkbook);  
                aggFailedSheet = aggFailedWorkbook.getSheetAt(0);
            }
            
            if(file_aggPerfWorkbook.exists()) {
                fis_aggPerfWorkbook = new FileInputStream(file_aggPerfWorkbook);  
                aggPerfWorkbook = new XSSFWorkbook(fis_aggPerfWorkbook);  
                aggPerfSheet = aggPerfWorkbook.getSheetAt(0);
            }


            //adding passed report sheet to overallReport
            NTReportUtils.addSheet(overallSheet, passedSheet,overallWorkbook,passedSheet.getSheetName());
            // Each add is followed by a five-second pause, so a successful merge takes at least
            // twenty seconds.
            Thread.sleep(5000);
            //adding failed report sheet to overallReport 
            NTReportUtils.addSheet(overallSheet, failedSheet,overallWorkbook,failedSheet.getSheetName());
            Thread.sleep(5000);
            //adding aggfailed report sheet to overallReport
            NTReportUtils.addSheet(overallSheet, aggFailedSheet,overallWorkbook,aggFailedSheet.getSheetName());
            Thread.sleep(5000);
            //adding aggPerf report sheet to overallReport
            NTReportUtils.addSheet(overallSheet, aggPerfSheet,overallWorkbook,aggPerfSheet.getSheetName());
            Thread.sleep(5000);
                                
           // All four sheets must have loaded; a missing one makes getSheetName throw above and
           // the method returns false before this write.
           FileOutputStream finalOutput = new FileOutputStream(newFileName);
           overallWorkbook.write(finalOutput); //writing new finalOutput
           

           //setting word wrap for all sheets
           NTReportUtils.setExcelWordWrap(path + desFileName, 100, overallSheet.getSheetName(),7);
           // The word-wrap calls operate on the written destination file by sheet name, once for
           // each of the five sheets, before the output stream is closed.
           NTReportUtils.setExcelWordWrap(path + desFileName, 100, passedSheet.getSheetName(),7);
           NTReportUtils.setExcelWordWrap(path + desFileName, 100, failedSheet.getSheetName(),7);
           NTReportUtils.setExcelWordWrap(path + desFileName, 100, aggFailedSheet.getSheetName(),7);
           NTReportUtils.setExcelWordWrap(path + desFileName, 100, aggPerfSheet.getSheetName(),7);
           
           finalOutput.close();
           
           return true;
        } catch(Exception ex) {
            Log.stackTraceLog(className, "mergeFile", "", "", "Exception", ex);
            return false;
        } finally {
            // Workbooks are closed before their input streams; a null check guards each, since
            // missing parts never opened them.
            if(overallWorkbook != null) 
                overallWorkbook.close();

            if(passedWorkbook != null)
                passedWorkbook.close();

            if(failedWorkbook != null)
                failedWorkbook.close();
                
            if(aggFailedWorkbook!= null)
                aggFailedWorkbook.close();
                
            if (aggPerfWorkbook!= null)
                aggPerfWorkbook.close();

            if(fis_overallWorkbook != null)
                fis_overallWorkbook.close();

            if(fis_passedWorkbook != null)
                fis_passedWorkbook.close();
                
            if(fis_failedWorkbook!= null)
                fis_failedWorkbook.close();
                
            if(fis_aggFailedWorkbook!= null)
                fis_aggFailedWorkbook.close();
                
            if(fis_aggPerfWorkbook!= null)
                fis_aggPerfWorkbook.close();
            }  
    }
  
}
