/*
 * Builds a navigation graph from recorded sessions, each given as an ordered list of pages, and
 * turns its frequent transitions into test cases. Each call to updateNavigationGraph walks one
 * session. It finds or creates a PageNode for each page and records ActionInfo edges with
 * occurrence counts. A copy of any session that changed the graph is kept in pagesList.
 * generateTestCaseInfo must run after the graph is filled. It keeps edges whose count beats a
 * threshold and drops repeated sequences. It rebuilds each full click path from the stored session
 * through getSequenceFromSid, which adds to the shared etime field that generateTestCaseInfo reads
 * and then resets.
 */
package com.dorrerio.nettest.core;

import com.dorrerio.nettest.util.Config;
import com.dorrerio.nettest.util.Log;
import com.dorrerio.nettest.util.NVMetaData;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

public class TestIdentificationByPage {
	
	private String className = "TestIdentificationByPage";
	
	
	/**
	 * Keyed by "pageid:templateId:pagestatelist", so one page id with a different template or
	 * state list gets its own node.
	 */
	private HashMap<String, PageNode> pageNodeList = new HashMap<String, PageNode>();
	/**
	 * When true, each repeated output edge records extra session ids, up to maxDuplicateSids of
	 * them, or 5 when that is 0.
	 */
	boolean logDuplicateSID = false;
	int maxDuplicateSids = 0;
	/**
	 * Running estimate in milliseconds that getSequenceFromSid adds to; generateTestCaseInfo
	 * copies it into a test case and sets it back to 0.
	 */
	long etime = 0;
	/**
	 * Taken from the NetTest passed to generateTestCaseInfo; getSequenceFromSid reads one entry
	 * per page id.
	 */
	HashMap<Integer,Long> averagePageLoadTime;
	
	/**
	 * Session sid mapped to a copy of that session's pages, kept only for sessions that added an
	 * edge or replaced an edge's example session.
	 */
	HashMap<String, List<NetTest.Page>> pagesList = new HashMap<String, List<NetTest.Page>>();
	
	HashMap<String, HashMap<String, Boolean>> idPatternMap = null;
	
	/**
	 * Linear search for an edge with the same source, the same destination and a matching
	 * selector: both null, or both set and equal under isCsssEqual. Returns the first match or
	 * null.
	 */
	private ActionInfo getExistingActionInfo(ArrayList<ActionInfo> list, int src, int dst, String css) {
		
		for (ActionInfo ai : list) {
			if (ai.srcPageId == src && ai.dstPageId == dst && ((ai.cssSelector == null && css == null) || (ai.cssSelector != null && css != null && isCsssEqual(ai.cssSelector, css))))
				
				return ai;
		}
		
		return null;
	}
	
	/**
	 * Same match as the overload above, with the keys read from inputInfo. Templates, page states
	 * and action types are not compared, so edges that differ only in those fields merge into one
	 * entry.
	 */
	private ActionInfo getExistingActionInfo(ArrayList<ActionInfo> list, ActionInfo inputInfo) {
		
		for (ActionInfo ai : list) {
			if (ai.srcPageId == inputInfo.srcPageId && ai.dstPageId == inputInfo.dstPageId && ((ai.cssSelector == null && inputInfo.cssSelector == null) || (ai.cssSelector != null && inputInfo.cssSelector != null && isCsssEqual(ai.cssSelector, inputInfo.cssSelector)))) 
				return ai;
		}
		
		return null;
	}
	
	public class PageNode {
		
		short type;
		
		ArrayList<ActionInfo> inputActionList = null;
		ArrayList<ActionInfo> outputActionList = null;
		ArrayList<ActionInfo> withinPageActionList;
		
		
		int templateId;
		String pagename;
		int pageid;
		
		String cssSelector;
		
		final static short PAGE = 0;
		final static short ACTION = 1;
		int pageDepth;
		int exitCount;
		List<String> sidList;
 	     
 	    /**
 	     * Only this constructor creates the three lists; updateNavigationGraph relies on them
 	     * being non-null.
 	     */
 	    public PageNode(int pageid) {
	        type = PAGE;
	        this.pageid = pageid;
	        inputActionList = new ArrayList<ActionInfo>();
	        outputActionList = new ArrayList<ActionInfo>();
	        withinPageActionList = new ArrayList<ActionInfo>();
 	    	
 	    }

