/*
 * Mutable bean with private fields and getter/setter pairs for a tcid, script name, status, test
 * run, priority, two sequence strings, mode, a trBased flag and a repo id. It holds no logic.
 * SuperTestRunDetails keeps lists of these as its pending and executing entries, so any change to
 * this class's properties also changes what those lists carry.
 */
package com.dorrerio.nettest.dto;

public class PendingTcidInfoDTO {

  /**
   * The int fields default to 0, and the string fields to null, until their setters are called.
   */
  private int tcid;
  private String scriptName;
  private String status;
  private int testRun;
  private int priority;
  private String completesequence;
  private String sequence;
  private String mode;

  private boolean trBased;
  private int repoid;

  public int getTcid() {
    return tcid;
  }

  public void setTrBased(boolean trBased) {
    this.trBased = trBased;
  }

  /**
   * The boolean getter uses the get prefix instead of is, and bean tools still read it as the
   * property "trBased".
   */
  public boolean getTrBased() {
    return trBased;
  }

  public int getRepoid() {
    return repoid;
  }

  public void setRepoid(int repoid) {
    this.repoid = repoid;
  }

  public String getMode() {
    return mode;
  }

  public void setMode(String mode) {
    this.mode = mode;
  }

  public void setTcid(int tcid) {
    this.tcid = tcid;
  }

  public String getScriptName() {
    return scriptName;
  }

  public void setScriptName(String scriptName) {
    this.scriptName = scriptName;
  }

  public String getStatus() {
    return status;
  }

  public void setStatus(String status) {
    this.status = status;
  }

  public int getTestRun() {
    return testRun;
  }

  public void setTestRun(int testRun) {
    this.testRun = testRun;
  }

  public int getPriority() {
    return priority;
  }

  public void setPriority(int priority) {
    this.priority = priority;
  }

  public String getCompletesequence() {
    return completesequence;
  }

  public void setCompletesequence(String completesequence) {
    this.completesequence = completesequence;
  }

  public String getSequence() {
    return sequence;
  }

  public void setSequence(String sequence) {
    this.sequence = sequence;
  }
}
