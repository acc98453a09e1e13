/*
 * Holds the settings of one test execution: project and user names, host, run and slave ids,
 * scheduler and TestNG flags, JSON script and cluster details, a status file and child run
 * statuses. The no-argument constructor seeds defaults for the names, host, keyword and child
 * list, and every other field starts as null, 0 or false. Getters hand back the stored references
 * themselves, so a caller that changes a returned JsonArray, JsonObject or list changes this
 * object's state.
 */
package com.dorrerio.nettest.dto;

import com.dorrerio.nettest.core.NTExecutor;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.io.File;
import java.util.ArrayList;

public class NTExecutionDTO {

	private String projectName = null;
	private String subProjectName = null;
	private String userName  = null;
	/**
	 * SUPER_TR, slaveId and ExecutionOrder start at 0 and change only through their setters.
	 */
	private int SUPER_TR = 0; 
	private String Host = null;
	private int slaveId = 0; 
    private boolean isScheduler = false;  
    private int ExecutionOrder = 0;
	private String dataSetName = null;
	private String keyword = null;
	private boolean isTestNG = false;
	private JsonArray seleniumScriptsDetails = null;
	private JsonArray scriptTestDetails = null;
	private JsonObject CLUSTER_INFO = null;
	private File testRunStatusFile = null;
	private String profilePath = null;
	private String scriptDetails = null;
	private String selectorProfileName = null;
	 /**
	  * The test plan holder is the nested type testPlanDetails declared inside NTExecutor.
	  */
	 private NTExecutor.testPlanDetails TestPlanDetails = null;
	 private ArrayList<ChildTRStatus> ChildTRDetails = null;

	
	
	public NTExecutionDTO()
	{
		projectName = "default";
		subProjectName = "default";
		userName = "dorrerio";
		Host="127.0.0.1";
		keyword="{}";
		ChildTRDetails= new ArrayList<ChildTRStatus>();
	}
	
	public String getProjectName() {
		return projectName;
	}
	
	public void setProjectName(String projectName) {
		this.projectName = projectName;
	}
	public String getKeyword() {
		return keyword;
	}
	
	public String getSelectorProfileName() {
		return selectorProfileName;
	}

	public void setSelectorProfileName(String selectorProfileName) {
		this.selectorProfileName = selectorProfileName;
	}
	
	public int getSlaveId() {
		return slaveId;
	}

	public void setSlaveId(int slaveId) {
		this.slaveId = slaveId;
	}

	public String getScriptDetails() {
		return scriptDetails;
	}
	
	public String getProfilePath() {
		return profilePath;
	}

	public void setProfilePath(String profilePath) {
		this.profilePath = profilePath;
	}

	public void setScriptDetails(String scriptDetails) {
		this.scriptDetails = scriptDetails;
	}
	
	public File getTestRunStatusFile() {
		return testRunStatusFile;
	}

	public void setTestRunStatusFile(File testRunStatusFile) {
		this.testRunStatusFile = testRunStatusFile;
	}

	public void setKeyword(String keyword) {
		this.keyword = keyword;
	}

	public String getSubProjectName() {
		return subProjectName;
	}

	public String getDataSetName() {
		return dataSetName;
	}

	public void setDataSetName(String dataSetName) {
		this.dataSetName = dataSetName;
	}
	public void setSubProjectName(String subProjectName) {
		this.subProjectName = subProjectName;
	}

	public String getUserName() {
		return userName;
	}

	public boolean isScheduler() {
		return isScheduler;
	}
	public void setScheduler(boolean isScheduler) {
		this.isScheduler = isScheduler;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}
	
	public int getSUPER_TR() {
		return SUPER_TR;
	}
	public void setSUPER_TR(int sUPER_TR) {
		SUPER_TR = sUPER_TR;
	}
	
	public int getExecutionOrder() {
		return ExecutionOrder;
	}

	public void setExecutionOrder(int executionOrder) {
		ExecutionOrder = executionOrder;
	}

	public boolean isTestNG() {
		return isTestNG;
	}

	public void setTestNG(boolean isTestNG) {
		this.isTestNG = isTestNG;
	}

	public JsonArray getSeleniumScriptsDetails() {
		return seleniumScriptsDetails;
	}

	public void setSeleniumScriptsDetails(JsonArray seleniumScriptsDetails) {
		this.seleniumScriptsDetails = seleniumScriptsDetails;
	}

	public JsonArray getScriptTestDetails() {
		return scriptTestDetails;
	}

	public void setScriptTestDetails(JsonArray scriptTestDetails) {
		this.scriptTestDetails = scriptTestDetails;
	}
	
	public JsonObject getCLUSTER_INFO() {
		return CLUSTER_INFO;
	}

	public void setCLUSTER_INFO(JsonObject obj) {
		this.CLUSTER_INFO = obj;
	}
	
	public NTExecutor.testPlanDetails getTestPlanDetails() {
		return TestPlanDetails;
	}

	public void setTestPlanDetails(NTExecutor.testPlanDetails TestPlanDetails) {
		this.TestPlanDetails = TestPlanDetails;
	}

	public String getHost() {
		return Host;
	}

	public void setHost(String host) {
		this.Host = host;
	}

	/**
	 * Returns the live list, so statuses added through the returned reference are seen by every
	 * holder of this object.
	 */
	public ArrayList<ChildTRStatus> getChildTRDetails()
	{
		return ChildTRDetails;
	}

	/**
	 * Replaces the list reference rather than copying entries; passing null makes later
	 * getChildTRDetails calls return null.
	 */
	public void setChildTRDetails(ArrayList<ChildTRStatus> childTRDetails2)
	{
		ChildTRDetails= childTRDetails2;	
	}
}
