/*
 * Works out how much of each page's clickable selectors a set of recorded test cases exercise, and
 * returns the result as JSON. start() turns the request into a comma-separated list of test case
 * ids (all ids, ids from a release's test plans, or ids passed in) and then calls three steps in a
 * fixed order. getAllTCSequence() loads each case's step sequence into tcidMap and caches page
 * templates in pageMap. getPageWiseUniqueClicks() then fills uniqClickMap, and
 * getOverAllPercentage() compares these against the action selectors. The three maps are instance
 * state that each step reads from the one before it, and they keep growing across calls on the
 * same instance.
 */
package com.dorrerio.nettest.core;

import com.dorrerio.nettest.dto.PDTemplateList;
import com.dorrerio.nettest.util.Config;
import com.dorrerio.nettest.util.DBConnectionManager;
import com.dorrerio.nettest.util.Log;
import com.dorrerio.nettest.util.NTQueryUtils;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;
import com.google.gson.stream.JsonReader;

import java.io.File;
import java.io.FileReader;
import java.lang.reflect.Type;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

public class NTCoverage 
{
	private String className = "NTCoverage";
	Gson gson =new Gson();
	Gson gs = new GsonBuilder().disableHtmlEscaping().create();
	JsonParser parser = new JsonParser();
	
	
	/**
	 * Page name to the ordered set of css paths its template defines; filled by
	 * getPageWiseUniqueClicks() and used as the denominator of each page's percentage.
	 */
	HashMap<String , Set<String>> uniqClickMap = new HashMap<>();
	/**
	 * Test case id to its parsed step sequence, filled by getAllTCSequence().
	 */
	HashMap<Integer , ArrayList<NetTest.SeqInfo>> tcidMap = new HashMap<>();
	/**
	 * Page name to its parsed template file, or to null when no file matched, so a page is looked
	 * up on disk at most once per instance.
	 */
	HashMap<String, PDTemplateList> pageMap = new HashMap<>();
	
	//This method return the object of the Template .json file of that page to which we want to do test coverage
	public PDTemplateList getPageTempleteData(String pagename)
	{
		Log.debugLog(className, "getPageTempleteData", "", "", "Method start");
		Log.debugLog(className, "getPageTempleteData", "", "", "pagename:-- "+pagename);
		
		PDTemplateList obj =null; 
		try
		{
			//Used to store template's path file 
			String folderPath = Config.getWorkPath()+"/webapps/sys/nettest/templates/";
			
			File f = new File(folderPath);
			// listFiles() returns null for a missing folder, but the loop below only runs after
			// exists() is true.
			File[] files = f.listFiles();
			
			if(f.exists())
			{
				for(int i=0 ; i<files.length ; i++  )
				{
					// A file matches when its name contains ".json" and contains the page name
					// anywhere, so the first such file in listing order wins and the rest are
					// ignored.
					if(files[i].isFile() && files[i].getName().contains(".json") && (files[i].getName().contains(pagename)))
					{
						Type type= new TypeToken<PDTemplateList>(){}.getType();
						Log.debugLog(className, "getPageTempleteData", "", "", "file Name:-- "+files[i].getName());
						
						//This is used for reading the FileReader
						JsonReader reader= new JsonReader(new FileReader(files[i].getPath()));
						
						// The whole template file is bound to PDTemplateList; any read or parse
						// failure falls into the catch and yields null.
						obj=gson.fromJson(reader, type);
						
						return obj;
					}
				}
			}
			else
			{
				return null;
			}
		}
		catch (Exception e) 
		{
			Log.stackTraceLog(className, "getPageTempleteData", "", "", "Exception:", e);
			return null;
		}
		
		// Reached when the folder exists but no file name matched the page.
		return null;
	}
	
	
	
