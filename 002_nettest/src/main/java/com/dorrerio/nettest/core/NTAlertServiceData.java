/*
 * Fetches alert data for test runs from the DashboardServer alert service. getActiveAlertData
 * finds the currently running test through the nsu_show_netstorm command and asks for that run's
 * active alerts. getAlertHistoryData posts a given run number, keeps three counts from the reply
 * and adds the run's start and end times from the database. Failures are logged and answered with
 * an empty JSON object.
 */
package com.dorrerio.nettest.core;

import com.dorrerio.nettest.util.CmdExec;
import com.dorrerio.nettest.util.Config;
import com.dorrerio.nettest.util.DBConnectionManager;
import com.dorrerio.nettest.util.ExecutionDateTime;
import com.dorrerio.nettest.util.Log;
import com.dorrerio.nettest.util.NTQueryUtils;
import com.dorrerio.nettest.util.NTUtils;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.sql.ResultSet;
import java.util.Vector;

public class NTAlertServiceData
{
  private String className = "NTAlertServiceData";
  
  /**
   * The run number comes from getTestRunNumber, and when no run is found the request still goes
   * out with testRun=-1. The reply text is returned unchanged; only an exception produces "{}".
   */
  public String getActiveAlertData(String baseUrl)
  {
    try
    {
      String alertDataUrl = "";    
      
      int supertr = getTestRunNumber();
      
      String dashboardServer = baseUrl + "/DashboardServer";
      
      alertDataUrl = dashboardServer + "/web/AlertDataService/getActiveAlerts?testRun=" + supertr + "&type=Capacity&severity=4";
      
      String resp = NTUtils.getHttpResponse("GET", alertDataUrl, "");
      Log.debugLog(className, "getAlertData", "", "", "dataa"+resp);
      
      return resp;
    }
    catch(Exception ex)
    {
      Log.stackTraceLog(className, "getAlertData", "", "", "Exception: ", ex);
    }
    
    return "{}";
    
  }
  
  public String getAlertHistoryData(String baseUrl, int testRun, String productKey)
  {
    Log.debugLog(className, "getAlertHistoryData", "", "", "Method Called");
    
    JsonObject result = new JsonObject();
        
    ResultSet rs = null;
    String startTime = "";
    String endTime = "";
    
    int supertr = -1;
    
    try
    {
      supertr = testRun;
      
      // A run number of -1 returns "{}" before any HTTP call or query.
      if(supertr == -1)
      {
        Log.debugLog(className, "getAlertHistoryData", "", "", "supertr is " + supertr);
        return "{}";
      }
      
      String dashboardServer = baseUrl + "/DashboardServer";
      
      String alertDataUrl = "";
      String data = "";
      
      // Only spaces in the product key are encoded, as %20; other characters go into the query
      // unchanged.
      alertDataUrl = dashboardServer + "/web/AlertDataService/getAlertHistoryData?productKey=" + productKey.replace(" ", "%20");
      
      data = "{\"testRun\":" + testRun + "}";
      String resp = NTUtils.getHttpResponse("POST", alertDataUrl, data);
      // A null or empty reply returns "{}". A reply that lacks nCrc, nMjc or nMic throws further
      // down and also ends in "{}".
      if(resp == null || resp.equals(""))
      {
        return "{}";
      }
      
      JsonParser parser = new JsonParser();
      Object obj = parser.parse(resp);

      JsonObject jsonObj = ((JsonObject)obj).getAsJsonObject();
        
      result.addProperty("nCrc", jsonObj.get("nCrc").getAsNumber());
      result.addProperty("nMjc", jsonObj.get("nMjc").getAsNumber());
      result.addProperty("nMic", jsonObj.get("nMic").getAsNumber());
      
      // The times are multiplied by 1000 before formatting, so the columns hold seconds. If
      // several executions share the run number, the last row wins; with none, both times stay
      // empty strings.
      String query = "select starttime, (starttime + duration) as endtime from  nttestplanexecution_" + Config.getClientId() + " where netstormtr = " + testRun;
      rs = DBConnectionManager.executeQuery(query);
      while(rs.next())
      {
        startTime = ExecutionDateTime.convertDateTimeStampToFormattedString(rs.getLong("starttime") * 1000, "MM/dd/yy HH:mm:ss", ExecutionDateTime.getSystemTimeZoneGMTOffset());
        endTime = ExecutionDateTime.convertDateTimeStampToFormattedString(rs.getLong("endtime") * 1000, "MM/dd/yy HH:mm:ss", ExecutionDateTime.getSystemTimeZoneGMTOffset());
      }
      
      result.addProperty("starttime", startTime);
      result.addProperty("endtime", endTime);
      
      return result.toString();
    }
    catch(Exception ex)
    {
      Log.stackTraceLog(className, "getAlertHistoryData", "", "", "Exception: ", ex);
    }
    finally
    {
      // Runs on every exit path, the early returns included.
      NTQueryUtils.closeDBResources(null, null, rs);
    }
        
    return "{}";
        
    
  }
  
  /**
   * Runs nsu_show_netstorm as netadmin, skips the first output line, and returns the number of the
   * first run whose text after "netadmin" has "nt" as its third slash-separated part. Example:
   * "1234 Running netadmin p/s/nt/x" gives 1234. No matching line, or any parse error before a
   * match, leaves -1.
   */
  private int getTestRunNumber()
  {
    int trNum = -1;
    try
    {   
      String command="nsu_show_netstorm";     
      String parameter="";
      int scenarioType=1;
      String userName = "netadmin";
      String loginName = "netadmin";        

      CmdExec cmdExecutorObj=new CmdExec();

      Vector vec=cmdExecutorObj.getResultByCommand(command,parameter,scenarioType,userName,loginName);
      
      for( int i=1;i<vec.size();i++)
      {
        String line=vec.get(i).toString();
        
        String[] arryname = line.split("netadmin");
        String testType = arryname[1].trim().split("\\/")[2];
        if(testType.equals("nt")){
          trNum = Integer.parseInt(arryname[0].split("Running")[0].trim());
          break;
        }
      }

      Log.debugLog(className, "getTestRunNumber", "", "", "trNum - " + trNum);
      
    }
    catch(Exception ex)
    {
      Log.stackTraceLog(className, "getTestRunNumber", "", "", "Exception: ", ex);
    }
    
    return trNum;
  }
}
