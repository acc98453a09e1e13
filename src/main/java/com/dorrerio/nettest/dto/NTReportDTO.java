/*
 * Public mutable fields with no behaviour; every column is text except count, so times and
 * durations arrive already formatted as strings.
 */
package com.dorrerio.nettest.dto;

/**
 * One row of an execution report (passed, failed, aggregate failure or overall report); the
 * xlsx templates read the fields through jxls.
 */
public class NTReportDTO {
  public String sequence;
  public String scriptName;
  public String startTime;
  public String executionDuration;
  public String result;
  public String errorType;
  public String message;
  public int count;
}
