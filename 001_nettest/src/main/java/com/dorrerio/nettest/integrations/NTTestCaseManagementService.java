/*
 * Declares the operations a test case management integration offers: storing, changing, listing
 * and deleting server configurations in the database, and reading or changing projects, test
 * plans, builds, suites and test cases on the server. The query methods return their results as
 * strings, and the test-plan flow in this package parses them as JSON.
 */
package com.dorrerio.nettest.integrations;

import java.sql.SQLException;
import java.util.List;

import org.apache.xmlrpc.XmlRpcException;

/**
 * Interface for managing test cases in a test case management system.
 */
public interface NTTestCaseManagementService {

    /**
     * Inserts the test case management configuration into the database.
     */
    int insertTestLinkConfig(String userId, String testLinkUrl, String accessKey, String testLinkProject,
            String uploadScriptOption, String gitProject) throws SQLException;

    /**
     * Updates an existing test case management configuration.
     *
     * @param configId   The ID of the configuration to update.
     * @param jsonData   The updated configuration data.
     * @return true if the update is successful, false otherwise.
     */
    boolean updateTestLinkConfig(int configId, String jsonData) throws SQLException;
    
    /**
     * Retrieves the current configuration for the test case management tool.
     *
     * @return A JSON string representing the configuration.
     */

    String getConfigData() throws SQLException;

    /**
     * Deletes the configurations with the given IDs.
     *
     * @param idList The IDs of the configurations to delete.
     */
    boolean deleteTestLinkConfigByUsingId(List<Integer> idList) throws SQLException;
    

    /**
     * Takes the configuration id as a string and returns the stored credentials as a string.
     */
    String testlinkcredential(String testlinkConfigId) throws SQLException;
    
    /**
     * The test-plan flow in this package calls a method of this name with an empty user id and
     * user name and reads its result as a JSON array of objects with projectName and projectId.
     */
    String getProjectByUsingUserName(String userid,String uname,String testLinkURL,String accessKey)throws XmlRpcException, SQLException;

    /**
     * Fetches the test plans of a project from the testlink server.
     *
     * @return A string representing the list of test plans.
     */
    String getTestPlanByUsingProjectName(String projectId, String userName) throws XmlRpcException, SQLException;

    /**
     * Fetches build details for a specified test plan.
     *
     * @param testPlanId The ID of the test plan.
     * @return A string representing the build details.
     */
    String getReleaseAndBuildByUsingTestPlan(String testPlanId, String userId) throws SQLException, XmlRpcException;

    /**
     * Fetches test cases for a specified test plan.
     *
     * @return A string representing the test cases.
     */
    String getTestCasesForTestPlan(String projectId, String userId) throws SQLException, XmlRpcException;

    /**
     * Fetches test suites for a specified project.
     *
     * @param projectId The ID of the project.
     * @return A string representing the test suites.
     */
    String getTestSuitesForProject(String projectId, String userName) throws SQLException, XmlRpcException;

    /**
     * Fetches test cases for a specified test suite.
     *
     * @param testSuiteId The ID of the test suite.
     * @return A string representing the test cases.
     */
    String getTestCasesForTestSuite(String testSuiteId, String userId) throws SQLException, XmlRpcException;
    
    /**
     * Links one test case to a plan and build within a project; the flow in this package only logs
     * a false result and goes on.
     */
    boolean assignTestCasesToTestPlan(String userId, String testPlanId, String buildId, String testCaseId, String projectId)throws SQLException, XmlRpcException;

	/**
	 * Despite its name, testPlanId receives the plan name in the test-plan flow, which later finds
	 * the plan's id by matching planName.
	 */
	boolean createTestPlanInProject(String testLinkURL, String accessKey, String testProjectName, String testPlanId,
			String testPlanDescription)throws SQLException, XmlRpcException;
	
    /**
     * Resolves an external test case id to the server's own test case id, which the reporting step
     * sends as testcaseid.
     */
    String gettcidByUsingExternalId(String testLinkURL, String accessKey, String testLinkId)throws SQLException, XmlRpcException;
    
    /**
     * The test-plan flow reads the returned string as a JSON array and takes the first non-empty
     * ID field as the build id.
     */
    String createBuildAndRelease(String userid, String testPlanId, String releaseAndBuildVersion, String releasenotes)throws SQLException, XmlRpcException;
}
