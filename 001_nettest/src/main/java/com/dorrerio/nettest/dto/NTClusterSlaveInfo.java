/*
 * Holds a cluster slave's tomcatIp and controller name, both set by the constructor, plus a slave
 * id that stays 0 until setSlaveId assigns one.
 */
package com.dorrerio.nettest.dto;

public class NTClusterSlaveInfo {
	
	private int slaveId ;
	private String tomcatIp;
	private String controllerName;
	
	public NTClusterSlaveInfo(String tomcatIp, String controllerName) {
		super();
		this.tomcatIp = tomcatIp;
		this.controllerName = controllerName;
	}
	
	public int getSlaveId() {
		return slaveId;
	}
	public void setSlaveId(int slaveId) {
		this.slaveId = slaveId;
	}
	public String getTomcatIp() {
		return tomcatIp;
	}
	public void setTomcatIp(String tomcatIp) {
		this.tomcatIp = tomcatIp;
	}
	public String getControllerName() {
		return controllerName;
	}
	public void setControllerName(String controllerName) {
		this.controllerName = controllerName;
	}
}
