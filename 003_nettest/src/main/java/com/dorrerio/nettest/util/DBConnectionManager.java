package com.dorrerio.nettest.util;

// Row sets come from the public factory, so child JVMs (started without --add-exports) can load this class.
import javax.sql.rowset.CachedRowSet;
import javax.sql.rowset.RowSetProvider;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

import org.apache.commons.dbcp.BasicDataSource;

/**
 * Static helper around one lazily built DBCP pool for the local PostgreSQL database "test", plus
 * unpooled connections to remote hosts on port 5432.
 */
public class DBConnectionManager {
	
	private static BasicDataSource bds;
	private static String port = "5432", username = "dorrerio", password = "";
	private static long connectiontimeout = 60000;
	private static int activeconnection = 8;
	private static int abandonedconnection = 60;
	private static int querytimeout = 300000;
	private static String DBUrl = "", host = "127.0.0.1";
	private static boolean sslCotextChanged = false;

	//Configuring Data Source
	private static void configureDataSource(){
		Log.debugLog("DBConnectionManager", "configureDataSource", "", "", "method called and configurations:-  port: "+port+",username: "+username+",connectiontimeout: "+connectiontimeout+",activeconnection: "+activeconnection);
		try{
			bds = new BasicDataSource();
			bds.setDriverClassName("org.postgresql.Driver");
			bds.setUrl("jdbc:postgresql://"+ host +":" + port + "/test");
			bds.setUsername(username);
			bds.setPassword(password);
			// connectiontimeout, 60000 ms by default, is both the wait for a free connection and
			// the interval between eviction runs.
			bds.setMaxWait(connectiontimeout);
			bds.setMaxActive(activeconnection);
			// With maxIdle 0, DBCP closes a connection when it is returned, so no idle connections
			// are kept.
			bds.setMaxIdle(0);
			
			//Remove idle connections
		    bds.setTimeBetweenEvictionRunsMillis(connectiontimeout);
			//Remove abandoned connections to take care of connection leakage
		    bds.setRemoveAbandoned(true);
		    // The DBCP abandoned timeout is in seconds, so the default of 60 is one minute.
		    bds.setRemoveAbandonedTimeout(abandonedconnection);
		} catch(Exception e) {
			Log.stackTraceLog("DBConnectionManager", "configureDataSource", "", "", "Exception: ", e);
		}
	}
	
	//Parse
	private static void parseConfigureDataSource() {
		String pgsqlConfig = Config.getHPDKeywordValue("DB_SERVER");
		String dbPort = "", DBUsername = "", DBPassword = "";
		
		// DB_SERVER is split on single spaces and needs at least three tokens. With only three,
		// password keeps its earlier value, which is "" by default.
		if(!pgsqlConfig.equals("") && pgsqlConfig.split(" ").length >= 3) { //Host + space + port + space + user name + space + password(optional).
			
			String array[]  = pgsqlConfig.split(" ");
			
			host = array[0];
			port = array[1];
			username = array[2];
		        
			if(array.length >= 4)
				password = array[3];

		} else {			
			
			dbPort = Config.getValue("pgsql.port");
			if(!dbPort.trim().equals(""))
			  port=dbPort;
			
			DBUsername = Config.getValue("pgsql.username");
			if(!DBUsername.trim().equals(""))
			  username=DBUsername;
			
			DBPassword = Config.getValue("pgsql.password");
			if(!DBPassword.trim().equals(""))
			  password=DBPassword;
			
			String Config_connectiontimeout = Config.getValue("pgsql.connectiontimeout");
			if(!Config_connectiontimeout.trim().equals(""))
			  connectiontimeout=Long.valueOf(Config_connectiontimeout);
			
			String Config_activeconnection = Config.getValue("pgsql.activeconnection");
			if(!Config_activeconnection.trim().equals(""))
			  activeconnection=Integer.valueOf(Config_activeconnection);
			
			// Timeouts, pool size and abandon time are read only in this branch. When DB_SERVER is
			// used they keep their defaults.
			String Config_abandonedconnection = Config.getValue("pgsql.abandonedconnection");
			if(!Config_abandonedconnection.trim().equals(""))
			  abandonedconnection=Integer.valueOf(Config_abandonedconnection);
			
			String Config_querytimeout = Config.getValue("nv.reporting.query.timeout");
			if(Config_querytimeout != null && !Config_querytimeout.trim().equals(""))
			  querytimeout = Integer.valueOf(Config_querytimeout);
		}

		Log.debugLogAlways("DBConnectionManager", "parseConfigureDataSource", "", "", "host - " + host + ", port - " + port + ", username " + username + ", connectiontimeout - " + connectiontimeout +
				         ", activeconnection - " + activeconnection + ", abandonedconnection - " + abandonedconnection + ", querytimeout - " + querytimeout);
	}
	
