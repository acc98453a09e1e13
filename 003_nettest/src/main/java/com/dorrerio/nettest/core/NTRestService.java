/*
 * Exposes the test tool's operations as a JSON web API under /webapi, where each method takes its
 * inputs from a ResourceFilterBean filled from the request by @BeanParam, or from the raw request
 * body passed in as a String. It hands those inputs to one of the helper objects held in the
 * fields and mostly returns that helper's result as the response. Apart from those helper fields
 * the methods share no state, so the order of calls is set by the helpers and the client, not
 * here. Only the test-generation entry point, the Excel export and the file download choose
 * between paths themselves; most other methods are a single forwarding call.
 */
package com.dorrerio.nettest.core;

import com.dorrerio.nettest.dto.NTTestCaseExecutionHistoryDTO;
import com.dorrerio.nettest.dto.SuperTestRunDetails;
import com.dorrerio.nettest.util.Config;
import com.dorrerio.nettest.util.NTUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import javax.servlet.http.HttpServletResponse;
import javax.ws.rs.BeanParam;
import javax.ws.rs.GET;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.Produces;
import javax.ws.rs.core.Context;

@Path("/webapi")
@Produces("application/json")
@Compress
public class NTRestService {

	/**
	 * These helpers are built once per instance of this resource class. Under the default JAX-RS
	 * per-request lifecycle that means once per request, so anything they keep in instance fields
	 * does not carry over to the next call. NetTest gets two empty strings as its constructor
	 * arguments.
	 */
	NetTest nettest = new NetTest("", "");
	NTDataSource datasource = new NTDataSource();
	NTProfileStat profile = new NTProfileStat();
	NTFormData formdata = new NTFormData();
	NTDataSet ntdataset = new NTDataSet();
	NTScriptObject ntScriptObject = new NTScriptObject();
	NTScheduler scheduler = new NTScheduler();
	NTArchiveTestCases archive = new NTArchiveTestCases();
	NTDashboard dashboard = new NTDashboard();
	NTPageState pagestate = new NTPageState();
	NTTestPlanExecuter ntTestPlanExecuter = new NTTestPlanExecuter();
	NTExecutor ntExecutor = new NTExecutor();
	NTClusterInfo ntclusterinfo = new NTClusterInfo();
	NTMapSelector mapsel = new NTMapSelector();
	NTCoverage coverage = new NTCoverage();
	NTScriptParser scriptparser = new NTScriptParser();
	NTScreenShot screenshot = new NTScreenShot();
	NTReportData ntReportData = new NTReportData();
	/**
	 * Used only by the /getScenario and /startTest endpoints, which forward their raw request
	 * bodies to it.
	 */
	JenkinsServiceUtilities jenkinsUtilObj = new JenkinsServiceUtilities();

	@GET
	@Path("/testcasestatus")
	public NetTest.TRGenerationProgressInfo startTestIdentification(@BeanParam ResourceFilterBean bean) {
		// Chooses between two generation paths by configuration. When nt.testgeneration.mode is
		// exactly "old", the static NetTest routine runs with the filter criteria and true as its
		// second argument. Any other value, such as "OLD" or "new", goes to a fresh NTTaskManager
		// built for this call only. Both paths return a TRGenerationProgressInfo, so callers get
		// the same shape either way.
		if (Config.getValue("nt.testgeneration.mode").equals("old"))
			return NetTest.startTestIdentification(bean.getFilterCriteria(), true);
		else
			return new NTTaskManager().onInit(bean.getFilterCriteria());
	}

	@GET
	@Path("/testcasedetail")
	public ArrayList<NetTest.TestCaseInfo> getTestCaseListFromTICID(@BeanParam ResourceFilterBean bean) {
		// The includeDuplicate flag from the request is passed through with the test case id, so
		// the data source call decides whether duplicate entries appear in the list.
		return datasource.getTestCaseListFromTICID(bean.getTestCaseId(), bean.isIncludeDuplicate());
	}

	@GET
	@Path("/oldtestcycleinfo")
	public List<NetTest.TRGenerationProgressInfo> getOldTRCycleInfo(@BeanParam ResourceFilterBean bean) {
		return datasource.getOldTRCycleInfo();
	}

	@GET
	@Path("/resettestcases")
	public boolean resetTestCaseInfo(@BeanParam ResourceFilterBean bean) {
		// Resets by the testCaseId field on the NetTest instance field, not on the static NetTest
		// methods used by /testcasestatus.
		return nettest.resetTestCaseInfo(bean.getTestCaseId());
	}

	@GET
	@Path("/addinrepo")
	public boolean addInRepo(@BeanParam ResourceFilterBean bean) {
		// Two separate identifiers are forwarded, the testCaseId field and the tcid field,
		// together with the script URL.
		return nettest.addInRepo(bean.getTestCaseId(), bean.getTcid(), bean.getScriptURL());
	}

	@GET
	@Path("/gettcfromrepo")
	public ArrayList<NetTest.TestCaseInfo> getTestCaseFromRepo(@BeanParam ResourceFilterBean bean) {
		return datasource.getTestCaseFromRepo();
	}

