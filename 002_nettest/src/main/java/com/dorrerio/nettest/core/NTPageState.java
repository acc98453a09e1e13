/*
 * Manages page states and their rules in two per-client tables, whose names end with
 * Config.getClientId(). Each write builds SQL text by concatenation, passing strings through
 * sqlQuote and inserting ints as they are, then runs it with DBConnectionManager.executeQuery. The
 * conn and ps locals stay null, so the finally blocks close only the result set. getPageStateList
 * reads every page state and, for each one, runs a second query for its rules by page_state_id.
 */
package com.dorrerio.nettest.core;

import com.dorrerio.nettest.util.Config;
import com.dorrerio.nettest.util.DBConnectionManager;
import com.dorrerio.nettest.util.Log;
import com.dorrerio.nettest.util.NTQueryUtils;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;

public class NTPageState {
    String className = "NTPageState";

	// doubles single quotes so a value cannot end the SQL string literal
	private static String sqlQuote(String value)
	{
		// For example "O'Neil" becomes "O''Neil"; a null stays null and string concatenation
		// writes it as 'null', not as SQL NULL.
		return value == null ? null : value.replace("'", "''");
	}

	/**
	 * The id column is not written here; the SQL leaves it to the table.
	 */
	public boolean addPageState (String  NameData,String Pagename,String DescData)
	{	
		Log.debugLog(className, "addPageState", "", "", "");
		
		Connection conn = null;
		PreparedStatement ps = null;
		ResultSet rs = null;
		
		try {
			String addUrlQuery = "INSERT INTO ntpagestatemetadata_"+Config.getClientId()+
					" (name,pagename,description) values ('" +sqlQuote(NameData)+ "', '" +sqlQuote(Pagename)+ "', '" +sqlQuote(DescData)+ "')";
			Log.debugLog(className, "addPageState", "", "", "add url query: "+addUrlQuery);
			rs = DBConnectionManager.executeQuery(addUrlQuery);
			
			}catch (Exception e) {
				
			e.printStackTrace();
			Log.stackTraceLog(className, "addPageState", "", "", "Exception:", e);
			// This method returns false when the statement fails; the failure is also logged.
			// The rule write methods here return true whether or not the statement succeeds.
			return false;
			
			} finally {
				NTQueryUtils.closeDBResources(conn, ps, rs);
			}
			return true;
	}
	
	/**
	 * Overwrites name, description and pagename of the row with the given id; when no exception is
	 * thrown it returns true, even if no row had that id.
	 */
	public boolean updatePageState (int id,String Namedata,String pagename,String Descdata)
	{
		Log.debugLog(className, "updatePageState", "", "", "");
		Connection conn = null;
		PreparedStatement ps = null;
		ResultSet rs = null;
		
		try {
			String updateQuery = "UPDATE ntpagestatemetadata_"+Config.getClientId()+ " SET name = '" +sqlQuote(Namedata)+ "'," +
					" description= '" +sqlQuote(Descdata)+ "', pagename= '" +sqlQuote(pagename)+ "' WHERE id = "+id;
			Log.debugLog(className, "updatePageState", "", "", "Update url query: "+updateQuery);
			rs = DBConnectionManager.executeQuery(updateQuery);
			
		}catch (Exception e) {
			e.printStackTrace();
			Log.stackTraceLog(className, "updatePageState", "", "", "Exception:", e);
			return false;
			
		} finally {
			NTQueryUtils.closeDBResources(conn, ps, rs);
		}
		return true;
	}
    
