/*
 * Records the lifecycle of TestNG test methods into per-client database tables as the suite runs.
 * onStart captures the test name and the XML parameters, including optional nthost, supertr and
 * childtr, into fields that every later callback reads, so it has to run first; before it,
 * XMLParameters is null and each callback ends in a caught, logged NullPointerException. Each
 * per-test callback resolves a tcid for the method, updates the nttestcaseexecutionhistory row for
 * that tcid and superTR with a status, and then calls the inherited updateTPExecutionTable.
 * onFinish makes one last table update and then calls stopTestplan.
 */
package com.dorrerio.nettest.listeners;

import com.dorrerio.nettest.core.NTSeleniumBase;
import com.dorrerio.nettest.util.Config;
import com.dorrerio.nettest.util.DBConnectionManager;
import com.dorrerio.nettest.util.ExecutionDateTime;
import com.dorrerio.nettest.util.Log;
import com.dorrerio.nettest.util.NTQueryUtils;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.HashMap;

import org.testng.ITestContext;
import org.testng.ITestListener;
import org.testng.ITestResult;

/**
 * updateTPExecutionTable and stopTestplan are inherited; every callback passes them the current
 * ntHost and superTR.
 */
public class NTTestNGExecutionRuntimeReport extends NTSeleniumBase implements ITestListener
{
	Connection con = null;
	PreparedStatement pstm = null;
	/**
	 * rs is a field, so it holds the result set of the most recent lookup from any callback, and
	 * each finally block hands it to closeDBResources.
	 */
	ResultSet rs = null;
	private String className = "NTTestNGExecutionRuntimeReport";
	/**
	 * These fields default to an empty run name, superTR and childTR of 0 and a loopback host;
	 * onStart overwrites each from the suite parameters when present, and a successful tcid lookup
	 * overwrites superTR as well.
	 */
	String testrunname = "";
	int superTR = 0;
	int childTR = 0;
	String ntHost = "127.0.0.1";
	HashMap<String, String> XMLParameters = null;
	
	
	/**
	 * Marks the method's history row as Executing, with zero pages, no error text and the start
	 * time in epoch seconds. The row is matched on tcid and superTR, so if neither the XML
	 * parameter nor the lookup yields a tcid, the update targets tcid 0.
	 */
	public void onTestStart(ITestResult result) 
	{
		try
		{
			// The key is the class name plus "." plus the method name. For example, class
			// "pkg.LoginTest" and method "login" give "pkg.LoginTest.login". If there is no
			// parameter under that key, the lookup uses scripturl
			// "default/default/pkg.LoginTest.login".
			String key = result.getMethod().getQualifiedName();
			int tcid = 0;
			if (XMLParameters.get(key) != null) 
			{
				// A parameter value that is not an integer makes parseInt throw; the catch logs it
				// and no update is made.
				tcid = Integer.parseInt(XMLParameters.get(key));
			} 
			else 
			{
				// The subselect fetches the superTR recorded for this run name, and doubling
				// quotes turns a run name like a'b into the literal 'a''b'. If the plan table has
				// no such row, the subselect is SQL NULL and getInt returns 0.
				String query = "select tcid,(select netstormtr from nttestplanexecution_"+Config.getClientId()+" where testrunname = '"+testrunname.replace("'", "''")+"') as supertr from nttestcaserecord_"+Config.getClientId()+" where scripturl = '"+"default/default/"+key+"'";
				Log.debugLog(className, "onTestStart", "", "", "entry in nttestplanexecution, qry: "+query);
				rs = DBConnectionManager.executeQuery(query);
				// With no record for this script url the block is skipped: tcid stays 0 and
				// superTR keeps its earlier value.
				if(rs.next())
				{
					tcid = rs.getInt("tcid");
					superTR = rs.getInt("supertr");
				}
			}
			// Both times are truncated to seconds before subtracting: a start at 10,500 ms and an
			// end at 12,400 ms give 12 - 10 = 2 seconds, not 1.9.
			long duration = ((result.getEndMillis()/1000)-(result.getStartMillis()/1000));
			 String formattedStartTime = ExecutionDateTime.convertDateTimeStampToFormattedString(result.getStartMillis(),"MM/dd/yy HH:mm:ss", ExecutionDateTime.getSystemTimeZoneGMTOffset());
			Log.debugLog(className, "onTestStart", "", "", "superTR :-"+superTR+" | tcid :-"+tcid);
			// testrun is the childTR taken from onStart; partition, slaveid and the page count are
			// fixed values in every callback.
			String sql = "update nttestcaseexecutionhistory_"+Config.getClientId()+" set status = 'Executing', error = 'no error', starttime = "+(result.getStartMillis()/1000)+", errortype = 'No type', errormessage = 'NA', totalpageexecution = 0, testrun = "+childTR+", formated_starttime = '"+formattedStartTime+"', duration='"+duration+"', partition='NA', slaveid="+0+" where tcid = "+tcid+" and supertr = "+superTR;
			Log.debugLog(className, "onTestStart", "", "", "updating "+sql);
			DBConnectionManager.updateQuery(sql);
			
			Log.debugLog(className, "onTestStart", "", "", "result.getHost():- "+result.getHost());
			// superTR here may be the value just read by the lookup above, not the one from
			// onStart.
			updateTPExecutionTable(ntHost,superTR);
		}
		catch (Exception e)
		{
			Log.stackTraceLog(className, "onTestStart", "", "", "Exception:", e);
		}
		finally
		{
			// Runs whether or not the update succeeded; on the parameter path rs still refers to
			// whatever an earlier lookup left there.
			NTQueryUtils.closeDBResources(con , pstm , rs);
		}
	}