	@POST
	@Path("/addtestplan")
	public int addTestPlan(@BeanParam ResourceFilterBean bean, String id) {
		// The whole POST body, read as one plain String, is the id. The tag name and description
		// come from bean fields, and the int that NetTest returns is the response.
		return nettest.addTestPlan(bean.getTagName(), bean.getDescription(), id);
	}

	@GET
	@Path("/removetestplan")
	public boolean removeTestPlan(@BeanParam ResourceFilterBean bean) {
		// Removal is keyed by the name field, while /gettestplanfromname looks plans up by the id
		// field. Clients must send whichever field each endpoint reads.
		return datasource.deleteTestPlanByName(bean.getName());
	}

	@GET
	@Path("/removetestplanlist")
	public boolean removeTestPlanList(@BeanParam ResourceFilterBean bean) {
		return nettest.removeTestPlanList();
	}

	@GET
	@Path("/gettestplanlist")
	public ArrayList<NetTest.TestPlanInfo> getTestPlanList(@BeanParam ResourceFilterBean bean) {
		// The data source call takes no arguments, so the result does not depend on anything in
		// the request.
		return datasource.getTestPlanList();
	}

	@GET
	@Path("/gettestplanfromname")
	public ArrayList<NetTest.TestCaseInfo> getTestPlanFromName(@BeanParam ResourceFilterBean bean) {
		return datasource.getTestPlanFromName(bean.getId());
	}

	@GET
	@Path("/getdatasourcelist")
	public ArrayList<NTDataSource.DataSourceList> getDataSourceList(@BeanParam ResourceFilterBean bean) {
		return datasource.getDataSourceList();
	}

	@GET
	@Path("/adddatasource")
	public boolean addDataSource(@BeanParam ResourceFilterBean bean) {
		// The add and edit endpoints pass the same nine bean fields in the same order. A change to
		// the data source signature must be mirrored in both calls.
		return datasource.addDataSource(bean.getName(), bean.getUserName(), bean.getPassword(), bean.getType(),
				bean.getClientId(), bean.getIp(), bean.getPort(), bean.getProtocol(), bean.getTomcatPort());
	}

	@GET
	@Path("/deletedatasource")
	public boolean deletedatasource(@BeanParam ResourceFilterBean bean) {
		// Deletion is keyed only by the data source name, the same field the add call stores
		// first.
		return datasource.deleteDataSource(bean.getName());
	}

	@GET
	@Path("/editdatasource")
	public boolean updateDataSource(@BeanParam ResourceFilterBean bean) {
		return datasource.updateDataSource(bean.getName(), bean.getUserName(), bean.getPassword(), bean.getType(),
				bean.getClientId(), bean.getIp(), bean.getPort(), bean.getProtocol(), bean.getTomcatPort());
	}

	@GET
	@Path("/loadtagmetadata")
	public ArrayList<NTDataSource.TagMetaDataDTO> loadTagMetaData(@BeanParam ResourceFilterBean bean) {
		return datasource.loadTagMetaData();
	}

	@GET
	@Path("/executetestplan")
	public boolean executeTestPlan(@BeanParam ResourceFilterBean bean) {
		return true;
	}

	@GET
	@Path("/searchtc")
	public ArrayList<NetTest.TestCaseInfo> searchTestCase(@BeanParam ResourceFilterBean bean) {
		// Six filter values are forwarded: tcid, priority, a time window given by startTime and
		// endTime, tag name and sequence.
		return datasource.searchTestCase(bean.getTcid(), bean.getPriority(), bean.getStartTime(), bean.getEndTime(),
				bean.getTagName(), bean.getSequence());
	}

	@GET
	@Path("/testcaseidentification")
	public NetTest.TRGenerationProgressInfo reportProgress(@BeanParam ResourceFilterBean bean) {
		// Returns the same TRGenerationProgressInfo type as /testcasestatus, here looked up by
		// test case id on the NetTest field.
		return nettest.reportProgress(bean.getTestCaseId());
	}

	@GET
	@Path("/testplanexecutionhistory")
	public ArrayList<NTDataSource.TRExecutionStatDTO> getTestPlanExecutionHistory(@BeanParam ResourceFilterBean bean) {
		// Paged: limit and offset select the window of history rows, and the remote address is
		// passed along with them.
		return datasource.getTestPlanExecutionHistory(bean.getRemoteAddress(), bean.getLimit(), bean.getOffset());
	}

	@GET
	@Path("/getParticularTestRunHistory")
	public NTDataSource.TRExecutionStatDTO getParticularTestRunHistory(@BeanParam ResourceFilterBean bean) {
		// Looks up a single run by the netstormtr field together with the caller's remote address.
		return datasource.getParticularTestRunHistory(bean.getNetstormtr(), bean.getRemoteAddress());
	}

	@GET
	@Path("/adduserdefinetag")
	public Boolean addUserDefineTag(@BeanParam ResourceFilterBean bean) {
		// Add and update take the same five descriptive values, usergivenname, sequence,
		// followseq, description and flag. Add keys the tag by name, while update keys it by id.
		return datasource.addUserDefineTag(bean.getName(), bean.getUsergivenname(), bean.getSequence(),
				bean.getFollowseq(), bean.getDescription(), bean.getFlag());
	}

