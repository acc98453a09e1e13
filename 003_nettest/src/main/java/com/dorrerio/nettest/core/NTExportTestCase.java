/*
 * Builds Excel report files for test-case collections described by a JSON request, using jxls to
 * render rows into a copy of a template workbook and Apache POI to edit the results. createXLS
 * drives the flow: getDataList turns each JSON array into DTOs and refills the tcidList field,
 * which is read back through getTcidListToExport before the next getDataList call. For comparison
 * reports, up to three temporary workbooks are rendered and mergeFile copies their sheets into one
 * file. When images are requested, getImageData, parseSequence and getURIData fetch base64
 * screenshots from the database for insertImage to anchor beside each row.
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

import org.apache.poi.common.usermodel.Hyperlink;
import org.apache.poi.common.usermodel.HyperlinkType;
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

/**
 * Holds per-request options (the image flag and limit) and the tcid list between calls, so one
 * instance carries state from createXLS into every helper it calls.
 */
public class NTExportTestCase {

  /**
   * Class label passed to every Log call.
   */
  private static String className = "NTExportTestCase";
  private String destFilePath = "";
  /**
   * Page name to page id, built once from NetTest.loadPageMetaData by inverting its id-to-name
   * map, then reused by parseSequence for every later lookup on this instance.
   */
  private HashMap<String, Integer> pageMap = null;
  /**
   * Raw id-to-name page map kept from that single load.
   */
  private HashMap<Integer, String> getPageMeteData = null;
  private NetTest nt = new NetTest();
  /**
   * Comma-separated tcids from the latest getDataList call, limited to the first exportImageLimit
   * rows; empty when image export is off.
   */
  private String tcidList = "";
  /**
   * Set by createXLS when insertImage is "on"; nothing in this class sets it back to false, so it
   * also applies to later calls on the same instance.
   */
  private boolean exportImageFlag = false;
  /**
   * Row index bound (exclusive) for collecting tcids into tcidList; stays 10 unless the request
   * supplies imagelimit.
   */
  private int exportImageLimit = 10;

  /**
   * Returns the path of the finished report: comparisonreport.xlsx when filename contains
   * "comparisonreport", historyreport.xlsx for "historyreport", an empty string when it contains
   * neither, and null if any step throws. Only the first element of collections is read.
   */
  public String createXLS(String json, String filename) {
    Log.debugLog(className, "createXLS", "", "", "Method Start");
    Object instance = null;
    Object comparisonReport = null;
    JsonArray data1 = null;
    JsonArray data2 = null;
    JsonArray commonTable = null;
    try {

      JsonParser p = new JsonParser();
      JsonObject obj = (JsonObject) p.parse(json);
      JsonArray collections = obj.get("collections").getAsJsonArray();
      JsonObject o = collections.get(0).getAsJsonObject();
      if (o.get("data1") != null) {
        data1 = o.get("data1").getAsJsonArray();
      }
      if (o.get("data2") != null) {
        data2 = o.get("data2").getAsJsonArray();
      }
      if (o.get("common") != null) {
        commonTable = o.get("common").getAsJsonArray();
      }
      // imagelimit is read only when image export is on; otherwise the current limit stays.
      if (o.get("insertImage") != null) {

        if (o.get("insertImage").getAsString().equals("on")) {
          exportImageFlag = true;
        }

        if (exportImageFlag) {
          exportImageLimit = o.get("imagelimit").getAsInt();
        }

      }
      // filter is required; its first object supplies the optional header1 and header2 strings
      // passed into the DTOs, and missing keys leave them empty.
      JsonArray filter = o.get("filter").getAsJsonArray();

      String header1 = "";
      String header2 = "";

      if (filter.get(0).getAsJsonObject().get("header1") != null) {
        header1 = filter.get(0).getAsJsonObject().get("header1").getAsString();
      }
      if (filter.get(0).getAsJsonObject().get("header2") != null) {
        header2 = filter.get(0).getAsJsonObject().get("header2").getAsString();
      }

      String fileName = "";
      // All templates, temporary parts and output files live in this fixed folder under the
      // working environment.
      String filePath = Config.getWorkEnvPath() + "/webapps/nettest/samples/";
      String destinationPath = "";
      int fileCount = 0;

      Log.debugLog(className, "createXLS", "", "", "filename: " + filename);


      // Each of the three arrays is rendered alone into its own temporary workbook on Sheet2, and
      // each tcid list is read straight after its getDataList call because the next call clears
      // the shared field.
      if (filename.contains("comparisonreport")) {
        String startCellForSecondSheet = "Sheet2!A1";
        String startCellForThirdSheet = "Sheet3!A1";
        String startCellForFourSheet = "Sheet4!A1";
        String tcidData1 = "";
        String tcidData2 = "";
        String tcidData3 = "";

        // getDataList returns null only when it fails, so a failed array is left out and fileCount
        // stays lower.
        List<CollectionEntryDTO> data1List = getDataList(data1, header1);
        tcidData1 = getTcidListToExport();
        if (data1List != null) {
          fileName = filePath + "comparisonreport1.xlsx";
          processTemplate(data1List, fileName, startCellForSecondSheet, tcidData1);
          setWordWrap(fileName, data1List.size(), "Sheet2");
          fileCount++;
        }

        // Two five-second waits here plus one inside mergeFile make a comparison report take at
        // least fifteen seconds.
        Thread.sleep(5000);

        List<CollectionEntryDTO> data2List = getDataList(data2, header2);

        tcidData2 = getTcidListToExport();
        if (data2List != null) {
          fileName = filePath + "comparisonreport2.xlsx";
          processTemplate(data2List, fileName, startCellForSecondSheet, tcidData2);
          setWordWrap(fileName, data2List.size(), "Sheet2");
          fileCount++;
        }

        Thread.sleep(5000);

        // The common table is built with header2 as well.
        List<CollectionEntryDTO> commonTableList = getDataList(commonTable, header2);

        tcidData3 = getTcidListToExport();

        if (commonTableList != null) {
          fileName = filePath + "comparisonreport3.xlsx";
          processTemplate(commonTableList, fileName, startCellForSecondSheet, tcidData3);
          setWordWrap(fileName, commonTableList.size(), "Sheet2");
          fileCount++;
        }

        destinationPath = filePath + "comparisonreport.xlsx";
        // With no temporary part built, the merge is skipped and the path is returned unchanged.
        if (fileCount < 1) {
          return destinationPath;
        }

        // tcidData1 is passed too, but mergeFile only redoes images for the second and third
        // lists; addSheet copies cell values and styles but not pictures, so Sheet3 and Sheet4
        // need their images added again, while Sheet2 of the first part already got them in
        // processTemplate.
        mergeFile(destinationPath, tcidData1, tcidData2, tcidData3);
        Log.debugLog(className, "createXLS", "", "", "File Merged successfully");
      }

      // History reports render only data2 and write straight to the final file without a merge; if
      // getDataList returns null, data2List.size() throws and the outer catch makes createXLS
      // return null.
      if (filename.contains("historyreport")) {
        destinationPath = filePath + "historyreport.xlsx";
        String startCellForSecondSheet = "Sheet2!A1";
        List<CollectionEntryDTO> data2List = getDataList(data2, header2);
        processTemplate(data2List, destinationPath, startCellForSecondSheet, getTcidListToExport());
        setWordWrap(destinationPath, data2List.size(), "Sheet2");

      }

      return destinationPath;
    } catch (Exception e) {
      Log.stackTraceLog(className, "createXLS", "", "", "Exception: ", e);
    }
    return null;
  }