	//This method is used for getting all list of TcIds and their sequence values from nttestcaserecord table with the help tcids send form NET
	public void getAllTCSequence(String tcids)
	{
		Log.debugLog(className, "getAllTCSequence", "", "", "Method start");
		
		Connection conn =null;
		PreparedStatement pst = null;
		ResultSet rs =null;
		
		String query=null;
		
		try
		{
			//Only a comma separated list of numeric ids may go into the query
			if(tcids!=null && !tcids.matches("[0-9,\\s]*"))
			{
				Log.debugLog(className, "getAllTCSequence", "", "", "invalid tcids:-- "+tcids);
				return;
			}
			
			// The client id suffix picks the per-client table; tcids is pasted into the IN list as
			// given.
			query = "select tcid , sequence from nttestcaserecord_"+ Config.getClientId()+" where tcid in ("+tcids+")";
			Log.debugLog(className, "getAllTCSequence", "", "", "query:-- "+query);
			
			rs = DBConnectionManager.executeQuery(query);
			// One row per test case; its sequence column holds a JSON array of step objects.
			while(rs.next())
			{	
				ArrayList<NetTest.SeqInfo> seq = new ArrayList<>();
				
				JsonArray jArr= (JsonArray)new JsonParser().parse(rs.getString("sequence"));
				
				for(int j=0 ; j<jArr.size() ; j++)
				{
					NetTest.SeqInfo seqObj = new NetTest.SeqInfo();
					
					JsonObject obj = (JsonObject)jArr.get(j);
					String type="", name ="", id= "";   
					
					if(obj.get("type")!=null && !(obj.get("type").isJsonNull()))
					{
						seqObj.type = obj.get("type").getAsString();
					}
					if(obj.get("name")!=null && !(obj.get("name").isJsonNull()))
					{
						seqObj.name = obj.get("name").getAsString();
						// containsKey is true even for a stored null, so a page with no template
						// file is not searched for again.
						if(!pageMap.containsKey(seqObj.name))
						{
							pageMap.put(seqObj.name, getPageTempleteData(seqObj.name));
						}
					}
					if(obj.get("id")!=null && !(obj.get("id").isJsonNull()))
					{
						seqObj.id = obj.get("id").getAsString();
					}
					if(obj.get("templateId")!=null && !(obj.get("templateId").isJsonNull()))
					{
						seqObj.templateId = obj.get("templateId").getAsInt();
					}
					if(obj.get("pageStat")!=null && !(obj.get("pageStat").isJsonNull()))
					{
						seqObj.pageStat = obj.get("pageStat").getAsString();
					}
					
					// Only "withinAction" steps carry an "actions" array, read as a list of string
					// arrays.
					if(obj.get("type").getAsString().equals("withinAction"))
					{
						seqObj.actions = (List<String[]>) gson.fromJson(obj.get("actions").toString(), new TypeToken<List<String[]>>(){}.getType());
					}
					
					seq.add(seqObj);
					// The same list object is stored again after each step, so the map ends up
					// holding the full sequence for this tcid.
					tcidMap.put(rs.getInt("tcid"), seq);
				}
			}
		}
		catch (Exception e) 
		{
			Log.stackTraceLog(className, "getAllTCSequence", "", "", "Exception:", e);
		}
		finally 
		{
			NTQueryUtils.closeDBResources(conn, pst, rs);
		}
	}
	
	
	//This method calculates the page wise coverage of the clickable selectors
	public JsonObject getPageWisePercentage (HashMap<String, Set<String>>pageWiseClicks ) 
	{
		// For each page that has both a template and recorded actions, builds {"cover": {...},
		// "notcover": {...}, "percentage": n}, and records running totals for
		// getOverAllPercentage(). The two loops below are the same except for which result object
		// they fill.
		Log.debugLog(className, "getPageWisePercentage", "", "", "Method start");
		
		//This is a overall Json Object in which we append the whole result
		JsonObject finalResultObj = new JsonObject();
		
		try
		{
			float totalSelector = 0;
			float totalCoveredSelector =0;
			
			// uniqClickMap only holds pages whose template loaded, so pageMap.get(pageName) below
			// is non-null for every page visited.
			for(String pageName : uniqClickMap.keySet())
			{
				if(pageWiseClicks.get(pageName)!=null)
				{
					//this is the pageWise Object in which we append page wise result
					JsonObject pageWiseObj = new JsonObject();
					
					//This is for covering the selector for pagewise
					Set<String> coverSelectorPagewise  = new LinkedHashSet<>();
					//this is for not covering selectors 
					Set<String> notCoverSelectorPagewise = new LinkedHashSet<>();
				
					//this loop is used for check if any of the click is matching with actual dump or not 
					for(String css : uniqClickMap.get(pageName))
					{
						// A template selector counts as covered when any recorded action id
						// contains it as a substring; e.g. "#menu > a" is covered by the action
						// "div #menu > a". The set makes repeated matches harmless.
						for(String dump: pageWiseClicks.get(pageName))
						{
							if(dump.contains(css))
							{
								coverSelectorPagewise.add(css);
							}
						}
						
						// A selector is not covered only after every action on the page failed to
						// contain it.
						if(!coverSelectorPagewise.contains(css))
						{
							notCoverSelectorPagewise.add(css);
						}
					}
					
					// The sets are turned into JSON arrays first; their sizes give the counts used
					// for the percentage further down.
					pageWiseObj.add("cover", parser.parse(gs.toJson(coverSelectorPagewise)).getAsJsonArray());
					pageWiseObj.add("notcover", parser.parse(gs.toJson(notCoverSelectorPagewise)).getAsJsonArray());
					
					//Group the covered selectors by the template that contains them
					JsonArray coverArr = pageWiseObj.get("cover").getAsJsonArray();
					JsonObject covered = new JsonObject();
					
					// Each covered selector is filed under the id of the first template whose own
					// css path contains it, together with that template's pagedump.
					for(int i=0 ; i<coverArr.size();i++)
					{
						// The labelled break ends the template search at the first match, so a
						// selector is listed under at most one template even if several contain
						// it.
						outterloop :
						for(int k=0 ; k<pageMap.get(pageName).templates.size();k++)
						{
							// A base template is searched through its clickable list; any other
							// template is searched only through the selectors it added to the
							// base.
							if(pageMap.get(pageName).templates.get(k).isBaseTemplate())
							{	
								for(int j=0 ; j<pageMap.get(pageName).templates.get(k).clickable.size(); j++)
								{
									if(pageMap.get(pageName).templates.get(k).clickable.get(j).getCssPath().contains(coverArr.get(i).getAsString()))
									{
										// The first selector for a template creates {"pagedump":
										// ..., "clicks": [css]}; later ones append to that
										// template's existing clicks array.
										if(covered.get(String.valueOf(pageMap.get(pageName).templates.get(k).getId()))==null)
										{
											JsonObject obj = new JsonObject();
											JsonArray clickarr = new JsonArray();
											
											clickarr.add(parser.parse(gs.toJson(pageMap.get(pageName).templates.get(k).clickable.get(j).getCssPath())));
											
											obj.addProperty("pagedump", pageMap.get(pageName).templates.get(k).pagedump);
											obj.add("clicks", clickarr);
											
											covered.add(String.valueOf(pageMap.get(pageName).templates.get(k).getId()), obj);
											break outterloop;
										}
										else
										{
											JsonObject jobj = covered.get(String.valueOf(pageMap.get(pageName).templates.get(k).getId())).getAsJsonObject();
											JsonArray clickArr= jobj.get("clicks").getAsJsonArray();
											clickArr.add(parser.parse(gs.toJson(pageMap.get(pageName).templates.get(k).clickable.get(j).getCssPath())));
											
											jobj.addProperty("pagedump", pageMap.get(pageName).templates.get(k).pagedump);
											jobj.add("clicks", clickArr);
											
											covered.add(String.valueOf(pageMap.get(pageName).templates.get(k).getId()), jobj);
											break outterloop;
										}
									}
								}
							}
							else
							{
								for(int j=0 ; j<pageMap.get(pageName).templates.get(k).addedToBase.size(); j++)
								{
									if(pageMap.get(pageName).templates.get(k).addedToBase.get(j).getCssPath().contains(coverArr.get(i).getAsString()))
									{
										if(covered.get(String.valueOf(pageMap.get(pageName).templates.get(k).getId()))==null)
										{
											JsonObject obj = new JsonObject();
											JsonArray clickarr = new JsonArray();
											
											clickarr.add(parser.parse(gs.toJson(pageMap.get(pageName).templates.get(k).addedToBase.get(j).getCssPath())));
											
											obj.addProperty("pagedump", pageMap.get(pageName).templates.get(k).pagedump);
											obj.add("clicks", clickarr);
											
											covered.add(String.valueOf(pageMap.get(pageName).templates.get(k).getId()), obj);
											break outterloop;
										}
										else
										{
											JsonObject jobj = covered.get(String.valueOf(pageMap.get(pageName).templates.get(k).getId())).getAsJsonObject();
											JsonArray clickArr= jobj.get("clicks").getAsJsonArray();
											clickArr.add(parser.parse(gs.toJson(pageMap.get(pageName).templates.get(k).addedToBase.get(j).getCssPath())));
											
											jobj.addProperty("pagedump", pageMap.get(pageName).templates.get(k).pagedump);
											jobj.add("clicks", clickArr);
											
											covered.add(String.valueOf(pageMap.get(pageName).templates.get(k).getId()), jobj);
											break outterloop;
										}
									}
								}
							}
						}
					}
					
					pageWiseObj.add("cover1", covered);
					
					//for not covered selector
					JsonArray notcoverArr = pageWiseObj.get("notcover").getAsJsonArray();
					
					JsonObject notCovered = new JsonObject();
					// Same grouping as above, applied to the selectors no action reached.
					for(int i=0 ; i<notcoverArr.size();i++)
					{
						outterloop :
						for(int k=0 ; k<pageMap.get(pageName).templates.size();k++)
						{
							if(pageMap.get(pageName).templates.get(k).isBaseTemplate())
							{	
								for(int j=0 ; j<pageMap.get(pageName).templates.get(k).clickable.size(); j++)
								{
									if(pageMap.get(pageName).templates.get(k).clickable.get(j).getCssPath().contains(notcoverArr.get(i).getAsString()))
									{
										if(notCovered.get(String.valueOf(pageMap.get(pageName).templates.get(k).getId()))==null)
										{
											JsonObject obj = new JsonObject();
											JsonArray clickarr = new JsonArray();
											
											clickarr.add(parser.parse(gs.toJson(pageMap.get(pageName).templates.get(k).clickable.get(j).getCssPath())));
											
											obj.addProperty("pagedump", pageMap.get(pageName).templates.get(k).pagedump);
											obj.add("clicks", clickarr);
											
											notCovered.add(String.valueOf(pageMap.get(pageName).templates.get(k).getId()), obj);
											break outterloop;
										}
										else
										{
											JsonObject jobj = notCovered.get(String.valueOf(pageMap.get(pageName).templates.get(k).getId())).getAsJsonObject();
											JsonArray clickArr= jobj.get("clicks").getAsJsonArray();
											clickArr.add(parser.parse(gs.toJson(pageMap.get(pageName).templates.get(k).clickable.get(j).getCssPath())));
											
											jobj.addProperty("pagedump", pageMap.get(pageName).templates.get(k).pagedump);
											jobj.add("clicks", clickArr);
											
											notCovered.add(String.valueOf(pageMap.get(pageName).templates.get(k).getId()), jobj);
											break outterloop;
										}
									}
								}
							}
							else
							{
								for(int j=0 ; j<pageMap.get(pageName).templates.get(k).addedToBase.size(); j++)
								{
									if(pageMap.get(pageName).templates.get(k).addedToBase.get(j).getCssPath().contains(notcoverArr.get(i).getAsString()))
									{
										if(notCovered.get(String.valueOf(pageMap.get(pageName).templates.get(k).getId()))==null)
										{
											JsonObject obj = new JsonObject();
											JsonArray clickarr = new JsonArray();
											
											clickarr.add(parser.parse(gs.toJson(pageMap.get(pageName).templates.get(k).addedToBase.get(j).getCssPath())));
											
											obj.addProperty("pagedump", pageMap.get(pageName).templates.get(k).pagedump);
											obj.add("clicks", clickarr);
											
											notCovered.add(String.valueOf(pageMap.get(pageName).templates.get(k).getId()), obj);
											break outterloop;
										}
										else
										{
											JsonObject jobj = notCovered.get(String.valueOf(pageMap.get(pageName).templates.get(k).getId())).getAsJsonObject();
											JsonArray clickArr= jobj.get("clicks").getAsJsonArray();
											clickArr.add(parser.parse(gs.toJson(pageMap.get(pageName).templates.get(k).addedToBase.get(j).getCssPath())));
											
											jobj.addProperty("pagedump", pageMap.get(pageName).templates.get(k).pagedump);
											jobj.add("clicks", clickArr);
											
											notCovered.add(String.valueOf(pageMap.get(pageName).templates.get(k).getId()), jobj);
											break outterloop;
										}
									}
								}
							}
						}
					}
					
					pageWiseObj.add("notcover1", notCovered);
					
					
					//Calculating the percentage
					float totalClicks =uniqClickMap.get(pageName).size(); 
					totalSelector=totalSelector+totalClicks;
					
					float coveredClicks = pageWiseObj.get("cover").getAsJsonArray().size();
					totalCoveredSelector = totalCoveredSelector+coveredClicks;
					
					float perc = (coveredClicks/totalClicks)*100;
					
					pageWiseObj.addProperty("percentage", perc);
					
					// The plain arrays are dropped, and the grouped objects are moved under the
					// names "cover" and "notcover" so the output keys stay the same.
					pageWiseObj.remove("cover");
					pageWiseObj.remove("notcover");
					
					pageWiseObj.add("cover", pageWiseObj.get("cover1"));
					pageWiseObj.add("notcover", pageWiseObj.get("notcover1"));
					
					pageWiseObj.remove("cover1");
					pageWiseObj.remove("notcover1");
					
					// The running totals are rewritten on each page, so after the loop they hold
					// the sums over all pages reported.
					finalResultObj.addProperty("totalSelector", totalSelector);
					finalResultObj.addProperty("coveredSelector", totalCoveredSelector);
					
					//Adding the details to the final JsonObject
					finalResultObj.add(pageName, pageWiseObj);
				}
			}
			
			Log.debugLog(className, "getOverAllPercentage", "", "", "obj :---"+finalResultObj);
			return finalResultObj;
		}
		catch (Exception e) 
		{
			Log.stackTraceLog(className, "getPageWisePercentage", "", "", "Exception:", e);
			return null;
		}
	}	
		
	
	
	
	//Not Used now
	public class pageWise
	{
		String pageName;
		float percentage;
		