	@GET
	@Path("/deleteuserdefinetag")
	public Boolean deleteUserDefineTag(@BeanParam ResourceFilterBean bean) {
		return datasource.deleteUserDefineTag(bean.getId());
	}

	@GET
	@Path("/updateuserdefinetag")
	public boolean updateTagMetadata(@BeanParam ResourceFilterBean bean) {
		return datasource.updateUserDefineTag(bean.getId(), bean.getUsergivenname(), bean.getSequence(),
				bean.getFollowseq(), bean.getDescription(), bean.getFlag());
	}

	@GET
	@Path("/loadpagemetadata")
	public HashMap<Integer, String> loadPageMetaData(@BeanParam ResourceFilterBean bean) {
		// Returns a map from integer keys to strings, the same type as /loadpageandpatternmetadata
		// returns from a different NetTest method.
		return nettest.loadPageMetaData();
	}

	@GET
	@Path("/updatetestplan")
	public boolean updateTestPlan(@BeanParam ResourceFilterBean bean) {
		// Reads getTcId, a different bean getter from the getTcid used elsewhere in this class,
		// together with the plan id and the entries value.
		return datasource.updateTestPlan(bean.getId(), bean.getEntries(), bean.getTcId());
	}

	// Profile
	@GET
	@Path("/addprofile")
	public boolean addProfile(@BeanParam ResourceFilterBean bean) {
		// Add and update both send the whole filter-criteria value, while delete needs only the id
		// field.
		return profile.addProfile(bean.getFilterCriteria());
	}

	@GET
	@Path("/getprofile")
	public ArrayList<NTProfileStat.Ntexecutionprofile> getProfile(@BeanParam ResourceFilterBean bean) {
		return profile.getProfile();
	}

	@GET
	@Path("/deleteprofile")
	public boolean deleteProfile(@BeanParam ResourceFilterBean bean) {
		return profile.deleteProfile(bean.getId());
	}

	@GET
	@Path("/updateprofile")
	public boolean updateProfile(@BeanParam ResourceFilterBean bean) {
		return profile.updateProfile(bean.getFilterCriteria());
	}

	@GET
	@Path("/gettestcaseexecutionhistory")
	public ArrayList<NTDataSource.testCaseExecutionHistoryDTO> getTestCaseExecutionHistory(@BeanParam ResourceFilterBean bean) {
		return datasource.getTestCaseExecutionHistory();
	}

	@GET
	@Path("/scheduletestinfo")
	public boolean scheduleTestInfo(@BeanParam ResourceFilterBean bean) {
		// All three scheduler endpoints send only the filter-criteria value, so the scheduler
		// parses whatever the client packs into it.
		return scheduler.scheduleTestInfo(bean.getFilterCriteria());
	}

	@GET
	@Path("/updatescheduledtask")
	public boolean updateSchedulerData(@BeanParam ResourceFilterBean bean) {
		return scheduler.updateScheduledTask(bean.getFilterCriteria());
	}

	@GET
	@Path("/executeandscheduletest")
	public boolean executeAndSchedule(@BeanParam ResourceFilterBean bean) {
		return scheduler.executeAndSchedule(bean.getFilterCriteria());
	}

	@GET
	@Path("/buildentry")
	public String BuildEntry(@BeanParam ResourceFilterBean bean) {
		// The dashboard helpers build their replies as Strings, and those Strings are returned
		// unchanged as the JSON response body.
		return dashboard.buildentry(bean.getBuild(), bean.getRelease());
	}

	@GET
	@Path("/buildReleaseDashboradData")
	public String buildReleaseDashboradData(@BeanParam ResourceFilterBean bean) {
		return dashboard.dashboardbuildreleasedata(bean.getName(), bean.getRelease());
	}

	@GET
	@Path("/dashboardbucketdetail")
	public String dashboardbucketdetails(@BeanParam ResourceFilterBean bean) {
		// The argument order here is end time before start time. The next three dashboard calls
		// keep that same order, so keep it when changing either side.
		return dashboard.dashboardbucketdetails(bean.getRelease(), bean.getBucket(), bean.getEndTime(),
				bean.getStartTime());
	}

	@GET
	@Path("/testplandatarecord")
	public String piewise(@BeanParam ResourceFilterBean bean) {
		return dashboard.piewise(bean.getName(), bean.getRelease(), bean.getTpid(), bean.getBucket(), bean.getEndTime(),
				bean.getStartTime());
	}

	@GET
	@Path("/featuredatarecord")
	public String feature_drilleddata(@BeanParam ResourceFilterBean bean) {
		return dashboard.featurewise_ddr(bean.getName(), bean.getRelease(), bean.getFlag(), bean.getBucket(),
				bean.getEndTime(), bean.getStartTime());
	}

	@GET
	@Path("/priorityddrrecord")
	public String priority_drilleddata(@BeanParam ResourceFilterBean bean) {
		return dashboard.priority_ddr(bean.getName(), bean.getRelease(), bean.getFlag(), bean.getBucket(),
				bean.getEndTime(), bean.getStartTime());
	}