	/**
	 * Deletes the page state first and then every rule whose page_state_id equals the same id; if
	 * the first statement throws, the rule delete is not run.
	 */
	public boolean deletePageState (int id)
	{	
		Log.debugLog(className, "deletePageState", "", "", " id:"+id);
		Connection conn = null;
		PreparedStatement ps = null;
		ResultSet rs = null;
		
		try {
			String deleteQuery = "Delete from  ntpagestatemetadata_"+Config.getClientId() + " where id ="+id;
			
			Log.debugLog(className, "deletePageState", "", "", "PageState Delete query: "+deleteQuery);
			rs = DBConnectionManager.executeQuery(deleteQuery);
			
			// the page state's own rules go with it
			String deleteQuery_Rule = "Delete from  ntpagestaterulemetadata_"+Config.getClientId() + " where page_state_id ="+id;
			
			Log.debugLog(className, "deletePageState", "", "", "PageState_Rule Delete query: "+deleteQuery_Rule);
			rs = DBConnectionManager.executeQuery(deleteQuery_Rule);
			
			}catch (Exception e) {
			
			e.printStackTrace();
			Log.stackTraceLog(className, "deletePageState", "", "", "Exception:", e);
			return false;
			
			} finally {
				NTQueryUtils.closeDBResources(conn, ps, rs);
			}
			return true;
	}
	
	/**
	 * Matches the rule's own id column, not page_state_id, so it removes a single rule.
	 */
	public boolean deletePageState_Rule (int id)
	{
		Connection conn = null;
		PreparedStatement ps = null;
		ResultSet rs = null;
		
		try {
			String deleteQuery = "Delete from  ntpagestaterulemetadata_"+Config.getClientId() + " where id ="+id;
			
			Log.debugLog(className, "deletePageState_Rule", "", "", "PageState_Rule Delete query: "+deleteQuery);
			rs = DBConnectionManager.executeQuery(deleteQuery);
			
			}catch (Exception e) {
			
			e.printStackTrace();
			Log.stackTraceLog(className, "deletePageState_Rule", "", "", "Exception:", e);
			return true;
			
			} finally {
				NTQueryUtils.closeDBResources(conn, ps, rs);
			}
			return true;
	}
	/**
	 * pst_id links the rule to a page state's id; type, valuetype and mode are stored as unquoted
	 * numbers.
	 */
	public boolean addPageState_Rule (int pst_id, int type, String selector, int valuetype, String value, int mode)
	{		
		Connection conn = null;
		PreparedStatement ps = null;
		ResultSet rs = null;
		
		try {
			String addQuery = "INSERT INTO ntpagestaterulemetadata_"+Config.getClientId()+ " (page_state_id,type,selector,valuetype,value,mode) " +
					"values (" +pst_id+ ", " +type+ ", '" +sqlQuote(selector)+ "', " +valuetype+ ", '" +sqlQuote(value)+ "', " +mode+ ")";
			Log.debugLog(className, "addPageState_Rule", "", "", "add url query: "+addQuery);
			rs = DBConnectionManager.executeQuery(addQuery);
			
			}catch (Exception e) {
			
			e.printStackTrace();
			Log.stackTraceLog(className, "addPageState_Rule", "", "", "Exception:", e);
			return true;
		
			} finally {
				NTQueryUtils.closeDBResources(conn, ps, rs);
			}
			return true;
	}
	
	/**
	 * Rewrites every rule column except page_state_id, so a rule keeps the page state it belongs
	 * to.
	 */
	public boolean updatePageState_Rule (int modifyId, int type, String SelData, int ValyType, String ValData, int Mode)
	{	
		Connection conn = null;
		PreparedStatement ps = null;
		ResultSet rs = null;
		
		try {
			String updateQuery = "UPDATE ntpagestaterulemetadata_"+Config.getClientId()+ " SET type = " +type+ ", " +
					"selector= '" +sqlQuote(SelData)+ "', valuetype= " +ValyType+ ", value= '" +sqlQuote(ValData)+ "', " +
					"mode= " +Mode+ " WHERE id = "+modifyId;
			Log.debugLog(className, "updatePageState_Rule", "", "", "Update url query: "+updateQuery);
			rs = DBConnectionManager.executeQuery(updateQuery);
			
		}catch (Exception e) {
			e.printStackTrace();
			Log.stackTraceLog(className, "updatePageState_Rule", "", "", "Exception:", e);
			return true;
			
		} finally {
			NTQueryUtils.closeDBResources(conn, ps, rs);
		}
		return true;
	}
	
