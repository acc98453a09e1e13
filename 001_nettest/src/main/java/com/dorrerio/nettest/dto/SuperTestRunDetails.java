/*
 * Bundles the status of one super test run: its number, a status string, host, slave and process
 * ids, a list of ChildTRStatus entries, an NTDataSource.TRExecutionStatDTO with execution
 * statistics, and two lists of PendingTcidInfoDTO for pending and executing entries. Each field is
 * private behind a getter/setter pair, and the setters keep the given references without copying
 * them.
 */
package com.dorrerio.nettest.dto;

import com.dorrerio.nettest.core.NTDataSource;

import java.util.ArrayList;

public class SuperTestRunDetails {

  /**
   * The numeric ids start at 0 until they are set.
   */
  private int SuperTR = 0;
  /**
   * Reads "completed" until setStatus replaces it, so a freshly built instance already reports
   * that status.
   */
  private String Status = "completed";
  private String host;
  private int slaveId = 0;
  private int processId = 0;
  /**
   * The child list and both entry lists stay null until their setters run, so callers must handle
   * null rather than an empty list.
   */
  private ArrayList<ChildTRStatus> ChildStatusList;

  private NTDataSource.TRExecutionStatDTO trexecutioninfo;

  private ArrayList<PendingTcidInfoDTO> pendingtcidinfo;
  private ArrayList<PendingTcidInfoDTO> executingtcidinfo;

  public int getSuperTR() {
    return SuperTR;
  }

  public void setSuperTR(int superTR) {
    SuperTR = superTR;
  }

  public String getStatus() {
    return Status;
  }

  public void setStatus(String status) {
    Status = status;
  }

  public String getHost() {
    return host;
  }

  public void setHost(String host) {
    this.host = host;
  }

  public int getSlaveId() {
    return slaveId;
  }

  public void setSlaveId(int slaveId) {
    this.slaveId = slaveId;
  }

  public int getProcessId() {
    return processId;
  }

  public void setProcessId(int processId) {
    this.processId = processId;
  }

  public ArrayList<ChildTRStatus> getChildStatusList() {
    return ChildStatusList;
  }

  public void setChildStatusList(ArrayList<ChildTRStatus> childStatusList) {
    ChildStatusList = childStatusList;
  }

  public NTDataSource.TRExecutionStatDTO getTrexecutioninfo() {
    return trexecutioninfo;
  }

  public void setTrexecutioninfo(NTDataSource.TRExecutionStatDTO trexecutioninfo) {
    this.trexecutioninfo = trexecutioninfo;
  }

  public ArrayList<PendingTcidInfoDTO> getPendingtcidinfo() {
    return pendingtcidinfo;
  }

  public void setPendingtcidinfo(ArrayList<PendingTcidInfoDTO> pendingtcidinfo) {
    this.pendingtcidinfo = pendingtcidinfo;
  }

  public ArrayList<PendingTcidInfoDTO> getExecutingtcidinfo() {
    return executingtcidinfo;
  }

  public void setExecutingtcidinfo(ArrayList<PendingTcidInfoDTO> executingtcidinfo) {
    this.executingtcidinfo = executingtcidinfo;
  }

}
