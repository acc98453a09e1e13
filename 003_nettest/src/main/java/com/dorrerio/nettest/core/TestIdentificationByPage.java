/*
 * Builds a navigation graph from recorded browsing sessions and mines it for test cases.
 * updateNavigationGraph takes one session's ordered pages at a time. It keeps one PageNode per
 * page id, template id and page state, counts the transitions between nodes and the actions inside
 * each node, and remembers one session id per record. validateSidTransaction separately cuts a
 * page list at the first page whose referrer does not follow from the page before.
 * generateTestCaseInfo turns each record counted above a threshold into a TestCaseInfo, replaying
 * the full path from the pages stored for the kept session, so only sessions fed before it runs
 * appear in its result.
 */
package com.dorrerio.nettest.core;

import com.dorrerio.nettest.core.NetTest.Action;
import com.dorrerio.nettest.core.NetTest.Page;
import com.dorrerio.nettest.core.NetTest.SeqInfo;
import com.dorrerio.nettest.core.NetTest.TestCaseInfo;
import com.dorrerio.nettest.util.Config;
import com.dorrerio.nettest.util.Log;
import com.dorrerio.nettest.util.NVMetaData;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

public class TestIdentificationByPage {
  private String className = "TestIdentificationByPage";
  /**
   * Graph nodes keyed as pageid:templateId:pagestatelist, so the same page in another template or
   * state is a separate node; getMaxWeight and generateTestCaseInfo parse the leading parts back
   * out of the key.
   */
  private HashMap<String, PageNode> pageNodeList = new HashMap<String, PageNode>();
  boolean logDuplicateSID = false;//if set to true then duplicate sid will come for the particular action to debug the sid's for the seq
  /**
   * Cap on the session ids kept per transition when logDuplicateSID is on; zero means the default
   * of five.
   */
  int  maxDuplicateSids = 0;
  /**
   * Estimated time accumulated by getSequenceFromSid; generateTestCaseInfo copies it into each
   * test case and resets it to zero, so it only ever holds the total for one sequence.
   */
  long etime = 0;
  /**
   * Average load time per page id, taken from NetTest at the start of generateTestCaseInfo; a page
   * id missing here makes the unboxing in getSequenceFromSid throw, which is caught there and
   * leaves the sequence built so far.
   */
  HashMap<Integer, Long> averagePageLoadTime;
  /**
   * Filled only when updateNavigationGraph changed the graph, keyed by the first page's sid.
   */
  HashMap<String,List<Page>> pagesList = new HashMap<String,List<Page>>(); //sid -> pages of that session

  HashMap<String, HashMap<String, Boolean>> idPatternMap = null;

  /**
   * Returns the first action with the given source and destination pages whose selector matches:
   * both null is a match, exactly one null never is, and two non-null selectors go through
   * isCsssEqual's tolerant rule. Returns null when none matches; the list itself must not be null.
   */
  private ActionInfo getExistingActionInfo(ArrayList<ActionInfo> actionInfoList, int srcPage, int dstPage, String cssSelector) {
    for(ActionInfo actionInfo: actionInfoList) {
      if(actionInfo.srcPageId == srcPage && actionInfo.dstPageId == dstPage) {
        if(actionInfo.cssSelector == null && cssSelector == null) {
          return actionInfo;
        } else if(actionInfo.cssSelector != null && cssSelector != null) {
          if(isCsssEqual(actionInfo.cssSelector, cssSelector)) return actionInfo;
        } else
          continue;
      }
    } 
    return null;
  }

  /**
   * Same lookup as the overload above, with source, destination and selector taken from an
   * existing ActionInfo; template ids and page states are not compared.
   */
  private ActionInfo getExistingActionInfo(ArrayList<ActionInfo> actionInfoList, ActionInfo ai) {
    for(ActionInfo actionInfo: actionInfoList) {
      if(actionInfo.srcPageId == ai.srcPageId && actionInfo.dstPageId == ai.dstPageId) {
        if(actionInfo.cssSelector == null && ai.cssSelector == null) {
          return actionInfo;
        } else if(actionInfo.cssSelector != null && ai.cssSelector != null) {
          if(isCsssEqual(actionInfo.cssSelector, ai.cssSelector)) return actionInfo; 
        } else
          continue;
      }
    } 
    return null;
  }