	/**
	 * Row of the page-state table plus its rules; pagestate_id is read from the id column.
	 */
	class PageStateList_DTO
	{
		int pagestate_id;
		String name;
		String description;
		ArrayList<PS_RuleList_DTO> rule;
		String pagename;
		
	}
	
	class PS_RuleList_DTO
	{
		int id;
		int pagestate_id;
		int type, valuetype,mode;
		String value;
		String selector;
	}
	

	  /**
	   * Runs one query for the page states and one more for each of them, so three page states
	   * take four queries. Only SQLException is caught, and on failure the rows read so far are
	   * still returned.
	   */
	  public ArrayList<PageStateList_DTO> getPageStateList() {
		    Connection conn = null;
			PreparedStatement ps = null;
			ResultSet rs = null;
		    ArrayList<PageStateList_DTO> pageStateDtoList = new ArrayList<PageStateList_DTO>();
		    
		    try {
		    	
		      String plQueryStr = "SELECT  * FROM ntpagestatemetadata_"+Config.getClientId();
		      Log.debugLog(className, "getPageStateList", "", "", "query:" + plQueryStr);
		      rs = DBConnectionManager.executeQuery(plQueryStr);

		      while (rs.next()) 
		      {
		        PageStateList_DTO obj = new PageStateList_DTO();
		        obj.pagestate_id = rs.getInt("id");
		        obj.name = rs.getString("name");
		        obj.pagename = rs.getString("pagename");
		        obj.description = rs.getString("description");
		        
		        // Null rather than an empty list when the rule query fails.
		        obj.rule = getPageStateRuleList(obj.pagestate_id);
		        
		        pageStateDtoList.add(obj);
		      }
		    } 
		    catch (SQLException e) 
		    {
		      e.printStackTrace();
		      Log.stackTraceLog(className, "getPageStateList", "", "", "Exception:", e);
		      //finally statement used to close all the connections.
		    }
		      finally {
			  NTQueryUtils.closeDBResources(conn, ps, rs);
			}
		    return pageStateDtoList;
		  }
	  
	  /**
	   * Returns null, not an empty list, on any exception; it closes only its own result set.
	   */
	  private ArrayList<PS_RuleList_DTO> getPageStateRuleList(int pageStateID)
	  {
		  ResultSet rs = null;
		  
		  try
		  {
			  ArrayList<PS_RuleList_DTO> ruleDtoList = new ArrayList<PS_RuleList_DTO>();
			  String query = "SELECT * FROM ntpagestaterulemetadata_"+Config.getClientId()+ " where page_state_id = "+pageStateID;
			  Log.debugLog(className, "getPageStateRuleList", "", "", "query: "+query);
			  
			  rs = DBConnectionManager.executeQuery(query);
			  while(rs.next())
			  {
				  PS_RuleList_DTO obj = new PS_RuleList_DTO();
			  
				  obj.id = rs.getInt("id");
				  obj.pagestate_id = rs.getInt("page_state_id");
				  obj.selector = rs.getString("selector");
				  obj.type = rs.getInt("type");
				  obj.value = rs.getString("value");
				  obj.mode = rs.getInt("mode");
				  obj.valuetype = rs.getInt("valuetype");
			  
				  ruleDtoList.add(obj);
			  }
			  
			  return ruleDtoList;
			  
		  }catch(Exception e)
		  {
			  e.printStackTrace();
			  Log.stackTraceLog(className, "getPageStateRuleList", "", "", "Exception:", e);
		  }
		  finally {
			  NTQueryUtils.closeDBResources(null, null, rs);
		  }
		  return null;	
	  }

}
