/*
 * Gathers one script's execution record, including identifiers, status, host, sequences, priority,
 * mode and project data, together with lists of success and error messages. The full constructor
 * sets every scalar field, while the message lists start empty and grow one entry per call.
 */
package com.dorrerio.nettest.dto;

import java.util.ArrayList;

public class NTExecutionDataDTO {
	
	String scriptName="";
	int tcid=0;
	int trnum=0;
	String scriptExecutionStatus="";
	String host="";
	String completesequence="";
	String sequence ="";
	String sid="";
	String tag="";
	String detailFlag="";
	int priority=0;
	String ticid="";
	String mode = "";
	/**
	 * Unlike the fields above, these have no initializer, so the no-argument constructor leaves
	 * projectId at 0 and the strings null.
	 */
	int projectId;
	String projectPath;
	String ProjectName;
	String ProjectType;
	String testCasePath;	
	
	ArrayList<NTMsgListDTO> errorMsgList = new ArrayList<>();
	ArrayList<NTMsgListDTO> successMsgList = new ArrayList<>();
  
	
	public NTExecutionDataDTO() {
	}
	
	public NTExecutionDataDTO(String scriptName, int tcid, int trnum, String scriptExecutionStatus, String host, String completesequence, String sequence, String sid,String tag, String detailFlag, int priority, String ticid, String mode,int projectId, String projectPath, String ProjectName, String ProjectType, String testCasePath) {
		
		this.scriptName = scriptName;
		this.tcid = tcid;
		this.trnum = trnum;
		this.scriptExecutionStatus = scriptExecutionStatus;
		this.host = host;
		this.completesequence = completesequence;
		this.sequence = sequence;
		this.sid = sid;
		this.tag= tag;
		this.detailFlag = detailFlag; 
		this.priority = priority;
		this.ticid = ticid;	
		this.mode = mode;
		this.projectId = projectId;
		this.projectPath = projectPath;
		this.ProjectName = ProjectName;
		this.ProjectType = ProjectType;
		this.testCasePath = testCasePath;
	}
	/**
	 * Returns the live list, so callers can also add or clear entries directly.
	 */
	public ArrayList<NTMsgListDTO> getErrorMsgList() {
		return errorMsgList;
	}

	/**
	 * Despite the set prefix, this appends one entry instead of replacing the list; passing the
	 * same object twice adds it twice.
	 */
	public void setErrorMsgList(NTMsgListDTO data) {
		errorMsgList.add(data);
	}


	public ArrayList<NTMsgListDTO> getSuccessMsgList() {
		return successMsgList;
	}


	public void setSuccessMsgList(NTMsgListDTO data) {
		successMsgList.add(data);
	}
}