  /**
   * Renders the list into a copy of the template starting at the given cell and writes it to
   * fileName. Any existing file at that path is deleted first. Errors are logged and rethrown as
   * an IOException.
   */
  private void processTemplate(List<CollectionEntryDTO> listUsers, String fileName, String begin, String tcidList) throws IOException,
          InvalidFormatException {
    // Each call reopens the same history template, so all comparison parts and the history report
    // share one layout; the tcidList parameter, not the field, decides which images go in.
    Log.debugLog(className, "processTemplate", "", "", "Method Start ");
    try {

      String tempPath = Config.getWorkEnvPath() + "/webapps/nettest/samples/historyreporttemplate.xlsx";
      File file = new File(tempPath);

      // open template file as input stream
      InputStream templateInputStream = new FileInputStream(file);

      // create Workbook instance for xlsx file
      Workbook wb = WorkbookFactory.create(templateInputStream);

      // create Transformer that writes directly SXSSFWorkbook (writes rows on the fly)
      PoiTransformer transformer = PoiTransformer.createSxssfTransformer(wb);

      AreaBuilder areaBuilder = new XlsCommentAreaBuilder(transformer);

      // you can build all jx areas at initialization time
      List<Area> xlsAreaList = areaBuilder.build();
      // we have only one spreadsheet area on template
      Area xlsArea = xlsAreaList.get(0);

      // create .xls data context
      Context context = new PoiContext();
      // assign list of entries to data context variable "data"
      Log.debugLog(className, "processTemplate", "", "", "Method Start " + "data- " + new Gson().toJson(listUsers));
      // The template's jxls commands refer to this list under the name "data".
      context.putVar("data", listUsers);
      // render template filling it with data from data context
      CellRef begincelref = new CellRef(begin);
      // The begin reference, such as "Sheet2!A1", picks the sheet and top-left cell where rendered
      // rows start.
      xlsArea.applyAt(begincelref, context);

      File f = new File(fileName);

      if (f.exists()) {
        f.delete();
        Log.debugLog(className, "processTemplate", "", "", "Deleted File: " + f.getName());
      }

      // Images are inserted only when export is on and at least one tcid was collected; they go on
      // Sheet2 beside the rendered rows.
      if (exportImageFlag) {
        if (!tcidList.equals("")) {
          insertImage(transformer.getWorkbook(), "Sheet2", tcidList);

        }
      }

      // Sheet1 is dropped from the template workbook before writing; mergeFile and setWordWrap
      // later look for Sheet2 by name.
      int id = wb.getSheetIndex("Sheet1");
      wb.removeSheetAt(id);
      OutputStream fileOs = new FileOutputStream(fileName);
      // The rendered result lives in the transformer's workbook, so that is what gets written, not
      // wb directly.
      transformer.getWorkbook().write(fileOs);
      templateInputStream.close();
      fileOs.close();

    } catch (Exception e) {
      Log.stackTraceLog(className, "processTemplate", "", "", "Exception: ", e);
      throw new IOException(e);
    }
  }

