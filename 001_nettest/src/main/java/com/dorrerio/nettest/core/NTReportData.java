/*
 * Builds test-run performance and execution reports as JSON strings and as Excel workbooks in the
 * webapp samples folder. Aggregate page timings come from a per-client SQL table, or from a remote
 * URL report over HTTP that accumulates into finalResult. Execution reports are built by five
 * generate methods that each fill a template through NTReportUtils and return a file name relative
 * to samples. generateExecutionReport calls them in order, passes those names to mergeFile to
 * combine the first sheets into TestPlanExecutionReport.xlsx, and then deletes the intermediate
 * files.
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
import org.jxls.builder.xls.XlsCommentAreaBuilder;
import org.jxls.common.CellRef;
import org.jxls.common.Context;
import org.jxls.transform.poi.PoiContext;
import org.jxls.transform.poi.PoiTransformer;

public class NTReportData {
	/**
	 * Class tag passed as the first argument to every Log call in this class.
	 */
	private static String className = NTReportData.class.getSimpleName();
	private  NTTestPlanExecuter ntTPExecuterObj = null;
	/**
	 * Accumulates one JSON object per URL row added by getTRStatusReport; only the constructor
	 * assigns it, so rows from every call on the same instance pile up and are all returned by
	 * getAggPerformanceReport_bkp.
	 */
	private JsonArray finalResult = null;
	/**
	 * Overwritten for each row read in getAggPerformanceReport, so after a call it points at the
	 * last row's DTO, or keeps its earlier value when the query returned no rows.
	 */
	NTAggPerformanceReportDTO aggObj = null;

	public NTReportData() {
		ntTPExecuterObj = new NTTestPlanExecuter();
		finalResult = new JsonArray();
	}

	/**
	 * Aggregates page timings per (type, url, selector) across the given comma-separated test runs
	 * and returns the rows as a JSON array string; any parse, query or read failure is logged and
	 * yields the literal "[]".
	 */
	public String getAggPerformanceReport(String testRuns, String status, int limit, int offset) {
		Log.debugLog(className, "getAggPerformanceReport", "", "", "Method start");
		Log.debugLog(className, "Seq is added", "", "", "Method start");
		ResultSet rs = null;
		List<NTAggPerformanceReportDTO> aggPRList = new ArrayList<NTAggPerformanceReportDTO>();
		try {
			// Timeout counts rows whose pagestatus is 'T.O'; min, avg and max use the absolute
			// response time, with zero values kept as 0, and the unaliased count(*) is read back
			// under the label "count".
			String query = "select type, url,selector, count(case when pagestatus = 'T.O' then 1 else null end) as TO, min(case when (abs(pageresponsetime) ) > 0 then (abs(pageresponsetime) ) else 0 end) as min, round(avg(case when (abs(pageresponsetime) ) > 0 then (abs(pageresponsetime) ) else 0 end),2) as avg,max(case when (abs(pageresponsetime) ) > 0 then (abs(pageresponsetime) ) else 0 end) as max , count(*)  from ntexecutionreporttable_"
					+ Config.getClientId() + " where testrun in (" + toTestRunList(testRuns) + ")  group by type,url,selector";

			if (Log.getTcgDebugLevel() > 3)
				Log.debugLog(className, "getAggPerformanceReport", "", "", "query- " + query);
			
			long queryStart = System.currentTimeMillis();
			rs = DBConnectionManager.executeQuery(query);
			long duration = System.currentTimeMillis() - queryStart;
			Log.queryDurationLog(className,"getAggPerformanceReport",-1,duration,query);
			// seq numbers the rows from 1 in the order the result set returns them.
			int i =1;
			while (rs.next()) {
				aggObj = new NTAggPerformanceReportDTO();
				aggObj.seq = i;
				aggObj.type = rs.getString("type");
				aggObj.url = rs.getString("url");
				aggObj.selector = rs.getString("selector");
				aggObj.timeout = rs.getInt("to");
				// Database times are divided by 1000 before rounding, so a min of 1234.56 becomes
				// the string "1.23456" and is passed to mathRound with a precision of 3.
				aggObj.min = NTScriptUtils.mathRound(String.valueOf(rs.getDouble("min") / 1000), 3);
				aggObj.avg = NTScriptUtils.mathRound(String.valueOf(rs.getDouble("avg") / 1000), 3);
				aggObj.max = NTScriptUtils.mathRound(String.valueOf(rs.getDouble("max") / 1000), 3);
				aggObj.count = rs.getInt("count");
				aggPRList.add(aggObj);
				i++;
			}
			// Gson turns the DTO list into the JSON array that exportAggReport and
			// generateAggPerfReport decode back into DTOs.
			return new Gson().toJson(aggPRList);

		} catch (Exception ex) {
			ex.printStackTrace();
			Log.stackTraceLog(className, "getAggPerformanceReport", "", "", "Exception", ex);
		}

		// Reached only after an exception, so callers always receive a parseable, possibly empty,
		// JSON array.
		return "[]";
	}

	/**
	 * Rebuilds the test-run list from parsed longs, so only digits reach the SQL IN clause; "101,
	 * 102" becomes "101,102", while an empty or non-numeric entry throws NumberFormatException.
	 */
	private static String toTestRunList(String testRuns) {
		StringBuilder sb = new StringBuilder();
		for (String tr : testRuns.split(",")) {
			if (sb.length() > 0)
				sb.append(",");
			// trim() lets lists joined with ", ", as generateAggPerfReport builds them, parse
			// cleanly.
			sb.append(Long.parseLong(tr.trim()));
		}
		return sb.toString();
	}
	
	/**
	 * Writes the aggregate report for the given test runs to a timestamped xlsx and returns
	 * {"path": ...} as JSON text, or the string "null" if an exception reaches this method.
	 */
	public String exportAggReport(String testRuns)
	{
		JsonObject outputObject = new JsonObject();
		try
		{
			String sourceFileLocation = Config.getWorkEnvPath() + "/webapps/nettest/samples/aggperformancereporttemplate.xlsx";
			// Only the time-of-day part of the timestamp is kept: "03/04/21 14:05:09" becomes
			// "03/04/21 14_05_09", and splitting on the space gives "14_05_09", so the file is
			// aggperformancereport_14_05_09.xlsx.
			String desFileLocation = Config.getWorkEnvPath() + "/webapps/nettest/samples/aggperformancereport_" + ExecutionDateTime.convertDateTimeStampToFormattedString(System.currentTimeMillis(), "MM/dd/yy HH:mm:ss", ExecutionDateTime.getSystemTimeZoneGMTOffset()).replace(":", "_").split(" ")[1] + ".xlsx";
			// The empty status and zero limit and offset are passed through unchanged to the
			// aggregation.
			String resultData = getAggPerformanceReport(testRuns, "", 0, 0);
			Type typeCFData = new TypeToken<ArrayList<NTAggPerformanceReportDTO>>() {}.getType();
			List<NTAggPerformanceReportDTO> data = new Gson().fromJson(resultData, typeCFData);
			if (Log.getTcgDebugLevel() > 3)
				Log.debugLog(className, "processTemplate", "", "", "data- " + new Gson().toJson(data));
			Log.debugLog(className, "processTemplate", "", "", "sourceFileLocation- " + sourceFileLocation + " ,desFileLocation- " + desFileLocation);
			// Data is bound at Sheet2!A1 of the template; processTemplate later renames that
			// sheet.
			processTemplate(data, sourceFileLocation, desFileLocation, "Sheet2!A1");
			Log.debugLog(className, "processTemplate", "", "", "created---- " + desFileLocation);

			outputObject.addProperty("path", desFileLocation);
			return outputObject.toString();
		}
		catch(Exception e)
		{
			Log.stackTraceLog(className, "exportAggReport", "", "", "Exception", e);
		}
		// Returned as text, not as a Java null, so callers receive the string "null".
		return "null";
	}
        /**
         * Fills a jXLS template from cell-comment areas and writes the result to desFileLocation;
         * exceptions inside the try are only logged, so a failed fill or write does not propagate
         * to the caller.
         */
        private void processTemplate(List<NTAggPerformanceReportDTO> resultData,String sourceFileLocation,String desFileLocation,String sheetRange) throws IOException, InvalidFormatException {
     
         Log.debugLog(className, "processTemplate", "", "", "Method Start ");
	  Log.debugLog(className, "processTemplate", "", "", "Data Dumped into the Excel file " + new Gson().toJson(resultData));
		try {
		File templateFile = new File(sourceFileLocation);	
		InputStream is = new FileInputStream(templateFile);
		Workbook xssfWorkbook1 = WorkbookFactory.create(is);
		PoiTransformer transformer = PoiTransformer.createSxssfTransformer(xssfWorkbook1);
		// XlsCommentAreaBuilder finds the template areas from cell comments; only the first area
		// found is filled.
		XlsCommentAreaBuilder builder = new XlsCommentAreaBuilder(transformer);

                List<Area> areaList = builder.build ();             
                Area xlsArea = areaList.get(0);
		
                Context context = new PoiContext();		   
                context.putVar("data",resultData);
                // The area is applied before the sheets are renamed, because the target CellRef
                // names Sheet2 and would not resolve after the rename.
                xlsArea.applyAt(new CellRef(sheetRange),context);
		
		File readFile = new File(desFileLocation);	
		// An existing file with the same time-stamped name is deleted before the new workbook is
		// written.
		if (readFile.exists()) {
		    readFile.delete();	
		    Log.debugLog(className, "processTemplate", "", "", "Deleted File: " + readFile.getName());       
		}
                // After filling, Sheet2 is renamed AggPerformanceReport and Sheet1 is removed, so
                // the output keeps only the filled sheet.
                xssfWorkbook1.setSheetName(xssfWorkbook1.getSheetIndex("Sheet2"), "AggPerformanceReport");
		xssfWorkbook1.removeSheetAt(xssfWorkbook1.getSheetIndex("Sheet1"));
 		OutputStream os = new FileOutputStream(desFileLocation);
	 	// The workbook is written through the transformer's workbook object, and both streams are
	 	// closed only when this line completes.
	 	transformer.getWorkbook().write(os);
                
		is.close();
		os.close();
                }catch(Exception e){
               Log.stackTraceLog(className, "processTemplate", "", "", "Exception: ", e); 
               }
        }


	/**
	 * Collects per-URL summaries from the remote report service for each comma-separated test run
	 * and returns everything in finalResult, including rows from earlier calls on this instance.
	 */
	public String getAggPerformanceReport_bkp(String testRuns, String status, int limit, int offset) {
		Log.debugLog(className, "getAggPerformanceReport", "", "", "Method start");
		String[] testRunArr;
		try {
			testRunArr = testRuns.split(",");
			for (int i = 0; i < testRunArr.length; i++) {
				// Integer.parseInt is applied without trimming, so " 102" throws; the catch then
				// returns "[]" even if earlier runs already added rows to finalResult.
				getTRStatusReport(Integer.parseInt(testRunArr[i]), status, limit, offset);
			}
			// Serializes the shared accumulator rather than a list local to this call.
			return finalResult.toString();
		} catch (Exception ex) {
			Log.stackTraceLog(className, "getAggPerformanceReport", "", "", "Exception", ex);
		}

		return "[]";
	}

	/**
	 * Calls the URL summary report for one test run, with status used as the base URL prefix, and
	 * appends one DTO per returned URL to finalResult; nothing is returned.
	 */
	public void getTRStatusReport(int testRuns, String status, int limit, int offset) {
		List<NTAggPerformanceReportDTO> aggPRList = new ArrayList<NTAggPerformanceReportDTO>();
		String aggData = null;
		Object obj = null;
		JsonArray arrObj = null;
		JsonObject jobj = null;
		try {
			// limit and offset page the remote summary; the other query parameters are fixed
			// constants.
			String reqUrl = status + "/netstorm/v1/dorrerio/netdiagnostics/ddr/nsUrlReport?testRun=" + testRuns
					+ "&object=0&fields=4095&statusCode=-2&startTime=undefined&endTime=undefined&strGroupBy=&reportType=summary&strStatusName=NA&limit="
					+ limit + "&offset=" + offset + "&showCount=false&queryId=";

			long queryStart = System.currentTimeMillis();
			aggData = NTUtils.getHttpResponse("GET", reqUrl, "");
			long duration = System.currentTimeMillis() - queryStart;
			Log.queryDurationLog(className,"getTRStatusReport",-1,duration,reqUrl);
			if (aggData != null && !aggData.equals(""))
				obj = new JsonParser().parse(aggData);
			jobj = (JsonObject) obj;
			if (jobj.get("data") != null) {
				arrObj = jobj.get("data").getAsJsonArray();
			}

			// If the response has no "data" member, arrObj stays null and the loop throws; rows
			// appended before a failure stay in finalResult.
			for (int j = 0; j < arrObj.size(); j++) {
				NTAggPerformanceReportDTO aggObj = new NTAggPerformanceReportDTO();
				JsonObject jsonobj = arrObj.get(j).getAsJsonObject();
				aggObj.seq = j+1;	
				aggObj.testrun = testRuns;
				aggObj.type = "-";
				aggObj.url = jsonobj.get("urlName").getAsString();
				aggObj.count = jsonobj.get("tried").getAsInt();
				aggObj.min = NTUtils.convMilliSecToStr(jsonobj.get("min").getAsLong());
				aggObj.avg = NTUtils.convMilliSecToStr(jsonobj.get("average").getAsLong());
				aggObj.max = NTUtils.convMilliSecToStr(jsonobj.get("max").getAsLong());
				// Issues one more HTTP request per URL row to fetch its timeout count.
				aggObj.timeout = getTimeOutCount(testRuns, status, jsonobj.get("urlindex").getAsInt());
				aggObj.success = jsonobj.get("success").getAsInt();
				aggObj.fail = jsonobj.get("fail").getAsInt();
				// The DTO is round-tripped through Gson text so it can be stored as a JsonObject
				// in the JsonArray accumulator.
				finalResult.add((JsonObject) new JsonParser().parse(new Gson().toJson(aggObj)));
			}
		} catch (Exception ex) {
			// Errors end processing for this test run only; the caller continues with the next
			// test run.
			Log.stackTraceLog(className, "getTRStatusReport", "", "", "Exception", ex);
		}
	}

	/**
	 * Requests the failure report for one URL index and returns its failure count only when the
	 * first error entry is named "T.O"; in every other case, including an empty or failed
	 * response, it returns 0.
	 */
	private int getTimeOutCount(int testRun, String status, int urlindex) {
		int timeOutCount = 0;
		String aggData = null;
		JsonObject jObject = null;
		try {
			String reqUrl = status + "/netstorm/v1/dorrerio/netdiagnostics/ddr/nsUrlReport?testRun=" + testRun
					+ "&object=0&statusCode=-1&startTime=undefined&endTime=undefined&reportType=failure&strStatusName=NA&objid="
					+ urlindex + "&limit=22&offset=0&showCount=false&queryId=";
			long queryStart = System.currentTimeMillis();
			aggData = NTUtils.getHttpResponse("GET", reqUrl, "");
			long duration = System.currentTimeMillis() - queryStart;
			Log.queryDurationLog(className,"getTimeOutCount",-1,duration,reqUrl);
			if (aggData != null && !aggData.equals(""))
				jObject = new JsonParser().parse(aggData).getAsJsonObject();
			// A null or empty body leaves jObject null, which throws here and is caught, giving 0.
			if (jObject.get("data") != null) {
				JsonArray jsonArray = jObject.get("data").getAsJsonArray();
				// Only the first entry is inspected, and an empty data array throws on get(0),
				// which the catch turns into 0.
				if (jsonArray.get(0).getAsJsonObject().get("errorname").getAsString().equals("T.O"))
					timeOutCount = jsonArray.get(0).getAsJsonObject().get("failures").getAsInt();
			}
		} catch (Exception ex) {
			Log.stackTraceLog(className, "getTimeOutCount", "", "", "Exception", ex);
		}
		return timeOutCount;
	}

	/**
	 * Returns the merged workbook path, null when a report step or the merge fails, or a message
	 * string when the merged file is missing after the merge.
	 */
	public String generateExecutionReport(int supertr) {
		String overallReport = null;
		String passedReport = null;
		String failedReport = null;
		String aggFailedReport = null;
		String aggPerReport = null;
		ArrayList<NTReportDTO> list = null;
		JsonArray ja = null;
		String overAll_SheetName = null;
		String filePassedPath = Config.getWorkPath() + "/webapps/nettest/samples/";
		String filePath = filePassedPath + "TestPlanExecutionReport.xlsx";
		String fileName = "TestPlanExecutionReport.xlsx";
		try {
			// The previous merged report is deleted first, so the later existence check reflects
			// only this run's output.
			File file = new File(filePath);
			if (file.exists())
				file.delete();

			 // Each call returns a name relative to samples/, or null on failure; all five are
			 // passed on to mergeFile either way.
			 overallReport = generateOverallReport(supertr);
			 passedReport = generatePassedReport(supertr);
			 failedReport = generateFailedReport(supertr);
			 aggFailedReport = generateAggFailedReport(supertr);
			 aggPerReport = generateAggPerfReport(supertr);
			 // mergeFile resolves these names against the same samples folder, so the relative
			 // names returned by the generate methods line up with the paths it opens.
			 boolean st = mergeFile(overallReport, passedReport, failedReport, aggFailedReport, aggPerReport, fileName);
			 
				if(!st)
					return null;

			Log.debugLog(className, "generateExecutionReport", "", "", "XLSX sheet created successfully!");
			// Catches the case where mergeFile reported success but no output file exists.
			if (!file.exists())
				return "TestPlanExecutionReport.xlsx Not present!";
			return filePath;
		} catch (Exception e) {
			Log.stackTraceLog(className, "generateExecutionReport", "", "", "Exception", e);
			return null;
		} finally {
			// remove the intermediate report files once they are merged
			File report = new File(filePassedPath + overallReport);
			File passed = new File(filePassedPath + passedReport);
			File failed = new File(filePassedPath + failedReport);
			File aggFailed = new File(filePassedPath + aggFailedReport);
			File aggPerf = new File(filePassedPath + aggPerReport);

			if (report.exists())
				report.delete();
			if (passed.exists())
				passed.delete();
			if (failed.exists())
				failed.delete();
			if (aggFailed.exists())
				aggFailed.delete();
			if (aggPerf.exists())
				aggPerf.delete();
		}
	}

	/**
	 * Lists passed test cases for the super test run through a join of execution history with test
	 * case records on tcid, writes them into passedreport.xlsx at PassedReport!A1, and returns the
	 * new file name relative to samples, or null on failure.
	 */
	public String generatePassedReport(int supertr) {
		ResultSet rs = null;
		String sheetRange = "";
		String sourceFileLocation = null;
		String desFileLocation = null;
		List<NTReportDTO> data = new ArrayList<NTReportDTO>();
		try {

			// split_part takes the third '/'-separated segment of scripturl as the script name;
			// supertr is concatenated into the SQL as an int.
			String query = "select split_part(scripturl, '/',3) as scriptname, formated_starttime,duration,errortype,errormessage,sequence from " +
					"nttestcaseexecutionhistory_" + Config.getClientId() + " a inner join nttestcaserecord_" + Config.getClientId() + " b on " + 
					"a.tcid = b.tcid and status = 'Passed' and supertr = " + supertr;
			
			long queryStart = System.currentTimeMillis();
			rs = DBConnectionManager.executeQuery(query);
			long duration = System.currentTimeMillis() - queryStart;
			
			Log.queryDurationLog(className,"generatePassedReport",-1,duration,query);
			while (rs.next()) {
				NTReportDTO obj = new NTReportDTO();
				// The stored duration is multiplied by 1000 before formatting, so a value of 75 is
				// formatted as 75000 ms.
				obj.executionDuration = NTUtils.convMilliSecToStr(rs.getLong("duration") * 1000);
				obj.message = rs.getString("errormessage");
				obj.startTime = rs.getString("formated_starttime");
				obj.scriptName = rs.getString("scriptname");
				obj.sequence = rs.getString("sequence");
				data.add(obj);
			}

			sheetRange = "PassedReport!A1";
			sourceFileLocation = Config.getWorkPath() + "/webapps/nettest/samples/passedreport.xlsx";
			// As in exportAggReport, only the HH_mm_ss part of the time names the file, for
			// example passedreport_14_05_09.xlsx.
			desFileLocation = Config.getWorkPath() + "/webapps/nettest/samples/passedreport_"
					+ ExecutionDateTime
							.convertDateTimeStampToFormattedString(System.currentTimeMillis(), "MM/dd/yy HH:mm:ss",
									ExecutionDateTime.getSystemTimeZoneGMTOffset())
							.replace(":", "_").split(" ")[1]
					+ ".xlsx";
			List<NTReportDTO> list = data;
			// A fresh ArrayList copy of the rows is what reaches the template utility.
			NTReportUtils.processTemplate(new ArrayList<>(list), sourceFileLocation, desFileLocation, sheetRange);
			
			// Strips everything up to "samples/", leaving only the file name that
			// generateExecutionReport passes to mergeFile.
			desFileLocation = desFileLocation.split("samples/")[1];
			return desFileLocation;
		} catch (Exception ex) {
			Log.stackTraceLog(className, "generatePassedReport", "", "", "Exception", ex);
		}
		return null;
	}

	/**
	 * Same shape as generatePassedReport but selects status 'Failed' and also fills errorType;
	 * returns the relative file name or null.
	 */
	public String generateFailedReport(int supertr) {
		ResultSet rs = null;
		if (Log.getTcgDebugLevel() > 3)
			Log.debugLog(className, "generateFailedReport", "", "", "method start: " + supertr);
		String sheetRange = "";
		String sourceFileLocation = null;
		String desFileLocation = null;
		List<NTReportDTO> data = new ArrayList<NTReportDTO>();
		try {
			String query = "select split_part(scripturl, '/',3) as scriptname, formated_starttime,duration,errortype,errormessage,sequence from " +
					"nttestcaseexecutionhistory_" + Config.getClientId() + " a inner join nttestcaserecord_" + Config.getClientId() + " b on " + 
					"a.tcid = b.tcid and status = 'Failed' and supertr = " + supertr;

			if (Log.getTcgDebugLevel() > 3)
				Log.debugLog(className, "generateFailedReport", "", "", "query : " + query);
			
			long queryStart = System.currentTimeMillis();
			rs = DBConnectionManager.executeQuery(query);
			long duration = System.currentTimeMillis() - queryStart;
			Log.queryDurationLog(className,"generateFailedReport",-1,duration,query);
			while (rs.next()) {
				NTReportDTO obj = new NTReportDTO();
				obj.executionDuration = NTUtils.convMilliSecToStr(rs.getLong("duration") * 1000);
				obj.message = rs.getString("errormessage");
				obj.startTime = rs.getString("formated_starttime");
				obj.scriptName = rs.getString("scriptname");
				obj.errorType = rs.getString("errortype");
				obj.sequence = rs.getString("sequence");
				data.add(obj);
			}
			
			sheetRange = "FailedReport!A1";
			// Reuses the passedreport.xlsx template file but targets the FailedReport!A1 range and
			// writes failedreport_ files.
			sourceFileLocation = Config.getWorkPath() + "/webapps/nettest/samples/passedreport.xlsx";
			desFileLocation = Config.getWorkPath() + "/webapps/nettest/samples/failedreport_"
					+ ExecutionDateTime
							.convertDateTimeStampToFormattedString(System.currentTimeMillis(), "MM/dd/yy HH:mm:ss",
									ExecutionDateTime.getSystemTimeZoneGMTOffset())
							.replace(":", "_").split(" ")[1]
					+ ".xlsx";
			if (Log.getTcgDebugLevel() > 3)
				Log.debugLog(className, "generateFailedReport", "", "", "desFileLocation : " + desFileLocation);
			List<NTReportDTO> list = data;
			NTReportUtils.processTemplate(new ArrayList<>(list), sourceFileLocation, desFileLocation, sheetRange);
			
			desFileLocation = desFileLocation.split("samples/")[1];
			return desFileLocation;
		} catch (Exception ex) {
			Log.stackTraceLog(className, "generateFailedReport", "", "", "Exception", ex);
		}

		return null;
	}

	/**
	 * Counts failed executions of the super test run grouped by error type and message, writes
	 * them via aggfailedreport.xlsx at AggregateFailedReport!A1, and returns the relative file
	 * name or null.
	 */
	public String generateAggFailedReport(int supertr) {
		Log.debugLog(className, "generateAggFailedReport", "", "", "method start: " + supertr);
		ResultSet rs = null;
		String sheetRange = "";
		String sourceFileLocation = null;
		String desFileLocation = null;
		int count = 0;
		List<NTReportDTO> data = new ArrayList<NTReportDTO>();
		try {
			String query = "select errortype,errormessage,count(*) from nttestcaseexecutionhistory_" + Config.getClientId() + " where status = 'Failed' and supertr = " + supertr + "  group by errortype,errormessage";

			long queryStart = System.currentTimeMillis();
			rs = DBConnectionManager.executeQuery(query);
			long duration = System.currentTimeMillis() - queryStart;
			Log.queryDurationLog(className,"generateAggFailedReport",-1,duration,query);
			JsonArray ja = new JsonArray();						
			while (rs.next()) {
				NTReportDTO obj = new NTReportDTO();
				obj.errorType = rs.getString("errortype");
				obj.message = rs.getString("errormessage");
				obj.count = rs.getInt("count");
				data.add(obj);
			}
			
			sheetRange = "AggregateFailedReport!A1";
			sourceFileLocation = Config.getWorkPath() + "/webapps/nettest/samples/aggfailedreport.xlsx";
			desFileLocation = Config.getWorkPath() + "/webapps/nettest/samples/aggfailedreport_"
					+ ExecutionDateTime
							.convertDateTimeStampToFormattedString(System.currentTimeMillis(), "MM/dd/yy HH:mm:ss",
									ExecutionDateTime.getSystemTimeZoneGMTOffset())
							.replace(":", "_").split(" ")[1]
					+ ".xlsx";
			List<NTReportDTO> list = data;
			NTReportUtils.processTemplate(new ArrayList<>(list), sourceFileLocation, desFileLocation, sheetRange);
		
			desFileLocation = desFileLocation.split("samples/")[1];
			return desFileLocation;
		} catch (Exception ex) {
			Log.stackTraceLog(className, "generateAggFailedReport", "", "", "Exception", ex);
		}

		return null;
	}

	/**
	 * Lists each executed test case's script name and status for the super test run in
	 * overallreport.xlsx at ExecutedReport!A1; mergeFile uses this file's first sheet as the base
	 * workbook.
	 */
	public String generateOverallReport(int supertr) {
		Log.debugLog(className, "generateOverallReport", "", "", "method start: " + supertr);
		ResultSet rs = null;
		String sheetRange = "";
		String sourceFileLocation = null;
		String desFileLocation = null;
		int count = 0;
		List<NTReportDTO> data = new ArrayList<NTReportDTO>();
		try {
			String query = "select split_part(scripturl, '/',3) as scriptname, status from nttestcaseexecutionhistory_" + Config.getClientId() + " a inner join nttestcaserecord_" + Config.getClientId() + " b on a.tcid = b.tcid and supertr = " + supertr;
			if (Log.getTcgDebugLevel() > 3)
				Log.debugLog(className, "generateOverallReport", "", "", "query: " + query);

			long queryStart = System.currentTimeMillis();
			rs = DBConnectionManager.executeQuery(query);
			long duration = System.currentTimeMillis() - queryStart;
			Log.queryDurationLog(className,"generateOverallReport",-1,duration,query);
			while (rs.next()) {
				NTReportDTO obj = new NTReportDTO();
				obj.scriptName = rs.getString("scriptname");
				obj.result = rs.getString("status");
				data.add(obj);
			}
			
			sheetRange = "ExecutedReport!A1";
			sourceFileLocation = Config.getWorkPath() + "/webapps/nettest/samples/overallreport.xlsx";
			// Output files use the prefix excutedreport_ followed by the time of day.
			desFileLocation = Config.getWorkPath() + "/webapps/nettest/samples/excutedreport_"
					+ ExecutionDateTime
							.convertDateTimeStampToFormattedString(System.currentTimeMillis(), "MM/dd/yy HH:mm:ss",
									ExecutionDateTime.getSystemTimeZoneGMTOffset())
							.replace(":", "_").split(" ")[1]
					+ ".xlsx";
			List<NTReportDTO> list = data;
			NTReportUtils.processTemplate(new ArrayList<>(list), sourceFileLocation, desFileLocation, sheetRange);
			
			desFileLocation = desFileLocation.split("samples/")[1];
			return desFileLocation;
		} catch (Exception ex) {
			Log.stackTraceLog(className, "generateOverallReport", "", "", "Exception", ex);
		}

		return null;
	}

	/**
	 * Collects every test run recorded under the super test run, aggregates their page timings
	 * with getAggPerformanceReport, and writes the result via the aggregate performance template;
	 * returns the relative file name or null.
	 */
	public String generateAggPerfReport(int supertr) {
		Log.debugLog(className, "generateAggPerfReport", "", "", "method start: " + supertr);
		ResultSet rs = null;
		String sheetRange = "";
		String sourceFileLocation = null;
		String desFileLocation = null;
		int count = 0;
		List<NTAggPerformanceReportDTO> aggPRList = new ArrayList<NTAggPerformanceReportDTO>();	
		String testRun = "";
		try 
			{
			// Repeated test run values are not removed; they only repeat inside the SQL IN list.
			String query = "select testrun from nttestcaseexecutionhistory_" + Config.getClientId() + " where supertr =" + supertr;
			if (Log.getTcgDebugLevel() > 3)
				Log.debugLog(className, "generateAggPerfReport", "", "", "query: " + query);

			long queryStart = System.currentTimeMillis();
			rs = DBConnectionManager.executeQuery(query);
			long duration = System.currentTimeMillis() - queryStart;
			Log.queryDurationLog(className,"generateAggPerfReport",-1,duration,query);
			
			// build a comma separated list of test runs
			while (rs.next()) {
				String currentTestRun = rs.getString("testrun");
				// Joins values as "101, 102"; a SQL NULL testrun appends the text "null", which
				// later fails number parsing.
				testRun = testRun + (testRun.equals("") ? currentTestRun : (", " + currentTestRun));
			}
			
			// With no matching rows testRun stays empty, parsing fails inside
			// getAggPerformanceReport, and "[]" comes back, so an empty report is written.
			String resultData = getAggPerformanceReport(testRun, "", 0, 0);
			Type typeCFData = new TypeToken<ArrayList<NTAggPerformanceReportDTO>>() {}.getType();
			// Decodes the JSON back into DTOs so the template receives typed objects rather than
			// text.
			List<NTAggPerformanceReportDTO> data = new Gson().fromJson(resultData, typeCFData);
			sheetRange = "AggPerformanceReport!A1";
			sourceFileLocation = Config.getWorkPath() + "/webapps/nettest/samples/aggperformancereporttemplate.xlsx";
			desFileLocation = Config.getWorkPath() + "/webapps/nettest/samples/aggperformancereport_"
					+ ExecutionDateTime
							.convertDateTimeStampToFormattedString(System.currentTimeMillis(), "MM/dd/yy HH:mm:ss",
									ExecutionDateTime.getSystemTimeZoneGMTOffset())
							.replace(":", "_").split(" ")[1]
					+ ".xlsx";
			List<NTAggPerformanceReportDTO> list = data;
			NTReportUtils.processTemplate(new ArrayList<>(list), sourceFileLocation, desFileLocation,sheetRange);
			
			desFileLocation = desFileLocation.split("samples/")[1];
			return desFileLocation;
		} catch (Exception ex) {
			Log.stackTraceLog(className, "generateAggPerfReport", "", "", "Exception", ex);
		}

		return null;
	}
	
	// Function to merge regular and aggregate report in one excel sheet
		static boolean mergeFile(String sheetInputOverAll, String sheetInputPassed, String sheetInputFailed, String sheetInputAggFailed, String sheetInputAggPerf, String sheetOutputName) throws IOException {
			// Loads the first sheet of each of the five intermediate workbooks, copies sheets two
			// to five into the overall workbook under their own names, saves it as
			// sheetOutputName, applies word wrap per sheet on the saved file, and returns false
			// after logging any exception.
			FileInputStream overAll = null;
			FileInputStream passed = null;
			FileInputStream failed = null;
			FileInputStream aggFailed = null;
			FileInputStream aggPer = null;
			FileOutputStream resultToSave = null;
			XSSFWorkbook workbook1 = null;
			XSSFWorkbook workbook2 = null;
			XSSFWorkbook workbook3 = null;
			XSSFWorkbook workbook4 = null;
			XSSFWorkbook workbook5 = null;
			
			XSSFSheet sheet1 = null;
			XSSFSheet sheet2 = null;
			XSSFSheet sheet3 = null;
			XSSFSheet sheet4 = null;
			XSSFSheet sheet5 = null;
	
			
			String filePath = Config.getWorkPath() + "/webapps/nettest/samples/";

			try {

				File fileDest = new File(filePath + sheetOutputName);
				if (!fileDest.exists()) {
					fileDest.createNewFile();
				}
				File fileSource1 = new File(filePath + sheetInputOverAll);
				File fileSource2 = new File(filePath + sheetInputPassed);
				File fileSource3 = new File(filePath + sheetInputFailed);
				File fileSource4 = new File(filePath + sheetInputAggFailed);
				File fileSource5 = new File(filePath + sheetInputAggPerf);

				// Each source is opened only if its file exists; a missing file leaves its
				// workbook and sheet null.
				if(fileSource1.exists()) {
				overAll = new FileInputStream(fileSource1);
				workbook1 = new XSSFWorkbook(overAll);
				sheet1 = workbook1.getSheetAt(0);
				}
				
				if(fileSource2.exists()) {
					passed = new FileInputStream(fileSource2);
					workbook2 = new XSSFWorkbook(passed);
					sheet2 = workbook2.getSheetAt(0);
				}
				
				if(fileSource3.exists()) {
					failed = new FileInputStream(fileSource3);
					workbook3 = new XSSFWorkbook(failed);
					sheet3 = workbook3.getSheetAt(0);
				}
				
				if(fileSource4.exists()) {
					aggFailed = new FileInputStream(fileSource4);
					workbook4 = new XSSFWorkbook(aggFailed);
					sheet4 = workbook4.getSheetAt(0);
				}
				
				if(fileSource5.exists()) {
					aggPer = new FileInputStream(fileSource5);
					workbook5 = new XSSFWorkbook(aggPer);
					sheet5 = workbook5.getSheetAt(0);
				}
	
				// Sheets are added in the order passed, failed, aggregate failed, aggregate
				// performance, which sets their order in the merged workbook.
				NTReportUtils.addSheet(sheet1, sheet2, workbook1, sheet2.getSheetName());
				// Each copy is followed by a five-second pause, so a full merge waits at least
				// twenty seconds.
				Thread.sleep(5000);
				
				NTReportUtils.addSheet(sheet1, sheet3, workbook1, sheet3.getSheetName());
				Thread.sleep(5000);
				
				NTReportUtils.addSheet(sheet1, sheet4, workbook1, sheet4.getSheetName());
				Thread.sleep(5000);
				
				NTReportUtils.addSheet(sheet1, sheet5, workbook1, sheet5.getSheetName());
				Thread.sleep(5000);
				
				
				// The merged workbook is written before the word-wrap calls, because those calls
				// work on the saved file path and look up each sheet by its name.
				resultToSave = new FileOutputStream(fileDest);
				workbook1.write(resultToSave);
				
				//Set Excel Word Wrap
				NTReportUtils.setExcelWordWrap(filePath + sheetOutputName, 100, sheet1.getSheetName(), 7);
				NTReportUtils.setExcelWordWrap(filePath + sheetOutputName, 100, sheet2.getSheetName(), 7);

				NTReportUtils.setExcelWordWrap(filePath + sheetOutputName, 100, sheet3.getSheetName(), 7);

				NTReportUtils.setExcelWordWrap(filePath + sheetOutputName, 100, sheet4.getSheetName(), 7);
				
				NTReportUtils.setExcelWordWrap(filePath + sheetOutputName, 100, sheet5.getSheetName(), 7);
				
				resultToSave.close();
				return true;

			} catch (Exception ex) {
				Log.stackTraceLog(className, "mergeFile", "", "", "Exception", ex);
				// Any failure, including one from a missing sheet, turns into false, and
				// generateExecutionReport then returns null.
				return false;
			} finally {
				// Every opened workbook and input stream is closed here; a close that throws
				// IOException propagates out of mergeFile.
				if(workbook1 != null)
				workbook1.close();
				if(workbook2 != null)
				workbook2.close();
				if(workbook3 != null)
				workbook3.close();
				if(workbook4 != null)
				workbook4.close();
				if(workbook5 != null)
				workbook5.close();
				if(overAll != null)
				overAll.close();
				if(passed != null)
				passed.close();
				if(failed != null)
				failed.close();
				if(aggFailed != null)
				aggFailed.close();
				if(aggPer != null)
				aggPer.close();
			}

		}
}
