/*
 * Reports a child test run's per-test results to TestLink over XML-RPC. commonFunction drives it:
 * fetchingTLIdFromTestRunOutPut reads the run's TestRunOutput.log and marks each entry passed or
 * failed, NTIntegrationResult turns that list and the test plan id into per-test-case update
 * details, and updateStatusinTL sends one tl.reportTCResult call per detail. As a thread, run does
 * this only when the thread is named statusUpdateInTestLink, using the DTO and child run number
 * given to the constructor. Access keys are masked before details are logged.
 */
package com.dorrerio.nettest.integrations;

import com.dorrerio.nettest.core.NTTestPlanExecuter;
import com.dorrerio.nettest.dto.NTExecutionDTO;
import com.dorrerio.nettest.util.Config;
import com.dorrerio.nettest.util.Log;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.net.URL;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.xmlrpc.client.XmlRpcClient;
import org.apache.xmlrpc.client.XmlRpcClientConfigImpl;

public class NTTestResult extends Thread {
	private static final String className = "NTTestResult";
	private NTExecutionDTO NTExecutionDTO;
	int childTR;

	/**
	 * Stores the execution data and child test run number that run later hands to commonFunction.
	 */
	public NTTestResult(NTExecutionDTO NTExecutionDTO, int childTR) throws SQLException {
		this.NTExecutionDTO = NTExecutionDTO;
		this.childTR = childTR;
	}

	/**
	 * Leaves the execution data null and the child run at 0, for callers that use the methods
	 * taking all their inputs as arguments.
	 */
	public NTTestResult() {
	}

	@Override
	public void run() {
		try {
			// Starting this thread under any other name does nothing, so the caller must set this
			// name before start.
			if (Thread.currentThread().getName().equals("statusUpdateInTestLink")) {
				commonFunction(NTExecutionDTO, childTR);
			}
		} catch (SQLException e) {
			Log.stackTraceLog(className, "run", "", "", "Exception-", e);
		}
	}

	/**
	 * Returns true only when updateStatusinTL reports a success; if the fetch step fails, its null
	 * result is still passed on to NTIntegrationResult.
	 */
	public boolean commonFunction(NTExecutionDTO NTExecutionDTO, int childTR) throws SQLException {
		Log.debugLog(className, "commonFunction", "", "", "Method start childTR " + childTR + " supertr "
				+ NTExecutionDTO.getSUPER_TR() + " testplanid :" + NTExecutionDTO.getTestPlanDetails().tpid + "");

			String testLinkId = fetchingTLIdFromTestRunOutPut(childTR, NTExecutionDTO.getSUPER_TR());
			Log.debugLog(className, "commonFunction", "", ""," testLinkId " + testLinkId);

			NTIntegrationResult obj = new NTIntegrationResult();
			String statusUpdateDetails = obj.ntCreateTPBuildRealeaseAndAssignTCInTLTP(NTExecutionDTO.getTestPlanDetails().tpid, testLinkId);


			Log.debugLog(className, "commonFunction", "", "", " statusUpdateDetails " + maskAccessKey(statusUpdateDetails));
			
			boolean status = updateStatusinTL(statusUpdateDetails);
			
			Log.debugLog(className, "commonFunction", "", "", " status " + status);

			if (status) {
				return true;
			}
		return false;

	}
	


	
	/**
	 * Returns a JSON array string of the run's result entries, each given a status of p or f, or
	 * null when reading or grouping fails, including an entry that has no scriptName.
	 */
	public String fetchingTLIdFromTestRunOutPut(int childTR, int SUPER_TR) {
		Log.debugLog(className, "fetchingTLIdFromTestRunOutPut", "", "", "Method start");

		String path ="";

		try {
			
			
			  path = Config.getWorkPath() + "/logs/TR" + childTR + "/TestRunOutput.log";
			  
			  // A child run that ran under a super run keeps its log inside the super run's
			  // folder, so the flat path is tried first and the nested one used otherwise.
			  if (!new File(path).exists()) {
				    path = Config.getWorkPath() + "/logs/TR" + SUPER_TR + "/TR" + childTR + "/TestRunOutput.log";
				}

			  Log.debugLog(className, "fetchingTLIdFromTestRunOutPut", "", "", "path : " + path);

			    NTTestPlanExecuter obj = new NTTestPlanExecuter();
			    // An empty filter reads every entry of the log; the grouping below needs
			    // scriptName on each of them.
			    JsonArray resultJsArray = obj.processTestrunoutput(path, "", null);

			    
			        Log.debugLog(className, "fetchingTLIdFromTestRunOutPut", "", "", "testLinkId : " + resultJsArray.toString());

			        JsonArray finalResult = new JsonArray();

			        // Grouping JsonObjects by "scriptName"
			        Map<String, List<JsonObject>> scriptGroups = new HashMap<>();
			        // The HashMap keeps entry order within a script but not the order of scripts,
			        // so the output lists scripts in no fixed order.
			        for (int i = 0; i < resultJsArray.size(); i++) {
			            JsonObject testResult = resultJsArray.get(i).getAsJsonObject();
			            String scriptName = testResult.get("scriptName").getAsString();
			            scriptGroups.computeIfAbsent(scriptName, k -> new ArrayList<>()).add(testResult);
			        }

			        // Process each group to add "status" properties
			        for (Map.Entry<String, List<JsonObject>> entry : scriptGroups.entrySet()) {
			            List<JsonObject> scriptTests = entry.getValue();
			            // the result lines under the script's name say whether a step of it failed
			            boolean failed = obj.processTestrunoutput(path, entry.getKey(), null).toString().contains("\"Status\":\"Failed\"");

			            for (int i = 0; i < scriptTests.size(); i++) {
			                JsonObject test = scriptTests.get(i);
			                // Only one entry per failed script is marked failed. Example: a script
			                // with three entries whose filtered output contains a failed status
			                // gives p, p, f, while a passing script gives p for all three.
			                if (failed && i == scriptTests.size() - 1) {
			                    // Last test of a failed script: the one the script stopped in
			                    test.addProperty("status", "f");
			                } else {
			                    // Normal test
			                    test.addProperty("status", "p");
			                }
			                finalResult.add(test);
			            }
			        }

			        Log.debugLog(className, "fetchingTLIdFromTestRunOutPut", "", "", "resultArray : " + finalResult.toString());

			        return finalResult.toString();

			} catch (Exception ae) {
				Log.errorLog(className, "fetchingTLIdFromTestRunOutPut", "", "", "Error: " + ae.getMessage());
			}

			return null;

		}






