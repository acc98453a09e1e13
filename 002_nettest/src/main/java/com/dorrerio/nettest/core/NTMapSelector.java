/*
 * Stores and looks up selector mappings, kept as one JSON array file per profile in the
 * SelectorMapping folder under the NS_WDIR environment directory. mapSelRest parses a request into
 * a mapping plus a profile and release, loads that profile's file, replaces an older entry with
 * the same old selector, page name and url, appends the new entry and rewrites the file.
 * ProfileList, checkProfiles and allProfiles read the same folder and skip profilemapping.json.
 * Their results are also kept in instance fields, so one instance carries state from call to call.
 */
package com.dorrerio.nettest.core;

import com.dorrerio.nettest.util.Log;
import com.dorrerio.nettest.util.NTUtils;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;
import com.google.gson.stream.JsonReader;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;

public class NTMapSelector {

	
	 private String className = "NTMapSelector";
	  
	Gson gson = new Gson();
	JsonParser parse = new JsonParser();
	/**
	 * Mappings of the profile file that mapSelRest is currently editing; it is replaced each time
	 * a file is loaded or created.
	 */
	ArrayList<SelectorMappingSeq> getSelectorMapSeq = new ArrayList <SelectorMappingSeq>();
	ArrayList<SelectorMappingSeq> Profilesdata = new ArrayList<SelectorMappingSeq>();
	ArrayList<allSelectors> allProfiles = new ArrayList<allSelectors>();
	/**
	 * Profile file name (with its .json suffix) mapped to that file's entries; checkProfiles fills
	 * it and never clears it, so keys from earlier calls on the same instance stay.
	 */
	HashMap<String,ArrayList<SelectorMappingSeq>> getSelectorMap =new HashMap<String,ArrayList<SelectorMappingSeq>>();
	HashMap<String,SelectorMappingSeq> getSelectorMapSeQ =new HashMap<String,SelectorMappingSeq>();
	/**
	 * datao and datao1 hold the same request JSON, parsed once as a mapping and once as a profile
	 * name with a release list.
	 */
	SelectorMappingSeq datao =new SelectorMappingSeq();
	releases datao1 =new releases();
	ArrayList<String> profilenames = new ArrayList<String>();
	ArrayList<String> matchedprofiles = new ArrayList<String>();
	HashMap<String,String> releaseprofiles =new HashMap<String,String>();
	/**
	 * Shape of each element of a profile file; Gson fills these private fields by name, so the
	 * JSON keys must be pagename, url, type, oldSelector and newSelector.
	 */
	public class SelectorMappingSeq{
		private String pagename;
		private String url;
		private String type;
		private String oldSelector;
		private String newSelector;
	}
	/**
	 * Same shape as SelectorMappingSeq plus profilename, which allProfiles sets from the file name
	 * rather than reading it from the file.
	 */
	public class allSelectors{
		private String profilename;
		private String pagename;
		private String url;
		private String type;
		private String oldSelector;
		private String newSelector;
		}
	
