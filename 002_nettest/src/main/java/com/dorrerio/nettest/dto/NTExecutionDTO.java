/*
 * Holds the state of one execution. This covers project, sub-project and user names, the host, a
 * slave id, an execution order, scheduler and TestNG flags, script and cluster details as Gson
 * JSON, a status File, a test-plan details object typed by NTExecutor, and a list of ChildTRStatus
 * entries. The no-argument constructor fills defaults, so a fresh instance can be used before any
 * setter runs. Every accessor is a plain read or write with no validation.
 */
package com.dorrerio.nettest.dto;

import com.dorrerio.nettest.core.NTExecutor;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.io.File;
import java.util.ArrayList;

public class NTExecutionDTO 
{
    /**
     * Only projectName, subProjectName, userName, Host, keyword, ChildTRDetails, pk and cck are
     * given values by the constructor; every other field stays null, 0 or false until its setter
     * is called.
     */
    private String projectName = null;
    private String subProjectName = null;
    private String userName = null;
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
    private NTExecutor.testPlanDetails TestPlanDetails = null;
    private ArrayList<ChildTRStatus> ChildTRDetails = null;
    private String pk = null;
    private String cck = null;

    
    /**
     * Projects default to "default", while the user name, pk and cck default to "demo_user" and
     * the host to the loopback address 127.0.0.1. The keyword defaults to "{}", which is an empty
     * JSON object as text, so code parsing it as JSON gets an empty object rather than null.
     */
    public NTExecutionDTO()
    {
      projectName = "default";
      subProjectName = "default";
      userName = "demo_user";
      Host = "127.0.0.1";
      keyword = "{}";
      // A new empty list, so getChildTRDetails returns a non-null list unless setChildTRDetails is
      // later given null.
      ChildTRDetails = new ArrayList<ChildTRStatus>();
      pk="demo_user";
      cck="demo_user";
      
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

    /**
     * scriptDetails is plain text, unlike scriptTestDetails and seleniumScriptsDetails, which are
     * JsonArrays; it stays null until setScriptDetails runs.
     */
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

    /**
     * Only the File reference is stored; nothing here creates, opens or checks the file.
     */
    public void setTestRunStatusFile(File testRunStatusFile) 
    {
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

    public void setSUPER_TR(int superTr) {
      SUPER_TR = superTr;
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

    public void setCLUSTER_INFO(JsonObject clusterInfo) {
      CLUSTER_INFO = clusterInfo;
    }

    public NTExecutor.testPlanDetails getTestPlanDetails() {
      return TestPlanDetails;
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
     * Returns the stored list itself, not a copy, so entries a caller adds appear in this object.
     */
    public ArrayList<ChildTRStatus> getChildTRDetails() {
      return ChildTRDetails;
    }

    /**
     * Replaces the list reference outright, so passing null makes later getChildTRDetails calls
     * return null.
     */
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

}