		ArrayList<actionDetails> noOfAction;
	}
	
	public class actionDetails
	{
		String css;
		int templateId;
		String pagedump;
	}
	
	//Not Used now
	public class overAll
	{
		int totalNoOfPages;
		float percentage;
	}
	
	
	
	
	public JsonObject getOverAllPercentage()
	{
		Log.debugLog(className, "getOverAllPercentage", "", "", "Method start");
		
		//this is the overAll Json Object in which we append whole the final result
		JsonObject overAllObj = new JsonObject();
		
		try
		{
			//This is used for pagewise perecentage 
			JsonObject pageWiseObj = getPageWisePercentage(getpageWiseActionList());
			Log.debugLog(className, "getPageWisePercentage", "", "", "pageWiseObj:-- "+pageWiseObj);
			
			//This is used for int the case when user searches some of the Template while we do not have any Template 
			float perc = 0;
			
			//Checking if the user searched the page if it is found then calculating the page percentage
			if(pageWiseObj!=null  && !(pageWiseObj.toString().equals("{}")))
			{
				float totalNosClick = pageWiseObj.get("totalSelector").getAsFloat();
				float totalNosCoverClick = pageWiseObj.get("coveredSelector").getAsFloat();
				
				// Weighted by selector count, not an average of page percentages: pages at 3/4 and
				// 1/6 give 4/10 = 40.0.
				perc=(totalNosCoverClick/totalNosClick)*100;
			}
			//if the search is not found then making the percentage 0
			else if(pageWiseObj.toString().equals("{}"))
			{
				// With no matching page the result gets a single "Others" entry at 0 percent, and
				// overallpercentage stays 0.
				JsonObject obj = new JsonObject(); 
				
				obj.addProperty("percentage", 0);
				
				pageWiseObj.add("Others", obj);
			}
			
			// The totals were only carried for this calculation and are left out of the returned
			// "pagewise" object.
			pageWiseObj.remove("coveredSelector");
			pageWiseObj.remove("totalSelector");
			
			overAllObj.add("pagewise", pageWiseObj);
			overAllObj.addProperty("overallpercentage", perc);
			
			return overAllObj;
		}
		catch (Exception e) 
		{
			Log.stackTraceLog(className, "getOverAllPercentage", "", "", "Exception:", e);
			return null;
		}
		
	}
	