  /**
   * Adds one session to the graph. Each page's node is found or created, the previous page's last
   * action becomes a transition from the previous node to this one, and every earlier action on a
   * page is counted as an in-page action. Counters and kept sids are changed in place, and the
   * pages are stored under their sid only if something new was kept.
   */
  public void updateNavigationGraph(List<Page> pages) {
    String actionStr = null;
    PageNode nodeFrom = null;
    // -2 marks no page: here the entry before the first page, and as a destination the exit after
    // the last page.
    int prevPageId = -2;
    int currPageId = 0;
    String actionId = null;
    String elementname = null;
    int pageinstance = -1;
    int prevPageInstance = -1;
    int prevSrcTemplateId = -1;
    int targetTemplateId = -1;
    String prevPageStat = null;
    String currPageStat = null;
    // Set whenever a record is added or its kept sid changes; decides at the end whether the
    // session's pages are stored.
    boolean update = false;
    int actionType = -1;
    String value = null;

    //Nothing to update.
    if(pages.size() == 0) return;

    try {
      //Generate list of actions for each page
      for(int i = 0; i < pages.size(); i++) {
        Page page = pages.get(i);

        String sid = page.sid;
        currPageId = page.pageid;
        pageinstance = page.pageinstance;
        targetTemplateId = page.templateId;
        currPageStat = page.pagestatelist;

        // Node key; page 7 in template 3 with state s gives 7:3:s, and a null state becomes the
        // text null.
        actionStr = currPageId+":"+targetTemplateId+":"+currPageStat;
        PageNode node = null;
        if(pageNodeList.containsKey(actionStr)) {
          node = pageNodeList.get(actionStr);
        } else {
          node = null;
        }
        if(node == null) {
          node = new PageNode(currPageId);
          pageNodeList.put(actionStr, node);
        }

        //Update transition
        ActionInfo ai2 = new ActionInfo(prevPageId, currPageId, actionId, prevSrcTemplateId, targetTemplateId,
                                        prevPageStat, currPageStat, elementname, actionType, value);
        // A transition needs both an action on the previous page and a previous node, so the first
        // page never adds one; ai2 is still used as the incoming record below.
        if(actionId != null && nodeFrom != null) {
          ActionInfo ai = getExistingActionInfo(nodeFrom.outputActionList, ai2);
          if (ai == null) { //If new action
            ai = new ActionInfo(prevPageId, currPageId, actionId, prevSrcTemplateId, targetTemplateId,
                                prevPageStat, currPageStat, elementname, actionType, value);
            nodeFrom.outputActionList.add(ai);
            update = true;
            ai.sid = sid;
            ai.pageinstance = prevPageInstance;
            // A first sighting of a transition counts as one, unlike in-page actions, which start
            // at zero.
            ai.count = 1;
          } else {
            // Repeat sighting: bump the count and, if this session reached the source page at a
            // lower instance, switch the kept sid to it, which gives getSequenceFromSid a shorter
            // path to replay.
            ai.count++;
            String replacedSid = null;
            //keep the sid with the lowest page instance
            if(ai.pageinstance > prevPageInstance) {
              replacedSid = ai.sid;
              ai.pageinstance = prevPageInstance;
              ai.sid = sid;
              update = true;
            }

            if(logDuplicateSID) {
              if(ai.duplicateSid==null) {
                ai.duplicateSid = new ArrayList<String>();
              }
              // Keeps up to maxDuplicateSids ids, five when it is zero; when the kept sid was just
              // replaced, the old sid is the one logged, so the replaced session is not lost.
              if(ai.duplicateSid.size() < (maxDuplicateSids==0?5:maxDuplicateSids))
                ai.duplicateSid.add((replacedSid==null) ? sid : replacedSid);
            }
          }
        } 

        //Add incoming transition if it does not exist
        ActionInfo ai = getExistingActionInfo(node.inputActionList, ai2);
        // The incoming list gets one entry per distinct source and selector; for the first page
        // that is the entry from -2 with a null selector. These entries keep a count of zero.
        if (ai == null) { //If new action
          node.inputActionList.add(ai2);
        }

        //Reset the last action
        actionId = null;
        elementname = null;
        // With no actions, actionId stays null, so no transition is recorded into the next page,
        // though the next page still gets an incoming entry.
        if(page.actions != null) {
          for(int j = 0; j < page.actions.size(); j++) {
            Action action = page.actions.get(j);
            //last action leads to the next page, others stay within this page
            if(j == page.actions.size() - 1) {
              actionId = action.id;
              elementname = action.elementname;
              actionType = action.getActionType();
              value = action.getValue();
            } else {
              // In-page actions use the current page as both source and destination and are
              // matched by selector.
              ai = getExistingActionInfo(node.withinPageActionList, currPageId, currPageId, action.id);
              if (ai == null) { //If new action
                ai = new ActionInfo(currPageId, currPageId, action.id, targetTemplateId, targetTemplateId,
                    currPageStat, currPageStat, action.elementname, action.actionType, action.value);
                ai.pageinstance = pageinstance;
                update = true;
                ai.sid = sid;
                // Starts at zero, so the count is the number of repeats; with a threshold of zero
                // an in-page action must be seen twice to become a test case.
                ai.count = 0;
                if(node.withinPageActionList == null)
                  node.withinPageActionList = new ArrayList<ActionInfo>();
                node.withinPageActionList.add(ai);
              } else {
                ai.count++;
                // Unlike transitions, an in-page record moves to the session with the higher page
                // instance.
                if (ai.pageinstance < pageinstance) {
                  ai.sid = sid;
                  ai.pageinstance = pageinstance; 
                  update = true; 
                }
              }
            }
          }//end for actions  
        }

        // The last page gets an exit transition to -2 with no selector; generateTestCaseInfo skips
        // these, but getMaxWeight counts them.
        if(i == pages.size() - 1){ //For the last page
          ai = getExistingActionInfo(node.outputActionList, currPageId, -2, null);
          if (ai == null) {
            ai = new ActionInfo(currPageId, -2, null, targetTemplateId, -1,
                                currPageStat, null, null, -1, null);
            ai.sid = sid;
            ai.pageinstance = pageinstance;
            ai.count = 1;
            update = true;
            node.outputActionList.add(ai); 
          } else {
            ai.count++;
            //keep the sid with the lowest page instance
            if(ai.pageinstance > pageinstance) {
               ai.pageinstance = pageinstance;
               ai.sid = sid;
               update = true;
            }
          }
        } 
        prevPageId = currPageId;
        prevPageInstance = pageinstance;
        prevSrcTemplateId = targetTemplateId;
        prevPageStat = currPageStat;
        nodeFrom = node;
      }

      // Stores a shallow copy under the first page's sid, so later changes to the caller's list do
      // not alter it; a repeated sid overwrites the earlier pages.
      if(update == true) {
        //Update pagesList with latest sid information
        List<Page> cpyPages = new ArrayList<Page>();
        cpyPages.addAll(pages);
        pagesList.put(pages.get(0).sid, cpyPages);
      }
    } catch(Exception e) {
      // An exception ends the session midway; records already changed stay as they are, and the
      // pages are not stored.
      Log.tcgStackLog(className, "updateNavigationGraph", "Exception-", e);
    } 
  }

