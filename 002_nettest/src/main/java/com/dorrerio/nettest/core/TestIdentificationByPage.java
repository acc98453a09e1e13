package com.dorrerio.nettest.core;

import com.dorrerio.nettest.util.Config;
import com.dorrerio.nettest.util.Log;
import com.dorrerio.nettest.util.NVMetaData;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

/**
 * Builds a page navigation graph from the page lists of sids and turns its heavier edges into test
 * cases. The graph and the stored page lists grow with every call to updateNavigationGraph and are
 * never cleared here.
 */
public class TestIdentificationByPage {

	private String className = "TestIdentificationByPage";
	// nodes which are identified on PageId
	private HashMap<String/*pageid:template id:page state*/, PageNode> pageNodeList = new HashMap<String, PageNode> ();// node will contain array list of inputs,outputs for a page

	//for test cases weight
	boolean logDuplicateSID = false;
	int maxDuplicateSids = 0;
	/**
	 * Running estimated time in ms that getSequenceFromSid adds to; generateTestCaseInfo copies it
	 * into a test case and resets it to 0.
	 */
	long etime = 0;
	HashMap<Integer,Long> averagePageLoadTime;

	//for sequence of page and action list
	HashMap<String,List<NetTest.Page>> pagesList = new HashMap<String,List<NetTest.Page>>(); // this keeps a map from sid to list of pages. For sid, this is a list of pages

	HashMap<String,HashMap<String, Boolean>> idPatternMap = null; // this is the map of pattern map
	
	//to check whether element is already visited or not
	private ActionInfo getExistingActionInfo(ArrayList<ActionInfo> alist, int src, int dst, String id /*handle null*/)
	{
		for(ActionInfo ainfo : alist)
		{
			//we are again checking for null, because for exit node cssSelector will be null, in that case we dont wanna compare it, means both are not null
			//or both are null 
			if((ainfo.srcPageId == src) && (ainfo.dstPageId == dst) && ( ((ainfo.cssSelector == null) && (id == null)) || (ainfo.cssSelector != null && id != null && isCsssEqual(ainfo.cssSelector, id))))
				return ainfo;
		}
		return null;
	}

	/*
	 * Check actionInfo is already present or not in the list
	 *
	 */
	private ActionInfo getExistingActionInfo(ArrayList<ActionInfo> alist, ActionInfo actionInfo) 
	{
		for(ActionInfo ainfo : alist)
		{
			// Same rule as the overload above: null matches only null, and non-null selectors use
			// the tolerant isCsssEqual.
			if((ainfo.srcPageId == actionInfo.srcPageId) && (ainfo.dstPageId == actionInfo.dstPageId) && ( ((ainfo.cssSelector == null) && (actionInfo.cssSelector == null)) || (ainfo.cssSelector != null && actionInfo.cssSelector != null && isCsssEqual(ainfo.cssSelector, actionInfo.cssSelector))))
				return ainfo;
		}
		return null;
	}

