/*
 * Builds Excel report files from a JSON payload of test-case collections and optionally embeds
 * images for each test case. createXLS reads the payload, getDataList turns each JSON array into
 * CollectionEntryDTO objects, processTemplate renders each list through a JXLS template, and
 * setWordWrap rewrites the escaped line breaks in the result. For comparison reports, up to three
 * intermediate workbooks are combined by mergeFile and addSheet into one file. The image path runs
 * insertImage → getImageData → parseSequence → getURIData against per-client database tables. The
 * fields tcidList, exportImageFlag, exportImageLimit and pageMap carry state between these calls,
 * so their order matters.
 */
package com.dorrerio.nettest.core;

import com.dorrerio.nettest.dto.CollectionEntryDTO;
import com.dorrerio.nettest.util.Config;
import com.dorrerio.nettest.util.DBConnectionManager;
import com.dorrerio.nettest.util.Log;
import com.dorrerio.nettest.util.NTQueryUtils;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URLDecoder;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.bind.DatatypeConverter;

import org.apache.poi.openxml4j.exceptions.InvalidFormatException;
import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.ClientAnchor;
import org.apache.poi.ss.usermodel.CreationHelper;
import org.apache.poi.ss.usermodel.Drawing;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.ss.usermodel.WorkbookFactory;
import org.apache.poi.xssf.usermodel.XSSFCell;
import org.apache.poi.xssf.usermodel.XSSFCellStyle;
import org.apache.poi.xssf.usermodel.XSSFHyperlink;
import org.apache.poi.xssf.usermodel.XSSFRow;
import org.apache.poi.xssf.usermodel.XSSFSheet;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.jxls.area.Area;
import org.jxls.builder.AreaBuilder;
import org.jxls.builder.xls.XlsCommentAreaBuilder;
import org.jxls.common.CellRef;
import org.jxls.common.Context;
import org.jxls.transform.poi.PoiContext;
import org.jxls.transform.poi.PoiTransformer;

public class NTExportTestCase {

	/**
	 * Tag passed to every log call in the class.
	 */
	private static String className="NTExportTestCase";
  private String destFilePath="";
  /**
   * Maps a page pinstance string to its page id. getImageData builds it once per instance by
   * inverting NetTest.loadPageMetaData, and parseSequence reads it. If two ids share a pinstance,
   * the entry iterated later wins.
   */
  private HashMap<String,Integer> pageMap=null;
  private HashMap<Integer,String> getPageMeteData=null;
  private NetTest nt= new NetTest(); 
  /**
   * Comma-separated tcids collected by the most recent getDataList call, which resets it on entry.
   * It is filled only while exportImageFlag is set, and only from the first exportImageLimit
   * entries.
   */
  private String tcidList="";
  /**
   * Set to true by createXLS when the payload's insertImage is "on"; nothing in this class sets it
   * back to false for the same instance.
   */
  private boolean exportImageFlag=false;
  private int exportImageLimit=10;
  