  /**
   * Decides whether a page really followed from the one before. Called with the page's referrer,
   * its navigation type, its own URL and the previous page's URL: navigation type 2 or a missing
   * referrer fails at once. Otherwise the page URL's host must equal the referrer's host, and the
   * previous URL up to any ? must equal the referrer up to ?. Exceptions are logged and the result
   * reached so far is returned.
   */
  private boolean validTransaction(String prevUrl, int navigationType, String currentUr, String currentUrl)
  {
    boolean flag = true;
    String currApp = null;
    String prevApp = null;
    String currFile = null;
    String prevFile = null;

    try {
     
      //Skip navigation type 2 and pages without referrer
      if(navigationType == 2 || prevUrl == null)
      {
        return false;
      }

      //Find host from prevUrl and current url and compare them
      if(currentUr != null) {
        String c[] = currentUr.split("/");
        currApp = c[2];
      }

      if(prevUrl != null) {
        String p[] = prevUrl.split("/");
        prevApp = p[2];
      }

      if(!currApp.equals(prevApp))
        flag = false;

      //Compare file name in URL
      if(currentUrl != null) {
        // Only the part before the first ? is compared, so differing query strings still match.
        String currentHomePage[] = currentUrl.split("\\?");
        currFile = currentHomePage[0];
      }

      if(prevUrl != null) {
        String cHomePage[] = prevUrl.split("\\?");
        prevFile = cHomePage[0];
      }

      if(currFile != null && !currFile.equals(prevFile))
        flag = false;
    } catch (Exception e) {
      Log.tcgStackLog(className, "validTransaction", "Exception-", e);
    } 
    return flag;
  }