 	    /**
 	     * Leaves all three action lists null; the selector is kept only when type is ACTION.
 	     */
 	    public PageNode(short type, int pageid, String cssSelector) {
 	    	
	        this.type = type;
	        this.pageid = pageid;
	        if (this.type == PageNode.ACTION)
	        	this.cssSelector = cssSelector;
 	    }

		public short getType() {
			return type;
		}

		public void setType(short type) {
			this.type = type;
		}

		public ArrayList<ActionInfo> getInputActionList() {
			return inputActionList;
		}

		public void setInputActionList(ArrayList<ActionInfo> inputActionList) {
			this.inputActionList = inputActionList;
		}

		public ArrayList<ActionInfo> getOutputActionList() {
			return outputActionList;
		}

		public void setOutputActionList(ArrayList<ActionInfo> outputActionList) {
			this.outputActionList = outputActionList;
		}

		
		public ArrayList<ActionInfo> getWithinPageActionList() {
			return withinPageActionList;
		}

		public void setWithinPageActionList(ArrayList<ActionInfo> withinPageActionList) {
			this.withinPageActionList = withinPageActionList;
		}

		
		public String getPagename() {
			return pagename;
		}

		public void setPagename(String pagename) {
			this.pagename = pagename;
		}

		public int getPageid() {
			return pageid;
		}

		public void setPageid(int pageid) {
			this.pageid = pageid;
		}
	}

	/**
	 * Graph edge from srcPageId to dstPageId, fired by the element at cssSelector. count tallies
	 * occurrences, and sid plus pageinstance point to one session page that shows the edge. A
	 * dstPageId of -2 marks a session exit.
	 */
	public class ActionInfo {
		String type;
		int srcPageId;
		int dstPageId;
		String cssSelector;
		String sid;
		List<String> duplicateSid;
		int pageinstance;
		String elementname;
		int count = 0;
		int srcTemplateId;
		int dstTemplateId;
		String srcPageStat;
		String dstPageStat;
		int actionType;
		String value;
		String attr;

		public ActionInfo(int srcPageId, int dstPageId, String cssSelector, int sTemp, int dTemp, String sStat, String dStat, String elementname, int actionType, String value) {
			this.srcPageId = srcPageId;
			this.dstPageId = dstPageId;
			this.cssSelector = cssSelector;
			this.srcTemplateId = sTemp;
			this.dstTemplateId = dTemp;
			this.srcPageStat = sStat;
			this.dstPageStat = dStat;
			this.elementname = elementname;
			this.actionType = actionType;
			this.value = value;
		}

		public String getType() {
			return type;
		}

		public void setType(String type) {
			this.type = type;
		}

		public int getSrcPageId() {
			return srcPageId;
		}

		public void setSrcPageId(int srcPageId) {
			this.srcPageId = srcPageId;
		}

		public int getDstPageId() {
			return dstPageId;
		}

		public void setDstPageId(int dstPageId) {
			this.dstPageId = dstPageId;
		}

		public String getCssSelector() {
			return cssSelector;
		}

		public void setCssSelector(String cssSelector) {
			this.cssSelector = cssSelector;
		}

		public String getSid() {
			return sid;
		}

		public void setSid(String sid) {
			this.sid = sid;
		}

		public int getPageinstance() {
			return pageinstance;
		}

		public void setPageinstance(int pageinstance) {
			this.pageinstance = pageinstance;
		}

		public int getSrcTemplateId() {
			return srcTemplateId;
		}

		public void setSrcTemplateId(int srcTemplateId) {
			this.srcTemplateId = srcTemplateId;
		}

		public int getDstTemplateId() {
			return dstTemplateId;
		}

		public void setDstTemplateId(int dstTemplateId) {
			this.dstTemplateId = dstTemplateId;
		}

		public String getSrcPageStat() {
			return srcPageStat;
		}

		public void setSrcPageStat(String srcPageStat) {
			this.srcPageStat = srcPageStat;
		}