	//This method is used for making hash map that stores pagewise list of action
	private HashMap<String, Set<String>> getpageWiseActionList()
	{
		Log.debugLog(className, "getpageWiseActionList", "", "", "Method start");
		
		HashMap<String, Set<String>>actionlistMap = new HashMap<>();
		
		try
		{
			// Builds page name to action selectors from every loaded sequence, keeping first-seen
			// order within a page.
			for(int key : tcidMap.keySet())
			{
				for(int i=0 ; i<tcidMap.get(key).size() ; i++)
				{
					// Only "action" steps are counted; page, navigation or withinAction steps only
					// provide context.
					if(tcidMap.get(key).get(i).getType().equals("action"))
					{
						// The page an action belongs to is taken from the name of the step just
						// before it.
						String pageName =tcidMap.get(key).get(i-1).getName(); 
						String selector = tcidMap.get(key).get(i).getId();
						
						if(actionlistMap.containsKey(pageName))
						{
							Set<String> s =actionlistMap.get(pageName);
							s.add(selector);
							actionlistMap.put(pageName, s);
						}
						else
						{
							Set<String> s = new LinkedHashSet<>();
							s.add(selector);
							actionlistMap.put(pageName, s);
						}
					}
				}
			}
			return actionlistMap;
		}
		catch (Exception e) 
		{
			Log.stackTraceLog(className, "getpageWiseActionList", "", "", "Exception:", e);
			return null;
		}
	}
	
