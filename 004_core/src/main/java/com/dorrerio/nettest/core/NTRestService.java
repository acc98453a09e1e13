package com.dorrerio.nettest.core;

import com.dorrerio.nettest.dto.NTTestCaseExecutionHistoryDTO;
import com.dorrerio.nettest.dto.SuperTestRunDetails;
import com.dorrerio.nettest.integrations.NTIntegrationResult;
import com.dorrerio.nettest.integrations.NTTestCaseInfo;
import com.dorrerio.nettest.integrations.NTTestCaseManagementService;
import com.dorrerio.nettest.util.Config;
import com.dorrerio.nettest.util.Log;
import com.dorrerio.nettest.util.NTUtils;
import com.dorrerio.schedule.task.nettest.NetTestDTO;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.stream.Collectors;

import javax.servlet.http.HttpServletResponse;
import javax.ws.rs.BeanParam;
import javax.ws.rs.Consumes;
import javax.ws.rs.GET;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.Produces;
import javax.ws.rs.QueryParam;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.Response;

import org.apache.xmlrpc.XmlRpcException;
import org.json.JSONException;
import org.json.JSONObject;

@Path("/webapi")
@Produces("application/json")
@Compress
public class NTRestService 
{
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
	NTBatsExecutor ntBatsExecutor = new NTBatsExecutor();
	NTClusterInfo ntclusterinfo = new NTClusterInfo();
	NTMapSelector mapsel = new NTMapSelector();
	NTCoverage coverage = new NTCoverage();
	NTScriptParser scriptparser = new NTScriptParser();
	NTScreenShot screenshot = new NTScreenShot();
	NTReportData ntReportData = new NTReportData();
	JenkinsServiceUtilities jenkinsUtilObj = new JenkinsServiceUtilities();
	NTGitRepoManagement ntGitRepoManagement = new NTGitRepoManagement();
    NTTestCaseManagementService ntTestcaseInfo = new NTTestCaseInfo();
	NTIntegrationResult nTIntegrationResult =new NTIntegrationResult();
	
	/**
	 * startTestIdentification to start the identification of test cases
	 * @param bean
	 * @return
	 */
	@GET
	@javax.ws.rs.Path(value = "/testcasestatus")
	public NetTest.TRGenerationProgressInfo startTestIdentification(@BeanParam ResourceFilterBean bean) 
	{
		if(Config.getValue("nt.testgeneration.mode").equals("old"))
			return NetTest.startTestIdentification(bean.getFilterCriteria(),true);
		
		return new NTTaskManager().onInit(bean.getFilterCriteria(),bean.getProductkey());
	}

	
	/**
	 * getTestCaseListFromTICID to get the test case from TICID
	 * @param bean
	 * @return
	 */
	@GET
	@javax.ws.rs.Path(value = "/testcasedetail")
	public ArrayList<NetTest.TestCaseInfo> getTestCaseListFromTICID(@BeanParam ResourceFilterBean bean)
	{
		return datasource.getTestCaseListFromTICID(bean.getTestCaseId(),bean.isIncludeDuplicate());
	}
	
	/**
	 * getOldTRCycleInfo to get the Old test run generation history information
	 * @param bean
	 * @return
	 */
	@GET
	@javax.ws.rs.Path(value = "/oldtestcycleinfo")
	public List<NetTest.TRGenerationProgressInfo> getOldTRCycleInfo(@BeanParam ResourceFilterBean bean)
	{
		return datasource.getOldTRCycleInfo();
	}
	
	/**
	 *resetTestCaseInfo to reset the test case status
	 * @param bean
	 * @return
	 */
	@GET
	@javax.ws.rs.Path(value = "/resettestcases")
	public boolean resetTestCaseInfo(@BeanParam ResourceFilterBean bean)
	{
		return nettest.resetTestCaseInfo(bean.getTestCaseId());
	}
	
	/**
	 * addInRepo
	 * @param bean
	 * @return
	 */
	@GET
	@javax.ws.rs.Path(value = "/addinrepo")
	public boolean addInRepo(@BeanParam ResourceFilterBean bean)
	{
		return NetTest.addInRepo(bean.getTestCaseId(), bean.getTcid(), bean.getScriptURL());
	}	
		
	/**
	 *getTestCaseFromRepo 
	 * @param bean
	 * @return
	 */
	@GET
	@javax.ws.rs.Path(value = "/gettcfromrepo")
	public ArrayList<NetTest.TestCaseInfo> getTestCaseFromRepo(@BeanParam ResourceFilterBean bean)
	{
		return datasource.getTestCaseFromRepo();
	}
	
	/**
	 * addTestPlan to add one test plan
	 * @param bean
	 * @return
	 */
	@POST
	@javax.ws.rs.Path(value = "/addtestplan")
	public int addTestPlan(@BeanParam ResourceFilterBean bean,String json)
	{
		try
		{
			JSONObject jsonObject = new JSONObject(json);
			
			String name = jsonObject.optString("name");
			String description = jsonObject.optString("description");
			String entries = jsonObject.optString("arr");
			String rulesData = jsonObject.optString("rulesData");
			String projectName = jsonObject.optString("projname");
			
			return nettest.addTestPlan(name, description, rulesData, entries, projectName);
		} 
		catch(JSONException e) 
		{
			e.printStackTrace();
		}
		return -1;
	}
	
	/**
	 * Forwards the script manager request to the netvision server
	 * @param bean
	 * @return
	 */
	@GET
	@javax.ws.rs.Path(value = "/ntscriptmanager")
	public String getnvdata(@BeanParam ResourceFilterBean bean) 
	{
	    String method="get";
	    
	    String scriptname = bean.getScriptName();
	    String scripttype = bean.getScriptType();
	    String sid = bean.getSid();
	    String ticid = bean.getticid();
	    String tid = bean.gettid();
	    String clientId = bean.getClientId();
	    String localaderss = bean.getLocalAddress();
	    String startpageinstance = bean.getstartpageinstance();
	    String endpageinstance = bean.getendpageinstance();
	    String nvhost = bean.getnvhost();
	    String path = "/netvision/rest/webapi/nvscriptmanager";
	    String productkey = bean.getProductkey();
	    
	    return NTUtils.makeCalltoDifferentServer(path,"?scriptname="+scriptname+"&scripttype="+scripttype+"&sid="+sid
	    +"&ticid="+ticid+"&tid="+tid+ "&clientId=" + clientId +"&localAddress=" + localaderss +"&startpageinstance="+startpageinstance+"&endpageinstance="+endpageinstance+ "&productkey=" + productkey,nvhost,method); 
		
	}
	/**
	 * Forwards the script creation request to the product UI service
	 * @param body
	 * @param bean
	 * @return
	 */
	@POST
	@javax.ws.rs.Path(value = "/ntcreatescript")	
	public String createScript(String body,@BeanParam ResourceFilterBean bean) 
	{
		String method="post";
		String scriptname = bean.getScriptName();
		return NTUtils.makeCalltoDifferentServer("ProductUI/productSummary/ProductUIUtilityService/getAssignProjNSubProject?scriptName="+ scriptname +"&flowName=flow", body, bean.getLocalAddress(), method); 
	}

	/**
	 * removeTestPlan to remove the test plan by name
	 * @param bean
	 * @return
	 */
	@GET
	@javax.ws.rs.Path(value = "/removetestplan")
	public boolean removeTestPlan(@BeanParam ResourceFilterBean bean)
	{
		return datasource.deleteTestPlanByName(bean.getName());
	}
	
	/**
	 * removeAlltestplan to remove the test plans by name
	 * @param bean
	 * @return
	 */
	@GET
	@javax.ws.rs.Path(value = "/removeAlltestplan")
	public boolean removeAlltestplan(@BeanParam ResourceFilterBean bean)
	{
		return datasource.deleteMultipleTestPlansByName(bean.getName());
	}
		
	
	/**
	 * removeTestPlanList
	 * @param bean
	 * @return
	 */
	@GET
	@javax.ws.rs.Path(value = "/removetestplanlist")
	public boolean removeTestPlanList(@BeanParam ResourceFilterBean bean)
	{
		return nettest.removeTestPlanList();
	}

	/**
	 * getTestPlanList to get the list of test plans
	 * @param bean
	 * @return
	 */
	@GET
	@javax.ws.rs.Path(value = "/gettestplanlist")
	public ArrayList<NetTest.TestPlanInfo> getTestPlanList(@BeanParam ResourceFilterBean bean)
	{
		return datasource.getTestPlanList();
	}

	/**
	 * getTestPlanFromName to get the test cases of a test plan
	 * @param bean
	 * @return
	 */
	@GET
	@javax.ws.rs.Path(value = "/gettestplanfromname")
	public ArrayList<NetTest.TestCaseInfo> getTestPlanFromName(@BeanParam ResourceFilterBean bean)
	{
		return datasource.getTestPlanFromName(bean.getId());
	}