		public String getDstPageStat() {
			return dstPageStat;
		}

		public void setDstPageStat(String dstPageStat) {
			this.dstPageStat = dstPageStat;
		}

		public int getActionType() {
			return actionType;
		}

		public void setActionType(int actionType) {
			this.actionType = actionType;
		}

		public String getValue() {
			return value;
		}

		public void setValue(String value) {
			this.value = value;
		}
	}

	/**
	 * Walks one session in order, with the src* locals carrying the previous page and its last
	 * action. Example: pages A(actions a1,a2), B(no actions), C. A gets an entry transition from
	 * -2, a1 becomes a within-page edge, and a2 becomes the A to B output edge. B records nothing
	 * outgoing because it has no action, so C only gets an input entry. C, being last, gets an
	 * exit edge to -2.
	 */
	public void updateNavigationGraph(List<NetTest.Page> pagesLs) {
		
		
		PageNode srcpageNode = null;
		
		// -2 means there is no previous page, so the first page's transition is recorded as an
		// entry; the same value marks exit edges.
		int srcPageId = -2;	
		int srcPageInstance = -1;
		String srcActionid = null;
		String srcElementname = null;
		int srcTemplateId = -1;
		
		String srcpStat = null;
		
		int srcActionType = -1;
		String srcValue = null;
		
		String sid = null;
		
		int pageid;		
		
		if (pagesLs.size() == 0)
			return;
		
		int idx = 0;int updated = 0;
		
		try {
			while(idx < pagesLs.size()) {
				
				NetTest.Page page = pagesLs.get(idx);
				sid = page.sid;
				pageid = page.pageid;
				
				int pageidx = page.pageinstance;
				
				int templateId = page.templateId;
  			    String dpStat = page.pagestatelist;
				
				PageNode pageNode;
				String key = pageid + ":" +  templateId + ":" + dpStat;
				if (pageNodeList.containsKey(key)) {
					pageNode = pageNodeList.get(key);
				} 
				else {
					pageNode = null;
				}
				
				if (pageNode == null) {
					pageNode = new PageNode(pageid);
					
					pageNodeList.put(key, pageNode);
				}
				
				int i = 0;
				ActionInfo ai;
				
				// Built before the guard below because it is also stored in the current node's
				// input list, even when no output edge is recorded.
				ActionInfo transition = new ActionInfo(srcPageId, pageid, srcActionid, srcTemplateId, templateId, srcpStat, dpStat, srcElementname, srcActionType, srcValue);
			    
				// An output edge is recorded only when the previous page ended with an action.
				if (srcActionid != null && srcpageNode != null) {
					
					ai = getExistingActionInfo(srcpageNode.outputActionList, transition);
					
					if (ai == null) {
						ai = new ActionInfo(srcPageId, pageid, srcActionid, srcTemplateId, templateId, srcpStat, dpStat, srcElementname, srcActionType, srcValue);						
						srcpageNode.outputActionList.add(ai);
						updated = 1;
						ai.sid = sid;
						ai.pageinstance = srcPageInstance;
						ai.count = 1;
					} else {
						ai.count ++;
						String rmSid = null;
						// Keeps the earliest page instance as the edge's example. The displaced
						// sid is saved in rmSid so it goes into the duplicate list instead of the
						// new one.
						if (ai.pageinstance > srcPageInstance) {
							rmSid = ai.sid;
							ai.pageinstance = srcPageInstance;
							ai.sid = sid;
							updated = 1;
						}
						
						if (logDuplicateSID) {
							if (ai.duplicateSid == null)
								ai.duplicateSid = new ArrayList<String>();
							
							if (ai.duplicateSid.size() < ((maxDuplicateSids == 0)?5: maxDuplicateSids))
								ai.duplicateSid.add((rmSid == null)?sid: rmSid);
						}
					}
				}
				
				// Input lists keep one entry per distinct incoming transition, including the -2
				// entry, and no counts.
				if (getExistingActionInfo(pageNode.inputActionList, transition) == null) {
					pageNode.inputActionList.add(transition);
				}
				
				// Cleared so a page with no actions does not pass the previous page's action on to
				// the next transition.
				srcActionid = null;
				srcElementname = null;
				
				if (page.actions != null) {
					for (i = 0; i < page.actions.size(); i++) {
						NetTest.Action ainfo = page.actions.get(i);

						// The page's last action is treated as the one that caused navigation; all
						// earlier actions stay on the page.
						if (i == page.actions.size() - 1) {
							srcActionid = ainfo.id;
							srcElementname = ainfo.elementname;
							
							srcActionType = ainfo.getActionType();
							srcValue = ainfo.getValue();

						} else {
							ai = getExistingActionInfo(pageNode.withinPageActionList, pageid, pageid, ainfo.id);

							if (ai == null) {
								ai = new ActionInfo(pageid, pageid, ainfo.id, templateId, templateId, dpStat, dpStat, ainfo.elementname, ainfo.actionType, ainfo.value);
								ai.pageinstance = pageidx;
								updated = 1;
								ai.sid = sid;
								// The first sighting starts at 0, so a within-page action seen 3
								// times ends with count 2, while an output edge seen 3 times ends
								// with 3.
								ai.count = 0;
								if (pageNode.withinPageActionList == null)
									pageNode.withinPageActionList = new ArrayList<ActionInfo>();

								pageNode.withinPageActionList.add(ai);
							} else {
								ai.count++;
								// Unlike output edges, within-page edges keep the latest page
								// instance as their example.
								if (ai.pageinstance < pageidx) {

									ai.sid = sid;
									ai.pageinstance = pageidx;
									updated = 1;
								}

							}
						}
					}
				}
				
				// The final page gets an exit edge with destination -2 and a null selector,
				// counted like other output edges.
				if (idx == pagesLs.size() - 1) {
					
					ai = getExistingActionInfo(pageNode.outputActionList, pageid, -2, null);
					if (ai == null) {
						ai = new ActionInfo(pageid, -2, null, templateId, -1, dpStat, null, null, -1, null);
						ai.sid = sid; 
						ai.pageinstance = pageidx;
						ai.count = 1;
						updated = 1;
						
						pageNode.outputActionList.add(ai);
						
					} else {
						ai.count ++;
						if (ai.pageinstance > pageidx) {
							ai.pageinstance = pageidx;
							ai.sid = sid;
							updated = 1;
						}
					}
				}
				
				srcPageId = pageid;
				srcPageInstance = pageidx;
				srcTemplateId = templateId;
				srcpStat = dpStat;
				
				srcpageNode = pageNode;
				
				idx ++;
			}
			
			// Stored under the first page's sid; getSequenceFromSid later looks sessions up by the
			// sid saved on an edge, which comes from each page's sid field.
			if (updated == 1) {
				ArrayList<NetTest.Page> testCaseCandidateList = new ArrayList<NetTest.Page>();
				testCaseCandidateList.addAll(pagesLs);
				
				pagesList.put(pagesLs.get(0).sid, testCaseCandidateList);
			}
			
		} catch (Exception ex) {
			// Edges added before the exception stay in the graph, but the session is not stored in
			// pagesList.
			Log.tcgStackLog(className, "updateNavigationGraph", "Exception-", ex);
		}
	}
	
	
	private boolean validTransaction(String referrer, int navtype, String curURL, String preURL) {
		String curHost = null; String referrHost = null;
		String preurl = null;
		String referrerUrl = null;
		boolean valid = true;
		
		try {
			if (navtype == 2) 
				return false;
			 
			if (referrer == null)
				return false;
			
				
			if (curURL != null)
				curHost = curURL.split("/")[2];
			if (referrer != null)
				referrHost = referrer.split("/")[2];
			
			if (!(curHost.equals(referrHost)))
				valid = false;
			
				
			if (preURL != null)
				preurl = preURL.split("\\?")[0];
			 if (referrer != null)
				referrerUrl = referrer.split("\\?")[0];
			
			
			// With no previous URL the path check is skipped and only the host check applies.
			if (preurl != null)
			if (!(preurl.equals(referrerUrl)))
				valid = false;
			
			
		} catch (Exception e) {
			Log.tcgStackLog(className, "validTransaction", "Exception-", e);
		}
		
		return valid;
	}
	