  /**
   * Combines the temporary comparison parts into comparisonreport.xlsx: the first existing part
   * keeps its Sheet2, the Sheet2 of the other parts is copied in as Sheet3 and Sheet4, and images
   * and wrapping are then redone for the copies. Returns false after logging any exception; the
   * temporary parts are deleted only on success.
   */
  boolean mergeFile(String sourceFile, String tcidList1, String tcidList2, String tcidList3) {
    Log.debugLog(className, "mergeFile", "", "", "Method Start");
    FileInputStream fis1 = null;
    FileInputStream fis2 = null;
    FileInputStream fis3 = null;
    XSSFWorkbook firstWorkbook = null, secondWorkbook = null, workbook3 = null;
    XSSFSheet firstSheet = null, secondSheet = null, thirdSheet = null;
    String filePath = Config.getWorkEnvPath() + "/webapps/nettest/samples/";
    try {
      // The output path is fixed here; sourceFile is only used later to reopen what was written,
      // so both must name the same file.
      File fis = new File(filePath + "comparisonreport.xlsx");
      if (fis.exists()) {
        fis.delete();
        fis.createNewFile();
      }

      File file1 = new File(filePath + "comparisonreport1.xlsx");

      File file2 = new File(filePath + "comparisonreport2.xlsx");
      File file3 = new File(filePath + "comparisonreport3.xlsx");
      if (file1.exists()) {
        fis1 = new FileInputStream(file1);
        firstWorkbook = new XSSFWorkbook(fis1);
        firstSheet = firstWorkbook.getSheet("Sheet2");
      }

      if (file2.exists()) {
        fis2 = new FileInputStream(file2);
        secondWorkbook = new XSSFWorkbook(fis2);
        secondSheet = secondWorkbook.getSheet("Sheet2");
      }

      if (file3.exists()) {
        fis3 = new FileInputStream(file3);
        workbook3 = new XSSFWorkbook(fis3);
        thirdSheet = workbook3.getSheet("Sheet2");
      }

      // The first available workbook becomes the merge target: if file1 is missing, file2's
      // workbook is used, and if both are missing, file3's.
      if (firstWorkbook == null) {
        firstWorkbook = secondWorkbook;
        firstSheet = secondSheet;
      }

      if (firstWorkbook == null && secondWorkbook == null) {
        firstWorkbook = workbook3;
        firstSheet = thirdSheet;
      }

      // When the target is file2's workbook, secondSheet is copied into its own workbook, which
      // addSheet handles by sharing styles; a missing source sheet still yields an empty Sheet3 or
      // Sheet4.
      addSheet(firstSheet, secondSheet, firstWorkbook, "Sheet3");
      Thread.sleep(5000);
      addSheet(firstSheet, thirdSheet, firstWorkbook, "Sheet4");

      if (!fis.exists()) {
        fis.createNewFile();
      }

      FileOutputStream fileOS = new FileOutputStream(fis);

      firstWorkbook.write(fileOS);

      File fileOutPut = new File(sourceFile);
      // The merged file is reopened so export can place pictures on the copied sheets.
      Workbook workbook = WorkbookFactory.create(new FileInputStream(fileOutPut));

      // Both export calls write the same workbook object to the same path, so the second write
      // also keeps the images added by the first.
      if (!tcidList2.equals("")) {
        export(workbook, "Sheet3", tcidList2);
      }

      if (!tcidList3.equals("")) {
        export(workbook, "Sheet4", tcidList3);
      }

      // The row count for wrapping is the number of tcids in the list, not the number of rows; for
      // "11,12" it is 2, so rows 0 to 2 are processed, and an empty list still gives 1 because
      // "".split(",") has one element.
      setWordWrap(filePath + "comparisonreport.xlsx", tcidList2.split(",").length, "Sheet3");
      setWordWrap(filePath + "comparisonreport.xlsx", tcidList3.split(",").length, "Sheet4");

      // Temporary parts are deleted only after the merged file is written, so an exception earlier
      // leaves them on disk.
      if (file1.exists()) {
        file1.delete();
      }
      if (file2.exists()) {
        file2.delete();
      }
      if (file3.exists()) {
        file3.delete();
      }

      fileOS.close();
      if (fis1 != null) {
        fis1.close();
      }

      if (fis2 != null) {
        fis2.close();
      }

      if (fis3 != null) {
        fis3.close();
      }

      return true;
    } catch (Exception e) {
      Log.stackTraceLog(className, "mergeFile", "", "", "Exception", e);
      return false;
    }
  }