	@GET
	@Path("/buildddrrecord")
	public String build_drilleddata(@BeanParam ResourceFilterBean bean) {
		// Unlike the bucket and feature drill-downs, this call takes no bucket or time window,
		// only name, release and flag.
		return dashboard.build_ddr(bean.getName(), bean.getRelease(), bean.getFlag());
	}

	@GET
	@Path("/testrundetails")
	public String testrun(@BeanParam ResourceFilterBean bean) {
		// Adds the tcid field to the name, release and flag set used by the build drill-down.
		return dashboard.testrundetails(bean.getName(), bean.getRelease(), bean.getFlag(), bean.getTcid());
	}

	@GET
	@Path("/tdetails")
	public String trundetails(@BeanParam ResourceFilterBean bean) {
		return dashboard.tdetails(bean.getTestrun());
	}

	@GET
	@Path("/schedulerdata")
	public String SchedulerData() {
		// Unlike the other scheduler endpoints, this one calls a static method on NTScheduler
		// rather than the scheduler field, and it reads nothing from the request.
		return NTScheduler.schedulerdata();
	}

	@GET
	@Path("/deleteschedulerdata")
	public boolean SchedulerData(@BeanParam ResourceFilterBean bean) {
		// Shares the Java name SchedulerData with the method above. The two are overloads told
		// apart by their parameters, and JAX-RS routes to them by their different paths.
		return NTScheduler.deletescheduledtask(bean.getId());
	}

	@GET
	@Path("/addpagestate")
	public boolean addPageState(@BeanParam ResourceFilterBean bean) {
		// Add takes no id, while the update below puts the id first and otherwise sends the same
		// name, pagename and description.
		return pagestate.addPageState(bean.getName(), bean.getPagename(), bean.getDescription());
	}

	@GET
	@Path("/updatepagestate")
	public boolean updatePageState(@BeanParam ResourceFilterBean bean) {
		return pagestate.updatePageState(bean.getId(), bean.getName(), bean.getPagename(), bean.getDescription());
	}

	@GET
	@Path("/addpagestaterule")
	public boolean addPageStateRule(@BeanParam ResourceFilterBean bean) {
		// Adding and updating a rule send the same six values in the same order, and in both the
		// first one is the bean's id field.
		return pagestate.addPageState_Rule(bean.getId(), bean.getPstype(), bean.getSelector(), bean.getValuetype(),
				bean.getValue(), bean.getMode());
	}

	@GET
	@Path("/updatepagestaterule")
	public boolean updatePageStateRule(@BeanParam ResourceFilterBean bean) {
		return pagestate.updatePageState_Rule(bean.getId(), bean.getPstype(), bean.getSelector(), bean.getValuetype(),
				bean.getValue(), bean.getMode());
	}

	@GET
	@Path("/getpagestate")
	public ArrayList<NTPageState.PageStateList_DTO> getPageStateRule(@BeanParam ResourceFilterBean bean) {
		return pagestate.getPageStateList();
	}

	@GET
	@Path("/deletepagestate")
	public boolean deletePageState(@BeanParam ResourceFilterBean bean) {
		return pagestate.deletePageState(bean.getId());
	}

	@GET
	@Path("/deletepagestaterule")
	public boolean deletePageStateRule(@BeanParam ResourceFilterBean bean) {
		// Rules and page states are deleted through separate helper methods, each keyed by the id
		// field alone.
		return pagestate.deletePageState_Rule(bean.getId());
	}

	@GET
	@Path("/failedtestcase")
	public List<Integer> failedTestCase(@BeanParam ResourceFilterBean bean) {
		// Failed cases are looked up by the testrunname field, and the integer list the data
		// source returns is sent back.
		return datasource.failedtestcase(bean.getTestrunname());
	}

	@POST
	@Path("/createTestScenario")
	public String executeTestCases(@BeanParam ResourceFilterBean bean, String json) {
		// The raw POST body is passed through untouched along with the server's local address, and
		// the String the executor returns is the response.
		return ntExecutor.executeTestPlan(bean.getLocalAddress(), json);
	}

	/**
	 * This path lacks a leading slash, which JAX-RS treats the same as /getsupertrstatus under the
	 * class root.
	 */
	@GET
	@Path("getsupertrstatus")
	public SuperTestRunDetails getSupertRStatus(@BeanParam ResourceFilterBean bean) {
		return ntExecutor.getSupertestRunStatus(bean.getTestrun(), bean.getRemoteAddress());
	}

	@POST
	@Path("/scriptExecutionDetails")
	public NTTestCaseExecutionHistoryDTO getScriptExecutionLogDetails(@BeanParam ResourceFilterBean bean, String json) {
		// Passes the testrun field as the first argument and a fixed 0 as the second, whereas the
		// GET variant below passes supertr and then testrun.
		return ntTestPlanExecuter.getScriptExecutionLogDetails(bean.getTestrun(), 0, bean.getLocalAddress());
	}

	@GET
	@Path("/getTestRunWiseScriptExecutionLogDetails")
	public NTTestCaseExecutionHistoryDTO getTestRunWiseScriptExecutionLogDetails(@BeanParam ResourceFilterBean bean) {
		return ntTestPlanExecuter.getScriptExecutionLogDetails(bean.getSupertr(), bean.getTestrun(),
				bean.getLocalAddress());
	}

