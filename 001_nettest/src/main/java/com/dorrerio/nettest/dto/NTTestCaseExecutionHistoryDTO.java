/*
 * Summarises a test run's progress with counts of failed, passed, total, executed, executing and
 * pending test cases, the host, and a list of NTExecutionDataDTO entries. Each count starts at 0
 * and is set on its own, with no check that the counts agree with one another or with the list.
 */
package com.dorrerio.nettest.dto;

import java.util.ArrayList;

public class NTTestCaseExecutionHistoryDTO {

	int totalFailed = 0;
	int totalPassed = 0;
	int totalTestCases = 0;
	int totaltestCasesExecuted = 0;
	int totalExecuting = 0;
	int totalPending = 0;
	/**
	 * isTRRunning and status are public and have no accessors, so they are read and written
	 * directly.
	 */
	public boolean  isTRRunning = false;
	public boolean status = false;
	String host = "";
	ArrayList<NTExecutionDataDTO> data = new ArrayList<NTExecutionDataDTO>(); 
	
	public int getTotalFailed() {
		return totalFailed;
	}
	public void setTotalFailed(int totalFailed) {
		this.totalFailed = totalFailed;
	}
	public int getTotalPassed() {
		return totalPassed;
	}
	public void setTotalPassed(int totalPassed) {
		this.totalPassed = totalPassed;
	}
	public int getTotalTestCases() {
		return totalTestCases;
	}
	public void setTotalTestCases(int totalTestCases) {
		this.totalTestCases = totalTestCases;
	}
	public int getTotaltestCasesExecuted() {
		return totaltestCasesExecuted;
	}
	public void setTotaltestCasesExecuted(int totaltestCasesExecuted) {
		this.totaltestCasesExecuted = totaltestCasesExecuted;
	}
	public int getTotalExecuting() {
		return totalExecuting;
	}
	public void setTotalExecuting(int totalExecuting) {
		this.totalExecuting = totalExecuting;
	}
	public int getTotalPending() {
		return totalPending;
	}
	public void setTotalPending(int totalPending) {
		this.totalPending = totalPending;
	}
	public String getHost() {
		return host;
	}
	public void setHost(String host) {
		this.host = host;
	}
	public ArrayList<NTExecutionDataDTO> getData() {
		return data;
	}
	/**
	 * setData stores the given list itself in place of the initial empty one; passing null makes
	 * getData return null.
	 */
	public void setData(ArrayList<NTExecutionDataDTO> data) {
		this.data = data;
	}
	
}