	/**
	 * Returns the path of the generated report, or null on any exception or failed merge. fileName
	 * is only checked for the substrings "comparisonreport" and "historyreport". If both match,
	 * the history branch runs last and its path is returned; if neither matches, the empty string
	 * is returned.
	 */
	public String createXLS(String jsondata, String fileName)
	{
	  Log.debugLog(className, "createXLS", "", "", "Method Start");
	  String fileindex="";
    JsonArray data1=null,data2=null,common=null;
	  try
	  {
	    
	    // Only the first element of "collections" is used. Its "filter" array is required, and
	    // that array's first object supplies header1 and header2; a missing header stays an empty
	    // string.
	    JsonElement json=new JsonParser().parse(jsondata);
			 
			JsonArray value=json.getAsJsonObject().get("collections").getAsJsonArray();
			JsonElement obj=value.get(0);
			 
			 
			JsonObject fileobj=obj.getAsJsonObject();
			 
			if(fileobj.get("data1") !=null)
				data1 = fileobj.get("data1").getAsJsonArray();	
			
			if(fileobj.get("data2") !=null)
				data2 = fileobj.get("data2").getAsJsonArray();	
			
			if(fileobj.get("common") !=null)
				common = fileobj.get("common").getAsJsonArray();	

			// When insertImage is "on", "imagelimit" must also be present; otherwise getAsInt is
			// called on a null element and the whole call returns null.
			if(fileobj.get("insertImage")!=null)
			{
				if(fileobj.get("insertImage").getAsString().equals("on"))
					this.exportImageFlag=true;

				if(exportImageFlag)
					this.exportImageLimit=fileobj.get("imagelimit").getAsInt();
			}

			JsonArray filterarray = fileobj.get("filter").getAsJsonArray();	

			String h1="";
			String h2="";

			if(filterarray.get(0).getAsJsonObject().get("header1") != null)
				h1 = filterarray.get(0).getAsJsonObject().get("header1").getAsString();	

			if(filterarray.get(0).getAsJsonObject().get("header2") != null)
				h2 = filterarray.get(0).getAsJsonObject().get("header2").getAsString();	

     
      // The intermediate files have fixed names in the samples directory, so each run overwrites
      // the previous run's files.
      String fileName1="comparisonreport1.xlsx";
      String fileName2="comparisonreport2.xlsx";
      String fileName3="comparisonreport3.xlsx";
		  String sampleDirPath=Config.getWorkEnvPath() + "/webapps/nettest/samples/";
      int count=0;

		  Log.debugLog(className, "createXLS", "", "", "filename: "+fileName);
	    // data1 is rendered with header1, while data2 and common are both rendered with header2.
	    // Each rendered list goes into Sheet2 at A1 of its own intermediate file. Each tcid list
	    // is read straight after its getDataList call because the next call clears tcidList.
	    if(fileName.contains("comparisonreport"))
	    {
        String sheetName="Sheet2!A1";
        String sheetName2="Sheet3!A1";
        String sheetName3="Sheet4!A1";
        String tcid1="";
        String tcid2="";
        String tcid3="";
        
        // A null result, from an absent array or any parse error, skips that file and leaves count
        // unchanged.
        List<CollectionEntryDTO> c1 = getDataList(data1, h1);
        tcid1=getTcidListToExport();
        if(c1!=null)
        {
          Log.debugLog(className, "createXLS", "", "", "c1: "+c1.size());
          //first file
          fileName1=sampleDirPath+fileName1;
          processTemplate(c1, fileName1, sheetName, tcid1);
          setWordWrap(fileName1, c1.size(), "Sheet2");
          count++;
        }
        
        // Fixed five-second pauses: this branch waits at least ten seconds, plus five more inside
        // mergeFile when a merge happens.
        Thread.sleep(5000);

        List<CollectionEntryDTO> c2 = getDataList(data2, h2);
        tcid2=getTcidListToExport();
        if(c2!=null)
        {
          Log.debugLog(className, "createXLS", "", "", "c2: "+c2.size());
          //second file
          fileName2=sampleDirPath+fileName2;
					processTemplate(c2, fileName2, sheetName, tcid2);
          setWordWrap(fileName2, c2.size(), "Sheet2");
          count++;
        }

        Thread.sleep(5000);

        List<CollectionEntryDTO> c3 = getDataList(common, h2);
        tcid3=getTcidListToExport();
        if(c3!=null)
        {
          Log.debugLog(className, "createXLS", "", "", "c3: "+c3.size());
          //third file
          fileName3=sampleDirPath+fileName3;
	        processTemplate(c3, fileName3, sheetName, tcid3);
          setWordWrap(fileName3, c3.size(), "Sheet2");
          count++;
       }

	      // Standard File Name 
         fileindex=sampleDirPath+"comparisonreport.xlsx";
         // With no intermediate file produced, the standard path is returned without being written
         // during this call.
         if(count<1)
         {
           //file not generated
           return fileindex;
         }
			   if(!this.mergeFile(fileindex, tcid1, tcid2, tcid3))
			     return null;
         Log.debugLog(className, "createXLS", "", "", "File Merged successfully");
	    }

      // The history report uses only data2 with header2. If getDataList returns null, c1.size()
      // throws and the method returns null.
      if(fileName.contains("historyreport"))
      {
        String sheetName="Sheet2!A1";

        // Standard File Name 
			String historyFileName=sampleDirPath+"historyreport.xlsx";
      fileindex=historyFileName;
      List<CollectionEntryDTO> c1 = getDataList(data2, h2);
          processTemplate(c1, historyFileName, sheetName, getTcidListToExport());
          setWordWrap(historyFileName, c1.size(), "Sheet2");
          
      }
     
	    return fileindex;
	  }
	  catch(Exception e)
	  {
	    Log.stackTraceLog(className,"createXLS","","","Exception: ", e );
	    return null;
	  }
	}  
	 
	/**
	 * Loads historyreporttemplate.xlsx and builds JXLS areas from its cell comments. It applies
	 * the first area at sheetName with the list bound as "data" and writes the result to fileName.
	 * Despite the throws clause, every exception is caught and logged here, so the caller carries
	 * on even if no file was written.
	 */
	private  void processTemplate(List<CollectionEntryDTO> s, String fileName, 
        String sheetName, String tcid) throws IOException, InvalidFormatException {
		
      Log.debugLog(className, "processTemplate", "", "", "Method Start ");
      try
      {
	  	String templateFileName = Config.getWorkEnvPath() + "/webapps/nettest/samples/historyreporttemplate.xlsx";
	  	File templateFile = new File(templateFileName);
	  	InputStream in = new FileInputStream(templateFile);
	  	Workbook workbook = WorkbookFactory.create(in);
	  	
	  	PoiTransformer transformer = PoiTransformer.createSxssfTransformer(workbook);
	   
	  	AreaBuilder areaBuilder = new XlsCommentAreaBuilder(transformer);
      List<Area> xlsAreaList = areaBuilder.build();
	  	Area xlsArea = xlsAreaList.get(0);
	
      Context context = new PoiContext();
      context.putVar("data", s);
      xlsArea.applyAt(new CellRef(sheetName), context);
		
		Log.debugLog(className, "processTemplate", "", "", "desFileLocation"+fileName);
		
		File file = new File(fileName); 
		// The destination is removed before writing, so a failed render further down leaves no
		// file rather than an old one.
		if(file.exists())
		{
			file.delete();
			Log.debugLog(className, "processTemplate", "", "", "Deleted File: "+file.getName());
		}
    
		// Images go into Sheet2 only, using the tcid list captured for this data set. If the image
		// lookup fails, insertImage throws and the file is not written.
		if(this.exportImageFlag && !tcid.equals("")) //tcid Not Null, Image inserted
			this.insertImage(transformer.getWorkbook(), "Sheet2",tcid);// Sheet2, Only
			
			// Drops the sheet named Sheet1 before writing. mergeFile later reads sheet index 0 of
			// each intermediate file.
			workbook.removeSheetAt(workbook.getSheetIndex("Sheet1"));
    OutputStream os = new FileOutputStream(fileName);
	  transformer.getWorkbook().write(os);
    in.close();
    os.close();
    }
    catch(Exception e)
    {
      Log.stackTraceLog(className, "processTemplate", "", "", "Exception: ", e );
    }
  }
  