	@POST
	@Path("/getTCompletedTestRunScriptExecutionLogDetails")
	public String getTCompletedTestRunScriptExecutionLogDetails(@BeanParam ResourceFilterBean bean, String json) {
		// Combines the supertr field and the local address from the bean with the JSON body given
		// as the middle argument.
		return ntTestPlanExecuter.getTCompletedTestRunScriptExecutionLogDetails(bean.getSupertr(), json,
				bean.getLocalAddress());
	}

	@POST
	@Path("/exporttoexcel")
	@Produces("application/excel")
	public String ExporttoExcel(@Context HttpServletResponse response, @BeanParam ResourceFilterBean bean,
			String jsondata) {
		try {

			NTExportTestCase ntetc = new NTExportTestCase();
			String name = bean.getName();
			// Two fixed report names go to NTExportTestCase.createXLS. Any other name, even in a
			// different letter case, goes to NTExportXls, which is handed the servlet response. A
			// null name throws right here and, like any exception from either exporter, is caught
			// below.
			if (name.equals("historyreport.xls") || name.equals("comparisonreport.xls")) {
				return ntetc.createXLS(jsondata, bean.getName());
			} else {
				NTExportXls getjson = new NTExportXls(response);
				return getjson.getXlsdata(jsondata, bean.getName());
			}
		} catch (Exception e) {
			// The stack trace goes to standard error only, and the method then falls through to
			// return null. JAX-RS sends that as a response with no entity, not as an error status.
			e.printStackTrace();

		}
		return null;
	}

	@GET
	@Path("archivetestcases")
	public boolean Archivetestcases(@BeanParam ResourceFilterBean bean) {
		// Archive, delete and unarchive are each keyed by the testCaseId field alone.
		return archive.archivetestcase(bean.getTestCaseId());
	}

	@GET
	@Path("deletetestcases")
	public boolean Deletetestcases(@BeanParam ResourceFilterBean bean) {
		return archive.deletetestcase(bean.getTestCaseId());
	}

	@GET
	@Path("getarchivedata")
	public ArrayList<NetTest.TestCaseInfo> getarchivedtestcases(@BeanParam ResourceFilterBean bean) {
		return archive.getarchivedata();
	}

	@GET
	@Path("unarchiveTestCases")
	public boolean unarchivedtestcases(@BeanParam ResourceFilterBean bean) {
		// Makes the same call as /undoarchivetestcase further down, so both paths unarchive by
		// testCaseId.
		return archive.unarchiveTestCases(bean.getTestCaseId());
	}

	@POST
	@Path("/undodeleteTestCases")
	public boolean undoDeletedtestcase(@BeanParam ResourceFilterBean bean, String tcid) {
		// The POST body itself is the test case id, read as a plain String rather than from a bean
		// field.
		return archive.undodeletedtestcase(tcid);
	}

	@GET
	@Path("/formdata")
	public ArrayList<NTFormData.NTFormDataList> getFormData() {
		// Returns the NTFormDataList type, while /getformdata below returns NTFormDataDTO items
		// from a different helper method.
		return formdata.sendFormData();
	}

	@POST
	@Path("/insertformdata")
	public boolean insertFormData(String jsondata) {
		return formdata.insertFormData(jsondata);
	}

	@GET
	@Path("/getformdata")
	public ArrayList<NTFormData.NTFormDataDTO> getData() {
		return formdata.getFormData();
	}

	@POST
	@Path("/insertdataset")
	public boolean insertDataSetInfo(String jsondata) {
		// The dataset inserts and updates take raw JSON bodies, while the deletes take only the id
		// field.
		return ntdataset.insertDataSetInfo(jsondata);
	}

	@GET
	@Path("/getdataset")
	public ArrayList<NTDataSet.NTDataSetList> getDataSet() {
		return ntdataset.getDataSetList();
	}

	@POST
	@Path("/insertdatasetproperty")
	public boolean addDataSetProperty(String data) {
		return ntdataset.addDataSet_Property(data);
	}

	@GET
	@Path("/deletedataset")
	public boolean deleteProperty(@BeanParam ResourceFilterBean bean) {
		// Removes a property by id, while /deletesub calls delete on the same helper. The update
		// pair likewise splits between updateDataSetInfo and updateProperty.
		return ntdataset.deleteProperty(bean.getId());
	}

	@POST
	@Path("/updatedatasetdata")
	public boolean updateDataSetInfo(String data) {
		return ntdataset.updateDataSetInfo(data);
	}

	@GET
	@Path("/deletesub")
	public boolean deletesub(@BeanParam ResourceFilterBean bean) {
		return ntdataset.delete(bean.getId());
	}

	@POST
	@Path("/updatesub")
	public boolean updatesub(String data) {
		return ntdataset.updateProperty(data);
	}

	@GET
	@Path("/addworkernodeinfo")
	public boolean addWorkerNodeInfo(@BeanParam ResourceFilterBean bean) {
		// Add and update send ip, port, name, protocol, cavmon_port, the active flag and weight in
		// the same order. Update puts the id in front of them.
		return ntclusterinfo.addWorkerNodeInfo(bean.getIp(), bean.getPort(), bean.getName(), bean.getProtocol(),
				bean.getCavmon_port(), bean.isActive(), bean.getWeight());
	}

