/*
 * Records a click target identified by a CSS path, with its sid, instance, a click count and,
 * through the longer constructor or setters, an element name, partition id, timestamp and relation
 * name. Instances compare and hash by CSS path alone, so in a HashSet or HashMap two clicks on the
 * same path fall into one entry whatever their other fields hold.
 */
package com.dorrerio.nettest.dto;

public class ClickInfo {
	private long sid;
	private int instance;
	private String cssPath;
	/**
	 * count starts at 0 in both constructors and is public, so it can be changed directly as well
	 * as through setCount.
	 */
	public int count;
		
	public String elementname;
	public long partitionid;
	public long timestamp;
	
	private String relName;
	
	public ClickInfo(long sid, int instance, String cssPath)
	{
	  this.sid = sid;
	  this.instance = instance;
	  this.cssPath = cssPath;
	  this.count = 0;
	  
	}
	
	public ClickInfo(long sid, int instance, String cssPath, String elementname, long partitionid, long timestamp) {
		this.sid = sid;
		this.instance = instance;
		this.cssPath = cssPath;
		this.count = 0;
		this.elementname = elementname;
		this.partitionid = partitionid;
		this.timestamp = timestamp;
	}

	public long getTimestamp() {
		return timestamp;
	}

	public void setTimestamp(long timestamp) {
		this.timestamp = timestamp;
	}

	public String getRelName() {
		return relName;
	}

	public void setRelName(String relName) {
		this.relName = relName;
	}

	public int getCount() {
		return count;
	}
	public void setCount(int count) {
		this.count = count;
	}


	public long getSid() {
		return sid;
	}
	public void setSid(long sid) {
		this.sid = sid;
	}
	public int getInstance() {
		return instance;
	}
	public void setInstance(int instance) {
		this.instance = instance;
	}
	public String getCssPath() {
		return cssPath;
	}
	public void setCssPath(String cssPath) {
		this.cssPath = cssPath;
	}
	public String getElementname() {
		return elementname;
	}
	public void setElementname(String elementname) {
		this.elementname = elementname;
	}
	public long getPartitionid() {
		return partitionid;
	}
	public void setPartitionid(long partitionid) {
		this.partitionid = partitionid;
	}
	/**
	 * equals and hashCode both use only cssPath, which keeps them consistent; changing one without
	 * the other breaks lookups in hashed collections.
	 */
	@Override
	public boolean equals(Object obj) {
		if(this == obj)
		  return true;
	    if(obj == null)
		  return false;
	    if(getClass() != obj.getClass())
		  return false;
		  
	    ClickInfo other = (ClickInfo) obj;
	    
	    // equality is decided by the css path only
	    return cssPath.equals(other.cssPath);
	}	

	@Override
	public int hashCode() {
		return cssPath == null ? 0 : cssPath.hashCode();
	}
}