	/**
	 * getDataSourceList -Api call to get the list for data source
	 * @param bean
	 * @return
	 */
	@GET
	@javax.ws.rs.Path(value = "/getdatasourcelist")
	public ArrayList<NTDataSource.DataSourceList> getDataSourceList(@BeanParam ResourceFilterBean bean)
	{
		return datasource.getDataSourceList();
	}
	
	/**
	 * addDataSource add new data soutce to database
	 * @param bean
	 * @return
	 */
	@GET
	@javax.ws.rs.Path(value = "/adddatasource")
	public boolean addDataSource(@BeanParam ResourceFilterBean bean)
	{
		return datasource.addDataSource(bean.getName(),bean.getUserName(),bean.getPassword(),bean.getType(),bean.getIp(),bean.getClientId(),bean.getProtocol(),bean.getTomcatPort());
	}
	
	/**
	 * Remove dataSource
	 * @param bean
	 * @return
	 */
	@GET
	@javax.ws.rs.Path(value = "/deletedatasource")
	public boolean deletedatasource(@BeanParam ResourceFilterBean bean)
	{
		return datasource.deleteDataSource(bean.getName());
	}
	
	@GET
	@javax.ws.rs.Path(value = "/editdatasource")
	public boolean updateDataSource(@BeanParam ResourceFilterBean bean)
	{
		return datasource.updateDataSource(bean.getName(),bean.getUserName(),bean.getPassword(),bean.getType(),bean.getClientId(),bean.getIp(),bean.getProtocol(),bean.getTomcatPort());
	}
	
	
	@GET
	@javax.ws.rs.Path(value = "/loadtagmetadata")
	public ArrayList<NTDataSource.TagMetaDataDTO> loadTagMetaData(@BeanParam ResourceFilterBean bean)
	{
		return datasource.loadTagMetaData();
	}
	
	
	
	@GET
	@javax.ws.rs.Path(value = "/executetestplan")
	public boolean executeTestPlan(@BeanParam ResourceFilterBean bean)
	{
		return true;
	}
	
	/**
	 * Search the test case according to the chain search
	 * @param bean
	 * @return
	 */
	@GET
	@javax.ws.rs.Path(value = "/searchtc")
	public ArrayList<NetTest.TestCaseInfo> searchTestCase(@BeanParam ResourceFilterBean bean)
	{
		return datasource.searchTestCase(bean.getTcid(),bean.getPriority(),bean.getStartTime(),bean.getEndTime(),bean.getTagName(),bean.getSequence());
	}
	
	
	/**
	 * reportProgress used for report th progress
	 * @param bean
	 * @return
	 */
	@GET
	@javax.ws.rs.Path("/testcaseidentification")
	public NetTest.TRGenerationProgressInfo reportProgress(@BeanParam ResourceFilterBean bean)
	{
		return NetTest.reportProgress(bean.getTestCaseId());
	}
	
	/**
	 * getTestPlanExecutionHistory to get the execution history
	 * @param bean
	 * @return
	 */
	@GET
	@javax.ws.rs.Path("/testplanexecutionhistory")
	public ArrayList<NTDataSource.TRExecutionStatDTO>  getTestPlanExecutionHistory(@BeanParam ResourceFilterBean bean)
	{
		return datasource.getTestPlanExecutionHistory(bean.getRemoteAddress(),bean.getLimit(),bean.getOffset(),bean.getProductkey());
	}
	
	/**
	 * getParticularTestRunHistory this API is used to get the particular test run history
	 * @param bean
	 * @return
	 */
	@GET
	@javax.ws.rs.Path("/getParticularTestRunHistory")
	public NTDataSource.TRExecutionStatDTO getParticularTestRunHistory(@BeanParam ResourceFilterBean bean)
	{
		return datasource.getParticularTestRunHistory(bean.getNetstormtr(), bean.getRemoteAddress(), bean.getProductkey());
	}
	
	/**
	 * addUserDefineTag use to add the user define tag in database
	 * @param bean
	 * @return
	 * 
	 */
	@GET
	@javax.ws.rs.Path("/adduserdefinetag")
	public Boolean addUserDefineTag(@BeanParam ResourceFilterBean bean)
	{
		return datasource.addUserDefineTag(bean.getName(), bean.getUsergivenname(), bean.getSequence(), bean.getFollowseq(), bean.getDescription(), bean.getFlag());
	}
	
	/**
	 * deleteUserDefineTag use to delete the user define tag from database
	 * @param bean
	 * @return
	 */
	@GET
	@javax.ws.rs.Path("/deleteuserdefinetag")
	public Boolean deleteUserDefineTag(@BeanParam ResourceFilterBean bean)
	{
		return datasource.deleteUserDefineTag(bean.getId());
	}

	/**
	 * updateTagMetadata
	 * @param bean
	 * @return
	 */
	@GET
	@javax.ws.rs.Path(value = "/updateuserdefinetag")
	public boolean updateTagMetadata(@BeanParam ResourceFilterBean bean)
	{
		return datasource.updateUserDefineTag(bean.getId(), bean.getUsergivenname(), bean.getSequence(), bean.getFollowseq(), bean.getDescription(), bean.getFlag());
	}
	
	
	@GET
	@javax.ws.rs.Path(value = "/loadpagemetadata")
	public HashMap<Integer, String> loadPageMetaData(@BeanParam ResourceFilterBean bean)
	{
		return NetTest.loadPageMetaData();
	}
	
	@POST
	@javax.ws.rs.Path(value = "/updatetestplan")
	public boolean updateTestPlan(String json,@BeanParam ResourceFilterBean bean)
	{
		ObjectMapper objectMapper = new ObjectMapper();
		Object flowpath = null;
		try 
		{
		    JsonNode jsonNode = objectMapper.readTree(json);
            String entries = jsonNode.has("entries") ? jsonNode.get("entries").asText() : "";
            String tcId = jsonNode.has("tcId") ? jsonNode.get("tcId").asText() : "";
            
		    
		    return datasource.updateTestPlan(bean.getId(), entries, tcId, bean.getRulesData(), bean.getProjectName());
		} 
		catch (IOException e)
		{
		    e.printStackTrace();
		}
		return false;
	}
	
	/**
	 * ruledata to get the rule data of a profile
	 * @param bean
	 * @return
	 */
	@GET
	@javax.ws.rs.Path("/ruledata")
	public String ruledata(@BeanParam ResourceFilterBean bean)
	{
		return profile.ruledata(bean.getId());
	}
	
	
	/**
	 * addProfile to add the profile information
	 * @param bean
	 * @return
	 */
	@GET
	@javax.ws.rs.Path("/addprofile")
	public boolean addProfile(@BeanParam ResourceFilterBean bean)
	{
		return profile.addProfile(bean.getFilterCriteria());
	}
	
	/**
	 * getProfile to get the all the profile informations from tables
	 * @param bean
	 * @return
	 */
	@GET
	@javax.ws.rs.Path("/getprofile")
	public ArrayList<NTProfileStat.Ntexecutionprofile> getProfile(@BeanParam ResourceFilterBean bean)
	{
		return profile.getProfile();
	}
	
	/**
	 *  deleteProfile to remove the profile from data base
	 * @param bean
	 * @return
	 */
	@GET
	@javax.ws.rs.Path("/deleteprofile")
	public boolean deleteProfile(@BeanParam ResourceFilterBean bean)
	{
		return profile.deleteProfile(bean.getId());
	}
	
	/**
	 * checkProfileID use to check id before the update
	 * @param bean
	 * @return
	 */
	@GET
	@javax.ws.rs.Path("/checkprofileid")
	public boolean checkProfileID(@BeanParam ResourceFilterBean bean)
	{
		return profile.checkProfileID(bean.getId());
	}
	
	/**
	 *updateProfile use to update the profile with new information
	 * @param bean
	 * @return
	 */
	@GET
	@javax.ws.rs.Path("/updateprofile")
	public boolean updateProfile(@BeanParam ResourceFilterBean bean)
	{
		return profile.updateProfile(bean.getFilterCriteria());
	}
	
	/**
	 *getTestCaseExecutionHistory
	 * @param bean
	 * @return
	 */
	@GET
	@javax.ws.rs.Path("/gettestcaseexecutionhistory")
	public ArrayList<NTDataSource.testCaseExecutionHistoryDTO> getTestCaseExecutionHistory(@BeanParam ResourceFilterBean bean)
	{
		return datasource.getTestCaseExecutionHistory();
	}