	/**
	 * do mapping of input elements with output elements and create the graph,
	 * page to page mapping created here
	 * creating a edges of graph (src->node, action(id/mouseClick..)->action node, action->dst)
	 * @param pagesLs PageIdTransaction list of a sid to find the page flow
	 */
	public void updateNavigationGraph(List<NetTest.Page> pagesLs) // This is page id transaction ls
	{
		NetTest.Page page;
		PageNode pnode = null; // for finding identity of current page
		PageNode srcPnode = null; // for finding identity of parent page

		// srcPageId starts at -2, the exit node id, so the first page's input edge has source -2.
		// lastId starts null, so no output edge is added before the first page.
		int srcPageId = -2, pageInstance = -1,  srcTemplateId = -1, srcPageInstance = -1;
		String sid=null,  pagestatelist=null, srcPageStat = null, actionValue=null, lastName=null, lastId=null;
		int pageid, templateId=-1, lastActionType=-1, flag = 0;

		// An empty list returns here, so pagesLs.get(0) further down always has an element.
		if(pagesLs.size() == 0) // this check is for zero size of list
			return;

		try{
			for(int i=0; i<pagesLs.size(); i++)
			{
				page = pagesLs.get(i);
				sid = page.sid;
				pageid = page.pageid;
				pageInstance = page.pageinstance;
				templateId = page.templateId;
				pagestatelist = page.pagestatelist;

				pnode = null;
				//find pnode if it is part of graph
				String key = pageid+":"+templateId+":"+pagestatelist;
				if (pageNodeList.containsKey(key))
					pnode = pageNodeList.get(key);

				if(pnode == null) // if node is not a part of graph create new node
				{
					pnode = new PageNode(pageid);
					pageNodeList.put(key, pnode);
				}

				// This object goes only to the current page's input list. The parent's output list
				// gets its own copy below, so counts raised on the output edge do not show on the
				// input edge.
				ActionInfo ainfo = new ActionInfo(srcPageId, pageid, lastId, srcTemplateId, templateId, srcPageStat, pagestatelist, lastName, lastActionType, actionValue);// creating transition info

				//To handle case for first page node when both src and dst are same
				if (lastId != null && srcPnode != null)
				{
					//Note- get existing transaction info from list checking already present or not on basis of src, dst, id
					ActionInfo ainfo1 = getExistingActionInfo(srcPnode.getOutputActionList(), ainfo);

					if( ainfo1 == null ) // if input action not present in output of parent then add ainfo present
					{
						ainfo1 = new ActionInfo(srcPageId, pageid, lastId, srcTemplateId, templateId, srcPageStat, pagestatelist, lastName, lastActionType, actionValue);
						srcPnode.getOutputActionList().add(ainfo1);
						flag = 1; // if new action added then the pages of this sid are stored
						ainfo1.setSid(sid);
						ainfo1.setPageinstance(srcPageInstance);
						ainfo1.count = 1;
					} else {
						//if already present then increasing count of it
						ainfo1.count += 1;

						String prevSid = null;

						// The output edge keeps the sid with the lowest source page instance. When
						// a lower one arrives, the replaced sid is the one recorded as a duplicate
						// below.
						if(ainfo1.getPageinstance() > srcPageInstance)
						{
							prevSid = ainfo1.getSid();
							ainfo1.setPageinstance(srcPageInstance);
							ainfo1.setSid(sid);

							flag = 1;
						}

						//To map action to all sids on which it occurs
						if(logDuplicateSID)
						{
							if(ainfo1.duplicateSid == null)
								ainfo1.duplicateSid = new ArrayList<String>();
							// With maxDuplicateSids at 0 the cap is 5; once the list is full,
							// further sids are not recorded.
							if(ainfo1.duplicateSid.size() < (maxDuplicateSids == 0 ? 5 : maxDuplicateSids))//we are keeping max 5 sids by default
							{
								if(prevSid == null)
									ainfo1.duplicateSid.add(sid);
								else
									ainfo1.duplicateSid.add(prevSid);
							}
						}
					}
				}

				//Note - If Element is not visited before, then add ainfo transaction info to current pnode
				if( getExistingActionInfo(pnode.getInputActionList(), ainfo) == null)
					pnode.getInputActionList().add(ainfo);

				//For handling across page transition
				lastId = null;
				lastName = null;
				// current page becomes the parent of the next page
				srcPnode = pnode; // For checking identity of parent

				//Note - For checking identity of parent acc to new identifier, eg. last elemnet+ page start page+ parent node stat.
				srcPageId = pageid; // last page id
				srcTemplateId = templateId;

				srcPageStat = pagestatelist; // last page stat for parent
				srcPageInstance = pageInstance;

				//For within pages transition
				if(page.actions != null)
				{
					for(int j=0; j<page.actions.size(); j++)
					{
						NetTest.Action actionObj = page.actions.get(j);

						// The last action on a page leads to the next page, so it becomes the
						// action of the next iteration's output edge instead of a within-page
						// edge.
						if(j == page.actions.size() - 1) // last action of the page leads to the next page, so it is kept for the next transition
						{
							lastId = actionObj.id;
							lastName = actionObj.elementname;
							lastActionType = actionObj.getActionType();
							actionValue = actionObj.getValue();
						}
						else // means it is within page
						{
							//Note-get existing within page actionObj from graph, if already present then direct update page or if current graph node does not contain actionObj then adding actionObj and updating page
							ActionInfo wactionInfo = getExistingActionInfo(pnode.getWithinPageActionList(), pageid, pageid, actionObj.id);
							if( wactionInfo == null )
							{
								wactionInfo = new ActionInfo(pageid, pageid, actionObj.id, templateId, templateId, pagestatelist, pagestatelist, actionObj.elementname, actionObj.actionType, actionObj.value);
								wactionInfo.setPageinstance(pageInstance);
								flag = 1; // pages of this sid are stored
								wactionInfo.setSid(sid);
								// Within-page edges start at count 0, while output and exit edges
								// start at 1. A within-page action seen only once therefore never
								// passes even a threshold of 0.
								wactionInfo.count = 0;

								if(pnode.getWithinPageActionList() == null)
									pnode.setWithinPageActionList(new ArrayList<ActionInfo>());

								pnode.getWithinPageActionList().add(wactionInfo);
							} else {
								//increasing count and updating page instance
								wactionInfo.count += 1;
								// Within-page edges keep the opposite representative from output
								// edges: the sid with the highest page instance.
								if(wactionInfo.getPageinstance() < pageInstance)
								{
									wactionInfo.setSid(sid);
									wactionInfo.setPageinstance(pageInstance);

									flag = 1;
								}
							}
						}
					}
				}

				//for last page if not present then add <pageid, -2>
				if(i == pagesLs.size() - 1)
				{
					ActionInfo ainfo1 = getExistingActionInfo(pnode.getOutputActionList(), pageid, -2, null);
					if( ainfo1 == null )
					{
						ainfo1 = new ActionInfo(pageid, -2/*ExitNode*/, null, templateId, -1, pagestatelist, null, null, -1, null);
						ainfo1.setSid(sid);
						ainfo1.setPageinstance(pageInstance);
						ainfo1.count = 1;
						flag = 1;
						pnode.getOutputActionList().add(ainfo1);
					} else {
						ainfo1.count += 1;
						if(ainfo1.getPageinstance() > pageInstance)
						{
							ainfo1.setPageinstance(pageInstance);
							ainfo1.setSid(sid);
							flag = 1;
						}
					}
				}
			}

			// flag is set only when some edge was created or took this sid as its representative.
			// Only then is a copy of the page list stored under the first page's sid, which is
			// where getSequenceFromSid looks it up.
			if(flag == 1)
			{
				List<NetTest.Page> ls = new ArrayList<NetTest.Page>();
				ls.addAll(pagesLs);

				pagesList.put(pagesLs.get(0).sid, ls); // NOTE-In List we also take  all pages, to show sq on desktop for this page state also.
			}
		}catch(Exception ex) {
			Log.tcgStackLog(className, "updateNavigationGraph", "Exception-",ex);
		}
	}

