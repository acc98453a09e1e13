/*
 * Reads and changes the worker node rows of a per-client table named ntworkernodeinfo_ followed by
 * Config.getClientId(). Each method builds an SQL string by concatenation, runs it through
 * DBConnectionManager.executeQuery, logs the elapsed time and closes resources in a finally block.
 * Failures are logged and reported as a false result or a shorter list rather than thrown.
 * getWorkerNodeInfo maps each row to a workerNodeInfo and keeps only the rows from which a host
 * string can be built.
 */
package com.dorrerio.nettest.core;

import com.dorrerio.nettest.util.Config;
import com.dorrerio.nettest.util.DBConnectionManager;
import com.dorrerio.nettest.util.Log;
import com.dorrerio.nettest.util.NTQueryUtils;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;

public class NTClusterInfo 
{
	private String className ="NTClusterInfo";
	
	/**
	 * One row of the worker node table plus a derived host. It is a non-static inner class, so
	 * instances are created through an NTClusterInfo.
	 */
	public class workerNodeInfo
	{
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

	// Doubles single quotes so a value can't break out of its SQL string literal
	private static String escapeSql(String value)
	{
		return value == null ? null : value.replace("'", "''");
	}

	public ArrayList<workerNodeInfo> getWorkerNodeInfo(){
		Log.debugLog(className, "getWorkerNodeInfo", "", "", "method start");
		
		Connection conn = null;
		PreparedStatement pstmt = null;
		ResultSet rs = null;
		
		workerNodeInfo wkNodeInfo = null;
		
		ArrayList<workerNodeInfo> allWorkerNodes = new ArrayList<workerNodeInfo>();
		
		try{
			// Every method here targets the same client-specific table, so only the current client
			// id's rows are read or changed.
			String query = "SELECT * FROM ntworkernodeinfo_" + Config.getClientId();
			
			Log.debugLog(className, "getWorkerNodeInfo", "", "", "query: " + query);
			// The timing covers executeQuery only, not the reading of rows afterwards.
			long start = System.currentTimeMillis();
			rs = DBConnectionManager.executeQuery(query);
			long dur = System.currentTimeMillis() - start;
			Log.queryDurationLog(className , "getWorkerNodeInfo", -1 , dur , query);
			
			while(rs.next()){
				wkNodeInfo= new workerNodeInfo();
				wkNodeInfo.id= rs.getInt("id");
				wkNodeInfo.tomcat_ip= rs.getString("tomcat_ip");
				wkNodeInfo.tomcat_port= rs.getInt("tomcat_port");
				wkNodeInfo.controller_name= rs.getString("controller_name");
				wkNodeInfo.protocol= rs.getString("protocol");
				wkNodeInfo.cavmon_port= rs.getInt("cavmon_port");
				wkNodeInfo.active= rs.getBoolean("active");
				wkNodeInfo.weight= rs.getInt("weight");
				
				// Only nodes with a usable address are returned
				if((wkNodeInfo.protocol!= null) && (wkNodeInfo.tomcat_ip != null) && (wkNodeInfo.tomcat_port !=0))
				{
					wkNodeInfo.host = wkNodeInfo.protocol + "://" + wkNodeInfo.tomcat_ip + ":" + wkNodeInfo.tomcat_port;
					
					allWorkerNodes.add(wkNodeInfo);
				}
			}
			
		}catch(Exception e){
			Log.stackTraceLog(className, "getWorkerNodeInfo", "", "", "Exception:", e);
			
			// Rows mapped before the failure are still returned, so a caller cannot tell a partial
			// list from a complete one.
			return allWorkerNodes;
		}finally{
			NTQueryUtils.closeDBResources(conn, pstmt, rs);
		}			
		
		return allWorkerNodes;
	}

