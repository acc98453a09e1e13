/*
 * Apache POI and JXLS helpers for Excel reports: filling a template with data, renaming or
 * removing sheets by name, reformatting a sheet's first two columns for line breaks and widths,
 * and copying one sheet's cells and styles into another workbook. processTemplate reads a
 * template, expands its comment-defined JXLS area and writes the result to a separate file.
 * setExcelWordWrap edits a file in place. Apart from removeSheet and setSheetName, failures are
 * caught and logged through Log.
 */
package com.dorrerio.nettest.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.poi.openxml4j.exceptions.InvalidFormatException;
import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.CellType;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.ss.usermodel.WorkbookFactory;
import org.apache.poi.xssf.usermodel.XSSFCell;
import org.apache.poi.xssf.usermodel.XSSFCellStyle;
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

public class NTReportUtils {
  
  private static String className = "NTReportUtils";

  /**
   * Reads the template at sourcePath, builds JXLS areas from its cell comments through a streaming
   * POI transformer, and applies only the first area at anchorCell (for example "A1"), with the
   * list bound as "data". Any existing targetPath is deleted, the template's "Sheet1" is removed,
   * and the transformer's workbook is written to targetPath. Despite the throws clause, exceptions
   * are logged here and not rethrown; if no sheet is named "Sheet1", the removal throws and
   * nothing is written.
   */
  public static void processTemplate(List<Object> data, String sourcePath, String targetPath, String anchorCell) throws IOException, InvalidFormatException 				
  {
    Log.debugLog(className, "processTemplate", "", "", "Method Start " + data);
	  Workbook xssfWorkbook = null;
    try{
	    File xls = new File(sourcePath);
	    InputStream is = new FileInputStream(xls);
		  //using WorkbookFactory for Excel 2007 template file (Office XML).
	    xssfWorkbook = WorkbookFactory.create(is);
		  //set SXSSFWorkbook
	    PoiTransformer transformer = PoiTransformer.createSxssfTransformer(xssfWorkbook);
	    // The builder returns a raw list, so the first area is cast; a template with no area
	    // comment makes get(0) throw.
	    List areaList = ((AreaBuilder) new XlsCommentAreaBuilder(transformer)).build();
	    Area xlsArea = (Area)areaList.get(0);
	    Context context = new PoiContext();
	    context.putVar("data", data);
	    // anchoring - where the xls output is placed
	    xlsArea.applyAt((CellRef)new CellRef(anchorCell), context);
      File outFile=new File(targetPath);
      if(outFile.exists()){
        outFile.delete();
        Log.debugLog(className, "processTemplate", "", "", "Deleted File: " + outFile.getName());
      }
      xssfWorkbook.removeSheetAt(xssfWorkbook.getSheetIndex("Sheet1"));
      OutputStream os = new FileOutputStream(targetPath);
	    ((PoiTransformer)transformer).getWorkbook().write(os);
      is.close();
  	  os.close();
    }catch(Exception e){
      Log.stackTraceLog(className, "processTemplate", "", "", "Exception: ", e);
    }
   
  }
  /**
   * An unknown name gives index -1, and nothing here checks or catches that before removeSheetAt.
   */
  public static void removeSheet(Workbook xssfWorkbook, String deleteSheet){
    xssfWorkbook.removeSheetAt(xssfWorkbook.getSheetIndex(deleteSheet));
  }
  /**
   * As with removeSheet, an unknown oldSheetName passes index -1 on unchecked.
   */
  public static void setSheetName(Workbook xssfWorkbook, String oldSheetName, String newSheetName){
    xssfWorkbook.setSheetName(xssfWorkbook.getSheetIndex(oldSheetName),newSheetName);
  }

