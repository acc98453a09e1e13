package com.dorrerio.scheduler.util;

import com.dorrerio.nettest.util.Config;
import com.dorrerio.nettest.util.DBConnectionManager;
import com.dorrerio.nettest.util.Log;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;

/**
 * Stand-in for the scheduler library's task store: one row per scheduled task in
 * schedulertask_<clientId>. ff1 holds the caller's task id (as text, as NTScheduler deletes by
 * ff1='<id>'), ff2 the controller's work directory name. Firing the tasks is not part of it.
 */
public class DBSchedulerStat {
  private static final String className = "DBSchedulerStat";

  public boolean addScheduleTest(String cronString, String taskName, String expiryTime, String schedule, String status, String description, int taskId, String projDir) {
    String query = "INSERT INTO schedulertask_" + Config.getClientId()
        + " (cronstring, taskname, expirytime, schedule, status, description, ff1, ff2) VALUES (?, ?, ?, ?, ?, ?, ?, ?)";
    return write("addScheduleTest", query, cronString, taskName, expiryTime, schedule, status, description, String.valueOf(taskId), projDir) == 1;
  }

  /** false when no task with this id was registered. */
  public boolean updateScheduleTest(String cronString, String taskName, String expiryTime, String schedule, String status, String description, int taskId, String projDir) {
    String query = "UPDATE schedulertask_" + Config.getClientId()
        + " SET cronstring = ?, taskname = ?, expirytime = ?, schedule = ?, status = ?, description = ?, ff2 = ? WHERE ff1 = ?";
    return write("updateScheduleTest", query, cronString, taskName, expiryTime, schedule, status, description, projDir, String.valueOf(taskId)) > 0;
  }

  private int write(String method, String query, String... values) {
    try (Connection con = DBConnectionManager.getConnection(); PreparedStatement ps = con.prepareStatement(query)) {
      for (int i = 0; i < values.length; i++)
        ps.setString(i + 1, values[i]);
      return ps.executeUpdate();
    } catch (SQLException e) {
      Log.stackTraceLog(className, method, "", "", query, e);
      return -1;
    }
  }
}
