/*
 * Gson fills the private fields and callers read them through getters; setProductKey is the one
 * setter, so productKey can be set after parsing, and it has no getter here.
 */
package com.dorrerio.nettest.dto;

import java.util.ArrayList;

/**
 * Filter criteria of a test identification run, read with Gson from the request's filter JSON
 * (keys as the field names, e.g. {"clientId": ..., "remoteAddress": ...,
 * "testCaseGenerationMode": "functional"}). Keys that are absent leave null, 0 or false.
 */
public class NTTestGenerationDTO {
  private String clientId;
  private String userName;
  private String remoteAddress;
  private String fullRemoteAddress;
  private String productKey;
  private String datasourcename;
  private String testCaseGenerationMode;
  /**
   * A list of Integer rather than an int array; it stays null, not empty, when the filter has no
   * event key.
   */
  private ArrayList<Integer> event;
  private int nPages;
  /**
   * nSessions is a long while nPages is an int; both read 0 when the key is absent.
   */
  private long nSessions;
  /**
   * pTh1 to pTh4 are independent int values; an absent key gives 0, which cannot be told apart
   * from an explicit 0.
   */
  private int pTh1;
  private int pTh2;
  private int pTh3;
  private int pTh4;
  private boolean transaction;
  private boolean transit;

  public String getClientId() {
    return clientId;
  }

  public String getUserName() {
    return userName;
  }

  public String getRemoteAddress() {
    return remoteAddress;
  }

  public String getFullRemoteAddress() {
    return fullRemoteAddress;
  }

  public void setProductKey(String productKey) {
    this.productKey = productKey;
  }

  public String getDatasourcename() {
    return datasourcename;
  }

  public String getTestCaseGenerationMode() {
    return testCaseGenerationMode;
  }

  public ArrayList<Integer> getEvent() {
    return event;
  }

  public int getnPages() {
    return nPages;
  }

  public long getnSessions() {
    return nSessions;
  }

  public int getpTh1() {
    return pTh1;
  }

  public int getpTh2() {
    return pTh2;
  }

  public int getpTh3() {
    return pTh3;
  }

  public int getpTh4() {
    return pTh4;
  }

  public boolean isTransaction() {
    return transaction;
  }

  public boolean isTransit() {
    return transit;
  }
}
