package com.dorrerio.nettest.core;

import com.dorrerio.nettest.util.Config;
import com.dorrerio.nettest.util.DBConnectionManager;
import com.dorrerio.nettest.util.Log;
import com.dorrerio.nettest.util.NTQueryUtils;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;

/**
 * NTArchiveTestCases class - Handles test case archive and unarchive operations
 * This class contains methods to archive/unarchive test cases, delete test cases, 
 * and manage test case data for NetTest
 * 
 */
public class NTArchiveTestCases {

    /**
     * Method name passed to Log calls is given per call; this field only supplies the class part.
     */
    String className = "NTArchiveTestCases";

    /**
     * Archive test cases by updating their flag in the database
     * 
     * @param ids String - comma separated list of test case IDs to archive
     * @return boolean - true if archiving successful, false otherwise
     */
    public boolean archivetestcase(String ids) {
        Log.debugLog(className, "", "archivetestcase", "", "method started: ");
        try {
        	// Create update query to set flag=2 (archived) for given test case IDs
            String query = "update nttestcaserecord_" + Config.getClientId() + " set flag=2 where tcid in (" + idList(ids) + ")";
            Log.debugLog(className, "", "archivetestcase", "", "query: " + query);
            DBConnectionManager.updateQuery(query);  // Execute the update query
            return true;
        } catch (Exception e) {
            Log.stackTraceLog(className, "archivetestcase", "", "", "Exception:", e);
        }
        return false;  // Return false if any exception occurs
    }

    /**
     * Copy archived test cases to separate archive table
     * 
     * @param ids String - comma separated list of test case IDs to archive
     * @return boolean - true if archiving successful, false otherwise
     */
    public boolean archive(String ids) throws SQLException {
        ResultSet rs = null;
        try {
            // Create insert query to copy test case data to archive table with RETURNING clause
            String query = "INSERT INTO  ntarchivetestcaserecord_" + Config.getClientId() + " (tcid,ticid,tags,sequence,sequence_hash,priority," +
                    "sidlist,addedtorepo,duplicate,scripturl,mode,completesequence) SELECT  tcid,ticid,tags,sequence," +
                    "sequence_hash,priority,sidlist,addedtorepo,duplicate,scripturl,mode,completesequence " +
                    " FROM  nttestcaserecord_" + Config.getClientId() +
                    " WHERE tcid In(" + idList(ids) + ") RETURNING tcid";
            Log.debugLog(className, "", "archive_data", "", "archive_data " + query);
            rs = DBConnectionManager.executeQuery(query);  // Execute the insert query
            if (rs.next()) {  // If row inserted successfully
                return true;
            } else {
                return false;
            }
        } catch (SQLException e) {
            Log.stackTraceLog(className, "archive testcases", "", "", "Exception:", e);
        } catch (Exception e) {
            Log.stackTraceLog(className, "archive testcases", "", "", "Exception:", e);
        } finally {
            NTQueryUtils.closeDBResources(null, null, rs);  // Close database resources
        }
        return false;  // Return false if any exception occurs
    }

    /**
     * Soft delete test cases by updating their flag in database
     * 
     * @param ids String... - test case IDs to delete, each one an id or a comma separated list
     * @return boolean - true if deletion successful, false otherwise
     */
    public boolean deletetestcase(String... ids) {
        Log.debugLog(className, "", "deletetestcase", "", "method called");

        try {
            // Create update query to set flag=1 (deleted) and addedtorepo=0 for given test case IDs
            String delete_testcase = "update nttestcaserecord_" + Config.getClientId() + " set flag =1 , addedtorepo=0 where tcid in (" + idList(String.join(",", ids)) + ")";
            Log.debugLog(className, "deletetestcase", "", "", "query: " + delete_testcase);
            DBConnectionManager.updateQuery(delete_testcase);  // Execute the update query
            return true;
        } catch (Exception e) {
            Log.stackTraceLog(className, "deletetestcase", "", "", "Exception:", e);
        }

        return false;  // Return false if any exception occurs
    }

