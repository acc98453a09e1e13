/*
 * Builds test-plan execution reports as Excel workbooks, from database rows and from a remote URL
 * report service. Aggregate performance rows come from a grouped SQL query over the client's
 * execution report table, are converted to seconds and are serialized to JSON. The export and
 * report generators turn that JSON back into DTOs and fill Excel templates.
 * generateExecutionReport drives the main flow: it writes five time-named workbooks into the
 * samples directory, mergeFile copies their first sheets into the overall workbook and writes the
 * merged file, and the intermediate files are then deleted. A separate HTTP path appends rows per
 * test run to the instance's shared finalResult array.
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

public class NTReportData
{
	/**
	 * Tag passed as the first argument of every log call in this class.
	 */
	private static String className = "NTReportData";
	private NTTestPlanExecuter ntTPExecuterObj = null;
	/**
	 * Accumulator filled by getTRStatusReport and returned as text by getAggPerformanceReport_bkp;
	 * only the constructor assigns it, so repeated calls on one instance keep appending to the
	 * same array.
	 */
	private JsonArray finalResult = null;
	/**
	 * Instance field reassigned for each row read in getAggPerformanceReport, so after the loop it
	 * holds the last row, and concurrent calls on one instance share it.
	 */
	NTAggPerformanceReportDTO aggObj = null;
	
	public NTReportData()
	{
		this.ntTPExecuterObj = new NTTestPlanExecuter();
		this.finalResult = new JsonArray();
	}

	/**
	 * Returns a JSON array with one element per distinct (type, url, selector) across the
	 * comma-separated test run ids; baseUrl, limit and offset do not affect the query. Any
	 * exception, or a list with characters other than digits, commas and whitespace, yields "[]".
	 * An empty string passes the check and leaves the IN list empty.
	 */
	public String getAggPerformanceReport(String testRunList, String baseUrl,int limit, int offset)
	{
		Log.debugLog(className, "getAggPerformanceReport", "", "", "Method start");
		ResultSet rs = null;
		List<NTAggPerformanceReportDTO> finalResult = new ArrayList<>();
		try
		{
			// only numeric test run ids may go into the IN list
			if(testRunList != null && !testRunList.matches("[0-9,\\s]*"))
				return "[]";

			// Response times are taken as absolute values, and values that are not positive count
			// as 0 and still take part in min and avg; e.g. times 200, -300 and 0 give min 0, avg
			// 166.67 and max 300. TO counts rows whose pagestatus is 'T.O'. testRunList is
			// concatenated into the SQL text, so the numeric check above must stay before this
			// line.
			String query = "select type, url,selector, count(case when pagestatus = 'T.O' then 1 else null end) as TO, "
					+ "min(case when (abs(pageresponsetime) ) > 0 then (abs(pageresponsetime) ) else 0 end) as min, "
					+ "round(avg(case when (abs(pageresponsetime) ) > 0 then (abs(pageresponsetime) ) else 0 end),2) as avg,"
					+ "max(case when (abs(pageresponsetime) ) > 0 then (abs(pageresponsetime) ) else 0 end) as max "
					+ ", count(*)  from ntexecutionreporttable_"+Config.getClientId()+" where testrun in ("+testRunList+")  group by type,url,selector";
		
			// The full query is logged only when the debug level is above 3.
			if(Log.getTcgDebugLevel() > 3)
				Log.debugLog(className, "getAggPerformanceReport", "", "", "query- "+ query);
			
			rs = DBConnectionManager.executeQuery(query);
			int count = 0;
			while(rs.next())
			{
				aggObj = new NTAggPerformanceReportDTO();
				// seq is zero-based here, while getTRStatusReport numbers its rows from 1.
				aggObj.seq = count;
				aggObj.type = rs.getString("type");
				aggObj.url = rs.getString("url");
				aggObj.selector = rs.getString("selector");
				// JDBC matches column labels case-insensitively, so "to" reads the column aliased
				// TO.
				aggObj.timeout = rs.getInt("to");
				// Milliseconds are divided by 1000 before rounding to 3 places, so 1234.5 ms
				// becomes 1.2345 before mathRound.
				aggObj.min =  NTScriptUtils.mathRound(String.valueOf((rs.getDouble("min") / 1000)), 3);
				aggObj.avg = NTScriptUtils.mathRound(String.valueOf((rs.getDouble("avg")/1000)), 3);;
				aggObj.max = NTScriptUtils.mathRound(String.valueOf((rs.getDouble("max")/1000)),3);
				// count(*) has no alias and is read by the label count, which is the label
				// PostgreSQL gives it.
				aggObj.count = rs.getInt("count");
				finalResult.add(aggObj);
				count++;
			}
			Gson gson = new Gson();
			// An empty result set serializes to "[]", which callers parse back into an empty list.
			return gson.toJson(finalResult);
		}catch(Exception e)
		{
			e.printStackTrace();
			Log.stackTraceLog(className, "getAggPerformanceReport", "", "", "Exception" , e);
			return "[]";
		}
	}
	
	/**
	 * Writes the aggregate performance workbook and returns {"path": ...}, or the text "null" on
	 * exception. Its argument goes in as the test run list, so it must hold comma-separated
	 * numeric ids for the query to return rows.
	 */
	public String exportAggReport(String baseurl)
	{
		JsonObject fileSeparation = new JsonObject();
		try 
		{
				String sourceFileLocation = Config.getWorkEnvPath() + "/webapps/nettest/samples/aggperformancereporttemplate.xlsx";
				
				String dateTime = ExecutionDateTime.convertDateTimeStampToFormattedString(System.currentTimeMillis(), "MM/dd/yy HH:mm:ss", ExecutionDateTime.getSystemTimeZoneGMTOffset());
				// Only the time part of the stamp is kept; a time of 09:05:07 gives
				// aggperformancereport_09_05_07.xlsx. The date is dropped, so runs at the same
				// clock time reuse the name, and processTemplate deletes the older file.
				String desFileLocation = Config.getWorkEnvPath() + "/webapps/nettest/samples/aggperformancereport_" + dateTime.replace(":", "_").split(" ")[1] + ".xlsx";
				String result = getAggPerformanceReport(baseurl, "", 0, 0);
				// The empty anonymous subclass captures the generic type, so Gson builds
				// NTAggPerformanceReportDTO objects rather than maps.
				TypeToken<ArrayList<NTAggPerformanceReportDTO>> token = new TypeToken<ArrayList<NTAggPerformanceReportDTO>>()
				{
				}; 
				List<NTAggPerformanceReportDTO> listVar = new Gson().fromJson(result, token.getType());
				if(Log.getTcgDebugLevel() > 3)
					Log.debugLog(className, "processTemplate", "", "", "data- "+ listVar);
				
				Log.debugLog(className, "processTemplate", "", "", "sourceFileLocation- "+ sourceFileLocation + " ,desFileLocation- "+ desFileLocation);
				processTemplate(listVar, sourceFileLocation, desFileLocation, "Sheet2!A1");
				Log.debugLog(className, "processTemplate", "", "", "created---- " + desFileLocation);
				fileSeparation.addProperty("path",desFileLocation);
				return fileSeparation.toString();
		} catch (Exception e)
		{
			Log.stackTraceLog(className, "exportAggReport", "", "", "Exception", e);
		}
		return "null";
	}

	/**
	 * Loads the template, builds JXLS areas from the template's cell comments, binds the rows as
	 * "data" and renders the first area at the given cell. It then renames Sheet2 to
	 * AggPerformanceReport, drops Sheet1 and writes the result. The template must contain sheets
	 * named Sheet1 and Sheet2. Exceptions are only logged, so exportAggReport still returns the
	 * path.
	 */
	private void processTemplate(List<NTAggPerformanceReportDTO> exportData, String sourceFileLocation, String desFileLocation, String sheetTemplateName) throws IOException, InvalidFormatException  
	{
		Log.debugLog(className, "processTemplate", "", "", "Method Start ");
		try 
		{
	        File sourceFile = new File(sourceFileLocation);

	        InputStream is = new FileInputStream(sourceFile);
	        Workbook workbook = WorkbookFactory.create(is);

	        // The streaming SXSSF transformer wraps the loaded workbook, and the output is written
	        // from the transformer's workbook further down.
	        PoiTransformer poiTransformer = PoiTransformer.createSxssfTransformer(workbook);
	        AreaBuilder areaBuilder = new XlsCommentAreaBuilder(poiTransformer);
	        List<Area> xlsAreaList = areaBuilder.build();
	        // Only the first area found in the template is rendered; any further areas are left
	        // out.
	        Area xlsArea = xlsAreaList.get(0);
	        Context context = new PoiContext();
	        context.putVar("data", exportData);

	        xlsArea.applyAt(new CellRef(sheetTemplateName), context);
			File desFile = new File(desFileLocation);
			// An older file with the same time-based name is removed before the new one is
			// written.
			if (desFile.exists()) 
			{
				desFile.delete();
				Log.debugLog(className, "processTemplate", "", "", "Deleted File: " + desFile.getName());
			}

	        workbook.setSheetName(workbook.getSheetIndex("Sheet2"), "AggPerformanceReport");
	        workbook.removeSheetAt(workbook.getSheetIndex("Sheet1"));
	        		
	        OutputStream os = new FileOutputStream(desFileLocation);
	        poiTransformer.getWorkbook().write(os);
			is.close();
			os.close();
		} catch (Exception e) 
		{
			Log.stackTraceLog(className, "processTemplate", "", "", "Exception: ", e);
		}
	}

	/**
	 * Calls getTRStatusReport for each id and returns everything accumulated in finalResult. Ids
	 * go through Integer.parseInt without trimming, so "1, 2" fails on " 2" and returns "[]",
	 * while rows already added for run 1 stay in finalResult.
	 */
	public String getAggPerformanceReport_bkp(String testRunList, String baseUrl,int limit, int offset)
	{
		Log.debugLog(className, "getAggPerformanceReport", "", "", "Method start");
		try
		{
			String testRun[] = testRunList.split(",");
			for(int i = 0; i < testRun.length; i++)
			{
				int testrun = Integer.parseInt(testRun[i]);
				getTRStatusReport(testrun, baseUrl,limit, offset);
			}
			return finalResult.toString();

		} catch (Exception e) {
			Log.stackTraceLog(className, "getAggPerformanceReport", "", "", "Exception", e);
		}
		return "[]";
	}

	/**
	 * Fetches the summary URL report for one test run over HTTP and appends one JSON object per
	 * URL row to finalResult. Each row costs one more request for its timeout count. Exceptions
	 * are logged, and rows added before a failure are kept.
	 */
	public void getTRStatusReport(int testrun,String baseUrl,int limit, int offset)
	{
		List<Integer> trList = new ArrayList<>();
		String result = null;
		JsonObject jObj = null;
		JsonObject jOData = null;
		JsonArray jArray = null;
		try 
		{
			result = NTUtils.getHttpResponse("GET",
						baseUrl + "/netstorm/v1/dorrerio/netdiagnostics/ddr/nsUrlReport?testRun=" + testrun + "&object=0&fields=4095&statusCode=-2&startTime=undefined&endTime=undefined&strGroupBy=&reportType=summary&strStatusName=NA&limit=" + limit + "&offset=" + offset + "&showCount=false&queryId=",
						"");
			if (result != null && !result.equals("")) 
			{
				jObj = (JsonObject) new JsonParser().parse(result);
			}
			if(jObj.get("data") != null)
				jArray = jObj.get("data").getAsJsonArray();
			
			for (int i = 0; i < jArray.size(); i++) {
				NTAggPerformanceReportDTO aggData = new NTAggPerformanceReportDTO();
				jOData = jArray.get(i).getAsJsonObject();
				// seq starts again at 1 for each test run, so numbers repeat across runs in
				// finalResult.
				aggData.seq = i + 1;
				aggData.testrun = testrun;
				aggData.type = "-";
				aggData.url = jOData.get("urlName").getAsString();
				aggData.count = jOData.get("tried").getAsInt();
				// min, avg and max are read as whole numbers and formatted by convMilliSecToStr,
				// unlike the seconds values of the SQL path.
				aggData.min = NTUtils.convMilliSecToStr(jOData.get("min").getAsLong());
				aggData.avg = NTUtils.convMilliSecToStr(jOData.get("average").getAsLong());
				aggData.max = NTUtils.convMilliSecToStr(jOData.get("max").getAsLong());
				aggData.timeout = getTimeOutCount(testrun, baseUrl, jOData.get("urlindex").getAsInt());
				aggData.success = jOData.get("success").getAsInt();
				aggData.fail = jOData.get("fail").getAsInt();
				// The DTO goes through Gson text and back so it can be added to the JsonArray as a
				// JsonObject.
				finalResult.add((JsonObject) new JsonParser().parse(new Gson().toJson(aggData)).getAsJsonObject());
			}
		} 
		catch (Exception e) 
		{
			Log.stackTraceLog(className, "getTRStatusReport", "", "", "Exception", e);
		}
	}

	/**
	 * Asks the failure report for one URL index and returns the failures of its first row if that
	 * row's errorname is "T.O"; any other first row gives 0. An empty data array or any other
	 * exception is caught and also gives 0.
	 */
	private int getTimeOutCount(int trId,String baseUrl,int url)
	{
		int timeoutCount = 0;
		JsonObject jObj = null;
		try
		{
			String result = NTUtils.getHttpResponse("GET",
					baseUrl + "/netstorm/v1/dorrerio/netdiagnostics/ddr/nsUrlReport?testRun=" + trId + "&object=0&statusCode=-1&startTime=undefined&endTime=undefined&reportType=failure&strStatusName=NA&objid="+url+"&limit=22&offset=0&showCount=false&queryId=",
							"");
				if (result != null && !result.equals("")) 
				{
					jObj = (JsonObject) new JsonParser().parse(result).getAsJsonObject();
				}
				if(jObj.get("data") != null)
				{
					JsonArray jArray = jObj.get("data").getAsJsonArray();
					if(jArray.get(0).getAsJsonObject().get("errorname").getAsString().equals("T.O"))
					{
						timeoutCount = jArray.get(0).getAsJsonObject().get("failures").getAsInt(); 
					}
				}
		}catch(Exception e)
		{
			Log.stackTraceLog(className, "getTimeOutCount", "", "", "Exception", e);
		}
		return timeoutCount;
	}
	
	/**
	 * Deletes any older merged workbook, builds the five partial reports, merges them and returns
	 * the merged file's absolute path. It returns null when merging fails or an exception occurs,
	 * and a "Not present!" message when the merged file is missing afterwards.
	 */
	public String generateExecutionReport(int superTr)
	{
		String overallReport = null, passedReport = null, failedReport = null, aggFailedReport = null, aggPerfReport = null;
		String commonPath = Config.getWorkPath() + "/webapps/nettest/samples/";
		String mergedReport = "TestPlanExecutionReport.xlsx";
		try
		{
			File mfile = new File(commonPath + mergedReport);
			if (mfile.exists()) 
			{
				mfile.delete();
			}

			// Each generator returns a bare file name inside the samples directory, or null on
			// failure.
			overallReport = generateOverallReport(superTr);
			passedReport = generatePassedReport(superTr);
			failedReport = generateFailedReport(superTr);
			aggFailedReport = generateAggFailedReport(superTr);
			aggPerfReport = generateAggPerfReport(superTr);

			// mergeFile rebuilds each path from the samples directory and the names passed here.
			boolean success = mergeFile(overallReport, passedReport, failedReport, aggFailedReport, aggPerfReport, mergedReport);
			if (!success) 
			{
				return null;
			}

			Log.debugLog(className, "generateExecutionReport", "", "", "XLSX sheet created successfully!");
			File file2 = new File(commonPath + mergedReport);
			if (file2.exists())
				return commonPath + mergedReport;
			else
				return mergedReport + " Not present!";
		} catch (Exception e) 
		{
			Log.stackTraceLog(className, "generateExecutionReport", "", "", "Exception", e);
			return null;
		} finally 
		{
			// Runs on every exit path, after the return value is computed, so only the merged
			// workbook remains. A null name becomes a path ending in "null", which the exists
			// checks skip.
			File ofile = new File(commonPath + overallReport);
			File pfile = new File(commonPath + passedReport);
			File ffile = new File(commonPath + failedReport);
			File afile = new File(commonPath + aggFailedReport);
			File apfile = new File(commonPath + aggPerfReport);
			if (ofile.exists()) 
				ofile.delete();
			if (pfile.exists())
				pfile.delete();
			if (ffile.exists()) 
				ffile.delete();
			if (afile.exists()) 
				afile.delete();
			if (apfile.exists()) 
				apfile.delete();
		}
	}

	/**
	 * Reads the passed test case executions of the super test run and fills the passedreport
	 * template at PassedReport!A1, returning the new file's bare name or null. split_part takes
	 * the third '/' field, so "/suite/login.js" gives "login.js".
	 */
	public String generatePassedReport(int superTr)
	{
		ResultSet rs = null;
		String query;
		String reportFloc = "";
		List<NTReportDTO> list = new ArrayList<>();
		try
		{
			query = "select split_part(scripturl, '/',3) as scriptname, formated_starttime,duration,errortype,errormessage,sequence from nttestcaseexecutionhistory_"
					+ Config.getClientId() + " a inner join nttestcaserecord_" + Config.getClientId()
					+ " b on a.tcid = b.tcid and status = 'Passed' and supertr = " + superTr;
			rs = DBConnectionManager.executeQuery(query);
			while (rs.next())
			{
				NTReportDTO dtoObj = new NTReportDTO();
				// duration is multiplied by 1000 before convMilliSecToStr, so the column is
				// handled as seconds; 75 becomes 75000 ms.
				dtoObj.executionDuration = NTUtils.convMilliSecToStr(rs.getLong("duration") * 1000);
				dtoObj.message = rs.getString("errormessage");
				dtoObj.startTime = rs.getString("formated_starttime");
				dtoObj.scriptName = rs.getString("scriptname");
				dtoObj.sequence = rs.getString("sequence");
				list.add(dtoObj);
			}
			String sheetCell = "PassedReport!A1";
			String sourceFileLocation = Config.getWorkPath() + "/webapps/nettest/samples/passedreport.xlsx";
			String dateTime = ExecutionDateTime.convertDateTimeStampToFormattedString(System.currentTimeMillis(), "MM/dd/yy HH:mm:ss", ExecutionDateTime.getSystemTimeZoneGMTOffset());
			String desFileLocation = Config.getWorkPath() + "/webapps/nettest/samples/passedreport_" + dateTime.replace(":", "_").split(" ")[1] + ".xlsx";
			ArrayList<NTReportDTO> arrList = new ArrayList<>(list);
			NTReportUtils.processTemplate(arrList, sourceFileLocation, desFileLocation, sheetCell);
			// Everything up to "samples/" is removed, leaving the bare name that
			// generateExecutionReport and mergeFile prepend their directory to.
			reportFloc = desFileLocation.split("samples/")[1];
			return reportFloc;
		} catch (Exception e)
		{
			Log.stackTraceLog(className, "generatePassedReport", "", "", "Exception", e);
		}
		return null;
	}

	/**
	 * Same flow as generatePassedReport but for status 'Failed', with errorType also set. It fills
	 * the same passedreport.xlsx template at the FailedReport sheet.
	 */
	public String generateFailedReport(int superTr) 
	{
		if(Log.getTcgDebugLevel() > 3)
			Log.debugLog(className, "generateFailedReport", "", "", "method start: "+ superTr);
		ResultSet rs = null;
		String query;
		String reportFloc = "";
		List<NTReportDTO> list = new ArrayList<>();
		try 
		{
			query = "select split_part(scripturl, '/',3) as scriptname, formated_starttime,duration,errortype,errormessage,sequence from nttestcaseexecutionhistory_"
					+ Config.getClientId() + " a inner join nttestcaserecord_" + Config.getClientId()
					+ " b on a.tcid = b.tcid and status = 'Failed' and supertr = " + superTr;
			if(Log.getTcgDebugLevel() > 3)
				Log.debugLog(className, "generateFailedReport", "", "", "query : "+ query);
			
			rs = DBConnectionManager.executeQuery(query);
			while (rs.next())
			{
				NTReportDTO dtoObj = new NTReportDTO();
				dtoObj.executionDuration = NTUtils.convMilliSecToStr(rs.getLong("duration") * 1000);
				dtoObj.message = rs.getString("errormessage");
				dtoObj.startTime = rs.getString("formated_starttime");
				dtoObj.scriptName = rs.getString("scriptname");
				dtoObj.errorType = rs.getString("errortype");
				dtoObj.sequence = rs.getString("sequence");
				list.add(dtoObj);
			}
			String sheetCell = "FailedReport!A1";
			String sourceFileLocation = Config.getWorkPath() + "/webapps/nettest/samples/passedreport.xlsx";
			String dateTime = ExecutionDateTime.convertDateTimeStampToFormattedString(System.currentTimeMillis(), "MM/dd/yy HH:mm:ss", ExecutionDateTime.getSystemTimeZoneGMTOffset());
			String desFileLocation = Config.getWorkPath() + "/webapps/nettest/samples/failedreport_" + dateTime.replace(":", "_").split(" ")[1] + ".xlsx";
			if(Log.getTcgDebugLevel() > 3)
				Log.debugLog(className, "generateFailedReport", "", "", "desFileLocation : "+ desFileLocation);
			ArrayList<NTReportDTO> arrList = new ArrayList<>(list);
			NTReportUtils.processTemplate(arrList, sourceFileLocation, desFileLocation, sheetCell);
			reportFloc = desFileLocation.split("samples/")[1];
			return reportFloc;
		} catch (Exception e)
		{
			Log.stackTraceLog(className, "generateFailedReport", "", "", "Exception", e);
		}
		return null;
	}

	/**
	 * Counts failed executions of the super test run per (errortype, errormessage) pair and fills
	 * the aggfailedreport template with one row per pair.
	 */
	public String generateAggFailedReport(int superTr)
	{
		Log.debugLog(className, "generateAggFailedReport", "", "", "method start: "+ superTr);
		ResultSet rs = null;
		String query;
		String reportFloc = "";
		int count;
		List<NTReportDTO> list = new ArrayList<>();
		String data = null;
		JsonArray result = new JsonArray();
		try 
		{
			query = "select errortype,errormessage,count(*) from nttestcaseexecutionhistory_" + Config.getClientId()+ " where status = 'Failed' and supertr = "+superTr+"  group by errortype,errormessage";
			rs = DBConnectionManager.executeQuery(query);
			while (rs.next())
			{
				NTReportDTO dtoObj = new NTReportDTO();
				dtoObj.errorType = rs.getString("errortype");
				dtoObj.message = rs.getString("errormessage");
				dtoObj.count = rs.getInt("count");
				list.add(dtoObj);
			}
			String sheetCell = "AggregateFailedReport!A1";
			String sourceFileLocation = Config.getWorkPath() + "/webapps/nettest/samples/aggfailedreport.xlsx";
			String dateTime = ExecutionDateTime.convertDateTimeStampToFormattedString(System.currentTimeMillis(), "MM/dd/yy HH:mm:ss", ExecutionDateTime.getSystemTimeZoneGMTOffset());
			String desFileLocation = Config.getWorkPath() + "/webapps/nettest/samples/aggfailedreport_" + dateTime.replace(":", "_").split(" ")[1] + ".xlsx";
			ArrayList<NTReportDTO> arrList = new ArrayList<>(list);
			NTReportUtils.processTemplate(arrList, sourceFileLocation, desFileLocation, sheetCell);
			reportFloc = desFileLocation.split("samples/")[1];
			return reportFloc;
		} catch (Exception e)
		{
			Log.stackTraceLog(className, "generateAggFailedReport", "", "", "Exception", e);
		}
		return null;
	}

	/**
	 * Lists every execution of the super test run with its script name and status, and fills the
	 * overallreport template. Its output becomes the base workbook in mergeFile.
	 */
	public String generateOverallReport(int superTr) 
	{
		Log.debugLog(className, "generateOverallReport", "", "", "method start: "+ superTr);
		ResultSet rs = null;
		String query;
		String reportFloc = "";
		int count;
		List<NTReportDTO> list = new ArrayList<>();
		String data = null;
		try 
		{
			query = "select split_part(scripturl, '/',3) as scriptname, status from nttestcaseexecutionhistory_" + Config.getClientId() +" a inner join nttestcaserecord_" 
					+ Config.getClientId() + " b on a.tcid = b.tcid and supertr = "+ superTr;
			if(Log.getTcgDebugLevel() > 3)
				Log.debugLog(className, "generateOverallReport", "", "", "query: "+ query);
			rs = DBConnectionManager.executeQuery(query);
			while (rs.next()) 
			{
				NTReportDTO dtoObj = new NTReportDTO();
				dtoObj.scriptName = rs.getString("scriptname");
				dtoObj.result = rs.getString("status");
				list.add(dtoObj);
			}
			String sheetCell = "ExecutedReport!A1";
			String sourceFileLocation = Config.getWorkPath() + "/webapps/nettest/samples/overallreport.xlsx";
			String dateTime = ExecutionDateTime.convertDateTimeStampToFormattedString(System.currentTimeMillis(), "MM/dd/yy HH:mm:ss", ExecutionDateTime.getSystemTimeZoneGMTOffset());
			String desFileLocation = Config.getWorkPath() + "/webapps/nettest/samples/excutedreport_" + dateTime.replace(":", "_").split(" ")[1] + ".xlsx";
			ArrayList<NTReportDTO> arrList = new ArrayList<>(list);
			NTReportUtils.processTemplate(arrList, sourceFileLocation, desFileLocation, sheetCell);
			reportFloc = desFileLocation.split("samples/")[1];
			return reportFloc;
		} catch (Exception e)
		{
			Log.stackTraceLog(className, "generateOverallReport", "", "", "Exception", e);
		}
		return null;
	}

	/**
	 * Collects the test run ids of the super test run into a comma-separated list and reuses
	 * getAggPerformanceReport for the aggregate rows. Rows 101 and 102 give "101, 102", which the
	 * numeric check accepts because of its whitespace class.
	 */
	public String generateAggPerfReport(int superTr) 
	{
		Log.debugLog(className, "generateAggPerfReport", "", "", "method start: "+ superTr);
		ResultSet rs = null;
		String query;
		String reportFloc = "";
		int count;
		List<NTReportDTO> list = new ArrayList<>();
		String data = null;
		String testRunString= "";
		try 
		{
			query = "select testrun from nttestcaseexecutionhistory_" + Config.getClientId() + " where supertr ="+superTr;
			if(Log.getTcgDebugLevel() > 3)
				Log.debugLog(className, "generateAggPerfReport", "", "", "query: "+ query);
			rs = DBConnectionManager.executeQuery(query);
			while (rs.next()) 
			{
				String testRun = rs.getString("testrun");
				// A null testrun is appended as the text null, which fails the numeric check, so
				// the aggregate list comes back empty.
				testRunString = testRunString + (testRunString.equals("") ? testRun : ", "+ testRun);
			}
			String result1 = getAggPerformanceReport(testRunString, "", 0, 0);
			TypeToken<ArrayList<NTAggPerformanceReportDTO>> token = new TypeToken<ArrayList<NTAggPerformanceReportDTO>>()
			{
			}; 
			// "[]" parses to an empty list, and the template is still filled and written.
			List<NTAggPerformanceReportDTO> listVar = new Gson().fromJson(result1, token.getType());
			
			String sheetCell = "AggPerformanceReport!A1";
			String sourceFileLocation = Config.getWorkPath() + "/webapps/nettest/samples/aggperformancereporttemplate.xlsx";
			String dateTime = ExecutionDateTime.convertDateTimeStampToFormattedString(System.currentTimeMillis(), "MM/dd/yy HH:mm:ss", ExecutionDateTime.getSystemTimeZoneGMTOffset());
			String desFileLocation = Config.getWorkPath() + "/webapps/nettest/samples/aggperformancereport_" + dateTime.replace(":", "_").split(" ")[1] + ".xlsx";
			ArrayList<NTAggPerformanceReportDTO> arrList = new ArrayList<>(listVar);
			NTReportUtils.processTemplate(arrList, sourceFileLocation, desFileLocation, sheetCell);
			reportFloc = desFileLocation.split("samples/")[1];
			return reportFloc;
		} catch (Exception e) 
		{
			Log.stackTraceLog(className, "generateAggPerfReport", "", "", "Exception", e);
		}
		return null;
	}

	/**
	 * Opens each named workbook that exists and takes its first sheet. It adds the passed, failed,
	 * aggregate-failed and aggregate-performance sheets to the overall workbook under their source
	 * sheet names, writes the result to the merged file and applies word wrap to each sheet.
	 * Returns true on success and false on any exception; the finally block closes the workbooks
	 * and input streams.
	 */
	static boolean mergeFile(String overallReport, String passedReport, String failedReport, String aggFailedReport, String aggPerfReport, String mergedReport) throws IOException 
	{
		FileInputStream file = null;
		FileInputStream pfile = null;

		FileInputStream ffile = null;
		FileInputStream afile = null;
		FileInputStream apfile = null;
		FileOutputStream ofile = null;

		XSSFWorkbook workbook = null;
		XSSFWorkbook pworkbook = null;

		XSSFWorkbook fworkbook = null;
		XSSFWorkbook aworkbook = null;
		XSSFWorkbook apworkbook = null;

		XSSFSheet oworksheet = null;
		XSSFSheet pworksheet = null;

		XSSFSheet fworksheet = null;
		XSSFSheet aworksheet = null;
		XSSFSheet apworksheet = null;

		String commomPath = Config.getWorkPath() + "/webapps/nettest/samples/";
		try 
		{

			File mfile = new File(commomPath + mergedReport);
			if (!mfile.exists()) 
			{
				mfile.createNewFile();
			}

			File outfile = new File(commomPath + overallReport);
			File poutfile = new File(commomPath + passedReport);

			File foutfile = new File(commomPath + failedReport);
			File aoutfile = new File(commomPath + aggFailedReport);
			File apoutfile = new File(commomPath + aggPerfReport);

			if (outfile.exists()) 
			{
				file = new FileInputStream(outfile);
				workbook = new XSSFWorkbook(file);
				oworksheet = workbook.getSheetAt(0);
			}
			if (poutfile.exists()) 
			{
				pfile = new FileInputStream(poutfile);
				pworkbook = new XSSFWorkbook(pfile);
				pworksheet = pworkbook.getSheetAt(0);
			}

			if (foutfile.exists()) 
			{
				ffile = new FileInputStream(foutfile);
				fworkbook = new XSSFWorkbook(ffile);
				fworksheet = fworkbook.getSheetAt(0);
			}
			if (aoutfile.exists()) 
			{
				afile = new FileInputStream(aoutfile);
				aworkbook = new XSSFWorkbook(afile);
				aworksheet = aworkbook.getSheetAt(0);
			}
			if (apoutfile.exists()) 
			{
				apfile = new FileInputStream(apoutfile);
				apworkbook = new XSSFWorkbook(apfile);
				apworksheet = apworkbook.getSheetAt(0);
			}

			// merging logic dest: overall sheet and source: passed sheet
			NTReportUtils.addSheet(oworksheet, pworksheet, workbook, pworksheet.getSheetName());// PassedReport
			// Each addSheet is followed by a 5 second pause, about 20 seconds in all; an interrupt
			// during a pause is caught and the method returns false.
			Thread.sleep(5000);

			NTReportUtils.addSheet(oworksheet, fworksheet, workbook, fworksheet.getSheetName());// FailedReport
			Thread.sleep(5000);

			NTReportUtils.addSheet(oworksheet, aworksheet, workbook, aworksheet.getSheetName());// aggfailedreport
			Thread.sleep(5000);

			NTReportUtils.addSheet(oworksheet, apworksheet, workbook, apworksheet.getSheetName());// aggperformancereport
			Thread.sleep(5000);

			ofile = new FileOutputStream(mfile);

			// The merged workbook is written to disk before the word-wrap calls, because those
			// calls receive the file path, not the workbook.
			workbook.write(ofile);

			NTReportUtils.setExcelWordWrap(commomPath + mergedReport, 100, oworksheet.getSheetName(), 7);
			NTReportUtils.setExcelWordWrap(commomPath + mergedReport, 100, pworksheet.getSheetName(), 7);
			NTReportUtils.setExcelWordWrap(commomPath + mergedReport, 100, fworksheet.getSheetName(), 7);
			NTReportUtils.setExcelWordWrap(commomPath + mergedReport, 100, aworksheet.getSheetName(), 7);
			NTReportUtils.setExcelWordWrap(commomPath + mergedReport, 100, apworksheet.getSheetName(), 7);

			ofile.close();
			return true;

		} catch (Exception e) 
		{
			Log.stackTraceLog(className, "mergeFile", "", "", "Exception", e);
			return false;
		} finally 
		{
			// Workbooks are closed before the input streams they were read from.
			if (workbook != null)
				workbook.close();
			if (pworkbook != null)
				pworkbook.close();
			if (fworkbook != null)
				fworkbook.close();
			if (aworkbook != null)
				aworkbook.close();
			if (apworkbook != null)
				apworkbook.close();
			if (file != null)
				file.close();
			if (pfile != null)
				pfile.close();
			if (ffile != null)
				ffile.close();
			if (afile != null)
				afile.close();
			if (apfile != null)
				apfile.close();
			
		}
	}
}
