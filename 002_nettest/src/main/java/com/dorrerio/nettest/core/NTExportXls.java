/*
 * Builds Excel reports from JSON test-run data and can mail them. getXlsdata picks a template from
 * the report name and sets a timestamped output path in the destFilePath field.
 * nettestexportReport then parses the JSON into nested CollectionEntry objects and fills the
 * template with JXLS. Afterwards sethyperlink or setWordWrap reopen the written file with POI to
 * add in-sheet links or real line breaks. reportdownload reshapes raw per-run execution data into
 * the "collections" layout the templates read and sends the result through getXlsdata to the
 * mailing service. srcFileName and destFilePath are instance fields set in getXlsdata and read by
 * the later steps, so on one instance those steps only work after getXlsdata has set both fields.
 */
package com.dorrerio.nettest.core;

import com.dorrerio.nettest.util.Config;
import com.dorrerio.nettest.util.Log;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.net.URLClassLoader;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

import javax.servlet.http.HttpServletResponse;

import org.apache.poi.common.usermodel.Hyperlink;
import org.apache.poi.common.usermodel.HyperlinkType;
import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.CreationHelper;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.ss.usermodel.WorkbookFactory;
import org.apache.poi.xssf.usermodel.XSSFHyperlink;
import org.apache.poi.xssf.usermodel.XSSFSheet;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.codehaus.jackson.JsonFactory;
import org.codehaus.jackson.JsonNode;
import org.codehaus.jackson.JsonParser;
import org.codehaus.jackson.map.ObjectMapper;
import org.jxls.common.Context;
import org.jxls.extension.CavJxlsHelper;

public class NTExportXls{
	/** 
	 * This class is responsible for displaying report in excel format.
	 */

	NTMailingService mail= new NTMailingService();
	private static String className = "NTExportXls";
	Gson gson = new Gson();
	String File_seperator = "/";
	/** template file name, looked up in the samples folder */
	String srcFileName = "speedometer.xls";
	private String dataModelName = "";
	/**
	 * Built in the constructor and used only by readJsonData to round decimal values.
	 */
	private DecimalFormat decimalFormat = null;
	/**
	 * Written by getXlsdata before nettestexportReport opens it for writing and the
	 * post-processing methods reopen it; the report lives in this server file, not in the response
	 * body.
	 */
	String destFilePath= "";
	/**
	 * Receives only the content type and Content-Disposition header; no bytes are written to it
	 * here.
	 */
	HttpServletResponse response = null;
	
	/**
	 * constructor to initialize the number format and response.
	 * @param res
	 */
	public NTExportXls(HttpServletResponse res)
	{
		response = res;
		// "##.##" keeps at most two fraction digits and drops trailing zeros, e.g. 3.14159 formats
		// as "3.14" and 2.50 as "2.5".
		decimalFormat = new DecimalFormat("##.##");
	}
	