	/**
	 * Expects a JSON body whose "data" is "all", "releasewise" or "testrunwise", and returns the
	 * serialized coverage object or {"status":"error"}.
	 */
	public String start(String requestbody) 
    {
		Log.debugLog(className, "start", "", "", "Method start");
		
		//This is used to store the parsed JsonObject from the requested Json
		JsonObject reqObj;
		String type=null;
		String tcids=null;
		
		//This is used for storing the finalResult
		JsonObject finalResultOverAllObj =null;
        
        try
        {
        	// The maps are not cleared here, so a second call on the same instance adds to the
        	// results of the first.
        	reqObj=parser.parse(requestbody).getAsJsonObject();
        	
        	if((!reqObj.get("data").isJsonNull() && (reqObj.get("data")!=null)))
    		{
        		type=reqObj.get("data").getAsString();
    		}
        	
        	if(type.equals("all"))
        	{
        		tcids=getALL(reqObj);
        		
        		if(tcids==null || tcids=="")
        		{
        			JsonObject obj = new JsonObject();
    				obj.addProperty("status", "error");
    				return gs.toJson(obj);
        		}
        	}
        	if(type.equals("releasewise"))
        	{
        		tcids=gettcidlist(reqObj);
        		
        		if(tcids==null)
        		{
        			JsonObject obj = new JsonObject();
    				obj.addProperty("status", "error");
    				return gs.toJson(obj);
        		}
        	}
        	// For test-run requests the ids come straight from "tcidlist"; they are checked later
        	// in getAllTCSequence().
        	if(type.equals("testrunwise"))
        	{
        		if((reqObj.get("tcidlist")!=null) && (!reqObj.get("tcidlist").isJsonNull()))
        		{
        			tcids=reqObj.get("tcidlist").getAsString();
        		}
        	}
        	
        	// With no ids (an unknown "data" value, or no tcidlist) nothing is computed and the
        	// result stays null.
        	if(tcids!=null)
        	{
        		// Order matters: sequences and the template cache first, then the template
        		// selectors, then the percentages that read both.
        		getAllTCSequence(tcids);
            	
            	getPageWiseUniqueClicks();
            	
            	finalResultOverAllObj = getOverAllPercentage();
        	}
        }
        catch (Exception e)
        {
            Log.stackTraceLog(className, "start", "", "", "Exception:", e);
            
            JsonObject obj = new JsonObject();
			obj.addProperty("status", "error");
			
			return gs.toJson(obj);
        }
        
        // Gson writes a null object as the text "null", which is what the caller gets when no ids
        // were resolved.
        return gs.toJson(finalResultOverAllObj);
    }
	
