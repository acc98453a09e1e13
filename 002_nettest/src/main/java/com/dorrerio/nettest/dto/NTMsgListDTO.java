/*
 * Holds one message entry: text, type, formatted form, session duration, timestamp and partition,
 * all strings that default to empty rather than null. No accessors are declared, so only code in
 * the same package can read these fields.
 */
package com.dorrerio.nettest.dto;

public class NTMsgListDTO {

   String errorMsg="";
   String errorType="";
   String formattedMessgeStr="";
   String sessionDuration="";
   String timeStamp = "";
   String currentPartition="";
   

   public NTMsgListDTO()
   {
	   
   }
	
   public NTMsgListDTO(String errorMsg, String errorType, String formattedMessgeStr, String sessionDuration, String timeStamp, String currentPartition) 
   {
		this.errorMsg = errorMsg;
		this.errorType = errorType;
		this.formattedMessgeStr = formattedMessgeStr;
		this.sessionDuration = sessionDuration;
		this.timeStamp = timeStamp;
		this.currentPartition = currentPartition;
	}
   
}