	//Get Connection
	public static Connection getConnection() throws SQLException{
		// Every connection handed out gets a session statement_timeout of querytimeout
		// milliseconds, 300000 by default, which is five minutes.
		Connection con;
		// The pool is built on first use. Parsing must run before configuring, because
		// configureDataSource reads the static fields that parsing sets.
		if(bds!=null) {
			con= bds.getConnection();
		}else {
			parseConfigureDataSource();
			configureDataSource();
			con= bds.getConnection();
		}
		//Set query timeout on the session
		con.prepareStatement("set session statement_timeout to " + querytimeout).executeUpdate();

		return con;
	}

	//Execute Query
	public static ResultSet executeQuery(String query) throws SQLException{
		//Fetching Connection from Connection Pool
		Connection conn = null;
		PreparedStatement pstmt = null;
		
		//Get Connection
		conn = getConnection();
		
		//If connection is null then return null RS;
		if(conn == null)
		  return null;
				
		//Preparing Statement
		try {
			pstmt = conn.prepareStatement(query);
		} catch (SQLException e) {
			conn.close();
			throw e;
		}
		
		//Executing Query
		return executeQuery(conn, pstmt);
				
	}

	public static int updateQuery(String query) throws SQLException{
		Connection conn = null;
		PreparedStatement pstmt = null;

		int rows = 0;
		try {
			//Get Connection
			conn = getConnection();

			//Preparing Statement
			pstmt = conn.prepareStatement(query);

			//Executing Query
			rows = pstmt.executeUpdate();
		} catch (Exception e) {
			Log.stackTraceLog("DBConnectionManager", "updateQuery", "", "", "Failed to update Query", e);

		} finally {
			//Closing DB resourcess
			NTQueryUtils.closeDBResources(conn, pstmt, null);
		}
		// Returns 0 when the update fails, since the exception is only logged.
		return rows;
	}

	/**
	 * Executes the statement, copies the rows into a disconnected CachedRowSet
	 * and closes the result set, statement and connection.
	 */
	public static ResultSet executeQuery(Connection conn, PreparedStatement pstmt) throws SQLException{
		ResultSet rs = null, result = null;
		
		try {
			rs = pstmt.executeQuery();
			
			// The row set is filled while the connection is open, so callers can read it after
			// everything is closed.
			result = RowSetProvider.newFactory().createCachedRowSet();
			((CachedRowSet) result).populate(rs);
			
		} catch (Exception e) {
			Log.stackTraceLog("DBConnectionManager", "executeQuery", "", "", "Failed to execute Query", e);
		} finally {
			//Closing Result set, statement and connection
			if(rs != null)
			  rs.close();
		 
			if(pstmt != null)
			  pstmt.close();

			if(conn != null)
			  conn.close();
		 
			// The return in finally means a failed query yields null instead of an exception, and
			// the connection is closed either way.
			return result;
		}
	}

