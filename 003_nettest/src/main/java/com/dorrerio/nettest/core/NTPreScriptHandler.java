/*
 * Builds a merged test script in which a set of pre-scripts runs before a recorded script's own
 * flow. handlePre reads the test case's stored complete sequence. If its first entry is a page
 * with a pageStat, the pre-scripts come from the page-state mapping; otherwise they come from the
 * tcid mapping. findAndMergePreScript copies the script into a new directory, adds each pre-script
 * as a renamed preflowN.c with its dump, and splices calls to them into runlogic.c ahead of
 * flow(). handlePre must run first because it sets scripturl, which findAndMergePreScript reads.
 */
package com.dorrerio.nettest.core;

import com.dorrerio.nettest.util.CmdExec;
import com.dorrerio.nettest.util.Config;
import com.dorrerio.nettest.util.DBConnectionManager;
import com.dorrerio.nettest.util.Log;
import com.dorrerio.nettest.util.NTQueryUtils;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;

public class NTPreScriptHandler
{
	public static final String className = "NTPreScriptHandler";
	/**
	 * Script path relative to NS_WDIR, set by handlePre; findAndMergePreScript uses its last
	 * segment to name the merged script and the whole path as the copy source.
	 */
	String scripturl = null;

	/**
	 * Returns the merged script's directory name, or null when no complete sequence is stored or
	 * neither source yields pre-scripts; a pageStat takes precedence over the tcid mapping.
	 */
	String handlePre(String scriptPath, int tcid, String project, String subproject)
	{
		Log.debugLog(className, "handlePre", "", "", "Method Start");
		scripturl = "scripts/" + project + "/" + subproject + "/" + scriptPath;
		String pageStat = null;
		String mergedScript = null;
		JsonObject seqObject = getcompleteSeq(tcid);
		if (seqObject == null) // no complete sequence recorded for this test case
			return null;
		// Only a first entry of type "page" is checked for pageStat; any other type falls through
		// to the tcid mapping.
		if (seqObject != null && seqObject.get("type").getAsString().equals("page"))
		{
			if (seqObject.get("pageStat") != null)
				pageStat = seqObject.get("pageStat").getAsString();
		}
		// Queried even when a pageStat was found, in which case the result goes unused.
		ArrayList preScriptMapWithTcid = getPreScriptMapWithTcid(tcid);
		if (pageStat != null)
			mergedScript = findAndMergePreScript(pageStat, null, project, subproject);
		else if (preScriptMapWithTcid != null)
			mergedScript = findAndMergePreScript(null, preScriptMapWithTcid, project, subproject);
		return mergedScript;
	}

	/**
	 * Returns the distinct type 1 prescript paths for the test case, or null rather than an empty
	 * list when no rows match or any exception occurs.
	 */
	private ArrayList<String> getPreScriptMapWithTcid(int tcid)
	{
		Log.debugLog(className, "getPreScriptMapWithTcid", "", "", "Method Start");
		try
		{
			String query = "select distinct prescript from ntprepostscriptmapping_" + Config.getClientId()
					+ " where type=1 and tcid=" + tcid;
			ResultSet rs = DBConnectionManager.executeQuery(query);
			ArrayList<String> list = null;
			while (rs.next())
			{
				if (list == null)
					list = new ArrayList<String>();
				list.add(rs.getString("prescript"));
			}
			return list;
		}
		catch (Exception e)
		{
			Log.stackTraceLog(className, "addTestPlan", "", "", "Exception: ", e);
			return null;
		}
	}