	/**
	 * Returns one test case per distinct qualifying sequence. Output edges of each node come
	 * first, then its within-page edges, and node order follows HashMap iteration.
	 */
	public ArrayList<NetTest.TestCaseInfo> generateTestCaseInfo(NetTest topTest) {
		Log.tcgLog(className, "generateTestCaseInfo", "Method start" + new Gson().toJson(topTest));
		this.averagePageLoadTime=topTest.averagePageLoadTime;
		int minThreshold = 0;
		// A non-empty config value must parse as an int. Otherwise the threshold is the largest
		// output count divided by 100 and capped at 100: 2500 gives 25, 20000 gives 100, and
		// anything under 100 gives 0.
		if(!Config.getValue("nt.tci.regression.filter").equals("")){
			minThreshold=Integer.parseInt((Config.getValue("nt.tci.regression.filter")));
		}else{
			int maxWeight = getMaxWeight();
			
			if(Log.getTcgDebugLevel() > 2) Log.tcgLog(className, "generateTestCaseInfo", "getMaxWeight - " + maxWeight);
	    
			minThreshold = (maxWeight/100);
			if (minThreshold < 100)
				minThreshold = minThreshold;
			else {
				minThreshold = 100;
			}
		}
		if(Log.getTcgDebugLevel() > 2) Log.tcgLog(className, "generateTestCaseInfo", "minThreshold - " + minThreshold);
   
		ArrayList<NetTest.TestCaseInfo> testcaseList = new ArrayList<NetTest.TestCaseInfo>();

		// Hashes of sequence strings already emitted, shared by both edge loops, so a within-page
		// sequence equal to an earlier one is dropped too.
		List<Integer> seqHash_LS = new ArrayList<Integer>();
		
		try {
			for (Iterator<String> it = pageNodeList.keySet().iterator(); it.hasNext(); ) {
				String key = it.next();
				
				// The page id is the first segment of the node key; exit-only keys of -2 are
				// skipped.
				int pageid = Integer.parseInt(key.split(":")[0]);
				if(Log.getTcgDebugLevel() > 2) Log.tcgLog(className, "generateTestCaseInfo", "key pageid - " + pageid);
				       
				if (pageid == -2)
					continue;
				
				PageNode node = pageNodeList.get(key);
				
				if(Log.getTcgDebugLevel() > 2) Log.tcgLog(className, "generateTestCaseInfo", "node.outputActionList size => " + node.outputActionList.size() + " node - " + new Gson().toJson(node.outputActionList));
				       
				for(ActionInfo ainfo: node.outputActionList) {
					
					if(Log.getTcgDebugLevel() > 2) Log.tcgLog(className, "generateTestCaseInfo", "ainfo.dstPageI => " + ainfo.dstPageId + " ainfo.count - " + ainfo.count);
				       
					if (ainfo.dstPageId == -2)
						continue;
					
					// The comparison is strict: with a threshold of 25 an edge needs a count of at
					// least 26.
					if (ainfo.count > minThreshold) { 
						Log.tcgLog(className, "generateTestCaseInfo", "key pageid - alex ");
						   
						NetTest.TestCaseInfo tcinfo = new NetTest.TestCaseInfo();
						
						tcinfo.sequence = getSequence(ainfo);
						
						Log.tcgLog(className, "generateTestCaseInfo", "node.outputActionList size => " + node.outputActionList.size() + " tcinfo - " + tcinfo.sequence);
						String hashstr = "";
						for (NetTest.SeqInfo sinfo: tcinfo.sequence) {
							hashstr += getSequenceString(sinfo);
						}
						Log.tcgLog(className, "generateTestCaseInfo", "key pageid - alex morgan s for loop==> " + hashstr);
						   
						tcinfo.sequence_hash = hashstr.hashCode();
						Log.tcgLog(className, "generateTestCaseInfo", "key pageid - sequence hash for loop==> " + tcinfo.sequence_hash);   
						   
						//Check if same sequence already exists in list
						if (seqHash_LS.indexOf(tcinfo.sequence_hash) != -1) //already have same sequence, continue
							continue;
						
						seqHash_LS.add(tcinfo.sequence_hash);
						
						// Replays the stored session up to the edge's example instance; the time
						// it adds up is copied just below, then etime is reset for the next case.
						tcinfo.completeSequence = getSequenceFromSid(ainfo.sid, ainfo.cssSelector, ainfo.pageinstance);
						tcinfo.estimatedTime = this.etime;
						etime = 0;

						int[] singleTagId = topTest.assignSinglePageTag(tcinfo);
						int[] groupTagId = topTest.assignPageGroupTag(tcinfo);
						
						// Single-page tags come first, then group tags.
						int[] tags = new int[singleTagId.length + groupTagId.length];
						
						for (int i = 0; i < singleTagId.length; i ++)
							tags[i] = singleTagId[i];
						
						for (int i = 0; i < groupTagId.length; i ++)
							tags[i + singleTagId.length] = groupTagId[i];
						
						tcinfo.tags = tags;
						
						ArrayList<String> x = new ArrayList<String>();
						x.add( ainfo.sid + "_" + ainfo.pageinstance);
						tcinfo.sidList = x;
						tcinfo.duplicateSidList = ainfo.duplicateSid;
						// idx equals the case's position in testcaseList.
						tcinfo.idx = testcaseList.size();
						
						tcinfo.weight = ainfo.count;
						
						if (ainfo.count > minThreshold)
							testcaseList.add(tcinfo);
					}
				}
				
				// Within-page edges start and end on the same page, so their short sequence is
				// page, action, same page.
				for(ActionInfo ainfo: node.withinPageActionList) {
					
					if (ainfo.dstPageId == -2)
						continue;
					
					if (ainfo.count > minThreshold) {
						NetTest.TestCaseInfo tcinfo = new NetTest.TestCaseInfo();
						
						tcinfo.sequence = getSequence(ainfo);
						
						String hashstr = "";
						for (NetTest.SeqInfo sinfo: tcinfo.sequence) {
							hashstr += getSequenceString(sinfo);
						}
						
						tcinfo.sequence_hash = hashstr.hashCode();
						
						//Check if same sequence already exists in list
						if (seqHash_LS.indexOf(tcinfo.sequence_hash) != -1) //already have same sequence, continue
							continue;
						
						seqHash_LS.add(tcinfo.sequence_hash);
						
						tcinfo.completeSequence = getSequenceFromSid(ainfo.sid, ainfo.cssSelector, ainfo.pageinstance);
						tcinfo.estimatedTime = this.etime;
						etime = 0;

						int[] singleTagId = topTest.assignSinglePageTag(tcinfo);
						int[] groupTagId = topTest.assignPageGroupTag(tcinfo);
						
						int[] tags = new int[singleTagId.length + groupTagId.length];
						
						for (int i = 0; i < singleTagId.length; i ++)
							tags[i] = singleTagId[i];
						
						for (int i = 0; i < groupTagId.length; i ++)
							tags[i + singleTagId.length] = groupTagId[i];
						
						tcinfo.tags = tags;
						
						ArrayList<String> x = new ArrayList<String>();
						x.add( ainfo.sid + "_" + ainfo.pageinstance);
						tcinfo.sidList = x;
						tcinfo.duplicateSidList = ainfo.duplicateSid;
						tcinfo.idx = testcaseList.size();
						tcinfo.weight = ainfo.count;
						
						if (ainfo.count > minThreshold)
							testcaseList.add(tcinfo);
					}
				}
			}
		} catch (Exception ex) {
			Log.tcgStackLog(className, "generateTestCaseInfo", "Exception", ex);
		}		

		Log.tcgLog(className, "getSequenceString", "sid list=> " + new Gson().toJson(testcaseList));
		return testcaseList;
	}