	public boolean addWorkerNodeInfo( String tomcatIp, int tomcatPort, String controllerName, String protocol, int cavmonPort, boolean active, int Weight){
		Log.debugLog(className, "addWorkerNodeInfo", "", "", "method start");
		
		Connection conn = null;
		PreparedStatement pstmt = null;
		ResultSet rs = null;
		
		try{
			// Numbers and the boolean go in as bare literals, and text values are quoted after
			// escaping. A null text value becomes the quoted word null. The id column is not set
			// here.
			String query =  "insert into ntworkernodeinfo_" + Config.getClientId() + " (tomcat_ip,tomcat_port,controller_name,protocol,cavmon_port,active,weight) values ('"+ escapeSql(tomcatIp) + "'," + tomcatPort +",'"+ escapeSql(controllerName) +	"','"+ escapeSql(protocol)+"',"+ cavmonPort +"," + active+ ","+ Weight+")";
			
			Log.debugLog(className, "addPreScript", "", "", "add url query: " + query);
			long start = System.currentTimeMillis();
			rs = DBConnectionManager.executeQuery(query);
			long dur = System.currentTimeMillis() - start;
			Log.queryDurationLog(className , "addWorkerNodeInfo", -1 , dur , query);
			
			
		}catch(Exception e){
			Log.stackTraceLog(className, "addWorkerNodeInfo", "", "", "Exception:", e);
			
			return false;
		}finally{
			NTQueryUtils.closeDBResources(conn, pstmt, rs);
		}			
		
		// True means only that no exception was thrown; the number of affected rows is not
		// checked.
		return true;
	}
	
	public boolean deleteWorkerNodeInfo(int id){
		Log.debugLog(className, "deleteWorkerNodeInfo", "", "", "method start");
		
		Connection conn = null;
		PreparedStatement pstmt = null;
		ResultSet rs = null;
		
		try{
			// The id is an int, so it is appended without quoting.
			String query = "delete from  ntworkernodeinfo_" + Config.getClientId() + " where id ="+ id;
			
			Log.debugLog(className, "deleteWorkerNodeInfo", "", "", "query: " + query);
			long start = System.currentTimeMillis();
			rs = DBConnectionManager.executeQuery(query);
			long dur = System.currentTimeMillis() - start;
			Log.queryDurationLog(className , "deleteWorkerNodeInfo", -1 , dur , query);
			
		}catch(Exception e){
			Log.stackTraceLog(className, "deleteWorkerNodeInfo", "", "", "Exception:", e);
			
			return false;
		}finally{
			NTQueryUtils.closeDBResources(conn, pstmt, rs);
		}			
		
		return true;
	}
	
	public boolean updateWorkerNodeInfo( int id,String tomcatIp, int tomcatPort, String controllerName, String protocol, int cavmonPort, boolean active, int weight){
		Log.debugLog(className, "updateWorkerNodeInfo", "", "", "method start");
		
		Connection conn = null;
		PreparedStatement pstmt = null;
		ResultSet rs = null;
		
		try{
			// Every column except id is overwritten, so callers must pass all current values, not
			// just the changed ones.
			String query = "update ntworkernodeinfo_" + Config.getClientId() + " set tomcat_ip ='"+ escapeSql(tomcatIp) + "' , tomcat_port="+ tomcatPort + " ,controller_name='"+ escapeSql(controllerName)+ "', protocol='"+ escapeSql(protocol) + "', cavmon_port="+ cavmonPort + " , active=" + active+ " , weight=" + weight+ " where id="+ id;
			Log.debugLog(className, "updateWorkerNodeInfo", "", "", "query: " + query);
			long start = System.currentTimeMillis();
			rs = DBConnectionManager.executeQuery(query);
			long dur = System.currentTimeMillis() - start;
			Log.queryDurationLog(className , "updateWorkerNodeInfo", -1 , dur , query);
			
		}catch(Exception e){
			Log.stackTraceLog(className, "updateWorkerNodeInfo", "", "", "Exception:", e);
			
			return false;
		}finally{
			NTQueryUtils.closeDBResources(conn, pstmt, rs);
		}			
		
		return true;
	}	

}