	/**
	 * scheduleTestInfo to schedule the test cases and profiles
	 * @param bean
	 * @return
	 */
	@GET
	@javax.ws.rs.Path("/scheduletestinfo")
	public boolean scheduleTestInfo(@BeanParam ResourceFilterBean bean)
	{
		return scheduler.scheduleTestInfo(bean.getFilterCriteria());
	}
	
	
	/**
	 *updateSchedulerData
	 * @param bean
	 * @return
	 */
	@GET
	@javax.ws.rs.Path("/updatescheduledtask")
	public boolean updateSchedulerData(@BeanParam ResourceFilterBean bean)
	{
		return scheduler.updateScheduledTask(bean.getFilterCriteria());
	}

	/**
	 * executeAndSchedule to execute the schedule information 
	 * @param dto
	 * @return
	 */
	@POST
	@javax.ws.rs.Path("/executeandscheduletest")
	public boolean executeAndSchedule(NetTestDTO dto)
	{
		return NTScheduler.executeAndSchedule(dto);
	}	
	
	/**
	 * executePlan
	 * @param bean
	 * @return
	 */
	@GET
	@javax.ws.rs.Path("/executenttestplan")
	public boolean executePlan(@BeanParam ResourceFilterBean bean)
	{
		return NTScheduler.executeNTTestPlan(bean.getLocalAddress(),bean.gettestplanid(),bean.getProfileid(),bean.getBuild(),bean.getRelease(),bean.getCluster(),bean.getRepoId(),bean.getSelector(),bean.getType());
	}
	
	/**
	 * API to get the dashboard information
	 * @param bean
	 * @return
	 */
	@GET
	@javax.ws.rs.Path("/buildentry")
	public String BuildEntry(@BeanParam ResourceFilterBean bean)
	{
		return dashboard.buildentry(bean.getBuild(),bean.getRelease());
	}
	
	/**
	 * Delete the selector mapping
	 * @param bean
	 * @return
	 */
	@GET
	@javax.ws.rs.Path("/deleteSelectorMapping")
	public boolean DeleteSelectorMapping(@BeanParam ResourceFilterBean bean)
	{
		return mapsel.DeleteSelectorMapping(bean.getName());
	}
	/**
	 * Update the selector
	 * @param bean
	 * @return
	 */
	@GET
	@javax.ws.rs.Path("/updateSelectorMapping")
	public boolean UpdateSelectorMapping(@BeanParam ResourceFilterBean bean)
	{
		System.out.println("NTRestService.UpdateSelectorMapping()");
		return mapsel.UpdateSelectorMapping(bean.getFilterCriteria());
	}
	
	/**
	 * API for the dashboard to get build and release data
	 * @param bean
	 * @return
	 */
	@GET
	@javax.ws.rs.Path("/buildReleaseDashboradData")
	public String buildReleaseDashboradData(@BeanParam ResourceFilterBean bean)
	{
		return dashboard.dashboardbuildreleasedata(bean.getName(),bean.getRelease()); 
	}	
	
	/**
	 * API for the dashboardbucketdetail for buckedeltail 
	 * @param bean
	 * @return
	 */
	@GET
	@javax.ws.rs.Path("/dashboardbucketdetail")
	public String dashboardbucketdetails(@BeanParam ResourceFilterBean bean)
	{
		return dashboard.dashboardbucketdetails(bean.getRelease(),bean.getBucket(),bean.getEndTime(),bean.getStartTime());
	}	
	
	/**
	 * API to get the data for test plan
	 * @param bean
	 * @return
	 */
	@GET
	@javax.ws.rs.Path("/testplandatarecord")
	public String piewise(@BeanParam ResourceFilterBean bean)
	{
		return dashboard.piewise(bean.getName(),bean.getRelease(),bean.getTpid(),bean.getBucket(),bean.getEndTime(),bean.getStartTime());
	}
	
	/**
	 * API to get feature wise drilled data
	 * @param bean
	 * @return
	 */
	@GET
	@javax.ws.rs.Path("/featuredatarecord")
	public String feature_drilleddata(@BeanParam ResourceFilterBean bean)
	{
		return dashboard.featurewise_ddr(bean.getName(),bean.getRelease(),bean.getFlag(),bean.getBucket(),bean.getEndTime(),bean.getStartTime());
	}	
 
	/**
	 * API to get priority wise drilled data
	 * @param bean
	 * @return
	 */
	@GET
	@javax.ws.rs.Path("/priorityddrrecord")
	public String priority_drilleddata(@BeanParam ResourceFilterBean bean)
	{
		return dashboard.priority_ddr(bean.getName(),bean.getRelease(),bean.getFlag(),bean.getBucket(),bean.getEndTime(),bean.getStartTime());
	}	
 
	/**
	 * API to get buid wise drilled data
	 * @param bean
	 * @return
	 */
	@GET
	@javax.ws.rs.Path("/buildddrrecord")
	public String build_drilleddata(@BeanParam ResourceFilterBean bean)
	{
		return dashboard.build_ddr(bean.getName(),bean.getRelease(),bean.getFlag());
	}	
	
	/**
	 *API to get drilled data
	 * @param bean
	 * @return
	 */
	@GET
	@javax.ws.rs.Path("/testrundetails")
	public String testrun(@BeanParam ResourceFilterBean bean)
	{
		return dashboard.testrundetails(bean.getName(),bean.getRelease(),bean.getFlag(),bean.getTcid());
	}	
	
	/**
	 * Api to get the test records
	 * @param bean
	 * @return
	 */
	@GET
	@javax.ws.rs.Path("/tdetails")
	public String trundetails(@BeanParam ResourceFilterBean bean)
	{
		return dashboard.tdetails(bean.getTestrun());
	}	
	
	@GET
	@javax.ws.rs.Path("/schedulerdata")
	public String SchedulerData(@BeanParam ResourceFilterBean bean)
	{
		return NTScheduler.schedulerdata(bean.getProductkey(),bean.getCck());
	}	
	
	@GET
	@javax.ws.rs.Path("/deleteschedulerdata")
	public boolean SchedulerData1(@BeanParam ResourceFilterBean bean)
	{
		return NTScheduler.deletescheduledtask(bean.getId());
	}	
	
	
	/**
	 * addPageState is use to addPage State
	 * @param bean
	 * @return
	 */
	@GET
	@javax.ws.rs.Path("/addpagestate")
	public boolean addPageState(@BeanParam ResourceFilterBean bean)
	{
		return pagestate.addPageState( bean.getName(),  bean.getPagename(),  bean.getDescription());
	}

	/**
	 *updatePageState
	 * @param bean
	 * @return
	 */
	@GET
	@javax.ws.rs.Path("/updatepagestate")
	public boolean updatePageState(@BeanParam ResourceFilterBean bean)
	{
		return pagestate.updatePageState(bean.getId(), bean.getName(),  bean.getPagename(),  bean.getDescription());
	}

	/**
	 * addPageStateRule to add the page state rule 
	 * @param bean
	 * @return
	 */
	@GET
	@javax.ws.rs.Path("/addpagestaterule")
	public boolean addPageStateRule(@BeanParam ResourceFilterBean bean)
	{
		return pagestate.addPageState_Rule(bean.getId(),bean.getPstype(),bean.getSelector(),bean.getValuetype(),bean.getValue(),bean.getMode());
	}
	
	/**
	 *updatePageStateRule
	 * @param bean
	 * @return
	 */
	@GET
	@javax.ws.rs.Path("/updatepagestaterule")
	public boolean updatePageStateRule(@BeanParam ResourceFilterBean bean)
	{
		return pagestate.updatePageState_Rule(bean.getId(),bean.getPstype(),bean.getSelector(),bean.getValuetype(),bean.getValue(),bean.getMode());
	}
	
	/**
	 *getPageStateRule to get the page state list
	 * @param bean
	 * @return
	 */
	@GET
	@javax.ws.rs.Path("/getpagestate")
	public ArrayList<NTPageState.PageStateList_DTO> getPageStateRule(@BeanParam ResourceFilterBean bean)
	{
		return pagestate.getPageStateList();
	}
	
	/**
	 * deletePageState
	 * @param bean
	 * @return
	 */
	@GET
	@javax.ws.rs.Path("/deletepagestate")
	public boolean deletePageState(@BeanParam ResourceFilterBean bean)
	{
		return pagestate.deletePageState(bean.getId());
	}
	
	/**
	 * deletePageState_Rule
	 * @param bean
	 * @return
	 */
	@GET
	@javax.ws.rs.Path("/deletepagestaterule")
	public boolean deletePageStateRule(@BeanParam ResourceFilterBean bean)
	{
		return pagestate.deletePageState_Rule(bean.getId());
	}

	/**
	 * failedtestcase
	 * @param bean
	 * @return
	 */
	@GET
	@javax.ws.rs.Path("/failedtestcase")
	public List<Integer> failedTestCase(@BeanParam ResourceFilterBean bean)
	{
		return datasource.failedtestcase(bean.getTestrunname());
	}
	
