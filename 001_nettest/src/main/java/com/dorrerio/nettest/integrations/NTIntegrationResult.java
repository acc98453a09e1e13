/*
 * Prepares the test management server to receive one NetTest test plan run and returns, as a JSON
 * array, the ids needed to report each test case. It reads the client's server settings joined to
 * the plan, finds the server project by name, creates or reuses the server test plan, creates a
 * build named from the plan's latest execution, then assigns every listed test case to that plan
 * and build. Table names carry Config.getClientId(), so each client reads its own tables. Each
 * output object carries testLinkUrl, accessKey, projectId, tlPlanId, buildId, testLinkTcid,
 * externalId and status, which updateStatusinTL in NTTestResult reads back key by key.
 */
package com.dorrerio.nettest.integrations;

import com.dorrerio.nettest.util.Config;
import com.dorrerio.nettest.util.DBConnectionManager;
import com.dorrerio.nettest.util.Log;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * Holds no instance state; each call makes its own parser, result set and NTTestCaseInfo, so one
 * instance can serve several calls.
 */
public class NTIntegrationResult {
	private static final String className = "NTIntegrationResult";

	/**
	 * testPlanId must be a decimal plan id, and tcidList a JSON array of objects each with
	 * testLinkId and status. Any failure, including the IllegalArgumentException and
	 * IllegalStateException thrown below, reaches the outer catch and leaves as a RuntimeException
	 * carrying the cause. An empty tcidList still creates the plan and build, and the method
	 * returns "[]".
	 */
	public String ntCreateTPBuildRealeaseAndAssignTCInTLTP(String testPlanId, String tcidList) throws SQLException {
		ResultSet rs = null;
		JsonArray jsArray = new JsonArray();
		JsonParser parser = new JsonParser();

		Log.debugLog(className, "ntCreateTPAndBuildRealeaseAndAssignTCInTLTP", "", "",
				"Method start with testplanid: " + testPlanId);

		JsonObject js = new JsonObject();

		try {

			// Surrounding spaces are trimmed, so " 42 " gives 42; non-numeric text throws
			// NumberFormatException before any query runs.
			long planId = Long.parseLong(testPlanId.trim());
			// The configuration row is matched to the plan through gitproject = project_name.
			// Because the WHERE tests b.id, rows with no matching plan are dropped, so the LEFT
			// JOIN acts like an inner join.
			String query = "SELECT a.*, b.name AS tpname, b.description AS tpdescription, b.id AS testplanid "
					+ "FROM nttestlinkconfig_" + Config.getClientId() + " AS a "
					+ "LEFT JOIN nttestplan_" + Config.getClientId()
					+ " AS b ON a.gitproject = b.project_name " + "WHERE b.id = " + planId;

			Log.debugLog(className, "ntCreateTPAndBuildRealeaseAndAssignTCInTLTP", "", "",
					"Executing query: " + query);

			long queryStartTime = System.currentTimeMillis();
			rs = DBConnectionManager.executeQuery(query);
			long queryEndTime = System.currentTimeMillis();
			long duration = queryEndTime - queryStartTime;

			Log.queryDurationLog(className, "ntCreateTPAndBuildRealeaseAndAssignTCInTLTP", -1, duration, query);

			String testLinkUrl = "";
			String accessKey = "";
			String testLinkProject = "";
			String tpName = "";
			String tpDescription = "";
			String userName = "";

			// If several configuration rows match, each row overwrites the previous values, so the
			// last row read wins.
			while (rs.next()) {
				testLinkUrl = rs.getString("testlinkurl");
				accessKey = rs.getString("accesskey");
				testLinkProject = rs.getString("testlinkproject");
				tpName = rs.getString("tpname");
				tpDescription = rs.getString("tpdescription");
				userName = rs.getString("username");
			}

			// Only these four values are required; userName and the description may be empty.
			if (testLinkUrl.isEmpty() || accessKey.isEmpty() || testLinkProject.isEmpty() || tpName.isEmpty()) {
				throw new IllegalArgumentException("Required test plan details are missing from the database.");
			}

			js.addProperty("testLinkUrl", testLinkUrl);
			js.addProperty("accessKey", accessKey);

			NTTestCaseInfo obj = new NTTestCaseInfo();
			// Projects are listed with an empty user id and user name, using only the server URL
			// and access key.
			JsonArray projects = parser
					.parse(obj.getProjectByUsingUserName("", "", testLinkUrl, accessKey))
					.getAsJsonArray();

			Log.debugLog(className, "ntCreateTPAndBuildRealeaseAndAssignTCInTLTP", "", "",
					"projects: " + projects.toString());

			String projectId = "";
			for (JsonElement element : projects) {
				JsonObject project = element.getAsJsonObject();
				// The first project whose projectName equals the configured name exactly, case
				// included, supplies the id.
				if (project.get("projectName").getAsString().equals(testLinkProject)) {
					projectId = project.get("projectId").getAsString();
					break;
				}
			}

			if (projectId.isEmpty()) {
				throw new IllegalStateException("Project ID not found for the specified project name.");
			}

			js.addProperty("projectId", projectId);

			// Create Testplan
			boolean isCreatedTestPlan = false;
			// A failed creation is only logged. The plan is still looked up by name below, so a
			// plan already on the server with this name is reused.
			try {
				isCreatedTestPlan = obj.createTestPlanInProject(testLinkUrl, accessKey, testLinkProject, tpName.trim(),
						tpDescription);

				Log.debugLog(className, "ntCreateTPAndBuildRealeaseAndAssignTCInTLTP", "", "",
						"isCreatedTestPlan: " + isCreatedTestPlan);
			} catch (Exception e) {
				Log.errorLog(className, "ntCreateTPAndBuildRealeaseAndAssignTCInTLTP", "", "",
						"Exception to creating testplan. " + e);
			}

			if (isCreatedTestPlan == false) {
				Log.errorLog(className, "ntCreateTPAndBuildRealeaseAndAssignTCInTLTP", "", "",
						"isCreatedTestPlan " + isCreatedTestPlan);
			}

			// Plans are listed by projectId and the plan id is taken from the entry whose planName
			// equals tpName.
			String testPlanData = obj.getTestPlanByUsingProjectName(projectId, userName);
			JsonArray testPlan = parser.parse(testPlanData).getAsJsonArray();
			Log.debugLog(className, "ntCreateTPAndBuildRealeaseAndAssignTCInTLTP", "", "",
					"testPlanData: " + testPlanData);

			String tlPlanId = "";
			for (JsonElement element : testPlan) {
				JsonObject testPlanJson = element.getAsJsonObject();
				if (testPlanJson.get("planName").getAsString().equals(tpName)) {
					tlPlanId = testPlanJson.get("planId").getAsString();
					break;
				}
			}

			Log.debugLog(className, "ntCreateTPAndBuildRealeaseAndAssignTCInTLTP", "", "", "tlPlanId: " + tlPlanId);
			// An unknown plan id is only logged; the empty value still goes into every output
			// object.
			if (tlPlanId.isEmpty()) {
				Log.errorLog(className, "ntCreateTPAndBuildRealeaseAndAssignTCInTLTP", "", "", "tlPlanId " + tlPlanId);
			}

			js.addProperty("tlPlanId", tlPlanId);

			// The plan id is compared in braces, so plan 42 matches testplanid '{42}'. Ordering by
			// lastrun DESC with LIMIT 1 takes the most recent execution.
			query = "SELECT build, release FROM nttestplanexecution_"
					+ Config.getClientId() + " WHERE testplanid = '{" + planId + "}' ORDER BY testplanid, lastrun DESC LIMIT 1";

			Log.debugLog(className, "ntCreateTPAndBuildRealeaseAndAssignTCInTLTP", "", "",
					"Executing query: " + query);

			queryStartTime = System.currentTimeMillis();
			rs = DBConnectionManager.executeQuery(query);
			queryEndTime = System.currentTimeMillis();
			duration = queryEndTime - queryStartTime;

			Log.queryDurationLog(className, "ntCreateTPAndBuildRealeaseAndAssignTCInTLTP", -1, duration, query);

			String build = "";

			// Create build and release
			if (rs.next()) {
				// Build "7" and release "2.1" give the build name "7_2.1"; a NULL column becomes
				// the text "null" in the concatenation.
				build = rs.getString("build") + "_" + rs.getString("release"); // Build name
			} else {

				throw new IllegalStateException("No build and release data found for the specified test plan.");
			}
			
			String buildAndReleaseData = "";
			// If creation throws, buildAndReleaseData stays empty and does not parse as an array
			// below, so the outer catch turns that into a RuntimeException.
			try {
				buildAndReleaseData = obj.createBuildAndRelease(userName, tlPlanId, build, "Created By Functional Test");

				Log.debugLog(className, "ntCreateTPAndBuildRealeaseAndAssignTCInTLTP", "", "",
						"buildAndReleaseData: " + buildAndReleaseData);

			} catch (Exception e) {
				Log.errorLog(className, "ntCreateTPAndBuildRealeaseAndAssignTCInTLTP", "", "",
						"Exception to creating build. " + e);
			}

			JsonArray buildData = parser.parse(buildAndReleaseData).getAsJsonArray();
			Log.debugLog(className, "ntCreateTPAndBuildRealeaseAndAssignTCInTLTP", "", "",
					"buildData: " + buildData.toString());
			String buildId = "";
			for (JsonElement element : buildData) {
				JsonObject buildJson = element.getAsJsonObject();
				// The first entry with a non-empty ID becomes the build id.
				if (!buildJson.get("ID").getAsString().isEmpty()) {
					buildId = buildJson.get("ID").getAsString();

					break;
				}
			}

			if (buildId.isEmpty()) {

				Log.errorLog(className, "ntCreateTPAndBuildRealeaseAndAssignTCInTLTP", "", "",
						"Failed to create or retrieve the build ID. " + buildId);
			}

			Log.debugLog(className, "ntCreateTPAndBuildRealeaseAndAssignTCInTLTP", "", "", "buildId: " + buildId);
			js.addProperty("buildId", buildId);
			// tcidList is parsed only after the plan and build exist on the server, so malformed
			// input fails after those remote changes are made.
			JsonArray tcidListJsArray = parser.parse(tcidList).getAsJsonArray();

			Log.debugLog(className, "ntCreateTPAndBuildRealeaseAndAssignTCInTLTP", "", "",
					"tcidList: " + tcidListJsArray.toString() + " tcidList size :" + tcidListJsArray.size());

			// Assign Test case to testplan
			for (JsonElement element : tcidListJsArray) {

				// Each test case gets a new object that copies the shared connection, project,
				// plan and build values gathered above.
				JsonObject js1 = new JsonObject();
				js1.addProperty("testLinkUrl", js.get("testLinkUrl").getAsString());

				js1.addProperty("accessKey", js.get("accessKey").getAsString());
				js1.addProperty("projectId", js.get("projectId").getAsString());
				js1.addProperty("tlPlanId", js.get("tlPlanId").getAsString());
				js1.addProperty("buildId", js.get("buildId").getAsString());

				JsonObject tcidJson = element.getAsJsonObject();

				// The external id from tcidList is turned into the server's own test case id,
				// which assignment and reporting both need.
				String tcid = obj.gettcidByUsingExternalId(testLinkUrl, accessKey,
						tcidJson.get("testLinkId").getAsString());

				Log.debugLog(className, "ntCreateTPAndBuildRealeaseAndAssignTCInTLTP", "", "", "tcid: " + tcid);

				js1.addProperty("testLinkTcid", tcid);

				// Assign test case to test plan
				boolean isAssignedTc = obj.assignTestCasesToTestPlan(userName, tlPlanId, buildId, tcid, projectId);

				Log.debugLog(className, "ntCreateTPAndBuildRealeaseAndAssignTCInTLTP", "", "",
						"isAssignedTc: " + isAssignedTc);

				// Add testLinkId (externalId) and status to the final JSON array

				js1.addProperty("externalId", tcidJson.get("testLinkId").getAsString());
				// The incoming status is copied through unchanged; this method never works it out
				// itself.
				js1.addProperty("status", tcidJson.get("status").getAsString());

				// Handle assignment failure
				if (!isAssignedTc) {
					// A failed assignment is only logged; the object is still added, so the status
					// is still reported later.
					Log.errorLog(className, "ntCreateTPAndBuildRealeaseAndAssignTCInTLTP", "", "",
							"Failed to assign test case ID: " + tcid);
				} else {
					Log.debugLog(className, "ntCreateTPAndBuildRealeaseAndAssignTCInTLTP", "", "",
							"Successfully assigned test case ID: " + tcid);
				}

				jsArray.add(js1);

				// Access keys are masked before logging
				Log.debugLog(className, "ntCreateTPAndBuildRealeaseAndAssignTCInTLTP", "", "",
						"js : " + jsArray.toString().replaceAll("\"accessKey\":\"[^\"]*\"", "\"accessKey\":\"****\""));
			}

		} catch (Exception e) {
			Log.errorLog(className, "ntCreateTPAndBuildRealeaseAndAssignTCInTLTP", "", "",
					"Error occurred: " + e.getMessage());

			throw new RuntimeException("An error occurred while processing the request. See logs for details.", e);
		} finally {
			if (rs != null) {
				try {
					rs.close();
				} catch (SQLException e) {
					Log.errorLog(className, "ntCreateTPAndBuildRealeaseAndAssignTCInTLTP", "", "",
							"Failed to close ResultSet: " + e.getMessage());
				}
			}

		}

		// Returns one object per element of tcidList, in the same order.
		return jsArray.toString();
	}

}