  /**
   * Turns the graph into test cases. Each transition and in-page action counted above the
   * threshold yields a three-step sequence, deduplicated by the hash of its text, plus a full
   * replay path from the kept session, an estimated time, tags from NetTest and a weight equal to
   * its count.
   */
  public ArrayList<TestCaseInfo> generateTestCaseInfo(NetTest ntest) {
    if(Log.getTcgDebugLevel() > 3)
      Log.tcgLog(className, "generateTestCaseInfo", "Method start");

    averagePageLoadTime = ntest.averagePageLoadTime;

    int count = 0;
    int minThreshold = 0;
    // A non-empty nt.tci.regression.filter setting is used directly as the threshold.
    if(!Config.getValue("nt.tci.regression.filter").equals(""))
      minThreshold = Integer.parseInt(Config.getValue("nt.tci.regression.filter")); 
    else {
      int maxWeight = getMaxWeight();
      if(Log.getTcgDebugLevel() > 2)
        Log.tcgLog(className, "generateTestCaseInfo", "getMaxWeight - "+maxWeight);
      // Otherwise the threshold is one percent of the highest transition count, capped at 100. A
      // top count of 2500 gives 25, 50000 gives 500 and is cut to 100, and any top count under 100
      // gives 0.
      minThreshold = maxWeight/100;
      if(minThreshold < 100)
        minThreshold = minThreshold;
      else
        minThreshold = 100;
    }

    if(Log.getTcgDebugLevel() > 2)
      Log.tcgLog(className, "generateTestCaseInfo", "minThreshold - "+minThreshold);

    ArrayList<TestCaseInfo> testCaseList = new ArrayList<TestCaseInfo>();
    TestCaseInfo testCaseInfo;
    List<Integer> hashCodeList = new ArrayList<Integer>();
    PageNode pageNode;

    try { 
      //Browse through each page to generate sequence
      Iterator<String> i = pageNodeList.keySet().iterator();
      while(i.hasNext()) {
        String key = i.next();
        // Skips any node whose key starts with page id -2.
        if(Integer.parseInt(key.split(":")[0]) == -2) continue;

        pageNode = pageNodeList.get(key);
        for(ActionInfo actionInfo: pageNode.outputActionList) { //This list is for end node of each sequence
          // Exit transitions to -2 carry no action and are not test cases.
          if(actionInfo.dstPageId == -2) continue;
          // Strictly greater, so with a threshold of 25 a transition seen exactly 25 times is
          // dropped.
          if(actionInfo.count > minThreshold) { //Filter out less used nodes
            testCaseInfo = new TestCaseInfo(); 
            testCaseInfo.sequence = getSequence(actionInfo);
            String pageStr = "";
            for(SeqInfo sequence: testCaseInfo.sequence) {
              pageStr += getSequenceString(sequence);
            }
            // A test case is identified by the hash of the concatenated getSequenceString parts;
            // the first record to reach a hash wins, and HashMap iteration order decides which
            // record that is.
            testCaseInfo.sequence_hash = pageStr.hashCode();

            //Check if sequence is already exist then no need to check with other sids, as with other sid will give the same sequence
            if(hashCodeList.indexOf(testCaseInfo.sequence_hash) != -1) continue;
            //Else set complete sequence info
            hashCodeList.add(testCaseInfo.sequence_hash);

            // Must run before etime is read: getSequenceFromSid adds the load and action times of
            // the replayed path to etime.
            testCaseInfo.completeSequence = getSequenceFromSid(actionInfo.sid, actionInfo.cssSelector, actionInfo.pageinstance);
            testCaseInfo.estimatedTime = etime;
            etime = 0;

            //Tag generation
            int singlePageTag[] = ntest.assignSinglePageTag(testCaseInfo);
            int[] pageSequenceTag = ntest.assignPageGroupTag(testCaseInfo);

            // Tags are the single-page tags followed by the page-group tags.
            int tags[] = new int[singlePageTag.length + pageSequenceTag.length];
            for(int j = 0; j < singlePageTag.length; j++){
              tags[j] = singlePageTag[j];
            }

            for(int j = 0; j < pageSequenceTag.length; j++) {
              tags[j + singlePageTag.length] = pageSequenceTag[j];
            }

            testCaseInfo.tags = tags;
            ArrayList<String> sids = new ArrayList<String>(); 
            sids.add(actionInfo.sid+"_"+actionInfo.pageinstance); 
            testCaseInfo.sidList = sids;
            testCaseInfo.duplicateSidList = actionInfo.duplicateSid;

            // idx is the position the case will take in the returned list.
            testCaseInfo.idx = testCaseList.size();
            testCaseInfo.weight = actionInfo.count;

            if(actionInfo.count > minThreshold)
              testCaseList.add(testCaseInfo);
          }
        }

        //Check for actions within the page
        for(ActionInfo actionInfo: pageNode.withinPageActionList) {
          // In-page actions go through the same steps as transitions; since their source and
          // destination are one page, the short sequence starts and ends on that page.
          if(actionInfo.dstPageId == -2) continue;
          if(actionInfo.count > minThreshold) { //Filter out less used nodes
            testCaseInfo = new TestCaseInfo(); 
            testCaseInfo.sequence = getSequence(actionInfo);
            String pageStr = "";
            for(SeqInfo sequence: testCaseInfo.sequence) {
              pageStr += getSequenceString(sequence);
            }
            testCaseInfo.sequence_hash = pageStr.hashCode();

            //Check if sequence is already exist then no need to check with other sids, as with other sid will give the same sequence
            if(hashCodeList.indexOf(testCaseInfo.sequence_hash) != -1) continue;
            //Else set complete sequence info
            hashCodeList.add(testCaseInfo.sequence_hash);

            testCaseInfo.completeSequence = getSequenceFromSid(actionInfo.sid, actionInfo.cssSelector, actionInfo.pageinstance);
            testCaseInfo.estimatedTime = etime;
            etime = 0;

            //Tag generation
            int singlePageTag[] = ntest.assignSinglePageTag(testCaseInfo);
            int[] pageSequenceTag = ntest.assignPageGroupTag(testCaseInfo);

            int tags[] = new int[singlePageTag.length + pageSequenceTag.length];
            for(int j = 0; j < singlePageTag.length; j++){
              tags[j] = singlePageTag[j];
            }

            for(int j = 0; j < pageSequenceTag.length; j++) {
              tags[j + singlePageTag.length] = pageSequenceTag[j];
            }

            testCaseInfo.tags = tags;
            ArrayList<String> sids = new ArrayList<String>(); 
            sids.add(actionInfo.sid+"_"+actionInfo.pageinstance); 
            testCaseInfo.sidList = sids;

            testCaseInfo.duplicateSidList = actionInfo.duplicateSid;

            testCaseInfo.idx = testCaseList.size();
            testCaseInfo.weight = actionInfo.count;

            if(actionInfo.count > minThreshold)
              testCaseList.add(testCaseInfo);
          }
        }
      }
    } catch(Exception e) {
      // On an exception the cases built so far are returned.
      Log.tcgStackLog(className, "generateTestCaseInfo", "Exception", e);
    } 

    return testCaseList;
  }

