/*
 * Mutable record of one task's progress: id, name, progress, process id, and start and completion
 * times, all stored as strings exactly as given to the constructor or setters. Nothing here parses
 * or checks them, so any format, such as how progress is written, is set by the code that fills
 * and reads the record.
 */
package com.dorrerio.nettest.core;

class ToolsProgress {

  private String taskid;
  private String taskName;
  private String progress;
  private String pid;
  private String startedat;
  private String completedat;

  /**
   * Arguments are taken in the same order as the fields.
   */
  public ToolsProgress(String taskid, String taskName, String progress, String pid, String startedat, String completedat)
  {
    this.taskid = taskid;
    this.taskName = taskName;
    this.progress = progress;
    this.pid = pid;
    this.startedat = startedat;
    this.completedat = completedat;
  }

  public String getTaskid() {
    return taskid;
  }

  public void setTaskid(String taskid) {
    this.taskid = taskid;
  }

  public String getTaskName() {
    return taskName;
  }

  public void setTaskName(String taskName) {
    this.taskName = taskName;
  }

  public String getProgress() {
    return progress;
  }

  public void setProgress(String progress) {
    this.progress = progress;
  }

  public String getPid() {
    return pid;
  }

  public void setPid(String pid) {
    this.pid = pid;
  }

  public String getStartedat() {
    return startedat;
  }

  public void setStartedat(String startedat) {
    this.startedat = startedat;
  }

  public String getCompletedat() {
    return completedat;
  }

  public void setCompletedat(String completedat) {
    this.completedat = completedat;
  }
}