	/**
	 * Page entries give name + state (if any) + templateId, so "Home", null, 3 gives "Home3".
	 * Other entries give the id (if any) followed by eventType when it is non-zero.
	 */
	public String getSequenceString(NetTest.SeqInfo info) {
		String hashstr = "";
		if(Log.getTcgDebugLevel() > 2) Log.tcgLog(className, "getSequenceString", "method starts ");
       
		if (info.type.equals("page")) {
			hashstr += info.name;
			hashstr += (info.pageStat != null)?info.pageStat: "";
			hashstr += info.templateId;
		} else {
			hashstr += (info.id != null?info.id: "");
			hashstr += (info.eventType != 0 )? info.eventType : "";
			
		}
		
		if(Log.getTcgDebugLevel() > 2) Log.tcgLog(className, "getSequenceString", "hashstr=> " + hashstr);
       
		return hashstr;
	}
	
	/**
	 * Rebuilds the path in the stored session, treating pageinstance as an index into it. Each
	 * earlier page adds a page entry plus every action with a non-null id. The page at
	 * pageinstance adds only its own entry and ends the walk. Each page adds its average load time
	 * to etime and each action adds 1000. An unknown sid returns an empty list.
	 */
	private ArrayList<NetTest.SeqInfo> getSequenceFromSid(String sid, String css, int pageinstance) {
		List<NetTest.Page> pagesLs;
		NetTest.Page page;
		String pgName;
		NetTest.SeqInfo sinfo;
		ArrayList<NetTest.SeqInfo> comp = new ArrayList<NetTest.SeqInfo>();
		if(Log.getTcgDebugLevel() > 3) Log.tcgLog(className, "getSequenceFromSid", "Method start");

		pagesLs = pagesList.get(sid);
		if (pagesLs == null)
			return comp; 
		if(Log.getTcgDebugLevel() > 3) Log.tcgLog(className, "getSequenceFromSid", "pagesLs size=> " + pagesLs.size());
		try {
			pageLoop:
			for (int i = 0; i < pagesLs.size() && i <= pageinstance; i ++) {
				page = pagesLs.get(i);
				// Pages missing from NVMetaData.pageMap are named "Others".
				pgName = (NVMetaData.pageMap.get(page.pageid) != null)? NVMetaData.pageMap.get(page.pageid).getName(): "Others";

				if (i == pageinstance) {
					sinfo = new NetTest.SeqInfo("page", pgName, null, page.templateId, page.pagestatelist);
					comp.add(sinfo);
					etime += averagePageLoadTime.get(page.pageid);
					break;
				}


				sinfo = new NetTest.SeqInfo("page", pgName, null, page.templateId, page.pagestatelist);
				comp.add(sinfo);
				etime += averagePageLoadTime.get(page.pageid);
				
				if (page.actions != null && page.actions.size() > 0) {
					for (int j = 0; j < page.actions.size(); j ++) {
						if (page.actions.get(j).id != null ) {
							sinfo = new NetTest.SeqInfo("action", null, page.actions.get(j).id, -1, null, page.getActions().get(j).getActionType(),page.getActions().get(j).getValue());
							comp.add(sinfo);
							etime += 1000;
						}
						
					
						// On the page just before pageinstance, the walk ends after the first
						// action whose selector matches css.
						if (i == pageinstance - 1 && isCsssEqual(page.actions.get(j).id, css))
							break pageLoop;
					}
				}
			}
		} catch (Exception ex) {
			// On any exception the entries collected so far are returned, and etime keeps what was
			// added.
			Log.tcgStackLog(className, "getSequenceFromSid", "", ex);
		}

		if(Log.getTcgDebugLevel() > 3) Log.tcgLog(className, "getSequenceFromSid", "comp=> " + comp);

		return comp;

	}

