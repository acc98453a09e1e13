/*
 * A read-only view of a schedule request: Gson sets the private fields reflectively and callers
 * read them through getters, with no setters or validation, so absent keys leave null, 0 or false.
 */
package com.dorrerio.nettest.dto;

import com.google.gson.annotations.SerializedName;

/**
 * A scheduled test plan run, read with Gson from the schedule request JSON. The keys are the
 * field names, the same keys NTScheduler.updateScheduledTask reads from its JSON; the cluster
 * flag is read from "cluster" or, as the update request names it, "clusterMode".
 */
public class NTSchedulerDTO {
  private String name;
  private String description;
  /**
   * build and profile are ints, so a missing key reads as 0 rather than null.
   */
  private int build;
  private String release;
  private int profile;
  private String testPlanId;
  private String testPlanName;
  private String priority;
  private String host;
  /**
   * When both keys appear in one JSON object, Gson keeps the one read last; on serialization only
   * "cluster" is written.
   */
  @SerializedName(value = "cluster", alternate = {"clusterMode"})
  private boolean cluster;
  /**
   * The schedule is carried as plain strings (cron expression, schedule and expiry); nothing here
   * parses or checks them.
   */
  private String cronString;
  private String schedule;
  private String scheduleExpiry;
  private String mailTo;
  private String mailBody;
  private String mailSubject;

  public String getName() {
    return name;
  }

  public String getDescription() {
    return description;
  }

  public int getBuild() {
    return build;
  }

  public String getRelease() {
    return release;
  }

  public int getProfile() {
    return profile;
  }

  public String getTestPlanId() {
    return testPlanId;
  }

  public String getTestPlanName() {
    return testPlanName;
  }

  public String getPriority() {
    return priority;
  }

  public String getHost() {
    return host;
  }

  public boolean isCluster() {
    return cluster;
  }

  public String getCronString() {
    return cronString;
  }

  public String getSchedule() {
    return schedule;
  }

  public String getScheduleExpiry() {
    return scheduleExpiry;
  }

  public String getMailTo() {
    return mailTo;
  }

  public String getMailBody() {
    return mailBody;
  }

  public String getMailSubject() {
    return mailSubject;
  }
}
