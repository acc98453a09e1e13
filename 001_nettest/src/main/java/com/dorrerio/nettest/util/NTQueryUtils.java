/*
 * Static JDBC and string helpers: closing JDBC resources, adjusting an encoded string toward
 * URI-component form, formatting numbers to two decimals, building a per-month id from a time
 * range, bulk-loading a pipe-delimited file through PostgreSQL COPY, and checking
 * information_schema for a table. Each method catches its own exceptions and logs them through Log
 * instead of throwing, so callers see null, false, the unchanged input or nothing.
 * copyDataFromCsvToDB and isExistTable release what they open through closeDBResources in a
 * finally block.
 */
package com.dorrerio.nettest.util;

import java.io.FileReader;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.postgresql.copy.CopyManager;
import org.postgresql.core.BaseConnection;

public class NTQueryUtils {
  static String className = "NTQueryUtils";
  /**
   * Null arguments are skipped, and the connection is closed only while still open. Statement,
   * result set and connection are closed in that order inside one try, and an SQLException is
   * logged, not propagated.
   */
  public static void closeDBResources(Connection con, PreparedStatement psmt,
                                      ResultSet rs) {

    try { 
      if (psmt != null) { 
        psmt.close(); 
      } 
      if (rs != null) { 
        rs.close(); 
      } 
      if ((con != null) && (!con.isClosed())) { 
        con.close(); 
      } 
    } catch (SQLException e) { 
     Log.stackTraceLog(className, "closeDBResources", "", "", "Exception-", e);
    } 
  }

  public static String encodeURIComponent(String s) {
    String result = null;

    try {
      // Post-processes the NTUtils.encodeAll output: each "+" becomes "%20", and the escapes %21,
      // %27, %28, %29 and %7E are turned back into ! ' ( ) ~. The percent sign is escaped because
      // replaceAll takes a regex. If anything throws, the input is returned as given.
      result = NTUtils.encodeAll(s)
        .replaceAll("\\+", "%20")
        .replaceAll("\\%21", "!")
        .replaceAll("\\%27", "'")
        .replaceAll("\\%28", "(")
        .replaceAll("\\%29", ")")
        .replaceAll("\\%7E", "~");
    } 
    catch (Exception e) {
      result = s;
    }

    return result;
  }

  public static String mathRound(String num) {
    Double dNum = 0.0D;
    DecimalFormat df = new DecimalFormat("#0.00");

    try {
      // Null, empty and the text "null" leave dNum at 0.0, so they format as "0.00". For example,
      // "3.14159" becomes "3.14" and "7" becomes "7.00". Unparsable text is logged and also yields
      // "0.00".
      if ((num != null) && (num != "") && (!(num.equals(""))) && (!(num.equals(null))) && (!(num.equals("null")))) {
        dNum = Double.valueOf(Double.parseDouble(num));
      }

    } catch (Exception e) {
      dNum = 0.0D;
      Log.stackTraceLog(className, "mathRound", "", "", "Exception-", e);
    }

    return df.format(dNum);
  }

  public static String getSubClientId(long startT, long endT) {
    Log.debugLog(className, "getSubClientId", "", "", "startT:" + startT + " endT:" + endT);
    String subClientId = null;
    try {
      // Both bounds are shifted by Config.getCavEpochDiff() before being multiplied into
      // milliseconds for the Dates.
      long cavEpochDiff = Config.getCavEpochDiff();
      DateFormat dateFormat = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
      String startTime = dateFormat.format(new Date((startT + cavEpochDiff) * 1000L));
      String endTime = dateFormat.format(new Date((endT + cavEpochDiff) * 1000L));

      // With the yyyy/MM/dd pattern, index 1 of the date split is the month and index 0 is the
      // year, so startDate holds the month and startMonth the year.
      String startDate = startTime.split(" ")[0].split("/")[1];
      String startMonth = startTime.split(" ")[0].split("/")[0];

      String endDate = endTime.split(" ")[0].split("/")[1];
      String endMonth = endTime.split(" ")[0].split("/")[0];

      // An id of the form month_year_clientId is built only when both ends fall in the same month
      // of the same year; otherwise, or after an exception, null is returned.
      if (startDate.equals(endDate) && startMonth.equals(endMonth))
        subClientId =  startDate + "_" + startMonth + "_" + Config.getClientId();
    } catch (Exception e) {
      Log.stackTraceLog(className, "getSubClientId", "", "", "Exception", e);
    }
    return subClientId;
  }
  
  public static void copyDataFromCsvToDB(String fileName, String table, String columns){
    Log.debugLog(className, "copyDataFromCsvToDB", "", "", "Method Start ");
    Connection conn = null;
    PreparedStatement psmt = null;
    ResultSet rs = null;

    try {
       // Opens its own connection instead of going through DBConnectionManager, because
       // CopyManager needs the PostgreSQL driver's BaseConnection.
       conn = DriverManager.getConnection("jdbc:postgresql://127.0.0.1:5432/test", "dbuser", "");
       CopyManager copyManager = new CopyManager((BaseConnection)conn);
       try (FileReader fr = new FileReader(fileName)) {
         // columns is inserted verbatim between the table name and FROM, so it is either empty or
         // a parenthesised column list. Each line of the file is split on '|', and an empty field
         // is stored as NULL. Errors are logged, not thrown.
         copyManager.copyIn("COPY "+table+" "+columns+" FROM STDIN with delimiter '|' null as ''", fr);       
       }

    } catch (Exception e) {
      Log.stackTraceLog(className, "copyDataFromCsvToDB", "", "", "Exception-", e);
    } finally {
      closeDBResources(conn, psmt, rs);
    }

  }
 
  public static boolean isExistTable(String clientId,String subClentId){
    Connection conn = null;
    PreparedStatement psmt = null;
    ResultSet rs = null;
    
    String query = null;
    try{
      // The table name is matched as an anchored regex against clientId_subClentId, with only the
      // sub-client part lower-cased. escapeStringLiteral keeps the value valid inside the E''
      // literal. Any matching row gives true; a null subClentId or a query failure ends in false.
      query = "SELECT * from information_schema.tables where table_name ~ E'^" + escapeStringLiteral(clientId + "_" + subClentId.toLowerCase()) + "$'";
      Log.debugLog(className, "isExistTable", "", "", "query - " + query);
        
      rs = DBConnectionManager.executeQuery(query);
      if(rs.next()){
        return true;
      }else
        return false;
      
    }catch(Exception e){
      Log.stackTraceLog(className, "isExistTable", "", "", "Exception", e);
      return false;
    }finally{
      // conn and psmt stay null in this method, so only the result set is closed.
      closeDBResources(conn, psmt, rs);
    }
  
  }

  private static String escapeStringLiteral(String value) {
    // Doubles each backslash and each single quote, so a'b\c becomes a''b\\c and can sit inside an
    // E'' string literal.
    return value.replace("\\", "\\\\").replace("'", "''");
  }


}