	public class releases{
		private String profilename;
		private String release;
	}
	String profilename = "";
	String newselector = "";
	String oldselector = "";
	String pagename = "";
	String Url = "";
	String Type = "";
	/**
	 * Release string split on commas, for example "r1,r2" becomes ["r1", "r2"]; here it is only
	 * written and logged.
	 */
	private String[] Release;
	
	
	/**
	 * Returns true only when an identical mapping is already stored; after writing the file, and
	 * on any exception, it returns false.
	 */
	public boolean mapSelRest(String data)
	{	
		 Log.debugLog(className, "mapSelRest", "", "", "Method Start");
		try {
			Log.debugLog("className", "mapSelRest", "", "", " data is : "+data);
			
			// A key missing from the JSON leaves its field null, so a missing release or selector
			// throws below and the catch returns false.
			datao = gson.fromJson(data,SelectorMappingSeq.class);
			datao1 = gson.fromJson(data,releases.class);	
			
				String path = System.getenv("NS_WDIR") +
						  "/webapps/sys/nettest/SelectorMapping/";
				Log.debugLog(className, "mapSelRest", "", "", "path:-- "+path);
				File folder = new File(path);
				if (!folder.exists()) {
					folder.mkdirs();
				}
				
				Release = datao1.release.split(",");
				 profilename = datao1.profilename;
						// Selectors arrive URL-encoded; for example "div%3Ep+a" decodes to "div>p
						// a", because URLDecoder also turns '+' into a space.
						if(!datao.newSelector.equals("")){
							datao.newSelector=  URLDecoder.decode(datao.newSelector, "UTF-8");
							}
							Log.debugLog(className, "mapSelRest", "", "", " after decoding is :"+datao.newSelector);
							if(!datao.oldSelector.equals(""))
							{
								
								datao.oldSelector = URLDecoder.decode(datao.oldSelector, "UTF-8");
							}
							
							pagename  = datao.pagename;
							newselector  = datao.newSelector;
							oldselector  = datao.oldSelector;
							Url = datao.url;
							Type = datao.url;
							
							
							Log.debugLog(className, "mapSelRest", "", "", "profilename"+profilename+" pagename "+pagename+" newSelector "+newselector+" oldSelector "+oldselector+"Release "+Release);
							
						
						// The profile name becomes the file name, so profile "shop" maps to path +
						// "shop.json".
						File csvFile = new File(path + profilename+".json");
						
						// A profile name such as "../x" resolves to a file outside the folder, so
						// the request is refused before any file is created or read.
						if(!isInsideFolder(folder, csvFile))
						{
							Log.debugLog(className, "mapSelRest", "", "", "profile file is outside of " + path + ": " + profilename);
							return false;
						}
						
						if(!csvFile.exists())
						{
							 csvFile.createNewFile();
							 getSelectorMapSeq = new ArrayList<SelectorMappingSeq>();
						}
						else{
				
							BufferedReader br = new BufferedReader(new InputStreamReader(new FileInputStream(csvFile)));
							// Gson returns null for an empty file such as one just created, and
							// the else branch below starts an empty list in that case.
							getSelectorMapSeq = gson.fromJson(br, new TypeToken<ArrayList<SelectorMappingSeq>>(){}.getType());
							if(getSelectorMapSeq != null){
					
										// Only the first entry with the same old selector, page
										// name and url is looked at: if its new selector also
										// matches, nothing is written; otherwise that one entry is
										// removed and the loop stops.
										for (int i = 0; i < getSelectorMapSeq.size(); i++) {
											SelectorMappingSeq singleobject = getSelectorMapSeq.get(i);
												if(singleobject.oldSelector.equals(oldselector) && singleobject.pagename.equals(pagename) && singleobject.url.equals(Url))
												{
													// same mapping already stored: nothing to write
													if(singleobject.oldSelector.equals(oldselector) && singleobject.pagename.equals(pagename) && singleobject.url.equals(Url) && singleobject.newSelector.equals(newselector))
													{
														return true;
													}
												 
													
													else {
														getSelectorMapSeq.remove(i);
														break;
													}
													
																															
												}
											}	
								
							}
							else{
							
								getSelectorMapSeq   = new ArrayList<SelectorMappingSeq>();
							}
						}
						
					
						Log.debugLog(className, "mapSelRest", "", "", " datao is : "+datao.toString());
						Gson g = new GsonBuilder().disableHtmlEscaping().create();
										
					String js = g.toJson(datao);
					Log.debugLog(className, "mapSelRest", "", "", " jso is : "+js);
					// The round trip through JSON appends a separate copy of datao rather than the
					// request object itself.
					SelectorMappingSeq tmp = g.fromJson(js, SelectorMappingSeq.class);
					Log.debugLog(className, "mapSelRest", "", "", " tmp is : "+tmp);
					getSelectorMapSeq.add(tmp);
				
				
					Log.debugLog("", "", "", "", " last log for size  : "+getSelectorMapSeq.size());
						
					// The whole list is serialized and written back, so the file always holds one
					// complete JSON array.
					NTUtils.writeDataInFile(csvFile, g.toJson(getSelectorMapSeq), true, false);
					
					return false;		
			
	} catch (Exception e) {
		Log.stackTraceLog(className, "mapSelRest", "", "", "Exception:", e);
		return false;
	}
	
		
	}

