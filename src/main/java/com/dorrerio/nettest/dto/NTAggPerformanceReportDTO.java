/*
 * A plain mutable row with public fields and no methods; min, avg and max are kept as text, while
 * count, success and fail are integer counters.
 */
package com.dorrerio.nettest.dto;

/**
 * One row of the aggregate performance report. The field names are the JSON keys (the rows go
 * through Gson both ways) and the names the xlsx template reads through jxls.
 */
public class NTAggPerformanceReportDTO {
  public int seq;
  public int testrun;
  public String type;
  public String url;
  public String selector;
  public int timeout;
  public String min;
  public String avg;
  public String max;
  public int count;
  public int success;
  public int fail;
}