  /**
   * Uses the first intermediate file that exists as the base workbook and keeps its first sheet.
   * It copies the first sheets of the second and third files in as Sheet3 and Sheet4 and writes
   * the result to comparisonreport.xlsx. It then reopens desFilePath to add images and wrap text,
   * and deletes the intermediates. Returns true on success and false on any exception.
   */
  boolean mergeFile(String desFilePath,String tcid1, String tcid2, String tcid3)
  {
    Log.debugLog(className, "mergeFile", "", "", "Method Start");
		FileInputStream in1 = null, in2 = null, in3 = null;
    XSSFWorkbook workbook1 = null, workbook2 = null, workbook3 = null;
    XSSFSheet s1 = null, s2 = null, s3 = null;
    String path = Config.getWorkEnvPath() + "/webapps/nettest/samples/";
    
    try
    {
      File mergefile = new File(path+"comparisonreport" + ".xlsx");
			if (mergefile.exists()) {
				Log.debugLog(className, "mergeFile", "", "", "MergeFIle exists");
				mergefile.delete();
				mergefile.createNewFile();
			}
			File file2 = new File(path+"comparisonreport1" + ".xlsx");
			File file3 = new File(path+"comparisonreport2" + ".xlsx");
			File file4 = new File(path+"comparisonreport3" + ".xlsx");

			if (file2.exists()) {
				in1 = new FileInputStream(file2);

				workbook1 = new XSSFWorkbook(in1);
				s1 = workbook1.getSheetAt(0);
			}
			if (file3.exists()) {
				in2 = new FileInputStream(file3);
				workbook2 = new XSSFWorkbook(in2);
				s2 = workbook2.getSheetAt(0);
			}
			if (file4.exists()) {
				in3 = new FileInputStream(file4);
				workbook3 = new XSSFWorkbook(in3);
				s3 = workbook3.getSheetAt(0);
			}
			// Fallback choice of base workbook. For example, if only file 2 exists, workbook1 and
			// s1 take file 2's values. If only file 3 exists, the first branch assigns null and
			// the second branch picks file 3.
			if (workbook1 == null) {
				Log.debugLog(className, "mergeFile", "", "", "Workbook1 is null");
				workbook1 = workbook2;
				s1 = s2;
			}
			if (workbook1 == null && workbook2 == null) {
				workbook1 = workbook3;
				s1 = s3;
			}
			{
				// When s2 or s3 is null, addSheet catches the resulting exception and leaves an
				// empty Sheet3 or Sheet4. When the base came from file 2, s1 and s2 are the same
				// sheet, so it is copied into its own workbook.
				addSheet(s1, s2, workbook1,"Sheet3");
				Thread.sleep(5000);
				addSheet(s1, s3, workbook1,"Sheet4");
			}
			if (!mergefile.exists())
				mergefile.createNewFile();
			FileOutputStream fos1 = new FileOutputStream(mergefile);
			workbook1.write(fos1);
        
      //Template Export
			File templateFile = new File(desFilePath);
			// createXLS passes the same comparisonreport.xlsx path, so this reopens the merged
			// file just written. export writes back to that fixed path.
			Workbook action = WorkbookFactory.create(new FileInputStream(templateFile));
			
      if(!tcid2.equals(""))
         export(action,"Sheet3",tcid2);
      if(!tcid3.equals("")) 
         export(action,"Sheet4",tcid3);
      
      // The row count is the last row index of the copied source sheet, so all its rows are
      // covered.
      this.setWordWrap(path+"comparisonreport.xlsx", s2 != null ? s2.getLastRowNum() : 0, "Sheet3");
      this.setWordWrap(path+"comparisonreport.xlsx", s3 != null ? s3.getLastRowNum() : 0, "Sheet4");
         
      // The intermediates are deleted only after the merged file and its image export have been
      // written.
      if(file2.exists())
        file2.delete();
      if(file3.exists())
        file3.delete();
      if(file4.exists())
        file4.delete();

      fos1.close();

			if (in1 != null)
				in1.close();
			if (in2 != null)
				in2.close();
			if (in3 != null)
				in3.close();
      
      return true;
    }
    catch(Exception e)
    {
        Log.stackTraceLog(className, "mergeFile", "", "", "Exception", e );
        return false;
    }
  }