	/**
	 * Resolves the tcid in the same way as onTestStart, then sets the row to Passed, with the
	 * start time and whole-second duration taken from this result.
	 */
	public void onTestSuccess(ITestResult result)
	{
		try
		{
			String key = result.getMethod().getQualifiedName();
			int tcid = 0;
			if (XMLParameters.get(key) != null) 
			{
				tcid = Integer.parseInt(XMLParameters.get(key));
			} 
			else 
			{
				String query = "select tcid,(select netstormtr from nttestplanexecution_"+Config.getClientId()+" where testrunname = '"+testrunname.replace("'", "''")+"') as supertr from nttestcaserecord_"+Config.getClientId()+" where scripturl = '"+"default/default/"+key+"'";
				Log.debugLog(className, "onTestSuccess", "", "", "entry in nttestplanexecution, qry: "+query);
				rs = DBConnectionManager.executeQuery(query);
				if(rs.next())
				{
					tcid = rs.getInt("tcid");
					superTR = rs.getInt("supertr");
				}
			}
			Log.debugLog(className, "onTestSuccess", "", "", "superTR :-"+superTR+" | tcid :-"+tcid);
			long duration = ((result.getEndMillis()/1000)-(result.getStartMillis()/1000));
			String formattedStartTime = ExecutionDateTime.convertDateTimeStampToFormattedString(result.getStartMillis(),"MM/dd/yy HH:mm:ss", ExecutionDateTime.getSystemTimeZoneGMTOffset());
			String sql = "update nttestcaseexecutionhistory_"+Config.getClientId()+" set status = 'Passed', error = 'no error', starttime = "+(result.getStartMillis()/1000)+", errortype = 'No type', errormessage = 'NA', totalpageexecution =0 , testrun = "+childTR+", formated_starttime = '"+formattedStartTime+"', duration='"+duration+"', partition='NA', slaveid="+0+" where tcid = "+tcid+" and supertr = "+superTR;
			Log.debugLog(className, "onTestSuccess", "", "", "updating "+sql);
			DBConnectionManager.updateQuery(sql);
			updateTPExecutionTable(ntHost,superTR);
		}
		catch (Exception e)
		{
			Log.stackTraceLog(className, "onTestSuccess", "", "", "Exception:", e);
		}
		finally
		{
			NTQueryUtils.closeDBResources(con , pstm , rs);
		}
	}

