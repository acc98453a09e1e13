/*
 * Builds a per-session "script object" of values pulled from recorded page snapshots, cookies and
 * URLs, for test cases that do not have one yet. scriptObject runs the steps in a fixed order, and
 * the steps share state through the instance maps. Datasource settings come first, then the JSON
 * rule set is loaded, each test case is mapped to a session id, and that session's pages are read
 * from the (possibly remote) page table. Each page's snapshot is downloaded, stored locally and
 * matched against the rules. The results go to a CSV under /tmp and to a batch update of the
 * script object table.
 */
package com.dorrerio.nettest.tool;

import com.dorrerio.nettest.dto.Extractionrule;
import com.dorrerio.nettest.dto.NTExtractionRule;
import com.dorrerio.nettest.dto.PageDump;
import com.dorrerio.nettest.dto.Properties;
import com.dorrerio.nettest.util.Config;
import com.dorrerio.nettest.util.DBConnectionManager;
import com.dorrerio.nettest.util.Log;
import com.dorrerio.nettest.util.NTQueryUtils;
import com.dorrerio.nettest.util.NTUtils;
import com.dorrerio.nettest.util.NVMetaData;
import com.dorrerio.nettest.util.PageDumpUtil;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.sql.Array;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class NTScriptObjectGenerator
{
	/**
	 * Used as the log tag in debug messages.
	 */
	private static String className = "NTScriptObject";

	HashMap<String, ArrayList<String>> sidPdMap = new HashMap<String, ArrayList<String>>();
	/**
	 * Session id to its extracted JSON, or "{}" when nothing was found; filled by
	 * createScriptObject and read by writeScriptObjToCsv and updatetable.
	 */
	HashMap<String, String> sidScriptObjmap = new HashMap<String, String>();
	/**
	 * Test case id to one session id, filled by getSidListToBeProcessed; its keys drive both the
	 * page query and the CSV.
	 */
	HashMap<String, String> tcidSidmap = new HashMap<String, String>();
	/**
	 * Rule name to rule; keeps its initial empty map when the JSON file is missing.
	 */
	HashMap<String, NTExtractionRule> parsedSOJson = new HashMap<String, NTExtractionRule>();

	/**
	 * Filled from the single datasource row; all stay null when the table has no row, and
	 * getNvPagetable then uses the local connection.
	 */
	String remoteAddress = null;
	String remoteclientid = null;
	String remoteguiport = null;
	String remoteprotocol = null;
	String remoteController = null;

	Gson gson = new Gson();

	public static void main(String[] args)
	{
		new NTScriptObjectGenerator().scriptObject();

	}

	/**
	 * Order matters: the remote client id must be known before NVMetaData.init, and tcidSidmap
	 * must be filled before the page query builds its IN list. The CSV and the update both read
	 * what page processing put into sidScriptObjmap.
	 */
	void scriptObject()
	{
		gettingRemoteAddress();
		NVMetaData.init(remoteclientid);
		parseScriptObjectJson();
		getSidListToBeProcessed();
		getNvPagetable();
		writeScriptObjToCsv();
		updatetable();
	}

	private void gettingRemoteAddress()
	{
		Connection con = null;
		PreparedStatement stmt = null;
		ResultSet rs = null;
		
		// "limit 1" means the loop below assigns the fields at most once.
		String query = "select * from ntdatasourcelist_" + Config.getClientId() + " limit 1";

		Log.debugLog("", "", "", "", "query in gettingRemoteAddress " + query);
		try {
			rs = DBConnectionManager.executeQuery(query);
			while (rs.next()) {
 
				remoteAddress = rs.getString("ip");
				remoteclientid = rs.getString("clientid");
				remoteguiport = rs.getString("tomcatport");
				remoteprotocol = rs.getString("protocol");
				remoteController = rs.getString("type");
			}
		} catch (SQLException e) {
			e.printStackTrace();
		} finally {
			NTQueryUtils.closeDBResources(con, stmt, rs);
		}
	}

	private void getSidListToBeProcessed()
	{
		Connection con = null;
		PreparedStatement stmt = null;
		ResultSet rs = null;
		String query = null;
		String sid = null;

		try {
			// The left join keeps test cases with no script object row, or whose script object is
			// still the empty object '{}'.
			query = "select distinct a.tcid, a.sidlist , b.scriptobject from nttestcaserecord_" + Config.getClientId() + "  as a"
			        + " left outer join ntscriptobject_" + Config.getClientId() + " as b on a.tcid = b.tcid where scriptobject is "
			        + " null or scriptobject = '{}'";

			Log.debugLog("", "", "", "", "query in getSidListToBeProcessed is : " + query);

			rs = DBConnectionManager.executeQuery(query);

			String tcid = null;
			Array sidAry = null;
			Object[] strAry = null;
			while (rs.next()) {

				tcid = rs.getString("tcid");
				sid = null;
				sidAry = rs.getArray("sidlist");
				// Each sidlist entry is cut at its first "_", so "1234_5" gives "1234". The loop
				// leaves only the last entry's prefix in sid, and an empty array leaves it null,
				// so that test case is skipped.
				strAry = (Object[]) sidAry.getArray();
				for (int i = 0; i < strAry.length; i++) {

					sid = ((String) strAry[i]).split("_")[0];
					Log.debugLog(className, "", "", "", tcid + "  " + sid);

				}
				if (sid != null)
					tcidSidmap.put(tcid, sid);
			}
			Log.debugLog(className, "", "", "", " " + tcidSidmap.size());
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			NTQueryUtils.closeDBResources(con, stmt, rs);
		}
		
	}

	private void parseScriptObjectJson()
	{
		try {
			// On a missing file the trace is printed and the rule map stays empty, so no values
			// are extracted later.
			BufferedReader br = new BufferedReader(new InputStreamReader(new FileInputStream(Config.getWorkPath() + "/webapps/sys/nettest/ntScript_Object.json")));

			parsedSOJson = gson.fromJson(br, new TypeToken<HashMap<String, NTExtractionRule>>() {
			}.getType());
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}
		Log.debugLog("", "", "", "", "parsedSOJson size is : " + parsedSOJson.size());
	}

	private void writeScriptObjToCsv()
	{
		// Deleted and recreated on every run, so the file holds only this run's rows.
		File f1 = new File("/tmp/tcidSidScriptobject.csv");
		if (f1.exists()) {
			f1.delete();
		}
		String data = null;
		String str = "";
		Iterator it = tcidSidmap.entrySet().iterator();

		while (it.hasNext()) {

			Map.Entry<String, String> pairs = (Map.Entry) it.next();

			// Test cases whose session got no entry are left out; each line is tcid|sid|json.
			if (sidScriptObjmap.get(pairs.getValue()) != null) {

				data = pairs.getKey() + "|" + pairs.getValue() + "|" + sidScriptObjmap.get(pairs.getValue());
				str = str + data + "\n";

			}

		}
		try {
			f1.createNewFile();
			FileWriter fw = new FileWriter(f1);
			fw.write(str);
			fw.close();
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	private void getNvPagetable()
	{
		// Joins the session ids into an unquoted, comma-separated list; sessions 11 and 12 give
		// "11, 12".
		String s = "";
		boolean flag = true;
		Iterator it = tcidSidmap.entrySet().iterator();

		while (it.hasNext()) {
			Map.Entry<String, String> pairs = (Map.Entry) it.next();

			if (flag) {
				s = s + pairs.getValue();
				flag = false;
			} else {
				s = s + ", " + pairs.getValue();
			}

		}
		Connection con = null;
		PreparedStatement statement = null;
		ResultSet rs = null;
		String query = null;
		try {

			// Rows are filtered by a bit test on status and ordered by sid, then pageinstance, so
			// each session's pages arrive together and in order, which iterateOverSessions needs.
			query = "SELECT sid, pageinstance, pageid, navigationstarttime, partitionid, cookie, url"
			        + " FROM rumpagetable_" + remoteclientid + " WHERE sid in (" + s + ")"
			        + " and (status & 2 != 0) order by sid, pageinstance";

			Log.debugLog("", "", "", "", "query in getNvPagetable is: " + query);

			// A datasource IP means the page table is read from that host; otherwise the local
			// connection is used.
			if (remoteAddress != null) {
				con = DBConnectionManager.getRemoteConnection(remoteAddress, "ntuser", "<db-password>");
			} else {
				con = DBConnectionManager.getConnection();
			}

			statement = con.prepareStatement(query);
			rs = statement.executeQuery();
			iterateOverSessions(rs);

		} catch (SQLException e) {
			e.printStackTrace();
		} finally {
			NTQueryUtils.closeDBResources(con, statement, rs);
		}

	}

	/**
	 * Groups consecutive rows by sid and sends each group to createScriptObject when the sid
	 * changes, then sends the last group after the loop. Rows A, A, B give one call with two pages
	 * for A and one call with one page for B. pdAry is cleared and reused after each call.
	 */
	private void iterateOverSessions(ResultSet rs)
	{
		String tempSid = "";

		String sid, dumpName, destDumpDir, srcDumpDir, cookie, url;
		int pageInstance, pageId;
		long partitionId;

		ArrayList<pagedmp> pdAry = new ArrayList<pagedmp>();

		try {
			
			while (rs.next()) {
				sid = rs.getString("sid");
				pageInstance = rs.getInt("pageinstance");
				pageId = rs.getInt("pageid");
				rs.getLong("navigationstarttime");
				partitionId = rs.getLong("partitionid");
				cookie = rs.getString("cookie");
				url = rs.getString("url");

				// The source path is on the controller host and is fetched over HTTP. The
				// destination is under the HPD_ROOT environment variable, and the dump is named
				// capture_<sid>_<pageinstance>.
				srcDumpDir = "/home/ntuser/" + remoteController + "/hpd/rum/" + partitionId + "/" + NTUtils.getHpdId(sid) + "/" + "snapshot/";
				destDumpDir = System.getenv("HPD_ROOT") + "/rum/" + partitionId + "/" + NTUtils.getHpdId(sid) + "/" + "snapshot/";
				dumpName = "capture_" + sid + "_" + pageInstance;

				if (tempSid.equals("")) {
					tempSid = sid;
					pdAry.add(new pagedmp(pageId, srcDumpDir, destDumpDir, dumpName, cookie, url));
				} else if (sid.equals(tempSid)) {

					pdAry.add(new pagedmp(pageId, srcDumpDir, destDumpDir, dumpName, cookie, url));

				} else if (!sid.equals(tempSid)) {

					createScriptObject(tempSid, pdAry);
					tempSid = sid;
					pdAry.clear();
					pdAry.add(new pagedmp(pageId, srcDumpDir, destDumpDir, dumpName, cookie, url));
				}
			}
			if (pdAry.size() > 0) {

				createScriptObject(tempSid, pdAry);
				pdAry.clear();

			}
		} catch (SQLException e) {
			e.printStackTrace();
		}

	}

	/**
	 * For each page in order, downloads its snapshot, writes it locally, and applies every rule
	 * property whose page list names this page. The values gathered across all pages form one JSON
	 * object for the session.
	 */
	private void createScriptObject(String sid, ArrayList<pagedmp> pdAry)
	{
		String snapshotUrl = null;
		BufferedReader br = null;
		File fl = null;
		String data;
		BufferedWriter writer = null;
		PageDump pd = null;
		HashMap<String, HashMap<String, String>> soMapforSid = new HashMap<String, HashMap<String, String>>();
		String pageName;
		String url, cookie;
		cookie = null;
		url = null;


		for (int i = 0; i < pdAry.size(); i++) {

			pageName = null;

			data = "";
			try {
				// Only the directory plus dump name is URL-encoded; ".gz" and the fixed query
				// parameters are appended after encoding.
				snapshotUrl = remoteprotocol + "://" + remoteAddress + ':' + remoteguiport + "/netvision/reports/nvOpenCompressedSnapshot.jsp?strFileName=" + URLEncoder.encode(pdAry.get(i).srcdumpdir + pdAry.get(i).dumpname, "UTF-8") + ".gz&strFileType=gzip&protocolversion=1";
			} catch (UnsupportedEncodingException e1) {
				e1.printStackTrace();
			}

			try {
				URLConnection urlConn = NTUtils.getURLConnection(snapshotUrl);
				br = new BufferedReader(new InputStreamReader(urlConn.getInputStream()));
				String str = null;
				while ((str = br.readLine()) != null) {
					// Blank lines are dropped and line breaks are not kept, so the stored dump is
					// the non-blank lines joined.
					if (!str.trim().equals("")) {
						data = data + str;
					}
				}
				((HttpURLConnection) urlConn).disconnect();

			} catch (Exception e) {
				e.printStackTrace();
			}

			fl = new File(pdAry.get(i).destdumpdir);
			if (!fl.exists()) {

				fl.mkdirs();
			}
			writer = null;

			try {
				// Written even when the download failed; data was reset for this page, so the file
				// then holds "".
				writer = new BufferedWriter(new FileWriter(pdAry.get(i).destdumpdir + pdAry.get(i).dumpname));
				writer.write(data);
				writer.close();

			} catch (IOException e) {

				e.printStackTrace();
			}

			// Reset per page so the dump is parsed at most once per page, by the first selector
			// rule that needs it.
			pd = null;
			// Page ids are resolved to names through metadata initialised with the remote client
			// id.
			pageName = NVMetaData.pageMap.get(pdAry.get(i).pageid).getName();
			cookie = null;
			url = null;

			Iterator it = parsedSOJson.entrySet().iterator();

			while (it.hasNext()) {

				Map.Entry<String, NTExtractionRule> pairs = (Map.Entry) it.next();

				String ruleName = pairs.getKey();
				NTExtractionRule ntER = pairs.getValue();

				for (int z = 0; z < ntER.getProperties().length; z++) {

					Properties property = ntER.getProperties()[z];
					String name = property.getName();
					property.getType();
					property.getScope();

					// The first value found for a property wins; later extraction rules and later
					// pages of the same session skip it.
					if (soMapforSid.get(ruleName) != null && soMapforSid.get(ruleName).containsKey(name)) {
						continue;
					}

					for (int j = 0; j < property.getExtractionrule().length; j++) {

						Extractionrule er = property.getExtractionrule()[j];
						String[] pages = er.getPage();
						String sourcetype = er.getSourcetype();
						String selector = er.getSelector();
						String pattern = er.getPattern();
						String patternIdx = er.getPatternIdx();
						boolean breakHere = false;
						for (String pageEntry : pages) {
							// "All" matches every page.
							if (pageEntry.equals(pageName) || pageEntry.equals("All")) {
								breakHere = true;
								break;
							}
						}
						// skip rules that don't apply to this page
						if (!breakHere)
							continue;

						String value = "";

						switch (sourcetype) {
							case "selector":

								if (pd == null) {
									pd = PageDumpUtil.fileToPageDump(pdAry.get(i).destdumpdir + pdAry.get(i).dumpname);
								}
								if (pd != null) {
									PageDump pClone = pd.search(selector);

									if (pClone != null) {
										// String.matches needs the whole text to match the
										// pattern. A numeric patternIdx then drops that many
										// leading characters, so "ID12345" with "2" becomes
										// "12345", while "-" or "" keeps the whole value.
										value = getContent(pClone, "").trim();

										if ((!value.equals("")) && value.matches(pattern)) {

											if (!patternIdx.equals("-") && !patternIdx.equals(""))
												value = value.substring(Integer.parseInt(patternIdx));
											if (soMapforSid.get(ruleName) == null)
												soMapforSid.put(ruleName, new HashMap<String, String>());

											soMapforSid.get(ruleName).put(name, value);
										}
									}
								}
								break;

							case "cookie":

								value = "";
								if (cookie == null) {
									cookie = pdAry.get(i).cookie;
								}
								if (cookie != null && !(cookie.equals(""))) {
									// Selector "sess" on cookie "a%3D1%3Bsess%3Dxy%2Fz" takes
									// "sess%3Dxy%2Fz", keeps "xy%2Fz" and decodes it to "xy/z".
									int ind = cookie.indexOf(selector);
									if (ind != -1) {

										// the matched cookie may be the last one, with no "%3B" after it
										int lastind = cookie.indexOf("%3B", ind);
										if (lastind == -1)
											lastind = cookie.length();

										String cookiePart = cookie.substring(ind, lastind);

										// value starts after the encoded "=" ("%3D")
										int eqInd = cookiePart.indexOf("%3D");
										value = eqInd != -1 ? cookiePart.substring(eqInd + 3) : cookiePart;

										try {
											value = URLDecoder.decode(value, "UTF-8");
										} catch (UnsupportedEncodingException e) {
											e.printStackTrace();
										}
									}

								}
								if (!value.trim().equals("")) {

									if (soMapforSid.get(ruleName) == null) {
										soMapforSid.put(ruleName, new HashMap<String, String>());
									}

									soMapforSid.get(ruleName).put(name, value);

								}

								break;
							case "url":
								value = "";

								if (url == null) {
									url = pdAry.get(i).url;
								}

								// The selector only tests whether it appears in the URL; the
								// stored value is the whole decoded URL.
								if (!(url.equals("")) && url.indexOf(selector) != -1) {

									try {
										value = URLDecoder.decode(url, "UTF-8");
									} catch (UnsupportedEncodingException e) {
										e.printStackTrace();
									}

								}

								if (!value.trim().equals("")) {

									if (soMapforSid.get(ruleName) == null)
										soMapforSid.put(ruleName, new HashMap<String, String>());

									soMapforSid.get(ruleName).put(name, value);
								}
								break;
						}

					}
				}

			}

		}

		// The JSON shape is {rule: {property: value}}, with only the rules that produced a value.
		if (soMapforSid.size() > 0) {
			Log.debugLog("", "", "", "", "calling updatetable method");
			sidScriptObjmap.put(sid, gson.toJson(soMapforSid));

			Log.debugLog(className, "", "", "", "record added : " + sid + "---" + gson.toJson(soMapforSid));

		} else {

			sidScriptObjmap.put(sid, "{}");
		}
	}

	private void updatetable()
	{
		Connection con = null;
		PreparedStatement st = null;
		ResultSet rs = null;
		// Rows are matched by sid; parameter 1 is the JSON and parameter 2 is the sid.
		String sql = "update ntscriptobject_" + Config.getClientId() + " set scriptobject = ? where sid = ?";

		try {
			con = DBConnectionManager.getConnection();
			st = con.prepareStatement(sql);
			Iterator<Map.Entry<String, String>> it = sidScriptObjmap.entrySet().iterator();
			while (it.hasNext()) {
				Map.Entry<String, String> pairs = (Map.Entry) it.next();
				st.setString(2, pairs.getKey());
				st.setString(1, pairs.getValue());
				st.addBatch();
			}
			// All updates run as one batch; an SQL error is logged, not thrown.
			st.executeBatch();

		} catch (SQLException e) {

			Log.errorLog("", "", "", "", " error is :" + e);
		} finally {
			NTQueryUtils.closeDBResources(con, st, rs);
		}

	}

	/**
	 * Depth first: all children's text is appended before the node's own text. A node that is not
	 * visible adds no text of its own, but its children are still visited.
	 */
	private String getContent(PageDump pd, String s)
	{
		if (pd == null) {
			return s;
		}

		if (pd.getC() != null)
			for (PageDump p : pd.getC()) {
				s = getContent(p, s);
			}

		if (pd.visible) {
			if (pd.getT() != null)
				s = s + pd.getT();
		}

		return s;
	}

	/**
	 * One page of a session: the page id for name lookup, the source and destination dump
	 * locations, and the cookie and URL used by the cookie and url rules.
	 */
	private class pagedmp
	{
		public int pageid;
		public String srcdumpdir;
		public String destdumpdir;
		public String dumpname;
		public String cookie;
		public String url;

		pagedmp(int pageid, String srcdumpdir, String destdumpdir, String dumpname, String cookie, String url)
		{
			this.pageid = pageid;
			this.srcdumpdir = srcdumpdir;
			this.destdumpdir = destdumpdir;
			this.dumpname = dumpname;
			this.cookie = cookie;
			this.url = url;

		}
	}

}
