package com.dorrerio.cavmon.client;

import com.dorrerio.nettest.util.Config;

import java.io.DataOutputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;

/**
 * Stand-in for the cavmon client's connection helper: opens the TCP socket to a cavmon agent and
 * writes request lines to it. What is said over the socket is up to the caller
 * (tool.NTPagedumpDownloader). Failures are logged and put in outMsg.
 */
public class AdminServerHelper {
  private final AdminServerLog log;
  private final StringBuffer outMsg;

  public AdminServerHelper(AdminServerLog log, StringBuffer outMsg) {
    this.log = log;
    this.outMsg = outMsg;
  }

  public static String getWorkPath() {
    return Config.getWorkPath();
  }

  /**
   * A socket to server:port, connected within timeout ms and with reads timing out after timeout
   * ms; null when it cannot connect. The NDC relay (ndcServer/ndcPort) is not supported; callers
   * pass null/-1.
   */
  public Socket createConnection(String server, int port, int timeout, String ndcServer, int ndcPort) {
    Socket socket = new Socket();
    try {
      socket.connect(new InetSocketAddress(server, port), timeout);
      socket.setSoTimeout(timeout);
      log.debugLog("Connected to " + server + ":" + port);
      return socket;
    } catch (IOException e) {
      String msg = "Error in connecting to " + server + ":" + port + " - " + e.getMessage();
      log.errorLog(msg);
      outMsg.append(msg).append('\n');
      try {
        socket.close();
      } catch (IOException ignored) {
        // never connected
      }
      return null;
    }
  }

  /** Writes msg as bytes (one byte per char) and flushes; false if the write fails. */
  public boolean sendMessage(DataOutputStream out, String msg) {
    try {
      out.writeBytes(msg);
      out.flush();
      log.debugLog("Sent: " + msg.trim());
      return true;
    } catch (IOException e) {
      String errMsg = "Error in sending message '" + msg.trim() + "' - " + e.getMessage();
      log.errorLog(errMsg);
      outMsg.append(errMsg).append('\n');
      return false;
    }
  }
}