  /**
   * Creates sheetName in xwb2 and copies every non-empty row and cell of sourceSheet into it at
   * the same row and column, with value and style. firstSheet is read outside the try, so it must
   * be non-null; errors inside the copy are logged and leave a partly filled sheet.
   */
  public void addSheet(XSSFSheet firstSheet, XSSFSheet sourceSheet, XSSFWorkbook xwb2, String sheetName) {
    XSSFSheet secondSheet = xwb2.createSheet(sheetName);
    // Styles cloned from another workbook, keyed by the source style's hash code, so each distinct
    // style is created once in the target rather than once per cell.
    Map<Integer, XSSFCellStyle> styleMap = new HashMap<>();

    int j = firstSheet.getLastRowNum();
    try {
      // Copy every row of the source sheet
      for (int i = sourceSheet.getFirstRowNum(); i <= sourceSheet.getLastRowNum(); i++) {
        XSSFRow sheetRow = sourceSheet.getRow(i);
        if (sheetRow == null) {
          continue;
        }
        // create the same row in the new sheet
        XSSFRow newRow = secondSheet.createRow(i);

        // Copy every cell of the current source row
        for (int k = sheetRow.getFirstCellNum(); k < sheetRow.getLastCellNum(); k++) {
          //Create New Cell for each one of the cells in the new sheet row
          XSSFCell oldCell = sheetRow.getCell(k);
          if (oldCell == null) {
            continue;
          }
          XSSFCell newCell = newRow.createCell(k); //Copy the cell style of the source cell to the newly created cell
          // A style can be reused directly only within its own workbook; across workbooks it must
          // be cloned into the target first.
          if (oldCell.getSheet().getWorkbook() == newCell.getSheet()
                  .getWorkbook()) {
            newCell.setCellStyle(oldCell.getCellStyle());
          } else {
            int stHashCode = oldCell.getCellStyle().hashCode();
            XSSFCellStyle newCellStyle = styleMap.get(stHashCode);
            if (newCellStyle == null) {
              newCellStyle = newCell.getSheet().getWorkbook()
                      .createCellStyle();
              newCellStyle.cloneStyleFrom(oldCell.getCellStyle());
              styleMap.put(stHashCode, newCellStyle);
            }
            newCell.setCellStyle(newCellStyle);
          }

          //Copy the value of the source cell to the new cell
          switch (String.valueOf(oldCell.getCellType())) {
            // Labels are compared with the text form of the cell type POI reports for the source
            // cell.
            case "STRING":
              newCell.setCellValue(oldCell.getStringCellValue());
              break;
            // This label reads the cell as a string; if that read throws, the exception is logged
            // and the new cell stays empty.
            case "1":
              try {
                newCell.setCellValue(String.valueOf(oldCell.getStringCellValue()));

              } catch (Exception e) {
                Log.stackTraceLog(className, "addSheet", "", "", "Exception", e);
              }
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
            case "NUMERIC":
              newCell.setCellValue(oldCell.getNumericCellValue());
              break;
            case "BLANK":
              break;
            // Any remaining cell type is read as a number and written as text.
            default:
              newCell.setCellValue(String.valueOf(oldCell.getNumericCellValue()));
              break;
          }
        }
      }

    } catch (Exception e) {
      Log.stackTraceLog(className, "addSheet", "", "", "Exception", e);
    }

  }

  /**
   * Valid only right after getDataList, which rebuilds the field on each call.
   */
  private String getTcidListToExport() {
    return tcidList;
  }

  /**
   * Turns each JSON object into a CollectionEntryDTO, choosing the short constructor when
   * EndPageInstance is absent and the long one, which also takes header, NVSid, ScriptName and
   * both page instance numbers, when it is present. Returns null if any entry lacks a required key
   * or has the wrong type, since the exception is caught.
   */
  private List<CollectionEntryDTO> getDataList(JsonArray arr, String header) {
    Log.debugLog(className, "getDataList", "", "", "Method start");
    Object basePipelineUsecaseKeyValuePair = null;

    List<CollectionEntryDTO> UserList = new ArrayList();
    // Cleared on every call, so an earlier list is lost; callers read it through
    // getTcidListToExport before calling again.
    tcidList = "";
    try {
      if (arr != null || arr.size() != 0) {
        Log.debugLog(className, "getDataList", "", "", "arr.size(): " + arr);
        CollectionEntryDTO user = null;
        for (int i = 0; i < arr.size(); i++) {
          JsonObject obj2 = arr.get(i).getAsJsonObject();

          if (obj2.get("EndPageInstance") == null) {
            user = new CollectionEntryDTO(obj2.get("sequence").getAsString(),
                    obj2.get("completesequence").getAsString(), obj2.get("priority").getAsString(),
                    obj2.get("rule").getAsString(), obj2.get("type").getAsString(),
                    obj2.get("tcid").getAsString(), obj2.get("frequency").getAsInt());
          } else {
            user = new CollectionEntryDTO(obj2.get("sequence").getAsString(), obj2.get("completesequence").getAsString(),
                    obj2.get("priority").getAsString(), obj2.get("rule").getAsString(), obj2.get("type").getAsString(),
                    obj2.get("tcid").getAsString(), header, obj2.get("frequency").getAsInt(),
                    obj2.get("EndPageInstance").getAsInt(), obj2.get("NVSid").getAsString(), obj2.get("ScriptName").getAsString(),
                    obj2.get("StartPageInstance").getAsInt());
          }

          // Only rows with index below exportImageLimit add their tcid; with a limit of 2 and
          // tcids 11, 12, 13 the list becomes "11,12".
          if (exportImageFlag) {
            if (i < exportImageLimit) {
              tcidList += tcidList.equals("") ? obj2.get("tcid").getAsString() : "," + obj2.get("tcid").getAsString();
            }

          }

          UserList.add(user);
        }

        return UserList;
      } else
        return null;

    } catch (Exception e) {
      Log.stackTraceLog(className, "getDataList", "", "", "Exception: ", e);
    }

    return null;
  }