    /**
     * Retrieve all archived test cases from database
     * 
     * @return ArrayList<NetTest.TestCaseInfo> - list of archived test case information objects
     */
    public ArrayList<NetTest.TestCaseInfo> getarchivedata() {
        Connection con = null;
        PreparedStatement pstmt = null;
        ResultSet rs = null;
        // Create select query to get all archived test cases (flag=2)
        String query = "SELECT * from nttestcaserecord_" + Config.getClientId() + " where flag=2";
        Log.debugLog(className, "getarchivedata", "", "", "add url query: " + query);
        try {
            NTDataSource ntDataSource = new NTDataSource();
            rs = DBConnectionManager.executeQuery(query);  // Execute query to get archived data
            return ntDataSource.getTestCaseInfo(rs, false);  // Return processed test case info
        } catch (Exception e) {
            Log.stackTraceLog(className, "getarchivedata", "", "", "Exception:", e);
            return null;
        } finally {
            NTQueryUtils.closeDBResources(con, pstmt, rs);  // Close database resources
        }
    }

    /**
     * UnArchive test cases by updating their flag back to active state
     * 
     * @param ids String - comma separated list of test case IDs to unarchive
     * @return boolean - true if unarchiving successful, false otherwise
     */
    public boolean unarchiveTestCases(String ids) {
        try {
            // Create update query to set flag=0 (active) for archived test cases with given IDs
            String query = "update nttestcaserecord_" + Config.getClientId() + " set flag = 0 " +
                    "WHERE flag = 2 and " +
                    "tcid In (" + idList(ids) + ")";
            Log.debugLog(className, "unarchiveTestCases", "", "", "unarchiveTestCases: " + query);
            DBConnectionManager.updateQuery(query);  // Execute the update query
            return true;
        } catch (Exception e) {
            Log.stackTraceLog(className, "unarchiveTestCases", "", "", "Exception:", e);
        }
        return false;  // Return false if any exception occurs
    }

    /**
     * Delete test cases from archive table permanently
     * 
     * @param ids String - comma separated list of test case IDs to delete from archive
     * @return boolean - true if deletion successful, false otherwise
     */
    public boolean deletefromarchive(String ids) {
        ResultSet rs = null;
        try {
            // Create delete query to remove test cases from archive table with RETURNING clause
            String delete_unarchive_testcases = "delete from ntarchivetestcaserecord_" + Config.getClientId() +
                    " where tcid In (" + idList(ids) + ") RETURNING tcid";
            Log.debugLog(className, "", "delete unarchive_testcases", "", "delete_unarchive_testcases: " + delete_unarchive_testcases);
            rs = DBConnectionManager.executeQuery(delete_unarchive_testcases);  // Execute delete query
            if (rs.next()) {  // If row deleted successfully
                return true;
            } else {
                return false;
            }
        } catch (Exception e) {
            Log.stackTraceLog(className, "delete_fromarchivetable", "", "", "Exception:", e);
        } finally {
            NTQueryUtils.closeDBResources(null, null, rs);  // Close database resources
        }

        return false;  // Return false if any exception occurs
    }