	@GET
	@javax.ws.rs.Path("/getActiveTrDetails")
	public String checkActive(@BeanParam ResourceFilterBean bean)
	{
		return ntExecutor.checkingActiveTR(bean.getLocalAddress(),bean.getProductkey(),bean.getCck());
	}
	
	
	@POST
	@javax.ws.rs.Path("/createTestScenario")
	public String executeTestCases(@BeanParam ResourceFilterBean bean,String body)
	{
		return ntExecutor.executeTestPlan(bean.getLocalAddress(),body,bean.getProductkey(),bean.getCck());
	}
	
	
	
	/**
	 * getSupertRStatus
	 * @param bean
	 * @return
	 */
	@GET
	@javax.ws.rs.Path("getsupertrstatus")
	public SuperTestRunDetails getSupertRStatus(@BeanParam ResourceFilterBean bean)
	{
		return ntExecutor.getSupertestRunStatus(bean.getTestrun(),bean.getRemoteAddress(),bean.getProductkey());
	}
	
	
	
	@POST
	@javax.ws.rs.Path("/scriptExecutionDetails")
	public NTTestCaseExecutionHistoryDTO getScriptExecutionLogDetails(@BeanParam ResourceFilterBean bean,String body)
	{
		return ntTestPlanExecuter.getScriptExecutionLogDetails(bean.getTestrun(),0,bean.getLocalAddress(),bean.getProductkey());
	}
	
	@GET
	@javax.ws.rs.Path("/getTestRunWiseScriptExecutionLogDetails")
	public NTTestCaseExecutionHistoryDTO getTestRunWiseScriptExecutionLogDetails(@BeanParam ResourceFilterBean bean)
	{
		return ntTestPlanExecuter.getScriptExecutionLogDetails(bean.getSupertr(),bean.getTestrun(),bean.getLocalAddress(),bean.getProductkey());
	}

	@GET
	@javax.ws.rs.Path("/CheckBatsInstallation")
	public boolean CheckBatsInstallation(@BeanParam ResourceFilterBean bean)
	{
		return NTTestPlanExecuter.CheckBatsInstallation();
	}
	@GET
	@javax.ws.rs.Path("/CheckRobotInstallation")
	public boolean CheckRobotInstallation(@BeanParam ResourceFilterBean bean)
	{
		return NTTestPlanExecuter.CheckRobotInstallation();
	}
	
	@GET
	@javax.ws.rs.Path("/installBatsLocally")
	public boolean installBatsLocally(@BeanParam ResourceFilterBean bean) throws IOException, InterruptedException
	{
		return NTTestPlanExecuter.installBatsLocally();
	}
	
	@GET
	@javax.ws.rs.Path("/processExecutionLogFile")
	public String processLogFile(@BeanParam ResourceFilterBean bean)
	{
		return NTTestPlanExecuter.processLogFile(bean.getPath(),bean.getScriptURL(),bean.getSupertr());
	}
	
	@GET
	@javax.ws.rs.Path("/processtestrunoutput")
	public String processTestrunoutFile(@BeanParam ResourceFilterBean bean)
	{
		return ntTestPlanExecuter.processTestrunoutFile(bean.getPath(),bean.getScriptURL(),bean.getSupertr());
	}
	

	/**
	 * getTCompletedTestRunScriptExecutionLogDetails -- to get Tcompleted Test Run execution log deatils.
	 * @param bean
	 * @param body
	 * @return
	 */
	@POST
	@javax.ws.rs.Path("/getTCompletedTestRunScriptExecutionLogDetails")
	public String getTCompletedTestRunScriptExecutionLogDetails(@BeanParam ResourceFilterBean bean,String body)
	{
		return ntTestPlanExecuter.getTCompletedTestRunScriptExecutionLogDetails(bean.getSupertr(),body,bean.getLocalAddress());
	}

	/**
	 * ExporttoExcel
	 * @param response
	 * @param bean
	 * @param body
	 * @return
	 */
	@POST
	@javax.ws.rs.Path("/exporttoexcel")
	@Produces("application/excel")
	public String ExporttoExcel(@Context HttpServletResponse response,@BeanParam ResourceFilterBean bean,String body)
	{
		try 
		{
			NTExportTestCase testCaseExporter = new NTExportTestCase();
			
			String xlsType = bean.getName();
			if(xlsType.equals("historyreport.xls") || xlsType.equals("comparisonreport.xls"))
			{
			     return testCaseExporter.createXLS(body,bean.getName());
			}
			else
			{
				return new NTExportXls(response).getXlsdata(body,bean.getName());
			}
			
		} 
		catch (Exception e) 
		{
			e.printStackTrace();
		}
		
		return null;
	}

	/**
	 * Archivetestcases
	 * @param bean
	 * @return
	 */
	@GET
	@javax.ws.rs.Path("archivetestcases")
	public boolean Archivetestcases(@BeanParam ResourceFilterBean bean)
	{
		return archive.archivetestcase(bean.getTestCaseId());
	}

	/**
	 * Deletetestcases
	 * @param ids
	 * @return
	 */
	@POST
	@javax.ws.rs.Path("deletetestcases")
	public boolean Deletetestcases(String[] ids)
	{
		return archive.deletetestcase(ids);
	}

	/**
	 * getarchivedtestcases
	 * @param bean
	 * @return
	 */
	@GET
	@javax.ws.rs.Path("getarchivedata")
	public ArrayList<NetTest.TestCaseInfo> getarchivedtestcases(@BeanParam ResourceFilterBean bean)
	{
		return archive.getarchivedata();
	}

	/**
	 * unarchivedtestcases
	 * @param bean
	 * @return
	 */
	@GET
	@javax.ws.rs.Path("unarchiveTestCases")
	public boolean unarchivedtestcases(@BeanParam ResourceFilterBean bean)
	{
		return archive.unarchiveTestCases(bean.getTestCaseId());
	}
	/**
	 * undoDeletedtestcase
	 * @param bean
	 * @param body
	 * @return
	 */
	@POST
	@javax.ws.rs.Path("/undodeleteTestCases")
	public boolean undoDeletedtestcase(@BeanParam ResourceFilterBean bean,String body)
	{
		return archive.undodeletedtestcase(body);
	}
	
	@GET
	@javax.ws.rs.Path("/formdata")
	public ArrayList<NTFormData.NTFormDataList> getFormData()
	{
		return formdata.sendFormData();
	}
	
	@POST
	@javax.ws.rs.Path("/insertformdata")
	public boolean insertFormData(String body)
	{
		return formdata.insertFormData(body);
	}

	@GET
	@javax.ws.rs.Path("/getformdata")
	public ArrayList<NTFormData.NTFormDataDTO> getData()
	{
		return formdata.getFormData();
	}
	
	@POST
	@javax.ws.rs.Path("/insertdataset")
	public boolean insertDataSetInfo(String body)
	{
		return ntdataset.insertDataSetInfo(body);
	}

	/**
	 *getDataSet
	 * @return
	 */
	@GET
	@javax.ws.rs.Path("/getdataset")
	public ArrayList<NTDataSet.NTDataSetList> getDataSet()
	{
		return ntdataset.getDataSetList();
	}

	/**
	 *addDataSetProperty
	 * @param body
	 * @return
	 */
	@POST
	@javax.ws.rs.Path("/insertdatasetproperty")
	public boolean addDataSetProperty(String body)
	{
		return ntdataset.addDataSet_Property(body);
	}

	@GET
	@javax.ws.rs.Path("/deletedataset")
	public boolean deleteProperty(@BeanParam ResourceFilterBean bean)
	{
		return ntdataset.deleteProperty(bean.getId());
	}
	
	@POST
	@javax.ws.rs.Path("/updatedatasetdata")
	public boolean updateDataSetInfo(String body)
	{
		return ntdataset.updateDataSetInfo(body);
	}
	
	@GET
	@javax.ws.rs.Path("/deletesub")
	public boolean deletesub(@BeanParam ResourceFilterBean bean)
	{
		return ntdataset.delete(bean.getId());
	}
	
	@POST
	@javax.ws.rs.Path("/updatesub")
	public boolean updatesub(String body)
	{
		return ntdataset.updateProperty(body);
	}
	
	/**
	 *addWorkerNodeInfo
	 * @param bean
	 * @return
	 */
	@GET
	@javax.ws.rs.Path("/addworkernodeinfo")
	public boolean addWorkerNodeInfo(@BeanParam ResourceFilterBean bean)
	{
		return ntclusterinfo.addWorkerNodeInfo(bean.getIp(),bean.getPort(),bean.getName(),bean.getProtocol(),bean.getCavmon_port(),bean.isActive(),bean.getWeight());
	}	