	public static ResultSet executeQueryWithException(String query) throws SQLException{
		//Fetching Connection from Connection Pool
		Connection conn = null;
		
		PreparedStatement pstmt = null;
		ResultSet rs = null;
		CachedRowSet result = null;
		
		//Get Connection
		conn = getConnection();
		
		// A failure in getConnection is thrown to the caller. Later failures are printed and give
		// a null result.
		try {	
			//If connection is null then return null RS;
			if(conn == null)
			  return null;
				
			//Preparing Statement
			pstmt = conn.prepareStatement(query);
			rs = pstmt.executeQuery();

			result = RowSetProvider.newFactory().createCachedRowSet();
			result.populate(rs);
			
		}catch (Exception e) {
			e.printStackTrace();
		} finally {
			//Closing Result set, statement and connection
			NTQueryUtils.closeDBResources(conn, pstmt, rs);
		}
		
	 return result;
	}

	/**
	 * This method execute insert Query 
	 */
	public static ResultSet insertQuery(String query) throws SQLException{
		Connection conn = null;
		PreparedStatement pstmt = null;
		
		try {
			//Get Connection
			conn = getConnection();
		
			//Preparing Statement
			pstmt = conn.prepareStatement(query);
			
			//Executing Query
			pstmt.executeUpdate();

		} catch (SQLException e) {
			Log.stackTraceLog("DBConnectionManager", "insertQuery", "", "", "Exception: ", e);
		} finally {
		
			//Closing Prepared Statement and Connection
			if(pstmt != null)
			  pstmt.close();
			
			if(conn != null)
			  conn.close();
		}
		// Always returns null. The affected row count is not reported.
		return null;
	}

	/**
	 * This method execute delete Query
	 */
	public static ResultSet deleteQuery(String query) throws SQLException{
		Connection conn = null;
		PreparedStatement pstmt = null;
		
		try {
			//Get Connection
			conn = getConnection();
		
			//Preparing Statement
			pstmt = conn.prepareStatement(query);
			
			//Executing Query
			pstmt.executeUpdate();

		} catch (SQLException e) {
			Log.stackTraceLog("DBConnectionManager", "deleteQuery", "", "", "Exception: ", e);
		} finally {
		
			//Closing Prepared Statement and Connection
			if(pstmt != null)
			  pstmt.close();
			
			if(conn != null)
			  conn.close();
		}
		return null;
	}
	
	//Opens a direct (unpooled) connection to a remote PostgreSQL host
	public static Connection getRemoteConnection(String host, String username, String password) throws SQLException{
		Log.debugLog("DBConnectionManager", "getRemoteConnection", "", "", "method called");

		Connection dbConnection = null;
		//Loading Driver
		try {
			Class.forName("org.postgresql.Driver");
			// Credentials travel in the URL. This returns null if loading the driver or connecting
			// fails.
			String connectionUrl = "jdbc:postgresql://"+host+":5432/test?user="+username+"&password="+password;
			dbConnection = DriverManager.getConnection(connectionUrl);
					
		}catch(Exception e) {
			Log.stackTraceLog("DBConnectionManager", "getRemoteConnection", "", "", "Exception: ", e);
		}
		
	return dbConnection;
	}
	
	//Execute Query for remote connection
	public static ResultSet executeRemoteQuery(String query, String host, String username, String password) throws SQLException{
		Connection conn = null;
		ResultSet rs = null;
		
		PreparedStatement pstmt = null;
		
		//Get Connection
		conn = DBConnectionManager.getRemoteConnection(host, username, password);
		
		//If connection is null then return null RS;
		if(conn == null)
		  return null;
				
		try {
			//Preparing Statement
			pstmt = conn.prepareStatement(query);
			
			//Executing Query
			rs = pstmt.executeQuery();
		} catch (SQLException e) {
			if(pstmt != null)
			  pstmt.close();
			conn.close();
			throw e;
		}
		
	// The result set, statement and connection stay open, and the caller must close all three.
	return rs;
	}
}