	/**
	 * Resolves the tcid in the same way, then sets the row to Failed, with error set to failure
	 * error and the throwable's message as errormessage.
	 */
	public void onTestFailure(ITestResult result)
	{
		try
		{
			String key = result.getMethod().getQualifiedName();
			int tcid = 0;
			if (XMLParameters.get(key) != null) 
			{
				tcid = Integer.parseInt(XMLParameters.get(key));
			} 
			else 
			{
				String query1 = "select tcid,(select netstormtr from nttestplanexecution_"+Config.getClientId()+" where testrunname = '"+testrunname.replace("'", "''")+"') as supertr from nttestcaserecord_"+Config.getClientId()+" where scripturl = '"+"default/default/"+key+"'";
				Log.debugLog(className, "onTestFailure", "", "", "entry in nttestplanexecution, qry: "+query1);
				rs = DBConnectionManager.executeQuery(query1);
				if(rs.next())
				{
					tcid = rs.getInt("tcid");
					superTR = rs.getInt("supertr");
				}
			}
			Log.debugLog(className, "onTestFailure", "", "", "superTR :-"+superTR+" | tcid :-"+tcid);
			long duration = ((result.getEndMillis()/1000)-(result.getStartMillis()/1000));
			String formattedStartTime = ExecutionDateTime.convertDateTimeStampToFormattedString(result.getStartMillis(),"MM/dd/yy HH:mm:ss", ExecutionDateTime.getSystemTimeZoneGMTOffset());
			// String.valueOf turns a null message into the text null, and each single quote is
			// doubled so that a message like can't stays inside the SQL literal.
			String sql = "update nttestcaseexecutionhistory_"+Config.getClientId()+" set status = 'Failed', error = 'failure error', starttime = "+(result.getStartMillis()/1000)+", errortype = 'No type', errormessage = '"+String.valueOf(result.getThrowable().getMessage()).replace("'", "''")+"', totalpageexecution =0 , testrun = "+childTR+", formated_starttime = '"+formattedStartTime+"', duration='"+duration+"', partition='NA', slaveid="+0+" where tcid = "+tcid+" and supertr = "+superTR;
			Log.debugLog(className, "onTestFailure", "", "", "entry in nttestplanexecution, qy "+sql);
			DBConnectionManager.updateQuery(sql);
			updateTPExecutionTable(ntHost,superTR);
		}
		catch (Exception e)
		{
			Log.stackTraceLog(className, "onTestFailure", "", "", "Exception:", e);
		}
		finally
		{
			NTQueryUtils.closeDBResources(con , pstm , rs);
		}
	}
	
	/**
	 * Skipped tests are stored with status Failed and marked by error and errortype set to
	 * Skipped. Log entries from this method carry the onTestFailure label, so search the logs
	 * under that name.
	 */
	public void onTestSkipped(ITestResult result)
	{
		try
		{
			String key = result.getMethod().getQualifiedName();
			int tcid = 0;
			if (XMLParameters.get(key) != null) 
			{
				tcid = Integer.parseInt(XMLParameters.get(key));
			} 
			else 
			{
				String query1 = "select tcid,(select netstormtr from nttestplanexecution_"+Config.getClientId()+" where testrunname = '"+testrunname.replace("'", "''")+"') as supertr from nttestcaserecord_"+Config.getClientId()+" where scripturl = '"+"default/default/"+key+"'";
				Log.debugLog(className, "onTestFailure", "", "", "entry in nttestplanexecution, qry: "+query1);
				rs = DBConnectionManager.executeQuery(query1);
				if(rs.next())
				{
					tcid = rs.getInt("tcid");
					superTR = rs.getInt("supertr");
				}
			}
			Log.debugLog(className, "onTestFailure", "", "", "superTR :-"+superTR+" | tcid :-"+tcid);
			long duration = ((result.getEndMillis()/1000)-(result.getStartMillis()/1000));
			 String formattedStartTime = ExecutionDateTime.convertDateTimeStampToFormattedString(result.getStartMillis(),"MM/dd/yy HH:mm:ss", ExecutionDateTime.getSystemTimeZoneGMTOffset());
			String sql = "update nttestcaseexecutionhistory_"+Config.getClientId()+" set status = 'Failed', error = 'Skipped', starttime = "+(result.getStartMillis()/1000)+", errortype = 'Skipped', errormessage = 'test Skipped', totalpageexecution =0 , testrun = "+childTR+", formated_starttime = '"+formattedStartTime+"', duration='"+duration+"', partition='NA', slaveid="+0+" where tcid = "+tcid+" and supertr = "+superTR;
			Log.debugLog(className, "onTestFailure", "", "", "entry in nttestplanexecution, qy "+sql);
			DBConnectionManager.updateQuery(sql);
			updateTPExecutionTable(ntHost,superTR);
		}
		catch (Exception e)
		{
			Log.stackTraceLog(className, "onTestFailure", "", "", "Exception:", e);
		}
		finally
		{
			NTQueryUtils.closeDBResources(con , pstm , rs);
		}
	}