	//	this method checks whether a transition from the previous page to the current one is valid
	private boolean validTransaction(String referer, int navtype, String url, String lastUrl)
	{
		boolean result = true;
		String[] hostSplitCurrent = null, hostSplitPrev = null, paramSplitCurr = null, paramSplitPrev = null;
		
		try
		{
			// navtype 2 or a missing referer rejects the page before any URL is compared.
			if(navtype == 2 || referer == null)//_ps no page can be formed without referer and if current page is old then we also ignore it
				return false;
			
			if(url != null)
				hostSplitCurrent = url.split("/");
			
			if(referer != null)
				hostSplitPrev = referer.split("/"); // here we are not worrying about https
			
			if(!hostSplitCurrent[2].equals(hostSplitPrev[2])) 
				result = false;
			
			if(lastUrl != null)
				paramSplitCurr = lastUrl.split("\\?"); 
			
			if(referer != null)
				paramSplitPrev = referer.split("\\?"); 
			
			if(paramSplitCurr != null && !paramSplitCurr[0].equals(paramSplitPrev[0]))// part before the query string of referer has to match the previous url
				result = false;
		}
		catch(Exception ex) {
			Log.tcgStackLog(className, "validTransaction", "Exception-",ex);
		}

		return result;
	}

	/**
	 * Traverses the graph and creates a test case for every output and within page edge
	 * whose weight is above the threshold
	 * @return list of test cases
	 */
	public ArrayList<NetTest.TestCaseInfo> generateTestCaseInfo(NetTest test)
	{
		if(Log.getTcgDebugLevel() > 3)
			Log.tcgLog(className, "generateTestCaseInfo", "Method start");
		
		averagePageLoadTime = test.averagePageLoadTime;

		int max = 0, min = 0;

		//if user had given a specific filter of weight then apply that
		if(!Config.getValue("nt.tci.regression.filter").equals("")) //this func is used if we want to put apply some specific filter
			min = Integer.parseInt(Config.getValue("nt.tci.regression.filter")); 
		else
		{
			max = getMaxWeight();
			
			if(Log.getTcgDebugLevel() > 2)
				Log.tcgLog(className, "generateTestCaseInfo", "getMaxWeight - " + max);

			// The threshold is 1% of the heaviest output edge. A max of 2500 gives 25, 50000 gives
			// 500 which is capped to 100, and any max under 100 gives 0, so an edge with count 1
			// passes.
			min = (max/100);

			//threshold is capped at 100
			if(min > 100)
				min = 100;
		}

		if(Log.getTcgDebugLevel() > 2)
			Log.tcgLog(className, "generateTestCaseInfo", "minThreshold - " + min);

		//for taking accumulated test case list
		ArrayList<NetTest.TestCaseInfo> testCaseLs = new ArrayList<NetTest.TestCaseInfo>();
		
		List<Integer> tmpLs = new ArrayList<Integer>();//hashes of sequences already taken as test case
		PageNode pnode = null;
		
		try
		{
			Iterator<String> it = pageNodeList.keySet().iterator();
			int pageid, dstPageId;

			while(it.hasNext())
			{
				String key = it.next();
				//we aim at covering output edge for every node
				pageid = Integer.parseInt(key.split(":")[0]);//get pageid from key-pageid+template id +state list
				if(Log.getTcgDebugLevel() > 2)
					Log.tcgLog(className, "generateTestCaseInfo", "key pageid - " + pageid);

				if(pageid == -2/*ExitNode*/)
					continue;

				pnode = pageNodeList.get(key); //get node from key
				if(Log.getTcgDebugLevel() > 2)
					Log.tcgLog(className, "generateTestCaseInfo", "node.outputActionList size => " + pnode.getOutputActionList().size() + " node - " + pnode.getOutputActionList());

				for(ActionInfo ainfo : pnode.getOutputActionList())
				{
					NetTest.TestCaseInfo tcinfo=null;

					if(Log.getTcgDebugLevel() > 2)
						Log.tcgLog(className, "generateTestCaseInfo", "ainfo.dstPageI => " + ainfo.dstPageId + " ainfo.count - " + ainfo.count);

					//For edges which are pointing to exitnode
					dstPageId = ainfo.dstPageId;
					if(dstPageId == -2)
						continue;

					// An edge must be strictly above the threshold to become a test case.
					if(ainfo.count > min) // here to filter the weight
					{
						//first destination
						tcinfo = new NetTest.TestCaseInfo();

						tcinfo.sequence = getSequence(ainfo);
						String hashstr = "";
						for(NetTest.SeqInfo seqInfo : tcinfo.sequence) // if test case has page _ action id _ then make a sequence as hash
							hashstr += getSequenceString(seqInfo);
						tcinfo.sequence_hash = hashstr.hashCode();
						
						// Sequences are compared by the hashCode of their concatenated strings, so
						// equal strings or equal hashes yield a single test case. Which edge wins
						// follows HashMap key order, with output edges handled before within-page
						// edges for each node.
						if(tmpLs.indexOf(tcinfo.sequence_hash) != -1)//to check if sequence is already present then we dont entertain it
							continue;
						
						tmpLs.add(tcinfo.sequence_hash);
						// getSequenceFromSid adds to etime, so it must run right before etime is
						// copied and reset. Moving it after these lines would give a test case the
						// time of the previous one.
						tcinfo.completeSequence = getSequenceFromSid(ainfo.sid, ainfo.cssSelector, ainfo.pageinstance);
						tcinfo.estimatedTime = etime;//for this case we are supplying etime as estimation time
						etime = 0;
						
						//assigns tags based on pages
						int len = 0;
						int[] tags = test.assignSinglePageTag(tcinfo);
						int[] groupTags = test.assignPageGroupTag(tcinfo);
						
						//once got all tags, have to combine all of these
						int[] cmbTags = new int[tags.length + groupTags.length];
						for(int i=0; i<tags.length;i++)
							cmbTags[i] = tags[i];
						
						for(int i=0; i<groupTags.length;i++)
							cmbTags[i+ tags.length] = groupTags[i];

						tcinfo.tags = cmbTags; 
						
						ArrayList<String> slist = new ArrayList<String>();
						slist.add(ainfo.sid+"_"+ainfo.pageinstance);//sid along with page instance to say after which page last action recorded.
						tcinfo.sidList = slist;
						tcinfo.duplicateSidList = ainfo.duplicateSid;

						// idx equals the test case's position in testCaseLs, because it is set
						// just before the add.
						tcinfo.idx = testCaseLs.size();//we let length of list as ID

						//weight of edge as we are getting by counting itself.
						tcinfo.weight = ainfo.count;

						if(ainfo.count > min)
							testCaseLs.add(tcinfo); // here we are adding test info to testcase list
					}
				}

				for(ActionInfo ainfo : pnode.getWithinPageActionList())
				{
					NetTest.TestCaseInfo tcinfo1=null;

					//For edges which are pointing to exitnode
					if(ainfo.dstPageId == -2)
						continue;

					if(ainfo.count > min) // here to filter the weight
					{
						//first destination
						tcinfo1 = new NetTest.TestCaseInfo();

						tcinfo1.sequence = getSequence(ainfo);
						String hashstr = "";

						for(NetTest.SeqInfo seqInfo : tcinfo1.sequence) // if test case has page _ action id _ then make a sequence as hash
							hashstr += getSequenceString(seqInfo);

						tcinfo1.sequence_hash = hashstr.hashCode(); // here we are setting hash value

						if(tmpLs.indexOf(tcinfo1.sequence_hash) != -1)//to check if sequence is already present then we dont entertain it
							continue;
						
						tmpLs.add(tcinfo1.sequence_hash);
						
						// Same ordering as for output edges: the etime read below comes from this
						// call.
						tcinfo1.completeSequence = getSequenceFromSid(ainfo.sid, ainfo.cssSelector, ainfo.pageinstance);
						tcinfo1.estimatedTime = etime;//for this case we are supplying etime as estimation time
						etime = 0;
						
						//assigns tags based on pages
						int len = 0;
						int[] tags = test.assignSinglePageTag(tcinfo1);
						int[] groupTags = test.assignPageGroupTag(tcinfo1);
						
						//once got all tags, have to combine all of these
						int[] cmbTags = new int[tags.length + groupTags.length];
						for(int i=0; i<tags.length;i++)
							cmbTags[i] = tags[i];
						
						for(int i=0; i<groupTags.length;i++)
							cmbTags[i+ tags.length] = groupTags[i];

						tcinfo1.tags = cmbTags;

						ArrayList<String> slist = new ArrayList<String>();
						slist.add(ainfo.sid + "_" + ainfo.pageinstance); //sid along with page instance to say after which page last action recorded.
						tcinfo1.sidList = slist;
						tcinfo1.duplicateSidList = ainfo.duplicateSid;

						tcinfo1.idx = testCaseLs.size();//we let length of list as ID

						//weight of edge as we are getting by counting itself.
						tcinfo1.weight = ainfo.count;

						if(ainfo.count > min)
							testCaseLs.add(tcinfo1); // here we are adding test info to testcase list
					}
				}
			}
		}catch(Exception ex) {
			Log.tcgStackLog(className, "generateTestCaseInfo", "Exception", ex);
		}

		return testCaseLs;
	}

