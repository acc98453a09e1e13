/*
 * Holds one message about a script run: its text, type, formatted form, session duration,
 * timestamp, partition and script URL, all as strings that default to empty. The fields have
 * package access and no accessors, so code outside this package cannot read them directly.
 */
package com.dorrerio.nettest.dto;

public class NTMsgListDTO 
{
	 String errorMsg = "" ;
	 String errorType = "";
	 String formattedMessgeStr = "";
	 String sessionDuration = "";
	 String timeStamp="";
	 String currentPartition="";
	 String scripturl="";
	
	public NTMsgListDTO(){}
	
	public NTMsgListDTO(String errorMsg, String errorType, String formattedMessgeStr, String sessionDuration, String timeStamp, String currentPartition, String scripturl)
	{
		this.errorMsg = errorMsg;
		this.errorType = errorType;
		this.formattedMessgeStr = formattedMessgeStr;
		this.sessionDuration = sessionDuration;
		this.timeStamp = timeStamp;
		this.currentPartition = currentPartition;
		this.scripturl = scripturl;
	}
}
