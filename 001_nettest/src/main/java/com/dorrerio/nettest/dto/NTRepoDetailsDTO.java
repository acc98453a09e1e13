/*
 * Holds a repository's URL, username, password and branch, which only the constructors set,
 * together with a project base, list type and test-case string, and a list of per-test-case maps
 * and a tag map that are set only afterwards.
 */
package com.dorrerio.nettest.dto;

import java.util.List;
import java.util.Map;

public class NTRepoDetailsDTO 
{
	private String url;
	private String username;
	private String password;
	private String branch;
	
	private String prjbase;
	private String listtype;
	private String testcases;
	
	private List<Map<String,Object>> testCasesDetails;
	private Map<String,Integer> tagMap;
	
	/**
	 * This form leaves prjbase, listtype and testcases null until their setters are called.
	 */
	public NTRepoDetailsDTO(String url,String username,String password,String branch)
	{
		this.url = url;
		this.username = username;
		this.password = password;
		this.branch = branch;
	}
	
	public NTRepoDetailsDTO(String url,String username,String password, String branch,String prjbase,String listtype,String testcases)
	{
		this.url = url;
		this.username = username;
		this.password = password;
		this.branch = branch;
		
		this.prjbase = prjbase;
		this.listtype = listtype;
		this.testcases = testcases;
	}

	public String getUrl() {
		return url;
	}
	
	public String getUsername() {
		return username;
	}

	public String getPassword() {
		return password;
	}
	
	public String getBranch() {
		return branch;
	}

	/**
	 * The accessors use the name projectbase while the field is prjbase, so bean-based mapping
	 * sees the property as projectbase.
	 */
	public String getProjectbase() {
		return prjbase;
	}
	
	public void setProjectbase(String prjbase) {
		this.prjbase = prjbase;
	}
	
	public String getListtype(){
		return listtype;
	}
	
	public void setListtype (String listtype){
		this.listtype = listtype;
	}

	public String getTestcases() {
		return testcases;
	}

	public void setTestcases(String testcases) {
		this.testcases = testcases;
	}	
	
	public List<Map<String, Object>> getTestCasesDetails() {
		return testCasesDetails;
	}
	public void setTestCasesDetails(List<Map<String, Object>> testCasesDetails) {
		this.testCasesDetails = testCasesDetails;
	}
	public Map<String, Integer> getTagMap() {
		return tagMap;
	}
	public void setTagMap(Map<String, Integer> tagMap) {
		this.tagMap = tagMap;
	}
}