	/**
	 * Highest count among all output edges, exit edges included; within-page edges are ignored.
	 * Returns 0 for an empty graph.
	 */
	private int getMaxWeight() {
		
		if(Log.getTcgDebugLevel() > 3) Log.tcgLog(className, "getMaxWeight", "Method start");
		
		int max = 0;
		Log.tcgLog(className, "getMaxWeight", "pageNodeList" + new Gson().toJson(this.pageNodeList));
		try {
			for (Iterator<String> it = pageNodeList.keySet().iterator(); it.hasNext(); ) {
				String key = it.next();
				int pageid = Integer.parseInt(key.split(":")[0]);
				Log.tcgLog(className, "getMaxWeight", "pageNodeList" + pageid);
					   
				Log.tcgLog(className, "getMaxWeight", "pageNodeList" + pageid);
				PageNode node = pageNodeList.get(key);
				Log.tcgLog(className, "getSequence", "node" + new Gson().toJson(node));
				if (node != null) {
					for (ActionInfo ainfo: node.outputActionList) {
						if (ainfo.count > max) {
							max = ainfo.count;
						}
					}
				}
			}
		} catch (Exception ex) {
			Log.tcgStackLog(className, "getMaxWeight", "Exception", ex);
		}
		
		return max;
	}
	/**
	 * Three entries: the source page, the triggering action, and the destination page, with each
	 * unknown page named "Others".
	 */
	private ArrayList<NetTest.SeqInfo>  getSequence(ActionInfo info) {
		
		NetTest.SeqInfo sinfo;
		String pgName;
		ArrayList<NetTest.SeqInfo> seqList = new ArrayList<NetTest.SeqInfo>();
		Log.tcgLog(className, "getSequence", "method starts ");
		     
		pgName = (NVMetaData.pageMap.get(info.srcPageId) != null)? NVMetaData.pageMap.get(info.srcPageId).getName(): "Others";
		sinfo = new NetTest.SeqInfo("page", pgName, null, info.srcTemplateId, info.srcPageStat, null);
		seqList.add(sinfo);

		sinfo = new NetTest.SeqInfo("action", info.elementname, info.cssSelector, -1, null, info.actionType,info.value);
		seqList.add(sinfo);

		pgName = (NVMetaData.pageMap.get(info.dstPageId) != null)? NVMetaData.pageMap.get(info.dstPageId).getName(): "Others";
		sinfo = new NetTest.SeqInfo("page", pgName, null, info.dstTemplateId, info.dstPageStat, null);
		seqList.add(sinfo);

		Log.tcgLog(className, "getSequence", "seqList size " + seqList.size());

		return seqList;
	}
		