	/**
	 *getWorkerNodeInfo
	 * @return
	 */
	@GET
	@javax.ws.rs.Path("/getworkernodeinfo")
	public ArrayList<NTClusterInfo.workerNodeInfo> getWorkerNodeInfo()
	{
		return ntclusterinfo.getWorkerNodeInfo();
	}	

	/**
	 * deleteWorkerNodeInfo
	 * @param bean
	 * @return
	 */
	@GET
	@javax.ws.rs.Path("/deleteworkernodeinfo")
	public boolean deleteWorkerNodeInfo(@BeanParam ResourceFilterBean bean)
	{
		return ntclusterinfo.deleteWorkerNodeInfo(bean.getId());
	}	
	
	/**
	 *updateworkernodeinfo
	 * @param bean
	 * @return
	 */
	@GET
	@javax.ws.rs.Path("/updateworkernodeinfo")
	public boolean updateWorkerNodeInfo(@BeanParam ResourceFilterBean bean)
	{
		return ntclusterinfo.updateWorkerNodeInfo(bean.getId(),bean.getIp(),bean.getPort(),bean.getName(),bean.getProtocol(),bean.getCavmon_port(),bean.isActive(),bean.getWeight());
	}	
	
	@POST
	@javax.ws.rs.Path("/insertscriptobject")
	public boolean insertScriptObject(String body)
	{
		return ntScriptObject.insertScriptObject(body);
	}

	/**
	 * getScriptObject
	 * @return
	 */
	@GET
	@javax.ws.rs.Path("/getscriptobject")
	public String getScriptObject()
	{
		return ntScriptObject.getScriptObject();
	}
	
	/**
	 * getjsonkeysname
	 * @return
	 */
	@GET
	@javax.ws.rs.Path("/getJsonKeysName")
	public String getjsonkeysname()
	{
		return formdata.getAllKeysNameInJson();
	}
	
	@GET
	@javax.ws.rs.Path("/buildreleasedata")
	public HashMap<String,String> getbuildandreleasedata()
	{
		return dashboard.getbuildreleasedata();
	}
	
	@POST
	@javax.ws.rs.Path("/schedulerreport")
	public boolean schedulerreport(@Context HttpServletResponse response,String body,@BeanParam ResourceFilterBean bean)
	{
		return new NTExportXls(response).reportdownload(body,bean.getMailTo(),bean.getMailSubject(),bean.getMailBody());
	}
	
	@GET
	@javax.ws.rs.Path("/profileMapping")
	public String getProfileInformation()
	{
		return formdata.getProfileInformation();
	}
	
	@POST
	@javax.ws.rs.Path("/profileInfo")
	public String getProfileMapInformation(String body)
	{
		return formdata.getProfileMapInformation(body);
	}
	
	
	/**
	 * loadNamePatternMetaData
	 * @param bean
	 * @return
	 */
	@GET
	@javax.ws.rs.Path("/loadpageandpatternmetadata")
	public HashMap<Integer, String> loadNamePatternMetaData(@BeanParam ResourceFilterBean bean)
	{
		return nettest.loadNamePatternMetaData();
	}
	
	@GET
	@javax.ws.rs.Path("/profiledataobject")
	public String getDataObjectFromProfile(@BeanParam ResourceFilterBean bean)
	{
		return ntScriptObject.getDataObjectFromProfile(bean.getTestrun(),bean.getTcid(),bean.getSid(),bean.getSupertr());
	}
	
	@POST
	@javax.ws.rs.Path("/getdataobject")
	public String getDataObject(@BeanParam ResourceFilterBean bean,String body)
	{
		return ntScriptObject.getDataObject(body);
	}
	
	@POST
	@javax.ws.rs.Path("/mapselrest")
	public boolean mapSelRest(String body)
	{
		return mapsel.mapSelRest(body);
	}
	
	@GET
	@javax.ws.rs.Path("/getprofiles")
	public ArrayList<String> getProfiles(@BeanParam ResourceFilterBean bean)
	{
		return mapsel.ProfileList();
	}
	
	/**
	 * checkProfiles get the matched profile for the particular url pattern combination
	 * 
	 * @param bean
	 * @return
	 */
	@GET
	@javax.ws.rs.Path("/getMatchedProfiles")
	public ArrayList<String> getMatchedProfiles(@BeanParam ResourceFilterBean bean) 
	{
	    return mapsel.checkProfiles(bean.getOldcss(), bean.getUrl(), bean.getPagename());
	}
	
	
	@GET
	@javax.ws.rs.Path("/getSelectordata")
	public String getallprofiles()
	{
		return mapsel.allProfiles();
	}	
	
	@POST
	@javax.ws.rs.Path("/coveragedata")
	public String getCoverageData(@BeanParam ResourceFilterBean bean,String body)
	{
		return coverage.start(body);
	}
	
	@POST
	@javax.ws.rs.Path("/createTestScenario1")
	public HashMap<String,String> createtestScenario5(String body)
	{
		return ntExecutor.createTestScenarioData(body);
	}

	/**
	 * getprescriptdata
	 * @return
	 */
	@GET
	@javax.ws.rs.Path("/getprescriptdata")
	public String getPreScriptData()
	{
		return ntScriptObject.getPreScriptData();
	}

	/**
	 * getprescriptinfo
	 * @param bean
	 * @return
	 */
	@GET
	@javax.ws.rs.Path("/getprescriptinfo")
	public String getPreScriptInfo(@BeanParam ResourceFilterBean bean)
	{
		return ntScriptObject.getPreScriptInfo(bean.getName());
	}

	/**
	 * checkprescriptname
	 * @param bean
	 * @return
	 */
	@GET
	@javax.ws.rs.Path("/checkprescriptname")
	public boolean checkPreScriptName(@BeanParam ResourceFilterBean bean)
	{
		return ntScriptObject.checkPreScriptName(bean.getFilterCriteria(),bean.getUserName());
	}
	
	@POST
	@javax.ws.rs.Path("/addprescript")
	public boolean addPreScript(String body)
	{
		return ntScriptObject.addPreScript(body);
	}
	
	@GET
	@javax.ws.rs.Path("/insertprescript")
	public boolean insertPreScript(@BeanParam ResourceFilterBean bean)
	{
		return ntScriptObject.addPreScriptData(bean.getFilterCriteria());
	}

	/**
	 * getcomments
	 * @param bean
	 * @return
	 */
	@GET
	@javax.ws.rs.Path("/getcomments")
	public String getcomments(@BeanParam ResourceFilterBean bean)
	{
		return datasource.commentdata(bean.getTcid(),bean.getValue(),bean.getName(),bean.getSupertr());
	}

	/**
	 * Get tags
	 * @return
	 */
	@GET
	@javax.ws.rs.Path("/gettags")
	public String gettags()
	{
		return datasource.tagdata(null,"get");
	}
	
	/**
	 * insert tags
	 * @param tags
	 * @return
	 */
	@POST
	@javax.ws.rs.Path("/inserttags")
	public String gettags(String[] tags)
	{
		return datasource.tagdata(tags,"insert");
	}
	
	/**
	 * inserttagintoexecutionhistory
	 * @param body
	 * @return
	 */
	@POST
	@javax.ws.rs.Path("/inserttagsinhistory")
	public String inserttagintoexecutionhistory(String body)
	{
		return datasource.inserttagintoexecutionhistory(body);
	}
	
	/**
	 * Comparator
	 * @param bean
	 * @return
	 */
	@GET
	@javax.ws.rs.Path("/comparator")
	public NTDataSource.compareTC Comparator(@BeanParam ResourceFilterBean bean)
	{
		return datasource.compareTestCases(bean.getFilterCriteria());
		
	}
	
	/**
	 * geteventdetails
	 * @param bean
	 * @return
	 */
	@GET
	@javax.ws.rs.Path("/geteventdetails")
	public String getEventDetails(@BeanParam ResourceFilterBean bean)
	{
		return nettest.getEventDetails();
	}
	
	/**
	 * getbroswerdetails
	 * @param bean
	 * @return
	 */
	@GET
	@javax.ws.rs.Path("/getbroswerdetails")
	public String getBroswerDetails(@BeanParam ResourceFilterBean bean)
	{
		return nettest.getBroswerDetails();
	}	
	
	/**
	 * getNetstum Controller names
	 * @param bean
	 * @return
	 */
	@GET
	@javax.ws.rs.Path("/getcontroller")
	public String getControllerName(@BeanParam ResourceFilterBean bean)
	{
		return scriptparser.getControllerName(bean.getRemoteAddress(),bean.getUserName(),bean.getPassword());		
	}
	