  /**
   * Rewrites one sheet of an existing file: rows 0 to count inclusive, a header row plus count
   * data rows, get their first two cells cleaned and their height reset, then columns 1 to 6 are
   * auto-sized. Returns false on any error, including a missing sheet, a missing cell or a
   * non-text cell in those rows; with a list of 3 entries, rows 0 to 3 are processed.
   */
  public boolean setWordWrap(String fileName, int count, String sheetName) {
    System.out.println("setWordWrap called");
    FileInputStream fis;
    try {
      fis = new FileInputStream(new File(fileName));
      XSSFWorkbook wb = new XSSFWorkbook(fis);
      XSSFSheet second = wb.getSheet(sheetName);
      Object shiftStartColumn;
      Object shiftEndColumn;

      for (int i = 0; i <= count; i++) {

        if (second.getRow(i) != null) {
          XSSFCell cellTemp = second.getRow(i).getCell(0);
          XSSFCell cellTemp2 = second.getRow(i).getCell(1);
          String sc = cellTemp.getStringCellValue();
          // The pattern matches backslash escape text stored literally in the cell and puts a real
          // line break in its place, so the text shows on separate lines.
          cellTemp2.setCellValue(cellTemp2.getStringCellValue().replaceAll("\\\\r\\\\n. |\\\\r. |\\\\n", "\n"));
          cellTemp.setCellValue(sc.replaceAll("\\\\r\\\\n. |\\\\r. |\\\\n", "\n"));

          // A height of -1 returns the row to the default height, so it grows to fit the new
          // lines.
          second.getRow(i).setHeight((short) -1);
        }

      }
      second.autoSizeColumn(1);
      second.autoSizeColumn(2);
      second.autoSizeColumn(3);
      second.autoSizeColumn(4);
      second.autoSizeColumn(5);

      second.autoSizeColumn(6);
      FileOutputStream fos = new FileOutputStream(new File(fileName));
      wb.write(fos);
    } catch (Exception e) {
      Log.stackTraceLog(className, "setWordWrap", "", "", "Exception", e);
      return false;
    }
    return true;
  }

  /**
   * Removes the three temporary comparison parts if present; failures are only logged.
   */
  private void deletePrevFile() {
    try {
      String filePath = Config.getWorkEnvPath() + "/webapps/nettest/samples/";
      File prevFile1 = new File(filePath + "comparisonreport1.xlsx");
      if (prevFile1.exists()) {
        prevFile1.delete();
      }
      File prevFile2 = new File(filePath + "comparisonreport2.xlsx");
      if (prevFile2.exists()) {
        prevFile2.delete();
      }
      File prevFile3 = new File(filePath + "comparisonreport3.xlsx");
      if (prevFile3.exists()) {
        prevFile3.delete();
      }

    } catch (Exception e) {
      Log.stackTraceLog(className, "deletePrevFile", "", "", "Exception: ", e);
    }
  }

  /**
   * Maps each tcid found in the client's test-case table to the list of base64 images for the
   * steps in its stored sequence. Returns null if the query or parsing throws; tcids with no
   * matching row are absent from the map.
   */
  public HashMap<String, List<String>> getImageData(String tcids) {
    Log.debugLog(className, "getImageData", "", "", "method start");

    Object objects = null;
    Object query = null;
    Object rs = null;

    HashMap<String, List<String>> sequenceUriMap = new HashMap<>();
    Connection con = null;
    PreparedStatement stmt = null;
    ResultSet rs1 = null;

    try {

      // The page map is loaded once per instance and inverted to name-to-id; if two ids share a
      // name, the one seen last wins.
      if (pageMap == null) {
        pageMap = new HashMap<String, Integer>();
        getPageMeteData = NetTest.loadPageMetaData();
        for (Map.Entry<Integer, String> entry : getPageMeteData.entrySet()) {
          pageMap.put(entry.getValue(), entry.getKey());
        }
      }

      // One placeholder per tcid: "11,12,abc" gives "?,?,?".
      String[] tcidValues = tcids.split(",");
      StringBuilder placeholders = new StringBuilder();
      for (int i = 0; i < tcidValues.length; i++) {
        placeholders.append(i == 0 ? "?" : ",?");
      }

      // Only the table name, built from the client id, is concatenated; every tcid value is bound
      // as a parameter.
      String sql = "select tcid, sequence from nttestcaserecord_" + Config.getClientId() + " where tcid in (" + placeholders + ") order by tcid asc";

      Log.debugLog(className, "getImageData", "", "", "query: " + sql);
      con = DBConnectionManager.getConnection();
      stmt = con.prepareStatement(sql);
      // Values are trimmed first, then bound as longs when they parse as numbers and as strings
      // otherwise.
      for (int i = 0; i < tcidValues.length; i++) {
        String value = tcidValues[i].trim();
        try {
          stmt.setLong(i + 1, Long.parseLong(value));
        } catch (NumberFormatException nfe) {
          stmt.setString(i + 1, value);
        }
      }
      rs1 = stmt.executeQuery();


      // The HashMap does not keep the query's tcid order, so insertImage sees tcids in the map's
      // own order.
      while (rs1.next()) {
        List<String> l = new ArrayList<>();
        l = parseSequence(rs1.getString("sequence"));
        sequenceUriMap.put(rs1.getString("tcid"), l);

      }

    } catch (Exception e) {
      Log.stackTraceLog(className, "getImageData", "", "", "Exception : ", e);
      sequenceUriMap = null;
    } finally {
      NTQueryUtils.closeDBResources(con, stmt, rs1);
    }
    return sequenceUriMap;
  }