	/**
	 * Compares canonical paths, so "..", "." and links are resolved before the prefix test. The
	 * trailing separator matters: base "/w/SelectorMapping/" is not a prefix of
	 * "/w/SelectorMappingX/a.json", which a bare "/w/SelectorMapping" would be. An IOException
	 * from getCanonicalPath reaches the caller's catch.
	 */
	private static boolean isInsideFolder(File folder, File file) throws IOException
	{
		String base = folder.getCanonicalPath();
		if (!base.endsWith(File.separator)) {
			base = base + File.separator;
		}
		return file.getCanonicalPath().startsWith(base);
	}

	/**
	 * Builds names from the text before the first dot, so "shop.v2.json" gives "shop". An empty
	 * folder yields the single placeholder " add filename", and any exception gives null.
	 */
	public ArrayList<String> ProfileList()
	{
		 Log.debugLog(className, "ProfileList", "", "", "Method Start");
		
		try
		{	
			String path = System.getenv("NS_WDIR") +
					  "/webapps/sys/nettest/SelectorMapping/";
			Log.debugLog(className, "ProfileList", "", "", "path:-- "+path);
			File folder = new File(path);
			if (!folder.exists()) {
				folder.mkdirs();
			}
			
			File listOfFiles[] = folder.listFiles();
			profilenames = new ArrayList<String>();
			
			if(listOfFiles.length != 0){
				 for (int i = 0; i < listOfFiles.length; i++) {
					
					if(listOfFiles[i].isFile() && listOfFiles[i].getName().endsWith(".json")){
						String nameOfFile = listOfFiles[i].getName();
						String[] FileName = nameOfFile.split("\\.");
						String profileNames = FileName[0];
						if(!profileNames.equals("profilemapping")){
					 		profilenames.add(profileNames);
						}	
							 
						}
					 }
			}
			
			else{
				profilenames.add(" add filename");
			}
			return profilenames;
		}
			catch (Exception e) {
				Log.stackTraceLog("map", "ProfileList", "", "", "Exception:", e);
				return null;
			}
	}
	
	/**
	 * Result is a flat list of pairs, profile file name then new selector. For example, a match in
	 * shop.json whose newSelector is "#b" adds "shop.json" and "#b"; no match gives an empty list,
	 * and an exception gives null.
	 */
	public  ArrayList<String> checkProfiles(String selector,String Url,String pagename)
	{	
		 Log.debugLog(className, "checkProfiles", "", "", "Method Start");
		
		Gson gson = new GsonBuilder().disableHtmlEscaping().create();
		try			
		{
			String pathofProfiles = System.getenv("NS_WDIR") +
					"/webapps/sys/nettest/SelectorMapping/";
			
			File CSV = new File(pathofProfiles);
			
			File[] listOfFiles = CSV.listFiles();
			for (int i = 0; i < listOfFiles.length; i++) {
				
				if (listOfFiles[i].isFile() && listOfFiles[i].getName().endsWith(".json")) {
					
					String filename = pathofProfiles + listOfFiles[i].getName();
					String Filename1 = System.getenv("NS_WDIR") +
							"/webapps/sys/nettest/SelectorMapping/profilemapping.json";
					Log.debugLog("", "", "", "", " Filename1:" +Filename1);
					// profilemapping.json is skipped by comparing full path strings, which only
					// works because both are built from the same NS_WDIR prefix.
					if(!filename.equals(Filename1)){
						
						
						Log.debugLog(className, "checkProfiles", "", "", "filename:-"+filename);
						JsonReader reader = new JsonReader(new BufferedReader(new FileReader(filename)));
						
						Profilesdata = gson.fromJson(reader, new TypeToken<ArrayList<SelectorMappingSeq>>(){}.getType());
					
					
						getSelectorMap.put(listOfFiles[i].getName(),Profilesdata );
					}
				}
			
		} 
			Log.debugLog(className, "checkSelectorMapSeq", "", "", "getSelectorMap:--" + gson.toJson(getSelectorMap));
			// Only the incoming selector is decoded here; stored selectors were already decoded by
			// mapSelRest before being saved.
			String oldSelector=URLDecoder.decode(selector, "UTF-8");
			matchedprofiles = new ArrayList<String>();
			 for(Object key : getSelectorMap.keySet()) {
				 
				 ArrayList singleobject = getSelectorMap.get(key);
				 Log.debugLog(className, "checkSelectorMapSeq", "", "", "key:--" + this.gson.toJson(key));
				 Log.debugLog(className, "checkSelectorMapSeq", "", "", "OLDselector:--" +oldSelector);
				 Log.debugLog(className, "checkSelectorMapSeq", "", "", "URl:--" +Url);
				 Log.debugLog(className, "checkSelectorMapSeq", "", "", "Pageame:--" +pagename);
				 for(int k =0; k < singleobject.size();k++)
				 {
					
					 SelectorMappingSeq singleobjects = (SelectorMappingSeq) singleobject.get(k);
					 JsonParser parse = new JsonParser();
					 // Each entry is serialized and reparsed to read fields by name; Gson omits
					 // null fields, so an entry with a null field makes get return null and
					 // getAsString throw.
					 JsonObject obj = (JsonObject) parse.parse(this.gson.toJson(singleobjects));
					 Log.debugLog(className, "", "", "", "singleobject:--" + gson.toJson(singleobjects));
					 Log.debugLog(className, "", "", "", "gs.toJson(singleobject.oldSelector):--" +obj.get("oldSelector").getAsString());
						
					 if(obj.get("oldSelector").getAsString().equals(oldSelector) && obj.get("pagename").getAsString().equals(pagename) && obj.get("url").getAsString().equals(Url))
					 {
						 String newSelector =  obj.get("newSelector").getAsString();
						
						  matchedprofiles.add((String) key);
						  matchedprofiles.add(newSelector);
					 	
				}
					
			}
			 }
			 
			return matchedprofiles;		
	}
	catch (Exception e) {
		Log.stackTraceLog("map", "checkSelectorMapSeq", "", "", "Exception:", e);
		return null;
	}
		}
	
