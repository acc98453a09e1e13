package com.dorrerio.nettest.dto;

/**
 * Each constructor sets only its own subset of fields, so unset Strings stay null and unset ints
 * stay 0. The fields are package-private, so code in this package can read and write them without
 * the accessors.
 */
public class CollectionEntryDTO {
	
	String sequence;
	String completesequence;
	String priority;
	String rule;
	String type;
	String tcid;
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
	int endPageInstance;
	String nvSid;
	String scriptName;
	int startPageInstance;
	
	/**
	 * Sets header2 rather than header1, and sets both nvSid and scriptName. The page instances are
	 * end first, start last: (…, "h", 5, 3, "sid", "script", 1) gives frequency 5, endPageInstance
	 * 3 and startPageInstance 1.
	 */
	public CollectionEntryDTO(String sequence, String completesequence, String priority, String rule, String type, String tcid, String header2, int frequency, int endPageInstance, String nvSid,String scriptName, int startPageInstance) {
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
	 * This is the only constructor that sets addedInRepo through header1. All nine parameters are
	 * Strings, so swapped arguments compile and land in the wrong field. sequence, tcid and the
	 * rest stay null, and frequency stays 0.
	 */
	public CollectionEntryDTO(String addedInRepo, String testcaseidentified, String sourcename, String processedsession, String repocandidate, String runat, String startTime, String endTime, String header1) {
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
	 * Sets header2, not header1. frequency and both page instances stay 0.
	 */
	public CollectionEntryDTO(String sequence, String completesequence, String priority, String rule, String type, String tcid, String header2) {
		this.sequence = sequence;
		this.completesequence = completesequence;
		this.priority = priority;
		this.rule = rule;
		this.type = type;
		this.tcid = tcid;
		this.header2 = header2;
	}

	/**
	 * Differs from the next constructor only by the trailing scriptName.
	 */
	public CollectionEntryDTO(String sequence, String completesequence, String priority, String rule, String type, String tcid, int frequency, String scriptName) {
		this.sequence = sequence;
		this.completesequence = completesequence;
		this.priority = priority;
		this.rule = rule;
		this.type = type;
		this.tcid = tcid;
		this.frequency = frequency;
		this.scriptName = scriptName;
	}

	/**
	 * header1, header2, nvSid and scriptName stay null.
	 */
	public CollectionEntryDTO(String sequence, String completesequence, String priority, String rule, String type, String tcid, int frequency) {
		this.sequence = sequence;
		this.completesequence = completesequence;
		this.priority = priority;
		this.rule = rule;
		this.type = type;
		this.tcid = tcid;
		this.frequency = frequency;
	}
	
	/**
	 * Here nvSid comes before header1 and frequency is last. The constructor taking header1,
	 * frequency, scriptName has the same number of Strings, so only the position of the int
	 * decides which one runs.
	 */
	public CollectionEntryDTO(String sequence, String completesequence, String priority, String rule, String type, String tcid, String nvSid, String header1, int frequency) {
		this.sequence = sequence;
		this.completesequence = completesequence;
		this.priority = priority;
		this.rule = rule;
		this.type = type;
		this.tcid = tcid;
		this.nvSid = nvSid;
		this.header1 = header1;
		this.frequency = frequency;
	}
	
	/**
	 * header1 comes before frequency, and nvSid before scriptName. Swapping the two trailing
	 * Strings still compiles.
	 */
	public CollectionEntryDTO(String sequence, String completesequence, String priority, String rule, String type, String tcid, String header1, int frequency, String nvSid, String scriptName) {
		this.sequence = sequence;
		this.completesequence = completesequence;
		this.priority = priority;
		this.rule = rule;
		this.type = type;
		this.tcid = tcid;
		this.nvSid = nvSid;
		this.header1 = header1;
		this.frequency = frequency;
		this.scriptName = scriptName;
	}
	
	public CollectionEntryDTO(String sequence, String completesequence, String priority, String rule, String type, String tcid, String header1, int frequency, String scriptName) {
		this.sequence = sequence;
		this.completesequence = completesequence;
		this.priority = priority;
		this.rule = rule;
		this.type = type;
		this.tcid = tcid;
		this.header1 = header1;
		this.frequency = frequency;
		this.scriptName = scriptName;
	}
	
	/**
	 * Shares its leading arguments with the next constructor. A String between the two page ints
	 * sets nvSid, while a String after both ints sets scriptName instead.
	 */
	public CollectionEntryDTO(String sequence, String completesequence, String priority, String rule, String type, String tcid, String header1, int frequency, int endPageInstance, String nvSid, int startPageInstance) {
		this.sequence = sequence;
		this.completesequence = completesequence;
		this.priority = priority;
		this.rule = rule;
		this.type = type;
		this.tcid = tcid;
		this.header1 = header1;
		this.frequency = frequency;
		this.endPageInstance = endPageInstance;
		this.nvSid = nvSid;
		this.startPageInstance = startPageInstance;
	}
	
	/**
	 * Sets scriptName but leaves nvSid null.
	 */
	public CollectionEntryDTO(String sequence, String completesequence, String priority, String rule, String type, String tcid, String header1, int frequency, int endPageInstance, int startPageInstance, String scriptName) {
		this.sequence = sequence;
		this.completesequence = completesequence;
		this.priority = priority;
		this.rule = rule;
		this.type = type;
		this.tcid = tcid;
		this.header1 = header1;
		this.frequency = frequency;
		this.endPageInstance = endPageInstance;
		this.startPageInstance = startPageInstance;
		this.scriptName = scriptName;
	}
	
	/**
	 * Sets both page instances but neither nvSid nor scriptName.
	 */
	public CollectionEntryDTO(String sequence, String completesequence, String priority, String rule, String type, String tcid, String header1, int frequency, int endPageInstance, int startPageInstance) {
		this.sequence = sequence;
		this.completesequence = completesequence;
		this.priority = priority;
		this.rule = rule;
		this.type = type;
		this.tcid = tcid;
		this.header1 = header1;
		this.frequency = frequency;
		this.endPageInstance = endPageInstance;
		this.startPageInstance = startPageInstance;
	}

	/**
	 * @return the sequence
	 */
	public String getSequence() {
		return sequence;
	}

	/**
	 * @param sequence the sequence to set
	 */
	public void setSequence(String sequence) {
		this.sequence = sequence;
	}

	/**
	 * @return the completesequence
	 */
	public String getCompletesequence() {
		return completesequence;
	}

	/**
	 * @param completesequence the completesequence to set
	 */
	public void setCompletesequence(String completesequence) {
		this.completesequence = completesequence;
	}

	/**
	 * @return the priority
	 */
	public String getPriority() {
		return priority;
	}

	/**
	 * @param priority the priority to set
	 */
	public void setPriority(String priority) {
		this.priority = priority;
	}

	/**
	 * @return the rule
	 */
	public String getRule() {
		return rule;
	}

	/**
	 * @param rule the rule to set
	 */
	public void setRule(String rule) {
		this.rule = rule;
	}

	/**
	 * @return the type
	 */
	public String getType() {
		return type;
	}

	/**
	 * @param type the type to set
	 */
	public void setType(String type) {
		this.type = type;
	}

	/**
	 * @return the tcid
	 */
	public String getTcid() {
		return tcid;
	}

	/**
	 * @param tcid the tcid to set
	 */
	public void setTcid(String tcid) {
		this.tcid = tcid;
	}

	/**
	 * @return the addedInRepo
	 */
	public String getAddedInRepo() {
		return addedInRepo;
	}

	/**
	 * @param addedInRepo the addedInRepo to set
	 */
	public void setAddedInRepo(String addedInRepo) {
		this.addedInRepo = addedInRepo;
	}

	/**
	 * @return the testcaseidentified
	 */
	public String getTestcaseidentified() {
		return testcaseidentified;
	}

	/**
	 * @param testcaseidentified the testcaseidentified to set
	 */
	public void setTestcaseidentified(String testcaseidentified) {
		this.testcaseidentified = testcaseidentified;
	}

	/**
	 * @return the sourcename
	 */
	public String getSourcename() {
		return sourcename;
	}

	/**
	 * @param sourcename the sourcename to set
	 */
	public void setSourcename(String sourcename) {
		this.sourcename = sourcename;
	}

	/**
	 * @return the processedsession
	 */
	public String getProcessedsession() {
		return processedsession;
	}

	/**
	 * @param processedsession the processedsession to set
	 */
	public void setProcessedsession(String processedsession) {
		this.processedsession = processedsession;
	}

	/**
	 * @return the repocandidate
	 */
	public String getRepocandidate() {
		return repocandidate;
	}

	/**
	 * @param repocandidate the repocandidate to set
	 */
	public void setRepocandidate(String repocandidate) {
		this.repocandidate = repocandidate;
	}

	/**
	 * @return the runat
	 */
	public String getRunat() {
		return runat;
	}

	/**
	 * @param runat the runat to set
	 */
	public void setRunat(String runat) {
		this.runat = runat;
	}
	
	/**
	 * @return the startTime
	 */
	public String getStartTime() {
		return startTime;
	}

	/**
	 * @param startTime the startTime to set
	 */
	public void setStartTime(String startTime) {
		this.startTime = startTime;
	}

	/**
	 * @return the endTime
	 */
	public String getEndTime() {
		return endTime;
	}

	/**
	 * @param endTime the endTime to set
	 */
	public void setEndTime(String endTime) {
		this.endTime = endTime;
	}

	/**
	 * @return the header1
	 */
	public String getHeader1() {
		return header1;
	}

	/**
	 * @param header1 the header1 to set
	 */
	public void setHeader1(String header1) {
		this.header1 = header1;
	}

	/**
	 * @return the header2
	 */
	public String getHeader2() {
		return header2;
	}

	/**
	 * @param header2 the header2 to set
	 */
	public void setHeader2(String header2) {
		this.header2 = header2;
	}

	/**
	 * @return the frequency
	 */
	public int getFrequency() {
		// Returns 0 when the constructor used did not set frequency, which looks the same as a
		// real count of 0.
		return frequency;
	}

	/**
	 * @param frequency the frequency to set
	 */
	public void setFrequency(int frequency) {
		this.frequency = frequency;
	}
	
	/**
	 * @return the endPageInstance
	 */
	public int getEndPageInstance() {
		// Returns 0 unless a page-instance constructor or the setter supplied a value.
		return endPageInstance;
	}
	
	/**
	 * @param endPageInstance the endPageInstance to set
	 */
	public void setEndPageInstance(int endPageInstance) {
		this.endPageInstance = endPageInstance;
	}
	
	/**
	 * @return the nvSid
	 */
	public String getNvSid() {
		return nvSid;
	}
	
	/**
	 * @param nvSid the nvSid to set
	 */
	public void setNvSid(String nvSid) {
		this.nvSid = nvSid;
	}

	/**
	 * @return the scriptName
	 */
	public String getScriptName() {
		return scriptName;
	}

	/**
	 * @param scriptName the scriptName to set
	 */
	public void setScriptName(String scriptName) {
		this.scriptName = scriptName;
	}

	/**
	 * @return the startPageInstance
	 */
	public int getStartPageInstance() {
		return startPageInstance;
	}

	/**
	 * @param startPageInstance the startPageInstance to set
	 */
	public void setStartPageInstance(int startPageInstance) {
		this.startPageInstance = startPageInstance;
	}
}