	//this function will return a sequence as a string, which will be in format of page1.stat.temple.id_action(.  .  .)
	public String getSequenceString(NetTest.SeqInfo seqlsInfo)
	{
		String hashstr = "";

		if(Log.getTcgDebugLevel() > 2)
			Log.tcgLog(className, "getSequenceString", "method starts ");
		// Pieces are joined without separators. A page named "Home" with a null state and template
		// 3 gives "Home3", and an action with event type 0 contributes only its id.
		if(seqlsInfo.type.equals("page")) // here we will be using page name, so for same trancation of two pages if there name are different then sequence can change
		{
			hashstr += seqlsInfo.name;//we will be appending elements of sequence string

			if(seqlsInfo.pageStat != null)
				hashstr += seqlsInfo.pageStat;

			hashstr += seqlsInfo.templateId; // here we are putting template id, so that page having same name but different temp id we can know there are different.
		}
		else
		{
			if(seqlsInfo.id != null)
				hashstr += seqlsInfo.id;

			if(seqlsInfo.eventType != 0)
				hashstr += seqlsInfo.eventType;
		}

		if(Log.getTcgDebugLevel() > 2)
			Log.tcgLog(className, "getSequenceString", "hashstr=> " + hashstr);

		return hashstr;
	}

	/**
	 * Rebuilds the path of a stored sid as a list of pages and actions, using pageInstance as an
	 * index into that sid's page list. An unknown sid gives an empty list. Each page adds its
	 * average load time to etime, and each action adds 1000 ms.
	 */
	private ArrayList<NetTest.SeqInfo> getSequenceFromSid(String sid, String id, int pageInstance)
	{
		if(Log.getTcgDebugLevel() > 3)
			Log.tcgLog(className, "getSequenceFromSid", "Method start");
		
		//to get sequence from sid
		ArrayList<NetTest.SeqInfo> comp = new ArrayList<NetTest.SeqInfo>();
		
		List<NetTest.Page> pagesLs = pagesList.get(sid);

		if(pagesLs == null)
			return comp;

		if(Log.getTcgDebugLevel() > 3)
			Log.tcgLog(className, "getSequenceFromSid", "pagesLs size=> " + pagesLs.size());

		try{
			NetTest.Page p;
			String pageName;

			//pages loop
			pagesLoop:
			for(int i=0; i<pagesLs.size() && i<=pageInstance; i++)
			{
				p = pagesLs.get(i);

				pageName = NVMetaData.pageMap.get(p.pageid) != null? NVMetaData.pageMap.get(p.pageid).getName() : "Others"; // here if no page found then page name Others otherwise name

				//here we are not adding actions of same page,  page loop
				if(i == pageInstance) // but on last page to see exact state of element then this comparison will made
				{
					//If we are on current page then only page name, if we have id during search then it will be included in action. This page will contain all before ids.
					comp.add(new NetTest.SeqInfo("page",pageName, null, p.templateId, p.pagestatelist));
					// A page id missing from averagePageLoadTime throws on unboxing. The exception
					// is logged and the sequence built so far is returned.
					etime = (Long)etime + averagePageLoadTime.get(p.pageid); // average load time of the page
					break;
				}

				//To add page name with state
				comp.add(new NetTest.SeqInfo("page",pageName, null, p.templateId, p.pagestatelist));
				etime = (Long)etime + averagePageLoadTime.get(p.pageid); // average load time of the page

				if(p.actions == null ||  p.actions.size() <= 0) // Quite impossible that we are coming at this page but actions are zero
					continue;

				//actions loop
				for(int j=0; j<p.actions.size(); j++)
				{
					// Actions with a null id are neither added nor timed, and since isCsssEqual
					// rejects null they can never end the sequence either.
					if(p.actions.get(j).id != null) //it is possible that we are forcefully having id null for to make a visual difference on node of graph
					{
						comp.add(new NetTest.SeqInfo("action",null, p.actions.get(j).id, -1, null, ((NetTest.Action) p.getActions().get(j)).getActionType(), ((NetTest.Action) p.getActions().get(j)).getValue()));

						etime = (Long)etime + 1000; // each action is estimated as 1000 msec
					}

					//sequence ends at the matching action on the page before the given page instance
					if(i == pageInstance - 1 &&  isCsssEqual(p.actions.get(j).id, id))
						break pagesLoop;
				}
			}
		}
		catch(Exception ex) {
			Log.tcgStackLog(className, "getSequenceFromSid", "",ex);
		}
		
		if(Log.getTcgDebugLevel() > 3)
			Log.tcgLog(className, "getSequenceFromSid", "comp=> " + comp);
		
		return comp; // returning object array of pageids and actionids
	}

