/*
 * Fetches alert data for a test run from the dashboard server over HTTP and returns it as a JSON
 * string. getActiveAlertData finds the current run number by parsing the output of the
 * nsu_show_netstorm command, then requests active Capacity alerts with severity 4.
 * getAlertHistoryData posts a given run number, keeps three counts from the reply, and adds the
 * run's start and end times read from the client's test plan execution table. Both methods return
 * "{}" when an exception is thrown.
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

public class NTAlertServiceData {

  private String className = "NTAlertServiceData";

  public NTAlertServiceData() {
  }

  public String getActiveAlertData(String host) {
    String data = "{}";
    try {
      // Yields -1 when no matching run is found, and the request is still sent with testRun=-1.
      int netstorm_tr = getTestRunNumber();

      data = NTUtils.getHttpResponse("GET", host + "/DashboardServer/web/AlertDataService/getActiveAlerts?testRun=" + netstorm_tr + "&type=Capacity&severity=4", "");
      Log.debugLog(className, "getAlertData", "", "", "dataa" + data);

    } catch (Exception e) {
      Log.stackTraceLog(className, "getAlertData", "", "", "Exception: ", e);
      data = "{}";
    }
    return data;
  }
   public String getAlertHistoryData(String host, int netstorm_tr) {
    String data = "{}";
    ResultSet resultSet = null;
    String startTime = "", endTime = "";
     Log.debugLog(className, "getAlertHistoryData", "", "", "Method Called");
    JsonObject responseObj = new JsonObject();
    try {
      // -1 is the "no run" value that getTestRunNumber produces, so the server is not contacted
      // for it.
      if (netstorm_tr == -1) {
        Log.debugLog(className, "getAlertHistoryData", "", "", "supertr is " + netstorm_tr);
        return data;
      }

      data = NTUtils.getHttpResponse("POST", host + "/DashboardServer/web/AlertDataService/getAlertHistoryData", "{\"testRun\":" + netstorm_tr + "}");
      if (data == null || data.equals("")) {
        return "{}";
      }
      JsonParser parser = new JsonParser();
      JsonObject dataObj = parser.parse(data).getAsJsonObject();
      // If the reply lacks any of the three count keys, get returns null and getAsNumber throws,
      // so the method falls through to the catch and returns "{}".
      responseObj.addProperty("nCrc", dataObj.get("nCrc").getAsNumber());
      responseObj.addProperty("nMjc", dataObj.get("nMjc").getAsNumber());
      responseObj.addProperty("nMic", dataObj.get("nMic").getAsNumber());
      // The end time is derived in SQL: for example, starttime 100 and duration 50 give endtime
      // 150. Both values are multiplied by 1000 before formatting, which treats the stored values
      // as seconds.
      String sql = "select starttime, (starttime + duration) as endtime from  nttestplanexecution_"+Config.getClientId() +" where netstormtr = " + netstorm_tr;
      resultSet = DBConnectionManager.executeQuery(sql);
        // If several rows match, the last one wins; if none match, both times stay empty strings.
        while (resultSet.next()) {
          startTime =  ExecutionDateTime.convertDateTimeStampToFormattedString(resultSet.getLong("starttime")*1000, "MM/dd/yy HH:mm:ss", ExecutionDateTime.getSystemTimeZoneGMTOffset());
          endTime   =  ExecutionDateTime.convertDateTimeStampToFormattedString(resultSet.getLong("endtime")*1000, "MM/dd/yy HH:mm:ss", ExecutionDateTime.getSystemTimeZoneGMTOffset());

        }
      responseObj.addProperty("starttime", startTime);
      responseObj.addProperty("endtime", endTime);
      data = responseObj.toString();
    } catch (Exception e) {
      Log.stackTraceLog(className, "getAlertHistoryData", "", "", "Exception: ", e);
      data = "{}";
    } finally {
      // Runs on every exit from the try, including the early returns, while resultSet may still be
      // null.
      NTQueryUtils.closeDBResources(null, null, resultSet);
    }
    return data;
  }

  private int getTestRunNumber() {
    int trNum = -1;
    try {
      CmdExec executor = new CmdExec();
      Vector response = executor.getResultByCommand("nsu_show_netstorm", "", 1, "ntuser", "ntuser");

      // Skip the header line; pick the running test whose controller path names "nt"
      for (int i = 1; i < response.size(); i++) {
        // Text before "ntuser" holds the run number followed by "Running", and text after it holds
        // the controller path. For a path "/home/nt/x", splitting on "/" gives ["", "home", "nt",
        // "x"], so index 2 is "nt". A line without these parts throws, which ends the scan with
        // trNum still -1.
        String[] splits = response.get(i).toString().split("ntuser");
        String[] controllerName = splits[1].trim().split("\\/");
        if (controllerName[2].equals("nt")) {
          trNum = Integer.parseInt(splits[0].split("Running")[0].trim());
          break;
        }
      }
      Log.debugLog(className, "getTestRunNumber", "", "", "trNum - " + trNum);

    } catch (Exception ex) {
      Log.stackTraceLog(className, "getTestRunNumber", "", "", "Exception: ", ex);
    }
    return trNum;
  }
}