	/**
	 * Creates a sheet named sheetname in workbook1 and copies every row and cell of s2 into it at
	 * the same row and column indexes. A missing row or cell in s2 throws inside the try, which
	 * stops copying at that point and leaves the rows copied so far.
	 */
	public void addSheet(XSSFSheet s1,XSSFSheet s2,XSSFWorkbook workbook1,String sheetname) {
		XSSFSheet s= workbook1.createSheet(sheetname); 
		// Cell styles cloned into the target workbook, keyed by the source style's hash
		Map<Integer, XSSFCellStyle> styleMap = new HashMap<Integer, XSSFCellStyle>();
		 
		int newHeaderRowNum=s1.getLastRowNum();
		try{

			for(int i=s2.getFirstRowNum(); i<=s2.getLastRowNum();i++)
			{
				XSSFRow srcRow = s2.getRow(i);
				XSSFRow newRow = s.createRow(i);

				for (int j = srcRow.getFirstCellNum(); j < srcRow.getLastCellNum(); j++) {
					XSSFCell oldCell = srcRow.getCell(j);  
					XSSFCell newCell = newRow.createCell(j);

					// Styles can be shared within one workbook but must be cloned across
					// workbooks. Each distinct source style, keyed by its hash code, is cloned
					// once and then reused.
					if (oldCell.getSheet().getWorkbook() == newCell.getSheet().getWorkbook()) {
						newCell.setCellStyle(oldCell.getCellStyle());
					} else {
						XSSFCellStyle newCellStyle = styleMap.get(oldCell.getCellStyle().hashCode());
						if (newCellStyle == null) {
							newCellStyle = newCell.getSheet().getWorkbook().createCellStyle();
							newCellStyle.cloneStyleFrom(oldCell.getCellStyle());
							styleMap.put(oldCell.getCellStyle().hashCode(), newCellStyle);
						}
						newCell.setCellStyle(newCellStyle);
					} 
					// The cell type is matched by its string form, so both a code "1" and the enum
					// names are accepted. Any other type falls to default, which stores the
					// numeric value as text: 42 becomes the string "42.0".
					switch (String.valueOf(oldCell.getCellType())) {
					case "1":
						try{		
							newCell.setCellValue(String.valueOf(oldCell.getStringCellValue()));
						}catch(Exception e){
							Log.stackTraceLog(className, "addSheet", "", "", "Exception", e );
						}
						break;
					case "STRING":
						newCell.setCellValue(oldCell.getStringCellValue());
						 
						break;
					case "BOOLEAN":
						newCell.setCellValue(oldCell.getBooleanCellValue());
						break;
					case "FORMULA":
						newCell.setCellFormula(oldCell.getCellFormula());
						break;
					case "ERROR":
						newCell.setCellErrorValue(oldCell.getErrorCellValue());
						break;
					default:
						newCell.setCellValue(String.valueOf( oldCell.getNumericCellValue()));
						break;
					}
				}
			}
		}
		catch(Exception e)
		{
			Log.stackTraceLog(className, "addSheet", "", "", "Exception", e );
		}
		
		
	}
	
	private String getTcidListToExport()
	{
		return tcidList;
	}
		
