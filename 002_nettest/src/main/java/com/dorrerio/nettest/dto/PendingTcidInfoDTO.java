/*
 * Describes one pending tcid: its script name, status, test run, priority, sequence strings and
 * mode. The no-argument constructor sets nothing, so values are filled in through the plain
 * setters afterwards.
 */
package com.dorrerio.nettest.dto;

public class PendingTcidInfoDTO
{
  /**
   * No field has an initializer, so unset ints read 0 and unset strings read null; a tcid, testRun
   * or priority of 0 cannot be told apart from one never set.
   */
  private int tcid;
  private String scriptName;
  private String status; //status of the tcid
  private int testRun;
  private int priority;
  private String completesequence; 
  private String sequence; 
  private String mode;

  public  PendingTcidInfoDTO()
  {

  }

  public int getTcid() {
    return tcid;
  }
  /**
   * The mode accessors sit among the tcid ones but work the same way, as a plain read and write
   * with no check on the value.
   */
  public String getMode(){
    return mode;
  }
  public void setMode(String mode)
  {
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