	/**
	 * Names the merged script, rebuilds its directory from the base script and each pre-script,
	 * then rewrites runlogic.c; returns the name, or null if a pre-script's flow.c cannot be
	 * opened.
	 */
	public String findAndMergePreScript(String stateId, ArrayList<String> preScripts, String project, String subproject)
	{
		String pagePreScript[] = null, ffList[] = null;
		String[] preScript = null;
		CmdExec obj = new CmdExec();
		if (stateId != null)
		{
			preScript = getPreScript(stateId);
		}
		else if (preScripts != null)
		{
			String[] preScriptArray = new String[preScripts.size()];
			for (int inc = 0; inc < preScripts.size(); inc++)
				preScriptArray[inc] = preScripts.get(inc);
			preScript = preScriptArray;
		}
		StringBuilder ffNameBuilder = new StringBuilder();
		// Only the last path segment of each pre-script is kept and sorted, so the same set in any
		// order yields the same name, e.g. script "login" with pre-scripts ".../b" and ".../a"
		// gives "login_Prea_Preb".
		String nameString[] = new String[preScript.length];
		for (int i = 0; i < preScript.length; i++)
			nameString[i] = preScript[i].split("/")[preScript[i].split("/").length - 1];

		Arrays.sort(nameString);
		ffNameBuilder.append(scripturl.split("/")[scripturl.split("/").length - 1]);
		for (int j = 0; j < nameString.length; j++)
		{
			ffNameBuilder.append("_Pre" + nameString[j]);
		}
		String ffName = ffNameBuilder.toString();

		// Depends on the NS_WDIR environment variable for the working directory root.
		String ffDir = System.getenv("NS_WDIR") + "/scripts/" + project + "/" + subproject + "/" + ffName;
		File file = new File(ffDir);
		// File.delete removes only a file or an empty directory, so a populated merged directory
		// survives and the else branch returns its name without rebuilding it.
		file.delete();

		if (!file.exists())
		{
			file.mkdirs();
			File f1 = new File(System.getenv("NS_WDIR") + "/" + scripturl);
			// wildcard so that all files of the directory are copied
			obj.getResultByCommand("cp", "-r " + f1 + "/* " + ffDir + "/", -1, "dorrerio", "dorrerio");

			OutputStreamWriter outFlow = null;
			BufferedReader brFlow = null;

			// Pre flows are numbered from 1 in the order of preScript, not in the sorted naming
			// order.
			int inc = 1;
			// stores the calls of the new pre flows
			String[] str = new String[preScript.length];
			for (int pUrl = 0; pUrl < preScript.length; pUrl++)
			{
				// Page-state paths from getPreScript already carry the NS_WDIR/scripts prefix;
				// tcid mapping paths are relative, so the prefix is added here.
				String path = (stateId != null ? preScript[pUrl] : System.getenv("NS_WDIR") + "/" + "scripts/" + preScript[pUrl]) + "/" + "flow.c";
				Log.debugLog(className, "handlePre", "", "", "path:-" + path);
				String fileNo = "preflow" + String.valueOf(inc);
				try
				{
					brFlow = new BufferedReader(new InputStreamReader(new FileInputStream(path)));
					outFlow = new OutputStreamWriter(new FileOutputStream(ffDir + "/" + fileNo + ".c"));

					// new flow call, added to runlogic.c
					str[pUrl] = fileNo + "();";

				}
				catch (FileNotFoundException e)
				{
					Log.stackTraceLog(className, "handlePre", "", "", "FileNotFoundException:", e);
					// Aborts the whole merge, leaving whatever was already copied into the merged
					// directory.
					return null;
				}

				try
				{
					String line = null;
					while ((line = brFlow.readLine()) != null)
					{
						// writing  prefix
						if (line.indexOf("ns_link") != -1 || line.indexOf("ns_edit_field") != -1 || line.indexOf("ns_browser") != -1
								|| line.indexOf("ns_check_box") != -1 || line.indexOf("ns_js_checkpoint") != -1 || line.indexOf("NS_JS_CHECKPOINT") != -1
								|| line.indexOf("ns_list") != -1 || line.indexOf("ns_button") != -1 || line.indexOf("ns_span") != -1
								|| line.indexOf("ns_form") != -1 || line.indexOf("ns_img_link") != -1 || line.indexOf("ns_radio_group") != -1
								|| line.indexOf("ns_element") != -1 || line.indexOf("ns_mouse_hover") != -1 || line.indexOf("ns_scroll") != -1)
						{
							// The line must contain (" before ", for these bounds; the first
							// quoted argument gets a per-flow prefix, e.g. ns_link("Login", ...)
							// in the second pre flow becomes ns_link("pre2_Login", ...), keeping
							// step names distinct from the main flow's.
							String s = line.substring(line.indexOf("(\""), line.indexOf("\","));
							String strValue = line.substring(line.indexOf("(\"") + 2, line.indexOf("\","));
							line = line.replace(s, "(" + "\"" + "pre" + String.valueOf(inc) + "_" + strValue);
						}
						else if (line.indexOf("void") != -1)
						{
							// rename the flow function
							String preString = null;
							// Takes the text between "void " and the first "(" as the function
							// name, so "void flow()" becomes "void preflow1()"; every occurrence
							// of that text on the line is replaced.
							preString = line.substring(line.indexOf("void") + 5, line.indexOf("("));
							line = line.replace(preString, fileNo);
						}

						outFlow.write(line + "\n");
					}
					brFlow.close();
					outFlow.close();
				}
				catch (IOException ex)
				{
					Log.stackTraceLog(className, "handlePre", "", "", "Exception:", ex);
				}

				// fileNo was already computed for this pass, so the dump folder below still
				// matches the file just written.
				inc++;

				// copy dump/flow/* of the pre script into the merged script,
				// each pre flow gets its own folder inside dump
				File createPre = new File(ffDir + "/dump/" + fileNo + "/");
				if (!createPre.exists())
				{
					createPre.mkdirs();
				}

				obj.getResultByCommand("cp", "-r " + path.replace("flow.c", "dump/flow/* ") + ffDir + "/dump/" + fileNo + "/", -1, "dorrerio", "dorrerio");

			}
			// copying preflows to runlogic.c' extern preFlow_X();
			String str_path = ffDir + "/" + "runlogic.c";
			// runlogic.c is written to a temporary file and swapped in afterwards.
			String str_pathTemp = ffDir + "/" + "temrunlogic.c";

			BufferedReader br = null;
			OutputStreamWriter out = null;

			try
			{
				br = new BufferedReader(new InputStreamReader(new FileInputStream(str_path)));
				out = new OutputStreamWriter(new FileOutputStream(str_pathTemp));
			}
			catch (FileNotFoundException fe)
			{
				Log.stackTraceLog(className, "handlePre", "", "", "FileNotFoundException:", fe);
			}
			try
			{
				String line = null;
				while ((line = br.readLine()) != null)
				{

					// A line that is exactly flow(); once trimmed gets the pre flow calls inserted
					// before it with the same indentation, e.g. "    preflow1();", then "
					// preflow2();", then "    flow();".
					if (line.trim().equals("flow();"))
					{
						String startString = line.substring(0, line.indexOf("flow();"));
						String strString = "";
						for (String s : str)
							strString = strString + startString + s + "\n";
						line = line.replace(line, strString + startString + "flow();");
					}

					else if (line.trim().equals("extern FlowReturn flow();"))
					{
						// Same insertion for declarations, producing "extern FlowReturn
						// preflow1();" and so on ahead of the main flow's extern.
						String startString = line.substring(0, line.indexOf("extern"));
						String strString = "";
						for (String s : str)
							strString = strString + startString + "extern FlowReturn " + s + "\n";
						line = line.replace(line, strString + startString + "extern FlowReturn flow();");
					}
					out.write(line + "\n");
				}
				br.close();
				out.close();
			}
			catch (IOException e)
			{
				Log.stackTraceLog(className, "handlePre", "", "", "IOException:", e);
			}
			// The original is deleted before the rename so the temporary file can take its name.
			final File original = new File(str_path);
			final File temp = new File(str_pathTemp);
			if (original.exists())
			{
				original.delete();
				Log.debugLog(className, "handlePre", "", "", "runlog.c deleted");
			}
			if (temp.exists())
			{
				temp.renameTo(new File(str_path));
				Log.debugLog(className, "handlePre", "", "", "temprunlogic.c renamed ");
			}
		}
		else
		{
			Log.debugLog(className, "handlePre", "", "", "merged Script already exists , no need to create ");
			System.out.println("merged script already exists");
		}
		return (ffName);
	}