	/**
	 * getScriptList
	 * @param bean
	 * @return
	 */
	@GET
	@javax.ws.rs.Path("/getscriptlist")
	public String getScriptList(@BeanParam ResourceFilterBean bean)
	{
		return scriptparser.getScriptList(bean.getName(),bean.getRemoteAddress(),bean.getTestScriptPath(),bean.getTagName(),bean.getUserName(),bean.getPassword());		
	}
	
	/**
	 * Api for the scirptimport 
	 * @param bean
	 * @param body
	 * @return
	 */
	@POST
	@javax.ws.rs.Path("/scriptimport")
	public String scriptImport(@BeanParam ResourceFilterBean bean, String body)
	{
		return scriptparser.start(bean.getUserName(),bean.getPassword(),bean.getName(),bean.getFlag(),bean.getControllerName(),bean.getRemoteAddress(),bean.getPriority(),bean.getTagName(),bean.getTestScriptPath(),body);
	}
	
	/**
	 * API for the netautomator framework to get data and create flow for netstorm supported
	 * @param bean
	 * @return
	 */
	@POST
	@javax.ws.rs.Path("/netautomatorscriptimport")
	public String netautomatorscriptimport(@BeanParam ResourceFilterBean bean)
	{
		String script = scriptparser.netautomatorstart(bean.getUserName(), bean.getPassword(), bean.getName(), bean.getFlag(), bean.getControllerName(), bean.getRemoteAddress(), bean.getPriority(), bean.getTagName(), bean.getTestScriptPath());
		 int flag=3;
		 String name="",tagName="",descripton="";
		
		return scriptparser.start(bean.getUserName(),bean.getPassword(),name,flag,bean.getControllerName(),bean.getRemoteAddress(),bean.getPriority(),tagName,bean.getTestScriptPath(),script);
	}
	
	/**
	 * getBatsList
	 * @param filter
	 * @return
	 */
	@GET
	@javax.ws.rs.Path("/getBatsList")
	public String getBatsList(@QueryParam("scriptFilter") String filter)
	{
		return scriptparser.batsScript(filter);
	}
	
	@POST
	@javax.ws.rs.Path("/executeBatsFile")
	public int executeBatsFile1(String body)
	{
		return ntBatsExecutor.executeBatsInAnotherMachine(body);
	}	

	@POST
	@javax.ws.rs.Path("/getChildTR")
	public boolean getChildTR1(String body)
	{
		return ntBatsExecutor.slaveToMaster(body);
	}	
	
	@POST
	@javax.ws.rs.Path("/slavetomaster")
	public boolean slavetomaster2(String body)
	{
		return ntBatsExecutor.slaveToMaster1(body);
	}	
	
	/**
	 * getImportScriptDetails
	 * @param bean
	 * @return
	 */
	@GET
	@javax.ws.rs.Path("/getimportscriptdetails")
	public ArrayList<NetTest.TestCaseInfo> getImportScriptDetails(@BeanParam ResourceFilterBean bean)
	{
		return scriptparser.getImportScriptDetails();		
	}
	@POST
	@javax.ws.rs.Path("/getssbyseq")
	public String getImageBySequence(@BeanParam ResourceFilterBean bean, String body)
	{
		return screenshot.getImageBySequence(body);		
	}
	
	/**
	 *getImageBytcid
	 * @param bean
	 * @return
	 */
	@GET
	@javax.ws.rs.Path("/getssbytcid")
	public String getImageBytcid(@BeanParam ResourceFilterBean bean)
	{
		return screenshot.getImageBytcid(bean.getTcid(),bean.getName(),bean.getSelector());		
	}
	
	/**
	 *stopTestplan
	 * @param bean
	 * @return
	 */
	@GET
	@javax.ws.rs.Path("/stoptestplan")
	public boolean stopTestPlan(@BeanParam ResourceFilterBean bean)
	{
		return ntTestPlanExecuter.stopTestplan(bean.getTestrun(),bean.getRemoteAddress(),bean.getProductkey());
	}

	/**
	 *updateimportscript
	 * @param bean
	 * @param body
	 * @return
	 */
	@POST
	@javax.ws.rs.Path("/updateimportscript")
	public boolean updateimportscript(@BeanParam ResourceFilterBean bean,String body)
	{
		return scriptparser.updateimportscript(body);
	}

	/**
	 * resumeTestPlan
	 * @param bean
	 * @return
	 */
	@GET
	@javax.ws.rs.Path("/resumetestplan")
	public ArrayList<Integer> resumeTestPlan(@BeanParam ResourceFilterBean bean)
	{
		return ntTestPlanExecuter.resumeTestPlan(bean.getSupertr(),bean.getLocalAddress(),bean.getProductkey());
	}
	
	/**
	 * getScreenShotPath
	 * @param bean
	 * @return
	 */
	@GET
	@javax.ws.rs.Path("/screenshotforimportedtc")
	public String getScreenShotPath(@BeanParam ResourceFilterBean bean)
	{
		return ntTestPlanExecuter.getScreenShotPath(bean.getTestrun(),bean.getScriptURL(),bean.getPagename(),bean.getName());
	}
	
	
	/**
	 * Api Call for xlsx workbook for Nettestcases
	 * 
	 * @param bean
	 * @return Xlsx file
	 */
	@GET
	@javax.ws.rs.Path("/xlsxworkbook")
	public Response getXlsxData(@BeanParam ResourceFilterBean bean) 
	{
		String folderName = bean.getFolderName();
		String actualPath = nettest.getXlsxData(folderName);
		Log.debugLog("NetTest", "getXlsxData", "", "", "Actual Path : "+actualPath);
		if (actualPath.equals("No Record Found")) 
		{
		    return Response.status(Response.Status.NOT_FOUND)
		                   .entity("No Record Found for folder: " + folderName)
		                   .build();
		} 
		else 
		{
		    File xlsxFile = new File(actualPath);

		    try 
		    {
		        Response.ResponseBuilder responseBuilder = Response.ok(new FileInputStream(xlsxFile));
		        responseBuilder.header("Content-Disposition", "attachment; filename=testcaseStep.xlsx");
		        responseBuilder.header("Content-Type", "application/vnd.openxmlformats-officedocument.spreadsheetml.sheet");
		        return responseBuilder.build();
		    } 
		    catch (IOException e) 
		    {
		        return Response.status(Response.Status.INTERNAL_SERVER_ERROR)
		                       .entity("Error reading the file: " + e.getMessage())
		                       .build();
		    }
		}
	}
	
	@GET
	@javax.ws.rs.Path("/inserttemplatedetails")
	public boolean insertTemplateDetaild(@BeanParam ResourceFilterBean bean)
	{
		return ntScriptObject.insertTemplateDetaild(bean.getFilterCriteria());
	}
	
	@GET
	@javax.ws.rs.Path("/gettemplatedetails")
	public String getTemplateDetails(@BeanParam ResourceFilterBean bean)
	{
		return ntScriptObject.getTemplateDetails();
	}
	
	@GET
	@javax.ws.rs.Path("/deleteprescript")
	public boolean DeletePreScript(@BeanParam ResourceFilterBean bean)
	{
		return ntScriptObject.DeletePreScript(bean.getName());
	}
	
	@GET
	@javax.ws.rs.Path("/scriptinfo")
	public String getPageWiseScriptInfo(@BeanParam ResourceFilterBean bean) 
	{
	    return ntTestPlanExecuter.getPageWiseScriptInfo(bean.getScriptURL(),bean.getPagename());
	}
	
	@POST
	@javax.ws.rs.Path("/aggperformancereport")
	public String getAggPerformanceReport(@BeanParam ResourceFilterBean bean, String body) 
	{
	    return ntReportData.getAggPerformanceReport(body,bean.getLocalAddress(),bean.getLimit(),bean.getOffset());
	}
	
	@POST
	@javax.ws.rs.Path("/exportaggperformancereport")
	@Produces("application/excel")
	public String exportAggReport(@BeanParam ResourceFilterBean bean, String body) 
	{
	    return ntReportData.exportAggReport(body);
	}
	
	@GET
	@javax.ws.rs.Path("/undoarchivetestcase")
	public boolean unarchiveTestCases(@BeanParam ResourceFilterBean bean)
	{
		return archive.unarchiveTestCases(bean.getTestCaseId());
	}
	
	@GET
	@javax.ws.rs.Path("/exportreport")
	@Produces("application/excel")
	public String exportReport(@BeanParam ResourceFilterBean bean) 
	{
	    return ntReportData.generateExecutionReport(bean.getSupertr());
	}

	/**
	 * API for the ndplugin
	 * @param bean
	 * @return
	 */
	@GET
	@javax.ws.rs.Path("/ndplugin")
	public String ndplugin(@BeanParam ResourceFilterBean bean)
	{
		return datasource.ndplugin(bean.getProductkey());
	}
	
