/*
 * Builds a merged test script in which prescript flows run before a test case's own flow.
 * handlePre first looks in the test case's recorded sequence for a page-state id. If there is
 * none, it uses the prescripts mapped directly to the test case id. findAndMergePreScript then
 * creates a directory named from the script and its sorted prescript names, copies the script into
 * it, and writes each prescript's flow.c there as a renamed preflowN.c. It also copies each
 * prescript's dump folder and splices preflowN calls and extern declarations ahead of flow() in
 * runlogic.c. The scripturl field is set by handlePre and read by findAndMergePreScript, so
 * handlePre must run first on the same instance.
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
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import pac1.Bean.TestAssetUtility;

public class NTPreScriptHandler {
	/**
	 * Tag passed as the first argument of every log call in this class.
	 */
	public static final String className = "NTPreScriptHandler";
    /**
     * Workspace-relative path of the script being extended; it stays null until handlePre runs.
     */
    String scripturl=null;

	
	//Call this function with parameters 1.script 2.tcid 3.project 4.subproject 5.logged in user

	String handlePre(String finalScript,int tcid, String project, String subProject, String loggedInUsername) {
		Log.debugLog(className, "handlePre", "", "", "Method Start");
		// NS_WDIR is prefixed to this path later, and its last segment (the last component of
		// finalScript) begins the merged script's name.
		scripturl = "workspace/admin/system/dorrerio" + "/"+ project+ "/"+ subProject + "/scripts/" + finalScript;

		String preScript=null;

		String pageStateId=null;
		ArrayList<String> preScriptList=null;

		// A null result (no row, null completeSequence or a read error) ends the call with null,
		// before any test-case mapping is checked.
		JsonObject  jObject=getcompleteSeq(tcid);
		if(jObject==null)
			return null;

		else if(jObject != null)
			if(jObject.get("type").getAsString().equals("page") && jObject.get("pageStat") != null)
				pageStateId=jObject.get("pageStat").getAsString();

		// A page-state id takes precedence over test-case mappings; if neither exists, preScript
		// stays null and null is returned.
		preScriptList = getPreScriptMapWithTcid(tcid);
		if(pageStateId != null){
			preScript = findAndMergePreScript(pageStateId, null, project, subProject, loggedInUsername);
		}else if(preScriptList != null){
			preScript = findAndMergePreScript(null, preScriptList, project, subProject, loggedInUsername);
		}

		return preScript;
	}


	//This function checks if there is a prescript tagged to the testcaseid or not, if there is a prescript, fetches its list and returns.
	private ArrayList<String>  getPreScriptMapWithTcid(int tcid){
		Log.debugLog(className, "getPreScriptMapWithTcid", "", "", "Method Start");
		ResultSet rs=null;
		ArrayList<String> preScript=null;
		try{
			// Rows with type=1 are mappings keyed by test case id, and distinct drops repeated
			// prescripts.
			String strTestCaseQuery = "select distinct prescript from ntprepostscriptmapping_" + Config.getClientId() + " where type=1 and tcid="+tcid;
			rs = DBConnectionManager.executeQuery(strTestCaseQuery);
			while(rs.next()){
				// The list is created only when a row exists, so no rows (or an exception) gives
				// null rather than an empty list, which handlePre relies on.
				if (preScript == null)
					preScript = new ArrayList<String>();
				preScript.add(rs.getString("prescript"));
			}
		}catch(Exception e){
			Log.stackTraceLog(className, "addTestPlan", "", "", "Exception: ", e);
			return null;
		}			
		return preScript;
	}

	//After merging it returns the complete script name which will used for further operations.

	public String findAndMergePreScript(String pageStateId,ArrayList<String> preScriptList , String project, String subProject,String loggedInUsername){

	  String line=null;
		int num=1;
		String path=null;
		FileInputStream fis=null;;
		OutputStreamWriter os_flow=null;;
		BufferedReader br_flow=null;
		BufferedReader br=null;;
		String mergedScript=null;
		String[] PreScriptList=null;

	// A null or empty user is replaced by the default user before the workspace path is built.
	if(loggedInUsername == null || loggedInUsername.equals(""))
	  loggedInUsername = "dorrerio";

	String payload;
	// payload becomes the workspace-relative base: the default user maps to admin, and any other
	// user keeps their name. A work profile then follows, so user alice with profile p1 yields
	// alice/p1/ plus the fixed last segment.
	payload=loggedInUsername.equals("dorrerio") ? "admin":loggedInUsername;
	String profile=TestAssetUtility.getActiveWorkProfile(loggedInUsername);
	payload=payload + "/" + profile + "/dorrerio/";

	CmdExec cmdExec = new CmdExec();
		
	  // handlePre always passes exactly one of the two sources. Paths from getPreScript are
	  // absolute, while test-case entries are relative to workspace/payload, which is why path is
	  // built two ways below.
	  if(pageStateId != null)
		PreScriptList=getPreScript(pageStateId,payload);
	  else if(preScriptList != null){
		String[] strArray = new String[preScriptList.size()];
		for (int i=0; i<preScriptList.size();i++)
			strArray[i]=preScriptList.get(i);
		PreScriptList=strArray;
	  }
		StringBuilder mergedFileName = new StringBuilder();
		// Only the last path component of each prescript is used, and the names are sorted so the
		// result does not depend on query order. For example, script S with prescripts .../b and
		// .../a becomes S_Prea_Preb.
		String[] sortedPrescript = new String[PreScriptList.length];
		for (int i=0;i<PreScriptList.length;i++)
		 sortedPrescript[i]=PreScriptList[i].split("/")[PreScriptList[i].split("/").length-1];
		Arrays.sort(sortedPrescript);

		mergedFileName.append(scripturl.split("/")[scripturl.split("/").length-1]);
		for(int i=0;i<sortedPrescript.length;i++)
			mergedFileName.append("_Pre"+sortedPrescript[i]);
		mergedScript=mergedFileName.toString();
		String mergedScrPath=System.getenv("NS_WDIR")+"/"+"workspace/"+payload+project+"/"+subProject+"/"+"scripts"+"/"+mergedScript;

 		File f=new File(mergedScrPath);
 		
        // An existing merged directory is emptied recursively and then removed, so the build below
        // normally reruns on every call. The else branch is reached only if removal left the
        // directory in place.
        if(f.isDirectory())       
           {	
 			Log.debugLog(className, "findAndMergePreScript", "", "", "mergedScrPath ==>" + mergedScrPath);

           NTPreScriptHandler.deleteDirectory(f);
           }
	    f.delete();

		 if(!f.exists()){
		  f.mkdirs();

		  // copy scripturl folder to the merged script folder as well
		 File file=new File(System.getenv("NS_WDIR")+"/"+scripturl);
		 // Copies the original script folder's contents into the merged directory through a shell
		 // glob.
		 cmdExec.getResultByCommand("cp", "-r "+file+"/* "+mergedScrPath+"/",-1,"dorrerio","dorrerio");

		// Calls of the prescript flows, added to runlogic.c
		String[] preflowCalls = new String[PreScriptList.length];

		for (int i=0;i<PreScriptList.length;i++){
		  PreScriptList[i]= PreScriptList[i].replace("default/default/","default/default/scripts/");

		  path=(pageStateId != null ? PreScriptList[i] : System.getenv("NS_WDIR")+"/"+"workspace/"+payload+PreScriptList[i])+"/"+"flow.c";
		  Log.debugLog(className, "handlePre", "", "", "path:-" + path);

		  // num advances only at the end of a successful iteration. A prescript skipped by the
		  // continue below therefore does not use up a number, and preflow names stay consecutive.
		  String preflow="preflow"+String.valueOf(num);
		  try {
					br=new BufferedReader(new FileReader(path));

					StringBuilder sbr = new StringBuilder();
					while((line=br.readLine())!=null)
							sbr.append(line).append("\n");
					br.close();
					
					StringBuilder commentBuilder = new StringBuilder();
					StringBuilder contentWithoutComments = new StringBuilder();

					Pattern pattern = Pattern.compile("/\\*.*?\\*/", Pattern.DOTALL);
					Matcher matcher = pattern.matcher(sbr.toString());
					int lastEnd = 0;

					// Find the first comment and its text
					if (matcher.find()) {
					String commentText = matcher.group(0); // The comment text
					contentWithoutComments.append(sbr, lastEnd, matcher.start());

					if(commentText.contains("ns_browser") || commentText.contains("ns_web_url")){
					commentText = commentText.replace("ns_browser", "").replace("ns_web_url", "");
					}
					commentBuilder.append(commentText);
					lastEnd = matcher.end();
					}

					// Append the rest of the content after the comment
					contentWithoutComments.append(sbr.substring(lastEnd));

					// Write the comment first, then the rest of the content
					
					BufferedWriter bw = new BufferedWriter(new FileWriter(path));
                    bw.write(commentBuilder.toString() + contentWithoutComments.toString());
                    bw.close();
                
				}
				catch(IOException e) {
						// A failure here is only logged; the copy step below still tries to read
						// the same path.
						Log.debugLog(className, "handlePre", "", "", "e=>-"+e);
				}

				try {

					// If either file cannot be opened, the prescript is skipped entirely: no call
					// entry, no dump copy and no change to num.
					br_flow= new BufferedReader(new InputStreamReader(new FileInputStream(path)));
					os_flow=new OutputStreamWriter(new FileOutputStream(mergedScrPath+"/"+preflow+".c"));
					preflowCalls[i]=preflow+"();";
				}
				catch(FileNotFoundException e) {
					e.printStackTrace();
					continue;
				}
				try {
					while((line=br_flow.readLine())!=null){
					 // On lines using any of these API names, the first quoted argument is
					 // prefixed with preN_ so step names do not clash with the main flow. For
					 // example, ns_link("Login", ...) with num 2 becomes ns_link("pre2_Login",
					 // ...). The check requires a closing quote and comma after the opening
					 // parenthesis and quote.
					 if((line.indexOf("ns_link")!=-1)||(line.indexOf("ns_edit_field")!=-1)||(line.indexOf("ns_browser")!=-1)||(line.indexOf("ns_check_box")!=-1) || (line.indexOf("ns_js_checkpoint")!=-1) || (line.indexOf("NS_JS_CHECKPOINT")!=-1)||(line.indexOf("ns_list")!=-1)||(line.indexOf("ns_button")!=-1)||(line.indexOf("ns_span")!=-1)||(line.indexOf("ns_form")!= -1)||(line.indexOf("ns_img_link")!= -1)||(line.indexOf("ns_radio_group")!= -1) || (line.indexOf("ns_element") !=-1)|| (line.indexOf("ns_mouse_hover") != -1)|| (line.indexOf("ns_scroll") != -1)|| (line.indexOf("ns_key_event") !=-1)){

					   if(line.indexOf("(\"")!=-1 && line.indexOf("\",")>=line.indexOf("(\"")+2){
					     String prefix="";
						 prefix=line.substring(line.indexOf("(\""),line.indexOf("\"," ));
						 String name=line.substring(line.indexOf("(\"")+2,line.indexOf("\"," ));
						 String replacename="pre"+String.valueOf(num)+"_"+name;
						 line=line.replace(prefix,"(\""+replacename);
					   }
					 }
					 else if((line.indexOf("void") != -1)){
						 // The text between "void " and the first "(" is the function name, so
						 // void flow() becomes void preflow1() for the first prescript. replace
						 // changes every occurrence of that text on the line.
						 int stindex = line.indexOf("void")+4+1;
						 int endindex = line.indexOf("(");
						 String txt = line.substring(stindex, endindex);
						 line = line.replace(txt, preflow);
					 }
						os_flow.write(line+"\n");
					}
					br_flow.close();
					os_flow.close();
				}catch(IOException e){
					Log.stackTraceLog(className, "handlePre", "", "", "Exception:", e);
				}
				num++;
				 // Creating directory for dump files
				File dumpdir = new File(mergedScrPath + "/dump/" + preflow + "/");
				if(!dumpdir.exists())
					dumpdir.mkdirs();
				// Path of dump directory for each prescript, its dump/flow/* is copied to the prescript's dump dir
				String prescriptDumpPath = path.replace("flow.c", "dump/flow/* "); 
				cmdExec.getResultByCommand("cp", "-r "+ prescriptDumpPath + mergedScrPath+"/dump/"+preflow+"/",-1,"dorrerio","dorrerio");
		}

		//Adding the prescript calls to runlogic.c

		String run_logic=mergedScrPath+"/"+"runlogic"+"/"+"runlogic.c";
		String trun_logic=mergedScrPath+"/"+"temrunlogic.c";

		File runlogic= new File(run_logic);
		if(!runlogic.exists()) {
		Log.debugLog(className, "handlePre", "", "", "runlogic.c present outside the folder");
		run_logic=mergedScrPath+"/"+"runlogic.c";
		}

		try {
				   fis=new FileInputStream(run_logic);
					br_flow= new BufferedReader(new InputStreamReader(fis));

					os_flow=new OutputStreamWriter(new FileOutputStream(trun_logic));
				}
				catch(FileNotFoundException e) {
						// Only logged; the read loop below then runs with whatever readers these
						// variables already hold.
						Log.stackTraceLog(className, "handlePre", "", "", "FileNotFoundException:", e);

				}
				try {
						while((line=br_flow.readLine())!=null){

						// A line that is exactly flow(); after trimming becomes one call per
						// opened prescript, each with the same indentation, followed by flow().
						// For example, two prescripts give preflow1(); preflow2(); flow();, so
						// prescripts run first in array order.
						if(line.trim().equals("flow();")){
							String s=line.substring(0,line.indexOf("flow();"));
							String str1="";
							for(String a: preflowCalls)
							if(a != null) str1+=s+a+"\n";

							String ex1=line;
							String s1=s+"flow();";
							String rep=str1+s1;
							ex1=ex1.replace(ex1,rep);
							line=ex1;
						}
						else if(line.trim().equals("extern FlowReturn flow();")){

						   String st=line.substring(0,line.indexOf("extern"));
						   String s2="";
							for(String a: preflowCalls)
							if(a != null) s2+=st+"extern FlowReturn "+a+"\n";

							String ex1=line;
							String s2_1=st+"extern FlowReturn flow();";
							String rep1=s2+s2_1;
							ex1=ex1.replace(ex1,rep1);
							line=ex1;
						}
						os_flow.write(line+"\n");
					 }
						br_flow.close();
						os_flow.close();
						}catch(IOException e){

							Log.stackTraceLog(className, "handlePre", "", "", "IOException:", e);

						}

						//Replacing runlogic.c with the modified copy
		File f1=new File(run_logic);
		File f2=new File(trun_logic);
		 if(f1.exists()){
		f1.delete();
		Log.debugLog(className, "handlePre", "", "", "runlogic.c deleted");

		}

		 if(f2.exists()){
		f2.renameTo(new File(run_logic));
		Log.debugLog(className, "handlePre", "", "", "temprunlogic.c renamed ");
		}

		}
		else{
		Log.debugLog(className, "handlePre", "", "", "merged Script already exists , no need to create ");
		System.out.println("merged script already exists");
		}
		return mergedScript;
	}

	//This will delete the complete structure inside the folder.
	public static void deleteDirectory(File file){

        // Removes a directory's contents depth-first but leaves the directory itself, which the
        // caller deletes afterwards; it is only called on directories.
        Log.debugLog(className, "handlePre", "", "", "file==>" + file);

		for (File subfile:file.listFiles()){

		  if(subfile.isDirectory()){

			   deleteDirectory(subfile );

			}

			subfile.delete();
		}
       }

	// This function reads request page's completeSequence and returns Json Object of
	// completeSequence so that we can check fetch pageStateId from this Jsonobject.
	//If completeSequence is not available for requested url we return null .

	private JsonObject getcompleteSeq(int tcid){

		Connection con=null;
		PreparedStatement ps_insert=null;
		ResultSet rs=null;
		String query=null;
		JsonObject json=null;
		try {
			// Only the first element of the completeSequence JSON array is returned. When several
			// rows match, the last row with a non-null value wins. Parse and cast errors are
			// logged and give null.
			query = "select completeSequence from nttestcaserecord_" + Config.getClientId() + " where tcid="+tcid;
			Log.debugLog(className, "getcompleteSeq", "", "", "query:" + query);
			rs = DBConnectionManager.executeQuery(query);

			 while(rs.next()){
			 if(rs.getString("completeSequence") != null){
					JsonArray jArray = (JsonArray) new JsonParser().parse(rs.getString("completeSequence"));
					json = (JsonObject) jArray.get(0);
			   }
			 }
		}catch(Exception e){
			Log.stackTraceLog(className, "getcompleteSeq", "", "", "Exception:", e);

		}
		finally {
			NTQueryUtils.closeDBResources(con, ps_insert, rs);
		}
		return json;
	}

	//This method takes pageStateId (for which prescript has to be added) as parameter and returns the paths of the prescripts tagged to it

	public String[] getPreScript(String pageStateId,String path){

		Log.debugLog(className, "getPreScript", "", "", "method s tart");
		Connection con=null;
		PreparedStatement ps_insert=null;
		ResultSet rs=null;
		String query=null;
		// len only sizes the list's initial capacity; a comma-separated pageStateId is treated as
		// several ids.
		int len=1;
		if(pageStateId.contains(","))
			len= pageStateId.split(",").length;
		ArrayList<String> prescript = new ArrayList<String>(len);
		try {
			if(pageStateId!=null){
			// Rows with type 0 are mappings keyed by page state; the ids are turned into a quoted
			// IN list.
			query = "SELECT distinct prescript from ntprepostscriptmapping_"+Config.getClientId()+" where type ="+0+" and pagestate_id in("+toSqlInList(pageStateId)+")";
			}

			Log.debugLog(className, "getPreScript", "", "", "query: " + query);
			rs = DBConnectionManager.executeQuery(query);
			while (rs.next()) {
				// Each result is made absolute as NS_WDIR/workspace/ followed by path and the
				// stored prescript, so no rows or an SQL error gives an empty array.
				prescript.add(System.getenv("NS_WDIR")+"/"+"workspace/"+path+rs.getString("prescript"));
			}
		} catch (SQLException e) {

			Log.stackTraceLog(className, "getPreScript", "", "", "SQLException:", e);

		}
		finally {
			NTQueryUtils.closeDBResources(con, ps_insert, rs);
		}
		return prescript.toArray(new String[0]);
	}

	// Builds a comma separated list of quoted SQL literals from a comma separated list of values
	private static String toSqlInList(String values) {
		// Each value is trimmed and its single quotes are doubled, so "a, b'c" becomes 'a','b''c'.
		StringBuilder sb = new StringBuilder();
		for (String v : values.split(",")) {
			if (sb.length() > 0)
				sb.append(",");
			sb.append("'").append(v.trim().replace("'", "''")).append("'");
		}
		return sb.toString();
	}

         /**
          * args[0] is the script name and args[1] the test case id; the project, subproject and
          * user are fixed defaults, and the merged name (or null) is printed.
          */
         public static void main(String[] args){

              NTPreScriptHandler pre=new NTPreScriptHandler();
              String str=pre.handlePre(args[0],Integer.parseInt(args[1]),"default","default","dorrerio");
			System.out.println(str);
         }

}
