/*
 * Holds one collection entry as plain fields, filled through four constructors that each set a
 * different subset, with getters and setters that read and write the fields directly without
 * checks. Fields a constructor does not take stay null, or 0 for the int fields, so which getters
 * return data depends on which constructor the caller picked.
 */
package com.dorrerio.nettest.dto;

/**
 * The fields have package access, so code in the same package can read or change them without
 * going through the setters.
 */
public class CollectionEntryDTO {
	String sequence;
	String completesequence;
	String priority;
	String rule;
	String type;
	String tcid;
	/**
	 * The three int fields default to 0 when the chosen constructor does not set them, and that
	 * default looks the same to a reader as a real 0.
	 */
	int endPageInstance;
	String nvSid;
	String scriptName;
	int startPageInstance;
	String addedInRepo;
	String testcaseidentified;
	String sourcename;
	String processedsession;
	String repocandidate;
	String runat;
	String startTime;
	String endTime;
	String header1;
	String header2;
	int frequency;
	
	/**
	 * Fills only the repository and session fields plus header1; the sequence, rule, page, script
	 * and frequency fields stay null or 0.
	 */
	public CollectionEntryDTO(String addedInRepo, String testcaseidentified,
			String sourcename, String processedsession, String repocandidate,
			String runat, String startTime, String endTime, String header1) 
	{
		this.addedInRepo = addedInRepo;
		this.testcaseidentified = testcaseidentified;
		this.sourcename = sourcename;
		this.processedsession = processedsession;
		this.repocandidate = repocandidate;
		this.runat = runat;
		this.startTime = startTime;
		this.endTime = endTime;
		this.header1 = header1;
	}
	
	/**
	 * Fills the sequence and rule fields together with header2, frequency, both page instances,
	 * nvSid and scriptName, leaving the repository and session fields and header1 null. Three int
	 * arguments sit in the list (frequency, endPageInstance and, last, startPageInstance), so
	 * callers must keep that order; swapping two of them still compiles.
	 */
	public CollectionEntryDTO(String sequence,
			String completesequence, String priority, String rule,
			String type, String tcid, String header2, int frequency, int endPageInstance, String nvSid,
			String scriptName, int startPageInstance) 
	{
		super();
		this.sequence = sequence;
		this.completesequence = completesequence;
		this.priority = priority;
		this.rule = rule;
		this.type = type;
		this.tcid = tcid;
		this.header2 = header2;
		this.frequency = frequency;
		this.endPageInstance = endPageInstance;
		this.nvSid = nvSid;
		this.scriptName = scriptName;
		this.startPageInstance = startPageInstance;
	}
	
	/**
	 * Sets the six sequence and rule fields plus header2. It differs from the next constructor
	 * only in the type of the last argument, so a String there selects this one and an int selects
	 * the other.
	 */
	public CollectionEntryDTO(String sequence, String completesequence,
			String priority, String rule, String type, String tcid,
			String header2)
	{
		this.sequence = sequence;
		this.completesequence = completesequence;
		this.priority = priority;
		this.rule = rule;
		this.type = type;
		this.tcid = tcid;
		this.header2 = header2;
	}
	
	/**
	 * Sets the same six fields with frequency in place of header2, which stays null.
	 */
	public CollectionEntryDTO(String sequence, String completesequence,
			String priority, String rule, String type, String tcid,
			int frequency) {
		this.sequence = sequence;
		this.completesequence = completesequence;
		this.priority = priority;
		this.rule = rule;
		this.type = type;
		this.tcid = tcid;
		this.frequency = frequency;
	}

	/**
	 * The accessors below return the field and store the argument as given, with no validation.
	 */
	public String getSequence() {
		return sequence;
	}
	public void setSequence(String sequence) {
		this.sequence = sequence;
	}
	public String getCompletesequence() {
		return completesequence;
	}
	public void setCompletesequence(String completesequence) {
		this.completesequence = completesequence;
	}
	public String getPriority() {
		return priority;
	}
	public void setPriority(String priority) {
		this.priority = priority;
	}
	public String getRule() {
		return rule;
	}
	public void setRule(String rule) {
		this.rule = rule;
	}
	public String getType() {
		return type;
	}
	public void setType(String type) {
		this.type = type;
	}
	public String getTcid() {
		return tcid;
	}
	public void setTcid(String tcid) {
		this.tcid = tcid;
	}
	public String getAddedInRepo() {
		return addedInRepo;
	}
	public void setAddedInRepo(String addedInRepo) {
		this.addedInRepo = addedInRepo;
	}
	public String getTestcaseidentified() {
		return testcaseidentified;
	}
	public void setTestcaseidentified(String testcaseidentified) {
		this.testcaseidentified = testcaseidentified;
	}
	public String getSourcename() {
		return sourcename;
	}
	public void setSourcename(String sourcename) {
		this.sourcename = sourcename;
	}
	public String getProcessedsession() {
		return processedsession;
	}
	public void setProcessedsession(String processedsession) {
		this.processedsession = processedsession;
	}
	public String getRepocandidate() {
		return repocandidate;
	}
	public void setRepocandidate(String repocandidate) {
		this.repocandidate = repocandidate;
	}
	public String getRunat() {
		return runat;
	}
	public void setRunat(String runat) {
		this.runat = runat;
	}
	public String getStartTime() {
		return startTime;
	}
	public void setStartTime(String startTime) {
		this.startTime = startTime;
	}
	public String getEndTime() {
		return endTime;
	}
	public void setEndTime(String endTime) {
		this.endTime = endTime;
	}
	public String getHeader1() {
		return header1;
	}
	public void setHeader1(String header1) {
		this.header1 = header1;
	}
	public String getHeader2() {
		return header2;
	}
	public void setHeader2(String header2) {
		this.header2 = header2;
	}
	public int getFrequency() {
		return frequency;
	}
	public void setFrequency(int frequency) {
		this.frequency = frequency;
	}
	public int getEndPageInstance() {
		return endPageInstance;
	}
	public void setEndPageInstance(int endPageInstance) {
		this.endPageInstance = endPageInstance;
	}
	public String getNvSid() {
		return nvSid;
	}
	public void setNvSid(String nvSid) {
		this.nvSid = nvSid;
	}
	public String getScriptName() {
		return scriptName;
	}
	public void setScriptName(String scriptName) {
		this.scriptName = scriptName;
	}
	public int getStartPageInstance() {
		return startPageInstance;
	}
	public void setStartPageInstance(int startPageInstance) {
		this.startPageInstance = startPageInstance;
	}	
}