	/**
	 * Parses completeSequence as a JSON array and keeps its first element; if several rows match,
	 * the last non-null one wins. Returns null when nothing matches or parsing fails.
	 */
	private JsonObject getcompleteSeq(int tcid)
	{
		Connection connection = null;
		PreparedStatement statement = null;
		ResultSet resultSet = null;
		String query = null;
		Object queryString = null;
		JsonObject seqObject = null;
		try
		{
			query = "select completeSequence" + " from " + "nttestcaserecord_" + Config.getClientId() + " where tcid=" + tcid;
			Log.debugLog(className, "getcompleteSeq", "", "", "query:" + query);
			resultSet = DBConnectionManager.executeQuery(query);
			while (resultSet.next())
			{
				if (resultSet.getString("completeSequence") != null)
				{
					JsonArray preScriptArray = (JsonArray) new JsonParser().parse(resultSet.getString("completeSequence"));
					seqObject = (JsonObject) preScriptArray.get(0);
				}
			}
		}
		catch (Exception e)
		{
			Log.stackTraceLog(className, "getcompleteSeq", "", "", "Exception:", e);
		}
		finally
		{
			NTQueryUtils.closeDBResources(connection, statement, resultSet);
		}
		return seqObject;

	}
	/**
	 * 
	 * @param stateId
	 * @return prescript paths mapped to the given page state ids
	 */
	public String[] getPreScript(String stateId)
	{
		// Looks up distinct type 0 prescript paths for a comma-separated list of page state ids,
		// returning them prefixed with NS_WDIR/scripts.
		Log.debugLog(className, "getPreScript", "", "", "method s tart");
		Connection connection = null;
		PreparedStatement statement = null;
		ResultSet resultSet = null;
		String query = null;
		String[] preScript;
		
		// Initial capacity is one slot per id; it grows by one per extra row and is trimmed to the
		// row count after the loop.
		if(stateId.contains(","))
		{
			String[] arrStr = stateId.split(",");
			 preScript = new String[arrStr.length];
		}
		else
		{
		preScript = new String[1];
		}
		
		Object queryString = null;
		try
		{
			if (stateId != null)
			{
				// The id list is placed unchanged inside in(...), so it must be a comma-separated
				// list the database accepts there.
				query = "SELECT distinct prescript from " + "ntprepostscriptmapping_" + Config.getClientId() + " where type =" + 0 + " and pagestate_id in(" + stateId + ")";
			}
			Log.debugLog(className, "getPreScript", "", "", "query: " + query);
			resultSet = DBConnectionManager.executeQuery(query);
			int index = 0;
			while (resultSet.next())
			{
				if (index == preScript.length)
					preScript = Arrays.copyOf(preScript, index + 1);
				preScript[index] = System.getenv("NS_WDIR") + "/" +"scripts/" + resultSet.getString("prescript");

				index++;
			}
			// With no rows this yields an empty array, and the merged name is then just the
			// script's own name.
			preScript = Arrays.copyOf(preScript, index);

		}
		catch (SQLException e)
		{
			Log.stackTraceLog(className, "getPreScript", "", "", "SQLException:", e);
		}
		finally
		{
			NTQueryUtils.closeDBResources(connection, statement, resultSet);
		}
		return preScript;

	}

	/**
	 * Expects args[0] as a script path under scripts/default/default and args[1] as a numeric
	 * tcid; prints the merged script name or null.
	 */
	public static void main(String args[])
	{
		NTPreScriptHandler obj = new NTPreScriptHandler();
		
		String s = obj.handlePre(args[0], Integer.parseInt(args[1]),"default", "default");
		System.out.println(s);
	}

}