	/**
	 * Only output edges count toward the maximum, exit edges included, while within-page edges are
	 * ignored. An empty graph gives 0.
	 */
	private int getMaxWeight()
	{
		if(Log.getTcgDebugLevel() > 3)
			Log.tcgLog(className, "getMaxWeight", "Method start");
		
		int max = 0;
		PageNode pnode;
		
		try{
			Iterator<String> it = pageNodeList.keySet().iterator();

			while(it.hasNext())
			{
				String key = it.next();

				pnode = pageNodeList.get(key);

				if(pnode == null)
					continue;

				for(ActionInfo ainfo : pnode.getOutputActionList()) // here we are taking max at all nodes acitonlist
					if(ainfo.count > max)
						max = ainfo.count;
			}
		}catch(Exception ex) {
			Log.tcgStackLog(className, "getMaxWeight", "Exception", ex);
		}
		return max;
	}


	// builds the sequence source page, action, destination page of an edge
	private ArrayList<NetTest.SeqInfo> getSequence(ActionInfo ainfo)
	{
		if(Log.getTcgDebugLevel() > 2)
			Log.tcgLog(className, "getSequence", "method starts ");
		
		ArrayList<NetTest.SeqInfo> seqList = new ArrayList<NetTest.SeqInfo>();

		// Page ids not found in NVMetaData.pageMap appear as "Others". The result is always three
		// entries: source page, action, destination page.
		String pageName = NVMetaData.pageMap.get(ainfo.srcPageId) != null? NVMetaData.pageMap.get(ainfo.srcPageId).getName() : "Others"; // page name from meta data, Others if not found

		seqList.add(new NetTest.SeqInfo("page",pageName, null, ainfo.srcTemplateId, ainfo.srcPageStat, null));
		seqList.add(new NetTest.SeqInfo("action",ainfo.elementname, ainfo.cssSelector, -1, null, ainfo.actionType, ainfo.value));

		//to print page name in its original form
		pageName = NVMetaData.pageMap.get(ainfo.dstPageId) != null? NVMetaData.pageMap.get(ainfo.dstPageId).getName() : "Others";
		seqList.add(new NetTest.SeqInfo("page",pageName, null, ainfo.dstTemplateId, ainfo.dstPageStat, null));
		
		if(Log.getTcgDebugLevel() > 2)
			Log.tcgLog(className, "getSequence", "seqList size " + seqList.size());

		return seqList; // returning object array of pageids and actionids
	}