	@GET
	@Path("/getworkernodeinfo")
	public ArrayList<NTClusterInfo.workerNodeInfo> getWorkerNodeInfo() {
		return ntclusterinfo.getWorkerNodeInfo();
	}

	@GET
	@Path("/deleteworkernodeinfo")
	public boolean deleteWorkerNodeInfo(@BeanParam ResourceFilterBean bean) {
		return ntclusterinfo.deleteWorkerNodeInfo(bean.getId());
	}

	@GET
	@Path("/updateworkernodeinfo")
	public boolean updateWorkerNodeInfo(@BeanParam ResourceFilterBean bean) {
		return ntclusterinfo.updateWorkerNodeInfo(bean.getId(), bean.getIp(), bean.getPort(), bean.getName(),
				bean.getProtocol(), bean.getCavmon_port(), bean.isActive(), bean.getWeight());
	}

	@POST
	@Path("/insertscriptobject")
	public boolean insertScriptObject(String jsondata) {
		return ntScriptObject.insertScriptObject(jsondata);
	}

	@GET
	@Path("/getscriptobject")
	public String getScriptObject() {
		// The script object is stored from a POST JSON body and read back here as one String.
		return ntScriptObject.getScriptObject();
	}

	@GET
	@Path("/getJsonKeysName")
	public String getjsonkeysname() {
		return formdata.getAllKeysNameInJson();
	}

	@GET
	@Path("/buildreleasedata")
	public HashMap<String, String> getbuildandreleasedata() {
		return dashboard.getbuildreleasedata();
	}

	@POST
	@Path("/schedulerreport")
	public boolean schedulerreport(@Context HttpServletResponse response, String jsondata,
			@BeanParam ResourceFilterBean bean) {
		NTExportXls obj = new NTExportXls(response);
		// Builds an exporter around the injected servlet response and passes it the JSON body with
		// the mail recipients, subject and body from the bean. The boolean the exporter returns is
		// the reply.
		return obj.reportdownload(jsondata, bean.getMailTo(), bean.getMailSubject(), bean.getMailBody());
	}

	@GET
	@Path("/profileMapping")
	public String getProfileInformation() {
		return formdata.getProfileInformation();
	}

	@POST
	@Path("/profileInfo")
	public String getProfileMapInformation(String jsondata) {
		return formdata.getProfileMapInformation(jsondata);
	}

	@GET
	@Path("/loadpageandpatternmetadata")
	public HashMap<Integer, String> loadNamePatternMetaData(@BeanParam ResourceFilterBean bean) {
		return nettest.loadNamePatternMetaData();
	}

	@GET
	@Path("/profiledataobject")
	public String getDataObjectFromProfile(@BeanParam ResourceFilterBean bean) {
		// Passes four identifiers, testrun, tcid, sid and supertr, to select the data object.
		return ntScriptObject.getDataObjectFromProfile(bean.getTestrun(), bean.getTcid(), bean.getSid(),
				bean.getSupertr());
	}

	@POST
	@Path("/getdataobject")
	public String getDataObject(@BeanParam ResourceFilterBean bean, String json) {
		return ntScriptObject.getDataObject(json);
	}

	@POST
	@Path("/mapselrest")
	public boolean mapSelRest(String json) {
		return mapsel.mapSelRest(json);
	}

	@GET
	@Path("/getprofiles")
	public ArrayList<String> getProfiles(@BeanParam ResourceFilterBean bean) {
		return mapsel.ProfileList();
	}

	@GET
	@Path("/getMatchedProfiles")
	public ArrayList<String> getMatchedProfiles(@BeanParam ResourceFilterBean bean) {
		// Sends oldcss, url and pagename to checkProfiles and returns the list of profile names it
		// gives back.
		return mapsel.checkProfiles(bean.getOldcss(), bean.getUrl(), bean.getPagename());
	}

	@GET
	@Path("/getSelectordata")
	public String getallprofiles() {
		return mapsel.allProfiles();
	}

	@POST
	@Path("/coveragedata")
	public String getCoverageData(@BeanParam ResourceFilterBean bean, String json) {
		// Only the JSON body reaches the coverage helper, through its start method.
		return coverage.start(json);
	}

	@GET
	@Path("/getprescriptdata")
	public String getPreScriptData() {
		return ntScriptObject.getPreScriptData();
	}

	@GET
	@Path("/getprescriptinfo")
	public String getPreScriptInfo(@BeanParam ResourceFilterBean bean) {
		return ntScriptObject.getPreScriptInfo(bean.getName());
	}

	@GET
	@Path("/checkprescriptname")
	public boolean checkPreScriptName(@BeanParam ResourceFilterBean bean) {
		// Checking a name and inserting pre-script data both come in as GET requests carrying
		// filter criteria, while /addprescript takes a POST body.
		return ntScriptObject.checkPreScriptName(bean.getFilterCriteria());
	}

	@POST
	@Path("/addprescript")
	public boolean addPreScript(String jsondata) {
		return ntScriptObject.addPreScript(jsondata);
	}

	@GET
	@Path("/insertprescript")
	public boolean insertPreScript(@BeanParam ResourceFilterBean bean) {
		return ntScriptObject.addPreScriptData(bean.getFilterCriteria());
	}