	@GET
	@javax.ws.rs.Path("/getpendingtestsuit")
	public ArrayList<NetTest.TRGenerationProgressInfo> getPendingTestSuit(@BeanParam ResourceFilterBean bean)
	{
		return nettest.getPendingTestSuits();
	}
	 
	@GET
	@javax.ws.rs.Path("/gettoolsprogress")
	public ToolsProgressInfo toolProgress(@BeanParam ResourceFilterBean bean)
	{
		return NetTest.toolProgressInfo(bean.getTestCaseId(),bean.getPendingtestmode());
	}
	
	@GET
	@javax.ws.rs.Path("/getalerthistorydata")
	public String getAlertHistoryData(@BeanParam ResourceFilterBean bean)
	{
		return new NTAlertServiceData().getAlertHistoryData(bean.getLocalAddress(),bean.getSupertr(),bean.getProductkey());
	}
	
	@POST
	@javax.ws.rs.Path("/getScenario")	
	public String getScenarioList(@BeanParam ResourceFilterBean bean,String body) 
	{
	   return jenkinsUtilObj.getScenarioList(body);
	}
	
	@POST
	@javax.ws.rs.Path("/startTest")
	public String startTest(@BeanParam ResourceFilterBean bean,String body)
	{
	   return jenkinsUtilObj.startTest(body);
	}
	
	@GET
	@javax.ws.rs.Path("/deletetestrun")
	public boolean deleteTestRun(@BeanParam ResourceFilterBean bean)
	{
		return ntTestPlanExecuter.deleteTestRun(bean.getSupertr());
	}
	
	@GET
	@Path("/getProjectAndSubProjectName")
	public String getProjectAndSubProjectName(@BeanParam ResourceFilterBean bean) 
	{
	    return datasource.getProjectAndSubProjectName(bean.getTcid());
	}
	@GET
	@Path("/identifyTestNGProject")
	public String IdentifyTestNGProject(@BeanParam ResourceFilterBean bean) 
	{
	    return scriptparser.IdentifyTestNGProject(bean.getName());
	}
	@POST
	@Path("/importTestNGProject")
	public boolean importTestNGProject(@BeanParam ResourceFilterBean bean,String body) 
	{
	    return scriptparser.addTestCasesInRepo(body);
	}
	
	@GET
	@Path("/downloadfile")
	public String importTestNGProject(@BeanParam ResourceFilterBean bean) 
	{
		// the target is kept in /tmp, where the upload servlet puts the archives that IdentifyTestNGProject opens
		String target = "/tmp/" + new File(bean.getTarget()).getName();
		if(NTUtils.downloadFile(bean.getSource(), target)) 
			return scriptparser.IdentifyTestNGProject(target.split("\\/")[2]);
		else
			return "{\"status\":\"error\",\"error\":\"Import Failed\"}";
	}
	
	@GET
	@Path("/getmergedscriptname")
	public String getmergedScriptName(@BeanParam ResourceFilterBean bean) {
	    return ntScriptObject.getmergedScriptName(bean.getTcId());
	}

	@POST
	@Path("/getscriptchangeddata")
	public boolean getScriptChangedData(String json, @BeanParam ResourceFilterBean bean) 
	{
	    return scriptparser.getScriptChangedData(json,bean.getDestination());
	}
	
	
	
	/**
	 * Api Call for inserting Config data
	 * 
	 * @param json
	 * @return inserted id of testlink
	 * @throws SQLException
	 */
	@POST
	@javax.ws.rs.Path("/addTestLinkConfig")
	public int addTestLinkConfig(String json) throws SQLException {
	    try {
	        JSONObject jsonObject = new JSONObject(json);
	        String encodedPassword = jsonObject.optString("password");
	        String testlinkApi = jsonObject.optString("testlinkApi");
	        String username = jsonObject.optString("username");
	        String devKey = jsonObject.optString("devKey");
	        String projectName = jsonObject.optString("projectName");
	        String gitproject = jsonObject.optString("gitproject");
			
	        String decodedPassword = new String(Base64.getDecoder().decode(encodedPassword));
			Log.debugLog("className", "methodName","","" ,  "Fcheck null exception "+username+"===="+testlinkApi);
			return  ntTestcaseInfo.insertTestLinkConfig(username, decodedPassword, testlinkApi, devKey, gitproject, projectName);
	    } catch (JSONException e) {
	        e.printStackTrace();
	    }
	    return -1;
	}