  /**
   * Builds one CollectionEntryDTO per JSON element, choosing a constructor by whether scriptName,
   * EndPageInstance and nvSid are present. sequence, completesequence, priority, rule, type, tcid
   * and frequency are always read, and StartPageInstance is also read when EndPageInstance is
   * present. A missing key throws, and the whole result becomes null. Returns null for a null
   * array.
   */
  private List<CollectionEntryDTO> getDataList(JsonArray arr, String header) {
		Log.debugLog(className, "getDataList", "", "", "Method start");
   	 
		List<CollectionEntryDTO> d1=new ArrayList<CollectionEntryDTO>();
    
		Log.debugLog(className, "getDataList", "", "", "arr==>: "+arr);
		// Cleared before the null check, so a null array also leaves the tcid list empty.
		tcidList="";
		// script is declared outside the loop and reset for each element.
		String script=null;
    	Gson gson = new Gson();
     try {
			
			 if(arr==null)
				 return null;

			Log.debugLog(className, "getDataList", "", "", "arr.size(): "+arr.size());
				
       for(int i=0; i<arr.size(); i++){
        
          JsonObject jObj=arr.get(i).getAsJsonObject();
					String endpinstance=null;
					script=null;

					if (jObj.get("EndPageInstance") != null)
						endpinstance = jObj.get("EndPageInstance").getAsString();
        Log.debugLog(className, "getDataList", "", "", "endPinstance ==========>: "+endpinstance);

				if(jObj.get("scriptName")!=null)
					script = jObj.get("scriptName").getAsString();

					Log.debugLog(className, "getDataList", "", "", "scriptname ==========>: " + script);
       
				CollectionEntryDTO d;
         // With neither scriptName, EndPageInstance nor nvSid, the constructor used receives no
         // header.
         if(script!=null)
				{
					if (endpinstance != null) {
	if(jObj.get("nvSid")!=null)
							d = new CollectionEntryDTO(
									jObj.get("sequence").getAsString(),
									jObj.get("completesequence")
											.getAsString(),
									jObj.get("priority").getAsString(),
									jObj.get("rule").getAsString(),
									jObj.get("type").getAsString(),
									jObj.get("tcid").getAsString(),
									header,
									jObj.get("frequency").getAsInt(),
									jObj.get("EndPageInstance").getAsInt(),
									jObj.get("nvSid").getAsString(),
									jObj.get("scriptName").getAsString(),
									jObj.get("StartPageInstance").getAsInt());
					else
						d = new CollectionEntryDTO(
								jObj.get("sequence").getAsString(),
								jObj.get("completesequence").getAsString(),
								jObj.get("priority").getAsString(),
								jObj.get("rule").getAsString(),
								jObj.get("type").getAsString(),
								jObj.get("tcid").getAsString(),
								header,
								jObj.get("frequency").getAsInt(),
								jObj.get("EndPageInstance").getAsInt(),
								jObj.get("scriptName").getAsString(),
								jObj.get("StartPageInstance").getAsInt());

						
					} else {
if (jObj.get("nvSid") != null)
						d = new CollectionEntryDTO(
								jObj.get("sequence").getAsString(),
								jObj.get("completesequence").getAsString(),
								jObj.get("priority").getAsString(),
								jObj.get("rule").getAsString(),
								jObj.get("type").getAsString(),
								jObj.get("tcid").getAsString(),
								header,
								jObj.get("frequency").getAsInt(),
								jObj.get("nvSid").getAsString(),
								jObj.get("scriptName").getAsString());
					else
						d = new CollectionEntryDTO(
								jObj.get("sequence").getAsString(),
								jObj.get("completesequence").getAsString(),
								jObj.get("priority").getAsString(),
								jObj.get("rule").getAsString(),
								jObj.get("type").getAsString(),
								jObj.get("tcid").getAsString(),
								header,
								jObj.get("frequency").getAsInt(),
								jObj.get("scriptName").getAsString());
				
					}
				}
				else
				{
					if(endpinstance!=null)
{
if(jObj.get("nvSid")!=null)
{
				d=new CollectionEntryDTO(jObj.get("sequence").getAsString(),jObj.get("completesequence").getAsString(),jObj.get("priority").getAsString(),
				jObj.get("rule").getAsString(),jObj.get("type").getAsString(),jObj.get("tcid").getAsString(),header,jObj.get("frequency").getAsInt(),
				jObj.get("EndPageInstance").getAsInt(),jObj.get("nvSid").getAsString(),jObj.get("StartPageInstance").getAsInt());		

//for nv SID
				Log.debugLog(className, "getDataList", "", "", "nvSid= script name is null endpinstance is not null if condition =========>: "+jObj.get("nvSid").getAsString());
}
		 else
				d=new CollectionEntryDTO(jObj.get("sequence").getAsString(),jObj.get("completesequence").getAsString(),jObj.get("priority").getAsString(),
				jObj.get("rule").getAsString(),jObj.get("type").getAsString(),jObj.get("tcid").getAsString(),header,jObj.get("frequency").getAsInt(),
				jObj.get("EndPageInstance").getAsInt(),jObj.get("StartPageInstance").getAsInt());		
				
					}
else
{

if(jObj.get("nvSid")!=null)
{
				d=new CollectionEntryDTO(jObj.get("sequence").getAsString(),jObj.get("completesequence").getAsString(),jObj.get("priority").getAsString(),
				jObj.get("rule").getAsString(),jObj.get("type").getAsString(),jObj.get("tcid").getAsString(),jObj.get("nvSid").getAsString(),header,jObj.get("frequency").getAsInt());

			
			Log.debugLog(className, "getDataList", "", "", "nvSid= if endpinstance in null condition =========>: "+jObj.get("nvSid").getAsString());
}
		 else
{
				d=new CollectionEntryDTO(jObj.get("sequence").getAsString(),jObj.get("completesequence").getAsString(),jObj.get("priority").getAsString(),
				jObj.get("rule").getAsString(),jObj.get("type").getAsString(),jObj.get("tcid").getAsString(),jObj.get("frequency").getAsInt());	
			
		//for nv SID		
		Log.debugLog(className, "getDataList", "", "", "nvSid   else ==========>: "+jObj.get("nvSid"));
}

	}
				}
				
        // Collects tcids from the first exportImageLimit elements. For example, with a limit of 2
        // and tcids 7, 8, 9 the list becomes "7,8".
        if(this.exportImageFlag)
         if(i<this.exportImageLimit)
           this.tcidList=this.tcidList+(this.tcidList.equals("")?jObj.get("tcid").getAsString():","+jObj.get("tcid").getAsString());

				Log.debugLog(className, "getDataList", "", "", "d[" + i + "]: "+gson.toJson(d));

        d1.add(d);
      }

				return d1;
		 }
		 catch(Exception e)
		 {
			 Log.stackTraceLog(className, "getDataList", "", "", "Exception: ", e);
			 return null;
		 }
      
  }
 
	/**
	 * Rewrites columns 0 and 1 of rows 0 through len of sheetName in place and auto-sizes columns
	 * 1 to 6. Returns false on any exception, in which case the file is not rewritten. A missing
	 * row is skipped, but a missing or non-text cell in column 0 or 1 throws.
	 */
	public boolean setWordWrap(String fileName, int len, String sheetName)
	{
   try
   {
		 FileInputStream file = new FileInputStream(new File(fileName));
     XSSFWorkbook workbook = new XSSFWorkbook(file);
    
	   XSSFSheet sheet = workbook.getSheet(sheetName);

     Cell cell, cell1;
    
      // len is inclusive: a three-entry list processes rows 0 to 3, and mergeFile passes
      // getLastRowNum for the same coverage.
      for(int i = 0; i <= len; i++)
      {
        if(sheet.getRow(i)!=null)
        {
          cell = sheet.getRow(i).getCell(0);
          cell1 = sheet.getRow(i).getCell(1);
					String t = cell.getStringCellValue();

					// Replaces literal backslash sequences with real newlines: backslash-r
					// backslash-n or backslash-r each followed by any character and a space, or a
					// lone backslash-n. For example, the text a\nb becomes two lines.
					cell1.setCellValue(cell1.getStringCellValue().replaceAll("\\\\r\\\\n. |\\\\r. |\\\\n", "\n"));
					cell.setCellValue(t.replaceAll("\\\\r\\\\n. |\\\\r. |\\\\n", "\n"));
    		
    			// A height of -1 resets the row to default height so it can fit the new lines.
    			sheet.getRow(i).setHeight((short) -1);
        }
      }

			sheet.autoSizeColumn(1);
			sheet.autoSizeColumn(2);
			sheet.autoSizeColumn(3);
			sheet.autoSizeColumn(4);
			sheet.autoSizeColumn(5);
			sheet.autoSizeColumn(6);

	    OutputStream os = new FileOutputStream(new File(fileName));
			workbook.write(os);
      
      return true;
    }
    catch(Exception e)
    {
      Log.stackTraceLog(className, "setWordWrap", "", "", "Exception", e );
      return false;
    }
  }

