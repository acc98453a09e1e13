package com.dorrerio.cavmon.client;

/** Stand-in for the cavmon client's description of a monitored server: its name. */
public class ServerInfo {
  private String serverName;

  public void setServerName(String serverName) {
    this.serverName = serverName;
  }
}