  /**
   * Reads a stored sequence, a JSON array of page and element entries, and returns one base64
   * image or null per entry, in order. Returns null if the text is not such an array or an entry
   * lacks a required key.
   */
  private List<String> parseSequence(String jsonInput) {
    List<String> sequenceList = new ArrayList<>();
    String pgName = "";
    String templateId = "";
    try {
      JsonParser jsonParser = new JsonParser();

      Object obj = jsonParser.parse(jsonInput);

      JsonArray jsonArray = (JsonArray) obj;

      for (int i = 0; i < jsonArray.size(); i++) {
        JsonObject elementsObj = jsonArray.get(i).getAsJsonObject();
        String type = elementsObj.get("type").getAsString();
        if (type.equals("page")) {
          pgName = elementsObj.get("name").getAsString();
          templateId = elementsObj.get("templateId").getAsString();
          // Image keys join the page's templateId and its page id from pageMap, such as "T1_7" for
          // a page mapped to 7; a page's own image is looked up with an empty selector.
          sequenceList.add(getURIData(templateId + "_" + pageMap.get(elementsObj.get("name").getAsString()), ""));

        } else {
          // element entries belong to the last page seen
          sequenceList.add(getURIData(templateId + "_" + pageMap.get(pgName), elementsObj.get("id").getAsString()));

        }

      }

    } catch (Exception e) {
      Log.stackTraceLog(className, "parseSequence", "", "", "Exception : ", e);
      sequenceList = null;
    }
    return sequenceList;
  }

  /**
   * Looks up the stored data URI for a page key and optional selector and returns its payload, or
   * null when no row has a non-null data URI or an error occurs.
   */
  private String getURIData(String pageid, String selector) {
    Log.debugLog(className, "getURIData", "", "", "method start");
    Connection con = null;
    PreparedStatement ps = null;
    ResultSet rs = null;
    String uri = null;
    try {
      // The selector arrives URL-encoded and is decoded for the query; the empty check below still
      // uses the original text.
      String decodedStr = URLDecoder.decode(selector, "UTF-8");
      String query = "";
      // An empty selector means the page image itself, stored with a null selector, so a different
      // WHERE clause is needed instead of binding an empty string.
      if (selector.equals("")) {
        query = "select datauri from ntimagestorage_" + Config.getClientId() + " where templateid_pageid=? and selector is null";
      } else {
        query = "select datauri from ntimagestorage_" + Config.getClientId() + " where templateid_pageid=? and selector=?";
      }

      Log.debugLog(className, "getURIData", "", "", "query:" + query);
      con = DBConnectionManager.getConnection();
      ps = con.prepareStatement(query);
      ps.setString(1, pageid);
      if (!selector.equals("")) {
        ps.setString(2, decodedStr);
      }
      rs = ps.executeQuery();

      // the data URI holds the base64 image after the first comma
      while (rs.next()) {
        // The first row with a non-null value wins; returning inside the try still runs the
        // finally block, so the connection is closed.
        uri = rs.getString("datauri");
        if (uri != null) {
          String[] substring = uri.split(",");
          return substring[1];
        }
      }

    } catch (Exception e) {
      uri = null;
      Log.stackTraceLog(className, "getURIData", "", "", "Exception:", e);
    } finally {
      //close db resources
      NTQueryUtils.closeDBResources(con, ps, rs);
    }
    return uri;
  }