	/**
	 * Sends one reportTCResult per element of the details array and returns true once any response
	 * item is a map with status true and message success; later failures in the loop do not reset
	 * it. Any exception, such as a missing field, ends the loop and returns the result so far.
	 */
	public boolean updateStatusinTL(String statusDetails) {

		Log.debugLog(className, "updateStatusinTL", "", "", " statusDetails " + maskAccessKey(statusDetails));
		boolean reported = false;
		try {
			String testLinkUrl = "";
			String accessKey = "";
			String projectId = "";
			String tlPlanId = "";
			String buildId = "";
			String tcid = "";
			String externalId = "";

			JsonParser parser = new JsonParser();
			JsonArray jsArray = parser.parse(statusDetails).getAsJsonArray();

			for (JsonElement element : jsArray) {

				// Access each JsonObject
				JsonObject js1 = element.getAsJsonObject();

				testLinkUrl = js1.get("testLinkUrl").getAsString();
				accessKey = js1.get("accessKey").getAsString();
				projectId = js1.get("projectId").getAsString();
				tlPlanId = js1.get("tlPlanId").getAsString();
				buildId = js1.get("buildId").getAsString();
				tcid = js1.get("testLinkTcid").getAsString();
				externalId = js1.get("externalId").getAsString();

				// Configure the XML-RPC client
				XmlRpcClientConfigImpl config = new XmlRpcClientConfigImpl();
				// A new client is built for each element because each detail carries its own
				// server URL.
				config.setServerURL(new URL(testLinkUrl));
				XmlRpcClient client = new XmlRpcClient();
				client.setConfig(config);

				String testStatus = js1.get("status").getAsString().trim(); // Trim status
				String notes = "Updating status via XML-RPC API";

				// Prepare the request arguments as a Map
				Map<String, Object> requestArgs = new HashMap<>();
				requestArgs.put("devKey", accessKey);
				requestArgs.put("testcaseid", tcid);
				requestArgs.put("testcaseexternalid", externalId);
				requestArgs.put("testplanid", tlPlanId);
				requestArgs.put("buildid", buildId);
				requestArgs.put("status", testStatus);
				requestArgs.put("notes", notes);
				requestArgs.put("overwrite", true);

				// Log a copy with the dev key masked
				Map<String, Object> loggedArgs = new HashMap<>(requestArgs);
				loggedArgs.put("devKey", "****");
				Log.debugLog(className, "updateStatusinTL", "", "", " executionData " + loggedArgs.toString());

				// Call reportTCResult API
				Object response = client.execute("tl.reportTCResult", new Object[] { requestArgs });

				// Handle the response
				if (response instanceof Object[]) {
					Object[] responseArray = (Object[]) response;

					for (Object obj : responseArray) {
						if (obj instanceof Map) {
							// Safely cast to Map
							@SuppressWarnings("unchecked")
							Map<String, Object> responseMap = (Map<String, Object>) obj;
							Log.debugLog(className, "updateStatusinTL", "", "",
									" responseMap " + responseMap.toString());
							// Print all object key-value pairs
							responseMap.forEach((key, value) -> System.out.println(key + ": " + value));

							// status must equal Boolean true and message the exact string success;
							// a string status of true does not count.
							Object status = responseMap.get("status");
							Object message = responseMap.get("message");

							// Success condition
							if (status != null && status.equals(true) && message != null
									&& message.equals("success")) {
								reported = true;
							}
						} else {
							// Log unexpected object types
							Log.debugLog(className, "updateStatusinTL", "", "", " obj " + obj);
							System.out.println("Response item: " + obj);
							// A non-map item makes the whole call return false at once, skipping
							// the remaining details even if earlier ones succeeded.
							return false;
						}
					}
				} else {
					// Log unexpected response type
					System.out.println("Response: " + response);
					// A response that is not an array stops processing of the remaining details,
					// and reported keeps whatever earlier ones set.
					break;
				}

			}

		} catch (Exception e) {

			e.printStackTrace();
		}

		return reported;

	}

	// Masks access keys in a JSON string before it is logged
	private static String maskAccessKey(String details) {
		if (details == null) {
			return null;
		}
		// Only the compact form with no spaces around the colon is matched; for example
		// "accessKey":"abc" becomes "accessKey":"****".
		return details.replaceAll("\"accessKey\":\"[^\"]*\"", "\"accessKey\":\"****\"");
	}}