	/**
	 * Api Call for updating testlink config in database
	 * 
	 * @param json
	 * @return
	 * @throws SQLException
	 * @throws XmlRpcException
	 */
	@POST
	@javax.ws.rs.Path("/updateTestLinkConfig")
    public boolean updateTestLinkConfig(String json) throws SQLException, XmlRpcException 
	 {
		try 
		{
			JSONObject jsonObject = new JSONObject(json);
			int id = jsonObject.optInt("id");
			String projectName = jsonObject.optString("projectName");

			return ntTestcaseInfo.updateTestLinkConfig(id,projectName);

		}
		catch (JSONException e) 
		{
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * Api Call for testlink credentials
	 * 
	 * @param projectName
	 * @return
	 * @throws SQLException
	 * @throws XmlRpcException
	 */
	@GET
	@javax.ws.rs.Path("/testlinkcredential")
	public String testlinkcredential(@javax.ws.rs.QueryParam("projectnamefortestlink") String projectName) throws SQLException, XmlRpcException {
	return ntTestcaseInfo.testlinkcredential(projectName);
	}

	/**
	 * Api Call for delete TestLink Config By using Id
	 * 
	 * @param ids comma separated ids
	 * @return
	 * @throws SQLException
	 * @throws XmlRpcException
	 */
	@GET
	@javax.ws.rs.Path("/deleteTestLinkConfigByUsingId")
	public boolean deleteTestLinkConfigByUsingId(@QueryParam("id") String ids)
			throws SQLException, XmlRpcException {
		
		        List<Integer> idList = Arrays.stream(ids.split(","))
		        .map(Integer::parseInt)
		        .collect(Collectors.toList());
		        return ntTestcaseInfo.deleteTestLinkConfigByUsingId(idList);
	}

	/**
	 * Api Call for get projects from testlink server by using username
	 * 
	 * @param bean
	 * @return List of Project name
	 * @throws SQLException
	 * @throws XmlRpcException
	 */
	@GET
	@javax.ws.rs.Path("/getProjectByUsingUserName")
	public String getProjectByUsingUserName(@BeanParam ResourceFilterBean bean) throws SQLException, XmlRpcException {
		return ntTestcaseInfo.getProjectByUsingUserName(bean.getUserName(), bean.getPassword(), bean.getTestlinkApi(),
				bean.getDevKey());
	}

	/**
	 * Api Call for get testplanid by using projectname from database
	 * 
	 * @param bean
	 * @return List of testplanid
	 * @throws SQLException
	 * @throws XmlRpcException
	 */
	@GET
	@javax.ws.rs.Path("/getTestPlanByUsingProjectName")
	public String getTestPlanByUsingProjectName(@BeanParam ResourceFilterBean bean) throws SQLException, 
	XmlRpcException 
	{
		return ntTestcaseInfo.getTestPlanByUsingProjectName(bean.getProjectId(),bean.getUserName());
	}

	/**
	 * Api Call for get release and  builds by using testplanid from database
	 * 
	 * @param bean
	 * @return List of build and release
	 * @throws SQLException
	 * @throws XmlRpcException
	 */
	@GET
	@javax.ws.rs.Path("/getReleaseAndBuildByUsingTestPlan")
	public String getReleaseAndBuild(@BeanParam ResourceFilterBean bean) throws SQLException, XmlRpcException {
		return ntTestcaseInfo.getReleaseAndBuildByUsingTestPlan(bean.getTestPlanid(),bean.getUserName());
	}
	/**
	 * Api Call for get complete testlinkconfig data
	 * 
	 * @return List of testlink config data
	 * @throws SQLException
	 */
	@GET
	@javax.ws.rs.Path("/getTestLinkConfigData")
	public String getConfigdata(@BeanParam ResourceFilterBean bean) throws SQLException {
		return ntTestcaseInfo.getConfigData();
	}
	
	/**
	 * Api Call for get testcases for testplan
	 * @param bean
	 * @return List of testcases
	 * @throws SQLException
	 * @throws XmlRpcException
	 */
	@GET
	@javax.ws.rs.Path("/getTestCasesForTestPlan")
	public String getTestcasesforTestPlan(@BeanParam ResourceFilterBean bean) throws SQLException, XmlRpcException {
		return ntTestcaseInfo.getTestCasesForTestPlan(bean.getUserName(),bean.getTestPlanid());
	}
	
	/**
	 * Api Call for get testsuites for project
	 * 
	 * @param bean
	 * @return	List of testsuites
	 * @throws SQLException
	 * @throws XmlRpcException
	 */
	@GET
	@javax.ws.rs.Path("/getTestSuitesForProject")
	public String getTestsuitesForProject(@BeanParam ResourceFilterBean bean) throws SQLException, XmlRpcException {
		return ntTestcaseInfo.getTestSuitesForProject(bean.getUserName(),bean.getProjectId());
	}
	
	/**
	 * Api Call for get testcases for testsuite
	 * 
	 * @param bean
	 * @return List of testcases
	 * @throws SQLException
	 * @throws XmlRpcException
	 */
	@GET
	@javax.ws.rs.Path("/getTestCasesForTestSuite")
	public String getTestcasesForTestSuite(@BeanParam ResourceFilterBean bean) throws SQLException, XmlRpcException {
		return ntTestcaseInfo.getTestCasesForTestSuite(bean.getUserName(),bean.getTestsuiteId());
	}
	
	/**
	 * Api Call for creating Build & release
	 * 
	 * @param bean
	 * @return Added build and release
	 * @throws SQLException
	 * @throws XmlRpcException
	 */
	@GET
	@javax.ws.rs.Path("/createBuildAndRelease")
	public String createBuildAndRelease(@BeanParam ResourceFilterBean bean) throws SQLException, XmlRpcException {
		return ntTestcaseInfo.createBuildAndRelease(bean.getUserName(),bean.getTestPlanid(),bean.getBuildAndRealease(),bean.getDiscription());
	}
	
	/**
	 * Api Call to list the branches of a git repository, or to perform a git action
	 * when both action and branch are given. The password arrives Base64 encoded.
	 * 
	 * @param json
	 * @return
	 */
	@POST
	@Path("/getbranchlists")
	@Consumes("application/json")
	@Produces("text/plain")
	public String getbranchlists(String json) 
	{
		 ObjectMapper objectMapper = new ObjectMapper();
	        JsonNode jsonNode;
	         Object jsonObject = null;
	         try {
					System.out.println("jsonObject");
	            jsonNode = objectMapper.readTree(json);
	        } catch (IOException e) {
				System.out.println("execption");
				     e.printStackTrace();
	            return "Invalid JSON format";
	        }

	        String repositoryUrl = jsonNode.has("repoUrl") ? jsonNode.get("repoUrl").asText() : null;
	        String username = jsonNode.has("username") ? jsonNode.get("username").asText() : null;
	        String password = jsonNode.has("password") ? jsonNode.get("password").asText() : null;	        
	        String selectedAction = jsonNode.has("action") ? jsonNode.get("action").asText() : null;
	        String selectedBranch = jsonNode.has("branch") ? jsonNode.get("branch").asText(): null;
	        String selectedfilext = jsonNode.has("typescript") ? jsonNode.get("typescript").asText(): null;
	        String prjBasePath = jsonNode.has("prjbase") ? jsonNode.get("prjbase").asText(): null;
	        String prjname = jsonNode.has("prjName") ? jsonNode.get("prjName").asText(): null;
	        String type = jsonNode.has("listType") ? jsonNode.get("listType").asText(): null;
	        String testCases = jsonNode.has("testcases") ? jsonNode.get("testcases").asText(): null;	        
	        String decodedPassword = new String(Base64.getDecoder().decode(password));
		    
		    if ((selectedAction != null && !selectedAction.isEmpty() && !"null".equals(selectedAction)) &&
		    	    (selectedBranch != null && !selectedBranch.isEmpty() && !"null".equals(selectedBranch))) 
		    {
		    
	           return ntGitRepoManagement.performGitAction(repositoryUrl,username,decodedPassword,selectedAction,selectedfilext,selectedBranch
	        		   ,prjBasePath,prjname,type,testCases);
		    }
		    else
		    {
		        return ntGitRepoManagement.getBranchLists(repositoryUrl, username, decodedPassword);
		    }
	}
	
	/**
	 * Api Call for get the database list from git repo list database
	 * 
	 * @return	List of github Repo list
	 */
	@GET
	@javax.ws.rs.Path("/getrepolist")
	public String getRepoList() 
	{
	          return ntGitRepoManagement.getRepoList();
	      
	}
	
	/**
	 * Api Call for get the database list for gitconfig details and testlink details
	 * 
	 * @return	List of gitconfig and testlink details
	 * @throws SQLException
	 */
	@GET
	@javax.ws.rs.Path("/getGitConfigAndTestLinkData")
	public String getGitConfigAndTestLinkData() throws SQLException {
		return ntGitRepoManagement.getGitConfigAndTestLinkData();
	}
	

	/**
	 * Api Call for pulling a git repository
	 * 
	 * @param ntRepoId
	 * @param extension
	 * @return
	 */
	@GET
	@javax.ws.rs.Path("/getgitPull")
	public String getgitPull(@QueryParam("ntrepoid") int ntRepoId,@QueryParam("extension") String extension)  {
		return ntGitRepoManagement.pullGitRepo( ntRepoId,  extension);
	}
	
	/**
	 * Api Call for get remove gir repo list from database by using gitconfig id
	 * 
	 * @param bean
	 * @return
	 */
	@GET
	@javax.ws.rs.Path("/removerepolist")
	public boolean deleteRepositoryList(@BeanParam ResourceFilterBean bean) 
	{
		return ntGitRepoManagement.deleteRepositoryList(bean.getGitConfigId());	
	}

	
	/**
	 * Api Call for getting imported repo case list 
	 * 
	 * @param bean
	 * @return List of imported cases
	 */
	@GET
	@javax.ws.rs.Path("/getscriptimportedcaeslist")
	public String getscriptList(@BeanParam ResourceFilterBean bean) {
		return ntGitRepoManagement.importedRepoCases(bean.getRepoId());
	}
	
	/**
	 * Api Call for  getting tree list from remote GIT server
	 * 
	 * @param json
	 * @return List of file and Directories
	 */
	@POST
	@Path("/getDirectoryStructure")
	public String getDirectoryStructure(String json) 
	{
		 ObjectMapper objectMapper = new ObjectMapper();
	        JsonNode jsonNode;
	         Object jsonObject = null;
	         try {
	            jsonNode = objectMapper.readTree(json);
	        } catch (IOException e) {
				System.out.println("execption");
				     e.printStackTrace();
	            return "Invalid JSON format";
	        }

	        String remoteUrl = jsonNode.has("remoteurl") ? jsonNode.get("remoteurl").asText() : null;
	        String branchName = jsonNode.has("branch") ? jsonNode.get("branch").asText() : null;
	        String username = jsonNode.has("username") ? jsonNode.get("username").asText() : null;
	        String password = jsonNode.has("password") ? jsonNode.get("password").asText() : null;
	        int maxDepth=3;;
			maxDepth=(jsonNode.has("depth")) ? jsonNode.get("depth").asInt() : 3;
			String decodedPassword = new String(Base64.getDecoder().decode(password));
			int startDepth = jsonNode.has("startDepth") ? jsonNode.get("startDepth").asInt(): 0;
	        int endDepth = jsonNode.has("endDepth") ? jsonNode.get("endDepth").asInt(): 3;
		    NTRemoteRepoDirectoryFetcher obj=new NTRemoteRepoDirectoryFetcher(remoteUrl,branchName,username,decodedPassword);
		     String jsonString = null;
			try {
				jsonString = obj.getDirectoryStructure(startDepth,endDepth);
			} catch (Exception e) {
				e.printStackTrace();
			}
	        return jsonString;
	}

		
		
		/**
		 * Api Call for For sub project delete from second stage(import repo list)
		 * 
		 * @param json
		 * @return
		 */
		@POST
		@javax.ws.rs.Path("/deleteSubprojectFile")
		public boolean getScriptChangedData(String json) 
		{
		    return ntGitRepoManagement.getDeleteSubProject(json);
		}
		
		/**
		 * Api Call for getting url data 
		 * @param bean
		 * @return URL data as JSON
		 */
		
		@GET
		@javax.ws.rs.Path("/geturldata")
		public String geturldata(@BeanParam ResourceFilterBean bean) {
			List<String> urlData = ntGitRepoManagement.geturldata();
	        try {
	            return new ObjectMapper().writeValueAsString(Collections.singletonMap("data", urlData));
	        } catch (Exception e) {
	            e.printStackTrace();
	            return "{\"error\": \"Failed to generate JSON\"}";
	        }
		}
		
	   @GET
	   @javax.ws.rs.Path("/getids")
	   public String getIDs(@BeanParam ResourceFilterBean bean) {
		   return NTUtils.getIDs(bean.getName(),bean.getProfilename(),bean.getProjectName());
		}
		
}