  /**
   * Anchors each tcid's images in its own spreadsheet row, one picture per column starting at
   * column index 7, all added as PNG. Row offsets start at 1, below the header row, and follow the
   * map's iteration order.
   */
  void insertImage(Workbook wb, String sheetName, String tcids) {
    Sheet sheet = null;
    Log.debugLog(className, "insertImage", "", "", "method start");

    sheet = wb.getSheet(sheetName);

    HashMap<String, List<String>> sequenceUriMap = getImageData(tcids);

    // Row counter; advances once per tcid whose image list is non-null.
    int aa = 0;

    for (String key : sequenceUriMap.keySet()) {
      List<String> uri = sequenceUriMap.get(key);
      if (uri == null) {
        continue;
      }
      for (int i = 0; i < uri.size(); i++) {
        // A null image leaves its column empty because i still advances; the third image of the
        // second tcid spans columns 9 to 10 and rows 2 to 3.
        if (uri.get(i) != null) {

          int pictureIdx = wb.addPicture(DatatypeConverter.parseBase64Binary(uri.get(i)), Workbook.PICTURE_TYPE_PNG);
          CreationHelper helper = wb.getCreationHelper();
          Drawing drawing = sheet.createDrawingPatriarch();
          ClientAnchor anchor = helper.createClientAnchor();
          anchor.setCol1(i + 7);
          anchor.setCol2(i + 8);
          anchor.setRow1(aa + 1);
          anchor.setRow2(aa + 2);
          drawing.createPicture(anchor, pictureIdx);
          // Width 5120 is in 1/256ths of a character, so column 1 becomes 20 characters wide.
          sheet.setColumnWidth(1, 5120);

        }
      }

      aa++;
    }
  }

  /**
   * Adds images to one sheet of an already open workbook and writes it to the fixed
   * comparisonreport.xlsx path, whatever file the workbook came from. Exceptions are logged and
   * not rethrown.
   */
  private void export(Workbook workbook, String sheetname, String tcidsList) throws IOException, InvalidFormatException {
    Log.debugLog(className, "export", "", "", "Method Start ");
    try {

      // create Transformer that writes directly SXSSFWorkbook (writes rows on the fly)
      PoiTransformer transformer = PoiTransformer.createSxssfTransformer(workbook);
      AreaBuilder areaBuilder = new XlsCommentAreaBuilder(transformer);

      // you can build all jx areas at initialization time
      List<Area> xlsAreaList = areaBuilder.build();
      // we have only one spreadsheet area on template
      Area xlsArea = xlsAreaList.get(0);

      // Pictures are added through the transformer's workbook, and that same workbook is what gets
      // written.
      if (exportImageFlag) {
        if (!tcidsList.equals("")) {
          insertImage(transformer.getWorkbook(), sheetname, tcidsList);
        }
      }
      OutputStream fileOs = new FileOutputStream(Config.getWorkEnvPath() + "/webapps/nettest/samples/comparisonreport.xlsx");
      transformer.getWorkbook().write(fileOs);
      fileOs.close();

    } catch (Exception e) {
      Log.stackTraceLog(className, "export", "", "", "Exception: ", e);
    }

  }