	private String getALL(JsonObject reqObj)
	{
		Log.debugLog(className, "getALL", "", "", "Method start");
		
		Connection conn = null;
		PreparedStatement pst = null;
		ResultSet rs =null;
		
		String tcids="";
		
		try
		{
			// Every distinct test case id for this client, with no filter from the request.
			String query ="select distinct tcid from nttestcaserecord_"+ Config.getClientId();
			Log.debugLog(className, "getALL", "", "", "query:--- "+query );
			
			rs = DBConnectionManager.executeQuery(query);
			while(rs.next())
			{
				// The comma goes in only after the first id, so three rows give "4,9,12".
				if(tcids!="")
				{
					tcids=tcids+","+rs.getInt("tcid");
				}
				else
				{
					tcids=tcids+rs.getInt("tcid");
				}
			}
		}
		catch (Exception e) 
		{
			Log.stackTraceLog(className, "getALL", "", "", "Exception:", e);
			return null;
		}
		finally
		{
			NTQueryUtils.closeDBResources(conn, pst, rs);
		}
		return tcids;
	}
	
	private String gettcidlist(JsonObject reqObj)
	{
		Log.debugLog(className, "gettcidlist", "", "", "Method start");
		
		Connection conn = null;
		PreparedStatement pst = null;
		ResultSet rs =null;
		
		try
		{
			String release = null;
			int builds =0;
			String query=null;
			
			// A release is required; without it the method returns null and start() answers with
			// an error.
			if(( reqObj.get("release")!=null) && !(reqObj.get("release").isJsonNull()))
			{
				release =reqObj.get("release").getAsString();
				//Quotes are doubled so the value stays inside the SQL string literal
				query="select distinct testplanid from nttestplanexecution_"+ Config.getClientId()+" where release='"+release.replace("'", "''")+"'";
			}
			// The build number is appended as an extra condition on the release query, so it only
			// narrows a release.
			if( (reqObj.get("build")!=null) && !(reqObj.get("build").isJsonNull()))
			{
				builds =reqObj.get("build").getAsInt();
				query =query+" and build="+builds;
				
			}
			
			if(release!=null)
			{
				Log.debugLog(className, "gettcidlist", "", "", "query:--- "+query );
				
				String testplanid="";
				rs = DBConnectionManager.executeQuery(query);
				
				while(rs.next())
				{	
					// The testplanid column value is converted to JSON by Gson, and its "elements"
					// array is read as the test plan ids; two rows holding [3,5] and [7] give
					// "3,5,7".
					JsonObject testPlanJson = (JsonObject)parser.parse(gson.toJson(rs.getObject("testplanid")));
					
					for(int j=0 ; j<testPlanJson.get("elements").getAsJsonArray().size() ; j++)
					{
						if(testplanid!="")
						{
							testplanid=testplanid+","+testPlanJson.get("elements").getAsJsonArray().get(j).getAsInt();
						}
						else
						{
							testplanid=testplanid+testPlanJson.get("elements").getAsJsonArray().get(j).getAsInt();
						}
					}
				}
				rs.close();
				
				// Second step: the collected plan ids select every distinct test case recorded in
				// those plans.
				query="select distinct tcid from nttestplanrecord_"+ Config.getClientId()+" where testplanid in ("+testplanid+")";
				Log.debugLog(className, "gettcidlist", "", "", "query:--- "+query );
				
				rs=DBConnectionManager.executeQuery(query);
				
				String tcids="";
				while(rs.next())
				{
					if(tcids!="")
					{
						tcids=tcids+","+rs.getInt("tcid");
					}
					else
					{
						tcids=tcids+rs.getInt("tcid");
					}
				}
				Log.debugLog(className, "gettcidlist", "", "", "testcaseid:--- "+tcids);
				
				// An empty string here means the plans had no test cases, which start() still
				// passes on.
				return tcids;
			}
			else
			{
				return null;
			}
		}
		catch (Exception e) 
		{
			Log.stackTraceLog(className, "gettcidlist", "", "", "Exception:", e);
			return null;
		}
		finally
		{
			NTQueryUtils.closeDBResources(conn, pst, rs);
		}
		
	}
	