  /**
   * Deletes whichever of the three intermediate comparison files exist; exceptions are logged and
   * ignored.
   */
  private void deletePrevFile() 
  {
    try
    {
      String path = Config.getWorkEnvPath() + "/webapps/nettest/samples/";
	    File comparisonreport1 = new File(path+"comparisonreport1.xlsx");
      if(comparisonreport1.exists())
	    	comparisonreport1.delete();
      
	    File comparisonreport2 = new File(path+"comparisonreport2.xlsx");
      if(comparisonreport2.exists())
	    	comparisonreport2.delete();

      File comparisonreport3 = new File(path+"comparisonreport3.xlsx");
      if(comparisonreport3.exists())
	    	comparisonreport3.delete();
    }
    catch(Exception e)
    {
      Log.stackTraceLog(className, "deletePrevFile", "", "", "Exception: ", e );
    }
  }
 
  /* 
  ***** IMAGE EXPORT ********
  1. get Image Data with Pages
  2. INSERT IMAGE INTO XLSX
  *****************************
  */
	  
  public HashMap<String,List<String>> getImageData(String tcids)
  {
    Log.debugLog(className, "getImageData", "", "", "method start");
		
    String query=null;

    Connection conn=null;
    PreparedStatement st=null;
    ResultSet rs=null;
    List<String> uris=null;
    // Returns this map of tcid to an image list with one entry per sequence step, or null on any
    // exception. Connection, statement and result set are closed in the finally block either way.
    HashMap<String,List<String>> mapd=new HashMap<String,List<String>>(); //<tcid,List<images>>

     try{
	       
	        //GET PAGE NAME WITH PINSTANCE ID
	        if(pageMap==null)
	        {
		        pageMap=new HashMap<String,Integer>();//<page_pinstance,page_id>
		        getPageMeteData=nt.loadPageMetaData(); //<page_id,page_pinstance>
		
		        for(Map.Entry<Integer, String> entry: getPageMeteData.entrySet())
		        {
			        pageMap.put(entry.getValue(),entry.getKey());//<page_pinstance,page_id>
		        }
	        }

	        //GET SEQUENCE FROM NTTestCaseRecord_
          String[] tcidValues = tcids.split(",");
          // One placeholder per comma-separated tcid. Values that look like integers are bound as
          // long and others as strings, so "12, ab" binds 12 and "ab". The table name carries the
          // client id.
          StringBuilder placeholders = new StringBuilder();
          for(int i = 0; i < tcidValues.length; i++)
            placeholders.append(i == 0 ? "?" : ",?");
          query="select tcid, sequence from nttestcaserecord_" + Config.getClientId() + 
                " where tcid in (" + placeholders + ") order by tcid asc";
          Log.debugLog(className, "getImageData", "", "", "query: " + query + ", tcids: " + tcids);
          conn = DBConnectionManager.getConnection();
          st = conn.prepareStatement(query);
          for(int i = 0; i < tcidValues.length; i++)
          {
            String tcidValue = tcidValues[i].trim();
            if(tcidValue.matches("-?\\d+"))
              st.setLong(i + 1, Long.parseLong(tcidValue));
            else
              st.setString(i + 1, tcidValue);
          }
          rs = st.executeQuery();

          //GET URI DATA 
          while(rs.next()) { 
            // A sequence that fails to parse stores a null list, which insertImage skips. Keys are
            // the database's string form of tcid, which insertImage must match exactly.
            uris = parseSequence(rs.getString("sequence"));
            mapd.put(rs.getString("tcid"),uris);
          }
        return mapd;
      } 
      catch(Exception e)
      {
        Log.stackTraceLog(className, "getImageData", "", "", "Exception : ", e);
        return null;
      }  
      finally
      {
        NTQueryUtils.closeDBResources(conn,st,rs);
      }
   } 
	
  /**
   * Walks the sequence's steps in order and returns one image payload per step, null where none is
   * found, or null on any exception. It needs pageMap to be built already, which getImageData
   * does.
   */
  private List<String> parseSequence(String seq)
  {
    String imgdata=null;
    List<String> uris=new ArrayList<String>();
    String url="",templateName="";
    try{
      JsonElement array=new JsonParser().parse(seq);
      for(int i=0;i<array.getAsJsonArray().size();i++)
      {
        JsonObject obj=array.getAsJsonArray().get(i).getAsJsonObject(); // STEP LEVEL
        // A page step sets the current page and template and looks up the page image with no
        // selector. Each later step reuses them with its own id as selector. For example, steps
        // [page P with template T, click x] look up T_<id of P> twice, the second time with
        // selector x.
        if(obj.get("type").getAsString().equals("page"))
        {
          url=obj.get("name").getAsString();  //pagename
          templateName= obj.get("templateId").getAsString();
          imgdata=getURIData(templateName+"_"+pageMap.get(obj.get("name").getAsString()),"");
        }
		    else
		    {
			     imgdata=getURIData(templateName+"_"+pageMap.get(url),obj.get("id").getAsString());  //Img
		    }
        
        uris.add(imgdata);
      }  
      return uris;          
    }
    catch(Exception e)
    {
      Log.stackTraceLog(className, "parseSequence", "", "", "Exception : ", e);
      return null;
    } 
  }
	  
