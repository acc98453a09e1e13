/*
 * Holds a flat, mutable set of run settings: project and sub-project, user name and password, user
 * and parallelism counts, test-plan and cluster data, browser and host lists, dataset, release and
 * build. Every field except cluster is public, so callers can read and write fields directly or
 * through the paired accessors. The accessors do nothing beyond a plain read or write. Nested
 * structures stay as Gson JSON trees, so their contents are only interpreted by whatever code
 * consumes them.
 */
package com.dorrerio.nettest.dto;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

public class JenkinsParameterDTO {

  public String project;
  public String subproject;
  public int numUser;
  public String username;
  /**
   * None of these Gson arrays is checked for element shape here, so a consumer must already know
   * which keys each element carries.
   */
  public JsonArray scriptTestDetails;
  public JsonArray hostMapping;
  public JsonArray browser;
  public int maxParallelExecution;
  public String keyword;
  public JsonObject testplandetails;
  public int supertr;
  public JsonObject clusterInfo;
  /**
   * The capitalised field names (URLConnectionString, Operation, Status) differ from the bean
   * property names their accessors imply, which matters to any tool that maps by field name rather
   * than by getter.
   */
  public String URLConnectionString;
  public String password;
  public String Operation;
  public String scenario;
  /**
   * Read through isStatus rather than getStatus, following the JavaBeans convention for boolean
   * properties.
   */
  public boolean Status;
  public String testmode;
  public String reportStatus;
  public String name;
  public String description;
  public String selectorprofile;
  public String profile;
  /**
   * This is the only field with an explicit initializer and the only non-public one, so outside
   * the package it is reached only through isCluster and setCluster, and it starts false.
   */
  boolean cluster = false;
  public String dataset;
  public String release;
  /**
   * This int defaults to 0 when unset, as do numUser, maxParallelExecution and supertr, so a
   * stored 0 cannot be told apart from a value that was never supplied.
   */
  public int build;

  public String getProject() {
    return project;
  }

  public void setProject(String project) {
    this.project = project;
  }

  public String getSubproject() {
    return subproject;
  }

  public void setSubproject(String subproject) {
    this.subproject = subproject;
  }

  public int getNumUser() {
    return numUser;
  }

  public void setNumUser(int numUser) {
    this.numUser = numUser;
  }

  public String getUsername() {
    return username;
  }

  public void setUsername(String username) {
    this.username = username;
  }

  public JsonArray getScriptTestDetails() {
    return scriptTestDetails;
  }

  public void setScriptTestDetails(JsonArray scriptTestDetails) {
    this.scriptTestDetails = scriptTestDetails;
  }

  public JsonArray getHostMapping() {
    return hostMapping;
  }

  public void setHostMapping(JsonArray hostMapping) {
    this.hostMapping = hostMapping;
  }

  public JsonArray getBrowser() {
    return browser;
  }

  public void setBrowser(JsonArray browser) {
    this.browser = browser;
  }

  public int getMaxParallelExecution() {
    return maxParallelExecution;
  }

  public void setMaxParallelExecution(int maxParallelExecution) {
    this.maxParallelExecution = maxParallelExecution;
  }

  public String getKeyword() {
    return keyword;
  }

  public void setKeyword(String keyword) {
    this.keyword = keyword;
  }

  /**
   * testplandetails and clusterInfo are single JSON objects, while the three JSON fields above are
   * arrays; each stays null until a setter or a direct field write supplies it.
   */
  public JsonObject getTestplandetails() {
    return testplandetails;
  }

  public void setTestplandetails(JsonObject testplandetails) {
    this.testplandetails = testplandetails;
  }

  public int getSupertr() {
    return supertr;
  }

  public void setSupertr(int supertr) {
    this.supertr = supertr;
  }

  public JsonObject getClusterInfo() {
    return clusterInfo;
  }

  public void setClusterInfo(JsonObject clusterInfo) {
    this.clusterInfo = clusterInfo;
  }

  public String getURLConnectionString() {
    return URLConnectionString;
  }

  /**
   * The parameter name differs from the field only in the case of its first letter, so the
   * assignment needs no this qualifier; setOperation and setStatus work the same way.
   */
  public void setURLConnectionString(String uRLConnectionString) {
    URLConnectionString = uRLConnectionString;
  }

  public String getPassword() {
    return password;
  }

  public void setPassword(String password) {
    this.password = password;
  }

  public String getOperation() {
    return Operation;
  }

  public void setOperation(String operation) {
    Operation = operation;
  }

  public String getScenario() {
    return scenario;
  }

  public void setScenario(String scenario) {
    this.scenario = scenario;
  }

  public boolean isStatus() {
    return Status;
  }

  public void setStatus(boolean status) {
    Status = status;
  }

  public String getTestmode() {
    return testmode;
  }

  public void setTestmode(String testmode) {
    this.testmode = testmode;
  }

  public String getReportStatus() {
    return reportStatus;
  }

  public void setReportStatus(String reportStatus) {
    this.reportStatus = reportStatus;
  }

  public String getName() {
    return name;
  }

  public void setName(String name) {
    this.name = name;
  }

  public String getDescription() {
    return description;
  }

  public void setDescription(String description) {
    this.description = description;
  }

  public String getSelectorprofile() {
    return selectorprofile;
  }

  public void setSelectorprofile(String selectorprofile) {
    this.selectorprofile = selectorprofile;
  }

  public String getProfile() {
    return profile;
  }

  public void setProfile(String profile) {
    this.profile = profile;
  }

  public boolean isCluster(){
      return cluster;
  }
  public void setCluster(boolean cluster){
      this.cluster = cluster;
  }
  public String getDataset() {
    return dataset;
  }

  public void setDataset(String dataset) {
    this.dataset = dataset;
  }

  public String getRelease() {
    return release;
  }

  public void setRelease(String release) {
    this.release = release;
  }

  public int getBuild() {
    return build;
  }

  public void setBuild(int build) {
    this.build = build;
  }
}