  /**
   * Adds two-way navigation to the first sheet: summary cells in row 5 link to the first cell of
   * each section, and that cell links back to its summary cell. Returns true in every case;
   * failures appear only in the log.
   */
  public boolean sethyperlink(String fileName, String json) {

    JsonParser p = new JsonParser();
    JsonElement element = p.parse(json);
    // Section positions are 1-based sheet rows derived from the section sizes in the JSON; the
    // executed section starts at row 15.
    int executionDataRow = 15;

    int firstRow = 15, firstEnd = 0, secondRow = 0, secondEnd = 0, thirdRow = 0, thirdEnd = 0, fourthRow = 0, fourthEnd = 0, lastRow = 0, lastEnd = 0, headerRow = 0, headerEnd = 0, completedRow = 0;

    firstRow = executionDataRow;
    firstEnd = element.getAsJsonObject().get("collections").getAsJsonArray().get(0).getAsJsonObject().get("executed").getAsJsonArray().size();

    // Each section starts after the previous one plus a gap: one row after executed, three after
    // the others. With sizes executed 4, executing 2, pending 0, passed 1, failed 0 and completed
    // 3, the starts are 20, 25, 28, 32, 35 and 41.
    secondRow = firstRow + firstEnd + 1;
    secondEnd = element.getAsJsonObject().get("collections").getAsJsonArray().get(0).getAsJsonObject().get("executing").getAsJsonArray().size();

    thirdRow = secondRow + secondEnd + 3;
    thirdEnd = element.getAsJsonObject().get("collections").getAsJsonArray().get(0).getAsJsonObject().get("pending").getAsJsonArray().size();

    fourthRow = thirdRow + thirdEnd + 3;
    fourthEnd = element.getAsJsonObject().get("collections").getAsJsonArray().get(0).getAsJsonObject().get("passed").getAsJsonArray().size();

    lastRow = fourthRow + fourthEnd + 3;
    lastEnd = element.getAsJsonObject().get("collections").getAsJsonArray().get(0).getAsJsonObject().get("failed").getAsJsonArray().size();

    headerRow = lastRow + lastEnd + 3;
    headerEnd = element.getAsJsonObject().get("collections").getAsJsonArray().get(0).getAsJsonObject().get("completed").getAsJsonArray().size();

    completedRow = headerRow + headerEnd + 3;

    try {
      Workbook wb = WorkbookFactory.create(new FileInputStream(new File(fileName)));
      Sheet one = wb.getSheetAt(0);
      Hyperlink link4 = null;
      Hyperlink link5 = null;
      Hyperlink link6 = null;
      Hyperlink link10 = null;
      Hyperlink link11 = null;
      Hyperlink link12 = null;
      Hyperlink link13 = null;
      Hyperlink link14 = null;
      Hyperlink link15 = null;
      Hyperlink link16 = null;
      Hyperlink link17 = null;
      Hyperlink link18 = null;
      Hyperlink link19 = null;
      // Create a helper for creating hyperlinks
      CreationHelper createHelper = wb.getCreationHelper();
      // Row index 4 is sheet row 5, so the summary cells are E5, I5, M5, Q5, U5 and Y5; A6 gets a
      // link to the name executed.
      Cell executed = one.getRow(4).getCell(4);
      Cell executing = one.getRow(5).getCell(0);
      Cell pending = one.getRow(4).getCell(8);
      Cell pass = one.getRow(4).getCell(12);
      Cell fail = one.getRow(4).getCell(16);
      Cell fail1 = one.getRow(4).getCell(20);
      Cell fail2 = one.getRow(4).getCell(24);
      // Subtracting 1 turns the 1-based row used in the link addresses into POI's 0-based index,
      // so each of these is the very cell a summary link points at; those rows and cells must
      // already exist or the call throws.
      Cell b4 = one.getRow(thirdRow - 1).getCell(0);
      Cell b5 = one.getRow(fourthRow - 1).getCell(0);
      Cell b6 = one.getRow(lastRow - 1).getCell(0);
      Cell b7 = one.getRow(headerRow - 1).getCell(0);
      Cell b3 = one.getRow(secondRow - 1).getCell(0);
      Cell b9 = one.getRow(completedRow - 1).getCell(0);

      // hyperlink to a place inside the workbook
      link5 = createHelper.createHyperlink(HyperlinkType.DOCUMENT);
      link5.setAddress("'Sheet1'!executed");

      link10 = createHelper.createHyperlink(HyperlinkType.DOCUMENT);
      link10.setAddress("'Sheet1'!A" + thirdRow);

      link11 = createHelper.createHyperlink(HyperlinkType.DOCUMENT);
      link11.setAddress("'Sheet1'!A" + fourthRow);

      link12 = createHelper.createHyperlink(HyperlinkType.DOCUMENT);
      link12.setAddress("'Sheet1'!A" + secondRow);

      link13 = createHelper.createHyperlink(HyperlinkType.DOCUMENT);
      link13.setAddress("'Sheet1'!A" + lastRow);

      link14 = createHelper.createHyperlink(HyperlinkType.DOCUMENT);
      link14.setAddress("'Sheet1'!A" + headerRow);

      link6 = createHelper.createHyperlink(HyperlinkType.DOCUMENT);
      link6.setAddress("'Sheet1'!A" + completedRow);

      link15 = createHelper.createHyperlink(HyperlinkType.DOCUMENT);
      link15.setAddress("'Sheet1'!I5");

      link16 = createHelper.createHyperlink(HyperlinkType.DOCUMENT);
      link16.setAddress("'Sheet1'!M5");

      link17 = createHelper.createHyperlink(HyperlinkType.DOCUMENT);
      link17.setAddress("'Sheet1'!Q5");

      link18 = createHelper.createHyperlink(HyperlinkType.DOCUMENT);
      link18.setAddress("'Sheet1'!U5");

      link19 = createHelper.createHyperlink(HyperlinkType.DOCUMENT);
      link19.setAddress("'Sheet1'!E5");

      link4 = createHelper.createHyperlink(HyperlinkType.DOCUMENT);
      link4.setAddress("'Sheet1'!Y5");

      // Pairs: E5 to column A of secondRow, I5 to thirdRow, M5 to fourthRow, Q5 to lastRow, U5 to
      // headerRow and Y5 to completedRow; each section cell links back to its summary cell in the
      // same order.
      executing.setHyperlink((XSSFHyperlink) link5);
      executed.setHyperlink((XSSFHyperlink) link12);
      pending.setHyperlink((XSSFHyperlink) link10);
      pass.setHyperlink((XSSFHyperlink) link11);
      fail.setHyperlink((XSSFHyperlink) link13);
      fail1.setHyperlink((XSSFHyperlink) link14);
      b4.setHyperlink((XSSFHyperlink) link15);
      b5.setHyperlink((XSSFHyperlink) link16);
      b6.setHyperlink((XSSFHyperlink) link17);
      b7.setHyperlink((XSSFHyperlink) link18);
      b3.setHyperlink((XSSFHyperlink) link19);
      fail2.setHyperlink((XSSFHyperlink) link6);
      b9.setHyperlink((XSSFHyperlink) link4);

      // The workbook is written back over the file it was read from.
      FileOutputStream out = new FileOutputStream(new File(fileName));
      wb.write(out);
      out.close();

    } catch (Exception e) {
      Log.stackTraceLog(className, "readJsonData", "", "", "Exception : ", e);
    }
    return true;
  }
}