	private String getURIData(String pid,String selector)
	{
		Log.debugLog(className, "getURIData", "", "", "method start");
	  Connection conn=null;
	  PreparedStatement st=null;
	  ResultSet rs=null;
	  String datauri=null;
	 
	  try
	  { 
		   // The selector is URL-decoded only for binding. The empty check uses the raw value, and
		   // an empty selector matches rows whose selector is null.
		   String decodedselector = URLDecoder.decode(selector, "UTF-8");
	    String query="";
	    if(selector.equals(""))
		   query="select datauri from ntimagestorage_" + Config.getClientId() + " where templateid_pageid=?" +
		   " and selector is null";
	    else
		   query="select datauri from ntimagestorage_" + Config.getClientId() + " where templateid_pageid=?" +
		   " and selector=?;";
	    if(Log.getTcgDebugLevel() > 3)
		   Log.debugLog(className, "getURIData", "", "", "query:"+query);
	    conn = DBConnectionManager.getConnection();
	    st = conn.prepareStatement(query);
	    st.setString(1, pid);
	    if(!selector.equals(""))
		   st.setString(2, decodedselector);
		rs = st.executeQuery();
	    while(rs.next())
	    {
		    datauri=rs.getString("datauri");
				if (datauri != null) {
					// Returns the part after the first comma of the first non-null datauri, i.e.
					// the payload of a data URI such as "data:image/png;base64,AAA". A value with
					// no comma throws and yields null.
					return datauri.split(",")[1];
		    }		  
	    }
		  return null;
		}
	  catch(Exception e)
	  {
		  Log.stackTraceLog(className, "getURIData", "", "", "Exception:", e);
		  return null;
	  }
	  finally
	  {
		   NTQueryUtils.closeDBResources(conn,st,rs);
	  }
	}