  /**
   * Text form used here for hashing a sequence: a page contributes its name, page state and
   * template id, and an action contributes its id and a non-zero event type. A page named Home
   * with no state and template 3 gives Home3.
   */
  public String getSequenceString(SeqInfo info)
  {
    String str = "";
    if(info.type.equals("page")) {
      str += info.name;
      str += (info.pageStat!=null?info.pageStat:"");
      str += info.templateId;
    } else {
      str += (info.id!=null?info.id:"");
      str += (info.eventType!=0?info.eventType:"");
    }

    return str;
  }

  /**
   * Replays the stored pages of session sid from index 0 up to nodeInstance, adding each page and
   * each action that has an id. On the page just before nodeInstance it stops right after an
   * action whose selector matches cssSelector. Otherwise it ends with the page at nodeInstance, or
   * with the whole list if that is shorter. Each page adds its average load time to etime and each
   * action adds 1000. For example, with nodeInstance 1 and a first page loading in 1500 whose
   * second action matches, etime gets 1500 plus 2000, which is 3500.
   */
  private ArrayList<SeqInfo> getSequenceFromSid(String sid, String cssSelector, int nodeInstance) {
    ArrayList<SeqInfo> sequence = new ArrayList<SeqInfo>();
    List<Page> pageList = pagesList.get(sid);

    // A session never stored by updateNavigationGraph gives an empty sequence and adds nothing to
    // etime.
    if(pageList == null)
      return sequence;

    try {
      for (int i=0; i < pageList.size() && i <= nodeInstance; i++) {
        Page page = pageList.get(i);
        String nm = (NVMetaData.pageMap.get(page.pageid)!=null?NVMetaData.pageMap.get(page.pageid).getName():"Others");

        if(i == nodeInstance) { //If current page is the target page then break loop.
          sequence.add(new SeqInfo("page", nm, null, page.templateId, page.pagestatelist));
          etime += averagePageLoadTime.get(page.pageid);
          break;
        }

        sequence.add(new SeqInfo("page", nm, null, page.templateId, page.pagestatelist));
        etime += averagePageLoadTime.get(page.pageid);

        if(page.actions == null || page.actions.size() <= 0)
          continue;

        for (int j=0; j < page.actions.size(); j++) {
          if(page.actions.get(j).id != null) {
            sequence.add(new SeqInfo("action", null, page.actions.get(j).id, -1, null, ((Action) page.getActions().get(j)).getActionType(), ((Action) page.getActions().get(j)).getValue()));
            etime += 1000;
          }
          else
            continue;
          if(i == nodeInstance - 1) { //check if It is of the destination page then compare the css with css of the target node
            if(isCsssEqual(page.actions.get(j).id, cssSelector))
              return sequence;
            //If ids are matching the sequence is complete.
          }
        }
      }
    } catch(Exception e) {
      Log.tcgStackLog(className, "getSequenceFromSid", "", e);
    }

    return sequence;
  }

