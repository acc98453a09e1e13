/*
 * A mutable bag of public fields with Java defaults: the counters start at 0 and release at null
 * until filled.
 */
package com.dorrerio.nettest.dto;

/**
 * Pass/fail/not-tested counts of one dashboard group (a release, a build of a release, or a
 * priority). NTDashboard fills the public fields and serializes the objects with Gson, so the
 * field names are the JSON keys; build is 0 and release is absent in groups that do not set them.
 */
public class NTDashboard_DTO {
  public int passed;
  public int failed;
  public int not_tested;
  public int build;
  public String release;
}