	/**
	 * Also stored as Failed, but with error set to no error and errortype set to Success; readers
	 * of the table tell these apart from plain failures by errortype.
	 */
	public void onTestFailedButWithinSuccessPercentage(ITestResult result) 
	{
		try
		{
			String key = result.getMethod().getQualifiedName();
			int tcid = 0;
			if (XMLParameters.get(key) != null) 
			{
				tcid = Integer.parseInt(XMLParameters.get(key));
			} 
			else 
			{
				String query = "select tcid,(select netstormtr from nttestplanexecution_"+Config.getClientId()+" where testrunname = '"+testrunname.replace("'", "''")+"') as supertr from nttestcaserecord_"+Config.getClientId()+" where scripturl = '"+"default/default/"+key+"'";
				Log.debugLog(className, "onTestFailedButWithinSuccessPercentage", "", "", "entry in nttestplanexecution, qry: "+query);
				rs = DBConnectionManager.executeQuery(query);
				if(rs.next())
				{
					tcid = rs.getInt("tcid");
					superTR = rs.getInt("supertr");
				}
			}
			Log.debugLog(className, "onTestFailedButWithinSuccessPercentage", "", "", "superTR :-"+superTR+" | tcid :-"+tcid);
			long duration = ((result.getEndMillis()/1000)-(result.getStartMillis()/1000));
			String formattedStartTime = ExecutionDateTime.convertDateTimeStampToFormattedString(result.getStartMillis(),"MM/dd/yy HH:mm:ss", ExecutionDateTime.getSystemTimeZoneGMTOffset());
			String sql = "update nttestcaseexecutionhistory_"+Config.getClientId()+" set status = 'Failed', error = 'no error', starttime = "+(result.getStartMillis()/1000)+", errortype = 'Success', errormessage = '"+String.valueOf(result.getThrowable().getMessage()).replace("'", "''")+"', totalpageexecution =0 , testrun = "+childTR+", formated_starttime = '"+formattedStartTime+"', duration='"+duration+"', partition='NA', slaveid="+0+" where tcid = "+tcid+" and supertr = "+superTR;
			Log.debugLog(className, "onTestFailedButWithinSuccessPercentage", "", "", "updating "+sql);
			DBConnectionManager.updateQuery(sql);
			updateTPExecutionTable(ntHost,superTR);
		}
		catch (Exception e)
		{
			Log.stackTraceLog(className, "onTestFailedButWithinSuccessPercentage", "", "", "Exception:", e);
		}
		finally
		{
			NTQueryUtils.closeDBResources(con , pstm , rs);
		}
	}

	/**
	 * Has to run before the per-test callbacks, which read XMLParameters without a null check.
	 * Parameters that are absent leave the field defaults; a non-numeric supertr or childtr makes
	 * parseInt throw straight out of this method, because there is no catch here.
	 */
	public void onStart(ITestContext context) 
	{
		testrunname = context.getName();
		XMLParameters = (HashMap<String, String>) context.getCurrentXmlTest().getAllParameters();
		
		if(XMLParameters.get("nthost") != null)
			ntHost = XMLParameters.get("nthost");
		if(XMLParameters.get("supertr") != null)
			superTR = Integer.parseInt(XMLParameters.get("supertr"));
		if(XMLParameters.get("childtr") != null)
			childTR = Integer.parseInt(XMLParameters.get("childtr"));

		Log.debugLog(className, "onStart", "", "", "parameters1:-"+context.getCurrentXmlTest().getAllParameters());
		Log.debugLog(className, "onStart", "", "", "parameters2:-"+context.getCurrentXmlTest());
	}

	/**
	 * Updates the plan table with the final superTR, which may come from the last tcid lookup,
	 * before calling stopTestplan with the same value and host.
	 */
	public void onFinish(ITestContext context)
	{
		Log.debugLog(className, "onFinish", "", "", "context.getHost():-"+context.getHost());
		updateTPExecutionTable(ntHost,superTR);
		stopTestplan(superTR, ntHost);
	}
}