  /**
   * Highest count of any outgoing transition, exit transitions included; in-page actions are not
   * counted. Returns 0 for an empty graph, which makes the default threshold 0.
   */
  private int getMaxWeight() {
    if(Log.getTcgDebugLevel() > 3) Log.tcgLog(className, "getMaxWeight", "Method start");
    int maxWeight = 0;

    try {
      //Browse through each page to generate sequence
      Iterator<String> i = pageNodeList.keySet().iterator();
      PageNode pageNode = null;
      while(i.hasNext()) {
        String key = i.next();
        int pageId = Integer.parseInt(key.split(":")[0]);
        int templateId = Integer.parseInt(key.split(":")[1]);
        pageNode = pageNodeList.get(key);
        if(pageNode == null) continue;
        for(ActionInfo actionInfo: pageNode.outputActionList) {
          if(actionInfo.count > maxWeight)
            maxWeight = actionInfo.count;
        }
      }
    } catch(Exception e) {
      Log.tcgStackLog(className, "getMaxWeight", "Exception", e);
    }
    return maxWeight;
  }

  /**
   * Three-entry sequence for one record: the source page, the action with its element name and
   * selector, and the destination page. Pages missing from NVMetaData.pageMap are named Others.
   */
  private ArrayList<SeqInfo> getSequence(ActionInfo info) {
    ArrayList<SeqInfo> sequence = new ArrayList<SeqInfo>();
    String nm = (NVMetaData.pageMap.get(info.srcPageId)!=null?NVMetaData.pageMap.get(info.srcPageId).getName():"Others");
    sequence.add(new SeqInfo("page", nm, null, info.srcTemplateId, info.srcPageStat));
    sequence.add(new SeqInfo("action", info.elementname, info.cssSelector, -1, null, info.actionType, info.value));
    nm = (NVMetaData.pageMap.get(info.dstPageId)!=null?NVMetaData.pageMap.get(info.dstPageId).getName():"Others");
    sequence.add(new SeqInfo("page", nm, null, info.dstTemplateId, info.dstPageStat));
    return sequence;
  }

