/*
 * Holds the data of one script execution within a test run: script name and ids, status, host,
 * sequences, tag, priority, mode, project and path details, plus two lists of NTMsgListDTO
 * messages. Most fields start as empty strings or 0, while projectPath, ProjectName, ProjectType,
 * testCasePath and scripturl stay null when the no-argument constructor is used.
 */
package com.dorrerio.nettest.dto;

import java.util.ArrayList;

public class NTExecutionDataDTO 
{
	String scriptName = ""; 
	int tcid = 0;       
	int trnum = 0; 
	String scriptExecutionStatus = "";    
	String host = "";  
	String completesequence = ""; 
	String sequence = "";
	String sid = "";  
	String tag = "";  
	String detailFlag = "";
	int priority = 0;
	String ticid = ""; 
	String mode = "";
	int projectId;
	int repoid = 0;
	String projectPath;  
	String ProjectName;  
	String ProjectType;  
	String testCasePath;
	String scripturl;
	
	ArrayList<NTMsgListDTO> errorMsgList = new ArrayList<NTMsgListDTO>();
	ArrayList<NTMsgListDTO> successMsgList = new ArrayList<NTMsgListDTO>();
			
	public NTExecutionDataDTO(){}	
	
	/**
	 * The argument order differs from the field order: repoid comes after testCasePath, just
	 * before scripturl.
	 */
	public NTExecutionDataDTO(String scriptName, int tcid, int trnum, String scriptExecutionStatus, String host, String completesequence, String sequence, String sid, String tag, String detailFlag, int priority, String ticid, String mode, int projectId, String projectPath, String projectName, String projectType, String testCasePath, int repoid, String scripturl)
	{
		this.scriptName = scriptName;
		this.tcid = tcid;
		this.trnum = trnum;
		this.scriptExecutionStatus = scriptExecutionStatus;
		this.host = host;
		this.completesequence = completesequence;
		this.sequence = sequence;
		this.sid = sid;
		this.tag = tag; 
		this.detailFlag = detailFlag;
		this.priority = priority;
		this.ticid = ticid;
		this.mode = mode;
		this.repoid = repoid;
		this.projectId = projectId;
		this.projectPath = projectPath;
		this.ProjectName = projectName;
		this.ProjectType = projectType;
		this.testCasePath = testCasePath;
		this.scripturl = scripturl;
	}


	public ArrayList<NTMsgListDTO> getErrorMsgList() {
		return errorMsgList;
	}

	/**
	 * setErrorMsgList appends one message to the existing list instead of replacing it, so passing
	 * the same message twice stores it twice.
	 */
	public void setErrorMsgList(NTMsgListDTO ntMsgListDTO) {
		this.errorMsgList.add(ntMsgListDTO);
	}

	public ArrayList<NTMsgListDTO> getSuccessMsgList() {
		return successMsgList;
	}

	/**
	 * Appends in the same way as setErrorMsgList.
	 */
	public void setSuccessMsgList(NTMsgListDTO ntMsgListDTO) {
		this.successMsgList.add(ntMsgListDTO);
	}
}