	/**
	 * Function is responsible for getting xls data file by creating excel file on server.
	 * @param strData(JSON data from collection), strDataName ("Failedreport.xls", "Passedreport.xls", "Executedreport.xls", "Executingreport.xls", "Pendingreport.xls", "Completedreport.xls", "aggregatereport.xls", "historyreport.xls")
	 * @return destFilePath ( Path of xls file that has been created.)
	 * 
	 */
	public String  getXlsdata(String strData, String strDataName)
	{
		Log.debugLog(className, "Nettest_exportReport", "", "", "Nettest_Method called." +strDataName);
		/** get current time to append in file name to make the name unique */
		SimpleDateFormat	dateFormat = new SimpleDateFormat("MM-dd-yy_HH:mm:ss");
		// Reports collect under the work environment's webapps/nettest/storeXls folder, which is
		// created on first use together with any missing parents.
		String destFolder =  Config.getWorkEnvPath() + File.separator + "webapps" + File.separator + "nettest"+ File.separator +"storeXls";
		File f = new File(destFolder);
		if (!f.exists()){
			f.mkdirs();
		}
		// The name keeps the ".xls" of strDataName, so "Failedreport.xls" becomes
		// "Failedreport.xls_<MM-dd-yy_HH:mm:ss>.xls"; the timestamp has one-second resolution, so
		// two calls with the same name in the same second target the same path.
		destFilePath = destFolder + File.separator + strDataName + "_" + dateFormat.format(new Date()) + ".xls";
		try {
			// Failed and Passed share one template and the four execution states share another; a
			// name such as "report.xls" matches nothing and keeps the current srcFileName.
			if(strDataName.equals("Failedreport.xls") || strDataName.equals("Passedreport.xls")){
				srcFileName = "failedreport.xls";
			}
			else if(strDataName.equals("Executedreport.xls") || strDataName.equals("Executingreport.xls") || strDataName.equals("Pendingreport.xls") || strDataName.equals("Completedreport.xls")){
				srcFileName = "executedreport.xls";
			}
			else if(strDataName.equals("aggregatereport.xls")){
				srcFileName = "aggregatereport.xls";
			}else if(strDataName.equals("historyreport.xls")){
				srcFileName = "historyreport.xls";
			}
			
			// Must run after srcFileName and destFilePath are set above, because it reads both
			// fields rather than parameters.
			nettestexportReport(strData, response,strDataName);
			// Only the speedometer template gets links and only the history template gets word
			// wrap; the other three known templates return the path as soon as the file is
			// written.
			if(srcFileName.equals("speedometer.xls"))
				if(sethyperlink(destFilePath,strData))
					return destFilePath;
			if(srcFileName.equals("historyreport.xls"))
				if(setWordWrap(destFilePath,strData))
					return destFilePath;
			if(srcFileName.equals("failedreport.xls") || srcFileName.equals("executedreport.xls") || srcFileName.equals("aggregatereport.xls"))
				return destFilePath;
			
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Reached when setWordWrap returns false, when an exception reaches this method, or when
		// the template matches no branch; exceptions inside nettestexportReport are logged there
		// and do not get here.
		return null;
	}

	/**
	 * generate xls file for report in JSON format
	 * @param jsonData (report data in JSON format)
	 * @param response
	 * @param strDataName ("Failedreport.xls", "Passedreport.xls", "Executedreport.xls", "Executingreport.xls", "Pendingreport.xls", "Completedreport.xls", "aggregatereport.xls", "historyreport.xls")
	 * 
	 */
	public void nettestexportReport(String jsonData, HttpServletResponse response, String strDataName)
	{
		Log.debugLog(className, "Nettest_exportReport", "", "", "Nettest_Method called.");
		InputStream is;
		FileOutputStream os ;
		try {
			// parseJSONResult returns null on bad input, so the getProperty call below then throws
			// and the catch logs it.
			CollectionEntry parsedResult = parseJSONResult(jsonData);
			// The top-level "collections" array becomes a List of CollectionEntry through
			// readJsonData; the templates iterate it under the same variable name.
			List<CollectionEntry> entry = (List<CollectionEntry>) parsedResult.getProperty("collections");
			
			String strPath = Config.getWorkEnvPath() + "/webapps/nettest/samples/";
			// The trailing "/" on strPath matters: URLClassLoader treats a URL ending in "/" as a
			// directory and anything else as a JAR file.
			URLClassLoader urlClass = new URLClassLoader( new URL[]{ new URL( "file:" + strPath) } );
			is = urlClass.getResourceAsStream(srcFileName);
			// Opens and truncates destFilePath; the template output goes to this file.
			os = new FileOutputStream(destFilePath);
			response.setContentType("application/vnd.ms-excel");
			response.setHeader("Content-Disposition", "attachment; filename=\""+ strDataName +"\"");
			Context context = new Context();
			context.putVar("collections", entry);
			// Fills the template read from is into os, exposing only the "collections" variable to
			// the template.
			CavJxlsHelper.getInstance().processTemplate(is, os, context);
		} catch (Exception e) {
			Log.stackTraceLog(className, "exportReport", "", "", "Exception : ", e);
		}
	}
	
	/**
	 * parsing JSON data 
	 * @param jsonData
	 * @return collectionEntry (object of collection entry)
	 * 
	 */
	public CollectionEntry parseJSONResult(String jsonData) {
		Log.debugLog(className, "parseJSONResult", "", "", "Method called.");
		CollectionEntry collectionEntry = null;
		try {
			JsonFactory jsonFactory = new JsonFactory();
			// The codec must be set before readValueAsTree, which needs an ObjectCodec to build
			// the tree and throws without one.
			JsonParser jsonParser = jsonFactory.createJsonParser(jsonData);
			jsonParser.setCodec(new ObjectMapper());
			JsonNode nodes = jsonParser.readValueAsTree();
			// Any parse failure leaves collectionEntry null, which is what callers receive.
			collectionEntry = readJsonData(nodes);
		} catch (Exception e) {
			Log.stackTraceLog(className, "parseJSONResult", "", "", "Exception : ", e);
		}
		return collectionEntry;
	}

	/**
	 * parsing JSON data
	 * @param rootNode(root of data) 
	 * @return collectionEntry (object of collection entry)
	 * 
	 */
	private CollectionEntry readJsonData(JsonNode rootNode) {
		// Converts one JSON object into a CollectionEntry, recursing into nested objects and array
		// elements.
		CollectionEntry collectionEntry = new CollectionEntry();
		try {
			// getFields yields entries only for object nodes; an array passed in from the branch
			// below yields none, so a nested array becomes an empty CollectionEntry.
			Iterator<Map.Entry<String, JsonNode>> nodeIt = rootNode.getFields();
			while (nodeIt.hasNext()) {
				java.util.Map.Entry<String, JsonNode> currentNode = nodeIt.next();
				if (currentNode.getValue().isObject()) {
					collectionEntry.setProperty(currentNode.getKey(), readJsonData(currentNode.getValue()));
				} else if (currentNode.getValue().isArray()) {
					// Array elements that are objects or arrays are converted; scalar elements are
					// only logged and dropped, so an array of plain strings or numbers ends up as
					// an empty list.
					Iterator<JsonNode> array = currentNode.getValue().getElements();
					List<Object> resultData = new ArrayList<Object>();
					while (array.hasNext()) {
						JsonNode node = array.next();
						if (node.isObject()) {
							resultData.add(readJsonData(node));
						} else if(node.isArray()) {
							resultData.add(readJsonData(node));
						} else {
							
							Log.debugLog(className, "readJsonData", "", "", "wrong format for " + node);
						}
					}
					collectionEntry.setProperty(currentNode.getKey(), resultData);
				} else {
					
					// toString gives the JSON text, and stripping the quotes makes the string "42"
					// and the number 42 take the same path below.
					String strValue = currentNode.getValue().toString().trim().replaceAll("\"", "");
					// Under 10 digits always fits in an int (the largest int has 10 digits);
					// "1234567890" and "-5" fail this test and, having no dot, stay strings.
					if(strValue.matches("[0-9]+") && strValue.length() < 10) {
						collectionEntry.setProperty(currentNode.getKey(), Integer.parseInt(strValue));
					}else if(Pattern.matches("([0-9]*)\\.([0-9]*)", strValue)){
						
						// Rounds through decimalFormat: 12.3456 becomes "12.35", which parses back
						// to 12.35; 0.5 formats as ".5", which still parses.
						collectionEntry.setProperty(currentNode.getKey(),  Double.parseDouble(decimalFormat.format(Double.parseDouble(strValue))));
					}else{
						// JSON null prints as "null", and any string spelled null in any case is
						// treated the same way; both become "". Booleans stay strings.
						if(strValue.toLowerCase().equals("null")){
							collectionEntry.setProperty(currentNode.getKey(), "");
						}else{
							collectionEntry.setProperty(currentNode.getKey(), strValue);	
						}
					}
				}
			}

		} catch (Exception e) {
			Log.stackTraceLog(className, "readJsonData", "", "", "Exception : ", e);
		}
			// After a logged exception the fields read so far are still returned.
			return collectionEntry;
	}
	
	/**
	 * This method will set hyperlink to a particular cell or title to an individual row  
	 * @param xlsPath, jsonData 
	 * @return true/false
	 * 
	 */
	public boolean sethyperlink(String xlsPath, String jsonData){
			// Reads the executed, executing, pending, passed, failed and completed arrays of
			// collections[0]; a missing one throws before the try below and reaches the caller.
			JsonElement volt = new com.google.gson.JsonParser().parse(jsonData);
			/* 1-based row of each section; a section starts 3 rows after the rows of the one before it */
			int EXECUTED = volt.getAsJsonObject().get("collections").getAsJsonArray().get(0).getAsJsonObject().get("executed").getAsJsonArray().size() + 15 + 1;
			int EXECUTING = EXECUTED + volt.getAsJsonObject().get("collections").getAsJsonArray().get(0).getAsJsonObject().get("executing").getAsJsonArray().size() + 3;
			int PENDING = EXECUTING + volt.getAsJsonObject().get("collections").getAsJsonArray().get(0).getAsJsonObject().get("pending").getAsJsonArray().size() + 3;
			int PASSED = PENDING + volt.getAsJsonObject().get("collections").getAsJsonArray().get(0).getAsJsonObject().get("passed").getAsJsonArray().size() + 3;
			int FAILED = PASSED + volt.getAsJsonObject().get("collections").getAsJsonArray().get(0).getAsJsonObject().get("failed").getAsJsonArray().size() + 3;
			int COMPLETED = FAILED + volt.getAsJsonObject().get("collections").getAsJsonArray().get(0).getAsJsonObject().get("completed").getAsJsonArray().size() + 3;
			try {
				
					// The whole workbook is loaded into memory, so the same path can be
					// overwritten at the end.
					Workbook  wb =  WorkbookFactory.create(new FileInputStream(new File(xlsPath)));
					Sheet sheet = wb.getSheetAt(0);

					CreationHelper createHelper = wb.getCreationHelper();
					Hyperlink link, link2, link4, link5, link6, link7, link9, link11, link22, link33, link44, link77, link11_1;
					Cell cell, cell2, cell3, cell4, cell5, cell6, cell7, cell8, cell9, cell10, cell11, cell12, cell13;
	  
					// summary cells
					cell7 = sheet.getRow(4).getCell(4);
					// POI rows and cells are 0-based: row 4 with columns 4, 8, 12, 16, 20, 24 are
					// sheet cells E5, I5, M5, Q5, U5, Y5, and this one is A6; the template must
					// have these cells or getRow/getCell return null.
					cell8 = sheet.getRow(5).getCell(0);
					cell = sheet.getRow(4).getCell(8);
					cell5 = sheet.getRow(4).getCell(12);
					cell6 = sheet.getRow(4).getCell(16);
					cell9 = sheet.getRow(4).getCell(20);
					cell3 = sheet.getRow(4).getCell(24);
       
					// section title cells
					cell2 = sheet.getRow(EXECUTING-1).getCell(0);
					// getRow(X-1) reaches the 1-based row X used in the "A"+X link addresses
					// below.
					cell4 = sheet.getRow(PENDING-1).getCell(0);
					cell10 = sheet.getRow(PASSED-1).getCell(0);
					cell11 = sheet.getRow(FAILED-1).getCell(0);
					cell12 = sheet.getRow(EXECUTED-1).getCell(0);
					cell13 = sheet.getRow(COMPLETED-1).getCell(0);
       
					// links from the summary cells down to the sections
					link = createHelper.createHyperlink(HyperlinkType.DOCUMENT);
					// Points to the workbook name "executed" rather than a cell address, so it
					// resolves only if the template defines that name.
					link.setAddress("'Sheet1'!executed");
					link2 = createHelper.createHyperlink(HyperlinkType.DOCUMENT);
					// For the worked example above this is "'Sheet1'!A25".
					link2.setAddress("'Sheet1'!A"+EXECUTING);
					
					link4 = createHelper.createHyperlink(HyperlinkType.DOCUMENT);
					link4.setAddress("'Sheet1'!A"+PENDING);
					
					link5 = createHelper.createHyperlink(HyperlinkType.DOCUMENT);
					link5.setAddress("'Sheet1'!A"+EXECUTED);
					
					link6 = createHelper.createHyperlink(HyperlinkType.DOCUMENT);
					link6.setAddress("'Sheet1'!A"+PASSED);
					
					link7 = createHelper.createHyperlink(HyperlinkType.DOCUMENT);
					link7.setAddress("'Sheet1'!A"+FAILED);
					
					link9 = createHelper.createHyperlink(HyperlinkType.DOCUMENT);
					link9.setAddress("'Sheet1'!A"+COMPLETED);
					
					// links from the section titles back to the summary cells
					link11 = createHelper.createHyperlink(HyperlinkType.DOCUMENT);
					// These return links take each section title back to its summary cell.
					link11.setAddress("'Sheet1'!I5");
					link22 = createHelper.createHyperlink(HyperlinkType.DOCUMENT);
					link22.setAddress("'Sheet1'!M5");
					link33 = createHelper.createHyperlink(HyperlinkType.DOCUMENT);
					link33.setAddress("'Sheet1'!Q5");
					link44 = createHelper.createHyperlink(HyperlinkType.DOCUMENT);
					link44.setAddress("'Sheet1'!U5");
					
					link77 = createHelper.createHyperlink(HyperlinkType.DOCUMENT);
					link77.setAddress("'Sheet1'!E5");
					
					link11_1 = createHelper.createHyperlink(HyperlinkType.DOCUMENT);
					link11_1.setAddress("'Sheet1'!Y5");
					
					// Pairs summary cells with sections: A6 to the "executed" name, E5 to
					// EXECUTED, I5 to EXECUTING, M5 to PENDING, Q5 to PASSED, U5 to FAILED and Y5
					// to COMPLETED, and each section title back to the matching row-5 cell. The
					// casts need an XSSF (.xlsx) workbook whatever the file extension.
					cell8.setHyperlink((XSSFHyperlink) link);
					cell7.setHyperlink((XSSFHyperlink) link5);
					cell.setHyperlink((XSSFHyperlink) link2);
					cell5.setHyperlink((XSSFHyperlink) link4);
					cell6.setHyperlink((XSSFHyperlink) link6);
					cell9.setHyperlink((XSSFHyperlink) link7);
					cell2.setHyperlink((XSSFHyperlink) link11);
					cell4.setHyperlink((XSSFHyperlink) link22);
					cell10.setHyperlink((XSSFHyperlink) link33);
					cell11.setHyperlink((XSSFHyperlink) link44);
					cell12.setHyperlink((XSSFHyperlink) link77);
					cell3.setHyperlink((XSSFHyperlink) link9);
					cell13.setHyperlink((XSSFHyperlink) link11_1);
		  
					FileOutputStream out = new FileOutputStream(new File(xlsPath));
					wb.write(out);
					out.close();
		  
				
					} catch (Exception e) {
						Log.stackTraceLog(className, "readJsonData", "", "", "Exception : ", e);
					}
					// Only exceptions from the row calculations reach the caller; anything thrown
					// while editing the workbook is logged and true is still returned.
					return true;
	    } 
	
	/**
	 * This method will generate a xls file and mail as attachment to preferd person.
	 * @param jsonData
	 * @param to(person name to send mail to), subject(mail subject), message(mail header)
	 * @return true/false
	 * 
	 */
	public boolean reportdownload(String jsonData, String to, String subject, String message) {
		
		  Log.debugLog(className, "reportdownload", "", "method start", "");
	try {

			// Each value of the outer object is a JSON document stored as a string, parsed again
			// inside the loop.
			JsonObject main_data = (JsonObject) new com.google.gson.JsonParser().parse(jsonData);
			Log.debugLog(className, "reportdownload", "", "", "main_data:-- "+ main_data.toString());
			int		totalPass = 0;
			int		totalFail = 0;
			int		totaltestcasesexecuted = 0;
			int		totalAbort = 0;
			int		totalPending = 0;
			int		totaltestcases = 0;
			
			JsonObject json = new JsonObject();
			JsonObject datajson = new JsonObject();
			JsonObject filterjson = new JsonObject();
			JsonArray collectionJson = new JsonArray();
			JsonArray data1Json = new JsonArray();
			JsonArray gauzedatajson = new JsonArray();
			JsonArray filterjsonarray = new JsonArray();
			
			JsonArray executingJsonArray = new JsonArray();
			JsonArray pendingJsonArray = new JsonArray();
			JsonArray passedJsonArray = new JsonArray();
			JsonArray failedJsonArray = new JsonArray();
			JsonArray executedJsonArray = new JsonArray();
			JsonArray completedJsonArray = new JsonArray();
			JsonArray aggregate = new JsonArray();
			
			for (java.util.Map.Entry<String, JsonElement> entry : main_data.entrySet()) {
	        
					JsonElement volt = new com.google.gson.JsonParser().parse(entry.getValue().getAsString());
					// The comparison is on serialized text, so only that exact error object, with
					// the same key order, is skipped.
					if(volt.toString().equals("{\"msg\":\"Error in getting partition b/w start/end time\",\"status\":\"Error\"}"))
					continue;
	     			JsonArray executionData = volt.getAsJsonObject().get("executionData").getAsJsonArray();
	     			
	     			/*Second Tab Start*/
						totalPass += volt.getAsJsonObject().get("totalPassed").getAsInt();
						// Totals add up across all entries, not per run.
						totalFail += volt.getAsJsonObject().get("totalFailed").getAsInt();
						totaltestcases += volt.getAsJsonObject().get("totalTestCases").getAsInt();
						totaltestcasesexecuted += volt.getAsJsonObject().get("totalTestCasesExecuted").getAsInt();
						totalPending += getpendingcount(executionData);
	      			
					//first tab start
					for (int i = 0; i < executionData.size(); i++) {
						// One JsonObject is added to several arrays by reference, so later
						// addProperty calls show up everywhere it was added: a Passed row ends
						// with TestCases, Result, Time, ExecutionDuration and Message in executed,
						// passed and completed.
						JsonObject volt1 = new JsonObject();
						
						//first tab executed script string 
						volt1.addProperty("Result",executionData.get(i).getAsJsonObject().get("scriptExecutionStatus").getAsString());
		    			volt1.addProperty("TestCases",executionData.get(i).getAsJsonObject().get("scriptName").getAsString());
		    			executedJsonArray.add(volt1);
		    			
		    			//first tab executing
						if (executionData.get(i).getAsJsonObject().get("scriptExecutionStatus").getAsString().equals("Executing")) {
							volt1.addProperty("Result",executionData.get(i).getAsJsonObject().get("scriptExecutionStatus").getAsString());
			    			volt1.addProperty("TestCases",executionData.get(i).getAsJsonObject().get("scriptName").getAsString());
			    			executingJsonArray.add(volt1);
							
		    			}
						//first tab pending
						else if (executionData.get(i).getAsJsonObject().get("scriptExecutionStatus").getAsString().equals("Pending")) {
		    				volt1.addProperty("Result",executionData.get(i).getAsJsonObject().get("scriptExecutionStatus").getAsString());
		    				volt1.addProperty("TestCases",executionData.get(i).getAsJsonObject().get("scriptName").getAsString());
			    			pendingJsonArray.add(volt1);
		    			}
		    			
						//first tab pass
						else if (executionData.get(i).getAsJsonObject().get("scriptExecutionStatus").getAsString().equals("Passed")) {
							volt1.addProperty("TestCases",executionData.get(i).getAsJsonObject().get("scriptName").getAsString());
							// Passed rows need a non-empty successMsgList, and Failed rows below a
							// non-empty errorMsgList; only the first message is used.
							volt1.addProperty("Time",executionData.get(i).getAsJsonObject().get("successMsgList").getAsJsonArray().get(0).getAsJsonObject().get("timeStamp").getAsString());
							volt1.addProperty("ExecutionDuration",executionData.get(i).getAsJsonObject().get("successMsgList").getAsJsonArray().get(0).getAsJsonObject().get("sessionDuration").getAsString());
							volt1.addProperty("Message",executionData.get(i).getAsJsonObject().get("successMsgList").getAsJsonArray().get(0).getAsJsonObject().get("formattedMessgeStr").getAsString());
							passedJsonArray.add(volt1);
						}	
						//first tab failed
						else if (executionData.get(i).getAsJsonObject().get("scriptExecutionStatus").getAsString().equals("Failed")) {
							volt1.addProperty("TestCases",executionData.get(i).getAsJsonObject().get("scriptName").getAsString());
							volt1.addProperty("ErrorType",executionData.get(i).getAsJsonObject().get("errorMsgList").getAsJsonArray().get(0).getAsJsonObject().get("errorType").getAsString());
							volt1.addProperty("Time",executionData.get(i).getAsJsonObject().get("errorMsgList").getAsJsonArray().get(0).getAsJsonObject().get("timeStamp").getAsString());
							volt1.addProperty("ExecutionDuration",executionData.get(i).getAsJsonObject().get("errorMsgList").getAsJsonArray().get(0).getAsJsonObject().get("sessionDuration").getAsString());
							volt1.addProperty("Message",executionData.get(i).getAsJsonObject().get("errorMsgList").getAsJsonArray().get(0).getAsJsonObject().get("errorMsg").getAsString());
							failedJsonArray.add(volt1);
						}
		
						// Rewrites the same two values and adds the row to completed, so completed
						// ends up holding every script, just like executed.
						volt1.addProperty("Result",executionData.get(i).getAsJsonObject().get("scriptExecutionStatus").getAsString());
						volt1.addProperty("TestCases",executionData.get(i).getAsJsonObject().get("scriptName").getAsString());
						completedJsonArray.add(volt1);	
					}
					
					// The same accumulating arrays are put again on every pass, so the final
					// datajson holds the rows of all entries; if every entry is skipped these keys
					// are never added.
					datajson.add("executing", executingJsonArray);
					datajson.add("completed", completedJsonArray);
					datajson.add("executed", executedJsonArray);	
					datajson.add("failed", failedJsonArray);
					datajson.add("passed", passedJsonArray);
					datajson.add("pending", pendingJsonArray);
					// aggregate is never filled here and is always sent empty.
					datajson.add("aggregate", aggregate);

		}
			
			 JsonObject gauzeData = new JsonObject();
		 	 // Counts are stored as digit strings; readJsonData later turns each into an Integer
		 	 // because it is all digits and shorter than 10 characters. min2 (totalAbort) is
		 	 // always 0.
		 	 gauzeData.addProperty("min", ((totaltestcasesexecuted)+"").toString());
		 	 gauzeData.addProperty("min1", ((totalPending)+"").toString());
		 	 gauzeData.addProperty("min2", ((totalAbort)+"").toString());
		 	 gauzeData.addProperty("min3", ((totalPass)+"").toString());
		 	 gauzeData.addProperty("min4", ((totalFail)+"").toString());
		 	 gauzeData.addProperty("min5", ((totaltestcases)+"").toString());
		 	 
		 	 gauzedatajson.add(gauzeData);
			 datajson.add("gauzedata", gauzedatajson);
			 filterjson.addProperty("header", "Test Report for " + totaltestcases);
			 filterjsonarray.add(filterjson);
			 datajson.add("filter", filterjsonarray);
			 collectionJson.add(datajson);
			 json.add("collections", collectionJson);
			if (collectionJson == null) {
				return false;
			}
			// "report.xls" matches no branch in getXlsdata, so on a fresh instance the speedometer
			// template and sethyperlink are used; the resulting path, or null, goes to sendmail.
			return mail.sendmail(getXlsdata(json.toString(),"report.xls"), to, subject, message);
		}catch (Exception e) {
			Log.stackTraceLog(className, "creatingJsonData", "", "", "creatingJsonData: ", e);e.printStackTrace();
			return false;
		}
	}
	 
	
	/**
	 * This method will get pending count  
	 * @param arr
	 * @return count
	 * 
	 */
	public int getpendingcount(JsonArray arr) {
		int count = 0;
		
		for(int i = 0; i < arr.size(); i++) {
			// toString() of a JSON string keeps its quotes
			if(arr.get(i).getAsJsonObject().get("scriptExecutionStatus").toString().equals("\"Pending\"")) {
				count++;
			}
		}
		return count;
	}
	
	/**
	 * This method will set word wrap text.  
	 * @param xlsPath, jsonData
	 * @return true/false
	 * 
	 */
	public boolean setWordWrap(String xlsPath, String jsonData) {
		Log.debugLog(className, "setWordWrap", "", "", "setWordWrap called.");
		try{	
			JsonElement volt = new com.google.gson.JsonParser().parse(jsonData);
			// The number of rows to fix comes from the data2 array of collections[0].
			int pemebanak = volt.getAsJsonObject().get("collections").getAsJsonArray().get(0).getAsJsonObject().get("data2").getAsJsonArray().size();
			FileInputStream Inputfile = new FileInputStream(new File(xlsPath));
			XSSFWorkbook wb = new XSSFWorkbook(Inputfile);
			// getSheet returns null for a missing "Sheet2", and the loop then throws, which makes
			// the method return false.
			XSSFSheet sheet = wb.getSheet("Sheet2");
			Cell cell0=null,cell1=null;
			String cell1value=null,cell0value=null;
			// 0-based rows 5 up to 5+n-1, i.e. sheet rows 6 onward; with three data2 items rows 5,
			// 6 and 7 are handled.
			for ( int c=5;c<5+pemebanak;c++){		
				cell0 = sheet.getRow(c).getCell(0);
				cell1 = sheet.getRow(c).getCell(1);
				// Both columns must hold text cells; a numeric cell makes getStringCellValue throw
				// and the method returns false.
				cell0value = cell0.getStringCellValue();
				cell1value = cell1.getStringCellValue();
				Log.debugLog(className, "setWordWrap", "", "", "cell1value"+cell1value);
				// Turns escape sequences that arrive as literal text into real line breaks: a
				// literal \r\n or \r followed by any character and a space, or a literal \n;
				// "line1\nline2" written with a backslash becomes two lines.
				cell1value = cell1value.replaceAll("\\\\r\\\\n. |\\\\r. |\\\\n", "\n");
				cell1.setCellValue(cell1value);
				cell0 .setCellValue(cell0value.replaceAll("\\\\r\\\\n. |\\\\r. |\\\\n", "\n"));
				// A height of -1 puts the row back to the default height instead of a fixed one.
				sheet.getRow(c).setHeight((short) -1);
			}
			// The workbook was fully read from xlsPath, so writing back to the same path replaces
			// it with the edited copy.
			FileOutputStream fileOut = new FileOutputStream(new File(xlsPath));
			wb.write(fileOut);
			return true;
		} catch (Exception e) {
			Log.stackTraceLog(className, "setWordWrap", "", "", "setWordWrap: ", e);
			return false;
		}			
	}
}