	@GET
	@Path("/getcomments")
	public String getcomments(@BeanParam ResourceFilterBean bean) {
		// Sends tcid, value, name and supertr to one data source method that builds the comment
		// reply.
		return datasource.commentdata(bean.getTcid(), bean.getValue(), bean.getName(), bean.getSupertr());
	}

	@GET
	@Path("/gettags")
	public String gettags() {
		// One data source method serves both tag endpoints and is steered by the mode string:
		// "get" with a null array here, and "insert" with the posted array below.
		return datasource.tagdata(null, "get");
	}

	@POST
	@Path("/inserttags")
	public String gettags(String[] tags) {
		// The body must be read into a String array by whatever message body reader is registered.
		// The Java name gettags is overloaded with the GET method above.
		return datasource.tagdata(tags, "insert");
	}

	@POST
	@Path("/inserttagsinhistory")
	public String inserttagintoexecutionhistory(String jsondata) {
		return datasource.inserttagintoexecutionhistory(jsondata);
	}

	@GET
	@Path("/comparator")
	public NTDataSource.compareTC Comparator(@BeanParam ResourceFilterBean bean) {
		// The whole filter-criteria value is handed to the comparison, which returns a compareTC
		// object serialized as JSON.
		return datasource.compareTestCases(bean.getFilterCriteria());
	}

	@GET
	@Path("/geteventdetails")
	public String getEventDetails(@BeanParam ResourceFilterBean bean) {

		return nettest.getEventDetails();
	}

	@GET
	@Path("/getcontroller")
	public String getControllerName(@BeanParam ResourceFilterBean bean) {

		// The controller name is looked up from the caller's remote address.
		return scriptparser.getControllerName(bean.getRemoteAddress());
	}

	@GET
	@Path("/getscriptlist")
	public String getScriptList(@BeanParam ResourceFilterBean bean) {

		return scriptparser.getScriptList(bean.getName(), bean.getRemoteAddress(), bean.getTestScriptPath(),
				bean.getTagName());
	}

	@POST
	@Path("/scriptimport")
	public String scriptImport(@BeanParam ResourceFilterBean bean, String data) {

		// Eight values go to the parser in this order: name, flag, controller name, remote
		// address, priority, tag name, script path and the raw body.
		return scriptparser.start(bean.getName(), bean.getFlag(), bean.getControllerName(), bean.getRemoteAddress(),
				bean.getPriority(), bean.getTagName(), bean.getTestScriptPath(), data);
	}

	@GET
	@Path("/getimportscriptdetails")
	public ArrayList<NetTest.TestCaseInfo> getImportScriptDetails(@BeanParam ResourceFilterBean bean) {

		return scriptparser.getImportScriptDetails();
	}

	@POST
	@Path("/getssbyseq")
	public String getImageBySequence(@BeanParam ResourceFilterBean bean, String jsondata) {
		return screenshot.getImageBySequence(jsondata);
	}

	@GET
	@Path("/getssbytcid")
	public String getImageBytcid(@BeanParam ResourceFilterBean bean) {
		// Selects a screenshot by tcid, name and the selector field, while /getssbyseq selects by
		// a JSON body instead.
		return screenshot.getImageBytcid(bean.getTcid(), bean.getName(), bean.getSelector());
	}

	@GET
	@Path("/stoptestplan")
	public boolean stopTestPlan(@BeanParam ResourceFilterBean bean) {
		// Stopping is keyed by the testrun field and the remote address, while resume and delete
		// use supertr.
		return ntTestPlanExecuter.stopTestplan(bean.getTestrun(), bean.getRemoteAddress());
	}

	@POST
	@Path("/updateimportscript")
	public boolean updateimportscript(@BeanParam ResourceFilterBean bean, String data) {
		return scriptparser.updateimportscript(data);
	}

	@GET
	@Path("/resumetestplan")
	public ArrayList<Integer> resumeTestPlan(@BeanParam ResourceFilterBean bean) {
		// Resumes by supertr and the local address, and returns the integer list the executer
		// produces.
		return ntTestPlanExecuter.resumeTestPlan(bean.getSupertr(), bean.getLocalAddress());
	}

	@GET
	@Path("/screenshotforimportedtc")
	public String getScreenShotPath(@BeanParam ResourceFilterBean bean) {
		// Passes testrun, script URL, page name and name, in that order, to find the screenshot
		// path.
		return ntTestPlanExecuter.getScreenShotPath(bean.getTestrun(), bean.getScriptURL(), bean.getPagename(),
				bean.getName());
	}

	@GET
	@Path("/inserttemplatedetails")
	public boolean insertTemplateDetaild(@BeanParam ResourceFilterBean bean) {
		return ntScriptObject.insertTemplateDetaild(bean.getFilterCriteria());
	}

	@GET
	@Path("/gettemplatedetails")
	public String getTemplateDetails(@BeanParam ResourceFilterBean bean) {
		return ntScriptObject.getTemplateDetails();
	}

	@GET
	@Path("/deleteprescript")
	public boolean DeletePreScript(@BeanParam ResourceFilterBean bean) {
		return ntScriptObject.DeletePreScript(bean.getName());
	}