  /**
   * One counted edge of the graph: a transition between pages, an in-page action or an exit to -2,
   * together with the session and page instance kept to replay it.
   */
  public class ActionInfo {
    String type;
    int srcPageId;
    int dstPageId;
    String cssSelector;
    /**
     * Transitions keep the session with the lowest source page instance; in-page actions keep the
     * one with the highest.
     */
    String sid;		//Point to 1st occurance of target node
    List<String> duplicateSid;		//Other sids found for the same transition
    /**
     * Instance of the source page in the kept session; getSequenceFromSid uses it as the last
     * index of pages to replay.
     */
    int pageinstance;	//Nodes instance
    String elementname; //Element name
    /**
     * Transitions start at one, in-page actions at zero, and incoming entries are never counted.
     */
    int count = 0;	//This is the value of count of transition
    int srcTemplateId;
    int dstTemplateId;
    String srcPageStat;
    String dstPageStat;
    int actionType;
    String value;
    String attr; //Attribute.
    public ActionInfo(int srcPageId, int dstPageId, String cssSelector, int srcTemplateId, int dstTemplateId,
                      String srcPageStat, String dstPageStat, String elementname, int actionType, String value) 
    {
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
    public void setPageinstance(int pageinstance){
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
   * Graph node for one page id, template and state, holding the records that enter it, leave it
   * and stay on it.
   */
  public class PageNode {
    short type;
    ArrayList<ActionInfo> inputActionList = null;
    ArrayList<ActionInfo> outputActionList = null;
    ArrayList<ActionInfo> withinPageActionList;

    int templateId;
    String pagename;
    int pageid;
    String cssSelector;
    static final short PAGE = 0;
    static final short ACTION =1;

    int pageDepth;	//Page depth
    int exitCount;//Exit count from this page
    List<String> sidList; //SID form where the destination node was found.

    /**
     * Constructor used by the graph; it creates all three lists, and the loops in this class rely
     * on them being non-null.
     */
    public PageNode(int pageid){
      this.type = 0;
      this.pageid = pageid;
      inputActionList = new ArrayList<ActionInfo>();
      outputActionList = new ArrayList<ActionInfo>();
      withinPageActionList = new ArrayList<ActionInfo>();
    }

    /**
     * Leaves all three action lists null and sets cssSelector only for the ACTION type.
     */
    public PageNode(short pageType, int pageId, String actionName) {
      this.type = pageType;
      this.pageid = pageId;
      if(this.type == ACTION) this.cssSelector = actionName;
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
   * Compares two selectors step by step after splitting on >. Both must have the same number of
   * steps. Steps without :nth-child in the first selector must match exactly after trimming, while
   * steps with it may differ up to three times; the fourth difference fails because diffCount is
   * tested before it is increased. So div:nth-child(2) > a equals div:nth-child(5) > a, but div >
   * a does not equal div > span. A null on either side is never equal.
   */
  public boolean isCsssEqual(String cssSelector1, String cssSelector2) {
    if (cssSelector1 == null || cssSelector2 == null)
      return false;
    String[] cssSelList1 = cssSelector1.split(">");
    String[] cssSelList2 = cssSelector2.split(">");

    short diffCount = 0;
    if(cssSelList1.length != cssSelList2.length) // If length is not equal then return false
      return false;
    for (int i = 0; i < cssSelList1.length; i++) {
      String t1 = cssSelList1[i].trim();
      String t2 = cssSelList2[i].trim();
      if (t1.contains(":nth-child")) {
        if (!t1.equals(t2)) {
          if (diffCount++ > 2) return false;
        }
      } else {
          if (!t1.equals(t2))
          return false;
      }
    }
    return true;
  }

  /**
   * Keeps a session's pages up to, but not including, the first page whose referrer check fails;
   * the first page is always kept, and null or single-page lists are returned as given.
   */
  public List<Page> validateSidTransaction(List<Page> pageList) {

    if(pageList == null || pageList.size() <= 1)
      return pageList;

    int refreshCnt = 0;
    List<Page> selectedPageList = new ArrayList<Page>();

    String prevUrl = null;
    String currentUrl = null;

    try {
      for(int i = 0; i < pageList.size(); i++)
      {
        Page page = pageList.get(i);
        currentUrl = page.url;

        if (i == 0 ) 
        {
          selectedPageList.add(page);
          prevUrl = currentUrl;
          continue;
        }

        // Argument order matters: the referrer first, this page's URL third and the previous
        // page's URL fourth, matching the checks in validTransaction.
        boolean validUrl = validTransaction(page.referrer, page.navtype, currentUrl, prevUrl);

        if(validUrl)
        {
          selectedPageList.add(page);
        }
        else
          if(validUrl == false)
          {
            // Stops at the first break in the chain, so later pages are dropped even if they would
            // pass.
            break;
          }

        prevUrl = currentUrl;
      }
    }
    catch (Exception e) {
      // On an exception the pages selected so far are returned.
      Log.tcgStackLog(className, "validateSidTransaction", "Exception-", e);
    }

    return selectedPageList;
  }
}