	/**
	 * Returns every entry from every profile file as one JSON array string, each tagged with
	 * profilename set to its file name including ".json"; an exception returns null.
	 */
	public  String allProfiles(){
		Log.debugLog(className, "checkProfiles", "", "", "Method Start");
		ArrayList CopyallProfiles = new ArrayList();	
		allProfiles = new ArrayList<allSelectors>();
		Gson gson = new GsonBuilder().disableHtmlEscaping().create();
		try			
		{
			String pathofProfiles = System.getenv("NS_WDIR") +
					"/webapps/sys/nettest/SelectorMapping/";
			
			File CSV = new File(pathofProfiles);
			
			File[] listOfFiles = CSV.listFiles();
			for (int i = 0; i < listOfFiles.length; i++) {
				
				if (listOfFiles[i].isFile() && listOfFiles[i].getName().endsWith(".json")) {
					
					String filename = pathofProfiles + listOfFiles[i].getName();
					String Filename1 = System.getenv("NS_WDIR") +
							"/webapps/sys/nettest/SelectorMapping/profilemapping.json";
					
					if(!filename.equals(Filename1)){
						
						
						Log.debugLog(className, "checkProfiles", "", "", "filename:-"+filename);
						JsonReader reader = new JsonReader(new BufferedReader(new FileReader(filename)));
						
						// An empty profile file parses to null, so size throws and the whole call
						// returns null.
						ArrayList<allSelectors> allSelector = gson.fromJson(reader, new TypeToken<ArrayList<allSelectors>>(){}.getType());
						for(int j = 0; j < allSelector.size(); j++)
						{
							
							allSelectors singleobjects = (allSelectors) allSelector.get(j);
							singleobjects.profilename =  listOfFiles[i].getName();
							Log.debugLog("", "", "", "", " individual list with all profiles:"+gson.toJson(singleobjects));
							
							allProfiles.add(singleobjects);
							
							Log.debugLog("", "", "", "", " size of global list:"+allProfiles.size());
					
					
						}
						
					}
				}
			
		} 
				Log.debugLog("", "", "", "", "  last arrylist"+gson.toJson(allProfiles));
			 return gson.toJson(allProfiles);		
	}
	catch (Exception e) {
		Log.stackTraceLog("map", "checkSelectorMapSeq", "", "", "Exception:", e);
		return null;
	}
				
	}

}