	// Selectors match segment by segment; up to three differing :nth-child segments are tolerated.
	public boolean isCsssEqual(String s1, String s2) {

		// Either argument null gives false, so two null selectors are unequal here;
		// getExistingActionInfo checks the both-null case itself. Segments are split on ">" and
		// trimmed, so "div > ul:nth-child(2) > a" equals "div>ul:nth-child(5)>a".
		if (s1 != null && s2 != null) {
			String parts1[] = s1.split(">");
			String parts2[] = s2.split(">");

			if (parts1.length != parts2.length)
				return false;

			int nthChild = 0;
			for (int i = 0; i < parts1.length; i++) {
				String splts1 = parts1[i].trim();
				String splts2 = parts2[i].trim();

				// Only s1's segment is checked for :nth-child, so a differing segment where only
				// s2 has it fails at once.
				if (splts1.contains(":nth-child")) {

					if (!splts1.equals(splts2))
						if (nthChild++ > 2)
							return false;
				}

				else if (!splts1.equals(splts2))
					return false;
			}

			return true;
		}

		return false;
	}
	
	/**
	 * Keeps the pages up to the first invalid transition, always including the first page. Lists
	 * of size 0 or 1, and null, are returned unchanged. Each page is checked against its referrer
	 * and the previous page's URL.
	 */
	public List<NetTest.Page> validateSidTransaction(List<NetTest.Page> pagesLs) {
		
		if(pagesLs == null || pagesLs.size() <= 1) {
			return pagesLs;
		}
		String preURL = null;
		List<NetTest.Page> tempList = new ArrayList<NetTest.Page>();
		try {
			for (int i = 0; i < pagesLs.size(); i ++) {
				NetTest.Page page = pagesLs.get(i);
				
				String curURL = page.url;
				
				if (i == 0) {
					tempList.add(page);
					preURL = curURL;
					continue;
				} 
				
				boolean valid = validTransaction(page.referrer, page.navtype, curURL, preURL);
				
				if (valid) {
					tempList.add(page);
				} else {
					if (valid == false) 
						break;
				}
				
				preURL = curURL;
			} 
		} catch (Exception e) {
			Log.tcgStackLog(className, "validateSidTransaction", "Exception-", e);
		}
		
		return tempList;
	}
}
