package com.dorrerio.cavmon.client;

/**
 * Stand-in for the cavmon client's handle on a cavmon agent (server, port, optional NDC relay)
 * and its socket timeout in milliseconds. The connection itself is made by AdminServerHelper.
 */
public class AdminServer {
  private String serverName;
  private int port;
  private StringBuffer outMsg;
  private boolean loggingEnabled;
  private String ndcServerName;
  private int ndcPort;
  private int timeout;

  public AdminServer(String serverName, int port, StringBuffer outMsg, boolean loggingEnabled, String ndcServerName, int ndcPort) {
    this.serverName = serverName;
    this.port = port;
    this.outMsg = outMsg;
    this.loggingEnabled = loggingEnabled;
    this.ndcServerName = ndcServerName;
    this.ndcPort = ndcPort;
  }

  public void setTimeout(int timeout) {
    this.timeout = timeout;
  }
}