	@GET
	@Path("/scriptinfo")
	public String getPageWiseScriptInfo(@BeanParam ResourceFilterBean bean) {
		return ntTestPlanExecuter.getPageWiseScriptInfo(bean.getScriptURL(), bean.getPagename());
	}

	@POST
	@Path("/aggperformancereport")
	public String getAggPerformanceReport(@BeanParam ResourceFilterBean bean, String jsondata) {
		// Paged like the test plan history: limit and offset go with the JSON body and the local
		// address.
		return ntReportData.getAggPerformanceReport(jsondata, bean.getLocalAddress(), bean.getLimit(),
				bean.getOffset());
	}

	@POST
	@Path("/exportaggperformancereport")
	@Produces("application/excel")
	public String exportAggReport(@BeanParam ResourceFilterBean bean, String jsondata) {
		// Sent with the application/excel type declared above, though the value is the String the
		// report helper builds from the JSON body.
		return ntReportData.exportAggReport(jsondata);
	}

	@GET
	@Path("/undoarchivetestcase")
	public boolean unarchiveTestCases(@BeanParam ResourceFilterBean bean) {
		// Duplicates the /unarchiveTestCases endpoint under a second path and a different Java
		// method name.
		return archive.unarchiveTestCases(bean.getTestCaseId());
	}

	@GET
	@Path("/exportreport")
	@Produces("application/excel")
	public String exportReport(@BeanParam ResourceFilterBean bean) {
		// The execution report is built from the supertr field alone.
		return ntReportData.generateExecutionReport(bean.getSupertr());
	}

	@GET
	@Path("/ndplugin")
	public String ndplugin(@BeanParam ResourceFilterBean bean) {
		return datasource.ndplugin();
	}

	@GET
	@Path("/getpendingtestsuit")
	public ArrayList<NetTest.TRGenerationProgressInfo> getPendingTestSuit(@BeanParam ResourceFilterBean bean) {
		return nettest.getPendingTestSuits();
	}

	@GET
	@Path("/gettoolsprogress")
	public ToolsProgressInfo toolProgress(@BeanParam ResourceFilterBean bean) {
		// A static NetTest call that combines the test case id with the pendingtestmode field.
		return NetTest.toolProgressInfo(bean.getTestCaseId(), bean.getPendingtestmode());
	}

	@GET
	@Path("/getalerthistorydata")
	public String getAlertHistoryData(@BeanParam ResourceFilterBean bean) {
		// Builds a new NTAlertServiceData for each call instead of keeping one in a field, and
		// passes it the local address and supertr.
		return new NTAlertServiceData().getAlertHistoryData(bean.getLocalAddress(), bean.getSupertr());
	}

	@POST
	@Path("/getScenario")
	public String getScenarioList(@BeanParam ResourceFilterBean bean, String scenarioName) {
		// The POST body is taken whole as the scenario name.
		return jenkinsUtilObj.getScenarioList(scenarioName);

	}

	@POST
	@Path("/startTest")
	public String startTest(@BeanParam ResourceFilterBean bean, String jonlData) {
		return jenkinsUtilObj.startTest(jonlData);

	}

	@GET
	@Path("/deletetestrun")
	public boolean deleteTestRun(@BeanParam ResourceFilterBean bean) {
		return ntTestPlanExecuter.deleteTestRun(bean.getSupertr());
	}

	@GET
	@Path("/getProjectAndSubProjectName")
	public String getProjectAndSubProjectName(@BeanParam ResourceFilterBean bean) {
		return datasource.getProjectAndSubProjectName(bean.getTcid());
	}

	@GET
	@Path("/identifyTestNGProject")
	public String IdentifyTestNGProject(@BeanParam ResourceFilterBean bean) {
		// The name is used as given. /downloadfile below calls the same method with the bare file
		// name of an archive it has just saved.
		return scriptparser.IdentifyTestNGProject(bean.getName());
	}

	@POST
	@Path("/importTestNGProject")
	public boolean importTestNGProject(@BeanParam ResourceFilterBean bean, String data) {
		// The body is handed to addTestCasesInRepo, and its boolean result is the reply.
		return scriptparser.addTestCasesInRepo(data);
	}

	@GET
	@Path("/downloadfile")
	public String importTestNGProject(@BeanParam ResourceFilterBean bean) {
		// the target is kept in /tmp, where the upload servlet puts the archives that IdentifyTestNGProject opens
		String target = "/tmp/" + new File(bean.getTarget()).getName();
		// The source location and the local target go to NTUtils.downloadFile. Only when it
		// reports success is the project identified; otherwise a fixed JSON error is returned.
		if (NTUtils.downloadFile(bean.getSource(), target)) {
			// Splitting "/tmp/suite.zip" on slashes gives "", "tmp" and "suite.zip", so index 2 is
			// the bare file name. getName above has already removed any directory part, so no
			// extra slash can shift that index.
			return scriptparser.IdentifyTestNGProject(target.split("\\/")[2]);
		}

		// The failure is reported in the body as a status and error pair, not by an HTTP status
		// code.
		return "{\"status\":\"error\",\"error\":\"Import Failed\"}";
	}

}