	//This method is used for getting the Page Wise Unique Clicks
	private void getPageWiseUniqueClicks()
	{
		Log.debugLog(className, "getPageWiseUniqueClicks", "", "", "Method start");
		
		try
		{
			for( String key : pageMap.keySet())
			{
				// Pages whose template file was not found are stored as null and are skipped, so
				// they never get a percentage.
				if(pageMap.get(key)!=null)
				{
					//Storing a list of template objects 
					PDTemplateList list = pageMap.get(key);
					//storing the string clickable objects
					Set<String> cssPathSet = new LinkedHashSet<>();
					
					for(int i=0 ; i<list.templates.size() ; i++)
					{
						// Index 0 is read as the base template and contributes all its clickable
						// selectors; every later template adds only the selectors it added to the
						// base.
						if(i!=0)
						{
							for(int j=0 ; j<list.templates.get(i).addedToBase.size() ; j++)
							{
								cssPathSet.add(list.templates.get(i).addedToBase.get(j).getCssPath());
							}
						}
						else
						{
							for(int j=0 ; j<list.templates.get(0).clickable.size() ; j++)
							{
								cssPathSet.add(list.templates.get(0).clickable.get(j).getCssPath());
							}
						}
					}
					
					//clickable objects are added page wise
					uniqClickMap.put(key, cssPathSet);
				}
			}
		}
		catch (Exception e) 
		{
			Log.stackTraceLog(className, "getPageWiseUniqueClicks", "", "", "Exception:", e);
		}
	}
}
