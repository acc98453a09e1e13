package com.dorrerio.nettest.dto;

import com.dorrerio.nettest.core.NTExecutor;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.io.File;
import java.util.ArrayList;

public class NTExecutionDTO 
{
	private String projectName = null;
	private String subProjectName = null;
	private String userName = null;
	private int SUPER_TR = 0;
	private String Host = null;
	/**
	 * slaveId stays 0 until setSlaveId is called.
	 */
	private int slaveId=0;
	private boolean isScheduler = false;
	private int ExecutionOrder = 0;
	private String dataSetName = null;
	private String keyword = null;
	private boolean isTestNG = false;
	private boolean isBats = false;
	private JsonArray batsScriptDetails = null;
	private JsonArray seleniumScriptsDetails  = null;
	private JsonArray scriptTestDetails  = null;
	private JsonObject CLUSTER_INFO = null;
	private File testRunStatusFile = null;
	private String profilePath = null;
	private String scriptType = null;
	private String scriptDetails=null;
	
	private String selectorProfileName = null;
	private NTExecutor.testPlanDetails TestPlanDetails = null;
	private ArrayList<ChildTRStatus> ChildTRDetails = null;
	private String pk = null;
	private String cck = null;
	/**
	 * repoid starts at -1, while the other int fields start at 0 and maxParallelExecution at 1;
	 * none of the setters check their argument.
	 */
	private int repoid = -1;
	private int maxParallelExecution = 1;
	
	public NTExecutionDTO() {
		this.projectName = "default";
		this.subProjectName = "default";
		this.userName = "dorrerio";
		this.Host = "127.0.0.1";
		// keyword defaults to "{}", the text of an empty JSON object, so it is not null on a fresh
		// instance.
		this.keyword = "{}";
		// The child-status list starts empty; setChildTRDetails stores whatever reference it is
		// given, including null.
		this.ChildTRDetails = new ArrayList<ChildTRStatus>();
		// pk and cck start with the same fixed value as userName.
		pk = "dorrerio"; cck = "dorrerio";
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

	public void setScriptType(String scriptType) {
		this.scriptType = scriptType;
	}
	
	public String getScriptType() {
		return scriptType;
	}
	
	public void setKeyword(String keyword) {
		this.keyword = keyword;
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
	public void setScriptDetails(String scriptDetails) {
		this.scriptDetails = scriptDetails;
	}
	
	public String getProfilePath() {
		return profilePath;
	}
	public void setProfilePath(String profilePath) {
		this.profilePath = profilePath;
	}
	public File getTestRunStatusFile() {
		return testRunStatusFile;
	}
	public void setTestRunStatusFile(File testRunStatusFile) {
		this.testRunStatusFile = testRunStatusFile;
	}
	
	public String getSubProjectName() {
		return subProjectName;
	}

	public void setSubProjectName(String subProjectName) {
		this.subProjectName = subProjectName;
	}

	public String getDataSetName() {
		return dataSetName;
	}

	public void setDataSetName(String dataSetName) {
		this.dataSetName = dataSetName;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public boolean isScheduler() {
		return isScheduler;
	}
	public void setScheduler(boolean isScheduler) {
		this.isScheduler = isScheduler;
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

	public boolean isBats() {
		return isBats;
	}

	/**
	 * The setter is named setBatsFile, so JavaBeans introspection sees a read-only "bats" property
	 * from isBats and a separate write-only "batsFile" property; code that binds by property name
	 * must use those names.
	 */
	public void setBatsFile(boolean isBats) {
		this.isBats = isBats;
	}
	/**
	 * JsonArray fields are stored and returned by reference, so changes made to a returned array
	 * show up in this DTO too.
	 */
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
	public void setCLUSTER_INFO(JsonObject cLUSTER_INFO) {
		CLUSTER_INFO = cLUSTER_INFO;
	}
	
	public NTExecutor.testPlanDetails getTestPlanDetails() {
		return TestPlanDetails;
	}
	
	public JsonArray getBatsScriptDetails() {
		return batsScriptDetails;
	}
	public void setBatsScriptDetails(JsonArray batsScriptDetails) {
		this.batsScriptDetails = batsScriptDetails;
	}
	
	public void setTestPlanDetails(NTExecutor.testPlanDetails testPlanDetails) {
		TestPlanDetails = testPlanDetails;
	}
	public String getHost() {
		return Host;
	}
	public void setHost(String host) {
		Host = host;
	}
	/**
	 * Returns the live list, so entries the caller adds are kept in this DTO.
	 */
	public ArrayList<ChildTRStatus> getChildTRDetails() {
		return ChildTRDetails;
	}
	public void setChildTRDetails(ArrayList<ChildTRStatus> childTRDetails) {
		ChildTRDetails = childTRDetails;
	}
	
	public String getPk() {
    	return pk;
    }

    public void setPk(String pk) {
    	this.pk = pk;
    }

    public String getCck() {
    	return cck;
    }

    public void setCck(String cck) {
    	this.cck = cck;
    }
    
    public int getRepoid() {
		return repoid;
	}
	
	public void setRepoid(int repoid) {
		this.repoid = repoid;
	}
	
	public int getMaxParallelExecution() {
		return maxParallelExecution;
	}
	
	public void setMaxParallelExecution(int maxParallelExecution) {
		this.maxParallelExecution = maxParallelExecution;
	}
}