    /**
     * Undo deleted test cases by restoring them with original data
     * 
     * @param jsondata String - JSON array containing test case data to restore
     * @return boolean - true if restoration successful, false otherwise
     */
    public boolean undodeletedtestcase(String jsondata) {
        Log.debugLog(className, "", "undodeletedtestcase", "", "method start:");

        try {
            // Parse JSON data to extract test case information
            JsonParser jsonparser = new JsonParser();
            JsonArray json_array_data = (JsonArray) jsonparser.parse(jsondata);
            // Iterate through each test case in the JSON array
            for (int i = 0; i < json_array_data.size(); i++) {
                JsonObject new_testcase = (JsonObject)json_array_data.get(i);
                // Create update query to restore test case by setting flag=0 and addedtorepo=1
                String restore_existing_testcase = "update nttestcaserecord_" + Config.getClientId() + " set flag= 0 " +
                        ", addedtorepo=1 where flag = 1 and tcid =" + new_testcase.get("tcid").getAsInt();
                Log.debugLog(className, "", "undodeletedtestcase", "", "query: " + restore_existing_testcase);
                int existing = DBConnectionManager.updateQuery(restore_existing_testcase);  // Execute restore query
                // A count of 0 means the row is absent or not soft-deleted.
                if (existing == 0) {  // If no existing record found, insert new record
                    String str = new_testcase.get("priority").toString();
                    // toString keeps the JSON quotes, so "P2" arrives as "\"P2\"". Splitting on P
                    // gives ["\"", "2\""], and List[1] with its quotes stripped is 2. A priority
                    // with no P throws and returns false.
                    String[] List = str.split("P", 0);  // Extract priority from string format
                    boolean dup = new_testcase.get("duplicate").getAsBoolean();
                    int duplicate = 0;
                    if (dup) {
                        duplicate = 1;
                    }
                    // Build insert query to restore test case with all original data
                    String insert_undo_deletedtestcase = "INSERT INTO nttestcaserecord_" + Config.getClientId() +
                            "(tcid,ticid,tags,sequence,sequence_hash,priority," +
                            "sidlist,addedtorepo,duplicate,scripturl,mode,completesequence) values (" + new_testcase.get("tcid").getAsInt() + "," +
                            "'" + quote(new_testcase.get("ticid").toString().replaceAll("^\"|\"$", "")) + "','" + quote(new_testcase.get("tags").toString().replace("[", "{").replace("]", "}")) + "','" +
                            quote(new_testcase.get("sequence").toString()) + "'," + number(new_testcase.get("sequence_hash").toString()) + "," + number(List[1].toString().replaceAll("^\"|\"$", "")) + "," +
                            "'" + quote(new_testcase.get("sid").toString().replace("[", "{").replace("]", "}")) + "'," + 1 + "," +
                            duplicate + ",'" + quote(new_testcase.get("scripturl").toString().replaceAll("^\"|\"$", "")) + "'," +
                            "'" + quote(new_testcase.get("mode").toString().replaceAll("^\"|\"$", "")) + "','" + quote(new_testcase.get("completesequence").toString()) +
                            "') RETURNING tcid";
                    Log.debugLog(className, "", "undodeletedtestcase", "", "delete_unarchive_testcases11: " + insert_undo_deletedtestcase);
                    ResultSet inserted = DBConnectionManager.executeQuery(insert_undo_deletedtestcase);  // Execute insert query
                    NTQueryUtils.closeDBResources(null, null, inserted);  // Close database resources
                }
            }
            return true;  // Return true if all operations completed successfully
        } catch (Exception e) {
            Log.stackTraceLog(className, "undo_deletetestcase", "", "", "Exception:", e);
        }
        return false;  // Return false if any exception occurs
    }

    /**
     * Every id is parsed as a long, so only plain numbers reach the IN list. For example, " 3, 7
     * ,12" becomes "3,7,12". An empty or non-numeric entry throws NumberFormatException, and
     * duplicates are kept.
     */
    private static String idList(String ids) {
        StringBuilder list = new StringBuilder();
        for (String id : ids.split(",")) {
            if (list.length() > 0) {
                list.append(",");
            }
            list.append(Long.parseLong(id.trim()));
        }
        return list.toString();
    }

    /**
     * Doubling single quotes keeps the value inside its SQL string literal, so O'Neil becomes
     * O''Neil. Null is returned as null.
     */
    private static String quote(String value) {
        return value == null ? null : value.replace("'", "''");
    }

    /**
     * Forces the value to be a decimal number before it is spliced in unquoted. "1E+3" becomes
     * "1000", and anything else throws NumberFormatException.
     */
    private static String number(String value) {
        return new java.math.BigDecimal(value.trim()).toPlainString();
    }

}
