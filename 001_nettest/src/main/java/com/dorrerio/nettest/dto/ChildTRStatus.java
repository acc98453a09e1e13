package com.dorrerio.nettest.dto;

/**
 * Per-child status record. A new instance reports status "completed", with child, slave and
 * process ids of 0 and a null host, until the setters run.
 */
public class ChildTRStatus {

	private int ChildTR = 0;
	private String Status = "completed";
	private String host;
	private int slaveId=0;
	private int processId = 0;
	
	
	public int getChildTR() {
		return ChildTR;
	}
	public void setChildTR(int childTR) {
		ChildTR = childTR;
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
	/**
	 * This variable is used for getting the slave id in order to identify the host which is assigned for execution of test cases in slave machines
	 * @return
	 */
	public int getSlaveId() {
		return slaveId;
	}
	/**
	 * This variable is used for setting the slave id in order to identify the host which is assigned for execution of test cases in slave machines
	 */
	public void setSlaveId(int slaveId) {
		this.slaveId = slaveId;
	}
	
	public int getProcessId() {
		return processId;
	}
	public void setProcessId(int processId) {
		this.processId = processId;
	}
}
