package com.dorrerio.nettest.core;

import com.dorrerio.nettest.util.Config;
import com.dorrerio.nettest.util.DBConnectionManager;
import com.dorrerio.nettest.util.Log;
import com.dorrerio.nettest.util.NTQueryUtils;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;

public class NTClusterInfo {

    private String className = "NTClusterInfo";

    /**
     * One row of the worker node table; host is set only by getWorkerNodeInfo, from protocol,
     * tomcat_ip and tomcat_port.
     */
    public class workerNodeInfo {
        int id;        
        String tomcat_ip;
        int tomcat_port;
        String controller_name;
        String protocol;
        int cavmon_port;
        boolean active;
        int weight;
        String host;
    }
    
    /**
     * Returns an empty list, never null, when the query fails or finds no rows; if an error occurs
     * mid-scan, rows already read are still returned.
     */
    public ArrayList<workerNodeInfo> getWorkerNodeInfo(){
            
        Log.debugLog(className, "getWorkerNodeInfo", "", "", "method start");
        Connection con = null;
        PreparedStatement pstmt = null;
        ResultSet rs = null;
        ArrayList<workerNodeInfo>  workerNodeInfos= new ArrayList<workerNodeInfo>();
        
        try {
            String query = "SELECT * FROM ntworkernodeinfo_" + Config.getClientId();
            Log.debugLog(className, "getWorkerNodeInfo", "", "", "query: " + query);
            rs = DBConnectionManager.executeQuery(query);
            while(rs.next()){
                workerNodeInfo workerinfo = new workerNodeInfo();
                workerinfo.id = rs.getInt("id");
                workerinfo.tomcat_ip = rs.getString("tomcat_ip");
                workerinfo.tomcat_port = rs.getInt ("tomcat_port");
                workerinfo.controller_name = rs.getString("controller_name");
                workerinfo.protocol = rs.getString("protocol");
                workerinfo.cavmon_port = rs.getInt ("cavmon_port");
                workerinfo.active = rs.getBoolean("active");
                workerinfo.weight = rs.getInt ("weight");
                
                if (workerinfo.protocol !=null && workerinfo.tomcat_ip !=null && workerinfo.tomcat_port !=0) {
                    workerinfo.host = workerinfo.protocol + "://" + workerinfo.tomcat_ip + ":" + workerinfo.tomcat_port;
                    workerNodeInfos.add(workerinfo);
                }
                
            }
        } catch (Exception e) {
            Log.stackTraceLog(className, "getWorkerNodeInfo", "", "", "Exception:", e);
        }finally {
            NTQueryUtils.closeDBResources(con, pstmt, rs);
        }
        return workerNodeInfos;
    }
    
    public boolean addWorkerNodeInfo(String tomcat_ip, int tomcat_port, String controller_name, String protocol, int cavmon_port, boolean active, int weight) {

        Log.debugLog(className, "addWorkerNodeInfo", "", "", "method start");
        Connection con = null;
        PreparedStatement pstmt = null;
        ResultSet rs = null;

        try {
            // Numbers and the boolean are appended as Java text, so active becomes true or false;
            // a null string argument stays null through quote and is concatenated as the text
            // 'null'.
            String query = "insert into ntworkernodeinfo_" + Config.getClientId() + " (tomcat_ip,tomcat_port,controller_name,protocol,cavmon_port,active,weight)"
                    + " values ('" + quote(tomcat_ip) + "'," + tomcat_port + ",'"+quote(controller_name)+"','"+quote(protocol)+"',"+cavmon_port+","+active+","+weight+")";

            Log.debugLog(className, "addPreScript", "", "", "add url query: " + query);

            // Any exception from executeQuery makes the method return false; otherwise it returns
            // true without checking that a row was inserted.
            rs = DBConnectionManager.executeQuery(query);
        } catch (Exception ex) {
            Log.stackTraceLog(className, "addWorkerNodeInfo", "", "", "Exception:", ex);
            return false;
        } finally {
            NTQueryUtils.closeDBResources(con, pstmt, rs);
        }
        return true;
    }

    public boolean deleteWorkerNodeInfo(int id) {

        Log.debugLog(className, "deleteWorkerNodeInfo", "", "", "method start");
        Connection con = null;
        PreparedStatement pstmt = null;
        ResultSet rs = null;

        try {
            // An id with no matching row deletes nothing, yet the method still returns true
            // because no row count is read.
            String query = "delete from  ntworkernodeinfo_" + Config.getClientId() + " where id =" + id;
            Log.debugLog(className, "deleteWorkerNodeInfo", "", "", "query: " + query);
            rs = DBConnectionManager.executeQuery(query);
        } catch (Exception ex) {
            Log.stackTraceLog(className, "deleteWorkerNodeInfo", "", "", "Exception:", ex);
            return false;
        } finally {
            NTQueryUtils.closeDBResources(con, pstmt, rs);
        }
        return true;
    }
    
    public boolean updateWorkerNodeInfo(int id, String tomcat_ip, int tomcat_port, String controller_name, String protocol, int cavmon_port, boolean active, int weight) {

        Log.debugLog(className, "updateWorkerNodeInfo", "", "", "method start");
        Connection con = null;
        PreparedStatement pstmt = null;
        ResultSet rs = null;

        try {
            // Every column is overwritten, so callers must pass all fields, not only the changed
            // ones.
            String query = "update ntworkernodeinfo_" + Config.getClientId() + " set tomcat_ip ='" + quote(tomcat_ip) + "' , tomcat_port=" + tomcat_port + " ,controller_name='"+quote(controller_name)+"', protocol='"+quote(protocol)+"', cavmon_port="+cavmon_port+" , active="+active+" , weight="+weight+" where id=" + id;
            Log.debugLog(className, "updateWorkerNodeInfo", "", "", "query: " + query);
            rs = DBConnectionManager.executeQuery(query);
        } catch (Exception ex) {
            Log.stackTraceLog(className, "updateWorkerNodeInfo", "", "", "Exception:", ex);
            return false;
        } finally {
            NTQueryUtils.closeDBResources(con, pstmt, rs);
        }
        return true;
    }

    /**
     * Doubles each single quote so a value such as node's stays inside its SQL string literal as
     * node''s; null is returned unchanged.
     */
    private static String quote(String value) {
        return value == null ? null : value.replace("'", "''");
    }
}