  /**
   * Anchors each test case's images on the sheet, one image per cell, read as PNG.
   */
  void insertImage(Workbook workbook, String sheetName, String tcid)
	{
	  Log.debugLog(className, "insertImage", "", "", "method start");

    Sheet sheet = workbook.getSheet(sheetName);
    int rowId=0;
    HashMap<String,List<String>> imgMap=getImageData(tcid);

		int sheetrowid;
	// tcids are processed in list order. For example, with "5,9", the third image of tcid 9 sits
	// on row 2, spanning columns 9 to 10.
	for (String t : tcid.split(",")) {
		List<String> l = imgMap.get(t);
			
		// Rows start at 1, below the header, and follow the order of the tcid list. A tcid with a
		// null list is skipped but still uses up its row.
		sheetrowid = rowId + 1;
		
		if (l == null) {
			rowId++;
			continue;
		}
			
    	// Image i goes into column i+7, and a null entry leaves its column empty.
    	for(int i=0; i<l.size(); i++)
    	{
				if (l.get(i) != null) {
					byte[] bdata = DatatypeConverter.parseBase64Binary(l.get(i));

					int pictureIdx = workbook.addPicture(bdata, Workbook.PICTURE_TYPE_PNG);
		
			     	CreationHelper helper = workbook.getCreationHelper();
		  	    	Drawing drawing = sheet.createDrawingPatriarch();
	
		    	  	ClientAnchor anchor = helper.createClientAnchor();
		        	anchor.setCol1(i+7);
		        	anchor.setCol2(i+8);
		        	
		        	anchor.setRow1(sheetrowid);
					    anchor.setRow2(sheetrowid+1);
			
							drawing.createPicture(anchor, pictureIdx);
							// 5120 is in 1/256-character units, so column 1 becomes 20 characters
							// wide.
							sheet.setColumnWidth(1, 5120);

					}
		  }
			rowId++;
	  }
  }

	  
  /**
   * The fileName argument is used as a sheet name. This wraps the workbook in a new transformer
   * and requires the template to yield at least one comment area. It adds images to that sheet and
   * writes the whole workbook to the fixed comparisonreport.xlsx. Exceptions are caught and
   * logged.
   */
  private void export(Workbook workbook, String fileName, String tcid) throws IOException, InvalidFormatException 
  {
    Log.debugLog(className, "export", "", "", "Method Start ");
    try
    {
	  PoiTransformer transformer = PoiTransformer.createSxssfTransformer(workbook);
	 
	  AreaBuilder areaBuilder = new XlsCommentAreaBuilder(transformer);
    List<Area> xlsAreaList = areaBuilder.build();
	  Area xlsArea = xlsAreaList.get(0);
  
			if (this.exportImageFlag && !tcid.equals("")) //tcid Not Null, Image inserted
				this.insertImage(transformer.getWorkbook(), fileName, tcid);
      
      OutputStream os = new FileOutputStream(Config.getWorkEnvPath() + "/webapps/nettest/samples/"+"comparisonreport.xlsx");
	    transformer.getWorkbook().write(os);
      os.close();
    }
    catch(Exception e)
    {
      Log.stackTraceLog(className, "export", "", "", "Exception: ", e );
    }
  }
	/**
	 * Adds two-way internal links on the first sheet of filePath between the summary cells in row
	 * 5 and the heading row of each section. It always returns true: file errors are caught and
	 * logged, but a malformed js string throws before the try.
	 */
	public boolean sethyperlink(String filePath,String js)
	{

		JsonParser parser=new JsonParser();
		JsonElement json=	parser.parse(js);
		// Each section heading row (1-based) comes from the previous sections' sizes. The executed
		// section starts after 15 fixed rows, and each later section adds 3 more rows. For
		// example, executed 4 gives 20, then executing 2 gives 25 and pending 0 gives 28.
		int count=json.getAsJsonObject().get("collections").getAsJsonArray().get(0).getAsJsonObject().get("executed").getAsJsonArray().size()+15+1;

		int count2=json.getAsJsonObject().get("collections").getAsJsonArray().get(0).getAsJsonObject().get("executing").getAsJsonArray().size()+count+3;
		
		int count3=json.getAsJsonObject().get("collections").getAsJsonArray().get(0).getAsJsonObject().get("pending").getAsJsonArray().size()+count2+3;
		
		int count4=json.getAsJsonObject().get("collections").getAsJsonArray().get(0).getAsJsonObject().get("passed").getAsJsonArray().size()+count3+3;
		
		int count5=json.getAsJsonObject().get("collections").getAsJsonArray().get(0).getAsJsonObject().get("failed").getAsJsonArray().size()+count4+3;
		
		int count6=json.getAsJsonObject().get("collections").getAsJsonArray().get(0).getAsJsonObject().get("completed").getAsJsonArray().size()+count5+3;
		
		//xlsx
		try {
			Workbook workbook = WorkbookFactory.create(new FileInputStream(new File(filePath)));
			Sheet createSheet = workbook.getSheetAt(0);

			CreationHelper createHelper = workbook.getCreationHelper();

			Cell cell,cell0,cell1,cell2,cell3,cell4,cell5;
			cell =createSheet.getRow(4).getCell(4);
			cell0 =createSheet.getRow(5).getCell(0);
			cell1 =createSheet.getRow(4).getCell(8);
			 cell2 =createSheet.getRow(4).getCell(12);
			 cell3 =createSheet.getRow(4).getCell(16);
			 cell4 =createSheet.getRow(4).getCell(20);
			 cell5 =createSheet.getRow(4).getCell(24);

			 // getRow is zero-based, so countN-1 selects the 1-based row countN that the matching
			 // "A"+countN link points to.
			 Cell cell30 =createSheet.getRow(count2-1).getCell(0);
			 Cell cell31 =createSheet.getRow(count3-1).getCell(0);
			 Cell cell32 =createSheet.getRow(count4-1).getCell(0);
			 Cell cell33 =createSheet.getRow(count5-1).getCell(0);
			 Cell cell34 =createSheet.getRow(count-1).getCell(0);
			Cell cell22 =createSheet.getRow(count6-1).getCell(0);

			XSSFHyperlink link = (XSSFHyperlink) createHelper.createHyperlink(2);
			link.setAddress("'Sheet1'!executed");

			XSSFHyperlink link1 = (XSSFHyperlink) createHelper.createHyperlink(2);
			link1.setAddress("'Sheet1'!A"+count2);

			XSSFHyperlink link2 = (XSSFHyperlink) createHelper.createHyperlink(2);
			link2.setAddress("'Sheet1'!A"+count3);

			XSSFHyperlink link3 = (XSSFHyperlink) createHelper.createHyperlink(2);
			link3.setAddress("'Sheet1'!A"+count);

			XSSFHyperlink link4 = (XSSFHyperlink) createHelper.createHyperlink(2);
			link4.setAddress("'Sheet1'!A"+count4);
			
			XSSFHyperlink link5 = (XSSFHyperlink) createHelper.createHyperlink(2);
			link5.setAddress("'Sheet1'!A"+count5);

			XSSFHyperlink link6 = (XSSFHyperlink) createHelper.createHyperlink(2);
			link6.setAddress("'Sheet1'!A"+count6);

XSSFHyperlink link10 = (XSSFHyperlink) createHelper.createHyperlink(2);
			link10.setAddress("'Sheet1'!I5");

            XSSFHyperlink link11 = (XSSFHyperlink) createHelper.createHyperlink(2);
			link11.setAddress("'Sheet1'!M5");

XSSFHyperlink link12 = (XSSFHyperlink) createHelper.createHyperlink(2);
			link12.setAddress("'Sheet1'!Q5");

XSSFHyperlink link13 = (XSSFHyperlink) createHelper.createHyperlink(2);
			link13.setAddress("'Sheet1'!U5");

XSSFHyperlink link14 = (XSSFHyperlink) createHelper.createHyperlink(2);
			link14.setAddress("'Sheet1'!E5");

XSSFHyperlink link15 = (XSSFHyperlink) createHelper.createHyperlink(2);
			link15.setAddress("'Sheet1'!Y5");
			// A6 links to the name "executed". E5, I5, M5, Q5, U5 and Y5 link down to the
			// executed, executing, pending, passed, failed and completed headings, and each
			// heading links back to its cell.
			cell0.setHyperlink(link);
			cell.setHyperlink(link3);
			cell1.setHyperlink(link1);
			cell2.setHyperlink(link2);
			cell3.setHyperlink(link4);
			cell4.setHyperlink(link5);
			cell30.setHyperlink(link10);
			cell31.setHyperlink(link11);
			cell32.setHyperlink(link12);
			cell33.setHyperlink(link13);
			cell34.setHyperlink(link14);
			cell5.setHyperlink(link6);
			cell22.setHyperlink(link15);

			FileOutputStream out = new FileOutputStream(new File(
					filePath));
			workbook.write(out);
			out.close();
		} catch (Exception e) {
			Log.stackTraceLog(className,"readJsonData","","","Exception : ",e);
		}
		return true;
	}
	 

}