  /*This method set text wrap according to column data,it can be used only for excel 2007 version. */
  public static boolean setExcelWordWrap(String inputFilePath, int rows, String sheetName, int  colums){
    FileInputStream  fip = null;
    try{
      File file = new File(inputFilePath);
      fip = new FileInputStream(file);
      XSSFWorkbook workbook = new XSSFWorkbook(fip);
      XSSFSheet sheet = workbook.getSheet(sheetName);
      Cell replyCell = null;
    Cell replyCell1 = null;
      String data = null;
      int data1 = 0;
      String test = null;
     
      for(int i = 0; i <= rows; i++)
      { 

        if(sheet.getRow(i) != null){
          replyCell = sheet.getRow(i).getCell(0);
          replyCell1 = sheet.getRow(i).getCell(1);
        
          if(String.valueOf(replyCell.getCellType())=="NUMERIC"){
              data1 = (int)replyCell.getNumericCellValue();
          }else
              data = replyCell.getStringCellValue();
          
          if(replyCell1 != null && replyCell1.getCellType() == CellType.STRING){
          // The pattern matches the literal text \n, or a literal \r\n or \r followed by any one
          // character and a space; each match becomes a real newline. Non-string cells in column 1
          // are left untouched.
          replyCell1.setCellValue(replyCell1.getStringCellValue().replaceAll("\\\\r\\\\n. |\\\\r. |\\\\n", "\n"));
          }
      
          if(String.valueOf(replyCell.getCellType())=="NUMERIC")
            replyCell.setCellValue(data1);
          else
            replyCell.setCellValue(data.replaceAll("\\\\r\\\\n. |\\\\r. |\\\\n", "\n"));
          // A height of -1 drops any custom row height, so the row falls back to the sheet default
          // instead of keeping a fixed size for the rewrapped text.
          sheet.getRow(i).setHeight((short)-1);
        }
      }  
    for(int k=0; k < colums ; k++)
      sheet.autoSizeColumn(k);
          
      // Overwrites inputFilePath; the input stream opened from the same path is closed afterwards
      // in finally.
      try (FileOutputStream fos = new FileOutputStream(new File(inputFilePath))) {
        workbook.write(fos);
      }
      return true;
    }catch(Exception e){
      Log.stackTraceLog(className, "setExcelWordWrap", "", "", "Exception", e);
      return false;
    }finally{
      if(fip != null){
        try{
          fip.close();
        }catch(IOException ioe){
          Log.stackTraceLog(className, "setExcelWordWrap", "", "", "Exception", ioe);
        }
      }
    }
}
  
  /*This method take source sheet and add to new excel*/ 
  public static void addSheet(XSSFSheet myWorkSheet, XSSFSheet existingSheet, XSSFWorkbook wb, String name) {
    XSSFRow sourceRow = null;
    XSSFRow newRow = null;
    XSSFCell newCell = null;
    XSSFCell sourceCell = null;
    XSSFSheet newSheet = wb.createSheet(name);
    // Map to keep track of the converted styles
    Map<Integer, XSSFCellStyle> styleMap = new HashMap<Integer, XSSFCellStyle>();
    try{  
    for (int j = existingSheet.getFirstRowNum(); j <= existingSheet.getLastRowNum(); j++) {
      sourceRow = existingSheet.getRow(j);
      if (sourceRow == null)
        continue;
      // Rows keep their source index, so gaps in the source stay gaps in the copy.
      newRow = newSheet.createRow(j);
      for (int i = sourceRow.getFirstCellNum(); i < sourceRow.getLastCellNum(); i++) 
      {
        sourceCell = sourceRow.getCell(i);
        if (sourceCell == null)
          continue;
        newCell = newRow.createCell(i);
        // A style object can only be reused when both cells belong to the same workbook; otherwise
        // it is cloned into wb.
        if(sourceCell.getSheet().getWorkbook() == newCell.getSheet().getWorkbook()) 
        {
          newCell.setCellStyle(sourceCell.getCellStyle());
        }
        else{
        // Clones are cached by the source style's hashCode, so source cells sharing one style
        // reuse a single new style instead of creating one per cell.
        int stHashCode = sourceCell.getCellStyle().hashCode();
        XSSFCellStyle newCellStyle = styleMap.get(stHashCode);
        if(newCellStyle == null)
        {
          newCellStyle = newCell.getSheet().getWorkbook().createCellStyle();
          newCellStyle.cloneStyleFrom(sourceCell.getCellStyle());
          styleMap.put(stHashCode, newCellStyle);
        }
        newCell.setCellStyle(newCellStyle);
        } 
          if (sourceCell.getCellType() == CellType.NUMERIC) 
            newCell.setCellValue(sourceCell.getNumericCellValue()); 
          if (sourceCell.getCellType() == CellType.FORMULA) 
            newCell.setCellFormula(sourceCell.getCellFormula());
          if (sourceCell.getCellType() == CellType.STRING) 
            newCell.setCellValue(sourceCell.getStringCellValue()); 
          if (sourceCell.getCellType() == CellType.BOOLEAN)
            newCell.setCellValue(sourceCell.getBooleanCellValue()); 
          if (sourceCell.getCellType() == CellType.ERROR) 
            newCell.setCellErrorValue(sourceCell.getErrorCellValue());
      }
      
    }
    }
    catch(Exception e){
      Log.stackTraceLog(className, "addSheet","","","Exception", e);  
    }
    }
  public static void main(String[] args) {
  
  }
}