	/*******************************************************START GENERAL ACTION LOGIC-NEW**********************************************************/
	public class PageNode
	{
		static final short PAGE 	= 0; // represents that the element cause page transition
		static final short ACTION 	= 1; // represents that element is action type

		short type = PAGE; // to represent node as page specific
		int pageid, templateId;
		String pagename, cssSelector;
		int pageDepth, exitCount; // exit count represents number of exits corresponding to this depth
		List<String> sidList; // this is list of sids, which have this type of node/page

		// for finding complex transition of action id on same page and multiple output of page on take action
		ArrayList<ActionInfo> inputActionList = null; // list of action info which ends in this page
		ArrayList<ActionInfo> outputActionList = null; // list of action info which starts from this page
		ArrayList<ActionInfo> withinPageActionList ; // list of action info which stays on this page

		//To handle pagewise input output action node
		public PageNode(int pageid)
		{
			this.type = PAGE; // it represents that is is page node
			this.pageid = pageid; // initializing page id
			inputActionList = new ArrayList<ActionInfo>();
			outputActionList = new ArrayList<ActionInfo>();
			withinPageActionList = new ArrayList<ActionInfo>();
		}

		/**
		 * Only the pageid constructor creates the three action lists; with this constructor they
		 * stay null.
		 */
		public PageNode(short type, int pageid, String cssSelector)
		{
			this.type = type;
			this.pageid = pageid;

			if(this.type == ACTION)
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
	 * An edge of the graph from srcPageId to dstPageId. A dstPageId of -2 marks the exit node, and
	 * a srcPageId of -2 marks the first page of a sid. count is the number of times the edge was
	 * seen, and sid with pageinstance names one representative occurrence.
	 */
	public class ActionInfo
	{
		// kind of edge: input/output/within page
		String type;
		String cssSelector;
		int srcPageId, dstPageId, pageinstance; // page instance to get out sorted sid from list
		int count=0; // count/weight of every edge
		String sid;
		List<String> duplicateSid; // this is to save duplicate sid
		int srcTemplateId, dstTemplateId;
		String srcPageStat, dstPageStat, elementname, value, attr;
		int actionType; 

		public ActionInfo(int srcPageId, int dstPageId, String cssSelector, int srcTemplateId, int dstTemplateId, String srcPageStat, String dstPageStat, String elementname, int actionType, String value) {
			this.srcPageId = srcPageId;
			this.dstPageId = dstPageId;
			this.cssSelector = cssSelector;
			this.srcTemplateId = srcTemplateId;
			this.dstTemplateId = dstTemplateId;
			this.srcPageStat = srcPageStat;
			this.dstPageStat = dstPageStat;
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

	// compares css selectors part by part, a few differing nth-child parts are tolerated
	public boolean isCsssEqual(String css1, String css2)
	{
		// Two null selectors are unequal here, so callers that want null to match null test that
		// case themselves.
		if(css1 == null || css2 == null)
			return false;

		String[] css1Arr = css1.split(">");
		String[] css2Arr = css2.split(">");

		String key1, key2;
		short count = 0;

		// Selectors are split on ">", so "#a>#b" and "#a>#b>#c" have 2 and 3 parts and never
		// match.
		if(css1Arr.length != css2Arr.length) // selectors of different depth never match
			return false;

		for(int i=0; i<css1Arr.length; i++)
		{
			key1 = css1Arr[i].trim();
			key2 = css2Arr[i].trim();

			// Only key1 is checked for ":nth-child". If only key2 has it, the two parts must be
			// exactly equal.
			if(key1.contains(":nth-child"))//contains is taken as same child can be in any pattern like "#a1>#a2:nth-child(2)"
			{
				// count++ is read before the increment, so three differing nth-child parts pass
				// and the fourth returns false: the values 0, 1 and 2 pass, and 3 > 2 fails.
				if(!key1.equals(key2)) // then increase counter
					if(count++ > 2) // too many differing nth-child parts, selectors are taken as different
						return false;
			}
			else if(!key1.equals(key2))
				return false;
		}

		return true;
	}

	/**
	 * Keeps pages in order up to the first rejected transition, and later pages are dropped even
	 * if they would pass. A null or one-page list is returned as given rather than copied.
	 */
	public List<NetTest.Page> validateSidTransaction(List<NetTest.Page> pages)
	{
		if(pages == null || pages.size() <= 1 )
			return pages;
		
		String prevUrl = null;
		int navtype = 0;
		boolean trans;
		List<NetTest.Page> validPages = new ArrayList<NetTest.Page>();
		
		try{
			for(int i=0; i<pages.size(); i++)
			{
				NetTest.Page page = pages.get(i);
				String url = page.url;
				
				if(i == 0){ // first page is always taken
					validPages.add(page);
					prevUrl = url;
					continue;
				}
				
				trans = validTransaction(page.referrer, page.navtype, url, prevUrl);//for checking wheather transaction is valid or not
				if(trans)
				{
					validPages.add(page); // so if prev page valid then we will add it
				}
				else if(!trans)
				{
					return validPages; // as once page traversal breaks, then we no more need to process for failed sid
				}
				
				// prevUrl advances only past accepted pages, since a rejected page returns above.
				prevUrl = url;
			}
					
		} catch(Exception ex) {
			Log.tcgStackLog(className, "validateSidTransaction", "Exception-", ex);
		}
		return validPages;
	}
	/*******************************************************END NEW CODE-NEW**********************************************************/
}
